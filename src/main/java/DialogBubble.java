/*
 * Draws a speech bubble around scrolling text, with one or two character faces beside it. A style
 * made of letters, or a flag word given to the constructor, is turned into face, tail and position
 * settings. Those settings fix where the bubble and faces sit. Face images are loaded once and
 * shared by all bubbles through static fields.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DialogBubble extends ScrollingText{
  private static Image drakulinFace,igorFace;
  private static int drakulinFaceW,drakulinFaceH,igorFaceW,igorFaceH;
  private boolean hasDrakulin,hasIgor,tailDown;
  private int position,faceY,bubbleY,bubbleH;

  public DialogBubble() {
  }

  public DialogBubble(int id,Container parent,int x,int y,String text,int width,boolean fixedHeight,int size,int target,int flags) {
    super(id,parent,x,y,text,width,fixedHeight,size,target);
    applyFlags(flags);
  }

  /**
   * Maps letters to flag bits: face 'I' gives 32, 'B' gives 48 (both faces) and any other letter
   * gives 16. Tail 'R' sets 4. Position 'A' gives 0, 'B' gives 2 and anything else gives 1.
   */
  public final void setStyle(char face,char tail,char position) {
    int flags=0;
    switch(face) {
      case 'I': flags|=32; break;
      case 'B': flags|=48; break;
      default: flags|=16;
    }
    switch(tail) { case 'R': flags|=4; }
    switch(position) {
      case 'A': break;
      case 'B': flags|=2; break;
      default: flags|=1;
    }
    applyFlags(flags);
  }

  /**
   * Bit 16 selects the first face, bit 32 the second, and a clear bit 4 makes tailDown true. The
   * low two bits pick the position.
   */
  private void applyFlags(int flags) {
    hasDrakulin=(flags&16)!=0;
    hasIgor=(flags&32)!=0;
    tailDown=(flags&4)==0;
    position=flags&3;
    // Images are loaded only on first need; a later bubble that uses the same face reuses the
    // static copy.
    if(drakulinFace==null && hasDrakulin) {
      drakulinFace=(Image)ResourceLoader.load("drakulin_face.png",true);
      drakulinFaceW=drakulinFace.getWidth();
      drakulinFaceH=drakulinFace.getHeight();
    }
    if(igorFace==null && hasIgor) {
      igorFace=(Image)ResourceLoader.load("igor_face.png",true);
      igorFaceW=igorFace.getWidth();
      igorFaceH=igorFace.getHeight();
    }
    // The bubble reaches 4 pixels past the text on each side, hence y-4 and height+8.
    bubbleY=y-4;
    bubbleH=height+8;
    if(position==0) { faceY=124; return; }
    if(position==1) {
      faceY=y+linesPerPage*font.getHeight()+5;
      // The bubble grows by a third of the first face's height, which is also used when only the
      // second face is shown.
      if(hasDrakulin || hasIgor) bubbleH+=drakulinFaceH/3;
    } else {
      int rowH=font.getHeight();
      // Mirrors the bubble against the 208-pixel screen height. For example, y 20, height 40 and
      // row height 12 give bubbleY 16 and bubbleH 48, so the result is 208-16-48-12 = 132 and
      // faceY is 127.
      bubbleY=208-bubbleY-bubbleH-rowH;
      faceY=bubbleY-5;
      if(hasDrakulin || hasIgor) {
        bubbleY-=drakulinFaceH/3;
        bubbleH+=drakulinFaceH/3;
      }
    }
  }

  private static void drawBubble(Graphics g,int x,int y,int w,int h) {
    g.setColor(0);
    g.fillRoundRect(x,y,w,h,10,10);
    g.setColor(0xFF9400);
    g.drawRoundRect(x,y,w,h,10,10);
  }

  public final void paint(Graphics g) {
    if(!visible) return;
    drawBubble(g,x-4,bubbleY,width+8,bubbleH);
    if(hasDrakulin) drawFace(g,16,(tailDown?0:4));
    if(hasIgor) {
      int side;
      // With both faces present, the second face takes the side opposite the first. Side 0 is the
      // left edge and side 4 is the right edge.
      if(tailDown) side=(!hasDrakulin?0:4);
      else side=(hasDrakulin?0:4);
      drawFace(g,32,side);
    }
    // For position 2 the text is drawn from the moved bubble top. y is put back afterwards so that
    // the layout values, which come from the stored y, stay valid.
    int savedY=y;
    if(position==2) {
      y=bubbleY-4;
      if(hasDrakulin || hasIgor) y+=drakulinFaceH/2;
    }
    super.paint(g);
    if(position==2) y=savedY;
  }

  private void drawFace(Graphics g,int faceType,int side) {
    Image face;
    if(faceType==16) face=drakulinFace;
    else face=igorFace;
    // Side 0 anchors the face's left edge at x 15; otherwise its right edge is at x 161. A face is
    // hung from faceY only in position 1; in every other position it stands on faceY.
    int faceX=(side==0?15:161);
    int horizontal=(side==0?Graphics.LEFT:Graphics.RIGHT);
    int vertical=(position==1?Graphics.TOP:Graphics.BOTTOM);
    g.drawImage(face,faceX,faceY,horizontal|vertical);
  }
}
