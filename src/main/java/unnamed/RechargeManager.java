/*
 * Runs the in-game recharge flow as a state machine kept entirely in static fields. open() asks
 * for the recharge type list when none is held, and onTypeList parses the reply into parallel
 * per-entry arrays plus an icon cache keyed by channel id. initChannelList then turns those arrays
 * into a scrolling list. update() reads input and moves flowState from the list to forms, dialogs
 * and server requests, while draw() renders whatever flowState and the Painter dialog layer
 * select. Server replies come back through the public on* methods, which store serials, addresses
 * or lists and set the state that the next update and draw read. The init* methods overwrite the
 * shared layout fields, so the matching one must run before its state is drawn.
 */
package unnamed;

public class RechargeManager {

    /**
     * Screen size is read once, when the class loads. The buy dialog is later centred with
     * (screenWidth - dialogWidth) / 2, so a screen-size change after loading is not picked up.
     */
    private static int screenWidth = ScreenUtil.getWidth();

    private static int screenHeight = ScreenUtil.getHeight();

    /**
     * Shared by all three layouts. initChannelList, initChargeInfo and initBuyLayout each
     * overwrite dialogWidth and dialogHeight, and draw uses whatever the last of them left. The
     * card form in state 1 therefore relies on initChargeInfo having run after the list was built.
     */
    private static int dialogWidth = Painter.panelWidth - 10;

    private static int dialogHeight = 0;

    /**
     * Scales with screen width using integer division: a width of 480 gives 5 * 480 / 240 = 10,
     * and a width of 200 gives 1000 / 240 = 4.
     */
    private static int padding = 5 * screenWidth / 240;

    private static int buttonHeight = Painter.componentHeight(8);

    private static int fontHeight = ConfigLoader.getFontHeight();

    /**
     * A fixed 40 plus padding on both sides. With padding 10 each button is 60 wide; the list, the
     * card form and the buy dialog all size their buttons with it.
     */
    private static int buttonWidth = 40 + 2 * padding;

    /**
     * Selects the branch in update and draw: 0 channel list, 1 entry form, 2 confirmation dialog,
     * 3 gold-amount dialog, 4 option prompt, 12 external-page confirmation and 99 ChargeScreen's
     * charge list. In update, 10 and 5 return 0 at once, 6 returns -1, and none of these three
     * draws anything here.
     */
    public static byte flowState = 0;

    /**
     * Text of the gold-amount editor. It starts at "1" and takes each later editor value that is
     * non-empty and different, so clearing the editor keeps the previous amount.
     */
    private static String goldNum = "1";

    /**
     * Top-left corner of the buy dialog. initBuyLayout computes it so that the dialog is centred
     * on the cached screen size.
     */
    private static short dialogX = 0;

    private static short dialogY = 0;

    /**
     * Only read by drawBuyDialog, which appends it after the order serial; nothing in this class
     * changes it from its initial value.
     */
    private static String orderSuffix = "";

    /**
     * 0 while the scrolling channel list has focus, 1 while the return button layout does. draw
     * passes listState == 1 to ChatModule.drawLayout, and update hands mode 3 to whichever of the
     * two has focus.
     */
    private static byte listState = 0;

    /**
     * True from the type-list request in open until onTypeList starts parsing. While it is true,
     * draw shows a loading animation and text instead of rows.
     */
    private static boolean downloading = false;

    /**
     * Index into the parallel entry arrays of the last row chosen with list focus. Every later
     * branch on entryCodes, in update, draw and onOrderSerial, reads this index.
     */
    public static int selectedIndex = 0;

    /**
     * Entry index copied by initChargeInfo. The form draws that entry's icon, name and
     * description, and recharge requests send typeIds at this index.
     */
    private static short channelIndex = 0;

    /**
     * Values of the card form, all cleared by initChargeInfo. amountText only takes an editor
     * value that passes the numeric check, and amountValue holds that value parsed.
     */
    public static String amountText = "";

    public static String cardNumber = "";

    public static String cardPassword = "";

    /**
     * Height of the scrollable icon-and-description area above the card form, set by
     * initChargeInfo and used again by draw to place the three field rows.
     */
    private static int infoHeight = 0;

    public static int amountValue = 0;

    /**
     * 0 while the description scroll area has focus, 1 while the form components do.
     * ProgressBarRegistry gets mode 3 when it is 0, and ChatModule gets mode 3 when it is 1; the
     * other gets 2.
     */
    private static byte infoState = 0;

    /**
     * Null while a serial request is outstanding, because both request methods clear it before
     * waiting. State 3 neither handles input nor draws until onOrderSerial stores a non-failure
     * reply.
     */
    public static String orderSerial;

    /**
     * State 3 returns from update at once when this is false; nothing in this class assigns it.
     */
    private static boolean canBuy = true;

    /**
     * Distinct channel ids seen in type lists, with -1 marking a free slot. iconCache holds
     * downloaded icon bytes at the same slot. onTypeList allocates both only while channelIds is
     * null, so cached icons survive later reloads of the list.
     */
    private static int[] channelIds;

    private static byte[][] iconCache;

    /**
     * typeIds and the five arrays below are parallel, with one element per list entry, filled by
     * onTypeList. typeIds go into order and recharge requests, entryChannelIds pick the icon slot,
     * and entryCodes choose the branch taken on selection. A null typeIds makes open request the
     * list again.
     */
    public static String[] typeIds;

    private static int[] entryChannelIds;

    public static String[] entryNames;

    public static String[] entryDescs;

    public static String[] iconNames;

    public static int[] entryCodes;

    private static String iconKey;

    /**
     * Both come from the last line of the type-list reply and are passed unchanged to
     * Fonts.loadImage for every icon download.
     */
    private static String iconBaseUrl;

    /**
     * Null or empty means the gateway address has not been fetched. While the request is out it
     * holds "-1", and onGatewayUrl replaces that with the received address or with an empty string
     * on failure.
     */
    public static String gatewayUrl;

    /**
     * Set to 0 when a 9900 entry is chosen. onOrderSerial opens AccountPay for 9900 only when this
     * is 1, and state 2 sends a 9900 recharge only when it is 0.
     */
    public static int chargeStatus = 0;

    private static int retryCount;

    /**
     * Starts or restarts the flow. A channel name with a particular prefix parks it in state 10
     * with a message instead. Otherwise it returns to the list state, requests the type list if
     * typeIds was cleared, and rebuilds the list from whatever typeIds holds now.
     */
    public static void open() {
        if (PlatformInfo.getChannel().startsWith("TXPS")) {
            flowState = 10;
            Painter.showMessage(I18n.get(1761, "di_\u63d0\u793a\u5145\u503c\u6682\u672a\u5f00\u653e", null));
        } else {
            flowState = 0;
            if (RechargeManager.typeIds == null) {
                // Set before sending so that draw shows the loading text at once; onTypeList
                // clears it when any reply arrives.
                downloading = true;
                RequestQueue.send(11, new StringBuffer().append(
                        "asset/type/list.action?session=").append(
                        RequestQueue.getSession()).append("&target=1,2,3,5,6,7,21,91").toString());
            }
            // Runs even while the reply is pending: with typeIds still null the list gets no rows,
            // and onTypeList calls initChannelList again after parsing.
            initChannelList();
        }
    }

    /** Opens the recharge flow (the name GeneralPanel uses for open). */
    public static void loadChannelTypes() {
        open();
    }

    /** One frame of the recharge flow (the name GeneralPanel uses for update). */
    public static int updateState() {
        return update();
    }

