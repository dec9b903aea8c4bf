/*
 * Base for game screens, holding per-screen flags for input, visibility and running state, plus a
 * static key state shared by all screens. pause and resume save and restore those flags.
 * applyPending applies queued flag changes and keeps paused time out of the span measured from
 * startTime.
 */
import javax.microedition.lcdui.Graphics;

public abstract class GameScreen {
   public Icons parent;
   /**
    * Shared by every screen; setKeys and releaseKeys reset it when it is installed and when it is
    * removed.
    */
   public static KeyState keys;
   private boolean savedInputEnabled;
   private boolean savedVisible;
   private boolean savedRunning;
   private int pauseDepth = 0;
   private boolean paused = false;
   public boolean inputEnabled = true;
   public boolean visible = true;
   public boolean running = true;
   public int pendingInput;
   public int pendingVisible;
   public int pendingRunning;
   public int screenId;
   public boolean dirty;
   public int startTime;
   private int pauseStart;

   public static void setKeys(KeyState keyState) {
      keys = keyState;
      keys.reset();
   }

   public static void releaseKeys() {
      keys.reset();
      keys = null;
   }

   public GameScreen(int screenId) {
      this.screenId = screenId;
   }

   public void start(Icons parent) {
      this.parent = parent;
      this.startTime = (int)System.currentTimeMillis();
   }

   public void onRemove() {
   }

   /**
    * Only the first of nested pauses saves the flags and switches them off; later calls only raise
    * the depth.
    */
   public void pause() {
      ++this.pauseDepth;
      if(this.pauseDepth == 1) {
         this.paused = true;
         this.savedInputEnabled = this.inputEnabled;
         this.inputEnabled = false;
         this.savedVisible = this.visible;
         this.visible = false;
         this.savedRunning = this.running;
         this.running = false;
      }

   }

   /**
    * One resume restores the saved flags and clears the depth, however many pauses came before it.
    */
   public void resume() {
      if(this.paused) {
         this.inputEnabled = this.savedInputEnabled;
         this.visible = this.savedVisible;
         this.running = this.savedRunning;
         this.paused = false;
      }

      this.pauseDepth = 0;
   }

   public abstract int update(int delta);

   public void paint(Graphics graphics) {
   }

   // Pending values: 1 switches the flag off, 2 switches it on, 0 leaves it unchanged.
   public final boolean applyPending(int now) {
      boolean changed;
      if(changed = 0 != this.pendingInput + this.pendingVisible + this.pendingRunning) {
         // Running being switched off marks the pause start. Switching it back on shifts startTime
         // by the paused span, so elapsed time excludes it.
         if(1 == this.pendingRunning && 0 == this.pauseStart) {
            this.pauseStart = now;
         }

         if(2 == this.pendingRunning && 0 != this.pauseStart) {
            this.startTime += now - this.pauseStart;
            this.pauseStart = 0;
         }

         this.inputEnabled = 1 == this.pendingInput?false:(2 == this.pendingInput?true:this.inputEnabled);
         this.visible = 1 == this.pendingVisible?false:(2 == this.pendingVisible?true:this.visible);
         this.running = 1 == this.pendingRunning?false:(2 == this.pendingRunning?true:this.running);
         this.pendingInput = 0;
         this.pendingVisible = 0;
         this.pendingRunning = 0;
      }

      return changed;
   }
}
