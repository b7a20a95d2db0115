package unnamed;

/**
 * 城市建筑操作菜单类
 * 负责建筑升级、拆除等操作的界面和逻辑
 */
public final class CityBuildMenu {

    /** 当前的界面模式 */
    public static int mode;
    /** 屏幕宽度 */
    private static int screenWidth = ScreenInfo.width();
    /** 一行文本的高度 */
    private static int fontHeight = TextRenderer.lineHeight();
    /** 水平边距 */
    private static int scaleX = 5 * CityBuildMenu.screenWidth / 240;
    /** 垂直边距 */
    private static int scaleY = 5 * CityBuildMenu.screenHeight / 320;
    /** 面板宽度 */
    static int middleWidth = 0;
    /** 上方面板高度 */
    static int employHeight = 0;
    /** 下方面板高度 */
    static int listHeight = 0;
    /** 按钮高度 */
    private static int buttonHeight = UiFrame.rowHeight(8);
    /** 确认类按钮的宽度 */
    private static int buttonWidth = 40 + 2 * CityBuildMenu.scaleX;
    /** 拆除类型按钮的宽度 */
    private static int buttonWidth2 = 60 + 2 * CityBuildMenu.scaleX;
    /** 当前操作的目标编号 */
    static long targetId = -1L;
    /** 当前城池索引 */
    static int cityIndex;
    static short[] panelRect2;
    static short[] innerRect;
    /** 闲置士兵列表的区域 */
    static short[] cityBounds;
    private static int remoteMode;
    private static int[] slotTable;
    /** 建筑位置索引 */
    static int slotIndex = 0;
    /** 列表模式 */
    static int listMode;
    private static byte back;
    /** 0 表示建造，其他表示升级，用于选择失败提示 */
    private static int fadeLevel;
    static int panelType;
    /** 升级界面中获得焦点的区域：0 上方面板，1 下方面板，2 按钮 */
    private static int drag;
    /** 拆除确认类型：0 拆除单个，1 拆除全部，2 缺少道具 */
    private static int remain;
    /** 取消建造的选项 */
    private static byte cancelChoice = 0;
    private static int listCursor;
    private static int subMode;
    private static int[][] cost;

