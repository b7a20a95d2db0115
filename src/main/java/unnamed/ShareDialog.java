/*
 * Runs a share dialog made of a share icon and a centred text box, with confirm and return buttons
 * laid out through ChatModule's "shareCmd" group. handleClick, handleInput, draw and
 * startShareFlow do nothing until activate sets isActive, and setPendingText only records text
 * while it is set. startShareFlow fills displayText and the icon from a shareEntries row, saves
 * the current game state in mode and switches to state 85. After that, handleInput copies typed
 * text into displayText and reports the choice, while draw paints the frame, the truncated text, a
 * blinking caret and a centred image on each call.
 */
package unnamed;

public class ShareDialog {
   // 分享内容
   public static String shareSms = "";
   public static String shareTag = "";
   public static String shareLabel = "";
   public static String shareWeibo = "";
   public static String shareMail = "";
   public static String shareCount = "";
   public static String shareContent = "";
   public static String shareUrl = "";
   public static String shareNote = "";
   public static String shareDate = "";
   public static String shareTitle = "";
   public static String shareExtra = "";
   public static String shareAuthor = "";
   public static String shareQrCode = "";
   public static String shareQq = "";
   public static String shareWechat = "";
   public static String shareSource = "";
   public static String shareImage = "";
   public static String shareLink = "";

   /**
    * Set by setPendingText; handleClick reacts only while this is true.
    */
   private static boolean hasPending = false;
   private static String pendingText;
   private static String displayText;
   private static String shareIcon;
   private static boolean isActive = false;
   public static int mode;
   private static int animTick;
   private static int dialogWidth;
   private static int dialogHeight;
   private static int dialogLeft;
   private static int dialogTop;
   private static String inputKey = "shareInput";
   private static int buttonSize;
   private static int buttonMargin;
   // ID, 标签, 图标文件, 类型编码
   private static String[][] shareEntries = new String[][]{{"", I18n.translate(2477, "", null), "share_c.png", "15"}, {"", I18n.translate(2478, "", null), "share_c.png", "1"}, {"", I18n.translate(2479, "", null), "share_c.png", "2"}, {"", I18n.translate(2480, "", null), "share_d.png", "9"}, {"", I18n.translate(2481, "", null), "share_d.png", "3"}, {"", I18n.translate(2482, "", null), "share_c.png", "4"}, {"", I18n.translate(2483, "", null), "share_c.png", "1"}, {"", I18n.translate(2484, "", null), "share_d.png", "5"}, {"", I18n.translate(2485, "", null), "share_b.png", "6"}, {"", I18n.translate(2486, "", null), "share_e.png", "7"}, {"", I18n.translate(2487, "", null), "share_c.png", "8"}, {"", I18n.translate(2488, "", null), "share_e.png", "9"}, {"", I18n.translate(2489, "", null), "share_d.png", "10"}, {"", I18n.translate(2490, "", null), "share_b.png", "11"}, {"", I18n.translate(2491, "", null), "share_a.png", "11"}, {"", I18n.translate(2492, "", null), "share_a.png", "11"}, {"", I18n.translate(2493, "", null), "share_a.png", "12"}, {"", I18n.translate(2494, "", null), "share_b.png", "13"}, {"", I18n.translate(2495, "", null), "share_e.png", "14"}, {"", I18n.translate(2496, "", null), "share_e.png", "14"}, {"", I18n.translate(2497, "", null), "share_e.png", "14"}};

   public static void reset() {
      isActive = false;
   }

   /** Turns the share offers on for the session (on entering the game; reset turns them off). */
   public static void activate() {
      isActive = true;
   }

   // 初始化分享流程
   public static void startShareFlow(String name) {
      if (isActive) {
         displayText = shareEntries[indexOfEntry(name)][1];
         if (displayText.indexOf("") >= 0 && displayText.indexOf("") >= 0) {
            String[] head = FontLoader.split(displayText, "", true);
            String[] tail = FontLoader.split(displayText, "", true);
            displayText =
                head[0] + "" + PlatformInfo.getName() + "" + tail[1];
         }

         shareIcon = shareEntries[indexOfEntry(name)][2];
         indexOfEntry(name);
         // The previous state goes into the public mode field before the switch to 85.
         mode = GameStateMachine.getState();
         GameStateMachine.setState(85);
         dialogWidth = 350;
         dialogHeight = 160;
         // Example on an 800×480 screen: left is (800 − 350) / 2 = 225, top is (480 − 160) / 2 + 5
         // = 165, and buttonSize is 40 + 800 / 24 = 73.
         dialogLeft = (ScreenUtil.getWidth() - dialogWidth) / 2;
         dialogTop = (ScreenUtil.getHeight() - dialogHeight) / 2 + 5;
         buttonSize = 40 + ScreenUtil.getWidth() / 24;
         buttonMargin = Painter.scaled(8);
         Input.startTextInput(inputKey);
         String[] buttonIds = new String[]{inputKey, "shareSure", "shareRetrun"};
         String[] labels = new String[]{"", "", ""};
         short[] textIds = new short[]{-1, 2570, 2547};
         ChatModule.setEnabled("shareCmd", true);
         ChatModule.resetButton("shareCmd");
         // The input box is the dialog's width less 10 and its height less 10, the margin and 12,
         // placed 5 in from the left and 15 down from the dialog's top.
         Button.setSize(buttonIds[0], dialogWidth - 10,
                        dialogHeight - 10 - buttonMargin - 12);
         ChatModule.placeButton("shareCmd", buttonIds[0],
                                dialogLeft + 5,
                                dialogTop + 5 + 10);
         Button.setLabel(buttonIds[1], 8,
                         textIds[1], textIds[1], labels[1], buttonSize);
         // Confirm sits at the bottom left, 10 pixels in; return sits at the bottom right, with
         // its right edge 10 pixels inside the dialog's.
         ChatModule.placeButton("shareCmd", buttonIds[1],
                                dialogLeft + 10, dialogTop + dialogHeight - buttonMargin);
         Button.setLabel(buttonIds[2], 8,
                         textIds[2], textIds[2], labels[2], buttonSize);
         ChatModule.placeButton("shareCmd", buttonIds[2],
                                dialogLeft + dialogWidth - buttonSize - 10,
                                dialogTop + dialogHeight - buttonMargin);
      }
   }

