import javax.microedition.lcdui.Graphics;

public final class Shooter extends GameEntity {

    public byte kind;
    public byte shadowFrame;
    public byte netFrame;
    public byte turn;
    public boolean launched;
    public boolean captured;
    public byte stage;
    public int lift;
    public byte capturedFrame;
    public int capturedX;
    public int capturedY;
    public int shadowOffsetX;
    public int score;
    public int bulletY;
    public int velocity;
    public boolean scored;

    /**
     * mode 0 sets up a net and 1 a gun sight. launched stays false until launch()
     * sets it.
     */
    public Shooter(int startX, int startY, byte mode, byte kind) {
        this.kind = kind;
        switch (mode) {
            case 0:
                posX = startX;
                posY = startY;
                lift = 6;
                shadowOffsetX = 4;
                hitHalfWidth = 6;
                hitHalfHeight = 6;
                stage = 0;
                shadowFrame = 0;
                netFrame = 0;
                score = 0;
                captured = false;
                break;
            case 1:
                posX = startX;
                posY = startY;
                hitHalfWidth = 2;
                hitHalfHeight = 2;
                score = 0;
                velocity = 30;
                scored = false;
                break;
        }
    }

    public final void tick() {
        steer();
        if (launched) {
            swing();
        } else {
            drift();
        }
    }

    public final void tickIfLaunched() {
        if (launched) {
            swing();
        }
    }

    private void steer() {
        // Outside aimBounds[0], face back inward: left edge gives 2, right 6, top 4, bottom 0.
        if (posX < GameData.aimBounds[0][0]) {
            heading = 2;
            return;
        }
        if (posX > GameData.aimBounds[0][1]) {
            heading = 6;
            return;
        }
        if (posY < GameData.aimBounds[0][2]) {
            heading = 4;
            return;
        }
        if (posY > GameData.aimBounds[0][3]) {
            heading = 0;
            return;
        }
        // The heading changes only on every fourth tick.
        if (GameData.animTick % 4 != 0) {
            return;
        }

        turn = (byte) GameData.randomRange(-1, 1);
        if (heading + turn < 0) {
            heading = 7;
        } else if (heading + turn > 7) {
            heading = 0;
        } else {
            heading = (byte) (heading + turn);
        }
    }

    /**
     * One swing covers stages 1 to 8. lift goes 3, then 0, then 1 up to 6 over stages 3 to 8,
     * ending at its reset value of 6.
     */
    private void swing() {
        stage++;
        if (stage > 8) {
            lift = 6;
            shadowFrame = 0;
            netFrame = 0;
            launched = false;
            captured = false;
            stage = 0;
        } else {
            switch (stage) {
                case 1:
                    shadowFrame = 1;
                    netFrame = 1;
                    shadowOffsetX = 1;
                    lift = 3;
                    break;
                case 2:
                    shadowFrame = 2;
                    netFrame = 2;
                    shadowOffsetX = 2;
                    lift = 0;
                    break;
                default:
                    shadowFrame = 2;
                    netFrame = 3;
                    shadowOffsetX = 4;
                    lift++;
                    break;
            }
        }
        // This runs after the switch, so the net is at lift 0 when fish are tested.
        if (stage == 2) {
            captureNearby();
        }
    }

    public final void drawFront(Graphics gfx) {
        GameData.playerNetSprites[kind].drawFrame(netFrame, gfx, posX, posY - lift);
        if (stage >= 2 && captured) {
            // The captured actor is drawn where it was caught, raised along with the net.
            GameData.fishTailSprite.drawFrameCycled(capturedFrame, gfx, capturedX, capturedY - lift, 1);
            GameData.fishBodySprite.drawFrame(capturedFrame, gfx, capturedX, capturedY - lift);
        }
    }

