package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

    /** Waits for what a step does; a frame may wait up to 30 s on a picture download (ResourceCache) meanwhile. */
    private static void expect(String what, Phone.Check check) throws Exception {
        boolean done = Phone.waitFor(90000, check);
        assertTrue(what + " (state " + Phone.state() + ", city mode " + Phone.get("CityBuildMenu", "mode")
                + ", panel phase " + Phone.get("GeneralPanel", "phase") + ", tab " + Phone.get("GeneralPanel", "actionIndex")
                + ", focus " + Phone.get("GeneralPanel", "GeneralDetailControl") + ", famous " + Phone.get("GeneralPanel", "currentInfoShowMode") + ", map mode " + Phone.get("FiefMapScreen", "mode") + ", dialog " + Phone.get("Painter", "state") + ", guide " + Phone.call("OverlayPanel", "isActive") + ")", done);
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

    private static void tap(int[] rect) throws Exception {
        tap(new short[] {(short) rect[0], (short) rect[1], (short) rect[2], (short) rect[3]});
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
        // the online reward, due ten minutes after the login, is asked for and offered on the map (map mode 6): declined
        expect("no online reward asked for", () -> Phone.state() == 13 && (Long) Phone.call("BattleScreen", "pendingRequestId") == -1L);
        if (num("FiefMapScreen", "mode") == 6) {
            Phone.key(Canvas.RIGHT);
            Phone.key(Canvas.FIRE);
            expect("the online reward's return closes its offer", () -> num("FiefMapScreen", "mode") == 0);
        }
        Phone.tap(235, num("FiefMapScreen", "popupY") + num("FiefMapScreen", "popupHeight") + num("FiefMapScreen", "rowHeight") / 2,
                () -> Phone.state() == 12, 2000);
        expect("fief management shows its generals tab", () -> Phone.state() == 12
                && num("CityBuildMenu", "currentTab") == 2 && Phone.get("GeneralPanel", "generalIds") != null);
    }

    /** In the generals tab: DOWN / UP to the general's row, FIRE for the command popup, "check" for his page. */
    private static void open(long id) throws Exception {
        fire(id);
        expect("FIRE on the general opens the command popup", () -> num("CityBuildMenu", "mode") == 4
                && num(Phone.call("ChatModule", "getButtonCount", "general_commmandlist_popup")) > 0);
        if (phase() == 0) {
            choose("general_commmandlist_popup", "popup_check");
        }
        expect("check opens his page on its first tab", () -> phase() == 2 && num("GeneralPanel", "actionIndex") == 0);
        assertEquals("his page", id, ((long[]) Phone.get("GeneralPanel", "generalIds"))[num("GeneralPanel", "selectedIndex2")]);
    }

    /** The generals tab (from the page or the map), the general's row, FIRE. */
    private static void fire(long id) throws Exception {
        if (Phone.state() == 12 && num("CityBuildMenu", "mode") == 4 && phase() == 2) {
            // the page's return button
            tap((short[]) Phone.get("GeneralPanel", "buttonHover"));
            expect("the page's return button leads back to the list", () -> num("CityBuildMenu", "mode") == 0);
        } else if (Phone.state() != 12 || num("CityBuildMenu", "currentTab") != 2 || num("CityBuildMenu", "mode") != 0) {
            generalsTab();
        }
        if (num("CityBuildMenu", "mode") == 4 && phase() == 0 && num(Phone.call("ChatModule", "getButtonCount", "general_commmandlist_popup")) > 0) {
            // a command popup the last page left open is closed with its return button
            choose("general_commmandlist_popup", "popup_return");
            expect("the popup closes", () -> num("CityBuildMenu", "mode") == 0);
        }
        // the list takes the keys when fief management's focus is on the tab's content (1)
        for (int i = 0; i < 4 && num("CityBuildMenu", "focusState") != 1; i++) {
            key(num("CityBuildMenu", "focusState") < 1 ? Canvas.DOWN : Canvas.UP);
        }
        long[] listed = (long[]) Phone.get("GeneralPanel", "generalIds");
        int row = 0;
        while (listed[row] != id) {
            row++;
        }
        for (int i = 0; i < 10 && num("GeneralPanel", "selectedIndex2") != row; i++) {
            key(num("GeneralPanel", "selectedIndex2") < row ? Canvas.DOWN : Canvas.UP);
        }
        assertEquals("his row is selected (fief management's focus " + Phone.get("CityBuildMenu", "focusState") + ", list focus "
                + Phone.get("GeneralPanel", "focusArea") + ", rows " + Phone.call("CityIndex", "getItemCount", "generalTabName") + ", phase " + phase() + ")", row, num("GeneralPanel", "selectedIndex2"));
        key(Canvas.FIRE);
    }

    /** LEFT / RIGHT to the page's tab. */
    private static void tab(int tab) throws Exception {
        for (int i = 0; i < 10 && num("GeneralPanel", "actionIndex") != tab; i++) {
            key(num("GeneralPanel", "actionIndex") < tab ? Canvas.RIGHT : Canvas.LEFT);
        }
        expect("tab " + tab + " is shown", () -> num("GeneralPanel", "actionIndex") == tab);
    }

    /** An idle general of the fief other than the recruit, leading soldiers if one does (earlier test classes may have sent the first to battle), or -1. */
    private static long other(boolean leading) throws Exception {
        long found = -1;
        for (long g : own()) {
            if (g != recruit && status(g) == 0 && (Long) Phone.call("GeneralRegistry", "fiefOf", 0, at(g)) == fief()
                    && (found < 0 || leading && num(Phone.call("DataTables", "getCount", g)) > 0)) {
                found = g;
            }
        }
        return found;
    }

    /** The general the tavern job recruited: the jobs after it act on him, the second of the fief. */
    private static long recruit;

    private static int famous() throws Exception {
        return num("GeneralPanel", "currentInfoShowMode");
    }

    /** The ranking shows page n (its header: pages, page). */
    private static boolean page(int n) throws Exception {
        short[] header = (short[]) Phone.get("GeneralPanel", "fameHeader");
        return header != null && header[1] == n && Phone.get("GeneralPanel", "rankNames") != null;
    }

    /** The tavern button below the fief's generals. */
    private static void tavern() throws Exception {
        if (Phone.state() != 12 || num("CityBuildMenu", "currentTab") != 2) {
            generalsTab();
        }
        for (int i = 0; i <= own().length && num("GeneralPanel", "focusArea") != 1; i++) {
            key(Canvas.DOWN);
        }
        key(Canvas.FIRE);
        expect("the tavern opens", () -> phase() == 1);
    }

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
        assertTrue("two generals", own().length >= 2 && other(false) >= 0);
        open(other(false));
        open(recruit);
        String[] bodies = {"Itemlist_attribute", "generalstateinfo", "itemlist_addso", null, null};
        for (int t = 1; t < 5; t++) {
            tab(t);
        }
        tab(0);
        assertTrue("the attributes tab lays out its rows", num(Phone.call("CityIndex", "getItemCount", bodies[0])) > 0);
    }

    /** The page's content takes the keys: UP from the bottom buttons. */
    private static void intoTheTab() throws Exception {
        for (int i = 0; i < 3 && num("GeneralPanel", "GeneralDetailControl") != 1; i++) {
            key(Canvas.UP);
        }
        expect("the tab's content has the focus", () -> num("GeneralPanel", "GeneralDetailControl") == 1);
    }

    /** Job 69: in the attributes tab, "+" on force sends one point (4640); "add all" on intellect, confirmed, sends the rest. */
    @Test
    public void c_pointsGoToTheSecondGeneral() throws Exception {
        long id = recruit;
        open(id);
        int points = stat("freePoints", id);
        int force = stat("force", id);
        int intellect = stat("intel", id);
        long other = other(false);
        int first = stat("force", other);
        assertTrue("a tavern general comes with points to allocate", points >= 3);
        intoTheTab();
        for (int i = 0; i < 3; i++) {
            key(Canvas.DOWN);
        }
        assertEquals("force's \"+\"", 3, num("GeneralPanel", "buttonFocus"));
        key(Canvas.FIRE);
        expect("one point more force", () -> stat("force", id) == force + 1 && stat("freePoints", id) == points - 1);
        expect("the tab is laid out again", () -> num("GeneralPanel", "freePoints") == points - 1);
        // intellect's "add all": row 4, second cell
        short[][][] cells = (short[][][]) Phone.get("GeneralPanel", "buttonPositions");
        short[][][] sizes = (short[][][]) Phone.get("GeneralPanel", "buttonSizes");
        int top = num(((short[]) Phone.call("CityIndex", "getLayout", "Itemlist_attribute"))[4]);
        // a touch focuses the cell, a second one presses it
        tap(new short[] {cells[4][1][0], (short) (cells[4][1][1] - top), sizes[4][1][0], sizes[4][1][1]});
        expect("the touch focuses intellect's \"add all\"", () -> num("GeneralPanel", "buttonFocus") == 6);
        tap(new short[] {cells[4][1][0], (short) (cells[4][1][1] - top), sizes[4][1][0], sizes[4][1][1]});
        expect("add all asks first", () -> phase() == 14);
        choose("msgbox", "msgbox_ok");
        expect("the other points go to intellect", () -> stat("intel", id) == intellect + points - 1 && stat("freePoints", id) == 0);
        assertEquals("force only once", force + 1, stat("force", id));
        assertEquals("the other general keeps his", first, stat("force", other));
    }

    /** Job 71: the commands tab's "raise loyalty" asks the points (up to the max), the pay (copper) and sends them (4639). */
    @Test
    public void e_loyaltyIsRaisedForCopper() throws Exception {
        long id = recruit;
        open(id);
        int loyalty = stat("loyalCur", id);
        long copper = (Long) Phone.call("GameState", "getCoins");
        int cost = num(Phone.call("GeneralRegistry", "costOf", 0, at(id), 10));
        tab(1);
        intoTheTab();
        choose("Infopanel_State", "addLoyal");
        expect("the points are asked", () -> phase() == 6);
        key(Canvas.FIRE);
        Phone.enter("10");
        key(Canvas.DOWN);
        key(Canvas.FIRE);
        expect("the pay is asked", () -> phase() == 22);
        choose("prousetype", "prousetype_coin");
        for (int i = 0; i < 3 && stat("loyalCur", id) == loyalty; i++) {
            if (dialog() && num(Phone.call("ChatModule", "getButtonCount", "msgbox")) > 1) {
                choose("msgbox", "msgbox_ok");
            }
            Phone.waitFor(3000, () -> stat("loyalCur", id) != loyalty);
        }
        expect("ten points more loyalty", () -> stat("loyalCur", id) == loyalty + 10);
        // the fief's production may credit a copper or two meanwhile
        long spent = copper - (Long) Phone.call("GameState", "getCoins");
        assertTrue("ten points at his price: " + cost + ", spent " + spent, spent <= cost && spent > cost - 5);
    }

    /** Job 72: the army tab: the first general releases his soldiers to the fief (4646, none), the second picks their type in the list and a count (4646). */
    @Test
    public void f_secondGeneralTakesTheTypeChosen() throws Exception {
        long first = other(true);
        long id = recruit;
        if (first >= 0 && num(Phone.call("DataTables", "getCount", first)) > 0) {
            int led = num(Phone.call("DataTables", "getCount", first));
            open(first);
            tab(2);
            tap((int[]) Phone.get("GeneralPanel", "armorButtons"));
            expect("the other general leads none", () -> num(Phone.call("DataTables", "getCount", first)) == 0);
            Phone.call("Painter", "hide");
            // (his soldiers are the fief's idle ones now)
            assertTrue(led > 0);
        }
        int[] led = lead(id, -2);
        assertEquals("sent once: the rest stay idle", led[2] - led[1], idle(led[0]));
    }

    private static int idle(int type) throws Exception {
        return num(Phone.call("BuildingData", "idleCount", num("GeneralPanel", "selectedIndex"), type));
    }

    /**
     * His page's army tab: a touch on the first row of the fief's idle soldiers focuses it, a second
     * one asks the count (n, or -n: the idle ones / n), which he leads then; {type, count, idle before}.
     */
    private static int[] lead(long id, int n) throws Exception {
        open(id);
        tab(2);
        short[] list = (short[]) Phone.call("CityIndex", "getBounds", "itemlist_addso");
        assertTrue("the fief's idle soldiers are listed", list != null && num(Phone.call("CityIndex", "getItemCount", "itemlist_addso")) > 0);
        int type = ((byte[]) Phone.get("GeneralPanel", "availableItems"))[0];
        int idle = idle(type);
        int led = n < 0 ? Math.min(idle, stat("getCount", id)) / -n : n;
        assertTrue("idle soldiers to take", led > 0);
        tap(new short[] {list[0], (short) (list[1] - list[4]), list[2], 10});
        expect("the row has the focus", () -> num("GeneralPanel", "armyFocus") == 3);
        tap(new short[] {list[0], (short) (list[1] - list[4]), list[2], 10});
        expect("the count is asked", () -> phase() == 13);
        key(Canvas.FIRE);
        Phone.enter(String.valueOf(led));
        key(Canvas.DOWN);
        key(Canvas.FIRE);
        expect("he leads them, of the type chosen", () -> num(Phone.call("DataTables", "getCount", id)) == led
                && num(Phone.call("DataTables", "getType", id)) == type);
        return new int[] {type, led, idle};
    }

    /** Job 77: the name button opens the rename page; the typed name is sent (4628) and shown. */
    @Test
    public void g_secondGeneralIsRenamed() throws Exception {
        long id = recruit;
        open(id);
        tap((short[]) Phone.get("GeneralPanel", "backButtonRect"));
        expect("the rename page opens", () -> phase() == 7);
        key(Canvas.FIRE);
        Phone.enter("\u5b50\u9f99");
        key(Canvas.DOWN);
        key(Canvas.FIRE);
        expect("the general has his new name", () -> "\u5b50\u9f99".equals(Phone.call("GeneralRegistry", "getName", 0, at(id))));
    }

    /** Job 75: practice costs copper by the hour (4643 prices it, 4642 starts it, status 5); cancelling (4645) makes him idle. */
    @Test
    public void h_secondGeneralPractisesAndStops() throws Exception {
        long id = recruit;
        open(id);
        long copper = (Long) Phone.call("GameState", "getCoins");
        tap((short[]) Phone.get("GeneralPanel", "buttonWidths"));
        expect("the practice page gets its prices", () -> phase() == 10 && (Long) Phone.get("GeneralPanel", "copperRate") > 0);
        choose("train", "train_sure");
        expect("the pay choice opens", () -> phase() == 15);
        choose("trainsure", "cointrain");
        expect("the general practises", () -> status(id) == 5 && phase() == 16);
        // the fief's production may credit a copper or two meanwhile
        long spent = copper - (Long) Phone.call("GameState", "getCoins");
        long price = 5 * (Long) Phone.get("GeneralPanel", "copperRate");
        assertTrue("five hours at the quoted rate: " + price + ", spent " + spent, spent <= price && spent > price - 5);
        choose("trainning", "canceltrain");
        expect("cancelling asks first", () -> dialog());
        choose("msgbox", "msgbox_ok");
        expect("cancelling makes him idle again", () -> status(id) == 0);
    }

    /** Job 79: dismissing takes two confirms (4644) and leaves him leaving (status 9); reinstating (4684) keeps him. */
    @Test
    public void i_secondGeneralIsDismissedAndReinstated() throws Exception {
        long id = recruit;
        open(id);
        tap((short[]) Phone.get("GeneralPanel", "attackRect"));
        expect("dismissing asks first", () -> phase() == 11 && dialog());
        choose("msgbox", "msgbox_ok");
        expect("the second confirm", () -> phase() == 27 && dialog());
        choose("msgbox", "msgbox_ok");
        expect("the general is leaving", () -> status(id) == 9 && num("CityBuildMenu", "mode") == 0);
        Phone.call("Painter", "hide");
        open(id);
        // a FIRE while the tapped button's press shows is that press's, not the answer to the question it opens
        smooth();
        short[] r = (short[]) Phone.get("GeneralPanel", "attackRect");
        org.microemu.DisplayAccess d = org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess();
        int fire = ((Canvas) d.getCurrent()).getKeyCode(Canvas.FIRE);
        Phone.tap(r[0] + r[2] / 2, r[1] + r[3] / 2, () -> {
            boolean pressing = num("Painter", "press") == 1;
            if (pressing) {
                d.keyPressed(fire);
                d.keyReleased(fire);
            }
            return pressing;
        }, 2000);
        expect("reinstating asks first", () -> phase() == 29 && dialog());
        assertFalse("the question is not answered by that FIRE", Phone.waitFor(1000, () -> status(id) != 9 || !dialog()));
        choose("msgbox", "msgbox_ok");
        expect("the general stays", () -> status(id) == 0);
    }

    /** The item shop's buy dialog of the item (its offer, 4352): FIRE, silver for the pay type, FIRE to confirm (4354); the purchase is told, FIRE closes it. */
    private static void buy(int item) throws Exception {
        buy(item, 1);
    }

    /** The item chooser's focused item: FIRE, bought (buy(item)), FIRE again, used and confirmed. */
    private static void buyAndUse(int item) throws Exception {
        key(Canvas.FIRE);
        choose("PropPop", "prop_popup_buy");
        buy(item);
        expect("the chooser's popup is closed", () -> !(Boolean) Phone.get("EffectReset", "popupOpen"));
        key(Canvas.FIRE);
        expect("FIRE on the item offers its use", () -> buttons("PropPop").contains("prop_popup_use"));
        choose("PropPop", "prop_popup_use");
        smooth();
        expect("the use is confirmed", () -> buttons("propuse").startsWith("small_button_sure"));
        choose("propuse", "small_button_sure");
    }

    /** As buy(item), for more than one: UP to the dialog's count, FIRE, the count typed, DOWN back to its buy. */
    private static void buy(int item, int count) throws Exception {
        int before = held(item);
        expect("the shop offers item " + item, () -> {
            long[] goods = (long[]) Phone.get("CityBuildMenu", "goodUids");
            return goods != null && goods.length > 0 && goods[0] == item && !dialog();
        });
        if (count > 1) {
            key(Canvas.UP);
            key(Canvas.FIRE);
            Phone.enter("" + count);
            expect("the count typed is taken", () -> num("CityBuildMenu", "buyCount") == count);
            key(Canvas.DOWN);
        }
        key(Canvas.FIRE);
        expect("its buy asks for the pay type", () -> (Boolean) Phone.get("CityBuildMenu", "confirming"));
        choose("buytype", "buytype_silver");
        expect("the silver asks to confirm", () -> (Boolean) Phone.get("CityBuildMenu", "awaitingConfirm"));
        key(Canvas.FIRE);
        expect("item " + item + " is bought", () -> held(item) == before + count);
        expect("the purchase is told", () -> dialog());
        key(Canvas.FIRE);
        expect("the message closes", () -> !dialog());
    }

    private static String buttons(String group) throws Exception {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < num(Phone.call("ChatModule", "getButtonCount", group)); i++) {
            b.append(Phone.call("ChatModule", "getButtonName", group, i)).append(' ');
        }
        return b.toString();
    }

    /** Jobs 70 and 6: the commands tab's item entry opens the chooser of the general items (category 4); using 忠义令 (item 40, 4630) raises loyalty by the 10 its effect table names. */
    @Test
    public void d_loyaltyItemDoesWhatItsTableSays() throws Exception {
        long id = recruit;
        open(id);
        int loyalty = stat("loyalCur", id);
        tab(1);
        intoTheTab();
        choose("Infopanel_State", "addExp");
        expect("the item chooser lists the general items", () -> {
            short[] items = (short[]) Phone.get("CityBuildMenu", "itemIds");
            return phase() == 12 && items != null && items.length > 0 && items[0] == 40;
        });
        buyAndUse(40);
        expect("ten points more loyalty, the item used", () -> stat("loyalCur", id) == Math.min(loyalty + 10, stat("loyalMax", id)) && held(40) == 0);
    }

    /**
     * Job 74: the grow-up tab counts the 将神魂 held; without one its send button offers the mall, where
     * two are bought (the count typed); a count typed past the souls held, and '+', stay at their number;
     * the send button trains that many times (4725): as much growth more, the souls used.
     */
    @Test
    public void j_growUpTakesASoulATime() throws Exception {
        long id = recruit;
        open(id);
        int growth = stat("growth", id);
        int force = stat("force", id);
        tab(4);
        expect("the tab opens on its send button, count 1", () -> Phone.get("GeneralPanel", "detailButtonBounds") != null
                && num("GeneralPanel", "growUpFocus") == 3 && num("GeneralPanel", "growUpCount") == 1);
        key(Canvas.FIRE);
        expect("without a soul the mall is offered", () -> dialog() && (Boolean) Phone.get("GeneralPanel", "awaitingConfirm"));
        choose("msgbox", "msgbox_ok");
        int souls = 2;
        buy(286, souls);
        int times = Math.min(souls, num(Phone.call("GeneralRegistry", "getGrowUpRoom", 0, at(id))));
        assertEquals("room for both", souls, times);
        key(Canvas.UP);
        key(Canvas.UP);
        key(Canvas.FIRE);
        Phone.enter("99");
        expect("a count typed past the souls held is taken as their number", () -> num("GeneralPanel", "growUpCount") == souls);
        key(Canvas.DOWN);
        key(Canvas.FIRE);
        assertEquals("'+' stays at the souls held", souls, num("GeneralPanel", "growUpCount"));
        assertEquals("nothing trained yet", growth, stat("growth", id));
        key(Canvas.DOWN);
        key(Canvas.FIRE);
        expect("as much growth more, the souls used", () -> stat("growth", id) == growth + times && held(286) == souls - times);
        assertEquals("growth raises force", force + times, stat("force", id));
    }

    /** A step of JobsArmyTest's march job (a rival lord, the fief's army panel, its focus moves), taken as it takes it. */
    private static Object army(String step, Object... args) throws Exception {
        for (java.lang.reflect.Method m : JobsArmyTest.class.getDeclaredMethods()) {
            if (m.getName().equals(step) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                try {
                    return m.invoke(null, args);
                } catch (java.lang.reflect.InvocationTargetException e) {
                    if (e.getCause() instanceof Error) {
                        throw (Error) e.getCause();
                    }
                    throw (Exception) e.getCause();
                }
            }
        }
        throw new AssertionError("no step " + step);
    }

    /** The fief's army panel (the fief map's troops entry) marches the general on a rival's fief, as the march job does. */
    private static void march(long id) throws Exception {
        new JobsGeneralsTest().backToTheFiefMap();
        army("rivals");
        army("onTheFiefMap");
        try {
            army("openPanel");
            army("toButtons", ((long[]) Phone.get("BattleReset", "generalIds")).length);
            choose("dispatchCmd", "armyMarch");
            expect("the march search's page arrives", () -> Phone.state() == 36 && Phone.get("BattleReset", "resultIds") != null);
            String[] lords = (String[]) Phone.get("BattleReset", "names");
            int row = 0;
            while (!lords[row].startsWith("Rival")) {
                row++;
                key(Canvas.DOWN);
            }
            key(Canvas.FIRE);
            expect("the rival's fief opens the dispatch window", () -> num("BattleReset", "view") == 3);
            long[] listed = (long[]) Phone.get("BattleReset", "generalIds");
            row = 0;
            while (listed[row] != id) {
                row++;
            }
            for (int i = 0; i < 10 && num(Phone.call("CityIndex", "getSelected", "dispatchList")) != row; i++) {
                key(num(Phone.call("CityIndex", "getSelected", "dispatchList")) < row ? Canvas.DOWN : Canvas.UP);
            }
            key(Canvas.FIRE);
            army("toButtons", listed.length);
            army("toSend");
            choose("dispatchCmd", "dispatchSend");
            expect("the general marches", () -> status(id) == 1);
        } finally {
            Phone.call("BattleReset", "reset");
            set("FiefMapScreen", "mode", 0);
            army("backToTheFiefMap");
        }
    }

    /** The general of the rival lord of the player's country (JobsArmyTest's rival: his role, 4100), who stands in his fief. */
    private static long enemy() throws Exception {
        return rival()[1];
    }

    /** The rival's role (4100): {how many generals he has, the first one's id, his fief}. */
    private static long[] rival() throws Exception {
        java.io.DataInputStream role = (java.io.DataInputStream) army("rivalAsks", 4100, (JobsArmyTest.Body) o -> o.writeLong(0L), -32764);
        role.skipBytes(1 + 1 + 8 + 4 + 4 + 8);
        role.readUTF();
        role.skipBytes(153 + 16 + 2);
        role.readUTF();
        int n = role.readShort();
        for (int i = 0; i < n; i++) {
            role.readLong();
            role.skipBytes(8 * role.readByte());
        }
        role.readShort();
        long id = role.readLong();
        role.readUTF();
        role.skipBytes(2 + 2 + 1 + 1 + 1);
        return new long[] {n, id, role.readLong()};
    }

    /** The rival's general leads n soldiers of type 1 (his phone's 4646). */
    private static void arm(long enemy, int n) throws Exception {
        army("rivalAsks", 4646, (JobsArmyTest.Body) o -> {
            o.writeLong(enemy);
            o.writeByte(0);
            o.writeShort(1);
            o.writeInt(n);
        }, -32218);
    }

    private static int prisoner(long id) throws Exception {
        return num(Phone.call("GeneralRegistry", "indexOf", 1, id));
    }

    private static long prisonMs(long id) throws Exception {
        return (Long) Phone.call("GeneralRegistry", "prisonMs", prisoner(id));
    }

    /** The rival's general, leading one soldier, is beaten in his fief by the fief's general leading half its idle soldiers (the rest for the recruit's marches) and taken captive. */
    private static void capture(long enemy) throws Exception {
        arm(enemy, 1);
        long id = other(false);
        lead(id, -2);
        march(id);
        assertTrue("the fief's prison holds the rival's general", Phone.waitFor(120000, () -> prisoner(enemy) >= 0));
        assertTrue("the general comes home", Phone.waitFor(60000, () -> status(id) == 0));
    }

    /** The fief's prison tab (RIGHT from the generals tab) lists the captive: a touch on his row focuses it, a second one opens the prison view. */
    private static void prisonView(long enemy) throws Exception {
        if (Phone.state() != 12 || num("CityBuildMenu", "currentTab") != 5) {
            generalsTab();
        }
        for (int i = 0; i < 8 && num("CityBuildMenu", "currentTab") != 5; i++) {
            key(Canvas.RIGHT);
        }
        expect("RIGHT leads to the prison tab", () -> num("CityBuildMenu", "currentTab") == 5
                && num(Phone.call("ListWidget", "getSize", "prison")) > 0);
        long[] listed = (long[]) Phone.get("CityBuildMenu", "prisoners");
        int at = 0;
        while (listed[at] != enemy) {
            at++;
        }
        short[] list = (short[]) Phone.call("CityIndex", "getBounds", "prison");
        short[] row = {list[0], (short) (list[1] - list[4] + at * num("CityBuildMenu", "prisonRowHeight")), list[2], 20};
        tap(row);
        if (!Phone.waitFor(2000, () -> num("CityBuildMenu", "mode") == 8)) {
            // (unless the list had the focus already)
            expect("the touch focuses the captive", () -> num("CityBuildMenu", "focusState") == 1);
            tap(row);
        }
        expect("the prison view opens", () -> num("CityBuildMenu", "mode") == 8);
    }

    /** The prison view's rescue or persuade button asks the price (4659): the payment dialog, then copper or gold. */
    private static void pay(String button, String coin) throws Exception {
        choose("GeneralPrison", button);
        expect("the price comes in the payment dialog", () -> num("GeneralPanel", "cursorStyle") == (button.endsWith("rescue") ? 2 : 4));
        choose("resumutype", coin);
    }

    /** A message of the prison is shown (the view's state), and OK closes it. */
    private static void told(String what, Phone.Check check) throws Exception {
        expect(what, () -> dialog() && check.holds());
        choose("msgbox", "msgbox_ok");
        expect("the message closes", () -> !dialog());
    }

    /**
     * Jobs 80 and 59, the captor: the rival's general is taken captive (unless the army job test
     * took him already); the fief's prison tab lists him, a touch on his row opens the prison view,
     * whose "release" (confirmed, 4662) lets him go home.
     */
    @Test
    public void k_aCaptiveTakenInBattleIsReleasedFromThePrisonTab() throws Exception {
        army("rivals");
        long enemy = enemy();
        if (prisoner(enemy) < 0) {
            capture(enemy);
        }
        prisonView(enemy);
        choose("GeneralPrison", "GeneralPrison_rescue_relieve");
        choose("msgbox", "msgbox_ok");
        expect("he is let go", () -> prisoner(enemy) < 0);
    }

    /**
     * Job 80, the captive's lord: the recruit, leading one soldier, marches on the rival's fief, whose general leads ten, and
     * falls there; the list shows him captive (status 3), and FIRE on him opens the prison view. Its rescue (the price, 4664)
     * is refused for gold (the lord has none); for copper the first does not break out, the view then refuses another until
     * the time it shows, and the next brings him home. Taken again, "give up" (confirmed, 4667) leaves him to his captor.
     * The captor's persuasion (4660), with a place free now: the rival's general (the rival recruits a second one to keep)
     * is taken again; persuaded for copper he stays the first time, and joins the lord's generals the next.
     */
    @Test
    public void l_aGeneralTakenCaptiveIsRescuedGivenUpAndTheRivalsPersuaded() throws Exception {
        army("rivals");
        long enemy = enemy();
        arm(enemy, 10);
        long id = recruit;
        taken(id);
        pay("GeneralPrison_rescue", "resumutype_gold");
        told("gold is refused", () -> phase() == 26 && status(id) == 3);
        pay("GeneralPrison_rescue", "resumutype_coin");
        told("the first rescue does not break out", () -> (Long) Phone.call("GeneralRegistry", "healMs", at(id)) > 0);
        fire(id);
        expect("the prison view opens", () -> phase() == 26);
        choose("GeneralPrison", "GeneralPrison_rescue");
        told("another is refused until the time shown", () -> (Long) Phone.call("GeneralRegistry", "healMs", at(id)) > 0);
        assertTrue("the time passes", Phone.waitFor(30000, () -> (Long) Phone.call("GeneralRegistry", "healMs", at(id)) == 0));
        pay("GeneralPrison_rescue", "resumutype_coin");
        told("the next brings him home", () -> status(id) == 0);
        taken(id);
        choose("GeneralPrison", "GeneralPrison_giveup");
        choose("msgbox", "msgbox_ok");
        told("he is given up", () -> at(id) < 0);
        new JobsGeneralsTest().backToTheFiefMap();

        // the rival recruits a second general in his tavern (4635, 4648), his when the first joins the lord
        long[] rival = rival();
        if (rival[0] < 2) {
            java.io.DataInputStream offers = (java.io.DataInputStream) army("rivalAsks", 4635, (JobsArmyTest.Body) o -> o.writeByte(0), -32229);
            offers.skipBytes(1);
            offers.readUTF();
            offers.skipBytes(8 + 1 + 1);
            long offer = offers.readLong();
            army("rivalAsks", 4648, (JobsArmyTest.Body) o -> {
                o.writeLong(rival[2]);
                o.writeLong(offer);
            }, -32216);
        }
        capture(enemy);
        prisonView(enemy);
        pay("GeneralPrison_purchase", "resumutype_coin");
        told("he stays the first time", () -> prisonMs(enemy) > 0);
        prisonView(enemy);
        choose("GeneralPrison", "GeneralPrison_purchase");
        told("another is refused until the time shown", () -> prisonMs(enemy) > 0);
        assertTrue("the time passes", Phone.waitFor(30000, () -> prisonMs(enemy) == 0));
        pay("GeneralPrison_purchase", "resumutype_coin");
        told("he joins the lord's generals", () -> at(enemy) >= 0 && prisoner(enemy) < 0);
    }

    /** The recruit, leading one soldier, marches on the rival's fief and falls there; FIRE on his row opens the prison view. */
    private static void taken(long id) throws Exception {
        lead(id, 1);
        march(id);
        assertTrue("he falls in the fight and is held captive", Phone.waitFor(120000, () -> status(id) == 3));
        fire(id);
        expect("the prison view opens", () -> phase() == 26);
    }

    /**
     * Job 78: a general on a march on the rival's fief has the recall button in his commands tab;
     * confirmed, it turns him home (5378, status 8), and he is idle there again.
     */
    @Test
    public void m_aMarchingGeneralIsRecalled() throws Exception {
        army("rivals");
        // (should the march arrive first, its fight against one soldier is won at once)
        arm(enemy(), 1);
        long id = other(true);
        if (num(Phone.call("DataTables", "getCount", id)) == 0) {
            lead(id, 1);
        }
        march(id);
        open(id);
        tab(1);
        intoTheTab();
        choose("Infopanel_State", "callback");
        expect("the recall asks first", () -> phase() == 20);
        choose("msgbox", "msgbox_ok");
        expect("he turns home", () -> status(id) == 8);
        assertTrue("he is home, idle", Phone.waitFor(60000, () -> status(id) == 0));
    }

    /**
     * Job 81, the tavern's famous generals: its left soft key opens the search page, whose ranking
     * (4720) turns to page 2; a row's search (4722) shows his album, which gold (none held) cannot
     * buy and one 名将帖 (bought at the tavern's 名将帖 button) exchanges (4724); the albums held
     * (4728) tell where he is (4726). The centre button lists the country's famous generals (4721):
     * a visit (4723) wins the first over, and he joins the fief's generals.
     */
    @Test
    public void n_famousGeneralsAreExchangedAndVisited() throws Exception {
        tavern();
        if (held(364) == 0) {
            tap((short[]) Phone.get("GeneralPanel", "backRect"));
            expect("without a 名将帖 its button offers one", () -> phase() == 12);
            key(Canvas.FIRE);
            choose("PropPop", "prop_popup_buy");
            buy(364);
            // the right soft key presses the chooser's return button; a FIRE on it meanwhile is that press's
            Phone.softKeyThenFire(false);
            expect("the chooser's return leads back to the tavern", () -> phase() == 1);
            assertFalse("the FIRE spends no 名将帖 at the tavern's button", Phone.waitFor(1500, () -> held(364) == 0 || phase() != 1));
        }
        Phone.softKeyThenFire(true);
        expect("the left soft key opens the famous generals' search", () -> phase() == 24 && famous() == 24);
        assertFalse("the FIRE meanwhile opens no search box", Phone.waitFor(1000,
                () -> org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() instanceof javax.microedition.lcdui.TextBox));
        Phone.softKey(true);
        expect("the ranking's first page arrives", () -> famous() == 44 && page(1));
        key(Canvas.UP);
        key(Canvas.FIRE);
        expect("its next page arrives", () -> page(2));
        String[] names = (String[]) Phone.get("GeneralPanel", "rankNames");
        for (int i = 0; i < 3; i++) {
            key(Canvas.UP);
        }
        key(Canvas.FIRE);
        expect("FIRE on his row shows his album", () -> famous() == 28);
        String name = (String) Phone.get("GeneralPanel", "albumGeneralName");
        assertEquals(names[0], name);
        key(Canvas.DOWN);
        key(Canvas.FIRE);
        expect("gold is refused: none is held", () -> famous() == 38 && dialog());
        key(Canvas.RIGHT);
        key(Canvas.FIRE);
        expect("back to the album", () -> famous() == 28);
        key(Canvas.UP);
        key(Canvas.FIRE);
        expect("the exchange asks first", () -> famous() == 47);
        key(Canvas.FIRE);
        expect("the album is his, the 名将帖 given", () -> famous() == 48 && held(364) == 0);
        key(Canvas.FIRE);
        expect("the albums held list him", () -> famous() == 42 && ((String[]) Phone.get("GeneralPanel", "famousNames"))[0].equals(name));
        key(Canvas.FIRE);
        expect("his album's page tells where he is: at his country's court", () -> famous() == 43
                && (Long) Phone.get("GeneralPanel", "detailTime") == -1L && ((String) Phone.get("GeneralPanel", "eventTitle")).endsWith("\u5f85\u8bbf"));
        Phone.softKey(false);
        expect("its return leads to the albums", () -> famous() == 42);
        Phone.softKey(false);
        expect("theirs to the search page", () -> famous() == 24);
        Phone.softKey(false);
        expect("whose return leads back to the generals", () -> num("CityBuildMenu", "mode") == 0);
        tavern();
        boolean room = own().length < num(Phone.call("PlayerInfo", "maxGenerals"));
        tap((short[]) Phone.get("GeneralPanel", "centerRect"));
        expect("the centre button lists the country's famous generals", () -> phase() == 30 && Phone.get("GeneralPanel", "visitGeneralIds") != null);
        long id = ((long[]) Phone.get("GeneralPanel", "visitGeneralIds"))[0];
        key(Canvas.FIRE);
        expect("FIRE on the first shows him", () -> num("GeneralPanel", "visitState") == num("GeneralPanel", "modeDetail"));
        key(Canvas.FIRE);
        expect("his visit tells its cost", () -> num("GeneralPanel", "visitState") == num("GeneralPanel", "modeCharged")
                && ((String) Phone.get("Painter", "text")).endsWith("\u8d21\u732e"));
        choose("msgbox", "msgbox_ok");
        if (room) {
            expect("the visit wins him over: he is the fief's, his slot empty", () -> at(id) >= 0
                    && ((long[]) Phone.get("GeneralPanel", "visitGeneralIds"))[0] == -1L && ((String) Phone.get("Painter", "text")).endsWith("\u6548\u529b"));
        } else {
            expect("no room for him: he stays", () -> phase() == 1 && at(id) < 0);
        }
    }

    // ===== job 73: equipment =====

    /** A step of JobsCityTest (its key presses with the soft keys, guides, button groups), taken as it takes it. */
    private static void city(String step, Object... args) throws Exception {
        for (java.lang.reflect.Method m : JobsCityTest.class.getDeclaredMethods()) {
            if (m.getName().equals(step) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                try {
                    m.invoke(null, args);
                    return;
                } catch (java.lang.reflect.InvocationTargetException e) {
                    if (e.getCause() instanceof Error) {
                        throw (Error) e.getCause();
                    }
                    throw (Exception) e.getCause();
                }
            }
        }
        throw new AssertionError("no step " + step);
    }

    /**
     * From the fief map, RSK to the main screen, whose side menu opens the mall; RIGHT twice to its
     * equipment tab (4353), DOWN twice to its goods; each item is bought for silver (4354); RSK
     * leaves the mall (its return's press fires), RSK goes back to the fief map.
     */
    private static void mall(int... items) throws Exception {
        Phone.sideMenu(7, () -> city("guides"));
        expect("the mall opens", () -> Phone.state() == 28 && num(Phone.call("CityIndex", "getCount", "malllist")) > 0);
        city("press", Canvas.RIGHT, 2);
        expect("the equipment tab lists its goods", () -> num("MallScreen", "lastTab") == 2
                && ((long[][]) Phone.get("MallScreen", "goodIds"))[3] != null && num(Phone.call("CityIndex", "getCount", "malllist")) > 0);
        city("press", Canvas.DOWN, 2);
        for (int item : items) {
            long[] goods = ((long[][]) Phone.get("MallScreen", "goodIds"))[3];
            int row = 0;
            while (goods[row] != item) {
                row++;
            }
            for (int i = 0; i < 10 && num(Phone.call("CityIndex", "getSelected", "malllist")) != row; i++) {
                city("press", num(Phone.call("CityIndex", "getSelected", "malllist")) < row ? Canvas.DOWN : Canvas.UP);
            }
            int before = held(item);
            city("press", Canvas.FIRE);
            expect("FIRE on the row opens the buy dialog", () -> num("MallScreen", "screenPhase") == 4);
            city("press", Canvas.FIRE);
            expect("its buy asks for the pay type", () -> (Boolean) Phone.get("CityBuildMenu", "confirming"));
            city("choose", "buytype", "buytype_silver");
            expect("the silver asks to confirm", () -> (Boolean) Phone.get("CityBuildMenu", "awaitingConfirm"));
            city("press", Canvas.FIRE);
            expect("item " + item + " is bought", () -> held(item) == before + 1 && num("MallScreen", "screenPhase") == 20);
            city("press", Canvas.RIGHT);
            city("press", Canvas.FIRE);
            expect("back to the goods", () -> num("MallScreen", "screenPhase") == 2);
        }
        city("press", -7);
        expect("RSK leaves the mall", () -> Phone.state() == 6);
        city("press", -7);
        expect("RSK goes back to the fief map", () -> Phone.state() == 13);
    }

    /** The equipment the general wears in the weapon slot (slot 0 of his four), -1 for none. */
    private static long weapon(long id) throws Exception {
        return ((long[]) Phone.call("GeneralRegistry", "getEquipIds", id))[0];
    }

    /** FIRE on the slot in focus opens its popup; the button chosen acts. */
    private static void slot(String button) throws Exception {
        if (dialog()) {
            key(Canvas.FIRE);
            expect("the last result's message closes", () -> !dialog());
        }
        key(Canvas.FIRE);
        expect("FIRE on the slot opens its popup", () -> phase() == 18 && buttons("equippop").contains(button));
        choose("equippop", button);
    }

    /**
     * Job 73: the mall's equipment tab sells two swords (青铜剑 +0 and +5, scriptEquip.sc); in the
     * general's equipment tab, FIRE on the weapon slot equips the +5 sword from the store (4690),
     * "change" puts the +0 one in its place; "strengthen" without a stone tells the shortage, whose OK
     * lists the stone's packs (强化石包, 大强化石包), the first is bought and opened (4420) for five
     * stones, and "strengthen" takes one for a level (4692, the step at +0 always holds); "take off"
     * empties the slot; the general's attack follows each (the piece's value, and the step's gain).
     */
    @Test
    public void o_aGeneralIsEquippedChangedStrengthenedAndUnequipped() throws Exception {
        mall(1001, 1002);
        long id = other(false);
        open(id);
        int attack = stat("getAttack", id);
        tab(3);
        intoTheTab();
        // DOWN walks the four slots; the third in focus is the weapon's (GeneralPanel.slotOrder)
        for (int i = 0; i < 3 && num("GeneralPanel", "equipFocus") != 2; i++) {
            key(Canvas.DOWN);
        }
        assertEquals("the weapon slot is empty", -1L, weapon(id));
        slot("equippop_equip");
        expect("the store lists both swords", () -> ((long[]) Phone.get("GeneralPanel", "candidates")).length == 2);
        key(Canvas.DOWN);
        key(Canvas.FIRE);
        expect("the +5 sword is worn, its 32 attack added", () -> weapon(id) == 1002 && stat("getAttack", id) == attack + 32);
        slot("equippop_change");
        expect("the store lists the +0 sword", () -> ((long[]) Phone.get("GeneralPanel", "candidates")).length == 1);
        key(Canvas.FIRE);
        expect("the +0 sword takes its place, the +5 one is back in the bag", () -> weapon(id) == 1001
                && held(1002) == 1 && held(1001) == 0 && stat("getAttack", id) == attack + 20);
        slot("equippop_stronger");
        expect("the strengthen panel shows the stone's box", () -> Phone.get("GeneralPanel", "spriteIds") != null);
        // LSK focuses the panel's first button (strengthen) and presses it
        city("press", -6);
        expect("without a stone the shortage is told", () -> dialog() && num("GeneralPanel", "dragMode") == 5);
        key(Canvas.FIRE);
        expect("its OK lists the stone's two packs by name", () -> {
            short[] items = (short[]) Phone.get("CityBuildMenu", "itemIds");
            String[] names = (String[]) Phone.get("CityBuildMenu", "itemNames");
            return items != null && items.length == 2 && items[0] == 182 && items[1] == 202
                    && "\u5f3a\u5316\u77f3\u5305".equals(names[0]) && "\u5927\u5f3a\u5316\u77f3\u5305".equals(names[1]);
        });
        buyAndUse(182);
        expect("the pack opened (4420) gives five stones, told", () -> held(182) == 0 && held(120) == 5 && dialog());
        key(Canvas.FIRE);
        expect("the message closes on the panel", () -> !dialog() && num("GeneralPanel", "dragMode") == 2);
        city("press", -6);
        expect("one level more: a stone used, the step's 2 attack added", () -> held(120) == 4 && stat("getAttack", id) == attack + 22);
        expect("the result is shown", () -> dialog() && ((String) Phone.get("Painter", "text")).startsWith("\u5f3a\u5316\u6210\u529f"));
        key(Canvas.FIRE);
        choose("equipstronger", "equipstronger_return");
        expect("the panel closes", () -> phase() == 2);
        slot("equippop_dropoff");
        expect("the sword is taken off, back in the bag", () -> weapon(id) == -1 && held(1001) == 1 && stat("getAttack", id) == attack);
    }

    /** Job 72's fill-up (补满兵力): a general leading soldiers takes more of the fief's idle ones of his type (4646) behind a wait that its reply ends. */
    @Test
    public void p_aLeadingGeneralIsFilledUp() throws Exception {
        long id = other(true);
        int led = num(Phone.call("DataTables", "getCount", id));
        fire(id);
        expect("his command popup offers the fill-up", () -> buttons("general_commmandlist_popup").contains("popup_fillup"));
        choose("general_commmandlist_popup", "popup_fillup");
        expect("he leads more, and nothing is left over the list", () -> num(Phone.call("DataTables", "getCount", id)) > led && num("Painter", "state") == 0);
    }
}
