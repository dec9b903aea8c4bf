/**
 * An action: its type and its target page. The no-argument form starts at 0,0.
 */
public final class Scroll {
    public int type;
    public int target;

    public Scroll() {
        set(0, 0);
    }

    public Scroll(int type, int target) {
        set(type, target);
    }

    public final void set(int type, int target) {
        this.type = type;
        this.target = target;
    }
}
