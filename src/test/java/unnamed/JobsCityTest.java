package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The fief jobs against the stand-in: the fief map's building panel builds and calls work off,
 * the item shop and the mall sell items, items speed work up and boost a fief, the study
 * researches, the barracks recruit and soldiers are disbanded, wounded are priced for healing,
 * the garrison is listed. Each job goes out through the screen's own sender and is checked in
 * what the screen reads back (BuildingData, the bag, the balances).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsCityTest {

    interface Body {
        void write(DataOutputStream out) throws Exception;
    }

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

    /** No dialog or guide left by earlier tests holds the frame (the user has closed them). */
    @Before
    public void noDialogs() throws Exception {
        Phone.call("Painter", "hide");
        Phone.call("GuideScreen", "reset");
    }

    @After
    public void closeDialogs() throws Exception {
        Phone.call("Painter", "hide");
        set("FiefMapScreen", "mode", 0);
        Phone.call("GameStateMachine", "setState", 13);
    }

    // ===== helpers =====

    private static void expect(String what, Phone.Check check) throws Exception {
        assertTrue(what + " (state " + Phone.state() + ")", Phone.waitFor(20000, check));
    }

    private static void set(String type, String field, Object value) throws Exception {
        java.lang.reflect.Field f = Phone.type(type).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static long fief() throws Exception {
        return (Long) Phone.call("BuildingData", "getFiefId", 0);
    }

    private static int num(Object value) {
        return ((Number) value).intValue();
    }

    private static int state(int slot) throws Exception {
        return num(Phone.call("BuildingData", "getState", 0, slot));
    }

    private static int level(int slot) throws Exception {
        return num(Phone.call("BuildingData", "getLevel", 0, slot));
    }

    private static long buildingId(int slot) throws Exception {
        return (Long) Phone.call("BuildingData", "getBuildingId", 0, slot);
    }

    /** The first empty position of the fief past the hall. */
    private static int emptySlot() throws Exception {
        for (int s = 1; ; s++) {
            if (state(s) == 0) {
                return s;
            }
        }
    }

    private static int held(int item) throws Exception {
        return num(Phone.call("ExtraDataReader", "count", (long) item));
    }

    private static long silver() throws Exception {
        return (Long) Phone.call("GoldStats", "silver");
    }

    private static void send(int type, Body body) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        body.write(new DataOutputStream(bytes));
        Phone.call("NetSender", "send", (short) type, bytes.toByteArray());
    }

    /**
     * Buys items for silver: the chooser's buy asks the item shop for the item's offer (showMallList, 4352),
     * the buy dialog sends the purchase after its confirm (4354: long good, short count, byte 1 silver).
     */
    private static void buy(int item, int count) throws Exception {
        int before = held(item);
        Phone.call("CityBuildMenu", "showMallList", item);
        expect("the shop offers item " + item, () -> Phone.get("CityBuildMenu", "goodUids") != null
                && ((long[]) Phone.get("CityBuildMenu", "goodUids"))[0] == item);
        send(4354, o -> { o.writeLong(item); o.writeShort(count); o.writeByte(1); });
        expect(count + " of item " + item + " in the bag", () -> held(item) == before + count);
    }

    /** Builds a type on an empty position (4608 op 0) and speeds it to its end with a 1-hour token (4616). */
    private static int buildNow(int type) throws Exception {
        int slot = emptySlot();
        Phone.call("CityBuildMenu", "sendFiefMoveSimple", 0, fief(), slot, type);
        expect("type " + type + " is building on position " + slot, () -> state(slot) == 2);
        speedUp(slot);
        return slot;
    }

    private static void speedUp(int slot) throws Exception {
        buy(1, 1);
        Phone.call("CityBuildMenu", "sendItemUse", 4616, fief(), 1, buildingId(slot), (short) 1);
        expect("the speed-up token finishes the work on position " + slot, () -> state(slot) == 1);
    }

    /** Taps the button of a popup's group (ChatModule.press: the next update reports it activated) and waits till it is taken. */
    private static void press(String group, String button) throws Exception {
        Phone.call("GuideScreen", "reset");
        Phone.call("ChatModule", "press", group, button);
        expect(button + " is taken", () -> !button.equals(pressed(group)));
    }

    /** The button a group has queued as pressed and not yet reported. */
    private static Object pressed(String group) throws Exception {
        Object g = Phone.call("ChatModule", "find", group);
        if (g == null) {
            return null;
        }
        java.lang.reflect.Field f = g.getClass().getDeclaredField("pressed");
        f.setAccessible(true);
        return f.get(g);
    }

    /** Fief management (state 12) of the fief on a tab, as the main city's fief list opens it (Battle.openFief), then the tab picked. */
    private static void manage(int tab) throws Exception {
        Phone.call("GameStateMachine", "setPreviousState", 13);
        Phone.call("CityBuildMenu", "reset2");
        Phone.call("CityBuildMenu", "setSeed", fief());
        Phone.call("GameStateMachine", "setState", 12);
        Phone.call("CityBuildMenu", "setTab", 0);
        Thread.sleep(200);
        Phone.call("CityBuildMenu", "setTab", tab);
    }

    // ===== the jobs =====

    /** Jobs 64, 48, 51: an empty slot of the fief map opens the build list, FIRE builds, the popup's cancel calls it off. */
    @Test
    public void a_emptySlotBuildsFromTheListAndThePopupCancelsTheWork() throws Exception {
        int slot = emptySlot();
        long copper = (Long) Phone.call("GameState", "getCoins");
        // FiefMapScreen.setState for the selected slot
        Phone.call("CityBuildMenu", "cleanup");
        Phone.call("CityBuildMenu", "updateState", fief(), slot);
        set("FiefMapScreen", "subScreen", 0);
        set("FiefMapScreen", "mode", 4);
        assertEquals("an empty slot opens the build list", 4, num(Phone.get("CityBuildMenu", "menuState")));
        Phone.call("GuideScreen", "reset"); // the guide the fief map raises, closed
        Phone.key(Canvas.FIRE);
        expect("the first building of the list is under way", () -> state(slot) == 2);
        expect("its cost is paid", () -> (Long) Phone.call("GameState", "getCoins") < copper);

        Phone.call("Painter", "hide");
        Phone.call("CityBuildMenu", "cleanup");
        Phone.call("CityBuildMenu", "updateState", fief(), slot);
        set("FiefMapScreen", "mode", 4);
        assertEquals("a slot under work opens the popup", 1, num(Phone.get("CityBuildMenu", "menuState")));
        press("buildPop", "buildPop_cancel");
        assertEquals("cancel asks to confirm", 6, num(Phone.get("CityBuildMenu", "menuState")));
        press("cancelbuild", "cancelbuild_sure");
        expect("the cancelled new building leaves the slot empty", () -> state(slot) == 0);
        expect("the cost comes back", () -> (Long) Phone.call("GameState", "getCoins") >= copper);
    }

    /** Jobs 53, 52: the item shop offers an item, silver buys it, the token speeds an upgrade of the hall to its end. */
    @Test
    public void b_itemShopSellsForSilverAndATokenFinishesAnUpgrade() throws Exception {
        long before = silver();
        int held = held(1);
        buy(1, 2);
        short price = ((short[]) Phone.get("CityBuildMenu", "silverPrices"))[0];
        assertEquals("the token's price", 50, price);
        expect("the silver is paid", () -> silver() == before - 2 * price);

        Phone.call("CityBuildMenu", "sendFiefMoveSimple", 0, fief(), 0, 0);
        expect("the hall is upgrading", () -> state(0) == 2);
        Phone.call("CityBuildMenu", "sendItemUse", 4616, fief(), 1, buildingId(0), (short) 1);
        expect("the token finishes the upgrade", () -> state(0) == 1 && level(0) == 2);
        assertEquals("one token is used", held + 1, held(1));
    }

    /** Job 47: a copper boost item from the chooser raises the fief's copper output for its time. */
    @Test
    public void d_copperBoostItemRaisesTheFiefsOutput() throws Exception {
        buy(70, 1);
        Phone.call("CityBuildMenu", "openSelector", 7, 4610);
        short[] items = (short[]) Phone.get("CityBuildMenu", "itemIds");
        for (int i = 0; i < items.length; i++) {
            if (items[i] == 70) {
                set("CityBuildMenu", "selectedIndex3", i);
            }
        }
        Phone.call("CityBuildMenu", "requestFiefItemUse", 4610, fief(), 70);
        expect("the fief's copper is boosted by 25%", () -> ((short[]) Phone.get("BuildingData", "copperBoosts"))[0] == 25);
        assertTrue("the boost runs for a day", (Long) Phone.call("BuildingData", "getCopperBoostTime", 0, 0) > 23 * 3600L);
        expect("the item is used", () -> held(70) == 0);
    }

    /** Job 57: the study researches a tech for copper; the running research is called off and paid back. */
    @Test
    public void e_studyResearchesATechAndTheResearchIsCancelled() throws Exception {
        if (level(0) < 2) {
            Phone.call("CityBuildMenu", "sendFiefMoveSimple", 0, fief(), 0, 0);
            expect("the hall is upgrading", () -> state(0) == 2);
            speedUp(0);
        }
        int study = buildNow(3);
        try {
            long copper = (Long) Phone.call("GameState", "getCoins");
            Phone.call("CityBuildMenu", "sendTechResearch", fief(), study, 1, 1, 0, 0);
            expect("tech 1 is researched in the fief", () -> num(Phone.call("BuildingData", "getTechState", 1)) == 0
                    && (Long) Phone.call("BuildingData", "getTechCityId", 1) == fief());
            expect("its copper is paid", () -> (Long) Phone.call("GameState", "getCoins") <= copper - 1000);

            send(4676, o -> { o.writeLong(fief()); o.writeLong(buildingId(study)); o.writeShort(1); });
            expect("the research stops", () -> num(Phone.call("BuildingData", "getTechState", 1)) == 1);
            expect("the copper comes back", () -> (Long) Phone.call("GameState", "getCoins") >= copper);
        } finally {
            // the fief is left without a study, as it was found: the study is demolished (4608 op 1) and sped to its end
            Phone.call("CityBuildMenu", "sendFiefMoveSimple", 1, fief(), study, 3);
            expect("the study is being demolished", () -> state(study) == 3);
            buy(1, 1);
            Phone.call("CityBuildMenu", "sendItemUse", 4616, fief(), 1, buildingId(study), (short) 1);
            expect("the study is gone", () -> state(study) == 0);
        }
    }

    /** Jobs 54, 52, 55, 56: the barracks recruit, a token trains the queue at once, idle soldiers are disbanded, a queued order is cancelled. */
    @Test
    public void f_barracksRecruitSoldiersWhoAreDisbandedAndAnOrderIsCancelled() throws Exception {
        int barracks = buildNow(4);
        Phone.call("CityBuildMenu", "sendSoldierRecruit", fief(), barracks, 1, 2, 0);
        expect("two soldiers are queued", () -> Phone.call("BuildingData", "getQueueIds", 0, barracks) != null);
        buy(60, 1);
        Phone.call("CityBuildMenu", "sendItemUse", 4672, fief(), 60, buildingId(barracks), (short) 1);
        expect("the book (the recruit chooser's category) trains them: two idle soldiers", () -> num(Phone.call("BuildingData", "idleCount", 0, 1)) == 2);

        manage(3);
        send(4651, o -> { o.writeLong(fief()); o.writeShort(1); o.writeInt(1); });
        expect("one is disbanded", () -> num(Phone.call("BuildingData", "idleCount", 0, 1)) == 1);

        Phone.call("CityBuildMenu", "sendSoldierRecruit", fief(), barracks, 1, 1, 0);
        expect("a new order is queued", () -> Phone.call("BuildingData", "getQueueIds", 0, barracks) != null);
        long entry = ((long[]) Phone.call("BuildingData", "getQueueIds", 0, barracks))[0];
        Phone.call("CityBuildMenu", "sendSoldierRecruitCancel", fief(), buildingId(barracks), entry);
        expect("the order is cancelled", () -> Phone.call("BuildingData", "getQueueIds", 0, barracks) == null);
    }

    /**
     * Rules: recruiting past the barracks' queue is refused; a demolition (job 50) is called off like a build; with no
     * wounded nothing is healed; the garrison tab (job 60) lists the fief's generals.
     */
    @Test
    public void g_recruitQueueLimitHealingWithoutWoundedAndTheGarrisonList() throws Exception {
        int barracks = -1;
        for (int s = 1; s < 25 && barracks < 0; s++) {
            barracks = num(Phone.call("BuildingData", "getType", 0, s)) == 4 && state(s) == 1 ? s : -1;
        }
        if (barracks < 0) {
            barracks = buildNow(4);
        }
        int b = barracks;
        Phone.call("CityBuildMenu", "sendSoldierRecruit", fief(), b, 1, 1, 0);
        Phone.call("CityBuildMenu", "sendSoldierRecruit", fief(), b, 1, 1, 0);
        expect("the queue holds two orders", () -> Phone.call("BuildingData", "getQueueIds", 0, b) != null
                && ((long[]) Phone.call("BuildingData", "getQueueIds", 0, b)).length == 2);
        Phone.call("Painter", "hide");
        Phone.call("CityBuildMenu", "sendSoldierRecruit", fief(), b, 1, 1, 0);
        expect("a third order is refused: the queue is full", () -> Phone.get("Painter", "state").equals(Phone.get("Painter", "MESSAGE")));
        assertEquals(2, ((long[]) Phone.call("BuildingData", "getQueueIds", 0, b)).length);
        for (long entry : (long[]) Phone.call("BuildingData", "getQueueIds", 0, b)) {
            Phone.call("CityBuildMenu", "sendSoldierRecruitCancel", fief(), buildingId(b), entry);
        }
        expect("the orders are cancelled", () -> Phone.call("BuildingData", "getQueueIds", 0, b) == null);

        // job 50: the remove menu's one level (4608 op 1) starts the demolition; the popup's cancel (op 2) stops it
        Phone.call("CityBuildMenu", "sendFiefMoveSimple", 1, fief(), b, 4);
        expect("the barracks is being demolished", () -> state(b) == 3);
        Phone.call("CityBuildMenu", "sendFiefMoveSimple", 2, fief(), b, 4);
        expect("the demolition is called off", () -> state(b) == 1 && level(b) == 1);

        set("CityBuildMenu", "healText", null);
        Phone.call("CityBuildMenu", "sendCurePreInfo", fief(), -1, 0);
        expect("healing all is priced at nothing", () -> Phone.get("CityBuildMenu", "healText") != null);
        assertEquals(0L, Phone.get("CityBuildMenu", "goldAmount"));

        set("CityBuildMenu", "cityPopulation", -1);
        manage(6);
        expect("the garrison's places follow the hall's level", () -> num(Phone.get("CityBuildMenu", "cityPopulation")) == level(0));
    }

    /**
     * Jobs 101, 108: with the script mode 1 (the JAD's Display-Mode HighFull) the fief's scene loads into
     * MapScreen (state 9), and FIRE on a building opens its panel; mode 0 loads the fief map again.
     */
    @Test
    public void h_modeOneLoadsTheFiefIntoMapScreenWhereFireOpensABuilding() throws Exception {
        Phone.call("GameScriptManager", "setMode", (byte) 1);
        try {
            Phone.call("LoadingScreen", "setPendingSceneId", fief());
            Phone.call("LoadingScreen", "enterScene", 0);
            expect("the scene loads into MapScreen", () -> Phone.call("GuideScreen", "reset") == null && Phone.state() == 9 && (Long) Phone.get("MapScreen", "mapId") == fief());
            Phone.call("GuideScreen", "reset");
            set("MapScreen", "selectedIndex", (byte) 10); // the first building slot
            Phone.key(Canvas.FIRE);
            expect("FIRE opens the building's panel in the screen", () -> num(Phone.get("MapScreen", "menuAction")) == 8
                    && num(Phone.get("MapScreen", "mode")) == 1);
            assertEquals(fief(), Phone.call("CityBuildMenu", "getSeed"));
        } finally {
            set("MapScreen", "mode", (byte) 0);
            Phone.call("Painter", "hide");
            Phone.call("GuideScreen", "reset");
            Phone.call("GameScriptManager", "setMode", (byte) 0);
            Phone.call("LoadingScreen", "setPendingSceneId", fief());
            Phone.call("LoadingScreen", "enterScene", 0);
            // a guide the scene change raises (it holds the frame) is closed as the user closes it
            expect("mode 0 loads the fief map again", () -> Phone.call("GuideScreen", "reset") == null && Phone.state() == 13);
        }
    }

    /** A soft key of the phone (-6 left, -7 right), once the game has taken it. */
    private static void soft(int code) throws Exception {
        org.microemu.DisplayAccess display = org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(code);
        Thread.sleep(60);
        display.keyReleased(code);
        Phone.waitFor(20000, () -> (num(Phone.get("main.MainCanvas", "keyPressedBits")) & 0x60000) == 0
                && (num(Phone.get("Input", "pressedKeys")) & 0x60000) == 0);
        Thread.sleep(50);
    }

    /**
     * Jobs 104, 105 by keys: the fief map's RSK leads to the main screen, whose side menu (LSK) opens the
     * mall with the hot tab's goods and no box left over them; two Down presses bring the focus from the
     * side button to the goods, FIRE opens the buy dialog, whose buy asks for the pay type and a confirm
     * and buys for silver; the second purchase asks again. RSK and FIRE leave the mall, RSK on the main
     * screen goes back to the fief.
     */
    @Test
    public void c_mallSellsTwiceByKeysEachTimeWithItsPayTypeAndConfirm() throws Exception {
        soft(-7);
        expect("RSK leaves the fief map for the main screen", () -> Phone.call("GuideScreen", "reset") == null && Phone.state() == 6);
        Thread.sleep(500);
        for (int i = 0; i < 3 && !(Boolean) Phone.get("Battle", "sideOpen"); i++) {
            soft(-6);
            Phone.waitFor(3000, () -> (Boolean) Phone.get("Battle", "sideOpen"));
        }
        Phone.choose("hudSide", "hudSide7");
        expect("the side menu's mall opens with the hot tab's goods and no box over them", () -> Phone.state() == 28
                && num(Phone.call("CityIndex", "getCount", "malllist")) > 0 && !(Boolean) Phone.call("Painter", "isDialogShown"));
        // the frames can stall while the mall's images load: each press is awaited, or two presses merge into one
        Phone.key(Canvas.DOWN);
        expect("Down moves the focus from the first side button to the second", () -> num(Phone.get("MallScreen", "selectedTab")) == 6);
        Phone.key(Canvas.DOWN);
        expect("the next Down brings it to the goods", () -> num(Phone.get("MallScreen", "selectedTab")) == 1);
        for (int round = 1; round <= 2; round++) {
            long before = silver();
            int held = held(1);
            Phone.key(Canvas.FIRE);
            expect("FIRE on the first row opens the buy dialog", () -> num(Phone.get("MallScreen", "screenPhase")) == 4);
            Phone.key(Canvas.FIRE);
            expect("its buy asks for the pay type", () -> (Boolean) Phone.get("CityBuildMenu", "confirming"));
            Phone.choose("buytype", "buytype_silver");
            expect("purchase " + round + " asks to confirm", () -> (Boolean) Phone.get("CityBuildMenu", "awaitingConfirm"));
            Phone.key(Canvas.FIRE);
            expect("purchase " + round + " buys the speed-up token for silver", () -> held(1) == held + 1 && silver() == before - 50);
            expect("the purchase's message is shown", () -> num(Phone.get("MallScreen", "screenPhase")) == 20);
            Phone.key(Canvas.RIGHT);
            Phone.key(Canvas.FIRE);
            expect("its second button goes back to the goods", () -> num(Phone.get("MallScreen", "screenPhase")) == 2);
        }
        soft(-7);
        Phone.key(Canvas.FIRE);
        expect("RSK and FIRE leave the mall", () -> Phone.state() == 6);
        soft(-7);
        expect("RSK on the main screen enters the fief", () -> Phone.call("GuideScreen", "reset") == null && Phone.state() == 13);
    }
}
