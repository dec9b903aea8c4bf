import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * One cache of resources, keyed by file name: images (.png) and sounds (.mid).
 */
public final class ResourceLoader
{
    private static final Hashtable cache = new Hashtable();

    /**
     * Returns the cached resource, or loads it: an Image for a .png, a SoundPlayer for a .mid. With
     * keep it stays cached until unload. A missing image gives null.
     */
    public static Object load(String name, boolean keep)
    {
        // Only resources loaded with keep are found here. Without keep, each call creates a new
        // object.
        Object resource = cache.get(name);
        if (resource == null)
        {
            if (name.endsWith(".mid"))
            {
                resource = new SoundPlayer(name, 1);
            }
            else
            {
                try
                {
                    // Names are given without a slash, and the leading slash makes them absolute
                    // in the jar.
                    resource = Image.createImage("/" + name);
                }
                catch (IOException e)
                {
                    // A missing image gives null and nothing is cached, so the next call tries
                    // again.
                    return null;
                }
            }
            if (keep) cache.put(name, resource);
        }
        return resource;
    }

    public static void unload(String name)
    {
        // This only drops the cache entry, and holders of the object keep it.
        cache.remove(name);
    }

    /** Opens a resource of the jar; path is absolute, e.g. "/solve_5.mid". */
    public static InputStream openStream(String path)
    {
        return ResourceLoader.class.getResourceAsStream(path);
    }
}
