import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A screen that shows one page of a GUI definition at a time. The resource holds, big-endian:
 * int definition count, then per definition int type, int byte length and the body. A body is
 * int font face, style, size; int soft-key colour; 2 x (S176 x, S208 y, int anchor) for the
 * left and right soft key; int page count and one int offset per page (from the body start, -1
 * for none); then the pages. A page is a Container record followed by 2 soft-key records
 * (FontLabelItem: UTF text, int target page or MIN_VALUE for back).
 * Actions are Scroll pairs: (1,n) shows page n; (0,0), (2,0) and (3,0) (a soft key without a
 * target) change no page, the CommandHandler acts on those by id.
 */
public class Display2 extends GameScreen
{
    /** Target page that quits the MIDlet. */
    public static final int EXIT = 99;
    /**
     * Shared by every Display2; it must be set before the first showPage, which calls it.
     */
    private static CommandHandler handler;
    private static Display2 instance;

    public int defType;
    public Container container;
    public int currentPage;
    /** Milliseconds left in which a newly shown page ignores the keys. */
    public int keyDelay;
    /** A modal page leaves the keys to the screen beneath. */
    public boolean modal;
    public Font font;
    public int softKeyColor;
    private int result;
    private byte[] data;
    private int[] pageOffsets;
    private int[] softX = new int[2];
    private int[] softY = new int[2];
    private int[] softAnchor = new int[2];
    private FontLabelItem[] softKeys = new FontLabelItem[2];

    public Display2(int id, String guiFile, int defType)
    {
        super(id);
        this.defType = defType;
        instance = this;
        try
        {
            DataInputStream in = new DataInputStream(ResourceLoader.openStream("/" + guiFile));
            // Each definition is read whole; the loop stops at the first one whose type is
            // defType.
            for (int count = in.readInt(); count > 0; count--)
            {
                int type = in.readInt();
                data = new byte[in.readInt()];
                in.readFully(data);
                if (type == defType) break;
            }
            in.close();
            in = new DataInputStream(new ByteArrayInputStream(data));
            // Read order is face, style, size.
            font = Font.getFont(in.readInt(), in.readInt(), in.readInt());
            softKeyColor = in.readInt();
            for (int i = 0; i < 2; i++)
            {
                softX[i] = Component.readScaled(in, 176);
                softY[i] = Component.readScaled(in, 208);
                softAnchor[i] = in.readInt();
            }
            pageOffsets = new int[in.readInt()];
            for (int i = 0; i < pageOffsets.length; i++)
            {
                pageOffsets[i] = in.readInt();
            }
        }
        catch (IOException e)
        {
            throw new RuntimeException("gui " + guiFile + ": " + e);
        }
    }

    public static void setHandler(CommandHandler commandHandler)
    {
        handler = commandHandler;
    }

    public static CommandHandler getCommandHandler()
    {
        return handler;
    }

    public static Display2 getInstance()
    {
        return instance;
    }

    /** Drops the shared handler and the current instance. */
    public static void release()
    {
        handler = null;
        instance = null;
    }

    public void start(Icons parent)
    {
        super.start(parent);
        loadResources(parent);
    }

    /** Hook for images a subclass draws itself; called when the screen is added. */
    public void loadResources(Icons parent)
    {
    }

    /** Hook to drop those images again. */
    public void releaseImages()
    {
    }

    /** Hook run before the page 'from' is replaced by the page 'to'. */
    public void onLeave(int from, int to)
    {
    }

    /** Hook run once the page 'to' is built and shown. */
    public void onEnter(int from, int to)
    {
    }

    /** Result -2 (work done): the screen removes itself; subclasses go on from there. */
    public void finish()
    {
        parent.removeScreen(this);
    }

    /** May be called from another thread; update acts on it. */
    public void setResult(int result)
    {
        this.result = result;
    }

    public FontLabelItem getSoftKey(int id)
    {
        // Soft key ids are -1 and -2, which map to slots 0 and 1.
        return softKeys[-1 - id];
    }

