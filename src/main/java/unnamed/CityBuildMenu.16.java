package unnamed;

/**
 * This is a static state machine for the item chooser. drawMode selects the sub-screen, and
 * updateItemMenu returns -1 to stay or 0/1 to hand a result to the caller.
 */
public final class CityBuildMenu {
    static int cityIndex;
    static int slotIndex = 0;
    private static short[][] houseRows = new short[][]{{2281, 2273}, {2282, 2274}, {2283, 2275}, {2284, 2276}, {2285, 2277}, {2286, 2278}, {2287, 2279}};
    private static int sectorIndex;
    private static int selectedIndex2 = -1;
    static int pendingAction = 0;
    static int pendingCommand;
    public static int mode;
    static boolean dirty = false;
    static int activeTab = 0;
    static int contentWidth;
    private static String[] buttonLabels;
    private static int drawMode;
    private static int useState;
    private static int confirmState;
    private static int buyState;
    private static int amountState;
    private static long durationMode;
    private static int selectedIndex3;
    private static short[] itemIds;
    private static int[] itemCounts;
    private static short[] itemImageIds;
    private static String[] itemDescs;
    private static String[] itemNames;
    private static int highlightState;
    static int propCategory;
    private static byte useMode;
    private static int[][] costTable;
    private static int screenWidth = ScreenUtil.getWidth();
    private static int screenHeight = ScreenUtil.getHeight();
    /**
     * 5 px per 240 px of width and per 320 px of height. A 480x640 screen gives 10 and 10.
     */
    private static int scaleX = (5 * screenWidth) / 240;
    private static int scaleY = (5 * screenHeight) / 320;
    static int panelWidth = 0;
    static int panelHeight = 0;
    private static int buttonHeight = Painter.getFontHeight(8);
    private static int buttonWidth = 40 + (2 * scaleX);
    private static int buttonWidth2 = 60 + (2 * scaleX);
    static long targetId = -1;
    private static int inputAmount;
    static int batchMode;

