/*
 * Drives the game's screens in the running client: it sets states, sends keys and taps, reads and
 * writes static fields, and checks which game packets are queued and what they hold. inGame marks
 * both game hosts busy, with send times that never time out, so packets stay on the NetSender
 * queue. There sent() decodes them from buildBody and takes them off, and expectSent compares one
 * of them with bytes written by a Body lambda. reply() feeds hand-built replies to screen handlers
 * through a BinaryStore reader named "t4". frozen() brackets the changes made to screen fields
 * between frames, and each test puts back the state, fields and queues it touched.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Rules the in-game screens' jobs rest on: the state machine's dispatch to the screen classes
 * under their other names, the main screen's menu, the ranking's paging, the country choice, a
 * lord's profile, the info popup's choices, the identity notice, billing and the hire screen. Game
 * packets the screens queue are held back (both hosts of the game channel look busy) and read off
 * the queue, so no request reaches the stand-in without a session; replies are fed to the screens'
 * handlers.
 * Each test puts the client back in the state it found it in.
 */
public class ScreenRulesTest {

    @BeforeClass
    public static void startedPastTheSplash() throws Exception {
        Phone.start();
        // Waits up to 30 s for the state to leave 0. The result is ignored, so a slow start fails
        // inside the tests.
        Phone.waitFor(30000, () -> Phone.state() != 0);
    }

    interface Step {
        /**
         * Lets lambdas that throw checked exceptions serve as test steps.
         */
        void run() throws Exception;
    }

    interface Body {
        /**
         * One lambda writes both expected packet bodies and replies; DataOutputStream writes
         * big-endian, as the client's readers expect.
         */
        void write(DataOutputStream out) throws IOException;
    }

    // ===== the client around a test =====

    private static void set(String type, String field, Object value) throws Exception {
        // Static fields only (set on null); private ones are opened with setAccessible.
        Field f = Phone.type(type).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static void state(int s) throws Exception {
        Phone.call("GameStateMachine", "setState", s);
    }

    private static int number(Object value) {
        // Unboxes any Number field or result (Byte, Short, Integer, Long) to int.
        return ((Number) value).intValue();
    }

    /** Stops the screens' frames (-100: only input and the network still run), runs the step, then shows state s. */
    private static void frozen(int s, Step step) throws Exception {
        state(-100);
        // The 120 ms gives a frame already under way time to finish before the step changes screen
        // fields.
        Thread.sleep(120);
        step.run();
        state(s);
    }

    /** Runs the test with game packets held back; then drops them, closes dialogs and restores state and return state. */
    private static void inGame(boolean screenChanged, Step test) throws Exception {
        // The state and return state before the test, put back in the finally block.
        int s0 = Phone.state();
        int p0 = number(Phone.call("GameStateMachine", "getPreviousState"));
        // Live arrays of the poller, so writing into them changes what the poller sees.
        boolean[] busy = (boolean[]) Phone.get("HostPoller", "hostBusy");
        long[] times = (long[]) Phone.get("HostPoller", "sendTimes");
        // Precondition: no game request in flight, nothing queued and no dialog shown, so
        // everything queued later comes from this test.
        assertTrue("the game channel is quiet and no dialog open", Phone.waitFor(15000,
                () -> !busy[0] && !busy[1] && !queued() && !((Boolean) Phone.call("Painter", "isDialogShown"))));
        // A copy of the send times before they are overwritten, copied back afterwards.
        long[] times0 = times.clone();
        // The session key before the test, written back in the finally block.
        Object key0 = Phone.get("NetSender", "sessionKey");
        for (int i = 0; i < busy.length; i++) {
            times[i] = Long.MAX_VALUE; // never timed out
            busy[i] = true;
        }
        try {
            test.run();
        } finally {
            // Frames are stopped before the queue is emptied, so no screen adds a packet between
            // the drain and the release of the hosts.
            state(-100);
            Thread.sleep(120);
            // sent(0) here only discards: it takes every packet off the queue.
            sent(0);
            // Copies back the original send times, then frees both hosts.
            System.arraycopy(times0, 0, times, 0, times.length);
            for (int i = 0; i < busy.length; i++) {
                busy[i] = false;
            }
            set("NetSender", "sessionKey", key0);
            // Hides any dialog the test left open.
            Phone.call("Painter", "hide");
            // Only a test that changed the screen, started from state 6 or 13, goes back through
            // returnToMenu, waiting up to 20 s to arrive.
            if (screenChanged && (s0 == 6 || s0 == 13)) {
                // back into the scene the way the game goes back to it
                Phone.call("GameStateMachine", "setPreviousState", s0);
                Phone.call("GameStateMachine", "returnToMenu");
                Phone.waitFor(20000, () -> Phone.state() == s0);
            }
            // The return state goes back before the state, so a screen shown again finds its old
            // return target.
            Phone.call("GameStateMachine", "setPreviousState", p0);
            state(s0);
        }
    }

    /** Takes every queued game packet off the queue; the bodies of those of the type. */
    private static List<byte[]> sent(int type) throws Exception {
        // buildBody gives the whole queue as one body and, as the comment says, empties it.
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream((byte[]) Phone.call("NetSender", "buildBody")));
        // Skips the leading byte of the body.
        in.readByte();
        List<byte[]> bodies = new ArrayList<byte[]>();
        // The packet count is one signed byte, in line with the at most 127 packets a body holds.
        for (int n = in.readByte(); n > 0; n--) {
            in.readLong(); // session key, role id
            in.readLong();
            // Each packet's length short comes before its type short, then a boolean flag and the
            // body.
            byte[] body = new byte[in.readShort()];
            short t = in.readShort();
            in.readBoolean();
            in.readFully(body);
            // Packets of other types are read past and dropped, which makes sent(type) also clear
            // the queue.
            if (t == type) {
                bodies.add(body);
            }
        }
        return bodies;
    }

