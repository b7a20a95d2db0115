package unnamed;

public final class CityBuildMenu {
  public static int mode;
  private static int screenWidth = ScreenInfo.width();
  private static int fontHeight2 = TextMetrics.fontHeight();
  /**
   * Five pixels per 240 of screen width, so a 480 wide screen gives 10 and a buttonWidth of 60.
   */
  private static int scaleX = 5 * CityBuildMenu.screenWidth / 240;
  private static int scaleY = 5 * CityBuildMenu.screenHeight / 320;
  static int panelWidth = 0;
  static int panelHeight = 0;
  static int listHeight2 = 0;
  private static int offsetX = 0;
  private static int offsetY = 0;
  private static int buttonHeight = Painter.scaled(8);
  private static int buttonWidth = 40 + 2 * CityBuildMenu.scaleX;
  static long generalId = -1L;
  static int cityIndex;
  static int slotIndex = 0;
  static int menuState;
  private static byte bitsA;
  private static byte bitsB;
  private static int maxAmount;
  private static int chosenAmount;
  private static byte recruitMode;
  private static int selectedTroop;
  private static boolean saNing;
  private static int menuSel;
  private static byte recruitDirty;
  private static int studySelection = -1;
  private static short[] bottomButtonRect;
  private static short[] upperButtonRect;
  private static short[] lowerButtonRect;
  private static byte[] studyItems;
  private static byte menuDirty;
  private static int studyRowHeight;
  private static int injuredUnit;
  private static int[][] slotGrid;
  private static final String SOLDIER_DETAIL_SCROLL_KEY = "soldierdetail1";
  private static final String KING_INTRO_SCROLL_KEY = "kingIntro";

  /**
   * Lays out the troop detail panel and its button row. Variant 0 gets recruit and hurry buttons,
   * any other variant gets dismiss, and return always sits at the right edge. It leaves the button
   * row focused (bitsA = 1).
   */
  private static void openSoldierDetail(byte unitType, int variant) {
    bitsB = unitType;
    int textHeight = Fonts.height(Painter.imageId(TroopDefs.imageIndex(unitType), 0), 0);
    // Panel height is the content height minus a 15 pixel margin and the button row. The list also
    // loses the icon row and 15 more pixels. For example, contentHeight 300, buttonHeight 20 and
    // textHeight 40 give 265 and 210.
    panelHeight = Painter.contentHeight - 15 - buttonHeight;
    listHeight2 = panelHeight - textHeight - 15;
    panelWidth = Painter.contentWidth - 10;
    int btnX = Painter.contentX + 5;
    int btnY = Painter.frameY + Painter.frameHeight - 5 - buttonHeight;
    ChatModule.resetGroup(KING_INTRO_SCROLL_KEY, true);
    Button.define(KING_INTRO_SCROLL_KEY + "_recruit", 8, 2589, 2589, "", buttonWidth);
    Button.define(KING_INTRO_SCROLL_KEY + "_hurry", 8, 2584, 2584, "", buttonWidth);
    Button.define(KING_INTRO_SCROLL_KEY + "_return", 8, 2547, 2547, "", buttonWidth);
    Button.define(KING_INTRO_SCROLL_KEY + "_dismiss", 8, 2586, 2586, "", buttonWidth);
    // place the buttons only when the group is still empty
    if (ChatModule.placedCount(KING_INTRO_SCROLL_KEY) == 0) {
      if (variant == 0) {
        ChatModule.addButton(KING_INTRO_SCROLL_KEY, KING_INTRO_SCROLL_KEY + "_recruit", btnX, btnY);
        // Centred horizontally: screen 240 and button 50 put it at x = 95.
        ChatModule.addButton(KING_INTRO_SCROLL_KEY, KING_INTRO_SCROLL_KEY + "_hurry", (screenWidth - buttonWidth) / 2, btnY);
      } else {
        ChatModule.addButton(KING_INTRO_SCROLL_KEY, KING_INTRO_SCROLL_KEY + "_dismiss", btnX, btnY);
      }
      // Right-aligned with the panel edge, so it never overlaps the left button.
      ChatModule.addButton(KING_INTRO_SCROLL_KEY, KING_INTRO_SCROLL_KEY + "_return", btnX + panelWidth - buttonWidth, btnY);
    }
    ProgressBarRegistry.clear(SOLDIER_DETAIL_SCROLL_KEY);
    ProgressBarRegistry.create(SOLDIER_DETAIL_SCROLL_KEY,
        new short[]{(short) (Painter.contentX + 5), (short) (Painter.contentY + 15 + textHeight),
            (short) panelWidth, (short) listHeight2});
    // thirteen text lines plus the wrapped description
    int contentHeight = 13 * fontHeight2 + Painter.textHeight(TroopDefs.description(bitsB), panelWidth - 20);
    ProgressBarRegistry.setContentSize(SOLDIER_DETAIL_SCROLL_KEY, panelWidth, contentHeight);
    bitsA = 1;
  }

