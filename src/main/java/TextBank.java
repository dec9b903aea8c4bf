/**
 * Version and credits line shown on the about page in place of "$0".
 */
public final class TextBank
{
    /**
     * Shown word for word where the about text holds "$0".
     */
    public static String text = "Version 1.0.0";
}