    /**
     * Advances the flow by one step and returns -1 to keep going or 0 on an exit path. The exit
     * paths are states 5 and 10, state 3 while it cannot act or after it has acted, a state-4
     * prompt closed with anything but OK, and the return button of the list. While Painter reports
     * a dialog, the only work done is closing it once it has a result, so no state logic runs
     * under it.
     */
    public static int update() {
        if (Painter.isDialogShowing()) {
            if (Painter.getDialogResult() >= 0) {
                Painter.closeDialog(false);
            }
        } else if (RechargeManager.flowState == 10) {
            return 0;
        } else if (RechargeManager.flowState == 0) {
            // ChannelPay gets its per-frame tick only while the list state is active.
            ChannelPay.tick();
            String listName = "rechargelist";
            boolean chosen = false;
            // With touch state 0 the key handling below runs; touch state 2 goes straight to the
            // selection path, the same as a key choice.
            int touchState = Painter.pollTouchState();
            if (touchState == 0) {
                // Key 1 while the first button has focus hands focus back to the list.
                if (listState == 1
                    && ChatModule.getFocus(listName) == 0 && Input.isKeyPressed(1)) {
                    listState = 0;
                    Input.clearKeys();
                }
                // Key 262144 jumps focus to the return button and ends the frame, so the same
                // press is not also read as a choice of a row.
                if (Input.isKeyPressed(262144)) {
                    listState = 1;
                    Painter.resetTouch();
                    Input.clearKeys();
                    return -1;
                }
                // Buttons are checked before the list. A result ending in "2" counts as a choice
                // for the path below, and one ending in "1" moves focus to the buttons and ends
                // the frame.
                String keyResult = ChatModule.handleKeys(listName, listState == 1 ? 3 : 2);
                if (keyResult.endsWith("2")) {
                    chosen = true;
                    Input.clearKeys();
                } else if (keyResult.endsWith("1")) {
                    listState = 1;
                    Input.clearKeys();
                    return -1;
                }
                // An empty list cannot hold focus, so focus passes to the buttons. Otherwise
                // CityIndex's result decides: a value equal to the item count moves focus to the
                // buttons, -100 or lower returns it to the list, and 10000 or above picks the
                // selected row.
                if (CityIndex.getCount(listName) <= 0 && listState == 0) {
                    listState = 1;
                } else {
                    int listResult = CityIndex.handleInput(listName,
                        listState == 0 ? 3 : 2);
                    if (listResult == CityIndex.getCount(listName)
                        && listState == 0) {
                        listState = 1;
                        Input.clearKeys();
                    } else if (listResult <= -100) {
                        listState = 0;
                    } else if (listResult >= 10000) {
                        listState = 0;
                        chosen = true;
                    }
                }
            }
            // A choice made with list focus dispatches on the selected entry's code. The same
            // choice made with button focus tears down the list layouts and clears typeIds, so the
            // next open downloads the list again.
            if (touchState == 2 || chosen) {
                if (listState == 0) {
                    int index = CityIndex.getSelected(listName);
                    Painter.setDialogFocus(false);
                    selectedIndex = index;
                    // Code 9900 only resets chargeStatus; no request is sent.
                    if (entryCodes[index] == 9900) {
                        chargeStatus = 0;
                    } else if (entryCodes[index] == 2713
                                   || entryCodes[index] == 2714
                                   || entryCodes[index] == 1101
                                   || entryCodes[index] == 2801
                                   || entryCodes[index] == 1200
                                   || entryCodes[index] == 2715) {
                        // These codes, and 6400 once a gateway address exists, request an order
                        // serial with ChannelPay.mode set to 1. onOrderSerial then decides the
                        // next step from the same code.
                        requestOrderSerial();
                        ChannelPay.mode = 1;
                    } else if (entryCodes[index] == 6400) {
                        // Without a gateway address, it is fetched first with request kind 17,
                        // using an identity built from a fixed prefix and the package suffix;
                        // onGatewayUrl asks for the serial itself after storing the address.
                        if (gatewayUrl == null
                            || gatewayUrl.equals("")) {
                            Painter.showWaiting("\u521d\u59cb\u5316\u4e2d...");
                            String identity = new StringBuffer().append(
                                    "com.gbc.ruby.").append(
                                    PlatformInfo.getPackageSuffix()).toString();
                            if (gatewayUrl == null
                                || "".equals(gatewayUrl)) {
                                // Makes the value non-empty while the request is out, so the inner
                                // check does not send a second request; onGatewayUrl overwrites
                                // it.
                                gatewayUrl = "-1";
                                String path = new StringBuffer().append(
                                        "system/gateway/access-url.action?identity=").append(identity).toString();
                                RequestQueue.send(17, path);
                                ScreenUtil.debug(new StringBuffer().append(
                                    AppConfig.baseUrl).append(path).toString());
                            }
                        } else {
                            requestOrderSerial();
                            ChannelPay.mode = 1;
                        }
                    } else if (entryCodes[selectedIndex] != 3000
                               && entryCodes[selectedIndex] != 2901
                               && entryCodes[selectedIndex] != 2902
                               && entryCodes[selectedIndex] != 2903
                               && entryCodes[selectedIndex] != 2904
                               && entryCodes[selectedIndex] != 2905) {
                        // Reached for any code except 3000 and 2901-2905, which take no action on
                        // selection apart from the CacheCleaner reset below.
                        if (entryCodes[selectedIndex] == 9813) {
                            // The two platform names checked here get one confirmation text with
                            // option 0, and every other platform gets another with option 1. In
                            // state 12 only those two platforms open the payment page on
                            // confirmation; any answer of 0 or 1 then returns to the list.
                            if (PlatformInfo.getPlatform().equals("PC")) {
                                Painter.showConfirm(I18n.get(1751, "di_\u63d0\u793a\u524d\u5f80\u5145\u503c\u9875\u9762", null), 0);
                            } else if (PlatformInfo.getPlatform().equals("flash")) {
                                Painter.showConfirm(I18n.get(1751, "di_\u63d0\u793a\u524d\u5f80\u5145\u503c\u9875\u9762", null), 0);
                            } else {
                                Painter.showConfirm(I18n.get(1758, "di_\u63d0\u793a\u7535\u8111\u5f00\u5145\u503c\u5730\u5740", null), 1);
                            }
                            flowState = 12;
                            initChannelList();
                        } else if (entryCodes[selectedIndex] != 2201
                                   && entryCodes[selectedIndex] != 2202
                                   && entryCodes[selectedIndex] != 2203
                                   && entryCodes[selectedIndex] != 2204
                                   && entryCodes[selectedIndex] != 700
                                   && entryCodes[selectedIndex] != 800
                                   && entryCodes[index] != 2400
                                   && entryCodes[index] != 2500
                                   && entryCodes[index] != 2600
                                   && entryCodes[index] != 4000
                                   && entryCodes[index] != 4300
                                   && entryCodes[selectedIndex] != 3501
                                   && entryCodes[selectedIndex] != 3502
                                   && entryCodes[selectedIndex] != 3503
                                   && entryCodes[selectedIndex] != 3504
                                   && entryCodes[selectedIndex] != 3505
                                   && entryCodes[selectedIndex] != 3506
                                   && entryCodes[selectedIndex] != 3601
                                   && entryCodes[selectedIndex] != 3602
                                   && entryCodes[selectedIndex] != 3603
                                   && entryCodes[selectedIndex] != 3604
                                   && entryCodes[selectedIndex] != 3605
                                   && entryCodes[selectedIndex] != 3606
                                   && entryCodes[selectedIndex] != 3101
                                   && entryCodes[selectedIndex] != 3102
                                   && entryCodes[selectedIndex] != 3103
                                   && entryCodes[selectedIndex] != 3104
                                   && entryCodes[selectedIndex] != 3105
                                   && entryCodes[selectedIndex] != 3106
                                   && entryCodes[selectedIndex] != 4901
                                   && entryCodes[selectedIndex] != 4902
                                   && entryCodes[selectedIndex] != 4903
                                   && entryCodes[selectedIndex] != 4904
                                   && entryCodes[selectedIndex] != 4905
                                   && entryCodes[selectedIndex] != 5400
                                   && entryCodes[index] != 1300
                                   && entryCodes[selectedIndex] != 1301
                                   && entryCodes[selectedIndex] != 9700
                                   && entryCodes[selectedIndex] != 2000
                                   && entryCodes[selectedIndex] != 5700
                                   && entryCodes[selectedIndex] != 6000
                                   && entryCodes[selectedIndex] != 700
                                   && entryCodes[selectedIndex] != 800
                                   && entryCodes[selectedIndex] != 1500
                                   && entryCodes[selectedIndex] != 1900
                                   && entryCodes[selectedIndex] != 1901
                                   && entryCodes[selectedIndex] != 1902
                                   && entryCodes[index] != 1600
                                   && entryCodes[selectedIndex] != 1700
                                   && entryCodes[index] != 0
                                   && (entryCodes[selectedIndex] != 1501
                                       && entryCodes[selectedIndex] != 1502
                                       && entryCodes[selectedIndex] != 1503)) {
                            // The long exclusion list above names the codes that take no action on
                            // selection; every other code continues here. 9600 and 6500 need only
                            // a serial, after which onOrderSerial opens the gold-amount dialog in
                            // state 3. 9200 does nothing.
                            if (entryCodes[selectedIndex] == 9600) {
                                requestOrderSerial();
                            } else if (entryCodes[selectedIndex] == 6500) {
                                requestOrderSerial();
                            } else if (entryCodes[selectedIndex] != 9200) {
                                // 3401 requests a serial and builds the form layout without
                                // changing flowState; onOrderSerial then calls
                                // ChargeApi.requestIngameAuth with the serial.
                                if (entryCodes[selectedIndex] == 3401) {
                                    requestOrderSerial();
                                    initChargeInfo(index);
                                } else if (entryCodes[selectedIndex] == 3402) {
                                    // 3402 asks ChargeApi for one of two charge lists, depending
                                    // on whether charge ids are already known, and shows a waiting
                                    // message until the reply comes.
                                    if (ChargeApi.chargeIds != null
                                        && ChargeApi.chargeIds.length > 0) {
                                        ChargeApi.requestBillingChargeList();
                                        Painter.showWaiting("\u6b63\u5728\u521d\u59cb\u5316\u5145\u503c\u7c7b\u578b\uff0c\u8bf7\u7a0d\u7b49...");
                                    } else {
                                        ChargeApi.requestCommonChargeList();
                                        Painter.showWaiting("\u6b63\u5728\u521d\u59cb\u5316\u5145\u503c\u7c7b\u578b\uff0c\u8bf7\u7a0d\u7b49...");
                                    }
                                } else if (entryCodes[selectedIndex] == 3403) {
                                    // With known charges, 3403 points ChargeApi's order arrays at
                                    // its charge arrays by reference and shows ChargeScreen's list
                                    // in state 99. With none known, it falls back to the generic
                                    // card form in state 1.
                                    if (ChargeApi.chargeIds != null
                                        && ChargeApi.chargeIds.length > 0) {
                                        ChargeApi.orderCodes = new String[ChargeApi.chargeIds.length];
                                        ChargeApi.orderNames = new String[ChargeApi.chargeIds.length];
                                        ChargeApi.orderIds = new String[ChargeApi.chargeIds.length];
                                        ChargeApi.orderPrices = new String[ChargeApi.chargeIds.length];
                                        ChargeApi.orderCodes = ChargeApi.chargeCodes;
                                        ChargeApi.orderNames = ChargeApi.chargeNames;
                                        ChargeApi.orderIds = ChargeApi.chargeIds;
                                        ChargeApi.orderPrices = ChargeApi.chargePrices;
                                        Painter.closeDialog(false);
                                        ChargeScreen.showChargeList();
                                        flowState = 99;
                                    } else {
                                        initChargeInfo(index);
                                        flowState = 1;
                                    }
                                } else if (entryCodes[selectedIndex] == 2301
                                           || entryCodes[selectedIndex] == 2302
                                           || entryCodes[selectedIndex] == 2303
                                           || entryCodes[selectedIndex] == 2304
                                           || entryCodes[selectedIndex] == 2305
                                           || entryCodes[selectedIndex] == 2306
                                           || entryCodes[selectedIndex] == 2307) {
                                    // This group and the two below it each request a serial built
                                    // by their own table class. They then map the code to a
                                    // zero-based index: 2301 gives 0 and 2307 gives 6, and
                                    // 5501-5507 and 6201-6207 follow the same pattern.
                                    requestOrderBySerial(GoldPackTable.createSerial());
                                    if (entryCodes[selectedIndex] == 2301)
                                        GoldPackTable.packIndex = 0;
                                    else if (entryCodes[selectedIndex] == 2302)
                                        GoldPackTable.packIndex = 1;
                                    else if (entryCodes[selectedIndex] == 2303)
                                        GoldPackTable.packIndex = 2;
                                    else if (entryCodes[selectedIndex] == 2304)
                                        GoldPackTable.packIndex = 3;
                                    else if (entryCodes[selectedIndex] == 2305)
                                        GoldPackTable.packIndex = 4;
                                    else if (entryCodes[selectedIndex] == 2306)
                                        GoldPackTable.packIndex = 5;
                                    else if (entryCodes[selectedIndex] == 2307)
                                        GoldPackTable.packIndex = 6;
                                } else if (entryCodes[selectedIndex] == 5501
                                           || entryCodes[selectedIndex] == 5502
                                           || entryCodes[selectedIndex] == 5503
                                           || entryCodes[selectedIndex] == 5504
                                           || entryCodes[selectedIndex] == 5505
                                           || entryCodes[selectedIndex] == 5506
                                           || entryCodes[selectedIndex] == 5507) {
                                    requestOrderBySerial(GoldPackTable2.createSerial());
                                    if (entryCodes[selectedIndex] == 5501)
                                        GoldPackTable2.packIndex = 0;
                                    else if (entryCodes[selectedIndex] == 5502)
                                        GoldPackTable2.packIndex = 1;
                                    else if (entryCodes[selectedIndex] == 5503)
                                        GoldPackTable2.packIndex = 2;
                                    else if (entryCodes[selectedIndex] == 5504)
                                        GoldPackTable2.packIndex = 3;
                                    else if (entryCodes[selectedIndex] == 5505)
                                        GoldPackTable2.packIndex = 4;
                                    else if (entryCodes[selectedIndex] == 5506)
                                        GoldPackTable2.packIndex = 5;
                                    else if (entryCodes[selectedIndex] == 5507)
                                        GoldPackTable2.packIndex = 6;
                                } else if (entryCodes[selectedIndex] == 6201
                                           || entryCodes[selectedIndex] == 6202
                                           || entryCodes[selectedIndex] == 6203
                                           || entryCodes[selectedIndex] == 6204
                                           || entryCodes[selectedIndex] == 6205
                                           || entryCodes[selectedIndex] == 6206
                                           || entryCodes[selectedIndex] == 6207) {
                                    requestOrderBySerial(ThirdCardPay.createSerial());
                                    if (entryCodes[selectedIndex] == 6201)
                                        ThirdCardPay.amountIndex = 0;
                                    else if (entryCodes[selectedIndex] == 6202)
                                        ThirdCardPay.amountIndex = 1;
                                    else if (entryCodes[selectedIndex] == 6203)
                                        ThirdCardPay.amountIndex = 2;
                                    else if (entryCodes[selectedIndex] == 6204)
                                        ThirdCardPay.amountIndex = 3;
                                    else if (entryCodes[selectedIndex] == 6205)
                                        ThirdCardPay.amountIndex = 4;
                                    else if (entryCodes[selectedIndex] == 6206)
                                        ThirdCardPay.amountIndex = 5;
                                    else if (entryCodes[selectedIndex] == 6207)
                                        ThirdCardPay.amountIndex = 6;
                                } else if (entryCodes[selectedIndex] != 3301
                                           && entryCodes[selectedIndex] != 3302
                                           && entryCodes[selectedIndex] != 3303
                                           && entryCodes[selectedIndex] != 3304
                                           && entryCodes[selectedIndex] != 3305
                                           && entryCodes[selectedIndex] != 3306
                                           && entryCodes[selectedIndex] != 3307) {
                                    // Every remaining code except 3301-3307 opens the generic card
                                    // form: initChargeInfo builds it for this entry, and state 1
                                    // handles its input from the next frame.
                                    initChargeInfo(index);
                                    flowState = 1;
                                }
                            }
                        }
                    }
                    // Runs after every dispatch made with list focus, whichever branch was taken.
                    CacheCleaner.reset();
                } else if (listState == 1) {
                    // Both the list and form layouts are reset, together with the chargeInfo list
                    // and the input state, so a later open starts clean.
                    ChatModule.reset("rechargelist", true);
                    ChatModule.reset("chargeInfo", true);
                    CityIndex.reset("chargeInfo");
                    Input.reset();
                    RechargeManager.typeIds = null;
                    return 0;
                } else {
                    CacheCleaner.reset();
                }
            }
        } else if (RechargeManager.flowState == 1) {
            // Routes the frame to the screen that owns the selected code. 9900 goes to AccountPay,
            // 2713-2715 and 6400 to ChannelPay, 3401 to ChargeScreen, 2901-2905 do nothing, and
            // the rest use the generic card form. Each result is then read the same way: 0 returns
            // to the list, 2 submits, and any other value stays.
            int result = 0;
            if (entryCodes[selectedIndex] == 9900) {
                result = AccountPay.handleInput();
            } else if (entryCodes[selectedIndex] == 2713
                       || entryCodes[selectedIndex] == 2714
                       || entryCodes[selectedIndex] == 2715) {
                result = ChannelPay.handleInput();
            } else if (entryCodes[selectedIndex] == 6400) {
                result = ChannelPay.handleInput();
            } else if (entryCodes[selectedIndex] != 2901
                       && entryCodes[selectedIndex] != 2902
                       && entryCodes[selectedIndex] != 2903
                       && entryCodes[selectedIndex] != 2904
                       && entryCodes[selectedIndex] != 2905) {
                if (entryCodes[selectedIndex] == 3401) {
                    result = ChargeScreen.updateChargeInfo();
                } else {
                    // Editor texts are polled every frame and copied only when non-empty and
                    // changed, so an editor left empty keeps the previous value. A non-numeric
                    // amount is rejected with a message and the editor cleared; "50" sets
                    // amountValue to 50.
                    String valueText = Input.getText("value");
                    if (!valueText.equals("")
                        && !valueText.equals(amountText)) {
                        if (ScreenUtil.isNumber(valueText)) {
                            amountText = valueText;
                            amountValue = ScreenUtil.parseInt(valueText);
                        } else {
                            Painter.showMessage(I18n.get(1739, "di_\u63d0\u793a\u8f93\u6570\u503c\u578b\u9762\u989d", null));
                            Input.clearText("value");
                        }
                    }
                    String accountText = Input.getText("chargeaccount");
                    if (!accountText.equals("")
                        && !accountText.equals(cardNumber))
                        cardNumber = accountText;
                    String passwordText = Input.getText("chargepass");
                    if (!passwordText.equals("")
                        && !passwordText.equals(cardPassword))
                        cardPassword = passwordText;
                    String string = "chargeInfo";
                    // When the scroll handler returns 2, or its state entry 3 reaches entry 7,
                    // focus moves to the form components. A clicked result also clears the keys so
                    // that the press is not reused.
                    int scrollResult = ProgressBarRegistry.handleInput("chargeInfo",
                        infoState == 0 ? 3 : 2);
                    if (scrollResult == 2
                        || ProgressBarRegistry.getState(string)[3]
                               >= ProgressBarRegistry.getState(string)[7]) {
                        infoState = 1;
                        if (scrollResult == 2)
                            Input.clearKeys();
                    }
                    // Keys 131072 and 262144 press chargeInfo_charge and chargeInfo_game directly
                    // and give the form focus, so the pay and back actions are reachable from the
                    // description area.
                    if (Input.isKeyPressed(131072)) {
                        infoState = 1;
                        ChatModule.press(string, "chargeInfo_charge");
                        Input.clearKeys();
                    } else if (Input.isKeyPressed(262144)) {
                        infoState = 1;
                        ChatModule.press(string, "chargeInfo_game");
                        Input.clearKeys();
                    }
                    // Key 1 on the first form component hands focus back to the description area.
                    // A held key 1 is swallowed so that it does not repeat there.
                    if (infoState == 1
                        && ChatModule.getFocus(string) == 0) {
                        if (Input.isKeyPressed(1)) {
                            infoState = 0;
                            Input.clearKeys();
                        } else if (Input.isKeyHeld(1))
                            Input.clearKeys();
                    }
                    // Focus indices follow the order in which initChargeInfo placed the
                    // components: 0 amount, 1 card number, 2 password, 3 chargeInfo_charge, 4
                    // chargeInfo_game. Opening an editor yields -1, so the frame stays in this
                    // state.
                    String keyResult = ChatModule.handleKeys(string,
                        infoState == 1 ? 3 : 2);
                    if (keyResult.endsWith("2")) {
                        byte focus = ChatModule.getFocus(string);
                        if (focus == 0) {
                            // The amount editor is opened with 5 and mode 1; the two card editors
                            // below use 50 and mode 0. Each editor starts from the current field
                            // value.
                            Input.openEditor("value", I18n.get(1741, "di_\u63d0\u793a\u8f93\u5145\u503c\u9762\u989d", null), amountText, 0, 0, 5, 1,
                                false);
                            result = -1;
                        } else if (focus == 1) {
                            Input.openEditor("chargeaccount", I18n.get(1744, "di_\u63d0\u793a\u8f93\u5145\u503c\u5361\u53f7", null), cardNumber, 0, 0, 50, 0,
                                false);
                            result = -1;
                        } else if (focus == 2) {
                            Input.openEditor("chargepass", I18n.get(1742, "di_\u63d0\u793a\u8f93\u5145\u503c\u5bc6\u7801", null), cardPassword, 0, 0, 50, 0,
                                false);
                            result = -1;
                        } else if (focus == 3) {
                            // chargeInfo_charge yields the submit result 2; chargeInfo_game resets
                            // input and yields 0, which goes back to the list.
                            result = 2;
                        } else if (focus == 4) {
                            Input.reset();
                            result = 0;
                        } else {
                            result = -1;
                        }
                    } else {
                        // A bare "1" result from the buttons also gives the form focus.
                        if (keyResult.equals("1"))
                            infoState = 1;
                        result = -1;
                    }
                }
            }
            // Going back rebuilds the list, so dialogWidth and dialogHeight take the list's values
            // again.
            if (result == 0) {
                flowState = 0;
                initChannelList();
            } else if (result == 2) {
                if (entryCodes[selectedIndex] == 9900) {
                    AccountPay.submit();
                } else if (entryCodes[selectedIndex] == 2713
                           || entryCodes[selectedIndex] == 2714
                           || entryCodes[selectedIndex] == 2715) {
                    ChannelPay.submit();
                } else if (entryCodes[selectedIndex] == 6400) {
                    ChannelPay.submit();
                } else if (entryCodes[selectedIndex] != 2901
                           && entryCodes[selectedIndex] != 2902
                           && entryCodes[selectedIndex] != 2903
                           && entryCodes[selectedIndex] != 2904
                           && entryCodes[selectedIndex] != 2905) {
                    if (entryCodes[selectedIndex] == 3401)
                        ChargeScreen.confirmCharge();
                    else if (entryCodes[selectedIndex] == 3403)
                        ChargeScreen.confirmCharge();
                    else if (amountText.equals("")) {
                        Painter.showMessage(I18n.get(1740, "di_\u63d0\u793a\u8f93\u5165\u5145\u503c\u9762\u989d", null));
                    } else if (amountValue <= 0) {
                        Painter.showMessage(I18n.get(1738, "di_\u63d0\u793a\u8f93\u6b63\u786e\u9762\u989d", null));
                    } else if (cardNumber.equals("")) {
                        Painter.showMessage(I18n.get(1744, "di_\u63d0\u793a\u8f93\u5145\u503c\u5361\u53f7", null));
                    } else if (cardPassword.equals("")) {
                        Painter.showMessage(I18n.get(1743, "di_\u63d0\u793a\u8f93\u5145\u503c\u5361\u5bc6", null));
                    } else {
                        // The confirmation text shows the amount, the card number and the password
                        // in plain text; state 2 acts on the answer.
                        flowState = 2;
                        String string = I18n.get(1727, "re_\u63d0\u793a\u5145\u503c\u786e\u5b9a", new String[][]{{"\u94b1\u503c", amountText}});
                        Painter.showConfirm(new StringBuffer().append(string).append("\n").append(I18n.get(1773, "di_\u6807\u9898\u5361\u53f7", null)).append(cardNumber).append("\n").append(I18n.get(1367, "di_\u5bc6\u7801", null)).append(":").append(cardPassword).toString(), 0);
                    }
                }
            }
        } else if (RechargeManager.flowState == 99) {
            // Stays on ChargeScreen's list until updateChargeList returns 0, then returns to the
            // list state.
            if ((entryCodes[selectedIndex] == 3402
                 || entryCodes[selectedIndex] == 3403)
                && ChargeScreen.updateChargeList() == 0) {
                flowState = 0;
            }
        } else if (RechargeManager.flowState == 2) {
            // Option 0 confirms and option 1 returns to a rebuilt list; any other result keeps the
            // dialog waiting.
            int dialogResult = Painter.getDialogResult();
            if (dialogResult == 0) {
                if (entryCodes[selectedIndex] == 9900) {
                    if (chargeStatus == 0) {
                        // The amount is sent scaled by 100, so an entry of 30 goes out as 3000.
                        // After sending, state 1 runs behind a waiting message and Input.reset
                        // clears the editors.
                        int amount = amountValue * 100;
                        requestRecharge(typeIds[channelIndex],
                            amount, cardNumber, cardPassword);
                        Painter.showWaiting(I18n.get(1762, "di_\u63d0\u793a\u5145\u503c", null));
                        flowState = 1;
                        Input.reset();
                    } else
                        flowState = 0;
                } else if (entryCodes[selectedIndex] != 2713
                           && entryCodes[selectedIndex] != 2714
                           && entryCodes[selectedIndex] != 2715) {
                    // For 6400, ChannelPay.mode 0 sends a card recharge like the generic form,
                    // while any other mode cancels ChannelPay and returns to the list.
                    if (entryCodes[selectedIndex] == 6400) {
                        if (ChannelPay.mode == 0) {
                            int amount = amountValue * 100;
                            requestRecharge(typeIds[channelIndex],
                                amount, cardNumber, cardPassword);
                            Painter.showWaiting(I18n.get(1762, "di_\u63d0\u793a\u5145\u503c", null));
                            flowState = 1;
                            Input.reset();
                        } else {
                            flowState = 0;
                            ChannelPay.cancel();
                        }
                    } else if (entryCodes[selectedIndex] != 2901
                               && entryCodes[selectedIndex] != 2902
                               && entryCodes[selectedIndex] != 2903
                               && entryCodes[selectedIndex] != 2904
                               && entryCodes[selectedIndex] != 2905
                               && entryCodes[selectedIndex] != 2202
                               && entryCodes[selectedIndex] != 2203
                               && entryCodes[selectedIndex] != 2204) {
                        // 3401 sends an in-game charge with the stored order serial instead of the
                        // generic recharge, and goes straight back to the list state.
                        if (entryCodes[selectedIndex] == 3401) {
                            Painter.showWaiting("\u8bf7\u6c42\u5145\u503c\u4e2d...");
                            ChargeApi.requestIngameCharge(typeIds[channelIndex], cardNumber, cardPassword, orderSerial);
                            flowState = 0;
                        } else {
                            int amount = amountValue * 100;
                            requestRecharge(typeIds[channelIndex],
                                amount, cardNumber, cardPassword);
                            Painter.showWaiting(I18n.get(1762, "di_\u63d0\u793a\u5145\u503c", null));
                            flowState = 1;
                            Input.reset();
                        }
                    }
                } else if (ChannelPay.mode == 0) {
                    int amount = amountValue * 100;
                    requestRecharge(typeIds[channelIndex],
                        amount, cardNumber, cardPassword);
                    Painter.showWaiting(I18n.get(1762, "di_\u63d0\u793a\u5145\u503c", null));
                    flowState = 1;
                    Input.reset();
                } else {
                    flowState = 0;
                    PaymentSigner.buildSignedUrl();
                }
            } else if (dialogResult == 1) {
                flowState = 0;
                initChannelList();
            }
        } else if (RechargeManager.flowState == 3) {
            // Returns 0 without touching input while orderSerial is null, that is, until a serial
            // reply has been stored.
            if (!canBuy)
                return 0;
            if (orderSerial == null)
                return 0;
            String string = "buynum";
            String goldText = Input.getText("goldnum");
            if (!goldText.equals("")
                && !goldText.equals(goldNum))
                goldNum = goldText;
            // Key 131072 presses buynum_sure and key 262144 presses buynum_return, so both actions
            // work without moving focus.
            if (Input.isKeyPressed(131072)) {
                ChatModule.press(string, "buynum_sure");
                Input.clearKeys();
            } else if (Input.isKeyPressed(262144)) {
                ChatModule.press(string, "buynum_return");
                Input.clearKeys();
            }
            // The dialog holds only components, so ChatModule always gets mode 3 here.
            String keyResult = ChatModule.handleKeys(string, 3);
            int action;
            if (keyResult.endsWith("2")) {
                byte focus = ChatModule.getFocus(string);
                // Focus follows the placement order in initBuyLayout: 0 opens the amount editor
                // (limit argument 16), 1 confirms, 2 resets the layout and leaves.
                if (focus == 0) {
                    Input.openEditor("goldnum",
                        I18n.get(1774, "di_\u6807\u9898\u8d2d\u4e70\u9ec4\u91d1\u6570", null),
                        goldNum, 0, 0, 16, 1, false);
                    action = -1;
                } else if (focus == 1) {
                    action = 1;
                } else if (focus == 2) {
                    ChatModule.reset(string, true);
                    CacheCleaner.reset();
                    action = 0;
                } else {
                    action = -1;
                }
            } else {
                action = -1;
            }
            if (action == 0)
                return 0;
            if (action == 1) {
                // A confirm needs a numeric amount and a non-empty serial; otherwise a message
                // explains which is missing. Every confirm returns 0, whether it sent anything or
                // not.
                if (!goldNum.equals("")
                    && ScreenUtil.isNumber(goldNum)) {
                    if (orderSerial != null
                        && !orderSerial.equals("")) {
                        if (entryCodes != null) {
                            // 9600 hands the amount to OrderSender. The chain below ends in an
                            // equality test, so only 6500 reaches ValueHolder, which stores and
                            // prints the amount.
                            if (entryCodes[selectedIndex] == 9600)
                                OrderSender.send(goldNum);
                            else if (entryCodes[selectedIndex] != 1000
                                     && entryCodes[selectedIndex] != 1001
                                     && entryCodes[selectedIndex] != 1002
                                     && entryCodes[selectedIndex] != 1003
                                     && entryCodes[selectedIndex] != 1004
                                     && entryCodes[selectedIndex] != 1300
                                     && entryCodes[selectedIndex] != 6600
                                     && entryCodes[selectedIndex] != 1301
                                     && entryCodes[selectedIndex] != 9700
                                     && entryCodes[selectedIndex] != 1900
                                     && entryCodes[selectedIndex] != 1901
                                     && entryCodes[selectedIndex] != 1902
                                     && entryCodes[selectedIndex] != 2000
                                     && entryCodes[selectedIndex] != 5700
                                     && entryCodes[selectedIndex] != 6000
                                     && entryCodes[selectedIndex] != 700
                                     && entryCodes[selectedIndex] != 800
                                     && entryCodes[selectedIndex] != 1500
                                     && entryCodes[selectedIndex] != 3000
                                     && entryCodes[selectedIndex] != 3101
                                     && entryCodes[selectedIndex] != 3102
                                     && entryCodes[selectedIndex] != 3103
                                     && entryCodes[selectedIndex] != 3104
                                     && entryCodes[selectedIndex] != 3105
                                     && entryCodes[selectedIndex] != 3106
                                     && entryCodes[selectedIndex] != 1600
                                     && entryCodes[selectedIndex] != 1700
                                     && entryCodes[selectedIndex] != 1501
                                     && entryCodes[selectedIndex] != 1502
                                     && entryCodes[selectedIndex] != 1503
                                     && entryCodes[selectedIndex] != 2201
                                     && entryCodes[selectedIndex] != 2202
                                     && entryCodes[selectedIndex] != 2203
                                     && entryCodes[selectedIndex] != 2204
                                     && entryCodes[selectedIndex] != 2400
                                     && entryCodes[selectedIndex] != 4300
                                     && entryCodes[selectedIndex] == 6500) {
                                ValueHolder.setValue(goldNum);
                                ValueHolder.printValue();
                            }
                        }
                    } else {
                        Painter.showMessage(I18n.get(1754, "di_\u63d0\u793a\u83b7\u8ba2\u53f7\u5931\u8d25", null));
                    }
                } else {
                    Painter.showMessage(I18n.get(1737, "di_\u63d0\u793a\u6570\u91cf\u4e0d\u5408\u6cd5", null));
                }
                return 0;
            }
        } else if (RechargeManager.flowState == 4) {
            // Any answer ends the prompt. Only the OK command restarts the flow through open();
            // any other command returns 0.
            int dialogResult = Painter.getDialogResult();
            if (dialogResult >= 0) {
                String command = Painter.getOptionCommand(dialogResult);
                if (!command.equals(Painter.okCommand))
                    return 0;
                open();
            }
        } else if (RechargeManager.flowState == 5) {
            return 0;
        } else if (RechargeManager.flowState != 6) {
            // State 12 answers the confirmation shown for 9813. Option 0 opens the payment page,
            // built from ChannelInfo.baseUrl and the session, on the two checked platforms only;
            // options 0 and 1 both return to the list.
            if (RechargeManager.flowState == 12) {
                int dialogResult = Painter.getDialogResult();
                if (dialogResult == 0) {
                    if (PlatformInfo.getPlatform().equals("PC")) {
                        ScreenUtil.openUrl(new StringBuffer().append(ChannelInfo.baseUrl).append("pay/gamepay.php?gid=").append(RequestQueue.getSession()).toString());
                    } else if (PlatformInfo.getPlatform().equals("flash")) {
                        ScreenUtil.openUrl(new StringBuffer().append(ChannelInfo.baseUrl).append("pay/gamepay.php?gid=").append(RequestQueue.getSession()).toString());
                    }
                    flowState = 0;
                } else if (dialogResult == 1)
                    flowState = 0;
            }
        }
        // Every path that did not return above stays in the flow.
        return -1;
    }

