package unnamed;

/**
 * 战斗结果面板与邮件、系统消息详情面板。
 */
public final class BattleFlow {
    /**
     * Screen metrics are read once at class initialization and do not follow later changes.
     */
    private static int screenWidth = Display.width();

    private static int baseHeight = Display.height();

    private static int lineHeight = TextMetrics.lineHeight();

    private static int buttonWidth = Painter.styleHeight(8);

    private static int panelWidth = 0;

    private static int panelHeight = 0;

    /** 按钮大小（正方形） */
    private static int buttonSize = 40 + 2 * BattleFlow.buttonMargin;

    private static short[] bufferC;

    private static byte mailBox;

    private static boolean dirtyFlag;

    private static byte countByte;

    private static byte limitByte;

    private static short[] cursorPos;

    private static short[] itemBoundsY;

    private static short[] itemBoundsZ;

    private static short[] contentFieldRect;

    /** 收件人 */
    private static String receiverText = "";

    public static String[] menuLabels;

    public static byte[] cachedPayload;

    private static byte choiceState;

    private static byte actionCode;

    private static int currentIndex;

    /**
     * Passed as the target id to sendDelMsg from both detail panels.
     */
    static long battleId;

    private static byte detailState;
    private static short[] panelRect2;
    private static byte bonusByteA;
    private static byte bonusByteB;

    /**
     * Tab codes for the captured-generals and lost-troops panel.
     */
    private static short[][] codePairsB = {{3090, 3089}, {3098, 3097}};
    private static short[] unitIds; //各种兵种表
    private static int bonusIndex;
    private static int bonusTotal;
    /**
     * Tab codes for the captives and enemies-killed panel.
     */
    private static short[][] codePairsC = {{3092, 3091}, {3104, 3103}};
    private static byte bonusByteC;
    private static long[][] costTable;
    private static byte[][] histogramBytes;
    private static long[][] histogramB;
    /** 发件人名称 */
    private static String[][] histogramNamesA;
    private static String[][] mailSubjects;
    /** 邮件正文 */
    private static String[][] bodyTable;
    private static long[][] battleValues;
    private static byte[][] flagTable;
    private static boolean hasMailData;
 		private static byte[] bodyBytes;
 		private static String[] folderNames;
 		private static String[] folderIds;
 		private static String[][] attachTable;
 		private static String[][] attachNames;
 		private static int[] savedClip;
 		private static short[][][] enemyUnits;
 		private static int[] unitCounts;
 		private static short[][][] altUnitArrays;
 		private static short[][][] enemyUnitArrays;
 		private static String[] historyLabels;
 		private static String[][] detailTexts;
 		private static String[] enemyTexts;

 		private static String[] enemyGeneList;
 		private static String[] enemyNames;
 		private static short[][] enemyCells;
 		private static short[][] altOwn;
 		private static short[][] altEnemy;
 		private static boolean altMode= false;

    /**
     * 初始化被俘将领 / 损失兵力面板
     */
    private static void initEnemyLose() {
        int headerHeight = Font2.height(1876, 0);
        // The panel starts 5 pixels below the header. panelHeight leaves room for the button row
        // and a 5-pixel margin.
        panelRect2 = new short[]{(short) (Painter.areaX + 5), (short) (Painter.areaY + headerHeight + 5),
                (short) (Painter.areaWidth - 15),
                (short) (Painter.areaHeight - headerHeight - 10)};
        panelHeight = panelRect2[3] - buttonWidth - 5;
        final String dialogKey = "enemylose";
        final String[] buttons = {"enemylose_return"};
        final short tabCodes[][] = {{2179, 2175}, {2180, 2176}};
        final String tabTitles[] = {"被俘将领", "损失兵力"};

        DialogStore.create("enemylose");
        DialogStore.setBounds("enemylose", new short[]{(short) Painter.areaX, (short) Painter.areaY, (short) Painter.areaWidth,
                (short) Painter.areaHeight});
        for (int tab = 0; tab < tabCodes.length; tab++)
            DialogStore.addTab("enemylose", codePairsB[tab], null);
        ButtonBar.reset(dialogKey, true);
        Widgets.defineButton(buttons[0], 8, 2547, 2547, "返回", buttonSize);

        // The return button is placed only while the bar is empty, so repeated init keeps its
        // position.
        if (ButtonBar.placedCount(dialogKey) == 0) {
            int buttonY = Painter.viewY + Painter.viewHeight - buttonWidth - 5;
            ButtonBar.place(dialogKey, buttons[0], Painter.areaX + Painter.areaWidth - 5 - buttonSize,
                    buttonY);
        }
        // bonusByteA 0 enables the selection frame in drawBattleLoseGene.
        bonusByteA = 0;
        bonusByteB = -1;
    }

