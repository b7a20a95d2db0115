package unnamed;

public final class LoginScreen {
   private static final int screenWidth;
   private static final int screenHeight;
   private static final int buttonHeight;
   private static final int secondaryButtonHeight;
   private static int smallButtonWidth;
   private static int smallButtonHeight;
   private static final int bottomBarHeight;
   private static final int fontHeight;
   public static int panelX;
   public static int panelY;
   public static int areaWidth;
   public static int areaHeight;
   private static int rowHeight;
   private static int halfAreaWidth;
   private static int cityColumns;
   private static boolean dialogOpen;
   public static String account;
   private static String password;
   private static String sessionId;
   private static boolean rememberPassword;
   private static boolean busy;
   private static boolean inputEnabled;
   private static byte bindState;
   private static byte mode;
   private static byte packetTypeD;
   private static byte packetTypeE;
   private static byte packetTypeF;
   private static byte packetTypeG;
   private static byte packetTypeH;
   private static byte packetTypeI;
   private static boolean hasCityPool;
   private static boolean gameLoginDone;
   private static final short[] bindCodes;
   private static int registMenuSelection;
   private static int fieldWidth;
   private static int bottomOffset;
   private static int agreeButtonWidth;
   private static int fieldAreaHeight;
   private static int checkWidth;
   private static int bufferLength;
   private static int bufferOffset;
   private static int frameCount;
   private static int buttonWidth2;
   private static String registListKey;
   private static String registCmdKey;
   private static String[] defaultAccountValues;
   private static boolean agreeChecked;
   private static byte modeOne;
   private static byte modeTwo;
   private static byte modeNeg;
   public static final String[] agreementText;
   private static byte selectedTab;
   private static byte pendingTab;
   private static String[] tabTitles;
   private static String realName2;
   private static String idNum;
   private static byte moreMsgFlag;
   private static int helpOpSelected;
   private static short[] helpOpCodes;
   private static short[] helpOpExtraCodes;
   private static short campSide;
   private static String helpOpText;
   private static short[][][] iconFrames;
   private static short[][][] iconFramesAlt;
   private static int cellHeight2;
   private static int cellWidth;
   private static int iconWidth;
   private static int iconHeight;
   private static int countryCount;
   private static int scrollOffset2;
   private static int cityIndex;
   private static int highlightIndex;
   private static int gridPadding;
   private static int iconAnimMax;
   private static int gridX;
   private static int gridXAlt;
   private static int gridY;
   private static short countryId;
   private static String[][] categories;
   private static short contentWidth;
   private static short contentHeight2;
   static final String[] connectionLabels;
   private static int currentPage2;
   private static int lastSelected;
   public static short backgroundImageId;
   public static String channelName2;
   static String[][] countryNameTable;
   public static String[] annoTitles;
   public static String[] annoDates;
   private static String extraInfo;
   public static int stage;
   public static boolean ready;

   public static void submitAccountLogin() {
      boolean valid;
      // When input is disabled the account and password checks are skipped and the request is sent
      // as is; otherwise both must be non-empty and pass Platform.isValidInput.
      if (!(valid = !inputEnabled)) {
         if (!account.equals("") && !password.equals("")) {
            if (Platform.isValidInput(account) && Platform.isValidInput(password)) {
               valid = true;
            } else {
               Dialogs.showMessage("账号或者密码不符合规范！");
            }
         } else {
            Dialogs.showMessage(Texts.get(1470, "di_提示账密不空", (String[][])null));
         }
      }

      if (valid) {
         Dialogs.showProgress(Texts.get(1505, "di_提示通行证登", (String[][])null));
         // The timeout allows 30 s per known server plus one more, so 3 servers give (3 + 1) *
         // 30000 = 120000 ms.
         Dialogs.setTimeout((ClientInfo.servers.length + 1) * 30000);
         startLoginRequest(account, password, sessionId);
         Platform.log("发起通行证登录：name=" + account + "; pwd=***" + "; sessionid = " + sessionId);
      }
   }

