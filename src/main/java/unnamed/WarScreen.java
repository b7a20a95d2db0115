/*
 * Runs a whole army-status screen as a mode machine made only of static state. `update` reads
 * input and data arrivals once per frame, and `draw` paints whatever `screenMode` names. The open,
 * refresh and layout helpers switch modes and rebuild the shared `CityIndex` lists and
 * `ButtonGroup` groups that both of them read. From the four-tab menu an entry leads to an action
 * popup, a paged catalog, a march detail with tactic adjustment, a garrison view or a threat view,
 * and each of these returns to the menu or to the mode saved in `subMode`. Data arrives through
 * `requestReinforce` and `onServerReply`, and `update` rebuilds the visible list when
 * `ArmyData.consumeLoaded` reports fresh data. `initialize`, through `enterMenu`, must run before
 * the first `update` or `draw`, because it builds the rectangles that every mode reads.
 */
package unnamed;

/**
 * Every field and method is static, so the screen keeps one shared state that `initialize`,
 * `update`, `draw` and `reset` act on in turn. Any opener that sets `screenMode` also decides what
 * the next `update` and `draw` do.
 */
public class WarScreen {
    /**
     * Values for `screenMode`. `update` and `draw` branch on them in matching order, and `subMode`
     * holds one of them as the place to go back to when `MODE_ACTION` closes or a battle view in
     * `MODE_TARGET` ends.
     */
    private static final int MODE_MENU = 0;          // 菜单
    private static final int MODE_TARGET_DETAIL = 2; // 军队详情
    private static final int MODE_TARGET = 3;        // 警情
    private static final int MODE_ARMY = 4;          // 驻防部队
    private static final int MODE_ACTION = 5;        // 操作讯息框
    private static final int MODE_MARCH_LIST = 6;    // 目录列表

    /**
     * Screen size, font height and button height are read once, when the class loads. Every
     * rectangle built later uses these cached values, even when a layout method runs again.
     */
    private static int SCREEN_W = ScreenUtil.getWidth();
    private static int SCREEN_H = ScreenUtil.getHeight();
    private static int FONT_H = TextMetrics.getFontHeight();
    private static int BTN_H = Painter.getButtonHeight(8);
    /**
     * The margin scales with screen width against a 240-pixel base, and integer division rounds
     * down. A 480-wide screen gives 5*480/240 = 10, and a 200-wide screen gives 1000/240 = 4.
     */
    private static int MARGIN = 5 * WarScreen.SCREEN_W / 240;
    /**
     * Size of the info panel drawn by the detail, garrison and threat views. `startArmyView`,
     * `layoutReinforce`, the warncheck popup action and the reinforce OK panel each set both
     * values before their view is drawn.
     */
    private static int panWidth = 0;
    private static int panHeight = 0;
    /**
     * Narrow and wide button widths derived from `MARGIN`. With `MARGIN` 10 they come to 60 and 80
     * pixels, and the catalog, menu and detail buttons use one or the other.
     */
    private static short btnWidth1 = (short) (40 + 2 * WarScreen.MARGIN);
    private static short btnWidth2 = (short) (60 + 2 * WarScreen.MARGIN);
    /**
     * Public so other code can read or set the mode. `update` and `draw` pick their branch from it
     * on every frame.
     */
    public static int screenMode;
    /**
     * Openers set it to `MODE_MENU` or `MODE_MARCH_LIST`. It is reset to -1 once `update` has used
     * it to leave `MODE_ACTION`, or to leave a battle view back into the catalog.
     */
    private static int subMode; // 保存返回的模式
    /**
     * One pair of values per tab, handed to `TabBar.addTab` in `enterMenu`. The four pairs give
     * four tabs, and the selected tab's index becomes `menuState`.
     */
    private static short[][] buttonLabels = {{2316, 2311}, {2317, 2312}, {2318, 2313}, {2319, 2314}};
    /**
     * Each rectangle is stored as {x, y, width, height} in shorts. `computeLayout` rebuilds all
     * three from the dialog size: `listRect` sits inside `contentRect`, which sits inside
     * `panRect`.
     */
    private static short[] panRect;     // 弹出框
    private static short[] contentRect; // 内容框
    private static short[] listRect;    // 列表框
    /**
     * A confirm on `attKR` (selection 2) leaves the screen, and a confirm on `moveBR` (selection
     * 1) re-requests the current tab. `enterMenu` places both just below the content box.
     */
    private static short[] attKR;       // 右侧按钮
    private static short[] moveBR;      // 左侧按钮
    /**
     * Besides the three values listed, it is set to 3 just before the screen exits. This leaves
     * neither bottom button highlighted.
     */
    private static byte menuSelection;  // 操作箭头(0:菜单列表 1:左按钮 2:右按钮)
    /**
     * Holds the selected tab, 0 to 3. `enterMenu` sets it to -1, so the first `TabBar` read in
     * `update` counts as a tab change and rebuilds that tab's list.
     */
    private static byte menuState;
    /**
     * Focused row of the current tab's list. The tab openers read it as the row index into the
     * pair table or tab rows, and the draw helpers compare it with each row to draw the focus
     * frame.
     */
    private static byte menuTabIndex;
    /**
     * Every refresh except `refreshSubMenuOne` recomputes it as the larger of 3*`FONT_H` and 60.
     * Every list drawer uses it for row height and focus-frame height.
     */
    private static short menuItemHeight; // 每个项目的高
    private static byte menuCount;       // 列表内项目总数
    /**
     * Row counts for tabs 1, 2 and 3, taken from the length of `ArmyData.getTabRows`. Each is 0
     * when that call returns null, and the draw helpers then show the empty-list text.
     */
    private static short subMenuCountOne;
    private static short subMenuCountTwo;
    private static short subMenuCountThree;
    /**
     * The openers choose it from an entry's kind and status. `showActionPopup` turns it into
     * buttons, and `handleActionPopup` uses it to pick which `ArmyData` table must still hold
     * `targetKey`.
     */
    private static byte popupType;       // 操作讯息框的类型
    /**
     * `targetId` is an index into one of the `ArmyData` tables, and `targetKey` is that entry's
     * key. Several branches of `update`, and `handleActionPopup`, look the key up again, so an
     * entry that vanished or moved is caught before it is acted on.
     */
    private static short targetId;
    private static long targetKey;
    /**
     * Key of the single troop or general chosen from a list. The popup's back action recalls it,
     * and a single send in reinforce state 5 dispatches it.
     */
    private static long armyKey;
    /**
     * `catalogType` is the kind (1, 2 or 3) whose list `MODE_MARCH_LIST` shows, and `catalogIndex`
     * is its slot or row. The pair is passed to `ArmyData.getSlotTargets` each time `catalogIds`
     * is reloaded.
     */
    private static byte catalogType;
    private static int catalogIndex;
    /**
     * Buttons are numbered one above their index in `catalogButtons`. With a single button, that
     * button is still numbered 5, so 5 means return in both layouts.
     */
    private static byte catalogSelection; // 0:列表, >0:按钮
    /**
     * Full id list for the catalog, ten rows per page. An entry of -1 is a row not yet downloaded,
     * which `isPageFull` detects; only entries of 0 or more are drawn.
     */
    private static short[] catalogIds;
    /**
     * Zero-based page shown by the catalog. A page change that must wait for data is not written
     * here at once but kept in `pendingCatalogMove`.
     */
    private static int catalogPage;
    private static int catalogPageCount;
    /**
     * Holds five rectangles for kind-2 catalogs (action, page back, page number, page forward,
     * return) and one return rectangle for other kinds. `openCatalog` builds them.
     */
    private static short[][] catalogButtons;
    /**
     * Sub-step inside `MODE_TARGET_DETAIL`: 0 is the detail list, 1 tactic adjustment, 2 an action
     * popup, 3 the recall confirmation, 4 speed-up, 5 the cancel confirmation and 6 an
     * `AlertScreen` message. `update` and `draw` both branch on it.
     */
    private static byte subState;
    /**
     * Keys of the generals in the march shown, from `ArmyData.getPrimaryKeyList`. Row i of both
     * the army list and the adjust list stands for `armyHeroes[i]`.
     */
    private static long[] armyHeroes;
    private static byte armySelection;   // 0:列表 1:按钮
    /**
     * Key of the last focused or confirmed button in the army group, with its one-character state
     * suffix removed. The confirm handling compares it by `equals`.
     */
    private static String armyAction;
    /**
     * Fixed keys for the adjust buttons and the tactic popup, all set in the static block.
     * `update` compares `PopupInput` and `ButtonGroup` results against them with `equals`.
     */
    private static String adjustStr_BTNSTR;
    private static String returnKR;
    private static String adjustStr_BTNILLU;
    private static String strongTipKR;
    private static String weakTipKR;
    private static String wallTipKR;
    private static String popReturnStr;
    private static String actionKey;
    private static String popKey;
    private static String adjustStr;
    /**
     * `update` routes adjust-screen input by this value. `drawAdjustPanels` draws the tactic popup
     * only when it is 2 and highlights a list row only when it is 0.
     */
    private static byte AD_DIR; // 0:列表 1:按钮 2:弹出框
    /**
     * Focused row in the adjust list. When `AD_FUNC` is false, the tactic order goes to the
     * general `armyHeroes[curIndex]`.
     */
    private static int curIndex;
    /**
     * Only a confirm on the first adjust button sets it true. The order then carries the march key
     * instead of one general's key, and the popup draws a different heading image.
     */
    private static boolean AD_FUNC; // 调整全军还是单个将领
    /**
     * In `MODE_TARGET`, 0 shows `drawMarchInfo` with two buttons, and 1 hands input and drawing to
     * `BattleReset` until its update reports an end.
     */
    private static int attackMode;
    /**
     * Rectangles for the threat view's two stacked buttons. `warCheckButtonsTwo` is also reused as
     * the single OK button of reinforce state 1.
     */
    private static short[] warCheckButtons;
    private static short[] warCheckButtonsTwo;
    /**
     * 0 focuses the upper button of the threat view and 1 the lower one. A confirm on 0 opens the
     * battle view and a confirm on 1 closes.
     */
    private static byte warSelection;
    /**
     * Sub-step inside `MODE_ARMY`: 0 is the troop list, 1 an info panel, 2 an action popup, 3 the
     * recall confirmation, 4 the target picker and 5 the send confirmation.
     */
    private static int reinforceState;
    private static byte reinforceSort; // 0:全军 1:单个
    /**
     * Troop keys of the garrison, loaded by `layoutReinforce`. Row i of the army list stands for
     * `reinforceTroops[i]`, and a whole-garrison send dispatches the entire array.
     */
    private static long[] reinforceTroops;
    /**
     * Left and right bottom buttons of the garrison view. The left one leads to the recall-all
     * confirmation and the right one returns to the menu.
     */
    private static short[] buttonsBL;
    private static short[] buttonsPO;
    /**
     * A value of 1 marks a list row as focused, and 2 and 3 mark the left and right buttons. When
     * the list reports -1 the value becomes 0, and a confirm then opens the info panel of
     * reinforce state 1.
     */
    private static byte reinforceSelection;
    /**
     * `requestKind` keeps the kind of the last request, so `onServerReply` rebuilds the menu list
     * only for kind 0. `requestTime` is the `GameStateMachine.getCurrentTime` value when that
     * request was sent.
     */
    private static int requestKind;
    private static long requestTime;
    /**
     * Pending page move, applied once by `onCatalogData`: -1 means none, 0 one page back, 1 one
     * page forward, and 100+n a jump to page n. Example: a jump to page 11 is stored as 111.
     */
    private static short pendingCatalogMove;

    /**
     * Key of the menu tab bar. `update` and `drawMenuPanel` pass the same text as the literal
     * "menu".
     */
    private static final String PANEL = "menu";

    static {
        byte[] unusedOrder = {0, 1, 2};
        // Fixed keys for buttons, groups and lists. `actionKey` and `adjustStr` hold the same
        // text, but one is only passed to `ButtonGroup` and the other only to `CityIndex`.
        adjustStr_BTNSTR = "adjust";
        returnKR = "Adreturn";
        adjustStr_BTNILLU = "adjustIllu";
        strongTipKR = "strong";
        weakTipKR = "weak";
        wallTipKR = "wall";
        popReturnStr = "Popreturn";
        actionKey = "adjust";
        popKey = "adjustpop";
        adjustStr = "adjust";
        // Starts with no page move waiting, so `onCatalogData` leaves the page alone until a page
        // change stores one.
        pendingCatalogMove = -1;
    }

    /**
     * Clears the shared button, group and tab registries before `enterMenu` fills them again. It
     * then asks the server for data when no pair table is loaded yet.
     */
    public static void initialize() {
        ButtonGroup.clearAll();
        Button.clear();
        TabBar.clear();
        screenMode = MODE_MENU;
        enterMenu();
        // A null or empty pair table means there is no data yet. A kind-0 request for page 0 goes
        // out under a loading dialog, and `onServerReply` then rebuilds the menu list.
        if (ArmyData.getPairTable() == null || ArmyData.getPairTable().length <= 0) {
            Painter.showLoading(TextRes.translate(1, "di_\u8054\u7f51\u519b\u60c5\u83b7\u53d6", null));
            requestReinforce(0, 0L, 0, 50);
        }
        // Scene controls are hidden while this screen opens, since the screen handles its own
        // buttons and lists.
        StatusBar.setState(0, false);
        Scene.setControlsVisible(false);
    }

