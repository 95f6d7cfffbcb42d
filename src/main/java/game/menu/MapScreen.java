/*
 * Shows one layer holding a 3x3 grid of item cells filled from GameCanvas.equipB. When the timer
 * reaches 10 on a cell with an item, a message box shows that item's name and description. Input
 * 8192 or 256 hides the box and leaves to screen 17 in mode 0, or to screen 19 otherwise. dispose
 * also hides the box.
 */
package game.menu;

import app.ui.ItemCell;
import app.ui.Overlay;
import app.ui.PagedGrid;
import app.ui.SpriteView;
import game.GameCanvas;
import game.input.Input;

import javax.microedition.lcdui.Graphics;

/**
 * Screen with a 3x3 grid of item cells.
 */
public final class MapScreen extends BaseScreen {
    public MapScreen() {
       this.init();
    }

    public final void init() {
        super.init();
        this.layers = new PagedGrid[1];
        this.layers[0] = new PagedGrid(0, 3, 3, 5);
        this.layers[0].addExtra(new SpriteView(0, 1));

        // populate the 3x3 grid with item cells
        for (int i1 = 0; i1 < 3; i1++) {
            for (int i2 = 0; i2 < 3; i2++) {
                this.layers[0].setCell(new ItemCell(0, 2, null), i1, i2);
                // Cells step right by one width plus 3 px and down by one height plus 6 px. Cell
                // [1][2] sits at x0 + 2w + 6, y0 + h + 6.
                this.layers[0].cells[i1][i2]
                        .setPosition(this.layers[0].cells[0][0].bounds.getX() + i2 * this.layers[0].cells[0][0].bounds.getWidth() + i2 * 3, 
                        this.layers[0].cells[0][0].bounds.getY() + i1 * this.layers[0].cells[0][0].bounds.getHeight() + i1 * 6);
            }
        }

        this.layers[0].setScrollBar(0, 3, "scrollbar");
        this.layers[0].initBounds();
        // Entries are loaded after the bounds exist, and focus starts on the top-left cell.
        this.layers[0].setEntries(GameCanvas.equipB, true, false);
        this.selectedCell = this.layers[0].cells[0][0];
    }

    public final void render(Graphics g) {
        super.render(g);
        ScreenManager.arrowSprite.paint(g);
        Overlay.paint(g);
        this.messageBox.paint(g);
    }

    public final void update() {
        super.update();
        if (Input.isPressed(8192) || Input.isPressed(256)) {
        	// dismiss the tooltip and leave the screen
            this.hideMessage();
            if (GameCanvas.mode == 0) {
                GameCanvas.setScreen(17);
            } else {
                GameCanvas.setScreen(19);
            }
        } else {
            // Runs only when no exit input came this frame, and only at timer value 10, on a type
            // 4 cell that holds an item. The text joins name and description with "|".
            if (this.timer == 10 && !this.messageBox.visible && this.selectedCell.getType() == 4 && ((ItemCell) this.selectedCell).getItem() != null) {
                short[] xy = this.selectedCell.bounds.getAnchorPoint(3);
                this.messageBox.showAtAlt(((ItemCell) this.selectedCell).getItem().getName() + "|" + ((ItemCell) this.selectedCell).getItem().getDescription(), xy[0], xy[1]);
            }
        }
    }

    public final void dispose() {
        this.messageBox.hide();
        super.dispose();
    }
}
