public final class ShortTables
{
    /**
     * Two-element pairs: sizes, and the board origin. The arrays are shared mutable statics, so
     * writing into one changes it for every user.
     */
    public static final short[] tileSize = {17, 16};
    
    public static final short[] sizeMedium;
    
    public static final short[] sizeLarge;
     
    public static final short[] sizeWide;
    
    public static final short[] boardOrigin;

    static
    {
        sizeMedium = new short[] {21, 32};
        sizeLarge = new short[] {28, 32};
        sizeWide = new short[] {23, 32};
        boardOrigin = new short[] {3, 16};
    }
}
