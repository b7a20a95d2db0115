package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.JobsMailTest.chatKey;
import static unnamed.JobsMailTest.dialog;
import static unnamed.JobsMailTest.expect;
import static unnamed.JobsMailTest.message;
import static unnamed.JobsMailTest.n;
import static unnamed.JobsMailTest.noGuide;
import static unnamed.JobsMailTest.number;
import static unnamed.JobsMailTest.step;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs with another lord of the player's country, against the stand-in, by the keys a user
 * presses: his profile from his chat line and making him a friend there, the mail receiver chooser
 * listing the friends, a private chat started by his name, his profile from the ranking; then the
 * rules of relation requests. The other lord is a second player speaking the game protocol to the
 * stand-in, as his own client would.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsSocialTest {

    /** The other lord's role name. */
    static final String LORD = "Zhaoyun";
    private static JobsMailTest.Peer lord;
    private static String me;

    @BeforeClass
    public static void inGameWithAnotherLord() throws Exception {
        Phone.inGame();
        me = (String) Phone.call("GameState", "getNickname");
        lord = new JobsMailTest.Peer((String) Phone.get("ChannelInfo", "gameUrl"));
        lord.name = LORD;
        lord.enter("friend01", me, me);
    }

    @After
    public void onTheMap() throws Exception {
        JobsMailTest.backOnTheMap();
    }

    private static int chatState() throws Exception {
        return n("ChatPanel", "state");
    }

    /** Job 41: FIRE on his chat line opens his profile (ChatPanel menu 23); 加为好友 makes him a friend, 返回 closes it. */
    @Test
    public void a_chatSendersProfileShowsHisFiefsAndAddsHimAsFriend() throws Exception {
        lord.say(8, me, "a word, lord");
        JobsMailTest.keepAlive();
        chatKey(true);
        assertTrue(JobsMailTest.chatLine(LORD, "a word, lord"));
        // the all tab, then UP to his line (the first UP takes the focus from the text field, where the last line sent left it)
        for (int i = 0; i < 10 && n("ChatPanel", "tabIndex") > 0; i++) {
            int tab = n("ChatPanel", "tabIndex");
            step(Canvas.LEFT, "the tab before", () -> n("ChatPanel", "tabIndex") < tab);
        }
        for (int i = 0; i < 20 && !(n("ChatPanel", "scrollLocked") == 0 && LORD.equals(Phone.get("ChatPanel", "selectedSender"))); i++) {
            Object at = Phone.get("ChatPanel", "selectedIndex");
            Phone.key(Canvas.UP);
            Phone.waitFor(3000, () -> !at.equals(Phone.get("ChatPanel", "selectedIndex")));
            Thread.sleep(100); // the selected line's sender is taken when it is drawn
        }
        step(Canvas.FIRE, "his profile arrives", () -> chatState() == 1 && n("ChatPanel", "menuKind") == 23
                && (Boolean) Phone.get("FiefService", "loaded") && !dialog());
        assertEquals(LORD, Phone.get("FiefService", "playerName"));
        // his one fief, in a city of his country
        assertEquals(1, ((String[]) Phone.get("FiefService", "names")).length);
        noGuide();
        Phone.key(Canvas.FIRE); // focus starts on 加为好友
        message("\u60a8\u4e0e" + LORD + "\u5df2\u7ed3\u4e3a\u597d\u53cb");
        assertEquals("the popup stays open", 0, Phone.get("FiefService", "page"));
        noGuide();
        Phone.key(Canvas.RIGHT);
        step(Canvas.FIRE, "返回 closes the popup and the chat menu", () -> chatState() == 0);
        assertEquals(-1, Phone.get("FiefService", "page"));
        chatKey(false);
    }

    /** Job 18: the compose page's first button fills the receiver chooser from the friends; FIRE on one makes him the receiver. */
    @Test
    public void b_mailReceiverChooserListsTheFriends() throws Exception {
        JobsMailTest.openCentre();
        JobsMailTest.toPage(2, 2);
        JobsMailTest.compose(0, null);
        expect("the friend list arrives in the chooser", () -> n("BattleFlow", "bonusByteC") == 1
                && Phone.get("BattleFlow", "menuLabels") != null && !(Boolean) Phone.get("BattleFlow", "loaded"));
        assertArrayEquals(new String[] {LORD}, (String[]) Phone.get("BattleFlow", "menuLabels"));
        assertEquals("one row a friend", 1, number(Phone.call("ListWidget", "count", "choosemailer")));
        step(Canvas.FIRE, "he is the receiver", () -> n("BattleFlow", "currentState") == 0);
        assertEquals(LORD, Phone.get("BattleFlow", "receiverText"));
        JobsMailTest.leaveCentre();
    }

    /** Job 39: 私聊 asks a name; 发起 refuses the own name and an unknown one, turns the chat to a known lord; the line reaches him only. */
    @Test
    public void c_privateChatWithANamedLord() throws Exception {
        chatKey(true);
        JobsMailTest.channel(3);
        expect("the name dialog", () -> n("ChatPanel", "menuKind") == 21);
        name(me);
        message("\u63d0\u793a\u4e0d\u80fd\u79c1\u804a");
        name("Nobody7");
        message("\u67e5\u65e0\u6b64\u4eba");
        assertEquals("no chat with an unknown lord", "", Phone.get("ChatPanel", "whisperTarget"));
        name(LORD);
        expect("the chat turns private", () -> LORD.equals(Phone.get("ChatPanel", "whisperTarget")) && chatState() == 0);
        assertEquals(4, Phone.get("ChatPanel", "channelType"));
        assertEquals("no popup follows a lookup for a chat", -1, Phone.get("FiefService", "page"));
        Thread.sleep(5200); // the client's five seconds between two lines
        JobsMailTest.say("just between us");
        assertTrue("the named lord gets it", lord.keepAlive().contains("just between us"));
        chatKey(false);
    }

    /** In the private chat's name dialog: FIRE on the field types the name, DOWN to 发起, FIRE. */
    private static void name(String name) throws Exception {
        JobsMailTest.walk(() -> Phone.call("ChatModule", "getSelected", "privateInputList"), 0);
        Phone.key(Canvas.FIRE);
        Phone.enter(name);
        step(Canvas.DOWN, "发起", () -> number(Phone.call("ChatModule", "getSelected", "privateInputList")) == 1);
        Phone.key(Canvas.FIRE);
    }

    /** Relation requests: refused for oneself, for a lord who is a friend already and for an unknown lord. */
    @Test
    public void d_relationRequestsTheServerRefuses() throws Exception {
        Phone.call("FiefService", "sendFriendRequest", 0L, me, 0, 1);
        message("\u4e0d\u80fd\u548c\u81ea\u5df1\u7ed3\u4e3a\u597d\u53cb");
        Phone.call("FiefService", "sendFriendRequest", 0L, LORD, 0, 1);
        message(LORD + "\u5df2\u662f\u60a8\u7684\u597d\u53cb");
        Phone.call("FiefService", "sendFriendRequest", 0L, "Nobody7", 0, 1);
        message("\u67e5\u65e0\u6b64\u4eba");
    }

    /**
     * The ranking (排行, the side menu's fifth function, state 60): FIRE on a lord's row opens his
     * profile; the answer to 加为好友 shows over the popup and FIRE closes it there, then 返回 goes
     * back to the board, whose RSK leaves it.
     */
    @Test
    public void e_rankingRowOpensTheLordsProfile() throws Exception {
        JobsMailTest.sideMenu(4);
        expect("the board lists the other lord", () -> Phone.state() == 60 && !dialog()
                && java.util.Arrays.asList((String[]) Phone.get("CampScreen", "roleNames")).contains(LORD));
        int row = java.util.Arrays.asList((String[]) Phone.get("CampScreen", "roleNames")).indexOf(LORD);
        JobsMailTest.walk(() -> Phone.call("CityIndex", "getSelected", "rankList"), row);
        step(Canvas.FIRE, "his profile opens", () -> n("CampScreen", "view") == 1
                && (Boolean) Phone.get("FiefService", "loaded") && !dialog());
        assertEquals(LORD, Phone.get("FiefService", "playerName"));
        Phone.key(Canvas.FIRE);
        message(LORD + "\u5df2\u662f\u60a8\u7684\u597d\u53cb");
        assertEquals("the popup stays after its message", 1, n("CampScreen", "view"));
        Phone.key(Canvas.RIGHT);
        step(Canvas.FIRE, "返回 goes back to the board", () -> n("CampScreen", "view") == 0);
        Phone.softKey(false);
        JobsMailTest.toMap();
    }
}
