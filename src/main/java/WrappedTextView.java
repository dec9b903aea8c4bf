/*
 * Multi-line text item that breaks its text into lines at spaces and forced break characters,
 * storing a start and end offset for each line. It draws a clipped page of linesPerPage lines from
 * firstLine. stepUp and stepDown set a scroll direction, and update moves a 16.16 pixel offset by
 * elapsed time; each time the offset passes a line height, firstLine shifts by one. Height is
 * either fixed, with the page size derived from it, or derived from a set number of lines.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class WrappedTextView extends TextItem implements Scrollable {
   public int scrollSpeed = 4096;
   public int lineCount;
   public int linesPerPage;
   public int firstLine;
   /**
    * Offsets of each wrapped line's first character and the character just past its last, with
    * room for 300 lines.
    */
   public int[] lineStarts = new int[300];
   public int[] lineEnds = new int[300];
   public boolean fixedHeight;
   public int scrollOffset;
   /**
    * -1 while moving toward later lines, 1 toward earlier lines, 0 at rest.
    */
   public int scrollDir;
   public boolean laidOut = false;
   /**
    * Set by a step; update clears it once the key is no longer held.
    */
   public boolean animating;

   public WrappedTextView() {
   }

   /**
    * With fixedHeight, size is the height in pixels; otherwise it is the number of lines per page.
    */
   public WrappedTextView(int id, Container parent, int x, int y, String text, int width, boolean fixedHeight, int size) {
      super(id, parent, x, y, text);
      this.width = width;
      this.fixedHeight = fixedHeight;
      if(this.fixedHeight) {
         this.height = size;
      } else {
         this.linesPerPage = size;
      }

      this.layout();
   }

   public void layout() {
      if(this.fixedHeight) {
         // One line more than fits wholly, so a partly visible line is also drawn; for example,
         // height 50 with 12-pixel lines gives 5.
         this.linesPerPage = this.height / this.font.getHeight() + 1;
      } else {
         this.height = this.linesPerPage * this.font.getHeight();
      }

      this.laidOut = true;
      if(super.text != null) {
         this.wrapText();
      }

      this.scrollOffset = 0;
      this.scrollDir = 0;
      this.animating = false;
   }

   public void setText(String text) {
      this.firstLine = 0;
      super.setText(text);
      // The arrays are still null if this runs before this class's field initializers, as in a
      // call from the superclass constructor; wrapText also does nothing until layout has run.
      if(super.text != null && this.lineStarts != null && this.lineEnds != null) {
         this.wrapText();
      }

   }

   public void load(DataInputStream stream) throws IOException {
      super.load(stream);
      this.width = Component.readScaled(stream, 176);
      this.linesPerPage = stream.readInt() + 1;
      this.height = Component.readScaled(stream, 208);
      // A height of Integer.MIN_VALUE selects line-based sizing; a real height makes layout
      // recompute linesPerPage from it.
      this.fixedHeight = this.height != Integer.MIN_VALUE;
      this.layout();
   }

   public void updateSize() {
      if(this.font != null && this.fixedHeight) {
         this.linesPerPage = this.height / this.font.getHeight() + 1;
      }

      this.layoutAnchor();
   }

   // Splits the text into lines at spaces (32) and forced breaks (182) so that each line fits the width.
   public final void wrapText() {
      if(this.laidOut) {
         int length = super.text.length();
         boolean lineBreak = false;
         boolean done = false;
         int line = 0;
         this.lineStarts[0] = 0;
         int wordEnd = super.text.indexOf(32);
         int breakIndex;
         if((breakIndex = super.text.indexOf(182)) != -1 && (breakIndex < wordEnd || wordEnd == -1)) {
            wordEnd = breakIndex;
            lineBreak = true;
         }

         int pos;
         if(wordEnd == -1 && breakIndex == -1) {
            done = true;
            pos = super.text.length();
            this.lineEnds[0] = pos;
         } else {
            pos = wordEnd;
            this.lineEnds[0] = pos;
         }

         if(lineBreak) {
            this.lineEnds[0] = pos;
            ++line;
            ++pos;
            this.lineEnds[1] = pos;
            this.lineStarts[1] = pos;
         }

         while(!done) {
            boolean isBreak = false;
            int wordStart = wordEnd + 1;
            int nextBreak = super.text.indexOf(182, wordStart);
            wordEnd = super.text.indexOf(32, wordStart);
            if(nextBreak == -1) {
               nextBreak = length;
            }

            if(wordEnd == -1) {
               wordEnd = length;
            }

            if(nextBreak < wordEnd) {
               isBreak = true;
               wordEnd = nextBreak;
            }

            if(wordEnd == length) {
               done = true;
            }

            // A line with text needs one space-width before the next word. Its existing width is
            // measured up to pos, without the separator.
            boolean hasText = pos - this.lineStarts[line] > 0;
            int lineWidth = 0;
            if(pos > this.lineStarts[line]) {
               lineWidth = this.font.substringWidth(super.text, this.lineStarts[line], pos - this.lineStarts[line]);
            }

            if(hasText) {
               lineWidth += this.font.stringWidth(" ");
            }

            int wordWidth = this.font.substringWidth(super.text, wordStart, wordEnd - wordStart);
            // A word that does not fit ends the current line at pos and starts a new line at the
            // word; otherwise the word joins the line, after a space if the line already has text.
            // For example, with width 50, "ab cd" stays on one line if "ab", a space and "cd"
            // together measure 50 or less.
            if(lineWidth + wordWidth > this.width) {
               this.lineEnds[line] = pos;
               ++line;
               pos = wordStart;
               this.lineEnds[line] = pos;
               this.lineStarts[line] = pos;
            } else if(hasText) {
               ++pos;
            }

            pos += wordEnd - wordStart;
            this.lineEnds[line] = pos;
            // A forced break ends the line after the word, and the next line starts past the break
            // character.
            if(isBreak) {
               this.lineEnds[line] = pos;
               ++line;
               ++pos;
               this.lineEnds[line] = pos;
               this.lineStarts[line] = pos;
            }

            this.lineEnds[line] = pos;
         }

         this.lineCount = line + 1;
         this.updateSize();
      }
   }

   public void paint(Graphics graphics) {
      if(this.visible) {
         graphics.setFont(this.font);
         graphics.setColor(this.color);
         int lineHeight = this.font.getHeight();
         // scrollOffset is 16.16 fixed point, so only its integer pixel part moves the text.
         int drawY = this.y + (this.scrollOffset >> 16);
         int start = 0;
         // Scrolling toward earlier lines draws one extra row above firstLine, one line higher, so
         // the incoming line shows as the offset grows.
         if(this.scrollDir == 1) {
            drawY -= lineHeight;
            --start;
         }

         this.saveClip(graphics);
         graphics.setClip(super.x + this.anchorOffsetX, this.y + this.anchorOffsetY, this.width, this.height);

         int end;
         int lineIndex;
         for(int row = start; row < this.linesPerPage; drawY += lineHeight) {
            if((lineIndex = this.firstLine + row) >= 0 && lineIndex < this.lineCount) {
               start = this.lineStarts[lineIndex];
               if((end = this.lineEnds[lineIndex]) - start > 0) {
                  try {
                     graphics.drawString(super.text.substring(start, end), super.x, drawY, this.anchor);
                  } catch (Exception e) {
                     SpriteDrawer.onError();
                  }
               }
            }

            ++row;
         }

         this.restoreClip(graphics);
      }
   }

   public final int stepDown() {
      // A scroll starts only when lines remain below the page; a scroll already running keeps its
      // direction.
      if(this.firstLine + this.linesPerPage < this.lineCount) {
         if(this.scrollDir == 0) {
            this.scrollDir = -1;
         }

         this.animating = true;
      }

      return this.computeProgress();
   }

   public final int stepUp() {
      if(this.firstLine > 0) {
         if(this.scrollDir == 0) {
            this.scrollDir = 1;
         }

         this.animating = true;
      }

      return this.computeProgress();
   }

   public final int stepLeft() {
      return 100;
   }

   public final int stepRight() {
      return 100;
   }

   private int computeProgress() {
      int range;
      // Progress through the scrollable range, counting the line being scrolled in; for example,
      // 20 lines, 5 per page and firstLine 6 while moving down give (6+1)*100/15 = 46.
      return (range = this.lineCount - this.linesPerPage) <= 0?100:(this.firstLine - this.scrollDir) * 100 / range;
   }

   public void update(int delta) {
      super.update(delta);
      if(this.scrollDir != 0) {
         // scrollSpeed multiplies the elapsed time. The result is added in 16.16
         // fixed point.
         this.scrollOffset += this.scrollDir * FixedMath.multiply(this.scrollSpeed, delta << 16);
         int lineHeight = this.font.getHeight();
         int offset;
         // Once the offset passes a full line, one line height is taken back off it and firstLine
         // moves, so the text stays continuous.
         if((offset = this.scrollOffset >> 16) <= -lineHeight) {
            this.scrollOffset += lineHeight << 16;
            ++this.firstLine;
            // While the key is held the scroll keeps going. The first line passed after the key is
            // released clears animating and lets the scroll continue; the next line passed stops
            // it and zeroes the offset.
            if(this.animating && !GameScreen.keys.down) {
               this.animating = false;
               return;
            }

            if(!this.animating) {
               this.scrollOffset = 0;
               this.scrollDir = 0;
               return;
            }
         } else if(offset >= lineHeight) {
            this.scrollOffset -= lineHeight << 16;
            --this.firstLine;
            if(this.animating && !GameScreen.keys.up) {
               this.animating = false;
               return;
            }

            if(!this.animating) {
               this.scrollOffset = 0;
               this.scrollDir = 0;
            }
         }
      }

   }
}
