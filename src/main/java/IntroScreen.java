import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * PuzzleScreen's level intro. Page 0 shows the difficulty and stage label on a cleared screen,
 * page 1 the same label in a bubble over the board. The left soft key turns the page, the right one
 * skips the intro.
 */
public final class IntroScreen {
    private static final int PAGES = 2;
    public int page;
    private String title;
    private String label;

    public IntroScreen() {
        title = Strings.get("M11A" + Images.shownDifficulty);
        label = Images.getLabel(Images.shownDifficulty, Images.shownLevel);
    }

    /** True when the intro is over. */
    public boolean update(int delta) {
        KeyState keys = GameScreen.keys;
        // Skip is checked before the page turn, so holding both soft keys ends the intro at once.
        if (keys.softRight) {
            keys.release(0x400);
            return true;
        }
        if (keys.softLeft) {
            keys.release(0x200);
            // Turning past the last page ends the intro. Otherwise page 1 draws its bubble over
            // the board, so the whole board is redrawn first.
            if (++page >= PAGES) {
                return true;
            }
            PuzzleScreen.boardRenderer.requestFullRedraw();
        }
        return false;
    }

    public void paint(Graphics g) {
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        int h = font.getHeight();
        // The clip spans the whole 176x208 screen, and 88,104 is its centre.
        g.setClip(0, 0, 176, 208);
        g.setFont(font);
        if (page == 0) {
            g.setColor(0xFF9400);
            // The title ends just above the centre line and the label starts 4 pixels below it.
            g.drawString(title, 88, 104 - h, Graphics.HCENTER | Graphics.TOP);
            g.setColor(0xFFFFFF);
            g.drawString(label, 88, 104 + 4, Graphics.HCENTER | Graphics.TOP);
        } else {
            // The colours of DialogBubble.
            g.setColor(0);
            // The bubble is one text line tall plus 4 pixels of padding above and below, so the
            // text starts at y 6 = 2 + 4.
            g.fillRoundRect(28, 2, 120, h + 8, 10, 10);
            g.setColor(0xFF9400);
            g.drawRoundRect(28, 2, 120, h + 8, 10, 10);
            g.drawString(title + " " + label, 88, 6, Graphics.HCENTER | Graphics.TOP);
        }
    }

    public void release() {
        title = null;
        label = null;
    }
}
