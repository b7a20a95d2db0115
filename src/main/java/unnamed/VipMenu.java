/*
 * Drives a multi-screen VIP menu through static state fields shared by a per-frame update() and
 * render() pair and four server reply handlers. startFetch sends the first info request and sets
 * state to -1. parseVipInfo stores the reply, lays out the main screen and sets state 0, where a
 * tab bar shows either a function list or the current and next tier descriptions. Confirming a
 * list row toggles a feature at once, builds a confirm screen, or sends requestVipItem;
 * parseVipItem turns that reply into one settings screen under state 1, chosen by subState.
 * Settings screens call sendItemSwitch or requestItemRecord, answered through parseItemResult and
 * parseRecordMsg, and update() returns 0 when the caller should close the menu.
 */
package unnamed;

public class VipMenu {

   /**
    * Inner margin added on both sides of the fixed widths below. It must stay declared above
    * buttonWidth and itemWidth because static initializers run in textual order, which makes
    * buttonWidth 40 + 2 * 10 = 60 and itemWidth 60 + 2 * 10 = 80.
    */
   private static int padding = 10;
   /**
    * Height of every command button this class defines, taken from frame style 8; it is also the
    * row height of the building and technology grids and is used to place bottom-row buttons 4
    * pixels above the frame's bottom.
    */
   private static int rowHeight = Ui.frameHeight(8);
   private static int buttonWidth = 40 + 2 * padding;
   private static int itemWidth = 60 + 2 * padding;
   /**
    * Bounds {x, y, width, height} of image 1937 at the top right, filled by startFetch, so update
    * and render must not run before it. A press there on the main screen makes update return 0; in
    * state 1 a release leaves the current sub-mode or the whole feature screen.
    */
   private static short[] buttonBounds;
   /**
    * Top-level screen: -1 while the first info reply is awaited, 0 for the tabbed main screen, 1
    * for a feature screen chosen by subState, and 2 while RechargeScreen owns input and drawing.
    */
   private static int state;
   /**
    * Feature screen shown in state 1: 0 is one-add purchase, 1 the collect confirm, and 2 to 10
    * belong to item types 5, 6, 7, 8, 9, 12, 10, 13 and 14 in that order, as parseVipItem assigns
    * them.
    */
   private static int subState;
   /**
    * Sub-mode of a feature screen: 0 for its settings, 2 once parseRecordMsg has loaded record
    * lines, 3 for the building grid and 4 for the technology grid. Any non-zero value makes the
    * top-right button return to mode 0 instead of leaving the screen.
    */
   private static int mode;
   /**
    * Set by startFetch from its caller; parseVipInfo records the clock's current screen as the
    * return screen unless this value is 2.
    */
   public static int connState;
   /**
    * True while focus rests on the top-right button instead of a command group or list; render
    * then draws a box around buttonBounds and passes true as the last drawBar argument for every
    * command.
    */
   public static boolean selecting;
   /**
    * Bounds of the bar drawn with image 2557 next to the upgrade hint; releasing the pointer
    * inside it opens RechargeScreen. Computed by layoutMenu from the hint's wrapped height.
    */
   private static short[] labelBounds;
   /**
    * Area under the title and hint that holds the tab bar; its top frameHeight(8) pixels are left
    * for the tabs and the list or info panel fills the rest.
    */
   private static short[] panelBounds;
   /**
    * Tab shown on the main screen, 0 for the function list and 1 for the tier descriptions. update
    * compares it with the tab bar's selection every frame to detect a switch and rebuild that tab.
    */
   private static byte panelType;
   private static short[][] labelIcons;
   private static String[] itemTexts;
   /**
    * Icons parallel to displayableTypes and itemTexts: the position indexOf finds for a type in
    * displayableTypes picks its row icon, and render also uses entries of this array as the title
    * bars of the feature screens.
    */
   private static short[] itemIcons;
   /**
    * Types that get a row in the function list; their order fixes what each position in itemTexts
    * and itemIcons means, so the three arrays must be edited together.
    */
   private static short[] displayableTypes;
   /**
    * All item types from the last info reply, itemIds first and vipItemIds after, so any position
    * below itemIds.length is also a valid position in itemStates and itemParams.
    */
   private static short[] itemTypes;
   /**
    * Position in itemIds and itemStates of the feature whose screen is open. Each feature branch
    * of update reassigns it every frame before render reads itemStates with it, and drawItemList
    * also overwrites it while drawing rows.
    */
   static int selectedIndex;
   /**
    * Lines for the current tier; drawInfoPanel draws them, and the tab switch in update adds their
    * wrapped heights to the info panel's content size.
    */
   private static String[] currentDesc;
   /**
    * Lines for the next tier; they are drawn only while nextVipTier is not -1, but update always
    * counts them into the info panel's content height.
    */
   private static String[] nextDesc;
   /**
    * Empty when nextVipTier is zero or less, otherwise the recharge hint built in parseVipInfo;
    * its wrapped height sets the vertical layout in layoutMenu.
    */
   private static String upgradeHint;
   /**
    * Inner area of the info tab, rebuilt from panelBounds each time that tab is selected.
    */
   private static short[] infoBounds;
   /**
    * True while focus rests on the recharge label; render draws a box around labelBounds, and
    * input code 65536 then opens the recharge screen.
    */
   private static boolean pressed;
   /**
    * Clock time of the last one-second step of the trial countdown in render.
    */
   private static long lastTick;
   /**
    * Coin price from the type 1 reply; handleOneAdd sends the coin request only when the player's
    * coins are at least this.
    */
   private static long coinCost;
   /**
    * Gold price from the same reply, checked against GoldStats.getGold before the gold request.
    */
   private static long goldCost;
   /**
    * Outcome of the last one-add choice: 0 none, 1 request sent, 2 not enough coins, 3 not enough
    * gold. Only 3 changes behaviour: dismissing the dialog with result 0 then opens the recharge
    * screen.
    */
   private static int purchaseResult;
   private static String oneAddText;
   private static String collectText;
   private static String powerText;
   private static String powerHint;
   /**
    * Threshold shown in the type 5 input box; update keeps it within 20 to 100 and sendItemSwitch
    * writes it as an int.
    */
   private static int powerTarget;
   /**
    * Bounds of that input box, as wide as a three-character sample string and placed right after
    * powerText on the first text line.
    */
   private static short[] powerBounds;
   /**
    * Lines of the last record reply, drawn one after another by drawRecordMsg.
    */
   private static String[] recordLines;
   private static String buildHint;
   private static String priorityHint;
   private static short[] priorityBounds;
   /**
    * Position in buildNames and buildIds; 0 is the extra leading entry whose id is -1, and
    * sendItemSwitch sends that -1 unchanged.
    */
   private static byte buildChoice;
   /**
    * Which option of the type 6 radio pair is marked: 0 draws the mark on the upper one, 1 on the
    * lower one, and the value is sent as a byte by sendItemSwitch.
    */
   private static byte priorityOrder;
   private static String[] buildNames;
   private static int[] buildIds;
   /**
    * Grid spacing of the building picker, computed by layoutBuilds from the frame size and the
    * number of names.
    */
   private static int colGap;
   private static int rowGap;
   private static int rowCount;
   private static int colCount;
   /**
    * Column and row spacing of the two-column technology picker, set by layoutTechs and reused by
    * handleTechChoice to move buttons as the panel scrolls.
    */
   private static int techColGap;
   private static int techRowGap;
   private static String[] techNames;
   private static int[] techIds;
   /**
    * Scroll area of the technology picker; its ScrollPanel and command group share the name
    * "tech_cmdNm".
    */
   private static short[] techBounds;
   private static int techRows;
   private static String techHint;
   private static String techPriorityHint;
   private static String techCoinHint;
   /**
    * Bounds of the upper option of the type 7 priority pair; the lower option sits 5 pixels plus
    * one radio image height below it.
    */
   private static short[] techLowBounds;
   /**
    * Bounds of the upper option of the type 7 payment pair, laid out below the priority pair.
    */
   private static short[] techPayBounds;
   /**
    * Position in techNames and techIds, with 0 the leading entry of id -1.
    */
   private static byte techChoice;
   /**
    * 0 marks the upper priority option, any other value the lower one.
    */
   private static byte techLowFirst;
   /**
    * 0 marks the upper payment option, any other value the lower one.
    */
   private static byte techPayMode;
   /**
    * Values from a type 8 or type 10 reply, handed unchanged to SweepPanel.init; both reply types
    * share these fields.
    */
   private static int ruleLimit;
   private static int ruleCount;
   private static long ruleValue;
   private static byte ruleFlag;
   /**
    * Per-record values from the same replies; they are replaced only when a reply carries at least
    * one record, so a reply with none leaves the previous arrays in place.
    */
   private static long[] ruleKeys;
   private static short[] ruleIds;
   private static short[] ruleCounts;
   private static String autoHelpText;
   private static short[] helpBounds;
   /**
    * Payment choice of the type 9 screen: a reply stores true for pay mode 0, and sendItemSwitch
    * writes 0 when true and 1 otherwise.
    */
   private static boolean helpUseCoin;
   private static String honestText;
   private static short[] honestBounds;
   /**
    * Payment choice of the type 12 screen, coded the same way as helpUseCoin.
    */
   private static boolean honestUseCoin;
   private static String reduceTitle;
   private static String reduceDesc;
   private static short[] reduceBounds;
   /**
    * Value shown in the type 13 input box; update keeps it within 40 to 120 and sendItemSwitch
    * writes it as an int.
    */
   private static int reduceTarget;
   private static boolean reduceUseCoin;
   /**
    * Bounds of that input box, placed right after reduceTitle on the first text line.
    */
   private static short[] reduceInputBounds;
   private static String saveDesc;
   private static short[] saveBounds;
   /**
    * Payment choice of the type 14 screen, coded the same way as helpUseCoin.
    */
   private static boolean saveUseCoin;
   /**
    * Status byte of the last info reply; -1 means an error string follows instead of data.
    */
   private static byte readStatus;
   /**
    * Trial level; above 0 the main screen shows it with a countdown under the title.
    */
   private static byte vipLevel;
   /**
    * Trial time left in milliseconds, decreased by render and replaced by each info reply.
    */
   private static long vipRemaining;
   /**
    * Current tier; 0 is shown with the ordinary member text instead of a number.
    */
   private static byte vipTier;
   /**
    * Clamped to 0 by parseVipInfo and subtracted from vipGoldTotal to form the gold amount in
    * upgradeHint.
    */
   private static long vipGoldDiff;
   /**
    * Next tier from the server: -1 hides the next-tier block of the info tab, and zero or less
    * empties the upgrade hint.
    */
   private static byte nextVipTier;
   private static long vipGoldTotal;
   /**
    * Types the player may use, parallel to itemParams and itemStates.
    */
   private static short[] itemIds;
   private static short[] itemParams;
   /**
    * Types listed but locked; confirming one of them in the list only shows a message.
    */
   private static short[] vipItemIds;
   private static short[] vipItemParams;
   private static String[] descCur;
   private static String[] descNext;
   /**
    * Type of the last sendItemSwitch call; parseItemResult refreshes the list icon only when it is
    * 4.
    */
   private static short lastItemId;
   /**
    * Last flag byte of a type 10 reply; starts at 1.
    */
   public static byte optionFlag;
   /**
    * On/off state per entry of itemIds, 1 on and 0 off; replies set it, and the list and every
    * settings screen read it.
    */
   public static byte[] itemStates;

   static {
      Gfx.fontHeight();
      // One icon pair per tab; layoutMenu adds a tab for each pair, so the tab count follows this
      // array's length.
      labelIcons = new short[][]{{7990, 7989}, {7994, 7991}};
      // Twelve entries in the order of displayableTypes in buildItemList; 10100, the first one, is
      // also the icon buildItemList and parseItemResult set for type 4 while it is off.
      itemIcons = new short[]{10100, 8016, 8017, 8070, 8073, 8072, 8009, 8071, 8069, 7999, 8074, 8075};
      selectedIndex = 0;
      pressed = false;
      // Fixed texts are looked up once here; the screens later measure them with Ui.textHeight and
      // Gfx.stringWidth to lay out their bounds.
      collectText = Texts.get(2325, "di_一键征收说明", null);
      powerText = Texts.get(2386, "di_当将领的体力值少于", null);
      powerHint = Texts.get(2387, "di_点时自动使用回体道具", null);
      buildHint = Texts.get(2406, "di_优先升级建筑", null);
      priorityHint = Texts.get(2407, "di_次要升级顺序", null);
      techHint = Texts.get(2410, "di_优先升级科技", null);
      // Uses the same text key as priorityHint, so both pickers show the same secondary-order
      // hint.
      techPriorityHint = Texts.get(2407, "di_次要升级顺序", null);
      techCoinHint = Texts.get(2413, "di_选择升级货币", null);
      // The shared sweep values start at zero until a type 8 or 10 reply fills them.
      ruleLimit = 0;
      ruleCount = 0;
      ruleValue = 0L;
      ruleFlag = 0;
      autoHelpText = Texts.get(2401, "di_自动救助伤兵", null);
      honestText = Texts.get(2328, "di_定时加忠提示说明", null);
      optionFlag = 1;
      reduceTitle = Texts.get(2417, "di_劝降设定成长值", null);
      reduceDesc = Texts.get(2326, "di_自动劝降说明", null);
      saveDesc = Texts.get(2327, "di_自动营救说明", null);
   }


   public static void setState(int value) {
      state = value;
   }

   /**
    * Starts the menu: keeps the caller's connection value, places the top-right button, sends the
    * info request and shows a waiting dialog. state becomes -1, which no branch of update or
    * render handles, so only the dialog is active until parseVipInfo sets state 0.
    */
   public static void startFetch(int value) {
      connState = value;
      // Right-aligned to the UI frame and raised 5 pixels above it, sized from image 1937.
      buttonBounds = new short[]{(short)(Ui.x + Ui.width - Images.getWidth(1937, 0)), (short)(Ui.y - 5), (short)Images.getWidth(1937, 0), (short)Images.getHeight(1937, 0)};
      requestVipInfo((short)25120, "vipmaininfo");
      state = -1;
      Ui.showWaiting(Texts.get(55, "di_联网获取信息", null));
      selecting = false;
   }

