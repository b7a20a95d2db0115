package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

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
        assertTrue(what + " (state " + Phone.state() + ", stage " + stage() + (dialog() ? ", message " + message() : "") + ")",
                Phone.waitFor(20000, check));
        Phone.settle();
    }

    private static boolean dialog() throws Exception {
        return (Boolean) Phone.call("Painter", "isDialogShown");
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
        expect("the game puts the player on the fief map", () -> Phone.state() == 13);
        // the right soft key closes a guide shown over the map, else leads back to the main city;
        // there the left soft key opens the side menu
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
        logIn("tester01", "secret12");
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
        // row 10, the binding prompt: shown -> not shown
        for (int i = 0; i < 10; i++) {
            Phone.key(Canvas.DOWN);
        }
        Phone.key(Canvas.FIRE);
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
        expect("the servers", () -> stage() == 28 && number(Phone.call("ListWidget", "itemCount", "LoginPartition")) > 0);
        enterGame();
    }

    /** FIRE on the focused server, then into the game; an offered identity check is closed as at the first login. */
    private static void enterGame() throws Exception {
        Phone.key(Canvas.FIRE);
        for (long end = System.currentTimeMillis() + 30000; Phone.state() != 13 && Phone.state() != 6; Thread.sleep(100)) {
            assertTrue("the game's first screen follows the loading (state " + Phone.state() + ")", System.currentTimeMillis() < end);
            if (Phone.state() == 68 && number(Phone.call("ChatModule", "getButtonCount", "msgbox")) == 2) {
                Phone.choose("msgbox", "msgbox1");
            }
        }
        Phone.entered = true;
    }
}
