package game.save;

import static game.GameDriver.*;

/** The player's way through the menus for the save tests. */
final class Play {

    static final String GAME = "game.GameCanvas";

    private Play() {
    }

    static Object value(Object owner, String field) throws Exception {
        return owner instanceof String ? get((String) owner, field) : get(owner, field);
    }

    /** Presses a key until owner.field changes (up to three times); fails when it never does. */
    static void press(int code, Object owner, String field) throws Exception {
        Object before = value(owner, field);
        for (int i = 0; i < 3; i++) {
            key(code);
            for (int f = 0; f < 15; f++) {
                if (!before.equals(value(owner, field))) {
                    return;
                }
                frames(1);
            }
        }
        throw new AssertionError("key " + code + " left " + field + " at " + before + " on screen " + screen()
                + ", paused " + get(GAME, "paused"));
    }

    static Object screenObject() throws Exception {
        return get(GAME, "currentScreen");
    }

    /** Boots in English, picks the language and waits for the main menu. */
    static void menu() throws Exception {
        start("en-US");
        chooseLanguage(0);
    }

    /** In the game: key 9, row 3 (up from row 0), confirm, confirm the prompt. */
    static void saveAndExit() throws Exception {
        press(57, GAME, "screenId");
        waitScreen(7);
        press(UP, "game.menu.SettingsScreen", "selected");
        press(FIRE, get(get("game.menu.ScreenManager", "currentScreen"), "closeButton"), "visible");
        press(FIRE, GAME, "screenId");
        waitScreen(2);
    }

    /** Main menu row 1, confirm, confirm the continue prompt. */
    static void continueGame(int screen) throws Exception {
        press(RIGHT, "game.battle.MainMenu", "cursor");
        press(FIRE, get(screenObject(), "footerBar"), "visible");
        press(FIRE, GAME, "screenId");
        waitScreen(screen);
    }

    static boolean hasSave() throws Exception {
        return ((Boolean) call("game.save.SaveManager", "hasFarmSave", new Object[0])).booleanValue();
    }

    static Object[][] farm() throws Exception {
        return (Object[][]) get("game.battle.BattleScreen", "playerGrid");
    }

    static int plantedPlots() throws Exception {
        int n = 0;
        Object[][] grid = farm();
        for (int i = 0; i < grid.length; i++) {
            for (int j = 0; j < grid[i].length; j++) {
                n += ((Integer) get(grid[i][j], "cropId")).intValue() != -1 ? 1 : 0;
            }
        }
        return n;
    }

    /** The animals' stages, slot by slot ("-" for an empty slot). */
    static String animals() throws Exception {
        Object[] units = (Object[]) get("game.battle.BattleScreen2", "units");
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < units.length; i++) {
            b.append(units[i] == null ? "-" : String.valueOf(get(units[i], "stageId"))).append(' ');
        }
        return b.toString().trim();
    }

    static void addAnimal(int id) throws Exception {
        call("game.battle.BattleScreen2", "addUnit", new Object[] {new Integer(id)});
    }
}
