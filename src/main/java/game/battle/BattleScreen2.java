/*
 * Runs a screen where a walking hero tends up to 15 creature units, with a command menu, item
 * grids, a quantity dialog and a HUD built from clock timers. init builds the static widgets and
 * the hero once and refreshes them on each entry. update advances the world one frame and then
 * sends input to one state at a time: alert, quantity dialog, item grid, menu mode 0 or the
 * walking modes. paint2 draws the same layers back to front. Units live in a shared 15-slot array
 * that addUnit fills, drawUnits frees, processUnitTurn sweeps and save and load serialize.
 */
package game.battle;

import app.ui.ItemCell;
import app.ui.Overlay;
import app.ui.PagedGrid;
import app.ui.ProgressBar2;
import app.ui.Rect;
import app.ui.SpriteView;
import app.ui.TextBox;
import app.ui.TextCell;
import app.ui.TextPanel;

import app.engine.gfx.sprite.Sprite;
import app.engine.gfx.sprite.SpriteRegistry;
import app.core.graphics.map.Renderer;
import app.engine.timer.Clock;
import app.engine.data.Assets;
import app.config.Settings;

import game.Camera;
import game.GameCanvas;
import game.GameUtil;
import game.Network;
import game.actor.Actor;
import game.actor.Creature;
import game.actor.Player;
import game.effect.EffectManager;
import game.input.Input;
import game.item.Command;
import game.item.ItemTable;
import game.menu.BaseScreen;
import game.menu.ScreenManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Every field is static except the two message timers, the chosen items, previousMode, amount and
 * hoveredUnit. Units, hero, mode and widgets therefore persist across screen switches and
 * instances, and only reset and load replace the unit array and the hero.
 */
public final class BattleScreen2 implements Screen {
    /**
     * Incremented by addUnit and decremented when a unit is collected in mode 8 or by the sweep.
     * It can differ from the number of non-null slots, because an inactive unit keeps its slot
     * until drawUnits frees it.
     */
    public static int unitCount = 0;
    /**
     * Always 15 slots when allocated by init or load; reset sets it to null.
     */
    public static Creature[] units;
    private static Network gameState;
    private static SpriteView topBar;
    private static SpriteView statusLabel;
    private static TextCell goldLabel;
    private static SpriteView waveLabel;
    private static Sprite cursor;
    private static SpriteView panel;
    /**
     * Slot index the mode 12 sweep is at; it wraps to 0 after the last slot.
     */
    private static int unitCursor = 0;
    /**
     * Number of processUnitTurn calls to skip before the next unit is handled.
     */
    private static int cooldown = 0;
    /**
     * 0 shows the command menu; any other value is a walking mode. The walking mode decides what
     * confirm does to the hovered unit: 1 shows its description, 4 uses targetInfo, 8 collects, 10
     * clears its full flag, and 12 runs the unit sweep.
     */
    private static byte mode = 0;
    /**
     * Menu item under the cursor; the up and down keys keep it between 0 and 3.
     */
    private static int menuIndex = 0;
    private static TextBox messageBox;
    /**
     * Shared by the mode 0 hint delay and the auto-hide of messageBox. Update counts it once per
     * frame.
     */
    private int messageTimer = 0;
    private static TextBox alertBox;
    /**
     * Counts frames while the alert shows; the alert hides after 16 of them.
     */
    private int alertTimer = 0;
    private static PagedGrid grid;
    /**
     * True while the item grid owns input and is drawn.
     */
    private static boolean gridOpen = false;
    /**
     * Slot the tool use in mode 4 starts from; when that slot is empty it becomes the first
     * occupied slot.
     */
    private static int selectedIndex = 0;
    /**
     * Item picked from the equip list for mode 4; it is released and cleared once its count
     * data[2] reaches 0 or less.
     */
    private Command targetInfo;
    public static Actor unitA = null;
    public static Actor unitB = null;
    /**
     * Item picked from the item list; its data[1] gives the stage of the unit to place.
     */
    private Command pendingCommand;
    private static TextCell levelLabel;
    /**
     * Raised by the quantity dialog by the chosen amount; shown in feedLabel.
     */
    public static int feedStock = 0;
    private static SpriteView dialogPanel;
    private static SpriteView hintPanel;
    private static TextCell feedLabel;
    /**
     * True while the quantity dialog is open; setEditing keeps it in step with the dialog widgets.
     */
    private static boolean editing = false;
    private static ProgressBar2 legend;
    public static Player hero;
    private static TextPanel countField;
    private static TextPanel totalField;
    private static TextCell dayLabel;
    private static TextCell hourLabel;
    public static Actor enemyUnit;
    public static Actor neutralUnit;
    private static Sprite pointer;
    private static TextPanel promptField;
    /**
     * Mode held before the last setMode call, which processUnitTurn restores when the sweep ends.
     */
    private int previousMode = -1;
    /**
     * Quantity in the dialog; it stays within 1 to 999.
     */
    private int amount = 0;
    /**
     * Scratch y values used by drawUnits for its sort, reused across frames.
     */
    private static int[] unitOrder;
    /**
     * Unit under the hero, found again on every walking step.
     */
    private Creature hoveredUnit = null;
    /**
     * Cost per unit of amount in the dialog.
     */
    private static int multiplier = 1;

    /**
     * Opens the item grid of 2 rows by 3 columns over a new BaseScreen. listType picks the list as
     * in fillGrid.
     */
    private static void openItemGrid(int listType) {
        // Setting this first makes update route input to the grid from the next frame on.
        gridOpen = true;
        if (GameViewScreen.overlay == null) {
            GameViewScreen.overlay = new ScreenManager();
        }
        // Any screen held by ScreenManager is disposed and cleared before the new BaseScreen
        // replaces it.
        if (ScreenManager.currentScreen != null) {
            ScreenManager.currentScreen.dispose();
            ScreenManager.currentScreen = null;
        }

        (ScreenManager.currentScreen = new BaseScreen()).init();
        ScreenManager.currentScreen.layers = new PagedGrid[1];
        ScreenManager.currentScreen.layers[0] = new PagedGrid(0, 3, 2, 1);
        (grid = ScreenManager.currentScreen.layers[0]).addExtra(new SpriteView(4, 1));

        int row;
        // Cells are laid out from cell 0,0, which is created first and keeps its own position.
        // Each cell is offset by its column times (cell width + 3) and its row times (cell height
        // + 6). With 30-by-20 cells, cell 1,2 lands 66 right of and 26 below cell 0,0.
        for (row = 0; row < 2; ++row) {
            for (int col = 0; col < 3; ++col) {
                grid.setCell(new ItemCell(4, 2, null), row, col);
                grid.cells[row][col].setPosition(
                        grid.cells[0][0].bounds.getX() + col * grid.cells[0][0].bounds.getWidth() + col * 3,
                        grid.cells[0][0].bounds.getY() + row * grid.cells[0][0].bounds.getHeight() + row * 6);
            }
        }

        grid.setScrollBar(4, 3, "scrollbar");
        // Bounds are computed only after every cell has its final position.
        grid.initBounds();
        // The sprite registry points at the resource list before the entries are set, as init also
        // does.
        SpriteRegistry.sprites = Assets.resourceList;
        fillGrid(listType);
        // Selection starts on the first cell, and update makes the arrow follow it.
        BaseScreen.selectedCell = grid.cells[0][0];
    }

