/*
 * Scrollable help page. init builds a title sprite and a text panel filled with fixed help text.
 * update forwards input to the panel for scrolling and returns to screen 2 on key 8192, and paint2
 * draws the shared main-menu background, if it is loaded, under both.
 */
package game.battle;

import app.ui.SpriteView;
import app.ui.TextPanel;
import game.GameCanvas;
import game.input.Input;

import javax.microedition.lcdui.Graphics;

/**
 * 游戏说明屏幕
 */
public final class HelpScreen implements Screen {

    // 标题动画精灵
    private SpriteView header = null;
    // 说明文本面板
    private TextPanel helpText = null;

    /**
     * 每帧逻辑更新
     * 处理滚动输入和返回操作
     */
    public final void update() {
        // update and release dereference fields that only init assigns, so init must run before
        // either.
        this.helpText.handleInput();  // 上下滚动
        if (Input.isPressed(8192)) {           // 返回主菜单
            GameCanvas.setScreen(2);
        }
    }

    /**
     * 释放游戏帮助屏幕资源
     * 释放标题动画和说明文本面板
     */
    public final void release() {
        this.header.dispose();           // 释放标题动画
        this.helpText.dispose();      // 释放说明文本面板
    }

    /**
     * 初始化游戏帮助屏幕
     * 创建标题动画和说明文本面板，设置说明文本内容
     */
    public final void init() {
        this.header = new SpriteView(14, 1); // 创建标题动画
        this.helpText = new TextPanel(14, 2); // 创建说明文本面板
        this.helpText.setColor(16767090);        // 设置文本面板颜色
        this.helpText.enableScroll();              // 启用滚动功能
        this.helpText.setText("菜单操作:|左软键和中间键确定,右软键返回,方向键/2864键进行选择|" +
                        "游戏中操作:|1,3,7,9键对应打开商店,仓库,工具和设置界面,设置见面返回主菜单时会自动进行存档,0键进行农场和牧场的切换|" +
                        "提示:|植物生虫,长草,缺水都无法生长,动物需要购买饲料否则出现饥饿图标时无法成长");  // 设置说明文本内容
        // Called only after setText, once the panel holds its final text.
        this.helpText.rebuildScrollBar("scrollbar");          // 设置滚动条
    }

    /**
     * 渲染游戏帮助屏幕
     * @param g 画笔对象
     */
    public final void paint2(Graphics g) {
        if (MainMenu.backgroundImage != null) {
            g.drawImage(MainMenu.backgroundImage, 0, 0, 0);  // 绘制背景
        }
        this.header.paint(g);            // 绘制标题动画
        this.helpText.paint(g);        // 绘制说明文本面板
    }
}
