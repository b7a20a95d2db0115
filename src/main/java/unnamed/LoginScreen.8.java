package unnamed;

/**
 * All state is static, so there is only one login screen at a time, and every method reads and
 * writes the same fields.
 */
public final class LoginScreen {
   public static int stage;
   private static final int bottomMargin;
   private static int lineHeight;
   private static int buttonWidth;
   private static int buttonHeight2;
   private static int cityColumns;
   public static String account;
   private static String password;
   private static String sessionId;
   private static short[] checkBounds;
   private static boolean busy;
   private static String[] defaultAccountValues;
   private static byte pendingTab;
   private static String hintText;
   private static String errorText;
   private static String noticeText;
   private static int helpOpSelected;
   private static short contentWidth;
   private static short contentHeight2;
   private static int itemsPerPage;
   private static byte challengeState;
   private static long challengeTimeout;
   private static String challengeAccount;
   private static String challengeServer;
   private static String challengeHint;
   private static int[] roleSlots;
   private static int challengeMode;
   private static int hintHeight;
   private static short[] activateBounds;
   private static short[][] activateRects;
   private static byte activateSelected;
   private static String activationCode;
   static String[][] keyPairs;
   static String[][] countryNameTable;
   static String[][] cityNameTable;
   static String[][] keyRows;
   static byte[][] serverFlags;
   static int[][] intTable;
   static int[][] idTable;
   static String[][] serverTags;
   static byte[][] cachedBlobs;
   static String[][] keyHints;
   static String[][][] gridTable;
   static int[][] countTable;
   public static String selectedServer;
   private static int[][] levelTable;
   private static boolean dynamicMode;
   private static String lastError;
   private static String guildName;
   private static String guildTag;
   private static String pendingCode;
   private static boolean confirmOpen;
   private static boolean batchMode;
   private static boolean finishOnDone;
   private static boolean allPagesLoaded;
   private static boolean extendedFetch;
   private static byte batchPage;
   private static String instructionUrl;

