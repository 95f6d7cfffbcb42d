/*
 * A full-screen MIDP canvas that runs its own repaint loop and hands each frame to a current
 * Screen, chosen by numeric id in setScreen. It also holds the game's shared static state. A pool
 * of 120 actor shells is kept in two doubly linked lists, active and free, threaded through
 * actorNext/actorPrev, with actorIndex mapping data ids to shells. On each updateActors pass,
 * actors whose bounds meet the camera are loaded: a coarse 256-pixel cell mask is checked first,
 * then an exact bounds test. All other actors are released. A stage sequence
 * (stageIndex/stageState) moves one layer's actors along their paths for a set number of steps.
 * Item inventories sit in Hashtables keyed by the string of data[3], with counts capped at 999,
 * and loadItems/saveItems stream eight of them in one shared fixed order.
 */
package game;

import app.engine.text.BitmapFont;
import app.core.graphics.map.Renderer;
import app.engine.gfx.sprite.SpriteRegistry;
import app.ui.TextPanel;

import game.actor.Actor;
import game.actor.Creature;
import game.actor.Plot;
import game.battle.BattleScreen;
import game.battle.GameViewScreen;
import game.battle.HelpScreen;
import game.battle.IntroScreen;
import game.battle.InfoScreen;
import game.battle.LoadingScreen;
import game.battle.Screen;
import game.battle.SettingsScreen;
import game.quest.QuestBook;
import game.res.LocalizedText;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The canvas is also a Screen: setScreen falls back to this instance for unknown ids, and because
 * its init/update/release are empty, paint then runs paint2 with the map and actors.
 */
public final class GameCanvas extends Canvas implements Screen, Component, Runnable {
    public boolean equals(Object other) {
        return this == other;
    }

    public void init() {
    }

    public void update() {
    }

    public void release() {
    }
   public static boolean initialized = false;
   public static boolean dirty = false;	
	public static int scoreA;
	public static int scoreB;

	/**
	 * Coins gathered toward the next coin level; -1 in coinTarget means the target is not yet
	 * computed, and advanceStage fills it in on first use.
	 */
	public static int coinCount = 0;
	public static int coinTarget = -1;
	
	public static int gemCount = 0;
    public static int gemTarget = -1;
    

    
	/**
	 * Each table maps the String form of an item's data[3] to its Command; 40 is only the initial
	 * capacity.
	 */
	public static Hashtable itemsA = new Hashtable(40);
	public static Hashtable itemsB = new Hashtable(40);
	public static Hashtable equipA = new Hashtable(40);

	public static Hashtable equipB = new Hashtable(40);
	
	public static Hashtable itemsC = new Hashtable(40);
	public static Hashtable itemsD = new Hashtable(40);
    public static Hashtable itemsE = new Hashtable(40);
	public static Hashtable equipC = new Hashtable(40);
    public static boolean paused=false;
    /**
     * 0 selects BattleScreen (screen 17) and its slots, 1 selects BattleScreen2 (screen 19), both
     * in createActor and startStage.
     */
    public static int mode;

	/**
	 * Type used when createActor is forced with a negative id; it is reset to -1 once a shell has
	 * been built.
	 */
	private static int pendingActorType = -1;

    public static Image numberImage;
    public static boolean firstRun = true;
    public static int loadStep = 0;

     public static QuestBook questBook;
    public static int frameDelay = 100;
    /**
     * Set by the constructor; setScreen returns it for ids with no dedicated screen.
     */
    private static GameCanvas instance;
    private static int screenId;
    /**
     * Holds the id that was current before the last setScreen call.
     */
    public  static int prevScreenId;
    private static Screen currentScreen;
    public static Renderer mapRenderer;

    public static BitmapFont textFont;
    public static BitmapFont bigFont;
    public static BitmapFont moreFont;

    //actors: linked lists of active and free shells, threaded through actorNext/actorPrev
    public static int[] actorNext = new int[120];
    /**
     * Back links of the same lists; -1 marks a list head.
     */
    private static int[] actorPrev = new int[120];
    public static int actorHead;
    /**
     * First shell of the free list, or -1 once all 120 shells are in use.
     */
    private static int freeHead;
    /**
     * Separate links for the y-sorted draw list, so building it never touches actorNext.
     */
    private static int[] drawNext = new int[120];
    /**
     * Besides the draw list head, update loops store the next active shell here before handling
     * the current one, so that shell may be released without breaking the walk.
     */
    public static int drawHead;
    /**
     * Maps a data actor id to its shell, or -1 when that actor is not active; resetActors writes
     * Assets.actorCount entries, so it must be at least that long.
     */
    public static short[] actorIndex;
    /**
     * Per data actor, the map cells its bounds cover, from computeCoverMask.
     */
    public static long[] actorMask;
    public static Actor[] actors = new Actor[120];
    public static int[] actorDrawOrder;

    /**
     * Built lazily the first time paint runs while hidden, then reused.
     */
    private static TextPanel hudLabel = null;
    /**
     * hudReady and startupTicks delay the switch to the loading screen until the second paint on a
     * first run.
     */
    private static boolean hudReady = true;
    private static int startupTicks = 0;
    public static boolean running = true;
    /**
     * Set by hideNotify; while true, paint shows only the continue prompt and keyPressed waits for
     * action 16384.
     */
    private static boolean hidden = false;
    public static byte phase;
    /**
     * Index of the layer whose stage sequence runs, or -1 for none; stageState -1 with stageIndex
     * set means the sequence starts on the next stageTick.
     */
    public static int stageIndex;
    public static int stageState;
    public static int stageTimer;
    public static int selectedSlot;
    public static Actor selectedActor;
    /**
     * True only until the first stageTick, whose scrollTo call receives it.
     */
    private static boolean hintShown = true;
    /**
     * Scratch values from the last bonus calculation, kept in fields.
     */
    private static int scoreGain = 0;
    private static int scoreBase = 0;
    private static int bonusGain = 0;
    private static int bonusBase = 0;
    public static int spawnCounter = 0;