    /**
     * 绘制战败面板中的被俘将领
     */
    private static void drawBattleLoseGene() {
        String listKey = "battleloseGene";

        short x = ListWidget.bounds("battleloseGene")[0];
        short y = ListWidget.bounds(listKey)[1];
        short w = ListWidget.bounds(listKey)[2];
        short h = ListWidget.bounds(listKey)[3];
        if (ListWidget.itemCount(listKey) <= 0) {
            Painter.drawFrame(5, x, y, w, h);
            Painter.drawTextBox(Strings.get(1664, "di_\u65E0\u88AB\u4FD8\u5C06\u9886", null),
                    x + 5, y + 10, 0x7ef8c3, 0, 0);
            return;
        }

        else {
            ListWidget.layoutScrollBar(listKey, x + w, y, h);
            // Rows share the total content height bounds[5] equally, minus a 3-pixel gap. The
            // count is positive here because of the early return.
            int itemHeight = ListWidget.bounds(listKey)[5] / ListWidget.itemCount(listKey) - 3;
            short scrollOffset = ListWidget.bounds(listKey)[4];

            int clip[] = TextMetrics.getClip();
            // The clip starts 3 pixels above the list so the top of the selection frame, drawn at
            // itemY-3, stays visible. The previous clip is restored afterwards.
            TextMetrics.setClip(x, y - 3, w, h);
            for (int i = 0; i < ListWidget.itemCount(listKey); i++) {
                int itemY = ListWidget.itemY(listKey, i);
                // Rows entirely above or below the visible window are skipped.
                if (itemY + itemHeight - scrollOffset <= 0)
                    continue;
                if (itemY - scrollOffset > h)
                    continue;
                boolean selected = ListWidget.selectedIndex(listKey) == i && bonusByteA == 0;
                //背景
                Painter.drawFrame(5, x, y + itemY - scrollOffset, w, itemHeight);
                int textY = y - scrollOffset + itemY;
                // altMode takes names from enemyNames, otherwise from the attachment row of the
                // current mail.
                String text = altMode ? enemyNames[i] : attachNames[currentIndex][i];

                //最多显示三行
                String lines[] = StringSplitter.split(text, "\n", true);
                int lineCount = lines.length;
                if (lineCount > 3)
                    lineCount = 3;
                // The first line is drawn grey. Up to two more lines are drawn green, 20 pixels
                // apart.
                Painter.drawString(lines[0], x + 5, textY, 0, 0xCCCCCC);

                int lineGap = 20;
                for (int line = 1; line < lineCount; line++)
                    Painter.drawString(lines[line], x + 5, textY + line * lineGap, 0, 0x32C859);
                //选中框
                if (selected) {
                    Painter.drawFrame(3, x - 2, y + itemY - 3 - scrollOffset,
                            w + 4, itemHeight + 6);
                }
            }

            TextMetrics.setClip(clip[0], clip[1], clip[2], clip[3]);
        }

        Screen.refresh();
    }