  /**
   * Returns -1 while no button is released. It returns 0 for return or a blocked recruit or hurry,
   * 1 for recruit, 2 for hurry and 3 for dismiss. bitsA picks focus: 0 means the scroll area is
   * focused (update mode 3), 1 means the buttons are.
   */
  private static int updateSoldierDetail() {
    int scrollResult = ProgressBarRegistry.update(SOLDIER_DETAIL_SCROLL_KEY,
        (bitsA == 0) ? 3 : 2);
    // && binds tighter than ||, so bitsA == 0 only guards the scroll-position test. A result of 2
    // always moves focus back to the buttons.
    if (scrollResult == 2 || ProgressBarRegistry.values(SOLDIER_DETAIL_SCROLL_KEY)[3] >=
        ProgressBarRegistry.values(SOLDIER_DETAIL_SCROLL_KEY)[7] && bitsA == 0) {
      bitsA = 1;
      KeyInput.clear();
    }
    // Key 1 on the first button moves focus into the scroll area. Clearing keys stops the same
    // press from acting again this frame.
    if (ChatModule.selectedIndex(KING_INTRO_SCROLL_KEY) == 0) {
      if (KeyInput.isPressed(1) || KeyInput.isHeld(1)) {
        if (bitsA == 1) {
          bitsA = 0;
          KeyInput.clear();
        }
      }
    }
    // Either key returns focus to the buttons, selecting the first or the last one.
    if (KeyInput.isPressed(131072)) {
      bitsA = 1;
      Painter.resetInput();
      ChatModule.setSelected(KING_INTRO_SCROLL_KEY, 0);
      KeyInput.clear();
    } else if (KeyInput.isPressed(262144)) {
      bitsA = 1;
      Painter.resetInput();
      ChatModule.setSelected(KING_INTRO_SCROLL_KEY, ChatModule.buttonCount(KING_INTRO_SCROLL_KEY) - 1);
      KeyInput.clear();
    }
    String id = ChatModule.update(KING_INTRO_SCROLL_KEY, (bitsA == 1) ? 3 : 2);
    // a trailing "2" marks a released button
    if (id.endsWith("2")) {
      id = id.substring(0, id.length() - 1);
      // The group is reset before branching, so every released button clears it, even when a tip
      // blocks the action.
      ChatModule.resetGroup(KING_INTRO_SCROLL_KEY, true);
      if (id.equals(KING_INTRO_SCROLL_KEY + "_recruit")) {
        // Recruit and hurry share the same checks. The barracks level must reach the troop's
        // required level and at least one unit must be affordable.
        if (TroopDefs.requiredLevel(bitsB) > BuildingData.barracksLevel(cityIndex, slotIndex)) {
          Painter.showTip(I18n.text(768, "di_\u63d0\u793a\u5175\u8425\u7b49\u7ea7", null));
          return 0;
        }
        if (TroopDefs.maxAffordable(bitsB, 0) > 0) {
          return 1;
        }
        Painter.showTip(I18n.text(769, "di_\u63d0\u793a\u4eba\u8d44\u4e0d\u8db3", null));
        return 0;
      }
      if (id.equals(KING_INTRO_SCROLL_KEY + "_hurry")) {
        if (TroopDefs.requiredLevel(bitsB) > BuildingData.barracksLevel(cityIndex, slotIndex)) {
          Painter.showTip(I18n.text(768, "di_\u63d0\u793a\u5175\u8425\u7b49\u7ea7", null));
          return 0;
        }
        if (TroopDefs.maxAffordable(bitsB, 0) > 0) {
          return 2;
        }
        Painter.showTip(I18n.text(769, "di_\u63d0\u793a\u4eba\u8d44\u4e0d\u8db3", null));
        return 0;
      }
      if (id.equals(KING_INTRO_SCROLL_KEY + "_return")) {
        return 0;
      }
      if (id.equals(KING_INTRO_SCROLL_KEY + "_dismiss")) {
        return 3;
      }
    }
    return -1;
  }

