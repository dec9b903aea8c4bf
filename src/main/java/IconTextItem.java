import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IconTextItem extends Item
{
    public ItemList images;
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
        // images must hold an element at frameIndex. Anchor 10 (RIGHT|VCENTER) puts the icon's
        // right edge at x+iconOffset, centred half a font height down.
        if ((image = (Image)images.items.elementAt(frameIndex)) != null)
        {
            final int xOffset;
            final int xDraw;
            final int yOffset;
            final int yDraw;
            g.drawImage(
                image, 
                (xDraw = x + (xOffset = iconOffset)), 
                (yDraw = y + (yOffset = font.getHeight() / 2)), 
                10);
        }

        g.setFont(font);
        g.setColor(active ? getRoot().flashColor : fontSize);
        g.drawString(text, x, y, anchor);
    } 
    

    public final void updateSize()
    {
        super.updateSize();

        final int offset;
        // A positive iconOffset replaces the text width.
        if ((offset = iconOffset) > 0) width = offset;
    } 
}
