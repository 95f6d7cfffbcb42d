/*
 * Builds a store screen from two layers. Layer 0 holds a category tab bar built with different
 * arguments by mode, and layer 1 a 3x3 grid of item cells filled from one of four item tables,
 * chosen by mode and tab. Confirming on an item in the grid opens a quantity popup. While the
 * popup is open it takes all input: inputs 1 and 2 cycle the quantity, 8192 closes the popup, and
 * 20480 completes the sale, adds to Clock.timers[4], lowers the stock and removes the stack once
 * it runs out. Otherwise the base update moves the cursor, the tab reloads the grid, and 8192 or
 * 64 leaves the screen.
 */
package game.menu;

import app.engine.timer.Clock;
import app.ui.ItemCell;
import app.ui.PagedGrid;
import app.ui.SpriteView;
import app.ui.TabBar;
import app.ui.TextBox;
import app.ui.TextPanel;
import game.GameCanvas;
import game.battle.GameViewScreen;
import game.input.Input;
import game.item.Command;
import game.item.ItemTable;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * Item store screen. Shows items organized by category tabs with
 * a popup panel for choosing a quantity.
 */
public final class StoreScreen extends BaseScreen {
    /**
     * Store screen. Confirming a quantity adds unitPrice * quantity to Clock.timers[4] and takes
     * that many from the item's data[2].
     */
    private TabBar tabButton;
    private SpriteView countLabel;
    private TextPanel nameLabel;
    private TextPanel descriptionLabel;
    private SpriteView itemIcon;
    private TextPanel totalLabel;
    private TextPanel totalValue;
    private TextBox hintBox;
    /**
     * quantity, maxQuantity and unitPrice are all reset by setPanelVisible(true) every time the
     * popup opens.
     */
    private int quantity = 1;
    private int maxQuantity = 0;
    private int unitPrice = 0;

    public StoreScreen() {
        this.init();
    }

    public final void init() {
        super.init();
        this.layers = new PagedGrid[2];
        this.layers[0] = new PagedGrid(0, 1, 1, 18);
        this.layers[0].addExtra(new SpriteView(1, 1));
        if (GameCanvas.mode == 0) {
            // Mode 0 and other modes build the tab bar with different arguments; showItems reads
            // the same getSelected in both.
            this.tabButton = (TabBar) this.layers[0].addCell(new TabBar(1, 6, 2, 28));
        } else {
            this.tabButton = (TabBar) this.layers[0].addCell(new TabBar(8, 2, 2, 28));
        }

        this.layers[0].initBounds();
        this.layers[1] = new PagedGrid(1, 3, 3, 0);
        for (int i1 = 0; i1 < 3; i1++) {
            for (int i2 = 0; i2 < 3; i2++) {
                this.layers[1].setCell(new ItemCell(1, 3, null), i1, i2);
                // Same spacing as the other item grids: each column is one width plus 3 px to the
                // right, and each row one height plus 6 px lower.
                this.layers[1].cells[i1][i2].setPosition(this.layers[1].cells[0][0].bounds.getX() + i2 * this.layers[1].cells[0][0].bounds.getWidth() + i2 * 3, this.layers[1].cells[0][0].bounds.getY() + i1 * this.layers[1].cells[0][0].bounds.getHeight() + i1 * 6);
            }
        }

        this.layers[1].setScrollBar(1, 2, "scrollbar");
        this.layers[1].initBounds();
        // Filled only after layer 1's bounds exist, from whichever tab is selected at the start.
        this.showItems(this.tabButton.getSelected());

        // The popup widgets start hidden. countLabel.visible doubles as the "popup open" flag in
        // update.
        this.countLabel = new SpriteView(1, 4);
        this.countLabel.visible = false;
        this.nameLabel = new TextPanel(1, 7);
        this.nameLabel.visible = false;
        this.nameLabel.font = GameCanvas.bigFont;
        this.nameLabel.setColor(0xffd872);
        this.descriptionLabel = new TextPanel(1, 8);
        this.descriptionLabel.visible = false;
        this.descriptionLabel.setColor(0xffd872);
        this.itemIcon = new SpriteView(1, 5, (byte) 0);
        this.itemIcon.visible = false;
        this.totalLabel = new TextPanel(1, 9);
        this.totalLabel.visible = false;
        this.totalLabel.setColor(0xf8f400);
        this.totalValue = new TextPanel(1, 10);
        this.totalValue.visible = false;
        this.totalValue.setColor(0xffd872);
        // Focus starts on the tab cell in layer 0, not on the grid.
        this.selectedCell = this.layers[0].cells[0][0];
        this.hintBox = new TextBox((byte) 3, 3);
    }

