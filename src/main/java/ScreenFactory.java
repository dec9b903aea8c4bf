public final class ScreenFactory 
{
    static
    {
        Class[] classes = {null, null, null};
    }
    
    /**
     * Unknown types return null.
     */
    public static Component create(final int type) 
    {
        Component result = null;
        switch (type)
        {
            case 0:
                result = new ScrollingText();
                break;
            case 1:
                result = new ListItem();
                break;
            case 2:
                result = new DialogBubble();
                break; 
            default:
        }
        return result;
    }
}
