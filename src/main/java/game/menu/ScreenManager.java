/*
 * Static holder for the active menu screen. setMode builds a screen object for a mode number, and
 * update and render forward to that screen each frame while aiming the shared arrow sprite at
 * BaseScreen.selectedCell. The constructor creates the arrow sprite and resets its trail, so it
 * must run before update is called.
 */
package game.menu;

import app.ui.TrailRenderer;

import javax.microedition.lcdui.Graphics;

public final class ScreenManager {

    private static int currentMode = 0;
    private static int previousMode;
    public static TrailRenderer arrowSprite;
    public static BaseScreen currentScreen;
    public static FarmScreen questScreen;

    public ScreenManager() {
        if (arrowSprite == null) {
            arrowSprite = new TrailRenderer("myarrow");
        }
        previousMode = -1;
        arrowSprite.resetTrail(null);
    }

    /**
     * previousMode takes the old currentMode before the check, so the old screen is disposed only
     * when the number changes and the previous mode was not -1. Calling the same mode again builds
     * a fresh screen without disposing the old one. Modes 0 and 2 create a ShopMenu with that
     * number as its screen type, 1 and 3 each create a StoreScreen, and an unlisted mode assigns
     * nothing.
     */
    public static void setMode(int mode) {
        previousMode = currentMode;
        currentMode = mode;
        if (mode != previousMode && previousMode != -1 && currentScreen != null) {
            currentScreen.dispose();
        }
        switch (currentMode) {
            case 0:
                currentScreen = new ShopMenu(0);
                return;
            case 1:
                currentScreen = new StoreScreen();
                return;
            case 2:
                currentScreen = new ShopMenu(2);
                return;
            case 3:
                currentScreen = new StoreScreen();
                return;
            case 100:
                questScreen = null;
                // questScreen and currentScreen end up pointing to the same FarmScreen.
                currentScreen = questScreen= new FarmScreen();
                return;
            case 101:
                currentScreen = new MapScreen();
                return;
            case 105:
                currentScreen = new SettingsScreen();
                return;
            case 106:
                currentScreen = new HelpScreen();
                return;
        }
    }

    public static void dispose() {
        if (currentScreen != null) {
            currentScreen.dispose();
            currentScreen = null;
        }
    }

    /**
     * The screen updates first, so the arrow follows the cell chosen in this same frame.
     */
    public static void update() {
        currentScreen.update();
        arrowSprite.setTarget(BaseScreen.selectedCell);
    }

    public static void render(Graphics g) {
        currentScreen.render(g);
    }
}