    /**
     * 建筑升级逻辑实现
     * 
     * 根据当前城池、队列和建筑信息，执行资源、条件检查，并发起升级操作
     * 
     * @return 0表示关闭界面，1表示已发起升级，-1表示继续等待
     */
    private static int tickBuild() {
        byte level = CityData.buildingType(cityIndex, slotIndex);
        if (CityData.maxLevel(targetId, level) == CityData.level(cityIndex, slotIndex)) {
            UiFrame.showTip(TextTable.get(812, "di_\u63d0\u793a\u5efa\u7b51\u6ee1\u7ea7", null));
            return 0;
        }

        // The scrollable range is bounds[7] minus bounds[3]. For example, 120 minus 80 gives 40,
        // so that pane can take focus. A range of 0 or less means the pane is skipped when focus
        // moves.
        int currentRange = ScrollPanes.bounds("levelbuild1")[7] - ScrollPanes.bounds("levelbuild1")[3];
        int nextRange = ScrollPanes.bounds("levelbuild")[7] - ScrollPanes.bounds("levelbuild")[3];
        Object spare = null;
        int spareX = 0;
        int spareY = 0;
        // Both panes are updated every tick so they keep their state. Only the focused one gets
        // mode 3.
        int currentState = ScrollPanes.update("levelbuild1", drag == 0 ? 3 : 2);
        int nextState = ScrollPanes.update("levelbuild", drag == 1 ? 3 : 2);
        // 在上方面板、下方面板和按钮之间切换焦点
        if (drag == 0) {
            // When the focused upper pane reports state 2, focus moves down. If the lower pane
            // cannot scroll, focus goes straight to the buttons, and input is cleared before the
            // button group is updated later in this tick.
            if (currentState == 2) {
                if (nextRange <= 0) {
                    drag = 2;
                    Input.clear();
                } else {
                    drag = 1;
                }
            }
        } else if (drag == 1) {
            if (nextState == 2) {
                drag = 2;
                Input.clear();
            } else if (nextState == 1 && currentRange > 0) {
                drag = 0;
            }
        } else if (drag == 2 && ButtonGroups.getFocus("buildlevel") == 0 && Input.isPressed(1)) {
            if (nextRange > 0) {
                drag = 1;
            } else if (currentRange > 0) {
                drag = 0;
            }
        }
        // These two keys jump focus to the first and last button.
        if (Input.isPressed(131072)) {
            UiFrame.consumeKey();
            ButtonGroups.setFocus("buildlevel", 0);
            Input.clear();
        } else if (Input.isPressed(262144)) {
            UiFrame.consumeKey();
            ButtonGroups.setFocus("buildlevel", ButtonGroups.size("buildlevel") - 1);
            Input.clear();
        }
        // Only a selection ending in "2" performs an action. One ending in "1" just moves focus to
        // the buttons.
        String selection = ButtonGroups.update("buildlevel", drag == 2 ? 3 : 2);
        if (!selection.endsWith("2")) {
            if (selection.endsWith("1")) {
                drag = 2;
            }
            return -1;
        } else {
            byte choice;
            if ((choice = ButtonGroups.getFocus("buildlevel")) == 0) {
                // 升级
                int step = 1;
                // This must be set before checkBuildBlock so a failure message uses the upgrade
                // wording, not the build wording.
                fadeLevel = 1;
                String blockReason;
                // On failure both panes are removed before returning 0, which closes the dialog.
                if (!(blockReason = checkBuildBlock(CityData.buildingType(cityIndex, slotIndex), CityData.level(cityIndex, slotIndex))).equals("yes")) {
                    ScrollPanes.remove("levelbuild");
                    ScrollPanes.remove("levelbuild1");
                    UiFrame.showTip(blockReason);
                    return 0;
                }

                // 建造队列未满时发起升级
                if (CityData.queueUsed(cityIndex) < CityData.queueLimit(cityIndex)) {
                    ButtonGroups.reset("buildlevel", true);
                    UiFrame.showWaiting(TextTable.get(807, "di_\u5347\u7ea7", null));
                    sendFiefMoveSimple(0, targetId, CityData.slotKey(cityIndex, slotIndex), CityData.buildingType(cityIndex, slotIndex));
                    return 1;
                } else if (CityData.queueTime(cityIndex, 0) > 0L) {
                    // 队列已满
                    UiFrame.showTip(TextTable.get(738, "di_\u63d0\u793a5\u4e2a\u961f\u5217", null));
                } else {
                    back = 1;
                    Object sparePrompt = null;
                    String prompt = TextTable.get(2101, "di_\u4f7f\u7528\u5fad\u5f79", null);
                    listMode = 20;
                    UiFrame.showMessage(prompt, 0);
                }
            } else if (choice == 1) {
                // 返回
                ButtonGroups.reset("buildlevel", true);
                ScrollPanes.remove("levelbuild");
                ScrollPanes.remove("levelbuild1");
                return 0;
            }

            return -1;
        }
    }

