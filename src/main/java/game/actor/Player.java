/*
 * Player-controlled actor that moves a fixed-point position over the zone map from key input and
 * draws its sprite there. update calls moveByKeys every tick. Held keys move 10 pixels per call,
 * and presses step by a speed that starts at 1 and climbs to at most 13, clamped to the map
 * bounds.
 */
package game.actor;

import app.engine.gfx.sprite.Sprite;
import app.engine.data.Assets;
import game.GameCanvas;
import game.input.Input;

import javax.microedition.lcdui.Graphics;

public final class Player extends Actor {
    private int speed;
    private int kind;

    /**
     * Empty, so a reset call leaves position and sprite untouched; the constructor calls
     * Actor.reset directly instead.
     */
    public final void reset() {
    }

    /**
     * Loads the sprite for petKind and keeps the kind so rebuildSprite can recreate it;
     * Actor.reset runs last, after the sprite exists.
     */
    public Player(int petKind) {
        speed = 1;
        anchorFlags = 2056;
        xPos = 0;
        yPos = 0;
        kind = petKind;
        sprite = new Sprite(Assets.resourcePool[petKind]);
        super.reset();

    }

    public final void rebuildSprite() {
        sprite = new Sprite(Assets.resourcePool[kind]);
    }

    public final boolean update() {
        return moveByKeys();
    }

    /**
     * Any key press first resets speed to 1, so one press moves 1 pixel and raises speed to 11; a
     * second press in the same call then moves 11 pixels and caps speed at 13.
     */
    public final boolean moveByKeys() {
        if (Input.isAnyKeyPressed()) {
            speed = 1;
        }

        // Codes 4, 8, 1 and 2 move left, right, up and down; 2560 is 10 pixels in 8-bit fixed
        // point, and the position is clamped at 0.
        if (Input.isHeld(4)) {
            xPos -= 2560;
            if (xPos <= 0) xPos = 0;
        }

        // Right and down clamp to the zoneMap width or height in pixels, shifted into fixed point.
        if (Input.isHeld(8) && GameCanvas.mapRenderer != null) {
            xPos += 2560;
            if (xPos >> 8 >= GameCanvas.mapRenderer.zoneMap.width)
                xPos = GameCanvas.mapRenderer.zoneMap.width << 8;
        }

        if (Input.isHeld(1)) {
            yPos -= 2560;
            if (yPos <= 0) yPos = 0;
        }

        if (Input.isHeld(2) && GameCanvas.mapRenderer != null) {
            yPos += 2560;
            if (yPos >> 8 >= GameCanvas.mapRenderer.zoneMap.height)
                yPos = GameCanvas.mapRenderer.zoneMap.height << 8;
        }

        if (Input.isPressed(4)) {
            xPos -= speed << 8;
            speed += 10;
            if (speed >= 13) speed = 13;
            if (xPos <= 0) xPos = 0;
        }

        if (Input.isPressed(8)) {
            xPos += speed << 8;
            speed += 10;
            if (speed >= 13) speed = 13;
            if (xPos >> 8 >= GameCanvas.mapRenderer.zoneMap.width)
                xPos = GameCanvas.mapRenderer.zoneMap.width << 8;
        }

        if (Input.isPressed(1)) {
            yPos -= speed << 8;
            speed += 10;
            if (speed >= 13) speed = 13;
            if (yPos <= 0) yPos = 0;
        }

        if (Input.isPressed(2)) {
            yPos += speed << 8;
            speed += 10;
            if (speed >= 13) speed = 13;
            if (yPos >> 8 >= GameCanvas.mapRenderer.zoneMap.height)
                yPos = GameCanvas.mapRenderer.zoneMap.height << 8;
        }
        return true;
    }

    public final void draw(Graphics g) {
        if (sprite == null) return;
        sprite.setPosition(xPos >> 8, yPos >> 8);
        sprite.paint(g, null);
    }
}