    /**
     * Renders the state that update last chose. While Painter reports a dialog, only that dialog
     * is drawn. Otherwise state 0 draws the list or a loading or unavailable text, state 1
     * delegates like update or draws the card form, states 2, 4 and 12 draw the current dialog, 3
     * draws the buy dialog once a serial exists, and 99 draws ChargeScreen's list.
     */
    public static void draw() {
        if (Painter.isDialogShowing()) {
            Painter.setDialogFocus(false);
            Painter.drawDialog();
        } else if (RechargeManager.flowState == 0) {
            DialogManager.drawTitle((short) 3290);
            String string = "rechargelist";
            ChatModule.drawLayout("rechargelist", listState == 1, true);
            Fonts.drawImage(3294, Painter.panelX + 5, Painter.contentY + 5, 0);
            short listX = CityIndex.getBounds(string)[0];
            short listY = CityIndex.getBounds(string)[1];
            short listWidth = CityIndex.getBounds(string)[2];
            short listHeight = CityIndex.getBounds(string)[3];
            // Rows are drawn only once the list has items and no download is pending; otherwise
            // the message branch below runs.
            if (CityIndex.getCount(string) > 0
                && !downloading) {
                CityIndex.drawScrollBar(string, listX + listWidth, listY, listHeight);
                // Each row gets bounds entry 5 divided evenly by the item count, minus 3: 300 over
                // 5 items gives a height of 57.
                int itemHeight = CityIndex.getBounds(string)[5]
                                 / CityIndex.getCount(string) - 3;
                short scroll = CityIndex.getBounds(string)[4];
                // The clip is narrowed to the list window and restored after the loop, so rows
                // that are partly scrolled out are cut at the edges.
                int[] clip = ConfigLoader.getClip();
                ConfigLoader.setClip(listX, listY - 3,
                    listWidth, listHeight);
                for (int item = 0;
                     item < CityIndex.getCount(string); item++) {
                    int itemY = CityIndex.getItemY(string, item);
                    // Rows wholly above or below the window are skipped. With scroll 120, a row at
                    // itemY 40 and height 57 ends at 40 + 57 - 120 = -23 and is not drawn.
                    if (itemY + itemHeight - scroll > 0
                        && itemY - scroll <= listHeight) {
                        boolean selected
                            = (CityIndex.getSelected(string) == item
                               && listState == 0);
                        Painter.drawFrame(5, listX, listY + itemY - scroll,
                            listWidth, itemHeight);
                        int top = listY - scroll + itemY;
                        // The icon cache is indexed by channel slot, not by row, so rows that
                        // share a channel id share one download.
                        int slot = indexOfId(entryChannelIds[item]);
                        int iconWidth;
                        // Until bytes arrive, image 2126 stands in and a load is tried again each
                        // frame while the slot is empty and an icon name is set. Loaded bytes are
                        // registered with ConfigLoader under the icon name, and later frames draw
                        // them by that name.
                        if (iconCache[slot] == null) {
                            byte[] data = null;
                            if (iconNames[item] != null
                                && !iconNames[item].equals(""))
                                data = Fonts.loadImage(iconBaseUrl, iconKey, iconNames[item], false);
                            if (data != null) {
                                iconCache[slot] = data;
                                ConfigLoader.putImage(iconNames[item],
                                    iconCache[slot]);
                            }
                            iconWidth = Fonts.getWidth(2126, 0);
                            Fonts.drawImage(2126, listX + 5,
                                top + (itemHeight - Fonts.getHeight(2126, 0)) / 2, 0);
                        } else {
                            iconWidth = ConfigLoader.getImageWidth(iconNames[item]);
                            int iconHeight = ConfigLoader.getImageHeight(iconNames[item]);
                            ConfigLoader.drawImage(iconNames[item],
                                listX + 5, top + (itemHeight - iconHeight) / 2, 0, 0);
                        }
                        // Name and description split the space left after two text lines into
                        // thirds. With itemHeight 57 and fontHeight 15, the name sits (57 - 30) /
                        // 3 = 9 below the row top and the description 18 + 15 = 33 below it.
                        Painter.drawText(entryNames[item],
                            listX + 10 + iconWidth,
                            top + (itemHeight - 2 * fontHeight) / 3,
                            0, 8321219);
                        int descWidth = listWidth - 15 - iconWidth;
                        // Each row has its own scrolling key, and its text scrolls only when the
                        // row is selected and the description is wider than the space beside the
                        // icon.
                        CacheCleaner.drawScrollingText(new StringBuffer().append("channelName").append(item).toString(),
                            entryDescs[item],
                            listX + 10 + iconWidth,
                            top + 2 * (itemHeight - 2 * fontHeight) / 3
                                + fontHeight,
                            descWidth,
                            selected && descWidth < ConfigLoader.stringWidth(entryDescs[item]),
                            3328089);
                        if (selected)
                            Painter.drawFrame(3, listX - 2,
                                listY + itemY - 3 - scroll,
                                listWidth + 4, itemHeight + 6);
                    }
                }
                ConfigLoader.setClip(clip[0], clip[1], clip[2],
                    clip[3]);
                Painter.drawBar(listX - 3, listY - 3, 10,
                    listWidth + 10, "", false);
                DialogManager.drawFooter();
            } else {
                // Shown when the list is empty or still downloading; the text depends on which of
                // the two applies.
                if (downloading)
                    Painter.drawLoading();
                Painter.drawFrame(5, listX, listY,
                    listWidth, listHeight);
                Painter.drawWrappedText((downloading ? I18n.get(1731, "di_\u63d0\u793a\u4e0b\u8f7d\u5145\u503c", null)
                                       : I18n.get(1761, "di_\u63d0\u793a\u5145\u503c\u6682\u672a\u5f00\u653e", null)),
                    listX + 5, listY + 10, 8321219, 0,
                    0);
            }
        } else if (RechargeManager.flowState == 1) {
            // Mirrors update's routing for state 1, so each code is drawn by the same screen that
            // handles its input.
            if (entryCodes[selectedIndex] == 9900) {
                AccountPay.draw();
            } else if (entryCodes[selectedIndex] == 2713
                       || entryCodes[selectedIndex] == 2714
                       || entryCodes[selectedIndex] == 2715)
                ChannelPay.draw();
            else if (entryCodes[selectedIndex] == 6400)
                ChannelPay.draw();
            else if (entryCodes[selectedIndex] != 2901
                     && entryCodes[selectedIndex] != 2902
                     && entryCodes[selectedIndex] != 2903
                     && entryCodes[selectedIndex] != 2904
                     && entryCodes[selectedIndex] != 2905) {
                if (entryCodes[selectedIndex] == 3401) {
                    ChargeScreen.drawChargeInfo();
                    return;
                }
                // Draws the generic card form using dialogWidth, dialogHeight and infoHeight from
                // initChargeInfo. The icon, name and description are clipped to the top area and
                // shifted up by ProgressBarRegistry's scroll value, state entry 5.
                DialogManager.drawTitle((short) 3075);
                Painter.drawFrame(5, Painter.panelX + 5,
                    Painter.contentY + 5, dialogWidth,
                    dialogHeight);
                String string = "chargeInfo";
                ChatModule.drawLayout("chargeInfo",
                    infoState == 1, true);
                int left = Painter.panelX + 10;
                int top = Painter.contentY + 5;
                ProgressBarRegistry.draw(string,
                     left + dialogWidth - 15,
                     top + 2, infoHeight - 7);
                int[] clip = ConfigLoader.getClip();
                ConfigLoader.setClip(left, top + 5,
                    dialogWidth - 10,
                    infoHeight - 5);
                short scroll = ProgressBarRegistry.getState(string)[5];
                // The name is aligned with the bottom of the icon, and the description starts just
                // below it; drawChannelIcon returns the size that both use.
                int[] iconSize = drawChannelIcon(channelIndex, left,
                    top + 5 - scroll);
                int iconWidth = iconSize[0];
                int iconHeight = iconSize[1];
                Painter.drawText(entryNames[channelIndex],
                    left + 5 + iconWidth,
                    top + 5 + iconHeight - fontHeight - scroll,
                    0, 8321219);
                ConfigLoader.setColor(3328089);
                ConfigLoader.drawTextBlock(entryDescs[channelIndex],
                    left, top + 5 + iconHeight - scroll,
                    left, top + 5, dialogWidth - 10,
                    infoHeight - 5);
                ConfigLoader.setClip(clip[0], clip[1], clip[2],
                    clip[3]);
                Painter.drawBar(left, top + infoHeight, 10,
                    dialogWidth - 10, "", false);
                int fieldWidth = Button.getWidth("chargeInfo_password");
                // The row gap must agree with initChargeInfo so that labels line up with the
                // placed fields. dialogHeight 300 and infoHeight 115 give (300 - 75 - 115 - 10) /
                // 4 = 25 in both places.
                int rowGap = (dialogHeight - 75 - infoHeight - 10) / 4;
                int rowY = top + (rowGap + infoHeight + 5);
                int fieldX = ChatModule.getX(string, "chargeInfo_value");
                Painter.drawText(I18n.get(1772, "di_\u6807\u9898\u9762\u989d", null),
                    left + 10,
                    rowY + (25 - fontHeight) / 2, 0,
                    13421772);
                Painter.drawClippedText(amountText,
                     fieldX + 5,
                     rowY + (25 - fontHeight) / 2, fieldWidth,
                     16711680);
                rowY += rowGap + 25;
                fieldX = ChatModule.getX(string, "chargeInfo_account");
                Painter.drawText(I18n.get(1773, "di_\u6807\u9898\u5361\u53f7", null), left + 10,
                    rowY + (25 - fontHeight) / 2, 0,
                    13421772);
                Painter.drawClippedText(cardNumber, fieldX + 5,
                     rowY + (25 - fontHeight) / 2, fieldWidth,
                     16711680);
                rowY += rowGap + 25;
                fieldX = ChatModule.getX(string, "chargeInfo_password");
                Painter.drawText(new StringBuffer().append(I18n.get(1367, "di_\u5bc6\u7801", null)).append("\uff1a").toString(),
                    left + 10,
                    rowY + (25 - fontHeight) / 2, 0,
                    13421772);
                Painter.drawClippedText(cardPassword, fieldX + 5,
                     rowY + (25 - fontHeight) / 2, fieldWidth,
                     16711680);
            }
        } else if (RechargeManager.flowState == 2)
            Painter.drawDialog();
        else if (RechargeManager.flowState == 3) {
            // The buy dialog is not drawn until orderSerial holds a serial, matching the early
            // return in update.
            if (orderSerial == null)
                return;
            drawBuyDialog();
        } else if (RechargeManager.flowState == 99) {
            if (entryCodes[selectedIndex] == 3402
                || entryCodes[selectedIndex] == 3403) {
                ChargeScreen.drawChargeList();
            }
        } else if (RechargeManager.flowState == 3) {
            if (orderSerial == null)
                return;
            drawBuyDialog();
        } else if (RechargeManager.flowState == 4)
            Painter.drawDialog();
        else if (RechargeManager.flowState != 5 && RechargeManager.flowState != 6
                 && RechargeManager.flowState == 12)
            Painter.drawDialog();
    }