    /**
     * 检查建筑是否满足升级条件(粮食、铜钱、前提建筑)
     * 
     * @param cityLevel 建筑类型
     * @param buildLevel 建筑等级
     * @return 条件检查结果，"yes"表示满足，其他字符串为原因
     */
    private static String checkBuildBlock(int cityLevel, int buildLevel) {
        // The checks run in a fixed order: food, then copper, then the prerequisite building. Only
        // the first failure is reported. Callers compare the result with "yes" using equals.
        String result = "yes";
        long foodCost = CityData.foodCost(cityLevel, buildLevel);
        long copperCost = CityData.copperCost(cityLevel, buildLevel);
        long food = Player.food();
        long copper = Player.copper();
        if (foodCost > food) {
            if (fadeLevel == 0) {
                return new StringBuffer().append(TextTable.get(302, "di_\u63d0\u793a\u7cae\u98df\u4e0d\u591f", null))
                        .append(TextTable.get(813, "di_\u63d0\u793a\u5efa\u9020\u5931\u8d25", null)).toString();
            } else {
                return new StringBuffer().append(TextTable.get(302, "di_\u63d0\u793a\u7cae\u98df\u4e0d\u591f", null))
                        .append(TextTable.get(814, "di_\u63d0\u793a\u5347\u7ea7\u5931\u8d25", null)).toString();
            }
        } else if (copperCost > copper) {
            if (fadeLevel == 0) {
                return new StringBuffer().append(TextTable.get(201, "di_\u63d0\u793a\u94dc\u94b1\u4e0d\u8db3", null))
                        .append(TextTable.get(813, "di_\u63d0\u793a\u5efa\u9020\u5931\u8d25", null)).toString();
            } else {
                return new StringBuffer().append(TextTable.get(201, "di_\u63d0\u793a\u94dc\u94b1\u4e0d\u8db3", null))
                        .append(TextTable.get(814, "di_\u63d0\u793a\u5347\u7ea7\u5931\u8d25", null)).toString();
            }
        } else {
            int requiredBuilding;
            // A value of -1 means there is no prerequisite building.
            if ((requiredBuilding = CityData.prerequisiteType(cityLevel, buildLevel)) != -1) {
                // 查找已达到所需等级的前提建筑
                int slot;
                // The search stops at the first slot holding the required type above the
                // prerequisite level. If the loop runs to the end, no such slot exists.
                for (slot = 0; slot < CityData.allSlots()[cityIndex].length; slot++) {
                    if (CityData.allSlots()[cityIndex][slot] == requiredBuilding
                            && CityData.level(cityIndex, slot) > CityData.prerequisiteLevel(cityLevel, buildLevel)) {
                        break;
                    }
                }
                if (slot == CityData.allSlots()[cityIndex].length) {
                    return new StringBuffer().append(TextTable.get(815, "di_\u8bf7\u5148\u5347\u7ea7", null))
                            .append(CityData.buildingName(requiredBuilding)).toString();
                }
            }
            return result;
        }
    }

