package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;

/**
 * The world jobs against the stand-in: the country screen (state 8) opened from the fief map lists
 * the countries and opens a country's detail, pages the own country's cities and members and shows
 * the own country; a city of the list opens another city's page (state 10) with the fiefs in it and
 * its garrison; fief management's city button opens the page of the fief's city. Each job goes out
 * through the screen's own request and is checked in what the screen reads back.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsWorldTest {

    @BeforeClass
    public static void inTheFiefMap() throws Exception {
        Phone.inGame();
        if (Phone.state() != 13) {
            // The pending scene must be set before enterScene, which loads it; the id is that of
            // the player's fief at index 0.
            Phone.call("LoadingScreen", "setPendingSceneId", Phone.call("BuildingData", "getFiefId", 0));
            Phone.call("LoadingScreen", "enterScene", 0);
        }
        expect("the fief map is shown", () -> Phone.state() == 13);
    }

    /**
     * Guides and the Painter dialog are cleared first, because either would take the keys during
     * the return.
     */
    @AfterClass
    public static void backInTheFiefMap() throws Exception {
        closeGuides();
        Phone.call("Painter", "hide");
        if (Phone.state() != 13) {
            // returnToMenu goes to the previous state, so 13 is set as that state first; loading
            // the map may take up to a minute.
            Phone.call("GameStateMachine", "setPreviousState", 13);
            Phone.call("GameStateMachine", "returnToMenu");
            assertTrue("back in the fief map", Phone.waitFor(60000, () -> Phone.state() == 13));
        }
    }

    // ===== helpers =====

    private static void expect(String what, Phone.Check check) throws Exception {
        // The failure message carries the state the client stood in, so a timeout shows which
        // screen it was on after 20 seconds.
        assertTrue(what + " (state " + Phone.state() + ")", Phone.waitFor(20000, check));
    }

    /**
     * Phone.key only waits until the game has taken the key; the check waits for what the key did
     * on the screen.
     */
    private static void press(int action, String what, Phone.Check after) throws Exception {
        Phone.key(action);
        expect(what, after);
    }

    private static void set(String type, String field, Object value) throws Exception {
        Field f = Phone.type(type).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * The client's fields and methods return int, long, byte and other boxes alike; all are read
     * through Number.
     */
    private static int num(Object value) {
        return ((Number) value).intValue();
    }

    /**
     * The country screen keeps its data in AlertScreen's static fields.
     */
    private static Object world(String field) throws Exception {
        return Phone.get("AlertScreen", field);
    }

    private static boolean quiet() throws Exception {
        return !(Boolean) world("waiting") && !(Boolean) Phone.call("Painter", "isDialogShown");
    }

    /** Reads the guides the screens show the first time they open (OverlayPanel) to their end. */
    private static void closeGuides() throws Exception {
        // The pause gives a guide time to appear; then at most 20 FIREs, 200 ms apart, page
        // through it while the overlay is active or a guide is pending.
        Thread.sleep(300);
        for (int i = 0; i < 20 && ((Boolean) Phone.call("OverlayPanel", "isActive") || (Boolean) Phone.call("GuideScreen", "hasPending")); i++) {
            Phone.key(Canvas.FIRE);
            Thread.sleep(200);
        }
    }

    /** The right soft key (the emulator's key code -7), pressed and released. */
    private static void rightSoftKey() throws Exception {
        // Unlike Phone.softKey, this sends key code -7 straight to the display without waiting for
        // downloads to settle; it then waits until bit 262144, the right soft key's bit, has
        // cleared in both the canvas's and the input's pressed keys.
        Field f = Phone.class.getDeclaredField("display");
        f.setAccessible(true);
        DisplayAccess display = (DisplayAccess) f.get(null);
        display.keyPressed(-7);
        Thread.sleep(60);
        display.keyReleased(-7);
        Phone.waitFor(20000, () -> (num(Phone.get("main.MainCanvas", "keyPressedBits")) & 262144) == 0
                && (num(Phone.get("Input", "pressedKeys")) & 262144) == 0);
        Thread.sleep(50);
    }

    /** Opens the country screen as the fief map's 世界 tab does (FiefMapScreen, menu action 2). */
    private static void openCountryScreen() throws Exception {
        // Setting state -100 and waiting 120 ms lets a frame pass before the screen is set up;
        // previous state 13 is what the screen's return goes back to, which f checks.
        Phone.call("Painter", "hide");
        Phone.call("GameStateMachine", "setState", -100);
        Thread.sleep(120);
        Phone.call("GameStateMachine", "setPreviousState", 13);
        Phone.call("AlertScreen", "open");
        Phone.call("GameStateMachine", "setState", 8);
    }

    private static void toTab(int tab) throws Exception {
        // Each LEFT or RIGHT must move the tab by exactly one: from tab 0 to tab 2 it is RIGHT,
        // expect 1, then RIGHT, expect 2.
        while (num(world("tab")) != tab) {
            int at = num(world("tab"));
            Phone.key(at < tab ? Canvas.RIGHT : Canvas.LEFT);
            expect("tab " + (at < tab ? at + 1 : at - 1), () -> num(world("tab")) == (at < tab ? at + 1 : at - 1));
        }
        expect("the tab's data arrives", JobsWorldTest::quiet);
    }

    // ===== jobs =====

    @Test
    public void a_worldTabListsTheCountries() throws Exception {
        openCountryScreen();
        // The list is complete only when its row count equals the number of country ids received.
        expect("the countries arrive", () -> quiet() && ((long[]) world("countryIds")).length > 0
                && num(Phone.call("CityIndex", "getItemCount", "countryList")) == ((long[]) world("countryIds")).length);
        String[] names = (String[]) world("countryNames");
        assertEquals("the stand-in's three countries", 3, names.length);
        assertEquals("a row for each", 3, num(Phone.call("CityIndex", "getItemCount", "countryList")));
        assertEquals(0, num(world("tab")));
    }

    @Test
    public void b_aCountryRowOpensItsDetailAndReturnGoesBackToTheList() throws Exception {
        // Relies on a leaving the selection on row 0, so one DOWN selects row 1, the second
        // country.
        long[] ids = (long[]) world("countryIds");
        String second = ((String[]) world("countryNames"))[1];
        press(Canvas.DOWN, "the second country", () -> num(Phone.call("CityIndex", "getSelected", "countryList")) == 1);
        press(Canvas.FIRE, "its detail", () -> quiet() && num(world("view")) == 1);
        assertEquals(ids[1], ((Long) world("detailId")).longValue());
        assertEquals(second, world("countryName"));
        assertEquals("the detail's king is the list's", ((String[]) world("kingNames"))[1], world("kingName"));
        // the return button has the keys on the detail
        press(Canvas.FIRE, "return: the list again", () -> num(world("view")) == 0);
        assertEquals(8, Phone.state());
    }

    @Test
    public void c_citiesTabPagesTheOwnCountrysCities() throws Exception {
        toTab(1);
        long[] cities = (long[]) world("cityIds");
        assertTrue("the own country has cities", cities.length > 0);
        // The city of the player's first own city id must appear in the tab's id list.
        long home = ((long[]) Phone.call("FiefNotifier", "getOwnCityIds"))[0];
        assertTrue("the fief's city is among them", Arrays.toString(cities).contains(String.valueOf(home)));
        for (long id : cities) {
            assertTrue("each city is in the directory", ((String) Phone.call("FiefNotifier", "getCityName", id)).length() > 0);
        }
        assertEquals("one page", 1, num(world("cityPageCount")));
        assertEquals(cities.length, num(Phone.call("CityIndex", "getItemCount", "countryList")));
    }

    @Test
    public void d_aCityRowOpensTheCityPageWithItsFiefsAndGarrison() throws Exception {
        // the row of the city the player's first fief lies in
        long city = (Long) Phone.call("BuildingData", "getCityId", 0);
        // The loop keeps the index of the last match, or -1 if the city is missing; for cities {5,
        // 9, 12} and city 9 the row is 1.
        int row = -1;
        long[] cities = (long[]) world("cityIds");
        for (int i = 0; i < cities.length; i++) {
            row = cities[i] == city ? i : row;
        }
        assertTrue("the fief lies in a city of the player's country", row >= 0);
        // Assumes the selection starts on row 0 of the new tab; the expect below fails if the
        // DOWNs land elsewhere.
        for (int i = 0; i < row; i++) {
            Phone.key(Canvas.DOWN);
        }
        final int at = row;
        expect("the fief's city is selected", () -> num(Phone.call("CityIndex", "getSelected", "countryList")) == at);
        press(Canvas.FIRE, "the city's page (state 10)", () -> Phone.state() == 10 && Phone.get("PanelReset", "frame") != null);
        assertEquals(city, ((Long) Phone.get("PanelReset", "cityId")).longValue());
        String me = (String) Phone.call("GameState", "getNickname");
        assertTrue("the player's fief lies there",
                Arrays.asList((String[]) Phone.get("PanelReset", "fiefLords")).contains(me));
        // Load state 0 means the city's page is loaded; g depends on this to open the page without
        // a new request.
        assertEquals("loaded: shown at once next time", 0, num(Phone.call("FiefNotifier", "getLoadState", city)));
        // past the fiefs' rows to the buttons
        int fiefs = ((long[]) Phone.get("PanelReset", "fiefIds")).length;
        // At most one DOWN for each fief row plus one onto the buttons, stopping as soon as the
        // focus reaches the buttons (focus 1).
        for (int i = 0; i <= fiefs && num(Phone.get("PanelReset", "focus")) != 1; i++) {
            Phone.key(Canvas.DOWN);
        }
        expect("the buttons", () -> num(Phone.get("PanelReset", "focus")) == 1);
        Phone.choose("cityCmd", "cityGarrison");
        expect("the garrison page", () -> num(Phone.get("PanelReset", "currentState")) == 1);
        assertEquals("nobody garrisons the city", 0, num(Phone.get("CityBuildMenu", "cityFood")));
        assertTrue("its garrison limit", num(Phone.get("CityBuildMenu", "cityPopulation")) > 0);
        // The right soft key leaves the garrison page for the city page; cityBack then returns to
        // the country screen with the cities tab still selected.
        rightSoftKey();
        expect("back on the city page", () -> num(Phone.get("PanelReset", "currentState")) == 0);
        Phone.choose("cityCmd", "cityBack");
        expect("return: the country screen", () -> Phone.state() == 8);
        assertEquals(1, num(world("tab")));
    }

    @Test
    public void e_membersTabListsTheOwnCountrysMembers() throws Exception {
        // From tab 1, where d left the screen, one RIGHT reaches the members tab.
        toTab(2);
        String me = (String) Phone.call("GameState", "getNickname");
        assertTrue("the player is a member", Arrays.asList((String[]) world("memberNames")).contains(me));
        assertEquals(((String[]) world("memberNames")).length, num(Phone.call("CityIndex", "getItemCount", "countryList")));
    }

    @Test
    public void f_ownCountryTabShowsThePlayersCountry() throws Exception {
        toTab(3);
        long own = (Long) Phone.call("GameConfig", "getCountryId");
        assertTrue("the login told the player's country", own > 0);
        // The own-country tab asks for the detail of the login's country id, so the detail id must
        // become that id.
        expect("the own country's detail", () -> quiet() && ((Long) world("detailId")).longValue() == own);
        assertTrue("a member", num(world("memberCount")) >= 1);
        assertEquals("its cities", ((long[]) world("cityIds")).length, num(world("cityCount")));
        // return leaves the detail, return again the screen: back to the fief map
        press(Canvas.FIRE, "return: the tab", () -> num(world("view")) == 0);
        // The first return leaves the detail; the right soft key then leaves the screen for the
        // previous state, 13, set in openCountryScreen.
        rightSoftKey();
        expect("the country screen is left for the fief map", () -> Phone.state() == 13);
    }

    @Test
    public void g_fiefManagementsCityButtonOpensTheFiefsCityAndReturnGoesBack() throws Exception {
        // the fief map's right soft key leads to the main city; its fief row opens fief management (info tab)
        Phone.call("Painter", "hide");
        // Starts in the fief map, where f left the client; the main city's first opening may show
        // a guide, so guides are closed before its row is selected.
        rightSoftKey();
        expect("the main city", () -> Phone.state() == 6);
        closeGuides();
        Phone.call("ChatModule", "select", "mainFiefs", 0);
        press(Canvas.FIRE, "fief management, its first button focused", () -> Phone.state() == 12
                && num(Phone.get("CityBuildMenu", "focusState")) == 1 && num(Phone.get("CityBuildMenu", "infoRow")) == 0);
        long city = (Long) Phone.call("BuildingData", "getCityId", 0);
        assertEquals("the fief's city was shown from the country screen: loaded", 0, num(Phone.call("FiefNotifier", "getLoadState", city)));
        press(Canvas.FIRE, "the fief's city page at once", () -> Phone.state() == 10 && Phone.get("PanelReset", "frame") != null);
        assertEquals(city, ((Long) Phone.get("PanelReset", "cityId")).longValue());
        rightSoftKey();
        // The page must return to the screen that opened it this time, fief management, not the
        // country screen that opened it in d.
        expect("return: fief management, not the country screen that opened the page before", () -> Phone.state() == 12);
        // a stale mark from the keep-alive: the page is asked for again
        Phone.call("FiefNotifier", "setStale", true);
        press(Canvas.FIRE, "the fief's city page after its request", () -> Phone.state() == 10 && Phone.get("PanelReset", "frame") != null);
        assertEquals(0, num(Phone.call("FiefNotifier", "getLoadState", city)));
        rightSoftKey();
        expect("return: fief management", () -> Phone.state() == 12);
    }

    /** Job 126's choice against the stand-in: a player whose country still stands is refused and stays choosing. */
    @Test
    public void h_countryChoiceAfterAFallIsRefusedWhileThePlayersCountryStands() throws Exception {
        Phone.call("Painter", "hide");
        // The starting state is kept so that the client can go back to where it was after the
        // choice.
        int s0 = Phone.state();
        Phone.call("GameStateMachine", "setState", -100);
        Thread.sleep(120);
        // what the keep-alive's expired delta does (GameConfig.loadDelta)
        Phone.call("GameStateMachine", "showCountrySwitchMessage", 0);
        press(Canvas.FIRE, "the fall's message leads to the country choice", () -> Phone.state() == 52);
        expect("the countries arrive", () -> !(Boolean) world("waiting") && num(Phone.call("CityIndex", "getItemCount", "countryList")) == 3);
        press(Canvas.FIRE, "the first country asks for a confirmation", () -> num(world("joinState")) == 1);
        // Any joinState other than 1 means the confirmation was sent; the refusal then brings
        // joinState back to 0 with a non-empty message.
        press(Canvas.FIRE, "confirmed: the join is asked for", () -> num(world("joinState")) != 1);
        expect("the server refuses: the choice again, with its message", () -> num(world("joinState")) == 0
                && (Boolean) Phone.call("Painter", "isDialogShown") && ((String) Phone.get("Painter", "text")).length() > 0);
        assertEquals(52, Phone.state());
        assertTrue("the player keeps his country", (Long) Phone.call("GameConfig", "getCountryId") > 0);
        press(Canvas.FIRE, "the message closes", () -> !(Boolean) Phone.call("Painter", "isDialogShown"));
        // A start in fief management (12) returns to the fief map (13) instead; any other state
        // returns to itself, and teardown then finishes the way back to 13.
        Phone.call("GameStateMachine", "setPreviousState", s0 == 12 ? 13 : s0);
        Phone.call("GameStateMachine", "returnToMenu");
    }
}
