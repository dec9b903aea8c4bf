import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A focusable text item with an optional image and a second (highlight) image. activate() shows
 * the highlight: the second image, and the text in the page's flash colour.
 */
public class Item extends TextItem
{
    public Image image;
    public Image highlightImage;
    public boolean active;

    public Item()
    {
        enabled = true;
    }

    public Item(final int id,
                final Container container,
                final int x,
                final int y,
                final String text)
    {
        super(id, container, x, y, text);
        enabled = true;
    }

    public void setImage(final Image image)
    {
        this.image = image;
        // With no text, the size follows the image.
        updateSize();
    }

    public void setHighlightImage(final Image image)
    {
        highlightImage = image;
    }

    public void activate()
    {
        active = true;
    }

    public void deactivate()
    {
        active = false;
    }

    /** Focus gained. */
    public void onFocusGained(final Component parent)
    {
        activate();
    }

    /** Focus lost. */
    public void onFocusLost()
    {
        deactivate();
    }

    public void setFont(final Font font)
    {
        this.font = font;
        updateSize();
    }

    public Scroll getAction()
    {
        return action;
    }

    /** After the TextItem fields: int target page, (1,target), or MIN_VALUE for no action (0,0). */
    public void load(final DataInputStream in) throws IOException
    {
        // The target int comes after the TextItem fields, so super.load has to read first.
        super.load(in);
        final int target = in.readInt();
        if (target != Integer.MIN_VALUE) action.set(1, target);
        else action.set(0, 0);
    }

    /** An item without text takes the size of its image. */
    public void updateSize()
    {
        // The text size comes from super. Only an item with no text and an image takes the image's
        // size, and it is then re-anchored.
        super.updateSize();
        if (text == null && image != null)
        {
            width = image.getWidth();
            height = image.getHeight();
            layoutAnchor();
        }
    }

    public void paint(final Graphics g)
    {
        if (!visible) return;
        // The highlight image replaces the normal one only while active. With no highlight image,
        // the normal one stays.
        final Image shown = active && highlightImage != null ? highlightImage : image;
        if (shown != null)
        {
            g.drawImage(shown, x, y, anchor);
        }
        // Image-only items stop here, before any font or colour is set.
        if (text == null) return;
        final Container root = getRoot();
        g.setFont(font);
        // Active text takes the root's flash colour. With no root it keeps its own colour.
        g.setColor(active && root != null ? root.flashColor : color);
        g.drawString(text, x, y, anchor);
    }
}
