/*
 * Shop screen. Layer 0 is a tab bar that picks one of three stock categories, and layer 1 is a 3x3
 * paged grid filled by loadItems from ItemTable.shopStock rows that depend on GameCanvas.mode.
 * Confirming on a grid item opens a quantity and info panel; while it is visible, update handles
 * only quantity, cancel and purchase, and otherwise it defers to BaseScreen navigation. A purchase
 * checks per-type requirements against Clock.timers, deducts the cost from Clock.timers[4], adds
 * the stack through GameCanvas.addItemStack and, on the third tab, may change battle-screen slots
 * or sprites.
 */
package game.menu;

import app.ui.ItemCell;
import app.ui.PagedGrid;
import app.ui.SpriteView;
import app.ui.TabBar;
import app.ui.TextPanel;
import app.ui.Widget;
import app.engine.timer.Clock;
import app.engine.data.Assets;
import game.GameCanvas;
import game.actor.Actor;
import game.battle.BattleScreen;
import game.battle.BattleScreen2;
import game.battle.GameViewScreen;
import game.input.Input;
import game.item.Command;
import game.item.ItemTable;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class ShopMenu extends BaseScreen {

    /**
     * Static, so it is shared by every ShopMenu and cleared on each loadItems call. Keys are the
     * decimal string of each item's data[3], so two stock entries with the same data[3] become
     * one entry and the later one wins.
     */
    private static Hashtable shopItems = new Hashtable(40);

    // Shop UI components
    private TabBar cursor;
    /**
     * quantityIcon's visibility is the mode flag for update: while it is visible, only the panel's
     * keys are handled.
     */
    private SpriteView quantityIcon;
    private TextPanel quantityLabel;
    private TextPanel totalLabel;
    private SpriteView itemIcon;
    private SpriteView infoIcon;
    private TextPanel nameLabel;
    private TextPanel typeLabel;
    private TextPanel weightLabel;
    private TextPanel levelLabel;
    private TextPanel valueLabel;
    private TextPanel expKeyLabel;
    private TextPanel expValueLabel;
    private TextPanel descriptionLabel;
    /**
     * Read only by init: 0 places the tab bar at (2, 2) and any other value places it at (7, 2).
     */
    private int screenType;
    
    /**
     * Units to buy, kept within 1..99 by wrap-around in update and reset to 1 whenever
     * setPanelVisible runs.
     */
    private int quantity = 1;

    /**
     * screenType is stored before init runs, because init reads it to place the tab bar.
     */
    public ShopMenu(int screenType) {
        this.screenType = screenType;
        init();
    }

    /**
     * Both layers must exist before loadItems, which writes entries into layers[1]. selectedCell
     * starts on the tab bar cell, so the arrow first points at the tabs, and all panel widgets
     * start hidden until setPanelVisible(true).
     */
    public final void init() {
        super.init();

        // --- Tab bar ---
        layers = new PagedGrid[2];
        layers[0] = new PagedGrid(0, 1, 1, 18);
        layers[0].addExtra(new SpriteView(2, 1));

        if (screenType == 0) {
            cursor = (TabBar) layers[0].addCell(new TabBar(2, 2, 3, 38));
        } else {
            cursor = (TabBar) layers[0].addCell(new TabBar(7, 2, 3, 38));
        }
        // Bounds are computed only after the tab bar cell has been added, so they include it.
        layers[0].initBounds();

        // --- Item grid ---
        layers[1] = new PagedGrid(1, 3, 3, 0);
        // Each cell is placed relative to cell [0][0], with 3 px between columns and 6 px between
        // rows. For a 40x30 cell at (10,20), cell [1][2] lands at (10+2*40+2*3, 20+1*30+1*6) =
        // (96,56). [0][0] is set on the first pass, before any other cell reads its bounds.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                layers[1].setCell(new ItemCell(2, 3, null), row, col);
                layers[1].cells[row][col].setPosition(
                    layers[1].cells[0][0].bounds.getX() + col * layers[1].cells[0][0].bounds.getWidth() + col * 3,
                    layers[1].cells[0][0].bounds.getY() + row * layers[1].cells[0][0].bounds.getHeight() + row * 6);
            }
        }
        // The scroll bar is attached before initBounds, so layer 1's bounds are computed with it
        // in place.
        layers[1].setScrollBar(2, 4, "scrollbar");
        layers[1].initBounds();

        // --- Load items for the selected tab ---
        loadItems(cursor.getSelected());

        // --- Quantity panel ---
        quantityIcon = new SpriteView(2, 5);
        quantityLabel = new TextPanel(2, 14);
        quantityLabel.setColor(16315392);
        totalLabel = new TextPanel(2, 15);
        totalLabel.setColor(16767090);

        // --- Item icon ---
        itemIcon = new SpriteView(2, 13, (byte) 0);
        itemIcon.visible = false;
        quantityIcon.visible = false;
        quantityLabel.visible = false;
        totalLabel.visible = false;

        selectedCell = layers[0].cells[0][0];

        // --- Info panel ---
        infoIcon = new SpriteView(2, 17);
        nameLabel = new TextPanel(2, 6);
        typeLabel = new TextPanel(2, 7);
        weightLabel = new TextPanel(2, 8);
        levelLabel = new TextPanel(2, 9);
        valueLabel = new TextPanel(2, 11);
        expKeyLabel = new TextPanel(2, 10);
        expValueLabel = new TextPanel(2, 12);
        descriptionLabel = new TextPanel(2, 16);
        descriptionLabel.visible = false;
        infoIcon.visible = false;
        nameLabel.visible = false;
        typeLabel.visible = false;
        weightLabel.visible = false;
        levelLabel.visible = false;
        valueLabel.visible = false;
        expKeyLabel.visible = false;
        expValueLabel.visible = false;
        descriptionLabel.setColor(16767090);
        nameLabel.setColor(16767090);
        typeLabel.setColor(16767090);
        weightLabel.setColor(65535);
        levelLabel.setColor(16767090);
        valueLabel.setColor(65535);
        expKeyLabel.setColor(16767090);
        expValueLabel.setColor(65535);
    }

    

    /**
     * In mode 0, categories 0, 1 and 2 read stock rows 0, 2 and 4 with command types 0, 1 and 3.
     * In other modes they read rows 1, 3 and 4 with types 2, 1 and 3, so category 2 is the same in
     * both. Example: mode 1, category 0 builds type-2 commands from shopStock[1]. A category
     * outside 0..2 leaves the map empty after the clear, and the grid then gets no entries.
     */
    private void loadItems(int category) {
        if (GameCanvas.mode == 0) {
            shopItems.clear();
            switch (category) {
                case 0:
                    for (int idx = 0; idx < ItemTable.shopStock[0].length; idx++) {
                        Command cmd = Command.create((byte) 0, ItemTable.shopStock[0][idx]);
                        shopItems.put(String.valueOf(cmd.data[3]), cmd);
                    }
                    break;
                case 1:
                    for (int idx = 0; idx < ItemTable.shopStock[2].length; idx++) {
                        Command cmd = Command.create((byte) 1, ItemTable.shopStock[2][idx]);
                        shopItems.put(String.valueOf(cmd.data[3]), cmd);
                    }
                    break;
                case 2:
                    for (int idx = 0; idx < ItemTable.shopStock[4].length; idx++) {
                        Command cmd = Command.create((byte) 3, ItemTable.shopStock[4][idx]);
                        shopItems.put(String.valueOf(cmd.data[3]), cmd);
                    }
                    break;
            }
            layers[1].setEntries(shopItems, true, false);
        } else {
            shopItems.clear();
            switch (category) {
                case 0:
                    for (int idx = 0; idx < ItemTable.shopStock[1].length; idx++) {
                        Command cmd = Command.create((byte) 2, ItemTable.shopStock[1][idx]);
                        shopItems.put(String.valueOf(cmd.data[3]), cmd);
                    }
                    break;
                case 1:
                    for (int idx = 0; idx < ItemTable.shopStock[3].length; idx++) {
                        Command cmd = Command.create((byte) 1, ItemTable.shopStock[3][idx]);
                        shopItems.put(String.valueOf(cmd.data[3]), cmd);
                    }
                    break;
                case 2:
                    for (int idx = 0; idx < ItemTable.shopStock[4].length; idx++) {
                        Command cmd = Command.create((byte) 3, ItemTable.shopStock[4][idx]);
                        shopItems.put(String.valueOf(cmd.data[3]), cmd);
                    }
                    break;
            }
            layers[1].setEntries(shopItems, true, false);
        }
    }

    /**
     * Order sets layering: grid and tab layers, then the arrow, then the panel widgets, and
     * renderOverlay last so the shared boxes cover the shop.
     */
    public final void render(Graphics g) {
        super.render(g);
        ScreenManager.arrowSprite.paint(g);
        quantityIcon.paint(g);
        quantityLabel.paint(g);
        infoIcon.paint(g);
        totalLabel.paint(g);
        itemIcon.paint(g);
        nameLabel.paint(g);
        typeLabel.paint(g);
        weightLabel.paint(g);
        levelLabel.paint(g);
        valueLabel.paint(g);
        expKeyLabel.paint(g);
        expValueLabel.paint(g);
        descriptionLabel.paint(g);
        renderOverlay(g);
    }

    /**
     * With the panel open, this branch ends in a return, so grid navigation and the leave keys are
     * not read in that frame.
     */
    public final void update() {
        if (quantityIcon.visible) {
            // Quantity adjustment
            if (Input.isPressed(2) && cursor.getSelected() != 2) {
                quantity--;
                if (quantity <= 0) quantity = 99;
                quantityLabel.setText(Integer.toString(quantity));
                totalLabel.setText(Integer.toString(((ItemCell) selectedCell).getItem().getPrice() * quantity));
            }
            // Key code 1 raises the quantity and wraps 99 to 1; the total is recomputed the same
            // way.
            if (Input.isPressed(1) && cursor.getSelected() != 2) {
                quantity++;
                if (quantity > 99) quantity = 1;
                quantityLabel.setText(Integer.toString(quantity));
                totalLabel.setText(Integer.toString(((ItemCell) selectedCell).getItem().getPrice() * quantity));
            }
            // Closes the panel without buying; setPanelVisible also puts the quantity back to 1.
            if (Input.isPressed(8192)) {
                setPanelVisible(false);
            }
            // Any non-null msg below means the purchase is refused and nothing is charged.
            if (Input.isPressed(20480)) {
                String msg = null;
                Command item = ((ItemCell) selectedCell).getItem();
                // Pre-purchase validation checks based on item type
                switch (((ItemCell) selectedCell).getItem().data[0]) {
                    // Type 0 needs stats[5] not above Clock.timers[3]; a refusal shows text 82
                    // followed by the required value.
                    case 0:
                        if (item.stats[5] > Clock.timers[3]) {
                            msg = Assets.texts[82] + item.stats[5];
                        }
                        break;
                    // Type 2 compares stats[7] with Clock.timers[6] and refuses with text 83 plus
                    // the required value.
                    case 2:
                        if (item.stats[7] > Clock.timers[6]) {
                            msg = Assets.texts[83] + item.stats[7];
                        }
                        break;
                    // Type 3 is refused if equipB already holds its data[3] key. Otherwise only
                    // the first nonzero of stats[4], stats[3] and stats[5] is checked.
                    case 3:
                        if (GameCanvas.equipB.containsKey(String.valueOf(item.data[3]))) {
                            msg = Assets.texts[87];
                        } else if (item.stats[4] > 0) {
                            if (item.stats[4] > Clock.timers[6]) {
                                msg = Assets.texts[83] + item.stats[4];
                            }
                        } else if (item.stats[3] > 0) {
                            if (item.stats[3] > Clock.timers[3]) {
                                msg = Assets.texts[82] + item.stats[3];
                            }
                        } else if (item.stats[5] > 0 && !GameCanvas.equipB.containsKey(String.valueOf(0x3000000 | item.stats[5] << 16))) {
                            switch (((ItemCell) selectedCell).getItem().data[0]) {
                                case 0:
                                    switch (item.data[8]) {
                                        case 2:
                                            msg = ItemTable.texts[item.data[1] + 1][1];
                                            break;
                                        default:
                                            msg = ItemTable.texts[item.data[1]][1];
                                            break;
                                    }
                                    break;
                                case 1:
                                    msg = ItemTable.texts[item.data[1]][1];
                                    break;
                                case 2:
                                    switch (item.data[8]) {
                                        case 2:
                                            msg = ItemTable.texts[item.data[1] + 1][1];
                                            break;
                                        default:
                                            msg = ItemTable.texts[item.data[1]][1];
                                            break;
                                    }
                                    break;
                                case 3:
                                    msg = ItemTable.texts[item.data[1]][1];
                                    break;
                                default:
                                    msg = "";
                                    break;
                            }
                        }
                        break;
                    default:
                        break;
                }
                // A refusal shows in the static tip window, which then blocks cursor input in
                // BaseScreen.update until it closes.
                if (msg != null) {
                    tipWindow.showText(msg);
                    setPanelVisible(false);
                    return;
                }

                // Deduct cost and add to inventory
                int cost = quantity * ((ItemCell) selectedCell).getItem().getPrice();
                int result = Clock.timers[4] - cost;
                if (result < 0) {
                    // Not enough currency
                    tipWindow.showText(Assets.texts[84]);
                    setPanelVisible(false);
                    return;
                }
                // The balance is written before the battle-screen labels for the current mode are
                // refreshed, so they show the new value.
                Clock.timers[4] = result;
                if (GameCanvas.mode == 0) {
                    BattleScreen.refreshLabels();
                } else {
                    BattleScreen2.refreshLabels();
                }
                GameViewScreen.prepareBuffer();
                // The stack is added only after every check and the deduction have passed.
                GameCanvas.addItemStack(((ItemCell) selectedCell).getItem(), quantity, (byte) 1);

                // Third tab: some purchases also update the battle screens
                if (cursor.getSelected() == 2) {
                    Command bought = ((ItemCell) selectedCell).getItem();
                    switch (bought.stats[1]) {
                        case 0:
                            if (bought.stats[2] == GameCanvas.mode) {
                                // The sprite is changed only when the top slot exists; the buffer
                                // is prepared again either way.
                                if (BattleScreen.topSlot != null) {
                                    if (((ItemCell) selectedCell).getItem().data[1] == 79) {
                                        BattleScreen.topSlot.sprite.setAnimation(0);
                                    }
                                    if (((ItemCell) selectedCell).getItem().data[1] == 76) {
                                        BattleScreen.topSlot.sprite.setAnimation(2);
                                    }
                                }
                                GameViewScreen.prepareBuffer();
                            }
                            break;
                        case 28:
                            if (bought.stats[2] == GameCanvas.mode) {
                                if (BattleScreen2.enemyUnit != null) {
                                    if (((ItemCell) selectedCell).getItem().data[1] == 77) {
                                        BattleScreen2.enemyUnit.sprite.setAnimation(0);
                                    }
                                    if (((ItemCell) selectedCell).getItem().data[1] == 78) {
                                        BattleScreen2.enemyUnit.sprite.setAnimation(2);
                                    }
                                }
                                GameViewScreen.prepareBuffer();
                            }
                            break;
                        case 45: {
                            if (bought.stats[2] == GameCanvas.mode) {
                                // The actor is fetched and the buffer prepared even when data[1]
                                // matches no case, in which case nothing is stored.
                                Actor entity = GameCanvas.getActor(((ItemCell) selectedCell).getItem().stats[1]);
                                GameViewScreen.prepareBuffer();
                                switch (item.data[1]) {
                                    case 74:
                                        BattleScreen2.neutralUnit = entity;
                                        break;
                                }
                            }
                            break;
                        }
                        case 87: {
                            if (bought.stats[2] == GameCanvas.mode) {
                                Actor entity = GameCanvas.getActor(((ItemCell) selectedCell).getItem().stats[1]);
                                GameViewScreen.prepareBuffer();
                                switch (item.data[1]) {
                                    case 71:
                                        BattleScreen.bottomSlot = entity;
                                        break;
                                }
                            }
                            break;
                        }
                        case 90: {
                            if (bought.stats[2] == GameCanvas.mode) {
                                Actor entity = GameCanvas.getActor(((ItemCell) selectedCell).getItem().stats[1]);
                                GameViewScreen.prepareBuffer();
                                switch (item.data[1]) {
                                    case 72:
                                        BattleScreen.upperRightSlot = entity;
                                        break;
                                }
                            }
                            break;
                        }
                        case 92: {
                            if (bought.stats[2] == GameCanvas.mode) {
                                Actor entity = GameCanvas.getActor(((ItemCell) selectedCell).getItem().stats[1]);
                                GameViewScreen.prepareBuffer();
                                switch (item.data[1]) {
                                    case 73:
                                        BattleScreen.upperLeftSlot = entity;
                                        break;
                                }
                            }
                            break;
                        }
                    }
                }
                // A successful purchase also closes the panel and resets the quantity.
                setPanelVisible(false);
            }
            return;
        }
        // --- Standard grid navigation ---
        super.update();
        // On the tab layer, key codes 8 and 4, the same codes BaseScreen sends to moveRight and
        // moveLeft, reload the grid after navigate has changed the tab.
        if (layerIndex == 0) {
            cursor.navigate();
            if (Input.isPressed(8) || Input.isPressed(4)) {
                loadItems(cursor.getSelected());
            }
        }
        // Open purchase dialog
        if (Input.isPressed(20480)) {
            // The type check of 4 comes before the cast, so only an item cell opens the panel, and
            // an empty cell is skipped. Each of the three tabs opens it the same way, and any
            // other tab value does nothing.
            if (selectedCell.getType() == 4 &&
                ((ItemCell) selectedCell).getItem() != null) {
                BaseScreen.messageBox.hide();
                switch (cursor.getSelected()) {
                    case 0:
                        setPanelVisible(true);
                        break;
                    case 1:
                        setPanelVisible(true);
                        break;
                    case 2:
                        setPanelVisible(true);
                        break;
                }
            }
        }
        // Leave this screen
        if (Input.isPressed(8192) || Input.isPressed(32)) {
            if (BaseScreen.tipWindow.visible) BaseScreen.tipWindow.hide();
            if (GameCanvas.mode == 0) {
                GameCanvas.setScreen(17);
            } else {
                GameCanvas.setScreen(19);
            }
        }
    }

    // Toggle the quantity/purchase panel visibility
    private void setPanelVisible(boolean visible) {
        quantity = 1;
        Widget quantityIconRef = quantityIcon;
        quantityIconRef.visible = visible;
        Widget itemIconRef = itemIcon;
        itemIconRef.visible = visible;
        Widget quantityLabelRef = quantityLabel;
        quantityLabelRef.visible = visible;
        Widget totalLabelRef = totalLabel;
        totalLabelRef.visible = visible;
        quantityLabel.setText(Integer.toString(quantity));
        totalLabel.setText(Integer.toString(((ItemCell) selectedCell).getItem().getPrice()));
        if (visible && cursor.getSelected() != 0) {
            Widget descriptionLabelRef = descriptionLabel;
            descriptionLabelRef.visible = visible;
        } else if (!visible) {
            Widget descriptionLabelRef = descriptionLabel;
            descriptionLabelRef.visible = visible;
        }
        if (visible && cursor.getSelected() == 2) {
            Widget infoIconRef = infoIcon;
            infoIconRef.visible = visible;
        }
        if (!visible) {
            Widget infoIconRef = infoIcon;
            infoIconRef.visible = visible;
        }
        Widget nameLabelRef = nameLabel;
        nameLabelRef.visible = visible;
        Widget typeLabelRef = typeLabel;
        typeLabelRef.visible = visible;
        Widget weightLabelRef = weightLabel;
        weightLabelRef.visible = visible;
        Widget levelLabelRef = levelLabel;
        levelLabelRef.visible = visible;
        Widget valueLabelRef = valueLabel;
        valueLabelRef.visible = visible;
        Widget expKeyLabelRef = expKeyLabel;
        expKeyLabelRef.visible = visible;
        Widget expValueLabelRef = expValueLabel;
        expValueLabelRef.visible = visible;
        // An icon index of -1 is passed as 0; any other index is passed as it is.
        if (((ItemCell) selectedCell).getItem().getIconIndex() == -1) {
            itemIcon.setSpeed(0);
        } else {
            itemIcon.setSpeed(((ItemCell) selectedCell).getItem().getIconIndex());
        }
        Command item;
        // Populate info panel based on item type
        switch ((item = ((ItemCell) selectedCell).getItem()).data[0]) {
            case 0:
                nameLabel.font = GameCanvas.bigFont;
                nameLabel.setColor(16767090);
                nameLabel.setText(item.getName());
                typeLabel.setText(Assets.texts[9]);
                weightLabel.setText(item.getDetail());
                levelLabel.setText(Assets.texts[10]);
                valueLabel.setText("" + item.stats[2]);
                expKeyLabel.setText("Exp:");
                expValueLabel.setText("" + item.stats[4]);
                break;
            case 1:
                nameLabel.font = GameCanvas.bigFont;
                nameLabel.setColor(16767090);
                nameLabel.setText(item.getName());
                typeLabel.setText(null);
                weightLabel.setText(null);
                levelLabel.setText(null);
                valueLabel.setText(null);
                expKeyLabel.setText(null);
                expValueLabel.setText(null);
                descriptionLabel.setText(item.getDescription());
                break;
            case 2:
                nameLabel.font = GameCanvas.bigFont;
                nameLabel.setColor(16767090);
                nameLabel.setText(item.getName());
                typeLabel.setText(Assets.texts[39]);
                weightLabel.setText(item.getDetail());
                levelLabel.setText(Assets.texts[40]);
                valueLabel.setText("" + item.stats[5]);
                expKeyLabel.setText("Exp:");
                expValueLabel.setText("" + item.stats[10]);
                break;
            case 3:
                nameLabel.font = GameCanvas.bigFont;
                nameLabel.setColor(16767090);
                nameLabel.setText(item.getName());
                typeLabel.setText(null);
                weightLabel.setText(null);
                levelLabel.setText(null);
                valueLabel.setText(null);
                expKeyLabel.setText(null);
                expValueLabel.setText(null);
                descriptionLabel.setText(item.getDescription());
                break;
        }
    }

    /**
     * messageBox is static and outlives this screen, so it is hidden before the layers are torn
     * down; then three of the panel widgets are disposed.
     */
    public final void dispose() {
        messageBox.hide();
        super.dispose();
        quantityIcon.dispose();
        quantityLabel.dispose();
        totalLabel.dispose();
    }
}