    /**
     * Fills the grid from GameCanvas.itemsC for 0 or from GameCanvas.equipC for 1; any other value
     * leaves the entries as they were. Update calls it again after a stack runs out so the removed
     * item leaves the grid.
     */
    private static void fillGrid(int listType) {
        switch (listType) {
            case 0:
                grid.setEntries(GameCanvas.itemsC, true, true);
                return;
            case 1:
                grid.setEntries(GameCanvas.equipC, true, true);
                return;
            default:
        }
    }

    /**
     * Returns the first unit in slot order whose hit box contains the hero's position and which is
     * not inactive. It returns null when the array is missing or nothing matches, and with two
     * overlapping units the lower slot wins.
     */
    private static Creature findUnitUnderHero() {
        if (units != null) {
            for (int i = 0; i < units.length; ++i) {
                if (units[i] != null && units[i].getHitBox().contains(hero.getX(), hero.getY())
                        && !units[i].inactive) {
                    return units[i];
                }
            }
        }
        return null;
    }

    /**
     * Called on every entry to the screen. Static widgets are built only the first time and are
     * afterwards just rebound to their resources, while the three dialog text panels are rebuilt
     * each time. Editing and the grid are always closed, the hero becomes the camera target, and
     * music follows Settings.enabled.
     */
    public final void init() {
        Camera.setTarget(null);
        // The array is kept across entries; only reset or load decide when it is rebuilt.
        if (units == null) {
            units = new Creature[15];
        }

        // Created once and shared with BattleScreen; gameState below points at the same object.
        if (BattleScreen.background == null) {
            BattleScreen.background = new Network();
            Network.refresh();
        }

        if (topBar == null) {
            topBar = new SpriteView(6, 1);
            // The 3-pixel lift happens only at creation, so later entries do not move the bar
            // further.
            topBar.sprite.setY(topBar.sprite.getY() - 3);
        }

        if (dayLabel == null) {
            dayLabel = new TextCell(6, 4, 0);
        }

        if (hourLabel == null) {
            hourLabel = new TextCell(6, 5, 0);
        }

        String text;
        if (goldLabel == null) {
            goldLabel = new TextCell(6, 7, 1);
            // The text is set only on creation; drawHud rewrites it from timers[4] on every paint.
            text = Integer.toString(Clock.timers[4]);
            goldLabel.text = text;
        }

        if (waveLabel == null) {
            waveLabel = new SpriteView(6, 2);
        }

        waveLabel.setSpeed(0);
        if (cursor == null) {
            // On creation the cursor is centred on its frame rectangle at y 120: a frame at x 15
            // and 40 wide puts it at x 35. Later entries keep its position and only swap the
            // resource.
            Rect bounds = (cursor = new Sprite(Assets.resourcePool[60], 15, 180, 0)).getFrameRect();
            cursor.setPosition(bounds.getX() + (bounds.getWidth() >> 1), 120);
            cursor.setAnimation(1);
        } else {
            cursor.setResource(Assets.resourcePool[60]);
        }

        if (messageBox == null) {
            messageBox = new TextBox((byte) 3, 6);
        }

        if (alertBox == null) {
            alertBox = new TextBox((byte) 3, 6);
        }

        if (panel == null) {
            panel = new SpriteView(2, 59, 0);
            panel.visible = true;
            panel.setPosition(152, 210);
        } else {
            panel.sprite.setResource(Assets.resourcePool[59]);
        }

        if (hintPanel == null) {
            hintPanel = new SpriteView(6, 9);
        }

        if (feedLabel == null) {
            feedLabel = new TextCell(6, 10, 0);
        }

        // The feed label's colour and text are refreshed on every entry, not only at creation.
        feedLabel.setColor(255);
        feedLabel.text = String.valueOf(feedStock);
        if (levelLabel == null) {
            levelLabel = new TextCell(6, 6, 2);
        }

        if (dialogPanel == null) {
            dialogPanel = new SpriteView(9, 2);
        }

        (countField = new TextPanel(9, 3)).setColor(65280);
        (totalField = new TextPanel(9, 4)).setColor(16767090);
        countField.visible = false;
        totalField.visible = false;
        (promptField = new TextPanel(9, 5)).visible = false;
        promptField.setText(Assets.texts[78]);
        promptField.setColor(16767090);
        if (legend == null) {
            legend = new ProgressBar2(6, GameCanvas.coinCount, GameCanvas.coinTarget);
        }

        // Whatever coin values built the bar, it is set to the gem target and count on every
        // entry.
        legend.setMax(GameCanvas.gemTarget);
        legend.setValue(GameCanvas.gemCount);
        dialogPanel.visible = false;
        levelLabel.text = text = String.valueOf(Clock.timers[6]);
        panel.setSpeed(0);
        // The cursor frame is menuIndex + 1, since frame 0 is shown while walking or when leaving
        // for another screen.
        cursor.setAnimation(menuIndex + 1);
        gameState = BattleScreen.background;
        if (statusLabel == null) {
            statusLabel = new SpriteView(6, 3);
        }

        statusLabel.setSpeed(Network.speed);
        SpriteRegistry.sprites = Assets.resourceList;

        // Existing units rebuild their sprites on re-entry.
        if (units != null) {
            for (int index = 0; index < units.length; ++index) {
                if (units[index] != null) {
                    units[index].refreshSprites();
                }
            }
        }

        editing = false;
        // The hero is placed at 90,150 only when first created; otherwise its sprite is rebuilt
        // where it stands.
        if (hero == null) {
            (hero = new Player(63)).setPosition(90, 150);
        } else {
            hero.rebuildSprite();
            hero.sprite.setPriority(1);
        }

        hero.setPose(6);
        Camera.setTarget(hero);
        gridOpen = false;
        if (pointer == null) {
            pointer = new Sprite(Assets.resourcePool[71], (byte) 0);
        } else {
            pointer.setResource(Assets.resourcePool[71]);
        }

        // The first of the two equipB keys found wins and gives animation 2 or 0; with neither key
        // present the animation is 1.
        if (enemyUnit != null) {
            if (GameCanvas.equipB.containsKey(String.valueOf(55443456))) {
                enemyUnit.sprite.setAnimation(2);
            } else if (GameCanvas.equipB.containsKey(String.valueOf(55377920))) {
                enemyUnit.sprite.setAnimation(0);
            } else {
                enemyUnit.sprite.setAnimation(1);
            }
        }

        if (neutralUnit != null) {
            // Update ignores an invisible nearby actor, so this also decides whether the hero can
            // use neutralUnit.
            if (GameCanvas.equipB != null && GameCanvas.equipB.containsKey(String.valueOf(55181312))) {
                neutralUnit.visible = true;
            } else {
                neutralUnit.visible = false;
            }
        }

        if (GameCanvas.initialized && unitB != null && unitB.sprite != null) {
            unitB.sprite.setAnimation(1);
        }

        if (GameCanvas.dirty && unitA != null && unitA.sprite != null) {
            unitA.sprite.setAnimation(1);
        }

        // A unit sweep in mode 12 is not resumed on re-entry; the screen continues in mode 1.
        // Nor is a tool use in mode 4, whose chosen tool belonged to the screen left.
        if (mode == 12 || mode == 4) {
            this.setMode((byte) 1);
        }

        // Track 0 is always stopped; track 1 plays only when Settings.enabled is set.
        if (Settings.enabled) {
            Settings.stop(0);
            Settings.play(1);
        } else {
            Settings.stop(0);
            Settings.stop(1);
        }

    }