   // Drives the server-move screen; returns 0 when it should close, -1 to stay.
   private static int updateChallengeState() {
      // State 0 handles the server list and its two buttons. challengeMode 0 gives the list focus
      // and 1 gives the buttons focus, which matches the highlighting in drawChallengeList.
      if(challengeState == 0) {
         String listName = "ChallengeOneCom";
         boolean confirmed = false;
         int command = Ui.pollCommand();
         byte focus = ButtonGroup.focusIndex(listName);
         int result;
         // result 0 moves to state 1, result 1 opens the instruction page, and -1 keeps this frame
         // in state 0.
         decide: {
            if(command == 0) {
               // With the buttons focused and the first button selected, key code 1 hands focus
               // back to the list.
               if(challengeMode == 1 && ButtonGroup.focusIndex(listName) == 0 && Input.isKeyDown(1)) {
                  challengeMode = 0;
                  Input.clear();
               }

               if(Input.isKeyDown(262144)) {
                  ButtonGroup.setFocus(listName, ButtonGroup.size(listName) - 1);
                  Ui.clearCommand();
                  Input.clear();
               }

               if(Input.isKeyDown(131072)) {
                  ButtonGroup.setFocus(listName, 0);
                  challengeMode = 1;
                  Ui.clearCommand();
                  Input.clear();
               }

               String pressed;
               // Only the suffix of the polled name matters. A name ending in "2" confirms. A name
               // ending in "1" moves focus to the buttons and ends this frame.
               if((pressed = ButtonGroup.poll(listName, challengeMode == 1 ? 3 : 2)).endsWith("2")) {
                  confirmed = true;
                  Input.clear();
               } else if(pressed.endsWith("1")) {
                  challengeMode = 1;
                  Input.clear();
                  result = -1;
                  break decide;
               }

               // An empty list cannot take focus, so the buttons are forced to take it.
               if(ScrollList.itemCount(listName) <= 0 && challengeMode == 0) {
                  challengeMode = 1;
               } else {
                  int scroll;
                  // Reaching the item count moves focus to the buttons. A value of -100 or lower
                  // returns focus to the list. A value of 10000 or higher also confirms the
                  // current row.
                  if((scroll = ScrollList.update(listName, challengeMode == 0 ? 3 : 2)) == ScrollList.itemCount(listName) && challengeMode == 0) {
                     challengeMode = 1;
                     Input.clear();
                  } else if(scroll <= -100) {
                     challengeMode = 0;
                  } else if(scroll >= 10000) {
                     challengeMode = 0;
                     confirmed = true;
                  }
               }
            }

            if(command == 2 || confirmed) {
               if(challengeMode == 0) {
                  int selected = ScrollList.selectedIndex(listName);
                  // roleSlots maps a list row to a column of row 2 in the tables. The id from
                  // countryNameTable is kept for the move request, and the cityNameTable entry is
                  // shown in the prompt.
                  challengeServer = countryNameTable[2][roleSlots[selected]];
                  Ui.showConfirm(Texts.get(1726, "re_\u63d0\u793a\u786e\u5b9a\u8f6c\u5165\u65b0\u670d", new String[][]{{"\u670d\u52a1\u5668\u540d", cityNameTable[2][roleSlots[selected]]}}), 0);
                  // State 3 waits for the answer to this confirmation dialog.
                  challengeState = 3;
                  result = -1;
               } else if(challengeMode == 1) {
                  if(focus == 1) {
                     result = 0;
                  } else if(focus == 0) {
                     result = 1;
                  } else {
                     result = -1;
                  }
               } else {
                  result = -1;
               }
            } else {
               result = -1;
            }
         }

         if(result == 0) {
            challengeState = 1;
         } else if(result == 1) {
            // A cached instruction URL opens at once. Without one, the content is requested and
            // the state stays 0.
            if(instructionUrl != null && !instructionUrl.equals("")) {
               challengeState = 2;
               HelpView.open(instructionUrl);
            } else {
               requestInstruction();
               Ui.showProgress(Texts.get(1683, "di_\u8054\u7f51\u8bf7\u6c42\u5185\u5bb9", (String[][])null));
            }
         }
      } else if(challengeState == 1) {
         long roleId;
         // A result of 0 closes the screen and sets challengeTimeout to -1, so state 3 later
         // refuses to send. A negative result keeps waiting in state 1.
         if((roleId = handleCharatorInput()) == 0L) {
            challengeTimeout = -1L;
            return 0;
         }

         if(roleId > 0L) {
            // A positive result is the role id. It is kept in challengeTimeout and later passed to
            // requestMoveData.
            challengeTimeout = roleId;
            String listName = "ChallengeOneCom";
            String[] buttons = new String[]{"challenge_return", "challenge_deranation"};
            ButtonGroup.create(listName, true);
            ButtonFactory.define(buttons[1], 8, 3540, 3540, "\u8f6c\u670d\u8bf4\u660e", 4 * buttonWidth / 3);
            ButtonFactory.define(buttons[0], 8, 2547, 2547, "", buttonWidth);
            // Buttons are placed only the first time, and later visits keep the existing
            // positions.
            if(ButtonGroup.layoutCount(listName) == 0) {
               ButtonGroup.place(listName, buttons[1], Ui.left + 5, Ui.top + Ui.height - 5 - buttonHeight2);
               ButtonGroup.place(listName, buttons[0], Ui.left + Ui.width - 5 - buttonWidth, Ui.top + Ui.height - 5 - buttonHeight2);
            }

            ScrollList.reset(listName);
            int textHeight;
            // The hint area is at least 60 px plus 10 px padding. For example, text 42 px high
            // gives a hintHeight of 70.
            if((textHeight = Ui.textHeight(challengeHint, Ui.width - 20)) < 60) {
               textHeight = 60;
            }

            hintHeight = textHeight + 10;
            int listWidth = Ui.width - 15;
            // The list gets whatever body height is left below the hint and one text line, minus
            // 25 px of margins and the button row.
            int listHeight = Ui.bodyHeight - 25 - buttonHeight2 - hintHeight - lineHeight;
            // Rows are added only when create returns 0, at one 30 px row per role slot.
            if(ScrollList.create(listName, new short[]{(short)(Ui.left + 5), (short)(Ui.bodyTop + 15 + hintHeight + lineHeight), (short)listWidth, (short)listHeight}) == 0
                  && roleSlots != null) {
               for(int i = 0; i < roleSlots.length; ++i) {
                  ScrollList.addItem(listName, 30);
               }
            }

            // Returns to the list with the list focused.
            challengeMode = 0;
            challengeState = 0;
         }
      } else if(challengeState == 2) {
         if(HelpView.update() == 0) {
            challengeState = 0;
         }
      } else if(challengeState == 3) {
         int answer;
         // Answer 0 confirms and 1 goes back to the list. Account, server and role are checked in
         // that order, and only the first missing one is reported.
         if((answer = Ui.dialogResult()) == 0) {
            if(challengeAccount == null || challengeAccount.equals("")) {
               Ui.showMessage(Texts.get(1516, "di_\u63d0\u793a\u8f6c\u670d\u4e0d\u7a7a", (String[][])null));
            } else if(challengeServer == null || challengeServer.equals("")) {
               Ui.showMessage(Texts.get(1517, "di_\u63d0\u793a\u6311\u6218\u670d\u7a7a", (String[][])null));
            } else {
               // A role id of -1 means role input was abandoned, so the role message is shown
               // instead of a request.
               if(challengeTimeout >= 0L) {
                  Ui.showProgress(Texts.get(1466, "di_\u8054\u7f51\u8f6c\u670d\u8bf7\u6c42", (String[][])null));
                  requestMoveData(challengeAccount, challengeTimeout, challengeServer);
                  // The screen closes while the move request is pending.
                  return 0;
               }

               Ui.showMessage(Texts.get(1518, "di_\u63d0\u793a\u89d2\u8272\u7a7a", (String[][])null));
            }
         } else if(answer == 1) {
            challengeState = 0;
         }
      } else if(challengeState == 4) {
         int answer;
         if((answer = Ui.dialogResult()) == 0) {
            int index = -1;
            // challengeServer must be set before state 4. A null value throws NullPointerException
            // on the equals call.
            for(int i = 0; i < countryNameTable[2].length; ++i) {
               if(challengeServer.equals(countryNameTable[2][i])) {
                  index = i;
                  break;
               }
            }

            if(index >= 0) {
               int serverId = idTable[2][index];
               String row = keyRows[2][index];
               String hint = keyHints[2][index];
               String[] grid = gridTable[2][index];
               byte flag = serverFlags[2][index];
               selectedServer = countryNameTable[2][index];
               enterServer(serverId, row, hint, grid, flag);
               // The screen stays open after entering the server.
               return -1;
            }

            // If the server is not in the table, a message is shown and the screen closes.
            Ui.showMessage(Texts.get(1519, "di_\u63d0\u793a\u767b\u8d25\u91cd\u65b0", (String[][])null));
            return 0;
         }

         if(answer == 1) {
            return 0;
         }
      }

      return -1;
   }