    static {
        // Runs once when the class loads, before any canvas exists.
        Renderer.initialize();
    }

    /**
     * On a first run it leaves loadStep at 0, and paint later switches to screen 16; otherwise it
     * opens screen 25 at once. The repaint thread starts last, so the instance, images and options
     * are set before the first frame.
     */
    public GameCanvas() {
        super.setFullScreenMode(true);
        instance = this;
        numberImage = GameUtil.loadImage("number");
        game.save.SaveManager.loadOptions();
        if (firstRun) {
                   loadStep = 0;
               } else {
                   setScreen(25);
               }
        new Thread(this).start();
    }

    public void pointerDragged(int x, int y) {
    }

    /**
     * A touch anywhere sets the same action bit as a key, so the screen acts as one button.
     */
    public void pointerPressed(int x, int y) {
		pressKey(262144);
	}

	public void pointerReleased(int x, int y) {
		releaseKey(262144);
	}

    /**
     * Linear search over every layer in order; returns the first layer holding id, or -1. An id in
     * layers 2 and 4 gives 2.
     */
    public static int findLayer(int id) {
        for (int layer = 0; layer < app.engine.data.Assets.layerCount; layer++) {
            for (int slot = 0; slot < app.engine.data.Assets.layerSizes[layer]; slot++) {
                if (app.engine.data.Assets.layerItems[layer][slot] == id) {
                    return layer;
                }
            }
        }
        return -1;
    }

    /**
     * Ends the stage sequence. selectedSlot must still index actorIndex here, since the selected
     * actor is removed before the slot is cleared.
     */
    public static void resetStage() {
        Actor.inDialog = false;
        stageIndex = -1;
        stageState = -1;
        stageTimer = -1;
        int index;
         if ((index = actorIndex[selectedSlot]) >= 0) {
                  actors[index].remove(false);
              }

        selectedSlot = -1;
        selectedActor = null;
        game.effect.EffectManager.onAction(3);
    }

    /**
     * Ticks and paints the sprite; returns true only when flag 4 is set after that, and false for
     * null.
     */
    public static boolean drawBox(Graphics g, app.engine.gfx.sprite.Sprite prop) {
		if(prop == null) {
			return false;
		}
		prop.update();
		prop.paint(g, null);
		if (prop.testFlag(4)) {
			return true;
		}
        return false;
    }

    public static void unloadStage(boolean keepState) {
             // sprites now refers to the same array as resourceList, so the entries released and
             // nulled below are gone there as well.
             SpriteRegistry.sprites = app.engine.data.Assets.resourceList;
             app.engine.data.Assets.dataBlob = null;
            app.engine.data.Assets.dataOffsets = null;
            actorIndex = null;
            actorMask = null;
            app.engine.gfx.scene.SpriteCache.getInstance().clear();
            // Each pooled resource is released before its slot is nulled, so nothing stays held by
            // a dropped reference.
            for (int i = 0; i < app.engine.data.Assets.itemCount; i++) {
                if (app.engine.data.Assets.resourcePool[i] != null) {
                    app.engine.data.Assets.resourcePool[i].release();
                    app.engine.data.Assets.resourcePool[i] = null;
                }
            }
            if (app.engine.data.Assets.resourceList != null) {
                for (int i = 0; i < app.engine.data.Assets.resourceList.length; i++) {
                    if (app.engine.data.Assets.resourceList[i] != null) {
                        app.engine.data.Assets.resourceList[i].release();
                        app.engine.data.Assets.resourceList[i] = null;
                    }
                }
             }
            paused = false;
            app.engine.gfx.scene.SpriteCache.current = null;
             app.engine.data.Assets.layerTimes = null;
             app.engine.data.Assets.layerSizes = null;
             app.engine.data.Assets.layerItems = null;
             app.engine.data.Assets.layerFlags = null;
        stageIndex = -1;
        stageState = -1;
        selectedSlot = -1;
        // Clears the clock listeners so no timer calls into the unloaded stage.
        app.engine.timer.Clock.listenerA = null;
        app.engine.timer.Clock.listenerB = null;
        app.engine.timer.Clock.listenerC = null;
    }

    /**
     * The old screen is released before the new one is built, and init runs only after the new one
     * is current. The switch works on (byte)id, so for example 258 opens screen 2.
     */
    public static void setScreen(int id) {
       	  prevScreenId = screenId;
       	  if (currentScreen != null) {
            currentScreen.release();
            currentScreen = null;
        }
                screenId = id;
                Screen next = null;
        switch ((byte)id) {
            case 2:  next = new game.battle.MainMenu();     break;
            case 3:  next = IntroScreen.getInstance(); 		break;
            case 7:  next = new GameViewScreen(105); 		break;
            case 9:  next = new HelpScreen();  				break;
            case 10:  next = new InfoScreen();  			break;
            case 12: next = new GameViewScreen(100); 		break;
            case 13: next = new GameViewScreen(0);      	break;
            case 16: next = new LoadingScreen();   			break;
            case 17: next = new BattleScreen();   	break;
            case 18: next = new GameViewScreen(1); 			break;
            case 19: next = new game.battle.BattleScreen2(); 		break;
            case 20: next = new GameViewScreen(2);    		break;
            case 21: next = new GameViewScreen(3);    		break;
            case 22: next = new SettingsScreen();			break;
            case 23: next = new GameViewScreen(101); 		break;
            case 24: next = new GameViewScreen(106); 		break;
            case 25: next = new game.battle.LanguageSelect(); 		break;
            // Any id without a case gets this canvas, or null if no canvas has been constructed
            // yet.
            default: if (instance != null) { next = instance; } break;
        }
        currentScreen = next;
        if(next==null) {
        	System.out.println("current screen is null, plz check ScreenFactory Class");
        }
        if (currentScreen != null) {
            currentScreen.init();
        }
    }

