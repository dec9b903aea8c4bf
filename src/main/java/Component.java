import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Base of every widget: position, anchor offsets, font and clip state, filled by the constructor
 * or by load(). A component with no parent takes the default font and colour 15.
 */
public abstract class Component {
    public int id;
    public Component parent;
    public int height;
    public int width;
    public int x;
    public int y;
    public int anchorOffsetX;
    public int anchorOffsetY;
    public int anchor;
    public Font font;
    public int color;
    public int clipX;
    public int clipY;
    public int clipWidth;
    public int clipHeight;
    public boolean visible;
    public int outlineColor;
    public boolean enabled;
    public Scroll action = new Scroll();

    public Component() {
    }

    public Component(int id, Component parent, int x, int y) {
        this.id = id;
        this.parent = parent;
        // Integer.MIN_VALUE marks no outline until load() reads one.
        this.outlineColor = Integer.MIN_VALUE;
        setX(x);
        setY(y);
        // Width and height are still 0 here, so both anchor offsets come out 0.
        setAnchor(Graphics.TOP | Graphics.LEFT);
        inheritStyle();
        this.visible = true;
    }

    public int getId() {
        return this.id;
    }

    public abstract void paint(Graphics g);

    public void onKey(int key) {
    }

    /** Per-frame hook with the elapsed milliseconds. */
    public void update(int delta) {
    }

    public void inheritStyle() {
        if (this.parent != null) {
            this.font = this.parent.font;
            this.color = this.parent.color;
        } else {
            this.font = Font.getDefaultFont();
            this.color = 15;
        }
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void onFocusLost() {
    }

    public void onHide() {
    }

    public void onFocusGained(Component parent) {
    }

    public void setColor(int color) {
        this.color = color;
    }

    public final void setFont(int face, int style, int size) {
        this.font = Font.getFont(face, style, size);
        onFontChanged();
    }

    public final void applyFontSize(int size) {
        this.font = Font.getFont(this.font.getFace(), this.font.getStyle(), size);
        onFontChanged();
    }

    public final void setAnchor(int anchor) {
        this.anchor = anchor;
        layoutAnchor();
    }

    public Scroll getAction() {
        return null;
    }

    /**
     * Returns this if it is a Container, else the nearest Container up the parent chain, or null
     * when the chain ends without one.
     */
    public Container getRoot() {
        if (this instanceof Container) {
            return (Container) this;
        }
        if (!(this.parent instanceof Container) && this.parent != null) {
            return this.parent.getRoot();
        }
        return (Container) this.parent;
    }

    public void onFontChanged() {
    }

    /**
     * Offsets depend on the current width and height, so this must run again after a size change.
     * Example: BOTTOM|HCENTER at 40x20 gives X -20, Y -20. TOP wins over BOTTOM and LEFT over
     * RIGHT. With no bit on an axis, that offset keeps its old value.
     */
    public final void layoutAnchor() {
        if ((this.anchor & Graphics.TOP) != 0) {
            this.anchorOffsetY = 0;
        } else if ((this.anchor & Graphics.BOTTOM) != 0) {
            this.anchorOffsetY = -this.height;
        } else if ((this.anchor & Graphics.VCENTER) != 0) {
            this.anchorOffsetY = -(this.height >> 1);
        }
        if ((this.anchor & Graphics.LEFT) != 0) {
            this.anchorOffsetX = 0;
        } else if ((this.anchor & Graphics.RIGHT) != 0) {
            this.anchorOffsetX = -this.width;
        } else if ((this.anchor & Graphics.HCENTER) != 0) {
            this.anchorOffsetX = -(this.width >> 1);
        }
    }

    /**
     * The read order must match the stream exactly: x, y, anchor, colour, optional font triple,
     * one unused int, visible, outline colour.
     */
    public void load(DataInputStream in) throws IOException {
        setX(readScaled(in, 176));
        setY(readScaled(in, 208));
        setAnchor(in.readInt());
        // Style is reset from the parent first, so the explicit colour and font below override the
        // inherited ones.
        inheritStyle();

        // Colour
        int color = in.readInt();
        // Integer.MIN_VALUE in the stream means keep the inherited colour.
        if (color != Integer.MIN_VALUE) {
            setColor(color);
        }

        boolean useFont = false;
        int face = Font.FACE_SYSTEM;
        int style = Font.STYLE_PLAIN;
        int size = Font.SIZE_MEDIUM;

        if (in.readBoolean()) {
            useFont = true;
            face = in.readInt();
            style = in.readInt();
            size = in.readInt();
        }

        if (useFont) {
            setFont(face, style, size);
        }

        // Read only to keep the stream aligned.
        in.readInt();
        this.visible = (in.readInt() != 0);
        this.outlineColor = in.readInt();
    }

    public void onDispose() {
    }

    public final void saveClip(Graphics g) {
        this.clipX = g.getClipX();
        this.clipY = g.getClipY();
        this.clipWidth = g.getClipWidth();
        this.clipHeight = g.getClipHeight();
    }

    public final void restoreClip(Graphics g) {
        g.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
    }

    /**
     * Text in double quotes is returned without them. A leading "%" makes the rest a key looked up
     * through Strings.get. Anything else is returned unchanged.
     */
    public static String resolveText(String text) {
        if (text.startsWith("\"") && text.endsWith("\"")) {
            return text.substring(1, text.length() - 1);
        }
        return text.startsWith("%") ? Strings.get(text.substring(1, text.length())) : text;
    }

    // Values flagged with 0x400000 are a percentage of maxValue
    public static int readScaled(DataInputStream in, int maxValue) throws IOException {
        int value = in.readInt();
        // Example: 0x400000 + 50 with maxValue 176 gives 88.
        if ((value & 4194304) != 0) {
            value = (value - 4194304) * maxValue / 100;
        }
        return value;
    }

    public static void drawText(Graphics g, String text, int x, int y, int anchor, int color, int outlineColor) {
        // Integer.MIN_VALUE means no outline: plain drawString in the given colour. Otherwise
        // SpriteDrawer draws the text over an outline in outlineColor.
        if (outlineColor == Integer.MIN_VALUE) {
            g.setColor(color);
            g.drawString(text, x, y, anchor);
        } else {
            SpriteDrawer.drawString(g, text, x, y, anchor, color, 0, outlineColor);
        }
    }
}
