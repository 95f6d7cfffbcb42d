package app.engine.text;

import app.engine.gfx.sprite.SpriteRegistry;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Text drawing in one of two forms.
 *
 * From a font file: the device font named by the file, so that every script (Chinese, European)
 * shows. The file is UTF-8 text, one "key value" per line, '#' starts a comment:
 * <pre>
 * face system|monospace|proportional
 * style plain|bold|italic|underlined   (or the lcdui style bits as a number)
 * size small|medium|large
 * color rrggbb
 * </pre>
 * A missing file gives the plain medium system font in black.
 *
 * From a digit strip image: DIGIT_ROWS rows of the ten digits '0'..'9' in equal cells; the row
 * picks the colour. Other characters advance one cell and draw nothing.
 */
public final class BitmapFont {

    public static final int DIGIT_ROWS = 3;

    private Font font;
    private int face = Font.FACE_SYSTEM;
    private int style = Font.STYLE_PLAIN;
    private int size = Font.SIZE_MEDIUM;
    private int color;

    private Image digits;
    private int cellW, cellH;

    public BitmapFont(String path) {
        try {
            String text = SpriteRegistry.readText(path);
            int pos = 0;
            int len = text.length();
            while (pos < len) {
                int eol = text.indexOf('\n', pos);
                if (eol < 0) {
                    eol = len;
                }
                String[] t = SpriteRegistry.tokens(text.substring(pos, eol));
                pos = eol + 1;
                if (t.length < 2 || t[0].charAt(0) == '#') {
                    continue;
                }
                String v = t[1];
                if (t[0].equals("face")) {
                    face = v.equals("monospace") ? Font.FACE_MONOSPACE
                            : v.equals("proportional") ? Font.FACE_PROPORTIONAL : Font.FACE_SYSTEM;
                } else if (t[0].equals("style")) {
                    style = v.equals("bold") ? Font.STYLE_BOLD : v.equals("italic") ? Font.STYLE_ITALIC
                            : v.equals("underlined") ? Font.STYLE_UNDERLINED
                            : v.equals("plain") ? Font.STYLE_PLAIN : Integer.parseInt(v);
                } else if (t[0].equals("size")) {
                    size = v.equals("small") ? Font.SIZE_SMALL : v.equals("large") ? Font.SIZE_LARGE
                            : Font.SIZE_MEDIUM;
                } else if (t[0].equals("color")) {
                    color = Integer.parseInt(v, 16);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        font = Font.getFont(face, style, size);
    }

    public BitmapFont(Image digits) {
        this.digits = digits;
        cellW = digits.getWidth() / 10;
        cellH = digits.getHeight() / DIGIT_ROWS;
    }

    /** Draws s at the anchor point (lcdui anchors; 0 = top left). */
    public final void drawString(Graphics g, String s, int x, int y, int anchor) {
        if (digits == null) {
            g.setFont(font);
            g.setColor(color);
            g.drawString(s, x, y, anchor);
            return;
        }
        int w = stringWidth(s);
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= w >> 1;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= w;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= cellH >> 1;
        } else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) {
            y -= cellH;
        }
        drawString(g, s, x, y, 0, 0);
    }

    /** Draws s with its top-left corner at (x, y); row picks the digit colour row. */
    public final void drawString(Graphics g, String s, int x, int y, int row, int unused) {
        if (digits == null) {
            g.setFont(font);
            g.setColor(color);
            g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
            return;
        }
        int sy = (row % DIGIT_ROWS) * cellH;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= '0' && c <= '9') {
                g.drawRegion(digits, (c - '0') * cellW, sy, cellW, cellH, 0, x + i * cellW, y,
                        Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    public final int stringWidth(String s) {
        return digits == null ? font.stringWidth(s) : s.length() * cellW;
    }

    /** Advance of s.charAt(i). */
    public final int charWidth(String s, int i) {
        return digits == null ? font.charWidth(s.charAt(i)) : cellW;
    }

    /** Width of one full character cell (a CJK ideograph for device fonts). */
    public final int getCharWidth() {
        return digits == null ? font.charWidth('\u4e2d') : cellW;
    }

    public final int lineHeight() {
        return digits == null ? font.getHeight() : cellH;
    }

    public final void setColor(int color) {
        this.color = color;
    }

    public final int getColor() {
        return color;
    }

    /** Switches to the lcdui style bits (plain 0, bold 1, italic 2, underlined 4). */
    public final void setStyle(int style) {
        this.style = style;
        if (digits == null) {
            font = Font.getFont(face, style & 7, size);
        }
    }

    public final int getStyle() {
        return style;
    }
}
