package unnamed;

public final class GeneralPanel {

    // === 状态字段 ===
    private static int screenWidth = Utils.getScreenWidth();
    private static int screenHeight = Utils.getScreenHeight();
    private static int panelOffsetX = 0;
    private static int panelOffsetY = 0;
    private static int buttonHeight = Painter.getButtonHeight(8);
    private static int buttonWidth = 40 + 2 * unnamed.GeneralPanel.textPadding;
    private static int wideButtonWidth = 60 + 2 * unnamed.GeneralPanel.textPadding;
    static byte mode = 0;
    private static byte activeSlot;
    public static long[] generalIds;
    private static int[][] cachedRects;
    private static long[] itemIds;
    private static short[] costValues;
    private static byte[] byteBuffer;
    static long lastTick;
    static byte phase;
    private static boolean state_flag = false;
    static int selectedIndex2;
    private static int netRequestInterval;
    private static boolean state_flag_1;
    public static byte panelType;
    private static int TrainType;
    private static int GeneralDetailControl = 2;
    private static short[] panelRect = new short[4];
    private static short[] listRect = new short[4];
    private static short[] infoRect = new short[4];
    private static short[] backButtonRect = new short[4];
    private static short[] buttonWidths = new short[4];
    private static short[] attackRect = new short[4];
    private static short[] buttonAlpha = new short[4];
    private static short[] buttonFlags = new short[4];
    private static short[] buttonHover = new short[4];
    private static int loadedCount;
    private static int m_iAttributeIndex = 0;
    private static short[][][] pageImages = new short[10][][];
    private static short[][][] pageIcons = new short[10][][];
    private static String UI_ATTRIBUTE = "Itemlist_attribute";
    private static String selectedCommand;
    private static String UI_GENERALSTATE = "generalstateinfo";
    private static int practiceOption;
    private static long practiceCost;
    private static long practiceDuration;
    private static int[] armorButtons;
    private static int[] accessoryButtons;
    private static int[] armySelectButtons;
    private static byte armyFocus = 0;
    private static int addSoldierSelect;
    private static byte[] loadedArmyList;
    private static short[] equipTopRect;
    private static short[] equipLeftRect;
    private static short[] equipRightRect;
    private static short[] equipBottomRect;
    private static byte equipFocus;
    private static long[] equipIds;
    private static long equipGeneralId;
    private static byte equipViewMode;
    private static int[][] growUpRects;
    private static int growUpCount;
    private static int growUpFocus;
    private static boolean state_flag_2;
    private static short savedValue;

