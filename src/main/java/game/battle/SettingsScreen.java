package game.battle;

import app.ui.SpriteView;
import app.ui.TextPanel;
import app.config.Settings;
import game.GameCanvas;
import game.input.Input;

import javax.microedition.lcdui.Graphics;

/**
 * 设定界面（音乐开关）
 * 仅包含音乐开关功能
 */
public final class SettingsScreen implements Screen {
    // 标题动画精灵
    private SpriteView titleBar;
    // 音乐开关图标
    private SpriteView soundIcon;
    // 标题文字面板
    private TextPanel footerText;

    /**
     * 每帧逻辑更新
     * 处理音乐开关和返回操作
     */
    public final void update() {
        // 检测左右方向键或确认键
        if (Input.isPressed(4) || Input.isPressed(8) || Input.isPressed(16384)) {
            // The assignment flips enabled and the test uses the new value; several of these keys
            // in one frame still toggle only once, since the checks are joined by ||.
            if (Settings.enabled = !Settings.enabled) {  // 切换音乐开关
                Settings.play(0);
                // Frame 1 means music on and frame 0 off, matching init.
                this.soundIcon.setFrame(1);
            } else {
                Settings.stop(0);
                this.soundIcon.setFrame(0);
            }
        }
        if (Input.isPressed(8192)) { // 返回主菜单
            // saved on leaving, as the emulator's own Exit ends the program without the save in run()
            game.save.SaveManager.saveOptions();
            GameCanvas.setScreen(2);
        }
    }

    /**
     * 释放设定界面资源
     * 释放标题动画、音乐开关图标和标题文字面板
     */
    public final void release() {
        // Requires init to have run, since all three fields start null.
        this.titleBar.dispose();
        this.soundIcon.dispose();
        this.footerText.dispose();
    }

    /**
     * 初始化设定界面
     * 创建标题动画、音乐开关图标和标题文字面板，设置音乐开关初始状态
     */
    public final void init() {
        this.titleBar = new SpriteView(15, 1);      // 创建标题动画
        this.soundIcon = new SpriteView(15, 2);     // 创建音乐开关图标
        this.footerText = new TextPanel(15, 3);     // 创建标题文字面板
        this.soundIcon.activate();
        if (Settings.enabled) { // 音乐开启状态
            this.soundIcon.setFrame(1);
        } else {
            this.soundIcon.setFrame(0);
        }
    }

    /**
     * 渲染设定界面
     * @param g 画笔对象
     */
    public final void paint2(Graphics g) {
        if (MainMenu.backgroundImage != null) {
            g.drawImage(MainMenu.backgroundImage, 0, 0, 0); // 绘制背景
        }
        this.titleBar.paint(g);      // 绘制标题动画
        this.soundIcon.paint(g);    // 绘制音乐开关图标
    }
}