    /**
     * 绘制己方各兵种的阵亡与伤兵数
     */
    private static void drawOwnUnits() {
        Painter.drawFrame(5, panelRect2[0], panelRect2[1], panelRect2[2] + 5, panelHeight);
        int left = panelRect2[0] + 5;
        int top = panelRect2[1] + 5;
        if (unitIds.length > 0) {
            short[][] tmpO = null;
            short[][] tmpE = null;
            if (altMode) {
                tmpO = altOwn;
                tmpE = altEnemy;
            } else {
                if (unitCounts != null && altUnitArrays[currentIndex] != null)
                    tmpO = altUnitArrays[currentIndex];
                if (enemyUnitArrays != null && enemyUnitArrays[currentIndex] != null)
                    tmpE = enemyUnitArrays[currentIndex];
            }
            ProgressBarRegistry.place("battle", panelRect2[0] + panelRect2[2] - 5, top, panelHeight - 10);
            // Rows move up by the scroll offset in state[5] of the shared "battle" bar.
            int rowY = top - ProgressBarRegistry.state("battle")[5];
            // Name, dead and wounded columns start at 0, 1/3 and 2/3 of the panel width.
            int secondColumn = left + panelRect2[2] / 3;
            int thirdColumn = left + 2 * panelRect2[2] / 3;
            int clip[] = TextMetrics.getClip();
            TextMetrics.setClip(panelRect2[0], panelRect2[1] + 5, panelRect2[2], panelHeight - 10);
            // The header row is drawn only when it is at least partly below the top edge.
            if (rowY + lineHeight > top) {
                Painter.drawString(Strings.get(843, "di_\u5175\u79CD", null), left + 15, rowY, 0, 0x339999);
                Painter.drawString(Strings.get(1665, "di_\u9635\u4EA1", null), secondColumn, rowY, 0, 0x339999);
                Painter.drawString(Strings.get(945, "di_\u4F24\u5175", null), thirdColumn, rowY, 0, 0x339999);
            }
            rowY += lineHeight;
            for (int unit = 0; unit < unitIds.length; unit++) {
                if (rowY + lineHeight <= top || rowY >= top + panelHeight)
                    continue;
                Painter.drawString((new StringBuffer()).append(unit + 1).append(".")
                        .append(UnitNames.nameOf(unitIds[unit])).toString(), left, rowY + unit * lineHeight, 0, 0x7ef8c3);
                boolean notFound = true;
                if (tmpO != null) {
                    // Each entry is an [unitId, count] pair looked up by id. A unit with no entry
                    // shows 0.
                    for (int n = 0; n < tmpO.length; n++)
                        if (unitIds[unit] == tmpO[n][0]) {
                            Painter.drawString((new StringBuffer()).append(tmpO[n][1]).append("").toString(), secondColumn, rowY + unit * lineHeight, 0, 0x7ef8c3);
                            notFound = false;
                            break;
                        }
                }
                if (notFound)
                    Painter.drawString("0", secondColumn, rowY + unit * lineHeight, 0, 0x7ef8c3);

                notFound = true;
                if (tmpE != null) {

                    for (int n = 0; n < tmpE.length; n++) {
                        if (unitIds[unit] == tmpE[n][0]) {
                            Painter.drawString((new StringBuffer()).append(tmpE[n][1]).append("").toString(), thirdColumn, rowY + unit * lineHeight, 0, 0x7ef8c3);
                            notFound = false;
                            break;
                        }
                    }
                }
                if (notFound)
                    Painter.drawString("0", thirdColumn, rowY + unit * lineHeight, 0, 0x7ef8c3);
            }
            TextMetrics.setClip(clip[0], clip[1], clip[2], clip[3]);
        } else {
            Painter.drawTextBox(Strings.get(1666, "di_\u6211\u519B\u65E0\u4F24\u5175", null), left + 5, top + 10, 0x7ef8c3, 0, 0);
        }
    }

