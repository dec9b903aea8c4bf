/*
 * Drives a running stage through the emulator's pause and resume calls and checks that Game keeps
 * everything still until the player answers the resume popup. After pauseApp the game is in state
 * 1, the board has stopped, the overlay is hidden and the music is not playing. startApp by itself
 * only raises the popup, so time, state and music stay frozen. A fire press then brings back state
 * 0 and restarts the board and overlay, and the menu music follows.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** An interruption (the emulator's pauseApp/startApp) in a stage, through Game's hooks. */
public class InterruptionTest {
    @Test
    public void anInterruptionPausesTheScreensUntilAKeyOnTheResumePopup() {
        final Game game = Play.toStage();
        MIDletAccess access = MIDletBridge.getMIDletAccess(game);
        access.pauseApp();
        assertEquals(1, game.state);
        assertFalse(game.gameplayScreen.running);
        assertFalse(game.overlayScreen.visible);
        assertNotEquals(Player.STARTED, SoundPlayer.getState());
        try {
            access.startApp();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        assertTrue(game.resumePopup.visible);
        int t = game.gameplayScreen.elapsedTime;
        Emu.sleep(300);
        // The clock reads the same after a 300 ms wait, so the board stays stopped while the popup
        // waits for its key.
        assertEquals(t, game.gameplayScreen.elapsedTime);
        assertEquals(1, game.state);
        assertNotEquals("the music waits for the key", Player.STARTED, SoundPlayer.getState());
        Emu.press(Emu.FIRE);
        Emu.waitFor("the screens to resume", new Emu.Condition() {
            public boolean holds() {
                return game.state == 0 && game.gameplayScreen.running;
            }
        });
        assertFalse(game.resumePopup.visible);
        assertTrue(game.overlayScreen.visible);
        // The dismissing fire did not reach the board (no tip 1 for the wall cell).
        assertEquals(0, game.overlayScreen.currentPage);
        // Board state 1 shows the board is back to laying arrows.
        assertEquals(1, game.gameplayScreen.state);
        Emu.waitFor("the menu music", new Emu.Condition() {
            public boolean holds() {
                return SoundPlayer.getState() == Player.STARTED;
            }
        });
    }
}
