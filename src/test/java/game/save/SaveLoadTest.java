package game.save;

import static game.GameDriver.*;
import static game.battle.FarmTest.*;
import static game.save.Play.*;
import static org.junit.Assert.*;

import java.util.Hashtable;

import org.junit.Test;

/** Save and exit from the farm, then continue: the same farm and pasture come back, a harvested plot still harvested. */
public class SaveLoadTest {

    @Test
    public void saveAndExitThenContinueRestoresFarmAndPasture() throws Exception {
        menu();
        press(FIRE, GAME, "screenId");
        waitScreen(17);
        setTimer(4, 777);
        setTimer(3, 2);
        ((short[]) get("app.engine.timer.Clock", "values"))[0] = 99;
        call(GAME, "addItem", new Object[] {new Integer(0), new Integer(2), new Integer(5)});
        Hashtable seeds = (Hashtable) get(GAME, "itemsA");
        Object plot = farm()[1][2];
        call(plot, "plant", new Object[] {seeds.elements().nextElement()});
        Object fence = call("game.item.Command", "create", new Object[] {new Byte((byte) 1), new Short((short) 41)});
        ((int[]) get(fence, "data"))[2] = 1;
        call(plot, "applyItem", new Object[] {fence});
        // a turnip harvested and left uncleared
        Object harvested = ripe(ready(farm()[0][0], 0));
        cursorState();
        hover(harvested, 8);
        key(FIRE);
        assertEquals(4, count(table("itemsB").get("0")));
        addAnimal(20);
        addAnimal(23);
        addAnimal(26);
        // the chick is collected as the collect key does it: it fades out in its slot, off the count
        call(((Object[]) get("game.battle.BattleScreen2", "units"))[0], "collect", new Object[] {new Integer(0)});
        set("game.battle.BattleScreen2", "unitCount", new Integer(2));

        saveAndExit();
        assertTrue(hasSave());
        setTimer(4, 0);
        seeds.clear();
        ((short[]) get("app.engine.timer.Clock", "values"))[0] = 0;

        continueGame(17);
        assertEquals(0, getInt(GAME, "mode"));
        assertEquals(777, timer(4));
        assertEquals(2, timer(3));
        assertEquals(99, ((short[]) get("app.engine.timer.Clock", "values"))[0]);
        seeds = (Hashtable) get(GAME, "itemsA");
        assertEquals(1, seeds.size());
        assertEquals(4, count(seeds.elements().nextElement()));
        assertEquals(2, plantedPlots());
        // the harvested plot offers clear, not a second harvest
        cursorState();
        hover(farm()[0][0], 10);
        key(FIRE);
        assertNull(get(farm()[0][0], "cropType"));
        assertEquals(4, count(table("itemsB").get("0")));
        plot = farm()[1][2];
        assertEquals(2, num(plot, "cropId"));
        assertEquals(21, num(plot, "animSpeed"));
        assertEquals(Boolean.TRUE, get(plot, "fenced"));
        assertEquals(50, num(plot, "fenceLevel"));
        // the calf and the lamb, not the collected chick in the lamb's place
        assertEquals(2, getInt("game.battle.BattleScreen2", "unitCount"));
        assertTrue(animals(), animals().startsWith("23 26 -"));
    }
}
