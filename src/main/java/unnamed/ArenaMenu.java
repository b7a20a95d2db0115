/*
 * Runs the arena feature as a screen state machine kept entirely in static fields: updateMenu
 * handles input and drawScreen paints, both switching on state, and each sub-screen's update
 * method returns 0 to hand control back to the screen that opened it. Requests go out as named
 * packets assembled through PacketBuilder and sent by NetSender with a numeric id. The public
 * handle methods take the reply fields in a fixed order, fill the parallel arrays, rebuild
 * rectangles and lists, and often set state. handleMainInfo has to run before the main screen is
 * updated or drawn, because it builds closeRect, menuButtons and the opponent list, which
 * updateMenu and drawMainMenu index without null checks. Confirmations share one pattern: a flag
 * or state is set along with Painter.showMessage and Painter.setWaiting(true), and later calls
 * poll Painter.getDialogResult.
 */
package unnamed;

/**
 * All members are static, so there is a single arena screen whose arrays are shared by every
 * update, draw and packet handler. When a handler replaces an array, the new one is used on the
 * next frame of whatever state is active.
 */
public final class ArenaMenu {

    /**
     * Screen selector read by updateMenu and drawScreen. Values used here: 0 main screen, 1
     * formation, 2 shop, 3, 14 and 15 Screen pages opened from the main screen, the shop and the
     * ranking, 4 daily bonus prompt, 5 battle records, 6 ranking, 8 general list, 9 troop choice,
     * 10 shop item detail, 11 troop count input, 12 strategy panel, 13 DetectPanel report.
     */
    public static short state;
    /**
     * Close icon as x, y, width, height, built in handleMainInfo from image 1937; drawMainMenu
     * places the icon at its x and y, and updateMenu enlarges it for matching.
     */
    private static short[] closeRect;
    /**
     * True when Display.a() was larger than Display.b() at the last handleMainInfo. It chooses
     * between the two layouts for the main screen buttons, the rank text and the formation slots.
     */
    private static boolean landscape;
    /**
     * Layout sizes set in handleMainInfo: buttonWidth 60, sideButtonWidth 80 and rowHeight from
     * Painter.getButtonHeight(8). Every rectangle built later depends on them, so they must be set
     * before any init or draw method runs.
     */
    private static int buttonWidth;
    private static int rowHeight;
    private static int sideButtonWidth;
    /**
     * Focus on the main screen: 0 to 6 index menuButtons and the labelIds in drawMainMenu, 7 is
     * the opponent list and 8 the close icon.
     */
    private static short menuIndex;
    /**
     * Opponent data in parallel arrays with one entry per list row, all replaced together by
     * loadOpponents. Row i of the main list shows opponentNames[i] and opponentPlaces[i];
     * sendBattle takes opponentIds and opponentPlaces at selectedOpponent.
     */
    private static long[] opponentIds;
    private static short[] opponentRanks;
    /**
     * Picks the row icon in drawMainMenu: values 0 to 7 index its typeIcons table and any other
     * value keeps image 128.
     */
    private static int[] attTypes;
    private static int[] opponentPlaces;
    private static String[] opponentNames;
    private static byte[] opponentTiers;
    /**
     * Troop entries per opponent, from loadOpponents. When an attack starts, updateMenu skips ids
     * of -1 and merges repeated ids into enemyPowerText.
     */
    private static short[][] troopIds;
    private static short[][] troopCounts;
    /**
     * Row last returned by ListBox.c for the opponent list. It is updated on every main-screen
     * input call in which no button rect matched, and handleMainInfo resets it to 0.
     */
    private static short selectedOpponent;
    private static short remainingChallenges;
    /**
     * Costs shown in the confirmation texts and compared with GoldStats.getGold() before a request
     * is sent; loadRecords and handleChallengeResult refresh them.
     */
    private static short buyCost;
    private static byte buyTimes;
    private static byte clearCdCost;
    /**
     * Cooldown length from the server and the GameStateHolder.k() value when it was read. The
     * cooldown counts as running while k() - cooldownStart is below cooldownMs, so a cooldownMs of
     * 0 never blocks.
     */
    private static long cooldownMs;
    private static long cooldownStart;
    /**
     * Own rank from the server; it is shown on the main screen and sent with each battle request.
     */
    private static int myRank;
    /**
     * Seven rects in handleMainInfo order: three top buttons, the side button beside the info
     * boxes at index 3, then the bottom buttons at the left, centre and right.
     */
    private static short[][] menuButtons;
    private static byte dailyBonusStatus;       // 0 = available, 1 = claimed
    /**
     * Amount from the main info packet. drawMainMenu shows the bonus sprite only while the status
     * is 0 and this amount is positive, and menu entry 5 refuses a zero amount.
     */
    private static int dailyBonusAmount;
    private static String bonusName;
    /**
     * Set while a gold confirmation dialog is open, one for clearing the cooldown and one for
     * buying attempts. While either is set, state 0 input does nothing but wait for the dialog
     * answer.
     */
    private static boolean confirmClearCd;
    private static boolean confirmBuyChallenge;
    private static byte challengeState;         // 0 = no attempts, 1 = cooldown, 2 = can attack
    /**
     * Battle record arrays, filled together by loadRecords with one entry per row of the record
     * list. rankChanges holds only magnitudes because loadRecords drops the sign.
     */
    private static byte[] battleWon;
    private static int[] rankChanges;
    private static String[] recordNames;
    private static long[] recordTimes;
    /**
     * Back button rect of the record screen, at the bottom right. It is not the list area; the
     * list is kept by ListBox under ArenaRecordList.
     */
    private static short[] recordListRect;
    private static byte[] recordFlags;
    /**
     * GameStateHolder.k() value at the last loadRecords. Record ages are measured from here rather
     * than from a fresh reading, so the age texts stay fixed until the records are reloaded.
     */
    private static long loadTime;
    /**
     * Record ids searched by getBattleResult, getRecordName and getRecordValue. A record whose
     * recordInfos entry is empty cannot be opened.
     */
    private static long[] recordIds;
    private static byte[] recordOutcomes;
    private static String[] recordInfos;
    private static long[] recordValues;
    private static int selectedRecord;
    private static short recordSelectState;     // 0 = record list, 1 = back button
    /**
     * Id of the record whose report was requested, or -1 when none was; getBattleResult uses it in
     * state 13.
     */
    private static long selectedRecordId = -1L;
    /**
     * Ranking paging: topPage counts from zero, handleToplist sets topPageSize to 10, and
     * topPageCount is the number of pages rounded up.
     */
    private static int topPage;
    private static int topPageCount;
    private static int topPageSize;
    private static int[] topRanks;
    private static String[] topNames;
    private static String[] topCountries;
    private static int[] topScores;
    /**
     * Ranking screen buttons on the bottom row: selfButton at the left, closeButton at the right,
     * and pageButtons between them holding previous, the page label and next.
     */
    private static short[] closeButton;
    private static short[] selfButton;
    private static short[][] pageButtons;
    /**
     * Ranking focus: 0 list, 1 self button, 2 previous page, 3 page label, 4 next page, 5 close.
     */
    private static short toplistFocus;
    /**
     * Row last returned by ListBox.c for the ranking list; drawToplist frames that row while the
     * list has focus.
     */
    private static int selfIndex;
    private static byte formationType;          // 0 = attack, 1 = defense
    /**
     * Defense formation as parallel arrays per slot: general id (negative means empty), the troop
     * type passed to UnitNames.b, and the troop count. loadTeams replaces all three.
     */
    private static long[] defenseIds;
    private static short[] defenseLevels;
    private static short[] defenseArmy;
    /**
     * Indexes strategyNames; loadTeams and handleStrategyChange reset values at or above its
     * length to 0.
     */
    private static byte defenseStrategy;
    /**
     * Attack formation, in the same per-slot layout as the defense arrays.
     */
    private static long[] attackIds;
    private static short[] attackLevels;
    private static short[] attackArmy;
    private static byte attackStrategy;
    /**
     * Size of one formation slot, computed by initFormation from the panel size and the
     * orientation.
     */
    private static int slotWidth;
    private static int slotHeight;
    /**
     * Five slot rects, one per formation position; slot i shows the general at ids[i] of the
     * active formation.
     */
    private static short[][] formationSlots;
    /**
     * Formation focus: 0 to 4 slots, 5 the button drawn only for attack, 6 strategy, 7 back.
     */
    private static int formationFocus;
    /**
     * Bottom row of the formation screen: back at the right, generalRect at the left and
     * strategyRect centred.
     */
    private static short[] backRect;
    private static short[] generalRect;
    private static short[] strategyRect;
    /**
     * Set while the confirmation for fewer than five placed generals is open; updateFormation then
     * handles only that dialog.
     */
    private static boolean waitingBattleConfirm;
    /**
     * Enemy troop summary built when an attack starts and shown under the strategy line in attack
     * mode.
     */
    private static String enemyPowerText = "";
    /**
     * Three strategy names. Their count bounds every strategy value and the selectable range 0 to
     * 2 of the panel.
     */
    private static String[] strategyNames = {Lang.translate(37, "di_\u6700\u4f18\u653b\u51fb", null),
            Lang.translate(38, "di_\u6700\u5f3a\u653b\u51fb", null), Lang.translate(39, "di_\u527f\u706d\u653b\u51fb", null)};
    /**
     * Strategy panel rects: three buttons and a fourth covering the whole display. A match outside
     * the first three selects index 3, and confirming index 3 dismisses the panel.
     */
    private static short[][] strategyButtons;
    private static short strategySelected;
    private static short[] strategyPanelRect;
    /**
     * Troop types and their counts per formation type (index 0 attack, 1 defense), filled by
     * handleSolidInfo and kept sorted by troop id in descending order.
     */
    private static short[][] solidTypes;
    private static int[][] solidCounts;
    /**
     * Generals offered in the general list: those whose GeneralCache.F value is not 3, in the
     * order of GeneralCache.a(0).
     */
    private static long[] selectableGenIds;
    /**
     * Index into selectableGenIds of the chosen general. The troop screen reads it for the header,
     * the GeneralCache.p limit and the id that sendGenChange sends.
     */
    private static int selectedGen;
    /**
     * Troop type being edited on the troop screen, with -1 meaning no type; together with the
     * count below, it is what sendGenChange sends.
     */
    private static short selectedSolid = -1;
    private static short selectedSolidCount = 0;
    /**
     * General list focus: 0 list, 1 confirm button, 2 back button.
     */
    private static int genListFocus;
    private static short[] genBackRect;
    private static short[] genConfirmRect;
    /**
     * Parallel to selectableGenIds; an entry is true when that general already sits in a slot of
     * the active formation.
     */
    private static boolean[] genInUse;
    /**
     * Troop screen focus: 0 to 4 index solidButtons (fill, clear, count, save, back) and 5 is the
     * troop list.
     */
    private static int solidFocus;
    /**
     * Row of the troop list last returned by ListBox.c. Confirming the list and opening the count
     * prompt both read solidTypes or solidCounts at this row.
     */
    private static int solidListIndex;
    private static short[][] solidButtons;
    /**
     * Arena coins, set by handleShopInfo and handleGenResult and compared with prices before a
     * purchase or refresh.
     */
    private static int arenaCoins;
    /**
     * Shop items in parallel arrays, one per list row, from handleShopInfo. Items of kind 1 are
     * looked up through SoundCleaner and use shopItemQuality for color and suffix, and kind 0
     * through GoodsTable. shopItemTypes is what a purchase sends.
     */
    private static short[] shopItemTypes;
    private static short[] shopItemIds;
    private static int[] shopItemPrices;
    private static byte[] shopItemSold;
    private static byte[] shopItemKind;
    private static byte[] shopItemQuality;
    private static short[] shopItemExtra;
    private static String[] shopItemNames;
    private static String[] shopItemDescs;
    /**
     * Price and count shown in the refresh confirmation; refreshCost is checked against arenaCoins
     * before the request goes out.
     */
    private static short refreshCost;
    private static short refreshTimes;
    private static boolean confirmRefresh;
    /**
     * Shop focus: 0 is the item list and 1 to 3 are the shopButtons, in order refresh, Screen
     * page, back.
     */
    private static int shopFocus;
    /**
     * Row of the shop list last returned by ListBox.c. handleShopInfo keeps it across reloads, and
     * the detail screen indexes every shop array with it.
     */
    private static int shopSelected;
    private static short[][] shopButtons;
    /**
     * Detail screen focus: 0 the description area, 1 buy, 2 back.
     */
    private static short shopDetailFocus;
    private static short[][] shopDetailButtons;
    private static String shopDetailText;

