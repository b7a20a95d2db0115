/*
 * Drives a three-tab companion-tour panel. loadData parses a server packet into three independent
 * lists, sizes the panel to the display and opens tab 0. After that, update runs one input pass
 * and render draws one frame, and both switch on the static mode: 1 is the list, 2 an item detail
 * page with an optional guide animation, 3 hands over to BattleScreen, 4 is growth-guide text, and
 * 5 waits and then re-requests the data. All state is static and shared by update and render,
 * including panelY, which render shifts while drawing title boxes. Activating an entry either
 * opens a detail mode or calls handleAction, which switches to another part of the game chosen by
 * the item's type.
 */
package unnamed;

import unnamed.ItemRegistry;
import unnamed.BuildingData;
import unnamed.BattleScreen;
import unnamed.Animation;
import unnamed.AnimPlayer;

/**
 * 伴游界面
 *
 */
public class CompanionTourScreen {

    /**
     * Current view: 1 is the tabbed list, 2 the detail page for a tab 0 item, 3 hands update and
     * render to BattleScreen for a tab 1 entry, 4 the growth-guide text for a tab 2 entry, and 5
     * waits on Painter before requesting the data again. Outside update, only loadData and setMode
     * assign it.
     */
    static byte mode;
    
    /**
     * When set, render repaints the full display region before the panel. In mode 1 it is cleared
     * after one repaint; in other modes it stays set until ClientState.getMode() is 0. loadData
     * sets it, and so does update when it sees a Painter message finish with code 0.
     */
    private static boolean redrawBackground;

    /**
     * Lets other code choose a view directly. Mode 5 is reached only this way, because update and
     * loadData never assign it.
     */
    public static void setMode(byte mode) {
        CompanionTourScreen.mode = mode;
    }

    /**
     * Design height used by the small-screen layout: 240 on devices Settings reports as J2ME, 320
     * otherwise. Only the small branch of loadData reads it, setting panelHeight to baseHeight -
     * 2.
     */
    private static int baseHeight;

    /**
     * Panel width in display pixels, computed once in loadData. Tab spacing, list width, button
     * placement and text widths are all derived from it.
     */
    private static int panelWidth;

    /**
     * Panel height, capped at 350 on large screens. It bounds the list height, both detail text
     * boxes and the bottom button row.
     */
    private static int panelHeight;

    /**
     * Horizontal origin of the panel. Tab icons, the list, buttons and the detail boxes are all
     * laid out relative to it.
     */
    private static int panelX;

    /**
     * Centred vertically by loadData. Render moves it down while drawing a title box and then sets
     * it back to (Display.height() - panelHeight) / 2, so code reading it in the middle of render
     * sees the shifted value.
     */
    private static int panelY;

    /**
     * Width of every return button, fixed at 50 by loadData. It is also used to right-align that
     * button 5 pixels inside the panel edge.
     */
    private static int returnButtonWidth;

    /**
     * Width of the help, go-now and guide buttons and of the checkbox label (70 after loadData).
     * It also enters the centring gap of the guide button.
     */
    private static int helpButtonWidth;

    /**
     * Height of the title strip: the height of icon 3820 plus 4.
     */
    private static int titleHeight;

    /**
     * Height of the tab icon row below the title: the height of icon 3789 plus 2.
     */
    private static int footerHeight;

    /**
     * Vertical space left for the list after the title, the tab row, one button line, 5 pixels and
     * layoutOffset. listRect uses this value minus 3.
     */
    private static int listHeight;

    /**
     * Touch and draw rectangle of tab 0 as {x, y, width, height}. update tests touches against the
     * tab rectangles, and render draws the tab icons at their x and y.
     */
    private static short[] tab0Rect;

    private static short[] tab1Rect;

    private static short[] tab2Rect;

    /**
     * List area as {x, y, width, height}. It is rebuilt each time a tab's rows are built. Render
     * reads it every frame in mode 1, and it also bounds the clipping of tab 0 names.
     */
    private static short[] listRect;

    /**
     * Key under which ButtonBar keeps the list view's bottom buttons. The same key serves all
     * three tabs, so every tab rebuild resets it first.
     */
    private static String listSaveKey = "comlistbanyou";

    /**
     * Key of the ListWidget that holds the rows of whichever tab is shown. Every tab switch resets
     * its scroll.
     */
    private static String listWidgetKey = "listbanyou";

    /**
     * Focus inside the list view: 1 sends keys to the list, 2 to the button bar. update forces 2
     * whenever the list has no rows.
     */
    private static int subState;

    /**
     * Shown tab, 0 to 2. Stepping with keys 4 and 8 clamps it to that range.
     */
    private static int tabIndex;

    /**
     * Set on a tab change. The next action pass rebuilds the rows and buttons for the new tab and
     * then clears it, and a set flag takes priority over activating a row in that pass.
     */
    private static boolean inputPending;

    /**
     * Clears BattleScreen.entries so tab 1 treats its data as absent, shows the network-request
     * title, and sends message 4130 with an empty body.
     */
    public static void requestNetworkData() {
        BattleScreen.entries = null;
        Painter.drawTitle(Strings.translate(53, "di_联网数据请求", null));
        NetSender.send((short) 4130, new byte[0]);
    }

