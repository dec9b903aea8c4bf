import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Resume popup shown after an interruption (Game.onShow, while Icons.state is 1). It covers the
 * paused screens with a plain panel until a key is pressed, then clears the state, resumes every
 * screen and hides itself.
 */
public final class PopupScreen extends GameScreen
{
    public PopupScreen(int id, Icons owner)
    {
        super(id);
        parent = owner;
    }

    /** Readies the popup for a new interruption: old key presses are dropped and it runs again. */
    public final void prepare()
    {
        // Presses made before the interruption are dropped so they cannot dismiss the popup at
        // once.
        GameScreen.keys.reset();
        running = true;
    }

    public final int update(int delta)
    {
        if (inputEnabled && GameScreen.keys.anyKey)
        {
            // The dismissing key must not reach the screens underneath.
            GameScreen.keys.consume();
            // State 0 ends the interruption. Only then do the paused screens resume.
            parent.state = 0;
            parent.resumeScreens();
            inputEnabled = false;
            visible = false;
            running = false;
        }
        // Returns 100 on every frame, whether dismissed or not.
        return 100;
    }

    public final void paint(Graphics g)
    {
        Font font = Font.getDefaultFont();
        int h = font.getHeight();
        g.setColor(0x000000);
        g.fillRect(0, 0, 176, 208);
        g.setColor(0xFFFFFF);
        // The panel is four text lines tall and centred on y 104. The two texts fill its middle
        // two lines.
        g.drawRect(8, 104 - 2 * h, 159, 4 * h);
        g.setFont(font);
        g.drawString(Strings.get("Paused"), 88, 104 - h, Graphics.TOP | Graphics.HCENTER);
        g.drawString(Strings.get("PressKey"), 88, 104, Graphics.TOP | Graphics.HCENTER);
    }
}