   /**
    * Runs one frame of input and returns 0 when the caller should close the menu, otherwise -1. A
    * shown dialog comes first and blocks everything else; then state picks the main screen, the
    * recharge screen or a feature screen, and in state 1 subState and mode pick the handler.
    * Several branches return -1 right after moving focus so the command group does not also act on
    * the same key in that frame.
    */
   public static int update() {
      if(Ui.isDialogShown()) {
         int result;
         // Dialog result 0. On the one-add screen this hides the dialog, clears input and returns
         // with no further handling. On the other screens, the dialog is hidden.
         if((result = Ui.getDialogResult()) == 0) {
            if(state == 1 && subState == 0) {
               Ui.setDialogShown(false);
               // Set by handleOneAdd when gold is short, so dismissing that dialog leads to the
               // recharge screen and the marker is reset to 0.
               if(purchaseResult == 3) {
                  // not enough gold: go to the recharge screen
                  state = 2;
                  RechargeScreen.open();
                  purchaseResult = 0;
               }

               // Input is cleared so the key that closed the dialog does not also trigger a
               // command on the one-add screen.
               Input.clear();
               return -1;
            }

            // Result 0 on any other screen hides the dialog here; on the type 5 screen (state 1,
            // subState 2) it falls through to the shared hide below, with the same effect for this
            // frame.
            if(state != 1 || subState != 2) {
               Ui.setDialogShown(false);
               return -1;
            }
         } else {
            // Any result other than 0 or 1 means the dialog is still open, so it stays up and no
            // other input is handled.
            if(result != 1) {
               return -1;
            }

            if(state == 1 && subState == 0) {
               Input.clear();
            }
         }

         // Reached for result 1 on any screen and for result 0 on the type 5 screen; the frame
         // then ends without other input handling.
         Ui.setDialogShown(false);
      } else if(state == 0) {
         // A press on the top-right button closes the whole menu; input is cleared so the caller
         // does not see the same press.
         if(Input.isPointerPressed(1, buttonBounds[0], buttonBounds[1], buttonBounds[2], buttonBounds[3])) {
            Input.clear();
            return 0;
         }

         // A release on the recharge label hands the frame to RechargeScreen until its update
         // returns 0.
         if(Input.isPointerReleased(1, labelBounds[0], labelBounds[1], labelBounds[2], labelBounds[3])) {
            state = 2;
            RechargeScreen.open();
            Input.clear();
         }

         // Tab input is handled before the change check so a switch made in this frame is applied
         // at once.
         TabBar.handleInput("VIP_LABLE_MENU", 3);
         int tab;
         // A new tab index rebuilds that tab's content and then takes focus off the label and the
         // top-right button.
         if((tab = TabBar.getSelected("VIP_LABLE_MENU")) != panelType) {
            if((panelType = (byte)tab) == 0) {
               buildItemList();
            } else if(panelType == 1) {
               String panel = "Vip_CurNext_FuncDesc_Infopanel";
               // Info area: inset 5 pixels on the left, 10 narrower than the panel, starting under
               // the tab strip and ending 5 pixels above the panel's bottom.
               infoBounds = new short[]{(short)(panelBounds[0] + 5), (short)(panelBounds[1] + Ui.frameHeight(8)), (short)(panelBounds[2] - 10), (short)(panelBounds[3] - Ui.frameHeight(8) - 5)};
               ScrollPanel.create(panel);
               ScrollPanel.setBounds(panel, infoBounds);
               // Starts at three font heights for the tier headers drawn by drawInfoPanel and then
               // adds each wrapped description; with a 12-pixel font and two one-line entries of
               // 12 pixels the total is 36 + 24 = 60.
               int contentHeight = Gfx.fontHeight() + (Gfx.fontHeight() << 1);

               for(int i = 0; i < currentDesc.length; ++i) {
                  contentHeight += Ui.textHeight(currentDesc[i], infoBounds[2]);
               }

               for(int i = 0; i < nextDesc.length; ++i) {
                  contentHeight += Ui.textHeight(nextDesc[i], infoBounds[2]);
               }

               ScrollPanel.setContentSize(panel, infoBounds[2], contentHeight);
            }

            pressed = false;
            selecting = false;
         }

         // While the recharge label has focus: 65536 opens the recharge screen, 1 moves focus to
         // the top-right button, and 2 gives focus back to the panel content.
         if(pressed) {
            if(Input.isPressed(65536)) {
               state = 2;
               RechargeScreen.open();
               Input.clear();
               pressed = false;
               selecting = false;
            } else if(Input.isPressed(1)) {
               selecting = true;
               pressed = false;
               Input.clear();
            } else if(Input.isPressed(2)) {
               pressed = false;
               selecting = false;
               Input.clear();
            }
         } else if(selecting) {
            if(Input.isPressed(65536)) {
               Input.clear();
               return 0;
            }

            if(Input.isPressed(2)) {
               selecting = false;
               pressed = true;
               Input.clear();
            } else if(Input.isPressed(1)) {
               Input.clear();
            }
         }

         if(panelType == 0) {
            // On the list tab, code 1 on the first row moves focus to the recharge label.
            if(CommandGroup.getFocus("VIP_FUNC_COMMAND") == 0 && Input.isPressed(1)) {
               pressed = true;
            }

            // handleInput returns -1, the item count, or 10000 plus a confirmed row; the selected
            // row also sets the command group's focus so both point at the same row.
            int listResult = ItemList.handleInput("VIP_FUNC_ITEMLIST", 3);
            int listIndex = ItemList.getSelectedIndex("VIP_FUNC_ITEMLIST");
            CommandGroup.setFocus("VIP_FUNC_COMMAND", listIndex);
            // Any row past the first takes focus off the label and the top-right button.
            if(listIndex > 0) {
               pressed = false;
               selecting = false;
            }

            // results from 10000 up mark a confirmed item
            if(listResult >= 10000) {
               // Subtracting 10000 gives the confirmed row, used as a position in itemTypes; for
               // example 10003 selects itemTypes[3].
               listResult -= 10000;
               int item = listResult;
               // Locked types are checked first, so a type listed in vipItemIds never reaches the
               // handlers below.
               if(indexOf(itemTypes[item], vipItemIds) >= 0) {
                  Ui.showMessage(Texts.get(2329, "di_提示VIP等级不足", null));
               } else if(itemTypes[item] == 1) {
                  requestVipItem((short)1);
                  Ui.showWaiting(Texts.get(55, "di_联网获取信息", null));
               } else if(itemTypes[item] == 2) {
                  // Type 2 needs no server data, so its confirm screen is built here: two buttons
                  // of buttonWidth on the bottom row, 5 pixels in from each side and 4 above the
                  // frame's bottom.
                  state = 1;
                  subState = 1;
                  String group = "oneaddcollect";
                  String[] names = new String[]{"oneaddcollect_sure", "oneaddcollect_cancle"};
                  CommandGroup.create(group, true);
                  CommandGroup.clear(group);
                  Commands.define(names[0], buttonWidth, rowHeight);
                  CommandGroup.add(group, names[0], Ui.x + 5, Ui.y + Ui.height - rowHeight - 4);
                  Commands.define(names[1], buttonWidth, rowHeight);
                  CommandGroup.add(group, names[1], Ui.x + Ui.width - buttonWidth - 5, Ui.y + Ui.height - rowHeight - 4);
                  selecting = false;
                  mode = 0;
               } else if(itemTypes[item] == 5) {
                  requestVipItem((short)5);
                  Ui.showWaiting(Texts.get(55, "di_联网获取信息", null));
               } else if(itemTypes[item] == 6) {
                  requestVipItem((short)6);
                  Ui.showWaiting(Texts.get(55, "di_联网获取信息", null));
               } else if(itemTypes[item] == 7) {
                  requestVipItem((short)7);
                  Ui.showWaiting(Texts.get(55, "di_联网获取信息", null));
               } else if(itemTypes[item] == 8) {
                  requestVipItem((short)8);
                  Ui.showWaiting(Texts.get(55, "di_联网获取信息", null));
               } else if(itemTypes[item] == 9) {
                  requestVipItem((short)9);
                  Ui.showWaiting(Texts.get(55, "di_联网获取信息", null));
               } else if(itemTypes[item] == 12) {
                  requestVipItem((short)12);
                  Ui.showWaiting(Texts.get(55, "di_联网获取信息", null));
               } else if(itemTypes[item] == 10) {
                  requestVipItem((short)10);
                  Ui.showWaiting(Texts.get(55, "di_联网获取信息", null));
               } else if(itemTypes[item] == 13) {
                  requestVipItem((short)13);
                  Ui.showWaiting(Texts.get(55, "di_联网获取信息", null));
               } else if(itemTypes[item] == 14) {
                  requestVipItem((short)14);
                  Ui.showWaiting(Texts.get(55, "di_联网获取信息", null));
               } else if(itemTypes[item] == 4) {
                  short index = indexOf((short)4, itemIds);
                  if(itemStates[index] == 1) {
                     sendItemSwitch((short)4, 0);
                  } else if(itemStates[index] == 0) {
                     sendItemSwitch((short)4, 1);
                  }

                  Ui.showWaiting(Texts.get(55, "di_联网获取信息", null));
               }
            } else if(listResult == ItemList.getItemCount("VIP_FUNC_ITEMLIST")) {
               ItemList.getItemCount("VIP_FUNC_ITEMLIST");
               Input.clear();
            } else if(listResult == -1) {
               Input.clear();
            }

            // Element 4 of the list state is its scroll offset; each command is moved every frame
            // to its row's y minus that offset so the buttons scroll with the list.
            short scroll = ItemList.getState("VIP_FUNC_ITEMLIST")[4];
            // Commands sit itemWidth plus 8 pixels in from the panel's right edge.
            int commandX = panelBounds[0] + panelBounds[2] - itemWidth - 8;

            for(int i = 0; i < itemTypes.length; ++i) {
               CommandGroup.move("VIP_FUNC_COMMAND", "VIP_FUNC_COMMANDname" + i, commandX, ItemList.getItemY("VIP_FUNC_ITEMLIST", i) - scroll + panelBounds[1] + Ui.frameHeight(8) / 2 + Gfx.fontHeight());
            }
         } else if(panelType == 1) {
            // Element 5 of the panel state is its scroll offset; only at offset 0 does code 1 move
            // focus to the recharge label, and any scroll clears both focus flags.
            if(ScrollPanel.getState("Vip_CurNext_FuncDesc_Infopanel")[5] == 0 && Input.isPressed(1)) {
               pressed = true;
            }

            ScrollPanel.handleInput("Vip_CurNext_FuncDesc_Infopanel", 3);
            if(ScrollPanel.getState("Vip_CurNext_FuncDesc_Infopanel")[5] > 0) {
               pressed = false;
               selecting = false;
            }
         }
      } else if(state == 2) {
         // RechargeScreen returns 0 when done, which brings back the main screen without fetching
         // the info again.
         if(RechargeScreen.update() == 0) {
            state = 0;
         }
      } else if(state == 1) {
         // In a sub-mode the top-right button only returns to the settings (mode 0); otherwise it
         // returns to the main screen.
         if(mode != 0) {
            if(Input.isPointerReleased(1, buttonBounds[0], buttonBounds[1], buttonBounds[2], buttonBounds[3])) {
               Input.clear();
               mode = 0;
            }
         } else if(Input.isPointerReleased(1, buttonBounds[0], buttonBounds[1], buttonBounds[2], buttonBounds[3])) {
            Input.clear();
            state = 0;
         }

         // Code 65536 on the top-right button has the same effect as releasing the pointer on it.
         if(selecting && Input.isPressed(65536)) {
            Input.clear();
            selecting = false;
            if(mode != 0) {
               mode = 0;
            } else {
               state = 0;
            }
         }

         if(subState == 0) {
            // handleOneAdd returns 0 only for its return button.
            if(handleOneAdd() == 0) {
               state = 0;
            }
         } else if(subState == 1) {
            String group = "oneaddcollect";
            // Focus cycles through the top-right button between the last and first commands: from
            // the first command code 1 goes to the button and from the button code 1 lands on the
            // last command; code 2 runs the same loop the other way.
            if(selecting) {
               if(Input.isPressed(1)) {
                  Input.clear();
                  selecting = false;
                  if(CommandGroup.getFocus(group) == 0) {
                     CommandGroup.setFocus(group, CommandGroup.size(group) - 1);
                  }
               } else if(Input.isPressed(2)) {
                  Input.clear();
                  selecting = false;
                  if(CommandGroup.getFocus(group) == CommandGroup.size(group) - 1) {
                     CommandGroup.setFocus(group, 0);
                  }
               }
            } else {
               byte focus;
               if((focus = CommandGroup.getFocus(group)) == CommandGroup.size(group) - 1) {
                  if(Input.isPressed(2)) {
                     Input.clear();
                     selecting = true;
                     // Returning here keeps the command group from handling the same key in this
                     // frame.
                     return -1;
                  }
               } else if(focus == 0 && Input.isPressed(1)) {
                  Input.clear();
                  selecting = true;
                  return -1;
               }
            }

            String[] names = new String[]{"oneaddcollect_sure", "oneaddcollect_cancle"};
            String command;
            // handleInput returns a command name with a one-character suffix, and a trailing 2
            // marks activation; for example "oneaddcollect_sure2" loses its last character and
            // matches names[0].
            if((command = CommandGroup.handleInput(group, 3)).endsWith("2")) {
               selecting = false;
               String name;
               if((name = command.substring(0, command.length() - 1)).equals(names[0])) {
                  Ui.showWaiting(Texts.get(53, "di_联网数据请求", null));
                  // Confirm sends the collect request behind a waiting dialog; the screen stays
                  // open until the cancel button or the top-right button leaves it.
                  CollectRequest.send(0L, "", (byte)1);
               } else if(name.equals(names[1])) {
                  Input.clear();
                  state = 0;
               }
            }
         } else if(subState == 2) {
            if(mode == 2) {
               handleRecordMsg();
            } else {
               // Focus loop of the type 5 screen: the top-right button sits between command 1
               // (record) and command 2 (input box), so from the button code 1 lands on record and
               // code 2 on the input box.
               String group = "autoaddpower";
               if(selecting) {
                  if(Input.isPressed(1)) {
                     CommandGroup.setFocus(group, 1);
                     Input.clear();
                     selecting = false;
                  } else if(Input.isPressed(2)) {
                     CommandGroup.setFocus(group, 2);
                     Input.clear();
                     selecting = false;
                  }
               } else {
                  byte focus;
                  if((focus = CommandGroup.getFocus(group)) == 1) {
                     if(Input.isPressed(2)) {
                        Input.clear();
                        selecting = true;
                        return -1;
                     }
                  } else if(focus == 2 && Input.isPressed(1)) {
                     Input.clear();
                     selecting = true;
                     return -1;
                  }
               }

               String[] names = new String[]{"autoap_open", "autoap_record", "autoap_input"};
               String command = CommandGroup.handleInput(group, 3);
               // Refreshed every frame so render reads the type 5 entry of itemStates.
               selectedIndex = indexOf((short)5, itemIds);
               if(command.endsWith("2")) {
                  selecting = false;
                  String name;
                  if((name = command.substring(0, command.length() - 1)).equals(names[0])) {
                     // Open toggles the feature and parseItemResult stores the new state;
                     // sendItemSwitch also sends powerTarget, so an edited value reaches the
                     // server when the feature is switched.
                     if(itemStates[selectedIndex] == 1) {
                        sendItemSwitch((short)5, 0);
                     } else if(itemStates[selectedIndex] == 0) {
                        sendItemSwitch((short)5, 1);
                     }
                  } else if(name.equals(names[1])) {
                     // The reply arrives in parseRecordMsg, which sets mode 2 so this screen shows
                     // the records.
                     requestItemRecord((short)5);
                     Ui.showWaiting(Texts.get(55, "di_联网获取信息", null));
                  } else if(name.equals(names[2])) {
                     // Settings are read-only while the feature is on; the message is shown and
                     // the frame ends.
                     if(itemStates[selectedIndex] == 1) {
                        Ui.showMessage(Texts.get(2415, "di_请先中止再修改", null));
                        return -1;
                     }

                     // Opens a text field seeded with the current value; the entry is read back
                     // every frame below.
                     Input.openTextInput("autoaddpower_inputtext", Texts.get(2390, "di_自动加体", null), powerTarget + "", 0, 1, 3, 1, false);
                     Input.clear();
                  }
               }

               String text;
               // A non-empty numeric entry that differs from powerTarget is clamped to 20..100, so
               // 150 becomes 100 and 5 becomes 20, and the field is then cleared so it is not
               // applied again.
               if(!(text = Input.getTextInput("autoaddpower_inputtext")).equals("") && TextUtil.isNumber(text)) {
                  int value = TextUtil.parseInt(text);
                  if(powerTarget != value) {
                     if(value < 20) {
                        powerTarget = 20;
                     } else if(value > 100) {
                        powerTarget = 100;
                     } else {
                        powerTarget = value;
                     }

                     Input.clearTextInput("autoaddpower_inputtext");
                     Input.clear();
                  }
               }
            }
         } else if(subState == 3) {
            if(mode == 2) {
               handleRecordMsg();
            } else if(mode == 3) {
               // Building picker: the top-right button sits between the last and first grid
               // entries, the same loop as on the collect screen.
               String group = "build_cmdNm";
               if(selecting) {
                  if(Input.isPressed(1)) {
                     selecting = false;
                     CommandGroup.setFocus(group, CommandGroup.size(group) - 1);
                     Input.clear();
                  } else if(Input.isPressed(2)) {
                     selecting = false;
                     CommandGroup.setFocus(group, 0);
                     Input.clear();
                  }
               } else {
                  byte focus;
                  if((focus = CommandGroup.getFocus(group)) == 0 && Input.isPressed(1)) {
                     selecting = true;
                     Input.clear();
                  } else if(focus == CommandGroup.size(group) - 1 && Input.isPressed(2)) {
                     selecting = true;
                     Input.clear();
                  }
               }

               byte choice;
               // On activation the focus position is the choice, because layoutBuilds adds one
               // command per entry of buildNames in order.
               if(CommandGroup.handleInput(group, 3).endsWith("2")) {
                  selecting = false;
                  choice = CommandGroup.getFocus(group);
               } else {
                  choice = -1;
               }

               if(choice >= 0) {
                  // Storing the choice returns to the type 6 settings without sending; the value
                  // reaches the server with the next sendItemSwitch.
                  buildChoice = choice;
                  mode = 0;
               }
            } else {
               // Type 6 settings use the same focus loop as the type 5 screen, around commands 1
               // and 2.
               String group = "autoaffairs";
               if(selecting) {
                  if(Input.isPressed(1)) {
                     Input.clear();
                     selecting = false;
                     CommandGroup.setFocus(group, 1);
                  } else if(Input.isPressed(2)) {
                     Input.clear();
                     selecting = false;
                     CommandGroup.setFocus(group, 2);
                  }
               } else {
                  byte focus;
                  if((focus = CommandGroup.getFocus(group)) == 1) {
                     if(Input.isPressed(2)) {
                        Input.clear();
                        selecting = true;
                        return -1;
                     }
                  } else if(focus == 2 && Input.isPressed(1)) {
                     Input.clear();
                     selecting = true;
                     return -1;
                  }
               }

               String[] names = new String[]{"autoaffair_open", "autoaffair_record", "autoaffair_choosebuild", "autoaffair_low_first", "autoaffair_high_first"};
               String command = CommandGroup.handleInput(group, 3);
               // Refreshed every frame so render reads the type 6 entry of itemStates.
               selectedIndex = indexOf((short)6, itemIds);
               if(command.endsWith("2")) {
                  selecting = false;
                  String name;
                  if((name = command.substring(0, command.length() - 1)).equals(names[0])) {
                     if(itemStates[selectedIndex] == 1) {
                        sendItemSwitch((short)6, 0);
                     } else if(itemStates[selectedIndex] == 0) {
                        sendItemSwitch((short)6, 1);
                     }
                  } else if(name.equals(names[1])) {
                     requestItemRecord((short)6);
                     Ui.showWaiting(Texts.get(55, "di_联网获取信息", null));
                  } else if(name.equals(names[2])) {
                     // Changing the building is refused while the feature is on; otherwise mode 3
                     // shows the grid, laid out afresh from the current buildNames.
                     if(itemStates[selectedIndex] == 1) {
                        Ui.showMessage(Texts.get(2415, "di_请先中止再修改", null));
                     } else {
                        mode = 3;
                        layoutBuilds();
                     }
                  } else if(name.equals(names[3])) {
                     if(itemStates[selectedIndex] == 1) {
                        Ui.showMessage(Texts.get(2415, "di_请先中止再修改", null));
                     } else {
                        // Marks the upper radio option; nothing is sent until the next toggle.
                        priorityOrder = 0;
                     }
                  } else if(name.equals(names[4])) {
                     if(itemStates[selectedIndex] == 1) {
                        Ui.showMessage(Texts.get(2415, "di_请先中止再修改", null));
                     } else {
                        priorityOrder = 1;
                     }
                  }
               }
            }
         } else if(subState == 4) {
            if(mode == 2) {
               handleRecordMsg();
            } else if(mode == 4) {
               int choice;
               // handleTechChoice returns the activated position or -1; any value from 0 up
               // becomes techChoice and closes the picker.
               if((choice = handleTechChoice()) >= 0) {
                  techChoice = (byte)choice;
                  mode = 0;
               }
            } else {
               // Same focus loop through the top-right button as the type 5 screen, but the frame
               // continues after focus moves.
               String group = "autotech";
               if(selecting) {
                  if(Input.isPressed(1)) {
                     selecting = false;
                     CommandGroup.setFocus(group, 1);
                     Input.clear();
                  } else if(Input.isPressed(2)) {
                     selecting = false;
                     CommandGroup.setFocus(group, 2);
                     Input.clear();
                  }
               } else {
                  byte focus;
                  if((focus = CommandGroup.getFocus(group)) == 1) {
                     if(Input.isPressed(2)) {
                        selecting = true;
                        Input.clear();
                     }
                  } else if(focus == 2 && Input.isPressed(1)) {
                     selecting = true;
                     Input.clear();
                  }
               }

               String[] names = new String[]{"autotech_open", "autotech_record", "autotech_choosebuild", "autotech_low_first", "autotech_high_first", "autotech_usecoin", "autotech_usegold"};
               String command = CommandGroup.handleInput(group, 3);
               // Refreshed every frame so render reads the type 7 entry of itemStates.
               selectedIndex = indexOf((short)7, itemIds);
               if(command.endsWith("2")) {
                  String name;
                  if((name = command.substring(0, command.length() - 1)).equals(names[0])) {
                     if(itemStates[selectedIndex] == 1) {
                        sendItemSwitch((short)7, 0);
                     } else if(itemStates[selectedIndex] == 0) {
                        sendItemSwitch((short)7, 1);
                     }
                  } else if(name.equals(names[1])) {
                     requestItemRecord((short)7);
                     Ui.showWaiting(Texts.get(55, "di_联网获取信息", null));
                  } else if(name.equals(names[2])) {
                     if(itemStates[selectedIndex] == 1) {
                        Ui.showMessage(Texts.get(2415, "di_请先中止再修改", null));
                     } else {
                        // Mode 4 lays out the technology grid from the current techNames.
                        mode = 4;
                        layoutTechs();
                     }
                  } else if(name.equals(names[3])) {
                     if(itemStates[selectedIndex] == 1) {
                        Ui.showMessage(Texts.get(2415, "di_请先中止再修改", null));
                     } else {
                        techLowFirst = 0;
                     }
                  } else if(name.equals(names[4])) {
                     if(itemStates[selectedIndex] == 1) {
                        Ui.showMessage(Texts.get(2415, "di_请先中止再修改", null));
                     } else {
                        techLowFirst = 1;
                     }
                  } else if(name.equals(names[5])) {
                     if(itemStates[selectedIndex] == 1) {
                        Ui.showMessage(Texts.get(2415, "di_请先中止再修改", null));
                     } else {
                        techPayMode = 0;
                     }
                  } else if(name.equals(names[6])) {
                     if(itemStates[selectedIndex] == 1) {
                        Ui.showMessage(Texts.get(2415, "di_请先中止再修改", null));
                     } else {
                        techPayMode = 1;
                     }
                  }
               }
            }
         } else if(subState == 5) {
            // Types 8 and 10 hand their screen to SweepPanel, initialised by parseVipItem; 0 from
            // its update returns to the main screen.
            if(mode == 2) {
               handleRecordMsg();
            } else {
               selectedIndex = indexOf((short)8, itemIds);
               if(SweepPanel.update() == 0) {
                  state = 0;
               }
            }
         } else if(subState == 6) {
            if(mode == 2) {
               handleRecordMsg();
            } else {
               // Type 9 settings: the same focus loop, with the payment pair as commands 2 and 3
               // below the record button.
               String group = "autohelparmy";
               if(selecting) {
                  if(Input.isPressed(2)) {
                     CommandGroup.setFocus(group, 2);
                     selecting = false;
                     Input.clear();
                  } else if(Input.isPressed(1)) {
                     CommandGroup.setFocus(group, 1);
                     selecting = false;
                     Input.clear();
                  }
               } else {
                  byte focus;
                  if((focus = CommandGroup.getFocus(group)) == 1 && Input.isPressed(2)) {
                     selecting = true;
                     Input.clear();
                  } else if(focus == 2 && Input.isPressed(1)) {
                     selecting = true;
                     Input.clear();
                  }
               }

               String[] names = new String[]{"helparmy_open", "helparmy_record", "helparmy_usecoin", "helparmy_usegold"};
               String command = CommandGroup.handleInput(group, 3);
               // Refreshed every frame so render reads the type 9 entry of itemStates.
               selectedIndex = indexOf((short)9, itemIds);
               if(command.endsWith("2")) {
                  String name;
                  if((name = command.substring(0, command.length() - 1)).equals(names[0])) {
                     if(itemStates[selectedIndex] == 1) {
                        sendItemSwitch((short)9, 0);
                     } else if(itemStates[selectedIndex] == 0) {
                        sendItemSwitch((short)9, 1);
                     }
                  } else if(name.equals(names[1])) {
                     requestItemRecord((short)9);
                     Ui.showWaiting(Texts.get(55, "di_联网获取信息", null));
                  } else if(name.equals(names[2])) {
                     if(itemStates[selectedIndex] == 1) {
                        Ui.showMessage(Texts.get(2415, "di_请先中止再修改", null));
                     } else {
                        // The payment choice is only stored here and sent with the next toggle.
                        helpUseCoin = true;
                     }
                  } else if(name.equals(names[3])) {
                     if(itemStates[selectedIndex] == 1) {
                        Ui.showMessage(Texts.get(2415, "di_请先中止再修改", null));
                     } else {
                        helpUseCoin = false;
                     }
                  }
               }
            }
         } else if(subState == 7) {
            if(mode == 2) {
               handleRecordMsg();
            } else {
               // Type 12 settings follow the same pattern as type 9, with their own payment flag.
               String group = "autoaddhonest";
               if(selecting) {
                  if(Input.isPressed(2)) {
                     CommandGroup.setFocus(group, 2);
                     selecting = false;
                     Input.clear();
                  } else if(Input.isPressed(1)) {
                     CommandGroup.setFocus(group, 1);
                     selecting = false;
                     Input.clear();
                  }
               } else {
                  byte focus;
                  if((focus = CommandGroup.getFocus(group)) == 1 && Input.isPressed(2)) {
                     selecting = true;
                     Input.clear();
                  } else if(focus == 2 && Input.isPressed(1)) {
                     selecting = true;
                     Input.clear();
                  }
               }

               String[] names = new String[]{"autoaddhonest_open", "autoaddhonest_record", "autoaddhonest_usecoin", "autoaddhonest_usegold"};
               String command = CommandGroup.handleInput(group, 3);
               // Refreshed every frame so render reads the type 12 entry of itemStates.
               selectedIndex = indexOf((short)12, itemIds);
               if(command.endsWith("2")) {
                  selecting = false;
                  String name;
                  if((name = command.substring(0, command.length() - 1)).equals(names[0])) {
                     if(itemStates[selectedIndex] == 1) {
                        sendItemSwitch((short)12, 0);
                     } else if(itemStates[selectedIndex] == 0) {
                        sendItemSwitch((short)12, 1);
                     }
                  } else if(name.equals(names[1])) {
                     requestItemRecord((short)12);
                     Ui.showWaiting(Texts.get(55, "di_联网获取信息", null));
                  } else if(name.equals(names[2])) {
                     if(itemStates[selectedIndex] == 1) {
                        Ui.showMessage(Texts.get(2415, "di_请先中止再修改", null));
                     } else {
                        honestUseCoin = true;
                     }
                  } else if(name.equals(names[3])) {
                     if(itemStates[selectedIndex] == 1) {
                        Ui.showMessage(Texts.get(2415, "di_请先中止再修改", null));
                     } else {
                        honestUseCoin = false;
                     }
                  }
               }
            }
         } else if(subState == 8) {
            if(mode == 2) {
               handleRecordMsg();
            } else {
               // Refreshed every frame so render reads the type 10 entry of itemStates.
               selectedIndex = indexOf((short)10, itemIds);
               if(SweepPanel.update() == 0) {
                  state = 0;
               }
            }
         } else if(subState == 9) {
            if(mode == 2) {
               handleRecordMsg();
            } else {
               // Type 13 settings: the same focus loop as type 9, with an extra input command for
               // reduceTarget at position 2.
               String group = "autocapitulate";
               if(selecting) {
                  if(Input.isPressed(2)) {
                     CommandGroup.setFocus(group, 2);
                     selecting = false;
                     Input.clear();
                  } else if(Input.isPressed(1)) {
                     CommandGroup.setFocus(group, 1);
                     selecting = false;
                     Input.clear();
                  }
               } else {
                  byte focus;
                  if((focus = CommandGroup.getFocus(group)) == 1 && Input.isPressed(2)) {
                     selecting = true;
                     Input.clear();
                  } else if(focus == 2 && Input.isPressed(1)) {
                     selecting = true;
                     Input.clear();
                  }
               }

               String[] names = new String[]{"autocapitulate_open", "autocapitulate_record", "autocapitulate_input", "autocapitulate_usecoin", "autocapitulate_usegold"};
               String command = CommandGroup.handleInput(group, 3);
               // Refreshed every frame so render reads the type 13 entry of itemStates.
               selectedIndex = indexOf((short)13, itemIds);
               if(command.endsWith("2")) {
                  selecting = false;
                  String name;
                  if((name = command.substring(0, command.length() - 1)).equals(names[0])) {
                     if(itemStates[selectedIndex] == 1) {
                        sendItemSwitch((short)13, 0);
                     } else if(itemStates[selectedIndex] == 0) {
                        sendItemSwitch((short)13, 1);
                     }
                  } else if(name.equals(names[1])) {
                     requestItemRecord((short)13);
                     Ui.showWaiting(Texts.get(55, "di_联网获取信息", null));
                  } else if(name.equals(names[2])) {
                     if(itemStates[selectedIndex] == 1) {
                        Ui.showMessage(Texts.get(2415, "di_请先中止再修改", null));
                        return -1;
                     }

                     // The dialog title here is a literal string rather than a looked-up text; the
                     // field is seeded with the current value.
                     Input.openTextInput("autocapitulate_inputtext", "自动劝降", reduceTarget + "", 0, 1, 3, 1, false);
                     Input.clear();
                  } else if(name.equals(names[3])) {
                     if(itemStates[selectedIndex] == 1) {
                        Ui.showMessage(Texts.get(2415, "di_请先中止再修改", null));
                        return -1;
                     }

                     reduceUseCoin = true;
                  } else if(name.equals(names[4])) {
                     if(itemStates[selectedIndex] == 1) {
                        Ui.showMessage(Texts.get(2415, "di_请先中止再修改", null));
                        return -1;
                     }

                     reduceUseCoin = false;
                  }
               }

               String text;
               // A non-empty numeric entry that differs from reduceTarget is clamped to 40..120,
               // so 200 becomes 120 and 10 becomes 40, and the field is then cleared.
               if(!(text = Input.getTextInput("autocapitulate_inputtext")).equals("") && TextUtil.isNumber(text)) {
                  int value = TextUtil.parseInt(text);
                  if(reduceTarget != value) {
                     if(value < 40) {
                        reduceTarget = 40;
                     } else if(value > 120) {
                        reduceTarget = 120;
                     } else {
                        reduceTarget = value;
                     }

                     Input.clearTextInput("autocapitulate_inputtext");
                     Input.clear();
                  }
               }
            }
         } else if(subState == 10) {
            if(mode == 2) {
               handleRecordMsg();
            } else {
               // Type 14 settings follow the same pattern as type 9, with their own payment flag.
               String group = "autosave";
               if(selecting) {
                  if(Input.isPressed(2)) {
                     CommandGroup.setFocus(group, 2);
                     selecting = false;
                     Input.clear();
                  } else if(Input.isPressed(1)) {
                     CommandGroup.setFocus(group, 1);
                     selecting = false;
                     Input.clear();
                  }
               } else {
                  byte focus;
                  if((focus = CommandGroup.getFocus(group)) == 1 && Input.isPressed(2)) {
                     selecting = true;
                     Input.clear();
                  } else if(focus == 2 && Input.isPressed(1)) {
                     selecting = true;
                     Input.clear();
                  }
               }

               String[] names = new String[]{"autosave_open", "autosave_record", "autosave_usecoin", "autosave_usegold"};
               String command = CommandGroup.handleInput(group, 3);
               // Refreshed every frame so render reads the type 14 entry of itemStates.
               selectedIndex = indexOf((short)14, itemIds);
               if(command.endsWith("2")) {
                  selecting = false;
                  String name;
                  if((name = command.substring(0, command.length() - 1)).equals(names[0])) {
                     if(itemStates[selectedIndex] == 1) {
                        sendItemSwitch((short)14, 0);
                     } else if(itemStates[selectedIndex] == 0) {
                        sendItemSwitch((short)14, 1);
                     }
                  } else if(name.equals(names[1])) {
                     requestItemRecord((short)14);
                     Ui.showWaiting(Texts.get(55, "di_联网获取信息", null));
                  } else if(name.equals(names[2])) {
                     if(itemStates[selectedIndex] == 1) {
                        Ui.showMessage(Texts.get(2415, "di_请先中止再修改", null));
                     } else {
                        saveUseCoin = true;
                     }
                  } else if(name.equals(names[3])) {
                     if(itemStates[selectedIndex] == 1) {
                        Ui.showMessage(Texts.get(2415, "di_请先中止再修改", null));
                     } else {
                        saveUseCoin = false;
                     }
                  }
               }
            }
         }
      }

      // -1 tells the caller to keep the menu open.
      return -1;
   }