    /**
     * 初始化俘虏将领 / 消灭敌兵面板
     */
    private static void initEnemyEneLose() {
        int headerHeight = Font2.height(1876, 0);
        panelRect2 = new short[]{(short) (Painter.areaX + 5), (short) (Painter.areaY + headerHeight + 5),
                (short) (Painter.areaWidth - 15),
                (short) (Painter.areaHeight - headerHeight - 10)};
        panelHeight = panelRect2[3] - buttonWidth - 5;
        final String dialogKey = "enemyEnelose";
        final String[] buttons = {"enemyEnelose_return"};
        final short tabCodes[][] = {{2179, 2175}, {2180, 2176}};
        final String tabTitles[] = {"俘虏将领", "消灭敌兵"};
        DialogStore.create(dialogKey);
        DialogStore.setBounds(dialogKey, new short[]{(short) Painter.areaX, (short) Painter.areaY, (short) Painter.areaWidth,
                (short) Painter.areaHeight});
        for (int tab = 0; tab < tabCodes.length; tab++)
            DialogStore.addTab(dialogKey, codePairsC[tab], null);

        ButtonBar.reset(dialogKey, true);


        Widgets.defineButton(buttons[0], 8, 2547, 2547, "返回", buttonSize);

        if (ButtonBar.placedCount(dialogKey) == 0) {
            int buttonY = Painter.viewY + Painter.viewHeight - buttonWidth - 5;
            ButtonBar.place(dialogKey, buttons[0], Painter.areaX + Painter.areaWidth - 5 - buttonSize,
                    buttonY);
        }
        // bonusIndex 0 enables the selection frame in drawEnemyGene.
        bonusIndex = 0;
        bonusTotal = -1;
    }

    /**
     * 绘制俘虏的敌方将领
     */
    private static void drawEnemyGene() {
        String listKey = "battleEneGene";
        short x = ListWidget.bounds("battleEneGene")[0];
        short y = ListWidget.bounds(listKey)[1];
        short w = ListWidget.bounds(listKey)[2];
        short h = ListWidget.bounds(listKey)[3];
        //没有俘虏
        if (ListWidget.itemCount(listKey) <= 0) {
            Painter.drawFrame(5, x, y, w + 5, h);
            Painter.drawTextBox(Strings.get(1667, "di_\u6CA1\u6709\u4FD8\u864F", null),
                    x + 5, y + 10, 0x7ef8c3, 0, 0);
            return;
        }

        else {
            ListWidget.layoutScrollBar(listKey, x + w, y, h);
            int itemHeight = ListWidget.bounds(listKey)[5] / ListWidget.itemCount(listKey) - 3;
            short scrollOffset = ListWidget.bounds(listKey)[4];
            int clip[] = TextMetrics.getClip();
            TextMetrics.setClip(x, y - 3, w, h);
            for (int i = 0; i < ListWidget.itemCount(listKey); i++) {
                int itemY = ListWidget.itemY(listKey, i);
                if (itemY + itemHeight - scrollOffset <= 0)
                    continue;
                if (itemY - scrollOffset > h)
                    continue;
                boolean selected = ListWidget.selectedIndex(listKey) == i && bonusIndex == 0;
				//背景
                Painter.drawFrame(5, x, y + itemY - scrollOffset, w, itemHeight);
                int textY = y - scrollOffset + itemY;
                // altMode takes text from enemyGeneList, otherwise from attachTable for the
                // current mail.
                String text = altMode ? enemyGeneList[i] : attachTable[currentIndex][i];
                //最多显示三行
                String lines[] = StringSplitter.split(text, "\n", true);
                int lineCount = lines.length;
                if (lineCount > 3)
                    lineCount = 3;
                Painter.drawString(lines[0], x + 5, textY, 0, 0xCCCCCC);
				//其他行
                int lineGap = 20;
                for (int line = 1; line < lineCount; line++)
                    Painter.drawString(lines[line], x + 5, textY + line * lineGap, 0, 0x32C859);
				//选中框
                if (selected)
                    Painter.drawFrame(3, x - 2, y + itemY - 3 - scrollOffset,
                            w + 4, itemHeight + 6);
            }

            TextMetrics.setClip(clip[0], clip[1], clip[2], clip[3]);
        }

        Screen.refresh();
    }

