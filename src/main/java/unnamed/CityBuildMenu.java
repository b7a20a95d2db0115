package unnamed;

// 城市建设总菜单
public final class CityBuildMenu {

    /**
     * Public and starting at 0, so any class can switch it.
     */
    public static int mode = 0;

    // 字体高度(像素)
    static private int fontHeight = Fonts.getHeight();

    // 最大画面宽度
    static private int screenWidth = Display.getWidth();
    // 最大画面高度
    static private int screenHeight = Display.getHeight();

    /**
     * Like fontHeight, this is read once at class load, so a font change afterwards is not
     * reflected.
     */
    static private int fontHeight2 = Fonts.getHeight();

    // 弹窗左右空白边距
    static private int scaleX = ((5 * screenWidth) / 240);

    // 弹窗上下空白边距
    static private int scaleY = ((5 * screenHeight) / 320);

    /**
     * Starts at 0 until a layout assigns it.
     */
    static int panelWidth = 0;

    static int panelHeight = 0;

    static int listHeight2 = 0;

    // 弹窗X偏移量
    static private int offsetX = 0;

    static private int counter = 0;

    // 按钮高度
    static private int buttonHeight = Painter.sizeFor(8);

    // 按钮宽度
    static private int buttonWidth = 40 + 2 * scaleX;

    // 按钮宽度
    static private int buttonWidth2 = 60 + 2 * scaleX;

    // 目标ID
    static long targetId = -1L;

    // 目标ID对应的城池索引
    static int cityIndex;

    private static long lastTime;
    private static boolean initialized;

    /**
     * Seven pairs, the same count as iconIds.
     */
    private static short[][] buttonCoords = {{2253, 2245}, {2254, 2246},
            {2255, 2247}, {2256, 2248}, {2258, 2250}, {2259, 2251},
            {2257, 2249}};

    static short[] panelRect2;
    static short[] innerRect;
    static short[] cityBounds;

    private static short[] panelRect;
    private static short[] bufferA;
    private static short[] actionRect;
    private static short[] listRect;
    static int focusState;
    private static int rowAreaHeight;
    private static int cursorY;
    private static int[] cachedLayout;
    private static int[] employButtonRect;
    private static int[] fiefButtonRect;
    private static int[] buildButtonRect;
    private static int[] infoRectE;
    private static int[] infoRectF;
    private static int[] dismissButtonRect;
    private static int selectedIndex;
    /**
     * Starts at -1, so the first stored draw state differs from it.
     */
    private static int lastDrawState = -1;
    // 默认文本框数据
    private static String inputName = "";
    private static int clickState = 0;
    private static short[][][] layoutTables;
    private static short[][][] layoutTables2;
    private static short[][] layoutRows;
    private static int layoutCount;
    private static int layoutIndex;
    /**
     * Read once when the class is loaded. A later change to that setting is not seen here.
     */
    static final int ITEM_LIMIT = Settings.getInt(1876, 0);
    static private int activeMode;
    static int pendingAction = 0;
    static int menuState;
    private static byte recruitMode;
    private static int recruitCount;
    private static byte houseMode = 0;
    static int animTimer;
    // 城市建设图标资源编号
    static short[] iconIds = new short[]{1, 2, 3, 4, 5, 6, 8};
    /**
     * Seven pairs, the same count as buttonCoords and iconIds.
     */
    private static short[][] buttonRects = {{2281, 2273}, {2282, 2274},
            {2283, 2275}, {2284, 2276}, {2285, 2277}, {2286, 2278},
            {2287, 2279}};
    private static int sectorIndex;
    private static byte employLevelTable;
    static int currentPage;
    private static byte messageType;
    private static byte cancelChoice;

    /**
     * All four entries currently name the same file.
     */
    private static String[] chooseSounds = {"choose.mp3", "choose.mp3",
            "choose.mp3", "choose.mp3"};

