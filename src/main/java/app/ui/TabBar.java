package app.ui;

import game.input.Input;
import app.engine.gfx.sprite.Sprite;
import app.engine.gfx.sprite.SpriteRegistry;

import javax.microedition.lcdui.Graphics;

/**
 * Tab bar drawn either from a layout sprite whose frame follows the selected tab, or as plain
 * rectangles when no sprite is found.
 */
public final class TabBar extends Widget {
    private String[] items;
    private int count;
    private int selected;
    private int bgColor;
    private int frameColor;
    private int textColor;
    private int selectColor;
    private int spacing;
    private int padding;

    /** Selects the specified tab. */
    public final void select(int index) {
        // The index is not range checked. Callers must pass 0 to count - 1.
        selected = index;
        if(sprite != null)
            sprite.setAnimation(selected);
        if(selector != null)
           selector.setX(bounds.x+selected*spacing);
    }

    public final int getSelected() {
        return selected;
    }
    
    
    
    public final void dispose() {
        super.dispose();
        
        if(items != null) {
            for(int i = 0; i < items.length; i++)
                items[i] = null;
            items = null;
        }
    }

    public TabBar(int layout, int elem, int itemCnt, int itemWidth) {
        this.items = new String[10];
        this.selected = 0;
        if(layout > 0 || elem > 0) {
            this.spriteIndex = Layouts.findSprite(layout, elem);
            if(this.spriteIndex >= 0) {
                // Palette index.
                this.groupIndex = Layouts.findGroup(layout, elem);
                this.offsetIndex = Layouts.findOffset(layout, elem);
                
                // Create the sprite
                this.sprite = new Sprite(Layouts.sprites[this.spriteIndex], (byte) 0);
                
                // Init the tab bar bounds
                short[] layoutData = Layouts.readBounds(layout, elem);
                this.bounds = new Rect(layoutData);
                
                this.align = 3;
                
                this.selector = new Rect(this.bounds);
                
                this.padding = itemWidth;
                // Spacing spreads the selector so that the first tab starts at the left edge and
                // the last ends at the right. With width 100, itemWidth 20 and 5 items, spacing is
                // 20 and the offsets run 0 to 80. A single tab stays at the left edge.
                this.spacing = itemCnt > 1 ? (bounds.width-(itemWidth))/(itemCnt-1) : 0;
                this.selector.setX(bounds.x+0*spacing);
                this.selector.setWidth(padding);
                
                // Set the initial state of the tab bar
                if(this.groupIndex >= 0) {
                    this.sprite.setAnimation(this.groupIndex);
                }
                // This assigns the shared static sheet, which affects every sprite drawn from
                // SpriteRegistry.
                SpriteRegistry.sprites = Layouts.images;
                this.selected = 0;
                this.count = itemCnt;
                this.sprite.setPriority(1);
                this.sprite.setAnimation(0);
            } else {
                this.bounds.setRect(0,0,0,0);
                this.bgColor = 0x555555;
                this.frameColor = 0xffffff;
                this.selectColor = 0xff0000;
                this.textColor = 0x0000ff;
                this.count = 0;
                this.selected = 0;
            }
        } else {
            // Zero-size bounds make paint draw nothing in this case.
            this.bounds = new Rect(0,0);
            this.bounds.setRect(0,0,0,0);
            this.bgColor = 0x555555;
            this.frameColor = 0xffffff;
            this.selectColor = 0xff0000;
            this.textColor = 0x0000ff;
            this.count = 0;
            this.selected = 0;
            this.spriteIndex = -1;
        }
        this.visible = true;
        }
    
    /** Handles user navigation input. */
    public final void navigate() {
        // Selection wraps at both ends, and the selector rectangle and sprite frame follow it. A bar
        // without tabs (the fallback state, which has no sprite or selector) does nothing.
        if (count == 0) {
            return;
        }
        if (Input.isHeld(4)) {
            if (selected - 1 < 0) {
                selected = count - 1;
            } else {
                selected--;
            }
            this.selector.setX(bounds.x+(selected)*spacing);
            this.selector.setWidth(padding);
            sprite.setAnimation(selected);
        }
        if (Input.isHeld(8)) {
            if (selected + 1 >= count) {
                selected = 0;
            } else {
                selected++;
                
            }
            this.selector.setX(bounds.x+(selected)*spacing);
            this.selector.setWidth(padding);
            sprite.setAnimation(selected);
        }
    }
    
    public final void paint(Graphics g) {
        if(!this.visible)
            return;
        
        if(this.spriteIndex >= 0) {
            
            // The sprite is positioned at the anchor chosen by align.
            short[] anchor = this.bounds.getAnchorPoint((int) this.align);	// Get the widget's anchor point.
            this.sprite.setPosition(anchor[0], anchor[1]);		// Set the sprite to that anchor point.
            // With a palette the sprite animates; otherwise only the fixed overlay frame is drawn.
            if(this.groupIndex >= 0) {
                this.sprite.update();
                this.sprite.paint(g);
                
            } else if(this.offsetIndex >= 0) {
                this.sprite.paintFrame(g, this.offsetIndex);
            }
            
        } else if(this.bounds.width > 0) {
            
                g.setColor(bgColor);
                g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
                
                // Tabs share the width equally, so count must be nonzero here.
                int tabSize = (bounds.width/count);
                
                for(int i = 0; i < count; i++) {
                    if(i == selected) {
                        g.setColor(selectColor);
                        // The selected tab is outlined in selectColor and the others in
                        // frameColor. Text is centred in each tab.
                        g.drawRect(bounds.x+tabSize*i,bounds.y, tabSize-1, bounds.height-2);
                        g.setColor(textColor);								// Display the new tab's text
                        
                        g.drawString(items[i], bounds.x+tabSize*i+(tabSize>>1), bounds.y+1, Graphics.HCENTER|Graphics.TOP);
                    } else {
                        g.setColor(frameColor);
                        g.drawRect(bounds.x+tabSize*i,bounds.y, tabSize-1, bounds.height-2);
                        g.setColor(textColor);								// Display the new tab's text
                        
                   
                        g.drawString(items[i], bounds.x+tabSize*i+(tabSize>>1), bounds.y+1, Graphics.HCENTER|Graphics.TOP);
                    }
                }
                
        }
    }
    
    public final int getType() {
        return 5;
    }
}
