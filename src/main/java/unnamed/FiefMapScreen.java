/*
 * Runs a scrollable map of one fief: a city at a fixed map point and a 4 by 6 grid of building
 * slots, with key and touch selection, scrolling, a small side panel listing generals, troops or
 * prisoners, and several sub-screens. enterMap or refresh must run first, because loadLayout fills
 * the lock, state and level tables and the image sizes that update and draw index and use. Each
 * frame, update reads input and dispatches on the static mode field, moving selRow/selCol and
 * scrollX/scrollY. draw then renders according to the same mode. A selRow of -1 stands for the
 * city, and slotX/slotY turn a row and column into a screen point by subtracting the current
 * scroll.
 */
package unnamed;

public class FiefMapScreen {

    /**
     * Screen and text sizes are read once, when the class initialises, so later size changes are
     * not picked up here.
     */
    private static int screenWidth = ScreenUtil.getWidth();
    private static int screenHeight = ScreenUtil.getHeight();
    private static int textHeight = TextMetrics.fontHeight();
    /**
     * mapData holds BuildingData.indexOf(mapId) and is the handle every BuildingData query in this
     * class receives; the two must be set together.
     */
    public static long mapId;
    private static int mapData;
    /**
     * Selects what update and draw handle: 0 map, 1 menu list, 2 map drawn with no update, 3
     * battle menu, 4 sub-screen chosen by subScreen, 5 side list, 6 and 7 battle screens, 8
     * rewards.
     */
    static int mode;
    static String layoutKey = "fiefMap";
    private static int initialLayer = 1;
    /**
     * Scroll offsets in layout pixels. loadLayout and every mode-0 update clamp them so the screen
     * stays inside the layout, and both are pushed back to the layout via Fonts.setScrollX/Y.
     */
    private static int scrollX = 0;
    private static int scrollY = 0;
    /**
     * Sizes of images 189 (slot tile), 466 (badge frame) and 467 (level frame), read in
     * loadLayout; hit tests and placements below depend on them.
     */
    private static int cellWidth;
    private static int cellHeight;
    private static int badgeWidth;
    private static int badgeHeight;
    private static int iconWidth;
    private static int iconHeight;
    /**
     * touchX/touchY hold the pointer position of the previous frame during a press and are -1 when
     * no press is in progress; downX/downY and touchTime record where and when the press began.
     */
    private static int touchX = -1;
    private static int touchY = -1;
    private static long touchTime = 0L;
    private static int downX = -1;
    private static int downY = -1;
    /**
     * Set to 1 on frames where a drag or a held direction key scrolls the map; it hides the
     * overlay and blocks the menu and button branches.
     */
    private static int dragging = 0;
    /**
     * -1 when no tap is pending; any other value means the next frame with no pointer (pointerX ==
     * -1) opens the current selection.
     */
    private static int selectedIndex = -1;
    /**
     * Reset to -1 by every key press; once a hold has stored a time, holding longer than 100 ms
     * scrolls 20 pixels per frame.
     */
    private static long keyHoldTime = 0L;
    /**
     * Per-slot building sprites are named with this prefix plus the slot id, for example
     * "buildShow7".
     */
    private static String buildPrefix = "buildShow";
    /**
     * selRow -1 means the city; otherwise rows 0 to 3 and selCol 0 to 5 index slotIds.
     */
    private static int selRow = -1;
    private static int selCol;
    /**
     * Slot ids per row and column, as passed to BuildingData.findBuilding; id 0 is used for the
     * city.
     */
    private static byte[][] slotIds = new byte[][]{{13, 14, 15, 16, 17, 18}, {1, 2, 3, 4, 5, 6}, {7, 8, 9, 10, 11, 12}, {19, 20, 21, 22, 23, 24}};
    /**
     * Map coordinates of column 0 in each row; column c sits slotDx*c further left and slotDy*c
     * further down. Example: row 1, column 2 is at (750 - 124, 240 + 66) = (626, 306).
     */
    private static short[][] slotPositions = new short[][]{{685, 207}, {750, 240}, {880, 306}, {945, 339}};
    /**
     * slotLevels keeps the last seen BuildingData.getState value of each slot and slotTypes its
     * getLevel value; drawEndSprites compares the live values against them to detect a change.
     */
    private static byte[][] slotLevels;
    private static byte[][] slotTypes;
    /**
     * The same last seen state, for the city's building at index 0.
     */
    private static int cityLevel;
    /**
     * True when a slot's id is at or above BuildingData.unlockedSlots() or its lock flag is 1;
     * locked slots cannot be selected and are drawn with image 194.
     */
    private static boolean[][] slotLocked;
    private static short slotDx = 62;
    private static short slotDy = 33;
    /**
     * Enables the HUD, badges, level icons and progress bars; cleared on frames where the map is
     * being dragged.
     */
    private static boolean showOverlay;
    /**
     * Cleared at the start of draw and set only by drawMap, so isRendered tells whether the map
     * was drawn in the last frame.
     */
    private static boolean visible;
    /**
     * uiMode mirrors script flag 6 and viewMode script flag 2; updateModeFlags re-reads both every
     * update.
     */
    private static int uiMode;
    private static int viewMode;
    private static boolean canInteract;
    private static boolean showActions;
    private static boolean showExtraButton;
    private static boolean showPopupButton;
    /**
     * Parallel to iconKeys: getSlotIcon uses iconValues[i] for a building type equal to
     * iconKeys[i] when it falls back from BuildingData.typeSprite.
     */
    private static short[] iconValues = new short[]{1268, 1270, 1273, 1269, 1271, 1272, 1275, 1274};
    private static byte[] iconKeys = new byte[]{0, 1, 2, 3, 4, 5, 6, 8};
    /**
     * Code given to setState: 21 and 22 hand input to BattleReset and the fief list, and any other
     * value opens the build panel.
     */
    private static int subScreen;
    private static String menuListKey = "fiefMenuList";
    /**
     * -1 shows the side panel with its rows, 0 means the page list is open, and -2 is the
     * collapsed panel.
     */
    private static int popupState = -1;
    /**
     * Page names of the side panel; popupSelection indexes this array.
     */
    private static String[] popupItems = new String[]{
            I18n.translate(710, "di_将领", null),
            I18n.translate(711, "di_闲兵", null),
            I18n.translate(945, "di_伤兵", null),
            I18n.translate(1982, "di_标题俘虏", null)};
    private static String listKey = "keyList";
    private static int popupSelection;
    /**
     * Panel geometry, set on the first updatePopup call, which it detects by popupWidth still
     * being 0.
     */
    private static int popupX;
    private static int popupY;
    private static int popupWidth;
    private static int popupHeight;
    /**
     * popupCount, rowWidth and rowHeight are written by drawPopup and read by updatePopup for its
     * hit tests, so they describe the rows drawn in the previous frame.
     */
    private static int popupCount;
    private static int rowWidth;
    private static int rowHeight;
    /**
     * Time of the last panel interaction; once popupDelay ms have passed on a page other than 0,
     * the panel collapses.
     */
    private static long popupTime;
    private static long popupDelay = 3000L;

    /**
     * Switches to another fief and rebuilds the screen from scratch.
     */
    public static void enterMap(long id) {

        mapId = id;
        // mapData must be set before loadLayout, which queries BuildingData with it for every
        // slot.
        mapData = BuildingData.indexOf(id);
        CityBuildMenu.setSeed(mapId);
        loadLayout();
        // Restarts the collapse timer so the side panel starts expanded.
        popupTime = GameStateMachine.getCurrentTime();
        Battle.init(4, false);
        Battle.reset();
        Battle.refresh();
        DialogManager.reset();
        DialogManager.setVisible(false);
    }