    /**
     * In mode 0, tab 0 uses itemsB and tab 1 itemsA. In other modes, tab 0 uses itemsE and tab 1
     * itemsD. Any other tab value passes null to setEntries.
     */
    private void showItems(int i1) {
        Hashtable hashtable = null;
        if (GameCanvas.mode == 0) {
            switch (i1) {
                case 0:
                    hashtable = GameCanvas.itemsB;
                    break;
                case 1:
                    hashtable = GameCanvas.itemsA;
            }
        } else {
            switch (i1) {
                case 0:
                    hashtable = GameCanvas.itemsE;
                    break;
                case 1:
                    hashtable = GameCanvas.itemsD;
            }
        }

        this.layers[1].setEntries(hashtable, true, true);
    }

    public final void render(Graphics g) {
        super.render(g);
        ScreenManager.arrowSprite.paint(g);
        this.renderOverlay(g);
        // The popup widgets are painted after the grid and the message box, so the popup covers
        // them.
        this.countLabel.paint(g);
        this.nameLabel.paint(g);
        this.descriptionLabel.paint(g);
        this.itemIcon.paint(g);
        this.totalLabel.paint(g);
        this.totalValue.paint(g);
        this.hintBox.paint(g);
    }

    public final void update() {
        if (this.countLabel.visible) {
            // Input 1 counts up and wraps to 1 past the stock, and input 2 counts down and wraps
            // to the stock below 1. With stock 5, going up from 5 gives 1. Both labels are
            // refreshed, so 3 at price 12 shows 36.
            if (Input.isPressed(1)) {
                this.quantity++;
                if (this.quantity > this.maxQuantity) {
                    this.quantity = 1;
                }

                this.totalLabel.setText(Integer.toString(this.quantity));
                this.totalValue.setText(Integer.toString(this.unitPrice * this.quantity));
            }


            if (Input.isPressed(2)) {
                this.quantity--;
                if (this.quantity <= 0) {
                    this.quantity = this.maxQuantity;
                }

                this.totalLabel.setText(Integer.toString(this.quantity));
                this.totalValue.setText(Integer.toString(this.unitPrice * this.quantity));
            }


            // Closing changes no stock. A 20480 press in the same frame is still handled below.
            if (Input.isPressed(8192)) {
                this.setPanelVisible(false);
            }
            if (Input.isPressed(20480)) {
                Command item;
                // selectedCell is always an ItemCell here, because the popup opens only from a
                // type 4 cell in layer 1.
                if ((item = ((ItemCell) this.selectedCell).getItem()) != null) {
                    // The credit is computed before stock drops. quantity never exceeds the
                    // data[2] read when the popup opened, so remaining stays at zero or above
                    // unless the stock changed in between.
                    Clock.timers[4] += this.unitPrice * this.quantity;
                    int remaining = item.data[2] - this.quantity;
                    item.data[2] = remaining;
                    // When the stock is used up, the stack is removed and the list is rebuilt from
                    // the current tab. The selection stays on the grid's cursor cell, which now
                    // holds the next item.
                    if (item.data[2] <= 0) {
                        GameCanvas.removeItem(item);
                        this.showItems(this.tabButton.getSelected());
                        // Reads the grid's cursor cell after the rebuild, because the old cell
                        // object may no longer hold an item.
                        this.selectedCell = this.layers[1].cells[this.layers[1].row][this.layers[1].col];
                    }

                    // Called after every completed sale, whether or not the stack was removed.
                    GameViewScreen.prepareBuffer();
                }

                this.setPanelVisible(false);
            }
            // Returning skips super.update and the exit input while the popup is open.
            return;
        }
        super.update();
        // On layer 0 the tab is navigated every frame, but the grid is reloaded only on input 8 or
        // 4.
        if (this.layerIndex == 0) {
            this.tabButton.navigate();
            if (Input.isPressed(8) || Input.isPressed(4)) {
                this.showItems(this.tabButton.getSelected());
            }
        }
        if (Input.isPressed(20480)) {
            StoreScreen screen;
            screen = this;
            // The message box is hidden on every 20480 press, even when no popup opens.
            this.messageBox.hide();
            
            // Both tab cases use the same test: the cursor must be in layer 1, on a type 4 cell
            // that holds an item. Any other tab value opens nothing.
            switch (screen.tabButton.getSelected()) {
                case 0:
                    if (screen.layerIndex == 1 && screen.selectedCell.getType() == 4 && ((ItemCell) screen.selectedCell).getItem() != null) {
                        screen.setPanelVisible(true);
                    }
                    break;
                case 1:
                    if (screen.layerIndex == 1 && screen.selectedCell.getType() == 4 && ((ItemCell) screen.selectedCell).getItem() != null) {
                        screen.setPanelVisible(true);
                    }
                    break;
            }
        }
        // Input 64 leaves as well, to screen 17 in mode 0 or screen 19 otherwise.
        if (Input.isPressed(8192) || Input.isPressed(64)) {
            if (GameCanvas.mode == 0) {
                GameCanvas.setScreen(17);
            } else {
                GameCanvas.setScreen(19);
            }
        }
    }