    /**
     * Restarts the shared timer and hides the message, so the mode 0 hint counts its five frames
     * again from zero.
     */
    private void resetIdleTimer() {
        this.messageTimer = 0;
        messageBox.hide();
    }

    /**
     * Places a new Creature at 168,168 with a random facing in the first free slot. It does
     * nothing when unitCount is already 15 or every slot is taken, and callers detect that by
     * unitCount not changing.
     */
    private static void addUnit(int stage) {
        int slot = 0;
        if (unitCount >= 15) {
            return;
        }

        // The loop either breaks at the first null slot or returns once slot 14 is found full, so
        // slot keeps its default 0 only when slot 0 itself is free.
        for (int i = 0; i < 15; ++i) {
            if (units[i] == null) {
                slot = i;
                break;
            }

            if (i >= 14 && units[i] != null) {
                return;
            }
        }

        units[slot] = new Creature();
        ++unitCount;
        units[slot].setStage(stage);
        if (units[slot] != null) {
            units[slot].setPosition(168, 168);
            units[slot].setFacing(GameUtil.random(0, 8));
        }

    }

    public final void release() {
    }

    /**
     * Rewrites the day, hour, gold and level labels from the clock timers on every paint, so
     * changes show on the next frame.
     */
    private static void drawHud(Graphics graphics) {
        topBar.paint(graphics);
        // Update adds one to timers[5] per frame; a day is scoreA * scoreB frames and an hour
        // scoreA frames. With scoreA 60 and scoreB 24 a day is 1440, so timers[5] 3000 gives day 2
        // and hour (3000 % 1440) / 60 = 2. Both scores must be nonzero.
        String dayText = String.valueOf(Clock.timers[5] / (GameCanvas.scoreA * GameCanvas.scoreB));
        String hourText = String.valueOf(Clock.timers[5] % (GameCanvas.scoreA * GameCanvas.scoreB) / GameCanvas.scoreA);
        dayLabel.text = dayText;
        hourLabel.text = hourText;
        hourLabel.paint(graphics);
        dayLabel.paint(graphics);
        waveLabel.paint(graphics);
        statusLabel.paint(graphics);
        goldLabel.text = String.valueOf(Clock.timers[4]);
        goldLabel.paint(graphics);
        levelLabel.text = String.valueOf(Clock.timers[6]);
        levelLabel.paint(graphics);
        legend.paint(graphics);
        hintPanel.paint(graphics);
        feedLabel.paint(graphics);
    }


    /**
     * Draws the base layers without the hero, the pointer, the grid, the dialog or the message
     * boxes; paint2 repeats this sequence and then adds those.
     */
    public static void drawScene(Graphics graphics) {
        drawBackground(graphics);
        drawUnits(graphics);
        Network.draw(graphics);
        drawHud(graphics);
        panel.paint(graphics);
        cursor.update();
        cursor.paint(graphics);
    }

    /**
     * Layers go back to front: map and actors, units sorted by y, the network layer, the HUD, the
     * panel and the cursor. After them come the hero and pointer in walking modes, the grid, the
     * dialog, the overlays, and last the two message boxes, which therefore cover the rest.
     */
    public final void paint2(Graphics graphics) {
        drawBackground(graphics);
        drawUnits(graphics);
        Network.draw(graphics);
        drawHud(graphics);
        panel.paint(graphics);
        cursor.update();
        cursor.paint(graphics);
        // The hero is drawn only in walking modes; mode 0 shows the menu cursor instead.
        if (mode != 0) {
            hero.stopAnim();
            hero.draw(graphics);
            // The pointer marks the hovered unit at its relative position, only while spawnCounter
            // is positive.
            if (GameCanvas.spawnCounter > 0 && hoveredUnit != null) {
                pointer.setPosition(hoveredUnit.getRelX(), hoveredUnit.getRelY());
                pointer.paint(graphics);
            }
        }

        // When flags 8 and 4 of the hero sprite are both set, paint resets its interval to 15,
        // priority to 1 and loop to 0.
        if (hero.sprite.testFlag(8) && hero.sprite.testFlag(4)) {
            hero.sprite.setInterval(15);
            hero.sprite.setPriority(1);
            hero.sprite.setLoop(0);
        }

        if (gridOpen) {
            grid.draw(graphics);
            ScreenManager.arrowSprite.paint(graphics);
            BaseScreen.renderOverlay(graphics);
        }

        if (editing) {
            dialogPanel.paint(graphics);
            countField.paint(graphics);
            totalField.paint(graphics);
            promptField.paint(graphics);
        }

        Overlay.paint(graphics);
        GameCanvas.drawForeground(graphics);
        messageBox.paint(graphics);
        alertBox.paint(graphics);
    }

