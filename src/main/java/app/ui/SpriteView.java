/*
 * Displays a sprite at an anchor point of its bounds, and can be built in three ways. The two-int
 * constructor takes the sprite, animation group, frame offset and bounds from Layouts and uses
 * mode 0. The mode constructor either reads layout bounds or, for mode 2, builds the sprite from
 * the asset pool and sizes the bounds from its frame. The byte constructor uses pool entry 45 with
 * mode 1. paint swaps the shared image banks to the set matching the mode, animates or draws one
 * frame, then restores the banks.
 */
package app.ui;

import app.engine.data.Assets;
import app.core.graphics.ImageBank;
import app.engine.gfx.sprite.Sprite;
import app.engine.gfx.sprite.SpriteRegistry;

import javax.microedition.lcdui.Graphics;

public final class SpriteView extends Widget
{

    public SpriteView(int spriteId, int groupId, byte dimensions)
    {
        super();
        sprite = new Sprite(Assets.resourcePool[45], (byte) 0);
        sprite.setAnimation(0);
        short aword0[] = Layouts.readBounds(spriteId, groupId);
        bounds = new Rect(aword0);
        // Code 3 selects the centre point in Rect.getAnchorPoint.
        align = 3;
        mode = 1;
        visible = true;
    }

    public final void dispose()
    {
        super.dispose();
    }

    public SpriteView(int mode, int spriteId, int groupId)
    {
        super();
        // This path creates no sprite, and paint does nothing while sprite is null.
        if (mode != 2)
        {
            short aword0[] = Layouts.readBounds(spriteId, groupId);
            bounds = new Rect(aword0);
        } else
        {
            sprite = new Sprite(Assets.resourcePool[spriteId], (byte) 0);
            sprite.setAnimation(groupId);
            // The size comes from the sprite's extents, so bounds {-8,-16,8,0} give a 16 by 16
            // rectangle at the origin.
            bounds = new Rect(sprite.bounds[2] - sprite.bounds[0], sprite.bounds[3] - sprite.bounds[1]);
        }
        align = 3;
        this.mode = mode;
        visible = true;
    }

    public SpriteView(int spriteId, int groupId)
    {
        super();
        spriteIndex = Layouts.findSprite(spriteId, groupId);
        // A negative index means the layout has no sprite for this pair, so no sprite is built and
        // the group and offset lookups are skipped.
        if (spriteIndex >= 0)
        {
            groupIndex = Layouts.findGroup(spriteId, groupId);
            offsetIndex = Layouts.findOffset(spriteId, groupId);
            sprite = new Sprite(Layouts.sprites[spriteIndex], (byte) 0);
        }
        short aword0[] = Layouts.readBounds(spriteId, groupId);
        bounds = new Rect(aword0);
        align = 3;
        // The animation is chosen only when both lookups succeeded. With a sprite but no group,
        // paint falls back to the frame at offsetIndex.
        if (spriteIndex >= 0 && groupIndex >= 0)
        {
            sprite.setAnimation(groupIndex);
        }
        mode = 0;
        visible = true;
    }

    public final void activate()
    {
        if (sprite != null)
        {
            sprite.setPriority(1);
        }
    }

    public final void setFrame(int i)
    {
        if (sprite != null)
        {
            sprite.setAnimation(i);
        }
    }

    public final void setSpeed(int i)
    {
        if (sprite != null)
        {
            sprite.setAnimation(i);
        }
    }

    public final void paint(Graphics g)
    {
        if (sprite != null && visible)
        {
            switch (mode)
            {
            case 0:
            {
                short point[] = bounds.getAnchorPoint(align);
                if (sprite != null)
                {
                    sprite.setPosition(point[0], point[1]);
                }
                // draw with the layout's image banks, then restore the previous ones
                ImageBank saved[] = SpriteRegistry.sprites;
                SpriteRegistry.sprites = Layouts.images;
                // A valid group plays the animation, updating before painting. Otherwise the
                // single frame at offsetIndex is drawn, and with neither index valid nothing
                // appears.
                if (groupIndex >= 0)
                {
                    sprite.update();
                    sprite.paint(g);
                } else if (offsetIndex >= 0)
                {
                    sprite.paintFrame(g, offsetIndex);
                }
                // The banks field is static and shared, so skipping this restore would leave later
                // painting outside this view on the layout banks.
                SpriteRegistry.sprites = saved;
                return;
            }

            case 1:
            case 2:
            {
                if (sprite != null)
                {
                    // draw with the UI image banks, then restore the previous ones
                    ImageBank saved[] = SpriteRegistry.sprites;
                    SpriteRegistry.sprites = Assets.uiBanks;
                    short point[] = bounds.getAnchorPoint(align);
                    sprite.setPosition(point[0], point[1]);
                    // This is the same choice as in mode 0: animate when groupIndex is valid,
                    // otherwise draw the frame at offsetIndex.
                    if (groupIndex >= 0)
                    {
                        sprite.update();
                        sprite.paint(g);
                    } else if (offsetIndex >= 0)
                    {
                        sprite.paintFrame(g, offsetIndex);
                    }
                    SpriteRegistry.sprites = saved;
                }
                return;
            }
            }
        }
    }

    public final int getType()
    {
        return 1;
    }

    private int mode;
}