   public static void onAccountLoginResponse(byte[] data) {
      String key = "accountLogin";
      Packet.load(data, key);
      // The result code is compared with the static code fields set in the static block (-1, 0, 1,
      // 2, 3, 4, 6, 8, -100); the branch order matters only for -1, which is tested before 0.
      byte code = Packet.readByte(key);
      long serverTime = Packet.readLong(key);
      Dialogs.setModal(false);
      if (code == mode) {
         Connection.handleError(-2);
      } else if (code == 0) {
         Net.send((short)4100, loadGameLoginData());
         // The password is stored only when rememberPassword is set; otherwise an empty string is
         // saved in its place.
         AccountStore.save(account, rememberPassword ? password : "", ServerList.selectedServer, rememberPassword);
      } else if (code == packetTypeD) {
         dialogOpen = false;
         AccountStore.save(account, rememberPassword ? password : "", ServerList.selectedServer, rememberPassword);
         Net.setServerTime(serverTime);
         loadCountryData(key);
         currentPage2 = -1;
         campSide = 0;
         helpOpText = buildPlayerName();
         // Set to the total entry count, one past the last valid index, so no entry starts
         // selected.
         helpOpSelected = helpOpCodes.length + helpOpExtraCodes.length;
         highlightIndex = RandomUtil.next(helpOpCodes.length + helpOpExtraCodes.length);
         // The first entry of helpOpCodes sets the cell size, so helpOpCodes must not be empty.
         cellHeight2 = Images.height(helpOpCodes[0], 0);
         cellWidth = Images.width(helpOpCodes[0], 0);
         iconAnimMax = Images.height(1644, 0);
         gridPadding = Images.width(1644, 0);
         iconWidth = Images.height(8120, 0) + 6;
         iconHeight = areaWidth - 30 - Images.width(8120, 0) - 2 - smallButtonWidth;
         // The vertical space left after two cell rows, two rows of iconWidth and two buttons is
         // split into five equal gaps; for example, (300 - 2*40 - 2*30 - 2*25) / 5 = 22.
         cityColumns = (areaHeight - 2 * cellHeight2 - (iconWidth << 1) - 2 * buttonHeight) / 5;
         // positions (iconFrames) and sizes (iconFramesAlt) of the screen's elements
         iconFrames[0] = new short[helpOpCodes.length][2];
         iconFrames[1] = new short[helpOpExtraCodes.length][2];
         iconFramesAlt[0] = new short[helpOpCodes.length][2];
         iconFramesAlt[1] = new short[helpOpExtraCodes.length][2];
         // The number of cells per row is capped at helpOpCodes.length; it must come out at least
         // 1, or the gridXAlt lookup below fails.
         if ((countryCount = (areaWidth - 2 * gridPadding) / cellWidth) > helpOpCodes.length) {
            countryCount = helpOpCodes.length;
         }

         scrollOffset2 = 0;

         int i1;
         for(i1 = 0; i1 < helpOpCodes.length; ++i1) {
            // The row is centred on countryCount cells; entries past countryCount keep stepping
            // right by cellWidth from the same start.
            iconFrames[0][i1][0] = (short)(panelX + (areaWidth - countryCount * cellWidth) / 2 + i1 * cellWidth);
            iconFrames[0][i1][1] = (short)(panelY + cityColumns);
            iconFramesAlt[0][i1][0] = (short)cellWidth;
            iconFramesAlt[0][i1][1] = (short)cellHeight2;
         }

         for(i1 = 0; i1 < helpOpExtraCodes.length; ++i1) {
            iconFrames[1][i1][0] = (short)(panelX + (areaWidth - countryCount * cellWidth) / 2 + i1 * cellWidth);
            iconFrames[1][i1][1] = (short)(panelY + cityColumns + cellHeight2);
            iconFramesAlt[1][i1][0] = (short)cellWidth;
            iconFramesAlt[1][i1][1] = (short)cellHeight2;
         }

         gridX = iconFrames[0][0][0] - gridPadding;
         gridXAlt = iconFrames[0][countryCount - 1][0] + cellWidth;
         // This centres an image iconAnimMax tall vertically across both cell rows.
         gridY = iconFrames[0][0][1] + ((iconFrames[1][0][1] + cellHeight2) - iconFrames[0][0][1] - iconAnimMax) / 2;
         iconFrames[2] = new short[1][2];
         iconFramesAlt[2] = new short[1][2];
         iconFrames[2][0][0] = (short)(panelX + 15);
         // Each later slot sits one more gap below the one before: gaps 2, 3 and 4 hold slots 2, 4
         // and 6/7.
         iconFrames[2][0][1] = (short)(panelY + 2 * cityColumns + 2 * cellHeight2);
         iconFramesAlt[2][0][0] = (short)(iconHeight + Images.width(8120, 0));
         iconFramesAlt[2][0][1] = (short)iconWidth;
         iconFrames[3] = new short[1][2];
         iconFramesAlt[3] = new short[1][2];
         iconFrames[3][0][0] = (short)(iconFrames[2][0][0] + iconHeight + Images.width(8120, 0));
         // The small button is centred vertically inside the row of height iconWidth.
         iconFrames[3][0][1] = (short)(panelY + 2 * cityColumns + 2 * cellHeight2 + (iconWidth - smallButtonHeight) / 2);
         iconFramesAlt[3][0][0] = (short)smallButtonWidth;
         iconFramesAlt[3][0][1] = (short)smallButtonHeight;
         iconFrames[4] = new short[1][2];
         iconFramesAlt[4] = new short[1][2];
         iconFrames[4][0][0] = (short)(panelX + 15);
         iconFrames[4][0][1] = (short)(panelY + 3 * cityColumns + 2 * cellHeight2 + iconWidth);
         iconFramesAlt[4][0][0] = (short)(areaWidth - 30);
         iconFramesAlt[4][0][1] = (short)iconWidth;
         iconFrames[5] = new short[1][2];
         iconFramesAlt[5] = new short[1][2];
         iconFrames[5][0][0] = (short)(iconFrames[2][0][0] + iconHeight + Images.width(8120, 0));
         iconFrames[5][0][1] = (short)(panelY + 3 * cityColumns + 2 * cellHeight2 + iconWidth + (iconWidth - smallButtonHeight) / 2);
         iconFramesAlt[5][0][0] = (short)smallButtonWidth;
         iconFramesAlt[5][0][1] = (short)smallButtonHeight;
         halfAreaWidth = areaWidth / 2;

         for(i1 = 0; i1 < 2; ++i1) {
            iconFrames[i1 + 6] = new short[1][2];
            iconFramesAlt[i1 + 6] = new short[1][2];
            iconFrames[i1 + 6][0][0] = (short)(panelX + (areaWidth - halfAreaWidth) / 2);
            iconFrames[i1 + 6][0][1] = (short)(panelY + 4 * cityColumns + 2 * cellHeight2 + (iconWidth << 1) + i1 * buttonHeight);
            iconFramesAlt[i1 + 6][0][0] = (short)halfAreaWidth;
            iconFramesAlt[i1 + 6][0][1] = (short)buttonHeight;
         }

         // countryId must index categories, and that entry must be non-empty for the random pick.
         cityIndex = RandomUtil.next(categories[countryId].length);
         int nextStage = 30;
         stage = 30;
         // This is false here and true in the packetTypeE branch; the flag records which path was
         // taken.
         hasCityPool = false;
      } else if (code == packetTypeE) {
         AccountStore.save(account, rememberPassword ? password : "", ServerList.selectedServer, rememberPassword);
         Net.setServerTime(serverTime);
         loadCountryData(key);
         currentPage2 = -1;
         open();
         hasCityPool = true;
      } else if (code == packetTypeF) {
         drawPage(8);
      } else if (code == packetTypeG) {
         drawPage(9);
      } else if (code == packetTypeH) {
         String message = Packet.readString(key);
         currentPage2 = -1;
         Dialogs.showDialog(message, 1);
         Dialogs.setModal(true);
      } else if (code == packetTypeI) {
         currentPage2 = -1;
         initActivationLayout();
         stage = 61;
      } else if (code == bindState) {
         Dialogs.showMessage("IP达到最大登录数，登录失败！");
      } else {
         drawPage(10);
      }

      // The packet is released on every path, so every branch must finish reading before this
      // point.
      Packet.release(key);
   }

