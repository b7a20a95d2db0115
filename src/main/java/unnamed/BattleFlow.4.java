package unnamed;

/**
 * 邮件、系统消息与选择收件人界面。
 */
public final class BattleFlow {

    // ─── 布局常量 ───
    private static int screenW = ScreenUtil.getWidth();
    private static int lineH = TextMetrics.lineHeight();
    private static int btnW = Painter.styleHeight(8);

    private static int composeGapY = 0;
    private static int scrollBarW = 0;
    private static int textAreaH = 0;

    // ─── 底部按钮宽度 ───
    private static int bottomBtnW = 40 + 2 * BattleFlow.uiScale;
    private static int bottomBtnH = 60 + 2 * BattleFlow.uiScale;

    // ─── 状态 ───
    private static int currentState;
    private static int STATE_DETAIL = 3;
    private static int STATE_COMPOSE = 4;
    private static int STATE_CONFIRM = 5;
    private static int STATE_DIALOG = 7;

    // ─── 列表区域 ───
    private static short[] listArea;
    private static short[] markBtnArea;
    private static short[] deleteBtnArea;
    // ─── 确认类型（0=删除 1=标记） ───
    private static byte confirmType;
    private static byte returnView;
    private static byte popupLayer;
    // ─── 列表行高 ───
    private static short rowHeight;
    private static byte focusIndex;

    // ─── 页签（0=收件 1=发件 2=写邮件） ───
    private static short[] inboxTabArea;
    private static short[] outboxTabArea;
    private static short[] composeTabArea;
    private static byte mailTab;

    // ─── 写邮件页按钮与输入框 ───
    private static short[] pickRecipientBtnArea;
    private static short[] sendBtnArea;
    private static short[] closeComposeBtnArea;
    private static short[] clearBtnArea;
    private static short[] recipientField;
    private static short[] titleField;
    private static short[] contentField;

    // ─── 收件人、标题、内容 ───
    private static String recipientName = "";
    private static String mailTitle = "";
    private static String mailContent = "";

    // ─── 可选收件人列表 ───
    public static String[] mailerNames;
    public static byte[] mailerSexes;
    public static byte[] mailerLevels;
    public static String[] mailerTitles;
    // ─── 正在请求收件人列表 ───
    public static boolean mailerLoading;
    private static byte mailerFocus;

    // ─── 系统消息页签 ───
    private static short[] sysTab0Area;
    private static short[] sysTab1Area;
    private static short[] sysTab2Area;
    private static short[] sysTab3Area;
    private static byte sysTab;

    // ─── 选项菜单 ───
    private static int[] menuRect;
    private static int menuSelection;
    private static boolean menuVisible;
    private static byte menuSource;

    // ─── 当前显示的邮件ID ───
    private static long[] shownMailIds;
    private static long[][] mailIdLists;
    private static String[][] mailTexts;
    private static long[][] mailTimes;
    // ─── 邮件状态（0 与其他状态使用不同图标） ───
    private static byte[][] mailStates;
    private static int[] intTable;

