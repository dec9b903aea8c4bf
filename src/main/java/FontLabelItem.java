/*
 * A text label that takes its font and soft-key colour from an owning Display2, reads its text and
 * a navigation action from a data stream, and paints through Item's drawText with an outline
 * colour. getRoot reads the owner's container, so it needs an owner.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class FontLabelItem extends Item
{
    public Display2 owner;
    

    public FontLabelItem() 
    {
    }
    

    public FontLabelItem(final Display2 owner, 
                               final int x, 
                               final int y, 
                               final String text,
                               final int anchor)
    {
        // The id is fixed at -99. Font and colour come from the owner when one is given.
        super(-99, null, x, y, text);
        this.owner = owner;
        this.anchor = anchor;
        if (this.owner != null)
        {
            font = this.owner.font;
            setColor(this.owner.softKeyColor);
        } 
    }
    
    
    public final void load(final DataInputStream dataInputStream)
    throws IOException
    {
        // The stream holds a UTF string followed by an int, and they are read in that order.
        setText(Component.resolveText(dataInputStream.readUTF()));
        final int target;
        // Integer.MIN_VALUE means no target page: the action becomes (3,0) instead of
        // (1,target).
        if ((target = dataInputStream.readInt()) != Integer.MIN_VALUE) action.set(1, target);
        else action.set(3, 0);
    }
    
    
    public final Container getRoot() 
    {
        return owner.container;
    }

 
    public final void paint(final Graphics g)
    {
        if (!visible || text == null)
        {
            return;
        } 
        
        g.setFont(font);
        drawText(g, text, x, y, anchor, color, outlineColor);
    } 
}
