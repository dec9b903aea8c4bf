import java.lang.reflect.Field;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** Test helper: enters the first stage from the menu and moves the board cursor as a player. */
final class Play {
    /**
     * Static so that the helpers and their Condition classes reach the same game.
     */
    static Game game;

    static Game toStage() {
        game = Emu.game();
        // The tests share one MIDlet, so a stage left open by an earlier test is quit first.
        if (game.gameplayScreen != null) {
            // Quit the stage left by an earlier test: pause menu, item 4.
            Emu.press(Emu.SOFT_RIGHT);
            waitPage(1);
            Emu.press(Emu.DOWN);
            Emu.press(Emu.DOWN);
            Emu.press(Emu.FIRE);
        }
        Emu.waitFor("the menu", new Emu.Condition() {
            public boolean holds() {
                return game.menuScreen != null && game.menuScreen.currentPage == 0
                        && game.menuScreen.keyDelay == 0;
            }
        });
        // The first MIDI open holds the loop for a moment; a press within it would be lost.
        Emu.sleep(1000);
        // Three FIREs walk menu pages 1 to 3. menuScreen turns null once the stage opens, and that
        // counts as reached.
        for (int page = 1; page <= 3; page++) {
            final int want = page;
            Emu.press(Emu.FIRE);
            Emu.waitFor("menu page " + want, new Emu.Condition() {
                public boolean holds() {
                    return game.menuScreen == null || game.menuScreen.currentPage >= want;
                }
            });
        }
        // State 0 is the stage intro. The right soft key enters state 1, where arrows are laid.
        waitState(0);
        Emu.press(Emu.SOFT_RIGHT);
        waitState(1);
        return game;
    }

    static void waitState(final int state) {
        Emu.waitFor("board state " + state, new Emu.Condition() {
            public boolean holds() {
                return game.gameplayScreen != null && game.gameplayScreen.state == state;
            }
        });
    }

    static void waitPage(final int page) {
        Emu.waitFor("overlay page " + page, new Emu.Condition() {
            public boolean holds() {
                return game.overlayScreen != null && game.overlayScreen.currentPage == page;
            }
        });
    }

    /** Holds the key until the condition holds. */
    static void hold(int key, Emu.Condition c) {
        // Sends press and release to the display directly, so the key stays down until the
        // condition holds.
        DisplayAccess display = MIDletBridge.getMIDletAccess(game).getDisplayAccess();
        display.keyPressed(key);
        try {
            Emu.waitFor("key " + key, c);
        } finally {
            display.keyReleased(key);
            Emu.sleep(150);
        }
    }

    static Mover cursor() {
        return (Mover) field("cursor");
    }

    /** A private field of the board screen (its cursor, its board). */
    static Object field(String name) {
        try {
            Field f = PuzzleScreen.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(game.gameplayScreen);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Moves the cursor down to row y, then right to column x. */
    static void moveTo(final int x, final int y) {
        hold(Emu.DOWN, new Emu.Condition() {
            public boolean holds() {
                return cursor().y >= y;
            }
        });
        hold(Emu.RIGHT, new Emu.Condition() {
            public boolean holds() {
                return cursor().x >= x;
            }
        });
    }
}
