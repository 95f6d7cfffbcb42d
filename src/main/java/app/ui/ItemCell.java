/*
 * Paints one item slot: the item's icon as an animated sprite, a lock overlay in the bottom-right
 * corner when a type-specific timer or equipment check calls for it, and the item's count
 * right-aligned at the bottom in a bitmap font. The font and the lock image are static and shared
 * by every cell. The three-argument constructor creates the font the first time it runs, and the
 * first paint of a cell with a sprite loads the lock image. Painting points the global sprite
 * registry at the asset list only while the sprite draws, and restores it before the overlays.
 */
package app.ui;

import app.core.graphics.ImageBank;
import app.engine.gfx.sprite.Sprite;
import app.engine.gfx.sprite.SpriteRegistry;
import app.engine.data.Assets;
import app.engine.text.BitmapFont;
import app.engine.timer.Clock;
import game.GameCanvas;
import game.GameUtil;
import game.item.Command;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemCell extends Widget {
	/**
	 * Shared by all cells and loaded lazily inside paint, so only cells that have a sprite ever
	 * trigger the load.
	 */
	private static Image lockImage = null;
	Command item;
	private boolean showCount = true;
	private static BitmapFont font;
	
	
	public final void setShowCount(boolean show) {
		showCount = show;
	}
	
	public final Command getItem() {
		return item;
	}
	
	
	public final void dispose() {
		super.dispose();
		item = null;
	}
	
	/**
	 * Leaves sprite unset, so paint paints nothing.
	 */
	public ItemCell() {
		item = null;
	}
	
	public ItemCell(int layout, int elem, Command item) {
		if (font == null) font = new BitmapFont(GameCanvas.numberImage);
		if (item != null) {
			// The icon index doubles as the animation index, so a non-null item always takes the
			// animating branch of paint.
			groupIndex = item.getIconIndex();
			sprite = new Sprite(Assets.resourcePool[45], (byte) 0);
			sprite.setAnimation(groupIndex);
		}
		// The rectangle comes from the layout table, so every cell built with the same layout and
		// element shares one position until a grid overwrites its bounds.
		bounds = new Rect(Layouts.readBounds(layout, elem));
		align = 3;
		this.item = item;
		visible = true;
	}
	
	public final void paint(Graphics g) {
		if (visible && sprite != null) {
			// The sprite resolves its frames through the global registry, so the registry is
			// pointed at the asset list for this sprite and restored afterwards, keeping other
			// painters on the original table.
			ImageBank[] saved = SpriteRegistry.sprites;
			SpriteRegistry.sprites = Assets.resourceList;
			
			short[] p = bounds.getAnchorPoint(align);
			sprite.setPosition(p[0], p[1]);
			
			// A negative groupIndex paints only offsetIndex, without animating.
			if (groupIndex < 0) {
				if (offsetIndex >= 0) {
					sprite.paintFrame(g, offsetIndex);
				}
			} else {
				sprite.update();
				sprite.paint(g);
			}
			SpriteRegistry.sprites = saved;
			
			if (lockImage == null) {
				//Load the lock image
				lockImage = GameUtil.loadImage("suo");
			}
			
			if (item != null) {
				// data[0] selects the rule: for type 2 the lock shows while stats[7] exceeds
				// Clock.timers[6], so 500 against 300 draws it; type 0 uses stats[5] against
				// Clock.timers[3].
				if (item.data[0] == 2) {
					if (item.stats[7] > Clock.timers[6]) {
						g.drawImage(lockImage, bounds.right-lockImage.getWidth(), bounds.bottom-lockImage.getHeight(), 0);
					}
				}
				if (item.data[0] == 0) {
					if (item.stats[5] > Clock.timers[3]) {
						g.drawImage(lockImage, bounds.right-lockImage.getWidth(), bounds.bottom-lockImage.getHeight(), 0);
					}
				}
				if (item.data[0] == 3) {
					// For data[0] == 3, later checks override earlier ones: a positive stats[5]
					// alone decides whether the lock shows.
					boolean show = false;
					
					if (item.stats[4] > 0) {
						if (item.stats[4] > Clock.timers[6]) {
							show = true;
						}
					}
					
					if (item.stats[3] > 0) {
						if (item.stats[3] > Clock.timers[3]) {
							show = true;
						}
					}
					
					if (item.stats[5] > 0) {
						// The key packs stats[5] into bits 16 and up of 0x3000000 (<< binds
						// tighter than |); stats[5] = 2 gives 50331648 + 131072, looked up as the
						// string "50462720".
						if (GameCanvas.equipB.containsKey(String.valueOf(0x3000000 | item.stats[5] << 16))) {
							show = false;
						} else {
							show = true;
						}
					}
					
					if (show) {
						g.drawImage(lockImage, bounds.right-lockImage.getWidth(), bounds.bottom-lockImage.getHeight(), 0);
					}
				}
			}
			
			if (showCount) {
				if (item != null) {
					// The count's width is the character width times its digit count, so count 12
					// with 6-pixel characters starts 12 pixels left of the right edge, one line
					// height above the bottom.
					String s = String.valueOf(item.data[2]);
					font.drawString(g, String.valueOf(item.data[2]), bounds.x + bounds.width - font.getCharWidth() * s.length(), bounds.y + bounds.height - font.lineHeight(), 2, 0);
				}
			}
		}
	}
	
	
	public final int getType() {
		return 4;
	}
}