    /**
     * Runs one input pass for the current mode. It returns -1 in every case except the list view's
     * return action, which returns 0. In mode 1 input is read only when pollKey returns 0. The
     * action block then runs only when pollKey returned 2 or a handler set the local flag item, so
     * handlers that do not set item only move focus or selection.
     */
    public static int update() {
        int keyCode;
        // A message dialog that finished with code 0 is unpaused, and the background is marked for
        // a full repaint so the panel is drawn again over it.
        if (Painter.isBusy() && Painter.getCode() == 0) {
            Painter.setPaused(false);
            redrawBackground = true;
        }
        if (mode == 1) {
            // Tab 1 data requested earlier has arrived: its rows are built once, and clearing the
            // flag keeps this from running again on later passes.
            if (tabIndex == 1 && BattleScreen.entries != null && requestingData) {
                requestingData = false;
                loadPanelData();
            }
            // item asks this pass to run the action block below even when pollKey did not return
            // 2.
            boolean item = false;
            keyCode = Painter.pollKey();
            if (keyCode == 0) {
                // Touching a tab other than the current one switches to it, resets the list scroll
                // and returns at once. Because item stays false, the rows for the new tab are
                // built in a later pass that reaches the action block with inputPending set.
                if (tabIndex != 0 && KeyInput.isTouchedIn(1, tab0Rect[0], tab0Rect[1],
                        tab0Rect[2], tab0Rect[3])) {
                    ListWidget.resetScroll(listWidgetKey);
                    Painter.consumeKey();
                    tabIndex = 0;
                    inputPending = true;
                    KeyInput.clear();
                    return -1;
                } else if (tabIndex != 1 && KeyInput.isTouchedIn(1, tab1Rect[0], tab1Rect[1],
                        tab1Rect[2], tab1Rect[3])) {
                    ListWidget.resetScroll(listWidgetKey);
                    Painter.consumeKey();
                    tabIndex = 1;
                    inputPending = true;
                    KeyInput.clear();
                    return -1;
                } else if (tabIndex != 2 && KeyInput.isTouchedIn(1, tab2Rect[0], tab2Rect[1],
                        tab2Rect[2], tab2Rect[3])) {
                    ListWidget.resetScroll(listWidgetKey);
                    Painter.consumeKey();
                    tabIndex = 2;
                    inputPending = true;
                    KeyInput.clear();
                    return -1;
                } else if (KeyInput.isPressed(4)) {
                    ListWidget.resetScroll(listWidgetKey);
                    if (tabIndex > 0 && tabIndex < 3) {
                        tabIndex--;
                    }
                    item = true;
                    inputPending = true;
                    KeyInput.clear();
                } else if (KeyInput.isPressed(8)) {
                    ListWidget.resetScroll(listWidgetKey);
                    if (tabIndex >= 0 && tabIndex < 2) {
                        tabIndex++;
                    }
                    item = true;
                    inputPending = true;
                    KeyInput.clear();
                } else if (KeyInput.isPressed(262144)) {
                    // Key code 262144 moves focus to the button bar. On tab 2 it also selects
                    // button 1, the return button, because that tab has a help button at index 0.
                    Painter.consumeKey();
                    subState = 2;
                    if (tabIndex == 2) {
                        ButtonBar.select(listSaveKey, 1);
                    }
                    KeyInput.clear();
                } else if (tabIndex == 2 && KeyInput.isPressed(131072)) {
                    // Key code 131072 is honoured only on tab 2, where it focuses the help button
                    // at index 0.
                    Painter.consumeKey();
                    subState = 2;
                    ButtonBar.select(listSaveKey, 0);
                    KeyInput.clear();
                } else if (subState == 2 && ButtonBar.getSelected(listSaveKey) == 0 && KeyInput.isPressed(1)) {
                    // From the button bar, key 1 with button 0 selected gives focus back to the
                    // list.
                    subState = 1;
                    KeyInput.clear();
                }
                String buttonName;
                // ButtonBar.handleInput gets mode 3 while the bar has focus and 2 otherwise. A
                // returned name ending in 1 keeps focus on the bar; one ending in 2 also runs the
                // selected button in this pass.
                if ((buttonName = ButtonBar.handleInput(listSaveKey, subState == 2 ? 3 : 2)).endsWith("1")) {
                    KeyInput.clear();
                    subState = 2;
                } else if (buttonName.endsWith("2")) {
                    item = true;
                    subState = 2;
                }
                // An empty list cannot hold focus, so focus passes to the buttons.
                if (ListWidget.getCount(listWidgetKey) <= 0 && subState == 1) {
                    subState = 2;
                } else {
                    // The list's return code decides focus: a value equal to the row count moves
                    // focus to the buttons, -100 or less gives focus to the list, 10000 or more
                    // gives it focus and activates the selected row, and -1 drops pending input.
                    // selectedIndex is refreshed on every pass, so the action block acts on the
                    // current row.
                    int i = ListWidget.handleInput(listWidgetKey, subState == 1 ? 3 : 2);
                    selectedIndex = ListWidget.getSelected(listWidgetKey);
                    if (i == ListWidget.getCount(listWidgetKey) && subState == 1) {
                        subState = 2;
                        KeyInput.clear();
                    } else if (i <= -100) {
                        subState = 1;
                    } else if (i >= 10000) {
                        subState = 1;
                        item = true;
                        KeyInput.clear();
                    } else if (i == -1) {
                        KeyInput.clear();
                    }
                }
            }
            // Nothing to act on: pollKey did not return 2 and no handler asked for an action.
            if (keyCode != 2 && !item) {
                return -1;
            }
            // A pending tab switch wins over activation: rows and buttons are rebuilt, and no row
            // is activated in this pass.
            if (inputPending) {
                if (tabIndex == 0) {
                    showListPanel();
                } else if (tabIndex == 1) {
                    // Tab 1 needs BattleScreen.entries. If it is absent, BattleScreen is asked to
                    // refresh in mode 3, and the rows are built at the top of a later update once
                    // entries is non-null.
                    if (BattleScreen.entries == null) {
                        requestingData = true;
                        BattleScreen.setMode((byte) 3);
                        BattleScreen.refresh();
                    } else {
                        loadPanelData();
                    }
                } else if (tabIndex == 2) {
                    // Tab 2 has two bottom buttons, help at index 0 and return at index 1. The
                    // subState 2 branch further down relies on this order.
                    ButtonBar.reset(listSaveKey, true);
                    String[] buttonNames = new String[]{
                        "mainMMhelp", "banyouReturn"
                    };
                    short[] buttonLabelIds = new short[]{
                        (short) 3795, (short) 2547
                    };
                    Widgets.addButton(
                            buttonNames[0],
                            8,
                            buttonLabelIds[0],
                            buttonLabelIds[0],
                            "",
                            helpButtonWidth);
                    Widgets.addButton(
                            buttonNames[1],
                            8,
                            buttonLabelIds[1],
                            buttonLabelIds[1],
                            "",
                            returnButtonWidth);
                    // Buttons are placed only when getCount reports 0 for the bar. Both sit one
                    // line above the panel bottom, help 5 pixels in from the left and return 5
                    // pixels in from the right.
                    if (ButtonBar.getCount(listSaveKey) == 0) {
                        ButtonBar.place(listSaveKey, buttonNames[0],
                                panelX + 5, panelY + panelHeight - Screen.lineHeight - 3);
                        ButtonBar.place(listSaveKey, buttonNames[1],
                                panelX + panelWidth - returnButtonWidth - 5,
                                panelY + panelHeight - Screen.lineHeight - 3);
                    }
                    ListWidget.clear(listWidgetKey);
                    // Tab 2 gets one 30-high row per itemNames entry, independent of the lengths
                    // of itemIds and itemKeys. setBounds must return 0 for the rows to be added.
                    int entryCount = itemNames.length;
                    listRect = new short[]{
                        (short) (panelX + 5), (short) (panelY
                        + titleHeight + footerHeight - layoutOffset + 1), (short) (panelWidth
                        - 13),
                        (short) (listHeight + 2 - 5)
                    };
                    if (ListWidget.setBounds(listWidgetKey, listRect) == 0) {
                        for (int i = 0; i < entryCount; i++) {
                            ListWidget.addRow(listWidgetKey, 30);
                        }
                    }
                    // Focus goes to the list when there are rows and to the buttons when there are
                    // none.
                    if (entryCount > 0) {
                        subState = 1;
                    } else {
                        subState = 2;
                    }
                }
                inputPending = false;
            } else if (subState == 1) {
                if (tabIndex == 0) {
                    // Activating a tab 0 row first sends message 4131 carrying the item's short
                    // id. The id is then looked up in the locally saved item list to see whether a
                    // flag is stored for it.
                    short selectedItemId = itemIds[selectedIndex];
                    String j2meTitle = "acitvitybanyou";
                    PacketBuilder.createWriter(j2meTitle);
                    PacketBuilder.writeShort2(j2meTitle,
                        selectedItemId);
                    byte[] packetData = PacketBuilder.toByteArray(
                                    j2meTitle);
                    PacketBuilder.closeWriter(j2meTitle);
                    NetSender.send((short) 4131,
                            packetData);
                    ClientState.loadItems();
                    boolean isAvailable = false;
                    int availableIndex = 0;
                    for (int i = 0; i < ClientState.itemCount; i++) {
                        if (ClientState.itemIds[i] == itemIds[selectedIndex]) {
                            isAvailable = true;
                            availableIndex = i;
                            break;
                        }
                    }
                    // the detail page is skipped once "don't show again" was ticked
                    if (isAvailable && ClientState.itemFlags[availableIndex]) {
                        handleAction(itemIds[selectedIndex]);
                    } else {
                        mode = 2;
                        // Height of the detail text box: panel height minus two button lines, 23
                        // pixels of spacing and the title, then minus 6 and plus layoutOffset.
                        // With panelHeight 238, lineHeight 20 and titleHeight 30 this gives 238 -
                        // 93 - 6 - 3 = 136.
                        detailBottom = panelHeight
                                - (2 * Screen.lineHeight + 20 + 3 + titleHeight) - 6 + layoutOffset;
                        ButtonBar.reset(detailSaveKey, true);
                        Fonts.getWidth(1656, 0);
                        Fonts.getHeight(1656, 0);
                        // Index 0 is a plain label for the don't-show-again row, 1 is go now, 2
                        // plays the guide animation and 3 returns. detailAction later holds one of
                        // these indices.
                        String[] buttonNames = new String[]{
                            "CHOOSEBOXCANDO", "goneNow", "guideCarton", "candoReturn"
                        };
                        String[] buttonLabels = new String[]{
                            "CHOOSEBOXCANDO", "现在就取", "指引动画",
                            "返回"
                        };
                        short[] buttonLabelIds = new short[]{
                            (short) -1, (short) 3797, (short) 3787,
                            (short) 2547
                        };
                        int buttonWidth = 0;
                        for (int i = 0; i < buttonNames.length; i++) {
                            // Only the return button gets returnButtonWidth; the label and the
                            // other two buttons use helpButtonWidth.
                            buttonWidth = i == 3 ? returnButtonWidth : helpButtonWidth;
                            if (i == 0) {
                                Widgets.addLabel(buttonNames[i],
                                        buttonWidth, Screen.lineHeight);
                            } else {
                                Widgets.addButton(buttonNames[i],
                                        8, buttonLabelIds[i], buttonLabelIds[i],
                                        buttonLabels[i], buttonWidth);
                            }
                        }
                        if (ButtonBar.getCount(detailSaveKey) == 0) {
                            ButtonBar.place(detailSaveKey, buttonNames[0],
                                    panelX + 10, panelY + panelHeight - 2 * Screen.lineHeight - 5 - 3);
                            ButtonBar.place(detailSaveKey, buttonNames[1],
                                    panelX + 5, panelY + panelHeight - Screen.lineHeight - 3);
                            // The guide button is centred in the gap between go-now and return.
                            // With panelWidth 221, helpButtonWidth 70 and returnButtonWidth 50,
                            // the gap term is (221 - 140 - 50 - 10) / 2 = 10, so the button starts
                            // at panelX + 85 and ends at +155, and return starts at +166.
                            ButtonBar.place(detailSaveKey, buttonNames[2],
                                    panelX + 5 + helpButtonWidth + (panelWidth - 2 * helpButtonWidth
                                            - returnButtonWidth - 10) / 2,
                                    panelY + panelHeight - Screen.lineHeight - 3);
                            ButtonBar.place(detailSaveKey, buttonNames[3],
                                    panelX + panelWidth - returnButtonWidth - 5,
                                    panelY + panelHeight - Screen.lineHeight - 3);
                        }
                        LayoutRegistry.unregister(detailInfoKey);
                        short[] rect = new short[]{
                            (short) (panelX + 5), (short) (panelY + 5 + titleHeight + 5), (short) (panelWidth
                                            - 10),
                            (short) (detailBottom - 7)
                        };
                        LayoutRegistry.register(detailInfoKey, rect);
                        // detailScrollY receives measureWrapped's result for the description at 25
                        // pixels less than the box width. It is passed to the registry as the
                        // content size and later compared with detailBottom to decide whether
                        // focus may enter the text.
                        detailScrollY = Painter.measureWrapped(
                                        ItemRegistry.getDescription(itemIds[selectedIndex]),
                                        rect[2] - 25);
                        LayoutRegistry.setBounds(detailInfoKey, rect[2],
                                detailScrollY);
                        // The page opens with the button bar focused on go-now. favoriteToggled
                        // starts false, which matches what is stored, because a stored true flag
                        // would have skipped this page.
                        detailExpanded = 1;
                        ButtonBar.select(detailSaveKey, 1);
                        favoriteToggled = false;
                        detailState = 1;
                    }
                } else if (tabIndex == 1) {
                    // Activating a tab 1 row uses the itemSourceTypes value render wrote while
                    // drawing that row; a row never drawn keeps the 0 from loadPanelData. If
                    // BattleScreen holds no detail for the entry, it is requested and a wait
                    // message is shown; otherwise the view switches to mode 3.
                    BattleScreen.setMode((byte) 3);
                    BattleScreen.loadEntry(
                            itemSourceTypes[selectedIndex],
                            itemKeys[selectedIndex]);
                    if (BattleScreen.details[itemSourceTypes[selectedIndex]][BattleScreen
                            .indexOfEntry(
                                    itemSourceTypes[selectedIndex], itemKeys[selectedIndex])] == null) {
                        BattleScreen.requestEntry(
                                itemSourceTypes[selectedIndex],
                                itemKeys[selectedIndex]);
                        showMessage((byte) 1,
                                Strings.translate(55, "di_联网获取信息", null));
                    } else {
                        mode = 3;
                    }
                } else if (tabIndex == 2) {
                    mode = 4;
                    // Height of the growth-guide text box: panel height less one button line, 13
                    // pixels and the title, then minus 5. For example, 238 - (20 + 13 + 30) - 5 =
                    // 170.
                    detailBottom = panelHeight - (Screen.lineHeight + 10 + 3 + titleHeight) - 5;
                    ButtonBar.reset(growupSaveKey, true);
                    String[] buttonNames = new String[]{
                        "MMhelp", "growupReturn"
                    };
                    String[] buttonLabels = new String[]{
                        "MM帮助", "返回"
                    };
                    short[] buttonLabelIds = new short[]{
                        (short) 3795, (short) 2547
                    };
                    Widgets.addButton(buttonNames[0],
                            8, buttonLabelIds[0], buttonLabelIds[0],
                            buttonLabels[0], helpButtonWidth);
                    Widgets.addButton(buttonNames[1],
                            8, buttonLabelIds[1], buttonLabelIds[1],
                            buttonLabels[1], returnButtonWidth);

                    // Placement mirrors tab 2's list buttons: help at the left and return at the
                    // right, one line above the panel bottom.
                    if (ButtonBar.getCount(growupSaveKey) == 0) {
                        ButtonBar.place(growupSaveKey,
                                buttonNames[0], panelX + 5,
                                panelY + panelHeight - Screen.lineHeight - 3);
                        ButtonBar.place(growupSaveKey,
                                buttonNames[1],
                                panelX + panelWidth - returnButtonWidth - 5,
                                panelY + panelHeight - Screen.lineHeight - 3);
                    }
                    LayoutRegistry.unregister(growupInfoKey);
                    short[] rect = new short[]{
                        (short) (panelX + 5), (short) (panelY + 5 + titleHeight + 5), (short) (panelWidth
                                        - 10),
                        (short) (detailBottom - 7)
                    };
                    LayoutRegistry.register(growupInfoKey, rect);
                    // The text is measured 20 pixels narrower than its box. When it measures less
                    // than detailBottom, the page opens with the buttons focused (1); otherwise it
                    // opens with the text focused (0).
                    detailScrollY = Painter.measureWrapped(
                                    itemDescriptions[selectedIndex],
                                    rect[2] - 20);
                    LayoutRegistry.setBounds(growupInfoKey, rect[2],
                            detailScrollY);
                    if (detailScrollY < detailBottom) {
                        growupExpanded = 1;
                    } else {
                        growupExpanded = 0;
                    }
                }
            } else if (subState == 2) {
                // Only tab 2 has two buttons here: help (0) switches to state 62 through
                // Navigator, and return (1) ends the screen with 0. Tabs 0 and 1 have only the
                // return button, so any action from their bar returns 0.
                if (tabIndex == 2) {
                    if (ButtonBar.getSelected(listSaveKey) == 0) {
                        GameStateMachine.setState(62);
                        Navigator.open();
                    } else if (ButtonBar.getSelected(listSaveKey) == 1) {
                        return 0;
                    }
                } else {
                    return 0;
                }
            }
        } else if (mode == 2) {
            if (detailState == 1) {
                keyCode = Painter.pollKey();
                if (keyCode == 0) {
                    // Key 1 while the checkbox row (action 0) is selected moves focus into the
                    // text, but only when the measured text is taller than detailBottom - 4.
                    if (detailExpanded == 1 && detailAction == 0 && KeyInput.isPressed(1) && detailScrollY > detailBottom - 4) {
                        detailExpanded = 0;
                        KeyInput.clear();
                    }
                    // The text area gets input mode 3 while it has focus. Focus goes back to the
                    // buttons when the registry answers 2 or when its state entry 3 reaches entry
                    // 7. An answer of 2 also clears input so the buttons do not reuse it.
                    int result = LayoutRegistry.handleInput(detailInfoKey,
                                    detailExpanded == 0 ? 3 : 2);
                    if (detailScrollY >= detailBottom - 4 && detailExpanded == 0
                            && (result == 2 || LayoutRegistry
                                    .getState(detailInfoKey)[3] >= LayoutRegistry
                                            .getState(detailInfoKey)[7])) {
                        detailExpanded = 1;
                        if (result == 2) {
                            KeyInput.clear();
                        }
                    }
                    // detailAction follows the selected button on every pass. A name ending in 2
                    // sets keyCode to 2 so the action below runs in this same pass.
                    String buttonName = ButtonBar.handleInput(detailSaveKey,
                                    detailExpanded == 1 ? 3 : 2);
                    detailAction = ButtonBar.getSelected(detailSaveKey);
                    if (buttonName.endsWith("1")) {
                        detailExpanded = 1;
                    } else if (buttonName.endsWith("2")) {
                        keyCode = 2;
                        KeyInput.clear();
                    }
                }
                if (keyCode == 2) {
                    if (detailAction == 0) {
                        // toggle "don't show again" and store it for this item
                        ClientState.loadItems();
                        // The list is reloaded before the search so it reflects what is stored.
                        // The flipped favoriteToggled is both the value written back and the tick
                        // render draws.
                        favoriteToggled = !favoriteToggled;
                        boolean alreadyFavorite = false;
                        int existingIndex = 0;
                        for (int i = 0; i < ClientState.itemCount; i++) {
                            if (ClientState.itemIds[i] == itemIds[selectedIndex]) {
                                alreadyFavorite = true;
                                existingIndex = i;
                                break;
                            }
                        }
                        if (alreadyFavorite) {
                            ClientState.itemFlags[existingIndex] = favoriteToggled;
                            ClientState.saveItems(ClientState.itemFlags,
                                    ClientState.itemCount,
                                    ClientState.itemIds);
                        } else {
                            // An item not yet stored is appended. With 3 stored items the new
                            // arrays have 4 slots: indices 0 to 2 are copied, and index 3 holds
                            // this item with its flag.
                            short[] newIds = new short[ClientState.itemCount + 1];
                            boolean[] newFlags = new boolean[ClientState.itemCount
                                            + 1];
                            for (int i = 0; i < ClientState.itemCount + 1; i++) {
                                if (i < ClientState.itemCount) {
                                    newIds[i] = ClientState.itemIds[i];
                                    newFlags[i] = ClientState.itemFlags[i];
                                } else {
                                    newIds[i] = itemIds[selectedIndex];
                                    newFlags[i] = favoriteToggled;
                                }
                            }
                            ClientState.saveItems(newFlags,
                                    ClientState.itemCount + 1, newIds);
                        }
                    } else if (detailAction == 1) {
                        handleAction(itemIds[selectedIndex]);
                    } else if (detailAction == 2) {
                        // An empty animation path means no guide exists, so a notice is shown
                        // instead. Otherwise detailState 2 hands later passes to the animation.
                        if (ItemRegistry.getAnimPath(itemIds[selectedIndex]).equals("")) {
                            showMessage((byte) 0,
                                    Strings.translate(57, "di_提示动画数据", null));
                        } else {
                            detailState = 2;
                            AnimPlayer.setActive(true);
                            Animation.load(ItemRegistry.getAnimPath(itemIds[selectedIndex]));
                            Animation.setRepeat(-1);
                        }
                    } else if (detailAction == 3) {
                        // Returns to the list with the tab, rows and selection as they were, since
                        // nothing on this path rebuilds them.
                        mode = 1;
                    }

                }
            } else if (detailState == 2) {
                // While the guide plays, each pass advances it. When Animation.isDone reports the
                // end, the item's action runs just as go-now would run it.
                Animation.advance();
                if (Animation.isDone()) {
                    handleAction(itemIds[selectedIndex]);
                }
            }
        } else if (mode == 3) {
            // While mode is 3, BattleScreen alone handles the tab 1 entry view.
            BattleScreen.update();
        } else if (mode == 4) {
            keyCode = Painter.pollKey();
            if (keyCode == 0) {
                // Same focus rules as the detail page: key 1 enters the text when help (0) is
                // selected and the text is taller than detailBottom - 4. Keys 131072 and 262144
                // jump to help or return with the buttons focused and end the pass.
                if (growupExpanded == 1 && growupAction == 0 && detailScrollY > detailBottom - 4
                        && KeyInput.isPressed(1)) {
                    growupExpanded = 0;
                    KeyInput.clear();
                } else if (KeyInput.isPressed(131072)) {
                    Painter.consumeKey();
                    growupExpanded = 1;
                    ButtonBar.select(growupSaveKey, 0);
                    KeyInput.clear();
                    return -1;
                } else if (KeyInput.isPressed(262144)) {
                    Painter.consumeKey();
                    growupExpanded = 1;
                    ButtonBar.select(growupSaveKey, 1);
                    KeyInput.clear();
                    return -1;
                }
                int result = LayoutRegistry.handleInput(growupInfoKey,
                                growupExpanded == 0 ? 3 : 2);
                if (detailScrollY >= detailBottom - 4 && growupExpanded == 0
                        && (result == 2 || LayoutRegistry
                                .getState(growupInfoKey)[3] >= LayoutRegistry
                                        .getState(growupInfoKey)[7])) {
                    growupExpanded = 1;
                    if (result == 2) {
                        KeyInput.clear();
                    }
                }
                String buttonName = ButtonBar
                        .handleInput(growupSaveKey, growupExpanded == 1 ? 3 : 2);
                growupAction = ButtonBar.getSelected(growupSaveKey);
                if (buttonName.endsWith("1")) {
                    growupExpanded = 1;
                } else if (buttonName.endsWith("2")) {
                    keyCode = 2;
                }
            }
            // Actions run only while the buttons have focus: help (0) goes to state 62 through
            // Navigator, and return (1) goes back to the list.
            if (keyCode == 2 && growupExpanded == 1) {
                growupAction = ButtonBar.getSelected(growupSaveKey);
                if (growupAction == 0) {
                    GameStateMachine.setState(62);
                    Navigator.open();
                } else if (growupAction == 1) {
                    mode = 1;
                }
            }
        } else if (mode == 5) {
            // Mode 5 waits while Painter.getCode is negative. After that it switches to state 6,
            // calls AppInit.start and asks the server for the list data again.
            if ((keyCode = Painter.getCode()) < 0) {
                return -1;
            }
            GameStateMachine.setState(6);
            AppInit.start();
            requestNetworkData();
        }

        return -1;
    }

