package game;

import app.core.graphics.map.MapData;
import game.actor.Actor;

/**
 * The 320x240 view over the map, in world pixels. Screen x = world x - camX.
 */
public final class Camera {

    // world pixel of the view's top-left
    public static int camX;
    public static int camY;
    // world pixel the view centres on
    public static int targetX;
    public static int targetY;
    // the view rectangle {left, top, right, bottom}, kept in step with camX/camY
    public static short[] bounds = new short[] {0, 0, 320, 240};

    private static Actor target;

    public static void setTarget(Actor actor) {
        target = actor;
    }

    public static Actor getTarget() {
        return target;
    }

    public static void setPosition(int x, int y) {
        targetX = x;
        targetY = y;
    }

    /**
     * Centres the view on targetX/targetY, kept inside the map. With snap the view lands there at
     * once; otherwise it moves half the way each call.
     */
    public static void track(boolean snap) {
        int x = targetX - 160;
        int y = targetY - 120;
        MapData map = GameCanvas.mapRenderer != null ? GameCanvas.mapRenderer.zoneMap : null;
        if (map != null) {
            if (x > map.width - 320) {
                x = map.width - 320;
            }
            if (y > map.height - 240) {
                y = map.height - 240;
            }
        }
        if (x < 0) {
            x = 0;
        }
        if (y < 0) {
            y = 0;
        }
        if (!snap) {
            // half the remaining distance, the last pixel in one step
            int dx = x - camX;
            int dy = y - camY;
            x = camX + (dx / 2 != 0 ? dx / 2 : dx);
            y = camY + (dy / 2 != 0 ? dy / 2 : dy);
        }
        camX = x;
        camY = y;
        bounds[0] = (short) camX;
        bounds[1] = (short) camY;
        bounds[2] = (short) (camX + 320);
        bounds[3] = (short) (camY + 240);
    }
}