  private static void drawSoldierDetail() {
    DialogManager.setTitle((short) 2770);
    int posX = Painter.contentX + 10;
    int posY = Painter.contentY + 10;
    short icon = Painter.imageId(TroopDefs.imageIndex(bitsB), 0);
    int iconH = Fonts.height(icon, 0);
    int iconW = Fonts.width(icon, 0);
    int count = BuildingData.idleCount(cityIndex, bitsB);
    String name = TroopDefs.name(bitsB);
    short[] icons = {
            2009, 2016, 2007, 2011, 2015, 2008
    };
    Painter.drawFrame(5, posX - 5, posY - 5, panelWidth, panelHeight);
    Fonts.draw(icon, posX, posY, 0);
    Painter.drawString(name, posX + iconW + 5, posY, 0, 16383799);
    Painter.drawString(I18n.text(349, "di_\u6570\u91cf", null) + count, posX + iconW + 5, posY + iconH - fontHeight2, 0, 16383799);
    posY += (iconH + 5);
    Painter.drawSeparator(posX, posY - 3, 10, panelWidth - 10, "", false);
    ProgressBarRegistry.draw(SOLDIER_DETAIL_SCROLL_KEY, posX + panelWidth - 15, posY + 2, listHeight2 - 4);
    // rect1 is kept to restore the clip afterwards. rect2 is the narrowed clip, reused as the wrap
    // bounds below.
    int[] rect1 = TextMetrics.getClip();
    TextMetrics.setClip(posX, posY, panelWidth, listHeight2 - 10);
    int[] rect2 = TextMetrics.getClip();
    // Scrolling moves the drawing origin up by the scroll offset. The clip hides rows above and
    // below the list.
    posY -= ProgressBarRegistry.values(SOLDIER_DETAIL_SCROLL_KEY)[5];
    Fonts.draw(2495, posX, posY, 0);
    posY += Fonts.height(2495, 0);
    String[] texts1 = {
            I18n.text(770, "di_\u653b\u51fb\u529b", null),
            I18n.text(771, "di_\u9632\u5fa1\u529b", null),
            I18n.text(772, "di_\u751f\u547d\u529b", null), I18n.text(773, "di_\u653b\u51fb\u901f\u5ea6", null),
            I18n.text(774, "di_\u79fb\u52a8\u901f\u5ea6", null), I18n.text(775, "di_\u5360\u7528\u4eba\u53e3", null)
    };
    String[] texts2 = {
            TroopDefs.attack(bitsB) + "", TroopDefs.defense(bitsB) + "", TroopDefs.life(bitsB) + "",
            TroopDefs.attackSpeed(bitsB) + "", TroopDefs.moveSpeed(bitsB) + "", TroopDefs.population(bitsB) + ""
    };
    // icons, texts1 and texts2 are parallel six-entry arrays, so adding a stat needs all three
    // changed.
    for (int i = 0; i < texts2.length; i++) {
      int imgW = Fonts.width(icons[i], 0);
      int imgH = Fonts.height(icons[i], 0);
      // Centres the icon in its row: fontHeight2 16 and imgH 10 give an offset of 3.
      Fonts.draw(icons[i], posX, posY + i * fontHeight2 + (fontHeight2 - imgH) / 2, 0);
      Painter.drawString(texts1[i], posX + imgW, posY + i * fontHeight2, 0, 6280918);
      Painter.drawString(texts2[i], posX + imgW + TextMetrics.stringWidth(texts1[i]), posY + i * fontHeight2, 0, 8321219);
    }
    posY += (texts2.length * fontHeight2);
    Painter.drawString(I18n.text(776, "di_\u5175\u79cd\u8bf4\u660e", null), posX, posY, 0, 3328089);
    posY += fontHeight2;
    TextMetrics.setColor(13421772);
    // returns the y below the wrapped text
    posY = TextMetrics.drawWrapped(TroopDefs.description(bitsB), posX, posY, rect2[0], rect2[1], rect2[2] - 20, rect2[3]);
    Painter.drawString(I18n.text(777, "di_\u5175\u79cd\u6210\u672c", null), posX, posY, 0, 3328089);
    posY += fontHeight2;
    String[] texts3 = {
            I18n.text(739, "di_\u9700\u8981\u7cae\u98df", null) + ":",
            I18n.text(740, "di_\u9700\u8981\u94dc\u94b1", null) + ":",
            I18n.text(778, "di_\u9700\u8981\u65f6\u95f4", null) + ":"
    };
    String[] texts4 = {
            TroopDefs.foodCost(bitsB) + "", TroopDefs.coinCost(bitsB) + "", Painter.formatTime((long) TroopDefs.trainTime(bitsB))
    };
    for (int i = 0; i < texts4.length; i++) {
      Painter.drawString(texts3[i], posX, posY + i * fontHeight2, 0, 6280918);
      Painter.drawString(texts4[i], posX + TextMetrics.stringWidth(texts3[i]), posY + i * fontHeight2, 0, 8321219);
    }
    // The clip is restored before the buttons are drawn so they are not cut off by the list area.
    TextMetrics.setClip(rect1[0], rect1[1], rect1[2], rect1[3]);
    ChatModule.draw(KING_INTRO_SCROLL_KEY, bitsA == 1, false);
  }

