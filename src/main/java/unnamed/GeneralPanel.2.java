package unnamed;

public final class GeneralPanel {
    private static int screenH = ScreenUtil.displayHeight();
    private static int lineHeight = ConfigLoader.measureHeight();
    /**
     * PAD scales with screen width at 3 px per 240 px, rounded down by integer division: a width
     * of 480 gives 6 and 320 gives 4.
     */
    private static int PAD = 3 * GeneralPanel.screenW / 240;
    private static int offsetX = 0;
    private static int offsetY = 0;
    private static int buttonHeight = Painter.scaled(8);
    /**
     * Static fields initialise in textual order, so PAD must stay above this line; otherwise
     * buttonWidth would be built from 0. With PAD 6 this is 52.
     */
    private static int buttonWidth = 40 + 2 * PAD;
    static byte maxConstructions = 0;
    private static byte activeSlot;
    public static long[] generalIds;
    private static String[] generalNames;
    private static short[] generalLevels;
    private static String[] generalTitles;
    private static int[] generalCounts;
    private static short iconId = 2126;
    private static long[] recruitIds;
    private static String[] recruitNames;
    private static byte[] recruitGrades;
    private static short[] recruitPrices;
    private static byte[] recruitKinds;
    private static short[][] recruitStats;
    static int generalCount;
    static long targetId;
    static byte mode;
    static int listTotal;
    static String respondingKey = "responsing";
    static int selectedIndex;
    static String tabNameKey = "generalTabName";
    private static long loyaltyPoints;
    private static byte mainMenuSelection = 0;
    private static int recruitIndex;
    private static short[] goodsButtonRect;
    private static short[] listButtonRect;
    private static short[] secondListButtonRect;
    private static short[] famousButtonRect;
    private static short[] backButtonRect;
    private static short[] countryButtonRect;
    private static boolean timeoutHandled;
    static byte operation = 0;
    private static byte shownKind;
    private static byte shownGrade;
    private static int focusedRow;
    private static int[] attributePoints;
    private static int pendingPoints = 0;
    private static int maxLoyalty;
    private static byte payType;
    private static int soldierType;
    private static boolean buyPrompting = false;
    private static boolean buyDialogOpen = false;
    private static byte currentInfoShowMode;
    private static String albumHelpText = I18n.translate(1361, "di_\u8bf4\u660e\u52c7\u58eb\u4ee4", null);
    private static String albumGeneralName;
    private static short albumExchangeCost;
    private static short goldCost;
    private static short exchangeItemId;
    private static boolean detailReady;
    private static boolean albumOwned;
    private static short albumKind;
    private static int famousPage;
    private static boolean famousLoading;
    private static int searchButtonIndex;
    private static String infoPanelKey = "Infopanel_GenralListDraw";
    private static String searchButtonsKey = "GeralDrawList";
    private static String[] searchInputKeys = {"bInput2"};
    private static String[] searchTexts = {""};
    private static int searchFocus;
    private static int[] buyButtonRect;
    private static int[] exchangeButtonRect;
    private static int[] closeButtonRect;
    private static int[] helpButtonRect;
    private static int albumContentHeight;
    private static int albumButtonSpacing;
    private static int albumSelection;
    private static String albumPanelKey = "infopanel_famousgeneral";
    private static int[] detailBackRect;
    private static int detailFocus;
    private static int detailRowCount;
    private static String detailListKey = "genraldrawlist";
    private static int rankRowHeight;
    private static int listPick;
    private static int detailRow;
    private static int rankRow;
    private static String detailInfoKey = "generanInfo";
    private static int detailInfoFocus;
    private static int detailInfoLabel;
    private static int[] prevPageRect;
    private static int[] nextPageRect;
    private static int[] rankBackRect;
    private static int[] pageInputRect;
    private static String rankListKey = "FamousGenralItemList";
    private static int rankResponseFlag;
    private static int rankFocus;
    private static int rankPendingLayout;
    private static boolean rankBusy;
    private static int rankRequested;
    /**
     * visitState starts at 0, which matches none of the four named states below. Mode 30 therefore
     * does nothing until something sets one of them.
     */
    private static byte visitState = 0;
    private static byte visitStateList = 1;
    private static byte visitStateInfo = 2;
    private static byte visitStateHelp = 3;
    private static byte visitStateConfirm = 4;
    private static String visitListKey = "famousgeneralItemlist";
    private static String visitButtonsKey = "famousgeneralcommonlist";
    private static int visitFocus;
    private static int visitRow;
    private static int visitButton;
    private static String visitInfoButtonsKey = "famousGeneralInfoCom";
    private static int visitInfoButton;
    private static String visitInfoPanelKey = "infopanelFamousGeneral";
    private static int visitInfoFocus;
    static byte panelFlag;
    private static String[] detailNames;
    private static short[] rankPageInfo;
    private static String[] rankNames;
    private static short visitPageCount = 0;
    private static short visitPage = 0;
    private static long[] visitGeneralIds;
    private static short[] visitStars;

