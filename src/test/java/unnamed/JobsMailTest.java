package unnamed;

import static org.junit.Assert.assertEquals;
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
import java.util.List;
import java.util.Random;

import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The jobs of the message centre, the chat, the companion guide, the daily activity and the
 * keep-alive, run by the logged-in client against the in-process stand-in. A second lord, of
 * another country (the peer), speaks the game protocol to the stand-in directly: it writes to the
 * client and reads what the client sends it. Each screen is opened with its opener's call; the
 * client is left on the fief map with no dialog open.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsMailTest {

    private static Peer peer;
    private static String me;

    @BeforeClass
    public static void inGameWithAPeer() throws Exception {
        Phone.inGame();
        me = (String) Phone.call("GameState", "getNickname");
        peer = new Peer((String) Phone.get("ChannelInfo", "gameUrl"));
        peer.enter("peer" + Integer.toString(new Random().nextInt(90000) + 10000), me);
    }

    // ===== the client =====

    private static void set(String type, String field, Object value) throws Exception {
        Field f = Phone.type(type).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static int number(Object value) {
        return ((Number) value).intValue();
    }

    /** Lets the next frame send the keep-alive and waits for its reply (which clears the retry count). */
    private static void keepAlive() throws Exception {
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

    /** Back on the fief map with no dialog, as the test found it. */
    private static void backToTheMap() throws Exception {
        Phone.waitFor(15000, () -> !busy());
        Phone.call("Painter", "hide");
        Phone.call("GameStateMachine", "setState", 13);
        closeGuides();
    }

    /** Closes the guides a screen's first visit put over the map (they take every key while shown). */
    private static void closeGuides() throws Exception {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(150);
            if ((Boolean) Phone.call("OverlayPanel", "isActive")) {
                Phone.call("OverlayPanel", "close");
            } else if (!(Boolean) Phone.call("GuideScreen", "hasPending")) {
                return;
            }
        }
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

    /** The chat lines the client holds from the sender whose text ends so (lines start with the sender's tag). */
    private static boolean chatLine(String sender, String text) throws Exception {
        String[] senders = (String[]) Phone.get("ChatPanel", "messageSenders");
        String[][][] lines = (String[][][]) Phone.get("ChatPanel", "messageLines");
        for (int i = 0; senders != null && i < senders.length; i++) {
            if (sender.equals(senders[i]) && lines[i] != null) {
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

    /** Jobs 16, 17 and 19: the message centre opened from the fief building menu; read a mail, then delete it. */
    @Test
    public void b_readAndDeleteAMail() throws Exception {
        Phone.call("GameStateMachine", "setPreviousState", 13);
        Phone.call("GameStateMachine", "setState", 24);
        Phone.call("Warehouse", "open");
        try {
            long id = ((long[][]) Phone.get("BattleFlow", "costTable"))[0][rowOf(0, "hello lord")];
            Phone.call("BattleFlow", "sendCheckMsg", id);
            assertTrue("the mail's text arrives", Phone.waitFor(15000,
                    () -> "a letter from your neighbour".equals(((String[][]) Phone.get("BattleFlow", "bodyTable"))[0][row(0, id)])));
            assertEquals("read", 1, ((byte[][]) Phone.get("BattleFlow", "flagTable"))[0][row(0, id)]);
            Phone.call("BattleFlow", "sendDelMsg", 0, -1, id);
            assertTrue("the mail leaves the inbox", Phone.waitFor(15000, () -> row(0, id) < 0));
        } finally {
            backToTheMap();
        }
    }

    /** Job 18: a mail composed and sent goes to the outbox and reaches the receiver; an unknown receiver is refused. */
    @Test
    public void c_sendAMail() throws Exception {
        Phone.call("GameStateMachine", "setPreviousState", 13);
        Phone.call("GameStateMachine", "setState", 24);
        Phone.call("Warehouse", "open");
        try {
            Phone.call("BattleFlow", "sendSendMsg", 0, peer.name, "about the border", "let us keep the peace");
            assertTrue("the sent mail is in the outbox", Phone.waitFor(15000, () -> rowOf(1, "about the border") >= 0));
            assertEquals(peer.name, ((String[][]) Phone.get("BattleFlow", "histogramNamesA"))[1][rowOf(1, "about the border")]);
            assertTrue("the receiver finds it in its inbox", peer.keepAlive().contains("about the border"));
            Phone.call("Painter", "hide");
            Phone.call("BattleFlow", "sendSendMsg", 0, "nobody" + me, "lost", "a mail to no one");
            Thread.sleep(300);
            assertTrue(Phone.waitFor(15000, () -> !busy()));
            assertTrue("nothing is sent to an unknown lord", rowOf(1, "lost") < 0);
            // entering the outbox tab asks for the whole outbox again
            Phone.call("NetSender", "send", (short) 4378, new byte[] {1});
            assertTrue(Phone.waitFor(15000, () -> !busy()));
            assertTrue(rowOf(1, "about the border") >= 0);
        } finally {
            backToTheMap();
        }
    }

    /** Jobs 37 and 38: a line in the country channel shows in the sender's list but not for a lord of another country; a line to the lord shows in its list. */
    @Test
    public void d_chatInTheCountryChannel() throws Exception {
        openChat();
        try {
            assertTrue("sent", (Boolean) Phone.call("ChatPanel", "trySendMessage", 2, -1L, "good morning", ""));
            assertTrue("the own line shows", Phone.waitFor(15000, () -> ownLine("good morning")));
            assertTrue("a lord of another country does not get it", !peer.keepAlive().contains("good morning"));
            peer.say(8, me, "morning to you");
            keepAlive();
            assertTrue("the other lord's line shows", chatLine(peer.name, "morning to you"));
        } finally {
            Phone.call("ChatPanel", "resetPanel");
            backToTheMap();
        }
    }

    /** The chat bubble's key (*) opens the chat panel over the fief map. */
    private static void openChat() throws Exception {
        closeGuides();
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed('*');
        Thread.sleep(60);
        display.keyReleased('*');
        // as Phone.key: until the game has taken the press (the canvas's KEY_STAR bit)
        Phone.waitFor(20000, () -> (number(Phone.get("main.MainCanvas", "keyPressedBits")) & 16384) == 0
                && (number(Phone.get("Input", "pressedKeys")) & 16384) == 0);
        assertTrue("the chat panel opens", Phone.waitFor(15000, () -> number(Phone.get("ChatPanel", "mode")) == 1));
    }

    private static boolean ownLine(String text) throws Exception {
        String[][][] lines = (String[][][]) Phone.get("ChatPanel", "messageLines");
        byte[] flags = (byte[]) Phone.get("ChatPanel", "messageFlags");
        for (int i = 0; lines != null && i < lines.length; i++) {
            if (lines[i] != null && flags[i] == 0) {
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

    /** Jobs 39 and 41: a private line reaches only the named lord; a sender's profile is looked up from the chat. */
    @Test
    public void e_privateChatAndTheSendersProfile() throws Exception {
        Thread.sleep(5200); // the client's five seconds between two lines
        openChat();
        try {
            assertTrue((Boolean) Phone.call("ChatPanel", "trySendMessage", 4, -1L, "just between us", peer.name));
            assertTrue("the own private line shows", Phone.waitFor(15000, () -> ownLine("just between us")));
            assertTrue("the named lord gets it", peer.keepAlive().contains("just between us"));
            Phone.call("FiefService", "requestPlayerInfo", 0L, peer.name);
            assertTrue("the profile of the sender arrives", Phone.waitFor(15000,
                    () -> peer.name.equals(Phone.get("FiefService", "playerName"))));
        } finally {
            Phone.call("ChatPanel", "resetPanel");
            backToTheMap();
        }
    }

    /** Jobs 62 and 63: the companion guide opens from the side menu with its tips and the lord's growth. */
    @Test
    public void f_companionGuide() throws Exception {
        Phone.call("CompanionTourScreen", "requestNetworkData");
        try {
            assertTrue("the guide opens", Phone.waitFor(15000, () -> Phone.state() == 70));
            short[] tips = (short[]) Phone.get("CompanionTourScreen", "itemIds");
            short[] table = (short[]) Phone.get("AuxTable", "auxIds");
            assertEquals("every tip of the guide table", table.length, tips.length);
            String[] growth = (String[]) Phone.get("CompanionTourScreen", "itemDescriptions");
            assertTrue("growth tab: the lord's level", growth[0].endsWith("" + Phone.call("GameState", "getRank")));
        } finally {
            backToTheMap();
        }
    }

    /** Jobs 1 and 2: the daily activity opens from the side menu; signing in counts the day and the points. */
    @Test
    public void g_dailyActivityAndSignIn() throws Exception {
        Phone.call("ActiveDegreeMenu", "resetAndLoad", true);
        try {
            assertTrue("the daily activity opens", Phone.waitFor(15000, () -> Phone.state() == 80));
            assertEquals(0, number(Phone.get("ActiveDegreeMenu", "dailyCount")));
            int points = number(Phone.get("ActiveDegreeMenu", "activeDegree"));
            assertTrue("chat and mail earned points", points > 0);
            // the sign button's request (mode 7); its answer fetches the menu again
            Phone.call("BattleScreen", "setMode", (byte) 7);
            Phone.call("NetSender", "send", (short) 25090, new byte[0]);
            assertTrue("the day is signed", Phone.waitFor(15000, () -> number(Phone.get("ActiveDegreeMenu", "dailyCount")) == 1));
            assertTrue("signing in earns points", number(Phone.get("ActiveDegreeMenu", "activeDegree")) > points);
        } finally {
            Phone.call("BattleScreen", "setMode", (byte) 0);
            backToTheMap();
        }
    }

    /** Jobs 21 and 22: a customer-service question is filed, followed up only after the wait, solved and rated. */
    @Test
    public void h_customerServiceQuestion() throws Exception {
        Phone.call("GameStateMachine", "setPreviousState", 13);
        Phone.call("GameStateMachine", "setState", 24);
        Phone.call("Warehouse", "open");
        try {
            Phone.call("BattleFlow", "resetState");
            assertTrue("the question categories arrive", Phone.waitFor(15000, () -> Phone.get("BattleFlow", "categoryNames") != null));
            String category = ((String[]) Phone.get("BattleFlow", "categoryNames"))[0];
            Phone.call("BattleFlow", "sendNewMail", (byte) 0, 0L, category, "lost my horn", "where did my horn go?", "");
            assertTrue("the question is listed", Phone.waitFor(15000, () -> {
                long[] ids = (long[]) Phone.get("BattleFlow", "itemIds");
                return ids != null && ids.length == 1;
            }));
            long id = ((long[]) Phone.get("BattleFlow", "itemIds"))[0];
            assertEquals("waiting for an answer", 0, ((byte[]) Phone.get("BattleFlow", "courseTypes"))[0]);
            // a too short text is refused with its message, nothing is added
            Phone.call("BattleFlow", "sendNewMail", (byte) 0, 0L, category, "again", "why", "");
            Thread.sleep(300);
            assertTrue(Phone.waitFor(15000, () -> !busy()));
            assertEquals(1, ((long[]) Phone.get("BattleFlow", "itemIds")).length);
            Phone.call("Painter", "hide");
            // solved, then rated
            set("BattleFlow", "selectedIndex", 0);
            Phone.call("BattleFlow", "sendSolveAndPraise", id, (byte) 0, (short) 0, "");
            assertTrue("solved, not rated yet", Phone.waitFor(15000, () -> ((byte[]) Phone.get("BattleFlow", "courseTypes"))[0] == 3));
            Phone.call("BattleFlow", "sendSolveAndPraise", id, (byte) 1, (short) 3, "quick");
            assertTrue("rated", Phone.waitFor(15000, () -> ((byte[]) Phone.get("BattleFlow", "courseTypes"))[0] == 5));
        } finally {
            backToTheMap();
        }
    }

    /** Job 125: fifteen keep-alives without an answer show the dropped link. */
    @Test
    public void i_droppedLinkAfterFifteenUnansweredKeepAlives() throws Exception {
        assertTrue(Phone.waitFor(15000, () -> !busy()));
        set("GameStateMachine", "retryCount", 15);
        try {
            assertTrue("the dropped-link message", Phone.waitFor(15000, () -> Phone.state() == -1));
            assertEquals("back to the map when confirmed", 13, number(Phone.get("GameStateMachine", "previousState")));
        } finally {
            set("GameStateMachine", "retryCount", 0);
            backToTheMap();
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

        /** Registers, logs in and creates a role in the country after the named lord's. */
        void enter(String account, String neighbour) throws Exception {
            name = "P" + account.substring(4);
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
            // a lord of the next country: the neighbour's home city and country stay as they were
            long countryId = "\u9b4f".equals(country) ? 2 : "\u8700".equals(country) ? 3 : 1;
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