  /**
   * Opens the number input and sets maxAmount as its ceiling. Method 0 uses maxAffordable mode 0,
   * method 2 mode 1, method 1 the idle count and method 3 the wounded count. recruitMode is set
   * last and drives updateAmountDialog.
   */
  private static void openAmountDialog(int method, int unitType) {
    selectedTroop = unitType;
    saNing = false;
    if (method == 0) {
      maxAmount = TroopDefs.maxAffordable(selectedTroop, 0);
      String name = TroopDefs.name(unitType);
      int count = BuildingData.idleCount(cityIndex, unitType);
      // Integer division floors: 1000 coins at cost 30 gives 33. The smaller of the coin and food
      // figures is shown.
      int maxBuild = (int) (GameState.coins() / TroopDefs.coinCost(unitType));
      int maxBuild2 = (int) (GameState.food() / TroopDefs.foodCost(unitType));
      int maxVal = maxBuild < maxBuild2 ? maxBuild : maxBuild2;
      // Free population divided by the unit's population. Like maxVal, it only feeds the prompt
      // text, not the ceiling.
      int maxPop = (int) ((GameState.populationCap() - GameState.populationUsed()) / TroopDefs.population(unitType));
      AlertScreen.showNumberInput(1L, maxAmount, I18n.text(779, "di_\u62db\u52df\u6570\u91cf", null) + I18n.text(780, "di_\u5f53\u524d\u7a7a\u95f2", null) + name + " " + count
              + "\n" + I18n.text(781, "di_\u8d44\u6e90\u53ef\u62db", null) + " " + maxVal + "\n" + I18n.text(782, "di_\u4eba\u53e3\u53ef\u62db", null) + " " + maxPop
          , I18n.text(783, "di_\u62db\u52df\u6570", null));
    } else if (method == 2) {
      maxAmount = TroopDefs.maxAffordable(selectedTroop, 1);
      String name = TroopDefs.name(unitType);
      int count = BuildingData.idleCount(cityIndex, unitType);
      // hurried recruiting costs double
      int maxBuild = (int) (GameState.coins() / (TroopDefs.coinCost(unitType) << 1));
      int maxBuild2 = (int) (GameState.food() / (TroopDefs.foodCost(unitType) << 1));
      int maxVal = maxBuild < maxBuild2 ? maxBuild : maxBuild2;
      int maxPop = (int) ((GameState.populationCap() - GameState.populationUsed()) / TroopDefs.population(unitType));
      AlertScreen.showNumberInput(1L, maxAmount, I18n.text(784, "di_\u89e3\u6563\u6570\u91cf", null) + "\n" + I18n.text(780, "di_\u5f53\u524d\u7a7a\u95f2", null) + name + " " + count + "\n"
              + I18n.text(781, "di_\u8d44\u6e90\u53ef\u62db", null) + " " + maxVal + "\n" + I18n.text(782, "di_\u4eba\u53e3\u53ef\u62db", null) + " " + maxPop
          , I18n.text(783, "di_\u62db\u52df\u6570", null));
    } else if (method == 1) {
      maxAmount = BuildingData.idleCount(cityIndex, selectedTroop);
      int count = BuildingData.idleCount(cityIndex, unitType);
      String name = TroopDefs.name(unitType);
      AlertScreen.showNumberInput(1L, maxAmount, I18n.text(784, "di_\u89e3\u6563\u6570\u91cf", null) + "\n" + I18n.text(785, "di_\u7a7a\u95f2\u6570", null) + name + " " + count
          , I18n.text(786, "di_\u89e3\u6563\u6570", null));
    } else if (method == 3) {
      // The ceiling counts injuredUnit while the name shown comes from unitType.
      maxAmount = BuildingData.woundedCount(cityIndex, injuredUnit);
      String name = TroopDefs.name(unitType);
      AlertScreen.showNumberInput(1L, maxAmount, I18n.text(787, "di_\u6cbb\u6108\u6570\u91cf", null) + "\n" + I18n.text(788, "di_\u5f53\u524d\u4f24\u5175", null) + ":" + name + " " + maxAmount
          , I18n.text(789, "di_\u6cbb\u7597\u6570", null));
    }
    recruitMode = (byte) method;
  }

