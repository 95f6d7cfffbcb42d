/*
 * Builds a two-layer menu: layer 0 holds a one-cell tab bar, and layer 1 a column of three text
 * panels filled from category 0 or 1. Before that, init clears GameCanvas.initialized and
 * GameCanvas.dirty and sets the matching battle sprite back to animation 0. Each update filters
 * one input, runs BaseScreen's update, turns inputs 4 and 8 on a tab cell into a category reload,
 * and shows a quest label after the timer reaches 10. Input 8192 leaves to screen 17 in mode 0 and
 * to screen 19 otherwise.
 */
package game.menu;

import app.ui.PagedGrid;
import app.ui.SpriteView;
import app.ui.TabBar;
import app.ui.TextPanel;
import app.ui.Widget;
import game.GameCanvas;
import game.battle.BattleScreen;
import game.battle.BattleScreen2;
import game.input.Input;
import game.quest.QuestBook;

import javax.microedition.lcdui.Graphics;

/**
 * Screen with a tab bar and a column of text entries that show tooltips.
 */
public final class FarmScreen extends BaseScreen {
    /**
     * Static, and replaced on every init. setPage relies on it, so it must be assigned before the
     * setPage call at the end of init.
     */
    private static TabBar tabBar;

    public FarmScreen() {
        // The QuestBook is created only once and kept in GameCanvas.questBook across screen changes.
        if (GameCanvas.questBook == null) {
            GameCanvas.questBook = new QuestBook();
        }

        // init runs only after questBook is known to exist.
        this.init();
    }

    /**
     * Every layer is rebuilt from scratch, so calling init again throws away the earlier widgets
     * and the cursor state.
     */
    public final void init() {
    	// reset the initialized flag
    	if (GameCanvas.initialized) {
    		GameCanvas.initialized = false;
    		// put the quest marker back to animation 0
            if (GameCanvas.mode == 0) {
                // Mode 0 resets BattleScreen's right slot, and any other mode resets
                // BattleScreen2's unit B. The dirty branch below follows the same rule for the
                // left slot and unit A.
                BattleScreen.rightSlot.sprite.setAnimation(0);
            } else {
                BattleScreen2.unitB.sprite.setAnimation(0);
            }
        }

    	// reset the dirty flag
        if (GameCanvas.dirty) {
        	GameCanvas.dirty = false;
        	// put the quest marker back to animation 0
            if (GameCanvas.mode == 0) {
                BattleScreen.leftSlot.sprite.setAnimation(0);
            } else {
                BattleScreen2.unitA.sprite.setAnimation(0);
            }
        }

        super.init();
        // Layers are assigned after super.init, so they replace whatever the base init left in
        // this field.
        this.layers = new PagedGrid[2];
        // layer 0: 1x1 tab bar for page navigation
        this.layers[0] = new PagedGrid(0, 1, 1, 2);
        // layer 1: column of three text entries
        this.layers[1] = new PagedGrid(1, 1, 3, 0);
        // add page indicator tab to layer 0
        tabBar = (TabBar) this.layers[0].addCell(new TabBar(3, 2, 2, 38));
        this.layers[0].addExtra(new SpriteView(3, 1));

        // row 0: first text entry
        TextPanel row0;
        (row0 = (TextPanel) this.layers[1].setCell(new TextPanel(3), 0, 0)).setColor(0);
        row0.enableMarquee();

        // rows 1-2: text entries placed below row 0
        for (int i1 = 1; i1 < 3; i1++) {
            TextPanel row;
            (row = (TextPanel) this.layers[1].setCell(new TextPanel(3), i1, 0)).fontId = 3;
            row.setColor(0);
            row.enableMarquee();
            // Rows are stacked under row 0 by one cell height plus a 2 px gap per row. With row 0
            // at y 50 and height 20, row 2 lands at 50 + 40 + 4 = 94.
            this.layers[1].cells[i1][0].setPosition(this.layers[1].cells[0][0].bounds.getX(),
                    this.layers[1].cells[0][0].bounds.getY() + i1 * this.layers[1].cells[0][0].bounds.getHeight() + (i1 << 1));
        }

        // Bounds are computed only after every row has been positioned.
        this.layers[0].initBounds();
        this.layers[1].initBounds();
        this.layers[1].setScrollBar(3, 4, "scrollbar");
        this.setPage((byte) 0);
        this.selectedCell = this.layers[1].cells[0][0];
    }

    public final void render(Graphics g) {
        super.render(g);
        ScreenManager.arrowSprite.paint(g);
        this.renderOverlay(g);
    }

    /**
     * Loads the page into layer 1 and syncs the tab highlight. Focus is then forced onto layer 1's
     * first cell, so the cursor always starts on the list.
     */
    public final void setPage(byte page) {
        this.layers[1].loadCategory(page);
        tabBar.select(page);
        this.layerIndex = 1;
        this.selectedCell = this.layers[1].cells[0][0];
    }
    
    public final void update() {
        // Input 2 is dropped before super.update when the first row is a text panel (type 6) with
        // null or empty text, so the base update never sees that press on an empty list.
        if (Input.isPressed(2) && this.layers[1].cells[0][0].getType() == 6
                && (((TextPanel) this.layers[1].cells[0][0]).text == null || ((TextPanel) this.layers[1].cells[0][0]).text.length() == 0)) {
            return;
        }

        super.update();

        Widget pageTab;
        // Acts only when the cell under the current layer's cursor is a type 5 widget. The tab bar
        // moves first, then applyAction reloads layer 1 from its new selection. Inputs 4 and 8 run
        // the same steps, so both pressed together navigate twice.
        if (Input.isPressed(4) && (pageTab = this.layers[this.layerIndex].cells[this.layers[this.layerIndex].row][this.layers[this.layerIndex].col]) != null
                && pageTab.getType() == 5) {
            ((TabBar) pageTab).navigate();
            this.applyAction((TabBar) pageTab);
        }

        if (Input.isPressed(8) && (pageTab = this.layers[this.layerIndex].cells[this.layers[this.layerIndex].row][this.layers[this.layerIndex].col]) != null
                && pageTab.getType() == 5) {
            ((TabBar) pageTab).navigate();
            this.applyAction((TabBar) pageTab);
        }

        // The label shows only when the timer equals exactly 10, so it appears once rather than on
        // every later frame. It is placed at anchor point 3 of the selected cell and found by
        // looking up the panel's text, after checking that its title is non-empty.
        if (this.timer == 10 && !this.messageBox.visible && this.selectedCell.getType() == 6 && ((TextPanel) this.selectedCell).getTitle() != null && ((TextPanel) this.selectedCell).getTitle().length() != 0) {
            short[] xy = this.selectedCell.bounds.getAnchorPoint(3);
            this.messageBox.showAt(QuestBook.findQuestLabel(((TextPanel) this.selectedCell).text), xy[0], xy[1]);
        }

        if (Input.isPressed(8192)) {
            if (GameCanvas.mode == 0) {
                GameCanvas.setScreen(17);
            } else {
                GameCanvas.setScreen(19);
            }
        }
    }

    /**
     * Only selections 0 and 1 reload the list. Any other selection leaves layer 1 as it is.
     */
    private void applyAction(TabBar pageTab) {
        switch (pageTab.getSelected()) {
        	case 0:
        		this.layers[1].loadCategory(0);
        		break;
        	case 1:
        		this.layers[1].loadCategory(1);
        }
    }

    public final void dispose() {
        super.dispose();
    }
}
