/**
 * Maps a numeric type code to a newly constructed, default-initialised component. Codes 0 to 10
 * each pick one class, and any other code returns null, so callers building components from data
 * must handle a null result. Each call creates a new object.
 */
public final class ScreenFactory 
{
    public static Component create(final int type) 
    {
        Component result = null;
        switch (type)
        {
            case 0:
                result = new ScrollingText();
                break;
            case 1:
                result = new LoadingBar();
                break;
            case 2:
                result = new DialogBubble();
                break; 
            case 3:
                result = new TextItem();
                break;
            case 4:
                result = new WrappedTextView();
                break;
            case 5:
                result = new Item();
                break;
            case 6:
                result = new ContainerEntry();
                break;
            case 7:
                result = new ImageWidget();
                break;
            case 8:
                result = new ShapeItem();
                break;
            case 9:
                result = new ScrollList();
                break;
            case 10:
                result = new PairedPanel();
                break;
            default:
        }
        return result;
    }
}
