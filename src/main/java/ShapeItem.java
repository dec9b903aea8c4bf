/*
 * Draws a plain shape loaded from a data stream: a diagonal line, a filled rectangle or an
 * outlined one, all in the component's colour. Other type values draw nothing.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class ShapeItem extends Component {
  public int shapeType;

  public final void paint(Graphics g) {
    if(!visible) return;
    g.setColor(color);
    switch(shapeType) {
      case 1: g.drawLine(x,y,x+width,y+height); return;
      case 2: g.fillRect(x,y,width,height); return;
      case 3: g.drawRect(x,y,width,height);
    }
  }

  public final void load(DataInputStream in) throws IOException {
    super.load(in);
    shapeType=in.readInt();
    // Width and height are scaled against 176 and 208, the screen size used elsewhere.
    width=Component.readScaled(in,176);
    height=Component.readScaled(in,208);
  }
}
