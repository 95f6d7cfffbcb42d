/*
 * Axis-aligned rectangle held as short coordinates, with the right and bottom edges cached beside
 * x, y, width and height. The constructors, setX, setWidth and setRect recompute those cached
 * edges as x + width and y + height. getAnchorPoint derives reference points that widgets use to
 * position what they draw.
 */
package app.ui;

import game.Component;

public final class Rect
{

    public final short getX()
    {
        return (short)x;
    }

    public final short getY()
    {
        return (short)y;
    }

    public final short getWidth()
    {
        return (short)width;
    }

    public final short getHeight()
    {
        return (short)height;
    }

    public Rect(int width, int height)
    {
        x = 0;
        y = 0;
        right = (short)width;
        bottom = (short)height;
        this.width = (short)width;
        this.height = (short)height;
    }

    public Rect(Rect r)
    {
        x = (short)r.x;
        y = (short)r.y;
        // The edges are recomputed from the source's origin and size rather than copied from its
        // cached right and bottom.
        right = (short)(r.x + r.width);
        bottom = (short)(r.y + r.height);
        width = r.width;
        height = r.height;
    }

    /**
     * Expects at least four values, in the order x, y, width, height.
     */
    public Rect(short aword0[])
    {
        x = aword0[0];
        y = aword0[1];
        right = (short)(aword0[0] + aword0[2]);
        bottom = (short)(aword0[1] + aword0[3]);
        width = aword0[2];
        height = aword0[3];
    }

    public final void setX(int x)
    {
        this.x = (short)x;
        right = (short)(this.x + width);
    }

    public final void setWidth(int width)
    {
        this.width = (short)width;
        right = (short)(x + this.width);
    }

    public final void setRect(int x, int y, int width, int height)
    {
        this.x = (short)x;
        this.y = (short)y;
        this.width = (short)width;
        this.height = (short)height;
        right = (short)(x + width);
        bottom = (short)(y + height);
    }

    /**
     * A null argument leaves this rectangle unchanged.
     */
    public final void copyFrom(Rect r)
    {
        if (r == null)
        {
            return;
        } else
        {
            x = (short)r.x;
            y = (short)r.y;
            width = (short)r.width;
            height = (short)r.height;
            right = (short)r.right;
            bottom = (short)r.bottom;
            return;
        }
    }

    /**
     * Starts from the top-left corner and adds half or all of the width and height according to
     * the code. For example, at (5,5) with size 20x10, code 33 yields (15,15) and code 3 yields
     * (15,10). Codes not listed return the top-left corner.
     */
    public final short[] getAnchorPoint(int i)
    {
        short aword0[] = new short[2];
        aword0[0] = (short)x;
        aword0[1] = (short)y;
        switch (i)
        {
        case 65:
            aword0[0] += width >> 1;
            // Unlike code 3, this centre point also adds a vertical adjustment taken from
            // Component.
            aword0[1] += (height >> 1) + Component.CENTER_OFFSET_Y;
            break;

        case 6:
            aword0[1] += height >> 1;
            break;

        case 10:
            aword0[0] += width;
            aword0[1] += height >> 1;
            break;

        case 3:
            aword0[0] += width >> 1;
            aword0[1] += height >> 1;
            break;

        case 17:
            aword0[0] += width >> 1;
            break;

        case 24:
            aword0[0] += width;
            break;

        case 33:
            aword0[0] += width >> 1;
            aword0[1] += height;
            break;

        case 36:
            aword0[1] += height;
            break;

        case 40:
            aword0[0] += width;
            aword0[1] += height;
            break;
        }
        return aword0;
    }

    /**
     * The edges themselves are excluded: with x 0 and width 10, only 1 through 9 pass
     * horizontally.
     */
    public final boolean contains(int x, int y)
    {
        return x > this.x && x < this.x + width && y > this.y && y < this.y + height;
    }

    /**
     * The fields are shorts, so the casts in the setters wrap any value outside the short range.
     */
    short x;
    short y;
    short right;
    short bottom;
    short width;
    short height;
}
