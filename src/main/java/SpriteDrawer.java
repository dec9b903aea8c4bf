import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Drawing helpers shared by the screens.
 */
public final class SpriteDrawer
{
    /** Frees memory between screen changes and loading steps. */
    public static void collectGarbage()
    {
        // Only a request to the VM, which may not collect at once.
        System.gc();
    }

    /**
     * Draws the region (sx, sy, w, h) of the image at (x, y). The transform is a rotation in
     * degrees: 0, 90, 180 or 270.
     */
    public static void draw(Graphics g, Image img, int sx, int sy, int w, int h, int transformDegrees, int x, int y, int anchor)
    {
        int transform;
        switch (transformDegrees)
        {
            case 90:
                transform = Sprite.TRANS_ROT90;
                break;
            case 180:
                transform = Sprite.TRANS_ROT180;
                break;
            case 270:
                transform = Sprite.TRANS_ROT270;
                break;
            // Any other value, such as 360 or a negative angle, draws untransformed.
            default:
                transform = Sprite.TRANS_NONE;
                break;
        }
        g.drawRegion(img, sx, sy, w, h, transform, x, y, anchor);
    }

    public static int makeColor(int r, int g, int b)
    {
        // Components are not masked, so each must be 0-255. For example, (255, 148, 0) gives
        // 0xFF9400.
        return r << 16 | g << 8 | b;
    }

    /** Draws the text in color over a one-pixel outline in outlineColor. */
    public static void drawString(Graphics g, String text, int x, int y, int anchor, int color, int unused, int outlineColor)
    {
        // Four copies shifted one pixel left, right, up and down form the outline. The text is
        // drawn last so it stays on top.
        g.setColor(outlineColor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    /** Reports a text draw that failed; the frame goes on without that line. */
    public static void onError()
    {
        System.out.println("SpriteDrawer: text draw failed");
    }
}
