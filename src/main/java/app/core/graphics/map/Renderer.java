package app.core.graphics.map;

import javax.microedition.lcdui.Graphics;

/**
 * Draws the current level map. The view origin of the last draw or scroll is the one that
 * Sprite.paint(g, null) subtracts from world positions.
 */
public final class Renderer {

    /** Top-left of the view in world pixels. */
    public static int viewX, viewY;
    /** The level renderer that the static draw uses. */
    public static Renderer current;

    public MapData zoneMap;

    public static void initialize() {
        current = null;
        viewX = 0;
        viewY = 0;
    }

    public Renderer(MapData zoneMap) {
        this.zoneMap = zoneMap;
        current = this;
    }

    /** Sets the view origin; tiles are drawn fresh each time, so force has nothing to refresh. */
    public final void scrollTo(int viewX, int viewY, boolean force) {
        Renderer.viewX = viewX;
        Renderer.viewY = viewY;
    }

    /** Draws the visible tiles of the current map as filled cells. */
    public static void draw(Graphics g, int viewX, int viewY) {
        Renderer.viewX = viewX;
        Renderer.viewY = viewY;
        if (current == null || current.zoneMap == null || current.zoneMap.colors == null) {
            return;
        }
        MapData map = current.zoneMap;
        int t = MapData.TILE;
        int c0 = viewX < 0 ? 0 : viewX / t;
        int r0 = viewY < 0 ? 0 : viewY / t;
        int c1 = (viewX + 320 - 1) / t;
        int r1 = (viewY + 240 - 1) / t;
        if (c1 >= map.cols) {
            c1 = map.cols - 1;
        }
        if (r1 >= map.rows) {
            r1 = map.rows - 1;
        }
        for (int r = r0; r <= r1; r++) {
            for (int c = c0; c <= c1; c++) {
                g.setColor(map.colors[r * map.cols + c]);
                g.fillRect(c * t - viewX, r * t - viewY, t, t);
            }
        }
    }
}
