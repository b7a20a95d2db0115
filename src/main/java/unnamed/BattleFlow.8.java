package unnamed;

public final class BattleFlow {

   private static int screenWidth = Display.getScreenWidth();
   private static int lineHeight = TextMetrics.getLineHeight();
   private static int buttonWidth;
   private static int lineHeight2;
   private static int panelWidth;
   private static int panelHeight;
   private static int buttonSize;
   private static int currentState;
   private static int STATE_MENU;
   private static int STATE_LIST;
   private static int STATE_DETAIL;
   private static int STATE_COMPOSE;
   private static int STATE_CONFIRM;
   private static short[] panelRect;
   private static short itemHeight;
   private static byte clickAction;
   private static short[] allTabRect;
   private static short[] docRect1;
   private static byte docSelection;
   private static short[] itemBoundsZ;
   public static String[] menuLabels;
   public static boolean loaded;
   private static long[] keyList;
   private static byte actionCode;
   private static int currentIndex;
   static long battleId;
   private static short[] deleteButtonRect;
   private static short[] buttonRect2;
   private static byte detailState;
   private static byte frameByteB;
   private static byte battlePhase;
   private static int hitCount;
   private static int itemBase;
   private static String[][] mailSubjects;
   private static String[][] bodyTable;
   private static String[] folderNames;
   private static int[] savedClip;


   private static void playSysSound() {
      ListWidget.reset("sys");
      // The list starts scale(12) below the panel top and loses the same amount from its height.
      ListWidget.setBounds("sys", new short[]{panelRect[0],
            (short)(panelRect[1] + Painter.scale(12)),
            panelRect[2],
            (short)(panelRect[3] - Painter.scale(12))});
      // One row is added per id, so an empty result leaves the list empty.
      int count = (keyList = collectIdsByType(50, 2)).length;

      for(int index = 0; index < count; ++index) {
         ListWidget.addItem("sys", itemHeight);
      }

   }

   private static void openActionPage(long id, byte action) {
      Screen.needsRedraw = true;
      battleId = id;
      // Action 33 looks up its record in table 1 and every other action uses table 0. The lookup
      // runs before actionCode is stored.
      if(action == 33) {
         currentIndex = findRecordIndex(1, battleId);
      } else {
         currentIndex = findRecordIndex(0, battleId);
      }

      actionCode = action;
      if(action == 17) {
         currentState = STATE_MENU;
         layoutBattlePanel(0);
         // If the content is not held locally, show a wait tip and request it; the page is laid
         // out either way.
         if(bodyTable[0][currentIndex] == null) {
            Painter.showTip(Strings.get(1683, "di_\u8054\u7f51\u8bf7\u6c42\u5185\u5bb9", null));
            sendCheckMsg(battleId);
         }
      } else if(actionCode == 16) {
         currentState = STATE_LIST;
         battlePhase = 0;
         showBattleResult();
         if(folderNames[currentIndex] == null) {
            Painter.showTip(Strings.get(1684, "di_\u8054\u7f51\u8bf7\u6c42\u6218\u62a5", null));
            sendCheckMsg(battleId);
         }
      } else if(actionCode == 18) {
         currentState = STATE_DETAIL;
         layoutBattlePanel(1);
         if(bodyTable[0][currentIndex] == null) {
            Painter.showTip(Strings.get(1683, "di_\u8054\u7f51\u8bf7\u6c42\u5185\u5bb9", null));
            sendCheckMsg(battleId);
         }
      } else if(actionCode == 32 || actionCode == 33) {
         currentState = STATE_COMPOSE;
         drawMailDetail();
         setMode(0);
         int tab = actionCode == 32?0:1;
         if(bodyTable[tab][currentIndex] == null) {
            Painter.showTip(Strings.get(1683, "di_\u8054\u7f51\u8bf7\u6c42\u5185\u5bb9", null));
            sendCheckMsg(battleId);
         }
      } else if(actionCode == 51 || actionCode == 50 || actionCode == 49 || actionCode == 48) {
         currentState = STATE_CONFIRM;
         int buttonY = Painter.footerY + Painter.footerHeight - 5 - buttonWidth;
         String name = "sysDetail";
         String[] buttons = new String[]{"sysDetail_del", "sysDetail_return"};
         ButtonBar.create(name, true);
         Widgets.defineButton(buttons[0], 8, 2643, 2643, "\u5220\u9664", buttonSize);
         Widgets.defineButton(buttons[1], 8, 2547, 2547, "\u8fd4\u56de", buttonSize);
         // lay the buttons out only the first time the bar is built
         if(ButtonBar.count(name) == 0) {
            ButtonBar.add(name, buttons[0], Painter.areaX + 5, buttonY);
            ButtonBar.add(name, buttons[1], Painter.areaX + Painter.areaWidth - 5 - buttonSize, buttonY);
         }

         ButtonBar.select(name, 1);
         panelWidth = Painter.areaWidth - 10;
         // Leaves room for the buttons, the margins and two strips of lineHeight + 6.
         panelHeight = Painter.areaHeight - buttonWidth - 25 - 2 * (lineHeight + 6);
         LayoutRegistry.reset("battle");
         LayoutRegistry.setBounds("battle", new short[]{
               (short)(Painter.areaX + 5),
               (short)(Painter.areaY + 10 + (lineHeight + 6)),
               (short)panelWidth,
               (short)(panelHeight - 10)});
         if(bodyTable[0][currentIndex] != null) {
            int textHeight = Painter.textHeight(bodyTable[0][currentIndex], panelWidth - 30);
            LayoutRegistry.setContentSize("battle", panelWidth - 10, textHeight);
         }

         // Two particular subjects pick a stock hint and any other subject clears it. A null
         // subject leaves the previous hint in place.
         if(null != mailSubjects[0][currentIndex]) {
            if(mailSubjects[0][currentIndex].equals("\u53c2\u4e0e\u5efa\u56fd\u6210\u529f")) {
               Messages.setHint(Messages.foundingHint);
            } else if(mailSubjects[0][currentIndex].equals("\u57ce\u4e3b\u66f4\u66ff")) {
               Messages.setHint(Messages.lordChangeHint);
            } else {
               Messages.setHint("");
            }
         }

         detailState = 1;
         if(bodyTable[0][currentIndex] == null) {
            Painter.showTip(Strings.get(1683, "di_\u8054\u7f51\u8bf7\u6c42\u5185\u5bb9", null));
            sendCheckMsg(battleId);
         }
      }

      // These run for every action, including codes that match no branch and set no state.
      itemBase = currentIndex;
      hitCount = getRecordIds(0).length;
   }

