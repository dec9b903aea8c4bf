/*
 * Displays an image loaded by name through ResourceLoader, either whole or only a rectangle cut
 * from it. load reads the base component fields, then the resource name, then a flag and, when the
 * flag is set, the four rectangle values. Width and height follow the loaded image, not the
 * rectangle.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows an image from ResourceLoader, either whole or only a stored sub-region.
 */
public final class ImageWidget extends Component {
    public Image image;
    private boolean hasClip;
    public int regionX;
    public int regionY;
    public int regionWidth;
    public int regionHeight;

    private void setImage(String resource) {
        this.image = (Image) ResourceLoader.load(resource, true);
        onFontChanged();
    }

    /**
     * The font hook is reused to size the widget from its image, so setFont and applyFontSize also
     * reset the size from the image. With no image, both sizes become 0.
     */
    public final void onFontChanged() {
        if (this.image != null) {
            this.width = this.image.getWidth();
            this.height = this.image.getHeight();
        } else {
            this.height = 0;
            this.width = 0;
        }
    }

    private void setRegion(int regionX, int regionY, int regionWidth, int regionHeight) {
        this.hasClip = true;
        this.regionX = regionX;
        this.regionY = regionY;
        this.regionWidth = regionWidth;
        this.regionHeight = regionHeight;
    }

    public final void paint(Graphics g) {
        if (!this.visible) {
            return;
        }
        if (this.hasClip) {
            // The region is drawn through SpriteDrawer with transform 0, placed at the widget
            // position and anchor.
            SpriteDrawer.draw(g, this.image, this.regionX, this.regionY, this.regionWidth, this.regionHeight, 0, this.x, this.y, this.anchor);
        } else {
            g.drawImage(this.image, this.x, this.y, this.anchor);
        }
    }

    public final void load(DataInputStream in) throws IOException {
        super.load(in);
        setImage(in.readUTF());
        boolean hasRegion = in.readBoolean();
        int regionX = 0;
        int regionY = 0;
        int regionWidth = 0;
        int regionHeight = 0;
        if (hasRegion) {
            regionX = in.readInt();
            regionY = in.readInt();
            regionWidth = in.readInt();
            regionHeight = in.readInt();
        }
        if (hasRegion) {
            setRegion(regionX, regionY, regionWidth, regionHeight);
        }
    }

    public final void onDispose() {
        this.image = null;
        super.onDispose();
    }
}
