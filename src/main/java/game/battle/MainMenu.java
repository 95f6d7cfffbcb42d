/*
 * Main menu with six entries: new game, continue, screens 9, 10 and 22, and exit.
 * footerBar.visible selects between normal navigation, where up and down move a wrapping cursor
 * shown by titleBar, and a confirmation prompt whose text and confirm action depend on state. New
 * game wipes saves (after a prompt when a farm save exists) and resets shared game state before
 * opening screen 3 in phase 0. Continue loads the farm save and opens screen 3 in phase 1.
 */
package game.battle;

import app.ui.SpriteView;
import app.ui.TextPanel;
import app.engine.timer.Clock;
import app.engine.data.Assets;
import app.config.Settings;
import game.Camera;
import game.GameCanvas;
import game.GameUtil;
import game.input.Input;
import game.save.SaveManager;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 主菜单界面
 * 显示游戏主菜单，包含新游戏、继续游戏、离开等选项
 */
public final class MainMenu implements Screen {

    /**
     * Loaded once by init and kept static; the help and settings screens check it for null and
     * draw it as their background.
     */
    public static Image backgroundImage;   // 背景图片

    private SpriteView titleBar;           // 标题栏动画（显示当前菜单项）
    /**
     * Static, so the highlighted entry survives leaving and re-entering the menu.
     */
    private static int cursor = 0;
    private SpriteView footerBar;          // 提示条动画
    private TextPanel menuList;        // 提示文字面板
    /**
     * Prompt kind: 0 means no save, 1 exit, 2 overwrite save and 3 continue. It picks both the
     * text in showPrompt and the confirm action in update.
     */
    private byte state = 0;

    public MainMenu() {
        // 偏移表（未使用）
        int[] offsets = {-1, -2, -3, -4, -6, -9, -13, -14, -15, -16, -15, -14, -13, -9, -6, -4, -3, -2, -1, 1, 2, 3, 4, 6, 9,
                13, 14, 15, 16, 15, 14, 13, 9, 6, 4, 3, 2, 1};
    }

    /**
     * 显示提示文本条
     * 根据当前菜单状态设置对应的提示文字
     * @param visible true显示提示，false隐藏提示
     */
    private void showPrompt(boolean visible) {
        // Panel and bar are shown and hidden together, and update tests footerBar.visible to tell
        // whether a prompt is open.
        this.menuList.visible = visible;
        this.footerBar.visible = visible;
        if (visible) {
            switch (this.state) {
                case 0: // 无存档提示
                    this.menuList.setText(Assets.texts[73]);
                    break;
                case 1: // 退出游戏提示
                    this.menuList.setText(Assets.texts[70]);
                    break;
                case 2: // 新游戏确认（已有存档）
                    this.menuList.setText(Assets.texts[72]);
                    break;
                case 3: // 继续游戏提示
                    this.menuList.setText(Assets.texts[75]);
            }
        }
    }

    /**
     * 每帧逻辑更新
     * 处理菜单选择、提示响应和游戏启动/退出
     */
    public final void update() {
        if (this.footerBar.visible) { // 提示已显示
            // Either confirm key accepts. The menu branch's key 20480 is these same two bits
            // combined (16384 + 4096).
            if (Input.isPressed(16384) || Input.isPressed(4096)) {
                switch (this.state) {
                    case 0: // 关闭提示
                        this.showPrompt(false);
                        break;
                    case 1: // 退出游戏
                        GameCanvas.running = false;
                        break;
                    case 2: // 新游戏确认（覆盖存档）
                        // Only this path deletes saves; a new game with no existing farm save just
                        // resets the state.
                        SaveManager.clearAllSaves(); // 删除所有存档
                        resetGame();
                        GameCanvas.phase = 0;
                        GameCanvas.setScreen(3);
                        break;
                    case 3: // 继续游戏
                        GameCanvas.phase = 1;
                        SaveManager.loadFarm();
                        GameCanvas.setScreen(3);
                }
            }
            // Back closes any open prompt without acting, whatever the state.
            if (Input.isPressed(8192)) {  // 取消提示
                this.footerBar.visible = false;
                this.menuList.visible = false;
            }
            // Returning here stops menu navigation from reacting to the same key press while a
            // prompt is open.
            return;
        }

        // 无提示显示时处理菜单导航
        if (Input.isPressed(4)) { // 上移
            cursor--;
            if (cursor < 0) {
                cursor = 5;
            }
            this.titleBar.setSpeed(cursor);
        }
        if (Input.isPressed(8)) { // 下移
            cursor++;
            if (cursor > 5) {
                cursor = 0;
            }
            this.titleBar.setSpeed(cursor);
        }
        if (Input.isPressed(20480)) { // 选择
            switch (cursor) {
                case 0: // 新游戏
                    if (SaveManager.hasFarmSave()) {
                        this.state = 2;
                        this.showPrompt(true); // 显示覆盖确认
                    } else {
                        resetGame();
                        GameCanvas.phase = 0;
                        GameCanvas.setScreen(3);
                    }
                    break;
                case 1: // 继续游戏
                    if (SaveManager.hasFarmSave()) {
                        this.state = 3;
                        this.showPrompt(true); // 显示继续提示
                    } else {
                        this.state = 0;
                        this.showPrompt(true); // 无存档时显示提示
                    }
                    break;
                case 2:
                    GameCanvas.setScreen(9);
                    break;
                case 3:
                    GameCanvas.setScreen(10);
                    break;
                case 4:
                    GameCanvas.setScreen(22);
                    break;
                case 5: // 离开
                    this.state = 1;
                    this.showPrompt(true); // 显示退出确认
            }
        }
    }

