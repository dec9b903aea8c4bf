/*
 * Compiles a text GUI source into the binary definition file. main splits each non-blank line not
 * starting with # into tokens and acts on the first one. "def" starts a definition, "header" fills
 * its head and "page" starts a page. Image lists, focus and soft lines and widget lines then
 * append to that page's buffers. After parsing, each definition is written as its type, its byte
 * length and a body that holds a page-offset table before the page bytes.
 */
import java.io.*;
import java.util.*;
import java.util.regex.*;

/**
 * Writes the binary GUI file read by Display2/Container from its text source.
 * Usage: java GuiCompiler.java <text source> <output file>. The source format is described at
 * the top of src/main/data/nokiaseries60.gui.txt.
 */
public class GuiCompiler {
    /**
     * The list index is the type code written before each item record, so "list" writes 9.
     */
    static final List<String> TYPES = Arrays.asList("scrolltext", "bar", "bubble", "text", "wrap",
            "item", "entry", "image", "shape", "list", "panel");

    /**
     * The parts are buffered apart because the list and item counts go before their records but
     * are only known once every line is read. softs counts soft lines for the check at output.
     */
    static class Page { ByteArrayOutputStream head = new ByteArrayOutputStream(), lists = new ByteArrayOutputStream(),
            items = new ByteArrayOutputStream(), tail = new ByteArrayOutputStream(); int listCount, itemCount, softs; }

    static class Def { int type; ByteArrayOutputStream head = new ByteArrayOutputStream(); TreeMap<Integer, Page> pages = new TreeMap<>(); }

    /** Writes one token: "text" UTF, true/false boolean, f/s/z font (true + 3 ints), MIN, %n, hex or decimal int. */
    static void token(DataOutputStream out, String t) throws IOException {
        // %5 writes 0x400005, and Long.decode lets 0xFFFFFFFF wrap to the int -1.
        if (t.startsWith("\"")) out.writeUTF(t.substring(1, t.length() - 1));
        else if (t.equals("true") || t.equals("false")) out.writeBoolean(t.equals("true"));
        else if (t.contains("/")) { out.writeBoolean(true); for (String v : t.split("/")) out.writeInt(Integer.decode(v)); }
        else if (t.equals("MIN")) out.writeInt(Integer.MIN_VALUE);
        else if (t.startsWith("%")) out.writeInt(0x400000 + Integer.parseInt(t.substring(1)));
        else out.writeInt(Long.decode(t).intValue());
    }

    /**
     * With component set, a zero int goes after the fifth token: for from 2, tokens 2 to 6 are
     * written, then 0, then the rest.
     */
    static void tokens(OutputStream bytes, List<String> t, int from, boolean component) throws IOException {
        DataOutputStream out = new DataOutputStream(bytes);
        for (int i = from; i < t.size(); i++) {
            token(out, t.get(i));
            // Component record: x y anchor colour font | unused int | visible outline
            if (component && i == from + 4) out.writeInt(0);
        }
    }

    public static void main(String[] args) throws IOException {
        List<Def> defs = new ArrayList<>();
        Def def = null;
        Page page = null;
        Pattern tok = Pattern.compile("\"[^\"]*\"|\\S+");
        int lineNo = 0;
        // trim below also drops a trailing \r from CRLF lines.
        for (String line : new String(new FileInputStream(args[0]).readAllBytes(), "UTF-8").split("\n")) {
            lineNo++;
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            List<String> t = new ArrayList<>();
            // A quoted string with spaces stays one token, and a quote inside it cannot be
            // escaped.
            for (Matcher m = tok.matcher(line); m.find(); ) t.add(m.group());
            String k = t.get(0);
            try {
                if (k.equals("def")) { defs.add(def = new Def()); def.type = Integer.parseInt(t.get(1)); page = null; }
                else if (k.equals("header")) tokens(def.head, t, 1, false);
                else if (k.equals("page")) { def.pages.put(Integer.parseInt(t.get(1)), page = new Page()); tokens(page.head, t, 2, true); }
                else if (k.equals("images")) { page.listCount++; new DataOutputStream(page.lists).writeInt(t.size() - 1); tokens(page.lists, t, 1, false); }
                else if (k.equals("focus") || k.equals("soft")) { page.softs += k.equals("soft") ? 1 : 0; tokens(page.tail, t, 1, false); }
                else if (TYPES.contains(k)) { page.itemCount++; new DataOutputStream(page.items).writeInt(TYPES.indexOf(k)); tokens(page.items, t, 1, true); }
                else throw new IOException("unknown keyword " + k);
            } catch (RuntimeException | IOException e) {
                // Any failure, including a NullPointerException from a line before any def or
                // page, is reported with the file and line number.
                throw new IOException(args[0] + ":" + lineNo + ": " + e, e);
            }
        }
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(file);
        out.writeInt(defs.size());
        for (Def d : defs) {
            // Pages are numbered up to the highest key, so a missing number gets -1. The first
            // page starts after the head, the count and the table: a 36-byte head with pages 0 to
            // 2 gives 36 + 4 + 12 = 52.
            int count = d.pages.lastKey() + 1, offset = d.head.size() + 4 + 4 * count;
            ByteArrayOutputStream body = new ByteArrayOutputStream(), pages = new ByteArrayOutputStream();
            DataOutputStream b = new DataOutputStream(body), p = new DataOutputStream(pages);
            d.head.writeTo(b);
            b.writeInt(count);
            for (int i = 0; i < count; i++) {
                Page pg = d.pages.get(i);
                if (pg == null) { b.writeInt(-1); continue; }
                // Display2 reads exactly two soft-key records after each container.
                if (pg.softs != 2) throw new IOException("def " + d.type + " page " + i + ": needs focus and 2 soft lines");
                // The offset is relative to the body start, which is where Display2 indexes its
                // data array.
                b.writeInt(offset + pages.size());
                pg.head.writeTo(p);
                p.writeInt(pg.listCount);
                pg.lists.writeTo(p);
                p.writeInt(pg.itemCount);
                pg.items.writeTo(p);
                // Tail keeps source order, so the focus line must come before the two soft lines,
                // as that is the order they are read back.
                pg.tail.writeTo(p);
            }
            pages.writeTo(b);
            out.writeInt(d.type);
            // The length prefix lets Display2 skip whole definitions of other types.
            out.writeInt(body.size());
            body.writeTo(out);
        }
        File target = new File(args[1]);
        if (target.getAbsoluteFile().getParentFile() != null) target.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream f = new FileOutputStream(target)) { file.writeTo(f); }
    }
}