    /**
     * Tab 2 draws the compose form; the other tabs draw the mail list with mark and delete
     * buttons. The tab strip is drawn last so it sits on top.
     */
    private static void drawMailPage() {
        int tabH = Painter.styleHeight(12);
        short listX = listArea[0];
        int listY = listArea[1] + tabH + 5;
        if (mailTab == 2) {
            Painter.drawButton(pickRecipientBtnArea[0], pickRecipientBtnArea[1], 8, pickRecipientBtnArea[2], 2647, popupLayer == 0 && focusIndex == 0);
            Painter.drawButton(sendBtnArea[0], sendBtnArea[1], 8, sendBtnArea[2], 2637, popupLayer == 0 && focusIndex == 1);
            Painter.drawButton(clearBtnArea[0], clearBtnArea[1], 8, clearBtnArea[2], 2638, popupLayer == 0 && focusIndex == 2);
            Painter.drawButton(closeComposeBtnArea[0], closeComposeBtnArea[1], 8, closeComposeBtnArea[2], 2601, popupLayer == 0 && focusIndex == 6);
            // The text-area panel is centred horizontally and placed composeGapY below the clear
            // button row.
            Painter.drawPanel(5, (screenW - scrollBarW) / 2, clearBtnArea[1] + btnW + composeGapY, scrollBarW, textAreaH);
            int inputH = Painter.styleHeight(11);
            String recipientLabel = new StringBuffer().append(Strings.get(1660, "di_\u6536\u4ef6\u4eba", null)).append("\uff1a").toString();
            String titleLabel = new StringBuffer().append(Strings.get(1661, "di_\u6807\u9898", null)).append("\uff1a").toString();
            String contentLabel = new StringBuffer().append(Strings.get(170, "di_\u5185\u5bb9", null)).append("\uff1a").toString();
            // 标签都按收件人标签的宽度右对齐
            Painter.drawString(recipientLabel, recipientField[0] - TextMetrics.stringWidth(recipientLabel), recipientField[1], 8321219, 0, 0);
            // Centres the input box on the text line. For example, lineH 20 and inputH 16 shift it
            // down by 2.
            Painter.drawInputBox(recipientField[0], recipientField[1] + (lineH - inputH) / 2, 11, recipientField[2], recipientName, popupLayer == 0 && focusIndex == 3);
            Painter.drawString(titleLabel, titleField[0] - TextMetrics.stringWidth(recipientLabel), titleField[1], 8321219, 0, 0);
            // The title and content boxes get empty text, and drawFieldText then draws the value
            // with the first colour when focused and the second otherwise.
            Painter.drawInputBox(titleField[0], titleField[1] + (lineH - inputH) / 2, 11, titleField[2], "", popupLayer == 0 && focusIndex == 4);
            Painter.drawFieldText(mailTitle, titleField[0], titleField[1], titleField[2], popupLayer == 0 && focusIndex == 4 ? 16711680 : 15204202);
            Painter.drawString(contentLabel, contentField[0] - TextMetrics.stringWidth(recipientLabel), contentField[1], 8321219, 0, 0);
            Painter.drawInputBox(contentField[0], contentField[1] + (lineH - inputH) / 2, 11, contentField[2], "", popupLayer == 0 && focusIndex == 5);
            Painter.drawFieldText(mailContent, contentField[0], contentField[1], contentField[2], popupLayer == 0 && focusIndex == 5 ? 16711680 : 15204202);
            if (focusIndex >= 3 && focusIndex <= 5 && popupLayer == 0) {
                // The focus frame assumes the three fields are evenly spaced vertically: the step
                // is the gap between the recipient and title rows. For example, with the recipient
                // at y=100 and the title at y=130, focus 5 puts the frame top at 100-4+60 plus the
                // centring offset.
                Painter.drawPanel(3, contentField[0] - 4,
                        recipientField[1] - 4 + (focusIndex - 3) * (titleField[1] - recipientField[1]) + (lineH - inputH) / 2,
                        contentField[2] + 8, Painter.styleHeight(11) + 8);
            }
        } else {
            if (ListWidget.count("mail") <= 0) {
                Painter.drawPanel(5, listX, listY, listArea[2], listArea[3] - tabH);
                Painter.drawString(Strings.get(5, "di_\u5217\u8868\u4e3a\u7a7a", null), listX + 5, listY + 10, 8321219, 0, 0);
            } else {
                ListWidget.drawScrollBar("mail", listArea[0] + listArea[2], listY, listArea[3] - tabH);
                int[] clip = TextMetrics.getClip();
                // The clip starts 3 above the first row so the selection frame, drawn 3 pixels
                // above its row, is not cut off.
                TextMetrics.setClip(listArea[0], listY - 3, listArea[2], listArea[3] - tabH - 10);
                short scrollY = ListWidget.getBounds("mail")[4];
                for (int index = 0; index < ListWidget.count("mail"); index++) {
                    int itemY;
                    // A row is drawn only if part of it lies inside the visible band once
                    // scrolled. For example, with scrollY=50 and rowHeight=40, a row at itemY=20
                    // still shows (20+40-50 > 0), while one at itemY=5 is skipped.
                    if ((itemY = ListWidget.itemY("mail", index)) + rowHeight - scrollY > 0 && itemY - scrollY <= listArea[3]) {
                        boolean selected = popupLayer == 0 && focusIndex == 0 && ListWidget.selectedIndex("mail") == index;
                        Painter.drawPanel(5, listX, listY + itemY - scrollY, listArea[2] - 7, rowHeight);
                        int box = mailTab == 0 ? 0 : 1;
                        // Maps the shown id back to its slot in the box arrays. Box 0 is used for
                        // tab 0 and box 1 for any other tab, and text, time and state are all read
                        // at that slot.
                        int mailIndex = indexOfMail(box, shownMailIds[index]);
                        byte state = mailStates[box][mailIndex];
                        if (mailTab == 0) {
                            Strings.get(1662, "di_\u53d1\u4ef6\u4eba", null);
                        } else {
                            Strings.get(1660, "di_\u6536\u4ef6\u4eba", null);
                        }
                        String text = mailTexts[box][mailIndex];
                        long time = mailTimes[box][mailIndex];
                        int iconId = state == 0 ? 1993 : 1994;
                        int iconH = Font2.imageHeight(iconId, 0);
                        int iconW = Font2.imageWidth(iconId, 0);
                        Font2.drawImage(iconId, listX + 5, listY + itemY - scrollY + (lineH - iconH) / 2, 0);
                        Painter.drawText(Painter.formatTime(time), listX + 10 + iconW, listY + itemY - scrollY, 0, Screen.palette[2]);
                        Painter.drawText(text, listX + 5, listY + itemY - scrollY + lineH, 0, 6280918);
                        // The text scrolls only while the row is selected and is wider than the
                        // list width minus 16. The key includes the row index, so each row has its
                        // own label.
                        Label.drawScrolling(new StringBuffer().append("mailmail").append(index).toString(), text, listX + 5, listY + itemY - scrollY + lineH,
                                listArea[2] - 16, selected && listArea[2] - 16 < TextMetrics.stringWidth(text), 6280918);
                        if (selected) {
                            Painter.drawPanel(3, listX - 2, listY + itemY - 3 - scrollY, listArea[2], rowHeight + 6);
                        }
                    }
                }
                // Restores the clip saved above, so the buttons and tabs drawn next are not
                // clipped to the list.
                TextMetrics.setClip(clip[0], clip[1], clip[2], clip[3]);
            }
            Painter.drawButton(markBtnArea[0], markBtnArea[1], 8, markBtnArea[2], 2641, popupLayer == 0 && focusIndex == 1);
            Painter.drawButton(deleteBtnArea[0], deleteBtnArea[1], 8, deleteBtnArea[2], 2640, popupLayer == 0 && focusIndex == 2);
        }
        Painter.drawButton(inboxTabArea[0], inboxTabArea[1], 12, inboxTabArea[2], mailTab == 0 ? 2415 : 2419, mailTab == 0);
        Painter.drawButton(outboxTabArea[0], outboxTabArea[1], 12, outboxTabArea[2], mailTab == 1 ? 2416 : 2420, mailTab == 1);
        Painter.drawButton(composeTabArea[0], composeTabArea[1], 12, composeTabArea[2], mailTab == 2 ? 2417 : 2421, mailTab == 2);
    }

