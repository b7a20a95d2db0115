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
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * The recharge jobs (RechargeManager) driven as a user does them, against the billing stand-in:
 * from the VIP menu's recharge link, or from a gold shortage, each channel kind opens its own form
 * or step and ends in the stand-in's refusal on screen or in the phone being asked to open a
 * payment page; no gold is credited. Each test starts and ends on the fief map.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsPayTest {

    @BeforeClass
    public static void inGame() throws Exception {
        Phone.inGame();
    }

    @After
    public void backOnTheFiefMap() throws Exception {
        if (Phone.state() != 13) {
            Phone.call("Painter", "hide");
            Phone.call("GameStateMachine", "setPreviousState", 13);
            Phone.call("GameStateMachine", "returnToMenu");
            Phone.waitFor(20000, () -> Phone.state() == 13);
        }
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** The right (-7) or left (-6) soft key, once the game has taken it. */
    private static void soft(int code) throws Exception {
        display().keyPressed(code);
        Thread.sleep(100);
        display().keyReleased(code);
        Phone.waitFor(20000, () -> (number(Phone.get("main.MainCanvas", "keyPressedBits")) & 393216) == 0
                && (number(Phone.get("Input", "pressedKeys")) & 393216) == 0);
        Thread.sleep(150);
    }

    private static void expect(String what, Phone.Check check) throws Exception {
        assertTrue(what + " (state " + Phone.state() + ", recharge " + flow() + ", dialog " + dialog() + " \""
                + Phone.get("Painter", "text") + "\")", Phone.waitFor(20000, check));
    }

    private static int number(Object value) {
        return ((Number) value).intValue();
    }

    private static int flow() throws Exception {
        return number(Phone.get("RechargeManager", "flowState"));
    }

    private static boolean dialog() throws Exception {
        return (Boolean) Phone.call("Painter", "isDialogShown");
    }

    private static long gold() throws Exception {
        return ((Number) Phone.call("GoldStats", "getGold")).longValue();
    }

    /** The fief map, then the main screen (right soft key), the menu (left soft key) and VIP. */
    private static void openVip() throws Exception {
        expect("on the fief map", () -> Phone.state() == 13);
        // the map's first visit shows its guide: read through with the fire key
        for (int i = 0; i < 10 && ((Boolean) Phone.call("OverlayPanel", "isActive")
                || (Boolean) Phone.call("GuideScreen", "hasPending")); i++) {
            Phone.key(Canvas.FIRE);
            Thread.sleep(200);
        }
        soft(-7);
        expect("the right soft key leads to the main screen", () -> Phone.state() == 6 && !dialog());
        // the loading into the main screen may take a press: press again until the menu shows
        for (int i = 0; i < 5 && !(Boolean) Phone.get("Battle", "sideOpen"); i++) {
            soft(-6);
            Phone.waitFor(3000, () -> (Boolean) Phone.get("Battle", "sideOpen"));
        }
        expect("the left soft key opens the menu", () -> (Boolean) Phone.get("Battle", "sideOpen"));
        Phone.choose("hudSide", "hudSide8");
        expect("the VIP menu opens", () -> Phone.state() == 83 && number(Phone.get("VipMenu", "state")) == 0 && !dialog());
    }

    /** The VIP menu's recharge link (UP from the list's first row focuses it, FIRE opens it): the channel list. */
    private static void openRecharge() throws Exception {
        openVip();
        Phone.key(Canvas.UP);
        Phone.key(Canvas.FIRE);
        expect("the recharge centre lists the channels", () -> number(Phone.get("VipMenu", "state")) == 2
                && Phone.get("RechargeManager", "typeIds") != null && flow() == 0 && !dialog());
    }

    /**
     * The channel list has drawn each row in view with its icon: the frame that first shows a row
     * downloads its icon, and the screen takes no key meanwhile.
     */
    private static boolean listDrawn() throws Exception {
        String list = "rechargelist";
        short[] b = (short[]) Phone.call("CityIndex", "getBounds", list);
        int count = number(Phone.call("CityIndex", "getCount", list));
        int[] slots = (int[]) Phone.get("RechargeManager", "channelIds");
        int[] rows = (int[]) Phone.get("RechargeManager", "entryChannelIds");
        byte[][] icons = (byte[][]) Phone.get("RechargeManager", "iconCache");
        for (int i = 0; i < count; i++) {
            int y = number(Phone.call("CityIndex", "getItemY", list, i)) - b[4];
            int slot = 0;
            while (slots[slot] != rows[i]) {
                slot++;
            }
            if (y + b[5] / count - 3 > 0 && y <= b[3] && icons[slot] == null) {
                return false;
            }
        }
        return true;
    }

    /** Moves the list's focus with DOWN to the channel of the entry code and fires it. */
    private static void channel(int code) throws Exception {
        int[] codes = (int[]) Phone.get("RechargeManager", "entryCodes");
        int index = 0;
        while (codes[index] != code) {
            index++;
        }
        for (int i = 0; i < codes.length && number(Phone.call("CityIndex", "getSelected", "rechargelist")) != index; i++) {
            expect("the channel list is drawn", JobsPayTest::listDrawn);
            Phone.key(number(Phone.call("CityIndex", "getSelected", "rechargelist")) < index ? Canvas.DOWN : Canvas.UP);
        }
        expect("the channel list is drawn", JobsPayTest::listDrawn);
        assertEquals("the channel is focused", index, number(Phone.call("CityIndex", "getSelected", "rechargelist")));
        Phone.key(Canvas.FIRE);
    }

    private static String text() throws Exception {
        return (String) Phone.get("Painter", "text");
    }

    /** A message is shown that contains the text; FIRE closes it. */
    private static void answer(String part) throws Exception {
        expect("a message with \"" + part + "\"", () -> dialog() && text().indexOf(part) >= 0);
        Phone.key(Canvas.FIRE);
        expect("the message closes", () -> !dialog());
    }

    /**
     * The right soft key back to the channel list if need be, again to the VIP menu; no gold came in.
     * The last one is followed at once by FIRE on the return button it presses: the FIRE is that
     * press's, and opens no VIP item (25121) on the menu.
     */
    private static void leave(long gold) throws Exception {
        if (flow() != 0) {
            soft(-7);
            expect("back on the channel list", () -> flow() == 0 && !dialog());
        }
        Phone.softKeyThenFire(false);
        expect("back on the VIP menu", () -> number(Phone.get("VipMenu", "state")) == 0);
        assertFalse("the FIRE opens no VIP item", Phone.waitFor(1500, () -> number(Phone.get("VipMenu", "state")) != 0 || dialog()));
        assertEquals("no gold credited", gold, gold());
    }

    /** The URLs the client has asked the phone to open (the emulator logs each platformRequest). */
    private static final java.util.List<String> opened = new java.util.Vector<String>();

    static {
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                if (text != null && text.indexOf("device handle the following URL:") >= 0) {
                    opened.add(text.substring(text.indexOf("URL:") + 4).trim());
                }
            }
        });
    }

    /** The payment page the phone was last asked to open: on the passport's machine, which the JAD points at. */
    private static void pageOpened(String path) throws Exception {
        String base = (String) Phone.get("ChannelInfo", "baseUrl");
        expect("the phone is asked to open " + path, () -> !opened.isEmpty() && opened.get(opened.size() - 1).startsWith(base + path));
    }

    @Test
    public void b_prepaidCardFormAsksForTheCardNumberAndTheStandInRefusesAShortOne() throws Exception {
        long gold = gold();
        openRecharge();
        channel(100);
        expect("the card form opens", () -> flow() == 1 && !dialog());
        Phone.choose("chargeInfo", "chargeInfo_value");
        Phone.enter("50");
        Phone.choose("chargeInfo", "chargeInfo_charge");
        answer("\u5361\u53f7");
        Phone.choose("chargeInfo", "chargeInfo_account");
        Phone.enter("1234");
        Phone.choose("chargeInfo", "chargeInfo_password");
        Phone.enter("pass");
        Phone.choose("chargeInfo", "chargeInfo_charge");
        expect("the amount and card are to be confirmed", () -> flow() == 2 && dialog());
        Phone.key(Canvas.FIRE);
        answer("\u5361\u53f7\u4e0d\u5bf9");
        leave(gold);
    }

    @Test
    public void c_yeepayCardTakesTheAmountAndOpensTheSignedPaymentPage() throws Exception {
        long gold = gold();
        openRecharge();
        channel(2713);
        expect("the order is issued and the amount form opens", () -> flow() == 1 && !dialog()
                && Phone.get("RechargeManager", "orderSerial") != null);
        Phone.choose("payForm", "payForm_pay");
        answer("\u9762\u989d");
        Phone.choose("payForm", "payForm_value");
        Phone.enter("30");
        Phone.choose("payForm", "payForm_pay");
        expect("the amount is to be confirmed", () -> flow() == 2 && dialog());
        opened.clear();
        Phone.key(Canvas.FIRE);
        pageOpened("pay/yeepay?");
        expect("back on the channel list", () -> flow() == 0 && !dialog());
        leave(gold);
    }

    @Test
    public void d_gatewayGivesItsAddressAndOpensThePageForTheOrder() throws Exception {
        long gold = gold();
        openRecharge();
        channel(6400);
        expect("the gateway's address and the order arrive and the amount form opens", () -> flow() == 1 && !dialog()
                && Phone.get("RechargeManager", "orderSerial") != null);
        Phone.choose("payForm", "payForm_value");
        Phone.enter("30");
        opened.clear();
        Phone.choose("payForm", "payForm_pay");
        pageOpened("pay/gateway?order=" + Phone.get("RechargeManager", "orderSerial") + "&amount=30");
        expect("the page is to be confirmed", () -> flow() == 2 && dialog());
        Phone.key(Canvas.FIRE);
        expect("back on the channel list", () -> flow() == 0 && !dialog());
        leave(gold);
    }

    @Test
    public void e_webRechargeTellsToOpenTheRechargePageOnAComputer() throws Exception {
        long gold = gold();
        openRecharge();
        opened.clear();
        channel(9813);
        answer("\u7535\u8111");
        expect("back on the channel list", () -> flow() == 0);
        assertTrue("a phone opens no page", opened.isEmpty());
        leave(gold);
    }

    @Test
    public void f_goldShortageOnTheVipLoyaltyLeadsToBuyingGoldWhichStaysUnpaid() throws Exception {
        long gold = gold();
        openVip();
        short[] types = (short[]) Phone.get("VipMenu", "itemTypes");
        int row = 0;
        while (types[row] != 1) {
            row++;
        }
        for (int i = 0; i < 10 && number(Phone.call("ItemList", "getSelectedIndex", "VIP_FUNC_ITEMLIST")) < row; i++) {
            Phone.key(Canvas.DOWN);
        }
        Phone.key(Canvas.FIRE);
        expect("the loyalty page opens", () -> number(Phone.get("VipMenu", "state")) == 1 && !dialog());
        Phone.choose("oneaddhonest", "oneadd_gold");
        answer("");
        expect("the shortage leads to the recharge centre", () -> number(Phone.get("VipMenu", "state")) == 2
                && Phone.get("RechargeManager", "typeIds") != null && flow() == 0 && !dialog());
        channel(9600);
        expect("the order is issued and the gold is asked for", () -> flow() == 3 && !dialog());
        Phone.choose("buynum", "buynum_input");
        Phone.enter("100");
        Phone.choose("buynum", "buynum_sure");
        answer("\u672a\u652f\u4ed8");
        expect("back on the VIP menu", () -> number(Phone.get("VipMenu", "state")) == 0);
        assertEquals("no gold credited", gold, gold());
    }

    @Test
    public void g_goldPackOrderIsRefused() throws Exception {
        long gold = gold();
        openRecharge();
        channel(6201);
        answer("\u83b7\u8ba2\u53f7\u5931\u8d25");
        leave(gold);
    }

    @Test
    public void h_myCardInGameCardIsAuthorisedThenTheCardIsRefused() throws Exception {
        long gold = gold();
        openRecharge();
        channel(3401);
        expect("the order is authorised and the card form opens", () -> flow() == 1 && !dialog()
                && Phone.call("ChatModule", "getButtonName", "chargeInfo", 0).equals("chargeInfo_account"));
        Phone.choose("chargeInfo", "chargeInfo_account");
        Phone.enter("1234");
        Phone.choose("chargeInfo", "chargeInfo_password");
        Phone.enter("pass");
        Phone.choose("chargeInfo", "chargeInfo_charge");
        expect("the card is to be confirmed", () -> flow() == 2 && dialog());
        Phone.key(Canvas.FIRE);
        answer("\u5361\u53f7\u4e0d\u5bf9");
        leave(gold);
    }

    @Test
    public void i_myCardBillingAndMemberPayListTheServicesAndRefuseThePayment() throws Exception {
        long gold = gold();
        openRecharge();
        channel(3402);
        expect("the services and prices arrive", () -> flow() == 99 && !dialog());
        Phone.key(Canvas.DOWN);
        Phone.key(Canvas.FIRE);
        answer("\u672c\u670d\u52a1\u5668\u4e0d\u6536\u6b3e");
        // the right soft key presses the list's return button; a FIRE on it meanwhile opens MyCard billing no more
        Phone.softKeyThenFire(false);
        expect("back on the channel list", () -> flow() == 0);
        assertFalse("the FIRE stays on the channel list", Phone.waitFor(1500, () -> flow() != 0 || dialog()));
        channel(3403);
        expect("member pay lists the prices", () -> flow() == 99 && !dialog());
        Phone.key(Canvas.FIRE);
        answer("\u7121\u6cd5\u4f7f\u7528");
        leave(gold);
    }
}