   /**
    * Draws the frame for the same state, subState and mode that update handles, with a shown
    * dialog drawn instead of everything else. It also steps the trial countdown on the main screen
    * and, through drawItemList, steps row effects and rewrites selectedIndex, so calling it
    * changes shared state.
    */
   public static void render() {
      if(Ui.isDialogShown()) {
         Ui.drawDialog();
      } else if(state == 0) {
         // Text color is set before the title bar, frame and texts of the screen.
         Gfx.setColor(8321219);
         Ui.drawBar(Ui.x, Ui.y, 9, Ui.width, 7995, false);
         Ui.drawBox(4, Ui.x, Ui.y + Ui.frameHeight(9), Ui.width, Ui.height - Ui.frameHeight(9));
         Images.drawImage(1937, buttonBounds[0], buttonBounds[1], 0);
         if(selecting) {
            // With focus on the top-right button a box slightly larger than the button is drawn
            // around it.
            Ui.drawBox(3, buttonBounds[0] - 3, buttonBounds[1] + 2, buttonBounds[2] + 3, buttonBounds[3] + 5);
         }

         String title = Texts.get(2331, "di_当前VIP等级", null);
         // Tier 0 shows the ordinary member text instead of a number.
         if(vipTier == 0) {
            Gfx.drawString(title + Texts.get(2330, "di_普通会员", null), Ui.x + 10, Ui.y + Ui.frameHeight(9) + 5, 0);
         } else {
            Gfx.drawString(title + vipTier + Texts.get(1586, "di_级", null), Ui.x + 10, Ui.y + Ui.frameHeight(9) + 5, 0);
         }

         // A trial level above 0 adds a line with a countdown two font heights below the title
         // line.
         if(vipLevel > 0) {
            Gfx.drawString("VIP" + vipLevel + Texts.get(2454, "di_体验", null), Ui.x + 10, Ui.y + Ui.frameHeight(9) + 5 + (Gfx.fontHeight() << 1), 0);
            // count the trial time down once per second
            if(Clock.now() - lastTick > 1000L) {
               // Each step subtracts exactly 1000 ms once more than 1000 ms have passed, so from
               // 5000 ms the time reaches 0 after five steps however long the frames are.
               lastTick = Clock.now();
               vipRemaining -= 1000L;
            }

            // At zero or below the info is requested again; the reply replaces vipRemaining and
            // rebuilds the menu.
            if(vipRemaining <= 0L) {
               requestVipInfo((short)25120, "vipmaininfo");
            } else {
               // The time is drawn in whole seconds, 65000 ms as 65, right after the width of the
               // trial label.
               Ui.drawTime(vipRemaining / 1000L, 6, Ui.x + 12 + Gfx.stringWidth("VIP" + vipLevel + "体验:"), Ui.y + Ui.frameHeight(9) + 8 + (Gfx.fontHeight() << 1));
            }
         }

         // The hint wraps in the width left after the 10-pixel margins and the label; with a
         // 240-pixel frame that is 240 - 20 - 60 = 160.
         Gfx.drawWrapped(upgradeHint, Ui.x + 10, Ui.y + Ui.frameHeight(9) + 5 + Gfx.fontHeight(), Ui.x + 10, Ui.y + Ui.frameHeight(9) + 5 + Gfx.fontHeight(), Ui.width - 20 - 40 - 2 * padding, Ui.height);
         Ui.drawBar(labelBounds[0], labelBounds[1], 8, labelBounds[2], 2557, false);
         if(pressed) {
            Ui.drawBox(3, labelBounds[0] - 3, labelBounds[1] - 3, labelBounds[2] + 6, labelBounds[3] + 6);
         }

         TabBar.draw("VIP_LABLE_MENU");
         if(panelType == 0) {
            drawItemList();
         } else if(panelType == 1) {
            drawInfoPanel();
         }
      } else if(state == 2) {
         RechargeScreen.draw();
      } else if(state == 1) {
         if(subState == 0) {
            Gfx.setColor(8321219);
            String group = "oneaddhonest";
            String[] names = new String[]{"oneadd_coin", "oneadd_gold", "oneadd_return"};
            Ui.drawBar(Ui.x, Ui.y, 9, Ui.width, itemIcons[1], false);
            Ui.drawBox(4, Ui.x, Ui.y + Ui.frameHeight(9), Ui.width, Ui.height - Ui.frameHeight(9));
            Images.drawImage(1937, buttonBounds[0], buttonBounds[1], 0);
            if(selecting) {
               Ui.drawBox(3, buttonBounds[0] - 3, buttonBounds[1] + 2, buttonBounds[2] + 3, buttonBounds[3] + 5);
            }

            // Each bar's last argument is true unless that command has focus and the top-right
            // button does not.
            Ui.drawBar(CommandGroup.getX(group, names[0]), CommandGroup.getY(group, names[0]), 6, itemWidth, 8081, selecting || CommandGroup.getFocus(group) != 0);
            Ui.drawBar(CommandGroup.getX(group, names[1]), CommandGroup.getY(group, names[1]), 6, itemWidth, 8079, selecting || CommandGroup.getFocus(group) != 1);
            Ui.drawBar(CommandGroup.getX(group, names[2]), CommandGroup.getY(group, names[2]), 6, buttonWidth, 2547, selecting || CommandGroup.getFocus(group) != 2);
            Gfx.drawWrapped(oneAddText, Ui.x + 5, Ui.y + Ui.frameHeight(9) + 5, Ui.x + 5, Ui.y + Ui.frameHeight(9) + 5, Ui.width - 10, Ui.height - Ui.frameHeight(9) - 10);
         } else if(subState == 1) {
            Gfx.setColor(8321219);
            Ui.drawBar(Ui.x, Ui.y, 9, Ui.width, itemIcons[2], false);
            Ui.drawBox(4, Ui.x, Ui.y + Ui.frameHeight(9), Ui.width, Ui.height - Ui.frameHeight(9));
            Images.drawImage(1937, buttonBounds[0], buttonBounds[1], 0);
            if(selecting) {
               Ui.drawBox(3, buttonBounds[0] - 3, buttonBounds[1] + 2, buttonBounds[2] + 3, buttonBounds[3] + 5);
            }

            String group = "oneaddcollect";
            String[] names = new String[]{"oneaddcollect_sure", "oneaddcollect_cancle"};
            Ui.drawBar(CommandGroup.getX(group, names[0]), CommandGroup.getY(group, names[0]), 6, buttonWidth, 2570, selecting || CommandGroup.getFocus(group) != 0);
            Ui.drawBar(CommandGroup.getX(group, names[1]), CommandGroup.getY(group, names[1]), 6, buttonWidth, 2569, selecting || CommandGroup.getFocus(group) != 1);
            Gfx.drawWrapped(collectText, Ui.x + 5, Ui.y + Ui.frameHeight(9) + 5, Ui.x + 5, Ui.y + Ui.frameHeight(9) + 5, Ui.width - 10, Ui.height - Ui.frameHeight(9) - 10);
         } else if(subState == 2) {
            if(mode == 2) {
               drawRecordMsg();
               return;
            }

            Gfx.setColor(8321219);
            Ui.drawBar(Ui.x, Ui.y, 9, Ui.width, itemIcons[3], false);
            Ui.drawBox(4, Ui.x, Ui.y + Ui.frameHeight(9), Ui.width, Ui.height - Ui.frameHeight(9));
            Images.drawImage(1937, buttonBounds[0], buttonBounds[1], 0);
            if(selecting) {
               Ui.drawBox(3, buttonBounds[0] - 3, buttonBounds[1] + 2, buttonBounds[2] + 3, buttonBounds[3] + 5);
            }

            String group = "autoaddpower";
            String[] names = new String[]{"autoap_open", "autoap_record", "autoap_input"};
            byte focus = CommandGroup.getFocus(group);
            // The open button's image follows the feature state: 2566 while off and 8082 while on.
            if(itemStates[selectedIndex] == 0) {
               Ui.drawBar(CommandGroup.getX(group, names[0]), CommandGroup.getY(group, names[0]), 6, buttonWidth, 2566, selecting || focus != 0);
            } else if(itemStates[selectedIndex] == 1) {
               Ui.drawBar(CommandGroup.getX(group, names[0]), CommandGroup.getY(group, names[0]), 6, buttonWidth, 8082, selecting || focus != 0);
            }

            Ui.drawBar(CommandGroup.getX(group, names[1]), CommandGroup.getY(group, names[1]), 6, buttonWidth, 8080, selecting || focus != 1);
            Gfx.drawString(powerText, Ui.x + 5, Ui.y + Ui.frameHeight(9) + 10, 0);
            // The input box shows powerTarget, including a value not yet sent to the server.
            Ui.drawInputBox(powerBounds[0], powerBounds[1], powerBounds[2], powerBounds[3], "" + powerTarget, false);
            Gfx.setColor(8321219);
            Gfx.drawWrapped(powerHint, powerBounds[0] + powerBounds[2], Ui.y + Ui.frameHeight(9) + 10, Ui.x + 5, Ui.y + Ui.frameHeight(9), Ui.width - 10, Ui.height - Ui.frameHeight(9) - 20);
            // Focus 2 is the input command, marked by a box 5 pixels larger on every side.
            if(!selecting && focus == 2) {
               Ui.drawBox(3, powerBounds[0] - 5, powerBounds[1] - 5, powerBounds[2] + 10, powerBounds[3] + 10);
            }
         } else if(subState == 3) {
            if(mode == 2) {
               drawRecordMsg();
               return;
            }

            if(mode == 3) {
               drawBuilds();
               return;
            }

            int barHeight = Ui.frameHeight(9);
            Ui.drawBar(Ui.x, Ui.y, 9, Ui.width, itemIcons[4], false);
            Ui.drawBox(4, Ui.x, Ui.y + barHeight, Ui.width, Ui.height - Ui.frameHeight(9));
            Images.drawImage(1937, buttonBounds[0], buttonBounds[1], 0);
            String group = "autoaffairs";
            String[] names = new String[]{"autoaffair_open", "autoaffair_record", "autoaffair_choosebuild", "autoaffair_low_first", "autoaffair_high_first"};
            byte focus = CommandGroup.getFocus(group);
            int chooseY = CommandGroup.getY(group, names[2]);
            if(itemStates[selectedIndex] == 0) {
               Ui.drawBar(CommandGroup.getX(group, names[0]), CommandGroup.getY(group, names[0]), 6, buttonWidth, 2566, selecting || focus != 0);
            } else if(itemStates[selectedIndex] == 1) {
               Ui.drawBar(CommandGroup.getX(group, names[0]), CommandGroup.getY(group, names[0]), 6, buttonWidth, 8082, selecting || focus != 0);
            }

            Ui.drawBar(CommandGroup.getX(group, names[1]), CommandGroup.getY(group, names[1]), 6, buttonWidth, 8080, selecting || focus != 1);
            // The choose button is an empty text bar with the chosen building name centred on it;
            // with itemWidth 80 and a 50-pixel name the name starts 15 pixels in.
            Ui.drawTextBar(CommandGroup.getX(group, names[2]), chooseY, 6, itemWidth, "", selecting || focus != 2);
            Gfx.setColor(8321219);
            Gfx.drawString(buildNames[buildChoice], CommandGroup.getX(group, names[2]) + (itemWidth - Gfx.stringWidth(buildNames[buildChoice])) / 2, chooseY + (Ui.frameHeight(6) - Gfx.fontHeight()) / 2, 0);
            Gfx.drawWrapped(buildHint, Ui.x + 6, Ui.y + barHeight + 10, Ui.x + 6, Ui.y + barHeight + 10, Ui.width - 10, Ui.height - barHeight - 20);
            Gfx.drawWrapped(priorityHint, Ui.x + 6, chooseY + Ui.frameHeight(6), Ui.x + 6, chooseY + Ui.frameHeight(6), Ui.width - 10, Ui.height - barHeight - 20);
            // Radio pair: image 1656 for both options, then image 1657 over the chosen one; the
            // lower option is 5 pixels plus one image height below the upper.
            Images.drawImage(1656, priorityBounds[0], priorityBounds[1], 0);
            Gfx.drawString(Texts.get(2408, "di_优先低等级建筑", null), priorityBounds[0] + Images.getWidth(1656, 0), priorityBounds[1], 0);
            Images.drawImage(1656, priorityBounds[0], priorityBounds[1] + 5 + Images.getHeight(1656, 0), 0);
            Gfx.drawString(Texts.get(2409, "di_优先高等级建筑", null), priorityBounds[0] + Images.getWidth(1656, 0), priorityBounds[1] + 5 + Images.getHeight(1656, 0), 0);
            if(priorityOrder == 0) {
               Images.drawImage(1657, priorityBounds[0], priorityBounds[1], 0);
            } else if(priorityOrder == 1) {
               Images.drawImage(1657, priorityBounds[0], priorityBounds[1] + 5 + Images.getHeight(1656, 0), 0);
            }

            // Only one highlight is drawn: the top-right button while selecting, else the focused
            // radio option.
            if(selecting) {
               Ui.drawBox(3, buttonBounds[0] - 3, buttonBounds[1] + 2, buttonBounds[2] + 3, buttonBounds[3] + 5);
            } else if(focus == 3) {
               Ui.drawBox(3, CommandGroup.getX(group, names[3]) - 5, CommandGroup.getY(group, names[3]) - 5, Commands.getWidth(names[3]) + 10, Commands.getHeight(names[3]) + 10);
            } else if(focus == 4) {
               Ui.drawBox(3, CommandGroup.getX(group, names[4]) - 5, CommandGroup.getY(group, names[4]) - 5, Commands.getWidth(names[4]) + 10, Commands.getHeight(names[4]) + 10);
            }
         } else if(subState == 4) {
            if(mode == 2) {
               drawRecordMsg();
               return;
            }

            if(mode == 4) {
               drawTechs();
               return;
            }

            int barHeight = Ui.frameHeight(9);
            Ui.drawBar(Ui.x, Ui.y, 9, Ui.width, itemIcons[5], false);
            Ui.drawBox(4, Ui.x, Ui.y + barHeight, Ui.width, Ui.height - barHeight);
            Images.drawImage(1937, buttonBounds[0], buttonBounds[1], 0);
            String group = "autotech";
            String[] names = new String[]{"autotech_open", "autotech_record", "autotech_choosebuild", "autotech_low_first", "autotech_high_first", "autotech_usecoin", "autotech_usegold"};
            byte focus = CommandGroup.getFocus(group);
            int chooseY = CommandGroup.getY(group, names[2]);
            if(itemStates[selectedIndex] == 0) {
               Ui.drawBar(CommandGroup.getX(group, names[0]), CommandGroup.getY(group, names[0]), 6, buttonWidth, 2566, selecting || focus != 0);
            } else if(itemStates[selectedIndex] == 1) {
               Ui.drawBar(CommandGroup.getX(group, names[0]), CommandGroup.getY(group, names[0]), 6, buttonWidth, 8082, selecting || focus != 0);
            }

            Ui.drawBar(CommandGroup.getX(group, names[1]), CommandGroup.getY(group, names[1]), 6, buttonWidth, 8080, selecting || focus != 1);
            Ui.drawTextBar(CommandGroup.getX(group, names[2]), chooseY, 6, itemWidth, "", selecting || focus != 2);
            Gfx.setColor(8321219);
            // The chosen technology name is centred on the choose button the same way as the
            // building name.
            Gfx.drawString(techNames[techChoice], CommandGroup.getX(group, names[2]) + (itemWidth - Gfx.stringWidth(techNames[techChoice])) / 2, chooseY + (Ui.frameHeight(6) - Gfx.fontHeight()) / 2, 0);
            Gfx.drawWrapped(techHint, Ui.x + 6, Ui.y + barHeight + 10, Ui.x + 6, Ui.y + barHeight + 10, Ui.width - 10, Ui.height - barHeight - 20);
            Gfx.drawWrapped(techPriorityHint, Ui.x + 6, chooseY + Ui.frameHeight(6), Ui.x + 6, chooseY + Ui.frameHeight(6), Ui.width - 10, Ui.height - barHeight - 20);
            // The payment caption sits one font height plus 5 pixels above the payment radio pair.
            Gfx.drawString(techCoinHint, Ui.x + 6, techPayBounds[1] - Gfx.fontHeight() - 5, 0);
            Images.drawImage(1656, techLowBounds[0], techLowBounds[1], 0);
            Gfx.drawString(Texts.get(2411, "di_优先低等级科技", null), techLowBounds[0] + Images.getWidth(1656, 0), techLowBounds[1], 0);
            Images.drawImage(1656, techLowBounds[0], techLowBounds[1] + 5 + Images.getHeight(1656, 0), 0);
            Gfx.drawString(Texts.get(2412, "di_优先高等级科技", null), techLowBounds[0] + Images.getWidth(1656, 0), techLowBounds[1] + 5 + Images.getHeight(1656, 0), 0);
            Images.drawImage(1656, techPayBounds[0], techPayBounds[1], 0);
            Gfx.drawString(Texts.get(2414, "di_使用铜钱或白银", null), techPayBounds[0] + Images.getWidth(1656, 0), techPayBounds[1], 0);
            Images.drawImage(1656, techPayBounds[0], techPayBounds[1] + 5 + Images.getHeight(1656, 0), 0);
            Gfx.drawString(Texts.get(2403, "di_使用黄金", null), techPayBounds[0] + Images.getWidth(1656, 0), techPayBounds[1] + 5 + Images.getHeight(1656, 0), 0);
            if(techLowFirst == 0) {
               Images.drawImage(1657, techLowBounds[0], techLowBounds[1], 0);
            } else {
               Images.drawImage(1657, techLowBounds[0], techLowBounds[1] + 5 + Images.getHeight(1656, 0), 0);
            }

            if(techPayMode == 0) {
               Images.drawImage(1657, techPayBounds[0], techPayBounds[1], 0);
            } else {
               Images.drawImage(1657, techPayBounds[0], techPayBounds[1] + 5 + Images.getHeight(1656, 0), 0);
            }

            // Only one highlight is drawn: the top-right button while selecting, else the focused
            // option of either pair.
            if(selecting) {
               Ui.drawBox(3, buttonBounds[0] - 3, buttonBounds[1] + 2, buttonBounds[2] + 3, buttonBounds[3] + 5);
            } else if(focus == 3) {
               Ui.drawBox(3, techLowBounds[0] - 5, techLowBounds[1] - 5, techLowBounds[2] + 10, techLowBounds[3] + 10);
            } else if(focus == 4) {
               Ui.drawBox(3, techLowBounds[0] - 5, techLowBounds[1] + Images.getHeight(1656, 0), techLowBounds[2] + 10, techLowBounds[3] + 10);
            } else if(focus == 5) {
               Ui.drawBox(3, techPayBounds[0] - 5, techPayBounds[1] - 5, techPayBounds[2] + 10, techPayBounds[3] + 10);
            } else if(focus == 6) {
               Ui.drawBox(3, techPayBounds[0] - 5, techPayBounds[1] + Images.getHeight(1656, 0), techPayBounds[2] + 10, techPayBounds[3] + 10);
            }
         } else if(subState == 5) {
            if(mode == 2) {
               drawRecordMsg();
               return;
            }

            // SweepPanel draws the body; only the top-right button and its highlight are drawn
            // here.
            SweepPanel.draw();
            Images.drawImage(1937, buttonBounds[0], buttonBounds[1], 0);
            if(selecting) {
               Ui.drawBox(3, buttonBounds[0] - 3, buttonBounds[1] + 2, buttonBounds[2] + 3, buttonBounds[3] + 5);
            }
         } else if(subState == 6) {
            if(mode == 2) {
               drawRecordMsg();
               return;
            }

            int barHeight = Ui.frameHeight(9);
            Ui.drawBar(Ui.x, Ui.y, 9, Ui.width, itemIcons[7], false);
            Ui.drawBox(4, Ui.x, Ui.y + barHeight, Ui.width, Ui.height - barHeight);
            Images.drawImage(1937, buttonBounds[0], buttonBounds[1], 0);
            String group = "autohelparmy";
            String[] names = new String[]{"helparmy_open", "helparmy_record", "helparmy_usecoin", "helparmy_usegold"};
            byte focus = CommandGroup.getFocus(group);
            if(itemStates[selectedIndex] == 0) {
               Ui.drawBar(CommandGroup.getX(group, names[0]), CommandGroup.getY(group, names[0]), 6, buttonWidth, 2566, selecting || focus != 0);
            } else if(itemStates[selectedIndex] == 1) {
               Ui.drawBar(CommandGroup.getX(group, names[0]), CommandGroup.getY(group, names[0]), 6, buttonWidth, 8082, selecting || focus != 0);
            }

            Ui.drawBar(CommandGroup.getX(group, names[1]), CommandGroup.getY(group, names[1]), 6, buttonWidth, 8080, selecting || focus != 1);
            Gfx.setColor(8321219);
            // The description is a single line here, matching helpBounds, which reserves one font
            // height for it.
            Gfx.drawString(autoHelpText, Ui.x + 5, Ui.y + barHeight + 10, 0);
            Images.drawImage(1656, helpBounds[0], helpBounds[1], 0);
            Gfx.drawString(Texts.get(2402, "di_使用铜钱", null), helpBounds[0] + Images.getWidth(1656, 0), helpBounds[1], 0);
            Images.drawImage(1656, helpBounds[0], helpBounds[1] + 5 + Images.getHeight(1656, 0), 0);
            Gfx.drawString(Texts.get(2403, "di_使用黄金", null), helpBounds[0] + Images.getWidth(1656, 0), helpBounds[1] + 5 + Images.getHeight(1656, 0), 0);
            if(helpUseCoin) {
               Images.drawImage(1657, helpBounds[0], helpBounds[1], 0);
            } else {
               Images.drawImage(1657, helpBounds[0], helpBounds[1] + 5 + Images.getHeight(1656, 0), 0);
            }

            if(selecting) {
               Ui.drawBox(3, buttonBounds[0] - 3, buttonBounds[1] + 2, buttonBounds[2] + 3, buttonBounds[3] + 5);
            } else if(focus == 2) {
               Ui.drawBox(3, helpBounds[0] - 5, helpBounds[1] - 5, helpBounds[2] + 10, helpBounds[3] + 10);
            } else if(focus == 3) {
               Ui.drawBox(3, helpBounds[0] - 5, helpBounds[1] + Images.getHeight(1656, 0), helpBounds[2] + 10, helpBounds[3] + 10);
            }
         } else if(subState == 7) {
            if(mode == 2) {
               drawRecordMsg();
               return;
            }

            int barHeight = Ui.frameHeight(9);
            Ui.drawBar(Ui.x, Ui.y, 9, Ui.width, itemIcons[9], false);
            Ui.drawBox(4, Ui.x, Ui.y + barHeight, Ui.width, Ui.height - barHeight);
            Images.drawImage(1937, buttonBounds[0], buttonBounds[1], 0);
            String group = "autoaddhonest";
            String[] names = new String[]{"autoaddhonest_open", "autoaddhonest_record", "autoaddhonest_usecoin", "autoaddhonest_usegold"};
            byte focus = CommandGroup.getFocus(group);
            if(itemStates[selectedIndex] == 0) {
               Ui.drawBar(CommandGroup.getX(group, names[0]), CommandGroup.getY(group, names[0]), 6, buttonWidth, 2566, selecting || focus != 0);
            } else if(itemStates[selectedIndex] == 1) {
               Ui.drawBar(CommandGroup.getX(group, names[0]), CommandGroup.getY(group, names[0]), 6, buttonWidth, 8082, selecting || focus != 0);
            }

            Ui.drawBar(CommandGroup.getX(group, names[1]), CommandGroup.getY(group, names[1]), 6, buttonWidth, 8080, selecting || focus != 1);
            Gfx.setColor(8321219);
            // The description wraps, matching honestBounds, which is placed below its wrapped
            // height.
            Gfx.drawWrapped(honestText, Ui.x + 5, Ui.y + barHeight + 10, Ui.x + 5, Ui.y + barHeight + 10, Ui.width - 10, Ui.height - 20 - barHeight);
            Images.drawImage(1656, honestBounds[0], honestBounds[1], 0);
            Gfx.drawString(Texts.get(2402, "di_使用铜钱", null), honestBounds[0] + Images.getWidth(1656, 0), honestBounds[1], 0);
            Images.drawImage(1656, honestBounds[0], honestBounds[1] + 5 + Images.getHeight(1656, 0), 0);
            Gfx.drawString(Texts.get(2403, "di_使用黄金", null), honestBounds[0] + Images.getWidth(1656, 0), honestBounds[1] + 5 + Images.getHeight(1656, 0), 0);
            if(honestUseCoin) {
               Images.drawImage(1657, honestBounds[0], honestBounds[1], 0);
            } else {
               Images.drawImage(1657, honestBounds[0], honestBounds[1] + 5 + Images.getHeight(1656, 0), 0);
            }

            if(selecting) {
               Ui.drawBox(3, buttonBounds[0] - 3, buttonBounds[1] + 2, buttonBounds[2] + 3, buttonBounds[3] + 5);
            } else if(focus == 2) {
               Ui.drawBox(3, honestBounds[0] - 5, honestBounds[1] - 5, honestBounds[2] + 10, honestBounds[3] + 10);
            } else if(focus == 3) {
               Ui.drawBox(3, honestBounds[0] - 5, honestBounds[1] + Images.getHeight(1656, 0), honestBounds[2] + 10, honestBounds[3] + 10);
            }
         } else if(subState == 8) {
            if(mode == 2) {
               drawRecordMsg();
               return;
            }

            SweepPanel.draw();
            Images.drawImage(1937, buttonBounds[0], buttonBounds[1], 0);
            if(selecting) {
               Ui.drawBox(3, buttonBounds[0] - 3, buttonBounds[1] + 2, buttonBounds[2] + 3, buttonBounds[3] + 5);
            }
         } else if(subState == 9) {
            if(mode == 2) {
               drawRecordMsg();
               return;
            }

            int barHeight = Ui.frameHeight(9);
            Ui.drawBar(Ui.x, Ui.y, 9, Ui.width, itemIcons[10], false);
            Ui.drawBox(4, Ui.x, Ui.y + barHeight, Ui.width, Ui.height - barHeight);
            Images.drawImage(1937, buttonBounds[0], buttonBounds[1], 0);
            Gfx.setColor(8321219);
            Gfx.drawString(reduceTitle, Ui.x + 5, Ui.y + barHeight + 10, 0);
            Gfx.drawWrapped(reduceDesc, Ui.x + 5, Ui.y + barHeight + 10 + Gfx.fontHeight(), Ui.x + 5, Ui.y + barHeight + 10 + Gfx.fontHeight(), Ui.width - 10, Ui.height - barHeight - 20);
            Images.drawImage(1656, reduceBounds[0], reduceBounds[1], 0);
            Gfx.drawString(Texts.get(2402, "di_使用铜钱", null), reduceBounds[0] + Images.getWidth(1656, 0), reduceBounds[1], 0);
            Images.drawImage(1656, reduceBounds[0], reduceBounds[1] + 5 + Images.getHeight(1656, 0), 0);
            Gfx.drawString(Texts.get(2403, "di_使用黄金", null), reduceBounds[0] + Images.getWidth(1656, 0), reduceBounds[1] + 5 + Images.getHeight(1656, 0), 0);
            if(reduceUseCoin) {
               Images.drawImage(1657, reduceBounds[0], reduceBounds[1], 0);
            } else {
               Images.drawImage(1657, reduceBounds[0], reduceBounds[1] + 5 + Images.getHeight(1656, 0), 0);
            }

            String group = "autocapitulate";
            String[] names = new String[]{"autocapitulate_open", "autocapitulate_record"};
            byte focus = CommandGroup.getFocus(group);
            if(itemStates[selectedIndex] == 0) {
               Ui.drawBar(CommandGroup.getX(group, names[0]), CommandGroup.getY(group, names[0]), 6, buttonWidth, 2566, selecting || focus != 0);
            } else if(itemStates[selectedIndex] == 1) {
               Ui.drawBar(CommandGroup.getX(group, names[0]), CommandGroup.getY(group, names[0]), 6, buttonWidth, 8082, selecting || focus != 0);
            }

            Ui.drawBar(CommandGroup.getX(group, names[1]), CommandGroup.getY(group, names[1]), 6, buttonWidth, 8080, selecting || focus != 1);
            // Shows reduceTarget, including a value not yet sent to the server.
            Ui.drawInputBox(reduceInputBounds[0], reduceInputBounds[1], reduceInputBounds[2], reduceInputBounds[3], "" + reduceTarget, false);
            // Focus 2 is the input box, 3 and 4 the options of the payment pair.
            if(selecting) {
               Ui.drawBox(3, buttonBounds[0] - 3, buttonBounds[1] + 2, buttonBounds[2] + 3, buttonBounds[3] + 5);
            } else if(focus == 2) {
               Ui.drawBox(3, reduceInputBounds[0] - 5, reduceInputBounds[1] - 5, reduceInputBounds[2] + 10, reduceInputBounds[3] + 10);
            } else if(focus == 3) {
               Ui.drawBox(3, reduceBounds[0] - 5, reduceBounds[1] - 5, reduceBounds[2] + 10, reduceBounds[3] + 10);
            } else if(focus == 4) {
               Ui.drawBox(3, reduceBounds[0] - 5, reduceBounds[1] + Images.getHeight(1656, 0), reduceBounds[2] + 10, reduceBounds[3] + 10);
            }
         } else if(subState == 10) {
            if(mode == 2) {
               drawRecordMsg();
               return;
            }

            int barHeight = Ui.frameHeight(9);
            Ui.drawBar(Ui.x, Ui.y, 9, Ui.width, itemIcons[11], false);
            Ui.drawBox(4, Ui.x, Ui.y + barHeight, Ui.width, Ui.height - barHeight);
            Images.drawImage(1937, buttonBounds[0], buttonBounds[1], 0);
            Gfx.setColor(8321219);
            Gfx.drawString(saveDesc, Ui.x + 5, Ui.y + barHeight + 10, 0);
            Images.drawImage(1656, saveBounds[0], saveBounds[1], 0);
            Gfx.drawString(Texts.get(2402, "di_使用铜钱", null), saveBounds[0] + Images.getWidth(1656, 0), saveBounds[1], 0);
            Images.drawImage(1656, saveBounds[0], saveBounds[1] + 5 + Images.getHeight(1656, 0), 0);
            Gfx.drawString(Texts.get(2403, "di_使用黄金", null), saveBounds[0] + Images.getWidth(1656, 0), saveBounds[1] + 5 + Images.getHeight(1656, 0), 0);
            if(saveUseCoin) {
               Images.drawImage(1657, saveBounds[0], saveBounds[1], 0);
            } else {
               Images.drawImage(1657, saveBounds[0], saveBounds[1] + 5 + Images.getHeight(1656, 0), 0);
            }

            String group = "autosave";
            String[] names = new String[]{"autosave_open", "autosave_record", "autosave_usecoin", "autosave_usegold"};
            byte focus = CommandGroup.getFocus(group);
            if(itemStates[selectedIndex] == 0) {
               Ui.drawBar(CommandGroup.getX(group, names[0]), CommandGroup.getY(group, names[0]), 6, buttonWidth, 2566, selecting || focus != 0);
            } else if(itemStates[selectedIndex] == 1) {
               Ui.drawBar(CommandGroup.getX(group, names[0]), CommandGroup.getY(group, names[0]), 6, buttonWidth, 8082, selecting || focus != 0);
            }

            Ui.drawBar(CommandGroup.getX(group, names[1]), CommandGroup.getY(group, names[1]), 6, buttonWidth, 8080, selecting || focus != 1);
            // Focus 2 and 3 are the options of the payment pair.
            if(selecting) {
               Ui.drawBox(3, buttonBounds[0] - 3, buttonBounds[1] + 2, buttonBounds[2] + 3, buttonBounds[3] + 5);
            } else if(focus == 2) {
               Ui.drawBox(3, saveBounds[0] - 5, saveBounds[1] - 5, saveBounds[2] + 10, saveBounds[3] + 10);
            } else if(focus == 3) {
               Ui.drawBox(3, saveBounds[0] - 5, saveBounds[1] + Images.getHeight(1656, 0), saveBounds[2] + 10, saveBounds[3] + 10);
            }
         }
      }

   }