    /**
     * Draws one frame for the current mode after AppInit.render. The list, detail and growth-guide
     * layouts move panelY down for their title box and then set it back to the centred value, so
     * values derived from panelY depend on where in this method they are read.
     */
    public static void render() {
        AppInit.render();
        // On layer 0 with ClientState mode 1, the region at anchor 2 is drawn across the whole
        // screen before the panel.
        if (Screen.getLayer() == 0 && ClientState.getMode() == 1) {
            Screen.drawRegion(Screen.anchors[2][0], Screen.anchors[2][1], 0, 0, Screen.screenWidth, Screen.screenHeight);
        }
        if (redrawBackground) {
            if (mode == 1) {
                redrawBackground = false;
            } else if (ClientState.getMode() == 0) {
                redrawBackground = false;
            }
            Screen.drawRegion(0, 20, 0, 0, Display.width(), Display.height());
        }

        if (mode == 1) {
            Strings.translate(54, "di_标题伴游", null);
            drawPanelBackground();
            ButtonBar.draw(listSaveKey, subState == 2, false);
            short listX = listRect[0];
            short listY = listRect[1];
            int listWidth = listRect[2];
            short listHeight = listRect[3];
            int iconWidth = Fonts.getWidth(3820, 0);
            int iconHeight = Fonts.getHeight(3820, 0);
            int titleBoxHeight = 2 * Screen.fontHeight + 5;
            // panelY is shifted so the two-line title box lines up beside icon 3820: down by
            // iconHeight - titleBoxHeight + 2, plus 3 for layoutOffset -3. With iconHeight 40 and
            // fontHeight 14, titleBoxHeight is 33 and the shift is 40 - 33 + 2 + 3 = 12.
            panelY = (Display.height() - panelHeight) / 2
                            + (iconHeight - titleBoxHeight + 2)
                            - layoutOffset;
            Painter.drawBox(5,
                    listX + iconWidth, panelY + 2,
                    listWidth - iconWidth, titleBoxHeight);
            // Titles wider than the box are drawn clipped to it; shorter ones are centred. With
            // listWidth 208, iconWidth 40 and a 100-pixel title, x = listX + 45 + (208 - 40 - 10 -
            // 100) / 2 = listX + 74.
            if (listWidth - iconWidth < TextMetrics.measure(titleText)) {
                TextMetrics.setColor(16295804);
                TextMetrics.clipString(titleText,
                        listX + iconWidth + 5, panelY + 1,
                        listX + iconWidth + 5, panelY + 3, listWidth
                                - iconWidth,
                        titleBoxHeight + 5);
            } else {
                Painter.drawString(titleText,
                        listX + iconWidth + 5 + (listWidth
                                - iconWidth - 10 - TextMetrics
                                        .measure(titleText)) / 2,
                        panelY + 5 + (titleBoxHeight - Screen.fontHeight) / 2,
                        0, 16295804);
            }
            panelY = (Display.height() - panelHeight) / 2;
            int[] savedClip = TextMetrics.saveClip();
            // Icon 3820 is drawn with the clip narrowed to the list's x range and height, and then
            // the saved clip is restored.
            TextMetrics.setClip(listX, panelY + 2, listWidth,
                    listHeight);
            Fonts.drawIcon(3820, listX + iconWidth / 2,
                    panelY + 1 + (titleHeight - iconHeight) / 2
                            + iconHeight / 2 - layoutOffset,
                    0);
            TextMetrics.setClip(savedClip[0], savedClip[1],
                    savedClip[2], savedClip[3]);
            // Empty list: tab 1 shows the network-request text while requestingData is set; every
            // other case shows the empty-list text.
            if (ListWidget.getCount(listWidgetKey) <= 0) {
                Painter.drawBox(5, listX, listY, listWidth,
                        listHeight);
                Painter.drawWrappedString(tabIndex == 1 ? (requestingData
                        ? Strings.translate(53, "di_联网数据请求", null)
                        : Strings.translate(5, "di_列表为空", null)) : Strings
                                .translate(5, "di_列表为空", null),
                        listX + 5, listY + 10, Screen.colors[0], 0, 0);
            } else {
                int scrollBarWidth = Display.width() - 2 * panelX
                        - 15;
                if (tabIndex == 0) {
                    Painter.drawScrollBox(listX - 3, panelY
                            + panelHeight - 2 - Screen.lineHeight - 6,
                            10, scrollBarWidth + 8, "", false);
                    ListWidget.drawScrollBar(listWidgetKey,
                            listX + listWidth - 5, listY,
                            listHeight);
                } else {
                    Painter.drawBox(5, listX, listY, listWidth,
                            listHeight);
                    ListWidget.drawScrollBar(listWidgetKey,
                            listX + listWidth - 5, listY,
                            listHeight);
                }
                // Row height used for drawing is ListWidget state entry 5 shared evenly over the
                // rows, minus 3: if entry 5 were 270 with 5 rows, each row is drawn 51 high. Entry
                // 4 is subtracted from every row's y as the scroll offset.
                int itemLabelWidth = ListWidget.getState(listWidgetKey)[5]
                                / ListWidget.getCount(listWidgetKey) - 3;
                short scrollOffset = ListWidget.getState(listWidgetKey)[4];
                int[] savedClip2 = TextMetrics.saveClip();
                TextMetrics.setClip(listX, listY - 3, listWidth,
                        listHeight);
                // When entry 5 exceeds entry 3 by more than 3, rows are narrowed by 10 so they
                // stay clear of the scroll bar drawn at listX + listWidth - 5.
                if (ListWidget.getState(listWidgetKey)[5] > ListWidget
                        .getState(listWidgetKey)[3] + 3) {
                    listWidth -= 10;
                }
                for (int i = 0; i < ListWidget.getCount(listWidgetKey); i++) {
                    int itemY;
                    // Rows whose bottom edge is at or above the top after scrolling are skipped,
                    // and so are rows that start below listHeight.
                    if ((itemY = ListWidget.getRowY(listWidgetKey, i))
                                    + itemLabelWidth
                                    - scrollOffset > 0) {
                        if (itemY - scrollOffset > listHeight) {
                            continue;
                        }
                        // The highlight appears only while the list has focus, so a selection kept
                        // while the buttons have focus is not shown.
                        boolean isSelected = ListWidget.getSelected(listWidgetKey) == i
                                        && subState == 1;
                        if (tabIndex == 0) {
                            Painter.drawBox(5, listX,
                                    listY + itemY - scrollOffset, listWidth,
                                    itemLabelWidth);
                        }
                        if (tabIndex == 0) {
                            int j = i;
                            short itemX = listX;
                            int itemY2 = listY
                                            + itemY - scrollOffset;
                            int itemWidth = listWidth;
                            int itemHeight = itemLabelWidth;
                            boolean selected = isSelected;
                            int iconWidth2 = Fonts.getWidth(3788, 0);
                            int iconHeight2 = Fonts.getHeight(3788, 0);
                            int fontId = 0;
                            // Tab 0 rows centre a badge over frame icon 3788. The badge is the
                            // font id from ItemRegistry, or icon 3814 when it reports -1. The name
                            // is drawn to the right of the frame and clipped when it does not fit.
                            if (ItemRegistry.getFontId(itemIds[j]) != -1) {
                                fontId = ItemRegistry.getFontId(itemIds[j]);
                            } else {
                                fontId = 3814;
                            }
                            int badgeWidth = Fonts.getWidth(fontId, 0);
                            int badgeHeight = Fonts.getHeight(fontId, 0);
                            Fonts.drawIcon(3788, itemX + 5,
                                    itemY2 + (itemHeight - iconHeight2) / 2,
                                    0);
                            Fonts.drawIcon(fontId, itemX + 5 + (iconWidth2 - badgeWidth) / 2,
                                    itemY2 + (itemHeight - badgeHeight) / 2, 0);
                            if (itemWidth - iconWidth2 - 5 > TextMetrics.measure(ItemRegistry
                                    .getName(itemIds[j])))
                            {
                                Painter.drawString(ItemRegistry
                                        .getName(itemIds[j]),
                                        itemX + 5 + iconWidth2 + 5,
                                        itemY2 + (itemHeight - Screen.fontHeight)
                                                / 2,
                                        0,
                                        (selected ? 2228199 : 701053));
                            } else {
                                TextMetrics.setColor(
                                        (selected ? 2228199 : 701053));
                                // The clip box stays within the list's vertical bounds: its top is
                                // at least listRect[1], and a row that runs past the bottom gets
                                // height listRect[1] + listRect[3] - (itemY2 + 5) instead of the
                                // row height.
                                TextMetrics.clipString(
                                        ItemRegistry.getName(itemIds[j]),
                                        itemX + 5 + iconWidth2 + 5,
                                        itemY2 + 5,
                                        itemX + 5 + iconWidth2 + 5,
                                        itemY2 + 5 < listRect[1]
                                                        ? listRect[1] : itemY2 + 5,
                                        itemWidth
                                                - iconWidth2 - 10,
                                        itemY2 + 5 + itemHeight > listRect[1]
                                                        + listRect[3]
                                                                        ? listRect[3]
                                                                                        + listRect[1]
                                                                                        - (itemY2
                                                                                                        + 5)
                                                                        : itemHeight);
                            }
                        } else if (tabIndex == 1) {
                            int i2 = i;
                            boolean selected = isSelected;
                            int labelWidth = itemLabelWidth;
                            int scrollBarWidth2 = listWidth;
                            short itemX = listX;
                            int itemY2 = listY
                                            + itemY - scrollOffset;
                            // Tab 1 rows look their key up in BattleScreen group 1 before group 0
                            // and store the group found in itemSourceTypes for update to use on
                            // activation. A key found in neither group draws an empty name and
                            // leaves its type unchanged. While entries is null, rows draw nothing.
                            if (BattleScreen.entries != null) {
                                String nameStr = "";
                                boolean found = false;
                                for (int k = 0; k < BattleScreen.entries[1].length; k++) {
                                    if (itemKeys[i2] == BattleScreen.entries[1][k]) {
                                        nameStr = BattleScreen.names[1][k];
                                        found = true;
                                        itemSourceTypes[i2] = 1;
                                        break;
                                    }
                                }
                                if (!found) {
                                    for (int k = 0; k < BattleScreen.entries[0].length; k++) {
                                        if (itemKeys[i2] == BattleScreen.entries[0][k]) {
                                            nameStr = BattleScreen.names[0][k];
                                            itemSourceTypes[i2] = 0;
                                            break;
                                        }
                                    }
                                }
                                Painter.drawString(nameStr,
                                        itemX
                                                        + (scrollBarWidth2
                                                                        - TextMetrics
                                                                                        .measure(nameStr))
                                                        / 2,
                                        itemY2
                                                        + (labelWidth
                                                                        - Screen.fontHeight)
                                                        / 2,
                                        0,
                                        (selected ? 2228199 : 701053));
                                Painter.drawScrollBox(itemX + 3,
                                        itemY2 + labelWidth, 10,
                                        scrollBarWidth2 - 8, "",
                                        false);
                            }
                        } else if (tabIndex == 2) {
                            int i2 = i;
                            boolean selected = isSelected;
                            int itemHeight = itemLabelWidth;
                            int itemWidth = listWidth;
                            short itemX = listX;
                            int itemY2 = listY
                                            + itemY - scrollOffset;
                            // Tab 2 rows draw the name centred in the row, with a divider box
                            // along the row's bottom edge.
                            Painter.drawString(itemNames[i2],
                                    itemX + (itemWidth - TextMetrics.measure(itemNames[i2]))
                                            / 2,
                                    itemY2 + (itemHeight - Screen.fontHeight) / 2, 0,
                                    (selected ? 2228199 : 701053));
                            Painter.drawScrollBox(itemX + 3,
                                    itemY2 + itemHeight, 10, itemWidth - 6,
                                    "", false);
                        }
                        // The selected row gets a style-3 box that extends 2 pixels past each side
                        // and 3 pixels above and below.
                        if (isSelected) {
                            Painter.drawBox(3, listX - 2, listY + itemY
                                            - 3 - scrollOffset,
                                    listWidth + 4, itemLabelWidth + 6);
                        }
                    }
                }
                TextMetrics.setClip(savedClip2[0], savedClip2[1],
                        savedClip2[2], savedClip2[3]);
            }
            // The three tab icons are drawn at the same positions update tests touches against.
            Fonts.drawIcon(3792, tab0Rect[0],
                    tab0Rect[1], 0);
            Fonts.drawIcon(3794, tab1Rect[0],
                    tab1Rect[1], 0);
            Fonts.drawIcon(3790, tab2Rect[0],
                    tab2Rect[1], 0);
        } else if (mode == 2) {
            if (detailState == 1) {
                Strings.translate(58, "di_标题三件事", null);
                drawPanelBackground();
                int iconWidth = Fonts.getWidth(3820, 0);
                int iconHeight = Fonts.getHeight(3820, 0);
                int listLabelHeight = 2 * Screen.fontHeight + 5;
                // The same title shift is used as in the list view, here placing the item name
                // beside icon 3820. The name is drawn whole when it is narrower than the box,
                // otherwise clipped.
                panelY = (Display.height() - panelHeight) / 2
                                + (iconHeight - listLabelHeight + 2)
                                - layoutOffset;
                Painter.drawBox(5, panelX + iconWidth + 5, panelY + 7, panelWidth
                        - iconWidth - 10, listLabelHeight);
                if (TextMetrics
                        .measure(ItemRegistry.getName(itemIds[selectedIndex])) < panelWidth
                                        - iconWidth
                                        - 5 - 10) {
                    Painter.drawString(ItemRegistry.getName(itemIds[selectedIndex]),
                            panelX + 5 + iconWidth + 5, panelY + 5
                            + (listLabelHeight - Screen.fontHeight) / 2, 0,
                        16295804);
                } else {
                    TextMetrics.setColor(16295804);
                    TextMetrics.clipString(
                            ItemRegistry.getName(itemIds[selectedIndex]),
                            panelX + 5 + iconWidth + 5, panelY + 7,
                            panelX + 5 + iconWidth + 5, panelY + 7,
                        panelWidth - 15 - iconWidth,
                        listLabelHeight);
                }
                panelY = (Display.height() - panelHeight) / 2;
                int[] savedClip = TextMetrics.saveClip();
                TextMetrics.setClip(panelX, panelY - 3, panelWidth,
                        panelHeight);
                Fonts.drawIcon(3820, panelX + 5 + iconWidth
                                / 2, panelY + 5 + (titleHeight - iconHeight)
                                / 2 + 1 + iconHeight / 2 - layoutOffset,
                            0);
                TextMetrics.setClip(savedClip[0],
                        savedClip[1], savedClip[2], savedClip[3]);
                // The checkbox row sits two button lines above the bottom. Icon 1656 is the empty
                // box, and icon 1657 is drawn over it only while favoriteToggled is set.
                int checkboxWidth = Fonts.getWidth(1656, 0);
                int checkboxHeight = Fonts.getHeight(1656, 0);
                Painter.drawBox(5, panelX + 5, panelY + 5
                                + titleHeight + 5 - layoutOffset,
                        panelWidth - 10,
                        detailBottom + layoutOffset);
                Fonts.drawIcon(1656, panelX + 10,
                                        panelY
                                                + panelHeight
                                                - 2 * Screen.lineHeight - 5 - 3
                                                + 2,
                                        0);
                Painter.drawString(
                        Strings.translate(59, "di_不再显示", null), panelX + 5
                                        + checkboxWidth + 15, panelY
                                        + panelHeight
                                        - 2 * Screen.lineHeight - 5 - 3,
                        0, 11789639);
                if (favoriteToggled) {
                    Fonts.drawIcon(1657, panelX + 10,
                                            panelY
                                                    + panelHeight
                                                    - 2 * Screen.lineHeight
                                                    - 5 - 3,
                                            0);
                }
                // The checkbox highlight shows while the bar has focus and its selection is index
                // 0, the label row.
                if (detailExpanded == 1 && detailAction == 0) {
                    Painter.drawBox(3, panelX + 10 - 4, panelY
                            + panelHeight - 2 * Screen.lineHeight - 5 - 3 + 2
                            - 4,
                        checkboxWidth + 8,
                            checkboxHeight + 8 + 2);
                }
                ButtonBar.drawFocused(detailSaveKey, detailExpanded == 1);
                LayoutRegistry.drawScrollBar(detailInfoKey, panelX + panelWidth
                                - 10,
                                panelY + 5 + titleHeight + 5,
                                detailBottom - 4);
                // Registry state entry 5 is subtracted from the text's y, which scrolls the
                // description inside the clip that starts below the title.
                short measureRemainder = LayoutRegistry.getState(detailInfoKey)[5];
                TextMetrics.setColor(1231778);
                TextMetrics.drawScrolledString(
                        ItemRegistry.getDescription(itemIds[selectedIndex]), panelX + 5 + 5,
                        panelY + 5 + 5 + titleHeight
                                - measureRemainder - layoutOffset, panelX + 5 + 5,
                                panelY + 5 + 5 + titleHeight + 2 - layoutOffset,
                                        panelWidth - 20,
                        detailBottom + layoutOffset - 2, 0);
            } else if (detailState == 2) {
                Animation.draw();
            }
        } else if (mode == 3) {
            BattleScreen.render();
        } else if (mode == 4) {
            Strings.translate(60, "di_标题成长引导",
                    null);
            drawPanelBackground();
            int iconWidth = Fonts.getWidth(3820, 0);
            int iconHeight = Fonts.getHeight(3820, 0);
            int listLabelHeight = 2 * Screen.fontHeight + 5;
            // The growth-guide title uses the same shift as the detail page but shows itemNames
            // for the selected row, and its body is itemDescriptions at that index.
            panelY = (Display.height() - panelHeight) / 2
                            + (iconHeight - listLabelHeight + 2)
                            - layoutOffset;
            Painter.drawBox(5, panelX + 5 + iconWidth, panelY + 7, panelWidth
                    - iconWidth - 10, listLabelHeight);
            if (TextMetrics.measure(itemNames[selectedIndex]) < panelWidth
                            - iconWidth - 5
                            - 10) {
                Painter.drawString(itemNames[selectedIndex],
                        panelX + 5 + iconWidth + 5, panelY + 5
                        + (listLabelHeight - Screen.fontHeight) / 2, 0,
                        16295804);
            } else {
                TextMetrics.setColor(16295804);
                TextMetrics.clipString(itemNames[selectedIndex], panelX + 5
                        + iconWidth + 5,
                        panelY + 7, panelX
                        + 5 + iconWidth,
                        panelY + 2, panelWidth
                                - 15 - iconWidth, listLabelHeight);
            }
            panelY = (Display.height() - panelHeight) / 2;
            int[] savedClip = TextMetrics.saveClip();
            TextMetrics.setClip(panelX, panelY - 3, panelWidth,
                    panelHeight);
            Fonts
                    .drawIcon(3820, panelX + 5
                            + iconWidth / 2, panelY + 5 + (titleHeight - iconHeight)
                            / 2 + 1 + iconHeight / 2 - layoutOffset, 0);
            TextMetrics.setClip(savedClip[0], savedClip[1],
                    savedClip[2], savedClip[3]);
            Painter.drawBox(5, panelX + 5, panelY + 5 + titleHeight + 5
                    - layoutOffset, panelWidth - 10, detailBottom
                    + layoutOffset);
            ButtonBar.drawFocused(growupSaveKey, growupExpanded == 1);
            // Here too, registry state entry 5 is the scroll amount taken off the description's y.
            short measureDelta = LayoutRegistry.getState(growupInfoKey)[5];
            LayoutRegistry.drawScrollBar(growupInfoKey, panelX + panelWidth
                            - 10,
                            panelY + 5 + titleHeight + 5,
                            detailBottom - 4);
            TextMetrics.setColor(1231778);
            TextMetrics.drawScrolledString(itemDescriptions[selectedIndex], panelX + 10,
                    panelY + 5 + titleHeight + 5 - measureDelta
                    - layoutOffset, panelX + 10, panelY + 5
                    + titleHeight + 8 - layoutOffset, panelWidth - 20,
                    detailBottom - 4 + layoutOffset, 0);
        } else if (mode == 5) {
            // Mode 5 only resets Painter while it waits.
            Painter.reset();
        }
        // A pending Painter request is reset at the end of every frame, whatever the mode.
        if (Painter.pending) {
            Painter.reset();
        }

    }

