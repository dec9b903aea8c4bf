/*
 * Base for screens that do their work once on a background thread. The constructor starts a thread
 * whose run calls the subclass's update and then drops the thread and loading screen references.
 * init takes the board, cursor and selection, and release clears them again.
 */
import javax.microedition.lcdui.Graphics;

public abstract class BaseScreen implements Runnable {
    public Images board;
    public Slider runner;
    public Slider igor;
    public static Graphics graphics;
    public Mover cursor;
    public FrameCounter selection;
    public Thread thread;
    public LoadingScreen loadingScreen;

    public BaseScreen(LoadingScreen loadingScreen) {
        this.loadingScreen = loadingScreen;
        this.thread = new Thread(this);
        this.thread.start();
    }

    /**
     * Exceptions from update are printed and swallowed, so the two references are cleared only
     * when update returns normally.
     */
    public void run() {
        try {
            Thread.yield();
            update();
            this.thread = null;
            this.loadingScreen = null;
        } catch (Exception e) {
            System.out.println("Exception" + e);
            e.printStackTrace();
        }
    }

    public abstract void update();

    public void init(Images board, Mover cursor, FrameCounter selection) {
        this.board = board;
        this.runner = board.runner;
        this.igor = board.igor;
        this.cursor = cursor;
        this.selection = selection;
    }

    public void release() {
        this.board = null;
        this.runner = null;
        this.igor = null;
        this.cursor = null;
        this.selection = null;
    }

    public abstract void paint(Graphics g, int state);

    public abstract void reset();
}
