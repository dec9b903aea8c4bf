import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet base of the game. It owns one full-screen canvas and a loop thread that, each tick,
 * samples the keys, runs onUpdate (where the subclass calls updateScreens), paints every visible
 * screen in screenId order and sleeps for tickDelay. An interruption (hideNotify or pauseApp)
 * pauses every screen and sets state to 1 until the resume popup clears it.
 */
public abstract class Icons extends MIDlet implements Runnable
{
    public Canvas canvas;
    /** 0 running, 1 interrupted: the screens are paused until the resume popup is dismissed. */
    public int state = 0;
    /** Wanted frame period in ms; the smallest value returned by the running screens' update. */
    public int tickDelay = 100;

    /** Screens ordered by screenId, so higher ids are painted on top. */
    private final Vector screens = new Vector();
    private final Object lock = new Object();
    private Thread loop;
    private boolean started = false;
    /**
     * Volatile, because onExit clears it from another thread while the loop reads it.
     */
    private volatile boolean running = false;
    private boolean shown = true;
    private boolean destroyed = false;
    private int lastTick;
    private int now;
    private int delta;

    /** The full-screen canvas: it paints the screens and passes keys to the shared key state. */
    private final class ScreenCanvas extends Canvas
    {
        ScreenCanvas()
        {
            setFullScreenMode(true);
        }

        protected void paint(Graphics g)
        {
            // Paints a copy, so the screens lock is not held while painting and screens can be
            // added meanwhile.
            GameScreen[] list = snapshot();
            for (int i = 0; i < list.length; i++)
            {
                if (list[i].visible)
                {
                    // The clip is reset for each screen, so one screen's clip never limits the
                    // next.
                    g.setClip(0, 0, getWidth(), getHeight());
                    list[i].paint(g);
                }
            }
        }

        protected void keyPressed(int key)
        {
            // Key events that arrive before the key state exists are dropped.
            if (GameScreen.keys != null) GameScreen.keys.setKeyState(this, key);
        }

        protected void keyReleased(int key)
        {
            if (GameScreen.keys != null) GameScreen.keys.keyReleased(this, key);
        }

        protected void hideNotify()
        {
            interrupt();
        }

        protected void showNotify()
        {
            wake();
        }
    }

    public void startApp()
    {
        if (!started)
        {
            started = true;
            // The canvas is created before the loop thread starts painting it.
            onStart();
            running = true;
            // Without this, the first delta would be measured from 0.
            restartClock();
            loop = new Thread(this);
            loop.start();
        }
        else
        {
            // The canvas is still current; only the loop and the screens are resumed.
            wake();
        }
    }

    public void pauseApp()
    {
        interrupt();
    }

    public void destroyApp(boolean unconditional)
    {
        // The destroyed flag makes sure onExit runs only once.
        if (!destroyed) onExit();
    }

    /** Creates the canvas and shows it. Subclasses build their screens after calling this. */
    public void onStart()
    {
        canvas = new ScreenCanvas();
        Display.getDisplay(this).setCurrent(canvas);
    }

    /**
     * Exit hook: stops the loop thread; subclasses then release their resources. To quit, call
     * onExit() and then notifyDestroyed().
     */
    public void onExit()
    {
        destroyed = true;
        // Cleared before the notify, so a loop waiting while hidden wakes, sees running false and
        // ends.
        running = false;
        synchronized (lock)
        {
            lock.notify();
        }
        // The loop thread cannot join itself; calling this from the loop would block forever.
        if (loop != null && Thread.currentThread() != loop)
        {
            try
            {
                loop.join();
            }
            catch (InterruptedException e) {}
        }
    }

    /** Hook called on an interruption, after the screens are paused; subclasses stop music here. */
    public void onInterrupt()
    {
    }

    /** Called when the canvas is shown again; lets the loop run. Subclasses show the resume popup. */
    public void onShow()
    {
        synchronized (lock)
        {
            shown = true;
            lock.notify();
        }
    }

    /**
     * Called once per tick before painting: measures the time since the last tick and resets
     * tickDelay, which updateScreens then lowers to what the screens ask for.
     */
    public void onUpdate()
    {
        // Millis are cut to int. The difference stays right across a wrap as long as the gap is
        // under 2^31 ms.
        now = (int) System.currentTimeMillis();
        delta = now - lastTick;
        lastTick = now;
        tickDelay = 100;
    }

