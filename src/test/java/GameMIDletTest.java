/*
 * Plays the game end to end in a headless MicroEmulator. A class setup starts the MIDlet once. The
 * tests press keys through the emulator's display and read or write the screen's and GameData's
 * fields by reflection. Most tests end on the menu, state 2, where the next one starts with choose
 * or newGame. Key presses are paced by animTick frames, and each wait polls with a time limit and
 * then asserts, so a stuck game fails instead of hanging. Field writes place fish and dolls and
 * set scores and timers, so each outcome is reached quickly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator, headless, and plays it by its keys. One MIDlet serves all the
 * tests, in the order of their names; the last one ends it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameMIDletTest {

    /**
     * The soft-key codes -6 and -7 are the ones keyBits turns into bits 17 and 18; the rest are
     * left to getGameAction in keyBits to map onto the arrows and FIRE.
     */
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, RIGHT = -4, FIRE = -5;

    /**
     * GameData as the running MIDlet loaded it, set in startMIDlet; every static read and write of
     * the tests goes through it.
     */
    static Class gameData;

    @BeforeClass
    public static void startMIDlet() throws Exception {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--appclasspath", "target/classes", "GameMIDlet"});
        // Polls for up to 200 × 50 ms, ten seconds, until the MIDlet, its display and a shown
        // screen all exist, since every helper reaches the game through display().getCurrent().
        for (int i = 0; i < 200 && (MIDletBridge.getMIDletAccess() == null || display() == null || display().getCurrent() == null); i++) {
            Thread.sleep(50);
        }
        // Loaded through the screen's class loader so the statics touched are those the game uses,
        // not those of a second GameData class under the test's loader.
        gameData = screen().getClass().getClassLoader().loadClass("GameData");
    }

    @Test
    public void t01StartScreenLeadsToMenuOfFiveItems() throws Exception {
        // State 6 is the start screen set by the BaseScreen constructor; any key, here '0', opens
        // the menu.
        assertEquals(6, screenInt("state"));
        press('0');
        waitState(2);
        assertEquals(0, screenInt("menuChoice"));
        // UP wraps through (0 + 4) % 5 to Exit, the last item; DOWN goes back with (4 + 1) % 5 =
        // 0.
        press(UP);
        assertEquals(4, screenInt("menuChoice"));
        press(DOWN);
        assertEquals(0, screenInt("menuChoice"));
    }

    @Test
    public void t02GoldfishAgainstThePhone() throws Exception {
        // Page 1 gives variant (1 - 1) / 2 = 0, the goldfish, versusPhone from 1 % 2 == 1, and
        // rules 30 + 0 + 1 = 31 on loading state 1.
        newGame(1, 1, 31);
        // Up to 20 tries: every fish is moved onto player 0's position before '5' launches the
        // net, and six frames give the catch time to count.
        for (int i = 0; i < 20 && playerInt(0, "score") == 0; i++) {
            placeFishAt(0);
            press('5');
            waitFrames(6);
        }
        assertTrue(playerInt(0, "score") > 0);
        // No key is pressed here, so only the phone's own play can raise player 1's score; up to
        // 100 tries of two frames.
        for (int i = 0; i < 100 && playerInt(1, "score") == 0; i++) {
            placeFishAt(1);
            waitFrames(2);
        }
        assertTrue(playerInt(1, "score") > 0);
        leaveRound();
    }

    @Test
    public void t03GoldfishForTwoPlayersEndsOnlyOnUnequalScores() throws Exception {
        newGame(2, 1, 32);
        pressBothPlayers();
        setPlayer(0, "score", 20);
        setPlayer(1, "score", 20);
        // Equal scores keep the round in subPhase 1; one point more lets it reach subPhase 2 and
        // then the result panel, state 12.
        waitFrames(5);
        assertEquals(1, dataInt("subPhase"));
        setPlayer(1, "score", 21);
        waitData("subPhase", 2);
        waitState(12);
        // Any key on the result panel clears GameData.players before showing the menu, which the
        // next assert checks.
        press('0');
        waitState(2);
        assertNull(data("players"));
    }

    @Test
    public void t04ShootingAgainstThePhone() throws Exception {
        // Page 3: variant 1, the shooting, against the phone, on loading state 14 with rules 30 +
        // 3 + 1 = 34.
        newGame(3, 14, 34);
        press('5');
        assertTrue(player(0, "launched"));
        // A good doll worth 1 point, halted under player 0's shot, must add exactly one point.
        placeDollAt(0, 1);
        waitPlayer(0, "score", new Integer(1));
        waitPlayer(1, "launched", Boolean.TRUE);
        // Twenty points are expected to end the round on the result panel.
        setPlayer(0, "score", 20);
        waitState(12);
        press('0');
        waitState(2);
    }

    @Test
    public void t05ShootingForTwoPlayers() throws Exception {
        newGame(4, 14, 35);
        pressBothPlayers();
        leaveRound();
    }

    @Test
    public void t06PauseResumeQuitAndContinue() throws Exception {
        newGame(2, 1, 32);
        // Kept to prove that Continue later resumes this very round instead of making a new one.
        Object players = data("players");
        // The right soft key pauses into state 13; there the left soft key resumes and the right
        // one quits to the help page.
        press(SOFT_RIGHT);
        waitState(13);
        press(SOFT_LEFT);
        waitState(4);
        press(SOFT_RIGHT);
        waitState(13);
        press(SOFT_RIGHT);
        waitState(3);
        press('0');
        waitState(2);
        // After quitting, the menu is expected to open on Continue, item 1, and FIRE there returns
        // to state 4 because players is still set.
        assertEquals(1, screenInt("menuChoice"));
        press(FIRE);
        waitState(4);
        assertSame(players, data("players"));
        leaveRound();
    }

    @Test
    public void t07MusicPlaysInARoundWhileSwitchedOn() throws Exception {
        // Settings is item 2, state 11; the first FIRE toggle is expected to leave the music on.
        choose(2);
        press(FIRE);
        waitState(11);
        press(FIRE);
        assertTrue(((Boolean) data("musicEnabled")).booleanValue());
        press(SOFT_LEFT);
        waitState(2);
        newGame(2, 1, 32);
        // 400 is Player.STARTED: a round, state 4, starts the music.
        assertEquals(400, playerState());
        press(SOFT_LEFT);
        waitState(3);
        // setState stops the music for every state but 4, so on the help page the player is no
        // longer STARTED.
        assertTrue(playerState() != 400);
        press('0');
        waitState(2);
        choose(2);
        press(FIRE);
        waitState(11);
        press(RIGHT);
        assertFalse(((Boolean) data("musicEnabled")).booleanValue());
        press(SOFT_RIGHT);
        waitState(2);
    }

    @Test
    public void t08HelpAndBack() throws Exception {
        choose(3);
        press(FIRE);
        waitState(3);
        press('0');
        waitState(2);
    }

    @Test
    public void t09PhonePausesAndResumesTheMIDlet() throws Exception {
        Object screen = screen();
        // pauseApp must stop the game loop, so animTick stays the same across the two reads 300 ms
        // apart.
        MIDletBridge.getMIDletAccess().pauseApp();
        Thread.sleep(300);
        int tick = dataInt("animTick");
        Thread.sleep(300);
        assertEquals(tick, dataInt("animTick"));
        MIDletBridge.getMIDletAccess().startApp();
        Thread.sleep(300);
        // startApp must resume the same screen and state and restart the loop, which moves
        // animTick and answers keys again.
        assertSame(screen, screen());
        assertEquals(2, screenInt("state"));
        assertTrue(tick != dataInt("animTick"));
        int item = screenInt("menuChoice");
        press(DOWN);
        assertEquals((item + 1) % 5, screenInt("menuChoice"));
        // A pause while the start view is shown, before startMainApp has made the screen.
        MIDletBridge.getMIDletAccess().pauseApp();
        // After this call and the next pause and start, the MIDlet is expected back on the start
        // screen, state 6.
        MIDletBridge.getCurrentMIDlet().getClass().getMethod("constructorMainApp").invoke(MIDletBridge.getCurrentMIDlet());
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        Thread.sleep(300);
        waitState(6);
        press('0');
        waitState(2);
    }

    @Test
    public void t10StoryFromNewGame() throws Exception {
        // Page 0 starts the story in state 7, scene 0; rules -1 skips the loading-screen checks.
        newGame(0, 7, -1);
        assertEquals(0, screenInt("scene"));
        // Plain entries advance on any key; entry 8 is the question.
        for (int i = 0; i < 20 && screenInt("entry") < 8; i++) {
            press('0');
        }
        // The question: the second answer sets choice 1, which picks the next lines.
        press(DOWN);
        press(FIRE);
        assertEquals(1, screenInt("choice"));
        assertEquals(9, screenInt("entry"));
        // The end entry of scene 0 sets storyMode and 600 time units, then opens the goldfish
        // loading screen with rules 30 + 3 × 0 + 0 = 30.
        pressUntilState(1);
        assertTrue(((Boolean) data("storyMode")).booleanValue());
        assertEquals(600, dataInt("timeLeft"));
        assertLabels(30);
        startRound();
        // A score of 8 with one time unit left ends the round, and the next scene opens with the
        // choice the round's endType gives.
        setPlayer(0, "score", 8);
        setData("timeLeft", new Integer(1));
        waitState(7);
        assertEquals(1, screenInt("scene"));
        assertEquals(1, screenInt("choice"));
        // The end of scene 1 starts the shooting round: ten shots, rules 30 + 3 + 0 = 33, state
        // 14.
        pressUntilState(14);
        assertEquals(10, dataInt("shotsLeft"));
        assertLabels(33);
        startRound();
        // One shot at a wrong doll: it is counted once, however long its x mark shows.
        press('5');
        placeDollAt(0, -1);
        waitField(doll(), "hit", Boolean.TRUE);
        waitFrames(12);
        assertEquals(1, dataInt("wrongHits"));
        assertEquals(9, dataInt("shotsLeft"));
        setData("shotsLeft", new Byte((byte) 0));
        waitState(7);
        assertEquals(2, screenInt("scene"));
        assertEquals(1, screenInt("choice"));
        // Entry 6 of scene 2 is the question; FIRE on option 0 sets choice 0, which at the scene's
        // end starts scene 0 again.
        for (int i = 0; i < 20 && screenInt("entry") < 6; i++) {
            press('0');
        }
        // "Challenge again?" Yes: the story starts again.
        press(FIRE);
        waitFrames(2);
        assertEquals(7, screenInt("state"));
        assertEquals(0, screenInt("scene"));
        assertEquals(0, screenInt("entry"));
    }

    @Test
    public void t11StoryRoundsPickTheNextSceneByTheirResult() throws Exception {
        // Each pair is a score and the choice the next scene must open with: 6 gives 0, 9 gives 1,
        // 10 gives 2.
        int[][] fish = {{6, 0}, {9, 1}, {10, 2}};
        for (int i = 0; i < fish.length; i++) {
            storyRound(0);
            setPlayer(0, "score", fish[i][0]);
            setData("timeLeft", new Integer(1));
            waitState(7);
            assertEquals(fish[i][1], screenInt("choice"));
        }
        // All five good dolls; fewer wrong ones than wrongHitLimit; as many.
        int[][] dolls = {{5, 0, 2}, {0, 2, 1}, {0, 3, 0}};
        for (int i = 0; i < dolls.length; i++) {
            storyRound(1);
            for (int k = 0; k < dolls[i][0]; k++) {
                ((boolean[]) data("goodDollsHit"))[k] = true;
            }
            setData("wrongHits", new Byte((byte) dolls[i][1]));
            setData("shotsLeft", new Byte((byte) 0));
            waitState(7);
            assertEquals(dolls[i][2], screenInt("choice"));
        }
        for (int i = 0; i < 20 && screenInt("entry") < 6; i++) {
            press('0');
        }
        // "Challenge again?" No: the menu.
        press(DOWN);
        // Option 1 sets choice 1, so the end of scene 2 shows the menu.
        press(FIRE);
        waitState(2);
    }

    @Test
    public void t99ExitEndsTheMIDlet() throws Exception {
        choose(4);
        press(FIRE);
        // Exit calls destroyApp(true); this loop waits up to 100 × 50 ms, five seconds, for the
        // emulator to drop the MIDlet.
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet().getClass().getName().equals("GameMIDlet"); i++) {
            Thread.sleep(50);
        }
        assertFalse(MIDletBridge.getCurrentMIDlet().getClass().getName().equals("GameMIDlet"));
    }

    // From the menu, New Game's page, its rules on the loading screen, and the round under way.
    static void newGame(int page, int loadingState, int rules) throws Exception {
        choose(0);
        press(FIRE);
        // Each RIGHT turns one page by (page + 1) % 5, starting from page 0.
        for (int i = 0; i < page; i++) {
            press(RIGHT);
        }
        press(FIRE);
        waitState(loadingState);
        // A negative rules value means no loading screen and no round to start.
        if (rules >= 0) {
            assertLabels(rules);
            startRound();
        }
    }

    // Keys 1 and 3 launch the nets or shots of the two players.
    static void pressBothPlayers() throws Exception {
        press('1');
        assertTrue(player(0, "launched"));
        press('3');
        assertTrue(player(1, "launched"));
    }

    // The left soft key leaves the round for the help page, and a key shows the menu.
    static void leaveRound() throws Exception {
        press(SOFT_LEFT);
        waitState(3);
        press('0');
        waitState(2);
    }

    static void startRound() throws Exception {
        // The key only starts the round once the loading screen has set ready; the round is under
        // way at state 4 and subPhase 1.
        waitField(screen(), "ready", Boolean.TRUE);
        press('0');
        waitState(4);
        waitData("subPhase", 1);
    }

    // Jumps to the end of a story scene, which starts its round.
    static void storyRound(int scene) throws Exception {
        // scene and entry are private to BaseScreen, which field reaches by walking up from the
        // screen's class; entries 17 and 14 are the ones this test expects to end scenes 0 and 1.
        field(screen().getClass(), "scene").set(screen(), new Byte((byte) scene));
        field(screen().getClass(), "entry").set(screen(), new Byte((byte) (scene == 0 ? 17 : 14)));
        // Going through setState clears the keys as any state change does; drawScene then finds
        // the end entry and starts the round.
        screen().getClass().getMethod("setState", new Class[] {byte.class}).invoke(screen(), new Object[] {new Byte((byte) 7)});
        waitState(scene == 0 ? 1 : 14);
        startRound();
    }

    static void choose(int item) throws Exception {
        waitState(2);
        // The menu wraps over five items, so at most four DOWN presses reach any item.
        for (int i = 0; i < 5 && screenInt("menuChoice") != item; i++) {
            press(DOWN);
        }
    }

    static void pressUntilState(int state) throws Exception {
        for (int i = 0; i < 30 && screenInt("state") != state; i++) {
            press('0');
        }
        waitState(state);
    }

    static void assertLabels(int label) throws Exception {
        String[] labels = (String[]) field(screen().getClass(), "labels").get(screen());
        String text = "";
        for (int i = 0; i < labels.length; i++) {
            // Each line must fit the 24 columns given to splitText, and joined with no separator
            // they must give the whole label back.
            assertTrue(labels[i].length() <= 24);
            text += labels[i];
        }
        assertEquals(gameData.getMethod("getMenuLabel", new Class[] {int.class}).invoke(null, new Object[] {new Integer(label)}), text);
    }

    static void placeFishAt(int player) throws Exception {
        Object[] fish = (Object[]) data("fish");
        for (int i = 0; i < fish.length; i++) {
            // Both the whole coordinates and the exact ones, a hundred times larger, are set, so
            // each fish sits on the player's position.
            setField(fish[i], "posX", new Integer(playerInt(player, "posX")));
            setField(fish[i], "posY", new Integer(playerInt(player, "posY")));
            setField(fish[i], "exactX", new Integer(playerInt(player, "posX") * 100));
            setField(fish[i], "exactY", new Integer(playerInt(player, "posY") * 100));
        }
    }

    // Stops the first doll where the shot of the player will land; positive points make a good doll.
    static void placeDollAt(int player, int points) throws Exception {
        setField(doll(), "posX", new Integer(playerInt(player, "posX")));
        setField(doll(), "posY", new Integer(playerInt(player, "posY")));
        // Speed 0 keeps the doll where it is placed until the shot lands.
        setField(doll(), "speed", new Integer(0));
        setField(doll(), "points", new Byte((byte) points));
    }

    static Object doll() throws Exception {
        return ((Object[]) data("dolls"))[0];
    }

    static int playerState() throws Exception {
        // The private player of BaseScreen; Player is loaded through the screen's class loader so
        // getState is looked up on the interface the game's player implements.
        Object player = field(screen().getClass(), "player").get(screen());
        Class type = screen().getClass().getClassLoader().loadClass("javax.microedition.media.Player");
        return ((Integer) type.getMethod("getState", new Class[0]).invoke(player, new Object[0])).intValue();
    }

    // Holds the key for two frames and lets one more pass after it.
    static void press(int code) throws Exception {
        // Two held frames let a paint see the key, and the frame after the release lets the screen
        // act on it before the test reads any field.
        display().keyPressed(code);
        waitFrames(2);
        display().keyReleased(code);
        waitFrames(1);
    }

    static void waitFrames(int frames) throws Exception {
        for (int i = 0; i < frames; i++) {
            int tick = dataInt("animTick");
            // Waits for animTick to change, at most 100 × 10 ms per frame; while the loop is
            // stopped it gives up without failing, and as only a change is looked for, the wrap at
            // 120 does no harm.
            for (int k = 0; k < 100 && dataInt("animTick") == tick; k++) {
                Thread.sleep(10);
            }
        }
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Object screen() {
        return display().getCurrent();
    }

    static Field field(Class type, String name) throws Exception {
        // Fields such as state belong to BaseScreen while the shown screen is a subclass, so the
        // search climbs the superclasses; setAccessible opens private fields.
        for (; type != null; type = type.getSuperclass()) {
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    static int screenInt(String name) throws Exception {
        // Number covers both the byte and the int fields.
        return ((Number) field(screen().getClass(), name).get(screen())).intValue();
    }

    static Object data(String name) throws Exception {
        return field(gameData, name).get(null);
    }

    static int dataInt(String name) throws Exception {
        return ((Number) data(name)).intValue();
    }

    static void setData(String name, Object value) throws Exception {
        field(gameData, name).set(null, value);
    }

    static Object playerField(int player, String name) throws Exception {
        Object p = ((Object[]) data("players"))[player];
        return field(p.getClass(), name).get(p);
    }

    static int playerInt(int player, String name) throws Exception {
        return ((Number) playerField(player, name)).intValue();
    }

    static boolean player(int player, String name) throws Exception {
        return ((Boolean) playerField(player, name)).booleanValue();
    }

    static void setPlayer(int player, String name, int value) throws Exception {
        setField(((Object[]) data("players"))[player], name, new Integer(value));
    }

    static void setField(Object owner, String name, Object value) throws Exception {
        field(owner.getClass(), name).set(owner, value);
    }

    static void waitState(int state) throws Exception {
        // A Byte because state is a byte and waitField compares with equals, which never matches
        // an Integer with a Byte.
        waitField(screen(), "state", new Byte((byte) state));
    }

    static void waitData(String name, int value) throws Exception {
        // Up to 300 × 50 ms, fifteen seconds; on timeout the assert message names the field.
        for (int i = 0; i < 300 && dataInt(name) != value; i++) {
            Thread.sleep(50);
        }
        assertEquals(name, value, dataInt(name));
    }

    static void waitPlayer(int player, String name, Object value) throws Exception {
        Object p = ((Object[]) data("players"))[player];
        waitField(p, name, value);
    }

    // Waits up to 20 seconds for a field to take a value.
    static void waitField(Object owner, String name, Object value) throws Exception {
        Field f = field(owner.getClass(), name);
        for (int i = 0; i < 400 && !value.equals(f.get(owner)); i++) {
            Thread.sleep(50);
        }
        assertEquals(name, value, f.get(owner));
    }
}
