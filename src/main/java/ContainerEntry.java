/*
 * A menu item that can be tied to a ScrollList. Activating it steps that list to its next entry,
 * wrapping back to the first. Focus changes are passed to the list before the item handles them.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class ContainerEntry extends Item {
  public ScrollList linkedList;

  public final void load(DataInputStream in) throws IOException {
    super.load(in);
    int index=in.readInt();
    linkedList=null;
    // Both -1 and Integer.MIN_VALUE mean no linked list; any other value is resolved through the
    // root container.
    if(index!=-1 && index!=Integer.MIN_VALUE) linkedList=(ScrollList)getRoot().getItem(index);
    // This int is read and discarded so that the stream position stays in step with the data
    // layout.
    in.readInt();
  }

  public final Scroll getAction() {
    if(linkedList!=null) {
      // Steps forward, but wraps to entry 0 after the last one, e.g. from entry 2 of 3 back to 0.
      if(linkedList.selectedIndex+1<linkedList.size()) linkedList.advanceNext();
      else linkedList.setIndex(0);
    }
    return super.getAction();
  }

  public final void onFocusGained(Component parent) {
    if(linkedList!=null) linkedList.propagateFocusGained();
    super.onFocusGained(parent);
  }

  public final void onFocusLost() {
    if(linkedList!=null) linkedList.propagateFocusLost();
    super.onFocusLost();
  }
}
