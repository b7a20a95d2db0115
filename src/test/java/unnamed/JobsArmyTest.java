package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;

/**
 * The troops jobs against the in-process stand-in: the fief map's troops panel and its march
 * search (states 13, 36), the army situation the main screen's menu opens (state 16), a march on
 * a rival's fief from dispatch through the fight in the battle view (state 14) to the recall, and
 * the army orders the server refuses. Each test leaves the client on the fief map with no dialog
 * open, and the general at home.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsArmyTest {

    @BeforeClass
    public static void inGame() throws Exception {
        Phone.inGame();
    }

    // ===== the client around a test =====

    private static int number(Object value) {
        return ((Number) value).intValue();
    }

    private static void set(String type, String field, Object value) throws Exception {
        Field f = Phone.type(type).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static void expect(String what, Phone.Check check) throws Exception {
        assertTrue(what + " (state " + Phone.state() + " view " + Phone.get("BattleReset", "view") + " focus "
                + Phone.get("BattleReset", "focus") + " dialog " + dialog() + " painter " + Phone.get("Painter", "state")
                + " mapmode " + Phone.get("FiefMapScreen", "mode") + " overlay " + Phone.call("OverlayPanel", "isActive") + " guide "
                + Phone.get("GuideScreen", "showing") + ")", Phone.waitFor(20000, check));
    }

    private static void press(int action, String what, Phone.Check after) throws Exception {
        noGuide();
        Phone.key(action);
        expect(what, after);
    }

    private static DisplayAccess display() throws Exception {
        Field f = Phone.class.getDeclaredField("display");
        f.setAccessible(true);
        return (DisplayAccess) f.get(null);
    }

    /** The right soft key (the emulator's key code -7), pressed and released. */
    private static void rightSoftKey() throws Exception {
        display().keyPressed(-7);
        Thread.sleep(60);
        display().keyReleased(-7);
        Phone.waitFor(20000, () -> (number(Phone.get("main.MainCanvas", "keyPressedBits")) & 262144) == 0
                && (number(Phone.get("Input", "pressedKeys")) & 262144) == 0);
        Thread.sleep(50);
    }

    private static boolean dialog() throws Exception {
        return (Boolean) Phone.call("Painter", "isDialogShown");
    }

    private static String dialogText() throws Exception {
        return (String) Phone.get("Painter", "text");
    }

    /** Waits for a message dialog and closes it with FIRE; its text. */
    private static String message(String what) throws Exception {
        expect(what, () -> number(Phone.get("Painter", "state")) == 1);
        String text = dialogText();
        press(Canvas.FIRE, "the message closes", () -> number(Phone.get("Painter", "state")) != 1);
        return text;
    }

    /** Frames stop (state -100) while the step sets the screen up, then state s runs it. */
    private static void frozen(int s, ScreenStep step) throws Exception {
        Phone.call("GameStateMachine", "setState", -100);
        Thread.sleep(120);
        step.run();
        Phone.call("GameStateMachine", "setState", s);
    }

    interface ScreenStep {
        void run() throws Exception;
    }

    /** Back on the fief map the way the game goes back to it. */
    private static void backToTheFiefMap() throws Exception {
        if (dialog()) {
            Phone.call("Painter", "hide");
        }
        if (Phone.state() != 13) {
            Phone.call("GameStateMachine", "setPreviousState", 13);
            Phone.call("GameStateMachine", "returnToMenu");
        }
        expect("back on the fief map", () -> Phone.state() == 13);
    }

    private static void onTheFiefMap() throws Exception {
        expect("the game shows the fief map or the main screen", () -> Phone.state() == 13 || Phone.state() == 6);
        backToTheFiefMap();
        expect("the game channel is quiet", () -> number(Phone.get("NetSender", "pendingCount")) == 0 && !dialog());
        noGuide();
    }

    /** The new lord's guides (their overlay takes every frame the fief map would get) are not part of these jobs. */
    private static void noGuide() throws Exception {
        expect("no guide is shown", () -> {
            Phone.call("GuideScreen", "reset");
            Thread.sleep(200);
            return !(Boolean) Phone.call("OverlayPanel", "isActive");
        });
    }

    private static long ownFief() throws Exception {
        return ((long[]) Phone.call("BuildingData", "fiefIds"))[0];
    }

    /** From a general list with n rows, DOWN past the last row moves the focus on (BattleReset.focus 1). */
    private static void toButtons(int n) throws Exception {
        noGuide();
        for (int i = 0; i <= n && number(Phone.get("BattleReset", "focus")) == 0; i++) {
            Phone.key(Canvas.DOWN);
        }
        expect("the focus left the general list", () -> number(Phone.get("BattleReset", "focus")) != 0);
    }

    /** In the dispatch window, DOWN walks the tactics, then moves on to the buttons (focus 2). */
    private static void toSend() throws Exception {
        for (int i = 0; i < 4 && number(Phone.get("BattleReset", "focus")) != 2; i++) {
            Phone.key(Canvas.DOWN);
        }
        expect("past the tactics to the buttons", () -> number(Phone.get("BattleReset", "focus")) == 2);
    }

    /**
     * Opens the fief's army panel the way the fief map's menu does. A guide the map fires first
     * (a new lord's guides come with his first frames and ranks) takes the press and closes the
     * menu: it is dismissed and the menu opened again.
     */
    private static void openPanel() throws Exception {
        Phone.Check open = () -> number(Phone.get("BattleReset", "view")) == 1 && number(Phone.get("FiefMapScreen", "subScreen")) == 21;
        for (int attempt = 0; attempt < 3 && !open.holds(); attempt++) {
            noGuide();
            frozen(13, () -> {
                set("FiefMapScreen", "mode", 3);
                Phone.call("Battle", "openMenu");
                Phone.call("ChatModule", "select", "hudSide", 0);
            });
            Phone.key(Canvas.FIRE);
            Phone.waitFor(5000, open);
        }
        expect("the troops entry opens the fief's army panel", open);
    }

    private static boolean rivals;

    /**
     * Another lord in the player's country (in each, if the client does not know its own yet),
     * registered and given a role through the game server's own requests (as another phone
     * would), so the player's city holds a fief that is not his.
     */
    private static void rivals() throws Exception {
        if (rivals) {
            return;
        }
        rivals = true;
        String url = Phone.get("ChannelInfo", "gameBase") + "local1";
        long own = ((Number) Phone.call("GameConfig", "getExpireTime")).longValue();
        for (long country = 1; country <= 3; country++) {
            if (own >= 1 && own <= 3 && country != own) {
                continue;
            }
            java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
            java.io.DataOutputStream out = new java.io.DataOutputStream(body);
            long key = 777000L + country;
            out.writeByte(1);
            out.writeByte(4);
            packet(out, key, 4098, "rival0" + country, "secret12", 0L);
            packet(out, key, 4096, "rival0" + country, "secret12", 0L);
            packet(out, key, 4103, "Rival" + country, null, country);
            packet(out, key, 4133, null, null, 0L); // and logs out again
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.getOutputStream().write(body.toByteArray());
            assertEquals(200, c.getResponseCode());
            c.getInputStream().close();
        }
    }

    /**
     * One game packet: two UTF texts (register, login), a role (UTF name, byte camp, int portrait,
     * long country) or nothing (a is null: log out).
     */
    private static void packet(java.io.DataOutputStream out, long key, int type, String a, String b, long country)
            throws Exception {
        java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream o = new java.io.DataOutputStream(body);
        if (a != null) {
            o.writeUTF(a);
        }
        if (b != null) {
            o.writeUTF(b);
        } else if (a != null) {
            o.writeByte(0);
            o.writeInt(0);
            o.writeLong(country);
        }
        out.writeLong(key);
        out.writeLong(0L);
        out.writeShort(body.size());
        out.writeShort(type);
        out.writeBoolean(false);
        out.write(body.toByteArray());
    }

    // ===== jobs =====

    @Test
    public void a_troopsOnTheFiefMapMenuOpenTheFiefsArmyPanelWhoseMarchSearchesItsCityForTargets() throws Exception {
        onTheFiefMap();
        try {
            // the left soft key opens the HUD's side menu over the map (FiefMapScreen mode 3)
            openPanel();
            assertEquals("the panel shows the fief on the map", Phone.get("FiefMapScreen", "mapId"), Phone.get("BattleReset", "panelFief"));
            long[] generals = (long[]) Phone.get("BattleReset", "generalIds");
            assertEquals("the fief's generals (a new lord's first one)", ((long[]) Phone.call("GeneralRegistry", "ids", 0)).length,
                    generals.length);

            toButtons(generals.length);
            Phone.choose("dispatchCmd", "armyMarch");
            expect("march searches the fief's city (state 36) and the server's page arrives",
                    () -> Phone.state() == 36 && Phone.get("BattleReset", "resultIds") != null);
            long[] ids = (long[]) Phone.get("BattleReset", "resultIds");
            String[] lords = (String[]) Phone.get("BattleReset", "names");
            int own = -1;
            for (int i = 0; i < ids.length; i++) {
                if (ids[i] == ownFief()) {
                    own = i;
                }
            }
            assertTrue("the city's fiefs include the player's own", own >= 0);
            assertEquals("with its lord", Phone.call("GameState", "getNickname"), lords[own]);
            assertEquals("one page", 1, number(Phone.get("BattleReset", "pageCount")));

            // a row opens the dispatch window at that fief; with no general marked nothing goes out
            for (int i = 0; i < own; i++) {
                Phone.key(Canvas.DOWN);
            }
            press(Canvas.FIRE, "a target opens the dispatch window", () -> number(Phone.get("BattleReset", "view")) == 3);
            assertEquals(ids[own], Phone.get("BattleReset", "dispatchTarget"));
            toButtons(generals.length);
            toSend();
            Phone.choose("dispatchCmd", "dispatchSend");
            assertTrue("no general marked, no dispatch", message("sending without a general is refused at once").indexOf("\u6d3e\u9063") >= 0);
            assertFalse("nothing was sent", ((java.util.Vector<?>) Phone.get("NetSender", "types")).contains(Short.valueOf((short) 5376)));
            noGuide();
            rightSoftKey();
            expect("the window's return goes back to the target list", () -> number(Phone.get("BattleReset", "view")) == 2);
        } finally {
            Phone.call("BattleReset", "reset");
            set("FiefMapScreen", "mode", 0);
            backToTheFiefMap();
        }
    }

    @Test
    public void b_armySituationFromTheMainScreenMenuShowsWhatTheServerKeeps() throws Exception {
        onTheFiefMap();
        try {
            frozen(6, () -> {
                Phone.call("GuideScreen", "reset");
                Phone.call("MainScreen", "open");
                Phone.call("MainScreen", "openMenu");
                // the five functions, then messages, then the army situation
                Phone.call("ChatModule", "select", "hudSide", 6);
                Phone.call("WorldState", "clearAll");
            });
            press(Canvas.FIRE, "the menu's army situation asks the server (state 16)",
                    () -> Phone.state() == 16 && Phone.call("WorldState", "getPairTable") != null);
            assertEquals("a lord who sent no march has none", 0, ((short[][]) Phone.call("WorldState", "getPairTable")).length);
            assertEquals(0, number(Phone.get("WarScreen", "menuCount")));
            rightSoftKey();
            expect("the right soft key goes back to the main screen", () -> Phone.state() == 6);
            // the main screen's right soft key enters the fief map of the selected fief
            noGuide();
            rightSoftKey();
            expect("the main screen's right soft key enters the fief map", () -> Phone.state() == 13);
            assertEquals(ownFief(), ((Number) Phone.get("FiefMapScreen", "mapId")).longValue());
        } finally {
            backToTheFiefMap();
        }
    }

    @Test
    public void c_watchingABattleTheServerNoLongerFightsSaysItIsOver() throws Exception {
        onTheFiefMap();
        try {
            frozen(13, () -> Phone.call("WarScreen", "showBattleInfo", Long.valueOf(700999L), 0));
            String text = message("the fight-info answer closes the view with a message");
            assertTrue("the battle is over: " + text, text.indexOf("\u7ed3\u675f") >= 0);
            assertFalse("no battle runs", (Boolean) Phone.get("BattleManager", "battleRunning"));
        } finally {
            backToTheFiefMap();
        }
    }

    @Test
    public void d_ordersForMarchesThePlayerDoesNotHaveAreRefusedWithTheServersReason() throws Exception {
        onTheFiefMap();
        try {
            // WarScreen's recall of a march (why 2)
            set("BattleReset", "recallType", 2);
            Phone.call("BattleReset", "sendRecall", 1, new long[] {123456789L});
            assertTrue(message("the recall's answer").length() > 0);
            assertEquals("the recall's reason is spent", 0, number(Phone.get("BattleReset", "recallType")));
            // an attack mode for a general on no march
            Phone.call("BattleReset", "sendAttackOrder", 0, Long.valueOf(123456789L), 1);
            assertTrue(message("the attack order's answer").length() > 0);
            // a speed-up item on a march that is not on its way
            Phone.call("BattleReset", "useMarchItem", Long.valueOf(123456789L), Short.valueOf((short) 1));
            assertTrue(message("the speed-up's answer").indexOf("\u884c\u519b") >= 0);
        } finally {
            backToTheFiefMap();
        }
    }

    private static int generalStatus(long id) throws Exception {
        return number(Phone.call("GeneralRegistry", "getStatus", 0, Phone.call("GeneralRegistry", "indexOf", 0, Long.valueOf(id))));
    }

    /** The army situation, opened from the main screen's menu, once the server's answer is in. */
    private static void openSituation() throws Exception {
        frozen(6, () -> {
            Phone.call("MainScreen", "open");
            Phone.call("MainScreen", "openMenu");
            Phone.call("ChatModule", "select", "hudSide", 6);
            Phone.call("WorldState", "clearAll");
        });
        press(Canvas.FIRE, "the army situation asks the server",
                () -> Phone.state() == 16 && Phone.call("WorldState", "getPairTable") != null);
    }

    /** Leaves the army situation with the right soft key. */
    private static void closeSituation() throws Exception {
        rightSoftKey();
        expect("back on the main screen", () -> Phone.state() == 6);
    }

    /** The panel's recall of the fief's first general. */
    private static void recallFromThePanel() throws Exception {
        try {
            openPanel();
            toButtons(((long[]) Phone.get("BattleReset", "generalIds")).length);
            Phone.choose("dispatchCmd", "armyRecall");
            expect("recall turns him home", () -> generalStatus(
                    ((long[]) Phone.call("GeneralRegistry", "ids", 0))[0]) == 8);
        } finally {
            Phone.call("BattleReset", "reset");
            set("FiefMapScreen", "mode", 0);
            backToTheFiefMap();
        }
    }

    /**
     * The march job end to end: the panel sends the general on a rival's fief, the army situation
     * shows him on the way; he arrives and fights, and the battle view shows the field; the panel
     * recalls him, and once home he is idle and the situation empty again.
     */
    @Test
    public void e_aGeneralSentOnARivalsFiefMarchesFightsIsWatchedAndRecalledHome() throws Exception {
        rivals();
        onTheFiefMap();
        long general = ((long[]) Phone.call("GeneralRegistry", "ids", 0))[0];
        String rivalFief;
        long sent;
        try {
            openPanel();
            long[] generals = (long[]) Phone.get("BattleReset", "generalIds");
            toButtons(generals.length);
            Phone.choose("dispatchCmd", "armyMarch");
            expect("the march search's page arrives", () -> Phone.state() == 36 && Phone.get("BattleReset", "resultIds") != null);
            String[] lords = (String[]) Phone.get("BattleReset", "names");
            int row = -1;
            for (int i = 0; i < lords.length; i++) {
                if (lords[i].startsWith("Rival")) {
                    row = i;
                }
            }
            assertTrue("the rival's fief lies in the player's city", row >= 0);
            rivalFief = ((String[]) Phone.get("BattleReset", "titles"))[row];
            for (int i = 0; i < row; i++) {
                Phone.key(Canvas.DOWN);
            }
            press(Canvas.FIRE, "the rival's fief opens the dispatch window", () -> number(Phone.get("BattleReset", "view")) == 3);
            press(Canvas.FIRE, "FIRE marks the first general", () -> ((boolean[]) Phone.get("BattleReset", "marked"))[0]);
            toButtons(generals.length);
            toSend();
            sent = System.currentTimeMillis();
            Phone.choose("dispatchCmd", "dispatchSend");
            expect("the server sends him off: he is on the march and the window is back at the targets",
                    () -> number(Phone.get("BattleReset", "view")) == 2 && generalStatus(general) == 1);
        } finally {
            Phone.call("BattleReset", "reset");
            set("FiefMapScreen", "mode", 0);
            backToTheFiefMap();
        }

        onTheFiefMap();
        try {
            openSituation();
            assertEquals("one march", 1, ((short[][]) Phone.call("WorldState", "getPairTable")).length);
            assertEquals(1, number(Phone.get("WarScreen", "menuCount")));
            assertEquals("led by the general", general, ((long[]) Phone.call("WorldState", "getPrimaryKeyList", 0))[0]);
            assertEquals("to the rival's fief", rivalFief, Phone.call("ArmyData", "getPrimaryNameByKey", Long.valueOf(0L)));
            assertEquals("to plunder it", Phone.call("WorldState", "getLabel", 1),
                    Phone.call("ArmyData", "getPrimaryName", Phone.call("WorldState", "getPrimaryHigh", 0)));
            assertEquals("still on its way", 0, number(Phone.call("WorldState", "getStatus", 0)));
            closeSituation();
        } finally {
            backToTheFiefMap();
        }

        // the march reaches the rival's fief in the player's own city (10 s), and the fight begins
        Thread.sleep(Math.max(0L, sent + 11000L - System.currentTimeMillis()));
        onTheFiefMap();
        try {
            openSituation();
            assertEquals("the march has arrived", 1, number(Phone.call("WorldState", "getStatus", 0)));
            assertEquals("its general fights", 6, generalStatus(general));
            long march = ((long[]) Phone.call("WorldState", "getPrimaryKeys"))[0];
            // frames run while the list was still empty put the focus on the refresh button: UP brings it to the list
            if (number(Phone.get("WarScreen", "menuSelection")) != 0) {
                press(Canvas.UP, "UP focuses the march list", () -> number(Phone.get("WarScreen", "menuSelection")) == 0);
            }
            press(Canvas.FIRE, "the march's row offers its actions", () -> number(Phone.get("WarScreen", "screenMode")) == 5);
            Phone.choose("actionpop", "actionpop_infoBattle");
            expect("the fight's field arrives and the battle view of that march opens (state 14)",
                    () -> Phone.state() == 14 && ((Number) Phone.get("BattleManager", "battleId")).longValue() == march
                            && Phone.get("BattleManager", "frontLines") != null);
            assertEquals("the general stands in the front line", general, ((long[][][]) Phone.get("BattleManager", "frontLines"))[0][0][2]);
            // the right soft key asks whether to return to the world; yes leaves through the loading
            noGuide();
            rightSoftKey();
            expect("leaving asks first", () -> number(Phone.get("Painter", "state")) == 2);
            press(Canvas.FIRE, "yes leaves the battle for the main screen", () -> Phone.state() == 6);
        } finally {
            backToTheFiefMap();
        }

        long recalled = System.currentTimeMillis();
        onTheFiefMap();
        recallFromThePanel();
        // the way back takes as long as the way out (10 s)
        Thread.sleep(Math.max(0L, recalled + 11500L - System.currentTimeMillis()));
        onTheFiefMap();
        try {
            openSituation();
            assertEquals("no march left", 0, ((short[][]) Phone.call("WorldState", "getPairTable")).length);
            assertEquals("he is home and idle", 0, generalStatus(general));
            closeSituation();
        } finally {
            backToTheFiefMap();
        }
    }
}