    /**
     * Starts the activity an item stands for, chosen by ItemRegistry.getType. Types outside 1 to
     * 16 do nothing. Most branches set a game state first and then call the target screen's entry
     * routine, and the city-based branches use BuildingData's city at index 0.
     */
    private static void handleAction(short selectedItem) {
        if (ItemRegistry.getType(selectedItem) == 1) {
            LoadingScreen.enterScene(2);
        } else if (ItemRegistry.getType(selectedItem) == 2) {
            // Types 2 and 13 both start a battle at the tile of the first city. They differ in
            // pendingKind (0 or 1) and in the first argument to startBattle (1 or 0).
            GameStateMachine.setState(15);
            BattleCtl.reset();
            BattleCtl.pendingKind = 0;
            BattleCtl.startBattle(1, FiefNotifier.toTileX(BuildingData.getCityId(0)),
                            FiefNotifier.toTileY(BuildingData.getCityId(0)));
        } else if (ItemRegistry.getType(selectedItem) == 3) {
            LoadingScreen.setPendingSceneId(BuildingData.getCity(0));
            LoadingScreen.enterScene(0);
        } else if (ItemRegistry.getType(selectedItem) == 4) {
            GameStateMachine.setState(15);
            BattleCtl.openCity(BuildingData.getCity(0));
        } else if (ItemRegistry.getType(selectedItem) == 5) {
            GameStateMachine.setState(8);
            Downloader.start();
        } else if (ItemRegistry.getType(selectedItem) == 6) {
            TransferManager.setSeed(BuildingData.getCity(0));
            GameStateMachine.setState(12);
            TransferManager.refresh();
            MenuLoader.select("fTab", 2);
            PanelReset.setFlag(0);
            Painter.drawTitle(Strings.translate(51, "di_提示招募将领",
                    null));
        } else if (ItemRegistry.getType(selectedItem) == 7) {
            GameStateMachine.setState(42);
            DialogHelper.open();
            MenuLoader.select("role", 3);
            DialogHelper.page = 8;
            DialogHelper.section = 0;
            DialogHelper.refresh();
        } else if (ItemRegistry.getType(selectedItem) == 8) {
            // Tile coordinates are shifted left by 6, that is multiplied by 64, before entering
            // the map, so tile 10 becomes 640.
            AppInit.enterMap(FiefNotifier.toTileX(FiefNotifier.tileCoords()[0]) << 6,
                            FiefNotifier.toTileY(FiefNotifier.tileCoords()[0]) << 6);
            showMessage((byte) 1,
                    Strings.translate(1463, "di_联网地图加载", null));
        } else if (ItemRegistry.getType(selectedItem) == 9) {
            GameStateMachine.setState(12);
            TransferManager.setSeed(BuildingData.getCity(0));
            TransferManager.refresh();
            MenuLoader.select("fTab", 4);
        } else if (ItemRegistry.getType(selectedItem) == 10) {
            GameStateMachine.setState(22);
            BattleScreen.open();
        } else if (ItemRegistry.getType(selectedItem) == 11) {
            // Type 11 scans the city ids for the first one whose findSlot is not -1 and whose
            // status is neither 2 nor 3. The loop leaves i at that city, and the setup below
            // reuses it. With no such city, or no cities at all, a notice is shown instead.
            long[] cityIds = BuildingData.getCityIds();
            int i = 0;
            boolean isAvailable = false;
            for (i = 0; i < cityIds.length; i++) {
                if (BuildingData.findSlot(BuildingData.getCityOf(cityIds[i])) == -1
                        || BuildingData.getStatus(BuildingData.getCityOf(cityIds[i]),
                                BuildingData.slotOf(
                                        BuildingData.findSlot(BuildingData.getCityOf(cityIds[i]))))
                                == 2
                        || BuildingData.getStatus(BuildingData.getCityOf(cityIds[i]),
                                BuildingData.slotOf(
                                        BuildingData.findSlot(BuildingData.getCityOf(cityIds[i]))))
                                == 3) {
                    continue;
                }
                isAvailable = true;
                break;
            }
            if (isAvailable) {
                GameStateMachine.setState(42);
                DialogHelper.open();
                MenuLoader.select("role", 1);
                DialogHelper.page = 4;
                DialogHelper.subPage = 28;
                TransferManager.setSeed(BuildingData.getCity(i));
                TransferManager.slotIndex = BuildingData.slotOf(BuildingData
                        .findSlot(
                                i));
                TransferManager.menuState = 3;
                TransferManager.pageIndex = 3;
                TransferManager.openMenu();
            } else {
                showMessage((byte) 0,
                        Strings.translate(52, "di_提示书院升级", null));
            }
        } else if (ItemRegistry.getType(selectedItem) == 12) {
            GameStateMachine.setState(60);
            CampScreen.open(0, 0);
        } else if (ItemRegistry.getType(selectedItem) == 13) {
            GameStateMachine.setState(15);
            BattleCtl.pendingKind = 1;
            BattleCtl.reset();
            BattleCtl.startBattle(0, FiefNotifier.toTileX(BuildingData.getCityId(0)),
                            FiefNotifier.toTileY(BuildingData.getCityId(0)));
        } else if (ItemRegistry.getType(selectedItem) == 14) {
            GameStateMachine.setState(8);
            Downloader.start();
            MenuLoader.select("country", 3);
        } else if (ItemRegistry.getType(selectedItem) == 15) {
            GameStateMachine.setState(22);
            BattleScreen.open();
            MenuLoader.select("menu", 1);
        } else if (ItemRegistry.getType(selectedItem) == 16) {
            GameStateMachine.setState(66);
            // Type 16 opens state 66 with the energy bar set to 1 out of 3.
            EnergyBar.setCurrent(1);
            EnergyBar.setMax(3);
        }
    }

