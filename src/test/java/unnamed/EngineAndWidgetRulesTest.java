/*
 * Checks the client's engine and widget rules by reflection through Phone, with one JUnit test per
 * rule. Most tests run inside held(), which swaps the current scene for null and waits until
 * MainCanvas has dropped it, so the game loop stops touching the state under test; the scene comes
 * back afterwards. heldWithoutDialogs and heldWithStore build on held(), saving and restoring
 * Painter's dialog answer or the record size limit. Input is faked by writing MainCanvas's key and
 * touch fields (press, tap), and engine objects are built as bytes (decal, sprite) and stored with
 * keep before being fetched. Names starting with t2 and ids from 31010 up keep the test's objects
 * apart from the client's.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.Calendar;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Rules the screens rest on: engine objects (byte format, where they come from, the memory bound),
 * named sprites and animations, the modal dialog and text page, and the widget registries (button
 * groups, lists, tab strips, scroll panels) driven by input recorded as the canvas records it. The
 * game loop is held while a test drives shared state; the test's own names keep the screens apart.
 */
public class EngineAndWidgetRulesTest {
    /**
     * Single-bit key flags as the canvas records them in keyPressedBits, so press() can write one
     * of them directly.
     */
    private static final int UP = 1, DOWN = 2, LEFT = 4, RIGHT = 8, FIRE = 65536, RIGHT_SOFT = 262144;

    /**
     * A test body allowed to throw anything, so assertion errors and reflective failures pass
     * through held() and its finally blocks unchanged.
     */
    interface Body {
        void run() throws Throwable;
    }

    @BeforeClass
    public static void started() throws Exception {
        // Starts the client for the whole class, then waits up to 30 s until it has left state 0
        // and has a current scene, because held() needs a scene it can take away and give back.
        Phone.start();
        Phone.waitFor(30000, () -> Phone.state() != 0 && call("SceneManager", "getCurrentScene") != null);
    }

    private static Object call(String type, String method, Object... args) throws Exception {
        return Phone.call(type, method, args);
    }

    private static int num(String type, String method, Object... args) throws Exception {
        // Goes through Number because reflective calls come back boxed, and the client's methods
        // return shorts, bytes and ints alike.
        return ((Number) Phone.call(type, method, args)).intValue();
    }

    private static int field(String type, String field) throws Exception {
        return ((Number) Phone.get(type, field)).intValue();
    }

