import javax.microedition.lcdui.Graphics;

/**
 * Each screen runs update() once on its own thread. The thread starts inside this constructor, so
 * update() may run before subclass constructors complete. The yield only gives the caller a chance
 * to go first.
 */
public abstract class BaseScreen implements Runnable {
    public Images game;
    public Slider level;
    public Slider stage;
    public static Graphics graphics;
    public Mover screen;
    public FrameCounter input;
    public Thread thread;
    public LoadingScreen midlet;

    public BaseScreen(LoadingScreen midlet) {
        this.midlet = midlet;
        this.thread = new Thread(this);
        this.thread.start();
    }

    public void run() {
        try {
            Thread.yield();
            update();
            // Cleared only when update() returns normally. After an exception both references are
            // kept.
            this.thread = null;
            this.midlet = null;
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Exception").append(e).toString());
            e.printStackTrace();
        }
    }

    public abstract void update();

    public void init(Images board, Mover screen, FrameCounter input) {
        this.game = board;
        this.level = board.runner;
        this.stage = board.stage;
        this.screen = screen;
        this.input = input;
    }

    public void release() {
        this.game = null;
        this.level = null;
        this.stage = null;
        this.screen = null;
        this.input = null;
    }

    public abstract void paint(Graphics g, int frame);

    public abstract void reset();
}
