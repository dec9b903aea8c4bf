/**
 * Settings that depend on the handset.
 */
public final class DeviceConfig
{
    /** Prefetch players after realizing them, so a sound starts without delay. */
    public static boolean prefetch = true;
}
