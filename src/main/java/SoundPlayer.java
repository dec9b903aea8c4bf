/*
 * Plays sound resources through one static MMAPI Player shared by every instance. Each instance
 * holds a resource path and a content-type index, and lastPlayerId records which instance built
 * the current player. Playing the same instance again reuses that player, while any other instance
 * closes it and builds its own. A stored volume of 0 or less disables playback entirely.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer
{
    /**
     * typeIndex must be 0 to 2. A bad index throws inside createPlayer, where the exception is
     * caught and player stays null.
     */
    private static final String[] CONTENT_TYPES = {
        "audio/x-wav", "audio/midi", "audio/x-tone-seq"
    };

    private String             path;
    private int                typeIndex;
    public static Player       player;
    private PlayerListener     listener;
    private int                id;
    private static int         nextId = 0;
    /**
     * -1 means no instance owns the current player.
     */
    private static int         lastPlayerId = -1;
    private static int         volume;
 
    public static void setVolume(final int vol) 
    {
        volume = vol;
        Manager.getSupportedContentTypes(null);
    } 
     
    public SoundPlayer(final String filename, final int typeIndex)
    {
        path = "/" + filename;
        this.typeIndex = typeIndex;
        // Each constructor call takes the next id, which lastPlayerId compares against.
        id = nextId++;
        listener = null;
    } 

    private static boolean hasVolume() 
    {
        return volume > 0;
    }
 
    
    /**
     * The level is applied only in REALIZED or STARTED state.
     */
    private static void applyVolume()
    {
        int state;
        if (player == null || 
           ((state = player.getState()) != Player.REALIZED && state != Player.STARTED)) return;
        VolumeControl volControl = 
            (VolumeControl)player.getControl("VolumeControl");
        // VolumeControl clamps the level to the range 0 to 100.
        volControl.setLevel(volume);
    } 

    public static int getState()
    {
        // A missing player also reports CLOSED.
        return player != null ? player.getState() : Player.CLOSED;
    } 

    /**
     * Unlike setVolume, this also pushes the level to a realized or started player at once.
     */
    public static void setVolumeAndApply(final int vol)
    {
        volume = vol;
        applyVolume();
    } 

    /** Creates and realizes a new player for the given resource path. */
    private static void createPlayer(final String path, 
                                     final int typeIndex,
                                     final PlayerListener listener)
    {
        // The old player is closed and lastPlayerId reset before the new one is built.
        releasePlayer(listener); 
        InputStream input = null;
        try
        {
            player =
                Manager.createPlayer(input = ResourceLoader.openStream(path), 
                                     CONTENT_TYPES[typeIndex]); 
            if (listener != null)
                player.addPlayerListener(listener);
            player.realize();
            if (DeviceConfig.prefetch) player.prefetch(); 
        } 
        catch (Exception e)
        {
        }
        finally
        {
            // The resource stream is closed whether or not creation succeeded.
            try
            {
                if (input != null) input.close();
            } 
            catch (IOException ignored) 
            {
            }
        }
    } 

    public final void play()
    {
        startPlayback(1);
    }

    /** Reuses or creates the player, then starts it and applies the volume. */
    private void startPlayback(final int loops)
    {
        if (!hasVolume()) return;
        
        int needsNewPlayer = 0;
        if (player != null && player.getState() == Player.CLOSED)
        {
            needsNewPlayer = 1;
        }
        
        // A repeat play by the owning instance stops the open player and starts it again, while a
        // different instance or a closed player leads to a fresh player.
        if (lastPlayerId == id && needsNewPlayer == 0)
        {
            stopPlayer();
        } 
        else
        {
            createPlayer(path, typeIndex, listener);
        } 

        if (player == null) return;
        
        // lastPlayerId is set only after a player exists, so a failed creation leaves no owner.
        lastPlayerId = id;
        int state = player.getState();
        try
        {
            if (state == Player.UNREALIZED)
            {
                player.realize();
            }
            // play passes 1, so setLoops is skipped and the player keeps its default single play.
            if (loops != 1) setLoops(loops);
            try
            {
                player.start();
            } 
            catch (MediaException e)
            {
                return;
            } 
            catch (Exception e)
            {
                return;
            } 
        } 
        catch (MediaException e)
        {
            return;
        } 
        // Applied after start, because applyVolume acts only in the REALIZED or STARTED state.
        applyVolume();
    }

    public static void releasePlayer(final PlayerListener listener)
    {
        if (player != null)
        {
            if (listener != null)
                player.removePlayerListener(listener); 
            if (player.getState() != Player.CLOSED) player.close(); 
            player = null;
        }
        // Clearing the owner makes the next play of any instance build a new player.
        lastPlayerId = -1;
    } 

    private static void stopPlayer()
    {
        if (lastPlayerId == -1) return;
        int state = player.getState();
        if (state == Player.STARTED) 
        {
            try
            {
                player.stop();
            } 
            catch (MediaException e) 
            {
            }
        } 
    } 

    private static void setLoops(final int count) 
    {
        try
        {
            player.setLoopCount(count);
        } 
        catch (Exception e) 
        {
        }
    } 

    /** Releases the player only if this instance is the current player. */
    public final void releaseIfCurrent()
    {
        // Another instance's player is left untouched.
        if (lastPlayerId == id)
        {
            releasePlayer(listener);
        }
    } 

    public static void stopAll()
    {
        releasePlayer(null);
    } 
}
