/*
 * Starts the game under the zh-CN locale and checks that it skips the language screen (25) and
 * reaches the menu, screen 2, as a first run. Chinese labels, texts, item names and tasks must
 * already be loaded at that point. The test then opens about, expects the Chinese support line as
 * its title, and returns to the menu.
 */
package game.battle;

import static game.GameDriver.*;
import static game.battle.StartTest.*;
import static org.junit.Assert.*;


import org.junit.BeforeClass;
import org.junit.Test;

/** Start-up in a Chinese locale: no language screen, Chinese text from the *_CN.bin files. */
public class StartChineseTest {

    @BeforeClass
    public static void boot() throws Exception {
        start("zh-CN");
    }

    @Test
    public void chineseLocaleGoesStraightToLoadingInChinese() throws Exception {
        assertNotEquals(25, screen());
        waitScreen(2);
        assertEquals(Boolean.TRUE, get("game.GameCanvas", "firstRun"));
        // Without a language choice, loadStep is 0 and the previous screen is 16, whereas the
        // German run leaves loadStep at 3.
        assertEquals(0, getInt("game.GameCanvas", "loadStep"));
        assertEquals(16, getInt("game.GameCanvas", "prevScreenId"));
        assertEquals("读取中...", get("game.res.LocalizedText", "loadingLabelEn"));
        assertEquals("按5键继续", get("game.res.LocalizedText", "promptContinueEn"));
        assertEquals("没有找到存档。", ((String[]) get("app.engine.data.Assets", "texts"))[73]);
        assertEquals("萝卜种子", ((String[][]) get("game.item.ItemTable", "texts"))[0][0]);
        assertEquals("壮大农场", ((String[]) get("app.engine.timer.Clock", "tasks"))[0]);
        // about shows the Chinese support line
        open(3);
        waitScreen(10);
        assertEquals("客服电话：|010-5550-0100", get(panel("title"), "text"));
        key(SOFT_RIGHT);
        waitScreen(2);
    }
}