    /**
     * Returns the active actor for data id. If none is active it is created with force, so actors
     * with flag bit 2 are built too, then reset. Either way it is made visible. A free shell must
     * be available for creation.
     */
    public static Actor getActor(int id) {
        if (actorIndex[id] < 0) {
            Actor actor;
            (actor = createActor(id, true)).reset();
            actor.visible = true;
        } else if (!actors[actorIndex[id]].visible) {
            actors[actorIndex[id]].visible = true;
        }
        return actors[actorIndex[id]];
    }

    /**
     * Takes the head of the free list, builds a type-specific object in that shell and calls load.
     * On success the shell moves to the head of the active list and actorIndex records it. On
     * failure the shell stays free and null is returned, though actors[shell] may already hold the
     * new object.
     */
    private static Actor createActor(int id, boolean force) {
        Debug.check(freeHead >= 0, "No available actor shells!");
        Debug.check(id >= 0 ? actorIndex[id] < 0 : true, new StringBuffer().append(
          "actor #").append(id).append(" has been already activated.")
          .toString());
        int shell;
        // shell is assigned freeHead inside this expression.
        new StringBuffer().append("创建对象  actorid=").append(id).append("shell_id=").append(
         (shell = freeHead)).toString();
		if(shell < 0) {
			return null;
		}
		int type = -1;
		// Data ids are always handled; a negative id goes ahead only when forced, using
		// pendingActorType.
		if(id >= 0 || force) {
			
			if(id >= 0) {
				if((app.engine.data.Assets.dataBlob[2+app.engine.data.Assets.dataOffsets[id]] & 2) != 0 && !force) {
					// flagged actors are only built when forced
				}
				else {
					// Byte 0 of the actor's record indexes typeTable to give the actor type.
					int type2 = app.engine.data.Assets.dataBlob[0+app.engine.data.Assets.dataOffsets[id]];
					type = app.engine.data.Assets.typeTable[type2];
				}
			}
			else {
				type = pendingActorType;
			}

			 
			// With type -1 nothing is built, and load runs on whatever object the shell already
			// holds.
			if(type >= 0) {
                switch (type) {
                    // Types 71 to 74 build a hidden actor and publish it in a fixed static slot of
                    // BattleScreen or BattleScreen2.
                    case 71: actors[shell] = new Actor(71); actors[shell].visible = false; BattleScreen.bottomSlot = actors[shell]; break;
                    case 72: actors[shell] = new Actor(72); actors[shell].visible = false; BattleScreen.upperRightSlot = actors[shell]; break;
                    case 73: actors[shell] = new Actor(73); actors[shell].visible = false; BattleScreen.upperLeftSlot = actors[shell]; break;
                    case 74: actors[shell] = new Actor(74); actors[shell].visible = false; game.battle.BattleScreen2.neutralUnit = actors[shell]; break;
                    // Plots fill their grid in creation order, row-major, using
                    // levelTypeA/levelTypeB as cursors, which updateActors resets to 0 each pass.
                    // With gridCols 4, cursor 5 gives row 1, column 1. Existing Plot objects are
                    // reused, so their state survives reloads. Grids are created on first need.
                    // Sprite ids other than 100 and 0 leave the shell's object unchanged.
                    case 99: {
                        short spriteId = app.engine.data.Assets.dataBlob[4+app.engine.data.Assets.dataOffsets[id]];
                        if(BattleScreen.playerGrid == null) {
                            BattleScreen.playerGrid = new Plot[BattleScreen.gridRows][BattleScreen.gridCols];
                        }
                        if(BattleScreen.enemyGrid == null) {
                            BattleScreen.enemyGrid = new Plot[BattleScreen.enemyRows][BattleScreen.enemyCols];
                        }

                        switch (spriteId) {
                            case 100: {
                                if(BattleScreen.playerGrid[ BattleScreen.levelTypeA / BattleScreen.gridCols][BattleScreen.levelTypeA % BattleScreen.gridCols] == null) {
                                    BattleScreen.playerGrid[ BattleScreen.levelTypeA / BattleScreen.gridCols][BattleScreen.levelTypeA % BattleScreen.gridCols] = new Plot();
                                }
                                actors[shell] = BattleScreen.playerGrid[ BattleScreen.levelTypeA / BattleScreen.gridCols][BattleScreen.levelTypeA % BattleScreen.gridCols] ;
                                BattleScreen.levelTypeA ++;
                                break;
                            }
                            case 0: {
                                if(BattleScreen.enemyGrid[ BattleScreen.levelTypeB / BattleScreen.enemyCols][BattleScreen.levelTypeB % BattleScreen.enemyCols] == null) {
                                    BattleScreen.enemyGrid[ BattleScreen.levelTypeB / BattleScreen.enemyCols][BattleScreen.levelTypeB % BattleScreen.enemyCols] = new Plot();
                                }
                                actors[shell] = BattleScreen.enemyGrid[ BattleScreen.levelTypeB / BattleScreen.enemyCols][BattleScreen.levelTypeB % BattleScreen.enemyCols] ;
                                BattleScreen.levelTypeB ++;
                                break;
                            }
                        }
                        break;
                    }
                    // The new actor goes to BattleScreen's top slot in mode 0, or to
                    // BattleScreen2's enemy unit otherwise.
                    case 121: {
                        actors[shell] = new Actor(121);
                        if (mode == 0) {
                            BattleScreen.topSlot = actors[shell];
                        } else {
                            game.battle.BattleScreen2.enemyUnit = actors[shell];
                        }
                        break;
                    }
                    // Types 103 and 104 replace the left/right unit of whichever battle screen
                    // mode selects.
                    case 103: {
                        actors[shell] = new Actor(103);
                        if (mode == 0) {
                            if (BattleScreen.leftSlot != null) {
                                BattleScreen.leftSlot = null;
                            }
                            BattleScreen.leftSlot = actors[shell];
                        } else {
                            if (game.battle.BattleScreen2.unitA != null) {
                                game.battle.BattleScreen2.unitA = null;
                            }
                            game.battle.BattleScreen2.unitA = actors[shell];
                        }
                        break;
                    }
                    case 104: {
                        actors[shell] = new Actor(104);
                        if (mode == 0) {
                            if (BattleScreen.rightSlot != null) {
                                BattleScreen.rightSlot = null;
                            }
                            BattleScreen.rightSlot = actors[shell];
                        } else {
                            if (game.battle.BattleScreen2.unitB != null) {
                                game.battle.BattleScreen2.unitB = null;
                            }
                            game.battle.BattleScreen2.unitB = actors[shell];
                        }
                        break;
                    }
                    case 111: {
                        actors[shell] = new Creature();
                        break;
                    }
                    default: {
                        actors[shell] = new Actor();
                        break;
                    }
                }

				// The slot is cleared each time a new object is placed.
				actors[shell].slot = -1;
				if(pendingActorType>=0) {
					pendingActorType = -1;
				}
			}
		}
		if(actors[shell].load(shell, id, force)) {
			if(id >= 0) {
				actorIndex[id] = (short)shell;
			}
			// Unlinks the shell from the free list: the next free shell becomes head with no back
			// link.
			if((freeHead = actorNext[shell]) >= 0) {
				actorPrev[freeHead] = -1;
			}
			// Pushes the shell onto the front of the active list, so the newest actors are walked
			// first.
			actorNext[shell] = actorHead;
			if(actorHead >= 0) {
				actorPrev[actorHead] = (short)shell;
			}
			actorHead = (short)shell;
	           Debug.checkpoint();
			return actors[shell];
		}
		return null;
	}