    /**
     * 绘制敌方各兵种的损失数
     */
    private static void drawEnemyUnits() {
        Painter.drawFrame(5, panelRect2[0], panelRect2[1], panelRect2[2] + 5, panelHeight);
        int left = panelRect2[0] + 5;
        int top = panelRect2[1] + 5;
        short[][] tmpE = null;
        // altMode uses enemyCells. Otherwise the current mail's [unitId, count] pairs are used.
        // With no data, the "no loss" text is shown.
        if (altMode)
            tmpE = enemyCells;
        else if (enemyUnits != null && enemyUnits[currentIndex] != null)
            tmpE = enemyUnits[currentIndex];
        if (tmpE != null) {
            ProgressBarRegistry.place("battle", panelRect2[0] + panelRect2[2] - 5, top, panelHeight - 10);
            int rowY = top - ProgressBarRegistry.state("battle")[5];
            int secondColumn = left + panelRect2[2] / 3;
            int clip[] = TextMetrics.getClip();
            TextMetrics.setClip(panelRect2[0], panelRect2[1] + 5, panelRect2[2], panelHeight - 10);
            for (int i = 0; i < tmpE.length; i++) {
                if (rowY + lineHeight <= top || rowY >= top + panelHeight)
                    continue;
                Painter.drawString((new StringBuffer()).append(i + 1).append(".")
                        .append(UnitNames.nameOf(tmpE[i][0])).toString(), left, rowY + i * lineHeight, 0, 0x7ef8c3);
                Painter.drawString((new StringBuffer()).append("").append(tmpE[i][1]).toString(), secondColumn, rowY + i * lineHeight, 0, 0x7ef8c3);
            }

            TextMetrics.setClip(clip[0], clip[1], clip[2], clip[3]);
        } else {
            Painter.drawTextBox(Strings.get(1668, "di_\u654C\u519B\u65E0\u635F", null), left + 5, top + 10, 0x7ef8c3, 0, 0);
        }
    }




    /**
     * Mode 0 builds the mail detail and mode 1 opens the receiver chooser. Mode 2 and other values
     * build nothing and wait for FiefService.
     */
    private static void setMode(int mode)
    {
        bonusByteC = (byte)mode;
        Screen.repaintAll= true;
        switch (bonusByteC) {
            case 0:
                drawMailDetail();
                break;
            case 1:
                openChooseMailer();
                break;
            case 2:
            default:
                break;
        }
    }