    /**
     * Hides the grid and disposes its screen; the reference in ScreenManager.currentScreen is left
     * set.
     */
    private static void closeItemGrid() {
        gridOpen = false;
        if (ScreenManager.currentScreen != null) {
            ScreenManager.currentScreen.dispose();
        }
    }

    /**
     * Every mode change goes through here so that previousMode holds the mode left, which
     * processUnitTurn uses to leave mode 12. Entering mode 0 restores style 3, the style of the
     * menu hint.
     */
    private void setMode(byte newMode) {
        this.previousMode = mode;
        mode = newMode;
        if (newMode == 0) {
            messageBox.style = 3;
        }

    }

    /**
     * Clears each slot whose unit has lost its sprite and advances every other unit by one step.
     */
    public static void updateUnits() {
        if (units != null) {
            for (int i = 0; i < units.length; ++i) {
                if (units[i] != null && units[i].sprite == null) {
                    units[i] = null;
                }

                if (units[i] != null && units[i].sprite != null) {
                    units[i].advance();
                }
            }
        }

    }

    // Draws the units ordered by their y position, lowest first.
    private static void drawUnits(Graphics graphics) {
        // Allocated once with the array's length; init and load always make 15 slots, so the
        // length stays valid.
        if (unitOrder == null) {
            unitOrder = new int[units.length];
        }

        int next;
        // Empty slots are marked -1 so the sort never picks them.
        for (int i = 0; i < units.length; ++i) {
            if (units[i] != null) {
                units[i].sprite.setPosition(units[i].sprite.getX(),
                        units[i].sprite.getY());
                unitOrder[i] = units[i].yPos;
            } else {
                unitOrder[i] = -1;
            }
        }

        next = 0;
        int last = -1;

        // A selection sort with one pick per pass takes the smallest remaining yPos, marks it -1
        // and draws that unit. With yPos 300 in slot 0, slot 1 empty and 120 in slot 2, slot 2 is
        // drawn first, then slot 0. Only a strictly smaller value replaces the pick, so ties go to
        // the lower slot.
        for (int pass = 0; pass < units.length; ++pass) {
            // Only yPos values below 268435455 can be picked.
            int lowest = 268435455;

            for (int j = 0; j < units.length; ++j) {
                if (unitOrder[j] < lowest && unitOrder[j] != -1) {
                    next = j;
                    lowest = unitOrder[j];
                }
            }

            unitOrder[next] = -1;
            // Once every unit is drawn, later passes find nothing and next still holds the last
            // drawn slot; the last != next test stops that unit being drawn again.
            if (units[next] != null && last != next) {
                last = next;
                units[next].draw(graphics);
                // An inactive unit whose effect frame has reached 50 is released after its last
                // draw, and its slot becomes free for addUnit.
                if (units[next].inactive && units[next].effectFrame >= 50) {
                    units[next].releaseSprites();
                    units[next] = null;
                }
            }
        }

    }