    /**
     * 逻辑处理
     */
    public static void update() {
        // Runs once per frame. Fresh data rebuilds lists first, then an open dialog takes all
        // input, and otherwise the branch for `screenMode` reads input and may switch mode. When
        // data has been loaded since the last frame, the visible tab's list is rebuilt so its row
        // count matches the new tables.
        if (ArmyData.consumeLoaded()) {
            if (menuState == 0) {
                refreshMenuList();
            } else if (menuState == 1) {
                refreshSubMenuOne();
            } else if (menuState == 2) {
                refreshSubMenuTwo();
            } else if (menuState == 3) {
                refreshSubMenuThree();
            }
            // Operator precedence makes this read as "catalog open, or an action popup opened from
            // the catalog". In both cases the catalog must be reopened on a row that still holds
            // one of its old ids, because rows can shift when data changes.
            if (screenMode == MODE_MARCH_LIST || screenMode == MODE_ACTION && subMode == MODE_MARCH_LIST) {
                // 找到目录中仍存在的对象所在的行
                short[][] rows = ArmyData.getTabRows(catalogType);
                // The first old id found anywhere decides the row. Example: old ids {7, 9} with
                // rows {{3}, {9, 7}} pick row 1, because 7 is searched first and sits in row 1.
                int row = -1;
                search:
                for (int i = 0; i < catalogIds.length; i++) {
                    for (int r = 0; r < rows.length; r++) {
                        for (int c = 0; c < rows[r].length; c++) {
                            if (rows[r][c] == catalogIds[i]) {
                                row = r;
                                break search;
                            }
                        }
                    }
                }
                // When none of the old ids survives, the catalog is dropped for the menu.
                // `openCatalog` itself sets `MODE_MARCH_LIST`, so a popup opened from the catalog
                // is closed here as well.
                if (row == -1) {
                    screenMode = MODE_MENU;
                } else {
                    openCatalog(catalogType, row);
                }
            }
            // Closes the loading dialog that `requestReinforce` showed, now that the reply has
            // been applied to the lists.
            Notices.clear((byte) 4);
            Painter.closeLoading();
        }
        // While a dialog is up, it takes the frame. A result of 0 closes it and clears input so
        // the same press does not reach the screen; any other result leaves the frame with nothing
        // else done.
        if (Painter.dialogActive) {
            if (Painter.getDialogResult() == 0) {
                Painter.setDialogActive(false);
                Control.clearInput();
                return;
            }
        } else {
            // Menu mode first resolves which element holds focus from presses and keys. It then
            // acts on a confirm (touch state 2 or a confirm key) by leaving, refreshing, or
            // opening the focused row.
            if (screenMode == MODE_MENU) {
                int touch = Painter.getTouchState();
                boolean confirm = false;
                if (touch == 0) {
                    // Presses inside the two button rectangles only move focus and give feedback.
                    // The action itself waits for touch state 2 or a confirm key.
                    if (Control.isPressedIn(1, attKR[0], attKR[1], attKR[2], attKR[3])) {
                        menuSelection = 2;
                        Painter.pressFeedback();
                        Control.clearInput();
                    } else if (Control.isPressedIn(1, moveBR[0], moveBR[1], moveBR[2], moveBR[3])) {
                        menuSelection = 1;
                        Painter.pressFeedback();
                        Control.clearInput();
                    } else if (!Control.isKeyPressed(262144) && Scene.getOverlayState() != 1) {
                        if (Control.isKeyPressed(131072)) {
                            menuSelection = 1;
                            Painter.pressFeedback();
                            Control.clearInput();
                        } else {
                            // With a button focused, codes 1 and 2 move focus to the list or to
                            // the refresh button, and 65536 confirms. With the list focused, these
                            // keys are left for `CityIndex` below.
                            if (menuSelection != 0) {
                                if (Control.isKeyPressed(1)) {
                                    menuSelection = 0;
                                    Control.clearInput();
                                } else if (Control.isKeyPressed(2)) {
                                    menuSelection = 1;
                                    Control.clearInput();
                                } else if (Control.isKeyPressed(65536)) {
                                    Control.clearInput();
                                    confirm = true;
                                }
                            }
                            // The tab bar is updated every frame. A changed tab rebuilds that
                            // tab's list and skips list input for this frame, so an old focus
                            // index is not applied to the new list.
                            byte lastState = menuState;
                            TabBar.update("menu", 3);
                            menuState = (byte) TabBar.getSelected("menu");
                            // 切换分页后重建列表
                            if (lastState != menuState) {
                                if (menuState == 0) {
                                    refreshMenuList();
                                } else if (menuState == 1) {
                                    refreshSubMenuOne();
                                } else if (menuState == 2) {
                                    refreshSubMenuTwo();
                                } else if (menuState == 3) {
                                    refreshSubMenuThree();
                                }
                            } else {
                                // `src` ends as 1 (focus the refresh button) or -1 (leave focus
                                // alone); 0, its starting value, would focus the list.
                                // `CityIndex.update` is passed 3 while the list has focus and 2
                                // otherwise.
                                int src = 0;
                                if (menuState == 0) {
                                    // An empty tab hands focus to the refresh button. Otherwise
                                    // 10000+n confirms row n and opens it, -100-n focuses row n, a
                                    // value equal to the row count means focus left the last row
                                    // for the buttons, and any other value except -1 becomes the
                                    // focused row. Example: 10003 opens row 3 and -102 focuses row
                                    // 2.
                                    if (menuCount == 0) {
                                        src = 1;
                                    } else if ((src = CityIndex.update("menutab", menuSelection == 0 ? 3 : 2)) >= 10000) {
                                        src -= 10000;
                                        menuTabIndex = (byte) src;
                                        menuSelection = 0;
                                        openMenuTarget();
                                        src = -1;
                                    } else if (src <= -100) {
                                        menuTabIndex = (byte) (-src - 100);
                                        menuSelection = 0;
                                        src = -1;
                                    } else if (src == menuCount) {
                                        src = 1;
                                    } else {
                                        if (src != -1) {
                                            menuTabIndex = (byte) src;
                                        }
                                        src = -1;
                                    }
                                } else if (menuState == 1) {
                                    if (subMenuCountOne == 0) {
                                        src = 1;
                                    } else if ((src = CityIndex.update("menutab", menuSelection == 0 ? 3 : 2)) >= 10000) {
                                        src -= 10000;
                                        menuTabIndex = (byte) src;
                                        menuSelection = 0;
                                        openTabTarget();
                                        src = -1;
                                    } else if (src <= -100) {
                                        menuTabIndex = (byte) (-src - 100);
                                        menuSelection = 0;
                                        src = -1;
                                    } else if (src == subMenuCountOne) {
                                        src = 1;
                                    } else {
                                        if (src != -1) {
                                            menuTabIndex = (byte) src;
                                        }
                                        src = -1;
                                    }
                                } else if (menuState == 2) {
                                    if (subMenuCountTwo == 0) {
                                        src = 1;
                                    } else if ((src = CityIndex.update("menutab", menuSelection == 0 ? 3 : 2)) >= 10000) {
                                        src -= 10000;
                                        menuTabIndex = (byte) src;
                                        menuSelection = 0;
                                        openSubMenuTwo();
                                        src = -1;
                                    } else if (src <= -100) {
                                        menuTabIndex = (byte) (-src - 100);
                                        menuSelection = 0;
                                        src = -1;
                                    } else if (src == subMenuCountTwo) {
                                        src = 1;
                                    } else {
                                        if (src != -1) {
                                            menuTabIndex = (byte) src;
                                        }
                                        src = -1;
                                    }
                                } else if (menuState == 3) {
                                    if (subMenuCountThree == 0) {
                                        src = 1;
                                    } else if ((src = CityIndex.update("menutab", menuSelection == 0 ? 3 : 2)) >= 10000) {
                                        src -= 10000;
                                        menuTabIndex = (byte) src;
                                        menuSelection = 0;
                                        openSubMenuThree();
                                        src = -1;
                                    } else if (src <= -100) {
                                        menuTabIndex = (byte) (-src - 100);
                                        menuSelection = 0;
                                        src = -1;
                                    } else if (src == subMenuCountThree) {
                                        src = 1;
                                    } else {
                                        if (src != -1) {
                                            menuTabIndex = (byte) src;
                                        }
                                        src = -1;
                                    }
                                }
                                // Applies the focus chosen above: 0 moves it to the list, 1 moves
                                // it to the refresh button, and -1 leaves it alone.
                                if (src == 0) {
                                    menuSelection = 0;
                                } else if (src == 1) {
                                    menuSelection = 1;
                                }
                            }
                        }
                    } else {
                        menuSelection = 2;
                        Painter.pressFeedback();
                        Control.clearInput();
                    }
                }
                // A confirm acts on the focused element: 2 leaves for the game menu, 1 re-requests
                // the current tab, and 0 opens the focused row of the current tab.
                if (touch == 2 || confirm) {
                    if (menuSelection == 2) {
                        menuSelection = 3;
                        Control.clearInput();
                        // Selection 3 keeps both buttons unhighlighted while leaving. The menu
                        // cache and the shared list, group and button registries are emptied
                        // before `GameStateMachine.returnToMenu` runs.
                        CacheManager.unregister("menu");
                        CityIndex.clearAll();
                        ButtonGroup.clearAll();
                        Button.clear();
                        GameStateMachine.returnToMenu();
                    } else if (menuSelection == 1) {
                        // 判断刷新是否太快
                        if (GameStateMachine.getCurrentTime() - requestTime > 10000L) {
                            // Reached only when more than 10000 has passed since the last request.
                            // Example: with a request sent at 50000, a refresh at 58000 gives 8000
                            // and shows the tip, while one at 60001 sends the request.
                            Painter.showLoading(TextRes.translate(2, "di_\u8054\u7f51\u540c\u6b65\u4e2d", null));
                            // The current tab index is sent as the request kind, so
                            // `onServerReply` rebuilds the menu list only for tab 0. Other tabs
                            // are rebuilt by the `consumeLoaded` branch at the top of `update`.
                            requestReinforce(menuState, 0L, 0, 50);
                        } else {
                            Painter.showTip(TextRes.translate(3, "di_\u63d0\u793a\u5237\u65b0\u8fc7\u5feb", null));
                            Painter.setTipBlocking(false);
                        }
                    } else if (menuSelection == 0) {
                        if (menuState == 0) {
                            openMenuTarget();
                        } else if (menuState == 1) {
                            openTabTarget();
                        } else if (menuState == 2) {
                            openSubMenuTwo();
                        } else if (menuState == 3) {
                            openSubMenuThree();
                        }
                    }
                }
                // The return is needed because the catalog test below is a separate `if`, not part
                // of an else chain.
                return;
            }
            // Catalog mode handles presses on its buttons, a typed page number, keys that move
            // between the buttons and the list, and list input. A confirm then opens the focused
            // row or runs the focused button.
            if (screenMode == MODE_MARCH_LIST) {
                String key = "catalog";
                boolean confirm = false;
                int touch;
                if ((touch = Painter.getTouchState()) == 0) {
                    boolean pressed = false;
                    // With five buttons, a press on button i focuses number i+1. With one button,
                    // that button is the return button and is numbered 5, so the confirm code
                    // below treats both layouts alike.
                    if (catalogButtons.length != 1) {
                        for (int i = 0; i < catalogButtons.length; i++) {
                            if (Control.isPressedIn(1, catalogButtons[i][0], catalogButtons[i][1],
                                    catalogButtons[i][2], catalogButtons[i][3])) {
                                catalogSelection = (byte) (i + 1);
                                Control.clearInput();
                                Painter.pressFeedback();
                                pressed = true;
                                break;
                            }
                        }
                    } else if (Control.isPressedIn(1, catalogButtons[0][0], catalogButtons[0][1],
                            catalogButtons[0][2], catalogButtons[0][3])) {
                        catalogSelection = 5;
                        Control.clearInput();
                        Painter.pressFeedback();
                        pressed = true;
                    }
                    String pageInput;
                    // Reads the text left by the page-number input that button 3 opens. The number
                    // is 1-based, so entering 3 targets page index 2, and non-numeric or empty
                    // text is ignored.
                    if (!(pageInput = Control.getInput("catalogpage")).equals("") && ScreenUtil.isNumeric(pageInput)) {
                        int page = ScreenUtil.parseInt(pageInput) - 1;
                        if (catalogPage != page) {
                            if (page < 0) {
                                page = 0;
                            } else if (page + 1 >= catalogPageCount) {
                                page = catalogPageCount - 1;
                            }
                            // Each request asks for 50 rows, which is five pages of ten, so page n
                            // lies in request block n/5. Example: entering 17 with 12 pages gives
                            // index 16, clamped to 11; if page 11 still has a -1 row, block 2 is
                            // requested and the move is kept as 111.
                            if (isPageFull(page)) {
                                requestReinforce(-1, ArmyData.unitIds[catalogIndex], page / 5, 50);
                                pendingCatalogMove = (short) (page + 100);
                            } else {
                                catalogPage = page;
                            }
                            Control.removeInput("catalogpage");
                        }
                    }
                    // Codes 2 and 1 step button focus right and left, capped at 5, and stepping
                    // left from button 1 gives focus back to the list. With one button they jump
                    // straight between the list (0) and the return button (5).
                    if (!pressed) {
                        if (Control.isKeyPressed(2)) {
                            if (catalogSelection != 0) {
                                if (catalogButtons.length == 1) {
                                    catalogSelection = 5;
                                    Control.clearInput();
                                } else {
                                    if (++catalogSelection > 5) {
                                        catalogSelection = 5;
                                    }
                                    Control.clearInput();
                                }
                            }
                        } else if (Control.isKeyPressed(1)) {
                            if (catalogSelection != 0) {
                                if (catalogButtons.length == 1) {
                                    catalogSelection = 0;
                                    Control.clearInput();
                                } else {
                                    catalogSelection--;
                                    Control.clearInput();
                                }
                            }
                        } else if (Control.isKeyPressed(65536)) {
                            Control.clearInput();
                            confirm = true;
                        } else {
                            // The list gets input only when none of the keys above matched. An
                            // empty list, or a step past its last row, moves focus to button 1;
                            // -100 or less refocuses the list, and 100 or more confirms the
                            // focused row.
                            int src = CityIndex.update(key, catalogSelection == 0 ? 3 : 2);
                            if (CityIndex.getItemCount(key) <= 0 && catalogSelection == 0) {
                                catalogSelection = 1;
                            } else if (src == CityIndex.getItemCount(key) && catalogSelection == 0) {
                                catalogSelection = 1;
                                Control.clearInput();
                            } else if (src <= -100) {
                                catalogSelection = 0;
                            } else if (src >= 100) {
                                confirm = true;
                                catalogSelection = 0;
                            }
                        }
                    }
                }
                int result;
                if (touch == 2 || confirm) {
                    if (catalogSelection == 0) {
                        // Maps the focused row to the full id list by page. Example: focus 4 on
                        // page 2 reads `catalogIds[24]`.
                        targetId = catalogIds[CityIndex.getFocus(key) + catalogPage * 10];
                        // For kind 1 the popup type follows the entry's status and its
                        // `getPrimaryHigh` value. Status 1 with 7 gives type 5, status 1 with any
                        // value other than 0, 2 or 7 gives type 4, and any status other than 1 or
                        // 3 gives type 0.
                        if (catalogType == 1) {
                            targetKey = ArmyData.getPrimaryKeys()[targetId];
                            int status = ArmyData.getStatus(targetId);
                            int action = ArmyData.getPrimaryHigh(targetId);
                            if (status == 1) {
                                if (action != 2 && action != 0) {
                                    if (action == 7) {
                                        popupType = 5;
                                    } else {
                                        popupType = 4;
                                    }
                                }
                            } else if (status == 3) {
                                Scene.needsRedraw = true;
                                startArmyView();
                            } else {
                                popupType = 0;
                            }
                        } else if (catalogType == 2) {
                            // For kind 2, a remaining time of zero or less gives type 8 and a
                            // positive one gives type 1.
                            targetKey = ArmyData.getSecondaryKey(targetId);
                            if (ArmyData.getSecondaryRemaining(targetId) <= 0L) {
                                popupType = 8;
                            } else {
                                popupType = 1;
                            }
                        } else if (catalogType == 3) {
                            // For kind 3, flag 1 gives type 6 and any other flag gives type 2.
                            targetKey = ArmyData.getTertiaryKey(targetId);
                            if (ArmyData.getFlag(targetId) == 1) {
                                popupType = 6;
                            } else {
                                popupType = 2;
                            }
                        } else {
                            // Any other kind uses kind minus 1 as the popup type.
                            popupType = (byte) (catalogType - 1);
                        }
                        // `subMode` is set so that the `MODE_ACTION` branch at the end of `update`
                        // returns to the catalog once `handleActionPopup` reports 0.
                        screenMode = MODE_ACTION;
                        subMode = MODE_MARCH_LIST;
                        showActionPopup();
                        result = 1;
                    } else if (catalogSelection > 0) {
                        // Button actions use the first downloaded id in the whole list, meaning
                        // the first entry of 0 or more. When every entry is -1, id 0 is used.
                        short firstId = 0;
                        for (int i = 0; i < catalogIds.length; i++) {
                            if (catalogIds[i] >= 0) {
                                firstId = catalogIds[i];
                                break;
                            }
                        }
                        targetId = firstId;
                        targetKey = ArmyData.getSecondaryKey(firstId);
                        // `ArmyData.getSecondaryType` must return 0, 1 or 2, which picks 5, 6 or 7
                        // from the inline array. `MODE_TARGET` with `attackMode` 1 then hands each
                        // frame to `BattleReset.update`.
                        if (catalogSelection == 1) {
                            BattleReset.openScreen(null, (new int[]{5, 6, 7})[ArmyData.getSecondaryType(targetId)],
                                    ArmyData.getSecondaryStart(targetId), ArmyData.getSecondaryLabel(targetId));
                            screenMode = MODE_TARGET;
                            attackMode = 1;
                            result = 1;
                        } else if (catalogSelection == 2) { // 上翻页
                            // At page 0 nothing changes. If the previous page still holds -1 rows,
                            // its block is requested and the move waits as `pendingCatalogMove` 0;
                            // otherwise the page changes at once and the rows are rebuilt.
                            // Example: from page 5, block 4/5 = 0 is requested.
                            if (catalogPage <= 0) {
                                catalogPage = 0;
                            } else if (isPageFull(catalogPage - 1)) {
                                requestReinforce(-1, ArmyData.unitIds[catalogIndex], (catalogPage - 1) / 5, 50);
                                pendingCatalogMove = 0;
                            } else {
                                catalogPage--;
                                refreshCatalog();
                            }
                            result = -1;
                        } else if (catalogSelection == 3) { // 输入页码
                            // Opens a numeric input keyed "catalogpage", prefilled with the
                            // current 1-based page. The typed value is read at the top of this
                            // branch on a later frame.
                            Control.openInput("catalogpage",
                                    TextRes.translate(115, "di_\u6807\u9898\u8f93\u5165\u9875\u7801", null),
                                    (catalogPage + 1) + "", 0, 1, 3, 1, false);
                            result = -1;
                        } else if (catalogSelection == 4) { // 下翻页
                            // Mirrors page back. At the last page it only clamps; otherwise the
                            // next page either waits for its block or shows at once. Example: from
                            // page 4, page 5 lies in block 1.
                            if (catalogPage + 1 >= catalogPageCount) {
                                catalogPage = catalogPageCount - 1;
                            } else if (isPageFull(catalogPage + 1)) {
                                requestReinforce(-1, ArmyData.unitIds[catalogIndex], (catalogPage + 1) / 5, 50);
                                pendingCatalogMove = 1;
                            } else {
                                catalogPage++;
                                refreshCatalog();
                            }
                            result = -1;
                        } else if (catalogSelection == 5) {
                            // Button 5 yields result 0, which sends the screen back to the menu.
                            // Every other outcome yields -1 and keeps the catalog.
                            result = 0;
                        } else {
                            result = -1;
                        }
                    } else {
                        result = -1;
                    }
                } else {
                    result = -1;
                }
                if (result == 0) {
                    screenMode = MODE_MENU;
                    return;
                }
            } else if (screenMode == MODE_TARGET_DETAIL) {
                // The march is looked up by its key every frame. If it is missing, or its status
                // is 4, the final else shows a tip, rebuilds lists and returns to the menu.
                int result;
                detail:
                {
                    if ((targetId = (byte) ArmyData.indexOfPrimaryKey(targetKey)) != -1
                            && ArmyData.getStatus(targetId) != 4) {
                        // Code 1 on the first button, with rows present, returns focus to the
                        // list. Key code 262144 focuses the last button of the group, which is
                        // return.
                        if (subState == 0) { // 正常状态
                            boolean confirm = false;
                            int touch;
                            if ((touch = Painter.getTouchState()) == 0) {
                                byte groupFocus = ButtonGroup.getFocus("army");
                                if (armySelection == 1 && groupFocus == 0 && CityIndex.getItemCount("army") > 0
                                        && Control.isKeyPressed(1)) {
                                    armySelection = 0;
                                }
                                if (Control.isKeyPressed(262144)) {
                                    armySelection = 1;
                                    Painter.pressFeedback();
                                    ButtonGroup.setFocus("army", ButtonGroup.size("army") - 1);
                                    Control.clearInput();
                                }
                                String buttonState;
                                // `ButtonGroup` results end in "2" for a confirm and "1" for a
                                // focus change, and the text before the suffix is kept as
                                // `armyAction`. A focus-only result leaves the block with result
                                // -1 through `break detail`.
                                if ((buttonState = ButtonGroup.update("army", armySelection == 1 ? 3 : 2)).endsWith("2")) {
                                    confirm = true;
                                    armySelection = 1;
                                    armyAction = buttonState.substring(0, buttonState.length() - 1);
                                } else if (buttonState.endsWith("1")) {
                                    armySelection = 1;
                                    armyAction = buttonState.substring(0, buttonState.length() - 1);
                                    result = -1;
                                    break detail;
                                }
                                int src;
                                // List results are read the same way as the menu's: 10000 or more
                                // confirms a general, -100 or less gives the list focus, and a
                                // value equal to the row count moves focus to the buttons.
                                if ((src = CityIndex.update("army", armySelection == 0 ? 3 : 2)) >= 10000) {
                                    confirm = true;
                                } else if (src <= -100) {
                                    armySelection = 0;
                                } else if (src == CityIndex.getItemCount("army")) {
                                    armySelection = 1;
                                }
                            }
                            // A confirm on the return button leaves. Otherwise a confirmed row
                            // opens a popup for that general, and the buttons ask to cancel, ask
                            // to recall every troop, or open tactic adjustment.
                            if (touch == 2 || confirm) {
                                if (armySelection == 1 && armyAction.equals("armyreturn")) {
                                    result = 0;
                                } else {
                                    if (ArmyData.getPrimaryHigh(targetId) == 6) {
                                        // 处于返回状态的队列不可操作
                                        Painter.showTip(TextRes.translate(24, "di_\u63d0\u793a\u6b63\u5728\u8fd4\u56de", null));
                                    } else if (armySelection == 0) {
                                        // Popup type 7 offers back and return, and the back action
                                        // recalls `armyKey`, the general on the focused row.
                                        popupType = 7;
                                        armyKey = armyHeroes[CityIndex.getFocus("army")];
                                        showActionPopup();
                                        subState = 2;
                                    } else if (armyAction.equals("detectcancel")) {
                                        Painter.showConfirm(TextRes.translate(25, "di_\u63d0\u793a\u53d6\u6d88\u4fa6\u67e5", null), 0);
                                        subState = 5;
                                    } else if (armyAction.equals("armycallback")) { // 召回
                                        subState = 3;
                                        Painter.showConfirm(TextRes.translate(33, "di_\u63d0\u793a\u5168\u519b\u53ec\u56de", null), 0);
                                    } else if (armyAction.equals("armyadjust")) { // 策略
                                        subState = 1;
                                        setupAdjustPanels();
                                    }
                                    result = -1;
                                }
                            } else {
                                result = -1;
                            }
                        } else if (subState == 1) { // 调整
                            // In the popup, the chosen key selects tactic 0, 1 or 2, and the
                            // return entry goes back to the buttons.
                            if (AD_DIR == 2) {
                                String choice = PopupInput.getSelected(popKey);
                                boolean chosen = false;
                                int tactic = 0;
                                if (choice.equals(strongTipKR)) {
                                    tactic = 0;
                                    chosen = true;
                                } else if (choice.equals(weakTipKR)) {
                                    tactic = 1;
                                    chosen = true;
                                } else if (choice.equals(wallTipKR)) {
                                    tactic = 2;
                                    chosen = true;
                                } else if (choice.equals(popReturnStr)) {
                                    AD_DIR = 1;
                                    AD_FUNC = false;
                                }
                                // The order carries the march key when `AD_FUNC` is true, else the
                                // key of the general at `curIndex`. Both flags are then reset, so
                                // the next popup starts from the buttons without the whole-march
                                // setting.
                                if (chosen) {
                                    Control.clearInput();
                                    BattleReset.sendAttackOrder(AD_FUNC ? 1 : 0,
                                            AD_FUNC ? ArmyData.getPrimaryKeys()[targetId] : armyHeroes[curIndex], tactic);
                                    Painter.showLoading(TextRes.translate(35, "di_\u8054\u7f51\u7b56\u7565\u8c03\u6574", null));
                                    AD_DIR = 1;
                                    AD_FUNC = false;
                                }
                            } else {
                                // On the first button, code 1 pressed or held moves focus up to
                                // the list. Key code 262144 jumps to the last button.
                                if (ButtonGroup.getFocus(actionKey) == 0
                                        && (Control.isKeyPressed(1) || Control.isKeyHeld(1))) {
                                    AD_DIR = 0;
                                }
                                if (Control.isKeyPressed(262144)) {
                                    AD_DIR = 1;
                                    Painter.pressFeedback();
                                    ButtonGroup.setFocus(actionKey, ButtonGroup.size(actionKey) - 1);
                                    Control.clearInput();
                                }
                                int touch = Painter.getTouchState();
                                boolean confirm = false;
                                if (touch == 0) {
                                    String buttonState;
                                    if ((buttonState = ButtonGroup.update(actionKey, AD_DIR == 1 ? 3 : 2)).endsWith("2")) {
                                        AD_FUNC = false;
                                        AD_DIR = 1;
                                        confirm = true;
                                    } else if (buttonState.endsWith("1")) {
                                        AD_DIR = 1;
                                    }
                                    // `curIndex` takes the list result directly: 10000+n confirms
                                    // row n, -100-n focuses row n, the row count hands focus to
                                    // the buttons, and -1 becomes 0. Example: -101 sets `curIndex`
                                    // to 1.
                                    if ((curIndex = CityIndex.update(adjustStr, AD_DIR == 0 ? 3 : 2)) >= 10000) {
                                        curIndex -= 10000;
                                        confirm = true;
                                    } else if (curIndex <= -100) {
                                        curIndex = -curIndex - 100;
                                        AD_DIR = 0;
                                    } else if (curIndex == CityIndex.getItemCount(adjustStr)) {
                                        AD_DIR = 1;
                                    } else if (curIndex == -1) {
                                        curIndex = 0;
                                    }
                                }
                                if (touch == 2 || confirm) {
                                    // A confirm on button 0 opens the popup for the whole march.
                                    // Button 1 shows the explanation alert in sub-state 6 and
                                    // button 2 returns to the detail, while a confirmed row opens
                                    // the popup for that one general.
                                    if (AD_DIR == 1) {
                                        byte focus;
                                        if ((focus = ButtonGroup.getFocus(actionKey)) == 0) {
                                            AD_FUNC = true;
                                            AD_DIR = 2;
                                        } else if (focus == 1) {
                                            subState = 6;
                                            AD_DIR = 1;
                                            AlertScreen.show(TextRes.translate(36, "di_\u8bf4\u660e\u653b\u51fb\u65b9\u5f0f", null));
                                        } else if (focus == 2) {
                                            subState = 0;
                                            AD_DIR = 1;
                                        }
                                    } else if (AD_DIR == 0) {
                                        AD_DIR = 2;
                                        AD_FUNC = false;
                                    }
                                }
                            }
                            result = -1;
                        } else if (subState == 2) { // 操作框
                            // The popup stays until `handleActionPopup` reports 0, after which the
                            // detail list takes input again.
                            if (handleActionPopup() == 0) {
                                subState = 0;
                            }
                            result = -1;
                        } else if (subState == 3) { // 全军召回
                            // Dialog result 0 sets `BattleReset.recallType` to 2 before recalling
                            // the march by its key, shows loading and goes to the menu. Result 1
                            // returns to the detail, and any other value keeps waiting.
                            int answer;
                            if ((answer = Painter.getDialogResult()) == 0) {
                                BattleReset.recallType = 2;
                                BattleReset.sendRecall(1, new long[]{ArmyData.getPrimaryKeys()[targetId]});
                                Painter.showLoading(TextRes.translate(34, "di_\u8054\u7f51\u63d0\u793a\u53ec\u56de", null));
                                screenMode = MODE_MENU;
                            } else if (answer == 1) {
                                subState = 0;
                            }
                            result = -1;
                        } else if (subState == 4) { // 加速
                            // The speed-up screen owns the frame until `TransferManager` reports
                            // 0, which closes the detail.
                            if (TransferManager.updateSpeedUp() == 0) {
                                result = 0;
                            } else {
                                result = -1;
                            }
                        } else if (subState == 5) { // 取消侦查
                            int answer;
                            // Result 0 sends a type-3 recall of this march and leaves; 1 returns
                            // to the detail.
                            if ((answer = Painter.getDialogResult()) == 0) {
                                BattleReset.recallType = 3;
                                BattleReset.sendRecall(1, new long[]{ArmyData.getPrimaryKeys()[targetId]});
                                result = 0;
                            } else {
                                if (answer == 1) {
                                    subState = 0;
                                }
                                result = -1;
                            }
                        } else {
                            // When the alert closes, sub-state 6 returns to tactic adjustment, the
                            // screen that opened it.
                            if (subState == 6 && AlertScreen.update() == 0) {
                                subState = 1;
                            }
                            result = -1;
                        }
                    } else {
                        // A different tip is shown when the same key now appears in the tertiary
                        // table. Tab 1's list, and the menu list when tab 0 is shown, are rebuilt
                        // so the vanished entry no longer appears.
                        String tip = TextRes.translate(22, "di_\u63d0\u793a\u519b\u961f\u8fd4\u56de", null);
                        if (ArmyData.indexOfTertiaryKey(targetKey) >= 0) {
                            tip = TextRes.translate(23, "di_\u63d0\u793a\u519b\u961f\u9a7b\u5b88", null);
                        }
                        Painter.showTip(tip);
                        refreshSubMenuOne();
                        if (menuState == 0) {
                            refreshMenuList();
                        }
                        result = 0;
                    }
                }
                if (result == 0) {
                    screenMode = MODE_MENU;
                    return;
                }
            } else if (screenMode == MODE_ARMY) {
                // The garrison is looked up by key every frame. If it is gone, a tip is shown,
                // the list of the tab shown is rebuilt and the screen returns to the menu.
                if ((targetId = (byte) ArmyData.indexOfTertiaryKey(targetKey)) != -1) {
                    // Presses on the two buttons, or key codes 131072 and 262144, focus the left
                    // or right button. Once something is focused, codes 1 and 2 step focus between
                    // 1 and 3, and the list result can then set focus to 1, 2 or 0.
                    if (reinforceState == 0) {
                        boolean confirm = false;
                        int touch;
                        if ((touch = Painter.getTouchState()) == 0) {
                            if (Control.isPressedIn(1, buttonsBL[0], buttonsBL[1], buttonsBL[2], buttonsBL[3])) {
                                reinforceSelection = 2;
                                Painter.pressFeedback();
                                Control.clearInput();
                            } else if (Control.isPressedIn(1, buttonsPO[0], buttonsPO[1], buttonsPO[2], buttonsPO[3])) {
                                reinforceSelection = 3;
                                Painter.pressFeedback();
                                Control.clearInput();
                            } else if (Control.isKeyPressed(131072)) {
                                reinforceSelection = 2;
                                Painter.pressFeedback();
                                Control.clearInput();
                            } else if (Control.isKeyPressed(262144)) {
                                reinforceSelection = 3;
                                Painter.pressFeedback();
                                Control.clearInput();
                            } else {
                                if (reinforceSelection != 0) {
                                    if (Control.isKeyPressed(1)) {
                                        if (reinforceSelection > 1) {
                                            reinforceSelection--;
                                        }
                                        Control.resetKeys();
                                    } else if (Control.isKeyPressed(2)) {
                                        if (reinforceSelection < 3) {
                                            reinforceSelection++;
                                        }
                                        Control.resetKeys();
                                    } else if (Control.isKeyPressed(65536)) {
                                        confirm = true;
                                        Control.clearInput();
                                    }
                                }
                                int src;
                                if ((src = CityIndex.update("army", reinforceSelection == 0 ? 3 : 2)) >= 10000) {
                                    confirm = true;
                                } else if (src <= -100) {
                                    reinforceSelection = 1;
                                } else if (src == CityIndex.getItemCount("army")) {
                                    reinforceSelection = 2;
                                } else if (src == -1) {
                                    reinforceSelection = 0;
                                }
                            }
                        }
                        // Without touch state 2 or a confirm key the frame ends here, so the
                        // actions below run only on a confirm.
                        if (touch != 2 && !confirm) {
                            return;
                        }
                        if (reinforceSelection == 0) {
                            // Selection 0 opens the info panel with one centred OK button.
                            // Example: with `MARGIN` 10 the button is 70 wide and sits at x =
                            // (`SCREEN_W` - 70)/2.
                            panWidth = Painter.contentWidth - 10;
                            panHeight = Painter.contentHeight - 15 - BTN_H;
                            int width = 50 + 2 * MARGIN;
                            int y = Painter.frameY + Painter.frameHeight - 5 - BTN_H;
                            int x = (SCREEN_W - width) / 2;
                            warCheckButtonsTwo = new short[]{(short) x, (short) y, (short) width, (short) BTN_H};
                            reinforceState = 1;
                        } else if (reinforceSelection == 1) {
                            // Selection 1 opens popup type 3 for the troop on the focused row,
                            // offering send or back by garrison state.
                            popupType = 3;
                            armyKey = reinforceTroops[CityIndex.getFocus("army")];
                            showActionPopup();
                            reinforceState = 2;
                        } else {
                            // Selection 3 returns to the menu and any other unhandled value does
                            // nothing. Only selection 2 falls through to the recall-all
                            // confirmation.
                            if (reinforceSelection != 2) {
                                if (reinforceSelection == 3) {
                                    screenMode = MODE_MENU;
                                }
                                return;
                            }
                            Painter.showConfirm(TextRes.translate(33, "di_\u63d0\u793a\u5168\u519b\u53ec\u56de", null), 0);
                            reinforceState = 3;
                        }
                    } else {
                        // The info panel waits for touch state 2 or a confirm key; a press on OK
                        // only gives feedback. It then rebuilds the troop list through
                        // `layoutReinforce`, which also puts focus back on the left button.
                        if (reinforceState == 1) {
                            boolean confirm = false;
                            int touch;
                            if ((touch = Painter.getTouchState()) == 0) {
                                if (Control.isPressedIn(1, warCheckButtonsTwo[0], warCheckButtonsTwo[1],
                                        warCheckButtonsTwo[2], warCheckButtonsTwo[3])) {
                                    Painter.pressFeedback();
                                    Control.clearInput();
                                } else if (Control.isKeyPressed(65536)) {
                                    confirm = true;
                                    Control.clearInput();
                                }
                            }
                            if (touch != 2 && !confirm) {
                                return;
                            }
                            layoutReinforce();
                            reinforceState = 0;
                            return;
                        }
                        if (reinforceState == 2) {
                            // The popup for one troop stays until `handleActionPopup` reports 0.
                            if (handleActionPopup() == 0) {
                                reinforceState = 0;
                                return;
                            }
                        } else if (reinforceState == 3) { // 全部召回
                            int answer;
                            // A nonzero answer returns, going back to the list only on 1. Answer 0
                            // sends a type-3 recall for the garrison key, shows loading and
                            // leaves.
                            if ((answer = Painter.getDialogResult()) != 0) {
                                if (answer == 1) {
                                    reinforceState = 0;
                                }
                                return;
                            }
                            BattleReset.recallType = 3;
                            BattleReset.sendRecall(1, new long[]{ArmyData.getTertiaryKey(targetId)});
                            Painter.showLoading(TextRes.translate(34, "di_\u8054\u7f51\u63d0\u793a\u53ec\u56de", null));
                            screenMode = MODE_MENU;
                        } else if (reinforceState == 4) { // 派遣
                            int pick;
                            // Picker result 1 means a target was picked, and its city name is
                            // appended to a confirmation. Result 0 means the picker closed: single
                            // sends go back to the list and whole-garrison sends go to the menu.
                            if ((pick = TransferManager.updateTargetPicker()) != 0) {
                                if (pick == 1) {
                                    String cityName = BuildingData.getName(BuildingData.indexOf(
                                            TransferManager.fiefStamps[TransferManager.pendingAction]));
                                    Painter.showConfirm(TextRes.translate(46, "di_\u63d0\u793a\u786e\u5b9a\u6d3e\u9063", null)
                                            + cityName, 0);
                                    reinforceState = 5;
                                }
                                return;
                            }
                            if (reinforceSort == 1) {
                                reinforceState = 0;
                            } else {
                                screenMode = MODE_MENU;
                            }
                        } else if (reinforceState == 5) { // 确认派遣
                            int answer;
                            // Answer 0 dispatches the whole garrison or only `armyKey` to the
                            // picked cell, according to `reinforceSort`, and leaves. Answer 1
                            // reopens the picker.
                            if ((answer = Painter.getDialogResult()) == 0) {
                                long cellKey = TransferManager.fiefStamps[TransferManager.pendingAction];
                                String cityName = BuildingData.getName(BuildingData.indexOf(cellKey));
                                BattleReset.sendArmy(8, reinforceSort == 0 ? reinforceTroops : new long[]{armyKey},
                                        cellKey, (byte) 0, (byte) 0, (byte) 0, -1L);
                                Painter.showLoading(TextRes.translate(47, "di_\u8054\u7f51\u6d3e\u9063\u5230", null) + cityName);
                                screenMode = MODE_MENU;
                                return;
                            }
                            if (answer == 1) {
                                reinforceState = 4;
                            }
                        }
                    }
                    return;
                }
                // 队列不存在时
                Painter.showTip(TextRes.translate(45, "di_\u63d0\u793a\u90e8\u961f\u8fd4\u56de", null));
                refreshSubMenuThree();
                if (menuState == 0) {
                    refreshMenuList();
                }
                screenMode = MODE_MENU;
            } else if (screenMode == MODE_TARGET) {
                int result;
                // The threat entry is found by its key every frame. When it is gone, a tip is
                // shown, tab 2 and (when tab 0 is shown) the menu list are rebuilt, and the screen
                // returns.
                if ((targetId = (short) ArmyData.indexOfSecondaryKey(targetKey)) == -1) {
                    Painter.showTip(TextRes.translate(42, "di_\u63d0\u793a\u8b66\u60c5\u6d88\u5931", null));
                    refreshSubMenuTwo();
                    if (menuState == 0) {
                        refreshMenuList();
                    }
                    result = 0;
                } else if (attackMode == 0) {
                    // Presses, key codes 131072 and 262144, or codes 1 and 2 focus the upper (0)
                    // or lower (1) button. Code 65536 confirms.
                    boolean confirm = false;
                    int touch;
                    if ((touch = Painter.getTouchState()) == 0) {
                        if (Control.isPressedIn(1, warCheckButtons[0], warCheckButtons[1], warCheckButtons[2],
                                warCheckButtons[3])) {
                            warSelection = 0;
                            Painter.pressFeedback();
                            Control.clearInput();
                        } else if (Control.isPressedIn(1, warCheckButtonsTwo[0], warCheckButtonsTwo[1],
                                warCheckButtonsTwo[2], warCheckButtonsTwo[3])) {
                            warSelection = 1;
                            Painter.pressFeedback();
                            Control.clearInput();
                        } else if (Control.isKeyPressed(131072)) {
                            warSelection = 0;
                            Painter.pressFeedback();
                            Control.clearInput();
                        } else if (Control.isKeyPressed(262144)) {
                            warSelection = 1;
                            Painter.pressFeedback();
                            Control.clearInput();
                        } else if (Control.isKeyPressed(2)) {
                            warSelection = 1;
                            Control.clearInput();
                        } else if (Control.isKeyPressed(1)) {
                            warSelection = 0;
                            Control.clearInput();
                        } else if (Control.isKeyPressed(65536)) {
                            confirm = true;
                            Control.clearInput();
                        }
                    }
                    if (touch == 2 || confirm) {
                        // Confirming the upper button switches to the battle view, loading
                        // `BattleReset` resources first when they are not ready. Confirming the
                        // lower button closes the view.
                        if (warSelection == 0) {
                            attackMode = 1;
                            if (!BattleReset.isReady(BattleReset.resources)) {
                                BattleReset.load();
                            }
                            BattleReset.openScreen(null, 4, ArmyData.getSecondaryKey(targetId),
                                    ArmyData.getSecondaryName(targetId));
                            result = -1;
                        } else if (warSelection == 1) {
                            result = 0;
                        } else {
                            result = -1;
                        }
                    } else {
                        result = -1;
                    }
                } else {
                    int battleState;
                    // The battle view ends when BattleReset.update returns 0 or -100.
                    result = attackMode == 1 && ((battleState = BattleReset.update()) == 0 || battleState == -100)
                            ? 0 : -1;
                }
                // A battle view reached from the catalog goes back to it and reloads the page
                // data. Every other exit goes to the menu.
                if (result == 0) {
                    if (subMode == MODE_MARCH_LIST) {
                        screenMode = subMode;
                        subMode = -1;
                        openCatalog(catalogType, catalogIndex);
                        return;
                    }
                    screenMode = MODE_MENU;
                    return;
                }
            } else if (screenMode == MODE_ACTION && handleActionPopup() == 0) {
                // `MODE_ACTION` closes back to the mode saved in `subMode`, which is `MODE_MENU`
                // or `MODE_MARCH_LIST`.
                screenMode = subMode;
                subMode = -1;
            }
        }
    }