    private static int updateMailDetail()
    {
        if (bonusByteC == 0) {
            // detailState 0 means the scrolling body text has focus, and 1 means the button bar
            // has it. Each widget is updated in mode 3 while it holds focus and mode 2 otherwise.
            int scrollState = ProgressBarRegistry.update("battle", detailState == 0 ? 3 : 2);
            // Focus passes from the text to the buttons when the scroll bar reports 2, or when its
            // state[3] exceeds state[7] while the text is focused.
            if (scrollState == 2 || (ProgressBarRegistry.state("battle")[3] > ProgressBarRegistry.state("battle")[7] && detailState == 0))
                detailState = 1;
            final String barKey = "mesDetail";
            final String[] buttons = {"mesDetail_reply", "mesDetail_del", "mesDetail_king", "mesDetail_return"};
            if (KeyInput.isPressed(131072)) {
                Painter.resetFocus();
                ButtonBar.focus(barKey, 0);
                KeyInput.clear();
            } else if (KeyInput.isPressed(262144)) {
                Painter.resetFocus();
                ButtonBar.focus(barKey, ButtonBar.size(barKey) - 1);
                KeyInput.clear();
            }
            byte focused = ButtonBar.focusedIndex(barKey);
            // Key 1 on the first button hands focus back to the body text. Clearing the key stops
            // the same press from also activating the button this frame.
            if (focused == 0 && detailState == 1)
                if (KeyInput.isPressed(1) || KeyInput.isTapped(1)) {
                    detailState = 0;
                    KeyInput.clear();
                }
            String pressed = ButtonBar.update(barKey, detailState == 1 ? 3 : 2);
        // ButtonBar.update returns the button key with a state digit appended. Only a trailing "2"
        // counts as activation, and the digit is stripped before the key is compared with the
        // button names.
        if (pressed.endsWith("2")) {
            pressed = pressed.substring(0, pressed.length() - 1);
            if (pressed.equals(buttons[0])) {
                ButtonBar.reset(barKey, true);
                // actionCode 32 reads slot 0 and any other code reads slot 1. This mapping must
                // match drawMailDetail and the interact branch below.
                int side = (actionCode != 32 ? 1 : 0);
                String sender = histogramNamesA[side][currentIndex];
                // Replying is refused when the sender equals the localized system name, so system
                // mail never opens the compose panel.
                if(sender.equals(Strings.get(150, "di_\u7CFB\u7EDF", null)))
                       {
                        Painter.showMessage(Strings.get(1669, "di_\u4E0D\u7ed9\u7CFB\u7EDF\u90AE\u4EF6", null));
                       }
                else
                {
                    showPanel(2);
                       requestRedraw(2);
                    // The receiver is set after the compose panel is shown, and it overwrites any
                    // earlier choice.
                    receiverText=sender;
                  }
              return 0;
            }
        if(pressed.equals(buttons[1])){
            ButtonBar.reset(barKey, true);
        // Code 32 deletes with (0, -1) and code 33 with (0, 0). The busy message is shown for any
        // code, including codes that send nothing.
        if(actionCode==32)
           {
             sendDelMsg(0, -1,battleId);
           }
        else if(actionCode==33)
            sendDelMsg(0, 0,battleId);
		     Painter.showBusy(Strings.get(1686, "di_\u8054\u7F51\u5220\u67D0\u90AE\u4EF6", null));
			 return 0;
            }
        if(pressed.equals(buttons[2]))
        { 
          // When the sender is the player, only the local dialog and clock signal 42 are used.
          // Otherwise the sender's fief is requested.
          if(histogramNamesA[actionCode==32? 0:1][currentIndex].equals(PlayerInfo.playerName()))
            {
			    DialogHelper.show();
                 Clock.signal(42);
            }
          else 
            {
                     ButtonBar.reset(barKey, true);
                    int side = (actionCode == 32 ? 0 : 1);
                     FiefService.open(-1L, histogramNamesA[side][currentIndex]);
                     FiefService.setPage(0);
                    // Mode 2 makes following frames poll FiefService until it completes or fails.
                    bonusByteC = 2;
                    Painter.showBusy(Strings.get(1689, "di_\u8054\u7F51\u53D1\u4EF6\u4EBA", null));}
            }
            else
            if(pressed.equals(buttons[3])){
                    ButtonBar.reset(barKey, true);
                    return 0;
                } 
            } 
        } 
        else    
        if(bonusByteC==1)
        {
          int dialog = Painter.dialogState();
          int result = -1;
          final String listKey = "choosemailer";
          // Input is handled only while dialog state is 0. choiceState 0 means the list has focus,
          // and 1 means the buttons do.
          if(dialog == 0){
          if(choiceState == 1)
          {
             byte focused = ButtonBar.focusedIndex(listKey);
            if(KeyInput.isPressed(1) || KeyInput.isTapped(1))
             if(focused == 0){
                choiceState = 0;
                KeyInput.clear();
             }
             
          }
              if(KeyInput.isPressed(262144))
              {
                    
                choiceState = 1;
                Painter.resetFocus();
                ButtonBar.focus(listKey, ButtonBar.size(listKey) - 1);
                KeyInput.clear();
                
              }           
              String pressed = ButtonBar.update(listKey, choiceState == 1 ? 3 : 2);
            // A trailing "2" closes the chooser. A trailing "1" only moves focus to the buttons.
            if(pressed.endsWith("2"))
              dialog = 2;
            else if(pressed.endsWith("1")){
              choiceState = 1;
            }     
            int listState = ListWidget.update(listKey, choiceState == 0 ? 3 : 2);
            // An empty list cannot hold focus, so focus is forced onto the buttons.
            if(ListWidget.itemCount(listKey) <= 0 && choiceState == 0)
                    choiceState = 1;
            else
            if(listState == ListWidget.itemCount(listKey) && choiceState == 0){
                   choiceState = 1;
                   KeyInput.clear();
            }
            else 
            if(listState <= -100)
                  choiceState = 0;
            else
            if(listState >= 10000){
                  choiceState = 0;
                  dialog = 2;
            }
          }
        // Closing with the list focused yields 1, which applies the pick. Closing with the buttons
        // focused yields 0, which cancels. While the chooser stays open the result is -1.
        if(dialog == 2){
              if(choiceState == 0)
                  result = 1;
              else 
              if(choiceState == 1)
                  result = 0;
        }
         int chosen = result;
        if(result == 0)
            return 0;
        if(chosen == 1)
        {
            // The chosen label becomes the receiver. clearAll keeps the confirming key from
            // reaching the compose panel.
            receiverText = menuLabels[ListWidget.selectedIndex("choosemailer")];
            KeyInput.clearAll();
            return 0;
         }  
          } 
          else
            if(bonusByteC==2){
              // Status 0 means still waiting. -1 closes the service. 1 with nothing pending
              // returns to mode 0 and rebuilds the detail panel.
              int status = FiefService.poll();
            if(status == 0)  
                return 0;
            if(status == -1)
                FiefService.close();
             else
            if(status == 1 && FiefService.pending() == 0){
                bonusByteC = 0;
                drawMailDetail();
            }
           }
          // -1 tells the caller to keep this panel open. 0 means it was closed or handed off.
          return -1;
    }
    private static void drawMailDetail(){
            int buttonY = Painter.viewY+Painter.viewHeight-5-buttonWidth;
           final String barKey = "mesDetail";
           final String[] buttons = {"mesDetail_reply", "mesDetail_del", "mesDetail_king", "mesDetail_return"};
             ButtonBar.reset(barKey, true);
           Widgets.defineButton(buttons[0], 8, 3256, 3256, "回复", buttonSize);
           Widgets.defineButton(buttons[1], 8, 2643, 2643, "删除", buttonSize);
           Widgets.defineButton(buttons[2], 8, 3260, 3260, "交互", buttonSize);
           Widgets.defineButton(buttons[3], 8, 2547, 2547, "返回", buttonSize);
         // Buttons are defined on every call but placed only once, so existing positions and focus
         // are kept on rebuild.
         if(ButtonBar.placedCount(barKey) == 0){
                     if(actionCode==32)
                     {
                         // Four buttons share the row, with three equal gaps. For example,
                         // areaWidth 250 and buttonSize 50 give gap (250-10-200)/3 = 13. The
                         // buttons then sit at +5, +68 and +131, and return sits at +195. The
                         // leftover from truncation ends up before return.
                         int gap = (Painter.areaWidth-10-4*buttonSize)/3;
                         int startX = Painter.areaX+5;
                 ButtonBar.place(barKey, buttons[0], startX, buttonY);
                 ButtonBar.place(barKey, buttons[1], startX+gap+buttonSize, buttonY);
                 ButtonBar.place(barKey, buttons[2], startX+2*(gap+buttonSize), buttonY);
             
             }
             else
                 ButtonBar.place(barKey, buttons[1], Painter.areaX+5, buttonY);
                 ButtonBar.place(barKey, buttons[3], Painter.areaX+Painter.areaWidth-5-buttonSize, buttonY);
         
       } 
       panelWidth = Painter.areaWidth-10;
       // The header takes two rows of lineHeight+6 plus one row. With lineHeight 16 that is 60
       // pixels, so the scroll area starts at areaY+75.
       panelHeight = Painter.areaHeight-buttonWidth-25-(2*(lineHeight+6)+lineHeight);
       ProgressBarRegistry.create("battle");
       ProgressBarRegistry.setBounds("battle",  new short[] { (short)(Painter.areaX+5), (short)(Painter.areaY+15+(2*(lineHeight+6)+lineHeight)), (short)panelWidth,(short) (panelHeight-10)});

       int side=(actionCode==32? 0:1);
          
       // A null body leaves the scroll content size as it was.
       if(bodyTable[side][currentIndex]!=null){
       int textHeight = Painter.textHeight(bodyTable[side][currentIndex],panelWidth-30);
       ProgressBarRegistry.setContent("battle",  panelWidth-10, textHeight);}
       // The panel opens with focus on the buttons, not the text.
       detailState = 1; 
    
    }