    /**
     * Shows a two-option prompt with the given text and enters state 4, where update restarts the
     * flow with open() only if the OK command is picked.
     */
    public static void showRechargePrompt(String string) {
        Painter.showOptions(string, new String[]{Painter.okCommand, Painter.backCommand}, new short[]{2557, 2547}, new String[]{"\u5145\u503c", "\u8fd4\u56de"},
            0);
        flowState = 4;
    }

    /**
     * Lays out the gold-amount dialog centred on the screen, four fifths of the panel wide and
     * half the content high. A 300-wide panel on a 480-wide screen gives a width of 240 and
     * dialogX 120. Components are placed only when ChatModule reports none placed for the layout.
     */
    private static void initBuyLayout() {
        String string = "buynum";
        String[] strings = {
            "buynum_input", "buynum_sure",
            "buynum_return"
        };
        int titleHeight = Painter.componentHeight(9);
        dialogWidth = (Painter.panelWidth << 2) / 5;
        dialogHeight = Painter.contentHeight / 2;
        dialogX = (short) ((screenWidth - dialogWidth) / 2);
        dialogY = (short) ((screenHeight - dialogHeight) / 2);
        // Three equal gaps around the amount line and the order line. drawBuyDialog repeats this
        // formula, so both must change together.
        int rowGap = (dialogHeight - titleHeight - 15 - buttonHeight
                      - 2 * fontHeight) / 3;
        int inputWidth = dialogWidth / 2;
        // The input field is half the dialog width unless the label leaves less room: dialog 240
        // with a 140-wide label gives 240 - 20 - 140 = 80 instead of 120.
        if (dialogWidth - 20
            - ConfigLoader.stringWidth(I18n.get(1774, "di_\u6807\u9898\u8d2d\u4e70\u9ec4\u91d1\u6570", null)) < inputWidth)
            inputWidth = dialogWidth - 20
                         - ConfigLoader.stringWidth(I18n.get(1774, "di_\u6807\u9898\u8d2d\u4e70\u9ec4\u91d1\u6570", null));
        ChatModule.reset(string, true);
        Button.create(strings[0], 11, -1, -1,
            "", inputWidth);
        Button.create(strings[1], 8, 2570, 2570,
            "", buttonWidth);
        Button.create(strings[2], 8, 2547, 2547,
            "", buttonWidth);
        // The input sits just right of its label, and the confirm and back buttons sit in the
        // bottom-left and bottom-right corners.
        if (ChatModule.getPlacedCount(string) == 0) {
            ChatModule.place(string,
                strings[0],
                dialogX + 10
                 + ConfigLoader.stringWidth(I18n.get(1774, "di_\u6807\u9898\u8d2d\u4e70\u9ec4\u91d1\u6570", null)),
                dialogY + titleHeight + 5 + rowGap);
            ChatModule.place(string, strings[1],
                dialogX + 5,
                dialogY + dialogHeight - 5
                 - buttonHeight);
            ChatModule.place(string, strings[2],
                dialogX + dialogWidth - 5 - buttonWidth,
                dialogY + dialogHeight - 5
                 - buttonHeight);
        }
    }