   /**
    * Lays out the main screen after an info reply: places the recharge label beside the hint, fits
    * the tab panel below, adds one tab per labelIcons pair and shows the list tab. It reads
    * upgradeHint and, through buildItemList, itemTypes and itemStates, so parseVipInfo calls it
    * only after storing those.
    */
   private static void layoutMenu() {
      int tabHeight = Ui.frameHeight(8);
      int tabWidth = 40 + 2 * padding;
      int hintHeight = Ui.textHeight(upgradeHint, Ui.width - 20 - tabWidth);
      // The label is right-aligned with a 10-pixel margin and centred on the title line plus hint:
      // with a 12-pixel font, a 24-pixel hint and a 20-pixel tab it sits (12 + 24 - 20) / 2 = 8
      // pixels below the text's top.
      labelBounds = new short[]{(short)(Ui.x + Ui.width - 10 - tabWidth), (short)(Ui.y + Ui.frameHeight(9) + 5 + (Gfx.fontHeight() + hintHeight - tabHeight) / 2), (short)tabWidth, (short)tabHeight};
      // The panel starts 30 pixels plus one font height plus the hint height below the title bar
      // and takes the rest of the frame, leaving 5 pixels at the bottom.
      panelBounds = new short[]{(short)(Ui.x + 5), (short)(Ui.y + Ui.frameHeight(9) + 30 + hintHeight + Gfx.fontHeight()), (short)(Ui.width - 10), (short)(Ui.height - Ui.frameHeight(9) - 35 - hintHeight - Gfx.fontHeight())};
      TabBar.create("VIP_LABLE_MENU");
      TabBar.setBounds("VIP_LABLE_MENU", panelBounds);

      for(int i = 0; i < labelIcons.length; ++i) {
         TabBar.addTab("VIP_LABLE_MENU", labelIcons[i], null);
      }

      // The list tab is shown first and built at once.
      panelType = 0;
      buildItemList();
   }

