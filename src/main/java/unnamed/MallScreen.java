/*
 * Runs a paged shop screen. open lays out fixed rectangles and creates an eight-tab menu and a
 * scrolling goods list. update handles input each frame and moves between numbered phases, paint
 * draws whichever phase is current, and parseGoods stores server replies. Goods are fetched per
 * category and page with requestGoods and cached in parallel arrays indexed by category 1 to 8,
 * while category 9 fills a separate set of silver arrays. All state is static, so open must run
 * before update or paint.
 */
package unnamed;

/**
 * Holds no instance state: every member is static and shared by all callers. The list for a
 * category is rebuilt from the cache at once on a tab switch, or after its reply when the category
 * has no cached page. Focus among the list and the buttons is one code in selectedTab, which both
 * the input handling and the drawing read.
 */
public class MallScreen {
    /**
     * Outer dialog rectangle {x, y, width, height}, centered on the screen by open.
     */
    private static short[] panelRect;
    /**
     * Inner rectangle inside frameRect, below the tab strip and inset 5 pixels on each side; its
     * top is where the balance strip is drawn.
     */
    private static short[] listRect;
    /**
     * Content frame {x, y, width, height}: 10 pixels in from the panel and one font height below
     * its top, leaving room underneath for the bottom button row.
     */
    private static short[] frameRect;
    /**
     * Set to 1 by open; update and paint do their per-phase work only while it is 1.
     */
    private static byte screenState;
    /**
     * Current phase: 2 is the main list, 4 and 26 a buy dialog, 20 a message, 22 its follow-up, 24
     * a charge session and 25 the silver list. update and paint branch on the same values, so a
     * new phase needs a case in both.
     */
    private static byte screenPhase;
    private static int screenWidth = ScreenUtil.getWidth();
    private static int screenHeight = ScreenUtil.getHeight();
    /**
     * Computed once when the class loads: on a 240-pixel-wide screen it is 5, on 480 it is 10.
     * Every button is widened by twice this value.
     */
    private static int uiScale = 5 * MallScreen.screenWidth / 240;
    private static String mallKey = "MallPanel";
    /**
     * A focus code, not a menu tab: 0 and 6 are the two right-hand buttons, 1 the goods list, 2
     * the previous-page button, 3 the next-page button, 5 the left arrow, and 4 does nothing.
     * Confirming runs the action tied to the code.
     */
    private static int selectedTab;
    /**
     * Menu tab seen on the previous frame; -1 makes the next update treat the current tab as new
     * and load it.
     */
    private static int lastTab;
    /**
     * Height of the balance strip above the goods list, two and a half font heights: 40 pixels for
     * a 16-pixel font.
     */
    private static int listGap;
    /**
     * Hit and draw rectangles {x, y, width, height} for the buttons. open fills them in, and
     * update and paintMain both read them, so a tap area always matches its drawn button.
     */
    private static int[] firstTabBounds;
    private static int[] secondTabBounds;
    private static int[] leftArrowBounds;
    private static int[] categoryBounds;
    private static int[] itemBounds;
    private static int[] pageBounds;
    private static String listKey = "malllist";
    /**
     * Row height in pixels, used both when rows are added to the list and when each row is drawn;
     * open sets it to 60.
     */
    private static int itemRowHeight;
    /**
     * Row focused in the goods list, decoded from the list's update result. paintMain highlights
     * it only while selectedTab is 1.
     */
    private static int selectedRow;
    /**
     * The page requested for the main list. It is shared by all eight categories and is set on a
     * tab switch to the page shown for the new tab.
     */
    private static int currentPage;
    /**
     * Item counts of the last page received for categories 1 to 8. The show methods add this many
     * rows, so the count matches the cached arrays for that category.
     */
    private static int categorySize1;
    private static int categorySize2;
    private static int categorySize3;
    private static int categorySize4;
    private static int categorySize5;
    private static int categorySize6;
    private static int categorySize7;
    private static int categorySize8;
    /**
     * Item count of the last category 9 reply.
     */
    private static int silverItemCount;
    /**
     * Category shown in the main list, always the menu tab plus one. It is 0 until the first tab
     * change is seen.
     */
    private static int selectedCategory;
    /**
     * Index into the cached arrays of the item the buy dialog opens. It comes from the list's own
     * selection, not from selectedRow.
     */
    private static int selectedItem;
    /**
     * True from a page request in update until parseGoods stores a category reply. While it is
     * set, the loading indicator shows and an empty list reads as loading.
     */
    private static boolean needsRefresh;
    /**
     * Whether each category lacks a cached page. paintMain recomputes these every frame, so update
     * works with the values from the last paint when it guards page changes and decides on
     * loading.
     */
    private static boolean categoryEmpty1;
    private static boolean categoryEmpty2;
    private static boolean categoryEmpty3;
    private static boolean categoryEmpty4;
    private static boolean categoryEmpty5;
    private static boolean categoryEmpty6;
    private static boolean categoryEmpty7;
    private static boolean categoryEmpty8;
    /**
     * Image drawn at both page buttons of the silver list, with last draw argument 0 at one and 2
     * at the other.
     */
    private static short pageTitleId = 4468;
    /**
     * One pair of ids per menu tab, passed to MenuLoader.addTab in tab order; row t belongs to
     * category t + 1.
     */
    private static short[][] categoryIds = {{2367, 2366}, {2373, 2372}, {2129, 2128}, {2162, 2156}, {2161, 2155}, {2160, 2154},
            {2229, 2228}, {3231, 3232}};
    /**
     * Key of the list that holds category 9 rows; comListKey names the button bar beside it.
     */
    private static String itemListKey = "itemlistsilvermall";
    private static String comListKey = "comlistsilvermall";
    /**
     * Focus in the silver phase: 0 is the item list, 1 the button bar.
     */
    private static int silverTabMode;
    /**
     * Set when a silver page is requested. paint clears it whenever silver arrays exist. While set
     * it shows loading and the page text reads 0/0.
     */
    private static boolean silverPageDirty;
    /**
     * Silver page used for page commands; paint copies it from the reply, so the next step starts
     * from the page the server sent.
     */
    private static int silverPage;
    // per category: {total pages, current page}
    private static short[][] categoryCounts;
    /**
     * Cache of goods with one row per category. The five arrays are parallel: goodIds[c][i],
     * goodValues[c][i], goodNameIds[c][i], goodPriceTexts[c][i] and goodExtras[c][i] all describe
     * one item. A null row means that category has not been received since open.
     */
    private static long[][] goodIds;
    private static int[][] goodValues;
    private static short[][] goodNameIds;
    /**
     * Price per item, drawn after the price label and passed to the buy dialog. An item with a
     * positive goodExtras value also shows that second amount beside a second image.
     */
    private static short[][] goodPriceTexts;
    private static short[][] goodExtras;
    // {total pages, current page}
    private static short[] silverPageCounts;
    /**
     * Parallel arrays for the category 9 page, all sized to the reply's item count.
     */
    private static long[] silverIds;
    private static int[] silverValues;
    private static short[] silverNameIds;
    private static short[] silverExtras;
    private static short[] silverCounts;

