import javax.microedition.media.Player;

/**
 * Top-level game controller. It owns the menu, overlay, puzzle and resume popup screens and the
 * menu music, and moves between them in a fixed order.
 */
public class Game extends Icons 
{
    public MenuScreen    menuScreen;
    public PuzzleScreen     gameplayScreen;
    public Display2       overlayScreen;

    private SoundPlayer           music;
    private boolean               musicPending      = false;

    public PopupScreen resumePopup      = null;
    
    public static int moreGamesMode;

    /** Sets up locale, engine and sound, then shows the intro. */
    public final void onStart() 
    {
        SpriteDrawer.collectGarbage();
        super.onStart();

        // The MoreGames application property maps "static" to 1 and "wap" to 2. Any other value,
        // or a missing property, gives 0.
        String moreGamesProp = getAppProperty("MoreGames");
        if (moreGamesProp != null)
        {
            if (moreGamesProp.compareTo("static") == 0) moreGamesMode = 1;
            else if (moreGamesProp.compareTo("wap") == 0) moreGamesMode = 2;
            else moreGamesMode = 0;
        }
        else
        {
            moreGamesMode = 0;
        }

        // Strings must be loaded before any screen is built, because screens resolve their texts
        // through Strings.
        Strings.load("/", "en", getAppProperty("Force-Locale"));

        Engine.createInstance();
        Display2.setHandler(new CommandHandler(this));

        GameScreen.setKeys(new KeyState());
        GameScreen.keys.enabled = true;
        SoundPlayer.setVolume(Engine.getMusicVolume());
        showIntro();
    }

    /** Releases all resources. */
    public final void onExit() 
    {
        super.onExit();

        // The keys, the screens and the engine are released first, and sound is stopped last.
        GameScreen.releaseKeys();
        Display2.release();
        Engine.destroyInstance();
        SoundPlayer.stopAll();
    }

    /** Shows the intro through showSplash (logo + intro). */
    private void showIntro()
    {
        SpriteDrawer.collectGarbage();
        showSplash();
    }

    /** Shows the splash screen (logo + intro). */
    public final void showSplash()
    {
        SpriteDrawer.collectGarbage();
        addScreen(new SplashScreen(5));
    }

    /** Plays the music and shows the menu screen. */
    public final void startMenu()
    {
        // The music is loaded before the menu screen is added, and it only starts once the screen
        // is showing.
        music = (SoundPlayer) ResourceLoader.load("solve_9b.mid", true);
        
        SpriteDrawer.collectGarbage();
        menuScreen = new MenuScreen(5, "nokiaseries60.gui", 0);
        menuScreen.showPage(0);
        addScreen(menuScreen);
        music.play();
    }

    /** Drops the menu screen, which has removed itself, and shows the overlay. */
    public final void finishLoading()
    {
        // onLeave gets the current page and focus index before the reference is dropped. After
        // this line menuScreen is null until startMenu runs again.
        menuScreen.releaseImages();
        menuScreen.onLeave(menuScreen.currentPage, menuScreen.container.getFocusIndex());
        menuScreen = null;
        showOverlay();
    }

    /** Shows the overlay screen and the puzzle board after waiting 700 ms. */
    public final void showOverlay()
    {
        SpriteDrawer.collectGarbage();
     
        try
        {
            // This blocks the calling thread for 700 ms. An interrupt only ends the wait early and
            // is otherwise ignored.
            Thread.sleep(700L);
        } 
        catch (InterruptedException e) {}

        // Both screens are created only once. Repeated calls reuse them until quitToMenu clears
        // them.
        if (overlayScreen == null)
        {
            overlayScreen = new Display2(6, "nokiaseries60.gui", 1);
            overlayScreen.showPage(0);
            addScreen(overlayScreen);
        } 
        // With the overlay inactive, input goes to the puzzle screen.
        overlayScreen.inputEnabled = false;
         
        if (gameplayScreen == null)
        {
            gameplayScreen = new PuzzleScreen(3, overlayScreen, false, super.canvas, this);
            addScreen(gameplayScreen);
        } 
    }