  /**
   * Two phases. While saNing is false it reads the number input, and while true a confirm dialog
   * is open. Returns 0 while input is open, 1 once a request is sent or mode 3 finishes, otherwise
   * -1.
   */
  private static int updateAmountDialog() {
    if (saNing) {
      int pressed;
      String action;
      // Cancel drops back to the number-input phase. Unknown commands leave the dialog open.
      if (!(action = Painter.commandName(pressed = Painter.dialogResult())).equals(Painter.commandOk)) {
        if (action.equals(Painter.commandCancel)) {
          saNing = false;
        } else if (action.equals("allaverage")) {
          menuSel = -1;
          // Averaged requests pass 1 for allaverage and 0 for idleaverge, plus 0 in mode 0 and 1
          // otherwise. menuSel records which one with -1 or -2. These return -1, not 1.
          sendAverageRecruitRequest(generalId, selectedTroop, chosenAmount, 1, (byte) ((recruitMode == 0) ? 0 : 1));
          saNing = false;
          Painter.showWaiting(I18n.text(791, "di_\u8054\u7f51\u5e73\u5747\u62db\u52df", null));
        } else if (action.equals("idleaverge")) {
          menuSel = -2;
          sendAverageRecruitRequest(generalId, selectedTroop, chosenAmount, 0, (byte) ((recruitMode == 0) ? 0 : 1));
          saNing = false;
          Painter.showWaiting(I18n.text(791, "di_\u8054\u7f51\u5e73\u5747\u62db\u52df", null));
        }
      } else if (recruitMode == 0) {
        sendRecruitRequest(generalId, BuildingData.buildingId(cityIndex, slotIndex), selectedTroop, chosenAmount, 0);
        Painter.showWaiting(I18n.text(757, "di_\u8054\u7f51\u6b63\u5728\u62db\u52df", null));
        return 1;
      } else if (recruitMode == 1) {
        // The writer buffer is keyed by name and released once its bytes are taken.
        String packet = "generalWithSoldier";
        PacketWriter.begin("generalWithSoldier");
        PacketWriter.writeLong(packet, generalId);
        PacketWriter.writeShort(packet, (short) selectedTroop);
        PacketWriter.writeInt(packet, chosenAmount);
        byte[] payload = PacketWriter.toBytes(packet);
        PacketWriter.release(packet);
        NetClient.send((short) 4651, payload);
        Painter.showWaiting(I18n.text(790, "di_\u8054\u7f51\u6b63\u5728\u89e3\u6563", null));
        return 1;
      } else if (recruitMode == 2) {
        sendRecruitRequest(generalId, BuildingData.buildingId(cityIndex, slotIndex), selectedTroop, chosenAmount, 1);
        Painter.showWaiting(I18n.text(757, "di_\u8054\u7f51\u6b63\u5728\u62db\u52df", null));
        return 1;
      } else if (recruitMode == 3) {
        return 1;
      }
    } else {
      long select;
      // -100 means the number input is still open
      if ((select = AlertScreen.result()) == -100L) {
        return 0;
      }
      // Negative results other than -100 leave saNing false and fall through to -1.
      if (select >= 0L) {
        saNing = true;
        chosenAmount = (int) select;
        if (recruitMode == 0) {
          String text = I18n.text(792, "re_\u63d0\u793a\u62db\u52df\u5175\u79cd", new String[][]{
              {"\u6570\u91cf", chosenAmount + ""}, {"\u5175\u79cd\u540d", TroopDefs.name(selectedTroop)}
          });
          Painter.showChoiceDialog(text, new String[]{
                  Painter.commandOk, "allaverage", "idleaverge", Painter.commandCancel
              }, new short[]{
                  3265, 3270, 3263, Painter.returnIcons[0]
              }, new String[]{
                  I18n.text(793, "di_\u63d0\u793a\u666e\u901a\u62db\u52df", null), I18n.text(794, "di_\u63d0\u793a\u5168\u90e8\u5e73\u5747", null)
                  , I18n.text(795, "di_\u63d0\u793a\u7a7a\u95f2\u5e73\u5747", null), I18n.text(167, "di_\u6309\u94ae\u8fd4\u56de", null)
              }, 0);
        } else if (recruitMode == 1) {
          // Only mode 1 clamps to maxAmount. Other modes send the entered value as is.
          if (chosenAmount > maxAmount) {
            chosenAmount = maxAmount;
          }
          String text = I18n.text(796, "re_\u63d0\u793a\u786e\u5b9a\u89e3\u6563", new String[][]{
              {"\u6570\u91cf", chosenAmount + ""}, {"\u5175\u79cd\u540d", TroopDefs.name(selectedTroop)}
          });
          Painter.showConfirmDialog(text, 0);
          // Preselects button index 1 of the confirm dialog.
          ChatModule.setSelected(Painter.confirmGroup, 1);
        } else if (recruitMode == 2) {
          String text = I18n.text(797, "re_\u63d0\u793a\u786e\u5b9a\u6025\u62db", new String[][]{
              {"\u6570\u91cf", chosenAmount + ""},
              {"\u5175\u79cd\u540d", TroopDefs.name(selectedTroop) + ""}
          });
          Painter.showChoiceDialog(text, new String[]{
                  Painter.commandOk, "allaverage", "idleaverge", Painter.commandCancel
              }, new short[]{
                  3265, 3270, 3263, Painter.returnIcons[0]
              }, new String[]{
                  I18n.text(798, "di_\u666e\u901a\u6025\u62db", null), I18n.text(794, "di_\u63d0\u793a\u5168\u90e8\u5e73\u5747", null),
                  I18n.text(795, "di_\u63d0\u793a\u7a7a\u95f2\u5e73\u5747", null), I18n.text(167, "di_\u6309\u94ae\u8fd4\u56de", null)
              }, 0);
        } else if (recruitMode == 3) {
          // Mode 3 finishes straight after input, with no dialog and no request.
          return 1;
        }
      }
    }
    return -1;
  }