    private static byte[] queueStates;
    private static int militaryTab;
    private static int keyHold;
    private static byte bitsA;
    private static byte bitsB;
    private static byte[] audioBuffer;
    private static byte byteB;
    private static byte byteC;
    private static int drawState;
    private static int buildState;
    private static byte actionType;
    private static int intB;
    static private boolean dirty;
    private static int intF;
    private static byte byteD;
    /**
     * Starts at -1, below any count, until it is set.
     */
    private static int fiefCount = -1;
    private static short[] bgEffect;
    private static short[] commandSelect;
    private static short[] costTypeList;
    private static byte[] byteArrI;
    private static byte itemBarTop;
    private static int lastTick;
    private static int lastFrame;
    private static String infoPanelName = "infoPanelBuildstudy";
    private static short[] panelBounds;
    private static int buildIndex;
    private static int buyCount;
    private static int removeState;
    /**
     * Starts at 0.
     */
    private static byte autoReturn = 0;
    private static int countD;
    private static int countE;
    private static int drawMode;
    private static byte attributeFlag;
    private static int[] cityX;
    private static int[] cityY;
    static short rowAreaHeightS;
    private static int[] fightTimer;
    /**
     * Starts at -1, outside the range of any array index.
     */
    private static int selectedIndex2 = -1;
    private static short[] frameRectA;
    private static short[] frameRectB;
    private static short[] frameRectC;
    private static short[] frameRectD;
    static int drawTeamMsgFlag;
    static private int activeTab = 0;
    /**
     * The five employ states hold the consecutive values 1 to 5. Only the first one is visible
     * outside this class.
     */
    static int employStateOne = 1;
    private static int employStateTwo = 2;
    private static int employStateThree = 3;
    private static int employStateFour = 4;
    private static int employStateFive = 5;
    private static int employCursor;
    private static int employListIndex;
    private static byte aptitude;
    private static short[] queueIcons;
    /**
     * The option values are -1, 0, 1 and 2.
     */
    private static byte optionNone = -1;
    private static byte optionZero = 0;
    private static byte optionOne = 1;
    private static byte optionTwo = 2;
    private static boolean confirmA = false;
    /**
     * The codes run from 0 down to -8, then skip to -10. No field here holds -9.
     */
    private static byte codeZero = 0;
    private static byte codeMinusOne = -1;
    private static byte codeMinusTwo = -2;
    private static byte codeMinusThree = -3;
    private static byte codeMinusFour = -4;
    private static byte codeMinusFive = -5;
    private static byte codeMinusSix = -6;
    private static byte codeMinusSeven = -7;
    private static byte codeMinusEight = -8;
    private static byte codeMinusTen = -10;
    private static int listOffset;
    private static short[] scrollRect;
    private static short[] scrollBarRect;
    private static byte[] slotFlags;
    private static int[] slotValues;
    private static byte[] slotTypes;
    private static int[] slotX;
    private static int[] slotY;
    private static long[][] idTable;
    private static int[][][] statTable;
    private static int[][][] costTable;
    private static String[][][] textTable;
    private static byte[][][] flagTable;
    private static short[][][] iconTable;
    private static long[] startTimes;
    private static long[] endTimes;
    /**
     * Starts at -1, outside the range of any array index.
     */
    private static byte selectedType = -1;
    private static byte currentType;
    private static boolean waiting;
    private static long[] itemIds;
    private static byte[] itemStates;
    private static int[][] itemValues;
    private static int[][] itemLimits;
    private static String[][] itemTexts;
    private static byte[][] itemFlags;
    private static short[][] itemIcons;
    private static long[] fiefTimes;
    private static long[] fiefTimesB;
    private static short[] itemBar;
    private static short itemBarLeft;
    private static short costType;
    private static int amountIndex;
    private static byte cityFlag;
    private static long longC;
    private static String emptyHint;
    private static long amountRange;
    private static long goldAmount;
    private static byte byteG;
    static private int intD;
    private static String cityName;
    private static byte[] cityFlags;
    private static int pickStart;
    private static int pickEnd;
    private static byte pickMode;
    private static byte pickState;
    private static String pendingName;
    private static int pickX;
    private static int pickY;
    static int selectedSlot;
    static long[] cachedList;
    private static int listStart;
    private static int listEnd;
    private static int listCount;
    static long[] goodsList;
    static long[] goodUids;
    static long[] playerTags;
    /**
     * Starts at 0, the same as an empty list.
     */
    static int listSize = 0;
    /**
     * Starts false, so no refresh is pending when the class loads.
     */
    static boolean needsRefresh = false;
    static int refreshCount = 0;
    private static int[] intArrParamA;
    private static int[] intArrParamB;
    private static int[] intArrZ;
    private static int[] intArrZ2;
    private static int[] intArrW;
    private static boolean loaded;
    private static long[] openCities;
    static int openCount;
    private static int[] fiefStatus;
    private static int confirmState;
    private static String promptText;
    private static short bitmapId;
    private static String[] popupButtons;
    private static int popupIndex;
    private static int popupBuyIndex;
    private static int popupReturnIndex;
    private static int sureIndex;
    private static int buyIndex;
    private static int cancelIndex;
    private static int popupState;
    private static long durationMode;
    private static byte popupType;
    static int popupResult;
    private static int popupCursor;
    private static short[] popupRect;
    static int popupCount;
    private static int[] costs;
    private static short[] shortArrY2;
    private static String[] cityNames;
    private static String[] cityTypes;
    private static int inputCursor;
    static int inputLength;
    private static byte inputMode;
    private static int inputState;
    private static byte inputFlag;
    private static boolean inputActive;
    private static int inputX;
    private static int inputY;
    private static short[] inputRect;
    private static int inputResult;
    private static boolean inputDone;
    private static byte byteZ;
    private static int lordAptitudeVal;
    private static short[] nameRect;
    private static byte nameState;
    private static long[] itemIds2;
    private static String inputKey;
    private static String inputText;
    private static byte inputType;
    private static long[] nameIds;
    private static int[] bgEffectTimer;
    private static short[] effectRectA;
    private static short[] effectRectB;
    private static byte effectType;
    private static String[] tipTexts;
    private static String[] tipTitles;
    private static int[][] cityCoords;
    private static byte[] queueOrder;
    private static int[] attackerColor;
    private static int[] bgEffectColorBright;
    private static byte[][] byteGrid;
    private static int[][] effectGrid;
    private static long pendingId;
    public static long amountSecond;
    public static long amountSum;
    private static String statusText;
    public static int cityFood;
    public static int cityPopulation;
    public static int cityTroops;
    public static int cityBuildings;
    public static int amountFirst;
    public static long[] fiefEndTimes;
    public static int[] cityCounts;
    public static String[] garrisonNames;
    public static byte[] byteArrP;
    public static byte[] byteArrQ;
    public static int[] intArrR;
    public static long[] fiefIds;
    public static String[] garrisonOwners;
    public static byte[] byteArrU;
    public static String[] commanderNames;
    private static short itemBarWidth;
    private static short itemBarHeight;

