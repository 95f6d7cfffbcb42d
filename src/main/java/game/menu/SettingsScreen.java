/*
 * Runs a four-row settings menu whose row is the static selected value, wrapping from 0 to 3.
 * modeLabel shows the row as its frame. Row 0 leaves the screen, row 1 flips Settings.enabled and
 * starts or stops sound 0 or 1 by mode, row 2 opens screen 24, and row 3 opens a confirmation
 * panel. While that panel is open, update handles only input 20480, which saves, clears both
 * battle screens and goes to screen 2, and input 8192, which closes the panel.
 */
package game.menu;

import app.engine.data.Assets;
import app.config.Settings;
import app.ui.PagedGrid;
import app.ui.SpriteView;
import app.ui.TextPanel;
import game.GameCanvas;
import game.battle.BattleScreen;
import game.battle.BattleScreen2;
import game.input.Input;
import game.save.SaveManager;

import javax.microedition.lcdui.Graphics;

/**
 * Settings and options screen.
 */
public final class SettingsScreen extends BaseScreen {
	/**
	 * Public and static so another screen can choose the row. init sets it back to 0, so any value
	 * set before init is lost.
	 */
	public static int selected;
    private SpriteView modeLabel;
    private SpriteView toggleLabel;
    private SpriteView closeButton;
    private TextPanel panelBox;

    static {
    	selected = 0;
    }
    
    public SettingsScreen() {
        this.init();
    }

    public final void init() {
    	// selected is reset before super.init, so every rebuild starts on row 0.
    	selected = 0;
        super.init();
        this.layers = new PagedGrid[2];
        this.layers[0] = new PagedGrid(0, 0, 0, 8);
        this.layers[0].addExtra(new SpriteView(5, 1));

        this.modeLabel = (SpriteView) this.layers[0].addExtra(new SpriteView(5, 2));
        this.modeLabel.activate();
        this.modeLabel.setFrame(0);

        this.toggleLabel = (SpriteView) this.layers[0].addExtra(new SpriteView(5, 3));
        this.toggleLabel.activate();
        // Frame 1 means enabled and frame 0 means disabled; every toggle below keeps that mapping.
        if (Settings.enabled) {
            this.toggleLabel.setFrame(1);
        } else {
            this.toggleLabel.setFrame(0);
        }

        this.layers[0].initBounds();

        // The confirmation panel is kept outside the layers and starts hidden. render paints it on
        // its own, and update uses closeButton.visible as the "panel open" flag.
        this.closeButton = new SpriteView(16, 1);
        this.closeButton.visible = false;
        this.panelBox = new TextPanel(16, 2);
        this.panelBox.visible = false;
        this.panelBox.font = GameCanvas.bigFont;
        this.panelBox.setColor(0xffd872);
        this.panelBox.setText(Assets.texts[71]);
    }
    
    /**
     * Both panel widgets are always shown or hidden together, so closeButton.visible alone tells
     * whether the panel is open.
     */
    private void setPanelVisible(boolean visible) {
        this.closeButton.visible = visible;
        this.panelBox.visible = visible;
    }

    public final void render(Graphics g) {
        super.render(g);
        // The panel widgets are painted after the layers, so they draw on top of the menu.
        this.closeButton.paint(g);
        this.panelBox.paint(g);
    }

    public final void update() {
    	// the row label follows selected, which HelpScreen sets to 2 after this screen's init
    	modeLabel.setFrame(selected);
    	/**
    	 * handle panel-visible state separately when the overlay panel is shown
    	 */
    	if (closeButton.visible) {
    		// Saving runs before BattleScreen and BattleScreen2 are cleared, and the screen switch
    		// comes last.
    		if (Input.isPressed(20480)) {
                /**
                 * save on confirm
                 */
                SaveManager.saveAll();
                
                BattleScreen.clearBoards();
                BattleScreen2.reset();
                GameCanvas.setScreen(2);
            }
            
    		if (Input.isPressed(8192)) {
                /**
                 * close the panel
                 */
    			this.setPanelVisible(false);
            }
            // Returning here skips all menu input, so 8192 only closes the panel and does not also
            // leave the screen.
            return;
    	}
    	
        if (Input.isPressed(20480)) {
            // Acts on the row shown by modeLabel. Rows outside 0 to 3 cannot occur, because the up
            // and down handlers wrap selected.
            switch (selected) {
                case 0:
                    if (GameCanvas.mode == 0) {
                        GameCanvas.setScreen(17);
                    } else {
                        GameCanvas.setScreen(19);
                    }
                    break;
                case 1:
                    // Sound id 0 is used in mode 0 and id 1 in any other mode, for both play and
                    // stop.
                    Settings.enabled = !Settings.enabled;
                    if (Settings.enabled) {
                    	if (GameCanvas.mode == 0) {
                            Settings.play(0);
                        } else {
                            Settings.play(1);
                        }
                    	this.toggleLabel.setFrame(1);
                    } else {
                    	if (GameCanvas.mode == 0) {
                            Settings.stop(0);
                        } else {
                            Settings.stop(1);
                        }
                    	this.toggleLabel.setFrame(0);
                    }
                    break;
                case 2:
                    /**
                     * show Help submenu
                     */
                    GameCanvas.setScreen(24);
                    break;
                case 3:
                    /**
                     * show the save-and-exit confirmation panel
                     */
                    this.setPanelVisible(true);
                    
            }
        }

        // On row 1, inputs 4 and 8 each flip the setting in the same way as confirming does.
        if (Input.isPressed(4) && selected == 1) {
            Settings.enabled = !Settings.enabled;
            if (Settings.enabled) {
                Settings.play(GameCanvas.mode == 0 ? 0 : 1);
                this.toggleLabel.setFrame(1);
            } else {
                Settings.stop(GameCanvas.mode == 0 ? 0 : 1);
                this.toggleLabel.setFrame(0);
            }
        }
        if (Input.isPressed(8) && selected == 1) {
            Settings.enabled = !Settings.enabled;
            if (Settings.enabled) {
                Settings.play(GameCanvas.mode == 0 ? 0 : 1);
                this.toggleLabel.setFrame(1);
            } else {
                Settings.stop(GameCanvas.mode == 0 ? 0 : 1);
                this.toggleLabel.setFrame(0);
            }
        }

        // Moving up from row 0 wraps to 3, and moving down from row 3 wraps to 0. The label is
        // updated at once.
        if (Input.isPressed(1)) {
        	selected--;
        	if (selected < 0) {
        		selected = 3;
            }
        	modeLabel.setFrame(selected);
        }
        if (Input.isPressed(2)) {
        	selected++;
        	if (selected >= 4) {
        		selected = 0;
            }
        	modeLabel.setFrame(selected);
        }
        

        // Input 512 also leaves, to screen 17 in mode 0 or screen 19 otherwise.
        if (Input.isPressed(8192) || Input.isPressed(512)) {
            if (GameCanvas.mode == 0) {
                GameCanvas.setScreen(17);
            } else {
                GameCanvas.setScreen(19);
            }
        }
    }

    public final void dispose() {
        super.dispose();
    }
}