    /**
     * Runs one frame of input for the general detail panel. It returns 0 when the panel should
     * close: when netRequestInterval is negative, or when confirm lands on focus 5. Every other
     * path returns -1, including the frames spent waiting for the help dialog.
     */
    private static int handleInput2() {
        // 说明框打开中：等待其关闭
        if (state_flag_2) {
            // The help dialog opened from the grow-up tab swallows all input. Each frame returns
            // -1 until the dialog reports state 0, and only then is the flag dropped.
            if (HelpDialog.getState() == 0) {
                state_flag_2 = false;
            }
            return -1;
        }

        int confirmPressed = 0;
        final int dialogType = Painter.getDialogResult();

        // A negative netRequestInterval closes the panel before any input or tab logic runs. The
        // check is reached only when no help dialog is pending.
        if (netRequestInterval < 0) {
            return 0;
        }

        // === 无提示框时处理输入 ===
        if (dialogType == 0) {
            // Tab 3 has a single extra button, which focuses 2. Tab 4 has none. The other tabs map
            // their three buttons to focus 2, 3 and 4, and focus 4 is refused in mode 2.
            if (TrainType == 3) {
                if (Input.isClickedIn(1, buttonFlags[0], buttonFlags[1], buttonFlags[2], buttonFlags[3])) {
                    Painter.clickFeedback();
                    GeneralDetailControl = 2;
                    Input.clear();
                }
            } else if (TrainType != 4) {
                if (Input.isClickedIn(1, buttonAlpha[0], buttonAlpha[1], buttonAlpha[2], buttonAlpha[3])) {
                    Painter.clickFeedback();
                    GeneralDetailControl = 2;
                    Input.clear();
                } else if (Input.isClickedIn(1, buttonWidths[0], buttonWidths[1], buttonWidths[2], buttonWidths[3])) {
                    Painter.clickFeedback();
                    GeneralDetailControl = 3;
                    Input.clear();
                } else if (Input.isClickedIn(1, attackRect[0], attackRect[1], attackRect[2], attackRect[3]) && mode != 2) {
                    Painter.clickFeedback();
                    GeneralDetailControl = 4;
                    Input.clear();
                }
            }

            // 通用按钮
            if (Input.isClickedIn(1, backButtonRect[0], backButtonRect[1], backButtonRect[2], backButtonRect[3])) {
                Painter.clickFeedback();
                GeneralDetailControl = 0;
                Input.clear();
            } else if (Input.isClickedIn(1, buttonHover[0], buttonHover[1], buttonHover[2], buttonHover[3])) {
                ServerAddress.lastSelection = -1;
                Painter.clickFeedback();
                GeneralDetailControl = 5;
                Input.clear();
            } else if (Input.isPressed(262144)) {
                Painter.clickFeedback();
                GeneralDetailControl = 5;
                Input.clear();
            } else if (Input.isPressed(131072)) {
                Painter.clickFeedback();
                GeneralDetailControl = 2;
                Input.clear();
            } else {
                // 键盘焦点切换（带页签特判）
                if (GeneralDetailControl != 1) {
                    // Tab 3 has no buttons at focus 3 and 4, so forward from 2 jumps to 5 and back
                    // from 5 returns to 2.
                    if (TrainType == 3) {
                        if (Input.isPressed(2)) {
                            if (GeneralDetailControl == 2) {
                                GeneralDetailControl = 5;
                            } else if (GeneralDetailControl < 5) {
                                GeneralDetailControl++;
                            }
                            Input.clear();
                        } else if (Input.isPressed(1)) {
                            if (GeneralDetailControl == 5) {
                                GeneralDetailControl = 2;
                            } else if (GeneralDetailControl > 0) {
                                GeneralDetailControl--;
                            }
                            Input.clear();
                        }
                    } else if (TrainType == 4) {
                        if (Input.isPressed(2)) {
                            if (GeneralDetailControl == 0) {
                                GeneralDetailControl = 1;
                            }
                            Input.clear();
                        } else if (Input.isPressed(1)) {
                            if (GeneralDetailControl == 5) {
                                GeneralDetailControl = 1;
                            }
                            Input.clear();
                        }
                    } else if (Input.isPressed(2)) {
                        if (mode == 2 && GeneralDetailControl == 3) {
                            GeneralDetailControl = 5;
                        } else if (GeneralDetailControl < 5) {
                            GeneralDetailControl++;
                        }
                        Input.clear();
                    } else if (Input.isPressed(1)) {
                        if (mode == 2 && GeneralDetailControl == 5) {
                            GeneralDetailControl = 3;
                        } else if (GeneralDetailControl > 0) {
                            GeneralDetailControl--;
                        }
                        Input.clear();
                    }
                    if (Input.isPressed(65536)) {
                        confirmPressed = 1;
                        Input.clear();
                    }
                } else if (TrainType == 4 && Input.isPressed(65536)) {
                    confirmPressed = 1;
                    Input.clear();
                }

                // The tab bar is updated after the focus keys. Tab content runs only when the tab
                // did not change this frame. A change re-initialises the new tab instead.
                int previousTab = TrainType;
                TabBar.update("general_labelname", 3);
                TrainType = TabBar.getSelected("general_labelname");
                // Each tab handler yields -1 to keep focus, 0 to leave the content backwards, 2 to
                // leave it forwards, or 1 to stay in the content.
                int nextControl = GeneralDetailControl;
                if (previousTab == TrainType) {
                    if (TrainType == 0) {
                        int result;
                        attributeTab: {
                            if (mode == 2) {
                                // List return codes: -1 leaves back, the item count means moving
                                // past the last row, and a value of 10000 or more is a click on
                                // row value-10000. A value of -100 or less is a focus move to row
                                // -value-100, so -103 means row 3.
                                if ((m_iAttributeIndex = CityIndex.update(UI_ATTRIBUTE, 3)) == -1) {
                                    Input.clear();
                                    result = 0;
                                } else if (m_iAttributeIndex == CityIndex.getItemCount(UI_ATTRIBUTE)) {
                                    Input.clear();
                                    result = 2;
                                } else if (m_iAttributeIndex >= 10000) {
                                    m_iAttributeIndex -= 10000;
                                    Input.clear();
                                    result = 1;
                                } else if (m_iAttributeIndex <= -100) {
                                    m_iAttributeIndex = -m_iAttributeIndex - 100;
                                    Input.clear();
                                    result = 1;
                                } else {
                                    Input.clear();
                                    result = -1;
                                }
                            } else {
                                // 按列表滚动位置修正各格子的纵坐标
                                short[][][] adjustedPages = new short[pageImages.length][][];
                                short listTop = CityIndex.getLayout(UI_ATTRIBUTE)[4];
                                for (int page = 0; page < pageImages.length; page++) {
                                    adjustedPages[page] = new short[pageImages[page].length][2];
                                    for (int cell = 0; cell < pageImages[page].length; cell++) {
                                        adjustedPages[page][cell][1] = (short) (pageImages[page][cell][1] - listTop);
                                        adjustedPages[page][cell][0] = pageImages[page][cell][0];
                                    }
                                }
                                // loadedCount is a flat cell index across all rows. Back at cell 0
                                // leaves the content, and forward at cell 12 leaves it forward.
                                if (loadedCount == 0) {
                                    if (Input.isPressed(1)) {
                                        result = 0;
                                        break attributeTab;
                                    }
                                } else if (loadedCount == 12 && Input.isPressed(2)) {
                                    result = 2;
                                    break attributeTab;
                                }
                                int previousLoaded = loadedCount;
                                // Grid codes mirror the list codes. 100 or more is a click on cell
                                // value-100, and -100 or less is a focus move to cell -value-100,
                                // so -105 means cell 5.
                                if ((loadedCount = Painter.updateGridFocus(loadedCount, adjustedPages, pageIcons, 0, 1, 3)) >= 100) {
                                    loadedCount -= 100;
                                    handleSlotClick();
                                } else {
                                    if (loadedCount <= -100) {
                                        // The list row is synced only when findRowIndex gives a
                                        // row from 0 to 9, matching the ten entries of pageImages.
                                        if ((m_iAttributeIndex = findRowIndex(loadedCount = -loadedCount - 100, pageImages)) < 10 && m_iAttributeIndex != -1) {
                                            CityIndex.select(UI_ATTRIBUTE, m_iAttributeIndex);
                                        }
                                        result = 1;
                                        break attributeTab;
                                    }
                                    // Re-selecting the row only when the cell actually changed
                                    // keeps the list from being reset every frame.
                                    if (previousLoaded != loadedCount && (m_iAttributeIndex = findRowIndex(loadedCount, pageImages)) < 10 && m_iAttributeIndex != -1) {
                                        CityIndex.select(UI_ATTRIBUTE, m_iAttributeIndex);
                                    }
                                }
                                int listResult;
                                // A row focused in the list moves the grid focus to that row's
                                // first cell, which is the sum of the earlier row lengths. With
                                // rows of 4 and 3 cells, row 2 starts at cell 7.
                                if ((listResult = CityIndex.update(UI_ATTRIBUTE, 2)) <= -100) {
                                    int row;
                                    m_iAttributeIndex = row = -listResult - 100;
                                    // 焦点移到该行的第一个格子
                                    int sum = 0;
                                    for (int page = 0; page < row; page++) {
                                        sum += pageImages[page].length;
                                    }
                                    loadedCount = sum;
                                    Painter.resetGridFocus();
                                    result = 1;
                                } else {
                                    result = -1;
                                }
                            }
                        }
                        nextControl = result;
                    } else if (TrainType == 1) {
                        String listName = "Infopanel_State";
                        int result;
                        infoTab: {
                            if (mode == 2) {
                                int boxResult;
                                // In mode 2 the tab is read-only text. A box result of 1 leaves
                                // back and 2 leaves forward.
                                result = (boxResult = TextBox.update(listName, 3)) == 1 ? 0 : boxResult == 2 ? 2 : -1;
                            } else {
                                byte selected = MenuList.getSelectedIndex(listName);
                                // While state_flag_1 is set, the info panel is rebuilt every frame
                                // for the selected row.
                                if (state_flag_1) {
                                    updateInfoPanel(0, selected);
                                }
                                int boxResult;
                                // Scrolling off the text box leaves the content only from the last
                                // menu row (forward) or the first row (back). Other rows keep
                                // focus.
                                if ((boxResult = TextBox.update(UI_GENERALSTATE, 3)) == 2) {
                                    if (selected == MenuList.getCount(listName) - 1) {
                                        result = 2;
                                        break infoTab;
                                    }
                                } else if (boxResult == 1 && selected == 0) {
                                    result = 0;
                                    break infoTab;
                                }
                                if (selected == 0) {
                                    if (Input.isPressed(1)) {
                                        Input.clear();
                                        result = 0;
                                        break infoTab;
                                    }
                                } else if (selected == MenuList.getCount(listName) - 1 && Input.isPressed(2)) {
                                    Input.clear();
                                    result = 2;
                                    break infoTab;
                                }
                                if (Painter.getDialogResult() == 0) {
                                    // 命令名末尾的数字决定处理方式
                                    String command;
                                    if ((command = MenuList.handle(listName, 3)).endsWith("2")) {
                                        selectedCommand = command.substring(0, command.length() - 1);
                                        handleCommand();
                                        result = -1;
                                    } else if (command.endsWith("1")) {
                                        selectedCommand = command.substring(0, command.length() - 1);
                                        result = 1;
                                    } else {
                                        result = -1;
                                    }
                                } else {
                                    result = -1;
                                }
                            }
                        }
                        nextControl = result;
                    } else if (TrainType == 2) {
                        // selectedIndex2 must index generalIds. The registry index can differ from
                        // it.
                        int generalIndex = GeneralRegistry.indexOf(activeSlot, generalIds[selectedIndex2]);
                        int result;
                        armyTab: {
                            // While the general's train state is non-zero the army controls are
                            // inert. Focus 0 is pushed to 1 so the panel cannot leave backwards.
                            if (GeneralRegistry.getTrainState(activeSlot, generalIndex) != 0) {
                                if (GeneralDetailControl == 0) {
                                    GeneralDetailControl = 1;
                                }
                                result = -1;
                            } else {
                                int addPressed = 0;
                                if (Input.isClickedIn(1, armorButtons[0], armorButtons[1], armorButtons[2], armorButtons[3])) {
                                    Painter.clickFeedback();
                                    armyFocus = 0;
                                    Input.clear();
                                    result = 1;
                                } else if (Input.isClickedIn(1, accessoryButtons[0], accessoryButtons[1], accessoryButtons[2], accessoryButtons[3])) {
                                    Painter.clickFeedback();
                                    armyFocus = 1;
                                    Input.clear();
                                    result = 1;
                                } else if (Input.isClickedIn(1, armySelectButtons[0], armySelectButtons[1], armySelectButtons[2], armySelectButtons[3])) {
                                    Painter.clickFeedback();
                                    armyFocus = 2;
                                    Input.clear();
                                    result = 1;
                                } else {
                                    // armyFocus 0 to 2 are the three buttons and 3 is the
                                    // add-soldier list. Forward into an empty list is refused:
                                    // focus stays 2 and the content is left forwards.
                                    if (GeneralDetailControl == 1 && armyFocus != 3) {
                                        if (Input.isPressed(2)) {
                                            if (armyFocus < 3) {
                                                armyFocus++;
                                            }
                                            if (loadedArmyList.length == 0 && armyFocus == 3) {
                                                armyFocus = 2;
                                                result = 2;
                                                break armyTab;
                                            }
                                            Input.resetKeys();
                                        } else if (Input.isPressed(1)) {
                                            // Back from the first button leaves the content
                                            // instead of going below 0.
                                            if (armyFocus <= 0) {
                                                result = 0;
                                                break armyTab;
                                            }
                                            armyFocus--;
                                            Input.resetKeys();
                                        } else if (Input.isHeld(65536)) {
                                            Input.clear();
                                            addPressed = 1;
                                        }
                                    }
                                    // The list is updated when it has focus. On channels other
                                    // than "005" it is also updated every frame in passive mode 2.
                                    if (GeneralDetailControl == 1 && armyFocus == 3 || !PlatformInfo.getChannel().equals("005")) {
                                        addSoldierSelect = CityIndex.update("itemlist_addso", GeneralDetailControl == 1 && armyFocus == 3 ? 3 : 2);
                                        if (loadedArmyList.length == 0 && armyFocus == 3 && TrainType == 1) {
                                            if (GeneralDetailControl == 1 && armyFocus == 3) {
                                                armyFocus = 2;
                                            }
                                        } else if (addSoldierSelect == -1) {
                                            if (GeneralDetailControl == 1 && armyFocus == 3) {
                                                armyFocus = 2;
                                            }
                                        } else {
                                            // Moving past the last soldier row leaves the content
                                            // forwards. A click (10000 or more) adds soldiers, and
                                            // a focus move (-100 or less) puts armyFocus on the
                                            // list.
                                            if (addSoldierSelect == loadedArmyList.length && loadedArmyList.length > 0) {
                                                result = 2;
                                                break armyTab;
                                            }
                                            if (addSoldierSelect >= 10000) {
                                                addSoldierSelect -= 10000;
                                                addSoldiersToArmy();
                                            } else if (addSoldierSelect <= -100) {
                                                addSoldierSelect = -addSoldierSelect - 100;
                                                armyFocus = 3;
                                                result = 1;
                                                break armyTab;
                                            }
                                        }
                                    }
                                    if (addPressed != 0) {
                                        addSoldiersToArmy();
                                    }
                                    result = -1;
                                }
                            }
                        }
                        nextControl = result;
                    } else if (TrainType == 3) {
                        // 装备页：四个装备位
                        int result;
                        // The four slot rects map to equipFocus 0 to 3 (top, left, right, bottom),
                        // and a click also enters content focus.
                        if (Input.isClickedIn(1, equipTopRect[0], equipTopRect[1], equipTopRect[2], equipTopRect[3])) {
                            GeneralDetailControl = 1;
                            equipFocus = 0;
                            Painter.clickFeedback();
                            Input.clear();
                            result = -1;
                        } else if (Input.isClickedIn(1, equipLeftRect[0], equipLeftRect[1], equipLeftRect[2], equipLeftRect[3])) {
                            GeneralDetailControl = 1;
                            equipFocus = 1;
                            Painter.clickFeedback();
                            Input.clear();
                            result = -1;
                        } else if (Input.isClickedIn(1, equipRightRect[0], equipRightRect[1], equipRightRect[2], equipRightRect[3])) {
                            GeneralDetailControl = 1;
                            equipFocus = 2;
                            Painter.clickFeedback();
                            Input.clear();
                            result = -1;
                        } else if (Input.isClickedIn(1, equipBottomRect[0], equipBottomRect[1], equipBottomRect[2], equipBottomRect[3])) {
                            GeneralDetailControl = 1;
                            equipFocus = 3;
                            Painter.clickFeedback();
                            Input.clear();
                            result = -1;
                        } else if (Input.isPressed(2)) {
                            // Keys walk the slots in order. Past slot 3 leaves forwards and before
                            // slot 0 leaves backwards.
                            if (equipFocus >= 3) {
                                result = 2;
                            } else {
                                equipFocus++;
                                result = -1;
                            }
                        } else if (Input.isPressed(1)) {
                            if (equipFocus <= 0) {
                                result = 0;
                            } else {
                                equipFocus--;
                                result = -1;
                            }
                        } else {
                            if (Input.isPressed(65536)) {
                                Input.clear();
                                startEquipUpgrade();
                            }
                            result = -1;
                        }
                        nextControl = result;
                    } else if (TrainType == 4) {
                        // 培养页：读取输入的培养次数
                        String countText;
                        // Typed text is taken only if it is numeric, differs from the current
                        // count and has at most 3 characters. It is then clamped to 1 through
                        // Config 286, and to at most 99. For example "150" with a limit of 200
                        // gives 99. A limit below 1 gives 1.
                        if (!(countText = Input.getText("GrowUpInput_Count")).equals("") && Utils.isNumeric(countText)
                                && !countText.equals(new StringBuffer().append("").append(growUpCount).toString()) && countText.length() < 4) {
                            int count;
                            if ((count = Utils.parseInt(countText)) < 1) {
                                growUpCount = 1;
                            } else if (count > Config.getValue(286L)) {
                                growUpCount = MathUtil.max(1, Config.getValue(286L));
                            } else {
                                growUpCount = count;
                            }
                            growUpCount = MathUtil.min(growUpCount, 99);
                            Input.closeText("GrowUpInput_Count");
                        }
                        if (Input.isPressed(2)) {
                            // growUpFocus runs 0 to 4. Stepping past either end moves panel focus
                            // out, to 5 or to 0, and keeps growUpFocus at the edge.
                            if (++growUpFocus > 4) {
                                growUpFocus = 4;
                                GeneralDetailControl = 5;
                            }
                            Input.clear();
                        } else if (Input.isPressed(1)) {
                            if (--growUpFocus < 0) {
                                growUpFocus = 0;
                                GeneralDetailControl = 0;
                            }
                            Input.clear();
                        } else if (Input.isTappedIn(1, growUpRects[1][0], growUpRects[1][1], growUpRects[1][2], growUpRects[1][3])) {
                            growUpFocus = 0;
                            Painter.clickFeedback();
                            Input.clear();
                        } else if (Input.isTappedIn(1, growUpRects[2][0], growUpRects[2][1], growUpRects[2][2], growUpRects[2][3])) {
                            growUpFocus = 1;
                            Painter.clickFeedback();
                            Input.clear();
                        } else if (Input.isTappedIn(1, growUpRects[3][0], growUpRects[3][1], growUpRects[3][2], growUpRects[3][3])) {
                            growUpFocus = 2;
                            Painter.clickFeedback();
                            Input.clear();
                        } else if (Input.isTappedIn(1, growUpRects[4][0], growUpRects[4][1], growUpRects[4][2], growUpRects[4][3])) {
                            growUpFocus = 3;
                            Painter.clickFeedback();
                            Input.clear();
                        } else if (Input.isTappedIn(1, growUpRects[5][0], growUpRects[5][1], growUpRects[5][2], growUpRects[5][3])) {
                            growUpFocus = 4;
                            Painter.clickFeedback();
                            Input.clear();
                        }
                        // This tab changes panel focus directly, so it never hands back a result.
                        nextControl = -1;
                    }
                    if (nextControl != -1) {
                        GeneralDetailControl = nextControl;
                    }
                } else {
                    // 页签切换：初始化新页签
                    GeneralDetailControl = 2;
                    if (TrainType == 0) {
                        initAttributeTab();
                    } else if (TrainType == 1) {
                        String listName = "Infopanel_State";
                        String[] commandNames = {"addExp", "addLoyal", "addEnergy", "callback", "opencommand", "commanddelay"};
                        MenuList.init(listName, true);
                        Buttons.create(commandNames[0], 8, 2580, 2580, "\u589e\u52a0", buttonWidth);
                        Buttons.create(commandNames[1], 8, 2650, 2650, "\u63d0\u5347", buttonWidth);
                        Buttons.create(commandNames[2], 8, 2562, 2562, "\u52a0\u4f53", buttonWidth);
                        Buttons.create(commandNames[3], 8, 2912, 2912, "\u53ec\u56de", buttonWidth);
                        Buttons.create(commandNames[4], 8, 2566, 2566, "\u5f00\u542f", buttonWidth);
                        Buttons.create(commandNames[5], 8, 2579, 2579, "\u5ef6\u671f", buttonWidth);
                        updateInfoPanel(0, 0);
                        if (mode == 2) {
                            TextBox.reset(listName);
                            // Both text boxes leave one button row free at the bottom. The mode 2
                            // box holds 13 text lines, and the other holds 5 help lines plus
                            // padding.
                            TextBox.setBounds(listName, new short[]{infoRect[0], infoRect[1], infoRect[2], (short) (infoRect[3] - Painter.getButtonHeight(8))});
                            TextBox.setContentSize(listName, infoRect[2], 13 * TextMetrics.lineHeight());
                        } else {
                            TextBox.reset(UI_GENERALSTATE);
                            short[] bounds = {infoRect[0], infoRect[1], infoRect[2], (short) (infoRect[3] - Painter.getButtonHeight(8))};
                            TextBox.setBounds(UI_GENERALSTATE, bounds);
                            TextBox.setContentSize(UI_GENERALSTATE, infoRect[2], 5 * HelpDialog.lineHeight + HelpDialog.padding);
                        }
                    } else if (TrainType == 2) {
                        initArmyTab();
                    } else if (TrainType == 3) {
                        int frameWidth = ImageStore.getWidth(2119, 0);
                        int frameHeight = ImageStore.getHeight(2119, 0);
                        // Screens shorter than 320 shrink the frame to the list height minus 30
                        // and pin it to the top of the info area.
                        if (screenHeight < 320) {
                            frameHeight = listRect[3] - 30;
                        }
                        int slotWidth = ImageStore.getWidth(2121, 0);
                        int slotHeight = ImageStore.getHeight(2121, 0);
                        int frameX = (screenWidth - frameWidth) / 2;
                        int frameY = infoRect[1] + (infoRect[3] - frameHeight) / 2;
                        if (screenHeight < 320) {
                            frameY = infoRect[1];
                        }
                        // Slots are placed by fixed fractions of the frame. Right is flush right
                        // and bottom is centred and flush bottom. With a frame width of 240 and a
                        // slot width of 48, bottom sits at frameX+96.
                        equipTopRect = new short[]{(short) (frameX + frameWidth / 3), (short) frameY, (short) slotWidth, (short) slotHeight};
                        equipLeftRect = new short[]{(short) (frameX + frameWidth / 5), (short) (frameY + frameHeight / 3), (short) slotWidth, (short) slotHeight};
                        equipRightRect = new short[]{(short) (frameX + frameWidth - slotWidth), (short) (frameY + frameHeight / 2), (short) slotWidth, (short) slotHeight};
                        equipBottomRect = new short[]{(short) (frameX + (frameWidth - slotWidth) / 2), (short) (frameY + frameHeight - slotHeight), (short) slotWidth, (short) slotHeight};
                        equipFocus = 0;
                        equipGeneralId = generalIds[selectedIndex2];
                        // 无缓存时向服务器请求装备信息
                        if ((equipIds = GeneralRegistry.getEquipIds(generalIds[selectedIndex2])) == null) {
                            long generalId = generalIds[selectedIndex2];
                            String key = "reqGeneralEquipInfo";
                            BinaryStore.begin("reqGeneralEquipInfo");
                            BinaryStore.writeLong(key, generalId);
                            byte[] reqData = BinaryStore.getBytes(key);
                            BinaryStore.free(key);
                            NetSender.send((short) 4688, reqData);
                        }
                    } else if (TrainType == 4) {
                        GeneralDetailControl = 1;
                        // Four text lines and one image height are taken from the info height, and
                        // the rest is split into 6 gaps. 200-64-40 over 6 gives 16 with 16-pixel
                        // lines and a 40-pixel image. Row y then starts 4 gaps, the image and 2
                        // lines below the top.
                        int rowGap = (infoRect[3] - (TextMetrics.lineHeight() << 2) - ImageStore.getHeight(10099, 0)) / 6;
                        int arrowWidth = ImageStore.getWidth(2089, 0);
                        int arrowHeight = ImageStore.getHeight(2089, 0);
                        int rowY = infoRect[1] + (rowGap << 2) + ImageStore.getHeight(10099, 0) + 2 * TextMetrics.lineHeight();
                        int labelWidth = TextMetrics.stringWidth(TextRes.get(2436, "di_\u4fdd\u5e95\u6b21\u6570", null));
                        int inputWidth = TextMetrics.stringWidth("\u56db\u4e2a\u5b57\u5927\u52a0\u4e00") + 10;
                        int inputHeight = Painter.getButtonHeight(11);
                        // Rect order: count field, minus arrow, input box, plus arrow, left bottom
                        // button, centred bottom button. This order must match the tap mapping and
                        // the focus actions.
                        growUpRects = new int[][]{{infoRect[0] + 15 + labelWidth + arrowWidth, rowY, inputWidth, inputHeight},
                                {infoRect[0] + 10 + labelWidth, rowY + TextMetrics.lineHeight() + rowGap, arrowWidth, arrowHeight},
                                {infoRect[0] + 15 + labelWidth + arrowWidth, rowY + TextMetrics.lineHeight() + rowGap + (inputHeight - arrowHeight) / 2, inputWidth, inputHeight},
                                {infoRect[0] + 20 + labelWidth + arrowWidth + inputWidth, rowY + TextMetrics.lineHeight() + rowGap, arrowWidth, arrowHeight},
                                {panelRect[0] + 5, panelRect[1] + panelRect[3] - buttonHeight - 5, buttonWidth, buttonHeight},
                                {panelRect[0] + (panelRect[2] - buttonWidth) / 2, panelRect[1] + panelRect[3] - buttonHeight - 5, buttonWidth, buttonHeight}};
                        GeneralDetailControl = 1;
                        growUpCount = 1;
                        // Focus starts on the send button, growUpFocus 3, with a count of 1.
                        growUpFocus = 3;
                    }
                }
            }
        }

        // === 确认处理 ===
        if (dialogType == 2 || confirmPressed != 0) {
            if (GeneralDetailControl == 0) {
                if (mode == 2) {
                    Painter.showTip(TextRes.get(1248, "di_\u63d0\u793a\u4fd8\u864f\u4e0d\u540d", null));
                } else {
                    // netRequestInterval 9 blocks focus 0, 2 and 3 with the same tip. Focus 4
                    // instead offers its own confirm for 9.
                    if (netRequestInterval == 9) {
                        Painter.showTip(TextRes.get(2297, "di_\u63d0\u793a\u7b49\u5f85\u89e3\u96c7", null));
                        return -1;
                    }
                    phase = 7;
                    General_AttributePanel();
                }
            } else if (GeneralDetailControl == 1) {
                if (TrainType == 0) {
                    handleSlotClick();
                } else if (TrainType == 1) {
                    handleCommand();
                } else if (TrainType == 2) {
                    addSoldiersToArmy();
                } else if (TrainType == 3) {
                    startEquipUpgrade();
                } else if (TrainType == 4) {
                    // Decrement stops at 1. Increment uses the same Config 286 and 99 caps as
                    // typed input.
                    if (growUpFocus == 0) {
                        if (--growUpCount < 1) {
                            growUpCount = 1;
                        }
                    } else if (growUpFocus == 1) {
                        Input.openTextInput("GrowUpInput_Count", TextRes.get(2429, "di_\u8f93\u5165\u57f9\u517b\u6b21\u6570", null),
                                new StringBuffer().append(growUpCount).append("").toString(), 1, 1, 3, 0, false);
                    } else if (growUpFocus == 2) {
                        if (++growUpCount > Config.getValue(286L)) {
                            growUpCount = MathUtil.max(Config.getValue(286L), 1);
                        }
                        growUpCount = MathUtil.min(99, growUpCount);
                    } else if (growUpFocus == 3) {
                        int generalIndex = GeneralRegistry.indexOf(activeSlot, generalIds[selectedIndex2]);
                        // A full growth value only shows a tip. Otherwise the uid and the count,
                        // narrowed to short, are sent as request 4725, and a waiting prompt is
                        // shown.
                        if (GeneralRegistry.getGrowUpRoom(activeSlot, generalIndex) == 0) {
                            Painter.showTip(TextRes.get(2426, "di_\u5c06\u9886\u6210\u957f\u503c\u5df2\u6ee1", null));
                        } else {
                            long generalUid = GeneralRegistry.getGeneralUid(activeSlot, generalIndex);
                            short count = (short) growUpCount;
                            BinaryStore.begin("growup");
                            BinaryStore.writeLong("growup", generalUid);
                            BinaryStore.writeShort("growup", count);
                            byte[] reqData = BinaryStore.getBytes("growup");
                            BinaryStore.clear("growup");
                            NetSender.send((short) 4725, reqData);
                            Painter.showWaiting(TextRes.get(2428, "di_\u8bf7\u6c42\u5c06\u9886\u57f9\u517b\u4e2d", null));
                        }
                    } else if (growUpFocus == 4) {
                        // Setting the flag first makes the following frames wait for this dialog
                        // to close.
                        state_flag_2 = true;
                        HelpDialog.show(TextRes.get(2427, "di_\u5c06\u795e\u9b42\u8bf4\u660e", null), (short) 1628, null, 0);
                    }
                }
            } else if (GeneralDetailControl == 2) {
                // On the equipment tab, focus 2 opens view 42 in view mode 7 instead of going
                // back.
                if (TrainType == 3) {
                    phase = 18;
                    EffectReset.reset();
                    equipViewMode = 7;
                    EffectReset.open(4);
                    Navigator.go(42);
                } else {
                    if (netRequestInterval == 9) {
                        Painter.showTip(TextRes.get(2297, "di_\u63d0\u793a\u7b49\u5f85\u89e3\u96c7", null));
                        return -1;
                    }
                    if (mode != 2) {
                        // A pending flag returns to the general detail screen once and then clears
                        // the flag. Without it the server-address screen is shown in state 9.
                        if (EffectReset.pending) {
                            EffectReset.returnState = 12;
                            ScreenManager.show(GeneralRegistry.getDetailScreen(0, GeneralRegistry.indexOf(0, generalIds[selectedIndex2])));
                            EffectReset.pending = false;
                        } else {
                            ServerAddress.state = 9;
                            ScreenManager.show(ServerAddress.screen);
                        }
                    }
                }
            } else if (GeneralDetailControl == 3) {
                if (netRequestInterval == 9) {
                    Painter.showTip(TextRes.get(2297, "di_\u63d0\u793a\u7b49\u5f85\u89e3\u96c7", null));
                    return -1;
                }
                if (mode != 2) {
                    // Practice is entered directly when netRequestInterval is 5. When it is 0, the
                    // option, cost and duration are first set to -1 and request 4643 is sent.
                    if (netRequestInterval == 5) {
                        phase = 16;
                        enterPracticeView();
                    } else if (netRequestInterval == 0) {
                        phase = 10;
                        practiceOption = -1;
                        practiceCost = -1L;
                        practiceDuration = -1L;
                        initPracticeView();
                        long generalId = generalIds[selectedIndex2];
                        String key = "reqGeneralPracticeNeedInfo";
                        BinaryStore.begin("reqGeneralPracticeNeedInfo");
                        BinaryStore.writeLong(key, generalId);
                        byte[] reqData = BinaryStore.getBytes(key);
                        BinaryStore.free(key);
                        NetSender.send((short) 4643, reqData);
                    } else {
                        Painter.showTip(TextRes.get(1249, "di_\u63d0\u793a\u5c06\u975e\u7a7a\u95f2", null));
                    }
                } else {
                    // In mode 2 this button sends request 4662 with lastTick and the current city
                    // id.
                    ServerAddress.request(4662, lastTick, ServerAddress.cityIds[ServerAddress.cityIndex], 0);
                    Painter.showWaiting(TextRes.get(1229, "di_\u8054\u7f51\u91ca\u653e\u4fd8\u864f", null));
                }
            } else if (GeneralDetailControl == 4) {
                if (mode != 2) {
                    if (netRequestInterval == 0) {
                        phase = 11;
                        // The confirm opens with row 1 preselected.
                        Painter.showConfirm(TextRes.get(1250, "di_\u63d0\u793a\u6839\u636e\u5c06\u9886", null), 0);
                        MenuList.setSelected(Painter.confirmListName, 1);
                    } else if (netRequestInterval == 9) {
                        phase = 29;
                        Painter.showConfirm("\u662f\u5426\u786e\u5b9a\u590d\u804c\u5c06\u9886\u3002", 0);
                    } else {
                        Painter.showTip(TextRes.get(1251, "di_\u63d0\u793a\u4e0d\u80fd\u89e3\u96c7", null));
                    }
                }
            } else if (GeneralDetailControl == 5) {
                // Besides a negative netRequestInterval, this is the only path that returns 0 and
                // closes the panel.
                return 0;
            }
        }

        return -1;
    }
}