    /**
     * Resets the cache and computes every rectangle from the current screen and panel size.
     * categoryCounts and the goods arrays are nulled, so the next reply makes parseGoods allocate
     * them again. The categorySize counts are left as they are.
     */
    public static void open() {
        screenState = 1;
        categoryCounts = null;
        goodIds = null;
        goodValues = null;
        goodNameIds = null;
        goodPriceTexts = null;
        goodExtras = null;
        // Paging restarts at page 1, and rows are 60 pixels high.
        currentPage = 1;
        itemRowHeight = 60;
        int buttonHeight = Painter.getFrameSize(8);
        // On a 240-pixel-wide screen uiScale is 5, so each button is 40 + 10 = 50 pixels wide.
        int buttonWidth = 40 + 2 * uiScale;
        int tabHeight = Fonts.getImageHeight(1876, 0);
        int width = ScreenUtil.getWidth();
        int height = ScreenUtil.getHeight();
        // Only the length of this array is used: it sets how many tabs are added below, one per
        // row of categoryIds.
        String[] tabNames = {"\u70ed\u5356", "\u7279\u4ef7", "\u88c5\u5907", "\u751f\u4ea7", "\u52a0\u901f", "\u5b9d\u7269",
                "\u5b9d\u7bb1", "\u5176\u4ed6"};
        short[] panelSize = DialogManager.getPanelSize();
        short panelWidth = panelSize[0];
        short panelHeight = panelSize[1];
        // Centers the panel: a 200-wide panel on a 240-wide screen starts at x = 20.
        panelRect = new short[]{(short) ((width - panelWidth) / 2), (short) ((height - panelHeight) / 2), panelWidth, panelHeight};
        // The frame height leaves out two font heights, 4 pixels, the button height and 5 more, so
        // the bottom button row fits under it. A panel 300 high with a 16-pixel font and 20-pixel
        // buttons gives 300 - 32 - 4 - 20 - 5 = 239.
        frameRect = new short[]{(short) (panelRect[0] + 10), (short) (panelRect[1] + ConfigLoader.getFontHeight() + 10),
                (short) (panelRect[2] - 20),
                (short) (panelRect[3] - 2 * ConfigLoader.getFontHeight() - 4 - buttonHeight - 5)};
        // Places the list below the tab strip's image height plus 5, and makes it 10 pixels
        // narrower and shorter than the frame less that height.
        listRect = new short[]{(short) (frameRect[0] + 5), (short) (frameRect[1] + tabHeight + 5), (short) (frameRect[2] - 10),
                (short) (frameRect[3] - tabHeight - 10)};
        // Spreads four button widths over the frame with three equal gaps: a 220-wide frame with
        // 50-wide buttons gives (220 - 200) / 3 = 6.
        int buttonGap = (frameRect[2] - buttonWidth * 4) / 3;
        listGap = 5 * ConfigLoader.getFontHeight() / 2;
        // First y of the scrolling goods list, below the balance strip plus 5 pixels.
        int listTop = listRect[1] + listGap + 5;
        // The y expression reduces to (2 * frame top + listGap) / 2, which is frame top plus half
        // the strip height. With top 100 and listGap 40 it is 120, which puts the button inside
        // the balance strip at the frame's right edge.
        firstTabBounds = new int[]{frameRect[0] + frameRect[2] - buttonWidth - 10,
                (2 * (frameRect[1] - ConfigLoader.getFontHeight()) + 4 * ConfigLoader.getFontHeight() + listGap
                        - 2 * ConfigLoader.getFontHeight()) / 2, buttonWidth, buttonHeight};
        // Same x as the first button, placed one button height plus 2 pixels below it.
        secondTabBounds = new int[]{frameRect[0] + frameRect[2] - buttonWidth - 10,
                (2 * (frameRect[1] - ConfigLoader.getFontHeight()) + 4 * ConfigLoader.getFontHeight() + listGap
                        - 2 * ConfigLoader.getFontHeight()) / 2 + buttonHeight + 2, buttonWidth, buttonHeight};
        // The bottom row sits 3 pixels below the frame. The left arrow is at the frame's right
        // edge. The other three start at the left edge, and each one is shifted by one more
        // buttonWidth plus buttonGap.
        leftArrowBounds = new int[]{(short) (frameRect[0] + frameRect[2] - (40 + 2 * uiScale) - 2),
                (short) (frameRect[1] + frameRect[3] + 3), (short) buttonWidth, (short) buttonHeight};
        categoryBounds = new int[]{(short) (frameRect[0] + 5), (short) (frameRect[1] + frameRect[3] + 3), (short) buttonWidth,
                (short) buttonHeight};
        itemBounds = new int[]{(short) (frameRect[0] + 5 + buttonWidth + buttonGap), (short) (frameRect[1] + frameRect[3] + 3),
                (short) buttonWidth, (short) buttonHeight};
        pageBounds = new int[]{(short) (frameRect[0] + 5 + buttonWidth * 2 + buttonGap * 2),
                (short) (frameRect[1] + frameRect[3] + 3), (short) buttonWidth, (short) buttonHeight};
        // Creates the tab menu over the frame and adds one tab per category, in the order of
        // categoryIds.
        MenuLoader.create(mallKey);
        MenuLoader.setBounds(mallKey, frameRect);
        for (int tab = 0; tab < tabNames.length; tab++) {
            MenuLoader.addTab(mallKey, categoryIds[tab], null);
        }
        // CityIndex.init runs before the goods list is created under listKey. The list box is 20
        // pixels narrower than the frame and ends 7 pixels above its bottom.
        CityIndex.init();
        short[] listBounds = {(short) (frameRect[0] + 5), (short) listTop, (short) (frameRect[2] - 20),
                (short) (frameRect[1] + frameRect[3] - listTop - 7)};
        CityIndex.create(listKey, listBounds);
        // Focus starts on button 0 and lastTab is -1, so the first update sees the selected tab as
        // new and loads its category.
        selectedTab = 0;
        selectedRow = 0;
        lastTab = -1;
        DialogManager.prepare();
        // Enters the main phase, which update and paint handle as phase 2.
        screenPhase = 2;
        DialogManager.setOverlay(false);
    }

    /** Opens the mall (the name GeneralPanel's warehouse menu uses). */
    public static void init() {
        open();
    }

    /** One frame of the mall (the name GeneralPanel uses while it hosts the mall). */
    public static void runFrame() {
        update();
    }