    /**
     * Draws the title bar, the frame and the components, then the amount label with the current
     * amount and a scrolling order-number line. It reads dialogWidth, dialogHeight, dialogX and
     * dialogY as initBuyLayout left them.
     */
    private static void drawBuyDialog() {
        int titleHeight = Painter.componentHeight(9);
        Painter.drawTitleBar((screenWidth - dialogWidth) / 2, (screenHeight - dialogHeight) / 2, 9, dialogWidth, 3076, false);
        Painter.drawFrame(4, (screenWidth - dialogWidth) / 2, (screenHeight - dialogHeight) / 2 + titleHeight,
            dialogWidth, dialogHeight - titleHeight);
        Painter.drawFrame(5, dialogX + 5, dialogY + titleHeight + 5, dialogWidth - 10,
            dialogHeight - titleHeight - 15 - buttonHeight);
        ChatModule.drawComponents("buynum", true);
        int left = dialogX + 10;
        int rowGap = (dialogHeight - titleHeight - 15 - buttonHeight
                      - 2 * fontHeight) / 3;
        String orderInfo = new StringBuffer().append(I18n.get(1775, "di_\u6807\u9898\u8ba2\u5355\u53f7", null)).append(orderSerial)
                .append(orderSuffix).toString();
        int inputY = ChatModule.getY("buynum", "buynum_input");
        Painter.drawText(I18n.get(1774, "di_\u6807\u9898\u8d2d\u4e70\u9ec4\u91d1\u6570", null), left,
            inputY - (fontHeight - Painter.componentHeight(11)) / 2, 0, 3381657);
        // The order line scrolls only when it is wider than dialogWidth - 20, the space inside the
        // frame.
        CacheCleaner.drawScrollingText("illu", orderInfo, left, inputY + fontHeight + rowGap, dialogWidth - 20,
            ConfigLoader.stringWidth(orderInfo) > dialogWidth - 20, 3328089);
        if (!goldNum.equals("")) {
            int inputX = ChatModule.getX("buynum", "buynum_input");
            Painter.drawClippedText(goldNum, inputX, inputY - (fontHeight - Painter.componentHeight(11)) / 2,
                dialogWidth / 2, 16383799);
        }
    }

