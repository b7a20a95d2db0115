/*
 * Drives the role area's screens through the emulator's pointer and key input and checks the
 * game's fields, read through Phone, after each step. The tests run in name order on one game
 * session that is set up once. Each starts with onFiefMap, which clears any guide, overlay or
 * message over the map. The @After hook forces a return to state 13 when a test stops elsewhere.
 * The bar, tap and soft helpers press the real inputs, and expect polls a check for up to 20
 * seconds, so slow frames and server round trips are waited out rather than timed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * The role area's jobs driven as a user does them, against the in-process stand-in: the mansion
 * (府邸) and ranking (排行) tabs of the fief map's bar, the activity centre of the main screen's
 * menu, the growth guide and the academy; then the rules they rest on. Each test starts and ends
 * on the fief map (state 13).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsRoleTest {

    /**
     * Runs once before the first test, so every test shares the session it brings up and sees
     * whatever the earlier tests, in name order, left behind (silver claimed, goals already
     * reached).
     */
    @BeforeClass
    public static void inGame() throws Exception {
        Phone.inGame();
    }

    /** Each test ends on the fief map: one that stops half way leaves no dialog or screen of its own to the next. */
    @After
    public void backOnTheFiefMap() throws Exception {
        // Acts only when the test did not end on state 13: the Painter's dialog is hidden first,
        // then the previous state is set to 13 before returnToMenu is called. The result of the
        // wait is not asserted, so a failed return only shows in the next test's onFiefMap.
        if (Phone.state() != 13) {
            Phone.call("Painter", "hide");
            Phone.call("GameStateMachine", "setPreviousState", 13);
            Phone.call("GameStateMachine", "returnToMenu");
            Phone.waitFor(20000, () -> Phone.state() == 13);
        }
    }

    // ===== the user's hands beyond Phone's =====

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** A touch at the phone's coordinates, pressed long enough for a frame to see it. */
    private static void tap(int x, int y) throws Exception {
        // Press and release land on the same point, with 150 ms pauses so that at least one frame
        // sees the press.
        display().pointerPressed(x, y);
        Thread.sleep(150);
        display().pointerReleased(x, y);
        Thread.sleep(150);
    }

    private static void tap(short[] rect) throws Exception {
        // The rect is x, y, width, height, and the tap lands at its centre: {10, 20, 40, 30} gives
        // (30, 35).
        tap(rect[0] + rect[2] / 2, rect[1] + rect[3] / 2);
    }

    /** The right (-7) or left (-6) soft key. */
    private static void soft(int code) throws Exception {
        // Unlike bar, this does not wait on the game's state; it relies only on fixed sleeps of
        // 100 ms held down and 150 ms after release.
        display().keyPressed(code);
        Thread.sleep(100);
        display().keyReleased(code);
        Thread.sleep(150);
    }

    /**
     * Touches a function of the fief map's (or main screen's) bar (1 fief, 3 mansion, 4 ranking)
     * until the screen it opens shows: frames slowed by loading images come seconds apart.
     */
    private static void bar(int function, int state) throws Exception {
        // The button's name is built from the function number, e.g. 3 gives "hudBar3", and the
        // touch lands 10 px right of and 5 px below the button's origin.
        String button = "hudBar" + function;
        int x = ((Number) Phone.call("ChatModule", "getButtonX", "hudBar", button)).intValue() + 10;
        int y = ((Number) Phone.call("ChatModule", "getButtonY", "hudBar", button)).intValue() + 5;
        display().pointerPressed(x, y);
        // The pointer stays down for up to 20 s until the state changes, and it is released before
        // the assertion, so a failure never leaves the screen touched.
        boolean opened = Phone.waitFor(20000, () -> Phone.state() == state);
        display().pointerReleased(x, y);
        assertTrue("the bar's " + button + " leads to state " + state + " (state " + Phone.state() + ")", opened);
    }

    private static void expect(String what, Phone.Check check) throws Exception {
        // The failure message adds the current state, which is usually the first clue when a
        // screen did not open.
        assertTrue(what + " (state " + Phone.state() + ")", Phone.waitFor(20000, check));
    }

    private static int number(Object value) {
        return ((Number) value).intValue();
    }

    private static Object field(String type, String name) throws Exception {
        return Phone.get(type, name);
    }

    private static boolean dialog() throws Exception {
        return (Boolean) Phone.call("Painter", "isDialogShown");
    }

    /** The fief map with nothing over it: the first visit's guide is read through with the fire key. */
    private static void onFiefMap() throws Exception {
        // From the main screen (state 6), bar function 1 returns to the fief map; from any other
        // state the wait below must find 13 on its own.
        if (Phone.state() == 6) {
            bar(1, 13);
        }
        expect("on the fief map", () -> Phone.state() == 13);
        // the map's first frame fires its guide (trigger 2) once a phone
        expect("the fief map's guide has fired", () -> field("AdPanel", "done") != null
                && Arrays.binarySearch(sorted((byte[]) field("AdPanel", "done")), (byte) 2) >= 0);
        // At most ten FIRE presses, 200 ms apart, while an overlay is active or a guide step is
        // pending. Anything left after that is caught by the final wait.
        for (int i = 0; i < 10 && ((Boolean) Phone.call("OverlayPanel", "isActive")
                || (Boolean) Phone.call("GuideScreen", "hasPending")); i++) {
            Phone.key(Canvas.FIRE);
            Thread.sleep(200);
        }
        // Only messages with text are confirmed; a dialog whose text is empty is left alone, and
        // the final wait then requires it to be gone within 20 s.
        for (int i = 0; i < 5 && dialog() && !"".equals(field("Painter", "text")); i++) {
            Phone.key(Canvas.FIRE); // a message left open is read and confirmed
            Thread.sleep(200);
        }
        // Mode 0 of the map screen, no overlay and no dialog together mean nothing is left over
        // the map.
        assertTrue("nothing over the fief map (mode " + field("FiefMapScreen", "mode") + ", dialog " + dialog()
                + " \"" + field("Painter", "text") + "\")", Phone.waitFor(20000, () -> !(Boolean) Phone.call("OverlayPanel", "isActive")
                && number(field("FiefMapScreen", "mode")) == 0 && !dialog()));
    }

    /**
     * binarySearch needs sorted input, and sorting a copy leaves the game's array in its own
     * order: {5, 2, 9} becomes {2, 5, 9}, and searching for 2 returns index 0.
     */
    private static byte[] sorted(byte[] bytes) {
        byte[] copy = bytes.clone();
        Arrays.sort(copy);
        return copy;
    }

    // ===== the jobs =====

    @Test
    public void a_mansionTabShowsTheRoleTheMansionTheCitysFiefsAndTheStatuses() throws Exception {
        onFiefMap();
        // The nickname is read before the tab opens, so the page's title and first row can be
        // compared with it.
        String name = (String) Phone.call("GameState", "getNickname");
        bar(3, 42);
        expect("the mansion tab opens the role page", () -> Phone.state() == 42 && !dialog()
                && ((String[]) field("EffectReset", "rowValues")).length > 0);
        assertEquals("the page is the role's", name, field("EffectReset", "title"));
        assertEquals(name, ((String[]) field("EffectReset", "rowValues"))[0]);
        assertEquals("the server names the four tabs", 4, ((String[]) field("EffectReset", "tabLabels")).length);

        Phone.key(Canvas.RIGHT);
        expect("the mansion tab shows the treasury", () -> !dialog() && "\u5e9c\u90b8".equals(field("EffectReset", "title")));
        // The silver is turned into its decimal string to match the row's text: 1500 becomes
        // "1500".
        assertEquals("silver as the role holds it", "" + Phone.call("GoldStats", "getSilver"),
                ((String[]) field("EffectReset", "rowValues"))[1]);

        Phone.key(Canvas.RIGHT);
        expect("the fiefs tab lists the home city's fiefs", () -> !dialog() && ((long[]) field("EffectReset", "fiefIds")).length > 0);
        assertTrue("the role's own fief is among them with its holder",
                Arrays.asList((String[]) field("EffectReset", "occupantNames")).contains(name));

        Phone.key(Canvas.RIGHT);
        expect("the statuses tab lists the timed statuses", () -> !dialog() && ((long[]) field("EffectReset", "statusIds")).length == 3);
        // The number of standing statuses must equal the number of the role's own fiefs that
        // BuildingData reports.
        assertEquals("one standing status per own fief", ((long[]) Phone.call("BuildingData", "fiefIds")).length,
                ((short[]) field("EffectReset", "fixedStatusIds")).length);
        assertTrue("the items that open them", ((short[]) field("EffectReset", "statusItems")).length > 0);

        tap((short[]) field("EffectReset", "returnRect"));
        expect("return goes back to the fief map", () -> Phone.state() == 13);
    }

    @Test
    public void b_rankingTabRanksTheRolesAndTheCountriesAndOpensALordsProfile() throws Exception {
        onFiefMap();
        // The role's id is used to find its row on the first page of the level board.
        long me = (Long) Phone.call("PlayerInfo", "id");
        bar(4, 60);
        expect("the ranking tab shows the level board", () -> Phone.state() == 60 && !dialog()
                && number(field("CampScreen", "shownBoard")) == 0);
        long[] ids = (long[]) field("CampScreen", "roleIds");
        int[] ranks = (int[]) field("CampScreen", "ranks");
        int mine = -1;
        // The scan keeps the last matching index and leaves -1 when the role is absent, which the
        // assertion below rejects.
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == me) {
                mine = i;
            }
        }
        assertTrue("the role is on the first page", mine >= 0);
        assertEquals("its own place is its row's", ranks[mine], number(field("CampScreen", "myRank")));
        assertEquals(12, ((String[]) field("CampScreen", "boardNames")).length);

        // Each RIGHT is sent only after the previous board has shown, so no press is lost while a
        // board loads; after board 11, roleNames holds the three countries.
        for (int b = 1; b <= 11; b++) {
            final int board = b;
            Phone.key(Canvas.RIGHT);
            expect("board " + b + " arrives", () -> !dialog() && number(field("CampScreen", "shownBoard")) == board);
        }
        String[] countries = (String[]) field("CampScreen", "roleNames");
        assertEquals("the country board ranks the three countries", 3, countries.length);
        int own = number(field("CampScreen", "myRank"));
        assertTrue("the role's country has its place", own >= 1 && own <= 3);

        Phone.key(Canvas.FIRE);
        expect("the leading country's ruler's profile opens", () -> number(field("CampScreen", "view")) == 1
                && (Boolean) field("FiefService", "loaded") && !dialog());
        assertTrue("a ruler's", ((String) field("FiefService", "playerName")).length() > 0);
        // Entry 1 of buttonRects is the profile's return, given as int x, y, width, height; its
        // centre is computed here because tap(short[]) does not accept int arrays.
        int[] back = ((int[][]) Phone.call("FiefService", "buttonRects"))[1];
        tap(back[0] + back[2] / 2, back[1] + back[3] / 2);
        expect("its return goes back to the board", () -> number(field("CampScreen", "view")) == 0);
        // After 300 ms the state must still be 60: the single tap closed only the profile, not the
        // ranking as well.
        Thread.sleep(300);
        assertEquals("the same touch does not leave the ranking too", 60, Phone.state());

        tap(((short[][]) field("CampScreen", "buttons"))[2]);
        expect("return goes back to the fief map", () -> Phone.state() == 13);
    }

    @Test
    public void c_activityCentreOfTheMainMenuListsEntriesAndShowsTheirDetails() throws Exception {
        onFiefMap();
        // The right soft key leads from the map to the main screen, and the left soft key then
        // opens the side menu, whose fifth entry leads to state 22.
        soft(-7);
        expect("the right soft key leads to the main screen", () -> Phone.state() == 6 && !dialog());
        soft(-6);
        expect("the left soft key opens the menu", () -> (Boolean) field("Battle", "sideOpen"));
        Phone.choose("hudSide", "hudSide5");
        expect("messages opens the activity centre with its entries", () -> Phone.state() == 22 && !dialog()
                && field("BattleScreen", "entries") != null);
        assertEquals(2, ((String[][]) field("BattleScreen", "names"))[0].length);

        Phone.key(Canvas.DOWN);
        Phone.key(Canvas.FIRE);
        expect("the online reward's detail arrives", () -> !dialog() && ((String[][]) field("BattleScreen", "details"))[0][1] != null);
        // Mode 1 is the detail view; the right soft key returns from it to the list (mode 0), and
        // pressing it again leaves for the main screen.
        assertEquals(1, number(Phone.call("BattleScreen", "getMode")));
        assertTrue("what the next reward gives", ((String[][]) field("BattleScreen", "details"))[0][1].contains("\u94dc\u94b1"));
        soft(-7);
        expect("return goes back to the list", () -> number(Phone.call("BattleScreen", "getMode")) == 0);

        soft(-7);
        expect("return leaves for the main screen", () -> Phone.state() == 6 && !dialog());
        // The main screen is left through the bar so that the test ends on the fief map.
        bar(1, 13);
    }

    @Test
    public void d_growthGuideShowsTheStagesGoalsClaimsAReachedOneAndDetailsAnother() throws Exception {
        onFiefMap();
        // The silver is read before the claim so that the reward of exactly 100 can be checked:
        // 2000 must become 2100.
        long silver = (Long) Phone.call("GoldStats", "getSilver");
        // the companion guide's "go now" to the growth guide
        Phone.call("GameStateMachine", "setPreviousState", 13);
        Phone.call("GameStateMachine", "setState", 66);
        Phone.call("EnergyBar", "setCurrent", 1);
        Phone.call("EnergyBar", "setMax", 3);
        expect("stage 1's goals arrive", () -> ((byte[][]) field("GuideScreen", "goalStates")).length == 3
                && ((byte[][]) field("GuideScreen", "goalStates"))[0] != null);
        short[] goals = ((short[][]) field("GuideScreen", "goalIds"))[0];
        int joined = -1;
        for (int i = 0; i < goals.length; i++) {
            // The last row whose goal id is 103 is kept; -1 means stage 1 has no such goal.
            joined = goals[i] == 103 ? i : joined;
        }
        assertTrue("stage 1 has the goal of joining a country", joined >= 0);
        final int row = joined;
        assertEquals("the role has joined one: reached", 1, ((byte[][]) field("GuideScreen", "goalStates"))[0][row]);

        // This assumes the focus starts on row 0, so pressing DOWN row times reaches the goal.
        for (int i = 0; i < row; i++) {
            Phone.key(Canvas.DOWN);
        }
        Phone.key(Canvas.FIRE);
        expect("the reached goal is claimed", () -> ((byte[][]) field("GuideScreen", "goalStates"))[0][row] == 2);
        expect("its silver arrives", () -> (Long) Phone.call("GoldStats", "getSilver") == silver + 100);
        expect("the claim's message shows", () -> dialog());
        Phone.key(Canvas.FIRE);
        expect("and closes", () -> !dialog());

        // FIRE on the same row, now in state 2, opens its detail instead of claiming it again.
        Phone.key(Canvas.FIRE);
        expect("a claimed goal shows its detail instead", () -> (Boolean) Phone.call("OverlayPanel", "isActive"));
        assertEquals(((String[][]) field("GuideScreen", "goalNames"))[0][row], field("OverlayPanel", "title"));
        assertTrue("with the reward", ((String[]) field("OverlayPanel", "pages"))[0].contains("100"));
        Phone.key(Canvas.FIRE);
        expect("the detail closes", () -> !(Boolean) Phone.call("OverlayPanel", "isActive"));

        Phone.key(Canvas.RIGHT);
        expect("stage 2 is asked for", () -> ((byte[][]) field("GuideScreen", "goalStates"))[1] != null);
        soft(-7);
        expect("return goes back to the fief map", () -> Phone.state() == 13);
    }

    // ===== rules =====

    @Test
    public void e_aStatusOpensOnlyWithAnItemOfItsKindHeld() throws Exception {
        onFiefMap();
        long role = (Long) Phone.call("PlayerInfo", "id");
        bar(3, 42);
        // Each RIGHT is sent only once the previous tab has arrived with no dialog; three presses
        // go from the role page to the statuses tab.
        for (int i = 0; i < 3; i++) {
            expect("the mansion's tab " + i + " arrives", () -> Phone.state() == 42 && !dialog());
            Phone.key(Canvas.RIGHT);
        }
        expect("the statuses arrive", () -> !dialog() && ((long[]) field("EffectReset", "statusIds")).length == 3);
        // the item chooser's call for the first timed status (copper), as after a pick
        Phone.call("EffectReset", "requestStatusUse", 1, (short) 103, role);
        expect("a food item does not open the copper status", () -> dialog()
                && "\u8be5\u7269\u54c1\u4e0d\u80fd\u5f00\u542f\u6b64\u72b6\u6001".equals(field("Painter", "text")));
        Phone.key(Canvas.FIRE);
        expect("the message closes", () -> !dialog());
        Phone.call("EffectReset", "requestStatusUse", 1, (short) 70, role);
        expect("a copper item not held does not either", () -> dialog() && "\u7269\u54c1\u4e0d\u8db3".equals(field("Painter", "text")));
        Phone.key(Canvas.FIRE);
        expect("the message closes", () -> !dialog());
        // The bag's count of item 70 is still 0, so neither refused request took anything.
        assertEquals("nothing was taken from the bag", 0, number(Phone.call("ExtraDataReader", "count", 70L)));
        tap((short[]) field("EffectReset", "returnRect"));
        expect("return goes back to the fief map", () -> Phone.state() == 13);
    }

    @Test
    public void f_academyOfAFiefWithoutAStudyHintsToBuildOneAndGoesBack() throws Exception {
        onFiefMap();
        // the fief map's academy, as the map screen opens it
        Phone.call("GameStateMachine", "setPreviousState", 13);
        // The state is set to 32, with 13 as the previous state, before Academy.open, so
        // confirming the hint returns to the fief map.
        Phone.call("GameStateMachine", "setState", 32);
        Phone.call("Academy", "open");
        expect("the hint to build a study shows", () -> Phone.state() == 32 && dialog());
        Phone.key(Canvas.FIRE);
        expect("confirming it goes back to the fief map", () -> Phone.state() == 13 && !dialog());
    }
}
