package app.ui;

import app.core.data.Assets;
import app.core.graphics.ImageBank;
import app.core.graphics.sprite.Sprite;
import app.core.graphics.sprite.SpriteEngine;

import javax.microedition.lcdui.Graphics;

public final class SpriteView extends Widget
{

    /**
     * Always takes its sprite from resource slot 45; spriteId and groupId only pick the layout
     * bounds.
     */
    public SpriteView(int spriteId, int groupId, byte dimensions)
    {
        super();
        sprite = new Sprite(Assets.resourcePool[45], (byte) 0);
        sprite.selectAnimation(0);
        short aword0[] = Layouts.readBounds(spriteId, groupId);
        bounds = new Rect(aword0);
        anchor = 3;
        mode = 1;
        visible = true;
    }

    public final void update()
    {
        super.update();
    }

    /**
     * Only mode 2 creates a sprite; in any other mode paint draws nothing.
     */
    public SpriteView(int mode, int spriteId, int groupId)
    {
        super();
        if (mode != 2)
        {
            short aword0[] = Layouts.readBounds(spriteId, groupId);
            bounds = new Rect(aword0);
        } else
        {
            sprite = new Sprite(Assets.resourcePool[spriteId], (byte) 0);
            sprite.selectAnimation(groupId);
            // The bounds take the frame's size at x=0, y=0, so the sprite is placed at the origin.
            bounds = new Rect(sprite.frameBounds[2] - sprite.frameBounds[0], sprite.frameBounds[3] - sprite.frameBounds[1]);
        }
        anchor = 3;
        this.mode = mode;
        visible = true;
    }

    /**
     * A negative spriteIndex means no sprite in the layout; bounds are still read so the widget
     * keeps its size.
     */
    public SpriteView(int spriteId, int groupId)
    {
        super();
        spriteIndex = Layouts.findSprite(spriteId, groupId);
        if (spriteIndex >= 0)
        {
            groupIndex = Layouts.findGroup(spriteId, groupId);
            offsetIndex = Layouts.findOffset(spriteId, groupId);
            sprite = new Sprite(Layouts.spriteTable[spriteIndex], (byte) 0);
        }
        short aword0[] = Layouts.readBounds(spriteId, groupId);
        bounds = new Rect(aword0);
        anchor = 3;
        // The group index also serves as the speed value, and is only applied when both lookups
        // succeeded.
        if (spriteIndex >= 0 && groupIndex >= 0)
        {
            sprite.setSpeed(groupIndex);
        }
        mode = 0;
        visible = true;
    }

    public final void activate()
    {
        if (sprite != null)
        {
            sprite.activate(1);
        }
    }

    public final void setFrame(int i)
    {
        if (sprite != null)
        {
            sprite.setFrame(i);
        }
    }

    public final void setSpeed(int i)
    {
        if (sprite != null)
        {
            sprite.setSpeed(i);
        }
    }

    public final void paint(Graphics g)
    {
        if (sprite != null && visible)
        {
            // Mode 0 draws through paint, modes 1 and 2 through render; any other mode draws
            // nothing.
            switch (mode)
            {
            case 0:
            {
                // With anchor 3 this is the center, e.g. bounds 10,20,30,11 give (25,25).
                short point[] = bounds.getAnchorPoint(anchor);
                if (sprite != null)
                {
                    sprite.setPosition(point[0], point[1]);
                }
                // draw with the layout's image banks, then restore the previous ones
                ImageBank saved[] = SpriteEngine.banks;
                SpriteEngine.banks = Layouts.spriteBanks;
                if (groupIndex >= 0)
                {
                    sprite.tick();
                    sprite.paint(g);
                } else if (offsetIndex >= 0)
                {
                    sprite.paintFrame(g, offsetIndex);
                }
                SpriteEngine.banks = saved;
                return;
            }

            case 1:
            case 2:
            {
                if (sprite != null)
                {
                    // draw with the UI image banks, then restore the previous ones
                    ImageBank saved[] = SpriteEngine.banks;
                    SpriteEngine.banks = Assets.uiBanks;
                    short point[] = bounds.getAnchorPoint(anchor);
                    sprite.setPosition(point[0], point[1]);
                    if (groupIndex >= 0)
                    {
                        sprite.tick();
                        sprite.render(g, null);
                    } else if (offsetIndex >= 0)
                    {
                        sprite.paintFrame(g, offsetIndex);
                    }
                    SpriteEngine.banks = saved;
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