    /**
     * Advances the panel by one frame for the current mode. It returns -1 to stay on this panel
     * and 0 to leave it. Any other non-negative value comes from a nested dialog or recharge
     * screen and is passed up unchanged.
     */
    public static int update() {
        if (mode == 1) {
            // While a result popup is pending, input is not read; the frame only waits for the
            // popup to finish.
            if (Painter.busy) {
                int ri = Painter.pollResult();
                if (ri >= 0) {
                    Painter.setBusy(false);
                }
                return -1;
            }
            // timeoutHandled makes sure the expiry flag is sent once, not on every frame after the
            // timer runs out.
            if (GameState.getRemainingSeconds() <= 0L && !timeoutHandled) {
                timeoutHandled = true;
                sendGeneralDialogFlag(0);
            }
            int ret = 0;
            int ri = Painter.pollInput();
            // pollInput returns 0 while input is being read and 2 when the current selection is
            // confirmed. Taps below only move the selection; the action runs later, once ri is 2
            // or ret is set.
            if (ri == 0) {
                if (Input.tapped(1, listButtonRect[0], listButtonRect[1], listButtonRect[2], listButtonRect[3])) {
                    Painter.clearInput();
                    mainMenuSelection = 0;
                    Input.consume();
                } else if (Input.tapped(1, goodsButtonRect[0], goodsButtonRect[1], goodsButtonRect[2], goodsButtonRect[3])) {
                    Painter.clearInput();
                    mainMenuSelection = 1;
                    Input.consume();
                } else if (Input.tapped(1, secondListButtonRect[0], secondListButtonRect[1], secondListButtonRect[2], secondListButtonRect[3])) {
                    Painter.clearInput();
                    mainMenuSelection = 6;
                    Input.consume();
                } else if (Input.tapped(1, backButtonRect[0], backButtonRect[1], backButtonRect[2], backButtonRect[3])) {
                    Painter.clearInput();
                    mainMenuSelection = 5;
                    Input.consume();
                } else if (Input.tapped(1, famousButtonRect[0], famousButtonRect[1], famousButtonRect[2], famousButtonRect[3])) {
                    Painter.clearInput();
                    mainMenuSelection = 3;
                    Input.consume();
                } else if (Input.tapped(1, countryButtonRect[0], countryButtonRect[1], countryButtonRect[2], countryButtonRect[3])) {
                    Painter.clearInput();
                    mainMenuSelection = 4;
                    Input.consume();
                } else if (Input.pressed(131072)) {
                    Painter.clearInput();
                    mainMenuSelection = 3;
                    Input.consume();
                } else if (Input.pressed(262144)) {
                    Painter.clearInput();
                    mainMenuSelection = 5;
                    Input.consume();
                }
                // The keys step through selections 0 to 5. Selection 6 can be reached only by
                // tapping, and selection 2 is the recruit list, which handles its own keys.
                if (mainMenuSelection != 2) {
                    if (Input.pressed(1)) {
                        if (mainMenuSelection > 0) {
                            mainMenuSelection--;
                        }
                        Input.consumeKey();
                    } else if (Input.pressed(2)) {
                        if (mainMenuSelection < 5) {
                            mainMenuSelection++;
                        }
                        Input.consumeKey();
                    } else if (Input.pressed(65536)) {
                        ret = 1;
                    }
                    // The key state is consumed on every frame outside the recruit list, whether
                    // or not a key was handled.
                    Input.consumeKey();
                }
                // With an empty recruit list, selection 2 has no rows. Up and down here move on to
                // the neighbouring entries instead of entering the list.
                if (CityIndex.countOf("itemlist_recruit") <= 0) {
                    if (mainMenuSelection == 2) {
                        if (Input.pressed(1)) {
                            mainMenuSelection--;
                            Input.consumeKey();
                        } else if (Input.pressed(2)) {
                            mainMenuSelection++;
                            Input.consumeKey();
                        }
                    }
                } else if (CityIndex.countOf("itemlist_recruit") > 0) {
                    // The list gets 3 when it holds focus and 2 otherwise. The same focus argument
                    // is used for every list and panel in this method.
                    recruitIndex = CityIndex.pick("itemlist_recruit", mainMenuSelection == 2 ? 3 : 2);
                    // Pick codes: -1 leaves the list upward and count leaves it downward. 10000
                    // plus a row confirms that row, so 10002 runs row 2. -100 minus a row focuses
                    // it, so -103 focuses row 3.
                    if (recruitIndex == -1) {
                        mainMenuSelection = 1;
                    } else if (recruitIndex == recruitIds.length) {
                        mainMenuSelection = 3;
                    } else if (recruitIndex >= 10000) {
                        recruitIndex -= 10000;
                        ret = 1;
                    } else if (recruitIndex <= -100) {
                        recruitIndex = -recruitIndex - 100;
                        mainMenuSelection = 2;
                    }
                }
            }
            if (ri == 2 || ret != 0) {
                if (mainMenuSelection == 0) {
                    // If the item is already owned, the request goes straight out. Otherwise the
                    // item transfer menu opens, and mode 12 resumes once it closes.
                    if (ExtraDataReader.count(172L) > 0) {
                        sendGeneralDialogFlag(2);
                        Painter.showStatus(I18n.translate(879, "di_\u8054\u7f51\u5c06\u9886\u5217\u8868", null));
                    } else {
                        operation = 2;
                        mode = 12;
                        TransferManager.openWithChoices(new short[]{172}, 4635);
                    }
                } else if (mainMenuSelection == 1) {
                    int ii1 = 0;
                    short[] is = GoodsTable.getRow(2);
                    // If the goods row is missing, the table is reloaded and the count stays 0, so
                    // the selector opens instead.
                    if (is == null) {
                        GoodsTable.reload();
                    } else
                        ii1 = ExtraDataReader.count(is[0]);
                    if (ii1 > 0) {
                        sendGeneralDialogFlag(1);
                        Painter.showStatus(I18n.translate(879, "di_\u8054\u7f51\u5c06\u9886\u5217\u8868", null));
                    } else {
                        operation = 1;
                        mode = 12;
                        TransferManager.openSelector(2, 4635);
                    }
                } else if (mainMenuSelection == 5)
                    return 0;
                else if (mainMenuSelection == 2) {
                    mode = 17;
                    // The stats are passed in the order 3, 0, 1, 2, 4, so each recruitStats row
                    // needs at least five entries.
                    showRecruitInfo(recruitNames[recruitIndex], recruitKinds[recruitIndex], recruitGrades[recruitIndex], false,
                            new short[]{recruitStats[recruitIndex][3], recruitStats[recruitIndex][0],
                                    recruitStats[recruitIndex][1], recruitStats[recruitIndex][2], recruitStats[recruitIndex][4]},
                            recruitPrices[recruitIndex]);
                    setInfoPage(1);
                } else if (mainMenuSelection == 3) {
                    mode = 24;
                    currentInfoShowMode = 24;
                    showGeneralList();
                } else if (mainMenuSelection == 4) {
                    // Asks for page 1 of the country list, at 10 entries per page.
                    requestCountryFamousList(1, 10);
                    setMode((byte) 0);
                    Painter.showStatus("\u8bf7\u6c42\u56fd\u5bb6\u540d\u5c06\u6570\u636e\u4e2d....");
                } else if (mainMenuSelection == 6) {
                    int cnt = ExtraDataReader.count(364L);
                    if (cnt > 0) {
                        sendGeneralDialogFlag(3);
                        Painter.showStatus(I18n.translate(879, "di_\u8054\u7f51\u5c06\u9886\u5217\u8868", null));
                    } else {
                        operation = 3;
                        mode = 12;
                        TransferManager.openWithChoices(new short[]{364}, 4635);
                    }
                }
                Input.consume();
            }
            return -1;
        }
        if (mode == 17) {
            String[] commands = new String[]{"comGeneral_recruit", "comGeneral_return"};
            String command = pollTabResult();
            // An empty command means nothing was chosen on this frame.
            if (command.equals(commands[0])) {
                Painter.busy = true;
                Painter.showStatus(I18n.translate(1194, "di_\u8054\u7f51\u62db\u52df\u5c06\u9886", null));
                // Painter.busy is set before the recruit request is sent, and the method returns 0
                // right away.
                sendRecruit(targetId, recruitIds[recruitIndex]);
                return 0;
            }
            if (command.equals(commands[1])) {
                mode = 1;
                layoutItemList();
            } else if (command.equals(""))
                ;
            return -1;
        }
        if (mode == 12) {
            // The menu closed with the command still set to 4635, so control goes back to the main
            // list. Any other command opens the general view in mode 2.
            if (TransferManager.updateItemMenu() == 0)
                if (TransferManager.pendingCommand == 4635) {
                    mode = 1;
                } else {
                    Painter.layoutButtons(buttonKeys, iconPairs, PAD);
                    mode = 2;
                    int id = MenuLoader.lookupLabel("general_labelname");
                    setPendingFlag((byte) 0);
                    layoutPanel();
                    if (id > 0) {
                        refreshLabel(id);
                    }
                }
            return -1;
        }
        if (mode == 26) {
            return runPrisonStep();
        }
        if (mode == 24) {
            if (currentInfoShowMode == 24) {
                int ii2 = -1;
                String bb = Input.textOf(searchInputKeys[0]);
                // An empty input field keeps the previous search text instead of clearing it.
                if (!bb.equals(""))
                    searchTexts[0] = bb;
                int oo2 = ProgressBarRegistry.handleInput(infoPanelKey, searchFocus == 0 ? 3 : 2);
                searchButtonIndex = ChatModule.countOf(searchButtonsKey);
                // Focus passes to the buttons when the panel returns 2, or once its state[3] is at
                // least state[7].
                if (oo2 == 2 || ProgressBarRegistry.getState(infoPanelKey)[3] >= ProgressBarRegistry.getState(infoPanelKey)[7]) {
                    searchFocus = 1;
                }
                // Up on the first button hands focus back to the info panel.
                if (searchButtonIndex == 0 && (Input.pressed(1) || Input.released(1))) {
                    searchFocus = 0;
                    Input.consume();
                }
                String ii = ChatModule.pollText(searchButtonsKey, searchFocus == 1 ? 3 : 2);
                // The button row reports a confirmed button by ending its text in "2" and a
                // focused one by ending in "1".
                if (ii.endsWith("2")) {
                    if (searchButtonIndex == 0) {
                        // Button 0 opens the name input. The two keys are still checked on this
                        // frame, so they can also leave or open the ranking.
                        Input.openInput(searchInputKeys[0], I18n.translate(710, "di_\u5c06\u9886", null), searchTexts[0], 0, 3, 16, 0, false);
                        Input.consume();
                        if (Input.pressed(262144)) {
                            ii2 = 4;
                        } else if (Input.pressed(131072)) {
                            ii2 = 2;
                        }
                    } else if (searchButtonIndex == 1) {
                        ii2 = 1;
                    } else if (searchButtonIndex == 2) {
                        ii2 = 2;
                    } else if (searchButtonIndex == 3) {
                        ii2 = 3;
                    } else if (searchButtonIndex == 4) {
                        ii2 = 4;
                    } else {
                        Input.consume();
                        if (Input.pressed(262144)) {
                            ii2 = 4;
                        } else if (Input.pressed(131072)) {
                            ii2 = 2;
                        }
                    }
                } else {
                    if (Input.pressed(262144)) {
                        ii2 = 4;
                    } else if (Input.pressed(131072)) {
                        ii2 = 2;
                    }
                }
                if (ii2 == 4) {
                    return 0;
                }
                if (ii2 == 1) {
                    requestFamousSearch(searchTexts[0]);
                    Painter.showStatus(I18n.translate(1356, "di_\u8054\u7f51\u67e5\u8be2\u4e2d", null));
                    return -1;
                }
                if (ii2 == 2) {
                    // Open the famous-general ranking and lay out its page buttons
                    currentInfoShowMode = 44;
                    // rankRequested is cleared only when no ranking names are held, so mode 44
                    // asks for page 1 once.
                    if (rankNames == null)
                        rankRequested = 0;
                    // rankPageInfo[1] holds the current page and rankPageInfo[0] the last page,
                    // judging by the bounds checks further down.
                    if (rankPageInfo == null)
                        famousPage = 1;
                    else
                        famousPage = rankPageInfo[1];
                    int zz = buttonHeight;
                    int yy = buttonWidth;
                    // Lays out four equal buttons, each 5 px from the screen edge. For example,
                    // width 240 with button width 52 gives a gap of (240 - 10 - 208) / 3 = 7. The
                    // buttons then start at x 5, 64 and 123, and the back button at 183.
                    int ww = (Painter.width - 10 - yy * 4) / 3;
                    int vv = Painter.originY + 10 + Fonts.textWidth(2933, 0);
                    prevPageRect = new int[]{Painter.originX + 5, Painter.originY + Painter.height - 2 - zz - 3, yy, zz};
                    nextPageRect = new int[]{Painter.originX + 5 + yy * 2 + ww * 2, Painter.originY + Painter.height - 2 - zz - 3, yy, zz};
                    rankBackRect = new int[]{Painter.originX + Painter.width - yy - 5, Painter.originY + Painter.height - 2 - zz - 3, yy, zz};
                    pageInputRect = new int[]{Painter.originX + 5 + yy + ww, Painter.originY + Painter.height - 2 - zz - 3, yy, zz};
                    ConfigLoader.measureHeight();
                    Painter.drawText(I18n.translate(1330, "di_\u540d\u5c06\u6392\u884c", null), Painter.originX + 5, vv + 5, 0, 10092339);
                    CityIndex.clear(rankListKey);
                    // Each ranking row is three text lines high but never less than 60 px.
                    rankRowHeight = 3 * ConfigLoader.measureHeight();
                    if (rankRowHeight < 60) {
                        rankRowHeight = 60;
                    }
                    listPick = 0;
                    rankFocus = 0;
                    CityIndex.setScroll(rankListKey, 0);
                    return -1;
                }
                if (ii2 == 3) {
                    detailReady = resolveInputResult();
                    if (detailReady)
                        checkProuseResult();
                    else {
                        currentInfoShowMode = 42;
                        showFamousDetailList();
                    }
                }
                return -1;
            }
            if (currentInfoShowMode == 26) {
                // A non-zero choice is passed up; 0 returns to the search screen.
                int ShowAllGeneralListResult = DialogHelper.pollChoice();
                if (ShowAllGeneralListResult != 0) {
                    return ShowAllGeneralListResult;
                }
                currentInfoShowMode = 24;
                return -1;
            } else if (currentInfoShowMode == 28) {
                // Album screen: exchange, buy with gold, help text or back
                boolean zzz = false;
                int ni = Painter.pollInput();
                if (ni == 0) {
                    // albumSelection: 0 exchange, 1 buy with gold, 2 help, 3 close, 4 the
                    // scrolling info panel.
                    if (Input.tapped(1, exchangeButtonRect[0], exchangeButtonRect[1], exchangeButtonRect[2], exchangeButtonRect[3])) {
                        Painter.clearInput();
                        albumSelection = 0;
                        Input.consume();
                    } else if (Input.tapped(1, buyButtonRect[0], buyButtonRect[1], buyButtonRect[2], buyButtonRect[3])) {
                        Painter.clearInput();
                        albumSelection = 1;
                        Input.consume();
                    } else if (Input.tapped(1, helpButtonRect[0], helpButtonRect[1], helpButtonRect[2], helpButtonRect[3]) || Input.pressed(131072)) {
                        Painter.clearInput();
                        albumSelection = 2;
                        Input.consume();
                    } else if (Input.tapped(1, closeButtonRect[0], closeButtonRect[1], closeButtonRect[2], closeButtonRect[3]) || Input.pressed(262144)) {
                        Painter.clearInput();
                        albumSelection = 3;
                        Input.consume();
                    } else {
                        int pp = ProgressBarRegistry.handleInput(albumPanelKey, albumSelection == 4 ? 3 : 2);
                        // From the panel, focus leaves only through the panel's own result: 2
                        // moves to help and 1 moves to buy.
                        if (albumSelection == 4) {
                            if (pp == 2) {
                                albumSelection = 2;
                            } else if (pp == 1) {
                                albumSelection = 1;
                            }
                        }
                        short tt[] = ProgressBarRegistry.getState(albumPanelKey);
                        // The exchange and buy buttons follow the panel's scroll offset tt[5]. The
                        // buy button sits albumButtonSpacing + 5 below the exchange button.
                        if (tt[5] != 0) {
                            exchangeButtonRect[1] = Painter.baseX + 5 + albumContentHeight + 2 - buttonHeight - 5 - tt[5];
                            buyButtonRect[1] = Painter.baseX + 5 + albumContentHeight + 2 - buttonHeight - 5 + albumButtonSpacing + 5 - tt[5];
                        }
                        // Up cycles 0, 3, 2, 4, 1, 0 and down goes 0, 1, 4 and 2, 3, 0. Selection
                        // 4 is not moved by these keys.
                        if (Input.pressed(1)) {
                            if (albumSelection == 0) {
                                albumSelection = 3;
                            } else if (albumSelection == 1) {
                                albumSelection = 0;
                            } else if (albumSelection == 2) {
                                albumSelection = 4;
                            } else if (albumSelection == 3) {
                                albumSelection = 2;
                            }
                            Input.consume();
                        }
                        if (Input.pressed(2)) {
                            if (albumSelection == 0) {
                                albumSelection = 1;
                            } else if (albumSelection == 1) {
                                albumSelection = 4;
                            } else if (albumSelection == 2) {
                                albumSelection = 3;
                            } else if (albumSelection == 3) {
                                albumSelection = 0;
                            }
                            Input.consume();
                        }
                        if (Input.pressed(65536)) {
                            zzz = true;
                            Input.consume();
                        }
                    }
                }
                // Nothing is acted on unless the select key was pressed or the input reported 2.
                if (!zzz && ni != 2)
                    return -1;
                if (albumSelection == 1) {
                    // Short on gold leads to the shortfall dialog (38), which offers recharge. If
                    // the album is already owned, the owned warning (40) comes first. Otherwise
                    // the gold confirmation (45) opens.
                    if (GoldAccount.getBalance() < goldCost) {
                        DialogManager.modal = true;
                        currentInfoShowMode = 38;
                        DialogHelper.openDialog(I18n.translate(1318, "re_\u753b\u518c\u9ec4\u91d1",
                                new String[][]{{"\u540d\u5c06", albumGeneralName}, {"\u6570\u91cf", albumExchangeCost + ""}}),
                                (short) 2557, null, null, (short) 3110, false);
                    } else {
                        DialogManager.modal = true;
                        if (albumOwned) {
                            currentInfoShowMode = 40;
                            DialogHelper.openDialog(I18n.translate(1319, "re_\u5df2\u6709\u753b\u518c",
                                    new String[][]{{"\u540d\u5c06", albumGeneralName}}),
                                    (short) 2560, null, null, (short) 2870, false);
                        } else {
                            currentInfoShowMode = 45;
                            DialogHelper.openDialog(I18n.translate(1320, "re_\u786e\u5b9a\u9ec4\u91d1\u753b\u518c",
                                    new String[][]{{"\u6570\u91cf", goldCost + ""}, {"\u6570\u91cf1", albumGeneralName}}),
                                    (short) 2570, null, null, (short) 2571, false);
                        }
                    }
                } else if (albumSelection == 2) {
                    DialogManager.modal = true;
                    currentInfoShowMode = 30;
                    DialogHelper.openDialog(albumHelpText, (short) 0, null, null, (short) 2897, false);
                } else if (albumSelection == 3) {
                    currentInfoShowMode = 24;
                } else if (albumSelection == 0) {
                    // Exchange needs albumExchangeCost of exchangeItemId. Short leads to dialog
                    // 32; owned leads to warning 34, then confirmation 47; otherwise confirmation
                    // 47 opens directly.
                    if (albumExchangeCost > ExtraDataReader.count(exchangeItemId)) {
                        DialogManager.modal = true;
                        currentInfoShowMode = 32;
                        DialogHelper.openDialog(I18n.translate(1321, "re_\u4ea4\u6362\u753b\u518c",
                                new String[][]{{"\u540d\u5c06", albumGeneralName}, {"\u6570\u91cf", albumExchangeCost + ""}}),
                                (short) 3135, null, null, (short) 2880, false);
                    } else {
                        DialogManager.modal = true;
                        if (albumOwned) {
                            currentInfoShowMode = 34;
                            DialogHelper.openDialog(I18n.translate(1319, "re_\u5df2\u6709\u753b\u518c",
                                    new String[][]{{"\u540d\u5c06", albumGeneralName}}),
                                    (short) 2570, null, null, (short) 2896, false);
                        } else {
                            currentInfoShowMode = 47;
                            DialogHelper.openDialog(I18n.translate(1322, "re_\u786e\u5b9a\u4ea4\u6362\u753b\u518c",
                                    new String[][]{{"\u6570\u91cf", albumExchangeCost + ""}, {"\u540d\u5c06", albumGeneralName}}),
                                    (short) 2570, null, null, (short) 2896, false);
                        }
                    }
                }
                return -1;
            } else if (currentInfoShowMode == 30) {
                int yy = DialogHelper.pollChoice();
                // Until the help dialog returns 0 it stays open; 0 goes back to the album screen.
                if (yy != 0) {
                    return -1;
                }
                currentInfoShowMode = 28;
                return -1;
            } else if (currentInfoShowMode == 32) {
                int yy = DialogHelper.pollChoice();
                if (yy == 0) {
                    currentInfoShowMode = 28;
                    return -1;
                } else if (yy == 1) {
                    currentInfoShowMode = 30;
                    DialogHelper.openDialog(albumHelpText, (short) 0, null, null, (short) 2897, false);
                    return -1;
                }
                // In these dialog states, 0 returns to the album and 1 moves to the next step. Any
                // other value, including a pending one, is passed up.
                return yy;
            } else if (currentInfoShowMode == 34) {
                int yy = DialogHelper.pollChoice();
                if (yy == 1) {
                    currentInfoShowMode = 47;
                    DialogHelper.openDialog(I18n.translate(1322, "re_\u786e\u5b9a\u4ea4\u6362\u753b\u518c",
                            new String[][]{{"\u6570\u91cf", albumExchangeCost + ""}, {"\u540d\u5c06", albumGeneralName}}),
                            (short) 2570, null, null, (short) 2896, false);
                    return -1;
                } else if (yy == 0) {
                    currentInfoShowMode = 28;
                    return -1;
                }
                return yy;
            } else if (currentInfoShowMode == 38) {
                int yy = DialogHelper.pollChoice();
                if (yy == 0) {
                    currentInfoShowMode = 28;
                    return -1;
                } else if (yy == 1) {
                    // Choice 1 on the gold shortfall opens recharge, which state 50 runs until it
                    // returns 0.
                    currentInfoShowMode = 50;
                    RechargeManager.loadChannelTypes();
                    return -1;
                }
                return yy;
            } else if (currentInfoShowMode == 40) {
                int yy = DialogHelper.pollChoice();
                if (yy == 0) {
                    currentInfoShowMode = 28;
                    return -1;
                } else if (yy == 1) {
                    currentInfoShowMode = 45;
                    DialogHelper.openDialog(I18n.translate(1320, "re_\u786e\u5b9a\u9ec4\u91d1\u753b\u518c",
                            new String[][]{{"\u6570\u91cf", goldCost + ""}, {"\u6570\u91cf1", albumGeneralName}}),
                            (short) 2570, null, null, (short) 2571, false);
                    return -1;
                }
                return yy;
            } else if (currentInfoShowMode == 42) {
                int ii = -1;
                boolean aa = false;
                int bb = Painter.pollInput();
                if (bb == 0) {
                    if (Input.tapped(1, detailBackRect[0], detailBackRect[1], detailBackRect[2], detailBackRect[3]) || Input.pressed(262144)) {
                        detailFocus = 1;
                        Painter.clearInput();
                    }
                    // detailFocus 0 is the list and 1 is the back button. Up from back reaches the
                    // list only if it has rows.
                    if (detailFocus != 0) {
                        if (Input.pressed(1)) {
                            if (detailFocus == 1) {
                                if (detailRowCount > 0) {
                                    detailFocus = 0;
                                }
                            } else if (detailFocus == 0) {
                                detailFocus = 1;
                            }
                        } else if (Input.pressed(65536)) {
                            aa = true;
                        } else if (Input.pressed(2)) {
                            if (detailFocus == 0) {
                                detailFocus = 1;
                            } else if (detailFocus == 1) {
                                detailFocus = 0;
                            }
                        }
                        Input.consumeKey();
                    }
                    listPick = CityIndex.pick(detailListKey, 3);
                    detailRow = CityIndex.rowOf(detailListKey);
                    if (CityIndex.countOf(detailListKey) != 0) {
                        if (listPick >= 10000) {
                            listPick -= 10000;
                            detailFocus = 0;
                            aa = true;
                        } else if (listPick == CityIndex.countOf(detailListKey)) {
                            // Moving past the last row clamps to it and hands focus to the back
                            // button.
                            listPick = CityIndex.countOf(detailListKey) - 1;
                            if (listPick == CityIndex.countOf(detailListKey) - 1) {
                                detailFocus = 1;
                            }
                        } else if (listPick == -1) {
                            listPick = 0;
                        } else if (listPick <= -100) {
                            listPick = -listPick - 100;
                            detailFocus = 0;
                        }
                    }
                }
                if (aa || bb == 2) {
                    if (detailFocus == 1)
                        ii = 1;
                    else if (detailFocus == 0)
                        ii = 0;
                }
                if (ii == 1) {
                    currentInfoShowMode = 24;
                    showGeneralList();
                    return -1;
                } else if (ii == 0) {
                    // Request the details of the chosen famous general
                    Painter.showStatus(I18n.translate(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null));
                    // The name comes from the highlighted row, not from listPick. The request is
                    // sent with 1 and the name, and the writer for the key is closed once its
                    // bytes are taken.
                    String Gname = detailNames[detailRow];
                    byte[] datas = null;
                    String dialogid = "reqFamousDetail";
                    PacketBuilder2.createWriter("reqFamousDetail");
                    PacketBuilder2.writeByte2(dialogid, (byte) 1);
                    PacketBuilder2.writeUtf(dialogid, Gname);
                    datas = PacketBuilder2.toByteArray(dialogid);
                    PacketBuilder2.closeWriter(dialogid);
                    NetSender.send((short) 4726, datas);
                    return -1;
                }
            } else if (currentInfoShowMode == 43) {
                boolean fff = false;
                int bb = Painter.pollInput();
                if (bb == 0) {
                    if (Input.tapped(1, detailBackRect[0], detailBackRect[1], detailBackRect[2], detailBackRect[3]) || Input.pressed(262144)) {
                        detailFocus = 1;
                        Painter.clearInput();
                        Input.consume();
                    }
                    MenuLoader.updateLabel(detailInfoKey, 3);
                    detailInfoLabel = MenuLoader.lookupLabel(detailInfoKey);
                    String sd = ChatModule.pollText(detailInfoKey, detailInfoFocus == 1 ? 3 : 2);
                    if (sd.endsWith("2") || Input.pressed(262144)) {
                        fff = true;
                        detailInfoFocus = 1;
                    } else if (sd.endsWith("1")) {
                        detailInfoFocus = 1;
                        Input.consume();
                    }
                }
                // The detail info returns to the list only when its button row holds focus.
                if ((bb == 2 || fff) && detailInfoFocus == 1) {
                    currentInfoShowMode = 42;
                }
                return -1;
            } else if (currentInfoShowMode == 44) {
                // Famous-general ranking with page navigation
                int ii = -1;
                // rankPendingLayout is reset while no names are held. Once set, the layout runs
                // and the flag takes rankResponseFlag, so the layout repeats on every frame until
                // that flag is 0.
                if (rankNames == null)
                    rankPendingLayout = 0;
                if (rankNames == null && rankRequested == 0) {
                    requestGeneralFamousList(1);
                } else if (rankPendingLayout != 0) {
                    rankRequested = rankResponseFlag;
                    rankPendingLayout = rankResponseFlag;
                    layoutFamousItems();
                }
                int bb = Painter.pollInput();
                boolean vv = false;
                if (bb == 0) {
                    // rankFocus: 0 back, 1 previous, 2 page input, 3 next, 4 the list. Up goes 0
                    // to 3, 1 to 4, and otherwise moves down one. Down leaves 0 as it is, wraps 3
                    // to 0, and otherwise moves up one.
                    if (Input.tapped(1, rankBackRect[0], rankBackRect[1], rankBackRect[2], rankBackRect[3]) || Input.pressed(262144)) {
                        rankFocus = 0;
                        Painter.clearInput();
                        Input.consume();
                    } else if (Input.tapped(1, prevPageRect[0], prevPageRect[1], prevPageRect[2], prevPageRect[3])) {
                        rankFocus = 1;
                        Painter.clearInput();
                        Input.consume();
                    } else if (Input.tapped(1, pageInputRect[0], pageInputRect[1], pageInputRect[2], pageInputRect[3])) {
                        rankFocus = 2;
                        Painter.clearInput();
                        Input.consume();
                    } else if (Input.tapped(1, nextPageRect[0], nextPageRect[1], nextPageRect[2], nextPageRect[3])) {
                        rankFocus = 3;
                        Painter.clearInput();
                        Input.consume();
                    } else {
                        // While the list holds focus, these keys are left for the list to handle.
                        if (rankFocus != 4) {
                            if (Input.pressed(65536)) {
                                vv = true;
                                Input.consume();
                            } else if (Input.pressed(1)) {
                                if (rankFocus == 0)
                                    rankFocus = 3;
                                else if (rankFocus == 1)
                                    rankFocus = 4;
                                else
                                    rankFocus--;
                                Input.consume();
                            } else if (Input.pressed(2)) {
                                if (rankFocus != 0) {
                                    if (rankFocus == 3)
                                        rankFocus = 0;
                                    else
                                        rankFocus++;
                                }
                                Input.consume();
                            }
                        }
                        listPick = CityIndex.pick(rankListKey, 3);
                        rankRow = CityIndex.rowOf(rankListKey);
                        if (CityIndex.countOf(rankListKey) != 0) {
                            // Confirming a row moves focus to the list and acts on it on this same
                            // frame.
                            if (listPick >= 10000) {
                                listPick -= 10000;
                                rankFocus = 4;
                                vv = true;
                            } else if (listPick == CityIndex.countOf(rankListKey)) {
                                listPick = CityIndex.countOf(rankListKey) - 1;
                                if (listPick == CityIndex.countOf(rankListKey) - 1) {
                                    rankFocus = 1;
                                }
                            } else if (listPick == -1) {
                                listPick = 0;
                            } else if (listPick <= -100) {
                                listPick = -listPick - 100;
                                rankFocus = 4;
                            }
                        }
                    }
                }
                String temstr = Input.textOf("famousGeneralPage");
                // A typed page is accepted only if it is numeric, differs from the current page,
                // lies between 1 and the last page, and no page load is pending. The text is
                // cleared only when accepted, so rejected text is checked again on later frames.
                if (!temstr.equals("")) {
                    if (ScreenUtil.isNumeric(temstr)) {
                        if (rankPageInfo != null && !temstr.equals(rankPageInfo[1] + "")) {
                            if (!famousLoading) {
                                int ii1 = ScreenUtil.parseNumber(temstr);
                                if (ii1 >= 1 && ii1 <= rankPageInfo[0]) {
                                    famousPage = ii1;
                                    resetRankList();
                                    CityIndex.clear(rankListKey);
                                    famousLoading = true;
                                    requestGeneralFamousList(ii1);
                                    Input.clearText("famousGeneralPage");
                                }
                            }
                        }
                    }
                }
                if (rankBusy)
                    Painter.flush();
                if (bb == 2 || vv) {
                    if (rankFocus == 4) {
                        ii = 4;
                    } else if (rankFocus == 3) {
                        // Previous and next are ignored while rankBusy is set.
                        if (!rankBusy)
                            ii = 3;
                    } else if (rankFocus == 2) {
                        ii = 2;
                    } else if (rankFocus == 1) {
                        if (!rankBusy)
                            ii = 1;
                    } else if (rankFocus == 0) {
                        ii = 0;
                    }
                }
                if (ii == 1) {
                    // famousPage is changed before the request is made, so page 1 is the lower
                    // bound and rankPageInfo[0] the upper one.
                    if (famousPage > 1 && !rankBusy) {
                        resetRankList();
                        CityIndex.clear(rankListKey);
                        famousLoading = true;
                        requestGeneralFamousList(--famousPage);
                    }
                } else if (ii == 2) {
                    if (!rankBusy) {
                        // rankPageInfo must be non-null here and in the next-page branch.
                        Input.openInput("famousGeneralPage", I18n.translate(115, "di_\u6807\u9898\u8f93\u5165\u9875\u7801", null), rankPageInfo[1] + "", 0, 1, 5, 1, false);
                    }
                } else if (ii == 3) {
                    if (famousPage < rankPageInfo[0] && !rankBusy) {
                        resetRankList();
                        CityIndex.clear(rankListKey);
                        famousLoading = true;
                        requestGeneralFamousList(++famousPage);
                    }
                } else if (ii == 4) {
                    // Searches by the name in the highlighted row, so rankNames must cover
                    // rankRow.
                    requestFamousSearch(rankNames[rankRow]);
                    Painter.showStatus(I18n.translate(1356, "di_\u8054\u7f51\u67e5\u8be2\u4e2d", null));
                } else if (ii == 0) {
                    currentInfoShowMode = 24;
                }
                return -1;
            } else if (currentInfoShowMode == 45) {
                int yy = DialogHelper.pollChoice();
                if (yy == 1) {
                    // Trade type 1 goes with the gold confirmation and type 0 with the exchange
                    // confirmation at state 47.
                    setSelectedTab(1);
                    sendAlbumTrade(albumGeneralName, 1);
                    Painter.showStatus(I18n.translate(1358, "di_\u8054\u7f51\u8d2d\u4e70\u4e2d", null));
                } else if (yy == 0) {
                    currentInfoShowMode = 28;
                }
                return -1;
            } else if (currentInfoShowMode == 46) {
                int ii = DialogHelper.pollChoice();
                if (ii == 0) {
                    currentInfoShowMode = 28;
                } else if (ii == 1) {
                    // This takes the same path as the detail choice on the search screen.
                    detailReady = resolveInputResult();
                    if (detailReady)
                        checkProuseResult();
                    else {
                        currentInfoShowMode = 42;
                        showFamousDetailList();
                    }
                }
                return -1;
            } else if (currentInfoShowMode == 47) {
                int yy = DialogHelper.pollChoice();
                if (yy == 1) {
                    setSelectedTab(0);
                    sendAlbumTrade(albumGeneralName, 0);
                    Painter.showStatus(I18n.translate(1357, "di_\u8054\u7f51\u4ea4\u6362\u4e2d", null));
                } else if (yy == 0) {
                    currentInfoShowMode = 28;
                }
                return -1;
            } else if (currentInfoShowMode == 48) {
                int ii = DialogHelper.pollChoice();
                if (ii == 0) {
                    currentInfoShowMode = 28;
                } else if (ii == 1) {
                    detailReady = resolveInputResult();
                    if (detailReady)
                        checkProuseResult();
                    else {
                        currentInfoShowMode = 42;
                        showFamousDetailList();
                    }
                }
                return -1;
            } else if (currentInfoShowMode == 50) {
                // Recharge stays open while it returns 0 and the album is shown again then. A
                // non-zero value is passed up.
                int ii = RechargeManager.updateState();
                if (ii != 0) {
                    return ii;
                }
                currentInfoShowMode = 28;
                return -1;
            }
            return -1;
        }
        if (mode == 30) {
            // Country famous generals: list, visit info, help text and visit confirmation
            if (visitState == visitStateList) {
                if (Painter.busy) {
                    int ri = Painter.pollResult();
                    if (ri >= 0) {
                        Painter.setBusy(false);
                    }
                    return -1;
                }
                int zz = 0;
                int cc = Painter.pollInput();
                if (cc == 0) {
                    // On the visit list, up from the first button (index 0) moves focus back to
                    // the list.
                    if (visitFocus != 0 && ChatModule.countOf(visitButtonsKey) == 0 && Input.pressed(1)) {
                        if (visitFocus == 1) {
                            visitFocus = 0;
                        }
                        Input.consume();
                    }
                    // The buttons on visitButtonsKey are: 0 help, 1 previous page, 2 next page, 3
                    // page input, 4 return.
                    if (Input.pressed(4)) {
                        visitFocus = 1;
                        ChatModule.setValue(visitButtonsKey, 1);
                        Painter.clearInput();
                        Input.consume();
                    } else if (Input.pressed(8)) {
                        visitFocus = 1;
                        ChatModule.setValue(visitButtonsKey, 2);
                        Painter.clearInput();
                        Input.consume();
                    } else if (Input.pressed(131072)) {
                        visitFocus = 1;
                        ChatModule.setValue(visitButtonsKey, 0);
                        Painter.clearInput();
                        Input.consume();
                    } else if (Input.pressed(262144)) {
                        visitFocus = 1;
                        ChatModule.setValue(visitButtonsKey, 4);
                        Painter.clearInput();
                        Input.consume();
                    }

                    String sd = ChatModule.pollText(visitButtonsKey, visitFocus == 1 ? 3 : 2);
                    if (sd.endsWith("2")) {
                        zz = 1;
                        visitFocus = 1;
                    } else if (sd.endsWith("1")) {
                        visitFocus = 1;
                        Input.consume();
                    }
                    visitButton = ChatModule.countOf(visitButtonsKey);

                    int ii = CityIndex.pick(visitListKey, visitFocus == 0 ? 3 : 2);
                    visitRow = CityIndex.rowOf(visitListKey);
                    if (CityIndex.countOf(visitListKey) != 0) {
                        // A confirmed row counts only while the list itself holds focus.
                        if (ii >= 10000 && visitFocus == 0) {
                            visitFocus = 0;
                            zz = 1;
                        } else if (ii == CityIndex.countOf(visitListKey)) {
                            ii = CityIndex.countOf(visitListKey) - 1;
                            if (ii == CityIndex.countOf(visitListKey) - 1) {
                                visitFocus = 1;
                                ChatModule.setValue(visitButtonsKey, 0);
                                Input.consume();
                            }
                        } else if (ii == -1) {
                            visitFocus = 0;
                        } else if (ii <= -100) {
                            Painter.clearInput();
                            visitFocus = 0;
                        }
                    }
                }
                String temstr = Input.textOf("FamousCompage");
                if (!temstr.equals("")) {
                    if (ScreenUtil.isNumeric(temstr)) {
                        // A typed page is accepted only if it lies between 1 and visitPageCount
                        // and differs from visitPage. Accepting it drops the current ids and list
                        // before the new page is requested.
                        if (visitGeneralIds != null && !temstr.equals(visitPage + "")) {
                            int ii1 = ScreenUtil.parseNumber(temstr);
                            if (ii1 >= 1 && ii1 <= visitPageCount) {
                                visitGeneralIds = null;
                                CityIndex.reset(visitListKey);
                                requestCountryFamousList(ii1, 10);
                                setMode((byte) 1);
                                Input.clearText("FamousCompage");
                            }
                        }
                    }
                }
                if (cc != 2 && zz == 0) {
                    return -1;
                }
                if (visitFocus == 1) {
                    if (visitButton == 0) {
                        visitState = visitStateHelp;
                        DialogManager.showHelp("1\u3001\u51e1\u672c\u56fd\u5b98\u5458\uff0c\u53ef\u62dc\u8bbf\u5e76\u6709\u673a\u4f1a\u62db\u52df\u672c\u56fd\u56fd\u738b\u540d\u5c06\u3002\n2\u3001\u5b98\u804c\u9ad8\u4f4e\u53ef\u62dc\u8bbf\u7684\u540d\u5c06\u661f\u7ea7\u4e0d\u540c\u3002\n3\u3001\u5b98\u804c\u4e0e\u58f0\u671b\u7b49\u7ea7\u8d8a\u9ad8\uff0c\u8d8a\u5bb9\u6613\u6210\u529f\u62db\u52df\u3002\n4\u3001\u6bcf\u6b21\u62dc\u8bbf\u9700\u8981\u6d88\u8017\u8d21\u732e\uff1a\u4e09\u661f\u6d88\u80175000\uff0c\u4e8c\u661f\u6d88\u8017500\uff0c\u4e00\u661f\u6d88\u8017100\u3002\n5\u3001\u6bcf\u65e5\u4e00\u6b21\u62dc\u8bbf\u673a\u4f1a\uff0c\u4e8e\u96f6\u65f6\u5237\u65b0\u3002\n6\u3001\u6bcf\u6210\u529f\u62dc\u8bbf\u62db\u52df\u4e00\u540d\u5c06\u540e\uff0c\u540e\u7eed\u62dc\u8bbf\u83b7\u5f97\u540d\u5c06\u673a\u7387\u5c06\u964d\u4f4e\u3002\n7\u3001\u5982\u56fd\u738b\u540d\u5c06\u88ab\u4ed6\u56fd\u4fd8\u864f\uff0c\u672c\u56fd\u6210\u5458\u524d\u5f80\u63a0\u593a\u5c01\u5730\u8425\u6551\u6709\u673a\u4f1a\u62db\u52df\u5230\u8be5\u540d\u5c06\u3002\n",
                                (short) 2659, null, 0);
                    } else if (visitButton == 1) {
                        int ii = visitPage;
                        // Previous needs visitPage in 2..visitPageCount, and next needs it in
                        // 1..visitPageCount - 1.
                        if (visitPage > 1 && visitPage <= visitPageCount) {
                            visitGeneralIds = null;
                            CityIndex.reset(visitListKey);
                            ii--;
                            requestCountryFamousList(ii, 10);
                            setMode((byte) 1);
                        }
                    } else if (visitButton == 2) {
                        int ii = visitPage;
                        if (visitPage >= 1 && visitPage < visitPageCount) {
                            visitGeneralIds = null;
                            CityIndex.reset(visitListKey);
                            ii++;
                            requestCountryFamousList(ii, 10);
                            setMode((byte) 1);
                        }
                    } else if (visitButton == 3) {
                        Input.openInput("FamousCompage", I18n.translate(115, "di_\u6807\u9898\u8f93\u5165\u9875\u7801", null), visitPage + "", 0, 1, 5, 1, false);
                    } else if (visitButton == 4) {
                        mode = 1;
                        layoutItemList();
                    }
                    return -1;
                }
                if (visitFocus == 0) {
                    ChatModule.setVisible(visitInfoButtonsKey, true);
                    ChatModule.show(visitInfoButtonsKey);
                    String[] keys = new String[]{"visite", "infvisitereturn"};
                    String[] labels = new String[]{"\u62dc\u8bbf", "\u8fd4\u56de"};
                    short[] icons = new short[]{7964, 2547};
                    short[] pressedIcons = new short[]{7964, 2547};
                    Button.addButton(keys[0], 8, icons[0], pressedIcons[0], labels[0], DialogManager.closeWidth);
                    Button.addButton(keys[1], 8, icons[1], pressedIcons[1], labels[1], DialogManager.closeWidth);
                    ChatModule.place(visitInfoButtonsKey, keys[0], Painter.originX + 5, Painter.originY + Painter.height - DialogManager.bottomReserve - 5);
                    ChatModule.place(visitInfoButtonsKey, keys[1], Painter.originX + Painter.width - DialogManager.closeWidth - 5, Painter.originY + Painter.height - DialogManager.bottomReserve - 5);
                    // The info panel is unregistered before it is registered again, so reopening
                    // it does not keep an old entry. Its 60 px gap below the title leaves room for
                    // the header.
                    ProgressBarRegistry.unregister(visitInfoPanelKey);
                    int xx = Painter.originX + 5;
                    int yy = Painter.originY + Painter.scaled(9) + 5 + 60 + 3;
                    int ww = Painter.width - 10;
                    int hh = Painter.height - DialogManager.bottomReserve - Painter.scaled(9) - 15 - 10 - 60;
                    short yyy[] = {(short) xx, (short) yy, (short) ww, (short) hh};
                    ProgressBarRegistry.register(visitInfoPanelKey, yyy);
                    // The content is eleven lines of fontHeight + 6; a fontHeight of 14 gives 220
                    // px.
                    ProgressBarRegistry.setBounds(visitInfoPanelKey, ww - 20, 11 * (DialogManager.fontHeight + 6));
                    visitInfoFocus = 1;
                    visitState = visitStateInfo;
                }
                return -1;
            } else if (visitState == visitStateInfo) {
                int cc = Painter.pollInput();
                if (cc == 0) {
                    if (Input.pressed(131072)) {
                        ChatModule.setValue(visitInfoButtonsKey, 0);
                        Painter.clearInput();
                        Input.consume();
                    } else if (Input.pressed(262144)) {
                        ChatModule.setValue(visitInfoButtonsKey, 1);
                        Painter.clearInput();
                        Input.consume();
                    } else if (visitInfoFocus == 1 && ChatModule.countOf(visitInfoButtonsKey) == 0 && Input.pressed(1)) {
                        visitInfoFocus = 0;
                        Input.consume();
                    }
                    String sd = ChatModule.pollText(visitInfoButtonsKey, visitInfoFocus == 1 ? 3 : 2);
                    visitInfoButton = ChatModule.countOf(visitInfoButtonsKey);
                    if (sd.endsWith("2")) {
                        cc = 2;
                        visitInfoFocus = 1;
                        Input.consume();
                    } else if (sd.endsWith("1")) {
                        visitInfoFocus = 1;
                        Input.consume();
                    }
                    int ii = ProgressBarRegistry.handleInput(visitInfoPanelKey, visitInfoFocus == 0 ? 3 : 2);
                    // Focus returns to the buttons when the panel returns 2, or once its state[3]
                    // is at least state[7].
                    if (ii == 2 || ProgressBarRegistry.getState(visitInfoPanelKey)[3] >= ProgressBarRegistry.getState(visitInfoPanelKey)[7]) {
                        visitInfoFocus = 1;
                        if (ii == 2) {
                            Input.consume();
                        }
                    }
                }
                if (cc == 2 && visitInfoFocus == 1) {
                    if (visitInfoButton == 0) {
                        // Contribution cost by star level
                        int needRid[] = new int[]{0, 100, 500, 5000};
                        visitState = visitStateConfirm;
                        // visitStars values must lie in 0..3 to index needRid; a 2-star general
                        // shows 500.
                        Painter.toast("\u4f60\u8981\u62dc\u8bbf\u7684\u662f" + visitStars[visitRow] + "\u661f\u540d\u5c06\uff0c\u5c06\u6d88\u8017 " + needRid[visitStars[visitRow]] + "\u8d21\u732e", 0);
                        Painter.setBusy(false);
                    } else if (visitInfoButton == 1) {
                        visitState = visitStateList;
                    }
                }
            } else if (visitState == visitStateHelp) {
                int zz = DialogManager.getResult();
                if (zz == 0) {
                    visitState = visitStateList;
                }
            } else if (visitState == visitStateConfirm) {
                int zz = Painter.pollResult();
                if (zz == 0) {
                    // Sends the visit with the current page and a page size of 10. The state stays
                    // on confirmation until something else changes it.
                    sendVisit(visitGeneralIds[visitRow], visitPage, 10);
                    Painter.showStatus("\u8bf7\u6c42\u672c\u56fd\u540d\u5c06\u62dc\u8bbf....");
                } else if (zz == 1) {
                    visitState = visitStateList;
                }
            }
            return -1;
        }

        // Every mode below needs a valid selection. fetchSelectedValue 9 with no time remaining
        // leaves the panel, and value 3 only shows a message.
        if (selectedIndex < 0 || fetchSelectedValue() < 0 || fetchSelectedValue() == 9 && GeneralRegistry.remainingOf(0, GeneralRegistry.findIndex(0, generalIds[selectedIndex])) <= 0L)
            return 0;
        refreshSelection();
        if (fetchSelectedValue() == 3) {
            requestRedraw();
            Painter.showMessage(I18n.translate(1195, "di_\u63d0\u793a\u5c06\u9886\u88ab\u4fd8", null));
            return -1;
        }
        if (mode == 0) {
            return updateStep();
        } else if (mode == 2) {
            // Buy flow: a result of 0 on the prompt opens mall list 286. The buy dialog then runs
            // until it returns a value of 0 or more, and both flags are cleared.
            if (buyPrompting && buyDialogOpen) {
                int ii = TransferManager.updateBuyDialog();
                if (ii >= 0) {
                    buyPrompting = false;
                    buyDialogOpen = false;
                    Painter.setBusy(false);
                }
                return -1;
            } else if (Painter.busy && buyPrompting) {
                int zz = Painter.pollResult();
                if (zz == 0) {
                    buyDialogOpen = true;
                    Painter.setBusy(false);
                    TransferManager.showMallList(286);
                    return -1;
                } else if (zz == 1) {
                    buyPrompting = false;
                    buyDialogOpen = false;
                    Painter.setBusy(false);
                }
                return -1;
            } else if (Painter.busy) {
                int ii = Painter.pollResult();
                if (ii >= 0) {
                    Painter.setBusy(false);
                }
                return -1;
            }
            return handleInput2();
        } else if (mode == 6) {
            long ii = AlertScreen.pollValue();
            // -100 means the input was cancelled. An amount above maxLoyalty is clamped: with
            // maxLoyalty 80, an entry of 120 becomes 80.
            if (ii == -100L) {
                mode = 2;
            } else if (ii >= 0L) {
                if (ii > maxLoyalty) {
                    ii = maxLoyalty;
                }
                loyaltyPoints = ii;
                openProuseMenu();
                mode = 22;
            }
        } else if (mode == 22) {
            // Loyalty increase: choose copper or gold payment, then confirm
            if (payType == -1) {
                int zz = checkProuseResult2();
                if (zz == 0) {
                    mode = 2;
                } else if (zz == 1) {
                    int index = GeneralRegistry.findIndex(activeSlot, generalIds[selectedIndex]);
                    String mname = GeneralRegistry.nameOf(activeSlot, index);
                    int yy = GeneralRegistry.costOf(activeSlot, index, (int) loyaltyPoints);
                    // Coins must be strictly greater than the cost, so a balance equal to the cost
                    // is sent to the shortfall toast.
                    if (GameState.getCoins() > yy) {
                        payType = 0;
                        Painter.toast(I18n.translate(1196, "re_\u63d0\u793a\u94dc\u94b1\u63d0\u5fe0", new String[][]{{"\u6570\u91cf", "" + yy}, {"\u5c06\u9886\u540d", mname}, {"\u6570\u91cf1", "" + loyaltyPoints}}), 0);
                    } else {
                        payType = -1;
                        mode = 2;
                        // On a shortfall the busy flag is set, so mode 2 only waits for the toast
                        // to close.
                        Painter.setBusy(true);
                        Painter.toast(I18n.translate(1197, "re_\u63d0\u793a\u82b1\u8d39\u94dc\u94b1", new String[][]{{"\u5c06\u9886\u540d", mname}, {"\u6570\u91cf", "" + loyaltyPoints}, {"\u6570\u91cf1", yy + ""}}), 1);
                    }
                } else if (zz == 2) {
                    int index = GeneralRegistry.findIndex(activeSlot, generalIds[selectedIndex]);
                    String mname = GeneralRegistry.nameOf(activeSlot, index);
                    int yy = GeneralRegistry.costOf(activeSlot, index, (int) loyaltyPoints);
                    // The gold price is the copper cost / 10000, rounded down but never below 1. A
                    // cost of 25000 needs 2 gold and 5000 needs 1. The balance must be strictly
                    // greater.
                    int zz1 = yy / 10000;
                    if (zz1 <= 0) {
                        zz1 = 1;
                    }
                    if (GoldAccount.getBalance() > zz1) {
                        payType = 1;
                        Painter.toast(I18n.translate(1198, "re_\u63d0\u793a\u9ec4\u91d1\u63d0\u5fe0", new String[][]{{"\u6570\u91cf", zz1 + ""}, {"\u5c06\u9886\u540d", mname}, {"\u6570\u91cf1", loyaltyPoints + ""}}), 0);
                    } else {
                        payType = -1;
                        mode = 2;
                        Painter.setBusy(true);
                        Painter.toast(I18n.translate(1199, "re_\u63d0\u793a\u82b1\u8d39\u9ec4\u91d1", new String[][]{{"\u5c06\u9886\u540d", mname}, {"\u6570\u91cf", loyaltyPoints + ""}, {"\u6570\u91cf1", zz1 + ""}}), 1);
                    }
                }
            } else {
                int ii = Painter.pollResult();
                if (ii == 0) {
                    sendLoyaltyIncrease(generalIds[selectedIndex], 0, (int) loyaltyPoints, payType);
                    Painter.showStatus(I18n.translate(1200, "di_\u8054\u7f51\u589e\u52a0\u5fe0\u8bda", null));
                } else if (ii == 1) {
                    // Declining the confirmation returns to the amount input with payType still
                    // set.
                    mode = 6;
                }
            }
        } else if (mode == 7) {
            return updateSubPanel(0);
        } else if (mode == 8) {
            handlePopupResult();
        } else if (mode == 9) {
            handleWaitExit();
        } else if (mode == 10) {
            if (Painter.busy) {
                int zz = Painter.pollResult();
                if (zz >= 0) {
                    Painter.setBusy(false);
                }
                return -1;
            }
            updateTrainTime();
        } else if (mode == 11) {
            int zz = Painter.pollResult();
            if (zz == 0) {
                // Dismissal takes two confirmations: this one, then the prompt handled in mode 27.
                mode = 27;
                Painter.toast(I18n.translate(1201, "di_\u63d0\u793a\u89e3\u96c7\u5c06\u9886", null), 0);
                ChatModule.setValue(Painter.titleKey, 1);
            } else if (zz == 1) {
                mode = 2;
            }
        } else if (mode == 13) {
            long ii = AlertScreen.pollValue();
            if (ii == -100L) {
                mode = 2;
            } else if (ii >= 0L) {
                sendGeneralWithSoldier(generalIds[selectedIndex], 0, soldierType, (int) ii);
                Painter.showStatus(I18n.translate(1202, "di_\u8054\u7f51\u8c03\u6574\u5175\u529b", null));
            }
        } else if (mode == 14) {
            int zz = Painter.pollResult();
            if (zz == 1) {
                mode = 2;
            } else if (zz == 0) {
                // Rows 3, 5 and 7 map to attributes 0, 1 and 2; focusedRow 5 adds to
                // attributePoints[1]. The three totals are all sent together, and pendingPoints is
                // cleared first.
                attributePoints[(focusedRow - 3) / 2] += pendingPoints;
                pendingPoints = 0;
                sendGeneralAddPointsBulk(generalIds[selectedIndex], attributePoints[0], attributePoints[1], attributePoints[2]);
                Painter.showStatus(I18n.translate(1203, "di_\u8054\u7f51\u5c06\u9886\u52a0\u70b9", null));
                mode = 2;
            }
        } else if (mode == 15) {
            int zz = updateHealState();
            if (zz == 0)
                mode = 2;
        } else if (mode == 16) {
            int zz = updateHealState2();
            if (zz == 0)
                mode = 2;
        } else if (mode == 18) {
            int temresult = handleNetworkRecruit();
            if (temresult == 0)
                mode = 2;
        } else if (mode == 20) {
            int zz = Painter.pollResult();
            if (zz == 0) {
                BattleReset.recall(0, new long[]{generalIds[selectedIndex]});
                Painter.showStatus(I18n.translate(1204, "di_\u8054\u7f51\u53ec\u56de\u5c06\u9886", null));
                mode = 2;
            } else if (zz == 1) {
                mode = 2;
            }
        } else if (mode == 23) {
            int zz = handleSkillLearn();
            if (zz == 0)
                mode = 2;
        } else if (mode == 27) {
            int zz = Painter.pollResult();
            if (zz == 0) {
                sendGeneralDismiss(generalIds[selectedIndex]);
                Painter.showStatus(I18n.translate(1205, "di_\u8054\u7f51\u89e3\u96c7\u5c06\u9886", null));
            } else if (zz == 1)
                mode = 2;
        } else if (mode == 29) {
            int zz = Painter.pollResult();
            if (zz == 0) {
                sendGeneralCancel(generalIds[selectedIndex]);
                Painter.showStatus("\u6b63\u5728\u8bf7\u6c42\u5c06\u9886\u590d\u804c...");
            } else if (zz == 1)
                mode = 2;
        }
        return -1;
    }

}
