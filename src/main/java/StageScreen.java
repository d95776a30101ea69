/*
 * Runs one play screen with two mini-games picked by variant: a fish-catching round (0) and a
 * doll-shooting round (1), each for one player in storyMode or two in versus. paint dispatches on
 * state. States 1 and 14 load images one batch per frame and then wait for a key, after which
 * setupStage builds the actors and state 4 runs the game frame by frame. Inside state 4,
 * GameData.subPhase steps from a title slide (0) to play (1), then an end slide (4) and, outside
 * story mode, a result screen (2). Most shared data lives in static GameData fields, and state 4
 * reads players, fish and dolls from there, so setupStage must run before it.
 */
import javax.microedition.lcdui.Graphics;

public final class StageScreen
extends BaseScreen {

   public StageScreen(GameMIDlet gameMIDlet) {
      super(gameMIDlet);
   }

   /**
    * Font and clip are set on buffer at the start of every frame because earlier draws such as
    * drawHud leave a narrow clip behind on it.
    */
   public final void paint(Graphics g) {
      try {
         this.buffer.setFont(this.font);
         this.buffer.setClip(0, 0, 176, 208);
         // States 1, 4, 15, 6, 7, 13 and 14 draw into buffer and then call drawBuffer with the
         // screen graphics. States 12, 2, 11 and 3 draw straight to g, and any other state draws
         // nothing.
         switch (this.state) {
            case 1: {
               this.runFishLoading(this.buffer);
               this.drawBuffer(g);
               return;
            }
            case 4: {
               this.runGame(this.buffer);
               this.drawBuffer(g);
               return;
            }
            case 15: {
               this.startNextScene(this.buffer);
               this.drawBuffer(g);
               return;
            }
            case 12: {
               this.drawResultPanel(g);
               return;
            }
            case 6: {
               this.drawStartScreen(this.buffer, this.startImage);
               this.drawBuffer(g);
               return;
            }
            case 7: {
               this.drawScene(this.buffer);
               this.drawBuffer(g);
               return;
            }
            case 13: {
               this.drawPauseMenu(this.buffer);
               this.drawBuffer(g);
               return;
            }
            case 2: {
               this.drawMenu(g);
               return;
            }
            case 11: {
               this.drawOptions(g);
               return;
            }
            case 3: {
               this.drawHelp(g);
               return;
            }
            case 14: {
               this.runShootingLoading(this.buffer);
               this.drawBuffer(g);
               return;
            }
            default: {
               return;
            }
         }
      }
      catch (Exception e) {
      }
      finally {
         // Runs on every way out of the switch, including early returns and a caught exception, so
         // an action key press reaches at most one paint. confirmKey is not cleared here.
         this.actionKey = 0;
      }
   }

   /**
    * Resets the slide and result counters, then builds fresh actors for the current variant.
    * Variant 0 fills every fish slot with a new Actor and variant 1 fills every doll slot with a
    * new Monster. Each Shooter gets the variant as its third argument and its slot index as its
    * fourth. Any variant other than 0 or 1 leaves the actor arrays and players unchanged.
    */
   private void setupStage() {
      GameData.subPhase = 0;
      // slideX -52 and slideHold 20 are the starting position and hold count of the slide sprites.
      // resultFrames 80 is the number of frames drawResult runs before state 12.
      GameData.slideX = -52;
      GameData.resultFrames = 80;
      GameData.slideHold = 20;
      // With storyMode set, only players[0] exists, so anything reading players[1] must check
      // storyMode first.
      if (GameData.storyMode) {
         switch (this.variant) {
            case 0: {
               // Every fish slot gets a new Actor, so no fish carries over from an earlier round.
               for (byte i = 0; i < GameData.fish.length; i = (byte)(i + 1)) {
                  GameData.fish[i] = new Actor();
               }
               GameData.players = new Shooter[1];
               // The single story player starts at x 88, the middle of the 176 px screen.
               GameData.players[0] = new Shooter(88, 180, (byte)0, (byte)0);
               return;
            }
            case 1: {
               // Needs dolls.length of at least 12. Lanes are 0 for indexes 0–3, 1 for 4–7 and
               // 2 for 8–11. Indexes 0 and 8 start off the left edge at -32 and 7 at 208; the rest
               // form columns at x 28, 88 and 148.
               for (byte i = 0; i < GameData.dolls.length; i = (byte)(i + 1)) {
                  byte lane = (byte)(i < 4 ? 0 : (i < 8 ? 1 : 2));
                  GameData.dolls[i] = new Monster(lane);
               }
               GameData.dolls[8].posX = -32;
               GameData.dolls[0].posX = -32;
               GameData.dolls[7].posX = 208;
               GameData.dolls[9].posX = 28;
               GameData.dolls[4].posX = 28;
               GameData.dolls[1].posX = 28;
               GameData.dolls[10].posX = 88;
               GameData.dolls[5].posX = 88;
               GameData.dolls[2].posX = 88;
               GameData.dolls[11].posX = 148;
               GameData.dolls[6].posX = 148;
               GameData.dolls[3].posX = 148;
               GameData.players = new Shooter[1];
               // The shooting round places its players lower, at y 190 rather than the fish
               // round's 180.
               GameData.players[0] = new Shooter(88, 190, (byte)1, (byte)0);
               return;
            }
         }
      } else {
         switch (this.variant) {
            case 0: {
               for (byte i = 0; i < GameData.fish.length; i = (byte)(i + 1)) {
                  GameData.fish[i] = new Actor();
               }
               GameData.players = new Shooter[2];
               // The two players start 30 px either side of the centre, at x 58 and 118.
               GameData.players[0] = new Shooter(58, 180, (byte)0, (byte)0);
               GameData.players[1] = new Shooter(118, 180, (byte)0, (byte)1);
               return;
            }
            case 1: {
               // The versus doll layout is the same as the story layout above.
               for (byte i = 0; i < GameData.dolls.length; i = (byte)(i + 1)) {
                  byte lane = (byte)(i < 4 ? 0 : (i < 8 ? 1 : 2));
                  GameData.dolls[i] = new Monster(lane);
               }
               GameData.dolls[8].posX = -32;
               GameData.dolls[0].posX = -32;
               GameData.dolls[7].posX = 208;
               GameData.dolls[9].posX = 28;
               GameData.dolls[4].posX = 28;
               GameData.dolls[1].posX = 28;
               GameData.dolls[10].posX = 88;
               GameData.dolls[5].posX = 88;
               GameData.dolls[2].posX = 88;
               GameData.dolls[11].posX = 148;
               GameData.dolls[6].posX = 148;
               GameData.dolls[3].posX = 148;
               GameData.players = new Shooter[2];
               GameData.players[0] = new Shooter(58, 190, (byte)1, (byte)0);
               GameData.players[1] = new Shooter(118, 190, (byte)1, (byte)1);
               return;
            }
         }
      }
   }

   /**
    * Loads one batch per call. runFishLoading calls this once per frame and then increments loadStep, so
    * the progress bar repaints between batches. Steps 0 and 8–11 load nothing, and step 12 marks
    * loading done.
    */
   private void loadFishImages() {
      switch (this.loadStep) {
         case 1: {
            GameData.digitImage = GameData.loadImage("/num_fish.png");
            return;
         }
         case 2: {
            GameData.fishBodySprite = new Sprite("/fish_body.png", 8, 8, 8);
            GameData.fishTailSprite = new Sprite("/fish_t.png", 8, 2, 13, 13);
            return;
         }
         case 3: {
            GameData.playerNetSprites[0] = new Sprite("/fishnet_blue.png", 4, 26, 13);
            GameData.playerShadowSprites[0] = new Sprite("/fishnet_shadow0.png", 3, 26, 13);
            GameData.playerNetSprites[1] = new Sprite("/fishnet_red.png", 4, 11, 13);
            GameData.playerShadowSprites[1] = new Sprite("/fishnet_shadow1.png", 3, 11, 13);
            return;
         }
         case 4: {
            GameData.waterSprite = new Sprite("/water.png", 3, 0, 0);
            GameData.rippleSprite = new Sprite("/waterflower.png", 5, 20, 20);
            return;
         }
         case 5: {
            GameData.fishIcon = GameData.loadImage("/icon_fishred.png");
            return;
         }
         case 6: {
            GameData.startTitleSprite = new Sprite("/tit_start.png", 1, 50, 20);
            GameData.endTitleSprite = new Sprite("/tit_end.png", 1, 50, 20);
            // The result faces are skipped when storyMode is set. drawResult runs only in subPhase
            // 2, which drawEndSlide sets only when storyMode is false.
            if (GameData.storyMode) break;
            GameData.winSprite = new Sprite("/winface.png", 1, 72, 35);
            GameData.winnerFaceSprite = new Sprite("/facel.png", 2, 0, 0);
            GameData.loserFaceSprite = new Sprite("/facec.png", 1, 0, 0);
            return;
         }
         case 7: {
            GameData.backgroundImage = GameData.loadImage("/bg01.png");
            GameData.bottomImage = GameData.loadImage("/bg02.png");
            GameData.loadImage("/win.png");
            return;
         }
         case 12: {
            // Once ready is set, no more load steps run, and runFishLoading waits for a key
            // instead.
            this.ready = true;
            return;
         }
      }
   }

   /**
    * Uses the same batching as loadFishImages and is driven by runShootingLoading. Steps 1 to 7
    * load images, steps 0 and 8 to 11 do nothing, and step 12 sets ready.
    */
   private void loadShootingImages() {
      switch (this.loadStep) {
         case 1: {
            GameData.digitImage = GameData.loadImage("/num_fish.png");
            GameData.bubbleSprite = new Sprite("/sign.png", 2, 4, 4);
            return;
         }
         case 2: {
            // Fills dollSprites slots 0 to 8, one image each.
            GameData.dollSprites[0] = new Sprite("/ob00.png", 1, 16, 16);
            GameData.dollSprites[1] = new Sprite("/ob01.png", 1, 20, 20);
            GameData.dollSprites[2] = new Sprite("/ob02.png", 1, 15, 22);
            GameData.dollSprites[3] = new Sprite("/ob03.png", 1, 8, 8);
            GameData.dollSprites[4] = new Sprite("/ob04.png", 1, 13, 25);
            GameData.dollSprites[5] = new Sprite("/ob05.png", 1, 11, 18);
            GameData.dollSprites[6] = new Sprite("/ob06.png", 1, 11, 23);
            GameData.dollSprites[7] = new Sprite("/ob07.png", 1, 17, 18);
            GameData.dollSprites[8] = new Sprite("/ob08.png", 1, 18, 20);
            return;
         }
         case 3: {
            GameData.sightSprites[0] = new Sprite("/sight0.png", 1, 12, 12);
            GameData.sightSprites[1] = new Sprite("/sight1.png", 1, 12, 12);
            return;
         }
         case 4: {
            GameData.bulletSprite = new Sprite("/bullet.png", 8, 4, 9);
            return;
         }
         case 5: {
            GameData.splashSprite = new Sprite("/pa.png", 2, 18, 20);
            return;
         }
         case 6: {
            GameData.startTitleSprite = new Sprite("/tit_start.png", 1, 50, 20);
            GameData.endTitleSprite = new Sprite("/tit_end.png", 1, 50, 20);
            // The good and wrong marks load only in storyMode and the result faces only outside
            // it, so one pass never loads both sets.
            if (GameData.storyMode) {
               GameData.goodMarkSprite = new Sprite("/o.png", 1, 10, 10);
               GameData.wrongMarkSprite = new Sprite("/x.png", 1, 10, 10);
            }
            if (GameData.storyMode) break;
            GameData.winSprite = new Sprite("/winface.png", 1, 72, 35);
            GameData.winnerFaceSprite = new Sprite("/facel.png", 2, 0, 0);
            GameData.loserFaceSprite = new Sprite("/facec.png", 1, 0, 0);
            return;
         }
         case 7: {
            // The shooting round loads no bottomImage, and drawShootingScene draws only
            // backgroundImage.
            GameData.backgroundImage = GameData.loadImage("/bg03.png");
            GameData.loadImage("/win.png");
            return;
         }
         case 12: {
            this.ready = true;
            return;
         }
      }
   }

   /**
    * Called once per frame in state 1. Until ready is set it runs one load step per frame and
    * draws the bar with the step just reached, so the first frame shows step 1. Once ready, an
    * action or confirm key resets loadStep, builds the stage and moves to state 4 without drawing
    * the loading screen that frame.
    */
   private void runFishLoading(Graphics g) {
      if (this.ready) {
         if (this.actionKey != 0 || this.confirmKey != 0) {
            this.loadStep = 0;
            this.setupStage();
            this.ready = false;
            // Clearing ready means the next entry to a loading state starts again from step 0
            // instead of waiting for a key at once.
            this.setState((byte)4);
            return;
         }
      } else {
         this.loadFishImages();
         ++this.loadStep;
      }
      this.drawLoading(g, this.loadStep);
   }

   /**
    * Follows the same flow as runFishLoading for state 14, using the shooting image batches.
    */
   private void runShootingLoading(Graphics g) {
      if (this.ready) {
         if (this.actionKey != 0 || this.confirmKey != 0) {
            this.loadStep = 0;
            this.setupStage();
            this.ready = false;
            this.setState((byte)4);
            return;
         }
      } else {
         this.loadShootingImages();
         ++this.loadStep;
      }
      this.drawLoading(g, this.loadStep);
   }

   /**
    * Redraws the whole loading screen each frame over a white fill, with the labels stacked 8 px
    * apart from y 30.
    */
   private void drawLoading(Graphics g, byte step) {
      g.setColor(16777215);
      g.fillRect(0, 0, 176, 208);
      for (byte i = 0; i < this.labels.length; i = (byte)(i + 1)) {
         this.drawLabel(g, this.labels[i], 16, 30 + 8 * i);
      }
      if (this.ready) {
         GameData.drawOutlinedText(g, "Press any key", 88, 169, Graphics.TOP | Graphics.HCENTER, 16777215, 7566195);
      } else {
         g.setColor(7566195);
         // step is capped at 10, so the bar grows 10 px per step, from 56 px at step 1 to 146 px
         // at step 10, and stays that size for steps 11 and 12. The second rect is 1 px wider on
         // each side and 2 px shorter, so together the two leave the bar's four corner pixels
         // white.
         g.fillRect(15, 185, 46 + (step > 10 ? 10 : step) * 10, 4);
         g.fillRect(14, 186, 48 + (step > 10 ? 10 : step) * 10, 2);
         GameData.drawOutlinedText(g, "Loading...", 22, 169, Graphics.TOP | Graphics.LEFT, 16777215, 7566195);
      }
   }

   /**
    * Runs in state 13 and uses isPressed rather than actionKey. Key 18 goes to state 3 with
    * menuChoice 1, and key 17 returns to state 4. Either way, the current frame still finishes
    * drawing the menu.
    */
   private void drawPauseMenu(Graphics g) {
      if (this.isPressed((byte)18)) {
         this.setState((byte)3);
         this.menuChoice = 1;
      } else if (this.isPressed((byte)17)) {
         this.setState((byte)4);
      }
      this.processInput();
      g.setColor(16777215);
      // Only this method draws into buffer in state 13, so the box and bottom bar are painted over
      // the last game frame still held there.
      g.fillRect(50, 60, 76, 25);
      g.fillRect(0, 189, 176, 1);
      g.setColor(12303291);
      g.fillRect(0, 190, 176, 18);
      g.setColor(0);
      // Pause blinks because it is drawn only on even animTick values.
      if (GameData.animTick % 2 == 0) {
         g.drawString("Pause", 88, 66, Graphics.TOP | Graphics.HCENTER);
      }
      g.drawString("Resume", 0, 206, Graphics.BOTTOM | Graphics.LEFT);
      g.drawString("Quit", 176, 206, Graphics.BOTTOM | Graphics.RIGHT);
   }

   /**
    * Checked only on frames where actionKey is set. Key 17 sends the game to state 3 and key 18 to
    * state 13, the pause menu. A true result makes runGame skip the music tick and the game step
    * for that frame.
    */
   private boolean checkPauseKey() {
      if (this.actionKey == 0) {
         return false;
      }
      if (this.isHeld((byte)17)) {
         this.setState((byte)3);
         return true;
      }
      if (this.isHeld((byte)18)) {
         this.setState((byte)13);
         return true;
      }
      return false;
   }

   private void runGame(Graphics gfx) {
      if (!this.checkPauseKey()) {
         if (GameData.musicEnabled) {
            this.tickMusic();
         }
         // Variant 0 runs the fish round and variant 1 the shooting round. Any other value draws
         // nothing, so buffer keeps its last image.
         switch (this.variant) {
            case 0: {
               this.runFishMode(gfx);
               return;
            }
            case 1: {
               this.runShootingMode(gfx);
               return;
            }
         }
      }
   }

   /**
    * subPhase 0 shows the title slide over the scene without calling moveFish, 1 moves and draws
    * the round, 4 shows the end slide, and 2 shows the result. Any other subPhase draws nothing.
    */
   private void runFishMode(Graphics g) {
      switch (GameData.subPhase) {
         case 0: {
            StageScreen.drawFishScene(g);
            StageScreen.drawTitleSlide(g);
            return;
         }
         case 1: {
            this.moveFish();
            StageScreen.drawFishScene(g);
            return;
         }
         case 4: {
            StageScreen.drawFishScene(g);
            this.drawEndSlide(g);
            return;
         }
         case 2: {
            // stopMusic is called on every result frame, not just the first one.
            this.stopMusic();
            this.drawResult(g);
            return;
         }
      }
   }

   /**
    * Follows the same subPhase flow as runFishMode. drawShootingScene moves the dolls itself, so
    * they keep moving during both slides as well as during play.
    */
   private void runShootingMode(Graphics g) {
      switch (GameData.subPhase) {
         case 0: {
            StageScreen.drawShootingScene(g);
            StageScreen.drawTitleSlide(g);
            return;
         }
         case 1: {
            this.moveShooting();
            StageScreen.drawShootingScene(g);
            return;
         }
         case 4: {
            // In versus both sights keep ticking through the end slide. Story mode leaves its
            // player untouched.
            if (!GameData.storyMode) {
               GameData.players[0].tickSight();
               GameData.players[1].tickSight();
            }
            StageScreen.drawShootingScene(g);
            this.drawEndSlide(g);
            return;
         }
         case 2: {
            this.stopMusic();
            this.drawResult(g);
            return;
         }
      }
   }

   /**
    * Steps one frame of the fish round and sets subPhase 4 when the round ends. In versus the
    * round ends once either score reaches 20 and the scores differ. For example, 20 to 18 ends it,
    * while 20 to 20 plays on until one side leads.
    */
   private void moveFish() {
      // With storyMode set, the round ends when timeLeft reaches 0.
      if (GameData.storyMode) {
         GameData.tickTimeLeft();
         this.movePlayer();
         // Only players[0] exists in story mode, so only it is ticked.
         GameData.players[0].tickIfLaunched();
         if (GameData.timeLeft != 0) {
            return;
         }
      } else {
         // Against the phone, player 0 aims and fires with the keys and the phone's net is driven
         // by movePhoneNet. With two human players movePlayer is not called, so the aim keys move
         // no one, and keys 1 and 3 fire.
         if (GameData.versusPhone) {
            this.movePlayer();
            GameData.players[0].tickIfLaunched();
            GameData.players[1].tick();
            StageScreen.movePhoneNet();
         } else {
            this.handleFireKeys();
            GameData.players[0].tick();
            GameData.players[1].tick();
         }
         if (GameData.players[0].score >= 20 || GameData.players[1].score >= 20) {
            if (GameData.players[0].score == GameData.players[1].score) {
               return;
            }
         } else {
            return;
         }
      }
      // Reached only when the round has ended; the early returns above keep subPhase at 1
      // otherwise.
      GameData.subPhase = 4;
   }

   /**
    * Paints back to front: background, water, the players' back layers, every fish, the bottom
    * strip at y 190, the players' front layers and then the HUD. This order puts the fish between
    * the two layers of each player.
    */
   private static void drawFishScene(Graphics g) {
      g.drawImage(GameData.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      StageScreen.drawWater(g);
      GameData.players[0].drawBack(g);
      if (!GameData.storyMode) {
         GameData.players[1].drawBack(g);
      }
      for (int i = 0; i < GameData.fish.length; ++i) {
         GameData.fish[i].paint(g);
      }
      // The clip returns to the full screen so that the bottom strip and front layers are not cut
      // by any clip left by the earlier draws.
      g.setClip(0, 0, 176, 208);
      g.drawImage(GameData.bottomImage, 0, 190, Graphics.TOP | Graphics.LEFT);
      GameData.players[0].drawFront(g);
      if (!GameData.storyMode) {
         GameData.players[1].drawFront(g);
      }
      StageScreen.drawHud(g);
   }

   /**
    * Each icon is drawn inside a 20 by 20 clip at its own position. Player 0's score is on the
    * left, and the right side shows the time bar in storyMode or player 1's icon and score
    * otherwise. The last clip set here stays on g until paint resets it on the next frame.
    */
   private static void drawHud(Graphics g) {
      g.setClip(5, 185, 20, 20);
      g.drawImage(GameData.fishIcon, 5, 185, Graphics.TOP | Graphics.LEFT);
      GameData.drawNumber(g, GameData.digitImage, 50, 192, 11, 13, GameData.players[0].score, 2);
      if (GameData.storyMode) {
         g.setClip(74, 198, 100, 8);
         // Bar width is timeLeft / 6 inside a 100 px clip, and red falls as timeLeft rises;
         // timeLeft 300 gives width 50 and red 104. setColor rejects components outside 0–255, so
         // red stays valid only while timeLeft is between -155 and 614.
         g.setColor(204 - GameData.timeLeft / 3, 251, 0);
         g.fillRect(74, 198, GameData.timeLeft / 6, 8);
         // The 100 by 8 outline stays fixed while the fill inside it changes with timeLeft.
         g.drawRect(74, 198, 99, 7);
      } else {
         g.setClip(151, 185, 20, 20);
         g.drawImage(GameData.fishIcon, 151, 185, Graphics.TOP | Graphics.LEFT);
         GameData.drawNumber(g, GameData.digitImage, 148, 192, 11, 13, GameData.players[1].score, 2);
      }
   }

   /**
    * Tiles a 4 by 3 grid of 48 px cells starting at y 64. It covers x 0 to 191 and y 64 to 207, so
    * the right column runs past the 176 px screen edge.
    */
   private static void drawWater(Graphics g) {
      for (byte i = 0; i < 4; i = (byte)(i + 1)) {
         for (byte j = 0; j < 3; j = (byte)(j + 1)) {
            GameData.waterSprite.drawFrameSequence(g, i * 48, j * 48 + 64, 5);
         }
      }
   }

   /**
    * The checks run in order, so a tick divisible by 20 always gets 3. Tick 60 gives 3, 90 gives 6
    * and 50 gives 9, but 100 gives 3. Any fish overlapping the attack area sets
    * players[1].launched.
    */
   private static void movePhoneNet() {
      // On ticks that match none of these tests, the attack size keeps its last value.
      if (GameData.animTick % 20 == 0) {
         GameData.players[1].attackHalfHeight = 3;
         GameData.players[1].attackHalfWidth = 3;
      } else if (GameData.animTick % 30 == 0) {
         GameData.players[1].attackHalfHeight = 6;
         GameData.players[1].attackHalfWidth = 6;
      } else if (GameData.animTick % 50 == 0) {
         GameData.players[1].attackHalfHeight = 9;
         GameData.players[1].attackHalfWidth = 9;
      }
      for (byte i = 0; i < GameData.fish.length; i = (byte)(i + 1)) {
         if (GameData.players[1].overlapsAttack(GameData.fish[i])) {
            GameData.players[1].launched = true;
         }
      }
   }

   /**
    * Story mode ends the round once the shots are used up and the last shot is no longer in
    * flight. Versus ends on the same 20-point, no-tie rule as moveFish.
    */
   private void moveShooting() {
      if (GameData.storyMode) {
         this.movePlayer();
         if ((this.isHeld((byte)5) || this.isHeld((byte)14)) && !GameData.players[0].launched) {
            GameData.players[0].launch();
         }
         GameData.players[0].arcIfLaunched();
         // The round ends only once shotsLeft is 0 and the last shot is no longer in flight.
         if (GameData.shotsLeft != 0 || GameData.players[0].launched) {
            return;
         }
      } else {
         if (GameData.versusPhone) {
            // Against the phone, player 0 fires with key 5 or 14 but is never moved, since
            // movePlayer is not called here. The phone fires through maybePhoneShoots.
            if ((this.isHeld((byte)5) || this.isHeld((byte)14)) && !GameData.players[0].launched) {
               GameData.players[0].launch();
            }
            StageScreen.maybePhoneShoots();
         } else {
            this.handleFireKeys();
         }
         // Both sights tick on every versus frame, whoever fired.
         GameData.players[0].tickSight();
         GameData.players[1].tickSight();
         if (GameData.players[0].score >= 20 || GameData.players[1].score >= 20) {
            if (GameData.players[0].score == GameData.players[1].score) {
               return;
            }
         } else {
            return;
         }
      }
      GameData.subPhase = 4;
   }

   /**
    * Moves the dolls before painting, so each call advances them one step. Drawing order is
    * background, dolls, player poses, then the score.
    */
   private static void drawShootingScene(Graphics g) {
      StageScreen.moveDolls();
      g.drawImage(GameData.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      for (byte i = 0; i < GameData.dolls.length; i = (byte)(i + 1)) {
         GameData.dolls[i].render(g);
      }
      GameData.players[0].drawPose(g);
      if (!GameData.storyMode) {
         GameData.players[1].drawPose(g);
      }
      StageScreen.drawScore(g);
   }

   private static void drawScore(Graphics g) {
      if (GameData.storyMode) {
         // One icon per shot left, 10 px apart.
         for (byte i = 0; i < GameData.shotsLeft; i = (byte)(i + 1)) {
            GameData.bulletSprite.drawFrame(0, g, 10 + 10 * i, 193);
         }
      } else {
         // These scores use 3 digits, while the fish round's drawHud uses 2.
         GameData.drawNumber(g, GameData.digitImage, 50, 192, 11, 13, GameData.players[0].score, 3);
         GameData.drawNumber(g, GameData.digitImage, 165, 192, 11, 13, GameData.players[1].score, 3);
      }
   }

   private static void moveDolls() {
      for (byte i = 0; i < GameData.dolls.length; i = (byte)(i + 1)) {
         GameData.dolls[i].move();
      }
   }

   /**
    * The phone fires on frames where nextPositiveInt returns a multiple of 20, but only while its
    * previous shot is no longer launched.
    */
   private static void maybePhoneShoots() {
      if (GameData.nextPositiveInt() % 20 == 0 && !GameData.players[1].launched) {
         GameData.players[1].launch();
      }
   }

   /**
    * Two human players share one keypad: key 1 fires for players[0] and key 3 for players[1], each
    * only when that shooter is not already launched.
    */
   private void handleFireKeys() {
      if (this.isHeld((byte)1) && !GameData.players[0].launched) {
         GameData.players[0].launch();
      }
      if (this.isHeld((byte)3) && !GameData.players[1].launched) {
         GameData.players[1].launch();
      }
   }

   /**
    * Aiming works only while players[0] is not launched, in 3 px steps within aimBounds[variant] read
    * as {minX, maxX, minY, maxY}. The bound is tested before the step, so the position can pass it
    * by up to 2 px.
    */
   private void movePlayer() {
      if (!GameData.players[0].launched) {
         if (this.isHeld((byte)5) || this.isHeld((byte)14)) {
            GameData.players[0].launch();
            // Only the story shooting round counts shots; the story fish round launches without
            // limit.
            if (GameData.storyMode && this.variant == 1) {
               // Each launch in the story's shooting round uses up one shot. drawScore shows the
               // remaining ones.
               --GameData.shotsLeft;
            }
         }
         // Up is tested before down and left before right, so holding both keys of a pair moves
         // only up or only left.
         if (this.isPressed((byte)11) && GameData.players[0].posY > GameData.aimBounds[this.variant][2]) {
            GameData.players[0].posY -= 3;
         } else if (this.isPressed((byte)13) && GameData.players[0].posY < GameData.aimBounds[this.variant][3]) {
            GameData.players[0].posY += 3;
         }
         if (this.isPressed((byte)10) && GameData.players[0].posX > GameData.aimBounds[this.variant][0]) {
            GameData.players[0].posX -= 3;
         } else if (this.isPressed((byte)12) && GameData.players[0].posX < GameData.aimBounds[this.variant][1]) {
            GameData.players[0].posX += 3;
         }
      }
   }

   /**
    * Starts at -52 and steps 10 per frame, so it reaches 88 after 14 frames. It then waits until
    * slideHold has counted down from 20 to 0. After that it takes 15 more steps to reach 238, which
    * passes 236 and starts subPhase 1.
    */
   private static void drawTitleSlide(Graphics g) {
      // slides in, holds at the centre for a countdown, then slides out
      if (GameData.slideX != 88 || --GameData.slideHold == 0) {
         GameData.slideX += 10;
      }
      if (GameData.slideX > 236) {
         // This reset leaves slideX and slideHold ready for drawEndSlide, which uses the same
         // pair.
         GameData.subPhase = 1;
         GameData.slideX = -52;
         GameData.slideHold = 20;
      }
      GameData.startTitleSprite.drawFrameSequence(g, GameData.slideX, 104, 1);
   }

   /**
    * Uses the same slideX/slideHold timing as drawTitleSlide. When the sprite leaves, storyMode picks
    * endType and moves to state 15; otherwise subPhase 2 shows the result. slideX and slideHold are
    * reset either way, so the next slide starts from the left.
    */
   private void drawEndSlide(Graphics g) {
      if (GameData.slideX != 88 || --GameData.slideHold == 0) {
         GameData.slideX += 10;
      }
      if (GameData.slideX > 236) {
         if (GameData.storyMode) {
            // menuIndex goes up by one each time a story round ends.
            ++GameData.menuIndex;
            switch (this.variant) {
               case 0: {
                  // A score below 7 gives endType 0, 7 to 9 gives 1, and 10 or more gives 2; for
                  // example, a score of 8 gives 1.
                  this.endType = (byte)(GameData.players[0].score < 7 ? 0 : (GameData.players[0].score < 10 ? 1 : 2));
                  break;
               }
               case 1: {
                  // All five goodDollsHit flags take precedence over the wrongHits/wrongHitLimit
                  // test.
                  if (GameData.goodDollsHit[0] && GameData.goodDollsHit[1] && GameData.goodDollsHit[2] && GameData.goodDollsHit[3] && GameData.goodDollsHit[4]) {
                     this.endType = 2;
                  } else {
                     // With a limit of 3, for example, 2 wrong hits give 1 and 3 give 0.
                     this.endType = GameData.wrongHits < GameData.wrongHitLimit ? (byte)1 : (byte)0;
                  }
               }
            }
            // resetStage runs before the switch to state 15, where paint calls startNextScene.
            this.resetStage();
            this.setState((byte)15);
         } else {
            // subPhase 2 makes the next frames run drawResult.
            GameData.subPhase = 2;
         }
         GameData.slideX = -52;
         GameData.slideHold = 20;
      }
      GameData.endTitleSprite.drawFrameSequence(g, GameData.slideX, 104, 1);
   }

   /**
    * Runs for the 80 frames set in resultFrames, then enters state 12. A tie would take the else
    * branch, but two-player rounds end only on unequal scores.
    */
   private void drawResult(Graphics g) {
      // Player 0's face is drawn at x 33 and player 1's at x 111. The winner's face uses
      // drawFrameSequence and the loser's a single frame.
      GameData.winSprite.drawFrame(0, g, 88, 104);
      if (GameData.players[0].score > GameData.players[1].score) {
         GameData.winnerFaceSprite.drawFrameSequence(g, 33, 104, 4);
         GameData.loserFaceSprite.drawFrame(0, g, 111, 104);
      } else {
         GameData.winnerFaceSprite.drawFrameSequence(g, 111, 104, 6);
         GameData.loserFaceSprite.drawFrame(0, g, 33, 104);
      }
      if (--GameData.resultFrames == 0) {
         // State 12 is drawn by drawResultPanel straight to the screen graphics rather than
         // through buffer.
         this.setState((byte)12);
      }
   }
}
