package app.ui;

import app.engine.graphics.SpriteSheet;
import app.engine.graphics.sprite.Sprite;
import app.engine.graphics.sprite.SpriteRegistry;
import app.engine.res.Assets;
import app.engine.text.BitmapFont;
import app.engine.time.Clock;
import game.GameCanvas;
import game.ImageLoader;
import game.item.Command;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Cell showing a Command's sprite, a lock overlay and a count.
 */
public final class ItemCell extends Widget {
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
	
	
	public final void clear() {
		super.clear();
		item = null;
	}
	
	/**
	 * Leaves sprite unset, so draw paints nothing.
	 */
	public ItemCell() {
		item = null;
	}
	
	public ItemCell(int r, int c, Command item) {
		if (font == null) font = new BitmapFont(GameCanvas.numberImage);
		if (item != null) {
			frame = item.getFrame();
			sprite = new Sprite(Assets.resourcePool[45], (byte) 0);
			sprite.setFrame(frame);
		}
		rect = new Rect(Layouts.getBounds(r, c));
		align = 3;
		this.item = item;
		visible = true;
	}
	
	public final void draw(Graphics g) {
		if (visible && sprite != null) {
			// The sprite's frames come from Assets.resourceList, so the active sheets are swapped
			// in for painting and restored afterwards.
			SpriteSheet[] defaultWorld = SpriteRegistry.activeSheets;
			SpriteRegistry.activeSheets = Assets.resourceList;
			
			short[] p = rect.getAnchorPoint(align);
			sprite.setPosition(p[0], p[1]);
			
			// A negative frame paints only spriteLayer, without animating.
			if (frame < 0) {
				if (spriteLayer >= 0) {
					sprite.paint(g, spriteLayer);
				}
			} else {
				sprite.update();
				sprite.paint(g);
			}
			SpriteRegistry.activeSheets = defaultWorld;
			
			// Loaded once on first draw and shared by all cells.
			if (lockImage == null) {
				//Load the lock image
				lockImage = ImageLoader.load("suo");
			}
			
			if (item != null) {
				if (item.info[0] == 2) {
					if (item.stats[7] > Clock.timers[6]) {
						g.drawImage(lockImage, rect.right-lockImage.getWidth(), rect.bottom-lockImage.getHeight(), 0);
					}
				}
				if (item.info[0] == 0) {
					if (item.stats[5] > Clock.timers[3]) {
						g.drawImage(lockImage, rect.right-lockImage.getWidth(), rect.bottom-lockImage.getHeight(), 0);
					}
				}
				if (item.info[0] == 3) {
					// For info[0] == 3, later checks override earlier ones: a positive stats[5]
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
						if (GameCanvas.equipB.containsKey(String.valueOf(0x3000000 | item.stats[5] << 16))) {
							show = false;
						} else {
							show = true;
						}
					}
					
					if (show) {
						g.drawImage(lockImage, rect.right-lockImage.getWidth(), rect.bottom-lockImage.getHeight(), 0);
					}
				}
			}
			
			if (showCount) {
				if (item != null) {
					String s = String.valueOf(item.info[2]);
					// Right-aligned at the bottom right, e.g. count 12 with char width 6 starts 12
					// pixels left of the right edge.
					font.drawString(g, String.valueOf(item.info[2]), rect.x + rect.width - font.charWidth() * s.length(), rect.y + rect.height - font.charHeight(), 2, 0);
				}
			}
		}
	}
	
	
	public final int getKind() {
		return 4;
	}
}