    /**
     * Shows a message sized to the panel: type 0 through drawText, 1 through drawTitle, 2 through
     * drawTextMode, while any other type only clears ready and flushes. update later sees the
     * dialog finish through isBusy and getCode and repaints the background.
     */
    private static void showMessage(byte messageType, String message) {
        Painter.width = panelWidth;
        if (messageType == 0) {
            Painter.drawText(message);
        } else if (messageType == 1) {
            Painter.drawTitle(message);
        } else if (messageType == 2) {
            Painter.drawTextMode(message, 0);
        }
        Painter.ready = false;
        Painter.flush();
    }

    /**
     * Builds tab 0: a single return button at the right and one 54-high row per itemIds entry.
     * Focus goes to the list when there are rows, otherwise to the button.
     */
    private static void showListPanel() {
        ButtonBar.reset(listSaveKey, true);
        String[] buttonNames = new String[]{
            "banyouReturn"
        };
        short[] buttonLabelIds = new short[]{
            (short) 2547
        };
        Widgets.addButton(
                buttonNames[0],
                8,
                buttonLabelIds[0],
                buttonLabelIds[0],
                "",
                returnButtonWidth);
        if (ButtonBar.getCount(listSaveKey) == 0) {
            ButtonBar.place(listSaveKey, buttonNames[0],
                    panelX + panelWidth - returnButtonWidth - 5,
                    panelY + panelHeight - Screen.lineHeight - 3);
        }
        ListWidget.clear(listWidgetKey);
        int entryCount = itemIds.length;
        listRect = new short[]{
            (short) (panelX + 5), (short) (panelY
                    + titleHeight + footerHeight - layoutOffset + 1), (short) (panelWidth
                    - 13),
            (short) (listHeight + 2 - 5)
        };
        if (ListWidget.setBounds(listWidgetKey, listRect) == 0) {
            for (int i = 0; i < entryCount; i++) {
                ListWidget.addRow(listWidgetKey, 54);
            }
        }
        if (entryCount > 0) {
            subState = 1;
        } else {
            subState = 2;
        }
    }

