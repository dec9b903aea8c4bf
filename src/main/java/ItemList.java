/*
 * Holds a growable Vector of items in a public field.
 */
import java.util.Vector;

public final class ItemList {
   public Vector items = new Vector();
}