    /**
     * Runs one frame of input for the current phase. It returns -1 except in phases 22 and 24,
     * where it passes on the child's result. A shown popup takes all input, so nothing else runs
     * in that frame.
     */
    public static int update() {
        if (Painter.popupShown) {
            // A non-negative popup result means the popup has finished, so the dialog flag is
            // cleared.
            if (Painter.updatePopup() >= 0) {
                Painter.setDialogShown(false);
            }
        } else if (screenState == 1) {
            int result = -1;
            if (screenPhase == 2) {
                // Set when a key or the list confirms in this frame; together with action 2 it
                // fires whatever selectedTab points at.
                int confirmed = 0;
                int action;
                // Input is read only when the painter has no pending action. A pending action 2
                // skips to firing the focused control.
                if ((action = Painter.pollAction()) == 0) {
                    // Checks run in priority order. The left arrow (a tap, key 262144 or top
                    // button 1) focuses 5. Then come the second button, which focuses 6, the two
                    // bottom buttons and the first button. A tap only moves focus and clears
                    // input, so nothing fires in this frame.
                    if (!Input.isTapped(1, leftArrowBounds[0], leftArrowBounds[1], leftArrowBounds[2], leftArrowBounds[3])
                            && !Input.isKeyPressed(262144) && DialogManager.pollTopButton() != 1) {
                        if (!Input.isTapped(1, secondTabBounds[0], secondTabBounds[1], secondTabBounds[2], secondTabBounds[3])
                                && !Input.isKeyPressed(262144) && DialogManager.pollTopButton() != 1) {
                            if (Input.isTapped(1, itemBounds[0], itemBounds[1], itemBounds[2], itemBounds[3])) {
                                selectedTab = 3;
                                Painter.clearAction();
                                Input.clear();
                            } else if (Input.isTapped(1, categoryBounds[0], categoryBounds[1], categoryBounds[2], categoryBounds[3])) {
                                selectedTab = 2;
                                Painter.clearAction();
                                Input.clear();
                            } else if (Input.isTapped(1, firstTabBounds[0], firstTabBounds[1], firstTabBounds[2], firstTabBounds[3])) {
                                selectedTab = 0;
                                Painter.clearAction();
                                Input.clear();
                            } else {
                                // Keys move focus among the buttons only while the list is not
                                // focused; with focus on the list, the list's own update moves it.
                                if (selectedTab != 1) {
                                    // Key 65536 confirms the focused control.
                                    if (Input.isKeyPressed(65536)) {
                                        confirmed = 1;
                                        Input.clear();
                                    } else if (Input.isKeyPressed(1)) {
                                        if (selectedTab == 6) {
                                            selectedTab = 0;
                                        } else if (selectedTab == 5) {
                                            selectedTab = 3;
                                        } else if (selectedTab != 0) {
                                            if (selectedTab == 2) {
                                                if (CityIndex.getCount(listKey) <= 0) {
                                                    selectedTab = 6;
                                                } else {
                                                    selectedTab = 1;
                                                }
                                            } else {
                                                selectedTab--;
                                            }
                                        }
                                        Input.clear();
                                    } else if (Input.isKeyPressed(2)) {
                                        if (selectedTab == 3) {
                                            selectedTab = 5;
                                        } else if (selectedTab == 5) {
                                            selectedTab = 5;
                                        } else if (selectedTab == 0) {
                                            selectedTab = 6;
                                        } else if (selectedTab == 6) {
                                            if (CityIndex.getCount(listKey) <= 0) {
                                                selectedTab = 2;
                                            } else {
                                                selectedTab = 1;
                                            }
                                        } else {
                                            selectedTab++;
                                        }
                                        Input.clear();
                                    }
                                }
                                // Runs in every frame without a button tap, including frames where
                                // a key moved focus, so the menu and list keep their own state
                                // current.
                                MenuLoader.update(mallKey, 3);
                                int tab;
                                // MenuLoader tab t shows category t + 1: tab 0 is category 1, tab
                                // 7 is category 8. A cached category is rebuilt from memory.
                                // Otherwise the list is cleared and page 1 is requested, and
                                // parseGoods fills the list when the reply arrives. currentPage is
                                // set here to the cached page of the new tab, or 1 if none.
                                if ((tab = MenuLoader.getSelected(mallKey)) != lastTab) {
                                    lastTab = tab;
                                    currentPage = categoryCounts != null && categoryCounts[tab + 1] != null ? categoryCounts[tab + 1][1] : 1;
                                    if (tab == 0) {
                                        selectedCategory = 1;
                                        if (goodIds != null) {
                                            if (goodIds[1] == null) {
                                                CityIndex.clear(listKey);
                                                requestGoods(1, 1);
                                            } else {
                                                showHotList();
                                            }
                                        } else {
                                            requestGoods(1, 1);
                                        }
                                    } else if (lastTab == 1) {
                                        selectedCategory = 2;
                                        if (goodIds != null) {
                                            if (goodIds[2] == null) {
                                                CityIndex.clear(listKey);
                                                requestGoods(2, 1);
                                            } else {
                                                showDiscountList();
                                            }
                                        } else {
                                            requestGoods(2, 1);
                                        }
                                    } else if (lastTab == 2) {
                                        selectedCategory = 3;
                                        if (goodIds != null) {
                                            if (goodIds[3] == null) {
                                                CityIndex.clear(listKey);
                                                requestGoods(3, 1);
                                            } else {
                                                showEquipmentList();
                                            }
                                        } else {
                                            requestGoods(3, 1);
                                        }
                                    } else if (lastTab == 3) {
                                        selectedCategory = 4;
                                        if (goodIds != null) {
                                            if (goodIds[4] == null) {
                                                CityIndex.clear(listKey);
                                                requestGoods(4, 1);
                                            } else {
                                                showProductionList();
                                            }
                                        } else {
                                            requestGoods(4, 1);
                                        }
                                    } else if (lastTab == 4) {
                                        selectedCategory = 5;
                                        if (goodIds != null) {
                                            if (goodIds[5] == null) {
                                                CityIndex.clear(listKey);
                                                requestGoods(5, 1);
                                            } else {
                                                showSpeedupList();
                                            }
                                        } else {
                                            requestGoods(5, 1);
                                        }
                                    } else if (lastTab == 5) {
                                        selectedCategory = 6;
                                        if (goodIds != null) {
                                            if (goodIds[6] == null) {
                                                CityIndex.clear(listKey);
                                                requestGoods(6, 1);
                                            } else {
                                                showTreasureList();
                                            }
                                        } else {
                                            requestGoods(6, 1);
                                        }
                                    } else if (lastTab == 6) {
                                        selectedCategory = 7;
                                        if (goodIds != null) {
                                            if (goodIds[7] == null) {
                                                CityIndex.clear(listKey);
                                                requestGoods(7, 1);
                                            } else {
                                                showChestList();
                                            }
                                        } else {
                                            requestGoods(7, 1);
                                        }
                                    } else if (lastTab == 7) {
                                        selectedCategory = 8;
                                        if (goodIds != null) {
                                            if (goodIds[8] != null) {
                                                showOtherList();
                                            } else {
                                                CityIndex.clear(listKey);
                                                requestGoods(8, 1);
                                            }
                                        } else {
                                            requestGoods(8, 1);
                                        }
                                    }
                                }
                                // The list result is decoded below. selectedItem is read
                                // separately, and the buy dialog uses it.
                                selectedRow = CityIndex.update(listKey, 3);
                                selectedItem = CityIndex.getSelected(listKey);
                                // row results: >= 10000 confirmed row, == count past the end, -1 before the start, <= -100 focused row
                                if (CityIndex.getCount(listKey) != 0) {
                                    // For example, 10002 focuses row 2 and fires the buy dialog in
                                    // this frame, while -103 only focuses row 3.
                                    if (selectedRow >= 10000) {
                                        selectedRow -= 10000;
                                        selectedTab = 1;
                                        confirmed = 1;
                                    } else if (selectedRow == CityIndex.getCount(listKey)) {
                                        selectedRow = CityIndex.getCount(listKey) - 1;
                                        selectedTab = 2;
                                    } else if (selectedRow == -1) {
                                        selectedTab = 6;
                                    } else if (selectedRow <= -100) {
                                        selectedRow = -selectedRow - 100;
                                        selectedTab = 1;
                                    }
                                }
                            }
                        } else {
                            selectedTab = 6;
                            Painter.clearAction();
                            Input.clear();
                        }
                    } else {
                        selectedTab = 5;
                        Painter.clearAction();
                        Input.clear();
                    }
                }
                // Fires the focused control on action 2 or on a confirm from this frame.
                if (action == 2 || confirmed != 0) {
                    if (selectedTab == 1) {
                        screenPhase = 4;
                        // Opens the buy dialog with the cached fields of selectedItem in
                        // selectedCategory and switches to phase 4. needsRedraw makes paint draw
                        // the backdrop under the dialog.
                        TransferManager.openBuyDialog(goodNameIds[selectedCategory][selectedItem], goodIds[selectedCategory][selectedItem],
                                goodValues[selectedCategory][selectedItem], goodPriceTexts[selectedCategory][selectedItem],
                                goodExtras[selectedCategory][selectedItem]);
                        DialogManager.needsRedraw = true;
                    } else if (selectedTab == 2) {
                        // Previous page is allowed only when the category has a cached page and
                        // the server page is not 1. The empty check also means categoryCounts is
                        // read only for a category it holds. Counts {4, 3} with currentPage 3
                        // request page 2, clear the list and show loading until parseGoods
                        // answers.
                        if (selectedCategory == 1) {
                            if (!categoryEmpty1 && categoryCounts[selectedCategory][1] != 1) {
                                CityIndex.clear(listKey);
                                needsRefresh = true;
                                if (currentPage > 1) {
                                    currentPage--;
                                }
                                requestGoods(selectedCategory, currentPage);
                            }
                        } else if (selectedCategory == 2) {
                            if (!categoryEmpty2 && categoryCounts[selectedCategory][1] != 1) {
                                CityIndex.clear(listKey);
                                needsRefresh = true;
                                if (currentPage > 1) {
                                    currentPage--;
                                }
                                requestGoods(selectedCategory, currentPage);
                            }
                        } else if (selectedCategory == 3) {
                            if (!categoryEmpty3 && categoryCounts[selectedCategory][1] != 1) {
                                CityIndex.clear(listKey);
                                needsRefresh = true;
                                if (currentPage > 1) {
                                    currentPage--;
                                }
                                requestGoods(selectedCategory, currentPage);
                            }
                        } else if (selectedCategory == 4) {
                            if (!categoryEmpty4 && categoryCounts[selectedCategory][1] != 1) {
                                CityIndex.clear(listKey);
                                needsRefresh = true;
                                if (currentPage > 1) {
                                    currentPage--;
                                }
                                requestGoods(selectedCategory, currentPage);
                            }
                        } else if (selectedCategory == 5) {
                            if (!categoryEmpty5 && categoryCounts[selectedCategory][1] != 1) {
                                CityIndex.clear(listKey);
                                needsRefresh = true;
                                if (currentPage > 1) {
                                    currentPage--;
                                }
                                requestGoods(selectedCategory, currentPage);
                            }
                        } else if (selectedCategory == 6) {
                            if (!categoryEmpty6 && categoryCounts[selectedCategory][1] != 1) {
                                CityIndex.clear(listKey);
                                needsRefresh = true;
                                if (currentPage > 1) {
                                    currentPage--;
                                }
                                requestGoods(selectedCategory, currentPage);
                            }
                        } else if (selectedCategory == 7) {
                            if (!categoryEmpty7 && categoryCounts[selectedCategory][1] != 1) {
                                CityIndex.clear(listKey);
                                needsRefresh = true;
                                if (currentPage > 1) {
                                    currentPage--;
                                }
                                requestGoods(selectedCategory, currentPage);
                            }
                        } else if (selectedCategory == 8 && !categoryEmpty8 && categoryCounts[selectedCategory][1] != 1) {
                            CityIndex.clear(listKey);
                            needsRefresh = true;
                            if (currentPage > 1) {
                                currentPage--;
                            }
                            requestGoods(selectedCategory, currentPage);
                        }
                    } else if (selectedTab == 3) {
                        // Next page is allowed while the server page differs from the total.
                        // Counts {4, 3} with currentPage 3 request page 4, and {4, 4} do nothing.
                        // currentPage is raised only while it is below the total, so a request
                        // never goes past it.
                        if (selectedCategory == 1) {
                            if (!categoryEmpty1 && categoryCounts[selectedCategory][1] != categoryCounts[selectedCategory][0]) {
                                CityIndex.clear(listKey);
                                needsRefresh = true;
                                if (categoryCounts[selectedCategory][0] > currentPage) {
                                    currentPage++;
                                }
                                requestGoods(selectedCategory, currentPage);
                            }
                        } else if (selectedCategory == 2) {
                            if (!categoryEmpty2 && categoryCounts[selectedCategory][1] != categoryCounts[selectedCategory][0]) {
                                CityIndex.clear(listKey);
                                needsRefresh = true;
                                if (categoryCounts[selectedCategory][0] > currentPage) {
                                    currentPage++;
                                }
                                requestGoods(selectedCategory, currentPage);
                            }
                        } else if (selectedCategory == 3) {
                            if (!categoryEmpty3 && categoryCounts[selectedCategory][1] != categoryCounts[selectedCategory][0]) {
                                CityIndex.clear(listKey);
                                needsRefresh = true;
                                if (categoryCounts[selectedCategory][0] > currentPage) {
                                    currentPage++;
                                }
                                requestGoods(selectedCategory, currentPage);
                            }
                        } else if (selectedCategory == 4) {
                            if (!categoryEmpty4 && categoryCounts[selectedCategory][1] != categoryCounts[selectedCategory][0]) {
                                CityIndex.clear(listKey);
                                needsRefresh = true;
                                if (categoryCounts[selectedCategory][0] > currentPage) {
                                    currentPage++;
                                }
                                requestGoods(selectedCategory, currentPage);
                            }
                        } else if (selectedCategory == 5) {
                            if (!categoryEmpty5 && categoryCounts[selectedCategory][1] != categoryCounts[selectedCategory][0]) {
                                CityIndex.clear(listKey);
                                needsRefresh = true;
                                if (categoryCounts[selectedCategory][0] > currentPage) {
                                    currentPage++;
                                }
                                requestGoods(selectedCategory, currentPage);
                            }
                        } else if (selectedCategory == 6) {
                            if (!categoryEmpty6 && categoryCounts[selectedCategory][1] != categoryCounts[selectedCategory][0]) {
                                CityIndex.clear(listKey);
                                needsRefresh = true;
                                if (categoryCounts[selectedCategory][0] > currentPage) {
                                    currentPage++;
                                }
                                requestGoods(selectedCategory, currentPage);
                            }
                        } else if (selectedCategory == 7) {
                            if (!categoryEmpty7 && categoryCounts[selectedCategory][1] != categoryCounts[selectedCategory][0]) {
                                CityIndex.clear(listKey);
                                needsRefresh = true;
                                if (categoryCounts[selectedCategory][0] > currentPage) {
                                    currentPage++;
                                }
                                requestGoods(selectedCategory, currentPage);
                            }
                        } else if (selectedCategory == 8 && !categoryEmpty8
                                && categoryCounts[selectedCategory][1] != categoryCounts[selectedCategory][0]) {
                            CityIndex.clear(listKey);
                            needsRefresh = true;
                            if (categoryCounts[selectedCategory][0] > currentPage) {
                                currentPage++;
                            }
                            requestGoods(selectedCategory, currentPage);
                        }
                    } else if (selectedTab != 4) {
                        if (selectedTab == 5) {
                            // The left arrow leaves the mall: input, the chat module, the buttons
                            // and the caches are reset before Clock.goBack.
                            Input.clear();
                            ChatModule.close();
                            Button.reset();
                            CacheCleaner.clear();
                            Clock.goBack();
                        } else if (selectedTab == 0) {
                            // Button 0 hands the following frames to a charge session in phase 24
                            // until its update returns 0.
                            screenPhase = 24;
                            ChargeSession.open();
                            DialogManager.needsRedraw = true;
                        } else if (selectedTab == 6) {
                            // Button 6 sets game state 83 and starts a VipMenu fetch with 2;
                            // screenPhase is left unchanged.
                            GameStateMachine.setState(83);
                            VipMenu.startFetch(2);
                        }
                    }
                }
                // Loading shows while a page request is out or while the selected category has no
                // cached page.
                if (needsRefresh || categoryEmpty1 && selectedCategory == 1 || categoryEmpty2 && selectedCategory == 2
                        || categoryEmpty3 && selectedCategory == 3 || categoryEmpty4 && selectedCategory == 4
                        || categoryEmpty5 && selectedCategory == 5 || categoryEmpty6 && selectedCategory == 6
                        || categoryEmpty7 && selectedCategory == 7 || categoryEmpty8 && selectedCategory == 8) {
                    Painter.showLoading();
                }
                result = -1;
            } else if (screenPhase == 4) {
                int dialogResult;
                // Buy dialog results: 0 closes it back to the list, and 1 records result 1 and
                // shows a message in phase 20. Any other value keeps the dialog open.
                if ((dialogResult = TransferManager.poll()) == 0) {
                    screenPhase = 2;
                } else if (dialogResult == 1) {
                    TransferManager.setResult(1);
                    screenPhase = 20;
                    EffectReset.showMessage(Strings.get(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null), (short) 3117, null, null,
                            (short) 3111, true);
                }
            } else if (screenPhase != 6 && screenPhase != 8 && screenPhase != 10 && screenPhase != 12 && screenPhase != 14
                    && screenPhase != 16) {
                if (screenPhase == 20) {
                    int messageResult;
                    // 0 dismisses the message back to the list. 1 closes it, sets EffectReset
                    // state 3, switches Clock to 42 and passes the following frames to
                    // EffectReset.update in phase 22.
                    if ((messageResult = EffectReset.pollMessage()) == 0) {
                        screenPhase = 2;
                    } else if (messageResult == 1) {
                        screenPhase = 22;
                        EffectReset.close();
                        EffectReset.setState(3);
                        Clock.switchTo(42);
                    }
                } else if (screenPhase == 22) {
                    result = EffectReset.update();
                } else if (screenPhase == 24) {
                    int chargeResult;
                    // A non-zero charge result is returned as it is and the phase stays 24; only 0
                    // returns to the list.
                    if ((chargeResult = ChargeSession.update()) != 0) {
                        return chargeResult;
                    }
                    screenPhase = 2;
                } else if (screenPhase == 25) {
                    // Silver list phase. Breaking out of the labelled block reaches the command
                    // step with command -1, which does nothing.
                    int action = Painter.pollAction();
                    int confirmed = 0;
                    byte command;
                    parse: {
                        if (action == 0) {
                            String buttonState;
                            // The bar's update returns a string. A trailing 2 confirms like action
                            // 2, and a trailing 1 moves focus to the bar and ends this frame's
                            // handling. The second argument depends on which part has focus.
                            if ((buttonState = ChatModule.update(comListKey, silverTabMode == 1 ? 3 : 2)).endsWith("2")) {
                                action = 2;
                            } else if (buttonState.endsWith("1")) {
                                silverTabMode = 1;
                                command = -1;
                                break parse;
                            }
                            String listName;
                            // Uses the same result coding as the main list: 10000 plus a row
                            // confirms that row, the row count moves focus to the bar, -1 only
                            // clears input, and -100 minus a row focuses that row.
                            int row = CityIndex.update(listName = itemListKey, silverTabMode == 0 ? 3 : 2);
                            if (CityIndex.getCount(listName) != 0) {
                                if (row >= 10000) {
                                    row -= 10000;
                                    silverTabMode = 0;
                                    confirmed = 1;
                                    selectedItem = row;
                                } else if (row == CityIndex.getCount(listName)) {
                                    CityIndex.getCount(listName);
                                    silverTabMode = 1;
                                    Input.clear();
                                } else if (row == -1) {
                                    Input.clear();
                                } else if (row <= -100) {
                                    int focusedRow = -row - 100;
                                    silverTabMode = 0;
                                    selectedItem = focusedRow;
                                }
                            }
                        }
                        if (silverPageDirty) {
                            Painter.showLoading();
                        }
                        // On a confirm with focus on the bar, the bar's current action becomes the
                        // command. With focus on the list, the buy dialog opens in phase 26 with
                        // TransferManager mode 0.
                        if (action == 2 || confirmed != 0) {
                            if (silverTabMode == 1) {
                                command = ChatModule.getAction(comListKey);
                            } else {
                                if (silverTabMode == 0) {
                                    screenPhase = 26;
                                    TransferManager.openBuyDialog(silverNameIds[selectedItem], silverIds[selectedItem],
                                            silverValues[selectedItem], silverExtras[selectedItem], silverCounts[selectedItem]);
                                    TransferManager.setMode(0);
                                    DialogManager.needsRedraw = true;
                                }
                                command = -1;
                            }
                        } else {
                            command = -1;
                        }
                    }
                    // Commands: 0 and 3 return to the main list, and 1 and 2 step the silver page
                    // and request it, staying within 1 and the total. On page 2 of 3, command 2
                    // requests page 3; on page 3 of 3 it does nothing.
                    if (command == 0) {
                        screenPhase = 2;
                    } else if (command == 1) {
                        if (silverPage > 1) {
                            silverPage--;
                            silverPageDirty = true;
                            CityIndex.clear(itemListKey);
                            requestGoods(9, silverPage);
                        }
                    } else if (command == 2) {
                        if (silverPage < silverPageCounts[0]) {
                            silverPage++;
                            silverPageDirty = true;
                            CityIndex.clear(itemListKey);
                            requestGoods(9, silverPage);
                        }
                    } else if (command == 3) {
                        screenPhase = 2;
                    }
                } else if (screenPhase == 26) {
                    // Same handling as phase 4, but closing the dialog returns to the silver list.
                    int dialogResult;
                    if ((dialogResult = TransferManager.poll()) == 0) {
                        screenPhase = 25;
                    } else if (dialogResult == 1) {
                        TransferManager.setResult(1);
                        screenPhase = 20;
                        EffectReset.showMessage(Strings.get(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null), (short) 3117, null, null,
                                (short) 3111, true);
                    }
                }
            }
            // result is -1 for every phase but 22.
            return result;
        }
        return -1;
    }