    static int updateItemMenu() {
        int nextState = -1;
        // The item ids are fetched only once, after GoodsTable has finished loading. The parallel
        // arrays are then rebuilt to match.
        if (!(itemIds != null || GoodsTable.isLoading())) {
            itemIds = GoodsTable.getItemIds(propCategory);
            refreshItemList();
        }
        if (drawMode == 0) {
            String popName;
            int dialogWidth;
            int dialogHeight;
            // While the waiting overlay is up, all input is ignored. The overlay is cleared once
            // pollWaiting reports a result of 0 or more.
            if (Painter.waiting) {
                if (Painter.pollWaiting() >= 0) {
                    Painter.setWaiting(false);
                }
                nextState = -1;
            } else {
                int keyState = Painter.getKeyState();
                boolean invokePopup = false;
                if (keyState == 0) {
                    // A press on the bottom-right button area moves focus from the list to the
                    // button (highlightState 1). The area is buttonWidth wide, one font-8 line
                    // high, 5 px from the right and scaleY above the bottom.
                    if (Input.isPressedIn(1, ((Painter.areaX + Painter.areaWidth) - 5) - buttonWidth, (Painter.areaY + Painter.areaHeight) - scaleY - Painter.getFontHeight(8), buttonWidth, Painter.getFontHeight(8))) {
                        highlightState = 1;
                        Painter.playClick();
                        Input.consume();
                    } else {
                        if (Input.isPressed(262144)) {
                            highlightState = 1;
                            Painter.playClick();
                            Input.consume();
                        }
                        if (highlightState == 1) {
                            if (Input.isPressed(65536)) {
                                invokePopup = true;
                                Input.consume();
                            } else if (Input.isPressed(1)) {
                                highlightState = 0;
                            }
                            Input.isPressed(2);
                            // While the button has focus, all pending input is cleared so the list
                            // below does not also react to it.
                            Input.reset();
                        }
                        // This is the same as selectedIndex3 != 0 || !Input.isPressed(1). The list
                        // is not updated only when the first row is selected and key 1 is down.
                        if (selectedIndex3 != 0 || selectedIndex3 == 0 && !Input.isPressed(1)) {
                            selectedIndex3 = CityIndex.update("chooseprop", 3);
                        }
                        // CityIndex.update encodes more than the row index. A value of 10000 or
                        // more means the row was activated: 10003 opens the popup for row 3. A
                        // value of -100 or less means the row was touched, and focus goes back to
                        // the list: -105 selects row 5. A value of -1 is clamped to row 0. The
                        // first test moves focus to the button when the returned index is the
                        // list's focus index.
                        if (selectedIndex3 == CityIndex.getFocusIndex("chooseprop") && highlightState == 0) {
                            highlightState = 1;
                        } else if (selectedIndex3 >= 10000) {
                            selectedIndex3 -= 10000;
                            invokePopup = true;
                        } else if (selectedIndex3 <= -100) {
                            selectedIndex3 = -selectedIndex3 - 100;
                            highlightState = 0;
                        } else if (selectedIndex3 == -1) {
                            selectedIndex3 = 0;
                        }
                    }
                }
                // The popup opens only while the list has focus (highlightState 0).
                if (keyState == 2 || invokePopup) {
                    if (highlightState == 0) {
                        drawMode = confirmState;
                        scaleX = (5 * screenWidth) / 240;
                        scaleY = (5 * screenHeight) / 320;
                        dialogWidth = buttonWidth2;
                        dialogHeight = (Painter.getFontHeight(7) + ((5 * screenHeight) / 320)) * 3;
                        popName = "PropPop";
                        ChatModule.reset("PropPop", true);
                        // Categories 4, 0 and 6 get a fourth button, buttonLabels[9], which leads
                        // to amount entry. Every button is registered at 4/3 width: a buttonWidth2
                        // of 70 gives 93.
                        if (propCategory != 4 && propCategory != 0 && propCategory != 6) {
                            Button.register(buttonLabels[0], 7, 2940, 2940, "", buttonWidth2);
                            Button.register(buttonLabels[1], 7, 2943, 2943, "", buttonWidth2);
                            Button.register(buttonLabels[2], 7, 2938, 2938, "", buttonWidth2);
                            // An item with a zero count gets no buttonLabels[1] button. This popup
                            // is the only way into useState shown here, so the use confirmation is
                            // reached only with at least one item held.
                            if (itemCounts[selectedIndex3] > 0) {
                                if (ChatModule.create(popName, (screenWidth - dialogWidth) / 2, (screenHeight - dialogHeight) / 2, dialogWidth, dialogHeight) == 0) {
                                    ChatModule.addButton(popName, buttonLabels[1]);
                                    ChatModule.addButton(popName, buttonLabels[0]);
                                    ChatModule.addButton(popName, buttonLabels[2]);
                                }
                            } else {
                                int shortHeight = (Painter.getFontHeight(7) + ((5 * screenHeight) / 320)) * 3;
                                if (ChatModule.create(popName, (screenWidth - dialogWidth) / 2, (screenHeight - shortHeight) / 2, dialogWidth, shortHeight) == 0) {
                                    ChatModule.addButton(popName, buttonLabels[0]);
                                    ChatModule.addButton(popName, buttonLabels[2]);
                                }
                            }
                        } else {
                            // Four rows instead of three. With a font height of 16 on a 320-high
                            // screen this is (16 + 5) * 4 = 84.
                            int newDialogHeight = (Painter.getFontHeight(7) + ((5 * screenHeight) / 320)) * 4;
                            Button.register(buttonLabels[0], 7, 2940, 2940, "", (4 * buttonWidth2) / 3);
                            Button.register(buttonLabels[1], 7, 2943, 2943, "", (4 * buttonWidth2) / 3);
                            Button.register(buttonLabels[2], 7, 2938, 2938, "", (4 * buttonWidth2) / 3);
                            Button.register(buttonLabels[9], 7, 3315, 3315, "", (4 * buttonWidth2) / 3);
                            if (itemCounts[selectedIndex3] > 0) {
                                if (ChatModule.create(popName, (screenWidth - dialogWidth) / 2, (screenHeight - newDialogHeight) / 2, dialogWidth, newDialogHeight) == 0) {
                                    ChatModule.addButton(popName, buttonLabels[1]);
                                    ChatModule.addButton(popName, buttonLabels[9]);
                                    ChatModule.addButton(popName, buttonLabels[0]);
                                    ChatModule.addButton(popName, buttonLabels[2]);
                                }
                            } else {
                                int shortHeight = (Painter.getFontHeight(7) + ((5 * screenHeight) / 320)) * 3;
                                if (ChatModule.create(popName, (screenWidth - dialogWidth) / 2, (screenHeight - shortHeight) / 2, dialogWidth, shortHeight) == 0) {
                                    ChatModule.addButton(popName, buttonLabels[0]);
                                    ChatModule.addButton(popName, buttonLabels[2]);
                                }
                            }
                        }
                        nextState = -1;
                    } else if (highlightState == 1) {
                        durationMode = -1;
                        nextState = 0;
                    } else {
                        nextState = -1;
                    }
                } else {
                    nextState = -1;
                }
            }
        } else if (drawMode == useState) {
            String useName = "propuse";
            // These keys pick the dialog's two buttons directly: 131072 picks choice 0, the first
            // placed button, and 262144 picks choice 1.
            if (Input.isPressed(131072)) {
                Painter.playClick();
                ChatModule.selectIndex(useName, 0);
                Input.consume();
            } else if (Input.isPressed(262144)) {
                Painter.playClick();
                ChatModule.selectIndex(useName, 1);
                Input.consume();
            }
            // A reply ending in "2" means a button fired. For PropPop the button's label is the
            // reply minus that last character.
            String reply = ChatModule.poll(useName, 3);
            if (reply.endsWith("2")) {
                byte state = ChatModule.getChoice(useName);
                if (state == 0) {
                    // pendingCommand chooses the request to send. The return value tells the
                    // caller what to do next: 0 or 1 is passed back as the result, and -1 keeps
                    // this menu. 4623 and 4626 return 1 without sending anything.
                    if (pendingCommand == 4616) {
                        Painter.showWaiting(I18n.translate(878, "di_\u8054\u7f51\u4f7f\u7528\u4e2d", null));
                        sendItemUse(4616, targetId, itemIds[selectedIndex3], BuildingData.getSlotKey(cityIndex, slotIndex), (short) 1);
                        nextState = 0;
                    } else if (pendingCommand == 4621) {
                        sendBuildQueueAdd(targetId, BuildingData.getSlotKey(cityIndex, slotIndex));
                        Painter.showWaiting(I18n.translate(823, "di_\u8054\u7f51\u62c6\u9664\u5168\u90e8", null));
                        nextState = 1;
                    } else if (pendingCommand == 4635) {
                        GeneralPanel.requestGeneralList(GeneralPanel.panelMode);
                        Painter.showWaiting(I18n.translate(879, "di_\u8054\u7f51\u5c06\u9886\u5217\u8868", null));
                        nextState = -1;
                    } else if (pendingCommand == 4637) {
                        // selectedIndex3 indexes GoodsTable.getItemIds(3) directly here, as 4632
                        // and 4630 do with lists 5 and 4. The chooser must have been opened with
                        // that propCategory for the index to name the same item.
                        GeneralPanel.sendGeneralItemUse(pendingCommand, GeneralPanel.generalIds[GeneralPanel.selectedIndex2], GoodsTable.getItemIds(3)[selectedIndex3], 1);
                        Painter.showWaiting(I18n.translate(880, "di_\u8054\u7f51\u5c06\u9886\u6d17\u70b9", null));
                        nextState = -1;
                    } else if (pendingCommand == 4632) {
                        GeneralPanel.sendGeneralItemUse(pendingCommand, GeneralPanel.generalIds[GeneralPanel.selectedIndex2], GoodsTable.getItemIds(5)[selectedIndex3], 1);
                        Painter.showWaiting(I18n.translate(881, "di_\u8054\u7f51\u5c06\u9886\u52a0\u4f53", null));
                        nextState = -1;
                    } else if (pendingCommand == 4630) {
                        if (batchMode == 1) {
                            GeneralPanel.sendGeneralItemUse(pendingCommand, GeneralPanel.generalIds[GeneralPanel.selectedIndex2], GoodsTable.getItemIds(4)[selectedIndex3], inputAmount);
                        } else {
                            GeneralPanel.sendGeneralItemUse(pendingCommand, GeneralPanel.generalIds[GeneralPanel.selectedIndex2], GoodsTable.getItemIds(4)[selectedIndex3], 1);
                        }
                        Painter.showWaiting(I18n.translate(882, "di_\u8054\u7f51\u589e\u52a0\u7ecf\u9a8c", null));
                        nextState = 0;
                    } else if (pendingCommand == 4672) {
                        Painter.showWaiting(I18n.translate(883, "di_\u8054\u7f51\u52a0\u901f\u62db\u52df", null));
                        sendItemUse(pendingCommand, targetId, itemIds[selectedIndex3], BuildingData.getSlotKey(cityIndex, slotIndex), (short) 1);
                        nextState = 0;
                    } else if (pendingCommand == 4619) {
                        Painter.showWaiting(I18n.translate(884, "di_\u8054\u7f51\u79d1\u6280\u52a0\u901f", null));
                        sendItemUse(pendingCommand, targetId, itemIds[selectedIndex3], BuildingData.getSlotKey(cityIndex, slotIndex), (short) 1);
                        nextState = 0;
                    } else if (pendingCommand == 4623) {
                        nextState = 1;
                    } else if (pendingCommand == 4626) {
                        nextState = 1;
                    } else if (pendingCommand == 4612) {
                        Painter.showWaiting(I18n.translate(722, "di_\u63d0\u793a\u7cae\u98df\u589e\u4ea7", null));
                        requestFiefItemUse(pendingCommand, targetId, itemIds[selectedIndex3]);
                        nextState = 1;
                    } else if (pendingCommand == 4610) {
                        Painter.showWaiting(I18n.translate(723, "di_\u63d0\u793a\u94dc\u94b1\u589e\u4ea7", null));
                        requestFiefItemUse(pendingCommand, targetId, itemIds[selectedIndex3]);
                        nextState = 1;
                    } else if (pendingCommand == 4614) {
                        Painter.showWaiting(I18n.translate(736, "di_\u8054\u7f51\u589e\u52a0\u5efa\u7b51", null));
                        requestFiefItemUse(pendingCommand, targetId, itemIds[selectedIndex3]);
                        nextState = 1;
                    } else if (pendingCommand == 5412) {
                        Painter.showWaiting(I18n.translate(885, "di_\u8054\u7f51\u884c\u519b\u52a0\u901f", null));
                        BattleReset.useMarchItem(BattleReset.selectedMarch, itemIds[selectedIndex3]);
                        nextState = 0;
                    } else if (pendingCommand == 4418) {
                        Painter.showWaiting(I18n.translate(886, "di_\u8054\u7f51\u5f00\u542f\u72b6\u6001", null));
                        int length = EffectReset.fixedStatusIds.length;
                        // statusIds holds no entries for the fixed statuses at the head of
                        // roleStatusList. The list selection is shifted down by their count and
                        // must lie past them.
                        EffectReset.requestStatusUse((int) EffectReset.statusIds[CityIndex.getSelectedIndex("roleStatusList") - length], itemIds[selectedIndex3], EffectReset.roleId);
                        nextState = 0;
                    } else if (pendingCommand == 4650) {
                        Painter.showWaiting(I18n.translate(887, "di_\u8054\u7f51\u589e\u52a0\u72b6\u6001", null));
                        GeneralPanel.sendGeneralUseItem(GeneralPanel.generalIds[GeneralPanel.selectedIndex2], itemIds[selectedIndex3]);
                        nextState = 0;
                    } else if (pendingCommand == 4420) {
                        Painter.showWaiting(I18n.translate(888, "di_\u8054\u7f51\u6750\u6599\u5305", null));
                        EffectReset.useMaterialPack(itemIds[selectedIndex3]);
                        EffectReset.refresh(1);
                        nextState = 0;
                    } else if (pendingCommand == 4896) {
                        Painter.showWaiting(I18n.translate(889, "di_\u8054\u7f51\u9a71\u9010\u5c01\u5730", null));
                        PanelReset.requestExpel(EffectReset.targetRole, null, PanelReset.fiefIds[EffectReset.fiefIndex]);
                        nextState = 0;
                    } else {
                        nextState = 0;
                    }
                } else if (state == 1) {
                    // Choice 1 returns to the chooser and reloads the counts.
                    drawMode = 0;
                    refreshItemList();
                    nextState = -1;
                } else {
                    nextState = -1;
                }
            } else {
                nextState = -1;
            }
        } else if (drawMode == buyState) {
            // Results 0 and 1 both return to the chooser and reload the counts, so any change from
            // the purchase is shown.
            int ret = updateBuyDialog();
            if (ret == 1) {
                drawMode = 0;
                refreshItemList();
            } else if (ret == 0) {
                drawMode = 0;
                refreshItemList();
            } else if (ret == -1) {
                nextState = -1;
            }
        } else if (drawMode == confirmState) {
            String popName = "PropPop";
            // This key is a shortcut for buttonLabels[2], which only closes the popup.
            if (Input.isPressed(262144)) {
                Painter.playClick();
                ChatModule.selectButton(popName, buttonLabels[2]);
                Input.consume();
            }
            String reply = ChatModule.poll(popName, 3);
            if (reply.endsWith("2")) {
                String label = reply.substring(0, reply.length() - 1);
                // The popup is reset before any branch runs, so a branch can open a new dialog or
                // return to the chooser.
                ChatModule.reset(popName, true);
                if (label.equals(buttonLabels[0])) {
                    useMode = (byte) 0;
                    showMallList(itemIds[selectedIndex3]);
                    drawMode = 0;
                } else if (label.equals(buttonLabels[1])) {
                    // Item 80 can be used only when the selected march has at least 1200000 ms (20
                    // minutes) left. Otherwise a message is shown and the chooser returns.
                    if (itemIds[selectedIndex3] != 80 || WorldState.getRemainingMs(WorldState.getMarch(BattleReset.selectedMarch)) >= 1200000L) {
                        batchMode = 0;
                        drawMode = useState;
                        scaleX = (5 * screenWidth) / 240;
                        scaleY = (5 * screenHeight) / 320;
                        // The panel is shortened by two font-8 rows plus padding so it ends above
                        // the button row.
                        int dialogHeight = (Painter.getFontHeight(8) + scaleY) * 2;
                        popName = "propuse";
                        ChatModule.reset(popName, true);
                        Button.register(buttonLabels[3], 8, 2570, 2570, "", buttonWidth);
                        Button.register(buttonLabels[8], 8, 2547, 2547, "", buttonWidth);
                        int dialogX = Painter.areaX + 5;
                        int dialogY = (Painter.areaY + Painter.areaHeight) - 5;
                        if (ChatModule.getButtonCount(popName) == 0) {
                            ChatModule.placeButton(popName, buttonLabels[3], dialogX, dialogY - buttonHeight);
                            ChatModule.placeButton(popName, buttonLabels[8], (Painter.areaX + Painter.areaWidth) - 5 - buttonWidth, dialogY - buttonHeight);
                        }
                        panelWidth = Painter.areaWidth - (2 * scaleX);
                        panelHeight = ((Painter.areaY + Painter.areaHeight) - Painter.contentTop) - (3 * scaleY);
                        panelHeight -= dialogHeight;
                    } else {
                        Painter.showMessage(I18n.translate(16, "di_\u63d0\u793a\u4e0d\u80fd\u52a0\u901f1", null));
                        drawMode = 0;
                    }
                } else if (label.equals(buttonLabels[2])) {
                    drawMode = 0;
                } else if (label.equals(buttonLabels[9])) {
                    batchMode = 1;
                    drawMode = amountState;
                    // effectStr comes from StringBuffer.append, which writes "null" for a null
                    // string, so effectStr is never null. The useName fallback is used only when
                    // the effect is empty.
                    String useName = GoodsTable.getDescPrefix(itemIds[selectedIndex3]) + GoodsTable.getEffect(itemIds[selectedIndex3]);
                    String effectStr = new StringBuffer().append(GoodsTable.getEffect(itemIds[selectedIndex3])).append("").toString();
                    String effectDesc = I18n.translate(859, "re_\u4f7f\u7528\u6548\u679c", new String[][]{new String[]{"\u4f7f\u7528\u6548\u679c", effectStr}});
                    if (effectStr == null || effectStr.equals("")) {
                        effectDesc = useName;
                    }
                    String itemStr = I18n.translate(860, "di_\u8f93\u5165\u9053\u5177", null);
                    // number of items needed to cover the remaining time
                    int ihours = 0;
                    // Items needed is the remaining time divided by one item's duration, plus one.
                    // Even an exact multiple gets the extra item: 7200 s left with a {2, 0} item
                    // gives 7200/7200 + 1 = 2. Mode 0 takes the remaining time as returned, while
                    // modes 1 and 2 divide milliseconds by 1000. Mode 2 counts only duration[0]
                    // hours and ignores minutes.
                    if (durationMode == 0) {
                        long remaining = (long) BuildingData.getRemainingTime(selectedIndex2);
                        int[] duration = GoodsTable.getDuration(itemIds[selectedIndex3]);
                        ihours = (int) (remaining / ((duration[0] * 3600) + (duration[1] * 60))) + 1;
                    } else if (durationMode == 1) {
                        long remaining = (long) (BuildingData.getUpgradeRemainingMs(cityIndex, slotIndex) / 1000);
                        int[] duration = GoodsTable.getDuration(itemIds[selectedIndex3]);
                        ihours = (int) (remaining / ((duration[0] * 3600) + (duration[1] * 60))) + 1;
                    } else if (durationMode == 2) {
                        long remaining = (long) (BuildingData.getSectorRemainingMs(cityIndex, slotIndex)[sectorIndex] / 1000);
                        int[] duration = GoodsTable.getDuration(itemIds[selectedIndex3]);
                        ihours = (int) (remaining / (duration[0] * 3600)) + 1;
                    }
                    int maxAmount;
                    // ihours stays 0 only when durationMode is none of 0, 1 or 2, such as the -1
                    // set when leaving the chooser. The cap is then a flat 100.
                    if (ihours == 0) {
                        maxAmount = 100;
                    } else {
                        maxAmount = MathUtils.min(100, ihours);
                    }
                    // The upper bound is the smaller of the cap and the owned count, so the input
                    // can never ask for more items than are held. It starts at 1.
                    AlertScreen.showNumberInput(0L, MathUtils.min(maxAmount, itemCounts[selectedIndex3]), effectDesc, itemStr);
                    AlertScreen.setValue(1L);
                }
            }
        } else if (drawMode == amountState) {
            long ret2 = AlertScreen.pollInput();
            // -100 means cancelled and 0 or more is the entered amount. Any other negative value
            // keeps the input open.
            if (ret2 == -100) {
                drawMode = 0;
            } else if (ret2 >= 0) {
                inputAmount = (int) ret2;
                if (propCategory == 0) {
                    // The count is checked again before sending, and the amount is cast to short
                    // for sendItemUse. Categories 0 and 6 return 0 at once. Every other category
                    // sends through the general-item path with the category-4 list and falls
                    // through to return -1.
                    if (itemCounts[selectedIndex3] >= inputAmount) {
                        Painter.showWaiting(I18n.translate(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null));
                        sendItemUse(pendingCommand, targetId, itemIds[selectedIndex3], BuildingData.getSlotKey(cityIndex, slotIndex), (short) inputAmount);
                        return 0;
                    } else {
                        Painter.showMessage("\u60a8\u62e5\u6709\u7684\u9c81\u516c\u6570\u91cf\u4e0d\u591f!");
                    }
                } else if (propCategory == 6) {
                    if (itemCounts[selectedIndex3] >= inputAmount) {
                        Painter.showWaiting(I18n.translate(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null));
                        sendItemUse(pendingCommand, targetId, itemIds[selectedIndex3], BuildingData.getSlotKey(cityIndex, slotIndex), (short) inputAmount);
                        return 0;
                    } else {
                        Painter.showMessage("\u60a8\u62e5\u6709\u7684\u62db\u52df\u4ee4\u6570\u91cf\u4e0d\u591f!");
                    }
                } else if (itemCounts[selectedIndex3] >= inputAmount) {
                    Painter.showWaiting(I18n.translate(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null));
                    GeneralPanel.sendGeneralItemUse(pendingCommand, GeneralPanel.generalIds[GeneralPanel.selectedIndex2], GoodsTable.getItemIds(4)[selectedIndex3], inputAmount);
                } else {
                    Painter.showMessage(I18n.translate(857, "di_\u63d0\u793a\u5175\u4e66\u6570\u91cf", null));
                }
            }
        }
        return nextState;
    }

