/*
 * Holds the game's shared global state: public static flags, counters, actor arrays, images and
 * sprites that other classes read and write, plus constant tables for aim rectangles, eight-way
 * movement steps, menu labels and a three-scene dialogue script. The static initialisers and field
 * initialisers run in source order: aimBounds is filled first, then the arrays and tables, then
 * the scene tables. After those, the four help resources are read through loadHelpLines and the
 * shared Random is created. The remaining methods are stateless helpers for splitting text,
 * loading images, drawing clipped images, outlined text and digit-strip numbers, and drawing
 * random values from that one Random.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameData {

    public static final int[][] aimBounds;

    static {
        aimBounds= new int[2][];
        aimBounds[0] = new int[]{25, 150, 89, 182};
        aimBounds[1] = new int[]{25, 150, 15, 170};
    }

    public static boolean musicEnabled;

    /**
     * Sprite divides this by its ticks argument and takes the remainder by frameCount to pick an
     * animation frame. For example, ticks 2 and four frames with animTick 13 gives 13 / 2 = 6 and
     * 6 % 4 = frame 2.
     */
    public static byte animTick;

    public static int timeLeft;

    public static byte resultFrames;

    public static short slideX;

    public static byte subPhase;

    public static boolean versusPhone;

    public static boolean storyMode;

    public static byte shotsLeft;

    public static byte slideHold;
    public static byte wrongHits;
    // How many wrong dolls the shooting story round forgives: fewer x marks than this give endType 1.
    public static byte wrongHitLimit = 3;
    public static byte menuIndex;

    public static boolean[] goodDollsHit = new boolean[5];

    /**
     * Created with ten null slots. The other arrays here are also created with fixed lengths and
     * null elements, while players stays null until some code assigns it.
     */
    public static Actor[] fish = new Actor[10];

    public static Shooter[] players;

    public static Monster[] dolls = new Monster[12];

    public static int score;
    public static Image backgroundImage;
    public static Image bottomImage;

    public static Image digitImage;

    public static Image fishIcon;

    public static Sprite startTitleSprite;
    public static Sprite endTitleSprite;

    public static Sprite winSprite;

    public static Sprite winnerFaceSprite;

    public static Sprite loserFaceSprite;
    public static Sprite bubbleSprite;
    public static Sprite fishBodySprite;
    public static Sprite fishTailSprite;
    public static Sprite waterSprite;
    public static Sprite rippleSprite;

    public static Sprite[] playerNetSprites = new Sprite[2];

    public static Sprite[] playerShadowSprites = new Sprite[2];
    public static Sprite[] dollSprites = new Sprite[9];
    public static Sprite bulletSprite;
    public static Sprite splashSprite;
    public static Sprite[] sightSprites = new Sprite[2];

    public static Sprite goodMarkSprite;

    public static Sprite wrongMarkSprite;

    /**
     * Eight dx, dy steps that start straight up (y grows downward) and turn clockwise by one
     * eighth each. Diagonals move 2 on each axis, so every step covers roughly the same distance
     * as the straight steps of 3.
     */
    public static final byte[][] moveOffsets= new byte[][]{
            new byte[]{0, -3},
            new byte[]{2, -2},
            new byte[]{3, 0},
            new byte[]{2, 2},
            new byte[]{0, 3},
            new byte[]{-2, 2},
            new byte[]{-3, 0},
            new byte[]{-2, -2}
    };

    /**
     * These are indices into menuLabels, read through getMenuLabel, so they pick five of its
     * entries in this order.
     */
    public static final short[] menuItemLabels = new short[]{0, 1, 4, 6, 7};
    private static String[]  menuLabels= new String[]{
            "\u65b0\u6e38\u620f","\u7ee7\u7eed\u6e38\u620f","\u8c03\u51fa\u8bb0\u5f55",

            "\u6392\u884c\u699c", "\u6e38\u620f\u8bbe\u7f6e",

            "\u5e2e\u52a9\u8bf4\u660e","\u5e2e\u52a9\u8bf4\u660e","\u9000\u51fa", "",

             "\u6e38\u620f\u7b80\u4ecb", "\u4f7f\u7528\u89c4\u5219",

             "\u64cd\u4f5c\u65b9\u6cd5",

             "\u5ba2\u670d\u4fe1\u606f", "......1\u6e38\u620f\u7b80\u4ecb\u5177\u4f53\u5185\u5bb9", "......2\u4f7f\u7528\u89c4\u5219\u5177\u4f53\u5185\u5bb9",

             "......3\u64cd\u4f5c\u65b9\u6cd5\u5177\u4f53\u5185\u5bb9",
             "......4\u5ba2\u670d\u4fe1\u606f\u5177\u4f53\u5185\u5bb9", "Music",
             "Loading...", "OK", "BACK", "\u8bf7\u8f93\u5165\u59d3\u540d\uff1a",

            "\u9009\u62e9", "\u540e\u9000", "", "On", "Off", "",
                "",  "","Key 2,8,4,6 - Control   the net.                Key 5 - Catch the gold- fish.                   If you catch 10 goldfishin time, you will win.",
            "Key 2,8,4,6 - Control   the net.                Key 5 - Catch the gold- fish.                   Who will win, if he     catch 20 goldfish first.",
             "The net of players will move in random.         Key 1 - player1 catch   goldfish.               Key 3 - player2 catch   goldfish.               Who will win, if he     catch 20 goldfish first.",
             "Key 2,8,4,6 - Control   the collimator.         Key 5 - Fire.           There are 10 A total of 10 bullets. If you all  hit the targets, you    will win.",
              "The collimator move     vertically in random    speed.The toy move hori-zontal in random speed. According to ballistic, judge the timing of     shoting and press key 5.Who will win, if he get 20 scores first.",
             "The collimator move     vertically              automatically.The toy   move horizontal auto-   matically.              According to ballistic, judge the timing of     shoting and press key 5.Key 1 - player1 fires.  Key 3 - player2 fires.  Who will win, if he get 20 scores first."

    
    };

    public static final byte[][] sceneLayouts;

    public static byte[][][] sceneFaces;

    /**
     * Indexed as [scene][entry][choice] by getDialogueLine. Entries hold one to three strings, so
     * a valid choice depends on the entry, and an index past its length throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String[][][] dialogueLines;
    private static Random random;

    /**
     * menuLabels is private, so this accessor is the only way other classes reach the label
     * strings.
     */
    public static final String getMenuLabel(int index) {
        return menuLabels[index];
    }

    public static final String getDialogueLine(int scene, int entry, int choice) {
        return dialogueLines[scene][entry][choice];
    }

    static {
        // Each layout row ends in 9 and is one entry longer than the sceneFaces and dialogueLines
        // rows of the same index (18/17, 15/14, 8/7).
        sceneLayouts = new byte[][]{new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 2, 0, 0, 0, 0, 0, 0, 9}, new byte[]{2, 2, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 9}, new byte[]{2, 2, 2, 2, 2, 2, 1, 9}};

        sceneFaces = new byte[][][]{new byte[][]{new byte[]{5}, new byte[]{5}, new byte[]{5}, new byte[]{5}, new byte[]{5}, new byte[1], new byte[1], new byte[1], new byte[1], new byte[]{0, 3}, new byte[]{0, 1}, new byte[1], new byte[1], new byte[1], new byte[1], new byte[1], new byte[1]}, new byte[][]{new byte[]{1, 0, 0}, new byte[]{1, 0, 0}, new byte[]{1, 0, 0}, new byte[1], new byte[1], new byte[1], new byte[1], new byte[1], new byte[1], new byte[1], new byte[1], new byte[1], new byte[1], new byte[3]}, new byte[][]{new byte[]{2, 0, 0}, new byte[]{2, 0, 0}, new byte[]{2, 0, 0}, new byte[]{5, 0, 0}, new byte[]{5, 0, 0}, new byte[]{5, 5, 0}, new byte[]{5, 5, 0}}};

        dialogueLines = new String[][][]{new String[][]{new String[]{"(Today is Summer Festi- val. Mary and I have a  date.)"}, new String[]{"(Here is Hikawa Jinja.  Temple fair will be doneevery summer.)"}, new String[]{"(Very lively temple!    There are many deliciousfoods and many games.)"}, new String[]{"Mary doesn't come yet."}, new String[]{"Hello!"}, new String[]{"Sorry, you must wait a  long time."}, new String[]{"(Mary is my favorite    girl and we grow up     together.)"}, new String[]{"Why are you so bemused?"}, new String[]{"(How can I anwser?)", "You are very beautiful.", "Why do you come so late?"}, new String[]{"Really?!Thank you!", "I dressed for a long    time"}, new String[]{"(Well, she seems very   happy.)", "She seems not happy."}, new String[]{"It is lively there.     Let's go! Where do you  want to play?"}, new String[]{"I want to catch goldfish. You promise me before."}, new String[]{"Yeah!"}, new String[]{"I want to catch 10 gold-fish!"}, new String[]{"Ok, let me try!"}, new String[]{"Good luck!"}}, new String[][]{new String[]{"(I only catch a few     fishes.)", "It is almost ten!", "(That's great! I catchedso much)"}, new String[]{"Disappoited! Let me lookforward dashed. ", "Regretfully a little! ", "Really capable! Wow!    What lovely goldfish is!"}, new String[]{"She is disappointed.", "Regretfully a little!", "Ah, Mary is happy."}, new String[]{"Look! There are a stall of shooting."}, new String[]{"What lovely dolls are!"}, new String[]{"But a few dolls look    strange."}, new String[]{"Mary, I am not boasting,I am also good at shoot-ing."}, new String[]{"Really?"}, new String[]{"which one do you want?"}, new String[]{"I want that one!"}, new String[]{"Boy Doll, puppet doll,  lucky cat, and lollipops"}, new String[]{"Ok, let me try!"}, new String[]{"Good luck!!"}, new String[]{"(This time I must recallmy face.)", "(This time I must suc-  cess.)", "(Ok, come on!)"}}, new String[][]{new String[]{"What many strange dolls are! Loathsomely!", "Great!I am amused, how- ever I havn't got the   doll I most want."}, new String[]{"She is crying.", "(also distance a little)", "Mary, you are so excitedthat everyone looks us."}, new String[]{"Sorry, Let you lose     face. I want to go home now. ", "It is very nice today.  I will go home now. ", "OK"}, new String[]{"Mary!(She runs away.)", "Let's go to watch fire- works, do you?", "Fireworks will be set   off, let's go!"}, new String[]{"(Today is terrible!)", "Mum is waiting for me.  See you again, bye-bye!", "Bye!"}, new String[]{"(Hope the time can be   reversed!)", "(Unfortunately!)", "(Mary and I hand-in-handto watch the fireworks. That's a good night.)"}, new String[]{"Challenge again?", "Yes", "No"}}};
        // Help texts are read here but the result is not kept
        loadHelpLines("/help0.txt");
        loadHelpLines("/help1.txt");
        loadHelpLines("/help2.txt");
        loadHelpLines("/help3.txt");
        // Created after the help files load; nextPositiveInt and randomRange both draw from this
        // single instance.
        random= new Random();
    }

    public static String[] splitText(String text, int width) {
        Vector vector = new Vector();
        int start = 0;
        int end = width;
        // Cuts text into pieces of width chars, with the remainder as the last piece; width must be
        // positive. "abcdefg" with 3 gives "abc", "def", "g", and an empty text gives one empty
        // piece.
        while (end < text.length() && end != -1) {
            vector.addElement(text.substring(start, end));
            start = end;
            end += width;
        }
        // The loop stops once end reaches the text length, so a text whose length is a multiple of
        // width, such as "abcdef" with 3, ends with "def" and no extra empty piece.
        vector.addElement(text.substring(start));
        String[] pieces = new String[vector.size()];
        for (int i = 0; i < vector.size(); i++) {
            pieces[i] = (String) vector.elementAt(i);
        }
        return pieces;
    }

    // Reads UTF-16 text lines (CR LF separated) until the stream ends
    private static String[] loadHelpLines(String name) {
        // These buffers hold at most 30 lines of 40 chars each, with lengths recording how much of
        // each row is used.
        char[][] chars = new char[30][40];
        int length = 0;
        int count = 0;
        int[] lengths = new int[30];
        // The leading slash makes getResourceAsStream look the name up from the root of the
        // application's resources.
        InputStream stream = new Object().getClass().getResourceAsStream(name);
        DataInputStream dataInputStream = new DataInputStream(stream);
        try {
            // The first char of the stream is read and dropped before any line starts. A failure
            // at this point is ignored, and the loop below then meets the same end of input.
            dataInputStream.readChar();
        } catch (IOException e) {
        }
        while (true) {
            try {
                char readChar;
                // readChar takes two bytes, high byte first. A CR closes the current line, and the
                // char after it, expected to be LF, is read and dropped.
                if ((readChar = dataInputStream.readChar()) == '\r') {
                    lengths[count] = length;
                    count++;
                    length = 0;
                    dataInputStream.readChar();
                } else {
                    chars[count][length] = readChar;
                    length++;
                }
            } catch (Exception e2) {
                try {
                    dataInputStream.close();
                } catch (IOException e3) {
                }
                // The last line may end with no CR.
                if (length > 0) {
                    lengths[count] = length;
                    count++;
                }
                String[] lines = new String[count];
                for (int i = 0; i < count; i++) {
                    // Only the first lengths[i] chars of each row become text, so unused buffer
                    // space never reaches the strings.
                    lines[i] = String.valueOf(chars[i], 0, lengths[i]);
                }
                return lines;
            }
        }
    }

    /**
     * Returns null if createImage throws, so a Sprite built on a missing image fails later when it
     * calls getWidth.
     */
    public static final Image loadImage(String name) {
        Image image = null;
        try {
            image = Image.createImage(name);
        } catch (Exception e) {
        }
        return image;
    }

    public static int nextPositiveInt() {
        // Shifting left by one and then unsigned right by one clears the sign bit, giving 0 to
        // Integer.MAX_VALUE. For example, -1 (all ones) becomes 2147483647.
        return random.nextInt() << 1 >>> 1;
    }

    public static int randomRange(int min, int max) {
        // Both bounds are inclusive and max must be at least min; for example randomRange(3, 5) takes
        // n % 3 + 3 and gives 3, 4 or 5.
        return (nextPositiveInt() % ((max - min) + 1)) + min;
    }

    /**
     * The clip stays set to this rectangle after return, so drawing that follows and needs a
     * larger area must set its own clip, as Sprite's draw methods do.
     */
    public static void drawClippedImage(Graphics graphics, Image image, int srcX, int srcY, int width, int height, int x, int y) {
        graphics.setClip(x, y, width, height);
        // Shifts the whole image so source point (srcX, srcY) lands at (x, y).
        graphics.drawImage(image, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
    }

    public static void tickTimeLeft() {
        // Keeps timeLeft from going below zero.
        if (timeLeft > 0) {
            timeLeft--;
        }
    }

    /**
     * The same anchor is passed to all nine drawString calls, so the outline copies line up with
     * the main text for any alignment.
     */
    public static void drawOutlinedText(Graphics graphics, String text, int x, int y, int anchor, int color, int outlineColor) {
        graphics.setColor(outlineColor);
        // The eight one-pixel offsets draw the outline in outlineColor first, so the centred copy in
        // color must come last to sit on top.
        graphics.drawString(text, x + 1, y, anchor);
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x, y + 1, anchor);
        graphics.drawString(text, x, y - 1, anchor);
        graphics.drawString(text, x + 1, y + 1, anchor);
        graphics.drawString(text, x - 1, y - 1, anchor);
        graphics.drawString(text, x - 1, y + 1, anchor);
        graphics.drawString(text, x + 1, y - 1, anchor);
        graphics.setColor(color);
        graphics.drawString(text, x, y, anchor);
    }

    // Draws digits right to left from a digit strip; digits == 0 means use the value's own digit count
    public static void drawNumber(Graphics graphics, Image image, int right, int y, int digitWidth, int digitHeight, int value, int digits) {
        if (digits == 0) {
            // Counts digits for values below ten million. Larger values still get 7, so only their
            // low seven digits show, and zero or negative values get 1. For example, 4093 gives 4.
            digits = value >= 1000000 ? 7 : value >= 100000 ? 6 : value >= 10000 ? 5 : value >= 1000 ? 4 : value >= 100 ? 3 : value >= 10 ? 2 : 1;
        }
        // Place 0 is the units digit, drawn in the rightmost cell. If digits is larger than the
        // value's length, the extra places show digit 0, so value 42 with digits 4 draws 0042.
        for (int place = 0; place < digits; place++) {
            // Digit place gets a digitWidth-wide cell left of right - place * digitWidth, so right is
            // the right edge of the number.
            graphics.setClip((right - digitWidth) - (place * digitWidth), y, digitWidth, digitHeight);
            // Shifting right by digit * digitWidth shows the cell that many widths from the strip's
            // right edge. For value = 4093 and place = 2, 4093 / 100 % 10 = 0.
            graphics.drawImage(image, (right - (digitWidth * place)) + ((value / power(10, place)) % 10) * digitWidth, y, Graphics.TOP | Graphics.RIGHT);
        }
    }

    /**
     * Computes base to a non-negative exponent by repeated multiplication. For example, power(10,
     * 3) starts at 10 and multiplies twice to reach 1000, while exponent 0 returns 1 for any base.
     */
    private static int power(int base, int exponent) {
        int result = base;
        switch (exponent) {
            case 0:
                return 1;
            case 1:
                return result;
            default:
                for (int k = 0; k < exponent - 1; k++) {
                    result *= base;
                }
                return result;
        }
    }
}