    /**
     * Builds the channel list: one return button in the bottom-right corner, and one row per
     * typeIds entry. Focus starts in the list. dialogWidth and dialogHeight here become the list's
     * visible size.
     */
    private static void initChannelList() {
        String string = "rechargelist";
        String[] strings = {"rechargelist_return"};
        dialogWidth = Painter.panelWidth - 15;
        dialogHeight
            = Painter.contentHeight - 15 - buttonHeight - fontHeight;
        ChatModule.reset(string, true);
        Button.create(strings[0], 8, 2547, 2547,
            "", buttonWidth);
        if (ChatModule.getPlacedCount(string) == 0)
            ChatModule.place(string, strings[0],
                Painter.panelX + Painter.panelWidth - 5 - buttonWidth,
                Painter.panelY + Painter.panelHeight - 5
                 - buttonHeight);
        CityIndex.reset(string);
        // Rows are twice the font height but never under 50: fontHeight 20 gives 50, and
        // fontHeight 30 gives 60.
        int itemHeight = 2 * fontHeight;
        if (itemHeight < 50)
            itemHeight = 50;
        short[] bounds = {
            (short) (Painter.panelX + 5),
            (short) (Painter.contentY + 5 + fontHeight),
            (short) dialogWidth, (short) dialogHeight
        };
        // Rows are added only when CityIndex.create returns 0 and the type list is loaded;
        // otherwise the list stays empty and update gives focus to the buttons.
        if (CityIndex.create(string, bounds) == 0
            && typeIds != null) {
            for (int item = 0; item < typeIds.length; item++)
                CityIndex.addItem(string, itemHeight);
        }
        listState = 0;
    }

    /**
     * Builds the generic card form for one entry: a scrollable area with the icon and description,
     * three labelled fields, and chargeInfo_charge and chargeInfo_game buttons. The field values
     * are cleared and the form gets focus. draw and update in state 1 depend on the sizes computed
     * here.
     */
    private static void initChargeInfo(int index) {
        channelIndex = (short) index;
        dialogWidth = Painter.panelWidth - 10;
        dialogHeight = Painter.contentHeight - 15 - buttonHeight;
        String string = "chargeInfo";
        String[] strings = {
            "chargeInfo_value", "chargeInfo_account",
            "chargeInfo_password",
            "chargeInfo_charge", "chargeInfo_game"
        };
        // The password label is used as the widest label, so every field starts at the same x and
        // takes the width that remains.
        int labelWidth
            = ConfigLoader.stringWidth(new StringBuffer().append(I18n.get(1367, "di_\u5bc6\u7801", null)).append("\uff1a").toString());
        int inputWidth = dialogWidth - 25 - labelWidth;
        ConfigLoader.stringWidth(I18n.get(1730, "di_\u63d0\u793a\u91cd\u9009\u5145\u503c\u65b9\u5f0f", null));
        // A 48-high icon is assumed while its image is not registered, so the layout does not
        // collapse before the download finishes.
        int iconHeight = ConfigLoader.getImageHeight(iconNames[channelIndex]);
        if (iconHeight <= 0) {
            iconHeight = 48;
        }
        int descHeight = Painter.measureTextHeight(entryDescs[channelIndex],
            dialogWidth - 15);
        // If the icon and description leave under 85 for the form, the form keeps 85 and the top
        // area shrinks and scrolls instead. With dialogHeight 300, icon 48 and description 200,
        // infoHeight is 253 and the form 47, so infoHeight becomes 215.
        infoHeight = iconHeight + descHeight + 5;
        int formHeight = dialogHeight - infoHeight;
        if (formHeight < 85) {
            formHeight = 85;
            infoHeight = dialogHeight - 85;
        }
        ProgressBarRegistry.clear(string);
        ProgressBarRegistry.register(string,
             new short[]{
                 (short) (Painter.panelX + 10),
                 (short) (Painter.contentY + 10),
                 (short) (dialogWidth - 15),
                 (short) infoHeight
             });
        // The scroll content is the full icon-plus-description height plus 10, while the visible
        // height is infoHeight, so only the overflow scrolls.
        ProgressBarRegistry.setBounds(string, dialogWidth - 15,
            iconHeight + descHeight + 10);
        // Three 25-high field rows share the form height less 85 in four gaps: a form of 185 gives
        // gaps of 25.
        int rowGap = (formHeight - 75 - 10) / 4;
        int inputHeight = Painter.componentHeight(11);
        ChatModule.reset(string, true);
        Button.create(strings[0], 24, -1, -1,
            "", inputWidth);
        Button.create(strings[1], 24, -1, -1,
            "", inputWidth);
        Button.create(strings[2], 24, -1, -1,
            "", inputWidth);
        Button.create(strings[3], 8, 3076, 3076,
            "\u652f\u4ed8", buttonWidth);
        Button.create(strings[4], 8, 2547, 2547,
            "\u8fd4\u56de", buttonWidth);
        if (ChatModule.getPlacedCount(string) == 0) {
            int fieldX = Painter.panelX + 5 + 10;
            int fieldY = Painter.contentY + 5 + infoHeight + 5 + rowGap;
            ChatModule.place(string, strings[0],
                fieldX + labelWidth,
                fieldY + (25 - inputHeight) / 2);
            ChatModule.place(string, strings[1],
                fieldX + labelWidth,
                fieldY + rowGap + 25 + (25 - inputHeight) / 2);
            ChatModule.place(string, strings[2],
                fieldX + labelWidth,
                fieldY + 2 * (rowGap + 25) + (25 - inputHeight) / 2);
            // Both buttons sit on the same row near the bottom of the panel, one at each side.
            int buttonTop
                = Painter.panelHeight + Painter.panelY - 10 - 2 * buttonHeight;
            ChatModule.place(string, strings[3],
                Painter.panelX + 5,
                buttonTop + 5 + buttonHeight);
            ChatModule.place(string, strings[4],
                 Painter.panelX + Painter.panelWidth - 5 - buttonWidth,
                 buttonTop + 5 + buttonHeight);
        }
        // The fields start empty for each new entry, so values from an earlier entry are never
        // submitted with the wrong type.
        amountText = "";
        cardNumber = "";
        cardPassword = "";
        amountValue = 0;
        infoState = 1;
    }

