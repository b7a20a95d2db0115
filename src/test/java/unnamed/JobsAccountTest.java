package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;

/**
 * The account and start jobs (login screen, account menu, settings, bulletins, log out), driven
 * from where the game puts the player, by keys and text boxes, against the in-process stand-in.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsAccountTest {

    @BeforeClass
    public static void inGame() throws Exception {
        Phone.inGame();
    }

    // ===== the client =====

    private static int number(Object value) {
        return ((Number) value).intValue();
    }

    private static int stage() throws Exception {
        return number(Phone.get("LoginScreen", "stage"));
    }

    /** Waits for the check, then for the screen to be drawn (Phone.settle). */
    private static void expect(String what, Phone.Check check) throws Exception {
        if (!Phone.waitFor(20000, check)) {
            // the login screen is read once the game has loaded it (state 2 on)
            int state = Phone.state();
            fail(what + " (state " + state + (state < 2 ? "" : ", stage " + stage() + (dialog() ? ", message " + message() : "")) + ")");
        }
        Phone.settle();
    }

    /** A message, confirmation, options or wait of the toolkit is open (drawn over the screen). */
    private static boolean dialog() throws Exception {
        return number(Phone.get("Painter", "state")) != 0;
    }

    private static String message() throws Exception {
        return (String) Phone.get("Painter", "text");
    }

    /** The text of the full-screen text page (bind, find password, help, bulletin pages). */
    private static String page() throws Exception {
        return (Boolean) Phone.get("DialogManager", "visible") ? (String) Phone.get("DialogManager", "pageText") : "";
    }

    /** A soft key of the phone (the game's LSK / RSK), pressed and released once the game has taken it. */
    private static void softKey(boolean right) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        int code = number(Phone.get("main.MainCanvas", right ? "softKeyRight" : "softKeyLeft"));
        int bit = right ? 262144 : 131072;
        display.keyPressed(code);
        Thread.sleep(60);
        display.keyReleased(code);
        Phone.waitFor(20000, () -> (number(Phone.get("main.MainCanvas", "keyPressedBits")) & bit) == 0
                && (number(Phone.get("Input", "pressedKeys")) & bit) == 0);
        Thread.sleep(50);
    }

    /** The message on screen has the text; it is closed with FIRE. */
    private static void answer(String text) throws Exception {
        expect("a message says \"" + text + "\"", () -> dialog() && message().indexOf(text) >= 0);
        Phone.key(Canvas.FIRE);
        expect("the message closes", () -> !dialog());
    }

    /** The login form's account and password fields, then the login button: the server list follows. */
    private static void logIn(String account, String password) throws Exception {
        Phone.choose("mainMenu", "i1");
        Phone.enter(account);
        Phone.choose("mainMenu", "i2");
        Phone.enter(password);

        Phone.choose("mainMenu", "b1");
        expect("the passport lists the servers", () -> stage() == 28 && !dialog()
                && number(Phone.call("ListWidget", "itemCount", "LoginPartition")) > 0);
    }

    /** The server list's return button (the right soft key presses it): back to the login form. */
    private static void backToLoginForm() throws Exception {
        softKey(true);
        expect("the login form", () -> stage() == 0);
    }

    // ===== log out and in (124, 82) =====

    @Test
    public void a_logsOutThroughTheMainCitysMenu() throws Exception {
        logOut();
    }

    /**
     * From the fief map, where the game puts the player: its right soft key closes a guide shown
     * over the map, else leads back to the main city, whose left soft key opens the side menu with
     * logging out last.
     */
    private static void logOut() throws Exception {
        expect("the game puts the player on the fief map", () -> Phone.state() == 13);
        for (int i = 0; i < 10 && Phone.state() != 6; i++) {
            softKey(true);
            Phone.waitFor(3000, () -> Phone.state() == 6);
        }
        for (int i = 0; i < 10 && !(Boolean) Phone.get("Battle", "sideOpen"); i++) {
            expect("the main city", () -> Phone.state() == 6);
            softKey((Boolean) Phone.call("OverlayPanel", "isActive"));
            Phone.waitFor(1500, () -> (Boolean) Phone.get("Battle", "sideOpen"));
        }
        Phone.choose("hudSide", "hudSide12");
        expect("logging out shows the login form", () -> Phone.state() == 4 && stage() == 0
                && number(Phone.call("ChatModule", "getButtonCount", "mainMenu")) > 0);
    }

    @Test
    public void b_refusesAWrongPasswordAndListsTheServersForTheRightOne() throws Exception {
        Phone.choose("mainMenu", "i2");
        Phone.enter("wrong999");
        Phone.choose("mainMenu", "b1");
        answer("\u9519\u8bef");
        assertEquals("the refused login stays on the form", 0, stage());
        // remember-password off: the login keeps the account but not its password
        Phone.choose("mainMenu", "b0");
        logIn("tester01", "secret12");
        assertEquals("", ((String[]) Phone.call("AccountStore", "load"))[1]);
        backToLoginForm();
        Phone.choose("mainMenu", "b0");
        logIn("tester01", "secret12");
        assertEquals("secret12", ((String[]) Phone.call("AccountStore", "load"))[1]);
    }

    // ===== bulletins (94) =====

    @Test
    public void c_readsTheBulletinsPageByPageAndLeavesTheList() throws Exception {
        // the left soft key presses the server list's first button, the bulletins
        softKey(false);
        expect("the first page of bulletins", () -> stage() == 50 && !dialog()
                && Phone.get("LoginScreen", "annoTitles") != null && ((String[]) Phone.get("LoginScreen", "annoTitles")).length == 2);
        assertEquals("pages", 2, number(Phone.get("LoginScreen", "bonusA")));
        Phone.key(Canvas.FIRE);
        expect("the first bulletin is read", () -> stage() == 52 && ((String) Phone.get("LoginScreen", "activityDetailText")).indexOf("Local") >= 0);
        softKey(true);
        Phone.key(Canvas.FIRE);
        expect("its return button leads back to the list", () -> stage() == 50);
        // below the last row: previous page, page number, next page
        for (int i = 0; i < 5 && number(Phone.get("LoginScreen", "actionIndex")) != 3; i++) {
            Phone.key(Canvas.DOWN);
        }
        Phone.key(Canvas.FIRE);
        expect("the next page has the third bulletin", () -> number(Phone.get("LoginScreen", "bonusB")) == 2
                && Phone.get("LoginScreen", "annoTitles") != null && ((String[]) Phone.get("LoginScreen", "annoTitles")).length == 1);
        softKey(true);
        expect("the right soft key leaves the list", () -> stage() == 28);
    }

    // ===== account menu (88, 90) =====

    @Test
    public void d_bindShowsTheServersBindingPageAndReturnsToTheAccountMenu() throws Exception {
        backToLoginForm();
        Phone.choose("mainMenu", "b5");
        expect("the account menu", () -> stage() == 8);
        Phone.choose("accM", "accCmd0");
        expect("the binding page", () -> stage() == 59 && page().indexOf("\u7ed1\u5b9a") >= 0);
        softKey(true);
        expect("back on the account menu", () -> stage() == 8);
    }

    @Test
    public void e_findPasswordShowsTheServersInstructions() throws Exception {
        Phone.choose("accM", "accCmd2");
        expect("the find-password page", () -> stage() == 60 && page().indexOf("\u5bc6\u7801") >= 0);
        softKey(true);
        expect("back on the account menu", () -> stage() == 8);
        Phone.choose("accM", "accCmd4");
        expect("the login form", () -> stage() == 0);
    }

    // ===== help (93) =====

    @Test
    public void f_helpSaysWhatTheMapKeysDo() throws Exception {
        Phone.choose("mainMenu", "b7");
        expect("the help page", () -> stage() == 20 && page().indexOf("\u5de6\u8f6f\u952e") >= 0 && page().indexOf("\u53f3\u8f6f\u952e") >= 0);
        softKey(true);
        expect("back on the login form", () -> stage() == 0);
    }

    // ===== settings: proxy (92) =====

    @Test
    public void g_theProxySettingLogsInThroughTheGateway() throws Exception {
        Phone.choose("mainMenu", "b4");
        expect("the settings", () -> stage() == 36);
        // row 0, the network: direct -> proxy; the left soft key saves
        Phone.key(Canvas.FIRE);
        assertEquals(2, ((int[]) Phone.get("LoginScreen", "selections"))[0]);
        softKey(false);
        expect("saved", () -> stage() == 0);
        assertEquals("proxy mode", 2, number(Phone.call("BinaryStore", "getMode")));
        logIn("tester01", "secret12");
        backToLoginForm();
        Phone.choose("mainMenu", "b4");
        expect("the settings", () -> stage() == 36);
        // the focus is still on the buttons the left soft key went to: up to the list, proxy -> auto -> direct
        Phone.key(Canvas.UP);
        Phone.key(Canvas.FIRE);
        Phone.key(Canvas.FIRE);
        softKey(false);
        expect("saved", () -> stage() == 0);
        assertEquals("direct mode", 1, number(Phone.call("BinaryStore", "getMode")));
    }

    // ===== guest, change password (85, 89) =====

    /** The guest account and its password, as the registration summary shows them. */
    private static String guest;
    private static String guestPassword;

    @Test
    public void h_guestPlayRegistersAnAccountThatIsAskedForARole() throws Exception {
        Phone.choose("mainMenu", "b6");
        expect("the passport makes a guest account", () -> stage() == 46 && ((String) Phone.get("LoginScreen", "account")).startsWith("guest"));
        guest = (String) Phone.get("LoginScreen", "account");
        guestPassword = (String) Phone.get("LoginScreen", "password");
        assertTrue("the summary shows the account and its password", ((String) Phone.get("LoginScreen", "hintText")).indexOf(guest) >= 0
                && ((String) Phone.get("LoginScreen", "hintText")).indexOf(guestPassword) >= 0);
        Phone.choose("registsuc", "registsuc_login");
        expect("the servers", () -> stage() == 28 && number(Phone.call("ListWidget", "itemCount", "LoginPartition")) > 0);
        Phone.key(Canvas.FIRE);
        expect("the game server asks the new account for a role", () -> stage() == 30);
        // the role form's last entry (13) goes back to the servers
        for (int i = 0; i < 20 && number(Phone.get("LoginScreen", "helpOpSelected")) != 13; i++) {
            Phone.key(Canvas.RIGHT);
        }
        Phone.key(Canvas.FIRE);
        expect("the servers", () -> stage() == 28);
        backToLoginForm();
    }

    @Test
    public void i_changesThePasswordWhenBothNewOnesMatch() throws Exception {
        Phone.choose("mainMenu", "b5");
        expect("the account menu", () -> stage() == 8);
        Phone.choose("accM", "accCmd1");
        expect("the change-password form", () -> stage() == 10);
        String[] values = {guest, guestPassword, "newpass1", "newpass2"};
        for (int i = 0; i < 4; i++) {
            Phone.choose("alterPW", "alterCmd" + i);
            Phone.enter(values[i]);
        }
        Phone.choose("alterPW", "alterCmd4");
        answer("\u5bc6\u7801\u4e0d\u7b26");
        Phone.choose("alterPW", "alterCmd3");
        Phone.enter("newpass1");
        Phone.choose("alterPW", "alterCmd4");
        answer("\u4fee\u5bc6\u6210\u529f");
        Phone.choose("alterPW", "alterCmd5");
        expect("the account menu", () -> stage() == 8);
        Phone.choose("accM", "accCmd4");
        expect("the login form", () -> stage() == 0);
        logIn(guest, "newpass1");
        backToLoginForm();
    }

    // ===== settings and login kept over a new start (121, 82) =====

    @Test
    public void j_aNewStartKeepsTheSavedSettingsAndFillsInTheRememberedLogin() throws Exception {
        Phone.choose("mainMenu", "b4");
        expect("the settings", () -> stage() == 36);
        Phone.key(Canvas.UP);
        // row 7, the chat: receive all -> receive none; row 10, the binding prompt: shown -> not shown
        for (int i = 0; i < 10; i++) {
            Phone.key(Canvas.DOWN);
            if (i == 6) {
                Phone.key(Canvas.FIRE);
            }
        }
        Phone.key(Canvas.FIRE);
        assertEquals(1, ((int[]) Phone.get("LoginScreen", "selections"))[7]);
        assertEquals(1, ((int[]) Phone.get("LoginScreen", "selections"))[10]);
        softKey(false);
        expect("saved", () -> stage() == 0);
        logIn("tester01", "secret12");

        Phone.restart(Phone.standInPort);
        // not expect(): its message reads LoginScreen, whose loading before the new client has set its colours fails it for good
        assertTrue("the splash hands over to the cover", Phone.waitFor(20000, () -> Phone.state() == 2));
        Phone.key(Canvas.FIRE);
        expect("the login form", () -> Phone.state() == 4 && stage() == 0);
        assertEquals("remembered account", "tester01", Phone.get("LoginScreen", "account"));
        assertEquals("remembered password", "secret12", Phone.get("LoginScreen", "password"));
        Phone.choose("mainMenu", "b4");
        expect("the settings show the saved value", () -> stage() == 36 && ((int[]) Phone.get("LoginScreen", "selections"))[10] == 1);
        softKey(true);
        expect("the login form", () -> stage() == 0);
        Phone.choose("mainMenu", "b1");
        expect("the remembered login lists the servers", () -> stage() == 28 && number(Phone.call("ListWidget", "itemCount", "LoginPartition")) > 0);
        enterGame();
        assertEquals("the saved chat style is the game's", 1, number(Phone.get("ChatPanel", "receiveStyle")));
    }

    /** FIRE on the focused server, then into the game; an offered identity check is closed as at the first login. */
    private static void enterGame() throws Exception {
        Phone.key(Canvas.FIRE);
        for (long end = System.currentTimeMillis() + 30000; Phone.state() != 13 && Phone.state() != 6 && Phone.state() != 9; Thread.sleep(100)) {
            assertTrue("the game's first screen follows the loading (state " + Phone.state() + ")", System.currentTimeMillis() < end);
            if (Phone.state() == 68 && number(Phone.call("ChatModule", "getButtonCount", "msgbox")) == 2) {
                Phone.choose("msgbox", "msgbox1");
            }
        }
        Phone.entered = true;
    }

    // ===== stand-ins of their own, with options (a server that ... ) =====

    /**
     * Starts a stand-in with the options (as on its command line) on a free port, answering until
     * its socket is closed; its port is the socket's.
     */
    private static ServerSocket standIn(String... options) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        for (String option : options) {
            int eq = option.indexOf('=');
            map.put(eq < 0 ? option.substring(2) : option.substring(2, eq), eq < 0 ? "" : option.substring(eq + 1));
        }
        Class<?> type = Class.forName("StandInServer");
        Constructor<?> make = type.getDeclaredConstructor(Map.class);
        make.setAccessible(true);
        final Object server = make.newInstance(map);
        final Method serve = type.getDeclaredMethod("serve", Socket.class);
        serve.setAccessible(true);
        final ServerSocket socket = new ServerSocket(0, 16, InetAddress.getByName("127.0.0.1"));
        java.lang.reflect.Field port = type.getDeclaredField("port");
        port.setAccessible(true);
        port.set(server, socket.getLocalPort());
        Thread accept = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    new Thread(() -> {
                        try {
                            while (held) {
                                Thread.sleep(20);
                            }
                            serve.invoke(server, client);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }).start();
                } catch (Exception closed) {
                    // the stand-in stops
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
        return socket;
    }

    /** While set, the stand-ins of standIn() answer no request (a slow network). */
    private static volatile boolean held;

    /** A new start of the client against the stand-in on the port (extra JAD lines), up to its login form. */
    private static void startAgainst(int port, String... jad) throws Exception {
        startAgainst(port, false, jad);
    }

    /** startAgainst(), on a brand-new phone (an empty record store) when newPhone is set. */
    private static void startAgainst(int port, boolean newPhone, String... jad) throws Exception {
        Phone.restart(port, newPhone, jad);
        expect("the splash hands over to the cover", () -> Phone.state() == 2);
        Phone.key(Canvas.FIRE);
        expect("the login form", () -> Phone.state() == 4 && stage() == 0 && number(Phone.call("ChatModule", "getButtonCount", "mainMenu")) > 0);
    }

    /** Guest play from the login form up to the server list. */
    private static void guestToServers() throws Exception {
        Phone.choose("mainMenu", "b6");
        expect("the passport makes a guest account", () -> stage() == 46);
        Phone.choose("registsuc", "registsuc_login");
        expect("the servers", () -> stage() == 28 && !dialog() && number(Phone.call("ListWidget", "itemCount", "LoginPartition")) > 0);
    }

    // ===== version gate (83) =====

    @Test
    public void k_aClientOlderThanTheServersMinimumIsSentToTheNewestClient() throws Exception {
        ServerSocket server = standIn("--min-version=200", "--client-version=200");
        try {
            startAgainst(server.getLocalPort());
            guestToServers();
            Phone.key(Canvas.FIRE);
            expect("the version gate stops the client at the server", () -> number(Phone.get("LoginScreen", "currentPage2")) == 29
                    && message().indexOf("\u7248\u672c\u8fc7\u4f4e") >= 0);
            // its OK asks for the newest client, which the phone is to fetch while the game ends
            Phone.key(Canvas.FIRE);
            expect("the client's address is opened and the game ends", () -> !Phone.loopRuns());
            assertEquals("http://127.0.0.1:" + server.getLocalPort() + "/client/200/0000000000.jad", Phone.get("LoginScreen", "redirectUrl"));
        } finally {
            server.close();
        }
    }

    // ===== client update offer, script update, a second server and a server move (96, 122, 95, 97; 99/123) =====

    private static ServerSocket servers;

    /** Focuses row (0 first) of the server list by keys and fires it. */
    private static void server(int row) throws Exception {
        Phone.key(Canvas.DOWN);
        for (int i = 0; i < row; i++) {
            Phone.key(Canvas.DOWN);
        }
        assertEquals(row, number(Phone.call("ListWidget", "getSelected", "LoginPartition")));
        Phone.key(Canvas.FIRE);
    }

    @Test
    public void l_theUpdateOfferLeadsToTheScriptUpdateBeforeTheSecondServersRoleForm() throws Exception {
        servers = standIn("--client-version=200", "--resource-date=99999999", "--second-server=Old");
        // a brand-new phone: no picture of an earlier login is kept, they come from the server the login names
        startAgainst(servers.getLocalPort(), true);
        guestToServers();
        server(1);
        expect("a newer client is offered", () -> stage() == 53 && dialog() && message().indexOf("200") >= 0);
        // "return" goes on with this client: its scripts are checked for updates first
        Phone.choose("msgbox", "msgbox_back");
        expect("newer scripts are offered", () -> stage() == 40 && dialog() && number(Phone.call("ChatModule", "getButtonCount", "msgbox")) == 3);
        held = true;
        Phone.choose("msgbox", "msgbox_ok");
        // while the files come, their wait stays over the screen
        boolean waitShown = Phone.waitFor(20000, () -> number(Phone.get("Painter", "state")) == Painter.WAIT && downloading());
        held = false;
        assertTrue("the download's wait", waitShown);
        // the brand-new phone fetches the pictures of the login first, one at a time
        Phone.waitFor(90000, () -> stage() == 30);
        expect("the scripts are fetched and stored, then the second server asks for a role", () -> stage() == 30);
        assertTrue("the stored scripts' date", ((Number) Phone.call("GameScriptManager", "getServerTimestamp")).longValue() > 0);
        ClientJobsTest.createRole("Mover");
        // the identity check offered at the first entry: a user checks an adult
        expect("the identity check is offered", () -> Phone.state() == 68 && number(Phone.call("ChatModule", "getButtonCount", "msgbox")) == 2);
        Phone.choose("msgbox", "msgbox0");
        expect("the identity form", () -> number(Phone.get("GameStateMachine", "authStep")) == 2);
        Phone.choose("accountForm", "accountForm_0");
        Phone.enter("Zhang");
        Phone.choose("accountForm", "accountForm_1");
        Phone.enter("110101199001011237");
        Phone.choose("accountForm", "accountForm_ok");
        expect("the server passes the adult", () -> number(Phone.get("GameStateMachine", "authStep")) == 4 && dialog());
        Phone.key(Canvas.FIRE);
        enterGame();
    }

    @Test
    public void m_aRoleOnTheSecondServerMovesToTheFirstAndPlaysThere() throws Exception {
        // a new start: the remembered guest logs in again
        startAgainst(servers.getLocalPort());
        Phone.choose("mainMenu", "b1");
        // the servers played on lately: the second, which holds the role and is now one to move from
        expect("the servers", () -> stage() == 28 && !dialog() && number(Phone.call("ListWidget", "itemCount", "LoginPartition")) == 1);
        server(0);
        expect("the role on that server", () -> stage() == 58 && number(Phone.get("LoginScreen", "challengeState")) == 1
                && ((String[]) Phone.get("LoginScreen", "charNames"))[0].equals("Mover"));
        Phone.key(Canvas.FIRE);
        expect("the servers it may move to", () -> number(Phone.get("LoginScreen", "challengeState")) == 0
                && ((int[]) Phone.get("LoginScreen", "roleSlots")).length == 1);
        Phone.key(Canvas.FIRE);
        expect("the move is to be confirmed", () -> number(Phone.get("LoginScreen", "challengeState")) == 3 && dialog());
        Phone.key(Canvas.FIRE);
        expect("the move is done: log in there directly", () -> stage() == 58 && number(Phone.get("LoginScreen", "challengeState")) == 4
                && message().indexOf("Mover") >= 0);
        Phone.key(Canvas.FIRE);
        // this new start is offered the newer client again, and then the scripts: entered without them
        expect("a newer client is offered", () -> stage() == 53 && dialog());
        Phone.choose("msgbox", "msgbox_back");
        expect("newer scripts are offered", () -> stage() == 40 && dialog() && number(Phone.call("ChatModule", "getButtonCount", "msgbox")) == 3);
        Phone.choose("msgbox", "\u8fdb\u5165\u6e38\u620f");
        enterGame();
        assertEquals("the moved role", "Mover", Phone.call("GameState", "getNickname"));
    }

    /** The frame loop waits on a script file of the update (LoginScreen.updateNetworkResources). */
    private static boolean downloading() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getMethodName().equals("updateNetworkResources")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void m_bothServersRolesAreListedAndTheOneOfTheServerLogsIn() throws Exception {
        try {
            logOut();
            Phone.choose("mainMenu", "b1");
            expect("the servers played on lately", () -> stage() == 28 && !dialog() && number(Phone.call("ListWidget", "itemCount", "LoginPartition")) == 2);
            server(1);
            expect("the second server, whose role moved, asks for one", () -> stage() == 30);
            ClientJobsTest.createRole("Second");
            expect("the game login lists the roles on both servers", () -> stage() == 54 && !dialog()
                    && String.join(",", (String[]) Phone.get("LoginScreen", "charNames")).equals("Mover,Second"));
            // the first server's role is refused here; this server's logs in (enterGame's FIRE picks it)
            Phone.key(Canvas.FIRE);
            answer("\u672c\u670d\u52a1\u5668");
            Phone.key(Canvas.DOWN);
            enterGame();
            assertEquals("the picked role", "Second", Phone.call("GameState", "getNickname"));
        } finally {
            servers.close();
        }
    }

    // ===== real names, activation code, a fallen country (91, 84, 98, 126) =====

    @Test
    public void n_realNamesActivationAndANewCountryAfterTheOwnFell() throws Exception {
        ServerSocket server = standIn("--real-name", "--country-falls=1", "--activation-codes=KEY1");
        try {
            // the account menu's real-name check and the registration's extra fields are a gamebox channel's
            startAgainst(server.getLocalPort(), "Channel-Name: gamebox", "Sub-Channel: gamebox");
            Phone.choose("mainMenu", "b6");
            expect("a guest account", () -> stage() == 46);
            String[] form = {(String) Phone.get("LoginScreen", "account"), (String) Phone.get("LoginScreen", "password"),
                "\u5f20\u4e09\u4e30", "110101199001011237"};
            Phone.choose("registsuc", "registsuc_return");
            expect("the login form", () -> stage() == 0);
            Phone.choose("mainMenu", "b5");
            expect("the account menu", () -> stage() == 8);
            Phone.choose("accM", "accCmd3");
            expect("the real-name form", () -> stage() == 11);
            for (int i = 0; i < 4; i++) {
                Phone.choose("realnamePW", "realnameCmd" + i);
                Phone.enter(form[i]);
            }
            Phone.choose("realnamePW", "realnameCmd4");
            expect("the details are to be confirmed", () -> stage() == 13 && dialog());
            Phone.key(Canvas.FIRE);
            answer("\u901a\u8fc7\u5b9e\u540d\u8ba4\u8bc1");
            Phone.choose("realnamePW", "realnameCmd5");
            expect("the account menu", () -> stage() == 8);
            Phone.choose("accM", "accCmd4");
            expect("the login form", () -> stage() == 0);

            // a registration that the server asks real names of: the extra fields
            Phone.choose("mainMenu", "b3");
            expect("the registration form", () -> stage() == 4 && "1".equals(Phone.get("LoginScreen", "extraInfo")));
            String[] values = {"faller01", "secret12", "secret12"};
            for (int i = 0; i < 3; i++) {
                Phone.choose("registList", "registCmd" + i);
                Phone.enter(values[i]);
            }
            Phone.choose("registList", "registCmd7");
            expect("the real name and ID fields", () -> stage() == 43);
            Phone.choose("moreMsg", "moreMsg_realname");
            Phone.enter("\u674e\u56db");
            Phone.choose("moreMsg", "moreMsg_idnum");
            Phone.enter("110101199001011237");
            Phone.choose("moreMsg", "moreMsg_sure");
            expect("back on the registration form", () -> stage() == 4);
            Phone.choose("registList", "registCmd5");
            expect("the real name is to be confirmed", () -> stage() == 62 && dialog());
            Phone.key(Canvas.FIRE);
            expect("the passport registers the account with its real name", () -> stage() == 46);

            // the server asks for an activation code: a wrong one is refused
            Phone.choose("registsuc", "registsuc_login");
            expect("the servers", () -> stage() == 28 && !dialog() && number(Phone.call("ListWidget", "itemCount", "LoginPartition")) > 0);
            Phone.key(Canvas.FIRE);
            for (String code : new String[] {"WRONG", "KEY1"}) {
                expect("the activation code form", () -> stage() == 61 && !dialog());
                Phone.key(Canvas.FIRE);
                Phone.enter(code);
                Phone.key(Canvas.DOWN);
                Phone.key(Canvas.FIRE);
                if (code.equals("WRONG")) {
                    answer("\u65e0\u6cd5\u6fc0\u6d3b");
                }
            }
            expect("the activated account is asked for a role", () -> stage() == 30);
            ClientJobsTest.createRole("Faller");
            enterGame();

            // the server's keep-alive tells the role's country fell: a new one is chosen, then logged in again
            // (the keep-alive goes out every 20 s)
            assertTrue("the country has fallen", Phone.waitFor(45000, () -> Phone.state() == 50));
            Phone.settle();
            Phone.key(Canvas.FIRE);
            expect("the countries still standing", () -> Phone.state() == 52 && !dialog()
                    && ((long[]) Phone.get("AlertScreen", "countryIds")).length == 2);
            Phone.key(Canvas.FIRE);
            expect("the choice is to be confirmed", () -> dialog());
            Phone.key(Canvas.FIRE);
            expect("joined: back to the login form", () -> Phone.state() == 4 && stage() == 0);
            Phone.choose("mainMenu", "b1");
            expect("the servers", () -> stage() == 28 && !dialog() && number(Phone.call("ListWidget", "itemCount", "LoginPartition")) > 0);
            enterGame();
        } finally {
            server.close();
        }
    }

    // ===== about, website, quit and a channel's exit prompt (93, 103) =====

    @Test
    public void o_theGameOptionsAboutWebsiteAndQuitThroughTheChannelsExitPrompt() throws Exception {
        Phone.restart(Phone.standInPort, "Channel-Name: UC");
        expect("the cover", () -> Phone.state() == 2);
        Phone.choose("cover", "cv_option");
        expect("the game options", () -> Phone.state() == 4 && stage() == 38);
        Phone.choose("gameoption", "gp_about");
        answer("\u79d1\u6280\u4e0e\u6570\u5b57");
        Phone.choose("gameoption", "gp_net");
        expect("the website is offered", () -> stage() == 48 && dialog());
        softKey(true);
        expect("declined: the game options", () -> stage() == 38 && !dialog());
        Phone.choose("gameoption", "gp_quit");
        expect("quitting is to be confirmed", () -> dialog());
        Phone.key(Canvas.FIRE);
        expect("the channel's exit prompt", () -> Phone.state() == 0 && number(Phone.get("SplashScreen", "stage")) == 2);
        softKey(true);
        expect("the game ends", () -> !Phone.loopRuns());
    }

    @Test
    public void o_theWebsiteIsTheStandInsPageTheGameHandsThePhone() throws Exception {
        String[] url = {null};
        LoggerAppender browser = event -> {
            if (event.getMessage().indexOf("following URL:") >= 0) {
                url[0] = event.getMessage().substring(event.getMessage().indexOf("following URL:") + 14).trim();
            }
        };
        Logger.addAppender(browser);
        try {
            Phone.restart(Phone.standInPort);
            expect("the cover", () -> Phone.state() == 2);
            Phone.choose("cover", "cv_option");
            expect("the game options", () -> Phone.state() == 4 && stage() == 38);
            Phone.choose("gameoption", "gp_net");
            expect("the website is offered", () -> stage() == 48 && dialog());
            Phone.key(Canvas.FIRE);
            expect("its address goes to the phone and the game ends", () -> url[0] != null && !Phone.loopRuns());
        } finally {
            Logger.removeAppender(browser);
        }
        HttpURLConnection page = (HttpURLConnection) new URL(url[0]).openConnection();
        assertEquals(200, page.getResponseCode());
        assertTrue("the stand-in's page", new BufferedReader(new InputStreamReader(page.getInputStream(), "UTF-8")).readLine().startsWith("Local"));
    }

    // ===== back to the shared stand-in, on the fief map, for the classes after this one =====

    /**
     * Jobs 101, 108: a start with the JAD's Display-Mode HighFull signs in on the account screen (state 71)
     * and runs the other fief map: RSK leads through the main screen into MapScreen (state 9) with the hall
     * selected; a pointer held on the hall names it; a held RIGHT scrolls its view, the press moves the selection to the building on the right,
     * LEFT back to the hall; RIGHT and FIRE open that building's screen (the online service, state 22).
     */
    @Test
    public void p_aHighFullStartRunsMapScreenWhereArrowsChooseTheBuildingFireOpens() throws Exception {
        Phone.restart(Phone.standInPort, "Display-Mode: HighFull");
        expect("the account screen signs in with the login remembered", () -> Phone.state() == 71
                && number(Phone.get("AccountScreen", "page")) != 1);
        if (dialog()) {
            Phone.key(Canvas.FIRE);
        }
        if (number(Phone.get("AccountScreen", "page")) == 0) {
            Phone.choose("accountForm", "accountForm_0");
            Phone.enter("tester01");
            Phone.choose("accountForm", "accountForm_1");
            Phone.enter("secret12");
            Phone.choose("accountForm", "accountForm_ok");
        }
        expect("the servers", () -> number(Phone.get("AccountScreen", "page")) == 2 && !dialog());
        enterGame();
        for (int i = 0; i < 10 && Phone.state() != 9; i++) {
            while ((Boolean) Phone.call("GuideScreen", "isShowing")) {
                Phone.key(Canvas.FIRE);
            }
            softKey(true);
            Phone.waitFor(3000, () -> Phone.state() == 9);
        }
        expect("RSK leads through the main screen into MapScreen", () -> Phone.state() == 9);
        expect("the hall is selected first", () -> number(Phone.get("MapScreen", "selectedIndex")) == 10);
        expect("the map's picture has come", () -> number(Phone.call("Sprites", "getMapWidth", "newfiefmap")) > 1001);
        while ((Boolean) Phone.call("GuideScreen", "isShowing")) {
            Phone.key(Canvas.FIRE);
        }
        // a held RIGHT scrolls the view until building 4 (right of the hall, MapScreen.selectionGroups) shows
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        // a pointer held on the hall shows its name after half a second; dragged on, it opens nothing
        short[] hall = (short[]) Phone.call("MapScreen", "toScreenPos", ((short[][]) Phone.get("MapScreen", "buildRects"))[10]);
        display.pointerPressed(hall[0], hall[1]);
        boolean named = Phone.waitFor(5000, () -> number(Phone.get("MapScreen", "targetBuild")) == 10 && (Boolean) Phone.call("Tooltip", "isShown"));
        display.pointerDragged(hall[0] + 4, hall[1]);
        Phone.waitFor(5000, () -> number(Phone.get("MapScreen", "touchX")) == hall[0] + 4);
        display.pointerDragged(hall[0] + 8, hall[1]);
        Phone.waitFor(5000, () -> number(Phone.get("MapScreen", "selectedBuild")) == -100);
        display.pointerReleased(hall[0] + 8, hall[1]);
        assertTrue("a pointer held on the hall shows its name", named);
        expect("the drag leaves the hall selected, nothing opened", () -> Phone.state() == 9
                && number(Phone.get("MapScreen", "selectedIndex")) == 10);
        int right = ((Canvas) display.getCurrent()).getKeyCode(Canvas.RIGHT);
        display.keyPressed(right);
        boolean shown = Phone.waitFor(20000, () -> number(Phone.get("MapScreen", "viewX")) > 1001 - 240);
        display.keyReleased(right);
        assertTrue("a held RIGHT scrolls the view to building 4", shown);
        expect("the press moves the selection to building 4", () -> number(Phone.get("MapScreen", "selectedIndex")) == 4);
        Phone.key(Canvas.LEFT);
        expect("LEFT brings it back to the hall", () -> number(Phone.get("MapScreen", "selectedIndex")) == 10);
        Phone.key(Canvas.RIGHT);
        expect("RIGHT selects building 4 again", () -> number(Phone.get("MapScreen", "selectedIndex")) == 4);
        Phone.key(Canvas.FIRE);
        expect("FIRE opens building 4, the online service", () -> Phone.state() == 22);
    }

    @Test
    public void q_aNewStartLogsTheFirstRoleBackIntoTheGame() throws Exception {
        startAgainst(Phone.standInPort);
        logIn("tester01", "secret12");
        enterGame();
        // the pictures of the fief map and the main city come again after a new start: let them load
        expect("the fief map", () -> Phone.state() == 13);
        for (int i = 0; i < 10 && Phone.state() != 6; i++) {
            softKey(true);
            Phone.waitFor(3000, () -> Phone.state() == 6);
        }
        expect("the main city", () -> Phone.state() == 6 && !(Boolean) Phone.call("OverlayPanel", "isActive"));
        softKey(true);
        expect("the fief map again", () -> Phone.state() == 13);
        Phone.settle();
    }
}
