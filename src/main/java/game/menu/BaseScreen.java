/*
 * Base for the menu screens. It keeps an array of PagedGrid cursor layers plus four static text
 * boxes shared by every screen, and moves a selection across those layers from directional input.
 * init must run before update or renderOverlay, because it creates the static boxes, while
 * subclasses fill layers. Each update either counts down a visible tip window or steps the active
 * layer's cursor and publishes the chosen cell in the static selectedCell. dispose tears down
 * every layer's widgets and drops the references.
 */
package game.menu;

import app.ui.Layouts;
import app.ui.Overlay;
import app.ui.PagedGrid;
import app.ui.TextBox;
import app.ui.Widget;
import app.engine.gfx.sprite.SpriteRegistry;
import game.input.Input;

import javax.microedition.lcdui.Graphics;

public class BaseScreen {

    /**
     * Incremented by update on each frame where neither dialogBox nor infoWindow is visible; init
     * and hideMessage reset it to 0.
     */
    public int timer;

    /**
     * Static, so one box is shared by all screens; init creates it only once, with arguments 0 and
     * 6, and later screens reuse it.
     */
    public static TextBox messageBox;

    private static TextBox dialogBox;

    /**
     * Number of update calls a visible tip window lasts: the counter is incremented before the
     * compare, so with 15 the window closes on the 15th update after it appears.
     */
    private static int dialogDurationFrames = 15;
    // Frames the tip window has been shown
    private static int dialogFrameCounter = 0;

    /**
     * Filled by subclasses through showText and closed automatically by update; while it is
     * visible, update ignores cursor keys.
     */
    public static TextBox tipWindow;

    private static TextBox infoWindow;

    /**
     * update indexes this with layerIndex and reads cells[row][col], so the active layer must be
     * non-null.
     */
    public PagedGrid[] layers;
    // Screen cursor layers

    public static Widget selectedCell;
    // Currently selected cursor position

    public int layerIndex;

    /**
     * Disposes and nulls, layer by layer, the extras, each cell row by row, the items and the
     * scroll bar, skipping any slot or sub-array that is already null. Bound entries and entries
     * are only dropped, not disposed. Afterwards layers is null, and both render and update index
     * it.
     */
    public void dispose() {
        if (layers != null) {
            for (int i = 0; i < layers.length; i++) {
                if (layers[i] != null) {
                    PagedGrid layer;
                    if ((layer = layers[i]).extras != null) {
                        for (int idx = 0; idx < layer.extras.length; idx++) {
                            if (layer.extras[idx] != null) {
                                layer.extras[idx].dispose();
                                layer.extras[idx] = null;
                            }
                        }
                        layer.extras = null;
                    }

                    if (layer.cells != null) {
                        for (int row = 0; row < layer.cells.length; row++) {
                            for (int col = 0; col < layer.cells[row].length; col++) {
                                if (layer.cells[row][col] != null) {
                                    layer.cells[row][col].dispose();
                                    layer.cells[row][col] = null;
                                }
                            }

                            layer.cells[row] = null;
                        }
                        layer.cells = null;
                    }

                    if (layer.items != null) {
                        for (int idx = 0; idx < layer.items.length; idx++) {
                            if (layer.items[idx] != null) {
                                layer.items[idx].dispose();
                                layer.items[idx] = null;
                            }
                        }
                    }

                    layer.items = null;
                    if (layer.bounds != null) {
                        for (int idx = 0; idx < layer.bounds.length; idx++) {
                            layer.bounds[idx] = null;
                        }
                        layer.bounds = null;
                    }

                    layer.entries = null;
                    if (layer.scrollBar != null) {
                        layer.scrollBar.dispose();
                    }

                    layers[i] = null;
                }
            }
        }

        layers = null;
    }

    /**
     * Points SpriteRegistry at the layout images, zeroes timer and layerIndex, and creates each
     * static box only when it is still null. Subclasses call this through super.init(), so the
     * boxes survive from one screen to the next.
     */
    public void init() {
        SpriteRegistry.sprites = Layouts.images;

        timer = 0;
        layerIndex = 0;
        if (messageBox == null) {
            messageBox = new TextBox((byte) 0, 6);
        }

        if (dialogBox == null) {
            dialogBox = new TextBox((byte) 1, 3);
        }

        if (tipWindow == null) {
            tipWindow = new TextBox((byte) 2, 3);
        }

        if (infoWindow == null) {
            infoWindow = new TextBox((byte) 1, 3);
        }
    }