    /**
     * Draws an entry's icon at (x, y) and returns its width and height so that callers can place
     * text beside it. It uses the same cache-or-placeholder logic as the list rows, so drawing
     * also starts the download.
     */
    public static int[] drawChannelIcon(int index, int x, int y) {
        int slot = indexOfId(RechargeManager.entryChannelIds[index]);
        int width;
        int height;
        // Until the slot holds bytes, the size returned is that of image 2126, which is drawn
        // instead.
        if (iconCache[slot] == null) {
            byte[] data = null;
            if (iconNames[index] != null
                && !iconNames[index].equals(""))
                data = Fonts.loadImage(iconBaseUrl, iconKey, iconNames[index], false);
            if (data != null) {
                iconCache[slot] = data;
                ConfigLoader.putImage(iconNames[index],
                    iconCache[slot]);
            }
            width = Fonts.getWidth(2126, 0);
            height = Fonts.getHeight(2126, 0);
            Fonts.drawImage(2126, x, y, 0);
        } else {
            width = ConfigLoader.getImageWidth(iconNames[index]);
            height = ConfigLoader.getImageHeight(iconNames[index]);
            ConfigLoader.drawImage(iconNames[index],
                x, y, 0, 0);
        }
        return new int[]{width, height};
    }

    /**
     * Sends request kind 13 for a new order serial for the selected server, adding the selected
     * type id once entries exist. orderSerial is then cleared and a waiting message shown, so
     * state 3 holds back until onOrderSerial stores the reply.
     */
    private static void requestOrderSerial() {
        String string = new StringBuffer().append("asset/charge/order-serial.action?session=").append(RequestQueue.getSession()).append("&areaKey=").append(LoginScreen.selectedServer).toString();
        if (entryCodes != null) {
            string = new StringBuffer().append("asset/charge/order-serial.action?session=").append(RequestQueue.getSession()).append("&typeId=").append(typeIds[selectedIndex]).append("&areaKey=").append(LoginScreen.selectedServer).toString();
        }
        RequestQueue.send(13, string);
        orderSerial = null;
        Painter.showWaiting(I18n.get(1746, "di_\u63d0\u793a\u751f\u6210\u8ba2\u5355", null));
    }

    /**
     * Same request as requestOrderSerial, with a serial supplied by the caller added to the query.
     */
    private static void requestOrderBySerial(String serial) {
        String string = new StringBuffer().append("asset/charge/order-serial.action?session=").append(RequestQueue.getSession()).append("&serial=").append(serial).append("&areaKey=").append(LoginScreen.selectedServer).toString();
        if (entryCodes != null) {
            string = new StringBuffer().append("asset/charge/order-serial.action?session=").append(RequestQueue.getSession()).append("&typeId=").append(typeIds[selectedIndex]).append("&serial=").append(serial).append("&areaKey=").append(LoginScreen.selectedServer).toString();
        }
        RequestQueue.send(13, string);
        orderSerial = null;
        Painter.showWaiting(I18n.get(1746, "di_\u63d0\u793a\u751f\u6210\u8ba2\u5355", null));
    }

    /**
     * Handles an order-serial reply. "-1" shows an error and leaves orderSerial null; any other
     * text is stored, and the selected code picks the next step. That step is ChannelPay or
     * AccountPay, ChargeApi authorisation for 3401-3403, nothing for the listed codes, or the
     * gold-amount dialog in state 3.
     */
    public static void onOrderSerial(String string) {
        if (string.equals("-1")) {
            Painter.showMessage(I18n.get(1754, "di_\u63d0\u793a\u83b7\u8ba2\u53f7\u5931\u8d25", null));
            RechargeManager.orderSerial = null;
            return;
        }
        Painter.closeDialog(false);
        RechargeManager.orderSerial = string;
        if (entryCodes != null) {
            // AccountPay opens only when chargeStatus is 1. Selecting 9900 sets it to 0, so that
            // selection alone leaves the list in place.
            if (entryCodes[selectedIndex] == 9900) {
                Painter.closeDialog(false);
                if (chargeStatus == 1) {
                    AccountPay.open(selectedIndex);
                    flowState = 1;
                }
                return;
            }
            if (entryCodes[selectedIndex] == 2713
                || entryCodes[selectedIndex] == 2714
                || entryCodes[selectedIndex] == 2715) {
                Painter.closeDialog(false);
                if (ChannelPay.mode == 1) {
                    ChannelPay.open(selectedIndex);
                    flowState = 1;
                }
                return;
            }
            if (entryCodes[selectedIndex] == 6400) {
                Painter.closeDialog(false);
                if (ChannelPay.mode == 1) {
                    ChannelPay.open(selectedIndex);
                    flowState = 1;
                }
                return;
            }
            // These codes stop once the serial is stored, so they take no further step here.
            if (entryCodes[selectedIndex] == 3000
                || entryCodes[selectedIndex] == 2901
                || entryCodes[selectedIndex] == 2902
                || entryCodes[selectedIndex] == 2903
                || entryCodes[selectedIndex] == 2904
                || entryCodes[selectedIndex] == 2905) {
                return;
            }
            if (entryCodes[selectedIndex] == 1101
                || entryCodes[selectedIndex] == 2801) {
                if (!PlatformInfo.getChannel().equals("UCZBIOS")
                    && !PlatformInfo.getChannel().equals("UCDWSGIOS")) {
                    flowState = 0;
                    return;
                }
                flowState = 0;
                return;
            }
            // These codes also stop once the serial is stored and the dialog has been closed.
            if (entryCodes[selectedIndex] == 1301
                || entryCodes[selectedIndex] == 9700
                || entryCodes[selectedIndex] == 2000
                || entryCodes[selectedIndex] == 5700
                || entryCodes[selectedIndex] == 6000
                || entryCodes[selectedIndex] == 700
                || entryCodes[selectedIndex] == 800
                || entryCodes[selectedIndex] == 1500
                || entryCodes[selectedIndex] == 2201
                || entryCodes[selectedIndex] == 2500
                || entryCodes[selectedIndex] == 4000
                || entryCodes[selectedIndex] == 4300
                || entryCodes[selectedIndex] == 2202
                || entryCodes[selectedIndex] == 2203
                || entryCodes[selectedIndex] == 2204
                || entryCodes[selectedIndex] == 2400
                || entryCodes[selectedIndex] == 3501
                || entryCodes[selectedIndex] == 3502
                || entryCodes[selectedIndex] == 3503
                || entryCodes[selectedIndex] == 3504
                || entryCodes[selectedIndex] == 3505
                || entryCodes[selectedIndex] == 3506
                || entryCodes[selectedIndex] == 3601
                || entryCodes[selectedIndex] == 3602
                || entryCodes[selectedIndex] == 3603
                || entryCodes[selectedIndex] == 3604
                || entryCodes[selectedIndex] == 3605
                || entryCodes[selectedIndex] == 3606
                || entryCodes[selectedIndex] == 3101
                || entryCodes[selectedIndex] == 3102
                || entryCodes[selectedIndex] == 3103
                || entryCodes[selectedIndex] == 3104
                || entryCodes[selectedIndex] == 3105
                || entryCodes[selectedIndex] == 3106
                || entryCodes[selectedIndex] == 4901
                || entryCodes[selectedIndex] == 4902
                || entryCodes[selectedIndex] == 4903
                || entryCodes[selectedIndex] == 4904
                || entryCodes[selectedIndex] == 4905
                || entryCodes[selectedIndex] == 5400
                || entryCodes[selectedIndex] == 1900
                || entryCodes[selectedIndex] == 1901
                || entryCodes[selectedIndex] == 1902
                || entryCodes[selectedIndex] == 1600
                || entryCodes[selectedIndex] == 1700
                || entryCodes[selectedIndex] == 1501
                || entryCodes[selectedIndex] == 1502
                || entryCodes[selectedIndex] == 1503) {
                return;
            }
            // The pack and card groups only need the waiting dialog closed; their index was set on
            // selection.
            if (entryCodes[selectedIndex] == 2301
                || entryCodes[selectedIndex] == 2302
                || entryCodes[selectedIndex] == 2303
                || entryCodes[selectedIndex] == 2304
                || entryCodes[selectedIndex] == 2305
                || entryCodes[selectedIndex] == 2306
                || entryCodes[selectedIndex] == 2307) {
                Painter.closeDialog(false);
                return;
            }
            if (entryCodes[selectedIndex] == 5501
                || entryCodes[selectedIndex] == 5502
                || entryCodes[selectedIndex] == 5503
                || entryCodes[selectedIndex] == 5504
                || entryCodes[selectedIndex] == 5505
                || entryCodes[selectedIndex] == 5506
                || entryCodes[selectedIndex] == 5507) {
                Painter.closeDialog(false);
                return;
            }
            if (entryCodes[selectedIndex] == 6201
                || entryCodes[selectedIndex] == 6202
                || entryCodes[selectedIndex] == 6203
                || entryCodes[selectedIndex] == 6204
                || entryCodes[selectedIndex] == 6205
                || entryCodes[selectedIndex] == 6206
                || entryCodes[selectedIndex] == 6207) {
                Painter.closeDialog(false);
                return;
            }
            // 9600 and 6500 skip these checks and fall through to the buy dialog at the end.
            if (entryCodes[selectedIndex] != 9600
                && entryCodes[selectedIndex] != 6500) {
                if (entryCodes[selectedIndex] == 0) {
                    return;
                }
                if (entryCodes[selectedIndex] == 3401) {
                    Painter.showWaiting("\u8bf7\u6c42\u6388\u6743\u4e2d\uff0c\u8bf7\u7a0d\u540e...");
                    ChargeApi.requestIngameAuth(RechargeManager.orderSerial);
                    return;
                }
                // 3402 uses the charge type that ChargeScreen picked to choose the order code and
                // the numeric id sent with the serial, then waits in state 99.
                if (entryCodes[selectedIndex] == 3402) {
                    Painter.showWaiting("\u8bf7\u6c42\u5145\u503c\u4e2d\uff0c\u8bf7\u7a0d\u540e...");
                    ChargeApi.requestBillingAuth(ChargeApi.orderCodes[ChargeScreen.chargeType],
                        RechargeManager.orderSerial,
                        ScreenUtil.parseInt(ChargeApi.orderIds[ChargeScreen.chargeType]));
                    flowState = 99;
                    return;
                }
                if (entryCodes[selectedIndex] == 3403) {
                    Painter.showWaiting("\u8bf7\u6c42\u5145\u503c\u4e2d\uff0c\u8bf7\u7a0d\u540e...");
                    ChargeApi.requestMemberAuth(RechargeManager.orderSerial,
                        ScreenUtil.parseInt(ChargeApi.orderIds[ChargeScreen.chargeType]));
                    flowState = 0;
                    return;
                }
                // Any code not handled above and outside 3301-3307 opens the buy dialog as well.
                if (entryCodes[selectedIndex] != 3301
                    && entryCodes[selectedIndex] != 3302
                    && entryCodes[selectedIndex] != 3303
                    && entryCodes[selectedIndex] != 3304
                    && entryCodes[selectedIndex] != 3305
                    && entryCodes[selectedIndex] != 3306
                    && entryCodes[selectedIndex] != 3307) {
                    Painter.closeDialog(false);
                    flowState = 3;
                    initBuyLayout();
                    return;
                }
                return;
            }
        }
        // Also reached when no entry list exists yet, so a serial obtained without entries still
        // opens the buy dialog.
        Painter.closeDialog(false);
        flowState = 3;
        initBuyLayout();
    }