    /**
     * The background is redrawn while needsRedraw is set. Only the main phase clears it, so the
     * other phases keep redrawing the backdrop every frame. The popup is drawn last so it sits
     * over every phase.
     */
    public static void paint() {
        // Unless open has run, only a shown popup is drawn.
        if (screenState == 1) {
            DialogManager.beginPaint();
            // Every phase except the main one gets the overlay before anything else.
            if (screenPhase != 2) {
                DialogManager.paintOverlay();
            }
            // Phases that open a dialog set needsRedraw so the backdrop is drawn before that
            // dialog's first frame.
            if (DialogManager.needsRedraw) {
                if (screenPhase == 2) {
                    DialogManager.needsRedraw = false;
                }
                DialogManager.drawBackgroundImage(DialogManager.backgrounds[DialogManager.getBackgroundIndex()][0],
                        DialogManager.backgrounds[DialogManager.getBackgroundIndex()][1], 0, 0, ScreenUtil.getWidth(),
                        ScreenUtil.getHeight());
            }
            // Each phase draws only its own content; phases without a case draw nothing beyond the
            // overlay.
            if (screenPhase == 2) {
                paintMain();
            } else if (screenPhase == 4) {
                TransferManager.draw();
            } else if (screenPhase != 6 && screenPhase != 8 && screenPhase != 10 && screenPhase != 12 && screenPhase != 14
                    && screenPhase != 16) {
                if (screenPhase == 20) {
                    EffectReset.drawMessage();
                } else if (screenPhase == 22) {
                    EffectReset.draw();
                } else if (screenPhase == 24) {
                    ChargeSession.draw();
                } else if (screenPhase == 25) {
                    // Paint, not update, clears silverPageDirty whenever silver arrays exist and
                    // copies the server's current page into silverPage. Page commands therefore
                    // step from the page that was received.
                    if (silverIds != null) {
                        silverPageDirty = false;
                    }
                    if (silverPageCounts != null) {
                        silverPage = silverPageCounts[1];
                    }
                    DialogManager.setTitleId((short) 6746);
                    // The page text shows current/total, or 0/0 while silverPageDirty is set.
                    Painter.drawTextButton((DialogManager.width - DialogManager.buttonWidth) / 2,
                            ChatModule.getY(comListKey, "silvermalluppage"), 8, DialogManager.buttonWidth,
                            silverPageDirty ? "0/0"
                                    : new StringBuffer().append(silverPageCounts[1]).append("/").append(silverPageCounts[0]).toString(),
                            false);
                    Fonts.drawImage(pageTitleId, ChatModule.getX(comListKey, "silvermalluppage"),
                            ChatModule.getY(comListKey, "silvermalluppage"), 0);
                    Fonts.drawImage(pageTitleId, ChatModule.getX(comListKey, "silverdownpage"),
                            ChatModule.getY(comListKey, "silverdownpage"), 2);
                    ChatModule.draw(comListKey, silverTabMode == 1);
                    if (CityIndex.getCount(itemListKey) <= 0) {
                        Painter.drawString(silverPageDirty ? Strings.get(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null)
                                : Strings.get(1593, "di_\u6682\u65e0\u6570\u636e", null), ((short[]) null)[0] + 5,
                                ((short[]) null)[1] + 10, 0, DialogManager.textColors[0]);
                    } else {
                        CityIndex.drawScrollBar(itemListKey, ((short[]) null)[0] + ((short[]) null)[2] + 5, ((short[]) null)[1] + 7,
                                ((short[]) null)[3] - 14);
                        int[] clip = ConfigLoader.getClip();
                        ConfigLoader.setClip(((short[]) null)[0], ((short[]) null)[1] + 3, ((short[]) null)[2], ((short[]) null)[3]);
                        short scrollY = CityIndex.getBounds(itemListKey)[4];
                        int rowHeight = CityIndex.getBounds(itemListKey)[5] / CityIndex.getCount(itemListKey) - 3;
                        int rowWidth = ((short[]) null)[2] - 5;
                        int rowX = ((short[]) null)[0] + 3;
                        int rowTop = ((short[]) null)[1] + 3;
                        for (int row = 0; row < CityIndex.getCount(itemListKey); row++) {
                            int rowOffset;
                            if ((rowOffset = CityIndex.getRowY(itemListKey, row)) + rowHeight - scrollY > 0
                                    && rowOffset - scrollY <= ((short[]) null)[1] + ((short[]) null)[3]) {
                                short icon;
                                int iconWidth = Fonts.getImageWidth(icon = Painter.getIconId(GoodsTable.getIcon(silverNameIds[row]), 0), 0);
                                int coinWidth = Fonts.getImageWidth(2005, 0);
                                Fonts.getImageHeight(2005, 0);
                                Painter.drawFrame(5, rowX, rowTop + rowOffset - scrollY, rowWidth, rowHeight);
                                boolean highlighted = CityIndex.getSelected(itemListKey) == row && silverTabMode == 0;
                                if (highlighted) {
                                    Painter.drawFrame(3, rowX, rowTop + rowOffset - scrollY, rowWidth, rowHeight);
                                }
                                Fonts.drawImage(icon, rowX + 5, rowTop + rowOffset - scrollY + (rowHeight - Fonts.getImageHeight(icon, 0)) / 2, 0);
                                Painter.drawString(GoodsTable.getName(silverNameIds[row]), rowX + 5 + iconWidth + 10,
                                        rowTop + rowOffset - scrollY + (rowHeight - 2 * DialogManager.lineHeight) / 2, 0,
                                        highlighted ? 8321219 : DialogManager.textColors[0]);
                                Painter.drawString(new StringBuffer().append(silverCounts[row]).append("").toString(),
                                        rowX + 5 + iconWidth + 10 + coinWidth + 5,
                                        rowTop + rowOffset - scrollY + (rowHeight - 2 * DialogManager.lineHeight) / 2 + DialogManager.lineHeight, 0,
                                        highlighted ? 8321219 : DialogManager.textColors[0]);
                                Fonts.drawImage(2005, rowX + 5 + iconWidth + 10,
                                        rowTop + rowOffset - scrollY + (rowHeight - 2 * DialogManager.lineHeight) / 2 + DialogManager.lineHeight + 2, 0);
                            }
                        }
                        ConfigLoader.setClip(clip[0], clip[1], clip[2], clip[3]);
                    }
                } else if (screenPhase == 26) {
                    TransferManager.draw();
                }
            }
        }
        if (Painter.popupShown) {
            Painter.drawPopup();
        }
    }