    /**
     * Runs one frame. While paused only the network and the stage tick. Otherwise the world moves
     * first (network, boards, the day check, stage, timers[5], units, message timers), then six
     * keys may switch screens. After that, input goes to one state: alert, dialog, grid, menu or
     * walking.
     */
    public final void update() {
        if (GameCanvas.paused) {
            Network.tick();
            GameCanvas.stageTick();
        } else {
            feedLabel.text = String.valueOf(feedStock);
            Network.tick();
            BattleScreen.updateBoards();
            // The test runs before timers[5] grows, so the network is refreshed on each frame
            // where timers[5] is an exact multiple of a day, including 0.
            if (Clock.timers[5] % (GameCanvas.scoreA * GameCanvas.scoreB) == 0) {
                Network.refresh();
                statusLabel.setSpeed(Network.speed);
            }

            GameCanvas.advanceStage();
            ++Clock.timers[5];
            updateUnits();
            // Counting from 0, a message hides on the frame the counter reaches 16.
            if (messageBox.visible) {
                ++this.messageTimer;
                if (this.messageTimer > 15) {
                    messageBox.hide();
                    this.messageTimer = 0;
                }
            }

            // While the alert shows, all input is ignored and the camera and stageTick steps are
            // skipped for that frame.
            if (alertBox.visible) {
                ++this.alertTimer;
                if (this.alertTimer > 15) {
                    alertBox.hide();
                    this.alertTimer = 0;
                }

            } else {
                // These two keys leave the screen and return at once. Key 16 also hides the
                // message and sets GameCanvas mode 0 and phase 2 before switching to screen 3.
                if (Input.isPressed(2048)) {
                    GameCanvas.setScreen(12);
                    return;
                }

                if (Input.isPressed(16)) {
                    messageBox.hide();
                    this.messageTimer = 0;
                    GameCanvas.mode = 0;
                    GameCanvas.phase = 2;
                    GameCanvas.setScreen(3);
                    return;
                }

                // The next four keys switch screens without returning, so the rest of this update
                // still runs. Each one blanks the cursor and sets the panel speed to 1 through 4
                // by key, and the first two are ignored while the grid is open.
                if (Input.isPressed(32) && !gridOpen) {
                    this.resetIdleTimer();
                    cursor.setAnimation(0);
                    panel.setSpeed(1);
                    GameCanvas.setScreen(20);
                }

                if (Input.isPressed(64) && !gridOpen) {
                    this.resetIdleTimer();
                    cursor.setAnimation(0);
                    panel.setSpeed(2);
                    GameCanvas.setScreen(21);
                }

                if (Input.isPressed(256)) {
                    this.resetIdleTimer();
                    cursor.setAnimation(0);
                    panel.setSpeed(3);
                    GameCanvas.setScreen(23);
                }

                if (Input.isPressed(512)) {
                    this.resetIdleTimer();
                    cursor.setAnimation(0);
                    panel.setSpeed(4);
                    GameCanvas.setScreen(7);
                }

                Actor target;
                if (editing) {
                    if (Input.isPressed(2) || Input.isHeld(2)) {
                        // Down from 1 wraps to 999 and up from 999 wraps to 1. isHeld() repeats the
                        // change on every update while the key stays down.
                        --this.amount;
                        if (this.amount <= 0) {
                            this.amount = 999;
                        }

                        countField.setText(String.valueOf(this.amount));
                        totalField.setText(String.valueOf(this.amount * multiplier));
                    }

                    if (Input.isPressed(1) || Input.isHeld(1)) {
                        ++this.amount;
                        if (this.amount >= 1000) {
                            this.amount = 1;
                        }

                        countField.setText(String.valueOf(this.amount));
                        totalField.setText(String.valueOf(this.amount * multiplier));
                    }

                    // Either of the two confirm keys closes the dialog.
                    if (Input.isPressed(16384) || Input.isPressed(4096)) {
                        // The full cost, amount * multiplier, must be covered by timers[4].
                        // Otherwise the alert shows and editing closes without a charge. feedStock
                        // grows by amount alone, not by the cost. multiplier is never changed from
                        // 1 in this class.
                        if (Clock.timers[4] - this.amount * multiplier < 0) {
                            alertBox.showText(Assets.texts[84]);
                            this.setEditing(false);
                            return;
                        }

                        Clock.timers[4] -= this.amount * multiplier;
                        feedStock += this.amount;
                        this.setEditing(false);
                        // The labels are pushed again because timers[4] and feedStock have just
                        // changed.
                        refreshLabels();
                    }

                    // Cancel closes the dialog without any charge.
                    if (Input.isPressed(8192)) {
                        this.setEditing(false);
                    }

                    // The camera keeps its current target here; only the walking and menu path
                    // resets it to the hero.
                    GameCanvas.stageTick();
                    if ((target = Camera.getTarget()) != null) {
                        target.focusCamera();
                    }

                    Camera.track(true);
                } else {
                    String text;
                    // The grid takes all input here, and the return at the end of this branch
                    // skips the camera and stageTick steps below, so they do not run while the
                    // grid is open.
                    if (gridOpen && !editing) {
                        if (messageBox.visible) {
                            // messageTimer is counted once per update, above.
                            if (this.messageTimer > 15) {
                                messageBox.hide();
                                this.messageTimer = 0;
                            }

                            return;
                        }

                        // Any key dismisses a message left over from the last grid action.
                        if (Input.isAnyKeyPressed()) {
                            messageBox.hide();
                            this.messageTimer = 0;
                        }

                        // The grid screen handles navigation first, so the arrow follows the
                        // selection as it is after this frame's keys.
                        ScreenManager.currentScreen.update();
                        ScreenManager.arrowSprite.setTarget(BaseScreen.selectedCell);
                        // Closing does not return, so a confirm in the same frame is still handled
                        // against the current selection.
                        if (Input.isPressed(8192)) {
                            closeItemGrid();
                        }

                        if (Input.isPressed(16384)) {
                            // The action depends on the menu item that opened the grid: 1 places a
                            // unit from the item list and 3 picks a tool from the equip list.
                            // Other values do nothing.
                            switch (menuIndex) {
                                case 0:
                                default:
                                    break;
                                case 1:
                                    // Confirm needs the selected cell to be an item cell, type 4,
                                    // that holds an item.
                                    if (BaseScreen.selectedCell == null
                                            || BaseScreen.selectedCell.getType() != 4
                                            || ((ItemCell) BaseScreen.selectedCell)
                                            .getItem() == null) {
                                        return;
                                    }

                                    this.pendingCommand = ((ItemCell) BaseScreen.selectedCell)
                                            .getItem();
                                    int dayCount = Clock.timers[6];
                                    // The allowed number of units grows with timers[6].
                                    int maxUnits = (dayCount - 1 >> 1) + 6;
                                    if (unitCount + 1 > maxUnits) {
                                        String limitText = Assets.texts[85] + "|" + Assets.texts[86]
                                                + maxUnits;
                                        messageBox.showText(limitText);
                                        return;
                                    }

                                    Command item = ((ItemCell) BaseScreen.selectedCell).getItem();
                                    // The new unit's stage comes from data[1] of the selected
                                    // item. data[2] is its remaining count and data[3] its key in
                                    // GameCanvas.itemsC.
                                    int placed = unitCount;
                                    addUnit(this.pendingCommand.data[1]);
                                    // addUnit places nothing at 15 units or with every slot taken:
                                    // the item is then kept.
                                    if (unitCount == placed) {
                                        return;
                                    }
                                    // A stack with count 1 drops to 0, is removed from itemsC by
                                    // its key, and the grid is refilled with the selection back on
                                    // cell 0,0, since the old cell may no longer hold an item.
                                    int remaining = item.data[2] - 1;
                                    item.data[2] = remaining;
                                    if (item.data[2] == 0) {
                                        GameCanvas.itemsC.remove(String.valueOf(item.data[3]));
                                        fillGrid(0);
                                        BaseScreen.selectedCell = grid.cells[0][0];
                                    }
                                    break;
                                case 3:
                                    if (BaseScreen.selectedCell == null
                                            || BaseScreen.selectedCell.getType() != 4
                                            || ((ItemCell) BaseScreen.selectedCell)
                                            .getItem() == null) {
                                        return;
                                    }

                                    // The hero animation is set before any target is known, even
                                    // when no unit is found below.
                                    hero.sprite.setAnimation(7);
                                    hero.sprite.setPriority(1);
                                    hero.sprite.setLoop(0);
                                    this.targetInfo = ((ItemCell) BaseScreen.selectedCell).getItem();
                                    // If the remembered slot holds a unit, the camera moves to it,
                                    // the grid closes and the tool is used in mode 4.
                                    if (units[selectedIndex] != null) {
                                        Camera.setTarget(units[selectedIndex]);
                                        closeItemGrid();
                                        this.setMode((byte) 4);
                                        return;
                                    }

                                    // Otherwise the first occupied slot becomes selectedIndex and
                                    // the hero sprite is moved to it, with xPos and yPos shifted
                                    // right by 8. With no unit at all a message shows and the grid
                                    // stays open.
                                    if (units[selectedIndex] == null) {
                                        boolean found = false;

                                        for (int i = 0; i < units.length; ++i) {
                                            if (units[i] != null) {
                                                selectedIndex = i;
                                                Camera.setTarget(units[selectedIndex]);
                                                found = true;
                                                break;
                                            }
                                        }

                                        if (found) {
                                            closeItemGrid();
                                            hero.sprite.setPosition(
                                                    units[selectedIndex].xPos >> 8,
                                                    units[selectedIndex].yPos >> 8);
                                            this.setMode((byte) 4);
                                            return;
                                        }

                                        text = "#2,61,0#" + "|" + Assets.texts[49];
                                        messageBox.showText(text);
                                    }
                                    break;
                            }
                        }
                        return;
                    } else {
                        handleInput:
                        {
                            Actor nearby;
                            // Menu mode: the keys move menuIndex, and confirm runs the item under
                            // the cursor.
                            if (mode == 0 && !gridOpen && !editing) {
                                if (!messageBox.visible) {
                                    ++this.messageTimer;
                                    // The hint appears on the fifth idle frame. The top of update
                                    // then counts the shown message, hides it when the counter
                                    // passes 15 and resets to 0, and this branch counts back up to
                                    // 5, so an idle menu shows the hint again every 15 frames.
                                    if (this.messageTimer == 5) {
                                        short[] box = cursor.getFrameRect((byte) 1,
                                                cursor.getAnimation(), 0);
                                        String hint = "";
                                        switch (menuIndex) {
                                            case 0:
                                                hint = Assets.texts[34];
                                                break;
                                            case 1:
                                                hint = Assets.texts[36];
                                                break;
                                            case 2:
                                                hint = Assets.texts[69];
                                                break;
                                            case 3:
                                                hint = Assets.texts[37];
                                                break;
                                            case 7:
                                                hint = Assets.texts[35];
                                                break;
                                            case 9:
                                                hint = Assets.texts[38];
                                                break;
                                            default:
                                                break;
                                        }

                                        messageBox.style = 3;
                                        // The hint sits at the vertical middle of the cursor's
                                        // frame rectangle: with box[1] 4 and box[3] 20 it is 12
                                        // below the cursor's y.
                                        messageBox.showAt(hint, cursor.getX(), cursor.getY() + box[1] + (box[3] - box[1] >> 1));
                                    }
                                }

                                // Key 1 steps back and wraps from 0 to 3; key 2 steps forward and
                                // wraps from 3 to 0. Both restart the hint delay.
                                if (Input.isPressed(1)) {
                                    --menuIndex;
                                    if (menuIndex < 0) {
                                        menuIndex = 3;
                                    }

                                    cursor.setAnimation(menuIndex + 1);
                                    this.resetIdleTimer();
                                }

                                if (Input.isPressed(2)) {
                                    ++menuIndex;
                                    if (menuIndex >= 4) {
                                        menuIndex = 0;
                                    }

                                    cursor.setAnimation(menuIndex + 1);
                                    this.resetIdleTimer();
                                }

                                // Keys 8 and 4 only restart the hint delay.
                                if (Input.isPressed(8)) {
                                    this.resetIdleTimer();
                                }

                                if (Input.isPressed(4)) {
                                    this.resetIdleTimer();
                                }

                                // Back leaves the menu for walking mode 1 with hero animation 8.
                                if (Input.isPressed(8192)) {
                                    if (messageBox.visible) {
                                        this.resetIdleTimer();
                                    }

                                    hero.sprite.setAnimation(8);
                                    hero.sprite.setPriority(1);
                                    hero.sprite.setLoop(0);
                                    this.setMode((byte) 1);
                                }

                                // Messages opened by a menu action use style 0. menuIndex 0 starts
                                // walking in mode 1, 1 opens the item list, 2 opens the quantity
                                // dialog and 3 opens the equip list.
                                if (Input.isPressed(16384)) {
                                    if (messageBox.visible) {
                                        this.resetIdleTimer();
                                    }

                                    messageBox.style = 0;
                                    switch (menuIndex) {
                                        case 0:
                                            hero.sprite.setAnimation(8);
                                            hero.sprite.setPriority(1);
                                            hero.sprite.setLoop(0);
                                            this.setMode((byte) 1);
                                            break;
                                        case 1:
                                            openItemGrid(0);
                                            break;
                                        case 2:
                                            this.setEditing(true);
                                            break;
                                        case 3:
                                            openItemGrid(1);
                                            break;
                                        case 7:
                                            hero.sprite.setAnimation(4);
                                            hero.sprite.setPriority(1);
                                            hero.sprite.setLoop(0);
                                            this.setMode((byte) 8);
                                            break;
                                        case 9:
                                            hero.sprite.setAnimation(1);
                                            hero.sprite.setPriority(1);
                                            hero.sprite.setLoop(0);
                                            this.setMode((byte) 10);
                                    }
                                }
                            } else if (!gridOpen && !editing) {
                                if (messageBox.visible) {
                                    // messageTimer is counted once per update, above.
                                    if (this.messageTimer > 15) {
                                        messageBox.hide();
                                        this.messageTimer = 0;
                                    }
                                }

                                // While flag 8 of the hero sprite is set, the walking step is
                                // skipped. A visible message also blocks movement, and mode 12
                                // runs the sweep instead of moving the hero.
                                if (!hero.sprite.testFlag(8)) {
                                    if (messageBox.visible) {
                                        break handleInput;
                                    }

                                    if (mode == 12) {
                                        this.processUnitTurn();
                                        break handleInput;
                                    }

                                    // Each walking step moves the hero, zeroes spawnCounter and
                                    // blanks the menu cursor.
                                    hero.moveByKeys();
                                    GameCanvas.spawnCounter = 0;
                                    cursor.setAnimation(0);
                                    // The first of unitA, unitB and neutralUnit whose distanceTo
                                    // from the hero is below 14400 and whose hit box contains the
                                    // hero is chosen; an invisible one is ignored.
                                    if ((nearby = hero.distanceTo(unitA) < 14400
                                            && unitA.getHitBox().contains(hero.getX(),
                                            hero.getY())
                                            ? unitA
                                            : (hero.distanceTo(unitB) < 14400
                                            && unitB.getHitBox().contains(
                                            hero.getX(),
                                            hero.getY())
                                            ? unitB
                                            : (neutralUnit == null
                                            || hero.distanceTo(neutralUnit) >= 14400
                                            || !neutralUnit.getHitBox().contains(hero.getX(), hero.getY())
                                            ? null
                                            : neutralUnit)))
                                            != null
                                            && nearby.visible) {
                                        hero.setPose(8);
                                        hero.sprite.setPriority(1);
                                        hero.sprite.setLoop(0);
                                        // spawnId 74 kills the actor tagged by its ItemTable row
                                        // and clears the full flag on every unit. Ids 103 and 104
                                        // open screen 12, 103 on quest page 1. These three cases
                                        // end the step and skip the unit checks; other ids fall
                                        // through to them.
                                        switch (nearby.spawnId) {
                                            case 74:
                                                if (Input.isPressed(16384)) {
                                                    GameCanvas.killActorByTag(
                                                            ItemTable.table[nearby.spawnId][0]);
                                                    clearUnitFlags();
                                                }
                                                break handleInput;
                                            case 103:
                                                if (Input.isPressed(16384)) {
                                                    GameCanvas.setScreen(12);
                                                    ScreenManager.questScreen.setPage((byte) 1);
                                                }
                                                break handleInput;
                                            case 104:
                                                if (Input.isPressed(16384)) {
                                                    GameCanvas.setScreen(12);
                                                }
                                                break handleInput;
                                            default:
                                        }
                                    }

                                    // busy is set on the hovered unit on every frame it is under
                                    // the hero.
                                    this.hoveredUnit = findUnitUnderHero();
                                    if (this.hoveredUnit != null) {
                                        this.hoveredUnit.busy = true;
                                    }

                                    // Outside modes 2 and 4 the mode follows the hovered unit:
                                    // full leads to mode 10, warning to mode 8 (pose 5 when equipB
                                    // holds the key, else pose 4), and anything else to mode 1. In
                                    // modes 2 and 4 only the pose changes. With no unit under the
                                    // hero the mode stays as it is.
                                    if (this.hoveredUnit != null && mode != 2 && mode != 4) {
                                        if (this.hoveredUnit.full) {
                                            hero.setPose(1);
                                            hero.sprite.setPriority(1);
                                            hero.sprite.setLoop(0);
                                            this.setMode((byte) 10);
                                            GameCanvas.spawnCounter = 0;
                                            pointer.setAnimation(0);
                                            pointer.setAnimation(1);
                                        } else if (this.hoveredUnit.warning) {
                                            if (!GameCanvas.equipB.containsKey(String.valueOf(55640064))) {
                                                hero.setPose(4);
                                            } else {
                                                hero.setPose(5);
                                            }

                                            hero.sprite.setPriority(1);
                                            hero.sprite.setLoop(0);
                                            this.setMode((byte) 8);
                                        } else {
                                            hero.setPose(8);
                                            hero.sprite.setPriority(1);
                                            hero.sprite.setLoop(0);
                                            this.setMode((byte) 1);
                                        }
                                    } else if (this.hoveredUnit != null
                                            && (mode == 2 || mode == 4)) {
                                        switch (mode) {
                                            case 2:
                                                hero.setPose(4);
                                                break;
                                            case 4:
                                                hero.setPose(7);
                                                this.setMode((byte) 4);
                                        }

                                        hero.sprite.setPriority(1);
                                        hero.sprite.setLoop(0);
                                    } else {
                                        hero.setPose(6);
                                        hero.sprite.setPriority(1);
                                        hero.sprite.setLoop(0);
                                    }

                                    // Back returns to the menu and restores the cursor frame for
                                    // menuIndex.
                                    if (Input.isPressed(8192)) {
                                        cursor.setAnimation(menuIndex + 1);
                                        this.setMode((byte) 0);
                                    }

                                    // Confirm acts only on a hovered unit, and what it does
                                    // depends on the mode chosen above in this same frame.
                                    if (Input.isPressed(16384) && this.hoveredUnit != null) {
                                        hero.sprite.setInterval(15);
                                        hero.sprite.setLoop(0);
                                        hero.sprite.setPriority(8);
                                        switch (mode) {
                                            case 1:
                                                if (!messageBox.visible) {
                                                    // Style 3 is set only around this showText call and
                                                    // then put back.
                                                    byte previousStyle = messageBox.style;
                                                    messageBox.style = 3;
                                                    text = this.hoveredUnit.getDescription();
                                                    messageBox.showText(text);
                                                    messageBox.style = previousStyle;
                                                }
                                                break;
                                            case 4:
                                                // Use codes 0 and 2 show a message, and 3 applies
                                                // the item. When the item's count data[2] drops to 0
                                                // or below, the menu returns to mode 0 and the item
                                                // is released. Code 1 and other codes do nothing.
                                                switch (this.hoveredUnit.getUseCode(this.targetInfo)) {
                                                    case 0:
                                                        text = "#2,61,0#" + "|" + Assets.texts[61];
                                                        messageBox.showText(text);
                                                        break;
                                                    case 1:
                                                    default:
                                                        break;
                                                    case 2:
                                                        text = "#2,61,0#" + "|" + Assets.texts[62];
                                                        messageBox.showText(text);
                                                        break;
                                                    case 3:
                                                        this.hoveredUnit.applyItem(this.targetInfo);
                                                        if (this.targetInfo.data[2] <= 0) {
                                                            cursor.setAnimation(menuIndex + 1);
                                                            this.setMode((byte) 0);
                                                            this.targetInfo.release();
                                                            this.targetInfo = null;
                                                        }
                                                }
                                                break;
                                            case 8:
                                                if (this.hoveredUnit != null) {
                                                    if (this.hoveredUnit.warning) {
                                                        // A unit flagged warning adds one stack of its stage
                                                        // and is collected with stats[5]. When
                                                        // equipB holds the key below, mode 12 then sweeps
                                                        // the remaining units through processUnitTurn,
                                                        // starting after a cooldown of 2.
                                                        GameCanvas.addItemStackTyped(this.hoveredUnit.stage,
                                                                (byte) 2,
                                                                1,
                                                                (byte) 2);
                                                        refreshLabels();
                                                        this.hoveredUnit.collect(this.hoveredUnit.stage.stats[5]);
                                                        --unitCount;
                                                    }

                                                    if (GameCanvas.equipB.containsKey(String.valueOf(55640064))) {
                                                        this.setMode((byte) 12);
                                                        cooldown = 2;
                                                    }
                                                }
                                                break;
                                            case 10:
                                                // Clears the unit's full flag and its tick, as
                                                // clearUnitFlags does for every unit.
                                                this.hoveredUnit.full = false;
                                                this.hoveredUnit.tick = 0;
                                                break;
                                            default:
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // The camera returns to the hero here, so a unit target set by the tool choice
                    // lasts only until the next frame that reaches this line.
                    Camera.setTarget(hero);
                    Actor current;
                    if ((current = Camera.getTarget()) != null) {
                        current.focusCamera();
                    }

                    Camera.track(true);
                    GameCanvas.stageTick();
                }
            }
        }
    }

    /**
     * Pushes current values to the labels. Call it after any change to timers[4], timers[6],
     * feedStock or the GameCanvas gem values.
     */
    public static void refreshLabels() {
        // The legend shows the gem count against the gem target.
        legend.setMax(GameCanvas.gemTarget);
        legend.setValue(GameCanvas.gemCount);
        String levelText = String.valueOf(Clock.timers[6]);
        String feedText = String.valueOf(feedStock);
        String goldText = String.valueOf(Clock.timers[4]);
        levelLabel.text = levelText;
        feedLabel.text = feedText;
        goldLabel.text = goldText;
    }

    // Handles one ready unit per pass, waiting a few frames between units.
    private void processUnitTurn() {
        boolean handled = false;
        // The sweep restarts at slot 0 and the mode reverts once the cursor has passed the last
        // slot. Because setMode records the mode left, reverting from 12 to 8 leaves previousMode
        // at 12.
        if (unitCursor >= units.length) {
            unitCursor = 0;
            this.setMode((byte) this.previousMode);
        }

        // With cooldown 2, the next two calls only count down (2 to 1, then 1 to 0), and the third
        // handles a unit.
        if (cooldown <= 0) {
            // A slot that does not qualify moves unitCursor on so the next i matches it, so one
            // call scans forward until it handles a ready unit or reaches the end. A handled slot
            // keeps the cursor, and the next pass tests it again.
            for (int i = 0; i < units.length && !handled; ++i) {
                if (unitCursor == i) {
                    if (units[i] != null && units[i].stage != null
                            && units[i].sprite != null && units[i].warning
                            && !units[i].inactive) {
                        handled = true;
                        cooldown = 2;
                        // One animal is added per unit, as when collecting by hand.
                        GameCanvas.addItemStackTyped(units[i].stage, (byte) 2,
                                1, (byte) 2);
                        refreshLabels();
                        units[i].collect(units[i].stage.stats[5]);
                        --unitCount;
                        // If flag 1 of the hero sprite is set, its animation settings are reset to
                        // interval 15, priority 8 and loop 0.
                        if (hero.sprite.testFlag(1)) {
                            hero.sprite.setInterval(15);
                            hero.sprite.setPriority(8);
                            hero.sprite.setLoop(0);
                        }

                        // The hero jumps to each unit as it is collected.
                        hero.setPosition(units[i].getX(), units[i].getY());
                    } else if (++unitCursor >= units.length) {
                        unitCursor = 0;
                        this.setMode((byte) this.previousMode);
                    }
                }
            }

        } else {
            --cooldown;
        }
    }

    /**
     * Opens or closes the quantity dialog. Either way the count field shows 1 and the total shows
     * multiplier, matching the amount of 1 set on opening.
     */
    private void setEditing(boolean active) {
        editing = active;
        dialogPanel.visible = active;
        countField.visible = active;
        countField.setText(String.valueOf(1));
        promptField.visible = active;
        totalField.visible = active;
        totalField.setText(String.valueOf(multiplier));
        if (active) {
            this.amount = 1;
        }

    }

    /**
     * The map is skipped on frames where EffectManager.tickBlink returns true; actors are always
     * drawn.
     */
    private static void drawBackground(Graphics graphics) {
        if (!EffectManager.tickBlink()) {
            Renderer.draw(graphics, Camera.camX, Camera.camY);
        }

        GameCanvas.drawActors(graphics);
    }

    /**
     * Clears full and tick on every unit flagged full; called when the hero uses the actor with
     * spawnId 74.
     */
    private static void clearUnitFlags() {
        if (units != null) {
            for (int i = 0; i < units.length; ++i) {
                if (units[i] != null && units[i].full) {
                    units[i].full = false;
                    units[i].tick = 0;
                }
            }
        }

    }

    /**
     * Clears the shared state so the next init allocates a fresh unit array and hero. Widgets are
     * kept. releaseSprites is called on each unit before its slot is cleared.
     */
    public static void reset() {
        mode = 0;
        menuIndex = 0;
        unitCount = 0;
        // The next init builds a new Player at 90,150.
        hero = null;
        mode = 0;
        feedStock = 0;
        if (units != null) {
            for (int i = 0; i < units.length; ++i) {
                if (units[i] != null) {
                    units[i].releaseSprites();
                }

                units[i] = null;
            }

            // Both init and load allocate a new 15-slot array when this is null.
            units = null;
        }

    }

    /**
     * Reads the layout written by save: unit count, hero x and y, a skipped mode value, feedStock,
     * then one Creature record per counted unit. unitCount must not exceed 15, or the slot loop
     * runs past the array.
     */
    public static void load(DataInputStream stream) throws IOException {
        unitCount = stream.readInt();
        if (hero == null) {
            hero = new Player(63);
        }

        // The position goes straight into xPos and yPos, and the sprite is not touched here.
        hero.xPos = stream.readInt();
        hero.yPos = stream.readInt();
        // The saved mode is dropped, so a reload always opens the menu in mode 0.
        mode = 0;
        stream.readInt();
        feedStock = stream.readInt();
        if (units == null) {
            units = new Creature[15];
        }

        // Records fill slots 0 to unitCount-1 in order, each in a new Creature: a load over a
        // running pasture (autosave resume) first empties every slot.
        for (int i = 0; i < units.length; ++i) {
            units[i] = null;
        }
        for (int i = 0; i < unitCount; ++i) {
            if (units[i] == null) {
                units[i] = new Creature();
            }

            units[i].readState(stream);
        }

    }

    /**
     * Writes unitCount, hero x and y, mode and feedStock as ints, then the unit records. hero and
     * units are used without null checks, so both must be set, as init or load leaves them.
     */
    public static void save(DataOutputStream stream) throws IOException {
        stream.writeInt(unitCount);
        stream.writeInt(hero.xPos);
        stream.writeInt(hero.yPos);
        // mode is written only to keep the layout that load reads, and load discards it.
        stream.writeInt(mode);
        stream.writeInt(feedStock);

        // One record is written per unit that unitCount counts: a collected unit (inactive, its
        // slot kept until its effect ends) is left out. Empty slots between units are closed up
        // on reload.
        for (int i = 0; i < units.length; ++i) {
            if (units[i] != null && !units[i].inactive) {
                units[i].writeState(stream);
            }
        }

    }
}