    /**
     * 绘制
     */
    public static void draw() {
        // Paints the background and, outside the menu, a mask. The background image is drawn only
        // while `Scene.needsRedraw` is set, and only menu mode clears that flag, so other modes
        // redraw it every frame.
        Scene.drawBackground();
        if (screenMode != MODE_MENU) {
            Scene.drawMask();
        }
        if (Scene.needsRedraw) {
            if (screenMode == MODE_MENU) {
                Scene.needsRedraw = false;
            }
            Scene.drawBackgroundImage(Scene.backgrounds[Scene.getBackgroundIndex()][0],
                    Scene.backgrounds[Scene.getBackgroundIndex()][1], 0, 0, ScreenUtil.getWidth(),
                    ScreenUtil.getHeight());
        }
        if (screenMode == MODE_MENU) {
            drawMenuPanel();
        } else if (screenMode == MODE_MARCH_LIST) {
            // The catalog draws a full-screen panel, a title strip and a list box from the
            // rectangles that `computeLayout` built.
            Painter.drawPanel(1, 0, 0, SCREEN_W, SCREEN_H);
            Painter.drawPanel(6, contentRect[0], panRect[1] + 6, contentRect[2], listRect[1] - panRect[1]);
            int titleHeight = ImageRes.getHeight(1876, 0);
            Painter.drawPanel(4, contentRect[0], contentRect[1] + titleHeight, contentRect[2],
                    contentRect[3] - titleHeight);
            Painter.drawButton(contentRect[0] + 5, contentRect[1], 4, ImageRes.getWidth(3434, 0) + 10, 3433, false);
            // For kind 2 the header names the target of the first downloaded entry. The check that
            // the id is below the label array length keeps the lookup in range.
            if (catalogIds != null && catalogType == 2 && ArmyData.secondaryLabels != null) {
                short firstId = 0;
                for (int i = 0; i < catalogIds.length; i++) {
                    if (catalogIds[i] >= 0) {
                        firstId = catalogIds[i];
                        break;
                    }
                }
                if (firstId < ArmyData.secondaryLabels.length) {
                    Painter.drawString(TextRes.translate(21, "di_\u88ab\u88ad\u76ee\u6807", null)
                                    + ArmyData.getSecondaryLabel(firstId), contentRect[0] + 5,
                            panRect[1] + (contentRect[1] - panRect[1] - FONT_H) / 2, 8321219, 0, 0);
                }
            }
            String key = "catalog";
            // Button highlights follow `catalogSelection`. Button 3 shows the page as 1-based
            // current over total, for example 3/12 on page index 2 of 12.
            if (catalogButtons != null) {
                if (catalogButtons.length == 1) {
                    Painter.drawButton(catalogButtons[0][0], catalogButtons[0][1], 8, catalogButtons[0][2], 2547,
                            catalogSelection == 5);
                } else {
                    Painter.drawButton(catalogButtons[0][0], catalogButtons[0][1], 8, catalogButtons[0][2], 2544,
                            catalogSelection == 1);
                    Painter.drawButton(catalogButtons[1][0], catalogButtons[1][1], 8, catalogButtons[1][2], 2612,
                            catalogSelection == 2);
                    Painter.drawTextButton(catalogButtons[2][0], catalogButtons[2][1], 8, catalogButtons[2][2],
                            (catalogPage + 1) + "/" + catalogPageCount, catalogSelection == 3);
                    Painter.drawButton(catalogButtons[3][0], catalogButtons[3][1], 8, catalogButtons[3][2], 2617,
                            catalogSelection == 4);
                    Painter.drawButton(catalogButtons[4][0], catalogButtons[4][1], 8, catalogButtons[4][2], 2547,
                            catalogSelection == 5);
                }
            }
            CityIndex.drawScrollBar(key, listRect[0] + listRect[2] - 5, listRect[1], listRect[3]);
            short x = listRect[0];
            short y = listRect[1];
            // An empty list draws a placeholder text instead of rows.
            if (CityIndex.getItemCount(key) <= 0) {
                Painter.drawPanel(5, x, y, listRect[2], listRect[3]);
                Painter.drawString(TextRes.translate(5, "di_\u5217\u8868\u4e3a\u7a7a", null), x + 5, y + 10, 8321219, 0, 0);
            } else {
                // Rows are clipped to the list box, and the previous clip is restored afterwards.
                // A row is drawn only when it overlaps the visible band from the scroll offset to
                // the scroll offset plus the box height.
                int[] clip = TextMetrics.getClip();
                TextMetrics.setClip(listRect[0], listRect[1] - 3, listRect[2], listRect[3]);
                short scroll = CityIndex.getState(key)[4];
                for (int i = 0; i < CityIndex.getItemCount(key); i++) {
                    int realY;
                    if ((realY = CityIndex.getItemY(key, i)) + menuItemHeight - scroll > 0
                            && realY - scroll <= listRect[3]) {
                        boolean isFocus = catalogSelection == 0 && CityIndex.getFocus(key) == i;
                        short thumb;
                        // Row i of the page is `catalogIds[i + page*10]`. Rows still -1 are left
                        // undrawn.
                        if ((thumb = catalogIds[i + catalogPage * 10]) >= 0) {
                            Painter.drawPanel(5, x, y + realY - scroll, listRect[2] - 10, menuItemHeight);
                            String type = "";
                            String name = "";
                            String target = "";
                            String record = "";
                            String remain = "";
                            String stat = "";
                            if (catalogType == 1) {
                                int bChoose;
                                // For kind 1 the title uses the name of the `getPrimaryHigh`
                                // value, and the status line uses the status name. Status 1 swaps
                                // in fixed texts by that value, and any other status shows the
                                // remaining time.
                                type = ArmyData.getPrimaryName(bChoose = ArmyData.getPrimaryHigh(thumb));
                                int status = ArmyData.getStatus(thumb);
                                stat = TextRes.translate(1978, "di_\u6807\u9898\u72b6\u6001", null) + ":"
                                        + ArmyData.getActionName(status);
                                if (status == 1) {
                                    if (bChoose == 2) {
                                        remain = "";
                                        stat = TextRes.translate(7, "di_\u72b6\u6001\u9a7b\u9632", null);
                                    } else if (bChoose == 0) {
                                        remain = "";
                                        stat = TextRes.translate(8, "di_\u72b6\u6001\u5230\u8fbe", null);
                                    } else if (bChoose == 7) {
                                        remain = TextRes.translate(13, "di_\u4fa6\u67e5\u7ed3\u679c", null);
                                        stat = TextRes.translate(9, "di_\u4fa6\u67e5\u7ed3\u675f", null);
                                    } else {
                                        remain = TextRes.translate(10, "di_\u6307\u6325\u6218\u6597", null);
                                    }
                                } else {
                                    // The remaining value is cast to int before dividing by 1000.
                                    // Example: 125000 gives 125, which is then formatted.
                                    record = TextRes.translate(1805, "di_\u6807\u9898\u5269\u4f59\u65f6\u95f4", null) + ":"
                                            + Painter.formatDuration((long) ((int) ArmyData.getPrimaryRemaining(thumb) / 1000));
                                }
                                if (bChoose != 7) {
                                    name = GeneralCache.getName(0,
                                            GeneralCache.indexOf(0, ArmyData.getPrimaryKeyList(thumb)[0]));
                                }
                                target = ArmyData.getPrimaryNameByKey(thumb);
                            } else if (catalogType == 2) {
                                // For kind 2 the remaining time decides between a fixed text (zero
                                // or less) and a formatted countdown.
                                type = ArmyData.getTypeLabel(thumb);
                                name = ArmyData.getSecondaryName(thumb);
                                target = ArmyData.getSecondaryLabel(thumb);
                                long end;
                                if ((end = ArmyData.getSecondaryRemaining(thumb)) <= 0L) {
                                    remain = TextRes.translate(10, "di_\u6307\u6325\u6218\u6597", null);
                                } else {
                                    record = TextRes.translate(1805, "di_\u6807\u9898\u5269\u4f59\u65f6\u95f4", null) + ":"
                                            + Painter.formatDuration((long) (int) (end / 1000L));
                                }
                            } else if (catalogType == 3) {
                                type = TextRes.translate(2196, "di_\u9a7b\u5b88", null);
                                name = GeneralCache.getName(0,
                                        GeneralCache.indexOf(0, ArmyData.getTertiaryKeyList(thumb)[0]));
                                target = ArmyData.getTertiaryName(thumb);
                                // Kind 3 shows time elapsed since the stored value: the current
                                // time minus that value, divided by 1000. Example: now 900000 and
                                // stored 300000 give 600. Flag 1 replaces it with fixed status
                                // texts.
                                long end = GameStateMachine.getCurrentTime() - ArmyData.getTertiaryRemaining(thumb);
                                record = TextRes.translate(12, "di_\u6301\u7eed\u65f6\u95f4", null)
                                        + Painter.formatDuration(end / 1000L);
                                if (ArmyData.getFlag(thumb) == 1) {
                                    stat = TextRes.translate(11, "di_\u72b6\u6001\u6218\u6597", null);
                                    remain = TextRes.translate(10, "di_\u6307\u6325\u6218\u6597", null);
                                    record = "";
                                }
                            }
                            // Each row shows a title line, a status line under it, and the remain
                            // and record texts right-aligned 15 pixels inside the box on the third
                            // line. The branches above leave at least one of those two empty.
                            Painter.drawString("\u3010" + type + "\u3011" + name + type + target, x, y + realY - scroll,
                                    8321219, 0, 0);
                            Painter.drawString(stat, x + 5, y + realY - scroll + FONT_H, 3328089, 0, 0);
                            Painter.drawString(remain, x + listRect[2] - 15 - TextMetrics.stringWidth(remain),
                                    y + realY - scroll + 2 * FONT_H, 16711680, 0, 0);
                            Painter.drawString(record, x + listRect[2] - 15 - TextMetrics.stringWidth(record),
                                    y + realY - scroll + 2 * FONT_H, 8321219, 0, 0);
                            // The focus frame is drawn last, 2 to 3 pixels outside the row, so it
                            // sits on top of the row's text.
                            if (isFocus) {
                                Painter.drawPanel(3, x - 2, y + realY - 3 - scroll, listRect[2] - 6, menuItemHeight + 6);
                            }
                        }
                    }
                }
                TextMetrics.setClip(clip[0], clip[1], clip[2], clip[3]);
            }
        } else if (screenMode == MODE_TARGET_DETAIL) {
            // The detail view draws according to `subState`. The popup state draws the detail
            // underneath it, and the confirmation states draw only the dialog.
            if (subState == 0) { // 详情页
                drawArmyInfo();
            } else if (subState == 1) { // 调整
                drawAdjustPanels();
            } else if (subState == 2) { // 操作框
                drawArmyInfo();
                drawActionPopup();
            } else if (subState == 3) { // 全军召回
                Painter.drawDialog();
            } else if (subState == 4) {
                TransferManager.drawSpeedUp();
            } else if (subState == 5) { // 取消侦查
                Painter.drawDialog();
            } else if (subState == 6) { // 攻击方式说明
                AlertScreen.draw(null, (short) 2659);
            }
        } else if (screenMode == MODE_ARMY) {
            // The garrison view draws the list in states 0 and 2. State 1 draws an info panel with
            // the OK button always highlighted.
            if (reinforceState == 0) {
                drawReinforceInfo();
            } else if (reinforceState == 1) {
                Scene.drawTitle((short) 2810);
                Painter.drawPanel(5, Painter.contentX + 5, Painter.contentY + 5, panWidth, panHeight);
                Painter.drawButton(warCheckButtonsTwo[0], warCheckButtonsTwo[1], 8, warCheckButtonsTwo[2], 2547, true);
            } else if (reinforceState == 2) {
                drawReinforceInfo();
                drawActionPopup();
            } else if (reinforceState == 3) { // 召回
                Painter.drawDialog();
            } else if (reinforceState == 4) { // 派遣
                TransferManager.drawTargetPicker();
            } else if (reinforceState == 5) { // 确认派遣
                Painter.drawDialog();
            }
        } else if (screenMode == MODE_TARGET) {
            // The threat view draws its own info panel while `attackMode` is 0 and leaves drawing
            // to `BattleReset` while it is 1.
            if (attackMode == 0) {
                drawMarchInfo();
            } else if (attackMode == 1) {
                BattleReset.draw();
            }
        } else if (screenMode == MODE_ACTION) {
            drawActionPopup();
        }
        // An active dialog is drawn last so it covers every mode.
        if (Painter.dialogActive) {
            Painter.drawDialog();
        }
    }

