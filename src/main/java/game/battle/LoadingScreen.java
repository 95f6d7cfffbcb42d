/*
 * Drives startup loading. init picks the loading-caption and continue-prompt strings for the
 * chosen language and starts a LoadingThread, which calls advanceLoad until the static progress
 * counter loadStep reaches 100. Two counters share that name: GameCanvas.loadStep is the language
 * code set by LanguageSelect, while this class's own loadStep is loading progress. update moves
 * the caption's wave offset and opens screen 2 once progress reaches 100, and paint2 stays blank
 * until step 1 has created textFont. loadScript separately reads one per-language script file into
 * Clock.scriptLines.
 */
package game.battle;

import app.engine.timer.Clock;
import app.engine.data.Assets;
import app.engine.text.BitmapFont;
import app.config.Settings;
import app.ui.Layouts;
import game.Component;
import game.GameCanvas;
import game.GameUtil;
import game.item.ItemTable;
import game.res.LocalizedText;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 加载屏幕
 * 显示加载进度，初始化各语言资源，加载游戏脚本文本
 */
public final class LoadingScreen implements Screen {

    // 启动屏纹理
    private Image splashImage = null;
    // 加载进度
    private static int loadStep = 0;
    // 字幕滚动位置
    private int textPos;

    /**
     * 每帧逻辑更新，控制字幕滚动和加载进度
     */
    public final void update() {
        // textPos cycles from the caption length up to the last WAVE_HEIGHTS index. For example, a
        // 5-character caption and a 40-entry table give 5, 6, …, 39, then back to 5.
        this.textPos++;
        if (this.textPos > Component.WAVE_HEIGHTS.length - 1) {
            this.textPos = LocalizedText.loadingLabelEn.length();
        }
        if (loadStep >= 100) {
            // 加载完成，进入主菜单
            GameCanvas.setScreen(2);
        }
    }

    /**
     * 释放启动屏纹理
     */
    public final void release() {
        this.splashImage = null;
    }

    /**
     * 初始化加载屏幕，设置语言资源并启动加载线程
     */
    public final void init() {
        // Progress restarts at 0 on every init, before the thread is started, so the thread's loop
        // runs through all steps again.
        loadStep = 0;

        // 根据所选语言切换文本资源
        switch (GameCanvas.loadStep) {
            case 0: // 中文
                // Code 0 also sets GameCanvas.firstRun. Code 1 leaves the ...En strings unchanged.
                GameCanvas.firstRun = true;
                LocalizedText.loadingLabelEn = LocalizedText.loadingLabelZh;
                LocalizedText.promptContinueEn = LocalizedText.promptContinueZh;
                break;
            case 1:
                break;
            case 2: // 法文
                LocalizedText.loadingLabelEn = LocalizedText.loadingLabelFr;
                LocalizedText.promptContinueEn = LocalizedText.promptContinueFr;
                break;
            case 3: // 德文
                LocalizedText.loadingLabelEn = LocalizedText.loadingLabelDe;
                LocalizedText.promptContinueEn = LocalizedText.promptContinueDe;
                break;
            case 4: // 意大利文
                LocalizedText.loadingLabelEn = LocalizedText.loadingLabelIt;
                LocalizedText.promptContinueEn = LocalizedText.promptContinueIt;
                break;
            case 5: // 西班牙文
                LocalizedText.loadingLabelEn = LocalizedText.loadingLabelEs;
                LocalizedText.promptContinueEn = LocalizedText.promptContinueEs;
                break;
            case 6: // 葡萄牙文
                LocalizedText.loadingLabelEn = LocalizedText.loadingLabelPt;
                LocalizedText.promptContinueEn = LocalizedText.promptContinuePt;
                break;
        }

        // Starting at the caption length keeps textPos - j at 1 or more for every character index
        // j that paint2 uses.
        this.textPos = LocalizedText.loadingLabelEn.length();

        // 启动后台加载线程
        new LoadingThread().start();

        // 加载启动屏图片
        this.splashImage = GameUtil.loadImage("fengm");
    }