   public static void onGameLoginResponse(byte[] data) {
      String key = "gameLogin";
      Packet.load(data, key);
      byte code;
      // Both the result byte and the next byte must be 0; any other response is dropped without a
      // message.
      if ((code = Packet.readByte(key)) == 0 && Packet.readByte(key) == 0) {
         if (GameState.loginType() != 1) {
            AccountStore.save(account, rememberPassword ? password : "", ServerList.selectedServer, rememberPassword);
         }

         // The reset happens before the role id and role data are read, so the state it clears
         // does not wipe them.
         GameState.reset();
         Connection.setRoleId(Packet.readLong(key));
         Role.read(key);
         drawPage(1);
         Notices.clear();
         Settings.apply(GameState.value(7));
         // This is read once by consumeLoginPending.
         gameLoginDone = true;
         Input.clear();
      }

      Packet.release(key);
   }

   /**
    * Read-and-clear: it returns true at most once per successful game login.
    */
   public static boolean consumeLoginPending() {
      boolean wasDone = gameLoginDone;
      gameLoginDone = false;
      return wasDone;
   }

   public static void enterGame() {
      Input.clear();
      drawPage(36);
      GameState.setLocation(Role.homeX(), Role.homeY());
      GameState.start();
      centerCamera();
   }

   public static void centerCamera() {
      int count = Cities.count();
      // This is the fallback pixel position when there are no cities.
      int x = 1120;
      int y = 1120;
      if (count > 0) {
         long id;
         // Tile coordinates are shifted by 6, so tiles are 64 pixels; tile (10, 5) gives (640,
         // 320).
         x = Cities.tileX(id = Cities.ids()[0]) << 6;
         y = Cities.tileY(id) << 6;
      }

      MapView.focus(x, y);
      // The view is offset by half the screen minus a 128 x 64 margin and clamped at 0; on a
      // 240-wide screen, left = x - 56.
      int left = x - (Platform.getScreenWidth() - 128) / 2;
      int top = y - (Platform.getScreenHeight() - 64) / 2;
      if (left < 0) {
         left = 0;
      }

      if (top < 0) {
         top = 0;
      }

      MapView.scrollTo(left, top);
   }