   /**
    * Linear search returning the first position of value in values, or -1 when absent; callers use
    * the result as an array position.
    */
   private static short indexOf(short value, short[] values) {
      for(short i = 0; i < values.length; ++i) {
         if(value == values[i]) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Rebuilds the function list: one row of two font heights and one icon command for each item
    * type found in displayableTypes. Commands are named by the type's position in itemTypes, the
    * same names update moves each frame and parseItemResult updates. itemTexts, displayableTypes
    * and itemIcons are parallel, so a position found in displayableTypes picks both text and icon.
    */
   public static void buildItemList() {
      itemTexts = new String[]{Texts.get(2445, "di_在聊天频道显示VIP等级", null), Texts.get(2446, "di_一次提高所有将领忠诚", null), Texts.get(2325, "di_一键征收说明", null), Texts.get(2447, "di_自动对将领增加体力", null), Texts.get(2448, "di_自动升级封地已有建筑", null), Texts.get(2449, "di_自动升级玩家科技", null), Texts.get(2450, "di_自动扫荡指定黄巾部队", null), Texts.get(2451, "di_自动治疗封地伤兵", null), Texts.get(2452, "di_自动参加无损闯关", null), Texts.get(2328, "di_定时加忠提示说明", null), Texts.get(2326, "di_自动劝降说明", null), Texts.get(2327, "di_自动营救说明", null)};
      displayableTypes = new short[]{4, 1, 2, 5, 6, 7, 8, 9, 10, 12, 13, 14};
      ItemList.create("VIP_FUNC_ITEMLIST");
      ItemList.setBounds("VIP_FUNC_ITEMLIST", new short[]{(short)(panelBounds[0] + 5), (short)(panelBounds[1] + Ui.frameHeight(8)), (short)(panelBounds[2] - 10), (short)(panelBounds[3] - Ui.frameHeight(8) - 5)});
      CommandGroup.create("VIP_FUNC_COMMAND", true);
      CommandGroup.clear("VIP_FUNC_COMMAND");

      for(int i = 0; i < itemTypes.length; ++i) {
         short textIndex;
         if((textIndex = indexOf(itemTypes[i], displayableTypes)) >= 0) {
            ItemList.addItem("VIP_FUNC_ITEMLIST", 2 * Gfx.fontHeight());
            Commands.defineIcon("VIP_FUNC_COMMANDname" + i, 8, itemIcons[textIndex], itemIcons[textIndex], "", itemWidth);
            // For type 4 with a tier above 0 the icon shows the toggle state, 10100 while off and
            // 10101 while on; itemStates[i] lines up with itemTypes[i] because itemIds fill the
            // front of itemTypes.
            if(itemTypes[i] == 4 && vipTier > 0) {
               if(itemStates[i] == 0) {
                  Commands.setIcons("VIP_FUNC_COMMANDname" + i, (short)10100, (short)10100);
               } else if(itemStates[i] == 1) {
                  Commands.setIcons("VIP_FUNC_COMMANDname" + i, (short)10101, (short)10101);
               }
            }

            // The initial command y is the row's y plus half the tab strip height and one font
            // height below the panel top; update moves it with the scroll offset every frame.
            CommandGroup.add("VIP_FUNC_COMMAND", "VIP_FUNC_COMMANDname" + i, panelBounds[0] + panelBounds[2] - itemWidth - 8, ItemList.getItemY("VIP_FUNC_ITEMLIST", i) + panelBounds[1] + Ui.frameHeight(8) / 2 + Gfx.fontHeight());
         }
      }

   }

   /**
    * Draws the visible rows of the function list inside a clip, with each row's text and a looping
    * effect for features that are on. The previous clip is saved first and restored at the end so
    * later drawing is unaffected.
    */
   private static void drawItemList() {
      ItemList.drawScrollBar("VIP_FUNC_ITEMLIST", panelBounds[0] + panelBounds[2] - 5, panelBounds[1] + Ui.frameHeight(8), panelBounds[3] - Ui.frameHeight(8));
      int[] clip = Gfx.getClip();
      // The clip height is element 3 of the list state.
      Gfx.setClip(panelBounds[0] + 5, panelBounds[1] + Ui.frameHeight(8), panelBounds[2] - 10, ItemList.getState("VIP_FUNC_ITEMLIST")[3]);
      short scroll = ItemList.getState("VIP_FUNC_ITEMLIST")[4];
      // Commands are disabled while focus is on the recharge label or the top-right button.
      CommandGroup.setEnabled("VIP_FUNC_COMMAND", !pressed && !selecting, false);

      for(int i = 0; i < ItemList.getItemCount("VIP_FUNC_ITEMLIST"); ++i) {
         int itemY;
         // only rows inside the visible area are drawn
         if((itemY = ItemList.getItemY("VIP_FUNC_ITEMLIST", i)) + 2 * Gfx.fontHeight() - scroll >= 0 && itemY - scroll <= panelBounds[1] + panelBounds[3]) {
            // The row box leaves room on the right for the command button: panel width minus
            // itemWidth minus 18.
            Ui.drawBox(5, panelBounds[0] + 5, panelBounds[1] + Ui.frameHeight(8) + itemY - scroll, panelBounds[2] - 18 - itemWidth, 2 * Gfx.fontHeight());
            short textIndex;
            if((textIndex = indexOf(itemTypes[i], displayableTypes)) >= 0) {
               // Text too wide for one line is split after a character count of (panel width -
               // itemWidth) / font height, for example (230 - 80) / 15 = 10, and the rest goes on
               // the second line.
               if(Gfx.stringWidth(itemTexts[textIndex]) > panelBounds[2] - 18 - itemWidth) {
                  int split = (panelBounds[2] - itemWidth) / Gfx.fontHeight();
                  Gfx.drawString(itemTexts[textIndex].substring(0, split), panelBounds[0] + 10, panelBounds[1] + Ui.frameHeight(8) + itemY - scroll, 0);
                  Gfx.drawString(itemTexts[textIndex].substring(split, itemTexts[textIndex].length()), panelBounds[0] + 10, panelBounds[1] + Ui.frameHeight(8) + itemY - scroll + Gfx.fontHeight(), 0);
               } else if(itemTypes[i] == 4 && vipTier > 0) {
                  if(itemStates[i] == 0) {
                     Gfx.drawString(Texts.get(2445, "di_在聊天频道显示VIP等级", null), panelBounds[0] + 5, panelBounds[1] + Ui.frameHeight(8) + itemY - scroll + Gfx.fontHeight() / 2, 0);
                  } else if(itemStates[i] == 1) {
                     Gfx.drawString(Texts.get(2453, "di_在聊天频道隐藏VIP等级", null), panelBounds[0] + 5, panelBounds[1] + Ui.frameHeight(8) + itemY - scroll + Gfx.fontHeight() / 2, 0);
                  }
               } else {
                  Gfx.drawString(itemTexts[textIndex], panelBounds[0] + 5, panelBounds[1] + Ui.frameHeight(8) + itemY - scroll + Gfx.fontHeight() / 2, 0);
               }

               // Rewrites selectedIndex as a side effect; each feature that is on gets an effect
               // named after its row, created, placed, drawn and stepped every frame.
               if((selectedIndex = indexOf(itemTypes[i], itemIds)) >= 0 && itemStates[selectedIndex] == 1) {
                  String effect;
                  Images.createEffect(effect = "vipItemOpen_showEffect" + i, 8111, panelBounds[0] + panelBounds[2] - Images.getWidth(8111, 0) + 35, panelBounds[1] + Ui.frameHeight(8) / 2 + itemY - scroll + Gfx.fontHeight() + 9);
                  Images.setEffectFrames(effect, 0, -1);
                  Images.setEffectPosition(effect, panelBounds[0] + panelBounds[2] - Images.getWidth(8111, 0) + 35, panelBounds[1] + Ui.frameHeight(8) / 2 + itemY - scroll + Gfx.fontHeight() + 9);
                  Images.drawEffect(effect);
                  Images.updateEffect(effect, 0);
               }
            }
         }
      }

      Gfx.setClip(clip[0], clip[1], clip[2], clip[3]);
   }

   /**
    * Draws the tier descriptions scrolled by element 5 of the panel state: the current tier header
    * and lines, then, when nextVipTier is not -1, a header for tier vipTier + 1 and its lines.
    * Each Gfx.drawWrapped call returns the y after its text, which becomes the start of the next
    * call.
    */
   private static void drawInfoPanel() {
      ScrollPanel.drawScrollBar("Vip_CurNext_FuncDesc_Infopanel", panelBounds[0] + panelBounds[2] - 5, panelBounds[1] + Ui.frameHeight(8), panelBounds[3] - Ui.frameHeight(8) - 5);
      short scroll = ScrollPanel.getState("Vip_CurNext_FuncDesc_Infopanel")[5];
      int top = infoBounds[1] + 2 - scroll;
      Gfx.setColor(3328089);
      // Headers use color 3328089 and body lines use the screen's text color, switched before and
      // after each header.
      int lineY = Gfx.drawWrapped(vipTier == 0 ? "【" + Texts.get(2330, "di_普通会员", null) + "】" : "【VIP" + vipTier + "】", infoBounds[0], top, infoBounds[0], infoBounds[1], infoBounds[2], infoBounds[3]);
      Gfx.setColor(8321219);

      for(int i = 0; i < currentDesc.length; ++i) {
         lineY = Gfx.drawWrapped(currentDesc[i], infoBounds[0], lineY, infoBounds[0], infoBounds[1], infoBounds[2], infoBounds[3]);
      }

      if(nextVipTier != -1) {
         Gfx.setColor(3328089);
         int nextLineY = Gfx.drawWrapped("【VIP" + (vipTier + 1) + "】", infoBounds[0], lineY, infoBounds[0], infoBounds[1], infoBounds[2], infoBounds[3]);
         Gfx.setColor(8321219);

         for(int i = 0; i < nextDesc.length; ++i) {
            nextLineY = Gfx.drawWrapped(nextDesc[i], infoBounds[0], nextLineY, infoBounds[0], infoBounds[1], infoBounds[2], infoBounds[3]);
         }
      }

   }

   /**
    * Handles the one-add screen and returns 0 when its return button is activated, else -1. The
    * coin choice sends the request only if the player's coins cover coinCost; the gold choice
    * checks GoldStats against goldCost and otherwise opens a dialog with purchaseResult 3, which
    * update turns into the recharge screen once the dialog is dismissed. The focus loop through
    * the top-right button matches the collect screen.
    */
   private static int handleOneAdd() {
      String group = "oneaddhonest";
      if(selecting) {
         if(Input.isPressed(1)) {
            Input.clear();
            selecting = false;
            if(CommandGroup.getFocus(group) == 0) {
               CommandGroup.setFocus(group, CommandGroup.size(group) - 1);
            }
         } else if(Input.isPressed(2)) {
            Input.clear();
            selecting = false;
            if(CommandGroup.getFocus(group) == CommandGroup.size(group) - 1) {
               CommandGroup.setFocus(group, 0);
            }
         }
      } else {
         byte focus;
         if((focus = CommandGroup.getFocus(group)) == CommandGroup.size(group) - 1) {
            if(Input.isPressed(2)) {
               Input.clear();
               selecting = true;
               return -1;
            }
         } else if(focus == 0 && Input.isPressed(1)) {
            Input.clear();
            selecting = true;
            return -1;
         }
      }

      String command = CommandGroup.handleInput(group, 3);
      String[] names = new String[]{"oneadd_coin", "oneadd_gold", "oneadd_return"};
      if(command.endsWith("2")) {
         selecting = false;
         String name = command.substring(0, command.length() - 1);

         for(int i = 0; i < names.length; ++i) {
            if(name.equals(names[i])) {
               if(i == 0) {
                  if(PlayerInfo.getCoins() >= coinCost) {
                     // The last argument picks the currency: 0 here for coins, 1 below for gold.
                     LoyaltyRequest.send(0L, 2, 0, 0);
                     Ui.showWaiting(Texts.get(1200, "di_联网增加忠诚", null));
                     purchaseResult = 1;
                  } else {
                     Ui.showMessage(Texts.get(201, "di_提示铜钱不足", null));
                     // 2 records the coin shortfall; only 3 changes what the dialog handling in
                     // update does.
                     purchaseResult = 2;
                  }
               } else if(i == 1) {
                  if(GoldStats.getGold() >= goldCost) {
                     LoyaltyRequest.send(0L, 2, 0, 1);
                     Ui.showWaiting(Texts.get(1200, "di_联网增加忠诚", null));
                     purchaseResult = 1;
                  } else {
                     // The dialog is flagged shown so update routes the next frames to its result
                     // handling.
                     Ui.setDialogShown(true);
                     Ui.showDialog(Texts.get(2416, "di_黄金不足前往充值", null), 0);
                     purchaseResult = 3;
                  }
               } else if(i == 2) {
                  Input.clear();
                  return 0;
               }
            }
         }
      }

      return -1;
   }

   /**
    * Handles scrolling of the record list: at scroll offset 0, code 1 moves focus to the top-right
    * button and code 2 takes it off, and any scroll takes it off. It always returns -1; leaving
    * the list is handled in update through mode.
    */
   private static int handleRecordMsg() {
      String panel = "VIP_Record_Msg";
      if(ScrollPanel.getState("VIP_Record_Msg")[5] == 0) {
         if(Input.isPressed(1)) {
            selecting = true;
            Input.clear();
         } else if(Input.isPressed(2)) {
            selecting = false;
         }
      }

      ScrollPanel.handleInput(panel, 3);
      if(ScrollPanel.getState(panel)[5] > 0) {
         selecting = false;
      }

      return -1;
   }

   /**
    * Draws the record list under a fixed title bar, each wrapped line starting where the previous
    * one ended and the whole block shifted by the scroll offset.
    */
   private static void drawRecordMsg() {
      Gfx.setColor(8321219);
      int barHeight = Ui.frameHeight(9);
      Ui.drawBar(Ui.x, Ui.y, 9, Ui.width, 8080, false);
      Ui.drawBox(4, Ui.x, Ui.y + barHeight, Ui.width, Ui.height - Ui.frameHeight(9));
      Images.drawImage(1937, buttonBounds[0], buttonBounds[1], 0);
      if(selecting) {
         Ui.drawBox(3, buttonBounds[0] - 3, buttonBounds[1] + 2, buttonBounds[2] + 3, buttonBounds[3] + 5);
      }

      String panel = "VIP_Record_Msg";
      ScrollPanel.drawScrollBar("VIP_Record_Msg", Ui.x + Ui.width - 10, Ui.y + barHeight + 5, Ui.height - barHeight - 10);
      int top = Ui.y + barHeight + 5;
      int lineY = top - ScrollPanel.getState(panel)[5];

      for(int i = 0; i < recordLines.length; ++i) {
         lineY = Gfx.drawWrapped(recordLines[i], Ui.x + 5, lineY, Ui.x + 5, top, Ui.width - 15, Ui.height - barHeight - 10);
      }

   }

   /**
    * Lays out buildNames as a centred grid of itemWidth buttons: as many columns as fit at
    * itemWidth plus 10 each, rows rounded up. For a 240-pixel frame, 230 / 90 = 2 columns, so 5
    * names need 3 rows; the column gap is (230 - 160) / 3 = 23 and the first column starts (230 -
    * 160 - 23) / 2 = 23 pixels in. Command names are the group plus "name" plus the entry's
    * position, which drawBuilds relies on.
    */
   private static void layoutBuilds() {
      colCount = (Ui.width - 10) / (itemWidth + 10);
      rowCount = buildNames.length / colCount;
      if(buildNames.length % colCount != 0) {
         ++rowCount;
      }

      colGap = (Ui.width - 10 - colCount * itemWidth) / (colCount + 1);
      // The row gap spreads the rows evenly over the frame below the title bar and a 20-pixel top
      // margin.
      rowGap = (Ui.height - Ui.frameHeight(9) - 20 - rowCount * rowHeight) / (rowCount + 1);
      String group = "build_cmdNm";
      CommandGroup.create("build_cmdNm", true);
      CommandGroup.clear(group);
      int x = Ui.x + 5 + (Ui.width - 10 - colCount * itemWidth - (colCount - 1) * colGap) / 2;
      int y = Ui.y + Ui.frameHeight(9) + 20;

      for(int row = 0; row < rowCount; ++row) {
         for(int col = 0; col < colCount; ++col) {
            // The last row may be partial; the position check stops at the last name.
            if(row * colCount + col < buildNames.length) {
               Commands.define(group + "name" + (row * colCount + col), itemWidth, rowHeight);
               CommandGroup.add(group, group + "name" + (row * colCount + col), x, y);
               x += colGap + itemWidth;
            }
         }

         // Each row restarts at the same left edge computed before the loop.
         x = Ui.x + 5 + (Ui.width - 10 - colCount * itemWidth - (colCount - 1) * colGap) / 2;
         y += rowGap + rowHeight;
      }

   }

   /**
    * Draws each building button at the position stored in its command with its name centred; the
    * last drawTextBar argument is false only for the focused entry while focus is not on the
    * top-right button.
    */
   private static void drawBuilds() {
      Ui.drawBar(Ui.x, Ui.y, 9, Ui.width, 8062, false);
      Ui.drawBox(4, Ui.x, Ui.y + Ui.frameHeight(9), Ui.width, Ui.height - Ui.frameHeight(9));
      Images.drawImage(1937, buttonBounds[0], buttonBounds[1], 0);
      if(selecting) {
         Ui.drawBox(3, buttonBounds[0] - 3, buttonBounds[1] + 2, buttonBounds[2] + 3, buttonBounds[3] + 5);
      }

      String group = "build_cmdNm";
      byte focus = CommandGroup.getFocus("build_cmdNm");

      for(int i = 0; i < buildNames.length; ++i) {
         String name = group + "name" + i;
         int x = CommandGroup.getX(group, name);
         int y = CommandGroup.getY(group, name);
         Ui.drawTextBar(x, y, 6, itemWidth, "", selecting || i != focus);
         Gfx.setColor(8321219);
         Gfx.drawString(buildNames[i], x + (itemWidth - Gfx.stringWidth(buildNames[i])) / 2, y + (rowHeight - Gfx.fontHeight()) / 2, 0);
      }

   }

   /**
    * Lays out techNames two per row in a scroll panel named like its command group. The column gap
    * is a third of the space left after two buttons, or 0 when none is left; rows round up, so 5
    * or 6 names both give 3 rows. The content height is the row count times one button plus one
    * gap, which sets how far the panel scrolls.
    */
   private static void layoutTechs() {
      String group = "tech_cmdNm";
      techColGap = (techColGap = (Ui.width - 10 - 2 * itemWidth) / 3) > 0 ? techColGap : 0;
      techRows = techNames.length / 2;
      if(techNames.length % 2 != 0) {
         ++techRows;
      }

      techRowGap = (Ui.height - Ui.frameHeight(9) - techRows * rowHeight) / (techRows + 1);
      // The row gap that reaches this layout and handleTechChoice is one title-bar height.
      techRowGap = Ui.frameHeight(9);
      int x = Ui.x + 5 + (Ui.width - 10 - 2 * itemWidth - techColGap) / 2;
      int y = Ui.y + Ui.frameHeight(9) + techRowGap;
      int contentHeight = (rowHeight + techRowGap) * techRows;
      CommandGroup.create(group, true);
      CommandGroup.clear(group);

      // two buttons per row
      for(int i = 0; i < techNames.length; ++i) {
         Commands.define(group + "name" + i, itemWidth, rowHeight);
         CommandGroup.add(group, group + "name" + i, x, y);
         // For 5 names the buttons fill row 0 with entries 0 and 1, row 1 with 2 and 3, and row 2
         // with 4 alone.
         if((i + 1) % 2 == 0) {
            x = Ui.x + 5 + (Ui.width - 10 - 2 * itemWidth - techColGap) / 2;
            y += rowHeight + techRowGap;
         } else {
            x += itemWidth + techColGap;
         }
      }

      // The scroll area spans the frame below the title bar with a 5-pixel margin on each side.
      techBounds = new short[]{(short)(Ui.x + 5), (short)(Ui.y + Ui.frameHeight(9) + 5), (short)(Ui.width - 10), (short)(Ui.height - Ui.frameHeight(9) - 10)};
      ScrollPanel.create(group);
      ScrollPanel.setBounds(group, techBounds);
      ScrollPanel.setContentSize(group, techBounds[2], contentHeight);
   }

   /**
    * Handles the technology picker each frame and returns the activated position, or -1. From the
    * top-right button code 2 lands on entry 0; from entry 0 code 1 goes to the button; at the last
    * entry a press or hold of code 2 keeps focus there and is cleared. After the panel handles
    * scrolling, every button is moved to its grid place minus the scroll offset, matching
    * layoutTechs at offset 0.
    */
   private static int handleTechChoice() {
      String group = "tech_cmdNm";
      if(selecting) {
         if(Input.isPressed(2)) {
            CommandGroup.setFocus(group, 0);
            Input.clear();
            selecting = false;
         }
      } else {
         byte focus;
         if((focus = CommandGroup.getFocus(group)) == 0 && Input.isPressed(1)) {
            Input.clear();
            selecting = true;
         } else if(focus == CommandGroup.size(group) - 1) {
            if(Input.isPressed(2)) {
               CommandGroup.setFocus(group, CommandGroup.size(group) - 1);
               Input.clear();
            } else if(Input.isHeld(2)) {
               CommandGroup.setFocus(group, CommandGroup.size(group) - 1);
               Input.clear();
            }
         }
      }

      ScrollPanel.handleInput(group, 3);
      short scroll = ScrollPanel.getState(group)[5];
      int x = Ui.x + 5 + (Ui.width - 10 - 2 * itemWidth - techColGap) / 2;
      int y = Ui.y + Ui.frameHeight(9) + techRowGap - scroll;

      for(int i = 0; i < techNames.length; ++i) {
         CommandGroup.move(group, group + "name" + i, x, y);
         if((i + 1) % 2 == 0) {
            x = Ui.x + 5 + (Ui.width - 10 - 2 * itemWidth - techColGap) / 2;
            y += rowHeight + techRowGap;
         } else {
            x += itemWidth + techColGap;
         }
      }

      // The activated position equals the entry in techNames, since layoutTechs adds one command
      // per name in order.
      if(CommandGroup.handleInput(group, 3).endsWith("2")) {
         return CommandGroup.getFocus(group);
      } else {
         return -1;
      }
   }

   /**
    * Draws the technology buttons at their current command positions, clipped to techBounds with
    * the previous clip restored, each name centred on its button.
    */
   private static void drawTechs() {
      Ui.drawBar(Ui.x, Ui.y, 9, Ui.width, 8063, false);
      Ui.drawBox(4, Ui.x, Ui.y + Ui.frameHeight(9), Ui.width, Ui.height - Ui.frameHeight(9));
      Images.drawImage(1937, buttonBounds[0], buttonBounds[1], 0);
      if(selecting) {
         Ui.drawBox(3, buttonBounds[0] - 3, buttonBounds[1] + 2, buttonBounds[2] + 3, buttonBounds[3] + 5);
      }

      String group = "tech_cmdNm";
      ScrollPanel.drawScrollBar("tech_cmdNm", techBounds[0] + techBounds[2] - 5, techBounds[1], techBounds[3]);
      int[] clip = Gfx.getClip();
      Gfx.setClip(techBounds[0], techBounds[1], techBounds[2], techBounds[3]);
      ScrollPanel.getState(group);
      byte focus = CommandGroup.getFocus(group);

      for(int i = 0; i < techNames.length; ++i) {
         String name = group + "name" + i;
         int x = CommandGroup.getX(group, name);
         int y = CommandGroup.getY(group, name);
         Ui.drawTextBar(x, y, 6, itemWidth, "", selecting || focus != i);
         Gfx.setColor(8321219);
         Gfx.drawString(techNames[i], x + (itemWidth - Gfx.stringWidth(techNames[i])) / 2, y + (Ui.frameHeight(6) - Gfx.fontHeight()) / 2, 0);
      }

      Gfx.setClip(clip[0], clip[1], clip[2], clip[3]);
   }

   /**
    * Builds an empty packet under the given name and sends its bytes with message id 25120; the
    * packet is released right after its bytes are taken.
    */
   private static void requestVipInfo(short messageId, String name) {
      Packet.create(name);
      byte[] data = Packet.toBytes(name);
      Packet.release(name);
      Network.send((short)25120, data);
   }

   /**
    * Reads the info reply in a fixed order: status, trial level and time, tier, gold difference,
    * next tier, gold total, then counted lists of usable items (id, parameter, state), locked
    * items (id, parameter), and current and next descriptions. A status of -1 shows the error
    * string and changes nothing else. On success it merges both item lists into itemTypes, builds
    * the upgrade hint, switches the clock to screen 83, resets to the main screen and lays it out;
    * layoutMenu runs last because it reads everything stored before it.
    */
   public static void parseVipInfo(String packet) {
      if((readStatus = Packet.readByte(packet)) == -1) {
         Ui.showMessage(Packet.readString(packet));
      } else {
         vipLevel = Packet.readByte(packet);
         vipRemaining = Packet.readLong(packet);
         vipTier = Packet.readByte(packet);
         // A negative difference is stored as 0.
         if((vipGoldDiff = Packet.readLong(packet)) < 0L) {
            vipGoldDiff = 0L;
         }

         nextVipTier = Packet.readByte(packet);
         vipGoldTotal = Packet.readLong(packet);
         short itemCount;
         itemIds = new short[itemCount = Packet.readShort(packet)];
         itemParams = new short[itemCount];
         itemStates = new byte[itemCount];

         for(int i = 0; i < itemCount; ++i) {
            itemIds[i] = Packet.readShort(packet);
            itemParams[i] = Packet.readShort(packet);
            itemStates[i] = Packet.readByte(packet);
         }

         short vipItemCount;
         vipItemIds = new short[vipItemCount = Packet.readShort(packet)];
         vipItemParams = new short[vipItemCount];

         for(int i = 0; i < vipItemCount; ++i) {
            vipItemIds[i] = Packet.readShort(packet);
            vipItemParams[i] = Packet.readShort(packet);
         }

         short currentCount;
         currentDesc = new String[currentCount = Packet.readShort(packet)];
         descCur = new String[currentCount];

         for(int i = 0; i < currentCount; ++i) {
            descCur[i] = Packet.readString(packet);
            currentDesc[i] = descCur[i];
         }

         short nextCount;
         nextDesc = new String[nextCount = Packet.readShort(packet)];
         descNext = new String[nextCount];

         for(int i = 0; i < nextCount; ++i) {
            descNext[i] = Packet.readString(packet);
            nextDesc[i] = descNext[i];
         }

         // regular items first, then the ones that need a higher VIP level
         itemTypes = new short[itemCount + vipItemCount];

         for(int i = 0; i < itemCount; ++i) {
            itemTypes[i] = itemIds[i];
         }

         for(int i = 0; i < vipItemCount; ++i) {
            itemTypes[itemCount + i] = vipItemIds[i];
         }

         String vipName = "VIP" + vipTier;
         if(nextVipTier <= 0) {
            upgradeHint = "";
         } else {
            // The hint's gold amount is vipGoldTotal minus vipGoldDiff, so 500 and 200 give "300",
            // with nextVipTier as the level.
            upgradeHint = Texts.get(2334, "re_再充值升级VIP", new String[][]{{"黄金", "" + (vipGoldTotal - vipGoldDiff)}, {"等级", "" + nextVipTier}});
         }

         // The return screen is recorded unless startFetch was given 2.
         if(connState != 2) {
            Clock.setReturnScreen(Clock.getScreen());
         }

         Clock.setScreen(83);
         // Every reply resets to the main screen, including a refetch started by the trial
         // countdown.
         state = 0;
         mode = 0;
         layoutMenu();
         // Hides the waiting dialog shown by startFetch or by a refetch.
         Ui.setDialogShown(false);
      }
   }

   /**
    * Sends a detail request for one item type with message id 25121 under a packet name that
    * includes the type.
    */
   private static void requestVipItem(short itemId) {
      String name;
      Packet.create(name = "reqvipItem" + itemId);
      Packet.writeShort(name, itemId);
      byte[] data = Packet.toBytes(name);
      Packet.release(name);
      Network.send((short)25121, data);
   }

   /**
    * Reads the detail reply for one item type and opens its screen: each branch stores the type's
    * settings, updates its itemStates entry, sets state 1 and the matching subState, and defines
    * that screen's commands and bounds. Status -1 shows the error instead. Commands are added in a
    * fixed order that the focus positions in update and render depend on; on the type 5 screen 0
    * is open, 1 record and 2 the input box.
    */
   public static void parseVipItem(String packet) {
      if(Packet.readByte(packet) == -1) {
         Ui.showMessage(Packet.readString(packet));
      } else {
         short itemId;
         if((itemId = Packet.readShort(packet)) == 1) {
            oneAddText = Packet.readString(packet);
            coinCost = Packet.readLong(packet);
            goldCost = Packet.readLong(packet);
            // Two more longs in the type 1 reply are read and dropped so the read position stays
            // in step.
            Packet.readLong(packet);
            Packet.readLong(packet);
            state = 1;
            subState = 0;
            String group = "oneaddhonest";
            String[] names = new String[]{"oneadd_coin", "oneadd_gold", "oneadd_return"};
            CommandGroup.create(group, true);
            CommandGroup.clear(group);
            Commands.define(names[0], itemWidth, rowHeight);
            CommandGroup.add(group, names[0], Ui.x + 5, Ui.y + Ui.height - rowHeight - 4);
            Commands.define(names[1], itemWidth, rowHeight);
            // The three one-add buttons share the bottom row: left, centred and right.
            CommandGroup.add(group, names[1], Ui.x + (Ui.width - itemWidth) / 2, Ui.y + Ui.height - rowHeight - 4);
            Commands.define(names[2], buttonWidth, rowHeight);
            CommandGroup.add(group, names[2], Ui.x + Ui.width - 5 - buttonWidth, Ui.y + Ui.height - rowHeight - 4);
            selecting = false;
            mode = 0;
            purchaseResult = 0;
            Ui.setDialogShown(false);
         } else if(itemId == 12) {
            byte enabled = Packet.readByte(packet);
            byte payMode = Packet.readByte(packet);
            short index = indexOf((short)12, itemIds);
            itemStates[index] = enabled;
            // Pay mode 0 means coins; sendItemSwitch writes the same coding back.
            honestUseCoin = payMode == 0;
            state = 1;
            subState = 7;
            String group = "autoaddhonest";
            String[] names = new String[]{"autoaddhonest_open", "autoaddhonest_record", "autoaddhonest_usecoin", "autoaddhonest_usegold"};
            CommandGroup.create(group, true);
            CommandGroup.clear(group);
            Commands.define(names[0], buttonWidth, rowHeight);
            CommandGroup.add(group, names[0], Ui.x + 5, Ui.y + Ui.height - 4 - rowHeight);
            Commands.define(names[1], buttonWidth, rowHeight);
            CommandGroup.add(group, names[1], Ui.x + Ui.width - 5 - buttonWidth, Ui.y + Ui.height - 4 - rowHeight);
            int textHeight = Ui.textHeight(honestText, Ui.width - 10);
            // The payment pair sits 20 pixels below the wrapped description and is as wide as the
            // radio image plus 5 plus the coin text.
            honestBounds = new short[]{(short)(Ui.x + 10), (short)(Ui.y + Ui.frameHeight(9) + 20 + textHeight), (short)(Images.getWidth(1656, 0) + 5 + Gfx.stringWidth(Texts.get(2402, "di_使用铜钱", null))), (short)Images.getHeight(1656, 0)};
            Commands.define(names[2], (int)honestBounds[2], (int)honestBounds[3]);
            CommandGroup.add(group, names[2], honestBounds[0], honestBounds[1]);
            Commands.define(names[3], (int)honestBounds[2], (int)honestBounds[3]);
            CommandGroup.add(group, names[3], honestBounds[0], honestBounds[1] + 5 + Images.getHeight(1656, 0));
            mode = 0;
            Ui.setDialogShown(false);
         } else if(itemId == 5) {
            byte enabled = Packet.readByte(packet);
            powerTarget = Packet.readShort(packet);
            short index = indexOf((short)5, itemIds);
            itemStates[index] = enabled;
            state = 1;
            subState = 2;
            String group = "autoaddpower";
            String[] names = new String[]{"autoap_open", "autoap_record", "autoap_input"};
            // The input box is as wide as a three-character sample, right after powerText on the
            // first text line.
            powerBounds = new short[]{(short)(Ui.x + 5 + Gfx.stringWidth(powerText)), (short)(Ui.y + Ui.frameHeight(9) + 10), (short)Gfx.stringWidth("三个字"), (short)Gfx.fontHeight()};
            CommandGroup.create(group, true);
            CommandGroup.clear(group);
            Commands.define(names[0], buttonWidth, rowHeight);
            CommandGroup.add(group, names[0], Ui.x + 5, Ui.y + Ui.height - 4 - rowHeight);
            Commands.define(names[1], buttonWidth, rowHeight);
            CommandGroup.add(group, names[1], Ui.x + Ui.width - 5 - buttonWidth, Ui.y + Ui.height - 4 - rowHeight);
            Commands.define(names[2], (int)powerBounds[2], (int)powerBounds[3]);
            CommandGroup.add(group, names[2], powerBounds[0], powerBounds[1]);
            selecting = false;
            mode = 0;
            Ui.setDialogShown(false);
         } else if(itemId == 6) {
            byte buildId = Packet.readByte(packet);
            byte order = Packet.readByte(packet);
            byte enabled = Packet.readByte(packet);
            buildChoice = 0;
            byte buildCount;
            (buildNames = new String[(buildCount = Packet.readByte(packet)) + 1])[0] = Texts.get(2335, "di_不需优先", null);
            (buildIds = new int[buildCount + 1])[0] = -1;

            // Entry 0 is the no-priority choice with id -1 and server entries follow from 1; the
            // one matching the stored id becomes buildChoice, so id 3 among ids {-1, 7, 3} gives
            // choice 2, and with no match the choice stays 0.
            for(int i = 1; i <= buildCount; ++i) {
               buildIds[i] = Packet.readInt(packet);
               buildNames[i] = Packet.readString(packet);
               if(buildIds[i] == buildId) {
                  buildChoice = (byte)i;
               }
            }

            short index = indexOf((short)6, itemIds);
            itemStates[index] = enabled;
            priorityOrder = order;
            state = 1;
            subState = 3;
            String group = "autoaffairs";
            String[] names = new String[]{"autoaffair_open", "autoaffair_record", "autoaffair_choosebuild", "autoaffair_low_first", "autoaffair_high_first"};
            CommandGroup.create(group, true);
            CommandGroup.clear(group);
            Commands.define(names[0], buttonWidth, rowHeight);
            CommandGroup.add(group, names[0], Ui.x + 5, Ui.y + Ui.height - 4 - rowHeight);
            Commands.define(names[1], buttonWidth, rowHeight);
            CommandGroup.add(group, names[1], Ui.x + Ui.width - 5 - buttonWidth, Ui.y + Ui.height - 4 - rowHeight);
            Commands.define(names[2], itemWidth, rowHeight);
            int chooseX;
            int chooseY;
            // the choose button goes behind the hint, or below it when the hint is too wide
            if(Gfx.stringWidth(buildHint) > Ui.width - 10 - itemWidth) {
               // In the wide case the button is centred and placed below the whole wrapped hint
               // plus 15 pixels; in the narrow case it is 15 pixels under the title bar, so a
               // 20-pixel title bar puts it at Ui.y + 35.
               chooseX = (Ui.width - itemWidth) / 2;
               chooseY = Ui.y + Ui.frameHeight(9) + 15 + Ui.textHeight(buildHint, Ui.width - 10);
            } else {
               chooseX = Ui.x + 5 + Gfx.stringWidth(buildHint);
               chooseY = Ui.y + Ui.frameHeight(9) + 15;
            }

            CommandGroup.add(group, names[2], chooseX, chooseY);
            // The priority pair sits 5 pixels below the choose button plus the wrapped priority
            // hint.
            priorityBounds = new short[]{(short)(Ui.x + 10), (short)(chooseY + Ui.frameHeight(6) + 5 + Ui.textHeight(priorityHint, Ui.width - 10)), (short)(Images.getWidth(1656, 0) + Gfx.stringWidth(Texts.get(2408, "di_优先低等级建筑", null)) + 5), (short)Images.getHeight(1656, 0)};
            Commands.define(names[3], (int)priorityBounds[2], (int)priorityBounds[3]);
            CommandGroup.add(group, names[3], priorityBounds[0], priorityBounds[1]);
            Commands.define(names[4], (int)priorityBounds[2], (int)priorityBounds[3]);
            CommandGroup.add(group, names[4], priorityBounds[0], priorityBounds[1] + 5 + Images.getHeight(1656, 0));
            Texts.get(2335, "di_不需优先", null);
            selecting = false;
            Ui.setDialogShown(false);
         } else if(itemId == 7) {
            byte techId = Packet.readByte(packet);
            byte lowFirst = Packet.readByte(packet);
            byte payMode = Packet.readByte(packet);
            byte enabled = Packet.readByte(packet);
            byte techCount;
            techNames = new String[(techCount = Packet.readByte(packet)) + 1];
            techNames[0] = Texts.get(2335, "di_不需优先", null);
            (techIds = new int[techCount + 1])[0] = -1;
            // Starts at the no-priority entry and moves to the server's stored technology when its
            // id is found below.
            techChoice = 0;

            for(int i = 1; i <= techCount; ++i) {
               techIds[i] = Packet.readInt(packet);
               techNames[i] = Packet.readString(packet);
               if(techIds[i] == techId) {
                  techChoice = (byte)i;
               }
            }

            techLowFirst = lowFirst;
            techPayMode = payMode;
            short index = indexOf((short)7, itemIds);
            itemStates[index] = enabled;
            state = 1;
            subState = 4;
            String group = "autotech";
            String[] names = new String[]{"autotech_open", "autotech_record", "autotech_choosebuild", "autotech_low_first", "autotech_high_first", "autotech_usecoin", "autotech_usegold"};
            CommandGroup.create(group, true);
            CommandGroup.clear(group);
            Commands.define(names[0], buttonWidth, rowHeight);
            CommandGroup.add(group, names[0], Ui.x + 5, Ui.y + Ui.height - 4 - rowHeight);
            Commands.define(names[1], buttonWidth, rowHeight);
            CommandGroup.add(group, names[1], Ui.x + Ui.width - 5 - buttonWidth, Ui.y + Ui.height - 4 - rowHeight);
            Commands.define(names[2], itemWidth, rowHeight);
            int chooseX;
            int chooseY;
            if(Gfx.stringWidth(techHint) > Ui.width - 10 - itemWidth) {
               chooseX = (Ui.width - itemWidth) / 2;
               chooseY = Ui.y + Ui.frameHeight(9) + 15 + Ui.textHeight(techHint, Ui.width - 10);
            } else {
               chooseX = Ui.x + 5 + Gfx.stringWidth(techHint);
               chooseY = Ui.y + Ui.frameHeight(9) + 15;
            }

            CommandGroup.add(group, names[2], chooseX, chooseY);
            techLowBounds = new short[]{(short)(Ui.x + 10), (short)(chooseY + Ui.frameHeight(6) + 5 + Ui.textHeight(techPriorityHint, Ui.width - 10)), (short)(Images.getWidth(1656, 0) + 5 + Gfx.stringWidth(Texts.get(2411, "di_优先低等级科技", null))), (short)Images.getHeight(1656, 0)};
            Commands.define(names[3], (int)techLowBounds[2], (int)techLowBounds[3]);
            CommandGroup.add(group, names[3], techLowBounds[0], techLowBounds[1]);
            Commands.define(names[4], (int)techLowBounds[2], (int)techLowBounds[3]);
            CommandGroup.add(group, names[4], techLowBounds[0], techLowBounds[1] + 5 + Images.getHeight(1656, 0));
            // The payment pair sits below the priority pair, leaving room for both radio images,
            // one caption line and 15 pixels of gaps.
            techPayBounds = new short[]{techLowBounds[0], (short)(techLowBounds[1] + 15 + 2 * Images.getHeight(1656, 0) + Gfx.fontHeight()), (short)(Images.getWidth(1656, 0) + 5 + Gfx.stringWidth(Texts.get(2414, "di_使用铜钱或白银", null))), techLowBounds[3]};
            Commands.define(names[5], (int)techPayBounds[2], (int)techPayBounds[3]);
            CommandGroup.add(group, names[5], techPayBounds[0], techPayBounds[1]);
            Commands.define(names[6], (int)techPayBounds[2], (int)techPayBounds[3]);
            CommandGroup.add(group, names[6], techPayBounds[0], techPayBounds[1] + 5 + Images.getHeight(1656, 0));
            Ui.setDialogShown(false);
         } else if(itemId == 9) {
            byte enabled = Packet.readByte(packet);
            byte payMode;
            helpUseCoin = (payMode = Packet.readByte(packet)) == 0;
            short index = indexOf((short)9, itemIds);
            itemStates[index] = enabled;
            state = 1;
            subState = 6;
            String group = "autohelparmy";
            String[] names = new String[]{"helparmy_open", "helparmy_record", "helparmy_usecoin", "helparmy_usegold"};
            CommandGroup.create(group, true);
            CommandGroup.clear(group);
            Commands.define(names[0], buttonWidth, rowHeight);
            CommandGroup.add(group, names[0], Ui.x + 5, Ui.y + Ui.height - 4 - rowHeight);
            Commands.define(names[1], buttonWidth, rowHeight);
            CommandGroup.add(group, names[1], Ui.x + Ui.width - 5 - buttonWidth, Ui.y + Ui.height - 4 - rowHeight);
            int barHeight = Ui.frameHeight(9);
            // The payment pair sits two 10-pixel margins and one text line below the title bar.
            helpBounds = new short[]{(short)(Ui.x + 10), (short)(Ui.y + barHeight + 10 + 10 + Gfx.fontHeight()), (short)(Images.getWidth(1656, 0) + 5 + Gfx.stringWidth(Texts.get(2402, "di_使用铜钱", null))), (short)Images.getHeight(1656, 0)};
            Commands.define(names[2], (int)helpBounds[2], (int)helpBounds[3]);
            CommandGroup.add(group, names[2], helpBounds[0], helpBounds[1]);
            Commands.define(names[3], (int)helpBounds[2], (int)helpBounds[3]);
            CommandGroup.add(group, names[3], helpBounds[0], helpBounds[1] + 5 + Images.getHeight(1656, 0));
            selecting = false;
            mode = 0;
            Ui.setDialogShown(false);
         } else if(itemId == 8) {
            byte enabled = Packet.readByte(packet);
            ruleLimit = Packet.readInt(packet);
            ruleCount = Packet.readInt(packet);
            ruleValue = Packet.readLong(packet);
            ruleFlag = Packet.readByte(packet);
            byte recordCount = Packet.readByte(packet);
            short index = indexOf((short)8, itemIds);
            itemStates[index] = enabled;
            // Record arrays are replaced only when the reply carries records; with none the
            // previous arrays, possibly still null, are passed to SweepPanel.init.
            if(recordCount > 0) {
               ruleKeys = new long[recordCount];
               ruleIds = new short[recordCount];
               ruleCounts = new short[recordCount];

               for(int i = 0; i < recordCount; ++i) {
                  ruleKeys[i] = Packet.readLong(packet);
                  ruleIds[i] = Packet.readShort(packet);
                  ruleCounts[i] = Packet.readShort(packet);
               }
            }

            selectedIndex = indexOf((short)8, itemIds);
            // Type 8 passes 15 to SweepPanel.init where type 10 passes 16; the rest of the call is
            // the same.
            SweepPanel.init(ruleKeys, 15, ruleLimit, ruleCount, ruleValue, ruleFlag);
            state = 1;
            subState = 5;
            selecting = false;
            Ui.setDialogShown(false);
         } else if(itemId == 10) {
            byte enabled = Packet.readByte(packet);
            ruleLimit = Packet.readInt(packet);
            ruleCount = Packet.readInt(packet);
            ruleValue = Packet.readLong(packet);
            ruleFlag = Packet.readByte(packet);
            byte recordCount = Packet.readByte(packet);
            short index = indexOf((short)10, itemIds);
            itemStates[index] = enabled;
            if(recordCount > 0) {
               ruleKeys = new long[recordCount];
               ruleIds = new short[recordCount];
               ruleCounts = new short[recordCount];

               for(int i = 0; i < recordCount; ++i) {
                  ruleKeys[i] = Packet.readLong(packet);
                  ruleIds[i] = Packet.readShort(packet);
                  ruleCounts[i] = Packet.readShort(packet);
               }
            }

            // Type 10 carries one more byte after its records, stored in the public optionFlag.
            optionFlag = Packet.readByte(packet);
            selectedIndex = indexOf((short)10, itemIds);
            SweepPanel.init(ruleKeys, 16, ruleLimit, ruleCount, ruleValue, ruleFlag);
            state = 1;
            subState = 8;
            selecting = false;
            Ui.setDialogShown(false);
         } else if(itemId == 13) {
            byte enabled = Packet.readByte(packet);
            short target = Packet.readShort(packet);
            byte payMode = Packet.readByte(packet);
            short index = indexOf((short)13, itemIds);
            itemStates[index] = enabled;
            reduceUseCoin = payMode == 0;
            reduceTarget = target;
            state = 1;
            subState = 9;
            String group = "autocapitulate";
            String[] names = new String[]{"autocapitulate_open", "autocapitulate_record", "autocapitulate_input", "autocapitulate_usecoin", "autocapitulate_usegold"};
            CommandGroup.create(group, true);
            CommandGroup.clear(group);
            Commands.define(names[0], buttonWidth, rowHeight);
            CommandGroup.add(group, names[0], Ui.x + 5, Ui.y + Ui.height - 4 - rowHeight);
            Commands.define(names[1], buttonWidth, rowHeight);
            CommandGroup.add(group, names[1], Ui.x + Ui.width - 5 - buttonWidth, Ui.y + Ui.height - 4 - rowHeight);
            // The payment pair sits below the title line and the wrapped description, with 20
            // pixels of margins.
            reduceBounds = new short[]{(short)(Ui.x + 10), (short)(Ui.y + Ui.frameHeight(9) + 20 + Gfx.fontHeight() + Ui.textHeight(reduceDesc, Ui.width - 10)), (short)(Images.getWidth(1656, 0) + 5 + Gfx.stringWidth(Texts.get(2402, "di_使用铜钱", null))), (short)Images.getHeight(1656, 0)};
            reduceInputBounds = new short[]{(short)(Ui.x + 5 + Gfx.stringWidth(reduceTitle)), (short)(Ui.y + Ui.frameHeight(9) + 10), (short)Gfx.stringWidth("三个字"), (short)Gfx.fontHeight()};
            Commands.define(names[2], (int)reduceInputBounds[2], (int)reduceInputBounds[3]);
            CommandGroup.add(group, names[2], reduceInputBounds[0], reduceInputBounds[1]);
            Commands.define(names[3], (int)reduceBounds[2], (int)reduceBounds[3]);
            CommandGroup.add(group, names[3], reduceBounds[0], reduceBounds[1]);
            Commands.define(names[4], (int)reduceBounds[2], (int)reduceBounds[3]);
            CommandGroup.add(group, names[4], reduceBounds[0], reduceBounds[1] + 5 + Images.getHeight(1656, 0));
            Ui.setDialogShown(false);
         } else if(itemId == 14) {
            byte enabled = Packet.readByte(packet);
            byte payMode = Packet.readByte(packet);
            short index = indexOf((short)14, itemIds);
            itemStates[index] = enabled;
            saveUseCoin = payMode == 0;
            state = 1;
            subState = 10;
            String group = "autosave";
            String[] names = new String[]{"autosave_open", "autosave_record", "autosave_usecoin", "autosave_usegold"};
            CommandGroup.create(group, true);
            CommandGroup.clear(group);
            Commands.define(names[0], buttonWidth, rowHeight);
            CommandGroup.add(group, names[0], Ui.x + 5, Ui.y + Ui.height - 4 - rowHeight);
            Commands.define(names[1], buttonWidth, rowHeight);
            CommandGroup.add(group, names[1], Ui.x + Ui.width - 5 - buttonWidth, Ui.y + Ui.height - 4 - rowHeight);
            // The payment pair sits below a single description line.
            saveBounds = new short[]{(short)(Ui.x + 10), (short)(Ui.y + Ui.frameHeight(9) + 20 + Gfx.fontHeight()), (short)(Images.getWidth(1656, 0) + 5 + Gfx.stringWidth(Texts.get(2402, "di_使用铜钱", null))), (short)Images.getHeight(1656, 0)};
            Commands.define(names[2], (int)saveBounds[2], (int)saveBounds[3]);
            CommandGroup.add(group, names[2], saveBounds[0], saveBounds[1]);
            Commands.define(names[3], (int)saveBounds[2], (int)saveBounds[3]);
            CommandGroup.add(group, names[3], saveBounds[0], saveBounds[1] + 5 + Images.getHeight(1656, 0));
            Ui.setDialogShown(false);
         }
      }

   }

   /**
    * Sends the on/off request for one item type with message id 25122, writing the type's current
    * settings in a fixed layout that ends in the enabled byte. Type 1 sends only its id. Payment
    * flags are written as 0 for coins and 1 for gold, and types 8 and 10 let SweepPanel write
    * their settings. The type is kept in lastItemId for parseItemResult.
    */
   public static void sendItemSwitch(short itemId, int enabled) {
      lastItemId = itemId;
      String name;
      Packet.create(name = "vipitemIdSwitch" + itemId);
      Packet.writeShort(name, itemId);
      if(itemId != 1) {
         if(itemId == 12) {
            Packet.writeByte(name, (byte)(honestUseCoin ? 0 : 1));
            Packet.writeByte(name, (byte)enabled);
         } else if(itemId == 5) {
            Packet.writeInt(name, powerTarget);
            Packet.writeByte(name, (byte)enabled);
         } else if(itemId == 6) {
            // The chosen building's id, -1 for the no-priority entry, then the order byte and the
            // enabled byte.
            Packet.writeInt(name, buildIds[buildChoice]);
            Packet.writeByte(name, priorityOrder);
            Packet.writeByte(name, (byte)enabled);
         } else if(itemId == 7) {
            // The chosen technology's id, then priority, payment and enabled bytes.
            Packet.writeInt(name, techIds[techChoice]);
            Packet.writeByte(name, techLowFirst);
            Packet.writeByte(name, techPayMode);
            Packet.writeByte(name, (byte)enabled);
         } else if(itemId == 9) {
            Packet.writeByte(name, (byte)(helpUseCoin ? 0 : 1));
            Packet.writeByte(name, (byte)enabled);
         } else if(itemId == 8) {
            SweepPanel.writeSettings(name, (byte)enabled);
         } else if(itemId == 10) {
            SweepPanel.writeSettings(name, (byte)enabled);
         } else if(itemId == 13) {
            Packet.writeInt(name, reduceTarget);
            Packet.writeByte(name, (byte)(reduceUseCoin ? 0 : 1));
            Packet.writeByte(name, (byte)enabled);
         } else if(itemId == 4) {
            Packet.writeByte(name, (byte)enabled);
         } else if(itemId == 14) {
            Packet.writeByte(name, (byte)(saveUseCoin ? 0 : 1));
            Packet.writeByte(name, (byte)enabled);
         }
      }

      byte[] data = Packet.toBytes(name);
      Packet.release(name);
      Network.send((short)25122, data);
   }

   /**
    * Handles the reply to sendItemSwitch: shows the server message, or "result=N" when it is
    * empty, and stores 0 for result 0 and 1 for any positive result; a negative result leaves the
    * state as it was. When the last switch was type 4 the list icon is refreshed.
    */
   public static void parseItemResult(String packet) {
      short itemId = Packet.readShort(packet);
      byte result = Packet.readByte(packet);
      String message;
      if((message = Packet.readString(packet)).equals("")) {
         message = "result=" + result;
      }

      Ui.showMessage(message);
      short index = indexOf(itemId, itemIds);
      if(result == 0) {
         itemStates[index] = 0;
      } else if(result >= 1) {
         itemStates[index] = 1;
      }

      // The icon command is found by the type's position in itemIds, which equals its row name
      // from buildItemList because itemIds fill the front of itemTypes.
      if(lastItemId == 4) {
         if(itemStates[index] == 0) {
            Commands.setIcons("VIP_FUNC_COMMANDname" + index, (short)10100, (short)10100);
         } else if(itemStates[index] == 1) {
            Commands.setIcons("VIP_FUNC_COMMANDname" + index, (short)10101, (short)10101);
         }
      }

   }

   /**
    * Requests the record lines of one item type with message id 25123; parseRecordMsg then opens
    * the record view.
    */
   public static void requestItemRecord(short itemId) {
      String name;
      Packet.create(name = "vipitemIdRecord" + itemId);
      Packet.writeShort(name, itemId);
      byte[] data = Packet.toBytes(name);
      Packet.release(name);
      Network.send((short)25123, data);
   }

   /**
    * Reads a counted list of record strings and switches the current feature screen to mode 2. A
    * status of -1 is skipped without a message. The content height is the sum of each line's
    * wrapped height at width - 15, and ScrollPanel.reset runs before the new bounds and content
    * size are set.
    */
   public static void parseRecordMsg(String packet) {
      if(Packet.readByte(packet) != -1) {
         int count;
         recordLines = new String[count = Packet.readInt(packet)];

         for(int i = 0; i < count; ++i) {
            recordLines[i] = Packet.readString(packet);
         }

         Ui.setDialogShown(false);
         mode = 2;
         String panel = "VIP_Record_Msg";
         int contentHeight = 0;

         for(int i = 0; i < recordLines.length; ++i) {
            contentHeight += Ui.textHeight(recordLines[i], Ui.width - 10 - 5);
         }

         ScrollPanel.reset();
         ScrollPanel.setBounds(panel, new short[]{(short)(Ui.x + 5), (short)(Ui.y + Ui.frameHeight(9) + 5), (short)(Ui.width - 15), (short)(Ui.height - Ui.frameHeight(9) - 10)});
         ScrollPanel.setContentSize(panel, Ui.width - 15, contentHeight);
         selecting = false;
      }
   }
}
