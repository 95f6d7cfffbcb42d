package game;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;

/**
 * Runs the game as the emulator loads it: a headless MicroEmulator (320 x 240, record store in memory)
 * starts game.CMIDlet through its own class loader, and the tests reach the running game's static
 * state by reflection and press keys on its canvas. Each test class runs in a JVM of its own.
 */
public final class GameDriver {

    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    public static final int POUND = 35;

    private static ClassLoader loader;

    private GameDriver() {
    }

    /** Starts the game once per JVM, with the given device locale, and waits for its canvas. */
    public static synchronized void start(String locale) throws Exception {
        if (loader != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        // The emulator answers microedition.locale from the JVM's default locale.
        java.util.Locale.setDefault(java.util.Locale.forLanguageTag(locale));
        Thread t = new Thread(new Runnable() {
            public void run() {
                org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--resizableDevice", "320", "240", "game.CMIDlet"});
            }
        });
        t.setDaemon(true);
        t.start();
        long end = System.currentTimeMillis() + 30000;
        while (MIDletBridge.getCurrentMIDlet() == null || canvasOrNull() == null) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("the game did not start");
            }
            Thread.sleep(50);
        }
    }

    private static Object canvasOrNull() throws Exception {
        if (MIDletBridge.getCurrentMIDlet() == null) {
            return null;
        }
        loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        return get("game.GameCanvas", "instance");
    }

    public static Class type(String name) throws Exception {
        return Class.forName(name, true, loader);
    }

    private static Field field(Class c, String name) throws Exception {
        for (Class k = c; k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(c.getName() + "." + name);
    }

    /** A static field of a class of the game. */
    public static Object get(String cls, String name) throws Exception {
        return field(type(cls), name).get(null);
    }

    /** A field of an object of the game. */
    public static Object get(Object o, String name) throws Exception {
        return field(o.getClass(), name).get(o);
    }

    public static int getInt(String cls, String name) throws Exception {
        return ((Number) get(cls, name)).intValue();
    }

    public static void set(String cls, String name, Object value) throws Exception {
        field(type(cls), name).set(null, value);
    }

    /** Calls a method of the game, static when target is a class name. */
    public static Object call(Object target, String name, Object[] args) throws Exception {
        Class c = target instanceof String ? type((String) target) : target.getClass();
        Object self = target instanceof String ? null : target;
        for (Class k = c; k != null; k = k.getSuperclass()) {
            Method[] ms = k.getDeclaredMethods();
            for (int i = 0; i < ms.length; i++) {
                if (ms[i].getName().equals(name) && ms[i].getParameterTypes().length == args.length) {
                    ms[i].setAccessible(true);
                    return ms[i].invoke(self, args);
                }
            }
        }
        throw new NoSuchMethodException(c.getName() + "." + name);
    }

    /** The timer values of the script clock: [3] farm level, [4] gold, [6] pasture level. */
    public static int timer(int i) throws Exception {
        return ((int[]) get("app.engine.timer.Clock", "timers"))[i];
    }

    public static void setTimer(int i, int v) throws Exception {
        ((int[]) get("app.engine.timer.Clock", "timers"))[i] = v;
    }

    public static int screen() throws Exception {
        return getInt("game.GameCanvas", "screenId");
    }

    /** Presses and releases a key on the device, then waits for two frames to pass. */
    public static void key(int code) throws Exception {
        keyEvent("keyPressed", code);
        Thread.sleep(30);
        keyEvent("keyReleased", code);
        Thread.sleep(200);
    }

    /** Key events reach the canvas on the display's event thread, between two paints, as on a device. */
    private static void keyEvent(final String method, final int code) throws Exception {
        final Object canvas = get("game.GameCanvas", "instance");
        final Exception[] failure = new Exception[1];
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
            public void run() {
                try {
                    call(canvas, method, new Object[] {new Integer(code)});
                } catch (Exception e) {
                    failure[0] = e;
                }
            }
        });
        Thread.sleep(20);
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    public static void keys(int code, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            key(code);
        }
    }

    /** Waits until the game shows the given screen id. */
    public static void waitScreen(int id) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (screen() != id) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("screen " + id + " expected, showing " + screen());
            }
            Thread.sleep(50);
        }
        Thread.sleep(300);
    }

    /** Picks language list entry i (0 English) after the logo and waits for the main menu. */
    public static void chooseLanguage(int i) throws Exception {
        waitScreen(25);
        while (((Number) get(get("game.GameCanvas", "currentScreen"), "logoFrames")).intValue() > 0) {
            frames(1);
        }
        keys(DOWN, i);
        key(FIRE);
        waitScreen(2);
    }

    /** Starts in English and opens the farm with a new game (main menu entry 0). */
    public static void toFarm() throws Exception {
        start("en-US");
        chooseLanguage(0);
        key(FIRE);
        waitScreen(17);
    }

    /** Waits a number of the game's 90 ms frames. */
    public static void frames(int n) throws Exception {
        Thread.sleep(90L * n);
    }
}