    /**
     * 释放资源
     */
    public static void reset() {
        // Empties the shared button, group and tab registries. The detect action calls it before
        // handing control to `DetectScreen`.
        ButtonGroup.clearAll();
        Button.clear();
        TabBar.clear();
    }

    /**
     * Centres the dialog from `Scene.getDialogSize`, then insets the content box and the list box.
     * Example: a 240x320 screen with a 220x300 dialog gives `panRect` {10, 10, 220, 300} and
     * `contentRect` {20, 45, 200, 230}, and `listRect` starts 5 pixels plus the title height
     * lower.
     */
    private static void computeLayout() {
        int titleHeight = ImageRes.getHeight(1876, 0);
        short[] dialRect;
        short w = (dialRect = Scene.getDialogSize())[0];
        short h = dialRect[1];
        panRect = new short[]{(short) ((SCREEN_W - w) / 2), (short) ((SCREEN_H - h) / 2), w, h};
        contentRect = new short[]{(short) (panRect[0] + 10), (short) (panRect[1] + 35), (short) (panRect[2] - 20),
                (short) (panRect[3] - 70)};
        listRect = new short[]{(short) (contentRect[0] + 5), (short) (contentRect[1] + titleHeight + 5),
                (short) (contentRect[2] - 10), (short) (contentRect[3] - titleHeight - 10)};
    }

    /**
     * Builds the layout, places refresh on the left and leave on the right 3 pixels below the
     * content box, creates the four tabs and builds the tab-0 list. Example: with the
     * `contentRect` above, `BTN_H` 20 and `btnWidth1` 60, `moveBR` is {22, 278, 60, 20} and
     * `attKR` is {158, 278, 60, 20}.
     */
    static void enterMenu() {
        screenMode = MODE_MENU;
        computeLayout();
        moveBR = new short[]{(short) (contentRect[0] + 2), (short) (contentRect[1] + contentRect[3] + 3), btnWidth1,
                (short) BTN_H};
        attKR = new short[]{(short) (contentRect[0] + contentRect[2] - btnWidth1 - 2),
                (short) (contentRect[1] + contentRect[3] + 3), btnWidth1, (short) BTN_H};
        TabBar.create(PANEL);
        TabBar.setBounds(PANEL, contentRect);
        for (int i = 0; i < buttonLabels.length; i++) {
            TabBar.addTab(PANEL, buttonLabels[i], null);
        }
        refreshMenuList();
        menuSelection = 0;
        // -1 is outside the tab range, so `update` treats the first `TabBar` read as a change and
        // rebuilds the selected tab.
        menuState = -1;
        Scene.resetMenu();
    }