    private static byte[] loadGameLoginData() {
        Object placeholder = null;
        String key = "gameLogin";
        Packet.create("gameLogin");
        // The game login body holds only the long -1.
        Packet.writeLong(key, -1L);
        byte[] data = Packet.toBytes(key);
        Packet.close(key);
        return data;
    }

   private static void layoutRegisterScreen() {
      String channel = AppInfo.channelCode();
      String clientType = ClientInfo.clientType();
      String url = "common/realname/switch.action?channelCode=" + channel;
      WebRequest.send(30, url + "&clientType=" + clientType);
      stage = 4;
      registMenuSelection = 0;
      String agreeText = Texts.get(1376, "di_同意", (String[][])null);
      String agreementTitle = Texts.get(1374, "di_用户协议", (String[][])null);
      fieldWidth = Images.width(1656, 0) + TextRenderer.width(agreeText);
      bottomOffset = 20;
      checkWidth = Images.width(1751, 0);
      bufferLength = Images.width(1746, 0);
      bufferOffset = Images.width(1742, 0);
      frameCount = Images.height(1742, 0);
      // The fixed height is 4 input rows, the agreement line, three text lines and a button. With
      // lineHeight 16 and buttonHeight 25: 22*4 + 20 + 18*3 + 25 = 187.
      int totalHeight = ((rowHeight = TextRenderer.lineHeight() + 6) << 2) + bottomOffset + (fontHeight + 2) * 3 + buttonHeight;
      // The rest of the height is split into eight gaps; for example, (300 - 187 - 20) / 8 = 11.
      agreeButtonWidth = (areaHeight - totalHeight - 20) / 8;
      int labelX = panelX + 15;
      int labelY = panelY + agreeButtonWidth + 10;
      // The field width is the panel width minus 15 px on each side and the two label images, each
      // with 2 px spacing.
      fieldAreaHeight = areaWidth - 30 - (bufferLength + 2) - (bufferOffset + 2);
      ButtonList.create(registListKey, true);
      ButtonList.reset(registListKey);
      Object placeholder = null;

      // three input rows
      for(int row = 0; row < 3; ++row) {
         String id;
         Widgets.createField(id = registCmdKey + row, fieldAreaHeight, rowHeight);
         ButtonList.add(registListKey, id, labelX + bufferLength + 2, labelY);
         labelY += rowHeight + agreeButtonWidth;
      }

      // Fields 3 and 4 (agreement title and agree control) are centred as a pair across the screen
      // width.
      int textWidth = TextRenderer.width(agreementTitle);
      int centerX = (Platform.getScreenWidth() - textWidth - fieldWidth - 14) / 2;
      String id;
      Widgets.createField(id = registCmdKey + 3, textWidth + 2, bottomOffset);
      ButtonList.add(registListKey, id, centerX, labelY);
      String id2;
      Widgets.createField(id2 = registCmdKey + 4, fieldWidth + 2, bottomOffset);
      ButtonList.add(registListKey, id2, centerX + 2 + textWidth + 10, labelY);
      buttonWidth2 = (areaWidth - 30) / 2;
      // Outside these channel prefixes, buttons 5 and 6 are stacked and centred; for the listed
      // prefixes, 5 and 6 share the bottom row and 7 takes the upper centred slot.
      if (!AppInfo.channelName().startsWith("gamebox") && !AppInfo.channelName().startsWith("g139") && !AppInfo.channelName().startsWith("king9") && !AppInfo.channelName().startsWith("king7")) {
         Widgets.createButton(registCmdKey + 5, 1, bindCodes[0], bindCodes[0], null, buttonWidth2);
         ButtonList.add(registListKey, registCmdKey + 5, labelX + (areaWidth - 30 - buttonWidth2) / 2, panelY + areaHeight - 4 - (agreeButtonWidth << 1) - 2 * buttonHeight);
         Widgets.createButton(registCmdKey + 6, 1, bindCodes[1], bindCodes[1], null, buttonWidth2);
         ButtonList.add(registListKey, registCmdKey + 6, labelX + (areaWidth - 30 - buttonWidth2) / 2, panelY + areaHeight - agreeButtonWidth - buttonHeight);
      } else {
         // these channels get a third button
         Widgets.createButton(registCmdKey + 5, 1, bindCodes[0], bindCodes[0], null, buttonWidth2);
         ButtonList.add(registListKey, registCmdKey + 5, labelX, panelY + areaHeight - agreeButtonWidth - buttonHeight);
         Widgets.createButton(registCmdKey + 6, 1, bindCodes[1], bindCodes[1], null, buttonWidth2);
         ButtonList.add(registListKey, registCmdKey + 6, labelX + areaWidth - 30 - buttonWidth2, panelY + areaHeight - agreeButtonWidth - buttonHeight);
         Widgets.createButton(registCmdKey + 7, 1, bindCodes[2], bindCodes[2], null, buttonWidth2);
         ButtonList.add(registListKey, registCmdKey + 7, labelX + (areaWidth - 30 - buttonWidth2) / 2, panelY + areaHeight - 4 - (agreeButtonWidth << 1) - 2 * buttonHeight);
      }

   }