    /** Starts the screen and inserts it after every screen with the same or a lower id. */
    public void addScreen(GameScreen s)
    {
        // Started before it is inserted, so the loop never updates or paints a screen that has not
        // been started.
        s.start(this);
        synchronized (screens)
        {
            int i = 0;
            // Using <= places a screen after others with the same id, so the newest is painted on
            // top of them.
            while (i < screens.size() && ((GameScreen) screens.elementAt(i)).screenId <= s.screenId)
            {
                i++;
            }
            screens.insertElementAt(s, i);
        }
    }

    /** Removes the screen, then calls its removal hook onRemove(). */
    public void removeScreen(GameScreen s)
    {
        synchronized (screens)
        {
            screens.removeElement(s);
        }
        // Called outside the lock.
        s.onRemove();
    }

    /**
     * Applies pending flag changes to every screen and updates the running, active ones (an
     * inactive screen, such as the board under the pause menu, is frozen). Screens added during
     * the pass start on the next tick; screens removed during it are skipped.
     */
    public void updateScreens()
    {
        GameScreen[] list = snapshot();
        // Starts from the 100 ms that onUpdate just set.
        int wanted = tickDelay;
        // Stops mid-pass once onExit clears running.
        for (int i = 0; i < list.length && running; i++)
        {
            GameScreen s = list[i];
            synchronized (screens)
            {
                // Skips screens removed earlier in this pass.
                if (!screens.contains(s)) continue;
            }
            s.applyPending(now);
            if (s.running && s.inputEnabled)
            {
                int d = s.update(delta);
                if (d < wanted) wanted = d;
            }
        }
        tickDelay = wanted;
    }

    /** True once the MIDlet is shutting down (onExit ran), so no new game is started. */
    public boolean isExiting()
    {
        return destroyed;
    }

    /** Restarts the frame clock, so slow work just done does not show up as one long delta. */
    public void restartClock()
    {
        lastTick = (int) System.currentTimeMillis();
    }

    /** Resumes every screen after an interruption (the resume popup calls this). */
    public void resumeScreens()
    {
        GameScreen[] list = snapshot();
        for (int i = 0; i < list.length; i++)
        {
            list[i].resume();
        }
    }

    public void run()
    {
        while (running)
        {
            synchronized (lock)
            {
                // While hidden the loop waits. Afterwards the clock restarts so the pause is not
                // counted as delta, and continue checks running again.
                if (!shown)
                {
                    try
                    {
                        lock.wait();
                    }
                    catch (InterruptedException e) {}
                    restartClock();
                    continue;
                }
            }
            long begin = System.currentTimeMillis();
            // GameScreen.keys must exist before the loop starts.
            GameScreen.keys.update();
            onUpdate();
            // An exit triggered during the update ends the loop before anything is painted.
            if (!running) break;
            canvas.repaint();
            // Blocks until painting is done, so the paint time is deducted from the sleep.
            canvas.serviceRepaints();
            long wait = tickDelay - (System.currentTimeMillis() - begin);
            try
            {
                // Sleeps at least 1 ms even when the frame overran.
                Thread.sleep(wait > 1 ? wait : 1);
            }
            catch (InterruptedException e) {}
        }
    }

    /** Pauses every screen once per interruption, sets state 1 and stops the loop until shown. */
    private void interrupt()
    {
        synchronized (lock)
        {
            shown = false;
        }
        // Repeated hide and pause events pause the screens only once; onInterrupt still runs each
        // time.
        if (state == 0)
        {
            GameScreen[] list = snapshot();
            for (int i = 0; i < list.length; i++)
            {
                list[i].pause();
            }
            state = 1;
        }
        onInterrupt();
    }

    private void wake()
    {
        // After onExit nothing is resumed.
        if (!destroyed)
        {
            restartClock();
            onShow();
        }
    }

    private GameScreen[] snapshot()
    {
        synchronized (screens)
        {
            GameScreen[] list = new GameScreen[screens.size()];
            screens.copyInto(list);
            return list;
        }
    }
}
