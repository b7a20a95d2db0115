package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The generals' jobs against the stand-in: fief management's generals tab (state 12, tab 2) lists
 * the fief's generals and opens one through the command popup, the tavern button recruits, and the
 * general's page allocates points, renames, raises loyalty, assigns soldiers, practises, trains
 * growth, learns skills and dismisses / reinstates. Each job goes out through the panel's own
 * sender and is checked in what the panel reads back (the general registry, the troop table,
 * the balances, the panel's phase).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsGeneralsTest {

    @BeforeClass
    public static void inTheGame() throws Exception {
        Phone.inGame();
        state0 = Phone.state();
    }

    /** Closes what a test left open on fief management; the class leaves the game where it found it. */
    @After
    public void closePanels() throws Exception {
        Phone.call("Painter", "hide");
        set("CityBuildMenu", "mode", 0);
    }

    @AfterClass
    public static void backToTheMap() throws Exception {
        Phone.call("GameStateMachine", "setState", state0);
    }

    private static int state0;

    // ===== helpers =====

    private static void expect(String what, Phone.Check check) throws Exception {
        assertTrue(what + " (state " + Phone.state() + ", city mode " + Phone.get("CityBuildMenu", "mode")
                + ", panel phase " + Phone.get("GeneralPanel", "phase") + ")", Phone.waitFor(20000, check));
    }

    private static void set(String type, String field, Object value) throws Exception {
        java.lang.reflect.Field f = Phone.type(type).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static int num(Object value) {
        return ((Number) value).intValue();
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

    private static int phase() throws Exception {
        return num(Phone.get("GeneralPanel", "phase"));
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

    /** Fief management of the first fief on its generals tab, as the fief map's status popup opens it. */
    private static void openGeneralsTab() throws Exception {
        Phone.call("GameStateMachine", "setPreviousState", state0);
        Phone.call("CityBuildMenu", "reset2");
        Phone.call("CityBuildMenu", "setSeed", fief());
        Phone.call("GameStateMachine", "setState", 12);
        Phone.call("CityBuildMenu", "setTab", 2);
        expect("fief management shows its generals tab", () -> Phone.state() == 12
                && num(Phone.get("CityBuildMenu", "currentTab")) == 2);
    }

    /** The general's page (phase 2) of the fief's first general: FIRE on him in the list, "check" in the popup. */
    private static long openFirstGeneral() throws Exception {
        openGeneralsTab();
        return openGeneral(((long[]) Phone.get("GeneralPanel", "generalIds"))[0]);
    }

    /** The general's page (phase 2): his row selected in the generals tab, FIRE, "check" in the command popup. */
    private static long openGeneral(long id) throws Exception {
        openGeneralsTab();
        long[] listed = (long[]) Phone.get("GeneralPanel", "generalIds");
        int row = 0;
        while (listed[row] != id) {
            row++;
        }
        Phone.call("ListWidget", "setIndex", "generalTabName", row);
        set("GeneralPanel", "selectedIndex2", row);
        set("CityBuildMenu", "focusState", 1);
        // the popup opens with its selection where the user left it last: on "check" (third of an
        // idle general's entries, second of a busy one's)
        Phone.call("ChatModule", "select", "general_commmandlist_popup", status(id) == 0 ? 2 : status(id) == 2 ? 2 : 1);
        key(Canvas.FIRE);
        expect("FIRE on the general opens the command popup", () -> num(Phone.get("CityBuildMenu", "mode")) == 4
                && num(Phone.call("ChatModule", "getButtonCount", "general_commmandlist_popup")) > 0);
        smooth();
        if (phase() == 0) {
            choose("general_commmandlist_popup", "popup_check");
        }
        expect("check opens the general's page", () -> phase() == 2);
        smooth();
        assertEquals("his page", id, ((long[]) Phone.get("GeneralPanel", "generalIds"))[num(Phone.get("GeneralPanel", "selectedIndex2"))]);
        return id;
    }

    /** The general the tavern job recruited: the later jobs work on him, whom no other test class knows. */
    private static long recruit;

    /** A tap on a button of the general's page: it takes the focus (GeneralDetailControl); FIRE acts on it. */
    private static void press(int control) throws Exception {
        smooth();
        set("GeneralPanel", "GeneralDetailControl", control);
        key(Canvas.FIRE);
    }

    private static int held(int item) throws Exception {
        return num(Phone.call("ExtraDataReader", "count", (long) item));
    }

    private static int stat(String getter, long id) throws Exception {
        return num(Phone.call("GeneralRegistry", getter, 0, at(id)));
    }

    /** Buys items for silver as the item shop does: its offer of the item (4352), then the buy dialog's 4354 (long good, short count, byte 1 silver). */
    private static void buy(int item, int count) throws Exception {
        int before = held(item);
        Phone.call("CityBuildMenu", "requestMallGoods", item);
        expect("the shop offers item " + item, () -> {
            long[] goods = (long[]) Phone.get("CityBuildMenu", "goodUids");
            return goods != null && goods.length > 0 && goods[0] == item;
        });
        send(4354, o -> { o.writeLong(item); o.writeShort(count); o.writeByte(1); });
        expect(count + " of item " + item + " in the bag", () -> held(item) == before + count);
    }

    interface Body {
        void write(java.io.DataOutputStream out) throws Exception;
    }

    private static void send(int type, Body body) throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        body.write(new java.io.DataOutputStream(bytes));
        Phone.call("NetSender", "send", (short) type, bytes.toByteArray());
    }

    private static int status(long id) throws Exception {
        return num(Phone.call("GeneralRegistry", "getStatus", 0, at(id)));
    }

    // ===== the jobs =====

    /** Job 67: the generals tab lists the fief's generals; FIRE on one opens the command popup, "check" his page. */
    @Test
    public void a_generalsTabListsTheFiefsGeneralsAndOpensOne() throws Exception {
        openGeneralsTab();
        long[] listed = (long[]) Phone.get("GeneralPanel", "generalIds");
        assertTrue("the new role's first general is listed", listed.length >= 1);
        assertEquals(own()[0], listed[0]);
        assertEquals("his page is opened", listed[0], openFirstGeneral());
    }

    /** Job 68: the tavern button lists the offers (4635); FIRE on one shows him, "recruit" takes him into the fief (4648). */
    @Test
    public void b_tavernRecruitsAGeneralIntoTheFief() throws Exception {
        openGeneralsTab();
        int before = own().length;
        set("CityBuildMenu", "focusState", 1);
        key(Canvas.DOWN);
        expect("DOWN past the last general focuses the tavern button", () -> num(Phone.get("GeneralPanel", "focusArea")) == 1);
        key(Canvas.FIRE);
        expect("the tavern's offers arrive", () -> phase() == 1 && num(Phone.get("CityBuildMenu", "mode")) == 4
                && ((long[]) Phone.get("GeneralPanel", "itemIds")).length == 3);
        long offer = ((long[]) Phone.get("GeneralPanel", "itemIds"))[0];
        recruit = offer;
        key(Canvas.FIRE);
        expect("FIRE on the first offer shows him", () -> phase() == 17);
        choose("comGeneral", "comGeneral_recruit");
        expect("the offer is the fief's general now", () -> own().length == before + 1 && at(offer) >= 0);
        expect("the list shows him", () -> ((long[]) Phone.get("GeneralPanel", "generalIds")).length == before + 1);
        assertEquals(fief(), (long) (Long) Phone.call("GeneralRegistry", "fiefOf", 0, at(offer)));
    }

    /** Job 77: the name field of the general's page opens the rename page; the typed name is sent (4628) and shown. */
    @Test
    public void c_generalIsRenamed() throws Exception {
        long id = openGeneral(recruit);
        press(0);
        expect("the rename page opens", () -> phase() == 7);
        key(Canvas.FIRE);
        Phone.enter("\u5b50\u9f99");
        key(Canvas.DOWN);
        key(Canvas.FIRE);
        expect("the general has his new name", () -> "\u5b50\u9f99".equals(Phone.call("GeneralRegistry", "getName", 0, at(id))));
    }

    /** Job 75: practice costs copper by the hour (4643 prices it, 4642 starts it, status 5); cancelling (4645) makes him idle. */
    @Test
    public void d_generalPractisesAndStops() throws Exception {
        long id = openGeneral(recruit);
        long copper = (Long) Phone.call("GameState", "getCoins");
        press(3);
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
        choose("msgbox", "msgbox_ok");
        expect("cancelling makes him idle again", () -> status(id) == 0);
    }

    /** Job 79: dismissing takes two confirms (4644) and leaves him leaving (status 9); reinstating (4684) keeps him. */
    @Test
    public void e_generalIsDismissedAndReinstated() throws Exception {
        long id = openGeneral(recruit);
        press(4);
        choose("msgbox", "msgbox_ok");
        expect("the second confirm", () -> phase() == 27);
        choose("msgbox", "msgbox_ok");
        expect("the general is leaving", () -> status(id) == 9 && num(Phone.get("CityBuildMenu", "mode")) == 0);
        Phone.call("Painter", "hide");
        openGeneral(id);
        press(4);
        expect("reinstating asks first", () -> phase() == 29);
        choose("msgbox", "msgbox_ok");
        expect("the general stays", () -> status(id) == 0);
    }

    /** Job 72: the army tab's fill-up sends the soldiers he is to lead (4646); the troop table shows them, taken from the fief's idle soldiers. */
    @Test
    public void f_generalTakesSoldiersOfTheFief() throws Exception {
        long id = recruit;
        // the first general hands his swordsmen (type 1) to the fief's idle soldiers, the recruit takes them
        long first = own()[0];
        int led = num(Phone.call("DataTables", "getCount", first));
        Assume.assumeTrue("the first general leads swordsmen", led > 0 && num(Phone.call("DataTables", "getType", first)) == 1);
        Phone.call("GeneralPanel", "sendGeneralWithSoldier", first, 0, 1, 0);
        expect("the first general leads none", () -> num(Phone.call("DataTables", "getCount", first)) == 0);
        Phone.call("GeneralPanel", "sendGeneralWithSoldier", id, 0, 1, led);
        expect("the recruit leads " + led + " swordsmen", () -> num(Phone.call("DataTables", "getCount", id)) == led
                && num(Phone.call("DataTables", "getType", id)) == 1);
        Phone.call("Painter", "hide");
        Phone.call("GeneralPanel", "sendGeneralWithSoldier", id, 0, 1, 30000);
        expect("more than he may lead is refused", () -> Phone.call("Painter", "isDialogShown").equals(Boolean.TRUE));
        assertEquals(led, num(Phone.call("DataTables", "getCount", id)));
        Phone.call("Painter", "hide");
        Phone.call("GeneralPanel", "sendGeneralWithSoldier", first, 0, 1, led);
        expect("the idle soldiers are gone: the first general gets none back", () -> Phone.call("Painter", "isDialogShown").equals(Boolean.TRUE));
        Phone.call("Painter", "hide");
        Phone.call("GeneralPanel", "sendGeneralWithSoldier", id, 0, 1, 0);
        expect("the recruit gives them back", () -> num(Phone.call("DataTables", "getCount", id)) == 0);
        Phone.call("GeneralPanel", "sendGeneralWithSoldier", first, 0, 1, led);
        expect("the first general leads them again", () -> num(Phone.call("DataTables", "getCount", first)) == led);
    }

    /** Job 71: loyalty is raised for copper at the general's price a point (4639). */
    @Test
    public void g_loyaltyIsRaisedForCopper() throws Exception {
        long id = recruit;
        int loyalty = stat("loyalCur", id);
        long copper = (Long) Phone.call("GameState", "getCoins");
        int cost = num(Phone.call("GeneralRegistry", "costOf", 0, at(id), 10));
        Phone.call("GeneralPanel", "sendBuildQueueAdd", id, 0, 10, 0);
        expect("ten points more loyalty", () -> stat("loyalCur", id) == loyalty + 10);
        // the fief's production may credit a copper or two meanwhile
        long spent = copper - (Long) Phone.call("GameState", "getCoins");
        assertTrue("ten points at his price: " + cost + ", spent " + spent, spent <= cost && spent > cost - 5);
    }

    /** Jobs 70 and 69: an experience item (4630, sent by the item chooser) raises his level and gives free points; the points go to force, intellect and leadership (4640). */
    @Test
    public void h_experienceItemGivesPointsThatAreAllocated() throws Exception {
        long id = recruit;
        buy(40, 1);
        int level = stat("level", id);
        Phone.call("GeneralPanel", "sendGeneralItemUse", 4630, id, 40, 1);
        expect("the item raises his level", () -> stat("level", id) == level + 1 && held(40) == 0);
        int points = stat("freePoints", id);
        assertTrue("a new level gives free points", points >= 3);
        int force = stat("force", id);
        int intellect = stat("intel", id);
        Phone.call("GeneralPanel", "sendGeneralAddPointsBulk", id, 1, 1, 1);
        expect("the points are his", () -> stat("force", id) == force + 1 && stat("intel", id) == intellect + 1
                && stat("freePoints", id) == points - 3);
        Phone.call("Painter", "hide");
        Phone.call("GeneralPanel", "sendGeneralAddPointsBulk", id, 99, 0, 0);
        expect("more points than he has are refused", () -> Phone.call("Painter", "isDialogShown").equals(Boolean.TRUE));
        assertEquals(force + 1, stat("force", id));
    }

    /** Jobs 74 and 76: growth training takes an item a time (4725); a skill book teaches its skill once (4706). */
    @Test
    public void i_growthTrainingAndSkillBook() throws Exception {
        long id = recruit;
        buy(31, 1);
        int growth = stat("growth", id);
        send(4725, o -> { o.writeLong(id); o.writeShort(1); });
        expect("one growth more, the item used", () -> stat("growth", id) == growth + 1 && held(31) == 0);
        Phone.call("Painter", "hide");
        send(4725, o -> { o.writeLong(id); o.writeShort(1); });
        expect("without the item the mall is offered", () -> Phone.call("Painter", "isDialogShown").equals(Boolean.TRUE));
        assertEquals(growth + 1, stat("growth", id));
        Phone.call("Painter", "hide");
        buy(60, 2);
        send(4706, o -> { o.writeByte(0); o.writeLong(id); o.writeShort(60); });
        expect("the book's skill is in his first slot and the book is used", () -> {
            short[] skills = (short[]) Phone.call("GeneralRegistry", "getSkillLevels", id);
            return skills != null && skills[0] == 1 && held(60) == 1;
        });
        send(4706, o -> { o.writeByte(0); o.writeLong(id); o.writeShort(60); });
        Thread.sleep(1500);
        short[] skills = (short[]) Phone.call("GeneralRegistry", "getSkillLevels", id);
        assertEquals("a known skill is not learnt twice", -1, skills[1]);
        assertEquals("nor is the book used", 1, held(60));
    }
}