   private static void submitRegistration() {
      // The checks run in this order: all three values non-empty, password at least 6 chars, both
      // valid, password equals confirmation, agreement checked, real name when extraInfo is "1",
      // and then the connection state.
      if (!defaultAccountValues[0].equals("") && !defaultAccountValues[1].equals("") && !defaultAccountValues[2].equals("")) {
         if (defaultAccountValues[1].length() < 6) {
            Dialogs.showMessage(Texts.get(1481, "di_提示新密6位", (String[][])null));
         } else if (Platform.isValidInput(defaultAccountValues[0]) && Platform.isValidInput(defaultAccountValues[1])) {
            if (!defaultAccountValues[1].equals(defaultAccountValues[2])) {
               Dialogs.showMessage(Texts.get(1473, "di_提示账密不同", (String[][])null));
            } else if (!agreeChecked) {
               Dialogs.showMessage(Texts.get(1373, "di_注请阅读", (String[][])null));
            } else if (extraInfo.equals("1") && realName2.equals("")) {
               Dialogs.showMessage(Texts.get(2318, "di_填写更多信息", (String[][])null));
            } else if (Packet.connectionState() == 0) {
               int state = 2;
               lastSelected = 2;
               drawPage(38);
            } else if (!realName2.equals("")) {
               stage = 62;
               Dialogs.showDialog(Texts.get(2324, "re_确认注册信息", new String[][]{{"姓名", realName2}, {"身份证", idNum}}), (byte)0);
               Dialogs.setModal(false);
               int state = 0;
               lastSelected = 0;
            } else {
               // Without real-name data, the name and ID are sent as empty strings.
               sendRegisterRequest(defaultAccountValues[0], defaultAccountValues[1], defaultAccountValues[2], "", "", 0);
               Dialogs.showProgress(Texts.get(1375, "di_注册中", (String[][])null) + "...\n" + Texts.get(1366, "di_账号", (String[][])null) + ":" + defaultAccountValues[0] + "\n" + Texts.get(1367, "di_密码", (String[][])null) + ":" + defaultAccountValues[1]);
               Dialogs.setTimeout((ClientInfo.servers.length + 1) * 30000);
            }
         } else {
            Dialogs.showMessage(Texts.get(1471, "di_提示账密不符", (String[][])null));
         }
      } else {
         Dialogs.showMessage(Texts.get(1470, "di_提示账密不空", (String[][])null));
      }

   }

