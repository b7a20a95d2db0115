package unnamed;

/**
 * 将领属性面板。
 * <p>
 * 显示将领属性、分配可配点数，并处理加经验、加忠诚、加体力、召回及命令等信息按钮。
 */
public final class GeneralPanel
{
    private static int screenWidth = Screen.getWidth();
    private static int screenHeight = Screen.getHeight();
    private static int fontHeight = Painter.getFontHeight();
    /**
     * Padding scales with screen width: 3 pixels at 240 wide, 6 at 480.
     */
    private static int padding = 3 * screenWidth / 240;
    private static int artsLineNum = 0;
    private static int buttonHeight = UiKit.getButtonHeight(8);
    private static int buttonWidth = 40 + 2 * padding;
    private static int wideButtonWidth = 60 + 2 * padding;
    static byte mode = 0;
    private static byte slotIndex;
    public static long[] generalIds;
    private static String[] generalNames;
    static byte state;
    static int index;
    private static int generalStatus;
    private static int focusPane = 2;
    private static short[] panelBounds = new short[4];
    private static int buttonFocus;
    private static int focusRow = 0;
    private static short[][][] buttonPositions = new short[10][][];
    private static short[][][] buttonSizes = new short[10][][];
    private static short[][] buttonImages = new short[10][];
    private static String componentId = "Itemlist_attribute";
    private static int[] addedPoints;
    private static int freePoints = 0;
    private static String selectedCommand;
    private static short commandPanelY;
    private static int loyaltyGap;
    private static short storedValue;

    private static void initAttributeLayout()
    {
        buttonPositions[0] = new short[1][2];
        buttonSizes[0] = new short[1][2];
        buttonImages[0] = new short[1];
        buttonPositions[1] = new short[1][2];
        buttonSizes[1] = new short[1][2];
        buttonImages[1] = new short[1];
        for (int row = 5; row < 10; ++row)
        {
            buttonPositions[row] = new short[1][2];
            buttonSizes[row] = new short[1][2];
            buttonImages[row] = new short[1];
        }
        int pointsY = panelBounds[1] + 5 + 2 * fontHeight;
        // The points button starts after the label plus the width of "100", which leaves room for
        // a three-character value.
        int pointsX = panelBounds[0] + 5 + Painter.stringWidth((new StringBuffer()).append(Lang.translate(405, "di_可配点数", null)).append("100").toString());
        buttonPositions[2] = new short[1][2];
        buttonSizes[2] = new short[1][2];
        buttonImages[2] = new short[1];
        buttonPositions[2][0][0] = (short)pointsX;
        buttonPositions[2][0][1] = (short)pointsY;
        buttonSizes[2][0][0] = (short)(40 + 2 * padding);
        buttonSizes[2][0][1] = (short)UiKit.getButtonHeight(8);
        buttonImages[2][0] = buttonImageIds[5][0];
        // 第 3~5 行为武力、智力、统帅的按钮：左为加一点，右为全加
        for (int row = 3; row < 6; ++row)
        {
            buttonPositions[row] = new short[2][2];
            buttonSizes[row] = new short[2][2];
            buttonImages[row] = new short[2];
            for (int col = 0; col < buttonPositions[row].length; ++col)
            {
                buttonPositions[row][col][0] = (short)(pointsX + col * (Images.getWidth(2089, 0) + 5));
                // Button rows start four row steps below the top and are two steps apart. With
                // rowHeight 20 a step is 23, so row 3 sits at top + 95, row 4 at top + 141 and row
                // 5 at top + 187.
                buttonPositions[row][col][1] = (short)(panelBounds[1] + 4 * (Metrics.rowHeight + 3) + (row - 3 << 1) * (Metrics.rowHeight + 3) + 3);
                buttonSizes[row][col][0] = (short)Images.getWidth(2089, 0);
                buttonSizes[row][col][1] = (short)Images.getHeight(2089, 0);
            }
        }
        int rowCount;
        if (mode == 2)
        {
            // Mode 2 adds two rows for lord and country, which the drawing loop skips in other
            // modes. This count must stay in step with the label arrays.
            rowCount = 12;
        }
        else
        {
            rowCount = 10;
        }
        short listHeight = (short)(panelBounds[3] - 10);
        short[] listBounds =
        {
            panelBounds[0], panelBounds[1], panelBounds[2], listHeight
        };
        ScrollList.reset(componentId);
        // Rows are added only when create returns 0.
        if (ScrollList.create(componentId, listBounds) == 0)
        {
            for (int row = 0; row < rowCount; ++row)
            {
                if (row == 2)
                {
                    // Row 2, which holds the points button, is twice the normal height.
                    ScrollList.addRow(componentId, 4 * Metrics.rowHeight / 2);
                }
                else
                {
                    ScrollList.addRow(componentId, Metrics.rowHeight);
                }
            }
        }
        buttonFocus = 0;
        // Free points are read from the general's data each time the layout is built, and the
        // three per-attribute counts restart at zero.
        freePoints = GeneralData.getFreePoints(slotIndex, GeneralData.findGeneral(slotIndex, generalIds[index]));
        addedPoints = new int[]{0, 0, 0};
    }

