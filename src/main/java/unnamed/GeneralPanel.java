package unnamed;

public final class GeneralPanel {
   /**
    * Screen size and line height are read once, when the class loads. Values computed from them do
    * not follow a later size change.
    */
   private static int screenWidth = Display.getWidth();
   private static int screenHeight = Display.getHeight();
   private static int lineHeight = TextMetrics.getLineHeight();
   /**
    * Margins scale a 3-pixel gap from a 240x320 reference screen. Multiplying before dividing
    * keeps precision: a 480-wide screen gives 3*480/240 = 6, and a 176-wide one gives 528/240 = 2
    * after integer truncation.
    */
   private static int marginX = 3 * GeneralPanel.screenWidth / 240;
   private static int marginY = 3 * GeneralPanel.screenHeight / 320;
   private static int column = 0;
   private static int row = 0;
   private static int page = 0;
   private static int buttonHeight = Painter.scale(8);
   /**
    * Static fields initialize in textual order, so marginX must stay above this line. If it moved
    * below, marginX would still be 0 here. With marginX = 6 this is 40 + 12 = 52.
    */
   private static int buttonWidth = 40 + 2 * GeneralPanel.marginX;
   /**
    * This uses the same ordering rule as buttonWidth. With marginX = 6 it gives 60 + 12 = 72.
    */
   private static int listBackWidth = 60 + 2 * GeneralPanel.marginX;
   static byte panelMode = 0;
   private static byte activeSlot;
   public static long[] generalIds;
   private static String[] generalNames;
   private static short[] generalLevels;
   private static String[] generalTitles;
   private static int[] generalValues;
   private static int[][] generalStats;
   private static short backgroundImageId = 2126;
   private static long[] listIds;
   private static String[] listNames;
   private static byte[] listStates;
   private static short[] listDistances;
   private static byte[] listFlags;
   private static short[][] listResIds;
   static int listCount;
   static long startTime;
   static byte commandIndex;
   static int scrollOffset;
   private static boolean redrawRequested = false;
   /**
    * This table has 23 rows, the same count as buttonNames. Keep the two in step when adding or
    * removing a button. Both ids in each row are currently equal.
    */
   static short[][] buttonImageIds = {{2933, 2933}, {2935, 2935}, {2936, 2936}, {2932, 2932}, {2938, 2938}, {2577, 2577},
         {2580, 2580}, {2562, 2562}, {2578, 2578}, {2565, 2565}, {2551, 2551}, {2572, 2572}, {2569, 2569},
         {2547, 2547}, {2576, 2576}, {2567, 2567}, {2570, 2570}, {2558, 2558}, {2564, 2564}, {2582, 2582},
         {2939, 2939}, {2944, 2944}, {2961, 2961}};
   private static String[] buttonNames = {"popup_check", "popup_addhealth", "popup_addsoldier", "popup_fillup", "popup_return",
         "small_shuffle", "small_add", "small_addhealth", "small_train", "small_promote", "small_fillup",
         "small_sure1", "small_cancel", "small_return", "big_advanceone", "big_skillillu", "small_sure",
         "small_adjust", "small_relieve", "small_changename", "popup_recruit", "popup_detail", "popup_callback"};
   private static String[] popupNames = {"general_commmandlist_popup", "General_SURE_CANCEL", "General_AdvanceOneLoyal"};
   static String responsingName = "responsing";
   static int selectedIndex;
   private static int focusIndex;
   private static int generalState;
   private static boolean stateChanged;
   private static short[] menuIds;
   private static short[] subMenuIds;
   static String generalTabName = "generalTabName";
   private static long lastActionTime;
   private static byte tabIndex = 0;
   private static int tabCount;
   private static short[] headRect;
   private static short[] nameRect;
   private static short[] levelRect;
   private static short[] stateRect;
   private static short[] iconRect;
   private static short[] infoRect;
   private static boolean listReady;
   static byte subState = 0;
   private static byte popupState;
   private static String popupText;
   private static byte popupIndex;
   private static byte confirmState;
   private static boolean confirmPending;
   private static short[] skillIds;
   private static short skillId;
   public static long currentGeneralId;
   private static byte loyaltyState;
   public static byte cursor;
   private static byte advanceState;
   private static short itemId;
   private static short itemCount;
   private static short priceId;
   private static short priceAmount;
   private static String priceText;
   private static int costValue;
   private static int costStep = 2;
   private static short[][] upgradeImageIds = {{2267, 2261}, {2268, 2262}, {2269, 2263}, {2270, 2264}, {8114, 8115}};
   private static short[] backRect = new short[4];
   private static short[] returnRect = new short[4];
   private static short[] frameRect = new short[4];
   private static short[] menuRect = new short[4];
   private static short[] panelRect = new short[4];
   private static short[] detailRect = new short[4];
   private static short[] refreshRect = new short[4];
   private static short[] titleRect = new short[4];
   private static short[] unitRect = new short[4];
   private static int attributeIndex;
   private static int attributeOffset = 0;
   /**
    * There are ten slots per attribute table. The inner arrays stay null until something assigns
    * them.
    */
   private static short[][][] attributeLayouts = new short[10][][];
   private static short[][][] attributeIcons = new short[10][][];
   private static short[][] attributeValues = new short[10][];
   private static String attributeListName = "Itemlist_attribute";
   private static int[] attributeColors;
   private static int attributeCount = 0;
   /**
    * The texts are looked up once, during class initialization. The last entry is an empty string,
    * so callers get no hint for that slot rather than a null.
    */
   private static String[] attributeHints = {Texts.get(1259, "di_\u6b66\u529b\u52a0\u653b", null),
         Texts.get(1260, "di_\u667a\u529b\u52a0\u9632", null), Texts.get(1261, "di_\u7edf\u5e05\u52a0\u5175", null),
         Texts.get(1262, "di_\u6210\u957f\u503c\u9ad8", null), Texts.get(1263, "di_\u5728\u6218\u6597\u65f6", null), ""};
   private static String attributeText;
   private static short attributeId;
   private static int stateInfoIndex;
   private static String stateInfoName = "generalstateinfo";
   /**
    * This holds ten names, also resolved at class load. The final entry is a literal and does not
    * go through Texts.
    */
   static String[] stateNames = {Texts.get(77, "di_\u7a7a\u95f2", null), Texts.get(621, "di_\u8054\u7f51\u51fa\u5f81", null),
         Texts.get(1269, "di_\u9632\u5b88", null), Texts.get(1270, "di_\u88ab\u4fd8\u864f", null),
         Texts.get(1271, "di_\u6b7b\u4ea1", null), Texts.get(1272, "di_\u4fee\u70bc", null),
         Texts.get(1273, "di_\u4f5c\u6218\u4e2d", null), Texts.get(1274, "di_\u5f85\u62db\u52df", null),
         Texts.get(167, "di_\u6309\u94ae\u8fd4\u56de", null), "\uff08\u8f9e\uff09"};
   static String stateText = "";
   private static int stateInfoOffset = 0;
   private static short[][][] stateLayouts;
   private static short[][][] stateIcons;
   private static short[][] stateValues;
   private static byte inputState;
   private static boolean inputActive;
   private static byte inputMode = 0;
   private static int inputIndex;
   private static String inputText = "0";
   private static int[] recruitCosts;
   private static int[] recruitCounts;
   private static int recruitMax;
   private static long recruitStartTime;
   private static long recruitEndTime;
   private static int[] trainCosts;
   private static int[] trainTimes;
   private static int[] trainLevels;
   private static byte trainMode = 0;
   private static int trainIndex;
   private static byte[] trainFlags;
   private static int trainCount;
   private static long trainStartTime;
   private static int healthCost;
   private static short[] healthValues;
   private static short[] healthMax;
   private static short[] soldierValues;
   private static short[] soldierMax;
   private static byte fillMode;
   private static long[] fillIds;
   private static int[] sortOrder = {1, 2, 0, 3};
   private static short sortKey;
   private static short sortColumn;
   private static short sortStart;
   private static short sortEnd;
   private static long refreshTime;
   private static long requestTime;
   private static long responseTime;
   private static long waitTime;
   private static int waitCount;
   private static byte requestState;
   private static long[] requestIds;
   private static byte requestType;
   private static short[] requestValues;
   private static byte commandState;
   private static byte commandType;
   private static int commandCount;
   private static short[][] commandIconIds = {{3, 178, 198}, {34, 179, 199}, {35, 180, 200}, {119, 181, 201}, {120, 182, 202},
         {121, 183, 203}, {122, 184, 204}, {123, 185, 205}};
   private static short[] commandIds;
   private static short[] commandFlags;
   private static boolean commandEnabled;
   private static byte qualityState = 0;
   private static int[][] qualityRanges;
   private static int qualityIndex;
   private static int qualityLevel;
   private static boolean qualityShown;
   private static boolean nameEditing = false;
   private static boolean nameChanged = false;
   private static int[] qualityColors = {13879753, 12765440, 13244697, 10692264, 16737792};
   private static byte nameState;
   private static short[] nameIds;
   private static String newName;
   private static byte braveState;
   private static int braveCount;
   private static int braveCost;
   private static long braveTime;
   private static boolean braveUsed;
   private static byte braveMode;
   private static String braveTokenHint = Texts.get(1361, "di_\u8bf4\u660e\u52c7\u58eb\u4ee4", null);
   private static String braveText;
   private static short braveItemId;
   private static short braveItemCount;
   private static short braveItemPrice;
   private static boolean inquiryOpen;
   private static boolean inquiryDone;
   private static long inquiryTime;
   private static String inquiryTitle;
   private static String inquiryText;
   private static byte inquiryState;
   private static short inquiryItemId;
   private static short inquiryItemCount;
   private static String inquiryResult;
   private static String inquiryName = "";
   private static String inquiryMessage;
   private static byte inquiryType;
   private static short inquiryCost;
   private static short inquiryLimit;
   private static String inquiryCostText;
   private static int drawListIndex;
   private static int drawListCount;
   private static boolean drawListReady;
   private static int[] drawListX;
   private static int[] drawListY;
   private static int[] drawListWidth;
   private static int[] drawListHeight;
   private static int drawListOffset;
   private static String generalListDrawName = "Infopanel_GenralListDraw";
   private static String generalDrawListName = "GeralDrawList";
   private static String[] inputNames = {"bInput2"};
   private static String[] inputValues = {""};
   private static int inputCount;
   private static final short[] infoIconIds = {2859, 2890, 2889, 2547};
   /**
    * The player name is read once, while the class initializes. A name change after that is not
    * reflected in this hint.
    */
   private static String inquiryHint = Texts.get(1362, "re_\u8bf4\u660e\u5305\u6253\u542c",
         new String[][]{{"\u541b\u4e3b\u540d", Player.getName()}});
   private static int[] infoX;
   private static int[] infoY;
   private static int[] infoWidth;
   private static int[] infoHeight;
   private static int infoIndex;
   private static int infoCount;
   private static int infoOffset;
   private static int infoPage;
   private static String famousPanelName = "infopanel_famousgeneral";
   private static int famousIndex = 0;
   private static String albumHint = Texts.get(1325, "di_\u53d6\u5f97\u5c06\u9886\u753b\u518c", null);
   private static int[] famousIds;
   private static int famousCount;
   private static int famousOffset;
   private static String famousDrawListName = "genraldrawlist";
   private static int famousListX;
   private static int famousListY;
   private static int famousListWidth;
   private static int famousListHeight;
   private static String generalInfoName = "generanInfo";
   private static int generalInfoIndex;
   private static int generalInfoOffset;
   private static short[][] famousTabImageIds = {{3094, 3093}, {3106, 3105}, {3102, 3101}};
   private static int[] famousItemX;
   private static int[] famousItemY;
   private static int[] famousItemWidth;
   private static int[] famousItemHeight;
   private static String famousItemListName = "FamousGenralItemList";
   private static int famousItemIndex;
   private static int famousItemCount;
   private static int famousItemOffset;
   private static boolean famousItemSelected;
   private static int famousItemId;
   private static byte famousModeNone = 0;
   private static byte famousModeList = 1;
   private static byte famousModeInfo = 2;
   private static byte famousModeItem = 3;
   private static byte famousModeCommon = 4;
   private static short[] famousItemIcons;
   private static short[] famousItemLevels;
   private static String famousGeneralItemListName = "famousgeneralItemlist";
   private static String famousGeneralCommonListName = "famousgeneralcommonlist";
   private static int famousCommonIndex;
   private static int famousCommonCount;
   private static int famousCommonOffset;
   private static String famousGeneralInfoComName = "famousGeneralInfoCom";
   private static int famousInfoIndex;
   private static String famousGeneralInfoPanelName = "infopanelFamousGeneral";
   private static int famousInfoOffset;
   private static byte famousState;
   private static byte famousSubState;
   static byte famousMode;
   private static String[] famousNames;
   private static short[] famousLevels;
   private static byte[] famousStates;
   private static long[] famousGeneralIds;
   private static short[] famousHeadIds;
   private static String[] famousTitles;
   private static short[] famousStars;
   private static byte[] famousFlags;
   private static short[] famousAttack;
   private static short[] famousDefense;
   private static short[] famousSoldiers;
   private static short[] famousStrength;
   private static short[] famousIntelligence;
   private static short[] famousCommand;
   private static int famousTotal;
   private static short famousFirst = 0;
   private static short famousLast = 0;
   private static long[] recordIds;
   private static String[] recordNames;
   private static byte[] recordTypes;
   private static byte[] recordStates;
   private static short[] recordLevels;
   private static String[] recordTitles;
   private static String[] recordOwners;
   private static byte[] recordFlags;
   private static String[] recordTexts;
   private static short[] recordHeadIds;
   private static byte[] recordStars;
   private static long[] recordTimes;
   private static long[] recordEndTimes;
   private static short[] recordAttack;
   private static short[] recordDefense;
   private static short[] recordSoldiers;
   private static short[] recordStrength;
   private static short[] recordIntelligence;
   private static short[] recordCommand;
   private static short[] recordGrowth;
   private static short[] recordLoyalty;
   private static short[] recordSkills;
   private static short[] recordEquips;
   private static byte recordMode;

   // Re-reads the state of the selected general and notes whether it changed.
   private static void refreshState() {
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
      int previous = generalState;
      generalState = loadState();
      if (generalState != previous) {
         stateChanged = true;
      }
   }

   /**
    * This looks up the selected general's cache index within the active slot and stores that state
    * in generalState. It also returns the state, so the caller's assignment writes the same value
    * again.
    */
   private static int loadState() {
      int index = GeneralCache.indexOf(activeSlot, generalIds[selectedIndex]);
      generalState = GeneralCache.getState(activeSlot, index);
      return generalState;
   }

   // Returns true once after a redraw was requested, clearing the request.
   public static boolean consumeRedraw() {
      // This is read-and-clear. After one true, calls return false until requestRedraw runs again.
      if (redrawRequested) {
         redrawRequested = false;
         return true;
      } else {
         return false;
      }
   }

   /**
    * Several calls before the next consumeRedraw collapse into a single pending redraw.
    */
   private static void requestRedraw() {
      redrawRequested = true;
   }
}