   public static void onRegisterResponse(byte[] data) {
      String key = "reg";
      Packet.load(data, key);
      byte code;
      if ((code = Packet.readByte(key)) == 0) {
         drawPage(2);
         loadCountryData(key);
         // On success the registered values become the current login, and they are saved with an
         // empty server string.
         account = defaultAccountValues[0];
         password = defaultAccountValues[1];
         AccountStore.save(account, rememberPassword ? password : "", "", rememberPassword);
      } else if (code == modeOne) {
         drawPage(11);
      } else if (code == modeTwo) {
         drawPage(3);
      } else if (code == 4) {
         drawPage(11);
      } else if (code == modeNeg) {
         drawPage(6);
      }

      Packet.release(key);
   }

   public static void showTreatyScreen(String[] pages) {
      tabTitles = pages;
      String key = "treaty";
      String[] names = new String[]{"treaty_up", "treaty_down", "treaty_return"};
      contentWidth = (short)(Dialogs.width - 10);
      contentHeight2 = (short)(Dialogs.contentHeight - 15 - bottomBarHeight);
      // Button width grows with the screen: 240 px gives 50, 480 px gives 60.
      int btnW = 40 + 10 * Platform.getScreenWidth() / 240;
      int gap = (Dialogs.width - btnW * 4 - 10) / 3;
      ButtonList.create(key, true);
      Widgets.createButton(names[0], 8, 2612, 2612, "", btnW);
      Widgets.createButton(names[1], 8, 2617, 2617, "", btnW);
      Widgets.createButton(names[2], 8, 2547, 2547, "", btnW);
      // Buttons are positioned only when reset returns 0.
      if (ButtonList.reset(key) == 0) {
         int btnY = Dialogs.top + Dialogs.height - 5 - Dialogs.frameHeight(8);
         ButtonList.add(key, names[0], Dialogs.left + 5, btnY);
         ButtonList.add(key, names[1], Dialogs.left + 5 + btnW + gap, btnY);
         ButtonList.add(key, names[2], Dialogs.left + Dialogs.width - 5 - btnW, btnY);
      }

      loadTreatyPage(tabTitles[selectedTab]);
      pendingTab = 0;
      selectedTab = 0;
   }

   private static void loadTreatyPage(String text) {
      String key = "treaty";
      ScrollArea.create("treaty");
      ScrollArea.setBounds(key, new short[]{(short)(Dialogs.left + 10), (short)(Dialogs.contentTop + 10), (short)(contentWidth - 10), (short)(contentHeight2 - 10)});
      // The height is measured at contentWidth - 15, the same width drawText uses, so the scroll
      // range matches what is drawn.
      int textHeight = Dialogs.measureTextHeight(text, contentWidth - 15);
      ScrollArea.setContentSize(key, contentWidth - 15, textHeight);
   }

