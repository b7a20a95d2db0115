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

/**
 * The troops jobs against the in-process stand-in: the fief map's troops panel and its march
 * search (states 13, 36), the army situation the main screen's menu opens (state 16), a march on
 * a rival's fief from dispatch through the fight in the battle view (state 14) with its orders to
 * the recall, a rival's attack met from its alert and its captive, garrisons of a city and of the
 * fief recalled and sent on, a march sped up, the mansion's fief tab, and the army orders the
 * server refuses. Each test leaves the client on the fief map with no dialog open, and the general
 * at home.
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
                + " \"" + Phone.get("Painter", "text") + "\" mapmode " + Phone.get("FiefMapScreen", "mode") + " overlay " + Phone.call("OverlayPanel", "isActive") + " guide "
                + Phone.get("GuideScreen", "showing") + " battle " + Phone.get("BattleManager", "phase") + "/"
                + Phone.get("BattleManager", "dialogType") + "/" + Phone.get("BattleManager", "aimMode") + "/"
                + Phone.get("BattleManager", "selectedSide") + "," + Phone.get("BattleManager", "selectedColumn") + ")", Phone.waitFor(20000, check));
    }

    private static void press(int action, String what, Phone.Check after) throws Exception {
        noGuide();
        Phone.key(action);
        expect(what, after);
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
    private static void frozen(int s, Phone.Step step) throws Exception {
        Phone.call("GameStateMachine", "setState", -100);
        Thread.sleep(120);
        step.run();
        Phone.call("GameStateMachine", "setState", s);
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
        Phone.packet(out, key, type, o -> {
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
        });
    }

    /**
     * One request of the rival of the player's country, logged in again under its key (4096 in the
     * same post): the data of its reply of that type.
     */
    private static java.io.DataInputStream rivalAsks(int type, Body body, int reply) throws Exception {
        long own = ((Number) Phone.call("GameConfig", "getExpireTime")).longValue();
        long country = own >= 1 && own <= 3 ? own : 1;
        return Phone.lordAsks(777000L + country, "rival0" + country, type, body, reply);
    }

    interface Body extends Phone.Body {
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
            assertTrue("its pages", number(Phone.get("BattleReset", "pageCount")) >= 1);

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
            Phone.softKey(false);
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
            Phone.softKey(false);
            expect("the right soft key goes back to the main screen", () -> Phone.state() == 6);
            // the main screen's right soft key enters the fief map of the selected fief
            noGuide();
            Phone.softKey(false);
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

    /** From the fief map, RSK to the main screen, LSK for its side menu, DOWN to the entry, FIRE. */
    private static void mainMenu(int entry) throws Exception {
        onTheFiefMap();
        Phone.sideMenu(entry, JobsArmyTest::noGuide);
        expect("the side menu's entry " + entry, () -> !(Boolean) Phone.get("Battle", "sideOpen"));
    }

    /** The army situation (the main screen's side menu, entry 6) once the rows the check wants are in. */
    private static void openSituation(String what, Phone.Check rows) throws Exception {
        mainMenu(6);
        expect("the army situation opens (state 16)", () -> Phone.state() == 16 && Phone.call("WorldState", "getPairTable") != null);
        refreshUntil(what, rows);
    }

    /**
     * In the army situation's menu, until the check holds: the keep-alive (every 20 s) brings the
     * server's changes, and past ten seconds since the last request the refresh button asks again.
     */
    private static void refreshUntil(String what, Phone.Check check) throws Exception {
        for (long end = System.currentTimeMillis() + 45000; !check.holds() && System.currentTimeMillis() < end; Thread.sleep(500)) {
            long asked = ((Number) Phone.get("WarScreen", "requestTime")).longValue();
            if (((Number) Phone.call("GameStateMachine", "getCurrentTime")).longValue() - asked > 11000 && !dialog()
                    && number(Phone.get("WarScreen", "screenMode")) == 0) {
                // the left soft key presses the refresh button: the server is asked again
                noGuide();
                Phone.softKey(true);
                expect("the refresh asks the server", () -> ((Number) Phone.get("WarScreen", "requestTime")).longValue() != asked);
                expect("its answer is in", () -> !dialog());
            }
        }
        if (!check.holds()) {
            what += " [pairs " + java.util.Arrays.deepToString(pairs()) + " prisoners " + java.util.Arrays.toString((long[]) Phone.call("GeneralRegistry", "ids", 1))
                    + " own " + java.util.Arrays.toString((long[]) Phone.call("GeneralRegistry", "ids", 0)) + "]";
        }
        expect(what, check);
    }

    /** Leaves the army situation with the right soft key, then the main screen for the fief map. */
    private static void closeSituation() throws Exception {
        expect("the army situation's menu", () -> number(Phone.get("WarScreen", "screenMode")) == 0 && !dialog());
        Phone.softKey(false);
        expect("back on the main screen", () -> Phone.state() == 6);
        Phone.softKey(false);
        expect("the main screen's right soft key enters the fief map", () -> Phone.state() == 13);
    }

    /** In the situation's menu (tab already shown), the row of the list focused and fired: its action popup. */
    private static void fireRow(int row) throws Exception {
        if (number(Phone.get("WarScreen", "menuSelection")) != 0) {
            press(Canvas.UP, "UP focuses the list", () -> number(Phone.get("WarScreen", "menuSelection")) == 0);
        }
        for (int i = 0; i < 10 && number(Phone.get("WarScreen", "menuTabIndex")) != row; i++) {
            Phone.key(number(Phone.get("WarScreen", "menuTabIndex")) < row ? Canvas.DOWN : Canvas.UP);
        }
        press(Canvas.FIRE, "the row offers its actions", () -> number(Phone.get("WarScreen", "screenMode")) != 0);
    }

    /** Phone.choose with each step awaited: a frame may wait for a picture of the popup to download. */
    private static void pick(String group, String button) throws Exception {
        int index = -1;
        for (int i = 0; i < number(Phone.call("ChatModule", "getButtonCount", group)); i++) {
            index = button.equals(Phone.call("ChatModule", "getButtonName", group, Integer.valueOf(i))) ? i : index;
        }
        assertTrue("no button " + button + " in " + group, index >= 0);
        for (int i = 0; i < 10 && number(Phone.call("ChatModule", "getSelected", group)) != index; i++) {
            int at = number(Phone.call("ChatModule", "getSelected", group));
            press(at < index ? Canvas.DOWN : Canvas.UP, "the focus moves in " + group,
                    () -> number(Phone.call("ChatModule", "getSelected", group)) != at);
        }
        Phone.key(Canvas.FIRE);
    }

    private static short[][] pairs() throws Exception {
        return (short[][]) Phone.call("WorldState", "getPairTable");
    }

    /** The row of the situation's first tab of a kind (1 own march, 2 attack on the player, 3 garrison), -1 none. */
    private static int row(int kind) throws Exception {
        short[][] pairs = pairs();
        for (int i = 0; pairs != null && i < pairs.length; i++) {
            if (pairs[i][0] == kind) {
                return i;
            }
        }
        return -1;
    }

    /** The dispatch window is open: the first general marked and sent, and the window closes. */
    private static void sendFirstGeneral(long general) throws Exception {
        expect("the dispatch window opens", () -> number(Phone.get("BattleReset", "view")) == 3);
        press(Canvas.FIRE, "FIRE marks the first general", () -> ((boolean[]) Phone.get("BattleReset", "marked"))[0]);
        toButtons(((long[]) Phone.get("BattleReset", "generalIds")).length);
        toSend();
        Phone.choose("dispatchCmd", "dispatchSend");
        expect("the server sends him off", () -> number(Phone.get("BattleReset", "view")) != 3 && generalStatus(general) == 1);
    }

    private static Object battle(String field) throws Exception {
        return Phone.get("BattleManager", field);
    }

    /** Moves the battle view's cell cursor (UP/DOWN a lane, LEFT/RIGHT a column or side) to the cell. */
    private static void cursor(int side, int lane) throws Exception {
        for (int i = 0; i < 12 && (number(battle("selectedSide")) != side || number(battle("selectedColumn")) != lane); i++) {
            noGuide();
            int at = number(battle("selectedColumn"));
            int was = number(battle("selectedSide")) * 10 + at;
            press(number(battle("selectedSide")) != side ? (side == 1 ? Canvas.RIGHT : Canvas.LEFT) : at < lane ? Canvas.DOWN : Canvas.UP,
                    "the cursor moves", () -> number(battle("selectedSide")) * 10 + number(battle("selectedColumn")) != was);
        }
        expect("the cursor is on the cell", () -> number(battle("selectedSide")) == side && number(battle("selectedColumn")) == lane);
    }

    /** FIRE on the cursor's cell; a cell off the screen only brings the view to the battle's centre, and FIRE again acts. */
    private static void fireOnCell(String what, Phone.Check after) throws Exception {
        noGuide();
        Phone.key(Canvas.FIRE);
        if (!Phone.waitFor(5000, after)) {
            press(Canvas.FIRE, what, after);
        }
    }

    /** FIRE on the cursor's cell opens the battle menu; its row fired; the view's phase then. */
    private static void battleMenu(int row, String what, Phone.Check after) throws Exception {
        fireOnCell("FIRE on the cell opens the battle menu", () -> number(battle("phase")) == 2);
        for (int i = 0; i < row; i++) {
            final int next = i + 1;
            // a frame may wait for a picture of the menu to download: each press is waited for
            press(Canvas.DOWN, "DOWN moves to the menu's next row",
                    () -> number(Phone.call("ChatModule", "getSelected", "battlePopMenu")) == next);
        }
        press(Canvas.FIRE, what, after);
    }

    /** The lane (the view's cell column) a general stands in on a side of the front, -1 none. */
    private static int lane(int side, long id) throws Exception {
        long[] front = ((long[][][]) battle("frontLines"))[side][0];
        for (int i = 0; i < front.length; i++) {
            if (front[i] == id) {
                return i;
            }
        }
        return -1;
    }

    /** The message centre's received row of a battle report (kind 16) whose subject holds the text, -1 none. */
    private static int report(String text) throws Exception {
        long[][] ids = (long[][]) Phone.get("BattleFlow", "costTable");
        byte[][] kinds = (byte[][]) Phone.get("BattleFlow", "histogramBytes");
        String[][] subjects = (String[][]) Phone.get("BattleFlow", "mailSubjects");
        for (int i = 0; ids != null && ids[0] != null && i < ids[0].length; i++) {
            if (ids[0][i] >= 0 && kinds[0][i] == 16 && subjects[0][i] != null && subjects[0][i].indexOf(text) >= 0) {
                return i;
            }
        }
        return -1;
    }

    /** The fief's army panel sends the general on a rival's fief in the player's city; the fief's name. */
    private static String marchOnARival(long general) throws Exception {
        String rivalFief;
        try {
            openPanel();
            toButtons(((long[]) Phone.get("BattleReset", "generalIds")).length);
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
            sendFirstGeneral(general);
        } finally {
            Phone.call("BattleReset", "reset");
            set("FiefMapScreen", "mode", 0);
            backToTheFiefMap();
        }
        return rivalFief;
    }

    /**
     * The march job end to end (jobs 116, 24, 25, 28, 26, 29): the panel sends the general on a
     * rival's fief and the army situation shows him on his way; he arrives and fights the rival's
     * general, and the army situation's row opens the battle view on the field; the player aims
     * him at the enemy and sets him to attack on his own, adjusts the display, and recalls him:
     * he leaves the field, the battle ends and its end leaves the view; once home he is idle, and
     * the battle report is in the message centre.
     */
    @Test
    public void e_aGeneralSentOnARivalsFiefIsWatchedGivenOrdersAndRecalledFromTheBattle() throws Exception {
        rivals();
        onTheFiefMap();
        long general = ((long[]) Phone.call("GeneralRegistry", "ids", 0))[0];
        String rivalFief = marchOnARival(general);

        try {
            openSituation("one march", () -> pairs().length == 1);
            assertEquals("led by the general", general, ((long[]) Phone.call("WorldState", "getPrimaryKeyList", 0))[0]);
            assertEquals("to the rival's fief", rivalFief, Phone.call("ArmyData", "getPrimaryNameByKey", Long.valueOf(0L)));
            assertEquals("to plunder it", Phone.call("WorldState", "getLabel", 1),
                    Phone.call("ArmyData", "getPrimaryName", Phone.call("WorldState", "getPrimaryHigh", 0)));
            assertEquals("still on its way", 0, number(Phone.call("WorldState", "getStatus", 0)));
            assertTrue("for long enough to be seen", ((Number) Phone.call("WorldState", "getPrimaryRemaining", 0)).longValue() > 3000);
            long march = ((long[]) Phone.call("WorldState", "getPrimaryKeys"))[0];

            // the march reaches the rival's fief, and the fight with the rival's general begins
            refreshUntil("the general fights once the march has arrived",
                    () -> generalStatus(general) == 6 && number(Phone.call("WorldState", "getStatus", 0)) == 1);
            fireRow(0);
            Phone.choose("actionpop", "actionpop_infoBattle");
            expect("the fight's field arrives and the battle view of that march opens (state 14)",
                    () -> Phone.state() == 14 && ((Number) battle("battleId")).longValue() == march && battle("frontLines") != null
                            && ((long[][][]) battle("frontLines"))[1] != null && number(battle("phase")) == 0);
            noGuide();
            int mine = lane(0, general);
            assertTrue("the general stands in the attackers' front line", mine >= 0);
            long seen = -1;
            for (long id : ((long[][][]) battle("frontLines"))[1][0]) {
                seen = id >= 0 ? id : seen;
            }
            long enemy = seen;
            assertTrue("the rival's general stands against him", enemy >= 0);
            int theirs = lane(1, enemy);

            // job 25: aim at the enemy, then attack on his own; each goes to the server
            cursor(0, mine);
            battleMenu(2, "aiming: the cursor waits on an enemy", () -> (Boolean) battle("aimMode"));
            expect("on the rival's general", () -> number(battle("selectedSide")) == 1 && number(battle("selectedColumn")) == theirs);
            // a cell off the screen: the first FIRE brings the view to the battle's centre
            fireOnCell("the aim asks first", () -> number(battle("phase")) == 1 && number(battle("dialogType")) == 3);
            press(Canvas.FIRE, "yes sends the aim (5892) and the cursor is back on him", () -> number(battle("phase")) == 0
                    && !(Boolean) battle("aimMode") && number(battle("selectedSide")) == 0);
            cursor(0, mine);
            battleMenu(3, "auto attack asks first", () -> number(battle("phase")) == 1 && number(battle("dialogType")) == 3);
            press(Canvas.FIRE, "yes sends it", () -> number(battle("phase")) == 0);
            expect("the fight goes on: the rival's general loses soldiers", () -> {
                int at = number(Phone.call("BattleManager", "indexOfUnit", Long.valueOf(enemy)));
                return at >= 0 && ((short[]) battle("unitGroupCounts"))[at] < 100;
            });

            // job 28: the display panel from an enemy cell's menu; a level changes and is saved
            int level = number(Phone.call("ClientState", "getSetting", 5));
            cursor(1, theirs);
            battleMenu(2, "the display panel opens", () -> number(battle("phase")) == 3);
            press(Canvas.FIRE, "FIRE changes the display level", () -> number(Phone.call("ClientState", "getSetting", 5)) != level);
            for (int i = 0; i < 4 && number(battle("menuSelection")) != 3; i++) {
                Phone.key(Canvas.DOWN);
            }
            press(Canvas.FIRE, "save closes the panel", () -> number(battle("phase")) == 0);

            // job 26: recall the general from the field; he turns home and the battle ends without him
            cursor(0, mine);
            battleMenu(4, "the recall asks first", () -> number(battle("phase")) == 1 && number(battle("dialogType")) == 1);
            press(Canvas.FIRE, "yes recalls him", () -> generalStatus(general) == 8);
            // job 29: the end of the battle leaves the view
            expect("the battle's end is told", () -> number(battle("phase")) == 1 && number(battle("dialogType")) == 0
                    && number(Phone.get("Painter", "state")) == 1);
            press(Canvas.FIRE, "its answer leaves the battle for the main screen", () -> Phone.state() == 6);
        } finally {
            backToTheFiefMap();
        }
        openSituation("home, he is idle again: no march left", () -> pairs().length == 0 && generalStatus(general) == 0);
        closeSituation();
        // the keep-alive (every 20 s) brings the message centre's new rows and the fief's soldiers
        assertTrue("the battle report is in the message centre", Phone.waitFor(30000, () -> report(rivalFief) >= 0));
        assertTrue("the soldiers he lost left wounded in his fief", Phone.waitFor(30000, () -> {
            int[] wounded = (int[]) Phone.call("BuildingData", "woundedCounts", 0);
            return wounded != null && wounded.length > 0 && wounded[0] > 0;
        }));
    }

    /**
     * Jobs 118 and 119 and the battle's aftermath: the rival leads ten soldiers against the
     * player's fief; the army situation shows the alert, and its attack sends the player's general
     * to meet it (he stands ready in the fief); he beats the rival, whose general is taken captive
     * into the player's prisoners, and the report of the defence comes; the general then
     * garrisons the fief, and the garrison's recall (callback, "召回全军") takes him home.
     */
    @Test
    public void f_anAttackOnThePlayerIsMetFromItsAlertAndTheBeatenRivalsGeneralIsTakenCaptive() throws Exception {
        rivals();
        onTheFiefMap();
        long general = ((long[]) Phone.call("GeneralRegistry", "ids", 0))[0];
        java.io.DataInputStream role = rivalAsks(4100, o -> o.writeLong(0L), -32764);
        role.skipBytes(1 + 1 + 8 + 4 + 4 + 8);
        String rival = role.readUTF();
        role.skipBytes(153 + 16 + 2);
        role.readUTF();
        role.readShort();
        long theirs = role.readLong();
        rivalAsks(4646, o -> {
            o.writeLong(theirs);
            o.writeByte(0);
            o.writeShort(1);
            o.writeInt(10);
        }, -32218);
        long fief = ownFief();
        java.io.DataInputStream sent = rivalAsks(5376, o -> {
            o.writeByte(5);
            o.writeByte(1);
            o.writeLong(theirs);
            o.writeLong(fief);
            o.writeByte(0);
            o.writeByte(0);
            o.writeByte(0);
            o.writeLong(-1L);
            o.writeShort(0);
        }, -31488);
        assertEquals("the rival's attack is on its way", 0, sent.readByte());
        try {
            openSituation("the alert of the rival's attack", () -> row(2) >= 0);
            assertEquals(rival, Phone.call("WorldState", "getSecondaryName", 0));
            fireRow(row(2));
            Phone.choose("actionpop", "actionpop_attack");
            sendFirstGeneral(general);
            expect("back at the situation", () -> number(Phone.get("WarScreen", "screenMode")) == 0);
            refreshUntil("the rival's general " + theirs + " is the player's prisoner, and the player's garrisons the fief", () ->
                    number(Phone.call("GeneralRegistry", "indexOf", 1, Long.valueOf(theirs))) >= 0 && row(3) >= 0);
            int prisoner = number(Phone.call("GeneralRegistry", "indexOf", 1, Long.valueOf(theirs)));
            assertEquals("held as a captive", 3, number(Phone.call("GeneralRegistry", "getStatus", 1, prisoner)));
            assertEquals("of the rival", rival, Phone.call("GeneralRegistry", "title", prisoner));
            assertEquals("in the player's fief", fief, ((Number) Phone.call("GeneralRegistry", "fiefOf", 1, prisoner)).longValue());
            assertEquals("his general garrisons it", 2, generalStatus(general));

            // job 119: the garrison's recall of the whole army
            TabStrip.to(3);
            fireRow(0);
            Phone.choose("actionpop", "actionpop_callback");
            expect("the recall asks first", () -> number(Phone.get("Painter", "state")) == 2);
            press(Canvas.FIRE, "yes recalls the garrison", () -> generalStatus(general) == 8);
            TabStrip.to(0);
            refreshUntil("home, he is idle again", () -> generalStatus(general) == 0 && row(3) < 0);
            closeSituation();
        } finally {
            backToTheFiefMap();
        }
        assertTrue("the report of the defence is in the message centre", Phone.waitFor(30000, () -> report(rival) >= 0));
    }

    /** From the main screen's 世界 the cities tab, and the page (state 10) of the fief's city (own) or another of the country. */
    private static void cityPage(boolean own) throws Exception {
        long city = (Long) Phone.call("BuildingData", "getCityId", 0);
        mainMenu(2);
        expect("the world screen (state 8)", () -> Phone.state() == 8 && !dialog());
        for (int i = 0; i < 3 && number(Phone.get("AlertScreen", "tab")) != 1; i++) {
            int at = number(Phone.get("AlertScreen", "tab"));
            press(at < 1 ? Canvas.RIGHT : Canvas.LEFT, "the cities tab", () -> number(Phone.get("AlertScreen", "tab")) != at);
        }
        expect("the country's cities", () -> ((long[]) Phone.get("AlertScreen", "cityIds")).length > 0 && !dialog());
        long[] cities = (long[]) Phone.get("AlertScreen", "cityIds");
        int row = -1;
        for (int i = cities.length - 1; i >= 0; i--) {
            row = (cities[i] == city) == own ? i : row;
        }
        for (int i = 0; i < row; i++) {
            Phone.key(Canvas.DOWN);
        }
        final int at = row;
        expect("the city is selected", () -> number(Phone.call("CityIndex", "getSelected", "countryList")) == at);
        press(Canvas.FIRE, "the city's page (state 10)", () -> Phone.state() == 10 && Phone.get("PanelReset", "frame") != null);
    }

    /**
     * From the main screen's 世界 the cities tab, the fief's city (own) or another of the country,
     * its page's garrison, whose dispatch sends the general to garrison the city.
     */
    private static void garrisonACity(long general, boolean own) throws Exception {
        try {
            cityPage(own);
            // past the fiefs' rows (if any) to the buttons
            for (int i = 0; i <= ((long[]) Phone.get("PanelReset", "fiefIds")).length && number(Phone.get("PanelReset", "focus")) != 1
                    && ((long[]) Phone.get("PanelReset", "fiefIds")).length > 0; i++) {
                Phone.key(Canvas.DOWN);
            }
            expect("the page's buttons", () -> number(Phone.get("PanelReset", "focus")) == 1
                    || ((long[]) Phone.get("PanelReset", "fiefIds")).length == 0);
            Phone.choose("cityCmd", "cityGarrison");
            expect("the garrison page", () -> number(Phone.get("PanelReset", "currentState")) == 1);
            press(Canvas.FIRE, "its dispatch opens the dispatch window", () -> number(Phone.get("BattleReset", "view")) == 3);
            sendFirstGeneral(general);
        } finally {
            Phone.call("BattleReset", "reset");
            backToTheFiefMap();
        }
    }

    /**
     * Job 120 and a city's garrison: the city page of the fief's city (世界, its cities tab) opens
     * the city's garrison, whose dispatch sends the general to garrison the city; once there, the
     * army situation lists the garrison (in a city: its generals can be sent on), and its general's
     * send (派遣) moves him from the city to the fief, where he is idle again.
     */
    @Test
    public void g_aGeneralGarrisonsACityFromItsPageAndIsSentFromTheGarrisonToAFief() throws Exception {
        onTheFiefMap();
        long general = ((long[]) Phone.call("GeneralRegistry", "ids", 0))[0];
        garrisonACity(general, true);
        try {
            openSituation("the general garrisons the city", () -> row(3) >= 0 && generalStatus(general) == 2);
            TabStrip.to(3);
            fireRow(0);
            Phone.choose("actionpop", "actionpop_garcheck");
            expect("the garrison's page lists its general", () -> number(Phone.get("WarScreen", "screenMode")) == 4
                    && number(Phone.call("CityIndex", "getItemCount", "army")) == 1);
            press(Canvas.UP, "UP focuses the general", () -> number(Phone.get("WarScreen", "reinforceSelection")) == 1);
            press(Canvas.FIRE, "his actions", () -> number(Phone.get("WarScreen", "reinforceState")) == 2);
            Phone.choose("actionpop", "actionpop_send");
            expect("the own fiefs to send him to", () -> number(Phone.get("WarScreen", "reinforceState")) == 4 && !dialog());
            press(Canvas.FIRE, "a fief picked: the send asks first", () -> number(Phone.get("WarScreen", "reinforceState")) == 5
                    && number(Phone.get("Painter", "state")) == 2);
            press(Canvas.FIRE, "yes sends him to the fief", () -> generalStatus(general) == 1);
            TabStrip.to(0);
            refreshUntil("at the fief, he is idle again and the city has no garrison", () -> generalStatus(general) == 0 && pairs().length == 0);
            closeSituation();
        } finally {
            backToTheFiefMap();
        }
    }

    /**
     * Job 117: a march on its way (to garrison another city) is sped up from its row in the army situation: the speed-up's
     * item chooser (category 12) buys the item for silver (the pay type asked) and uses it on the
     * march, which then has half the time left; the fief's army panel recalls him home.
     */
    @Test
    public void h_aMarchOnItsWayIsSpedUpWithAnItemTheChooserBuysForSilver() throws Exception {
        rivals();
        onTheFiefMap();
        long general = ((long[]) Phone.call("GeneralRegistry", "ids", 0))[0];
        // a city of the country far enough for the buying to be done on the way
        garrisonACity(general, false);
        try {
            openSituation("the march on its way", () -> pairs().length == 1 && number(Phone.call("WorldState", "getStatus", 0)) == 0);
            fireRow(0);
            Phone.choose("actionpop", "actionpop_speedup");
            expect("the speed-up's items", () -> number(Phone.get("WarScreen", "subState")) == 4
                    && Phone.get("CityBuildMenu", "itemIds") != null && ((short[]) Phone.get("CityBuildMenu", "itemIds")).length > 0);
            short item = ((short[]) Phone.get("CityBuildMenu", "itemIds"))[0];
            press(Canvas.FIRE, "the item's popup", () -> number(Phone.get("CityBuildMenu", "drawMode")) == 2);
            pick("PropPop", "prop_popup_buy");
            expect("the buy dialog", () -> number(Phone.get("CityBuildMenu", "drawMode")) == 3 && !dialog());
            Phone.key(Canvas.FIRE);
            expect("its buy asks for the pay type", () -> (Boolean) Phone.get("CityBuildMenu", "confirming"));
            pick("buytype", "buytype_silver");
            expect("the purchase asks to confirm", () -> (Boolean) Phone.get("CityBuildMenu", "awaitingConfirm"));
            press(Canvas.FIRE, "bought for silver: back at the items, one held",
                    () -> number(Phone.get("CityBuildMenu", "drawMode")) == 0 && number(Phone.call("ExtraDataReader", "count", (long) item)) == 1);
            long left = ((Number) Phone.call("WorldState", "getPrimaryRemaining", 0)).longValue();
            // the purchase's message (购买成功) takes the first FIRE
            expect("the purchase is told", () -> (Boolean) Phone.get("Painter", "waiting"));
            press(Canvas.FIRE, "FIRE closes it", () -> !(Boolean) Phone.get("Painter", "waiting"));
            press(Canvas.FIRE, "the item's popup offers its use", () -> number(Phone.get("CityBuildMenu", "drawMode")) == 2);
            pick("PropPop", "prop_popup_use");
            expect("the use asks first", () -> number(Phone.get("CityBuildMenu", "drawMode")) == 1);
            pick("propuse", "small_button_sure");
            expect("used on the march: the situation again", () -> number(Phone.get("WarScreen", "screenMode")) == 0
                    && number(Phone.call("ExtraDataReader", "count", (long) item)) == 0);
            refreshUntil("the march has half its time left", () ->
                    ((Number) Phone.call("WorldState", "getPrimaryRemaining", 0)).longValue() < left * 2 / 3);
            closeSituation();
        } finally {
            backToTheFiefMap();
        }
        // the fief's army panel recalls him on his way
        try {
            openPanel();
            toButtons(((long[]) Phone.get("BattleReset", "generalIds")).length);
            Phone.choose("dispatchCmd", "armyRecall");
            expect("the recall turns him home", () -> generalStatus(general) == 8);
        } finally {
            Phone.call("BattleReset", "reset");
            set("FiefMapScreen", "mode", 0);
            backToTheFiefMap();
        }
        try {
            openSituation("home, he is idle again", () -> pairs().length == 0 && generalStatus(general) == 0);
            closeSituation();
        } finally {
            backToTheFiefMap();
        }
    }

    /** The mansion's fief tab lists the role's own fiefs, also after another city's page was shown. */
    @Test
    public void i_theMansionsFiefTabListsTheRolesOwnFiefsAfterAnotherCitysPage() throws Exception {
        onTheFiefMap();
        try {
            cityPage(false);
            expect("another city's page", () -> !Phone.get("PanelReset", "cityId").equals(Phone.call("BuildingData", "getCityId", 0)));
        } finally {
            backToTheFiefMap();
        }
        try {
            mainMenu(3);
            expect("the mansion (state 42)", () -> Phone.state() == 42 && !dialog());
            for (int i = 0; i < 3 && number(Phone.get("EffectReset", "tab")) != 2; i++) {
                int at = number(Phone.get("EffectReset", "tab"));
                press(at < 2 ? Canvas.RIGHT : Canvas.LEFT, "the next tab", () -> number(Phone.get("EffectReset", "tab")) != at);
            }
            expect("the fief tab's list arrives", () -> !dialog() && ((long[]) Phone.get("EffectReset", "fiefIds")).length > 0);
            assertEquals("the role's own fiefs", java.util.Arrays.toString((long[]) Phone.call("BuildingData", "fiefIds")),
                    java.util.Arrays.toString((long[]) Phone.get("EffectReset", "fiefIds")));
            for (String holder : (String[]) Phone.get("EffectReset", "occupantNames")) {
                assertEquals("held by the player", Phone.call("GameState", "getNickname"), holder);
            }
        } finally {
            backToTheFiefMap();
        }
    }

    /**
     * A march on its way to garrison another city, watched from the marches tab (its detail view),
     * arrives while the view is open: the view closes with a tip, and the marches tab's list keeps
     * that tab's rows (none), not the first tab's (the garrison); the garrison sends him home.
     */
    @Test
    public void j_aMarchArrivingWhileItsDetailIsOpenFromTheMarchesTabLeavesThatTabsRows() throws Exception {
        onTheFiefMap();
        long general = ((long[]) Phone.call("GeneralRegistry", "ids", 0))[0];
        garrisonACity(general, false);
        try {
            openSituation("the march on its way", () -> pairs().length == 1 && number(Phone.call("WorldState", "getStatus", 0)) == 0);
            TabStrip.to(1);
            fireRow(0);
            Phone.choose("actionpop", "actionpop_expcheck");
            expect("its detail view", () -> number(Phone.get("WarScreen", "screenMode")) == 2);
            assertTrue("the march arrives and the view closes", Phone.waitFor(150000, () -> number(Phone.get("WarScreen", "screenMode")) == 0));
            message("with a tip");
            assertTrue("now a garrison", row(3) >= 0 && number(Phone.get("WarScreen", "subMenuCountOne")) == 0);
            assertEquals("the marches tab's list has its rows", 0, number(Phone.call("CityIndex", "getItemCount", "menutab")));
            TabStrip.to(3);
            fireRow(0);
            Phone.choose("actionpop", "actionpop_sendall");
            expect("the own fiefs to send him to", () -> number(Phone.get("WarScreen", "reinforceState")) == 4 && !dialog());
            press(Canvas.FIRE, "a fief picked: the send asks first", () -> number(Phone.get("WarScreen", "reinforceState")) == 5
                    && number(Phone.get("Painter", "state")) == 2);
            press(Canvas.FIRE, "yes sends him to the fief", () -> generalStatus(general) == 1);
            TabStrip.to(0);
            assertTrue("at the fief, he is idle again", Phone.waitFor(150000, () -> generalStatus(general) == 0 && pairs().length == 0));
            closeSituation();
        } finally {
            backToTheFiefMap();
        }
    }

    /** The army situation's tab strip: LEFT / RIGHT to a tab (0 all, 1 marches, 2 alerts, 3 garrisons). */
    private static final class TabStrip {
        static void to(int tab) throws Exception {
            expect("the situation's menu", () -> number(Phone.get("WarScreen", "screenMode")) == 0 && !dialog());
            for (int i = 0; i < 4 && number(Phone.get("WarScreen", "menuState")) != tab; i++) {
                int at = number(Phone.get("WarScreen", "menuState"));
                press(at < tab ? Canvas.RIGHT : Canvas.LEFT, "the next tab", () -> number(Phone.get("WarScreen", "menuState")) != at);
            }
            expect("tab " + tab, () -> number(Phone.get("WarScreen", "menuState")) == tab);
        }
    }
}