    private static void refreshMailList() {
        ListWidget.clear("mail");
        // List bounds leave out the tab strip height at the top.
        ListWidget.setBounds("mail", new short[]{listArea[0], (short) (listArea[1] + Painter.styleHeight(12)), listArea[2], (short) (listArea[3] - Painter.styleHeight(12))});
        // Only box 1 feeds this list. When it is null the shown ids become empty, the list has no
        // rows and the page shows the empty-list text.
        if (mailIdLists[1] != null) {
            shownMailIds = collectMailIds(1);
        } else {
            shownMailIds = new long[0];
        }
        int length = shownMailIds.length;
        for (int index = 0; index < length; index++) {
            ListWidget.addItem("mail", rowHeight);
        }
    }

    /**
     * The text becomes the recipient shown in the compose form.
     */
    public static void setPromptText(String text) {
        recipientName = text;
    }

    public static void setMailData(String[] names, byte[] sexes, byte[] levels, String[] titles) {
        mailerNames = names;
        mailerSexes = sexes;
        mailerLevels = levels;
        mailerTitles = titles;
    }

    public static void initMailerChooser() {
        String group = "choosemailer";
        String[] buttons = {"choosemailer_return"};
        ButtonGroup.create(group, true);
        Buttons.create(buttons[0], 8, 2547, 2547, "", bottomBtnW);
        // The return button is added only while the group is empty, so calling this again does not
        // stack duplicates.
        if (ButtonGroup.buttonCount(group) == 0) {
            ButtonGroup.addButton(group, buttons[0], Painter.panelX + Painter.panelW - 5 - bottomBtnW, Painter.panelY + Painter.panelH - 5 - btnW);
        }
        ListWidget.clear(group);
        // Rows are added only when setBounds returns 0 and names have arrived, giving one 30-pixel
        // row per name. With no names the chooser shows the empty-list text.
        if (ListWidget.setBounds(group,
                new short[]{(short) (Painter.panelX + 5), (short) (Painter.bodyY + 5), (short) (Painter.panelW - 10), (short) (Painter.bodyH - 15 - btnW)})
                == 0 && mailerNames != null) {
            for (int index = 0; index < mailerNames.length; index++) {
                ListWidget.addItem(group, 30);
            }
        }
        // Focus 0 is the list and 1 is the button group; the chooser always starts on the list.
        mailerFocus = 0;
    }