    /**
     * Removes the overlay and puzzle screens and shows the menu screen again.
     */
    public final void quitToMenu(boolean clearPuzzle)
    {
        // This tears down the overlay and puzzle screens, then rebuilds the menu through
        // startMenu, which also reloads and restarts the music.
        if (overlayScreen != null)
        {
            removeScreen(overlayScreen);
            overlayScreen = null;
        }
        if (gameplayScreen != null) {
            removeScreen(gameplayScreen);
            gameplayScreen = null;
             
            // The board and info renderers are static and shared, so they are cleared only when
            // asked.
            if (clearPuzzle) {
                PuzzleScreen.boardRenderer.release();
                PuzzleScreen.infoRenderer.clear();
            }
        } 
        SpriteDrawer.collectGarbage();
        startMenu();
    }

    /** Shows the tip page on the overlay if the engine allows that tip. */
    public final void showTip(int tipIndex)
    {
        // Nothing happens at all for a tip the engine rejects.
        if (Engine.isTipAvailable(tipIndex))
        {
            SpriteDrawer.collectGarbage();
            // Without an overlay, the only effect is that the menus take the keys.
            if (overlayScreen != null)
            {
                overlayScreen.showPage(6);
                ((ScrollingText)overlayScreen.container.getItem(2)).setText(Strings.get("Tip" + tipIndex));
                 
                GameScreen.keys.reset();
                overlayScreen.inputEnabled = true;
             
                // gameplayScreen is dereferenced here without a null check, so it must exist
                // whenever the overlay does.
                gameplayScreen.inputEnabled  = false;
                gameplayScreen.visible         = true;
                PuzzleScreen.boardRenderer.invalidate();
            } 
             
            GameScreen.keys.enabled = true;
        } 
    }

    /** Resumes the game: resets the timer, hides the overlay and refreshes the board. */
    public final void resumeGame()
    {
        // The timer is zeroed before closeOverlay hands input back to the puzzle.
        gameplayScreen.elapsedTime = 0;
        closeOverlay();
        PuzzleScreen.boardRenderer.invalidate();
        gameplayScreen.updateSoftKeyLabels();
    }

    /** Pauses the game: shows the pause overlay, gives the keys to the menus, and freezes puzzle screen. */
    public final void pauseGame()
    {
        SpriteDrawer.collectGarbage();

        if (overlayScreen != null)
        {
            overlayScreen.showPage(1);
         
            GameScreen.keys.reset();
            overlayScreen.inputEnabled = true;
            GameScreen.keys.enabled = true;
        } 
         
        // This requires gameplayScreen to be non-null even when there is no overlay.
        gameplayScreen.inputEnabled  = false;
        gameplayScreen.visible         = true;

        gameplayScreen.stopMusicIfPlaying();
    }

    /** Hides the overlay, takes the keys from the menus and hands input back to the puzzle screen. */
    public final void closeOverlay()
    {
        // This requires overlayScreen to be non-null.
        overlayScreen.showPage(0);

        GameScreen.keys.reset();
        overlayScreen.inputEnabled = false;
         
        if (gameplayScreen != null)
        {
            gameplayScreen.inputEnabled  = true;
            gameplayScreen.visible         = true;
            gameplayScreen.updateSoftKeyLabels();
         
            // The menus lose the keys only when a puzzle screen exists to take input.
            GameScreen.keys.enabled = false;
        } 
    }

    /** If the music is playing, releases the player and marks the music for restart. */
    public final synchronized void onInterrupt() 
    { 
        super.onInterrupt();
        // Playing music is released here and reloaded on the next
        // onUpdate.
        if (music != null && SoundPlayer.getState() == Player.STARTED)
        {
            SoundPlayer.releasePlayer(null); 
            musicPending = true;
        } 
    }

    /** Shows the popup screen when the state is 1. */
    public final synchronized void onShow()
    {
        // The popup is created once and then reused each time state is 1.
        if (super.state == 1)
        {
            if (resumePopup == null)
            {
                resumePopup = new PopupScreen(10, this);
                addScreen(resumePopup);
            } 
            resumePopup.prepare();
            resumePopup.visible  = true;
            resumePopup.inputEnabled = true;
        } 
        super.onShow(); 
    }

    /** Main update method. Restarts pending music, updates the screens and caps the tick delay. */
    public final void onUpdate()
    {
        super.onUpdate();

        // Pending music waits until the resume popup is dismissed (state 0).
        if (musicPending && super.state == 0)
        {
            musicPending = false;
            music = (SoundPlayer) ResourceLoader.load("solve_9b.mid", true);
            music.play();
        } 

        updateScreens();
         
        // The tick delay is capped at 65 whatever the base class set.
        if (super.tickDelay > 65) {
            super.tickDelay = 65;
        }
    }
}
