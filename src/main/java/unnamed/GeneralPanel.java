package unnamed;

public class GeneralPanel {
   /**
    * Screen size and line height are read once, when the class loads. Values computed from them do
    * not follow a later size change.
    */
   /**
    * Static initializers run in textual order, so the screen size must be read before the
    * paddings, and the paddings before the button sizes below. Reordering these lines would use
    * zeros.
    */
   private static int screenWidth = Display.getWidth();
   private static int screenHeight = Display.getHeight();
   private static int lineHeight = TextMetrics.getLineHeight();
   /**
    * Margins scale a 3-pixel gap from a 240x320 reference screen. Multiplying before dividing
    * keeps precision: a 480-wide screen gives 3*480/240 = 6, and a 176-wide one gives 528/240 = 2
    * after integer truncation.
    */
   /**
    * PAD scales with screen width at 3 px per 240 px, rounded down by integer division: a width
    * of 480 gives 6 and 320 gives 4.
    */
   /**
    * The margin scales with screen width at 3 px per 240 px. A width of 480 gives 6, and widths
    * under 80 give 0 because of integer division.
    */
   /**
    * Padding scales against a 240x320 reference. It is 3 px at 240 wide and 6 px at 480 wide.
    * Integer division truncates, so a width of 300 still gives 3.
    */
   /**
    * Padding scales with screen width: 3 pixels at 240 wide, 6 at 480.
    */
   /**
    * Scales with screen width using integer division: 240 gives 3, 320 gives 4, 480 gives 6.
    * These static values are computed once, at class load.
    */
   /**
    * Scales with screen width: 3 at 240 and 6 at 480. Integer division gives 2 at 200.
    */
   /**
    * The horizontal gap scales with screen width at 3 pixels per 240. A width of 320 gives 4 and
    * 480 gives 6, with integer division truncating.
    */
   /**
    * Computed once at class load with integer division. A 240 pixel width gives 3 and a 480 pixel
    * width gives 6.
    */
   private static int textGap = 3 * GeneralPanel.screenWidth / 240;
   /**
    * Starts at 3 px per 320 px of height, e.g. 640 gives 6. openGeneralList and onGeneralSelected
    * overwrite it with their own formulas.
    */
   /**
    * Scales with screen height: 320 gives 3, 640 gives 6.
    */
   /**
    * A 320 pixel height gives 3 and a 640 pixel height gives 6. The value is not refreshed after
    * load.
    */
   private static int cellHeight = 3 * GeneralPanel.screenHeight / 320;
   private static int panelWidth = 0;
   private static int panelHeight = 0;
   private static int listHeight = 0;
   private static int bottomBarHeight = Painter.scale(8);
   /**
    * Static fields initialize in textual order, so marginX must stay above this line. If it moved
    * below, marginX would still be 0 here. With marginX = 6 this is 40 + 12 = 52.
    */
   /**
    * Static fields initialise in textual order, so PAD must stay above this line; otherwise
    * buttonWidth would be built from 0. With PAD 6 this is 52.
    */
   /**
    * With a margin of 6 this is 52 px. It is the width of the standard bottom buttons.
    */
   /**
    * At 240 wide this is 40 + 2 * 3 = 46, and rowHeight is 60 + 6 = 66.
    */
   /**
    * margin scales with screen width using integer division. A width of 240 gives 3 and 480 gives
    * 6, so buttonWidth is 46 or 52.
    */
   private static int buttonWidth = 40 + 2 * GeneralPanel.textGap;
   /**
    * This uses the same ordering rule as buttonWidth. With marginX = 6 it gives 60 + 12 = 72.
    */
   /**
    * This is also used as the width of the wide buttons: back, center, and the prison rescue and
    * give-up buttons.
    */
   /**
    * With a margin of 3 this is 66. It is used as the button width in the currency and
    * training-cancel menus.
    */
   /**
    * The button width used by the confirm group.
    */
   private static int rowHeight = 60 + 2 * GeneralPanel.textGap;
   /**
    * Mode 2 switches the detail page to its own pair of action buttons.
    */
   static byte mode = 0;
   private static byte activeSlot;
   /** 将领ID列表 */
   public static long[] generalIds;
   private static String[] generalNames;
   private static short[] attributeValues;
   private static String[] generalLabels;
   private static int[] levels;
   private static int[][] generalStats;
   /**
    * The size of this image is used as the portrait size when offsetting the text beside a
    * portrait.
    */
   private static short fontId = 2126;
   private static long[] itemIds;
   private static String[] itemNames;
   private static byte[] generalStars;
   private static short[] costValues;
   private static byte[] byteBuffer;
   private static short[][] itemStats;
   static int selectedIndex;
   static long lastTick;
   /**
    * Selects which page drawPanel draws. Values that no branch handles draw nothing beyond the
    * background.
    */
   static byte phase;
   static int cursorIndex;
   private static boolean busy = false;
   /**
    * This table has 23 rows, the same count as buttonNames. Keep the two in step when adding or
    * removing a button. Both ids in each row are currently equal.
    */
   static short[][] iconPairs = {{2933, 2933}, {2935, 2935}, {2936, 2936}, {2932, 2932}, {2938, 2938}, {2577, 2577},
         {2580, 2580}, {2562, 2562}, {2578, 2578}, {2565, 2565}, {2551, 2551}, {2572, 2572}, {2569, 2569},
         {2547, 2547}, {2576, 2576}, {2567, 2567}, {2570, 2570}, {2558, 2558}, {2564, 2564}, {2582, 2582},
         {2939, 2939}, {2944, 2944}, {2961, 2961}};
   private static String[] buttonKeys = {"popup_check", "popup_addhealth", "popup_addsoldier", "popup_fillup", "popup_return",
         "small_shuffle", "small_add", "small_addhealth", "small_train", "small_promote", "small_fillup",
         "small_sure1", "small_cancel", "small_return", "big_advanceone", "big_skillillu", "small_sure",
         "small_adjust", "small_relieve", "small_changename", "popup_recruit", "popup_detail", "popup_callback"};
   /**
    * Index 0 is the key of the command popup built in onGeneralSelected.
    */
   /** 弹窗键数组 */
   private static String[] popupKeys = {"general_commmandlist_popup", "General_SURE_CANCEL", "General_AdvanceOneLoyal"};
   static String responseKey = "responsing";
   static int selectedIndex2;
   private static int focusArea;
   private static int generalStatus;
   static boolean stateChanged;
   private static short[] listRect;
   private static short[] buttonRect;
   /** tab名称key */
   static String generalTabKey = "generalTabName";
   private static long loyaltyPoints;
   private static byte mainMenuSelection = 0;
   private static int TrainType;
   private static short[] buttonRect2;
   private static short[] confirmRect;
   private static short[] backRect;
   private static short[] backRect2;
   private static short[] closeRect;
   private static short[] centerRect;
   private static boolean dataReady;
   static byte panelMode = 0;
   private static byte subMode;
   private static String generalName;
   private static byte jobType;
   private static byte generalLevel;
   private static boolean isFamous;
   private static short[] abilities;
   private static short portraitId;
   // -1 when the general is not stationed in any city
   public static long generalId;
   private static byte faction;
   /** 俘虏界面状态: 0=俘虏列表, 2=营救付费选择, 3=放弃确认, 4=劝降付费选择, 5=释放确认。 */
   public static byte cursorStyle;
   private static byte active;
   private static short lastY;
   private static short animWidth;
   private static short animHeight;
   private static short priceAmount;
   private static String priceText;
   private static int actionIndex;
   /**
    * Focused control on the detail page: 0 is back, 1 is the growth controls, 2 to 4 are the
    * action buttons, and 5 is the last button.
    */
   private static int GeneralDetailControl = 2;
   /**
    * Each row is a pair of icon ids handed to one tab label. The row count is the tab count
    * unless mode is 2.
    */
   private static short[][] iconIds = {{2267, 2261}, {2268, 2262}, {2269, 2263}, {2270, 2264}, {8114, 8115}};
   private static short[] contentRect = new short[4];
   private static short[] panelRect;
   private static short[] buttonStates = new short[4];
   private static short[] infoRect = new short[4];
   private static short[] backButtonRect = new short[4];
   private static short[] buttonWidths = new short[4];
   private static short[] attackRect = new short[4];
   private static short[] buttonAlpha = new short[4];
   private static short[] buttonFlags = new short[4];
   private static short[] buttonHover = new short[4];
   private static int buttonFocus;
   private static int m_iAttributeIndex = 0;
   /**
    * There are ten slots per attribute table. The inner arrays stay null until something assigns
    * them.
    */
   private static short[][][] buttonPositions = new short[10][][];
   private static short[][][] buttonSizes = new short[10][][];
   private static short[][] buttonImages = new short[10][];
   private static String componentId = "Itemlist_attribute";
   private static int[] addedPoints;
   private static int freePoints = 0;
   /**
    * The texts are looked up once, during class initialization. The last entry is an empty string,
    * so callers get no hint for that slot rather than a null.
    */
   private static String[] tooltipTexts = {Texts.get(1259, "di_\u6b66\u529b\u52a0\u653b", null),
         Texts.get(1260, "di_\u667a\u529b\u52a0\u9632", null), Texts.get(1261, "di_\u7edf\u5e05\u52a0\u5175", null),
         Texts.get(1262, "di_\u6210\u957f\u503c\u9ad8", null), Texts.get(1263, "di_\u5728\u6218\u6597\u65f6", null), ""};
   private static String selectedCommand;
   private static short commandPanelY;
   private static int loyaltyGap;
   private static String UI_GENERALSTATE = "generalstateinfo";
   /**
    * This holds ten names, also resolved at class load. The final entry is a literal and does not
    * go through Texts.
    */
   static String[] statusNames = {Texts.get(77, "di_\u7a7a\u95f2", null), Texts.get(621, "di_\u8054\u7f51\u51fa\u5f81", null),
         Texts.get(1269, "di_\u9632\u5b88", null), Texts.get(1270, "di_\u88ab\u4fd8\u864f", null),
         Texts.get(1271, "di_\u6b7b\u4ea1", null), Texts.get(1272, "di_\u4fee\u70bc", null),
         Texts.get(1273, "di_\u4f5c\u6218\u4e2d", null), Texts.get(1274, "di_\u5f85\u62db\u52df", null),
         Texts.get(167, "di_\u6309\u94ae\u8fd4\u56de", null), "\uff08\u8f9e\uff09"};
   static String emptyText = "";
   private static int renameState = 0;
   private static short[][][] renameButtonPos;
   private static short[][][] renameButtonSize;
   private static short[][] renameButtonIcon;
   private static byte payType;
   private static boolean cancelPending;
   private static byte tileCursor = 0;
   private static int tileCount;
   private static String trainTimeText = "0";
   private static int[] copperRect;
   private static int[] colWidths;
   private static int expBonus;
   private static long copperRate;
   private static long endTime;
   private static int[] fillRect;
   private static int[] armorButtons;
   private static int[] accessoryButtons;
   private static byte armyFocus = 0;
   private static int addSoldierSelect;
   private static byte[] availableItems;
   private static int rowCount;
   private static long lastRefresh;
   private static int focusIndex;
   private static short[] focusIcons;
   private static short[] armorSlot;
   private static short[] helmetSlot;
   private static short[] bootSlot;
   private static byte equipFocus;
   private static long[] availableIds;
   /**
    * Maps the highlighted slot to its availableIds index.
    */
   private static int[] slotOrder = {1, 2, 0, 3};
   private static short sortKey;
   private static short sortColumn;
   private static short sortStart;
   private static short sortEnd;
   private static long itemId;
   private static long ownerId;
   private static long responseTime;
   private static long waitTime;
   private static int dragIndex;
   private static byte dragMode;
   private static long[] candidates;
   private static byte compareState;
   private static short[] buttonBounds;
   private static byte hoverMode;
   private static byte pressMode;
   private static int pendingCount;
   private static short[][] buttonSprites = {{3, 178, 198}, {34, 179, 199}, {35, 180, 200}, {119, 181, 201}, {120, 182, 202},
         {121, 183, 203}, {122, 184, 204}, {123, 185, 205}};
   private static short[] spriteIds;
   private static short[] commandFlags;
   private static boolean listOpen;
   private static byte spriteMode = 0;
   /**
    * Each row holds x, y, width and height, in that order. Rows 0 and 2 are number boxes, rows 1
    * and 3 are image buttons, and rows 4 and 5 are push buttons.
    */
   private static int[][] detailButtonBounds;
   private static int growUpCount;
   private static int growUpFocus;
   private static boolean state_flag_2;
   private static boolean awaitingConfirm = false;
   private static boolean confirmSent = false;
   private static int[] colorValues = {13879753, 12765440, 13244697, 10692264, 16737792};
   private static byte colorMode;
   private static short[] colorIcons;
   private static String colorKey;
   private static byte colorState;
   private static int colorIndex;
   private static int colorCount;
   private static long colorTime;
   private static boolean colorDirty;
   private static byte currentInfoShowMode;
   private static String albumHelpText = Texts.get(1361, "di_\u8bf4\u660e\u52c7\u58eb\u4ee4", null);
   private static String albumGeneralName;
   private static short albumExchangeCost;
   private static short detailY;
   private static short detailW;
   private static boolean detailReady;
   private static boolean albumOwned;
   private static long detailTime;
   private static String fiefName;
   private static String cityName;
   private static byte cityRegion;
   private static short cityX;
   private static short anchorX;
   private static String eventTitle;
   private static String eventDesc = "";
   private static String hintKey;
   private static byte targetRegion;
   private static short hintX;
   private static short hintY;
   private static String commandKey;
   private static int famousPage;
   private static int drawListCount;
   private static boolean famousLoading;
   private static int[] cmdRectA;
   private static int[] cmdRectB;
   private static int[] cmdRectC;
   private static int[] cmdRectD;
   private static int searchButtonIndex;
   private static String listDrawKey = "Infopanel_GenralListDraw";
   private static String drawListKey = "GeralDrawList";
   private static String[] inputKeys = {"bInput2"};
   private static String[] searchTexts = {""};
   private static int searchFocus;
   private static final short[] cmdIds = {2859, 2890, 2889, 2547};
   /**
    * The player name is read once, while the class initializes. A name change after that is not
    * reflected in this hint.
    */
   private static String listTitle = Texts.get(1362, "re_\u8bf4\u660e\u5305\u6253\u542c",
         new String[][]{{"\u541b\u4e3b\u540d", Player.getName()}});
   private static int[] optionRectB;
   private static int[] leftRect;
   private static int[] closeRect2;
   private static int[] backRect3;
   private static int exchangeTextHeight;
   private static int tokenTextHeight;
   private static int albumSelection;
   private static String famousPanelKey = "infopanel_famousgeneral";
   private static int famousIndex = 0;
   private static String albumTitle = Texts.get(1325, "di_\u53d6\u5f97\u5c06\u9886\u753b\u518c", null);
   private static int[] detailBackRect;
   private static int detailFocus;
   private static int detailRowCount;
   private static String registerListKey = "genraldrawlist";
   private static int itemHeight;
   private static int listPick;
   private static int selectedGeneral;
   private static int rankRow;
   private static String generalInfoKey = "generanInfo";
   private static int detailInfoFocus;
   private static int infoMode;
   private static short[][] tabIcons = {{3094, 3093}, {3106, 3105}, {3102, 3101}};
   private static int[] prevPageRect;
   private static int[] nextPageRect;
   private static int[] rankBackRect;
   private static int[] pageInputRect;
   private static String rankListKey = "FamousGenralItemList";
   private static int generalCount;
   private static int rankFocus;
   private static int rankPendingLayout;
   private static boolean rankBusy;
   private static int rankRequested;
   /**
    * visitState starts at 0, which matches none of the four named states below. Mode 30 therefore
    * does nothing until something sets one of them.
    */
   private static byte visitState = 0;
   private static byte visitStateList = 1;
   private static byte modeDetail = 2;
   private static byte modeConfirmCost = 3;
   private static byte modeCharged = 4;
   private static short[] nationPanel;
   private static short[] nationListRect;
   private static String nationListKey = "famousgeneralItemlist";
   private static String visitButtonsKey = "famousgeneralcommonlist";
   private static int visitFocus;
   private static int famousCommonCount;
   private static int visitButton;
   private static String visitInfoButtonsKey = "famousGeneralInfoCom";
   private static int visitInfoButton;
   private static String visitInfoPanelKey = "infopanelFamousGeneral";
   private static int visitInfoFocus;
   private static byte dialogMode;
   private static byte infopanelState;
   static byte dropFlag;
   private static String[] famousNames;
   private static short[] rankPageInfo;
   private static byte[] famousKinds;
   private static long[] famousExpiry;
   // [0] page count, [1] current page
   private static short[] fameHeader;
   private static String[] rankNames;
   private static short[] famousPosX;
   private static byte[] famousLevels;
   private static short[] famousPosY;
   private static short[] famousWidths;
   private static short[] famousHeights;
   private static short[] famousAlpha;
   private static short[] yy;
   private static short[] famousPress;
   private static int famousTotal;
   private static short visitPageCount = 0;
   private static short visitPage = 0;
   private static long[] visitGeneralIds;
   private static String[] famousEventNames;
   private static byte[] famousRarity;
   private static byte[] famousFieldTypes;
   private static short[] famousIconFrames;
   private static String[] famousAttNames;
   private static String[] famousEventTexts;
   private static byte[] famousAttStars;
   private static String[] famousEventLabels;
   private static short[] famousAttLevels;
   private static byte[] famousRewardTypes;
   private static long[] famousRewardIds;
   private static long[] famousRewardCounts;
   private static short[] famousPushes;
   private static short[] famousStrength;
   private static short[] famousIntellect;
   private static short[] famousCommand;
   private static short[] famousSpeed;
   private static short[] famousLuck;
   private static short[] famousEventPress;
   private static short[] famousSkillIds;
   private static short[] famousSkillLevels;
   private static short[] famousSkillExp;
   private static byte famousEventMode;

   // Re-reads the state of the selected general and notes whether it changed.
   private static void refreshSelection() {
      // loadState indexes generalIds[selectedIndex], so an empty list must return before that
      // point. On this early return, stateChanged keeps whatever value it had. A null generalIds
      // still fails here, and selectedIndex must be within the array bounds.
      if (generalIds.length == 0) {
         return;
      }

      // Cleared first so that a call finding no difference reports false, not a leftover true.
      stateChanged = false;
      // The previous state must be captured before loadState runs, because loadState overwrites
      // generalState itself. Reading it afterwards would always compare equal.
      int previous = generalStatus;
      generalStatus = fetchSelectedValue();
      if (generalStatus != previous) {
         stateChanged = true;
      }
   }

   /**
    * This looks up the selected general's cache index within the active slot and stores that state
    * in generalState. It also returns the state, so the caller's assignment writes the same value
    * again.
    */
   private static int fetchSelectedValue() {
      int index = GeneralCache.indexOf(activeSlot, generalIds[selectedIndex2]);
      generalStatus = GeneralCache.getState(activeSlot, index);
      return generalStatus;
   }

   // Returns true once after a redraw was requested, clearing the request.
   public static boolean consumeRedraw() {
      // This is read-and-clear. After one true, calls return false until requestRedraw runs again.
      if (busy) {
         busy = false;
         return true;
      } else {
         return false;
      }
   }

   /**
    * Several calls before the next consumeRedraw collapse into a single pending redraw.
    */
   private static void requestRedraw() {
      busy = true;
   }

    /**
     * Advances the panel by one frame for the current mode. It returns -1 to stay on this panel
     * and 0 to leave it. Any other non-negative value comes from a nested dialog or recharge
     * screen and is passed up unchanged.
     */
    public static int update() {
        if (phase == 1) {
            // While a result popup is pending, input is not read; the frame only waits for the
            // popup to finish.
            if (Painter.busy) {
                int ri = Painter.pollResult();
                if (ri >= 0) {
                    Painter.setBusy(false);
                }
                return -1;
            }
            // timeoutHandled makes sure the expiry flag is sent once, not on every frame after the
            // timer runs out.
            if (GameState.getRemainingSeconds() <= 0L && !dataReady) {
                dataReady = true;
                sendGeneralDialogFlag(0);
            }
            int ret = 0;
            int ri = Painter.pollInput();
            // pollInput returns 0 while input is being read and 2 when the current selection is
            // confirmed. Taps below only move the selection; the action runs later, once ri is 2
            // or ret is set.
            if (ri == 0) {
                if (Input.tapped(1, confirmRect[0], confirmRect[1], confirmRect[2], confirmRect[3])) {
                    Painter.clearInput();
                    mainMenuSelection = 0;
                    Input.consume();
                } else if (Input.tapped(1, buttonRect2[0], buttonRect2[1], buttonRect2[2], buttonRect2[3])) {
                    Painter.clearInput();
                    mainMenuSelection = 1;
                    Input.consume();
                } else if (Input.tapped(1, backRect[0], backRect[1], backRect[2], backRect[3])) {
                    Painter.clearInput();
                    mainMenuSelection = 6;
                    Input.consume();
                } else if (Input.tapped(1, closeRect[0], closeRect[1], closeRect[2], closeRect[3])) {
                    Painter.clearInput();
                    mainMenuSelection = 5;
                    Input.consume();
                } else if (Input.tapped(1, backRect2[0], backRect2[1], backRect2[2], backRect2[3])) {
                    Painter.clearInput();
                    mainMenuSelection = 3;
                    Input.consume();
                } else if (Input.tapped(1, centerRect[0], centerRect[1], centerRect[2], centerRect[3])) {
                    Painter.clearInput();
                    mainMenuSelection = 4;
                    Input.consume();
                } else if (Input.pressed(131072)) {
                    Painter.clearInput();
                    mainMenuSelection = 3;
                    Input.consume();
                } else if (Input.pressed(262144)) {
                    Painter.clearInput();
                    mainMenuSelection = 5;
                    Input.consume();
                }
                // The keys step through selections 0 to 5. Selection 6 can be reached only by
                // tapping, and selection 2 is the recruit list, which handles its own keys.
                if (mainMenuSelection != 2) {
                    if (Input.pressed(1)) {
                        if (mainMenuSelection > 0) {
                            mainMenuSelection--;
                        }
                        Input.consumeKey();
                    } else if (Input.pressed(2)) {
                        if (mainMenuSelection < 5) {
                            mainMenuSelection++;
                        }
                        Input.consumeKey();
                    } else if (Input.pressed(65536)) {
                        ret = 1;
                    }
                    // The key state is consumed on every frame outside the recruit list, whether
                    // or not a key was handled.
                    Input.consumeKey();
                }
                // With an empty recruit list, selection 2 has no rows. Up and down here move on to
                // the neighbouring entries instead of entering the list.
                if (CityIndex.countOf("itemlist_recruit") <= 0) {
                    if (mainMenuSelection == 2) {
                        if (Input.pressed(1)) {
                            mainMenuSelection--;
                            Input.consumeKey();
                        } else if (Input.pressed(2)) {
                            mainMenuSelection++;
                            Input.consumeKey();
                        }
                    }
                } else if (CityIndex.countOf("itemlist_recruit") > 0) {
                    // The list gets 3 when it holds focus and 2 otherwise. The same focus argument
                    // is used for every list and panel in this method.
                    TrainType = CityIndex.pick("itemlist_recruit", mainMenuSelection == 2 ? 3 : 2);
                    // Pick codes: -1 leaves the list upward and count leaves it downward. 10000
                    // plus a row confirms that row, so 10002 runs row 2. -100 minus a row focuses
                    // it, so -103 focuses row 3.
                    if (TrainType == -1) {
                        mainMenuSelection = 1;
                    } else if (TrainType == itemIds.length) {
                        mainMenuSelection = 3;
                    } else if (TrainType >= 10000) {
                        TrainType -= 10000;
                        ret = 1;
                    } else if (TrainType <= -100) {
                        TrainType = -TrainType - 100;
                        mainMenuSelection = 2;
                    }
                }
            }
            if (ri == 2 || ret != 0) {
                if (mainMenuSelection == 0) {
                    // If the item is already owned, the request goes straight out. Otherwise the
                    // item transfer menu opens, and mode 12 resumes once it closes.
                    if (ExtraDataReader.count(172L) > 0) {
                        sendGeneralDialogFlag(2);
                        Painter.showStatus(I18n.translate(879, "di_\u8054\u7f51\u5c06\u9886\u5217\u8868", null));
                    } else {
                        panelMode = 2;
                        phase = 12;
                        TransferManager.openWithChoices(new short[]{172}, 4635);
                    }
                } else if (mainMenuSelection == 1) {
                    int ii1 = 0;
                    short[] is = GoodsTable.getRow(2);
                    // If the goods row is missing, the table is reloaded and the count stays 0, so
                    // the selector opens instead.
                    if (is == null) {
                        GoodsTable.reload();
                    } else
                        ii1 = ExtraDataReader.count(is[0]);
                    if (ii1 > 0) {
                        sendGeneralDialogFlag(1);
                        Painter.showStatus(I18n.translate(879, "di_\u8054\u7f51\u5c06\u9886\u5217\u8868", null));
                    } else {
                        panelMode = 1;
                        phase = 12;
                        TransferManager.openSelector(2, 4635);
                    }
                } else if (mainMenuSelection == 5)
                    return 0;
                else if (mainMenuSelection == 2) {
                    phase = 17;
                    // The stats are passed in the order 3, 0, 1, 2, 4, so each recruitStats row
                    // needs at least five entries.
                    setGeneralDetail(itemNames[TrainType], byteBuffer[TrainType], generalStars[TrainType], false,
                            new short[]{itemStats[TrainType][3], itemStats[TrainType][0],
                                    itemStats[TrainType][1], itemStats[TrainType][2], itemStats[TrainType][4]},
                            costValues[TrainType]);
                    openGeneralDetail(1);
                } else if (mainMenuSelection == 3) {
                    phase = 24;
                    currentInfoShowMode = 24;
                    showGeneralList();
                } else if (mainMenuSelection == 4) {
                    // Asks for page 1 of the country list, at 10 entries per page.
                    requestCountryFamousList(1, 10);
                    setMode((byte) 0);
                    Painter.showStatus("\u8bf7\u6c42\u56fd\u5bb6\u540d\u5c06\u6570\u636e\u4e2d....");
                } else if (mainMenuSelection == 6) {
                    int cnt = ExtraDataReader.count(364L);
                    if (cnt > 0) {
                        sendGeneralDialogFlag(3);
                        Painter.showStatus(I18n.translate(879, "di_\u8054\u7f51\u5c06\u9886\u5217\u8868", null));
                    } else {
                        panelMode = 3;
                        phase = 12;
                        TransferManager.openWithChoices(new short[]{364}, 4635);
                    }
                }
                Input.consume();
            }
            return -1;
        }
        if (phase == 17) {
            String[] commands = new String[]{"comGeneral_recruit", "comGeneral_return"};
            String command = pollTabResult();
            // An empty command means nothing was chosen on this frame.
            if (command.equals(commands[0])) {
                Painter.setBusy(true);
                Painter.showStatus(I18n.translate(1194, "di_\u8054\u7f51\u62db\u52df\u5c06\u9886", null));
                // Painter.busy is set before the recruit request is sent, and the method returns 0
                // right away.
                sendGeneralLinkage(lastTick, itemIds[TrainType]);
                return 0;
            }
            if (command.equals(commands[1])) {
                phase = 1;
                layoutItemList();
            } else if (command.equals(""))
                ;
            return -1;
        }
        if (phase == 12) {
            // The menu closed with the command still set to 4635, so control goes back to the main
            // list. Any other command opens the general view in mode 2.
            if (TransferManager.updateItemMenu() == 0)
                if (TransferManager.pendingCommand == 4635) {
                    phase = 1;
                } else {
                    Painter.layoutButtons(buttonKeys, iconPairs, textGap);
                    phase = 2;
                    int id = MenuLoader.lookupLabel("general_labelname");
                    setPendingFlag((byte) 0);
                    layoutPanel();
                    if (id > 0) {
                        refreshLabel(id);
                    }
                }
            return -1;
        }
        if (phase == 26) {
            return runPrisonStep();
        }
        if (phase == 24) {
            if (currentInfoShowMode == 24) {
                int ii2 = -1;
                String bb = Input.textOf(inputKeys[0]);
                // An empty input field keeps the previous search text instead of clearing it.
                if (!bb.equals(""))
                    searchTexts[0] = bb;
                int oo2 = ProgressBarRegistry.handleInput(listDrawKey, searchFocus == 0 ? 3 : 2);
                searchButtonIndex = ChatModule.countOf(drawListKey);
                // Focus passes to the buttons when the panel returns 2, or once its state[3] is at
                // least state[7].
                if (oo2 == 2 || ProgressBarRegistry.getState(listDrawKey)[3] >= ProgressBarRegistry.getState(listDrawKey)[7]) {
                    searchFocus = 1;
                }
                // Up on the first button hands focus back to the info panel.
                if (searchButtonIndex == 0 && (Input.pressed(1) || Input.released(1))) {
                    searchFocus = 0;
                    Input.consume();
                }
                String ii = ChatModule.pollText(drawListKey, searchFocus == 1 ? 3 : 2);
                // The button row reports a confirmed button by ending its text in "2" and a
                // focused one by ending in "1".
                if (ii.endsWith("2")) {
                    if (searchButtonIndex == 0) {
                        // Button 0 opens the name input. The two keys are still checked on this
                        // frame, so they can also leave or open the ranking.
                        Input.openInput(inputKeys[0], I18n.translate(710, "di_\u5c06\u9886", null), searchTexts[0], 0, 3, 16, 0, false);
                        Input.consume();
                        if (Input.pressed(262144)) {
                            ii2 = 4;
                        } else if (Input.pressed(131072)) {
                            ii2 = 2;
                        }
                    } else if (searchButtonIndex == 1) {
                        ii2 = 1;
                    } else if (searchButtonIndex == 2) {
                        ii2 = 2;
                    } else if (searchButtonIndex == 3) {
                        ii2 = 3;
                    } else if (searchButtonIndex == 4) {
                        ii2 = 4;
                    } else {
                        Input.consume();
                        if (Input.pressed(262144)) {
                            ii2 = 4;
                        } else if (Input.pressed(131072)) {
                            ii2 = 2;
                        }
                    }
                } else {
                    if (Input.pressed(262144)) {
                        ii2 = 4;
                    } else if (Input.pressed(131072)) {
                        ii2 = 2;
                    }
                }
                if (ii2 == 4) {
                    return 0;
                }
                if (ii2 == 1) {
                    requestFamousSearch(searchTexts[0]);
                    Painter.showStatus(I18n.translate(1356, "di_\u8054\u7f51\u67e5\u8be2\u4e2d", null));
                    return -1;
                }
                if (ii2 == 2) {
                    // Open the famous-general ranking and lay out its page buttons
                    currentInfoShowMode = 44;
                    // rankRequested is cleared only when no ranking names are held, so mode 44
                    // asks for page 1 once.
                    if (rankNames == null)
                        rankRequested = 0;
                    // fameHeader[1] holds the current page and fameHeader[0] the last page,
                    // judging by the bounds checks further down.
                    if (fameHeader == null)
                        famousPage = 1;
                    else
                        famousPage = fameHeader[1];
                    int zz = bottomBarHeight;
                    int yy = buttonWidth;
                    // Lays out four equal buttons, each 5 px from the screen edge. For example,
                    // width 240 with button width 52 gives a gap of (240 - 10 - 208) / 3 = 7. The
                    // buttons then start at x 5, 64 and 123, and the back button at 183.
                    int ww = (Painter.width - 10 - yy * 4) / 3;
                    int vv = Painter.originY + 10 + Fonts.textWidth(2933, 0);
                    prevPageRect = new int[]{Painter.originX + 5, Painter.originY + Painter.height - 2 - zz - 3, yy, zz};
                    nextPageRect = new int[]{Painter.originX + 5 + yy * 2 + ww * 2, Painter.originY + Painter.height - 2 - zz - 3, yy, zz};
                    rankBackRect = new int[]{Painter.originX + Painter.width - yy - 5, Painter.originY + Painter.height - 2 - zz - 3, yy, zz};
                    pageInputRect = new int[]{Painter.originX + 5 + yy + ww, Painter.originY + Painter.height - 2 - zz - 3, yy, zz};
                    ConfigLoader.measureHeight();
                    Painter.drawText(I18n.translate(1330, "di_\u540d\u5c06\u6392\u884c", null), Painter.originX + 5, vv + 5, 0, 10092339);
                    CityIndex.clear(rankListKey);
                    // Each ranking row is three text lines high but never less than 60 px.
                    itemHeight = 3 * ConfigLoader.measureHeight();
                    if (itemHeight < 60) {
                        itemHeight = 60;
                    }
                    listPick = 0;
                    rankFocus = 0;
                    CityIndex.setScroll(rankListKey, 0);
                    return -1;
                }
                if (ii2 == 3) {
                    detailReady = resolveInputResult();
                    if (detailReady)
                        checkProuseResult();
                    else {
                        currentInfoShowMode = 42;
                        showFamousDetailList();
                    }
                }
                return -1;
            }
            if (currentInfoShowMode == 26) {
                // A non-zero choice is passed up; 0 returns to the search screen.
                int ShowAllGeneralListResult = DialogHelper.pollChoice();
                if (ShowAllGeneralListResult != 0) {
                    return ShowAllGeneralListResult;
                }
                currentInfoShowMode = 24;
                return -1;
            } else if (currentInfoShowMode == 28) {
                // Album screen: exchange, buy with gold, help text or back
                boolean zzz = false;
                int ni = Painter.pollInput();
                if (ni == 0) {
                    // albumSelection: 0 exchange, 1 buy with gold, 2 help, 3 close, 4 the
                    // scrolling info panel.
                    if (Input.tapped(1, leftRect[0], leftRect[1], leftRect[2], leftRect[3])) {
                        Painter.clearInput();
                        albumSelection = 0;
                        Input.consume();
                    } else if (Input.tapped(1, optionRectB[0], optionRectB[1], optionRectB[2], optionRectB[3])) {
                        Painter.clearInput();
                        albumSelection = 1;
                        Input.consume();
                    } else if (Input.tapped(1, backRect3[0], backRect3[1], backRect3[2], backRect3[3]) || Input.pressed(131072)) {
                        Painter.clearInput();
                        albumSelection = 2;
                        Input.consume();
                    } else if (Input.tapped(1, closeRect2[0], closeRect2[1], closeRect2[2], closeRect2[3]) || Input.pressed(262144)) {
                        Painter.clearInput();
                        albumSelection = 3;
                        Input.consume();
                    } else {
                        int pp = ProgressBarRegistry.handleInput(famousPanelKey, albumSelection == 4 ? 3 : 2);
                        // From the panel, focus leaves only through the panel's own result: 2
                        // moves to help and 1 moves to buy.
                        if (albumSelection == 4) {
                            if (pp == 2) {
                                albumSelection = 2;
                            } else if (pp == 1) {
                                albumSelection = 1;
                            }
                        }
                        short tt[] = ProgressBarRegistry.getState(famousPanelKey);
                        // The exchange and buy buttons follow the panel's scroll offset tt[5]. The
                        // buy button sits albumButtonSpacing + 5 below the exchange button.
                        if (tt[5] != 0) {
                            leftRect[1] = Painter.baseX + 5 + exchangeTextHeight + 2 - bottomBarHeight - 5 - tt[5];
                            optionRectB[1] = Painter.baseX + 5 + exchangeTextHeight + 2 - bottomBarHeight - 5 + tokenTextHeight + 5 - tt[5];
                        }
                        // Up cycles 0, 3, 2, 4, 1, 0 and down goes 0, 1, 4 and 2, 3, 0. Selection
                        // 4 is not moved by these keys.
                        if (Input.pressed(1)) {
                            if (albumSelection == 0) {
                                albumSelection = 3;
                            } else if (albumSelection == 1) {
                                albumSelection = 0;
                            } else if (albumSelection == 2) {
                                albumSelection = 4;
                            } else if (albumSelection == 3) {
                                albumSelection = 2;
                            }
                            Input.consume();
                        }
                        if (Input.pressed(2)) {
                            if (albumSelection == 0) {
                                albumSelection = 1;
                            } else if (albumSelection == 1) {
                                albumSelection = 4;
                            } else if (albumSelection == 2) {
                                albumSelection = 3;
                            } else if (albumSelection == 3) {
                                albumSelection = 0;
                            }
                            Input.consume();
                        }
                        if (Input.pressed(65536)) {
                            zzz = true;
                            Input.consume();
                        }
                    }
                }
                // Nothing is acted on unless the select key was pressed or the input reported 2.
                if (!zzz && ni != 2)
                    return -1;
                if (albumSelection == 1) {
                    // Short on gold leads to the shortfall dialog (38), which offers recharge. If
                    // the album is already owned, the owned warning (40) comes first. Otherwise
                    // the gold confirmation (45) opens.
                    if (GoldAccount.getBalance() < detailY) {
                        DialogManager.needsRedraw = true;
                        currentInfoShowMode = 38;
                        DialogHelper.openDialog(I18n.translate(1318, "re_\u753b\u518c\u9ec4\u91d1",
                                new String[][]{{"\u540d\u5c06", albumGeneralName}, {"\u6570\u91cf", albumExchangeCost + ""}}),
                                (short) 2557, null, null, (short) 3110, false);
                    } else {
                        DialogManager.needsRedraw = true;
                        if (albumOwned) {
                            currentInfoShowMode = 40;
                            DialogHelper.openDialog(I18n.translate(1319, "re_\u5df2\u6709\u753b\u518c",
                                    new String[][]{{"\u540d\u5c06", albumGeneralName}}),
                                    (short) 2560, null, null, (short) 2870, false);
                        } else {
                            currentInfoShowMode = 45;
                            DialogHelper.openDialog(I18n.translate(1320, "re_\u786e\u5b9a\u9ec4\u91d1\u753b\u518c",
                                    new String[][]{{"\u6570\u91cf", detailY + ""}, {"\u6570\u91cf1", albumGeneralName}}),
                                    (short) 2570, null, null, (short) 2571, false);
                        }
                    }
                } else if (albumSelection == 2) {
                    DialogManager.needsRedraw = true;
                    currentInfoShowMode = 30;
                    DialogHelper.openDialog(albumHelpText, (short) 0, null, null, (short) 2897, false);
                } else if (albumSelection == 3) {
                    currentInfoShowMode = 24;
                } else if (albumSelection == 0) {
                    // Exchange needs albumExchangeCost of exchangeItemId. Short leads to dialog
                    // 32; owned leads to warning 34, then confirmation 47; otherwise confirmation
                    // 47 opens directly.
                    if (albumExchangeCost > ExtraDataReader.count(detailW)) {
                        DialogManager.needsRedraw = true;
                        currentInfoShowMode = 32;
                        DialogHelper.openDialog(I18n.translate(1321, "re_\u4ea4\u6362\u753b\u518c",
                                new String[][]{{"\u540d\u5c06", albumGeneralName}, {"\u6570\u91cf", albumExchangeCost + ""}}),
                                (short) 3135, null, null, (short) 2880, false);
                    } else {
                        DialogManager.needsRedraw = true;
                        if (albumOwned) {
                            currentInfoShowMode = 34;
                            DialogHelper.openDialog(I18n.translate(1319, "re_\u5df2\u6709\u753b\u518c",
                                    new String[][]{{"\u540d\u5c06", albumGeneralName}}),
                                    (short) 2570, null, null, (short) 2896, false);
                        } else {
                            currentInfoShowMode = 47;
                            DialogHelper.openDialog(I18n.translate(1322, "re_\u786e\u5b9a\u4ea4\u6362\u753b\u518c",
                                    new String[][]{{"\u6570\u91cf", albumExchangeCost + ""}, {"\u540d\u5c06", albumGeneralName}}),
                                    (short) 2570, null, null, (short) 2896, false);
                        }
                    }
                }
                return -1;
            } else if (currentInfoShowMode == 30) {
                int yy = DialogHelper.pollChoice();
                // Until the help dialog returns 0 it stays open; 0 goes back to the album screen.
                if (yy != 0) {
                    return -1;
                }
                currentInfoShowMode = 28;
                return -1;
            } else if (currentInfoShowMode == 32) {
                int yy = DialogHelper.pollChoice();
                if (yy == 0) {
                    currentInfoShowMode = 28;
                    return -1;
                } else if (yy == 1) {
                    currentInfoShowMode = 30;
                    DialogHelper.openDialog(albumHelpText, (short) 0, null, null, (short) 2897, false);
                    return -1;
                }
                // In these dialog states, 0 returns to the album and 1 moves to the next step. Any
                // other value, including a pending one, is passed up.
                return yy;
            } else if (currentInfoShowMode == 34) {
                int yy = DialogHelper.pollChoice();
                if (yy == 1) {
                    currentInfoShowMode = 47;
                    DialogHelper.openDialog(I18n.translate(1322, "re_\u786e\u5b9a\u4ea4\u6362\u753b\u518c",
                            new String[][]{{"\u6570\u91cf", albumExchangeCost + ""}, {"\u540d\u5c06", albumGeneralName}}),
                            (short) 2570, null, null, (short) 2896, false);
                    return -1;
                } else if (yy == 0) {
                    currentInfoShowMode = 28;
                    return -1;
                }
                return yy;
            } else if (currentInfoShowMode == 38) {
                int yy = DialogHelper.pollChoice();
                if (yy == 0) {
                    currentInfoShowMode = 28;
                    return -1;
                } else if (yy == 1) {
                    // Choice 1 on the gold shortfall opens recharge, which state 50 runs until it
                    // returns 0.
                    currentInfoShowMode = 50;
                    RechargeManager.loadChannelTypes();
                    return -1;
                }
                return yy;
            } else if (currentInfoShowMode == 40) {
                int yy = DialogHelper.pollChoice();
                if (yy == 0) {
                    currentInfoShowMode = 28;
                    return -1;
                } else if (yy == 1) {
                    currentInfoShowMode = 45;
                    DialogHelper.openDialog(I18n.translate(1320, "re_\u786e\u5b9a\u9ec4\u91d1\u753b\u518c",
                            new String[][]{{"\u6570\u91cf", detailY + ""}, {"\u6570\u91cf1", albumGeneralName}}),
                            (short) 2570, null, null, (short) 2571, false);
                    return -1;
                }
                return yy;
            } else if (currentInfoShowMode == 42) {
                int ii = -1;
                boolean aa = false;
                int bb = Painter.pollInput();
                if (bb == 0) {
                    if (Input.tapped(1, detailBackRect[0], detailBackRect[1], detailBackRect[2], detailBackRect[3]) || Input.pressed(262144)) {
                        detailFocus = 1;
                        Painter.clearInput();
                    }
                    // detailFocus 0 is the list and 1 is the back button. Up from back reaches the
                    // list only if it has rows.
                    if (detailFocus != 0) {
                        if (Input.pressed(1)) {
                            if (detailFocus == 1) {
                                if (detailRowCount > 0) {
                                    detailFocus = 0;
                                }
                            } else if (detailFocus == 0) {
                                detailFocus = 1;
                            }
                        } else if (Input.pressed(65536)) {
                            aa = true;
                        } else if (Input.pressed(2)) {
                            if (detailFocus == 0) {
                                detailFocus = 1;
                            } else if (detailFocus == 1) {
                                detailFocus = 0;
                            }
                        }
                        Input.consumeKey();
                    }
                    listPick = CityIndex.pick(registerListKey, 3);
                    selectedGeneral = CityIndex.rowOf(registerListKey);
                    if (CityIndex.countOf(registerListKey) != 0) {
                        if (listPick >= 10000) {
                            listPick -= 10000;
                            detailFocus = 0;
                            aa = true;
                        } else if (listPick == CityIndex.countOf(registerListKey)) {
                            // Moving past the last row clamps to it and hands focus to the back
                            // button.
                            listPick = CityIndex.countOf(registerListKey) - 1;
                            if (listPick == CityIndex.countOf(registerListKey) - 1) {
                                detailFocus = 1;
                            }
                        } else if (listPick == -1) {
                            listPick = 0;
                        } else if (listPick <= -100) {
                            listPick = -listPick - 100;
                            detailFocus = 0;
                        }
                    }
                }
                if (aa || bb == 2) {
                    if (detailFocus == 1)
                        ii = 1;
                    else if (detailFocus == 0)
                        ii = 0;
                }
                if (ii == 1) {
                    currentInfoShowMode = 24;
                    showGeneralList();
                    return -1;
                } else if (ii == 0) {
                    // Request the details of the chosen famous general
                    Painter.showStatus(I18n.translate(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null));
                    // The name comes from the highlighted row, not from listPick. The request is
                    // sent with 1 and the name, and the writer for the key is closed once its
                    // bytes are taken.
                    String Gname = famousNames[selectedGeneral];
                    byte[] datas = null;
                    String dialogid = "reqFamousDetail";
                    PacketBuilder2.createWriter("reqFamousDetail");
                    PacketBuilder2.writeByte2(dialogid, (byte) 1);
                    PacketBuilder2.writeUtf(dialogid, Gname);
                    datas = PacketBuilder2.toByteArray(dialogid);
                    PacketBuilder2.closeWriter(dialogid);
                    NetSender.send((short) 4726, datas);
                    return -1;
                }
            } else if (currentInfoShowMode == 43) {
                boolean fff = false;
                int bb = Painter.pollInput();
                if (bb == 0) {
                    if (Input.tapped(1, detailBackRect[0], detailBackRect[1], detailBackRect[2], detailBackRect[3]) || Input.pressed(262144)) {
                        detailFocus = 1;
                        Painter.clearInput();
                        Input.consume();
                    }
                    MenuLoader.updateLabel(generalInfoKey, 3);
                    infoMode = MenuLoader.lookupLabel(generalInfoKey);
                    String sd = ChatModule.pollText(generalInfoKey, detailInfoFocus == 1 ? 3 : 2);
                    if (sd.endsWith("2") || Input.pressed(262144)) {
                        fff = true;
                        detailInfoFocus = 1;
                    } else if (sd.endsWith("1")) {
                        detailInfoFocus = 1;
                        Input.consume();
                    }
                }
                // The detail info returns to the list only when its button row holds focus.
                if ((bb == 2 || fff) && detailInfoFocus == 1) {
                    currentInfoShowMode = 42;
                }
                return -1;
            } else if (currentInfoShowMode == 44) {
                // Famous-general ranking with page navigation
                int ii = -1;
                // rankPendingLayout is reset while no names are held. Once set, the layout runs
                // and the flag takes rankResponseFlag, so the layout repeats on every frame until
                // that flag is 0.
                if (rankNames == null)
                    rankPendingLayout = 0;
                if (rankNames == null && rankRequested == 0 && !famousLoading) {
                    famousLoading = true;
                    requestGeneralFamousList(1);
                } else if (rankPendingLayout != 0) {
                    rankRequested = generalCount;
                    rankPendingLayout = generalCount;
                    setupFamousItemList();
                }
                int bb = Painter.pollInput();
                boolean vv = false;
                if (bb == 0) {
                    // rankFocus: 0 back, 1 previous, 2 page input, 3 next, 4 the list. Up goes 0
                    // to 3, 1 to 4, and otherwise moves down one. Down leaves 0 as it is, wraps 3
                    // to 0, and otherwise moves up one.
                    if (Input.tapped(1, rankBackRect[0], rankBackRect[1], rankBackRect[2], rankBackRect[3]) || Input.pressed(262144)) {
                        rankFocus = 0;
                        Painter.clearInput();
                        Input.consume();
                    } else if (Input.tapped(1, prevPageRect[0], prevPageRect[1], prevPageRect[2], prevPageRect[3])) {
                        rankFocus = 1;
                        Painter.clearInput();
                        Input.consume();
                    } else if (Input.tapped(1, pageInputRect[0], pageInputRect[1], pageInputRect[2], pageInputRect[3])) {
                        rankFocus = 2;
                        Painter.clearInput();
                        Input.consume();
                    } else if (Input.tapped(1, nextPageRect[0], nextPageRect[1], nextPageRect[2], nextPageRect[3])) {
                        rankFocus = 3;
                        Painter.clearInput();
                        Input.consume();
                    } else {
                        // While the list holds focus, these keys are left for the list to handle.
                        if (rankFocus != 4) {
                            if (Input.pressed(65536)) {
                                vv = true;
                                Input.consume();
                            } else if (Input.pressed(1)) {
                                if (rankFocus == 0)
                                    rankFocus = 3;
                                else if (rankFocus == 1)
                                    rankFocus = 4;
                                else
                                    rankFocus--;
                                Input.consume();
                            } else if (Input.pressed(2)) {
                                if (rankFocus != 0) {
                                    if (rankFocus == 3)
                                        rankFocus = 0;
                                    else
                                        rankFocus++;
                                }
                                Input.consume();
                            }
                        }
                        listPick = CityIndex.pick(rankListKey, 3);
                        rankRow = CityIndex.rowOf(rankListKey);
                        if (CityIndex.countOf(rankListKey) != 0) {
                            // Confirming a row moves focus to the list and acts on it on this same
                            // frame.
                            if (listPick >= 10000) {
                                listPick -= 10000;
                                rankFocus = 4;
                                vv = true;
                            } else if (listPick == CityIndex.countOf(rankListKey)) {
                                listPick = CityIndex.countOf(rankListKey) - 1;
                                if (listPick == CityIndex.countOf(rankListKey) - 1) {
                                    rankFocus = 1;
                                }
                            } else if (listPick == -1) {
                                listPick = 0;
                            } else if (listPick <= -100) {
                                listPick = -listPick - 100;
                                rankFocus = 4;
                            }
                        }
                    }
                }
                String temstr = Input.textOf("famousGeneralPage");
                // A typed page is accepted only if it is numeric, differs from the current page,
                // lies between 1 and the last page, and no page load is pending. The text is
                // cleared only when accepted, so rejected text is checked again on later frames.
                if (!temstr.equals("")) {
                    if (ScreenUtil.isNumeric(temstr)) {
                        if (fameHeader != null && !temstr.equals(fameHeader[1] + "")) {
                            if (!famousLoading) {
                                int ii1 = ScreenUtil.parseNumber(temstr);
                                if (ii1 >= 1 && ii1 <= fameHeader[0]) {
                                    famousPage = ii1;
                                    resetRankList();
                                    CityIndex.clear(rankListKey);
                                    famousLoading = true;
                                    requestGeneralFamousList(ii1);
                                    Input.clearText("famousGeneralPage");
                                }
                            }
                        }
                    }
                }
                if (rankBusy)
                    Painter.flush();
                if (bb == 2 || vv) {
                    if (rankFocus == 4) {
                        ii = 4;
                    } else if (rankFocus == 3) {
                        // Previous and next are ignored while rankBusy is set.
                        if (!rankBusy)
                            ii = 3;
                    } else if (rankFocus == 2) {
                        ii = 2;
                    } else if (rankFocus == 1) {
                        if (!rankBusy)
                            ii = 1;
                    } else if (rankFocus == 0) {
                        ii = 0;
                    }
                }
                if (ii == 1) {
                    // famousPage is changed before the request is made, so page 1 is the lower
                    // bound and fameHeader[0] the upper one.
                    if (famousPage > 1 && !rankBusy) {
                        resetRankList();
                        CityIndex.clear(rankListKey);
                        famousLoading = true;
                        requestGeneralFamousList(--famousPage);
                    }
                } else if (ii == 2) {
                    if (!rankBusy) {
                        // fameHeader must be non-null here and in the next-page branch.
                        Input.openInput("famousGeneralPage", I18n.translate(115, "di_\u6807\u9898\u8f93\u5165\u9875\u7801", null), fameHeader[1] + "", 0, 1, 5, 1, false);
                    }
                } else if (ii == 3) {
                    if (famousPage < fameHeader[0] && !rankBusy) {
                        resetRankList();
                        CityIndex.clear(rankListKey);
                        famousLoading = true;
                        requestGeneralFamousList(++famousPage);
                    }
                } else if (ii == 4) {
                    // Searches by the name in the highlighted row, so rankNames must cover
                    // rankRow.
                    requestFamousSearch(rankNames[rankRow]);
                    Painter.showStatus(I18n.translate(1356, "di_\u8054\u7f51\u67e5\u8be2\u4e2d", null));
                } else if (ii == 0) {
                    currentInfoShowMode = 24;
                }
                return -1;
            } else if (currentInfoShowMode == 45) {
                int yy = DialogHelper.pollChoice();
                if (yy == 1) {
                    // Trade type 1 goes with the gold confirmation and type 0 with the exchange
                    // confirmation at state 47.
                    setSelectedTab(1);
                    sendAlbumTrade(albumGeneralName, 1);
                    Painter.showStatus(I18n.translate(1358, "di_\u8054\u7f51\u8d2d\u4e70\u4e2d", null));
                } else if (yy == 0) {
                    currentInfoShowMode = 28;
                }
                return -1;
            } else if (currentInfoShowMode == 46) {
                int ii = DialogHelper.pollChoice();
                if (ii == 0) {
                    currentInfoShowMode = 28;
                } else if (ii == 1) {
                    // This takes the same path as the detail choice on the search screen.
                    detailReady = resolveInputResult();
                    if (detailReady)
                        checkProuseResult();
                    else {
                        currentInfoShowMode = 42;
                        showFamousDetailList();
                    }
                }
                return -1;
            } else if (currentInfoShowMode == 47) {
                int yy = DialogHelper.pollChoice();
                if (yy == 1) {
                    setSelectedTab(0);
                    sendAlbumTrade(albumGeneralName, 0);
                    Painter.showStatus(I18n.translate(1357, "di_\u8054\u7f51\u4ea4\u6362\u4e2d", null));
                } else if (yy == 0) {
                    currentInfoShowMode = 28;
                }
                return -1;
            } else if (currentInfoShowMode == 48) {
                int ii = DialogHelper.pollChoice();
                if (ii == 0) {
                    currentInfoShowMode = 28;
                } else if (ii == 1) {
                    detailReady = resolveInputResult();
                    if (detailReady)
                        checkProuseResult();
                    else {
                        currentInfoShowMode = 42;
                        showFamousDetailList();
                    }
                }
                return -1;
            } else if (currentInfoShowMode == 50) {
                // Recharge stays open while it returns 0 and the album is shown again then. A
                // non-zero value is passed up.
                int ii = RechargeManager.updateState();
                if (ii != 0) {
                    return ii;
                }
                currentInfoShowMode = 28;
                return -1;
            }
            return -1;
        }
        if (phase == 30) {
            // Country famous generals: list, visit info, help text and visit confirmation
            if (visitState == visitStateList) {
                if (Painter.busy) {
                    int ri = Painter.pollResult();
                    if (ri >= 0) {
                        Painter.setBusy(false);
                    }
                    return -1;
                }
                int zz = 0;
                int cc = Painter.pollInput();
                if (cc == 0) {
                    // On the visit list, up from the first button (index 0) moves focus back to
                    // the list.
                    if (visitFocus != 0 && ChatModule.countOf(visitButtonsKey) == 0 && Input.pressed(1)) {
                        if (visitFocus == 1) {
                            visitFocus = 0;
                        }
                        Input.consume();
                    }
                    // The buttons on visitButtonsKey are: 0 help, 1 previous page, 2 next page, 3
                    // page input, 4 return.
                    if (Input.pressed(4)) {
                        visitFocus = 1;
                        ChatModule.setValue(visitButtonsKey, 1);
                        Painter.clearInput();
                        Input.consume();
                    } else if (Input.pressed(8)) {
                        visitFocus = 1;
                        ChatModule.setValue(visitButtonsKey, 2);
                        Painter.clearInput();
                        Input.consume();
                    } else if (Input.pressed(131072)) {
                        visitFocus = 1;
                        ChatModule.setValue(visitButtonsKey, 0);
                        Painter.clearInput();
                        Input.consume();
                    } else if (Input.pressed(262144)) {
                        visitFocus = 1;
                        ChatModule.setValue(visitButtonsKey, 4);
                        Painter.clearInput();
                        Input.consume();
                    }

                    String sd = ChatModule.pollText(visitButtonsKey, visitFocus == 1 ? 3 : 2);
                    if (sd.endsWith("2")) {
                        zz = 1;
                        visitFocus = 1;
                    } else if (sd.endsWith("1")) {
                        visitFocus = 1;
                        Input.consume();
                    }
                    visitButton = ChatModule.countOf(visitButtonsKey);

                    int ii = CityIndex.pick(nationListKey, visitFocus == 0 ? 3 : 2);
                    famousCommonCount = CityIndex.rowOf(nationListKey);
                    if (CityIndex.countOf(nationListKey) != 0) {
                        // A confirmed row counts only while the list itself holds focus.
                        if (ii >= 10000 && visitFocus == 0) {
                            visitFocus = 0;
                            zz = 1;
                        } else if (ii == CityIndex.countOf(nationListKey)) {
                            ii = CityIndex.countOf(nationListKey) - 1;
                            if (ii == CityIndex.countOf(nationListKey) - 1) {
                                visitFocus = 1;
                                ChatModule.setValue(visitButtonsKey, 0);
                                Input.consume();
                            }
                        } else if (ii == -1) {
                            visitFocus = 0;
                        } else if (ii <= -100) {
                            Painter.clearInput();
                            visitFocus = 0;
                        }
                    }
                }
                String temstr = Input.textOf("FamousCompage");
                if (!temstr.equals("")) {
                    if (ScreenUtil.isNumeric(temstr)) {
                        // A typed page is accepted only if it lies between 1 and visitPageCount
                        // and differs from visitPage. Accepting it drops the current ids and list
                        // before the new page is requested.
                        if (visitGeneralIds != null && !temstr.equals(visitPage + "")) {
                            int ii1 = ScreenUtil.parseNumber(temstr);
                            if (ii1 >= 1 && ii1 <= visitPageCount) {
                                visitGeneralIds = null;
                                CityIndex.reset(nationListKey);
                                requestCountryFamousList(ii1, 10);
                                setMode((byte) 1);
                                Input.clearText("FamousCompage");
                            }
                        }
                    }
                }
                if (cc != 2 && zz == 0) {
                    return -1;
                }
                if (visitFocus == 1) {
                    if (visitButton == 0) {
                        visitState = modeConfirmCost;
                        DialogManager.showHelp("1\u3001\u51e1\u672c\u56fd\u5b98\u5458\uff0c\u53ef\u62dc\u8bbf\u5e76\u6709\u673a\u4f1a\u62db\u52df\u672c\u56fd\u56fd\u738b\u540d\u5c06\u3002\n2\u3001\u5b98\u804c\u9ad8\u4f4e\u53ef\u62dc\u8bbf\u7684\u540d\u5c06\u661f\u7ea7\u4e0d\u540c\u3002\n3\u3001\u5b98\u804c\u4e0e\u58f0\u671b\u7b49\u7ea7\u8d8a\u9ad8\uff0c\u8d8a\u5bb9\u6613\u6210\u529f\u62db\u52df\u3002\n4\u3001\u6bcf\u6b21\u62dc\u8bbf\u9700\u8981\u6d88\u8017\u8d21\u732e\uff1a\u4e09\u661f\u6d88\u80175000\uff0c\u4e8c\u661f\u6d88\u8017500\uff0c\u4e00\u661f\u6d88\u8017100\u3002\n5\u3001\u6bcf\u65e5\u4e00\u6b21\u62dc\u8bbf\u673a\u4f1a\uff0c\u4e8e\u96f6\u65f6\u5237\u65b0\u3002\n6\u3001\u6bcf\u6210\u529f\u62dc\u8bbf\u62db\u52df\u4e00\u540d\u5c06\u540e\uff0c\u540e\u7eed\u62dc\u8bbf\u83b7\u5f97\u540d\u5c06\u673a\u7387\u5c06\u964d\u4f4e\u3002\n7\u3001\u5982\u56fd\u738b\u540d\u5c06\u88ab\u4ed6\u56fd\u4fd8\u864f\uff0c\u672c\u56fd\u6210\u5458\u524d\u5f80\u63a0\u593a\u5c01\u5730\u8425\u6551\u6709\u673a\u4f1a\u62db\u52df\u5230\u8be5\u540d\u5c06\u3002\n",
                                (short) 2659, null, 0);
                    } else if (visitButton == 1) {
                        int ii = visitPage;
                        // Previous needs visitPage in 2..visitPageCount, and next needs it in
                        // 1..visitPageCount - 1.
                        if (visitPage > 1 && visitPage <= visitPageCount) {
                            visitGeneralIds = null;
                            CityIndex.reset(nationListKey);
                            ii--;
                            requestCountryFamousList(ii, 10);
                            setMode((byte) 1);
                        }
                    } else if (visitButton == 2) {
                        int ii = visitPage;
                        if (visitPage >= 1 && visitPage < visitPageCount) {
                            visitGeneralIds = null;
                            CityIndex.reset(nationListKey);
                            ii++;
                            requestCountryFamousList(ii, 10);
                            setMode((byte) 1);
                        }
                    } else if (visitButton == 3) {
                        Input.openInput("FamousCompage", I18n.translate(115, "di_\u6807\u9898\u8f93\u5165\u9875\u7801", null), visitPage + "", 0, 1, 5, 1, false);
                    } else if (visitButton == 4) {
                        phase = 1;
                        layoutItemList();
                    }
                    return -1;
                }
                if (visitFocus == 0) {
                    ChatModule.setVisible(visitInfoButtonsKey, true);
                    ChatModule.show(visitInfoButtonsKey);
                    String[] keys = new String[]{"visite", "infvisitereturn"};
                    String[] labels = new String[]{"\u62dc\u8bbf", "\u8fd4\u56de"};
                    short[] icons = new short[]{7964, 2547};
                    short[] pressedIcons = new short[]{7964, 2547};
                    Button.addButton(keys[0], 8, icons[0], pressedIcons[0], labels[0], DialogManager.closeWidth);
                    Button.addButton(keys[1], 8, icons[1], pressedIcons[1], labels[1], DialogManager.closeWidth);
                    ChatModule.place(visitInfoButtonsKey, keys[0], Painter.originX + 5, Painter.originY + Painter.height - DialogManager.bottomReserve - 5);
                    ChatModule.place(visitInfoButtonsKey, keys[1], Painter.originX + Painter.width - DialogManager.closeWidth - 5, Painter.originY + Painter.height - DialogManager.bottomReserve - 5);
                    // The info panel is unregistered before it is registered again, so reopening
                    // it does not keep an old entry. Its 60 px gap below the title leaves room for
                    // the header.
                    ProgressBarRegistry.unregister(visitInfoPanelKey);
                    int xx = Painter.originX + 5;
                    int yy = Painter.originY + Painter.scaled(9) + 5 + 60 + 3;
                    int ww = Painter.width - 10;
                    int hh = Painter.height - DialogManager.bottomReserve - Painter.scaled(9) - 15 - 10 - 60;
                    short yyy[] = {(short) xx, (short) yy, (short) ww, (short) hh};
                    ProgressBarRegistry.register(visitInfoPanelKey, yyy);
                    // The content is eleven lines of fontHeight + 6; a fontHeight of 14 gives 220
                    // px.
                    ProgressBarRegistry.setBounds(visitInfoPanelKey, ww - 20, 11 * (DialogManager.fontHeight + 6));
                    visitInfoFocus = 1;
                    visitState = modeDetail;
                }
                return -1;
            } else if (visitState == modeDetail) {
                int cc = Painter.pollInput();
                if (cc == 0) {
                    if (Input.pressed(131072)) {
                        ChatModule.setValue(visitInfoButtonsKey, 0);
                        Painter.clearInput();
                        Input.consume();
                    } else if (Input.pressed(262144)) {
                        ChatModule.setValue(visitInfoButtonsKey, 1);
                        Painter.clearInput();
                        Input.consume();
                    } else if (visitInfoFocus == 1 && ChatModule.countOf(visitInfoButtonsKey) == 0 && Input.pressed(1)) {
                        visitInfoFocus = 0;
                        Input.consume();
                    }
                    String sd = ChatModule.pollText(visitInfoButtonsKey, visitInfoFocus == 1 ? 3 : 2);
                    visitInfoButton = ChatModule.countOf(visitInfoButtonsKey);
                    if (sd.endsWith("2")) {
                        cc = 2;
                        visitInfoFocus = 1;
                        Input.consume();
                    } else if (sd.endsWith("1")) {
                        visitInfoFocus = 1;
                        Input.consume();
                    }
                    int ii = ProgressBarRegistry.handleInput(visitInfoPanelKey, visitInfoFocus == 0 ? 3 : 2);
                    // Focus returns to the buttons when the panel returns 2, or once its state[3]
                    // is at least state[7].
                    if (ii == 2 || ProgressBarRegistry.getState(visitInfoPanelKey)[3] >= ProgressBarRegistry.getState(visitInfoPanelKey)[7]) {
                        visitInfoFocus = 1;
                        if (ii == 2) {
                            Input.consume();
                        }
                    }
                }
                if (cc == 2 && visitInfoFocus == 1) {
                    if (visitInfoButton == 0) {
                        // Contribution cost by star level
                        int needRid[] = new int[]{0, 100, 500, 5000};
                        visitState = modeCharged;
                        // visitStars values must lie in 0..3 to index needRid; a 2-star general
                        // shows 500.
                        Painter.toast("\u4f60\u8981\u62dc\u8bbf\u7684\u662f" + famousAttLevels[famousCommonCount] + "\u661f\u540d\u5c06\uff0c\u5c06\u6d88\u8017 " + needRid[famousAttLevels[famousCommonCount]] + "\u8d21\u732e", 0);
                        Painter.setBusy(false);
                    } else if (visitInfoButton == 1) {
                        visitState = visitStateList;
                    }
                }
            } else if (visitState == modeConfirmCost) {
                int zz = DialogManager.getResult();
                if (zz == 0) {
                    visitState = visitStateList;
                }
            } else if (visitState == modeCharged) {
                int zz = Painter.pollResult();
                if (zz == 0) {
                    // Sends the visit with the current page and a page size of 10. The state stays
                    // on confirmation until something else changes it.
                    requestFamousVisit(visitGeneralIds[famousCommonCount], visitPage, 10);
                    Painter.showStatus("\u8bf7\u6c42\u672c\u56fd\u540d\u5c06\u62dc\u8bbf....");
                } else if (zz == 1) {
                    visitState = visitStateList;
                }
            }
            return -1;
        }

        // Every mode below needs a valid selection. fetchSelectedValue 9 with no time remaining
        // leaves the panel, and value 3 only shows a message.
        if (selectedIndex2 < 0 || fetchSelectedValue() < 0 || fetchSelectedValue() == 9 && GeneralRegistry.remainingOf(0, GeneralRegistry.findIndex(0, generalIds[selectedIndex2])) <= 0L)
            return 0;
        refreshSelection();
        if (fetchSelectedValue() == 3) {
            requestRedraw();
            Painter.showMessage(I18n.translate(1195, "di_\u63d0\u793a\u5c06\u9886\u88ab\u4fd8", null));
            return -1;
        }
        if (phase == 0) {
            return handleCommandChoice();
        } else if (phase == 2) {
            // Buy flow: a result of 0 on the prompt opens mall list 286. The buy dialog then runs
            // until it returns a value of 0 or more, and both flags are cleared.
            if (awaitingConfirm && confirmSent) {
                int ii = TransferManager.updateBuyDialog();
                if (ii >= 0) {
                    awaitingConfirm = false;
                    confirmSent = false;
                    Painter.setBusy(false);
                }
                return -1;
            } else if (Painter.busy && awaitingConfirm) {
                int zz = Painter.pollResult();
                if (zz == 0) {
                    confirmSent = true;
                    Painter.setBusy(false);
                    TransferManager.showMallList(286);
                    return -1;
                } else if (zz == 1) {
                    awaitingConfirm = false;
                    confirmSent = false;
                    Painter.setBusy(false);
                }
                return -1;
            } else if (Painter.busy) {
                int ii = Painter.pollResult();
                if (ii >= 0) {
                    Painter.setBusy(false);
                }
                return -1;
            }
            return handleInput2();
        } else if (phase == 6) {
            long ii = AlertScreen.pollValue();
            // -100 means the input was cancelled. An amount above maxLoyalty is clamped: with
            // maxLoyalty 80, an entry of 120 becomes 80.
            if (ii == -100L) {
                phase = 2;
            } else if (ii >= 0L) {
                if (ii > loyaltyGap) {
                    ii = loyaltyGap;
                }
                loyaltyPoints = ii;
                openProuseMenu();
                phase = 22;
            }
        } else if (phase == 22) {
            // Loyalty increase: choose copper or gold payment, then confirm
            if (payType == -1) {
                int zz = checkProuseResult2();
                if (zz == 0) {
                    phase = 2;
                } else if (zz == 1) {
                    int index = GeneralRegistry.findIndex(activeSlot, generalIds[selectedIndex2]);
                    String mname = GeneralRegistry.nameOf(activeSlot, index);
                    int yy = GeneralRegistry.costOf(activeSlot, index, (int) loyaltyPoints);
                    // Coins must be strictly greater than the cost, so a balance equal to the cost
                    // is sent to the shortfall toast.
                    if (GameState.getCoins() > yy) {
                        payType = 0;
                        Painter.toast(I18n.translate(1196, "re_\u63d0\u793a\u94dc\u94b1\u63d0\u5fe0", new String[][]{{"\u6570\u91cf", "" + yy}, {"\u5c06\u9886\u540d", mname}, {"\u6570\u91cf1", "" + loyaltyPoints}}), 0);
                    } else {
                        payType = -1;
                        phase = 2;
                        // On a shortfall the busy flag is set, so mode 2 only waits for the toast
                        // to close.
                        Painter.setBusy(true);
                        Painter.toast(I18n.translate(1197, "re_\u63d0\u793a\u82b1\u8d39\u94dc\u94b1", new String[][]{{"\u5c06\u9886\u540d", mname}, {"\u6570\u91cf", "" + loyaltyPoints}, {"\u6570\u91cf1", yy + ""}}), 1);
                    }
                } else if (zz == 2) {
                    int index = GeneralRegistry.findIndex(activeSlot, generalIds[selectedIndex2]);
                    String mname = GeneralRegistry.nameOf(activeSlot, index);
                    int yy = GeneralRegistry.costOf(activeSlot, index, (int) loyaltyPoints);
                    // The gold price is the copper cost / 10000, rounded down but never below 1. A
                    // cost of 25000 needs 2 gold and 5000 needs 1. The balance must be strictly
                    // greater.
                    int zz1 = yy / 10000;
                    if (zz1 <= 0) {
                        zz1 = 1;
                    }
                    if (GoldAccount.getBalance() > zz1) {
                        payType = 1;
                        Painter.toast(I18n.translate(1198, "re_\u63d0\u793a\u9ec4\u91d1\u63d0\u5fe0", new String[][]{{"\u6570\u91cf", zz1 + ""}, {"\u5c06\u9886\u540d", mname}, {"\u6570\u91cf1", loyaltyPoints + ""}}), 0);
                    } else {
                        payType = -1;
                        phase = 2;
                        Painter.setBusy(true);
                        Painter.toast(I18n.translate(1199, "re_\u63d0\u793a\u82b1\u8d39\u9ec4\u91d1", new String[][]{{"\u5c06\u9886\u540d", mname}, {"\u6570\u91cf", loyaltyPoints + ""}, {"\u6570\u91cf1", zz1 + ""}}), 1);
                    }
                }
            } else {
                int ii = Painter.pollResult();
                if (ii == 0) {
                    sendBuildQueueAdd(generalIds[selectedIndex2], 0, (int) loyaltyPoints, payType);
                    Painter.showStatus(I18n.translate(1200, "di_\u8054\u7f51\u589e\u52a0\u5fe0\u8bda", null));
                } else if (ii == 1) {
                    // Declining the confirmation returns to the amount input with payType still
                    // set.
                    phase = 6;
                }
            }
        } else if (phase == 7) {
            return handleRename(0);
        } else if (phase == 8) {
            handlePopupResult();
        } else if (phase == 9) {
            handleWaitExit();
        } else if (phase == 10) {
            if (Painter.busy) {
                int zz = Painter.pollResult();
                if (zz >= 0) {
                    Painter.setBusy(false);
                }
                return -1;
            }
            updateTrainTime();
        } else if (phase == 11) {
            int zz = Painter.pollResult();
            if (zz == 0) {
                // Dismissal takes two confirmations: this one, then the prompt handled in mode 27.
                phase = 27;
                Painter.toast(I18n.translate(1201, "di_\u63d0\u793a\u89e3\u96c7\u5c06\u9886", null), 0);
                ChatModule.setValue(Painter.titleKey, 1);
            } else if (zz == 1) {
                phase = 2;
            }
        } else if (phase == 13) {
            long ii = AlertScreen.pollValue();
            if (ii == -100L) {
                phase = 2;
            } else if (ii >= 0L) {
                sendGeneralWithSoldier(generalIds[selectedIndex2], 0, focusIndex, (int) ii);
                Painter.showStatus(I18n.translate(1202, "di_\u8054\u7f51\u8c03\u6574\u5175\u529b", null));
                phase = 2;
            }
        } else if (phase == 14) {
            int zz = Painter.pollResult();
            if (zz == 1) {
                phase = 2;
            } else if (zz == 0) {
                // Rows 3, 5 and 7 map to attributes 0, 1 and 2; focusedRow 5 adds to
                // attributePoints[1]. The three totals are all sent together, and pendingPoints is
                // cleared first.
                addedPoints[(buttonFocus - 3) / 2] += freePoints;
                freePoints = 0;
                sendGeneralAddPointsBulk(generalIds[selectedIndex2], addedPoints[0], addedPoints[1], addedPoints[2]);
                Painter.showStatus(I18n.translate(1203, "di_\u8054\u7f51\u5c06\u9886\u52a0\u70b9", null));
                phase = 2;
            }
        } else if (phase == 15) {
            int zz = requestOnlineTrain();
            if (zz == 0)
                phase = 2;
        } else if (phase == 16) {
            int zz = updateHealState2();
            if (zz == 0)
                phase = 2;
        } else if (phase == 18) {
            int temresult = updateStep();
            if (temresult == 0)
                phase = 2;
        } else if (phase == 20) {
            int zz = Painter.pollResult();
            if (zz == 0) {
                BattleReset.recall(0, new long[]{generalIds[selectedIndex2]});
                Painter.showStatus(I18n.translate(1204, "di_\u8054\u7f51\u53ec\u56de\u5c06\u9886", null));
                phase = 2;
            } else if (zz == 1) {
                phase = 2;
            }
        } else if (phase == 23) {
            int zz = handleSkillLearn();
            if (zz == 0)
                phase = 2;
        } else if (phase == 27) {
            int zz = Painter.pollResult();
            if (zz == 0) {
                sendGeneralDismiss(generalIds[selectedIndex2]);
                Painter.showStatus(I18n.translate(1205, "di_\u8054\u7f51\u89e3\u96c7\u5c06\u9886", null));
            } else if (zz == 1)
                phase = 2;
        } else if (phase == 29) {
            int zz = Painter.pollResult();
            if (zz == 0) {
                sendGeneralCancel(generalIds[selectedIndex2]);
                Painter.showStatus("\u6b63\u5728\u8bf7\u6c42\u5c06\u9886\u590d\u804c...");
            } else if (zz == 1)
                phase = 2;
        }
        return -1;
    }
    /**
     * Static draw state and layout for the general management screens. Each value of phase selects one
     * page, and most pages read rectangles and cached general data held in these fields.
     */


    // Draws the page of the panel selected by the current phase.
    public static void drawPanel() {
        // The background is painted first so that every page draws over it.
        if (Screen.needsRedraw) {
            TextMetrics.drawBackground(Screen.backgroundColors[Screen.currentTheme()][0], Screen.backgroundColors[Screen.currentTheme()][1], 0, 0, Display.width(), Display.height());
        }
        if (phase == 0) {
            // The frame is drawn 5 px outside the popup bounds on every side.
            Painter.drawBox(4, ButtonBar.bounds(popupKeys[0])[0] - 5, ButtonBar.bounds(popupKeys[0])[1] - 5, ButtonBar.bounds(popupKeys[0])[2] + 10, ButtonBar.bounds(popupKeys[0])[3] + 10);
            ButtonBar.drawPopup(popupKeys[0], true);
        } else if (phase == 1) {
            Screen.setTitleImage((short) 2766);
            int a1 = ResourceSync.itemCount(20L);
            int a2 = ResourceSync.itemCount(172L);
            int a3 = ResourceSync.itemCount(364L);
            Painter.drawBox(5, Painter.contentX + 5, Painter.contentY + 5, panelWidth, panelHeight);
            // The button image depends on whether the player holds any of the item.
            if (a1 > 0) {
                Painter.drawButton(buttonRect2[0], buttonRect2[1], 8, buttonRect2[2], 2899, mainMenuSelection == 1);
            } else {
                Painter.drawButton(buttonRect2[0], buttonRect2[1], 8, buttonRect2[2], 2560, mainMenuSelection == 1);
            }
            if (a2 > 0) {
                Painter.drawButton(confirmRect[0], confirmRect[1], 8, confirmRect[2], 2899, mainMenuSelection == 0);
            } else {
                Painter.drawButton(confirmRect[0], confirmRect[1], 8, confirmRect[2], 2560, mainMenuSelection == 0);
            }
            Painter.drawButton(backRect[0], backRect[1], 8, backRect[2], a3 > 0 ? 2899 : 2560, mainMenuSelection == 6);
            Painter.drawButton(backRect2[0], backRect2[1], 8, backRect2[2], 2889, mainMenuSelection == 3);
            Painter.drawButton(closeRect[0], closeRect[1], 8, closeRect[2], 2547, mainMenuSelection == 4);
            Painter.drawButton(centerRect[0], centerRect[1], 8, centerRect[2], 7967, mainMenuSelection == 4);
            // This bar separates the summary text from the buttons and sits 5 px above the close
            // button.
            Painter.drawLabelBar(Painter.contentX, closeRect[1] - 5, 10, panelWidth + 5, "", false);
            String[] ss = {new StringBuffer().append(Strings.get(1209, "di_\u5c06\u9886\u6570", null)).append(":").toString(), new StringBuffer().append(Strings.get(1810, "di_\u6807\u9898\u5237\u65b0", null)).append(":").toString(), Strings.get(1210, "di_\u62db\u8d24\u91d1\u699c", null), Strings.get(1211, "di_\u62db\u8d24\u4ee4", null), new StringBuffer().append("\u3010 ").append(GoodsTable.name(364)).append("\u3011").toString()};
            // The first value is the number of generals owned over the maximum allowed.
            String[] ss1 = {new StringBuffer().append(GeneralCache.generals(0).length).append("/").append(PlayerInfo.maxGenerals()).toString(), Painter.formatTime((long)(int)PlayerInfo.refreshTime()), new StringBuffer().append(a2).append(Strings.get(858, "di_\u4e2a", null)).toString(), new StringBuffer().append(a1).append(Strings.get(858, "di_\u4e2a", null)).toString(), new StringBuffer().append(a3).append(Strings.get(858, "di_\u4e2a", null)).toString()};
            TextMetrics.setColor(3381657);
            TextMetrics.drawString(new StringBuffer().append(ss[0]).append(ss1[0]).toString(), Painter.contentX + 10, Painter.contentY + 8, 0);
            // This line is right-aligned to the panel's right edge.
            TextMetrics.drawString(new StringBuffer().append(ss[1]).append(ss1[1]).toString(), Painter.contentX + panelWidth - TextMetrics.stringWidth(new StringBuffer().append(ss[1]).append(ss1[1]).toString()), Painter.contentY + 8, 0);
            // The three item lines sit at 1/4, 2/4 and 3/4 of the panel height. With a height of
            // 120, that is 30, 60 and 90 px below the top.
            TextMetrics.drawString(new StringBuffer().append(ss[2]).append(ss1[2]).toString(), Painter.contentX + 10, Painter.contentY + 5 + panelHeight / 4, 0);
            TextMetrics.drawString(new StringBuffer().append(ss[3]).append(ss1[3]).toString(), Painter.contentX + 10, Painter.contentY + 5 + (panelHeight << 1) / 4, 0);
            TextMetrics.drawString(new StringBuffer().append(ss[4]).append(ss1[4]).toString(), Painter.contentX + 10, Painter.contentY + 5 + panelHeight * 3 / 4, 0);
            int i1 = 10 + panelHeight + Painter.contentY;
            int i2 = Painter.contentX + 5;
            ListWidget.layout("itemlist_recruit", Painter.contentX + Painter.contentWidth - 10, i1, listHeight);
            // An empty list shows one of two messages, chosen by dataReady.
            if (ListWidget.itemCount("itemlist_recruit") <= 0) {
                Painter.drawBox(5, Painter.contentX + 5, i1, panelWidth, listHeight);
                Painter.drawStyledText(dataReady ? Strings.get(1212, "di_\u62db\u52df\u5217\u8868", null) : Strings.get(1213, "di_\u53ef\u62db\u5c06\u9886", null), Painter.contentX + 10, i1 + 5, 8321219, 0, 0);
            } else {
                short s1 = ListWidget.state("itemlist_recruit")[4];
                // Row height is the list's total height (state[5]) shared evenly among the items,
                // minus a 3 px gap. For example, 300 over 3 items gives 97. The enclosing branch
                // guarantees at least one item, so this never divides by zero.
                int i3 = ListWidget.state("itemlist_recruit")[5] / ListWidget.itemCount("itemlist_recruit") - 3;
                // The current clip is saved here and restored once the loop ends, so pages drawn
                // after the list are not cut to the list area.
                int[] is = TextMetrics.getClip();
                TextMetrics.setClip(Painter.contentX, i1, panelWidth, listHeight);
                for (int i4 = 0; i4 < ListWidget.itemCount("itemlist_recruit"); i4++) {
                    int e1;
                    // A row is drawn only if part of it is visible. Its top, relative to the
                    // scroll offset s1, must be above the list bottom, and its bottom must be
                    // below the list top. With s1 = 100, listHeight = 200 and row height 97,
                    // offsets from 4 to 299 are drawn.
                    if ((e1 = ListWidget.itemOffset("itemlist_recruit", i4)) - s1 < listHeight && e1 - s1 + i3 > 0) {
                        short s2 = ListWidget.state("itemlist_recruit")[2];
                        int i5 = i3;
                        short s3 = s2;
                        int i6 = i1 + e1 - s1;
                        int i7 = i2;
                        int i8 = i4;
                        Painter.drawBox(5, i7, i6, s3, i5);
                        // The hover frame is drawn only while focus is on the list (layout 2).
                        if (i8 == TrainType && mainMenuSelection == 2) {
                            Painter.drawBox(3, i7 - 1, i6 - 3, s3 + 2, i5 + 4);
                        }
                        short c1;
                        // The portrait is centred vertically within the row.
                        Font2.drawImage(c1 = Painter.portraitImage(costValues[i8], 0), i7 + textGap, i6 + (i5 - Font2.imageHeight(c1, 0)) / 2, 0);
                        int i9 = i7 + 2 * textGap + Font2.imageWidth(c1, 0);
                        int i10 = i6 + 3;
                        // Each stat column reserves the icon width, the width of "100" and a
                        // margin. The x offsets below are built from multiples of these three
                        // widths.
                        int a9 = Font2.imageWidth(2013, 0);
                        int a10 = TextMetrics.stringWidth("100");
                        Painter.drawText(new StringBuffer().append(itemNames[i8]).append("[").append(GeneralCache.typeName(byteBuffer[i8])).append("]").toString(), i9, i10, 0, 3381657);
                        i10 += 20;
                        Font2.drawImage(2010, i9, i10 + 3, 0);
                        String s4 = "";
                        // The rating bands are below 60, 60 to 69, 70 to 79, and 80 or more. Every
                        // value falls in exactly one band, so the label and colour are always set
                        // before the string is drawn.
                        if (itemStats[i8][3] < 60) {
                            TextMetrics.setColor(8321219);
                            s4 = Strings.get(1214, "di_\u666e\u901a", null);
                        } else if (itemStats[i8][3] >= 60 && itemStats[i8][3] < 70) {
                            TextMetrics.setColor(6280918);
                            s4 = Strings.get(1215, "di_\u826f\u597d", null);
                        } else if (itemStats[i8][3] >= 70 && itemStats[i8][3] < 80) {
                            TextMetrics.setColor(15121270);
                            s4 = Strings.get(1216, "di_\u4f18\u79c0", null);
                        } else if (itemStats[i8][3] >= 80) {
                            TextMetrics.setColor(16383799);
                            s4 = Strings.get(1217, "di_\u5353\u8d8a", null);
                        }
                        TextMetrics.drawString(new StringBuffer().append(itemStats[i8][3]).append("(").append(s4).append(")").toString(), i9 + a9 + textGap, i10, 0);
                        i10 += 16;
                        Font2.drawImage(2013, i9, i10 + 3, 0);
                        Painter.drawText(new StringBuffer().append(itemStats[i8][0]).append("").toString(), i9 + a9 + textGap, i10, 0, Screen.colors[2]);
                        Font2.drawImage(2012, i9 + a9 + a10 + 2 * textGap, i10 + 3, 0);
                        Painter.drawText(new StringBuffer().append(itemStats[i8][1]).append("").toString(), i9 + a9 * 2 + a10 + 3 * textGap, i10, 0, Screen.colors[2]);
                        Font2.drawImage(2014, i9 + 2 * a9 + a10 * 2 + 3 * textGap, i10 + 3, 0);
                        Painter.drawText(new StringBuffer().append(itemStats[i8][2]).append("").toString(), i9 + a9 * 3 + a10 * 2 + 4 * textGap, i10, 0, Screen.colors[2]);
                    }
                }
                TextMetrics.setClip(is[0], is[1], is[2], is[3]);
            }
            TextMetrics.setColor(8321219);
        } else if (phase == 2) {
            // While a transfer confirmation is both awaited and sent, it replaces the whole page.
            // The return skips every other drawing.
            if (awaitingConfirm && confirmSent) {
                TransferManager.drawConfirm();
                return;
            }
            // The detail page is drawn only while loadingDone is false. Once it is true, only the
            // waiting screen shows.
            if (!state_flag_2) {
                Painter.drawBox(6, panelRect[0], panelRect[1], panelRect[2], panelRect[3]);
                Font2.drawImage(Painter.portraitImage(attributeValues[selectedIndex2], 0), panelRect[0] + 5, panelRect[1] + 5, 0);
                Painter.drawBox(7, panelRect[0] + 10 + Font2.imageWidth(fontId, 0), panelRect[1] + 5, panelRect[2] - (12 + Font2.imageWidth(fontId, 0)), Font2.imageHeight(fontId, 0));
                // Splits the spare portrait height into three equal gaps around two text lines. A
                // 60 px portrait with 16 px text gives (60 - 32) / 3 = 9.
                int i1 = (Font2.imageHeight(fontId, 0) - 2 * TextMetrics.fontHeight()) / 3;
                Painter.drawText(generalNames[selectedIndex2], panelRect[0] + 10 + Font2.imageWidth(fontId, 0) + textGap, panelRect[1] + 5 + i1, 0, 8321219);
                Painter.drawText(new StringBuffer().append(generalLabels[selectedIndex2]).append("(").append(Strings.get(2267, "re_\u7b49\u7ea7", new String[][] {{"\u7b49\u7ea7", new StringBuffer().append("").append(GeneralCache.level(0, GeneralCache.indexOf(0, generalIds[selectedIndex2]))).toString()}})).append(") ").toString(), panelRect[0] + 10 + Font2.imageWidth(fontId, 0) + textGap, panelRect[1] + 5 + i1 * 2 + TextMetrics.fontHeight(), 0, 16383799);
                DialogStore.drawLabel("general_labelname");
                // actionIndex picks the tab drawn in the content area. Tab 3 draws its own frame,
                // so no box is drawn for it.
                if (actionIndex == 0) {
                    Painter.drawBox(5, infoRect[0], infoRect[1], infoRect[2], infoRect[3]);
                    drawMasterPanel();
                } else if (actionIndex == 1) {
                    Painter.drawBox(5, infoRect[0], infoRect[1], infoRect[2], infoRect[3]);
                    drawGeneralInfo();
                } else if (actionIndex == 2) {
                    Painter.drawBox(5, infoRect[0], infoRect[1], infoRect[2], infoRect[3]);
                    drawSoldierPanel();
                } else if (actionIndex == 3) {
                    drawEquipSlots();
                } else if (actionIndex == 4) {
                    Painter.drawBox(5, infoRect[0], infoRect[1], infoRect[2], infoRect[3]);
                    // Splits the spare content height into six equal gaps around four text lines
                    // and one image. Every row below advances by a line height plus this gap.
                    int i2 = (infoRect[3] - (TextMetrics.fontHeight() << 2) - Font2.imageHeight(10099, 0)) / 6;
                    int i3 = infoRect[1] + i2;
                    int a1 = Font2.imageWidth(10099, 0);
                    Font2.drawImage(10099, infoRect[0] + (infoRect[2] - a1) / 2, i3 + TextMetrics.fontHeight() + i2, 0);
                    TextMetrics.setColor(8321219);
                    TextMetrics.drawWrapped(Strings.get(2425, "di_\u5c06\u9886\u57f9\u517b\u8bf4\u660e", null), infoRect[0] + 5, i3, infoRect[0] + 5, i3, infoRect[2], 2 * TextMetrics.fontHeight());
                    int i4 = i3 + (TextMetrics.fontHeight() + i2);
                    TextMetrics.setColor(16777215);
                    int a3;
                    // Counts above 999 are capped to the text "999+" so the number fits the image.
                    // The text is right-aligned to the image's right edge, which sits at
                    // (contentRect[2] + a1) / 2 because the image is centred.
                    if ((a3 = ResourceSync.itemCount(286L)) > 999) {
                        TextMetrics.drawString("999+", infoRect[0] + (infoRect[2] + a1) / 2 - TextMetrics.stringWidth("999+"), i4 + Font2.imageHeight(10099, 0) - TextMetrics.fontHeight(), 0);
                    } else {
                        TextMetrics.drawString(new StringBuffer().append("").append(a3).toString(), infoRect[0] + (infoRect[2] + a1) / 2 - TextMetrics.stringWidth(new StringBuffer().append("").append(a3).toString()), i4 + Font2.imageHeight(10099, 0) - TextMetrics.fontHeight(), 0);
                    }
                    TextMetrics.setColor(8321219);
                    TextMetrics.drawString(Strings.get(2438, "di_\u5c06\u795e\u9b42", null), infoRect[0] + (infoRect[2] - TextMetrics.stringWidth(Strings.get(2438, "di_\u5c06\u795e\u9b42", null))) / 2, i4 + Font2.imageHeight(10099, 0), 0);
                    int i5 = i4 + (Font2.imageHeight(10099, 0) + i2);
                    int a4 = GeneralCache.indexOf(activeSlot, generalIds[selectedIndex2]);
                    Painter.drawStyledText(new StringBuffer().append(Strings.get(1238, "di_\u6210\u957f\u503c", null)).append(GeneralCache.growth(activeSlot, a4)).toString(), infoRect[0] + 5, i5, 8321219, 0, 0);
                    int i6 = i5 + (TextMetrics.fontHeight() + i2);
                    Painter.drawStyledText(Strings.get(2436, "di_\u4fdd\u5e95\u6b21\u6570", null), infoRect[0] + 5, i6, 8321219, 0, 0);
                    int i7 = i6 + (TextMetrics.fontHeight() + i2);
                    Painter.drawStyledText(Strings.get(2437, "di_\u57f9\u517b\u6b21\u6570", null), infoRect[0] + 5, i7, 8321219, 0, 0);
                    Painter.drawInputBox(detailButtonBounds[0][0], detailButtonBounds[0][1], 11, detailButtonBounds[0][2], false);
                    Painter.drawInputBox(detailButtonBounds[2][0], detailButtonBounds[2][1], 11, detailButtonBounds[2][2], false);
                    int a7 = Font2.imageWidth(2089, 0);
                    int b1 = Font2.imageHeight(2089, 0);
                    int a8 = Font2.imageWidth(2094, 0);
                    int b2 = Font2.imageHeight(2094, 0);
                    Font2.drawImage(2089, detailButtonBounds[1][0], detailButtonBounds[1][1], 0);
                    Font2.drawImage(2094, detailButtonBounds[1][0] + (a7 - a8) / 2, detailButtonBounds[1][1] + (b1 - b2) / 2, 2);
                    Font2.drawImage(2089, detailButtonBounds[3][0], detailButtonBounds[3][1], 0);
                    Font2.drawImage(2094, detailButtonBounds[3][0] + (a7 - a8) / 2, detailButtonBounds[3][1] + (b1 - b2) / 2, 0);
                    Font2.imageHeight(Painter.numberImages[5], 0);
                    short[] ss = {GeneralCache.growthLow(activeSlot, a4), GeneralCache.growthHigh(activeSlot, a4)};
                    int i8 = 0;
                    int i9 = 0;
                    // When the upper growth value is zero, placeholder symbols are drawn instead
                    // of a low-high range.
                    if (ss[1] == 0) {
                        int b4 = Painter.drawNumber(5, 1, -1, detailButtonBounds[0][0], detailButtonBounds[0][1], false);
                        // The width of a single digit, b4, is the spacing unit. The separator
                        // symbol is centred in the box, and one symbol 13 sits a digit's width to
                        // each side of it.
                        Painter.drawSymbol(11, 5, detailButtonBounds[0][0] + (detailButtonBounds[0][2] - b4) / 2, detailButtonBounds[0][1]);
                        Painter.drawSymbol(13, 5, detailButtonBounds[0][0] + (detailButtonBounds[0][2] - b4 * 3) / 2, detailButtonBounds[0][1]);
                        Painter.drawSymbol(13, 5, detailButtonBounds[0][0] + (detailButtonBounds[0][2] + b4) / 2, detailButtonBounds[0][1]);
                    } else {
                        int b4 = Painter.drawNumber(5, 1, -1, detailButtonBounds[0][0], detailButtonBounds[0][1], false);
                        int b5 = Painter.drawNumber(5, ss[0], -1, detailButtonBounds[0][0], detailButtonBounds[0][1], false);
                        Painter.drawSymbol(11, 5, detailButtonBounds[0][0] + (detailButtonBounds[0][2] - b4) / 2, detailButtonBounds[0][1]);
                        // The low value is placed to end just left of the centred separator, and
                        // the high value starts just right of it. The earlier calls with false are
                        // used only for the widths they return.
                        Painter.drawNumber(5, ss[0], -1, detailButtonBounds[0][0] + (detailButtonBounds[0][2] - b4) / 2 - b5, detailButtonBounds[0][1], true);
                        Painter.drawNumber(5, ss[1], -1, detailButtonBounds[0][0] + (detailButtonBounds[0][2] + b4) / 2, detailButtonBounds[0][1], true);
                    }
                    int b4 = Painter.drawNumber(5, growUpCount, -1, detailButtonBounds[2][0], detailButtonBounds[2][1], false);
                    Painter.drawNumber(5, growUpCount, -1, detailButtonBounds[2][0] + (detailButtonBounds[2][2] - b4) / 2, detailButtonBounds[2][1], true);
                    Painter.drawButton(detailButtonBounds[4][0], detailButtonBounds[4][1], 8, detailButtonBounds[4][2], 8116, GeneralDetailControl == 1 && growUpFocus == 3);
                    Painter.drawButton(detailButtonBounds[5][0], detailButtonBounds[5][1], 8, detailButtonBounds[5][2], 2659, GeneralDetailControl == 1 && growUpFocus == 4);
                    if (GeneralDetailControl == 1) {
                        // growUpSelected + 1 selects a row of detailButtonBounds, so
                        // growUpSelected must stay within the rows defined for this page. The
                        // highlight is 5 px larger on every side.
                        Painter.drawBox(3, detailButtonBounds[growUpFocus + 1][0] - 5, detailButtonBounds[growUpFocus + 1][1] - 5, detailButtonBounds[growUpFocus + 1][2] + 10, detailButtonBounds[growUpFocus + 1][3] + 10);
                    }
                }
                Painter.drawButton(backButtonRect[0], backButtonRect[1], 8, backButtonRect[2], iconPairs[19][0], GeneralDetailControl == 0);
                // Mode 2 shows only its own two buttons. Otherwise tab 3 shows a single button,
                // and tab 4 shows none of the action buttons.
                if (mode == 2) {
                    Painter.drawButton(buttonAlpha[0], buttonAlpha[1], 8, buttonAlpha[2], 2593, GeneralDetailControl == 2);
                    Painter.drawButton(buttonWidths[0], buttonWidths[1], 8, buttonWidths[2], 2595, GeneralDetailControl == 3);
                } else if (actionIndex == 3) {
                    Painter.drawButton(buttonFlags[0], buttonFlags[1], 8, buttonFlags[2], 2652, GeneralDetailControl == 2);
                } else if (actionIndex != 4) {
                    // The image on this button depends on whether the general's state is 5.
                    if (GeneralCache.state(0, GeneralCache.indexOf(0, generalIds[selectedIndex2])) == 5) {
                        Painter.drawButton(buttonWidths[0], buttonWidths[1], 8, buttonWidths[2], 2904, GeneralDetailControl == 3);
                    } else {
                        Painter.drawButton(buttonWidths[0], buttonWidths[1], 8, buttonWidths[2], 2578, GeneralDetailControl == 3);
                    }
                    Painter.drawButton(buttonAlpha[0], buttonAlpha[1], 8, buttonAlpha[2], 2546, GeneralDetailControl == 2);
                    if (GeneralCache.state(0, GeneralCache.indexOf(0, generalIds[selectedIndex2])) == 9) {
                        Painter.drawButton(attackRect[0], attackRect[1], 8, attackRect[2], 2649, GeneralDetailControl == 4);
                        long l1;
                        // The cooldown is divided by 1000 to turn milliseconds into seconds.
                        if ((l1 = GeneralCache.cooldown(0, GeneralCache.indexOf(0, generalIds[selectedIndex2])) / 1000L) > 0L) {
                            new StringBuffer().append("").append(Painter.formatTime(l1)).toString();
                        }
                        TextMetrics.setColor(8321219);
                    } else {
                        Painter.drawButton(attackRect[0], attackRect[1], 8, attackRect[2], 2649, GeneralDetailControl == 4);
                    }
                }
                Painter.drawButton(buttonHover[0], buttonHover[1], 8, buttonHover[2], iconPairs[13][0], GeneralDetailControl == 5);
                Messages.drawIndicator(buttonStates[0] + buttonStates[2] - Font2.imageWidth(10800, 0) - 3, buttonStates[1] - 3);
            } else {
                Screen.drawWaiting();
            }
        } else if (phase != 5) {
            if (phase == 6) {
                Downloader.drawProgress();
            } else if (phase == 7) {
                drawRename(0);
            } else if (phase != 8) {
                if (phase == 9) {
                    TransferManager.drawTransfer();
                } else if (phase == 10) {
                    Screen.setTitleImage((short) 2578);
                    Painter.drawBox(5, Painter.contentX + 5, Painter.contentY + 5, panelWidth, panelHeight);
                    ButtonBar.drawPopup("train", tileCursor == 1);
                    ProgressBarRegistry.drawScrollBar("infopanel_train", Painter.contentX + panelWidth - 5, Painter.contentY + 10, panelHeight - 10);
                    int i1 = Painter.contentX + 10;
                    // Content is shifted up by the scroll offset held in state[5] of the train
                    // panel registry. The clip set below keeps the shifted text inside the panel.
                    int i2 = Painter.contentY + 10 - ProgressBarRegistry.state("infopanel_train")[5];
                    int[] is = TextMetrics.getClip();
                    TextMetrics.setClip(Painter.contentX + 10, Painter.contentY + 10, panelWidth - 10, panelHeight - 10);
                    Font2.drawImage(Painter.portraitImage(attributeValues[selectedIndex2], 0), i1, i2, 0);
                    int a2 = GeneralCache.indexOf(activeSlot, generalIds[selectedIndex2]);
                    Painter.drawText(generalNames[selectedIndex2], i1 + textGap + Font2.imageWidth(fontId, 0), i2, 0, 8321219);
                    Painter.drawText(new StringBuffer().append("(").append(generalLabels[selectedIndex2]).append(Strings.get(2267, "re_\u7b49\u7ea7", new String[][] {{"\u7b49\u7ea7", new StringBuffer().append("").append(GeneralCache.level(activeSlot, a2)).toString()}})).append(")").toString(), i1 + textGap + Font2.imageWidth(fontId, 0) + TextMetrics.stringWidth(generalNames[selectedIndex2]), i2, 0, 16383799);
                    String s1 = Strings.get(1236, "di_\u7ecf\u9a8c", null);
                    String s2 = Strings.get(1292, "di_\u4fee\u70bc\u65f6\u95f4", null);
                    int i3 = i2 + TextMetrics.fontHeight();
                    Painter.drawText(s1, i1 + textGap + Font2.imageWidth(fontId, 0), i3, 0, 8321219);
                    Painter.drawText(new StringBuffer().append(GeneralCache.experience(activeSlot, a2)).append(" / ").append(GeneralCache.experienceMax(activeSlot, a2)).toString(), i1 + textGap + Font2.imageWidth(fontId, 0) + TextMetrics.stringWidth(s1), i3, 0, 16383799);
                    int i4 = i3 + TextMetrics.fontHeight();
                    Painter.drawText(new StringBuffer().append(Strings.get(1919, "di_\u6807\u9898\u94dc\u94b1", null)).append("\uff1a").toString(), i1 + textGap + Font2.imageWidth(fontId, 0), i4, 0, 8321219);
                    Painter.drawText(new StringBuffer().append(PlayerInfo.copper()).append("").toString(), i1 + textGap + Font2.imageWidth(fontId, 0) + TextMetrics.stringWidth(s1), i4, 0, 16383799);
                    int i5 = i4 + TextMetrics.fontHeight();
                    Painter.drawText(s2, i1 + textGap, i5, 0, 8321219);
                    Font2.drawImage(1879, i1 + TextMetrics.stringWidth(s2), i5 + 3, 0);
                    Painter.drawLabelBar(i1 + TextMetrics.stringWidth(s2) + Font2.imageWidth(1879, 0) + textGap, i5 + 3, 11, TextMetrics.stringWidth(s2), new StringBuffer().append(tileCount).append("").toString(), false);
                    Font2.drawImage(1878, i1 + 2 * TextMetrics.stringWidth(s2) + Font2.imageWidth(1879, 0) + 2 * textGap, i5 + 3, 0);
                    int i6 = i5 + TextMetrics.fontHeight();
                    Painter.drawLabelBar(i1, i6, 10, panelWidth + 10, "", false);
                    int i7 = i6 + Font2.imageHeight(1997, 0);
                    TextMetrics.setColor(Screen.colors[2]);
                    // A negative expBonus marks values that have not arrived yet. In that case all
                    // three placeholders in the message get the same fallback text.
                    if (expBonus >= 0) {
                        String s3;
                        TextMetrics.drawWrapped(s3 = Strings.get(1293, "re_\u8bf4\u660e\u4fee\u70bc\u4e00\u65f6", new String[][] {{"\u6570\u91cf", new StringBuffer().append(expBonus).append("").toString()}, {"\u6570\u91cf1", new StringBuffer().append(copperRate).append("").toString()}, {"\u6570\u91cf2", new StringBuffer().append(endTime).append("").toString()}}), i1, i7, Painter.contentX + 10, Painter.contentY + 10, panelWidth - 10, panelHeight - 10);
                    } else {
                        String s3;
                        TextMetrics.drawWrapped(s3 = Strings.get(1293, "re_\u8bf4\u660e\u4fee\u70bc\u4e00\u65f6", new String[][] {{"\u6570\u91cf", "\u83b7\u53d6\u4e2d"}, {"\u6570\u91cf1", "\u83b7\u53d6\u4e2d"}, {"\u6570\u91cf2", "\u83b7\u53d6\u4e2d"}}), i1, i7, Painter.contentX + 10, Painter.contentY + 10, panelWidth - 10, panelHeight - 10);
                    }
                    TextMetrics.setClip(is[0], is[1], is[2], is[3]);
                } else if (phase == 11) {
                    Painter.drawDialog();
                } else if (phase == 12) {
                    TransferManager.drawExchange();
                } else if (phase == 13) {
                    Downloader.drawProgress();
                } else if (phase == 22) {
                    if (payType == -1) {
                        Painter.drawBox(4, ButtonBar.bounds("prousetype")[0] - 5, ButtonBar.bounds("prousetype")[1] - 5, ButtonBar.bounds("prousetype")[2] + 10, ButtonBar.bounds("prousetype")[3] + 10);
                        ButtonBar.drawButtons("prousetype", true, true);
                    } else {
                        Painter.drawDialog();
                    }
                } else if (phase == 15) {
                    Screen.setTitleImage((short) 2578);
                    int i1 = Painter.contentX + 5;
                    int i2 = Painter.contentY + 5;
                    Painter.drawBox(5, i1, i2, panelWidth, panelHeight);
                    TextMetrics.setColor(8321219);
                    int i3 = 0;
                    int i4;
                    // Dividing by 10000 turns the copper total into whole units, and one is always
                    // added. A product of 15000 (rate 300, 50 tiles) gives 2. An exact 20000 gives
                    // 3, and anything under 10000 gives 1. The product is long because copperRate
                    // is long, so a large tile count cannot overflow int here.
                    if (copperRate * tileCount < 10000L) {
                        i4 = 1;
                    } else {
                        i4 = (int)(copperRate * tileCount / 10000L + 1L);
                    }
                    String s1;
                    // Each amount in the message is scaled by the number of tiles, except the
                    // rounded unit count from above.
                    TextMetrics.drawWrapped(s1 = Strings.get(1295, "re_\u63d0\u793a\u786e\u5b9a\u4fee\u70bc", new String[][] {{"\u6570\u91cf", new StringBuffer().append(tileCount).append("").toString()}, {"\u6570\u91cf1", new StringBuffer().append(copperRate * tileCount).append("").toString()}, {"\u6570\u91cf2", new StringBuffer().append(i4).append("").toString()}, {"\u6570\u91cf3", new StringBuffer().append(expBonus * tileCount).append("").toString()}}), i1 + 5, i2 + 5, i1 + 5, i2, panelWidth - 20, panelHeight);
                    ButtonBar.drawButtons("trainsure", true, false);
                } else if (phase == 16) {
                    if (!cancelPending) {
                        Screen.setTitleImage((short) 2904);
                        int i1 = Painter.contentX + 5;
                        int i2 = Painter.contentY + 5;
                        int a1 = GeneralCache.indexOf(0, generalIds[selectedIndex2]);
                        Painter.drawBox(5, i1, i2, panelWidth, panelHeight);
                        Painter.drawText(new StringBuffer().append(generalNames[selectedIndex2]).append("(").append(Strings.get(2267, "re_\u7b49\u7ea7", new String[][] {{"\u7b49\u7ea7", new StringBuffer().append("").append(levels[selectedIndex2]).toString()}})).append(")").toString(), i1 + 5, i2 + 5, 0, 16383799);
                        int i3 = i2 + lineHeight;
                        String s1;
                        Painter.drawText(s1 = new StringBuffer().append(Strings.get(1805, "di_\u6807\u9898\u5269\u4f59\u65f6\u95f4", null)).append("\uff1a").toString(), i1 + 5, i3 + 5, 0, 3328089);
                        // The training time left is divided by 1000 before formatting.
                        Painter.drawText(Painter.formatTime(GeneralCache.trainingTimeLeft(0, a1) / 1000L), i1 + 5 + TextMetrics.stringWidth(s1), i3 + 5, 0, 8321219);
                        ButtonBar.drawButtons("trainning", true, false);
                    } else {
                        Painter.drawDialog();
                    }
                } else if (phase == 17) {
                    drawGeneralDetail();
                } else if (phase == 18) {
                    draw();
                } else if (phase == 20) {
                    Painter.drawDialog();
                } else if (phase == 14) {
                    Painter.drawDialog();
                } else if (phase == 23) {
                    if (colorMode != 0) {
                        if (colorMode == 2) {
                            drawSkillBook();
                        } else if (colorMode != 4) {
                        } else {
                            if (!colorDirty) {
                                Screen.setTitleImage((short) 2545);
                                String s1 = "skillcheck";
                                ButtonBar.drawButtons("skillcheck", true, true);
                                int i1 = Painter.contentX + 5;
                                int i2 = Painter.contentY + 5;
                                Painter.drawBox(5, i1, i2, panelWidth, panelHeight);
                                int b1 = Font2.imageHeight(2126, 0);
                                int a1 = Font2.imageWidth(2126, 0);
                                Font2.drawImage(2126, i1 + 5, i2 + 5, 0);
                                Painter.drawText(GoodsTable.name(colorIndex), i1 + 10 + a1, i2 + 5, 0, 8321219);
                                TextMetrics.setColor(6280918);
                                int a2 = TextMetrics.drawWrapped(GoodsTable.description(colorIndex), i1 + 10 + a1, i2 + 5 + lineHeight, i1 + 10 + a1, i2 + 5 + lineHeight, panelWidth - a1 - 15, panelHeight);
                                int i3;
                                // The separator goes below whichever ends lower: the wrapped
                                // description (whose end y is returned by drawWrapped) or the icon
                                // plus 10 px.
                                if (i2 + 5 + b1 < a2) {
                                    i3 = a2;
                                } else {
                                    i3 = i2 + 10 + b1;
                                }
                                Painter.drawLabelBar(i1, i3, 10, panelWidth - 10, "", false);
                                i3 += 3;
                                Painter.drawText(Strings.get(1317, "di_\u6280\u80fd\u6548\u679c", null), i1, i3, 0, 3328089);
                                int i4 = i3 + lineHeight;
                                TextMetrics.setColor(6280918);
                                // The effect text gets the panel height left after the
                                // description, measured from the panel top.
                                TextMetrics.drawWrapped(SkillTable.effect(colorCount), i1 + 5, i4, i1 + 5, i4, panelWidth - 10, panelHeight - (a2 - (Painter.contentY + 5)));
                            } else {
                                Painter.drawDialog();
                            }
                        }
                    } else {
                        Painter.drawDialog();
                    }
                } else if (phase == 24) {
                    if (currentInfoShowMode == 24) {
                        Screen.setTitleImage((short) 2860);
                        int b1 = Painter.rowHeight(8);
                        int i1 = 40 + 2 * textGap;
                        int i2 = Painter.contentX + 5;
                        int i3 = Painter.frameY + 10 + Font2.imageHeight(2933, 0);
                        // List height is the space from below the title image down to the frame
                        // bottom. It leaves room for three button rows plus 22 px of margins.
                        int i4 = Painter.frameY + Painter.frameHeight - 2 - b1 - 20 - i3 - b1 * 2;
                        // The input field width leaves room for one button beside it.
                        int i5 = Display.width() - 2 * Painter.contentX - 10 - i1;
                        short s1 = ProgressBarRegistry.state(listDrawKey)[5];
                        Screen.drawFrame();
                        Painter.drawBox(5, i2, i3, Display.width() - 10 - 2 * Painter.contentX, i4);
                        Painter.drawScrollText(listTitle, i2 + 5, i3 + 5 - s1, i2 + 5, i3 + 5, Display.width() - 10 - 2 * Painter.contentX - 10, i4 - 15, 16777215, 0);
                        ProgressBarRegistry.drawScrollBar(listDrawKey, i2 + Display.width() - 10 - 2 * Painter.contentX - 8, i3 + 2, i4 - 4);
                        // The text field is focused only while commandLimit is 0.
                        Painter.drawTextField(i2 + 5, i3 + i4 + 5, i5 - 20, TextMetrics.fontHeight() + 5, searchTexts[0], searchButtonIndex == 0);
                        ButtonBar.drawButtons(drawListKey, true, false);
                    } else if (currentInfoShowMode == 26) {
                        DialogHelper.drawDialog();
                    } else if (currentInfoShowMode == 28) {
                        Screen.setTitleImage((short) 2860);
                        int[] is = TextMetrics.getClip();
                        // The clip stops above the button row, so scrolled text never covers the
                        // buttons.
                        TextMetrics.setClip(Painter.contentX, Painter.contentY + 5, Painter.contentWidth, Painter.contentHeight - bottomBarHeight - 15);
                        short s1 = ProgressBarRegistry.state(famousPanelKey)[5];
                        int i1 = Painter.contentX + 5;
                        // All three sections move together with the scroll offset s1. Each section
                        // starts 5 px after the previous box.
                        int i2 = Painter.frameY + 10 + Font2.imageHeight(2933, 0) + 5 - s1;
                        Painter.drawBox(5, i1, i2, Display.width() - 10 - 2 * Painter.contentX, exchangeTextHeight);
                        String s2 = Strings.get(1323, "re_\u67e5\u5c06\u4ea4\u6362", new String[][] {{"\u540d\u5c06", albumGeneralName}, {"\u6570\u91cf", new StringBuffer().append(albumExchangeCost).append("").toString()}});
                        String s3 = Strings.get(1324, "re_\u65e0\u52c7\u58eb\u4ee4", new String[][] {{"\u6570\u91cf", new StringBuffer().append(detailY).append("").toString()}});
                        String s4 = new StringBuffer().append("\n").append(Strings.get(1325, "di_\u53d6\u5f97\u5c06\u9886\u753b\u518c", null)).toString();
                        Painter.drawScrollText(s2, i1 + 5, i2 + 5, i1 + 5, Painter.contentY + 5, Display.width() - 10 - 2 * Painter.contentX - 10, Painter.contentHeight - bottomBarHeight - 15, 16777215, 0);
                        i2 += 5;
                        int i3 = i2 + exchangeTextHeight;
                        Painter.drawBox(5, i1, i3, Display.width() - 10 - 2 * Painter.contentX, tokenTextHeight);
                        Painter.drawScrollText(s3, i1 + 5, i3 + 5, i1 + 5, Painter.contentY + 5, Display.width() - 10 - 2 * Painter.contentX - 10, Painter.contentHeight - bottomBarHeight - 15, 16777215, 0);
                        i3 += 5;
                        int i4 = i3 + tokenTextHeight;
                        // The last box stretches down to 5 px above the close button.
                        Painter.drawBox(5, i1, i4, Display.width() - 10 - 2 * Painter.contentX, closeRect2[1] - i4 - 5);
                        ProgressBarRegistry.drawScrollBar(famousPanelKey, i1 + Display.width() - 10 - 2 * Painter.contentX - 5, Painter.contentY + 10, Painter.contentHeight - bottomBarHeight - 10);
                        Painter.drawScrollText(s4, i1 + 5, i4 + 5, i1 + 5, Painter.contentY + 5, Display.width() - 10 - 2 * Painter.contentX - 10, Painter.contentHeight - bottomBarHeight - 15, 16777215, 0);
                        Painter.drawButton(optionRectB[0], optionRectB[1], 8, optionRectB[2], 2571, albumSelection == 1);
                        Painter.drawButton(leftRect[0], leftRect[1], 8, leftRect[2], 2896, albumSelection == 0);
                        // The clip is restored before the close and back buttons are drawn, so
                        // they stay visible whatever the scroll position.
                        TextMetrics.setClip(is[0], is[1], is[2], is[3]);
                        Painter.drawButton(closeRect2[0], closeRect2[1], 8, closeRect2[2], 2547, albumSelection == 3);
                        Painter.drawButton(backRect3[0], backRect3[1], 8, backRect3[2], 2877, albumSelection == 2);
                    } else if (currentInfoShowMode == 30) {
                        DialogHelper.drawDialog();
                    } else if (currentInfoShowMode == 32) {
                        DialogHelper.drawDialog();
                    } else if (currentInfoShowMode == 34) {
                        DialogHelper.drawDialog();
                    } else if (currentInfoShowMode == 38) {
                        DialogHelper.drawDialog();
                    } else if (currentInfoShowMode == 40) {
                        DialogHelper.drawDialog();
                    } else if (currentInfoShowMode == 42) {
                        drawRegisterList();
                    } else if (currentInfoShowMode == 43) {
                        drawGeneralInfo3();
                    } else if (currentInfoShowMode == 44) {
                        drawFamousItemList();
                    } else if (currentInfoShowMode == 45) {
                        DialogHelper.drawDialog();
                    } else if (currentInfoShowMode == 46) {
                        DialogHelper.drawDialog();
                    } else if (currentInfoShowMode == 47) {
                        DialogHelper.drawDialog();
                    } else if (currentInfoShowMode == 48) {
                        DialogHelper.drawDialog();
                    } else if (currentInfoShowMode == 50) {
                        ChargeSession.draw();
                    }
                } else if (phase == 26) {
                    drawPrisonPanel();
                } else if (phase == 27) {
                    Painter.drawDialog();
                } else if (phase == 29) {
                    Painter.drawDialog();
                } else if (phase == 30) {
                    // modeNone holds the current sub-page and is compared against the fixed mode
                    // constants. A value matching none of them draws nothing.
                    if (visitState == visitStateList) {
                        drawFamousPage();
                    } else if (visitState == modeDetail) {
                        drawGeneralInfoPanel();
                    } else if (visitState == modeConfirmCost) {
                        Screen.drawWaiting();
                    } else if (visitState == modeCharged) {
                        Painter.drawDialog();
                    }
                }
            }
        }
    }

    static {
        lineHeight = TextMetrics.fontHeight();
        // The margin scales with screen width at 3 px per 240 px, so 480 px gives 6. Integer
        // division makes it 0 on screens narrower than 80 px.
        textGap = 3 * GeneralPanel.screenWidth / 240;
        // The panel sizes start at zero and must be assigned before any page that uses them is
        // drawn.
        panelWidth = 0;
        panelHeight = 0;
        listHeight = 0;
        bottomBarHeight = Painter.rowHeight(8);
        // A button is 40 px wide plus a margin on each side.
        buttonWidth = 40 + 2 * textGap;
        popupKeys = new String[] {"general_commmandlist_popup", "General_SURE_CANCEL", "General_AdvanceOneLoyal"};
        contentRect = new short[4];
        buttonStates = new short[4];
        infoRect = new short[4];
        backButtonRect = new short[4];
        buttonWidths = new short[4];
        attackRect = new short[4];
        buttonAlpha = new short[4];
        buttonFlags = new short[4];
        buttonHover = new short[4];
        emptyText = "";
        tileCursor = 0;
        awaitingConfirm = false;
        confirmSent = false;
        listDrawKey = "Infopanel_GenralListDraw";
        drawListKey = "GeralDrawList";
        searchTexts = new String[] {""};
        // The title text is built once, when the class initialises, so it holds the lord name as
        // it was at that moment.
        listTitle = Strings.get(1362, "re_\u8bf4\u660e\u5305\u6253\u542c", new String[][] {{"\u541b\u4e3b\u540d", PlayerInfo.lordName()}});
        famousPanelKey = "infopanel_famousgeneral";
        // These are the sub-page values that modeNone is compared against in phase 30.
        visitState = 0;
        visitStateList = 1;
        modeDetail = 2;
        modeConfirmCost = 3;
        modeCharged = 4;
    }
    /**
     * Holds the state and drawing for the general list, the general detail view, the recruit list
     * layout and the prison view. Everything is static, so each view exists once and is shared by all
     * callers.
     */


    /**
     * Clears the lists and the cached arrays, so the next open has to fill them again.
     */
    public static void releaseCache() {
        releaseLists();
        famousNames = null;
        rankPageInfo = null;
        famousKinds = null;
        famousExpiry = null;
    }

    /** A result ending in "2" is a chosen command, one ending in "1" is a pending response. */
    static String parseValue(String name) {
        // Cleared on every call, so it only holds a pending response from the latest poll.
        responseKey = "";
        String result;
        if ((result = ButtonBar.pollResult(name, 3)).endsWith("2")) {
            // Strips the one-character marker, so "x2" becomes "x".
            return result.substring(0, result.length() - 1);
        }
        if (result.endsWith("1")) {
            responseKey = result;
            return result;
        }
        // Returned when nothing was chosen and nothing is pending.
        return "no";
    }

    /**
     * Loads the generals for the mode and resets the selection and focus to the first row. The
     * frame rectangles are built only while contentRect is null and are reused after that.
     */
    static void loadLayout(byte newMode) {
        loadGenerals(newMode);
        cellHeight = 3 * screenHeight / 240;
        selectedIndex2 = 0;
        focusArea = 0;
        if (WindowFrame.contentRect == null) {
            int frameHeight = screenHeight;
            int frameWidth;
            // The frame is the screen width minus 20, but never under 240. A 480 px screen gives
            // 460, and a 240 px screen gives 240 with x at 0.
            if ((frameWidth = screenWidth - 20) < 240) {
                frameWidth = 240;
            }
            // The frame is centered. Its height is the full screen, so y is always 0.
            WindowFrame.frameRect = new short[]{(short) ((screenWidth - frameWidth) / 2), (short) ((screenHeight - frameHeight) / 2),
                    (short) frameWidth, (short) frameHeight};
            // Insets are 10 px on each side, 35 px at the top and 70 px in total height. A 460x640
            // frame gives 440x570.
            WindowFrame.innerRect = new short[]{(short) (WindowFrame.frameRect[0] + 10), (short) (WindowFrame.frameRect[1] + 35),
                    (short) (WindowFrame.frameRect[2] - 20), (short) (WindowFrame.frameRect[3] - 70)};
            // The content area sits another 5 px in and below the title, and is 10 px smaller plus
            // the title height.
            WindowFrame.contentRect = new short[]{(short) (WindowFrame.innerRect[0] + 5),
                    (short) (WindowFrame.innerRect[1] + WindowFrame.titleHeight + 5), (short) (WindowFrame.innerRect[2] - 10),
                    (short) (WindowFrame.innerRect[3] - WindowFrame.titleHeight - 10)};
        }
        listRect = WindowFrame.contentRect;
        ListWidget.prepare(generalTabKey);
        // Rows are added only when setBounds returns 0, one 60 px row per general id.
        if (ListWidget.setBounds(generalTabKey, listRect) == 0) {
            for (int row = 0; row < generalIds.length; row++) {
                ListWidget.addRow(generalTabKey, 60);
            }
        }
        // Entry 3 of the list state shrinks by one button height, which keeps the list clear of
        // the button row below it.
        ListWidget.getState(generalTabKey)[3] -= Painter.getFrameHeight(8);
        // The button is 80 px wide and right-aligned with a 2 px gap. It sits cellHeight plus its
        // own height above the bottom of innerRect.
        buttonRect = new short[]{(short) (WindowFrame.innerRect[0] + WindowFrame.innerRect[2] - 80 - 2),
                (short) (WindowFrame.innerRect[1] + WindowFrame.innerRect[3] - cellHeight - Painter.getFrameHeight(8)), 80,
                (short) Painter.getFrameHeight(8)};
    }

    /**
     * Mode 0 lists this fief's generals and mode 1 lists all generals, both with kind 0. Mode 2
     * lists this fief's kind 1 generals. Any other mode keeps the previous generalIds.
     */
    static void loadGenerals(byte newMode) {
        mode = newMode;
        if (newMode == 0) {
            generalIds = GeneralCache.getGeneralIds(lastTick, 0);
            activeSlot = 0;
        } else if (mode == 1) {
            generalIds = GeneralCache.getAllGeneralIds(0);
            activeSlot = 0;
        } else if (mode == 2) {
            generalIds = GeneralCache.getGeneralIds(lastTick, 1);
            activeSlot = 1;
        }
        int length;
        // All per-row arrays share generalIds' length and are indexed by list row, not by cache
        // index.
        generalNames = new String[length = generalIds.length];
        attributeValues = new short[length];
        generalStats = new int[length][4];
        generalLabels = new String[length];
        levels = new int[length];
        for (int row = 0; row < length; row++) {
            // The list row and the cache position differ, so each row looks up its cache index.
            int index = GeneralCache.indexOf(activeSlot, generalIds[row]);
            attributeValues[row] = GeneralCache.getHeadIcon(activeSlot, index);
            generalNames[row] = GeneralCache.getName(activeSlot, index);
            generalLabels[row] = GeneralCache.getJobName(activeSlot, index);
            levels[row] = GeneralCache.getLevel(activeSlot, index);
            // The stat columns are 0 force, 1 intellect, 2 leadership and 3 breakout.
            generalStats[row][0] = GeneralCache.getForce(activeSlot, index);
            generalStats[row][1] = GeneralCache.getIntellect(activeSlot, index);
            generalStats[row][2] = GeneralCache.getLeadership(activeSlot, index);
            generalStats[row][3] = GeneralCache.getBreakout(activeSlot, index);
        }
    }

    /**
     * Returns 1 when the button or a row was tapped, 2 to leave the list, 3 on key 2 while the
     * button has focus, and 0 otherwise. focusArea 0 means the list and 1 means the button.
     */
    static int updateGeneralList() {
        boolean confirm = false;
        // A tap on the button is handled before the list is polled, and the input is consumed so
        // the list does not see it.
        if (KeyInput.isPointerIn(1, buttonRect[0], buttonRect[1], buttonRect[2], buttonRect[3])) {
            focusArea = 1;
            Painter.playClick();
            KeyInput.clear();
            return 1;
        }
        if (focusArea != 0) {
            if (KeyInput.isPressed(2)) {
                return 3;
            }
            if (KeyInput.isPressed(1)) {
                // With no generals there is no row to move to, so key 1 leaves the list instead.
                if (generalIds.length == 0) {
                    return 2;
                }
                focusArea = 0;
                KeyInput.clear();
            } else if (KeyInput.isPressed(65536)) {
                confirm = true;
            }
        }
        // An empty list keeps focus on the button.
        if (generalIds.length == 0) {
            focusArea = 1;
        } else {
            if ((selectedIndex2 = ListWidget.poll(generalTabKey, 3)) == -1) {
                selectedIndex2 = 0;
                return 2;
            }
            // the list reports a confirmed row as index + 10000 and a tapped row as -(index + 100)
            if (selectedIndex2 == generalIds.length) {
                if (--selectedIndex2 < 0) {
                    selectedIndex2 = 0;
                }
                focusArea = 1;
            } else if (selectedIndex2 >= 10000) {
                selectedIndex2 -= 10000;
                confirm = true;
            } else if (selectedIndex2 <= -100) {
                selectedIndex2 = -selectedIndex2 - 100;
                focusArea = 0;
                return 1;
            }
        }
        if (confirm) {
            // confirm is set either by key 65536 while the button has focus or by a confirmed row.
            onGeneralSelected();
        }
        return 0;
    }

    static void onGeneralSelected() {
        // Focus on the button opens the recruit list at row 0.
        if (focusArea == 1) {
            sendGeneralDialogFlag(0);
            Painter.showToast(I18n.get(51, "di_\u63d0\u793a\u62db\u52df\u5c06\u9886", null));
            return;
        }
        if (focusArea == 0) {
            CityBuildMenu.mode = 4;
            int index = GeneralCache.indexOf(activeSlot, generalIds[selectedIndex2]);
            // Status 3 opens the prison view in mode 0 instead of the command popup.
            if (GeneralCache.getStatus(activeSlot, index) == 3) {
                Screen.needsRedraw = true;
                openPrison(generalIds[selectedIndex2], 0);
                phase = 26;
            } else {
                Painter.initPopupButtons(buttonKeys, iconPairs, textGap);
                phase = 0;
                cellHeight = 960 / screenHeight;
                // The popup fits five entries. Each entry is a frame-7 height plus cellHeight plus
                // 5 px.
                int popupHeight = 5 * (Painter.getFrameHeight(7) + cellHeight + 5);
                int popupWidth = 50 + 2 * textGap + 10;
                ButtonBar.create(popupKeys[0], false);
                // Popup items are added only when setBounds returns 0.
                if (ButtonBar.setBounds(popupKeys[0], (screenWidth - popupWidth) / 2, (screenHeight - popupHeight) / 2,
                        popupWidth, popupHeight) == 0) {
                    int generalIndex = GeneralCache.indexOf(activeSlot, generalIds[selectedIndex2]);
                    generalStatus = GeneralCache.getStatus(activeSlot, generalIndex);
                    actionIndex = DataTables.getType(GeneralCache.getArmyId(activeSlot, generalIndex));
                    int available = FiefStore.countAvailable(selectedIndex, actionIndex);
                    // Any non-zero status gives items 1, 0 and 4, and status 2 also gets item 22
                    // first. Status 0 gets item 3 only when the general's army is found and
                    // FiefStore reports more than 0 available for it, followed by items 2, 1, 0
                    // and 4.
                    if (generalStatus != 0) {
                        if (generalStatus == 2) {
                            ButtonBar.addItem(popupKeys[0], buttonKeys[22]);
                        }
                        ButtonBar.addItem(popupKeys[0], buttonKeys[1]);
                        ButtonBar.addItem(popupKeys[0], buttonKeys[0]);
                        ButtonBar.addItem(popupKeys[0], buttonKeys[4]);
                    } else {
                        if (actionIndex >= 0 && available > 0) {
                            ButtonBar.addItem(popupKeys[0], buttonKeys[3]);
                        }
                        ButtonBar.addItem(popupKeys[0], buttonKeys[2]);
                        ButtonBar.addItem(popupKeys[0], buttonKeys[1]);
                        ButtonBar.addItem(popupKeys[0], buttonKeys[0]);
                        ButtonBar.addItem(popupKeys[0], buttonKeys[4]);
                    }
                }
            }
            // Both branches end by clearing busy and the loading state and requesting a redraw.
            busy = false;
            Painter.setLoading(false);
            Screen.needsRedraw = true;
        }
    }

    static void drawGeneralList() {
        ListWidget.drawScrollbar(generalTabKey, listRect[0] + listRect[2] - 3, listRect[1], listRect[3] - Painter.getFrameHeight(8));
        short scrollY = ListWidget.getState(generalTabKey)[4];
        int rowCount;
        // With no rows, an empty panel and a message are drawn instead of the list.
        if ((rowCount = ListWidget.getRowCount(generalTabKey)) <= 0) {
            Painter.drawPanel(5, listRect[0], listRect[1], listRect[2], listRect[3] - Painter.getFrameHeight(8));
            Painter.drawLabel(I18n.get(1206, "di_\u5c01\u5730\u65e0\u5c06", null), listRect[0] + 5, listRect[1] + 10, 8321219, 0, 0);
        } else if (rowCount > 0) {
            // Row height is the total content height (state entry 5) split evenly, minus a 3 px
            // gap. For example 340 px over 5 rows gives 65.
            int rowH = ListWidget.getState(generalTabKey)[5] / ListWidget.getRowCount(generalTabKey) - 3;
            int[] clip = TextMetrics.getClip();
            // The previous clip is saved and restored after the loop, so the rows cannot paint
            // outside the list.
            TextMetrics.setClip(listRect[0], listRect[1] - 3, listRect[2], listRect[3] - Painter.getFrameHeight(8));
            for (int row = 0; row < generalIds.length; row++) {
                int rowY;
                // only rows inside the visible area are drawn
                if ((rowY = ListWidget.getRowY(generalTabKey, row)) - scrollY < listRect[3] - Painter.getFrameHeight(8)
                        && rowY - scrollY + rowH > 0) {
                    int x = listRect[0] + textGap;
                    int y = listRect[1] + rowY - scrollY;
                    int width = listRect[2] - 2 * textGap;
                    int height = rowH;
                    Painter.drawPanel(5, x, y, width, height);
                    boolean highlighted = row == selectedIndex2 && focusArea == 0 && WindowFrame.inputMode == 1;
                    Font2.drawImage(Painter.resolveIcon(attributeValues[row], 0), x + textGap,
                            y + (height - Font2.getHeight(fontId, 0)) / 2, 0);
                    int textX = x + Font2.getWidth(fontId, 0) + 2 * textGap;
                    int lineY = y;
                    int index = GeneralCache.indexOf(activeSlot, generalIds[row]);
                    // The rank indexes colorValues, so it must be in 0..4.
                    TextMetrics.setColor(colorValues[GeneralCache.getRank(activeSlot, index)]);
                    TextMetrics.drawString(generalNames[row], textX, y, 0);
                    TextMetrics.setColor(highlighted ? 13421772 : Screen.textColors[2]);
                    TextMetrics.setColor(highlighted ? 13421772 : Screen.textColors[2]);
                    if (index == -1) {
                        loadLayout((byte) 0);
                    } else {
                        String levelText = "(" + generalLabels[row] + " "
                                + I18n.get(2267, "re_\u7b49\u7ea7",
                                new String[][]{{"\u7b49\u7ea7", "" + levels[row]}})
                                + ")";
                        // Status 3 puts a second line under the name with the captor's name.
                        if (GeneralCache.getStatus(0, index) == 3) {
                            TextMetrics.drawString(levelText, textX + TextMetrics.stringWidth(generalNames[row]) + textGap, y, 0);
                            TextMetrics.drawString(I18n.get(1208, "re_\u63d0\u793a\u88ab\u4eba\u4fd8\u864f",
                                    new String[][]{{"\u541b\u4e3b\u540d", GeneralCache.getCaptorName(generalIds[row])}}),
                                    textX, y + height / 2, 0);
                        } else {
                            // Status 9 draws its status text in a separate color after the level
                            // text. Other statuses are appended to the level text.
                            if (GeneralCache.getStatus(0, index) == 9) {
                                TextMetrics.drawString(levelText, textX + TextMetrics.stringWidth(generalNames[row]) + textGap, y, 0);
                                TextMetrics.setColor(16711680);
                                TextMetrics.drawString(statusNames[GeneralCache.getStatus(0, index)],
                                        textX + TextMetrics.stringWidth(generalNames[row]) + TextMetrics.stringWidth(levelText) + textGap,
                                        y, 0);
                            } else {
                                TextMetrics.drawString(levelText + statusNames[GeneralCache.getStatus(0, index)],
                                        textX + TextMetrics.stringWidth(generalNames[row]) + textGap, y, 0);
                            }
                            // The troop line is 20 px below the name and the points line is
                            // another 16 px down.
                            lineY += 20;
                            TextMetrics.setColor(highlighted ? 3328089 : Screen.textColors[2]);
                            int army = DataTables.getType(generalIds[row]);
                            String troopText;
                            // A negative army means no troops are assigned, so a text replaces the
                            // count/capacity figure.
                            if (army < 0) {
                                troopText = I18n.get(30, "di_\u672a\u914d\u5175", null);
                            } else {
                                troopText = DataTables.getCount(GeneralCache.getArmyId(activeSlot, index)) + "/"
                                        + GeneralCache.getTroopCapacity(activeSlot, index)
                                        + "(" + TroopTypes.getName(army) + ")";
                            }
                            Font2.drawImage(2008, textX, lineY + (lineHeight - Font2.getHeight(2008, 0)) / 2, 0);
                            TextMetrics.drawString(troopText, textX + Font2.getWidth(2008, 0) + textGap, lineY, 0);
                            lineY += 16;
                            Font2.drawImage(2007, textX, lineY + (lineHeight - Font2.getHeight(2007, 0)) / 2, 0);
                            TextMetrics.drawString(GeneralCache.getCurrentPoints(activeSlot, index) + "/"
                                    + GeneralCache.getMaxPoints(activeSlot, index),
                                    textX + Font2.getWidth(2013, 0) + textGap, lineY, 0);
                            // The troop type icon sits 5 px in from the bottom-right corner.
                            // Generals without an army get a fixed icon there.
                            if (army >= 0) {
                                short troopIcon;
                                Font2.drawImage(troopIcon = Painter.resolveIcon(TroopTypes.getIcon(army), 1),
                                        x + width - 5 - Font2.getWidth(troopIcon, 0),
                                        y + height - 5 - Font2.getHeight(troopIcon, 0), 0);
                            } else {
                                Font2.drawImage(2125, x + width - 5 - Font2.getWidth(2125, 0),
                                        y + height - 5 - Font2.getHeight(2125, 0), 0);
                            }
                        }
                        // The highlight frame is drawn after the row content so it stays on top.
                        // It extends 1 px on each side and 3 px above and below.
                        if (highlighted) {
                            Painter.drawPanel(3, x - 1, y - 3, width + 2, height + 6);
                        }
                    }
                }
            }
            TextMetrics.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
        // The count shows this fief's generals over all generals. The flag passed in is true when
        // the measured text is wider than the gap left of the button.
        MarqueeText.draw("selfFiefGeneralNum",
                I18n.get(1207, "di_\u672c\u5c01\u5c06\u6570", null) + GeneralCache.getGeneralIds(lastTick, 0).length
                + "/" + GeneralCache.getAllGeneralIds(0).length, listRect[0], buttonRect[1],
                buttonRect[0] - (Painter.areaX + 5) - 5,
                TextMetrics.stringWidth("\u672c\u5c01\u5730\u5c06\u9886\u6570:" + GeneralCache.getGeneralIds(lastTick, 0).length
                + "/" + GeneralCache.getAllGeneralIds(0).length) > buttonRect[0] - (Painter.areaX + 5) - 5, 16383799);
        // Drawn 3 px above the button row to divide it from the list.
        Painter.drawSeparator(listRect[0], buttonRect[1] - 3, 10, listRect[2], "", false);
        Painter.drawButton(buttonRect[0], buttonRect[1], 8, buttonRect[2], 2766, focusArea == 1 && WindowFrame.inputMode == 1);
    }

    /**
     * The header holds the title and three stacked buttons, and the list takes the remaining
     * content height. Rows are added only when itemIds is set.
     */
    private static void layoutItemList() {
        TrainType = 0;
        mainMenuSelection = 2;
        panelWidth = Painter.areaWidth - 10;
        panelHeight = Screen.titleHeight + 8 + 2 * bottomBarHeight + bottomBarHeight + 3;
        listHeight = Painter.contentHeight - panelHeight - bottomBarHeight - 20;
        int width = buttonWidth;
        short[] bounds = {(short) (Painter.areaX + textGap), (short) (Painter.contentTop + panelHeight + 10),
                (short) (Painter.areaWidth - 20), (short) listHeight};
        ListWidget.prepare("itemlist_recruit");
        if (ListWidget.setBounds("itemlist_recruit", bounds) == 0 && itemIds != null) {
            for (int row = 0; row < itemIds.length; row++) {
                ListWidget.addRow("itemlist_recruit", 60);
            }
        }
        ListWidget.select("itemlist_recruit", 0);
        // Confirm, cancel and batch stack on the right with 3 px gaps, at offsets 0,
        // buttonHeight+3 and 2*buttonHeight+6 below the title.
        confirmRect = new short[]{(short) (Painter.areaX + panelWidth - width), (short) (Painter.contentTop + 5 + Screen.titleHeight + 3),
                (short) width, (short) bottomBarHeight};
        buttonRect2 = new short[]{(short) (Painter.areaX + panelWidth - width),
                (short) (Painter.contentTop + 5 + Screen.titleHeight + 3 + bottomBarHeight + 3), (short) width, (short) bottomBarHeight};
        backRect = new short[]{(short) (Painter.areaX + panelWidth - width),
                (short) (Painter.contentTop + 5 + Screen.titleHeight + 9 + (bottomBarHeight << 1)), (short) width, (short) bottomBarHeight};
        // The back, close and center buttons share one bottom row: left, right and centered.
        backRect2 = new short[]{(short) (Painter.areaX + 5), (short) (Painter.areaY + Painter.areaHeight - 5 - bottomBarHeight),
                (short) rowHeight, (short) bottomBarHeight};
        closeRect = new short[]{(short) (Painter.areaX + Painter.areaWidth - buttonWidth - 5),
                (short) (Painter.areaY + Painter.areaHeight - 5 - bottomBarHeight), (short) width, (short) bottomBarHeight};
        centerRect = new short[]{(short) (Painter.areaX + (Painter.areaWidth - rowHeight) / 2),
                (short) (Painter.areaY + Painter.areaHeight - 5 - bottomBarHeight), (short) rowHeight, (short) bottomBarHeight};
        dataReady = false;
    }

    /**
     * The recruit button is added only when withRecruit is 1. Buttons are added only to an empty
     * bar, so reopening does not duplicate them.
     */
    public static void openGeneralDetail(int withRecruit) {
        String panel = "comGeneral";
        String[] buttons = {"comGeneral_recruit", "comGeneral_return"};
        panelWidth = Painter.areaWidth - 10;
        panelHeight = Painter.contentHeight - 15 - bottomBarHeight;
        ButtonBar.create(panel, true);
        ButtonFactory.register(buttons[0], 8, 2589, 2589, "", buttonWidth);
        ButtonFactory.register(buttons[1], 8, 2547, 2547, "", buttonWidth);
        if (ButtonBar.getItemCount(panel) == 0) {
            int buttonY = Painter.areaY + Painter.areaHeight - 5 - bottomBarHeight;
            if (withRecruit == 1) {
                ButtonBar.addButton(panel, buttons[0], Painter.areaX + 5, buttonY);
            }
            ButtonBar.addButton(panel, buttons[1], Painter.areaX + Painter.areaWidth - 5 - buttonWidth, buttonY);
        }
        ProgressBarRegistry.reset(panel);
        ProgressBarRegistry.setBounds(panel, new short[]{(short) (Painter.areaX + 5), (short) (Painter.contentTop + 5),
                (short) panelWidth, (short) panelHeight});
        short portrait;
        int portraitHeight = Font2.getHeight(portrait = portraitId, 0);
        String description = I18n.get(1218, "di_\u8bf4\u660e\u5c06\u9886", null);
        // The scroll height covers the portrait, a 5 px gap, seven text lines and the wrapped
        // description.
        int contentHeight = portraitHeight + 5 + 7 * lineHeight + Painter.measureWrappedHeight(description, panelWidth - 20);
        ProgressBarRegistry.setContentSize(panel, panelWidth, contentHeight);
        // The view opens with the button bar active (subMode 1) rather than the scroll area
        // (subMode 0).
        subMode = 1;
    }

    /**
     * abilities is stored as given, not copied. drawGeneralDetail reads entries 0..4, so it needs
     * at least five.
     */
    public static void setGeneralDetail(String name, byte job, byte level, boolean famous, short[] stats, short portrait) {
        generalName = name;
        jobType = job;
        generalLevel = level;
        isFamous = famous;
        abilities = stats;
        portraitId = portrait;
    }

    public static String pollTabResult() {
        String panel = "comGeneral";
        // Focus switches to the buttons when the scroll area returns 2, or when it has scrolled to
        // the end while scrolling was active.
        if (ProgressBarRegistry.poll("comGeneral", subMode == 0 ? 3 : 2) == 2
                || ProgressBarRegistry.getState(panel)[3] >= ProgressBarRegistry.getState(panel)[7] && subMode == 0) {
            subMode = 1;
            KeyInput.clear();
        }
        // Key 1 on the first button moves focus back to the scroll area.
        if (subMode == 1 && ButtonBar.getFocusIndex(panel) == 0 && (KeyInput.isPressed(1) || KeyInput.isHeld(1))) {
            subMode = 0;
            KeyInput.clear();
        }
        // These keys trigger return or recruit directly, whatever the current focus.
        if (KeyInput.isPressed(262144)) {
            subMode = 1;
            Painter.playClick();
            ButtonBar.trigger(panel, "comGeneral_return");
            KeyInput.clear();
        } else if (KeyInput.isPressed(131072)) {
            subMode = 1;
            Painter.playClick();
            ButtonBar.trigger(panel, "comGeneral_recruit");
            KeyInput.clear();
        }
        String result;
        // Returns the chosen command without its trailing "2", or "" when nothing was chosen.
        if ((result = ButtonBar.pollResult(panel, subMode == 1 ? 3 : 2)).endsWith("2")) {
            return result.substring(0, result.length() - 1);
        }
        return "";
    }

    public static void drawGeneralDetail() {
        Screen.setTitleIcon((short) 5976);
        String panel = "comGeneral";
        ButtonBar.draw("comGeneral", subMode == 1, false);
        int x = Painter.areaX + 5;
        int y = Painter.contentTop + 5;
        Painter.drawPanel(5, x, y, panelWidth, panelHeight);
        x += 5;
        y += 5;
        short portrait;
        int portraitHeight = Font2.getHeight(portrait = portraitId, 0);
        int portraitWidth = Font2.getWidth(portrait, 0);
        String famousTag = "";
        if (isFamous) {
            famousTag = "(" + I18n.get(1219, "di_\u540d\u5c06", null) + ")";
        }
        Font2.drawImage(portrait, x, y, 0);
        Painter.drawText(generalName + famousTag, x + portraitWidth + 5, y + 3, 0, 16383799);
        Painter.drawText(I18n.get(1220, "di_\u804c\u4e1a", null) + ":" + GeneralCache.getJobTitle(jobType),
                x + portraitWidth + 5, y + portraitHeight / 2, 0, 13421772);
        int top = y + (portraitHeight + 5);
        Painter.drawSeparator(x - 2, top - 2, 10, panelWidth - 4, "", false);
        ProgressBarRegistry.drawScrollbar(panel, x + panelWidth - 15, top + 3, panelHeight - portraitHeight - 20);
        int[] clip = TextMetrics.getClip();
        TextMetrics.setClip(x, top - 3, panelWidth, panelHeight - portraitHeight - 20);
        int textTop = top;
        // The text rows scroll up by entry 5 of the scroll state.
        int rowY = top - ProgressBarRegistry.getState(panel)[5];
        short[] statIcons = {-1, 2010, 2013, 2012, 2014, -1};
        // labels and values are parallel, six entries each. Each label is drawn 3 px above its
        // value.
        String[] labels = {I18n.get(223, "di_\u7b49\u7ea7", null) + ":",
                I18n.get(1995, "di_\u6807\u9898\u6210\u957f", null) + ":",
                I18n.get(1221, "di_\u6b66\u529b", null) + ":",
                I18n.get(1222, "di_\u667a\u529b", null) + ":",
                I18n.get(1223, "di_\u7edf\u5e05", null) + ":",
                I18n.get(1224, "di_\u7a81\u56f4", null) + ":"};
        String[] values = {"" + I18n.get(2267, "re_\u7b49\u7ea7",
                new String[][]{{"\u7b49\u7ea7", "" + generalLevel}}),
                "" + abilities[0],
                "" + abilities[1],
                "" + abilities[2],
                "" + abilities[3],
                "" + abilities[4]};
        for (int line = 0; line < labels.length; line++) {
            Painter.drawText(labels[line], x + 3, rowY + line * lineHeight - 3, 0, 3381657);
            Painter.drawText(values[line], x + TextMetrics.stringWidth(labels[line]) + 3, rowY + line * lineHeight, 0, 8321219);
        }
        // The description starts directly below the six rows.
        int descriptionY = rowY + values.length * lineHeight;
        TextMetrics.setColor(3328089);
        TextMetrics.drawWrapped(I18n.get(1225, "di_\u5c06\u9886\u8bf4\u660e", null) + "\n"
                + I18n.get(1218, "di_\u8bf4\u660e\u5c06\u9886", null), x, descriptionY, x, textTop, panelWidth - 20,
                panelHeight - portraitHeight - 20);
        TextMetrics.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    /**
     * prisonType 0 shows rescue and give-up buttons. Any other value shows buttons 3 and 4
     * instead. The return button is always added.
     */
    public static void openPrison(long generalId, int prisonType) {
        GeneralPanel.generalId = generalId;
        faction = (byte) prisonType;
        String panel = "GeneralPrison";
        String[] buttons = {"GeneralPrison_rescue", "GeneralPrison_giveup", "GeneralPrison_return", "GeneralPrison_purchase",
                "GeneralPrison_rescue_relieve"};
        panelWidth = Painter.areaWidth - 10;
        panelHeight = Painter.contentHeight - 15 - bottomBarHeight;
        ButtonBar.create(panel, true);
        ButtonFactory.register(buttons[0], 8, 3221, 3221, "", rowHeight);
        ButtonFactory.register(buttons[1], 8, 3212, 3212, "", rowHeight);
        ButtonFactory.register(buttons[2], 8, 2547, 2547, "\u8fd4\u56de", buttonWidth);
        ButtonFactory.register(buttons[3], 8, 2593, 2593, "\u529d\u964d", buttonWidth);
        ButtonFactory.register(buttons[4], 8, 2595, 2595, "\u91ca\u653e", buttonWidth);
        if (ButtonBar.getItemCount(panel) == 0) {
            int buttonY = Painter.areaY + Painter.areaHeight - 5 - bottomBarHeight;
            // mode 0: own general held captive; otherwise a captive held by the player
            if (faction == 0) {
                ButtonBar.addButton(panel, buttons[0], Painter.areaX + 5, buttonY);
                ButtonBar.addButton(panel, buttons[1], (screenWidth - rowHeight) / 2, buttonY);
            } else {
                ButtonBar.addButton(panel, buttons[3], Painter.areaX + 5, buttonY);
                ButtonBar.addButton(panel, buttons[4], (screenWidth - buttonWidth) / 2, buttonY);
            }
            ButtonBar.addButton(panel, buttons[2], Painter.areaX + Painter.areaWidth - 5 - buttonWidth, buttonY);
        }
        ProgressBarRegistry.reset(panel);
        ProgressBarRegistry.setBounds(panel, new short[]{(short) (Painter.areaX + 10), (short) (Painter.contentTop + 10),
                (short) (Painter.areaWidth - 25), (short) (panelHeight - 10)});
        // The content height is fixed at 15 text lines.
        int contentHeight = 15 * lineHeight;
        ProgressBarRegistry.setContentSize(panel, Painter.areaWidth - 25, contentHeight);
        // Resets the sub-mode and state so each opening starts fresh.
        active = 1;
        cursorStyle = 0;
        Screen.needsRedraw = true;
    }

    // ── 逻辑状态 ──


    private static short panelX;
    private static short nextIndex;
    private static short minIndex;
    private static short maxIndex;
    private static String pageTitle;

    // ── 缓存坐标 ──

    
    // ── 命令弹窗 ──



    /**
     * Drives the prisoner screen as a state machine on cursorStyle. It returns 0 when the screen
     * should close and -1 to stay open for another frame.
     */
    public static int runPrisonStep() {
        int idx3 = GeneralRegistry.findIndex(faction, generalId);
        // If the general is no longer in the registry, every state is abandoned and the screen
        // closes.
        if (idx3 < 0) {
            Painter.showDialog(I18n.translate(2076, "di_\u5c06\u9886\u4e0d\u5b58\u5728", null));
            return 0;
        }
        if (cursorStyle == 0) {
            // ── 俘虏候选列表 ──
            if (Painter.busy) {
                // While a blocking dialog is up, list input is ignored. The busy flag clears only
                // when the dialog reports result 0.
                if (Painter.dialogResult() == 0) {
                    Painter.setBusy(false);
                }
                return -1;
            }
            String key = "GeneralPrison";
            // The second argument is 3 while active is 0 and 2 otherwise. Result 2, or state
            // element 3 reaching element 7, switches to active 1; keys are cleared only for result
            // 2.
            int state = ProgressBarRegistry.handleInput(key, active == 0 ? 3 : 2);
            if (state == 2 || ProgressBarRegistry.getState(key)[3] >= ProgressBarRegistry.getState(key)[7]) {
                active = 1;
                if (state == 2) Input.clearKeys();
            }
            // These two keys jump the selection to the first and the last entry.
            if (Input.isPressed(131072)) {
                Painter.clearDialog();
                ChatModule.setState(key, 0);
                Input.consumeKey();
            } else if (Input.isPressed(262144)) {
                Painter.clearDialog();
                ChatModule.setState(key, ChatModule.getCount(key) - 1);
                Input.consumeKey();
            }
            // Only while active is 1 with choice 0 does key mask 1 drop back to active 0.
            if (active == 1 && ChatModule.getChoice(key) == 0) {
                if (Input.isPressed(1)) {
                    active = 0;
                    Input.consumeKey();
                }
            }
            // A value ending in "2" is taken as a confirmed pick. The last character is stripped
            // to get the option key.
            String result = ChatModule.getValue(key, active == 1 ? 3 : 2);
            if (result.endsWith("2")) {
                String[] options = {"GeneralPrison_rescue", "GeneralPrison_giveup", "GeneralPrison_return", "GeneralPrison_purchase", "GeneralPrison_rescue_relieve"};
                String cmd = result.substring(0, result.length() - 1);
                int target = GeneralRegistry.findIndex(faction, generalId);
                if (cmd.equals(options[0])) {
                    // A positive heal time blocks the request. The remaining time is shown in
                    // whole seconds, so 90500 ms shows as 90 s. Setting busy makes later frames
                    // wait in the branch above.
                    if (GeneralRegistry.healMs(target) > 0) {
                        Painter.showDialog(new StringBuffer().append(I18n.translate(1230, "di_\u518d\u6b21\u8425\u6551", null)).append(Painter.formatTime((long)(GeneralRegistry.healMs(target) / 1000))).toString(), 1);
                        Painter.setBusy(true);
                    } else {
                        CityBuildMenu.sendPrisonerCtrlRequest(1, generalId);
                        Painter.showWaiting(I18n.translate(1231, "di_\u8054\u7f51\u8425\u6551\u6d88\u8017", null));
                    }
                } else if (cmd.equals(options[1])) {
                    Painter.showDialog(new StringBuffer().append(I18n.translate(1232, "di_\u653e\u5f03\u88ab\u4fd8", null)).append(GeneralRegistry.getName(faction, target)).toString(), 0);
                    // State 3 sends the request only when dialog result is 0. Result 1 cancels,
                    // and both results return to the list.
                    cursorStyle = 3;
                } else if (cmd.equals(options[2])) {
                    ChatModule.setActive(key, true);
                    return 0;
                } else if (cmd.equals(options[3])) {
                    // The request is refused when the general count equals the value from
                    // GameState.getStageId().
                    if (GeneralRegistry.listGenerals(lastTick, 0).length == GameState.getStageId()) {
                        Painter.showDialog(I18n.translate(1233, "di_\u63d0\u793a\u5c06\u9886\u4e0a\u9650", null), 1);
                        Painter.setBusy(true);
                    } else if (GeneralRegistry.prisonMs(target) > 0) {
                        Painter.showDialog(new StringBuffer().append(I18n.translate(1234, "di_\u518d\u6b21\u529d\u964d", null)).append(Painter.formatTime((long)(GeneralRegistry.prisonMs(target) / 1000))).toString(), 1);
                        Painter.setBusy(true);
                    } else {
                        CityBuildMenu.sendPrisonerCtrlRequest(0, generalId);
                        Painter.showWaiting(I18n.translate(1235, "di_\u8054\u7f51\u529d\u964d\u6d88\u8017", null));
                    }
                } else if (cmd.equals(options[4])) {
                    // The placeholder "将领名" in the translated text is replaced by the general's
                    // name.
                    Painter.showDialog(I18n.translate(2163, "re_\u653e\u5f03\u4fd8\u864f", new String[][]{{"将领名", new StringBuffer().append(GeneralRegistry.getName(faction, target)).append("").toString()}}), 0);
                    cursorStyle = 5;
                }
            }
        } else if (cursorStyle == 2) {
            // The cost checks use a strict greater-than, so a balance equal to the cost is enough.
            // On success the state is left unchanged. The last argument is 0 for copper and 1 for
            // gold.
            int popup = pollResumeChoice();
            if (popup == 0) {
                cursorStyle = 0;
            } else if (popup == 1) {
                if (CityBuildMenu.amountFirst > GameState.getCoins()) {
                    cursorStyle = 0;
                    Painter.showDialog(I18n.translate(201, "di_\u63d0\u793a\u94dc\u94b1\u4e0d\u8db3", null));
                } else {
                    CityBuildMenu.sendPrisonerLure(4664, lastTick, generalId, 0);
                    Painter.showWaiting(I18n.translate(1226, "di_\u8054\u7f51\u8425\u6551\u4fd8\u864f", null));
                }
            } else if (popup == 2) {
                if (CityBuildMenu.amountSecond > TimerSettings.getGold()) {
                    cursorStyle = 0;
                    Painter.showDialog(I18n.translate(2098, "di_\u9ec4\u91d1\u4e0d\u8db3", null));
                } else {
                    CityBuildMenu.sendPrisonerLure(4664, lastTick, generalId, 1);
                    Painter.showWaiting(I18n.translate(1226, "di_\u8054\u7f51\u8425\u6551\u4fd8\u864f", null));
                }
            }
        } else if (cursorStyle == 3) {
            int dialogResult = Painter.dialogResult();
            if (dialogResult == 0) {
                CityBuildMenu.sendPrisonerLure(4667, lastTick, generalId, 0);
                Painter.showWaiting(I18n.translate(1227, "di_\u8054\u7f51\u653e\u5f03\u5c06\u9886", null));
                cursorStyle = 0;
            } else if (dialogResult == 1) {
                cursorStyle = 0;
            }
        } else if (cursorStyle == 4) {
            int popup = pollResumeChoice();
            if (popup == 0) {
                cursorStyle = 0;
            } else if (popup == 1) {
                if (CityBuildMenu.amountFirst > GameState.getCoins()) {
                    cursorStyle = 0;
                    Painter.showDialog(I18n.translate(201, "di_\u63d0\u793a\u94dc\u94b1\u4e0d\u8db3", null));
                } else {
                    CityBuildMenu.sendPrisonerLure(4660, lastTick, generalId, 0);
                    Painter.showWaiting(I18n.translate(1228, "di_\u8054\u7f51\u529d\u964d\u4fd8\u864f", null));
                }
            } else if (popup == 2) {
                if (CityBuildMenu.amountSecond > TimerSettings.getGold()) {
                    cursorStyle = 0;
                    Painter.showDialog(I18n.translate(2098, "di_\u9ec4\u91d1\u4e0d\u8db3", null));
                } else {
                    CityBuildMenu.sendPrisonerLure(4660, lastTick, generalId, 1);
                    Painter.showWaiting(I18n.translate(1228, "di_\u8054\u7f51\u529d\u964d\u4fd8\u864f", null));
                }
            }
        } else if (cursorStyle == 5) {
            int dialogResult = Painter.dialogResult();
            if (dialogResult == 0) {
                CityBuildMenu.sendPrisonerLure(4662, lastTick, generalId, 0);
                Painter.showWaiting(I18n.translate(1229, "di_\u8054\u7f51\u91ca\u653e\u4fd8\u864f", null));
                cursorStyle = 0;
            } else if (dialogResult == 1) {
                cursorStyle = 0;
            }
        }
        return -1;
    }

    /**
     * Only state 0 draws its own content. The payment states share one dialog, and the confirm
     * states draw the pending dialog.
     */
    public static void drawPrisonPanel() {
        if (cursorStyle == 0) {
            if (faction == 0) {
                DialogManager.setBackground((short) 3296);
            } else {
                DialogManager.setBackground((short) 3289);
            }
            Painter.drawPanel(5, Painter.x + 5, Painter.y + 5, panelWidth, panelHeight);
            ChatModule.drawBar("GeneralPrison", true, false);
            int baseX = Painter.x + 10;
            int baseY = Painter.y + 10;
            ProgressBarRegistry.draw("GeneralPrison", baseX + panelWidth - 10, baseY, panelHeight - 6);
            int p3 = 0;
            int p4 = 0;
            int p5 = panelWidth;
            int p6 = panelHeight - 10;
            // The clip saved here is restored after the stat rows. No return may be added between
            // the two, or later drawing stays clipped.
            int[] savedClip = ConfigLoader.saveClip();
            ConfigLoader.setClip(baseX + p3, baseY + p4 - 3, p5, p6);
            baseX += p3;
            // Content is shifted up by the bar's scroll offset, and the clip hides what scrolls
            // out.
            baseY += p4 - ProgressBarRegistry.getState("GeneralPrison")[5];
            int idx2 = GeneralRegistry.findIndex(faction, generalId);
            short iconId = Painter.iconFor(GeneralRegistry.portraitId(faction, idx2), 0);
            int iconH = Fonts.measureH(iconId, 0);
            int iconW = Fonts.measureW(iconId, 0);
            // The portrait is centred in a band three lines tall. With lineHeight 16 and an icon
            // 40 high, it is drawn (48 - 40) / 2 = 4 px down.
            Fonts.drawIcon(iconId, baseX, baseY + ((3 * lineHeight) - iconH) / 2, 0);
            // 头像右侧的文字列
            int textX = baseX + iconW + 5;
            String label1 = new StringBuffer().append(I18n.translate(1984, "di_\u6807\u9898\u5c01\u5730", null)).append(":").toString();
            String label2 = new StringBuffer().append(I18n.translate(2171, "di_\u6240\u5728\u57ce", null)).append(":").toString();
            String expLabel = I18n.translate(1236, "di_\u7ecf\u9a8c", null);
            String loyalLabel = I18n.translate(1237, "di_\u5fe0\u8bda\u5ea6", null);
            String growthLabel = I18n.translate(1238, "di_\u6210\u957f\u503c", null);
            String statForce = new StringBuffer().append(I18n.translate(1221, "di_\u6b66\u529b", null)).append(":").toString();
            String statInt = new StringBuffer().append(I18n.translate(1222, "di_\u667a\u529b", null)).append(":").toString();
            String statLead = new StringBuffer().append(I18n.translate(1223, "di_\u7edf\u5e05", null)).append(":").toString();
            String persuadedLabel = I18n.translate(1239, "di_\u88ab\u529d\u6b21\u6570", null);
            String rescueCountLabel = I18n.translate(1240, "di_\u8425\u6551\u6b21\u6570", null);
            String rescueLeftLabel = I18n.translate(1241, "di_\u8425\u6551\u5269\u4f59", null);
            String persuadeCountLabel = I18n.translate(1244, "di_\u529d\u964d\u6b21\u6570", null);
            String label6 = I18n.translate(1242, "di_\u5c06\u9886\u541b\u4e3b", null);
            String label7 = I18n.translate(1243, "di_\u529d\u964d\u5269\u4f59", null);
            String label8 = I18n.translate(1245, "di_\u88ab\u6551\u6b21\u6570", null);
            String nameLine = new StringBuffer().append(GeneralRegistry.getName(faction, idx2)).append("(").append(I18n.translate(2267, "re_\u7b49\u7ea7", new String[][]{{"等级", new StringBuffer().append("").append(GeneralRegistry.level(faction, idx2)).toString()}})).append(GeneralRegistry.rankName(faction, idx2)).append(")").toString();
            Painter.drawText(nameLine, textX, baseY, 0, 8321219);
            baseY += lineHeight;
            int buildLevel = BuildingData.getLevel(selectedIndex);
            if (faction == 0) {
                Painter.drawText(new StringBuffer().append(label1).append(GeneralRegistry.fiefName(generalId)).toString(), textX, baseY, 0, 6280918);
            } else {
                String buildLabel = new StringBuffer().append(label1).append(BuildingData.getBuildName(selectedIndex)).append("(").append(I18n.translate(2267, "re_\u7b49\u7ea7", new String[][]{{"等级", new StringBuffer().append("").append(buildLevel).toString()}})).append(")").toString();
                Painter.drawText(buildLabel, textX, baseY, 0, 6280918);
            }
            long buildingId = BuildingData.getBuildCode(selectedIndex);
            String buildingName = ShopLoader.cityName(buildingId);
            // Only the first character of the region name is shown. An empty name throws here.
            String regionName = ShopLoader.regionName(ShopLoader.regionCode(buildingId)).substring(0, 1);
            baseY += lineHeight;
            if (faction == 0) {
                Painter.drawText(new StringBuffer().append(label2).append(GeneralRegistry.seatName(generalId)).append("(").append(regionName).append(",").append(GeneralRegistry.coords(generalId)[0]).append(",").append(GeneralRegistry.coords(generalId)[1]).append(")").toString(), textX, baseY, 0, 6280918);
            } else {
                Painter.drawText(new StringBuffer().append(label2).append(buildingName).append("(").append(regionName).append(" ").append(ShopLoader.coordX(buildingId)).append(",").append(ShopLoader.coordY(buildingId)).append(")").toString(), textX, baseY, 0, 6280918);
            }
            baseY += lineHeight;
            Fonts.drawIcon(2524, baseX, baseY, 0);
            baseY = baseY + Fonts.measureH(2524, 0);
            String[] stats;
            String[] values;
            if (faction == 0) {
                long healMs = GeneralRegistry.healMs(idx2) / 1000;
                // The last two rows pair a label with an empty value, then an empty label with the
                // formatted time. Both rows are dropped when no time remains, leaving 8 of 10
                // rows.
                stats = new String[]{expLabel, loyalLabel, growthLabel, statForce, statInt, statLead, persuadedLabel, rescueCountLabel, rescueLeftLabel, ""};
                values = new String[]{new StringBuffer().append(GeneralRegistry.expCur(0, idx2)).append("/").append(GeneralRegistry.expMax(0, idx2)).toString(), new StringBuffer().append(GeneralRegistry.loyalCur(0, idx2)).append("/").append(GeneralRegistry.loyalMax(0, idx2)).toString(), new StringBuffer().append(GeneralRegistry.growth(0, idx2)).append("").toString(), new StringBuffer().append(GeneralRegistry.force(0, idx2)).append("").toString(), new StringBuffer().append(GeneralRegistry.intel(0, idx2)).append("").toString(), new StringBuffer().append(GeneralRegistry.lead(0, idx2)).append("").toString(), new StringBuffer().append(GeneralRegistry.persuaded(0, idx2)).append("").toString(), new StringBuffer().append(GeneralRegistry.healed(0, idx2)).append("").toString(), "", Painter.formatTime(healMs)};
                int rows = stats.length - (healMs > 0 ? 0 : 2);
                for (int i = 0; i < rows; i++) {
                    // Each value starts right where its label's measured width ends.
                    Painter.drawText(stats[i], baseX, baseY + i * ConfigLoader.getLineHeight(), 0, 3381657);
                    Painter.drawText(values[i], ConfigLoader.textWidth(stats[i]) + baseX, baseY + i * ConfigLoader.getLineHeight(), 0, 8321219);
                }
            } else {
                long healMs = GeneralRegistry.prisonMs(idx2) / 1000;
                String title = GeneralRegistry.title(idx2);
                // An empty title is replaced with a translated placeholder.
                if (title.equals("")) {
                    title = I18n.translate(2043, "di_\u6807\u9898\u65e0", null);
                }
                stats = new String[]{label6, expLabel, loyalLabel, growthLabel, statForce, statInt, statLead, persuadeCountLabel, label8, label7, ""};
                values = new String[]{title, new StringBuffer().append(GeneralRegistry.expCur(1, idx2)).append("/").append(GeneralRegistry.expMax(1, idx2)).toString(), new StringBuffer().append(GeneralRegistry.loyalCur(1, idx2)).append("/").append(GeneralRegistry.loyalMax(1, idx2)).toString(), new StringBuffer().append(GeneralRegistry.growth(1, idx2)).append("").toString(), new StringBuffer().append(GeneralRegistry.force(1, idx2)).append("").toString(), new StringBuffer().append(GeneralRegistry.intel(1, idx2)).append("").toString(), new StringBuffer().append(GeneralRegistry.lead(1, idx2)).append("").toString(), new StringBuffer().append(GeneralRegistry.persuaded(1, idx2)).append("").toString(), new StringBuffer().append(GeneralRegistry.healed(1, idx2)).append("").toString(), "", Painter.formatTime(healMs)};
                // As above, 11 rows drop to 9 when no time remains.
                int rows = stats.length - (healMs > 0 ? 0 : 2);
                for (int i = 0; i < rows; i++) {
                    Painter.drawText(stats[i], baseX, baseY + i * ConfigLoader.getLineHeight(), 0, 3381657);
                    Painter.drawText(values[i], ConfigLoader.textWidth(stats[i]) + baseX, baseY + i * ConfigLoader.getLineHeight(), 0, 8321219);
                }
            }
            ConfigLoader.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
        } else if (cursorStyle == 2) {
            drawResumeDialog();
        } else if (cursorStyle == 3) {
            Painter.drawDialogs();
        } else if (cursorStyle == 4) {
            drawResumeDialog();
        } else if (cursorStyle == 5) {
            Painter.drawDialogs();
        }
    }


    // ── 付费方式对话 ──

    /**
     * 布置付费方式对话框（黄金/铜钱/返回）。
     */
    public static void showResumePanel(String msg) {
        // The dialog width is four fifths of the painter width, so 240 gives 192. It must hold two
        // rowHeight buttons plus the return button. With 66 and 46 that is a floor of 178, and 188
        // is used when the width falls below it.
        maxIndex = (short) ((Painter.width << 2) / 5);
        if (maxIndex < (rowHeight << 1) + buttonWidth) {
            maxIndex = (short) ((rowHeight << 1) + buttonWidth + 10);
        }
        pageTitle = msg;
        // The height is a 10 px top margin, plus the wrapped text at width minus 15, plus 15, plus
        // the button row. It is never less than half the painter width.
        minIndex = (short) (10 + Painter.textWrapHeight(msg, maxIndex - 15) + 15 + bottomBarHeight);
        if (minIndex < Painter.width / 2) {
            minIndex = (short) (Painter.width / 2);
        }
        // The dialog is centred on the screen, not inside the painter area.
        panelX = (short) ((screenWidth - maxIndex) / 2);
        nextIndex = (short) ((screenHeight - minIndex) / 2);

        String popupKey = "resumutype";
        String[] options = new String[]{"resumutype_gold", "resumutype_coin", "resumutype_return"};
        ChatModule.setActive(popupKey, true);
        Button.addButton(options[0], 8, 3217, 3217, "", rowHeight);
        Button.addButton(options[1], 8, 3218, 3218, "", rowHeight);
        Button.addButton(options[2], 8, 2547, 2547, "\u8FD4\u56DE", buttonWidth);
        // Positions are set only while selection state is 0. The coin button goes left, the gold
        // button next to it, and return is right-aligned. With width 192 the gap is (192 - 132 -
        // 46 - 10) / 2 = 2.
        if (ChatModule.getState(popupKey) == 0) {
            int bottomY = nextIndex + minIndex - 5 - bottomBarHeight;
            int spacing = (maxIndex - (rowHeight << 1) - buttonWidth - 10) / 2;
            ChatModule.setPosition(popupKey, options[1], panelX + 5, bottomY);
            ChatModule.setPosition(popupKey, options[0], panelX + 5 + spacing + rowHeight, bottomY);
            ChatModule.setPosition(popupKey, options[2], panelX + maxIndex - 5 - buttonWidth, bottomY);
        }
    }

    /**
     * 轮询付费方式选择。返回 0=返回候选, 1=铜钱, 2=黄金, -1=未变。
     */
    private static int pollResumeChoice() {
        // The value is read before the jump key is handled, so a jump takes effect on the next
        // poll. Choice 0 maps to 1, choice 1 to 2, and choice 2 re-arms the popup and returns 0.
        String popupKey = "resumutype";
        String choice = ChatModule.getValue("resumutype", 3);
        if (Input.isPressed(262144)) {
            Painter.clearDialog();
            ChatModule.setState(popupKey, ChatModule.getCount(popupKey) - 1);
            Input.consumeKey();
        }
        if (choice.endsWith("2")) {
            byte col = ChatModule.getChoice(popupKey);
            if (col == 0) return 1;
            if (col == 1) return 2;
            if (col == 2) {
                ChatModule.setActive(popupKey, true);
                return 0;
            }
        }
        return -1;
    }

    /**
     * 绘制付费方式对话框。
     */
    private static void drawResumeDialog() {
        Painter.drawPanel(4, panelX, nextIndex, maxIndex, minIndex);
        // The inner panel is inset 5 px and leaves room for the button row at the bottom.
        Painter.drawPanel(5, panelX + 5, nextIndex + 5, maxIndex - 10, minIndex - 15 - bottomBarHeight);
        ChatModule.drawBar("resumutype", true, true);
        int p3 = panelX + 10;
        int p4 = nextIndex + 10;
        int p5 = panelX + 10;
        int p6 = nextIndex + 10;
        int p7 = maxIndex - 20;
        // The text area is inset 10 px on each side, so it is 20 px narrower and 25 + buttonHeight
        // px shorter than the dialog.
        int p8 = minIndex - 25 - bottomBarHeight;
        ConfigLoader.setColor(8321219);
        ConfigLoader.drawWrapped(pageTitle, p5, p6, p3, p4, p7, p8);
    }

    // ── 命令弹窗 ──

    /**
     * 轮询命令弹窗选择。返回 0=已处理, -1=未选择或需继续。
     */
    private static int handleCommandChoice() {
        // As in the payment poll, the value is read before the jump key moves the selection.
        String choice = ChatModule.getValue(popupKeys[0], 3);
        if (Input.isPressed(262144)) {
            Painter.clearDialog();
            ChatModule.setState(popupKeys[0], ChatModule.getCount(popupKeys[0]) - 1);
            Input.consumeKey();
        }
        if (choice.endsWith("2")) {
            String cmd = choice.substring(0, choice.length() - 1);
            if (cmd.equals(buttonKeys[0])) {
                DialogManager.needsRedraw = true;
                phase = 2;
                infopanelState = 0;
                layoutPanel();
            } else if (cmd.equals(buttonKeys[1])) {
                // Busy state 9 blocks this action, and no request is sent.
                if (generalStatus == 9) {
                    Painter.showDialog(I18n.translate(2297, "di_\u63d0\u793a\u7b49\u5f85\u89e3\u96c7", null));
                    return 0;
                }
                int idx = GeneralRegistry.findIndex(activeSlot, generalIds[selectedIndex2]);
                long hp = GeneralRegistry.hp(activeSlot, idx);
                long maxHp = GeneralRegistry.maxHp(activeSlot, idx);
                // At full hp, only a dialog is shown and no request goes out.
                if (hp >= maxHp) {
                    Painter.showDialog(I18n.translate(1268, "di_\u63d0\u793a\u4f53\u529b\u5df2\u6ee1", null));
                    return 0;
                }
                DialogManager.needsRedraw = true;
                phase = 12;
                CityBuildMenu.openSelector(5, 4632);
                DialogManager.needsRedraw = true;
            } else if (cmd.equals(buttonKeys[2])) {
                phase = 2;
                infopanelState = 0;
                layoutPanel();
                DialogManager.needsRedraw = true;
                refreshLabel(2);
            } else if (cmd.equals(buttonKeys[3])) {
                int genIdx = GeneralRegistry.findIndex(activeSlot, generalIds[selectedIndex2]);
                rowCount = UnitIndex.unitId(GeneralRegistry.unitKey(activeSlot, genIdx));
                lastRefresh = UnitIndex.unitRes(GeneralRegistry.unitKey(activeSlot, genIdx));
                int maxCount = GeneralRegistry.soldiers(activeSlot, genIdx);
                int maxPerTroop = BuildingData.recruitCap(selectedIndex, rowCount);
                // The troop count is capped at lastRefresh plus the recruit cap. 500 soldiers with
                // 100 and 300 becomes 400.
                if (maxCount > lastRefresh + maxPerTroop) {
                    maxCount = (int)(lastRefresh + maxPerTroop);
                }
                // A negative unit id, or a cap of zero or less, shows a dialog instead of sending.
                if (rowCount < 0) {
                    Painter.showDialog(I18n.translate(1297, "di_\u63d0\u793a\u5148\u914d\u5175", null));
                } else if (maxPerTroop <= 0) {
                    Painter.showDialog(I18n.translate(1246, "di_\u63d0\u793a\u65e0\u53ef\u8c03\u5175", null));
                } else {
                    sendGeneralWithSoldier(generalIds[selectedIndex2], 0, rowCount, maxCount);
                    Painter.showWaiting(I18n.translate(1247, "di_\u8054\u7f51\u8865\u6ee1\u5175\u529b", null));
                }
                return 0;
            } else if (cmd.equals(buttonKeys[4])) {
                return 0;
            } else if (cmd.equals(buttonKeys[20])) {
                // Unlike the recall branch, this one falls through and returns -1.
                Painter.showWaiting(I18n.translate(1194, "di_\u8054\u7f51\u62db\u52df\u5c06\u9886", null));
                sendGeneralLinkage(lastTick, itemIds[TrainType]);
            } else if (cmd.equals(buttonKeys[22])) {
                Painter.showWaiting(I18n.translate(1204, "di_\u8054\u7f51\u53ec\u56de\u5c06\u9886", null));
                BattleReset.startBattle(0, new long[]{generalIds[selectedIndex2]});
                return 0;
            }
        }
        return -1;
    }

    // ── 排版 ──

    static void layoutPanel() {
        // All cached rectangles are rebuilt from the current screen size. Call this again after
        // the size or the mode changes.
        int nextY = 0;
        short margin = 10;
        if (DialogManager.getMode() == 0) {
            // Below 320 px high the panel fills the screen. Otherwise the height follows the
            // width: 240 gives 195 * 448 / 340 = 256, centred vertically.
            nextY = screenHeight < 320 ? screenHeight : 195 * (DialogManager.baseWidth + 208) / 340;
        } else {
            nextY = screenHeight < 320 ? screenHeight : 195 * (DialogManager.getScaledWidth() + 208) / 340;
        }
        contentRect = new short[]{(short) Painter.x, (short) ((screenHeight - nextY) / 2), (short) Painter.width, (short) nextY};
        // The tab strip starts below a header one font-height plus 10 px tall.
        buttonStates = new short[]{contentRect[0], (short) (contentRect[1] + Fonts.measureH(fontId, 0) + margin), contentRect[2], (short) (contentRect[3] - (Fonts.measureH(fontId, 0) + margin))};
        // The content sits inset 5 px below the tab row and stops above the bottom button row.
        infoRect = new short[]{(short) (buttonStates[0] + 5), (short) (buttonStates[1] + Fonts.measureH(1876, 0) + 5), (short) (buttonStates[2] - 10), (short) (buttonStates[3] - Fonts.measureH(1876, 0) - 12 - Painter.scaled(8))};
        MenuLoader.clearGroup("general_labelname");
        MenuLoader.setRect("general_labelname", buttonStates);
        int tabCount = iconIds.length;
        if (mode == 2) {
            tabCount = 2;
        }
        for (int i = 0; i < tabCount; i++) {
            MenuLoader.addLabel("general_labelname", iconIds[i], null);
        }
        backButtonRect = new short[]{(short) (contentRect[0] + contentRect[2] - (40 + 2 * textGap) - 5), (short) (contentRect[1] + 10), (short) (40 + 2 * textGap), (short) Painter.scaled(8)};
        // The bottom row has 5 px gaps: x + 5, x + 10 + w, and x + 15 + 2w, with one button
        // right-aligned. The wider buttonFlags shares the first slot.
        buttonAlpha = new short[]{(short) (contentRect[0] + 5), (short) (contentRect[1] + contentRect[3] - bottomBarHeight - 5), (short) buttonWidth, (short) bottomBarHeight};
        buttonWidths = new short[]{(short) (contentRect[0] + 10 + buttonWidth), (short) (contentRect[1] + contentRect[3] - bottomBarHeight - 5), (short) buttonWidth, (short) bottomBarHeight};
        attackRect = new short[]{(short) (contentRect[0] + 15 + buttonWidth + buttonWidth), (short) (contentRect[1] + contentRect[3] - bottomBarHeight - 5), (short) buttonWidth, (short) bottomBarHeight};
        buttonHover = new short[]{(short) (contentRect[0] + contentRect[2] - buttonWidth - 5), (short) (contentRect[1] + contentRect[3] - bottomBarHeight - 5), (short) buttonWidth, (short) bottomBarHeight};
        buttonFlags = new short[]{(short) (contentRect[0] + 5), (short) (contentRect[1] + contentRect[3] - bottomBarHeight - 5), (short) (70 + 2 * textGap), (short) bottomBarHeight};
        // the tabs draw in the area below the tab strip (contentRect), the page frame keeps its own rect
        panelRect = contentRect;
        contentRect = infoRect;
        // The selection and confirm flags are reset on every layout, so no pending action survives
        // it.
        GeneralDetailControl = 2;
        // no tab shown yet: the next frame of the page sets up the selected tab
        TrainType = -1;
        actionIndex = -1;
        EffectReset.active = false;
        awaitingConfirm = false;
        confirmSent = false;
        // Share text is set only for level 99 or more. The level is looked up in faction 0
        // whatever activeSlot is.
        int idx = GeneralRegistry.findIndex(0, generalIds[selectedIndex2]);
        if (GeneralRegistry.level(0, idx) >= 99) {
            ShareDialog.setPendingText(ShareDialog.shareLink);
        } else {
            ShareDialog.setPendingText("");
        }
    }

    // ── 标签切换 ──

    private static void refreshLabel(int tab) {
        // Clearing the action index keeps a pending action from carrying over to the new tab.
        actionIndex = -1;
        MenuLoader.setIndex("general_labelname", tab);
    }

    static {
        // This block runs after the field initializers above. It replaces the cached rectangles
        // with zeroed 4-element arrays until layoutPanel fills them.
        mode = 0;
        contentRect = new short[4];
        buttonStates = new short[4];
        infoRect = new short[4];
        backButtonRect = new short[4];
        buttonWidths = new short[4];
        attackRect = new short[4];
        buttonAlpha = new short[4];
        buttonFlags = new short[4];
        buttonHover = new short[4];
        GeneralDetailControl = 2;
        awaitingConfirm = false;
        confirmSent = false;
        responseKey = "responsing";
        generalTabKey = "generalTabName";
        popupKeys = new String[]{"general_commmandlist_popup", "General_SURE_CANCEL", "General_AdvanceOneLoyal"};
    }

    // === 状态字段 ===


    /**
     * Runs one frame of input for the general detail panel. It returns 0 when the panel should
     * close: when netRequestInterval is negative, or when confirm lands on focus 5. Every other
     * path returns -1, including the frames spent waiting for the help dialog.
     */
    private static int handleInput2() {
        // 说明框打开中：等待其关闭
        if (state_flag_2) {
            // The help dialog opened from the grow-up tab swallows all input. Each frame returns
            // -1 until the dialog reports state 0, and only then is the flag dropped.
            if (HelpDialog.getState() == 0) {
                state_flag_2 = false;
            }
            return -1;
        }

        int confirmPressed = 0;
        final int dialogType = Painter.pollTouch();

        // A negative netRequestInterval closes the panel before any input or tab logic runs. The
        // check is reached only when no help dialog is pending.
        if (generalStatus < 0) {
            return 0;
        }

        // === 无提示框时处理输入 ===
        if (dialogType == 0) {
            // Tab 3 has a single extra button, which focuses 2. Tab 4 has none. The other tabs map
            // their three buttons to focus 2, 3 and 4, and focus 4 is refused in mode 2.
            if (TrainType == 3) {
                if (Input.isClickedIn(1, buttonFlags[0], buttonFlags[1], buttonFlags[2], buttonFlags[3])) {
                    Painter.clickFeedback();
                    GeneralDetailControl = 2;
                    Input.clear();
                }
            } else if (TrainType != 4) {
                if (Input.isClickedIn(1, buttonAlpha[0], buttonAlpha[1], buttonAlpha[2], buttonAlpha[3])) {
                    Painter.clickFeedback();
                    GeneralDetailControl = 2;
                    Input.clear();
                } else if (Input.isClickedIn(1, buttonWidths[0], buttonWidths[1], buttonWidths[2], buttonWidths[3])) {
                    Painter.clickFeedback();
                    GeneralDetailControl = 3;
                    Input.clear();
                } else if (Input.isClickedIn(1, attackRect[0], attackRect[1], attackRect[2], attackRect[3]) && mode != 2) {
                    Painter.clickFeedback();
                    GeneralDetailControl = 4;
                    Input.clear();
                }
            }

            // 通用按钮
            if (Input.isClickedIn(1, backButtonRect[0], backButtonRect[1], backButtonRect[2], backButtonRect[3])) {
                Painter.clickFeedback();
                GeneralDetailControl = 0;
                Input.clear();
            } else if (Input.isClickedIn(1, buttonHover[0], buttonHover[1], buttonHover[2], buttonHover[3])) {
                CityBuildMenu.lastSelection = -1;
                Painter.clickFeedback();
                GeneralDetailControl = 5;
                Input.clear();
            } else if (Input.isPressed(262144)) {
                Painter.clickFeedback();
                GeneralDetailControl = 5;
                Input.clear();
            } else if (Input.isPressed(131072)) {
                Painter.clickFeedback();
                GeneralDetailControl = 2;
                Input.clear();
            } else {
                // 键盘焦点切换（带页签特判）
                if (GeneralDetailControl != 1) {
                    // Tab 3 has no buttons at focus 3 and 4, so forward from 2 jumps to 5 and back
                    // from 5 returns to 2.
                    if (TrainType == 3) {
                        if (Input.isPressed(2)) {
                            if (GeneralDetailControl == 2) {
                                GeneralDetailControl = 5;
                            } else if (GeneralDetailControl < 5) {
                                GeneralDetailControl++;
                            }
                            Input.clear();
                        } else if (Input.isPressed(1)) {
                            if (GeneralDetailControl == 5) {
                                GeneralDetailControl = 2;
                            } else if (GeneralDetailControl > 0) {
                                GeneralDetailControl--;
                            }
                            Input.clear();
                        }
                    } else if (TrainType == 4) {
                        if (Input.isPressed(2)) {
                            if (GeneralDetailControl == 0) {
                                GeneralDetailControl = 1;
                            }
                            Input.clear();
                        } else if (Input.isPressed(1)) {
                            if (GeneralDetailControl == 5) {
                                GeneralDetailControl = 1;
                            }
                            Input.clear();
                        }
                    } else if (Input.isPressed(2)) {
                        if (mode == 2 && GeneralDetailControl == 3) {
                            GeneralDetailControl = 5;
                        } else if (GeneralDetailControl < 5) {
                            GeneralDetailControl++;
                        }
                        Input.clear();
                    } else if (Input.isPressed(1)) {
                        if (mode == 2 && GeneralDetailControl == 5) {
                            GeneralDetailControl = 3;
                        } else if (GeneralDetailControl > 0) {
                            GeneralDetailControl--;
                        }
                        Input.clear();
                    }
                    if (Input.isPressed(65536)) {
                        confirmPressed = 1;
                        Input.clear();
                    }
                } else if (TrainType == 4 && Input.isPressed(65536)) {
                    confirmPressed = 1;
                    Input.clear();
                }

                // The tab bar is updated after the focus keys. Tab content runs only when the tab
                // did not change this frame. A change re-initialises the new tab instead.
                int previousTab = TrainType;
                TabBar.update("general_labelname", 3);
                actionIndex = TrainType = TabBar.getSelected("general_labelname");
                // Each tab handler yields -1 to keep focus, 0 to leave the content backwards, 2 to
                // leave it forwards, or 1 to stay in the content.
                int nextControl = GeneralDetailControl;
                if (previousTab == TrainType) {
                    if (TrainType == 0) {
                        int result;
                        attributeTab: {
                            if (mode == 2) {
                                // List return codes: -1 leaves back, the item count means moving
                                // past the last row, and a value of 10000 or more is a click on
                                // row value-10000. A value of -100 or less is a focus move to row
                                // -value-100, so -103 means row 3.
                                if ((m_iAttributeIndex = CityIndex.update(componentId, 3)) == -1) {
                                    Input.clear();
                                    result = 0;
                                } else if (m_iAttributeIndex == CityIndex.getItemCount(componentId)) {
                                    Input.clear();
                                    result = 2;
                                } else if (m_iAttributeIndex >= 10000) {
                                    m_iAttributeIndex -= 10000;
                                    Input.clear();
                                    result = 1;
                                } else if (m_iAttributeIndex <= -100) {
                                    m_iAttributeIndex = -m_iAttributeIndex - 100;
                                    Input.clear();
                                    result = 1;
                                } else {
                                    Input.clear();
                                    result = -1;
                                }
                            } else {
                                // 按列表滚动位置修正各格子的纵坐标
                                short[][][] adjustedPages = new short[buttonPositions.length][][];
                                short listTop = CityIndex.getLayout(componentId)[4];
                                for (int page = 0; page < buttonPositions.length; page++) {
                                    adjustedPages[page] = new short[buttonPositions[page].length][2];
                                    for (int cell = 0; cell < buttonPositions[page].length; cell++) {
                                        adjustedPages[page][cell][1] = (short) (buttonPositions[page][cell][1] - listTop);
                                        adjustedPages[page][cell][0] = buttonPositions[page][cell][0];
                                    }
                                }
                                // loadedCount is a flat cell index across all rows. Back at cell 0
                                // leaves the content, and forward at cell 12 leaves it forward.
                                if (buttonFocus == 0) {
                                    if (Input.isPressed(1)) {
                                        result = 0;
                                        break attributeTab;
                                    }
                                } else if (buttonFocus == 12 && Input.isPressed(2)) {
                                    result = 2;
                                    break attributeTab;
                                }
                                int previousLoaded = buttonFocus;
                                // Grid codes mirror the list codes. 100 or more is a click on cell
                                // value-100, and -100 or less is a focus move to cell -value-100,
                                // so -105 means cell 5.
                                if ((buttonFocus = Painter.updateGridFocus(buttonFocus, adjustedPages, buttonSizes, 0, 1, 3)) >= 100) {
                                    buttonFocus -= 100;
                                    handleSlotClick();
                                } else {
                                    if (buttonFocus <= -100) {
                                        // The list row is synced only when findRowIndex gives a
                                        // row from 0 to 9, matching the ten entries of pageImages.
                                        if ((m_iAttributeIndex = findRowIndex(buttonFocus = -buttonFocus - 100, buttonPositions)) < 10 && m_iAttributeIndex != -1) {
                                            CityIndex.select(componentId, m_iAttributeIndex);
                                        }
                                        result = 1;
                                        break attributeTab;
                                    }
                                    // Re-selecting the row only when the cell actually changed
                                    // keeps the list from being reset every frame.
                                    if (previousLoaded != buttonFocus && (m_iAttributeIndex = findRowIndex(buttonFocus, buttonPositions)) < 10 && m_iAttributeIndex != -1) {
                                        CityIndex.select(componentId, m_iAttributeIndex);
                                    }
                                }
                                int listResult;
                                // A row focused in the list moves the grid focus to that row's
                                // first cell, which is the sum of the earlier row lengths. With
                                // rows of 4 and 3 cells, row 2 starts at cell 7.
                                if ((listResult = CityIndex.update(componentId, 2)) <= -100) {
                                    int row;
                                    m_iAttributeIndex = row = -listResult - 100;
                                    // 焦点移到该行的第一个格子
                                    int sum = 0;
                                    for (int page = 0; page < row; page++) {
                                        sum += buttonPositions[page].length;
                                    }
                                    buttonFocus = sum;
                                    Painter.resetGridFocus();
                                    result = 1;
                                } else {
                                    result = -1;
                                }
                            }
                        }
                        nextControl = result;
                    } else if (TrainType == 1) {
                        String listName = "Infopanel_State";
                        int result;
                        infoTab: {
                            if (mode == 2) {
                                int boxResult;
                                // In mode 2 the tab is read-only text. A box result of 1 leaves
                                // back and 2 leaves forward.
                                result = (boxResult = TextBox.update(listName, 3)) == 1 ? 0 : boxResult == 2 ? 2 : -1;
                            } else {
                                byte selected = MenuList.getSelectedIndex(listName);
                                // While state_flag_1 is set, the info panel is rebuilt every frame
                                // for the selected row.
                                if (stateChanged) {
                                    updateInfoPanel(0, selected);
                                }
                                int boxResult;
                                // Scrolling off the text box leaves the content only from the last
                                // menu row (forward) or the first row (back). Other rows keep
                                // focus.
                                if ((boxResult = TextBox.update(UI_GENERALSTATE, 3)) == 2) {
                                    if (selected == MenuList.getCount(listName) - 1) {
                                        result = 2;
                                        break infoTab;
                                    }
                                } else if (boxResult == 1 && selected == 0) {
                                    result = 0;
                                    break infoTab;
                                }
                                if (selected == 0) {
                                    if (Input.isPressed(1)) {
                                        Input.clear();
                                        result = 0;
                                        break infoTab;
                                    }
                                } else if (selected == MenuList.getCount(listName) - 1 && Input.isPressed(2)) {
                                    Input.clear();
                                    result = 2;
                                    break infoTab;
                                }
                                if (Painter.pollTouch() == 0) {
                                    // 命令名末尾的数字决定处理方式
                                    String command;
                                    if ((command = MenuList.handle(listName, 3)).endsWith("2")) {
                                        selectedCommand = command.substring(0, command.length() - 1);
                                        handleCommand();
                                        result = -1;
                                    } else if (command.endsWith("1")) {
                                        selectedCommand = command.substring(0, command.length() - 1);
                                        result = 1;
                                    } else {
                                        result = -1;
                                    }
                                } else {
                                    result = -1;
                                }
                            }
                        }
                        nextControl = result;
                    } else if (TrainType == 2) {
                        // selectedIndex2 must index generalIds. The registry index can differ from
                        // it.
                        int generalIndex = GeneralRegistry.indexOf(activeSlot, generalIds[selectedIndex2]);
                        int result;
                        armyTab: {
                            // While the general's train state is non-zero the army controls are
                            // inert. Focus 0 is pushed to 1 so the panel cannot leave backwards.
                            if (GeneralRegistry.getTrainState(activeSlot, generalIndex) != 0) {
                                if (GeneralDetailControl == 0) {
                                    GeneralDetailControl = 1;
                                }
                                result = -1;
                            } else {
                                int addPressed = 0;
                                if (Input.isClickedIn(1, fillRect[0], fillRect[1], fillRect[2], fillRect[3])) {
                                    Painter.clickFeedback();
                                    armyFocus = 0;
                                    Input.clear();
                                    result = 1;
                                } else if (Input.isClickedIn(1, armorButtons[0], armorButtons[1], armorButtons[2], armorButtons[3])) {
                                    Painter.clickFeedback();
                                    armyFocus = 1;
                                    Input.clear();
                                    result = 1;
                                } else if (Input.isClickedIn(1, accessoryButtons[0], accessoryButtons[1], accessoryButtons[2], accessoryButtons[3])) {
                                    Painter.clickFeedback();
                                    armyFocus = 2;
                                    Input.clear();
                                    result = 1;
                                } else {
                                    // armyFocus 0 to 2 are the three buttons and 3 is the
                                    // add-soldier list. Forward into an empty list is refused:
                                    // focus stays 2 and the content is left forwards.
                                    if (GeneralDetailControl == 1 && armyFocus != 3) {
                                        if (Input.isPressed(2)) {
                                            if (armyFocus < 3) {
                                                armyFocus++;
                                            }
                                            if (availableItems.length == 0 && armyFocus == 3) {
                                                armyFocus = 2;
                                                result = 2;
                                                break armyTab;
                                            }
                                            Input.resetKeys();
                                        } else if (Input.isPressed(1)) {
                                            // Back from the first button leaves the content
                                            // instead of going below 0.
                                            if (armyFocus <= 0) {
                                                result = 0;
                                                break armyTab;
                                            }
                                            armyFocus--;
                                            Input.resetKeys();
                                        } else if (Input.isHeld(65536)) {
                                            Input.clear();
                                            addPressed = 1;
                                        }
                                    }
                                    // The list is updated when it has focus. On channels other
                                    // than "005" it is also updated every frame in passive mode 2.
                                    if (GeneralDetailControl == 1 && armyFocus == 3 || !PlatformInfo.getChannel().equals("005")) {
                                        addSoldierSelect = CityIndex.update("itemlist_addso", GeneralDetailControl == 1 && armyFocus == 3 ? 3 : 2);
                                        if (availableItems.length == 0 && armyFocus == 3 && TrainType == 1) {
                                            if (GeneralDetailControl == 1 && armyFocus == 3) {
                                                armyFocus = 2;
                                            }
                                        } else if (addSoldierSelect == -1) {
                                            if (GeneralDetailControl == 1 && armyFocus == 3) {
                                                armyFocus = 2;
                                            }
                                        } else {
                                            // Moving past the last soldier row leaves the content
                                            // forwards. A click (10000 or more) adds soldiers, and
                                            // a focus move (-100 or less) puts armyFocus on the
                                            // list.
                                            if (addSoldierSelect == availableItems.length && availableItems.length > 0) {
                                                result = 2;
                                                break armyTab;
                                            }
                                            if (addSoldierSelect >= 10000) {
                                                addSoldierSelect -= 10000;
                                                addSoldiersToArmy();
                                            } else if (addSoldierSelect <= -100) {
                                                addSoldierSelect = -addSoldierSelect - 100;
                                                armyFocus = 3;
                                                result = 1;
                                                break armyTab;
                                            }
                                        }
                                    }
                                    if (addPressed != 0) {
                                        addSoldiersToArmy();
                                    }
                                    result = -1;
                                }
                            }
                        }
                        nextControl = result;
                    } else if (TrainType == 3) {
                        // 装备页：四个装备位
                        int result;
                        // The four slot rects map to equipFocus 0 to 3 (top, left, right, bottom),
                        // and a click also enters content focus.
                        if (Input.isClickedIn(1, focusIcons[0], focusIcons[1], focusIcons[2], focusIcons[3])) {
                            GeneralDetailControl = 1;
                            equipFocus = 0;
                            Painter.clickFeedback();
                            Input.clear();
                            result = -1;
                        } else if (Input.isClickedIn(1, armorSlot[0], armorSlot[1], armorSlot[2], armorSlot[3])) {
                            GeneralDetailControl = 1;
                            equipFocus = 1;
                            Painter.clickFeedback();
                            Input.clear();
                            result = -1;
                        } else if (Input.isClickedIn(1, helmetSlot[0], helmetSlot[1], helmetSlot[2], helmetSlot[3])) {
                            GeneralDetailControl = 1;
                            equipFocus = 2;
                            Painter.clickFeedback();
                            Input.clear();
                            result = -1;
                        } else if (Input.isClickedIn(1, bootSlot[0], bootSlot[1], bootSlot[2], bootSlot[3])) {
                            GeneralDetailControl = 1;
                            equipFocus = 3;
                            Painter.clickFeedback();
                            Input.clear();
                            result = -1;
                        } else if (Input.isPressed(2)) {
                            // Keys walk the slots in order. Past slot 3 leaves forwards and before
                            // slot 0 leaves backwards.
                            if (equipFocus >= 3) {
                                result = 2;
                            } else {
                                equipFocus++;
                                result = -1;
                            }
                        } else if (Input.isPressed(1)) {
                            if (equipFocus <= 0) {
                                result = 0;
                            } else {
                                equipFocus--;
                                result = -1;
                            }
                        } else {
                            if (Input.isPressed(65536)) {
                                Input.clear();
                                startEquipUpgrade();
                            }
                            result = -1;
                        }
                        nextControl = result;
                    } else if (TrainType == 4) {
                        // 培养页：读取输入的培养次数
                        String countText;
                        // Typed text is taken only if it is numeric, differs from the current
                        // count and has at most 3 characters. It is then clamped to 1 through
                        // Config 286, and to at most 99. For example "150" with a limit of 200
                        // gives 99. A limit below 1 gives 1.
                        if (!(countText = Input.getText("GrowUpInput_Count")).equals("") && Utils.isNumeric(countText)
                                && !countText.equals(new StringBuffer().append("").append(growUpCount).toString()) && countText.length() < 4) {
                            int count;
                            if ((count = Utils.parseInt(countText)) < 1) {
                                growUpCount = 1;
                            } else if (count > Config.getValue(286L)) {
                                growUpCount = MathUtil.max(1, Config.getValue(286L));
                            } else {
                                growUpCount = count;
                            }
                            growUpCount = MathUtil.min(growUpCount, 99);
                            Input.closeText("GrowUpInput_Count");
                        }
                        if (Input.isPressed(2)) {
                            // growUpFocus runs 0 to 4. Stepping past either end moves panel focus
                            // out, to 5 or to 0, and keeps growUpFocus at the edge.
                            if (++growUpFocus > 4) {
                                growUpFocus = 4;
                                GeneralDetailControl = 5;
                            }
                            Input.clear();
                        } else if (Input.isPressed(1)) {
                            if (--growUpFocus < 0) {
                                growUpFocus = 0;
                                GeneralDetailControl = 0;
                            }
                            Input.clear();
                        } else if (Input.isTappedIn(1, detailButtonBounds[1][0], detailButtonBounds[1][1], detailButtonBounds[1][2], detailButtonBounds[1][3])) {
                            growUpFocus = 0;
                            Painter.clickFeedback();
                            Input.clear();
                        } else if (Input.isTappedIn(1, detailButtonBounds[2][0], detailButtonBounds[2][1], detailButtonBounds[2][2], detailButtonBounds[2][3])) {
                            growUpFocus = 1;
                            Painter.clickFeedback();
                            Input.clear();
                        } else if (Input.isTappedIn(1, detailButtonBounds[3][0], detailButtonBounds[3][1], detailButtonBounds[3][2], detailButtonBounds[3][3])) {
                            growUpFocus = 2;
                            Painter.clickFeedback();
                            Input.clear();
                        } else if (Input.isTappedIn(1, detailButtonBounds[4][0], detailButtonBounds[4][1], detailButtonBounds[4][2], detailButtonBounds[4][3])) {
                            growUpFocus = 3;
                            Painter.clickFeedback();
                            Input.clear();
                        } else if (Input.isTappedIn(1, detailButtonBounds[5][0], detailButtonBounds[5][1], detailButtonBounds[5][2], detailButtonBounds[5][3])) {
                            growUpFocus = 4;
                            Painter.clickFeedback();
                            Input.clear();
                        }
                        // This tab changes panel focus directly, so it never hands back a result.
                        nextControl = -1;
                    }
                    if (nextControl != -1) {
                        GeneralDetailControl = nextControl;
                    }
                } else {
                    // 页签切换：初始化新页签
                    GeneralDetailControl = 2;
                    if (TrainType == 0) {
                        initLayout2();
                    } else if (TrainType == 1) {
                        String listName = "Infopanel_State";
                        String[] commandNames = {"addExp", "addLoyal", "addEnergy", "callback", "opencommand", "commanddelay"};
                        MenuList.init(listName, true);
                        Buttons.create(commandNames[0], 8, 2580, 2580, "\u589e\u52a0", buttonWidth);
                        Buttons.create(commandNames[1], 8, 2650, 2650, "\u63d0\u5347", buttonWidth);
                        Buttons.create(commandNames[2], 8, 2562, 2562, "\u52a0\u4f53", buttonWidth);
                        Buttons.create(commandNames[3], 8, 2912, 2912, "\u53ec\u56de", buttonWidth);
                        Buttons.create(commandNames[4], 8, 2566, 2566, "\u5f00\u542f", buttonWidth);
                        Buttons.create(commandNames[5], 8, 2579, 2579, "\u5ef6\u671f", buttonWidth);
                        updateInfoPanel(0, 0);
                        if (mode == 2) {
                            TextBox.reset(listName);
                            // Both text boxes leave one button row free at the bottom. The mode 2
                            // box holds 13 text lines, and the other holds 5 help lines plus
                            // padding.
                            TextBox.setBounds(listName, new short[]{infoRect[0], infoRect[1], infoRect[2], (short) (infoRect[3] - Painter.getButtonHeight(8))});
                            TextBox.setContentSize(listName, infoRect[2], 13 * TextMetrics.lineHeight());
                        } else {
                            TextBox.reset(UI_GENERALSTATE);
                            short[] bounds = {infoRect[0], infoRect[1], infoRect[2], (short) (infoRect[3] - Painter.getButtonHeight(8))};
                            TextBox.setBounds(UI_GENERALSTATE, bounds);
                            TextBox.setContentSize(UI_GENERALSTATE, infoRect[2], 5 * HelpDialog.lineHeight + HelpDialog.padding);
                        }
                    } else if (TrainType == 2) {
                        initLayout();
                    } else if (TrainType == 3) {
                        int frameWidth = ImageStore.getWidth(2119, 0);
                        int frameHeight = ImageStore.getHeight(2119, 0);
                        // Screens shorter than 320 shrink the frame to the list height minus 30
                        // and pin it to the top of the info area.
                        if (screenHeight < 320) {
                            frameHeight = buttonStates[3] - 30;
                        }
                        int slotWidth = ImageStore.getWidth(2121, 0);
                        int slotHeight = ImageStore.getHeight(2121, 0);
                        int frameX = (screenWidth - frameWidth) / 2;
                        int frameY = infoRect[1] + (infoRect[3] - frameHeight) / 2;
                        if (screenHeight < 320) {
                            frameY = infoRect[1];
                        }
                        // Slots are placed by fixed fractions of the frame. Right is flush right
                        // and bottom is centred and flush bottom. With a frame width of 240 and a
                        // slot width of 48, bottom sits at frameX+96.
                        focusIcons = new short[]{(short) (frameX + frameWidth / 3), (short) frameY, (short) slotWidth, (short) slotHeight};
                        armorSlot = new short[]{(short) (frameX + frameWidth / 5), (short) (frameY + frameHeight / 3), (short) slotWidth, (short) slotHeight};
                        helmetSlot = new short[]{(short) (frameX + frameWidth - slotWidth), (short) (frameY + frameHeight / 2), (short) slotWidth, (short) slotHeight};
                        bootSlot = new short[]{(short) (frameX + (frameWidth - slotWidth) / 2), (short) (frameY + frameHeight - slotHeight), (short) slotWidth, (short) slotHeight};
                        equipFocus = 0;
                        ownerId = generalIds[selectedIndex2];
                        // 无缓存时向服务器请求装备信息
                        if ((availableIds = GeneralRegistry.getEquipIds(generalIds[selectedIndex2])) == null) {
                            long generalId = generalIds[selectedIndex2];
                            String key = "reqGeneralEquipInfo";
                            BinaryStore.begin("reqGeneralEquipInfo");
                            BinaryStore.writeLong(key, generalId);
                            byte[] reqData = BinaryStore.getBytes(key);
                            BinaryStore.free(key);
                            NetSender.send((short) 4688, reqData);
                        }
                    } else if (TrainType == 4) {
                        GeneralDetailControl = 1;
                        // Four text lines and one image height are taken from the info height, and
                        // the rest is split into 6 gaps. 200-64-40 over 6 gives 16 with 16-pixel
                        // lines and a 40-pixel image. Row y then starts 4 gaps, the image and 2
                        // lines below the top.
                        int rowGap = (infoRect[3] - (TextMetrics.lineHeight() << 2) - ImageStore.getHeight(10099, 0)) / 6;
                        int arrowWidth = ImageStore.getWidth(2089, 0);
                        int arrowHeight = ImageStore.getHeight(2089, 0);
                        int rowY = infoRect[1] + (rowGap << 2) + ImageStore.getHeight(10099, 0) + 2 * TextMetrics.lineHeight();
                        int labelWidth = TextMetrics.stringWidth(TextRes.get(2436, "di_\u4fdd\u5e95\u6b21\u6570", null));
                        int inputWidth = TextMetrics.stringWidth("\u56db\u4e2a\u5b57\u5927\u52a0\u4e00") + 10;
                        int inputHeight = Painter.getButtonHeight(11);
                        // Rect order: count field, minus arrow, input box, plus arrow, left bottom
                        // button, centred bottom button. This order must match the tap mapping and
                        // the focus actions.
                        detailButtonBounds = new int[][]{{infoRect[0] + 15 + labelWidth + arrowWidth, rowY, inputWidth, inputHeight},
                                {infoRect[0] + 10 + labelWidth, rowY + TextMetrics.lineHeight() + rowGap, arrowWidth, arrowHeight},
                                {infoRect[0] + 15 + labelWidth + arrowWidth, rowY + TextMetrics.lineHeight() + rowGap + (inputHeight - arrowHeight) / 2, inputWidth, inputHeight},
                                {infoRect[0] + 20 + labelWidth + arrowWidth + inputWidth, rowY + TextMetrics.lineHeight() + rowGap, arrowWidth, arrowHeight},
                                {panelRect[0] + 5, panelRect[1] + panelRect[3] - bottomBarHeight - 5, buttonWidth, bottomBarHeight},
                                {panelRect[0] + (panelRect[2] - buttonWidth) / 2, panelRect[1] + panelRect[3] - bottomBarHeight - 5, buttonWidth, bottomBarHeight}};
                        GeneralDetailControl = 1;
                        growUpCount = 1;
                        // Focus starts on the send button, growUpFocus 3, with a count of 1.
                        growUpFocus = 3;
                    }
                }
            }
        }

        // === 确认处理 ===
        if (dialogType == 2 || confirmPressed != 0) {
            if (GeneralDetailControl == 0) {
                if (mode == 2) {
                    Painter.showTip(TextRes.get(1248, "di_\u63d0\u793a\u4fd8\u864f\u4e0d\u540d", null));
                } else {
                    // netRequestInterval 9 blocks focus 0, 2 and 3 with the same tip. Focus 4
                    // instead offers its own confirm for 9.
                    if (generalStatus == 9) {
                        Painter.showTip(TextRes.get(2297, "di_\u63d0\u793a\u7b49\u5f85\u89e3\u96c7", null));
                        return -1;
                    }
                    phase = 7;
                    General_AttributePanel();
                }
            } else if (GeneralDetailControl == 1) {
                if (TrainType == 0) {
                    handleSlotClick();
                } else if (TrainType == 1) {
                    handleCommand();
                } else if (TrainType == 2) {
                    addSoldiersToArmy();
                } else if (TrainType == 3) {
                    startEquipUpgrade();
                } else if (TrainType == 4) {
                    // Decrement stops at 1. Increment uses the same Config 286 and 99 caps as
                    // typed input.
                    if (growUpFocus == 0) {
                        if (--growUpCount < 1) {
                            growUpCount = 1;
                        }
                    } else if (growUpFocus == 1) {
                        Input.openTextInput("GrowUpInput_Count", TextRes.get(2429, "di_\u8f93\u5165\u57f9\u517b\u6b21\u6570", null),
                                new StringBuffer().append(growUpCount).append("").toString(), 1, 1, 3, 0, false);
                    } else if (growUpFocus == 2) {
                        if (++growUpCount > Config.getValue(286L)) {
                            growUpCount = MathUtil.max(Config.getValue(286L), 1);
                        }
                        growUpCount = MathUtil.min(99, growUpCount);
                    } else if (growUpFocus == 3) {
                        int generalIndex = GeneralRegistry.indexOf(activeSlot, generalIds[selectedIndex2]);
                        // A full growth value only shows a tip. Otherwise the uid and the count,
                        // narrowed to short, are sent as request 4725, and a waiting prompt is
                        // shown.
                        if (GeneralRegistry.getGrowUpRoom(activeSlot, generalIndex) == 0) {
                            Painter.showTip(TextRes.get(2426, "di_\u5c06\u9886\u6210\u957f\u503c\u5df2\u6ee1", null));
                        } else {
                            long generalUid = GeneralRegistry.getGeneralUid(activeSlot, generalIndex);
                            short count = (short) growUpCount;
                            BinaryStore.begin("growup");
                            BinaryStore.writeLong("growup", generalUid);
                            BinaryStore.writeShort("growup", count);
                            byte[] reqData = BinaryStore.getBytes("growup");
                            BinaryStore.clear("growup");
                            NetSender.send((short) 4725, reqData);
                            Painter.showWaiting(TextRes.get(2428, "di_\u8bf7\u6c42\u5c06\u9886\u57f9\u517b\u4e2d", null));
                        }
                    } else if (growUpFocus == 4) {
                        // Setting the flag first makes the following frames wait for this dialog
                        // to close.
                        state_flag_2 = true;
                        HelpDialog.show(TextRes.get(2427, "di_\u5c06\u795e\u9b42\u8bf4\u660e", null), (short) 1628, null, 0);
                    }
                }
            } else if (GeneralDetailControl == 2) {
                // On the equipment tab, focus 2 opens view 42 in view mode 7 instead of going
                // back.
                if (TrainType == 3) {
                    phase = 18;
                    EffectReset.reset();
                    dragMode = 7;
                    EffectReset.open(4);
                    GameStateMachine.setState(42);
                } else {
                    if (generalStatus == 9) {
                        Painter.showTip(TextRes.get(2297, "di_\u63d0\u793a\u7b49\u5f85\u89e3\u96c7", null));
                        return -1;
                    }
                    if (mode != 2) {
                        // A pending flag returns to the general detail screen once and then clears
                        // the flag. Without it the server-address screen is shown in state 9.
                        if (EffectReset.pending) {
                            EffectReset.returnState = 12;
                            BattleReset.start(GeneralRegistry.fiefOf(0, GeneralRegistry.indexOf(0, generalIds[selectedIndex2])));
                            EffectReset.pending = false;
                        } else {
                            CityBuildMenu.mode = 9;
                            BattleReset.start(CityBuildMenu.targetId);
                        }
                    }
                }
            } else if (GeneralDetailControl == 3) {
                if (generalStatus == 9) {
                    Painter.showTip(TextRes.get(2297, "di_\u63d0\u793a\u7b49\u5f85\u89e3\u96c7", null));
                    return -1;
                }
                if (mode != 2) {
                    // Practice is entered directly when netRequestInterval is 5. When it is 0, the
                    // option, cost and duration are first set to -1 and request 4643 is sent.
                    if (generalStatus == 5) {
                        phase = 16;
                        openTrainCancelMenu();
                    } else if (generalStatus == 0) {
                        phase = 10;
                        renameState = -1;
                        copperRate = -1L;
                        endTime = -1L;
                        openTrainMenu();
                        long generalId = generalIds[selectedIndex2];
                        String key = "reqGeneralPracticeNeedInfo";
                        BinaryStore.begin("reqGeneralPracticeNeedInfo");
                        BinaryStore.writeLong(key, generalId);
                        byte[] reqData = BinaryStore.getBytes(key);
                        BinaryStore.free(key);
                        NetSender.send((short) 4643, reqData);
                    } else {
                        Painter.showTip(TextRes.get(1249, "di_\u63d0\u793a\u5c06\u975e\u7a7a\u95f2", null));
                    }
                } else {
                    // In mode 2 this button sends request 4662 with lastTick and the current city
                    // id.
                    CityBuildMenu.sendPrisonerLure(4662, lastTick, CityBuildMenu.cityIds[CityBuildMenu.cityIndex], 0);
                    Painter.showWaiting(TextRes.get(1229, "di_\u8054\u7f51\u91ca\u653e\u4fd8\u864f", null));
                }
            } else if (GeneralDetailControl == 4) {
                if (mode != 2) {
                    if (generalStatus == 0) {
                        phase = 11;
                        // The confirm opens with row 1 preselected.
                        Painter.showConfirm(TextRes.get(1250, "di_\u63d0\u793a\u6839\u636e\u5c06\u9886", null), 0);
                        MenuList.setSelected(Painter.confirmListName, 1);
                    } else if (generalStatus == 9) {
                        phase = 29;
                        Painter.showConfirm("\u662f\u5426\u786e\u5b9a\u590d\u804c\u5c06\u9886\u3002", 0);
                    } else {
                        Painter.showTip(TextRes.get(1251, "di_\u63d0\u793a\u4e0d\u80fd\u89e3\u96c7", null));
                    }
                }
            } else if (GeneralDetailControl == 5) {
                // Besides a negative netRequestInterval, this is the only path that returns 0 and
                // closes the panel.
                return 0;
            }
        }

        return -1;
    }
    /**
     * 将领属性面板。
     * <p>
     * 显示将领属性、分配可配点数，并处理加经验、加忠诚、加体力、召回及命令等信息按钮。
     */


    private static void initLayout2()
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
        int pointsY = contentRect[1] + 5 + 2 * lineHeight;
        // The points button starts after the label plus the width of "100", which leaves room for
        // a three-character value.
        int pointsX = contentRect[0] + 5 + ConfigLoader.stringWidth((new StringBuffer()).append(Lang.translate(405, "di_可配点数", null)).append("100").toString());
        buttonPositions[2] = new short[1][2];
        buttonSizes[2] = new short[1][2];
        buttonImages[2] = new short[1];
        buttonPositions[2][0][0] = (short)pointsX;
        buttonPositions[2][0][1] = (short)pointsY;
        buttonSizes[2][0][0] = (short)(40 + 2 * textGap);
        buttonSizes[2][0][1] = (short)UiKit.getButtonHeight(8);
        buttonImages[2][0] = iconPairs[5][0];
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
                buttonPositions[row][col][1] = (short)(contentRect[1] + 4 * (Metrics.rowHeight + 3) + (row - 3 << 1) * (Metrics.rowHeight + 3) + 3);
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
        short listHeight = (short)(contentRect[3] - 10);
        short[] listBounds =
        {
            contentRect[0], contentRect[1], contentRect[2], listHeight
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
        freePoints = GeneralData.getFreePoints(activeSlot, GeneralData.findGeneral(activeSlot, generalIds[selectedIndex2]));
        addedPoints = new int[]{0, 0, 0};
    }

    private static void handleSlotClick()
    {
        if (generalStatus == 9)
        {
            UiKit.showTip(Lang.translate(2297, "di_提示等待解雇", null));
            return;
        }
        if (buttonFocus == 12)
        {
            phase = 9;
            ItemSelector.open(0, null, (short)2762);
            return;
        }
        if (buttonFocus == 2)
        {
            phase = 12;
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
                sendGeneralAddPointsBulk(generalIds[selectedIndex2], addedPoints[0], addedPoints[1], addedPoints[2]);
                UiKit.showWaiting(Lang.translate(1203, "di_联网将领加点", null));
                return;
            }
        }
        else if ((buttonFocus - 3) % 2 == 1 && (buttonFocus - 3) / 2 >= 0 && (buttonFocus - 3) / 2 < 3 && freePoints > 0)
        {
            phase = 14;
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
        ScrollList.setScrollBar(componentId, contentRect[0] + contentRect[2] - 7, contentRect[1] + 5, ScrollList.getState(componentId)[3]);
        int[] clip = ConfigLoader.getClip();
        ConfigLoader.setClip(contentRect[0], contentRect[1] + 5, contentRect[2], ScrollList.getState(componentId)[3]);
        // The bar is drawn only on rows without attribute buttons (0, 1 and 6 to 9), or on any row
        // in mode 2, where those buttons are not drawn.
        if ((m_iAttributeIndex == 0 || m_iAttributeIndex == 1 || m_iAttributeIndex > 5 && m_iAttributeIndex < 10 || mode == 2) && GeneralDetailControl == 1)
        {
            UiKit.drawSelectionBar(contentRect[0] + 5, contentRect[1] + 5 + ScrollList.getRowY(componentId, m_iAttributeIndex) - scrollY, 12, contentRect[2] - 15, "", false);
        }
        int actorId = GeneralData.findGeneral(activeSlot, generalIds[selectedIndex2]);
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
            (new StringBuffer()).append("").append(GeneralData.getBreakout(activeSlot, actorId)).toString(), (new StringBuffer()).append(GeneralData.getGrowth(activeSlot, actorId)).append("").toString(), (new StringBuffer()).append(freePoints).append("").toString(), (new StringBuffer()).append("").append(GeneralData.getForce(activeSlot, actorId)).toString(), (new StringBuffer()).append("").append(GeneralData.getAttack(activeSlot, actorId)).toString(), (new StringBuffer()).append("").append(GeneralData.getIntelligence(activeSlot, actorId)).toString(), (new StringBuffer()).append("").append(GeneralData.getDefense(activeSlot, actorId)).toString(), (new StringBuffer()).append("").append(GeneralData.getLeadership(activeSlot, actorId)).toString(), (new StringBuffer()).append("").append(GeneralData.getTroopLimit(activeSlot, actorId)).toString(), (new StringBuffer()).append(GeneralData.getSalary(activeSlot, actorId)).append(Lang.translate(1919, "di_标题铜钱", null)).toString(), GeneralData.getLordName(actorId), GeneralData.getCountryName(actorId)
        };
        int startX = contentRect[0] + 5;
        int startY = contentRect[1] + 5;
        // 非模式 2 时不显示最后两行（归属君主、所属国）
        int skipCount = mode != 2 ? 2 : 0;
        for (int m = 0; m < leftLabels.length - skipCount; ++m)
        {
            UiKit.drawText(leftLabels[m], startX, startY + ScrollList.getRowY(componentId, m) - scrollY, 0, 3381657);
            UiKit.drawText(rightValues[m], startX + ConfigLoader.stringWidth(leftLabels[m]), startY + ScrollList.getRowY(componentId, m) - scrollY, 0, 8321219);
        }
        // The clip is restored before the tooltips are drawn, so they are not cut off at the
        // list's edge.
        ConfigLoader.setClip(clip[0], clip[1], clip[2], clip[3]);
        if (GeneralDetailControl == 1)
        {
            if (m_iAttributeIndex == 1)
            {
                drawTooltip(contentRect[0] + 5 + 10, contentRect[1] + 5 + ScrollList.getRowY(componentId, m_iAttributeIndex) - scrollY, contentRect[2] / 2, contentRect[3] / 4, tooltipTexts[3]);
            }
            else if (m_iAttributeIndex == 6)
            {
                drawTooltip(contentRect[0] + 5 + 10, contentRect[1] + 5 + ScrollList.getRowY(componentId, m_iAttributeIndex) - scrollY, contentRect[2] / 2, contentRect[3] / 4, tooltipTexts[4]);
            }
            else if (m_iAttributeIndex >= 3 && m_iAttributeIndex <= 5)
            {
                // The tooltip is anchored to the right of the row's second button. Rows 3 to 5 use
                // tooltip texts 0 to 2, while rows 1 and 6 use texts 3 and 4.
                drawTooltip(buttonPositions[m_iAttributeIndex][1][0] + 20, buttonPositions[m_iAttributeIndex][1][1], contentRect[2] / 2, contentRect[3] / 4, tooltipTexts[m_iAttributeIndex - 3]);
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

    private static void updateInfoPanel(int scrollY, int focus)
    {
        String panelName = "Infopanel_State";
        String[] keys =
        {
            "addExp", "addLoyal", "addEnergy", "callback", "opencommand", "commanddelay"
        };
        ButtonPanel.setEnabled(panelName, false);
        // Right-aligns the buttons 5 pixels inside the panel, using the same width as buttonWidth.
        int buttonX = contentRect[0] + contentRect[2] - (40 + 2 * textGap) - 5;
        // Statuses 1, 2 and 7 get a recall button at the top, with one empty slot before the other
        // buttons. Other statuses start two slots down.
        if (generalStatus != 1 && generalStatus != 2 && generalStatus != 7)
        {
            commandPanelY = (short)(contentRect[1] + 5 + 2 * Metrics.buttonSpacing - scrollY);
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
                if (GeneralData.getCommandDelay(GeneralData.findGeneral(activeSlot, generalIds[selectedIndex2])) > 0)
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
            commandPanelY = (short)(contentRect[1] + 5 - scrollY);
            if (ButtonPanel.getItemCount(panelName) == 0)
            {
                ButtonPanel.addButton(panelName, keys[3], buttonX, commandPanelY);
                ButtonPanel.addButton(panelName, keys[0], buttonX, commandPanelY + 2 * Metrics.buttonSpacing);
                ButtonPanel.addButton(panelName, keys[1], buttonX, commandPanelY + 3 * Metrics.buttonSpacing);
                ButtonPanel.addButton(panelName, keys[2], buttonX, commandPanelY + 4 * Metrics.buttonSpacing);
                if (GeneralData.getCommandDelay(GeneralData.findGeneral(activeSlot, generalIds[selectedIndex2])) > 0)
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

    private static void handleCommand()
    {
        // Status 9 blocks every command here, including recall. Experience, energy and command
        // further require status 0, while loyalty and recall do not.
        if (generalStatus == 9)
        {
            UiKit.showTip(Lang.translate(2297, "di_提示等待解雇", null));
            return;
        }
        int actorId = GeneralData.findGeneral(activeSlot, generalIds[selectedIndex2]);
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
            phase = 12;
            ItemSelector.openSelector(4, 4630);
        }
        else if (selectedCommand.equals(keys[1]))
        {
            // The gap is the input's upper bound, so loyalty can be raised at most to its maximum.
            // A gap of zero or less means loyalty is already full.
            loyaltyGap = GeneralData.getMaxLoyalty(activeSlot, actorId) - GeneralData.getLoyalty(activeSlot, actorId);
            if (loyaltyGap <= 0)
            {
                UiKit.showTip(Lang.translate(1267, "di_提示忠诚已满", null));
                return;
            }
            phase = 6;
            // The cost quoted in the dialog is for one point.
            int tongNum = GeneralData.getLoyaltyCost(activeSlot, actorId, 1);
            String dialogText = Lang.translate(1265, "re_忠诚铜钱", new String[][]
            {
                { "数量", (new StringBuffer()).append(tongNum).append("").toString()
                }
            });
            NumberInput.show(1L, loyaltyGap, (new StringBuffer()).append(dialogText).append("\n").append(Lang.translate(1237, "di_忠诚度", null)).append(GeneralData.getLoyalty(activeSlot, actorId)).append("/").append(GeneralData.getMaxLoyalty(activeSlot, actorId)).append("\n").append(Lang.translate(836, "di_现有铜钱", null)).append(Coins.getAmount()).append("\n")
                                                   .append(Lang.translate(837, "di_现有黄金", null)).append(Gold.getAmount()).toString(), Lang.translate(1266, "di_提升数", null));
        }
        else if (selectedCommand.equals(keys[2]))
        {
            if (generalStatus != 0)
            {
                UiKit.showTip(Lang.translate(1264, "di_提示目前该将", null));
                return;
            }
            int energy = GeneralData.getEnergy(activeSlot, actorId);
            int maxEnergy = GeneralData.getMaxEnergy(activeSlot, actorId);
            if (energy < maxEnergy)
            {
                phase = 12;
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
                { "将领名", generalNames[selectedIndex2]
                }
            });
            UiKit.showConfirm(dialogText, 0);
            phase = 20;
        }
        else if (selectedCommand.equals(keys[4]) || selectedCommand.equals(keys[5]))
        {
            if (generalStatus != 0)
            {
                UiKit.showTip(Lang.translate(1264, "di_提示目前该将", null));
            }
            else
            {
                phase = 12;
                int cmdType;
                // A non-negative slot limits the selector to that single choice. Otherwise the
                // default command list opens.
                if ((cmdType = GeneralData.getCommandSlot(selectedIndex2)) >= 0)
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

    private static void drawGeneralInfo() {
        int y = contentRect[1] + 5;
        int x = contentRect[0] + 5;
        int lineIndex = 0;
        String panelKey = "Infopanel_State";
        short scrollOffset;
        if (mode == 2) {
            // Element 5 of the scroll state is the scroll offset. Subtracting it from y moves the
            // text up as the panel scrolls.
            scrollOffset = ScrollPanel.getState(panelKey)[5];
            y -= scrollOffset;
            ScrollPanel.drawScrollBar(panelKey, contentRect[0] + contentRect[2] - 7, contentRect[1] + 3, contentRect[3] - 6);
        } else {
            scrollOffset = ScrollPanel.getState(UI_GENERALSTATE)[5];
            y -= scrollOffset;
            ScrollPanel.drawScrollBar(UI_GENERALSTATE, contentRect[0] + contentRect[2] - 7, contentRect[1] + 3,
                    contentRect[3] - 6);
        }
        int[] clip = Gfx.getClip();
        // On screens taller than 240 the clip is trimmed 5 pixels top and bottom. On smaller ones
        // the whole content rect is used.
        Gfx.setClip(contentRect[0], contentRect[1] + (Screen.height <= 240 ? 0 : 5),
                contentRect[2], contentRect[3] - (Screen.height <= 240 ? 0 : 10));
        try {
            int attributeBase = Generals.indexOf(activeSlot, generalIds[selectedIndex2]);
            int marchType = Marches.marchType(generalIds[selectedIndex2]);
            int actionId = Marches.actionId(generalIds[selectedIndex2]);
            String actionName = Texts.get(2088, "di_\u653b\u5360", null);
            if (actionId >= 0) {
                int rawType = Marches.actionType(actionId);
                actionName = Marches.actionName(rawType);
            }
            String targetName = Marches.targetName(generalIds[selectedIndex2]);
            String marchText = null;
            // the en-route text depends on the march type
            if (marchType == 3) {
                marchText = Texts.get(1275, "re_\u6d88\u706d\u9014\u4e2d",
                        new String[][]{{"\u76ee\u6807", targetName}});
            } else if (marchType == 4) {
                marchText = Texts.get(1276, "re_\u963b\u51fb\u9014\u4e2d",
                        new String[][]{{"\u76ee\u6807", targetName}});
            } else {
                marchText = Texts.get(1277, "re_\u5728\u9014\u4e2d",
                        new String[][]{{"\u7c7b\u578b", actionName}, {"\u76ee\u6807", targetName}});
            }
            String stateRows[] = {Texts.get(1278, "re_\u8425\u6551\u5269\u4f59",
                        new String[][]{{"\u5c01\u5730\u540d", Fiefs.name(selectedIndex)}}), marchText,
                    Texts.get(1281, "re_\u5728\u9a7b\u9632",
                            new String[][]{{"\u5730\u540d", Marches.garrisonName(generalIds[selectedIndex2])}}),
                    Texts.get(1270, "di_\u88ab\u4fd8\u864f", null),
                    Texts.get(1279, "di_\u5df2\u6b7b\u4ea1", null),
                    Texts.get(1280, "di_\u4fee\u70bc\u4e2d", null),
                    Texts.get(1273, "di_\u4f5c\u6218\u4e2d", null),
                    Texts.get(1274, "di_\u5f85\u62db\u52df", null),
                    Texts.get(167, "di_\u6309\u94ae\u8fd4\u56de", null), "\u8f9e"
                    };
            // busyState picks the row by position, so the order of stateRows must follow
            // busyState's values, and busyState must be 0 to 9. An index outside that throws into
            // the catch below, which skips the rest of the drawing.
            Ui.drawString(stateRows[generalStatus], x, y, 0, 6280918);
            y += Screen.lineSpacing;
            String troopLabel = Texts.get(31, "di_\u5e26\u5175", null);
            Ui.drawString(troopLabel, x, y, 0, 3381657);
            if (DataTables.type(generalIds[selectedIndex2]) < 0) {
                Ui.drawString(Texts.get(2043, "di_\u6807\u9898\u65e0", null),
                        x + Gfx.stringWidth(troopLabel), y, 0, 8321219);
            } else {
                Ui.drawString(TroopTypes.name(DataTables.type(generalIds[selectedIndex2])) + DataTables.count(
                        generalIds[selectedIndex2]) + "/" + Generals.maxTroops(activeSlot, attributeBase),
                        x + Gfx.stringWidth(troopLabel), y, 0, 8321219);
            }
            y += Screen.lineSpacing;
            String attrRows[] = null;
            String attrVals[] = null;
            String expLabel = Texts.get(1236, "di_\u7ecf\u9a8c", null);
            String loyaltyLabel = Texts.get(1237, "di_\u5fe0\u8bda\u5ea6", null);
            String staminaLabel = Texts.get(2172, "di_\u4f53\u529b", null);
            String prisonFiefLabel = Texts.get(1282, "di_\u6536\u62bc\u5c01\u5730", null);
            Texts.get(1283, "di_\u5c01\u5730\u5f52\u5c5e", null);
            String cityLabel = Texts.get(708, "di_\u63d0\u793a\u6240\u5728\u57ce\u6c60", null) + "\uff1a";
            String persuadeLabel = Texts.get(1244, "di_\u529d\u964d\u6b21\u6570", null);
            String rescueLabel = Texts.get(1240, "di_\u8425\u6551\u6b21\u6570", null);
            Texts.get(1243, "di_\u529d\u964d\u5269\u4f59", null);
            // Mode 2 shows nine rows. prisonFiefLabel and rescueLabel appear twice each, pairing
            // with fief name and player name, and with rescue count and rescue time left. attrRows
            // and attrVals must stay the same length, because the loop indexes both.
            if (mode == 2) {
                attrRows = new String[]{expLabel, loyaltyLabel, staminaLabel, prisonFiefLabel, prisonFiefLabel,
                        cityLabel, persuadeLabel, rescueLabel, rescueLabel};
                attrVals = new String[]{
                    Generals.experience(activeSlot, attributeBase) + "/" + Generals.maxExperience(activeSlot, attributeBase),
                    Generals.loyalty(activeSlot, attributeBase) + "/" + Generals
                    .maxLoyalty(activeSlot, attributeBase),
                    Generals.stamina(activeSlot, attributeBase) + "/" + Generals.maxStamina(activeSlot, attributeBase),
                    Fiefs.name(selectedIndex), Player.name(),
                    Cities.name(Fiefs.cityId(selectedIndex)),
                    Generals.persuadeCount(1, attributeBase) + "",
                    Generals.rescueCount(1, attributeBase) + "",
                    Ui.formatTime((long) (Generals.rescueTimeLeft(attributeBase) / 1000))};
            } else {
                String commandText = Texts.get(1284, "di_\u63d0\u793a\u7edf\u5e05\u672a\u5f00", null);
                int recommendCount = Generals.commandSkill(selectedIndex2);
                if (recommendCount >= 0) {
                    int attrPairs[][] = Skills.effects(recommendCount);
                    // Guards null or empty effect data. Only the first value of the first pair is
                    // shown, so 15 becomes "+15%".
                    if (attrPairs != null && attrPairs.length > 0 && attrPairs[0].length > 0) {
                        commandText = Texts.get(1285, "di_\u7edf\u5e05\u80fd\u529b", null) + "+" +
                                attrPairs[0][0] + "%";
                    }
                }
                long cdRemaining = Generals.remainingTime(
                        Generals.indexOf(activeSlot, generalIds[selectedIndex2])) / 1000;
                String timeText = "";
                // The countdown text is built only while time remains. Otherwise the fifth row
                // stays blank.
                if (cdRemaining > 0) {
                    timeText = Texts.get(1805, "di_\u6807\u9898\u5269\u4f59\u65f6\u95f4", null) + "\uff1a" +
                            Ui.formatTime(cdRemaining);
                }

                attrRows = new String[]{expLabel, loyaltyLabel, staminaLabel, commandText, ""};
                attrVals = new String[]{
                    Generals.experience(activeSlot, attributeBase) + "/" + Generals.maxExperience(activeSlot, attributeBase),
                    Generals.loyalty(activeSlot, attributeBase) + "/" + Generals
                    .maxLoyalty(activeSlot, attributeBase),
                    Generals.stamina(activeSlot, attributeBase) + "/" + Generals.maxStamina(activeSlot, attributeBase),
                    "", timeText};
            }
            for (int m = 0; m < attrRows.length; m++) {
                Ui.drawString(attrRows[m], contentRect[0] + 5, y + m * Screen.lineSpacing, 0, 3381657);
                Ui.drawString(attrVals[m], x + Gfx.stringWidth(attrRows[m]), y + m * Screen.lineSpacing, 0, 8321219);
            }
        } catch (Exception exception) {
        }
        // This runs even after an exception, because the catch swallows it. The status row and
        // menu below are therefore always drawn unclipped.
        Gfx.setClip(clip[0], clip[1], clip[2], clip[3]);
        updateInfoPanel(scrollOffset, Menus.selected(panelKey));
        if (mode != 2) {
            Menus.draw(panelKey, GeneralDetailControl == 1, false);
        }
    }

    /**
     * Builds three focusable buttons indexed [button][0][axis]: 0 is the name input box, 1 is
     * confirm at bottom left, 2 is cancel at bottom right. Button 0's position and width must
     * match the input box drawn in drawRename, so focus hit-testing lines up with what is shown.
     */
    static void General_AttributePanel() {
        panelWidth = Ui.contentWidth - 10;
        panelHeight = Ui.contentHeight - 15 - 2 * (cellHeight + Ui.buttonHeight(8));
        renameButtonPos = new short[3][1][2];
        renameButtonSize = new short[3][1][2];
        renameButtonIcon = new short[3][1];
        String newNameLabel = Texts.get(1797, "di_\u6807\u9898\u65b0\u540d\u5b57", null);
        renameButtonPos[0][0][0] = (short) (Ui.contentX + 5 + 2 * textGap + Gfx
                .stringWidth(newNameLabel));
        renameButtonPos[0][0][1] = (short) ((screenHeight - 4 * Gfx
                .fontHeight()) / 2 + Gfx.fontHeight());
        renameButtonSize[0][0][0] = (short) ((panelWidth - Gfx.stringWidth(newNameLabel)) *
                3 / 4);
        renameButtonSize[0][0][1] = (short) Ui.buttonHeight(8);
        renameButtonPos[1][0][0] = (short) (Ui.contentX + 5);
        renameButtonPos[1][0][1] = (short) (Ui.contentY + Ui.contentHeight - 5 -
                bottomBarHeight);
        renameButtonIcon[1][0] = iconPairs[16][0];
        renameButtonSize[1][0][0] = (short) buttonWidth;
        renameButtonSize[1][0][1] = (short) bottomBarHeight;
        renameButtonPos[2][0][0] = (short) (Ui.contentX + Ui.contentWidth - 5 -
                buttonWidth);
        renameButtonPos[2][0][1] = (short) (Ui.contentY + Ui.contentHeight - 5 -
                bottomBarHeight);
        renameButtonIcon[2][0] = iconPairs[13][0];
        renameButtonSize[2][0][0] = (short) buttonWidth;
        renameButtonSize[2][0][1] = (short) bottomBarHeight;
        // Focus starts on the input box.
        renameState = 0;
    }

    /**
     * Returns -1 while the rename screen stays open. For kind 1 it returns 1 once a name of at
     * least two characters is confirmed, and 0 on cancel. Kind 0 sends the rename request itself,
     * moves to phase 2 and still returns -1.
     */
    static int handleRename(int kind) {
        String newNameLabel;
        // While a dialog is up, input only dismisses it. Focus and text handling resume on the
        // next call.
        if (Ui.dialogShown) {
            if (Ui.dialogResult() >= 0) {
                Ui.setDialogShown(false);
            }
            return -1;
        }
        if (Input.isPressed(131072)) {
            Ui.clickFeedback();
            renameState = 1;
            Input.clear();
        } else if (Input.isPressed(262144)) {
            Ui.clickFeedback();
            renameState = 2;
            Input.clear();
        }
        // A result of 100 or more means the focused button was activated, and subtracting 100
        // gives its index, so 101 is confirm and 102 is cancel. A result of -100 or less is mapped
        // back with -r - 100, so -102 gives 2.
        renameState = Ui.updateButtonFocus(renameState,
                renameButtonPos, renameButtonSize, 0, 0, 3);
        // The text is read on every call, so drawRename always shows the current entry.
        emptyText = Input.getText("changename");
        if (renameState >= 100) {
            renameState -= 100;
            if (renameState == 0) {
                newNameLabel = Texts.get(1797, "di_\u6807\u9898\u65b0\u540d\u5b57", null);
                if (kind == 0) {
                    Input.openTextBox("changename", newNameLabel, emptyText, 0, 1, 4, 0, false);
                } else if (kind == 1) {
                    Input.openTextBox("changename", newNameLabel, emptyText, 0, 2, 10, 0, false);
                }
            } else if (renameState == 1) {
                // Null and empty names are rejected before any length check.
                if (emptyText == null || emptyText.equals("")) {
                    Ui.showMessage(Texts
                            .get(715, "di_\u63d0\u793a\u540d\u5b57\u4e0d\u4e3a\u7a7a", null));
                } else if (kind == 0) {
                    // Kind 0 names are limited to four characters. Kind 1 names need at least two.
                    if (emptyText.length() > 4) {
                        Ui.showMessage(Texts
                                .get(1287, "di_\u5c06\u540d\u5b57\u957f", null));
                    } else {
                        Ui.showWaiting(Texts.get(1288, "di_\u63d0\u793a\u5c06\u9886\u6539\u540d",
                                null));
                        long generalId = generalIds[selectedIndex2];
                        String name = emptyText;
                        String key = "generalRename";
                        byte data[] = null;
                        // The packet holds the general id, then the name, in that order. It is
                        // released only after toBytes has produced the bytes to send.
                        Packets.begin(key);
                        Packets.putLong(key, generalId);
                        Packets.putString(key, name);
                        data = Packets.toBytes(key);
                        Packets.release(key);
                        Net.send((short) 4628, data);
                        // After sending, the text box closes and the panel returns to phase 2
                        // without waiting for a reply.
                        GeneralDetailControl = 1;
                        Input.closeTextBox();
                        Input.clear();
                        Ui.resetPanel();
                        phase = 2;
                    }
                } else if (kind == 1) {
                    if (emptyText.length() >= 2) {
                        return 1;
                    }

                    Ui.showMessage(Texts
                            .get(1289, "di_\u8054\u7f51\u5c0f\u4e8e2\u4f4d", null));
                }
            } else if (renameState == 2) {
                if (kind == 0) {
                    GeneralDetailControl = 1;
                    Input.closeTextBox();
                    Input.clear();
                    Ui.resetPanel();
                    phase = 2;
                } else if (kind == 1) {
                    GeneralDetailControl = 1;
                    Input.closeTextBox();
                    Input.clear();
                    return 0;
                }
            }
        } else if (renameState <= -100) {
            renameState = -renameState - 100;
        }
        return -1;
    }

    static void drawRename(int kind) {
        if (kind == 0) {
            Screen.setTitle((short) 2757);
        } else if (kind == 1) {
            Screen.setTitle((short) 3672);
        }
        // Centres a block four font lines tall. With a screen height of 320 and a font height of
        // 16, top is (320 - 64) / 2 = 128.
        int top = (screenHeight - 4 * Gfx.fontHeight()) / 2;
        Ui.drawFrame(5, Ui.contentX + 5, Ui.contentY + 5, panelWidth, panelHeight);
        String newNameLabel = Texts.get(1797, "di_\u6807\u9898\u65b0\u540d\u5b57", null);
        String oldNameLabel = Texts.get(719, "di_\u539f\u540d\u5b57", null);
        if (kind == 0) {
            Ui.drawString(oldNameLabel + generalNames[selectedIndex2], Ui.contentX + 5 +
                    2 * textGap, top, 0, Screen.colors[2]);
        } else if (kind == 1) {
            Ui.drawString(oldNameLabel + Player.name(), Ui.contentX + 5 + 2 * textGap,
                    top, 0, Screen.colors[2]);
        }
        Ui.drawString(newNameLabel, Ui.contentX + 5 + 2 * textGap, top + Gfx.fontHeight(), 0,
                Screen.colors[2]);
        // Same x and width as renameButtonPos[0] in layoutRename. Changing one without the other
        // breaks focus hit-testing.
        Ui.drawInputBox(Ui.contentX + 5 + 2 * textGap + Gfx.stringWidth(newNameLabel),
                top + Gfx.fontHeight(), (panelWidth - Gfx.stringWidth(newNameLabel)) * 3 /
                4, Gfx.fontHeight(), emptyText, renameState == 0);
        Ui.drawButton(renameButtonPos[1][0][0], renameButtonPos[1][0][1], 8,
                renameButtonSize[1][0][0], renameButtonIcon[1][0], renameState == 1);
        Ui.drawButton(renameButtonPos[2][0][0], renameButtonPos[2][0][1], 8,
                renameButtonSize[2][0][0], renameButtonIcon[2][0], renameState == 2);
    }

    private static void openProuseMenu() {
        // -1 means no currency has been chosen yet.
        payType = -1;
        String menuKey = "prousetype";
        String itemKeys[] = {"prousetype_gold", "prousetype_coin", "prousetype_return"};
        // Three rows of button height plus 10. A button height of 20 gives 90, and the menu is
        // centred on screen.
        int menuHeight = 3 * (Ui.buttonHeight(7) + 10);
        Menus.clear(menuKey, true);
        Buttons.define(itemKeys[0], 7, 3217, 3217, "\u4f7f\u7528\u9ec4\u91d1", rowHeight);
        Buttons.define(itemKeys[1], 7, 3218, 3218, "\u4f7f\u7528\u94dc\u94b1", rowHeight);
        Buttons.define(itemKeys[2], 7, 2547, 2547, "\u8fd4\u56de", rowHeight);
        if (Menus.openAt(menuKey, (screenWidth - rowHeight) / 2,
                (screenHeight - menuHeight) / 2, rowHeight, menuHeight) == 0) {
            Menus.add(menuKey, itemKeys[0]);
            Menus.add(menuKey, itemKeys[1]);
            Menus.add(menuKey, itemKeys[2]);
        }
    }

    /**
     * Returns 2 for gold, 1 for copper, 0 for return, and -1 until a choice is confirmed. The menu
     * is cleared once a choice is read, so it must be reopened before it can be used again.
     */
    private static int checkProuseResult2() {
        String menuKey = "prousetype";
        String menuState;
        if ((menuState = Menus.state("prousetype", 3)).endsWith("2")) {
            byte choice = Menus.selected(menuKey);
            Menus.clear(menuKey, true);
            if (choice == 0) {
                return 2;
            }
            if (choice == 1) {
                return 1;
            }
            if (choice == 2) {
                return 0;
            }
        }
        return -1;
    }

    /**
     * A result of buttonKeys[11] moves to phase 12 and waits for response 4637. buttonKeys[12]
     * goes back to phase 2. Any other result leaves the phase unchanged.
     */
    private static void handlePopupResult() {
        String result;
        if ((result = parseValue(popupKeys[1])).equals(buttonKeys[11])) {
            phase = 12;
            Responses.await(3, 4637);
        } else if (result.equals(buttonKeys[12])) {
            phase = 2;
        } else if (result.equals(responseKey)) {
            // still waiting for the response
        }
    }

    /**
     * The wait phase ends only when no responses are pending.
     */
    private static void handleWaitExit() {
        if (Responses.pendingCount() == 0) {
            phase = 2;
        }
    }

    private static void openTrainCancelMenu() {
        panelWidth = Ui.contentWidth - 10;
        panelHeight = Ui.contentHeight - 10 - bottomBarHeight;
        String menuKey = "trainning";
        String itemKeys[] = {"canceltrain", "trainreturn"};
        int buttonY = Ui.areaY + Ui.areaHeight - 5 - bottomBarHeight;

        Menus.clear(menuKey, true);
        Buttons.define(itemKeys[0], 8, 2657, 2657, "\u53d6\u6d88\u4fee\u70bc", rowHeight);
        Buttons.define(itemKeys[1], 8, 2547, 2547, "\u8fd4\u56de", rowHeight);
        Menus.open(menuKey);
        Menus.addAt(menuKey, itemKeys[0], Ui.contentX + 5, buttonY);
        Menus.addAt(menuKey, itemKeys[1], Ui.contentX + Ui.contentWidth - 5 - rowHeight, buttonY);
        // Cleared so that updateTrainCancel starts on the menu, not on the confirm dialog.
        cancelPending = false;
    }

    /**
     * Works in two stages, the menu and then a confirm dialog. Returns 0 once the cancel request
     * is sent or return is chosen, and -1 otherwise.
     */
    private static int updateHealState2() {
        if (cancelPending) {
            int result;
            // 0 confirms and sends the request. 1 goes back to the menu. Any other value keeps
            // waiting on the dialog.
            if ((result = Ui.dialogResult()) == 0) {
                long generalId = generalIds[selectedIndex2];
                String key = "reqGeneralPracticeCancel";
                byte data[] = null;
                Packets.begin(key);
                Packets.putLong(key, generalId);
                data = Packets.toBytes(key);
                Packets.release(key);
                Net.send((short) 4645, data);
                Ui.showWaiting(Texts.get(1290, "di_\u8054\u7f51\u53d6\u6d88\u4fee\u70bc", null));
                return 0;
            }
            if (result == 1) {
                cancelPending = false;
            }
        } else {
            // The two shortcut keys only move the menu selection. Activation still comes through
            // the menu state below.
            if (Input.isPressed(262144)) {
                Ui.clickFeedback();
                Menus.select("trainning", 1);
                Input.clear();
            } else if (Input.isPressed(131072)) {
                Ui.clickFeedback();
                Menus.select("trainning", 0);
                Input.clear();
            }
            String menuState;
            if ((menuState = Menus.state("trainning", 3)).endsWith("2")) {
                byte choice;
                if ((choice = Menus.selected("trainning")) == 0) {
                    cancelPending = true;
                    Ui.showConfirm(Texts.get(1291, "di_\u63d0\u793a\u53d6\u6d88\u4fee\u70bc",
                            null), 0);
                } else if (choice == 1) {
                    return 0;
                }
            }
        }
        return -1;
    }

    private static void openTrainMenu() {
        String menuKey = "train";
        String itemKeys[] = {"train_sure", "train_return", "train_setTime"};
        Menus.clear(menuKey, true);
        int buttonY = Ui.areaY + Ui.areaHeight - 5 - bottomBarHeight;
        Buttons.define(itemKeys[0], 8, 2570, 2570, "", buttonWidth);
        Buttons.define(itemKeys[1], 8, 2547, 2547, "", buttonWidth);
        if (Menus.open(menuKey) == 0) {
            Menus.addAt(menuKey, itemKeys[0], Ui.contentX + 5, buttonY);
            Menus.addAt(menuKey, itemKeys[1], Ui.contentX + Ui.contentWidth - 5 - buttonWidth, buttonY);
        }
        panelWidth = Ui.contentWidth - 10;
        panelHeight = Ui.contentHeight - 15 - bottomBarHeight;
        ScrollPanel.reset("infopanel_train");
        ScrollPanel.setBounds("infopanel_train", new short[]{
            (short) (Ui.contentX + 5), (short) (Ui.contentY + 10),
            (short) (panelWidth - 10), (short) (panelHeight - 10)});
        // All three placeholders get the same text until real values replace them.
        String trainInfo = Texts.get(1293, "re_\u8bf4\u660e\u4fee\u70bc\u4e00\u65f6",
                new String[][]{{"\u6570\u91cf", "\u83b7\u53d6\u4e2d"},
                    {"\u6570\u91cf1", "\u83b7\u53d6\u4e2d"},
                    {"\u6570\u91cf2", "\u83b7\u53d6\u4e2d"}});
        String timeLabel = Texts.get(1292, "di_\u4fee\u70bc\u65f6\u95f4", null);
        // Five lines plus the wrapped description. A line height of 16 and 48 wrapped pixels give
        // 128.
        int contentHeight = 5 * lineHeight + Ui.wrappedHeight(trainInfo, panelWidth - 10);
        ScrollPanel.setContentSize("infopanel_train", panelWidth - 10, contentHeight);
        // The starting tile, count and time text must agree. Five tiles start with the text "5".
        tileCursor = 1;
        tileCount = 5;
        trainTimeText = "5";
        // Sits right of the time label, vertically centred on the third text line, three image
        // widths wide.
        copperRect = new int[]{
            Ui.contentX + 10 + Gfx.stringWidth(timeLabel),
            Ui.contentY + 10 + 3 * Gfx.fontHeight() + 3 - Images.height(1879, 0) / 2,
            3 * Images.width(1879, 0), 2 * Images.height(1879, 0)};
        // Same shape as copperRect, shifted right by one more label width plus two margins.
        colWidths = new int[]{
            Ui.contentX + 10 + 2 * Gfx.stringWidth(timeLabel) + 2 * textGap,
            Ui.contentY + 10 + 3 * Gfx.fontHeight() + 3 - Images.height(1879, 0) / 2,
            3 * Images.width(1879, 0), 2 * Images.height(1879, 0)};
        // Because colWidths[2] equals copperRect[2], this width is the gap between copperRect's
        // right edge and colWidths' left edge. A label of 60, margin 3 and image width 10 give 66
        // - 30 = 36.
        Buttons.resize(itemKeys[2], colWidths[0] - (copperRect[0] + colWidths[2]),
                colWidths[3]);
        // Placed at copperRect's right edge, so the button ends exactly at colWidths[0].
        Menus.addAt(menuKey, itemKeys[2], copperRect[0] + copperRect[2], copperRect[1]);
    }

    /**
     * Handles the training-time dialog each pass: typed input, the step keys and areas, the
     * progress bar and the "train" button group. The count is kept between 1 and 32767 whenever it
     * is adjusted here.
     */
    private static void updateTrainTime() {
        String input;
        // Empty or non-numeric input leaves both the text and the count as they were.
        if (!(input = Input.getString("trainTime", trainTimeText)).equals("") && ScreenUtil.isNumeric(input)) {
            trainTimeText = input;
            tileCount = ScreenUtil.parseInt(input);
        }

        // 32768 or more is rejected. The count falls back to 5 and the stored input is dropped, so
        // the same value is not read again on the next pass.
        if (tileCount >= 32768) {
            tileCount = 5;
            trainTimeText = new StringBuffer().append(tileCount).append("").toString();
            Input.clearValue("trainTime");
            Painter.showMessage(Strings.translate(2298, "re_\u63d0\u793a\u4fee\u70bc\u65f6\u95f4\u8d85\u8fc7\u4e0a\u9650", null));
        } else {
            // Key 4 or a tap in copperRect steps the count down. It only does so while the text is
            // numeric, and never below 1.
            if (Input.isKeyDown(4) || Input.hitArea(1, copperRect[0], copperRect[1], copperRect[2], copperRect[3])) {
                if (ScreenUtil.isNumeric(trainTimeText)) {
                    if (tileCount > 1) {
                        --tileCount;
                    }

                    // Text and stored input are rewritten together after each step, so the shown
                    // value and the count stay equal.
                    trainTimeText = new StringBuffer().append(tileCount).append("").toString();
                    Input.clearValue("trainTime");
                }
            } else if (!Input.isKeyDown(8) && !Input.hitArea(1, colWidths[0], colWidths[1], colWidths[2], colWidths[3])) {
                if (Input.isKeyDown(262144)) {
                    tileCursor = 1;
                    ChatModule.setValue("train", 1);
                    Painter.hideDialog();
                    Input.consume();
                } else if (Input.isKeyDown(131072)) {
                    tileCursor = 1;
                    ChatModule.setValue("train", 0);
                    Painter.hideDialog();
                    Input.consume();
                }
            } else if (ScreenUtil.isNumeric(trainTimeText)) {
                // With both rates set, the upper bound is the larger of the two per-unit limits.
                // For example, coins 1000 at rate 50 gives 20, and timer 600 over 60 gives 10, so
                // the limit is 20. A count already at or above the limit is set to it, which can
                // lower it. With either rate at zero there is no bound here, and the 32768 check
                // above applies on the next pass.
                if (copperRate > 0L && endTime > 0L) {
                    long coinLimit = GameState.getCoins() / copperRate;
                    long timeLimit;
                    int limit;
                    if ((limit = (int)((timeLimit = TimerSettings.getValue() / endTime) > coinLimit ? timeLimit : coinLimit)) > tileCount) {
                        ++tileCount;
                    } else {
                        tileCount = limit;
                    }
                } else {
                    ++tileCount;
                }

                trainTimeText = new StringBuffer().append(tileCount).append("").toString();
                Input.clearValue("trainTime");
            }

            // A result of 2 from the progress bar moves the cursor to the buttons.
            if (ProgressBarRegistry.handleInput("infopanel_train", tileCursor == 0 ? 3 : 2) == 2) {
                tileCursor = 1;
                Input.consume();
            }

            // Once progress value [3] reaches [7], the cursor moves to the buttons by itself.
            if (tileCursor == 0 && ProgressBarRegistry.getState("infopanel_train")[3] >= ProgressBarRegistry.getState("infopanel_train")[7]) {
                tileCursor = 1;
            }

            if (ChatModule.getValue("train") == 0 && (Input.isKeyDown(1) || Input.isKeyUp(1))) {
                tileCursor = 0;
            }

            String selection;
            // A selection ending in "2" acts on the current value of "train". One ending in "1"
            // only moves the cursor.
            if ((selection = ChatModule.getSelection("train", tileCursor == 1 ? 3 : 2)).endsWith("2")) {
                byte choice;
                if ((choice = ChatModule.getValue("train")) == 0) {
                    if (ScreenUtil.isNumeric(trainTimeText)) {
                        // The text is parsed again before confirming, so an over-limit value typed
                        // since the last pass stops here and the phase does not change.
                        if ((tileCount = ScreenUtil.parseInt(trainTimeText)) >= 32768) {
                            Painter.showMessage(Strings.translate(2298, "re_\u63d0\u793a\u4fee\u70bc\u65f6\u95f4\u8d85\u8fc7\u4e0a\u9650", null));
                            return;
                        }

                        // Phase 15 opens the confirm group. The first button sits at the left
                        // edge, the second is centred and the third at the right. The centre is
                        // (screenWidth - rowHeight) / 2: at width 240, rowHeight is 66 and the
                        // middle button starts at 87.
                        phase = 15;
                        panelWidth = Painter.width - 10;
                        panelHeight = Painter.bottom - 10 - bottomBarHeight;
                        String group = "trainsure";
                        String[] buttons = new String[]{"cointrain", "goldtrain", "trainreturn"};
                        int centerX = (screenWidth - rowHeight) / 2;
                        int buttonY = Painter.top + Painter.height - 5 - bottomBarHeight;
                        ChatModule.setEnabled(group, true);
                        Button.addButton(buttons[0], 8, 2661, 2661, "\u94dc\u94b1\u4fee\u70bc", rowHeight);
                        Button.addButton(buttons[1], 8, 2654, 2654, "\u9ec4\u91d1\u4fee\u70bc", rowHeight);
                        Button.addButton(buttons[2], 8, 2547, 2547, "\u8fd4\u56de", rowHeight);
                        ChatModule.closeGroup(group);
                        ChatModule.placeButton(group, buttons[0], Painter.left + 5, buttonY);
                        ChatModule.placeButton(group, buttons[1], centerX, buttonY);
                        ChatModule.placeButton(group, buttons[2], Painter.left + Painter.width - 5 - rowHeight, buttonY);
                    }
                } else {
                    if (choice == 1) {
                        phase = 2;
                        ChatModule.setEnabled("train", true);
                        return;
                    }

                    if (choice == 2) {
                        Input.openTextInput(0, "trainTime", Strings.translate(1292, "di_\u4fee\u70bc\u65f6\u95f4", null), trainTimeText, 0, 1, 8, 1, false);
                    }
                }

            } else {
                if (selection.endsWith("1")) {
                    tileCursor = 1;
                    Input.consume();
                }

            }
        }
    }

    /**
     * Returns 0 once a request has been sent and -1 otherwise. The two shortcut keys preselect
     * value 2 or 0 before the selection is read.
     */
    private static int requestOnlineTrain() {
        if (Input.isKeyDown(262144)) {
            Painter.hideDialog();
            ChatModule.setValue("trainsure", 2);
        } else if (Input.isKeyDown(131072)) {
            Painter.hideDialog();
            ChatModule.setValue("trainsure", 0);
        }

        String selection;
        if ((selection = ChatModule.getSelection("trainsure", 3)).endsWith("2")) {
            byte choice;
            if ((choice = ChatModule.getValue("trainsure")) == 0) {
                // Value 0 is the first button and sends mode 0. Value 1 sends mode 1. Value 2 goes
                // back to phase 10.
                sendGeneralAddPointMixed(generalIds[selectedIndex2], tileCount, 0);
                Painter.showToast(Strings.translate(1294, "di_\u8054\u7f51\u4fee\u70bc\u8bf7\u6c42", null));
                return 0;
            }

            if (choice == 1) {
                sendGeneralAddPointMixed(generalIds[selectedIndex2], tileCount, 1);
                Painter.showToast(Strings.translate(1294, "di_\u8054\u7f51\u4fee\u70bc\u8bf7\u6c42", null));
                return 0;
            }

            if (choice == 2) {
                phase = 10;
                openTrainMenu();
            }

            // The group is enabled again only when nothing was sent.
            ChatModule.setEnabled("trainsure", true);
        }

        return -1;
    }

    /**
     * Lays out three equal-width buttons on one row, two text lines below the content top, and
     * builds the troop list. It must run before drawSoldierPanel, which reads availableItems
     * without a null check.
     */
    private static void initLayout() {
        int rowY = contentRect[1] + 5 + 2 * TextMetrics.lineHeight();
        fillRect = new int[]{contentRect[0] + 5, rowY, 40 + 2 * cellHeight, Painter.itemHeight(8)};
        armorButtons = new int[]{(screenWidth - (40 + 2 * textGap)) / 2, rowY, 40 + 2 * cellHeight, Painter.itemHeight(8)};
        accessoryButtons = new int[]{contentRect[0] + contentRect[2] - 5 - (40 + 2 * cellHeight), rowY, 40 + 2 * cellHeight, Painter.itemHeight(8)};
        armyFocus = 3;
        GeneralDetailControl = 1;
        int count = 0;

        // The first pass counts and the second fills, so availableItems holds exactly the troops
        // with a level above 0, in TroopDefs order. With none it is empty.
        for (int i = 0; i < TroopDefs.getIds().length; ++i) {
            if (BuildingData.idleCount(selectedIndex, TroopDefs.getIds()[i]) > 0) {
                ++count;
            }
        }

        availableItems = new byte[count];
        int slot = 0;

        for (int i = 0; i < TroopDefs.getIds().length; ++i) {
            if (BuildingData.idleCount(selectedIndex, TroopDefs.getIds()[i]) > 0) {
                availableItems[slot] = TroopDefs.getIds()[i];
                ++slot;
            }
        }

        CityIndex.createList("itemlist_addso");
        if (CityIndex.register("itemlist_addso", new short[]{(short)(contentRect[0] + 5), (short)(accessoryButtons[1] + TextMetrics.lineHeight() + Painter.itemHeight(8)), (short)(contentRect[2] - 15), (short)(contentRect[1] + contentRect[3] - 10 - (accessoryButtons[1] + accessoryButtons[3] + TextMetrics.lineHeight()))}) == 0) {
            for (int i = 0; i < availableItems.length; ++i) {
                CityIndex.addItem("itemlist_addso", Painter.itemHeight(12) - 3);
            }
        }

        // rowCount and lastRefresh are taken from the selected general's record, and the soldier
        // actions below depend on both.
        int generalIndex = GeneralRegistry.findIndex(activeSlot, generalIds[selectedIndex2]);
        rowCount = DataTables.getSlot(GeneralRegistry.getRecord(activeSlot, generalIndex));
        lastRefresh = DataTables.getMaxCount(GeneralRegistry.getRecord(activeSlot, generalIndex));
    }

    /**
     * Runs the action for commandMode. Busy state 9 blocks every action. A negative rowCount stops
     * modes 0 to 2 with a message.
     */
    private static void addSoldiersToArmy() {
        if (generalStatus == 9) {
            Painter.showMessage(Strings.translate(2297, "di_\u63d0\u793a\u7b49\u5f85\u89e3\u96c7", null));
        } else {
            int idleCount = BuildingData.idleCount(selectedIndex, rowCount);
            int maxCount;
            int generalIndex = GeneralRegistry.findIndex(activeSlot, generalIds[selectedIndex2]);
            if (mode == 2) {
                Painter.showMessage(Strings.translate(1296, "di_\u63d0\u793a\u4fd8\u864f\u4e0d\u914d", null));
                Input.consume();
                return;
            }

            if (armyFocus == 0) {
                // In mode 0 the count sent is the general's count capped at lastRefresh +
                // idleCount. For example, 500 with 200 + 100 gives 300. A result of 0 sends
                // nothing.
                if ((maxCount = GeneralRegistry.getCount(activeSlot, generalIndex)) > lastRefresh + idleCount) {
                    maxCount = (int)(lastRefresh + idleCount);
                }

                if (rowCount < 0) {
                    Painter.showMessage(Strings.translate(1297, "di_\u63d0\u793a\u5148\u914d\u5175", null));
                    return;
                }

                if (maxCount == 0) {
                    Painter.showMessage(Strings.translate(1246, "di_\u63d0\u793a\u65e0\u53ef\u8c03\u5175", null));
                    return;
                }

                sendGeneralWithSoldier(generalIds[selectedIndex2], 0, rowCount, maxCount);
                Painter.showToast(Strings.translate(1247, "di_\u8054\u7f51\u8865\u6ee1\u5175\u529b", null));
            } else {
                String troopName;
                if (armyFocus == 1) {
                    if (rowCount < 0) {
                        Painter.showMessage(Strings.translate(1246, "di_\u63d0\u793a\u65e0\u53ef\u8c03\u5175", null));
                        return;
                    }

                    sendGeneralWithSoldier(generalIds[selectedIndex2], 0, rowCount, 0);
                    Painter.showToast(Strings.translate(1298, "di_\u8054\u7f51\u89e3\u9664\u5175\u529b", null));
                } else if (armyFocus == 2) {
                    // Mode 2 needs some soldiers, either already held or idle. The dialog then
                    // offers 0 up to the same cap as mode 0.
                    if (lastRefresh == 0L && idleCount == 0) {
                        Painter.showMessage(Strings.translate(1246, "di_\u63d0\u793a\u65e0\u53ef\u8c03\u5175", null));
                        return;
                    }

                    if (rowCount < 0) {
                        Painter.showMessage(Strings.translate(2102, "di_\u5c06\u9886\u672a\u914d", null));
                        return;
                    }

                    phase = 13;
                    focusIndex = rowCount;
                    long limit;
                    if ((limit = GeneralRegistry.getCount(activeSlot, generalIndex)) > lastRefresh + idleCount) {
                        limit = lastRefresh + idleCount;
                    }

                    AlertScreen.show(0L, limit, (new StringBuffer()).append(Strings.translate(1299, "di_\u5e26\u5175\u6570\u91cf", null)).append(lastRefresh + idleCount).toString(), Strings.translate(2078, "di_\u5e26\u5175\u6570", null));
                    Input.consume();
                } else if (armyFocus == 3) {
                    // Mode 3 needs a non-empty list, and addSoResult must index into
                    // availableItems.
                    if (availableItems == null || availableItems.length <= 0) {
                        return;
                    }

                    int freeCount = BuildingData.idleCount(selectedIndex, availableItems[addSoldierSelect]);
                    maxCount = GeneralRegistry.getCount(activeSlot, generalIndex);
                    if (freeCount <= 0) {
                        Painter.showMessage(Strings.translate(1246, "di_\u63d0\u793a\u65e0\u53ef\u8c03\u5175", null));
                        return;
                    }

                    phase = 13;
                    focusIndex = availableItems[addSoldierSelect];
                    troopName = TroopDefs.getName(availableItems[addSoldierSelect]);
                    String current;
                    String currentText;
                    if ((current = TroopDefs.getName(rowCount)) != null && !current.equals("")) {
                        currentText = (new StringBuffer()).append(current).append(" ").append(lastRefresh).append("/").append(maxCount).toString();
                    } else {
                        currentText = Strings.translate(2043, "di_\u6807\u9898\u65e0", null);
                    }

                    // The upper bound is the smaller of the idle count of the chosen troop and the
                    // general's count.
                    AlertScreen.show(0L, freeCount < maxCount ? (long) freeCount : maxCount, (new StringBuffer()).append("\u3010").append(Strings.translate(2081, "di_\u8c03\u6574\u5e26\u5175\u6570", null)).append("\u3011\n").append(Strings.translate(780, "di_\u5f53\u524d\u7a7a\u95f2", null)).append(troopName).append(" ").append(freeCount).append("\n").append(Strings.translate(1300, "di_\u5c06\u9886\u5e26\u5175", null)).append(":").append(currentText).toString(), Strings.translate(2078, "di_\u5e26\u5175\u6570", null));
                    Input.consume();
                }

            }
        }
    }

    /**
     * A non-zero status replaces the whole panel with a message, with status 3 getting its own
     * text. Otherwise it draws the current troop, the count, the three buttons and the clipped
     * troop list.
     */
    private static void drawSoldierPanel() {
        int generalIndex = GeneralRegistry.findIndex(activeSlot, generalIds[selectedIndex2]);
        int status;
        if ((status = GeneralRegistry.getStatus(activeSlot, generalIndex)) != 0) {
            Painter.drawFrame(5, contentRect[0], contentRect[1], contentRect[2], contentRect[3]);
            if (status == 3) {
                Painter.drawText(Strings.translate(1296, "di_\u63d0\u793a\u4fd8\u864f\u4e0d\u914d", null), contentRect[0] + 5, contentRect[1] + 10, 0, 8321219);
            } else {
                Painter.drawText(Strings.translate(1301, "di_\u65e0\u6cd5\u914d\u5175", null), contentRect[0] + 5, contentRect[1] + 10, 0, 8321219);
            }

        } else {
            String title = Strings.translate(31, "di_\u5e26\u5175", null);
            String countLabel = (new StringBuffer()).append(Strings.translate(2257, "di_\u5175\u6570", null)).append("\uff1a").toString();
            Painter.drawText(title, contentRect[0] + 5, contentRect[1] + 5, 0, 3381657);
            String troopName;
            if ((troopName = TroopDefs.getName(rowCount)) == null || troopName.equals("")) {
                troopName = Strings.translate(2043, "di_\u6807\u9898\u65e0", null);
            }

            Painter.drawText(troopName, contentRect[0] + 5 + TextMetrics.textWidth(title), contentRect[1] + 5, 0, 3381657);
            Painter.drawText(countLabel, contentRect[0] + 5, contentRect[1] + 5 + TextMetrics.lineHeight(), 0, 3381657);
            if (lastRefresh < 0L) {
                Painter.drawText(Strings.translate(30, "di_\u672a\u914d\u5175", null), contentRect[0] + 5 + TextMetrics.textWidth(countLabel), contentRect[1] + 5 + TextMetrics.lineHeight(), 0, 8321219);
            } else {
                Painter.drawText((new StringBuffer()).append(lastRefresh).append("/").append(GeneralRegistry.getCount(activeSlot, generalIndex)).toString(), contentRect[0] + 5 + TextMetrics.textWidth(countLabel), contentRect[1] + 5 + TextMetrics.lineHeight(), 0, 8321219);
            }

            Painter.drawButton(fillRect[0], fillRect[1], 8, fillRect[2], iconPairs[10][0], armyFocus == 0 && GeneralDetailControl == 1);
            Painter.drawButton(armorButtons[0], armorButtons[1], 8, armorButtons[2], iconPairs[18][0], armyFocus == 1 && GeneralDetailControl == 1);
            Painter.drawButton(accessoryButtons[0], accessoryButtons[1], 8, accessoryButtons[2], iconPairs[17][0], armyFocus == 2 && GeneralDetailControl == 1);
            Painter.drawTextButton(fillRect[0], accessoryButtons[1] + accessoryButtons[3], 10, contentRect[2] - 10, "", false);
            Painter.drawText(Strings.translate(1302, "di_\u66f4\u6362\u5175\u79cd", null), contentRect[0] + 5, accessoryButtons[1] + accessoryButtons[3] + 5, 0, DialogManager.colors[2]);
            int listY = accessoryButtons[1] + accessoryButtons[3] + 5 + TextMetrics.lineHeight();
            int listX = contentRect[0] + 5 + textGap;
            short scroll = CityIndex.getRect("itemlist_addso")[4];
            // rows are clipped to the list area, at least one icon high
            int[] clip = TextMetrics.getClip();
            // The clip is at least one icon high plus 10, even when the list area is shorter.
            TextMetrics.setClip(contentRect[0], listY - 3, contentRect[2], CityIndex.getRect("itemlist_addso")[3] < Fonts.getHeight(2127, 0) + 10 ? Fonts.getHeight(2127, 0) + 10 : (int) CityIndex.getRect("itemlist_addso")[3]);
            CityIndex.setBounds("itemlist_addso", contentRect[0] + contentRect[2] - 10, listY, CityIndex.getRect("itemlist_addso")[3]);
            if (GeneralDetailControl == 1 && armyFocus == 3) {
                Painter.drawTextButton(contentRect[0] + 5, listY + CityIndex.getItemPos("itemlist_addso", addSoldierSelect) - scroll, 12, contentRect[2] - 15, "", false);
            }

            for (int i = 0; i < availableItems.length; ++i) {
                int itemY;
                // A row is drawn only if part of it lies inside the list: its top above the list
                // bottom and its bottom below the list top.
                if ((itemY = CityIndex.getItemPos("itemlist_addso", i)) - scroll < CityIndex.getRect("itemlist_addso")[3] && itemY - scroll + Painter.itemHeight(12) > 0) {
                    short icon;
                    Fonts.drawImage(icon = Painter.getIcon(TroopDefs.getIconId(availableItems[i]), 1), listX, listY + itemY - scroll, 0);
                    Painter.drawText(TroopDefs.getName(availableItems[i]), listX + textGap + Fonts.getWidth(icon, 0), listY + itemY - scroll, 0, i == addSoldierSelect && GeneralDetailControl == 1 && armyFocus == 3 ? 8321219 : 3381657);
                    Painter.drawText((new StringBuffer()).append(BuildingData.idleCount(selectedIndex, availableItems[i])).append("").toString(), listX + 3 * textGap + Fonts.getWidth(icon, 0) + TextMetrics.textWidth(TroopDefs.getName(availableItems[i])), listY + itemY - scroll, 0, i == addSoldierSelect && GeneralDetailControl == 1 && armyFocus == 3 ? 8321219 : DialogManager.colors[2]);
                }
            }

            // The saved clip is restored so later drawing is not cut to the list.
            TextMetrics.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
    }

    /**
     * Checks run in order: busy state 9, then equipment not yet loaded (availableIds null), then
     * any other busy state.
     */
    private static void startEquipUpgrade() {
        if (generalStatus == 9) {
            Painter.showMessage(Strings.translate(2297, "di_\u63d0\u793a\u7b49\u5f85\u89e3\u96c7", null));
        } else if (availableIds == null) {
            Painter.showMessage(Strings.translate(2096, "di_\u66f4\u65b0\u88c5\u5907\u4e2d", null));
        } else if (generalStatus != 0) {
            Painter.showMessage(Strings.translate(2136, "di_\u65e0\u7a7a\u95f2\u4e0d\u6362", null));
        } else {
            phase = 18;
            // slotOrder maps the highlighted slot to its index in availableIds: 0 to 1, 1 to 2, 2
            // to 0, 3 to 3.
            itemId = availableIds[slotOrder[equipFocus]];
            int count = 1;
            pendingCount = 1;
            open(itemId, slotOrder[equipFocus], ownerId, 0);
        }
    }

    /**
     * Draws the four equipment slots over a centred frame. On screens under 320 high the frame is
     * pinned to the content top instead of being centred vertically.
     */
    private static void drawEquipSlots() {
        int frameWidth = Fonts.getWidth(2119, 0);
        int frameHeight = Fonts.getHeight(2119, 0);
        int frameX = (screenWidth - frameWidth) / 2;
        int frameY = contentRect[1] + (contentRect[3] - frameHeight) / 2;
        if (screenHeight < 320) {
            frameY = contentRect[1];
        }

        Fonts.drawImage(2119, frameX, frameY, 0);

        for (int slot = 0; slot < 4; ++slot) {
            int padX = 0;
            int padY = 0;
            int padIcon = 0;
            int imageId;
            short slotX;
            short slotY;
            if (slot == 0) {
                imageId = 2121;
                int iconId;
                // Each slot shows its default image unless the mapped id is present (not -1) and
                // its icon exists. The indices follow slotOrder.
                if (availableIds != null && availableIds[1] != -1L && Fonts.exists(iconId = SoundCleaner.getIconId(availableIds[1]))) {
                    imageId = iconId;
                }

                slotX = focusIcons[0];
                slotY = focusIcons[1];
            } else if (slot == 1) {
                imageId = 2124;
                int iconId;
                if (availableIds != null && availableIds[2] != -1L && Fonts.exists(iconId = SoundCleaner.getIconId(availableIds[2]))) {
                    imageId = iconId;
                }

                slotX = armorSlot[0];
                slotY = armorSlot[1];
            } else if (slot == 2) {
                imageId = 2122;
                int iconId;
                if (availableIds != null && availableIds[0] != -1L && Fonts.exists(iconId = SoundCleaner.getIconId(availableIds[0]))) {
                    imageId = iconId;
                }

                slotX = helmetSlot[0];
                slotY = helmetSlot[1];
            } else {
                imageId = 2123;
                int iconId;
                if (availableIds != null && availableIds[3] != -1L && Fonts.exists(iconId = SoundCleaner.getIconId(availableIds[3]))) {
                    imageId = iconId;
                }

                slotX = bootSlot[0];
                slotY = bootSlot[1];
            }

            Fonts.drawImage(Painter.getIcon(imageId, 0), slotX, slotY, 0);
        }

        if (GeneralDetailControl == 1) {
            // 50,50 stands for "no slot found". The highlight frame is drawn only when tipX is
            // past 50, and it uses focusIcons' size for every slot.
            short tipX = 50;
            short tipY = 50;
            if (equipFocus == 0 && focusIcons != null) {
                tipX = focusIcons[0];
                tipY = focusIcons[1];
            } else if (equipFocus == 1 && armorSlot != null) {
                tipX = armorSlot[0];
                tipY = armorSlot[1];
            } else if (equipFocus == 2 && helmetSlot != null) {
                tipX = helmetSlot[0];
                tipY = helmetSlot[1];
            } else if (equipFocus == 3 && bootSlot != null) {
                tipX = bootSlot[0];
                tipY = bootSlot[1];
            }

            if (tipX > 50) {
                Painter.drawFrame(3, tipX - 4, tipY - 4, focusIcons[2] + 8, focusIcons[3] + 8);
            }

            if (availableIds != null) {
                int slotIndex = slotOrder[equipFocus];
                String name = SoundCleaner.getName(availableIds[slotIndex]);
                int effect = SoundCleaner.getEffect(availableIds[slotIndex]);
                int bonus = SoundCleaner.getBonus(availableIds[slotIndex]);
                int quality = SoundCleaner.getQuality(availableIds[slotIndex]);
                String qualityName = SoundCleaner.getDescription(availableIds[slotIndex]);
                String levelText = (new StringBuffer()).append(SoundCleaner.getLevelNum(availableIds[slotIndex])).append(SoundCleaner.unitSuffix).toString();
                // The tooltip opens below the slot, offset by armorSlot's height.
                drawEquipTooltip(tipX, tipY + armorSlot[3], name, effect, levelText, bonus, qualityName, quality);
                return;
            }

            drawEquipTooltip(tipX, tipY + armorSlot[3], null, -1, null, -1, null, -1);
        }
    }

    /**
     * A null name draws the loading text and an empty name draws the no-equipment text. Otherwise
     * it draws the name line, the quality stars and the wrapped description.
     */
    private static void drawEquipTooltip(int x, int y, String name, int effect, String description, int level, String qualityName, int stars) {
        // The width is taken from a four-star quality line, so every tooltip has the same width.
        int width = TextMetrics.textWidth((new StringBuffer()).append(Strings.translate(1813, "di_\u6807\u9898\u54c1\u8d28", null)).append("：★★★★(").append(Strings.translate(1217, "di_\u5353\u8d8a", null)).append(")").toString());
        int textHeight = 0;
        if (description != null) {
            textHeight = Painter.wrappedHeight(description, width - 10);
        }

        short areaX = contentRect[0];
        short areaY = contentRect[1];
        short areaWidth = contentRect[2];
        short areaHeight = contentRect[3];
        int height = 2 * lineHeight + 10 + textHeight;
        // The box is shifted left or up to stay inside contentRect, but never past its left or top
        // edge. For example, with an area of 0 to 240, x 200 and width 100 moves to 140.
        if (x + width > areaX + areaWidth) {
            x = areaX + areaWidth - width;
            if (x < areaX) {
                x = areaX;
            }
        }

        if (y + height > areaY + areaHeight) {
            y = areaY + areaHeight - height;
            if (y < areaY) {
                y = areaY;
            }
        }

        // Text is drawn only when the panel animation returns true, inset 5 from the box.
        if (updatePanelAnimation(x, y, width, height, width / 5, height / 5, 30)) {
            x += 5;
            y += 5;
            if (name == null) {
                Painter.drawText(Strings.translate(1351, "di_\u8054\u7f51\u88c5\u5907\u66f4\u65b0", null), x, y, 0, 8321219);
            } else if (name.equals("")) {
                Painter.drawText(Strings.translate(1303, "di_\u6ca1\u6709\u88c5\u5907", null), x, y, 0, 8321219);
            } else {
                int quality;
                // The color comes from the highlighted slot's quality, clamped to the
                // qualityColors range and then taken modulo the four colors here.
                if ((quality = SoundCleaner.getQuality(availableIds[slotOrder[equipFocus]])) < 0) {
                    quality = 0;
                }

                if (quality >= SoundCleaner.qualityColors.length) {
                    quality = SoundCleaner.qualityColors.length - 1;
                }

                int[] colors = new int[]{14013395, 2342629, 2420745, 16776960};
                Painter.drawText((new StringBuffer()).append(name).append("+").append(effect).append("(").append(Strings.translate(2267, "re_\u7b49\u7ea7", new String[][]{{"\u7b49\u7ea7", (new StringBuffer()).append("").append(level).toString()}})).append(")").toString(), x, y, 0, colors[quality % 4]);
                // The line starts with one star, so `stars` 3 draws four.
                String starText = "★";
                if (stars > 0) {
                    for (int i = 0; i < stars; ++i) {
                        starText = (new StringBuffer()).append(starText).append("★").toString();
                    }
                }

                Painter.drawText((new StringBuffer()).append(Strings.translate(1813, "di_\u6807\u9898\u54c1\u8d28", null)).append(":").append(starText).append("(").append(qualityName).append(")").toString(), x, y + lineHeight, 0, colors[quality % 4]);
                TextMetrics.drawWrapped(description, x, y + 2 * lineHeight, x, y, width - 5, height);
            }
        }
    }

	/**
	 * Drives a grow-in panel animation. Moving it to a new (x, y) restarts it at one step in size.
	 * Nothing is drawn for the first 1000 ms, and after that the size grows by one step every 30
	 * ms up to the maximum. It returns true only on frames where the full-size panel is drawn. For
	 * example, with stepW 20 and maxW 100, the widths go 20, 40, 60, 80, 100.
	 */
	private static boolean updatePanelAnimation( int x , int y , int maxW , int maxH , int stepW , int stepH , int extra ) {
		// The short casts mean positions and sizes outside the short range wrap around.
		if( portraitId != x || lastY != y ) {
			portraitId = ( short ) x;
			lastY = ( short ) y;
			copperRate = GameStateMachine.getCurrentTime();
			animWidth = ( short ) stepW;
			animHeight = ( short ) stepH;
			endTime = GameStateMachine.getCurrentTime();
		}

		if( GameStateMachine.getCurrentTime() - endTime < 1000L ) {
			return false;
		}

		if( animWidth >= maxW && animHeight >= maxH ) {
			Painter.drawPanel( 8 , x , y , animWidth , animHeight );
			return true;
		}

		if( GameStateMachine.getCurrentTime() - copperRate >= 30 ) {
			copperRate = GameStateMachine.getCurrentTime();
			animWidth += stepW;
			animHeight += stepH;
			// Clamping keeps the last step from going past maxW or maxH, so the full-size check
			// above is eventually met.
			if( animWidth > maxW ) {
				animWidth = ( short ) maxW;
			}
			if( animHeight > maxH ) {
				animHeight = ( short ) maxH;
			}
		}

		Painter.drawPanel( 8 , x , y , animWidth , animHeight );
		return false;
	}

	/**
	 * An itemId of -1 means the slot is empty, and then the given index is used as it is.
	 * Otherwise the index is looked up from the item. Modes other than 0, 1 and 2 are stored but
	 * open nothing.
	 */
	public static void open(
			long itemId , int index , long tileId , int mode ) {
		GeneralPanel.itemId = itemId;
		GeneralPanel.ownerId = tileId;
		dragIndex = index;
		if( GeneralPanel.itemId != -1L ) {
			dragIndex = SoundCleaner.findIndex( GeneralPanel.itemId );
		}

		int requested = mode;
		if( ( dragMode = ( byte ) mode ) == 0 ) {
			dragMode = 0;
			if( GeneralPanel.itemId == -1L ) {
				showMenu( 0 );
			}
			else {
				showMenu( 1 );
			}
		}
		else if( dragMode == 2 ) {
			enterStronger();
		}
		else if( dragMode == 1 ) {
			candidates = SoundCleaner.listCandidates( 1 , dragIndex );
			showEquipStore();
		}
	}

	/**
	 * Runs one frame of the panel's state machine in dragMode. It returns -1 while the panel stays
	 * open and 0 when the caller should close it, which happens after a request is sent, a tip
	 * ends the flow, or the user returns.
	 */
	public static int updateStep() {
		String menuName;
		String option;
		String key;
		int state;
		int hover;
		if( dragMode == 0 ) {
// 装备操作选项菜单处理
			menuName = "equippop";
			// Only an option whose text ends in "2" acts. The suffix is stripped to get the button
			// key used below.
			if( ( option = ChatModule.readOption( menuName , 3 ) ).endsWith( "2" ) ) {
				key = option.substring( 0 , option.length() - 1 );
				ChatModule.setVisible( menuName , true );
				if( key.equals( "equippop_equip" ) ) {
// 装备 - 从仓库中选择装备
					if( ( candidates = SoundCleaner.listCandidates( 1 , dragIndex ) ).length <= 0 ) {
						Painter.showTip( I18n.translate( 2130 , "di_没装备可换" , null ) );
						return 0;
					}

					showEquipStore();
					dragMode = 1;
				}
				else if( key.equals( "equippop_change" ) ) {
// 更换 - 替换掉武将当前身上穿的装备
					if( ( candidates = SoundCleaner.listCandidates( 1 , dragIndex ) ).length <= 0 ) {
						Painter.showTip( I18n.translate( 2130 , "di_没装备可换" , null ) );
						return 0;
					}

					showEquipStore();
					dragMode = 1;
				}
				else if( key.equals( "equippop_stronger" ) ) {
// 强化 - 强化身上的装备
					if( SoundCleaner.getStrong( itemId ) >= 30 ) {
						Painter.showTip( I18n.translate( 2188 , "di_强到最高" , null ) );
						return 0;
					}
					else {
						dragMode = 2;
						enterStronger();
						toggleStronger( 1 );
						DialogManager.needsRedraw = true;
					}
				}
				else {
					if( key.equals( "equippop_dropoff" ) ) {
// 卸载 - 将身上装备脱下
						dropFlag = 0;
						// The last argument is 1 for taking the item off here and 0 for putting a
						// candidate on at 260. dropFlag is cleared before each request.
						sendGeneralEquipCtrl( ownerId , itemId , 1 );
						Painter.showError( I18n.translate( 1352 , "di_联网卸载装备" , null ) );
						return 0;
					}

					if( key.equals( "equippop_return" ) ) {
// 返回
						return 0;
					}
				}
			}

			return -1;
		}
		else if( dragMode == 1 ) {
// 装备仓库选择
			menuName = "equip_store";
			if( ( state = Painter.pollTouch() ) == 0 ) {
// 按键操作，改变选中的装备
				if( ( Input.isHeld( 1 ) || Input.isTapped( 1 ) ) && ChatModule.getSelection( menuName ) == 0 && compareState == 1 ) {
					compareState = 0;
					Input.consume();
				}

				if( Input.isHeld( 131072 ) ) {
					compareState = 1;
					Painter.clear();
					ChatModule.setSelection( menuName , 0 );
					Input.consume();
				}
				else if( Input.isHeld( 262144 ) ) {
					compareState = 1;
					Painter.clear();
					ChatModule.setSelection( menuName , ChatModule.getCount( menuName ) - 1 );
					Input.consume();
				}

				if( ( option = ChatModule.readOption( menuName , compareState == 1 ? 3 : 2 ) ).endsWith( "1" ) ) {
					compareState = 1;
					return -1;
				}
				else if( option.endsWith( "2" ) ) {
					state = 2;
				}

				hover = CityIndex.getHover( menuName , compareState == 0 ? 3 : 2 );
				// An empty list with focus on the list forces focus to the menu, because there is
				// no row to select.
				if( compareState != 0 || CityIndex.getLength( menuName ) > 0 ) {
					// Hover values of -100 or less move focus to the list, 10000 or more confirm,
					// and a value equal to the list length moves focus to the menu.
					if( hover <= -100 ) {
						compareState = 0;
					}
					else if( hover >= 10000 ) {
						state = 2;
					}
					else if( hover == CityIndex.getLength( menuName ) ) {
						compareState = 1;
						Input.consume();
					}
				}
				else {
					compareState = 1;
				}
			}

			if( state == 2 ) {
				if( compareState == 0 ) {
// 更换
					dropFlag = 0;
					// The cursor indexes candidates, which was rebuilt when this mode was entered,
					// so the list and the array have the same length.
					sendGeneralEquipCtrl( ownerId , candidates[CityIndex.getCursor( menuName )] , 0 );
					Painter.showError( I18n.translate( 1353 , "di_联网换装" , null ) );
					return 0;
				}
				else {
					if( compareState == 1 ) {
// 仓库菜单选项
						if( ( hover = ChatModule.getSelection( menuName ) ) == 0 ) {
							GameStateMachine.setState( 28 );
							MallScreen.init();
						}
						else if( hover == 1 ) {
							ChatModule.setVisible( menuName , true );
							return 0;
						}
					}
				}
			}

			return -1;
		}
		else if( dragMode == 2 ) {
// 强化装备
			if( !hasGeneralId( itemId ) ) {
				return 0;
			}
			else if( Painter.busy ) {
				if( Painter.pollResult() >= 0 ) {
					Painter.setLocked( false );
				}

				return -1;
			}
			else if( ( state = Painter.pollTouch() ) == 0 ) {
// 强化面板：切换标签与焦点
				byte prevMode = pressMode;
				TabMenu.setupMenu( "equipstronger" , 3 );
				pressMode = ( byte ) TabMenu.readSelection( "equipstronger" );
				if( hoverMode == 1 && ChatModule.getSelection( "equipstronger" ) == 0 && Input.isHeld( 1 ) ) {
					hoverMode = 0;
					Input.consume();
					return -1;
				}

				if( Input.isHeld( 131072 ) ) {
					hoverMode = 1;
					Painter.clear();
					ChatModule.setSelection( "equipstronger" , 0 );
					Input.consume();
				}
				else if( Input.isHeld( 262144 ) ) {
					hoverMode = 1;
					Painter.clear();
					ChatModule.setSelection( "equipstronger" , ChatModule.getCount( "equipstronger" ) - 1 );
					Input.consume();
				}

				if( ( option = ChatModule.readOption( "equipstronger" , hoverMode == 1 ? 3 : 2 ) ).endsWith( "2" ) ) {
					state = 2;
					hoverMode = 1;
				}
				else if( option.endsWith( "1" ) ) {
					hoverMode = 1;
					return -1;
				}

				// On tab 0, focus always goes to the menu. On tab 1, a tap inside the material box
				// focuses the box, and input 2 from the box gives focus back to the menu.
				if( prevMode == pressMode ) {
					hover = -1;
					if( prevMode == 0 ) {
						hover = 1;
					}
					else if( prevMode == 1 ) {
						if( Input.isInRect( 1 , spriteIds[0] , spriteIds[1] , spriteIds[2] , spriteIds[3] ) ) {
							Painter.clear();
							hoverMode = 0;
							Input.consume();
							hover = 0;
						}
						else if( Input.isHeld( 2 ) && hoverMode == 0 ) {
							Input.consume();
							hoverMode = 1;
							hover = 1;
						}
						else {
							if( Input.isPressed( 65536 ) ) {
								hoverMode = 0;
								layoutPanel();
								Input.consume();
							}

							hover = -1;
						}
					}

					if( hover >= 0 ) {
						hoverMode = ( byte ) hover;
					}
				}
				else if( prevMode != pressMode && pressMode != 0 && pressMode == 1 ) {
					hover = Painter.width - 30;
					spriteIds = new short[] {
							( short ) ( ( screenWidth - hover ) / 2 ),
							( short ) ( buttonBounds[1] + 15 + lineHeight ), ( short ) hover,
							( short ) Painter.textHeight( 12 ) };
				}
			}

			if( state == 2 ) {
				if( hoverMode == 1 ) {
// 强化操作
					if( ( hover = ChatModule.getSelection( "equipstronger" ) ) == 0 ) {
// 普通强化
						int index = 0;
						pendingCount = 0;
						// Cost element 0 is the material's goods id and element 1 is the required
						// count. An owned count of 0 counts as too little even when the required
						// count is 0.
						int strengthCost = SoundCleaner.getCostArr( itemId )[0];
						int owned = ExtraDataReader.readValue( strengthCost );
						if( owned < SoundCleaner.getCostArr( itemId )[1] || owned == 0 ) {
							Painter.showTip( I18n.translate( 905 , "di_提示道具不足" , null ) , 0 );
							// Mode 5 shows the shortage prompt. Choosing action 0 there opens the
							// build menu for the material (mode 3), and action 1 returns to mode
							// 2.
							dragMode = 5;
						}
						else if( SoundCleaner.getStrong( itemId ) >= 30 ) {
							Painter.showTip( I18n.translate( 2188 , "di_强到最高" , null ) );
						}
						else {
							// A normal strengthen is sent without a confirm step, with type 0.
							sendGeneralEquipLevelup( ownerId , itemId , 0 );
							Painter.showError( I18n.translate( 1354 , "di_联网普通强化" , null ) );
							toggleStronger( 1 );
						}
					}
					else if( hover == 1 ) {
// 特殊强化
						int gold = SoundCleaner.getCopperCost( itemId );
						int lev = SoundCleaner.getStrong( itemId );
						int owned = ExtraDataReader.readValue( SoundCleaner.getCostArr( itemId )[0] );
						// Special strengthen is only allowed from level 10 to 29, and it also
						// needs the materials and gold at least equal to the copper cost.
						if( lev < 10 ) {
							Painter.showTip( I18n.translate( 1332 , "di_提示10级以下" , null ) );
						}
						else if( lev >= 30 ) {
							Painter.showTip( I18n.translate( 2188 , "di_强到最高" , null ) );
						}
						else if( owned < SoundCleaner.getCostArr( itemId )[1] || owned == 0 ) {
							Painter.showTip( I18n.translate( 905 , "di_提示道具不足" , null ) , 0 );
							dragMode = 5;
						}
						else if( GoldStats.getGold() < gold ) {
							Painter.showTip( I18n.translate( 2098 , "di_黄金不足" , null ) );
						}
						else {
							int failRate = SoundCleaner.getFailChance( itemId , true );
							String message;
							// Below level 20 the failure text is about losing a level, and from 20
							// on it is about destruction. A fail rate of 0 picks the no-loss text.
							if( lev < 20 ) {
								if( failRate > 0 ) {
									message = I18n.translate( 1333 , "re_提示几率掉级" , new String[][] {
											{ "数量" , failRate + "" } , { "数量1" , gold + "" } } );
									Painter.showTip( message , 0 );
								}
								else {
									message = I18n.translate( 1334 , "re_提示金不掉级" , new String[][] {
											{ "数量" , gold + "" } } );
									Painter.showTip( message , 0 );
								}
							}
							else if( failRate > 0 ) {
								message = I18n.translate( 1335 , "re_提示几率损毁" , new String[][] {
										{ "数量" , failRate + "" } , { "数量1" , gold + "" } } );
								Painter.showTip( message , 0 );
							}
							else {
								message = I18n.translate( 1336 , "re_提示金不损毁" , new String[][] {
										{ "数量" , gold + "" } } );
								Painter.showTip( message , 0 );
							}

							// Mode 6 waits for confirmation. Only action 0 there sends the type 1
							// request.
							dragMode = 6;
							toggleStronger( 1 );
						}
					}
					else if( hover == 2 ) {
						String helpText;
						AlertScreen.show( helpText = I18n.translate( 1359 , "di_说明强化" , null ) );
						dragMode = 4;
					}
					else if( hover == 3 ) {
						return 0;
					}
				}
				else if( pressMode == 1 ) {
					layoutPanel();
				}
			}

			return -1;
		}
		else if( dragMode == 3 ) {
			if( ( hover = CityBuildMenu.updateItemMenu() ) == 0 ) {
				dragMode = 2;
			}

			return -1;
		}
		else if( dragMode == 4 ) {
			if( ( hover = AlertScreen.poll() ) == 0 ) {
				dragMode = 2;
				DialogManager.needsRedraw = true;
			}

			return -1;
		}
		else if( dragMode == 5 ) {
			if( ( hover = Painter.pollResult() ) == 0 ) {
				short materialId;
				short[] nodeCoords;
				CityBuildMenu.openWithChoices( nodeCoords = findNodeCoords( materialId = SoundCleaner.getCostArr( itemId )[0] ) , 4420 );
				dragMode = 3;
				CityBuildMenu.pollState();
			}
			else if( hover == 1 ) {
				dragMode = 2;
			}

			return -1;
		}
		else if( dragMode == 6 ) {
			if( ( hover = Painter.pollResult() ) == 0 ) {
// 特殊强化
				sendGeneralEquipLevelup( ownerId , itemId , 1 );
				Painter.showError( I18n.translate( 1833 , "di_提示特殊强化中" , null ) );
				dragMode = 2;
			}
			else if( hover == 1 ) {
				dragMode = 2;
			}

			return -1;
		}
		else {
			if( dragMode == 7 ) {
				// A poll result of 0 resets the build menu to tab 2, mode 4, and closes this
				// panel.
				if( ( hover = EffectReset.poll() ) == 0 ) {
					CityBuildMenu.reset();
					CityBuildMenu.setTab( 2 );
					CityBuildMenu.mode = 4;
					int index = 0;
					infopanelState = 0;
					layoutPanel();
					refreshLabel( 3 );
					DialogManager.needsRedraw = true;
					return 0;
				}
			}
			else if( dragMode == 8 ) {
				MallScreen.runFrame();
			}

			return -1;
		}
	}

	public static void draw() {
		if( dragMode == 0 ) {
			Painter.drawPanel( 4 , ChatModule.getBounds( "equippop" )[0] - 5 , ChatModule
					.getBounds( "equippop" )[1] - 5 , ChatModule.getBounds( "equippop" )[2] + 10 , ChatModule
					.getBounds( "equippop" )[3] + 10 );
			ChatModule.setVisible( "equippop" , true , false );
		}
		else {
			if( dragMode == 1 ) {
				DialogManager.show( ( short ) 2653 );
				String menuName = "equip_store";
				int x = Painter.originX + 5;
				int y = Painter.contentY + 5;
				Painter.drawPanel( 5 , x , y , panelWidth , panelHeight );
				if( CityIndex.getLength( menuName ) <= 0 ) {
					Painter.drawText( I18n.translate( 1304 , "di_没有对比" , null ) , x + 5 , y + 5 , 0 , 13421772 );
				}
				else {
					int cursor = CityIndex.getCursor( menuName );
					short icon;
					int iconW = SpriteSheet.getWidth( icon = Painter.getIcon( SoundCleaner.getIcon( candidates[cursor] ) , 0 ) , 0 );
					int iconH = SpriteSheet.getHeight( icon , 0 );
					SpriteSheet.draw( icon , x + 5 , y + ( panelHeight - iconH ) / 2 , 0 );
					String equipName = SoundCleaner.getName( candidates[cursor] );
					int strongLevel = SoundCleaner.getStrong( candidates[cursor] );
					int strongName = SoundCleaner.getRank( candidates[cursor] );
					String diff = SoundCleaner.getShort( candidates[cursor] );
					String desc = SoundCleaner.getSuffix( candidates[cursor] );
					String compareText;
					if( itemId > 0L ) {
						int diffToThis;
						// A negative delta is shown with "↑", and zero or positive with "↓",
						// always as the absolute value. Without an equipped item, the candidate's
						// base value is shown instead.
						if( ( diffToThis = SoundCleaner.getDelta( itemId , candidates[cursor] ) ) < 0 ) {
							compareText = diff + "↑" + MathUtils.absValue( diffToThis );
						}
						else {
							compareText = diff + "↓" + MathUtils.absValue( diffToThis );
						}
					}
					else {
						compareText = diff + "↑" + SoundCleaner.getBase( candidates[cursor] );
					}

					int typeIndex;
					// The type index is clamped to the typeNames range and then taken modulo the
					// four-entry colour table.
					if( ( typeIndex = SoundCleaner.getTypeIndex( candidates[cursor] ) ) < 0 ) {
						typeIndex = 0;
					}

					if( typeIndex >= SoundCleaner.typeNames.length ) {
						typeIndex = SoundCleaner.typeNames.length - 1;
					}

					int[] intValues = new int[] { 14013395 , 2342629 , 2420745 , 16776960 };
					Painter.drawText( equipName + "+" + strongLevel + "(" + I18n.translate( 2267 , "re_等级" , new String[][] { { "等级" , "" + strongName } } ) + desc + ")" , x + 10 + iconW , y + 5 , 0 , intValues[typeIndex % 4] );
					ConfigLoader.drawWrapped( compareText , x + 10 + iconW , y + 5 + lineHeight , x + 10 + iconW , y , panelWidth - iconW - 10 , panelHeight );
				}

				int listY = y + ( panelHeight + 5 );
				ChatModule.setVisible( menuName , compareState == 1 , false );
				short listW = CityIndex.getLayout( menuName )[2];
				short listH = CityIndex.getLayout( menuName )[3];
				if( CityIndex.getLength( menuName ) > 0 ) {
					Painter.drawPanel( 5 , x , listY , panelWidth , listHeight );
					CityIndex.drawList( menuName , x + listW - 10 , listY + 3 , listH );
					// A row is drawn only when its scrolled position falls between -scrollOffset
					// and listH. The division is guarded by the length check above.
					int scrollOffset = CityIndex.getLayout( menuName )[5] / CityIndex.getLength( menuName ) - 3;
					short scrollState = CityIndex.getLayout( menuName )[4];
					// The values read here are passed back to drawBar after the rows, once the
					// list drawing is done.
					int[] colors = ConfigLoader.getBarColors();
					short listTop = CityIndex.getLayout( menuName )[1];
					x += 5;
					ConfigLoader.drawBar( x , listTop - 3 , listW , listH );

					// 只绘制可见区域内的装备行
					for( int row = 0 ; row < CityIndex.getLength( menuName ) ; row++ ) {
						int absY;
						if( ( absY = CityIndex.getRowValue( menuName , row ) ) + scrollOffset - scrollState > 0 && absY - scrollState <= listH ) {
							boolean isActive = CityIndex.getCursor( menuName ) == row && compareState == 0;
							if( isActive ) {
								Painter.drawItemBox( x , listTop + absY - scrollState - 3 , 12 , listW - 20 , "" , false );
							}

							String rowName = SoundCleaner.getName( candidates[row] );
							int rowLevel = SoundCleaner.getStrong( candidates[row] );
							int rowRank = SoundCleaner.getRank( candidates[row] );
							String rowDesc = SoundCleaner.getSuffix( candidates[row] );
							int rowType;
							if( ( rowType = SoundCleaner.getTypeIndex( candidates[row] ) ) < 0 ) {
								rowType = 0;
							}

							if( rowType >= SoundCleaner.typeNames.length ) {
								rowType = SoundCleaner.typeNames.length - 1;
							}

							int[] rowColors = new int[] { 14013395 , 2342629 , 2420745 , 16776960 };
							Painter.drawText( rowName + "+" + rowLevel + "(" + rowRank + I18n.translate( 1586 , "di_级" , null ) + rowDesc + ")" , x , listTop + absY - scrollState , 0 , rowColors[rowType % 4] );
							DialogManager.tick();
						}
					}

					ConfigLoader.drawBar( colors[0] , colors[1] , colors[2] , colors[3] );
				}
				else {
					Painter.drawPanel( 5 , x , listY , panelWidth , listHeight );
					Painter.drawText( I18n.translate( 1305 , "di_仓库没装" , null ) , x + 5 , listY + 10 , 8321219 , 0 , 0 );
				}
			}
			else if( dragMode == 2 ) {
				if( hasGeneralId( itemId ) ) {
					Painter.drawPanel( 6 , Painter.originX + 1 , Painter.originY , Painter.width - 2 , 50 );
					Painter.drawHighlight( Painter.originX , Painter.originY , 9 , Painter.width , 2655 , false );
					TabMenu.clearMenu( "equipstronger" );
					ChatModule.setVisible( "equipstronger" , hoverMode == 1 , false );
					if( pressMode == 0 ) {
						drawEquipSummary();
					}
					else if( pressMode == 1 ) {
						Painter.drawPanel( 5 , buttonBounds[0] , buttonBounds[1] , panelWidth , panelHeight );
						int textX = buttonBounds[0] + 5;
						int textY = buttonBounds[1] + 5;
						short[] cost;
						String goodsName = GoodsTable.getGoodsName( ( cost = SoundCleaner.getCostArr( itemId ) )[0] );
						long owned;
						int color = ( owned = ExtraDataReader.readValue( cost[0] ) ) >= cost[1] ? 3328089 : 15204202;
						Painter.drawText( I18n.translate( 1306 , "di_强化材料" , null ) , textX , textY + 5 , 0 , 6280918 );
						Painter.drawItemBox( spriteIds[0] , spriteIds[1] , 12 , spriteIds[2] , "" , hoverMode == 0 );
						String costLine = goodsName + " " + owned + "/" + cost[1];
						Painter.drawText( costLine , spriteIds[0] + 5 , spriteIds[1] + ( spriteIds[3] - lineHeight ) / 2 , 0 , hoverMode == 0 ? color : 8321219 );
						int effectY = textY + ( lineHeight + Painter.textHeight( 12 ) + 20 );

						int strongRate;
						// The chance is in hundredths of a percent: 1234 shows "12.34%", 1205
						// shows "12.05%", and 1200 shows "12%".
						int ratePercent = ( strongRate = SoundCleaner.getChance( itemId ) ) / 100;
						int rateFraction = strongRate % 100;
						String rateText = ratePercent + "." + ( rateFraction < 10 ? "0" : "" ) + rateFraction + "%";
						if( rateFraction <= 0 ) rateText = ratePercent + "%";
						Painter.drawText( I18n.translate( 1307 , "di_强化效果" , null ) + SoundCleaner.getEffectName( itemId ) + "↑" + SoundCleaner.getEffectNext( itemId ) , textX , effectY , 0 , 13421772 );
						int rateY = effectY + lineHeight;
						Painter.drawText( I18n.translate( 1308 , "di_强化成功率" , null ) + rateText , textX , rateY , 0 , 13421772 );
						// The failure line appears only from level 10, and its label switches at
						// level 20, matching the special-strengthen prompts.
						if( SoundCleaner.getFailChance( itemId , false ) > 0 && SoundCleaner.getStrong( itemId ) >= 10 ) {
							String failLabel = I18n.translate( 1309 , "di_失败掉级率" , null );
							if( SoundCleaner.getStrong( itemId ) >= 20 ) {
								failLabel = I18n.translate( 1310 , "di_失败损毁率" , null );
							}
							Painter.drawText( failLabel + SoundCleaner.getFailChance( itemId , false ) + "%" , textX , rateY + lineHeight , 0 , 13421772 );
						}
					}
				}
			}
			else if( dragMode == 3 ) {
				CityBuildMenu.drawItemMenu();
			}
			else if( dragMode == 3 ) {
				CityBuildMenu.drawItemMenu();
			}
			else if( dragMode == 4 ) {
				AlertScreen.show( null , ( short ) 2659 );
			}
			else if( dragMode == 5 ) {
				Painter.flush();
			}
			else if( dragMode == 6 ) {
				Painter.flush();
			}
			else if( dragMode == 7 ) {
				EffectReset.render();
			}
			else if( dragMode == 8 ) {
				MallScreen.paint();
			}
		}

	}

	/**
	 * Type 0, the empty slot, gets two rows and type 1 gets four, each textHeight(7) + 10 high.
	 * With a text height of 14 that is 48 or 96, centred on the screen.
	 */
	private static void showMenu(int type) {
		int h_ = Painter.textHeight(7);
		int h;
		if(type == 0) h = 2 * (h_ + 10);
		else          h = 4 * (h_ + 10);
		int w = rowHeight;
		String name_ = "equippop";
		ChatModule.setVisible("equippop" , true);
		// Buttons and options are added only when openMenu returns 0.
		if( ChatModule.openMenu( name_ , ( screenWidth - w ) / 2 , ( screenHeight - h ) / 2 , w , h ) == 0 ) {
			if( type == 0 ) {
				Widgets.addButton( "equippop_equip" , 8 , 2967 , 2967 , "\u88c5\u5907" , rowHeight );
				Widgets.addButton( "equippop_return" , 8 , 2938 , 2938 , "" , rowHeight );
				ChatModule.addOption( name_ , "equippop_equip" );
				ChatModule.addOption( name_ , "equippop_return" );
			}
			else {
				Widgets.addButton( "equippop_change" , 8 , 2923 , 2923 , "\u66f4\u6362" , rowHeight );
				Widgets.addButton( "equippop_stronger" , 8 , 2965 , 2965 , "\u5f3a\u5316" , rowHeight );
				Widgets.addButton( "equippop_dropoff" , 8 , 2966 , 2966 , "\u5378\u8f7d" , rowHeight );
				Widgets.addButton( "equippop_return" , 8 , 2938 , 2938 , "" , rowHeight );
				ChatModule.addOption( name_ , "equippop_change" );
				ChatModule.addOption( name_ , "equippop_stronger" );
				ChatModule.addOption( name_ , "equippop_dropoff" );
				ChatModule.addOption( name_ , "equippop_return" );
			}
		}
	}

	private static void showEquipStore() {
		String storeKey = "equip_store";
		String[] storeBtnKeys = new String[]{"equipstore_mall", "equipstore_return"};
		panelHeight = 55;
		panelWidth = Painter.areaWidth - 10;
		// The list takes the content height left after the top panel, the button row and 20 pixels
		// of padding.
		listHeight = Painter.contentHeight - 20 - bottomBarHeight - panelHeight;
		ChatModule.resetGroup(storeKey, true);
		Button.create(storeBtnKeys[0], 8, 2658, 2658, "商城", buttonWidth);
		Button.create(storeBtnKeys[1], 8, 2547, 2547, "", buttonWidth);
		// Buttons are positioned only when the group reports 0. The return button is right-aligned
		// 5 pixels from the edge.
		if (ChatModule.prepare(storeKey) == 0) {
			int by = Painter.areaY + Painter.areaHeight - 5 - bottomBarHeight;
			ChatModule.placeButton(storeKey, storeBtnKeys[0], Painter.areaX + 5, by);
			ChatModule.placeButton(storeKey, storeBtnKeys[1], Painter.areaX + Painter.areaWidth - 5 - buttonWidth, by);
		}
		CityIndex.reset(storeKey);
		int itemH = lineHeight;
		// Rows are never shorter than 25 pixels, even when the configured line height is smaller.
		if (itemH < 25) itemH = 25;
		// Rows are added only when the bounds are accepted and candidates is set, with one row per
		// candidate.
		if (CityIndex.setBounds(storeKey, new short[]{(short)(Painter.areaX + 5), (short)(Painter.contentY + 15 + panelHeight), (short)panelWidth, (short)(listHeight - 10)}) == 0 && candidates != null) {
			for (int ai = 0; ai < candidates.length; ai++) {
				CityIndex.addRow(storeKey, itemH);
			}
		}
		compareState = 0;
	}

	/**
	 * If nodeId is not in the table, this returns {0, 0}. If it appears more than once, the last
	 * match wins.
	 */
	private static short[] findNodeCoords(int nodeId) {
		short[] coords = new short[2];
		for (int i = 0; i < buttonSprites.length; i++) {
			if (buttonSprites[i][0] == nodeId) {
				coords[0] = buttonSprites[i][1];
				coords[1] = buttonSprites[i][2];
			}
		}
		return coords;
	}

	private static void enterStronger() {
		int topH = Fonts.getHeight(1876, 0);
		buttonBounds = new short[]{(short)(Painter.areaX + 5), (short)(Painter.contentY + topH + 5), (short)(Painter.areaWidth - 15), (short)(Painter.contentHeight - topH - 10)};
		String strongerKey = "equipstronger";
		panelWidth = Painter.areaWidth - 10;
		panelHeight = buttonBounds[3] - 5 - bottomBarHeight;
		short[][] layers = new short[][]{{2137, 2136}, {2131, 2130}};
		MenuLoader.open("equipstronger");
		MenuLoader.setBounds("equipstronger", new short[]{(short)Painter.areaX, (short)Painter.contentY, (short)Painter.areaWidth, (short)Painter.contentHeight});
		for (int li = 0; li < layers.length; li++) {
			MenuLoader.addLayer("equipstronger", layers[li], "");
		}
		String[] strongerBtnKeys = new String[]{"equipstronger_str", "equipstronger_special", "equipstronger_illu", "equipstronger_return"};
		ChatModule.resetGroup(strongerKey, true);
		Button.create(strongerBtnKeys[0], 8, 2655, 2655, "强化", buttonWidth);
		// The special button is the wide one, using rowHeight as its width.
		Button.create(strongerBtnKeys[1], 8, 2660, 2660, "特殊强化", rowHeight);
		Button.create(strongerBtnKeys[2], 8, 2659, 2659, "说明", buttonWidth);
		Button.create(strongerBtnKeys[3], 8, 2547, 2547, "", buttonWidth);
		if (ChatModule.prepare(strongerKey) == 0) {
			int by = Painter.areaY + Painter.areaHeight - 5 - bottomBarHeight;
			int startX = Painter.areaX + 5;
			// Four buttons share the row: three are buttonWidth wide, the special one is rowHeight
			// wide, and 5 pixels are kept at each edge. With areaWidth 240 and margin 3, gap =
			// (240 - 138 - 66 - 10) / 3 = 8, so the last button ends at 233 because of integer
			// rounding.
			int gap = (Painter.areaWidth - 3 * buttonWidth - rowHeight - 10) / 3;
			ChatModule.placeButton(strongerKey, strongerBtnKeys[0], startX, by);
			ChatModule.placeButton(strongerKey, strongerBtnKeys[1], startX + gap + buttonWidth, by);
			ChatModule.placeButton(strongerKey, strongerBtnKeys[2], startX + gap * 2 + buttonWidth + rowHeight, by);
			ChatModule.placeButton(strongerKey, strongerBtnKeys[3], startX + gap * 3 + 2 * buttonWidth + rowHeight, by);
		}
		// Tab 0 first: the switch to the material tab (toggleStronger picks it) lays out its box, spriteIds.
		pressMode = 0;
		hoverMode = -1;
	}

	public static void toggleStronger(int type) {
		// hoverMode becomes 1 only when nothing is pending, and -1 otherwise.
		if (pendingCount == 0) {
			hoverMode = 1;
		} else {
			int selectedCount = pendingCount;

			hoverMode = -1;
		}
		MenuLoader.setState("equipstronger", 1);
	}

	public static void setStrongerLevel(int level) {
		pendingCount = level;
	}

	/** 判断ID是否在已有列表或所属将领的关联列表中 */
	private static boolean hasGeneralId(long id2) {
		long[] ownedIds;
		// listMode 1 searches the stored ids, and any other mode searches the carried ids.
		if (GeneralView.listMode == 1) {
			ownedIds = SoundCleaner.getStoredIds();
		} else {
			ownedIds = SoundCleaner.getCarriedIds();
		}
		if (ownedIds != null && ownedIds.length > 0) {
			for (int oi = 0; oi < ownedIds.length; oi++) {
				if (ownedIds[oi] == id2) {
					return true;
				}
			}
		}
		// This assignment also overwrites the availableIds field with the owner's linked ids as a
		// side effect.
		if ((availableIds = GeneralRegistry.getLinkedIds(ownerId)) != null && availableIds.length > 0) {
			for (int gi = 0; gi < availableIds.length; gi++) {
				if (availableIds[gi] == id2) {
					return true;
				}
			}
		}
		return false;
	}

	private static void drawEquipSummary() {
		Painter.drawFrame(5, buttonBounds[0], buttonBounds[1], panelWidth, panelHeight);
		int padX = buttonBounds[0] + 5;
		int cy = buttonBounds[1] + 5;
		short ss = Painter.getIconId(SoundCleaner.getIconIndex(itemId), 0);
		int fsh = Fonts.getHeight(ss, 0);
		int fsw = Fonts.getWidth(fsh, 0);
		Fonts.draw(ss, padX, cy, 0);
		String itemName = SoundCleaner.getName(itemId);
		int itemLevel = SoundCleaner.getEnhanceLevel(itemId);
		int itemExp = SoundCleaner.getLevel(itemId);
		String itemVal = SoundCleaner.getDescription(itemId);
		cy += fsw;
		String maxLv = SoundCleaner.getQualityName(itemId);
		int sc = SoundCleaner.getStarCount(itemId);
		String scText = "★";
		// scText already starts with one star, so a count of sc gives sc + 1 stars. For example, 2
		// gives three stars, and 0 or less gives one.
		if (sc > 0) {
			for (int i = 0; i < sc; i++) {
				scText = new StringBuffer().append(scText).append("★").toString();
			}
		}
		int qi = SoundCleaner.getStarCount(itemId);
		// The index is clamped to the qualityLevels range first, and then taken modulo 4 so it
		// always picks one of the four colours below.
		if (qi < 0) qi = 0;
		if (qi >= SoundCleaner.qualityLevels.length) qi = SoundCleaner.qualityLevels.length - 1;
		int[] qc = new int[]{0xD5D3D3, 0x23BEE5, 0x24F009, 0xFFFF00};
		Painter.drawString(new StringBuffer().append(itemName).append("+").append(itemLevel).append("(").append(I18n.translate(2267, "re_等级", new String[][]{{"等级", new StringBuffer().append("").append(itemExp).toString()}})).append(")").toString(), padX, cy, 0, qc[qi % 4]);
		Painter.drawString(itemVal, padX, cy + lineHeight, 0, qc[qi % 4]);
		Painter.drawString(new StringBuffer().append(I18n.translate(1813, "di_标题品质", null)).append(":").append(scText).append("(").append(maxLv).append(")").toString(), padX, cy + 2 * lineHeight, 0, qc[qi % 4]);
	}

	private static void openSkillDetail() {
		short nodeId;
		short[] coords = findNodeCoords(nodeId = SoundCleaner.getSlotInfo(itemId)[0]);
		CityBuildMenu.openWithChoices(coords, 4420);
		dragMode = 3;
		CityBuildMenu.pollState();
	}

	private static void refreshSkillTab() {
		// The request is sent only while listOpen is false, so repeated refreshes send it at most
		// once. Until the reply arrives, five -1 levels stand in, which keeps the five-row list
		// drawable.
		if ((spriteIds = GeneralRegistry.getSkillLevels(generalIds[selectedIndex2])) == null && !listOpen) {
			listOpen = true;
			long reqId = generalIds[selectedIndex2];
			String reqKey = "reqGeneralSkillInfo";
			BinaryStore.begin(reqKey);
			BinaryStore.writeLong(reqKey, reqId);
			byte[] reqData = BinaryStore.toBytes(reqKey);
			BinaryStore.release(reqKey);
			NetSender.send((short)4704, reqData);
			spriteIds = new short[]{-1, -1, -1, -1, -1};
		}
		String skillKey = "skilltab";
		CityIndex.reset(skillKey);
		if (CityIndex.setBounds(skillKey, new short[]{contentRect[0], contentRect[1], (short)(contentRect[2] - 5), contentRect[3]}) == 0) {
			for (int i = 0; i < 5; i++) {
				CityIndex.addRow(skillKey, 60);
			}
		}
	}

    public static void setTrainMode(byte mode) {
        spriteMode = mode;
        
    }

    /**
     * The state flags and the modal lock are cleared before the result byte is read, so every
     * outcome starts unlocked. Only the -2 branch locks the screen again and waits for a confirm.
     */
    public static void onTrainResult(String key) {
        Painter.setModal(false);
        awaitingConfirm = false;
        confirmSent = false;
        byte result;
        // Only codes 0, 1 and 2 finish reading the reply and apply it to the registry. Negative
        // codes just show a message and leave the rest of the payload unread.
        if ((result = BinaryStore.readByte(key)) == 0) {
            Inventory.readData(key);
            GeneralRegistry.applyResponse(0, key);
            growUpCount = 1;
            Painter.showMessage(I18n.translate(2430, "di_培养失败", null));
        } else if (result == 1) {
            Inventory.readData(key);
            GeneralRegistry.applyResponse(0, key);
            growUpCount = 1;
            Painter.showMessage(I18n.translate(2431, "di_培养成功", null));
        } else if (result == 2) {
            Inventory.readData(key);
            GeneralRegistry.applyResponse(0, key);
            growUpCount = 1;
            Painter.showMessage(new StringBuffer().append(I18n.translate(2432, "di_批量培养成功", null)).append(GeneralRegistry.describe(activeSlot, GeneralRegistry.indexOf(activeSlot, generalIds[selectedIndex2]))).toString());
        } else if (result == -1) {
            Painter.showMessage(I18n.translate(314, "di_提示其他错误", null));
        } else if (result == -2) {
            Painter.setModal(true);
            Painter.showDialog(I18n.translate(2433, "di_确认前往商城购买将神魂", null), 0);
            awaitingConfirm = true;
        } else if (result == -3) {
            Painter.showMessage(I18n.translate(2426, "di_将领成长值已满", null));
        } else if (result == -4) {
            Painter.showMessage(I18n.translate(2434, "di_将领非培养状态", null));
        } else if (result == -5) {
            Painter.showMessage(I18n.translate(68, "di_提示未开放", null));
        } else {
            Painter.showMessage(I18n.translate(314, "di_提示其他错误", null));
        }
    }

	private static void showSkillBookMenu() {
		// With no books, colorMode stays 0 and only a dialog is shown. handleSkillLearn then waits
		// for that dialog instead of the list.
		if ((colorIcons = ExtraDataReader.getItemsOfType(6)).length <= 0) {
			colorMode = 0;
		} else {
			colorMode = 2;
		}
		if (colorMode == 0) {
			Painter.showDialog(I18n.translate(1337, "di_提示无技能书", null), 0);
			return;
		}
		if (colorMode == 2) {
			// The previous selection is read before the list is reset and rebuilt. It is then
			// restored, and it is clamped to the last row if the new list is shorter.
			int savedPage = CityIndex.getSelected("skillbook");
			colorKey = I18n.translate(1360, "di_说明技能书", null);
			String bookKey = "skillbook";
			String[] bookBtnKeys = new String[]{"skillbook_mall", "skillbook_return"};
			panelWidth = Painter.areaWidth - 10;
			panelHeight = Painter.getTextHeight(colorKey, panelWidth - 10) + 10;
			ChatModule.resetGroup(bookKey, true);
			Button.create(bookBtnKeys[0], 8, 2658, 2658, "商城", buttonWidth);
			Button.create(bookBtnKeys[1], 8, 2547, 2547, "返回", buttonWidth);
			if (ChatModule.prepare(bookKey) == 0) {
				int by = Painter.areaY + Painter.areaHeight - 5 - bottomBarHeight;
				ChatModule.placeButton(bookKey, bookBtnKeys[0], Painter.areaX + 5, by);
				ChatModule.placeButton(bookKey, bookBtnKeys[1], Painter.areaX + Painter.areaWidth - 5 - buttonWidth, by);
			}
			CityIndex.reset(bookKey);
			// The list height leaves room for the description panel and the button row under it.
			// One row is added per book, each lineHeight + 6 high.
			if (CityIndex.setBounds(bookKey, new short[]{(short)(Painter.areaX + 5), (short)(Painter.contentY + 10), (short)(Painter.areaWidth - 15), (short)(Painter.contentHeight - 20 - panelHeight - bottomBarHeight - 10)}) == 0 && colorIcons != null) {
				for (int ci = 0; ci < colorIcons.length; ci++) {
					CityIndex.addRow(bookKey, lineHeight + 6);
				}
			}
			colorState = 0;
			int restorePage = savedPage;
			if (savedPage > 0) {
				if (CityIndex.getRowCount("skillbook") <= restorePage) {
					CityIndex.setSelected("skillbook", CityIndex.getRowCount("skillbook") - 1);
				} else {
					CityIndex.setSelected("skillbook", restorePage);
				}
			}
		}
	}

	/**
	 * This returns 0 when the panel should close and -1 to keep it open. colorMode 0 is the
	 * no-books dialog, 2 is the book list, and 4 is the learn confirmation.
	 */
	private static int handleSkillLearn() {
		if (colorMode == 0) {
			int bCases;
			if ((bCases = Painter.getDialogResult()) == 0) {
				return 0;
			}
			if (bCases == 1) return 0;
		} else if (colorMode == 2) {
			String bookKey = "skillbook";
			int which = 0;
			int hit;
			if ((hit = Painter.pollCommand()) == 0) {
				// These two keys move focus to the first or last button of the row, and they
				// switch colorState to 1, which is the button-row focus.
				if (Input.isPressed(131072)) {
					colorState = 1;
					Painter.resetPointer();
					ChatModule.setFocus(bookKey, 0);
					Input.clear();
					return -1;
				}
				if (Input.isPressed(262144)) {
					colorState = 1;
					Painter.resetPointer();
					ChatModule.setFocus(bookKey, ChatModule.getButtonCount(bookKey) - 1);
					Input.clear();
					return -1;
				}
				if (ChatModule.getFocusIndex(bookKey) == 0) {
					if (Input.isPressed(1) || Input.isHeld(1)) {
						if (colorState == 1) {
							colorState = 0;
							Input.clear();
							return -1;
						}
					}
				}
				String ext;
				// An event ending in "2" activates the focused button, and one ending in "1" moves
				// focus from the list to the buttons.
				if ((ext = ChatModule.pollEvent(bookKey, 3)).endsWith("2")) {
					which = 1;
					Input.clear();
				} else if (ext.endsWith("1")) {
					colorState = 1;
					Input.clear();
					return -1;
				}
				int cursor = CityIndex.handleInput(bookKey, colorState == 0 ? 3 : 2);
				if (CityIndex.getRowCount(bookKey) > 0 || colorState != 0) {
					// A cursor equal to the row count means the list was left downwards, so focus
					// goes to the buttons. A cursor of 10000 or more counts as choosing the
					// current row.
					if (cursor == CityIndex.getRowCount(bookKey) && colorState == 0) {
						colorState = 1;
						Input.clear();
					} else if (cursor <= -100) {
						colorState = 0;
					} else if (cursor >= 10000) {
						colorState = 0;
						which = 1;
					}
				}
			}
			// The code continues only when pollCommand returned 2 or an activation was recorded
			// above. Every other frame stays on this screen.
			if (hit != 2 && which == 0) return -1;
			if (colorState == 0) {
				int iconIdx = CityIndex.getSelected(bookKey);
				// Rows were added one per entry of colorIcons, so the selected row index is also
				// the icon index.
				short icon = colorIcons[iconIdx];
				long genId = generalIds[selectedIndex2];
				short idx = icon;
				colorDirty = false;
				// colorTime holds the general id and colorIndex holds the book id, ready for the
				// request sent after confirmation.
				colorTime = genId;
				colorIndex = idx;
				colorCount = GoodsTable.getLevel(idx);
				colorMode = 4;
				String checkKey = "skillcheck";
				String[] checkBtnKeys = new String[]{"skillcheck_learn", "skillcheck_return"};
				panelWidth = Painter.areaWidth - 10;
				panelHeight = Painter.contentHeight - 15 - bottomBarHeight;
				ChatModule.resetGroup(checkKey, true);
				Button.create(checkBtnKeys[0], 8, -1, -1, I18n.translate(1364, "di_按钮学习", null), buttonWidth);
				Button.create(checkBtnKeys[1], 8, 2547, 2547, "返回", buttonWidth);
				if (ChatModule.prepare(checkKey) == 0) {
					int by = Painter.areaY + Painter.areaHeight - 5 - bottomBarHeight;
					ChatModule.placeButton(checkKey, checkBtnKeys[0], Painter.areaX + 5, by);
					ChatModule.placeButton(checkKey, checkBtnKeys[1], Painter.areaX + Painter.areaWidth - 5 - buttonWidth, by);
				}
			} else if (colorState == 1) {
				byte hitKey;
				if ((hitKey = ChatModule.getFocusIndex(bookKey)) == 0) {
					Painter.showMessage(I18n.translate(68, "di_提示未开放", null));
				} else if (hitKey == 1) {
					colorKey = null;
					ChatModule.resetGroup(bookKey, true);
					return 0;
				}
			}
		} else if (colorMode == 4) {
			int result;
			// colorDirty is set once the confirm dialog is shown. After that, input goes to the
			// dialog rather than to the buttons.
			if (!colorDirty) {
				String checkKey = "skillcheck";
				if (Input.isPressed(131072)) {
					Painter.resetPointer();
					ChatModule.setFocus(checkKey, 0);
					Input.clear();
					return -1;
				}
				if (Input.isPressed(262144)) {
					Painter.resetPointer();
					ChatModule.setFocus(checkKey, ChatModule.getButtonCount(checkKey) - 1);
					Input.clear();
					return -1;
				}
				String ext;
				if ((ext = ChatModule.pollEvent(checkKey, 3)).endsWith("2")) {
					byte key;
					if ((key = ChatModule.getFocusIndex(checkKey)) == 0) {
						colorDirty = true;
						String promptText = I18n.translate(1338, "re_提示用技能书", new String[][]{
							{"技能名", GoodsTable.getName(colorIndex)}
						});
						Painter.showDialog(promptText, 0);
						result = -1;
					} else if (key == 1) {
						ChatModule.resetGroup(checkKey, true);
						result = 0;
					} else {
						result = -1;
					}
				} else {
					result = -1;
				}
			} else {
				int keyHit;
				if ((keyHit = Painter.getDialogResult()) == 0) {
					long genId = colorTime;
					int idx = colorIndex;
					long genSend = genId;
					int flags = 0;
					String sendKey = "reqGeneralSkillCtrl";
					BinaryStore.begin(sendKey);
					// The request body is an operation byte 0, then the general id as a long, then
					// the book id as a short.
					BinaryStore.writeByte(sendKey, (byte)0);
					BinaryStore.writeLong(sendKey, genSend);
					BinaryStore.writeShort(sendKey, (short)idx);
					byte[] sendData = BinaryStore.toBytes(sendKey);
					BinaryStore.release(sendKey);
					NetSender.send((short)4706, sendData);
					Painter.showWaiting(I18n.translate(1355, "di_联网学习技能", null));
					result = 1;
				} else {
					if (keyHit == 1) {
						colorDirty = false;
					}
					result = -1;
				}
			}
			// Both a sent request and the return button rebuild the book list, so the screen goes
			// back to colorMode 2, or to 0 if no books remain.
			if (result >= 0) {
				showSkillBookMenu();
			}
		}
		return -1;
	}

	private static void drawSkillBook() {
		String bookKey = "skillbook";
		MenuLoader.draw(I18n.translate(1355, "di_联网学习技能", null));
		ChatModule.drawGroup(bookKey, colorState == 1, true);
		short bx = CityIndex.getBounds(bookKey)[0];
		short by = CityIndex.getBounds(bookKey)[1];
		short bw = CityIndex.getBounds(bookKey)[2];
		short bh = CityIndex.getBounds(bookKey)[3];
		if (CityIndex.getRowCount(bookKey) <= 0) {
			Painter.drawFrame(5, bx, by - 5, panelWidth, bh + 10);
			Painter.drawText(I18n.translate(1316, "di_没有技能", null), bx + 5, by + 10, 0x7EF8C3, 0, 0);
		} else {
			Painter.drawFrame(5, bx, by - 5, panelWidth, bh + 10);
			CityIndex.drawScrollBar(bookKey, bx + bw, by, bh);
			// Row height is the total content height divided evenly by the row count, minus 3. The
			// else branch guarantees that count is above zero.
			int idxH = CityIndex.getBounds(bookKey)[5] / CityIndex.getRowCount(bookKey) - 3;
			short offset = CityIndex.getBounds(bookKey)[4];
			int[] save = ConfigLoader.saveClip();
			ConfigLoader.setClip(bx, by - 3, bw, bh);
			for (int idx = 0; idx < CityIndex.getRowCount(bookKey); idx++) {
				int relY;
				// Rows entirely above or below the visible window are skipped. The clip, saved
				// above, is restored after the loop.
				if ((relY = CityIndex.getRowY(bookKey, idx)) + idxH - offset <= 0) continue;
				if (relY - offset > bh) continue;
				int selected = CityIndex.getSelected(bookKey) == idx && colorState == 0 ? 1 : 0;
				int ty = by - offset + relY;
				Painter.drawDivider(bx + 5, ty + idxH, 10, bw - 10, "", false);
				int tw = Fonts.getWidth(2127, 0);
				Fonts.draw(2127, bx + 5, ty + (idxH - Fonts.getHeight(2127, 0)) / 2, 0);
				String txt;
				Painter.drawString(txt = new StringBuffer().append(GoodsTable.getName(colorIcons[idx])).append(" x ").append(ExtraDataReader.getCount((long)colorIcons[idx])).toString(), bx + 10 + tw, ty + 3, 0, 0x7EF8C3);
				if (selected != 0) {
					// The selection frame extends 2 pixels beyond each side of the row and 3
					// pixels above it.
					Painter.drawFrame(3, bx - 2, by + relY - 3 - offset, bw + 4, idxH + 6);
				}
			}
			ConfigLoader.setClip(save[0], save[1], save[2], save[3]);
		}
		int descY = by + (bh + 10);
		Painter.drawFrame(5, bx, descY, panelWidth, panelHeight);
		ConfigLoader.drawWrappedText(colorKey, bx + 5, descY + 5, bx + 5, descY, panelWidth - 10, panelHeight);
	}

        private static void showGeneralList() {
            ChatModule.resetGroup(drawListKey, false);
            ProgressBarRegistry.clear(drawListKey);
            int w1 = 40 + 2 * textGap;
            int w2 = 80 + 2 * textGap;
            int h = Painter.getButtonHeight(8);
            int sy = Painter.areaY + 10 + Fonts.getHeight(2933, 0);
            // The list fills the space from the title down to the bottom button row, keeping two
            // more button heights free for the input row below it.
            int listH = Painter.areaY + Painter.areaHeight - 2 - h - 20 - sy - h * 2;
            // cmdRectC is centred in the gap between the right edge of cmdRectD and the spot one
            // wide button left of cmdRectB. With areaX 0, areaWidth 240 and margin 3 (w1 46, w2
            // 86), x = (91 + 103) / 2 = 97, so it spans 97 to 183 and leaves 6 pixels on each
            // side.
            cmdRectC = new int[]{(Painter.areaX + 5 + w2 + Painter.areaX + Painter.areaWidth - w1 - 5 - w2) / 2, Painter.areaY + Painter.areaHeight - 2 - h - 5, w2, h};
            cmdRectD = new int[]{Painter.areaX + 5, Painter.areaY + Painter.areaHeight - 2 - h - 5, w2, h};
            cmdRectB = new int[]{Painter.areaX + Painter.areaWidth - w1 - 5, Painter.areaY + Painter.areaHeight - 2 - h - 5, w1, h};
            // cmdRectA sits at the right, just under the list. The input box placed at areaX
            // shares its row.
            cmdRectA = new int[]{Painter.areaX + Painter.areaWidth - w1 - 5, sy + listH + 8, w1, h};
            short listRectA = (short)(Painter.areaX + 5);
            short listRectB = (short)(sy + 5);
            short listRectC = (short)(Display.getWidth() - 10 - 2 * Painter.areaX);
            short listRectD = (short)listH;
            // This local array shadows the listRect field, so the field is not changed here.
            short[] listRect = new short[]{listRectA, listRectB, listRectC, listRectD};
            ProgressBarRegistry.setBounds(listDrawKey, listRect);
            int pw = Painter.getTextHeight(listTitle, panelWidth - 15);
            ProgressBarRegistry.setContentSize(listDrawKey, listRect[2], pw);
            ChatModule.prepare(drawListKey);
            int half = Painter.areaWidth - 10 - w2 - 5;
            int r = 2 * ConfigLoader.getLineHeight() + 5;
            Button.createInput(inputKeys[0], half, r);
            ChatModule.placeButton(drawListKey, inputKeys[0], Painter.areaX, cmdRectA[1]);
            Button.create("cmd", 8, cmdIds[0], cmdIds[0], null, cmdRectA[2]);
            ChatModule.placeButton(drawListKey, "cmd", cmdRectA[0], cmdRectA[1]);
            Button.create("cmd1", 8, cmdIds[1], cmdIds[1], null, cmdRectD[2]);
            ChatModule.placeButton(drawListKey, "cmd1", cmdRectD[0], cmdRectD[1]);
            Button.create("cmd2", 8, cmdIds[2], cmdIds[2], null, cmdRectC[2]);
            ChatModule.placeButton(drawListKey, "cmd2", cmdRectC[0], cmdRectC[1]);
            Button.create("cmd3", 8, cmdIds[3], cmdIds[3], null, cmdRectB[2]);
            ChatModule.placeButton(drawListKey, "cmd3", cmdRectB[0], cmdRectB[1]);
            searchButtonIndex = 1;
            searchFocus = 1;
        }

    private static void showFamousDetailList() {
        // The button is 40 pixels plus a gap on each side. With textGap 4 it is 48 wide.
        int buttonWidth = 40 + 2 * textGap;
        int buttonHeight = Painter.barHeight(8);
        // The return button is anchored to the panel's bottom-right corner, 5 pixels from the
        // right edge and 2 pixels above the bottom.
        detailBackRect = new int[] {
                Painter.panelX + Painter.panelWidth - buttonWidth - 5, Painter.panelY + Painter.panelHeight - 2 - buttonHeight, buttonWidth, buttonHeight
        };
        detailFocus = 0;
        int count = detailRowCount;
        int barHeight = Painter.barHeight(8);
        // The old list is removed first, so create returns 0 and the rows are rebuilt with the
        // current registerCount and itemHeight instead of keeping a stale row count.
        ListWidget.remove(registerListKey);
        // Each row is three text lines tall, but never less than 60 pixels.
        itemHeight = 3 * TextMetrics.lineHeight();
        if (itemHeight < 60)
            itemHeight = 60;
        // The area is x, y, width, height. The height leaves room for the bottom bar plus 15-pixel
        // margins above and below it.
        short[] area = {
                (short) (Painter.panelX + 5), (short) (Painter.contentTop + 5), (short) (Painter.panelWidth - 15), (short) (Painter.contentHeight - 15 - barHeight - 15)
        };
        // rows are only added when the list was newly created
        if (ListWidget.create(registerListKey, area) == 0) {
            for (int i = 0; i < count; i++)
                ListWidget.addItem(registerListKey, itemHeight);
        }
        if (count > 0) {
            ListWidget.select(registerListKey, 0);
        } else {
            // With no rows there is nothing to select, so focus moves to the return button (focus
            // 1).
            detailFocus = 1;
        }
        listPick = 0;
    }

    private static void drawRegisterList() {
        Screen.drawTitle((short) 2909);
        int barHeight = Painter.barHeight(8);
        int left = Painter.panelX + 10;
        int rowHeight = itemHeight;
        int listHeight = Painter.panelY + Painter.panelHeight - 2 - barHeight - barHeight - Painter.contentTop - 5;
        if (ListWidget.size(registerListKey) <= 0) {
            Screen.restoreGraphics();
            Painter.drawFrame(5, left - 5, Painter.contentTop + 5, Display.width() - 2 * Painter.panelX - 10, listHeight);
            Painter.drawPlainText(Strings.get(1326, "di_\u65e0\u753b\u518c", null), left, Painter.contentTop + 10, 0xcccccc, 0, 0);
        } else {
            // bounds is read as [2] width, [3] visible height, [4] scroll offset and [5] total
            // content height. Dividing [5] by the row count gives the per-row height used in the
            // visibility test.
            int rowWidth = ListWidget.bounds(registerListKey)[2] - 10;
            // top is shifted up by the scroll offset, so adding each row's itemY places the row on
            // screen.
            int top = Painter.contentTop + 10 - ListWidget.bounds(registerListKey)[4];
            Screen.restoreGraphics();
            ListWidget.drawScrollBar(registerListKey, Painter.panelX + Painter.panelWidth - 10, Painter.contentTop + 5, ListWidget.bounds(registerListKey)[3]);
            // The caller's clip is saved and restored after the loop, so rows scrolled past the
            // list area cannot paint over the bottom buttons.
            int[] clip = TextMetrics.getClip();
            TextMetrics.setClip(left - 5, Painter.contentTop + 5 - 3, rowWidth, ListWidget.bounds(registerListKey)[3]);
            for (int index = 0; index < ListWidget.size(registerListKey); index++) {
                int rowOffset = ListWidget.itemY(registerListKey, index);
                // skip rows outside the visible part of the list
                if (rowOffset - ListWidget.bounds(registerListKey)[4] >= ListWidget.bounds(registerListKey)[3] || rowOffset - ListWidget.bounds(registerListKey)[4] + ListWidget.bounds(registerListKey)[5] / ListWidget.size(registerListKey) - 3 <= 0)
                    continue;
                Painter.drawFrame(5, left - 5, top - 5 + rowOffset, rowWidth, rowHeight);
                // The highlight frame is drawn only while focus is on the list (registerFocus 0).
                if (listPick == index && detailFocus == 0)
                    Painter.drawFrame(3, left - 7, top - 8 + rowOffset, rowWidth + 4, rowHeight + 6);
                int rowY = top - 5 + rowOffset;
                int x = left;
                boolean selected = detailFocus == 0 && selectedGeneral == index;
                // generalIcons, generalNames, generalLevels and generalExpiry are indexed by row
                // and must each hold at least registerCount entries.
                short icon = Painter.resolveIcon(rankPageInfo[index], 0);
                int iconHeight = Font2.imageHeight(icon, 0);
                int iconWidth = Font2.imageWidth(icon, 0);
                Font2.drawImage(icon, x, rowY + (rowHeight - iconHeight) / 2, 0);
                long remaining = remainingMillis(famousExpiry[index]);
                // This shift applies only to the text, because the icon has already been drawn at
                // the row's left edge.
                x += 5;
                Painter.drawText((new StringBuilder()).append(famousNames[index]).append("(").append(Strings.get(2267, "re_\u7b49\u7ea7", new String[][] {
                        {
                                "\u7b49\u7ea7", (new StringBuilder()).append("").append(famousKinds[index]).toString()
                        }
                })).append(")").toString(), x + iconWidth + textGap, rowY + (rowHeight - iconHeight) / 2, 0, selected ? 0x7ef8c3 : Screen.textColors[2]);
                String expiryLabel = Strings.get(1327, "di_\u5931\u6548\u65f6\u95f4", null);
                // The marquee key is built from the row index, so each row has its own key.
                // Scrolling is switched on only when the label plus time is wider than the row
                // width minus the icon width minus 20 pixels.
                Label.drawMarquee((new StringBuilder()).append(index).append("retaimtime").toString(), (new StringBuilder()).append(expiryLabel).append(Painter.formatTime(remaining / 1000L)).toString(), x + iconWidth + textGap, rowY + (rowHeight - iconHeight) / 2 + TextMetrics.lineHeight(), rowWidth - iconWidth - 10 - 10, TextMetrics.stringWidth((new StringBuilder()).append(expiryLabel).append(Painter.formatTime(remaining / 1000L)).toString()) > rowWidth - iconWidth - 10 - 10, selected ? Screen.textColors[0] : Screen.textColors[2]);
            }

            TextMetrics.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
        // Focus 1 is the return button.
        Painter.drawIconButton(detailBackRect[0], detailBackRect[1], 8, detailBackRect[2], 2547, detailFocus == 1);
    }

    private static void drawGeneralInfo3() {
        Screen.drawTitle((short) 3123);
        int barHeight = Painter.barHeight(8);
        // The button bar is refreshed before it is drawn.
        DialogStore.refresh(generalInfoKey);
        ButtonBar.draw(generalInfoKey, detailInfoFocus == 1, false);
        int width = Display.width() - 2 * Painter.panelX - 10;
        int left = Painter.panelX + 5;
        // The detail area starts below the header, at panelY + 60 plus two text lines.
        int detailTop = Painter.panelY + 60 + 2 * TextMetrics.lineHeight();
        // contentTop cancels out, so the header height is always 55 pixels (60 - 5).
        int headerHeight = Painter.contentTop + 60 - Painter.contentTop - 5;
        int headerTop = Painter.panelY + 25;
        int detailHeight = Painter.panelY + Painter.panelHeight - 2 - barHeight - barHeight - Painter.contentTop - 60 - 25;
        Painter.drawFrame(5, left, detailTop + 5 + 5, width, detailHeight);
        Painter.drawFrame(5, left, Painter.panelY + 20 + 5, width, Painter.contentTop + 60 - Painter.contentTop - 5);
        // selectedGeneral must be a valid index into the general arrays.
        short icon = Painter.resolveIcon(rankPageInfo[selectedGeneral], 0);
        int iconHeight = Font2.imageHeight(icon, 0);
        int iconWidth = Font2.imageWidth(icon, 0);
        // The icon is centred vertically in the header. A 40-pixel icon in the 55-pixel header is
        // offset by 7.
        Font2.drawImage(icon, left + 5, headerTop + (headerHeight - iconHeight) / 2, 0);
        Painter.drawText((new StringBuilder()).append(famousNames[selectedGeneral]).append("(").append(Strings.get(2267, "re_\u7b49\u7ea7", new String[][] {
                {
                        "\u7b49\u7ea7", (new StringBuilder()).append("").append(famousKinds[selectedGeneral]).toString()
                }
        })).append(")").toString(), left + iconWidth + 10, headerTop + (headerHeight - iconHeight) / 2, 0, 0x7ef8c3);
        Painter.drawText((new StringBuilder()).append(Strings.get(1327, "di_\u5931\u6548\u65f6\u95f4", null)).append(Painter.formatTime(remainingMillis(famousExpiry[selectedGeneral]) / 1000L)).toString(), left + iconWidth + 10, headerTop + (headerHeight - iconHeight) / 2 + TextMetrics.lineHeight(), 0, 0xffffff);
        Screen.restoreGraphics();
        String cityLabel = (new StringBuilder()).append(Strings.get(148, "di_\u57ce\u6c60", null)).append(": ").toString();
        String fiefLabel = (new StringBuilder()).append(Strings.get(1984, "di_\u6807\u9898\u5c01\u5730", null)).append(": ").toString();
        String lordLabel = (new StringBuilder()).append(Strings.get(1969, "di_\u6807\u9898\u541b\u4e3b", null)).append(": ").toString();
        // infoMode 0 shows location, 1 shows statusText and 2 shows the target. Any other value
        // draws nothing below the header.
        if (infoMode == 0) {
            // A fiefId of -1 shows only the placeholder line, so the city, fief and lord fields
            // are not read.
            if (detailTime == -1L) {
                Painter.drawWrappedText(Strings.get(1329, "di_\u65e0\u5f52\u5c5e", null), left + 5, detailTop + 10, left + 5, detailTop, width, detailHeight - 10, 0xffffff, 0);
                return;
            }
            Painter.drawWrappedText((new StringBuilder()).append(cityLabel).append(cityName).append("(").append(FiefNotifier.regionPrefix(cityRegion)).append(cityX).append(",").append(anchorX).append(")").append("\n").append(fiefLabel).append(fiefName).append("\n").append(lordLabel).append(eventDesc).toString(), left + 5, detailTop + 10, left + 5, detailTop, width, detailHeight - 10, 0xffffff, 0);
            return;
        }
        if (infoMode == 1) {
            Painter.drawWrappedText(eventTitle, left + 5, detailTop + 10, left + 5, detailTop, width, detailHeight - 10, 0xffffff, 0);
            return;
        }
        if (infoMode == 2) {
            String text;
            // targetType 0 shows the city with coordinates, 1 adds the target's fief name, and 2
            // uses the resource label. Any other value shows a fixed string with no coordinates.
            if (famousPage == 0) {
                text = (new StringBuilder()).append(cityLabel).append(hintKey).append("(").append(FiefNotifier.regionPrefix(targetRegion)).append(hintX).append(",").append(hintY).append(")").toString();
            } else if (famousPage == 1) {
                text = (new StringBuilder()).append(cityLabel).append(hintKey).append("(").append(FiefNotifier.regionPrefix(targetRegion)).append(hintX).append(",").append(hintY).append(")").append("\n").append(fiefLabel).append(commandKey).toString();
            } else if (famousPage == 2) {
                text = (new StringBuilder()).append(Strings.get(1784, "di_\u6807\u9898\u8d44\u6e90\u70b9", null)).append(": ").append(hintKey).append("(").append(FiefNotifier.regionPrefix(targetRegion)).append(hintX).append(",").append(hintY).append(")").toString();
            } else {
                text = (new StringBuilder()).append(Strings.get(2073, "di_\u51fa\u5f81\u4e2d", null)).append("\uff01").toString();
            }
            Painter.drawWrappedText(text, left + 5, detailTop + 10, left + 5, detailTop, width, detailHeight - 10, 0xffffff, 0);
        }
    }

    private static void setupFamousItemList() {
        // This uses the cached bottom bar height instead of recomputing it.
        int barHeight = bottomBarHeight;
        short[] area = {
                (short) (Painter.panelX + 5), (short) (Painter.contentTop + 5), (short) (Painter.panelWidth - 15), (short) (Painter.contentHeight - 15 - barHeight - 15)
        };
        // Unlike the register list, this list is not removed first. An existing list keeps its old
        // rows, and rows are added only on first creation, using famousCount in mode 0 and
        // otherCount in any other mode. itemHeight must already be set.
        if (ListWidget.create(rankListKey, area) == 0) {
            for (int i = 0; i < (rankRequested == 0 ? generalCount : rankPendingLayout); i++)
                ListWidget.addItem(rankListKey, itemHeight);
        }
    }

    private static void drawFamousItemList() {
        // namesMissing is refreshed on every draw from whether the names have arrived.
        boolean missing = rankNames == null;
        rankBusy = missing;
        Screen.drawTitle((short) 2890);
        int barHeight = Painter.barHeight(8);
        int left = Painter.panelX + 10;
        int rowHeight = itemHeight;
        int listHeight = Painter.contentHeight - 15 - barHeight - 15;
        // The page label reads current/total, for example "2/5". It falls back to "0/0" while
        // names or page data are absent.
        Painter.drawTextButton(pageInputRect[0], pageInputRect[1], 8, pageInputRect[2], !missing && fameHeader != null ? (new StringBuilder()).append(fameHeader[1]).append("/").append(fameHeader[0]).toString() : "0/0", rankFocus == 2);
        if (ListWidget.size(rankListKey) <= 0) {
            Screen.restoreGraphics();
            Painter.drawFrame(5, left - 5, Painter.contentTop + 5, Display.width() - 2 * Painter.panelX - 10, listHeight);
            // With no rows, the placeholder depends on whether names are missing or a request is
            // pending.
            Painter.drawPlainText(!missing && !famousLoading ? Strings.get(1326, "di_\u65e0\u753b\u518c", null) : Strings.get(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null), left, Painter.contentTop + 10, 0xcccccc, 0, 0);
        } else {
            int rowWidth = ListWidget.bounds(rankListKey)[2] - 5;
            int top = Painter.contentTop + 10 - ListWidget.bounds(rankListKey)[4];
            Screen.restoreGraphics();
            ListWidget.drawScrollBar(rankListKey, Painter.panelX + Painter.panelWidth - 10, Painter.contentTop + 5, ListWidget.bounds(rankListKey)[3]);
            int[] clip = TextMetrics.getClip();
            TextMetrics.setClip(left - 5, Painter.contentTop + 5 - 3, rowWidth, ListWidget.bounds(rankListKey)[3]);
            for (int index = 0; index < ListWidget.size(rankListKey); index++) {
                int rowOffset = ListWidget.itemY(rankListKey, index);
                // skip rows outside the visible part of the list
                if (rowOffset - ListWidget.bounds(rankListKey)[4] >= ListWidget.bounds(rankListKey)[3] || rowOffset - ListWidget.bounds(rankListKey)[4] + ListWidget.bounds(rankListKey)[5] / ListWidget.size(rankListKey) - 3 <= 0)
                    continue;
                Painter.drawFrame(5, left - 5, top - 5 + rowOffset, rowWidth, rowHeight);
                if (listPick == index && rankFocus == 4)
                    Painter.drawFrame(3, left - 7, top - 8 + rowOffset, rowWidth + 4, rowHeight + 6);
                int rowY = top - 3 + rowOffset;
                int x = left;
                boolean selected = rankFocus == 4 && rankRow == index;
                // Icon 2126 stands in for every row until the icon array arrives.
                short icon = Painter.resolveIcon(famousPosX != null ? (int) famousPosX[index] : 2126, 0);
                int iconHeight = Font2.imageHeight(icon, 0);
                int iconWidth = Font2.imageWidth(icon, 0);
                int statIconHeight = Font2.imageHeight(2013, 0);
                int statIconWidth = Font2.imageWidth(2013, 0);
                // This centres a stat icon within one text line. A 16-pixel line with a 12-pixel
                // icon gives an offset of 2.
                int statIconOffset = (TextMetrics.lineHeight() - statIconHeight) / 2;
                Font2.drawImage(icon, x, rowY + (rowHeight - iconHeight) / 2, 0);
                x += 5;
                // Rows are numbered from 1. While names or levels are null, each row shows the
                // requesting label instead.
                Painter.drawText((new StringBuilder()).append(index + 1).append(". ").append(rankNames != null && famousLevels != null ? (new StringBuilder()).append(rankNames[index]).append("(").append(Strings.get(2267, "re_\u7b49\u7ea7", new String[][] {
                        {
                                "\u7b49\u7ea7", (new StringBuilder()).append("").append(famousLevels[index]).toString()
                        }
                })).append(")").toString() : Strings.get(219, "di_\u8bf7\u6c42\u4e2d", null)).toString(), x + iconWidth + textGap, rowY + (rowHeight - 2 * TextMetrics.lineHeight()) / 2, 0, selected ? 0x7ef8c3 : Screen.textColors[2]);
                Font2.drawImage(2013, x + iconWidth + textGap, rowY + (rowHeight - 2 * TextMetrics.lineHeight()) / 2 + TextMetrics.lineHeight() + statIconOffset, 0);
                // Stat arrays that are still null display as 0.
                Painter.drawText((new StringBuilder()).append(": ").append(famousAlpha == null ? 0 : (int) famousAlpha[index]).toString(), x + iconWidth + textGap + statIconWidth, rowY + (rowHeight - 2 * TextMetrics.lineHeight()) / 2 + TextMetrics.lineHeight(), 0, selected ? 0xffffff : Screen.textColors[2]);
                // Each x += 5 accumulates, widening the spacing before every following stat group.
                x += 5;
                Font2.drawImage(2012, x + iconWidth + textGap + statIconWidth + TextMetrics.stringWidth((new StringBuilder()).append(": ").append(famousAlpha == null ? 0 : (int) famousAlpha[index]).toString()), rowY + (rowHeight - 2 * TextMetrics.lineHeight()) / 2 + TextMetrics.lineHeight() + statIconOffset, 0);
                Painter.drawText((new StringBuilder()).append(": ").append(yy == null ? 0 : (int) yy[index]).toString(), x + iconWidth + textGap + statIconWidth * 2 + TextMetrics.stringWidth((new StringBuilder()).append(": ").append(yy == null ? 0 : (int) yy[index]).toString()), rowY + (rowHeight - 2 * TextMetrics.lineHeight()) / 2 + TextMetrics.lineHeight(), 0, selected ? 0xffffff : Screen.textColors[2]);
                x += 5;
                Font2.drawImage(2014, x + iconWidth + textGap + statIconWidth * 2 + 2 * TextMetrics.stringWidth((new StringBuilder()).append(": ").append(yy == null ? 0 : (int) yy[index]).toString()), rowY + (rowHeight - 2 * TextMetrics.lineHeight()) / 2 + TextMetrics.lineHeight() + statIconOffset, 0);
                Painter.drawText((new StringBuilder()).append(": ").append(famousPress == null ? 0 : (int) famousPress[index]).toString(), x + iconWidth + textGap + statIconWidth * 3 + 2 * TextMetrics.stringWidth((new StringBuilder()).append(": ").append(famousPress == null ? 0 : (int) famousPress[index]).toString()), rowY + (rowHeight - 2 * TextMetrics.lineHeight()) / 2 + TextMetrics.lineHeight(), 0, selected ? 0xffffff : Screen.textColors[2]);
            }

            TextMetrics.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
        // Focus codes here are 0 return, 1 page up, 2 page label, 3 page down and 4 list.
        Painter.drawIconButton(rankBackRect[0], rankBackRect[1], 8, rankBackRect[2], 2547, rankFocus == 0);
        Painter.drawIconButton(prevPageRect[0], prevPageRect[1], 8, prevPageRect[2], 2612, rankFocus == 1);
        Painter.drawIconButton(nextPageRect[0], nextPageRect[1], 8, nextPageRect[2], 2617, rankFocus == 3);
    }

    private static void openFamousPanel() {
        // pageState is marked open before anything else is built.
        visitState = visitStateList;
        Screen.reset();
        // This page uses a fixed 60-pixel row height, unlike the register list.
        itemHeight = 60;
        nationPanel = new short[] {
                (short) Painter.panelX, (short) Painter.panelY, (short) Painter.panelWidth, (short) Painter.panelHeight
        };
        // The list sits below the title bar and a 25-pixel header strip. Its width leaves 25
        // pixels for the scroll bar, and its height leaves 120 pixels for the hint text and
        // buttons.
        nationListRect = new short[] {
                (short) (nationPanel[0] + 5), (short) (nationPanel[1] + Painter.barHeight(9) + 25 + 5), (short) (nationPanel[2] - 25), (short) (nationPanel[3] - 70 - 50)
        };
        ButtonBar.create(visitButtonsKey, true);
        // The bar is cleared after creation, so reopening the panel does not place the buttons
        // twice.
        ButtonBar.clear(visitButtonsKey);
        String[] buttonKeys = {
                "fagendrenation",
                "famgenpageup",
                "famgenpagedown",
                "famgenpagejumppage",
                "famgenpagereturn"
        };
        String[] buttonLabels = {
                "\u62dc\u8bbf\u8bf4\u660e",
                "\u4e0a\u9875",
                "\u4e0b\u9875",
                "",
                "\u8fd4\u56de"
        };
        // The page-number slot has icon -1 and an empty label. Its text is drawn separately over
        // the slot.
        short[] buttonIcons = {
                7966, 2612, 2617, -1, 2547
        };
        short[] pressedIcons = {
                7966, 2612, 2617, -1, 2547
        };
        int buttonWidth = Screen.buttonSlotWidth - 15;
        // Leftover width is split into the four gaps between five buttons. With a panel of 240 and
        // buttons of 40, the gap is (240 - 10 - 200) / 4 = 7.
        int gap = (nationPanel[2] - 10 - buttonWidth * 5) / 4;
        int x = nationPanel[0] + 5;
        // The buttons sit along the bottom edge, 5 pixels up.
        int y = nationPanel[1] + nationPanel[3] - Screen.buttonHeight - 5;
        for (int i = 0; i < buttonKeys.length; i++) {
            Widgets.registerButton(buttonKeys[i], 8, buttonIcons[i], pressedIcons[i], buttonLabels[i], buttonWidth);
            ButtonBar.place(visitButtonsKey, buttonKeys[i], x, y);
            x += gap + buttonWidth;
        }

        visitFocus = 0;
        // The list is recreated so that reopening the panel starts with no rows and no scroll.
        ListWidget.remove(nationListKey);
        ListWidget.create(nationListKey, nationListRect);
        showFamousPage();
    }

    private static void showFamousPage() {
        // Old rows are cleared before the current page's rows are added.
        ListWidget.clearItems(nationListKey);
        // The rectangle is rebuilt lazily, which requires nationPanel to be set already.
        if (nationListRect == null)
            nationListRect = new short[] {
                    (short) (nationPanel[0] + 5), (short) (nationPanel[1] + Painter.barHeight(9) + 25 + 5), (short) (nationPanel[2] - 25), (short) (nationPanel[3] - 70 - 50)
            };
        // the list stays empty until the page data has arrived
        if (visitGeneralIds != null) {
            for (int i = 0; i < visitGeneralIds.length; i++)
                ListWidget.addItem(nationListKey, itemHeight);
        }
        // Row 0 is selected even when the list is empty.
        ListWidget.select(nationListKey, 0);
        KeyInput.setFocus("FamousCompage");
    }

    private static void drawFamousPage() {
        Screen.drawTitle((short) 7965);
        ButtonBar.draw(visitButtonsKey, visitFocus == 1, false);
        String pageText = (new StringBuilder()).append(visitPage).append("/").append(visitPageCount).toString();
        // The page text is centred in the jump-page slot. The slot width matches buttonSlotWidth -
        // 15 used when the bar was built.
        Painter.drawText(pageText, ButtonBar.buttonX(visitButtonsKey, "famgenpagejumppage") + (Screen.buttonSlotWidth - 15 - TextMetrics.stringWidth(pageText)) / 2, ButtonBar.buttonY(visitButtonsKey, "famgenpagejumppage") + (Screen.buttonHeight - Screen.fontHeight) / 2, 0, 0xffffff);
        short left = nationListRect[0];
        short top = nationListRect[1];
        short width = nationListRect[2];
        short height = nationListRect[3];
        // The header text sits in the 25-pixel strip above the list, and the hint text in the
        // strip below it.
        Painter.drawText("\u672c\u56fd\u56fd\u738b\u540d\u5c06\u5217\u8868", left + 5, top - 25 + (25 - Screen.fontHeight) / 2, 0, Screen.textColors[2]);
        Painter.drawText("\u63d0\u793a\uff1a\u6309\u5de6\u53f3\u952e\u53ef\u8fdb\u884c\u7ffb\u9875\u64cd\u4f5c\u3002", left + 5, top + height + (25 - Screen.fontHeight) / 2, 0, 0x7ef8c3);
        if (ListWidget.size(nationListKey) <= 0) {
            Screen.restoreGraphics();
            Painter.drawFrame(5, left, top, width, height);
            // A null id array means the page data has not arrived yet. An empty array means the
            // page has no entries. The two cases show different placeholders.
            Painter.drawPlainText(visitGeneralIds == null ? "\u6570\u636e\u8bf7\u6c42\u4e2d\u3002\u3002\u3002" : "\u6682\u65e0\u6570\u636e", left + 5, top + 5, 0xcccccc, 0, 0);
            return;
        }
        Screen.restoreGraphics();
        ListWidget.drawScrollBar(nationListKey, left + width + 8, top, height);
        int[] clip = TextMetrics.getClip();
        TextMetrics.setClip(left, top, width, height);
        short scroll = ListWidget.bounds(nationListKey)[4];
        for (int index = 0; index < ListWidget.size(nationListKey); index++) {
            int rowOffset = ListWidget.itemY(nationListKey, index);
            // This test uses the whole list height rather than one row's height, so rows that are
            // partly visible are still drawn and the clip trims them.
            if (rowOffset + height - scroll <= 0 || rowOffset - scroll > ListWidget.bounds(nationListKey)[3])
                continue;
            Painter.drawFrame(5, left, top + rowOffset - scroll, width, itemHeight);
            // The highlight is drawn only while focus is on the list (nationBarFocus 0).
            if (famousCommonCount == index && visitFocus == 0)
                Painter.drawFrame(3, left - 2, top - 3 + rowOffset - scroll, width + 4, itemHeight + 6);
            drawFamousItem(index, left, top + rowOffset - scroll, itemHeight);
        }

        TextMetrics.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    private static void drawFamousItem(int index, int x, int y, int rowHeight) {
        // Every nation array must be at least as long as nationGeneralIds, because the rows were
        // created from that length.
        short icon = famousIconFrames[index];
        int iconWidth = Font2.imageWidth(icon, 0);
        int iconHeight = Font2.imageHeight(icon, 0);
        x += 10;
        Font2.drawImage(icon, x, y + (rowHeight - iconHeight) / 2, 0);
        int textX = x + (iconWidth + 20);
        // The name line is placed so that two text lines plus a 6-pixel gap are centred in the
        // row.
        Painter.drawText((new StringBuilder()).append(famousEventNames[index]).append("(").append(famousRarity[index]).append("\u7ea7").append(famousAttLevels[index]).append("\u661f").append(GeneralCache.rankName(famousAttStars[index])).append(")").toString(), textX, y + (rowHeight - 2 * Screen.fontHeight - 6) / 2, 0, 0x339999);
        // The stat line starts 3 pixels below the name line.
        int statY = y + ((rowHeight - 2 * Screen.fontHeight) / 2 + Screen.fontHeight + 3);
        int statIconWidth = Font2.imageWidth(2013, 0);
        Font2.imageHeight(2013, 0);
        short[] statIcons = {
                2013, 2012, 2014
        };
        String[] statTexts = {
                (new StringBuilder()).append(": ").append(famousCommand[index]).toString(), (new StringBuilder()).append(": ").append(famousSpeed[index]).toString(), (new StringBuilder()).append(": ").append(famousLuck[index]).toString()
        };
        // Each stat advances textX by the icon width plus 5, then by the value text width plus 5.
        for (int i = 0; i < statIcons.length; i++) {
            Font2.drawImage(statIcons[i], textX, statY, 0);
            int valueX = textX + (statIconWidth + 5);
            Painter.drawText(statTexts[i], valueX, statY - 1, 0, Screen.textColors[2]);
            textX = valueX + (TextMetrics.stringWidth(statTexts[i]) + 5);
        }

    }

    /**
     * Draws the detail panel for the entry at famousCommonCount. Every entry array must hold that
     * index.
     */
    private static void drawGeneralInfoPanel() {
        DialogManager.prepare((short) 5976);
        ChatModule.draw(visitInfoButtonsKey, visitInfoFocus == 1, false);
        int x = Ui.contentX + 5;
        int y = Ui.contentY + Ui.getBarHeight(9) + 5;
        int width = Ui.contentWidth - 10;
        int height = Ui.contentHeight - DialogManager.bottomHeight - Ui.getBarHeight(9) - 15;
        Ui.drawPanel(5, x, y, width, height);
        // Header: icon, name and profession in a 60 pixel high row
        short icon;
        // The icon is centred in the 60 pixel header: a 40 pixel icon sits 10 pixels down.
        int iconWidth = Icons.getWidth(icon = famousIconFrames[famousCommonCount], 0);
        Icons.draw(icon, x + 10, y + (60 - Icons.getHeight(icon, 0)) / 2, 0);
        // Name and profession form two text rows centred in the header. With a 12 pixel font the
        // name starts 15 pixels down and the profession 33.
        Ui.drawString(famousEventNames[famousCommonCount], x + 10 + iconWidth + 10, y + (60 - 2 * DialogManager.fontHeight - 6) / 2, 0, 16777215);
        Ui.drawString(new StringBuffer().append("\u804c\u4e1a: ").append(GeneralStore.professionName(famousAttStars[famousCommonCount])).toString(), x + 10 + iconWidth + 10,
                y + (60 - 2 * DialogManager.fontHeight) / 2 + DialogManager.fontHeight + 3, 0, 16766720);
        y += 60;
        Ui.drawDivider(x + 10, y, 10, width - 20, -1, false);
        y += 8;
        String[] labels = {"\u6240\u5c5e\uff1a", "\u661f\u7ea7\uff1a", "\u5fe0\u8bda\uff1a",
                "\u6240\u5728\u57ce\u6c60\uff1a", "\u6240\u5728\u57fa\u5730\uff1a", "\u7b49\u7ea7\uff1a",
                "\u6210\u957f\uff1a", "\u6b66\u529b\uff1a", "\u667a\u529b\uff1a", "\u7edf\u5e05\uff1a",
                "\u7a81\u56f4\uff1a"};
        // values must stay in the same order and length as labels, since row i pairs labels[i]
        // with values[i].
        String[] values = {famousEventLabels[famousCommonCount], new StringBuffer().append(famousAttLevels[famousCommonCount]).append("\u661f").toString(),
                new StringBuffer().append(famousRewardTypes[famousCommonCount]).append("").toString(), famousEventTexts[famousCommonCount], famousAttNames[famousCommonCount],
                new StringBuffer().append(famousRarity[famousCommonCount]).append("").toString(),
                new StringBuffer().append(famousPushes[famousCommonCount]).append("").toString(),
                new StringBuffer().append(famousCommand[famousCommonCount]).append("").toString(),
                new StringBuffer().append(famousSpeed[famousCommonCount]).append("").toString(),
                new StringBuffer().append(famousLuck[famousCommonCount]).append("").toString(),
                new StringBuffer().append(famousStrength[famousCommonCount]).append("").toString()};
        // Scrollable attribute list, clipped below the header
        int[] clip = GraphicsUtil.getClip();
        // The clip height leaves out the 60 pixel header and 10 pixels more, so scrolled rows
        // never draw over it.
        GraphicsUtil.setClip(x, y, width, height - 60 - 10);
        short scrollOffset = ScrollBars.getState(visitInfoPanelKey)[5];
        for (int row = 0; row < labels.length; row++) {
            Ui.drawString(labels[row], x + 10, y - scrollOffset, 0, 3381657);
            Ui.drawString(values[row], x + 10 + GraphicsUtil.stringWidth(labels[row]), y - scrollOffset, 0, 8321219);
            y += DialogManager.fontHeight + 3;
        }
        // The caller's clip is restored so that later drawing is not confined to the list area.
        GraphicsUtil.setClip(clip[0], clip[1], clip[2], clip[3]);
        int top = Ui.contentY + Ui.getBarHeight(9) + 5;
        // The bar starts 3 pixels below the header and is 6 pixels shorter than the clipped area.
        ScrollBars.draw(visitInfoPanelKey, x + width - 10, top + 60 + 3, height - 60 - 6);
    }

    public static void onItemUseReply(String data) {
        // The status byte and message are read first because they precede the new name in every
        // reply. The handle and name exist only when the result is 0.
        byte result = Packet.readByte2(data);
        String msg = Packet.readUtf(data);
        if (result == 0) {
            long newHandle = Packet.readLong2(data);
            String name = Packet.readUtf(data);
            int idx;
            if ((idx = GeneralStore.findIndex(0, newHandle)) >= 0) GeneralStore.setName(0, idx, name);
            Ui.setBusy(false);
            loadGenerals(mode);
        } else {
            Ui.showNotice(msg, 1);
            loadGenerals(mode);
        }
    }

    static void sendGeneralItemUse(int node, long target, int tab, int slot) {
        byte[] data = null;
        String writerName = "generalItemUse";
        Packet.createWriter(writerName);
        Packet.writeLong2(writerName, target);
        // tab and slot are narrowed to short, so values above 32767 wrap.
        Packet.writeShort2(writerName, (short) tab);
        Packet.writeShort2(writerName, (short) slot);
        data = Packet.toByteArray(writerName);
        // The writer is closed only after its bytes are taken. Every call in these senders must
        // use the same writer name string.
        Packet.closeWriter(writerName);
        Connection.send((short) node, data);
    }

    public static void onAddItemReply(String data) {
        byte error = Packet.readByte2(data);
        // The inventory block sits between the status byte and the handle, so it must be consumed
        // first.
        Inventory.readData(data);
        long newHandle = 0L;
        if (error == 0) {
            int idx;
            // The handle is read from the packet even when no stored general matches it.
            if ((idx = GeneralStore.findIndex(0, Packet.readLong2(data))) >= 0) {
                GeneralStore.addByName(0, data);
            }
            Ui.setBusy(false);
        } else {
            Ui.showMessage(I18n.translate(1339, "di_\u63d0\u793a\u589e\u52a0\u5931\u8d25", null));
        }
        if (GeneralMenu.countE == 1) {
            phase = 2;
        }
        loadGenerals(mode);
    }

    public static void onEquipReply(String data) {
        byte result = Packet.readByte2(data);
        Inventory.readData(data);
        if (result == 0) {
            int idx;
            if ((idx = GeneralStore.findIndex(0, Packet.readLong2(data))) >= 0) {
                // Level and stars follow the handle only when the general is known locally.
                GeneralStore.setLevel(0, idx, Packet.readShort2(data));
                GeneralStore.setStars(0, idx, Packet.readShort2(data));
            }
            Ui.setBusy(false);
            loadGenerals(mode);
            busy = true;
        } else {
            Ui.drawSlots(buttonKeys, iconPairs, textGap);
            Ui.showMessage(I18n.translate(1339, "di_\u63d0\u793a\u589e\u52a0\u5931\u8d25", null));
            phase = 2;
            infopanelState = 0;
            layoutPanel();
            initLayout2();
        }
    }

    public static void onPointWashReply(String data) {
        Ui.drawSlots(buttonKeys, iconPairs, textGap);
        byte result = Packet.readByte2(data);
        long newHandle = 0L;
        if (result == 0) {
            GeneralStore.addByName(0, data);
            long entryDataHandle;
            // A successful wash carries an entry block, then a handle, a level byte and a count
            // int. The handle is resolved to a troop handle before level and count are set.
            TroopData.setLevel(entryDataHandle = GeneralStore.getHandle(0, GeneralStore.findIndex(0, Packet.readLong2(data))), Packet.readByte2(data));
            TroopData.setCount(entryDataHandle, Packet.readInt2(data));
            Ui.setBusy(false);
        } else if (result == 2) {
            GeneralStore.removeByName(0, data);
            Ui.showMessage(I18n.translate(1340, "di_\u63d0\u793a\u83b7\u5c06\u5931\u8d25", null));
        } else {
            Ui.showMessage(I18n.translate(1341, "di_\u63d0\u793a\u6d17\u70b9\u5931\u8d25", null));
        }
        // In this reply the inventory block comes after the branch-specific fields, not before
        // them as in the other replies.
        Inventory.readData(data);
        loadGenerals(mode);
        phase = 2;
        infopanelState = 0;
        layoutPanel();
        initLayout2();
    }

    static void sendBuildQueueAdd(long svrHandle, int buildingId, int assignId, int position) {
        byte[] data = null;
        String writerName = "buildQueueAdd";
        Packet.createWriter(writerName);
        Packet.writeLong2(writerName, svrHandle);
        // buildingId and position are narrowed to a byte, so only -128 to 127 survive.
        Packet.writeByte2(writerName, (byte) buildingId);
        Packet.writeShort2(writerName, (short) assignId);
        Packet.writeByte2(writerName, (byte) position);
        data = Packet.toByteArray(writerName);
        Packet.closeWriter(writerName);
        Connection.send((short) 4639, data);
    }

    public static void onLoyaltyReply(String data) {
        // This fixed header of a status, a scope, a handle and four longs is read before any
        // branch. Coins and both treasury timers are therefore updated even when the result is 2.
        byte result = Packet.readByte2(data);
        byte scope = Packet.readByte2(data);
        long handle = Packet.readLong2(data);
        long data1 = Packet.readLong2(data);
        long newValue = Packet.readLong2(data);
        long resource = Packet.readLong2(data);
        long timestamp = Packet.readLong2(data);
        PlayerInfo.setCoins(newValue);
        Treasury.setTimerA(resource);
        Treasury.setTimerB(timestamp);
        if (result == 2) {
            Ui.showMessage(I18n.translate(1342, "di_\u63d0\u793a\u5fe0\u589e\u5931\u8d25", null));
        } else {
            // With scope 2 a count byte follows, then a handle and two shorts per general. Any
            // other scope has just two shorts for the header handle.
            if (scope == 2) {
                byte perCount = Packet.readByte2(data);
                for (int i = 0; i < perCount; i++) {
                    int idx;
                    // The handle is read even when no match is found. But the two shorts after it
                    // are read only on a match, so later entries depend on every handle being
                    // found.
                    if ((idx = GeneralStore.findIndex(0, Packet.readLong2(data))) >= 0) {
                        GeneralStore.setAttr(0, idx, Packet.readShort2(data));
                        GeneralStore.setAttr2(0, idx, Packet.readShort2(data));
                    }
                }
                Ui.showMessage("将领忠诚已全加满。");
            } else {
                int idx;
                if ((idx = GeneralStore.findIndex(0, handle)) >= 0) {
                    GeneralStore.setAttr(0, idx, Packet.readShort2(data));
                    GeneralStore.setAttr2(0, idx, Packet.readShort2(data));
                }
                Ui.setBusy(false);
            }
        }
        loadGenerals(mode);
        phase = 2;
    }

    private static void sendGeneralAddPointsBulk(long target, int category, int tab, int data) {
        byte[] dataArr = null;
        String writerName = "generalAddPoint";
        Packet.createWriter(writerName);
        Packet.writeLong2(writerName, target);
        Packet.writeShort2(writerName, (short) category);
        Packet.writeShort2(writerName, (short) tab);
        Packet.writeShort2(writerName, (short) data);
        dataArr = Packet.toByteArray(writerName);
        Packet.closeWriter(writerName);
        Connection.send((short) 4640, dataArr);
    }

    public static void onAddPointReply(String data) {
        byte result;
        if ((result = Packet.readByte2(data)) == 0) {
            GeneralStore.addByName(0, data);
            Ui.setBusy(false);
        } else {
            Ui.showMessage(I18n.translate(549, "di_\u63d0\u793a\u52a0\u70b9\u5931\u8d25", null));
        }
        loadGenerals(mode);
        initLayout2();
    }

    public static void onExpInfoReply(String data) {
        if (Packet.readByte2(data) == 0) {
            copperRate = Packet.readLong2(data);
            endTime = Packet.readLong2(data);
            expBonus = Packet.readInt2(data);
        }
    }

    private static void sendGeneralAddPointMixed(long target, int category, int data) {
        byte[] dataArr = null;
        String writerName = "generalAddPoint";
        Packet.createWriter(writerName);
        Packet.writeLong2(writerName, target);
        Packet.writeShort2(writerName, (short) category);
        // Unlike the bulk variant, this value is sent as a single byte.
        Packet.writeByte2(writerName, (byte) data);
        dataArr = Packet.toByteArray(writerName);
        Packet.closeWriter(writerName);
        Connection.send((short) 4642, dataArr);
    }

    public static void onTrainingReply(String data) {
        byte result = Packet.readByte2(data);
        // The byte read here picks which balance newCost replaces: 0 sets coins, any other value
        // sets treasury timer A.
        byte idx = Packet.readByte2(data);
        long handle = Packet.readLong2(data);
        int trainAmount = Packet.readInt2(data);
        long duration = Packet.readLong2(data);
        long newCost = Packet.readLong2(data);
        byte newLevel;
        // The store is updated only when this byte is 0, and that is independent of result. Result
        // alone decides whether the cancel menu opens.
        if ((newLevel = Packet.readByte2(data)) == 0) {
            int idx2;
            if ((idx2 = GeneralStore.findIndex(0, handle)) >= 0) {
                GeneralStore.setCost(0, idx2, Packet.readByte2(data));
                // The relative duration is turned into an absolute deadline. For example, a
                // current time of 1000 plus a duration of 600 stores 1600.
                GeneralStore.setTimer(0, idx2, App.getCurrentTime() + duration);
                if (idx == 0) {
                    PlayerInfo.setCoins(newCost);
                } else {
                    Treasury.setTimerA(newCost);
                }
            }
            Ui.setBusy(false);
        }
        if (result == 0) {
            phase = 16;
            openTrainCancelMenu();
        } else {
            // Result codes not listed below, such as -6, show an empty message.
            String errorText = "";
            if (result == -1) {
                errorText = I18n.translate(1343, "di_\u63d0\u793a\u4f53\u529b\u4e0d\u8db3", null);
            } else if (result == -2) {
                errorText = I18n.translate(201, "di_\u63d0\u793a\u94dc\u94b1\u4e0d\u8db3", null);
            } else if (result == -3) {
                errorText = I18n.translate(2098, "di_\u9ec4\u91d1\u4e0d\u8db3", null);
            } else if (result == -4) {
                errorText = I18n.translate(300, "di_\u63d0\u793a\u5c06\u9886\u4e0d\u5728", null);
            } else if (result == -5) {
                errorText = I18n.translate(2070, "di_\u4e0d\u7a7a\u95f2", null);
            } else if (result == -7) {
                errorText = I18n.translate(1344, "di_\u63d0\u793a\u65e0\u6cd5\u7eed\u7ec3", null);
            }
            Ui.showMessage(errorText);
        }
        loadGenerals(mode);
    }

    public static void onCancelReply(String data) {
        byte result = Packet.readByte2(data);
        String msg = Packet.readUtf(data);
        // This reply carries two status bytes. The second controls the store update and the first
        // controls which notice appears.
        if (Packet.readByte2(data) == 0) {
            GeneralStore.addByName(0, data);
        } else {
            Ui.showMessage(I18n.translate(1345, "di_\u63d0\u793a\u5c06\u9886\u4e3a\u7a7a", null));
        }
        if (result == 0) {
            Ui.showNotice(msg, 1);
        } else {
            Ui.showMessage(I18n.translate(1346, "di_\u63d0\u793a\u53d6\u6d88\u5931\u8d25", null));
        }
    }

    private static void sendGeneralCancel(long targetHeroId) {
        byte[] data = null;
        String writerName = "generalAddPoint";
        Packet.createWriter(writerName);
        Packet.writeLong2(writerName, targetHeroId);
        data = Packet.toByteArray(writerName);
        Packet.closeWriter(writerName);
        Connection.send((short) 4684, data);
    }

    /**
     * Coins are updated before the result is checked, so a failed dismissal still applies the
     * returned balance.
     */
    public static void onGeneralDismissReply(String data) {
        byte result = Packet.readByte2(data);
        String msg = Packet.readUtf(data);
        long heroHandle = Packet.readLong2(data);
        PlayerInfo.setCoins(Packet.readLong2(data));
        if (result == 0) {
            BonusTable.clearBonus(heroHandle);
            GeneralStore.removeByName(0, data);
            Inventory.readData(data);
            TroopData.removeById(heroHandle);
            Ui.showNotice(msg, 1);
        } else {
            Ui.showMessage(I18n.translate(1347, "di_\u63d0\u793a\u89e3\u96c7\u5931\u8d25", null));
        }
        // An open info panel promotes dropFlag from 0 to 1, so the dismissal returns to tab 2 of
        // the general menu instead of reloading the layout.
        if (infopanelState == 1 && dropFlag == 0) dropFlag = 1;
        if (dropFlag == 1) {
            if (infopanelState == 1) {
                GeneralMenu.reset2();
                GeneralMenu.selectGeneral(GeneralView.selectedGeneralId);
                GeneralMenu.setTab(2);
                App.setState(12);
                Ui.showNotice(msg, 1);
            } else {
                GeneralMenu.mode = 0;
                loadLayout(mode);
            }
        } else {
            GeneralMenu.mode = 0;
            loadLayout(mode);
        }
    }

    private static void sendGeneralDismiss(long targetHeroId) {
        byte[] data = null;
        String writerName = "generalAddPoint";
        Packet.createWriter(writerName);
        Packet.writeLong2(writerName, targetHeroId);
        data = Packet.toByteArray(writerName);
        Packet.closeWriter(writerName);
        Connection.send((short) 4644, data);
    }

    public static void onGeneralDismissAck(String data) {
        byte result = Packet.readByte2(data);
        String msg = Packet.readUtf(data);
        long heroHandle = Packet.readLong2(data);
        PlayerInfo.setCoins(Packet.readLong2(data));
        if (result == 0) {
            // Same wire format as onGeneralDismissReply. Only the local cleanup order differs, and
            // the inventory block is still read after the store entry.
            BonusTable.clearBonus(heroHandle);
            TroopData.removeById(heroHandle);
            GeneralStore.removeByName(0, data);
            Inventory.readData(data);
            Ui.showNotice(msg, 1);
        } else {
            Ui.showMessage(I18n.translate(1347, "di_\u63d0\u793a\u89e3\u96c7\u5931\u8d25", null));
        }
        if (infopanelState == 1 && dropFlag == 0) dropFlag = 1;
        if (dropFlag == 1) {
            if (infopanelState == 1) {
                GeneralMenu.reset2();
                GeneralMenu.selectGeneral(GeneralView.selectedGeneralId);
                GeneralMenu.setTab(2);
                App.setState(12);
                Ui.showNotice(msg, 1);
            } else {
                GeneralMenu.mode = 0;
                loadLayout(mode);
            }
        } else {
            GeneralMenu.mode = 0;
            loadLayout(mode);
        }
    }

    private static void sendGeneralWithSoldier(long target, int category, int tab, int data) {
        byte[] dataArr = null;
        String writerName = "generalWithSoldier";
        Packet.createWriter(writerName);
        Packet.writeLong2(writerName, target);
        // The second field is always written as 0.
        Packet.writeByte2(writerName, (byte) 0);
        Packet.writeShort2(writerName, (short) tab);
        Packet.writeInt2(writerName, data);
        dataArr = Packet.toByteArray(writerName);
        Packet.closeWriter(writerName);
        Connection.send((short) 4646, dataArr);
    }

    public static void onSoldierAssignReply(String data) {
        // In this reply 1 means success, unlike most replies here where 0 does. The handle and
        // three shorts are read first; the second short is discarded.
        byte result = Packet.readByte2(data);
        long handle = Packet.readLong2(data);
        short iconId = Packet.readShort2(data);
        Packet.readShort2(data);
        short status = Packet.readShort2(data);
        short id = Packet.readShort2(data);
        int idx2;
        long entryDataHandle;
        // Troop owner, position and status are written whatever the result.
        TroopData.setOwner(entryDataHandle = GeneralStore.getHandle(0, idx2 = GeneralStore.findIndex(0, handle)), handle);
        TroopData.setPosition(entryDataHandle, status);
        TroopData.setStatus(entryDataHandle, id);
        if (result == 1) {
            long owner;
            int idx3 = SoldierTable.indexOf(owner = GeneralStore.getOwner(0, idx2));
            // The count is a signed byte. Each entry is a level byte followed by an int count,
            // read in pairs.
            byte count = Packet.readByte2(data);
            byte[] levels = new byte[count];
            int[] positions = new int[count];
            for (int i = 0; i < count; i++) {
                levels[i] = Packet.readByte2(data);
                positions[i] = Packet.readInt2(data);
            }
            SoldierTable.setLevels(idx3, levels);
            SoldierTable.setCounts(idx3, positions);
        }
        if (result == 1) {
            Ui.setBusy(false);
            if (infopanelState == 1 && dropFlag == 0) dropFlag = 1;
            if (dropFlag == 1) {
                GeneralMenu.reset2();
                GeneralMenu.selectGeneral(GeneralStore.getOwner(0, GeneralView.selectedIndex));
                GeneralMenu.setTab(2);
                App.setState(12);
            } else {
                loadGenerals(mode);
                busy = true;
            }
        } else {
            Ui.showMessage(I18n.translate(1348, "di_\u63d0\u793a\u914d\u5175\u5931\u8d25", null));
            initLayout();
            phase = 2;
        }
    }

    static void sendGeneralDialogFlag(int slotId) {
        // Clears dialog routing on every request. A caller that wants the reply shown in the
        // dialog must call setDialogMode after this.
        dialogMode = 0;
        byte[] data = null;
        String writerName = "generalAddPoint";
        Packet.createWriter(writerName);
        Packet.writeByte2(writerName, (byte) slotId);
        data = Packet.toByteArray(writerName);
        Packet.closeWriter(writerName);
        Connection.send((short) 4635, data);
    }

    /**
     * The argument is ignored and the flag is always set to 1.
     */
    static void setDialogMode(int mode) { dialogMode = 1; }

    public static void onGeneralListReply(String data) {
        Packet.readByte2(data);
        Packet.readUtf(data);
        long delay = Packet.readLong2(data);
        PlayerInfo.setDeadline(App.getCurrentTime() + delay);
        Inventory.readData(data);
        byte ret;
        // The list count is a signed byte, so at most 127 entries arrive. All six arrays are
        // rebuilt at this length and stay parallel by index.
        itemIds = new long[ret = Packet.readByte2(data)];
        itemNames = new String[ret];
        generalStars = new byte[ret];
        costValues = new short[ret];
        byteBuffer = new byte[ret];
        itemStats = new short[ret][5];
        for (int i = 0; i < ret; i++) {
            itemIds[i] = Packet.readLong2(data);
            itemNames[i] = Packet.readUtf(data);
            generalStars[i] = Packet.readByte2(data);
            // The wire order per entry is id, name, stars, one byte kept in slot 4, cost, one
            // byte, then four shorts in slots 0 to 3. The reads must keep exactly this order.
            itemStats[i][4] = Packet.readByte2(data);
            costValues[i] = Packet.readShort2(data);
            byteBuffer[i] = Packet.readByte2(data);
            itemStats[i][0] = Packet.readShort2(data);
            itemStats[i][1] = Packet.readShort2(data);
            itemStats[i][2] = Packet.readShort2(data);
            itemStats[i][3] = Packet.readShort2(data);
        }
        Ui.setBusy(false);
        // dialogMode is 1 only if setDialogMode ran after sendGeneralDialogFlag cleared it. That
        // choice decides whether this list opens inside the dialog or in the general menu.
        if (dialogMode == 1) {
            DialogState.mode = 1;
            DialogState.menuAction = 10;
        } else {
            GeneralMenu.mode = 4;
        }
        phase = 1;
        layoutItemList();
    }

    private static void sendGeneralLinkage(long srcHeroId, long dstHeroId) {
        byte[] data = null;
        String writerName = "generalWithSoldier";
        Packet.createWriter(writerName);
        Packet.writeLong2(writerName, srcHeroId);
        Packet.writeLong2(writerName, dstHeroId);
        data = Packet.toByteArray(writerName);
        Packet.closeWriter(writerName);
        Connection.send((short) 4648, data);
    }

    public static void onRecruitResult(String data) {
        byte result;
        // A successful recruit returns to the menu. Result 1 and other failures only show a
        // message and set layout to 2.
        if ((result = Packet.readByte2(data)) == 0) {
            GeneralStore.removeByName(0, data);
        }
        if (result == 0) {
            Ui.setBusy(false);
            GeneralMenu.mode = 0;
            loadLayout(mode);
        } else if (result == 1) {
            Ui.showMessage(I18n.translate(1349, "di_\u63d0\u793a\u6b66\u5c06\u4e0a\u9650", null));
            mainMenuSelection = 2;
        } else {
            Ui.showMessage(I18n.translate(943, "di_\u63d0\u793a\u62db\u52df\u5931\u8d25", null));
            mainMenuSelection = 2;
        }
    }

    static void sendGeneralUseItem(long targetHeroId, int tabId) {
        byte[] data = null;
        String writerName = "reqGeneralUseItem";
        Packet.createWriter(writerName);
        Packet.writeLong2(writerName, targetHeroId);
        Packet.writeShort2(writerName, (short) tabId);
        data = Packet.toByteArray(writerName);
        Packet.closeWriter(writerName);
        Connection.send((short) 4650, data);
    }

    public static void onGeneralUnequipReply(String data) {
        // The first byte is discarded. The inventory block comes before the status that picks add
        // or remove.
        Packet.readByte2(data);
        Inventory.readData(data);
        if (Packet.readByte2(data) == 0) {
            GeneralStore.addByName(0, data);
        } else {
            GeneralStore.removeByName(0, data);
        }
        Ui.setBusy(false);
        loadGenerals(mode);
    }

    public static void onGeneralListRefresh(String data) {
        // Status 0 removes by entry block and any other value by name. Either way the id list is
        // rebuilt for ownerId.
        if (Packet.readByte2(data) == 0) {
            GeneralStore.removeEntry(data);
        } else {
            GeneralStore.removeByName(0, data);
        }
        availableIds = GeneralStore.listIds(ownerId);
    }

    public static void sendGeneralEquipCtrl(long targetHeroId, long heroId, int equipSlot) {
        // The slot is stored before sending, so it stays available after the request goes out.
        cursorIndex = equipSlot;
        byte[] data = null;
        String w;
        Packet.createWriter(w = "reqGeneralEquipCtrl");
        Packet.writeLong2(w, targetHeroId);
        Packet.writeLong2(w, heroId);
        Packet.writeByte2(w, (byte) equipSlot);
        data = Packet.toByteArray(w);
        Packet.closeWriter(w);
        Connection.send((short) 4690, data);
    }

    static void setPendingFlag(byte flag) { infopanelState = flag; }

    public static void onGeneralEquipReply(String data) {
        boolean success = Packet.readBoolean2(data);
        String msg = Packet.readUtf(data);
        // Status 0 replaces the entry: the old one is removed, then the new block is added.
        if (Packet.readByte2(data) == 0) {
            GeneralStore.removeEntry(data);
            GeneralStore.addByName(0, data);
        } else {
            GeneralStore.removeByName(0, data);
        }
        Inventory.readData(data);
        TroopData.removeEntry(data);
        // Recomputed on every reply, so the id list matches the store whether the equip succeeded
        // or failed.
        availableIds = GeneralStore.listIds(ownerId);
        if (success) {
            if (dropFlag == 1) {
                // The view reset below needs generalIds, so they are loaded in mode 1 if nothing
                // has been loaded yet.
                if (generalIds == null) loadGenerals((byte) 1);
                Ui.setBusy(false);
                GeneralView.reset();
                GeneralView.nextMode = 6;
                GeneralView.applyText(msg);
            } else if (dropFlag == 0) {
                Ui.showNotice(msg, 1);
                Ui.setBusy(true);
            }
        } else {
            if (dropFlag == 1) {
                GeneralView.nextMode = 8;
                Ui.showNotice(msg, 1);
                Ui.setBusy(true);
            } else if (dropFlag == 0) {
                Ui.showMessage(msg);
                Ui.setBusy(true);
            }
        }
    }

    private static void sendGeneralEquipLevelup(long targetHeroId, long heroId, int itemId) {
        byte[] data = null;
        String w;
        Packet.createWriter(w = "reqGeneralEquipLevelup");
        Packet.writeLong2(w, targetHeroId);
        Packet.writeLong2(w, heroId);
        Packet.writeByte2(w, (byte) itemId);
        data = Packet.toByteArray(w);
        Packet.closeWriter(w);
        Connection.send((short) 4692, data);
    }

    public static void onGeneralLevelupReply(String data) {
        boolean success = Packet.readBoolean2(data);
        String msg = Packet.readUtf(data);
        byte result;
        // Result 0 replaces the entry, 1 removes it, and any other value leaves the store
        // unchanged.
        if ((result = Packet.readByte2(data)) == 0) {
            GeneralStore.removeEntry(data);
            GeneralStore.addByName(0, data);
        } else if (result == 1) {
            GeneralStore.removeByName(0, data);
        }
        Inventory.readData(data);
        availableIds = GeneralStore.listIds(ownerId);
        Ui.showNotice(msg, 1);
        // (as the equip reply does: the strengthen panel waits for the notice's answer)
        Ui.setBusy(true);
        // The share prompt appears only on success, and only when the marker text occurs after the
        // first character of the message.
        if (success && msg.indexOf("强化等级→20") > 0) {
            ShareHelper.show(ShareHelper.shareMail);
        }
    }

    public static void onSlotReply(String data) {
        // Status 1 removes the entry. Any other value only clears its pending state.
        if (Packet.readByte2(data) == 1) {
            GeneralStore.removeByName(0, data);
        } else {
            GeneralStore.clearPending(data);
        }
        refreshSkillTab();
        listOpen = false;
    }

    public static void onSlotChangeReply(String data) {
        Packet.readByte2(data);
        String msg = Packet.readUtf(data);
        // Status 1 removes the entry. Otherwise the entry is added and its pending state cleared
        // before the inventory block is read.
        if (Packet.readByte2(data) == 1) {
            GeneralStore.removeByName(0, data);
        } else {
            GeneralStore.addByName(0, data);
            GeneralStore.clearPending(data);
        }
        Inventory.readData(data);
        Ui.showNotice(msg, 1);
        refreshSkillTab();
        showSkillBookMenu();
    }

    /**
     * Fills four parallel arrays that share one index, reading each row in wire order: name,
     * amount, kind, then duration. Adding or reordering a field here must match the server, or
     * every later read shifts.
     */
    private static void loadFamousList(String data) {
        long now = Clock.currentTime();
        short count;
        // The row count is a short. A negative value throws when the arrays are allocated. Zero
        // leaves empty arrays and no rows.
        famousNames = new String[count = BinaryStore.readShort(data)];
        rankPageInfo = new short[count];
        famousKinds = new byte[count];
        famousExpiry = new long[count];
        detailRowCount = count;
        for (int i = 0; i < count; i++) {
            famousNames[i] = BinaryStore.readString(data);
            rankPageInfo[i] = BinaryStore.readShort(data);
            famousKinds[i] = BinaryStore.readByte(data);
            // the server sends a remaining duration; store it as an absolute end time
            famousExpiry[i] = now + BinaryStore.readLong(data);
        }
    }

    /**
     * Clamped so an end time already passed reads as 0, never negative. For example, end 5000 with
     * now 7000 gives 0, and with now 3000 gives 2000.
     */
    private static long remainingMillis(long endTime) {
        long remain;
        if ((remain = endTime - Clock.currentTime()) < 0L) {
            remain = 0L;
        }
        return remain;
    }

    /**
     * A list that was never loaded counts as expired, so callers treat missing data the same as
     * stale data.
     */
    private static boolean resolveInputResult() {
        long now = Clock.currentTime();
        if (famousExpiry == null) {
            return true;
        }
        for (int i = 0; i < famousExpiry.length; i++) {
            // One row reaching its end time is enough. The equal case already counts as expired.
            if (now >= famousExpiry[i]) {
                return true;
            }
        }
        return false;
    }

    private static void checkProuseResult() {
        // The close request carries a single zero byte.
        NetSender.send((short) 4728, new byte[]{0});
    }

    public static void onFamousList(String data) {
        loadFamousList(data);
        currentInfoShowMode = 42;
        showFamousDetailList();
    }

    private static void resetRankList() {
        fameHeader = null;
        rankNames = null;
        famousPosX = null;
        famousLevels = null;
        famousPosY = null;
        famousWidths = null;
        famousHeights = null;
        famousAlpha = null;
        yy = null;
        famousPress = null;
    }

    private static void requestGeneralFamousList(int type) {
        String req = "reqGeneralFamousList";
        // The buffer is keyed by name. It must be begun before writing, and released only after
        // toBytes has taken the packet.
        BinaryStore.beginPacket("reqGeneralFamousList");
        // The type is narrowed to a short, so values outside the short range wrap.
        BinaryStore.writeShort(req, (short) type);
        byte[] packet = BinaryStore.toBytes(req);
        BinaryStore.release(req);
        NetSender.send((short) 4720, packet);
    }

    /**
     * Field order matters: two header shorts come first, then the byte count, then the rows.
     */
    public static void parseGeneralList(String data) {
        Painter.setBusy(false);
        fameHeader = new short[]{BinaryStore.readShort(data), BinaryStore.readShort(data)};
        byte count;
        // The count is a byte, so at most 127 rows fit. A value read as negative throws on
        // allocation.
        rankNames = new String[count = BinaryStore.readByte(data)];
        famousPosX = new short[count];
        famousLevels = new byte[count];
        famousPosY = new short[count];
        famousWidths = new short[count];
        famousHeights = new short[count];
        famousAlpha = new short[count];
        yy = new short[count];
        famousPress = new short[count];
        generalCount = count;
        for (int i = 0; i < count; i++) {
            rankNames[i] = BinaryStore.readString(data);
            famousPosX[i] = BinaryStore.readShort(data);
            famousLevels[i] = BinaryStore.readByte(data);
            famousPosY[i] = BinaryStore.readShort(data);
            famousWidths[i] = BinaryStore.readShort(data);
            famousHeights[i] = BinaryStore.readShort(data);
            famousAlpha[i] = BinaryStore.readShort(data);
            yy[i] = BinaryStore.readShort(data);
            famousPress[i] = BinaryStore.readShort(data);
        }
        setupFamousItemList();
        famousLoading = false;
    }

    private static void requestFamousSearch(String name) {
        String req = "reqFamousSearch";
        BinaryStore.beginPacket("reqFamousSearch");
        BinaryStore.writeByte(req, (byte) 1);
        BinaryStore.writeString(req, name);
        byte[] packet = BinaryStore.toBytes(req);
        BinaryStore.release(req);
        NetSender.send((short) 4722, packet);
    }

    public static void parseExchangeInfo(String data) {
        Painter.setBusy(false);
        // Status 1 means not found. It returns before reading further, because no detail fields
        // follow in that case.
        if (BinaryStore.readByte(data) == 1) {
            DialogManager.needsRedraw = true;
            String err = I18n.translate(1331, "di_\u672a\u627e\u5230\u540d\u5c06", null);
            currentInfoShowMode = 26;
            EffectReset.show(err, (short) 0, null, null, (short) 2860, false);
            return;
        }
        String name = BinaryStore.readString(data);
        // These four values are read only to advance past them. Removing any of them shifts every
        // later field.
        BinaryStore.readByte(data);
        BinaryStore.readShort(data);
        BinaryStore.readShort(data);
        BinaryStore.readShort(data);
        // The id is read before the two counts but is stored in detailW. The order of reading and
        // the order of storing differ.
        short usedId = BinaryStore.readShort(data);
        short num = BinaryStore.readShort(data);
        short available = BinaryStore.readShort(data);
        albumOwned = BinaryStore.readBoolean(data);
        albumGeneralName = name;
        albumExchangeCost = num;
        detailY = available;
        detailW = usedId;
        currentInfoShowMode = 28;
        String tex = I18n.translate(1323, "re_\u67e5\u5c06\u4ea4\u6362",
                new String[][]{{"\u540d\u5c06", albumGeneralName},
                {"\u6570\u91cf", new StringBuffer().append(albumExchangeCost).append("").toString()}});
        String tex1 = I18n.translate(1324, "re_\u65e0\u52c7\u58eb\u4ee4",
                new String[][]{{"\u6570\u91cf", new StringBuffer().append(detailY).append("").toString()}});
        String tex0 = new StringBuffer().append("\n").append(I18n.translate(1325, "di_\u53d6\u5f97\u5c06\u9886\u753b\u518c", null))
                .toString();
        int closeWidth = buttonWidth;
        // With margin 5, buttonWidth is 50, so the option buttons are 90 wide.
        int optionWidth = 2 * buttonWidth - 10;
        Painter.textHeight(albumTitle, Screen.getWidth() - 10 - 2 * Painter.left - 10);
        int texHeight = Painter.textHeight(tex, Screen.getWidth() - 10 - 2 * Painter.left - 10);
        int tex1Height = Painter.textHeight(tex1, Screen.getWidth() - 10 - 2 * Painter.left - 10);
        int tex0Height = Painter.textHeight(tex0, Screen.getWidth() - 10 - 2 * Painter.left - 10);
        int textTop = Painter.top + 10 + ImageStore.getHeight(2933, 0);
        exchangeTextHeight = texHeight + Painter.lineHeight(8) + 5;
        tokenTextHeight = tex1Height + Painter.lineHeight(8) + 5;
        // Space left for the description after both text blocks, the button row and 25 px of
        // padding. For example, 300 - 60 - 40 - 20 - 25 gives 155. It grows to the text height so
        // the text still fits, which also lengthens the scroll content.
        int descHeight = Painter.contentHeight - exchangeTextHeight - tokenTextHeight - bottomBarHeight - 25;
        if (tex0Height > descHeight) {
            descHeight = tex0Height;
        }
        // The y position sets the button's bottom edge to the end of the exchange text plus 2 px,
        // lifted by the button height and a 5 px gap.
        leftRect = new int[]{Painter.left + Painter.width - optionWidth - 10,
                (short) (textTop + 5 + exchangeTextHeight + 2 - bottomBarHeight - 5), (short) optionWidth,
                (short) bottomBarHeight};
        // keep the second button above the bottom row of buttons
        optionRectB = new int[]{Painter.left + Painter.width - optionWidth - 10,
                (short) (leftRect[1] + tokenTextHeight + 5 + bottomBarHeight > Painter.top + Painter.height - 5 - bottomBarHeight
                        ? Painter.top + Painter.height - 5 - bottomBarHeight - bottomBarHeight - 5
                        : leftRect[1] + tokenTextHeight + 5),
                (short) optionWidth, (short) bottomBarHeight};
        // The close button sits at the right end of the bottom row and backRect3 at the left end.
        closeRect2 = new int[]{Painter.left + Painter.width - buttonWidth - 5,
                (short) (Painter.top + Painter.height - 5 - bottomBarHeight), (short) closeWidth, (short) bottomBarHeight};
        backRect3 = new int[]{Painter.left + 5, (short) (Painter.top + Painter.height - 5 - bottomBarHeight),
                (short) optionWidth, (short) bottomBarHeight};
        albumSelection = 0;
        ProgressBarRegistry.register(famousPanelKey);
        // The visible area leaves room for the bottom button row plus 10 px.
        int viewHeight = Painter.contentHeight - bottomBarHeight - 10;
        short[] content = {(short) (Painter.left + 5), (short) (Painter.contentTop + 5),
                (short) (Screen.getWidth() - 10 - 2 * Painter.left), (short) viewHeight};
        ProgressBarRegistry.setBounds(famousPanelKey, content);
        // Scrolling is needed only when the three blocks together exceed the visible height.
        int totalHeight = exchangeTextHeight + tokenTextHeight + descHeight;
        ProgressBarRegistry.setContentSize(famousPanelKey, content[2], totalHeight);
    }

    private static void setSelectedTab(int index) {
        famousTotal = index;
    }

    private static void sendAlbumTrade(String name, int count) {
        String req = "reqFamousBuy";
        BinaryStore.beginPacket("reqFamousBuy");
        BinaryStore.writeByte(req, (byte) 1);
        BinaryStore.writeString(req, name);
        // The count is narrowed to a byte, so counts above 127 wrap negative.
        BinaryStore.writeByte(req, (byte) count);
        byte[] packet = BinaryStore.toBytes(req);
        BinaryStore.release(req);
        NetSender.send((short) 4724, packet);
    }

    public static void onFamousBuyResult(String data) {
        Painter.setBusy(false);
        // Result 0 is success. -1, -2 and -4 show nothing. -3 shows the album prompt. Any other
        // nonzero value shows the generic error.
        byte result = BinaryStore.readByte(data);
        String tips = BinaryStore.readString(data);
        if (result == 0) {
            // The extra block comes before the refreshed list in the packet, so it must be read
            // first.
            ExtraDataReader.read(data);
            loadFamousList(data);
            // Only tabs 0 and 1 get a success popup. Any other tab refreshes the list silently.
            if (famousTotal == 1) {
                currentInfoShowMode = 46;
                EffectReset.show(tips, (short) 3134, null, null, (short) 3109, true);
                return;
            }
            if (famousTotal == 0) {
                currentInfoShowMode = 48;
                EffectReset.show(tips, (short) 3134, null, null, (short) 2607, true);
                return;
            }
        } else if (result != -1 && result != -2) {
            if (result == -3) {
                currentInfoShowMode = 32;
                String text;
                // The name and count come from the last parseExchangeInfo, so they hold whatever
                // was stored there, or their initial values if none ran.
                EffectReset.show(text = I18n.translate(1321, "re_\u4ea4\u6362\u753b\u518c",
                        new String[][]{{"\u540d\u5c06", albumGeneralName},
                        {"\u6570\u91cf", new StringBuffer().append(albumExchangeCost).append("").toString()}}), (short) 3135, null,
                        null, (short) 3110, false);
                return;
            }
            if (result != -4) {
                Painter.showMessage(I18n.translate(314, "di_\u63d0\u793a\u5176\u4ed6\u9519\u8bef", null));
            }
        }
    }

    public static void parseVisitInfo(String data) {
        Painter.setBusy(false);
        // Status 1 means the general was not found, and nothing else follows.
        if (BinaryStore.readByte(data) == 1) {
            Painter.showMessage(I18n.translate(1350, "di_\u63d0\u793a\u67e5\u5c06\u4e0d\u5728", null));
            return;
        }
        BinaryStore.readString(data);
        long end;
        detailTime = end = BinaryStore.readLong(data);
        // An end time of -1 means no fief block follows. The fief and city fields then keep their
        // values from an earlier call.
        if (end != -1L) {
            String fief = BinaryStore.readString(data);
            BinaryStore.readLong(data);
            long expireTime = 0L;
            String city = BinaryStore.readString(data);
            byte terrain = BinaryStore.readByte(data);
            short soldier = BinaryStore.readShort(data);
            short mayor = BinaryStore.readShort(data);
            fiefName = fief;
            cityName = city;
            cityRegion = terrain;
            cityX = soldier;
            anchorX = mayor;
        }
        String title = BinaryStore.readString(data);
        String desc = BinaryStore.readString(data);
        byte status;
        // The status picks one of three layouts. Any other value reads nothing more, and the hint
        // fields keep their earlier values.
        if ((status = BinaryStore.readByte(data)) == 0) {
            BinaryStore.readLong(data);
            String owner = BinaryStore.readString(data);
            byte buffType = BinaryStore.readByte(data);
            short soldier = BinaryStore.readShort(data);
            short mayor = BinaryStore.readShort(data);
            hintKey = owner;
            targetRegion = buffType;
            hintX = soldier;
            hintY = mayor;
        } else if (status == 1) {
            BinaryStore.readLong(data);
            String text = BinaryStore.readString(data);
            BinaryStore.readLong(data);
            long expireTime = 0L;
            String lord = BinaryStore.readString(data);
            byte buffType = BinaryStore.readByte(data);
            short soldier = BinaryStore.readShort(data);
            short mayor = BinaryStore.readShort(data);
            hintKey = lord;
            targetRegion = buffType;
            hintX = soldier;
            hintY = mayor;
            commandKey = text;
        } else if (status == 2) {
            // Status 2 sets no hintMode, so the value from an earlier call stays.
            BinaryStore.readLong(data);
            String text = BinaryStore.readString(data);
            short soldier = BinaryStore.readShort(data);
            short mayor = BinaryStore.readShort(data);
            hintKey = text;
            hintX = soldier;
            hintY = mayor;
        }
        eventTitle = title;
        eventDesc = desc;
        // The status is kept so drawing can tell which of the three layouts was loaded.
        famousPage = status;
        currentInfoShowMode = 43;
        int headerHeight = ImageStore.getHeight(1876, 0);
        String[] buttonKeys = {"up", "page", "down", "return"};
        buttonBounds = new short[]{(short) (Painter.left + 5), (short) (Painter.contentTop + headerHeight + 5),
                (short) (Painter.width - 15), (short) (Painter.contentHeight - headerHeight - 10)};
        String[] tabTitles = {"\u5f52\u5c5e", "\u72b6\u6001", "\u4f4d\u7f6e"};
        MenuLoader.create(generalInfoKey);
        short[] content = {(short) Painter.left, (short) (Painter.contentTop + 60), (short) Painter.width,
                (short) (Painter.contentHeight - 80 + bottomBarHeight)};
        MenuLoader.setBounds(generalInfoKey, content);
        // One tab per title. tabIcons needs at least as many rows as there are titles, and only
        // the icons are passed.
        for (int i = 0; i < tabTitles.length; i++) {
            MenuLoader.addTab(generalInfoKey, tabIcons[i], null);
        }
        Button.refreshSubButtonRegion();
        ChatModule.setLayoutDirty(generalInfoKey, false);
        Button.add(buttonKeys[3], 8, 2547, 2547, "", buttonWidth);
        // The return button is placed only while this key reports no entries.
        if (ChatModule.count(generalInfoKey) == 0) {
            int buttonX = Painter.left + 5;
            int buttonY = Painter.contentTop + Painter.contentHeight - 5 - bottomBarHeight;
            // For example, width 250 and buttonWidth 50 give (250 - 10 - 200) / 3 = 13. The return
            // button then lands at left + 5 + 3 * 63 = left + 194.
            int gap = (Painter.width - 10 - 4 * buttonWidth) / 3;
            // the return button takes the fourth of four evenly spaced slots
            ChatModule.place(generalInfoKey, buttonKeys[3], buttonX + 3 * (buttonWidth + gap), buttonY);
        }
        detailInfoFocus = 1;
        infoMode = 0;
    }

    private static void setMode(byte eventMode) {
        famousEventMode = eventMode;
    }

    private static void requestCountryFamousList(int page, int pageSize) {
        String req = "reqFamousList_Country";
        BinaryStore.beginPacket("reqFamousList_Country");
        BinaryStore.writeShort(req, (short) page);
        BinaryStore.writeShort(req, (short) 10);
        byte[] packet = BinaryStore.toBytes(req);
        BinaryStore.release(req);
        NetSender.send((short) 4721, packet);
    }

    public static void onFamousStockList(String data) {
        Painter.setBusy(false);
        byte result = BinaryStore.readByte(data);
        String tips = BinaryStore.readString(data);
        // A nonzero result shows the server's text and leaves the previous stock list in place.
        if (result != 0) {
            Painter.showMessage(tips);
            return;
        }
        parseStockList(data);
        phase = 30;
        // Mode 1 shows the page and mode 0 opens the panel. Other modes only store the list and
        // the phase.
        if (famousEventMode == 1) {
            showFamousPage();
            return;
        }
        if (famousEventMode == 0) {
            openFamousPanel();
        }
    }

    private static void parseStockList(String data) {
        visitPageCount = BinaryStore.readShort(data);
        visitPage = BinaryStore.readShort(data);
        byte count;
        // The count is a byte here as well, so at most 127 slots. All twenty-three arrays share
        // this index.
        visitGeneralIds = new long[count = BinaryStore.readByte(data)];
        famousEventNames = new String[count];
        famousRarity = new byte[count];
        famousFieldTypes = new byte[count];
        famousIconFrames = new short[count];
        famousAttNames = new String[count];
        famousEventTexts = new String[count];
        famousAttStars = new byte[count];
        famousEventLabels = new String[count];
        famousAttLevels = new short[count];
        famousRewardTypes = new byte[count];
        famousRewardIds = new long[count];
        famousRewardCounts = new long[count];
        famousPushes = new short[count];
        famousStrength = new short[count];
        famousIntellect = new short[count];
        famousCommand = new short[count];
        famousSpeed = new short[count];
        famousLuck = new short[count];
        famousEventPress = new short[count];
        famousSkillIds = new short[count];
        famousSkillLevels = new short[count];
        famousSkillExp = new short[count];
        for (int i = 0; i < count; i++) {
            visitGeneralIds[i] = BinaryStore.readLong(data);
            // -1 marks an empty slot
            if (visitGeneralIds[i] == -1L) {
                // Empty slots get empty strings so drawing code never sees null text. Their
                // numeric fields stay 0, and no further data is read for them.
                famousEventNames[i] = "";
                famousAttNames[i] = "";
                famousEventTexts[i] = "";
                famousEventLabels[i] = "";
            } else {
                famousEventNames[i] = BinaryStore.readString(data);
                famousRarity[i] = BinaryStore.readByte(data);
                famousFieldTypes[i] = BinaryStore.readByte(data);
                famousIconFrames[i] = BinaryStore.readShort(data);
                famousAttNames[i] = BinaryStore.readString(data);
                famousEventTexts[i] = BinaryStore.readString(data);
                famousAttStars[i] = BinaryStore.readByte(data);
                famousEventLabels[i] = BinaryStore.readString(data);
                famousAttLevels[i] = BinaryStore.readShort(data);
                famousRewardTypes[i] = BinaryStore.readByte(data);
                famousRewardIds[i] = BinaryStore.readLong(data);
                famousRewardCounts[i] = BinaryStore.readLong(data);
                famousPushes[i] = BinaryStore.readShort(data);
                famousStrength[i] = BinaryStore.readShort(data);
                famousIntellect[i] = BinaryStore.readShort(data);
                famousCommand[i] = BinaryStore.readShort(data);
                famousSpeed[i] = BinaryStore.readShort(data);
                famousLuck[i] = BinaryStore.readShort(data);
                famousEventPress[i] = BinaryStore.readShort(data);
                famousSkillIds[i] = BinaryStore.readShort(data);
                famousSkillLevels[i] = BinaryStore.readShort(data);
                famousSkillExp[i] = BinaryStore.readShort(data);
            }
        }
    }

    private static void requestFamousVisit(long copyId, int pageNo, int pageSize) {
        String req = "reqFamousVisit";
        BinaryStore.beginPacket("reqFamousVisit");
        BinaryStore.writeLong(req, copyId);
        BinaryStore.writeShort(req, (short) pageNo);
        BinaryStore.writeShort(req, (short) 10);
        byte[] packet = BinaryStore.toBytes(req);
        BinaryStore.release(req);
        NetSender.send((short) 4723, packet);
    }

    public static void onFamousVisit(String data) {
        Painter.setBusy(false);
        // Unlike the other handlers, this status is an int. The stock list is read before the
        // branch, so it is replaced even when finish is 0.
        int finish = BinaryStore.readInt(data);
        String tips = BinaryStore.readString(data);
        parseStockList(data);
        if (finish == 1) {
            // The registry reads what follows the stock list, so this call must come after
            // parseStockList.
            GeneralRegistry.load(0, data);
        } else if (finish == 0) {
            // Finish 0 resets to phase 1 and shows the message without opening the panel. Any
            // value other than 0 or 1 skips the registry load but still opens the panel.
            phase = 1;
            layoutItemList();
            Painter.showMessage(tips);
            return;
        }
        phase = 30;
        openFamousPanel();
        Painter.showMessage(tips);
    }
    /**
     * Drops the list widget that shows the cached famous-general rows, so releaseCache leaves no
     * rows pointing at the arrays it clears.
     */
    private static void releaseLists() {
        ListWidget.remove(registerListKey);
    }
}
