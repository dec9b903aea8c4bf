/*
 * Draws a loading bar into an offscreen image. load reads the size, the bar image is tiled across
 * it, and setProgress paints blood up to a percentage with an end piece just after it. paint only
 * copies the offscreen image to the screen.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingBar extends Component {
    private int progress;
    private Image loadImage;
    private Graphics graphics;
    private Image barImage;
    private Image bloodImage;
    private Image bloodEndImage;
    private int maxBloodX;

    private void initBar() {
        this.progress = 0;
        this.barImage = (Image) ResourceLoader.load("loading_bar.png", true);
        this.bloodImage = (Image) ResourceLoader.load("loading_blood.png", true);
        this.bloodEndImage = (Image) ResourceLoader.load("loading_bloodend.png", true);
        // The end piece must fit inside the bar, so blood stops at the width minus the end piece's
        // width.
        this.maxBloodX = this.width - this.bloodEndImage.getWidth();
        this.loadImage = Image.createImage(this.width, this.height);
        this.graphics = this.loadImage.getGraphics();
        int i = 0;
        while (i < this.width) {
            this.graphics.drawImage(this.barImage, i, 0, Graphics.TOP | Graphics.LEFT);
            i++;
        }
        // Offsets are recomputed here because the width and height were read after super.load had
        // already set the anchor.
        layoutAnchor();
    }

    public final void setProgress(int progress) {
        // Only the span from the old position to the new one is drawn. Example: width 100 with a
        // 10-pixel end piece gives maxBloodX 90, and going from 20 to 50 percent draws x 18 to 45
        // with the end piece at 46.
        int currentX = this.progress * this.maxBloodX / 100;
        int targetX = progress * this.maxBloodX / 100;
        int i = currentX;
        while (i <= targetX) {
            this.graphics.drawImage(this.bloodImage, i, 0, Graphics.TOP | Graphics.LEFT);
            i++;
        }
        this.graphics.drawImage(this.bloodEndImage, targetX + 1, 0, Graphics.TOP | Graphics.LEFT);
        this.progress = progress;
    }

    public final void load(DataInputStream in) throws IOException {
        super.load(in);
        this.width = readScaled(in, 176);
        this.height = readScaled(in, 208);
        initBar();
    }

    public final void paint(Graphics g) {
        if (!this.visible) {
            return;
        }
        g.drawImage(this.loadImage, this.x, this.y, this.anchor);
    }
}