   public static int updateTreatyScroll() {
      String key = "treaty";
      int state;
      // pendingTab is the focus: 0 scrolls the text and 1 moves to the buttons. Focus passes to
      // the buttons when the scroll area reports 2 or is scrolled to its end.
      if ((state = ScrollArea.update("treaty", pendingTab == 0 ? 3 : 2)) == 2 || ScrollArea.state(key)[3] >= ScrollArea.state(key)[7]) {
         pendingTab = 1;
         if (state == 2) {
            Input.clear();
         }
      }

      // The selection is read before this frame's ButtonList.update, so the action below uses the
      // previous index.
      byte dir = ButtonList.selectedIndex(key);
      // Pressing key 1 on the first button gives focus back to the text.
      if (Input.isPressed(1) && pendingTab == 1 && dir == 0) {
         pendingTab = 0;
         Input.clear();
      }

      if (Input.isPressed(262144)) {
         Dialogs.onSoftKey();
         // The soft key jumps to the last button, the return button.
         ButtonList.select(key, ButtonList.size(key) - 1);
         Input.clear();
      }

      String tabState;
      if ((tabState = ButtonList.update(key, pendingTab == 1 ? 3 : 2)).endsWith("2")) {
         if (dir == 0) {
            if (selectedTab > 0) {
               --selectedTab;
               loadTreatyPage(tabTitles[selectedTab]);
            }
         } else if (dir == 1) {
            if (selectedTab < tabTitles.length - 1) {
               ++selectedTab;
               loadTreatyPage(tabTitles[selectedTab]);
            }
         } else if (dir == 2) {
            // The return button clears the pages and returns 0; every other path returns -1.
            tabTitles = null;
            return 0;
         }
      }

      return -1;
   }

   public static void drawTreatyScreen(short color) {
      Dialogs.drawTitleBar(Dialogs.left, Dialogs.top, 9, Dialogs.width, color, false);
      Dialogs.drawFrame(4, Dialogs.left, Dialogs.top + Dialogs.frameHeight(9), Dialogs.width, Dialogs.height - Dialogs.frameHeight(9));
      Dialogs.drawFrame(5, Dialogs.left + 5, Dialogs.contentTop + 5, contentWidth, contentHeight2);
      String key = "treaty";
      ButtonList.draw("treaty", pendingTab == 1, true);
      int titleY = Dialogs.top + Dialogs.height - 5 - Dialogs.frameHeight(8) + (Dialogs.frameHeight(8) - Images.height(1671, 0)) / 2;
      int centerX = Platform.getScreenWidth() / 2;
      // page indicator "current / total"
      int leftW = Dialogs.drawNumber(1, (short)(selectedTab + 1), -1, centerX, titleY, true);
      int midW = Dialogs.drawSymbol(11, 1, centerX + leftW, titleY);
      Dialogs.drawNumber(1, (short)tabTitles.length, -1, centerX + leftW + midW, titleY, true);
      int baseX = Dialogs.left + 10;
      int baseY = Dialogs.contentTop + 10;
      ScrollArea.drawBar(key, baseX + contentWidth - 15, baseY, contentHeight2 - 10);
      short lineH = ScrollArea.state(key)[5];
      TextRenderer.setColor(8321219);
      // The text is drawn shifted up by scroll state [5] and clipped to the content box.
      TextRenderer.drawText(tabTitles[selectedTab], baseX, baseY - lineH, baseX, baseY, contentWidth - 15, contentHeight2 - 10);
   }