    /*
     * 绘制建筑升级界面
     */
    private static void drawBuildPanel() {
        // 当前位置的建筑类型
        byte cityLevel_ = CityData.buildingType(cityIndex, slotIndex);
        // 已满级则不绘制
        if (CityData.maxLevel(targetId, cityLevel_) == CityData.level(cityIndex, slotIndex)) {
            return;
        } else {
            View.setTitle((short) 2739);
            // 标签高度
            int labelHeight = Images.height(2487, 0);
            // 上方面板标签
            Images.draw(2487, UiFrame.x + 5, UiFrame.contentY + 5, 0);
            // 下方面板标签
            Images.draw(2486, UiFrame.x + 5, UiFrame.contentY + 10 + employHeight + labelHeight, 0);

            // Layout from the top: upper label, upper frame, a 5 px gap, lower label, lower frame.
            // With contentY 40, label 16 and employHeight 100, these start at 45, 61, 166 and 182.
            UiFrame.drawFrame(5, UiFrame.x + 5, UiFrame.contentY + 5 + labelHeight, middleWidth, employHeight);
            UiFrame.drawFrame(5, UiFrame.x + 5, UiFrame.contentY + 10 + employHeight + labelHeight * 2, middleWidth, listHeight);

            ScrollPanes.drawBar("levelbuild", UiFrame.x + middleWidth, UiFrame.contentY + 10 + employHeight + labelHeight * 2 + 5, listHeight - 10);
            ScrollPanes.drawBar("levelbuild1", UiFrame.x + middleWidth, UiFrame.contentY + 10 + labelHeight, employHeight - 10);
            ButtonGroups.draw("buildlevel", drag == 2);
            // 建筑等级
            byte buildLevel = CityData.level(cityIndex, slotIndex);
            int lineGap = 0;
            if (panelType <= 3) {
                // 上方面板中两行文字的间距
                lineGap = (employHeight - 2 * fontHeight) / 3;
            }

            short scrollTop = ScrollPanes.bounds("levelbuild1")[5];
            int textX = UiFrame.x + 10;
            // Subtracting the pane's scroll offset moves the text up as the pane scrolls. The clip
            // set below hides whatever falls outside the frame.
            int textY = UiFrame.contentY + 5 + labelHeight - scrollTop;
            Object spare = null;
            // 保存当前裁剪区域
            int[] savedClip = TextRenderer.getClip();
            // 进行文字裁剪
            TextRenderer.setClip(UiFrame.x + 10, UiFrame.contentY + 7 + labelHeight, middleWidth, employHeight - 7);

            if (cityLevel_ <= 3) {
                // This array is indexed by building type, so its order must match types 0 to 3.
                String[] outputNames = {TextTable.get(744, "di_\u94dc\u94b1\u4ea7\u91cf", null),
                        TextTable.get(2158, "di_\u4eba\u53e3\u4e0a\u9650", null), TextTable.get(743, "di_\u7cae\u98df\u4ea7\u91cf", null),
                        TextTable.get(816, "di_\u79d1\u6280\u9650\u7ea7", null)};
                int[] values = {0, 0};
                if (cityLevel_ == 0) {
                    values[0] = CityData.copperOutput(cityLevel_, buildLevel);
                    values[1] = CityData.copperOutput(cityLevel_, buildLevel + 1);
                } else if (cityLevel_ == 1) {
                    values[0] = CityData.populationCap(cityLevel_, buildLevel);
                    values[1] = CityData.populationCap(cityLevel_, buildLevel + 1);
                } else if (cityLevel_ == 2) {
                    values[0] = CityData.foodOutput(cityLevel_, buildLevel);
                    values[1] = CityData.foodOutput(cityLevel_, buildLevel + 1);
                } else if (cityLevel_ == 3) {
                    // For type 3 the shown values are the building level itself and the next
                    // level.
                    values[0] = buildLevel;
                    values[1] = buildLevel + 1;
                }

                // 当前等级与下一级的数值
                UiFrame.drawText(TextTable.get(817, "di_\u5f53\u524d", null), textX, textY + lineGap, 0, 14191691);
                UiFrame.drawText(TextTable.get(818, "di_\u4e0b\u7ea7", null), textX, textY + fontHeight + lineGap * 2, 0, 14191691);
                UiFrame.drawText(outputNames[cityLevel_], textX + TextRenderer.stringWidth(TextTable.get(817, "di_\u5f53\u524d", null)) + 5, textY + lineGap, 0, 8321219);
                UiFrame.drawText(outputNames[cityLevel_], textX + TextRenderer.stringWidth(TextTable.get(818, "di_\u4e0b\u7ea7", null)) + 5, textY + fontHeight + lineGap * 2, 0, 8321219);
                UiFrame.drawText(new StringBuffer().append(values[0]).append("").toString(), textX + TextRenderer.stringWidth(new StringBuffer().append(TextTable.get(817, "di_\u5f53\u524d", null)).append(outputNames[cityLevel_])
                    .toString()) + 5, textY + lineGap, 0, 16383799);
                UiFrame.drawText(new StringBuffer().append(values[1]).append("").toString(), textX + TextRenderer.stringWidth(new StringBuffer().append(TextTable.get(817, "di_\u5f53\u524d", null)).append(outputNames[cityLevel_])
                    .toString()) + 15, textY + fontHeight + lineGap * 2, 0, 16383799);
            } else {

                UiFrame.drawText(TextTable.get(817, "di_\u5f53\u524d", null), textX, textY, 0, 14191691);
                UiFrame.drawText(new StringBuffer().append(TextTable.get(1804, "di_\u6807\u9898\u5f81\u5175\u961f\u5217", null)).append(":").append(CityData.recruitQueue(cityLevel_, buildLevel)).toString(), textX + TextRenderer.stringWidth(TextTable.get(817, "di_\u5f53\u524d", null)) + 5, textY, 0, 8321219);
                UiFrame.drawText(new StringBuffer().append(TextTable.get(819, "di_\u53ef\u62db\u5175\u79cd", null)).append(":").toString(), textX, textY + TextRenderer.lineHeight(), 0, 8321219);
                TextRenderer.setColor(16383799);
                String[] currentUnits = new String[UnitData.ids().length];

                for (int unit = 0; unit < UnitData.ids().length; ++unit) {
                    // A unit is listed if the building reaches the unit's required level and the
                    // unit trains in this building type. Every other entry stays null.
                    if (buildLevel >= UnitData.requiredLevel(UnitData.ids()[unit]) && cityLevel_ == UnitData.trainingBuilding(UnitData.ids()[unit])) {
                        currentUnits[unit] = UnitData.name(UnitData.ids()[unit]);
                    } else {
                        currentUnits[unit] = null;
                    }
                }

                // The returned y places the next-level rows under however many lines the unit list
                // took.
                int nextY = layoutTextLines(textX, textY + TextRenderer.lineHeight(), textX + TextRenderer.stringWidth(new StringBuffer().append(TextTable.get(819, "di_\u53ef\u62db\u5175\u79cd", null)).append(":").toString()), middleWidth - 15, currentUnits);
                UiFrame.drawText(TextTable.get(818, "di_\u4e0b\u7ea7", null), textX, nextY, 0, 14191691);
                UiFrame.drawText(new StringBuffer().append(TextTable.get(1804, "di_\u6807\u9898\u5f81\u5175\u961f\u5217", null)).append(":").append(CityData.recruitQueue(cityLevel_, buildLevel + 1)).toString(), textX + TextRenderer.stringWidth(new StringBuffer().append(TextTable.get(818, "di_\u4e0b\u7ea7", null)).append(":").toString()) + scaleX, nextY, 0, 8321219);
                int unitY = nextY + TextRenderer.lineHeight();
                UiFrame.drawText(new StringBuffer().append(TextTable.get(819, "di_\u53ef\u62db\u5175\u79cd", null)).append(":").toString(), textX, unitY, 0, 8321219);
                TextRenderer.setColor(16383799);
                String[] nextUnits = new String[UnitData.ids().length];
                for (int unit = 0; unit < UnitData.ids().length; ++unit) {
                    // Same rule as above, tested against the next level.
                    if (buildLevel + 1 >= UnitData.requiredLevel(UnitData.ids()[unit]) && cityLevel_ == UnitData.trainingBuilding(UnitData.ids()[unit])) {
                        nextUnits[unit] = UnitData.name(UnitData.ids()[unit]);
                    } else {
                        nextUnits[unit] = null;
                    }
                }

                layoutTextLines(textX, unitY, textX + TextRenderer.stringWidth(new StringBuffer().append(TextTable.get(819, "di_\u53ef\u62db\u5175\u79cd", null)).append(":").toString()), middleWidth - 15, nextUnits);
            }

            TextRenderer.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
            short requireScrollTop = ScrollPanes.bounds("levelbuild")[5];
            int requireY = UiFrame.contentY + 10 + employHeight + labelHeight * 2;
            int iconHeight = Images.height(1989, 0);
            int[] savedRequireClip = TextRenderer.getClip();
            // Labels and values are parallel arrays drawn row by row, so they must keep the same
            // order. Row 4 is the build time.
            String[] requireLabels = new String[]{new StringBuffer().append(TextTable.get(739, "di_\u9700\u8981\u7cae\u98df", null)).append(":").toString(),
                    new StringBuffer().append(TextTable.get(740, "di_\u9700\u8981\u94dc\u94b1", null)).append(":").toString(),
                    new StringBuffer().append(TextTable.get(741, "di_\u524d\u63d0\u5efa\u7b51", null)).append(":").toString(),
                    TextTable.get(820, "di_\u524d\u63d0\u79d1\u6280", null),
                    new StringBuffer().append(TextTable.get(742, "di_\u5efa\u9020\u65f6\u95f4", null)).append(":").toString()};
            TextRenderer.setClip(UiFrame.x + 5, requireY, middleWidth - 10, listHeight);
            TextRenderer.setColor(8321219);

            for (int row = 0; row < requireLabels.length; ++row) {
                TextRenderer.drawString(requireLabels[row], textX, requireY + fontHeight * row - requireScrollTop + 5, 0);
            }

            TextRenderer.setColor(16383799);
            String buildingText = TextTable.get(2043, "di_\u6807\u9898\u65e0", null);
            // Requirements are shown for the next level. A value of -1 leaves the "none" text.
            if (CityData.requiredBuilding(cityLevel_, buildLevel + 1) != -1) {
                buildingText = CityData.buildingName(CityData.requiredBuilding(cityLevel_, buildLevel + 1));
            }

            String techText = TextTable.get(2043, "di_\u6807\u9898\u65e0", null);
            if (CityData.requiredTech(cityLevel_, buildLevel + 1) != -1) {
                techText = CityData.techName(CityData.requiredTech(cityLevel_, buildLevel + 1));
            }

            String[] requireValues = new String[]{new StringBuffer().append(CityData.foodCost(cityLevel_, buildLevel + 1)).append("").toString(),
                    new StringBuffer().append(CityData.copperCost(cityLevel_, buildLevel + 1)).append("").toString(),
                    new StringBuffer().append(CityData.prerequisiteLevel(cityLevel_, buildLevel + 1)).append(TextTable.get(1586, "di_\u7ea7", null)).append(buildingText).toString(),
                    techText, UiFrame.formatTime((long) CityData.buildTime(cityLevel_, buildLevel + 1))};

            for (int row = 0; row < requireValues.length; ++row) {
                if (row == 4) {
                    // 建造时间前绘制图标
                    Images.draw(1989, textX + 5 + TextRenderer.stringWidth(requireLabels[row]), requireY + (TextRenderer.lineHeight() << 2) - requireScrollTop + 5 + (fontHeight - iconHeight) / 2, 0);
                    TextRenderer.drawString(requireValues[row], textX + 10 + TextRenderer.stringWidth(requireLabels[row]) + Images.width(1989, 0), requireY + fontHeight * row - requireScrollTop + 5, 0);
                } else {
                    TextRenderer.drawString(requireValues[row], textX + TextRenderer.stringWidth(requireLabels[row]), requireY + fontHeight * row - requireScrollTop + 5, 0);
                }
            }

            TextRenderer.setClip(savedRequireClip[0], savedRequireClip[1], savedRequireClip[2], savedRequireClip[3]);
        }
    }