   private static void layoutBattlePanel(int mode) {
      frameByteB = (byte)mode;
      // With a 240-pixel screen, lineHeight2 is 5 and each button is 60 wide; at 480 it is 70.
      int buttonW = 50 + 2 * lineHeight2;
      panelWidth = Painter.areaWidth - 10;
      panelHeight = Painter.areaHeight - 15 - buttonWidth - lineHeight - 6;
      // Buttons sit 5 pixels above the footer's bottom edge, and buttonWidth serves as their
      // height.
      int buttonY = Painter.footerY + Painter.footerHeight - 5 - buttonWidth;
      deleteButtonRect = new short[]{(short)(Painter.areaX + 5), (short)buttonY,
                                     (short)buttonW, (short)buttonWidth};
      buttonRect2 = new short[]{(short)(Painter.areaX + Painter.areaWidth - 5 - buttonW), (short)buttonY,
                                (short)buttonW, (short)buttonWidth};
      LayoutRegistry.reset("battle");
      // The scroll area starts below the title strip of lineHeight + 6 and is 10 shorter than the
      // drawn body panel.
      LayoutRegistry.setBounds("battle", new short[]{
            (short)(Painter.areaX + 5),
            (short)(Painter.areaY + 10 + (lineHeight + 6)),
            (short)panelWidth,
            (short)(panelHeight - 10)});
      if(bodyTable[0][currentIndex] != null) {
         // Text wraps 30 narrower than the panel. Without content, no content size is set.
         int textHeight = Painter.textHeight(bodyTable[0][currentIndex], panelWidth - 30);
         LayoutRegistry.setContentSize("battle", panelWidth - 10, textHeight);
      }

      detailState = 1;
   }