    /**
     * Reloads the layout and HUD for the current fief without changing its id or calling
     * Battle.init.
     */
    public static void refresh() {

        loadLayout();
        Battle.refresh();
        DialogManager.reset();
        DialogManager.setVisible(false);
    }

    /**
     * Changes only the fief id and its index; nothing is reloaded until enterMap or refresh runs.
     */
    public static void setMap(long id) {

        mapId = id;
        mapData = BuildingData.indexOf(id);
    }

    public static int getMapData() {

        return mapData;
    }

    /**
     * Logic for one frame. While a message is showing, nothing else in the labelled block runs.
     * The menuBlock label lets a blocking battle state skip the rest of mode-0 handling, while the
     * ad checks after the block still run every frame.
     */
    public static void update() {

        updateModeFlags();
        menuBlock:
        {
            if (Painter.messageShowing) {
                // A non-negative result means the message was answered, so the dialog flag is
                // cleared.
                if (Painter.updateMessage() >= 0) {
                    Painter.setDialogShown(false);
                }
            } else if (mode == 0) {
                long now = GameStateMachine.getCurrentTime();
                showOverlay = true;
                Fonts.updateLayout(layoutKey);
                int layoutWidth = Fonts.layoutWidth(layoutKey);
                int layoutHeight = Fonts.layoutHeight(layoutKey);
                // The selection's screen point is taken before any input this frame changes scroll
                // or selection; the centring branch below relies on this frame-start value.
                int selX = slotX(selRow, selCol);
                int selY = slotY(selRow, selCol);
                // Read as button rectangles: index 0 and index 4 are the x values of two buttons
                // that share y, width and height at indices 1 to 3.
                int[] buttons = Battle.getButtonRects();
                if (dragging == 0) {
                    if (ChatPanel.updateChat() == 0) {
                        // With a request pending and network state 1, the request is marked with
                        // state 2, sent again, and a "fetching info" message is shown.
                        if (BattleScreen.pendingRequestId() != -1L && Battle.pollNetworkState() == 1) {
                            BattleScreen.setRequestState((byte) 2);
                            BattleScreen.sendRequest();
                            Painter.showMessage(I18n.translate(55, "di_联网获取信息", null));
                        }

                        // Skips keys, clamping and layout updates for this frame, but not the ad
                        // checks after the block.
                        if (Battle.getBlockingState() == 1) {
                            break menuBlock;
                        }

                        Battle.updateButtons();
                        Battle.update(1);
                        Battle.updateExtras();
                        // A result of 0 or more means the page list is open, so later frames go to
                        // mode 5, where only updatePopup runs.
                        if (updatePopup() >= 0) {
                            mode = 5;
                        }

                        int action;
                        // Menu actions arrive offset by 100, and values below 100 are ignored.
                        // Actions 0 and 1 open sub-screens 21 and 22. Actions 2 to 4 switch the
                        // global state, storing the current state first so the target can return
                        // to it.
                        if ((action = Battle.pollMenuAction()) >= 100) {
                            action -= 100;
                            if (action == 0) {
                                GameStateMachine.setPreviousState(GameStateMachine.getState());
                                BattleReset.open(mapId);
                                setState(21);
                            } else if (action == 1) {
                                CityBuildMenu.setupListMode(0, 0);
                                setState(22);
                            } else if (action == 2) {
                                GameStateMachine.setPreviousState(GameStateMachine.getState());
                                GameStateMachine.setState(8);
                                AlertScreen.open();
                            } else if (action == 3) {
                                GameStateMachine.setPreviousState(GameStateMachine.getState());
                                GameStateMachine.setState(42);
                                EffectReset.reset();
                                EffectReset.setPage(3);
                            } else if (action == 4) {
                                GameStateMachine.setPreviousState(GameStateMachine.getState());
                                GameStateMachine.setState(60);
                                CampScreen.open(0, 0);
                            }
                        }
                    }

                    // When the selection has scrolled out of view, pick the visible slot closest to the screen centre
                    int centerX = screenWidth / 2;
                    int centerY = screenHeight / 2;
                    // 2000 is the starting bound, replaced by the city only when it tests fully
                    // inside; a slot wins only when it is strictly closer, so on a tie the earlier
                    // candidate stays.
                    int bestDistance = 2000;
                    if (ScreenUtil.intersect(selX, selY + cellHeight / 2, 5, 5, 30, 30, screenWidth - 60, screenHeight - 60) == 1) {
                        int cityX = slotX(-1, 0);
                        int cityY = slotY(-1, 0);
                        if (ScreenUtil.intersect(cityX - cellWidth / 2, cityY, cellWidth, cellHeight, 30, 30, screenWidth - 60, screenHeight - 60) == 2) {
                            // Distance is the sum of the x and y gaps. Example: centre (240, 160)
                            // and a point at (300, 200) give 60 + 40 = 100.
                            bestDistance = MathUtils.absValue(cityX - centerX) + MathUtils.absValue(cityY - centerY);
                            selRow = -1;
                        }

                        for (int row = 0; row < slotIds.length; ++row) {
                            for (int col = 0; col < slotIds[row].length; ++col) {
                                int x = slotX(row, col);
                                int y = slotY(row, col);
                                // Candidates must be unlocked and their tile rectangle must test
                                // as 2 against a screen area inset 30 pixels on each side.
                                if (!slotLocked[row][col] && ScreenUtil.intersect(x - cellWidth / 2, y, cellWidth, cellHeight, 30, 30, screenWidth - 60, screenHeight - 60) == 2) {
                                    int distance = MathUtils.absValue(x - centerX) + MathUtils.absValue(y - centerY);
                                    if (distance < bestDistance) {
                                        bestDistance = distance;
                                        selRow = row;
                                        selCol = col;
                                    }
                                }
                            }
                        }
                    }
                }

                // Keys and touch are handled only while the chat status is 0.
                if (ChatPanel.chatStatus() == 0) {
                    // Held keys 4 and 8 scroll horizontally and held keys 1 and 2 vertically, 20
                    // pixels per frame. Holds are tested first, so a key counted as held on a
                    // frame never reaches its press branch on that frame.
                    if (Input.isKeyHeld(4)) {
                        // The first held frame only records the time; scrolling starts once more
                        // than 100 ms have passed.
                        if (keyHoldTime == -1L) {
                            keyHoldTime = now;
                        } else if (now - keyHoldTime > 100L) {
                            scrollX = scrollX - 20;
                            dragging = 1;
                        }
                    } else if (Input.isKeyHeld(8)) {
                        if (keyHoldTime == -1L) {
                            keyHoldTime = now;
                        } else if (now - keyHoldTime > 100L) {
                            scrollX = scrollX + 20;
                            dragging = 1;
                        }
                    } else if (Input.isKeyHeld(1)) {
                        if (keyHoldTime == -1L) {
                            keyHoldTime = now;
                        } else if (now - keyHoldTime > 100L) {
                            scrollY = scrollY - 20;
                            dragging = 1;
                        }
                    } else if (Input.isKeyHeld(2)) {
                        if (keyHoldTime == -1L) {
                            keyHoldTime = now;
                        } else if (now - keyHoldTime > 100L) {
                            scrollY = scrollY + 20;
                            dragging = 1;
                        }
                    } else if (Input.isKeyPressed(4)) {
                        keyHoldTime = -1L;
                        // Row 0 cannot step up with this key. selectSlot moves only to an unlocked
                        // slot that tests fully on screen, so the building looked up below may be
                        // the unchanged selection; state 2 plays the menu sound.
                        if (selRow > 0) {
                            selectSlot(selRow - 1, selCol);
                            int index = BuildingData.findBuilding(mapData, slotIds[selRow][selCol]);
                            if (BuildingData.getState(mapData, index) == 2) {
                                Audio.play(1, 1, "menu.mid", 1);
                            }
                        }
                    } else if (Input.isKeyPressed(8)) {
                        keyHoldTime = -1L;
                        // From the city, selRow is -1 and the target is row 0. If selectSlot
                        // refuses, selRow stays -1 and building index 0 (the city) is checked.
                        if (selRow < slotIds.length - 1) {
                            selectSlot(selRow + 1, selCol);
                            int index = selRow == -1 ? 0 : BuildingData.findBuilding(mapData, slotIds[selRow][selCol]);
                            if (BuildingData.getState(mapData, index) == 2) {
                                Audio.play(1, 1, "menu.mid", 1);
                            }
                        }
                    } else if (Input.isKeyPressed(1)) {
                        keyHoldTime = -1L;
                        // Column 0 steps onto the city. The city keeps selCol at 0, so pressing
                        // again stays on it.
                        if (selCol == 0) {
                            selRow = -1;
                            if (BuildingData.getState(mapData, 0) == 2) {
                                Audio.play(1, 1, "menu.mid", 1);
                            }
                        } else if (selCol > 0 && selRow >= 0) {
                            selectSlot(selRow, selCol - 1);
                            int index = BuildingData.findBuilding(mapData, slotIds[selRow][selCol]);
                            if (BuildingData.getState(mapData, index) == 2) {
                                Audio.play(1, 1, "menu.mid", 1);
                            }
                        }
                    } else if (Input.isKeyPressed(2)) {
                        keyHoldTime = -1L;
                        // From the city this jumps straight to row 1 at the current column, with
                        // no lock or visibility check.
                        if (selRow == -1) {
                            selRow = 1;
                            if (BuildingData.getState(mapData, 0) == 2) {
                                Audio.play(1, 1, "menu.mid", 1);
                            }
                        } else if (selCol < slotIds[selRow].length - 1) {
                            selectSlot(selRow, selCol + 1);
                            int index = BuildingData.findBuilding(mapData, slotIds[selRow][selCol]);
                            if (BuildingData.getState(mapData, index) == 2) {
                                Audio.play(1, 1, "menu.mid", 1);
                            }
                        }
                    } else if (Input.isKeyPressed(65536)) {
                        // Centre the view on the selection; open it if it was already fully visible
                        int mapX = selX + scrollX;
                        int mapY = selY + scrollY;
                        scrollX = mapX - screenWidth / 2;
                        scrollY = mapY + cellHeight / 2 - screenHeight / 2;
                        if (scrollX < 0) {
                            scrollX = 0;
                        }

                        if (scrollX + screenWidth > layoutWidth) {
                            scrollX = layoutWidth - screenWidth;
                        }

                        if (scrollY < 0) {
                            scrollY = 0;
                        }

                        if (scrollY + screenHeight > layoutHeight) {
                            scrollY = layoutHeight - screenHeight;
                        }

                        // Tested with the frame-start selX/selY, so whether the selection opens
                        // depends on where it was before this press re-centred the view.
                        if (ScreenUtil.intersect(selX - cellWidth, selY, cellWidth << 1, cellHeight, 0, 0, screenWidth, screenHeight) != 1) {
                            setState(0);
                        }
                    } else if (dragging == 0 && (Input.isKeyPressed(131072) || Input.isPointerIn(1, buttons[0], buttons[1], buttons[2], buttons[3]))) {
                        mode = 3;
                        Battle.openMenu();
                    } else if (dragging == 0 && (Input.isKeyPressed(262144) || Input.isPointerIn(1, buttons[4], buttons[1], buttons[2], buttons[3]))) {
                        if (GameStateMachine.getState() == 13) {
                            LoadingScreen.open(2);
                        }
                    } else if (dragging == 0 && Input.isKeyPressed(8192)) {
                        // Key 8192 cycles script flag 6 through 0, 1, 2 and back to 0;
                        // updateModeFlags reads that flag as uiMode on the next frame.
                        int flag = GameScriptManager.getFlag(6);
                        if (++flag > 2) {
                            flag = 0;
                        }

                        GameScriptManager.setFlag(6, flag);
                    } else {
                        // With no key this frame, dragging is cleared and set again only while the
                        // pointer test with code 8 over the whole screen succeeds.
                        dragging = 0;
                        int pointerX = Input.pointerX();
                        int pointerY = Input.pointerY();
                        if (Input.isPointerIn(8, 0, 0, screenWidth, screenHeight)) {
                            dragging = 1;
                            // On the first frame of a press, the start point and time are stored
                            // and the press point is tested against the lower half of each
                            // unlocked tile. break leaves only the column loop, so a hit in a
                            // later row overrides an earlier one.
                            if (touchX == -1) {
                                touchX = pointerX;
                                touchY = pointerY;
                                downX = pointerX;
                                downY = pointerY;
                                touchTime = now;

                                for (int row = 0; row < slotIds.length; ++row) {
                                    for (int col = 0; col < slotIds[row].length; ++col) {
                                        if (ScreenUtil.intersect(slotX(row, col) - cellWidth / 2, slotY(row, col) + cellHeight / 4, cellWidth, cellHeight / 2, downX, downY, 1, 1) != 1
                                                && !slotLocked[row][col]) {
                                            selectedIndex = col;
                                            selRow = row;
                                            selCol = col;
                                            break;
                                        }
                                    }
                                }
                            } else {
                                // On later frames the map moves by the pointer's movement since
                                // the last frame. Example: a finger moving 10 pixels left raises
                                // scrollX by 10.
                                scrollX += touchX - pointerX;
                                scrollY += touchY - pointerY;
                                touchX = pointerX;
                                touchY = pointerY;
                            }

                            // A long press or a drag is not a tap
                            if (now - touchTime >= 200L) {
                                selectedIndex = -1;
                            }

                            // Moving more than 50 pixels on either axis from the press point
                            // cancels the pending tap.
                            if (MathUtils.absValue(pointerX - downX) > 50 || MathUtils.absValue(pointerY - downY) > 50) {
                                selectedIndex = -1;
                            }
                        } else {
                            // Pointer is no longer down: the drag ends and the release is
                            // examined.
                            touchX = -1;
                            touchY = -1;
                            // A pending tap with no pointer present opens the selection through
                            // setState(0).
                            if (selectedIndex != -1 && pointerX == -1) {
                                setState(0);
                                selectedIndex = -1;
                            } else if (Input.isPointerIn(1, slotX(-1, 0) - cellWidth, slotY(-1, 0), cellWidth << 1, 110)) {
                                selectedIndex = 0;
                                selRow = -1;
                                selCol = 0;
                                if (BuildingData.getState(mapData, 0) == 2) {
                                    Audio.play(1, 1, "menu.mid", 1);
                                }
                            } else {
                                // A release inside the lower half of an unlocked tile selects that
                                // slot and leaves a pending tap; break leaves only the column
                                // loop.
                                for (int row = 0; row < slotIds.length; ++row) {
                                    for (int col = 0; col < slotIds[row].length; ++col) {
                                        if (!slotLocked[row][col] && Input.isPointerReleasedIn(1, slotX(row, col) - cellWidth / 2, slotY(row, col) + cellHeight / 4, cellWidth, cellHeight / 2)) {
                                            downX = pointerX;
                                            downY = pointerY;
                                            selectedIndex = col;
                                            selRow = row;
                                            selCol = col;
                                            int index = BuildingData.findBuilding(mapData, slotIds[selRow][selCol]);
                                            if (BuildingData.getState(mapData, index) == 2) {
                                                Audio.play(1, 1, "menu.mid", 1);
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // The HUD and badges are hidden while the map moves.
                if (dragging == 1) {
                    showOverlay = false;
                }

                // Clamped again, because held keys and drags above can push the scroll past the
                // layout edges.
                if (scrollX < 0) {
                    scrollX = 0;
                }

                if (scrollX + screenWidth > layoutWidth) {
                    scrollX = layoutWidth - screenWidth;
                }

                if (scrollY < 0) {
                    scrollY = 0;
                }

                if (scrollY + screenHeight > layoutHeight) {
                    scrollY = layoutHeight - screenHeight;
                }

                // The clamped scroll is pushed to the layout before it is applied, then both
                // selection sprites advance one animation step.
                Fonts.setScrollX(layoutKey, scrollX);
                Fonts.setScrollY(layoutKey, scrollY);
                Fonts.applyLayout(layoutKey);
                Fonts.animate("bSelect");
                Fonts.animate("bSelect1");
                if (!DialogManager.isActive()) {
                    DialogManager.setActive(true);
                }
            } else if (mode == 1) {
                if (ChatModule.pollEvent(menuListKey, 3).endsWith("2")) {
                    int item;
                    if ((item = ((int[]) null)[ChatModule.getSelectedIndex(menuListKey)]) != 0
                            && item != 1
                            && item != 2
                            && item != 3
                            && item != 4
                            && item != 5
                            && item != 6
                            && item == 7) {

                        mode = 0;
                        showOverlay = true;
                    }

                    // Input is cleared after a list event so the same tap is not also read on the
                    // next frame.
                    Input.clear();
                }
            } else if (mode != 2) {
                if (mode == 3) {
                    // A result of -1 from the battle menu returns to the map.
                    if (Battle.updateMenu() == -1) {
                        mode = 0;
                    }
                } else if (mode == 4) {
                    if (subScreen == 21) {
                        int result;
                        // BattleReset: 0 closes it; 1 also opens the city build menu on tab 2 for
                        // this fief, in global state 12.
                        if ((result = BattleReset.update()) == 0) {
                            mode = 0;
                        } else if (result == 1) {
                            mode = 0;
                            GameStateMachine.setPreviousState(GameStateMachine.getState());
                            CityBuildMenu.reset2();
                            CityBuildMenu.setSeed(mapId);
                            GameStateMachine.setState(12);
                            CityBuildMenu.setTab(2);
                        }
                    } else if (subScreen == 22) {
                        int result;
                        // Fief list: 1 switches to the chosen fief. If the row is outside the id
                        // list, the first id is used, and enterMap runs only when the id differs.
                        if ((result = CityBuildMenu.handleListInput()) == 0) {
                            mode = 0;
                        } else if (result == 1) {
                            mode = 0;
                            int row = CityBuildMenu.getSelectedRow();
                            long id = BuildingData.idAt(0);
                            if (row < BuildingData.allIds().length) {
                                id = BuildingData.idAt(row);
                            }

                            if (id != mapId) {
                                enterMap(id);
                            }
                        }
                    } else if (CityBuildMenu.updateBuildPanel() == 0) {
                        mode = 0;
                    }
                } else if (mode == 5) {
                    // The side list runs on its own until updatePopup reports -1.
                    if (updatePopup() == -1) {
                        mode = 0;
                    }
                } else if (mode == 6) {
                    BattleScreen.update();
                } else if (mode == 7) {
                    BattleScreen.updateResult();
                } else if (mode == 8 && RewardManager.refreshRewards() == -1) {
                    mode = 0;
                }
            }
        }

        // Ad panels are checked after every mode: trigger 2 always, trigger 6 for ranks 5 to 9,
        // and trigger 7 for ranks 10 to 15 unless the channel is "txdt". A trigger puts the screen
        // back in mode 0.
        if (AdPanel.checkTrigger((byte) 2)) {
            mode = 0;
        } else {
            if (GameState.getRank() >= 5 && GameState.getRank() < 10) {
                if (AdPanel.checkTrigger((byte) 6)) {
                    mode = 0;
                    return;
                }
            } else if (GameState.getRank() >= 10 && GameState.getRank() < 16 && !PlatformInfo.getChannel().equals("txdt")) {
                if (AdPanel.checkTrigger((byte) 7)) {
                    mode = 0;
                    return;
                }
            }
        }
    }

    /**
     * Every mode except 8 draws the map first and then its own layer; dialogs and the message box
     * are drawn last, on top.
     */
    public static void draw() {

        visible = false;
        DialogManager.beginDraw();
        if (mode == 0) {
            drawMap();
        } else if (mode == 1) {
            drawMap();
            short[] bounds = ChatModule.getBounds(menuListKey);
            Painter.drawFrame(4, bounds[0] - 5, bounds[1] - 5, bounds[2] + 10, bounds[3] + 10);
            ChatModule.draw(menuListKey, true);
        } else if (mode == 2) {
            drawMap();
        } else if (mode == 3) {
            drawMap();
            if (!Painter.messageShowing) {
                Battle.drawMenu();
            }
        } else if (mode == 4) {
            drawMap();
            if (subScreen == 21) {
                BattleReset.draw();
            } else if (subScreen == 22) {
                CityBuildMenu.drawItemList();
            } else {
                CityBuildMenu.renderBuildMenu();
            }
        } else if (mode == 5) {
            drawMap();
        } else if (mode == 6) {
            drawMap();
            BattleScreen.draw();
        } else if (mode == 7) {
            drawMap();
            BattleScreen.drawResult();
        } else if (mode == 8) {
            // Mode 8 polls rewards instead of drawing the map, so visible stays false for that
            // frame.
            RewardManager.pollRewards();
        }

        DialogManager.draw(1);
        if (Painter.messageShowing) {
            Painter.drawMessage();
        }
    }

    /**
     * Deactivates the 24 grid slot sprites; the city's "buildShow0" sprite is not included.
     */
    public static void hideSprites() {

        for (int row = 0; row < slotIds.length; ++row) {
            for (int col = 0; col < slotIds[row].length; ++col) {
                Fonts.setActive(buildPrefix + slotIds[row][col], false);
            }
        }
    }

    /**
     * Resets the screen to mode 0. The image sizes are read before the selection sprite is placed,
     * because its position uses cellHeight.
     */
    private static void loadLayout() {

        mode = 0;
        cellWidth = Fonts.imageWidth(189, 0);
        cellHeight = Fonts.imageHeight(189, 0);
        badgeWidth = Fonts.imageWidth(466, 0);
        badgeHeight = Fonts.imageHeight(466, 0);
        iconWidth = Fonts.imageWidth(467, 0);
        iconHeight = Fonts.imageHeight(467, 0);
        // The layout keeps its own scroll, which is read back and clamped before the layout is
        // initialised.
        Fonts.loadLayout(layoutKey, initialLayer, 540, 100);
        scrollX = Fonts.getScrollX(layoutKey);
        scrollY = Fonts.getScrollY(layoutKey);
        int layoutWidth = Fonts.layoutWidth(layoutKey);
        int layoutHeight = Fonts.layoutHeight(layoutKey);
        if (scrollX < 0) {
            scrollX = 0;
        }

        if (scrollX + screenWidth > layoutWidth) {
            scrollX = layoutWidth - screenWidth;
        }

        if (scrollY < 0) {
            scrollY = 0;
        }

        if (scrollY + screenHeight > layoutHeight) {
            scrollY = layoutHeight - screenHeight;
        }

        Fonts.setScrollX(layoutKey, scrollX);
        Fonts.setScrollY(layoutKey, scrollY);
        Fonts.initLayout(layoutKey);
        // Starts at row 1, column 0; drawMap moves both selection sprites every frame.
        Fonts.createSprite("bSelect", 155, slotPositions[1][0] - scrollX, slotPositions[1][1] + cellHeight / 2 - scrollY);
        Fonts.setAction("bSelect", 3, -1);
        Fonts.createSprite("bSelect1", 155, 0, 0);
        Fonts.setAction("bSelect1", 0, -1);
        // Sized from row 0; every row of slotIds has 6 columns.
        slotLocked = new boolean[slotIds.length][slotIds[0].length];
        slotLevels = new byte[slotIds.length][slotIds[0].length];
        slotTypes = new byte[slotIds.length][slotIds[0].length];

        for (int row = 0; row < slotIds.length; ++row) {
            for (int col = 0; col < slotIds[row].length; ++col) {
                int index = BuildingData.findBuilding(mapData, slotIds[row][col]);
                // Example: if unlockedSlots() returns 10, ids 10 to 24 are locked, so row 2 keeps
                // only ids 7 to 9 open, along with row 1.
                slotLocked[row][col] = slotIds[row][col] >= BuildingData.unlockedSlots() || BuildingData.getLockFlag(mapData, index) == 1;
                if (!slotLocked[row][col]) {
                    // Baseline values, so drawEndSprites does not play a finish animation just
                    // because the screen was entered.
                    slotLevels[row][col] = (byte) BuildingData.getState(mapData, index);
                    slotTypes[row][col] = BuildingData.getLevel(mapData, index);
                }
            }
        }

        cityLevel = BuildingData.getState(mapData, 0);

        // Preloads building sprites for slot ids 0 up to buildingCount - 1.
        for (int i = 0; i < BuildingData.buildingCount; ++i) {
            showSlotInfo(i);
        }

        badgeWidth = Fonts.imageWidth(466, 0);
        badgeHeight = Fonts.imageHeight(466, 0);
        Battle.loadResources();
        showOverlay = true;
    }

    /**
     * The city is drawn at the fixed map point (812, 258), then the slots row by row, so later
     * slots overlap earlier ones. The HUD comes last.
     */
    private static void drawMap() {

        visible = true;
        Fonts.prepareLayout(layoutKey);
        Fonts.drawLayout(layoutKey, screenWidth, screenHeight);
        boolean citySelected = selRow == -1;
        int cityX = 812 - scrollX;
        int cityY = 258 - scrollY;
        drawLabel(0, cityX, cityY);
        // The city badge sits 110 + 32 pixels plus its own height above the city point.
        drawBadge(0, cityX - badgeWidth / 2, cityY - 110 - 32 - badgeHeight, citySelected);
        drawIcon(cityX - iconWidth / 2, cityY - iconHeight - 7, BuildingData.getLevel(mapData, 0), citySelected);
        int cityState;
        // States 2 and 3 show a progress bar.
        if ((cityState = BuildingData.getState(mapData, 0)) == 2 || cityState == 3) {
            drawProgress(-1, -1);
        }

        drawEndSprites(-1, -1);
        // The city marker uses action 6, while slots use action 4; bSelect1 floats 20 pixels
        // higher.
        if (citySelected) {
            Fonts.setPosition("bSelect", cityX, cityY - 55 + 7);
            Fonts.setAction("bSelect", 6, -1);
            Fonts.drawSprite("bSelect", 0);
            Fonts.setPosition("bSelect1", cityX, cityY - 55 - 20);
            if (viewMode != 2) {
                Fonts.drawSprite("bSelect1", 0);
            }
        }

        for (int row = 0; row < slotIds.length; ++row) {
            for (int col = 0; col < slotIds[row].length; ++col) {
                boolean selected = row == selRow && col == selCol;
                // Same formula as slotX/slotY, with the same scroll subtracted.
                int x = slotPositions[row][0] - slotDx * col - scrollX;
                int y = slotPositions[row][1] + slotDy * col - scrollY;
                // Slots whose rectangle tests as 1 are skipped. The rectangle is two cell widths
                // wide, because each tile is drawn as two images, the second one cellWidth to the
                // left.
                if (ScreenUtil.intersect(x - cellWidth, y, cellWidth << 1, cellHeight, 0, 0, screenWidth, screenHeight) != 1) {
                    if (slotLocked[row][col]) {
                        Fonts.drawImage(194, x, y, 0);
                        Fonts.drawImage(194, x - cellWidth, y, 2);
                    } else {
                        Fonts.drawImage(189, x, y, 0);
                        Fonts.drawImage(189, x - cellWidth, y, 2);
                        int index = BuildingData.findBuilding(mapData, slotIds[row][col]);
                        byte type = BuildingData.getType(mapData, index);
                        byte level = BuildingData.getLevel(mapData, index);
                        int state = BuildingData.getState(mapData, index);
                        int badgeX = x - badgeWidth / 2;
                        int badgeY = y - 20 - badgeHeight;
                        // State 0 draws only the tile; state 1 adds the building label; states 2
                        // and 3 add the label and a progress bar.
                        if (state != 0) {
                            if (state == 1) {
                                drawLabel(slotIds[row][col], x, y + cellHeight - 5);
                            } else if (state == 2 || state == 3) {
                                drawLabel(slotIds[row][col], x, y + cellHeight - 5);
                                drawProgress(row, col);
                            }
                        }

                        // Badge and level icon appear only for a non-empty slot while the overlay
                        // is on.
                        if (state != 0 && showOverlay) {
                            drawBadge(type, badgeX, badgeY, selected);
                            drawIcon(x - iconWidth / 2, y + cellHeight - iconHeight - 7, level, selected);
                        }

                        drawEndSprites(row, col);
                        // Recruit and research sprites are named by building index; a load result
                        // of 0 sets their looping action, and they are deactivated when the
                        // condition no longer holds.
                        String recruitName = "buildShowSprrecruite" + index;
                        if (BuildingData.getRecruit(mapData, index) != null) {
                            if (Fonts.loadSprite(recruitName, 3031, 0, 0, false) == 0) {
                                Fonts.setAction(recruitName, 0, -1);
                            }

                            Fonts.animate(recruitName);
                            Fonts.setPosition(recruitName, x, y + cellHeight / 2);
                            Fonts.drawSprite(recruitName, 0);
                        } else {
                            Fonts.setActive(recruitName, false);
                        }

                        String researchName = "buildShowSprresearch" + index;
                        if (BuildingData.isResearching(BuildingData.getResearchTime(mapData, index))) {
                            if (Fonts.loadSprite(researchName, 3032, 0, 0, false) == 0) {
                                Fonts.setAction(researchName, 0, -1);
                            }

                            Fonts.animate(researchName);
                            Fonts.setPosition(researchName, x, y + cellHeight / 2);
                            Fonts.drawSprite(researchName, 0);
                        } else {
                            Fonts.setActive(researchName, false);
                        }
                    }

                    // The marker is drawn right after the selected slot, so slots drawn later can
                    // cover it.
                    if (selected) {
                        Fonts.setAction("bSelect", 4, -1);
                        int markerX = slotX(selRow, selCol) + 5;
                        int markerY = slotY(selRow, selCol) + cellHeight / 2 - 3;
                        Fonts.setPosition("bSelect", markerX, markerY);
                        Fonts.setPosition("bSelect1", markerX, markerY - 20);
                        Fonts.drawSprite("bSelect", 0);
                        if (viewMode != 2) {
                            Fonts.drawSprite("bSelect1", 0);
                        }
                    }
                }
            }
        }

        // The HUD is drawn only with the overlay on and a chat status other than 1; the chat
        // itself is drawn whenever the overlay is on.
        if (showOverlay) {
            if (ChatPanel.chatStatus() != 1) {
                Battle.drawBar(1);
                if (showActions) {
                    Battle.drawActions();
                    if (BattleScreen.pendingRequestId() != -1L) {
                        Battle.drawNetworkIcon();
                    }
                }

                // Reward icons are shown for channel "txdt" except sub-channel "txdtSG".
                if (PlatformInfo.getChannel().equals("txdt") && !PlatformInfo.getSubChannel().equals("txdtSG")) {
                    RewardManager.drawRewardIcons();
                }

                Battle.drawButtons();
                if (showExtraButton) {
                    Battle.drawExtraButton();
                }

                // Title image 3001 in mode 0 and 1762 in any other mode.
                int titleImage = 3001;
                if (mode != 0) {
                    titleImage = 1762;
                }

                Battle.drawTitle(2998, titleImage, true);
                if (showPopupButton) {
                    drawPopup();
                }

                Battle.drawOverlay();
            }

            ChatPanel.drawChat();
        }
    }

    public static boolean isRendered() {
        return visible;
    }

    /**
     * Recomputes four flags every frame, starting from false. In mode 3 with a non-zero viewMode
     * they all stay false. Otherwise, uiMode and viewMode both other than 2 enable interaction and
     * actions, and uiMode 0 with viewMode other than 2 also enables the extra and side-panel
     * buttons. Example: uiMode 1 and viewMode 0 show actions but no side panel.
     */
    static void updateModeFlags() {

        uiMode = GameScriptManager.getFlag(6);
        viewMode = GameScriptManager.getFlag(2);
        canInteract = false;
        showActions = false;
        showExtraButton = false;
        showPopupButton = false;
        if (mode == 3 && viewMode != 0) {
            return;
        }

        if (uiMode != 2 && viewMode != 2) {
            canInteract = true;
        }

        if (uiMode != 2 && viewMode != 2) {
            showActions = true;
        }

        if (uiMode == 0 && viewMode != 2) {
            showExtraButton = true;
        }

        if (uiMode == 0 && viewMode != 2) {
            showPopupButton = true;
        }
    }

    static boolean canInteract() {
        return canInteract;
    }

    /**
     * Row -1 means the city. Two sprites named "buildShowSpr" plus the slot id plus 0 or 1 are
     * drawn at the building's base, followed by a bar and a time text.
     */
    private static void drawProgress(int row, int col) {

        if (showOverlay) {
            int lastState = cityLevel;
            int x = 812 - scrollX;
            int baseY;
            int barY = (baseY = 258 - scrollY - 110) - 32 - badgeHeight;
            int index = 0;
            byte slotId = 0;
            if (row != -1) {
                x = slotPositions[row][0] - slotDx * col - scrollX;
                barY = (baseY = slotPositions[row][1] + slotDy * col - scrollY) - 20 - badgeHeight;
                index = BuildingData.findBuilding(mapData, slotIds[row][col]);
                slotId = slotIds[row][col];
                lastState = slotLevels[row][col];
            }

            int state = BuildingData.getState(mapData, index);
            byte type = BuildingData.getType(mapData, index);
            byte level = BuildingData.getLevel(mapData, index);

            for (int i = 0; i < 2; ++i) {
                String name = "buildShowSpr" + slotId + i;
                Fonts.createSprite(name, 428, 0, 0);
                // When a sprite reports state 1, its action is set again: sprite 0 gets action 1
                // if the cached state is 0 and action 2 otherwise, and sprite 1 gets action 0.
                if (Fonts.getSpriteState(name) == 1) {
                    if (lastState == 0) {
                        Fonts.setAction(name, i == 0 ? 1 : 0, -1);
                    } else {
                        Fonts.setAction(name, i == 0 ? 2 : 0, -1);
                    }
                }

                Fonts.setPosition(name, x, baseY + cellHeight);
                Fonts.animate(name);
                Fonts.drawSprite(name, 0);
            }

            // In state 2 the total is the build time of the next level; in state 3 it is the
            // current level's time, halved. Example: a build time of 200 s and 50 s elapsed give
            // 75 in state 2; in state 3 the total is 100 and the bar shows 50.
            int total = BuildingData.buildTime(type, level + (state == 3 ? 0 : 1));
            int elapsed = BuildingData.getBuildElapsed(mapData, index) / 1000;
            if (state == 3) {
                total /= 2;
            }

            Painter.drawProgressBar(x - cellWidth / 2, barY + badgeHeight + 2, cellWidth, (state == 2 ? total - elapsed : elapsed) * 100 / total, 3);
            // The time is centred as if it were 8 characters of font 6 wide.
            Painter.drawTime((long) elapsed, 6, x - (Painter.charWidth(6) << 3) / 2, barY + badgeHeight + 2 + 4);
        }
    }

    /**
     * Detects a state change against the cached value and plays one-shot sprites named "endSpr"
     * plus row plus column plus 0 or 1; the city uses "endSpr-1-1". The cache is updated right
     * away, so each change plays once.
     */
    private static void drawEndSprites(int row, int col) {

        String name = "endSpr" + row + col;
        int x = 812 - scrollX;
        int y = 258 - scrollY - 110;
        int lastState = cityLevel;
        byte lastLevel = 0;
        int index = 0;
        byte slotId = 0;
        int state = BuildingData.getState(mapData, 0);
        if (row != -1) {
            x = slotPositions[row][0] - slotDx * col - scrollX;
            y = slotPositions[row][1] + slotDy * col - scrollY;
            lastState = slotLevels[row][col];
            lastLevel = slotTypes[row][col];
            index = BuildingData.findBuilding(mapData, slotIds[row][col]);
            slotId = slotIds[row][col];
            state = BuildingData.getState(mapData, index);
        }

        // Play the finish animation once when the state of a building changes
        if (lastState != state) {
            // Only when the previous state was 2 and the level differs from the cached slotTypes
            // value (0 for the city), a sound plays, the second sprite starts, and the building
            // sprite is rebuilt for its type with action min(level, 4).
            if (lastState == 2 && lastLevel != BuildingData.getLevel(mapData, index)) {
                Audio.play(1, 1, "choose.mp3", 1);
                Fonts.createSprite(name + 1, 428, 0, 0);
                Fonts.setAction(name + 1, 4, 0);
                byte type = BuildingData.getType(mapData, index);
                Fonts.createSprite(buildPrefix + slotId, getSlotIcon(type), 0, 0);
                byte level;
                if ((level = BuildingData.getLevel(mapData, index)) >= 4) {
                    level = 4;
                }

                Fonts.setAction(buildPrefix + slotId, level, -1);
            }

            // The first sprite plays on any state change.
            Fonts.createSprite(name + 0, 428, 0, 0);
            Fonts.setAction(name + 0, 3, 0);
            if (row != -1) {
                slotLevels[row][col] = (byte) state;
            } else {
                cityLevel = state;
            }
        }

        for (int i = 0; i < 2; ++i) {
            // A sprite is drawn only while it reports state 0, and it is deactivated once
            // animating makes it report 1, ending the one-shot.
            if (Fonts.getSpriteState(name + i) == 0) {
                Fonts.setPosition(name + i, x, y + cellHeight);
                Fonts.drawSprite(name + i, 0);
                Fonts.animate(name + i);
                if (Fonts.getSpriteState(name + i) == 1) {
                    Fonts.setActive(name + i, false);
                }
            }
        }
    }

    /**
     * With a non-zero viewMode, badges are shown only for the selected building; the type's image
     * is centred inside frame 466.
     */
    private static void drawBadge(int type, int x, int y, boolean selected) {

        if (viewMode != 0 && !selected) {
            return;
        }

        Fonts.drawImage(466, x, y, 0);
        int image = BuildingData.badgeSprite(type);
        Fonts.drawImage(image, x + (badgeWidth - Fonts.imageWidth(image, 0)) / 2, y + (badgeHeight - Fonts.imageHeight(image, 0)) / 2, 0);
    }

    /**
     * Loads or refreshes the building sprite of a slot id, only when its research time is 0 or
     * more. Load results 0 and 2 both set the action to levelFrame(level) - 1 and count as
     * success; every other case returns false.
     */
    private static boolean showSlotInfo(int slotId) {
        int result = -1;
        int index = BuildingData.findBuilding(mapData, slotId);
        if (BuildingData.getResearchTime(mapData, index) >= 0L) {
            byte spriteSlot = BuildingData.getSlotId(mapData, index);
            byte type = BuildingData.getType(mapData, index);
            byte level = BuildingData.getLevel(mapData, index);
            String name = buildPrefix + spriteSlot;
            int icon = getSlotIcon(type);
            result = Fonts.loadSprite(name, icon, 0, 0, true);
            Fonts.setImage(name, icon);
            int frame = BuildingData.levelFrame(level) - 1;
            if (result == 0) {
                Fonts.setAction(name, frame, -1);
            } else if (result == 1) {
                ScreenUtil.log("");
            } else if (result == 2) {
                Fonts.setAction(name, frame, -1);
            }
        }

        return result == 0 || result == 2;
    }

    /**
     * Uses BuildingData.typeSprite unless that image is missing or viewMode is 2, then looks the
     * type up in iconKeys. Example: type 8 maps to 1274; a type not in iconKeys keeps the
     * typeSprite value.
     */
    private static int getSlotIcon(int type) {
        int sprite;
        if (!Fonts.hasImage(sprite = BuildingData.typeSprite(type)) || viewMode == 2) {
            for (int i = 0; i < iconKeys.length; ++i) {
                if (iconKeys[i] == type) {
                    sprite = iconValues[i];
                }
            }
        }

        return sprite;
    }

    /**
     * Runs showSlotInfo on every draw, so the sprite's image and frame follow type and level
     * changes, and draws it only when that succeeded.
     */
    private static void drawLabel(int slotId, int x, int y) {
        String name = buildPrefix + slotId;
        if (showSlotInfo(slotId)) {
            Fonts.setPosition(name, x, y);
            Fonts.animate(name);
            Fonts.drawSprite(name, 0);
        }

    }

    /**
     * Hidden for unselected buildings when viewMode is non-zero. The number is centred in frame
     * 467. Example: iconWidth 30 and a number 12 wide put it at x + 9.
     */
    private static void drawIcon(int x, int y, int level, boolean selected) {

        if (viewMode != 0 && !selected) {
            return;
        }
        Fonts.drawImage(467, x, y, 0);
        int height = Painter.charHeight(6);
        int width = Painter.numberWidth(6, level);
        Painter.drawNumber(6, level, -1, x + (iconWidth - width) / 2, y + (iconHeight - height) / 2, true);
    }

    /**
     * Enters mode 4. For 21 and 22 the callers have already prepared the sub-screen. Otherwise the
     * build panel opens for the selected building (index 0 for the city), unless the slot is
     * locked, which leaves mode 0. Previous state 13 is stored so the panel can return.
     */
    private static void setState(int screen) {

        subScreen = screen;
        mode = 4;
        if (subScreen != 21 && subScreen != 22) {
            int index = 0;
            if (selRow >= 0) {
                index = BuildingData.findBuilding(mapData, slotIds[selRow][selCol]);
            }

            if (selRow >= 0 && slotLocked[selRow][selCol]) {
                mode = 0;
                return;
            }

            CityBuildMenu.cleanup();
            CityBuildMenu.updateState(mapId, index);
            GameStateMachine.setPreviousState(13);
        }
    }

    /**
     * The city's x is 812, the same as in drawMap.
     */
    private static int slotX(int row, int col) {
        return row == -1 ? 812 - scrollX : slotPositions[row][0] - slotDx * col - scrollX;
    }

    /**
     * The city's point here is 148, which is 110 above the 258 that drawMap uses for drawing the
     * city.
     */
    private static int slotY(int row, int col) {
        return row == -1 ? 148 - scrollY : slotPositions[row][1] + slotDy * col - scrollY;
    }

    /**
     * Moves the selection only to an unlocked slot whose lower half tests as 2 against the screen.
     * It returns false when the selection moved and true when it was refused; the callers ignore
     * the result.
     */
    private static boolean selectSlot(int row, int col) {
        GameStateMachine.getCurrentTime();
        int x = slotX(row, col);
        int y = slotY(row, col);
        if (!slotLocked[row][col] && ScreenUtil.intersect(x - cellWidth / 2, y + cellHeight / 2, cellWidth, cellHeight / 2, 0, 0, screenWidth, screenHeight) == 2) {
            selRow = row;
            selCol = col;
            return false;
        } else {
            return true;
        }
    }

    /**
     * Runs the side panel and returns popupState. A tap on the panel toggles the page list. Key
     * 32768 cycles pages. With the panel expanded, a tap on a drawn row opens the city build menu.
     * update switches to mode 5 while the result is 0 or more.
     */
    static int updatePopup() {
        long now = GameStateMachine.getCurrentTime();
        if (popupWidth == 0) {
            popupWidth = 60;
            popupHeight = Fonts.imageHeight(1919, 0);
            popupX = screenWidth - popupWidth;
            popupY = screenHeight / 3;
        }

        boolean rowClicked = false;
        if (showPopupButton && Input.isPointerIn(1, popupX, popupY, popupWidth, popupHeight)) {
            if (popupState == -1) {
                popupState = 0;
                ChatModule.create(listKey, true);
                // The list is 80 pixels wide, right-aligned under the panel, with one line of font
                // 17 per page.
                ChatModule.setBounds(listKey, popupX + popupWidth - 80, popupY + popupHeight, 80, Painter.lineHeight(17) * popupItems.length);

                for (int i = 0; i < popupItems.length; ++i) {
                    String item = popupItems[i];
                    Widgets.createLabel(item, 0, -1, -1, item, 80);
                    ChatModule.addItem(listKey, item);
                }

                ChatModule.setSelectedIndex(listKey, popupSelection);
            } else {
                popupState = -1;
                popupTime = now;
            }

            Input.clear();
        } else if (popupState == -1 || popupState == -2) {
            if (Input.isKeyPressed(32768)) {
                ++popupSelection;
                if (popupSelection >= popupItems.length) {
                    popupSelection = 0;
                }

                popupState = -1;
                popupTime = now;
            } else if (popupState == -1) {
                long[] generals = GeneralRegistry.listGenerals(mapId, popupSelection == 0 ? 0 : 1);
                // With page 0 and no generals, the placeholder row opens the build menu on tab 2.
                // Script mode 1 uses MapScreen's id instead of this fief's.
                if (popupSelection == 0 && generals.length == 0) {
                    if (showPopupButton && Input.isPointerIn(1, screenWidth - rowWidth, popupY + popupHeight, rowWidth, rowHeight)) {
                        GameStateMachine.setPreviousState(GameStateMachine.getState());
                        CityBuildMenu.reset2();
                        if (GameScriptManager.getMode() == 1) {
                            CityBuildMenu.setSeed(MapScreen.getMapId());
                        } else {
                            CityBuildMenu.setSeed(mapId);
                        }

                        GameStateMachine.setState(12);
                        CityBuildMenu.setTab(2);
                        popupState = -1;
                        Input.clear();
                        return popupState;
                    }
                } else if (showPopupButton) {
                    // Hit-tests the popupCount rows from the previous frame's drawPopup, stacked
                    // under the panel.
                    for (int i = 0; i < popupCount; ++i) {
                        if (Input.isPointerIn(1, screenWidth - rowWidth, popupY + popupHeight + rowHeight * i, rowWidth, rowHeight)) {
                            rowClicked = true;
                            Input.clear();
                            break;
                        }
                    }
                }
            }
        }

        if (popupState == 0) {
            // In the list, key 8 closes it, a list event ending in "2" confirms, and any tap
            // closes it. The selected index is copied before the tap check, so the choice survives
            // the close.
            if (Input.isKeyPressed(8)) {
                popupState = -1;
                Input.clear();
                popupTime = now;
            } else {
                String event = ChatModule.pollEvent(listKey, 3);
                popupSelection = ChatModule.getSelectedIndex(listKey);
                if (event.endsWith("2")) {
                    popupState = -1;
                    popupTime = now;
                }

                if (Input.isPointerIn(1, 0, 0, screenWidth, screenHeight)) {
                    popupState = -1;
                    Input.clear();
                }
            }
        } else if (now - popupTime >= popupDelay && popupSelection != 0) {
            // Collapse the panel after a while when it is not on the first page
            popupState = -2;
        }

        // A row tap opens the city build menu in state 12, on tab 2 plus the page number (pages 0
        // to 3 give tabs 2 to 5).
        if (rowClicked) {
            popupState = -1;
            popupTime = now;
            GameStateMachine.setPreviousState(GameStateMachine.getState());
            CityBuildMenu.reset2();
            if (GameScriptManager.getMode() == 1) {
                CityBuildMenu.setSeed(MapScreen.getMapId());
            } else {
                CityBuildMenu.setSeed(mapId);
            }

            GameStateMachine.setState(12);
            if (popupSelection == 0) {
                CityBuildMenu.setTab(2);
            } else if (popupSelection == 1) {
                CityBuildMenu.setTab(3);
            } else if (popupSelection == 2) {
                CityBuildMenu.setTab(4);
            } else if (popupSelection == 3) {
                CityBuildMenu.setTab(5);
            }
        }

        return popupState;
    }

    /**
     * Draws the collapsed panel at the right edge with arrow 1933, or the full panel with the
     * current page name. An open list draws every page with a frame around the selected one. In
     * state -1 the page's rows are drawn, and popupCount and the row size used by updatePopup are
     * recorded.
     */
    static void drawPopup() {
        int arrowWidth = Fonts.imageWidth(1932, 0);
        int arrowHeight = Fonts.imageHeight(1932, 0);
        int markerX = popupX;
        if (popupState == -2) {
            int collapsedX;
            markerX = collapsedX = screenWidth - arrowWidth - 5;
            Battle.drawPanel(collapsedX, popupY, popupWidth);
            Fonts.drawImage(1933, screenWidth - arrowWidth - 5, popupY + (popupHeight - arrowHeight) / 2, 0);
        } else {
            int arrowX = popupX + 3;
            Battle.drawPanel(popupX, popupY, popupWidth);
            Fonts.drawImage(1932, arrowX, popupY + (popupHeight - arrowHeight) / 2, 0);
            Painter.drawText(popupItems[popupSelection], arrowX + arrowWidth + 5, popupY + (popupHeight - textHeight) / 2, 11599837, 0, 0);
            if (popupState == 0) {
                short[] bounds = ChatModule.getBounds(listKey);
                Painter.drawFrame(9, bounds[0], bounds[1], bounds[2], bounds[3]);
                int lineHeight = Painter.lineHeight(17);
                int lineY = bounds[1];

                for (int i = 0; i < popupItems.length; ++i) {
                    String item = popupItems[i];
                    int itemWidth = TextMetrics.stringWidth(item);
                    Painter.drawText(item, bounds[0] + (bounds[2] - itemWidth) / 2, lineY + (lineHeight - textHeight) / 2, 15785089, 3348224, 0);
                    if (i == popupSelection) {
                        Painter.drawFrame(3, bounds[0] - 1, lineY - 3, bounds[2] + 2, lineHeight + 6);
                    }

                    lineY += lineHeight;
                }
            } else if (popupState == -1) {
                popupCount = 0;
                Painter.charWidth(9);
                Painter.charHeight(9);
                int digitHeight = Painter.charHeight(6);
                // Pages 1 and 2 list idle and wounded troops; pages 0 and 3 list generals from
                // registry group 0 or 1.
                if (popupSelection != 0 && popupSelection != 3) {
                    if (popupSelection == 1 || popupSelection == 2) {
                        byte[] troops = popupSelection == 1 ? BuildingData.idleTroops(mapData) : BuildingData.woundedTroops(mapData);
                        int rowY = popupY + popupHeight;
                        if (troops.length != 0) {
                            for (int i = 0; i < troops.length; ++i) {
                                // popupCount also counts the row that holds the "more" image, so
                                // three rows can be tapped when more than two exist.
                                popupCount = i + 1;
                                int rowX = screenWidth - rowWidth;
                                // Only two rows fit; the third shows a "more" marker
                                if (i > 1) {
                                    Fonts.drawImage(1966, rowX + (rowWidth - Fonts.imageWidth(1966, 0)) / 2, rowY, 0);
                                    break;
                                }

                                // Every troop row has the size of its icon; rowWidth and rowHeight
                                // are overwritten per row, so the last drawn icon sets the
                                // hit-test size.
                                short icon = Painter.iconSprite(TroopDefs.iconOf(troops[i]), 0);
                                int count = popupSelection == 1 ? BuildingData.idleTroopCount(mapData, troops[i]) : BuildingData.woundedTroopCount(mapData, troops[i]);
                                rowWidth = Fonts.imageWidth(icon, 0);
                                rowHeight = Fonts.imageHeight(icon, 0);
                                Fonts.drawImage(icon, rowX, rowY, 0);
                                Painter.drawNumber(6, count, -1, rowX + 2, rowY + rowHeight - digitHeight, true);
                                rowY += rowHeight;
                            }
                        } else {
                            Fonts.drawImage(1965, popupX + (popupWidth - Fonts.imageWidth(1965, 0)) / 2, rowY, 0);
                        }
                    }
                } else {
                    long[] generals;
                    if ((generals = GeneralRegistry.listGenerals(mapId, popupSelection == 0 ? 0 : 1)).length != 0) {
                        for (int i = 0; i < generals.length; ++i) {
                            short icon = Painter.iconSprite(GeneralRegistry.generalIcon(popupSelection == 0 ? 0 : 1, GeneralRegistry.findGeneral(popupSelection == 0 ? 0 : 1, generals[i])), 0);
                            // rowY uses the row height held from the previous row or frame,
                            // because it is read before this icon's size is stored.
                            int rowY = popupY + popupHeight + rowHeight * i;
                            popupCount = i + 1;
                            rowWidth = Fonts.imageWidth(icon, 0);
                            rowHeight = Fonts.imageHeight(icon, 0);
                            int rowX = screenWidth - rowWidth;
                            if (i > 1) {
                                Fonts.drawImage(1966, rowX + (rowWidth - Fonts.imageWidth(1966, 0)) / 2, rowY, 0);
                                break;
                            }

                            Fonts.drawImage(icon, rowX, rowY, 0);
                            if (popupSelection == 0) {
                                // Only generals on page 0 show a count.
                                Painter.drawNumber(6, DataTables.getCount(generals[i]), -1, rowX + 2, rowY + rowHeight - digitHeight, true);
                            }
                        }
                    } else {
                        // Empty pages show 1967 on page 0 and 1965 otherwise; the row size is set
                        // to this image so updatePopup's placeholder hit test on page 0 matches
                        // it.
                        int image = popupSelection == 0 ? 1967 : 1965;
                        int imageX = popupX + (popupWidth - Fonts.imageWidth(image, 0)) / 2;
                        int imageY = popupY + popupHeight;
                        rowWidth = Fonts.imageWidth(image, 0);
                        rowHeight = Fonts.imageHeight(image, 0);
                        Fonts.drawImage(image, imageX, imageY, 0);
                        Fonts.imageWidth(image, 0);
                        Fonts.imageHeight(image, 0);
                    }
                }
            }
        }

        // In script mode 0, a marker is drawn at the left edge of the panel, collapsed or not.
        if (GameScriptManager.getMode() == 0) {
            Painter.drawMarker(11, 9, markerX - 8, popupY - 1);
        }
    }
}
