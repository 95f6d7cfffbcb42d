package app.core.graphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One image that animation modules cut their pieces from. Banks are found by index in the
 * installed SpriteRegistry.sprites array, so animations never hold the Image themselves.
 */
public final class ImageBank {

    public Image image;

    public ImageBank(Image image) {
        this.image = image;
    }

    /** Draws the region (sx, sy, w, h) with its top-left corner at (x, y), mirrored if asked. */
    public final void draw(Graphics g, int sx, int sy, int w, int h, boolean mirror, int x, int y) {
        if (image == null) {
            return;
        }
        g.drawRegion(image, sx, sy, w, h, mirror ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x, y,
                Graphics.TOP | Graphics.LEFT);
    }

    public final void release() {
        image = null;
    }
}