   private static void drawChallengeList() {
      String listName = "ChallengeOneCom";
      Hud.setTitle((short)3542);
      ButtonGroup.draw(listName, challengeMode == 1, false);
      short listX = ScrollList.bounds(listName)[0];
      short listY = ScrollList.bounds(listName)[1];
      short listW = ScrollList.bounds(listName)[2];
      short listH = ScrollList.bounds(listName)[3];
      // The hint panel sits above the list, at the height computed in state 1.
      Ui.drawPanel(5, listX, Ui.bodyTop + 5, Ui.width - 10, hintHeight);
      Ui.drawClippedText(challengeHint, listX + 5, Ui.bodyTop + 10, listX + 5, Ui.bodyTop + 5, Ui.width - 10, hintHeight, 8321219, 0);
      int imageHeight = ImageStore.height(3538, 0);
      // Centres the image in the gap between the hint panel and the list. For example, with
      // bodyTop 40, hintHeight 70, listY 141 and an image 20 high, the gap starts at 115 and the
      // image is drawn at 118.
      ImageStore.draw(3538, listX, Ui.bodyTop + 5 + hintHeight + (listY - (Ui.bodyTop + 5 + hintHeight) - imageHeight) / 2, 0);
      // This return also keeps the per-row division below from dividing by zero.
      if(ScrollList.itemCount(listName) <= 0) {
         Ui.drawPanel(5, listX, listY, listW, listH);
         Ui.drawText(Texts.get(1443, "di_\u65e0\u6311\u6218\u670d", (String[][])null), listX + 5, listY + 10, 8321219, 0, 0);
         return;
      }

      ScrollList.drawScrollBar(listName, listX + listW, listY, listH);
      // Bounds entry 5 is shared evenly among the rows, less 3 px of gap. For example, 120 over 4
      // rows gives 27.
      int rowHeight = ScrollList.bounds(listName)[5] / ScrollList.itemCount(listName) - 3;
      short scrollOffset = ScrollList.bounds(listName)[4];
      // The clip is restored after the loop. The empty-list return above happens before it is
      // changed.
      int[] savedClip = Painter.getClip();
      Painter.setClip(listX, listY - 3, listW, listH);

      for(int i = 0; i < ScrollList.itemCount(listName); ++i) {
         int itemTop;
         // Draws only rows that are at least partly inside the scrolled viewport.
         if((itemTop = ScrollList.itemTop(listName, i)) + rowHeight - scrollOffset > 0 && itemTop - scrollOffset <= listH) {
            boolean highlighted = ScrollList.selectedIndex(listName) == i && challengeMode == 0;
            Ui.drawPanel(5, listX, listY + itemTop - scrollOffset, listW, rowHeight);
            int clipTop;
            // Clamps the text clip to the list area so partly visible rows do not spill outside
            // it.
            if((clipTop = listY + itemTop - scrollOffset) < listY) {
               clipTop = listY;
            }

            int clipHeight = rowHeight;
            if(clipTop + clipHeight > listY + listH) {
               clipHeight = listY + listH - clipTop;
            }

            Ui.drawClippedText(new StringBuffer().append(cityNameTable[2][roleSlots[i]]).append("").toString(), listX + 5 + 5, listY + itemTop - scrollOffset + (rowHeight - lineHeight) / 2, listX + 5 + 5, clipTop, listW, clipHeight, 8321219, 0);
            if(highlighted) {
               // The highlight frame is drawn after the text, 2 px wider and 3 px taller on each
               // side.
               Ui.drawPanel(3, listX - 2, listY + itemTop - 3 - scrollOffset, listW + 4, rowHeight + 6);
            }
         }
      }

      Painter.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
      int barWidth = Util.screenWidth() - 2 * Ui.left - 20;
      Ui.drawTipBar(listX, Ui.top + Ui.height - buttonHeight2 - buttonHeight2 / 2, 10, barWidth, "", false);
   }