    /**
     * Every cursor move calls this first, so a shown message closes as soon as the selection
     * changes; it also restarts timer.
     */
    public final void hideMessage() {
        timer = 0;
        messageBox.visible = false;
        Overlay.dismiss(messageBox.windowId);
    }

    /**
     * Layers are drawn in index order, so a higher layer paints over a lower one.
     */
    public void render(Graphics g) {
        for (int i = 0; i < layers.length && layers != null; i++) {
            if (layers[i] != null) {
                layers[i].draw(g);
            }
        }
    }

    /**
     * Overlay content is painted first and the four boxes after it in a fixed order, so infoWindow
     * ends up above the others.
     */
    public static void renderOverlay(Graphics g) {
        Overlay.paint(g);
        messageBox.paint(g);
        dialogBox.paint(g);
        tipWindow.paint(g);
        infoWindow.paint(g);
    }

    /**
     * A visible tip window takes the whole frame: key code 20480 or reaching dialogDurationFrames
     * closes it, resets the counter, dismisses its overlay window and calls Input.clear().
     * Otherwise the active layer's cursor handles the keys, and a layer with no cells returns
     * before any key is read.
     */
    public void update() {
        if (tipWindow.visible) {
            dialogFrameCounter++;
            if (Input.isPressed(20480) || dialogFrameCounter >= dialogDurationFrames) {
                tipWindow.visible = false;
                dialogFrameCounter = 0;
                Overlay.dismiss(tipWindow.windowId);
                Input.clear();
            }
        } else {
            if (!dialogBox.visible && !infoWindow.visible) {
                timer++;
            }

            if (layers[layerIndex].cells == null) {
                return;
            }

            // Key code 1 calls moveUp. When it returns false, focus moves to the previous layer at
            // its [0][0] cell. While that cell is hidden, the index keeps falling; below 0 it is
            // clamped to 0, and the second loop then climbs to the first layer whose current cell
            // is visible. Example: from layer 2, with layer 1's [0][0] hidden and layer 0's
            // visible, focus ends on layer 0.
            if (Input.isPressed(1)) {
                hideMessage();
                if (!layers[layerIndex].moveUp()) {
                    if (layerIndex == 0) {
                        return;
                    }

                    layerIndex--;
                    layers[layerIndex].row = 0;
                    layers[layerIndex].col = 0;

                    // If first cell is hidden, keep scanning upward for visible one
                    while (!layers[layerIndex].cells[layers[layerIndex].row][layers[layerIndex].col].visible) {
                        layerIndex--;
                        if (layerIndex < 0) {
                            break;
                        }
                    }

                    if (layerIndex < 0) {
                        layerIndex = 0;
                    }

                    while (layerIndex < layers.length && !layers[layerIndex].cells[layers[layerIndex].row][layers[layerIndex].col].visible) {
                        layerIndex++;
                    }
                }

                updateSelection();
            }

            // Key code 2 calls moveDown. At the layer's edge, focus only crosses when a next layer
            // exists and is active. It starts at that layer's [0][0], skips layers whose cell is
            // hidden, and is clamped to the last layer.
            if (Input.isPressed(2)) {
                hideMessage();
                if (!layers[layerIndex].moveDown()) {
                    if (layerIndex + 1 >= layers.length || !layers[layerIndex + 1].active) {
                        return;
                    }

                    layerIndex++;
                    layers[layerIndex].col = 0;
                    layers[layerIndex].row = 0;

                    // If first cell is hidden, jump to first visible cell
                    while (layerIndex < layers.length && !layers[layerIndex].cells[layers[layerIndex].row][layers[layerIndex].col].visible) {
                        layerIndex++;
                    }

                    if (layerIndex >= layers.length) {
                        layerIndex = layers.length - 1;
                    }
                }

                updateSelection();
            }

            // Key codes 4 and 8 call moveLeft and moveRight inside the active layer and never
            // change layerIndex.
            if (Input.isPressed(4)) {
                hideMessage();
                layers[layerIndex].moveLeft();
                updateSelection();
            }

            if (Input.isPressed(8)) {
                hideMessage();
                layers[layerIndex].moveRight();
                updateSelection();
            }

            // Here key code 8192 only hides the message; ShopMenu reads the same code to close its
            // panel or leave.
            if (Input.isPressed(8192)) {
                hideMessage();
            }
        }
    }

    /**
     * Published statically so ScreenManager.update can aim the arrow sprite at it after the
     * screen's update.
     */
    private void updateSelection() {
        selectedCell = layers[layerIndex].cells[layers[layerIndex].row][layers[layerIndex].col];
    }
}
