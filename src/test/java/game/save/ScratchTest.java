package game.save;

import static game.GameDriver.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class ScratchTest {
    static String units() throws Exception {
        Object[] units = (Object[]) get("game.battle.BattleScreen2", "units");
        StringBuffer b = new StringBuffer("count=" + get("game.battle.BattleScreen2", "unitCount") + " [");
        for (int i = 0; i < units.length; i++) b.append(units[i] == null ? "-" : get(units[i], "stageId") + (((Boolean) get(units[i], "inactive")).booleanValue() ? "i" : "")).append(' ');
        return b.append(']').toString();
    }
    static void add(int stage) throws Exception {
        call("game.battle.BattleScreen2", "addUnit", new Object[] {new Integer(stage)});
    }
    @Test
    public void explore() throws Exception {
        start("en-US");
        waitScreen(25);
        frames(20);
        key(FIRE);
        waitScreen(2);
        key(FIRE);
        waitScreen(17);
        add(20); add(23); add(26);
        Object[] u = (Object[]) get("game.battle.BattleScreen2", "units");
        // collect unit 0 as the game does
        call(u[0], "clearFlags", new Object[] {new Integer(0)});
        set("game.battle.BattleScreen2", "unitCount", new Integer(2));
        System.out.println("before save " + units());
        key(57);
        waitScreen(7);
        key(UP);
        key(FIRE);
        key(FIRE);
        waitScreen(2);
        key(RIGHT);
        key(FIRE);
        key(FIRE);
        waitScreen(17);
        System.out.println("after continue " + units());
        u = (Object[]) get("game.battle.BattleScreen2", "units");
        u[0] = null;
        set("game.battle.BattleScreen2", "unitCount", new Integer(2));
        add(29);
        u[0] = null;
        set("game.battle.BattleScreen2", "unitCount", new Integer(2));
        System.out.println("before hide " + units());
        set("app.config.Settings", "autoSave", Boolean.TRUE);
        call(get("game.GameCanvas", "instance"), "hideNotify", new Object[0]);
        key(53);
        frames(3);
        System.out.println("after resume " + units());
    }
}
