import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends GameScreen
{
    private int elapsed;
    private Image titleImage;
    private Image logoImage;
    private static boolean firstPaint;

    public SplashScreen(int id)
    {
        super(id);
    } 

    /**
     * firstPaint is static, so each start forces one white clear.
     */
    public final void start(Icons parent) 
    {
        super.start(parent);
        
        titleImage = (Image)ResourceLoader.load("PX_2006.png", true);
        logoImage = (Image)ResourceLoader.load("rtzlogo.png", true);
        
        firstPaint = true;
        elapsed  = 0;
    }

    /** 
     * Called every tick while the splash screen is displayed. 
     * Advances the elapsed timer. When elapsed > 5332ms, 
     * resets the keys and removes this screen.
     * 
     *   elapsed<2000:  title image shown
     *   otherwise:     logo shown
     */
    public final int update(int delta) 
    {
        boolean shouldFinish = false;
        elapsed += delta;
        if (elapsed > 5332) {
            shouldFinish = true;
        }

        if(shouldFinish) 
        {
            GameScreen.keys.reset();
            finish();
        }
        return 35; 
    }
 
    private void finish() 
    {
        parent.removeScreen(this);
    } 

    /** Paints the splash screen. Shows the title image, then the logo. */
    public final void paint(Graphics g) 
    { 
        if (elapsed < 2000) 
        {
            if (firstPaint) 
            {
                g.setColor(0x00FFFFFF);
                g.fillRect(0, 0, 176, 208);
                firstPaint = false;
            }
            g.drawImage(titleImage, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
        }
        else
        {
            g.setColor(16777215); 
            g.fillRect(0, 0, 176, 208);
            g.drawImage(logoImage, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
        }
    }
      

    /**
     * The images are dropped before startMenu loads the menu resources.
     */
    public final void onRemove()
    {
        logoImage = null;
        titleImage = null;
        super.onRemove();
        ((Game)parent).startMenu();
    } 
}
