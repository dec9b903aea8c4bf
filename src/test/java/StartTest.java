import static org.junit.Assert.*;

import org.junit.Test;

/** The real MIDlet starts in the emulator and, after the splash, shows menu page 0. */
public class StartTest {
    @Test
    public void menuPageZeroComesUpAfterTheSplash() {
        final Game game = Emu.game();
        Emu.waitFor("the menu", new Emu.Condition() {
            public boolean holds() {
                // Waiting on parent == game means the menu screen is attached to the MIDlet, not
                // only built.
                return game.menuScreen != null && game.menuScreen.parent == game;
            }
        });
        assertEquals(0, game.menuScreen.currentPage);
        assertNull(game.gameplayScreen);
    }
}