   private static void initActivationLayout() {
      activateBounds = new short[4];
      // The dialog is a fixed 220 px wide and centred. On a 240 px screen it starts at x 10.
      activateBounds[2] = 220;
      activateBounds[0] = (short)((Util.screenWidth() - activateBounds[2]) / 2);
      int labelHeight = Ui.textHeight(Texts.get(1444, "di_\u60a8\u7684\u6fc0\u6d3b\u7801", (String[][])null), activateBounds[2]);
      // The height is the two font lines plus the label, the 30 px field and 20 px of padding.
      activateBounds[3] = (short)(Ui.fontHeight(9) + Ui.fontHeight(8) + labelHeight + 30 + 20);
      activateBounds[1] = (short)((Util.screenHeight() - activateBounds[3]) / 2);
      activateRects = new short[3][];
      // 0: input field, 1: confirm key, 2: cancel key
      activateRects[1] = new short[]{(short)(activateBounds[0] + 5), (short)(activateBounds[1] + activateBounds[3] - Hud.softKeyHeight - 2), (short)Hud.softKeyWidth, (short)Hud.softKeyHeight};
      activateRects[2] = new short[]{(short)(activateBounds[0] + activateBounds[2] - Hud.softKeyWidth - 5), (short)(activateBounds[1] + activateBounds[3] - Hud.softKeyHeight - 2), (short)Hud.softKeyWidth, (short)Hud.softKeyHeight};
      // The field sits below the title line and the label.
      activateRects[0] = new short[]{(short)(activateBounds[0] + 5), (short)(activateBounds[1] + Ui.fontHeight(9) + labelHeight + 10), (short)(activateBounds[2] - 10), 30};
      // Each time the dialog opens, the code is cleared and the field is selected.
      activationCode = "";
      activateSelected = 0;
   }