   private static int indexOfEntry(String name) {
      int index = 0;
      // Scans every row without stopping, so a later duplicate ID wins; a name that matches no
      // row, including null, leaves index 0.
      for (int i = 0; i < shareEntries.length; i++) {
         if (shareEntries[i][0].equals(name)) {
            index = i;
         }
      }

      return index;
   }

   public static void setPendingText(String text) {
      // A null text also passes this check, leaving hasPending true with a null pendingText.
      if (isActive && !"".equals(text)) {
         hasPending = true;
         pendingText = text;
      } else {
         hasPending = false;
      }
   }

   public static void handleClick(int x, int y) {
      if (isActive && hasPending) {
         boolean pressed = false;
         // The hit test uses the width and height of image 10800, the same image drawn below at x,
         // y.
         boolean hit = Input.hitTest(1, x, y, Fonts.getWidth(10800, 0),
                                     Fonts.getHeight(10800, 0));
         if (hit) {
            // The pending text is passed as the entry name, so it selects a shareEntries row
            // rather than being the shown text.
            startShareFlow(pendingText);
            pressed = true;
         }

         // 按下时图标上移两像素
         Fonts.drawImage(10800, x, pressed ? y - 2 : y, 0);
      }
   }

   public static int handleInput() {
      if (isActive) {
         String input = "";
         int keyPressed = 0;
         // Any non-empty typed text replaces displayText, so draw shows what was entered.
         if (!(input = Input.getText(inputKey)).equals("")) {
            displayText = input;
         }

         int state = Painter.pollState();
         if (state == 0) {
            // Either key sets keyPressed, which is enough on its own to reach the action below,
            // without a button tap.
            if (Input.isKeyDown(131072)) {
               ChatModule.setButtonState("shareCmd", 4);
               keyPressed = 1;
               Input.clearKeys();
            } else if (Input.isKeyDown(262144)) {
               ChatModule.setButtonState("shareCmd", 5);
               keyPressed = 1;
               Input.clearKeys();
            }

            String buttonText = ChatModule.getButtonText("shareCmd", 3);
            // A button text ending in "2" is treated like state 2 and triggers the action below.
            if (buttonText.endsWith("2")) {
               state = 2;
            } else if (buttonText.endsWith("1")) {
               ;
            }
         }

         if (state == 2 || keyPressed != 0) {
            // Pressed index 0 reopens the text dialog seeded with displayText, index 1 returns 0
            // and index 2 returns 1; any other case falls through to -1.
            if (ChatModule.getPressed("shareCmd") == 0) {
               Input
                  .openTextDialog(0, inputKey, "", displayText, 0, 10, 150, 3,
                                  false);
            } else {
               if (ChatModule.getPressed("shareCmd") == 1) {
                  return 0;
               }

               if (ChatModule.getPressed("shareCmd") == 2) {
                  return 1;
               }
            }
         }
      }

      return -1;
   }

   public static void draw() {
      if (isActive) {
         Painter.drawRect(4, dialogLeft - 5,
                          dialogTop - 25,
                          dialogWidth + 10,
                          dialogHeight + 30);
         Painter.drawRect(10, dialogLeft + 5 + 5,
                          dialogTop + 5 + 10,
                          dialogWidth - 10 - 10,
                          dialogHeight - 10 - buttonMargin - 12);
         ConfigLoader.setColor(16777215);
         Object unused = null;
         // Example: a 100-character text shows its first 82 characters plus "...", 85 characters
         // in all.
         String text = displayText.length() > 82 ? displayText.substring(0, 82)
                     + "..." : displayText;
         int[] pos = ConfigLoader.layoutText(text,
                                        dialogLeft + 10 + 5,
                                        dialogTop + 25,
                                        dialogLeft + 10 + 5,
                                        dialogTop, dialogWidth - 20 - 10,
                                        dialogHeight - 10 - buttonMargin, 0);
         animTick++;
         // animTick rises by one per draw, so the caret shows for 20 calls out of every 40; the
         // counter resets past 300 only inside this visible branch.
         if (ChatModule.getPressed("shareCmd") >= 0 &&
             ChatModule.getPressed("shareCmd") < 3 &&
             (animTick - 2 + 2) % 40 < 20) {
            if (animTick > 300) {
               animTick = 0;
            }

            // layoutText returns where the text ended, and the caret is drawn one line height
            // above that y.
            ConfigLoader.drawString("|", pos[0],
                                              pos[1] - ConfigLoader.lineHeight(), 0);
         }

         ChatModule.setVisible("shareCmd", true);
         // The image is centred on the dialog's width, 11 pixels above its top.
         Fonts.drawImage(3786,
                                   dialogLeft +
                                   (dialogWidth - Fonts.getWidth(3786, 0)) /
                                   2, dialogTop - 11, 0);
      }
   }

   public static void showToast(String key) {
      // The byte is shown as a signed decimal, so the toast shows values from -128 to 127; this
      // works even while the dialog is inactive.
      byte value = BinaryStore.readByte2(key);
      ScreenUtil.showMessage("" + value);
   }
}
