/**
 * Plain x/y pair. The no-argument form starts at 0,0.
 */
public final class Scroll {
    public int x;
    public int y;

    public Scroll() {
        setPosition(0, 0);
    }

    public Scroll(int x, int y) {
        setPosition(x, y);
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
