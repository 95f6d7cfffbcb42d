package game.battle;

import app.engine.data.Assets;
import app.engine.gfx.sprite.SpriteRegistry;
import app.core.graphics.map.MapData;
import app.core.graphics.map.Renderer;
import app.engine.timer.Clock;
import game.Component;
import game.GameCanvas;
import game.GameUtil;
import game.res.LocalizedText;

import javax.microedition.lcdui.Graphics;

/**
 * Loading screen, kept as a single shared instance. init starts a TickThread that runs load steps
 * 1–5 in its first frames and then counts on; update switches to the stage once the frame count
 * reaches 100.
 */
public final class IntroScreen implements Screen {
    private static IntroScreen instance;
    private int frame;
    private int textIndex;

    public static IntroScreen getInstance() {
        if (instance == null) {
            instance = new IntroScreen();
        }
        return instance;
    }

    /**
     * Called from the game loop, not the loader thread. It only moves the text wave along and
     * checks for completion.
     */
    public final void update() {
        this.textIndex++;
        // Wraps back to the label length, not to 0. That keeps textIndex - i at 1 or more for
        // every character index i, so paint2 never reads a negative offset. This needs WAVE_HEIGHTS
        // to be longer than the label.
        if (this.textIndex > Component.WAVE_HEIGHTS.length - 1) {
            this.textIndex = LocalizedText.loadingLabelEn.length();
        }

        // frame is written by the loader thread. Steps 1–5 ran at frames 1–5, so 100 means all of
        // them are finished.
        if (this.frame >= 100) {
            // all loading steps are done
            GameCanvas.startStage();
        }
    }

    public final void release() {
    }

    public final void init() {
        // Same starting value as the wrap in update, for the same reason: WAVE_HEIGHTS[textIndex -
        // i] must stay in range.
        this.textIndex = LocalizedText.loadingLabelEn.length();
        this.frame = 0;
        // run the loading steps on a separate thread
        new TickThread(this).start();
    }

    /**
     * Each character is drawn on its own. Its y is lifted by WAVE_HEIGHTS[textIndex - i], so each
     * character lags its left neighbour by one step, which makes a wave. With CHAR_STEP 10,
     * character 3 sits at x = 32.
     */
    public final void paint2(Graphics g) {
        GameCanvas.clearScreen(g, 0);
        for (int i = 0; i < LocalizedText.loadingLabelEn.length(); i++) {
            g.setColor(0xffe45f);
            GameUtil.drawString(g, LocalizedText.loadingLabelEn.substring(i, i + 1),
                    2 + (i * Component.CHAR_STEP),
                    240 - Component.WAVE_HEIGHTS[this.textIndex - i], 36,
                    0xf5f7d0, 0x62272f);
        }
    }

    static int getFrame(IntroScreen i) {
        return i.frame;
    }

    /**
     * Runs on the loader thread, one step per call. Frame 4 reads actorDrawOrder built at frame 3,
     * so these steps must stay in this order. Frames 6–99 do nothing and only pace the screen.
     */
    static int advanceFrame(IntroScreen i) {
        i.frame++;
        if (i.frame == 1) {
            GameCanvas.unloadStage(false);
        } else if (i.frame == 2) {
            MapData mapData;
            // load the level map data from the binary file
            (mapData = MapData.getInstance()).load(GameCanvas.mode, "/bin/map.bin");
            // create the level renderer
            GameCanvas.mapRenderer = new Renderer(mapData);
        } else if (i.frame == 3) {
            int mode = GameCanvas.mode;
            // build a sorted list of the actor slot IDs used by the current level
            int[] drawOrder;
            // mark which actor slots are used in the current level
            long[] usedBits = new long[(Assets.itemCount / 64) + 1];
            for (int index = 0; index < usedBits.length; index++) {
                usedBits[index] = 0;
            }
            for (int index = Assets.actorData[mode].length - 1; index >= 0; index--) {
                short slot;
                // Setting a bit makes duplicate slots in actorData count once.
                usedBits[(slot = Assets.actorData[mode][index]) / 64] |= (1L << (slot % 64));
            }
            // count how many bits (used actors) are set
            int count = 0;
            // The first pass counts the set bits so that drawOrder can be sized exactly; the
            // second pass fills it. Scanning upward leaves the IDs in ascending order.
            for (int slotId = 0; slotId < Assets.itemCount; slotId++) {
                if ((usedBits[slotId / 64] & (1L << (slotId % 64))) != 0) {
                    count++;
                }
            }
            // build the list of used actor slot IDs
            drawOrder = new int[count];
            int next = 0;
            for (int slotId = 0; slotId < Assets.itemCount; slotId++) {
                if ((usedBits[slotId / 64] & (1L << (slotId % 64))) != 0) {
                    drawOrder[next++] = slotId;
                }
            }
            GameCanvas.actorDrawOrder = drawOrder;
        } else if (i.frame == 4) {
            // load sprite animation data
            SpriteRegistry.load("/bin/animation.bin", GameCanvas.actorDrawOrder,
                    Assets.resourcePool, Assets.resourceList);
            SpriteRegistry.sprites = Assets.resourceList;
        } else if (i.frame == 5) {
            Clock.setup(GameCanvas.mode);
            // load game assets for the current level
            Assets.loadLevel(GameCanvas.mode);
        }
        return i.frame;
    }
}
