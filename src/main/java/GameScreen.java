import javax.microedition.lcdui.Graphics;

/**
 * Base for game screens. Pause state is saved once on the first nested pause and restored by
 * resume.
 */
public abstract class GameScreen {
   public Icons parent;
   public static KeyState engine;
   private boolean savedInputEnabled;
   private boolean savedSoundEnabled;
   private boolean savedMusicEnabled;
   private int pauseDepth = 0;
   private boolean paused = false;
   public boolean inputEnabled = true;
   public boolean soundEnabled = true;
   public boolean musicEnabled = true;
   public int pendingInput;
   public int pendingSound;
   public int pendingMusic;
   public int screenId;
   public boolean dirty;
   public int startTime;
   private int pauseStart;

   /**
    * There is a single shared key state. It is cleared on install and on release, so stale presses
    * never carry over.
    */
   public static void setEngine(KeyState keys) {
      engine = keys;
      engine.reset();
   }

   public static void releaseEngine() {
      engine.reset();
      engine = null;
   }

   public GameScreen(int screenId) {
      this.screenId = screenId;
   }

   public void start(Icons parent) {
      this.parent = parent;
      this.startTime = (int)System.currentTimeMillis();
   }

   public void onEnter() {
   }

   public void pause() {
      ++this.pauseDepth;
      if(this.pauseDepth == 1) {
         this.paused = true;
         this.savedInputEnabled = this.inputEnabled;
         this.inputEnabled = false;
         this.savedSoundEnabled = this.soundEnabled;
         this.soundEnabled = false;
         this.savedMusicEnabled = this.musicEnabled;
         this.musicEnabled = false;
      }

   }

   /**
    * Resume clears all nesting at once, however many pauses preceded it.
    */
   public void resume() {
      if(this.paused) {
         this.inputEnabled = this.savedInputEnabled;
         this.soundEnabled = this.savedSoundEnabled;
         this.musicEnabled = this.savedMusicEnabled;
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
      if(changed = 0 != this.pendingInput + this.pendingSound + this.pendingMusic) {
         // Music being switched off marks the pause start. Switching it back on shifts startTime
         // by the paused span, so elapsed time excludes it.
         if(1 == this.pendingMusic && 0 == this.pauseStart) {
            this.pauseStart = now;
         }

         if(2 == this.pendingMusic && 0 != this.pauseStart) {
            this.startTime += now - this.pauseStart;
            this.pauseStart = 0;
         }

         this.inputEnabled = 1 == this.pendingInput?false:(2 == this.pendingInput?true:this.inputEnabled);
         this.soundEnabled = 1 == this.pendingSound?false:(2 == this.pendingSound?true:this.soundEnabled);
         this.musicEnabled = 1 == this.pendingMusic?false:(2 == this.pendingMusic?true:this.musicEnabled);
         this.pendingInput = 0;
         this.pendingSound = 0;
         this.pendingMusic = 0;
      }

      return changed;
   }
}
