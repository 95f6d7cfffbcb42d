package app.engine.gfx.sprite;

/**
 * Animation data of one pool id (an element of Assets.resourcePool): its animations, each made
 * of frames, each frame made of modules cut from image banks plus its boxes. Banks are named by
 * index into the installed SpriteRegistry.sprites, never by Image.
 */
public final class Animation {

    /** Values per module in modules[anim][frame]: bank, sx, sy, w, h, ox, oy, mirror. */
    public static final int MODULE_SIZE = 8;
    /** Values per frame in boxes[anim][frame]: visual box l,t,r,b; hit box l,t,r,b; 6 points. */
    public static final int BOX_SIZE = 14;

    /** [anim][frame] duration in ticks. */
    public short[][] durations;
    /** [anim][frame] modules, MODULE_SIZE values each, offsets relative to the sprite position. */
    public short[][][] modules;
    /** [anim][frame] boxes, BOX_SIZE values, relative to the sprite position. */
    public short[][][] boxes;
    /** [anim] dx, dy, ax, ay. */
    public byte[][] motions;

    public Animation(int count) {
        durations = new short[count][];
        modules = new short[count][][];
        boxes = new short[count][][];
        motions = new byte[count][];
    }

    public final int getCount() {
        return durations == null ? 0 : durations.length;
    }

    public final int getFrameCount(int anim) {
        return durations[anim].length;
    }

    public final void release() {
        durations = null;
        modules = null;
        boxes = null;
        motions = null;
    }
}
