import javax.microedition.lcdui.Graphics;

public final class Render3dUnavailableScreen extends BaseScreen
{
    public Render3dUnavailableScreen(final LoadingScreen loadingScreen) 
    { 
        super(loadingScreen);
    }

    
    /**
     * Sends event 12 with no payload, and only when a loading screen is set.
     */
    public final void update()
    { 
        if (loadingScreen != null)
        {
            loadingScreen.handleMessage(12, null);
        } 
    }
    
    
    public final void init(final Images board, final Mover cursor, final FrameCounter selection)
    {
        super.init(board, cursor, selection);
    }
    
   
    public final void reset()
    {
    }
    
  
    public final void paint(final Graphics g, final int state)
    {
        // Fills the full 176x208 area red. The anchor centres the text horizontally
        // at x 88.
        g.setColor(0x00FF0000);
        g.fillRect(0, 0, 176, 208);
        g.setColor(0x00000000);
        g.drawString("3D Rendering NOT AVAILABLE", 
                     88, 
                     104, 
                     Graphics.HCENTER | Graphics.TOP);
    }
    
 
    public final void clear()
    {
    }
    
  
    /**
     * Always reports true.
     */
    public static boolean isSupported()
    {
        return true;
    } 
    
   
    public static int getLoadSteps() 
    {
        return 0;
    } 
}