    /*
     * 拆除选择窗口布局
     */
    private static void layoutRemoveMenu() {
        middleWidth = UiFrame.width - 2 * scaleX;
        int areaHeight = UiFrame.y + UiFrame.height - UiFrame.contentY;
        // 5/7
        employHeight = areaHeight * 5 / 7;
        final int rowHeight = UiFrame.rowHeight(8);
        // This overwrites the shared vertical margin, which drawRemoveMenu then uses.
        scaleY = areaHeight - employHeight - 3 * rowHeight;
        // If the three rows do not fit, the panel shrinks by the shortfall and the gaps become 0.
        if (scaleY < 0) {
            employHeight += scaleY;
            scaleY = 0;
        }

        scaleY /= 5;
        int menuWidth = buttonWidth2;
        int menuHeight = 3 * rowHeight + 3 * scaleY;
        final String style = "removetype";
        ButtonGroups.reset(style, false);
        ButtonStyles.define("removetype_one", 8, 2553, 2553, "", buttonWidth2);
        ButtonStyles.define("removetype_all", 8, 2556, 2556, "", buttonWidth2);
        ButtonStyles.define("removetype_return", 8, 2547, 2547, "", buttonWidth2);
        int created;
        // Buttons are added only when open returns 0. A menu that is already open keeps its
        // existing buttons.
        if ((created = ButtonGroups.open(style, (screenWidth - menuWidth) / 2, UiFrame.contentY + employHeight + 2 * scaleY, menuWidth, menuHeight)) == 0) {
            ButtonGroups.add(style, "removetype_one");
            ButtonGroups.add(style, "removetype_all");
            ButtonGroups.add(style, "removetype_return");
        }
    }

