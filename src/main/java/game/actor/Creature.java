/*
 * Simulates a pen creature whose growth runs on per-tick counters and whose stats come from a
 * Command built from stageId. advance refreshes the sprites and calls updateState. updateState
 * pays upkeep from the shared BattleScreen2.feedStock, moves elapsed through growth thresholds
 * taken from stage.stats, hands out the yield through GameCanvas, and in mode 1 wanders on the
 * zone tile map. draw renders the body, the status bubble, the rising collect effect and the bonus
 * popup, while readState and writeState share one field order for saving. Positions are 8-bit
 * fixed point, so >> 8 gives pixels and a further / 16 gives tiles.
 */
package game.actor;

import app.engine.gfx.sprite.Sprite;
import app.engine.data.Assets;
import app.engine.timer.Clock;
import game.Camera;
import game.GameCanvas;
import game.GameUtil;
import game.battle.BattleScreen2;
import game.item.Command;
import game.item.ItemTable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class Creature extends Actor {
    /**
     * Animation index for the current growth phase; updateState sets 2, 4 or 6, and the wander
     * toggle also plays phase2 + 1.
     */
    private int phase2;                 // base pose
    private int speed;                  // move speed in pixels
    private int moveTimer;              // random direction timer
    /**
     * Growth clock compared against stage.stats[0..3] times frameDelay; it stops while starving or
     * full, and food adds to it.
     */
    private int elapsed;                // elapsed ticks within stage
    private boolean walking;            // can move flag
    public boolean warning;             // show warning icon
    private boolean showBonus;          // show bonus popup
    private int bonusTimer;             // floating bonus timer
    private boolean alert;              // alert timer running
    private int alertTime;              // ticks since alert was set
    /**
     * Counts ticks since upkeep was last paid; it is reset to 0 only when a payment succeeds.
     */
    private int stageTimer;             // ticks until next upkeep
    private boolean starving;           // upkeep could not be paid
    public int tick;                    // periodic accumulator
    public boolean full;                // set randomly, pauses growth
    public boolean busy;                // temporarily skip move
    /**
     * Creature definition built by Command.create with type 2 and stageId; its stats, extras and
     * data supply every threshold, cost and resource used here.
     */
    public Command stage;
    private Sprite icon;                // status bubble sprite
    /**
     * Saved in place of stage, which readState rebuilds from it.
     */
    private int stageId;
    private Sprite bonusSprite;         // +N popup
    private boolean hasFood;
    private short foodType;
    private boolean hasDrink;
    private short drinkType;
    private int drinkDuration;
    private int drinkElapsed;
    /**
     * Frames of the rising collect effect; draw keeps counting it past 50 while an effect sprite
     * exists.
     */
    public int effectFrame;             // floating effect animation time
    private Sprite effectSprite;
    private int collectValue;
    /**
     * Set by collect; it stops the body from being drawn and from wandering, but growth and upkeep
     * in updateState still run.
     */
    public boolean inactive;            // not drawn or moved

    /**
     * Releases each sprite that exists, plus the stage Command; the references themselves are left
     * in place.
     */
    public final void releaseSprites() {
        if (bonusSprite != null) bonusSprite.release();
        if (icon != null) icon.release();
        if (sprite != null) sprite.release();
        if (stage != null) stage.release();
    }

    /**
     * Reads fields in exactly the order writeState writes them, so an added field must go in the
     * same slot in both. A missing stage, sprite or icon is then rebuilt from the loaded stageId
     * and position, and one updateState step runs, so loading also advances the creature by one
     * tick.
     */
    public final void readState(DataInputStream in) throws IOException {
        effectFrame = in.readInt();
        collectValue = in.readInt();
        inactive = in.readBoolean();
        phase2 = in.readInt();
        speed = in.readInt();
        moveTimer = in.readInt();
        elapsed = in.readInt();
        walking = in.readBoolean();
        warning = in.readBoolean();
        alert = in.readBoolean();
        alertTime = in.readInt();
        stageTimer = in.readInt();
        starving = in.readBoolean();
        tick = in.readInt();
        full = in.readBoolean();
        busy = in.readBoolean();
        actionId = in.readInt();
        hasFood = in.readBoolean();
        foodType = in.readShort();
        hasDrink = in.readBoolean();
        drinkType = in.readShort();
        drinkDuration = in.readInt();
        drinkElapsed = in.readInt();
        stageId = in.readInt();
        xPos = in.readInt();
        yPos = in.readInt();
        if (stage == null) {
            stage = Command.create((byte) 2, (short) stageId);
        }
        if (sprite == null) {
            // stats[11] indexes the body resource in Assets.resourcePool; the sprite starts at the
            // pixel position (xPos >> 8, yPos >> 8).
            sprite = new Sprite(Assets.resourcePool[stage.stats[11]]);
            sprite.setX(xPos >> 8);
            sprite.setY(yPos >> 8);
        }
        if (icon == null) {
            // Created without a resource; refreshSprites binds resource 62 to it on the next
            // advance.
            icon = new Sprite();
        }
        updateState();
    }

    /**
     * Writes the fields in the same order readState reads them.
     */
    public final void writeState(DataOutputStream out) throws IOException {
        out.writeInt(effectFrame);
        out.writeInt(collectValue);
        out.writeBoolean(inactive);
        out.writeInt(phase2);
        out.writeInt(speed);
        out.writeInt(moveTimer);
        out.writeInt(elapsed);
        out.writeBoolean(walking);
        out.writeBoolean(warning);
        out.writeBoolean(alert);
        out.writeInt(alertTime);
        out.writeInt(stageTimer);
        out.writeBoolean(starving);
        out.writeInt(tick);
        out.writeBoolean(full);
        out.writeBoolean(busy);
        out.writeInt(actionId);
        out.writeBoolean(hasFood);
        out.writeShort(foodType);
        out.writeBoolean(hasDrink);
        out.writeShort(drinkType);
        out.writeInt(drinkDuration);
        out.writeInt(drinkElapsed);
        out.writeInt(stageId);
        out.writeInt(xPos);
        out.writeInt(yPos);
    }

    /**
     * Rebinds the body to the current stage's resource, which setStage alone does not do, and the
     * icon to resource 62. It relies on icon existing whenever sprite and stage do.
     */
    public final void refreshSprites() {
        if (sprite != null && stage != null) {
            sprite.setResource(Assets.resourcePool[stage.stats[11]]);
            icon.setResource(Assets.resourcePool[62]);
        }
    }

    /**
     * Defaults used until setStage runs; speed 3 holds only until setStage replaces it with
     * stage.extras[2].
     */
    public Creature() {
        speed = 3;
        moveTimer = 0;
        elapsed = 0;
        walking = true;
        warning = false;
        showBonus = false;
        bonusTimer = 0;
        alert = false;
        alertTime = 0;
        stageTimer = 0;
        starving = false;
        tick = 0;
        full = false;
        busy = false;
        hasFood = false;
        foodType = 0;
        hasDrink = false;
        drinkType = 0;
        drinkDuration = 0;
        drinkElapsed = 0;
        effectFrame = 0;
        collectValue = 0;
        inactive = false;
    }

    /**
     * Calls Actor.reset, then clears the pose and picks a random facing; actionId 0 is the moving
     * state in updateState.
     */
    public final void reset() {
        super.reset();
        phase2 = 0;
        anchorFlags = 2056;
        setFacing(GameUtil.random(0, 8));
        actionId = 0;
    }

    /**
     * Builds the sprite only once, so a later stage change keeps the old sprite resource until
     * refreshSprites rebinds it.
     */
    public final void setStage(int stageId) {
        this.stageId = stageId;
        stage = Command.create((byte) 2, (short) stageId);
        if (sprite == null) {
            sprite = new Sprite(Assets.resourcePool[stage.stats[11]]);
        }
        if (icon == null) {
            icon = new Sprite(Assets.resourcePool[62], xPos >> 8, yPos >> 8, 0);
        }
        // extras[2] is the step per tick in pixels; updateState shifts it left by 8 to match the
        // fixed-point position.
        speed = stage.extras[2];
    }

    /**
     * Always accepts the action; updateState may later overwrite actionId when moveTimer reaches
     * 300.
     */
    public final boolean setAction(int action) {
        this.actionId = action;
        return true;
    }

    public final boolean update() {
        return advance();
    }

    /**
     * Rebinds resources, steps the body animation, then runs one simulation tick. Always returns
     * true.
     */
    public final boolean advance() {
        // update sprites
        refreshSprites();
        sprite.update();

        // update growth/hunger/actions
        updateState();
        return true;
    }

    /**
     * One simulation tick: upkeep, then the drink timer or the fullness roll, then the growth
     * phase, then wandering. busy is cleared at the end, so a caller must set it again every tick
     * to keep the creature still.
     */
    private void updateState() {
        anchorFlags = 2056;
        tick++;
        stageTimer++;
        if (stage != null) {
            // Upkeep is due every extras[1] * frameDelay ticks. While starving it is retried every
            // tick until it can be paid.
            if (stageTimer >= stage.extras[1] * GameCanvas.frameDelay || starving) {
                // The cost must leave feedStock above zero. With feedStock 10 and cost 10 the
                // creature starves and feedStock stays at 10.
                if (BattleScreen2.feedStock - stage.extras[0] <= 0) {
                    starving = true;
                } else {
                    starving = false;
                    BattleScreen2.feedStock -= stage.extras[0];
                    stageTimer = 0;
                }
            }
            // An active drink holds off the fullness roll until drinkDuration ticks have passed.
            // tick keeps counting meanwhile, so the roll can fire on the first tick after the
            // drink ends.
            if (hasDrink) {
                drinkElapsed++;
                if (drinkElapsed >= drinkDuration) {
                    hasDrink = false;
                }
            } else if (tick >= stage.stats[8] * GameCanvas.frameDelay) {
                int chance = GameUtil.random(0, 100);
                if (chance <= stage.stats[9]) {
                    full = true;
                }
                tick = 0;
            }
            // Growth only advances while upkeep is paid and the creature is not full.
            if (!starving && !full) {
                elapsed++;
            }
            if (alert) alertTime++;
            // Once alertTime exceeds stats[4] * frameDelay the growth phases are skipped and the
            // else branch raises a warning instead. alertTime only counts after the pose 4 phase
            // first sets alert.
            if (alertTime <= stage.stats[4] * GameCanvas.frameDelay) {
                // Example with frameDelay 10 and stats[0..3] = 5, 10, 20, 3: elapsed 51..99 gives
                // pose 2, 101..199 gives pose 4 and starts the alert, 201..229 gives pose 6 with
                // walking stopped, and above 230 the yield is paid. A value exactly on a boundary,
                // such as 100 or 230, matches no branch and keeps the previous pose.
                if (elapsed > stage.stats[0] * GameCanvas.frameDelay && elapsed < stage.stats[1] * GameCanvas.frameDelay) {
                    phase2 = 2;
                } else if (elapsed > stage.stats[1] * GameCanvas.frameDelay && elapsed < stage.stats[2] * GameCanvas.frameDelay) {
                    phase2 = 4;
                    if (!alert) alert = true;
                } else if (elapsed > stage.stats[2] * GameCanvas.frameDelay
                        && elapsed < stage.stats[2] * GameCanvas.frameDelay + stage.stats[3] * GameCanvas.frameDelay) {
                    // Pose 6 stops wandering until the yield branch sets walking back to true.
                    walking = false;
                    phase2 = 6;
                    sprite.setAnimation(phase2);
                } else if (elapsed > stage.stats[2] * GameCanvas.frameDelay + stage.stats[3] * GameCanvas.frameDelay) {
                    phase2 = 4;
                    // Rewinds elapsed to just past stats[1], so the creature loops through pose 4,
                    // pose 6 and the yield rather than starting again from the first phase; in the
                    // example above elapsed becomes 101.
                    elapsed = stage.stats[1] * GameCanvas.frameDelay + 1;
                    walking = true;
                    sprite.setAnimation(phase2);
                    // Grants stats[5] of this stage through GameCanvas; the same number is shown
                    // in the +N popup for the next 20 draws.
                    GameCanvas.addItemStackTyped(stage, (byte) 3, stage.stats[5], (byte) 3);
                    GameCanvas.addBonusFromChest(this);
                    if (GameCanvas.mode == 1) BattleScreen2.refreshLabels();
                    showBonus = true;
                    bonusTimer = 20;
                }
            } else {
                // Since this branch itself sets phase2 to 2, the check makes setCategory and
                // setAnimation run once rather than on every later tick.
                if (phase2 != 2) {
                    warning = true;
                    stage.setCategory((byte) 2);
                    phase2 = 2;
                    sprite.setAnimation(phase2);
                }
            }
        }
        // Wandering only happens in GameCanvas.mode 1, for a creature that is visible, walking and
        // not marked busy.
        if (!inactive && walking && !busy && GameCanvas.mode == 1) {
            // moveTimer grows by random(1, 20) per tick, so the free-direction probe runs only on
            // ticks where the sum lands exactly on a multiple of 18.
            int rnd = GameUtil.random(1, 20);
            moveTimer += rnd;
            if (moveTimer % 18 == 0) {
                pickFreeDirection();
            }
            // At 300 or more the timer restarts and actionId toggles: 0 to 1 pauses movement and
            // plays phase2, while 1 to 0 resumes it with phase2 + 1 and a new random facing.
            if (moveTimer >= 300) {
                moveTimer = 0;
                switch (actionId) {
                    case 0:
                        actionId = 1;
                        sprite.setAnimation(phase2);
                        break;
                    case 1:
                        actionId = 0;
                        sprite.setAnimation(phase2 + 1);
                        setFacing(GameUtil.random(0, 8));
                        break;
                }
            }
            switch (actionId) {
                case 0:
                    boolean canMove = false;
                    switch (facing) {
                        // Facings 0 to 7 are left, up, right, down, then up-left, up-right,
                        // down-left and down-right; each checks the neighbouring 16-pixel tile,
                        // and tile value 0 counts as free. For example xPos 8192 is pixel 32, tile
                        // 2, so facing 0 checks tile 1 in the same row.
                        case 0: canMove = GameCanvas.mapRenderer.zoneMap.getTile((xPos >> 8) / 16 - 1, (yPos >> 8) / 16) == 0; break;
                        case 1: canMove = GameCanvas.mapRenderer.zoneMap.getTile((xPos >> 8) / 16, (yPos >> 8) / 16 - 1) == 0; break;
                        case 2: canMove = GameCanvas.mapRenderer.zoneMap.getTile((xPos >> 8) / 16 + 1, (yPos >> 8) / 16) == 0; break;
                        case 3: canMove = GameCanvas.mapRenderer.zoneMap.getTile((xPos >> 8) / 16, (yPos >> 8) / 16 + 1) == 0; break;
                        case 4: canMove = GameCanvas.mapRenderer.zoneMap.getTile((xPos >> 8) / 16 - 1, (yPos >> 8) / 16 - 1) == 0; break;
                        case 5: canMove = GameCanvas.mapRenderer.zoneMap.getTile((xPos >> 8) / 16 + 1, (yPos >> 8) / 16 - 1) == 0; break;
                        case 6: canMove = GameCanvas.mapRenderer.zoneMap.getTile((xPos >> 8) / 16 - 1, (yPos >> 8) / 16 + 1) == 0; break;
                        case 7: canMove = GameCanvas.mapRenderer.zoneMap.getTile((xPos >> 8) / 16 + 1, (yPos >> 8) / 16 + 1) == 0; break;
                    }
                    // When blocked, a new facing is chosen; if no free tile turns up in the tries,
                    // pickFreeDirection returns 0 and the creature faces left.
                    if (!canMove) {
                        setFacing(pickFreeDirection());
                    }
                    // Moves speed pixels on each axis in fixed point, so diagonals step the full
                    // speed on both axes; flip -1 is used for every right-moving facing and 0 for
                    // the rest.
                    switch (facing) {
                        case 0: if (sprite != null) sprite.setFlip(0); xPos -= speed << 8; break;
                        case 1: if (sprite != null) sprite.setFlip(0); yPos -= speed << 8; break;
                        case 2: if (sprite != null) sprite.setFlip(-1); xPos += speed << 8; break;
                        case 3: if (sprite != null) sprite.setFlip(0); yPos += speed << 8; break;
                        case 4: if (sprite != null) sprite.setFlip(0); xPos -= speed << 8; yPos -= speed << 8; break;
                        case 5: if (sprite != null) sprite.setFlip(-1); xPos += speed << 8; yPos -= speed << 8; break;
                        case 6: if (sprite != null) sprite.setFlip(0); xPos -= speed << 8; yPos += speed << 8; break;
                        case 7: if (sprite != null) sprite.setFlip(-1); xPos += speed << 8; yPos += speed << 8; break;
                    }
                    break;
            }
        }
        busy = false;
    }

    // tries random directions; returns 0 if none of them is free
    private int pickFreeDirection() {
        int dir = 0;
        // Up to 31 random tries, so the same direction may be tested more than once.
        for (int attempts = 0; attempts <= 30; attempts++) {
            int candidate = GameUtil.random(0, 8);
            boolean free = false;
            switch (candidate) {
                case 0: free = GameCanvas.mapRenderer.zoneMap.getTile((xPos >> 8) / 16 - 1, (yPos >> 8) / 16) == 0; break;
                case 1: free = GameCanvas.mapRenderer.zoneMap.getTile((xPos >> 8) / 16, (yPos >> 8) / 16 - 1) == 0; break;
                case 2: free = GameCanvas.mapRenderer.zoneMap.getTile((xPos >> 8) / 16 + 1, (yPos >> 8) / 16) == 0; break;
                case 3: free = GameCanvas.mapRenderer.zoneMap.getTile((xPos >> 8) / 16, (yPos >> 8) / 16 + 1) == 0; break;
                case 4: free = GameCanvas.mapRenderer.zoneMap.getTile((xPos >> 8) / 16 - 1, (yPos >> 8) / 16 - 1) == 0; break;
                case 5: free = GameCanvas.mapRenderer.zoneMap.getTile((xPos >> 8) / 16 + 1, (yPos >> 8) / 16 - 1) == 0; break;
                case 6: free = GameCanvas.mapRenderer.zoneMap.getTile((xPos >> 8) / 16 - 1, (yPos >> 8) / 16 + 1) == 0; break;
                case 7: free = GameCanvas.mapRenderer.zoneMap.getTile((xPos >> 8) / 16 + 1, (yPos >> 8) / 16 + 1) == 0; break;
            }
            if (free) {
                dir = candidate;
                break;
            }
        }
        return dir;
    }

    /**
     * Draws the body, then the status bubble, then the collect effect, then the bonus popup; the
     * body and bubble are skipped while inactive.
     */
    public final void draw(Graphics g) {
        if (!inactive) {
            if (sprite == null) return;
            sprite.setPosition(xPos >> 8, yPos >> 8);
            sprite.paint(g, null);
            if (icon != null) {
                // The bubble's y is the creature's pixel y plus pt[1] from frame rectangle type 1,
                // minus 15.
                short[] pt = sprite
                        .getFrameRect((byte) 1, sprite.getAnimation(), sprite.getFrame());
                if (full || starving) {
                    // Clock.timers[5] % 30 splits a 30-step cycle into 0..9 and 10..29, and the
                    // later setAnimation call wins. When both full and starving hold, steps 0..9
                    // show animation 1 and steps 10..29 show animation 0.
                    int t = Clock.timers[5] % 30;
                    if (t >= 0 && t < 10) {
                        if (starving) icon.setAnimation(0);
                        if (full) icon.setAnimation(1);
                    } else {
                        if (full) icon.setAnimation(1);
                        if (starving) icon.setAnimation(0);
                    }
                    icon.setPosition(xPos >> 8, yPos >> 8);
                    icon.setPosition(icon.getX(), (yPos >> 8) + pt[1] - 15);
                    icon.update();
                    icon.paint(g, null);
                } else {
                    // The warning bubble uses animation 2 and appears only when the creature is
                    // neither full nor starving.
                    if (warning) {
                        icon.setAnimation(2);
                        icon.setPosition(xPos >> 8, yPos >> 8);
                        icon.setPosition(icon.getX(), (yPos >> 8) + pt[1] - 15);
                        icon.update();
                        icon.paint(g, null);
                    }
                }
            }
        }
        // After collect, the effect rises 1 px per frame for 50 frames. After that it is only
        // counted, not drawn.
        if (inactive && effectFrame < 50 && effectSprite != null) {
            effectFrame++;
            if (effectSprite == null) {
                effectSprite = new Sprite(Assets.resourcePool[45], (byte) 0);
                effectSprite.setAnimation(ItemTable.rows[stage.data[1] + 1][0]);
            }
            effectSprite.setPosition(xPos >> 8, (yPos >> 8) - effectFrame);
            effectSprite.paint(g, null);
        }
        if (inactive && effectFrame >= 50 && effectSprite != null) {
            effectFrame++;
        }
        // bonusTimer is decremented once per draw from 20, so the popup draws 20 times with timer
        // values 19 down to 0, starting 19 pixels above the creature and moving 1 pixel toward it
        // each frame.
        if (showBonus) {
            bonusTimer--;
            if (bonusTimer <= 0) showBonus = false;
            // The popup sprite is created once and rebound to resource 45 on later draws.
            if (bonusSprite == null) {
                bonusSprite = new Sprite(Assets.resourcePool[45], (byte) 0);
            } else {
                bonusSprite.setResource(Assets.resourcePool[45]);
            }
            bonusSprite.setPriority(1);
            bonusSprite.setPosition(xPos >> 8, (yPos >> 8) - bonusTimer);
            bonusSprite.setAnimation(ItemTable.rows[stage.data[1]][0]);
            bonusSprite.paint(g, null);
            // The +N text is placed from the body sprite's position minus the camera, 25 pixels to
            // the right, and shares the popup's vertical drift.
            GameUtil.drawString(g,
                    new StringBuffer().append("+").append(stage.stats[5]).toString(),
                    sprite.getX() - Camera.camX + 25,
                    sprite.getY() - Camera.camY - 15 - bonusTimer,
                    3,
                    16767090,
                    0);
        }
    }

    /**
     * Builds a display string from #2,45,n# icon tags and | separators, holding the name, the
     * remaining time and any active food or drink.
     */
    public final String getDescription() {
        String s = new StringBuffer()
                .append("").append("#2,").append(45).append(",")
                .append(ItemTable.rows[stage.data[1]][0]).append("#").toString();
        String name = new StringBuffer()
                .append(s).append(stage.getName()).append("|").toString();
        // Remaining ticks to the end of pose 4 plus the alert allowance, clamped at 0, then split
        // by scoreA * scoreB and by scoreA. For example with scoreA 20 and scoreB 60, 2500 ticks
        // gives 2500 / 1200 = 2 and (2500 % 1200) / 20 = 5.
        int remain = (stage.stats[2] + stage.stats[4]) * GameCanvas.frameDelay - elapsed;
        if (remain < 0) remain = 0;
        String tstr = new StringBuffer()
                .append(remain / (GameCanvas.scoreA * GameCanvas.scoreB))
                .append(Assets.texts[14])
                .append((remain % (GameCanvas.scoreA * GameCanvas.scoreB)) / GameCanvas.scoreA)
                .append(Assets.texts[15]).toString();
        String out = new StringBuffer()
                .append(name).append(Assets.texts[27]).append(tstr).toString();
        if (hasFood) {
            out = new StringBuffer().append(out).append("|#2,").append(45).append(",")
                    .append(foodType).append("#").append(Assets.texts[63]).toString();
        }
        if (hasDrink) {
            out = new StringBuffer().append(out).append("|#2,").append(45).append(",")
                    .append(drinkType).append("#").append(Assets.texts[68]).toString();
        }
        return out;
    }

    /**
     * Food (stats[0]) is checked before drink (stats[1]). The result is 0 for food while a food is
     * active, 2 for a drink while a drink is active, and 3 otherwise.
     */
    public final byte getUseCode(Command item) {
        if (item.stats[0] != 0) {
            return hasFood ? (byte) 0 : (byte) 3;
        }
        if (item.stats[1] != 0) {
            return hasDrink ? (byte) 2 : (byte) 3;
        }
        return 3;
    }

    public final boolean applyItem(Command item) {
        if (item.stats[0] != 0) {
            hasFood = true;
            foodType = item.getIconIndex();
            // Food skips item.stats[0] percent of the stage's stats[2] * frameDelay; with stats[2]
            // 20, frameDelay 10 and food 50, elapsed jumps by 20 * 10 * 50 / 100 = 100 ticks.
            elapsed += stage.stats[2] * GameCanvas.frameDelay * item.stats[0] / 100;
            // Uses up one unit. At zero, the stack is removed from equipC, keyed by data[3] as a
            // string.
            if (--item.data[2] <= 0) {
                GameCanvas.equipC.remove(String.valueOf(item.data[3]));
            }
            return true;
        }
        if (item.stats[1] != 0) {
            hasDrink = true;
            drinkType = item.getIconIndex();
            // A drink starts a fresh timer of item.stats[1] * frameDelay ticks that updateState
            // counts down; an item with neither stat falls through to false.
            drinkDuration = item.stats[1] * GameCanvas.frameDelay;
            drinkElapsed = 0;
            if (--item.data[2] <= 0) {
                GameCanvas.equipC.remove(String.valueOf(item.data[3]));
            }
            return true;
        }
        return false;
    }

    /**
     * Hides the creature and restarts the rising effect from frame 0. The value is kept and saved
     * with the state.
     */
    public final void collect(int value) {
        inactive = true;
        effectFrame = 0;
        effectSprite = null;
        effectSprite = new Sprite(Assets.resourcePool[45], (byte) 0);
        // The effect animation is the stage's icon index, while the bonus popup uses
        // ItemTable.rows[stage.data[1]][0].
        effectSprite.setAnimation(stage.getIconIndex());
        collectValue = value;
    }
}
