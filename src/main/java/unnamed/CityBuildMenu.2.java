package unnamed;

public final class CityBuildMenu {
    public static int mode;
    /**
     * Both heights are read once at class initialisation. A later font change is not seen here,
     * unlike the prison row height, which re-reads ConfigLoader each time.
     */
    private static int fontHeight = ConfigLoader.fontHeight();
    private static int lineHeight = ConfigLoader.fontHeight();
    /**
     * Integer math scales 5 pixels by baseWidth/240; the multiply comes first so the fraction is
     * not lost. A baseWidth of 480 gives 10 and a baseWidth of 240 gives 5.
     */
    private static int buttonPadding = 5 * CityBuildMenu.baseWidth / 240;
    static int panelWidth = 0;
    private static int extraOffset = 0;
    private static int buttonHeight = Painter.scale(8);
    /**
     * Static initialisers run in textual order, so buttonPadding must be declared above this line.
     * A padding of 10 gives a width of 60.
     */
    private static int buttonWidth = 40 + 2 * CityBuildMenu.buttonPadding;
    static long targetId = -1L;
    static int cityIndex;
    private static boolean fiefTransferPending;
    static short[] cityBounds;
    private static short[] tabRect;
    private static short[] actionRect;
    private static short[] returnRect;
    private static short[] prisonActionRect;
    static int focusState;
    private static int activeTab;
    private static int infoRow;
    private static int[] cachedLayout;
    private static int[] employButtonRect;
    private static int[] fiefButtonRect;
    private static int[] buildButtonRect;
    private static int[] infoRectE;
    private static int[] infoRectF;
    private static int[] dismissButtonRect;
    private static int selectedIndex;
    private static int lastDrawState = -1;
    private static String inputName = "";
    private static int activeMode = 0;
    private static short[][][] employRectB;
    private static short[][][] employRectC;
    private static short[][] cityGrid;
    private static int fiefCount;
    private static int returnFocus;
    static final int headerFont = Fonts.get(1876, 0);
    private static int healIndex;
    static int buildSelection = 0;
    private static int prisonIndex;
    static short[] fiefActions = {1, 2, 3, 4, 5, 6, 8};
    private static byte recruitType;
    private static int idleSelection;
    private static int employStep;
    private static int employSelected = -1;
    private static short[] employRectA;
    private static short[] closeRect;
    private static short[] closeRect2;
    static int employMode;
    static int employStateOne = 1;
    private static int employStateTwo = 2;
    private static int employStateThree = 3;
    private static int employStateFour = 4;
    private static int employStateFive = 5;
    private static int employCursor;
    private static int employListIndex;
    private static byte chooseState;
    private static short[] chooseRect;
    private static byte employActionA = 1;
    private static byte employActionB = 2;
    private static boolean busy = false;
    private static int actionType2;
    private static short[] buttonRects;
    private static short[] actionRect2;
    private static byte[] employTypes;
    private static byte[] employLevels;
    private static long[][] employOptions;
    private static long[] employLastTimeA;
    private static long[] employLastTimeB;
    private static byte selectedEmploy = -1;
    private static byte employSelectedSub;
    private static boolean drawTeamMsgFlag;
    private static long[] dismissIds;
    private static short commandSelect;
    private static short dismissIndex;
    private static int woundFocus;
    private static String selectedWoundButton;
    static int prisonSelection;
    static long[] prisoners;
    private static int prisonRowHeight;
    static long[] fiefStamps;
    static long[] fiefTimesB;
    static int selectedIndex3 = 0;
    static boolean requestPending = false;
    static int cityListFocus = 0;
    private static int[] closeButtonRect;
    private static int[] nextPageRect;
    private static int[] prevPageRect;
    private static int[] pageInputRect;
    private static boolean pagingEnabled;
    static int cityRowHeight;
    static int pendingCommand;
    private static int selectedItem;
    private static short[] itemIds;
    private static String cityInputKey;
    private static String emptyHint;
    private static String[] cityNames;
    private static int[][] layoutTable;
    public static long requestStamp;
    private static String pendingMessage;
    public static int listCount;
    public static int listPage;
    public static int listTotal;
    public static int pageCount;
    public static int currentPage;
    public static long[] garrisonIds;