    /*
     * 检查用户在拆除菜单中的选择（单个拆除、全部拆除、返回）
     */
    private static int tickRemoveMenu() {
        String selection;
        // Here only this key has a shortcut, and it jumps to the last button.
        if (Input.isPressed(262144)) {
            UiFrame.consumeKey();
            ButtonGroups.setFocus("removetype", ButtonGroups.size("removetype") - 1);
            Input.clear();
        }

        // Returns 1 after opening a confirm dialog, 0 for return, and -1 otherwise.
        if ((selection = ButtonGroups.update("removetype", 3)).endsWith("2")) {
            final byte choice;
            if ((choice = ButtonGroups.getFocus("removetype")) == 0) {
                // 拆除单个
                openRemoveConfirm(0);
                return 1;
            } else {
                if (choice != 1) {
                    if (choice == 2) {
                        // 返回
                        return 0;
                    }
                } else {
                    // 拆除全部
                    openRemoveConfirm(1);
                    return 1;
                }
            }
        }
        return -1;
    }

    /*
     * 拆除类型选择菜单绘制
     */
    private static void drawRemoveMenu() {
        View.setTitle((short) 2750);
        UiFrame.drawFrame(5, UiFrame.x + scaleX, UiFrame.contentY + scaleY, middleWidth, employHeight);
        ButtonGroups.draw("removetype", true);
        TextRenderer.setColor(16383799);
        TextRenderer.drawString(TextTable.get(821, "di_\u62c6\u9664\u7c7b\u578b", null),
                (screenWidth - TextRenderer.stringWidth(TextTable.get(821, "di_\u62c6\u9664\u7c7b\u578b", null))) / 2, UiFrame.y + scaleY + employHeight / 2, 0);
    }

