/*
 * Draws one string in the shared numeric bitmap font, centered horizontally in a rectangle read
 * from layout table 6. The font is created by the first constructor call and shared by every cell.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;

import app.engine.text.BitmapFont;
import game.GameCanvas;

public final class TextCell extends Widget {
	private static BitmapFont font;
	public String text;
	private int anchor;
	
	
	public final void dispose() {
		super.dispose();
		text = null;
	}
	
	public TextCell(int r, int c, int anchor) {
		if (font == null) font = new BitmapFont(GameCanvas.numberImage);
		bounds = new Rect(Layouts.readBounds(6, c));
		align = 3;
		visible = true;
		this.anchor = anchor;
	}
	
	//paint TextCell
	public final void paint(Graphics g) {
		if (visible && text != null && text != "") {
			int x = bounds.x;
			short y = bounds.y;
			switch (align) {
				// A 60-pixel box with 4 characters of width 6 puts the text 18 pixels in; a string
				// wider than the box gets a negative offset and starts left of the box.
				case 3: x += (bounds.width-text.length()*font.getCharWidth()) >> 1;
				//^Get the rectangle width, subtract the width of the text, then divide by 2
				break;
				default: break;
			}
			font.drawString(g, text, x, y, anchor, 0);
		}
	}
	
	
	public final int getType() {
		return 7;
	}
}
