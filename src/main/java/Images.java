import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The board model: 10 by 11 cells, the pushable blocks, the hero and Igor, the arrow stock and
 * the cells that are animating. Each difficulty is one pack "/<name>.lvl" read with
 * BitInputStream, most significant bit first: count:8, then per level hint:1, hero col:4 row:4
 * dir:2, Igor present:1 col:4 row:4 dir:2, arrows 8 x 4 bits (one-shot up, right, down, left, then
 * permanent), blocks:4 and col:4 row:4 each, then 110 cells group:3 kind:5 row by row.
 */
public final class Images {
    public static final class LevelInfo {
        public boolean hasHint;
    }

    // The stage last handed to prepareLevel; the level intro shows its label.
    public static int shownDifficulty;
    public static int shownLevel;

    public LevelInfo levelInfo = new LevelInfo();
    public Slider runner;
    // Igor; present is false when the level has none.
    public Slider igor;
    public boolean goalReached;
    // Pushable blocks and the sliders that are present.
    public Vector movers = new Vector();
    private Vector cells = new Vector();
    private Vector tracked = new Vector();
    /**
     * stock[0] holds one-shot arrows and stock[1] permanent ones, each indexed by direction 0..3
     * (U R D L). An arrow code is 4 × permanent + dir.
     */
    private int[][] stock = new int[2][4];

    public Images() {
        runner = new Slider(this, true, true);
        igor = new Slider(this, false, false);
    }

    private static BitInputStream open(String name) {
        return new BitInputStream(ResourceLoader.openStream("/" + name + ".lvl"));
    }

    public static int countLevels(String name) {
        try {
            BitInputStream in = open(name);
            // Masked to 0..255, matching the 8-bit count.
            int count = in.readBits(8) & 0xFF;
            in.close();
            return count;
        } catch (IOException e) {
            // A missing or unreadable pack counts as 0 levels.
            return 0;
        }
    }

    public static String getLabel(int world, int level) {
        // Labels start at 1; world is not used.
        return "" + (level + 1);
    }

    public static void prepareLevel(int world, int level) {
        shownDifficulty = world;
        shownLevel = level;
    }

    /**
     * Records vary in size, so the ones before the wanted level are read and thrown away. The
     * board ends in the reset state.
     */
    public void loadLevel(int world, int level) {
        try {
            BitInputStream in = open(Engine.getDifficultyName(world));
            in.readBits(8);
            // Uses <=, so the wanted level is read last and its values are the ones that remain.
            for (int i = 0; i <= level; i++) {
                readLevel(in);
            }
            in.close();
        } catch (IOException e) {
            // On a read error the board keeps whatever was read; reset still runs.
            e.printStackTrace();
        }
        reset();
    }

    private void readLevel(BitInputStream in) throws IOException {
        levelInfo.hasHint = in.readBits(1) == 1;
        // Java evaluates arguments left to right, so these reads come out as col, row, dir in
        // stream order.
        runner.moveTo(in.readBits(4), in.readBits(4), in.readBits(2));
        boolean hasIgor = in.readBits(1) == 1;
        // Igor's fields are read even when absent, to keep the bit position aligned.
        igor.moveTo(in.readBits(4), in.readBits(4), in.readBits(2));
        if (!hasIgor) {
            igor.moveTo(-1, -1, -1);
        }
        for (int i = 0; i < 8; i++) {
            stock[i / 4][i % 4] = in.readBits(4);
        }
        movers.removeAllElements();
        // The hero is always the first mover and Igor, when present, the second.
        movers.addElement(runner);
        if (hasIgor) {
            movers.addElement(igor);
        }
        for (int n = in.readBits(4); n > 0; n--) {
            movers.addElement(new Mover(in.readBits(4), in.readBits(4), 0, -1, this));
        }
        cells.removeAllElements();
        for (int i = 0; i < 110; i++) {
            // Cell i is at x = i % 10, y = i / 10, so cell 23 is at (3, 2). Group is read before
            // kind.
            cells.addElement(new CharacterState(i % 10, i / 10, in.readBits(3), in.readBits(5)));
        }
    }

    /** Null off the board. */
    public CharacterState cellAt(int x, int y) {
        // Also null before any level has been loaded.
        if (x < 0 || x >= 10 || y < 0 || y >= 11 || cells.isEmpty()) {
            return null;
        }
        return (CharacterState)cells.elementAt(y * 10 + x);
    }

    public Mover getMoverAt(int x, int y) {
        for (Enumeration e = movers.elements(); e.hasMoreElements();) {
            Mover mover = (Mover)e.nextElement();
            if (mover.x == x && mover.y == y) {
                return mover;
            }
        }
        return null;
    }

    public Enumeration getCells() {
        return cells.elements();
    }

    public void track(CharacterState cell) {
        if (!tracked.contains(cell)) {
            tracked.addElement(cell);
        }
    }

    /** A pad was stepped on: every cross turns round. */
    public void toggleCrosses(int padPhase) {
        for (Enumeration e = cells.elements(); e.hasMoreElements();) {
            CharacterState cell = (CharacterState)e.nextElement();
            // 26 is the kind LevelCompiler writes for '+'.
            if (cell.kind == 26) {
                cell.toggle(this);
            }
        }
    }

    /** Moves the hero, then Igor, then ticks the animating cells; true when anything changed. */
    public boolean step(int delta, int stepCount) {
        boolean changed = runner.tryMove(delta);
        // Igor moves after the hero, and only when present.
        if (igor.present && igor.tryMove(delta)) {
            changed = true;
        }
        // Iterates backwards so removing an element does not skip the next one.
        for (int i = tracked.size() - 1; i >= 0; i--) {
            if (((CharacterState)tracked.elementAt(i)).tick(delta)) {
                changed = true;
            } else {
                tracked.removeElementAt(i);
            }
        }
        return changed;
    }

    /** Back to the start of a run; placed arrows and the stock stay as they are. */
    public void reset() {
        for (Enumeration e = cells.elements(); e.hasMoreElements();) {
            ((CharacterState)e.nextElement()).clearFlags();
        }
        for (Enumeration e = movers.elements(); e.hasMoreElements();) {
            ((Mover)e.nextElement()).resetToStart();
        }
        goalReached = false;
        tracked.removeAllElements();
    }

    public boolean canPlace(int x, int y) {
        CharacterState cell = cellAt(x, y);
        return cell != null && cell.kind == 0 && getMoverAt(x, y) == null;
    }

    /** Takes the first arrow in stock from code `from` on (wrapping); -1 when there is none. */
    public int takePiece(int from) {
        for (int i = 0; i < 8; i++) {
            // Wraps around: from 6 it checks codes 6, 7, then 0 to 5.
            int code = (from + i) % 8;
            if (stock[code / 4][code % 4] > 0) {
                stock[code / 4][code % 4]--;
                return code;
            }
        }
        return -1;
    }

    public void returnPiece(boolean permanent, int dir) {
        // A negative dir returns nothing to the stock.
        if (dir >= 0) {
            stock[permanent ? 1 : 0][dir]++;
        }
    }

    public int countArrows(boolean permanent, int dir) {
        return stock[permanent ? 1 : 0][dir];
    }

    public int getPieceCount() {
        int count = 0;
        for (int i = 0; i < 8; i++) {
            count += stock[i / 4][i % 4];
        }
        return count;
    }
}
