/*
 * Each paint of a visible Actor first picks a heading, by fleeing while startled (a flag that
 * Shooter's net capture sets) or by wandering otherwise, then steps the hundredths position along
 * one of eight directions and draws the tail and body sprites. The chosen heading passes through
 * nextHeading into moveHeading before it drives movement.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Position is kept in hundredths of a pixel in exactX/exactY, so slow speeds build up across
 * frames; posX/posY are the whole-pixel values.
 */
public final class Actor extends GameEntity {

    /**
     * wander() tests animTick % 6 against this slot, so Actors with different slots turn on
     * different ticks, each at most once every six ticks.
     */
    public final byte wanderTickSlot = (byte) GameData.randomRange(0, 3);
    /**
     * This initializer runs before reset() assigns heading, so it starts with heading's earlier value
     * and then trails heading by one paint.
     */
    public byte nextHeading = heading;
    public byte turn;
    public boolean startled;
    public byte burstTimer;
    public int speedFactor;
    public boolean visible;

    public Actor(boolean visible) {
        // The remainder is 0 or 1, so the Actor starts at x 0 or x 180. y is drawn from 78–182,
        // the band that moveUp and moveDown hold it to.
        posX = (GameData.nextPositiveInt() % 2) * 180;
        posY = GameData.randomRange(78, 182);
        this.visible = visible;
        reset();
    }

    public Actor() {
        posX = GameData.randomRange(-14, 190);
        posY = GameData.randomRange(78, 182);
        visible = true;
        reset();
    }

    private void reset() {
        // The hundredths position is seeded from the whole pixels, so move() gives back the same
        // posX and posY until the Actor moves.
        exactX = posX * 100;
        exactY = posY * 100;
        hitHalfWidth = 3;
        hitHalfHeight = 3;
        heading = (byte) GameData.randomRange(0, 7);
        moveHeading = heading;
        speedFactor = 1;
        startled = false;
        burstTimer = (byte) GameData.randomRange(20, 30);
    }

    public final void paint(Graphics gfx) {
        if (!visible) {
            return;
        }

        if (startled) {
            burst();
        } else {
            wander();
        }

        move();
        drawSelf(gfx);
    }

    private void burst() {
        // Outside the band the Actor is pointed back inward. At the left edge it gets 1–3
        // (rightward), at the right 5–7, at the top 3–5 (downward) and at the bottom 0–1.
        if (posX < -14) {
            heading = (byte) GameData.randomRange(1, 3);
        } else if (posX > 190) {
            heading = (byte) GameData.randomRange(5, 7);
        } else if (posY < 78) {
            heading = (byte) GameData.randomRange(3, 5);
        } else if (posY > 182) {
            heading = (byte) GameData.randomRange(0, 1);
        }

        // From a timer of 25, paints at 25–21 keep the old speedFactor, 20–11 run at 6 and 10–1 at
        // 3. The timer then resets and startled clears, and speedFactor stays 3 until wander()
        // rolls it again.
        if (burstTimer == 20) {
            speedFactor = 6;
        }
        if (burstTimer == 10) {
            speedFactor = 3;
        }

        burstTimer--;
        if (burstTimer == 0) {
            startled = false;
            burstTimer = (byte) GameData.randomRange(20, 30);
        }
    }

    private void wander() {
        if (posX < -14) {
            heading = (byte) GameData.randomRange(1, 3);
            return;
        }
        if (posX > 190) {
            heading = (byte) GameData.randomRange(5, 7);
            return;
        }
        if (GameData.animTick % 6 != wanderTickSlot) {
            return;
        }

        turn = (byte) GameData.randomRange(-1, 1);
        speedFactor = (byte) GameData.randomRange(1, 2);
        // The heading wraps around, so 7 with turn +1 becomes 0 and 0 with turn −1 becomes 7.
        if (heading + turn < 0) {
            heading = 7;
        } else if (heading + turn > 7) {
            heading = 0;
        } else {
            heading = (byte) (heading + turn);
        }
    }

    private void move() {
        switch (moveHeading) {
            case 0:
                moveUp(100);
                break;
            case 1:
                // Diagonals move 70 on each axis, which is about 100/√2, so a diagonal step covers
                // about the same distance as a straight one.
                moveRight(70);
                moveUp(70);
                break;
            case 2:
                moveRight(100);
                break;
            case 3:
                moveRight(70);
                moveDown(70);
                break;
            case 4:
                moveDown(100);
                break;
            case 5:
                moveLeft(70);
                moveDown(70);
                break;
            case 6:
                moveLeft(100);
                break;
            case 7:
                moveLeft(70);
                moveUp(70);
                break;
        }
        // Java integer division truncates toward zero, so an exactX of −150 gives posX −1.
        posX = exactX / 100;
        posY = exactY / 100;
    }

    private void moveUp(int speed) {
        // Only the position before the step is checked, so a step can pass the limit. For example,
        // exactY 7850 at speedFactor 6 becomes 7250, and after that no more upward steps are
        // taken.
        if (exactY / 100 >= 78) {
            exactY -= speedFactor * speed;
        }
    }

    private void moveDown(int speed) {
        if (exactY / 100 <= 182) {
            exactY += speedFactor * speed;
        }
    }

    private void moveLeft(int speed) {
        if (exactX / 100 >= -14) {
            exactX -= speedFactor * speed;
        }
    }

    private void moveRight(int speed) {
        if (exactX / 100 <= 190) {
            exactX += speedFactor * speed;
        }
    }

    private void drawSelf(Graphics gfx) {
        // The tail is drawn with the lagging moveHeading and the body with the current heading, so
        // the two can differ while the Actor turns.
        GameData.fishTailSprite.drawFrameCycled(moveHeading, gfx, posX, posY, 3);
        // A new heading reaches moveHeading two paints later, so movement lags a heading change by two
        // frames.
        moveHeading = nextHeading;
        nextHeading = heading;
        GameData.fishBodySprite.drawFrame(heading, gfx, posX, posY);
    }
}
