package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class CMIDlet extends MIDlet {

    public static CMIDlet midlet;
    private GameCanvas canvas;

    public CMIDlet() {
        midlet = this;
    }

    protected void startApp() {
        if (canvas == null) {
            // A Chinese locale keeps the Chinese text and skips the language screen; any other
            // locale opens it (firstRun false makes the canvas show screen 25).
            String locale = System.getProperty("microedition.locale");
            GameCanvas.firstRun = locale != null && locale.startsWith("zh");
            canvas = new GameCanvas();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    // stops the run loop; safe to call more than once
    public void destroyApp(boolean unconditional) {
        GameCanvas.running = false;
    }
}