    static void drawItemMenu() {
        String popName;
        if (drawMode == 0) {
            drawPropChooser();
        } else if (drawMode == useState) {
            Dialog.drawBackground((short) 2740);
            int x = Painter.areaX + scaleX;
            int y = Painter.contentTop + scaleY;
            Painter.drawFrame(5, x, y, panelWidth, panelHeight);
            y += scaleY + 5;
            int textX = x + scaleX;
            Fonts.drawImage(2488, textX, y, 0);
            y += (scaleY + 5) + Fonts.getImageHeight(2488, 0);
            Painter.drawTitleBar(textX - (scaleY + 5) - 4, y, 10, panelWidth - 4, "", false);
            y += scaleY + Painter.getFontHeight(10);
            TextMetrics.setColor(5242587);
            TextMetrics.drawWrapped(GoodsTable.getEffect(itemIds[selectedIndex3]), textX, y, textX, y, panelWidth - (2 * scaleX), panelHeight);
            // With no effect text, the confirmation line takes the effect's place at the top.
            // Otherwise it sits two lines above the bottom of the panel.
            if (GoodsTable.getEffect(itemIds[selectedIndex3]).equals("")) {
                TextMetrics.drawString(I18n.translate(890, "re_\u786e\u5b9a\u4f7f\u7528", new String[][]{new String[]{"\u9053\u5177\u540d\u79f0", new StringBuffer().append(itemNames[selectedIndex3]).append("").toString()}}), textX, y, 0);
            } else {
                TextMetrics.drawString(I18n.translate(890, "re_\u786e\u5b9a\u4f7f\u7528", new String[][]{new String[]{"\u9053\u5177\u540d\u79f0", new StringBuffer().append(itemNames[selectedIndex3]).append("").toString()}}), textX, Painter.contentTop + panelHeight - scaleY - (2 * TextMetrics.getLineHeight()), 0);
            }
            popName = "propuse";
            ChatModule.draw(popName, true, true);
        } else if (drawMode == buyState) {
            drawBuyDialog();
        } else if (drawMode == confirmState) {
            drawPropChooser();
            popName = "PropPop";
            // The frame extends 4 * scaleX past each side of the popup bounds and 2 * scaleY past
            // the top and bottom.
            Painter.drawFrame(4, ChatModule.getBounds(popName)[0] - (4 * scaleX), ChatModule.getBounds(popName)[1] - (2 * scaleY), ChatModule.getBounds(popName)[2] + (8 * scaleX), ChatModule.getBounds(popName)[3] + (4 * scaleY));
            ChatModule.draw(popName, true, true);
        } else if (drawMode == amountState) {
            AlertScreen.draw();
        }
    }