    /**
     * 渲染加载屏，显示滚动字幕和启动屏图片
     */
    public final void paint2(Graphics g) {
        GameCanvas.clearScreen(g, 0);

        // 等待字体加载完成
        if (GameCanvas.textFont == null) {
            // textFont is assigned on the loading thread at step 1, and until then only the black
            // clear is shown.
            return;
        }

        // 绘制启动屏图片
        g.drawImage(this.splashImage, 0, 0, 0);

        // 绘制滚动字幕（每个字符单独绘制，实现滚动效果）
        for (int j = 0; j < LocalizedText.loadingLabelEn.length(); j++) {
            g.setColor(16770143);
            // Each character sits CHAR_STEP pixels right of the previous one and is raised by
            // WAVE_HEIGHTS[textPos - j]. Neighbours therefore read consecutive table entries, and
            // the wave shifts by one entry per update.
            GameUtil.drawString(g,
                LocalizedText.loadingLabelEn.substring(j, j + 1),
                2 + j * Component.CHAR_STEP,
                240 - Component.WAVE_HEIGHTS[this.textPos - j],
                Graphics.BOTTOM | Graphics.LEFT,
                16119760, 6432559);
        }
    }

    /**
     * 从脚本文件加载游戏文本到Clock.scriptLines
     * @param scriptId 脚本ID
     */
    public static void loadScript(int scriptId) {
        // Code 1 has no script file, so Clock.scriptLines keeps what it already holds.
        if (GameCanvas.loadStep == 1) {
            return;
        }

        String lang = "";
        switch (GameCanvas.loadStep) {
            case 0: lang = "CN.bin"; break;
            case 1: break;
            case 2: lang = "FR.bin"; break;
            case 3: lang = "GE.bin"; break;
            case 4: lang = "IT.bin"; break;
            case 5: lang = "SP.bin"; break;
            case 6: lang = "BR_PT.bin"; break;
        }

        DataInputStream in = null;
        try {
            // For example, scriptId 3 with language code 2 gives /bin/script3_FR.bin.
            String filePath = new StringBuffer()
                .append("/bin/script").append(scriptId).append("_").append(lang).toString();

            in = new DataInputStream("".getClass().getResourceAsStream(filePath));
            // A missing resource gives a null stream, so this read throws and the catch below
            // prints it, leaving the lines unchanged.
            int count = in.readInt();

            // A count mismatch only prints a warning. The loop still reads exactly
            // scriptLines.length strings, so a shorter file ends in an exception, with the entry
            // being read already set to null.
            if (count != Clock.scriptLines.length) {
                System.out.println("警告-脚本文本数量5不一致");
            }

            for (int i = 0; i < Clock.scriptLines.length; i++) {
                Clock.scriptLines[i] = null;
                Clock.scriptLines[i] = in.readUTF();
            }

            in.close();
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    // ==================== 加载线程调用的方法 ====================

    /**
     * 获取当前加载步骤（供LoadingThread调用）
     */
    static int getLoadStep() {
        return loadStep;
    }

    /**
     * 执行下一步加载
     */
    static void advanceLoad() {
        try {
            // The counter is raised before the step's work, so a step that throws is still counted
            // and is not retried; the outer catch swallows the exception and the thread moves on.
            loadStep++;

            // Only steps 1-4, 9, 10, 12, 13, 80 and 90 do work; every other value up to 100 just
            // advances the counter.
            if (loadStep == 1) {
                // Once textFont exists, paint2 starts drawing.
                GameCanvas.textFont = new BitmapFont("/bin/font.bin");
                GameCanvas.moreFont = new BitmapFont("/bin/more_font.bin");
            } else if (loadStep == 2) {
                Assets.init();
            }
            else if (loadStep == 3) {
                System.gc();
            }
            else if (loadStep == 4) {
                GameCanvas.bigFont = new BitmapFont("/bin/big_font.bin");
            }
            else if (loadStep == 6 || loadStep == 7 || loadStep == 8){
            }

            else if (loadStep == 9) {
                Clock.init();
            }

            else if (loadStep == 10) {
                Assets.loadExtras();
            }
            else if (loadStep == 11) {
            }
            else if (loadStep == 12) {
                Assets.loadGroup(0);
            }
            else if (loadStep == 13) {
                Layouts.loadData();
                Layouts.build();
            }
            else if (loadStep == 80) {
                ItemTable.load();
                // Columns 3 and 1 of rows 0-2 of ItemTable.values seed the two scores and the
                // board sizes, so ItemTable.load must fill values first.
                GameCanvas.scoreB = ItemTable.values[0][3];
                GameCanvas.scoreA = ItemTable.values[0][1];
                BattleScreen.gridRows = ItemTable.values[1][3];
                BattleScreen.gridCols = ItemTable.values[1][1];
                BattleScreen.enemyRows = ItemTable.values[2][3];
                BattleScreen.enemyCols = ItemTable.values[2][1];
            }
            else if (loadStep == 90) {
                // Code 1 reads no text files. Every other code replaces the UI strings, item texts
                // and task texts from /bin files whose names end in the language suffix.
                if (GameCanvas.loadStep != 1) {
                    String lang = "";
                    switch (GameCanvas.loadStep) {
                        case 0: lang = "CN.bin"; break;
                        case 2: lang = "FR.bin"; break;
                        case 3: lang = "GE.bin"; break;
                        case 4: lang = "IT.bin"; break;
                        case 5: lang = "SP.bin"; break;
                        case 6: lang = "BR_PT.bin"; break;
                    }
                    DataInputStream in = null;
                    try {
                        String filePath = new StringBuffer().append("/bin/string_").append(lang).toString();
                        in = new DataInputStream("".getClass().getResourceAsStream(filePath));

                        // All six files share one try block, so a failure in one skips the files
                        // after it; Settings.init below still runs.
                        int count = in.readInt();

                        if (count != Assets.texts.length) {
                            System.out.println("警告-文本数量不一致");
                        }

                        for (int i = 0; i < Assets.texts.length; i++) {
                            Assets.texts[i] = null;
                            Assets.texts[i] = in.readUTF();
                        }
                        in.close();

                        filePath = new StringBuffer().append("/bin/goods_name_").append(lang).toString();
                        in = new DataInputStream("".getClass().getResourceAsStream(filePath));

                        count = in.readInt();

                        if (count != ItemTable.texts.length) {
                            System.out.println("警告-物品名称数量不一致");
                        }

                        for (int i = 0; i < ItemTable.texts.length; i++) {
                            // Column 0 gets names, column 2 short descriptions and column 1 long
                            // descriptions.
                            ItemTable.texts[i][0] = null;
                            ItemTable.texts[i][0] = in.readUTF();
                        }
                        in.close();

                        filePath = new StringBuffer().append("/bin/goods_short_").append(lang).toString();
                        in = new DataInputStream("".getClass().getResourceAsStream(filePath));

                        count = in.readInt();

                        if (count != ItemTable.texts.length) {
                            System.out.println("警告-物品描述数量不一致");
                        }

                        for (int i = 0; i < ItemTable.texts.length; i++) {
                            ItemTable.texts[i][2] = null;
                            ItemTable.texts[i][2] = in.readUTF();
                        }

                        in.close();

                        filePath = new StringBuffer().append("/bin/goods_long_").append(lang).toString();
                        in = new DataInputStream("".getClass().getResourceAsStream(filePath));

                        count = in.readInt();

                        if (count != ItemTable.texts.length) {
                            System.out.println("警告-物品详细描述数量不一致");
                        }

                        for (int i = 0; i < ItemTable.texts.length; i++) {
                            ItemTable.texts[i][1] = null;
                            ItemTable.texts[i][1] = in.readUTF();
                        }
                        in.close();

                        filePath = new StringBuffer().append("/bin/taskname_").append(lang).toString();
                        in = new DataInputStream("".getClass().getResourceAsStream(filePath));

                        count = in.readInt();

                        // Names and contents interleave in Clock.tasks, with names at even indexes
                        // and contents at odd ones. These loops run to the file's count rather
                        // than the array length, so a count above tasks.length / 2 overruns the
                        // array and ends in the catch.
                        if (count != Clock.tasks.length >> 1) {
                            System.out.println("警告-任务名称数量不一致");
                        }

                        for (int i = 0; i < count; i++) {
                            Clock.tasks[i << 1] = null;
                            Clock.tasks[i << 1] = in.readUTF();
                        }
                        in.close();

                        filePath = new StringBuffer().append("/bin/taskcontent_").append(lang).toString();
                        in = new DataInputStream("".getClass().getResourceAsStream(filePath));

                        count = in.readInt();

                        if (count != Clock.tasks.length >> 1) {
                            System.out.println("警告-任务内容数量不一致");
                        }

                        for (int i = 0; i < count; i++) {
                            Clock.tasks[(i << 1) + 1] = null;
                            Clock.tasks[(i << 1) + 1] = in.readUTF();
                        }
                        in.close();
                    } catch (Exception e) {
                        System.out.println(e.toString());
                    }
                }
                // Runs for every language, after any text files have been read.
                Settings.init();
            }
        } catch (Exception exception) {
            // 忽略加载异常
        }
    }
}