    // List polls return >= 10000 for a tapped row, <= -100 for a focused row,
    // -1 for leaving above the list and the list size for leaving below it.
    public static void update() {
        // While a dialog is open, this frame only waits for its result. Mode 11 is excluded
        // because it polls dialogs itself, and mode 4 goes on to its own handler.
        if (Painter.dialogOpen && mode != 4 && mode != 11) {
            int dialogResult;
            // A queued pendingMessage is shown once the dialog closes and is emptied, so it
            // appears only once.
            if ((dialogResult = Painter.pollDialogResult()) >= 0) {
                Painter.setDialogOpen(false);
                if (!"".equals(pendingMessage)) {
                    Messenger.show(pendingMessage);
                    pendingMessage = "";
                }
            }
            return;
        }
        Fonts.flush();
        if (mode == 0) {
            // A touch value of 0 means navigation input is processed this frame. A value of 2, or
            // a confirm key, activates the focused element below.
            int touch = Painter.pollTouch();
            int confirmKey = 0;
            if (touch == 0) {
                // This check is not part of the if/else chain that follows, so a later match in
                // that chain still overrides focusState.
                if (activeTab == 5 && Input.isTapIn(1, prisonActionRect[0], prisonActionRect[1], prisonActionRect[2], prisonActionRect[3])) {
                    focusState = 4;
                    Painter.clearTouch();
                    Input.consume();
                }
                if (Input.isTapIn(1, tabRect[0], tabRect[1], tabRect[2], tabRect[3])) {
                    focusState = 0;
                    Painter.clearTouch();
                    Input.consume();
                } else if (Input.isTapIn(1, actionRect[0], actionRect[1], actionRect[2], actionRect[3]) && activeTab != 4) {
                    focusState = 2;
                    Painter.clearTouch();
                    Input.consume();
                } else if (Input.isTapIn(1, returnRect[0], returnRect[1], returnRect[2], returnRect[3])) {
                    focusState = 3;
                    Painter.clearTouch();
                    Input.consume();
                } else if (!Input.isKeyPressed(262144) && PopupManager.getMode() != 1) {
                    if (Input.isKeyPressed(131072)) {
                        focusState = 2;
                        Painter.clearTouch();
                        Input.consume();
                    } else {
                        // Arrow keys move between header and buttons only outside the tab content.
                        // The tab handlers move focus out of the content themselves.
                        if (focusState != 1) {
                            if (Input.isKeyPressed(1)) {
                                // On tab 5 the prison button sits between the action and return
                                // buttons. Up goes 3 to 4 to 2 to 1, and down goes 2 to 4 to 3.
                                if (activeTab == 5) {
                                    if (focusState == 3) {
                                        focusState = 4;
                                    } else if (focusState == 4) {
                                        focusState = 2;
                                    } else if (focusState == 2) {
                                        focusState = 1;
                                    }
                                } else if (activeTab == 4 && focusState == 3) {
                                    focusState = 1;
                                } else if (focusState > 0) {
                                    focusState--;
                                }
                                Input.consume();
                            } else if (Input.isKeyPressed(2)) {
                                if (activeTab == 5) {
                                    if (focusState == 2) {
                                        focusState = 4;
                                    } else if (focusState == 4) {
                                        focusState = 3;
                                    }
                                    Input.consume();
                                } else {
                                    // Down stops at return (3); focus 4 is reached only on tab 5.
                                    if (focusState < 3) {
                                        focusState++;
                                    }
                                    Input.consume();
                                }
                            } else if (Input.isKeyPressed(65536)) {
                                Input.consume();
                                confirmKey = 1;
                            }
                        }
                        int prevTab = activeTab;
                        // The tab bar is polled every frame. A different value switches tabs
                        // through setTab, and the per-tab input is skipped for that frame.
                        MenuLoader.setValue("fTab", 3);
                        int selectedTab = MenuLoader.getValue("fTab");
                        if (prevTab == selectedTab) {
                            // Each tab handler reports 0 to stay, 1 to take focus into the tab
                            // content, 2 to leave upward to the tab header, or 3 to leave
                            // downward; the mapping to focusState follows the handlers.
                            int tabOutcome = 0;
                            if (activeTab == 0) {
                                int infoConfirm = 0;
                                int infoOutcome;
                                // The seven info rects map taps to rows 0..6. Keys move infoRow,
                                // and leaving above row 0 or below row 6 reports outcome 2 or 3.
                                infoTab: {
                                    if (Input.isTapIn(1, cachedLayout[0], cachedLayout[1], cachedLayout[2], cachedLayout[3])) {
                                        infoRow = 0;
                                        Painter.clearTouch();
                                        Input.consume();
                                        infoOutcome = 1;
                                    } else if (Input.isTapIn(1, employButtonRect[0], employButtonRect[1], employButtonRect[2], employButtonRect[3])) {
                                        infoRow = 1;
                                        Painter.clearTouch();
                                        Input.consume();
                                        infoOutcome = 1;
                                    } else if (Input.isTapIn(1, fiefButtonRect[0], fiefButtonRect[1], fiefButtonRect[2], fiefButtonRect[3])) {
                                        infoRow = 2;
                                        Painter.clearTouch();
                                        Input.consume();
                                        infoOutcome = 1;
                                    } else if (Input.isTapIn(1, buildButtonRect[0], buildButtonRect[1], buildButtonRect[2], buildButtonRect[3])) {
                                        infoRow = 3;
                                        Painter.clearTouch();
                                        Input.consume();
                                        infoOutcome = 1;
                                    } else if (Input.isTapIn(1, infoRectE[0], infoRectE[1], infoRectE[2], infoRectE[3])) {
                                        infoRow = 4;
                                        Painter.clearTouch();
                                        Input.consume();
                                        infoOutcome = 1;
                                    } else if (Input.isTapIn(1, infoRectF[0], infoRectF[1], infoRectF[2], infoRectF[3])) {
                                        infoRow = 5;
                                        Painter.clearTouch();
                                        Input.consume();
                                        infoOutcome = 1;
                                    } else if (Input.isTapIn(1, dismissButtonRect[0], dismissButtonRect[1], dismissButtonRect[2], dismissButtonRect[3])) {
                                        infoRow = 6;
                                        Painter.clearTouch();
                                        Input.consume();
                                        infoOutcome = 1;
                                    } else {
                                        if (Input.isKeyPressed(1)) {
                                            if (infoRow <= 0) {
                                                ListWidget.setIndex("infotab", 0);
                                                infoOutcome = 2;
                                                break infoTab;
                                            }
                                            // Rows 2, 1 and 0 scroll the list to items 6, 5 and 0;
                                            // other rows leave the list position unchanged.
                                            if (--infoRow == 2) {
                                                ListWidget.setIndex("infotab", 6);
                                            } else if (infoRow == 1) {
                                                ListWidget.setIndex("infotab", 5);
                                            } else if (infoRow == 0) {
                                                ListWidget.setIndex("infotab", 0);
                                            }
                                        } else if (Input.isKeyPressed(2)) {
                                            if (infoRow >= 6) {
                                                infoOutcome = 3;
                                                break infoTab;
                                            }
                                            if (++infoRow == 2) {
                                                ListWidget.setIndex("infotab", 6);
                                            } else if (infoRow == 1) {
                                                ListWidget.setIndex("infotab", 5);
                                            } else if (infoRow == 0) {
                                                ListWidget.setIndex("infotab", 0);
                                            }
                                        } else if (Input.isKeyPressed(65536)) {
                                            Input.consume();
                                            infoConfirm = 1;
                                        }
                                        ListWidget.pollIndex("infotab", 3);
                                        Painter.redraw();
                                        // These rects are rebuilt every frame from row offsets
                                        // minus the scroll offset, so taps follow the scrolled
                                        // rows. The x is the right edge minus the button width
                                        // minus 5: an x of 0 and width 240 with padding 5 gives
                                        // 240-50-5 = 185.
                                        short scrollOffset = ListWidget.getRect("infotab")[4];
                                        int btnWidth = 40 + 2 * buttonPadding;
                                        cachedLayout = new int[]{cityBounds[0] + cityBounds[2] - btnWidth - 5,
                                                cityBounds[1] + ListWidget.getOffset("infotab", 0) - scrollOffset, btnWidth,
                                                Painter.scale(8)};
                                        employButtonRect = new int[]{cityBounds[0] + cityBounds[2] - btnWidth - 5,
                                                cityBounds[1] + ListWidget.getOffset("infotab", 5) - scrollOffset, btnWidth,
                                                Painter.scale(8)};
                                        fiefButtonRect = new int[]{cityBounds[0] + cityBounds[2] - btnWidth - 5,
                                                cityBounds[1] + ListWidget.getOffset("infotab", 6) - scrollOffset, btnWidth,
                                                Painter.scale(8)};
                                        // The confirm key acts only after the rects are recomputed
                                        // for this frame.
                                        if (infoConfirm != 0) {
                                            handleAction();
                                        }
                                        infoOutcome = 0;
                                    }
                                }
                                tabOutcome = infoOutcome;
                            } else if (activeTab == 1) {
                                int[] buildTabs = CityData.getBuildTabs();
                                for (int index = 0; index < buildTabs.length; index++) {
                                    // Negative build-tab entries are skipped.
                                    if (buildTabs[index] >= 0) {
                                        ListWidget.addItem("buildTabName", buildTabs[index], 30);
                                    }
                                }
                                int buildOutcome;
                                // Decodes the list poll. -1 leaves upward. A value equal to this
                                // city's build-slot count leaves downward. 10000 or more is a tap
                                // on row value-10000. -100 or less focuses row -value-100, so -103
                                // means row 3.
                                if ((buildSelection = ListWidget.pollIndex("buildTabName", 3)) == -1) {
                                    buildOutcome = 2;
                                } else if (buildSelection == CityData.getBuildSlots()[cityIndex].length) {
                                    buildOutcome = 3;
                                } else if (buildSelection >= 10000) {
                                    // A tap arrives as 10000 + row, so 10002 selects row 2 and
                                    // opens the build layout at once.
                                    buildSelection -= 10000;
                                    layoutBuildTabs();
                                    buildOutcome = 1;
                                } else if (buildSelection <= -100) {
                                    // Undoes the focus encoding. For example, -102 becomes row 2.
                                    buildSelection = -buildSelection - 100;
                                    buildOutcome = 1;
                                } else {
                                    buildOutcome = 0;
                                }
                                tabOutcome = buildOutcome;
                            } else if (activeTab == 2) {
                                tabOutcome = TroopPanel.handleInput();
                            } else if (activeTab == 3) {
                                updateIdleSoldiers();
                                int idleOutcome;
                                idleTab: {
                                    // An empty idle list cannot report leaving, so up and down are
                                    // read directly here.
                                    if (ListWidget.getSize("idlesoldier") <= 0 && focusState == 1) {
                                        if (Input.isKeyPressed(2)) {
                                            Input.consume();
                                            idleOutcome = 3;
                                            break idleTab;
                                        }
                                        if (Input.isKeyPressed(1)) {
                                            Input.consume();
                                            idleOutcome = 2;
                                            break idleTab;
                                        }
                                    }
                                    idleSelection = ListWidget.pollIndex("idlesoldier", 3);
                                    // When the list is empty the poll result is ignored.
                                    if (ListWidget.getSize("idlesoldier") > 0) {
                                        if (idleSelection >= 10000) {
                                            idleSelection -= 10000;
                                            resetBuildView();
                                            idleOutcome = 0;
                                        } else if (idleSelection == -1) {
                                            Input.consume();
                                            idleOutcome = 2;
                                        } else if (idleSelection == ListWidget.getSize("idlesoldier")) {
                                            Input.consume();
                                            idleOutcome = 3;
                                        } else if (idleSelection <= -100) {
                                            idleSelection = -idleSelection - 100;
                                            Input.consume();
                                            idleOutcome = 1;
                                        } else {
                                            idleOutcome = 0;
                                        }
                                    } else {
                                        idleOutcome = 0;
                                    }
                                }
                                tabOutcome = idleOutcome;
                            } else if (activeTab == 4) {
                                refreshWoundList();
                                String lstWoundList = "woundlist";
                                byte smA = ChatModule.getState("woundlist");
                                int woundOutcome;
                                woundTab: {
                                    // woundFocus 1 means the button row and 0 means the list. From
                                    // the first button, up leaves the tab if the list is empty and
                                    // otherwise returns to the list. From the last button, down
                                    // leaves the tab.
                                    if (woundFocus == 1 && focusState == 1) {
                                        if (smA == 0) {
                                            if (Input.isKeyPressed(1)) {
                                                if (ListWidget.getSize("woundlist") <= 0) {
                                                    woundOutcome = 2;
                                                    break woundTab;
                                                }
                                                woundFocus = 0;
                                                Input.consume();
                                            } else if (Input.isRepeating(1)) {
                                                // Held-key repeats are cleared at the edges so
                                                // holding a key does not run past them.
                                                Input.clearRepeat();
                                            }
                                        } else if (smA == ChatModule.getCount(lstWoundList) - 1) {
                                            if (Input.isKeyPressed(2)) {
                                                Input.consume();
                                                woundOutcome = 3;
                                                break woundTab;
                                            }
                                            if (Input.isRepeating(2)) {
                                                Input.clearRepeat();
                                            }
                                        }
                                    }
                                    String selection;
                                    // A selection ending in 2 activates the named button, and one
                                    // ending in 1 only focuses it. The name is the text before the
                                    // last character.
                                    if ((selection = ChatModule.getSelection(lstWoundList, woundFocus == 1 && focusState == 1 ? 3 : 2)).endsWith("2")) {
                                        selectedWoundButton = selection.substring(0, selection.length() - 1);
                                        updateWoundPopup();
                                        woundOutcome = 1;
                                    } else if (selection.endsWith("1")) {
                                        woundFocus = 1;
                                        selectedWoundButton = selection.substring(0, selection.length() - 1);
                                        woundOutcome = 1;
                                    } else {
                                        int lstWndInt = ListWidget.pollIndex("woundlist", woundFocus == 0 && focusState == 1 ? 3 : 2);
                                        // An empty wound list forces focus onto the button row.
                                        if (ListWidget.getSize("woundlist") <= 0) {
                                            woundFocus = 1;
                                            woundOutcome = 0;
                                        } else if (lstWndInt == -1) {
                                            woundOutcome = 2;
                                        } else if (lstWndInt == ListWidget.getSize("woundlist") && woundFocus == 0) {
                                            woundFocus = 1;
                                            Input.consume();
                                            woundOutcome = 0;
                                        } else if (lstWndInt >= 10000) {
                                            updateWoundPopup();
                                            woundOutcome = 0;
                                        } else if (lstWndInt <= -100) {
                                            focusState = 1;
                                            woundFocus = 0;
                                            woundOutcome = 1;
                                        } else {
                                            woundOutcome = 0;
                                        }
                                    }
                                }
                                tabOutcome = woundOutcome;
                            } else if (activeTab == 5) {
                                int prisonOutcome;
                                // The prisoner list is refetched every frame only while the cached
                                // array is non-empty. When it is null or empty, only up and down
                                // keys are handled, and they leave the tab.
                                if (prisoners != null && prisoners.length > 0) {
                                    // The list widget is rebuilt only when the fetched count
                                    // differs from its row count, so the selection and scroll
                                    // survive ordinary frames.
                                    if ((prisoners = PrisonerStore.getList(targetId, 1)).length != ListWidget.getSize("prison")) {
                                        int previousIndex = ListWidget.getIndex("prison");
                                        short scrollOffset = ListWidget.getRect("prison")[4];
                                        ListWidget.prepare("prison");
                                        // Rows are twice the font height with a floor of 60. A
                                        // font height of 24 gives 48, raised to 60; a font height
                                        // of 36 gives 72.
                                        if ((prisonRowHeight = 2 * ConfigLoader.fontHeight()) < 60) {
                                            prisonRowHeight = 60;
                                        }
                                        if (ListWidget.init("prison", new short[]{cityBounds[0], cityBounds[1], cityBounds[2], (short) (cityBounds[3] - 5)}) == 0) {
                                            for (int index = 0; index < prisoners.length; index++) {
                                                ListWidget.addRow("prison", prisonRowHeight);
                                            }
                                        }
                                        // Restores the old selection clamped into the new size.
                                        // Seven rows shrinking to five moves index 6 to 4. The
                                        // saved scroll offset is reapplied only when the old index
                                        // is still in range.
                                        if (previousIndex < 0) {
                                            ListWidget.setIndex("prison", 0);
                                        } else if (previousIndex >= ListWidget.getSize("prison")) {
                                            ListWidget.setIndex("prison", ListWidget.getSize("prison") - 1);
                                        } else {
                                            ListWidget.setIndex("prison", previousIndex);
                                            ListWidget.getRect("prison")[4] = scrollOffset;
                                        }
                                    }
                                    if ((prisonSelection = ListWidget.pollIndex("prison", 3)) == -1) {
                                        prisonOutcome = 2;
                                    } else if (prisonSelection == ListWidget.getSize("prison")) {
                                        prisonOutcome = 3;
                                    } else if (prisonSelection >= 10000) {
                                        prisonSelection -= 10000;
                                        openPrisoner();
                                        prisonOutcome = 0;
                                    } else if (prisonSelection <= -100) {
                                        prisonSelection = -prisonSelection - 100;
                                        prisonOutcome = 1;
                                    } else {
                                        prisonOutcome = 0;
                                    }
                                } else if (Input.isKeyPressed(2)) {
                                    prisonOutcome = 3;
                                } else if (Input.isKeyPressed(1)) {
                                    prisonOutcome = 2;
                                } else {
                                    prisonOutcome = 0;
                                }
                                tabOutcome = prisonOutcome;
                            } else if (activeTab == 6) {
                                tabOutcome = handleGarrisonInput();
                            }
                            // Outcome 1 puts focus on the content, 2 on the tab header (0), and 3
                            // on the action button, or on return for tab 4, which has no action
                            // button.
                            if (tabOutcome == 1) {
                                focusState = 1;
                            } else if (tabOutcome == 2) {
                                focusState = 0;
                            } else if (tabOutcome == 3) {
                                // Tab 4 has no action button, so a downward exit lands on return.
                                if (activeTab == 4) {
                                    focusState = 3;
                                } else {
                                    focusState = 2;
                                }
                            }
                        } else {
                            setTab(selectedTab);
                        }
                    }
                } else {
                    focusState = 3;
                    Painter.clearTouch();
                    Input.consume();
                }
            }
            if (touch == 2 || confirmKey != 0) {
                // On activation, focusState picks the target: 0 opens the list of fiefs (mode 1),
                // 1 runs the confirm action of the active tab, 2 runs the action button, 3 returns
                // to the menu, and 4 opens the prison popup, which exists only on tab 5.
                if (focusState == 0) {
                    // closeRequested is set before switching to the fief list in mode 1.
                    PopupManager.closeRequested = true;
                    setupListMode(0, 0);
                    mode = 1;
                    Input.consume();
                    return;
                }
                if (focusState == 1) {
                    if (activeTab == 0) {
                        handleAction();
                        return;
                    }
                    if (activeTab == 1) {
                        layoutBuildTabs();
                        return;
                    }
                    if (activeTab == 2) {
                        TroopPanel.confirm();
                        return;
                    }
                    if (activeTab == 3) {
                        resetBuildView();
                        return;
                    }
                    if (activeTab == 4) {
                        updateWoundPopup();
                        return;
                    }
                    if (activeTab == 5) {
                        openPrisoner();
                        return;
                    }
                    if (activeTab == 6) {
                        PopupManager.closeRequested = true;
                        handleConfirm();
                        return;
                    }
                } else if (focusState == 2) {
                    if (activeTab == 2) {
                        mode = 9;
                        BattleReset.start(targetId);
                        return;
                    }
                    if (activeTab != 4) {
                        // Platform 3 shows a message instead of entering the scene. When the
                        // previous state is 13, the fief map is refreshed and reopened instead of
                        // loading a scene.
                        if (PlatformInfo.getPlatform() == 3) {
                            Painter.showMessage(I18n.translate(704, "di_\u63d0\u793a\u573a\u666f\u4f53\u9a8c", null));
                            return;
                        }
                        if (SceneManager.getPreviousState() == 13) {
                            FiefMapScreen.refresh();
                            SceneManager.setState(13);
                            return;
                        }
                        if (SceneManager.getPreviousState() == 13) {
                            FiefMapScreen.refresh();
                            SceneManager.setState(13);
                            return;
                        }
                        LoadingScreen.setPendingSceneId(targetId);
                        LoadingScreen.enterScene(0);
                        return;
                    }
                } else {
                    if (focusState == 3) {
                        focusState = 3;
                        Input.consume();
                        // Chat and button state are reset before leaving for the menu.
                        ChatModule.reset();
                        Button.reset();
                        SceneManager.returnToMenu();
                        return;
                    }
                    if (focusState == 4 && activeTab == 5) {
                        PopupManager.closeRequested = true;
                        // If popup dialog 3 is not loaded yet, it is requested and mode stays 0,
                        // so the player confirms again once it has arrived.
                        if (PopupManager.dialogs == null || PopupManager.dialogs[3] == null) {
                            Painter.showNotice(I18n.translate(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null));
                            PopupManager.open((byte) 3);
                            return;
                        }
                        mode = 10;
                        PopupManager.show(PopupManager.dialogs[3], (short) 2592, null, 0);
                    }
                }
            }
            return;
        }
        if (mode == 1) {
            int listResult;
            if ((listResult = handleListInput()) != 0) {
                if (listResult == 1) {
                    // The tab is read before reset2 and reapplied after setSeed, so the same tab
                    // stays open for the chosen fief.
                    int currentTab = MenuLoader.getValue("fTab");
                    reset2();
                    setSeed(fiefStamps[selectedIndex3]);
                    setTab(currentTab);
                }
                return;
            }
            mode = 0;
        } else if (mode == 2) {
            // selectedIndex picks the sub-dialog: 0 rename, 2 item selector, 4 fief state, 5 city
            // list, 6 abandon confirmation, 7 move confirmation, and 8 the paged city list.
            // Outcome 0 returns to the main view and -1 stays.
            int outcome;
            fiefDialog: {
                if (selectedIndex == 0) {
                    if (fiefCount <= 0 && activeMode == 1) {
                        Input.isKeyPressed(1);
                    }
                    if (Input.isKeyPressed(131072)) {
                        Painter.clearTouch();
                        activeMode = 1;
                        Input.consume();
                    } else if (Input.isKeyPressed(262144)) {
                        Painter.clearTouch();
                        activeMode = 2;
                        Input.consume();
                    }
                    activeMode = Painter.pollList(activeMode, employRectB, employRectC, 0, 0, 3);
                    inputName = Input.getText("changename");
                    // pollList reports 100 + button when a button is activated and -100 - button
                    // when one is focused. Button 0 opens the name input, 1 submits, and 2 closes
                    // the dialog.
                    if (activeMode >= 100) {
                        // The name input opens only when fiefCount is positive; otherwise button 0
                        // does nothing.
                        if ((activeMode -= 100) == 0 && fiefCount > 0) {
                            Input.openTextInput("changename", I18n.translate(1797, "di_\u6807\u9898\u65b0\u540d\u5b57", null), inputName, 0, 3, 10, 0,
                                    false);
                            outcome = -1;
                        } else if (activeMode == 1) {
                            // With no fiefCount, renaming goes through the item selector with
                            // command 4623. Picking an item there returns to this rename view.
                            if (fiefCount > 0) {
                                if (inputName != null && !inputName.equals("")) {
                                    // The name must be 3 to 10 characters, the same bounds that
                                    // are passed to openTextInput.
                                    if (inputName.length() < 3) {
                                        Painter.showMessage(I18n.translate(716, "di_\u63d0\u793a\u540d\u5b57\u6700\u5c0f", null));
                                    } else if (inputName.length() > 10) {
                                        Painter.showMessage(I18n.translate(717, "di_\u63d0\u793a\u540d\u5b57\u6700\u5927", null));
                                    } else {
                                        long tmp = targetId;
                                        String tmp2 = inputName;
                                        long fiefId = tmp;
                                        Object reply = null;
                                        String writer = "fiefReName";
                                        // The payload is the fief id written with writeLong2
                                        // followed by the new name in UTF. The receiver reads
                                        // fields in this order, so they must not be reordered. The
                                        // writer is looked up by its name and closed once the
                                        // bytes are taken.
                                        BinaryStore.createWriter("fiefReName");
                                        BinaryStore.writeLong2(writer, fiefId);
                                        BinaryStore.writeUtf(writer, tmp2);
                                        byte[] payload = BinaryStore.toByteArray(writer);
                                        BinaryStore.closeWriter(writer);
                                        // No reply is awaited here; only a notice is shown after
                                        // sending.
                                        NetSender.send((short) 4623, payload);
                                        Painter.showNotice(I18n.translate(718, "di_\u63d0\u793a\u5c01\u5730\u6539\u540d", null));
                                    }
                                } else {
                                    Painter.showMessage(I18n.translate(715, "di_\u63d0\u793a\u540d\u5b57\u4e0d\u4e3a\u7a7a", null));
                                }
                            } else {
                                openSelector(11, 4623);
                                selectedIndex = 2;
                            }
                            outcome = -1;
                        } else if (activeMode == 2) {
                            outcome = 0;
                        } else {
                            outcome = -1;
                        }
                    } else {
                        if (activeMode <= -100) {
                            activeMode = -activeMode - 100;
                        }
                        outcome = -1;
                    }
                } else if (selectedIndex == 2) {
                    int menuResult;
                    // updateItemMenu returns 1 when an item is chosen and 0 when it is closed.
                    // pendingCommand holds the command given to openSelector.
                    if ((menuResult = updateItemMenu()) == 1) {
                        if (pendingCommand == 4626) {
                            // For command 4626, item 8 opens the paged city list and item 6 sends
                            // the move at once with no target city.
                            if (itemIds[selectedItem] == 8) {
                                selectedIndex = 8;
                                int unusedFlag = 0;
                                pagingEnabled = false;
                                Painter.showNotice(I18n.translate(850, "di_\u8054\u7f51\u57ce\u6c60\u5217\u8868", null));
                                sendMoveableCities(1);
                                pagingEnabled = true;
                                int length;
                                if (fiefTimesB != null) {
                                    length = fiefTimesB.length;
                                } else {
                                    length = 0;
                                }
                                int btnWidth = 40 + 2 * buttonPadding;
                                int btnHeight = Painter.scale(8);
                                // The gap splits the width left after three buttons and 40 pixels
                                // of margins. A width of 240 with 50-pixel buttons gives
                                // (240-10-150-30)/3 = 16.
                                int gap = (Painter.width - 10 - btnWidth * 3 - 30) / 3;
                                closeButtonRect = new int[]{Painter.left + Painter.width - btnWidth - 5, Painter.top + Painter.height - 5 - btnHeight, btnWidth, btnHeight};
                                if (pagingEnabled) {
                                    prevPageRect = new int[]{Painter.left + 5, Painter.top + Painter.height - 5 - btnHeight, btnWidth, btnHeight};
                                    nextPageRect = new int[]{Painter.left + 5 + btnWidth, Painter.top + Painter.height - 5 - btnHeight, btnWidth, btnHeight};
                                    pageInputRect = new int[]{Painter.left + 5 + btnWidth * 2 + gap, Painter.top + Painter.height - 5 - btnHeight, btnWidth, btnHeight};
                                }
                                ListWidget.prepare("itemlist");
                                cityRowHeight = 60;
                                int[] images = {-1, 2570};
                                String[] buttonNames = {"selectimput", "selectsure"};
                                ChatModule.setVisible("itemlist", true);
                                ChatModule.clear("itemlist");
                                Button.addInput(buttonNames[0], (Painter.width - 5) * 3 / 5, fontHeight);
                                Button.addButton(buttonNames[1], 8, images[1], images[1], "", buttonWidth);
                                ChatModule.setBounds("itemlist", buttonNames[0], Painter.left + 10, Painter.originY + 5 + (cityRowHeight - 3 - fontHeight - (fontHeight + 4)) / 2 + fontHeight);
                                ChatModule.setBounds("itemlist", buttonNames[1], Painter.left + Painter.width - 10 - buttonWidth, Painter.originY + 5 + cityRowHeight - 3 - buttonHeight - 3);
                                // The list sits below a header row of cityRowHeight. Its height
                                // subtracts the header, the button row and 15 pixels of margin: an
                                // areaHeight of 320 with 16-pixel buttons leaves 320-15-16-60 =
                                // 229.
                                if (ListWidget.init("itemlist",
                                        new short[]{(short) (Painter.left + 5), (short) (Painter.originY + cityRowHeight + 5), (short) (Painter.width - 10),
                                        (short) (Painter.areaHeight - 15 - btnHeight - cityRowHeight)}) == 0) {
                                    // Adds one row per fiefTimesB entry and none when the array is
                                    // null.
                                    for (int index = 0; index < length; index++) {
                                        ListWidget.addRow("itemlist", cityRowHeight);
                                    }
                                }
                                // Selection and focus start on the first row.
                                ListWidget.setIndex("itemlist", 0);
                                selectedIndex3 = 0;
                                cityListFocus = 0;
                            } else if (itemIds[selectedItem] == 6) {
                                Painter.showNotice(I18n.translate(713, "di_\u8054\u7f51\u5c01\u5730\u8fc1\u5c01", null));
                                sendFiefMove(targetId, itemIds[selectedItem], 0, -1L, null);
                            }
                            outcome = -1;
                        } else if (pendingCommand == 4623) {
                            selectedIndex = 0;
                            initRenameView();
                            outcome = -1;
                        } else if (pendingCommand == 4614) {
                            selectedIndex = 4;
                            initFiefView();
                            outcome = -1;
                        } else if (lastDrawState != 4) {
                            outcome = 0;
                        } else {
                            lastDrawState = -1;
                            selectedIndex = 4;
                            initFiefView();
                            outcome = -1;
                        }
                    } else if (menuResult == 0) {
                        if (lastDrawState != 4) {
                            outcome = 0;
                        } else {
                            lastDrawState = -1;
                            selectedIndex = 4;
                            initFiefView();
                            outcome = -1;
                        }
                    } else {
                        outcome = -1;
                    }
                } else if (selectedIndex == 4) {
                    int touch = Painter.pollTouch();
                    String listName = "fiefstate";
                    int rowTop = Painter.originY + 10 + lineHeight;
                    int buttonX = Painter.left + panelWidth - buttonWidth;
                    // The rows are as follows. Row 0 holds the time value. Rows 1 to B hold the
                    // level of each building. The next B rows hold the costs, where B is
                    // countBuildings().
                    int lastRow = CityData.countBuildings() + CityData.countExtras();
                    long[] rowValues = new long[lastRow + 1];
                    rowValues[0] = CityData.getTimeAt(cityIndex, 0);
                    for (int row = 0; row < CityData.countBuildings(); row++) {
                        rowValues[row + 1] = CityData.getLevelAt(cityIndex, row);
                    }
                    for (int row = 0; row < CityData.countBuildings(); row++) {
                        rowValues[1 + CityData.countBuildings() + row] = CityData.getCostAt(cityIndex, row);
                    }
                    // A row with a positive value gets a two-line height and one button image. A
                    // zero or negative value collapses the row to PopupManager.gap with the other
                    // image.
                    for (int row = 0; row <= lastRow; row++) {
                        if (rowValues[row] > 0L) {
                            Button.setImage("increaseopen" + row, 2579, 2579);
                            ListWidget.addItem(listName, row, 2 * lineHeight - 6);
                        } else {
                            Button.setImage("increaseopen" + row, 2566, 2566);
                            ListWidget.addItem(listName, row, PopupManager.gap);
                        }
                    }
                    if (touch == 0) {
                        if (ChatModule.getState("fiefstate") == 1 && Input.isKeyPressed(1)) {
                            ListWidget.setIndex(listName, 0);
                        }
                        if (Input.isKeyPressed(262144)) {
                            Painter.clearTouch();
                            returnFocus = 1;
                            ChatModule.setState("fiefstateReturn", 0);
                            Input.consume();
                            outcome = -1;
                            break fiefDialog;
                        }
                        byte buttonState = ChatModule.getState("fiefstate");
                        // returnFocus 0 means the row buttons and 1 means this panel's return
                        // button. Down from the last row button moves to return, and up from
                        // return moves back.
                        if (returnFocus == 0) {
                            if (buttonState == ChatModule.getCount("fiefstate") - 1 && Input.isKeyPressed(2)) {
                                returnFocus = 1;
                                Input.consume();
                            }
                        } else if (returnFocus == 1 && Input.isKeyPressed(1)) {
                            returnFocus = 0;
                            Input.consume();
                        }
                        String selection;
                        // Activating a row button is handled as an activation touch later in this
                        // frame.
                        if ((selection = ChatModule.getSelection("fiefstate", returnFocus == 0 ? 3 : 2)).endsWith("2")) {
                            touch = 2;
                        } else if (selection.endsWith("1")) {
                            returnFocus = 0;
                            outcome = -1;
                            break fiefDialog;
                        }
                        String returnSelection;
                        if ((returnSelection = ChatModule.getSelection("fiefstateReturn", returnFocus == 1 ? 3 : 2)).endsWith("2")) {
                            if (returnFocus == 1) {
                                Input.consume();
                                ChatModule.setVisible("fiefstate", true);
                                outcome = 0;
                                break fiefDialog;
                            }
                            if (returnFocus == 0) {
                                mode = 2;
                                lastDrawState = 4;
                                selectedIndex = 2;
                                // The pressed row picks the selector. Row 0 opens selector 9 with
                                // command 4614. Rows 1..B use the building's sub id with 4612.
                                // Later rows use getAltId(row-1-B) with 4610.
                                if (buttonState == 0) {
                                    openSelector(9, 4614);
                                } else if (buttonState - 1 < CityData.countBuildings()) {
                                    openSelector(CityData.getSubIdAt(buttonState - 1), 4612);
                                } else {
                                    openSelector(CityData.getAltId(buttonState - 1 - CityData.countBuildings()), 4610);
                                }
                            }
                        } else if (returnSelection.endsWith("1")) {
                            returnFocus = 1;
                            outcome = -1;
                            break fiefDialog;
                        }
                        int picked;
                        if ((picked = ListWidget.pollIndex(listName, 3)) <= -100) {
                            // Focusing a row through the list sets this flag, so the same frame's
                            // activation does not open a selector. The flag is cleared once that
                            // activation has been handled.
                            fiefTransferPending = true;
                        }
                        for (int row = 0; row <= lastRow; row++) {
                            // Buttons follow each row's scrolled position. A row whose button
                            // would reach past the list's bottom edge is placed at -1 instead of a
                            // y value.
                            int rowY = rowTop + ListWidget.getOffset(listName, row) - ListWidget.getRect(listName)[4];
                            ChatModule.placeButton(listName, "increaseopen" + row, buttonX,
                                    rowY + PopupManager.gap > ListWidget.getRect(listName)[1] + ListWidget.getRect(listName)[3] ? -1 : rowY);
                        }
                    }
                    if (touch == 2) {
                        if (returnFocus == 0 && !fiefTransferPending) {
                            byte buttonState = ChatModule.getState("fiefstate");
                            mode = 2;
                            lastDrawState = 4;
                            selectedIndex = 2;
                            if (buttonState == 0) {
                                openSelector(9, 4614);
                            } else if (buttonState - 1 < CityData.countBuildings()) {
                                openSelector(CityData.getSubIdAt(buttonState - 1), 4612);
                            } else {
                                openSelector(CityData.getAltId(buttonState - 1 - CityData.countBuildings()), 4610);
                            }
                        } else if (returnFocus == 1) {
                            Input.consume();
                            outcome = 0;
                            break fiefDialog;
                        }
                        if (fiefTransferPending) {
                            fiefTransferPending = false;
                        }
                        outcome = -1;
                    } else {
                        outcome = -1;
                    }
                } else if (selectedIndex == 5) {
                    int listResult;
                    if ((listResult = handleListInput()) == 0) {
                        outcome = 0;
                    } else {
                        if (listResult == 1) {
                            // The confirm text is filled with the selected city's name before
                            // waiting for the answer in sub-dialog 7.
                            Painter.showConfirm(I18n.translate(714, "re_\u63d0\u793a\u786e\u5b9a\u8fc1\u5c01",
                                    new String[][]{{"\u57ce\u6c60\u540d", cityNames[selectedIndex3] + ""}}), 0);
                            selectedIndex = 7;
                        }
                        outcome = -1;
                    }
                } else if (selectedIndex == 6) {
                    int dialogResult;
                    // Result 0 sends the abandon request, which carries only the fief id. Result 1
                    // cancels, and both return to the main view.
                    if ((dialogResult = Painter.pollDialogResult()) == 0) {
                        long tmp = targetId;
                        Object reply = null;
                        String writer = "fiefRemove";
                        BinaryStore.createWriter("fiefRemove");
                        BinaryStore.writeLong2(writer, tmp);
                        byte[] payload = BinaryStore.toByteArray(writer);
                        BinaryStore.closeWriter(writer);
                        NetSender.send((short) 4627, payload);
                        Painter.showNotice(I18n.translate(726, "di_\u8054\u7f51\u653e\u5f03\u5c01\u5730", null));
                        mode = 0;
                    } else if (dialogResult == 1) {
                        mode = 0;
                    }
                    outcome = -1;
                } else if (selectedIndex == 7) {
                    int dialogResult;
                    if ((dialogResult = Painter.pollDialogResult()) == 0) {
                        Painter.showNotice(I18n.translate(713, "di_\u8054\u7f51\u5c01\u5730\u8fc1\u5c01", null));
                        // A city picked from the list (focus 0) sends that row's fiefTimesB id and
                        // name. A typed name (focus 5) sends id -1 with emptyHint.
                        if (cityListFocus == 0) {
                            sendFiefMove(targetId, itemIds[selectedItem], 1, fiefTimesB[selectedIndex3], cityNames[selectedIndex3]);
                        } else if (cityListFocus == 5) {
                            sendFiefMove(targetId, itemIds[selectedItem], 1, -1L, emptyHint);
                        }
                    } else if (dialogResult == 1) {
                        // Cancelling the move confirmation returns to the city list, not to the
                        // main view.
                        selectedIndex = 8;
                    }
                    outcome = -1;
                } else if (selectedIndex == 8) {
                    // cityListFocus values are 0 for the list, 1 for previous page, 2 for next
                    // page, 3 for page input, 4 for close, and 5 for the header row holding the
                    // name input and its confirm button.
                    int confirmed = 0;
                    int listOutcome;
                    cityList: {
                        listInput: {
                            int touch;
                            if ((touch = Painter.pollTouch()) == 0) {
                                if (Input.isTapIn(1, closeButtonRect[0], closeButtonRect[1], closeButtonRect[2], closeButtonRect[3])) {
                                    cityListFocus = 4;
                                    Painter.clearTouch();
                                    Input.consume();
                                    break listInput;
                                }
                                if (Input.isKeyPressed(262144)) {
                                    cityListFocus = 4;
                                    Painter.clearTouch();
                                    Input.consume();
                                    break listInput;
                                }
                                if (pagingEnabled) {
                                    if (Input.isTapIn(1, prevPageRect[0], prevPageRect[1], prevPageRect[2], prevPageRect[3])) {
                                        cityListFocus = 1;
                                        Painter.clearTouch();
                                        Input.consume();
                                        break listInput;
                                    }
                                    if (Input.isTapIn(1, nextPageRect[0], nextPageRect[1], nextPageRect[2], nextPageRect[3])) {
                                        cityListFocus = 2;
                                        Painter.clearTouch();
                                        Input.consume();
                                        break listInput;
                                    }
                                    if (Input.isTapIn(1, pageInputRect[0], pageInputRect[1], pageInputRect[2], pageInputRect[3])) {
                                        cityListFocus = 3;
                                        Painter.clearTouch();
                                        Input.consume();
                                        break listInput;
                                    }
                                }
                                // Up and down step through 1..4 only while paging is enabled.
                                // Without paging, up from any button goes straight back to the
                                // list.
                                if (cityListFocus != 0 && cityListFocus != 5) {
                                    if (Input.isKeyPressed(1)) {
                                        if (pagingEnabled) {
                                            cityListFocus--;
                                        } else {
                                            cityListFocus = 0;
                                        }
                                    } else if (Input.isKeyPressed(65536)) {
                                        confirmed = 1;
                                    } else if (Input.isKeyPressed(2) && pagingEnabled && cityListFocus < 4) {
                                        cityListFocus++;
                                    }
                                    Input.clearRepeat();
                                }
                                // The list gets poll mode 3 only while it has focus and 2
                                // otherwise, the same pattern used for the other lists in this
                                // method.
                                selectedIndex3 = ListWidget.pollIndex("itemlist", cityListFocus == 0 ? 3 : 2);
                                if (ListWidget.getSize("itemlist") != 0) {
                                    if (selectedIndex3 >= 10000) {
                                        selectedIndex3 -= 10000;
                                        cityListFocus = 0;
                                        confirmed = 1;
                                    } else if (selectedIndex3 == ListWidget.getSize("itemlist")) {
                                        selectedIndex3 = ListWidget.getSize("itemlist") - 1;
                                        if (pagingEnabled) {
                                            cityListFocus = 1;
                                        } else {
                                            cityListFocus = 4;
                                        }
                                    } else if (selectedIndex3 == -1) {
                                        cityListFocus = 5;
                                        ChatModule.setState("itemlist", 1);
                                        Input.consume();
                                    } else if (selectedIndex3 <= -100) {
                                        selectedIndex3 = -selectedIndex3 - 100;
                                        cityListFocus = 0;
                                        break listInput;
                                    }
                                } else if (cityListFocus == 0) {
                                    cityListFocus = 4;
                                }
                                String typed;
                                // Typed text replaces emptyHint only when non-empty, so the last
                                // entered name is kept between frames.
                                if (!(typed = Input.getText(cityInputKey)).equals("")) {
                                    emptyHint = typed;
                                }
                                if (cityListFocus == 5 && ChatModule.getState("itemlist") == 0 && Input.isKeyPressed(1)) {
                                    Input.consume();
                                } else if (cityListFocus == 5 && ChatModule.getState("itemlist") == 1 && Input.isKeyPressed(2)) {
                                    cityListFocus = 0;
                                    Input.consume();
                                }
                                String selection;
                                if ((selection = ChatModule.getSelection("itemlist", cityListFocus == 5 ? 3 : 2)).endsWith("2")) {
                                    cityListFocus = 5;
                                    confirmed = 1;
                                } else if (selection.endsWith("1")) {
                                    cityListFocus = 5;
                                }
                            }
                            int pageRequested = 0;
                            int page = 1;
                            String pageText;
                            // A typed page is used only if it is numeric, differs from
                            // currentPage, and lies in 1..pageCount. The text is cleared once it
                            // is parsed, even when it is out of range: with pageCount 5, typing 7
                            // is dropped.
                            if (!(pageText = Input.getText("compage")).equals("") && ScreenUtil.isNumber(pageText)
                                    && !pageText.equals(currentPage + "")) {
                                page = ScreenUtil.parseNumber(pageText);
                                Input.clearText("compage");
                                if (page >= 1 && page <= pageCount) {
                                    pageRequested = 1;
                                }
                            }
                            if (confirmed != 0 || touch == 2) {
                                if (cityListFocus == 4) {
                                    Input.consume();
                                    listOutcome = 0;
                                    break cityList;
                                }
                                if (cityListFocus == 5) {
                                    // In the header row, state 0 opens the name input and state 1
                                    // submits. The name must be 1 to 10 characters before the move
                                    // is confirmed.
                                    if (ChatModule.getState("itemlist") == 0) {
                                        Input.openTextInput(cityInputKey, I18n.translate(892, "di_\u6807\u9898\u8f93\u5165\u57ce\u6c60", null), emptyHint, 0, 1,
                                                10, 0, true);
                                    } else if (ChatModule.getState("itemlist") == 1) {
                                        if (emptyHint.length() == 0) {
                                            Painter.showMessage(I18n.translate(894, "di_\u63d0\u793a\u57ce\u6c60\u540d\u79f0", null));
                                        } else if (emptyHint.length() > 10) {
                                            Painter.showMessage(I18n.translate(895, "di_\u63d0\u793a\u975e\u6cd5\u8f93\u5165", null));
                                        } else {
                                            Painter.showConfirm(I18n.translate(714, "re_\u63d0\u793a\u786e\u5b9a\u8fc1\u5c01",
                                                    new String[][]{{"\u57ce\u6c60\u540d", emptyHint}}), 0);
                                            selectedIndex = 7;
                                        }
                                    }
                                }
                                // While a request is pending, confirming the list or the paging
                                // buttons is ignored. Only close and the header row are acted on
                                // before this point.
                                if (requestPending) {
                                    break listInput;
                                }
                                if (cityListFocus == 0) {
                                    Input.consume();
                                    listOutcome = 1;
                                    break cityList;
                                }
                                if (pagingEnabled) {
                                    if (cityListFocus == 1) {
                                        // Previous on page 1 and next on the last page do nothing
                                        // and keep the dialog open.
                                        if (currentPage <= 1) {
                                            listOutcome = -1;
                                            break cityList;
                                        }
                                        // currentPage moves before the request, whereas a typed
                                        // page does not change currentPage here.
                                        currentPage--;
                                        pageRequested = 1;
                                        page = currentPage;
                                    } else if (cityListFocus == 2) {
                                        if (currentPage >= pageCount) {
                                            listOutcome = -1;
                                            break cityList;
                                        }
                                        currentPage++;
                                        pageRequested = 1;
                                        page = currentPage;
                                    } else if (cityListFocus == 3) {
                                        Input.openTextInput("compage", I18n.translate(115, "di_\u6807\u9898\u8f93\u5165\u9875\u7801", null),
                                                currentPage + "", 0, 1, 5, 1, false);
                                        break listInput;
                                    }
                                }
                                Input.consume();
                            }
                            if (pageRequested != 0) {
                                Painter.showNotice(I18n.translate(851, "di_\u8054\u7f51\u8fc1\u5c01\u57ce\u6c60", null));
                                sendMoveableCities(page);
                            }
                        }
                        listOutcome = -1;
                    }
                    // A city picked from the list is confirmed with its name before the move is
                    // sent.
                    int resultCopy = listOutcome;
                    if (listOutcome == 0) {
                        outcome = 0;
                    } else {
                        if (resultCopy == 1) {
                            Painter.showConfirm(I18n.translate(714, "re_\u63d0\u793a\u786e\u5b9a\u8fc1\u5c01",
                                    new String[][]{{"\u57ce\u6c60\u540d", cityNames[selectedIndex3] + ""}}), 0);
                            selectedIndex = 7;
                        }
                        outcome = -1;
                    }
                } else {
                    outcome = -1;
                }
            }
            // Returning to the main view rebuilds its layout.
            if (outcome == 0) {
                mode = 0;
                initLayout();
                return;
            }
        } else if (mode == 3) {
            // Closing the build panel re-lays out the team panel.
            if (updateBuildPanel() == 0) {
                mode = 0;
                layoutTeamPanel();
                return;
            }
        } else if (mode == 4) {
            // When the troop panel closes with changes, the list is reloaded from
            // TroopPanel.source and the previous index is kept, capped at the list size.
            if (TroopPanel.poll() == 0 || TroopPanel.isClosed()) {
                mode = 0;
                if (TroopPanel.changed != 0) {
                    Input.consume();
                    int cIndex = ListWidget.getIndex(TroopPanel.listName);
                    TroopPanel.reload(TroopPanel.source);
                    TroopPanel.selection = cIndex;
                    if (ListWidget.getSize(TroopPanel.listName) >= cIndex) {
                        ListWidget.setIndex(TroopPanel.listName, cIndex);
                        return;
                    }
                    ListWidget.setIndex(TroopPanel.listName, ListWidget.getSize(TroopPanel.listName));
                }
            }
        } else {
            if (mode == 5) {
                // Step 6 waits on the click state: result 3 opens the recruit dialog and moves to
                // step 8, and 0 returns to the main view. In step 8, result 1 finishes and 0 goes
                // back to the intro at step 6.
                if (employStep == 6) {
                    int clickResult;
                    if ((clickResult = updateClickState()) != 0) {
                        if (clickResult == 3) {
                            showRecruitDialog(1, recruitType);
                            employStep = 8;
                        }
                        return;
                    }
                    mode = 0;
                } else if (employStep == 8) {
                    int recruitResult;
                    if ((recruitResult = handleNetworkRecruit()) == 1) {
                        mode = 0;
                        return;
                    }
                    if (recruitResult == 0) {
                        employStep = 6;
                        showRecruitIntro(recruitType, 1);
                    }
                }
                return;
            }
            if (mode == 6) {
                // Closing clears the garrison ids and list and requests page 1 again for this
                // target.
                if (updateMenuState() == 0) {
                    mode = 0;
                    garrisonIds = null;
                    resetGarrisonList(0);
                    sendGarrisonListRequest(targetId, 1);
                    return;
                }
            } else if (mode == 7) {
                if (updateHealState() == 0) {
                    mode = 0;
                    int woundIndex = ListWidget.getIndex("woundlist");
                    initWoundList();
                    // The wound index is restored only when it is between 1 and the new size minus
                    // 1.
                    if (woundIndex > 0 && woundIndex < ListWidget.getSize("woundlist")) {
                        ListWidget.setIndex("woundlist", woundIndex);
                    }
                    return;
                }
            } else {
                if (mode == 8) {
                    int detailResult;
                    if ((detailResult = TroopPanel.updateDetail()) == 0) {
                        mode = 0;
                    }
                    return;
                }
                if (mode == 9) {
                    // A non-negative status means the battle reset finished; troops are then
                    // reloaded.
                    if (BattleReset.getStatus() >= 0) {
                        mode = 0;
                        TroopPanel.reload(TroopPanel.source);
                        return;
                    }
                } else if (mode != 9) {
                    if (mode == 10) {
                        int popupResult;
                        if ((popupResult = PopupManager.update()) == 0) {
                            mode = 0;
                        }
                        return;
                    }
                    if (mode == 11) {
                        int result;
                        // In employ mode 0, employCursor 0 is the action-type row, where
                        // actionType2 runs 0..2. Cursor 1 is employRectA, 2 is closeRect, 3 is
                        // return and 4 is closeRect2. Section 1 instead moves commandSelect within
                        // 0..3.
                        if (employMode == 0) {
                            if (Painter.dialogOpen) {
                                if (Painter.pollDialogResult() >= 0) {
                                    Painter.setDialogOpen(false);
                                }
                                result = -1;
                            } else {
                                int touch = Painter.pollTouch();
                                int keyPressed = 0;
                                if (touch == 0) {
                                    // On the return tap, section 0 moves focus to cursor 3 and
                                    // section 1 moves to commandSelect 3, which is its return
                                    // slot.
                                    if (Input.isTapIn(1, returnRect[0], returnRect[1], returnRect[2], returnRect[3])) {
                                        if (employSelected == 0) {
                                            employCursor = 3;
                                        } else if (employSelected == 1) {
                                            commandSelect = 3;
                                        }
                                        Painter.clearTouch();
                                        Input.consume();
                                    } else {
                                        if (Input.isKeyPressed(1)) {
                                            if (employCursor == 0) {
                                                if (employSelected == 0) {
                                                    // Up from action type 0 wraps focus to closeRect2
                                                    // (cursor 4) and keeps the type at 0.
                                                    if (--actionType2 < 0) {
                                                        actionType2 = 0;
                                                        employCursor = 4;
                                                    }
                                                    Input.consume();
                                                } else if (employSelected == 1) {
                                                    if (--commandSelect < 0) {
                                                        commandSelect = 0;
                                                    }
                                                    Input.consume();
                                                }
                                            } else if (employSelected == 0) {
                                                // Cursor 4 ignores up. Stepping up onto cursor 0
                                                // selects the last action type, 2.
                                                if (employCursor != 4) {
                                                    if (--employCursor < 0) {
                                                        employCursor = 0;
                                                    } else if (employCursor == 0) {
                                                        actionType2 = 2;
                                                    }
                                                    Input.consume();
                                                }
                                            } else if (employSelected == 1) {
                                                if (--commandSelect < 0) {
                                                    commandSelect = 0;
                                                }
                                                Input.consume();
                                            }
                                        } else if (Input.isKeyPressed(2)) {
                                            if (employCursor == 0) {
                                                if (employSelected == 0) {
                                                    // Down past action type 2 moves focus to cursor 1.
                                                    // Down from cursor 4 returns to cursor 0 with type
                                                    // 0.
                                                    if (++actionType2 > 2) {
                                                        employCursor = 1;
                                                    }
                                                    Input.consume();
                                                } else if (employSelected == 1) {
                                                    if (++commandSelect > 3) {
                                                        commandSelect = 3;
                                                    }
                                                    Input.consume();
                                                }
                                            } else if (employCursor == 4) {
                                                employCursor = 0;
                                                if (employSelected == 0) {
                                                    actionType2 = 0;
                                                }
                                                Input.consume();
                                            } else if (employSelected == 0) {
                                                if (++employCursor > 3) {
                                                    employCursor = 3;
                                                }
                                                Input.consume();
                                            } else if (employSelected == 1) {
                                                if (++commandSelect > 3) {
                                                    commandSelect = 3;
                                                }
                                                Input.consume();
                                            }
                                        } else if (Input.isKeyPressed(65536)) {
                                            Input.consume();
                                            keyPressed = 1;
                                        }
                                        int menuIndex = employSelected;
                                        // The label tabs are polled the same way as fTab. A
                                        // different value switches section, resets the cursor to
                                        // 1, and rebuilds that section's menu in place of the
                                        // frame's other input.
                                        MenuLoader.setValue("EmployLableName", 3);
                                        int section = MenuLoader.getValue("EmployLableName");
                                        if (menuIndex == section) {
                                            if (employSelected == 0) {
                                                if (Input.isTapIn(1, buttonRects[4], buttonRects[5], buttonRects[6], buttonRects[7])) {
                                                    actionType2 = 2;
                                                    employCursor = 0;
                                                    Painter.clearTouch();
                                                    Input.consume();
                                                } else if (Input.isTapIn(1, actionRect2[0], actionRect2[1], actionRect2[2], actionRect2[3])) {
                                                    actionType2 = 0;
                                                    employCursor = 0;
                                                    Painter.clearTouch();
                                                    Input.consume();
                                                } else if (Input.isTapIn(1, actionRect2[4], actionRect2[1], actionRect2[2], actionRect2[3])) {
                                                    actionType2 = 1;
                                                    employCursor = 0;
                                                    Painter.clearTouch();
                                                    Input.consume();
                                                } else if (Input.isTapIn(1, closeRect[0], closeRect[1], closeRect[2], closeRect[3])) {
                                                    employCursor = 2;
                                                    Painter.clearTouch();
                                                    Input.consume();
                                                } else if (Input.isTapIn(1, employRectA[0], employRectA[1], employRectA[2], employRectA[3])) {
                                                    employCursor = 1;
                                                    Painter.clearTouch();
                                                    Input.consume();
                                                } else if (Input.isTapIn(1, closeRect2[0], closeRect2[1], closeRect2[2], closeRect2[3])) {
                                                    employCursor = 4;
                                                    Painter.clearTouch();
                                                    Input.consume();
                                                }
                                                if (drawTeamMsgFlag) {
                                                    MessageView.handleInput("DrawTeamMsg", 3);
                                                }
                                                // requestInfo is sent only when now minus both
                                                // stored times of the selected employ type exceeds
                                                // 1000 ms and busy is false.
                                                if (((ScreenUtil.now() - employLastTimeB[selectedEmploy] - employLastTimeA[selectedEmploy] > 1000L) & !busy)) {
                                                    requestInfo(targetId);
                                                }
                                            } else if (employSelected == 1) {
                                                updateClickState_wrapper();
                                            }
                                        } else {
                                            employSelected = section;
                                            employCursor = 1;
                                            if (employSelected == 0) {
                                                updateItemMenuA();
                                            } else if (employSelected == 1) {
                                                updateItemMenuB();
                                            }
                                        }
                                    }
                                }
                                if (touch == 2 || keyPressed != 0) {
                                    result = handleInput();
                                } else {
                                    result = -1;
                                }
                            }
                        } else {
                            // The nonzero employMode states are as follows. State one runs a popup
                            // and state two a level chooser. States three, four and five are
                            // confirm dialogs that send a hire request with action 0,
                            // employActionA with the chosen option, or employActionB with a
                            // dismiss id and type -1.
                            if (employMode == employStateOne) {
                                int popupResult;
                                if ((popupResult = PopupManager.update()) == 0) {
                                    employMode = 0;
                                }
                            } else if (employMode == employStateTwo) {
                                int touch = Painter.pollTouch();
                                int keyPressed = 0;
                                if (touch == 0) {
                                    String listName = "ChooseEMLV";
                                    if (Input.isTapIn(1, chooseRect[0], chooseRect[1], chooseRect[2], chooseRect[3])) {
                                        chooseState = 1;
                                        Painter.clearTouch();
                                        Input.consume();
                                    } else if (Input.isKeyPressed(2)) {
                                        if (chooseState == 0) {
                                            // Down from the position just past the last level row
                                            // moves focus to the close button (chooseState 1).
                                            if (employListIndex == ListWidget.getSize(listName)) {
                                                chooseState = 1;
                                            }
                                        } else if (chooseState == 1) {}
                                    } else if (Input.isKeyPressed(1)) {
                                        if (chooseState != 0 && chooseState == 1) {
                                            chooseState = 0;
                                            ListWidget.setIndex(listName, ListWidget.getSize(listName) - 1);
                                            employListIndex = ListWidget.getSize(listName) - 1;
                                        }
                                    } else if (Input.isKeyPressed(65536)) {
                                        Input.consume();
                                        keyPressed = 1;
                                    }
                                    employListIndex = ListWidget.pollIndex(listName, 3);
                                    if (ListWidget.getSize(listName) > 0) {
                                        if (employListIndex >= 10000) {
                                            employListIndex -= 10000;
                                            chooseState = 0;
                                        } else if (employListIndex == ListWidget.getSize(listName)) {
                                            employListIndex = ListWidget.getSize(listName) - 1;
                                            chooseState = 1;
                                        } else if (employListIndex != -1 && employListIndex <= -100) {
                                            employListIndex = -employListIndex - 100;
                                            chooseState = 0;
                                        }
                                    }
                                }
                                if (touch == 2 || keyPressed != 0) {
                                    if (chooseState == 0) {
                                        // Only a row within employTypes whose required level is at
                                        // most the player's level can be chosen. Choosing one
                                        // resets the sub-option to 0.
                                        if (employListIndex >= 0 && employListIndex < employTypes.length && employLevels[employListIndex] <= Player.level()) {
                                            selectedEmploy = (byte) employListIndex;
                                            employSelectedSub = 0;
                                            employMode = 0;
                                        }
                                    } else if (chooseState == 1) {
                                        employMode = 0;
                                    }
                                }
                            } else if (employMode == employStateThree) {
                                int dialogResult;
                                // Dialog result 0 confirms and 1 cancels; any other value keeps
                                // waiting. Both outcomes close the dialog and return to employ
                                // mode 0.
                                if ((dialogResult = Painter.pollDialogResult()) == 0) {
                                    employMode = 0;
                                    Painter.setDialogOpen(false);
                                    sendHireRequest((byte) 0, employTypes[selectedEmploy], targetId, 0L);
                                } else if (dialogResult == 1) {
                                    employMode = 0;
                                    Painter.setDialogOpen(false);
                                }
                            } else if (employMode == employStateFour) {
                                int dialogResult;
                                if ((dialogResult = Painter.pollDialogResult()) == 0) {
                                    Painter.setDialogOpen(false);
                                    sendHireRequest(employActionA, employTypes[selectedEmploy], targetId, employOptions[selectedEmploy][employSelectedSub]);
                                    employMode = 0;
                                } else if (dialogResult == 1) {
                                    employMode = 0;
                                    Painter.setDialogOpen(false);
                                }
                            } else if (employMode == employStateFive) {
                                int dialogResult;
                                if ((dialogResult = Painter.pollDialogResult()) == 0) {
                                    Painter.setDialogOpen(false);
                                    employMode = 0;
                                    sendHireRequest(employActionB, (byte) -1, targetId, dismissIds[dismissIndex]);
                                } else if (dialogResult == 1) {
                                    employMode = 0;
                                    Painter.setDialogOpen(false);
                                }
                            }
                            result = -1;
                        }
                        int resultCopy = result;
                        // Result 0 from handleInput leaves the employ view for the main view.
                        if (result == 0) {
                            mode = 0;
                        }
                    }
                }
            }
        }
    }
}