    private static int updateSysDetail(){
               final String barKey = "sysDetail";
               int scrollState = ProgressBarRegistry.update("battle", detailState == 0 ? 3 : 2);
           if(scrollState == 2 || (ProgressBarRegistry.state("battle")[3] > ProgressBarRegistry.state("battle")[7] && detailState == 0))
               detailState = 1; 
           if(KeyInput.isPressed(0x20000)){
                  Painter.resetFocus();
                  ButtonBar.focus(barKey, 0);
                  KeyInput.clear();
           }else if(KeyInput.isPressed(0x40000)){
              Painter.resetFocus();
              ButtonBar.focus(barKey, ButtonBar.size(barKey) - 1);
              KeyInput.clear();
        }
            byte focused = ButtonBar.focusedIndex(barKey);
        if(focused == 0 && detailState == 1)
            if(KeyInput.isPressed(1)){
                  detailState = 0;
                KeyInput.clear();
            } 
            String pressed = ButtonBar.update(barKey, detailState == 1 ? 3 : 2);
         if(pressed.endsWith("2")){
                 // The action is chosen by the focused index, not by key name. Index 0 deletes,
                 // index 1 returns, and any other index stays open. Unlike the mail detail, key 1
                 // here only accepts a press, not a tap.
                 byte pressedIndex = ButtonBar.focusedIndex(barKey);
                 ButtonBar.reset(barKey, true);
             if(pressedIndex == 0){
                                       sendDelMsg(0, -1,battleId);
                                       Painter.showBusy(Strings.get(1685, "di_\u8054\u7F51\u5220\u67D0\u6D88\u606F", null));
                                        ButtonBar.reset(barKey, true);
                      return 0;
                    }
                    
                    else if(pressedIndex == 1){
                          ButtonBar.reset(barKey, true);
                    return 0;
                       }
        }
         return -1;
    }