   private static int handleActivationInput() {
      String typed;
      // Picks up the text box result. An empty result is ignored, so clearing the box keeps the
      // previous code.
      if((typed = Input.text("activityAcc")) != null && !typed.equals("") && !typed.equals(activationCode)) {
         activationCode = typed;
      }

      // Pointer hits are checked before keys, and a tap on the field only opens the text box.
      if(Input.isPointerIn(1, activateRects[0][0], activateRects[0][1], activateRects[0][2], activateRects[0][3])) {
         Input.openTextBox("activityAcc", Texts.get(1541, "di_\u6807\u9898\u6fc0\u6d3b\u7801", (String[][])null), activationCode, 0, 0, 32, 0, false);
      } else {
         if(Input.isPointerIn(1, activateRects[1][0], activateRects[1][1], activateRects[1][2], activateRects[1][3])) {
            activateSelected = 1;
            Input.clear();
            return submitActivation();
         }

         if(Input.isPointerIn(1, activateRects[2][0], activateRects[2][1], activateRects[2][2], activateRects[2][3])) {
            activateSelected = 2;
            Input.clear();
            return 0;
         }

         if(Input.isKeyDown(65536)) {
            Input.clear();
            if(activateSelected == 0) {
               Input.openTextBox("activityAcc", Texts.get(1541, "di_\u6807\u9898\u6fc0\u6d3b\u7801", (String[][])null), activationCode, 0, 0, 32, 0, false);
            } else {
               if(activateSelected == 1) {
                  return submitActivation();
               }

               if(activateSelected == 2) {
                  return 0;
               }
            }
         } else if(Input.isKeyDown(1)) {
            if(activateSelected == 0) {
               activateSelected = 2;
            } else {
               --activateSelected;
            }
         } else if(Input.isKeyDown(2)) {
            if(activateSelected == 2) {
               activateSelected = 0;
            } else {
               ++activateSelected;
            }
         } else {
            if(Input.isKeyDown(131072)) {
               Input.clear();
               return submitActivation();
            }

            if(Input.isKeyDown(262144)) {
               Input.clear();
               return 0;
            }
         }
      }

      // Input is cleared every frame so that a single press is not handled twice.
      Input.clear();
      return -1;
   }

   /**
    * Returns 1 once the request is sent, or -1 with a message when the code is empty.
    */
   private static int submitActivation() {
      if(activationCode != null && !activationCode.equals("")) {
         requestDataSave(activationCode, true);
         Ui.showProgress(new StringBuffer().append(Texts.get(1445, "di_\u6fc0\u6d3b\u7801", (String[][])null)).append(":").append(activationCode).append("\n").append(Texts.get(1446, "di_\u6b63\u5728\u6fc0\u6d3b", (String[][])null)).toString());
         return 1;
      } else {
         Ui.showMessage(Texts.get(1520, "di_\u63d0\u793a\u6fc0\u6d3b\u7801\u7a7a", (String[][])null));
         return -1;
      }
   }