    private static void set(String type, String field, Object value) throws Exception {
        // Writes a static field of a client class, opening private ones with setAccessible; the
        // tests use it both to fake input and to put saved values back.
        Field f = Phone.type(type).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** A public method of a client object. */
    private static Object inv(Object target, String method, Object... args) throws Throwable {
        // Takes the first public method with a matching name and argument count; overloads with
        // the same count are not told apart, so whichever getMethods lists first is used.
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                // Bound to the target, the handle's invokeWithArguments adapts boxed arguments to
                // primitive parameters, for example an Integer id to an int.
                return MethodHandles.lookup().unreflect(m).bindTo(target).invokeWithArguments(args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    /**
     * Runs the body with the game loop held between frames (its scene taken away), at a moment the
     * check holds; the input is forgotten afterwards.
     */
    private static void held(Phone.Check quiet, Body body) throws Throwable {
        Object scene;
        // Each attempt takes the scene away and waits for the canvas to drop it. If the check
        // fails, the scene goes back and the loop runs for another 200 ms before the next try, for
        // up to 30 s in all.
        for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(200)) {
            scene = call("SceneManager", "getCurrentScene");
            call("SceneManager", "setScene", (Object) null);
            // Waits on MainCanvas's own field rather than only SceneManager's, so the body starts
            // only once the canvas itself is running without a scene.
            assertTrue(Phone.waitFor(30000, () -> Phone.get("main.MainCanvas", "currentScene") == null));
            if (quiet.holds()) {
                break;
            }
            call("SceneManager", "setScene", scene);
            // After 30 s without a quiet moment the test fails; the scene has already been given
            // back, so the client keeps running.
            assertTrue("the client comes to a quiet moment", System.currentTimeMillis() < end);
        }
        try {
            body.run();
        } finally {
            // Input is cleared before the scene returns, so keys and taps faked by the body never
            // reach the client's own screens.
            call("Input", "clear");
            call("SceneManager", "setScene", scene);
        }
    }

    /** held() while the client has no dialog or text page of its own open; the dialog's answer is put back. */
    private static void heldWithoutDialogs(Body body) throws Throwable {
        // Quiet means Painter is in state 0, with no dialog shown and the text page hidden, so the
        // body's dialogs never replace one the client opened.
        held(() -> field("Painter", "state") == 0 && !(Boolean) Phone.get("Painter", "dialogShown")
                && !(Boolean) call("DialogManager", "isVisible"), () -> {
                    // The answer and pending values are saved first because the body's dialogs
                    // overwrite them, and they go back after its dialogs are closed.
                    Object result = Phone.get("Painter", "result"), pending = Phone.get("Painter", "pending");
                    try {
                        body.run();
                    } finally {
                        // Closes any dialog or text page the body left open before the saved
                        // answer is restored.
                        call("Painter", "hide");
                        call("DialogManager", "setVisible", false);
                        set("Painter", "result", result);
                        set("Painter", "pending", pending);
                    }
                });
    }

    /** held() with the record store taking objects of any size. */
    private static void heldWithStore(Phone.Check quiet, Body body) throws Throwable {
        held(quiet, () -> {
            // The record size limit is saved, raised to 65536 for the body, then restored in
            // finally even if the body fails.
            Object max = Phone.get("RecordCache", "maxRecordSize");
            set("RecordCache", "maxRecordSize", 65536);
            try {
                body.run();
            } finally {
                set("RecordCache", "maxRecordSize", max);
            }
        });
    }

    /** A key press as MainCanvas.keyPressed records it, earlier presses forgotten. */
    private static void press(int bit) throws Exception {
        // Clears only the keys, not the whole input as tap() does, then sets the single bit as a
        // fresh press.
        call("Input", "clearKeys");
        set("main.MainCanvas", "keyPressedBits", bit);
    }

    /** A pointer press at (x, y) as MainCanvas.pointerPressed records it. */
    private static void tap(int x, int y) throws Exception {
        // Clears all input, then records the position with touchState 1 as the pointer press.
        call("Input", "clear");
        set("main.MainCanvas", "touchX", x);
        set("main.MainCanvas", "touchY", y);
        set("main.MainCanvas", "touchState", (byte) 1);
    }

    /** A Decal (type 0) without pictures; rects are its frames, four numbers each. */
    private static byte[] decal(int w, int h, int... rects) {
        // Layout: type byte 0, width and height as shorts, a frame-count byte of rects.length / 4,
        // four shorts per frame, then a closing zero byte, so 7 + 2 * rects.length bytes. For
        // example, decal(16, 10, 0, 0, 10, 10, 10, 0, 6, 10) has 2 frames and 23 bytes.
        ByteBuffer b = ByteBuffer.allocate(7 + 2 * rects.length).put((byte) 0).putShort((short) w).putShort((short) h).put((byte) (rects.length / 4));
        for (int r : rects) {
            b.putShort((short) r);
        }
        return b.put((byte) 0).array();
    }

    /** A Sprite (type 1) on the decal: frame 0 (decal frame 0, anchor -3,4), frame 1 (decal frame 1, anchor 5,6); action 0 plays 0,1,0. */
    private static byte[] sprite(int decal) {
        // The decal id goes into bytes 1 and 2 as a big-endian short; it is the only part of the
        // bytes that varies.
        return new byte[] {1, (byte) (decal >> 8), (byte) decal, 2, 0, -1, -3, 0, 4, 1, 0, 5, 0, 6, 1, 3, 0, 1, 0};
    }

    private static Object object(int id, boolean cache) throws Exception {
        // The id is narrowed to short because getObject takes a short id; the flag is passed on
        // unchanged.
        return call("MemoryManager", "getObject", (short) id, cache);
    }

    /** Keeps the bytes as object id in the client's record store. */
    private static void keep(int id, byte[] data) throws Throwable {
        // Stores through the MemoryManager's own record store object and asserts that the store
        // reports success, so later lookups can find the bytes.
        assertTrue((Boolean) inv(Phone.get("MemoryManager", "records"), "store", id, data));
    }

    // ===== P02: engine objects, sprites, animations =====

    @Test
    public void layerReadBuildsEachObjectTypeAndRefusesUnknownOnes() throws Throwable {
        Object d = call("MemoryManager", "parse", decal(16, 10, 0, 0, 10, 10, 10, 0, 6, 10));
        // The second rect, 10, 0, 6, 10, is frame 1.
        assertArrayEquals(new short[] {10, 0, 6, 10}, (short[]) inv(d, "getFrameRect", 1));
        assertArrayEquals("frame -1 is the whole image", new short[] {0, 0, 16, 10}, (short[]) inv(d, "getFrameRect", -1));
        // the stand-in's placeholder: no frames, no pictures: one blank frame of the declared size
        Object blank = call("MemoryManager", "parse", new byte[] {0, 0, 32, 0, 32, 0, 0});
        // Same layout as decal(32, 32) with no rects: asking for frame 0 still gives a rect
        // covering the full 32 x 32 size.
        assertArrayEquals(new short[] {0, 0, 32, 32}, (short[]) inv(blank, "getFrameRect", 0));
        Object s = call("MemoryManager", "parse", sprite(31040));
        // Action 0 plays frames 0, 1, 0, so its length is 3 and step 1 is frame 1; frame 0's
        // anchor x is -3.
        assertEquals(3, inv(s, "getActionLength", 0));
        assertEquals(1, inv(s, "getActionFrame", 0, 1));
        assertEquals(-3, inv(s, "getOffsetX", 0));
        Object t = call("MemoryManager", "parse", new byte[] {3, -1, -1, 0, 0, 2, 0, 3, 0, 16, 0, 8, 0, 1, 2, 3, 4, 5, 6});
        // An object whose first byte is 3 parses into one with a public tileMap field; the test
        // checks only row 1, column 2, which holds 6.
        assertEquals(6, ((byte[][]) t.getClass().getField("tileMap").get(t))[1][2]);
        // An unknown type byte, 9, makes parse return null.
        assertNull(call("MemoryManager", "parse", new byte[] {9, 0, 0}));
    }

    @Test
    public void objectsComeFromMemoryThenTheRecordStoreThenTheServer() throws Throwable {
        heldWithStore(() -> true, () -> {
            // The three MemoryManager settings are saved because Fonts.load may change them; all
            // of them go back in finally.
            Object url = Phone.get("MemoryManager", "resourceUrl"), path = Phone.get("MemoryManager", "resourcePath");
            Object started = Phone.get("MemoryManager", "started");
            try {
                // Fonts.load is called only when no resource URL is set, with the channel root and
                // the t2/ folder, so lookups of ids never stored can reach the server.
                if (url == null) {
                    call("Fonts", "load", call("ChannelInfo", "getRootPath"), "t2/", 5120);
                }
                keep(31010, decal(8, 8));
                Object first = object(31010, true);
                // The stored bytes change to 9 x 9, but a cached lookup still returns the object
                // already in memory.
                keep(31010, decal(9, 9));
                assertSame("memory first", first, object(31010, true));
                call("Fonts", "releaseCache");
                // releaseCache empties memory, so this lookup parses the newer 9 x 9 record.
                assertEquals("then the record store", 9, inv(object(31010, false), "getWidth"));
                // never stored: the server's blank placeholder, kept in the record store from then on
                assertEquals(32, num("Fonts", "getWidth", 31011, 0));
                assertNotNull(inv(Phone.get("MemoryManager", "records"), "readRecord", 31011));
                call("Fonts", "setLoading", false);
                assertNull("no download while loading is off", object(31013, false));
            } finally {
                // Loading is turned back on before the saved fields are restored.
                call("Fonts", "setLoading", true);
                set("MemoryManager", "resourceUrl", url);
                set("MemoryManager", "resourcePath", path);
                set("MemoryManager", "started", started);
            }
        });
    }

    @Test
    public void anUnreadableRecordIsDroppedAndTheNextNewObjectKeepsItsOwnRecord() throws Throwable {
        heldWithStore(() -> true, () -> {
            keep(31014, new byte[] {99}); // no such object type: dropped when read
            // Reading the unreadable record is what drops it; the returned object is ignored.
            object(31014, false);
            keep(31015, decal(5, 5));
            call("Fonts", "releaseCache");
            // 31015 is stored after the drop, and reading it back with memory released proves its
            // bytes were kept under its own id.
            assertEquals("read back from its own record", 5, inv(object(31015, false), "getWidth"));
        });
    }

    @Test
    public void theMemoryCacheKeepsToItsLimitDroppingTheLeastRecentlyUsed() throws Throwable {
        heldWithStore(() -> true, () -> {
            // The current limit is saved so that finally can restore it through setCacheSize.
            int limit = field("MemoryManager", "limit");
            try {
                for (int id = 31030; id <= 31032; id++) {
                    keep(id, decal(32, 32)); // 4096 bytes in memory
                }
                call("Fonts", "releaseCache");
                // 8192 bytes hold two 4096-byte objects. After a, b and then a again, b is the
                // least recently used, so loading c evicts b while a and c stay.
                call("Fonts", "setCacheSize", 8192);
                Object a = object(31030, true), b = object(31031, true);
                object(31030, true);
                Object c = object(31032, true);
                assertSame(a, object(31030, true));
                assertSame(c, object(31032, true));
                assertNotSame("b, used least recently, was dropped", b, object(31031, true));
                // With a 100-byte limit even one object is too large, yet the object loaded last
                // stays cached until another is loaded.
                call("Fonts", "setCacheSize", 100);
                Object big = object(31030, true);
                assertSame("an object beyond the limit stays until the next comes", big, object(31030, true));
            } finally {
                call("Fonts", "setCacheSize", limit);
            }
        });
    }

    @Test
    public void namedSpritesPlayTheirLoopsAndAnimationsEnd() throws Throwable {
        // Waits until no animation is playing and the last one is done, so the Animation calls
        // below do not cut into one of the client's.
        heldWithStore(() -> field("Animation", "playingId") == -1 && (Boolean) call("Animation", "isDone"), () -> {
            int repeat = field("Animation", "repeat");
            try {
                keep(31040, decal(16, 10, 0, 0, 10, 10, 10, 0, 6, 10));
                keep(31041, sprite(31040));
                // loadSprite gives 0 for a new name, 1 for a name in use (left unchanged), and
                // later 2 for a name kept unused that starts again.
                assertEquals(0, num("Fonts", "loadSprite", "t2sprite", 31041, 5, 6, true));
                assertEquals("in use: left as it is", 1, num("Fonts", "loadSprite", "t2sprite", 31041, 5, 6, true));
                assertEquals("stopped until an action is set", 1, num("Fonts", "getPlayState", "t2sprite"));
                call("Fonts", "setAction", "t2sprite", 0, 1); // three steps, one repeat
                int[] steps = new int[6];
                for (int i = 0; i < 6; i++) {
                    call("Fonts", "animate", "t2sprite");
                    steps[i] = num("Fonts", "getFrame", "t2sprite");
                }
                // getFrame gives the step index: 1, 2, 0, then 1, 2 after the repeat, and it stays
                // at 2 because the action has stopped on its last step.
                assertArrayEquals(new int[] {1, 2, 0, 1, 2, 2}, steps);
                assertEquals("stopped on the last step", 1, num("Fonts", "getPlayState", "t2sprite"));
                call("Fonts", "setActionAt", "t2sprite", 0, 1, false);
                // Jumping to step 1 shows decal frame 1 at its anchor x 5, with that frame's
                // width, 6.
                assertEquals("step 1 shows frame 1 at its anchor", 5, num("Fonts", "getSpriteOffsetX", "t2sprite"));
                assertEquals(6, num("Fonts", "getSpriteWidth", "t2sprite"));
                // With false the sprite stays kept but unused, which is why loadSprite later
                // reports 2; the cleanup in finally passes true.
                call("Fonts", "removeSprite", "t2sprite", false);
                assertEquals("kept unused: starts again", 2, num("Fonts", "loadSprite", "t2sprite", 31041, 5, 6, true));
                boolean[] done = new boolean[3];
                for (int i = 0; i < 3; i++) {
                    // Each play call advances one step of the three-step action, so only the third
                    // call reports done.
                    done[i] = (Boolean) call("Animation", "play", 31041, 0, 0, 240, 320);
                }
                assertArrayEquals("a step a call, done after the last", new boolean[] {false, false, true}, done);
                call("Animation", "stop");
                // With repeat set to 1, none of the five calls reports done.
                call("Animation", "setRepeat", 1);
                for (int i = 0; i < 5; i++) {
                    assertFalse("a repeating animation does not end", (Boolean) call("Animation", "play", 31041, 0, 0, 240, 320));
                }
                // A decal id has no action, so play is done at once, and load with that id as a
                // name gives -1.
                assertTrue("an image has nothing to play", (Boolean) call("Animation", "play", 31040, 0, 0, 240, 320));
                assertEquals(-1, num("Animation", "load", "31040"));
            } finally {
                call("Fonts", "removeSprite", "t2sprite", true);
                call("Animation", "stop");
                call("Animation", "setRepeat", repeat);
            }
        });
    }

    // ===== P03: the modal dialog, times =====

    @Test
    public void dialogResultIsMinusOneUntilAnsweredThenTheButtonAndWaitsEndByCancelOrTimeout() throws Throwable {
        heldWithoutDialogs(() -> {
            // showMessage gives -1 until it is answered: RIGHT only moves the focus to cancel,
            // FIRE then answers with its index 1, and that answer can still be read after the
            // dialog returns to state 0.
            call("Painter", "showMessage", "t2", 0);
            assertEquals(-1, num("Painter", "getDialogResult"));
            press(RIGHT);
            assertEquals("right moves to cancel", -1, num("Painter", "getDialogResult"));
            press(FIRE);
            assertEquals(1, num("Painter", "getDialogResult"));
            assertEquals("the answer stays, the dialog is closed", 1, num("Painter", "getDialogResult"));
            assertEquals(0, field("Painter", "state"));
            // Three options without icons (-1 each): the right soft key picks the last one, index
            // 2, whose command name is msgbox2.
            call("Painter", "showOptions", "t2", new short[] {-1, -1, -1}, new String[] {"a", "b", "c"});
            press(RIGHT_SOFT);
            assertEquals("the right soft key answers the last", 2, num("Painter", "getDialogResult"));
            assertEquals("msgbox2", call("Painter", "getOptionCommand", 2));
            call("Painter", "showMessage", "t2", 0);
            // The tap lands one pixel inside the back button's position as the msgbox button group
            // reports it.
            tap(num("ChatModule", "getButtonX", "msgbox", "msgbox_back") + 1, num("ChatModule", "getButtonY", "msgbox", "msgbox_back") + 1);
            assertEquals("a tap answers its button", 1, num("Painter", "getDialogResult"));
            // waits: cancelled (0) only when allowed, run out (1), ended by the program
            call("Painter", "showDialog", (byte) 1, "t2", (byte) 0);
            press(RIGHT_SOFT);
            assertEquals("a wait without cancel stays", -1, num("Painter", "getDialogResult"));
            // The last byte says whether cancel is allowed: with 0 the right soft key is ignored,
            // with 1 it cancels and gives 0.
            call("Painter", "showDialog", (byte) 1, "t2", (byte) 1);
            press(RIGHT_SOFT);
            assertEquals("a cancelled wait gives 0", 0, num("Painter", "getDialogResult"));
            call("Painter", "showIconMenu", 0, 0, 100, 100, new String[0], 1, (byte) 1);
            // The 20 ms sleep lets this wait run out before pollPage reads the answer.
            Thread.sleep(20);
            assertEquals("a run-out wait: 1, read by the login's net page as 200", 200, num("Painter", "pollPage"));
            call("Painter", "showWaiting", "t2");
            // A plain waiting dialog gets no answer from keys; clearing dialogShown ends it and
            // puts Painter back in state 0.
            call("Painter", "setDialogShown", false);
            assertEquals("the program ends a wait by clearing the flag", 0, field("Painter", "state"));
        });
    }

    /** A soft key that jumps to a button shows it pressed; a screen that stops polling it (it left) must not hand it to the next. */
    @Test
    public void aShownPressIsDroppedOnceAFramePassesWithoutItsScreenPollingIt() throws Throwable {
        // Starts only when no press is showing, so the press seen by pollTouch is the one this
        // test made.
        held(() -> field("Painter", "press") == 0, () -> {
            call("Painter", "pressFeedback");
            assertEquals("shown pressed, input waits", 1, num("Painter", "pollTouch"));
            int frame = field("main.MainCanvas", "frames");
            // The scene is held away, so no screen polls during these frames; waiting for the
            // count to pass frame + 1 makes sure at least one whole frame ran without a poll.
            assertTrue(Phone.waitFor(5000, () -> field("main.MainCanvas", "frames") > frame + 1));
            assertEquals("it does not fire on the screen polling next", 0, num("Painter", "pollTouch"));
        });
    }

    @Test
    public void timesAreWrittenAsClockTexts() throws Exception {
        // formatTime takes seconds: 3725 is 1 h 2 min 5 s; hours do not wrap at 24 (360000 s gives
        // 100 h), and negative values come out as zero.
        assertEquals("01:02:05", call("Painter", "formatTime", 3725L));
        assertEquals("100:00:00", call("Painter", "formatTime", 360000L));
        assertEquals("00:00:00", call("Painter", "formatTime", -5L));
        // formatClock takes epoch milliseconds in the default time zone and gives month-day
        // hour:minute, without the year or seconds.
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.MARCH, 5, 7, 9, 30);
        assertEquals("03-05 07:09", call("Painter", "formatClock", c.getTimeInMillis()));
    }

    // ===== P04: text page, scroll panels =====

    @Test
    public void textPageGivesBackZeroOrConfirmOneOnlyWithItsButton() throws Throwable {
        heldWithoutDialogs(() -> {
            // The last argument picks the buttons. With 0 there is only back: FIRE does nothing,
            // and the right soft key gives 0 and hides the page. With 1 a confirm button is added,
            // and FIRE gives 1.
            call("DialogManager", "show", "t2 page", (short) -1, "", 0);
            assertEquals(-1, num("DialogManager", "update"));
            press(FIRE);
            assertEquals("no confirm button: fire does nothing", -1, num("DialogManager", "update"));
            press(RIGHT_SOFT);
            assertEquals(0, num("DialogManager", "update"));
            assertFalse((Boolean) call("DialogManager", "isVisible"));
            call("DialogManager", "show", "t2 page", (short) -1, "", 1);
            press(FIRE);
            assertEquals(1, num("DialogManager", "update"));
            call("DialogManager", "show", "t2 page", (short) -1, "", 1);
            // The tap point comes from the page's registered panel state: x is one button width in
            // from the right edge plus one, and y is 11 px below the bottom edge.
            short[] st = (short[]) call("ProgressBarRegistry", "getState", "dialogPage");
            tap(st[0] + st[2] - field("DialogManager", "buttonWidth") + 1, st[1] + st[3] + 11);
            assertEquals("a tap on back", 0, num("DialogManager", "update"));
        });
    }

    @Test
    public void scrollPanelsStepByTenWithinTheirRange() throws Throwable {
        held(() -> true, () -> {
            try {
                // Unregisters first so that any panel left under this name does not make register
                // report that it exists.
                call("ProgressBarRegistry", "unregister", "t2panel");
                assertEquals(0, num("ProgressBarRegistry", "register", "t2panel", new short[] {0, 0, 100, 100}));
                assertEquals("registered already", 2, num("ProgressBarRegistry", "register", "t2panel", new short[] {0, 0, 100, 100}));
                call("ProgressBarRegistry", "setBounds", "t2panel", 0, 125); // content 125 high: range 25
                // getState's array is read again after each step without being fetched anew, so
                // the test relies on it changing as the panel scrolls; index 5 is the scroll
                // value.
                short[] state = (short[]) call("ProgressBarRegistry", "getState", "t2panel");
                int[] values = new int[3];
                for (int i = 0; i < 3; i++) {
                    press(DOWN);
                    // Each DOWN moves 10 and returns 0; the third stops at the range end, 25, not
                    // 30.
                    assertEquals(0, num("ProgressBarRegistry", "handleInput", "t2panel", 1));
                    values[i] = state[5];
                }
                assertArrayEquals(new int[] {10, 20, 25}, values);
                press(DOWN);
                // DOWN at 25 returns 2 and UP at 0 returns 1, edge codes the caller can act on.
                assertEquals("at the end", 2, num("ProgressBarRegistry", "handleInput", "t2panel", 1));
                call("ProgressBarRegistry", "setValue", "t2panel", 0);
                press(UP);
                assertEquals("at the top", 1, num("ProgressBarRegistry", "handleInput", "t2panel", 1));
            } finally {
                call("ProgressBarRegistry", "unregister", "t2panel");
            }
        });
    }

    // ===== P05: button groups, lists, tab strips =====

    private static String group(int mode) throws Exception {
        // Runs one update of the t2group button group in the given mode and returns the button's
        // name with a code digit appended, for example t2b1 with 2 as t2b12.
        return (String) call("ChatModule", "update", "t2group", mode);
    }

    @Test
    public void buttonGroupsStepWithKeysFireAsName2AndTapsSelectThenActivate() throws Throwable {
        held(() -> true, () -> {
            for (int i = 0; i < 3; i++) {
                // Three buttons 40 px wide, style 8, without images (-1).
                call("Button", "define", "t2b" + i, 8, -1, -1, "b", 40);
            }
            int h = num("Button", "getHeight", "t2b0");
            // create with true clears the group; the form with a rect then returns 0 for the area
            // 0, 0, 100, 100.
            call("ChatModule", "create", "t2group", true);
            assertEquals(0, num("ChatModule", "create", "t2group", 0, 0, 100, 100));
            for (int i = 0; i < 3; i++) {
                call("ChatModule", "addButton", "t2group", "t2b" + i);
            }
            // stacked: centred across, the free height split into four equal gaps
            assertEquals(30, num("ChatModule", "getButtonX", "t2group", "t2b1"));
            // x is (100 - 40) / 2 = 30; the second button's y is two gaps plus one button height,
            // each gap being (100 - 3h) / 4 in integer division.
            assertEquals(2 * ((100 - 3 * h) / 4) + h, num("ChatModule", "getButtonY", "t2group", "t2b1"));
            call("ChatModule", "create", "t2group", false);
            assertEquals("create without clear keeps the buttons", 3, num("ChatModule", "getButtonCount", "t2group"));
            press(UP);
            assertEquals("t2b00", group(3));
            // UP on the first button still reports t2b0 with code 0 and leaves the UP press
            // unconsumed, so consumeKey finds it.
            assertTrue("up on the first button stays for the caller", (Boolean) call("Input", "consumeKey", UP));
            press(DOWN);
            assertEquals("t2b10", group(3));
            press(DOWN);
            assertEquals("touch only: keys are not taken", "t2b10", group(2));
            press(FIRE);
            // FIRE on the selected t2b1 reports code 2.
            assertEquals("t2b12", group(3));
            // A tap at x 31 inside t2b0's row gives code 1 on the first update and code 2 on the
            // next, because the touch is still recorded.
            tap(31, num("ChatModule", "getButtonY", "t2group", "t2b0") + 1);
            assertEquals("a tap selects", "t2b01", group(3));
            assertEquals("the touch held into the next frame activates", "t2b02", group(3));
            // create with true empties the group, leaving no buttons.
            call("ChatModule", "create", "t2group", true);
            assertEquals(0, num("ChatModule", "getButtonCount", "t2group"));
        });
    }

    @Test
    public void listsGiveEdgeCodesActivationAndTapSelection() throws Throwable {
        held(() -> true, () -> {
            call("CityIndex", "create", "t2list", new short[] {0, 0, 100, 50});
            for (int i = 0; i < 3; i++) {
                call("CityIndex", "addItem", "t2list", 20); // rows at 0, 23, 46
            }
            int[] keys = {UP, DOWN, DOWN, DOWN, FIRE};
            int[] codes = new int[5];
            for (int i = 0; i < 5; i++) {
                press(keys[i]);
                codes[i] = num("CityIndex", "update", "t2list", 3);
            }
            // up on the first row, the new rows, down on the last (the count), fire (10000 + row)
            assertArrayEquals(new int[] {-1, 1, 2, 3, 10002}, codes);
            // Row 2 starts at 46 and, 20 high, ends at 66; in a list 50 high that takes a scroll
            // of 66 - 50 = 16.
            assertEquals("the row is scrolled into view", 16, ((short[]) call("CityIndex", "getBounds", "t2list"))[4]);
            tap(50, 10);
            // y 10 plus the scroll of 16 is 26, inside row 1 (23 to 43); a first tap on a row
            // gives -(100 + row), here -101, and a second tap on it activates, giving 10001.
            assertEquals("a tap 10 px down, scrolled 16, selects row 1", -101, num("CityIndex", "update", "t2list", 3));
            tap(50, 10);
            assertEquals(10001, num("CityIndex", "update", "t2list", 3));
            call("CityIndex", "remove", "t2list");
        });
    }

    @Test
    public void tabStripsStepWithLeftAndRightAndTakeTaps() throws Throwable {
        held(() -> true, () -> {
            // create returns true for a new name, and a strip without tabs reports -1 as selected.
            assertTrue((Boolean) call("MenuLoader", "create", "t2tabs", new short[] {0, 0, 180, 20}));
            assertEquals("no tabs", -1, num("MenuLoader", "getSelected", "t2tabs"));
            for (int i = 0; i < 3; i++) {
                // With three tabs on a strip 180 px wide, each tab is 60 px.
                call("MenuLoader", "addTab", "t2tabs", null, null); // each a third of the strip
            }
            assertFalse("a registered strip keeps its tabs", (Boolean) call("MenuLoader", "create", "t2tabs", new short[] {0, 0, 180, 20}));
            int[] keys = {LEFT, RIGHT, RIGHT, RIGHT, LEFT};
            int[] seen = new int[5];
            for (int i = 0; i < 5; i++) {
                press(keys[i]);
                seen[i] = num("MenuLoader", "handleInput", "t2tabs", 3);
            }
            // LEFT on the first tab stays at 0, RIGHT steps to 1 and 2, RIGHT stays at 2 on the
            // last tab, and LEFT goes back to 1.
            assertArrayEquals(new int[] {0, 1, 2, 2, 1}, seen);
            tap(5, 2);
            // x 5 falls in the first 60 px, so the tap selects tab 0.
            assertEquals(0, num("MenuLoader", "handleInput", "t2tabs", 3));
            call("MenuLoader", "remove", "t2tabs");
        });
    }
}