    /**
     * Linear search for a channel id in channelIds, returning its slot or -1 when absent.
     */
    private static int indexOfId(int id) {
        for (int slot = 0;
             slot < RechargeManager.channelIds.length; slot++) {
            if (RechargeManager.channelIds[slot] == id)
                return slot;
        }
        return -1;
    }

    /**
     * Parses the type-list reply. A negative first field shows the server's message. Otherwise
     * each line except the last becomes one entry with fields type id, channel id, name and code,
     * followed by either an icon name (5 fields) or a description and an icon name (6 or more).
     * The first 9900 entry is dropped, new channel ids get icon slots, and the list is rebuilt.
     */
    public static void onTypeList(String string) {
        downloading = false;
        // The error test needs a leading "-" and a negative parsed value, so a first field such as
        // "-x" that parses to no negative number is treated as data.
        String[] strings = FontLoader.split(string, "`", true);
        if (strings[0].startsWith("-")
            && ScreenUtil.parseInt(strings[0]) < 0) {
            Painter.showMessage(strings[1]);
        } else {
            // Entries are newline separated; a reply whose first line is empty counts as no
            // recharge types available.
            strings = FontLoader.split(string, "\n", false);
            if (strings.length > 0
                && !strings[0].equals("")) {
                // The extra resource pack is loaded only when LoginScreen.channelName2 is
                // non-empty.
                if (!"".equals(LoginScreen.channelName2))
                    Fonts.loadPack(AppConfig.resourceUrl, LoginScreen.channelName2, 5120);
                // every line but the last describes one recharge type
                RechargeManager.typeIds = new String[strings.length - 1];
                RechargeManager.entryChannelIds
                    = new int[strings.length - 1];
                RechargeManager.entryNames = new String[strings.length - 1];
                RechargeManager.entryDescs = new String[strings.length - 1];
                RechargeManager.iconNames = new String[strings.length - 1];
                RechargeManager.entryCodes = new int[strings.length - 1];
                for (int i = 0; i < strings.length - 1; i++) {
                    String[] fields
                        = FontLoader.split(strings[i], "`", false);
                    RechargeManager.typeIds[i] = fields[0];
                    RechargeManager.entryChannelIds[i]
                        = ScreenUtil.parseInt(fields[1]);
                    RechargeManager.entryNames[i] = fields[2];
                    RechargeManager.entryCodes[i]
                        = ScreenUtil.parseInt(fields[3]);
                    // A line with fewer than five fields leaves its description and icon name
                    // null.
                    if (fields.length == 5) {
                        RechargeManager.entryDescs[i] = "";
                        RechargeManager.iconNames[i]
                            = fields[4];
                    } else if (fields.length > 5) {
                        RechargeManager.entryDescs[i]
                            = fields[4];
                        RechargeManager.iconNames[i]
                            = fields[5];
                    }
                }
                int removed = -1;
                for (int i = 0; i < RechargeManager.entryCodes.length;
                     i++) {
                    if (RechargeManager.entryCodes[i]
                        == 9900) {
                        removed = i;
                        break;
                    }
                }
                // drop the first 9900 entry from the list
                if (removed >= 0) {
                    // Entries after the removed one shift down by one: with 3 entries and removed
                    // 1, new index 0 copies source 0 and new index 1 copies source 2.
                    String[] newTypeIds
                        = new String[RechargeManager.typeIds.length - 1];
                    int[] newChannelIds
                        = new int[RechargeManager.typeIds.length - 1];
                    String[] newNames
                        = new String[RechargeManager.typeIds.length - 1];
                    String[] newDescs
                        = new String[RechargeManager.typeIds.length - 1];
                    String[] newIconNames
                        = new String[RechargeManager.typeIds.length - 1];
                    int[] newCodes
                        = new int[RechargeManager.typeIds.length - 1];
                    for (int i = 0; i < newTypeIds.length; i++) {
                        int source = i;
                        if (i >= removed)
                            source++;
                        newTypeIds[i]
                            = RechargeManager.typeIds[source];
                        newChannelIds[i] = entryChannelIds[source];
                        newNames[i]
                            = entryNames[source];
                        newCodes[i] = entryCodes[source];
                        newDescs[i]
                            = entryDescs[source];
                        newIconNames[i]
                            = iconNames[source];
                    }
                    RechargeManager.typeIds = newTypeIds;
                    RechargeManager.entryChannelIds = newChannelIds;
                    RechargeManager.entryNames = newNames;
                    RechargeManager.entryCodes = newCodes;
                    RechargeManager.entryDescs = newDescs;
                    RechargeManager.iconNames = newIconNames;
                }
                // The last line holds the icon base and key, separated by a backtick, for every
                // icon download.
                String[] iconSource
                    = FontLoader.split(strings[strings.length - 1],
                        "`", true);
                iconBaseUrl = iconSource[0];
                iconKey = iconSource[1];
                // First use only: every slot starts free at -1, and later lists reuse the existing
                // arrays and cached bytes.
                if (RechargeManager.channelIds == null) {
                    RechargeManager.channelIds
                        = new int[RechargeManager.entryChannelIds.length];
                    RechargeManager.iconCache
                        = new byte[RechargeManager.entryChannelIds.length][];
                    for (int i = 0;
                         i < RechargeManager.channelIds.length; i++)
                        RechargeManager.channelIds[i] = -1;
                }
                // Each channel id not yet known takes the first free slot, or grows both arrays by
                // one and keeps existing bytes. Starting from {3, -1}, ids 3, 5 and 8 give {3, 5,
                // 8}.
                for (int i = 0; i < RechargeManager.entryChannelIds.length;
                     i++) {
                    if (MathUtils.indexOfInt(RechargeManager.entryChannelIds[i],
                          RechargeManager.channelIds) == -1) {
                        int freeSlot
                            = MathUtils.indexOfInt(-1,
                                RechargeManager.channelIds);
                        if (freeSlot < 0) {
                            int newLength
                                = RechargeManager.channelIds.length + 1;
                            int[] oldIds = RechargeManager.channelIds;
                            byte[][] oldIcons = RechargeManager.iconCache;
                            RechargeManager.channelIds = new int[newLength];
                            RechargeManager.iconCache = new byte[newLength][];
                            for (int j = 0;
                                 j < oldIds.length; j++) {
                                RechargeManager.channelIds[j]
                                    = oldIds[j];
                                RechargeManager.iconCache[j]
                                    = oldIcons[j];
                            }
                            RechargeManager.channelIds[newLength - 1]
                                = RechargeManager.entryChannelIds[i];
                            RechargeManager.iconCache[newLength - 1]
                                = null;
                        } else {
                            RechargeManager.channelIds[freeSlot]
                                = entryChannelIds[i];
                            iconCache[freeSlot] = null;
                        }
                    }
                }
                // The list is rebuilt only after the arrays are complete, replacing the empty list
                // built while downloading.
                initChannelList();
            } else {
                // An empty reply is logged and the user shown the unavailable message instead of a
                // list.
                ScreenUtil.debug(string);
                Painter.showMessage(I18n.get(1761, "di_\u63d0\u793a\u5145\u503c\u6682\u672a\u5f00\u653e", null));
            }
        }
    }

    /**
     * Sends request kind 12 with the type id, the scaled amount, the card number and password, and
     * the selected server; the strings are appended exactly as given.
     */
    private static void requestRecharge(String typeId, int amount,
                                        String account,
                                        String password) {
        RequestQueue.send(12, new StringBuffer().append("asset/charge/order.action?session=").append(
            RequestQueue.getSession()).append("&typeId=").append(
            typeId).append("&amount=").append(amount).append(
            "&account=").append(account).append(
            "&password=").append(password).append(
            "&areaKey=").append(LoginScreen.selectedServer).append(
            "").append("&target=1,91").toString());
    }

    /**
     * A negative first field shows the server's message in field 1; otherwise a success message is
     * shown with the order number from field 1.
     */
    public static void onRechargeResult(String string) {
        String[] strings = FontLoader.split(string, "`", true);
        if (strings[0].startsWith("-")
            && ScreenUtil.parseInt(strings[0]) < 0) {
            Painter.showMessage(strings[1]);
        } else {
            Painter.showMessage(new StringBuffer().append(I18n.get(1736, "di_\u63d0\u793a\u63d0\u4ea4\u6210\u529f", null)).append("\uff01\n").append(I18n.get(1775, "di_\u6807\u9898\u8ba2\u5355\u53f7", null)).append(strings[1]).toString());
        }
    }

    /**
     * Resets gatewayUrl to empty first, so any failure makes the next 6400 selection fetch again.
     * Only a two-field reply whose first field is not negative stores field 1 as the address, and
     * it continues with the order serial if 6400 is still selected.
     */
    public static void onGatewayUrl(String string) {
        gatewayUrl = "";
        Painter.closeDialog(false);
        String[] strings =
            FontLoader.split(string, "`", true);
        // Any field count but two shows a fixed error message, leaving the address empty.
        if (strings.length != 2) {
            Painter.showMessage("\u6b63\u5728\u83b7\u53d6\u5145\u503c\u5730\u5740\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\uff01");
            retryCount = 0;
        } else {
            if (strings[0].startsWith("-") && ScreenUtil.parseInt(strings[0]) < 0) {
                Painter.showMessage(strings[1]);
            } else {
                gatewayUrl = strings[1];
                if (entryCodes[selectedIndex] == 6400) {
                    requestOrderSerial();
                    ChannelPay.mode = 1;
                }
            }
        }
    }
}
