package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The jobs of the daily activity, the message centre (mail, notices, customer service, help), the
 * companion guide, the chat channels and the keep-alive, run by the logged-in client against the
 * in-process stand-in: each screen is reached from the fief map by the keys a user presses (the
 * main screen's side menu, the chat key) and left the same way, back on the fief map. A second lord
 * of another country (the peer) speaks the game protocol to the stand-in directly: it writes to the
 * client and reads what the client sends it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsMailTest {

    /** Side-menu entries of the main screen: the five functions, then messages, army, mall, VIP, arena, activity, guide, log-out, mail. */
    static final int ACTIVITY = 10, GUIDE = 11, MAIL = 13;

    private static Peer peer;
    private static String me;

    /** A lord of the player's own country, so of the player's city (made once, when a test needs him). */
    private static Peer neighbour;

    static Peer neighbour() throws Exception {
        if (neighbour == null) {
            neighbour = new Peer((String) Phone.get("ChannelInfo", "gameUrl"));
            neighbour.enter("town" + Integer.toString(new Random().nextInt(90000) + 10000), me, me);
        }
        return neighbour;
    }

    @BeforeClass
    public static void inGameWithAPeer() throws Exception {
        Phone.inGame();
        me = (String) Phone.call("GameState", "getNickname");
        peer = new Peer((String) Phone.get("ChannelInfo", "gameUrl"));
        peer.enter("peer" + Integer.toString(new Random().nextInt(90000) + 10000), null, me);
    }

    /** A test that failed half-way leaves its screen: the next starts from the fief map all the same. */
    @After
    public void onTheMap() throws Exception {
        backOnTheMap();
    }

    static void backOnTheMap() throws Exception {
        if (Phone.state() != 13 || dialog() || n("ChatPanel", "mode") != 0) {
            Phone.waitFor(15000, () -> !busy());
            Phone.call("Input", "closeTextBox");
            Phone.call("Painter", "hide");
            Phone.call("ChatPanel", "resetPanel");
            Phone.call("GameStateMachine", "setState", 13);
        }
    }

    // ===== the client =====

    private static void set(String type, String field, Object value) throws Exception {
        Field f = Phone.type(type).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    static int number(Object value) {
        return ((Number) value).intValue();
    }

    static int n(String type, String field) throws Exception {
        return number(Phone.get(type, field));
    }

    /** Waits for what a step does; a frame may wait up to 30 s on a picture download (ResourceCache) meanwhile. */
    static void expect(String what, Phone.Check check) throws Exception {
        assertTrue(what + " (state " + Phone.state() + ")", Phone.waitFor(90000, check));
    }

    static boolean dialog() throws Exception {
        return (Boolean) Phone.call("Painter", "isDialogShown");
    }

    /** Lets the next frame send the keep-alive and waits for its reply (which clears the retry count). */
    static void keepAlive() throws Exception {
        assertTrue("the game channel is free", Phone.waitFor(15000, () -> !busy()));
        set("GameStateMachine", "retryCount", 7);
        set("GameStateMachine", "lastCheckTime", 0L);
        assertTrue("the keep-alive is answered", Phone.waitFor(15000,
                () -> number(Phone.get("GameStateMachine", "retryCount")) == 0));
    }

    private static boolean busy() throws Exception {
        boolean[] busy = (boolean[]) Phone.get("HostPoller", "hostBusy");
        return busy[0] || busy[1];
    }

    // ===== the user's keys =====

    /** A key that is no game action (soft keys, *, #), pressed and released, once the game has taken it (its canvas bit). */
    static void press(int code, int bit) throws Exception {
        Phone.settle();
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(code);
        Thread.sleep(60);
        display.keyReleased(code);
        Phone.waitFor(20000, () -> (n("main.MainCanvas", "keyPressedBits") & bit) == 0 && (n("Input", "pressedKeys") & bit) == 0);
        Phone.pressShown();
    }

    /** A key, then a wait for what it does. */
    static void step(int key, String what, Phone.Check done) throws Exception {
        // a frame held up by a picture download ends by dropping the keys pressed meanwhile
        Phone.settle();
        Phone.key(key);
        expect(what, done);
    }

    interface Value {
        Object value() throws Exception;
    }

    /** DOWN or UP (the keys that step the value by one) until the value is the target. */
    static void walk(Value value, int target) throws Exception {
        for (int i = 0; i < 30; i++) {
            int at = number(value.value());
            if (at == target) {
                return;
            }
            Phone.key(at < target ? Canvas.DOWN : Canvas.UP);
            Phone.waitFor(5000, () -> number(value.value()) != at);
        }
        throw new AssertionError("the focus does not reach " + target + " by keys");
    }

    /** DOWN until the value is the target (a focus DOWN walks in an order of its own). */
    static void down(Value value, int target) throws Exception {
        for (int i = 0; i < 10 && number(value.value()) != target; i++) {
            int at = number(value.value());
            Phone.key(Canvas.DOWN);
            Phone.waitFor(5000, () -> number(value.value()) != at);
        }
        assertEquals("the focus reaches it by DOWN", target, number(value.value()));
    }

    /** Pages the guide's overlay away (FIRE) while it shows; it comes up on a screen's first visit and takes every key. */
    static void noGuide() throws Exception {
        for (int i = 0; i < 20 && (Boolean) Phone.call("OverlayPanel", "isActive"); i++) {
            Phone.key(Canvas.FIRE);
        }
    }

    /** The message the screen shows: its text, closed with FIRE. */
    static void message(String text) throws Exception {
        expect("the message \"" + text + "\" shows", () -> dialog() && n("Painter", "state") == 1);
        assertEquals(text, Phone.get("Painter", "text"));
        Phone.settle();
        Phone.key(Canvas.FIRE);
        expect("the message closes", () -> !dialog());
    }

    /**
     * The online reward, due every ten minutes online, is asked for over the fief map (a network
     * message its reply closes) and offered there, taking the keys: RSK declines it.
     */
    static void noOffer() throws Exception {
        expect("no network message over the map", () -> !dialog());
        if (n("FiefMapScreen", "mode") >= 6) {
            Phone.softKey(false);
            expect("the offer closes", () -> n("FiefMapScreen", "mode") == 0);
        }
    }

    /** From the fief map: RSK to the main screen (once the map takes it), LSK opens its side menu, DOWN to the entry, FIRE. */
    static void sideMenu(int entry) throws Exception {
        Phone.sideMenu(entry, () -> {
            noGuide();
            if (Phone.state() == 13) {
                noOffer();
            }
        });
    }

    /** Back from a screen the side menu opened: the main screen, whose RSK (封地) leads to the fief map. */
    static void toMap() throws Exception {
        expect("back on the main screen", () -> Phone.state() == 6);
        Phone.settle();
        Phone.softKey(false);
        expect("the fief map", () -> Phone.state() == 13);
    }

    // ===== the message centre (BattleFlow, state 24) =====

    /** Where the pages start in the walk LEFT/RIGHT take: all, 4 documents, 3 mail, 4 system, 2 service. */
    private static final int[] PAGE = {0, 1, 5, 8, 12};

    /** The page shown, as a place in the walk; -1 while a page is still being built. */
    static int page() throws Exception {
        int menu = n("BattleFlow", "currentMenu");
        int sub = menu == 1 ? n("BattleFlow", "docTab") : menu == 2 ? n("BattleFlow", "mailTab")
                : menu == 3 ? n("BattleFlow", "sysTab") : menu == 4 ? n("BattleFlow", "serviceTab") : 0;
        if (menu < 0 || sub < 0 || number(Phone.call("TabBar", "getSelected", "menu")) != menu || n("BattleFlow", "currentState") != 0) {
            return -1;
        }
        return PAGE[menu] + sub;
    }

    /** RIGHT or LEFT, one page a press, each once the page before it is built. */
    static void toPage(int menu, int sub) throws Exception {
        int target = PAGE[menu] + sub;
        for (int i = 0; i < 30; i++) {
            expect("the page is built", () -> page() >= 0 && !dialog());
            int at = page();
            if (at == target) {
                return;
            }
            Phone.key(at < target ? Canvas.RIGHT : Canvas.LEFT);
            expect("the next page", () -> page() != at);
        }
        throw new AssertionError("page " + target + " is not reached");
    }

    static void openCentre() throws Exception {
        sideMenu(MAIL);
        expect("the message centre opens on its first page", () -> Phone.state() == 24 && page() == 0);
    }

    /** RSK presses the close button, which closes the centre once its press shows; then to the fief map. */
    static void leaveCentre() throws Exception {
        expect("a page of the centre", () -> page() >= 0 && !dialog());
        Phone.softKey(false);
        toMap();
    }

    /** DOWN or UP on the page's list until the row of the id is selected (its page lists keyList). */
    private static void selectRow(String list, long id) throws Exception {
        expect("the row is listed", () -> listed(id) >= 0);
        walk(() -> Phone.call("CityIndex", "getSelected", list), listed(id));
    }

    /** The place of the id in the page's list, -1 none (yet). */
    private static int listed(long id) throws Exception {
        long[] keys = (long[]) Phone.get("BattleFlow", "keyList");
        for (int i = 0; keys != null && i < keys.length; i++) {
            if (keys[i] == id) {
                return i;
            }
        }
        return -1;
    }

    /** The row of the message-centre table holding the id, -1 when none. */
    private static int row(int table, long id) throws Exception {
        long[][] ids = (long[][]) Phone.get("BattleFlow", "costTable");
        for (int i = 0; ids != null && ids[table] != null && i < ids[table].length; i++) {
            if (ids[table][i] == id) {
                return i;
            }
        }
        return -1;
    }

    /** The row of the table whose subject is the text, -1 when none. */
    private static int rowOf(int table, String subject) throws Exception {
        String[][] subjects = (String[][]) Phone.get("BattleFlow", "mailSubjects");
        for (int i = 0; subjects != null && subjects[table] != null && i < subjects[table].length; i++) {
            if (subject.equals(subjects[table][i])) {
                return i;
            }
        }
        return -1;
    }

    private static long idOf(int table, String subject) throws Exception {
        return ((long[][]) Phone.get("BattleFlow", "costTable"))[table][rowOf(table, subject)];
    }

    /** LEFT or RIGHT over a detail's button bar to the button, FIRE. */
    private static void button(String bar, int index) throws Exception {
        for (int i = 0; i < 10 && number(Phone.call("ChatModule", "getSelected", bar)) != index; i++) {
            int at = number(Phone.call("ChatModule", "getSelected", bar));
            Phone.key(at < index ? Canvas.RIGHT : Canvas.LEFT);
            Phone.waitFor(5000, () -> number(Phone.call("ChatModule", "getSelected", bar)) != at);
        }
        Phone.key(Canvas.FIRE);
    }

    /** The compose page's focus (0-2 its buttons, 3-5 receiver, title, content, 6 send) by DOWN/UP, FIRE; a field takes the text. */
    static void compose(int focus, String text) throws Exception {
        walk(() -> Phone.get("BattleFlow", "buttonFocus"), focus);
        Phone.key(Canvas.FIRE);
        if (text != null) {
            Phone.enter(text);
        }
    }

    // ===== jobs =====

    /** Job 125 with job 15: the keep-alive answer carries a new mail into the inbox and the lord's values and rights. */
    @Test
    public void a_keepAliveBringsNewMailAndTheLordsValues() throws Exception {
        Phone.call("GameState", "setCoins", -1L);
        peer.mail(me, "hello lord", "a letter from your neighbour");
        keepAlive();
        int row = rowOf(0, "hello lord");
        assertTrue("the mail is in the inbox", row >= 0);
        assertEquals(peer.name, ((String[][]) Phone.get("BattleFlow", "histogramNamesA"))[0][row]);
        assertEquals("unread", 0, ((byte[][]) Phone.get("BattleFlow", "flagTable"))[0][row]);
        assertTrue("copper is the server's again", ((Number) Phone.call("GameState", "getCoins")).longValue() >= 0);
        assertTrue("a country's member may speak in its channel", (Boolean) Phone.call("GameConfig", "hasFlag", 9));
        // nothing new: the next answer changes nothing (the row stays once)
        keepAlive();
        assertEquals(row, rowOf(0, "hello lord"));
    }

    /**
     * Jobs 1 to 4: the daily activity from the side menu; the sign-in tab's sign button counts the
     * day and its points, the activity tab's reward (LSK) is granted and shown taken, a second
     * sign-in is refused and its message closes back to the panel, the make-up asks for gold.
     */
    @Test
    public void b_dailyActivitySignInAndReward() throws Exception {
        sideMenu(ACTIVITY);
        expect("the daily activity opens", () -> Phone.state() == 80 && n("ActiveDegreeMenu", "menuState") == 0 && !dialog());
        assertEquals(0, n("ActiveDegreeMenu", "dailyCount"));
        int points = n("ActiveDegreeMenu", "activeDegree");
        long silver = ((Number) Phone.call("GoldStats", "silver")).longValue();
        step(Canvas.RIGHT, "the sign-in tab", () -> n("ActiveDegreeMenu", "tabIndex") == 1);
        assertEquals("what 每日签到可以获得", "\u94dc\u94b11000 \u767d\u94f6100", Phone.get("ActiveDegreeMenu", "summaryText"));
        // DOWN walks its buttons 1, 3 (make-up), 4 (sign)
        walk(() -> Phone.get("ActiveDegreeMenu", "signStatus"), 4);
        step(Canvas.FIRE, "the day is signed", () -> n("ActiveDegreeMenu", "dailyCount") == 1 && !dialog());
        assertTrue("signing in earns points", n("ActiveDegreeMenu", "activeDegree") >= points + 20);
        keepAlive();
        assertEquals("and the day's silver", silver + 100, ((Number) Phone.call("GoldStats", "silver")).longValue());

        step(Canvas.LEFT, "the activity tab", () -> n("ActiveDegreeMenu", "tabIndex") == 0);
        assertTrue("the reward of 20 points is offered", (Boolean) Phone.get("ActiveDegreeMenu", "hasReward"));
        long copper = ((Number) Phone.call("GameState", "getCoins")).longValue();
        Phone.softKey(true);
        expect("the reward is shown taken", () -> ((String[]) Phone.get("ActiveDegreeMenu", "achievementNames"))[0].endsWith("\uff08\u5df2\u9886\u53d6\uff09")
                && !dialog());
        assertFalse("and no longer offered", (Boolean) Phone.get("ActiveDegreeMenu", "hasReward"));
        keepAlive();
        assertTrue("the copper arrives", ((Number) Phone.call("GameState", "getCoins")).longValue() >= copper + 1000);

        step(Canvas.RIGHT, "the sign-in tab", () -> n("ActiveDegreeMenu", "tabIndex") == 1);
        walk(() -> Phone.get("ActiveDegreeMenu", "signStatus"), 4);
        Phone.key(Canvas.FIRE);
        message("\u4eca\u5929\u5df2\u7ecf\u7b7e\u5230\u8fc7\u4e86");
        assertEquals("closing the message leaves the panel open", 80, Phone.state());

        walk(() -> Phone.get("ActiveDegreeMenu", "signStatus"), 3);
        Phone.key(Canvas.FIRE);
        expect("the make-up's question", () -> dialog() && n("Painter", "state") >= 1);
        if (n("Painter", "state") == 2) {
            // days to make up: it costs gold, which a new lord does not have
            Phone.key(Canvas.FIRE);
            message("\u9ec4\u91d1\u4e0d\u8db3");
        } else {
            message("\u65e0\u53ef\u8865\u7b7e\u5929\u6570");
        }
        assertEquals(80, Phone.state());
        Phone.softKey(false);
        toMap();
    }

    /** Jobs 15, 16 and 19: the centre's first page lists the new mail; read it, view its sender, reply to it. */
    @Test
    public void c_readAMailViewItsSenderAndReply() throws Exception {
        openCentre();
        long id = idOf(0, "hello lord");
        selectRow("all", id);
        step(Canvas.FIRE, "the mail opens with its text", () -> n("BattleFlow", "currentState") == 4 && !dialog()
                && "a letter from your neighbour".equals(((String[][]) Phone.get("BattleFlow", "bodyTable"))[0][row(0, id)]));
        assertEquals("read", 1, ((byte[][]) Phone.get("BattleFlow", "flagTable"))[0][row(0, id)]);

        // the third button: the sender's profile, 返回 (its second button) goes back to the mail
        button("mesDetail", 2);
        expect("the sender's profile", () -> n("BattleFlow", "bonusByteC") == 2 && (Boolean) Phone.get("FiefService", "loaded") && !dialog());
        assertEquals(peer.name, Phone.get("FiefService", "playerName"));
        Phone.key(Canvas.RIGHT);
        step(Canvas.FIRE, "back to the mail", () -> n("BattleFlow", "bonusByteC") == 0);

        // reply: the compose page with the receiver filled in
        button("mesDetail", 0);
        expect("the compose page", () -> page() == PAGE[2] + 2);
        assertEquals(peer.name, Phone.get("BattleFlow", "receiverText"));
        compose(4, "re: hello lord");
        compose(5, "thank you, neighbour");
        compose(6, null);
        message("\u90ae\u4ef6\u5df2\u53d1\u9001\u7ed9" + peer.name);
        assertTrue("the receiver finds it in its inbox", peer.keepAlive().contains("re: hello lord"));
        toPage(2, 1);
        assertTrue("the outbox lists it", rowOf(1, "re: hello lord") >= 0);
        leaveCentre();
    }

    /** Job 18: a mail composed on the compose page: refused without a receiver, then sent with one. */
    @Test
    public void d_composeAndSendAMail() throws Exception {
        openCentre();
        toPage(2, 2);
        compose(6, null);
        message("\u63d0\u793a\u6536\u4ef6\u4eba\u7a7a");
        compose(3, peer.name);
        compose(4, "about the border");
        compose(5, "let us keep the peace");
        compose(6, null);
        message("\u90ae\u4ef6\u5df2\u53d1\u9001\u7ed9" + peer.name);
        assertTrue("the receiver finds it in its inbox", peer.keepAlive().contains("about the border"));
        toPage(2, 1);
        assertEquals(peer.name, ((String[][]) Phone.get("BattleFlow", "histogramNamesA"))[1][rowOf(1, "about the border")]);
        // opened, the sent mail stays the one shown while new mail grows the inbox
        selectRow("mail", idOf(1, "about the border"));
        step(Canvas.FIRE, "the sent mail opens", () -> n("BattleFlow", "currentState") == 4 && !dialog());
        peer.mail(me, "border news", "all quiet");
        keepAlive();
        assertTrue("the new mail is in the inbox", rowOf(0, "border news") >= 0);
        int frame = n("main.MainCanvas", "frames");
        expect("the mail is drawn again", () -> n("main.MainCanvas", "frames") > frame + 1);
        assertEquals("the sent mail stays the one shown", rowOf(1, "about the border"), n("BattleFlow", "currentIndex"));
        button("mesDetail", 3);
        expect("back to the sent mails", () -> n("BattleFlow", "currentState") == 0 && page() == PAGE[2] + 1);
        leaveCentre();
    }

    /** Jobs 16 and 17: mark every message read, read the activity reward's system notice and delete it, delete a mail. */
    @Test
    public void e_markReadReadANoticeAndDelete() throws Exception {
        peer.mail(me, "second letter", "are you there?");
        keepAlive();
        openCentre();
        long notice = idOf(0, "\u6d3b\u8dc3\u5ea6\u5956\u52b1");
        byte[] flags = ((byte[][]) Phone.get("BattleFlow", "flagTable"))[0];
        assertEquals("the reward notice is unread", 0, flags[row(0, notice)]);
        // below the list: 1 mark all read, 2 delete all
        walk(() -> Phone.call("CityIndex", "getSelected", "all"), ((long[]) Phone.get("BattleFlow", "keyList")).length - 1);
        step(Canvas.DOWN, "the first button", () -> n("BattleFlow", "buttonFocus") == 1);
        Phone.key(Canvas.FIRE);
        expect("the question", () -> dialog() && n("Painter", "state") == 2);
        Phone.key(Canvas.FIRE);
        expect("every row is read", () -> rowOf(0, "second letter") >= 0
                && ((byte[][]) Phone.get("BattleFlow", "flagTable"))[0][rowOf(0, "second letter")] == 1
                && ((byte[][]) Phone.get("BattleFlow", "flagTable"))[0][row(0, notice)] == 1);

        // system tab 1 lists the rewards' notices: read it, delete it from its page (delete, return)
        toPage(3, 1);
        selectRow("sys", notice);
        step(Canvas.FIRE, "the notice's text", () -> n("BattleFlow", "currentState") == 5 && !dialog()
                && String.valueOf(((String[][]) Phone.get("BattleFlow", "bodyTable"))[0][row(0, notice)]).startsWith("\u8fbe\u621020\u6d3b\u8dc3"));
        button("sysDetail", 0);
        expect("the notice is gone", () -> row(0, notice) < 0 && page() >= 0);

        toPage(2, 0);
        long mail = idOf(0, "second letter");
        selectRow("mail", mail);
        step(Canvas.FIRE, "the mail opens", () -> n("BattleFlow", "currentState") == 4 && !dialog());
        button("mesDetail", 1);
        expect("the mail leaves the inbox", () -> row(0, mail) < 0 && page() >= 0);
        leaveCentre();
    }

    /**
     * Job 20: a lord of the city attacks the player's fief; the fight's report comes to the
     * documents' battle tab: its page (target, outcome, losses), its result, and the battle's process
     * a page at a time, whose target detail tells the fight is over.
     */
    @Test
    public void f_battleReportWithItsProcess() throws Exception {
        Peer rival = neighbour();
        long fief = ((long[]) Phone.call("BuildingData", "fiefIds"))[0];
        rival.attack(rival.general(), fief);
        // the march (15 s in the city) and the fight (up to 12 rounds of 4 s)
        for (long end = System.currentTimeMillis() + 150000; System.currentTimeMillis() < end && reportRow(rival.name) < 0; Thread.sleep(3000)) {
            keepAlive();
        }
        assertTrue("the report comes", reportRow(rival.name) >= 0);
        long id = ((long[][]) Phone.get("BattleFlow", "costTable"))[0][reportRow(rival.name)];
        openCentre();
        toPage(1, 2);
        selectRow("doc", id);
        step(Canvas.FIRE, "the report's page", () -> n("BattleFlow", "currentState") == 2 && !dialog()
                && ((String[]) Phone.get("BattleFlow", "folderNames"))[row(0, id)] != null);
        int at = row(0, id);
        assertEquals("the outcome for the defender", rival.name + "\u653b\u6253", ((String[][]) Phone.get("BattleFlow", "mailSubjects"))[0][at]
                .substring(0, rival.name.length() + 2));
        assertTrue(((String[]) Phone.get("BattleFlow", "folderIds"))[at].startsWith("\u6211\u519b"));

        // the report's buttons: 0 result, 1 process (selected), 2 delete, 3 return; the result first
        Value battle = () -> Phone.call("ChatModule", "getSelected", "battle");
        walk(battle, 0);
        step(Canvas.FIRE, "the result", () -> n("BattleFlow", "battlePhase") == 2
                && ((String[]) Phone.get("BattleFlow", "enemyTexts"))[row(0, id)] != null);
        assertTrue(((String[]) Phone.get("BattleFlow", "enemyTexts"))[row(0, id)].contains(rival.name));
        // RSK jumps to its return button, which fires once pressed
        Phone.softKey(false);
        expect("back to the report", () -> n("BattleFlow", "battlePhase") == 0);
        walk(battle, 1);
        // its lines: the rounds, or the outcome alone where no general held the fief
        step(Canvas.FIRE, "the process's first page", () -> n("BattleFlow", "battlePhase") == 1 && !dialog()
                && ((String) Phone.get("BattleFlow", "processText")).matches("(?s).*(\u56de\u5408|\u83b7\u80dc).*"));
        String first = (String) Phone.get("BattleFlow", "processText");
        int pages = n("BattleFlow", "courseGroup");
        Value process = () -> Phone.call("ChatModule", "getSelected", "process");
        // the process's buttons: 0 the target, 1 previous, 2 page, 3 next, 4 return; the target's fight is over
        walk(process, 0);
        Phone.key(Canvas.FIRE);
        message("\u63d0\u793a\u6218\u6597\u4e0d\u5728");
        expect("back on the process", () -> Phone.state() == 24 && n("BattleFlow", "battlePhase") == 1);
        if (pages > 1) {
            walk(process, 3);
            step(Canvas.FIRE, "the second page", () -> n("BattleFlow", "currentPage") == 2
                    && !first.equals(Phone.get("BattleFlow", "processText")) && ((String) Phone.get("BattleFlow", "processText")).contains("\u56de\u5408"));
        }
        walk(process, 4);
        step(Canvas.FIRE, "back to the report", () -> n("BattleFlow", "battlePhase") == 0);
        walk(battle, 3);
        step(Canvas.FIRE, "back to the list", () -> page() >= 0);
        leaveCentre();
    }

    /** The inbox row of the battle report (kind 16) of an attack by the lord, -1 none. */
    private static int reportRow(String from) throws Exception {
        byte[][] kinds = (byte[][]) Phone.get("BattleFlow", "histogramBytes");
        for (int i = 0; kinds != null && kinds[0] != null && i < kinds[0].length; i++) {
            String subject = ((String[][]) Phone.get("BattleFlow", "mailSubjects"))[0][i];
            if (kinds[0][i] == 16 && subject != null && subject.startsWith(from)) {
                return i;
            }
        }
        return -1;
    }

    /** Jobs 21 and 22: a customer-service question filed, followed up once the wait is over, solved and rated. */
    @Test
    public void g_customerServiceQuestion() throws Exception {
        openCentre();
        toPage(4, 0);
        // DOWN to the new-question button; the form opens on the category chooser's button
        Value focus = () -> Phone.get("BattleFlow", "serviceFocus");
        down(focus, 1);
        step(Canvas.FIRE, "the question form", () -> n("BattleFlow", "pendingState") == 1 && Phone.get("BattleFlow", "categoryNames") != null);
        assertEquals(5, n("BattleFlow", "serviceFocus"));
        step(Canvas.FIRE, "the categories", () -> (Boolean) Phone.get("BattleFlow", "awaitingFaqChoice"));
        // the chooser: 返回 first, then the categories; DOWN walks the form 5 (category), 1 (question), 2, 3, 4 (send)
        Phone.key(Canvas.DOWN);
        step(Canvas.FIRE, "the first category", () -> n("BattleFlow", "cachedIndexA") == 1 && !(Boolean) Phone.get("BattleFlow", "awaitingFaqChoice"));
        down(focus, 1);
        step(Canvas.FIRE, "its questions", () -> (Boolean) Phone.get("BattleFlow", "awaitingFaqChoice"));
        Phone.key(Canvas.DOWN);
        step(Canvas.FIRE, "the first question", () -> n("BattleFlow", "cachedIndexB") == 1);
        down(focus, 2);
        Phone.key(Canvas.FIRE);
        Phone.enter("where do I get more copper?");
        down(focus, 4);
        step(Canvas.FIRE, "the question is listed", () -> n("BattleFlow", "pendingState") == 0 && !dialog()
                && ((long[]) Phone.get("BattleFlow", "itemIds")).length == 1);
        assertEquals("waiting for an answer", 0, ((byte[]) Phone.get("BattleFlow", "courseTypes"))[0]);

        // the question's page: DOWN walks 5 (text), 4 (follow-up text, not while its wait runs), 3 (send it), 2 (solved), 0 (close)
        step(Canvas.DOWN, "the question's row", () -> n("BattleFlow", "selectedIndex") == 0);
        step(Canvas.FIRE, "the question's page", () -> n("BattleFlow", "pendingState") == 2 && !dialog());
        down(focus, 3);
        Phone.key(Canvas.FIRE);
        message("\u8bf7\u7b49\u5f85\u65f6\u95f4\u51b7\u5374");
        Thread.sleep(10500); // the stand-in's wait between two questions
        step(Canvas.UP, "the follow-up's text", () -> n("BattleFlow", "serviceFocus") == 4);
        Phone.key(Canvas.FIRE);
        Phone.enter("and food for the army?");
        step(Canvas.DOWN, "the follow-up button", () -> n("BattleFlow", "serviceFocus") == 3);
        step(Canvas.FIRE, "the follow-up is on the page", () -> !dialog()
                && Arrays.deepToString((Object[]) Phone.get("BattleFlow", "nameTableB")).contains("and food for the army?"));

        // solved (confirmed): the rating form follows, DOWN walks 2-4 the grades, 5 the comment, 1 send
        down(focus, 2);
        Phone.key(Canvas.FIRE);
        expect("the question", () -> dialog() && n("Painter", "state") == 2);
        step(Canvas.FIRE, "solved: the rating form", () -> ((byte[]) Phone.get("BattleFlow", "courseTypes"))[0] == 3
                && (Boolean) Phone.get("BattleFlow", "awaitingInput") && !dialog());
        step(Canvas.FIRE, "the best grade", () -> n("BattleFlow", "gridByte") == 3);
        down(focus, 5);
        Phone.key(Canvas.FIRE);
        Phone.enter("quick and helpful");
        step(Canvas.DOWN, "the send button", () -> n("BattleFlow", "serviceFocus") == 1);
        Phone.key(Canvas.FIRE);
        message("\u611f\u8c22\u8bc4\u4ef7");
        assertEquals("rated", 5, ((byte[]) Phone.get("BattleFlow", "courseTypes"))[0]);
        leaveCentre();
    }

    /** Job 23: the service's second tab: a help page, icon 4, then a bulletin of the list read on its page. */
    @Test
    public void h_helpAndBulletins() throws Exception {
        openCentre();
        toPage(4, 1);
        expect("the bulletins are listed", () -> Phone.get("LoginScreen", "friendNames") != null && !dialog());
        down(() -> Phone.get("BattleFlow", "serviceFocus"), 1);
        step(Canvas.FIRE, "the first help page", () -> dialog() && n("Painter", "state") == 1);
        assertEquals(((String[]) Phone.get("MessageBox", "helpTexts"))[1], Phone.get("Painter", "text"));
        step(Canvas.FIRE, "it closes", () -> !dialog() && !(Boolean) Phone.get("BattleFlow", "busy"));
        // icon 4 asks the server for the player's own role; its answer leaves no message
        down(() -> Phone.get("BattleFlow", "serviceFocus"), 4);
        Phone.key(Canvas.FIRE);
        keepAlive();
        expect("answered", () -> !(Boolean) Phone.get("BattleFlow", "busy"));
        assertFalse("no 角色不存在", dialog());
        // DOWN past the help icons to the bulletins
        down(() -> Phone.get("BattleFlow", "serviceFocus"), 6);
        assertEquals(0, n("BattleFlow", "highlightIndex"));
        step(Canvas.FIRE, "the bulletin's page", () -> (Boolean) Phone.get("BattleFlow", "locked")
                && ((String[]) Phone.get("LoginScreen", "annoDates"))[0] != null);
        Thread.sleep(500);
        assertTrue("it stays until closed", (Boolean) Phone.get("BattleFlow", "locked"));
        Phone.softKey(false);
        expect("it closes", () -> !(Boolean) Phone.get("BattleFlow", "locked"));
        leaveCentre();
    }

    /** Jobs 62 and 63: the companion guide from the side menu: its tips, the activity centre's activities, the lord's growth. */
    @Test
    public void i_companionGuide() throws Exception {
        sideMenu(GUIDE);
        expect("the guide opens", () -> Phone.state() == 70 && !dialog());
        short[] tips = (short[]) Phone.get("CompanionTourScreen", "itemIds");
        assertEquals("every tip of the guide table", ((short[]) Phone.get("AuxTable", "auxIds")).length, tips.length);
        step(Canvas.RIGHT, "tab 1: the activities", () -> n("CompanionTourScreen", "tabIndex") == 1
                && Phone.get("BattleScreen", "names") != null && !dialog());
        long[][] entries = (long[][]) Phone.get("BattleScreen", "entries");
        assertEquals(entries[0][0], ((long[]) Phone.get("CompanionTourScreen", "itemKeys"))[0]);
        step(Canvas.FIRE, "an activity's page", () -> n("CompanionTourScreen", "mode") == 3
                && ((String[][]) Phone.get("BattleScreen", "details"))[0][0] != null && !dialog());
        Phone.softKey(false);
        expect("back to the list", () -> n("CompanionTourScreen", "mode") == 1);
        step(Canvas.RIGHT, "tab 2: the growth", () -> n("CompanionTourScreen", "tabIndex") == 2);
        String[] growth = (String[]) Phone.get("CompanionTourScreen", "itemDescriptions");
        assertTrue("the lord's level", growth[0].endsWith("" + Phone.call("GameState", "getRank")));
        Phone.softKey(false);
        toMap();
    }

    // ===== chat =====

    /** The chat lines the client holds from the sender whose text ends so (lines start with the sender's tag). */
    static boolean chatLine(String sender, String text) throws Exception {
        String[] senders = (String[]) Phone.get("ChatPanel", "messageSenders");
        String[][][] lines = (String[][][]) Phone.get("ChatPanel", "messageLines");
        for (int i = 0; senders != null && i < senders.length; i++) {
            if ((sender == null || sender.equals(senders[i])) && lines[i] != null) {
                StringBuilder all = new StringBuilder();
                for (String[] part : lines[i]) {
                    for (String s : part) {
                        all.append(s);
                    }
                }
                if (all.toString().endsWith(text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The chat key (*) opens the chat panel over the fief map, and closes it. */
    static void chatKey(boolean open) throws Exception {
        noGuide();
        if (open) {
            noOffer();
        }
        press('*', 16384);
        // its tabs are laid out by its first frame
        expect("the chat panel", () -> n("ChatPanel", "mode") == (open ? 1 : 0)
                && (!open || number(Phone.call("MenuLoader", "getSelected", "chatLable")) >= 0));
    }

    /** LSK opens the channel menu, DOWN to the channel, FIRE (0 world, 1 country, 3 private, 4 city). */
    static void channel(int item) throws Exception {
        Phone.softKey(true);
        expect("the channel menu", () -> n("ChatPanel", "state") == 1);
        walk(() -> Phone.call("ChatModule", "getSelected", "chatMenu"), item);
        Phone.key(Canvas.FIRE);
    }

    /** # opens the text box; RSK sends the line; its own copy shows. */
    static void say(String text) throws Exception {
        expect("the chat list", () -> n("ChatPanel", "state") == 0 && !dialog());
        press('#', 32768);
        Phone.enter(text);
        Phone.softKey(false);
        expect("the own line shows", () -> chatLine(null, text) && !(Boolean) Phone.get("ChatPanel", "sending"));
    }

    /** The chat list's rows on the tab shown. */
    static int chatRows() throws Exception {
        return number(Phone.call("CityIndex", "getCount", "messageList"));
    }

    /**
     * Jobs 37 to 39: a lord's private line is listed on the all and private tabs, not on the world tab;
     * a line in the country channel reaches no lord of another country; a private line to him by his name does.
     */
    @Test
    public void j_chatChannels() throws Exception {
        peer.say(8, me, "morning to you");
        Thread.sleep(5200); // the stand-in's five seconds between two lines of a lord
        peer.say(8, me, "a smile f//012");
        keepAlive();
        chatKey(true);
        assertTrue("the other lord's line is held", chatLine(peer.name, "morning to you"));
        // no face pictures ship: the face marker (f// and three digits) is drawn as its text
        String[][][] lines = (String[][][]) Phone.get("ChatPanel", "messageLines");
        String[] smile = java.util.Arrays.stream(lines).filter(l -> l != null).flatMap(java.util.Arrays::stream)
                .filter(l -> java.util.Arrays.asList(l).contains("f//012")).findFirst().get();
        Phone.betweenFrames(() -> assertEquals(number(Phone.call("TextMetrics", "stringWidth", String.join("", smile))),
                number(Phone.call("ChatPanel", "drawRichText", smile, 0, 0))));
        int all = chatRows();
        assertTrue(all > 0);
        step(Canvas.RIGHT, "the world tab", () -> n("ChatPanel", "tabIndex") == 1);
        expect("no private line on it", () -> chatRows() < all);
        for (int t = 2; t <= 4; t++) {
            int tab = t;
            step(Canvas.RIGHT, "the next tab", () -> n("ChatPanel", "tabIndex") == tab);
        }
        expect("the private tab lists it", () -> chatRows() > 0);
        channel(1);
        expect("the country channel", () -> n("ChatPanel", "channelType") == 2);
        Thread.sleep(5200); // the client's five seconds between two lines
        say("good morning");
        assertFalse("a lord of another country does not get it", peer.keepAlive().contains("good morning"));

        // job 39: the private channel asks for the lord's name (field, 发起, 返回); the line reaches him
        channel(3);
        Value button = () -> Phone.call("ChatModule", "getSelected", "privateInputList");
        expect("the name form", () -> n("ChatPanel", "menuKind") == 21 && number(button.value()) >= 0 && !dialog());
        walk(button, 0);
        Phone.key(Canvas.FIRE);
        Phone.enter(peer.name);
        walk(button, 1);
        step(Canvas.FIRE, "the private channel to the lord", () -> n("ChatPanel", "channelType") == 4
                && peer.name.equals(Phone.get("ChatPanel", "whisperTarget")) && !dialog());
        Thread.sleep(5200);
        say("a word between us");
        assertTrue("the lord gets it", peer.keepAlive().contains("a word between us"));
        chatKey(false);
    }

    /** Job 40: a city of the lord's own picked from the city channel's list; its line reaches a lord with a fief in that city. */
    @Test
    public void k_cityChannel() throws Exception {
        Peer neighbour = neighbour();
        chatKey(true);
        channel(4);
        expect("the own cities", () -> n("ChatPanel", "menuKind") == 22 && !dialog());
        long city = ((long[]) Phone.get("ChatPanel", "cityIds"))[0];
        step(Canvas.FIRE, "the city channel", () -> n("ChatPanel", "channelType") == 5 && n("ChatPanel", "state") == 0);
        assertEquals(city, ((Number) Phone.get("ChatPanel", "targetId")).longValue());
        Thread.sleep(5200);
        say("hello my city");
        assertTrue("a lord of the city gets it", neighbour.keepAlive().contains("hello my city"));
        assertFalse("a lord elsewhere does not", peer.keepAlive().contains("hello my city"));
        chatKey(false);
    }

    /**
     * Job 38: a line in the world channel needs a horn (item 9); without one its offer sells one for
     * silver, and the line then reaches a lord of another country, using the horn.
     */
    @Test
    public void l_worldChannelWithAHorn() throws Exception {
        chatKey(true);
        channel(0);
        expect("the world channel", () -> n("ChatPanel", "channelType") == 1 && n("ChatPanel", "state") == 0 && !dialog());
        Thread.sleep(5200);
        press('#', 32768);
        Phone.enter("hear me, world");
        Phone.softKey(false);
        // the chat panel draws its question itself
        expect("no horn: its offer", () -> n("ChatPanel", "menuKind") == 25 && n("ChatPanel", "state") == 1 && n("Painter", "state") == 2);
        assertEquals("\u63d0\u793a\u6570\u91cf\u4e0d\u8db3", Phone.get("Painter", "text"));
        step(Canvas.FIRE, "the horn's buy panel (购买 has the focus)", () -> n("ChatPanel", "menuKind") == 26 && !dialog());
        assertEquals(9L, ((long[]) Phone.get("CityBuildMenu", "goodUids"))[0]);
        // the pay types: gold, silver, return
        step(Canvas.FIRE, "the pay types", () -> (Boolean) Phone.get("CityBuildMenu", "confirming"));
        walk(() -> Phone.call("ChatModule", "getSelected", "buytype"), 1);
        step(Canvas.FIRE, "the price in silver", () -> dialog() && n("Painter", "state") == 2);
        Phone.key(Canvas.FIRE);
        message("\u8d2d\u4e70\u6210\u529f");
        expect("the horn is in the bag, the chat list shows", () -> number(Phone.call("ExtraDataReader", "getItemCount", 9L)) == 1
                && n("ChatPanel", "state") == 0);
        say("hear me, world");
        assertTrue("a lord of another country gets it", peer.keepAlive().contains("hear me, world"));
        keepAlive();
        assertEquals("the horn is used", 0, number(Phone.call("ExtraDataReader", "getItemCount", 9L)));
        chatKey(false);
    }

    /** Job 125: fifteen keep-alives without an answer show the dropped link. */
    @Test
    public void m_droppedLinkAfterFifteenUnansweredKeepAlives() throws Exception {
        assertTrue(Phone.waitFor(15000, () -> !busy()));
        set("GameStateMachine", "retryCount", 15);
        try {
            assertTrue("the dropped-link message", Phone.waitFor(15000, () -> Phone.state() == -1));
            assertEquals("back to the map when confirmed", 13, number(Phone.get("GameStateMachine", "previousState")));
        } finally {
            set("GameStateMachine", "retryCount", 0);
            Phone.waitFor(15000, () -> !busy());
            Phone.call("Painter", "hide");
            Phone.call("GameStateMachine", "setState", 13);
        }
    }

    // ===== the peer: a second lord speaking the game protocol to the stand-in =====

    static final class Peer {
        final String url;
        final long key = new Random().nextLong() | 1L;
        long roleId;
        String name;

        Peer(String url) {
            this.url = url;
        }

        interface Body {
            void write(DataOutputStream out) throws IOException;
        }

        /**
         * Registers, logs in and creates a role named so (null: P and the account's digits): in the
         * named lord's country when countryOf is that lord, else in the country after the lord's.
         */
        void enter(String account, String countryOf, String neighbour) throws Exception {
            name = name != null ? name : "P" + account.substring(4);
            send(4098, o -> {
                o.writeUTF(account);
                o.writeUTF("secret12");
            });
            send(4096, o -> {
                o.writeUTF(account);
                o.writeUTF("secret12");
            });
            Reply info = reply(send(4384, o -> {
                o.writeByte(1);
                o.writeLong(-1);
                o.writeUTF(neighbour);
            }), -32480);
            info.readByte();
            info.readByte();
            info.readLong();
            info.readUTF();
            info.readByte();
            String country = info.readUTF();
            long own = "\u9b4f".equals(country) ? 1 : "\u8700".equals(country) ? 2 : 3;
            // a lord of the next country: the neighbour's home city and country stay as they were
            long countryId = countryOf != null ? own : own % 3 + 1;
            send(4103, o -> {
                o.writeUTF(name);
                o.writeByte(0);
                o.writeInt(0);
                o.writeLong(countryId);
            });
            Reply in = reply(send(4100, o -> o.writeLong(0)), -32764);
            in.readByte();
            in.readByte();
            roleId = in.readLong();
        }

        /** The id of the lord's first general (4704 for no general answers with the list). */
        long general() throws Exception {
            Reply r = reply(send(4704, o -> o.writeLong(-1)), -32160);
            r.readByte();
            r.readShort();
            return r.readLong();
        }

        /** Sends the general to attack the fief (5376, type 5). */
        void attack(long general, long fief) throws Exception {
            Reply r = reply(send(5376, o -> {
                o.writeByte(5);
                o.writeByte(1);
                o.writeLong(general);
                o.writeLong(fief);
                o.writeByte(0);
                o.writeByte(0);
                o.writeByte(0);
                o.writeLong(0);
                o.writeShort(0);
            }), -31488);
            assertEquals("the march sets out", 0, r.readByte());
        }

        void mail(String to, String title, String text) throws Exception {
            reply(send(4376, o -> {
                o.writeByte(0);
                o.writeUTF(to);
                o.writeUTF(title);
                o.writeUTF(text);
            }), -32488);
        }

        void say(int channel, String to, String text) throws Exception {
            reply(send(4370, o -> {
                o.writeShort(channel);
                o.writeByte(1);
                o.writeUTF(to);
                o.writeUTF(text);
            }), -32494);
        }

        /** The keep-alive answer as text (its strings are readable in it). */
        String keepAlive() throws Exception {
            return new String(reply(send(4368, o -> { }), -32496).readAllBytesCompat(), "UTF-8");
        }

        Reply reply(List<Object[]> replies, int type) {
            for (Object[] r : replies) {
                if (((Number) r[0]).intValue() == type) {
                    return new Reply((byte[]) r[1]);
                }
            }
            throw new AssertionError("no reply " + type);
        }

        /** One packet to the game server; its replies (type, data). */
        List<Object[]> send(int type, Body body) throws Exception {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            body.write(new DataOutputStream(data));
            ByteArrayOutputStream packet = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(packet);
            o.writeByte(1);
            o.writeByte(1);
            o.writeLong(key);
            o.writeLong(roleId);
            o.writeShort(data.size());
            o.writeShort(type);
            o.writeBoolean(false);
            o.write(data.toByteArray());
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setFixedLengthStreamingMode(packet.size());
            OutputStream out = c.getOutputStream();
            out.write(packet.toByteArray());
            out.close();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            InputStream in = c.getInputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                answer.write(buf, 0, n);
            }
            in.close();
            java.io.DataInputStream a = new java.io.DataInputStream(new ByteArrayInputStream(answer.toByteArray()));
            List<Object[]> replies = new ArrayList<Object[]>();
            for (int g = a.readByte(); g > 0; g--) {
                for (int n = a.readByte(); n > 0; n--) {
                    a.readLong();
                    a.readLong();
                    byte[] d = new byte[a.readShort() & 0xffff];
                    short t = a.readShort();
                    a.readBoolean();
                    a.readFully(d);
                    replies.add(new Object[] {t, d});
                }
            }
            return replies;
        }
    }

    /** A reader of a reply's data. */
    static final class Reply extends java.io.DataInputStream {
        final byte[] data;

        Reply(byte[] data) {
            super(new ByteArrayInputStream(data));
            this.data = data;
        }

        byte[] readAllBytesCompat() {
            return data;
        }
    }
}
