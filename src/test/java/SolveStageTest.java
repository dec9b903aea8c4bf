import static org.junit.Assert.*;

import org.junit.Test;

/** Solving a stage by keys shows the tally, saves the progress and opens the next stage. */
public class SolveStageTest {
    @Test
    public void aSolvedStageShowsItsTallyAndOpensTheNext() {
        Game game = Play.toStage();
        // "; solve 8,1,D" of super_simple's first level.
        Play.moveTo(8, 1);
        Emu.press(Emu.FIRE);
        Emu.press(Emu.SOFT_LEFT);
        // Board state 4 with overlay page 3 is the tally.
        Play.waitState(4);
        assertEquals(3, game.overlayScreen.currentPage);
        // Stage 0 now has status -1 and stage 1 has status 0, and the score is 100.
        assertEquals(-1, Engine.getStatus(0, 0));
        assertEquals(0, Engine.getStatus(0, 1));
        assertEquals(100, Engine.getTotalScore());
        // A fresh Engine that reloads progress must see the difficulty, the next index and the
        // score, which proves they were saved.
        Engine.destroyInstance();
        Engine.createInstance();
        Engine.loadProgress();
        assertEquals(0, Engine.getDifficulty());
        assertEquals(1, Engine.getIndex());
        assertEquals(100, Engine.getTotalScore());
        // Fire skips the tally; the next stage's intro follows.
        Emu.press(Emu.FIRE);
        Play.waitState(0);
        assertEquals(0, game.overlayScreen.currentPage);

        // Every stage solved (the cheat's markAllSolved): solving this one again ends on page 9.
        Engine.markAllSolved();
        Emu.press(Emu.SOFT_RIGHT);
        Play.waitState(1);
        // "; solve 4,1,D 4,5,R 8,5,D": the first press lays R, a quick second one turns it to D.
        Play.moveTo(4, 1);
        Emu.press(Emu.FIRE);
        Emu.press(Emu.FIRE);
        Play.moveTo(4, 5);
        Emu.press(Emu.FIRE);
        Play.moveTo(8, 5);
        Emu.press(Emu.FIRE);
        Emu.press(Emu.SOFT_LEFT);
        Emu.waitFor("the game-complete page", new Emu.Condition() {
            public boolean holds() {
                return Play.game.gameplayScreen.state == 8;
            }
        });
        assertEquals(9, game.overlayScreen.currentPage);
        // Solving a stage already marked solved leaves the total at 100.
        assertEquals(100, Engine.getTotalScore());
        Emu.press(Emu.FIRE);
        Emu.waitFor("the menu", new Emu.Condition() {
            public boolean holds() {
                return Play.game.menuScreen != null && Play.game.gameplayScreen == null;
            }
        });
    }
}