    private void setPanelVisible(boolean visible) {
        this.countLabel.visible = visible;
        this.nameLabel.visible = visible;
        this.descriptionLabel.visible = visible;
        this.itemIcon.visible = visible;
        this.totalLabel.visible = visible;
        this.totalValue.visible = visible;
        // Hiding returns before the item is read, so closing works even when the selected cell
        // holds no item.
        if (!visible) {
            return;
        }

        this.maxQuantity = ((ItemCell) this.selectedCell).getItem().data[2];
        // The popup opens at the full stack. With stock 4 and price 10, it shows 4 and 40.
        this.quantity = this.maxQuantity;
        this.totalLabel.setText(Integer.toString(this.maxQuantity));
        Command item = ((ItemCell) this.selectedCell).getItem();
        int price = 0;
        // Unit price by data[0] and category. Type 0, category 1 gives half the table value,
        // rounded down (75 gives 37); type 0, category 2 gives stats[3]. Type 2, category 1 or 3
        // gives stats[6]; category 2 gives stats[6] * 3 / 2 (7 gives 10). Every other
        // combination gives 0.
        switch (item.data[0]) {
            case 0:
                switch (item.getCategory()) {
                    case 1:
                        price = ItemTable.table[item.data[1]][1] >> 1;
                        break;
                    case 2:
                        price = item.stats[3];
                }
                break;
            case 2:
                switch (item.getCategory()) {
                    case 1:
                    case 3:
                        price = item.stats[6];
                        break;
                    case 2:
                        price = item.stats[6] * 3 / 2;
                }
        }

        this.unitPrice = price;
        this.totalValue.setText(Integer.toString(this.unitPrice * this.maxQuantity));
        // An icon index of -1 is passed to setSpeed as 0, and any other index is passed unchanged.
        if (((ItemCell) this.selectedCell).getItem().getIconIndex() == -1) {
            this.itemIcon.setSpeed(0);
        } else {
            this.itemIcon.setSpeed(((ItemCell) this.selectedCell).getItem().getIconIndex());
        }

        // Name and description are set only for data[0] 0 or 2, the same cases that can have a
        // price. Any other item keeps the text from the previous opening. The font and colour are
        // set again on each opening.
        switch ((item = ((ItemCell) this.selectedCell).getItem()).data[0]) {
            case 0:
                this.nameLabel.setText(item.getName());
                this.nameLabel.font = GameCanvas.bigFont;
                this.nameLabel.setColor(0xffd872);
                this.descriptionLabel.setText(item.getDescription());
                break;
            case 2:
                this.nameLabel.setText(item.getName());
                this.nameLabel.font = GameCanvas.bigFont;
                this.nameLabel.setColor(0xffd872);
                this.descriptionLabel.setText(item.getDescription());
        }
    }

    public final void dispose() {
        super.dispose();
    }
}