   private static void sendRegisterRequest(String username, String password, String repeatPw, String channelId, String realName, int quick) {
      String clientParams = new StringBuffer().append("cType=").append(ClientInfo.type()).toString();
      // Quick registration adds 4 to the target list.
      String target = quick == 1 ? "1,3,4,91" : "1,3,91";
      String channel = Config.channelId();
      // The channelId argument is sent as realName and realName as IdCard. Both are sent only when
      // channelId is non-empty.
      String idCard = null == realName ? "" : realName;
      String name = null == channelId ? "" : channelId;
      String url = new StringBuffer().append("system/user/register.action?").append("username=").append(Util.urlEncode(username)).toString();
      url = new StringBuffer().append(url).append("&password=").append(Util.urlEncode(password)).toString();
      url = new StringBuffer().append(url).append("&repeatPassword=").append(Util.urlEncode(repeatPw)).toString();
      // The channel sent comes from Config, not from the argument.
      url = new StringBuffer().append(url).append("&channelId=").append(channel).toString();
      if(!name.equals("")) {
         url = new StringBuffer().append(url).append("&realName=").append(Util.urlEncode(name)).toString();
         url = new StringBuffer().append(url).append("&IdCard=").append(Util.urlEncode(idCard)).toString();
      }

      url = new StringBuffer().append(url).append("&source=").append("diwang.sanguo").toString();
      url = new StringBuffer().append(url).append("&quick=").append(quick).toString();
      if(clientParams != null) {
         // Adds the separator so the client parameters join the query correctly.
         if(!clientParams.startsWith("&")) {
            clientParams = new StringBuffer().append("&").append(clientParams).toString();
         }

         url = new StringBuffer().append(url).append(clientParams).toString();
      }

      url = new StringBuffer().append(url).append("&target=").append(target).toString();
      Net.send(1, url);
   }

   public static void onRegisterResult(String result) {
      // The exact "-9" is matched before the prefix test, so only longer "-9" replies reach the
      // server-message branch.
      if(result.equals("-1")) {
         Util.log("\u6ce8\u518c\u5931\u8d25\uff0c\u7528\u6237\u540d\u5df2\u5b58\u5728\u3002");
         Ui.showMessage(Texts.get(1490, "di_\u63d0\u793a\u6ce8\u8d25\u540d\u5728", (String[][])null));
      } else if(result.equals("-8")) {
         Util.log("\u6ce8\u518c\u5931\u8d25\uff0c\u6ce8\u518c\u5df2\u5173\u95ed\u3002");
         Ui.showMessage(Texts.get(1521, "di_\u63d0\u793a\u6ce8\u518c\u5173\u95ed", (String[][])null));
      } else if(result.equals("-9")) {
         Util.log("\u6ce8\u518c\u5931\u8d25\uff0c\u5176\u5b83\u9519\u8bef\u3002");
         Ui.showMessage(Texts.get(1522, "di_\u63d0\u793a\u6ce8\u8d25\u5b83\u9519", (String[][])null));
      } else if(result.startsWith("-9")) {
         Util.log("\u6ce8\u518c\u5931\u8d25\uff0c\u5176\u5b83\u9519\u8bef\u3002");
         // the server may append its own message after a backquote
         String message;
         // "-9`Name taken" shows "Name taken". With no backquote, indexOf gives -1 and the whole
         // reply is shown. "-9`" falls through to the built-in text.
         if((message = result.substring(result.indexOf("`") + 1)) != null && !message.equals("")) {
            Ui.showMessage(message);
            return;
         }

         // A language setting starting with "FanTi" selects the alternative built-in text.
         if(Config.language().startsWith("FanTi")) {
            Ui.showMessage("\u8a3b\u518a\u5931\u6557\uff0c\u5176\u4ed6\u932f\u8aa4\u3002");
         } else {
            Ui.showMessage("\u6ce8\u518c\u5931\u8d25\uff0c\u5176\u5b83\u9519\u8bef\u3002");
         }
      } else {
         Util.log("\u6ce8\u518c\u6210\u529f");
         String[] parts;
         // A success reply is id`account with an optional `password. Without a second field,
         // parts[1] throws ArrayIndexOutOfBoundsException.
         Net.setUserId((parts = TextUtil.split(result, "`", true))[0]);
         errorText = parts[1];
         if(parts.length >= 3) {
            noticeText = parts[2];
         } else {
            // With no password field, the default is used, which the static block sets to "".
            noticeText = defaultAccountValues[1];
         }

         String summary = new StringBuffer().append(Texts.get(1447, "di_\u6ce8\u518c\u6210\u529f", (String[][])null)).append("\n").append(Texts.get(1366, "di_\u8d26\u53f7", (String[][])null)).append(":").append(errorText).append("\n").append(Texts.get(1367, "di_\u5bc6\u7801", (String[][])null)).append(":").append(noticeText).toString();
         Ui.setProgress(false);
         // Switches stage and stores the new credentials so the login button can use them.
         stage = 46;
         account = errorText;
         password = noticeText;
         hintText = summary;
         Input.reset();
         String groupName = "registsuc";
         String[] buttons = new String[]{"registsuc_login", "registsuc_return"};
         contentWidth = (short)(Ui.width - 10);
         contentHeight2 = (short)(Ui.bodyHeight - 15 - bottomMargin);
         // For example, a 240 px screen gives 50 and a 320 px screen gives 53.
         int keyWidth = 40 + 10 * Util.screenWidth() / 240;
         ButtonGroup.create(groupName, true);
         ButtonFactory.define(buttons[0], 8, 1736, 1736, "", keyWidth);
         ButtonFactory.define(buttons[1], 8, 1724, 1724, "", keyWidth);
         if(ButtonGroup.layoutCount(groupName) == 0) {
            int keyY = Ui.top + Ui.height - 5 - Ui.fontHeight(8);
            ButtonGroup.place(groupName, buttons[0], Ui.left + 5, keyY);
            ButtonGroup.place(groupName, buttons[1], Ui.left + Ui.width - 5 - keyWidth, keyY);
         }

         String panelName = "registsuc";
         TextPanel.create(panelName);
         TextPanel.setBounds(panelName, new short[]{(short)(Ui.left + 10), (short)(Ui.bodyTop + 10), (short)(contentWidth - 10), (short)(contentHeight2 - 10)});
         int textHeight = Ui.textHeight(hintText, contentWidth - 15);
         TextPanel.setContentSize(panelName, contentWidth - 15, textHeight);
         pendingTab = 1;
      }
   }

