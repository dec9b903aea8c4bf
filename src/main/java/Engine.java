/*
 * Keeps game progress in a record store behind static methods. Each record is cached in a static
 * field on first read through the single instance, and every change is written straight back. A
 * null array or Integer.MIN_VALUE marks a cache that is not loaded yet. Stage states for all
 * difficulties share one flat array, and a stage's slot is found by summing the level counts of
 * the lower difficulties. createInstance must run before any other static call, and
 * destroyInstance empties the caches so a new instance starts from the store.
 */
import javax.microedition.rms.RecordStoreException;

/**
 * Game progress kept in the "drakulin" record store. Record 1 is the marker 49, 2 the stage counts
 * per difficulty, 3 the flattened stage states, 4 the music volume step, 5 the total score, 7 and 8
 * the saved difficulty and index, 9 the game mode, 10 the tips mode and seven tip shown flags.
 */
public final class Engine extends RecordStoreManager {
    /**
     * The order sets the difficulty numbers: index i here is difficulty i everywhere, and each
     * name is passed to Images.countLevels when defaults are built.
     */
    private static final String[] difficultyNames = new String[]{"super_simple", "simple", "medium", "medium_hard", "hard", "impossible_hard"};
    public static final int difficultyCount = difficultyNames.length;
    private static Engine instance;
    private static int[] levelCounts;
    // Per stage: -2 locked, -1 solved, otherwise open
    private static int[] stageCompletion;
    private static int currentDifficulty = -1;
    private static int currentIndex = 0;
    private static int musicVolumeStep = Integer.MIN_VALUE;
    private static int gameMode = Integer.MIN_VALUE;
    private static int totalScore = Integer.MIN_VALUE;
    /**
     * Element 0 is the tips mode; isTipAvailable(index) reads and sets element index + 1.
     */
    private static int[] tipSettings;

    public static void createInstance() {
        instance = new Engine();
    }

    public static void destroyInstance() {
        instance.closeAndReset();
        instance = null;
        // The cached records go too, so the next instance reads them back from the store.
        levelCounts = null;
        stageCompletion = null;
        tipSettings = null;
        musicVolumeStep = gameMode = totalScore = Integer.MIN_VALUE;
    }

    public Engine() {
        super("drakulin", false, true);
        try {
            // A store with another record count, or without the marker in record 1, is rebuilt
            // from defaults. A RecordStoreException here is ignored and leaves the store as it is.
            if (super.store.getNumRecords() != 10 || readIntRecord(1) != 49) {
                createDefaults();
            }
        } catch (RecordStoreException e) {
        }
    }

    public final boolean openStore(String name, boolean keepOpen) {
        boolean result = super.openStore(name, keepOpen);
        if (result) {
            instance = this;
        }
        return result;
    }

    /**
     * Ten zero records are added first so that setIntRecord and writeIntArrayRecord have records 1
     * to 10 to overwrite; records 5 to 9 keep 0.
     */
    private void createDefaults() {
        wipeStore();
        for (int i = 0; i < 10; i++) {
            addIntRecord(0);
        }
        setIntRecord(1, 49);
        int total = 0;
        levelCounts = new int[difficultyCount];
        for (int i = 0; i < difficultyCount; i++) {
            // The total of all counts sizes the flat stage array built below.
            levelCounts[i] = Images.countLevels(difficultyNames[i]);
            total += levelCounts[i];
        }

        writeIntArrayRecord(2, levelCounts);

        stageCompletion = new int[total];
        int index = 0;
        for (int i = 0; i < difficultyCount; i++) {
            for (int j = 0; j < levelCounts[i]; j++) {
                // Only the first stage of the first difficulty starts open (0); every other stage
                // starts locked (-2).
                stageCompletion[index] = (i == 0 & j == 0) ? 0 : -2;
                index++;
            }
        }
        writeIntArrayRecord(3, stageCompletion);
        setIntRecord(4, 1);
        totalScore = 0;
        // The volume and mode caches are set to the sentinel rather than to the stored values, so
        // their getters read records 4 and 9 back from the store next time.
        musicVolumeStep = gameMode = Integer.MIN_VALUE;
        tipSettings = new int[8];
        writeIntArrayRecord(10, tipSettings);
    }

    public static void markCurrentSolved() {
        markSolved(currentDifficulty, currentIndex);
    }