    private static void handleAttributeSelection()
    {
        if (generalStatus == 9)
        {
            UiKit.showTip(Lang.translate(2297, "di_提示等待解雇", null));
            return;
        }
        if (buttonFocus == 12)
        {
            state = 9;
            ItemSelector.open(0, null, (short)2762);
            return;
        }
        if (buttonFocus == 2)
        {
            state = 12;
            ItemSelector.openSelector(3, 4637);
            return;
        }
        // Focus indices 3 to 8 are the attribute buttons, two per row. An even offset from 3
        // (focus 3, 5, 7) adds one point, and an odd offset (4, 6, 8) asks to add all points. The
        // attribute index is (focus - 3) / 2, so focus 6 gives 3 / 2 = 1. Java truncates toward
        // zero, so focus 1 gives -1, which the range checks reject.
        if ((buttonFocus - 3) % 2 == 0 && (buttonFocus - 3) / 2 >= 0 && (buttonFocus - 3) / 2 < 3)
        {
            if (freePoints > 0)
            {
                addedPoints[(buttonFocus - 3) / 2]++;
                freePoints--;
                // The request carries the running totals in addedPoints, not the single point just
                // added. The totals are zeroed only when the layout is rebuilt.
                sendGeneralAddPoints(generalIds[index], addedPoints[0], addedPoints[1], addedPoints[2]);
                UiKit.showWaiting(Lang.translate(1203, "di_联网将领加点", null));
                return;
            }
        }
        else if ((buttonFocus - 3) % 2 == 1 && (buttonFocus - 3) / 2 >= 0 && (buttonFocus - 3) / 2 < 3 && freePoints > 0)
        {
            state = 14;
            String[] attributeNames = {Lang.translate(1252, "di_此", null), "", Lang.translate(1221, "di_武力", null), Lang.translate(1222, "di_智力", null), Lang.translate(1223, "di_统帅", null), "", ""};
            String text = Lang.translate(1253, "re_提示全加属性", new String[][]
            {
                { "属性类别", attributeNames[(buttonFocus / 2 > 0 && buttonFocus / 2 <= 4) ? buttonFocus / 2 : 0]
                }
            });
            UiKit.showConfirm(text, 0);
            ButtonPanel.setFocus(UiKit.activeDialog, 1);
        }
    }

