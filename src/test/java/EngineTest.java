import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/** Engine's rules and its record store, called as PuzzleScreen and CommandHandler call them. */
public class EngineTest {
    @Before
    public void freshStore() {
        Emu.game();
        // The emulator must run before the record store is used. Each test then starts from a
        // reset store.
        Engine.resetStore();
    }

    private static void restart() {
        // Dropping and recreating the instance reads everything back from the store, as a restart
        // does.
        Engine.destroyInstance();
        Engine.createInstance();
    }

    /** PuzzleScreen's state 4: bonus, mark solved, advance, save (as it runs after a Go). */
    private static void solveCurrent(int goes) {
        for (int i = 0; i < goes; i++) Engine.addTry();
        // The bonus is worked out while the stage still holds its try count, before
        // markCurrentSolved sets its status to -1.
        Engine.setTotalScore(Engine.getTotalScore() + BonusGame.computeBonus(Engine.getDifficulty(), Engine.getIndex()));
        Engine.markCurrentSolved();
        Engine.advance();
        Engine.saveProgress();
    }

    @Test
    public void progressAndSettingsSurviveARestartAndABadStoreIsRebuilt() throws Exception {
        Engine.setDifficulty(0);
        solveCurrent(2);
        Engine.setMusicVolumeStep(2);
        Engine.setTipsMode(1);
        restart();
        assertEquals(-1, Engine.getStatus(0, 0));
        assertEquals(0, Engine.getStatus(0, 1));
        // -2 is locked, 0 open and -1 solved.
        assertEquals(-2, Engine.getStatus(0, 2));
        // Two tries on stage 0/0 give 50.
        assertEquals(50, Engine.getTotalScore());
        assertEquals(33, Engine.getMusicVolume());
        assertEquals(1, Engine.getTipsMode());
        Engine.setDifficulty(3);
        // loadProgress restores the difficulty and index saved by solveCurrent, overriding
        // setDifficulty(3).
        Engine.loadProgress();
        assertEquals(0, Engine.getDifficulty());
        assertEquals(1, Engine.getIndex());

        // A wrong marker, then a wrong record count, each rebuild the defaults.
        RecordStore rs = RecordStore.openRecordStore("drakulin", false);
        rs.setRecord(1, new byte[] {0, 0, 0, 48}, 0, 4);
        restart();
        assertEquals(0, Engine.getTotalScore());
        assertEquals(0, Engine.getStatus(0, 0));
        Engine.setTotalScore(7);
        rs = RecordStore.openRecordStore("drakulin", false);
        rs.addRecord(new byte[4], 0, 4);
        restart();
        assertEquals(0, Engine.getTotalScore());
        rs = RecordStore.openRecordStore("drakulin", false);
        // The rebuilt store holds 10 records again, and the extra record is gone.
        assertEquals(10, rs.getNumRecords());
        rs.closeRecordStore();
    }

    @Test
    public void solvingOpensTheNextStageAndAdvanceMovesOn() {
        int last = Engine.levelCount(0) - 1;
        Engine.setDifficulty(0);
        Engine.setIndex(last);
        assertTrue(Engine.isCurrentLocked());
        // The last stage of a difficulty opens the first locked one of the next.
        solveCurrent(1);
        assertEquals(-1, Engine.getStatus(0, last));
        assertEquals(0, Engine.getStatus(1, 0));
        assertEquals(1, Engine.getDifficulty());
        assertEquals(0, Engine.getIndex());
        // A solved stage counts no more tries; an open one does.
        Engine.setDifficulty(0);
        Engine.setIndex(last);
        Engine.addTry();
        // Still -1: addTry on a solved stage changes nothing.
        assertEquals(-1, Engine.getCurrentStatus());
        assertEquals(0, Engine.getStatusOrZero(1, 0));
        // The first clear: the first stage of every difficulty opens, nothing else.
        Engine.unlockFirstStages();
        for (int d = 1; d < Engine.difficultyCount; d++) {
            assertEquals(0, Engine.getStatus(d, 0));
            assertEquals(-2, Engine.getStatus(d, 1));
        }
        // After the last stage of the last difficulty, advance wraps to the start.
        Engine.setDifficulty(Engine.difficultyCount - 1);
        Engine.setIndex(Engine.levelCount(Engine.difficultyCount - 1) - 1);
        Engine.advance();
        assertEquals(0, Engine.getDifficulty());
        assertEquals(0, Engine.getIndex());
        Engine.markAllSolved();
        assertEquals(Engine.totalLevels(), Engine.totalSolved());
    }

    @Test
    public void bonusFollowsTheTriesAndTheDifficulty() {
        Engine.unlockAll();
        // Indexed by tries on a base of 30 for stage 2/0: 1 try gives x10, 2 x5, 3 x2, 4 and 5 x1.
        // For example, 3 tries give 60.
        int[] multiplier = {10, 10, 5, 2, 1, 1};
        for (int tries = 1; tries <= 5; tries++) {
            Engine.setDifficulty(2);
            Engine.setIndex(0);
            // Unlocking again each round starts the try count fresh, so the status equals this
            // round's tries.
            Engine.unlockAll();
            for (int i = 0; i < tries; i++) Engine.addTry();
            assertEquals(tries, Engine.getCurrentStatus());
            assertEquals("tries " + tries, 30 * multiplier[tries], BonusGame.computeBonus(2, 0));
        }
    }

    @Test
    public void tipFlagsFollowTheTipsMode() {
        Engine.setTipsMode(0);
        // In mode 0 a tip shows once, then reads false.
        assertTrue(Engine.isTipAvailable(3));
        assertFalse(Engine.isTipAvailable(3));
        assertTrue(Engine.isTipAvailable(6));
        Engine.setTipsMode(1);
        // Mode 1 always shows tips and mode 2 never does.
        assertTrue(Engine.isTipAvailable(3));
        assertTrue(Engine.isTipAvailable(3));
        Engine.setTipsMode(2);
        assertFalse(Engine.isTipAvailable(4));
        // Back to "once": tips 0-5 show again, tip 6 stays seen.
        Engine.setTipsMode(0);
        assertTrue(Engine.isTipAvailable(3));
        assertFalse(Engine.isTipAvailable(6));
        assertTrue(Engine.isTipAvailable(4));
    }
}
