/*
 * Shows the farm or ranch scene with a ScreenManager overlay on top, or the main-menu picture when
 * GameCanvas.prevScreenId is 2. The scene is not redrawn every frame. init, prepareBuffer and
 * paint2 render it into one shared 320x240 off-screen image, and paint2 then only blits that image
 * unless needsRedraw asks for another render. Each render points SpriteRegistry.sprites at
 * Assets.resourceList and puts the old list back afterwards. The image, buffer and overlay are
 * static, so all instances share them until release drops the image and overlay.
 */
package game.battle;

import app.core.graphics.ImageBank;
import app.engine.gfx.sprite.SpriteRegistry;
import app.engine.data.Assets;
import game.GameCanvas;
import game.GameUtil;
import game.menu.ScreenManager;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏主场景屏幕
 * 负责农场、牧场场景的渲染
 */
public final class GameViewScreen implements Screen {

    // 主菜单图片
    private static Image titleImage = null;
    // 屏幕管理器
    public static ScreenManager overlay = null;
    // 传给屏幕管理器的模式
    private int mode = 0;
    // 场景缓冲区，用于缓存绘制结果
    private static Image sceneBuffer = null;
    // 是否需要重新绘制场景
    private static boolean needsRedraw = false;

    /**
     * 构造函数：初始化屏幕管理器
     * @param mode 目标模式
     */
    public GameViewScreen(int mode) {
        this.mode = 0;
        if (overlay == null) {
            overlay = new ScreenManager();
        }
        this.mode = mode;
        // 从主菜单进入时预加载主菜单图片
        if (GameCanvas.prevScreenId == 2 && titleImage == null) {
            // Loaded only once, and release clears it, so the next construction while prevScreenId
            // is 2 loads it again.
            titleImage = GameUtil.loadImage("mainMenu");
        }
    }

    /**
     * 每帧逻辑更新
     */
    public final void update() {
        ScreenManager.update();
    }

    /**
     * 释放所有资源
     */
    public final void release() {
        ScreenManager.dispose();
        titleImage = null;
        overlay = null;
    }

    /**
     * 绘制场景内容（根据当前模式调用对应视图绘制）
     */
    private static void drawScene(Graphics g) {
        // Any mode other than 0 or 1 leaves the target untouched.
        switch (GameCanvas.mode) {
            case 0: // 农场模式
                BattleScreen.drawScene(g);
                break;
            case 1: // 牧场模式
                BattleScreen2.drawScene(g);
                break;
        }
    }

    /**
     * 初始化屏幕
     * 设置模式并预渲染场景缓冲区
     */
    public final void init() {
        ScreenManager.setMode(this.mode);

        // 不是从主菜单进入时预渲染场景到缓冲区
        if (GameCanvas.prevScreenId != 2) {
            if (sceneBuffer == null) {
                // Created at most once and reused by init, prepareBuffer and paint2, so each
                // render draws over the previous content of the same image.
                sceneBuffer = Image.createImage(320, 240);
            }
            Graphics g = sceneBuffer.getGraphics();

            // 临时切换到游戏素材列表进行绘制
            ImageBank[] backup = SpriteRegistry.sprites;
            // The scene drawers must see the game resource list, while the overlay rendered later
            // must see the previous list, so the swap is undone right after drawScene.
            SpriteRegistry.sprites = Assets.resourceList;
            drawScene(g);
            SpriteRegistry.sprites = backup;
        }
    }

    /**
     * 重新渲染场景缓冲区
     * 并标记需要在下次绘制时再次渲染场景
     */
    public static void prepareBuffer() {
        if (GameCanvas.prevScreenId != 2) {
            // The buffer is rendered here and also flagged, so the next paint2 renders it a second
            // time before blitting.
            needsRedraw = true;
            if (sceneBuffer == null) {
                sceneBuffer = Image.createImage(320, 240);
            }
            Graphics g = sceneBuffer.getGraphics();

            // 临时切换到游戏素材列表进行绘制
            ImageBank[] backup = SpriteRegistry.sprites;
            SpriteRegistry.sprites = Assets.resourceList;
            drawScene(g);
            SpriteRegistry.sprites = backup;
        }
    }

    /**
     * 渲染场景
     * 从主菜单进入时绘制主菜单图片，否则绘制缓冲区内容
     */
    public final void paint2(Graphics g) {
        // When prevScreenId is 2, init, prepareBuffer and this method all skip the scene buffer,
        // so only the title image and the overlay appear.
        if (GameCanvas.prevScreenId == 2) {
            // 从主菜单进入：显示主菜单图片
            g.drawImage(titleImage, 160, 120, 3);
        } else {
            // 绘制场景缓冲区
            if (needsRedraw) {
                needsRedraw = false;
                if (sceneBuffer == null) {
                    sceneBuffer = Image.createImage(320, 240);
                }
                Graphics buffer = sceneBuffer.getGraphics();

                // 临时切换到游戏素材列表进行绘制
                ImageBank[] backup = SpriteRegistry.sprites;
                SpriteRegistry.sprites = Assets.resourceList;
                drawScene(buffer);
                SpriteRegistry.sprites = backup;
            }
            // Anchor 20 is TOP|LEFT (16 + 4), so the buffer covers the screen from the origin;
            // anchor 3 above is HCENTER|VCENTER, centring the title at 160,120.
            g.drawImage(sceneBuffer, 0, 0, 20);
        }

        // 最后绘制屏幕管理器的内容
        ScreenManager.render(g);
    }

    public GameViewScreen() {}
}