    /**
     * Builds tab 1 the same way as tab 0, but with 30-high rows, one per itemKeys entry. It also
     * creates a fresh zero-filled itemSourceTypes of the same length, which render fills in as
     * rows are drawn.
     */
    private static void loadPanelData() {
        ButtonBar.reset(listSaveKey, true);
        String[] buttonNames = new String[]{
            "banyouReturn"
        };
        short[] buttonLabelIds = new short[]{
            (short) 2547
        };
        Widgets.addButton(
                buttonNames[0],
                8,
                buttonLabelIds[0],
                buttonLabelIds[0],
                "",
                returnButtonWidth);
        if (ButtonBar.getCount(listSaveKey) == 0) {
            ButtonBar.place(listSaveKey, buttonNames[0],
                    panelX + panelWidth - returnButtonWidth - 5,
                    panelY + panelHeight - Screen.lineHeight - 3);
        }
        ListWidget.clear(listWidgetKey);
        int entryCount = itemKeys.length;
        itemSourceTypes = new byte[entryCount];
        listRect = new short[]{
            (short) (panelX + 5), (short) (panelY
                    + titleHeight + footerHeight - layoutOffset + 1), (short) (panelWidth
                    - 13),
            (short) (listHeight + 2 - 5)
        };
        if (ListWidget.setBounds(listWidgetKey, listRect) == 0) {
            for (int i = 0; i < entryCount; i++) {
                ListWidget.addRow(listWidgetKey, 30);
            }
        }
        if (entryCount > 0) {
            subState = 1;
        } else {
            subState = 2;
        }
    }

