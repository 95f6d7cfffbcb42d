/*
 * Draws a vertical progress marker inside a layout-defined rectangle, moving it from the top of
 * the bounds toward the bottom as progress nears its maximum. setProgress stores the values that
 * paint reads. paint draws the loaded image or, if no image loaded, a small filled circle.
 */
package app.ui;

import game.GameUtil;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ProgressBar extends Widget {

    private int color = 0xff0000;
    private int thickness = 3;

    private int progress;
    private int max;

    /**
     * Static, so only the first constructor's imagePath is loaded, and every instance shares that
     * image.
     */
    private static Image image;
    private short imageWidth;
    private short imageHeight;

    public final void dispose() {
        super.dispose();
    }

    public ProgressBar(int spriteId, int groupId, String imagePath) {
        super();
        final short[] coords = Layouts.readBounds(spriteId, groupId);
        bounds = new Rect(coords);
        if (image == null) {
            image = GameUtil.loadImage(imagePath);
        }
        if (image != null) {
            imageWidth = (short) image.getWidth();
            imageHeight = (short) image.getHeight();
        }
        visible = true;
    }

    public final void setProgress(int cur, int max) {
        progress = cur;
        this.max = max;
    }

    public final void paint(Graphics g) {
        if (visible) {
            if (image == null) {
                // no image: a dot that moves down the bar
                short[] point = bounds.getAnchorPoint(17);
                g.setColor(color);
                if (max > 0) {
                    // With height 100, progress 25 and max 100, the dot's centre sits 25 pixels
                    // below the top. Subtracting thickness >> 1 centres the 3-pixel circle there.
                    g.fillArc(point[0] - (thickness >> 1), progress * bounds.height / max + bounds.y - (thickness >> 1), thickness,
                            thickness, 0, 360);
                }
                return;
            }
            // The image top travels over height minus imageHeight, so height 100, imageHeight 20
            // and progress 30 of 60 give an offset of 40. Anchor 0 places the image by its
            // top-left corner.
            if (max > 0 && bounds.height > imageHeight) {
                g.drawImage(image, bounds.x + (bounds.width >> 1) - (imageWidth >> 1), bounds.y + (bounds.height - imageHeight) * progress / max, 0);
            }
        }
    }
}
