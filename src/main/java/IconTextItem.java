/*
 * A text item with an icon: paint draws the image at frameIndex from the shared ItemList,
 * right-aligned at x plus iconOffset, then draws the text, coloured with the root's flash colour
 * while active.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IconTextItem extends Item
{
    public ItemList images;
    /**
     * Index into images.items. It starts at 0.
     */
    public int frameIndex;
    public int iconOffset;


    public IconTextItem() 
    {
    }


    public IconTextItem(final int id, 
                        final Container container, 
                        final int x, 
                        final int y, 
                        final String text,
                        final ItemList images,
                        final int iconOffset)
    {
        super(id, container, x, y, text);
        this.images       = images;
        this.iconOffset   = iconOffset;
        this.frameIndex   = 0;
    }
    

    public final void paint(final Graphics g)
    {
        if (!visible || text == null) return;
    
        final Image image;
        // images must hold an element at frameIndex. The RIGHT|VCENTER anchor puts the icon's
        // right edge at x+iconOffset, centred half a font height down.
        if ((image = (Image)images.items.elementAt(frameIndex)) != null)
        {
            g.drawImage(
                image, 
                x + iconOffset, 
                y + font.getHeight() / 2, 
                Graphics.RIGHT | Graphics.VCENTER);
        }

        g.setFont(font);
        g.setColor(active ? getRoot().flashColor : color);
        g.drawString(text, x, y, anchor);
    } 
    

    public final void updateSize()
    {
        super.updateSize();

        // A positive iconOffset replaces the measured text width, so with an offset of 20 the item
        // is 20 wide whatever the text.
        if (iconOffset > 0) width = iconOffset;
    } 
}
