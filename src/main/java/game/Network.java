package game;

import javax.microedition.lcdui.Graphics;

/**
 * The farm's weather, one state per in-game day: 0 sunny, 1 cloudy, 2 rain. Rain keeps pests off
 * the plots. speed is the HUD icon for the state. Instances only mark that the cycle has begun.
 */
public final class Network {

    public static int speed;
    private static int state;
    // updates since start, moves the rain
    private static int ticks;

    public Network() {
    }

    public static void tick() {
        ticks++;
    }

    // a new day's weather: sunny 60%, cloudy 20%, rain 20%
    public static void refresh() {
        int roll = GameUtil.random(0, 100);
        setState((byte) (roll < 60 ? 0 : roll < 80 ? 1 : 2));
    }

    public static int getState() {
        return state;
    }

    public static void setState(byte value) {
        state = value;
        speed = value;
    }

    public static void draw(Graphics g) {
        if (state == 0) {
            return;
        }
        // cloud and rain dim the board
        GameUtil.shade(g, state == 2 ? 0x50000000 : 0x30000000);
        if (state == 2) {
            // 40 streaks falling 12 px per update
            g.setColor(0xa8c0ff);
            for (int i = 0; i < 40; i++) {
                int x = (i * 83 + ticks * 3) % 320;
                int y = (i * 47 + ticks * 12) % 240;
                g.drawLine(x, y, x - 3, y + 9);
            }
        }
    }
}
