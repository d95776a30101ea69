import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The game loop, keys and music, and the screens around the games: start, menu, settings, help,
 * the versus result and the story scenes. StageScreen adds the loading screens, the rounds and
 * the pause menu.
 */
public abstract class BaseScreen
extends Canvas
implements Runnable {

   public GameMIDlet midlet;
   public byte state;
   public byte variant;
   public byte loadStep;
   public byte menuChoice;
   public byte endType;
   public byte actionKey;
   public byte confirmKey;
   public boolean ready;
   public String[] labels;
   public Image startImage;
   public Graphics buffer;
   public Font font;

   private Image backImage;
   private Sprite girlSprite;
   private Thread thread;
   private Player player;
   // One bit per key index: digits 0-9, LEFT 10, UP 11, RIGHT 12, DOWN 13, FIRE 14, soft keys 17
   // and 18. Pressed bits last until the next processInput, so a tap between two frames counts.
   private int keysDown;
   private int keysPressed;
   // The keys pressed since the last paint, which clears actionKey.
   private int keysNew;
   // The page of New Game shown, or -1 for the menu items.
   private byte page = -1;
   // The story: scene and entry shown, the choice that picks lines and faces, and the option marked
   // in a question.
   private byte scene;
   private byte entry;
   private byte choice;
   private byte option;

   public BaseScreen(GameMIDlet gameMIDlet) {
      this.midlet = gameMIDlet;
      this.setFullScreenMode(true);
      this.backImage = Image.createImage(176, 208);
      this.buffer = this.backImage.getGraphics();
      this.font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      this.startImage = GameData.loadImage("/logo.png");
      this.girlSprite = new Sprite("/girl.png", 4, 32, 0);
      this.state = 6;
   }

   public void run() {
      while (this.thread == Thread.currentThread()) {
         // animTick is a byte: it wraps to 0 at 120.
         GameData.animTick = (byte)((GameData.animTick + 1) % 120);
         this.repaint();
         this.serviceRepaints();
         this.processInput();
         try {
            Thread.sleep(80);
         }
         catch (InterruptedException e) {
         }
      }
   }

   public void resumeScreen() {
      if (this.thread == null) {
         this.thread = new Thread(this);
         this.thread.start();
      }
   }

   public void pauseScreen() {
      this.thread = null;
   }

   public void releaseScreen() {
      this.stopMusic();
   }

   protected void keyPressed(int code) {
      int bits = this.keyBits(code);
      if (this.actionKey == 0) {
         this.keysNew = 0;
      }
      this.keysNew |= bits;
      this.keysDown |= bits;
      this.keysPressed |= bits;
      this.actionKey = (byte)code;
   }

   protected void keyReleased(int code) {
      this.keysDown &= ~this.keyBits(code);
   }

   protected void pointerPressed(int x, int y) {
      this.confirmKey = 1;
   }

   /**
    * A digit sets its own bit and the bit of its game action, so 2/4/6/8 steer and 5 fires.
    */
   private int keyBits(int code) {
      if (code == -6) {
         return 1 << 17;
      }
      if (code == -7) {
         return 1 << 18;
      }
      int bits = 0;
      if (code >= KEY_NUM0 && code <= KEY_NUM9) {
         bits = 1 << (code - KEY_NUM0);
      }
      switch (this.getGameAction(code)) {
         case LEFT: {
            return bits | 1 << 10;
         }
         case UP: {
            return bits | 1 << 11;
         }
         case RIGHT: {
            return bits | 1 << 12;
         }
         case DOWN: {
            return bits | 1 << 13;
         }
         case FIRE: {
            return bits | 1 << 14;
         }
      }
      return bits;
   }

   public boolean isHeld(byte k) {
      return ((this.keysDown | this.keysPressed) & 1 << k) != 0;
   }

   public boolean isPressed(byte k) {
      return (this.keysPressed & 1 << k) != 0;
   }

   public void processInput() {
      // A key pressed after the paint of this frame has not been seen yet: it stays for the next.
      this.keysPressed = this.actionKey != 0 ? this.keysNew : 0;
      this.confirmKey = 0;
   }

   private boolean isFirePressed() {
      return this.isPressed((byte)5) || this.isPressed((byte)14);
   }

   private boolean isAnyKey() {
      return this.actionKey != 0 || this.confirmKey != 0;
   }

   public void setState(byte s) {
      this.state = s;
      this.keysDown = 0;
      this.keysPressed = 0;
      this.actionKey = 0;
      this.confirmKey = 0;
      if (s != 4) {
         this.stopMusic();
      }
   }

   /**
    * Makes the player once and starts it whenever it is not playing. Without a sound device the
    * failure is ignored, as loadImage does.
    */
   public void tickMusic() {
      try {
         if (this.player == null) {
            this.player = Manager.createPlayer(this.getClass().getResourceAsStream("/music.mid"), "audio/midi");
            this.player.setLoopCount(-1);
         }
         if (this.player.getState() != Player.STARTED) {
            this.player.start();
         }
      }
      catch (Exception e) {
      }
   }

   /**
    * Stops the player and keeps it for the next start.
    */
   public void stopMusic() {
      try {
         if (this.player != null && this.player.getState() == Player.STARTED) {
            this.player.stop();
         }
      }
      catch (Exception e) {
      }
   }

   public void drawBuffer(Graphics g) {
      g.drawImage(this.backImage, 0, 0, Graphics.TOP | Graphics.LEFT);
   }

   public void drawLabel(Graphics g, String text, int x, int y) {
      g.setColor(0);
      g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
   }

   public void resetStage() {
      this.stopMusic();
      GameData.players = null;
      for (byte i = 0; i < GameData.goodDollsHit.length; i = (byte)(i + 1)) {
         GameData.goodDollsHit[i] = false;
      }
      GameData.wrongHits = 0;
   }

   private void clearScreen(Graphics g) {
      g.setClip(0, 0, 176, 208);
      g.setColor(16777215);
      g.fillRect(0, 0, 176, 208);
      g.setFont(this.font);
   }

   private void drawLines(Graphics g, String text, int x, int y) {
      String[] lines = GameData.splitText(text, 24);
      for (byte i = 0; i < lines.length; i = (byte)(i + 1)) {
         this.drawLabel(g, lines[i], x, y + 8 * i);
      }
   }

   /**
    * The start screen; any key or tap shows the menu.
    */
   public void drawStartScreen(Graphics g, Image img) {
      if (this.isAnyKey()) {
         this.setState((byte)2);
      }
      g.drawImage(img, 0, 0, Graphics.TOP | Graphics.LEFT);
   }

   /**
    * Items New Game, Continue, Settings, Help and Exit. Up and down move menuChoice, 5, FIRE or the
    * left soft key choose.
    */
   public void drawMenu(Graphics g) {
      this.clearScreen(g);
      if (this.page >= 0) {
         this.drawStartPage(g);
         return;
      }
      if (this.isPressed((byte)11)) {
         this.menuChoice = (byte)((this.menuChoice + 4) % 5);
      } else if (this.isPressed((byte)13)) {
         this.menuChoice = (byte)((this.menuChoice + 1) % 5);
      } else if (this.isFirePressed() || this.isPressed((byte)17)) {
         switch (this.menuChoice) {
            case 0: {
               this.page = 0;
               break;
            }
            case 1: {
               // Continue goes back into a round that was left, if there is one.
               if (GameData.players != null) {
                  this.setState((byte)4);
               }
               break;
            }
            case 2: {
               this.setState((byte)11);
               break;
            }
            case 3: {
               this.setState((byte)3);
               break;
            }
            case 4: {
               this.midlet.destroyApp(true);
               return;
            }
         }
      }
      for (byte i = 0; i < 5; i = (byte)(i + 1)) {
         if (i == this.menuChoice) {
            g.setColor(12303291);
            g.fillRect(38, 46 + 24 * i, 100, 20);
         }
         g.setColor(0);
         g.drawString(GameData.getMenuLabel(GameData.menuItemLabels[i]), 88, 50 + 24 * i, Graphics.TOP | Graphics.HCENTER);
      }
   }

   /**
    * The five starts of New Game, one page each with its rules: the story, then goldfish and
    * shooting, each against the phone and for two players. Left and right turn the pages.
    */
   private void drawStartPage(Graphics g) {
      if (this.isPressed((byte)10)) {
         this.page = (byte)((this.page + 4) % 5);
      } else if (this.isPressed((byte)12)) {
         this.page = (byte)((this.page + 1) % 5);
      } else if (this.isPressed((byte)18)) {
         this.page = -1;
         this.drawMenu(g);
         return;
      } else if (this.isFirePressed() || this.isPressed((byte)17)) {
         this.resetStage();
         if (this.page == 0) {
            this.startScene((byte)0, (byte)0);
         } else {
            this.variant = (byte)((this.page - 1) / 2);
            GameData.storyMode = false;
            GameData.versusPhone = this.page % 2 == 1;
            this.startRound((byte)((this.page - 1) % 2 + 1));
         }
         this.page = -1;
         return;
      }
      // Pages 0 to 4 show the rules texts 30, 31, 32, 34 and 35.
      this.drawLines(g, GameData.getMenuLabel(30 + this.page + this.page / 3), 16, 30);
      g.drawString(GameData.getMenuLabel(22), 0, 206, Graphics.BOTTOM | Graphics.LEFT);
      g.drawString(GameData.getMenuLabel(23), 176, 206, Graphics.BOTTOM | Graphics.RIGHT);
   }

   /**
    * Goes to the loading screen of the round of variant, showing rules text m: 0 story, 1 versus
    * the phone, 2 two players.
    */
   private void startRound(byte m) {
      this.labels = GameData.splitText(GameData.getMenuLabel(30 + 3 * this.variant + m), 24);
      this.loadStep = 0;
      this.ready = false;
      this.setState(this.variant == 0 ? (byte)1 : (byte)14);
   }

   private void startScene(byte s, byte c) {
      this.scene = s;
      this.choice = c;
      this.entry = 0;
      this.option = 0;
      this.setState((byte)7);
   }

   /**
    * Music on or off; the soft keys go back to the menu.
    */
   public void drawOptions(Graphics g) {
      if (this.isFirePressed() || this.isPressed((byte)10) || this.isPressed((byte)12)) {
         GameData.musicEnabled = !GameData.musicEnabled;
      } else if (this.isPressed((byte)17) || this.isPressed((byte)18)) {
         this.setState((byte)2);
      }
      this.clearScreen(g);
      this.drawLabel(g, GameData.getMenuLabel(17), 40, 90);
      this.drawLabel(g, "< " + GameData.getMenuLabel(GameData.musicEnabled ? 25 : 26) + " >", 96, 90);
      g.drawString(GameData.getMenuLabel(19), 0, 206, Graphics.BOTTOM | Graphics.LEFT);
      g.drawString(GameData.getMenuLabel(20), 176, 206, Graphics.BOTTOM | Graphics.RIGHT);
   }

   /**
    * The help page: four topics with their texts. Any key goes back to the menu.
    */
   public void drawHelp(Graphics g) {
      if (this.isAnyKey()) {
         this.setState((byte)2);
      }
      this.clearScreen(g);
      for (byte i = 0; i < 4; i = (byte)(i + 1)) {
         this.drawLabel(g, GameData.getMenuLabel(9 + i), 8, 4 + 44 * i);
         this.drawLines(g, GameData.getMenuLabel(13 + i), 16, 20 + 44 * i);
      }
      g.drawString(GameData.getMenuLabel(20), 176, 206, Graphics.BOTTOM | Graphics.RIGHT);
   }

   /**
    * After a versus round: both scores, the higher one framed. Any key goes back to the menu.
    */
   public void drawResultPanel(Graphics g) {
      if (this.isAnyKey()) {
         GameData.players = null;
         this.setState((byte)2);
         return;
      }
      this.clearScreen(g);
      for (byte i = 0; i < 2; i = (byte)(i + 1)) {
         g.setColor(0);
         g.drawString(String.valueOf(GameData.players[i].score), 44 + 88 * i, 90, Graphics.TOP | Graphics.HCENTER);
         if (GameData.players[i].score > GameData.players[1 - i].score) {
            g.drawRect(24 + 88 * i, 84, 40, 24);
         }
      }
      g.drawString(GameData.getMenuLabel(19), 0, 206, Graphics.BOTTOM | Graphics.LEFT);
   }

   /**
    * After a story round: the next scene opens with the lines picked by the round's endType.
    */
   public void startNextScene(Graphics g) {
      this.startScene((byte)(this.variant + 1), this.endType);
   }

   /**
    * One entry of the story at a time. sceneLayouts gives its kind: 0 a line, 2 the line picked by
    * choice, 1 a question whose options set choice, 9 the end of the scene. sceneFaces gives Mary's
    * face, 5 when she is not there.
    */
   public void drawScene(Graphics g) {
      byte kind = GameData.sceneLayouts[this.scene][this.entry];
      if (kind == 9) {
         if (this.scene < 2) {
            this.variant = this.scene;
            GameData.storyMode = true;
            if (this.variant == 0) {
               GameData.timeLeft = 600;
            } else {
               GameData.shotsLeft = 10;
            }
            this.startRound((byte)0);
         } else if (this.choice == 0) {
            this.startScene((byte)0, (byte)0);
         } else {
            this.setState((byte)2);
         }
         return;
      }
      int count = GameData.dialogueLines[this.scene][this.entry].length;
      if (kind == 1) {
         if (this.isPressed((byte)11)) {
            this.option = (byte)((this.option + count - 2) % (count - 1));
         } else if (this.isPressed((byte)13)) {
            this.option = (byte)((this.option + 1) % (count - 1));
         } else if (this.isFirePressed()) {
            this.choice = this.option;
            this.option = 0;
            ++this.entry;
            return;
         }
      } else if (this.isAnyKey()) {
         ++this.entry;
         return;
      }
      this.clearScreen(g);
      byte[] faces = GameData.sceneFaces[this.scene][this.entry];
      byte face = faces[Math.min(this.choice, faces.length - 1)];
      if (face != 5) {
         this.girlSprite.drawFrame(face, g, 88, 20);
         g.setClip(0, 0, 176, 208);
      }
      g.setColor(12303291);
      g.drawRect(8, 112, 159, 88);
      if (kind == 1) {
         this.drawLines(g, GameData.getDialogueLine(this.scene, this.entry, 0), 16, 118);
         for (byte i = 1; i < count; i = (byte)(i + 1)) {
            if (i - 1 == this.option) {
               g.setColor(12303291);
               g.fillRect(12, 134 + 20 * i, 152, 18);
            }
            this.drawLines(g, GameData.getDialogueLine(this.scene, this.entry, i), 16, 136 + 20 * i);
         }
      } else {
         this.drawLines(g, GameData.getDialogueLine(this.scene, this.entry, Math.min(this.choice, count - 1)), 16, 118);
      }
   }
}