    private static void drawMailerChooser() {
        Screen.drawTitle((short) 2907);
        String listName = "choosemailer";
        ButtonGroup.draw("choosemailer", mailerFocus == 1, false);
        short listX = ListWidget.getBounds(listName)[0];
        short listY = ListWidget.getBounds(listName)[1];
        short listW = ListWidget.getBounds(listName)[2];
        short listH = ListWidget.getBounds(listName)[3];
        // While a request is pending, the loading text replaces the list even if old rows exist.
        if (ListWidget.count(listName) > 0 && !mailerLoading) {
            ListWidget.drawScrollBar(listName, listX + listW, listY, listH);
            // Row height is the sixth bounds value split evenly over the items, minus 3 for a gap.
            // For example, 330 over 10 items gives 33, so rows are 30 high.
            int itemH = ListWidget.getBounds(listName)[5] / ListWidget.count(listName) - 3;
            short scrollY = ListWidget.getBounds(listName)[4];
            int[] clip = TextMetrics.getClip();
            TextMetrics.setClip(listX, listY - 3, listW, listH);
            for (int index = 0; index < ListWidget.count(listName); index++) {
                int itemY;
                if ((itemY = ListWidget.itemY(listName, index)) + itemH - scrollY > 0 && itemY - scrollY <= listH) {
                    boolean selected = ListWidget.selectedIndex(listName) == index && mailerFocus == 0;
                    Painter.drawPanel(5, listX, listY + itemY - scrollY, listW, itemH);
                    int rowY = listY - scrollY + itemY;
                    // The four recipient arrays are set together by setMailData and must each be
                    // at least as long as the list.
                    String name = mailerNames[index];
                    String title = mailerTitles[index];
                    byte level = mailerLevels[index];
                    // A sex value of 0 picks string 222; any other value picks 221.
                    String sex = mailerSexes[index] == 0 ? Strings.get(222, "di_\u5973", null) : Strings.get(221, "di_\u7537", null);
                    String info = new StringBuffer().append(sex).append(" (").append(title).append(" ")
                            .append(Strings.get(2267, "re_\u7b49\u7ea7",
                            new String[][]{{"\u7b49\u7ea7", new StringBuffer().append("").append(level).toString()}}))
                            .append(")").toString();
                    Painter.drawString(name, listX + 5, listY + itemY + (itemH - lineH) / 2 - scrollY, 8321219, 0, 0);
                    // Info starts 5 pixels after the name: the name begins at listX+5, so info
                    // begins at listX+10 plus the name width.
                    Painter.drawString(info, listX + 15 + TextMetrics.stringWidth(name) - 5, listY + itemY + (itemH - lineH) / 2 - scrollY, 3381657, 0, 0);
                    if (selected) {
                        Painter.drawPanel(3, listX - 2, rowY - 3, listW + 4, itemH + 6);
                    }
                }
            }
            TextMetrics.setClip(clip[0], clip[1], clip[2], clip[3]);
            return;
        }
        Painter.drawPanel(5, listX, listY, listW, listH);
        Painter.drawString(mailerLoading ? Strings.get(219, "di_\u8bf7\u6c42\u4e2d", null) : Strings.get(5, "di_\u5217\u8868\u4e3a\u7a7a", null), listX + 5,
                listY + 10, 8321219, 0, 0);
    }