    /**
     * Draws the frame, the title strip and the button strip, then the tab bar and the list of the
     * shown tab. Tab 0 is drawn inline and tabs 1 to 3 by their own helpers.
     */
    static void drawMenuPanel() {
        Painter.drawPanel(1, panRect[0], panRect[1], panRect[2], panRect[3]);
        Painter.drawPanel(6, contentRect[0], panRect[1] + 6, contentRect[2], listRect[1] - panRect[1]);
        Painter.drawPanel(6, contentRect[0], contentRect[1] + contentRect[3] - 3, contentRect[2], BTN_H + 9);
        Scene.drawMenuFrame();
        TabBar.draw("menu");
        if (menuState == 0) {
            CityIndex.drawScrollBar("menutab", listRect[0] + listRect[2] - 5, listRect[1], listRect[3]);
            short x = listRect[0];
            short y = listRect[1];
            if (menuCount <= 0) {
                Painter.drawPanel(5, x, y, listRect[2], listRect[3]);
                Painter.drawString(TextRes.translate(5, "di_\u5217\u8868\u4e3a\u7a7a", null), x + 5, y + 10, 8321219, 0, 0);
            } else {
                int[] clip = TextMetrics.getClip();
                TextMetrics.setClip(listRect[0], listRect[1] - 3, listRect[2], listRect[3]);
                short scroll = CityIndex.getState("menutab")[4];
                for (int i = 0; i < menuCount; i++) {
                    int realY;
                    if ((realY = CityIndex.getItemY("menutab", i)) + menuItemHeight - scroll > 0
                            && realY - scroll <= listRect[3]) {
                        boolean isFocus = menuSelection == 0 && menuTabIndex == i;
                        Painter.drawPanel(5, x, y + realY - scroll, listRect[2] - 10, menuItemHeight);
                        // Each pair is (kind, slot). Kind 2 with more than one target is drawn as
                        // a group name with a prompt, and anything else as the single entry behind
                        // that slot.
                        short kind = ArmyData.getPairTable()[i][0];
                        short slot = ArmyData.getPairTable()[i][1];
                        if (kind == 2 && ArmyData.getSlotTargets(kind, slot).length > 1) {
                            // 多个目标时只显示名称
                            int clipY = y + realY - scroll;
                            int clipH = menuItemHeight;
                            if (clipY < y) {
                                clipY = y;
                            }
                            if (clipY + clipH > y + listRect[3]) {
                                clipH = y + listRect[3] - clipY;
                            }
                            TextMetrics.setColor(8321219);
                            TextMetrics.drawClippedText(ArmyData.getSlotName(kind, slot), x + 5, y + realY - scroll, x + 5,
                                    clipY, listRect[2] - 16, clipH);
                            Painter.drawString(TextRes.translate(6, "di_\u70b9\u51fb\u67e5\u770b", null),
                                    x + listRect[2] - 15
                                            - TextMetrics.stringWidth(TextRes.translate(6, "di_\u70b9\u51fb\u67e5\u770b", null)),
                                    y + realY - scroll + 2 * FONT_H, 16711680, 0, 0);
                        } else {
                            String type = "";
                            String name = "";
                            String target = "";
                            String record = "";
                            String remain = "";
                            String stat = "";
                            // Single entries use the slot's first target as the index for the
                            // kind-1, kind-2 or kind-3 lookups below.
                            short thumb = ArmyData.getSlotTargets(kind, slot)[0];
                            if (kind == 1) {
                                int bChoose;
                                type = ArmyData.getPrimaryName(bChoose = ArmyData.getPrimaryHigh(thumb));
                                int status = ArmyData.getStatus(thumb);
                                stat = TextRes.translate(1978, "di_\u6807\u9898\u72b6\u6001", null) + ":"
                                        + ArmyData.getActionName(status);
                                if (status == 1) {
                                    if (bChoose == 2) {
                                        remain = "";
                                        stat = TextRes.translate(7, "di_\u72b6\u6001\u9a7b\u9632", null);
                                    } else if (bChoose == 0) {
                                        remain = "";
                                        stat = TextRes.translate(8, "di_\u72b6\u6001\u5230\u8fbe", null);
                                    } else if (bChoose == 7) {
                                        remain = TextRes.translate(13, "di_\u4fa6\u67e5\u7ed3\u679c", null);
                                        stat = TextRes.translate(9, "di_\u4fa6\u67e5\u7ed3\u675f", null);
                                    } else {
                                        remain = TextRes.translate(10, "di_\u6307\u6325\u6218\u6597", null);
                                    }
                                } else if (status == 3) {
                                    // Unlike the catalog rows, menu rows with status 3 show no
                                    // time text.
                                    record = "";
                                } else {
                                    record = TextRes.translate(1805, "di_\u6807\u9898\u5269\u4f59\u65f6\u95f4", null) + ":"
                                            + Painter.formatDuration((long) ((int) ArmyData.getPrimaryRemaining(thumb) / 1000));
                                }
                                if (bChoose != 7) {
                                    name = GeneralCache.getName(0,
                                            GeneralCache.indexOf(0, ArmyData.getPrimaryKeyList(thumb)[0]));
                                }
                                target = ArmyData.getPrimaryNameByKey(thumb);
                            } else if (kind == 2) {
                                type = ArmyData.getTypeLabel(thumb);
                                name = ArmyData.getSecondaryName(thumb);
                                target = ArmyData.getSecondaryLabel(thumb);
                                long end;
                                if ((end = ArmyData.getSecondaryRemaining(thumb)) <= 0L) {
                                    remain = TextRes.translate(10, "di_\u6307\u6325\u6218\u6597", null);
                                } else {
                                    record = TextRes.translate(1805, "di_\u6807\u9898\u5269\u4f59\u65f6\u95f4", null) + ":"
                                            + Painter.formatDuration((long) (int) (end / 1000L));
                                }
                            } else if (kind == 3) {
                                type = TextRes.translate(2196, "di_\u9a7b\u5b88", null);
                                name = GeneralCache.getName(0,
                                        GeneralCache.indexOf(0, ArmyData.getTertiaryKeyList(thumb)[0]));
                                target = ArmyData.getTertiaryName(thumb);
                                long end = GameStateMachine.getCurrentTime() - ArmyData.getTertiaryRemaining(thumb);
                                record = TextRes.translate(12, "di_\u6301\u7eed\u65f6\u95f4", null)
                                        + Painter.formatDuration(end / 1000L);
                                if (ArmyData.getFlag(thumb) == 1) {
                                    stat = TextRes.translate(11, "di_\u72b6\u6001\u6218\u6597", null);
                                    remain = TextRes.translate(10, "di_\u6307\u6325\u6218\u6597", null);
                                    record = "";
                                }
                            }
                            Painter.drawString("\u3010" + type + "\u3011" + name + type + target, x, y + realY - scroll,
                                    8321219, 0, 0);
                            Painter.drawString(stat, x + 5, y + realY - scroll + FONT_H, 3328089, 0, 0);
                            Painter.drawString(remain, x + listRect[2] - 15 - TextMetrics.stringWidth(remain),
                                    y + realY - scroll + 2 * FONT_H, 16711680, 0, 0);
                            Painter.drawString(record, x + listRect[2] - 15 - TextMetrics.stringWidth(record),
                                    y + realY - scroll + 2 * FONT_H, 8321219, 0, 0);
                        }
                        if (isFocus) {
                            Painter.drawPanel(3, x - 2, y + realY - 3 - scroll, listRect[2] - 6, menuItemHeight + 6);
                        }
                    }
                }
                TextMetrics.setClip(clip[0], clip[1], clip[2], clip[3]);
            }
        } else if (menuState == 1) {
            drawSubMenuOne();
        } else if (menuState == 2) {
            drawSubMenuTwo();
        } else if (menuState == 3) {
            drawSubMenuThree();
        }
        Painter.drawString(TextRes.translate(4, "di_\u519b\u60c5\u52a8\u6001", null), contentRect[0] + 5,
                panRect[1] + (contentRect[1] - panRect[1] - FONT_H) / 2, 8321219, 0, 0);
        Painter.drawButton(moveBR[0], moveBR[1], 8, moveBR[2], 2574, menuSelection == 1);
        Painter.drawButton(attKR[0], attKR[1], 8, attKR[2], 2547, menuSelection == 2);
    }

    /**
     * The row count is the pair table length, or 0 when there is no table. Rows are
     * max(3*`FONT_H`, 60) tall: `FONT_H` 16 gives 60 and `FONT_H` 24 gives 72.
     */
    private static void refreshMenuList() {
        if (ArmyData.getPairTable() == null) {
            menuCount = 0;
        } else {
            menuCount = (byte) ArmyData.getPairTable().length;
        }
        if ((menuItemHeight = (short) (3 * FONT_H)) < 60) {
            menuItemHeight = 60;
        }
        // The shared "menutab" list is removed and created again, and rows are added only when
        // `create` returns 0.
        CityIndex.remove("menutab");
        if (CityIndex.create("menutab", listRect) == 0) {
            for (int i = 0; i < menuCount; i++) {
                CityIndex.addItem("menutab", menuItemHeight);
            }
        }
    }

    /**
     * Picks what to open for the focused pair. A kind-2 slot with several targets opens the
     * catalog, a kind-1 entry with status 3 opens the march detail, and anything else opens an
     * action popup that returns to the menu.
     */
    private static void openMenuTarget() {
        short kind = ArmyData.getPairTable()[menuTabIndex][0];
        short slot = ArmyData.getPairTable()[menuTabIndex][1];
        if (kind == 2 && ArmyData.getSlotTargets(kind, slot).length > 1) {
            openCatalog(kind, slot);
            return;
        }
        targetId = ArmyData.getSlotTargets(kind, slot)[0];
        if (kind == 1) {
            targetKey = ArmyData.getPrimaryKeys()[targetId];
            int status = ArmyData.getStatus(targetId);
            int bChoose = ArmyData.getPrimaryHigh(targetId);
            // Status 1 gives type 2 for values 0 and 2, type 5 for 7 and type 4 otherwise. Any
            // status other than 1 or 3 gives type 0.
            if (status == 1) {
                if (bChoose != 2 && bChoose != 0) {
                    if (bChoose == 7) {
                        popupType = 5;
                    } else {
                        popupType = 4;
                    }
                } else {
                    popupType = 2;
                }
            } else {
                if (status == 3) {
                    Scene.needsRedraw = true;
                    startArmyView();
                    return;
                }
                popupType = 0;
            }
        } else if (kind == 2) {
            // Kind 2 and kind 3 use the same rules as the catalog: time left picks 1 or 8, and the
            // flag picks 6 or 2.
            targetKey = ArmyData.getSecondaryKey(targetId);
            if (ArmyData.getSecondaryRemaining(targetId) <= 0L) {
                popupType = 8;
            } else {
                popupType = 1;
            }
        } else if (kind == 3) {
            targetKey = ArmyData.getTertiaryKey(targetId);
            if (ArmyData.getFlag(targetId) == 1) {
                popupType = 6;
            } else {
                popupType = 2;
            }
        } else {
            popupType = (byte) (kind - 1);
        }
        screenMode = MODE_ACTION;
        subMode = MODE_MENU;
        showActionPopup();
    }

    /**
     * Rebuilds the tab-1 list with one row per entry. Rows are sized with the same max(3*`FONT_H`,
     * 60) formula, kept in a local, while `drawSubMenuOne` reads `menuItemHeight`, which the other
     * refreshes set from that same formula.
     */
    private static void refreshSubMenuOne() {
        if (ArmyData.getTabRows(1) == null) {
            subMenuCountOne = 0;
        } else {
            subMenuCountOne = (short) ArmyData.getTabRows(1).length;
        }
        int unitHeight;
        if ((unitHeight = 3 * FONT_H) < 60) {
            unitHeight = 60;
        }
        CityIndex.remove("menutab");
        if (CityIndex.create("menutab", listRect) == 0) {
            for (int i = 0; i < subMenuCountOne; i++) {
                CityIndex.addItem("menutab", unitHeight);
            }
        }
    }

    /**
     * Tab-1 rows index the primary table directly, so the focused row number is the target id.
     * Status 3 opens the march detail, and other statuses pick the popup type as `openMenuTarget`
     * does.
     */
    private static void openTabTarget() {
        targetId = (short) menuTabIndex;
        targetKey = ArmyData.getPrimaryKeys()[targetId];
        int status = ArmyData.getStatus(targetId);
        int bChoose = ArmyData.getPrimaryHigh(targetId);
        if (status == 1) {
            if (bChoose != 2 && bChoose != 0) {
                if (bChoose == 7) {
                    popupType = 5;
                } else {
                    popupType = 4;
                }
            } else {
                popupType = 2;
            }
        } else {
            if (status == 3) {
                Scene.needsRedraw = true;
                startArmyView();
                return;
            }
            popupType = 0;
        }
        screenMode = MODE_ACTION;
        subMode = MODE_MENU;
        showActionPopup();
    }