   /**
    * countryNameTable, idTable and levelTable are left in place.
    */
   public static void clearPageData() {
      keyPairs = null;
      cityNameTable = null;
      keyRows = null;
      serverFlags = null;
      intTable = null;
      serverTags = null;
      cachedBlobs = null;
      keyHints = null;
      gridTable = null;
      countTable = null;
   }

   private static void startLoginRequest(String userName, String userPassword, String sessionKey) {
      // The format is group`page`page size. Size 24 is the default, and 80 is used in paging mode
      // 1.
      guildName = "1`1`24";
      lastError = "";
      batchMode = true;
      levelTable = new int[3][4];
      // While keyPairs is null, handleDataRequest ignores every call.
      keyPairs = null;
      String clientParams = new StringBuffer().append("cType=").append(ClientInfo.type()).append("&cVersion=").append(ClientInfo.version()).toString();
      // Paging mode 1 fetches 80 rows per page and counts pages in batchPage from 0.
      if(extendedFetch = Config.pagingMode() == 1) {
         Net.send(0, buildAreaListUrl(sessionKey, userName, userPassword, Config.channelId(), "diwang.sanguo", clientParams, 80, 1, -1, "1,2,3,5,6,11,12,13,14,15,16,17,18,19,20,21,30,31,32,33,41,61,91"));
         guildName = "1`1`80";
         batchPage = 0;
      } else {
         Net.send(0, buildAreaListUrl(sessionKey, userName, userPassword, Config.channelId(), "diwang.sanguo", clientParams, 24, 1, -1, "1,2,3,5,6,11,12,13,14,15,16,17,18,19,20,21,30,31,32,33,41,61,91"));
      }
   }

