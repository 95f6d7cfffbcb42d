package app.engine.gfx.sprite;

import app.core.graphics.ImageBank;
import app.core.graphics.map.Renderer;
import app.ui.Rect;

import javax.microedition.lcdui.Graphics;

/**
 * Animation player: plays one animation of an {@link Animation} at a position. Frames draw their
 * modules from the banks installed in SpriteRegistry.sprites at draw time.
 *
 * Flags: 1 loop, 4 the animation has passed its last frame, 8 play once (hold the last frame).
 */
public final class Sprite {

    private Animation res;
    private int anim;
    private int frame;
    private int tick;
    private int x;
    private int y;
    private boolean mirrored;
    private int flags;

    /** Boxes of the current frame: [0..3] visual left, top, right, bottom; [4..9] further points. */
    public short[] bounds = new short[10];

    public Sprite() {
    }

    public Sprite(Animation res) {
        this.res = res;
        refreshBounds();
    }

    public Sprite(Animation res, byte unused) {
        this(res);
    }

    public Sprite(Animation res, int x, int y) {
        this(res);
        this.x = x;
        this.y = y;
    }

    public Sprite(Animation res, int x, int y, int anim) {
        this(res, x, y);
        if (anim >= 0) {
            setAnimation(anim);
        }
    }

    /** Rebinds to (reloaded) data, keeping animation, frame and position. */
    public final void setResource(Animation res) {
        this.res = res;
        refreshBounds();
    }

    /** Selects an animation and restarts it; does nothing when it is already the current one. */
    public final void setAnimation(int n) {
        if (n == anim) {
            return;
        }
        anim = n;
        frame = 0;
        tick = 0;
        flags &= ~4;
        refreshBounds();
    }

    public final int getAnimation() {
        return anim;
    }

    public final int getFrame() {
        return frame;
    }

    /** Advances one tick: the next frame once the frame's duration has passed. */
    public final void update() {
        if (!valid()) {
            return;
        }
        short[] durations = res.durations[anim];
        tick++;
        if (tick < durations[frame]) {
            return;
        }
        tick = 0;
        frame++;
        if (frame >= durations.length) {
            flags |= 4;
            frame = (flags & 8) != 0 ? durations.length - 1 : 0;
        }
        refreshBounds();
    }

    /** Draws the current frame at (x, y) in screen coordinates. */
    public final void paint(Graphics g) {
        drawFrame(g, frame, x, y);
    }

    /**
     * Draws the current frame at the world position minus the view origin: the given one
     * {x, y}, or with null the one of the last map draw.
     */
    public final void paint(Graphics g, int[] view) {
        if (view == null) {
            drawFrame(g, frame, x - Renderer.viewX, y - Renderer.viewY);
        } else {
            drawFrame(g, frame, x - view[0], y - view[1]);
        }
    }

    /** Draws the given frame of the current animation at (x, y) without advancing. */
    public final void paintFrame(Graphics g, int frame) {
        drawFrame(g, frame, x, y);
    }

    private void drawFrame(Graphics g, int f, int px, int py) {
        ImageBank[] banks = SpriteRegistry.sprites;
        if (!valid() || banks == null || f < 0 || f >= res.durations[anim].length) {
            return;
        }
        short[] m = res.modules[anim][f];
        for (int i = 0; i + Animation.MODULE_SIZE <= m.length; i += Animation.MODULE_SIZE) {
            int b = m[i];
            if (b < 0 || b >= banks.length || banks[b] == null) {
                continue;
            }
            int w = m[i + 3];
            int dx = mirrored ? px - m[i + 5] - w : px + m[i + 5];
            banks[b].draw(g, m[i + 1], m[i + 2], w, m[i + 4], (m[i + 7] != 0) != mirrored, dx, py + m[i + 6]);
        }
    }

    public final boolean testFlag(int mask) {
        return (flags & mask) != 0;
    }

    public final void setPriority(int mask) {
        flags |= mask;
    }

    public final void setInterval(int mask) {
        flags &= ~mask;
    }

    /** Puts the play position at frame n, tick 0. */
    public final void setLoop(int n) {
        frame = n;
        tick = 0;
        flags &= ~4;
        if (valid() && frame >= res.durations[anim].length) {
            frame = res.durations[anim].length - 1;
        }
        refreshBounds();
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void setX(int x) {
        this.x = x;
    }

    public final void setY(int y) {
        this.y = y;
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    /** Mirrored when the value is negative. */
    public final void setFlip(int dir) {
        mirrored = dir < 0;
    }

    /** Visual box of the current frame, offset by the position. */
    public final Rect getFrameRect() {
        return new Rect(new short[] {(short) (x + bounds[0]), (short) (y + bounds[1]),
                (short) (bounds[2] - bounds[0]), (short) (bounds[3] - bounds[1])});
    }

    /** Box type (0 visual, 1 hit) of the given frame, relative {left, top, right, bottom}. */
    public final short[] getFrameRect(byte type, int anim, int frame) {
        short[] box = new short[4];
        if (res == null || res.durations == null || anim < 0 || anim >= res.durations.length
                || frame < 0 || frame >= res.durations[anim].length) {
            return box;
        }
        System.arraycopy(res.boxes[anim][frame], type * 4, box, 0, 4);
        return box;
    }

    public final void setBound(int i, int v) {
        bounds[i] = (short) v;
    }

    /** dx, dy, ax, ay of the current animation. */
    public final byte[] getMotion() {
        if (!valid()) {
            return new byte[4];
        }
        return res.motions[anim];
    }

    public final void release() {
        res = null;
    }

    private boolean valid() {
        return res != null && res.durations != null && anim >= 0 && anim < res.durations.length;
    }

    private void refreshBounds() {
        if (!valid() || frame < 0 || frame >= res.durations[anim].length) {
            for (int i = 0; i < bounds.length; i++) {
                bounds[i] = 0;
            }
            return;
        }
        short[] b = res.boxes[anim][frame];
        System.arraycopy(b, 0, bounds, 0, 4);
        System.arraycopy(b, 8, bounds, 4, 6);
    }
}