    /**
     * Marks the game hidden and, with auto-save on, writes the current slot so the state survives
     * the interruption.
     */
    protected final void hideNotify() {
        hidden = true;
        if (app.config.Settings.autoSave) {
            app.config.Settings.saveSlot(app.config.Settings.getSlot());
        }
    }

	/**
	 * While hidden, every key is consumed; only action 16384 resumes, reloading the current slot
	 * if auto-save is on.
	 */
	protected final void keyPressed(int keyCode) {
        int action = game.input.Input.translate(keyCode);
        if (hidden) {
            if (action == 16384) {
                hidden = false;
                if (app.config.Settings.autoSave) {
                    app.config.Settings.loadSlot(app.config.Settings
                              .getSlot());
                }
            }
            return;
        }
		pressKey(action);
	}

	/**
	 * Sets the bit both as held and as latched; releaseKey clears only keyState, so a quick tap
	 * stays latched.
	 */
	private static void pressKey(int action) {
		game.input.Input.keyState |= action;
		game.input.Input.latched |= action;
	}

	protected final void keyReleased(int keyCode) {
		releaseKey(game.input.Input.translate(keyCode));
	}

	private static void releaseKey(int action) {
		game.input.Input.keyState &= ~action;
	}

    protected final void showNotify() {
    }

    /**
     * Resets the clip to the full 320x240 screen before filling, so earlier clipping cannot leave
     * stale pixels.
     */
    public static void clearScreen(Graphics g, int color) {
        g.setColor(color);
        g.setClip(0, 0, 320, 240);
        g.fillRect(0, 0, 320, 240);
    }

    /**
     * The canvas's own Screen paint: the map is skipped on frames where tickBlink returns true,
     * while actors are always drawn.
     */
    public final void paint2(Graphics g) {
        clearScreen(g, 0);
        if (!game.effect.EffectManager.tickBlink()) {
            Renderer.draw(g, Camera.camX, Camera.camY);
        }
        drawActors(g);
    }

    // draws visible actors sorted by their y position
    public static void drawActors(Graphics g) {
        // Insertion sort into drawNext by yPos, ascending. Only actors with yPos >= 0 that pass
        // hasFlag with this mask are drawn. The search stops at the first y not below the new one,
        // so a later actor goes ahead of equal ones. Example: list y 10, 30; inserting 20 sets
        // owner to the 10 shell and range to the 30 shell, giving 10, 20, 30.
        int head = -1;
        for (int i = actorHead; i >= 0; i = actorNext[i]) {
            int baseY = actors[i].yPos;
            if (baseY >= 0) {
                if (actors[i].hasFlag(-2147483640)) {
                    int owner = -1;
                    int range = head;
                    while (range >= 0 && actors[range].yPos < baseY) {
                        owner = range;
                        range = drawNext[range];
                    }
                    if (owner < 0) {
                        head = i;
                    } else {
                        drawNext[owner] = i;
                    }
                    drawNext[i] = range;
                }
            }
        }
        // drawHead walks the list while drawing and is -1 when done.
        drawHead = head;
        while (drawHead >= 0) {
            actors[drawHead].draw(g);
            drawHead = drawNext[drawHead];
        }
    }

    /**
     * Puts a fresh Actor in every shell and chains all 120 into one free list with the active list
     * empty. It then marks every data actor inactive and precomputes its cover mask. actorIndex,
     * actorMask and mapRenderer must be set beforehand.
     */
    private static void resetActors() {
        app.ui.Overlay.clear();
        for (int index = 0; index < actors.length; index++) {
            actors[index] = new Actor();
            if  (actors[index].sprite != null) {
                 actors[index].sprite.release();
                 actors[index].sprite = null;
            }
        }
        // Free list 0 to 119: each next is i+1 and each prev is i-1, with both ends fixed to -1
        // below.
        for (int index = 0; index < 120; index++) {
            actorNext[index] = (short) (index+1);
            actorPrev[index] = (short) (index-1);
            actors[index].slot = -1;
        }
        actorPrev[0] = -1;
        actorNext[119] = -1;
        actorHead = -1;
        freeHead = 0;
        for (int index = 0; index < app.engine.data.Assets.actorCount; index++) {
            actorIndex[index] = -1;
            readActorData(index, Actor.boundsBuffer);
            actorMask[index] = computeCoverMask(Actor.boundsBuffer);
        }
        game.effect.EffectManager.clearSlots();
        Camera.track(false);
        game.input.Input.reset();
        mapRenderer.scrollTo(Camera.camX, Camera.camY, true);
    }

