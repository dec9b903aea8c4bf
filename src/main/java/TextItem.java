/*
 * A single-line text component whose width and height come from its font's metrics for the current
 * text. setText recomputes the size and re-anchors on every change. load reads the base component
 * data, then a UTF string passed through Component.resolveText.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class TextItem extends Component
{
    public String text;
 
    public TextItem() 
    {
    }
    
 
    public TextItem(final int id, 
                        final Container container, 
                        final int x, 
                        final int y, 
                        final String text)
    {
        super(id, container, x, y);
        setText(text);
    } 
    
  
    public void setText(final String text)
    {
        this.text = text;
        updateSize();
    } 

    /** Replaces the "$0" placeholder in the text with the given value. */
    public final void replacePlaceholder(final String replacement)
    {
        int placeholderIndex;
        // Only the first "$0" is replaced, so "Level $0" with "3" gives "Level 3". text must not
        // be null.
        if ((placeholderIndex = text.indexOf("$0")) == -1) return;
        setText(text.substring(0, placeholderIndex) + replacement + text.substring(placeholderIndex + 2));
        updateSize();
    } 

    /** Recalculates the item's width and height from the font and text. */
    public void updateSize()
    {
        // A missing font or text gives a zero size, and layoutAnchor still runs.
        if (font != null && text != null)
        {
            width = font.stringWidth(text);
            height = font.getHeight();
        } 
        else
        {
            width = 0;
            height = 0;
        } 
        layoutAnchor();
    } 
 
    public void paint(final Graphics g)
    {
        if (!visible || text == null) return;
        
        g.setFont(font);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    } 

    public void load(final DataInputStream dataInputStream) 
    throws IOException
    {
        // The base fields come first in the stream, then the text string.
        super.load(dataInputStream);
        setText(Component.resolveText(dataInputStream.readUTF()));
    } 
}
