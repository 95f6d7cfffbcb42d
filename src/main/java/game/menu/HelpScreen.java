package game.menu;

import app.ui.PagedGrid;
import app.ui.SpriteView;
import app.ui.TextPanel;
import game.GameCanvas;
import game.input.Input;

import javax.microedition.lcdui.Graphics;

/**
 * Manual / help screen display.
 */
public final class HelpScreen extends BaseScreen {
    private TextPanel textPanel;

    /**
     * Calls init right away, so the layers and text panel exist as soon as the screen is
     * constructed.
     */
    public HelpScreen() {
        this.textPanel = null;
        this.init();
    }
    
    public final void init() {
        super.init();
        this.layers = new PagedGrid[1];
        this.layers[0] = new PagedGrid(0, 0, 0, 2);
        this.layers[0].addExtra(new SpriteView(14, 1));
        this.textPanel = (TextPanel) this.layers[0].addExtra(new TextPanel(14, 2));
        this.textPanel.setColor(0xffd872);
        this.textPanel.enableScroll();
        /**
         * Game instructions & tips
         */
        this.textPanel.setText(
        		// menu navigation instructions
                "菜单操作:|左软键和中间键确定,右软键返回,方向键/2864键进行选择" +
                // in-game keyboard shortcuts
                "|游戏中操作:|1,3,7,9键对应打开商店,仓库,工具和设置界面,设置见面返回主菜单时会自动进行存档,0键进行农场和牧场的切换" +
                // tips about plant/animal lifecycle
                "|提示:|植物生虫,长草,缺水都无法生长,动物需要购买饲料否则出现饥饿图标时无法成长");
        // Rebuilt after setText so the scroll bar covers the whole help text.
        this.textPanel.rebuildScrollBar("scrollbar");
    }

    public final void render(Graphics g) {
        super.render(g);
    }

    public final void update() {
    	// let the scroll panel handle input to scroll the text
        this.textPanel.handleInput();
        // Key 8192 goes back to the settings screen.
        if (Input.isPressed(8192)) {
        	// return to settings screen and restore the selected help row
            GameCanvas.setScreen(7);
            // SettingsScreen.init resets selected to 0, so this row index survives only if that
            // init does not run after this line. Row 2 is the help entry.
            SettingsScreen.selected = 2;
        }
    }

    public final void dispose() {
        super.dispose();
    }
}
