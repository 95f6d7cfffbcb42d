package game.item;

import app.engine.gfx.sprite.SpriteRegistry;

import java.io.IOException;
import java.util.Vector;

/**
 * The item data and game curves, read from /bin/items.txt by load(). Each line of that file is
 * a ';'-separated record whose first field names its kind; number lists are space-separated:
 * <pre>
 * values;row;c0 c1 c2 c3           config rows (see values)
 * curve;n;r0 r1 r2 r3              levelCurves[0][n]
 * shop;tab;id id ...               shopStock[tab]
 * item;id;icon;tag;price;stats;extras;name;long text;short text
 * </pre>
 * Blank lines and lines starting with '#' are skipped. Item ids that no line names get empty
 * rows and empty texts.
 */
public final class ItemTable {
    /**
     * [0][1] ticks per game hour, [0][3] hours per day; [1] and [2] the two plot grids,
     * [r][1] columns and [r][3] rows.
     */
    public static short[][] values;
    /**
     * levelCurves[0][n] = the four coefficients of GameCanvas.calcRowScore: curve 0 farm
     * exp per level, 1 pasture exp per level, 2 plot price by plots bought.
     */
    public static short[][][] levelCurves;
    // per item id: [0] name, [1] long text, [2] short text
    public static String[][] texts;
    // item ids per shop tab: 0 seeds, 1 young animals, 2 farm tools, 3 pasture tools, 4 facilities
    public static short[][] shopStock;
    // per item id: [0] actor tag whose script a helper facility runs, [1] buy price
    public static short[][] table;
    // per item id: [0] icon
    public static short[][] rows;
    // per item id: the stats and extras rows Command.create copies
    public static short[][] stats;
    public static short[][] extras;

    private static final String PATH = "/bin/items.txt";

    public static void load() throws IOException {
        String text = SpriteRegistry.readText(PATH);

        // First pass: split the records and size the tables by the largest index of each kind.
        Vector records = new Vector();
        int nValues = 0, nCurves = 0, nShops = 0, nItems = 0;
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end).trim();
            start = end + 1;
            if (line.length() == 0 || line.charAt(0) == '#') {
                continue;
            }
            String[] f = split(line, ';');
            int index = Integer.parseInt(f[1].trim()) + 1;
            if (f[0].equals("values")) {
                nValues = Math.max(nValues, index);
            } else if (f[0].equals("curve")) {
                nCurves = Math.max(nCurves, index);
            } else if (f[0].equals("shop")) {
                nShops = Math.max(nShops, index);
            } else if (f[0].equals("item")) {
                nItems = Math.max(nItems, index);
            }
            records.addElement(f);
        }

        values = new short[nValues][];
        levelCurves = new short[1][nCurves][];
        shopStock = new short[nShops][];
        texts = new String[nItems][3];
        table = new short[nItems][2];
        rows = new short[nItems][1];
        stats = new short[nItems][12];
        extras = new short[nItems][3];
        for (int i = 0; i < nItems; i++) {
            texts[i][0] = texts[i][1] = texts[i][2] = "";
        }

        for (int r = 0; r < records.size(); r++) {
            String[] f = (String[]) records.elementAt(r);
            int index = Integer.parseInt(f[1].trim());
            if (f[0].equals("values")) {
                values[index] = numbers(f[2]);
            } else if (f[0].equals("curve")) {
                levelCurves[0][index] = numbers(f[2]);
            } else if (f[0].equals("shop")) {
                shopStock[index] = numbers(f[2]);
            } else if (f[0].equals("item")) {
                rows[index][0] = Short.parseShort(f[2].trim());
                table[index][0] = Short.parseShort(f[3].trim());
                table[index][1] = Short.parseShort(f[4].trim());
                stats[index] = numbers(f[5]);
                extras[index] = numbers(f[6]);
                texts[index][0] = f[7].trim();
                texts[index][1] = f[8].trim();
                texts[index][2] = f[9].trim();
            }
        }
    }

    private static String[] split(String s, char sep) {
        Vector parts = new Vector();
        int start = 0;
        int end;
        while ((end = s.indexOf(sep, start)) >= 0) {
            parts.addElement(s.substring(start, end));
            start = end + 1;
        }
        parts.addElement(s.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    // space-separated numbers
    private static short[] numbers(String s) {
        String[] words = SpriteRegistry.tokens(s);
        short[] result = new short[words.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = Short.parseShort(words[i]);
        }
        return result;
    }
}
