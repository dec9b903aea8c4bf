import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * One page of a GUI definition: its items (an item's id is its index), image lists and focus.
 * The page colour is Component.color, which the items inherit.
 */
public class Container extends Component
{
    public Display2 owner;
    public int flashColor;
    public Vector items = new Vector();
    public Vector itemLists = new Vector();
    public int focusIndex = -1;

    /**
     * Stream order after the Component fields: int flashColor; int list count, each an int count
     * of image names (UTF); int item count, each an int type code (ScreenFactory) and the item's
     * own record; int index of the first focused item (-1 for none).
     */
    public void load(DataInputStream in) throws IOException
    {
        super.load(in);
        flashColor = in.readInt();
        for (int lists = in.readInt(); lists > 0; lists--)
        {
            ItemList list = new ItemList();
            for (int n = in.readInt(); n > 0; n--)
            {
                list.items.addElement(ResourceLoader.load(in.readUTF(), true));
            }
            itemLists.addElement(list);
        }
        for (int count = in.readInt(); count > 0; count--)
        {
            Component item = ScreenFactory.create(in.readInt());
            // The id and the parent must be set before load, which inherits the page style.
            item.id = items.size();
            item.parent = this;
            item.load(in);
            items.addElement(item);
        }
        // With -1, getSelected returns null and no focus callback runs.
        focus(in.readInt());
    }

    public Component getItem(int index)
    {
        // Out of range gives null rather than throwing, which focus and moveFocus rely on.
        return index >= 0 && index < items.size() ? (Component) items.elementAt(index) : null;
    }

    public ItemList getItemList(int index)
    {
        // No range check: a bad index throws.
        return (ItemList) itemLists.elementAt(index);
    }

    public void addItem(Component item)
    {
        // Unlike load, this sets neither the id nor the parent.
        items.addElement(item);
    }

    public Component getSelected()
    {
        return getItem(focusIndex);
    }

    public int getFocusIndex()
    {
        return focusIndex;
    }

    /** Moves the focus to item index: the old item gets onFocusLost, the new one onFocusGained. */
    public void focus(int index)
    {
        // The old item is told before focusIndex changes.
        Component old = getSelected();
        if (old != null)
        {
            old.onFocusLost();
        }
        focusIndex = index;
        Component item = getSelected();
        if (item != null)
        {
            item.onFocusGained(this);
        }
    }

    /**
     * Focuses the next visible, enabled item in direction step (1 down, -1 up); the focus stays
     * if there is none.
     */
    public void moveFocus(int step)
    {
        // With no focus (-1) and step 1 the search starts at item 0. It does not wrap at either
        // end.
        for (int i = focusIndex + step; i >= 0 && i < items.size(); i += step)
        {
            Component item = getItem(i);
            if (item.enabled && item.visible)
            {
                focus(i);
                return;
            }
        }
    }

    public void update(int delta)
    {
        for (int i = 0; i < items.size(); i++)
        {
            getItem(i).update(delta);
        }
    }

    public void paint(Graphics g)
    {
        // A hidden page still gets update calls; only painting stops.
        if (!visible) return;
        for (int i = 0; i < items.size(); i++)
        {
            getItem(i).paint(g);
        }
    }

    public void onDispose()
    {
        for (int i = 0; i < items.size(); i++)
        {
            getItem(i).onDispose();
        }
        // Afterwards getItem returns null for every index.
        items.removeAllElements();
        itemLists.removeAllElements();
    }
}
