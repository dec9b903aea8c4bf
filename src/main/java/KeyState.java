/*
 * Collects raw key events into a bit mask and turns it into per-frame flags. The press and release
 * handlers set and clear bits from the Canvas game action. update applies pending releases, copies
 * the mask to currentKeys and sets the boolean flags, so callers must read the flags only after
 * update. consume and release queue bits to drop on the next update, and frozen turns each press
 * into a one-frame event.
 */
import javax.microedition.lcdui.Canvas;

public final class KeyState {
    public int currentKeys;
    public boolean fire;
    public boolean softLeft;
    public boolean softRight;
    public boolean left;
    public boolean right;
    public boolean up;
    public boolean down;
    public boolean gameA;
    public int lastKey;
    /**
     * Bits queued here are cleared from keys at the next update, and then the mask is emptied; -1
     * clears all of them.
     */
    public int releaseMask = 0;
    public boolean anyKey;
    public int keys;
    public boolean frozen;
    /** True: the Display2 screens take the keys; false: PuzzleScreen reads the flags itself. */
    public boolean enabled;

    public KeyState() {
        this.frozen = false;
        reset();
    }

    public final void consume() {
        // Clears every held key at the next update, so a press that was already read is not seen
        // again even while the key stays down.
        this.releaseMask = -1;
    }

    public final void release(int mask) {
        this.releaseMask |= mask;
    }

    public final void reset() {
        this.gameA = false;
        this.fire = false;
        this.right = false;
        this.left = false;
        this.down = false;
        this.up = false;
        this.anyKey = false;
        this.softRight = false;
        this.softLeft = false;
        this.keys = 0;
        this.currentKeys = 0;
    }

    public final void keyPressed(Canvas screen, int key) {
        // keyPressed ignores codes -6 and -7; their bits 0x200 and 0x400 are set only when
        // setKeyState is called directly.
        if (key == -6 || key == -7) {
            return;
        }
        setKeyState(screen, key);
    }

    public final void setKeyState(Canvas screen, int key) {
        if (key == -6) {
            this.keys |= 0x200;
        } else if (key == -7) {
            this.keys |= 0x400;
        } else {
            // Bits: up 0x1, down 0x2, left 0x4, right 0x8, fire 0x10, game A to D 0x20 to 0x100.
            // Other game actions set no bit but still update lastKey.
            switch (screen.getGameAction(key)) {
                case Canvas.UP:
                    this.keys |= 0x1;
                    break;
                case Canvas.LEFT:
                    this.keys |= 0x4;
                    break;
                case Canvas.RIGHT:
                    this.keys |= 0x8;
                    break;
                case Canvas.DOWN:
                    this.keys |= 0x2;
                    break;
                case Canvas.FIRE:
                    this.keys |= 0x10;
                    break;
                case Canvas.GAME_A:
                    this.keys |= 0x20;
                    break;
                case Canvas.GAME_B:
                    this.keys |= 0x40;
                    break;
                case Canvas.GAME_C:
                    this.keys |= 0x80;
                    break;
                case Canvas.GAME_D:
                    this.keys |= 0x100;
                    break;
            }
        }
        // lastKey keeps the raw code, -6 and -7 included, until consumeLastKey reads it and zeroes
        // it.
        this.lastKey = key;
    }

    public final int consumeLastKey() {
        int key = this.lastKey;
        this.lastKey = 0;
        return key;
    }

    public final void keyReleased(Canvas screen, int key) {
        // While frozen, releases are ignored; update clears the whole mask after each read
        // instead.
        if (this.frozen) {
            return;
        }
        if (key == -6) {
            this.keys &= ~0x200;
            return;
        }
        if (key == -7) {
            this.keys &= ~0x400;
            return;
        }
        switch (screen.getGameAction(key)) {
            case Canvas.UP:
                this.keys &= ~0x1;
                break;
            case Canvas.LEFT:
                this.keys &= ~0x4;
                break;
            case Canvas.RIGHT:
                this.keys &= ~0x8;
                break;
            case Canvas.DOWN:
                this.keys &= ~0x2;
                break;
            case Canvas.FIRE:
                this.keys &= ~0x10;
                break;
            case Canvas.GAME_A:
                this.keys &= ~0x20;
                break;
            case Canvas.GAME_B:
                this.keys &= ~0x40;
                break;
            case Canvas.GAME_C:
                this.keys &= ~0x80;
                break;
            case Canvas.GAME_D:
                this.keys &= ~0x100;
                break;
        }
    }

    public final boolean update() {
        this.keys &= ~this.releaseMask;
        this.releaseMask = 0;
        this.currentKeys = this.keys;
        this.up = (this.currentKeys & 0x1) != 0;
        this.down = (this.currentKeys & 0x2) != 0;
        this.right = (this.currentKeys & 0x8) != 0;
        this.left = (this.currentKeys & 0x4) != 0;
        this.fire = (this.currentKeys & 0x10) != 0;
        this.gameA = (this.currentKeys & 0x20) != 0;
        this.softLeft = (this.currentKeys & 0x200) != 0;
        this.softRight = (this.currentKeys & 0x400) != 0;
        // The game B to D bits (0x40 to 0x100) have no flag of their own but still make anyKey
        // true.
        this.anyKey = this.currentKeys != 0;
        // Example when frozen: a press sets 0x10, and the next update reports fire and zeroes
        // keys. The update after that reports nothing, even if the key is still held.
        if (this.frozen) {
            this.keys = 0;
        }
        return this.anyKey;
    }

    public final boolean isDownOrRight() {
        return this.down || this.right;
    }

    public final boolean isUpOrLeft() {
        return this.up || this.left;
    }
}