    /**
     * The slot is the sum of earlier difficulties' counts plus index. Example: counts {3,4,...}
     * with difficulty 1, index 2 gives slot 5.
     */
    private static void markSolved(int difficulty, int index) {
        int offset = 0;
        for (int i = 0; i < difficulty; i++) {
            offset += levelCount(i);
        }
        if (stageCompletion == null) {
            stageCompletion = instance.readIntArrayRecord(3);
        }
        stageCompletion[offset + index] = -1;
        // Solving opens the first locked stage after this slot, skipping stages already open or
        // solved. Because the array is flat, that stage may belong to the next difficulty.
        unlockNext(offset + index + 1);
        instance.writeIntArrayRecord(3, stageCompletion);
    }

    public static void unlockAll() {
        if (stageCompletion == null) {
            stageCompletion = instance.readIntArrayRecord(3);
        }
        for (int i = 0; i < stageCompletion.length; i++) {
            // Solved stages stay -1; locked and open ones become 0, which also resets any try
            // count.
            if (stageCompletion[i] != -1) {
                stageCompletion[i] = 0;
            }
        }
        instance.writeIntArrayRecord(3, stageCompletion);
    }

    public static void markAllSolved() {
        if (stageCompletion == null) {
            stageCompletion = instance.readIntArrayRecord(3);
        }
        for (int i = 0; i < stageCompletion.length; i++) {
            stageCompletion[i] = -1;
        }
        instance.writeIntArrayRecord(3, stageCompletion);
    }

    private static void unlockNext(int index) {
        int i = index;
        // Example: states {-1, 0, -2} with index 1: slot 1 is open, so the scan moves on to slot 2
        // and opens it. If no locked slot follows, nothing changes.
        while (i < stageCompletion.length && stageCompletion[i] != -2) {
            i++;
        }
        if (i < stageCompletion.length) {
            stageCompletion[i] = 0;
        }
    }

    public static boolean isCurrentLocked() {
        return getStatus(getDifficulty(), getIndex()) == -2;
    }

    /**
     * Past the last stage of a difficulty this moves to index 0 of the next difficulty, and past
     * the last difficulty back to difficulty 0. Example with counts {3, 4, ...}: difficulty 0,
     * index 2 becomes difficulty 1, index 0.
     */
    public static void advance() {
        int index = getIndex() + 1;
        int difficulty = getDifficulty();
        if (index >= levelCount(difficulty)) {
            difficulty++;
            if (difficulty >= difficultyCount) {
                difficulty = 0;
            }
            index = 0;
        }
        // setDifficulty resets the index to 0, so setIndex must come after it.
        setDifficulty(difficulty);
        setIndex(index);
    }

    public static void unlockFirstStages() {
        if (stageCompletion == null) {
            stageCompletion = instance.readIntArrayRecord(3);
        }
        int index = 0;
        for (int i = 0; i < difficultyCount; i++) {
            for (int j = 0; j < levelCounts[i]; j++) {
                // A stage opens only when it is index 0 of a difficulty above 0 and is still
                // locked. Difficulty 0, and stages that are solved or open, are left alone.
                if (!(i <= 0 || stageCompletion[index] != -2 || j != 0)) {
                    stageCompletion[index] = 0;
                }
                index++;
            }
        }
        instance.writeIntArrayRecord(3, stageCompletion);
    }

    public static int getCurrentStatus() {
        return getStatus(getDifficulty(), getIndex());
    }

    public static void addTry() {
        int difficulty = getDifficulty();
        int index = getIndex();
        int offset = 0;
        for (int i = 0; i < difficulty; i++) {
            offset += levelCount(i);
        }
        if (stageCompletion == null) {
            stageCompletion = instance.readIntArrayRecord(3);
        }
        // Only open stages (0 or more) count tries, so the value grows by one per try; locked (-2)
        // and solved (-1) stages stay unchanged.
        if (stageCompletion[offset + index] >= 0) {
            stageCompletion[offset + index]++;
        }
        instance.writeIntArrayRecord(3, stageCompletion);
    }

    public static int getStatusOrZero(int difficulty, int index) {
        int status = getStatus(difficulty, index);
        // Try counts above 0 fold to 0, leaving just -2 for locked, -1 for solved or 0 for open.
        return status > 0 ? 0 : status;
    }

    public static int getStatus(int difficulty, int index) {
        int offset = 0;
        for (int i = 0; i < difficulty; i++) {
            offset += levelCount(i);
        }
        if (stageCompletion == null) {
            stageCompletion = instance.readIntArrayRecord(3);
        }
        return stageCompletion[offset + index];
    }

