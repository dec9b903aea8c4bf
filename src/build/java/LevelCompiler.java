import java.io.*;
import java.util.*;

/**
 * Writes every <name>.txt of a level source directory as <name>.lvl in the bit layout Images
 * reads. Usage: java LevelCompiler.java <source dir> <output dir>.
 * Source: lines starting with ';' are comments. "level" starts a level; then header lines
 * "hero R" (start heading U/R/D/L), "igor L" (only with an I on the map), "arrows a b c d e f g h"
 * (stock: one-shot up right down left, then permanent up right down left), optional "hint" and
 * "floor n" (floor tile row), and 11 map rows of 10 cells: . floor, # wall, = walkway, C coffin,
 * K key, o pad, | and - doors, ^ > v < ramps rising that way, + cross, _ gap, B block on floor,
 * H hero and I Igor on floor.
 */
public class LevelCompiler {
    static final String CHARS = ".#=CKo|-^>v<+_BHI";
    static final int[] KINDS = {0, 1, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 0, 0, 0};
    static ByteArrayOutputStream out;
    static int acc, used;

    /**
     * Writes the low count bits of value, most significant first, and flushes every full byte.
     * Higher bits are dropped, so 17 in 4 bits becomes 1.
     */
    static void bits(int value, int count) {
        for (int i = count - 1; i >= 0; i--) {
            acc = acc << 1 | (value >> i & 1);
            if (++used == 8) {
                out.write(acc);
                acc = used = 0;
            }
        }
    }

    static int dir(String d) {
        return "URDL".indexOf(d.toUpperCase().charAt(0));
    }

    public static void main(String[] args) throws IOException {
        new File(args[1]).mkdirs();
        for (File file : new File(args[0]).listFiles()) {
            if (!file.getName().endsWith(".txt")) continue;
            List<Map<String, String>> heads = new ArrayList<>();
            List<List<String>> maps = new ArrayList<>();
            BufferedReader reader = new BufferedReader(new FileReader(file));
            for (String line; (line = reader.readLine()) != null;) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith(";")) continue;
                if (line.equals("level")) {
                    heads.add(new HashMap<>());
                    maps.add(new ArrayList<>());
                } else if (line.length() == 10 && line.indexOf(' ') < 0) {
                    maps.get(maps.size() - 1).add(line);
                } else {
                    String[] kv = line.split("\\s+", 2);
                    // A key given alone, such as "hint", gets the value "1".
                    heads.get(heads.size() - 1).put(kv[0], kv.length > 1 ? kv[1] : "1");
                }
            }
            reader.close();
            out = new ByteArrayOutputStream();
            acc = used = 0;
            // The level count has 8 bits, so a pack holds at most 255 levels.
            bits(heads.size(), 8);
            for (int n = 0; n < heads.size(); n++) {
                Map<String, String> head = heads.get(n);
                List<String> rows = maps.get(n);
                if (rows.size() != 11) throw new IOException(file + " level " + n + ": 11 rows of 10 needed");
                int[] hero = null, igor = null;
                List<int[]> blocks = new ArrayList<>();
                for (int y = 0; y < 11; y++) {
                    for (int x = 0; x < 10; x++) {
                        char c = rows.get(y).charAt(x);
                        if (CHARS.indexOf(c) < 0) throw new IOException(file + " level " + n + ": bad cell " + c);
                        // If a letter appears more than once, the last cell scanned is kept.
                        if (c == 'H') hero = new int[]{x, y};
                        if (c == 'I') igor = new int[]{x, y};
                        if (c == 'B') blocks.add(new int[]{x, y});
                    }
                }
                bits(head.containsKey("hint") ? 1 : 0, 1);
                bits(hero[0], 4);
                bits(hero[1], 4);
                bits(dir(head.get("hero")), 2);
                // The Igor fields are always written (zeros without Igor) because the reader
                // always reads them.
                bits(igor != null ? 1 : 0, 1);
                bits(igor != null ? igor[0] : 0, 4);
                bits(igor != null ? igor[1] : 0, 4);
                bits(igor != null ? dir(head.get("igor")) : 0, 2);
                String[] arrows = head.get("arrows").split("\\s+");
                for (int i = 0; i < 8; i++) bits(Integer.parseInt(arrows[i]), 4);
                // Only 4 bits are written, so a level holds at most 15 blocks.
                bits(blocks.size(), 4);
                for (int[] b : blocks) {
                    bits(b[0], 4);
                    bits(b[1], 4);
                }
                int floor = Integer.parseInt(head.getOrDefault("floor", "0"));
                for (String row : rows) {
                    for (int x = 0; x < 10; x++) {
                        // Each cell takes one byte: the floor value in 3 bits (0..7), then the
                        // kind in 5 bits.
                        bits(floor, 3);
                        bits(KINDS[CHARS.indexOf(row.charAt(x))], 5);
                    }
                }
            }
            // Pads the last byte with zero bits.
            if (used > 0) bits(0, 8 - used);
            String name = file.getName().replace(".txt", ".lvl");
            try (FileOutputStream stream = new FileOutputStream(new File(args[1], name))) {
                out.writeTo(stream);
            }
        }
    }
}
