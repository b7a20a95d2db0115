package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Assume;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The user's first two jobs, driven through the client's own screens with the phone's keys and
 * text boxes: start the game, then register, log in, pick the server, create a role in a country
 * and enter the game against the stand-in server. The second picks up where the first left off.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClientJobsTest {

    private static int stage() throws Exception {
        return ((Number) Phone.get("LoginScreen", "stage")).intValue();
    }

    /** Where the client stands, for failure messages; the login screen is read once the game has loaded it (state 2 on). */
    private static String where() throws Exception {
        int state = Phone.state();
        return " (state " + state + (state < 2 ? "" : ", login stage " + stage() + ", net page "
                + Phone.get("LoginScreen", "currentPage2")) + ")";
    }

    /** Waits for the check, then for the screen to be drawn (Phone.settle). */
    private static void expect(String step, long millis, Phone.Check check) throws Exception {
        if (!Phone.waitFor(millis, check)) {
            throw new AssertionError(step + where());
        }
        Phone.settle();
    }

    /** The cover's enter (focused from the start) leads to the login form. */
    private static void enterFromCover() throws Exception {
        expect("the splash hands over to the cover", 30000, () -> Phone.state() == 2);
        Phone.key(Canvas.FIRE);
        expect("enter on the cover opens the login form", 20000, () -> Phone.state() == 4 && stage() == 0);
    }

    @Test
    public void a_startsThroughSplashAndCoverToTheLoginForm() throws Exception {
        Phone.start();
        Assume.assumeFalse("another test class has entered the game already", Phone.entered);
        enterFromCover();
        // the splash has read the settings: the network goes out directly, never through the
        // operator proxy the client knows by its fixed address
        assertEquals("network mode after the settings load", 1, ((Number) Phone.call("BinaryStore", "getMode")).intValue());
    }

    @Test
    public void b_newPlayerRegistersLogsInCreatesARoleInACountryAndEntersTheGame() throws Exception {
        Phone.start();
        Assume.assumeFalse("another test class has entered the game already", Phone.entered);
        if (Phone.state() != 4) {
            enterFromCover();
        }
        Phone.choose("mainMenu", "b3");
        expect("register opens the registration form", 20000, () -> stage() == 4);
        Phone.choose("registList", "registCmd0");
        Phone.enter("tester01");
        Phone.choose("registList", "registCmd1");
        Phone.enter("secret12");
        Phone.choose("registList", "registCmd2");
        Phone.enter("secret12");
        Phone.choose("registList", "registCmd5");
        expect("the passport registers the account", 20000, () -> stage() == 46);
        assertEquals("tester01", Phone.get("LoginScreen", "account"));

        Phone.choose("registsuc", "registsuc_login");
        expect("the passport login lists the servers", 20000,
                () -> stage() == 28 && ((Number) Phone.call("ListWidget", "itemCount", "LoginPartition")).intValue() > 0);

        Phone.key(Canvas.FIRE);
        expect("the game server takes the account and asks for a new role", 20000, () -> stage() == 30);

        createRole("Tester");
        // in the game: the loading (58) hands over to the fief map (13) or the main screen (6); a
        // player without a checked identity is first offered the identity check (68), closed here
        for (long end = System.currentTimeMillis() + 30000; Phone.state() != 13 && Phone.state() != 6; Thread.sleep(100)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the game's first screen follows the loading" + where());
            }
            if (Phone.state() == 68 && ((Number) Phone.call("ChatModule", "getButtonCount", "msgbox")).intValue() == 2) {
                Phone.choose("msgbox", "msgbox1");
            }
        }
        Phone.entered = true;
    }

    /**
     * The role form (stage 30): the name, the first country's details and join, then create; the
     * game login follows (the client leaves the login screen).
     */
    static void createRole(String name) throws Exception {
        // fields by focus: 8 the name, 10 the country, 12 create
        focusRoleForm(8);
        Phone.key(Canvas.FIRE);
        Phone.enter(name);
        assertEquals(name, Phone.get("LoginScreen", "playerName"));
        focusRoleForm(10);
        Phone.key(Canvas.FIRE);
        expect("the country list opens", 20000, () -> stage() == 32);
        Phone.key(Canvas.FIRE);
        expect("the country's details arrive", 20000, () -> ((Number) Phone.get("LoginScreen", "subState")).intValue() == 2);
        Phone.choose("countrydetail", "countrydetail_join");
        expect("joining the country returns to the role form", 20000, () -> stage() == 30);
        focusRoleForm(12);
        Phone.key(Canvas.FIRE);
        // an account with roles on more than one server is shown them to pick from (stage 54)
        expect("the role is created and the game login enters the game", 30000, () -> Phone.state() != 4 || stage() == 54);
    }

    /** Moves the role form's focus with LEFT / RIGHT, one entry a press. */
    private static void focusRoleForm(int entry) throws Exception {
        for (int i = 0; i < 20; i++) {
            int at = ((Number) Phone.get("LoginScreen", "helpOpSelected")).intValue();
            if (at == entry) {
                return;
            }
            Phone.key(at < entry ? Canvas.RIGHT : Canvas.LEFT);
        }
        throw new AssertionError("role form entry " + entry + " cannot be focused" + where());
    }
}
