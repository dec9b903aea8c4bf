public class FrameCounter 
{
    public int x;
    public int y;
    public int startX;
    public int startY;
    public int frame;
    public int frameCount;
    public int frameDelay;
    public int elapsed;
     
    public FrameCounter()
    {
        setPosition(0, 0);
        resetToStart();
        frame = 0;
        frameCount = 2;
        frameDelay = 500;
        elapsed = 0;
    } 

    /**
     * Sets the start tile and moves the current position onto it.
     */
    public final void setPosition(final int newStartX, final int newStartY)
    {
        startX = newStartX;
        startY = newStartY;
        setTile(startX, startY);
    } 
    
  
    /**
     * Returns x/y to the stored start tile.
     */
    public void resetToStart()
    {
        setTile(startX, startY);
    } 

  
    public final void setTile(final int newX, final int newY)
    {
        x = newX;
        y = newY;
    } 

    public final void moveTile(final int dx, final int dy)
    {
        x += dx;
        y += dy;
    } 

    /** Advances to the next frame if elapsed time exceeds frameDelay. */
    public final int advanceFrame(final int delta)
    {
        elapsed += delta;
        if (elapsed >= frameDelay)
        {
            frame++;
            if (frame >= frameCount) frame = 0;
            elapsed -= frameDelay;
        } 
        return 35;
    }
     
}