    /** The one packet of the type queued, as built by the body. */
    private static void expectSent(int type, Body expected) throws Exception {
        List<byte[]> bodies = sent(type);
        // Exactly one packet of the type, so a screen that asks twice fails here.
        assertEquals("packets of type " + type, 1, bodies.size());
        assertArrayEquals(bytes(expected), bodies.get(0));
    }

    private static byte[] bytes(Body body) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        body.write(new DataOutputStream(out));
        return out.toByteArray();
    }

    /** Hands a reply to a handler as HostPoller does (a reader of the packet's data). */
    private static void reply(String type, String handler, Body body) throws Exception {
        // The handler reads from the reader named "t4", so the bytes are loaded under that name,
        // and the reader is closed after the call.
        Phone.call("BinaryStore", "loadBytes", bytes(body), "t4");
        Phone.call(type, handler, "t4");
        Phone.call("BinaryStore", "closeReader", "t4");
    }

    private static void expect(String what, Phone.Check check) throws Exception {
        // Up to 20 s. The message carries the current state for diagnosis.
        assertTrue(what + " (state " + Phone.state() + ")", Phone.waitFor(20000, check));
    }

    /** A key, then waits for what it leads to (key events can reach a busy game late). */
    private static void press(int action, String what, Phone.Check after) throws Exception {
        Phone.key(action);
        expect(what, after);
    }

    private static boolean queued() throws Exception {
        // Any queued packet of any type.
        return number(Phone.get("NetSender", "pendingCount")) > 0;
    }

    private static boolean queued(int type) throws Exception {
        // The types are kept as Short, so the int is narrowed and boxed to match by equals.
        return ((java.util.Vector<?>) Phone.get("NetSender", "types")).contains(Short.valueOf((short) type));
    }

    // ===== the tests =====

    /** Board 0's reply: page of pages, one row. */
    private static void board(int page, int pages) throws Exception {
        // Shown in state 60, the ranking. The single row is ranked page + 1, with id 9 and name
        // "L".
        frozen(60, () -> reply("CampScreen", "onRanking0", o -> {
            o.writeByte(0); o.writeUTF(""); o.writeByte(0); // result, text, no board names
            o.writeShort(page); o.writeShort(pages); o.writeInt(-1); o.writeUTF(""); o.writeInt(600);
            o.writeByte(1); o.writeInt(page + 1); o.writeLong(9L); o.writeUTF("L"); o.writeUTF("1");
        }));
    }

    @Test
    public void mainMenuRankingPagesItsBoardAndReturnsThroughTheLoadingToTheMainScreen() throws Exception {
        inGame(true, () -> {
            frozen(6, () -> {
                // a guide other classes' fake logins left waiting would take the frame before the menu
                Phone.call("GuideScreen", "reset");
                Phone.call("MainScreen", "open");
                Phone.call("MainScreen", "openMenu");
                // Entry 4 of the side menu, which the FIRE below takes to the ranking.
                Phone.call("ChatModule", "select", "hudSide", 4);
                set("CampScreen", "shownBoard", -1); // no board shown yet: the ranking asks for its first
            });
            press(Canvas.FIRE, "the menu's ranking entry opens the ranking", () -> Phone.state() == 60 && queued(6400));
            // The return state is the main screen, which the return button goes back to at the
            // end.
            assertEquals(6, Phone.call("GameStateMachine", "getPreviousState"));
            // The request body is the page number as a short.
            expectSent(6400, o -> o.writeShort(0));
            board(0, 2);
            press(Canvas.DOWN, "past the last row \"next\" has the focus", () -> button() == 1);
            press(Canvas.FIRE, "next asks for page 1", () -> queued(6400));
            expectSent(6400, o -> o.writeShort(1));
            board(1, 2);
            // Next on the last page (1 of 2) must ask for nothing, which the check after the wrap
            // confirms.
            Phone.key(Canvas.FIRE);
            press(Canvas.RIGHT, "\"return\" has the focus", () -> button() == 2);
            // From return, RIGHT wraps to previous (index 0).
            press(Canvas.RIGHT, "the buttons wrap round to \"previous\"", () -> button() == 0);
            assertEquals("no page after the last", 0, sent(6400).size());
            press(Canvas.FIRE, "previous asks for page 0", () -> queued(6400));
            expectSent(6400, o -> o.writeShort(0));
            // Page 0 again. Then lastScene is cleared to -1, so the final check only passes if the
            // loading enters a scene.
            board(0, 2);
            set("LoadingScreen", "lastScene", -1);
            press(Canvas.RIGHT, "next", () -> button() == 1);
            press(Canvas.RIGHT, "return", () -> button() == 2);
            // the loading (58, run as DownloadScreen) enters scene 2, the main screen
            press(Canvas.FIRE, "return goes through the loading back to the main screen",
                    () -> Phone.state() == 6 && number(Phone.get("LoadingScreen", "lastScene")) == 2);
        });
    }

    /**
     * The army situation's answer (5632): 140 attacks on one fief, its row's catalog holding the
     * last 30 (attack 139 - p at place p, so the second page begins with attack 129), of which the
     * first places are loaded.
     */
    private static Body attacks(int loaded) {
        return o -> {
            // The header of the army situation reply: one row, of kind 2.
            o.writeShort(1); o.writeByte(2); o.writeShort(0); // one row: the fief's attacks
            o.writeByte(3);
            o.writeByte(1); o.writeShort(0); o.writeShort(0); // no march
            o.writeByte(2); o.writeShort(1); o.writeUTF("F"); o.writeShort(30); o.writeLong(5L); o.writeShort(0); o.writeShort(0);
            // How many catalog places are loaded. Each place p names attack 139 - p, so 10 places
            // cover attacks 139 to 130.
            o.writeShort(loaded);
            for (int p = 0; p < loaded; p++) {
                o.writeShort(139 - p);
            }
            // All 140 attacks come every time, with ids 9000 + i and names "A" + i; the places
            // index into them.
            o.writeShort(140);
            for (int i = 0; i < 140; i++) {
                o.writeLong(9000L + i); o.writeUTF("A" + i); o.writeByte(1); o.writeUTF("F"); o.writeLong(0L); o.writeInt(600000); o.writeLong(600000L);
            }
            o.writeByte(3); o.writeShort(0); o.writeShort(0); // no garrison
            o.writeShort(0); o.writeShort(0); o.writeShort(0); o.writeShort(0); o.writeShort(0); // states, flags, generals, prisoners, troops
        };
    }

    /**
     * A fief attacked from many sides: the army situation pages its attacks. The next page waits
     * for its rows and moves once they come, not again when the rows come once more; the second
     * page's first attack (past the 128th) opens its alert.
     */
    @Test
    public void armySituationPagesAFiefsAttacksOnceAndOpensAnAlertPastTheFirst128() throws Exception {
        // The general lists and the four data tables are copied, since the replies replace them;
        // the finally block writes them back.
        java.util.Vector<?>[] generals = (java.util.Vector<?>[]) Phone.get("GeneralRegistry", "lists");
        Object[] kept = {new java.util.Vector<Object>(generals[0]), new java.util.Vector<Object>(generals[1]),
                Phone.get("DataTables", "first"), Phone.get("DataTables", "second"), Phone.get("DataTables", "third"), Phone.get("DataTables", "fourth")};
        try {
            inGame(true, () -> {
                frozen(6, () -> {
                    Phone.call("GuideScreen", "reset");
                    Phone.call("MainScreen", "open");
                    Phone.call("MainScreen", "openMenu");
                    // Entry 6 of the side menu, the army situation.
                    Phone.call("ChatModule", "select", "hudSide", 6);
                    // Clears the world state, so the only fief is the one in the reply.
                    Phone.call("WorldState", "clearAll");
                    set("WarScreen", "catalogPage", 0);
                });
                press(Canvas.FIRE, "the menu's army situation asks for it", () -> Phone.state() == 16 && queued(5632));
                // Drops the request; the reply is fed by hand below.
                sent(0);
                // Only 10 places loaded, so the catalog's second page has no rows yet.
                frozen(16, () -> reply("WarScreen", "onServerReply", attacks(10)));
                expect("the fief's row", () -> number(Phone.get("WarScreen", "menuCount")) == 1 && !((Boolean) Phone.call("Painter", "isDialogShown")));
                // UP is pressed only if the row does not already have the focus.
                if (number(Phone.get("WarScreen", "menuSelection")) != 0) {
                    press(Canvas.UP, "UP focuses the row", () -> number(Phone.get("WarScreen", "menuSelection")) == 0);
                }
                press(Canvas.FIRE, "the row opens its catalog", () -> number(Phone.get("WarScreen", "screenMode")) == 6);
                // Entry 3 holds the next button's x, y, width and height; the tap goes to its
                // centre, and the selection then becomes 4.
                short[] next = ((short[][]) Phone.get("WarScreen", "catalogButtons"))[3];
                Phone.tap(next[0] + next[2] / 2, next[1] + next[3] / 2, () -> number(Phone.get("WarScreen", "catalogSelection")) == 4, 2000);
                expect("the next page asks for its rows", () -> queued(5632));
                sent(0);
                // The page stays 0 until the rows come.
                assertEquals("and waits for them", 0, number(Phone.get("WarScreen", "catalogPage")));
                // The same 30-place reply is fed twice; the second load must leave the page at 1,
                // not move it to 2.
                for (int load = 0; load < 2; load++) {
                    // as the army situation's load does on the catalog
                    frozen(16, () -> {
                        reply("WarScreen", "onServerReply", attacks(30));
                        Phone.call("WarScreen", "moveCatalogPage");
                    });
                    assertEquals("the rows' load " + load + " shows the next page", 1, number(Phone.get("WarScreen", "catalogPage")));
                }
                expect("the catalog, opened again on the rows, has the focus on its list",
                        () -> number(Phone.get("WarScreen", "catalogSelection")) == 0);
                press(Canvas.FIRE, "its first row offers its actions", () -> number(Phone.get("WarScreen", "screenMode")) == 5);
                // Picks the warning action in the action popup.
                Phone.choose("actionpop", "actionpop_warncheck");
                expect("the alert opens", () -> number(Phone.get("WarScreen", "screenMode")) == 3);
                // A few frames must pass, so that the alert's mode and target hold over drawn
                // frames, not just when they are set.
                int frame = number(Phone.get("main.MainCanvas", "frames"));
                expect("a few frames of it", () -> number(Phone.get("main.MainCanvas", "frames")) > frame + 3);
                // The second page starts at place 10, and 139 - 10 = 129.
                assertEquals("attack 129's", 129, number(Phone.get("WarScreen", "targetId")));
                assertEquals(3, number(Phone.get("WarScreen", "screenMode")));
            });
        } finally {
            // Clears the world state the replies filled, then writes back the saved lists and
            // tables.
            Phone.call("WorldState", "clearAll");
            for (int i = 0; i < 2; i++) {
                generals[i].clear();
                ((java.util.Vector<Object>) generals[i]).addAll((java.util.Vector<?>) kept[i]);
            }
            String[] tables = {"first", "second", "third", "fourth"};
            for (int i = 0; i < 4; i++) {
                set("DataTables", tables[i], kept[2 + i]);
            }
        }
    }

    private static int button() throws Exception {
        return number(Phone.get("CampScreen", "button"));
    }

    private static int joinState() throws Exception {
        return number(Phone.get("AlertScreen", "joinState"));
    }

    @Test
    public void countryChoiceAfterTheFallJoinsTheConfirmedCountry() throws Exception {
        inGame(false, () -> {
            // The message is shown in state 50; FIRE on it leads to state 52 and a country list
            // request.
            frozen(50, () -> Phone.call("GameStateMachine", "showCountrySwitchMessage", 0));
            press(Canvas.FIRE, "the fall's message leads to the country choice", () -> Phone.state() == 52 && queued(5124));
            // The list request is taken off the queue; its reply is fed below.
            assertEquals(1, sent(5124).size());
            frozen(52, () -> reply("CountryScreen", "onCountryList", o -> {
                // Two countries, ids 11 and 22.
                o.writeByte(2);
                for (int id = 11; id <= 22; id += 11) {
                    o.writeLong(id); o.writeUTF("C" + id); o.writeUTF("k"); o.writeUTF(""); o.writeByte(1); o.writeShort(3);
                }
            }));
            press(Canvas.FIRE, "the first country asks for a confirmation", () -> joinState() == 1);
            // RIGHT moves the confirmation's selection to 1, cancel.
            press(Canvas.RIGHT, "cancel", () -> number(Phone.call("ChatModule", "getSelected", "msgbox")) == 1);
            press(Canvas.FIRE, "cancelled", () -> joinState() == 0);
            // Cancelling queues no join packet.
            assertEquals("a cancelled choice joins nothing", 0, sent(4107).size());
            press(Canvas.DOWN, "the second country", () -> number(Phone.call("CityIndex", "getSelected", "countryList")) == 1);
            press(Canvas.FIRE, "its confirmation", () -> joinState() == 1);
            press(Canvas.FIRE, "confirmed: the join is asked for", () -> joinState() == 2);
            // The join body is the chosen country's id, 22.
            expectSent(4107, o -> o.writeLong(22L));
        });
    }

    @Test
    public void profileLookupFillsTheProfileAndItsFriendButtonAsksOnce() throws Exception {
        // Frames stay stopped throughout, so only the direct calls below touch the profile.
        inGame(false, () -> frozen(-100, () -> {
            Phone.call("FiefService", "load", 0L, "Lord");
            Phone.call("FiefService", "show", 0);
            // The lookup body: a byte 1, the id 0 and the name "Lord".
            expectSent(4384, o -> { o.writeByte(1); o.writeLong(0L); o.writeUTF("Lord"); });
            reply("FiefService", "onPlayerInfo", o -> {
                // Result 0, then the lord's id 42, which the friend request below sends.
                o.writeByte(0); o.writeLong(42L); o.writeUTF("Lord"); o.writeByte(7); o.writeUTF("C"); o.writeUTF("");
                o.writeByte(1); // truce
                // One fief, id 5, with city coordinates 10 and 20.
                o.writeByte(1); o.writeLong(5L); o.writeUTF("F"); o.writeByte(3); o.writeUTF("City"); o.writeShort(10); o.writeShort(20);
            });
            assertArrayEquals(new long[] {5L}, (long[]) Phone.get("FiefService", "entries"));
            // cityYs keeps the second coordinate, 20.
            assertArrayEquals(new short[] {20}, (short[]) Phone.get("FiefService", "cityYs"));
            assertEquals((byte) 1, Phone.get("FiefService", "status"));
            assertEquals(0, Phone.get("FiefService", "page"));
            // Confirm is handled twice and returns 1 both times, yet expectSent allows only one
            // friend packet, so the second press asks for nothing.
            assertEquals(1, Phone.call("FiefService", "handleConfirm"));
            assertEquals(1, Phone.call("FiefService", "handleConfirm"));
            expectSent(6144, o -> { o.writeLong(42L); o.writeUTF("Lord"); o.writeByte(0); o.writeByte(1); }); // friend, apply
            // a lord the server does not find: no popup, the server's text
            Phone.call("FiefService", "load", 0L, "Nobody");
            Phone.call("FiefService", "show", 0);
            // Result 1 is followed only by the server's text.
            reply("FiefService", "onPlayerInfo", o -> { o.writeByte(1); o.writeUTF("none"); });
            // Page -1: no popup is shown.
            assertEquals(-1, Phone.get("FiefService", "page"));
            assertEquals("none", Phone.get("Painter", "text"));
        }));
    }

    @Test
    public void infoPopupReportsConfirmExtraButtonsAndBack() throws Exception {
        inGame(false, () -> frozen(-100, () -> {
            // The choice reported for each button: button 0 gives 1, 1 gives 2, 2 gives 3, and
            // button 3 (back) gives 0.
            int[] choice = {1, 2, 3, 0};
            for (int button = 0; button < choice.length; button++) {
                Phone.call("EffectReset", "show", "t", (short) 3117, new String[] {"x0", "x1"}, null, (short) 3111, true);
                // Nothing is reported before an answer.
                assertEquals(-1, Phone.call("EffectReset", "pollChoice"));
                Phone.call("Painter", "answer", button);
                assertEquals(choice[button], Phone.call("EffectReset", "pollChoice"));
                assertEquals("a choice is reported once", -1, Phone.call("EffectReset", "pollChoice"));
            }
            // without a confirm button the extra button comes first
            Phone.call("EffectReset", "show", "t", (short) 0, new String[] {"x0"}, null, (short) 3111, false);
            Phone.call("Painter", "answer", 0);
            // With no confirm button, button 0 reports 2, the first extra button.
            assertEquals(2, Phone.call("EffectReset", "pollChoice"));
        }));
    }

    @Test
    public void identityNoticeShowsOnceAndClosingItReturnsToTheScreen() throws Exception {
        // Mode and text are saved; the finally block writes them back.
        Object mode0 = Phone.get("AntiAddictionNotice", "mode");
        Object text0 = Phone.get("AntiAddictionNotice", "text");
        try {
            inGame(true, () -> {
                frozen(6, () -> {
                    Phone.call("MainScreen", "open");
                    Phone.call("AntiAddictionNotice", "setMode", (byte) 3);
                    Phone.call("AntiAddictionNotice", "setText", "notice");
                    // Marks the notice as due; the running frames then show it in state 68.
                    Phone.call("AntiAddictionNotice", "setDue", true);
                });
                expect("the notice takes over the screen", () -> Phone.state() == 68);
                assertEquals("notice", Phone.get("Painter", "text"));
                Phone.key(Canvas.FIRE);
                expect("closing it returns to the screen", () -> Phone.state() == 6);
                // 400 ms later the state must still be 6, so closing cleared the due notice.
                Thread.sleep(400);
                assertEquals("shown once", 6, Phone.state());
            });
        } finally {
            set("AntiAddictionNotice", "mode", mode0);
            set("AntiAddictionNotice", "text", text0);
        }
    }

    @Test
    public void rechargeRefusedByTheBillingServiceOffersNothingToPay() throws Exception {
        // The session user id, written back right after the answer, before any assertion can fail.
        Object session = Phone.get("RequestQueue", "userId");
        inGame(false, () -> frozen(-100, () -> {
            set("RequestQueue", "userId", "expired");
            set("RechargeManager", "typeIds", null);
            Phone.call("RechargeManager", "open");
            // Waits until the download started by open is over, whatever its outcome.
            expect("the billing service answers", () -> !((Boolean) Phone.get("RechargeManager", "downloading")));
            set("RequestQueue", "userId", session);
            assertNull("no payment type", Phone.get("RechargeManager", "typeIds"));
            // The exact text the billing service sent back.
            assertEquals("the service's refusal is shown", "\u767b\u5f55\u5df2\u5931\u6548", Phone.get("Painter", "text"));
        }));
    }

    @Test
    public void arenaTroopReplyIsSortedHighestTypeFirstWithEachTypesCount() throws Exception {
        // The arrays the reply replaces, written back in the finally block.
        Object types = Phone.get("ArenaMenu", "solidTypes"), counts = Phone.get("ArenaMenu", "solidCounts");
        try {
            // the stand-in lists the types lowest first
            reply("ArenaMenu", "handleSolidInfo", o -> { o.writeByte(1); o.writeShort(2); o.writeShort(1); o.writeInt(10); o.writeShort(3); o.writeInt(30); });
            // The reply lists type 1 with count 10, then type 3 with count 30. Row 1 holds them
            // reordered as 3, 1 with counts 30, 10.
            assertArrayEquals(new short[] {3, 1}, ((short[][]) Phone.get("ArenaMenu", "solidTypes"))[1]);
            assertArrayEquals(new int[] {30, 10}, ((int[][]) Phone.get("ArenaMenu", "solidCounts"))[1]);
        } finally {
            set("ArenaMenu", "solidTypes", types);
            set("ArenaMenu", "solidCounts", counts);
        }
    }

    // ===== the hire screen over fief management (no stand-in answers its requests: its replies are fed) =====

    /** The hire screen's reply: two levels of one team each, two hired entries; nothing pending for 10 minutes. */
    private static void hire() throws Exception {
        reply("CityBuildMenu", "onHireResult", o -> {
            // Result 0 and no action, then the silver and gold amounts.
            o.writeByte(0); o.writeByte(-1); o.writeLong(0L); o.writeLong(0L); // result, no action, silver, gold
            o.writeByte(2);
            for (int level = 0; level < 2; level++) {
                // slot 50 + level, shown level, required level 0, count, refresh cost, time left
                o.writeByte(50 + level); o.writeInt(level + 1); o.writeByte(0); o.writeInt(3); o.writeInt(0); o.writeLong(600000L);
                // Team id 100 + level, so the second level's team is 101 and has the name "B0".
                o.writeByte(1); o.writeLong(100L + level); // one team
                o.writeByte(1); o.writeInt(10667); o.writeInt(1); o.writeUTF(level == 0 ? "A0" : "B0"); o.writeByte(0); o.writeShort(1);
            }
            // A long 0 between the levels and the hired entries.
            o.writeLong(0L);
            o.writeByte(2);
            for (int hired = 0; hired < 2; hired++) {
                // Hired entry ids 900 and 901, named "H0" and "H1".
                o.writeLong(900L + hired); o.writeLong(600000L); o.writeByte(0);
                o.writeByte(1); o.writeInt(10667); o.writeInt(1); o.writeUTF("H" + hired); o.writeByte(0); o.writeShort(1);
            }
        });
    }

    private static int hireField(String field) throws Exception {
        return number(Phone.get("CityBuildMenu", field));
    }

    @Test
    public void hireScreenHiresTheTeamOfTheChosenLevelAndDismissesTheEntryPagedTo() throws Exception {
        // Brings the client into the game first, so the role has a fief id to read.
        Phone.inGame(); // fief management shows the role's fief
        long fief = (Long) Phone.call("BuildingData", "getFiefId", 0);
        try {
            inGame(true, () -> {
                frozen(12, () -> {
                    // Resets the menu, sets the fief and feeds the reply while no frame runs.
                    Phone.call("CityBuildMenu", "reset2");
                    Phone.call("CityBuildMenu", "setSeed", fief);
                    hire();
                });
                // Mode 11 with slot 0 is the hire screen on its first tab.
                expect("the hire screen opens on its first tab", () -> hireField("mode") == 11 && hireField("currentSlot") == 0);
                press(Canvas.DOWN, "the level button", () -> hireField("employCursor") == 2);
                press(Canvas.FIRE, "it opens the level chooser", () -> hireField("activeMode") == 2);
                // a tap picks the row: the chooser reads DOWN and UP for its close button before its list could
                short[] list = (short[]) Phone.call("CityIndex", "getBounds", "ChooseEMLV");
                // The row's y is the list's top, minus its scroll offset (entry 4), plus the y of
                // item 1, plus 5 px into the row.
                Phone.tap(list[0] + list[2] / 2, list[1] - list[4] + number(Phone.call("CityIndex", "getItemY", "ChooseEMLV", 1)) + 5);
                expect("a tap on the second level", () -> number(Phone.call("CityIndex", "getSelected", "ChooseEMLV")) == 1);
                press(Canvas.FIRE, "the second level is chosen", () -> hireField("activeMode") == 0 && hireField("employSelected") == 1);
                press(Canvas.UP, "the help button", () -> hireField("employCursor") == 1);
                press(Canvas.UP, "the hire button", () -> hireField("employCursor") == 0 && hireField("actionType2") == 2);
                press(Canvas.FIRE, "hire asks to confirm", () -> hireField("activeMode") == 4);
                // The confirmation must name "B0", the team of the chosen second level.
                assertTrue("for the chosen level's team: " + Phone.get("Painter", "text"), ((String) Phone.get("Painter", "text")).contains("B0"));
                press(Canvas.FIRE, "confirmed", () -> queued(25170));
                // Hire is action 1 for slot 51 (50 + level 1), the fief, and team 101.
                expectSent(25170, o -> { o.writeByte(1); o.writeByte(51); o.writeLong(fief); o.writeLong(101L); });
                // The same reply again, as after a hire, with the screen frozen while it is fed.
                frozen(12, () -> hire());
                press(Canvas.RIGHT, "the hired tab", () -> hireField("currentSlot") == 1);
                press(Canvas.UP, "its next arrow", () -> hireField("commandSelect") == 1);
                press(Canvas.FIRE, "the second entry", () -> hireField("hiredCursor") == 1);
                press(Canvas.DOWN, "dismiss", () -> hireField("commandSelect") == 2);
                press(Canvas.FIRE, "dismiss asks to confirm", () -> hireField("activeMode") == 5);
                assertTrue("for the entry paged to: " + Phone.get("Painter", "text"), ((String) Phone.get("Painter", "text")).contains("H1"));
                press(Canvas.FIRE, "confirmed", () -> queued(25170));
                // Dismiss is action 2 with slot -1, the fief, and entry 901, the second entry that
                // was paged to.
                expectSent(25170, o -> { o.writeByte(2); o.writeByte(-1); o.writeLong(fief); o.writeLong(901L); });
            });
        } finally {
            set("CityBuildMenu", "mode", 0);
            set("CityBuildMenu", "activeMode", 0);
            set("CityBuildMenu", "currentSlot", -1);
            set("CityBuildMenu", "employSelected", -1);
            set("CityBuildMenu", "busy", false);
        }
    }
}
