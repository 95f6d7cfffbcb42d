package game.save;

import static game.GameDriver.*;
import static game.save.Play.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** The music setting of the options screen is in the options record when the game starts again. */
public class OptionsTest {

    @Test
    public void musicOffSurvivesARestart() throws Exception {
        menu();
        press(LEFT, "game.battle.MainMenu", "cursor");
        press(LEFT, "game.battle.MainMenu", "cursor");
        press(FIRE, GAME, "screenId");
        waitScreen(22);
        press(FIRE, "app.config.Settings", "enabled");
        assertEquals(Boolean.FALSE, get("app.config.Settings", "enabled"));
        press(SOFT_RIGHT, GAME, "screenId");
        waitScreen(2);

        // a new start has music on until the canvas reads the options record
        set("app.config.Settings", "enabled", Boolean.TRUE);
        call("game.save.SaveManager", "loadOptions", new Object[0]);
        assertEquals(Boolean.FALSE, get("app.config.Settings", "enabled"));
    }
}
