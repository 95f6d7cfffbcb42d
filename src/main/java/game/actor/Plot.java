/*
 * A farm plot actor that grows one crop at a time and raises pest, weed and fertilizer alerts.
 * plant() attaches a crop Command and switches the action to 21. Each update() runs advance(),
 * which adds growth while no alert is pending, moves the crop sprite through its stages and rolls
 * for new alerts after per-crop delays. draw() paints the plot, the crop, the alert icons and a
 * rising gain popup. Items are vetted by checkItem() before applyItem() uses them, and save() and
 * load(DataInputStream) must keep the same field order.
 */
package game.actor;

import game.GameCanvas;
import game.GameUtil;
import game.Camera;
import game.Network;
import game.battle.BattleScreen;
import game.item.Command;
import game.item.ItemTable;
import app.engine.gfx.sprite.Sprite;
import app.engine.timer.Clock;
import app.engine.data.Assets;
import app.ui.Rect;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class Plot extends Actor {

   /**
    * Crop planted here, or null for an empty plot. Its stats[1], [9] and [10] are stage thresholds
    * in multiples of frameDelay. stats[6] to [8] set the alert delays, stats[11] picks the crop
    * sprite resource, and extras[0] to [2] are the pest, weed and fertilizer chances.
    */
   public Command cropType;
   /**
    * Ticks of growth so far, compared against crop stats multiplied by GameCanvas.frameDelay.
    */
   int growth = 0;
   public Sprite cropSprite;
   private Sprite sproutSprite;
   private Sprite fertSprite;
   private Sprite iconSprite;
   /**
    * While any of these three alert flags is set, advance() adds no growth.
    */
   public boolean pestReady = false;
   public boolean weedReady = false;
   public boolean fertReady = false;
   public boolean selected = false;
   /**
    * Tick counts an alert timer must pass before a roll is made, each set to the crop stat times
    * 100 in plant().
    */
   private int pestDelay;
   private int weedDelay;
   private int fertDelay;
   private int pestTimer = 0;
   private int weedTimer = 0;
   private int fertTimer = 0;
   private boolean waterBoosted = false;
   private short waterBonus = 0;
   private boolean sprinklerOn = false;
   private short sprinklerBonus = 0;
   /**
    * Sprinkler run length in ticks, and the ticks used so far, counted by advance().
    */
   private int sprinklerTime = 0;
   private int sprinklerElapsed = 0;
   public boolean fenced = false;
   private short fenceBonus = 0;
   public int fenceLevel = 0;
   /**
    * Once true, reset() and load(int, int, boolean) only refresh state instead of rebuilding it.
    */
   private boolean initialized = false;
   /**
    * Advanced by 3 per draw while the plot is selected; the popup is painted while it is between 1
    * and 49.
    */
   private int popTimer = 0;
   private Sprite popSprite;
   /**
    * Crop item id, or -1 when nothing is planted; load() rebuilds cropType from it.
    */
   private int cropId = -1;
   /**
    * Action code read by load() and re-applied by reset() on its first run.
    */
   private int savedIndex = -1;
   private Rect cachedIcon;
   /**
    * Number drawn as "+N" in the popup.
    */
   public int lastGain = 0;

   /**
    * Each sprite is released and then nulled, so calling this twice releases nothing twice.
    * cropType is released here as well.
    */
   public final void releaseSprites() {
      if (this.sproutSprite != null) {
         this.sproutSprite.release();
         this.sproutSprite = null;
      }

      if (this.fertSprite != null) {
         this.fertSprite.release();
         this.fertSprite = null;
      }

      if (this.iconSprite != null) {
         this.iconSprite.release();
         this.iconSprite = null;
      }

      if (this.sprite != null) {
         this.sprite.release();
         this.sprite = null;
      }

      if (this.cropType != null) {
         this.cropType.release();
         this.cropType = null;
      }

      if (this.cropSprite != null) {
         this.cropSprite.release();
         this.cropSprite = null;
      }

   }

   public final void load(DataInputStream stream) throws IOException {
      // the saved initialization flag is read but not restored
      stream.readBoolean();
      // The action code is kept in animSpeed; savedIndex remembers it so that reset() can restore
      // it.
      this.animSpeed = stream.readInt();
      this.savedIndex = this.animSpeed;
      this.cropId = stream.readInt();
      // Helper sprites are built at the origin and only when absent; the first reset() after a
      // load builds them again at the plot's position, because initialized is not restored.
      if (this.sproutSprite == null) {
         this.sproutSprite = new Sprite(Assets.resourcePool[2], 0, 0, 0);
      }

      if (this.fertSprite == null) {
         this.fertSprite = new Sprite(Assets.resourcePool[2], 0, 0, 1);
      }

      if (this.iconSprite == null) {
         this.iconSprite = new Sprite(Assets.resourcePool[11], 0, 0, 0);
      }

      this.growth = stream.readInt();
      this.pestReady = stream.readBoolean();
      this.weedReady = stream.readBoolean();
      this.fertReady = stream.readBoolean();
      this.pestDelay = stream.readInt();
      this.weedDelay = stream.readInt();
      this.fertDelay = stream.readInt();
      this.pestTimer = stream.readInt();
      this.weedTimer = stream.readInt();
      this.fertTimer = stream.readInt();
      this.waterBoosted = stream.readBoolean();
      this.sprinklerOn = stream.readBoolean();
      this.fenced = stream.readBoolean();
      this.waterBonus = stream.readShort();
      this.sprinklerBonus = stream.readShort();
      this.fenceBonus = stream.readShort();
      this.sprinklerTime = stream.readInt();
      this.sprinklerElapsed = stream.readInt();
      this.fenceLevel = stream.readInt();
      this.selected = stream.readBoolean();
      // The crop sprite is rebuilt only when a crop was saved. Its resource comes from the crop's
      // stats[11].
      if (this.cropId != -1) {
         this.cropType = Command.create((byte)0, (short)this.cropId);
         this.cropSprite = new Sprite(Assets.resourcePool[this.cropType.stats[11]], this.xPos >> 8, this.yPos >> 8, 0);
      }

   }

   /**
    * Write order must match the read order in load(DataInputStream) exactly, or every later field
    * is read wrongly.
    */
   public final void save(DataOutputStream stream) throws IOException {
      stream.writeBoolean(this.initialized);
      stream.writeInt(this.animSpeed);
      stream.writeInt(this.cropId);
      stream.writeInt(this.growth);
      stream.writeBoolean(this.pestReady);
      stream.writeBoolean(this.weedReady);
      stream.writeBoolean(this.fertReady);
      stream.writeInt(this.pestDelay);
      stream.writeInt(this.weedDelay);
      stream.writeInt(this.fertDelay);
      stream.writeInt(this.pestTimer);
      stream.writeInt(this.weedTimer);
      stream.writeInt(this.fertTimer);
      stream.writeBoolean(this.waterBoosted);
      stream.writeBoolean(this.sprinklerOn);
      stream.writeBoolean(this.fenced);
      stream.writeShort(this.waterBonus);
      stream.writeShort(this.sprinklerBonus);
      stream.writeShort(this.fenceBonus);
      stream.writeInt(this.sprinklerTime);
      stream.writeInt(this.sprinklerElapsed);
      stream.writeInt(this.fenceLevel);
      stream.writeBoolean(this.selected);
   }

   /**
    * Clears the pest alert without a check and restarts its countdown.
    */
   public final void clearPest() {
      this.pestReady = false;
      this.pestTimer = 0;
   }

   /**
    * Returns whether a weed was actually removed, so the caller can tell a real clear from a
    * no-op.
    */
   public final boolean clearWeed() {
      if (this.weedReady) {
         this.weedReady = false;
         this.weedTimer = 0;
         return true;
      } else {
         return false;
      }
   }

   /**
    * Returns true only when a pending fertilizer alert was consumed, and then restarts its
    * countdown.
    */
   public final boolean takeFert() {
      if (this.fertReady) {
         this.fertReady = false;
         this.fertTimer = 0;
         return true;
      } else {
         return false;
      }
   }

   /**
    * The first call sets up the actor with action 20. A loaded action overrides that. pestReady
    * starts true, so a fresh plot begins with a pest alert.
    */
   public final void reset() {
      if (!this.initialized) {
         super.reset();
         this.anchorFlags = 2056;
         this.setAction(20);
         if (this.savedIndex != -1) {
            this.setAction(this.savedIndex);
         }

         this.pestReady = true;
         this.sproutSprite = new Sprite(Assets.resourcePool[2], this.xPos >> 8, this.yPos >> 8, 0);
         this.fertSprite = new Sprite(Assets.resourcePool[2], this.xPos >> 8, this.yPos >> 8, 1);
         this.iconSprite = new Sprite(Assets.resourcePool[11], this.xPos >> 8, this.yPos >> 8, 0);
         this.initialized = true;
      } else {
         // Later calls only rebind sprite resources.
         this.refreshSprites();
      }

   }

   /**
    * Rebinds every existing sprite to its entry in Assets.resourcePool. It runs on every advance()
    * tick. The crop sprite is assumed to exist whenever cropType does.
    */
   private void refreshSprites() {
      if (this.sprite != null) {
         this.sprite.setResource(Assets.resourcePool[this.spriteId]);
      }

      if (this.cropType != null) {
         this.cropSprite.setResource(Assets.resourcePool[this.cropType.stats[11]]);
      }

      if (this.sproutSprite != null) {
         this.sproutSprite.setResource(Assets.resourcePool[2]);
      }

      if (this.fertSprite != null) {
         this.fertSprite.setResource(Assets.resourcePool[2]);
      }

      if (this.iconSprite != null) {
         this.iconSprite.setResource(Assets.resourcePool[11]);
      }

   }

   public final boolean update() {
      return this.advance();
   }

   /**
    * Actions 20, 21 and 22 are handled in advance(), and draw() also paints 21, 22 and 23. Every
    * action change restarts the pest countdown. The method always returns true.
    */
   public final boolean setAction(int action) {
      this.animSpeed = action;
      this.pestTimer = 0;
      return true;
   }

   /**
    * Checks stats[0], then stats[2], then stats[1], the first nonzero one deciding. It returns 3
    * when that boost is not yet active, and 0, 1 or 2 when water, fence or sprinkler is already
    * active. It returns 4 for an empty plot or an item with none of these stats.
    */
   public final byte checkItem(Command itemCmd) {
      if (this.cropType == null) {
         return (byte)4;
      } else if (itemCmd.stats[0] != 0) {
         return !this.waterBoosted ? (byte)3 : 0;
      } else if (itemCmd.stats[2] != 0) {
         return !this.fenced ? (byte)3 : 1;
      } else if (itemCmd.stats[1] != 0) {
         return !this.sprinklerOn ? (byte)3 : 2;
      } else {
         return 4;
      }
   }

   /**
    * This does not check whether the boost is already active; checkItem reports that. Each use
    * takes one from the count in data[2]. At zero, the entry keyed by data[3] is removed from
    * equipA.
    */
   public final boolean applyItem(Command itemCmd) {
      if (this.cropType == null) {
         return false;
      } else if (itemCmd.stats[0] != 0) {
         this.waterBoosted = true;
         this.waterBonus = itemCmd.getIconIndex();
         // Water adds stats[0] percent of the full ripening time at once. With stats[10]=10,
         // frameDelay=20 and stats[0]=25 this gives 10*20*25/100 = 50 ticks. Multiplying before
         // dividing keeps the integer result from truncating early.
         this.growth += this.cropType.stats[10] * GameCanvas.frameDelay * itemCmd.stats[0] / 100;
         itemCmd.data[2]--;
         if (itemCmd.data[2] <= 0) {
            GameCanvas.equipA.remove(String.valueOf(itemCmd.data[3]));
         }

         return true;
      } else if (itemCmd.stats[2] != 0) {
         this.fenced = true;
         this.fenceBonus = itemCmd.getIconIndex();
         this.fenceLevel = itemCmd.stats[2];
         itemCmd.data[2]--;
         if (itemCmd.data[2] <= 0) {
            GameCanvas.equipA.remove(String.valueOf(itemCmd.data[3]));
         }

         return true;
      } else if (itemCmd.stats[1] != 0) {
         this.sprinklerOn = true;
         this.sprinklerBonus = itemCmd.getIconIndex();
         // The sprinkler runs stats[1] multiplied by frameDelay ticks, for example 30*20 = 600.
         this.sprinklerTime = itemCmd.stats[1] * GameCanvas.frameDelay;
         itemCmd.data[2]--;
         if (itemCmd.data[2] <= 0) {
            GameCanvas.equipA.remove(String.valueOf(itemCmd.data[3]));
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Passing null clears the crop but keeps the boosts; it calls cropSprite.release() without a
    * null check. A non-null seed is planted only on an empty plot; on a planted plot it returns
    * false and uses nothing.
    */
   public final boolean plant(Command itemCmd) {
      if (itemCmd == null) {
         this.cropId = -1;
         this.cropType = null;
         this.cropSprite.release();
         this.cropSprite = null;
         this.weedReady = false;
         this.fertReady = false;
         this.weedTimer = 0;
         this.fertTimer = 0;
         this.growth = 0;
         this.setAction(22);
         this.popTimer = 0;
         this.popSprite = null;
         this.lastGain = 0;
         return false;
      } else if (this.cropType == null) {
         this.cropId = itemCmd.data[1];
         this.cropType = Command.create((byte)itemCmd.data[0], (short)itemCmd.data[1]);
         this.weedReady = false;
         this.fertReady = false;
         // For example, stats[6]=5 means the pest roll first comes after 500 ticks.
         this.pestDelay = this.cropType.stats[6] * 100;
         this.weedDelay = this.cropType.stats[7] * 100;
         this.fertDelay = this.cropType.stats[8] * 100;
         this.weedTimer = 0;
         this.fertTimer = 0;
         this.cropSprite = new Sprite(Assets.resourcePool[this.cropType.stats[11]], this.xPos >> 8, this.yPos >> 8, 0);
         this.growth = 0;
         this.setAction(21);
         // One seed is used, and the entry is removed from itemsA, not equipA, when the count
         // reaches zero.
         itemCmd.data[2]--;
         if (itemCmd.data[2] <= 0) {
            GameCanvas.itemsA.remove(String.valueOf(itemCmd.data[3]));
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * cropSprite is used without a null check, so call this only on a planted plot. Unlike
    * plant(null), this also drops every boost.
    */
   public final boolean uproot() {
      this.selected = false;
      this.cropId = -1;
      this.cropSprite.release();
      this.cropSprite = null;
      this.cropType = null;
      this.popTimer = 0;
      this.popSprite = null;
      this.weedReady = false;
      this.fertReady = false;
      this.weedTimer = 0;
      this.fertTimer = 0;
      this.growth = 0;
      this.setAction(22);
      this.waterBoosted = false;
      this.waterBonus = 0;
      this.sprinklerOn = false;
      this.sprinklerBonus = 0;
      this.sprinklerTime = 0;
      this.sprinklerElapsed = 0;
      this.fenced = false;
      this.fenceBonus = 0;
      this.fenceLevel = 0;
      this.lastGain = 0;
      return false;
   }

   /**
    * One simulation tick, driven through update(); it always returns true. cachedIcon is captured
    * once, on the first tick that has a plot sprite.
    */
   public final boolean advance() {
      this.refreshSprites();
      if (this.cachedIcon == null && this.sprite != null) {
         this.cachedIcon = this.sprite.getFrameRect();
      }

      switch(this.animSpeed) {
      case 20:
         if (this.sprite != null) {
            this.sprite.setAnimation(3);
         }
         break;
      case 21:
         if (this.cropType != null) {
            if (!this.pestReady && !this.weedReady && !this.fertReady) {
               // Growth stops while any alert is pending, so unattended alerts delay the harvest.
               ++this.growth;
            }

            if (this.cropSprite != null) {
               this.cropSprite.setPosition(this.xPos >> 8, this.yPos >> 8);
            }

            // growth stages: sprout, growing, ripe
            if (this.growth > this.cropType.stats[1] * GameCanvas.frameDelay && this.growth < this.cropType.stats[9] * GameCanvas.frameDelay) {
               if (this.cropSprite != null) {
                  this.cropSprite.setAnimation(1);
               }
            } else if (this.growth > this.cropType.stats[9] * GameCanvas.frameDelay && this.growth < this.cropType.stats[10] * GameCanvas.frameDelay) {
               if (this.cropSprite != null) {
                  this.cropSprite.setAnimation(2);
               }
            } else if (this.growth > this.cropType.stats[10] * GameCanvas.frameDelay) {
               if (this.cropSprite != null) {
                  this.cropSprite.setAnimation(3);
               }

               this.cropType.setCategory((byte)2);
            }

            // Alert timers run only until the crop is ripe, that is while its animation is not 3.
            if (this.cropSprite != null && this.cropSprite.getAnimation() != 3) {
               // The pest timer runs only while BattleScreen.background exists and the network
               // state is not 2. With a background and state 2, any pest alert is cleared. Without
               // a background the timer neither advances nor resets.
               if (!this.pestReady && BattleScreen.background != null && Network.getState() != 2) {
                  ++this.pestTimer;
                  if (this.pestTimer > this.pestDelay) {
                     // The roll succeeds with a chance of extras[0] percent. A failed roll
                     // restarts the timer, so the next roll waits another full pestDelay.
                     if (GameUtil.random(0, 100) < this.cropType.extras[0]) {
                        this.pestReady = true;
                     } else {
                        this.pestTimer = 0;
                     }
                  }
               } else if (BattleScreen.background != null && Network.getState() == 2) {
                  this.pestTimer = 0;
                  this.pestReady = false;
               }

               if (!this.fertReady) {
                  // A running sprinkler holds the fertilizer timer still until sprinklerElapsed
                  // reaches sprinklerTime.
                  if (this.sprinklerOn) {
                     ++this.sprinklerElapsed;
                     if (this.sprinklerElapsed >= this.sprinklerTime) {
                        this.sprinklerOn = false;
                        this.sprinklerElapsed = 0;
                     }
                  } else {
                     ++this.fertTimer;
                     if (this.fertTimer > this.fertDelay) {
                        if (GameUtil.random(0, 100) < this.cropType.extras[2]) {
                           this.fertReady = true;
                        } else {
                           this.fertTimer = 0;
                        }
                     }
                  }
               }

               if (!this.weedReady) {
                  ++this.weedTimer;
                  if (this.weedTimer > this.weedDelay) {
                     if (GameUtil.random(0, 100) < this.cropType.extras[1]) {
                        this.weedReady = true;
                     } else {
                        this.weedTimer = 0;
                     }
                  }
               }
            }
         }

         // The plot sprite shows animation 0 for a pest alert and 1 otherwise.
         if (this.pestReady) {
            if (this.sprite != null) {
               this.sprite.setAnimation(0);
            }
         } else if (this.sprite != null) {
            this.sprite.setAnimation(1);
         }
         break;
      // On an empty plot the pest alert comes with no roll, once the timer passes 5000 ticks.
      case 22:
         if (BattleScreen.background != null && Network.getState() == 2) {
            this.pestTimer = 0;
            this.pestReady = false;
         }

         if (!this.pestReady) {
            ++this.pestTimer;
            if (this.pestTimer > 5000) {
               this.pestReady = true;
            }
         }

         if (this.pestReady && this.sprite != null) {
            this.sprite.setAnimation(0);
         } else if (this.sprite != null) {
            this.sprite.setAnimation(1);
         }
      }

      return true;
   }

   /**
    * Nothing is painted without a plot sprite, and all positions use the fixed-point coordinates
    * shifted right by 8.
    */
   public final void draw(Graphics g) {
      if (this.sprite != null) {
         this.sprite.setPosition(this.xPos >> 8, this.yPos >> 8);
         this.sprite.paint(g, null);
         switch(this.animSpeed) {
         case 21:
            if (this.cropSprite != null && !this.selected) {
               this.cropSprite.update();
               this.cropSprite.paint(g, null);
            } else if (this.cropSprite != null && this.selected) {
               // A popTimer of 0 marks the first selected frame. It creates the popup from pool
               // entry 45, showing the crop's icon index.
               if (this.popTimer == 0) {
                  this.popSprite = null;
                  this.popSprite = new Sprite(Assets.resourcePool[45], (byte)0);
                  this.popSprite.setAnimation(this.cropType.getIconIndex());
               }

               this.popTimer += 3;
               this.cropSprite.setAnimation(4);
               this.cropSprite.paint(g, null);
               // A selected crop is drawn with animation 4, and its alert icons are skipped.
               break;
            }

            if (this.weedReady && this.sproutSprite != null) {
               this.sproutSprite.setPosition(this.xPos >> 8, this.yPos >> 8);
               this.sproutSprite.paint(g, null);
            }

            if (this.fertReady && this.fertSprite != null) {
               this.fertSprite.setPosition(this.xPos >> 8, this.yPos >> 8);
               this.fertSprite.update();
               this.fertSprite.paint(g, null);
            }

            // When several alerts are set, the last setAnimation call wins. In counts 1 to 10 pest
            // wins over fertilizer over weed, in 11 to 20 weed wins over fertilizer over pest, and
            // otherwise fertilizer wins over pest over weed. The icon is placed at the crop
            // frame's top offset rect[1].
            if ((this.pestReady || this.weedReady || this.fertReady) && this.cropSprite.getAnimation() != 3) {
               short[] rect = this.cropSprite.getFrameRect((byte)1, this.cropSprite.getAnimation(), this.cropSprite.getFrame());
               this.iconSprite.setPosition(this.iconSprite.getX(), (this.yPos >> 8) + rect[1]);
               // rotate which alert icon ends up shown
               int timer = Clock.timers[5] % 30;
               if (timer > 0 && timer <= 10) {
                  if (this.weedReady) {
                     this.iconSprite.setAnimation(1);
                  }

                  if (this.fertReady) {
                     this.iconSprite.setAnimation(2);
                  }

                  if (this.pestReady) {
                     this.iconSprite.setAnimation(0);
                  }
               } else if (timer > 10 && timer <= 20) {
                  if (this.pestReady) {
                     this.iconSprite.setAnimation(0);
                  }

                  if (this.fertReady) {
                     this.iconSprite.setAnimation(2);
                  }

                  if (this.weedReady) {
                     this.iconSprite.setAnimation(1);
                  }
               } else {
                  if (this.weedReady) {
                     this.iconSprite.setAnimation(1);
                  }

                  if (this.pestReady) {
                     this.iconSprite.setAnimation(0);
                  }

                  if (this.fertReady) {
                     this.iconSprite.setAnimation(2);
                  }
               }

               this.iconSprite.update();
               this.iconSprite.paint(g, null);
            }

            // A ripe crop shows icon 4 instead of any alert icon.
            if (this.cropSprite.getAnimation() == 3) {
               short[] rect = this.cropSprite.getFrameRect((byte)1, this.cropSprite.getAnimation(), this.cropSprite.getFrame());
               this.iconSprite.setPosition(this.iconSprite.getX(), (this.yPos >> 8) + rect[1]);
               this.iconSprite.setAnimation(4);
               this.iconSprite.update();
               this.iconSprite.paint(g, null);
            }
            break;
         case 22:
            if (this.pestReady) {
               this.iconSprite.setPosition(this.iconSprite.getX(), this.yPos >> 8);
               this.iconSprite.setAnimation(0);
               this.iconSprite.update();
               this.iconSprite.paint(g, null);
            }
            break;
         // Action 23 draws the crop sprite without a null check.
         case 23:
            this.cropSprite.update();
            this.cropSprite.paint(g, null);
         }

         // The first selected draw leaves popTimer at 3, so the popup shows at 3, 6 and so on up
         // to 48, which is 16 frames. It rises popTimer/2 pixels above its 15-pixel offset.
         if (this.popTimer > 0 && this.popTimer < 50 && this.popSprite != null) {
            this.popSprite.setPosition(this.xPos >> 8, (this.yPos >> 8) - 15 - this.popTimer / 2);
            this.popSprite.paint(g, null);
            // The text subtracts Camera.camX and camY from the sprite position and sits 25 pixels
            // to the right of it.
            GameUtil.drawString(g, "+" + this.lastGain, this.sprite.getX() - Camera.camX + 25, this.sprite.getY() - Camera.camY - 15 - this.popTimer / 2, 3, 16767090, 0);
         }

      }
   }

   /**
    * Builds a markup string: "#...#" segments embed values and "|" separates lines, for whatever
    * renders it. An empty plot gets only Assets.texts[23].
    */
   public final String describe() {
      String desc = "";
      if (this.cropType == null) {
         desc = desc + Assets.texts[23];
         return desc;
      } else {
         desc = desc + "#2,45," + ItemTable.rows[this.cropType.data[1]][0] + "#";
         desc = desc + this.cropType.getName() + "|";
         // Remaining ticks until ripe, clamped at zero once growth passes the threshold.
         int remaining = this.cropType.stats[10] * GameCanvas.frameDelay - this.growth;
         if (remaining < 0) {
            remaining = 0;
         }

         // The time is split into two units. With scoreA=20, scoreB=60 and 2500 ticks left,
         // 2500/1200 = 2 and 2500%1200/20 = 5, giving "2", texts[14], "5", texts[15].
         String timeText = remaining / (GameCanvas.scoreA * GameCanvas.scoreB) + Assets.texts[14] + remaining % (GameCanvas.scoreA * GameCanvas.scoreB) / GameCanvas.scoreA + Assets.texts[15];
         desc = desc + Assets.texts[27] + timeText;
         if (this.waterBoosted) {
            desc = desc + "|#2,45," + this.waterBonus + "#" + Assets.texts[50];
         }

         if (this.sprinklerOn) {
            desc = desc + "|#2,45," + this.sprinklerBonus + "#" + Assets.texts[48];
         }

         if (this.fenced) {
            desc = desc + "|#2,45," + this.fenceBonus + "#" + Assets.texts[51];
         }

         return desc;
      }
   }

   /**
    * Once initialized, the actor's stored data is not loaded again, and the call reports success.
    */
   public final boolean load(int slot, int dataIndex, boolean forceLoad) {
      return this.initialized ? true : super.load(slot, dataIndex, forceLoad);
   }
}
