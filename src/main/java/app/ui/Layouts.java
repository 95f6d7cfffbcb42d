package app.ui;

import app.core.graphics.ImageBank;
import app.engine.gfx.sprite.Animation;
import app.engine.gfx.sprite.SpriteRegistry;
import game.GameUtil;

import java.util.Vector;

/**
 * The UI layout table: for each (layout id, element id) a rect, and optionally a sprite with its
 * animation and fixed frame. loadData reads the table from /bin/layout.txt, one element a line:
 * <pre>
 * layout elem x y width height look anim frame [tabs tabWidth]
 * </pre>
 * look is how the element's sprite is drawn: "-" no sprite, "panel" a framed dark panel filling
 * the rect, "sheet" the same in the light colour (for dark text), "tabs" a bar whose animation i lights tab i of tabs (each tabWidth wide, spread as
 * TabBar spreads its selector), "toggle" animation 0 off and 1 on. anim and frame are the
 * element's animation (-1 = none: the fixed frame is drawn) and fixed frame (-1 = none).
 * build makes one sprite per element with a look; its frames are cut from the two UI banks in
 * images ("ui_panel" and "ui_light").
 */
public final class Layouts {
	/** Sprite data of the elements, indexed by findSprite. */
	public static Animation[] sprites;
	/** The UI image banks the sprites draw from. */
	public static ImageBank[] images;

	private static final int X = 0, Y = 1, W = 2, H = 3, SPRITE = 4, ANIM = 5, FRAME = 6, LOOK = 7, TABS = 8,
			TAB_WIDTH = 9;
	private static final int LOOK_NONE = 0, LOOK_PANEL = 1, LOOK_TABS = 2, LOOK_TOGGLE = 3, LOOK_SHEET = 4;
	/** Animations per sprite; callers select animations by state, the ones past the drawn ones repeat. */
	private static final int ANIMATIONS = 64;
	/** An element the table does not hold: an empty rect without sprite. */
	private static final short[] NONE = { 0, 0, 0, 0, -1, -1, -1, LOOK_NONE, 0, 0 };

	/** [layout][elem] row as above; null where no element is given. */
	private static short[][][] table;

	public static void loadData() {
		Vector rows = new Vector();
		int layouts = 0;
		try {
			String text = SpriteRegistry.readText("/bin/layout.txt");
			int pos = 0;
			while (pos < text.length()) {
				int eol = text.indexOf('\n', pos);
				if (eol < 0) {
					eol = text.length();
				}
				String[] t = SpriteRegistry.tokens(text.substring(pos, eol));
				pos = eol + 1;
				if (t.length == 0 || t[0].charAt(0) == '#') {
					continue;
				}
				short[] row = new short[12];
				row[10] = Short.parseShort(t[0]);
				row[11] = Short.parseShort(t[1]);
				row[X] = Short.parseShort(t[2]);
				row[Y] = Short.parseShort(t[3]);
				row[W] = Short.parseShort(t[4]);
				row[H] = Short.parseShort(t[5]);
				row[SPRITE] = -1;
				row[LOOK] = look(t[6]);
				row[ANIM] = Short.parseShort(t[7]);
				row[FRAME] = Short.parseShort(t[8]);
				if (row[LOOK] == LOOK_TABS) {
					row[TABS] = Short.parseShort(t[9]);
					row[TAB_WIDTH] = Short.parseShort(t[10]);
				}
				if (row[10] >= layouts) {
					layouts = row[10] + 1;
				}
				rows.addElement(row);
			}
		} catch (Exception e) {
			System.out.println("layout: " + e);
		}
		table = new short[layouts][][];
		for (int i = 0; i < rows.size(); i++) {
			short[] row = (short[]) rows.elementAt(i);
			short[][] elems = table[row[10]];
			if (elems == null || elems.length <= row[11]) {
				short[][] grown = new short[row[11] + 1][];
				if (elems != null) {
					System.arraycopy(elems, 0, grown, 0, elems.length);
				}
				table[row[10]] = elems = grown;
			}
			elems[row[11]] = row;
		}
	}

	private static short look(String name) {
		if (name.equals("panel")) {
			return LOOK_PANEL;
		} else if (name.equals("tabs")) {
			return LOOK_TABS;
		} else if (name.equals("toggle")) {
			return LOOK_TOGGLE;
		} else if (name.equals("sheet")) {
			return LOOK_SHEET;
		}
		return LOOK_NONE;
	}

	/**
	 * Loads the UI banks and makes the sprite of every element with a look.
	 */
	public static void build() {
		images = new ImageBank[2];
		images[0] = new ImageBank(GameUtil.loadImage("ui_panel"));
		images[1] = new ImageBank(GameUtil.loadImage("ui_light"));
		Vector made = new Vector();
		for (int l = 0; l < table.length; l++) {
			for (int e = 0; table[l] != null && e < table[l].length; e++) {
				short[] row = table[l][e];
				if (row != null && row[LOOK] != LOOK_NONE) {
					row[SPRITE] = (short) made.size();
					made.addElement(makeSprite(row));
				}
			}
		}
		sprites = new Animation[made.size()];
		made.copyInto(sprites);
	}

