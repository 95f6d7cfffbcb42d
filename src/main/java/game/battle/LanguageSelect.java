/*
 * Language picker. For the first 15 painted frames it shows a logo on white and ignores input,
 * then lists six language images with an arrow beside the selected one. Up and down wrap the index
 * within 0..5, and confirm stores index + 1 in GameCanvas.loadStep, the language code
 * LoadingScreen reads, before switching to screen 16. init lays out one rectangle per image, and
 * paint2 uses it to place both label and arrow.
 */
package game.battle;

import app.ui.Rect;
import game.GameCanvas;
import game.GameUtil;
import game.input.Input;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 语言选择屏幕
 */
public final class LanguageSelect implements Screen {

    // 选项间距
    private int itemSpacing = 20;
    // 语言标签纹理
    private Image[] itemImages;
    // 标签区域
    private Rect[] itemBounds;
    // 选择箭头纹理
    private Image arrowImage;
    // Logo纹理
    private Image logoImage;
    // Logo显示计时
    private int logoFrames = 15;
    // 当前选中语言索引
    private int selectedIndex = 0;

    /**
     * 每帧逻辑更新
     */
    public final void update() {
        if (logoFrames <= 0) {
            if (Input.isPressed(1)) {   // 上移
                selectedIndex--;
                if (selectedIndex < 0) {
                    selectedIndex = 5;
                }
            }
            if (Input.isPressed(2)) {   // 下移
                selectedIndex++;
                if (selectedIndex >= 6) {
                    selectedIndex = 0;
                }
            }
            if (Input.isPressed(16384)) {  // 确认
                // Index 0 becomes code 1, for which LoadingScreen keeps its ...En strings and
                // reads no text files; index 5 becomes code 6.
                GameCanvas.loadStep = selectedIndex + 1;
                GameCanvas.setScreen(16);
            }
        }
    }

    /**
     * 释放资源
     */
    public final void release() {
        for (int i = 0; i < 6; i++) {
            itemImages[i] = null;
        }
        itemImages = null;
        arrowImage = null;
    }

    /**
     * 初始化语言列表
     * 加载所有语言标签纹理并计算区域
     */
    public final void init() {
        itemImages = new Image[6];
        itemBounds = new Rect[6];

        int centerY = 0;
        int totalHeight = 0;
        int alignY = 0;
        int totalItemHeight = 0;

        for (int i = 0; i < 6; i++) {
            itemImages[i] = GameUtil.loadImage(
                new StringBuffer().append("Language").append(i).toString());
            itemBounds[i] = new Rect(0, 0);

            // 计算居中位置
            centerY = 320 - itemImages[i].getWidth() >> 1;
            // Top margin that centres six images and five gaps in 240 pixels; for example, height
            // 20 and spacing 20 give (240 - (100 + 120)) >> 1 = 10.
            totalHeight = (240 - (5 * itemSpacing + itemImages[i].getHeight() * 6)) >> 1;
            alignY = i * itemImages[i].getHeight() + i * itemSpacing - (itemSpacing >> 1);
            totalItemHeight = totalHeight + alignY;
            totalItemHeight -= 10;

            int bw = itemImages[i].getWidth();
            // Padding the height by one spacing above and below makes paint2's centre y + h/2 +
            // spacing. With the numbers above, item 2 gets y = 10 + 70 - 10 = 70 and centre 70 +
            // 30 = 100, which is margin + 2*(h + spacing) + h/2.
            int bh = itemImages[i].getHeight() + (itemSpacing << 1);

            itemBounds[i].setRect(centerY, totalItemHeight, bw, bh);
        }

        arrowImage = GameUtil.loadImage("LanguageArrow");
    }

    /**
     * 渲染
     */
    public final void paint2(Graphics g) {
        if (logoFrames > 0) {
            // Logo显示阶段
            if (logoImage == null) {
                logoImage = GameUtil.loadImage("logo");
            }
            GameCanvas.clearScreen(g, 16777215);
            g.drawImage(logoImage, 160, 120, 3);
            // Counted per paint call, not per update; update accepts input only once this has
            // reached 0.
            logoFrames--;
            return;
        }

        GameCanvas.clearScreen(g, 0);

        // 绘制所有语言标签
        for (int i = 0; i < 6; i++) {
            g.drawImage(itemImages[i],
                160,
                itemBounds[i].getY() + (itemBounds[i].getHeight() >> 1),
                javax.microedition.lcdui.Graphics.HCENTER | javax.microedition.lcdui.Graphics.VCENTER);
        }

        // 绘制选择箭头
        g.drawImage(arrowImage,
            itemBounds[this.selectedIndex].getX() + itemBounds[this.selectedIndex].getWidth() + itemSpacing / 2,
            itemBounds[this.selectedIndex].getY() + itemSpacing,
            0);
    }
}
