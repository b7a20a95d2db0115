package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs with another lord, against the stand-in: his profile popup from a chat message and making
 * him a friend there, the mail receiver chooser listing the friends, a private chat started by his
 * name; then the rules of relation requests. The other lord is a second player the test signs up
 * on the stand-in's game channel, as his own client would.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsSocialTest {

    /** The other lord's role name. */
    static final String LORD = "Zhaoyun";

    @BeforeClass
    public static void inGameWithAnotherLord() throws Exception {
        Phone.inGame();
        signUp("friend01", LORD);
    }

    /** Registers an account and creates its role in country 1 through the game channel (4098, 4096, 4103). */
    private static void signUp(String account, String role) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);
        long session = System.nanoTime();
        out.writeByte(1);
        out.writeByte(3);
        packet(out, session, 4098, utf(account), utf("secret12"));
        packet(out, session, 4096, utf(account), utf("secret12"));
        ByteArrayOutputStream create = new ByteArrayOutputStream();
        DataOutputStream c = new DataOutputStream(create);
        c.writeUTF(role);
        c.writeByte(0);
        c.writeInt(0);
        c.writeLong(1L);
        packet(out, session, 4103, create.toByteArray());
        HttpURLConnection http = (HttpURLConnection) new URL(Phone.get("ChannelInfo", "gameBase") + "local1").openConnection();
        http.setDoOutput(true);
        http.setRequestMethod("POST");
        OutputStream o = http.getOutputStream();
        o.write(body.toByteArray());
        o.close();
        InputStream in = http.getInputStream();
        while (in.read() >= 0) {
            // the replies are the other lord's client's business
        }
        in.close();
        assertEquals(200, http.getResponseCode());
    }

    private static byte[] utf(String s) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        new DataOutputStream(b).writeUTF(s);
        return b.toByteArray();
    }

    private static void packet(DataOutputStream out, long session, int type, byte[]... parts) throws Exception {
        int length = 0;
        for (byte[] p : parts) {
            length += p.length;
        }
        out.writeLong(session);
        out.writeLong(0L);
        out.writeShort(length);
        out.writeShort(type);
        out.writeBoolean(false);
        for (byte[] p : parts) {
            out.write(p);
        }
    }

    /** Pages the guide's overlay away (FIRE), which takes the frames from the screen below while it shows. */
    private static void noGuide() throws Exception {
        for (int i = 0; i < 20 && (Boolean) Phone.call("OverlayPanel", "isActive"); i++) {
            Phone.key(Canvas.FIRE);
        }
    }

    private static boolean dialog() throws Exception {
        return (Boolean) Phone.call("Painter", "isDialogShown");
    }

    /** Waits for the server's message, checks its text and closes it with FIRE. */
    private static void message(String text) throws Exception {
        assertTrue("the server's message shows", Phone.waitFor(15000,
                () -> dialog() && ((Number) Phone.get("Painter", "state")).intValue() == 1));
        assertEquals(text, Phone.get("Painter", "text"));
        noGuide();
        Phone.key(Canvas.FIRE);
        assertTrue("the message closes", Phone.waitFor(5000, () -> !dialog()));
    }

    private static int chatState() throws Exception {
        return ((Number) Phone.get("ChatPanel", "state")).intValue();
    }

    /** Job 41: FIRE on a chat message opens its sender's profile (ChatPanel menu 23); 加为好友 makes him a friend, 返回 closes it. */
    @Test
    public void a_chatSendersProfileShowsHisFiefsAndAddsHimAsFriend() throws Exception {
        noGuide();
        // as ChatPanel opens it for the selected message's sender
        Phone.call("FiefService", "requestPlayerInfo", 0L, LORD);
        Phone.call("Painter", "showWaiting", "lookup");
        Phone.call("Painter", "setDialogClosable", false);
        Phone.call("FiefService", "setPage", 0);
        Phone.call("ChatPanel", "openMenu", 23);
        assertTrue("his profile arrives", Phone.waitFor(15000, () -> (Boolean) Phone.get("FiefService", "loaded") && !dialog()));
        assertEquals(LORD, Phone.get("FiefService", "playerName"));
        // his one fief, in a city of his country
        assertEquals(1, ((String[]) Phone.get("FiefService", "names")).length);
        assertEquals(0, Phone.get("FiefService", "page"));
        assertEquals("the popup stays open", 1, chatState());

        noGuide();
        Phone.key(Canvas.FIRE); // focus starts on 加为好友
        message("\u60a8\u4e0e" + LORD + "\u5df2\u7ed3\u4e3a\u597d\u53cb");
        assertEquals("the popup stays open", 0, Phone.get("FiefService", "page"));
        noGuide();
        Phone.key(Canvas.RIGHT);
        Phone.key(Canvas.FIRE); // 返回
        assertTrue("返回 closes the popup and the chat menu", Phone.waitFor(5000, () -> chatState() == 0));
        assertEquals(-1, Phone.get("FiefService", "page"));
    }

    /** Job 18: the compose page's friend list button (BattleFlow) fills the receiver chooser from the friends. */
    @Test
    public void b_mailReceiverChooserListsTheFriends() throws Exception {
        // as the compose page's second button asks for it
        Phone.call("FiefService", "setSelection", 0);
        Phone.call("FiefService", "setPageType", 1);
        assertTrue("the friend list arrives in the chooser", Phone.waitFor(15000,
                () -> Phone.get("BattleFlow", "menuLabels") != null && ((String[]) Phone.get("BattleFlow", "menuLabels")).length == 1));
        assertArrayEquals(new String[] {LORD}, (String[]) Phone.get("BattleFlow", "menuLabels"));
        assertEquals("one row a friend", 1, ((Number) Phone.call("ListWidget", "count", "choosemailer")).intValue());
    }

    /** Job 39: 发起 in the private chat dialog looks the named lord up and turns the chat to him; an unknown name is refused. */
    @Test
    public void c_privateChatWithANamedLord() throws Exception {
        Object channel = Phone.get("ChatPanel", "channelType");
        try {
            Phone.call("FiefService", "requestPlayerInfo", -1L, "Nobody7");
            message("\u67e5\u65e0\u6b64\u4eba");
            assertEquals("no chat with an unknown lord", channel, Phone.get("ChatPanel", "channelType"));

            ((String[]) Phone.get("ChatPanel", "privateNames"))[0] = LORD;
            Phone.call("FiefService", "requestPlayerInfo", -1L, LORD);
            assertTrue("the chat turns private", Phone.waitFor(15000, () -> LORD.equals(Phone.get("ChatPanel", "whisperTarget"))));
            assertEquals(4, Phone.get("ChatPanel", "channelType"));
            assertEquals("no popup follows a lookup for a chat", -1, Phone.get("FiefService", "page"));
        } finally {
            java.lang.reflect.Field f = Phone.type("ChatPanel").getDeclaredField("channelType");
            f.setAccessible(true);
            f.set(null, channel);
            f = Phone.type("ChatPanel").getDeclaredField("whisperTarget");
            f.setAccessible(true);
            f.set(null, "");
        }
    }

    /**
     * The ranking (排行, state 60): FIRE on a lord's row opens his profile; the answer to 加为好友
     * shows over the popup and FIRE closes it there, then 返回 goes back to the board.
     */
    @Test
    public void e_rankingRowOpensTheLordsProfile() throws Exception {
        noGuide();
        int from = Phone.state();
        // as the function bar's 排行 opens it
        Phone.call("GameStateMachine", "setPreviousState", from);
        Phone.call("GameStateMachine", "setState", 60);
        Phone.call("CampScreen", "open", 0, 0);
        try {
            assertTrue("the board lists the other lord", Phone.waitFor(15000,
                    () -> java.util.Arrays.asList((String[]) Phone.get("CampScreen", "roleNames")).contains(LORD) && !dialog()));
            int row = java.util.Arrays.asList((String[]) Phone.get("CampScreen", "roleNames")).indexOf(LORD);
            for (int i = 0; i < 20 && ((Number) Phone.call("CityIndex", "getSelected", "rankList")).intValue() < row; i++) {
                Phone.key(Canvas.DOWN);
            }
            Phone.key(Canvas.FIRE);
            assertTrue("his profile opens", Phone.waitFor(15000, () -> ((Number) Phone.get("CampScreen", "view")).intValue() == 1
                    && (Boolean) Phone.get("FiefService", "loaded") && !dialog()));
            assertEquals(LORD, Phone.get("FiefService", "playerName"));
            Phone.key(Canvas.FIRE);
            message(LORD + "\u5df2\u662f\u60a8\u7684\u597d\u53cb");
            assertEquals("the popup stays after its message", 1, ((Number) Phone.get("CampScreen", "view")).intValue());
            Phone.key(Canvas.RIGHT);
            Phone.key(Canvas.FIRE);
            assertTrue("返回 goes back to the board", Phone.waitFor(5000, () -> ((Number) Phone.get("CampScreen", "view")).intValue() == 0));
        } finally {
            Phone.call("GameStateMachine", "setState", from);
        }
    }

    /** Relation requests: refused for oneself, for a lord who is a friend already and for an unknown lord. */
    @Test
    public void d_relationRequestsTheServerRefuses() throws Exception {
        String me = (String) Phone.call("PlayerInfo", "getName");
        Phone.call("FiefService", "sendFriendRequest", 0L, me, 0, 1);
        message("\u4e0d\u80fd\u548c\u81ea\u5df1\u7ed3\u4e3a\u597d\u53cb");
        Phone.call("FiefService", "sendFriendRequest", 0L, LORD, 0, 1);
        message(LORD + "\u5df2\u662f\u60a8\u7684\u597d\u53cb");
        Phone.call("FiefService", "sendFriendRequest", 0L, "Nobody7", 0, 1);
        message("\u67e5\u65e0\u6b64\u4eba");
    }
}