    /*
     * 拆除确认和道具不足提示窗口布局
     */
    private static void openRemoveConfirm(int removeType) {
        // Remain decides both the confirm action and which text and title are drawn. Callers pass
        // 0 for one building and 1 for all.
        remain = removeType;
        middleWidth = UiFrame.width - 10;
        // The frame leaves room for the bottom button row plus 15 px of margins.
        employHeight = UiFrame.contentHeight - buttonHeight - 15;
        String style = "removesure";
        ButtonGroups.reset("removesure", true);
        ButtonStyles.define("removesure_sure", 8, 2570, 2570, "", buttonWidth);
        ButtonStyles.define("removesure_return", 8, 2547, 2547, "", buttonWidth);
        if (ButtonGroups.open(style) == 0) {
            // 获取底部按钮y坐标
            int buttonY = UiFrame.height + UiFrame.y - 5 - buttonHeight;
            // The buttons sit on the left and right edges, inset 5 px from the frame.
            ButtonGroups.add(style, "removesure_sure", UiFrame.x + 5, buttonY);
            ButtonGroups.add(style, "removesure_return", UiFrame.x + UiFrame.width - 5 - buttonWidth, buttonY);
        }
    }

    /*
     * 拆除确认窗口操作处理
     * 
     * @return 返回结果说明：
     * - 0: 取消并关闭窗口
     * - 1: 打开选择列表
     * - 2: 已发送拆除请求
     * - -1: 无操作
     */
    private static int tickRemoveConfirm() {
        if (Input.isPressed(131072)) {
            // 软键一
            UiFrame.consumeKey();
            // 焦点移到确定按钮
            ButtonGroups.setFocus("removesure", 0);
            Input.clear();
        } else if (Input.isPressed(262144)) {
            // 软键二
            UiFrame.consumeKey();
            // 焦点移到返回按钮
            ButtonGroups.setFocus("removesure", ButtonGroups.size("removesure") - 1);
            Input.clear();
        }

        String selection;
        if ((selection = ButtonGroups.update("removesure", 3)).endsWith("2")) {
            final byte choice;
            if ((choice = ButtonGroups.getFocus("removesure")) == 0) {
                // 确定
                // 单个拆除
                if (remain == 0) {
                    ButtonGroups.reset("removesure", true);
                    // Removing a single building is sent right away, and 2 is returned while the
                    // request is pending.
                    sendFiefMoveSimple(1, targetId, CityData.slotKey(cityIndex, slotIndex), CityData.buildingType(cityIndex, slotIndex));
                    UiFrame.showWaiting(TextTable.get(822, "di_\u8054\u7f51\u5c1d\u8bd5\u62c6\u9664", null));
                    return 2;
                } else {
                    // 全部拆除
                    if (remain == 1) {
                        // Removing everything needs an item. If find(1) returns null the selector
                        // opens. If the item is found but none are held, the dialog switches to
                        // the missing-item prompt instead of sending.
                        short[] unitParams;
                        if ((unitParams = ItemData.find(1)) == null) {
                            openSelector(1, 4621);
                            return 1;
                        }

                        int troopCount;
                        // 拥有所需道具时发起全部拆除
                        if ((troopCount = Inventory.count((long) unitParams[0])) > 0) {
                            ButtonGroups.reset("removesure", true);
                            sendBuildQueueAdd(targetId, CityData.slotId(cityIndex, slotIndex));
                            UiFrame.showWaiting(TextTable.get(823, "di_\u8054\u7f51\u62c6\u9664\u5168\u90e8", null));
                            return 2;
                        }

                        // 道具不足，切换到缺少道具提示
                        remain = 2;
                    } else if (remain == 2) {
                        ButtonGroups.reset("removesure", true);
                        openSelector(1, 4621);
                        return 1;
                    }
                }
            } else {
                // 取消
                if (choice == 1) {
                    ButtonGroups.reset("removesure", true);
                    return 0;
                }
            }
        }

        return -1;
    }

