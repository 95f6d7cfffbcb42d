package app.ui;

import app.engine.gfx.sprite.Sprite;

import javax.microedition.lcdui.Graphics;

/**
 * Base of the UI widgets. A bare Widget is the blank cell a PagedGrid puts in slots past the end
 * of its items: it has a rect and paints nothing.
 */
public class Widget {
	/** On-screen rect (x, y, width, height). */
	public Rect bounds;
	/** Hidden widgets are not painted, and grid navigation skips them. */
	public boolean visible;
	/** Anchor code passed to Rect.getAnchorPoint (3 = centre). */
	public byte align;
	/** Font style used while painting text, -1 = the font's own style. */
	public int fontId;
	public Sprite sprite;
	/** Index into Layouts.sprites, -1 = none. */
	public int spriteIndex;
	/** Animation of the sprite; >= 0 means the sprite animates. */
	public int groupIndex;
	/** Fixed frame painted when groupIndex < 0, -1 = none. */
	public int offsetIndex;
	/** Sub-rect the selection arrow aims at instead of bounds (the selected tab of a TabBar). */
	public Rect selector;
	/** Scratch flag of the sort in PagedGrid.setEntries. */
	public boolean taken;
	/** Text colour. */
	public int color;

	public Widget() {
		bounds = new Rect(0, 0);
		visible = true;
	}

	public void paint(Graphics g) {
	}

	/**
	 * Drops the references. Calling it again does nothing more.
	 */
	public void dispose() {
		sprite = null;
		selector = null;
	}

	public int getType() {
		return 0;
	}

	/**
	 * Moves the top-left corner and keeps the size.
	 */
	public void setPosition(int x, int y) {
		bounds.setRect(x, y, bounds.width, bounds.height);
	}

	public void setColor(int c) {
		color = c;
	}
}
