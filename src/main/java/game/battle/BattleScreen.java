/*
 * Runs a field screen in which a cursor actor moves over two grids of Plot objects and five
 * landmark actors, and key presses pick a menu entry, choose an item, plant, apply, clear, uproot
 * or harvest. Almost all state is static and shared with GameCanvas, Clock.timers slots 3 to 5,
 * BattleScreen2, ScreenManager and Camera. load (or other code) must fill playerGrid before init
 * runs, because init reads playerGrid[0][0]. update drives a small state machine kept in state and
 * previousState, and paint2 draws backdrop, HUD, menu bar, cursor and popups on top of each other.
 * save and load move the cursor position, spentCount and every plot in one fixed order.
 */
package game.battle;

import app.config.Settings;
import app.core.graphics.map.Renderer;
import app.engine.gfx.sprite.Sprite;
import app.engine.gfx.sprite.SpriteRegistry;
import app.engine.data.Assets;
import app.engine.timer.Clock;
import app.ui.ItemCell;
import app.ui.Overlay;
import app.ui.PagedGrid;
import app.ui.ProgressBar2;
import app.ui.Rect;
import app.ui.SpriteView;
import app.ui.TextBox;
import app.ui.TextCell;
import game.Camera;
import game.GameCanvas;
import game.Network;
import game.effect.EffectManager;
import game.actor.Actor;
import game.actor.Creature;
import game.actor.Player;
import game.actor.Plot;
import game.input.Input;
import game.item.Command;
import game.item.ItemTable;
import game.menu.BaseScreen;
import game.menu.ScreenManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class BattleScreen implements Screen {
  public static int levelTypeA = 0;
  public static int levelTypeB = 0;
  /**
   * load sizes playerGrid as gridRows rows of gridCols plots, 4 rows of 3 by default, and
   * enemyGrid likewise from enemyRows and enemyCols. A grid that already exists keeps its size
   * until clearBoards nulls it.
   */
  public static int gridCols = 3;
  public static int gridRows = 4;
  public static int enemyCols = 3;
  public static int enemyRows = 3;
  /**
   * Both grids are indexed [row][col]. updateBoards, the bulk landmark actions and save
   * dereference every cell without a null check, so while both grids exist each cell must hold a
   * Plot, which load guarantees.
   */
  public static Plot[][] playerGrid;
  public static Plot[][] enemyGrid;
  /**
   * Landmark actors the cursor can land on. The hit test in update uses leftSlot and rightSlot
   * without a null check, so those two must be set before cursor movement runs; the other three
   * are skipped when null.
   */
  public static Actor bottomSlot = null;
  public static Actor topSlot = null;
  public static Actor upperLeftSlot = null;
  public static Actor upperRightSlot = null;
  public static Actor leftSlot = null;
  public static Actor rightSlot = null;
  
  /**
   * Count of paid actions so far; it feeds GameCanvas.calcRowScore, so each payment prices the next one.
   * It is saved and loaded.
   */
  public static int spentCount = 0;
  
  /**
   * activeGrid 0 means playerGrid and 1 means enemyGrid. Together with cursorCol and cursorRow it
   * records the plot last found under the cursor, and it is also the position of the state 12
   * sweep.
   */
  private static int activeGrid = 0;
  private static int cursorCol = 0;
  private static int cursorRow = 0;
  /**
   * Number of update calls the state 12 sweep still waits before testing the next plot.
   */
  private static int cooldown = 0;
  /**
   * State that was active before the last setState; the state 12 sweep returns to it when it
   * reaches the end of enemyGrid.
   */
  private static byte previousState = -1;
  /**
   * 0 is menu-bar mode, where the cursor is not drawn. The other values pick what a confirm press
   * does on the plot under the cursor, for example 2 plants pendingItem, 3 applies it, 5 to 7
   * clear or take something, 8 harvests and 12 sweeps both grids.
   */
  private static byte state = (byte) 0;
  /**
   * Highlighted menu-bar entry; the bar shows animation menuIndex + 1, and animation 0 means no
   * entry highlighted. The up and down keys keep it within 0..3.
   */
  private static int menuIndex = 0;
  private static Sprite menuBar;
  private static TextBox messageBox;
  private static TextBox popupMenu;
  /**
   * Plot the cursor currently rests on. Cursor movement clears it every frame, and the paid popup
   * option charges only when it is non-null.
   */
  private static Plot selectedTile = null;
  /**
   * Counts update calls. In state 0 the hint appears on the fifth call after the last reset, and a
   * visible message box hides after more than 15 calls.
   */
  private int idleTicks = 0;
  
  /**
   * Created once by init; the screen otherwise calls only Network's static methods.
   */
  public static Network background;
  private static SpriteView selectionSprite;
  private static PagedGrid itemGrid;
  /**
   * True while the item grid BaseScreen is open. update then hands control to that screen and
   * blocks the keys 32 and 64.
   */
  private static boolean inSubMode = false;
  /**
   * Item chosen in the item grid for states 2 and 3. It is released and cleared once its data[2]
   * drops to 0 or below.
   */
  private static Command pendingItem;
  private static SpriteView goldIcon;
  private static SpriteView timeIcon;
  private static TextCell dayLabel;
  private static TextCell hourLabel;
  private static TextCell goldLabel;
  private static SpriteView stepIcon;
  private static TextCell stepLabel;
  private static ProgressBar2 hudPanel;
  private static Sprite turnIcon;

  /**
   * Movable cursor actor, created by init or load. clearBoards nulls it so that the next init or
   * load builds a new one.
   */
  private static Player cursorSprite;

  /**
   * Builds each HUD and UI object only on first use, and on later calls mostly rebinds sprites to
   * Assets.resourcePool and refreshes values. Positions and the other fields therefore survive a
   * return to this screen.
   */
  public final void init() {
    Camera.setTarget(null);
    
    // The view is positioned only when created; later calls only rebind its sprite to
    // resourcePool[59].
    if (selectionSprite == null) {
      selectionSprite = new SpriteView(2, 59, 0);
      selectionSprite.visible = true;
      selectionSprite.setPosition(152, 210);
    } else {
      selectionSprite.sprite.setResource(Assets.resourcePool[59]);
    }
    
    if (goldIcon == null) {
      goldIcon = new SpriteView(6, 1);
    }
    
    if (background == null) {
      background = new Network();
      Network.refresh();
    }
    
    if (messageBox == null) {
      messageBox = new TextBox(( byte ) 3, 6);
    }
    
    if (popupMenu == null) {
      popupMenu = new TextBox(( byte ) 1, 3);
    }
    
    if (menuBar == null) {
      menuBar = new Sprite(Assets.resourcePool[10], 15, 180, 0);
      Rect menuBounds = menuBar.getFrameRect();
      // Centres the bar horizontally on its frame rectangle: x = left + width / 2, so a frame at
      // left 10 with width 60 gives x 40. y is fixed at 120.
      menuBar.setPosition(menuBounds.getX() + (menuBounds.getWidth() >> 1), 120);
      menuBar.setAnimation(1);
    } else {
      menuBar.setResource(Assets.resourcePool[10]);
    }
    
    if (timeIcon == null) {
      timeIcon = new SpriteView(6, 3);
    }
    
    // Keeps the clock icon speed in step with Network.speed; update refreshes it again each time
    // the period in Clock.timers[5] completes.
    timeIcon.setSpeed(Network.speed);
    if (dayLabel == null) {
      dayLabel = new TextCell(6, 4, 0);
    }
    
    if (hourLabel == null) {
      hourLabel = new TextCell(6, 5, 0);
    }
    
    if (goldLabel == null) {
      goldLabel = new TextCell(6, 7, 1);
    }
    
    goldLabel.text = Integer.toString(Clock.timers[4]);
    if (stepIcon == null) {
      stepIcon = new SpriteView(6, 2);
    }
    
    if (stepLabel == null) {
      stepLabel = new TextCell(6, 6, 2);
    }
    
    stepLabel.setColor(65280);
    if (hudPanel == null) {
      // The panel is built once, but max and value are reset below on every init, so it shows the
      // current coin counts.
      hudPanel = new ProgressBar2(6, GameCanvas.coinCount, GameCanvas.coinTarget);
    }
    
    hudPanel.setMax(GameCanvas.coinTarget);
    hudPanel.setValue(GameCanvas.coinCount);
    
    stepLabel.text = String.valueOf(Clock.timers[3]);
    
    selectionSprite.setSpeed(0);
    // Restores the highlight for the entry that was selected when the screen was left.
    menuBar.setAnimation(menuIndex + 1);
    SpriteRegistry.sprites = Assets.resourceList;
    
    // Requires playerGrid to exist with a non-null [0][0] here; the camera target moves to the
    // cursor a few lines later.
    Camera.setTarget(playerGrid[0][0]);

    if (cursorSprite == null) {
      cursorSprite = new Player(12);
      // Plot positions are divided by 256 (>> 8) to get the cursor's coordinates, so an xPos of
      // 38400 places the cursor at 150.
      cursorSprite.setPosition(playerGrid[0][0].xPos >> 8, playerGrid[0][0].yPos >> 8);
    } else {
      cursorSprite.rebuildSprite();
    }
    
    cursorSprite.setPose(10);
    Camera.setTarget(cursorSprite);
    inSubMode = false;

    if (turnIcon == null) {
      turnIcon = new Sprite(Assets.resourcePool[71], (byte) 0);
    } else {
      turnIcon.setResource(Assets.resourcePool[71]);
    }
    
    // Shared actors of BattleScreen2 are created lazily. units holds 15 creatures, and update
    // advances them through BattleScreen2.updateUnits.
    if (BattleScreen2.hero == null) {
      BattleScreen2.hero = new Player(63);
      BattleScreen2.hero.setPosition(90, 150);
    }
    
    if (BattleScreen2.units == null) {
      BattleScreen2.units = new Creature[15];
    }
    
    // Chooses the animation from the first key found in equipB: 55312384 gives 2, else 55508992
    // gives 0, else 1. Keys are the decimal string of the number. Unlike the blocks below, equipB
    // is not null-checked here, so it must exist whenever topSlot is set.
    if (topSlot != null) {
      if (GameCanvas.equipB.containsKey(String.valueOf(55312384))) {
        topSlot.sprite.setAnimation(2);
      } else if (GameCanvas.equipB.containsKey(String.valueOf(55508992))) {
        topSlot.sprite.setAnimation(0);
      } else {
        topSlot.sprite.setAnimation(1);
      }
    }
    
    // Visibility follows the presence of one equipB key per slot. A hidden slot still passes the
    // hit test in update, but its action is skipped and the plot search runs instead.
    if (upperLeftSlot != null) {
      if (GameCanvas.equipB != null && GameCanvas.equipB.containsKey(String.valueOf(55115776))) {
        upperLeftSlot.visible = true;
      } else {
        upperLeftSlot.visible = false;
      }
    }
    
    if (upperRightSlot != null) {
      if (GameCanvas.equipB != null && GameCanvas.equipB.containsKey(String.valueOf(55050240))) {
        upperRightSlot.visible = true;
      } else {
        upperRightSlot.visible = false;
      }
    }
    
    if (bottomSlot != null) {
      if (GameCanvas.equipB != null && GameCanvas.equipB.containsKey(String.valueOf(54984704))) {
        bottomSlot.visible = true;
      } else {
        bottomSlot.visible = false;
      }
    }
    
    if (GameCanvas.initialized && rightSlot != null && rightSlot.sprite != null) {
      rightSlot.sprite.setAnimation(1);
    }
    
    if (GameCanvas.dirty && leftSlot != null && leftSlot.sprite != null) {
      leftSlot.sprite.setAnimation(1);
    }
    
    // An unfinished state 12 sweep is not resumed on re-entry; the screen falls back to state 1,
    // and previousState becomes 12.
    if (state == 12) {
      setState((byte) 1);
    }
    
    // With Settings enabled, channel 1 stops and channel 0 plays; otherwise both stop.
    if (Settings.enabled) {
      Settings.stop(1);
      Settings.play(0);
    } else {
      Settings.stop(0);
      Settings.stop(1);
    }
  }

  /**
   * Called right after a harvest so that the panel and labels show the new totals at once; drawHud
   * also rewrites the two labels on every paint.
   */
  public static void refreshLabels() {
    hudPanel.setMax(GameCanvas.coinTarget);
    hudPanel.setValue(GameCanvas.coinCount);

    stepLabel.text = String.valueOf(Clock.timers[3]);
    goldLabel.text = String.valueOf(Clock.timers[4]);
  }

  /**
   * Every state change goes through here except the direct resets in clearBoards and load, which
   * leave previousState as it was.
   */
  private static void setState(byte newState) {
    previousState = state;
    state = newState;
  }

  /**
   * Opens a 2 x 3 item grid in a fresh BaseScreen. mode 0 lists GameCanvas.itemsA, mode 1 lists
   * GameCanvas.equipA, and any other mode leaves the cells empty.
   */
  private static void enterSubMode(int mode) {
    inSubMode = true;

    if (GameViewScreen.overlay == null) {
      GameViewScreen.overlay = new ScreenManager();
    }
    
    // Any open sub-screen is disposed before it is replaced, so only one BaseScreen is active at a
    // time.
    if (ScreenManager.currentScreen != null) {
      ScreenManager.currentScreen.dispose();
      ScreenManager.currentScreen = null;
    }
    
    ScreenManager.currentScreen = new BaseScreen();
    ScreenManager.currentScreen.init();
    ScreenManager.currentScreen.layers = new PagedGrid[1];
    ScreenManager.currentScreen.layers[0] = new PagedGrid(0, 3, 2, 1);
    itemGrid = ScreenManager.currentScreen.layers[0];
    itemGrid.addExtra(new SpriteView(4, 1));
    
    for (int row = 0; row < 2; ++row) {
      for (int col = 0; col < 3; ++col) {
        itemGrid.setCell(new ItemCell(4, 2, null), row, col);
        // Lays each cell out from cell [0][0]'s bounds: x = x0 + col * (w + 3), y = y0 + row * (h
        // + 6). With w 40 and h 30, cell [1][2] lands at x0 + 86, y0 + 36. Cell [0][0] is placed
        // first and keeps its own position.
        itemGrid.cells[row][col].setPosition(itemGrid.cells[0][0].bounds.getX() + col * itemGrid.cells[0][0].bounds.getWidth() + col * 3, itemGrid.cells[0][0].bounds.getY() + row * itemGrid.cells[0][0].bounds.getHeight() + row * 6);
      }
    }
    
    itemGrid.setScrollBar(4, 3, "scrollbar");
    itemGrid.initBounds();
    SpriteRegistry.sprites = Assets.resourceList;
    
    switch (mode) {
      case 0:
        itemGrid.setEntries(GameCanvas.itemsA, true, true);
        break;
      case 1:
        itemGrid.setEntries(GameCanvas.equipA, true, true);
        break;
      default:
        break;
    }
    
    // Selection starts on the top-left cell; update points ScreenManager.arrowSprite at
    // BaseScreen.selectedCell every frame.
    BaseScreen.selectedCell = itemGrid.cells[0][0];
  }

  /**
   * Disposes the sub-screen but leaves ScreenManager.currentScreen pointing at it; enterSubMode
   * disposes whatever is still referenced before building a new one.
   */
  private static void exitSubMode() {
    inSubMode = false;
    ScreenManager.currentScreen.dispose();
  }

  /**
   * Each plot releases its sprites before its cell is cleared. Both grids become null, so the next
   * load builds fresh Plot arrays with the current size fields.
   */
  public static void clearBoards() {
    state = 0;
    menuIndex = 0;
    pendingItem = null;
    cursorSprite = null;
    state = 0;
    
    if (playerGrid != null) {
      for (int i = 0; i < playerGrid.length; ++i) {
        for (int j = 0; j < playerGrid[i].length; ++j) {
          if (playerGrid[i][j] != null) {
            playerGrid[i][j].releaseSprites();
            playerGrid[i][j] = null;
          }
        }
      }
    }
    
    playerGrid = null;
    if (enemyGrid != null) {
      for (int i = 0; i < enemyGrid.length; ++i) {
        for (int j = 0; j < enemyGrid[i].length; ++j) {
          if (enemyGrid[i][j] != null) {
            enemyGrid[i][j].releaseSprites();
            enemyGrid[i][j] = null;
          }
        }
      }
    }
    
    enemyGrid = null;
  }

  /**
   * Restarts the idle count, so in state 0 the menu hint shows again after five more update calls.
   */
  private void resetIdle() {
    idleTicks = 0;
    messageBox.hide();
  }

  /**
   * Advances every plot in both grids once. It does nothing unless both grids exist, and then
   * every cell must be non-null.
   */
  public static void updateBoards() {
    if (playerGrid != null && enemyGrid != null) {
      for (int i = 0; i < playerGrid.length; ++i) {
        for (int j = 0; j < playerGrid[i].length; ++j) {
          playerGrid[i][j].advance();
        }
      }
      
      for (int i = 0; i < enemyGrid.length; ++i) {
        for (int j = 0; j < enemyGrid[i].length; ++j) {
          enemyGrid[i][j].advance();
        }
      }
    }
  }

  /**
   * The order matters: pause handling, then the popup (which freezes the world while shown), the
   * clock tick, the global screen-switch keys, the item sub-screen, the cursor state machine, and
   * finally camera tracking. Every early return skips everything after it, including camera
   * tracking.
   */
  public final void update() {
    // While paused only the network tick and stageTick run; input, the clock and the cursor are
    // frozen.
    if (GameCanvas.paused) {
      Network.tick();
      GameCanvas.stageTick();
      return;
    }

    // While the popup is visible it takes all input and the method returns at its end, so
    // Network.tick and the Clock.timers[5] tick do not run.
    if (popupMenu.visible) {
      TextBox menu;
      if ((menu = popupMenu).visible) {
        // Key 1 moves to the previous anchor and key 2 to the next; anchors entries of -1 are
        // empty slots.
        if (Input.isPressed(1)) {
          menu.pageOffset--;
          if (menu.pageOffset >= 0 && menu.anchors[menu.pageOffset] != -1) {
            menu.selectedIndex = menu.anchors[menu.pageOffset];
          } else {
            // wrap to the last used anchor
            int index = 9;
            // Scans down from index 9 to the last anchor that is not -1. With only anchors[0] and
            // [1] set, index stops at 1; if slots 1..9 are all -1, the loop ends at 0.
            while (menu.anchors[index] == -1 && --index != 0) {}
            menu.pageOffset = index;
            menu.selectedIndex = menu.anchors[menu.pageOffset];
          }
        } else if (Input.isPressed(2)) {
          menu.pageOffset++;
          if (menu.anchors[menu.pageOffset] != -1) {
            menu.selectedIndex = menu.anchors[menu.pageOffset];
          } else {
            menu.pageOffset = 0;
            menu.selectedIndex = menu.anchors[menu.pageOffset];
          }
        } else if (!Input.isPressed(4) && !Input.isPressed(8)) {
          if (Input.isPressed(8192)) {
            menu.visible = false;
            Overlay.dismiss(menu.windowId);
          } else if (Input.isPressed(16384) && menu.anchorCount - 1 == menu.pageOffset) {
            menu.visible = false;
            Overlay.dismiss(menu.windowId);
          }
        }
      }
      
      // The mask 20480 is 16384 + 4096, so it includes the 16384 bit tested alone elsewhere.
      if (Input.isPressed(20480)) {
        // Option 0 costs calcRowScore(2, spentCount) from Clock.timers[4]. With 50 held and a
        // price of 80 the difference is -30, so the text 84 message shows and nothing is charged.
        if (popupMenu.pageOffset == 0 && Clock.timers[4] - GameCanvas.calcRowScore(2, spentCount) < 0) {
          messageBox.showText(Assets.texts[84]);
          popupMenu.hide();
          return;
        }
        
        switch (popupMenu.pageOffset) {
          case 0:
            if (selectedTile != null) {
              // The price is charged only when a tile is selected. spentCount rises afterwards, so
              // the next prompt quotes the price for the higher count.
              Clock.timers[4] -= GameCanvas.calcRowScore(2, spentCount);
              selectedTile.setAction(22);
              ++spentCount;
            }
            popupMenu.hide();
            return;
          case 1:
            popupMenu.hide();
            break;
          default:
            break;
        }
      }
      return;
    }

    Network.tick();
    BattleScreen2.updateUnits();
    // Clock.timers[5] counts update calls. Each time it reaches a multiple of scoreA * scoreB
    // (every 1440 calls with 60 and 24), the network refreshes and the clock icon takes the new
    // speed.
    Clock.timers[5]++;
    if (Clock.timers[5] % (GameCanvas.scoreA * GameCanvas.scoreB) == 0) {
      Network.refresh();
      timeIcon.setSpeed(Network.speed);
    }
    
    GameCanvas.advanceStage();
    // A visible message hides after 16 consecutive updates, because idleTicks must exceed 15. The
    // counter is shared with the state 0 hint timer.
    if (messageBox.visible) {
      ++idleTicks;
      if (idleTicks > 15) {
        messageBox.hide();
        idleTicks = 0;
      }
    }
    
    // Each of these keys switches screen and returns at once, so the frame's cursor logic and
    // stageTick are skipped. selectionSprite gets a value from 1 to 4 per destination, and init
    // resets it to 0.
    if (Input.isPressed(2048)) {
      GameCanvas.setScreen(12);
      return;
    }
    if (Input.isPressed(16)) {
      messageBox.hide();
      idleTicks = 0;
      GameCanvas.mode = 1;
      GameCanvas.phase = 2;
      GameCanvas.setScreen(3);
      return;
    }
    if (Input.isPressed(32) && !inSubMode) {
      messageBox.hide();
      menuBar.setAnimation(0);
      selectionSprite.setSpeed(1);
      GameCanvas.setScreen(13);
      return;
    }
    if (Input.isPressed(64) && !inSubMode) {
      messageBox.hide();
      menuBar.setAnimation(0);
      selectionSprite.setSpeed(2);
      GameCanvas.setScreen(18);
      return;
    }
    if (Input.isPressed(256)) {
      messageBox.hide();
      menuBar.setAnimation(0);
      selectionSprite.setSpeed(3);
      GameCanvas.setScreen(23);
      return;
    }
    if (Input.isPressed(512)) {
      messageBox.hide();
      menuBar.setAnimation(0);
      selectionSprite.setSpeed(4);
      messageBox.hide();
      GameCanvas.setScreen(7);
      return;
    }

    // Sub-screen mode: the item grid gets the whole update. Key 8192 closes it, and key 16384
    // takes the selected item for menu entry 1 (state 2, plant) or entry 2 (state 3, apply).
    if (inSubMode) {
      ScreenManager.currentScreen.update();
      ScreenManager.arrowSprite.setTarget(BaseScreen.selectedCell);
      if (Input.isPressed(8192)) {
        exitSubMode();
      }
      
      if (Input.isPressed(16384)) {
        switch (menuIndex) {
          case 1:
            // The cell type must be 4 before the ItemCell cast. An empty or non-item cell returns
            // without calling stageTick and keeps the grid open.
            if (BaseScreen.selectedCell != null && BaseScreen.selectedCell.getType() == 4 && ((ItemCell) BaseScreen.selectedCell).getItem() != null) {
              pendingItem = ((ItemCell) BaseScreen.selectedCell).getItem();
              setState((byte) 2);
              cursorSprite.sprite.setAnimation(11);
              cursorSprite.sprite.setPriority(1);
              cursorSprite.sprite.setLoop(0);
              exitSubMode();
              break;
            }
            return;
          case 2:
            if (BaseScreen.selectedCell != null && BaseScreen.selectedCell.getType() == 4 && ((ItemCell) BaseScreen.selectedCell).getItem() != null) {
              pendingItem = ((ItemCell) BaseScreen.selectedCell).getItem();
              setState((byte) 3);
              cursorSprite.sprite.setAnimation(0);
              cursorSprite.sprite.setPriority(1);
              cursorSprite.sprite.setLoop(0);
              exitSubMode();
              break;
            }
            return;
          default:
            break;
        }
      }
      
      GameCanvas.stageTick();
      return;
    }

    cursorLogic: {
      // Menu-bar mode: the cursor is hidden and the keys move the highlight or pick an entry.
      if (state == 0 && !inSubMode) {
        ++idleTicks;
        // The test is equality, so the hint shows once per idle period, on the fifth update after
        // the last reset.
        if (idleTicks == 5) {
          short[] frameCells = menuBar.getFrameRect(( byte ) 1, menuBar.getAnimation(), 0);
          String hint = "";
          switch (menuIndex) {
            case 0:
              hint = Assets.texts[21];
              break;
            case 1:
              hint = Assets.texts[1];
              break;
            case 2:
              hint = Assets.texts[22];
              break;
            case 3:
              hint = Assets.texts[5];
              break;
            case 4:
              hint = Assets.texts[2];
              break;
            case 5:
              hint = Assets.texts[4];
              break;
            case 6:
              hint = Assets.texts[3];
              break;
            case 7:
              hint = Assets.texts[0];
              break;
            default:
              break;
          }
          
          messageBox.style = 3;
          // The hint is vertically centred on the frame's y range. With frameCells[1] = -10 and
          // frameCells[3] = 20 it is placed at y - 10 + 15 = y + 5; subtraction binds before >> 1.
          messageBox.showAt(hint, menuBar.getX(), menuBar.getY() + frameCells[1] + (frameCells[3] - frameCells[1] >> 1));
        }
        
        // Up from 0 wraps to 3 and down from 3 wraps to 0, each time re-highlighting the bar and
        // restarting the hint timer.
        if (Input.isPressed(1)) {
          if (--menuIndex < 0) {
            menuIndex = 3;
          }
          
          menuBar.setAnimation(menuIndex + 1);
          resetIdle();
        }

        if (Input.isPressed(2)) {
          if (++menuIndex >= 4) {
            menuIndex = 0;
          }
          
          menuBar.setAnimation(menuIndex + 1);
          resetIdle();
        }
        
        // Key 8192 in menu mode enters cursor inspect mode, the same as confirming entry 0.
        if (Input.isPressed(8192)) {
          setState((byte) 1);
          cursorSprite.setPose(7);
          cursorSprite.sprite.setPriority(1);
          cursorSprite.sprite.setLoop(0);
        }
        
        // Entry 0 starts cursor mode, 1 and 2 open the item grid over itemsA or equipA, and 3
        // enters state 4, where confirm uproots planted plots.
        if (Input.isPressed(16384)) {
          resetIdle();
          messageBox.style = 0;
          switch (menuIndex) {
            case 0:
              setState((byte) 1);
              cursorSprite.setPose(7);
              cursorSprite.sprite.setPriority(1);
              cursorSprite.sprite.setLoop(0);
              break;
            case 1:
              enterSubMode(0);
              break;
            case 2:
              enterSubMode(1);
              break;
            case 3:
              setState((byte) 4);
              break;
            case 4:
              setState((byte) 5);
              break;
            case 5:
              setState((byte) 6);
              break;
            case 6:
              setState((byte) 7);
              break;
            case 7:
              setState((byte) 8);
              break;
            default:
              break;
          }
        }
      } else if (!inSubMode) {
        if (Input.isAnyKeyPressed()) {
          messageBox.hide();
          idleTicks = 0;
        }
        
        // None of the cursor logic runs while flag 8 is set on the cursor sprite; paint2 resets
        // the sprite's interval, priority and loop when flags 8 and 4 are both set.
        if (!cursorSprite.sprite.testFlag(8)) {
          if (state == 12) {
            // harvest every ripe plot, one per cooldown period
            boolean harvested = false;
            // Each sweep step tests the plot at (cursorRow, cursorCol). An unripe plot advances
            // the position, and because the loops continue, one call can pass over many unripe
            // plots. A ripe plot is harvested without moving the position, and cooldown 2 makes
            // the next step wait two calls, so harvests happen at most every third update.
            if (cooldown <= 0) {
              if (activeGrid == 0) {
                for (int row = 0; row < playerGrid.length && !harvested; row++) {
                  for (int col = 0; col < playerGrid[row].length && !harvested; col++) {
                    if (cursorCol == col && cursorRow == row) {
                      if (playerGrid[row][col] != null && playerGrid[row][col].cropType != null && playerGrid[row][col].cropSprite != null && playerGrid[row][col].cropSprite.getAnimation() == 3) {
                        harvested = true;
                        cooldown = 2;
                        GameCanvas.addBonusFromBlock(playerGrid[row][col]);
                        // Gain is stats[2] * (100 + fenceLevel) / 100 in integer arithmetic: 12
                        // with fenceLevel 25 gives 1500 / 100 = 15, and 7 with 10 gives 770 / 100
                        // = 7.
                        GameCanvas.addItemStackTyped(playerGrid[row][col].cropType, (byte) 2, playerGrid[row][col].cropType.stats[2] * (100 + playerGrid[row][col].fenceLevel) / 100, (byte) 2);
                        playerGrid[row][col].lastGain = playerGrid[row][col].cropType.stats[2] * (100 + playerGrid[row][col].fenceLevel) / 100;
                        refreshLabels();
                        if (cursorSprite.sprite.testFlag(1)) {
                          cursorSprite.sprite.setInterval(15);
                          cursorSprite.sprite.setPriority(8);
                          cursorSprite.sprite.setLoop(0);
                        }

                        cursorSprite.setPosition(playerGrid[row][col].getX(), playerGrid[row][col].getY());
                        playerGrid[row][col].selected = true;
                      } else if (++cursorCol >= playerGrid[row].length) {
                        cursorCol = 0;
                        if (++cursorRow >= playerGrid.length) {
                          cursorRow = 0;
                          // Past the last player plot the sweep moves to enemyGrid row 0; the
                          // enemy block below then runs in the same call.
                          activeGrid = 1;
                        }
                      }
                    }
                  }
                }
              }
              
              if (activeGrid == 1 && !harvested) {
                for (int row = 0; row < enemyGrid.length && !harvested; row++) {
                  for (int col = 0; col < enemyGrid[row].length && !harvested; col++) {
                    if (cursorCol == col && cursorRow == row) {
                      if (enemyGrid[row][col] != null && enemyGrid[row][col].cropType != null && enemyGrid[row][col].cropSprite != null && enemyGrid[row][col].cropSprite.getAnimation() == 3) {
                        harvested = true;
                        cooldown = 2;
                        GameCanvas.addBonusFromBlock(enemyGrid[row][col]);
                        GameCanvas.addItemStackTyped(enemyGrid[row][col].cropType, (byte) 2, enemyGrid[row][col].cropType.stats[2] * (100 + enemyGrid[row][col].fenceLevel) / 100, (byte) 2);
                        enemyGrid[row][col].lastGain = enemyGrid[row][col].cropType.stats[2] * (100 + enemyGrid[row][col].fenceLevel) / 100;
                        refreshLabels();
                        if (cursorSprite.sprite.testFlag(1)) {
                          cursorSprite.sprite.setInterval(15);
                          cursorSprite.sprite.setPriority(8);
                          cursorSprite.sprite.setLoop(0);
                        }
                        cursorSprite.setPosition(enemyGrid[row][col].getX(), enemyGrid[row][col].getY());
                        enemyGrid[row][col].selected = true;
                      } else if (++cursorCol >= enemyGrid[row].length) {
                        cursorCol = 0;
                        if (++cursorRow >= enemyGrid.length) {
                          cursorRow = 0;
                          // The end of enemyGrid finishes the sweep and restores the state that
                          // was active when 12 was set.
                          setState(previousState);
                        }
                      }
                    }
                  }
                }
              }
            } else {
              --cooldown;
            }
          } else {
            // Cursor movement mode: the highlight is cleared, the cursor moves, and the tile and
            // spawnCounter are reset on every frame before the hit tests.
            menuBar.setAnimation(0);
            cursorSprite.moveByKeys();
            selectedTile = null;
            GameCanvas.spawnCounter = 0;
            Actor target;
            // Landmarks are tested in a fixed order (left, right, bottom, upper left, upper
            // right), and the first one within 14400 by distanceTo whose hit box contains the
            // cursor wins.
            if (cursorSprite.distanceTo(leftSlot) < 14400 && leftSlot.getHitBox().contains(cursorSprite.getX(), cursorSprite.getY())) {
              target = leftSlot;
            } else if (cursorSprite.distanceTo(rightSlot) < 14400 && rightSlot.getHitBox().contains(cursorSprite.getX(), cursorSprite.getY())) {
              target = rightSlot;
            } else if (bottomSlot != null && cursorSprite.distanceTo(bottomSlot) < 14400 && bottomSlot.getHitBox().contains(cursorSprite.getX(), cursorSprite.getY())) {
              target = bottomSlot;
            } else if (upperLeftSlot != null && cursorSprite.distanceTo(upperLeftSlot) < 14400 && upperLeftSlot.getHitBox().contains(cursorSprite.getX(), cursorSprite.getY())) {
              target = upperLeftSlot;
            } else if (upperRightSlot != null && cursorSprite.distanceTo(upperRightSlot) < 14400 && upperRightSlot.getHitBox().contains(cursorSprite.getX(), cursorSprite.getY())) {
              target = upperRightSlot;
            } else {
              target = null;
            }
            
            // Only a visible landmark acts. With none, the plot search below runs.
            if (target != null && target.visible) {
              cursorSprite.setPose(7);
              cursorSprite.sprite.setPriority(1);
              cursorSprite.sprite.setLoop(0);
              // Landmarks 71 to 73 act on every plot of both grids on confirm, after
              // killActorByTag with the tag from ItemTable. Plots with animSpeed 20, the ones that
              // open the paid popup, are skipped by each of them.
              switch (target.spawnId) {
                case 71:
                  if (Input.isPressed(16384)) {
                    // Unlike 72 and 73, this case calls clearPest on every eligible plot without
                    // testing a ready flag.
                    GameCanvas.killActorByTag(ItemTable.table[target.spawnId][0]);
                    if (playerGrid != null && enemyGrid != null) {
                      for (int i = 0; i < playerGrid.length; ++i) {
                        for (int j = 0; j < playerGrid[i].length; ++j) {
                          if (playerGrid[i][j].animSpeed != 20) {
                            playerGrid[i][j].clearPest();
                          }
                        }
                      }
                      
                      for (int i = 0; i < enemyGrid.length; ++i) {
                        for (int j = 0; j < enemyGrid[i].length; ++j) {
                          if (enemyGrid[i][j].animSpeed != 20) {
                            enemyGrid[i][j].clearPest();
                          }
                        }
                      }
                    }
                  }
                  break;
                case 72:
                  if (Input.isPressed(16384)) {
                    GameCanvas.killActorByTag(ItemTable.table[target.spawnId][0]);
                    if (playerGrid != null && enemyGrid != null) {
                      for (int i = 0; i < playerGrid.length; ++i) {
                        for (int j = 0; j < playerGrid[i].length; ++j) {
                          // A plot with weedReady gets clearWeed. Otherwise a selected plot is
                          // uprooted, so no plot gets both in one press.
                          if (playerGrid[i][j].animSpeed != 20 && playerGrid[i][j].weedReady) {
                            playerGrid[i][j].clearWeed();
                          } else if (playerGrid[i][j].animSpeed != 20 && playerGrid[i][j].selected) {
                            playerGrid[i][j].uproot();
                          }
                        }
                      }
                      
                      for (int i = 0; i < enemyGrid.length; ++i) {
                        for (int j = 0; j < enemyGrid[i].length; ++j) {
                          if (enemyGrid[i][j].animSpeed != 20 && enemyGrid[i][j].weedReady) {
                            enemyGrid[i][j].clearWeed();
                          } else if (enemyGrid[i][j].animSpeed != 20 && enemyGrid[i][j].selected) {
                            enemyGrid[i][j].uproot();
                          }
                        }
                      }
                    }
                  }
                  break;
                case 73:
                  if (Input.isPressed(16384)) {
                    GameCanvas.killActorByTag(ItemTable.table[target.spawnId][0]);
                    if (playerGrid != null && enemyGrid != null) {
                      for (int i = 0; i < playerGrid.length; ++i) {
                        for (int j = 0; j < playerGrid[i].length; ++j) {
                          if (playerGrid[i][j].animSpeed != 20 && playerGrid[i][j].fertReady) {
                            playerGrid[i][j].takeFert();
                          }
                        }
                      }
                      
                      for (int i = 0; i < enemyGrid.length; ++i) {
                        for (int j = 0; j < enemyGrid[i].length; ++j) {
                          if (enemyGrid[i][j].animSpeed != 20 && enemyGrid[i][j].fertReady) {
                            enemyGrid[i][j].takeFert();
                          }
                        }
                      }
                    }
                  }
                  break;
                case 103:
                  // 103 opens screen 12 and then sets page 1 of the quest screen; 104 opens screen
                  // 12 without a page change.
                  if (Input.isPressed(16384)) {
                    GameCanvas.setScreen(12);
                    ScreenManager.questScreen.setPage((byte) 1);
                  }
                  break;
                case 104:
                  if (Input.isPressed(16384)) {
                    GameCanvas.setScreen(12);
                  }
                  break;
                default:
                  break;
              }
            } else {
              // plot under the cursor, if any
              Plot found;
              // Takes the first plot, player grid before enemy grid, within 120 by distanceTo
              // whose hit box contains the cursor, and records its cell in cursorCol, cursorRow
              // and activeGrid. If either grid is missing, found is null.
              search: {
                if (playerGrid != null && enemyGrid != null) {
                  for (int i = 0; i < playerGrid.length; ++i) {
                    for (int j = 0; j < playerGrid[i].length; ++j) {
                      if (cursorSprite.distanceTo(playerGrid[i][j]) < 120 && playerGrid[i][j].getHitBox().contains(cursorSprite.getX(), cursorSprite.getY())) {
                        cursorCol = j;
                        cursorRow = i;
                        activeGrid = 0;
                        found = playerGrid[i][j];
                        break search;
                      }
                    }
                  }
                  
                  for (int i = 0; i < enemyGrid.length; ++i) {
                    for (int j = 0; j < enemyGrid[i].length; ++j) {
                      if (cursorSprite.distanceTo(enemyGrid[i][j]) < 120 && enemyGrid[i][j].getHitBox().contains(cursorSprite.getX(), cursorSprite.getY())) {
                        cursorCol = j;
                        cursorRow = i;
                        activeGrid = 1;
                        found = enemyGrid[i][j];
                        break search;
                      }
                    }
                  }
                }
                found = null;
              }

              Plot plot = found;
              // Reduces to "animation is 17 or flag 4 is set"; otherwise the pose and state stay
              // as they are, although the confirm below still acts on the plot.
              if ((cursorSprite.sprite.getAnimation() != 17 && cursorSprite.sprite.testFlag(4)) || cursorSprite.sprite.getAnimation() == 17) {
                // A plot with animSpeed 20 puts the cursor into pose 17, and that pose makes
                // confirm open the priced popup.
                if (plot != null && plot.animSpeed == 20) {
                  if (cursorSprite.sprite.getAnimation() != 17) {
                    cursorSprite.setPose(17);
                    cursorSprite.sprite.setLoop(0);
                  }

                  cursorSprite.sprite.setInterval(15);
                  selectedTile = plot;
                } else if (plot != null && state != 2 && state != 4 && state != 3) {
                  selectedTile = plot;
                  if (plot.pestReady) {
                    cursorSprite.setPose(1);
                    cursorSprite.sprite.setPriority(1);
                    cursorSprite.sprite.setLoop(0);
                    setState((byte) 5);
                    GameCanvas.spawnCounter = 0;
                    updateTurnIcon();
                  } else if (plot.fertReady) {
                    cursorSprite.setPose(4);
                    cursorSprite.sprite.setPriority(1);
                    cursorSprite.sprite.setLoop(0);
                    setState((byte) 7);
                    GameCanvas.spawnCounter = 0;
                    updateTurnIcon();
                  } else if (plot.weedReady) {
                    cursorSprite.setPose(12);
                    cursorSprite.sprite.setPriority(1);
                    cursorSprite.sprite.setLoop(0);
                    setState((byte) 6);
                    GameCanvas.spawnCounter = 0;
                    updateTurnIcon();
                  } else if (plot.selected) {
                    cursorSprite.setPose(16);
                    cursorSprite.sprite.setPriority(1);
                    cursorSprite.sprite.setLoop(0);
                    setState((byte) 10);
                  } else if (plot.cropSprite != null && plot.cropSprite.getAnimation() == 3) {
                    // The same equipB key decides whether confirming a harvest starts the state 12
                    // sweep.
                    if (!GameCanvas.equipB.containsKey(String.valueOf(55574528))) {
                      cursorSprite.setPose(8);
                    } else {
                      cursorSprite.setPose(9);
                    }

                    cursorSprite.sprite.setPriority(1);
                    cursorSprite.sprite.setLoop(0);
                    setState((byte) 8);
                  } else {
                    cursorSprite.setPose(7);
                    cursorSprite.sprite.setPriority(1);
                    cursorSprite.sprite.setLoop(0);
                    setState((byte) 1);
                  }
                } else if (plot != null && (state == 2 || state == 4 || state == 3)) {
                  selectedTile = plot;
                  switch (state) {
                    case 2:
                      cursorSprite.setPose(11);
                      break;
                    case 3:
                      if (plot.cropType != null) {
                        cursorSprite.setPose(0);
                        break;
                      }
                      cursorSprite.setPose(10);
                      break;
                    case 4:
                      if (selectedTile.cropType != null) {
                        cursorSprite.setPose(16);
                        break;
                      }
                      cursorSprite.setPose(10);
                      break;
                    default:
                      break;
                  }

                  cursorSprite.sprite.setPriority(1);
                  cursorSprite.sprite.setLoop(0);
                  if (plot.animSpeed == 20) {
                    cursorSprite.setPose(10);
                    cursorSprite.sprite.setLoop(0);
                    cursorSprite.sprite.setPriority(1);
                  }
                } else {
                  selectedTile = plot;
                  cursorSprite.setPose(10);
                  cursorSprite.sprite.setLoop(0);
                  cursorSprite.sprite.setPriority(1);
                }
              }
              
              if (Input.isPressed(20480) && plot != null) {
                if (cursorSprite.sprite.getAnimation() == 17) {
                  String prompt = Assets.texts[76] + "|" + GameCanvas.calcRowScore(2, spentCount) + " " + Assets.texts[77];
                  // Converts the plot's position to screen coordinates; x 300 with camX 180 shows
                  // the popup at 120. In the popup, option 0 buys and option 1 cancels.
                  int px = plot.sprite.getX() - Camera.camX;
                  int py = plot.sprite.getY() - Camera.camY;
                  popupMenu.showAt(prompt + "?|@" + Assets.texts[17] + "|@" + Assets.texts[18], px, py);
                  // Leaves the state switch and the 8192 check but still reaches camera tracking.
                  break cursorLogic;
                }

                switch (state) {
                  case 1:
                    // The plot's description shows only while no message is visible, so holding
                    // confirm does not rebuild it each frame.
                    if (!messageBox.visible) {
                      String text = plot.describe();
                      int px = plot.sprite.getX() - Camera.camX;
                      int py = plot.sprite.getY() - Camera.camY;
                      messageBox.showAt(text, px, py);
                      if (cursorSprite.sprite.testFlag(1)) {
                        cursorSprite.sprite.setInterval(15);
                        cursorSprite.sprite.setPriority(8);
                        cursorSprite.sprite.setLoop(0);
                      }
                    }
                    break;
                  case 2:
                    if (plot.animSpeed != 20) {
                      // pendingItem must be non-null here; it is set by the item grid before state
                      // 2 begins.
                      plot.plant(pendingItem);
                      if (cursorSprite.sprite.testFlag(1)) {
                        cursorSprite.sprite.setInterval(15);
                        cursorSprite.sprite.setPriority(8);
                        cursorSprite.sprite.setLoop(0);
                      }

                      // An item with data[2] at 0 or below is released and the screen returns to
                      // menu mode with the bar highlight restored.
                      if (pendingItem.data[2] <= 0) {
                        menuBar.setAnimation(menuIndex + 1);
                        setState((byte) 0);
                        pendingItem.release();
                        pendingItem = null;
                      }
                    }
                    break;
                  case 3:
                    if (plot.animSpeed != 20 && plot.cropType != null) {
                      // Results 0, 1, 2 and 4 show texts 44 to 47. Only result 3 applies the item,
                      // and it ends state 3 the same way as planting when the item runs out.
                      byte result = plot.checkItem(pendingItem);
                      switch (result) {
                        case 0:
                          messageBox.showText("#2,61,0#" + "|" + Assets.texts[44]);
                          break;
                        case 1:
                          messageBox.showText("#2,61,0#" + "|" + Assets.texts[45]);
                          break;
                        case 2:
                          messageBox.showText("#2,61,0#" + "|" + Assets.texts[46]);
                          break;
                        case 3:
                          plot.applyItem(pendingItem);
                          if (pendingItem.data[2] <= 0) {
                            menuBar.setAnimation(menuIndex + 1);
                            setState((byte) 0);
                            pendingItem.release();
                            pendingItem = null;
                          }

                          if (cursorSprite.sprite.testFlag(1)) {
                            cursorSprite.sprite.setInterval(15);
                            cursorSprite.sprite.setPriority(8);
                            cursorSprite.sprite.setLoop(0);
                          }
                          break;
                        case 4:
                          messageBox.showText("#2,61,0#" + "|" + Assets.texts[47]);
                          break;
                        default:
                          break;
                      }
                    }
                    break;
                  case 4:
                    if (plot.animSpeed != 20) {
                      if (plot.cropType != null) {
                        plot.uproot();
                      }

                      if (cursorSprite.sprite.testFlag(1)) {
                        cursorSprite.sprite.setInterval(15);
                        cursorSprite.sprite.setPriority(8);
                        cursorSprite.sprite.setLoop(0);
                      }
                    }
                    break;
                  case 5:
                    // Clearing and taking need spawnCounter at 0 or below; the same gate appears
                    // in states 6 and 7.
                    if (GameCanvas.spawnCounter <= 0) {
                      plot.clearPest();
                    }

                    if (cursorSprite.sprite.testFlag(1)) {
                      cursorSprite.sprite.setInterval(15);
                      cursorSprite.sprite.setPriority(8);
                      cursorSprite.sprite.setLoop(0);
                    }
                    break;
                  case 6:
                    if (GameCanvas.spawnCounter <= 0) {
                      plot.clearWeed();
                    }

                    if (cursorSprite.sprite.testFlag(1)) {
                      cursorSprite.sprite.setInterval(15);
                      cursorSprite.sprite.setPriority(8);
                      cursorSprite.sprite.setLoop(0);
                    }
                    break;
                  case 7:
                    if (GameCanvas.spawnCounter <= 0) {
                      plot.takeFert();
                    }

                    if (cursorSprite.sprite.testFlag(1)) {
                      cursorSprite.sprite.setInterval(15);
                      cursorSprite.sprite.setPriority(8);
                      cursorSprite.sprite.setLoop(0);
                    }
                    break;
                  case 8:
                    // With this equipment key, harvesting starts the state 12 sweep, which begins
                    // at the first cell of the player grid, then the enemy grid, after a 2-update
                    // cooldown. The plot under the cursor is harvested right away as well.
                    if (GameCanvas.equipB.containsKey(String.valueOf(55574528))) {
                      setState((byte) 12);
                      cooldown = 2;
                    }

                    // Uses the same gain formula as the sweep and resets the sweep position to the
                    // first player plot.
                    if (plot.cropType != null && plot.cropSprite.getAnimation() == 3) {
                      GameCanvas.addBonusFromBlock(plot);
                      GameCanvas.addItemStackTyped(plot.cropType, (byte) 2, plot.cropType.stats[2] * (100 + plot.fenceLevel) / 100, (byte) 2);
                      plot.lastGain = plot.cropType.stats[2] * (100 + plot.fenceLevel) / 100;
                      refreshLabels();
                      cursorCol = 0;
                      cursorRow = 0;
                      activeGrid = 0;
                      if (cursorSprite.sprite.testFlag(1)) {
                        cursorSprite.sprite.setInterval(15);
                        cursorSprite.sprite.setPriority(8);
                        cursorSprite.sprite.setLoop(0);
                      }

                      plot.selected = true;
                    }
                    break;
                  case 10:
                    // Uproots only a planted plot; an empty one leaves no effect.
                    if (plot.cropType != null) {
                      plot.uproot();
                      if (cursorSprite.sprite.testFlag(1)) {
                        cursorSprite.sprite.setInterval(15);
                        cursorSprite.sprite.setPriority(8);
                        cursorSprite.sprite.setLoop(0);
                      }
                    }
                    break;
                  case 11:
                    {
                      // Builds the same priced prompt as the pose 17 branch, using the current
                      // spentCount.
                      String prompt = Assets.texts[76] + "|" + GameCanvas.calcRowScore(2, spentCount) + " " + Assets.texts[77];
                      int px = plot.sprite.getX() - Camera.camX;
                      int py = plot.sprite.getY() - Camera.camY;
                      popupMenu.showAt(prompt + "?|@" + Assets.texts[17] + "|@" + Assets.texts[18], px, py);
                      break;
                    }
                  default:
                    break;
                }
              }
              
              // Key 8192 leaves any cursor state for menu mode and restores the bar highlight.
              if (Input.isPressed(8192)) {
                messageBox.style = 3;
                menuBar.setAnimation(menuIndex + 1);
                setState((byte) 0);
              }
            }
          }
        }
      }
    }

    // Runs every frame that reaches this point, including after the popup shortcut, so the camera
    // follows the cursor.
    Camera.setTarget(cursorSprite);
    Actor focus;
    if ((focus = Camera.getTarget()) != null) {
      focus.focusCamera();
    }

    Camera.track(true);
    GameCanvas.stageTick();
  }

  /**
   * Animation 0 either way; loop 0 when spawnCounter exceeds 80, else 1. Every call in update
   * follows spawnCounter = 0, so those calls set loop 1.
   */
  private static void updateTurnIcon() {
    if (GameCanvas.spawnCounter > 80) {
      turnIcon.setAnimation(0);
      turnIcon.setLoop(0);
    } else {
      turnIcon.setAnimation(0);
      turnIcon.setLoop(1);
    }
  }

  private static void drawHud(Graphics graphics) {
    // Clears a 240 x 20 black bar at the top before the HUD widgets are drawn over it.
    graphics.setColor(0);
    graphics.fillRect(0, 0, 240, 20);
    goldIcon.paint(graphics);
    timeIcon.paint(graphics);
    // Day is Clock.timers[5] / (scoreA * scoreB) and hour is the remainder divided by scoreA. With
    // 60 and 24, 3000 gives day 2 and (3000 - 2880) / 60 = hour 2.
    String dayText = String.valueOf(Clock.timers[5] / (GameCanvas.scoreA * GameCanvas.scoreB));
    String hourText = String.valueOf(Clock.timers[5] % (GameCanvas.scoreA * GameCanvas.scoreB) / GameCanvas.scoreA);
    dayLabel.text = dayText;
    hourLabel.text = hourText;
    dayLabel.paint(graphics);
    hourLabel.paint(graphics);
    goldLabel.text = String.valueOf(Clock.timers[4]);
    goldLabel.paint(graphics);
    stepIcon.paint(graphics);
    stepLabel.text = String.valueOf(Clock.timers[3]);
    stepLabel.paint(graphics);
    hudPanel.paint(graphics);
  }

  /**
   * Draws the same base layers as the start of paint2, without the cursor, item grid, overlays,
   * message box or popup.
   */
  public static void drawScene(Graphics graphics) {
    drawBackdrop(graphics);
    Network.draw(graphics);
    drawHud(graphics);
    selectionSprite.paint(graphics);
    menuBar.update();
    menuBar.paint(graphics);
  }

  /**
   * Layers are painted in order, so the popup ends up on top of the message box, which is on top
   * of the foreground, overlays, cursor and item grid.
   */
  public final void paint2(Graphics graphics) {
    drawBackdrop(graphics);
    Network.draw(graphics);
    drawHud(graphics);
    selectionSprite.paint(graphics);
    menuBar.update();
    menuBar.paint(graphics);
    if (cursorSprite.sprite.testFlag(8) && cursorSprite.sprite.testFlag(4)) {
      cursorSprite.sprite.setInterval(15);
      cursorSprite.sprite.setPriority(1);
      cursorSprite.sprite.setLoop(0);
    }

    if (inSubMode) {
      itemGrid.draw(graphics);
      ScreenManager.arrowSprite.paint(graphics);
      BaseScreen.renderOverlay(graphics);
    }

    // The cursor is hidden in menu mode (state 0); stopAnim runs before each draw.
    if (state != 0) {
      cursorSprite.stopAnim();
      cursorSprite.draw(graphics);
    }

    Overlay.paint(graphics);
    GameCanvas.drawForeground(graphics);
    messageBox.paint(graphics);
    popupMenu.paint(graphics);
  }

  public final void release() {
  }

  private static void drawBackdrop(Graphics graphics) {
    // The map is skipped on frames where tickBlink returns true, while the actors are still drawn;
    // tickBlink is called once per backdrop draw.
    if (!EffectManager.tickBlink()) {
      Renderer.draw(graphics, Camera.camX, Camera.camY);
    }

    GameCanvas.drawActors(graphics);
  }

  /**
   * Reads in exactly the order save writes: cursor x, cursor y, the state (read and discarded,
   * since state is reset to 0), spentCount, then each plot row by row, playerGrid first. Existing
   * grids are refilled in place, so their sizes must match the saved data; with the defaults 12 +
   * 9 = 21 plots are read.
   */
  public static void load(DataInputStream stream) throws IOException {
    if (cursorSprite == null) {
      cursorSprite = new Player(12);
    }
    cursorSprite.xPos = stream.readInt();
    cursorSprite.yPos = stream.readInt();
    state = 0;
    stream.readInt();
    spentCount = stream.readInt();
    if (playerGrid == null) {
      playerGrid = new Plot[gridRows][gridCols];
    }
    if (enemyGrid == null) {
      enemyGrid = new Plot[enemyRows][enemyCols];
    }
    for (int i = 0; i < playerGrid.length; ++i) {
      for (int j = 0; j < playerGrid[i].length; ++j) {
        if (playerGrid[i][j] == null) {
          playerGrid[i][j] = new Plot();
        }
        playerGrid[i][j].load(stream);
      }
    }
    for (int i = 0; i < enemyGrid.length; ++i) {
      for (int j = 0; j < enemyGrid[i].length; ++j) {
        if (enemyGrid[i][j] == null) {
          enemyGrid[i][j] = new Plot();
        }
        enemyGrid[i][j].load(stream);
      }
    }
  }

  /**
   * Requires cursorSprite and fully populated grids. state is widened to int so that load can read
   * it back with readInt.
   */
  public static void save(DataOutputStream stream) throws IOException {
    stream.writeInt(cursorSprite.xPos);
    stream.writeInt(cursorSprite.yPos);
    stream.writeInt(state);
    stream.writeInt(spentCount);
    for (int i = 0; i < playerGrid.length; ++i) {
      for (int j = 0; j < playerGrid[i].length; ++j) {
        playerGrid[i][j].save(stream);
      }
    }
    for (int i = 0; i < enemyGrid.length; ++i) {
      for (int j = 0; j < enemyGrid[i].length; ++j) {
        enemyGrid[i][j].save(stream);
      }
    }
  }
}
