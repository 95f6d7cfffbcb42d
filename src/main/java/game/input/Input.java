package game.input;

/**
 * Key state shared by every screen. keyState holds the action bits of the keys down now;
 * latched holds the bits pressed since the last update, so a press and release inside one frame
 * is still seen once.
 */
public final class Input {

    public static int keyState;
    public static int latched;
    // last value posted by a script (op 27)
    public static int posted = -1;

    /**
     * Raw key codes of the default device to action bits: arrows and 2/8/4/6 move (1, 2, 4, 8),
     * 0 switches farm and pasture (16), 1 shop (32), 3 warehouse (64), 7 tools (256),
     * 9 settings (512), # quests (2048), left soft key (4096), right soft key back (8192),
     * FIRE and 5 confirm (16384). Any other key gives 0.
     */
    public static int translate(int keyCode) {
        switch (keyCode) {
            case -1: case 50: return 1;
            case -2: case 56: return 2;
            case -3: case 52: return 4;
            case -4: case 54: return 8;
            case 48: return 16;
            case 49: return 32;
            case 51: return 64;
            case 55: return 256;
            case 57: return 512;
            case 35: return 2048;
            case -6: return 4096;
            case -7: return 8192;
            case -5: case 53: return 16384;
            default: return 0;
        }
    }

    // any bit of mask pressed since the last update
    public static boolean isPressed(int mask) {
        return (latched & mask) != 0;
    }

    // any bit of mask down now, or tapped since the last update (a tap is down for that frame)
    public static boolean isHeld(int mask) {
        return ((keyState | latched) & mask) != 0;
    }

    public static boolean isAnyKeyPressed() {
        return latched != 0;
    }

    // consume this frame's presses
    public static void clear() {
        latched = 0;
    }

    // drop presses and held keys
    public static void reset() {
        latched = 0;
        keyState = 0;
    }

    // end of frame
    public static void update() {
        latched = 0;
    }

    public static void post(int event) {
        posted = event;
    }
}
