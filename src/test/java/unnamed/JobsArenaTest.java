package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * The arena (state 84) and VIP (state 83) jobs, opened from the main screen's side menu
 * as a user opens them, against the in-process stand-in: the real requests go out, and the tests
 * read what the screens show from the replies.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsArenaTest {

    /** Side-menu entries of the main screen: the five functions, then messages, army, mall, VIP, arena. */
    private static final int VIP_ENTRY = 8;
    private static final int ARENA_ENTRY = 9;

    @BeforeClass
    public static void inGame() throws Exception {
        Phone.inGame();
    }

    // ===== the client =====

    static int number(Object value) {
        return ((Number) value).intValue();
    }

    static Object arenaField(String field) throws Exception {
        return Phone.get("ArenaMenu", field);
    }

    static int arena() throws Exception {
        return number(arenaField("state"));
    }

    private static void set(String type, String field, Object value) throws Exception {
        Field f = Phone.type(type).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    static void expect(String what, Phone.Check check) throws Exception {
        assertTrue(what + " (state " + Phone.state() + ", arena " + arena() + ")", Phone.waitFor(20000, check));
    }

    static boolean dialog() throws Exception {
        return (Boolean) Phone.call("Painter", "isDialogShown");
    }

    private static boolean sent(int type) throws Exception {
        return ((java.util.Vector<?>) Phone.get("NetSender", "types")).contains(Short.valueOf((short) type));
    }

    static void rightSoftKey() throws Exception {
        Phone.softKey(false);
    }

    /** From the fief map (RSK) or the main screen: LSK opens the side menu, DOWN walks to the entry, FIRE. */
    private static void menu(int entry) throws Exception {
        Phone.call("GuideScreen", "reset");
        Phone.sideMenu(entry, () -> { });
    }

    /** The message the screen shows, answered with FIRE (its first button). */
    private static void answer() throws Exception {
        expect("a message is shown", JobsArenaTest::dialog);
        Phone.key(Canvas.FIRE);
        expect("the message closes", () -> !dialog());
    }

    static void openArena() throws Exception {
        // a frame stalled on a picture download may let the loading back to the main screen close the menu under the press: press again
        for (int i = 0; i < 3; i++) {
            menu(ARENA_ENTRY);
            if (Phone.waitFor(10000, () -> Phone.state() == 84)) {
                break;
            }
        }
        expect("the arena opens", () -> Phone.state() == 84 && arena() == 0 && !dialog());
    }

    private static int indexOf(int[] order, int value) {
        for (int i = 0; i < order.length; i++) {
            if (order[i] == value) {
                return i;
            }
        }
        return value;
    }

    /** What a key moves in the arena: its focus fields and the selected rows of its lists. */
    private static String focus() throws Exception {
        StringBuilder b = new StringBuilder();
        for (String f : new String[] {"menuIndex", "toplistFocus", "recordSelectState", "formationFocus", "strategySelected",
                "genListFocus", "solidFocus", "shopFocus", "shopDetailFocus"}) {
            b.append(arenaField(f)).append(' ');
        }
        for (String list : new String[] {"ArenaMainMenuAttList", "ArenaToplist", "ArenaRecordList", "ArenaGenChooseList",
                "ArenaSolidChooseList", "ArenaShopMianItem", "VIP_FUNC_ITEMLIST"}) {
            b.append(Phone.call("CityIndex", "getSelected", list)).append(' ');
        }
        return b.toString();
    }

    /** A key, and a wait for what it moves (a press may reach the canvas only after the key is up, behind a slow frame). */
    static void step(int key) throws Exception {
        String before = focus();
        Phone.key(key);
        Phone.waitFor(3000, () -> !focus().equals(before));
    }

    /** DOWN or UP until the screen's focus field is the target; the order is the one its keys walk (none: by value). */
    static void walk(String field, int target, int... order) throws Exception {
        for (int i = 0; i < 40; i++) {
            int at = number(arenaField(field));
            if (at == target) {
                return;
            }
            step(indexOf(order, target) > indexOf(order, at) ? Canvas.DOWN : Canvas.UP);
        }
        throw new AssertionError(field + " does not reach " + target + " by keys");
    }

    /** DOWN or UP until the focused list's selected row is the row. */
    static void row(String list, int row) throws Exception {
        for (int i = 0; i < 40; i++) {
            int at = number(Phone.call("CityIndex", "getSelected", list));
            if (at == row) {
                return;
            }
            step(at < row ? Canvas.DOWN : Canvas.UP);
        }
        throw new AssertionError(list + " does not reach row " + row + " by keys");
    }

    /**
     * Walks the arena menu's focus to the item (0-6 buttons, 7 the opponent list, 8 close) and fires it. DOWN runs
     * 0-3, the list, 4-6, close, 0; between the top and the bottom buttons the way round the close icon is taken,
     * as an empty list lets no key through it.
     */
    static void item(int item) throws Exception {
        expect("the arena menu", () -> arena() == 0 && !dialog());
        int[] order = {0, 1, 2, 3, 7, 4, 5, 6, 8};
        for (int i = 0; i < 40 && number(arenaField("menuIndex")) != item; i++) {
            int at = number(arenaField("menuIndex"));
            boolean top = at <= 3, toTop = item <= 3;
            boolean down = at != 7 && item != 7 && top != toTop ? !top : indexOf(order, item) > indexOf(order, at);
            step(down ? Canvas.DOWN : Canvas.UP);
        }
        assertEquals("the focus reaches the item by keys", item, number(arenaField("menuIndex")));
        Phone.key(Canvas.FIRE);
    }

    /** RSK on the arena's menu (it selects the close icon and fires it): back to the main screen through the loading. */
    static void closeArena() throws Exception {
        expect("the arena menu without a message", () -> arena() == 0 && !dialog());
        rightSoftKey();
        expect("closing the arena returns to the main screen", () -> Phone.state() == 6);
    }

    // ===== a second lord in the arena, by the stand-in's own passport and game channel =====

    private static byte[] http(String path, byte[] post) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Phone.get("ChannelInfo", "baseUrl") + path).openConnection();
        if (post != null) {
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            OutputStream out = c.getOutputStream();
            out.write(post);
            out.close();
        }
        InputStream in = c.getInputStream();
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0; ) {
            all.write(b);
        }
        return all.toByteArray();
    }

    interface Body {
        void write(DataOutputStream out) throws Exception;
    }

    private static void game(long key, int type, Body body) throws Exception {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        body.write(new DataOutputStream(data));
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(packet);
        o.writeByte(1);
        o.writeByte(1);
        o.writeLong(key);
        o.writeLong(0);
        o.writeShort(data.size());
        o.writeShort(type);
        o.writeBoolean(false);
        o.write(data.toByteArray());
        http("game/local1", packet.toByteArray());
    }

    /** A lord "Rival" of another account, created and entered in the arena by the game's own requests. */
    private static void rival() throws Exception {
        lord(1);
    }

    /** Lord n of another account ("Rival", then "Rival2" ...), created and entered in the arena. */
    static void lord(int n) throws Exception {
        String account = "rival0" + n, name = n == 1 ? "Rival" : "Rival" + n;
        http("system/user/register.action?username=" + account + "&password=secret12&repeatPassword=secret12", null);
        long key = 0x5150L + n;
        game(key, 4096, o -> { o.writeUTF(account); o.writeUTF("secret12"); });
        game(key, 4103, o -> { o.writeUTF(name); o.writeByte(0); o.writeInt(0); o.writeLong(1); });
        game(key, 25184, o -> { });
    }

    // ===== arena =====

    /** Job 5. */
    @Test
    public void a_arenaOpensFromTheMainMenuWithTheLordRankedAndHisDailyChallenges() throws Exception {
        openArena();
        assertEquals("the only lord ranks first", 1, number(arenaField("myRank")));
        assertEquals("challenges left today", 5, number(arenaField("remainingChallenges")));
        assertEquals("no opponent yet", 0, ((long[]) arenaField("opponentIds")).length);
        closeArena();
    }

    /** Job 8: the rules page is asked for and shown as it arrives; RSK closes it. */
    @Test
    public void c_rulesPageIsFetchedAndShown() throws Exception {
        openArena();
        item(2);
        expect("the rules page arrives and shows", () -> arena() == 3 && (Boolean) Phone.call("DialogManager", "isVisible")
                && !dialog());
        rightSoftKey();
        expect("closing it returns to the menu", () -> arena() == 0);
        closeArena();
    }

    /** Job 12. */
    @Test
    public void d_dailyBonusIsClaimedOnceForArenaCoins() throws Exception {
        openArena();
        item(5);
        expect("the claim asks for confirmation", () -> arena() == 4 && dialog());
        Phone.key(Canvas.FIRE);
        expect("the claim is answered", () -> number(arenaField("dailyBonusStatus")) == 1 && dialog());
        assertEquals("rank 1 earns 100 arena coins", 100, number(arenaField("arenaCoins")));
        Phone.key(Canvas.FIRE);
        // a second claim is refused on the phone
        item(5);
        expect("already claimed", () -> dialog() && arena() == 0);
        Phone.key(Canvas.FIRE);
        closeArena();
    }

    /** Job 13: a row of the shop by keys, its detail and purchase; the refresh for coins, the help page, close. */
    @Test
    public void e_shopSellsForArenaCoinsRefreshesAndShowsItsHelp() throws Exception {
        openArena();
        item(6);
        expect("the shop opens", () -> arena() == 2);
        int coins = number(arenaField("arenaCoins"));
        // each row is drawn with the name and icon of the client's item table (kind 0, goods), the reply's name
        short[] ids = (short[]) arenaField("shopItemIds");
        String[] names = (String[]) arenaField("shopItemNames");
        for (int i = 0; i < ids.length; i++) {
            assertEquals("row " + i + " is a goods", 0, ((byte[]) arenaField("shopItemKind"))[i]);
            assertEquals("row " + i + "'s name", names[i], Phone.call("GoodsTable", "getName", Integer.valueOf(ids[i])));
        }
        // the stock is random, and the later jobs count these goods in the role's bag they share (speed-ups, horn,
        // 忠义令, 聚宝盆, stones and their pack, swords): the first row from 1 on of another goods is bought
        int buy = 1;
        while (Arrays.asList(1, 2, 3, 9, 40, 70, 120, 182, 1001, 1002).contains((int) ids[buy])) {
            buy++;
        }
        int bought = buy;
        int price = ((int[]) arenaField("shopItemPrices"))[buy];
        long goods = ids[buy];
        int held = number(Phone.call("ExtraDataReader", "getItemCount", goods));
        walk("shopFocus", 0);
        row("ArenaShopMianItem", 0);
        // at a user's pace (a DOWN each 200 ms, not waiting for the screen) each press moves one row
        Phone.settle();
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        int down = ((Canvas) display.getCurrent()).getKeyCode(Canvas.DOWN);
        for (int i = 0; i < 3; i++) {
            display.keyPressed(down);
            Thread.sleep(60);
            display.keyReleased(down);
            Thread.sleep(140);
        }
        expect("three DOWNs move three rows", () -> number(Phone.call("CityIndex", "getSelected", "ArenaShopMianItem")) == 3);
        row("ArenaShopMianItem", buy);
        Phone.key(Canvas.FIRE);
        expect("the item's detail opens", () -> arena() == 10);
        String desc = ((String[]) arenaField("shopItemDescs"))[buy];
        assertTrue("the detail tells the goods: " + desc, ((String) arenaField("shopDetailText")).indexOf(desc) >= 0);
        walk("shopDetailFocus", 1);
        Phone.key(Canvas.FIRE);
        expect("the purchase is answered", () -> ((byte[]) arenaField("shopItemSold"))[bought] == 1 && dialog());
        assertEquals("coins spent", coins - price, number(arenaField("arenaCoins")));
        expect("the bought goods are in the phone's bag at once",
                () -> number(Phone.call("ExtraDataReader", "getItemCount", goods)) == held + 1);
        answer();
        expect("back in the shop", () -> arena() == 2);

        walk("shopFocus", 1);
        Phone.key(Canvas.FIRE);
        expect("the refresh asks for coins", JobsArenaTest::dialog);
        Phone.key(Canvas.FIRE);
        expect("the goods are new", () -> number(arenaField("arenaCoins")) == coins - price - 20
                && ((byte[]) arenaField("shopItemSold"))[bought] == 0);
        answer();
        walk("shopFocus", 2);
        Phone.key(Canvas.FIRE);
        expect("the shop's help page shows", () -> arena() == 14 && !dialog());
        rightSoftKey();
        expect("back in the shop", () -> arena() == 2);
        walk("shopFocus", 3);
        Phone.key(Canvas.FIRE);
        expect("the shop closes", () -> arena() == 0);
        closeArena();
    }

    /** Places the first general of the chooser with a troop type in the focused slot, by keys; back on the formation. */
    private static void placeGeneral() throws Exception {
        Phone.key(Canvas.FIRE);
        expect("the general chooser opens", () -> arena() == 8);
        walk("genListFocus", 0);
        row("ArenaGenChooseList", 0);
        Phone.key(Canvas.FIRE);
        expect("the troop chooser opens", () -> arena() == 9);
        int[] order = {0, 1, 2, 5, 3, 4};
        walk("solidFocus", 5, order);
        Phone.key(Canvas.FIRE);
        expect("a troop type is picked", () -> number(arenaField("selectedSolid")) >= 0);
        walk("solidFocus", 3, order);
        Phone.key(Canvas.FIRE);
        expect("the slot is saved", () -> arena() == 1);
    }

    /** Jobs 10, 11: a slot of the defence takes a general with troops; the strategy is changed. */
    @Test
    public void f_defenceFormationTakesAGeneralWithTroopsAndAStrategy() throws Exception {
        openArena();
        item(4);
        expect("the defence formation opens with the troops to place", () -> arena() == 1 && arenaField("solidTypes") != null
                && ((short[][]) arenaField("solidTypes"))[1] != null);
        walk("formationFocus", 0);
        placeGeneral();
        assertTrue("a general with soldiers", ((long[]) arenaField("defenseIds"))[0] >= 0 && ((short[]) arenaField("defenseArmy"))[0] > 0);

        walk("formationFocus", 6);
        Phone.key(Canvas.FIRE);
        expect("the strategies show", () -> arena() == 12);
        walk("strategySelected", 2);
        Phone.key(Canvas.FIRE);
        expect("the strategy is changed", () -> number(arenaField("defenseStrategy")) == 2);
        answer();
        walk("formationFocus", 7);
        Phone.key(Canvas.FIRE);
        expect("back to the menu", () -> arena() == 0);
        closeArena();
    }

    @Test
    public void g_challengeBeatsTheLordAboveTakesHisRankAndLeavesARecordToReplay() throws Exception {
        openArena();
        assertEquals("no opponent yet", 0, ((long[]) arenaField("opponentIds")).length);
        // no record yet: UP finds no row to focus, and FIRE takes the return entry still focused
        item(1);
        expect("the empty records open", () -> arena() == 5 && arenaField("recordIds") != null
                && ((long[]) arenaField("recordIds")).length == 0);
        Phone.key(Canvas.UP);
        Phone.key(Canvas.FIRE);
        expect("back to the menu", () -> arena() == 0);
        rival();
        // refresh (job 9): the rival joined after the player, so he ranks below; the player, first, faces him
        item(3);
        expect("refreshing lists the new opponent", () -> ((long[]) arenaField("opponentIds")).length == 1
                && number(Phone.call("CityIndex", "getItemCount", "ArenaMainMenuAttList")) == 1 && !dialog());
        assertEquals("Rival", ((String[]) arenaField("opponentNames"))[0]);
        closeArena();
        item7Challenge();
        expect("the battle is answered with the record", () -> ((long[]) arenaField("recordIds")).length == 1);
        assertEquals("one challenge used", 4, number(arenaField("remainingChallenges")));
        assertEquals("the lord beat an empty defence", 1, ((byte[]) arenaField("battleWon"))[0]);
        // the battle plays in the battle view; its end goes back to the arena, whose info is asked for again (jobs 14, 29)
        expect("the battle view plays the challenge", () -> Phone.state() == 14);
        expect("the battle's end is told", () -> number(Phone.get("BattleManager", "phase")) == 1
                && number(Phone.get("BattleManager", "dialogType")) == 0 && number(Phone.get("Painter", "state")) == 1);
        Phone.key(Canvas.FIRE);
        expect("its answer returns to the arena with its info", () -> Phone.state() == 84 && arena() == 0 && !dialog());

        // the record (job 7): the list, and the report of the battle
        item(1);
        expect("the records open", () -> arena() == 5);
        walk("recordSelectState", 0);
        Phone.key(Canvas.FIRE);
        expect("the report shows", () -> arena() == 13);
        assertEquals("Rival", Phone.get("BattleFlow", "singleTarget"));
        assertEquals("\u6211\u519b\u80dc\u5229!", Phone.get("BattleFlow", "singleResult"));
        // RSK focuses the report's return entry and, once its press has shown (Painter.pressFeedback), takes it:
        // back to the records, then the menu. (A FIRE of its own would land on the records once they show and
        // leave them for the menu within a frame.)
        expect("the report's entries are laid out", () -> number(Phone.call("ChatModule", "getItemCount", "battle")) == 4);
        rightSoftKey();
        expect("RSK focuses the return entry", () -> number(Phone.call("ChatModule", "getSelectedIndex", "battle")) == 3);
        expect("leaving the report rebuilds the records", () -> arena() == 5);
        walk("recordSelectState", 1);
        Phone.key(Canvas.FIRE);
        expect("back to the menu", () -> arena() == 0);
        closeArena();
    }

    /** Opens the arena, picks the first opponent (item 7), places the first general and launches. */
    private static void item7Challenge() throws Exception {
        openArena();
        // the reopened arena reads the cooldown the server has left, which may outlast the phone's by a moment
        assertTrue("no cooldown", Phone.waitFor(45000, () -> number(arenaField("challengeState")) != 1));
        item(7);
        expect("the attack formation opens", () -> arena() == 1 && number(arenaField("formationType")) == 0);
        assertTrue("it shows the enemy's troops", ((String) arenaField("enemyPowerText")).length() > 0);
        walk("formationFocus", 0);
        placeGeneral();
        assertTrue("the attack slot is saved", ((long[]) arenaField("attackIds"))[0] >= 0);
        walk("formationFocus", 5);
        Phone.key(Canvas.FIRE);
        // fewer than five generals: the launch asks first
        expect("the launch asks for confirmation", () -> dialog() && (Boolean) arenaField("waitingBattleConfirm"));
        Phone.key(Canvas.FIRE);
    }

    /** Job 9 during a cooldown. */
    @Test
    public void h_cooldownAfterAChallengeAsksForGoldToClearAndALordWithoutGoldIsToldOnThePhone() throws Exception {
        openArena();
        assertEquals("cooling down after the challenge", 1, number(arenaField("challengeState")));
        item(3);
        expect("clearing the cooldown asks for gold", () -> dialog() && (Boolean) arenaField("confirmClearCd"));
        Phone.key(Canvas.FIRE);
        expect("no gold: the phone says so", () -> dialog() && !(Boolean) arenaField("confirmClearCd"));
        assertFalse("nothing is sent", sent(25196));
        Phone.key(Canvas.FIRE);
        item(7);
        expect("a challenge during the cooldown is refused on the phone", () -> dialog() && arena() == 0);
        Phone.key(Canvas.FIRE);
        closeArena();
    }

    /**
     * Four more challenges, each once the last battle's cooldown is over on the phone, each played
     * in the battle view and left at its end; after the fifth, buying challenges asks for gold,
     * and a lord without gold is told so on the phone.
     */
    @Test
    public void j_fiveChallengesEachPlayedInTheBattleViewThenBuyingMoreAsksForGold() throws Exception {
        for (int n = 2; n <= 5; n++) {
            openArena();
            assertTrue("the cooldown runs out on the phone", Phone.waitFor(45000, () -> number(arenaField("challengeState")) == 2));
            closeArena();
            item7Challenge();
            final int records = n;
            expect("the challenge is answered with its record", () -> ((long[]) arenaField("recordIds")).length == records);
            expect("the battle view plays it", () -> Phone.state() == 14);
            expect("the battle's end is told", () -> number(Phone.get("BattleManager", "phase")) == 1
                    && number(Phone.get("BattleManager", "dialogType")) == 0 && number(Phone.get("Painter", "state")) == 1);
            Phone.key(Canvas.FIRE);
            expect("its answer returns to the arena", () -> Phone.state() == 84 && arena() == 0 && !dialog());
            closeArena();
        }
        openArena();
        assertEquals("no challenge left today", 0, number(arenaField("remainingChallenges")));
        item(3);
        expect("buying challenges asks for gold", () -> dialog() && (Boolean) arenaField("confirmBuyChallenge"));
        Phone.key(Canvas.FIRE);
        expect("no gold: the phone says so", () -> dialog() && !(Boolean) arenaField("confirmBuyChallenge"));
        assertFalse("nothing is sent", sent(25196));
        Phone.key(Canvas.FIRE);
        closeArena();
    }

    // ===== VIP =====

    private static int vip() throws Exception {
        return number(Phone.get("VipMenu", "state"));
    }

    private static void openVip() throws Exception {
        menu(VIP_ENTRY);
        expect("the VIP menu opens", () -> Phone.state() == 83 && vip() == 0);
    }

    private static void closeVip() throws Exception {
        Phone.call("Painter", "hide");
        Phone.call("VipMenu", "setState", 0);
        // the close button keeps the focus only while the list is on its first row (a lower row takes it back each frame)
        Phone.call("CityIndex", "select", "VIP_FUNC_ITEMLIST", 0);
        set("VipMenu", "selecting", true);
        Phone.key(Canvas.FIRE);
        expect("closing the VIP menu returns to the main screen", () -> Phone.state() == 6);
    }

    private static int row(short item) throws Exception {
        short[] types = (short[]) Phone.get("VipMenu", "itemTypes");
        for (int i = 0; i < types.length; i++) {
            if (types[i] == item) {
                return i;
            }
        }
        throw new AssertionError("no VIP item " + item + " in " + Arrays.toString(types));
    }

    /** Fires a row of the VIP item list, reached by keys. */
    private static void vipRow(int row) throws Exception {
        row("VIP_FUNC_ITEMLIST", row);
        Phone.key(Canvas.FIRE);
    }

    @Test
    public void v1_vipMenuShowsTierZeroItsItemsAndWhatTheNextTierNeeds() throws Exception {
        openVip();
        assertEquals("nothing recharged: VIP 0", 0, number(Phone.get("VipMenu", "vipTier")));
        assertEquals("the next tier", 1, number(Phone.get("VipMenu", "nextVipTier")));
        assertTrue("the upgrade hint names the gold", ((String) Phone.get("VipMenu", "upgradeHint")).length() > 0);
        assertEquals("items open at VIP 0", 3, ((short[]) Phone.get("VipMenu", "itemIds")).length);
        closeVip();
    }

    @Test
    public void v2_oneClickLoyaltyShowsItsPriceAndPaysInCopper() throws Exception {
        openVip();
        vipRow(row((short) 1));
        expect("the loyalty page opens", () -> vip() == 1 && number(Phone.get("VipMenu", "subState")) == 0);
        long cost = ((Number) Phone.get("VipMenu", "coinCost")).longValue();
        assertEquals("30 loyalty missing at the generals' loyalty cost, 10 copper a point", 300, cost);
        long copper = (Long) Phone.call("GameState", "getCoins");
        Phone.choose("oneaddhonest", "oneadd_coin");
        expect("the copper payment is sent", () -> number(Phone.get("VipMenu", "purchaseResult")) == 1);
        // the loyalty reply's message, then the page's return button
        answer();
        long paid = copper - (Long) Phone.call("GameState", "getCoins");
        assertTrue("the loyalty request charges the price quoted (less the copper produced meanwhile): " + paid, paid <= cost && paid > cost - 50);
        Phone.choose("oneaddhonest", "oneadd_return");
        expect("back to the VIP menu", () -> vip() == 0);
        closeVip();
    }

    @Test
    public void v3_vipLevelInChatTogglesAndALockedItemOnlyTellsTheLevelIsTooLow() throws Exception {
        openVip();
        int index = row((short) 4);
        vipRow(index);
        expect("switched on", () -> ((byte[]) Phone.get("VipMenu", "itemStates"))[index] == 1 && dialog());
        Phone.call("Painter", "hide");
        vipRow(index);
        expect("switched off", () -> ((byte[]) Phone.get("VipMenu", "itemStates"))[index] == 0 && dialog());
        Phone.call("Painter", "hide");
        vipRow(row((short) 5));
        expect("VIP level too low", JobsArenaTest::dialog);
        assertFalse("no detail asked", sent(25121));
        assertEquals("the menu stays", 0, vip());
        closeVip();
    }

    // ===== the identity check (anti-addiction) =====

    @Test
    public void w_identityCheckRefusesAMinorAndPassesAnAdultWithTheServer() throws Exception {
        Phone.call("GuideScreen", "reset");
        Phone.call("MainScreen", "open");
        Phone.call("GameStateMachine", "setState", 6);
        // the keep-alive's notice fields, as the server sends them to a player whose identity is unchecked
        Phone.call("AntiAddictionNotice", "setMode", (byte) 1);
        Phone.call("AntiAddictionNotice", "setText", "\u672a\u5b9e\u540d\u8ba4\u8bc1");
        Phone.call("AntiAddictionNotice", "setDue", true);
        expect("the notice offers the check", () -> Phone.state() == 68
                && number(Phone.call("ChatModule", "getButtonCount", "msgbox")) == 2);
        Phone.choose("msgbox", "msgbox0");
        expect("the identity form opens", () -> number(Phone.get("GameStateMachine", "authStep")) == 2);
        form("Zhang", "110101202001011231");
        expect("a minor fails on the phone and may retry", () -> number(Phone.get("GameStateMachine", "authStep")) == 3);
        Phone.choose("msgbox", "msgbox0");
        expect("the form again", () -> number(Phone.get("GameStateMachine", "authStep")) == 2);
        form("Zhang", "110101199001011237");
        expect("the server passes an adult", () -> number(Phone.get("GameStateMachine", "authStep")) == 4 && dialog());
        Phone.key(Canvas.FIRE);
        expect("closing the result returns to the screen", () -> Phone.state() == 6);
    }

    /** Fills the identity form's two fields through the phone's text boxes and confirms it. */
    private static void form(String name, String id) throws Exception {
        Phone.choose("accountForm", "accountForm_0");
        Phone.enter(name);
        Phone.choose("accountForm", "accountForm_1");
        Phone.enter(id);
        Phone.choose("accountForm", "accountForm_ok");
    }

    // ===== logging out (last: it logs the role back in for the classes after this one) =====

    @Test
    public void z_logoutFromTheMainMenuLeadsToTheLoginFormAndTheRoleLogsBackIn() throws Exception {
        menu(12);
        expect("logging out shows the login form", () -> Phone.state() == 4
                && number(Phone.get("LoginScreen", "stage")) == 0
                && number(Phone.call("ChatModule", "getButtonCount", "mainMenu")) > 0);

        Phone.choose("mainMenu", "i1");
        Phone.enter("tester01");
        Phone.choose("mainMenu", "i2");
        Phone.enter("secret12");
        Phone.choose("mainMenu", "b1");
        expect("the passport lists the servers", () -> number(Phone.get("LoginScreen", "stage")) == 28);
        Phone.key(Canvas.FIRE);
        // an unchecked identity is offered the check first (closed here, as at the first login)
        for (long end = System.currentTimeMillis() + 30000; Phone.state() != 13 && Phone.state() != 6
                && System.currentTimeMillis() < end; Thread.sleep(100)) {
            if (Phone.state() == 68 && number(Phone.call("ChatModule", "getButtonCount", "msgbox")) == 2) {
                Phone.choose("msgbox", "msgbox1");
            }
        }
        expect("the role enters the game again", () -> Phone.state() == 13 || Phone.state() == 6);
        // leave the client as the first login leaves it: the scene entered and nothing shown over it
        long[] since = {System.currentTimeMillis()};
        expect("the game settles", () -> {
            if (Phone.state() != 13 && Phone.state() != 6 || dialog() || number(Phone.get("NetSender", "pendingCount")) > 0) {
                since[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - since[0] > 3000;
        });
        Phone.call("Painter", "hide");
    }
}