    /**
     * Draws tab 1 with row i standing for primary entry i. The rest follows the kind-1 text rules
     * of the menu rows.
     */
    private static void drawSubMenuOne() {
        CityIndex.drawScrollBar("menutab", listRect[0] + listRect[2] - 5, listRect[1], listRect[3]);
        short x = listRect[0];
        short y = listRect[1];
        if (subMenuCountOne <= 0) {
            Painter.drawPanel(5, x, y, listRect[2], listRect[3]);
            Painter.drawString(TextRes.translate(5, "di_\u5217\u8868\u4e3a\u7a7a", null), x + 5, y + 10, 8321219, 0, 0);
            return;
        }
        int[] clip = TextMetrics.getClip();
        TextMetrics.setClip(listRect[0], listRect[1] - 3, listRect[2], listRect[3]);
        short scroll = CityIndex.getState("menutab")[4];
        for (int i = 0; i < subMenuCountOne; i++) {
            int realY;
            if ((realY = CityIndex.getItemY("menutab", i)) + menuItemHeight - scroll > 0
                    && realY - scroll <= listRect[3]) {
                boolean isFocus = menuSelection == 0 && menuTabIndex == i;
                Painter.drawPanel(5, x, y + realY - scroll, listRect[2] - 10, menuItemHeight);
                String name = "";
                String record = "";
                String remain = "";
                int bChoose = ArmyData.getPrimaryHigh(i);
                String type = ArmyData.getPrimaryName(ArmyData.getPrimaryHigh(i));
                int status = ArmyData.getStatus(i);
                String stat = TextRes.translate(1978, "di_\u6807\u9898\u72b6\u6001", null) + ":"
                        + ArmyData.getActionName(status);
                if (status == 1) {
                    if (bChoose == 2) {
                        remain = "";
                        stat = TextRes.translate(7, "di_\u72b6\u6001\u9a7b\u9632", null);
                    } else if (bChoose == 0) {
                        remain = "";
                        stat = TextRes.translate(8, "di_\u72b6\u6001\u5230\u8fbe", null);
                    } else if (bChoose == 7) {
                        remain = TextRes.translate(13, "di_\u4fa6\u67e5\u7ed3\u679c", null);
                        stat = TextRes.translate(9, "di_\u4fa6\u67e5\u7ed3\u675f", null);
                    } else {
                        remain = TextRes.translate(10, "di_\u6307\u6325\u6218\u6597", null);
                    }
                } else if (status == 3) {
                    record = "";
                } else {
                    record = TextRes.translate(1805, "di_\u6807\u9898\u5269\u4f59\u65f6\u95f4", null) + ":"
                            + Painter.formatDuration((long) ((int) ArmyData.getPrimaryRemaining(i) / 1000));
                }
                if (bChoose != 7) {
                    name = GeneralCache.getName(0, GeneralCache.indexOf(0, ArmyData.getPrimaryKeyList(i)[0]));
                }
                String target = ArmyData.getPrimaryNameByKey(i);
                Painter.drawString("\u3010" + type + "\u3011" + name + type + target, x, y + realY - scroll, 8321219,
                        0, 0);
                // The status line here is drawn 3 pixels higher than in the other tabs.
                Painter.drawString(stat, x + 5, y + realY - scroll - 3 + FONT_H, 3328089, 0, 0);
                Painter.drawString(remain, x + listRect[2] - 15 - TextMetrics.stringWidth(remain),
                        y + realY - scroll + 2 * FONT_H, 16711680, 0, 0);
                Painter.drawString(record, x + listRect[2] - 15 - TextMetrics.stringWidth(record),
                        y + realY - scroll + 2 * FONT_H, 8321219, 0, 0);
                if (isFocus) {
                    Painter.drawPanel(3, x - 2, y + realY - 3 - scroll, listRect[2] - 6, menuItemHeight + 6);
                }
            }
        }
        TextMetrics.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    /**
     * Rebuilds the tab-2 list from the length of `ArmyData.getTabRows(2)`, using the same row
     * height formula.
     */
    private static void refreshSubMenuTwo() {
        if (ArmyData.getTabRows(2) == null) {
            subMenuCountTwo = 0;
        } else {
            subMenuCountTwo = (short) ArmyData.getTabRows(2).length;
        }
        if ((menuItemHeight = (short) (3 * FONT_H)) < 60) {
            menuItemHeight = 60;
        }
        CityIndex.remove("menutab");
        if (CityIndex.create("menutab", listRect) == 0) {
            for (int i = 0; i < subMenuCountTwo; i++) {
                CityIndex.addItem("menutab", menuItemHeight);
            }
        }
    }

    /**
     * A tab-2 row holding one id opens that entry's popup directly. A row with several ids opens
     * the kind-2 catalog on that row.
     */
    private static void openSubMenuTwo() {
        if (ArmyData.getTabRows(2)[menuTabIndex].length == 1) {
            targetKey = ArmyData.getSecondaryKey(targetId = ArmyData.getTabRows(2)[menuTabIndex][0]);
            if (ArmyData.getSecondaryRemaining(targetId) <= 0L) {
                popupType = 8;
            } else {
                popupType = 1;
            }
            showActionPopup();
            screenMode = MODE_ACTION;
            subMode = MODE_MENU;
            return;
        }
        openCatalog(2, menuTabIndex);
    }

    /**
     * Draws tab 2. Rows with one id show the entry and its countdown, and rows with several ids
     * show the slot name with a prompt.
     */
    private static void drawSubMenuTwo() {
        CityIndex.drawScrollBar("menutab", listRect[0] + listRect[2] - 5, listRect[1], listRect[3]);
        short x = listRect[0];
        short y = listRect[1];
        if (subMenuCountTwo <= 0) {
            Painter.drawPanel(5, x, y, listRect[2], listRect[3]);
            Painter.drawString(TextRes.translate(5, "di_\u5217\u8868\u4e3a\u7a7a", null), x + 5, y + 10, 8321219, 0, 0);
            return;
        }
        int[] clip = TextMetrics.getClip();
        TextMetrics.setClip(listRect[0], listRect[1] - 3, listRect[2], listRect[3]);
        short scroll = CityIndex.getState("menutab")[4];
        for (int i = 0; i < subMenuCountTwo; i++) {
            int realY;
            if ((realY = CityIndex.getItemY("menutab", i)) + menuItemHeight - scroll > 0
                    && realY - scroll <= listRect[3]) {
                boolean isFocus = menuSelection == 0 && menuTabIndex == i;
                Painter.drawPanel(5, x, y + realY - scroll, listRect[2] - 10, menuItemHeight);
                if (ArmyData.getTabRows(2)[i].length == 1) {
                    short thumb;
                    String type = ArmyData.getTypeLabel(thumb = ArmyData.getTabRows(2)[i][0]);
                    String name = ArmyData.getSecondaryName(thumb);
                    String target = ArmyData.getSecondaryLabel(thumb);
                    long end = ArmyData.getSecondaryRemaining(thumb);
                    String record = TextRes.translate(1805, "di_\u6807\u9898\u5269\u4f59\u65f6\u95f4", null)
                            + Painter.formatDuration((long) (int) (end / 1000L));
                    Painter.drawString("\u3010" + type + "\u3011" + name + type + target, x, y + realY - scroll,
                            8321219, 0, 0);
                    // A remaining time of zero or less replaces the countdown with a fixed text,
                    // drawn with a different colour.
                    if (end <= 0L) {
                        Painter.drawString(TextRes.translate(10, "di_\u6307\u6325\u6218\u6597", null),
                                x + listRect[2]
                                        - TextMetrics.stringWidth(TextRes.translate(10, "di_\u6307\u6325\u6218\u6597", null))
                                        - 15,
                                y + realY - scroll + 2 * FONT_H, 16711680, 0, 0);
                    } else {
                        Painter.drawString(record, x + listRect[2] - TextMetrics.stringWidth(record) - 15,
                                y + realY - scroll + 2 * FONT_H, 8321219, 0, 0);
                    }
                } else {
                    // Clips the multi-target name to the visible part of the row, as the menu's
                    // kind-2 rows do.
                    int clipY = y + realY - scroll;
                    int clipH = menuItemHeight;
                    if (clipY < y) {
                        clipY = y;
                    }
                    if (clipY + clipH > y + listRect[3]) {
                        clipH = y + listRect[3] - clipY;
                    }
                    TextMetrics.setColor(8321219);
                    TextMetrics.drawClippedText(ArmyData.getSlotName(2, i), x + 5, y + realY - scroll, x + 5, clipY,
                            listRect[2] - 16, clipH);
                    String touch = TextRes.translate(6, "di_\u70b9\u51fb\u67e5\u770b", null);
                    Painter.drawString(touch, x + listRect[2] - 15 - TextMetrics.stringWidth(touch),
                            y + realY - scroll + 2 * FONT_H, 16711680, 0, 0);
                }
                if (isFocus) {
                    Painter.drawPanel(3, x - 2, y + realY - 3 - scroll, listRect[2] - 6, menuItemHeight + 6);
                }
            }
        }
        TextMetrics.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    /**
     * Rebuilds the tab-3 list from the length of `ArmyData.getTabRows(3)`, using the same row
     * height formula.
     */
    private static void refreshSubMenuThree() {
        if (ArmyData.getTabRows(3) == null) {
            subMenuCountThree = 0;
        } else {
            subMenuCountThree = (short) ArmyData.getTabRows(3).length;
        }
        if ((menuItemHeight = (short) (3 * FONT_H)) < 60) {
            menuItemHeight = 60;
        }
        CityIndex.remove("menutab");
        if (CityIndex.create("menutab", listRect) == 0) {
            for (int i = 0; i < subMenuCountThree; i++) {
                CityIndex.addItem("menutab", menuItemHeight);
            }
        }
    }

    /**
     * Tab-3 rows are tertiary indexes. Flag 1 gives popup type 6, with report, recall and view,
     * and any other flag gives type 2.
     */
    private static void openSubMenuThree() {
        targetKey = ArmyData.getTertiaryKey(menuTabIndex);
        if (ArmyData.getFlag(targetId = (short) menuTabIndex) == 1) {
            popupType = 6;
        } else {
            popupType = 2;
        }
        showActionPopup();
        screenMode = MODE_ACTION;
        subMode = MODE_MENU;
    }

    /**
     * Draws tab 3, where each row shows elapsed time since the stored value. Flag 1 swaps that for
     * fixed status texts.
     */
    private static void drawSubMenuThree() {
        CityIndex.drawScrollBar("menutab", listRect[0] + listRect[2] - 5, listRect[1], listRect[3]);
        short x = listRect[0];
        short y = listRect[1];
        if (subMenuCountThree <= 0) {
            Painter.drawPanel(5, x, y, listRect[2], listRect[3]);
            Painter.drawString(TextRes.translate(5, "di_\u5217\u8868\u4e3a\u7a7a", null), x + 5, y + 10, 8321219, 0, 0);
            return;
        }
        int[] clip = TextMetrics.getClip();
        TextMetrics.setClip(listRect[0], listRect[1] - 3, listRect[2], listRect[3]);
        short scroll = CityIndex.getState("menutab")[4];
        for (int i = 0; i < subMenuCountThree; i++) {
            int realY;
            if ((realY = CityIndex.getItemY("menutab", i)) + menuItemHeight - scroll > 0
                    && realY - scroll <= listRect[3]) {
                boolean isFocus = menuSelection == 0 && menuTabIndex == i;
                Painter.drawPanel(5, x, y + realY - scroll, listRect[2] - 10, menuItemHeight);
                String type = TextRes.translate(2196, "di_\u9a7b\u5b88", null);
                String name = GeneralCache.getName(0, GeneralCache.indexOf(0, ArmyData.getTertiaryKeyList(i)[0]));
                String target = ArmyData.getTertiaryName(i);
                long end = GameStateMachine.getCurrentTime() - ArmyData.getTertiaryRemaining(i);
                String record = TextRes.translate(12, "di_\u6301\u7eed\u65f6\u95f4", null) + Painter.formatDuration(end / 1000L);
                String stat = "";
                String remain = "";
                if (ArmyData.getFlag(i) == 1) {
                    stat = TextRes.translate(11, "di_\u72b6\u6001\u6218\u6597", null);
                    remain = TextRes.translate(10, "di_\u6307\u6325\u6218\u6597", null);
                    record = "";
                }
                Painter.drawString("\u3010" + type + "\u3011" + name + type + target, x, y + realY - scroll, 8321219,
                        0, 0);
                Painter.drawString(stat, x + 5, y + realY - scroll + FONT_H, 3328089, 0, 0);
                Painter.drawString(remain, x + listRect[2] - 15 - TextMetrics.stringWidth(remain),
                        y + realY - scroll + 2 * FONT_H, 16711680, 0, 0);
                Painter.drawString(record, x + listRect[2] - 15 - TextMetrics.stringWidth(record),
                        y + realY - scroll + 2 * FONT_H, 8321219, 0, 0);
                if (isFocus) {
                    Painter.drawPanel(3, x - 2, y + realY - 3 - scroll, listRect[2] - 6, menuItemHeight + 6);
                }
            }
        }
        TextMetrics.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    /**
     * 按操作框类型建立按钮
     */
    private static void showActionPopup() {
        // Defines every popup button on each call, then adds only those that match `popupType`,
        // and always ends with return. The group is centred and sized for three rows. Example: a
        // row height of 20 gives height 75, and type 6 grows it by one row to 100.
        int width = 80 + 2 * MARGIN;
        int rowHeight = Painter.getButtonHeight(7);
        int height = 3 * (rowHeight + 5);
        ButtonGroup.reset("actionpop", true);
        Button.define("actionpop_return", 7, 2938, 2938, "", width);
        Button.define("actionpop_speedup", 7, 2945, 2945, "", width);
        Button.define("actionpop_expcheck", 7, 2933, 2933, "", width);
        Button.define("actionpop_attack", 7, 2954, 2954, "", width);
        Button.define("actionpop_warncheck", 7, 2933, 2933, "", width);
        Button.define("actionpop_callback", 7, 2953, 2953, "", width);
        Button.define("actionpop_garcheck", 7, 2933, 2933, "", width);
        Button.define("actionpop_detectcheck", 7, 2933, 2933, "", width);
        Button.define("actionpop_infoBattle", 7, 3292, 3292, "", width);
        Button.define("actionpop_back", 7, 2961, 2961, "", width);
        Button.define("actionpop_send", 7, 3230, 3230, "", width);
        Button.define("actionpop_sendall", 7, 3230, 3230, "", width);
        ButtonGroup.setBounds("actionpop", (SCREEN_W - width) / 2, (SCREEN_H - height) / 2, width, height);
        if (popupType == 0) {
            ButtonGroup.addButton("actionpop", "actionpop_speedup");
            ButtonGroup.addButton("actionpop", "actionpop_expcheck");
        } else if (popupType == 1) {
            ButtonGroup.addButton("actionpop", "actionpop_attack");
            ButtonGroup.addButton("actionpop", "actionpop_warncheck");
        } else if (popupType == 2) {
            // Types 2 and 3 offer sending only when `ArmyData.getTertiaryState` is 0, and
            // recalling otherwise.
            if (ArmyData.getTertiaryState(targetId) == 0) {
                ButtonGroup.addButton("actionpop", "actionpop_sendall");
            } else {
                ButtonGroup.addButton("actionpop", "actionpop_callback");
            }
            ButtonGroup.addButton("actionpop", "actionpop_garcheck");
        } else if (popupType == 3) {
            if (ArmyData.getTertiaryState(targetId) == 0) {
                ButtonGroup.addButton("actionpop", "actionpop_send");
            } else {
                ButtonGroup.addButton("actionpop", "actionpop_back");
            }
        } else if (popupType == 7) {
            // Type 7, a single general from the detail list, gets only back before return.
            ButtonGroup.addButton("actionpop", "actionpop_back");
        } else if (popupType != 4 && popupType != 8) {
            // Type 5 gets the detect view. Type 6 gets the report, recall and view buttons, with
            // the group resized for a fourth row.
            if (popupType == 5) {
                ButtonGroup.addButton("actionpop", "actionpop_detectcheck");
            } else if (popupType == 6) {
                ButtonGroup.addButton("actionpop", "actionpop_infoBattle");
                ButtonGroup.addButton("actionpop", "actionpop_callback");
                ButtonGroup.addButton("actionpop", "actionpop_garcheck");
                ButtonGroup.resize("actionpop", 3, height + rowHeight + 5);
            }
        } else {
            // Types 4 and 8 get only the battle report before return.
            ButtonGroup.addButton("actionpop", "actionpop_infoBattle");
        }
        ButtonGroup.addButton("actionpop", "actionpop_return");
    }

    /**
     * 处理操作框, 返回0表示关闭
     */
    private static int handleActionPopup() {
        // Handles the popup and returns 0 when it should close, -1 otherwise. Before reading input
        // it checks that `targetId` still points at `targetKey` in the table for the popup type:
        // primary for 0, 4 and 5, secondary for 1 and 8, tertiary for 2 and 6. Types 3 and 7 pass
        // without a check.
        int valid;
        if (popupType != 4 && popupType != 5 && popupType != 0) {
            if (popupType != 1 && popupType != 8) {
                if ((popupType == 2 || popupType == 6) && ArmyData.getTertiaryKey(targetId) != targetKey) {
                    valid = 0;
                } else {
                    valid = 1;
                }
            } else if (ArmyData.getSecondaryKey(targetId) != targetKey) {
                valid = 0;
            } else {
                valid = 1;
            }
        } else if (ArmyData.getPrimaryKeys().length <= targetId) {
            valid = 0;
        } else if (targetKey != ArmyData.getPrimaryKeys()[targetId]) {
            valid = 0;
        } else {
            valid = 1;
        }
        // A mismatch shows a tip, clears the popup group and closes, so no action runs on a stale
        // index.
        if (valid == 0) {
            Painter.showTip(TextRes.translate(14, "di_\u63d0\u793a\u519b\u60c5\u6d88\u5931", null) + "!");
            ButtonGroup.reset("actionpop", true);
            return 0;
        }
        // The group is always updated with 3, and only a confirmed button (suffix "2") acts. A
        // focus change alone returns -1.
        String buttonState = ButtonGroup.update("actionpop", 3);
        ButtonGroup.getFocus("actionpop");
        if (buttonState.endsWith("2")) {
            String action;
            // Speed-up switches to `MODE_TARGET_DETAIL` with sub-state 4 and records the march in
            // `BattleReset.selectedMarch` before checking it.
            if ((action = buttonState.substring(0, buttonState.length() - 1)).equals("actionpop_speedup")) {
                screenMode = MODE_TARGET_DETAIL;
                subState = 4;
                BattleReset.selectedMarch = ArmyData.getPrimaryKeys()[targetId];
                int bChoose;
                // `getPrimaryHigh` values 8, 9 and 10 cannot be sped up, and close the popup with
                // a tip.
                if ((bChoose = ArmyData.getPrimaryHigh(targetId)) == 8 || bChoose == 9 || bChoose == 10) {
                    Painter.showTip(TextRes.translate(15, "di_\u63d0\u793a\u4e0d\u80fd\u52a0\u901f", null));
                    return 0;
                }
                // Values 0 to 3, 6, and 4 with primary flag 0 open speed-up with 12. Any other
                // value opens it with 13.
                if (bChoose != 3 && bChoose != 2 && bChoose != 1 && bChoose != 0
                        && (bChoose != 4 || ArmyData.getPrimaryFlag(targetId) != 0) && bChoose != 6) {
                    TransferManager.openSpeedUp(13, 5412);
                } else {
                    TransferManager.openSpeedUp(12, 5412);
                }
            } else if (action.equals("actionpop_expcheck")) {
                // View switches to the march detail for the current target.
                Scene.needsRedraw = true;
                startArmyView();
            } else {
                // The battle report opens on top and the popup closes.
                if (action.equals("actionpop_infoBattle") || action.equals("actionpop_infoBattle")) {
                    showBattleInfo(targetKey, 0);
                    return 0;
                }
                // Detect clears the registries, opens `DetectScreen` and changes the game state,
                // then closes the popup.
                if (action.equals("actionpop_detectcheck")) {
                    reset();
                    DetectScreen.open();
                    GameStateMachine.setState(24);
                    return 0;
                }
                // Attack opens the battle view directly, with `attackMode` 1.
                if (action.equals("actionpop_attack")) {
                    screenMode = MODE_TARGET;
                    attackMode = 1;
                    BattleReset.openScreen(null, 4, ArmyData.getSecondaryKey(targetId),
                            ArmyData.getSecondaryName(targetId));
                } else if (action.equals("actionpop_warncheck")) {
                    // The threat view is laid out with two stacked buttons at the bottom. Example:
                    // with `BTN_H` 20, the upper one starts 50 pixels above the frame bottom and
                    // the lower one 25 pixels above it.
                    Scene.needsRedraw = true;
                    screenMode = MODE_TARGET;
                    attackMode = 0;
                    panWidth = Painter.contentWidth - 10;
                    panHeight = Painter.contentHeight - 20 - 2 * BTN_H;
                    int width = 50 + 2 * MARGIN;
                    int y = Painter.frameY + Painter.frameHeight - 10 - 2 * BTN_H;
                    int x = (SCREEN_W - width) / 2;
                    warCheckButtons = new short[]{(short) x, (short) y, (short) width, (short) BTN_H};
                    warCheckButtonsTwo = new short[]{(short) x, (short) (y + 5 + BTN_H), (short) width, (short) BTN_H};
                } else if (action.equals("actionpop_callback")) {
                    // Recall builds the garrison view first, then waits for the recall-all
                    // confirmation in reinforce state 3. Returning -1 keeps the `MODE_ARMY` that
                    // `prepareArmy` set.
                    prepareArmy();
                    Painter.showConfirm(TextRes.translate(17, "di_\u63d0\u793a\u53ec\u56de\u5168\u519b", null), 0);
                    reinforceState = 3;
                } else if (action.equals("actionpop_garcheck")) {
                    Scene.needsRedraw = true;
                    prepareArmy();
                } else if (action.equals("actionpop_send")) {
                    // A single send re-checks the garrison state, marks the send as single and
                    // opens the target picker.
                    if (ArmyData.getTertiaryState(targetId) != 0) {
                        Painter.showTip(TextRes.translate(18, "di_\u63d0\u793a\u4e0d\u80fd\u6d3e\u9063", null) + "!");
                        return 0;
                    }
                    reinforceSort = 1;
                    reinforceState = 4;
                    TransferManager.openTargetPicker(0, 0);
                } else if (action.equals("actionpop_sendall")) {
                    if (ArmyData.getTertiaryState(targetId) != 0) {
                        Painter.showTip(TextRes.translate(18, "di_\u63d0\u793a\u4e0d\u80fd\u6d3e\u9063", null));
                        return 0;
                    }
                    // A whole send calls `prepareArmy` first, so `reinforceTroops` holds every
                    // troop to dispatch.
                    prepareArmy();
                    reinforceSort = 0;
                    reinforceState = 4;
                    TransferManager.openTargetPicker(0, 0);
                } else {
                    if (action.equals("actionpop_back")) {
                        // Back sets recall type 2, recalls only `armyKey`, shows loading and
                        // closes.
                        BattleReset.recallType = 2;
                        BattleReset.sendRecall(0, new long[]{armyKey});
                        Painter.showLoading(TextRes.translate(19, "di_\u5355\u5175\u53ec\u56de", null));
                        return 0;
                    }
                    if (action.equals("actionpop_return")) {
                        ButtonGroup.reset("actionpop", true);
                        return 0;
                    }
                }
            }
        }
        // Any other confirmed key, and every frame without a confirm, keeps the popup open.
        return -1;
    }

    /**
     * Frames the group bounds with a 10-pixel border on each side, then draws the buttons over it.
     */
    private static void drawActionPopup() {
        Painter.drawPanel(4, ButtonGroup.getBounds("actionpop")[0] - 10, ButtonGroup.getBounds("actionpop")[1] - 10,
                ButtonGroup.getBounds("actionpop")[2] + 20, ButtonGroup.getBounds("actionpop")[3] + 20);
        ButtonGroup.draw("actionpop", true);
    }

    /**
     * When `AppInfo.getVersionState` is 3, only a tip is shown. Otherwise the report for the key
     * is loaded and shown, and input is cleared. `ViewState` busy is cleared either way.
     */
    public static void showBattleInfo(long key, int index) {
        if (AppInfo.getVersionState() == 3) {
            Painter.showTip(TextRes.translate(20, "di_\u63d0\u793a\u7248\u672c\u8fc7\u4f4e", null));
        } else {
            BattleReport.load(key, index);
            BattleReport.show(1);
            Control.clearInput();
        }
        ViewState.setBusy(false);
    }

    /**
     * Switches to the catalog, loads its ids, builds the layout and buttons, fixes the page and
     * page count, and builds the rows. It may request the current page's missing data.
     */
    private static void openCatalog(int type, int index) {
        screenMode = MODE_MARCH_LIST;
        catalogType = (byte) type;
        catalogIndex = index;
        catalogSelection = 0;
        catalogIds = ArmyData.getSlotTargets(type, index);
        computeLayout();
        String[] buttonKeys = {"catalog_reside", "catalog_uppage", "catalog_jumppage", "catalog_downpage",
                "catalog_return"};
        short[] buttonTexts = {2544, 0, 0, 0, 2547};
        int buttonY = contentRect[1] + contentRect[3] + 3;
        // Five narrow buttons share the content width with equal gaps. Example: a width of 360 and
        // buttons of 60 give (356 - 300)/4 = 14.
        int gap = (contentRect[2] - 4 - 5 * btnWidth1) / 4;
        if (catalogType == 2) {
            catalogButtons = new short[][]{{(short) (contentRect[0] + 2), (short) buttonY, btnWidth1, (short) BTN_H},
                    {(short) (contentRect[0] + 2 + btnWidth1 + gap), (short) buttonY, btnWidth1, (short) BTN_H},
                    {(short) (contentRect[0] + 2 + (btnWidth1 + gap) * 2), (short) buttonY, btnWidth1, (short) BTN_H},
                    {(short) (contentRect[0] + 2 + (btnWidth1 + gap) * 3), (short) buttonY, btnWidth1, (short) BTN_H},
                    {(short) (contentRect[0] + contentRect[2] - btnWidth1 - 2), (short) buttonY, btnWidth1,
                            (short) BTN_H}};
        } else {
            catalogButtons = new short[][]{{(short) (contentRect[0] + contentRect[2] - btnWidth1 - 2), (short) buttonY,
                    btnWidth1, (short) BTN_H}};
        }
        // `catalogPage` keeps its value across openings. A value of -1 becomes 0, and a page
        // starting past the list end becomes 0.
        if (catalogPage == -1) {
            catalogPage = 0;
        }
        if (catalogIds != null && catalogIds.length > 0) {
            if (catalogPage * 10 >= catalogIds.length) {
                catalogPage = 0;
            } else if (isPageFull(catalogPage)) {
                // A page with missing rows asks for its block of 50 without storing a move, since
                // the page is already current.
                requestReinforce(-1, ArmyData.unitIds[catalogIndex], catalogPage / 5, 50);
            }
        } else {
            catalogPage = 0;
        }
        if (catalogIds != null && catalogIds.length > 0) {
            // The page count rounds up: 23 ids give 2 + 1 = 3 pages. A null or empty list still
            // counts as one page.
            catalogPageCount = catalogIds.length / 10 + (catalogIds.length % 10 == 0 ? 0 : 1);
        } else {
            catalogPageCount = 1;
        }
        // The rows are built immediately from whatever ids are present; missing ones stay undrawn
        // until the data arrives.
        refreshCatalog();
    }

    /**
     * 目录数据到达后按等待中的翻页调整页码
     */
    /** WorldState's name for onCatalogData, called when a world load brings the catalog page in. */
    static void moveCatalogPage() {
        onCatalogData();
    }

    public static void onCatalogData() {
        // Reloads the ids, applies the pending move once, then clamps: a page out of range or
        // negative becomes 0.
        catalogIds = ArmyData.getSlotTargets(catalogType, catalogIndex);
        if (pendingCatalogMove == 0) {
            catalogPage--;
        } else if (pendingCatalogMove == 1) {
            catalogPage++;
        } else if (pendingCatalogMove >= 100) {
            catalogPage = pendingCatalogMove - 100;
        }
        pendingCatalogMove = -1;
        if (catalogIds != null && catalogIds.length > 0) {
            // Example: with 25 ids, page 3 is above 25/10 = 2 and resets to 0, while page 2 stays
            // and shows ids 20 to 24.
            if (catalogPage > catalogIds.length / 10) {
                catalogPage = 0;
            } else if (catalogPage < 0) {
                catalogPage = 0;
            }
        } else {
            catalogPage = 0;
        }
        // `targetId` becomes the first id of the page, or -1 when the page starts past the end.
        if (catalogIds != null && catalogPage * 10 < catalogIds.length) {
            targetId = catalogIds[catalogPage * 10];
        } else {
            targetId = -1;
        }
        refreshCatalog();
    }

    /**
     * Rebuilds the catalog list with at most ten rows from the current page, reloading the ids
     * first. Example: with 23 ids, page 2 gets 3 rows.
     */
    private static void refreshCatalog() {
        String key = "catalog";
        CityIndex.remove("catalog");
        catalogIds = ArmyData.getSlotTargets(catalogType, catalogIndex);
        if ((menuItemHeight = (short) (3 * FONT_H)) < 60) {
            menuItemHeight = 60;
        }
        if (catalogIds != null && CityIndex.create(key, listRect) == 0) {
            for (int i = 0; i < 10 && catalogPage * 10 + i < catalogIds.length; i++) {
                CityIndex.addItem(key, menuItemHeight);
            }
        }
    }

    /**
     * 该页是否还有未下载的项目(-1)
     */
    private static boolean isPageFull(int page) {
        // Scans up to ten slots of the page and stops at the list end, so a short last page with
        // no -1 returns false. Example: ids {4, -1} on page 0 return true.
        for (int i = 0; i < 10; i++) {
            if (page * 10 + i >= catalogIds.length) {
                return false;
            }
            if (catalogIds[page * 10 + i] == -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Switches to the detail in sub-state 0 and sizes a five-line info panel. It builds the
     * general list below two title heights and the panel, then the button row. Example: content
     * height 400, title height 20, `BTN_H` 20 and `FONT_H` 16 give a panel of 86 and a list of 400
     * - 40 - 20 - 20 - 86 = 234.
     */
    private static void startArmyView() {
        screenMode = MODE_TARGET_DETAIL;
        subState = 0;
        panWidth = Painter.contentWidth - 10;
        panHeight = 5 * FONT_H + 6;
        armyHeroes = ArmyData.getPrimaryKeyList(targetId);
        int titleHeight = ImageRes.getHeight(2526, 0);
        int listHeight = Painter.contentHeight - titleHeight * 2 - BTN_H - 20 - panHeight;
        short[] spanRect = {(short) (Painter.contentX + 5), (short) (Painter.contentY + titleHeight * 2 + panHeight + 10),
                (short) (panWidth - 5), (short) listHeight};
        int unitHeight;
        // General rows are max(2*`FONT_H`, 55) tall, so `FONT_H` 16 gives 55 and `FONT_H` 30 gives
        // 60.
        if ((unitHeight = 2 * FONT_H) < 55) {
            unitHeight = 55;
        }
        CityIndex.remove("army");
        if (CityIndex.create("army", spanRect) == 0) {
            for (int i = 0; i < armyHeroes.length; i++) {
                CityIndex.addItem("army", unitHeight);
            }
        }
        int x = Painter.contentX + 5;
        int y = Painter.frameY + Painter.frameHeight - 5 - BTN_H;
        String rtstr = "army";
        String[] btString = {"detectcancel", "armycallback", "armyadjust", "armyreturn"};
        ButtonGroup.reset(rtstr, true);
        ButtonGroup.prepare(rtstr);
        Button.define(btString[3], 8, 2547, 2547, "", btnWidth1);
        // A `getPrimaryHigh` value of 7 gets a single cancel button. Other marches get recall and
        // adjust, centred with the wide width, and return always sits at the right edge.
        if (ArmyData.getPrimaryHigh(targetId) == 7) {
            Button.define(btString[0], 8, 2569, 2569, "", btnWidth1);
            ButtonGroup.addButtonAt(rtstr, btString[0], x, y);
        } else {
            Button.define(btString[1], 8, 2622, 2622, "", btnWidth2);
            Button.define(btString[2], 8, 2636, 2636, "", btnWidth2);
            ButtonGroup.addButtonAt(rtstr, btString[1], x, y);
            ButtonGroup.addButtonAt(rtstr, btString[2], (SCREEN_W - btnWidth2) / 2, y);
        }
        ButtonGroup.addButtonAt(rtstr, btString[3], x + panWidth - btnWidth1, y);
        // Focus starts on the buttons, so the first confirm without moving acts on the group.
        armySelection = 1;
    }

    /**
     * Draws the title, five label/value lines and the general list. A remaining time above 0 shows
     * the marching text and the start clock; otherwise the in-battle and arrived texts are shown.
     */
    private static void drawArmyInfo() {
        Scene.drawTitle((short) 2804);
        int x = Painter.contentX + 5;
        int y = Painter.contentY + 5;
        int titleHeight = ImageRes.getHeight(2526, 0);
        ImageRes.draw(2526, x, y, 0);
        int infoY = y + titleHeight;
        Painter.drawPanel(5, x, infoY, panWidth, panHeight);
        String[] arr = {TextRes.translate(26, "di_\u519b\u961f\u76ee\u7684", null),
                TextRes.translate(1978, "di_\u6807\u9898\u72b6\u6001", null) + ":",
                TextRes.translate(27, "di_\u519b\u961f\u76ee\u6807", null),
                TextRes.translate(28, "di_\u519b\u961f\u5269\u4f59", null),
                TextRes.translate(29, "di_\u519b\u961f\u5230\u8fbe", null)};
        int lineIndex = 0;
        int arrived;
        if (ArmyData.getPrimaryRemaining(targetId) > 0L) {
            arrived = 0;
        } else {
            arrived = 1;
        }
        String[] levelStr = {ArmyData.getPrimaryName(ArmyData.getPrimaryHigh(targetId)),
                arrived == 0 ? TextRes.translate(634, "di_\u884c\u519b", null)
                        : TextRes.translate(2191, "di_\u6218\u6597\u4e2d", null),
                ArmyData.getPrimaryNameByKey(targetId),
                Painter.formatDuration(ArmyData.getPrimaryRemaining(targetId) / 1000L),
                arrived == 0 ? Painter.formatClock(ArmyData.getPrimaryStart(targetId))
                        : TextRes.translate(2187, "di_\u5df2\u5230\u8fbe", null)};
        for (int i = 0; i < arr.length; i++) {
            Painter.drawLabel(arr[i], x + 5, infoY + 3 + i * FONT_H, 0, 13421772);
            Painter.drawLabel(levelStr[i], x + 5 + TextMetrics.stringWidth(arr[i]), infoY + 3 + i * FONT_H, 0, 13421772);
        }
        int listTitleY = infoY + (panHeight + 5);
        ImageRes.draw(2501, x, listTitleY, 0);
        int listY = listTitleY + titleHeight;
        short drawRectHeight = CityIndex.getState("army")[3];
        if (CityIndex.getItemCount("army") == 0) {
            Painter.drawPanel(5, x, listY, panWidth, drawRectHeight);
            Painter.drawString(TextRes.translate(5, "di_\u5217\u8868\u4e3a\u7a7a", null), x + 5, listY + 10, 8321219, 0, 0);
        } else {
            short pressY = CityIndex.getState("army")[4];
            // Row height is the list state's value at index 5 divided by the row count, minus 3.
            // Example: 165 with 3 rows gives 52.
            int highS = CityIndex.getState("army")[5] / CityIndex.getItemCount("army") - 3;
            CityIndex.drawScrollBar("army", x + panWidth - 7, listY, drawRectHeight);
            int[] imgRect = TextMetrics.getClip();
            TextMetrics.setClip(x, listY - 3, panWidth, drawRectHeight);
            for (int i = 0; i < CityIndex.getItemCount("army"); i++) {
                int slotY;
                if ((slotY = CityIndex.getItemY("army", i)) + highS - pressY > 0 && slotY - pressY < drawRectHeight) {
                    boolean isFocus = armySelection == 0 && CityIndex.getFocus("army") == i;
                    Painter.drawPanel(5, x, listY + slotY - pressY, panWidth - 10, highS);
                    int ghero = GeneralCache.indexOf(0, armyHeroes[i]);
                    short icon;
                    int iconWidth = ImageRes.getWidth(icon = GeneralCache.getIcon(0, ghero), 0);
                    ImageRes.draw(icon, x + 5, listY + slotY + 3 - pressY, 0);
                    String nameTop = TextRes.translate(30, "di_\u672a\u914d\u5175", null);
                    int troopType;
                    // A negative type, or a type without a name, shows the unassigned text.
                    // Otherwise the troop name is followed by its count.
                    if ((troopType = DataTables.getType(GeneralCache.getTroopKey(0, ghero))) >= 0) {
                        String troopName;
                        if ((troopName = TroopDefs.getName(troopType)) == null) {
                            nameTop = TextRes.translate(30, "di_\u672a\u914d\u5175", null);
                        } else {
                            nameTop = troopName + DataTables.getCount(GeneralCache.getTroopKey(0, ghero));
                        }
                    }
                    Painter.drawLabel(GeneralCache.getName(0, ghero), x + 5 + MARGIN + iconWidth,
                            listY + slotY + 3 - pressY, 0, isFocus ? 8321219 : Scene.colors[2]);
                    Painter.drawLabel("(" + TextRes.translate(32, "res_\u5c06\u9886\u7b49\u7ea7",
                                    new String[][]{{"\u7b49\u7ea7", GeneralCache.getLevel(0, ghero) + ""}}) + ")",
                            x + 5 + 2 * MARGIN + iconWidth + TextMetrics.stringWidth(GeneralCache.getName(0, ghero)),
                            listY + slotY + 3 - pressY, 0, isFocus ? 16383799 : Scene.colors[2]);
                    Painter.drawLabel(TextRes.translate(31, "di_\u5e26\u5175", null) + nameTop,
                            x + 5 + MARGIN + iconWidth, listY + TextMetrics.getFontHeight() + slotY + 3 - pressY, 0,
                            isFocus ? 6280918 : Scene.colors[2]);
                    if (isFocus) {
                        Painter.drawPanel(3, x - 2, listY + slotY - pressY - 3, panWidth - 6, highS + 6);
                    }
                }
            }
            TextMetrics.setClip(imgRect[0], imgRect[1], imgRect[2], imgRect[3]);
        }
        // The button group is drawn highlighted only while `armySelection` is 1.
        ButtonGroup.drawFocused("army", armySelection == 1, false);
    }

    /**
     * Builds three bottom buttons, a centred four-row tactic popup and a list of 60-pixel rows for
     * `armyHeroes`. Buttons are added only when `prepare` or `setBounds` returns 0. It starts with
     * list focus and the whole-march setting off.
     */
    private static void setupAdjustPanels() {
        ButtonGroup.reset(actionKey, true);
        Button.define(adjustStr_BTNSTR, 8, 2894, 2894, "", btnWidth2);
        Button.define(adjustStr_BTNILLU, 8, 3210, 3210, "", btnWidth2);
        Button.define(returnKR, 8, 2547, 2547, "", btnWidth2);
        int sHeight = Painter.getButtonHeight(8);
        int primaryX = Painter.contentX + 5;
        int primaryY = Painter.frameY + Painter.frameHeight - (sHeight + 5);
        if (ButtonGroup.prepare(actionKey) == 0) {
            ButtonGroup.addButtonAt(actionKey, adjustStr_BTNSTR, primaryX, primaryY);
            ButtonGroup.addButtonAt(actionKey, adjustStr_BTNILLU, (SCREEN_W - btnWidth2) / 2, primaryY);
            ButtonGroup.addButtonAt(actionKey, returnKR, Painter.contentX + Painter.contentWidth - 5 - btnWidth2,
                    primaryY);
        }
        ButtonGroup.reset(popKey, true);
        int keywordWidth = ImageRes.getWidth(2987, 0) + 2 * MARGIN;
        Button.define(strongTipKR, 7, 2964, 2964, "", keywordWidth);
        Button.define(weakTipKR, 7, 2987, 2987, "", keywordWidth);
        Button.define(wallTipKR, 7, 2956, 2956, "", keywordWidth);
        Button.define(popReturnStr, 7, 2938, 2938, "", keywordWidth);
        // The popup holds four rows of button height plus 5. Example: a height of 20 gives 100,
        // centred as (`SCREEN_H` - 100)/2.
        int boardHeight = 4 * (Painter.getButtonHeight(7) + 5);
        int panY = (SCREEN_H - boardHeight) / 2;
        int panX = (SCREEN_W - keywordWidth) / 2;
        if (ButtonGroup.setBounds(popKey, panX, panY, keywordWidth, boardHeight) == 0) {
            ButtonGroup.addButton(popKey, strongTipKR);
            ButtonGroup.addButton(popKey, weakTipKR);
            ButtonGroup.addButton(popKey, wallTipKR);
            ButtonGroup.addButton(popKey, popReturnStr);
        }
        CityIndex.remove(adjustStr);
        int panH = Painter.contentHeight - (sHeight + 5) - 10;
        short[] spanRect = {(short) (Painter.contentX + 5), (short) (Painter.contentY + 5),
                (short) (Painter.contentWidth - 15), (short) panH};
        if (CityIndex.create(adjustStr, spanRect) == 0) {
            for (int i = 0; i < armyHeroes.length; i++) {
                CityIndex.addItem(adjustStr, 60);
            }
        }
        AD_DIR = 0;
        AD_FUNC = false;
    }

    /**
     * Draws the general list with each general's troop and current tactic, then the popup when
     * `AD_DIR` is 2, then the buttons. Buttons are highlighted only while `AD_DIR` is 1.
     */
    private static void drawAdjustPanels() {
        Scene.drawTitle((short) 2807);
        int x = Painter.contentX + 5;
        int y = Painter.contentY + 5;
        int drawW = Painter.contentWidth - 15;
        if (CityIndex.getItemCount(adjustStr) > 0) {
            short drawRectHeight = CityIndex.getState(adjustStr)[3];
            int lineIndex = 0;
            int highS = CityIndex.getState(adjustStr)[5] / CityIndex.getItemCount(adjustStr) - 3;
            CityIndex.drawScrollBar(adjustStr, x + drawW + 5, y, drawRectHeight);
            Painter.drawTextButton(x, y + drawRectHeight, 10, drawW, "", false);
            int[] imgRect = TextMetrics.getClip();
            TextMetrics.setClip(Painter.contentX, Painter.contentY + 2, Painter.contentWidth, drawRectHeight + 6);
            // `displacement` turns list coordinates into screen coordinates: `y` minus the scroll
            // offset at state index 4.
            int displacement = y - CityIndex.getState(adjustStr)[4];
            for (int i = 0; i < CityIndex.getItemCount(adjustStr); i++) {
                int slotY;
                if ((slotY = CityIndex.getItemY(adjustStr, i)) - CityIndex.getState(adjustStr)[4] <= drawRectHeight + 6
                        && slotY - CityIndex.getState(adjustStr)[4] + highS > 0) {
                    Painter.drawPanel(5, x, displacement + slotY, drawW, highS);
                    int ghero = GeneralCache.indexOf(0, armyHeroes[i]);
                    short smallId;
                    int iconWidth = ImageRes.getWidth(smallId = GeneralCache.getIcon(0, ghero), 0);
                    ImageRes.draw(smallId, x + 5,
                            displacement + slotY + (highS - ImageRes.getHeight(smallId, 0)) / 2, 0);
                    long typeKey = GeneralCache.getTroopKey(0, ghero);
                    Painter.drawLabel(GeneralCache.getName(0, ghero) + "("
                                    + TextRes.translate(2267, "re_\u7b49\u7ea7",
                                    new String[][]{{"\u7b49\u7ea7", "" + GeneralCache.getLevel(0, ghero)}}) + ")",
                            x + 5 + iconWidth + MARGIN, displacement + slotY, 0, 13421772);
                    if (null == TroopDefs.getName(DataTables.getType(typeKey))) {
                        Painter.drawLabel(TextRes.translate(30, "di_\u672a\u914d\u5175", null), x + 5 + iconWidth + MARGIN,
                                displacement + slotY + 20, 0, 3381657);
                    } else {
                        Painter.drawLabel(TroopDefs.getName(DataTables.getType(typeKey)) + "\uff1a"
                                        + DataTables.getCount(typeKey), x + 5 + iconWidth + MARGIN,
                                displacement + slotY + 20, 0, 3381657);
                    }
                    String[] keys = {TextRes.translate(37, "di_\u6700\u4f18\u653b\u51fb", null),
                            TextRes.translate(38, "di_\u6700\u5f3a\u653b\u51fb", null),
                            TextRes.translate(39, "di_\u527f\u706d\u653b\u51fb", null),
                            TextRes.translate(40, "di_\u57ce\u5899\u653b\u51fb", null)};
                    // The tactic comes from `ArmyData.getStrategy` for this march and general, and
                    // indexes the four-label array, so it must be 0 to 3.
                    int tactic = ArmyData.getStrategy(
                            ArmyData.indexOfPrimaryKey(ArmyData.getPrimaryKeys()[targetId]), armyHeroes[i]);
                    Painter.drawLabel(TextRes.translate(41, "di_\u6218\u7565", null) + keys[tactic],
                            x + 5 + iconWidth + MARGIN, displacement + slotY + 36, 0, 16383799);
                    if (i == curIndex && AD_DIR == 0) {
                        Painter.drawPanel(3, x - 2, displacement + slotY - 3, drawW + 4, highS + 6);
                    }
                }
            }
            TextMetrics.setClip(imgRect[0], imgRect[1], imgRect[2], imgRect[3]);
        }
        if (AD_DIR == 2) {
            int headTopHeight = ImageRes.getHeight(2894, 0) + 5;
            int warTopLen = ImageRes.getWidth(2894, 0);
            Painter.drawPanel(4, ButtonGroup.getBounds(popKey)[0] - 10,
                    ButtonGroup.getBounds(popKey)[1] - 5 - headTopHeight, ButtonGroup.getBounds(popKey)[2] + 20,
                    ButtonGroup.getBounds(popKey)[3] + 10 + headTopHeight);
            // The popup heading image depends on whether the order targets the whole march.
            if (AD_FUNC) {
                ImageRes.draw(2894, (SCREEN_W - warTopLen) / 2, ButtonGroup.getBounds(popKey)[1] - headTopHeight, 0);
            } else {
                ImageRes.draw(2864, (SCREEN_W - warTopLen) / 2, ButtonGroup.getBounds(popKey)[1] - headTopHeight, 0);
            }
            ButtonGroup.draw(popKey, true);
        }
        ButtonGroup.draw(actionKey, AD_DIR == 1);
    }

    /**
     * Draws the threat info: five label/value lines and two buttons. The arrival clock is the
     * current time plus the remaining time, and both time values fall back to the arrived text
     * when nothing remains.
     */
    private static void drawMarchInfo() {
        Scene.drawTitle((short) 2812);
        int x = Painter.contentX + 5;
        int y = Painter.contentY + 5;
        Painter.drawPanel(5, x, y, panWidth, panHeight);
        String[] arr = {TextRes.translate(43, "di_\u6765\u72af\u541b\u4e3b", null),
                TextRes.translate(26, "di_\u519b\u961f\u76ee\u7684", null),
                TextRes.translate(27, "di_\u519b\u961f\u76ee\u6807", null),
                TextRes.translate(44, "di_\u5230\u8fbe\u65f6\u95f4", null) + ":",
                TextRes.translate(1805, "di_\u6807\u9898\u5269\u4f59\u65f6\u95f4", null) + ":"};
        String arriveTime = TextRes.translate(2187, "di_\u5df2\u5230\u8fbe", null);
        String leftTime = TextRes.translate(2187, "di_\u5df2\u5230\u8fbe", null);
        if (ArmyData.getSecondaryRemaining(targetId) > 0L) {
            leftTime = Painter.formatDuration(ArmyData.getSecondaryRemaining(targetId) / 1000L);
            arriveTime = Painter.formatClock(ArmyData.getSecondaryRemaining(targetId) + GameStateMachine.getCurrentTime());
        }
        String[] levelStr = {ArmyData.getSecondaryName(targetId), ArmyData.getTypeLabel(targetId),
                ArmyData.getSecondaryLabel(targetId), arriveTime, leftTime};
        for (int i = 0; i < arr.length; i++) {
            Painter.drawLabel(arr[i], x + 5, y + 5 + i * FONT_H, 0, 13421772);
            Painter.drawLabel(levelStr[i], x + 5 + TextMetrics.stringWidth(arr[i]), y + 5 + i * FONT_H, 0, 15204202);
        }
        Painter.drawButton(warCheckButtons[0], warCheckButtons[1], 8, warCheckButtons[2], 2646, warSelection == 0);
        Painter.drawButton(warCheckButtonsTwo[0], warCheckButtonsTwo[1], 8, warCheckButtonsTwo[2], 2547,
                warSelection == 1);
    }

    /**
     * Enters the garrison view in state 0 and lays it out for the current `targetId`.
     */
    private static void prepareArmy() {
        screenMode = MODE_ARMY;
        reinforceState = 0;
        layoutReinforce();
    }

    /**
     * Loads the garrison troops and sizes a three-line panel. It builds the troop list the same
     * way `startArmyView` does, then places buttons `50 + 2*MARGIN` wide at the left and right
     * edges. Focus starts on the left button.
     */
    private static void layoutReinforce() {
        reinforceTroops = ArmyData.getTertiaryKeyList(targetId);
        panWidth = Painter.contentWidth - 10;
        panHeight = 3 * FONT_H + 6;
        int titleHeight = ImageRes.getHeight(2526, 0);
        int listHeight = Painter.contentHeight - titleHeight * 2 - BTN_H - 20 - panHeight;
        short[] spanRect = {(short) (Painter.contentX + 5), (short) (Painter.contentY + titleHeight * 2 + panHeight + 10),
                (short) (panWidth - 5), (short) listHeight};
        int armyHeight;
        if ((armyHeight = 2 * FONT_H) < 55) {
            armyHeight = 55;
        }
        CityIndex.remove("army");
        if (CityIndex.create("army", spanRect) == 0) {
            for (int i = 0; i < reinforceTroops.length; i++) {
                CityIndex.addItem("army", armyHeight);
            }
        }
        int coordY = Painter.frameY + Painter.frameHeight - 5 - BTN_H;
        int width = 50 + 2 * MARGIN;
        buttonsBL = new short[]{(short) (Painter.contentX + 5), (short) coordY, (short) width, (short) BTN_H};
        buttonsPO = new short[]{(short) (Painter.contentX + Painter.contentWidth - width - 5), (short) coordY,
                (short) width, (short) BTN_H};
        reinforceSelection = 2;
    }

    /**
     * Draws the garrison title, three label/value lines with elapsed time since the stored value,
     * the troop list and the two buttons. Focus on the list is `reinforceSelection` 1.
     */
    private static void drawReinforceInfo() {
        Scene.drawTitle((short) 2800);
        int x = Painter.contentX + 5;
        int y = Painter.contentY + 5;
        int titleHeight = ImageRes.getHeight(2526, 0);
        ImageRes.draw(2526, x, y, 0);
        int infoY = y + titleHeight;
        Painter.drawPanel(5, x, infoY, panWidth, panHeight);
        String[] arr = {TextRes.translate(48, "di_\u5f53\u524d\u72b6\u6001", null),
                TextRes.translate(49, "di_\u9a7b\u9632\u5730\u70b9", null),
                TextRes.translate(12, "di_\u6301\u7eed\u65f6\u95f4", null)};
        String timeStr = Painter.formatDuration(
                (GameStateMachine.getCurrentTime() - ArmyData.getTertiaryRemaining(targetId)) / 1000L);
        String[] levelStr = {TextRes.translate(50, "di_\u9a7b\u9632\u4e2d", null), ArmyData.getTertiaryName(targetId),
                timeStr};
        for (int i = 0; i < arr.length; i++) {
            Painter.drawLabel(arr[i], x + 5, infoY + 3 + i * FONT_H, 0, 13421772);
            Painter.drawLabel(levelStr[i], x + 5 + TextMetrics.stringWidth(arr[i]), infoY + 3 + i * FONT_H, 0, 13421772);
        }
        int listTitleY = infoY + (panHeight + 5);
        ImageRes.draw(2501, x, listTitleY, 0);
        int listY = listTitleY + titleHeight;
        short drawRectHeight = CityIndex.getState("army")[3];
        short pressY = CityIndex.getState("army")[4];
        int highS = CityIndex.getState("army")[5] / CityIndex.getItemCount("army") - 3;
        CityIndex.drawScrollBar("army", x + panWidth - 7, listY, drawRectHeight);
        int[] imgRect = TextMetrics.getClip();
        TextMetrics.setClip(x, listY - 3, panWidth, drawRectHeight);
        for (int i = 0; i < CityIndex.getItemCount("army"); i++) {
            int slotY;
            if ((slotY = CityIndex.getItemY("army", i)) + highS - pressY > 0 && slotY - pressY < drawRectHeight) {
                boolean isFocus = reinforceSelection == 1 && CityIndex.getFocus("army") == i;
                Painter.drawPanel(5, x, listY + slotY - pressY - 3, panWidth - 10, highS);
                int ghero = GeneralCache.indexOf(0, reinforceTroops[i]);
                short icon;
                int iconWidth = ImageRes.getWidth(icon = Painter.resolveIcon(GeneralCache.getIcon(0, ghero), 0), 0);
                ImageRes.draw(icon, x + 5, listY + slotY + 3 - pressY, 0);
                Painter.drawLabel(GeneralCache.getName(0, ghero), x + 5 + MARGIN + iconWidth, listY + slotY + 3 - pressY,
                        0, isFocus ? 8321219 : Scene.colors[2]);
                Painter.drawLabel("(" + TextRes.translate(32, "res_\u5c06\u9886\u7b49\u7ea7",
                                new String[][]{{"\u7b49\u7ea7", GeneralCache.getLevel(0, ghero) + ""}}) + ")",
                        x + 5 + 2 * MARGIN + iconWidth + TextMetrics.stringWidth(GeneralCache.getName(0, ghero)),
                        listY + slotY + 3 - pressY, 0, isFocus ? 16383799 : Scene.colors[2]);
                Painter.drawLabel(TextRes.translate(31, "di_\u5e26\u5175", null)
                                + TroopDefs.getName(DataTables.getType(GeneralCache.getTroopKey(0, ghero)))
                                + DataTables.getCount(GeneralCache.getTroopKey(0, ghero)),
                        x + 5 + MARGIN + iconWidth, listY + TextMetrics.getFontHeight() + slotY + 3 - pressY, 0,
                        isFocus ? 6280918 : Scene.colors[2]);
                if (isFocus) {
                    Painter.drawPanel(3, x - 2, listY + slotY - pressY - 2, panWidth - 6, highS + 6);
                }
            }
        }
        TextMetrics.setClip(imgRect[0], imgRect[1], imgRect[2], imgRect[3]);
        Painter.drawButton(buttonsBL[0], buttonsBL[1], 8, buttonsBL[2], 2622, reinforceSelection == 2);
        Painter.drawButton(buttonsPO[0], buttonsPO[1], 8, buttonsPO[2], 2547, reinforceSelection == 3);
    }

    /**
     * 请求军情数据(每次固定请求50条)
     */
    private static void requestReinforce(int kind, long unid, int page, int rows) {
        // Stores the kind and send time first, so `onServerReply` and the refresh limit in
        // `update` can read them.
        requestKind = kind;
        requestTime = GameStateMachine.getCurrentTime();
        String request = "reqArmyAction";
        // The message is one byte 7, the unit key as a long, the block index as a short and 50 as
        // a short. Example: catalog page 11 sends block 2.
        BinaryStore.create("reqArmyAction");
        BinaryStore.writeByte(request, (byte) 7);
        BinaryStore.writeLong(request, unid);
        BinaryStore.writeShort(request, (short) page);
        BinaryStore.writeShort(request, (short) 50);
        byte[] data = BinaryStore.toBytes(request);
        BinaryStore.release(request);
        // The builder is released before sending, because the bytes were already copied out by
        // `toBytes`.
        NetSender.send((short) 5632, data);
        Painter.showLoading(TextRes.translate(1, "di_\u8054\u7f51\u519b\u60c5\u83b7\u53d6", null));
    }

    /**
     * 解析服务器返回的军情数据
     */
    public static void onServerReply(String reply) {
        // Loads the reply into `ArmyData` and closes the dialog. Only a kind-0 request rebuilds
        // the menu list here, while other lists wait for the `consumeLoaded` check in `update`.
        ArmyData.load(reply);
        Painter.setDialogActive(false);
        if (requestKind == 0) {
            refreshMenuList();
        }
    }
}