   private static void handleDataRequest(String source, int page, int serverId) {
      // Nothing happens until the first page data has arrived.
      if(keyPairs != null) {
         if(batchMode) {
            // a request is still running: remember this one for later
            if(!source.startsWith("bakload") && pendingCode == "") {
               pendingCode = new StringBuffer().append(source).append("_").append(page).append("_").append(serverId).toString();
               confirmOpen = false;
               Ui.showProgress("\u8bf7\u6c42\u8054\u7f51\u6570\u636e\u4e2d...");
            }
         } else {
            String[] parts;
            // A queued request is served first, and the arguments of the current call are dropped.
            if(!pendingCode.equals("")) {
               parts = TextUtil.split(pendingCode, "_", true);
               guildTag = parts[0];
               if(guildTag.startsWith("digpage")) {
                  guildTag = new StringBuffer().append(guildTag).append("_").append(Util.parseInt(parts[1])).toString();
               }

               confirmOpen = true;
               // Sections hold 36 rows. For example, page 3 with 10 items per page gives 29 / 36 =
               // 0, and page 4 gives section 1.
               sendSectionRequest((Util.parseInt(parts[1]) * itemsPerPage - 1) / 36, Util.parseInt(parts[2]));
               Ui.showProgress("\u8bf7\u6c42\u8054\u7f51\u6570\u636e\u4e2d...");
            } else {
               confirmOpen = false;
               if(source.startsWith("bakload")) {
                  if(extendedFetch) {
                     // Fetches the next 80-row page for the first group whose count in levelTable
                     // entry 3 exceeds the rows already fetched. For example, page 2 covers 160,
                     // so a count of 200 still needs it.
                     ++batchPage;

                     for(int i = 0; i < levelTable.length; ++i) {
                        if(batchPage * 80 < levelTable[i][3]) {
                           String clientParams = new StringBuffer().append("cType=").append(ClientInfo.type()).append("&cVersion=").append(ClientInfo.version()).toString();
                           Net.send(0, buildAreaListUrl(sessionId, account, password, Config.channelId(), "diwang.sanguo", clientParams, 80, batchPage, -1, "1,2,3,5,6,11,12,13,14,15,16,17,18,19,20,21,30,31,32,33,41,61,91"));
                           guildName = new StringBuffer().append(i + 1).append("`").append(batchPage).append("`80").toString();
                           dynamicMode = true;
                           batchMode = true;
                           return;
                        }
                     }
                  } else {
                     for(int i = 0; i < levelTable.length; ++i) {
                        for(int j = 0; j < levelTable[i][3]; ++j) {
                           // keyPairs[i] must hold at least levelTable[i][3] entries. The first
                           // gap at j = 40 in group 0 requests section 2 of id 31.
                           if(keyPairs[i][j] == null) {
                              guildTag = "bakload";
                              sendSectionRequest(j / 36 + 1, i + 31);
                              return;
                           }
                        }
                     }
                  }

                  // This is reached only when no group has rows left to fetch.
                  allPagesLoaded = true;
                  if(finishOnDone) {
                     Net.finishBackgroundLoad();
                  }
               } else if(source.startsWith("pre")) {
                  guildTag = "pre";
                  sendSectionRequest((page * itemsPerPage - 1) / 36, serverId);
                  Ui.showProgress("\u8bf7\u6c42\u8054\u7f51\u6570\u636e\u4e2d...");
               } else if(source.startsWith("post")) {
                  guildTag = "post";
                  sendSectionRequest((page * itemsPerPage - 1) / 36, serverId);
                  Ui.showProgress("\u8bf7\u6c42\u8054\u7f51\u6570\u636e\u4e2d...");
               } else if(source.startsWith("digpage")) {
                  guildTag = new StringBuffer().append("digpage_").append(page).toString();
                  sendSectionRequest((page * itemsPerPage - 1) / 36, serverId);
                  Ui.showProgress("\u8bf7\u6c42\u8054\u7f51\u6570\u636e\u4e2d...");
               }
            }
         }
      }
   }

   static {
      bottomMargin = Ui.fontHeight(8);
      lineHeight = Painter.lineHeight();
      buttonWidth = 40 + 2 * buttonPadding;
      buttonHeight2 = Ui.fontHeight(8);
      // Empty defaults keep the request URLs built from these fields free of "null".
      account = "";
      password = "";
      sessionId = "";
      busy = false;
      defaultAccountValues = new String[]{"", "", ""};
      hintText = "";
   }
}