    /**
     * Builds page 'page' from the definition and shows it: onMenuClose and onLeave for the old
     * page, then onPageShown and onEnter for the new one.
     */
    public void showPage(int page)
    {
        // Captured before currentPage changes; on the first show it is the field's default, 0.
        int from = currentPage;
        if (container != null)
        {
            // The close hooks run only when a page was already shown.
            handler.onMenuClose(container);
            onLeave(from, page);
            container.onDispose();
        }
        Container next = new Container();
        next.owner = this;
        next.id = page;
        try
        {
            // The stream starts at this page's offset inside the definition body.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, pageOffsets[page], data.length - pageOffsets[page]));
            next.load(in);
            for (int i = 0; i < 2; i++)
            {
                // Rebuilt for every page: position and anchor come from the definition header,
                // text and target from the page record.
                softKeys[i] = new FontLabelItem(this, softX[i], softY[i], null, softAnchor[i]);
                // Negative ids keep soft keys apart from item ids, which start at 0.
                softKeys[i].id = -1 - i;
                softKeys[i].load(in);
            }
        }
        catch (IOException e)
        {
            throw new RuntimeException("gui page " + page + ": " + e);
        }
        // The new page becomes current only once it has loaded completely.
        container = next;
        currentPage = page;
        // The new page ignores the keys for 150 ms.
        keyDelay = 150;
        handler.onPageShown(container);
        onEnter(from, page);
    }

    /**
     * (1,n) shows page n after the handler's remaps (-1: stay; EXIT: quit through the MIDlet's
     * exit hook onExit, then notifyDestroyed); other actions change nothing.
     */
    public void perform(Scroll action)
    {
        if (action != null && action.type == 1)
        {
            int page = handler.remapPage(defType, currentPage, action.target);
            // The general remap runs first, then the more-games remap on its result.
            page = handler.remapMoreGamesPage(defType, page);
            if (page == EXIT)
            {
                // update runs on the loop thread, so onExit skips joining the loop and returns.
                parent.onExit();
                parent.notifyDestroyed();
            }
            else if (page >= 0) showPage(page);
        }
    }

    /** Fires c: its action is taken first, and performed unless the handler took the event. */
    private void fire(Component c)
    {
        Scroll action = c.getAction();
        if (!handler.onEvent(c)) perform(action);
    }

    public int update(int delta)
    {
        // Set to 0 before finish, so a result set once finishes only once.
        if (result == -2)
        {
            result = 0;
            finish();
            return 50;
        }
        if (keyDelay > 0)
        {
            // Clamped so keyDelay never drops below 0.
            keyDelay = keyDelay > delta ? keyDelay - delta : 0;
        }
        KeyState keys = GameScreen.keys;
        // A modal page, a disabled screen or a running key delay skips key handling, but the page
        // is still updated below.
        if (keys.enabled && inputEnabled && !modal && keyDelay == 0)
        {
            Component c = container.getSelected();
            // Down wins when up and down are both held.
            int step = keys.down ? 1 : keys.up ? -1 : 0;
            if (keys.softLeft || keys.softRight)
            {
                // Consumed, so no widget takes this press as well.
                keys.consume();
                FontLabelItem key = softKeys[keys.softLeft ? 0 : 1];
                if (key.text != null && key.text.length() > 0) fire(key);
            }
            else if (keys.fire)
            {
                // Dropped at the next key update; widgets still see it this frame.
                keys.release(0x10);
                // With nothing focused, fire acts as the left soft key.
                if (c != null) fire(c);
                else if (softKeys[0].text != null && softKeys[0].text.length() > 0) fire(softKeys[0]);
            }
            else if (step != 0 || keys.left || keys.right)
            {
                keys.release(0x0F);
                if (step != 0)
                {
                    container.moveFocus(step);
                }
                else if (c instanceof Scrollable)
                {
                    if (keys.left) ((Scrollable) c).stepLeft();
                    else ((Scrollable) c).stepRight();
                }
                // This branch returns, so the page is updated once per tick either way.
                container.update(delta);
                // Lists may have been stepped (by a PairedPanel or the focused item): report each
                // list's selected item.
                for (int i = 0; i < container.items.size(); i++)
                {
                    Component item = container.getItem(i);
                    // Empty lists are skipped because they have no selected item to report.
                    if (item instanceof ScrollList && ((ScrollList) item).size() > 0)
                    {
                        ScrollList list = (ScrollList) item;
                        handler.onSelectionChanged(list, list.items.elementAt(list.selectedIndex));
                    }
                }
                return 50;
            }
        }
        container.update(delta);
        return 50;
    }

    public void paint(Graphics g)
    {
        // Soft keys are painted after the page, so they sit on top.
        container.paint(g);
        for (int i = 0; i < 2; i++)
        {
            softKeys[i].paint(g);
        }
    }
}