    /**
     * Copies four shorts from the actor's record, starting 10 past its offset, into out.
     * computeCoverMask reads them as left, top, right, bottom. The shared boundsBuffer is
     * overwritten on each call.
     */
    private static short[] readActorData(int id, short[] out) {
       System.arraycopy(app.engine.data.Assets.dataBlob,
                  app.engine.data.Assets.dataOffsets[id] + 10, out, 0, 4);
       return out;
    }

    // one bit per 256-pixel map cell covered by the area
    private static long computeCoverMask(short[] area) {
        // Cells are 256 pixels and are clamped to the map's grid; bit number = row * columns +
        // column. For a 1024-wide map, rightCells is 1023>>8 = 3, then 4 columns after the
        // increment. Bounds x 300..700, y 0..100 give columns 1..2 in row 0, so the mask is 6. The
        // mask has 64 bits, and Java takes long shift counts modulo 64, so cell numbers from 64 up
        // reuse lower bits.
        long mask = 0;
        int rightCells = mapRenderer.zoneMap.width - 1 >> 8;
        int bottomCells = mapRenderer.zoneMap.height - 1 >> 8;
        int x1;
        if ((x1 = area[2] >> 8) > rightCells) {
            x1 = rightCells;
        }
        int y1;
        if ((y1 = area[3] >> 8) > bottomCells) {
            y1 = bottomCells;
        }
        int y;
        if ((y = area[1] >> 8) < 0) {
            y = 0;
        }
        int x;
        if ((x = area[0] >> 8) < 0) {
            x = 0;
        }
        long bit;
        rightCells++;
        // bit starts at the first cell of row y and moves one full row per pass.
        for (bit = 1L << (y * rightCells); y <= y1; bit <<= rightCells) {
            for (int i = x; i <= x1; i++) {
                mask |= bit << i;
            }
            y++;
        }
        return mask;
    }

    /**
     * Phases 0 to 2 each rebuild the actor pool, load what the camera covers and open the battle
     * screen for mode; phase 1 also loads farm goods after actors exist. Any phase then sets state
     * flag 2, zeroes the timers whose mode is 2, and clears input.
     */
    public static void startStage() {
        switch (phase) {
            case 0:  {
                resetActors();
                updateActors();
                switch (mode) {
                    case 0: GameCanvas.setScreen(17);  break;
                    case 1: GameCanvas.setScreen(19);  break;
                }
                break;
            }
            case 1:  {
                resetActors();
                updateActors();
                game.save.SaveManager.loadFarmGood();
                switch (mode) {
                    case 0: GameCanvas.setScreen(17);  break;
                    case 1: GameCanvas.setScreen(19);  break;
                }
                break;
            }

            case 2:  {
                resetActors();
                updateActors();
                switch (mode) {
                    case 0: GameCanvas.setScreen(17);  break;
                    case 1: GameCanvas.setScreen(19);  break;
                }
               break;
            }
        }
        app.state.StateFlags.addFlag((short)2);
        for (int i = 0; i < app.engine.timer.Clock.timers.length; i++) {
            if (app.engine.timer.Clock.timerMode[i] == 2) {
                app.engine.timer.Clock.timers[i] = 0;
            }
        }
        game.input.Input.reset();
    }

