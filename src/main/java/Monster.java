import javax.microedition.lcdui.Graphics;

public final class Monster extends GameEntity {
    public byte kind,
                lane;
    public boolean hit;
    public Sprite sprite;
    public byte points;
    public int speed,
               bodyHeight;
    public byte flashTimer;

    /**
     * The lane picks the baseline and speed: 1 moves left by 4, 0 and 2 move right. Any other value
     * leaves speed at 0.
     */
    public Monster(final byte lane) {
        this.bodyHeight = 0;
        this.lane = lane;
        switch (lane) {
            case 0: {
                this.speed = 2;
                break;
            }
            case 1: {
                this.speed = -4;
                break;
            }
            case 2: {
                this.speed = 3;
                break;
            }
        }
        this.resetState();
    }
    
    private void resetState() {
        // Lane baseline is 60, 114 or 168. The bodyHeight subtraction at the end lifts the sprite
        // above it, so kind 3 in lane 1 gets posY 79.
        this.posY = 60 + this.lane * 54;
        // kind stays in 0..8 only if nextPositiveInt never returns a negative value. It indexes
        // dollSprites and goodDollsHit.
        this.kind = (byte)(GameData.nextPositiveInt() % 9);
        this.sprite = GameData.dollSprites[this.kind];
        // The sign of points picks the bubble frame and the story-mode mark; its magnitude is
        // the number drawn.
        switch (this.kind) {
            case 0: {
                this.hitHalfWidth = 16;
                this.hitHalfHeight = 16;
                this.bodyHeight = 17;
                this.points = 1;
                break;
            }
            case 1: {
                this.hitHalfWidth = 12;
                this.hitHalfHeight = 18;
                this.bodyHeight = 20;
                this.points = 1;
                break;
            }
            case 2: {
                this.hitHalfWidth = 12;
                this.hitHalfHeight = 20;
                this.bodyHeight = 20;
                this.points = 1;
                break;
            }
            case 3: {
                this.hitHalfWidth = 8;
                this.hitHalfHeight = 8;
                this.bodyHeight = 35;
                this.points = 5;
                break;
            }
            case 4: {
                this.hitHalfWidth = 12;
                this.hitHalfHeight = 21;
                this.bodyHeight = 22;
                this.points = 1;
                break;
            }
            case 5: {
                this.hitHalfWidth = 8;
                this.hitHalfHeight = 17;
                this.bodyHeight = 19;
                this.points = -1;
                break;
            }
            case 6: {
                this.hitHalfWidth = 9;
                this.hitHalfHeight = 21;
                this.bodyHeight = 22;
                this.points = -2;
                break;
            }
            case 7: {
                this.hitHalfWidth = 9;
                this.hitHalfHeight = 18;
                this.bodyHeight = 22;
                this.points = -2;
                break;
            }
            case 8: {
                this.hitHalfWidth = 15;
                this.hitHalfHeight = 15;
                this.bodyHeight = 18;
                this.points = -1;
                break;
            }
        }
        this.hit = false;
        this.flashTimer = 7;
        this.posY -= this.bodyHeight;
    }
    
    public final void render(final Graphics graphics) {
        if (this.hit) {
            // flashTimer only counts down on two ticks out of every four, and the sprite draws
            // only while it stays above zero. The bubble drawn below also rises as it falls.
            if (GameData.animTick % 4 / 2 == 0 && --this.flashTimer > 0) {
                this.sprite.drawFrameSequence(graphics, this.posX, this.posY, 1);
            }
            // In story mode a hit doll shows its o or x mark; Shooter.hitTarget counts it.
            if (GameData.storyMode) {
                if (this.points > 0) {
                    GameData.goodMarkSprite.drawFrame(0, graphics, this.posX, this.posY + this.bodyHeight);
                }
                else {
                    GameData.wrongMarkSprite.drawFrame(0, graphics, this.posX, this.posY + this.bodyHeight);
                }
            }
            if (!GameData.storyMode) {
                GameData.bubbleSprite.drawFrame((this.points > 0) ? 0 : 1, graphics, this.posX, this.posY + this.flashTimer + 6);
                GameData.drawNumber(graphics, GameData.digitImage, this.posX + 15, this.posY + this.flashTimer, 11, 13, Math.abs(this.points), 1);
            }
        }
        else {
            this.sprite.drawFrameSequence(graphics, this.posX, this.posY, 1);
        }
    }
    
    public final void move() {
        // Leaving either edge re-rolls the kind, clears hit and wraps to the far side. Speed is
        // then applied, so a speed of -4 from 208 gives 204.
        if (this.posX > 208) {
            this.resetState();
            this.posX = -32;
        }
        if (this.posX < -32) {
            this.resetState();
            this.posX = 208;
        }
        this.posX += this.speed;
    }
}
