/*
 * Shows a vertical or horizontal list of components through a window of visibleCount rows. It
 * keeps a selection and animates scrolling between rows. Moves change selectedIndex, and
 * clampTopIndex keeps topIndex around it. updateScroll slides shownTopIndex toward topIndex one
 * row at a time, using the fixed-point scrollOffset, and paint draws from shownTopIndex. In single
 * mode only the selected item gets focus and arrow keys move the selection; otherwise keys go to
 * the selected item.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScrollList extends Component implements Scrollable {
  /**
   * Taken as 16.16, 0x1000 is one sixteenth; it is multiplied by the elapsed time to get the
   * scroll step.
   */
  public int scrollSpeed=0x1000;
  public Vector items=new Vector();
  public int topIndex;
  public int visibleCount;
  public int selectedIndex;
  public int layoutMode;
  public int gap;
  public int[] itemGaps;
  public boolean pinFirst=false;
  public boolean singleMode;
  public int itemSpacing;
  public int itemHeight;
  public int scrollOffset; // 16.16 fixed point
  public int scrollDirection;
  public int shownTopIndex;

  public final int size() { return items.size(); }

  /**
   * Focus leaves the old item before the index changes. An index past the end wraps to 0.
   */
  public final void setIndex(int idx) {
    propagateFocusLost();
    selectedIndex=idx;
    if(selectedIndex>=items.size()) selectedIndex=0;
    propagateFocusGained();
    clampTopIndex();
  }

  public final void propagateFocusGained() {
    if(singleMode) {
      if(selectedIndex<items.size()) ((Component)items.elementAt(selectedIndex)).onFocusGained(this);
    } else {
      for(int i=0;i<items.size();i++) ((Component)items.elementAt(i)).onFocusGained(this);
    }
  }

  public final void propagateFocusLost() {
    if(singleMode) ((Component)items.elementAt(selectedIndex)).onFocusLost();
    else {
      for(int i=0;i<items.size();i++) ((Component)items.elementAt(i)).onFocusLost();
    }
  }

  public final void paint(Graphics g) {
    if(!visible) return;
    // Layout 0 stacks items down from y; layout 1 runs them across from x plus the leading
    // gap.
    int pos=(layoutMode==0?this.y:x+(itemGaps==null?gap:itemGaps[0]));
    int count=items.size(),i=0;
    // A pinned first item is drawn before the clip is set, so it stays visible and pushes the
    // scrolled rows along.
    if(pinFirst) { pos=paintItem(g,0,count,pos); i=1; }
    saveClip(g);
    g.setClip(x+anchorOffsetX,this.y+anchorOffsetY,width,height);
    // With rows above the shown top row, drawing starts one row higher so the partly scrolled row
    // above is drawn too.
    if(shownTopIndex>0) pos-=itemHeight;
    pos+=(scrollOffset>>16);
    int end=visibleCount+2;
    // Draws two rows beyond the window so that partly scrolled rows at both edges appear. Indices
    // out of range are skipped without moving pos.
    for(;i<end;i++) pos=paintItem(g,shownTopIndex-1+i,count,pos);
    restoreClip(g);
  }

  private int paintItem(Graphics g,int idx,int total,int pos) {
    if(idx>=0&&idx<total) {
      Component item=(Component)items.elementAt(idx);
      if(layoutMode==0) { item.setX(x); item.setY(pos); pos+=itemHeight; }
      else {
        item.setX(pos); item.setY(this.y);
        // Horizontal advance: itemSpacing when set, otherwise the shared gap, or the gap listed
        // for the next item, and 0 after the last one.
        pos+=(itemSpacing!=Integer.MIN_VALUE?itemSpacing:(itemGaps==null?gap:(idx+1<items.size()?itemGaps[idx+1]:0)));
      }
      item.paint(g);
    }
    return pos;
  }

  public final void update(int delta) {
    updateScroll(delta);
    for(int i=0;i<items.size();i++) ((Component)items.elementAt(i)).update(delta);
  }

  public final void addItem(Component item) { items.addElement(item); }

  public final int stepRight() {
    int result=0;
    // Moves the selection only when single mode matches the layout direction; otherwise the key
    // goes to a Scrollable selected item, and the result is 0 if there is none.
    if(singleMode && layoutMode==1) result=advanceNext();
    else if(items.elementAt(selectedIndex) instanceof Scrollable)
      result=((Scrollable)items.elementAt(selectedIndex)).stepRight();
    return result;
  }

  public final int stepLeft() {
    int result=0;
    if(singleMode && layoutMode==1) result=advancePrev();
    else if(items.elementAt(selectedIndex) instanceof Scrollable)
      result=((Scrollable)items.elementAt(selectedIndex)).stepLeft();
    return result;
  }

  public final int stepDown() {
    int result=0;
    if(singleMode && layoutMode==0) result=advanceNext();
    else if(items.elementAt(selectedIndex) instanceof Scrollable)
      result=((Scrollable)items.elementAt(selectedIndex)).stepDown();
    return result;
  }

  public final int stepUp() {
    int result=0;
    if(singleMode && layoutMode==0) result=advancePrev();
    else if(items.elementAt(selectedIndex) instanceof Scrollable)
      result=((Scrollable)items.elementAt(selectedIndex)).stepUp();
    return result;
  }

  public final int advanceNext() {
    if(selectedIndex+1<items.size()) setIndex(selectedIndex+1);
    return getPercentPosition();
  }

  private int getPercentPosition() {
    int last=items.size()-1;
    // For example, with 5 items and index 2 this gives 2*100/4 = 50. A list of zero or one item
    // reports 100.
    if(last>0) return selectedIndex*100/last;
    return 100;
  }

  private int advancePrev() {
    if(selectedIndex>0) setIndex(selectedIndex-1);
    return getPercentPosition();
  }

  private void clampTopIndex() {
    // Keeps the selection inside the window: with visibleCount 4 and topIndex 0, selecting 5 makes
    // topIndex 2.
    if(selectedIndex>=topIndex+visibleCount) topIndex=selectedIndex-visibleCount+1;
    else if(selectedIndex<topIndex) topIndex=selectedIndex;
  }

  public final Scroll getAction() {
    // The command handler is told about the list before the selected item's action is returned.
    Display2.getCommandHandler().onEvent(this);
    return ((Component)items.elementAt(selectedIndex)).getAction();
  }

  public final void load(DataInputStream in) throws IOException {
    super.load(in);
    String listName;
    // The text "null" means the list has no string-defined items.
    if(!(listName=in.readUTF()).equals("null")) loadItems(listName);
    // The reads must keep this order: width, row count and spacing, with width and spacing scaled
    // against 176 and 208.
    width=Component.readScaled(in,176);
    visibleCount=in.readInt();
    itemSpacing=Component.readScaled(in,208);
    reset();
  }

  private void loadItems(String listName) {
    int index=0;
    String text;
    do {
      // Reads the strings named listName0, listName1 and so on, and stops at the first missing
      // index.
      if((text=Strings.get(listName+index))!=null) {
        Item item=new Item(index,getRoot(),0,0,text);
        item.setFont(font);
        items.addElement(item);
      }
      index++;
    } while(text!=null);
  }

  private void reset() {
    super.enabled=false;
    singleMode=true;
    selectedIndex=0;
    layout();
    scrollOffset=0;
    scrollDirection=0;
    shownTopIndex=0;
  }

  public final void layout() {
    // Integer.MIN_VALUE means no override, so the font height is used.
    itemHeight=(itemSpacing!=Integer.MIN_VALUE?itemSpacing:font.getHeight());
    // Integer.MIN_VALUE width means sizing to the widest item, so items must be added before
    // layout runs.
    if(this.width==Integer.MIN_VALUE) {
      int maxWidth=0,count=size();
      for(int i=0;i<count;i++) {
        int itemWidth;
        if((itemWidth=((Component)items.elementAt(i)).width)>maxWidth) maxWidth=itemWidth;
      }
      this.width=maxWidth;
    }
    height=visibleCount*itemHeight;
    layoutAnchor();
  }

  public final void beginScroll() { scrollOffset=0; scrollDirection=0; shownTopIndex=topIndex; }

  public final void updateScroll(int delta) {
    if(shownTopIndex<topIndex) scrollDirection=1;
    else if(shownTopIndex>topIndex) scrollDirection=-1;
    if(scrollDirection!=0) {
      // The offset moves opposite to the direction: scrolling toward later rows pushes the drawing
      // upward.
      scrollOffset-=scrollDirection*FixedMath.multiply(scrollSpeed,(delta<<16));
      int pixels;
      // Once a full row has scrolled the offset resets and shownTopIndex steps one row toward
      // topIndex.
      if((pixels=scrollOffset>>16)>=itemHeight) { scrollOffset=0; scrollDirection=0; shownTopIndex--; }
      else if(pixels<=-itemHeight) { scrollOffset=0; scrollDirection=0; shownTopIndex++; }
    }
  }
}
