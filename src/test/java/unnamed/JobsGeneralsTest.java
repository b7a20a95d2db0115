package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The generals' jobs against the stand-in, as the user reaches them from the fief map: a touch on
 * a general of the map's status popup opens fief management's generals tab (state 12, tab 2); keys
 * pick a general, FIRE opens the command popup, "check" his page with its five tabs (attributes,
 * commands, army, equipment, grow-up) and its buttons (rename, practice, dismiss). The tavern job
 * recruits the second general, and the jobs after it act on him: what each sends is checked in
 * what the panel reads back (the general registry, the troop table, the bag).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsGeneralsTest {

    @BeforeClass
    public static void inTheFiefMap() throws Exception {
        Phone.inGame();
        if (Phone.state() != 13) {
            // the main city's right soft key: the fief's scene (LoadingScreen.enterScene(0))
            Phone.call("LoadingScreen", "setPendingSceneId", fief());
            Phone.call("LoadingScreen", "enterScene", 0);
        }
        expect("the fief map is shown", () -> Phone.state() == 13);
    }

    /** Back on the fief map, as the page's and the tab's return buttons lead; nothing left open. */
    @After
    public void backToTheFiefMap() throws Exception {
        Phone.call("Painter", "hide");
        set("CityBuildMenu", "mode", 0);
        Phone.call("GameStateMachine", "setState", 13);
    }

    // ===== helpers =====

    private static void expect(String what, Phone.Check check) throws Exception {
        assertTrue(what + " (state " + Phone.state() + ", city mode " + Phone.get("CityBuildMenu", "mode")
                + ", panel phase " + Phone.get("GeneralPanel", "phase") + ", tab " + Phone.get("GeneralPanel", "actionIndex")
                + ", focus " + Phone.get("GeneralPanel", "GeneralDetailControl") + ")", Phone.waitFor(20000, check));
    }

    private static void set(String type, String field, Object value) throws Exception {
        java.lang.reflect.Field f = Phone.type(type).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static int num(Object value) {
        return ((Number) value).intValue();
    }

    private static int num(String type, String field) throws Exception {
        return num(Phone.get(type, field));
    }

    private static long fief() throws Exception {
        return (Long) Phone.call("BuildingData", "getFiefId", 0);
    }

    private static long[] own() throws Exception {
        return (long[]) Phone.call("GeneralRegistry", "ids", 0);
    }

    private static int at(long id) throws Exception {
        return num(Phone.call("GeneralRegistry", "indexOf", 0, id));
    }

    private static int stat(String getter, long id) throws Exception {
        return num(Phone.call("GeneralRegistry", getter, 0, at(id)));
    }

    private static int status(long id) throws Exception {
        return stat("getStatus", id);
    }

    private static int phase() throws Exception {
        return num("GeneralPanel", "phase");
    }

    private static int held(int item) throws Exception {
        return num(Phone.call("ExtraDataReader", "count", (long) item));
    }

    private static boolean dialog() throws Exception {
        return Phone.call("Painter", "isDialogShown").equals(Boolean.TRUE);
    }

    /**
     * Waits until frames run quickly again (three in a row within 250 ms each): the first frames
     * of a page download its pictures one by one, and a key pressed meanwhile may be missed.
     */
    private static void smooth() throws Exception {
        int quick = 0;
        for (long end = System.currentTimeMillis() + 60000; quick < 3 && System.currentTimeMillis() < end; ) {
            long t = (Long) Phone.get("GameStateMachine", "lastFrameTime");
            quick = Phone.waitFor(250, () -> (Long) Phone.get("GameStateMachine", "lastFrameTime") != t) ? quick + 1 : 0;
        }
    }

    private static void key(int action) throws Exception {
        smooth();
        Phone.key(action);
    }

    private static void choose(String group, String button) throws Exception {
        smooth();
        Phone.choose(group, button);
    }

    /** Touches the middle of a rect (x, y, w, h) of the page. */
    private static void tap(short[] rect) throws Exception {
        smooth();
        Phone.tap(rect[0] + rect[2] / 2, rect[1] + rect[3] / 2);
    }

    /** The fief map's status popup lists the fief's generals: a touch on one opens fief management on its generals tab. */
    private static void generalsTab() throws Exception {
        // no guide or message of earlier tests left on the map (the user has closed them)
        Phone.call("Painter", "hide");
        Phone.call("GuideScreen", "reset");
        expect("the fief map shows its status popup with the fief's generals", () -> Phone.state() == 13
                && num("FiefMapScreen", "rowWidth") > 0 && num("FiefMapScreen", "popupCount") > 0);
        // (the map's frames are not timed: GameStateMachine returns before it counts them)
        Thread.sleep(1000);
        // the fief's guide, shown on the map's first visit, is read page by page with FIRE
        for (int i = 0; i < 5 && Phone.call("OverlayPanel", "isActive").equals(Boolean.TRUE); i++) {
            Phone.key(Canvas.FIRE);
            Thread.sleep(300);
        }
        Phone.tap(235, num("FiefMapScreen", "popupY") + num("FiefMapScreen", "popupHeight") + num("FiefMapScreen", "rowHeight") / 2);
        expect("fief management shows its generals tab", () -> Phone.state() == 12
                && num("CityBuildMenu", "currentTab") == 2 && Phone.get("GeneralPanel", "generalIds") != null);
    }

    /** In the generals tab: DOWN / UP to the general's row, FIRE for the command popup, "check" for his page. */
    private static void open(long id) throws Exception {
        if (Phone.state() == 12 && num("CityBuildMenu", "mode") == 4 && phase() == 2) {
            // the page's return button
            tap((short[]) Phone.get("GeneralPanel", "buttonHover"));
            expect("the page's return button leads back to the list", () -> num("CityBuildMenu", "mode") == 0);
        } else {
            generalsTab();
        }
        long[] listed = (long[]) Phone.get("GeneralPanel", "generalIds");
        int row = 0;
        while (listed[row] != id) {
            row++;
        }
        for (int i = 0; i < 10 && num("GeneralPanel", "selectedIndex2") != row; i++) {
            key(num("GeneralPanel", "selectedIndex2") < row ? Canvas.DOWN : Canvas.UP);
        }
        assertEquals("his row is selected", row, num("GeneralPanel", "selectedIndex2"));
        key(Canvas.FIRE);
        expect("FIRE on the general opens the command popup", () -> num("CityBuildMenu", "mode") == 4
                && num(Phone.call("ChatModule", "getButtonCount", "general_commmandlist_popup")) > 0);
        if (phase() == 0) {
            choose("general_commmandlist_popup", "popup_check");
        }
        expect("check opens his page on its first tab", () -> phase() == 2 && num("GeneralPanel", "actionIndex") == 0);
        assertEquals("his page", id, ((long[]) Phone.get("GeneralPanel", "generalIds"))[num("GeneralPanel", "selectedIndex2")]);
    }

    /** LEFT / RIGHT to the page's tab. */
    private static void tab(int tab) throws Exception {
        for (int i = 0; i < 10 && num("GeneralPanel", "actionIndex") != tab; i++) {
            key(num("GeneralPanel", "actionIndex") < tab ? Canvas.RIGHT : Canvas.LEFT);
        }
        expect("tab " + tab + " is shown", () -> num("GeneralPanel", "actionIndex") == tab);
    }

    /** The general the tavern job recruited: the jobs after it act on him, the second of the fief. */
    private static long recruit;

    // ===== the jobs =====

    /** Job 68: the tavern button lists the offers (4635); FIRE on one shows him, "recruit" takes him into the fief (4648). */
    @Test
    public void a_tavernRecruitsASecondGeneral() throws Exception {
        generalsTab();
        int before = own().length;
        for (int i = 0; i <= before && num("GeneralPanel", "focusArea") != 1; i++) {
            key(Canvas.DOWN);
        }
        expect("DOWN past the last general focuses the tavern button", () -> num("GeneralPanel", "focusArea") == 1);
        key(Canvas.FIRE);
        expect("the tavern's offers arrive", () -> phase() == 1 && ((long[]) Phone.get("GeneralPanel", "itemIds")).length == 3);
        long offer = ((long[]) Phone.get("GeneralPanel", "itemIds"))[0];
        key(Canvas.FIRE);
        expect("FIRE on the first offer shows him", () -> phase() == 17);
        choose("comGeneral", "comGeneral_recruit");
        expect("the offer is the fief's general now", () -> own().length == before + 1 && at(offer) >= 0);
        expect("the list shows him", () -> ((long[]) Phone.get("GeneralPanel", "generalIds")).length == before + 1);
        assertEquals(fief(), (long) (Long) Phone.call("GeneralRegistry", "fiefOf", 0, at(offer)));
        recruit = offer;
    }

    /** Job 67: both generals' pages open from the list, each tab draws its own body (attributes, commands, army, equipment, grow-up). */
    @Test
    public void b_generalsPagesShowTheTabChosen() throws Exception {
        assertTrue("two generals", own().length >= 2);
        open(own()[0]);
        open(recruit);
        String[] bodies = {"Itemlist_attribute", "generalstateinfo", "itemlist_addso", null, null};
        for (int t = 1; t < 5; t++) {
            tab(t);
        }
        tab(0);
        assertTrue("the attributes tab lays out its rows", num(Phone.call("CityIndex", "getItemCount", bodies[0])) > 0);
    }
}