    /*
     * 拆除确认窗口绘制各个部分
     */
    private static void drawRemoveConfirm() {
        if (remain == 0) {
            View.setTitle((short) 2750);
        } else {
            View.setTitle((short) 2764);
        }

        // Remain is used directly as an index here. It must stay 0, 1 or 2, in the same order as
        // these texts.
        String[] texts = new String[]{TextTable.get(824, "di_\u8bf4\u660e\u62c6\u9664", null), TextTable.get(2072, "di_\u786e\u8ba4\u5f7b\u5e95", null),
                TextTable.get(2152, "di_\u7f3a\u5c11\u706b\u836f\u6876", null)};
        UiFrame.drawFrame(5, UiFrame.x + 5, UiFrame.contentY + 5, middleWidth, employHeight);
        TextRenderer.setColor(5242587);
        TextRenderer.drawWrapped(texts[remain], UiFrame.x + 10, UiFrame.contentY + 10, UiFrame.x + 10, UiFrame.contentY + 10, middleWidth - 15, employHeight);
        ButtonGroups.draw("removesure", true);
    }

    /*
     * 取消建设确认窗口布局
     */
    private static void openCancelConfirm(int choice) {
        cancelChoice = (byte) choice;
        middleWidth = UiFrame.width - 10;
        // The sizing matches the remove confirm dialog: the frame height leaves room for the
        // button row.
        employHeight = UiFrame.contentHeight - 15 - buttonHeight;
        String style = "cancelbuild";
        ButtonGroups.reset("cancelbuild", true);
        ButtonStyles.define("cancelbuild_sure", 8, 2570, 2570, "", buttonWidth);
        ButtonStyles.define("cancelbuild_return", 8, 2547, 2547, "", buttonWidth);
        if (ButtonGroups.open(style) == 0) {
            int buttonY = UiFrame.y + UiFrame.height - 5 - buttonHeight;
            ButtonGroups.add(style, "cancelbuild_sure", UiFrame.x + 5, buttonY);
            ButtonGroups.add(style, "cancelbuild_return", UiFrame.x + UiFrame.width - 5 - buttonWidth, buttonY);
        }
    }

    /*
     * 建筑数量变化时重建闲置士兵列表
     */
    private static void updateIdleSoldiers() {
        // The list is rebuilt only when its length differs from the number of slots.
        if (ListViews.size("idlesoldier") == CityData.slots(cityIndex).length) {
            return;
        } else {
            // 获得当前焦点
            int selected = ListViews.getSelected("idlesoldier");
            // The selection and bounds[4] are saved because clearing the list drops them. Both are
            // put back after the rebuild.
            short savedState = ListViews.bounds("idlesoldier")[4];
            // 移除所有元素
            ListViews.clear("idlesoldier");
            // 重新设置
            if (ListViews.open("idlesoldier", new short[] { cityBounds[0], cityBounds[1], (short) (cityBounds[2] - 15), (short) (cityBounds[3] - 5)}) == 0) {
                for (int i = 0; i < CityData.slots(cityIndex).length; i++) {
                    ListViews.add("idlesoldier", 60);
                }
            }

            // A selection past the new end is clamped to the last row. For example, 5 with a new
            // size of 4 becomes 3. A negative selection is passed through unchanged.
            if (selected >= 0 && selected >= ListViews.size("idlesoldier")) {
                ListViews.setSelected("idlesoldier", ListViews.size("idlesoldier") - 1);
            } else {
                ListViews.setSelected("idlesoldier", selected);
            }

            ListViews.bounds("idlesoldier")[4] = savedState;
        }
    }

    /*
     * 重置界面并打开当前选中建筑的列表
     */
    private static void resetBuildView() {
        mode = 5;
        // All button styles and groups are cleared before setupListMode, so the new list builds
        // its own.
        ButtonStyles.clearAll();
        ButtonGroups.clearAll();
        mode = 5;
        subMode = 6;
        setupListMode(CityData.slots(cityIndex)[listCursor], 1);
        View.dirty = true;
    }
}