    public static boolean isReady() {
        return hasMailData;
    }

    /**
     * There are two slots, 0 and 1, matching the side chosen from actionCode. Any other slot
     * throws ArrayIndexOutOfBoundsException. The outer arrays are created once. Each call replaces
     * the slot's 50 entries, which drops earlier data.
     */
    private static void initSlot(int slot)
    {if(costTable == null){
        costTable = new long[2][];
        histogramBytes = new byte[2][];
        histogramB = new long[2][];
        histogramNamesA = new String[2][];
        mailSubjects = new String[2][];
        bodyTable = new String[2][];
        battleValues = new long[2][];
        flagTable = new byte[2][];
    }
    costTable[slot] = new long[50];
    histogramBytes[slot] = new byte[50];
    histogramB[slot] = new long[50];
    histogramNamesA[slot] = new String[50];
    mailSubjects[slot] = new String[50];
    bodyTable[slot] = new String[50];
    battleValues[slot] = new long[50];
    flagTable[slot] = new byte[50];
    // Attachment, unit and text arrays exist only for slot 0 and are indexed by currentIndex.
    if(slot==0){
        bodyBytes = new byte[50];
        folderNames = new String[50];
        folderIds = new String[50];
        attachTable = new String[50][];
        attachNames = new String[50][];
        savedClip = new int[50];
        enemyUnits = new short[50][][];
        unitCounts = new int[50];
        altUnitArrays= new short[50][][];
        enemyUnitArrays = new short[50][][];
        historyLabels = new String[50];
        detailTexts = new String[50][];
        enemyTexts = new String[50];
    }     
    for(int j = 0; j < 50; j++)
    {
        // -1 marks an entry as empty.
        costTable[slot][j] = -1L;
        histogramBytes[slot][j] = -1;
    }

}
}
