import java.io.DataInputStream;
import java.io.IOException;

public final class ContainerEntry extends Item {
  public ScrollList container;

  public final void load(DataInputStream in) throws IOException {
    super.load(in);
    int index=in.readInt();
    container=null;
    // -1 and Integer.MIN_VALUE both mean no linked list.
    if(index!=-1 && index!=Integer.MIN_VALUE) container=(ScrollList)getRoot().getItem(index);
    in.readInt();
  }

  public final Scroll getPosition() {
    // Steps the linked list, wrapping to the first item after the last.
    if(container!=null) {
      if(container.selectedIndex+1<container.size()) container.advanceNext();
      else container.setIndex(0);
    }
    return super.getPosition();
  }

  public final void onAttach(Component parent) {
    if(container!=null) container.propagateActivate();
    super.onAttach(parent);
  }

  public final void onUpdate() {
    if(container!=null) container.propagateUpdate();
    super.onUpdate();
  }
}
