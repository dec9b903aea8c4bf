import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The board rules as PuzzleScreen drives them: levels loaded from the packs, arrows taken from the
 * stock and laid on cells, then Images.step in autoSolve's 300 ms steps.
 */
public class BoardRulesTest {
    /** Loads a stage, lays "col,row,arrow" (lower case one-shot, upper case permanent) and runs it. */
    private static Images run(int world, int level, String arrows) {
        Images board = new Images();
        board.loadLevel(world, level);
        for (String a : arrows.split(" ")) {
            if (a.isEmpty()) continue;
            String[] p = a.split(",");
            char c = p[2].charAt(0);
            // The code is the direction's index in URDL plus 4 for permanent. "8,1,D" gives 6 and
            // "1,9,r" gives 1.
            int code = (Character.isUpperCase(c) ? 4 : 0) + "URDL".indexOf(Character.toUpperCase(c));
            // takePiece must hand out exactly the code asked for, so each solution stays within
            // its stock.
            assertEquals(a, code, board.takePiece(code));
            // Written straight into the cell, without asking canPlace.
            board.cellAt(Integer.parseInt(p[0]), Integer.parseInt(p[1])).arrow = code;
        }
        // At most 125 steps of 300 ms, ending as soon as the runner leaves state 0.
        for (int turns = 0; turns < 125 && board.runner.state == 0; turns++) {
            board.step(300, 0);
        }
        return board;
    }

    @Test
    public void packsLoadWithTheirStockAndPlacingRules() {
        for (int w = 0; w < Engine.difficultyCount; w++) {
            // Every pack holds 3 levels, which the solutions table relies on.
            assertEquals(Engine.getDifficultyName(w), 3, Images.countLevels(Engine.getDifficultyName(w)));
        }
        Images board = new Images();
        board.loadLevel(0, 2);
        // arrows 0 0 0 0 3 1 0 2: permanent up x3, right x1, left x2.
        assertEquals(6, board.getPieceCount());
        assertEquals(3, board.countArrows(true, 0));
        assertEquals(2, board.countArrows(true, 3));
        assertEquals(0, board.countArrows(false, 0));
        // From code 6 the search wraps past the empty codes to permanent left, then to the start.
        assertEquals(7, board.takePiece(6));
        assertEquals(7, board.takePiece(6));
        assertEquals(4, board.takePiece(6));
        // With false and -1 nothing comes back: 6 minus the 3 taken leaves 3.
        board.returnPiece(false, -1);
        assertEquals(3, board.getPieceCount());
        // Both permanent lefts were taken, so returning one brings their count to 1.
        board.returnPiece(true, 3);
        assertEquals(1, board.countArrows(true, 3));
        // Stage 0/2 starts the hero at column 1, row 7.
        assertEquals(1, board.runner.x);
        assertEquals(7, board.runner.y);
        assertFalse("hero's cell", board.canPlace(1, 7));
        assertFalse("wall", board.canPlace(0, 7));
        assertTrue("floor", board.canPlace(2, 7));
        // Outside the board, cellAt gives null.
        assertNull(board.cellAt(10, 0));
        assertNull(board.cellAt(0, -1));
        assertFalse("no Igor", board.igor.present);
    }

    @Test
    public void everyStageIsSolvedWithItsStock() {
        String[][] solutions = {
            {"8,1,D", "4,1,D 4,5,R 8,5,D", "8,7,U 8,5,L 1,5,U 1,3,R 7,3,U 7,1,L"},
            {"1,9,r", "6,3,d 6,7,l", "8,1,d 8,5,l 6,5,u 6,3,l"},
            {"2,5,r 7,5,U 7,3,L 2,3,D", "8,1,D 8,3,L 1,3,D 1,5,R 8,5,D 8,7,L", "8,1,d 8,3,L 1,3,D 1,5,R 8,5,D 8,7,L"},
            {"1,4,R 8,4,D", "8,1,D 8,3,L", "8,1,d 8,6,L"},
            {"8,1,D 4,4,d", "4,4,u", "7,1,D 3,4,d"},
            {"2,5,r 7,5,U 7,3,L 2,3,D", "4,4,u 7,4,D 7,8,L", "7,1,D 7,4,R 3,4,d"},
        };
        for (int w = 0; w < solutions.length; w++) {
            for (int i = 0; i < 3; i++) {
                Images board = run(w, i, solutions[w][i]);
                // State 1 is a solved run, and the goal flag must agree.
                assertEquals(w + "/" + i, 1, board.runner.state);
                assertTrue(board.goalReached);
            }
        }
    }

    @Test
    public void doorsKeysPadsCrossesBlocksRampsAndOneShotArrows() {
        // Door: straight down without the key the hero waits before the door at (2,7).
        Images board = run(2, 0, "2,3,D");
        assertEquals(0, board.runner.state);
        assertEquals(2, board.runner.x);
        assertEquals(6, board.runner.y);
        // Cross: down past the pad-less route the hero meets the raised cross at (8,6) and dies.
        board = run(2, 1, "8,1,D");
        assertEquals(2, board.runner.state);
        assertEquals(5, board.runner.y);
        // Pad: the same cross is sunk once the hero has crossed the pad at (2,3).
        board = run(2, 1, "8,1,D 8,3,L 1,3,D 1,5,R 8,5,D 8,7,L");
        assertEquals(1, board.runner.state);
        // Phase 1 is the sunk cross, and -1 below is the pressed pad.
        assertEquals(1, board.cellAt(8, 6).phase);
        // A pressed pad stays pressed when it is stepped on again.
        CharacterState pad = board.cellAt(2, 3);
        assertEquals(-1, pad.phase);
        pad.press(board);
        assertEquals(-1, pad.phase);
        // Block: pushed from (8,2) along the hero's way.
        board = run(3, 1, "8,1,D 8,3,L");
        Mover block = (Mover) board.movers.elementAt(1);
        // The block must have left its start cell.
        assertFalse(block.x == 8 && block.y == 2);
        // Gap: on the ground the gap at (1,5) stops the hero; over the ramp he crosses the gaps.
        board = run(3, 0, "");
        assertEquals(0, board.runner.state);
        assertEquals(4, board.runner.y);
        assertEquals(1, run(3, 0, "1,4,R 8,4,D").runner.state);
        // One-shot: used once, then back after reset with the arrow still laid.
        board = run(3, 2, "8,1,d 8,6,L");
        CharacterState cell = board.cellAt(8, 1);
        assertTrue(cell.arrowUsed);
        // reset clears the used flag but keeps the laid arrows (code 2, one-shot down) and puts
        // the hero back at (1,1).
        board.reset();
        assertFalse(cell.arrowUsed);
        assertEquals(2, cell.arrow);
        assertEquals(0, board.runner.state);
        assertEquals(1, board.runner.x);
        assertEquals(1, board.runner.y);
    }
}