   private static int processBattleInput() {
      int dialogState = Painter.getDialogState();
      boolean confirmed = false;
      int result;
      if(dialogState == 0) {
         if(KeyInput.isTapped(1, deleteButtonRect[0], deleteButtonRect[1],
                       deleteButtonRect[2], deleteButtonRect[3])) {
            detailState = 1;
            Painter.requestRepaint();
            KeyInput.clear();
         } else if(KeyInput.isTapped(1, buttonRect2[0], buttonRect2[1],
                              buttonRect2[2], buttonRect2[3])) {
            detailState = 2;
            Painter.requestRepaint();
            KeyInput.clear();
         } else if(KeyInput.isPressed(131072)) {
            detailState = 1;
            Painter.requestRepaint();
            KeyInput.clear();
         } else if(KeyInput.isPressed(262144)) {
            detailState = 2;
            Painter.requestRepaint();
            KeyInput.clear();
         } else {
            // Scrolling uses mode 3 while the body has focus and 2 otherwise. Focus leaves the
            // body for the first button once the scroller reports 2, or once state[3] passes
            // state[7].
            if((result = LayoutRegistry.handleScroll("battle", detailState == 0?3:2)) == 2 || LayoutRegistry.getState("battle")[3] > LayoutRegistry.getState("battle")[7] && detailState == 0) {
               detailState = 1;
            }

            if(detailState != 0) {
               if(KeyInput.isPressed(2)) {
                  // Focus is clamped to 0..2, meaning body, first button and second button.
                  if(detailState < 2) {
                     ++detailState;
                  }

                  KeyInput.clear();
               } else if(KeyInput.isPressed(1)) {
                  if(detailState > 0) {
                     --detailState;
                  }

                  KeyInput.clear();
               } else if(KeyInput.isPressed(65536)) {
                  confirmed = true;
                  KeyInput.clear();
               }
            }
         }
      }

      // Only an accepted dialog or the confirm key ends the page; tapping a button just moves
      // focus. The delete is sent only with focus on the first button, yet either button returns
      // 0, and -1 means stay on the page.
      if(dialogState == 2 || confirmed) {
         if(detailState == 1) {
            sendDelMsg(0, -1, battleId);
            Painter.showTip(Strings.get(1685, "di_\u8054\u7f51\u5220\u67d0\u6d88\u606f", null));
         }

         result = 0;
      } else {
         result = -1;
      }

      return result;
   }

   private static void drawBattlePage() {
      // frameByteB holds the layout mode, so mode 0 and mode 1 pages show different titles.
      if(frameByteB == 0) {
         Screen.drawTitle((short)2812);
      } else {
         Screen.drawTitle((short)3124);
      }

      int x = Painter.areaX + 5;
      int y = Painter.areaY + 5;
      Painter.drawPanel(5, x, y, panelWidth,
              lineHeight + 6);
      Painter.drawString(new StringBuffer().append(Strings.get(1661, "di_\u6807\u9898", null)).append("\uff1a").append(mailSubjects[0][currentIndex]).toString(), x + 5, y + 5, 0, 16383799);
      int bodyY;
      y += lineHeight + 6 + 5;
      bodyY = y;
      Painter.drawPanel(5, x, bodyY, panelWidth, panelHeight);
      LayoutRegistry.drawScrollBar("battle", x + panelWidth - 7,
                       bodyY + 5, panelHeight - 10);
      short scrollOffset = LayoutRegistry.getState("battle")[5];
      if(bodyTable[0][currentIndex] != null) {
         TextMetrics.setColor(3328089);
         // The text is shifted up by the scroll offset while the clip stays on the body, so only
         // the visible slice shows. Its width stops short of the scroll bar, which is drawn 7 from
         // the right edge.
         TextMetrics.drawClippedText(bodyTable[0][currentIndex], x + 5,
                                bodyY + 5 - scrollOffset, x + 5,
                                bodyY + 5, panelWidth - 15,
                                panelHeight - 10);
      }

      Painter.drawButton(deleteButtonRect[0], deleteButtonRect[1],
                      8, deleteButtonRect[2], 2643,
                      detailState == 1);
      Painter.drawButton(buttonRect2[0], buttonRect2[1], 8,
                     buttonRect2[2], 2547, detailState == 2);
   }

   static {
      buttonWidth = Painter.scale(8);
      // Static fields initialise in textual order, so screenWidth is already set here. The value
      // is 5 per 240 pixels of width, for example 5 at 240 and 10 at 480.
      lineHeight2 = 5 * screenWidth / 240;
      panelWidth = 0;
      panelHeight = 0;
      buttonSize = 40 + 2 * lineHeight2;
      STATE_MENU = 1;
      STATE_LIST = 2;
      STATE_DETAIL = 3;
      STATE_COMPOSE = 4;
      STATE_CONFIRM = 5;
   }
}
