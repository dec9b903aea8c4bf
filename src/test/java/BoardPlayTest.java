import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** Plays the first stage from the menu as a player: the arrow is laid, cleared and laid by keys. */
public class BoardPlayTest {

    /** Holds a direction key until the cursor stands on the wanted tile. */
    private static void moveCursor(int key, final int x, final int y) {
        DisplayAccess display = MIDletBridge.getMIDletAccess(Emu.game()).getDisplayAccess();
        display.keyPressed(key);
        Emu.waitFor("cursor at " + x + "," + y, new Emu.Condition() {
            public boolean holds() {
                Mover cursor = PuzzleScreen.boardRenderer.cursor;
                // A negative x or y leaves that axis unchecked.
                return (x < 0 || cursor.x == x) && (y < 0 || cursor.y == y);
            }
        });
        // The key is released only once the cursor is on the tile, and the pause lets the game see
        // the release.
        display.keyReleased(key);
        Emu.sleep(150);
    }

    @Test
    public void firstStageIsSolvedWithArrowsLaidByKeys() {
        final Game game = Emu.game();
        // Splash, New game, Super simple, chamber 1: fire until the loading page hands over the board.
        for (int i = 0; i < 12 && game.gameplayScreen == null; i++) {
            Emu.press(Emu.FIRE);
            Emu.sleep(500);
        }
        Emu.waitFor("the level intro", new Emu.Condition() {
            public boolean holds() {
                return game.gameplayScreen != null && game.gameplayScreen.state == 0 && PuzzleScreen.boardRenderer != null;
            }
        });
        // Two presses turn both intro pages.
        Emu.press(Emu.SOFT_LEFT);
        Emu.press(Emu.SOFT_LEFT);
        Emu.waitFor("laying arrows", new Emu.Condition() {
            public boolean holds() {
                return game.gameplayScreen.state == 1;
            }
        });
        Images board = PuzzleScreen.boardRenderer.board;
        // Right to column 8, then down to row 1: the single arrow of stage 0/0's solution "8,1,D".
        moveCursor(Emu.RIGHT, 8, -1);
        moveCursor(Emu.DOWN, -1, 1);
        CharacterState cell = board.cellAt(8, 1);
        Emu.press(Emu.FIRE);
        // 6 is permanent (4) plus down (2).
        assertEquals("permanent down", 6, cell.arrow);
        assertEquals(0, board.getPieceCount());
        // A quick second press cycles through the stock, which holds only this arrow.
        Emu.press(Emu.FIRE);
        assertEquals(6, cell.arrow);
        // KEY_NUM1 clears the cell and puts the arrow back in the stock.
        Emu.press(Canvas.KEY_NUM1);
        assertEquals("cleared", -1, cell.arrow);
        assertEquals(1, board.getPieceCount());
        Emu.press(Emu.FIRE);
        assertEquals(6, cell.arrow);
        // Soft left starts the run, and state 4 follows the solved stage.
        Emu.press(Emu.SOFT_LEFT);
        Emu.waitFor("the hero in his coffin", new Emu.Condition() {
            public boolean holds() {
                return game.gameplayScreen.state == 4;
            }
        });
        assertEquals(1, board.runner.state);
        // -1 marks a solved stage and 0 an open one.
        assertEquals(-1, Engine.getStatus(0, 0));
        assertEquals("the next stage opened", 0, Engine.getStatus(0, 1));
    }
}