    /**
     * Maps a flat focus index to the row that holds it by counting each row's entries in order. It
     * returns -1 when the index is past the last entry. With row sizes 1, 1, 1, 2, 2, 2, index 4
     * falls in row 3. Every row of the array must be non-null.
     */
    private static int findRowIndex(int focusIndex, short[][][] rowsArray)
    {
        int flatIdx = 0;
        int actualIdx = -1;
        for (int i = 0; i < rowsArray.length; ++i)
        {
            for (int j = 0; j < rowsArray[i].length; ++j)
            {
                if (flatIdx == focusIndex)
                {
                    actualIdx = i;
                }
                ++flatIdx;
            }
            if (actualIdx >= 0)
            {
                break;
            }
        }
        return actualIdx;
    }

    private static void drawMasterPanel()
    {
        short scrollY = ScrollList.getState(componentId)[4];
        ScrollList.setScrollBar(componentId, panelBounds[0] + panelBounds[2] - 7, panelBounds[1] + 5, ScrollList.getState(componentId)[3]);
        int[] clip = Painter.getClip();
        Painter.setClip(panelBounds[0], panelBounds[1] + 5, panelBounds[2], ScrollList.getState(componentId)[3]);
        // The bar is drawn only on rows without attribute buttons (0, 1 and 6 to 9), or on any row
        // in mode 2, where those buttons are not drawn.
        if ((focusRow == 0 || focusRow == 1 || focusRow > 5 && focusRow < 10 || mode == 2) && focusPane == 1)
        {
            UiKit.drawSelectionBar(panelBounds[0] + 5, panelBounds[1] + 5 + ScrollList.getRowY(componentId, focusRow) - scrollY, 12, panelBounds[2] - 15, "", false);
        }
        int actorId = GeneralData.findGeneral(slotIndex, generalIds[index]);
        if (mode != 2)
        {
            UiKit.drawImageButton(buttonPositions[2][0][0], buttonPositions[2][0][1] - scrollY, 8, buttonSizes[2][0][0], buttonImages[2][0], buttonFocus == 2);
            short[][] attrImageIds =
            {
                { 2090, 2088 }, { 2094, 2093 }
            };
            int imgW = Images.getWidth(2089, 0);
            int imgH = Images.getHeight(2089, 0);
            for (int m = 3; m < 6; ++m)
            {
                for (int n = 0; n < buttonPositions[m].length; ++n)
                {
                    Images.draw(2089, buttonPositions[m][n][0], buttonPositions[m][n][1] - scrollY, 0);
                    int subImgW = Images.getWidth(attrImageIds[n][1], 0);
                    int subImgH = Images.getHeight(attrImageIds[n][1], 0);
                    // This uses the same flat numbering as the selection code: row m, column n is
                    // focus (m - 3) * 2 + n + 3, so row 4, column 1 is focus 6.
                    if ((m - 3 << 1) + n + 3 == buttonFocus)
                    {
                        // Both the focused and unfocused images are centred on the base image
                        // using the size of the focused image.
                        Images.draw(attrImageIds[n][1], buttonPositions[m][n][0] + (imgW - subImgW) / 2, buttonPositions[m][n][1] + (imgH - subImgH) / 2 - scrollY, 0);
                    }
                    else
                    {
                        Images.draw(attrImageIds[n][0], buttonPositions[m][n][0] + (imgW - subImgW) / 2, buttonPositions[m][n][1] + (imgH - subImgH) / 2 - scrollY, 0);
                    }
                }
            }
        }
        String[] leftLabels =
        {
            Lang.translate(1254, "di_突围能力", null), Lang.translate(1238, "di_成长值", null), Lang.translate(405, "di_可配点数", null), (new StringBuffer()).append(Lang.translate(1221, "di_武力", null)).append(":").toString(), (new StringBuffer()).append(Lang.translate(2089, "di_攻击", null)).append(":").toString(), (new StringBuffer()).append(Lang.translate(1222, "di_智力", null)).append(":").toString(), (new StringBuffer()).append(Lang.translate(2083, "di_防御", null)).append(":").toString(), (new StringBuffer()).append(Lang.translate(1223, "di_统帅", null)).append(":").toString(), Lang.translate(1255, "di_配兵上限", null), Lang.translate(1256, "di_俸禄", null), Lang.translate(1257, "di_归属君主", null), Lang.translate(1258, "di_所属国", null)
        };
        String[] rightValues =
        {
            (new StringBuffer()).append("").append(GeneralData.getBreakout(slotIndex, actorId)).toString(), (new StringBuffer()).append(GeneralData.getGrowth(slotIndex, actorId)).append("").toString(), (new StringBuffer()).append(freePoints).append("").toString(), (new StringBuffer()).append("").append(GeneralData.getForce(slotIndex, actorId)).toString(), (new StringBuffer()).append("").append(GeneralData.getAttack(slotIndex, actorId)).toString(), (new StringBuffer()).append("").append(GeneralData.getIntelligence(slotIndex, actorId)).toString(), (new StringBuffer()).append("").append(GeneralData.getDefense(slotIndex, actorId)).toString(), (new StringBuffer()).append("").append(GeneralData.getLeadership(slotIndex, actorId)).toString(), (new StringBuffer()).append("").append(GeneralData.getTroopLimit(slotIndex, actorId)).toString(), (new StringBuffer()).append(GeneralData.getSalary(slotIndex, actorId)).append(Lang.translate(1919, "di_标题铜钱", null)).toString(), GeneralData.getLordName(actorId), GeneralData.getCountryName(actorId)
        };
        int startX = panelBounds[0] + 5;
        int startY = panelBounds[1] + 5;
        // 非模式 2 时不显示最后两行（归属君主、所属国）
        int skipCount = mode != 2 ? 2 : 0;
        for (int m = 0; m < leftLabels.length - skipCount; ++m)
        {
            UiKit.drawText(leftLabels[m], startX, startY + ScrollList.getRowY(componentId, m) - scrollY, 0, 3381657);
            UiKit.drawText(rightValues[m], startX + Painter.stringWidth(leftLabels[m]), startY + ScrollList.getRowY(componentId, m) - scrollY, 0, 8321219);
        }
        // The clip is restored before the tooltips are drawn, so they are not cut off at the
        // list's edge.
        Painter.setClip(clip[0], clip[1], clip[2], clip[3]);
        if (focusPane == 1)
        {
            if (focusRow == 1)
            {
                drawTooltip(panelBounds[0] + 5 + 10, panelBounds[1] + 5 + ScrollList.getRowY(componentId, focusRow) - scrollY, panelBounds[2] / 2, panelBounds[3] / 4, tooltipTexts[3]);
            }
            else if (focusRow == 6)
            {
                drawTooltip(panelBounds[0] + 5 + 10, panelBounds[1] + 5 + ScrollList.getRowY(componentId, focusRow) - scrollY, panelBounds[2] / 2, panelBounds[3] / 4, tooltipTexts[4]);
            }
            else if (focusRow >= 3 && focusRow <= 5)
            {
                // The tooltip is anchored to the right of the row's second button. Rows 3 to 5 use
                // tooltip texts 0 to 2, while rows 1 and 6 use texts 3 and 4.
                drawTooltip(buttonPositions[focusRow][1][0] + 20, buttonPositions[focusRow][1][1], panelBounds[2] / 2, panelBounds[3] / 4, tooltipTexts[focusRow - 3]);
            }
        }
    }