    /**
     * 释放主菜单资源
     * 释放标题条
     */
    public final void release() {
        this.titleBar.dispose();
    }

    /**
     * 初始化主菜单
     * 加载背景图片，创建标题条和提示条，设置初始菜单项
     */
    public final void init() {
        if (backgroundImage == null) {
            backgroundImage = GameUtil.loadImage("fengm");
        }

        this.titleBar = new SpriteView(11, 1);       // 标题条动画
        // Re-applies the remembered cursor to the fresh titleBar after re-entry.
        this.titleBar.setSpeed(cursor);

        this.footerBar = new SpriteView(16, 1);    // 提示条动画
        this.footerBar.visible = false;
        this.menuList = new TextPanel(16, 2);        // 提示文字面板
        this.menuList.visible = false;
        this.menuList.font = GameCanvas.bigFont;
        this.menuList.setColor(16767090);      // 设置颜色

        if (Settings.enabled) { // 音乐开启
            // Only when music is enabled, track 1 is stopped before track 0 starts.
            Settings.stop(1);
            Settings.play(0);
        }
    }

    /**
     * 渲染主菜单
     * @param g 画笔对象
     */
    public final void paint2(Graphics g) {
        g.drawImage(backgroundImage, 0, 0, 0);
        this.titleBar.paint(g);

        if (this.cursor == 10) { // "更多游戏"标签
            g.setColor(16767861);
            g.fillRect(129, 217, 51, 18);
            GameCanvas.moreFont.setColor(0xFF0000); // 红色
            GameCanvas.moreFont.drawString(g, "更多游戏", 160, 218, Graphics.HCENTER | Graphics.TOP);
        }

        this.footerBar.paint(g);
        this.menuList.paint(g);
    }

    /**
     * 重置游戏数据
     * 清空所有游戏状态，准备开始新游戏
     */
    private static void resetGame() {
        // Sets shared state to new-game values: mode 0, zero counters and stock, cleared
        // collections, zeroed Clock arrays and the camera at the origin.
        GameCanvas.mode = 0;
        BattleScreen2.feedStock = 0;
        BattleScreen.spentCount = 0;
        GameCanvas.initialized = false;
        GameCanvas.dirty = false;
        // The eight collections are cleared only when itemsA exists; the other seven are not
        // checked on their own.
        if (GameCanvas.itemsA != null) {
            GameCanvas.itemsA.clear();
            GameCanvas.itemsB.clear();
            GameCanvas.equipA.clear();
            GameCanvas.equipB.clear();
            GameCanvas.itemsC.clear();
            GameCanvas.itemsD.clear();
            GameCanvas.itemsE.clear();
            GameCanvas.equipC.clear();
        }
        GameCanvas.coinCount = 0;
        // Targets reset to -1 while the counts reset to 0.
        GameCanvas.coinTarget = -1;
        GameCanvas.gemCount = 0;
        GameCanvas.gemTarget = -1;
        for (int i = 0; i < Clock.timers.length; i++) {
            Clock.timers[i] = 0;
        }
        for (int i = 0; i < Clock.values.length; i++) {
            Clock.values[i] = 0;
        }
        for (int i = 0; i < Clock.states.length; i++) {
            Clock.states[i] = 0;
        }
        for (int i = 0; i < Clock.ownerIds.length; i++) {
            Clock.ownerIds[i] = 0;
        }
        // Set after the zeroing loop, which would otherwise overwrite it, so timer 7 starts at -1
        // while every other timer starts at 0.
        Clock.timers[7] = -1;
        BattleScreen.clearBoards();
        BattleScreen2.reset();
        Camera.camX = 0;
        Camera.camY = 0;
    }
}
