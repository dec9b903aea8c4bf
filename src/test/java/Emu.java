import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the real MIDlet once, in MicroEmulator's headless host (176x208, the JAD's
 * app properties, an in-memory record store), and drives it with key codes as a player would.
 */
public final class Emu {
    /**
     * Key codes passed to the display. Number keys use the Canvas codes instead.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    private static Game game;

    public interface Condition {
        boolean holds();
    }

    /**
     * Synchronized so the MIDlet starts only once. Every test class then shares that instance.
     */
    public static synchronized Game game() {
        if (game == null) {
            // The device size is the 176x208 the screens draw for.
            Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory",
                    "--resizableDevice", "176", "208", "Game", "--propertiesjad", "src/main/jad/game.jad"});
            // The MIDlet may not be current right after start, so it is polled for.
            waitFor("the MIDlet", new Condition() {
                public boolean holds() {
                    return MIDletBridge.getCurrentMIDlet() instanceof Game;
                }
            });
            game = (Game) MIDletBridge.getCurrentMIDlet();
        }
        return game;
    }

    /** Waits up to 20 s for the condition, checking every 20 ms; fails with the name otherwise. */
    public static void waitFor(String what, Condition c) {
        // The deadline is set once, so the 20 s cover all checks together.
        long end = System.currentTimeMillis() + 20000;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    /** Presses and releases a key, holding it long enough for the game loop to see it. */
    public static void press(int keyCode) {
        DisplayAccess display = MIDletBridge.getMIDletAccess(game()).getDisplayAccess();
        display.keyPressed(keyCode);
        sleep(150);
        display.keyReleased(keyCode);
        sleep(150);
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set for the caller.
            Thread.currentThread().interrupt();
        }
    }
}