	/**
	 * One frame per drawn animation, centred on the sprite position (widgets put their sprite at
	 * the centre of the rect).
	 */
	private static Animation makeSprite(short[] row) {
		int w = row[W];
		int h = row[H];
		int drawn = 1;
		if (row[LOOK] == LOOK_TABS) {
			drawn = row[TABS];
		} else if (row[LOOK] == LOOK_TOGGLE) {
			drawn = 2;
		}
		Animation a = new Animation(ANIMATIONS);
		for (int n = 0; n < ANIMATIONS; n++) {
			if (n >= drawn) {
				a.durations[n] = a.durations[drawn - 1];
				a.modules[n] = a.modules[drawn - 1];
				a.boxes[n] = a.boxes[drawn - 1];
				a.motions[n] = a.motions[drawn - 1];
				continue;
			}
			short[] mods;
			if (row[LOOK] == LOOK_TABS) {
				// the bar, then the lit tab (light inside a dark edge) where TabBar puts its selector
				int tw = row[TAB_WIDTH];
				int spacing = drawn > 1 ? (w - tw) / (drawn - 1) : 0;
				mods = concat(frame(w, h, 0, 0, w, h), frame(w, h, n * spacing, 0, tw, h));
				setBank(mods, 2 * Animation.MODULE_SIZE, 3 * Animation.MODULE_SIZE, 0);
				setBank(mods, 3 * Animation.MODULE_SIZE, 4 * Animation.MODULE_SIZE, 1);
			} else {
				mods = frame(w, h, 0, 0, w, h);
				if ((row[LOOK] == LOOK_TOGGLE && n == 1) || row[LOOK] == LOOK_SHEET) {
					setBank(mods, 0, Animation.MODULE_SIZE, 0);
					setBank(mods, Animation.MODULE_SIZE, 2 * Animation.MODULE_SIZE, 1);
				}
			}
			a.durations[n] = new short[] { 1 };
			a.modules[n] = new short[][] { mods };
			short[] box = new short[Animation.BOX_SIZE];
			box[0] = box[4] = (short) -(w >> 1);
			box[1] = box[5] = (short) -(h >> 1);
			box[2] = box[6] = (short) (w - (w >> 1));
			box[3] = box[7] = (short) (h - (h >> 1));
			a.boxes[n] = new short[][] { box };
			a.motions[n] = new byte[4];
		}
		return a;
	}

	/**
	 * Two modules: the light edge over the (x, y, fw, fh) part of a w x h rect centred on the
	 * sprite position, and the panel colour 2 px inside it.
	 */
	private static short[] frame(int w, int h, int x, int y, int fw, int fh) {
		int left = x - (w >> 1);
		int top = y - (h >> 1);
		short[] m = new short[Animation.MODULE_SIZE * 2];
		module(m, 0, 1, fw, fh, left, top);
		module(m, Animation.MODULE_SIZE, 0, fw - 4, fh - 4, left + 2, top + 2);
		return m;
	}

	private static void module(short[] m, int i, int bank, int w, int h, int ox, int oy) {
		m[i] = (short) bank;
		m[i + 1] = 0;
		m[i + 2] = 0;
		m[i + 3] = (short) (w < 0 ? 0 : w);
		m[i + 4] = (short) (h < 0 ? 0 : h);
		m[i + 5] = (short) ox;
		m[i + 6] = (short) oy;
		m[i + 7] = 0;
	}

	private static void setBank(short[] m, int from, int to, int bank) {
		for (int i = from; i < to; i += Animation.MODULE_SIZE) {
			m[i] = (short) bank;
		}
	}

	private static short[] concat(short[] a, short[] b) {
		short[] m = new short[a.length + b.length];
		System.arraycopy(a, 0, m, 0, a.length);
		System.arraycopy(b, 0, m, a.length, b.length);
		return m;
	}

	public static void release() {
		if (sprites != null) {
			for (int i = 0; i < sprites.length; i++) {
				sprites[i].release();
				sprites[i] = null;
			}
			sprites = null;
		}
		if (images != null) {
			for (int i = 0; i < images.length; i++) {
				images[i].release();
				images[i] = null;
			}
			images = null;
		}
		table = null;
	}

	private static short[] row(int layout, int elem) {
		if (table != null && layout >= 0 && layout < table.length && table[layout] != null && elem >= 0
				&& elem < table[layout].length && table[layout][elem] != null) {
			return table[layout][elem];
		}
		return NONE;
	}

	/** {x, y, width, height} of the element. */
	public static short[] readBounds(int layout, int elem) {
		short[] r = row(layout, elem);
		return new short[] { r[X], r[Y], r[W], r[H] };
	}

	/** Index of the element's sprite in sprites, -1 = none. */
	public static int findSprite(int layout, int elem) {
		return row(layout, elem)[SPRITE];
	}

	/** The element's animation, -1 = none. */
	public static int findGroup(int layout, int elem) {
		return row(layout, elem)[ANIM];
	}

	/** The element's fixed frame, -1 = none. */
	public static int findOffset(int layout, int elem) {
		return row(layout, elem)[FRAME];
	}
}