    /**
     * Loads or releases each data actor, from the last id to the first, then updates the active
     * list and sets paused. Plot cursors restart at 0 so grid plots are rebuilt in the same order.
     */
    private static void updateActors() {
    	BattleScreen.levelTypeA = 0;
    	BattleScreen.levelTypeB = 0;
        long intersectionMask = computeCoverMask(Camera.bounds);
        for (int i = app.engine.data.Assets.actorCount - 1; i >= 0; i--) {
            // Bit 4 in byte 2 of the record keeps an actor loaded wherever the camera is.
            // Otherwise both the cell-mask test and the exact bounds test must pass.
            boolean alwaysLoaded = (app.engine.data.Assets.dataBlob[2+app.engine.data.Assets.dataOffsets[i]] & 4) == 4;
            boolean condA = (actorMask[i] & intersectionMask) != 0;
            boolean inViewNow = GameUtil.intersects(Camera.bounds, readActorData(i, Actor.boundsBuffer));
            boolean needLoad = alwaysLoaded ? true : condA && inViewNow;  
            boolean needRelease = !needLoad;
            int index = actorIndex[i];
            if (needLoad) {
                Actor actor;
                if (index < 0 && (actor = createActor(i, false)) != null) {
                    try {
                        actor.reset();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            } else if (needRelease && index >= 0) {
                Actor actor;
                if ((actor = releaseActor(index)) != null) {
                    actor.release();
                }
            }
        }
        boolean needUpdate = stageIndex >= 0 && stageState >= 0;
        // If any actor's update returns false, the whole pass ends here, so later actors are not
        // updated and paused keeps its old value.
        for (int index = actorHead; index >= 0; index = drawHead) {
            drawHead = actorNext[index];
            Actor actor = actors[index];
            // Outside a running stage, or for actors not taking part in it (actionFrame < 0), normal
            // logic runs. Stage participants only follow their path.
            if (!needUpdate || actor.actionFrame < 0) {
               new StringBuffer().append("做actor逻辑 shell_id= ").append(index).toString();
                actor.stopAnim();
                actor.decreaseWait();
                if (!actor.update()) {
                    return;
                }
            } else {
                actor.stopAnim();
                actor.followPath();
            }
        }
        // paused ends true if any active actor is matched, otherwise false; with no active actors
        // it is left unchanged.
        for (int index = actorHead; index >= 0; index = drawHead) {
        	 drawHead = actorNext[index];
             if(actors[index].matched) {
             	paused=true;
             	break;
             }else  {
             	paused=false;
             }
        }
    }

    /**
     * id is a shell index here, while dataIndex holds the actor id mapped in actorIndex. If
     * detach() refuses, both lists stay unchanged and null is returned.
     */
    public static Actor releaseActor(int id) {
        int actorId;
        Debug.check((actorId = actors[id].dataIndex) < 0
                  ? true : actorIndex[actorId] >= 0, new StringBuffer().append(
          "actor ").append(actorId).append(" has not been activated yet.")
          .toString());
        // Unlinks the shell from the active list, patching the head when it had no predecessor,
        // then pushes it onto the front of the free list.
        if (actors[id].detach()) {
            if (actorId >= 0) {
                actorIndex[actorId] = -1;
            }
            if (actorPrev[id] >= 0) {
                actorNext[actorPrev[id]] = actorNext[id];
            } else {
                actorHead = actorNext[id];
            }
            if (actorNext[id] >= 0) {
                actorPrev[actorNext[id]] = actorPrev[id];
            }
            actorPrev[id] = -1;
            actorNext[id] = freeHead;
            if (freeHead >= 0) {
                actorPrev[freeHead] = (short) id;
            }
            freeHead = (short) id;
             Debug.activeCount--;
            return actors[id];
        }
        return null;
    }

    /**
     * While delayTicks counts down, actors only stop their animations. Otherwise a full update
     * pass runs and map loading is marked done.
     */
    public static void stageTick() {
        if (Actor.delayTicks > 0) {
            Actor.delayTicks -= 1;
            for (int index = actorHead; index >= 0; index = drawHead) {
                drawHead = actorNext[index];
                Actor actor = actors[index];
                actor.stopAnim();
            }
        } else {
            updateActors();
            Actor.mapLoading = false;
        }
        if (stageIndex >= 0) {
            if (stageState < 0) {
                // Stage start: every active actor leaves the stage (actionFrame -1). Then each actor in
                // the stage's layer is created if needed and given its position in the layer as
                // its phase.
                for (int index = actorHead; index >= 0; index = actorNext[index]) {
                    actors[index].actionFrame = -1;
                }
                // Progress: with effects enabled, stageState rises every third tick (timer 1, 2, 3
                // gives state 1); otherwise it rises every tick, with stageTimer kept at three
                // times that.
                stageState = 0;
                stageTimer = 0;
                for (int i = 0; i < app.engine.data.Assets.layerSizes[stageIndex]; i++) {
                    int id = app.engine.data.Assets.layerItems[stageIndex][i];
                    Actor actor;
                    (actor = getActor(id)).actionFrame = i;
                    actor.frameStep = 0;
                    actor.followPath();
                }
            } else {
                if (game.effect.EffectManager.enabled) {
                    if (++stageTimer % 3 == 0) {
                        stageState++;
                    }
                } else {
                    stageTimer += 3;
                    stageState++;
                }
                if (app.engine.data.Assets.layerTimes != null
                        && app.engine.data.Assets.layerTimes.length > 0) {
                    // The sequence ends once stageState reaches this layer's time. Until then the
                    // camera follows selectedActor unless its attribute 16399 is 1 or 2, so
                    // selectedActor must be set while a stage runs.
                    if (stageState >= app.engine.data.Assets.layerTimes[stageIndex]) {
                        resetStage();
                    } else if (selectedActor.readAttr(16399) != 2
                            && selectedActor.readAttr(16399) != 1) {
                        Camera.targetX = selectedActor.xPos >> 8;
                        Camera.targetY = selectedActor.yPos >> 8;
                        Camera.track(false);
                    } else {
                        Camera.track(true);
                        if (selectedActor.readAttr(16399) == 1) {
                        }
                    }
                }
            }
        }
        // The map scrolls to the camera on every tick.
        mapRenderer.scrollTo(Camera.camX, Camera.camY, hintShown);
        hintShown = false;
    }

    /**
     * Asks for a repaint about every 90 ms, yielding until the next frame is due. Once running is
     * false it saves options, frees boards, layouts, assets and image caches, then ends the
     * MIDlet. Any exception during shutdown is caught.
     */
    public final void run() {
        long bias = System.currentTimeMillis();
        long nextFrame = System.currentTimeMillis();
        while (running) {
            nextFrame = System.currentTimeMillis() + 90L;
            repaint();
            while (nextFrame > System.currentTimeMillis()) {
                Thread.yield();
            }
        }
        if (!running) {
            try {
                game.save.SaveManager.saveOptions();
                BattleScreen.clearBoards();
                game.battle.BattleScreen2.reset();
                app.ui.Layouts.release();
                app.engine.data.Assets.release();
                GameUtil.imageCache = null;
                GameUtil.imageList.removeAllElements();
                GameUtil.imageList = null;
                CMIDlet.midlet.notifyDestroyed();
                CMIDlet.midlet.destroyApp(true);
            } catch (Exception e2) {
                e2.toString();
           }
        }
    }

	/**
	 * Types 0 to 3 pick a table and a multiplier, which is stored through setCategory. The key is
	 * value << 16, plus bit 25 for types 2 and 3. For example, value 5 of type 0 gives "327680". A
	 * match adds quantity up to 999. Otherwise a new Command is stored under its own data[3]. Any
	 * other type changes nothing.
	 */
	public static void addItem(int type, int value, int quantity) {
		int category = 0;
		int multiplier;
		int key = value;
		Hashtable table = null;
		switch(type) {
		case 0:
			multiplier = 1;
			key = 0 | value << 16;
			category = 0;
			table = itemsA;
			break;
		case 1:
			multiplier = 2;
			key = 0 | value << 16;
			category = 0;
			table = itemsB;
			break;
		case 2:
			multiplier = 1;
			key = 33554432 | value << 16;
			category = 2;
			table = itemsC;
			break;
		case 3:
			multiplier = 2;
			key = 33554432 | value << 16;
			category = 2;
			table = itemsD;
			break;
		default:
			multiplier = 0;
			category = 0;
			break;
		}
		String k = String.valueOf(key);
		if(table != null && table.containsKey(k)) {
			Enumeration keys = table.keys();
			while (keys.hasMoreElements()) {
				String key2 = (String)keys.nextElement();
				if(k.equals(key2)) {
					game.item.Command item = (game.item.Command)table.get(key2);
					item.data[2] += quantity;
					if(item.data[2] > 999) {
						item.data[2] = 999;
					}
					break;
				}
			}
		} else if (table != null) {
			game.item.Command item = game.item.Command.create((byte)category, (short)value);
			item.setCategory((byte)multiplier);
			item.data[2] += quantity;
			table.put(String.valueOf(item.data[3]), item);
		}
	}

	/**
	 * The table comes from data[0] and category. Items with data[0] 1 or 3, or with no matching
	 * category, are left in place.
	 */
	public static void removeItem(game.item.Command item) {
		Hashtable table = null;
		switch(item.data[0]) {
		case 0:
			if(item.getCategory() == 1) {
				table = itemsA;
			} else if(item.getCategory() == 2) {
				table = itemsB;
			}
			break;
		case 2:
			if (item.getCategory() == 1) {
				table = itemsC;
			} else if (item.getCategory() == 2) {
				table = itemsD;
			} else if (item.getCategory() == 3) {
				table = itemsE;
			}
			break;
		}
		if (table != null) {
			table.remove(String.valueOf(item.data[3]));
		}
	}

	/**
	 * item.data[0] must be 0 to 3 and its group or stats[3] must match a case so that a table is
	 * chosen. Matching goes by sameItem, and a new stack is keyed by the source item's data[3].
	 */
	public static void addItemStack(game.item.Command item, int quantity, byte category) {
		Hashtable table = null;
		String indexKey;
		switch(item.data[0]) {
		case 0:
			if(item.getCategory() == 1) {
				table = itemsA;
			} else if(item.getCategory() == 2) {
				table = itemsB;
			}
			break;
		case 1:
			switch (item.stats[3]) {
			case 0:
				table = equipA;
				break;
			case 1:
				table = equipC;
				break;
			}
			break;
		case 2:
			if(item.getCategory() == 1) {
				table = itemsC;
			} else if(item.getCategory() == 2) {
				table = itemsD;
			} else if (item.getCategory() == 3) {
				table = itemsE;
			}
			break;
		case 3:
			table = equipB;
			break;
		}
		Enumeration keys = table.keys();

		// The outer loop runs once: it either merges into the first sameItem stack and returns, or
		// falls through to add a new stack.
		while(true) {
			while(keys.hasMoreElements()) {
				indexKey = (String)keys.nextElement();
				game.item.Command item2 = (game.item.Command)table.get(indexKey);
				if(game.item.Command.sameItem(item2, item)) {
					item2.data[2] += quantity;
					if(item2.data[2] > 999) {
						item2.data[2] = 999;
					}
					return;
				}
			}
			game.item.Command item3 = game.item.Command.create((byte)item.data[0], (short)item.data[1]);
			item3.setCategory(category);
			item3.data[2] += quantity;
			table.put(String.valueOf(item.data[3]), item3);
			return;
		}
	}

	/**
	 * Same as addItemStack, except that itemType, not the item's own category, picks the table for
	 * data[0] 0 and 2; category is still stored on a new stack.
	 */
	public static void addItemStackTyped(game.item.Command item, byte itemType, int quantity, byte category) {
		Hashtable table = null;
		String indexKey;
		switch (item.data[0]) {
		case 0:
			if (itemType == 1) {
				table = itemsA;
			} else if (itemType == 2) {
				table = itemsB;
			}
			break;
		case 1:
			switch (item.stats[3]) {
			case 0:
				table = equipA;
				break;
			case 1:
				table = equipC;
				break;
			}
			break;
		case 2:
			if (itemType == 1) {
				table = itemsC;
			} else if (itemType == 2) {
				table = itemsD;
			} else if (itemType == 3) {
				table = itemsE;
			}
			break;
		case 3:
			table = equipB;
			break;
		}

		Enumeration keys = table.keys();
		while (keys.hasMoreElements()) {
			indexKey = (String) keys.nextElement();
			game.item.Command existing = (game.item.Command) table.get(indexKey);
			if (game.item.Command.sameItem(existing, item)) {
				existing.data[2] += quantity;
				if (existing.data[2] > 999) {
					existing.data[2] = 999;
				}
				return;
			}
		}
		game.item.Command newItem = game.item.Command.create((byte) item.data[0], (short) item.data[1]);
		newItem.setCategory(category);
		newItem.data[2] += quantity;
		table.put(String.valueOf(item.data[3]), newItem);
	}

	/**
	 * Targets are computed lazily for level 1. When a count reaches its target, the target is
	 * subtracted so the excess carries over, the level in timers[3] or timers[6] rises, and the
	 * next target is computed. At most one level per counter per call. Example: coins 130, target
	 * 100 leaves 30.
	 */
	public static void advanceStage() {
        if(coinTarget == -1) {
        	coinTarget = calcRowScore(0, 1);
        }
        if(gemTarget == -1) {
        	gemTarget = calcRowScore(1, 1);
        }
        if(coinCount >= coinTarget) {
        	coinCount = coinCount - coinTarget;
            app.engine.timer.Clock.timers[3] ++;
            coinTarget = calcRowScore(0, app.engine.timer.Clock.timers[3]);
        }
        if(gemCount >= gemTarget) {
        	gemCount = gemCount - gemTarget;
            app.engine.timer.Clock.timers[6] ++;
            gemTarget = calcRowScore(1, app.engine.timer.Clock.timers[6]);
        }
    }

    /**
     * Adds the base yield (stats[2] units worth stats[4] each) to coins, plus the fence bonus for
     * fenced plots, then checks for a level-up. Integer division truncates: base 10 at fenceLevel
     * 33 adds 3 units.
     */
    public static void addBonusFromBlock(Plot plot) {
        bonusBase = plot.cropType.stats[2];
        scoreGain = plot.cropType.stats[4] * bonusBase;
        coinCount += scoreGain;
        if(plot.fenced) {
            // fenceLevel is a percentage of the base yield. A base of 10 with fenceLevel 50 adds 5
            // more units, each worth stats[4].
            bonusGain = plot.cropType.stats[2] * plot.fenceLevel / 100;
            scoreBase = plot.cropType.stats[4] * bonusGain;
            coinCount += scoreBase;
        }
        advanceStage();
    }
        /**
         * Gems rise by stats[5] units worth stats[10] each, then advanceStage checks for a gem
         * level.
         */
        public static void addBonusFromChest(Creature creature) {
        bonusBase = creature.stage.stats[5];
        scoreGain = creature.stage.stats[10] * bonusBase;
        gemCount += scoreGain;
        advanceStage();
    }

    /**
     * A cubic in index with coefficients in percent from the level's curve row, where each term is
     * truncated on its own. Row {50, 100, 200, 300} at index 2 gives 4 + 4 + 4 + 3 = 15.
     */
    public static int calcRowScore(int level, int index) {
        short[] row = game.item.ItemTable.levelCurves[0][level];
        int score = GameUtil.power(index, 3);
        return score * row[0] / 100
               + GameUtil.power(index, 2) * row[1] / 100
               + index * row[2] / 100
               + row[3] / 100;
    }

    public final void paint(Graphics g) {
        if (hidden) {
            clearScreen(g, 0);
            if (hudLabel == null) {
                (hudLabel = new TextPanel(0, 0)).setColor(16767090);
                hudLabel.bounds.setRect(0, 100, 320, 40);
                hudLabel.setText(LocalizedText.promptContinueEn);
        	}
           hudLabel.paint(g);
             return;
        }
        // startupTicks++ > 0 first holds on the second paint, so the first frame is drawn before
        // the loading screen opens.
        if (firstRun && hudReady && startupTicks++ > 0) {
            hudReady = false;
            GameCanvas.setScreen(16);
        }
        if (currentScreen == null) {
            System.out.println("CGame.paint():Current Screen is null");
        }
        if (currentScreen != null) {
            // timers[7] counts down by one each frame while it is positive.
            if (app.engine.timer.Clock.timers[7] != -1	&& app.engine.timer.Clock.timers[7] > 0) {
                app.engine.timer.Clock.timers[7] -= 1;
            }
            currentScreen.update();
            currentScreen.paint2(g);
            // Input is updated after the screen has handled and drawn the frame, so latched keys
            // are seen by that frame first.
            game.input.Input.update();
        }
    }

    /**
     * Paints text for active actors. The first one whose updateText returns true has its text
     * cleared, and the walk stops there, so actors after it draw no text this frame.
     */
    public static void drawForeground(Graphics g) {
        for (int index = actorHead; index >= 0; index = actorNext[index]) {
            Actor actor;
            if ((actor = actors[index]).active) {
                if (actor.updateText()) {
                    actor.clearText();
                    return;
                }
                actor.paintText(g);
            }
        }
    }

	/**
	 * Reads the eight tables in the same order saveItems writes them: an int count, then per item
	 * its data, stats and extras arrays. Each table is cleared before refilling, and entries are
	 * keyed by data[3]. Stream errors are rethrown unchecked.
	 */
	public static void loadItems(DataInputStream dataInputStream) {
		Hashtable table = null;
		for (int i = 0; i < 8; i++) {
			switch (i) {
			case 0:
				table = itemsD;
				break;
			case 1:
				table = equipC;
				break;
			case 2:
				table = itemsC;
				break;
			case 3:
				table = itemsB;
				break;
			case 4:
				table = equipA;
				break;
			case 5:
				table = equipB;
				break;
			case 6:
				table = itemsA;
				break;
			case 7:
				table = itemsE;
				break;
			}
			try {
				int i2 = dataInputStream.readInt();
				table.clear();
				for (int i3 = 0; i3 < i2; i3++) {
					game.item.Command command = new game.item.Command();
					command.data = GameUtil.readIntArray(dataInputStream);
					command.stats = GameUtil.readArray(dataInputStream);
					command.extras = GameUtil.readArray(dataInputStream);
					command.setCategory(command.getCategory());
					table.put(command.data[3] + "", command);
				}
			} catch (Throwable th) {
				throw sneakyThrow(th);
			}
		}
	}

	/**
	 * Writes each table's size before its entries, in the table order loadItems expects.
	 */
	public static void saveItems(DataOutputStream dataOutputStream) {
		Hashtable table = null;
		for (int i = 0; i < 8; i++) {
			switch (i) {
			case 0:
				table = itemsD;
				break;
			case 1:
				table = equipC;
				break;
			case 2:
				table = itemsC;
				break;
			case 3:
				table = itemsB;
				break;
			case 4:
				table = equipA;
				break;
			case 5:
				table = equipB;
				break;
			case 6:
				table = itemsA;
				break;
			case 7:
				table = itemsE;
				break;
			}
			try {
				Enumeration keys = table.keys();
				dataOutputStream.writeInt(table.size());
				while (keys.hasMoreElements()) {
					game.item.Command command = (game.item.Command) table
							.get(keys.nextElement());
					GameUtil.writeIntArray(command.data, dataOutputStream);
					GameUtil.writeArray(command.stats, dataOutputStream);
					GameUtil.writeArray(command.extras, dataOutputStream);
				}
			} catch (Throwable th) {
				throw sneakyThrow(th);
			}
		}
	}

	/**
	 * Only the first active actor whose dataIndex equals tag is marked, sets paused and starts its
	 * first action script. paused then stays true through updateActors while that actor remains
	 * matched.
	 */
	public static void killActorByTag(int tag) {
		for (int i = actorHead; i >= 0; i = actorNext[i]) {
			if (actors != null && actors[i].dataIndex == tag) {
				actors[i].matched = true;
				paused = true;
				actors[i].setScript(actors[i].actionScripts[0]);
				return;
			}
		}
	}

	// rethrows checked stream exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original Throwable is thrown unchecked; the return type
		// lets callers write throw sneakyThrow(th).
		throw (T) thrown;
	}
}