    /**
     * This rebuilds the counts, icons, names and descriptions in step with itemIds. It also
     * returns focus to the list. It still runs when itemIds is null, but then no rows are added.
     */
    static void refreshItemList() {
        if (itemIds != null) {
            itemCounts = new int[itemIds.length];
            itemImageIds = new short[itemIds.length];
            itemNames = new String[itemIds.length];
            itemDescs = new String[itemIds.length];
            for (int j = 0; j < itemIds.length; j++) {
                itemCounts[j] = ResourceSync.getCount((long) itemIds[j]);
                itemNames[j] = GoodsTable.getName(itemIds[j]);
                itemImageIds[j] = GoodsTable.getIconId(itemIds[j]);
                itemDescs[j] = new StringBuffer().append(GoodsTable.getDescPrefix(itemIds[j])).append(GoodsTable.getEffect(itemIds[j])).toString();
            }
        }
        int y;
        highlightState = 0;
        scaleX = (5 * screenWidth) / 240;
        panelWidth = Painter.areaWidth - (2 * scaleX);
        // The list is 15 px narrower than the content area minus its margins.
        panelWidth -= 15;
        y = (Painter.areaY + Painter.areaHeight) - Painter.contentTop;
        // Here scaleY uses /240, not the /320 the dialogs use: 6 rather than 5 on a 320-high
        // screen. The dialog paths recompute it before use.
        scaleY = (5 * screenHeight) / 240;
        panelHeight = y;
        panelHeight -= Painter.getFontHeight(8);
        panelHeight -= 4 * scaleY;
        // row height: two text lines plus padding, at least 55
        y = (TextMetrics.getLineHeight() << 1) + 4;
        if (y < 55) {
            y = 55;
        }
        short[] screenRect = new short[]{(short) (Painter.areaX + scaleX), (short) (Painter.contentTop + scaleY), (short) panelWidth, (short) panelHeight};
        // Rows are added only when create returns 0 and ids are loaded, one row per item.
        CityIndex.clear("chooseprop");
        int ret = CityIndex.create("chooseprop", screenRect);
        if (ret == 0 && itemIds != null) {
            for (int j = 0; j < itemIds.length; j++) {
                CityIndex.addRow("chooseprop", y);
            }
        }
    }

}