    private static void drawTooltip(int x, int y, int width, int height, String text)
    {
        int textHeight;
        // Grows the box to fit the wrapped text plus its 10 pixels of inner margin. The box never
        // shrinks below the requested height.
        if ((textHeight = UiKit.getWrappedHeight(text, width - 10)) > height - 10)
        {
            height = textHeight + 10;
        }
        // x moves left by the width only when the box overflows the right edge. If that move goes
        // below 0, the box is centred horizontally.
        if (x + width > screenWidth && (x -= width) < 0)
        {
            x = (screenWidth - width) / 2;
        }
        // On bottom overflow the box moves up by its height and also left by its width. Either
        // axis that goes negative is centred instead.
        if (y + height > screenHeight)
        {
            if ((y -= height) < 0)
            {
                y = (screenHeight - height) / 2;
            }
            if ((x -= width) < 0)
            {
                x = (screenWidth - width) / 2;
            }
        }
        // The text is drawn only when updatePanelAnimation returns true.
        if (updatePanelAnimation(x, y, width, height, width / 5, height / 5, 30))
        {
            UiKit.drawWrappedText(text, x + 5, y + 5, x + 5, y + 5, width - 10, height - 10, 8321219, 0);
        }
    }

    private static void layoutCommandPanel(int scrollY, int focus)
    {
        String panelName = "Infopanel_State";
        String[] keys =
        {
            "addExp", "addLoyal", "addEnergy", "callback", "opencommand", "commanddelay"
        };
        ButtonPanel.setEnabled(panelName, false);
        // Right-aligns the buttons 5 pixels inside the panel, using the same width as buttonWidth.
        int buttonX = panelBounds[0] + panelBounds[2] - (40 + 2 * padding) - 5;
        // Statuses 1, 2 and 7 get a recall button at the top, with one empty slot before the other
        // buttons. Other statuses start two slots down.
        if (generalStatus != 1 && generalStatus != 2 && generalStatus != 7)
        {
            commandPanelY = (short)(panelBounds[1] + 5 + 2 * Metrics.buttonSpacing - scrollY);
            // Canvases 240 wide or less lift the buttons by 5 pixels.
            if (Metrics.canvasWidth <= 240)
            {
                commandPanelY -= 5;
            }
            // Buttons are added only while the panel is empty. Their positions and the choice
            // between opencommand and commanddelay therefore stay as first laid out until the
            // items are removed.
            if (ButtonPanel.getItemCount(panelName) == 0)
            {
                ButtonPanel.addButton(panelName, keys[0], buttonX, commandPanelY);
                ButtonPanel.addButton(panelName, keys[1], buttonX, commandPanelY + Metrics.buttonSpacing);
                ButtonPanel.addButton(panelName, keys[2], buttonX, commandPanelY + 2 * Metrics.buttonSpacing);
                if (GeneralData.getCommandDelay(GeneralData.findGeneral(slotIndex, generalIds[index])) > 0)
                {
                    ButtonPanel.addButton(panelName, keys[5], buttonX, commandPanelY + 3 * Metrics.buttonSpacing);
                }
                else
                {
                    ButtonPanel.addButton(panelName, keys[4], buttonX, commandPanelY + 3 * Metrics.buttonSpacing);
                }
            }
        }
        else
        {
            commandPanelY = (short)(panelBounds[1] + 5 - scrollY);
            if (ButtonPanel.getItemCount(panelName) == 0)
            {
                ButtonPanel.addButton(panelName, keys[3], buttonX, commandPanelY);
                ButtonPanel.addButton(panelName, keys[0], buttonX, commandPanelY + 2 * Metrics.buttonSpacing);
                ButtonPanel.addButton(panelName, keys[1], buttonX, commandPanelY + 3 * Metrics.buttonSpacing);
                ButtonPanel.addButton(panelName, keys[2], buttonX, commandPanelY + 4 * Metrics.buttonSpacing);
                if (GeneralData.getCommandDelay(GeneralData.findGeneral(slotIndex, generalIds[index])) > 0)
                {
                    ButtonPanel.addButton(panelName, keys[5], buttonX, commandPanelY + 5 * Metrics.buttonSpacing);
                }
                else
                {
                    ButtonPanel.addButton(panelName, keys[4], buttonX, commandPanelY + 5 * Metrics.buttonSpacing);
                }
            }
        }
        ButtonPanel.setFocus(panelName, focus);
    }