    // Dispatches input handling by state; returns 0 when the arena should be closed
    public static int updateMenu() {
        // State 0 is checked in a fixed priority: open gold confirmations first, then any other
        // dialog, then the close icon, then focus changes, and last the action for the focused
        // entry. Each earlier stage returns -1, so the later ones never see the same input.
        if (state == 0) {
            if (confirmBuyChallenge) {
                int choice;
                // Painter.getDialogResult() result 0 goes ahead and 1 cancels. Any other value leaves
                // confirmBuyChallenge set, so the same check runs again next call.
                if ((choice = Painter.getDialogResult()) == 0) {
                    // Gold is checked before the request. With buyCost 50 and 30 gold, the message
                    // is shown, no packet goes out, and the flag is cleared so the next call does
                    // not read the dialog answer again.
                    if (GoldStats.getGold() < buyCost) {
                        Painter.showMessage(Lang.translate(2098, "di_\u9ec4\u91d1\u4e0d\u8db3", null));
                        confirmBuyChallenge = false;
                        return -1;
                    }
                    // Type 0 asks to buy attempts; handleChallengeResult reads the new counts and
                    // costs from the reply.
                    sendAttTimes((byte) 0);
                    Painter.showWaiting(Lang.translate(2504, "di_\u8054\u7f51\u8d2d\u4e70\u6b21\u6570\u4e2d", null));
                    confirmBuyChallenge = false;
                } else if (choice == 1) {
                    Painter.setWaiting(false);
                    confirmBuyChallenge = false;
                }
                // Every path taken while the flag is set returns here, so nothing else on the main
                // screen reacts until the dialog gives 0 or 1.
                return -1;
            }
            // Same flow as the purchase above, for the dialog opened when entry 3 is chosen with
            // challengeState 1; here the gold check uses clearCdCost.
            if (confirmClearCd) {
                int choice;
                if ((choice = Painter.getDialogResult()) == 0) {
                    if (GoldStats.getGold() < clearCdCost) {
                        Painter.showMessage(Lang.translate(2098, "di_\u9ec4\u91d1\u4e0d\u8db3", null));
                        confirmClearCd = false;
                        return -1;
                    }
                    // Type 1 clears the cooldown; handleChallengeResult then reads the cooldown
                    // again and restarts cooldownStart.
                    sendAttTimes((byte) 1);
                    Painter.showWaiting(Lang.translate(2505, "di_\u8054\u7f51\u8d2d\u4e70\u6e05\u9664CD\u4e2d", null));
                    confirmClearCd = false;
                } else if (choice == 1) {
                    Painter.setWaiting(false);
                    confirmClearCd = false;
                }
                return -1;
            }
            // While Painter.dialogShown is set, input only waits for a non-negative Painter.getDialogResult() result
            // before calling Painter.setWaiting(false).
            if (Painter.dialogShown) {
                if (Painter.getDialogResult() >= 0) {
                    Painter.setWaiting(false);
                }
                return -1;
            }
            // The box passed to KeyInput.b is larger than closeRect: 10 higher, 15 wider and 20
            // taller. With closeRect {300, -5, 20, 20} it becomes {300, -15, 35, 40}. A match
            // returns 0 before any other input is looked at.
            if (KeyInput.b(1, closeRect[0], closeRect[1] - 10, closeRect[2] + 15, closeRect[3] + 20)) {
                return 0;
            }
            // The focus handling below runs only when the action value is 0. A value of 2, or
            // confirm set by a key, runs the focused entry's action further down.
            int action = Painter.getTouchState();
            boolean confirm = false;
            if (action == 0) {
                boolean hitFound = false;
                // The first matching button takes focus and the loop stops; hitFound then skips
                // the key and list handling for this call.
                for (int idx = 0; idx < menuButtons.length; idx++) {
                    if (KeyInput.a(1, menuButtons[idx][0], menuButtons[idx][1], menuButtons[idx][2],
                            menuButtons[idx][3])) {
                        menuIndex = (short) idx;
                        Painter.pressFeedback();
                        KeyInput.c();
                        hitFound = true;
                        break;
                    }
                }
                if (!hitFound) {
                    // This key sets focus to the close entry and sets confirm in the same call, so
                    // the action block returns 0 at once.
                    if (KeyInput.a(262144)) {
                        menuIndex = 8;
                        confirm = true;
                        KeyInput.c();
                    } else if (KeyInput.a(1)) {
                        // previous menu item
                        if (menuIndex == 0) {
                            // Previous order: 0 wraps to the close entry (8), 8 goes to 6, 4 goes
                            // to the list (7), and 7 stays put. Other values step down, so 3, 2,
                            // 1, 0.
                            menuIndex = 8;
                            KeyInput.c();
                        } else if (menuIndex == 4) {
                            menuIndex = 7;
                            KeyInput.c();
                        } else if (menuIndex != 7) {
                            if (menuIndex == 8) {
                                menuIndex = 6;
                                KeyInput.c();
                            } else {
                                menuIndex--;
                                KeyInput.c();
                            }
                        }
                    } else if (KeyInput.a(2)) {
                        // next menu item
                        if (menuIndex == 8) {
                            // Next order: 8 wraps to 0, 6 goes to 8, 3 goes to the list (7), and 7
                            // stays put. Other values step up, so 4, 5, 6. Keys never move focus
                            // off the list; only the list value checked below does.
                            menuIndex = 0;
                            KeyInput.c();
                        } else if (menuIndex == 6) {
                            menuIndex = 8;
                            KeyInput.c();
                        } else if (menuIndex == 3) {
                            menuIndex = 7;
                            KeyInput.c();
                        } else if (menuIndex != 7) {
                            menuIndex++;
                            KeyInput.c();
                        }
                    } else if (KeyInput.a(65536)) {
                        // Sets confirm for whatever entry has focus, without moving focus.
                        confirm = true;
                        KeyInput.c();
                    }
                    String listName = "ArenaMainMenuAttList";
                    // ListBox.d with 3 is called on every input frame and its return value drives
                    // focus below. selectedOpponent then follows ListBox.c, and ButtonBar.b is
                    // given that row.
                    short scroll = (short) ListBox.d("ArenaMainMenuAttList", 3);
                    selectedOpponent = (short) ListBox.c(listName);
                    ButtonBar.b(listName, selectedOpponent);
                    // With rows present and a value under 10000, the value decides focus: equal to
                    // ListBox.e(listName) moves it to the bottom-left button (4), -1 to the side
                    // button (3), and -100 or less into the list (7). Any other value leaves
                    // menuIndex as it is.
                    if (ListBox.e(listName) > 0 && scroll < 10000) {
                        if (scroll == ListBox.e(listName)) {
                            menuIndex = 4;
                        } else if (scroll == -1) {
                            menuIndex = 3;
                        } else if (scroll <= -100) {
                            menuIndex = 7;
                        }
                    }
                    int count;
                    if ((count = ListBox.e(listName)) > 0) {
                        // offset is element 1 minus element 4 of the ListBox.b array, the same
                        // shift drawMainMenu adds to row positions, so each row's button moves
                        // with its row. The button is also centred in its row: a row 40 high with
                        // rowHeight 24 puts it 8 below the row top.
                        int offset = ListBox.b(listName)[1] - ListBox.b(listName)[4];
                        // Every row button reuses the x that ButtonBar.c gives for row 0's button
                        // name; only the y changes here.
                        int buttonX = ButtonBar.c(listName, new StringBuffer().append(listName).append(0).toString());
                        for (int row = 0; row < count; row++) {
                            int rowH = ListBox.f(listName, row);
                            int rowY = ListBox.e(listName, row);
                            ButtonBar.b(listName, new StringBuffer().append(listName).append(row).toString(), buttonX,
                                    rowY + offset + (rowH - rowHeight) / 2);
                        }
                    }
                }
            }
            // Action stage: runs for action 2 or a confirming key, using the focus as it stands
            // after the stage above.
            if (action == 2 || confirm) {
                if (menuIndex == 0) {
                    // ranking list
                    String packetName = "ArenaTopListMsg";
                    // Every request in this file uses the same call sequence: PacketBuilder.b with
                    // the packet name, PacketBuilder.a for each field, PacketBuilder.j for the
                    // bytes handed to NetSender.send, then PacketBuilder.l with the name. This
                    // request carries no fields. The state stays 0 here; handleToplist is what
                    // sets 6.
                    PacketBuilder.b("ArenaTopListMsg");
                    byte[] packet = PacketBuilder.j(packetName);
                    PacketBuilder.l(packetName);
                    NetSender.send((short) 25186, packet);
                    Painter.showWaiting(Lang.translate(55, "di_\u8054\u7f51\u83b7\u53d6\u4fe1\u606f", null));
                } else if (menuIndex == 1) {
                    // battle records
                    initRecordList();
                    // initRecordList has already run, so the list, its row buttons and
                    // recordListRect exist before state 5 updates or draws them.
                    state = 5;
                } else if (menuIndex == 2) {
                    // The cached page Screen.dialogs[12] opens at once in state 3. Without it,
                    // Screen.c((byte) 12) is called and the state stays 0.
                    if (Screen.dialogs != null && Screen.dialogs[12] != null) {
                        state = 3;
                        Screen.show(Screen.dialogs[12], (short) 3671, null, 0);
                    } else {
                        Screen.c((byte) 12);
                        Painter.showWaiting(Lang.translate(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null));
                    }
                } else if (menuIndex == 3) {
                    // refresh opponents, clear cooldown or buy challenges
                    if (challengeState == 2) {
                        // With attempts left and no cooldown, entry 3 refreshes the opponents
                        // without asking; handleChallengeResult reloads them for type 2.
                        sendAttTimes((byte) 2);
                        Painter.showWaiting(Lang.translate(102, "di_\u8054\u7f51\u5237\u65b0\u4e2d", null));
                    } else if (challengeState == 1) {
                        // During a cooldown, entry 3 opens a confirmation showing clearCdCost; the
                        // answer is read at the top of this method on later calls.
                        confirmClearCd = true;
                        Painter.showMessage(Lang.translate(2506, "re_\u63d0\u793a\u82b1\u8d39\u9ec4\u91d1\u89e3\u9664\u51b7\u5374",
                                new String[][]{{"\u6570\u91cf",
                                new StringBuffer().append(clearCdCost).append("").toString()}}), 0);
                        Painter.setWaiting(true);
                    } else if (challengeState == 0) {
                        // With no attempts left, entry 3 offers to buy more and shows buyCost and
                        // buyTimes; the confirmBuyChallenge block handles the answer.
                        confirmBuyChallenge = true;
                        Painter.showMessage(Lang.translate(2507,
                                "re_\u63d0\u793a\u6d88\u8017\u9ec4\u91d1\u8d2d\u4e70\u6311\u6218\u6b21\u6570",
                                new String[][]{{"\u6570\u91cf",
                                new StringBuffer().append(buyCost).append("").toString()},
                                {"\u6b21\u6570", new StringBuffer().append(buyTimes).append("").toString()}}), 0);
                        Painter.setWaiting(true);
                    }
                } else if (menuIndex == 4) {
                    // defense formation
                    initFormation((byte) 1);
                    // Entry 4 opens the defense formation; initFormation may also send a troop
                    // info request.
                    state = 1;
                } else if (menuIndex == 5) {
                    // claim daily bonus
                    if (dailyBonusStatus == 1) {
                        Painter.showMessage(Lang.translate(2508, "di_\u5df2\u9886\u53d6\u6628\u5929\u7ade\u6280\u573a\u5956\u52b1", null));
                        return -1;
                    }
                    // A status of 1 has already returned above with a message. A zero amount
                    // returns with another message, and the state stays 0 in both cases.
                    if (dailyBonusAmount == 0) {
                        Painter.showMessage(Lang.translate(2509, "di_\u6ca1\u6709\u793c\u5305\u53ef\u9886", null));
                        return -1;
                    }
                    // State 4 only waits for this dialog's answer; on 0 the claim packet is sent
                    // from the state 4 branch.
                    state = 4;
                    Painter.showMessage(new StringBuffer().append(bonusName)
                            .append(Lang.translate(2510, "di_\u662f\u5426\u9886\u53d6", null)).toString(), 0);
                    Painter.setWaiting(true);
                } else if (menuIndex == 6) {
                    // shop
                    sendShopBuy((short) 1, (byte) 0);
                    // Request type 1 loads the shop; handleShopInfo builds the shop layout and
                    // sets state 2.
                    Painter.showWaiting(Lang.translate(2511, "di_\u8bf7\u6c42\u5546\u57ce\u4fe1\u606f", null));
                } else if (menuIndex == 7) {
                    // attack the selected opponent
                    if (challengeState == 0) {
                        Painter.showMessage(Lang.translate(2512, "di_\u6311\u6218\u6b21\u6570\u4e0d\u591f", null));
                        return -1;
                    }
                    // Both blocked cases return before any formation work, so the attack screen
                    // opens only with challengeState 2.
                    if (challengeState == 1) {
                        Painter.showMessage(Lang.translate(2513, "di_\u6218\u6597\u51b7\u5374\u4e2d", null));
                        return -1;
                    }
                    // Up to five distinct troop ids are gathered for the summary, with -1 marking
                    // a free entry in items and quants.
                    short[] items = new short[5];
                    int[] quants = new int[5];
                    for (int i = 0; i < 5; i++) {
                        items[i] = -1;
                        quants[i] = -1;
                    }
                    int powerCheck = 0;
                    if (troopIds != null && selectedOpponent < troopIds.length && selectedOpponent >= 0
                            && troopIds[selectedOpponent] != null) {
                        // Entries are filled from the front, so a repeated id meets its earlier
                        // entry before any free one and its count is added there. Ids {5, 7, 5}
                        // with counts {10, 3, 4} give items {5, 7}, quants {14, 3} and powerCheck
                        // 17. A first entry with a count of 0 or less stores 0, later entries with
                        // such counts add nothing, and ids beyond the fifth distinct one are
                        // dropped.
                        for (int i2 = 0; i2 < troopIds[selectedOpponent].length; i2++) {
                            if (troopIds[selectedOpponent][i2] != -1) {
                                for (int i3 = 0; i3 < items.length; i3++) {
                                    if (items[i3] == -1) {
                                        items[i3] = troopIds[selectedOpponent][i2];
                                        if (troopCounts[selectedOpponent][i2] > 0) {
                                            quants[i3] = troopCounts[selectedOpponent][i2];
                                        } else {
                                            quants[i3] = 0;
                                        }
                                        powerCheck += quants[i3];
                                        break;
                                    }
                                    if (items[i3] == troopIds[selectedOpponent][i2]) {
                                        if (troopCounts[selectedOpponent][i2] > 0) {
                                            quants[i3] += troopCounts[selectedOpponent][i2];
                                            powerCheck += troopCounts[selectedOpponent][i2];
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // A total of zero, which includes troops whose counts are all 0 or less, gives
                    // the label, a colon and word 2515.
                    if (powerCheck <= 0) {
                        enemyPowerText = new StringBuffer().append(Lang.translate(2514, "di_\u5bf9\u65b9\u5175\u529b", null))
                                .append(":").append(Lang.translate(2515, "di_\u7a7a", null)).toString();
                    } else {
                        // Otherwise the label is followed directly by name-count pairs joined with
                        // a separator character, for example UnitNames.b(5) with -14, then the
                        // separator, then UnitNames.b(7) with -3.
                        enemyPowerText = Lang.translate(2514, "di_\u5bf9\u65b9\u5175\u529b", null);
                        boolean first = true;
                        for (int i = 0; i < items.length; i++) {
                            if (items[i] != -1) {
                                if (first) {
                                    first = false;
                                } else {
                                    enemyPowerText = new StringBuffer().append(enemyPowerText).append("\u3001").toString();
                                }
                                enemyPowerText = new StringBuffer().append(enemyPowerText).append(UnitNames.b(items[i]))
                                        .append("-").append(quants[i]).toString();
                            }
                        }
                    }
                    // enemyPowerText is set before initFormation, and drawFormation reads it for
                    // the attack layout.
                    initFormation((byte) 0);
                    state = 1;
                } else if (menuIndex == 8) {
                    return 0;
                }
            }
            // While challengeState is not 2 it is recomputed on each call: no attempts gives 0
            // even during a cooldown, a running cooldown gives 1, and anything else gives 2. A
            // value of 2 is left alone here; only handleChallengeResult and handleMainInfo set it
            // again. With cooldownMs 600000, state 1 becomes 2 once k() is 600000 past
            // cooldownStart.
            if (challengeState != 2) {
                if (remainingChallenges <= 0) {
                    challengeState = 0;
                } else if (cooldownMs > 0L && GameStateHolder.k() - cooldownStart < cooldownMs) {
                    challengeState = 1;
                } else {
                    challengeState = 2;
                }
            }
        } else if (state == 5) {
            // On leaving the records screen, Messages.setHint(Messages.p) is called before the state
            // returns to 0.
            if (updateRecordList() == 0) {
                Messages.setHint(Messages.p);
                state = 0;
            }
        } else if (state == 6) {
            if (updateToplist() == 0) {
                state = 0;
            }
        } else if (state == 3) {
            if (Screen.c() >= 0) {
                state = 0;
            }
        } else if (state == 4) {
            int choice;
            if ((choice = Painter.getDialogResult()) == 0) {
                String packetName = "ArenaDailBonusMsg";
                PacketBuilder.b("ArenaDailBonusMsg");
                byte[] packet = PacketBuilder.j(packetName);
                PacketBuilder.l(packetName);
                NetSender.send((short) 25190, packet);
                state = 0;
                Painter.showWaiting(Lang.translate(2502, "di_\u9886\u53d6\u7ade\u6280\u6bcf\u65e5\u5956\u52b1", null));
            } else if (choice == 1) {
                state = 0;
            }
        } else if (state == 1) {
            if (updateFormation() == 0) {
                state = 0;
            }
        } else if (state == 8) {
            if (updateGenChoose() == 0) {
                state = 1;
            }
        } else if (state == 9) {
            if (updateSolidChoose() == 0) {
                state = 8;
            }
        } else if (state == 2) {
            if (updateShop() == 0) {
                state = 0;
            }
        } else if (state == 10) {
            // shop item detail
            if (Painter.dialogShown) {
                // While a dialog is up, the detail screen only waits for an answer and then calls
                // Painter.setWaiting(false).
                if (Painter.getDialogResult() >= 0) {
                    Painter.setWaiting(false);
                }
            } else {
                int action = Painter.getTouchState();
                boolean confirm = false;
                if (action == 0) {
                    // A match on the buy rect gives focus 1 and on the back rect focus 2. Only
                    // when neither matches are keys and the description area looked at.
                    if (KeyInput.a(1, shopDetailButtons[0][0], shopDetailButtons[0][1], shopDetailButtons[0][2],
                            shopDetailButtons[0][3])) {
                        shopDetailFocus = 1;
                        Painter.pressFeedback();
                        KeyInput.c();
                    } else if (KeyInput.a(1, shopDetailButtons[1][0], shopDetailButtons[1][1],
                            shopDetailButtons[1][2], shopDetailButtons[1][3])) {
                        shopDetailFocus = 2;
                        KeyInput.c();
                        Painter.pressFeedback();
                    } else {
                        if (KeyInput.a(65536)) {
                            confirm = true;
                            KeyInput.c();
                        } else if (KeyInput.a(1)) {
                            // Previous moves 2 to 1 and 1 to the description (0), and does nothing
                            // at 0.
                            if (shopDetailFocus != 0) {
                                if (--shopDetailFocus < 0) {
                                    shopDetailFocus = 0;
                                }
                                KeyInput.c();
                            }
                        } else if (KeyInput.a(2) && shopDetailFocus != 0) {
                            // Next acts only when focus is off the description: 1 goes to 2 and 2
                            // stays. From 0, focus leaves only when LayoutRegistry.b returns 2.
                            if (++shopDetailFocus > 2) {
                                shopDetailFocus = 2;
                            }
                            KeyInput.c();
                        }
                        int scrollResult;
                        // The description area is passed 3 while it has focus and 2 otherwise; a
                        // result of 2 puts focus on buy.
                        if ((scrollResult = LayoutRegistry.b("ArenaShopItemDetail", shopDetailFocus == 0 ? 3 : 2)) == 2) {
                            shopDetailFocus = 1;
                            if (scrollResult == 2) {
                                KeyInput.c();
                            }
                        }
                    }
                }
                if ((action == 2 || confirm) && shopDetailFocus != 0) {
                    if (shopDetailFocus == 1) {
                        // Coins are checked here first: with a price of 500 and 300 coins, only
                        // the message appears.
                        if (arenaCoins < shopItemPrices[shopSelected]) {
                            Painter.showMessage(Lang.translate(2545, "di_\u7ade\u6280\u5e01\u4e0d\u8db3\u8d2d\u4e70", null));
                        } else {
                            // Request type 3 buys. The item type is narrowed to a byte, which
                            // keeps its low 8 bits. handleShopInfo shows the purchase result.
                            sendShopBuy((short) 3, (byte) shopItemTypes[shopSelected]);
                            Painter.showWaiting(Lang.translate(2546, "di_\u8bf7\u6c42\u8d2d\u4e70\u7269\u54c1", null));
                        }
                    } else if (shopDetailFocus == 2) {
                        // Back returns to the shop list without resetting shopFocus or
                        // shopSelected.
                        state = 2;
                    }
                }
            }
        } else if (state == 11) {
            // troop count input
            short value;
            // A value of 0 or more becomes the troop count and returns to the troop screen; -100
            // returns without changing it; any other value keeps the input open.
            if ((value = (short) (int) AlertScreen.pollInput()) >= 0) {
                selectedSolidCount = value;
                state = 9;
            } else if (value == -100) {
                state = 9;
            }
        } else if (state == 12) {
            short choice;
            // -100 closes the panel. A valid choice also closes it, and a request is sent only
            // when the choice differs from the active formation's strategy. With formationType 0,
            // attackStrategy 1 and choice 2, the packet carries type 0 then strategy 2, and
            // handleStrategyChange stores the answer.
            if ((choice = updateStrategy()) == -100) {
                state = 1;
            } else if (choice >= 0) {
                state = 1;
                if (choice != (formationType == 0 ? attackStrategy : defenseStrategy)) {
                    byte type = formationType;
                    byte strategy = (byte) choice;
                    String packetName = "ArenaTeamStrategy";
                    PacketBuilder.b("ArenaTeamStrategy");
                    PacketBuilder.a(packetName, type);
                    PacketBuilder.a(packetName, strategy);
                    byte[] packet = PacketBuilder.j(packetName);
                    PacketBuilder.l(packetName);
                    NetSender.send((short) 25200, packet);
                    Painter.showWaiting(Lang.translate(2503, "di_\u8054\u7f51\u8bf7\u6c42\u4fee\u6539\u7b56\u7565\u4e2d", null));
                }
            }
        } else if (state == 13) {
            // When DetectPanel.i() returns 0, the report closes and the record list is rebuilt in
            // state 5; initRecordList puts focus back on the back button.
            if (DetectPanel.i() == 0) {
                state = 5;
                initRecordList();
            }
        } else if (state == 14) {
            // The Screen page opened from the shop returns to the shop (state 2).
            if (Screen.c() >= 0) {
                state = 2;
            }
        } else if (state == 15 && Screen.c() >= 0) {
            state = 6;
        }
        // -1 keeps the arena open; only the close paths above return 0.
        return -1;
    }

    // Draws the screen for the current state
    public static void drawScreen() {
        // Screen.o() runs first on every frame, before any arena drawing.
        Screen.o();
        // drawMainMenu runs exactly once in every state, through this check for sub-screens and
        // the next one for state 0, so each sub-screen paints over the main screen.
        if (state != 0) {
            drawMainMenu();
        }
        if (state == 0) {
            drawMainMenu();
        } else if (state == 5) {
            // Record screen: header, outer frame, then the list clipped to its rect.
            Painter.drawButton(Painter.x, Painter.y, 9, Painter.width, 3222, false);
            Painter.drawFrame(4, Painter.x, Painter.y + Painter.getButtonHeight(9), Painter.width, Painter.height - Painter.getButtonHeight(9));
            String listName = "ArenaRecordList";
            short[] listRect = ListBox.b("ArenaRecordList");
            Painter.drawFrame(4, listRect[0], listRect[1] - 5, listRect[2], listRect[3] + 10);
            // savedClip keeps the values from TextMetrics.b(); they are passed back to
            // TextMetrics.a after the rows, before the back button is drawn.
            int[] savedClip = TextMetrics.b();
            ListBox.a(listName, listRect[0] + listRect[2] - 5, listRect[1], listRect[3]);
            TextMetrics.a(listRect[0], listRect[1], listRect[2], listRect[3]);
            int count = ListBox.e(listName);
            // Width left for the opponent name after space is reserved for sample result, change
            // and time texts, the icon, margins and a row button. Measuring sample strings keeps
            // the columns at the same x in every row.
            int recordNameW = listRect[2] - 20 - TextMetrics.a("\u80dc20990") - Font2.a(10715, 0)
                    - TextMetrics.a("999\u5c0f\u65f6\u524d") - 30 - buttonWidth;
            if (count > 0) {
                // Row height must equal the spc of initRecordList and the rowH of
                // updateRecordList, since the row buttons are placed from it.
                int rowH = TextMetrics.a() + 10;
                int spc = (rowH - TextMetrics.a()) / 2;
                for (int row = 0; row < count; row++) {
                    int xP = listRect[0] + 5;
                    // Row y is its ListBox position plus the list top minus element 4 of the rect,
                    // the same shift the row buttons use.
                    int tY = ListBox.e(listName, row) + listRect[1] - listRect[4];
                    Painter.drawFrame(5, xP, tY, listRect[2] - 15, rowH);
                    xP += 5;
                    String resultText;
                    int resultColor;
                    // A battleWon of 1 takes the win text and color; any other value takes the
                    // loss ones.
                    if (battleWon[row] == 1) {
                        resultText = Lang.translate(2519, "di_\u80dc", null);
                        resultColor = 65280;
                    } else {
                        resultText = Lang.translate(2520, "di_\u8d25", null);
                        resultColor = 16711680;
                    }
                    TextMetrics.a(resultColor);
                    TextMetrics.a(resultText, xP, tY + spc, 0);
                    int iconX = xP + (5 + TextMetrics.a(resultText));
                    int iconId;
                    int iconColor;
                    if (battleWon[row] == 1) {
                        iconId = 10715;
                        iconColor = 65280;
                    } else {
                        iconId = 10716;
                        iconColor = 16711680;
                    }
                    int nameX;
                    // With a change of 0, neither icon nor number is drawn, but the name x still
                    // skips past the icon and a number column.
                    if (rankChanges[row] == 0) {
                        int changeX = iconX + (Font2.a(10715, 0) + 5);
                        nameX = changeX + (TextMetrics.a("29900") + 5);
                    } else {
                        TextMetrics.a(iconColor);
                        Font2.a(iconId, iconX, tY + (rowH - Font2.b(iconId, 0)) / 2, 0);
                        int changeX = iconX + (Font2.a(10715, 0) + 5);
                        // The number is centred in the width of a sample string. The drawn text
                        // starts with a space that the centring measure leaves out.
                        TextMetrics.a(new StringBuffer().append(" ").append(rankChanges[row]).toString(),
                                changeX + (TextMetrics.a("29900")
                                - TextMetrics.a(new StringBuffer().append("").append(rankChanges[row]).toString())) / 2,
                                tY + spc, 0);
                        nameX = changeX + (TextMetrics.a("20990") + 5);
                    }
                    TextMetrics.a(16777215);
                    // Names wider than recordNameW go through Label.a, keyed by row; shorter ones
                    // are centred in that width.
                    if (TextMetrics.a(recordNames[row]) > recordNameW) {
                        Label.a(new StringBuffer().append("ArenaRecordAnemyName").append(row).toString(),
                                recordNames[row], nameX, tY + spc, recordNameW, true, 16777215);
                    } else {
                        TextMetrics.a(recordNames[row], nameX + (recordNameW - TextMetrics.a(recordNames[row])) / 2,
                                tY + spc, 0);
                    }
                    int timeX = nameX + (recordNameW + 5);
                    long recordTime = recordTimes[row];
                    // Age is measured from loadTime and shown in whole units by integer division.
                    // A difference of 7500000 ms is 7500 s, which is at least 3600, so 7500 / 3600
                    // = 2 with suffix 2524.
                    long seconds = (loadTime - recordTime) / 1000L;
                    String timeText;
                    // 2592000 s is 30 days, so a month here means 30 days; 86400, 3600 and 60 are
                    // a day, an hour and a minute.
                    if (seconds >= 2592000L) {
                        timeText = new StringBuffer().append(seconds / 2592000L)
                                .append(Lang.translate(2522, "di_\u6708\u524d", null)).toString();
                    } else if (seconds >= 86400L) {
                        timeText = new StringBuffer().append(seconds / 86400L)
                                .append(Lang.translate(2523, "di_\u5929\u524d", null)).toString();
                    } else if (seconds >= 3600L) {
                        timeText = new StringBuffer().append(seconds / 3600L)
                                .append(Lang.translate(2524, "di_\u5c0f\u65f6\u524d", null)).toString();
                    } else if (seconds >= 60L) {
                        timeText = new StringBuffer().append(seconds / 60L)
                                .append(Lang.translate(2525, "di_\u5206\u949f\u524d", null)).toString();
                    } else {
                        timeText = new StringBuffer().append(seconds).append(Lang.translate(2526, "di_\u79d2\u524d", null))
                                .toString();
                    }
                    // The time is centred in the width of a sample time text so the column stays
                    // aligned.
                    TextMetrics.a(timeText, timeX + (TextMetrics.a("999\u5c0f\u65f6\u524d") - TextMetrics.a(timeText)) / 2,
                            tY + spc, 0);
                    // The row frame is drawn only while focus is on the list.
                    if (selectedRecord == row && recordSelectState == 0) {
                        Painter.drawFrame(3, listRect[0] + 2, tY - 3, listRect[2] - 14, rowH + 6);
                    }
                }
            } else {
                // With no records, message 2521 is drawn where the rows would be.
                TextMetrics.drawString(Lang.translate(2521, "di_\u6682\u65e0\u8bb0\u5f55", null), Painter.x + 10,
                        Painter.y + Painter.getButtonHeight(9) + 10, 0);
            }
            ButtonBar.b(listName, recordSelectState == 0);
            TextMetrics.a(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
            // The back button is highlighted while recordSelectState is 1.
            Painter.drawButton(recordListRect[0], recordListRect[1], 8, recordListRect[2], 2547, recordSelectState == 1);
        } else if (state == 6) {
            drawToplist();
        } else if (state == 3) {
            Screen.d();
        } else if (state != 4) {
            if (state == 1) {
                drawFormation();
            } else if (state == 8) {
                drawGenChoose();
            } else if (state == 9) {
                drawSolidChoose();
            } else if (state == 2) {
                drawShop();
            } else if (state == 10) {
                // Shop item detail: header, frames, the item's icon and name, the price and coin
                // lines, the description area and two buttons.
                int top = Painter.y;
                int tx = Painter.x + 5;
                Painter.drawButton(Painter.x, top, 9, Painter.width, 2560, false);
                int tY = top + Painter.getButtonHeight(9);
                Painter.drawFrame(4, Painter.x, tY, Painter.width, Painter.height - Painter.getButtonHeight(9));
                tY += 10;
                Painter.drawFrame(5, tx, tY - 5, Painter.width - 10, Painter.height - Painter.getButtonHeight(9) - rowHeight - 15);
                tx += 10;
                // Colors are indexed by shopItemQuality, so items of kind 1 need a quality from 0
                // to 3; SoundCleaner.qualityLevels is indexed the same way for the name suffix.
                int[] qualityColors = {14013395, 2342629, 2420745, 16776960};
                int nameColor = 0;
                int iconId = 0;
                String itemName = "";
                // Kind 1 takes its name and icon from the equipment table (SoundCleaner) and kind 0 from GoodsTable. Any
                // other kind draws icon 0 with an empty name.
                if (shopItemKind[shopSelected] == 1) {
                    nameColor = qualityColors[shopItemQuality[shopSelected]];
                    iconId = SoundCleaner.getIconId(shopItemIds[shopSelected]);
                    itemName = new StringBuffer().append(SoundCleaner.getName(shopItemIds[shopSelected])).append("(")
                            .append(SoundCleaner.qualityLevels[shopItemQuality[shopSelected]]).append(")").toString();
                } else if (shopItemKind[shopSelected] == 0) {
                    nameColor = 13684944;
                    iconId = GoodsTable.getIconId(shopItemIds[shopSelected]);
                    itemName = GoodsTable.getName(shopItemIds[shopSelected]);
                }
                TextMetrics.a(13684944);
                Font2.a(iconId, tx, tY + (60 - Font2.b(iconId, 0)) / 2, 0);
                TextMetrics.a(nameColor);
                TextMetrics.a(itemName, tx + 10 + Font2.a(iconId, 0), tY + (60 - TextMetrics.a()) / 2, 0);
                TextMetrics.a(13684944);
                tY += 70;
                int lineH = TextMetrics.a() + 6;
                int coinW = Font2.a(10714, 0);
                int coinH = Font2.b(10714, 0);
                // valueX is the width of text 2547 plus 10 plus the coin icon width. Both lines
                // use it, so the price and the coin count start at the same x.
                int valueX = TextMetrics.a(Lang.translate(2547, "di_\u73b0\u6709\u7ade\u6280\u5e01", null)) + 10 + coinW;
                TextMetrics.a(Lang.translate(868, "di_\u552e\u4ef7", null), tx, tY + 3, 0);
                Font2.a(10714, tx + valueX - coinW, tY + (lineH - coinH) / 2, 0);
                TextMetrics.a(new StringBuffer().append("").append(shopItemPrices[shopSelected]).toString(), tx + valueX,
                        tY + 3, 0);
                // The coin line sits lineH + 10 below the price line.
                int coinsY = tY + (lineH + 10);
                TextMetrics.a(Lang.translate(2547, "di_\u73b0\u6709\u7ade\u6280\u5e01", null), tx, coinsY + 3, 0);
                Font2.a(10714, tx + valueX - coinW, coinsY + (lineH - coinH) / 2, 0);
                TextMetrics.a(new StringBuffer().append("").append(arenaCoins).toString(), tx + valueX, coinsY + 3, 0);
                short[] detailRect = LayoutRegistry.b("ArenaShopItemDetail");
                Painter.drawFrame(8, detailRect[0], detailRect[1], detailRect[2], detailRect[3]);
                TextMetrics.a(3328089);
                // The text starts at detailRect[1] minus detailRect[5]. The later arguments pass
                // the rect's x plus 5, its y, its width less 10 and its height.
                TextMetrics.a(shopDetailText, detailRect[0] + 5, detailRect[1] - detailRect[5], detailRect[0] + 5,
                        detailRect[1], detailRect[2] - 10, detailRect[3]);
                // A frame around the description marks it as focused.
                if (shopDetailFocus == 0) {
                    Painter.drawFrame(3, detailRect[0] - 3, detailRect[1] - 3, detailRect[2] + 6, detailRect[3] + 6);
                }
                Painter.drawButton(shopDetailButtons[0][0], shopDetailButtons[0][1], 8, shopDetailButtons[0][2], 2560,
                        shopDetailFocus == 1);
                Painter.drawButton(shopDetailButtons[1][0], shopDetailButtons[1][1], 8, shopDetailButtons[1][2], 2547,
                        shopDetailFocus == 2);
            } else if (state == 11) {
                AlertScreen.draw();
            } else if (state == 12) {
                drawFormation();
                // Strategy panel: the formation is drawn first, then the panel frame and the three
                // buttons. The fourth strategyButtons rect is matched against but never drawn.
                Painter.drawFrame(4, strategyPanelRect[0], strategyPanelRect[1], strategyPanelRect[2], strategyPanelRect[3]);
                int[] labelIds = {2964, 2963, 2956};
                Painter.drawButton(strategyButtons[0][0], strategyButtons[0][1], 8, strategyButtons[0][2], labelIds[0],
                        strategySelected == 0);
                Painter.drawButton(strategyButtons[1][0], strategyButtons[1][1], 8, strategyButtons[1][2], labelIds[1],
                        strategySelected == 1);
                Painter.drawButton(strategyButtons[2][0], strategyButtons[2][1], 8, strategyButtons[2][2], labelIds[2],
                        strategySelected == 2);
            } else if (state == 13) {
                DetectPanel.j();
            } else if (state == 14) {
                Screen.d();
            } else if (state == 15) {
                Screen.d();
            }
        }
        // The dialog is painted last so it covers every screen.
        if (Painter.dialogShown) {
            Painter.drawDialog();
        }
    }

    // Main arena screen: rank, cooldown, remaining challenges, buttons and opponent list
    private static void drawMainMenu() {
        // Header labelled 10700 and the body frame below it; the header height offsets everything
        // else on the screen.
        Painter.drawButton(Painter.x, Painter.y, 9, Painter.width, 10700, false);
        Painter.drawFrame(4, Painter.x, Painter.y + Painter.getButtonHeight(9), Painter.width, Painter.height - Painter.getButtonHeight(9));
        // The close icon moves down 5 px while it has focus.
        Font2.a(1937, closeRect[0], closeRect[1] + (menuIndex == 8 ? 5 : 0), 0);
        // py is 10 below the header.
        int py = Painter.y + Painter.getButtonHeight(9) + 5 + 5;
        TextMetrics.a(13684944);
        String rankText = new StringBuffer().append(Lang.translate(2516, "di_\u6211\u7684\u6392\u884c", null)).append(myRank)
                .toString();
        int boxY;
        int leftW;
        int rightW;
        // Landscape puts the rank text at the left and the boxes one row lower. Portrait centres
        // the text and drops the boxes by one more TextMetrics.a() + 5, matching what
        // handleMainInfo adds to the list top in portrait.
        if (landscape) {
            TextMetrics.drawString(rankText, Painter.x + 10, py - (rowHeight - TextMetrics.fontHeight()) / 2, 0);
            boxY = py + (rowHeight + 5);
            // Both boxes share the width left after the side button and margins. With Painter.width
            // 240 and sideButtonWidth 80: (240 - 30 - 80) / 2 = 65 each.
            rightW = leftW = (Painter.width - 30 - sideButtonWidth) / 2;
        } else {
            TextMetrics.drawString(rankText, Painter.x + (Painter.width - TextMetrics.stringWidth(rankText)) / 2, py - 5, 0);
            boxY = py + (TextMetrics.a() + 5 + rowHeight + 5);
            rightW = leftW = (Painter.width - 30 - sideButtonWidth) / 2;
        }
        // Each box is twice TextMetrics.a() plus 15 high; the outer frame reaches 5 above and 5
        // below it.
        int h = (TextMetrics.a() << 1) + 15;
        Painter.drawFrame(4, Painter.x + 5, boxY - 5, Painter.width - 10, h + 10);
        Painter.drawFrame(7, Painter.x + 10, boxY, leftW, h);
        String cdLabel;
        // Labels wider than the box go through Label.drawScrolling; narrower ones are centred.
        if (TextMetrics.a(cdLabel = Lang.translate(73, "di_\u51b7\u5374\u65f6\u95f4", null)) > leftW) {
            Label.drawScrolling("ArenaMainMenuMsgCDTIME", cdLabel, Painter.x + 10, boxY + 5, leftW, true, 16777215);
        } else {
            TextMetrics.drawString(cdLabel, Painter.x + 10 + (leftW - TextMetrics.stringWidth(cdLabel)) / 2, boxY + 5, 0);
        }
        String cdText;
        // Remaining cooldown in seconds: cooldownMs 600000 with 250000 elapsed passes 350 to
        // Painter.width.
        if (cooldownMs != 0L && GameStateHolder.k() - cooldownStart <= cooldownMs) {
            // With cooldownMs 600000, cooldownStart 1000000 and GameStateHolder.getCurrentTime()
            // at 1250000, (600000 - 1250000 + 1000000) / 1000 gives 350 seconds for
            // Painter.formatTime.
            cdText = Painter.formatTime((cooldownMs - GameStateHolder.getCurrentTime() + cooldownStart) / 1000L);
        } else {
            cdText = "00:00:00";
        }
        // A zero text, whether from the else branch or from formatTime, leaves the cooldown value
        // blank.
        if (!cdText.equals("00:00:00")) {
            if (TextMetrics.a(cdText) > leftW) {
                Label.drawScrolling("ArenaMainMenuMsgCDTIMEDetail", cdText, Painter.x + 10, boxY + 10 + TextMetrics.fontHeight(), leftW,
                        true, 16711680);
            } else {
                TextMetrics.a(16711680);
                TextMetrics.drawString(cdText, Painter.x + 10 + (leftW - TextMetrics.stringWidth(cdText)) / 2,
                        boxY + 10 + TextMetrics.a(), 0);
            }
        }
        TextMetrics.a(13684944);
        // The attempts box starts 5 px to the right of the cooldown box.
        Painter.drawFrame(7, Painter.x + 15 + leftW, boxY, rightW, h);
        String timesLabel;
        if (TextMetrics.a(timesLabel = Lang.translate(2517, "di_\u5269\u4f59\u6311\u6218\u6b21\u6570", null)) > rightW) {
            Label.drawScrolling("ArenaMainMenuMsgAttTime", timesLabel, Painter.x + 20 + leftW, boxY + 5, rightW - 10, true,
                    16777215);
        } else {
            TextMetrics.drawString(timesLabel, Painter.x + 15 + leftW + (rightW - TextMetrics.stringWidth(timesLabel)) / 2, boxY + 5, 0);
        }
        // The remaining attempts are centred in the box on the second line.
        TextMetrics.a(new StringBuffer().append("").append(remainingChallenges).toString(),
                Painter.x + 15 + leftW
                + (rightW - TextMetrics.a(new StringBuffer().append("").append(remainingChallenges).toString())) / 2,
                boxY + 10 + TextMetrics.a(), 0);
        // Label ids line up with menuButtons. Index 3 is replaced according to challengeState, so
        // the side button's label follows the action entry 3 takes in updateMenu.
        short[] labelIds = {2214, 3222, 3671, 10701, 10702, 10709, 10710};
        if (challengeState == 0) {
            labelIds[3] = 10708;
        } else if (challengeState == 1) {
            labelIds[3] = 10707;
        } else if (challengeState == 2) {
            labelIds[3] = 10701;
        }
        for (int i = 0; i < menuButtons.length; i++) {
            Painter.drawButton(menuButtons[i][0], menuButtons[i][1], 8, menuButtons[i][2], labelIds[i], menuIndex == i);
        }
        String listName = "ArenaMainMenuAttList";
        short[] listRect = ListBox.b("ArenaMainMenuAttList");
        Painter.drawFrame(4, listRect[0], listRect[1] - 5, listRect[2], listRect[3] + 10);
        ListBox.a(listName, listRect[0] + listRect[2] - 10, listRect[1], listRect[3]);
        int[] savedClip = TextMetrics.b();
        TextMetrics.a(listRect[0], listRect[1], listRect[2], listRect[3]);
        int count = ListBox.e(listName);
        // Row frames leave room at the right for each row's button.
        int rowW = Painter.width - 45 - buttonWidth;
        if (count > 0) {
            // attTypes values 0 to 7 pick from this table; any other value keeps image 128.
            short[] typeIcons = {128, 129, 130, 131, 132, 717, 718, 719};
            // Row height is Font2.b(128, 0) + 10, the same as the rows handleMainInfo added.
            int rowH = Font2.b(128, 0) + 10;
            int defaultIconW = Font2.a(128, 0);
            for (int row = 0; row < count; row++) {
                int rowY = ListBox.e(listName, row) + listRect[1] - listRect[4];
                Painter.drawFrame(5, listRect[0] + 5, rowY, rowW, rowH);
                short icon = 128;
                for (int type = 0; type < typeIcons.length; type++) {
                    if (attTypes[row] == type) {
                        icon = typeIcons[type];
                        break;
                    }
                }
                int iconW = Font2.a(icon, 0);
                Font2.a(icon, listRect[0] + 10, rowY + 5, 0);
                if (TextMetrics.a(opponentNames[row]) > rowW - 10 - iconW) {
                    Label.a(new StringBuffer().append("ArenaMainMenuAttName").append(row).toString(),
                            opponentNames[row], listRect[0] + 10 + iconW, rowY + (rowH / 2 - TextMetrics.a()) / 2,
                            rowW - 10 - iconW, true, 16777215);
                } else {
                    // Short names are centred in the space right of the icon, but the centring
                    // uses image 128's width rather than the chosen icon's.
                    TextMetrics.a(opponentNames[row],
                            listRect[0] + (rowW + defaultIconW + 10 - TextMetrics.a(opponentNames[row])) / 2,
                            rowY + (rowH / 2 - TextMetrics.a()) / 2, 0);
                }
                // The place line is centred like the name, but in the lower half of the row: the
                // name's y uses rowH / 2 and this line's y uses rowH * 3 / 2.
                TextMetrics.a(new StringBuffer().append(Lang.translate(332, "di_\u6392\u540d", null)).append(opponentPlaces[row])
                        .toString(), listRect[0] + (rowW + defaultIconW + 10 - TextMetrics.a(new StringBuffer()
                        .append(Lang.translate(332, "di_\u6392\u540d", null)).append(opponentPlaces[row]).toString())) / 2,
                        rowY + (rowH * 3 / 2 - TextMetrics.a()) / 2, 0);
                // The selected row is framed only while focus is on the list.
                if (row == selectedOpponent && menuIndex == 7) {
                    Painter.drawFrame(3, listRect[0] + 2, rowY - 3, rowW + 6, rowH + 6);
                }
            }
        }
        ButtonBar.b(listName, menuIndex == 7);
        TextMetrics.a(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
        // The sprite is shown while the bonus is unclaimed and its amount is positive, and
        // Font2.animate advances it each frame.
        if (dailyBonusStatus == 0 && dailyBonusAmount > 0) {
            Font2.drawSprite("ArenaMainMenuDailyBonusSprite", 0);
            Font2.animate("ArenaMainMenuDailyBonusSprite");
        }
        // The hint is drawn only on the main screen itself, not under sub-screens.
        if (state == 0) {
            Messages.drawHint(Painter.x + 10 + TextMetrics.stringWidth(timesLabel) + Font2.getWidth(10800, 0), Painter.y + Painter.getButtonHeight(9) + 5);
        }
    }

    // Sets up the battle record list
    private static void initRecordList() {
        // recordListRect is the back button at the bottom right, not the list.
        recordListRect = new short[]{(short) (Painter.x + Painter.width - 5 - buttonWidth),
                (short) (Painter.y + Painter.height - 5 - rowHeight), (short) buttonWidth, (short) rowHeight};
        // The list area sits below the header and above the bottom button row.
        short[] recordListRectInner = {(short) (Painter.x + 5), (short) (Painter.y + Painter.getButtonHeight(9) + 10),
                (short) (Painter.width - 10), (short) (Painter.height - Painter.getButtonHeight(9) - rowHeight - 20)};
        String listName = "ArenaRecordList";
        // ListBox.d is called with the name alone before the list is set up again, so every visit
        // rebuilds the list from the current arrays.
        ListBox.d("ArenaRecordList");
        ButtonBar.a(listName, true);
        ListBox.a(listName, recordListRectInner);
        // Row height shared with drawScreen and updateRecordList.
        int spc = TextMetrics.a() + 10;
        // No rows or buttons are added when there are no records. recordInfos must be as long as
        // battleWon, which loadRecords ensures by sizing both from one count.
        if (battleWon != null && battleWon.length > 0) {
            ButtonBar.a(listName);
            for (int row = 0; row < battleWon.length; row++) {
                ListBox.a(listName, spc);
            }
            int btnX = Painter.x + Painter.width - buttonWidth - 20;
            for (int row = 0; row < battleWon.length; row++) {
                Widgets.a(new StringBuffer().append(listName).append(row).toString(), 8, 3222, 3222, "", buttonWidth);
                // Records without info get their button at x -100 and y -buttonWidth, off the
                // screen, so only records that can open a report show one; updateRecordList
                // repeats this each frame.
                if (recordInfos[row].equals("")) {
                    ButtonBar.a(listName, new StringBuffer().append(listName).append(row).toString(), -100,
                            -buttonWidth);
                } else {
                    ButtonBar.a(listName, new StringBuffer().append(listName).append(row).toString(), btnX,
                            ListBox.e(listName, row) + recordListRectInner[1] + (spc - rowHeight) / 2);
                }
            }
        }
        // No record is selected, and focus starts on the back button.
        selectedRecordId = -1L;
        recordSelectState = 1;
    }

    // Battle record list input
    private static int updateRecordList() {
        // While a dialog is up, the only work done is calling Painter.setWaiting(false) once it
        // answers.
        if (Painter.dialogShown) {
            if (Painter.getDialogResult() >= 0) {
                Painter.setWaiting(false);
            }
            return -1;
        }
        int action = Painter.getTouchState();
        boolean isFire = false;
        if (action == 0) {
            // A match on the back rect gives it focus; keys are still checked afterwards in the
            // same call.
            if (KeyInput.a(1, recordListRect[0], recordListRect[1], recordListRect[2], recordListRect[3])) {
                recordSelectState = 1;
                Painter.pressFeedback();
                KeyInput.c();
            }
            if (KeyInput.a(65536)) {
                KeyInput.c();
                isFire = true;
            } else if (KeyInput.a(1) && recordSelectState == 1 && ListBox.e("ArenaRecordList") > 0) {
                // Previous moves from the back button into the list when the list has rows. No key
                // moves focus back out; only the back rect or the list value does.
                recordSelectState = 0;
                KeyInput.c();
            }
            String listName = "ArenaRecordList";
            int scroll = ListBox.d("ArenaRecordList", 3);
            selectedRecord = ListBox.c(listName);
            if (ListBox.e(listName) > 0) {
                // List value mapping: 10000 or more, -1, and -100 or less focus the list; a value
                // equal to ListBox.e(listName) focuses the back button.
                if (scroll >= 10000) {
                    recordSelectState = 0;
                } else if (scroll == ListBox.e(listName)) {
                    recordSelectState = 1;
                } else if (scroll == -1) {
                    recordSelectState = 0;
                } else if (scroll <= -100) {
                    recordSelectState = 0;
                }
            }
            int count;
            if ((count = ListBox.e(listName)) > 0) {
                int rowH = TextMetrics.a() + 10;
                short[] listRect = ListBox.b(listName);
                int buttonX = ButtonBar.c(listName, new StringBuffer().append(listName).append(0).toString());
                for (int row = 0; row < count; row++) {
                    // Buttons are placed again each frame with the list shift, and records without
                    // info stay off screen.
                    if (recordInfos[row].equals("")) {
                        ButtonBar.b(listName, new StringBuffer().append(listName).append(row).toString(), -100,
                                -buttonWidth);
                    } else {
                        ButtonBar.b(listName, new StringBuffer().append(listName).append(row).toString(), buttonX,
                                ListBox.e(listName, row) + listRect[1] - listRect[4] + (rowH - rowHeight) / 2);
                    }
                }
                ButtonBar.b(listName, selectedRecord);
            }
        }
        if (action == 2 || isFire) {
            if (recordSelectState == 0) {
                // A report is requested only for a selected row with non-empty info, and its id is
                // kept in selectedRecordId for getBattleResult. The state is not changed here.
                if (selectedRecord >= 0 && selectedRecord < recordInfos.length && recordInfos[selectedRecord] != null
                        && !recordInfos[selectedRecord].equals("")) {
                    // open the battle report
                    Painter.showWaiting(Lang.translate(2518, "di_\u8054\u7f51\u8bf7\u6c42\u6218\u62a5\u4fe1\u606f", null));
                    selectedRecordId = recordIds[selectedRecord];
                    DetectPanel.a(recordIds[selectedRecord]);
                    DetectPanel.a(true, recordIds[selectedRecord]);
                }
            } else if (recordSelectState == 1) {
                // Back returns 0; updateMenu then sets the hint and state 0.
                return 0;
            }
        }
        return -1;
    }

    // Battle result of the shown record (the first one outside the report view)
    public static byte getBattleResult() {
        // In state 13, the record with selectedRecordId is looked up and -1 is returned when none
        // matches. In any other state the first record is used, which needs at least one record or
        // the array access throws.
        if (state == 13) {
            for (int i = 0; i < recordIds.length; i++) {
                if (recordIds[i] == selectedRecordId) {
                    return battleResult(battleWon[i], rankChanges[i]);
                }
            }
            return -1;
        }
        return battleResult(battleWon[0], rankChanges[0]);
    }

    /**
     * Maps a record to 0 or 1 from whether it was won and whether its rank changed: lost without
     * change gives 0, lost with change 1, won without change 1, won with change 0. Any other won
     * value gives -1. Since rankChanges holds magnitudes, only zero against non-zero matters.
     */
    private static byte battleResult(int won, int change) {
        if (won == 0) {
            if (change == 0) {
                return 0;
            }
            return 1;
        }
        if (won == 1) {
            if (change == 0) {
                return 1;
            }
            return 0;
        }
        return -1;
    }

    /**
     * Returns the info text of the first record with this id, or an empty string when no record
     * matches or none are loaded.
     */
    public static String getRecordName(long recordId) {
        String result = "";
        if (recordIds == null || recordIds.length <= 0) {
            return result;
        }
        for (int i = 0; i < recordIds.length; i++) {
            if (recordIds[i] == recordId) {
                result = recordInfos[i];
                break;
            }
        }
        return result;
    }

    /**
     * Returns the value of the first record with this id, or -1 when none matches or none are
     * loaded.
     */
    public static long getRecordValue(long recordId) {
        long res = -1L;
        if (recordIds == null || recordIds.length <= 0) {
            return res;
        }
        for (int i = 0; i < recordIds.length; i++) {
            if (recordIds[i] == recordId) {
                res = recordValues[i];
                break;
            }
        }
        return res;
    }

    // Rebuilds the ranking list rows for the current page
    private static void refreshToplistPage() {
        // Recreates the ranking list with one row per entry shown on topPage.
        String listName = "ArenaToplist";
        ListBox.d("ArenaToplist");
        ListBox.create(listName, new short[]{(short) (Painter.x + 5), (short) (Painter.y + Painter.getButtonHeight(9) + 10),
                (short) (Painter.width - 10), (short) (Painter.height - Painter.getButtonHeight(9) - rowHeight - 20)});
        int rows;
        // Pages before the last are full; the last holds the remainder, or a full page when the
        // count divides evenly. With 23 entries and size 10, pages 0 and 1 get 10 rows and page 2
        // gets 3; with 30, page 2 gets 10. An empty ranking also gets 10 rows, since 0 % 10 is 0,
        // and drawToplist stops at the first row past the data.
        if (topPage < topPageCount - 1) {
            rows = topPageSize;
        } else if (topRanks == null) {
            rows = 0;
        } else if ((rows = topRanks.length % topPageSize) == 0) {
            rows = topPageSize;
        }
        // Row height shared with drawToplist.
        int rowH = TextMetrics.a() + 10;
        if (rows > 0) {
            for (int i = 0; i < rows; i++) {
                ListBox.a(listName, rowH);
            }
        }
    }

    // Ranking list input
    private static int updateToplist() {
        if (Painter.dialogShown) {
            if (Painter.getDialogResult() >= 0) {
                Painter.setWaiting(false);
            }
            return -1;
        }
        int action = Painter.getTouchState();
        boolean isFire = false;
        if (action == 0) {
            // Close gives focus 5 and self gives 1. The page buttons are matched in a separate
            // loop without break, so when several match, the last one wins.
            if (KeyInput.a(1, closeButton[0], closeButton[1], closeButton[2], closeButton[3])) {
                toplistFocus = 5;
                Painter.pressFeedback();
                KeyInput.c();
            } else if (KeyInput.a(1, selfButton[0], selfButton[1], selfButton[2], selfButton[3])) {
                toplistFocus = 1;
                Painter.pressFeedback();
                KeyInput.c();
            }
            for (int i = 0; i < pageButtons.length; i++) {
                if (KeyInput.a(1, pageButtons[i][0], pageButtons[i][1], pageButtons[i][2], pageButtons[i][3])) {
                    toplistFocus = (short) (i + 2);
                    Painter.pressFeedback();
                    KeyInput.c();
                }
            }
            if (KeyInput.a(65536)) {
                KeyInput.c();
                isFire = true;
            } else if (KeyInput.a(1)) {
                // Previous moves 1 to the list (0) and other values down by one; at 0 nothing
                // happens.
                if (toplistFocus != 0) {
                    if (toplistFocus == 1) {
                        toplistFocus = 0;
                        KeyInput.c();
                    } else {
                        toplistFocus--;
                        KeyInput.c();
                    }
                }
            } else if (KeyInput.a(2) && toplistFocus != 0) {
                // Next steps up with 5 as the ceiling and does nothing while the list (0) has
                // focus.
                if (toplistFocus >= 5) {
                    toplistFocus = 5;
                    KeyInput.c();
                } else {
                    toplistFocus++;
                    KeyInput.c();
                }
            }
            String listName = "ArenaToplist";
            int scroll = ListBox.d("ArenaToplist", 3);
            selfIndex = ListBox.c(listName);
            // List value mapping: 10000 or more, -1, and -100 or less focus the list; a value
            // equal to ListBox.e(listName) moves focus to the self button.
            if (ListBox.e(listName) > 0) {
                if (scroll >= 10000) {
                    toplistFocus = 0;
                } else if (scroll == ListBox.e(listName)) {
                    toplistFocus = 1;
                } else if (scroll == -1) {
                    toplistFocus = 0;
                } else if (scroll <= -100) {
                    toplistFocus = 0;
                }
            }
        }
        if ((action == 2 || isFire) && toplistFocus != 0) {
            if (toplistFocus == 1) {
                // The cached page Screen.dialogs[14] opens in state 15 and returns to the ranking list.
                // Without it, a request is sent and the state stays 6.
                if (Screen.dialogs != null && Screen.dialogs[14] != null) {
                    state = 15;
                    Screen.show(Screen.dialogs[14], (short) 3671, null, 0);
                } else {
                    Screen.c((byte) 14);
                    Painter.showWaiting(Lang.translate(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null));
                }
            } else if (toplistFocus == 2) {
                // Previous page only when not on page 0, and the rows are rebuilt for the new
                // page.
                if (topPage != 0) {
                    topPage--;
                    refreshToplistPage();
                }
            } else if (toplistFocus != 3) {
                // Focus 3, the page label, takes no action. Focus 4 moves to the next page only
                // while below the last one.
                if (toplistFocus == 4) {
                    if (topPage < topPageCount - 1) {
                        topPage++;
                        refreshToplistPage();
                    }
                } else if (toplistFocus == 5) {
                    return 0;
                }
            }
        }
        return -1;
    }

    /**
     * Draws the current page of the ranking, each row showing rank, name and country, then the
     * bottom buttons with the page label.
     */
    private static void drawToplist() {
        Painter.drawButton(Painter.x, Painter.y, 9, Painter.width, 2892, false);
        Painter.drawFrame(4, Painter.x, Painter.y + Painter.getButtonHeight(9), Painter.width, Painter.height - Painter.getButtonHeight(9));
        String listName = "ArenaToplist";
        short[] listRect = ListBox.b("ArenaToplist");
        Painter.drawFrame(4, listRect[0], listRect[1] - 5, listRect[2], listRect[3] + 10);
        int[] savedClip = TextMetrics.b();
        ListBox.a(listName, listRect[0] + listRect[2] - 10, listRect[1], listRect[3]);
        TextMetrics.a(listRect[0], listRect[1], listRect[2], listRect[3]);
        int count;
        if ((count = ListBox.e(listName)) > 0) {
            int rowH = TextMetrics.a() + 10;
            // Country column width comes from a sample country text; names get what is left after
            // the rank column and margins.
            int countryW = TextMetrics.a("\u56fd\u5bb6\uff1aAFG");
            int nameW = listRect[2] - countryW - 20 - TextMetrics.a("999");
            for (int row = 0; row < count; row++) {
                // tRank maps the row to the full ranking: page 2, row 4 with size 10 gives 24. A
                // row past the data ends the loop.
                int tRank = row + topPage * topPageSize;
                if (tRank >= topRanks.length) {
                    break;
                }
                int rowY = ListBox.e(listName, row) + listRect[1] - listRect[4];
                Painter.drawFrame(5, listRect[0] + 5, rowY, listRect[2] - 20, rowH);
                TextMetrics.a(new StringBuffer().append(topRanks[tRank]).append("").toString(), listRect[0] + 10,
                        rowY + (rowH - TextMetrics.a()) / 2, 0);
                if (TextMetrics.a(topNames[tRank]) > nameW) {
                    Label.a(new StringBuffer().append("ArenaTopListName").append(row).toString(), topNames[tRank],
                            listRect[0] + TextMetrics.a("999") + 10, rowY + (rowH - TextMetrics.a()) / 2, nameW, true,
                            16777215);
                } else {
                    // Short names are centred across the whole row, not within the name column.
                    TextMetrics.a(topNames[tRank], listRect[0] + 5 + (listRect[2] - 20 - TextMetrics.a(topNames[tRank])) / 2,
                            rowY + (rowH - TextMetrics.a()) / 2, 0);
                }
                if (TextMetrics.a(topCountries[tRank]) > countryW) {
                    Label.a(new StringBuffer().append("ArenaTopListCountry").append(row).toString(),
                            topCountries[tRank], listRect[0] + listRect[2] - 15 - countryW,
                            rowY + (rowH - TextMetrics.a()) / 2, countryW, true, 16777215);
                } else {
                    // Short country texts are centred in their column: x is the right edge minus
                    // 15 minus (countryW + width) / 2. With countryW 60 and width 40, that is 65
                    // in from the right edge.
                    TextMetrics.a(topCountries[tRank],
                            listRect[0] + listRect[2] - 15 - (countryW + TextMetrics.a(topCountries[tRank])) / 2,
                            rowY + (rowH - TextMetrics.a()) / 2, 0);
                }
                if (selfIndex == row && toplistFocus == 0) {
                    Painter.drawFrame(3, listRect[0] + 2, rowY - 3, listRect[2] - 14, rowH + 6);
                }
            }
        }
        TextMetrics.a(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
        Painter.drawButton(selfButton[0], selfButton[1], 8, selfButton[2], 3671, toplistFocus == 1);
        Painter.drawButton(pageButtons[0][0], pageButtons[0][1], 8, pageButtons[0][2], 2612, toplistFocus == 2);
        Painter.drawButton(pageButtons[2][0], pageButtons[2][1], 8, pageButtons[2][2], 2617, toplistFocus == 4);
        // The page label shows topPage + 1 over topPageCount, for example 2/3.
        Painter.drawTextButton(pageButtons[1][0], pageButtons[1][1], 8, pageButtons[1][2],
                new StringBuffer().append(topPage + 1).append("/").append(topPageCount).toString(), toplistFocus == 3);
        Painter.drawButton(closeButton[0], closeButton[1], 8, closeButton[2], 2547, toplistFocus == 5);
    }

    // Lays out the formation screen; type 0 = attack, 1 = defense
    private static void initFormation(byte type) {
        // Focus starts on the back button (7).
        formationType = type;
        formationFocus = 7;
        // The panel sits below the header and the strategy line; attack mode gives up one more
        // line for enemyPowerText.
        short[] panel = {(short) (Painter.x + 5), (short) (Painter.y + Painter.getButtonHeight(9) + 5 + TextMetrics.fontHeight() + 3),
                (short) (Painter.width - 10),
                (short) (Painter.height - Painter.getButtonHeight(9) - rowHeight - 15 - TextMetrics.fontHeight() - 3)};
        if (formationType == 0) {
            panel[1] += TextMetrics.a() + 3;
            panel[3] -= TextMetrics.a() + 3;
        }
        // 5 slots layout
        if (landscape) {
            // Landscape: three slots on top and two centred below them. With a panel 300 wide,
            // slotWidth is (300 - 20) / 3 = 93 and gap is (300 - 186) / 3 = 38, so the lower slots
            // start 38 and 169 from the panel's left edge.
            slotWidth = (panel[2] - 20) / 3;
            slotHeight = (panel[3] - 15) / 2;
            formationSlots = new short[5][];
            formationSlots[0] = new short[]{(short) (panel[0] + 5), (short) (panel[1] + 5), (short) slotWidth,
                    (short) slotHeight};
            formationSlots[1] = new short[]{(short) (panel[0] + 10 + slotWidth), (short) (panel[1] + 5),
                    (short) slotWidth, (short) slotHeight};
            formationSlots[2] = new short[]{(short) (panel[0] + 15 + (slotWidth << 1)), (short) (panel[1] + 5),
                    (short) slotWidth, (short) slotHeight};
            int gap = (panel[2] - 2 * slotWidth) / 3;
            formationSlots[3] = new short[]{(short) (panel[0] + gap), (short) (panel[1] + 10 + slotHeight),
                    (short) slotWidth, (short) slotHeight};
            formationSlots[4] = new short[]{(short) (panel[0] + (gap << 1) + slotWidth),
                    (short) (panel[1] + 10 + slotHeight), (short) slotWidth, (short) slotHeight};
        } else {
            // Portrait: two columns and three rows, with the fifth slot alone at the bottom left.
            // A panel 302 high gives slotHeight (302 - 2) / 3 = 100.
            slotWidth = (panel[2] - 15) / 2;
            slotHeight = (panel[3] - 2) / 3;
            formationSlots = new short[5][];
            formationSlots[0] = new short[]{(short) (panel[0] + 5), panel[1], (short) slotWidth, (short) slotHeight};
            formationSlots[1] = new short[]{(short) (panel[0] + 10 + slotWidth), panel[1], (short) slotWidth,
                    (short) slotHeight};
            formationSlots[2] = new short[]{(short) (panel[0] + 5), (short) (panel[1] + 1 + slotHeight),
                    (short) slotWidth, (short) slotHeight};
            formationSlots[3] = new short[]{(short) (panel[0] + 10 + slotWidth), (short) (panel[1] + 1 + slotHeight),
                    (short) slotWidth, (short) slotHeight};
            formationSlots[4] = new short[]{(short) (panel[0] + 5), (short) (panel[1] + 2 + (slotHeight << 1)),
                    (short) slotWidth, (short) slotHeight};
        }
        // Bottom row: back at the right, generalRect at the left and strategyRect centred, all
        // rowHeight tall.
        int bottomY = Painter.y + Painter.height - 5 - rowHeight;
        backRect = new short[]{(short) (Painter.x + Painter.width - 5 - buttonWidth), (short) bottomY, (short) buttonWidth,
                (short) rowHeight};
        generalRect = new short[]{(short) (Painter.x + 5), (short) bottomY, (short) sideButtonWidth, (short) rowHeight};
        strategyRect = new short[]{(short) (Painter.x + (Painter.width - sideButtonWidth) / 2), (short) bottomY,
                (short) sideButtonWidth, (short) rowHeight};
        // Troop info for both formations (type 2) is requested when none has arrived, otherwise
        // only for a missing type; nothing is sent when both are loaded.
        if (solidTypes == null) {
            requestSolidInfo((byte) 2);
        } else if (solidTypes[formationType] == null) {
            requestSolidInfo(formationType);
        }
        // A confirmation left over from an earlier visit is dropped.
        waitingBattleConfirm = false;
    }

    // Formation screen input
    private static int updateFormation() {
        // Confirmation for fewer than five generals: answer 0 sends the battle for
        // selectedOpponent, answer 1 cancels. Both call Painter.setWaiting(false) and clear the
        // flag; other answers keep waiting.
        if (waitingBattleConfirm) {
            int choice;
            if ((choice = Painter.getDialogResult()) == 0) {
                sendBattle(opponentIds[selectedOpponent], opponentPlaces[selectedOpponent], myRank);
                Painter.showWaiting(Lang.translate(2528, "di_\u8bf7\u6c42\u6218\u6597\u4e2d", null));
                Painter.setWaiting(false);
                waitingBattleConfirm = false;
            } else if (choice == 1) {
                Painter.setWaiting(false);
                waitingBattleConfirm = false;
            }
            return -1;
        }
        if (Painter.dialogShown) {
            if (Painter.getDialogResult() >= 0) {
                Painter.setWaiting(false);
            }
            return -1;
        }
        int action = Painter.getTouchState();
        boolean isFire = false;
        if (action == 0) {
            // The three bottom rects are matched as alternatives, then each slot, so a slot match
            // overrides a button match in the same call. The generalRect is matched in defense
            // mode too, where its button is not drawn and its action does nothing.
            if (KeyInput.a(1, backRect[0], backRect[1], backRect[2], backRect[3])) {
                formationFocus = 7;
                Painter.pressFeedback();
                KeyInput.c();
            } else if (KeyInput.a(1, strategyRect[0], strategyRect[1], strategyRect[2], strategyRect[3])) {
                formationFocus = 6;
                Painter.pressFeedback();
                KeyInput.c();
            } else if (KeyInput.a(1, generalRect[0], generalRect[1], generalRect[2], generalRect[3])) {
                formationFocus = 5;
                Painter.pressFeedback();
                KeyInput.c();
            }
            for (int i = 0; i < formationSlots.length; i++) {
                if (KeyInput.a(1, formationSlots[i][0], formationSlots[i][1], formationSlots[i][2],
                        formationSlots[i][3])) {
                    formationFocus = i;
                    Painter.pressFeedback();
                    KeyInput.c();
                    break;
                }
            }
            if (KeyInput.a(65536)) {
                KeyInput.c();
                isFire = true;
            } else if (KeyInput.a(1)) {
                // Previous: 0 stays. From 6 it skips to 5 in attack mode or to 4 in defense,
                // passing over the hidden button. Other values step down, so 7 goes to 6.
                if (formationFocus != 0) {
                    if (formationFocus == 6) {
                        if (formationType == 0) {
                            formationFocus = 5;
                        } else {
                            formationFocus = 4;
                        }
                        KeyInput.c();
                    } else {
                        formationFocus--;
                        KeyInput.c();
                    }
                }
            } else if (KeyInput.a(2) && formationFocus != 7) {
                // Next: 7 stays. From 4 it goes to 5 in attack mode or to 6 in defense. Other
                // values step up.
                if (formationFocus == 4) {
                    if (formationType == 0) {
                        formationFocus = 5;
                    } else {
                        formationFocus = 6;
                    }
                    KeyInput.c();
                } else {
                    formationFocus++;
                    KeyInput.c();
                }
            }
            // The ArenaIntroduceInfo area is passed 3 each frame, and a result of 2 is followed by
            // KeyInput.c().
            if (LayoutRegistry.b("ArenaIntroduceInfo", 3) == 2) {
                KeyInput.c();
            }
        }
        if (action == 2 || isFire) {
            // Choosing a slot builds the general list for that slot and switches to state 8.
            if (formationFocus >= 0 && formationFocus <= 4) {
                // pick a general for the slot; generals in state 3 are left out
                long[] allIds = GeneralCache.a(0);
                // Two passes: the first counts the allowed generals, the second copies their ids
                // in the same order.
                boolean[] excluded = new boolean[allIds.length];
                int available = 0;
                for (int i = 0; i < allIds.length; i++) {
                    if (GeneralCache.F(0, GeneralCache.a(0, allIds[i])) != 3) {
                        excluded[i] = false;
                        available++;
                    } else {
                        excluded[i] = true;
                    }
                }
                selectableGenIds = new long[available];
                int next = 0;
                for (int i = 0; i < allIds.length; i++) {
                    if (!excluded[i]) {
                        selectableGenIds[next] = allIds[i];
                        next++;
                    }
                }
                short[] listRect = {(short) (Painter.x + 5), (short) (Painter.y + Painter.getButtonHeight(9) + 10),
                        (short) (Painter.width - 10), (short) (Painter.height - Painter.getButtonHeight(9) - rowHeight - 20)};
                String listName = "ArenaGenChooseList";
                ListBox.d("ArenaGenChooseList");
                ListBox.a(listName, listRect);
                if (selectableGenIds != null) {
                    for (int i = 0; i < selectableGenIds.length; i++) {
                        ListBox.a(listName, 60);
                    }
                }
                // Row buttons are created only when ButtonBar.a(listName) returns 0.
                ButtonBar.a(listName, true);
                int buttonX = Painter.x + Painter.width - 25 - sideButtonWidth;
                if (ButtonBar.a(listName) == 0) {
                    for (int i = 0; i < selectableGenIds.length; i++) {
                        Widgets.a(new StringBuffer().append(listName).append(i).toString(), 8, 2680, 2680, "",
                                sideButtonWidth);
                        // Each row is 60 high, so the button's y is its row top plus 60 minus
                        // rowHeight minus 2.
                        ButtonBar.a(listName, new StringBuffer().append(listName).append(i).toString(), buttonX,
                                ListBox.e(listName, i) + listRect[1] + 60 - rowHeight - 2);
                    }
                }
                int bottomY = Painter.y + Painter.height - 5 - rowHeight;
                genBackRect = new short[]{(short) (Painter.x + Painter.width - 5 - buttonWidth), (short) bottomY,
                        (short) buttonWidth, (short) rowHeight};
                genConfirmRect = new short[]{(short) (Painter.x + 5), (short) bottomY, (short) buttonWidth,
                        (short) rowHeight};
                // The active formation's ids mark which generals are already placed. This and the
                // index below need loadTeams to have delivered at least formationFocus + 1
                // entries.
                long[] selectedIds = null;
                if (formationType == 0) {
                    selectedIds = attackIds;
                } else if (formationType == 1) {
                    selectedIds = defenseIds;
                }
                genInUse = new boolean[selectableGenIds.length];
                for (int i = 0; i < genInUse.length; i++) {
                    for (int j = 0; j < selectedIds.length; j++) {
                        if (selectedIds[j] == selectableGenIds[i]) {
                            genInUse[i] = true;
                            break;
                        }
                    }
                }
                long genId;
                if ((genId = selectedIds[formationFocus]) < 0L) {
                    // empty slot: preselect the first general not yet in the formation
                    boolean found = false;
                    for (int i = 0; i < genInUse.length; i++) {
                        if (!genInUse[i]) {
                            selectedGen = i;
                            ListBox.b(listName, i);
                            found = true;
                            break;
                        }
                    }
                    // When every general is placed, row 0 is preselected.
                    if (!found) {
                        selectedGen = 0;
                        ListBox.b(listName, 0);
                    }
                } else {
                    // An occupied slot preselects its general; if that general is not in the list,
                    // selectedGen and the list row keep their earlier values.
                    for (int i = 0; i < selectableGenIds.length; i++) {
                        if (genId == selectableGenIds[i]) {
                            ListBox.b(listName, i);
                            selectedGen = i;
                        }
                    }
                }
                genListFocus = 0;
                state = 8;
            } else if (formationFocus == 5) {
                // The battle button works only in attack mode. Slots with ids of 0 or more count
                // as filled: none gives message 2529, one to four open a confirmation (three
                // filled shows it), and five or more send the battle at once.
                if (formationType == 0) {
                    if (attackIds == null || attackIds.length <= 0) {
                        Painter.showMessage(Lang.translate(2529, "di_\u672a\u914d\u7f6e\u8fdb\u653b\u9635\u5bb9", null));
                        return -1;
                    }
                    int count = 0;
                    for (int i = 0; i < attackIds.length; i++) {
                        if (attackIds[i] >= 0L) {
                            count++;
                        }
                    }
                    if (count == 0) {
                        Painter.showMessage(Lang.translate(2529, "di_\u672a\u914d\u7f6e\u8fdb\u653b\u9635\u5bb9", null));
                        return -1;
                    }
                    if (count < 5) {
                        Painter.showMessage(Lang.translate(2530, "di_\u63d0\u793a\u5f53\u524d\u4e0a\u9635\u5c06\u9886\u4e0d\u8db3", null), 0);
                        Painter.setWaiting(true);
                        waitingBattleConfirm = true;
                        return -1;
                    }
                    sendBattle(opponentIds[selectedOpponent], opponentPlaces[selectedOpponent], myRank);
                    Painter.showWaiting(Lang.translate(2528, "di_\u8bf7\u6c42\u6218\u6597\u4e2d", null));
                } else if (formationType == 1) {
                    // defense formation: nothing to send
                }
            } else if (formationFocus == 6) {
                // strategy selection
                state = 12;
                // State 12 opens the panel with the active formation's strategy preselected;
                // values outside 0 to 2 start at 0.
                if (formationType == 0) {
                    strategySelected = (short) attackStrategy;
                } else {
                    strategySelected = (short) defenseStrategy;
                }
                if (strategySelected < 0) {
                    strategySelected = 0;
                } else if (strategySelected >= strategyNames.length) {
                    strategySelected = 0;
                }
                // The panel is centred on Display.a() and ends 10 above the strategy button. With
                // Display.a() 320 and sideButtonWidth 80, x is (320 - 20 - 80) / 2 = 110 and the
                // width is 100. Its buttons sit 15, 30 + rowHeight and 45 + 2 * rowHeight below
                // its top.
                int panelX = (Display.a() - 20 - sideButtonWidth) / 2;
                int panelY = strategyRect[1] - 10 - 60 - rowHeight * 3;
                strategyPanelRect = new short[]{(short) panelX, (short) panelY, (short) (sideButtonWidth + 20),
                        (short) (60 + rowHeight * 3)};
                strategyButtons = new short[][]{
                        {(short) (panelX + 10), (short) (panelY + 15), (short) sideButtonWidth, (short) rowHeight},
                        {(short) (panelX + 10), (short) (panelY + 30 + rowHeight), (short) sideButtonWidth,
                                (short) rowHeight},
                        {(short) (panelX + 10), (short) (panelY + 45 + (rowHeight << 1)), (short) sideButtonWidth,
                                (short) rowHeight},
                        {0, 0, (short) Display.a(), (short) Display.b()}};
            } else if (formationFocus == 7) {
                return 0;
            }
        }
        return -1;
    }

    /**
     * Paints the header, the strategy line, the enemy summary in attack mode, the five slots and
     * the bottom buttons.
     */
    private static void drawFormation() {
        int headerH = Painter.getButtonHeight(9);
        Painter.drawButton(Painter.x, Painter.y, 9, Painter.width, 10704, false);
        Painter.drawFrame(4, Painter.x, Painter.y + headerH, Painter.width, Painter.height - headerH);
        Painter.drawFrame(5, Painter.x + 5, Painter.y + headerH + 5, Painter.width - 10, Painter.height - headerH - rowHeight - 15);
        String strategyText;
        // strategyNames is indexed with the active strategy, which must be 0 to 2.
        if (TextMetrics.a(strategyText = new StringBuffer().append(Lang.translate(2531, "di_\u5f53\u524d\u7b56\u7565", null))
                .append(strategyNames[formationType == 0 ? attackStrategy : defenseStrategy]).toString())
                > Painter.width - 20) {
            Label.drawScrolling("ArenaTeamAdjustShowStratege", strategyText, Painter.x + 10,
                    Painter.y + headerH + 8, Painter.width - 20, true, 16777215);
        } else {
            TextMetrics.drawString(strategyText, Painter.x + 10, Painter.y + headerH + 8, 0);
        }
        if (formationType == 0) {
            // Only the attack formation shows the enemy summary.
            if (TextMetrics.stringWidth(enemyPowerText) > Painter.width - 20) {
                Label.drawScrolling("ArenaTeamAdjustAttSolidMsg", enemyPowerText, Painter.x + 10,
                        Painter.y + headerH + TextMetrics.fontHeight() + 8 + 3, Painter.width - 20, true, 16777215);
            } else {
                TextMetrics.drawString(enemyPowerText, Painter.x + 10, Painter.y + headerH + 8 + TextMetrics.fontHeight() + 3, 0);
            }
        }
        long[] ids = null;
        short[] levels = null;
        short[] army = null;
        if (formationType == 1) {
            ids = defenseIds;
            levels = defenseLevels;
            army = defenseArmy;
        } else if (formationType == 0) {
            ids = attackIds;
            levels = attackLevels;
            army = attackArmy;
        }
        // Each slot gets its frame. A filled slot gets an image and troop text when
        // GeneralCache.a(0, id) is 0 or more; a negative result skips the rest of the slot through
        // continue, so neither the empty image nor the focus frame is drawn for it.
        for (int s = 0; s < formationSlots.length; s++) {
            Painter.drawFrame(8, formationSlots[s][0], formationSlots[s][1], formationSlots[s][2], formationSlots[s][3]);
            boolean drawn = false;
            if (ids != null && s < ids.length && ids[s] >= 0L) {
                int generalIndex;
                if ((generalIndex = GeneralCache.a(0, ids[s])) < 0) {
                    continue;
                }
                short portrait = GeneralCache.c(0, generalIndex);
                // gap splits the spare height in three around the image and the text. A slot 100
                // high with an image 50 high and TextMetrics.a() 14 gives 12, so the image sits 12
                // down and the text 74 down.
                int gap = (formationSlots[s][3] - Font2.b(portrait, 0) - TextMetrics.a()) / 3;
                Font2.a(portrait, formationSlots[s][0] + (formationSlots[s][2] - Font2.a(portrait, 0)) / 2,
                        formationSlots[s][1] + gap, 0);
                String troopText;
                // Troop text is UnitNames.b of the troop type, a colon and the count, or word 2274
                // when the count is 0.
                TextMetrics.a(troopText = new StringBuffer().append(UnitNames.b(levels[s])).append(":")
                        .append(army[s] == 0 ? Lang.translate(2274, "di_\u65e0", null)
                        : new StringBuffer().append("").append(army[s]).toString()).toString(),
                        formationSlots[s][0] + (formationSlots[s][2] - TextMetrics.a(troopText)) / 2,
                        formationSlots[s][1] + (gap << 1) + Font2.b(portrait, 0), 0);
                drawn = true;
            }
            if (!drawn) {
                // An empty slot uses image id 10719 while focused and 10718 otherwise.
                int imgId = formationFocus == s ? 10719 : 10718;
                Font2.a(imgId, formationSlots[s][0] + (formationSlots[s][2] - Font2.a(imgId, 0)) / 2,
                        formationSlots[s][1] + (formationSlots[s][3] - Font2.b(imgId, 0)) / 2, 0);
            }
            if (formationFocus == s) {
                Painter.drawFrame(3, formationSlots[s][0] - 3, formationSlots[s][1] - 3, formationSlots[s][2] + 6,
                        formationSlots[s][3] + 6);
            }
        }
        if (formationType == 0) {
            // generalRect's button is drawn only for the attack formation.
            Painter.drawButton(generalRect[0], generalRect[1], 8, generalRect[2], 3141, formationFocus == 5);
        }
        Painter.drawButton(strategyRect[0], strategyRect[1], 8, strategyRect[2], 2634, formationFocus == 6);
        Painter.drawButton(backRect[0], backRect[1], 8, backRect[2], 2547, formationFocus == 7);
    }

    // Returns the chosen strategy, -100 when the panel is dismissed, -1 otherwise
    private static short updateStrategy() {
        // While a dialog is up, the panel only waits for it to answer.
        if (Painter.dialogShown) {
            if (Painter.getDialogResult() >= 0) {
                Painter.setWaiting(false);
            }
            return -1;
        }
        int action = Painter.getTouchState();
        boolean isFire = false;
        if (action == 0) {
            boolean hitFound = false;
            // The fourth rect covers the display, so any match outside the three buttons selects
            // 3, and confirming 3 dismisses the panel.
            for (int i = 0; i < strategyButtons.length; i++) {
                if (KeyInput.a(1, strategyButtons[i][0], strategyButtons[i][1], strategyButtons[i][2],
                        strategyButtons[i][3])) {
                    strategySelected = (short) i;
                    Painter.pressFeedback();
                    KeyInput.c();
                    hitFound = true;
                    break;
                }
            }
            if (!hitFound) {
                if (KeyInput.a(65536)) {
                    isFire = true;
                    KeyInput.c();
                } else if (KeyInput.a(1)) {
                    // Keys move only between 0 and 2; index 3 is reached only through the
                    // full-display rect.
                    if (--strategySelected < 0) {
                        strategySelected = 0;
                    }
                    KeyInput.c();
                } else if (KeyInput.a(2)) {
                    if (++strategySelected >= 2) {
                        strategySelected = 2;
                    }
                    KeyInput.c();
                }
            }
        }
        // Returns the focused index for 0 to 2 and -100 for 3.
        if (action == 2 || isFire) {
            if (strategySelected == 0) {
                return 0;
            }
            if (strategySelected == 1) {
                return 1;
            }
            if (strategySelected == 2) {
                return 2;
            }
            if (strategySelected == 3) {
                return -100;
            }
        }
        return -1;
    }

    // General selection input
    private static int updateGenChoose() {
        if (Painter.dialogShown) {
            if (Painter.getDialogResult() >= 0) {
                Painter.setWaiting(false);
            }
            return -1;
        }
        int action = Painter.getTouchState();
        boolean isFire = false;
        if (action == 0) {
            // The back rect gives focus 2 and the confirm rect gives 1.
            if (KeyInput.a(1, genBackRect[0], genBackRect[1], genBackRect[2], genBackRect[3])) {
                genListFocus = 2;
                Painter.pressFeedback();
                KeyInput.c();
            } else if (KeyInput.a(1, genConfirmRect[0], genConfirmRect[1], genConfirmRect[2], genConfirmRect[3])) {
                genListFocus = 1;
                Painter.pressFeedback();
                KeyInput.c();
            }
            if (KeyInput.a(65536)) {
                KeyInput.c();
                isFire = true;
            } else if (KeyInput.a(1)) {
                // Previous: 1 goes to the list, 2 to 1, and 0 stays. Next steps up from 1 or 2
                // with 2 as the ceiling. While the list has focus, only the list value moves it.
                if (genListFocus != 0) {
                    if (genListFocus == 1) {
                        genListFocus = 0;
                        KeyInput.c();
                    } else {
                        genListFocus--;
                        KeyInput.c();
                    }
                }
            } else if (KeyInput.a(2) && genListFocus != 0) {
                if (genListFocus >= 2) {
                    genListFocus = 2;
                    KeyInput.c();
                } else {
                    genListFocus++;
                    KeyInput.c();
                }
            }
            String listName = "ArenaGenChooseList";
            int scroll = ListBox.d("ArenaGenChooseList", 3);
            selectedGen = ListBox.c(listName);
            int count;
            if ((count = ListBox.e(listName)) > 0) {
                // 10000 or more, -1, and -100 or less focus the list; a value equal to
                // ListBox.e(listName) focuses confirm.
                if (scroll >= 10000) {
                    genListFocus = 0;
                } else if (scroll == ListBox.e(listName)) {
                    genListFocus = 1;
                } else if (scroll == -1) {
                    genListFocus = 0;
                } else if (scroll <= -100) {
                    genListFocus = 0;
                }
                // Row buttons follow the list shift and sit at the bottom of each 60-px row.
                int buttonX = ButtonBar.c(listName, new StringBuffer().append(listName).append(0).toString());
                short[] listRect = ListBox.b(listName);
                for (int row = 0; row < count; row++) {
                    ButtonBar.b(listName, new StringBuffer().append(listName).append(row).toString(), buttonX,
                            ListBox.e(listName, row) + listRect[1] - listRect[4] + 60 - rowHeight - 2);
                }
            }
        }
        if (action == 2 || isFire) {
            if (genListFocus == 0) {
                long[] ids = null;
                short[] levels = null;
                short[] army = null;
                if (formationType == 1) {
                    ids = defenseIds;
                    levels = defenseLevels;
                    army = defenseArmy;
                } else if (formationType == 0) {
                    ids = attackIds;
                    levels = attackLevels;
                    army = attackArmy;
                }
                // reject a general that already sits in another slot
                long selGenId = selectableGenIds[selectedGen];
                // A general may be chosen again for the slot it already holds, but not while it
                // sits in another slot. With ids {7, -1, ...}, choosing 7 for slot 1 is refused
                // and choosing 7 for slot 0 is allowed.
                if (ids[formationFocus] >= 0L) {
                    if (ids[formationFocus] != selGenId) {
                        for (int i = 0; i < ids.length; i++) {
                            if (ids[i] == selGenId) {
                                Painter.showMessage(Lang.translate(2532, "di_\u8be5\u5c06\u9886\u5df2\u7ecf\u5904\u4e8e\u7f16\u961f\u4e2d",
                                        null));
                                return -1;
                            }
                        }
                    }
                } else {
                    for (int i = 0; i < ids.length; i++) {
                        if (ids[i] == selGenId) {
                            Painter.showMessage(Lang.translate(2532, "di_\u8be5\u5c06\u9886\u5df2\u7ecf\u5904\u4e8e\u7f16\u961f\u4e2d",
                                    null));
                            return -1;
                        }
                    }
                }
                // Troop type and count come from the slot holding the chosen general. A general
                // that is not in the formation therefore starts with type -1 and count 0.
                if (ids != null && ids.length > 0) {
                    boolean found = false;
                    for (int i = 0; i < ids.length; i++) {
                        if (ids[i] == selectableGenIds[selectedGen]) {
                            selectedSolid = levels[i];
                            selectedSolidCount = army[i];
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        selectedSolid = -1;
                        selectedSolidCount = 0;
                    }
                } else {
                    selectedSolid = -1;
                    selectedSolidCount = 0;
                }
                // initSolidList lays out the troop screen before state 9 uses it.
                initSolidList();
                state = 9;
            } else {
                // Confirm and back both return 0 to the formation without changing the slot; back
                // also calls Label.a() first.
                if (genListFocus == 1) {
                    return 0;
                }
                if (genListFocus == 2) {
                    Label.a();
                    return 0;
                }
            }
        }
        return -1;
    }

    /**
     * Lists the selectable generals with their image, name and level, their troop in this
     * formation, and a mark for generals already placed.
     */
    private static void drawGenChoose() {
        Painter.drawButton(Painter.x, Painter.y, 9, Painter.width, 2680, false);
        Painter.drawFrame(4, Painter.x, Painter.y + Painter.getButtonHeight(9), Painter.width, Painter.height - Painter.getButtonHeight(9));
        String listName = "ArenaGenChooseList";
        short[] listRect = ListBox.b("ArenaGenChooseList");
        Painter.drawFrame(4, listRect[0], listRect[1] - 5, listRect[2], listRect[3] + 10);
        int[] savedClip = TextMetrics.b();
        ListBox.a(listName, listRect[0] + listRect[2] - 10, listRect[1], listRect[3]);
        TextMetrics.a(listRect[0], listRect[1], listRect[2], listRect[3]);
        int count = ListBox.e(listName);
        long[] ids = null;
        short[] levels = null;
        short[] army = null;
        if (formationType == 1) {
            ids = defenseIds;
            levels = defenseLevels;
            army = defenseArmy;
        } else if (formationType == 0) {
            ids = attackIds;
            levels = attackLevels;
            army = attackArmy;
        }
        // formationFocus is clamped into 0 to 4 before it indexes ids; this writes the shared
        // field.
        if (formationFocus < 0) {
            formationFocus = 0;
        } else if (formationFocus >= 5) {
            formationFocus = 4;
        }
        long slotGenId = ids[formationFocus];
        if (count > 0) {
            // Text width left after margins, the 60-px image column and the row button.
            int textW = listRect[2] - 30 - 60 - sideButtonWidth;
            for (int row = 0; row < count; row++) {
                int tY = ListBox.e(listName, row) + listRect[1] - listRect[4];
                Painter.drawFrame(5, listRect[0] + 5, tY, listRect[2] - 20, 60);
                int generalIndex = GeneralCache.a(0, selectableGenIds[row]);
                short portrait = GeneralCache.c(0, generalIndex);
                int portraitW = Font2.a(portrait, 0);
                Font2.a(portrait, listRect[0] + 10, tY + 5, 0);
                String nameText;
                if (TextMetrics.a(nameText = new StringBuffer().append(GeneralCache.a(0, generalIndex)).append("(")
                        .append(GeneralCache.f(0, generalIndex)).append(")").append(Lang.translate(1586, "di_\u7ea7", null))
                        .toString()) > textW) {
                    Label.a(new StringBuffer().append("ArenaGenChooseGenName").append(row).toString(), nameText,
                            listRect[0] + 60, tY + (30 - TextMetrics.a()) / 2, textW, true, 16777215);
                } else {
                    TextMetrics.a(nameText, listRect[0] + 60 + (textW - TextMetrics.a(nameText)) / 2,
                            tY + (30 - TextMetrics.a()) / 2, 0);
                }
                // slot is where this general sits in the active formation, or -1.
                int slot = -1;
                for (int i = 0; i < ids.length; i++) {
                    if (ids[i] == selectableGenIds[row]) {
                        slot = i;
                        break;
                    }
                }
                // A placed general shows its troop icon, then its count over GeneralCache.p and
                // UnitNames.b of the troop type; others show 0 over GeneralCache.p.
                if (slot >= 0) {
                    short unitIcon = Painter.getIconImage(UnitNames.iconOf(levels[slot]), 1);
                    int unitIconW = Font2.a(unitIcon, 0);
                    Font2.a(unitIcon, listRect[0] + 60, tY + (90 - Font2.b(unitIcon, 0)) / 2, 0);
                    String troopText;
                    if (TextMetrics.a(troopText = new StringBuffer().append(army[slot]).append("/")
                            .append(GeneralCache.p(0, generalIndex)).append("(").append(UnitNames.b(levels[slot]))
                            .append(")").toString()) > textW - unitIconW) {
                        Label.a(new StringBuffer().append("ArenaGenChooseSolidMsg").append(row).toString(), troopText,
                                listRect[0] + 60 + unitIconW, tY + (90 - TextMetrics.a()) / 2, textW - unitIconW, true,
                                16777215);
                    } else {
                        TextMetrics.a(troopText, listRect[0] + 60 + (textW + unitIconW - TextMetrics.a(troopText)) / 2,
                                tY + (90 - TextMetrics.a()) / 2, 0);
                    }
                } else {
                    String troopText;
                    if (TextMetrics.a(troopText = new StringBuffer().append("0/").append(GeneralCache.p(0, generalIndex))
                            .toString()) > textW) {
                        Label.a(new StringBuffer().append("ArenaGenChooseSolidMsg").append(row).toString(), troopText,
                                listRect[0] + 60, tY + (90 - TextMetrics.a()) / 2, textW, true, 16777215);
                    } else {
                        TextMetrics.a(troopText, listRect[0] + 65 + (textW - TextMetrics.a(troopText)) / 2,
                                tY + (90 - TextMetrics.a()) / 2, 0);
                    }
                }
                // Image 10712 marks the general already in the slot being edited, and 10713 one
                // placed in another slot.
                if (slotGenId == selectableGenIds[row]) {
                    Font2.a(10712, listRect[0] + 15 + portraitW, tY + (30 - Font2.b(10712, 0)) / 2, 0);
                } else if (genInUse[row]) {
                    Font2.a(10713, listRect[0] + 15 + portraitW, tY + (30 - Font2.b(10713, 0)) / 2, 0);
                }
                if (selectedGen == row && genListFocus == 0) {
                    // The focus frame is 66 high: the 60-px row plus 3 above and 3 below.
                    Painter.drawFrame(3, listRect[0] + 2, tY - 3, listRect[2] - 14, 66);
                }
            }
        }
        ButtonBar.b(listName, false);
        TextMetrics.a(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
        Painter.drawButton(genConfirmRect[0], genConfirmRect[1], 8, genConfirmRect[2], 2570, genListFocus == 1);
        Painter.drawButton(genBackRect[0], genBackRect[1], 8, genBackRect[2], 2547, genListFocus == 2);
    }

    // Lays out the troop selection screen
    private static void initSolidList() {
        // infoH covers the troop line and the button row under the general header.
        int infoH = TextMetrics.a() + 10 + rowHeight;
        solidButtons = new short[5][];
        int tY = Painter.y + 5 + 60 + 5 + 10 + TextMetrics.fontHeight();
        // Buttons 0 to 2 share a row under the header at the left, centre and right; buttons 3 and
        // 4 sit at the bottom left and bottom right.
        solidButtons[0] = new short[]{(short) (Painter.x + 10), (short) tY, (short) buttonWidth, (short) rowHeight};
        solidButtons[1] = new short[]{(short) (Painter.x + (Painter.width - buttonWidth) / 2), (short) tY,
                (short) buttonWidth, (short) rowHeight};
        solidButtons[2] = new short[]{(short) (Painter.x + Painter.width - 10 - buttonWidth), (short) tY,
                (short) buttonWidth, (short) rowHeight};
        int bottomY = Painter.y + Painter.height - 5 - rowHeight;
        solidButtons[3] = new short[]{(short) (Painter.x + 5), (short) bottomY, (short) buttonWidth, (short) rowHeight};
        solidButtons[4] = new short[]{(short) (Painter.x + Painter.width - 5 - buttonWidth), (short) bottomY,
                (short) buttonWidth, (short) rowHeight};
        // Focus starts on the back button (4).
        solidFocus = 4;
        short[] listRect = {(short) (Painter.x + 5), (short) (Painter.y + 5 + 60 + 5 + infoH + 5 + TextMetrics.fontHeight()),
                (short) (Painter.width - 10),
                (short) (Painter.height - 10 - 60 - 5 - rowHeight - 5 - infoH - 5 - TextMetrics.fontHeight())};
        String listName = "ArenaSolidChooseList";
        ListBox.d("ArenaSolidChooseList");
        ListBox.a(listName, listRect);
        // Rows are added only when troop info for the active formation has arrived; otherwise the
        // list stays empty.
        if (solidTypes != null && solidTypes.length > formationType && solidTypes[formationType] != null) {
            int rowH = TextMetrics.a() + 6;
            for (int i = 0; i < solidTypes[formationType].length; i++) {
                ListBox.a(listName, rowH);
            }
        }
    }

    // Troop selection input
    private static int updateSolidChoose() {
        if (Painter.dialogShown) {
            if (Painter.getDialogResult() >= 0) {
                Painter.setWaiting(false);
            }
            return -1;
        }
        int action = Painter.getTouchState();
        boolean isFire = false;
        if (action == 0) {
            // The first matching button takes focus.
            for (int i = 0; i < solidButtons.length; i++) {
                if (KeyInput.a(1, solidButtons[i][0], solidButtons[i][1], solidButtons[i][2], solidButtons[i][3])) {
                    solidFocus = i;
                    Painter.pressFeedback();
                    KeyInput.c();
                    break;
                }
            }
            if (KeyInput.a(65536)) {
                KeyInput.c();
                isFire = true;
            } else if (KeyInput.a(1)) {
                // Previous: 3 goes to the list (5), while 5 and 0 stay; other values step down,
                // giving 4, 3, then the list, and 2, 1, 0.
                if (solidFocus == 3) {
                    solidFocus = 5;
                    KeyInput.c();
                } else if (solidFocus != 5) {
                    if (solidFocus == 0) {
                        KeyInput.c();
                    } else {
                        solidFocus--;
                        KeyInput.c();
                    }
                }
            } else if (KeyInput.a(2)) {
                // Next: 2 goes to the list, while 4 and 5 stay; other values step up, giving 0, 1,
                // 2, then the list, and 3 to 4.
                if (solidFocus == 2) {
                    solidFocus = 5;
                    KeyInput.c();
                } else if (solidFocus == 4) {
                    KeyInput.c();
                } else if (solidFocus != 5) {
                    solidFocus++;
                    KeyInput.c();
                }
            }
            String listName = "ArenaSolidChooseList";
            int scroll = ListBox.d("ArenaSolidChooseList", 3);
            solidListIndex = ListBox.c(listName);
            // 10000 or more and -100 or less focus the list; a value equal to ListBox.e(listName)
            // focuses save (3), and -1 focuses the count button (2).
            if (ListBox.e(listName) > 0) {
                if (scroll >= 10000) {
                    solidFocus = 5;
                } else if (scroll == ListBox.e(listName)) {
                    solidFocus = 3;
                } else if (scroll == -1) {
                    solidFocus = 2;
                } else if (scroll <= -100) {
                    solidFocus = 5;
                }
            }
        }
        if (action == 2 || isFire) {
            // Fill sets the count to GeneralCache.p for the chosen general, and only when a troop
            // type is set.
            if (solidFocus == 0) {
                // fill to the general's maximum
                if (selectedSolid >= 0) {
                    selectedSolidCount = (short) GeneralCache.p(0, GeneralCache.a(0, selectableGenIds[selectedGen]));
                }
            } else if (solidFocus == 1) {
                // clear the troops
                selectedSolidCount = 0;
                selectedSolid = -1;
            } else if (solidFocus == 2) {
                // enter the troop count
                if (selectedSolid >= 0) {
                    // The count prompt runs from 0 to GeneralCache.p for the general, and its
                    // title includes solidCounts at the list's current row. State 11 applies the
                    // answer.
                    AlertScreen.showNumberInput(0L, GeneralCache.p(0, GeneralCache.a(0, selectableGenIds[selectedGen])),
                            new StringBuffer().append(Lang.translate(1299, "di_\u5e26\u5175\u6570\u91cf", null))
                            .append(solidCounts[formationType][solidListIndex]).toString(),
                            Lang.translate(2078, "di_\u5e26\u5175\u6570", null));
                    state = 11;
                } else {
                    Painter.showMessage(Lang.translate(2533, "di_\u5f53\u524d\u6ca1\u6709\u9009\u4e2d\u58eb\u5175", null));
                }
            } else if (solidFocus == 3) {
                // save the slot
                if (selectedSolid < 0) {
                    // Saving with no troop type sends id -1 and troop -1, which empties the slot,
                    // and a zero count is refused. handleTeamLoad goes back to state 1 when the
                    // reply's result is 0.
                    sendGenChange(formationType, (byte) formationFocus, -1L, (short) -1, (short) -1);
                    return -1;
                }
                if (selectedSolidCount == 0) {
                    Painter.showMessage(Lang.translate(2534, "di_\u914d\u5175\u6570\u91cf\u4e0d\u80fd\u4e3a0", null));
                    return -1;
                }
                sendGenChange(formationType, (byte) formationFocus, selectableGenIds[selectedGen], selectedSolid,
                        selectedSolidCount);
            } else {
                // Back returns to the general list.
                if (solidFocus == 4) {
                    return 0;
                }
                // Choosing a list row takes its troop type and sets the count to GeneralCache.p
                // for the general.
                if (solidFocus == 5) {
                    selectedSolid = solidTypes[formationType][solidListIndex];
                    selectedSolidCount = (short) GeneralCache.p(0, GeneralCache.a(0, selectableGenIds[selectedGen]));
                }
            }
        }
        return -1;
    }

    /**
     * Draws the general header, the current troop type and count, and the troop list with each
     * type's available count.
     */
    private static void drawSolidChoose() {
        Painter.drawFrame(4, Painter.x, Painter.y, Painter.width, Painter.height);
        int tX = Painter.x + 5;
        int tY = Painter.y + 5;
        Painter.drawFrame(5, tX, tY, Painter.width - 10, 60);
        int generalIndex = GeneralCache.a(0, selectableGenIds[selectedGen]);
        short portrait = GeneralCache.c(0, generalIndex);
        int portraitW = Font2.a(portrait, 0);
        Font2.a(portrait, tX + 5, tY + (60 - Font2.b(portrait, 0)) / 2, 0);
        TextMetrics.a(GeneralCache.a(0, generalIndex), tX + 15 + portraitW, tY + (30 - TextMetrics.a()) / 2, 0);
        TextMetrics.a(new StringBuffer().append(GeneralCache.d(0, generalIndex)).append("(")
                .append(GeneralCache.f(0, generalIndex)).append(Lang.translate(1586, "di_\u7ea7", null)).append(")").toString(),
                tX + 15 + portraitW, tY + (90 - TextMetrics.a()) / 2, 0);
        String listName = "ArenaSolidChooseList";
        short[] listRect = ListBox.b("ArenaSolidChooseList");
        // The frame reaches above the list to include the two info lines and the button row.
        int headerH = (TextMetrics.a() << 1) + 10 + rowHeight;
        Painter.drawFrame(4, listRect[0], listRect[1] - 5 - headerH, listRect[2], listRect[3] + 10 + headerH);
        tY += 65;
        tY += 5;
        // Word 2274 is shown when no troop type is chosen.
        TextMetrics.a(new StringBuffer().append(Lang.translate(31, "di_\u5e26\u5175", null))
                .append(selectedSolid == -1 ? Lang.translate(2274, "di_\u65e0", null) : UnitNames.b(selectedSolid)).toString(),
                tX + 10, tY, 0);
        // The count over GeneralCache.p for the general, for example 120/300.
        TextMetrics.a(new StringBuffer().append(Lang.translate(2257, "di_\u5175\u6570", null)).append(":")
                .append(selectedSolidCount).append("/").append(GeneralCache.p(0, generalIndex)).toString(),
                tX + Painter.width / 2 + 5, tY, 0);
        TextMetrics.a(Lang.translate(2535, "di_\u8bf7\u9009\u62e9\u66f4\u6362\u5175\u79cd", null), tX + 5,
                listRect[1] - 5 - TextMetrics.a(), 0);
        int[] savedClip = TextMetrics.b();
        ListBox.a(listName, listRect[0] + listRect[2] - 10, listRect[1], listRect[3]);
        TextMetrics.a(listRect[0], listRect[1], listRect[2], listRect[3]);
        int count;
        if ((count = ListBox.e(listName)) > 0) {
            int rowH = TextMetrics.a() + 6;
            for (int i = 0; i < count; i++) {
                int rowY = ListBox.e(listName, i) + listRect[1] - listRect[4];
                Painter.drawFrame(5, listRect[0] + 5, rowY, listRect[2] - 20, rowH);
                short unitIcon = Painter.getIconImage(UnitNames.iconOf(solidTypes[formationType][i]), 1);
                Font2.a(unitIcon, listRect[0] + 10, rowY + (rowH - Font2.b(unitIcon, 0)) / 2, 0);
                TextMetrics.a(new StringBuffer().append(UnitNames.b(solidTypes[formationType][i])).append("  ")
                        .append(solidCounts[formationType][i]).toString(), listRect[0] + 15 + Font2.a(unitIcon, 0),
                        rowY + 3, 0);
                if (solidListIndex == i && solidFocus == 5) {
                    Painter.drawFrame(3, listRect[0] + 2, rowY - 3, listRect[2] - 14, rowH + 6);
                }
            }
        }
        TextMetrics.a(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
        // One label per solidButtons entry, in index order.
        short[] labelIds = {2551, 2564, 2558, 2572, 2547};
        for (int i = 0; i < solidButtons.length; i++) {
            Painter.drawButton(solidButtons[i][0], solidButtons[i][1], 8, solidButtons[i][2], labelIds[i], solidFocus == i);
        }
    }

    // Shop input
    private static int updateShop() {
        // Refresh confirmation: on 0 the wait is cleared and coins are checked before request type
        // 2 is sent; with refreshCost 20 and 15 coins only the message shows. Answer 1 cancels,
        // and other answers keep waiting.
        if (confirmRefresh) {
            int choice;
            if ((choice = Painter.getDialogResult()) == 0) {
                confirmRefresh = false;
                Painter.setWaiting(false);
                if (arenaCoins < refreshCost) {
                    Painter.showMessage(Lang.translate(2536, "di_\u7ade\u6280\u5e01\u4e0d\u8db3\u5237\u65b0", null));
                    return -1;
                }
                sendShopBuy((short) 2, (byte) 0);
                Painter.showWaiting(Lang.translate(2537, "di_\u8bf7\u6c42\u5237\u65b0\u5546\u57ce\u9053\u5177", null));
            } else if (choice == 1) {
                confirmRefresh = false;
                Painter.setWaiting(false);
            }
            return -1;
        }
        if (Painter.dialogShown) {
            if (Painter.getDialogResult() >= 0) {
                Painter.setWaiting(false);
            }
            return -1;
        }
        int action = Painter.getTouchState();
        boolean isFire = false;
        if (action == 0) {
            boolean hitFound = false;
            // The three buttons map to focus 1 to 3.
            for (int i = 0; i < shopButtons.length; i++) {
                if (KeyInput.a(1, shopButtons[i][0], shopButtons[i][1], shopButtons[i][2], shopButtons[i][3])) {
                    shopFocus = i + 1;
                    hitFound = true;
                    Painter.pressFeedback();
                    KeyInput.c();
                    break;
                }
            }
            if (!hitFound) {
                if (KeyInput.a(65536)) {
                    isFire = true;
                    KeyInput.c();
                } else if (KeyInput.a(2)) {
                    // Next steps up from a button with 3 as the ceiling, and previous steps down,
                    // so 1 reaches the list. While the list has focus keys do nothing, and only
                    // the list value moves focus.
                    if (shopFocus != 0) {
                        if (++shopFocus > 3) {
                            shopFocus = 3;
                        }
                        KeyInput.c();
                    }
                } else if (KeyInput.a(1) && shopFocus != 0) {
                    if (--shopFocus < 0) {
                        shopFocus = 0;
                    }
                    KeyInput.c();
                }
                String listName = "ArenaShopMianItem";
                int scroll = ListBox.d("ArenaShopMianItem", 3);
                shopSelected = ListBox.c(listName);
                // 10000 or more, -1, and -100 or less focus the list; a value equal to
                // ListBox.e(listName) focuses refresh.
                if (ListBox.e(listName) > 0) {
                    if (scroll >= 10000) {
                        shopFocus = 0;
                    } else if (scroll == ListBox.e(listName)) {
                        shopFocus = 1;
                    } else if (scroll == -1) {
                        shopFocus = 0;
                    } else if (scroll <= -100) {
                        shopFocus = 0;
                    }
                }
            }
        }
        if (action == 2 || isFire) {
            // shopItemIds is null only before any shop reply. A negative id or an item marked sold
            // is refused before the detail screen opens.
            if (shopFocus == 0) {
                // open the item detail
                if (shopItemIds == null) {
                    Painter.showMessage(Lang.translate(2538, "di_\u5546\u54c1\u5217\u8868\u4e3a\u7a7a", null));
                    return -1;
                }
                if (shopItemIds[shopSelected] < 0) {
                    Painter.showMessage(Lang.translate(2539, "di_\u6ca1\u6709\u76f8\u5e94\u7684\u9053\u5177", null));
                    return -1;
                }
                if (shopItemSold[shopSelected] == 1) {
                    Painter.showMessage(Lang.translate(2540, "di_\u672c\u9053\u5177\u5df2\u7ecf\u8d2d\u4e70", null));
                    return -1;
                }
                state = 10;
                // Detail buttons: buy at the bottom left and back at the bottom right, matching
                // focus 1 and 2.
                short bottomY = (short) (Painter.y + Painter.height - 5 - rowHeight);
                shopDetailButtons = new short[][]{{(short) (Painter.x + 5), bottomY, (short) buttonWidth, (short) rowHeight},
                        {(short) (Painter.x + Painter.width - buttonWidth - 5), bottomY, (short) buttonWidth,
                                (short) rowHeight}};
                int areaH = Painter.height - Painter.getButtonHeight(9) - 20 - rowHeight - 5;
                int lineH = TextMetrics.a() + 6;
                // The description area starts below the header, the icon row and the two price
                // lines, and takes the height left above the buttons.
                short[] detailRect = {(short) (Painter.x + 10),
                        (short) (Painter.y + Painter.getButtonHeight(9) + 10 + 30 + 60 + (lineH << 1)), (short) (Painter.width - 20),
                        (short) (areaH - 60 - (lineH << 1) - 30)};
                String detailName = "ArenaShopItemDetail";
                LayoutRegistry.a("ArenaShopItemDetail");
                LayoutRegistry.a(detailName, detailRect);
                shopDetailText = "";
                // Items of kind 1 show level and description from SoundCleaner, kind 0 a
                // description from GoodsTable; any other kind gets heading 2544 followed by word
                // 2274.
                if (shopItemKind[shopSelected] == 1) {
                    shopDetailText = new StringBuffer().append(Lang.translate(2542, "di_\u88c5\u5907\u7b49\u7ea7", null))
                            .append(SoundCleaner.getLevel(shopItemIds[shopSelected])).append("\u7ea7\n").toString();
                    shopDetailText = new StringBuffer().append(shopDetailText)
                            .append(Lang.translate(2543, "di_\u88c5\u5907\u8bf4\u660e", null))
                            .append(SoundCleaner.getDescription(shopItemIds[shopSelected])).toString();
                } else if (shopItemKind[shopSelected] == 0) {
                    shopDetailText = Lang.translate(2544, "di_\u7ade\u6280\u5546\u57ce\u9053\u5177\u8bf4\u660e", null);
                    shopDetailText = new StringBuffer().append(shopDetailText).append(GoodsTable.getDescPrefix(shopItemIds[shopSelected]))
                            .append(GoodsTable.getEffect(shopItemIds[shopSelected])).toString();
                } else {
                    shopDetailText = new StringBuffer().append(shopDetailText)
                            .append(Lang.translate(2544, "di_\u7ade\u6280\u5546\u57ce\u9053\u5177\u8bf4\u660e", null))
                            .append(Lang.translate(2274, "di_\u65e0", null)).toString();
                }
                // The content height given to LayoutRegistry is the wrapped text height plus 10.
                int textH = Painter.getTextHeight(shopDetailText, detailRect[2] - 10) + 10;
                LayoutRegistry.a(detailName, detailRect[2], textH);
                // Focus opens on buy.
                shopDetailFocus = 1;
            } else if (shopFocus == 1) {
                // refresh the goods
                confirmRefresh = true;
                // Refresh asks first, showing refreshCost and refreshTimes; the confirmRefresh
                // block reads the answer.
                Painter.showMessage(Lang.translate(2541, "re_\u63d0\u793a\u6d88\u8017\u7ade\u6280\u5e01\u5237\u65b0\u5546\u54c1",
                        new String[][]{{"\u6570\u91cf", new StringBuffer().append(refreshCost).append("").toString()},
                        {"\u6b21\u6570", new StringBuffer().append(refreshTimes).append("").toString()}}), 0);
                Painter.setWaiting(true);
            } else if (shopFocus == 2) {
                // The cached page Screen.dialogs[13] opens in state 14 and returns to the shop. Without
                // it, a request is sent and the shop stays.
                if (Screen.dialogs != null && Screen.dialogs[13] != null) {
                    state = 14;
                    Screen.show(Screen.dialogs[13], (short) 3671, null, 0);
                } else {
                    Screen.c((byte) 13);
                    Painter.showWaiting(Lang.translate(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null));
                }
            } else if (shopFocus == 3) {
                // Back returns 0, and updateMenu sets state 0.
                return 0;
            }
        }
        return -1;
    }

    /**
     * Paints the coin box, the item list and the three bottom buttons.
     */
    private static void drawShop() {
        Painter.drawButton(Painter.x, Painter.y, 9, Painter.width, 10710, false);
        Painter.drawFrame(4, Painter.x, Painter.y + Painter.getButtonHeight(9), Painter.width, Painter.height - Painter.getButtonHeight(9));
        // coin display
        int lineH = TextMetrics.a() + 6;
        // The coin box is sized for a nine-digit sample and right-aligned, with the coin icon just
        // left of it.
        int boxW = TextMetrics.a("999999999") + 20;
        int boxX = Painter.x + Painter.width - boxW - 10;
        int boxY = Painter.y + Painter.getButtonHeight(9) + 5;
        Painter.drawFrame(5, boxX, boxY, boxW, lineH);
        int coinW = Font2.a(10714, 0);
        int coinH = Font2.b(10714, 0);
        TextMetrics.a(new StringBuffer().append("").append(arenaCoins).toString(),
                boxX + (boxW - TextMetrics.a(new StringBuffer().append("").append(arenaCoins).toString())) / 2, boxY + 3,
                0);
        Font2.a(10714, boxX - coinW, boxY + (lineH - coinH) / 2, 0);
        String listName = "ArenaShopMianItem";
        short[] listRect = ListBox.b("ArenaShopMianItem");
        Painter.drawFrame(4, listRect[0], listRect[1] - 5, listRect[2], listRect[3] + 10);
        int count;
        // Rows are 60 high, as added by handleShopInfo.
        if ((count = ListBox.e(listName)) > 0) {
            String priceLabel;
            int priceLabelW = TextMetrics.a(priceLabel = Lang.translate(868, "di_\u552e\u4ef7", null));
            int[] savedClip = TextMetrics.b();
            int[] qualityColors = {14013395, 2342629, 2420745, 16776960};
            ListBox.a(listName, listRect[0] + listRect[2] - 5, listRect[1], listRect[3]);
            TextMetrics.a(listRect[0], listRect[1], listRect[2], listRect[3]);
            for (int row = 0; row < count; row++) {
                int tY = ListBox.e(listName, row) + listRect[1] - listRect[4];
                Painter.drawFrame(5, listRect[0] + 5, tY, listRect[2] - 15, 60);
                int iconId = 0;
                String itemName = "";
                int nameColor = 0;
                // Kind 1 uses SoundCleaner with a quality color and suffix, kind 0 uses
                // GoodsTable, and any other kind gets icon 0 with no name.
                if (shopItemKind[row] == 1) {
                    nameColor = qualityColors[shopItemQuality[row]];
                    iconId = SoundCleaner.getIconId(shopItemIds[row]);
                    itemName = new StringBuffer().append(SoundCleaner.getName(shopItemIds[row])).append("(")
                            .append(SoundCleaner.qualityLevels[shopItemQuality[row]]).append(")").toString();
                } else if (shopItemKind[row] == 0) {
                    nameColor = 13684944;
                    iconId = GoodsTable.getIconId(shopItemIds[row]);
                    itemName = GoodsTable.getName(shopItemIds[row]);
                }
                TextMetrics.a(nameColor);
                int iconX = listRect[0] + 10;
                Font2.a(iconId, iconX, tY + (60 - Font2.b(iconId, 0)) / 2, 0);
                int textX = iconX + (Font2.a(iconId, 0) + 10);
                TextMetrics.a(itemName, textX, tY + (30 - TextMetrics.a()) / 2, 0);
                // The price line uses (90 - h) / 2 so it lands in the lower half of the 60-px row,
                // while the name uses (30 - h) / 2 for the upper half.
                TextMetrics.a(priceLabel, textX, tY + (90 - TextMetrics.a()) / 2, 0);
                Font2.a(10714, textX + priceLabelW + 5, tY + (90 - coinH) / 2, 0);
                TextMetrics.a(new StringBuffer().append("").append(shopItemPrices[row]).toString(),
                        textX + priceLabelW + 5 + coinW, tY + (90 - TextMetrics.a()) / 2, 0);
                // Sold items get image 10711 at the right edge.
                if (shopItemSold[row] == 1) {
                    Font2.drawImage(10711, Painter.x + Painter.width - 20 - Font2.getWidth(10711, 0), tY + (60 - Font2.getHeight(10711, 0)) / 2, 0);
                }
                if (row == shopSelected && shopFocus == 0) {
                    Painter.drawFrame(3, listRect[0] + 2, tY - 3, listRect[2] - 9, 66);
                }
            }
            // The clip is restored only in this branch, the only one that changed it.
            TextMetrics.a(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
        }
        Painter.drawButton(shopButtons[0][0], shopButtons[0][1], 8, shopButtons[0][2], 2574, shopFocus == 1);
        Painter.drawButton(shopButtons[1][0], shopButtons[1][1], 8, shopButtons[1][2], 3671, shopFocus == 2);
        Painter.drawButton(shopButtons[2][0], shopButtons[2][1], 8, shopButtons[2][2], 2547, shopFocus == 3);
    }

    // Requests the arena main info from the server
    public static void requestMain() {
        // Carries no fields; the packet name and id alone identify the request.
        String packetName = "ArenaMainMsg";
        PacketBuilder.b("ArenaMainMsg");
        byte[] packet = PacketBuilder.j(packetName);
        PacketBuilder.l(packetName);
        NetSender.send((short) 25184, packet);
    }

    // Reads the defense and attack formations and their strategies
    private static void loadTeams(String data) {
        // Fields in order: the defense count, then id, level and army for each general; the attack
        // count and the same three for each general; then the defense and attack strategies.
        // handleMainInfo and handleTeamLoad both depend on this order.
        byte defenseCount = PacketBuilder.c(data);
        defenseIds = new long[defenseCount];
        defenseLevels = new short[defenseCount];
        defenseArmy = new short[defenseCount];
        for (int i = 0; i < defenseCount; i++) {
            defenseIds[i] = PacketBuilder.f(data);
            defenseLevels[i] = PacketBuilder.d(data);
            defenseArmy[i] = PacketBuilder.d(data);
        }
        byte attackCount = PacketBuilder.c(data);
        attackIds = new long[attackCount];
        attackLevels = new short[attackCount];
        attackArmy = new short[attackCount];
        for (int i = 0; i < attackCount; i++) {
            attackIds[i] = PacketBuilder.f(data);
            attackLevels[i] = PacketBuilder.d(data);
            attackArmy[i] = PacketBuilder.d(data);
        }
        defenseStrategy = PacketBuilder.c(data);
        attackStrategy = PacketBuilder.c(data);
        // Strategies at or above the number of names are reset to 0 so that strategyNames can be
        // indexed with them.
        if (defenseStrategy >= strategyNames.length) {
            defenseStrategy = 0;
        }
        if (attackStrategy >= strategyNames.length) {
            attackStrategy = 0;
        }
    }

    // Reads the opponent list
    private static void loadOpponents(String data) {
        // Per opponent: id, rank, type, place, name, tier, a troop count, then that many pairs of
        // troop id and count. Every array is replaced, even when there are no opponents.
        byte count = PacketBuilder.c(data);
        opponentIds = new long[count];
        opponentRanks = new short[count];
        attTypes = new int[count];
        opponentPlaces = new int[count];
        opponentNames = new String[count];
        opponentTiers = new byte[count];
        troopIds = new short[count][];
        troopCounts = new short[count][];
        for (int i = 0; i < count; i++) {
            opponentIds[i] = PacketBuilder.f(data);
            opponentRanks[i] = PacketBuilder.d(data);
            attTypes[i] = PacketBuilder.e(data);
            opponentPlaces[i] = PacketBuilder.e(data);
            opponentNames[i] = PacketBuilder.h(data);
            opponentTiers[i] = PacketBuilder.c(data);
            byte troopCount = PacketBuilder.c(data);
            // Troop arrays are created even when empty, so the loop in updateMenu just runs zero
            // times.
            troopIds[i] = new short[troopCount];
            troopCounts[i] = new short[troopCount];
            if (troopCount > 0) {
                for (int j = 0; j < troopCount; j++) {
                    troopIds[i][j] = PacketBuilder.d(data);
                    troopCounts[i][j] = PacketBuilder.d(data);
                }
            }
        }
    }

    // Reads the player's arena status and battle records
    private static void loadRecords(String data) {
        // Own status comes first (rank, attempts, buy cost, buy times, cooldown cost, cooldown
        // length), then a record count and the records.
        myRank = PacketBuilder.e(data);
        remainingChallenges = PacketBuilder.d(data);
        buyCost = PacketBuilder.d(data);
        buyTimes = PacketBuilder.c(data);
        clearCdCost = PacketBuilder.c(data);
        cooldownMs = PacketBuilder.f(data);
        // cooldownStart is taken when the packet is read, so the cooldown runs from that moment.
        cooldownStart = GameStateHolder.k();
        byte count = PacketBuilder.c(data);
        battleWon = new byte[count];
        rankChanges = new int[count];
        recordNames = new String[count];
        recordFlags = new byte[count];
        recordTimes = new long[count];
        recordIds = new long[count];
        recordInfos = new String[count];
        recordValues = new long[count];
        recordOutcomes = new byte[count];
        for (int i = 0; i < count; i++) {
            battleWon[i] = PacketBuilder.c(data);
            rankChanges[i] = PacketBuilder.e(data);
            // The sign is dropped, so -15 is stored as 15; battleResult and the record screen see
            // only zero against non-zero.
            if (rankChanges[i] < 0) {
                rankChanges[i] = -rankChanges[i];
            }
            recordNames[i] = PacketBuilder.h(data);
            recordFlags[i] = PacketBuilder.c(data);
            recordTimes[i] = PacketBuilder.f(data);
            recordIds[i] = PacketBuilder.f(data);
            recordInfos[i] = PacketBuilder.h(data);
            recordValues[i] = PacketBuilder.f(data);
            recordOutcomes[i] = PacketBuilder.c(data);
        }
        // loadTime becomes the reference for every record's age.
        loadTime = GameStateHolder.k();
    }

    // Handles the arena main info packet and builds the main screen layout
    public static void handleMainInfo(String data) {
        // Results -1 and -2 show the generic error, -3 reads a level and shows it, and 0 loads
        // everything and builds the main screen. Any other value does nothing more.
        Painter.setWaiting(false);
        byte result;
        if ((result = PacketBuilder.c(data)) == -1) {
            Painter.showMessage(Lang.translate(314, "di_\u63d0\u793a\u5176\u4ed6\u9519\u8bef", null));
            return;
        }
        if (result == -2) {
            Painter.showMessage(Lang.translate(314, "di_\u63d0\u793a\u5176\u4ed6\u9519\u8bef", null));
            return;
        }
        if (result == -3) {
            byte level = PacketBuilder.c(data);
            Painter.showMessage(Lang.translate(2548, "re_\u63d0\u793a\u5f00\u653e\u7ade\u6280\u573a\u7b49\u7ea7",
                    new String[][]{{"\u7b49\u7ea7", new StringBuffer().append(level).append("").toString()}}));
            return;
        }
        if (result == 0) {
            // Read order must match the packet: formations, opponents, status with records, then
            // bonus status, amount and name.
            loadTeams(data);
            loadOpponents(data);
            loadRecords(data);
            dailyBonusStatus = PacketBuilder.c(data);
            dailyBonusAmount = PacketBuilder.e(data);
            bonusName = PacketBuilder.h(data);
            // Orientation is taken from the display size at this moment.
            int width = Display.a();
            int height = Display.b();
            if (width > height) {
                landscape = true;
            } else {
                landscape = false;
            }
            Screen.x();
            buttonWidth = 60;
            // rowHeight is the height of button style 8, the style every button on these screens
            // is drawn with.
            rowHeight = Painter.getButtonHeight(8);
            sideButtonWidth = 80;
            // The close icon sits at the top-right corner, 5 px above Painter.y. updateMenu widens
            // its hit area.
            closeRect = new short[]{(short) (Painter.x + Painter.width - Font2.getWidth(1937, 0)), (short) (Painter.y - 5),
                    (short) Font2.a(1937, 0), (short) Font2.b(1937, 0)};
            menuButtons = new short[7][];
            int tY;
            int tX;
            // In landscape the three top buttons are right-aligned left of the close icon. In
            // portrait they are centred: with Painter.width 240 and Painter.x 0 they start at (240 -
            // 190) / 2 = 25, giving x 25, 90 and 155.
            if (landscape) {
                tY = Painter.y + Painter.getButtonHeight(9) + 5;
                tX = Painter.x + Painter.width - (5 + buttonWidth) * 3 - Font2.getWidth(1937, 0);
            } else {
                tY = Painter.y + Painter.getButtonHeight(9) + 10 + TextMetrics.fontHeight();
                tX = Painter.x + (Painter.width - (10 + buttonWidth * 3)) / 2;
            }
            menuButtons[0] = new short[]{(short) tX, (short) tY, (short) buttonWidth, (short) rowHeight};
            tX += 5 + buttonWidth;
            menuButtons[1] = new short[]{(short) tX, (short) tY, (short) buttonWidth, (short) rowHeight};
            tX += 5 + buttonWidth;
            menuButtons[2] = new short[]{(short) tX, (short) tY, (short) buttonWidth, (short) rowHeight};
            // The side button (index 3) is centred vertically on the info boxes: rowHeight + 5
            // below the top row, plus 5, plus half the difference between the box height and
            // rowHeight.
            int sideY = tY + (rowHeight + 5) + (5 + ((TextMetrics.a() << 1) + 15 - rowHeight) / 2);
            int sideX = Painter.x + Painter.width - 10 - sideButtonWidth;
            menuButtons[3] = new short[]{(short) sideX, (short) sideY, (short) sideButtonWidth, (short) rowHeight};
            // Bottom row: index 4 at the left, 5 centred and 6 at the right, all sideButtonWidth
            // wide.
            int bottomY = Painter.y + Painter.height - 5 - rowHeight;
            menuButtons[4] = new short[]{(short) (Painter.x + 5), (short) bottomY, (short) sideButtonWidth,
                    (short) rowHeight};
            menuButtons[5] = new short[]{(short) (Painter.x + (Painter.width - sideButtonWidth) / 2), (short) bottomY,
                    (short) sideButtonWidth, (short) rowHeight};
            menuButtons[6] = new short[]{(short) (Painter.x + Painter.width - 5 - sideButtonWidth), (short) bottomY,
                    (short) sideButtonWidth, (short) rowHeight};
            // The bonus sprite is placed at the centre of button 5, moved 3 left and 2 up. Here a
            // zero amount still creates it, while drawMainMenu shows it only for a positive
            // amount.
            if (dailyBonusStatus == 0 && dailyBonusAmount >= 0) {
                Font2.a("ArenaMainMenuDailyBonusSprite", 8111, menuButtons[5][0] + menuButtons[5][2] / 2 - 3,
                        menuButtons[5][1] + menuButtons[5][3] / 2 - 2);
                Font2.b("ArenaMainMenuDailyBonusSprite", menuButtons[5][0] + menuButtons[5][2] / 2 - 3,
                        menuButtons[5][1] + menuButtons[5][3] / 2 - 2);
                Font2.a("ArenaMainMenuDailyBonusSprite", 0, -1);
            }
            String listName = "ArenaMainMenuAttList";
            // boxH repeats drawMainMenu's box height so the list starts under the boxes; portrait
            // adds one more TextMetrics.a() + 5.
            int boxH = (TextMetrics.a() << 1) + 15;
            int listTop = Painter.y + Painter.getButtonHeight(9) + 5 + boxH + 10 + 5 + rowHeight + 5;
            if (!landscape) {
                listTop += TextMetrics.a() + 5;
            }
            // The list ends 10 above the bottom button row.
            int listH = Painter.height + Painter.y - 5 - rowHeight - 10 - listTop - 5;
            short[] listRect = {(short) (Painter.x + 5), (short) (listTop + 5), (short) (Painter.width - 10), (short) listH};
            ListBox.d(listName);
            ButtonBar.a(listName, true);
            ListBox.a(listName, listRect);
            int rowH = Font2.b(128, 0) + 10;
            // One row per opponent, Font2.b(128, 0) + 10 high, each with a button labelled 3461
            // centred on its row.
            if (opponentIds != null && opponentIds.length > 0) {
                for (int i = 0; i < opponentIds.length; i++) {
                    ListBox.a(listName, rowH);
                }
                ButtonBar.a(listName);
                int attackX = Painter.x + Painter.width - 25 - buttonWidth;
                for (int i = 0; i < opponentIds.length; i++) {
                    int rowY = ListBox.e(listName, i);
                    Widgets.a(new StringBuffer().append(listName).append(i).toString(), 8, 3461, 3461, "", buttonWidth);
                    ButtonBar.a(listName, new StringBuffer().append(listName).append(i).toString(), attackX,
                            listRect[1] + rowY + (rowH - rowHeight) / 2);
                }
            }
            // Focus and confirmation flags are reset, so a reload always starts on the first top
            // button with no dialog pending.
            selectedOpponent = 0;
            menuIndex = 0;
            confirmClearCd = false;
            confirmBuyChallenge = false;
            Messages.setHint(Messages.p);
            // Same rule as updateMenu: no attempts gives 0, a running cooldown 1, otherwise 2.
            if (remainingChallenges <= 0) {
                challengeState = 0;
            } else if (cooldownMs > 0L && GameStateHolder.k() - cooldownStart < cooldownMs) {
                challengeState = 1;
            } else {
                challengeState = 2;
            }
            // State 0 and the cleared record selection and battle confirmation are set before the
            // GameStateHolder calls.
            state = 0;
            selectedRecordId = -1L;
            waitingBattleConfirm = false;
            GameStateHolder.b(GameStateHolder.f());
            GameStateHolder.a(84);
        }
    }

    /**
     * Request types used by the callers: 1 loads the shop, 2 refreshes it, and 3 buys, passing the
     * item type; the item byte is 0 for the other two.
     */
    private static void sendShopBuy(short type, byte item) {
        String packetName = "ArenaShopMsg";
        PacketBuilder.b("ArenaShopMsg");
        PacketBuilder.a(packetName, type);
        PacketBuilder.a(packetName, item);
        byte[] packet = PacketBuilder.j(packetName);
        PacketBuilder.l(packetName);
        NetSender.send((short) 25188, packet);
    }

    // Handles the shop info packet
    public static void handleShopInfo(String data) {
        // Fields in order: result, request type, item count, coins, refresh cost and refresh
        // count, then per item type, id, price, sold flag, kind, quality, an extra short, name and
        // description.
        Painter.setWaiting(false);
        byte result = PacketBuilder.c(data);
        short requestType = PacketBuilder.d(data);
        byte shopCount = PacketBuilder.c(data);
        arenaCoins = PacketBuilder.e(data);
        refreshCost = PacketBuilder.d(data);
        refreshTimes = PacketBuilder.d(data);
        shopItemTypes = new short[shopCount];
        shopItemIds = new short[shopCount];
        shopItemPrices = new int[shopCount];
        shopItemSold = new byte[shopCount];
        shopItemKind = new byte[shopCount];
        shopItemQuality = new byte[shopCount];
        shopItemExtra = new short[shopCount];
        shopItemNames = new String[shopCount];
        shopItemDescs = new String[shopCount];
        for (int i = 0; i < shopCount; i++) {
            shopItemTypes[i] = PacketBuilder.d(data);
            shopItemIds[i] = PacketBuilder.d(data);
            shopItemPrices[i] = PacketBuilder.e(data);
            shopItemSold[i] = PacketBuilder.c(data);
            shopItemKind[i] = PacketBuilder.c(data);
            shopItemQuality[i] = PacketBuilder.c(data);
            shopItemExtra[i] = PacketBuilder.d(data);
            shopItemNames[i] = PacketBuilder.h(data);
            shopItemDescs[i] = PacketBuilder.h(data);
        }
        // The layout is rebuilt and state set to 2 whatever the result, so a failed purchase still
        // lands on a reloaded shop list.
        state = 2;
        short bottomY = (short) (Painter.y + Painter.height - 5 - rowHeight);
        shopButtons = new short[][]{{(short) (Painter.x + 5), bottomY, (short) buttonWidth, (short) rowHeight},
                {(short) (Painter.x + (Painter.width - buttonWidth) / 2), bottomY, (short) buttonWidth, (short) rowHeight},
                {(short) (Painter.x + Painter.width - 5 - buttonWidth), bottomY, (short) buttonWidth, (short) rowHeight}};
        // A negative focus is raised to 0; otherwise focus is kept across reloads.
        if (shopFocus < 0) {
            shopFocus = 0;
        }
        // The list area lies below the header and the coin line, above the bottom button row.
        short[] listRect = {(short) (Painter.x + 5), (short) (Painter.y + Painter.getButtonHeight(9) + 10 + (6 + TextMetrics.fontHeight()) + 5),
                (short) (Painter.width - 10), (short) (Painter.height - Painter.getButtonHeight(9) - rowHeight - 30 - TextMetrics.fontHeight() - 6)};
        String listName = "ArenaShopMianItem";
        ListBox.d("ArenaShopMianItem");
        ListBox.a(listName, listRect);
        if (shopItemIds != null && shopItemIds.length > 0) {
            for (int i = 0; i < shopItemIds.length; i++) {
                ListBox.a(listName, 60);
            }
        }
        // The previous selection is restored in the rebuilt list, and a negative one becomes 0.
        if (shopSelected >= 0) {
            ListBox.b(listName, shopSelected);
        } else {
            shopSelected = 0;
        }
        String msg = "";
        // Messages depend on the request type: purchase (3) reports every listed result except -4,
        // refresh (2) reports 0, -1 and -2, and load (1) only -1. Other results show nothing.
        if (requestType == 3) {
            if (result == 0) {
                msg = Lang.translate(1703, "di_\u63d0\u793a\u8d2d\u4e70\u6210\u529f", null);
            } else if (result == -1) {
                msg = Lang.translate(314, "di_\u63d0\u793a\u5176\u4ed6\u9519\u8bef", null);
            } else if (result == -2) {
                msg = Lang.translate(2545, "di_\u7ade\u6280\u5e01\u4e0d\u8db3\u8d2d\u4e70", null);
            } else if (result == -3) {
                msg = Lang.translate(2549, "di_\u63d0\u793a\u5546\u54c1\u6ca1\u6709\u6210\u529f\u6dfb\u52a0", null);
            } else if (result != -4) {
                if (result == -5) {
                    msg = Lang.translate(2550, "di_\u7269\u54c1\u5df2\u8d2d\u4e70\u8fc7", null);
                } else if (result == -6) {
                    msg = Lang.translate(2551, "di_\u6ca1\u6709\u76f8\u5e94\u7269\u54c1", null);
                } else if (result == -7) {
                    msg = Lang.translate(2552, "di_\u5b9d\u5e93\u7a7a\u95f4\u4e0d\u8db3", null);
                }
            }
        } else if (requestType == 2) {
            if (result == 0) {
                msg = Lang.translate(2553, "di_\u5237\u65b0\u6210\u529f", null);
            } else if (result == -1) {
                msg = Lang.translate(314, "di_\u63d0\u793a\u5176\u4ed6\u9519\u8bef", null);
            } else if (result == -2) {
                msg = Lang.translate(2545, "di_\u7ade\u6280\u5e01\u4e0d\u8db3\u8d2d\u4e70", null);
            }
        } else if (requestType == 1 && result == -1) {
            msg = Lang.translate(314, "di_\u63d0\u793a\u5176\u4ed6\u9519\u8bef", null);
        }
        if (!msg.equals("")) {
            // The message is shown with mode 1 and a wait; the shop's dialog branch calls
            // Painter.setWaiting(false) once it is answered.
            Painter.showMessage(msg, 1);
            Painter.setWaiting(true);
        }
    }

    // Handles the ranking list packet
    public static void handleToplist(String data) {
        // Fields: a short entry count, then per entry rank, name, country and score.
        Painter.setWaiting(false);
        short toplistCount;
        topRanks = new int[toplistCount = PacketBuilder.d(data)];
        topNames = new String[toplistCount];
        topCountries = new String[toplistCount];
        topScores = new int[toplistCount];
        for (int i = 0; i < toplistCount; i++) {
            topRanks[i] = PacketBuilder.e(data);
            topNames[i] = PacketBuilder.h(data);
            topCountries[i] = PacketBuilder.h(data);
            topScores[i] = PacketBuilder.e(data);
        }
        state = 6;
        topPage = 0;
        topPageSize = 10;
        // topRanks was just created, so it is never null here. The count is rounded up to whole
        // pages: 23 entries give 23 / 10 + 1 = 3 pages, 30 give 3, and 0 give 0.
        if (topRanks == null) {
            topPageCount = 1;
        } else {
            // Java's + binds tighter than <<, so (gap + buttonWidth << 1) is (gap + buttonWidth) *
            // 2. With Painter.width 320, Painter.x 0 and buttonWidth 60: gap = (320 - 300 - 10) / 4 =
            // 2, so the three page buttons sit at x 67, 129 and 191, between the self button and
            // the close button.
            topPageCount = topRanks.length / topPageSize + (topRanks.length % topPageSize == 0 ? 0 : 1);
        }
        // Bottom row: close at the right, self at the left, and three page buttons spaced by gap
        // between them.
        int bottomY = Painter.y + Painter.height - 5 - rowHeight;
        closeButton = new short[]{(short) (Painter.x + Painter.width - 5 - buttonWidth), (short) bottomY, (short) buttonWidth,
                (short) rowHeight};
        selfButton = new short[]{(short) (Painter.x + 5), (short) bottomY, (short) buttonWidth, (short) rowHeight};
        int gap = (Painter.width - 5 * buttonWidth - 10) / 4;
        pageButtons = new short[][]{
                {(short) (Painter.x + 5 + gap + buttonWidth), (short) bottomY, (short) buttonWidth, (short) rowHeight},
                {(short) (Painter.x + 5 + (gap + buttonWidth << 1)), (short) bottomY, (short) buttonWidth,
                        (short) rowHeight},
                {(short) (Painter.x + 5 + (gap + buttonWidth) * 3), (short) bottomY, (short) buttonWidth,
                        (short) rowHeight}};
        // Rows for page 0 are built before focus is put on the next-page button (4).
        refreshToplistPage();
        toplistFocus = 4;
    }

    // Requests troop info; type 2 asks for both formations
    private static void requestSolidInfo(byte type) {
        // Type 0 or 1 asks for one formation's troop types and 2 for both. handleSolidInfo calls
        // Painter.setWaiting(false) when the reply arrives.
        String packetName = "ArenaSolidInfo";
        PacketBuilder.b("ArenaSolidInfo");
        PacketBuilder.a(packetName, type);
        byte[] packet = PacketBuilder.j(packetName);
        PacketBuilder.l(packetName);
        NetSender.send((short) 25192, packet);
        Painter.showWaiting(Lang.translate(2554, "di_\u8054\u7f51\u83b7\u53d6\u914d\u5175\u4fe1\u606f", null));
    }

    // Handles the troop info packet
    public static void handleSolidInfo(String data) {
        Painter.setWaiting(false);
        // Arrays for both formations are created on first use and then kept. Type 0 or 1 replaces
        // one of them, type 2 replaces both in order, and any other type reads nothing but still
        // re-sorts.
        byte type = PacketBuilder.c(data);
        if (solidTypes == null) {
            solidTypes = new short[2][];
            solidCounts = new int[2][];
        }
        if (type != 0 && type != 1) {
            if (type == 2) {
                short count0 = PacketBuilder.d(data);
                solidTypes[0] = new short[count0];
                solidCounts[0] = new int[count0];
                for (int i = 0; i < count0; i++) {
                    solidTypes[0][i] = PacketBuilder.d(data);
                    solidCounts[0][i] = PacketBuilder.e(data);
                }
                short count1 = PacketBuilder.d(data);
                solidTypes[1] = new short[count1];
                solidCounts[1] = new int[count1];
                for (int i = 0; i < count1; i++) {
                    solidTypes[1][i] = PacketBuilder.d(data);
                    solidCounts[1][i] = PacketBuilder.e(data);
                }
            }
        } else {
            short count = PacketBuilder.d(data);
            solidTypes[type] = new short[count];
            solidCounts[type] = new int[count];
            for (int i = 0; i < count; i++) {
                solidTypes[type][i] = PacketBuilder.d(data);
                solidCounts[type][i] = PacketBuilder.e(data);
            }
        }
        if (solidTypes != null) {
            // sort troop types in descending order
            for (int h = 0; h < solidTypes.length; h++) {
                if (solidTypes[h] != null) {
                    // Selection sort by troop id in descending order, moving each count with its
                    // id. Ids {3, 9, 5} with counts {30, 90, 50} become {9, 5, 3} with {90, 50,
                    // 30}. A list loaded earlier is sorted again, which leaves it as it was.
                    int length = solidTypes[h].length;
                    for (int n = 0; n < length; n++) {
                        int maxIndex = n;
                        short maxValue = solidTypes[h][n];
                        for (int z = length - 1; z > n; z--) {
                            if (maxValue < solidTypes[h][z]) {
                                maxIndex = z;
                                maxValue = solidTypes[h][z];
                            }
                        }
                        short swap = solidTypes[h][n];
                        solidTypes[h][n] = solidTypes[h][maxIndex];
                        solidTypes[h][maxIndex] = swap;
                        int swapCount = solidCounts[h][n];
                        solidCounts[h][n] = solidCounts[h][maxIndex];
                        solidCounts[h][maxIndex] = swapCount;
                    }
                }
            }
        }
    }

    // Handles the daily bonus claim result
    public static void handleGenResult(String data) {
        // Fields in order: result, server text, bonus status, a long passed to PlayerInfo.a, and
        // coins. On success the server text is shown; known failure codes replace it with local
        // text, and unknown codes keep the server text.
        byte result = PacketBuilder.c(data);
        String msg = PacketBuilder.h(data);
        dailyBonusStatus = PacketBuilder.c(data);
        PlayerInfo.a(PacketBuilder.f(data));
        arenaCoins = PacketBuilder.e(data);
        if (result != 0) {
            if (result == -1) {
                msg = Lang.translate(314, "di_\u63d0\u793a\u5176\u4ed6\u9519\u8bef", null);
            } else if (result == -2) {
                msg = Lang.translate(2555, "di_\u5df2\u9886\u53d6\u8fc7\u5956\u52b1", null);
            } else if (result == -3) {
                msg = Lang.translate(2556, "di_\u6682\u65e0\u4e0a\u671f\u5956\u52b1", null);
            } else if (result == -10) {
                msg = Lang.translate(68, "di_\u63d0\u793a\u672a\u5f00\u653e", null);
            }
        }
        Painter.showMessage(msg);
    }

    // Sends a formation slot change
    private static void sendGenChange(byte army, byte slot, long genId, short solidId, short solidCount) {
        // Fields in order: formation type, slot, general id, troop type and count; -1 for both id
        // and troop clears the slot.
        String packetName = "ArenaGenChange";
        PacketBuilder.b("ArenaGenChange");
        PacketBuilder.a(packetName, army);
        PacketBuilder.a(packetName, slot);
        PacketBuilder.a(packetName, genId);
        PacketBuilder.a(packetName, solidId);
        PacketBuilder.a(packetName, solidCount);
        byte[] packet = PacketBuilder.j(packetName);
        PacketBuilder.l(packetName);
        NetSender.send((short) 25194, packet);
        Painter.showWaiting(Lang.translate(2557, "di_\u8054\u7f51\u4fdd\u5b58\u9635\u5bb9\u4fe1\u606f", null));
    }

    // Handles the formation change result
    public static void handleTeamLoad(String data) {
        // On result 0, both formations are reloaded and the current one is laid out again, which
        // puts focus on back and may request missing troop info. Other results change nothing and
        // show nothing.
        Painter.setWaiting(false);
        short result;
        if ((result = PacketBuilder.d(data)) == 0) {
            loadTeams(data);
            state = 1;
            initFormation(formationType);
        }
    }

    // type 0 = buy challenges, 1 = clear cooldown, 2 = refresh opponents
    private static void sendAttTimes(byte type) {
        // The type byte is the only field.
        String packetName = "ArenaAttTimes";
        PacketBuilder.b("ArenaAttTimes");
        PacketBuilder.a(packetName, type);
        byte[] packet = PacketBuilder.j(packetName);
        PacketBuilder.l(packetName);
        NetSender.send((short) 25196, packet);
    }

    // Handles the result of sendAttTimes
    public static void handleChallengeResult(String data) {
        // Fields: type, result, then gold. Gold is set before the result is checked, so it also
        // changes on failures.
        Painter.setWaiting(false);
        byte type = PacketBuilder.c(data);
        short result = PacketBuilder.d(data);
        GoldStats.setGold(BinaryStore.readLong2(data));
        // On success, type 2 reloads the opponents and the rank, type 0 the attempt count and
        // costs, and type 1 those plus the cooldown cost and length, restarting cooldownStart.
        if (result == 0) {
            if (type == 2) {
                loadOpponents(data);
                myRank = PacketBuilder.e(data);
            } else if (type == 0) {
                remainingChallenges = PacketBuilder.d(data);
                buyCost = PacketBuilder.d(data);
                buyTimes = PacketBuilder.c(data);
            } else if (type == 1) {
                remainingChallenges = PacketBuilder.d(data);
                buyCost = PacketBuilder.d(data);
                buyTimes = PacketBuilder.c(data);
                clearCdCost = PacketBuilder.c(data);
                cooldownMs = PacketBuilder.f(data);
                cooldownStart = GameStateHolder.k();
            }
        } else if (result == -1) {
            Painter.showMessage(Lang.translate(314, "di_\u63d0\u793a\u5176\u4ed6\u9519\u8bef", null));
        } else if (result == -2) {
            Painter.showMessage(Lang.translate(2558, "di_\u91d1\u5e01\u4e0d\u8db3", null));
        } else if (result == -3) {
            Painter.showMessage(Lang.translate(2559, "di_\u8d85\u8fc7\u6700\u5927\u8d2d\u4e70\u6b21\u6570", null));
        } else if (result == -4) {
            Painter.showMessage(Lang.translate(2560, "di_\u6d88\u9664\u51b7\u5374\u65f6\u95f4\u5931\u8d25", null));
        } else if (result == -5) {
            Painter.showMessage(Lang.translate(2561, "di_\u6ca1\u6709\u51b7\u5374\u65f6\u95f4", null));
        } else if (result == -11) {
            Painter.showMessage(Lang.translate(2562, "di_\u6392\u884c\u699c\u5237\u65b0\u4e2d", null));
        }
        // The cooldown is checked before attempts here, the reverse of handleMainInfo and
        // updateMenu. With no attempts and a running cooldown this gives 1, and the next state 0
        // update turns it into 0.
        if (cooldownMs > 0L && GameStateHolder.k() - cooldownStart < cooldownMs) {
            challengeState = 1;
            return;
        }
        if (remainingChallenges <= 0) {
            challengeState = 0;
            return;
        }
        challengeState = 2;
    }

    /**
     * Fields in order: opponent id, that opponent's place, own rank.
     */
    private static void sendBattle(long opponentId, int rank, int myRankValue) {
        String packetName = "ArenaBattle";
        PacketBuilder.b("ArenaBattle");
        PacketBuilder.a(packetName, opponentId);
        PacketBuilder.a(packetName, rank);
        PacketBuilder.a(packetName, myRankValue);
        byte[] packet = PacketBuilder.j(packetName);
        PacketBuilder.l(packetName);
        NetSender.send((short) 25198, packet);
    }

    // Handles the battle request result
    public static void handleBattleResult(String data) {
        // Results 0 and -8 reload status, records and opponents without a message; -7 and -9
        // reload and show a message; other listed codes only show one. Records are read before
        // opponents here, the reverse of handleMainInfo's order.
        Painter.setWaiting(false);
        short result = PacketBuilder.d(data);
        String msg = "";
        if (result != 0 && result != -8) {
            if (result == -1) {
                msg = Lang.translate(314, "di_\u63d0\u793a\u5176\u4ed6\u9519\u8bef", null);
            } else if (result == -2) {
                msg = Lang.translate(2568, "di_\u7ade\u6280\u573a\u9635\u5bb9\u9519\u8bef", null);
            } else if (result == -3) {
                msg = Lang.translate(2512, "di_\u6311\u6218\u6b21\u6570\u4e0d\u591f", null);
            } else if (result == -4) {
                msg = Lang.translate(2567, "di_\u7ade\u6280\u573a\u6311\u6218\u51b7\u5374\u4e2d", null);
            } else if (result == -5) {
                msg = Lang.translate(2566, "di_\u5f53\u524d\u6311\u6218\u7684\u541b\u4e3b\u6b63\u5728\u6218\u6597", null);
            } else if (result == -6) {
                msg = Lang.translate(2565, "di_\u5f53\u524d\u6b63\u5728\u6218\u6597\u4e2d", null);
            } else if (result == -7) {
                msg = Lang.translate(2564, "di_\u6311\u6218\u7684\u541b\u4e3b\u6392\u540d\u5df2\u53d8\u5316", null);
                loadRecords(data);
                loadOpponents(data);
            } else if (result == -10) {
                msg = Lang.translate(68, "di_\u63d0\u793a\u672a\u5f00\u653e", null);
            } else if (result == -9) {
                msg = Lang.translate(2563, "di_\u5f53\u524d\u6392\u540d\u5df2\u53d8\u5316", null);
                loadRecords(data);
                loadOpponents(data);
            } else if (result == -11) {
                msg = Lang.translate(2562, "di_\u6392\u884c\u699c\u5237\u65b0\u4e2d", null);
            }
        } else {
            loadRecords(data);
            loadOpponents(data);
        }
        // A message opens a dialog with a wait, which the dialog branch of the active screen
        // closes once it is answered.
        if (!msg.equals("")) {
            Painter.showMessage(msg, 1);
            Painter.setWaiting(true);
        }
    }

    // Handles the strategy change result
    public static void handleStrategyChange(String data) {
        // Fields: result, type, and for type 0 or 1 the new attack or defense strategy; other
        // types read no strategy. Result 0 shows success and 1 failure, and other values show
        // nothing.
        byte result = PacketBuilder.c(data);
        byte type;
        if ((type = PacketBuilder.c(data)) == 0) {
            attackStrategy = PacketBuilder.c(data);
        } else if (type == 1) {
            defenseStrategy = PacketBuilder.c(data);
        }
        // Values at or above the number of names become 0 before drawFormation indexes
        // strategyNames.
        if (defenseStrategy >= strategyNames.length) {
            defenseStrategy = 0;
        }
        if (attackStrategy >= strategyNames.length) {
            attackStrategy = 0;
        }
        if (result == 0) {
            Painter.showMessage(Lang.translate(2569, "di_\u8c03\u6574\u7b56\u7565\u6210\u529f", null), 1);
            Painter.setWaiting(true);
            return;
        }
        if (result == 1) {
            Painter.showMessage(Lang.translate(2570, "di_\u8c03\u6574\u7b56\u7565\u5931\u8d25", null), 1);
            Painter.setWaiting(true);
        }
    }
}
