package app.core.graphics.map;

import app.engine.gfx.sprite.SpriteRegistry;

/**
 * A level map made of 16-px tiles: the tile kinds drawn by the Renderer and the walk costs read by
 * PathFinder and getTile.
 *
 * Map file: UTF-8 text read line by line; '#' starts a comment line:
 * <pre>
 * kind &lt;char&gt; &lt;rrggbb&gt; &lt;cost&gt;        a tile kind: its fill colour and walk cost (&lt;= 10 walkable)
 * map &lt;index&gt; &lt;cols&gt; &lt;rows&gt;          starts map index (0 farm, 1 pasture); rows lines follow
 * &lt;one character per tile&gt;              a row of cols tile kinds
 * </pre>
 */
public final class MapData {

    public static final int TILE = 16;

    private static MapData instance;

    /** Size in pixels. */
    public int width, height;
    /** Size in tiles. */
    public int cols, rows;
    /** Walk cost per tile, costs[row * cols + col]; <= 10 is walkable. */
    public byte[] costs;
    /** Fill colour per tile. */
    public int[] colors;

    public static MapData getInstance() {
        if (instance == null) {
            instance = new MapData();
        }
        return instance;
    }

    /** Loads map mapIndex from the file; a missing file leaves the old map. */
    public final void load(int mapIndex, String path) {
        try {
            String text = SpriteRegistry.readText(path);
            int[] kindColor = new int[128];
            byte[] kindCost = new byte[128];
            int pos = 0;
            int row = -1;
            int len = text.length();
            while (pos < len) {
                int eol = text.indexOf('\n', pos);
                if (eol < 0) {
                    eol = len;
                }
                String line = text.substring(pos, eol).trim();
                pos = eol + 1;
                if (row >= 0) {
                    for (int c = 0; c < cols; c++) {
                        char k = line.charAt(c);
                        costs[row * cols + c] = kindCost[k];
                        colors[row * cols + c] = kindColor[k];
                    }
                    if (++row == rows) {
                        return;
                    }
                    continue;
                }
                String[] t = SpriteRegistry.tokens(line);
                if (t.length == 0 || t[0].charAt(0) == '#') {
                    continue;
                }
                if (t[0].equals("kind")) {
                    char k = t[1].charAt(0);
                    kindColor[k] = Integer.parseInt(t[2], 16);
                    kindCost[k] = (byte) Integer.parseInt(t[3]);
                } else if (t[0].equals("map") && Integer.parseInt(t[1]) == mapIndex) {
                    cols = Integer.parseInt(t[2]);
                    rows = Integer.parseInt(t[3]);
                    width = cols * TILE;
                    height = rows * TILE;
                    costs = new byte[cols * rows];
                    colors = new int[cols * rows];
                    row = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 0 where the 16-px tile is walkable, 1 where it is blocked or outside the map. */
    public final int getTile(int col, int row) {
        if (col < 0 || row < 0 || col >= cols || row >= rows) {
            return 1;
        }
        return costs[row * cols + col] <= 10 ? 0 : 1;
    }
}