    /**
     * Style-4 box covering the whole panel, drawn first by every panel view.
     */
    private static void drawPanelBackground() {
        Painter.drawBox(4, panelX, panelY, panelWidth, panelHeight);
    }

    /**
     * Heading drawn over the list, read first from the packet.
     */
    private static String titleText;

    /**
     * Tab 0 entries: item ids that ItemRegistry maps to names, icons, descriptions, animation
     * paths and action types.
     */
    private static short[] itemIds;

    /**
     * Tab 1 entries: keys matched against BattleScreen.entries. The count comes from its own
     * packet byte, so it may differ from the other arrays.
     */
    private static long[] itemKeys;

    /**
     * Tab 2 entry names, paired index by index with itemDescriptions.
     */
    private static String[] itemNames;

    private static String[] itemDescriptions;

    /**
     * 数据加载
     */
    public static void loadData(String j2meTitle) {
        // The packet named by j2meTitle is read in this order: the title string; a byte count and
        // that many shorts (itemIds); a byte count and that many longs (itemKeys); a byte count
        // and that many name and description string pairs.
        Painter.pending = false;
        Painter.hide();
        titleText = PacketBuilder.readUtf(j2meTitle);
        byte itemCount = PacketBuilder.readByte2(j2meTitle);
        itemIds = new short[itemCount];
        for (int i = 0; i < itemCount; i++) {
            itemIds[i] = PacketBuilder.readShort2(j2meTitle);
        }
        itemKeys = new long[itemCount = PacketBuilder.readByte2(j2meTitle)];
        for (int i = 0; i < itemCount; i++) {
            itemKeys[i] = PacketBuilder.readLong2(j2meTitle);
        }
        itemNames = new String[itemCount = PacketBuilder.readByte2(j2meTitle)];
        itemDescriptions = new String[itemCount];
        for (int i = 0; i < itemCount; i++) {
            itemNames[i] = PacketBuilder.readUtf(j2meTitle);
            itemDescriptions[i] = PacketBuilder.readUtf(j2meTitle);
        }
        // The current game state is saved as the previous state before switching to state 70.
        GameStateMachine.setPreviousState(GameStateMachine.getState());
        GameStateMachine.setState(70);
        if (Settings.isJ2meDevice()) {
            baseHeight = 240;
        } else {
            baseHeight = 320;
        }
        // The large layout is used only when both screen sides exceed 320, which makes the 240
        // tests redundant. On a 480 by 800 display, panelWidth is 100 * 656 / 320 = 205 and
        // panelHeight is 185 * 1008 / 340 = 548, capped to 350.
        if (Screen.screenWidth > 240 && Screen.screenHeight > 240 && Screen.screenWidth > 320
                && Screen.screenHeight > 320) {
        	CompanionTourScreen.panelWidth = 100 * (Display.width() + 176) / 320;
        	CompanionTourScreen.panelHeight = 185 * (Display.height() + 208) / 340;
        	// The condition adds (240 - panelWidth) / 2 to the display width before comparing with
        	// 240, centring the panel when the sum is larger and using 0 otherwise. For panelWidth
        	// 221 on a 240-wide display, 9 + 240 > 240, so panelX = (240 - 221) / 2 = 9.
        	CompanionTourScreen.panelX = (240 - CompanionTourScreen.panelWidth) / 2
                    + Display.width() > 240 ? (Display.width() - CompanionTourScreen.panelWidth) / 2
                            : 0;
            if (CompanionTourScreen.panelHeight > 350) {
            	CompanionTourScreen.panelHeight = 350;
            }
            CompanionTourScreen.panelY = (Display.height() - CompanionTourScreen.panelHeight) / 2;
            Painter.setFont(9);
            CompanionTourScreen.returnButtonWidth = 50;
            CompanionTourScreen.helpButtonWidth = 70;
        } else {
        	CompanionTourScreen.panelWidth = 221;
        	CompanionTourScreen.panelHeight = CompanionTourScreen.baseHeight - 2;
        	CompanionTourScreen.panelX = (240 - CompanionTourScreen.panelWidth) / 2
                    + Display.width() > 240 ? (Display.width() - CompanionTourScreen.panelWidth) / 2
                            : 0;
        	CompanionTourScreen.panelY = (Display.height() - CompanionTourScreen.panelHeight) / 2;
            Painter.setFont(9);
            CompanionTourScreen.returnButtonWidth = 50;
            CompanionTourScreen.helpButtonWidth = 70;
        }
        // layoutOffset -3 moves the list, the detail boxes and icon 3820 by 3 pixels in every
        // formula that adds or subtracts it.
        layoutOffset = -3;
        titleHeight = Fonts.getHeight(3820, 0) + 4;
        int iconWidth = Fonts.getWidth(3789, 0);
        int iconHeight = Fonts.getHeight(3789, 0);
        footerHeight = iconHeight + 2;
        // With panelHeight 238, titleHeight 30, footerHeight 42 and lineHeight 20, listHeight is
        // 238 - 30 - 42 - 20 - 5 - 3 = 138.
        listHeight = CompanionTourScreen.panelHeight - titleHeight
                        - footerHeight
                        - Screen.lineHeight - 5 + layoutOffset;
        // Three tab icons share four equal gaps. With panelWidth 221 and iconWidth 50 the gap is
        // (221 - 150) / 4 = 17, so the tabs start at panelX + 17, + 84 and + 151.
        int iconSpacing = (CompanionTourScreen.panelWidth
                        - iconWidth * 3) / 4;
        int startY = (footerHeight - iconHeight) / 2;
        // With layoutOffset -3, each tab's y works out to panelY + startY + titleHeight + 2, just
        // under the title strip.
        tab0Rect = new short[] { (short) (CompanionTourScreen.panelX + iconSpacing),
                (short) (CompanionTourScreen.panelY + startY
                        + titleHeight + 1 - 3
                        - layoutOffset + 1),
                (short) iconWidth, (short) iconHeight
        };
        tab1Rect = new short[] {
            (short) (CompanionTourScreen.panelX + iconSpacing * 2
                            + iconWidth),
            (short) (CompanionTourScreen.panelY + startY
                            + titleHeight + 1 - 3 - layoutOffset
                            + 1),
            (short) iconWidth, (short) iconHeight
        };
        tab2Rect = new short[] {
            (short) (CompanionTourScreen.panelX + iconSpacing * 3
                            + iconWidth * 2),
            (short) (CompanionTourScreen.panelY + startY
                            + titleHeight + 1 - 3 - layoutOffset
                            + 1),
            (short) iconWidth, (short) iconHeight
        };
        // Tab 0 is built and shown first, and redrawBackground forces one full repaint.
        showListPanel();
        tabIndex = 0;
        mode = (byte) 1;
        redrawBackground = true;
    }