    /**
     * Focus 1 (mark) and focus 2 (delete) both open a confirm dialog, and confirmType tells them
     * apart when it closes.
     */
    private static void handleSysMailAction() {
        if (focusIndex == 0) {
            // Focus 0 is the list. It acts on the selected system message with code 51.
            handleMail(shownMailIds[ListWidget.selectedIndex("sys")], (byte) 51);
            return;
        }
        if (focusIndex == 2) {
            currentState = STATE_DIALOG;
            confirmType = 0;
            Painter.showConfirm(Strings.get(1715, "di_\u63d0\u793a\u5220\u7cfb\u6d88\u606f", null), 0);
            // Dialogs opened from the system page return to view 8 plus the tab, so tabs 0–3 map
            // to views 8–11.
            returnView = (byte) (sysTab + 8);
            return;
        }
        if (focusIndex == 1) {
            currentState = STATE_DIALOG;
            confirmType = 1;
            returnView = (byte) (sysTab + 8);
            Painter.showConfirm(Strings.get(1716, "di_\u63d0\u793a\u6807\u7cfb\u6d88\u606f", null), 0);
        }
    }

    /**
     * Draws the system-message list from box 0, the four system tabs, and the mark and delete
     * buttons. It relies on shownMailIds lining up with the "sys" rows.
     */
    private static void drawSysMailList() {
        short listX = listArea[0];
        short listTop = listArea[1];
        int tabH = Painter.styleHeight(12);
        if (ListWidget.count("sys") <= 0) {
            Painter.drawPanel(5, listX, listTop + tabH, listArea[2], listArea[3] - tabH);
            Painter.drawString(Strings.get(5, "di_\u5217\u8868\u4e3a\u7a7a", null), listX + 5, listTop + 10 + Painter.styleHeight(12), 8321219, 0, 0);
        } else {
            ListWidget.drawScrollBar("sys", listArea[0] + listArea[2], listArea[1] + tabH, listArea[3] - tabH);
            int[] clip = TextMetrics.getClip();
            // The clip starts 3 pixels above the first row, because rows begin 5 below the tabs
            // and the selection frame extends 3 above its row. Without this the frame's top edge
            // would be cut off.
            TextMetrics.setClip(listArea[0], listArea[1] + tabH + 5 - 3, listArea[2], listArea[3] - tabH - 10);
            short scrollY = ListWidget.getBounds("sys")[4];
            int listY = listTop + tabH;
            listY += 5;
            for (int index = 0; index < ListWidget.count("sys"); index++) {
                int itemY;
                if ((itemY = ListWidget.itemY("sys", index)) + rowHeight - scrollY > 0 && itemY - scrollY <= listArea[3]) {
                    boolean selected = popupLayer == 0 && focusIndex == 0 && ListWidget.selectedIndex("sys") == index;
                    Painter.drawPanel(5, listX, listY + itemY - scrollY, listArea[2] - 7, rowHeight);
                    int mailIndex = indexOfMail(0, shownMailIds[index]);
                    byte state = mailStates[0][mailIndex];
                    String text = mailTexts[0][mailIndex];
                    long time = mailTimes[0][mailIndex];
                    int iconId = state == 0 ? 1993 : 1994;
                    int iconH = Font2.imageHeight(iconId, 0);
                    int iconW = Font2.imageWidth(iconId, 0);
                    Font2.drawImage(iconId, listX + 5, listY + itemY - scrollY + (lineH - iconH) / 2, 0);
                    Painter.drawText(Painter.formatTime(time), listX + 10 + iconW, listY + itemY - scrollY, 0, Screen.palette[2]);
                    Label.drawScrolling(new StringBuffer().append("sysmail").append(index).toString(), text, listX + 5, listY + itemY - scrollY + lineH,
                            listArea[2] - 16, selected && listArea[2] - 16 < TextMetrics.stringWidth(text), 6280918);
                    if (selected) {
                        Painter.drawPanel(3, listX - 2, listY + itemY - 3 - scrollY, listArea[2], rowHeight + 6);
                    }
                }
            }
            TextMetrics.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
        Painter.drawButton(sysTab0Area[0], sysTab0Area[1], 12, sysTab0Area[2], sysTab == 0 ? 2423 : 2428, sysTab == 0);
        Painter.drawButton(sysTab1Area[0], sysTab1Area[1], 12, sysTab1Area[2], sysTab == 1 ? 2424 : 2429, sysTab == 1);
        Painter.drawButton(sysTab2Area[0], sysTab2Area[1], 12, sysTab2Area[2], sysTab == 2 ? 2425 : 2430, sysTab == 2);
        Painter.drawButton(sysTab3Area[0], sysTab3Area[1], 12, sysTab3Area[2], sysTab == 3 ? 2426 : 2431, sysTab == 3);
        Painter.drawButton(markBtnArea[0], markBtnArea[1], 8, markBtnArea[2], 2641, popupLayer == 0 && focusIndex == 1);
        Painter.drawButton(deleteBtnArea[0], deleteBtnArea[1], 8, deleteBtnArea[2], 2640, popupLayer == 0 && focusIndex == 2);
    }

    // 弹出选项菜单：第 0 个按钮为“返回”，其余按选项依次排列
    private static void openChoiceMenu(String[] options, byte source) {
        // options.length >= 0 holds for any array, so only null is rejected. An empty array still
        // opens a menu that holds only the return button.
        if (options != null && options.length >= 0) {
            int maxTextW = 0;
            for (int index = 0; index < options.length; index++) {
                maxTextW = MathUtil.max(maxTextW, TextMetrics.stringWidth(options[index]));
            }
            // The menu is never narrower than bottomBtnH+20. For example, uiScale 5 makes
            // bottomBtnH 70, so the minimum is 90.
            int menuW = MathUtil.max(maxTextW, bottomBtnH + 20);
            int itemH = Painter.styleHeight(8);
            // The menu is centred on screen and sized for all options plus the return button. For
            // example, with itemH=20 and 3 options the height is 25*4+20 = 120.
            menuRect = new int[]{(ScreenUtil.getWidth() - menuW - 20) / 2, (ScreenUtil.getHeight() - (itemH + 5) * (options.length + 1) - 20) / 2, menuW + 20,
                    (itemH + 5) * (options.length + 1) + 20};
            // -1 means no entry has been picked yet.
            menuSelection = -1;
            menuVisible = true;
            String group = "ChooseFAQ";
            ButtonGroup.create("ChooseFAQ", true);
            ButtonGroup.buttonCount(group);
            // Button "name0" is always the return button. Option i (0-based) becomes button
            // "name"+(i+1), so a button's number is the option index plus one.
            Buttons.create(new StringBuffer().append(group).append("name0").toString(), 7, -1, -1, "\u8fd4\u56de", menuW);
            ButtonGroup.addButton(group, new StringBuffer().append(group).append("name0").toString(), menuRect[0] + (menuRect[2] - menuW) / 2,
                    menuRect[1] + menuRect[3] - 10 - itemH);
            for (int index = 1; index <= options.length; index++) {
                Buttons.create(new StringBuffer().append(group).append("name").append(index).toString(), 7, -1, -1, options[index - 1], menuW);
                ButtonGroup.addButton(group, new StringBuffer().append(group).append("name").append(index).toString(),
                        menuRect[0] + (menuRect[2] - menuW) / 2, menuRect[1] + 10 + (index - 1) * (itemH + 5));
            }
            // Records which caller opened the menu, so the selection can be routed back to it.
            menuSource = source;
        }
    }
}