  private static void drawAmountDialog() {
    if (saNing) {
      Painter.drawDialog();
    } else {
      AlertScreen.draw();
    }
  }

  public static void reset3() {
    initStudy();
    recruitDirty = 0;
  }

  /**
   * -1 means no study item selected.
   */
  private static void initStudy() {
    studyItems = BuildingData.studyList();
    studySelection = -1;
    layoutStudy();
  }

  private static void layoutStudy() {
    byte buildType = BuildingData.buildingType(cityIndex, slotIndex);
    short buildIcon = Painter.imageId(BuildingData.iconIndex(buildType, 1), 0);
    int buildIconHeight = Fonts.height(buildIcon, 0);
    int tabHeight = Painter.scaled(12);
    panelWidth = Painter.contentWidth - 10;
    panelHeight = buildIconHeight + 6;
    // The list gets what remains after the header, tab row, button row and 20 pixels of margins.
    listHeight2 = Painter.contentHeight - panelHeight - 20 - tabHeight - buttonHeight;
    int buttonX = Painter.contentX + panelWidth - buttonWidth;
    int topY = Painter.contentY;
    int bottomY = Painter.frameY + Painter.frameHeight - 5 - buttonHeight;
    // Rows are two text lines tall but never below 60 pixels.
    if ((studyRowHeight = 2 * TextMetrics.fontHeight()) < 60) {
      studyRowHeight = 60;
    }
    // Two buttons share a row with three equal gaps. Row 60 and button 16 leave 28, so the upper
    // button sits at +9 and the lower at +34.
    upperButtonRect = new short[]{(short) buttonX, (short) (topY + (studyRowHeight - 2 * buttonHeight) / 3),
        (short) buttonWidth, (short) buttonHeight};
    lowerButtonRect = new short[]{(short) buttonX, (short) (topY + 2 * (studyRowHeight - 2 * buttonHeight) / 3 + buttonHeight),
        (short) buttonWidth, (short) buttonHeight};
    bottomButtonRect = new short[]{(short) buttonX, (short) bottomY, (short) buttonWidth, (short) buttonHeight};
    // Removed first so a relayout rebuilds the list with current sizes.
    ItemList.remove("itemlist_study");
    if (ItemList.create("itemlist_study",
        new short[]{(short) (Painter.contentX + 5), (short) (Painter.contentY + 10 + tabHeight + panelHeight),
            (short) (Painter.contentWidth - 10), (short) listHeight2}) == 0) {
      // Rows are added only when create returns 0, one per study item.
      for (int i = 0; i < studyItems.length; i++) {
        ItemList.addItem("itemlist_study", studyRowHeight);
      }
    }
    menuDirty = 0;
  }
}