    public static int countSolved(int difficulty) {
        if (stageCompletion == null) {
            stageCompletion = instance.readIntArrayRecord(3);
        }
        int count = levelCount(difficulty);
        int offset = 0;
        for (int i = 0; i < difficulty; i++) {
            offset += levelCount(i);
        }
        int solved = 0;
        for (int i = 0; i < count; i++) {
            // Only -1 counts as solved; open stages with try counts do not.
            if (stageCompletion[offset + i] == -1) {
                solved++;
            }
        }
        return solved;
    }

    public static int levelCount(int difficulty) {
        if (levelCounts == null) {
            levelCounts = instance.readIntArrayRecord(2);
        }
        return levelCounts[difficulty];
    }

    public static int totalSolved() {
        int total = 0;
        for (int i = 0; i < difficultyCount; i++) {
            total += countSolved(i);
        }
        return total;
    }

    public static int totalLevels() {
        int total = 0;
        for (int i = 0; i < difficultyCount; i++) {
            total += levelCount(i);
        }
        return total;
    }

    public static int getTipsMode() {
        if (tipSettings == null) {
            tipSettings = instance.readIntArrayRecord(10);
        }
        return tipSettings[0];
    }

    public static void setTipsMode(int mode) {
        if (tipSettings == null) {
            tipSettings = instance.readIntArrayRecord(10);
        }
        tipSettings[0] = mode;
        // Mode 0 clears shown flags 1 to 6 so those tips appear again; other modes keep the flags.
        if (mode == 0) {
            for (int i = 1; i <= 6; i++) {
                tipSettings[i] = 0;
            }
        }
        instance.writeIntArrayRecord(10, tipSettings);
    }

    public static boolean isTipAvailable(int index) {
        if (tipSettings == null) {
            tipSettings = instance.readIntArrayRecord(10);
        }
        // Mode 0 shows each tip once: an unshown tip returns true and is marked shown in the
        // store, and a shown one returns false. Mode 1 always returns true and mode 2 always
        // false, without touching the flags. Any other mode returns whether the tip is still
        // unshown.
        boolean flag = tipSettings[index + 1] == 0;
        if (tipSettings[0] == 0 && flag) {
            tipSettings[index + 1] = 1;
            instance.writeIntArrayRecord(10, tipSettings);
        } else if (tipSettings[0] == 2) {
            flag = false;
        } else if (tipSettings[0] == 1) {
            flag = true;
        }
        return flag;
    }

    public static int getMusicVolumeStep() {
        if (musicVolumeStep == Integer.MIN_VALUE) {
            musicVolumeStep = instance.readIntRecord(4);
        }
        return musicVolumeStep;
    }

    public static void setMusicVolumeStep(int step) {
        musicVolumeStep = step;
        instance.setIntRecord(4, step);
    }

    public static int getMusicVolume() {
        // Volume step 0 and any step above 3 give 100.
        switch (getMusicVolumeStep()) {
            case 1:
                return 67;
            case 2:
                return 33;
            case 3:
                return 0;
            default:
                return 100;
        }
    }

    public static void setGameMode(int mode) {
        gameMode = mode;
        instance.setIntRecord(9, mode);
    }

    public static int getGameMode() {
        if (gameMode == Integer.MIN_VALUE) {
            gameMode = instance.readIntRecord(9);
        }
        return gameMode;
    }

    public static int getTotalScore() {
        if (totalScore == Integer.MIN_VALUE) {
            totalScore = instance.readIntRecord(5);
        }
        return totalScore;
    }

    public static void setTotalScore(int score) {
        totalScore = score;
        instance.setIntRecord(5, score);
    }

    public static int getDifficulty() {
        return currentDifficulty;
    }

    /**
     * Changing the difficulty always resets the index to 0.
     */
    public static void setDifficulty(int difficulty) {
        currentDifficulty = difficulty;
        setIndex(0);
    }

    public static int getIndex() {
        return currentIndex;
    }

    public static void setIndex(int index) {
        currentIndex = index;
    }

    public static void saveProgress() {
        // Only difficulty and index are saved; loadProgress reads back the same two records.
        instance.setIntRecord(7, currentDifficulty);
        instance.setIntRecord(8, currentIndex);
    }

    public static void loadProgress() {
        // On a store fresh from createDefaults both records hold 0, which gives difficulty 0,
        // index 0.
        currentDifficulty = instance.readIntRecord(7);
        currentIndex = instance.readIntRecord(8);
    }

    public static String getDifficultyName(int difficulty) {
        return difficultyNames[difficulty];
    }

    public static void resetStore() {
        // Rebuilds every record, wiping stage progress, score and tip flags, and replaces the
        // level count, stage and tips caches.
        instance.createDefaults();
    }
}
