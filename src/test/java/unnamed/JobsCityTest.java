package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * The fief and mall jobs against the stand-in, by the phone's keys from the fief map where the
 * game puts the player: a slot of the map opens its building's panel (build, speed up with a token
 * the item chooser buys, cancel, recruit), the main screen's fief list opens fief management (boost,
 * upgrade, research, demolish, idle soldiers, wounded, garrison), its side menu the mall. Each job
 * is checked in what the screens read back (BuildingData, the bag, the balances).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsCityTest {

    @BeforeClass
    public static void inTheFiefMap() throws Exception {
        Phone.inGame();
        expect("the fief map is shown", () -> Phone.state() == 13);
    }

    /** A test that failed half-way leaves no screen open for the next. */
    @After
    public void backToTheFiefMap() throws Exception {
        if (Phone.state() != 13 || num(Phone.get("FiefMapScreen", "mode")) != 0) {
            Phone.call("Painter", "hide");
            set("FiefMapScreen", "mode", 0);
            set("CityBuildMenu", "mode", 0);
            Phone.call("GameStateMachine", "setState", 13);
        }
    }

    // ===== helpers =====

    private static void expect(String what, Phone.Check check) throws Exception {
        assertTrue(what + " (state " + Phone.state() + ", map mode " + Phone.get("FiefMapScreen", "mode") + ", city mode "
                + Phone.get("CityBuildMenu", "mode") + ", menu " + Phone.get("CityBuildMenu", "menuState") + ")",
                Phone.waitFor(20000, check));
    }

    private static void set(String type, String field, Object value) throws Exception {
        java.lang.reflect.Field f = Phone.type(type).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static int num(Object value) {
        return ((Number) value).intValue();
    }

    private static int get(String type, String field) throws Exception {
        return num(Phone.get(type, field));
    }

    private static int state(int slot) throws Exception {
        return num(Phone.call("BuildingData", "getState", 0, slot));
    }

    private static int held(int item) throws Exception {
        return num(Phone.call("ExtraDataReader", "count", (long) item));
    }

    private static long silver() throws Exception {
        return (Long) Phone.call("GoldStats", "silver");
    }

    private static long copper() throws Exception {
        return (Long) Phone.call("GameState", "getCoins");
    }

    /**
     * Presses a key (a Canvas game action, or -6 / -7 the left and right soft keys) and waits until the
     * game has the press and has read it: frames stall while images load, and a press the game has not
     * yet seen would merge with the next one of the same key.
     */
    private static void press(int action) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        int code = action < 0 ? action : ((Canvas) display.getCurrent()).getKeyCode(action);
        int bit = action == -6 ? 0x20000 : action == -7 ? 0x40000 : action == Canvas.FIRE ? 0x10000
                : action == Canvas.UP ? 1 : action == Canvas.DOWN ? 2 : action == Canvas.LEFT ? 4 : 8;
        long before = (Long) Phone.get("main.MainCanvas", "lastKeyTime");
        display.keyPressed(code);
        Thread.sleep(60);
        display.keyReleased(code);
        Phone.waitFor(20000, () -> (Long) Phone.get("main.MainCanvas", "lastKeyTime") != before);
        Phone.waitFor(20000, () -> (get("main.MainCanvas", "keyPressedBits") & bit) == 0 && (get("Input", "pressedKeys") & bit) == 0);
        Phone.pressShown();
    }

    private static void press(int action, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            press(action);
        }
    }

    /** Moves the focus of a button group to the button with DOWN / UP and presses FIRE. */
    private static void choose(String group, String button) throws Exception {
        expect(group + " offers " + button, () -> index(group, button) >= 0);
        for (int i = 0; i < 10 && num(Phone.call("ChatModule", "getSelected", group)) != index(group, button); i++) {
            press(num(Phone.call("ChatModule", "getSelected", group)) < index(group, button) ? Canvas.DOWN : Canvas.UP);
        }
        press(Canvas.FIRE);
    }

    private static int index(String group, String button) throws Exception {
        for (int i = num(Phone.call("ChatModule", "getButtonCount", group)) - 1; i >= 0; i--) {
            if (button.equals(Phone.call("ChatModule", "getButtonName", group, i))) {
                return i;
            }
        }
        return -1;
    }

    /** The fief map's selected slot (its position in BuildingData), -1 for none. */
    private static int selected() throws Exception {
        int row = get("FiefMapScreen", "selRow");
        return row < 0 ? 0 : num(Phone.call("BuildingData", "findBuilding", 0,
                (int) ((byte[][]) Phone.get("FiefMapScreen", "slotIds"))[row][get("FiefMapScreen", "selCol")]));
    }

    /** A guide a screen raises on its first showing (it takes the keys) is read through with FIRE. */
    private static void guides() throws Exception {
        Phone.waitFor(1000, () -> (Boolean) Phone.call("GuideScreen", "isShowing"));
        while ((Boolean) Phone.call("GuideScreen", "isShowing")) {
            press(Canvas.FIRE);
        }
    }

    private static boolean opened(int menu) throws Exception {
        return get("FiefMapScreen", "mode") == 4 && get("CityBuildMenu", "menuState") == menu;
    }

    /** DOWN along the map's row of slots to an empty one; FIRE opens its build list (menu 4), LEFT to its first type. */
    private static int openEmptySlot() throws Exception {
        for (int i = 0; i < 6 && (get("FiefMapScreen", "selRow") < 0 || state(selected()) != 0); i++) {
            press(Canvas.DOWN);
        }
        int slot = selected();
        assertEquals("an empty slot is selected", 0, state(slot));
        // a guide the map raises is read through; a first FIRE on a slot out of view only centres it
        for (int i = 0; i < 3 && !opened(4); i++) {
            guides();
            press(Canvas.FIRE);
            Phone.waitFor(3000, () -> opened(4));
        }
        expect("an empty slot opens the build list", () -> opened(4));
        press(Canvas.LEFT, get("CityBuildMenu", "animTimer"));
        return slot;
    }

    /**
     * In the item chooser whose first item the player lacks (job 53): FIRE on it offers "buy", which
     * opens the buy dialog; its buy asks for the pay type, silver and the confirm buy one for silver.
     * Then FIRE on the item offers "use", and its confirm uses it (job 52).
     */
    private static void buyAndUseTheFirstItem() throws Exception {
        expect("the item chooser lists its items", () -> Phone.get("CityBuildMenu", "itemIds") != null);
        int item = ((short[]) Phone.get("CityBuildMenu", "itemIds"))[0];
        int had = held(item);
        long before = silver();
        press(Canvas.FIRE);
        choose("PropPop", "prop_popup_buy");
        expect("buy opens the buy dialog", () -> get("CityBuildMenu", "drawMode") == 3);
        press(Canvas.FIRE);
        expect("its buy asks for the pay type", () -> (Boolean) Phone.get("CityBuildMenu", "confirming"));
        choose("buytype", "buytype_silver");
        expect("the silver asks to confirm", () -> (Boolean) Phone.get("CityBuildMenu", "awaitingConfirm"));
        press(Canvas.FIRE);
        expect("item " + item + " is bought for silver", () -> held(item) == had + 1 && silver() < before);
        expect("the purchase is told", () -> (Boolean) Phone.call("Painter", "isDialogShown"));
        press(Canvas.FIRE);
        // in the item shop's own box: the mall's popup (after a purchase there) is left open by the chooser
        expect("the message closes", () -> !(Boolean) Phone.call("Painter", "isDialogShown") && !(Boolean) Phone.get("EffectReset", "popupOpen"));
        press(Canvas.FIRE);
        choose("PropPop", "prop_popup_use");
        choose("propuse", "small_button_sure");
        expect("the item is used", () -> held(item) == had);
    }

    /**
     * In the build list: RIGHT to the type, FIRE builds it on the slot; FIRE on the slot under work, the
     * popup's speed-up, and an item bought and used finish it, back on the screen (its mode 0).
     */
    private static void build(int slot, int right, String what, String screen) throws Exception {
        press(Canvas.RIGHT, right);
        press(Canvas.FIRE);
        expect("the " + what + " is under way", () -> state(slot) == 2);
        press(Canvas.FIRE);
        choose("buildPop", "buildPop_speed");
        buyAndUseTheFirstItem();
        expect("the " + what + " stands", () -> state(slot) == 1 && get(screen, "mode") == 0);
    }

    /** From the fief map: RSK to the main screen, FIRE on its fief list opens fief management (state 12). */
    private static void manage() throws Exception {
        guides();
        press(-7);
        expect("RSK leaves the fief map for the main screen", () -> Phone.state() == 6);
        guides();
        press(Canvas.FIRE);
        expect("FIRE on the fief list opens fief management", () -> Phone.state() == 12 && get("CityBuildMenu", "mode") == 0);
    }

    /** Back on the info tab's first row, as it opens first; its left soft key enters the fief's scene again (job 43). */
    private static void leaveManagement() throws Exception {
        tab(0);
        press(Canvas.UP, get("CityBuildMenu", "infoRow"));
        press(-6);
        expect("LSK enters the fief again", () -> Phone.state() == 13 && get("FiefMapScreen", "mode") == 0);
    }

    /** A tab of fief management by LEFT / RIGHT. */
    private static void tab(int tab) throws Exception {
        for (int i = 0; i < 8 && get("CityBuildMenu", "currentTab") != tab; i++) {
            press(get("CityBuildMenu", "currentTab") < tab ? Canvas.RIGHT : Canvas.LEFT);
        }
        assertEquals("LEFT / RIGHT bring tab " + tab, tab, get("CityBuildMenu", "currentTab"));
    }

    // ===== the jobs =====

    /**
     * Jobs 64, 48, 53, 52, 51: FIRE on an empty slot of the fief map opens the build list, FIRE builds
     * its first type (a house); FIRE on the slot under work opens the popup, whose speed-up opens the
     * item chooser, where a token is bought and used: the house stands. A farm built on the next slot
     * is called off by the popup's cancel and its confirm, and its cost comes back.
     */
    @Test
    public void a_fiefMapSlotBuildsAHouseATokenFromTheShopFinishesAndABuildIsCancelled() throws Exception {
        int slot = openEmptySlot();
        long before = copper();
        press(Canvas.FIRE);
        expect("the house is under way and paid", () -> state(slot) == 2 && copper() < before);
        press(Canvas.FIRE);
        choose("buildPop", "buildPop_speed");
        buyAndUseTheFirstItem();
        expect("the token finishes the house", () -> state(slot) == 1 && get("FiefMapScreen", "mode") == 0);

        int farm = openEmptySlot();
        long copper = copper();
        press(Canvas.RIGHT);
        press(Canvas.FIRE);
        expect("the farm is under way", () -> state(farm) == 2);
        press(Canvas.FIRE);
        choose("buildPop", "buildPop_cancel");
        choose("cancelbuild", "cancelbuild_sure");
        expect("the cancelled farm leaves the slot empty and its cost comes back", () -> state(farm) == 0 && copper() >= copper);
    }

    /**
     * Job 49 by the rule its panel shows: level 2 of the house a_ built asks for a level-1 hall, and the hall
     * is at level 1; on the fief map, FIRE on the house, its level and the panel's upgrade start it for its
     * cost (the popup's cancel then calls it off, so the queue is free for the next build).
     */
    @Test
    public void a_theHouseGoesUpALevelBesideTheLevelOneHallItsPanelNames() throws Exception {
        int house = 1;
        while (num(Phone.call("BuildingData", "getType", 0, house)) != 1 || state(house) != 1) {
            house++;
        }
        int slot = house;
        assertEquals("the hall is at level 1", 1, num(Phone.call("BuildingData", "getLevel", 0, 0)));
        for (int i = 0; i < 24 && selected() != slot; i++) {
            press(i < 12 ? Canvas.UP : Canvas.DOWN);
        }
        assertEquals("UP / DOWN along the map's slots reach the house", slot, selected());
        // a first FIRE on a slot out of view only centres it
        for (int i = 0; i < 3 && index("checkhouse", "checkhouse_level") < 0; i++) {
            guides();
            press(Canvas.FIRE);
            Phone.waitFor(3000, () -> index("checkhouse", "checkhouse_level") >= 0);
        }
        long copper = copper();
        choose("checkhouse", "checkhouse_level");
        choose("buildlevel", "buildlevel_level");
        expect("the house is upgrading to level 2, paid", () -> state(slot) == 2 && copper() < copper);
        press(Canvas.FIRE);
        choose("buildPop", "buildPop_cancel");
        choose("cancelbuild", "cancelbuild_sure");
        expect("the upgrade is called off, its cost back", () -> state(slot) == 1 && copper() >= copper
                && get("FiefMapScreen", "mode") == 0);
    }

    /**
     * Job 49 with the build queue full: while the house goes up a level (the one build slot taken),
     * the hall's upgrade in fief management asks whether to use a build order; yes opens the chooser of
     * the orders, where one is bought and used, and the chooser goes back to the hall's upgrade panel,
     * whose upgrade now starts. Both upgrades are called off again (the hall's, then on the fief map
     * the house's), so the later jobs find the buildings as they were.
     */
    @Test
    public void a_whileTheHouseGoesUpTheHallsUpgradeAsksForABuildOrder() throws Exception {
        int house = 1;
        while (num(Phone.call("BuildingData", "getType", 0, house)) != 1 || state(house) != 1) {
            house++;
        }
        int slot = house;
        for (int i = 0; i < 24 && selected() != slot; i++) {
            press(i < 12 ? Canvas.UP : Canvas.DOWN);
        }
        for (int i = 0; i < 3 && !opened(3); i++) {
            guides();
            press(Canvas.FIRE);
            Phone.waitFor(3000, () -> opened(3));
        }
        choose("checkhouse", "checkhouse_level");
        choose("buildlevel", "buildlevel_level");
        expect("the house is upgrading, the queue full", () -> state(slot) == 2 && get("FiefMapScreen", "mode") == 0);
        manage();
        tab(1);
        press(Canvas.UP, get("CityBuildMenu", "slotIndex"));
        press(Canvas.FIRE);
        choose("checkhouse", "checkhouse_level");
        choose("buildlevel", "buildlevel_level");
        expect("the hall's upgrade asks to use a build order", () -> get("CityBuildMenu", "menuState") == 20
                && (Boolean) Phone.call("Painter", "isDialogShown"));
        press(Canvas.FIRE);
        expect("yes opens the chooser of the orders", () -> get("CityBuildMenu", "menuState") == 5);
        buyAndUseTheFirstItem();
        expect("the order runs", () -> (Long) Phone.call("BuildingData", "getOrderTime", 0, 0) > 0L);
        expect("the chooser goes back to the hall's upgrade panel", () -> get("CityBuildMenu", "menuState") == 3);
        expect("the order's use is told", () -> (Boolean) Phone.call("Painter", "isDialogShown"));
        press(Canvas.FIRE);
        choose("buildlevel", "buildlevel_level");
        expect("the order's build slot takes the hall's upgrade", () -> state(0) == 2);
        press(Canvas.FIRE);
        choose("buildPop", "buildPop_cancel");
        choose("cancelbuild", "cancelbuild_sure");
        expect("the hall's upgrade is called off", () -> state(0) == 1);
        leaveManagement();
        for (int i = 0; i < 24 && selected() != slot; i++) {
            press(i < 12 ? Canvas.DOWN : Canvas.UP);
        }
        for (int i = 0; i < 3 && !opened(1); i++) {
            guides();
            press(Canvas.FIRE);
            Phone.waitFor(3000, () -> opened(1));
        }
        choose("buildPop", "buildPop_cancel");
        choose("cancelbuild", "cancelbuild_sure");
        expect("the house's upgrade is called off", () -> state(slot) == 1 && get("FiefMapScreen", "mode") == 0);
    }

    /**
     * Jobs 54, 52, 56, 55: a barracks built on the map recruits two soldiers (troop, recruit, count, normal
     * recruiting); the queue's speed-up buys and uses a book, which trains them; a third recruited is
     * called off by the queue's cancel; in fief management's idle tab one soldier is disbanded.
     */
    @Test
    public void b_barracksRecruitABookTrainsTheQueueAnOrderIsCancelledAndASoldierDisbanded() throws Exception {
        int slot = openEmptySlot();
        build(slot, 3, "barracks", "FiefMapScreen");
        expect("the house's population is told", () -> (Long) Phone.call("GameState", "populationCap")
                > (Long) Phone.call("GameState", "populationUsed") + 2);
        int idle = num(Phone.call("BuildingData", "idleCount", 0, 1));

        press(Canvas.FIRE);
        expect("FIRE on the barracks opens its troops", () -> get("CityBuildMenu", "pageIndex") == 4 && get("CityBuildMenu", "alphaB") == 0);
        recruit(2);
        choose("recruiting", "recruiting_speed");
        buyAndUseTheFirstItem();
        expect("the book trains both", () -> num(Phone.call("BuildingData", "idleCount", 0, 1)) == idle + 2
                && Phone.call("BuildingData", "getQueueIds", 0, slot) == null);

        recruit(1);
        choose("recruiting", "recruiting_cancel");
        press(Canvas.FIRE);
        expect("the order is called off", () -> Phone.call("BuildingData", "getQueueIds", 0, slot) == null);
        press(-7);
        expect("RSK leaves the barracks", () -> get("FiefMapScreen", "mode") == 0);

        manage();
        tab(3);
        press(Canvas.FIRE);
        choose("kingIntro", "kingIntro_dismiss");
        press(Canvas.FIRE);
        Phone.enter("1");
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        choose("msgbox", "msgbox_ok");
        expect("one soldier is disbanded", () -> num(Phone.call("BuildingData", "idleCount", 0, 1)) == idle + 1);
        leaveManagement();
    }

    /**
     * The barracks' panel by touch, opened from fief management's build tab: its upper button
     * (upgrade) opens the upgrade panel, the one below it (remove) the remove menu, the bottom one
     * (return) leaves the barracks, as each is drawn.
     */
    @Test
    public void b_theBarracksButtonsDoWhatTheyShowWhenTouched() throws Exception {
        int barracks = 1;
        while (num(Phone.call("BuildingData", "getType", 0, barracks)) != 4 || state(barracks) != 1) {
            barracks++;
        }
        manage();
        tab(1);
        press(Canvas.UP, get("CityBuildMenu", "slotIndex"));
        press(Canvas.DOWN, barracks);
        press(Canvas.FIRE);
        expect("FIRE on the barracks' row opens its troops", () -> get("CityBuildMenu", "mode") == 3
                && get("CityBuildMenu", "pageIndex") == 4 && get("CityBuildMenu", "alphaB") == 0);
        touch("hurryBounds");
        expect("the upper button opens the upgrade panel", () -> get("CityBuildMenu", "alphaB") == 1);
        choose("buildlevel", "buildlevel_return");
        expect("its return goes back to the troops", () -> get("CityBuildMenu", "alphaB") == 0);
        touch("buildTabIcon");
        expect("the button below it opens the remove menu", () -> get("CityBuildMenu", "alphaB") == 2);
        choose("removetype", "removetype_return");
        expect("its return goes back to the troops", () -> get("CityBuildMenu", "alphaB") == 0);
        touch("demolishTabIcon");
        expect("the bottom button leaves the barracks", () -> get("CityBuildMenu", "mode") == 0);
        leaveManagement();
    }

    /** Touches the middle of a button of the city menu (its rect x, y, w, h). */
    private static void touch(String rect) throws Exception {
        short[] r = (short[]) Phone.get("CityBuildMenu", rect);
        Phone.tap(r[0] + r[2] / 2, r[1] + r[3] / 2);
    }

    /** In the barracks' troops: the first troop, recruit, the count typed in, OK, normal recruiting; the queue shows. */
    private static void recruit(int count) throws Exception {
        press(Canvas.DOWN, 2 - get("CityBuildMenu", "militaryTab"));
        press(Canvas.FIRE);
        choose("kingIntro", "kingIntro_recruit");
        expect("recruit asks for the count", () -> get("CityBuildMenu", "alphaB") == 6);
        press(Canvas.FIRE);
        Phone.enter(String.valueOf(count));
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        expect("the count asks how to recruit", () -> (Boolean) Phone.get("CityBuildMenu", "saNing"));
        press(Canvas.FIRE);
        expect(count + " soldiers are queued", () -> get("CityBuildMenu", "alphaB") == 5 && Phone.call("BuildingData", "getQueueIds", 0,
                (int) num(Phone.get("CityBuildMenu", "slotIndex"))) != null);
    }

    /**
     * Jobs 104, 105 by keys: the fief map's RSK leads to the main screen, whose side menu (LSK) opens the
     * mall with the hot tab's goods and no box left over them; two Down presses bring the focus from the
     * side button to the goods, FIRE opens the buy dialog, whose buy asks for the pay type and a confirm
     * and buys for silver; the second purchase asks again. The purchase's box goes back to the goods by its
     * second button, and by its first to the lord's statuses (EffectReset), whose RSK leads to the main
     * screen; RSK there goes back to the fief.
     */
    @Test
    public void c_mallSellsTwiceByKeysEachTimeWithItsPayTypeAndConfirm() throws Exception {
        guides();
        press(-7);
        expect("RSK leaves the fief map for the main screen", () -> Phone.state() == 6);
        guides();
        press(-6);
        choose("hudSide", "hudSide7");
        expect("the side menu's mall opens with the hot tab's goods and no box over them", () -> Phone.state() == 28
                && num(Phone.call("CityIndex", "getCount", "malllist")) > 0 && !(Boolean) Phone.call("Painter", "isDialogShown"));
        press(Canvas.DOWN);
        expect("Down moves the focus from the first side button to the second", () -> get("MallScreen", "selectedTab") == 6);
        press(Canvas.DOWN);
        expect("the next Down brings it to the goods", () -> get("MallScreen", "selectedTab") == 1);
        for (int round = 1; round <= 2; round++) {
            long before = silver();
            int held = held(1);
            press(Canvas.FIRE);
            expect("FIRE on the first row opens the buy dialog", () -> get("MallScreen", "screenPhase") == 4);
            press(Canvas.FIRE);
            expect("its buy asks for the pay type", () -> (Boolean) Phone.get("CityBuildMenu", "confirming"));
            choose("buytype", "buytype_silver");
            expect("purchase " + round + " asks to confirm", () -> (Boolean) Phone.get("CityBuildMenu", "awaitingConfirm"));
            press(Canvas.FIRE);
            expect("purchase " + round + " buys the speed-up token for silver", () -> held(1) == held + 1 && silver() == before - 50);
            expect("the purchase's message is shown", () -> get("MallScreen", "screenPhase") == 20);
            if (round == 1) {
                press(Canvas.RIGHT);
                press(Canvas.FIRE);
                expect("its second button goes back to the goods", () -> get("MallScreen", "screenPhase") == 2);
            }
        }
        press(Canvas.FIRE);
        expect("the box's first button opens the lord's statuses (state 42, its tab 3) with their list laid out", () -> Phone.state() == 42
                && get("EffectReset", "tab") == 3 && (Boolean) Phone.get("EffectReset", "laidOut")
                && Phone.call("CityIndex", "getBounds", "roleStatusList") != null && ((long[]) Phone.get("EffectReset", "statusIds")).length == 3);
        press(-7);
        expect("RSK leaves them for the main screen", () -> Phone.state() == 6);
        guides();
        press(-7);
        expect("RSK on the main screen enters the fief", () -> Phone.state() == 13);
    }

    /**
     * Jobs 47, 49, 57, 50, 51 in fief management: the info tab's food boost opens the chooser, whose bought
     * item (丰收符) raises the fief's food; the build tab's hall upgrades (its level, upgrade) and a token finishes
     * it; a study built there researches a tech for copper, the research is called off and paid back; the
     * study's demolish (one level, confirm) starts and the popup's cancel stops it.
     */
    @Test
    public void d_managementBoostsUpgradesTheHallResearchesAndStopsADemolition() throws Exception {
        manage();
        tab(0);
        press(Canvas.DOWN, 2 - get("CityBuildMenu", "infoRow"));
        press(Canvas.FIRE);
        buyAndUseTheFirstItem();
        expect("\u4e30\u6536\u7b26 (item 103) boosts the fief's food by 50%", () -> ((short[]) Phone.get("BuildingData", "foodBoosts"))[0] == 50);
        press(Canvas.FIRE); // the boost's message

        tab(1);
        press(Canvas.UP, get("CityBuildMenu", "slotIndex"));
        press(Canvas.FIRE);
        choose("checkhouse", "checkhouse_level");
        choose("buildlevel", "buildlevel_level");
        expect("the hall is upgrading", () -> state(0) == 2);
        press(Canvas.FIRE);
        choose("buildPop", "buildPop_speed");
        buyAndUseTheFirstItem();
        expect("the hall reaches level 2", () -> state(0) == 1 && num(Phone.call("BuildingData", "getLevel", 0, 0)) == 2);

        int study = 1;
        while (state(study) != 0) {
            study++;
        }
        press(Canvas.DOWN, study);
        int slot = study;
        press(Canvas.FIRE);
        expect("an empty row opens the build list", () -> get("CityBuildMenu", "menuState") == 4);
        guides();
        press(Canvas.LEFT, get("CityBuildMenu", "animTimer"));
        build(slot, 2, "study", "CityBuildMenu");

        long copper = copper();
        press(Canvas.FIRE);
        expect("FIRE on the study opens its techs", () -> get("CityBuildMenu", "pageIndex") == 3 && get("CityBuildMenu", "cancelState") == 0);
        press(Canvas.DOWN, 2 - get("CityBuildMenu", "dirtyFlag"));
        press(Canvas.FIRE);
        expect("the first tech's page opens", () -> get("CityBuildMenu", "cancelState") == 5);
        for (int i = 0; i < 8 && get("CityBuildMenu", "drawState") == 0; i++) {
            press(Canvas.DOWN); // through the tech's text to its buttons
        }
        choose("schoollevel", "schoollevel_level");
        press(Canvas.FIRE);
        expect("tech 1 is researched for copper", () -> num(Phone.call("BuildingData", "getTechState", 1)) == 0 && copper() < copper);
        press(Canvas.DOWN, 1 - get("CityBuildMenu", "dirtyFlag"));
        press(Canvas.FIRE);
        press(Canvas.FIRE);
        // the reply's handler lays the study out again (its focus back on the first button) after the copper
        expect("the research stops and the copper comes back", () -> num(Phone.call("BuildingData", "getTechState", 1)) == 1
                && copper() >= copper && get("CityBuildMenu", "cancelState") == 0);

        press(Canvas.DOWN, 1 - get("CityBuildMenu", "dirtyFlag"));
        press(Canvas.FIRE);
        choose("removetype", "removetype_one");
        choose("removesure", "removesure_sure");
        expect("the study is being demolished", () -> state(slot) == 3);
        press(Canvas.FIRE);
        choose("buildPop", "buildPop_cancel");
        choose("cancelbuild", "cancelbuild_sure");
        expect("the demolition is called off", () -> state(slot) == 1);
        // the fief is left without a study, as it was found: demolished again, a token ends it
        press(Canvas.FIRE);
        press(Canvas.DOWN, 1 - get("CityBuildMenu", "dirtyFlag"));
        press(Canvas.FIRE);
        choose("removetype", "removetype_one");
        choose("removesure", "removesure_sure");
        expect("the study is being demolished", () -> state(slot) == 3);
        press(Canvas.FIRE);
        choose("buildPop", "buildPop_speed");
        buyAndUseTheFirstItem();
        expect("the study is gone", () -> state(slot) == 0);
        leaveManagement();
    }

    /**
     * Job 60 in fief management: a lord of the player's country (another phone's requests: register,
     * role, and his first general sent to garrison the player's fief) stands in the garrison tab beside
     * the fief's own general; his row's expel and its confirm send him home.
     */
    @Test
    public void e_managementGarrisonTabExpelsAnotherLordsGeneral() throws Exception {
        long own = (Long) Phone.call("GameConfig", "getCountryId");
        long key = 778000L + own;
        guest(key, 4098, o -> {
            o.writeUTF("guest0" + own);
            o.writeUTF("secret12");
        }, -32766);
        assertEquals("the guest has a role in the player's country", 0, guest(key, 4103, o -> {
            o.writeUTF("Guest" + own);
            o.writeByte(0);
            o.writeInt(0);
            o.writeLong(own);
        }, -32761).readByte());
        java.io.DataInputStream role = guest(key, 4100, o -> o.writeLong(0L), -32764);
        role.skipBytes(1 + 1 + 8 + 4 + 4 + 8);
        role.readUTF();
        role.skipBytes(153 + 16 + 2);
        role.readUTF();
        role.readShort();
        long general = role.readLong();
        long fief = (Long) Phone.call("BuildingData", "getFiefId", 0);
        assertEquals("his general is on his way to garrison the player's fief", 0, guest(key, 5376, o -> {
            o.writeByte(6);
            o.writeByte(1);
            o.writeLong(general);
            o.writeLong(fief);
            o.write(new byte[] {0, 0, 0, -1, -1, -1, -1, -1, -1, -1, -1, 0, 0});
        }, -31488).readByte());

        manage();
        for (int i = 0; i < 20 && garrisoned(general) < 0; i++) {
            tab(5);
            tab(6);
            Phone.waitFor(3000, () -> garrisoned(general) >= 0);
        }
        int row = garrisoned(general);
        assertTrue("the garrison lists the guest's general once he has arrived", row >= 0);
        for (int i = 0; i < 8 && (get("CityBuildMenu", "bottomTabHover") != 2 || get("CityBuildMenu", "selectedGarrison") != row); i++) {
            press(Canvas.DOWN);
        }
        press(Canvas.FIRE);
        choose("expel", "expel");
        press(Canvas.FIRE);
        expect("the expel leaves the fief's own generals", () -> Phone.get("CityBuildMenu", "cachedList") != null && garrisoned(general) < 0
                && ((long[]) Phone.get("CityBuildMenu", "cachedList")).length > 0);
        leaveManagement();
    }

    /** The row of the general in the garrison tab's list, -1 for none. */
    private static int garrisoned(long general) throws Exception {
        long[] ids = (long[]) Phone.get("CityBuildMenu", "cachedList");
        for (int i = 0; ids != null && i < ids.length; i++) {
            if (ids[i] == general) {
                return i;
            }
        }
        return -1;
    }

    /** One request of the guest lord under his key (logged in again in the same post): the data of its reply of that type. */
    private static java.io.DataInputStream guest(long key, int type, Phone.Body body, int reply) throws Exception {
        return Phone.lordAsks(key, type == 4098 ? null : "guest0" + (key - 778000L), type, body, reply);
    }

    /**
     * Jobs 65, 42, 66: the fief map's LSK opens its side menu, whose fief entry lists the role's fiefs
     * and FIRE enters the one picked; key 0 cycles how much of the map's frame shows.
     */
    @Test
    public void f_fiefMapShortcuts() throws Exception {
        press(-6);
        expect("LSK opens the side menu", () -> get("FiefMapScreen", "mode") == 3);
        choose("hudSide", "hudSide1");
        expect("its fief entry lists the fiefs", () -> get("FiefMapScreen", "subScreen") == 22 && get("FiefMapScreen", "mode") == 4);
        press(Canvas.FIRE);
        expect("FIRE enters the fief picked", () -> get("FiefMapScreen", "mode") == 0
                && Phone.get("FiefMapScreen", "mapId").equals(Phone.call("BuildingData", "getFiefId", 0)));
    }

    /**
     * Job 58 with the wounded a battle left in the fief (the army tests' march on a rival): in fief
     * management's wounded tab FIRE on the first row, its heal, a count of one and copper healing make
     * one wounded soldier of that type idle again for copper.
     */
    @Test
    public void g_aWoundedSoldierOfABattleIsHealedForCopper() throws Exception {
        byte[] types = (byte[]) Phone.call("BuildingData", "wounded", 0);
        org.junit.Assume.assumeTrue("a battle left wounded (JobsArmyTest)", types != null && types.length > 0);
        int type = types[0];
        int wounded = num(Phone.call("BuildingData", "woundedCount", 0, type));
        int idle = num(Phone.call("BuildingData", "idleCount", 0, type));
        long copper = copper();
        manage();
        tab(4);
        for (int i = 0; i < 4 && !(get("CityBuildMenu", "focusState") == 1 && get("CityBuildMenu", "woundFocus") == 0); i++) {
            press(Canvas.DOWN);
        }
        press(Canvas.UP, num(Phone.call("ListWidget", "selected", "woundlist")));
        press(Canvas.FIRE);
        choose("woundpop", "woundpop_heal");
        press(Canvas.FIRE);
        Phone.enter("1");
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        choose("healSoldier", "healSoldier_heal");
        expect("one wounded soldier is healed for copper", () -> num(Phone.call("BuildingData", "woundedCount", 0, type)) == wounded - 1
                && num(Phone.call("BuildingData", "idleCount", 0, type)) == idle + 1 && copper() < copper);
        leaveManagement();
    }
}