    private static void handleInfoCommand()
    {
        // Status 9 blocks every command here, including recall. Experience, energy and command
        // further require status 0, while loyalty and recall do not.
        if (generalStatus == 9)
        {
            UiKit.showTip(Lang.translate(2297, "di_提示等待解雇", null));
            return;
        }
        int actorId = GeneralData.findGeneral(slotIndex, generalIds[index]);
        // These keys must match the ones layoutCommandPanel registers, because the comparison is
        // by string equality.
        String[] keys =
        {
            "addExp", "addLoyal", "addEnergy", "callback", "opencommand", "commanddelay"
        };
        if (selectedCommand.equals(keys[0]))
        {
            if (generalStatus != 0)
            {
                UiKit.showTip(Lang.translate(1264, "di_提示目前该将", null));
                return;
            }
            state = 12;
            ItemSelector.openSelector(4, 4630);
        }
        else if (selectedCommand.equals(keys[1]))
        {
            // The gap is the input's upper bound, so loyalty can be raised at most to its maximum.
            // A gap of zero or less means loyalty is already full.
            loyaltyGap = GeneralData.getMaxLoyalty(slotIndex, actorId) - GeneralData.getLoyalty(slotIndex, actorId);
            if (loyaltyGap <= 0)
            {
                UiKit.showTip(Lang.translate(1267, "di_提示忠诚已满", null));
                return;
            }
            state = 6;
            // The cost quoted in the dialog is for one point.
            int tongNum = GeneralData.getLoyaltyCost(slotIndex, actorId, 1);
            String dialogText = Lang.translate(1265, "re_忠诚铜钱", new String[][]
            {
                { "数量", (new StringBuffer()).append(tongNum).append("").toString()
                }
            });
            NumberInput.show(1L, loyaltyGap, (new StringBuffer()).append(dialogText).append("\n").append(Lang.translate(1237, "di_忠诚度", null)).append(GeneralData.getLoyalty(slotIndex, actorId)).append("/").append(GeneralData.getMaxLoyalty(slotIndex, actorId)).append("\n").append(Lang.translate(836, "di_现有铜钱", null)).append(Coins.getAmount()).append("\n")
                                                   .append(Lang.translate(837, "di_现有黄金", null)).append(Gold.getAmount()).toString(), Lang.translate(1266, "di_提升数", null));
        }
        else if (selectedCommand.equals(keys[2]))
        {
            if (generalStatus != 0)
            {
                UiKit.showTip(Lang.translate(1264, "di_提示目前该将", null));
                return;
            }
            int energy = GeneralData.getEnergy(slotIndex, actorId);
            int maxEnergy = GeneralData.getMaxEnergy(slotIndex, actorId);
            if (energy < maxEnergy)
            {
                state = 12;
                ItemSelector.openSelector(5, 4632);
            }
            else
            {
                UiKit.showTip(Lang.translate(1268, "di_提示体力已满", null));
            }
        }
        else if (selectedCommand.equals(keys[3]))
        {
            String dialogText = Lang.translate(638, "re_提示确定召回", new String[][]
            {
                { "将领名", generalNames[index]
                }
            });
            UiKit.showConfirm(dialogText, 0);
            state = 20;
        }
        else if (selectedCommand.equals(keys[4]) || selectedCommand.equals(keys[5]))
        {
            if (generalStatus != 0)
            {
                UiKit.showTip(Lang.translate(1264, "di_提示目前该将", null));
            }
            else
            {
                state = 12;
                int cmdType;
                // A non-negative slot limits the selector to that single choice. Otherwise the
                // default command list opens.
                if ((cmdType = GeneralData.getCommandSlot(index)) >= 0)
                {
                    short[] validSlots =
                    {
                        (short)cmdType
                    };
                    ItemSelector.openWithChoices(validSlots, 4650);
                }
                else
                {
                    ItemSelector.openSelector(GeneralData.getDefaultCommand(), 4650);
                }
            }
        }
    }
}