    public final void drawBack(Graphics gfx) {
        GameData.playerShadowSprites[kind].drawFrame(shadowFrame, gfx, posX + shadowOffsetX, posY);
        if (stage > 0) {
            GameData.rippleSprite.drawFrameSequence(gfx, posX, posY, 2);
        }
    }

    private void captureNearby() {
        // Every fish tested is set startled, even on a miss. Fish after the first capture
        // are neither tested nor set.
        for (byte fishIndex = 0; fishIndex < GameData.fish.length; fishIndex++) {
            GameData.fish[fishIndex].startled = true;
            if (overlapsHitbox(GameData.fish[fishIndex])) {
                GameData.fish[fishIndex].visible = false;
                capturedFrame = GameData.fish[fishIndex].heading;
                capturedX = GameData.fish[fishIndex].posX;
                capturedY = GameData.fish[fishIndex].posY;
                captured = true;
                // The captured slot is refilled with a new actor spawned on the left or right
                // edge.
                GameData.fish[fishIndex] = new Actor(true);
                score++;
                return;
            }
        }
    }

    public final void tickSight() {
        faceByHeight();
        if (launched) {
            arc();
        } else {
            drift();
        }
    }

    public final void arcIfLaunched() {
        if (launched) {
            arc();
        }
    }

    private void faceByHeight() {
        // These two edges send the shooter back the other way: down at y 15, up at y 170.
        if (posY <= 15) {
            heading = 4;
        } else if (posY >= 170) {
            heading = 0;
        }
    }

    public final void drawPose(Graphics gfx) {
        if (launched) {
            GameData.bulletSprite.drawFrame(stage / 2, gfx, posX, bulletY);
            if (!scored) {
                return;
            }
            GameData.splashSprite.drawFrameSequence(gfx, posX, bulletY, 3);
            return;
        }
        GameData.sightSprites[kind].drawFrameSequence(gfx, posX, posY, 1);
    }

    /**
     * bulletY starts at posY + 120. Velocity drops 27, 24 … 0 over stages 0–9, raising bulletY by
     * 135 to posY - 15. Stages 10–14 add 1 … 5, lowering it 15 back to posY. Scoring runs at stage
     * 16, and launched clears at stage 21.
     */
    private void arc() {
        if (stage > 20) {
            launched = false;
        } else if (stage < 10) {
            velocity -= 3;
            bulletY -= velocity;
        } else if (stage < 15) {
            velocity++;
            bulletY += velocity;
        }
        if (stage == 16) {
            hitTarget();
        }
        stage++;
    }

    public final void launch() {
        bulletY = posY + 120;
        velocity = 30;
        stage = 0;
        scored = false;
        launched = true;
    }

    private void hitTarget() {
        for (byte dollIndex = 0; dollIndex < GameData.dolls.length; dollIndex++) {
            // Only the first overlapping doll that is not yet hit counts. Marking it hit
            // stops it scoring twice.
            if (overlapsHitbox(GameData.dolls[dollIndex]) && !GameData.dolls[dollIndex].hit) {
                GameData.dolls[dollIndex].hit = true;
                scored = true;
                // In story mode each hit doll is counted once here: good ones by kind, wrong
                // ones in wrongHits.
                if (GameData.storyMode) {
                    if (GameData.dolls[dollIndex].points > 0) {
                        ++GameData.menuIndex;
                        GameData.goodDollsHit[GameData.dolls[dollIndex].kind] = true;
                    } else {
                        ++GameData.wrongHits;
                    }
                }
                // The score moves by the doll's points but never drops below zero. It does
                // not change here once storyMode is set.
                if (!GameData.storyMode && score + GameData.dolls[dollIndex].points >= 0) {
                    score += GameData.dolls[dollIndex].points;
                }
                return;
            }
        }
    }

    /**
     * heading indexes moveOffsets, so it must be a valid row. steer() keeps it within 0–7.
     */
    private void drift() {
        posX += GameData.moveOffsets[heading][0];
        posY += GameData.moveOffsets[heading][1];
    }
}
