package game;

import app.engine.text.BitmapFont;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static helpers: images, streams, random numbers, outlined text and rectangles.
 */
public final class GameUtil {

    // images by name, and the names in load order; GameCanvas drops both at exit
    public static Hashtable imageCache = new Hashtable();
    public static Vector imageList = new Vector();

    private static final Random random = new Random();

    /**
     * Loads "/" + name + ".png" once and keeps it. A missing image prints the error and gives
     * null.
     */
    public static Image loadImage(String name) {
        Image image = (Image) imageCache.get(name);
        if (image == null) {
            try {
                image = Image.createImage("/" + name + ".png");
                imageCache.put(name, image);
                imageList.addElement(name);
            } catch (IOException e) {
                System.out.println("image " + name + ": " + e);
            }
        }
        return image;
    }

    // uniform in [min, max)
    public static int random(int min, int max) {
        if (max <= min) {
            return min;
        }
        return min + (random.nextInt() >>> 1) % (max - min);
    }

    public static int power(int base, int exp) {
        int result = 1;
        for (int i = 0; i < exp; i++) {
            result *= base;
        }
        return result;
    }

    // len bytes big-endian at offset, sign-extended
    public static int readBits(byte[] data, int offset, int len) {
        if (len <= 0) {
            return 0;
        }
        int value = data[offset];
        for (int i = 1; i < len; i++) {
            value = (value << 8) | (data[offset + i] & 0xff);
        }
        return value;
    }

    public static short readShort(byte hi, byte lo) {
        return (short) ((hi << 8) | (lo & 0xff));
    }

    // int length (-1 for null), then the shorts
    public static short[] readArray(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < 0) {
            return null;
        }
        short[] array = new short[length];
        for (int i = 0; i < length; i++) {
            array[i] = in.readShort();
        }
        return array;
    }

    public static void writeArray(short[] array, DataOutputStream out) throws IOException {
        if (array == null) {
            out.writeInt(-1);
            return;
        }
        out.writeInt(array.length);
        for (int i = 0; i < array.length; i++) {
            out.writeShort(array[i]);
        }
    }

    public static int[] readIntArray(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < 0) {
            return null;
        }
        int[] array = new int[length];
        for (int i = 0; i < length; i++) {
            array[i] = in.readInt();
        }
        return array;
    }

    public static void writeIntArray(int[] array, DataOutputStream out) throws IOException {
        if (array == null) {
            out.writeInt(-1);
            return;
        }
        out.writeInt(array.length);
        for (int i = 0; i < array.length; i++) {
            out.writeInt(array[i]);
        }
    }

    /**
     * Splits after each separator and keeps it on its piece, so joining the pieces gives the text
     * back: "a b" gives "a " and "b". Chinese text has no spaces, so each CJK character (from
     * U+2E80) also ends a piece, and the word wrap can break between them.
     */
    public static String[] split(String text, char separator) {
        Vector pieces = new Vector();
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == separator || text.charAt(i) >= '\u2e80') {
                pieces.addElement(text.substring(start, i + 1));
                start = i + 1;
            }
        }
        if (start < text.length() || pieces.size() == 0) {
            pieces.addElement(text.substring(start));
        }
        String[] result = new String[pieces.size()];
        pieces.copyInto(result);
        return result;
    }

    /**
     * Text in color with a one-pixel outline, in the text font (GameCanvas.textFont). Any
     * anchor works, VCENTER included.
     */
    public static void drawString(Graphics g, String text, int x, int y, int anchor, int color,
            int outline) {
        BitmapFont font = GameCanvas.textFont;
        int width;
        int height;
        if (font != null) {
            width = font.stringWidth(text);
            height = font.lineHeight();
        } else {
            width = g.getFont().stringWidth(text);
            height = g.getFont().getHeight();
        }
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= width / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= width;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= height / 2;
        } else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) {
            y -= height;
        }
        int saved = font != null ? font.getColor() : g.getColor();
        drawPlain(g, font, text, x - 1, y, outline);
        drawPlain(g, font, text, x + 1, y, outline);
        drawPlain(g, font, text, x, y - 1, outline);
        drawPlain(g, font, text, x, y + 1, outline);
        drawPlain(g, font, text, x, y, color);
        if (font != null) {
            font.setColor(saved);
        } else {
            g.setColor(saved);
        }
    }

    private static void drawPlain(Graphics g, BitmapFont font, String text, int x, int y,
            int color) {
        if (font != null) {
            font.setColor(color);
            font.drawString(g, text, x, y, Graphics.TOP | Graphics.LEFT);
        } else {
            g.setColor(color);
            g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    // overlap of two {left, top, right, bottom} rectangles
    public static boolean intersects(short[] a, short[] b) {
        return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
    }

    // dims the whole screen; a null Graphics draws nothing
    public static void drawOverlay(Graphics g) {
        if (g == null) {
            return;
        }
        shade(g, 0x80000000);
    }

    private static Image shadeImage;
    private static int shadeAlpha;

    /**
     * Covers the 320x240 screen with black of the given alpha (in the top byte), in bands of 16
     * rows. The band is an image, since drawRGB may not blend alpha; it is rebuilt only when the
     * alpha changes.
     */
    public static void shade(Graphics g, int alpha) {
        if (shadeImage == null || shadeAlpha != alpha) {
            int[] band = new int[320 * 16];
            for (int i = 0; i < band.length; i++) {
                band[i] = alpha;
            }
            shadeImage = Image.createRGBImage(band, 320, 16, true);
            shadeAlpha = alpha;
        }
        for (int y = 0; y < 240; y += 16) {
            g.drawImage(shadeImage, 0, y, Graphics.TOP | Graphics.LEFT);
        }
    }
}