    /**
     * Selects a menu tab from outside. Resetting lastTab makes the next update load the tab even
     * if it was already selected.
     */
    public static void selectTab(int tab) {
        lastTab = -1;
        MenuLoader.select(mallKey, tab);
    }

    /**
     * Draws the main phase. As a side effect it refreshes the categoryEmpty flags that update
     * reads on the next frame.
     */
    static void paintMain() {
        boolean empty1;
        boolean empty2 = true;
        boolean empty3 = true;
        boolean empty4 = true;
        boolean empty5 = true;
        boolean empty6 = true;
        boolean empty7 = true;
        boolean empty8 = true;
        // A category counts as empty until its first reply arrives; with no cache at all, all
        // eight are empty.
        if (goodIds != null) {
            empty1 = goodIds[1] == null;
            empty2 = goodIds[2] == null;
            empty3 = goodIds[3] == null;
            empty4 = goodIds[4] == null;
            empty5 = goodIds[5] == null;
            empty6 = goodIds[6] == null;
            empty7 = goodIds[7] == null;
            empty8 = goodIds[8] == null;
        } else {
            empty1 = true;
        }
        categoryEmpty1 = empty1;
        categoryEmpty2 = empty2;
        categoryEmpty3 = empty3;
        categoryEmpty4 = empty4;
        categoryEmpty5 = empty5;
        categoryEmpty6 = empty6;
        categoryEmpty7 = empty7;
        categoryEmpty8 = empty8;
        int buttonHeight = Painter.getFrameSize(8);
        DialogManager.paintBackdrop();
        // The panel, the tab strip background and the bottom button strip are drawn before the
        // menu, so the menu sits on top.
        Painter.drawFrame(1, panelRect[0], panelRect[1], panelRect[2], panelRect[3]);
        Painter.drawFrame(6, frameRect[0], frameRect[1] - Painter.getFrameSize(9), frameRect[2],
                Painter.getFrameSize(4) + Painter.getFrameSize(9));
        Painter.drawFrame(6, frameRect[0], frameRect[1] + frameRect[3] - 3, frameRect[2], buttonHeight + 9);
        Painter.drawButton(frameRect[0], frameRect[1] - Painter.getFrameSize(9), 9, frameRect[2], 2658, false);
        DialogManager.paintTitle();
        MenuLoader.draw(mallKey);
        short left = listRect[0];
        Painter.drawFrame(5, frameRect[0] + 5, listRect[1], frameRect[2] - 10, listGap);
        // The two balance lines are centered vertically in the strip: with listGap 40 and a
        // 16-pixel font they start (40 - 32) / 2 = 4 pixels below its top.
        int balanceY = listRect[1] + (listGap - 2 * ConfigLoader.getFontHeight()) / 2;
        int labelWidth = Fonts.getImageWidth(2005, 0);
        Fonts.getImageHeight(2005, 0);
        // Each line is an image followed by a full-width colon and a balance. The text starts past
        // the width of image 2005 plus 10 pixels.
        Fonts.drawImage(2006, left + 5, balanceY + 2, 0);
        Painter.drawString(new StringBuffer().append("\uff1a").append(TimerSettings.getPrimaryBalance()).toString(),
                left + labelWidth + 10, balanceY, 0, 8321219);
        Fonts.drawImage(2005, left + 5, balanceY + ConfigLoader.getFontHeight() + 2, 0);
        Painter.drawString(new StringBuffer().append("\uff1a").append(TimerSettings.getSecondaryBalance()).toString(),
                left + labelWidth + 10, balanceY + ConfigLoader.getFontHeight(), 0, 8321219);
        // A button is highlighted when selectedTab holds its focus code.
        Painter.drawButton(leftArrowBounds[0], leftArrowBounds[1], 8, leftArrowBounds[2], 2547, selectedTab == 5);
        Painter.drawButton(firstTabBounds[0], firstTabBounds[1], 8, firstTabBounds[2], 2557, selectedTab == 0);
        Painter.drawButton(secondTabBounds[0], secondTabBounds[1], 8, secondTabBounds[2], 7995, selectedTab == 6);
        Painter.drawButton(categoryBounds[0], categoryBounds[1], 8, categoryBounds[2], 2612, selectedTab == 2);
        Painter.drawButton(itemBounds[0], itemBounds[1], 8, itemBounds[2], 2617, selectedTab == 3);
        // The page button shows the server page and total for the selected category, for example
        // 2/5. It shows 0/0 when that category has no cached page or no category is selected.
        if (selectedCategory == 1) {
            Painter.drawTextButton(pageBounds[0], pageBounds[1], 8, pageBounds[2],
                    empty1 ? "0/0" : new StringBuffer().append(categoryCounts[1][1]).append("/").append(categoryCounts[1][0]).toString(), false);
        } else if (selectedCategory == 2) {
            Painter.drawTextButton(pageBounds[0], pageBounds[1], 8, pageBounds[2],
                    empty2 ? "0/0" : new StringBuffer().append(categoryCounts[2][1]).append("/").append(categoryCounts[2][0]).toString(), false);
        } else if (selectedCategory == 3) {
            Painter.drawTextButton(pageBounds[0], pageBounds[1], 8, pageBounds[2],
                    empty3 ? "0/0" : new StringBuffer().append(categoryCounts[3][1]).append("/").append(categoryCounts[3][0]).toString(), false);
        } else if (selectedCategory == 4) {
            Painter.drawTextButton(pageBounds[0], pageBounds[1], 8, pageBounds[2],
                    empty4 ? "0/0" : new StringBuffer().append(categoryCounts[4][1]).append("/").append(categoryCounts[4][0]).toString(), false);
        } else if (selectedCategory == 5) {
            Painter.drawTextButton(pageBounds[0], pageBounds[1], 8, pageBounds[2],
                    empty5 ? "0/0" : new StringBuffer().append(categoryCounts[5][1]).append("/").append(categoryCounts[5][0]).toString(), false);
        } else if (selectedCategory == 6) {
            Painter.drawTextButton(pageBounds[0], pageBounds[1], 8, pageBounds[2],
                    empty6 ? "0/0" : new StringBuffer().append(categoryCounts[6][1]).append("/").append(categoryCounts[6][0]).toString(), false);
        } else if (selectedCategory == 7) {
            Painter.drawTextButton(pageBounds[0], pageBounds[1], 8, pageBounds[2],
                    empty7 ? "0/0" : new StringBuffer().append(categoryCounts[7][1]).append("/").append(categoryCounts[7][0]).toString(), false);
        } else if (selectedCategory == 8) {
            Painter.drawTextButton(pageBounds[0], pageBounds[1], 8, pageBounds[2],
                    empty8 ? "0/0" : new StringBuffer().append(categoryCounts[8][1]).append("/").append(categoryCounts[8][0]).toString(), false);
        } else {
            Painter.drawTextButton(pageBounds[0], pageBounds[1], 8, pageBounds[2], "0/0", false);
        }
        int listTop = listRect[1] + listGap + 5;
        int listWidth = frameRect[2] - 10;
        // With no rows, the list area shows text instead. The no-goods message appears once the
        // category has a page and no request is out; otherwise the request message appears.
        if (CityIndex.getCount(listKey) <= 0) {
            Painter.drawFrame(5, frameRect[0] + 5,
                    frameRect[1] - ConfigLoader.getFontHeight() + 2 * ConfigLoader.getFontHeight() + 5 + listGap + 5,
                    frameRect[2] - 10, frameRect[1] + frameRect[3] - listTop - 10);
            String loadingText = Strings.get(1642, "di_\u5546\u54c1\u8bf7\u6c42", null);
            String noGoodsText = Strings.get(1643, "di_\u6682\u65e0\u5546\u54c1", null);
            if (selectedCategory == 1) {
                Painter.drawText(!empty1 && !needsRefresh ? noGoodsText : loadingText, left + 5, listTop + 10, 8321219, 0, 0);
            } else if (selectedCategory == 2) {
                Painter.drawText(!empty2 && !needsRefresh ? noGoodsText : loadingText, left + 5, listTop + 10, 8321219, 0, 0);
            } else if (selectedCategory == 3) {
                Painter.drawText(!empty3 && !needsRefresh ? noGoodsText : loadingText, left + 5, listTop + 10, 8321219, 0, 0);
            } else if (selectedCategory == 4) {
                Painter.drawText(!empty4 && !needsRefresh ? noGoodsText : loadingText, left + 5, listTop + 10, 8321219, 0, 0);
            } else if (selectedCategory == 5) {
                Painter.drawText(!empty5 && !needsRefresh ? noGoodsText : loadingText, left + 5, listTop + 10, 8321219, 0, 0);
            } else if (selectedCategory == 6) {
                Painter.drawText(!empty6 && !needsRefresh ? noGoodsText : loadingText, left + 5, listTop + 10, 8321219, 0, 0);
            } else if (selectedCategory == 7) {
                Painter.drawText(!empty7 && !needsRefresh ? noGoodsText : loadingText, left + 5, listTop + 10, 8321219, 0, 0);
            } else if (selectedCategory == 8) {
                Painter.drawText(!empty8 && !needsRefresh ? noGoodsText : loadingText, left + 5, listTop + 10, 8321219, 0, 0);
            }
        } else {
            // The scroll bar sits at the right of the list, and the clip keeps rows inside the
            // list area. The previous clip is restored after the rows are drawn.
            CityIndex.drawScrollBar(listKey, frameRect[0] + listWidth - 4, listTop, frameRect[1] + frameRect[3] - listTop - 10);
            int[] clip = ConfigLoader.getClip();
            ConfigLoader.setClip(frameRect[0] + 5, listTop - 3, listWidth, CityIndex.getBounds(listKey)[3] + 3);
            short scrollY = CityIndex.getBounds(listKey)[4];
            for (int row = 0; row < CityIndex.getCount(listKey); row++) {
                int rowOffset;
                // Only rows that overlap the visible area are drawn. With rowOffset 120, row
                // height 60 and scrollY 200, 120 + 60 - 200 is not above 0, so the row is skipped.
                if ((rowOffset = CityIndex.getRowY(listKey, row)) + itemRowHeight - scrollY > 0
                        && rowOffset - scrollY <= frameRect[1] + frameRect[3] - listTop - 5 - buttonHeight) {
                    Painter.drawFrame(5, left, listTop + rowOffset - scrollY, listWidth - 15, itemRowHeight);
                    int rowHeight = itemRowHeight;
                    int rowY = listTop + rowOffset - scrollY;
                    short icon;
                    // Icon, name and price come from the cached arrays of selectedCategory at the
                    // row's index, so the list's row count must not exceed the cached array
                    // length.
                    int iconHeight = Fonts.getImageHeight(icon = Painter.getIconId(GoodsTable.getIcon(goodNameIds[selectedCategory][row]), 0), 0);
                    int iconWidth = Fonts.getImageWidth(icon, 0);
                    int coinHeight = Fonts.getImageHeight(2006, 0);
                    Fonts.drawImage(icon, left + 5, rowY + (rowHeight - iconHeight) / 2, 0);
                    int textX = left + iconWidth + 5 + 5;
                    Painter.drawString(new StringBuffer().append(row + 1).append(". ").append(GoodsTable.getName(goodNameIds[selectedCategory][row])).toString(),
                            textX, rowY + (rowHeight - 2 * ConfigLoader.getFontHeight()) / 2, 0, 8321219);
                    // The price line starts after the width of the row number. The first image
                    // follows the price text plus the width of a dot and a space.
                    int priceX = textX + ConfigLoader.stringWidth(new StringBuffer().append(row + 1).append("").toString());
                    String priceLabel = Strings.get(1640, "di_\u4ef7\u683c", null);
                    Painter.drawString(new StringBuffer().append(priceLabel).append(goodPriceTexts[selectedCategory][row]).append("").toString(),
                            priceX, rowY + rowHeight / 2, 0, 8321219);
                    int coinX = priceX + ConfigLoader.stringWidth(new StringBuffer().append(". ").append(priceLabel)
                            .append(goodPriceTexts[selectedCategory][row]).toString());
                    Fonts.drawImage(2006, coinX, rowY + rowHeight / 2 + (ConfigLoader.getFontHeight() - coinHeight) / 2, 0);
                    // A positive extra value adds a second amount after the first image, followed
                    // by image 2005.
                    if (goodExtras[selectedCategory][row] > 0) {
                        int altX = coinX + (Fonts.getImageWidth(2006, 0) + 5);
                        String altText;
                        Painter.drawString(altText = new StringBuffer().append(Strings.get(869, "di_\u6216", null)).append(" ")
                                .append(goodExtras[selectedCategory][row]).toString(), altX, rowY + rowHeight / 2, 0, 8321219);
                        Fonts.drawImage(2005, altX + (ConfigLoader.stringWidth(altText) + 5),
                                rowY + rowHeight / 2 + (ConfigLoader.getFontHeight() - coinHeight) / 2, 0);
                    }
                    // The highlight frame is 6 pixels taller than the row and is drawn only while
                    // the list has focus.
                    if (selectedRow == row && selectedTab == 1) {
                        Painter.drawFrame(3, left - 2, listTop + rowOffset - 3 - scrollY, listWidth - 11, itemRowHeight + 6);
                    }
                }
            }
            ConfigLoader.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
    }

    /**
     * Rebuilds the goods list for category 1 with one row per cached item and selects the first
     * row. The next seven methods do the same for categories 2 to 8, each with its own size field.
     */
    private static void showHotList() {
        CityIndex.clear(listKey);
        int count = categorySize1;
        for (int i = 0; i < count; i++) {
            CityIndex.addRow(listKey, itemRowHeight);
        }
        CityIndex.select(listKey, 0);
    }

    /**
     * Category 2 form of showHotList, sized by categorySize2.
     */
    private static void showDiscountList() {
        CityIndex.clear(listKey);
        int count = categorySize2;
        for (int i = 0; i < count; i++) {
            CityIndex.addRow(listKey, itemRowHeight);
        }
        CityIndex.select(listKey, 0);
    }

    /**
     * Category 3 form of showHotList, sized by categorySize3.
     */
    private static void showEquipmentList() {
        CityIndex.clear(listKey);
        int count = categorySize3;
        for (int i = 0; i < count; i++) {
            CityIndex.addRow(listKey, itemRowHeight);
        }
        CityIndex.select(listKey, 0);
    }

    /**
     * Category 4 form of showHotList, sized by categorySize4.
     */
    private static void showProductionList() {
        CityIndex.clear(listKey);
        int count = categorySize4;
        for (int i = 0; i < count; i++) {
            CityIndex.addRow(listKey, itemRowHeight);
        }
        CityIndex.select(listKey, 0);
    }

    /**
     * Category 5 form of showHotList, sized by categorySize5.
     */
    private static void showSpeedupList() {
        CityIndex.clear(listKey);
        int count = categorySize5;
        for (int i = 0; i < count; i++) {
            CityIndex.addRow(listKey, itemRowHeight);
        }
        CityIndex.select(listKey, 0);
    }

    /**
     * Category 6 form of showHotList, sized by categorySize6.
     */
    private static void showTreasureList() {
        CityIndex.clear(listKey);
        int count = categorySize6;
        for (int i = 0; i < count; i++) {
            CityIndex.addRow(listKey, itemRowHeight);
        }
        CityIndex.select(listKey, 0);
    }

    /**
     * Category 7 form of showHotList, sized by categorySize7.
     */
    private static void showChestList() {
        CityIndex.clear(listKey);
        int count = categorySize7;
        for (int i = 0; i < count; i++) {
            CityIndex.addRow(listKey, itemRowHeight);
        }
        CityIndex.select(listKey, 0);
    }

    /**
     * Category 8 form of showHotList, sized by categorySize8.
     */
    private static void showOtherList() {
        CityIndex.clear(listKey);
        int count = categorySize8;
        for (int i = 0; i < count; i++) {
            CityIndex.addRow(listKey, itemRowHeight);
        }
        CityIndex.select(listKey, 0);
    }

    /**
     * Updates every cached entry with this goods id in all categories, so an item cached in
     * several categories changes in each. price and altPrice are narrowed to short, so values
     * outside -32768 to 32767 wrap. The silver arrays are not touched, and nothing happens before
     * the first reply.
     */
    public static void updateGoodsPrice(long goodsId, int value, int price, int altPrice) {
        if (goodIds != null) {
            for (int category = 0; category < goodIds.length; category++) {
                if (goodIds[category] != null) {
                    for (int index = 0; index < goodIds[category].length; index++) {
                        if (goodIds[category][index] == goodsId) {
                            goodValues[category][index] = value;
                            goodPriceTexts[category][index] = (short) price;
                            goodExtras[category][index] = (short) altPrice;
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends a goods request as one byte for the category (1 to 8, or 9 for the silver list)
     * followed by a two-byte page, under message 4353. The reply arrives later through parseGoods.
     * The page is narrowed to short.
     */
    private static void requestGoods(int category, int page) {
        String name = "reqMallGoods";
        BinaryStore.create("reqMallGoods");
        BinaryStore.writeByte(name, (byte) category);
        BinaryStore.writeShort(name, (short) page);
        byte[] data = BinaryStore.toBytes(name);
        // The named buffer is released once toBytes has returned its data.
        BinaryStore.release(name);
        NetSender.send((short) 4353, data);
    }

    /**
     * Reads one goods reply in this order: a category byte, the total pages, the current page, an
     * item count byte, then for each item a long id, a short name id, an int value, a short price
     * and a short extra. Every read advances through the packet, so the order must match the
     * sender. The count is a byte, so a page holds at most 127 items.
     */
    public static void parseGoods(String packet) {
        // All six arrays are created together on the first reply after open, with slots 0 to 8.
        if (categoryCounts == null) {
            categoryCounts = new short[9][];
            goodIds = new long[9][];
            goodValues = new int[9][];
            goodNameIds = new short[9][];
            goodPriceTexts = new short[9][];
            goodExtras = new short[9][];
        }
        byte category;
        // category 9 is the silver mall
        if ((category = BinaryStore.readByte(packet)) == 9) {
            // Silver page counts are corrected: a current page of 0 becomes 1, and a page above
            // the total is cut down to it. {3, 0} becomes {3, 1}, {2, 5} becomes {2, 2}, and {0,
            // 0} becomes {0, 1} and then {0, 0}.
            if ((silverPageCounts = new short[]{BinaryStore.readShort(packet), BinaryStore.readShort(packet)})[1] == 0) {
                silverPageCounts[1]++;
            }
            if (silverPageCounts[1] > silverPageCounts[0]) {
                silverPageCounts[1] = silverPageCounts[0];
            }
            byte count;
            // A negative count ends parsing and keeps the previous silver items, but the page
            // counts above have already been replaced.
            if ((count = BinaryStore.readByte(packet)) < 0) {
                return;
            }
            silverIds = new long[count];
            silverValues = new int[count];
            silverNameIds = new short[count];
            silverExtras = new short[count];
            silverCounts = new short[count];
            for (int i = 0; i < count; i++) {
                silverIds[i] = BinaryStore.readLong(packet);
                silverNameIds[i] = BinaryStore.readShort(packet);
                silverValues[i] = BinaryStore.readInt(packet);
                silverExtras[i] = BinaryStore.readShort(packet);
                silverCounts[i] = BinaryStore.readShort(packet);
            }
            silverItemCount = count;
            // The silver list is reset to the top with one 60-pixel row per item.
            CityIndex.clear(itemListKey);
            CityIndex.setPosition(itemListKey, 0);
            int rows = silverItemCount;
            for (int i = 0; i < rows; i++) {
                CityIndex.addRow(itemListKey, 60);
            }
            return;
        }
        // Categories outside 0 to 8 are ignored, and nothing after the category byte is read.
        if (category < 0 || category >= categoryCounts.length) {
            return;
        }
        short[] pageCounts = new short[]{BinaryStore.readShort(packet), BinaryStore.readShort(packet)};
        byte count = BinaryStore.readByte(packet);
        // A negative count leaves that category's cached page and counts untouched.
        if (count < 0) {
            return;
        }
        // Page counts and item arrays are stored together, so a non-null goodIds row always has
        // its categoryCounts row, which the page buttons rely on.
        categoryCounts[category] = pageCounts;
        goodIds[category] = new long[count];
        goodValues[category] = new int[count];
        goodNameIds[category] = new short[count];
        goodPriceTexts[category] = new short[count];
        goodExtras[category] = new short[count];
        for (int i = 0; i < count; i++) {
            goodIds[category][i] = BinaryStore.readLong(packet);
            goodNameIds[category][i] = BinaryStore.readShort(packet);
            goodValues[category][i] = BinaryStore.readInt(packet);
            goodPriceTexts[category][i] = BinaryStore.readShort(packet);
            goodExtras[category][i] = BinaryStore.readShort(packet);
        }
        // Any category reply ends the loading state, even one for a category that is not on
        // screen.
        needsRefresh = false;
        if (category == 1) {
            categorySize1 = count;
        } else if (category == 2) {
            categorySize2 = count;
        } else if (category == 3) {
            categorySize3 = count;
        } else if (category == 4) {
            categorySize4 = count;
        } else if (category == 5) {
            categorySize5 = count;
        } else if (category == 6) {
            categorySize6 = count;
        } else if (category == 7) {
            categorySize7 = count;
        } else if (category == 8) {
            categorySize8 = count;
        }
        // The list is rebuilt only when the reply is for the selected tab; other replies stay
        // cached until their tab is picked. With tab 2 selected, a category 3 reply calls
        // showEquipmentList.
        if (lastTab + 1 == category) {
            if (category == 1) {
                showHotList();
                return;
            }
            if (category == 2) {
                showDiscountList();
                return;
            }
            if (category == 3) {
                showEquipmentList();
                return;
            }
            if (category == 4) {
                showProductionList();
                return;
            }
            if (category == 5) {
                showSpeedupList();
                return;
            }
            if (category == 6) {
                showTreasureList();
                return;
            }
            if (category == 7) {
                showChestList();
                return;
            }
            if (category == 8) {
                showOtherList();
            }
        }
    }
}
