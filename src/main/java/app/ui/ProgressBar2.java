/*
 * Draws a horizontal bar that fills the layout box from the left in proportion to value over max,
 * in barColor, and restores the caller's graphics colour afterwards.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;

public final class ProgressBar2 extends Widget {

    private int value;
    private int max;
    private int barColor;

    public final void setValue(int value) {
        this.value = value;
    }

    public final void setMax(int max) {
        this.max = max;
    }

    public final void dispose() {
        super.dispose();
    }

    public final void setBarColor(int c) {
        this.barColor = c;
    }

    public ProgressBar2(int spriteNum, int value, int max) {
        short[] layoutData = Layouts.readBounds(6, 8);
        this.bounds = new Rect(layoutData);
        this.value = value;
        this.max = max;
        this.barColor = 0x38efff;
    }

    public final void paint(Graphics g) {
        int stored = g.getColor();
        g.setColor(this.barColor);
        // Fill width is value * width / max in integer maths, so max must be nonzero; value 30,
        // max 120 and width 200 give 50 px.
        g.fillRect(this.bounds.x, this.bounds.y, (this.value * this.bounds.width) / this.max, this.bounds.height);
        g.setColor(stored);
    }

    public final int getType() {
        return 3;
    }
}