    private static int updateRealNameInput() {
        String realname;
        // An empty result from the text box keeps the earlier value, so a field cannot be cleared
        // this way.
        if (!(realname = Input.getText("realname")).equals("") && !realname.equals(realName2)) {
           realName2 = realname;
        }

        String idnum;
        if (!(idnum = Input.getText("idnum")).equals("") && !idnum.equals(idNum)) {
           idNum = idnum;
        }

        String key = "moreMsg";
        int state;
        if ((state = ScrollArea.update("moreMsg", moreMsgFlag == 0 ? 3 : 2)) == 2 || ScrollArea.state(key)[3] >= ScrollArea.state(key)[7]) {
           moreMsgFlag = 1;
           if (state == 2) {
              Input.clear();
           }
        }

        // Both soft keys move focus to the buttons and preselect confirm or return.
        if (Input.isPressed(131072)) {
           moreMsgFlag = 1;
           Dialogs.onSoftKey();
           ButtonList.selectByName(key, "moreMsg_sure");
           Input.clear();
        } else if (Input.isPressed(262144)) {
           moreMsgFlag = 1;
           Dialogs.onSoftKey();
           ButtonList.selectByName(key, "moreMsg_return");
           Input.clear();
        }

        if (moreMsgFlag == 1 && ButtonList.selectedIndex(key) == 0) {
           if (Input.isPressed(1)) {
              moreMsgFlag = 0;
              Input.clear();
           } else if (Input.isHeld(1)) {
              Input.clear();
           }
        }

        String tab;
        if ((tab = ButtonList.update(key, moreMsgFlag == 1 ? 3 : 2)).endsWith("2")) {
           byte action;
           if ((action = ButtonList.selectedIndex(key)) == 0) {
              Input.openTextBox("realname", Texts.get(2307, "di_真实的姓名", (String[][])null), realName2, 0, 0, 8, (byte)1, false);
           } else if (action == 1) {
              Input.openTextBox("idnum", Texts.get(2308, "di_身份证号", (String[][])null), idNum, 0, 0, 25, (byte)0, false);
           } else if (action == 2) {
              if (realName2.equals("")) {
                 Dialogs.showMessage(Texts.get(2320, "di_姓名不空", (String[][])null));
              } else if (idNum.equals("")) {
                 Dialogs.showMessage(Texts.get(2321, "di_身份证不空", (String[][])null));
              } else if (!isPlainText(realName2)) {
                 Dialogs.showMessage(Texts.get(2322, "di_真实姓名为中文", (String[][])null));
              } else if (realName2.length() >= 2 && realName2.length() < 15) {
                 if (!isValidIdCard(idNum)) {
                    Dialogs.showMessage(Texts.get(2312, "di_身份证错误", (String[][])null));
                    return -1;
                 }

                 return 0;
              } else {
                 Dialogs.showMessage("姓名输入错误");
              }
           } else if (action == 3) {
              // Cancelling drops both entered values.
              realName2 = "";
              idNum = "";
              Input.closeTextBox();
              return 0;
           }
        } else if (tab.equals("1")) {
           moreMsgFlag = 1;
        }

        return -1;
     }

   static {
      screenWidth = Platform.getScreenWidth();
      screenHeight = Platform.getScreenHeight();
      buttonHeight = Dialogs.frameHeight(1);
      secondaryButtonHeight = Dialogs.frameHeight(2);
      smallButtonWidth = 40 + 2 * LoginScreen.buttonMargin;
      smallButtonHeight = Dialogs.frameHeight(8);
      bottomBarHeight = Dialogs.frameHeight(8);
      fontHeight = TextRenderer.lineHeight();
      account = "";
      password = "";
      sessionId = "";
      rememberPassword = true;
      busy = false;
      inputEnabled = true;
      // These response codes are the values the login and register handlers compare against.
      bindState = -100;
      mode = -1;
      packetTypeD = 1;
      packetTypeE = 2;
      packetTypeF = 3;
      packetTypeG = 4;
      packetTypeH = 6;
      packetTypeI = 8;
      bindCodes = new short[]{1769, 1762, 10629};
      registListKey = "registList";
      registCmdKey = "registCmd";
      defaultAccountValues = new String[]{"", "", ""};
      // The agreement starts checked, and the password is remembered by default.
      agreeChecked = true;
      modeOne = 1;
      modeTwo = 2;
      modeNeg = -100;
      agreementText = new String[]{Texts.get(1543, "re_说明用户协议", new String[][]{{"游戏名", new StringBuffer().append(LoginScreen.kingdomLabel).append("").toString()}})};
      selectedTab = 0;
      realName2 = "";
      idNum = "";
      backgroundImageId = 1622;
   }
}
