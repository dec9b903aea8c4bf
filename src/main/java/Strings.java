import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Text table read from a UTF-8 resource "<dir><locale>.txt", e.g. "/en.txt". Each line is
 * key=value; lines without '=' (blank lines, "#" comments) are skipped. Lines must start with an
 * ASCII character. The value may hold "$0" and the forced line break U+00B6.
 */
public final class Strings
{
    private static Hashtable table = new Hashtable();

    /**
     * Uses forcedLocale if given, else the language of microedition.locale, else defLocale. If no
     * file exists for the chosen locale, the default one is read.
     */
    public static void load(String dir, String defLocale, String forcedLocale)
    {
        String locale = forcedLocale;
        if (locale == null || locale.length() == 0)
        {
            locale = System.getProperty("microedition.locale");
            // Fewer than two characters give no language code. Otherwise "en-US" becomes "en".
            if (locale == null || locale.length() < 2) locale = defLocale;
            else locale = locale.substring(0, 2).toLowerCase();
        }
        InputStream stream = ResourceLoader.openStream(dir + locale + ".txt");
        if (stream == null) stream = ResourceLoader.openStream(dir + defLocale + ".txt");
        // A fresh table, so keys from an earlier load do not linger.
        table = new Hashtable();
        // The empty key clears a label, so it maps to the empty text.
        table.put("", "");
        // With no file at all only the empty key is known, and get returns null for every other
        // key.
        if (stream == null) return;
        DataInputStream in = new DataInputStream(stream);
        StringBuffer buffer = new StringBuffer();
        // A read error stops reading, and the keys read so far stay in the table.
        try
        {
            // readUtf8Line also reads the first byte of the next line and returns it; that byte is
            // carried in front of the next line. A carried newline is an empty line.
            int carry = 0;
            do
            {
                // A carried newline is an empty line, so nothing is read. The loop goes on because
                // 0 is not -1.
                if (carry == 10)
                {
                    carry = 0;
                    continue;
                }
                int next = Utf8Reader.readUtf8Line(in, buffer);
                String line = buffer.toString();
                // The carried byte becomes one char, which is why lines must start with ASCII.
                if (carry > 0) line = (char) carry + line;
                // Lines ending in CRLF leave a trailing carriage return.
                if (line.endsWith("\r")) line = line.substring(0, line.length() - 1);
                int split = line.indexOf('=');
                // split > 0 also skips lines that start with '=', which would have an empty key.
                if (split > 0 && !line.startsWith("#"))
                {
                    table.put(line.substring(0, split), line.substring(split + 1));
                }
                carry = next;
            }
            while (carry != -1);
            in.close();
        }
        catch (IOException e)
        {
        }
    }

    /** The text for the key, or null when the key is missing. */
    public static String get(String key)
    {
        return (String) table.get(key);
    }
}
