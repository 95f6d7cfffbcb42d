package app.engine.gfx.sprite;

import app.core.graphics.ImageBank;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The installed image banks that every Sprite draw resolves bank indices against, and the loader
 * of animation files. Callers swap {@link #sprites} (game banks, UI banks) around their draws.
 *
 * Animation file: UTF-8 text read line by line; '#' starts a comment line, tokens are separated by
 * spaces:
 * <pre>
 * bank &lt;index&gt; &lt;image&gt;                 image bank index, image "/" + name + ".png"
 * sprite &lt;id&gt; &lt;count&gt;                  starts pool entry id with count animations
 * anim &lt;dx&gt; &lt;dy&gt; &lt;ax&gt; &lt;ay&gt;             starts the next animation with its 4 motion bytes
 * frame &lt;ticks&gt;                       starts the next frame of the animation
 * box &lt;type&gt; &lt;l&gt; &lt;t&gt; &lt;r&gt; &lt;b&gt;         box of the frame: 0 visual, 1 hit
 * pts &lt;v4&gt; ... &lt;v9&gt;                  further points of the frame (Sprite.bounds[4..9])
 * mod &lt;bank&gt; &lt;sx&gt; &lt;sy&gt; &lt;w&gt; &lt;h&gt; &lt;ox&gt; &lt;oy&gt; &lt;mirror&gt;   module: source rect, offset, 1 = mirrored
 * end                                ends the entry; animations not listed repeat the last one
 * </pre>
 */
public final class SpriteRegistry {

    /** Installed bank list; null draws nothing. */
    public static ImageBank[] sprites;

    /**
     * Fills pool[id] for every id in ids (ascending; null loads every entry) and, in place, the
     * banks those animations use. A missing or broken file leaves the slots as they were.
     */
    public static void load(String path, int[] ids, Animation[] pool, ImageBank[] banks) {
        try {
            String text = readText(path);
            Vector bankNames = new Vector();
            int pos = 0;
            int len = text.length();
            boolean wanted = false;
            int id = -1;
            int count = 0;
            Vector anims = null;     // of Vector (frames) ; frame = Object[] {Short ticks, Vector mods, short[] box}
            Vector frames = null;
            Vector mods = null;
            short[] box = null;
            byte[] motion = null;
            Vector motions = null;
            while (pos < len) {
                int eol = text.indexOf('\n', pos);
                if (eol < 0) {
                    eol = len;
                }
                String[] t = tokens(text.substring(pos, eol));
                pos = eol + 1;
                if (t.length == 0 || t[0].charAt(0) == '#') {
                    continue;
                }
                String key = t[0];
                if (key.equals("bank")) {
                    int index = Integer.parseInt(t[1]);
                    if (bankNames.size() <= index) {
                        bankNames.setSize(index + 1);
                    }
                    bankNames.setElementAt(t[2], index);
                } else if (key.equals("sprite")) {
                    id = Integer.parseInt(t[1]);
                    count = Integer.parseInt(t[2]);
                    wanted = id < pool.length && contains(ids, id);
                    anims = new Vector();
                    motions = new Vector();
                    frames = null;
                    mods = null;
                } else if (!wanted) {
                    continue;
                } else if (key.equals("anim")) {
                    frames = new Vector();
                    motion = new byte[4];
                    for (int i = 0; i < 4; i++) {
                        motion[i] = (byte) Integer.parseInt(t[1 + i]);
                    }
                    anims.addElement(frames);
                    motions.addElement(motion);
                } else if (key.equals("frame")) {
                    mods = new Vector();
                    box = new short[Animation.BOX_SIZE];
                    frames.addElement(new Object[] {new Short(Short.parseShort(t[1])), mods, box});
                } else if (key.equals("box")) {
                    int type = Integer.parseInt(t[1]);
                    for (int i = 0; i < 4; i++) {
                        box[type * 4 + i] = Short.parseShort(t[2 + i]);
                    }
                } else if (key.equals("pts")) {
                    for (int i = 0; i < 6; i++) {
                        box[8 + i] = Short.parseShort(t[1 + i]);
                    }
                } else if (key.equals("mod")) {
                    short[] m = new short[Animation.MODULE_SIZE];
                    for (int i = 0; i < Animation.MODULE_SIZE; i++) {
                        m[i] = Short.parseShort(t[1 + i]);
                    }
                    mods.addElement(m);
                    int b = m[0];
                    if (b < banks.length && banks[b] == null && b < bankNames.size()
                            && bankNames.elementAt(b) != null) {
                        banks[b] = new ImageBank(Image.createImage(
                                SpriteRegistry.class.getResourceAsStream("/" + bankNames.elementAt(b) + ".png")));
                    }
                } else if (key.equals("end")) {
                    pool[id] = build(count, anims, motions);
                    wanted = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Animation build(int count, Vector anims, Vector motions) {
        if (count < anims.size()) {
            count = anims.size();
        }
        Animation a = new Animation(count);
        for (int n = 0; n < count; n++) {
            if (n >= anims.size()) {
                // not listed: repeat the last listed animation (shared arrays)
                a.durations[n] = a.durations[n - 1];
                a.modules[n] = a.modules[n - 1];
                a.boxes[n] = a.boxes[n - 1];
                a.motions[n] = a.motions[n - 1];
                continue;
            }
            Vector frames = (Vector) anims.elementAt(n);
            int fc = frames.size();
            a.durations[n] = new short[fc];
            a.modules[n] = new short[fc][];
            a.boxes[n] = new short[fc][];
            a.motions[n] = (byte[]) motions.elementAt(n);
            for (int f = 0; f < fc; f++) {
                Object[] fr = (Object[]) frames.elementAt(f);
                a.durations[n][f] = ((Short) fr[0]).shortValue();
                Vector mods = (Vector) fr[1];
                short[] flat = new short[mods.size() * Animation.MODULE_SIZE];
                for (int m = 0; m < mods.size(); m++) {
                    System.arraycopy((short[]) mods.elementAt(m), 0, flat, m * Animation.MODULE_SIZE,
                            Animation.MODULE_SIZE);
                }
                a.modules[n][f] = flat;
                a.boxes[n][f] = (short[]) fr[2];
            }
        }
        return a;
    }

    private static boolean contains(int[] ids, int id) {
        if (ids == null) {
            return true;
        }
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                return true;
            }
        }
        return false;
    }

    /** Reads a whole UTF-8 resource as a String. */
    public static String readText(String path) throws java.io.IOException {
        InputStream in = SpriteRegistry.class.getResourceAsStream(path);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), "UTF-8");
    }

    /** Splits a line at spaces, tabs and carriage returns. */
    public static String[] tokens(String line) {
        Vector v = new Vector();
        int i = 0;
        int n = line.length();
        while (i < n) {
            while (i < n && line.charAt(i) <= ' ') {
                i++;
            }
            int start = i;
            while (i < n && line.charAt(i) > ' ') {
                i++;
            }
            if (i > start) {
                v.addElement(line.substring(start, i));
            }
        }
        String[] t = new String[v.size()];
        v.copyInto(t);
        return t;
    }
}
