/*
 * Reveals wrapped text one character per 30 ms into a page of linesPerPage rows, pausing when the
 * page is full or the text runs out. update advances the typing and reacts to key presses, paint
 * draws the rows and a blinking "...", and getAction returns a Scroll(2, 0) until the last page
 * has been dismissed, then the configured action. layout must run before update or paint, because
 * it allocates the row buffers and resets the typing state.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class ScrollingText extends WrappedTextView
{

    public ScrollingText(int id, Container parent, int x,
            int y, String text, int width, boolean fixedHeight, int size, int target)
    {
        super(id, parent, x, y, text, width, fixedHeight, size);
        // A target of Integer.MIN_VALUE means there is no destination, and the action is set to
        // (0, 0). load applies the same rule to the target it reads.
        if(target != Integer.MIN_VALUE)
        {
            action.set(1, target);
        } else
        {
            action.set(0, 0);
        }
    }

    public ScrollingText()
    {
    }

    public final void layout()
    {
        super.layout();
        enabled = true;
        // getAction returns this Scroll in place of the real action until finished becomes true.
        unfinishedAction = new Scroll(2, 0);
        lines = new StringBuffer[linesPerPage];
        fixedLayout = false;
        clearLines();
    }

    public final void clearLines()
    {
        
        // Resetting lineIndex and charOffset along with the rows restarts typing from the first
        // wrapped line.
        for (int i = 0; i < linesPerPage; i++)
        {
            lines[i] = new StringBuffer();
        }
        lineIndex = 0;
        rowIndex = 0;
        charOffset = 0;
        textOffsetY = 0;
        finished = false;
        elapsed = 0;

        mode = MODE_NORMAL;
    }

    public final boolean hasMoreText()
    {
        // The result is false when not visible. In normal mode it is true. When paused it is true
        // while lines remain, or at the moment of pausing on the final page before any time has
        // passed; once elapsed grows past 0 there, it is false.
        if ((mode != MODE_NORMAL && (mode != MODE_PAUSED
                || lineIndex >= lineCount && elapsed > 0)) || !visible)
        {
            return false;
        }

        return true;
    }

    public final void resetPages()
    {
        // lineIndex is kept, so typing resumes with the first line not yet shown, on a cleared
        // page.
        textOffsetY = 0;
        mode = MODE_NORMAL;
        elapsed = 0;
        for (int i = 0; i < linesPerPage; i++)
        {
            lines[i] = new StringBuffer();
        }
        rowIndex = 0;
    }

    /**
     * mode shifts from normal processing to paused when the visible lines are full
     * or the text has run out.
     * @param deltaTime time since last update
     */
    public final void update(int deltaTime)
    {
        // The milliseconds left over after whole characters are carried forward. For example,
        // elapsed 75 reveals 2 characters and keeps 15 ms.
        int deltaChar = 0;
        hasMore = false;
        elapsed += deltaTime;

        // a key press skips the typing animation, unless KeyState.consume() already took it
        boolean jumpToNext = GameScreen.keys.anyKey && GameScreen.keys.releaseMask != -1;
        if (jumpToNext)
        {
            GameScreen.keys.consume();
        }

        if (mode == MODE_PAUSED)
        {
            // Elapsed wraps in 2000 ms cycles and hasMore is true only in the first 1000 ms, so
            // the "..." blinks one second on and one second off.
            if (elapsed > 2000)
            {
                elapsed -= 2000;
            }

            // blink the "..." while more lines remain
            hasMore = (lineIndex < lineCount) && elapsed <= 1000;
            if (jumpToNext)
            {
                // A key press during a pause starts the next page if lines remain. Otherwise it
                // sets finished, so getAction switches to the real action.
                if (lineIndex < lineCount)
                {
                    // discard and resume.
                    resetPages();
                    return;
                } else
                {
                    finished = true;
                }

            }

        } else if (mode == MODE_NORMAL)
        {

            deltaChar = elapsed / 30;
            if (deltaChar > 0 || jumpToNext)
            {
                // get the current line
                int startChar = lineStarts[lineIndex];
                int endChar = lineEnds[lineIndex];

                int offsetEndChar = startChar + charOffset + deltaChar;
                // A key press, or overshooting the line end, clamps the reveal to the line's end
                // so that the line completes in this update.
                if (offsetEndChar > endChar || jumpToNext)
                {
                    offsetEndChar = endChar;
                }

                // text is the master text, but lines is subset.
                try
                {
                    lines[rowIndex].append(text.substring(startChar
                            + charOffset, offsetEndChar));
                } catch (Exception e)
                {
                }

                if (offsetEndChar == endChar)
                {
                    lineIndex++;
                    charOffset = 0;
                    // When skipping, the rest of the page is filled with whole lines and rowIndex
                    // is set to the last row, so the check below pauses at once.
                    if (jumpToNext)
                    {
                        // add a complete line for every line left.
                        for (int k = rowIndex + 1; k < linesPerPage && lineIndex < lineCount; k++)
                        {
                            startChar = lineStarts[lineIndex];
                            endChar = lineEnds[lineIndex];

                            lines[k] = new StringBuffer(text.substring(
                                    startChar, endChar));
                            lineIndex++;
                        }
                        rowIndex = linesPerPage - 1;
                    }

                    // The mode pauses when the text runs out before the page fills, or when the
                    // last row has been completed.
                    if (rowIndex < linesPerPage - 1)
                    {
                        rowIndex++;

                        if (lineIndex >= lineCount)
                        {
                            // the text has run out.
                            mode = MODE_PAUSED;
                            elapsed = 0;
                        }
                    } else
                    {
                        // at end of display.
                        mode = MODE_PAUSED;
                        elapsed = 0;
                    }
                } else
                {
                    charOffset += deltaChar;
                }
            }
            elapsed -= deltaChar * 30;
        }
    }

    private int elapsed;

    /**
     * lineIndex is the next wrapped line to type, rowIndex is the page row being filled, and
     * charOffset counts the characters of the current line already typed.
     */
    private int lineIndex;
    private int rowIndex;
    private int charOffset;

    private int mode;
    private static final int MODE_NORMAL = 0;
    private static final int MODE_PAUSED = 1;

    private StringBuffer[] lines;
    private int textOffsetY;
    private boolean hasMore;

    private boolean finished;
    private Scroll unfinishedAction;

    private boolean fixedLayout;
    private int drawStart;

    public void paint(Graphics g)
    {
        if (!visible)
            return;

        g.setFont(font);

        int lineHeight = font.getHeight();

        int y = this.y + textOffsetY;
        if (fixedLayout)
        {
            int end = rowIndex;
            // Only rows from drawStart up to the current row are drawn, and the current row is
            // then remembered as the next start.
            for (int i = drawStart; i <= end; i++)
            {
                Component.drawText(g, lines[i].toString(), x, i
                        * lineHeight, anchor, color, outlineColor);
            }
            drawStart = end;
        } else
        {
            String line = "";
            for (int i = 0; i < linesPerPage; i++)
            {
                line = lines[i].toString();
                Component.drawText(g, line, x, y, anchor, color, outlineColor);
                y += lineHeight;
            }

            // After the loop, line holds the last row and y - lineHeight is that row's y, so the
            // dots follow its text.
            if (hasMore)
            {
                Component.drawText(g, "...", x + font.stringWidth(line), y
                        - lineHeight, anchor, color, outlineColor);
            }
        }
    }

    public final Scroll getAction()
    {
        Display2.getInstance().container.focus(id);
        // The component takes focus in the display's container before the action is chosen.
        return finished ? action : unfinishedAction;
    }

    public final void load(DataInputStream in) throws IOException
    {
        super.load(in);
        int target = in.readInt();
        if(target != Integer.MIN_VALUE)
            action.set(1, target);
        else action.set(0, 0);
    }

    public final void setText(String text)
    {
        super.setText(text);
        clearLines();
    }

    public final void updateSize()
    {
        int oldLines = linesPerPage;
        super.updateSize();
        // When the page grows, the rows are replaced with empty buffers, which drops any typed
        // text; if the page shrinks or keeps its size, the old array is kept.
        if (linesPerPage > oldLines)
        {
            lines = new StringBuffer[linesPerPage];
            for (int i = 0; i < linesPerPage; i++)
            {
                lines[i] = new StringBuffer();
            }
        }
    }

}