    static {
        short[][] pairs = {{2940, 2940}, {2943, 2943}, {2938, 2938}, {2570, 2570}, {2560, 2560}, {2569, 2569},
                {2571, 2571}, {2557, 2557}, {2547, 2547}};
        // The numeric index fields set below point into this array by position. Inserting or
        // reordering names here changes which button each of them picks.
        popupButtons = new String[]{"prop_popup_buy", "prop_popup_use", "prop_popup_return", "small_button_sure",
                "small_button_buy", "small_button_cancel", "big_button_surebuy", "small_button_recharge",
                "small_button_return", "prop_popup_somesue"};
        // Index 0 is prop_popup_buy, 2 is prop_popup_return, 3 is small_button_sure, 4 is
        // small_button_buy and 5 is small_button_cancel. No index field set in this block refers
        // to entries 1 or 6 to 9.
        popupBuyIndex = 0;
        popupReturnIndex = 2;
        sureIndex = 3;
        buyIndex = 4;
        cancelIndex = 5;
        // Starts at -1 when the class is loaded.
        durationMode = -1L;
        popupCursor = 0;
        inputCursor = 0;
        inputFlag = 0;
        inputActive = false;
        inputKey = "inputcityname";
        inputText = "";
        // Starts at -1, the same starting value targetId has.
        pendingId = -1L;
        statusText = "";
    }

    /**
     * Stores the new target, then derives cityIndex from it and copies both into CityContext.
     * targetId has to be assigned first because indexOf reads the field. Writing targetId directly
     * skips the index lookup and leaves CityContext with the old pair.
     */
    public static void setSeed(long seed) {
        targetId = seed;
        cityIndex = BuildingData.indexOf(targetId);
        // CityContext holds its own copies, and in this class they only follow targetId through
        // this method.
        CityContext.targetId = targetId;
        CityContext.cityIndex = cityIndex;
    }

    /** 获取目标ID */
    public static long getSeed() {
        return targetId;
    }

    /**
     * 计算目标ID对应的城池索引
     * @return 城池索引
     */
    public static int computeIndex() {
        // The result is only returned and is not stored in cityIndex or CityContext. If targetId
        // was written directly, this value can differ from cityIndex.
        return BuildingData.indexOf(targetId);
    }

    /** 重置面板与布局并关闭弹层 */
    public static void reset2() {
        // Panels are reset first, then the layout is rebuilt, and the popup is hidden last.
        resetPanels();
        initLayout2();
        Popup.setVisible(false);
    }
}