    /**
     * Row chosen in the current list, refreshed on each mode 1 pass. Modes 2 and 4 index itemIds,
     * or itemNames and itemDescriptions, with it, so it must still refer to the tab that opened
     * them.
     */
    private static int selectedIndex;

    /**
     * For each tab 1 row, which BattleScreen group (0 or 1) holds its key, as filled in by render.
     */
    private static byte[] itemSourceTypes;

    /**
     * Vertical correction applied throughout the layout, set to -3 by loadData.
     */
    private static int layoutOffset;

    /**
     * 1 shows the detail page, 2 plays the guide animation in its place.
     */
    private static byte detailState;

    /**
     * Height of the scrollable text box in modes 2 and 4, set when either page opens.
     */
    private static int detailBottom;

    /**
     * ButtonBar key for the detail page's label and three buttons.
     */
    private static String detailSaveKey = "comcandodetail";

    private static String detailInfoKey = "infocandodetail";

    /**
     * 1 while the detail page's button bar has focus, 0 while its text does.
     */
    private static int detailExpanded;

    /**
     * Measured height of the current detail or guide text, shared by modes 2 and 4. Focus can move
     * into the text only when it exceeds detailBottom - 4.
     */
    private static int detailScrollY;

    /**
     * Index of the selected detail button: 0 checkbox label, 1 go now, 2 guide animation, 3
     * return.
     */
    private static int detailAction;

    /**
     * Tick state of the don't-show-again box for the open item. It is written to ClientState on
     * each toggle.
     */
    private static boolean favoriteToggled;

    /**
     * Set when switching to tab 1 finds no BattleScreen data. It stays set until update builds the
     * rows after the data appears, and render uses it to choose the empty-list text.
     */
    private static boolean requestingData;

    private static String growupSaveKey = "comgrowup";

    /**
     * Growth-guide focus: 1 while the buttons have it, 0 while the text does.
     */
    private static int growupExpanded;

    /**
     * Selected growth-guide button: 0 help, 1 return.
     */
    private static int growupAction;

    /**
     * LayoutRegistry key of the growth-guide text area, registered again each time that page
     * opens.
     */
    private static String growupInfoKey = "infogrowup";
}
