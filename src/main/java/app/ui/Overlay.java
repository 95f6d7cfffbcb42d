package app.ui;

import javax.microedition.lcdui.Graphics;

/**
 * The popup window frames under the TextBoxes. A window is a framed rect; open returns its id,
 * paint draws every open frame (before the boxes draw their text) and dismiss closes one.
 * Row layout of rects[id]: [0] window type (0 = closed), [1] x, [2] y, [3] width, [4] height of
 * the whole frame, [5] the skin's border width, [8] 1 once the window is fully open.
 */
public final class Overlay {
	/** Window skin: fill colour, frame colour, inner line colour. */
	public static int[] skin = { 0xf4e4bc, 0x6e4a22, 0xc89a4a };

	/** Frame border in pixels: TextBox puts the content 3 px inside the window. */
	private static final int BORDER = 3;

	/**
	 * Row 0 is never handed out, so a TextBox whose windowId is still the default 0 closes nothing
	 * when it is dismissed.
	 */
	public static int[][] rects = new int[24][9];
	private static int[][] colors = new int[24][];
	/** Ids are handed out round-robin, so a stale id rarely names a newer window. */
	private static int lastId = 0;

	/**
	 * Opens a window whose content area (w x h) starts BORDER px inside (x, y). The window opens
	 * at (fromX, fromY) and paint moves it to (x, y). b, i and j (always true, -1, 1) change
	 * nothing: what they were meant to do is not known.
	 */
	public static int openBox(int fromX, int fromY, int x, int y, int w, int h, int type, int[] skin, boolean b, int i, int j) {
		int id = nextId();
		int[] r = rects[id];
		r[0] = type;
		r[1] = fromX;
		r[2] = fromY;
		r[3] = w + (BORDER << 1);
		r[4] = h + (BORDER << 1);
		r[5] = BORDER;
		r[6] = x;
		r[7] = y;
		r[8] = (fromX == x && fromY == y) ? 1 : 0;
		colors[id] = skin;
		return id;
	}

	/**
	 * Opens a window around a content area of w x h placed at the point (ax, ay) by the anchor
	 * (Graphics bits: HCENTER/RIGHT, VCENTER/BOTTOM, otherwise left/top), and kept on the
	 * 320x240 screen. b changes nothing, as in openBox.
	 */
	public static int openAt(int type, int ax, int ay, int w, int h, int anchor, int[] skin, boolean b) {
		int fw = w + (BORDER << 1);
		int fh = h + (BORDER << 1);
		int x = ax;
		int y = ay;
		if ((anchor & Graphics.RIGHT) != 0) {
			x = ax - fw;
		} else if ((anchor & Graphics.HCENTER) != 0) {
			x = ax - (fw >> 1);
		}
		if ((anchor & Graphics.BOTTOM) != 0) {
			y = ay - fh;
		} else if ((anchor & Graphics.VCENTER) != 0) {
			y = ay - (fh >> 1);
		}
		if (x + fw > 320) {
			x = 320 - fw;
		}
		if (y + fh > 240) {
			y = 240 - fh;
		}
		if (x < 0) {
			x = 0;
		}
		if (y < 0) {
			y = 0;
		}
		return openBox(x, y, x, y, w, h, type, skin, b, -1, 1);
	}

	private static int nextId() {
		int id = lastId;
		for (int n = 1; n < rects.length; n++) {
			id++;
			if (id >= rects.length) {
				id = 1;
			}
			if (rects[id][0] == 0) {
				break;
			}
		}
		lastId = id;
		return id;
	}

	/**
	 * Closes a window; negative, unknown or already closed ids are ignored.
	 */
	public static void dismiss(int id) {
		if (id <= 0 || id >= rects.length) {
			return;
		}
		int[] r = rects[id];
		for (int k = 0; k < r.length; k++) {
			r[k] = 0;
		}
		colors[id] = null;
	}

	public static void clear() {
		for (int id = 0; id < rects.length; id++) {
			dismiss(id);
		}
	}

	/**
	 * Draws every open frame, oldest id first. A window still travelling from its opening point
	 * moves halfway to its place each paint and counts as open once it arrives.
	 */
	public static void paint(Graphics g) {
		int saved = g.getColor();
		for (int id = 1; id < rects.length; id++) {
			int[] r = rects[id];
			if (r[0] == 0) {
				continue;
			}
			if (r[8] == 0) {
				r[1] += (r[6] - r[1]) / 2;
				r[2] += (r[7] - r[2]) / 2;
				if (Math.abs(r[6] - r[1]) <= 1 && Math.abs(r[7] - r[2]) <= 1) {
					r[1] = r[6];
					r[2] = r[7];
					r[8] = 1;
				}
			}
			int[] s = colors[id] != null ? colors[id] : skin;
			int x = r[1];
			int y = r[2];
			int w = r[3];
			int h = r[4];
			g.setColor(s[0]);
			g.fillRect(x, y, w, h);
			g.setColor(s[1]);
			g.drawRect(x, y, w - 1, h - 1);
			g.drawRect(x + 1, y + 1, w - 3, h - 3);
			g.setColor(s[2]);
			g.drawRect(x + 2, y + 2, w - 5, h - 5);
		}
		g.setColor(saved);
	}
}
