package unnamed;

// 城市建设总菜单
public class CityBuildMenu {

    /**
     * Public and starting at 0, so any class can switch it.
     */
    /**
     * Public and static, so any caller can switch the dialog state; this class shares one set of
     * layout fields across all its panels.
     */
    /** 当前的界面模式 */
    public static int mode = 0;

    // 字体高度(像素)
    /**
     * Both heights are read once at class initialisation. A later font change is not seen here,
     * unlike the prison row height, which re-reads ConfigLoader each time.
     */
    /** 一行文本的高度 */
    /**
     * This is read once at class load. A later font change is not picked up.
     */
    //公共参数
    static private int fontHeight = Fonts.getHeight();

    // 最大画面宽度
    /**
     * Read once at class load; later screen size changes are not picked up.
     */
    /** 屏幕宽度 */
    /**
     * Screen size is read once at class load. Later size changes are not reflected in any layout
     * value derived from it.
     */
    static private int screenWidth = Display.getWidth();
    // 最大画面高度
    static private int screenHeight = Display.getHeight();

    /**
     * Like fontHeight, this is read once at class load, so a font change afterwards is not
     * reflected.
     */
    static private int fontHeight2 = Fonts.getHeight();

    // 弹窗左右空白边距
    /**
     * Integer math scales 5 pixels by baseWidth/240; the multiply comes first so the fraction is
     * not lost. A baseWidth of 480 gives 10 and a baseWidth of 240 gives 5.
     */
    /**
     * 5 at width 240, 10 at width 480.
     */
    /**
     * Scales with screen width. For example, 240 px gives 5 and 480 px gives 10.
     */
    /**
     * Horizontal spacing that grows with the screen. Integer math: a 240-pixel-wide screen gives
     * 5, a 480-pixel screen gives 10, and a 100-pixel screen gives 2.
     */
    /**
     * Five pixels per 240 of screen width, so a 480 wide screen gives 10 and a buttonWidth of 60.
     */
    /**
     * Must stay above buttonWidth and buttonWidth2, which read scaleX during static
     * initialization. For example, a 240 wide screen gives 5 and a 480 wide screen gives 10.
     */
    /** 水平边距 */
    /**
     * Horizontal spacing grows with screen width at 5 px per 240 px. A 480 px wide screen gives
     * 10.
     */
    /**
     * Multiplying before dividing keeps precision. A 480-pixel screen gives scaleX 10, so
     * buttonWidth is 60 and buttonWidth2 is 80.
     */
    /**
     * The scale grows by 5 per 240 px of width using integer division, so 240 gives 5, 300 gives 6
     * and 480 gives 10.
     */
    /**
     * Multiply before dividing so integer division keeps precision. A width of 480 gives 5 * 480 /
     * 240 = 10.
     */
    /**
     * 5 px per 240 px of width and per 320 px of height. A 480x640 screen gives 10 and 10.
     */
    /**
     * Layout unit of 5 pixels per 240 screen width. A 480 wide screen gives 10.
     */
    /**
     * This scales spacing from a 240 px-wide reference screen. At 240 it gives 5; at 320 it gives
     * 6, because integer division truncates 6.67.
     */
    static private int scaleX = ((5 * screenWidth) / 240);

    // 弹窗上下空白边距
    /**
     * Same idea vertically. For example, 320 px high gives 5.
     */
    /** 垂直边距 */
    /**
     * The same rule applies against a 320 px height, so 640 gives 10.
     */
    /**
     * A height of 640 gives 5 * 640 / 320 = 10.
     */
    static private int scaleY = ((5 * screenHeight) / 320);

    /**
     * Starts at 0 until a layout assigns it.
     */
    /**
     * 面板宽度
     */
    static int panelWidth = 0;
    /**
     * 面板高度
     */
    static int panelHeight = 0;
    /**
     * 底部按钮区高度
     */
    static int listHeight2 = 0;

    // 弹窗X偏移量
    static private int offsetX = 0;

    static private int counter = 0;

    // 按钮高度
    /** 按钮高度 */
    /**
     * 按钮高度
     */
    static private int buttonHeight = Painter.sizeFor(8);

    // 按钮宽度
    /**
     * Static initialisers run in textual order, so buttonPadding must be declared above this line.
     * A padding of 10 gives a width of 60.
     */
    /**
     * 50 at width 240.
     */
    /**
     * At 240 px wide this is 40 + 10 = 50. buttonWidth2 below gives 70.
     */
    /**
     * Widths follow scaleX. On a 240-pixel screen, buttonWidth is 50 and buttonWidth2 is 70.
     */
    /**
     * With scaleX 5 this is 50 pixels, and buttonWidth2 is 70.
     */
    /** 确认类按钮的宽度 */
    /**
     * At a scale of 5 these widths come to 50 and 70 px.
     */
    /**
     * 按钮宽度
     */
    static private int buttonWidth = 40 + 2 * scaleX;

    // 按钮宽度
    /** 拆除类型按钮的宽度 */
    static private int buttonWidth2 = 60 + 2 * scaleX;

    // 目标ID
    /** 当前操作的目标编号 */
    /**
     * -1 means no city is chosen. The expel path in handleConfirm then falls back to the first
     * city id.
     */
    static long targetId = -1L;

    // 目标ID对应的城池索引
    /** 当前城池索引 */
    static int cityIndex;
    /** The general panel's last touched selection; its return button clears it (-1). */
    static int lastSelection = -1;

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
    /** 闲置士兵列表的区域 */
    static short[] cityBounds;

    private static short[] panelRect;
    private static short[] bufferA;
    private static short[] actionRect;
    private static short[] listRect;
    static int focusState;
    private static int cursorY;
    private static int[] cachedLayout;
    private static int[] employButtonRect;
    private static int[] fiefButtonRect;
    private static int[] buildButtonRect;
    private static int[] infoRectE;
    private static int[] infoRectF;
    private static int[] dismissButtonRect;
    // list cursor, moved back to the move entry when a fief move fails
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
    /**
     * This is the height of image 1876, which the house screen uses as its header height.
     */
    static int ITEM_LIMIT = Fonts.getImageHeight(1876, 0);
    static private int activeMode;
    static int pendingAction = 0;
    static int menuState;
    private static byte recruitMode;
    private static int recruitCount;
    private static byte houseMode = 0;
    static int animTimer;
    // 城市建设图标资源编号
    /**
     * Building type for each row of the "choosehouse" list. It is indexed by animTimer, the
     * selected row, so it needs one entry per houseRows row (seven each).
     */
    static short[] iconIds = new short[]{1, 2, 3, 4, 5, 6, 8};
    /**
     * Seven pairs, the same count as buttonCoords and iconIds.
     */
    /**
     * One list item per row, added in order by openHouseMenu. A row's position is the index later
     * looked up in iconIds.
     */
    private static short[][] houseRows = {{2281, 2273}, {2282, 2274},
            {2283, 2275}, {2284, 2276}, {2285, 2277}, {2286, 2278},
            {2287, 2279}};
    /**
     * Index of the entry being recruited, or -1 if there is none. If several entries are 0 or 3,
     * the last one wins.
     */
    private static int sectorIndex;
    static int currentPage;
    private static byte messageType;
    /** 取消建造的选项 */
    private static byte cancelChoice;

    /**
     * All four entries currently name the same file.
     */
    private static String[] chooseSounds = {"choose.mp3", "choose.mp3",
            "choose.mp3", "choose.mp3"};
    /**
     * Per-entry queue states for the current building. In this class, 1 marks a waiting entry
     * shown as a list row, and 0 or 3 marks the entry being recruited; 3 also means population is
     * full.
     */
    private static byte[] queueStates;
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
    private static short[] costTypeList;
    private static byte[] byteArrI;
    private static int lastTick;
    private static int lastFrame;
    private static String infoPanelName = "infoPanelBuildstudy";
    private static short[] panelBounds;
    private static int buildIndex;
    /**
     * 购买数量
     */
    private static int buyCount;
    private static int removeState;
    /**
     * Starts at 0.
     */
    private static byte autoReturn = 0;
    private static int countD;
    static int countE;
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
    /**
     * Focus: 0 is the list, 1 to 4 are buttons.
     */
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
    private static byte[] itemStates;
    private static int[][] itemValues;
    private static int[][] itemLimits;
    private static String[][] itemTexts;
    private static byte[][] itemFlags;
    private static short[][] itemIcons;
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
    /**
     * The arrays from cachedList to garrisonOwners run in parallel and are indexed by garrison
     * row.
     */
    /**
     * The arrays from cachedList through garrisonOwners run in parallel. parseGarrisonList sizes
     * all of them from one count byte and fills them at the same index, so they always have equal
     * length.
     */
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
    /**
     * 现有白银一行的纵坐标
     */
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
     * Stores the new target, then derives cityIndex from it and copies both into GeneralPanel.
     * targetId has to be assigned first because indexOf reads the field. Writing targetId directly
     * skips the index lookup and leaves GeneralPanel with the old pair.
     */
    public static void setSeed(long seed) {
        targetId = seed;
        cityIndex = BuildingData.indexOf(targetId);
        // GeneralPanel holds its own copies, and in this class they only follow targetId through
        // this method.
        GeneralPanel.lastTick = targetId;
        GeneralPanel.selectedIndex = cityIndex;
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
        // The result is only returned and is not stored in cityIndex or GeneralPanel. If targetId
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
    private static int lineHeight = ConfigLoader.fontHeight();
    private static int extraOffset = 0;
    private static short[] topButtonRect;
    private static short[] leftButtonRect;
    private static short[] rightButtonRect;
    private static short[] middleButtonRect;
    private static int infoRow;
    private static int renameFocus = 0;
    private static short[][][] renameButtonPos;
    private static short[][][] renameButtonSize;
    private static short[][] cityGrid;
    private static int returnFocus;
    static final int headerFont = Fonts.get(1876, 0);
    private static int healIndex;
    static int buildSelection = 0;
    private static int prisonIndex;
    static short[] fiefActions = {1, 2, 3, 4, 5, 6, 8};
    private static int idleSelection;
    private static int soldierView;
    private static int employSelected = -1;
    private static short[] employRectA;
    private static short[] closeRect;
    private static short[] closeRect2;
    private static byte chooseState;
    private static short[] chooseRect;
    private static byte employActionA = 1;
    private static byte employActionB = 2;
    private static boolean busy = false;
    private static int actionType2;
    private static short[] buttonRects;
    private static short[] actionRect2;
    private static byte[] employCostTable;
    private static long[][] employCostMatrix;
    private static long[] employLastTimeA;
    private static long[] employLastTimeB;
    private static boolean drawTeamMsgFlag;
    private static long[] employTimeCost;
    private static short commandSelect;
    private static short hiredCursor;
    private static int woundFocus;
    private static String selectedWoundButton;
    static int prisonSelection;
    static long[] prisoners;
    private static int prisonRowHeight;
    static long[] fiefStamps;
    static boolean requestPending = false;
    static int cityListFocus = 0;
    private static int[] closeButtonRect;
    private static int[] nextPageRect;
    private static int[] prevPageRect;
    private static int[] pageInputRect;
    private static boolean pagingEnabled;
    static int cityRowHeight;
    static int pendingCommand;
    /**
     * 道具选择列表中选中的项
     */
    private static int selectedIndex3;
    private static short[] itemIds;
    private static int[][] layoutTable;
    public static long requestStamp;
    private static String pendingMessage = "";
    public static int listPage;
    public static int listTotal;
    public static int pageCount;
   private static short[][] tabIcons;
   private static int currentTab;
   private static int subMode;
   private static int pendingIndex;
   private static short[][] renameButtonText;
   private static int bannerCount;
   private static int pendingValue;
   private static byte stateFlag;
   static int pageIndex;
   private static String[] soundFiles;
   static int buildMode;
   /** 列表模式 */
   private static int listMode;
   private static int promptMode;
   private static int confirmMode;
   private static int resultMode;
   private static int healState;
   private static String healText;
   private static int[][] costTable;
   /** 建筑位置索引 */
   //建筑界面
   static int slotIndex = 0;
   public static long[] longTable;
   public static byte[] byteTable;
   public static int[] valueTable;
	private static byte checkFlag;
	/**
	 * Highlight for the military panel: 0, 1 and 3 match the three drawn buttons, and 2 means a
	 * list row is selected.
	 */
	private static byte alphaA, alphaB, militaryTab;
	private static int menuSel;
	private static byte cancelState;
	private static short[] buildTabIcon;
	private static short[] demolishTabIcon;
	private static short[] hurryBounds;
	private static byte[] buildingIds;
	private static byte dirtyFlag;
	private static int loadState;
	private static String infoPanelKey = "infoPanelBuildstudy";
	private static int[][] intTable;
	public static long[] longArrS;
	public static String[] stringArrT;
	public static String[] stringArrV;
    private static boolean fiefTransferPending = false;
    private static int tabIndex;
    /** 0 表示建造，其他表示升级，用于选择失败提示 */
    private static int fadeLevel;
    public static byte[] primaryBytes;
    public static byte[] secondaryBytes;
    public static int[] intValues;

    /**
     * Focus for the recruiting panel: 1 means the button bar has focus, 0 means the waiting list
     * has focus.
     */
    private static int recruitFocus;

    public static byte[] byteData;
  private static int offsetY = 0;
  private static int maxAmount;
  private static int chosenAmount;
  private static int selectedTroop;
  private static boolean saNing;
  private static int injuredUnit;
  private static int[][] slotGrid;
  private static final String SOLDIER_DETAIL_SCROLL_KEY = "soldierdetail1";
  private static final String KING_INTRO_SCROLL_KEY = "kingIntro";
    /** 面板宽度 */
    static int middleWidth = 0;
    /** 上方面板高度 */
    static int employHeight = 0;
    /** 下方面板高度 */
    static int listHeight = 0;
    private static int remoteMode;
    private static int[] slotTable;
    private static byte back;
    static int panelType;
    /** 升级界面中获得焦点的区域：0 上方面板，1 下方面板，2 按钮 */
    private static int drag;
    /** 拆除确认类型：0 拆除单个，1 拆除全部，2 缺少道具 */
    private static int remain;
    private static int[][] cost;
    private static int innerGap = 0;
    static int containerWidth2 = 0;
    static int containerHeight2 = 0;
    private static int rowHeight2 = Painter.getButtonHeight(8);
    static final int headerHeight = Fonts.getImageHeight(1876, 0);
    static short[] optionIds = {1, 2, 3, 4, 5, 6, 8};
    private static int selectedGarrison;
    private static byte bottomTabHover;
    private static int[] upperButtonRect;
    private static int[] lowerButtonRect;
    static short rowAreaHeight;
    private static int[] bottomButtonRect;
    private static int buildBtnState;
    public static byte[] garrisonTypes;
    public static byte[] garrisonStates;
    public static int[] fiefLevels;
    public static byte[] garrisonMarks;
private static int cachedLevels[];
private static int cachedCounts[];
private static int cachedCosts[];
private static int currentSlot;
private static byte chooseFocus;
private static byte noneFlag;
private static byte errOther;
private static byte errNoSilver;
private static byte errNoGold;
private static byte errSealed;
private static byte errNoGarrisonSlot;
private static byte errNoTroops;
private static byte errLordLevel;
private static byte errInBattle;
private static byte errorNotOpen;
private static int sceneOffsets[];
private static byte employLevelTable[];
private static int fiefTimes[];
private static int sceneCounts[];
private static int gridA[][][];
private static int gridB[][][];
private static String gridNames[][][];
private static byte gridFlags[][][];
private static short gridShorts[][][];
private static byte lordFlags[];
private static int lordTypes[][];
private static int lordCounts[][];
private static String lordNames[][];
private static byte lordLevels[][];
private static short lordLevelShorts[][];
private static long lordHireTimes[];
private static long lordRefreshTimes[];
private static short backRect[];
private static int employGrid[][];

    private static short nameButtonsA[][][];

    private static short nameButtonsB[][][];

    private static byte hudFlag = 0;
    private static byte employSelectedSub = 0;

    private static int actionCode;
    private static byte byteA;
    private static long callTime;
    private static long longB;
    private static byte[] woundedTypes;
    private static byte dismissMode;
    private static byte healType;
    private static int healCount;
    private static int selectedUnitType;
    static long[] fiefTimeStamps;

    private static int        fiefId;
    static long[]             goldBalances;
    private static int        listCategory;
    private static int        listSource;
    private static int[]      headerRect;
    private static int[]      firstTabRect;
    private static int[]      countLabelRect;
    private static int[]      listConfirmRect;
    private static boolean    paged;
    private static long[]     markedGenerals;

    static int                contentWidth;
    private static int detailKind;
    private static String message;
    private static short returnScreen;
    private static byte sourceKind;
    static int currentCategory;
    private static byte[] taxRates;    // 税率
    private static int[] itemCounts;
    private static short[] itemImageIds;
    private static String[] itemDescs;
    private static String[] itemNames;
    /**
     * <code>highlightState<code>高亮标志:0列表1上按钮
     */
    private static int highlightState;
    private static byte useMode;
    private static int inputAmount;
    static int batchMode;

	public static int currentIndex;

	static int listIndex;

	private static short[][] iconPairs = { { 2281, 2273 }, { 2282, 2274 }, { 2283, 2275 }, { 2284, 2276 },
			{ 2285, 2277 }, { 2286, 2278 }, { 2287, 2279 } };

	private static byte viewMode;

	static int itemTotal;

	/**
	 * 面板状态:0道具说明 2购买数量调整 4充值
	 */
	private static byte dialogState;

	/**
	 * 物品id
	 */
	private static int goodId;

	private static byte adjustState;

	/**
	 * 是否正在选择支付方式
	 */
	private static boolean confirming;

	/**
	 * 最大购买数量
	 */
	private static int maxBuyCount;

	/**
	 * 购买数量滑动条区域
	 */
	private static short[] confirmRect;

	/**
	 * 是否正在显示总价确认框
	 */
	private static boolean awaitingConfirm;

	/**
	 * 支付方式:0黄金 1白银
	 */
	private static byte payType;

	/**
	 * 库存
	 */
	private static int[] stockLimits;

	/**
	 * 黄金售价
	 */
	private static short[] costList;

	/**
	 * 白银售价
	 */
	private static short[] silverPrices;

	private static byte purchaseMode;
	static int adjustAreaHeight = 0;
	private static int wideButtonWidth = 60 + 2 * scaleX;
	static final int iconHeight = ImageStore.imageHeight(1876, 0);
	private static int storedValue;
	private static byte optionFlag;
	private static byte confirmFlag;
	private static int screenState;
	private static int savedScreen;
	static int selectorCount;
	private static byte adjustStage;
	private static boolean typeChosen;
	private static byte buyStep;
	private static short[] buttonRect;
	private static byte focusTarget;
	private static byte purchaseType;
	private static byte chargeType;

	public static int amountInt;

	private static long startTime;

	public static int[] cityIds;

	static short[] goodsIds;

	static short[] goodsCounts, goodsPrices;

	static int itemListHelpWidth;

	static int proposedWidth;
    private static byte recruitStep;

    public static long amountFirst;
    private static short itemBarTop;

    // List polls return >= 10000 for a tapped row, <= -100 for a focused row,
    // -1 for leaving above the list and the list size for leaving below it.
    public static void update() {
        // While a dialog is open, this frame only waits for its result. Mode 11 is excluded
        // because it polls dialogs itself, and mode 4 goes on to its own handler.
        if (Painter.dialogOpen && mode != 4 && mode != 11) {
            int dialogResult;
            // A queued pendingMessage is shown once the dialog closes and is emptied, so it
            // appears only once.
            if ((dialogResult = Painter.pollDialogResult()) >= 0) {
                Painter.setDialogOpen(false);
                if (!"".equals(pendingMessage)) {
                    Messenger.show(pendingMessage);
                    pendingMessage = "";
                }
            }
            return;
        }
        Fonts.flush();
        if (mode == 0) {
            // A touch value of 0 means navigation input is processed this frame. A value of 2, or
            // a confirm key, activates the focused element below.
            int touch = Painter.pollTouch();
            int confirmKey = 0;
            if (touch == 0) {
                // This check is not part of the if/else chain that follows, so a later match in
                // that chain still overrides focusState.
                if (currentTab == 5 && Input.isTapIn(1, middleButtonRect[0], middleButtonRect[1], middleButtonRect[2], middleButtonRect[3])) {
                    focusState = 4;
                    Painter.clearTouch();
                    Input.consume();
                }
                if (Input.isTapIn(1, topButtonRect[0], topButtonRect[1], topButtonRect[2], topButtonRect[3])) {
                    focusState = 0;
                    Painter.clearTouch();
                    Input.consume();
                } else if (Input.isTapIn(1, leftButtonRect[0], leftButtonRect[1], leftButtonRect[2], leftButtonRect[3]) && currentTab != 4) {
                    focusState = 2;
                    Painter.clearTouch();
                    Input.consume();
                } else if (Input.isTapIn(1, rightButtonRect[0], rightButtonRect[1], rightButtonRect[2], rightButtonRect[3])) {
                    focusState = 3;
                    Painter.clearTouch();
                    Input.consume();
                } else if (!Input.isKeyPressed(262144) && PopupManager.pollTopButton() != 1) {
                    if (Input.isKeyPressed(131072)) {
                        focusState = 2;
                        Painter.clearTouch();
                        Input.consume();
                    } else {
                        // Arrow keys move between header and buttons only outside the tab content.
                        // The tab handlers move focus out of the content themselves.
                        if (focusState != 1) {
                            if (Input.isKeyPressed(1)) {
                                // On tab 5 the prison button sits between the action and return
                                // buttons. Up goes 3 to 4 to 2 to 1, and down goes 2 to 4 to 3.
                                if (currentTab == 5) {
                                    if (focusState == 3) {
                                        focusState = 4;
                                    } else if (focusState == 4) {
                                        focusState = 2;
                                    } else if (focusState == 2) {
                                        focusState = 1;
                                    }
                                } else if (currentTab == 4 && focusState == 3) {
                                    focusState = 1;
                                } else if (focusState > 0) {
                                    focusState--;
                                }
                                Input.consume();
                            } else if (Input.isKeyPressed(2)) {
                                if (currentTab == 5) {
                                    if (focusState == 2) {
                                        focusState = 4;
                                    } else if (focusState == 4) {
                                        focusState = 3;
                                    }
                                    Input.consume();
                                } else {
                                    // Down stops at return (3); focus 4 is reached only on tab 5.
                                    if (focusState < 3) {
                                        focusState++;
                                    }
                                    Input.consume();
                                }
                            } else if (Input.isKeyPressed(65536)) {
                                Input.consume();
                                confirmKey = 1;
                            }
                        }
                        int prevTab = currentTab;
                        // The tab bar is polled every frame. A different value switches tabs
                        // through setTab, and the per-tab input is skipped for that frame.
                        MenuLoader.setValue("fTab", 3);
                        int selectedTab = MenuLoader.getValue("fTab");
                        if (prevTab == selectedTab) {
                            // Each tab handler reports 0 to stay, 1 to take focus into the tab
                            // content, 2 to leave upward to the tab header, or 3 to leave
                            // downward; the mapping to focusState follows the handlers.
                            int tabOutcome = 0;
                            if (currentTab == 0) {
                                int infoConfirm = 0;
                                int infoOutcome;
                                // The seven info rects map taps to rows 0..6. Keys move infoRow,
                                // and leaving above row 0 or below row 6 reports outcome 2 or 3.
                                infoTab: {
                                    if (Input.isTapIn(1, cachedLayout[0], cachedLayout[1], cachedLayout[2], cachedLayout[3])) {
                                        infoRow = 0;
                                        Painter.clearTouch();
                                        Input.consume();
                                        infoOutcome = 1;
                                    } else if (Input.isTapIn(1, employButtonRect[0], employButtonRect[1], employButtonRect[2], employButtonRect[3])) {
                                        infoRow = 1;
                                        Painter.clearTouch();
                                        Input.consume();
                                        infoOutcome = 1;
                                    } else if (Input.isTapIn(1, fiefButtonRect[0], fiefButtonRect[1], fiefButtonRect[2], fiefButtonRect[3])) {
                                        infoRow = 2;
                                        Painter.clearTouch();
                                        Input.consume();
                                        infoOutcome = 1;
                                    } else if (Input.isTapIn(1, buildButtonRect[0], buildButtonRect[1], buildButtonRect[2], buildButtonRect[3])) {
                                        infoRow = 3;
                                        Painter.clearTouch();
                                        Input.consume();
                                        infoOutcome = 1;
                                    } else if (Input.isTapIn(1, infoRectE[0], infoRectE[1], infoRectE[2], infoRectE[3])) {
                                        infoRow = 4;
                                        Painter.clearTouch();
                                        Input.consume();
                                        infoOutcome = 1;
                                    } else if (Input.isTapIn(1, infoRectF[0], infoRectF[1], infoRectF[2], infoRectF[3])) {
                                        infoRow = 5;
                                        Painter.clearTouch();
                                        Input.consume();
                                        infoOutcome = 1;
                                    } else if (Input.isTapIn(1, dismissButtonRect[0], dismissButtonRect[1], dismissButtonRect[2], dismissButtonRect[3])) {
                                        infoRow = 6;
                                        Painter.clearTouch();
                                        Input.consume();
                                        infoOutcome = 1;
                                    } else {
                                        if (Input.isKeyPressed(1)) {
                                            if (infoRow <= 0) {
                                                ListWidget.setIndex("infotab", 0);
                                                infoOutcome = 2;
                                                break infoTab;
                                            }
                                            // Rows 2, 1 and 0 scroll the list to items 6, 5 and 0;
                                            // other rows leave the list position unchanged.
                                            if (--infoRow == 2) {
                                                ListWidget.setIndex("infotab", 6);
                                            } else if (infoRow == 1) {
                                                ListWidget.setIndex("infotab", 5);
                                            } else if (infoRow == 0) {
                                                ListWidget.setIndex("infotab", 0);
                                            }
                                        } else if (Input.isKeyPressed(2)) {
                                            if (infoRow >= 6) {
                                                infoOutcome = 3;
                                                break infoTab;
                                            }
                                            if (++infoRow == 2) {
                                                ListWidget.setIndex("infotab", 6);
                                            } else if (infoRow == 1) {
                                                ListWidget.setIndex("infotab", 5);
                                            } else if (infoRow == 0) {
                                                ListWidget.setIndex("infotab", 0);
                                            }
                                        } else if (Input.isKeyPressed(65536)) {
                                            Input.consume();
                                            infoConfirm = 1;
                                        }
                                        ListWidget.pollIndex("infotab", 3);
                                        Painter.redraw();
                                        // These rects are rebuilt every frame from row offsets
                                        // minus the scroll offset, so taps follow the scrolled
                                        // rows. The x is the right edge minus the button width
                                        // minus 5: an x of 0 and width 240 with padding 5 gives
                                        // 240-50-5 = 185.
                                        short scrollOffset = ListWidget.getRect("infotab")[4];
                                        int btnWidth = 40 + 2 * scaleX;
                                        cachedLayout = new int[]{cityBounds[0] + cityBounds[2] - btnWidth - 5,
                                                cityBounds[1] + ListWidget.getOffset("infotab", 0) - scrollOffset, btnWidth,
                                                Painter.scale(8)};
                                        employButtonRect = new int[]{cityBounds[0] + cityBounds[2] - btnWidth - 5,
                                                cityBounds[1] + ListWidget.getOffset("infotab", 5) - scrollOffset, btnWidth,
                                                Painter.scale(8)};
                                        fiefButtonRect = new int[]{cityBounds[0] + cityBounds[2] - btnWidth - 5,
                                                cityBounds[1] + ListWidget.getOffset("infotab", 6) - scrollOffset, btnWidth,
                                                Painter.scale(8)};
                                        // The confirm key acts only after the rects are recomputed
                                        // for this frame.
                                        if (infoConfirm != 0) {
                                            handleAction();
                                        }
                                        infoOutcome = 0;
                                    }
                                }
                                tabOutcome = infoOutcome;
                            } else if (currentTab == 1) {
                                int[] buildTabs = CityData.getBuildTabs();
                                for (int index = 0; index < buildTabs.length; index++) {
                                    // Negative build-tab entries are skipped.
                                    if (buildTabs[index] >= 0) {
                                        ListWidget.addItem("buildTabName", buildTabs[index], 30);
                                    }
                                }
                                int buildOutcome;
                                // Decodes the list poll. -1 leaves upward. A value equal to this
                                // city's build-slot count leaves downward. 10000 or more is a tap
                                // on row value-10000. -100 or less focuses row -value-100, so -103
                                // means row 3.
                                if ((slotIndex = ListWidget.pollIndex("buildTabName", 3)) == -1) {
                                    buildOutcome = 2;
                                } else if (slotIndex == CityData.getBuildSlots()[cityIndex].length) {
                                    buildOutcome = 3;
                                } else if (slotIndex >= 10000) {
                                    // A tap arrives as 10000 + row, so 10002 selects row 2 and
                                    // opens the build layout at once.
                                    slotIndex -= 10000;
                                    reset();
                                    buildOutcome = 1;
                                } else if (slotIndex <= -100) {
                                    // Undoes the focus encoding. For example, -102 becomes row 2.
                                    slotIndex = -slotIndex - 100;
                                    buildOutcome = 1;
                                } else {
                                    buildOutcome = 0;
                                }
                                tabOutcome = buildOutcome;
                            } else if (currentTab == 2) {
                                tabOutcome = TroopPanel.handleInput();
                            } else if (currentTab == 3) {
                                updateIdleSoldiers();
                                int idleOutcome;
                                idleTab: {
                                    // An empty idle list cannot report leaving, so up and down are
                                    // read directly here.
                                    if (ListWidget.getSize("idlesoldier") <= 0 && focusState == 1) {
                                        if (Input.isKeyPressed(2)) {
                                            Input.consume();
                                            idleOutcome = 3;
                                            break idleTab;
                                        }
                                        if (Input.isKeyPressed(1)) {
                                            Input.consume();
                                            idleOutcome = 2;
                                            break idleTab;
                                        }
                                    }
                                    idleSelection = ListWidget.pollIndex("idlesoldier", 3);
                                    // When the list is empty the poll result is ignored.
                                    if (ListWidget.getSize("idlesoldier") > 0) {
                                        if (idleSelection >= 10000) {
                                            idleSelection -= 10000;
                                            resetBuildView();
                                            idleOutcome = 0;
                                        } else if (idleSelection == -1) {
                                            Input.consume();
                                            idleOutcome = 2;
                                        } else if (idleSelection == ListWidget.getSize("idlesoldier")) {
                                            Input.consume();
                                            idleOutcome = 3;
                                        } else if (idleSelection <= -100) {
                                            idleSelection = -idleSelection - 100;
                                            Input.consume();
                                            idleOutcome = 1;
                                        } else {
                                            idleOutcome = 0;
                                        }
                                    } else {
                                        idleOutcome = 0;
                                    }
                                }
                                tabOutcome = idleOutcome;
                            } else if (currentTab == 4) {
                                refreshWoundList();
                                String lstWoundList = "woundlist";
                                byte smA = ChatModule.getState("woundlist");
                                int woundOutcome;
                                woundTab: {
                                    // woundFocus 1 means the button row and 0 means the list. From
                                    // the first button, up leaves the tab if the list is empty and
                                    // otherwise returns to the list. From the last button, down
                                    // leaves the tab.
                                    if (woundFocus == 1 && focusState == 1) {
                                        if (smA == 0) {
                                            if (Input.isKeyPressed(1)) {
                                                if (ListWidget.getSize("woundlist") <= 0) {
                                                    woundOutcome = 2;
                                                    break woundTab;
                                                }
                                                woundFocus = 0;
                                                Input.consume();
                                            } else if (Input.isRepeating(1)) {
                                                // Held-key repeats are cleared at the edges so
                                                // holding a key does not run past them.
                                                Input.clearRepeat();
                                            }
                                        } else if (smA == ChatModule.getCount(lstWoundList) - 1) {
                                            if (Input.isKeyPressed(2)) {
                                                Input.consume();
                                                woundOutcome = 3;
                                                break woundTab;
                                            }
                                            if (Input.isRepeating(2)) {
                                                Input.clearRepeat();
                                            }
                                        }
                                    }
                                    String selection;
                                    // A selection ending in 2 activates the named button, and one
                                    // ending in 1 only focuses it. The name is the text before the
                                    // last character.
                                    if ((selection = ChatModule.getSelection(lstWoundList, woundFocus == 1 && focusState == 1 ? 3 : 2)).endsWith("2")) {
                                        selectedWoundButton = selection.substring(0, selection.length() - 1);
                                        intB = 1; // the list's buttons (heal all, dismiss all, help), not a row's popup
                                        updateWoundPopup();
                                        woundOutcome = 1;
                                    } else if (selection.endsWith("1")) {
                                        woundFocus = 1;
                                        selectedWoundButton = selection.substring(0, selection.length() - 1);
                                        woundOutcome = 1;
                                    } else {
                                        int lstWndInt = ListWidget.pollIndex("woundlist", woundFocus == 0 && focusState == 1 ? 3 : 2);
                                        // An empty wound list forces focus onto the button row.
                                        if (ListWidget.getSize("woundlist") <= 0) {
                                            woundFocus = 1;
                                            woundOutcome = 0;
                                        } else if (lstWndInt == -1) {
                                            woundOutcome = 2;
                                        } else if (lstWndInt == ListWidget.getSize("woundlist") && woundFocus == 0) {
                                            woundFocus = 1;
                                            Input.consume();
                                            woundOutcome = 0;
                                        } else if (lstWndInt >= 10000) {
                                            updateWoundPopup();
                                            woundOutcome = 0;
                                        } else if (lstWndInt <= -100) {
                                            focusState = 1;
                                            woundFocus = 0;
                                            woundOutcome = 1;
                                        } else {
                                            woundOutcome = 0;
                                        }
                                    }
                                }
                                tabOutcome = woundOutcome;
                            } else if (currentTab == 5) {
                                int prisonOutcome;
                                // The prisoner list is refetched every frame only while the cached
                                // array is non-empty. When it is null or empty, only up and down
                                // keys are handled, and they leave the tab.
                                if (prisoners != null && prisoners.length > 0) {
                                    // The list widget is rebuilt only when the fetched count
                                    // differs from its row count, so the selection and scroll
                                    // survive ordinary frames.
                                    if ((goldBalances = prisoners = PrisonerStore.getList(targetId, 1)).length != ListWidget.getSize("prison")) {
                                        int previousIndex = ListWidget.getIndex("prison");
                                        short scrollOffset = ListWidget.getRect("prison")[4];
                                        ListWidget.prepare("prison");
                                        // Rows are twice the font height with a floor of 60. A
                                        // font height of 24 gives 48, raised to 60; a font height
                                        // of 36 gives 72.
                                        if ((prisonRowHeight = 2 * ConfigLoader.fontHeight()) < 60) {
                                            prisonRowHeight = 60;
                                        }
                                        if (ListWidget.init("prison", new short[]{cityBounds[0], cityBounds[1], cityBounds[2], (short) (cityBounds[3] - 5)}) == 0) {
                                            for (int index = 0; index < prisoners.length; index++) {
                                                ListWidget.addRow("prison", prisonRowHeight);
                                            }
                                        }
                                        // Restores the old selection clamped into the new size.
                                        // Seven rows shrinking to five moves index 6 to 4. The
                                        // saved scroll offset is reapplied only when the old index
                                        // is still in range.
                                        if (previousIndex < 0) {
                                            ListWidget.setIndex("prison", 0);
                                        } else if (previousIndex >= ListWidget.getSize("prison")) {
                                            ListWidget.setIndex("prison", ListWidget.getSize("prison") - 1);
                                        } else {
                                            ListWidget.setIndex("prison", previousIndex);
                                            ListWidget.getRect("prison")[4] = scrollOffset;
                                        }
                                    }
                                    if ((prisonSelection = ListWidget.pollIndex("prison", 3)) == -1) {
                                        prisonOutcome = 2;
                                    } else if (prisonSelection == ListWidget.getSize("prison")) {
                                        prisonOutcome = 3;
                                    } else if (prisonSelection >= 10000) {
                                        prisonSelection -= 10000;
                                        openPrisoner();
                                        prisonOutcome = 0;
                                    } else if (prisonSelection <= -100) {
                                        prisonSelection = -prisonSelection - 100;
                                        prisonOutcome = 1;
                                    } else {
                                        prisonOutcome = 0;
                                    }
                                } else if (Input.isKeyPressed(2)) {
                                    prisonOutcome = 3;
                                } else if (Input.isKeyPressed(1)) {
                                    prisonOutcome = 2;
                                } else {
                                    prisonOutcome = 0;
                                }
                                tabOutcome = prisonOutcome;
                            } else if (currentTab == 6) {
                                tabOutcome = handleGarrisonInput();
                            }
                            // Outcome 1 puts focus on the content, 2 on the tab header (0), and 3
                            // on the action button, or on return for tab 4, which has no action
                            // button.
                            if (tabOutcome == 1) {
                                focusState = 1;
                            } else if (tabOutcome == 2) {
                                focusState = 0;
                            } else if (tabOutcome == 3) {
                                // Tab 4 has no action button, so a downward exit lands on return.
                                if (currentTab == 4) {
                                    focusState = 3;
                                } else {
                                    focusState = 2;
                                }
                            }
                        } else {
                            setTab(selectedTab);
                        }
                    }
                } else {
                    focusState = 3;
                    Painter.clearTouch();
                    Input.consume();
                }
            }
            if (touch == 2 || confirmKey != 0) {
                // On activation, focusState picks the target: 0 opens the list of fiefs (mode 1),
                // 1 runs the confirm action of the active tab, 2 runs the action button, 3 returns
                // to the menu, and 4 opens the prison popup, which exists only on tab 5.
                if (focusState == 0) {
                    // closeRequested is set before switching to the fief list in mode 1.
                    PopupManager.needsRedraw = true;
                    setupListMode(0, 0);
                    mode = 1;
                    Input.consume();
                    return;
                }
                if (focusState == 1) {
                    if (currentTab == 0) {
                        handleAction();
                        return;
                    }
                    if (currentTab == 1) {
                        reset();
                        return;
                    }
                    if (currentTab == 2) {
                        TroopPanel.confirm();
                        return;
                    }
                    if (currentTab == 3) {
                        resetBuildView();
                        return;
                    }
                    if (currentTab == 4) {
                        updateWoundPopup();
                        return;
                    }
                    if (currentTab == 5) {
                        openPrisoner();
                        return;
                    }
                    if (currentTab == 6) {
                        PopupManager.needsRedraw = true;
                        handleConfirm();
                        return;
                    }
                } else if (focusState == 2) {
                    if (currentTab == 2) {
                        mode = 9;
                        BattleReset.start(targetId);
                        return;
                    }
                    if (currentTab != 4) {
                        // Platform 3 shows a message instead of entering the scene. When the
                        // previous state is 13, the fief map is refreshed and reopened instead of
                        // loading a scene.
                        if (PlatformInfo.getPlatformId() == 3) {
                            Painter.showMessage(I18n.translate(704, "di_\u63d0\u793a\u573a\u666f\u4f53\u9a8c", null));
                            return;
                        }
                        if (GameStateMachine.getPreviousState() == 13) {
                            FiefMapScreen.refresh();
                            GameStateMachine.setState(13);
                            return;
                        }
                        if (GameStateMachine.getPreviousState() == 13) {
                            FiefMapScreen.refresh();
                            GameStateMachine.setState(13);
                            return;
                        }
                        LoadingScreen.setPendingSceneId(targetId);
                        LoadingScreen.enterScene(0);
                        return;
                    }
                } else {
                    if (focusState == 3) {
                        focusState = 3;
                        Input.consume();
                        // Chat and button state are reset before leaving for the menu.
                        ChatModule.reset();
                        Button.reset();
                        GameStateMachine.returnToMenu();
                        return;
                    }
                    if (focusState == 4 && currentTab == 5) {
                        PopupManager.needsRedraw = true;
                        // If popup dialog 3 is not loaded yet, it is requested and mode stays 0,
                        // so the player confirms again once it has arrived.
                        if (PopupManager.dialogs == null || PopupManager.dialogs[3] == null) {
                            Painter.showNotice(I18n.translate(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null));
                            PopupManager.open((byte) 3);
                            return;
                        }
                        mode = 10;
                        PopupManager.show(PopupManager.dialogs[3], (short) 2592, null, 0);
                    }
                }
            }
            return;
        }
        if (mode == 1) {
            int listResult;
            if ((listResult = handleListInput()) != 0) {
                if (listResult == 1) {
                    // The tab is read before reset2 and reapplied after setSeed, so the same tab
                    // stays open for the chosen fief.
                    int currentTab = MenuLoader.getValue("fTab");
                    reset2();
                    setSeed(fiefStamps[pendingAction]);
                    setTab(currentTab);
                }
                return;
            }
            mode = 0;
        } else if (mode == 2) {
            // selectedIndex picks the sub-dialog: 0 rename, 2 item selector, 4 fief state, 5 city
            // list, 6 abandon confirmation, 7 move confirmation, and 8 the paged city list.
            // Outcome 0 returns to the main view and -1 stays.
            int outcome;
            fiefDialog: {
                if (selectedIndex == 0) {
                    if (fiefCount <= 0 && renameFocus == 1) {
                        Input.isKeyPressed(1);
                    }
                    if (Input.isKeyPressed(131072)) {
                        Painter.clearTouch();
                        renameFocus = 1;
                        Input.consume();
                    } else if (Input.isKeyPressed(262144)) {
                        Painter.clearTouch();
                        renameFocus = 2;
                        Input.consume();
                    }
                    renameFocus = Painter.pollList(renameFocus, renameButtonPos, renameButtonSize, 0, 0, 3);
                    inputName = Input.getText("changename");
                    // pollList reports 100 + button when a button is activated and -100 - button
                    // when one is focused. Button 0 opens the name input, 1 submits, and 2 closes
                    // the dialog.
                    if (renameFocus >= 100) {
                        // The name input opens only when fiefCount is positive; otherwise button 0
                        // does nothing.
                        if ((renameFocus -= 100) == 0 && fiefCount > 0) {
                            Input.openTextInput("changename", I18n.translate(1797, "di_\u6807\u9898\u65b0\u540d\u5b57", null), inputName, 0, 3, 10, 0,
                                    false);
                            outcome = -1;
                        } else if (renameFocus == 1) {
                            // With no fiefCount, renaming goes through the item selector with
                            // command 4623. Picking an item there returns to this rename view.
                            if (fiefCount > 0) {
                                if (inputName != null && !inputName.equals("")) {
                                    // The name must be 3 to 10 characters, the same bounds that
                                    // are passed to openTextInput.
                                    if (inputName.length() < 3) {
                                        Painter.showMessage(I18n.translate(716, "di_\u63d0\u793a\u540d\u5b57\u6700\u5c0f", null));
                                    } else if (inputName.length() > 10) {
                                        Painter.showMessage(I18n.translate(717, "di_\u63d0\u793a\u540d\u5b57\u6700\u5927", null));
                                    } else {
                                        long tmp = targetId;
                                        String tmp2 = inputName;
                                        long fiefId = tmp;
                                        Object reply = null;
                                        String writer = "fiefReName";
                                        // The payload is the fief id written with writeLong2
                                        // followed by the new name in UTF. The receiver reads
                                        // fields in this order, so they must not be reordered. The
                                        // writer is looked up by its name and closed once the
                                        // bytes are taken.
                                        BinaryStore.createWriter("fiefReName");
                                        BinaryStore.writeLong2(writer, fiefId);
                                        BinaryStore.writeUtf(writer, tmp2);
                                        byte[] payload = BinaryStore.toByteArray(writer);
                                        BinaryStore.closeWriter(writer);
                                        // No reply is awaited here; only a notice is shown after
                                        // sending.
                                        NetSender.send((short) 4623, payload);
                                        Painter.showNotice(I18n.translate(718, "di_\u63d0\u793a\u5c01\u5730\u6539\u540d", null));
                                    }
                                } else {
                                    Painter.showMessage(I18n.translate(715, "di_\u63d0\u793a\u540d\u5b57\u4e0d\u4e3a\u7a7a", null));
                                }
                            } else {
                                openSelector(11, 4623);
                                selectedIndex = 2;
                            }
                            outcome = -1;
                        } else if (renameFocus == 2) {
                            outcome = 0;
                        } else {
                            outcome = -1;
                        }
                    } else {
                        if (renameFocus <= -100) {
                            renameFocus = -renameFocus - 100;
                        }
                        outcome = -1;
                    }
                } else if (selectedIndex == 2) {
                    int menuResult;
                    // updateItemMenu returns 1 when an item is chosen and 0 when it is closed.
                    // pendingCommand holds the command given to openSelector.
                    if ((menuResult = updateItemMenu()) == 1) {
                        if (pendingCommand == 4626) {
                            // For command 4626, item 8 opens the paged city list and item 6 sends
                            // the move at once with no target city.
                            if (itemIds[selectedIndex3] == 8) {
                                selectedIndex = 8;
                                int unusedFlag = 0;
                                pagingEnabled = false;
                                Painter.showNotice(I18n.translate(850, "di_\u8054\u7f51\u57ce\u6c60\u5217\u8868", null));
                                sendMoveableCities(1);
                                pagingEnabled = true;
                                int length;
                                if (fiefTimesB != null) {
                                    length = fiefTimesB.length;
                                } else {
                                    length = 0;
                                }
                                int btnWidth = 40 + 2 * scaleX;
                                int btnHeight = Painter.scale(8);
                                // The gap splits the width left after three buttons and 40 pixels
                                // of margins. A width of 240 with 50-pixel buttons gives
                                // (240-10-150-30)/3 = 16.
                                int gap = (Painter.width - 10 - btnWidth * 3 - 30) / 3;
                                closeButtonRect = new int[]{Painter.left + Painter.width - btnWidth - 5, Painter.top + Painter.height - 5 - btnHeight, btnWidth, btnHeight};
                                if (pagingEnabled) {
                                    prevPageRect = new int[]{Painter.left + 5, Painter.top + Painter.height - 5 - btnHeight, btnWidth, btnHeight};
                                    nextPageRect = new int[]{Painter.left + 5 + btnWidth, Painter.top + Painter.height - 5 - btnHeight, btnWidth, btnHeight};
                                    pageInputRect = new int[]{Painter.left + 5 + btnWidth * 2 + gap, Painter.top + Painter.height - 5 - btnHeight, btnWidth, btnHeight};
                                }
                                ListWidget.prepare("itemlist");
                                cityRowHeight = 60;
                                int[] images = {-1, 2570};
                                String[] buttonNames = {"selectimput", "selectsure"};
                                ChatModule.setVisible("itemlist", true);
                                ChatModule.clear("itemlist");
                                Button.addInput(buttonNames[0], (Painter.width - 5) * 3 / 5, fontHeight);
                                Button.addButton(buttonNames[1], 8, images[1], images[1], "", buttonWidth);
                                ChatModule.setBounds("itemlist", buttonNames[0], Painter.left + 10, Painter.originY + 5 + (cityRowHeight - 3 - fontHeight - (fontHeight + 4)) / 2 + fontHeight);
                                ChatModule.setBounds("itemlist", buttonNames[1], Painter.left + Painter.width - 10 - buttonWidth, Painter.originY + 5 + cityRowHeight - 3 - buttonHeight - 3);
                                // The list sits below a header row of cityRowHeight. Its height
                                // subtracts the header, the button row and 15 pixels of margin: an
                                // areaHeight of 320 with 16-pixel buttons leaves 320-15-16-60 =
                                // 229.
                                if (ListWidget.init("itemlist",
                                        new short[]{(short) (Painter.left + 5), (short) (Painter.originY + cityRowHeight + 5), (short) (Painter.width - 10),
                                        (short) (Painter.areaHeight - 15 - btnHeight - cityRowHeight)}) == 0) {
                                    // Adds one row per fiefTimesB entry and none when the array is
                                    // null.
                                    for (int index = 0; index < length; index++) {
                                        ListWidget.addRow("itemlist", cityRowHeight);
                                    }
                                }
                                // Selection and focus start on the first row.
                                ListWidget.setIndex("itemlist", 0);
                                pendingAction = 0;
                                cityListFocus = 0;
                            } else if (itemIds[selectedIndex3] == 6) {
                                Painter.showNotice(I18n.translate(713, "di_\u8054\u7f51\u5c01\u5730\u8fc1\u5c01", null));
                                sendFiefMove(targetId, itemIds[selectedIndex3], 0, -1L, null);
                            }
                            outcome = -1;
                        } else if (pendingCommand == 4623) {
                            selectedIndex = 0;
                            initRenameView();
                            outcome = -1;
                        } else if (pendingCommand == 4614) {
                            selectedIndex = 4;
                            initFiefView();
                            outcome = -1;
                        } else if (lastDrawState != 4) {
                            outcome = 0;
                        } else {
                            lastDrawState = -1;
                            selectedIndex = 4;
                            initFiefView();
                            outcome = -1;
                        }
                    } else if (menuResult == 0) {
                        if (lastDrawState != 4) {
                            outcome = 0;
                        } else {
                            lastDrawState = -1;
                            selectedIndex = 4;
                            initFiefView();
                            outcome = -1;
                        }
                    } else {
                        outcome = -1;
                    }
                } else if (selectedIndex == 4) {
                    int touch = Painter.pollTouch();
                    String listName = "fiefstate";
                    int rowTop = Painter.originY + 10 + lineHeight;
                    int buttonX = Painter.left + panelWidth - buttonWidth;
                    // The rows are as follows. Row 0 holds the time value. Rows 1 to B hold the
                    // level of each building. The next B rows hold the costs, where B is
                    // countBuildings().
                    int lastRow = CityData.countBuildings() + CityData.countExtras();
                    long[] rowValues = new long[lastRow + 1];
                    rowValues[0] = CityData.getTimeAt(cityIndex, 0);
                    for (int row = 0; row < CityData.countBuildings(); row++) {
                        rowValues[row + 1] = CityData.getLevelAt(cityIndex, row);
                    }
                    for (int row = 0; row < CityData.countBuildings(); row++) {
                        rowValues[1 + CityData.countBuildings() + row] = CityData.getCostAt(cityIndex, row);
                    }
                    // A row with a positive value gets a two-line height and one button image. A
                    // zero or negative value collapses the row to PopupManager.gap with the other
                    // image.
                    for (int row = 0; row <= lastRow; row++) {
                        if (rowValues[row] > 0L) {
                            Button.setImage("increaseopen" + row, 2579, 2579);
                            ListWidget.addItem(listName, row, 2 * lineHeight - 6);
                        } else {
                            Button.setImage("increaseopen" + row, 2566, 2566);
                            ListWidget.addItem(listName, row, PopupManager.gap);
                        }
                    }
                    if (touch == 0) {
                        if (ChatModule.getState("fiefstate") == 1 && Input.isKeyPressed(1)) {
                            ListWidget.setIndex(listName, 0);
                        }
                        if (Input.isKeyPressed(262144)) {
                            Painter.clearTouch();
                            returnFocus = 1;
                            ChatModule.setState("fiefstateReturn", 0);
                            Input.consume();
                            outcome = -1;
                            break fiefDialog;
                        }
                        byte buttonState = ChatModule.getState("fiefstate");
                        // returnFocus 0 means the row buttons and 1 means this panel's return
                        // button. Down from the last row button moves to return, and up from
                        // return moves back.
                        if (returnFocus == 0) {
                            if (buttonState == ChatModule.getCount("fiefstate") - 1 && Input.isKeyPressed(2)) {
                                returnFocus = 1;
                                Input.consume();
                            }
                        } else if (returnFocus == 1 && Input.isKeyPressed(1)) {
                            returnFocus = 0;
                            Input.consume();
                        }
                        String selection;
                        // Activating a row button is handled as an activation touch later in this
                        // frame.
                        if ((selection = ChatModule.getSelection("fiefstate", returnFocus == 0 ? 3 : 2)).endsWith("2")) {
                            touch = 2;
                        } else if (selection.endsWith("1")) {
                            returnFocus = 0;
                            outcome = -1;
                            break fiefDialog;
                        }
                        String returnSelection;
                        if ((returnSelection = ChatModule.getSelection("fiefstateReturn", returnFocus == 1 ? 3 : 2)).endsWith("2")) {
                            if (returnFocus == 1) {
                                Input.consume();
                                ChatModule.setVisible("fiefstate", true);
                                outcome = 0;
                                break fiefDialog;
                            }
                            if (returnFocus == 0) {
                                mode = 2;
                                lastDrawState = 4;
                                selectedIndex = 2;
                                // The pressed row picks the selector. Row 0 opens selector 9 with
                                // command 4614. Rows 1..B use the building's sub id with 4612.
                                // Later rows use getAltId(row-1-B) with 4610.
                                if (buttonState == 0) {
                                    openSelector(9, 4614);
                                } else if (buttonState - 1 < CityData.countBuildings()) {
                                    openSelector(CityData.getSubIdAt(buttonState - 1), 4612);
                                } else {
                                    openSelector(CityData.getAltId(buttonState - 1 - CityData.countBuildings()), 4610);
                                }
                            }
                        } else if (returnSelection.endsWith("1")) {
                            returnFocus = 1;
                            outcome = -1;
                            break fiefDialog;
                        }
                        int picked;
                        if ((picked = ListWidget.pollIndex(listName, 3)) <= -100) {
                            // Focusing a row through the list sets this flag, so the same frame's
                            // activation does not open a selector. The flag is cleared once that
                            // activation has been handled.
                            fiefTransferPending = true;
                        }
                        for (int row = 0; row <= lastRow; row++) {
                            // Buttons follow each row's scrolled position. A row whose button
                            // would reach past the list's bottom edge is placed at -1 instead of a
                            // y value.
                            int rowY = rowTop + ListWidget.getOffset(listName, row) - ListWidget.getRect(listName)[4];
                            ChatModule.placeButton(listName, "increaseopen" + row, buttonX,
                                    rowY + PopupManager.gap > ListWidget.getRect(listName)[1] + ListWidget.getRect(listName)[3] ? -1 : rowY);
                        }
                    }
                    if (touch == 2) {
                        if (returnFocus == 0 && !fiefTransferPending) {
                            byte buttonState = ChatModule.getState("fiefstate");
                            mode = 2;
                            lastDrawState = 4;
                            selectedIndex = 2;
                            if (buttonState == 0) {
                                openSelector(9, 4614);
                            } else if (buttonState - 1 < CityData.countBuildings()) {
                                openSelector(CityData.getSubIdAt(buttonState - 1), 4612);
                            } else {
                                openSelector(CityData.getAltId(buttonState - 1 - CityData.countBuildings()), 4610);
                            }
                        } else if (returnFocus == 1) {
                            Input.consume();
                            outcome = 0;
                            break fiefDialog;
                        }
                        if (fiefTransferPending) {
                            fiefTransferPending = false;
                        }
                        outcome = -1;
                    } else {
                        outcome = -1;
                    }
                } else if (selectedIndex == 5) {
                    int listResult;
                    if ((listResult = handleListInput()) == 0) {
                        outcome = 0;
                    } else {
                        if (listResult == 1) {
                            // The confirm text is filled with the selected city's name before
                            // waiting for the answer in sub-dialog 7.
                            Painter.showConfirm(I18n.translate(714, "re_\u63d0\u793a\u786e\u5b9a\u8fc1\u5c01",
                                    new String[][]{{"\u57ce\u6c60\u540d", cityNames[pendingAction] + ""}}), 0);
                            selectedIndex = 7;
                        }
                        outcome = -1;
                    }
                } else if (selectedIndex == 6) {
                    int dialogResult;
                    // Result 0 sends the abandon request, which carries only the fief id. Result 1
                    // cancels, and both return to the main view.
                    if ((dialogResult = Painter.pollDialogResult()) == 0) {
                        long tmp = targetId;
                        Object reply = null;
                        String writer = "fiefRemove";
                        BinaryStore.createWriter("fiefRemove");
                        BinaryStore.writeLong2(writer, tmp);
                        byte[] payload = BinaryStore.toByteArray(writer);
                        BinaryStore.closeWriter(writer);
                        NetSender.send((short) 4627, payload);
                        Painter.showNotice(I18n.translate(726, "di_\u8054\u7f51\u653e\u5f03\u5c01\u5730", null));
                        mode = 0;
                    } else if (dialogResult == 1) {
                        mode = 0;
                    }
                    outcome = -1;
                } else if (selectedIndex == 7) {
                    int dialogResult;
                    if ((dialogResult = Painter.pollDialogResult()) == 0) {
                        Painter.showNotice(I18n.translate(713, "di_\u8054\u7f51\u5c01\u5730\u8fc1\u5c01", null));
                        // A city picked from the list (focus 0) sends that row's fiefTimesB id and
                        // name. A typed name (focus 5) sends id -1 with emptyHint.
                        if (cityListFocus == 0) {
                            sendFiefMove(targetId, itemIds[selectedIndex3], 1, fiefTimesB[pendingAction], cityNames[pendingAction]);
                        } else if (cityListFocus == 5) {
                            sendFiefMove(targetId, itemIds[selectedIndex3], 1, -1L, emptyHint);
                        }
                    } else if (dialogResult == 1) {
                        // Cancelling the move confirmation returns to the city list, not to the
                        // main view.
                        selectedIndex = 8;
                    }
                    outcome = -1;
                } else if (selectedIndex == 8) {
                    // cityListFocus values are 0 for the list, 1 for previous page, 2 for next
                    // page, 3 for page input, 4 for close, and 5 for the header row holding the
                    // name input and its confirm button.
                    int confirmed = 0;
                    int listOutcome;
                    cityList: {
                        listInput: {
                            int touch;
                            if ((touch = Painter.pollTouch()) == 0) {
                                if (Input.isTapIn(1, closeButtonRect[0], closeButtonRect[1], closeButtonRect[2], closeButtonRect[3])) {
                                    cityListFocus = 4;
                                    Painter.clearTouch();
                                    Input.consume();
                                    break listInput;
                                }
                                if (Input.isKeyPressed(262144)) {
                                    cityListFocus = 4;
                                    Painter.clearTouch();
                                    Input.consume();
                                    break listInput;
                                }
                                if (pagingEnabled) {
                                    if (Input.isTapIn(1, prevPageRect[0], prevPageRect[1], prevPageRect[2], prevPageRect[3])) {
                                        cityListFocus = 1;
                                        Painter.clearTouch();
                                        Input.consume();
                                        break listInput;
                                    }
                                    if (Input.isTapIn(1, nextPageRect[0], nextPageRect[1], nextPageRect[2], nextPageRect[3])) {
                                        cityListFocus = 2;
                                        Painter.clearTouch();
                                        Input.consume();
                                        break listInput;
                                    }
                                    if (Input.isTapIn(1, pageInputRect[0], pageInputRect[1], pageInputRect[2], pageInputRect[3])) {
                                        cityListFocus = 3;
                                        Painter.clearTouch();
                                        Input.consume();
                                        break listInput;
                                    }
                                }
                                // Up and down step through 1..4 only while paging is enabled.
                                // Without paging, up from any button goes straight back to the
                                // list.
                                if (cityListFocus != 0 && cityListFocus != 5) {
                                    if (Input.isKeyPressed(1)) {
                                        if (pagingEnabled) {
                                            cityListFocus--;
                                        } else {
                                            cityListFocus = 0;
                                        }
                                    } else if (Input.isKeyPressed(65536)) {
                                        confirmed = 1;
                                    } else if (Input.isKeyPressed(2) && pagingEnabled && cityListFocus < 4) {
                                        cityListFocus++;
                                    }
                                    Input.clearRepeat();
                                }
                                // The list gets poll mode 3 only while it has focus and 2
                                // otherwise, the same pattern used for the other lists in this
                                // method.
                                pendingAction = ListWidget.pollIndex("itemlist", cityListFocus == 0 ? 3 : 2);
                                if (ListWidget.getSize("itemlist") != 0) {
                                    if (pendingAction >= 10000) {
                                        pendingAction -= 10000;
                                        cityListFocus = 0;
                                        confirmed = 1;
                                    } else if (pendingAction == ListWidget.getSize("itemlist")) {
                                        pendingAction = ListWidget.getSize("itemlist") - 1;
                                        if (pagingEnabled) {
                                            cityListFocus = 1;
                                        } else {
                                            cityListFocus = 4;
                                        }
                                    } else if (pendingAction == -1) {
                                        cityListFocus = 5;
                                        ChatModule.setState("itemlist", 1);
                                        Input.consume();
                                    } else if (pendingAction <= -100) {
                                        pendingAction = -pendingAction - 100;
                                        cityListFocus = 0;
                                        break listInput;
                                    }
                                } else if (cityListFocus == 0) {
                                    cityListFocus = 4;
                                }
                                String typed;
                                // Typed text replaces emptyHint only when non-empty, so the last
                                // entered name is kept between frames.
                                if (!(typed = Input.getText(inputKey)).equals("")) {
                                    emptyHint = typed;
                                }
                                if (cityListFocus == 5 && ChatModule.getState("itemlist") == 0 && Input.isKeyPressed(1)) {
                                    Input.consume();
                                } else if (cityListFocus == 5 && ChatModule.getState("itemlist") == 1 && Input.isKeyPressed(2)) {
                                    cityListFocus = 0;
                                    Input.consume();
                                }
                                String selection;
                                if ((selection = ChatModule.getSelection("itemlist", cityListFocus == 5 ? 3 : 2)).endsWith("2")) {
                                    cityListFocus = 5;
                                    confirmed = 1;
                                } else if (selection.endsWith("1")) {
                                    cityListFocus = 5;
                                }
                            }
                            int pageRequested = 0;
                            int page = 1;
                            String pageText;
                            // A typed page is used only if it is numeric, differs from
                            // currentPage, and lies in 1..pageCount. The text is cleared once it
                            // is parsed, even when it is out of range: with pageCount 5, typing 7
                            // is dropped.
                            if (!(pageText = Input.getText("compage")).equals("") && ScreenUtil.isNumber(pageText)
                                    && !pageText.equals(currentPage + "")) {
                                page = ScreenUtil.parseNumber(pageText);
                                Input.clearText("compage");
                                if (page >= 1 && page <= pageCount) {
                                    pageRequested = 1;
                                }
                            }
                            if (confirmed != 0 || touch == 2) {
                                if (cityListFocus == 4) {
                                    Input.consume();
                                    listOutcome = 0;
                                    break cityList;
                                }
                                if (cityListFocus == 5) {
                                    // In the header row, state 0 opens the name input and state 1
                                    // submits. The name must be 1 to 10 characters before the move
                                    // is confirmed.
                                    if (ChatModule.getState("itemlist") == 0) {
                                        Input.openTextInput(inputKey, I18n.translate(892, "di_\u6807\u9898\u8f93\u5165\u57ce\u6c60", null), emptyHint, 0, 1,
                                                10, 0, true);
                                    } else if (ChatModule.getState("itemlist") == 1) {
                                        if (emptyHint.length() == 0) {
                                            Painter.showMessage(I18n.translate(894, "di_\u63d0\u793a\u57ce\u6c60\u540d\u79f0", null));
                                        } else if (emptyHint.length() > 10) {
                                            Painter.showMessage(I18n.translate(895, "di_\u63d0\u793a\u975e\u6cd5\u8f93\u5165", null));
                                        } else {
                                            Painter.showConfirm(I18n.translate(714, "re_\u63d0\u793a\u786e\u5b9a\u8fc1\u5c01",
                                                    new String[][]{{"\u57ce\u6c60\u540d", emptyHint}}), 0);
                                            selectedIndex = 7;
                                        }
                                    }
                                }
                                // While a request is pending, confirming the list or the paging
                                // buttons is ignored. Only close and the header row are acted on
                                // before this point.
                                if (requestPending) {
                                    break listInput;
                                }
                                if (cityListFocus == 0) {
                                    Input.consume();
                                    listOutcome = 1;
                                    break cityList;
                                }
                                if (pagingEnabled) {
                                    if (cityListFocus == 1) {
                                        // Previous on page 1 and next on the last page do nothing
                                        // and keep the dialog open.
                                        if (currentPage <= 1) {
                                            listOutcome = -1;
                                            break cityList;
                                        }
                                        // currentPage moves before the request, whereas a typed
                                        // page does not change currentPage here.
                                        currentPage--;
                                        pageRequested = 1;
                                        page = currentPage;
                                    } else if (cityListFocus == 2) {
                                        if (currentPage >= pageCount) {
                                            listOutcome = -1;
                                            break cityList;
                                        }
                                        currentPage++;
                                        pageRequested = 1;
                                        page = currentPage;
                                    } else if (cityListFocus == 3) {
                                        Input.openTextInput("compage", I18n.translate(115, "di_\u6807\u9898\u8f93\u5165\u9875\u7801", null),
                                                currentPage + "", 0, 1, 5, 1, false);
                                        break listInput;
                                    }
                                }
                                Input.consume();
                            }
                            if (pageRequested != 0) {
                                Painter.showNotice(I18n.translate(851, "di_\u8054\u7f51\u8fc1\u5c01\u57ce\u6c60", null));
                                sendMoveableCities(page);
                            }
                        }
                        listOutcome = -1;
                    }
                    // A city picked from the list is confirmed with its name before the move is
                    // sent.
                    int resultCopy = listOutcome;
                    if (listOutcome == 0) {
                        outcome = 0;
                    } else {
                        if (resultCopy == 1) {
                            Painter.showConfirm(I18n.translate(714, "re_\u63d0\u793a\u786e\u5b9a\u8fc1\u5c01",
                                    new String[][]{{"\u57ce\u6c60\u540d", cityNames[pendingAction] + ""}}), 0);
                            selectedIndex = 7;
                        }
                        outcome = -1;
                    }
                } else {
                    outcome = -1;
                }
            }
            // Returning to the main view rebuilds its layout.
            if (outcome == 0) {
                mode = 0;
                initLayout();
                return;
            }
        } else if (mode == 3) {
            // Closing the build panel re-lays out the team panel.
            if (updateBuildPanel() == 0) {
                mode = 0;
                layoutTeamPanel();
                return;
            }
        } else if (mode == 4) {
            // When the troop panel closes with changes, the list is reloaded from
            // TroopPanel.mode and the previous index is kept, capped at the list size.
            if (TroopPanel.poll() == 0 || TroopPanel.isClosed()) {
                mode = 0;
                if (TroopPanel.stateChanged) {
                    Input.consume();
                    int cIndex = ListWidget.getIndex(TroopPanel.generalTabKey);
                    TroopPanel.reload(TroopPanel.mode);
                    TroopPanel.selectedIndex2 = cIndex;
                    if (ListWidget.getSize(TroopPanel.generalTabKey) >= cIndex) {
                        ListWidget.setIndex(TroopPanel.generalTabKey, cIndex);
                        return;
                    }
                    ListWidget.setIndex(TroopPanel.generalTabKey, ListWidget.getSize(TroopPanel.generalTabKey));
                }
            }
        } else {
            if (mode == 5) {
                // Step 6 waits on the click state: result 3 opens the recruit dialog and moves to
                // step 8, and 0 returns to the main view. In step 8, result 1 finishes and 0 goes
                // back to the intro at step 6.
                if (soldierView == 6) {
                    int clickResult;
                    if ((clickResult = updateSoldierDetail()) != 0) {
                        if (clickResult == 3) {
                            openAmountDialog(1, bitsB);
                            soldierView = 8;
                        }
                        return;
                    }
                    mode = 0;
                } else if (soldierView == 8) {
                    int recruitResult;
                    if ((recruitResult = updateAmountDialog()) == 1) {
                        mode = 0;
                        return;
                    }
                    if (recruitResult == 0) {
                        soldierView = 6;
                        openSoldierDetail(bitsB, 1);
                    }
                }
                return;
            }
            if (mode == 6) {
                // Closing clears the garrison ids and list and requests page 1 again for this
                // target.
                if (updateMenuState() == 0) {
                    mode = 0;
                    cachedList = null;
                    initLayout(0);
                    sendGarrisonListRequest(targetId, 1);
                    return;
                }
            } else if (mode == 7) {
                if (updateHealState() == 0) {
                    mode = 0;
                    int woundIndex = ListWidget.getIndex("woundlist");
                    initWoundList();
                    // The wound index is restored only when it is between 1 and the new size minus
                    // 1.
                    if (woundIndex > 0 && woundIndex < ListWidget.getSize("woundlist")) {
                        ListWidget.setIndex("woundlist", woundIndex);
                    }
                    return;
                }
            } else {
                if (mode == 8) {
                    int detailResult;
                    if ((detailResult = TroopPanel.updateDetail()) == 0) {
                        mode = 0;
                    }
                    return;
                }
                if (mode == 9) {
                    // A non-negative status means the battle reset finished; troops are then
                    // reloaded.
                    if (BattleReset.getStatus() >= 0) {
                        mode = 0;
                        TroopPanel.reload(TroopPanel.mode);
                        return;
                    }
                } else if (mode != 9) {
                    if (mode == 10) {
                        int popupResult;
                        if ((popupResult = PopupManager.update()) == 0) {
                            mode = 0;
                        }
                        return;
                    }
                    if (mode == 11) {
                        int result;
                        // In employ mode 0, employCursor 0 is the action-type row, where
                        // actionType2 runs 0..2. Cursor 1 is employRectA, 2 is closeRect, 3 is
                        // return and 4 is closeRect2. Section 1 instead moves commandSelect within
                        // 0..3.
                        if (activeMode == 0) {
                            if (Painter.dialogOpen) {
                                if (Painter.pollDialogResult() >= 0) {
                                    Painter.setDialogOpen(false);
                                }
                                result = -1;
                            } else {
                                int touch = Painter.pollTouch();
                                int keyPressed = 0;
                                if (touch == 0) {
                                    // On the return tap, section 0 moves focus to cursor 3 and
                                    // section 1 moves to commandSelect 3, which is its return
                                    // slot.
                                    if (Input.isTapIn(1, rightButtonRect[0], rightButtonRect[1], rightButtonRect[2], rightButtonRect[3])) {
                                        if (currentSlot == 0) {
                                            employCursor = 3;
                                        } else if (currentSlot == 1) {
                                            commandSelect = 3;
                                        }
                                        Painter.clearTouch();
                                        Input.consume();
                                    } else {
                                        if (Input.isKeyPressed(1)) {
                                            if (employCursor == 0) {
                                                if (currentSlot == 0) {
                                                    // Up from action type 0 wraps focus to closeRect2
                                                    // (cursor 4) and keeps the type at 0.
                                                    if (--actionType2 < 0) {
                                                        actionType2 = 0;
                                                        employCursor = 4;
                                                    }
                                                    Input.consume();
                                                } else if (currentSlot == 1) {
                                                    if (--commandSelect < 0) {
                                                        commandSelect = 0;
                                                    }
                                                    Input.consume();
                                                }
                                            } else if (currentSlot == 0) {
                                                // Cursor 4 ignores up. Stepping up onto cursor 0
                                                // selects the last action type, 2.
                                                if (employCursor != 4) {
                                                    if (--employCursor < 0) {
                                                        employCursor = 0;
                                                    } else if (employCursor == 0) {
                                                        actionType2 = 2;
                                                    }
                                                    Input.consume();
                                                }
                                            } else if (currentSlot == 1) {
                                                if (--commandSelect < 0) {
                                                    commandSelect = 0;
                                                }
                                                Input.consume();
                                            }
                                        } else if (Input.isKeyPressed(2)) {
                                            if (employCursor == 0) {
                                                if (currentSlot == 0) {
                                                    // Down past action type 2 moves focus to cursor 1.
                                                    // Down from cursor 4 returns to cursor 0 with type
                                                    // 0.
                                                    if (++actionType2 > 2) {
                                                        employCursor = 1;
                                                    }
                                                    Input.consume();
                                                } else if (currentSlot == 1) {
                                                    if (++commandSelect > 3) {
                                                        commandSelect = 3;
                                                    }
                                                    Input.consume();
                                                }
                                            } else if (employCursor == 4) {
                                                employCursor = 0;
                                                if (currentSlot == 0) {
                                                    actionType2 = 0;
                                                }
                                                Input.consume();
                                            } else if (currentSlot == 0) {
                                                if (++employCursor > 3) {
                                                    employCursor = 3;
                                                }
                                                Input.consume();
                                            } else if (currentSlot == 1) {
                                                if (++commandSelect > 3) {
                                                    commandSelect = 3;
                                                }
                                                Input.consume();
                                            }
                                        } else if (Input.isKeyPressed(65536)) {
                                            Input.consume();
                                            keyPressed = 1;
                                        }
                                        int menuIndex = currentSlot;
                                        // The label tabs are polled the same way as fTab. A
                                        // different value switches section, resets the cursor to
                                        // 1, and rebuilds that section's menu in place of the
                                        // frame's other input.
                                        MenuLoader.setValue("EmployLableName", 3);
                                        int section = MenuLoader.getValue("EmployLableName");
                                        if (menuIndex == section) {
                                            if (currentSlot == 0) {
                                                if (Input.isTapIn(1, buttonRects[4], buttonRects[5], buttonRects[6], buttonRects[7])) {
                                                    actionType2 = 2;
                                                    employCursor = 0;
                                                    Painter.clearTouch();
                                                    Input.consume();
                                                } else if (Input.isTapIn(1, actionRect2[0], actionRect2[1], actionRect2[2], actionRect2[3])) {
                                                    actionType2 = 0;
                                                    employCursor = 0;
                                                    Painter.clearTouch();
                                                    Input.consume();
                                                } else if (Input.isTapIn(1, actionRect2[4], actionRect2[1], actionRect2[2], actionRect2[3])) {
                                                    actionType2 = 1;
                                                    employCursor = 0;
                                                    Painter.clearTouch();
                                                    Input.consume();
                                                } else if (Input.isTapIn(1, closeRect[0], closeRect[1], closeRect[2], closeRect[3])) {
                                                    employCursor = 2;
                                                    Painter.clearTouch();
                                                    Input.consume();
                                                } else if (Input.isTapIn(1, employRectA[0], employRectA[1], employRectA[2], employRectA[3])) {
                                                    employCursor = 1;
                                                    Painter.clearTouch();
                                                    Input.consume();
                                                } else if (Input.isTapIn(1, closeRect2[0], closeRect2[1], closeRect2[2], closeRect2[3])) {
                                                    employCursor = 4;
                                                    Painter.clearTouch();
                                                    Input.consume();
                                                }
                                                if (drawTeamMsgFlag) {
                                                    MessageView.handleInput("DrawTeamMsg", 3);
                                                }
                                                // requestInfo is sent only when now minus both
                                                // stored times of the selected employ type exceeds
                                                // 1000 ms and busy is false.
                                                if (((ScreenUtil.now() - employLastTimeB[employSelected] - employLastTimeA[employSelected] > 1000L) & !busy)) {
                                                    requestEmployInfo(targetId);
                                                }
                                            } else if (currentSlot == 1) {
                                                updateClickState();
                                            }
                                        } else {
                                            currentSlot = section;
                                            employCursor = 1;
                                            if (currentSlot == 0) {
                                                layoutTeamPanel();
                                            } else if (currentSlot == 1) {
                                                initLayout();
                                            }
                                        }
                                    }
                                }
                                if (touch == 2 || keyPressed != 0) {
                                    result = handleCommand();
                                } else {
                                    result = -1;
                                }
                            }
                        } else {
                            // The nonzero employMode states are as follows. State one runs a popup
                            // and state two a level chooser. States three, four and five are
                            // confirm dialogs that send a hire request with action 0,
                            // employActionA with the chosen option, or employActionB with a
                            // dismiss id and type -1.
                            if (activeMode == employStateOne) {
                                int popupResult;
                                if ((popupResult = PopupManager.update()) == 0) {
                                    activeMode = 0;
                                }
                            } else if (activeMode == employStateTwo) {
                                int touch = Painter.pollTouch();
                                int keyPressed = 0;
                                if (touch == 0) {
                                    String listName = "ChooseEMLV";
                                    if (Input.isTapIn(1, chooseRect[0], chooseRect[1], chooseRect[2], chooseRect[3])) {
                                        chooseState = 1;
                                        Painter.clearTouch();
                                        Input.consume();
                                    } else if (Input.isKeyPressed(2)) {
                                        if (chooseState == 0) {
                                            // Down from the position just past the last level row
                                            // moves focus to the close button (chooseState 1).
                                            if (employListIndex == ListWidget.getSize(listName)) {
                                                chooseState = 1;
                                            }
                                        } else if (chooseState == 1) {}
                                    } else if (Input.isKeyPressed(1)) {
                                        if (chooseState != 0 && chooseState == 1) {
                                            chooseState = 0;
                                            ListWidget.setIndex(listName, ListWidget.getSize(listName) - 1);
                                            employListIndex = ListWidget.getSize(listName) - 1;
                                        }
                                    } else if (Input.isKeyPressed(65536)) {
                                        Input.consume();
                                        keyPressed = 1;
                                    }
                                    employListIndex = ListWidget.pollIndex(listName, 3);
                                    if (ListWidget.getSize(listName) > 0) {
                                        if (employListIndex >= 10000) {
                                            employListIndex -= 10000;
                                            chooseState = 0;
                                        } else if (employListIndex == ListWidget.getSize(listName)) {
                                            employListIndex = ListWidget.getSize(listName) - 1;
                                            chooseState = 1;
                                        } else if (employListIndex != -1 && employListIndex <= -100) {
                                            employListIndex = -employListIndex - 100;
                                            chooseState = 0;
                                        }
                                    }
                                }
                                if (touch == 2 || keyPressed != 0) {
                                    if (chooseState == 0) {
                                        // Only a row within employTypes whose required level is at
                                        // most the player's level can be chosen. Choosing one
                                        // resets the sub-option to 0.
                                        if (employListIndex >= 0 && employListIndex < employCostTable.length && employLevelTable[employListIndex] <= Player.level()) {
                                            employSelected = (byte) employListIndex;
                                            employSelectedSub = 0;
                                            activeMode = 0;
                                        }
                                    } else if (chooseState == 1) {
                                        activeMode = 0;
                                    }
                                }
                            } else if (activeMode == employStateThree) {
                                int dialogResult;
                                // Dialog result 0 confirms and 1 cancels; any other value keeps
                                // waiting. Both outcomes close the dialog and return to employ
                                // mode 0.
                                if ((dialogResult = Painter.pollDialogResult()) == 0) {
                                    activeMode = 0;
                                    Painter.setDialogOpen(false);
                                    requestEmployControl((byte) 0, employCostTable[employSelected], targetId, 0L);
                                } else if (dialogResult == 1) {
                                    activeMode = 0;
                                    Painter.setDialogOpen(false);
                                }
                            } else if (activeMode == employStateFour) {
                                int dialogResult;
                                if ((dialogResult = Painter.pollDialogResult()) == 0) {
                                    Painter.setDialogOpen(false);
                                    requestEmployControl(employActionA, employCostTable[employSelected], targetId, employCostMatrix[employSelected][employSelectedSub]);
                                    activeMode = 0;
                                } else if (dialogResult == 1) {
                                    activeMode = 0;
                                    Painter.setDialogOpen(false);
                                }
                            } else if (activeMode == employStateFive) {
                                int dialogResult;
                                if ((dialogResult = Painter.pollDialogResult()) == 0) {
                                    Painter.setDialogOpen(false);
                                    activeMode = 0;
                                    requestEmployControl(employActionB, (byte) -1, targetId, employTimeCost[hiredCursor]);
                                } else if (dialogResult == 1) {
                                    activeMode = 0;
                                    Painter.setDialogOpen(false);
                                }
                            }
                            result = -1;
                        }
                        int resultCopy = result;
                        // Result 0 from handleInput leaves the employ view for the main view.
                        if (result == 0) {
                            mode = 0;
                        }
                    }
                }
            }
        }
    }

   public static void render() {
      DialogManager.prepareFrame();
      // Modes 0 and 9 skip the tab view here: mode 0 draws it after the backdrop, and mode 9 draws
      // only the battle screen.
      if(mode != 0 && mode != 9) {
         drawTab();
      }

      if(DialogManager.needsRedraw) {
         // The backdrop flag is cleared only in mode 0; in every other mode the backdrop is
         // redrawn each frame while the flag stays set.
         if(mode == 0) {
            DialogManager.needsRedraw = false;
         }

         DialogManager.drawBackdrop(DialogManager.backdropIds[DialogManager.getBackdropIndex()][0], DialogManager.backdropIds[DialogManager.getBackdropIndex()][1], 0, 0, ScreenUtil.getWidth(), ScreenUtil.getHeight());
      }

      if(mode == 0) {
         drawTab();
      } else if(mode == 1) {
         drawItemList();
      } else {
         int titleX;
         if(mode == 2) {
            if(selectedIndex == 0) {
               DialogManager.drawHeader((short)2868);
               Painter.drawFrame(5, Painter.contentLeft + 5, Painter.contentTop + 5, panelWidth, panelHeight);
               if(bannerCount > 0) {
                  // Despite the name, this is a y value: the top of a four-line block centred on
                  // the screen height, e.g. (320 - 4*16) / 2 = 128 for a 320-pixel screen and
                  // 16-pixel font.
                  titleX = (screenHeight - 4 * ConfigLoader.fontHeight()) / 2;
                  Painter.drawLabel(I18n.get(719, "di_原名字", null) + BuildingData.getName(cityIndex), Painter.contentLeft + 5 + 2 * scaleX, titleX, 0, DialogManager.textColors[2]);
                  Painter.drawLabel(I18n.get(1797, "di_标题新名字", null), Painter.contentLeft + 5 + 2 * scaleX, titleX + ConfigLoader.fontHeight(), 0, DialogManager.textColors[2]);
                  // The box width is three quarters of the panel width left after the label, e.g.
                  // (200 - 60) * 3 / 4 = 105.
                  Painter.drawInputBox(Painter.contentLeft + 5 + 2 * scaleX + ConfigLoader.stringWidth(I18n.get(1797, "di_标题新名字", null)), titleX + ConfigLoader.fontHeight(), (panelWidth - ConfigLoader.stringWidth(I18n.get(1797, "di_标题新名字", null))) * 3 / 4, ConfigLoader.fontHeight(), inputName, renameFocus == 0);
               } else {
                  ConfigLoader.setColor(DialogManager.textColors[2]);
                  ConfigLoader.drawWrapped(I18n.get(720, "di_提示缺少旌旗", null), Painter.contentLeft + 10, Painter.contentTop + 10, Painter.contentLeft + 10, Painter.contentTop + 10, panelWidth - 10, panelHeight);
               }

               Painter.drawButton(renameButtonPos[1][0][0], renameButtonPos[1][0][1], 8, renameButtonSize[1][0][0], renameButtonText[1][0], renameFocus == 1);
               Painter.drawButton(renameButtonPos[2][0][0], renameButtonPos[2][0][1], 8, renameButtonSize[2][0][0], renameButtonText[2][0], renameFocus == 2);
            } else if(selectedIndex == 2) {
               drawItemMenu();
            } else if(selectedIndex == 4) {
               drawFiefPanel();
            } else if(selectedIndex == 5) {
               drawItemList();
            } else if(selectedIndex == 6) {
               Painter.drawPopup();
            } else if(selectedIndex == 7) {
               Painter.drawPopup();
            } else if(selectedIndex == 8) {
               drawItemListPanel();
            }
         } else if(mode == 3) {
            renderBuildMenu();
         } else if(mode == 4) {
            GeneralPanel.drawPanel();
         } else if(mode == 5) {
            if(soldierView == 6) {
               drawSoldierDetail();
            } else if(soldierView == 8) {
               drawAmountDialog();
            }
         } else if(mode == 6) {
            renderMenu();
         } else if(mode == 7) {
            if(healState == 2) {
               drawAmountDialog();
            } else if(healState == 4) {
               drawDetails();
            } else if(healState == 6) {
               Painter.drawFrame(4, ChatModule.getBounds("woundpop")[0] - 10, ChatModule.getBounds("woundpop")[1] - 10, ChatModule.getBounds("woundpop")[2] + 20, ChatModule.getBounds("woundpop")[3] + 20);
               ChatModule.draw("woundpop", true);
            } else if(healState == 8) {
               DialogManager.drawHeader((short)2599);
               Painter.drawFrame(5, Painter.contentLeft + 5, Painter.contentTop + 5, panelWidth, panelHeight);
               titleX = Painter.contentLeft + 10;
               int textY = Painter.contentTop + 10;
               ConfigLoader.setColor(13421772);
               Painter.drawWrappedText(healText, titleX, textY, titleX, textY, panelWidth - 10, panelHeight - 10, 13421772, 0);
               ChatModule.drawGroup("healSoldier", true, false);
            } else if(healState == 1) {
               Painter.drawPopup();
            } else if(healState == 9) {
               Painter.drawPopup();
            }
         } else if(mode == 8) {
            GeneralPanel.drawPrisonPanel();
         } else if(mode == 9) {
            BattleReset.draw();
         } else if(mode == 10) {
            DialogManager.drawDialog();
         } else if(mode == 11) {
            DialogManager.drawOverlay();
            Painter.drawFrame(1, panelRect2[0], panelRect2[1], panelRect2[2], panelRect2[3]);
            Painter.drawFrame(6, innerRect[0], panelRect2[1] + 6, innerRect[2], innerRect[1] - panelRect2[1] - 3 + Painter.getHeight(4) - 2);
            Painter.drawFrame(6, innerRect[0], innerRect[1] + innerRect[3] - 3, innerRect[2], buttonHeight + 9);
            MenuLoader.draw("EmployLableName");
            if(currentSlot == 0) {
               drawExpelPanel();
               Painter.drawButton(rightButtonRect[0], rightButtonRect[1], 8, rightButtonRect[2], 2547, employCursor == 3);
            } else if(currentSlot == 1) {
               drawTeamDetail();
               Painter.drawButton(rightButtonRect[0], rightButtonRect[1], 8, rightButtonRect[2], 2547, commandSelect == 3);
            }

            String cityName;
            // The city name is drawn only when a name exists for this index.
            if((cityName = BuildingData.getName(cityIndex)) != null) {
               Painter.drawLabel(cityName, innerRect[0] + 5, panelRect2[1] + 8, 0, 8321219);
            }

            if(activeMode == buildMode) {
               DialogManager.drawDialog();
            } else if(activeMode == listMode) {
               drawChooseList();
            } else if(activeMode == promptMode || activeMode == confirmMode || activeMode == resultMode) {
               Painter.drawPopup();
            }

            if(Painter.popupVisible) {
               Painter.drawPopup();
            }
         }
      }

      // The popup is drawn last so it stays on top of any mode; in mode 9 the battle overlay goes
      // under it.
      if(Painter.popupVisible) {
         if(mode == 9) {
            BattleReset.drawOverlay();
         }

         Painter.drawPopup();
      }

   }

   public static void resetPanels() {
      Button.clear();
      ChatModule.clear();
      CityIndex.clear();
   }

   public static void setTab(int tab) {
      // Values outside 0..6, one per tab icon, are ignored and leave the current tab unchanged.
      if(tab >= 0 && tab < 7) {
         currentTab = tab;
         MenuLoader.setOffset("fTab", 0);
         MenuLoader.select("fTab", tab);
         if(currentTab == 0) {
            layoutInfoTab();
         } else if(currentTab == 1) {
            layoutBuildTabs();
         } else if(currentTab == 2) {
            GeneralPanel.loadLayout((byte)0);
         } else if(currentTab == 3) {
            CityIndex.reset("idlesoldier");
            // Rows are added only when create returns 0; one 60-pixel row per idle soldier.
            if(CityIndex.create("idlesoldier", new short[]{cityBounds[0], cityBounds[1], (short)(cityBounds[2] - 15), (short)(cityBounds[3] - 5)}) == 0) {
               for(int slot = 0; slot < BuildingData.getIdleSoldiers(cityIndex).length; ++slot) {
                  CityIndex.addRow("idlesoldier", 60);
               }
            }
         } else if(currentTab == 4) {
            initWoundList();
         } else if(currentTab == 5) {
            loadPrisonList();
         } else if(currentTab == 6) {
            // The cached garrison list is cleared before the new request, so the previous list is
            // not shown while the reply is pending.
            cachedList = null;
            initLayout(0);
            sendGarrisonListRequest(targetId, 1);
         }
      }

   }

   static void initLayout2() {
      mode = 0;
      short[] dims;
      short dialogW = (dims = DialogManager.getPanelSize())[0];
      short dialogH = dims[1];
      // The dialog is centred, e.g. (240 - 200) / 2 = 20 for a 200-wide panel on a 240-wide
      // screen.
      panelRect2 = new short[]{(short)((screenWidth - dialogW) / 2), (short)((screenHeight - dialogH) / 2), dialogW, dialogH};
      // The content area is inset 10 pixels on each side and 35 pixels at top and bottom, so its
      // height is the dialog height minus 70.
      innerRect = new short[]{(short)(panelRect2[0] + 10), (short)(panelRect2[1] + 35), (short)(panelRect2[2] - 20), (short)(panelRect2[3] - 70)};
      // The inner area also skips ITEM_LIMIT pixels below the content top, the height given to the
      // tab strip.
      cityBounds = new short[]{(short)(innerRect[0] + 5), (short)(innerRect[1] + ITEM_LIMIT + 5), (short)(innerRect[2] - 10), (short)(innerRect[3] - ITEM_LIMIT - 10)};
      int rowH = Painter.getHeight(8);
      int btnW = 40 + 2 * scaleX;
      // Vertically centred in the header strip between dialog top + 6 and content top - 3.
      topButtonRect = new short[]{(short)(innerRect[0] + innerRect[2] - btnW - 2), (short)(panelRect2[1] + 6 + (innerRect[1] - panelRect2[1] - 3 - rowH) / 2), (short)btnW, (short)rowH};
      // The left button uses the wider width (60 + 2*scaleX) instead of btnW.
      leftButtonRect = new short[]{(short)(innerRect[0] + 2), (short)(innerRect[1] + innerRect[3] + 3), (short)buttonWidth2, (short)rowH};
      short[] spareRect = new short[]{(short)(innerRect[0] + 2), (short)(innerRect[1] + innerRect[3] + 3), (short)btnW, (short)rowH};
      rightButtonRect = new short[]{(short)(innerRect[0] + innerRect[2] - btnW - 2), (short)(innerRect[1] + innerRect[3] + 3), (short)btnW, (short)rowH};
      middleButtonRect = new short[]{(short)(innerRect[0] + innerRect[2] / 2 - btnW / 2 + 5), (short)(innerRect[1] + innerRect[3] + 3), (short)btnW, (short)rowH};
      MenuLoader.create("fTab");
      MenuLoader.setBounds("fTab", innerRect);

      for(int idx = 0; idx < tabIcons.length; ++idx) {
         MenuLoader.addTab("fTab", tabIcons[idx], (String) null);
      }

      currentTab = MenuLoader.getSelected("fTab");
      // The info tab layout is always built here, whatever tab the menu reports as selected.
      layoutInfoTab();
      // Focus 1 is the tab content; drawTab uses 0 for the top button, 2 left, 3 right and 4
      // middle.
      focusState = 1;
      DialogManager.refreshLayout();
   }

   static void drawTab() {
      DialogManager.drawOverlay();
      Painter.drawFrame(1, panelRect2[0], panelRect2[1], panelRect2[2], panelRect2[3]);
      Painter.drawFrame(6, innerRect[0], panelRect2[1] + 6, innerRect[2], innerRect[1] - panelRect2[1] - 3 + Painter.getHeight(4) - 2);
      Painter.drawFrame(6, innerRect[0], innerRect[1] + innerRect[3] - 3, innerRect[2], buttonHeight + 9);
      DialogManager.drawFrameDecor();
      MenuLoader.draw("fTab");
      if(currentTab == 0) {
         CityIndex.drawScrollBar("infotab", cityBounds[0] + cityBounds[2] - 5, cityBounds[1], cityBounds[3] - 15 - Painter.getHeight(8));
         short rowOffset = CityIndex.getBounds("infotab")[4];
         int textX = cityBounds[0] + 5;
         int textY = cityBounds[1] - rowOffset;
         // The labels and the values below must both keep exactly nine entries, matching the nine
         // rows added in layoutInfoTab and the fixed loop bound.
         String[] labels = new String[]{I18n.get(708, "di_提示所在城池", null) + ":", I18n.get(709, "di_建筑", null) + ":", I18n.get(710, "di_将领", null) + ":", I18n.get(711, "di_闲兵", null) + ":", I18n.get(195, "di_驻防", null) + ":", I18n.get(1782, "di_标题产钱", null) + ":", I18n.get(1783, "di_标题产粮", null) + ":", I18n.get(712, "di_建筑队列", null) + ":", I18n.get(1804, "di_标题征兵队列", null) + ":"};
         String[] values = new String[]{FiefNotifier.getCityName(BuildingData.getCityId(cityIndex)), BuildingData.getBuildingCount(cityIndex) + "/" + BuildingData.getMaxBuildings(), GeneralRegistry.getGenerals(targetId, 0).length + "/" + GameState.getMaxGenerals(), BuildingData.getIdleCount(cityIndex) + "", BuildingData.getGarrison(cityIndex) + "/" + BuildingData.getGarrisonMax(cityIndex), BuildingData.getMoneyRate(cityIndex) + "/" + I18n.get(614, "di_小时", null), BuildingData.getFoodRate(cityIndex) + "/" + I18n.get(614, "di_小时", null), BuildingData.getBuildQueueSize(cityIndex) + "/" + BuildingData.getBuildQueueMax(cityIndex), BuildingData.getRecruitQueueSize(cityIndex) + "/" + BuildingData.getRecruitQueueMax(cityIndex)};
         int[] savedClip = ConfigLoader.getClip();
         ConfigLoader.setClip(textX - 5, textY + rowOffset, cityBounds[2], CityIndex.getBounds("infotab")[3]);
         // Average row height minus 3, used as the drawn row box height; with bounds[5] = 180 over
         // 9 rows this gives 17.
         int rowStep = CityIndex.getBounds("infotab")[5] / CityIndex.getRowCount("infotab") - 3;

         // only rows that are visible inside the scrolled area are drawn
         for(int row = 0; row < 9; ++row) {
            int rowY;
            // A row is drawn only if its top is above the bottom of the view and its bottom is
            // below the top after scrolling.
            if((rowY = CityIndex.getRowOffset("infotab", row)) - rowOffset < CityIndex.getBounds("infotab")[3] && rowY - rowOffset + rowStep > 0) {
               Painter.drawFrame(5, textX - 5, textY + rowY, CityIndex.getBounds("infotab")[2], rowStep);
               ConfigLoader.setColor(DialogManager.textColors[2]);
               ConfigLoader.drawString(labels[row], textX, textY + rowY, 0);
               ConfigLoader.drawString(values[row], textX + ConfigLoader.stringWidth(labels[row]), textY + rowY, 0);
            }
         }

         Painter.drawButton(cachedLayout[0], cachedLayout[1], 8, cachedLayout[2], 2047, infoRow == 0 && focusState == 1);
         Painter.drawButton(employButtonRect[0], employButtonRect[1], 8, employButtonRect[2], 2549, infoRow == 1 && focusState == 1);
         Painter.drawButton(fiefButtonRect[0], fiefButtonRect[1], 8, fiefButtonRect[2], 2549, infoRow == 2 && focusState == 1);
         // The three in-row buttons are drawn under the list clip; the four bottom buttons come
         // after the clip is restored and are never cut off.
         ConfigLoader.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
         Painter.drawButton(buildButtonRect[0], buildButtonRect[1], 8, buildButtonRect[2], 3308, infoRow == 3 && focusState == 1);
         Painter.drawButton(infoRectE[0], infoRectE[1], 8, infoRectE[2], 2763, infoRow == 4 && focusState == 1);
         Painter.drawButton(infoRectF[0], infoRectF[1], 8, infoRectF[2], 2582, infoRow == 5 && focusState == 1);
         Painter.drawButton(dismissButtonRect[0], dismissButtonRect[1], 8, dismissButtonRect[2], 2651, infoRow == 6 && focusState == 1);
      } else if(currentTab == 1) {
         drawBuildList();
      } else if(currentTab == 2) {
         GeneralPanel.drawGeneralList();
      } else if(currentTab == 3) {
         drawIdleSoldiers();
      } else if(currentTab == 4) {
         drawWoundedList();
      } else if(currentTab == 5) {
         drawPrisonList();
      } else if(currentTab == 6) {
         drawGarrison();
      }

      String cityName;
      if((cityName = BuildingData.getName(cityIndex)) != null) {
         Painter.drawTitleText(cityName, innerRect[0] + 2, topButtonRect[1] + (topButtonRect[3] - ConfigLoader.fontHeight()) / 2, 8321219, 0, 0);
      }

      Painter.drawButton(topButtonRect[0], topButtonRect[1], 8, topButtonRect[2], 2548, focusState == 0);
      // Tab 4 shows no left button; only tab 5 adds the middle one.
      if(currentTab == 2) {
         Painter.drawButton(leftButtonRect[0], leftButtonRect[1], 8, leftButtonRect[2], 2546, focusState == 2);
      } else if(currentTab != 4) {
         if(currentTab == 5) {
            Painter.drawButton(middleButtonRect[0], middleButtonRect[1], 8, middleButtonRect[2], 2659, focusState == 4);
            Painter.drawButton(leftButtonRect[0], leftButtonRect[1], 8, leftButtonRect[2], 2883, focusState == 2);
         } else {
            Painter.drawButton(leftButtonRect[0], leftButtonRect[1], 8, leftButtonRect[2], 2883, focusState == 2);
         }
      }

      Painter.drawButton(rightButtonRect[0], rightButtonRect[1], 8, rightButtonRect[2], 2547, focusState == 3);
   }

   private static void layoutInfoTab() {
      // The list takes three quarters of the inner width; the right quarter holds the per-row
      // buttons.
      short[] rect = new short[]{cityBounds[0], cityBounds[1], (short)(cityBounds[2] * 3 / 4), (short)(cityBounds[3] - 10 - Painter.getHeight(8))};
      CityIndex.reset("infotab");
      int rowHeight;
      // Rows are never shorter than a button, so the buttons placed on rows 0, 5 and 6 fit inside
      // their row.
      if((rowHeight = ConfigLoader.fontHeight() - 3) < Painter.getHeight(8)) {
         rowHeight = Painter.getHeight(8);
      }

      if(CityIndex.create("infotab", rect) == 0) {
         for(int idx = 0; idx < 9; ++idx) {
            CityIndex.addRow("infotab", rowHeight);
         }
      }

      int btnW = 40 + 2 * scaleX;
      // Spacing that spreads four buttons across the inner width, e.g. (230 - 4*50) / 3 = 10; with
      // a 200-pixel width it is 0 and the buttons touch.
      int gap = (cityBounds[2] - btnW * 4) / 3;
      // The city, money and food buttons sit on rows 0, 5 and 6, the rows for city, money rate and
      // food rate.
      cachedLayout = new int[]{cityBounds[0] + cityBounds[2] - btnW - 5, cityBounds[1] + CityIndex.getRowOffset("infotab", 0), btnW, Painter.getHeight(8)};
      employButtonRect = new int[]{cityBounds[0] + cityBounds[2] - btnW - 5, cityBounds[1] + CityIndex.getRowOffset("infotab", 5), btnW, Painter.getHeight(8)};
      fiefButtonRect = new int[]{cityBounds[0] + cityBounds[2] - btnW - 5, cityBounds[1] + CityIndex.getRowOffset("infotab", 6), btnW, Painter.getHeight(8)};
      buildButtonRect = new int[]{cityBounds[0], cityBounds[1] + cityBounds[3] - Painter.getHeight(8), btnW, Painter.getHeight(8)};
      infoRectE = new int[]{cityBounds[0] + gap + btnW, cityBounds[1] + cityBounds[3] - Painter.getHeight(8), btnW, Painter.getHeight(8)};
      infoRectF = new int[]{cityBounds[0] + 2 * (gap + btnW), cityBounds[1] + cityBounds[3] - Painter.getHeight(8), btnW, Painter.getHeight(8)};
      dismissButtonRect = new int[]{cityBounds[0] + cityBounds[2] - btnW, cityBounds[1] + cityBounds[3] - Painter.getHeight(8), btnW, Painter.getHeight(8)};
   }

   private static void handleAction() {
      // Every action sets the backdrop flag, so the backdrop is drawn again on the next frame.
      DialogManager.needsRedraw = true;
      if(infoRow == 0) {
         long cityId;
         int result;
         // Load state 0 opens the city view at once, 1 sends a request and shows a waiting
         // message, and any other state does nothing.
         if((result = FiefNotifier.getLoadState(cityId = BuildingData.getCityId(cityIndex))) != 0) {
            if(result == 1) {
               PanelReset.request(0, cityId, (String)null);
               PanelReset.setStage(1);
               Painter.showWaiting(I18n.get(188, "di_联网城池数据", null));
            }
         } else {
            GameStateMachine.setState(10);
            PanelReset.reset();
            PanelReset.open(cityId);
         }
      } else {
         if(infoRow == 1) {
            mode = 2;
            selectedIndex = 2;
            openSelector(7, 4610);
            return;
         }

         if(infoRow == 2) {
            mode = 2;
            selectedIndex = 2;
            openSelector(8, 4612);
            return;
         }

         if(infoRow == 3) {
            mode = 2;
            setSubMode(4);
            return;
         }

         if(infoRow == 4) {
            // City index 0 cannot be moved, renamed or abandoned; each case shows a message and
            // leaves the mode unchanged.
            if(cityIndex == 0) {
               Painter.showMessage(I18n.get(705, "di_提示基地迁封", null));
               return;
            }

            openSelector(10, 4626);
            selectedIndex = 2;
            mode = 2;
            return;
         }

         if(infoRow == 5) {
            if(cityIndex == 0) {
               Painter.showMessage(I18n.get(706, "di_提示基地改名", null));
               return;
            }

            mode = 2;
            setSubMode(0);
            return;
         }

         if(infoRow == 6) {
            if(cityIndex == 0) {
               Painter.showMessage(I18n.get(707, "di_提示基地放弃", null));
               return;
            }

            mode = 2;
            selectedIndex = 6;
            Painter.showConfirm(I18n.get(725, "di_提示确定弃封", null), 0);
         }
      }

   }

   private static void setSubMode(int newSubMode) {
      selectedIndex = newSubMode;
      if(newSubMode == 0) {
         initRenameView();
      } else if(selectedIndex == 4) {
         initFiefView();
      }

   }

   private static void initRenameView() {
      panelWidth = Painter.contentWidth - 10;
      panelHeight = Painter.contentHeight - 15 - buttonHeight;
      bannerCount = ExtraDataReader.getItemCount((long)GoodsTable.getItemIds(11)[0]);
      renameButtonPos = new short[3][1][2];
      renameButtonSize = new short[3][1][2];
      renameButtonText = new short[3][1];
      int rowBottom = Painter.areaTop + Painter.areaHeight - 5 - buttonHeight;
      renameButtonPos[0][0][0] = (short)(Painter.contentLeft + 5 + 2 * scaleX + ConfigLoader.stringWidth(I18n.get(1797, "di_标题新名字", null)));
      // This y must equal the input-box y computed in render (the centred block top plus one font
      // height), so the hit area and the drawn box stay together; change both places as one.
      renameButtonPos[0][0][1] = (short)((screenHeight - 4 * ConfigLoader.fontHeight()) / 2 + ConfigLoader.fontHeight());
      renameButtonSize[0][0][0] = (short)((panelWidth - ConfigLoader.stringWidth(I18n.get(1797, "di_标题新名字", null))) * 3 / 4);
      renameButtonSize[0][0][1] = (short)Painter.getHeight(8);
      renameButtonPos[1][0][0] = (short)(Painter.contentLeft + 5);
      renameButtonPos[1][0][1] = (short)rowBottom;
      // The first button's text depends on whether any of the counted item is held.
      renameButtonText[1][0] = bannerCount <= 0 ? (short)2560 : (short)2570;
      renameButtonSize[1][0][0] = (short)(40 + 2 * scaleX);
      renameButtonSize[1][0][1] = (short)Painter.getHeight(8);
      renameButtonPos[2][0][0] = (short)(Painter.contentLeft + Painter.contentWidth - 5 - buttonWidth);
      renameButtonPos[2][0][1] = (short)rowBottom;
      renameButtonText[2][0] = 2547;
      renameButtonSize[2][0][0] = (short)(40 + 2 * scaleX);
      renameButtonSize[2][0][1] = (short)Painter.getHeight(8);
      renameFocus = 1;
   }

   private static void initFiefView() {
      panelWidth = Painter.contentWidth - 10;
      panelHeight = Painter.contentHeight - 15 - buttonHeight;
      int rowCount = BuildingData.getSlotTypeCount() + BuildingData.getExtraSlotCount();
      String listName = "fiefstate";
      String[] labels = new String[rowCount + 2];

      // the last entry is left empty
      for(int idx = 0; idx < labels.length; ++idx) {
         // The last slot stays null, so only rowCount + 1 names are used; e.g. rowCount 3 gives
         // five slots, names increaseopen0 to increaseopen3, and four rows and buttons.
         if(idx != labels.length - 1) {
            labels[idx] = "increaseopen" + idx;
         }
      }

      CityIndex.reset(listName);
      if(CityIndex.create(listName, new short[]{(short)(Painter.contentLeft + 5), (short)(Painter.contentTop + 10 + fontHeight2), (short)panelWidth, (short)(panelHeight - 10 - fontHeight2 - 5)}) == 0) {
         // Inclusive bound: rowCount + 1 rows, one for each named button.
         for(int idx = 0; idx <= rowCount; ++idx) {
            CityIndex.addRow(listName, 2 * fontHeight2 + 3);
         }
      }

      // Earlier buttons are dropped before the fief buttons are created.
      Button.clear();
      ChatModule.create(listName, true);

      for(int idx = 0; idx < labels.length - 1; ++idx) {
         Button.create(labels[idx], 8, 2566, 2566, "", buttonWidth);
      }

      // Button positions are added only when the list has no entries, so reopening does not add
      // them twice.
      if(ChatModule.getCount(listName) == 0) {
         int listY = Painter.contentTop + 10 + fontHeight2;
         int listX = Painter.contentLeft + panelWidth - buttonWidth;

         for(int idx = 0; idx < labels.length - 1; ++idx) {
            ChatModule.addButton(listName, labels[idx], listX, listY + CityIndex.getRowOffset("comNm", idx));
         }
      }

      ChatModule.create("fiefstateReturn", true);
      ChatModule.getCount("fiefstateReturn");
      Button.create("Fiefreturn", 8, 2547, 2547, "", buttonWidth);
      ChatModule.addButton("fiefstateReturn", "Fiefreturn", Painter.contentLeft + panelWidth - buttonWidth, Painter.areaTop + Painter.areaHeight - 5 - buttonHeight);
   }

   static {
      screenWidth = ScreenUtil.getWidth();
      screenHeight = ScreenUtil.getHeight();
      fontHeight2 = ConfigLoader.fontHeight();
      // Scale steps of 5 per 240 pixels of width, e.g. 480 wide gives scaleX 10 and buttonWidth
      // 60.
      scaleX = 5 * screenWidth / 240;
      // Same rule against a 320-pixel height.
      scaleY = 5 * screenHeight / 320;
      panelWidth = 0;
      panelHeight = 0;
      listOffset = 0;
      buttonHeight = Painter.getHeight(8);
      buttonWidth = 40 + 2 * scaleX;
      buttonWidth2 = 60 + 2 * scaleX;
      // -1 means no target has been set yet.
      targetId = -1L;
      tabIcons = new short[][]{{2253, 2245}, {2254, 2246}, {2255, 2247}, {2256, 2248}, {2258, 2250}, {2259, 2251}, {2257, 2249}};
      pendingIndex = -1;
      inputName = "";
      renameFocus = 0;
      // ITEM_LIMIT offsets the inner area below the tab strip.
      ITEM_LIMIT = Fonts.getMetric(1876, 0);
      houseMode = 0;
      soundFiles = new String[]{"choose.mp3", "choose.mp3", "choose.mp3", "choose.mp3"};
      // These five sub-mode values are distinct and compared against activeMode; its default 0
      // matches none of them.
      buildMode = 1;
      listMode = 2;
      promptMode = 3;
      confirmMode = 4;
      resultMode = 5;
      dirty = false;
   }

   // Fief overview: simultaneous-build queue, then food and copper bonuses with their remaining time.
   private static void drawFiefPanel() {
      DialogManager.showTitle((short) 2774);
      int textX = Painter.originX + 10;
      int textY = Painter.originY + 10;
      int rowCount = BuildingData.getFoodBonusCount() + BuildingData.getCopperBonusCount();
      // Index 0 holds the simultaneous-build queue, so both arrays need one slot more than the
      // bonus rows. With 2 food and 3 copper rows, the queue is at 0, food at 1–2 and copper at
      // 3–5.
      long[] timesLeft = new long[rowCount + 1];
      String[] labels = new String[rowCount + 1];
      timesLeft[0] = BuildingData.getQueueTimeLeft(cityIndex, 0);
      labels[0] = I18n.getText(721, "re_\u63d0\u793a\u540c\u65f6\u5efa\u7b51",
            new String[][]{{"\u6570\u91cf", new StringBuffer().append(BuildingData.getQueueCount(cityIndex, 0)).append("").toString()}});
      for (int row = 0; row < BuildingData.getFoodBonusCount(); row++) {
         timesLeft[row + 1] = BuildingData.getFoodBonusTimeLeft(cityIndex, row);
         labels[row + 1] = new StringBuffer().append(I18n.getText(722, "di_\u63d0\u793a\u7cae\u98df\u589e\u4ea7", null))
               .append(BuildingData.getFoodBonusPercent(cityIndex, row)).append("%").toString();
      }
      for (int row = 0; row < BuildingData.getCopperBonusCount(); row++) {
         // Copper rows are placed after the queue row and all food rows, at offset 1 + food count.
         timesLeft[1 + BuildingData.getFoodBonusCount() + row] = BuildingData.getCopperBonusTimeLeft(cityIndex, row);
         labels[1 + BuildingData.getFoodBonusCount() + row] = new StringBuffer().append(I18n.getText(723, "di_\u63d0\u793a\u94dc\u94b1\u589e\u4ea7", null))
               .append(BuildingData.getCopperBonusPercent(cityIndex, row)).append("%").toString();
      }
      Painter.drawFrame(5, Painter.originX + 5, Painter.originY + 5, panelWidth, panelHeight);
      Painter.drawString(new StringBuffer().append(I18n.getText(724, "di_\u63d0\u793a\u5f53\u524d\u5c01\u5730", null)).append(":").toString(), textX, textY, 0, 3381657);
      Painter.drawString(BuildingData.getFiefName(cityIndex), textX + TextMetrics.stringWidth(new StringBuffer().append(I18n.getText(724, "di_\u63d0\u793a\u5f53\u524d\u5c01\u5730", null)).append(":").toString()), textY, 0, 8321219);
      ChatModule.drawButton("fiefstateReturn", returnFocus == 1);
      short listY = ListWidget.getBounds("fiefstate")[1];
      short listHeight = ListWidget.getBounds("fiefstate")[3];
      // Per-row span is the list's total height (bounds[5]) split evenly over its items, minus 3.
      // For example, 300 / 5 - 3 = 57.
      int rowSpan = ListWidget.getBounds("fiefstate")[5] / ListWidget.getItemCount("fiefstate") - 3;
      short scrollOffset = ListWidget.getBounds("fiefstate")[4];
      int[] clip = TextMetrics.getClip();
      // The clip is widened 3 px above and 8 px taller so edge rows aren't cut. The clip saved
      // just above is restored once drawing ends.
      TextMetrics.setClip(textX, listY - 3, panelWidth, listHeight + 8);
      ChatModule.drawList("fiefstate", returnFocus == 0, true);

      for (int item = 0; item < ListWidget.getItemCount("fiefstate"); ++item) {
         int itemY = ListWidget.getItemY("fiefstate", item);
         // only rows inside the visible part of the list
         if (itemY + rowSpan - scrollOffset > 0 && itemY - scrollOffset <= listHeight) {
            Painter.drawString(labels[item], textX, listY + itemY - scrollOffset, 0, 3381657);
            // The remaining-time line is drawn only while time is positive, one font height below
            // its label.
            if (timesLeft[item] > 0L) {
               Painter.drawString(new StringBuffer().append(I18n.getText(1805, "di_\u6807\u9898\u5269\u4f59\u65f6\u95f4", null))
                     .append(Painter.formatTime(timesLeft[item])).toString(), textX, listY + itemY - scrollOffset + fontHeight2, 0, 8321219);
            }
         }
      }

      TextMetrics.setClip(clip[0], clip[1], clip[2], clip[3]);
   }

   private static void layoutBuildTabs() {
      if (cityBounds != null) {
         // Slot row height is two text lines plus 4 px, never below 60. A 14 px font gives 32,
         // raised to 60; a 30 px font gives 64.
         lastTick = (TextMetrics.getFontHeight() << 1) + 4;
         if (lastTick < 60) {
            lastTick = 60;
         }

         ListWidget.clear("buildTabName");
         byte[] slotTypes = BuildingData.getBuildingTypes()[cityIndex];
         // Rows are added only when attach returns 0. Row heights of 30 and lastTick must match
         // the heights drawBuildList uses to cull and frame each row.
         if (ListWidget.attach("buildTabName", cityBounds) == 0) {
            // empty slots (negative type) get a short row
            for (int slot = 0; slot < slotTypes.length; ++slot) {
               if (slotTypes[slot] < 0) {
                  ListWidget.addItem("buildTabName", 30);
               } else {
                  ListWidget.addItem("buildTabName", lastTick);
               }
            }
         }

         // Selecting after the rows exist keeps the list's selection on slotIndex.
         ListWidget.select("buildTabName", slotIndex);
      }
   }

   /**
    * Rebuilds the menu for the same target and slot after clearing all widgets.
    */
   static void reset() {
      mode = 3;
      Widgets.clear();
      ChatModule.reset();
      updateState(targetId, slotIndex);
   }

   /**
    * Maps the slot's state to lastFrame and menuState and opens the matching menu. Any other state
    * changes only the seed and slotIndex.
    */
   static void updateState(long id, int slot) {
      setSeed(id);
      slotIndex = slot;
      int city = BuildingData.getCityIndex(id);
      int state = BuildingData.getSlotState(city, slot);
      if (state == 0) {
         lastFrame = 1;
         menuState = 4;
         openHouseMenu();
         DialogManager.needsRedraw = true;
      } else if (state == 1) {
         // lastFrame 0 means the building can still be upgraded. lastFrame 11 means it is at the
         // maximum for this target and type.
         if (BuildingData.getSlotLevel(city, slot) < BuildingData.getMaxLevel(id, BuildingData.getSlotBuildingType(city, slot))) {
            lastFrame = 0;
         } else {
            lastFrame = 11;
         }

         DialogManager.needsRedraw = true;
         routePhase();
         menuState = 3;
      } else if (state == 2) {
         lastFrame = 2;
         menuState = 1;
         setupBuildPopup();
      } else if (state == 3) {
         lastFrame = 10;
         setupBuildPopup();
         menuState = 1;
      }

   }

   private static void drawBuildList() {
      int[] clip = TextMetrics.getClip();
      ListWidget.drawScrollBar("buildTabName", cityBounds[0] + cityBounds[2] - 3, cityBounds[1], cityBounds[3]);
      short headerY = innerRect[1];
      // Used count, icon and total are drawn left to right, each starting where the previous one's
      // returned width ends.
      int headerX = (screenWidth - 30) / 2;
      int usedWidth = Painter.drawLabel(1, BuildingData.getUsedSlotsText(cityIndex), -1, headerX, headerY + 3, true);
      int iconWidth = Painter.drawIcon(11, 1, headerX + usedWidth, headerY + 3);
      Painter.drawLabel(1, BuildingData.getTotalSlotsText(cityIndex), -1, headerX + usedWidth + iconWidth, headerY + 3, true);
      // Clipped 3 px above the list so the focus frame, drawn 3 px above its row, stays visible.
      // The earlier clip is restored at the end.
      TextMetrics.setClip(cityBounds[0], cityBounds[1] - 3, cityBounds[2], cityBounds[3]);
      short listTop = ListWidget.getBounds("buildTabName")[1];
      short scrollOffset = ListWidget.getBounds("buildTabName")[4];

      for (int slot = 0; slot < BuildingData.getBuildingTypes()[cityIndex].length; ++slot) {
         // Converts the item's list offset to screen y by adding the list top and subtracting the
         // scroll offset.
         int rowY = ListWidget.getItemY("buildTabName", slot) + listTop - scrollOffset;
         // Skips rows lying wholly above or below the visible list height.
         if (rowY - listTop <= cityBounds[3] && rowY - listTop + (BuildingData.getBuildingTypes()[cityIndex][slot] == -1 ? 30 : lastTick) > 0) {
            int rowX = cityBounds[0] + 5;
            int rowWidth = cityBounds[2] - 10 - 3;
            int rowHeight = BuildingData.getBuildingTypes()[cityIndex][slot] == -1 ? 30 : lastTick;
            byte type = BuildingData.getBuildingTypes()[cityIndex][slot];
            int state = BuildingData.getSlotState(cityIndex, slot);
            byte level = BuildingData.getSlotLevel(cityIndex, slot);
            // The frame is inset 2 px and its contents 4 px further.
            rowX += 2;
            Painter.drawFrame(5, rowX, rowY, rowWidth, rowHeight);
            rowX += 4;
            if (state == 0) {
               TextMetrics.setColor(DialogManager.textColors[2]);
               TextMetrics.drawString(I18n.getText(727, "di_\u57fa\u5730\u653e\u5f03", null), rowX, rowY + (rowHeight - TextMetrics.getFontHeight()) / 2, 0);
            } else {
               short icon = Painter.getSpriteId(BuildingData.getBuildingIcon(type, level), 0);
               int iconW = Font2.getWidth(icon, 0);
               int iconH = Font2.getHeight(icon, 0);
               int halfHeight = rowHeight / 2;
               Font2.draw(icon, rowX, rowY + (rowHeight - iconH) / 2, 0);
               int textX = rowX + (iconW + 2);
               // From here rowY is the text baseline area. The second line sits halfHeight below
               // this shifted value.
               rowY += 3;
               // The focused slot uses highlight colours; other slots use the default text colour.
               TextMetrics.setColor(focusState == 1 && slotIndex == slot ? 8321219 : DialogManager.textColors[2]);
               TextMetrics.drawString(BuildingData.getBuildingName(type), textX, rowY, 0);
               String[] bonusLabels = {I18n.getText(728, "di_\u94dc\u94b1\u52a0\u6210", null),
                     I18n.getText(729, "di_\u4eba\u53e3\u52a0\u6210", null),
                     I18n.getText(730, "di_\u7cae\u98df\u52a0\u6210", null)};
               if (state == 1) {
                  TextMetrics.setColor(focusState == 1 && slotIndex == slot ? 15204202 : DialogManager.textColors[2]);
                  TextMetrics.drawString(new StringBuffer().append("(")
                        .append(I18n.getText(2267, "re_\u7b49\u7ea7",
                        new String[][]{{"\u7b49\u7ea7", new StringBuffer().append("").append(level).toString()}}))
                        .append(")").toString(), textX + TextMetrics.stringWidth(BuildingData.getBuildingName(type)) + 1, rowY, 0);
                  TextMetrics.setColor(focusState == 1 && slotIndex == slot ? 15121270 : DialogManager.textColors[2]);
                  // Type 3 shows the first technology in state 0 whose city id equals targetId, or
                  // an idle text. Both cases end the row with continue.
                  if (type == 3) {
                     // look for a technology being researched in this city
                     String research = "";
                     for (int t = 0; t < BuildingData.getTechIds().length; t++) {
                        byte tech = BuildingData.getTechIds()[t];
                        if (BuildingData.getTechState(tech) == 0 && BuildingData.getTechCityId(tech) == targetId) {
                           research = new StringBuffer().append(I18n.getText(731, "di_\u6b63\u5728\u7814\u7a76", null))
                                 .append(BuildingData.getTechName(tech)).toString();
                           break;
                        }
                     }
                     if (!research.equals("")) {
                        Painter.drawWrappedString(research, textX, rowY + halfHeight, rowWidth - iconW - 10, focusState == 1 && slotIndex == slot ? 15121270 : DialogManager.textColors[2]);
                        continue;
                     }
                     TextMetrics.drawString(I18n.getText(732, "di_\u7a7a\u95f2\u4e2d", null), textX, rowY + halfHeight, 0);
                     continue;
                  }
                  // Types above 3 show the first troop of the recruit list while a recruit queue
                  // exists.
                  if (type > 3) {
                     if (BuildingData.getRecruitQueue(cityIndex, slot) != null) {
                        String troopName = TroopDefs.getName(BuildingData.getRecruitTroops(cityIndex, slot)[0]);
                        TextMetrics.drawString(I18n.getText(733, "re_\u62db\u52df\u5175\u4e2d",
                              new String[][]{{"\u5175\u79cd\u540d",
                              new StringBuffer().append(troopName).append("").toString()}}), textX, rowY + halfHeight, 0);
                     } else {
                        TextMetrics.drawString(I18n.getText(732, "di_\u7a7a\u95f2\u4e2d", null), textX, rowY + halfHeight, 0);
                     }
                  } else if (type == 0) {
                     // bonusLabels is indexed by type, so only types 0–2 reach it: copper,
                     // population and food.
                     TextMetrics.drawString(new StringBuffer().append(bonusLabels[type]).append(BuildingData.getCopperBonus(type, level)).toString(), textX, rowY + halfHeight, 0);
                  } else if (type == 1) {
                     TextMetrics.drawString(new StringBuffer().append(bonusLabels[type]).append(BuildingData.getPopulationBonus(type, level)).toString(), textX, rowY + halfHeight, 0);
                  } else if (type == 2) {
                     TextMetrics.drawString(new StringBuffer().append(bonusLabels[type]).append(BuildingData.getFoodBonus(type, level)).toString(), textX, rowY + halfHeight, 0);
                  }
               } else if (state == 2) {
                  TextMetrics.setColor(focusState == 1 && slotIndex == slot ? 15204202 : DialogManager.textColors[2]);
                  TextMetrics.drawString(I18n.getText(734, "di_\u5347\u7ea7\u4e2d", null), textX + TextMetrics.stringWidth(BuildingData.getBuildingName(type)), rowY, 0);
                  // totalTime is the next level's upgrade time and is compared with seconds left
                  // (milliseconds / 1000). With 600 total and 150 left, the bar shows 75.
                  int totalTime = BuildingData.getUpgradeTime(type, BuildingData.getSlotLevel(cityIndex, slot) + 1);
                  int secondsLeft = BuildingData.getSlotTimeLeft(cityIndex, slot) / 1000;
                  Painter.drawString(Painter.formatTime((long) secondsLeft), textX, rowY + TextMetrics.getFontHeight(), 0,
                        focusState == 1 && slotIndex == slot ? 15121270 : DialogManager.textColors[2]);
                  Painter.drawProgressBar(textX, rowY + rowHeight - 3 - 10, rowWidth - iconW - 15, (totalTime - secondsLeft) * 100 / totalTime, 1);
               } else if (state == 3) {
                  TextMetrics.setColor(focusState == 1 && slotIndex == slot ? 15204202 : DialogManager.textColors[2]);
                  TextMetrics.drawString(I18n.getText(735, "di_\u62c6\u9664\u4e2d", null), textX + TextMetrics.stringWidth(BuildingData.getBuildingName(type)), rowY, 0);
                  // demolition takes half the build time of the current level
                  int totalTime = BuildingData.getUpgradeTime(type, BuildingData.getSlotLevel(cityIndex, slot)) / 2;
                  int secondsLeft = BuildingData.getSlotTimeLeft(cityIndex, slot) / 1000;
                  Painter.drawString(Painter.formatTime((long) secondsLeft), textX, rowY + TextMetrics.getFontHeight(), 0,
                        focusState == 1 && slotIndex == slot ? 15121270 : DialogManager.textColors[2]);
                  // Demolition shows the remaining share. With 300 total and 60 left, elapsed is
                  // 80, so the bar shows 20.
                  Painter.drawProgressBar(textX, rowY + rowHeight - 3 - 10, rowWidth - iconW - 15, 100 - (totalTime - secondsLeft) * 100 / totalTime, 1);
               }
            }
         }
      }

      // The focus frame is drawn only for an in-range slot. It is 3 px above the row and 6 px
      // taller, so it surrounds the row frame.
      if (focusState == 1 && slotIndex >= 0 && slotIndex < BuildingData.getBuildingTypes()[cityIndex].length) {
         Painter.drawFrame(3, cityBounds[0] + 4, ListWidget.getItemY("buildTabName", slotIndex) + listTop - scrollOffset - 3, cityBounds[2] - 10 + 3,
               (BuildingData.getBuildingTypes()[cityIndex][slotIndex] == -1 ? 30 : lastTick) + 6);
      }

      TextMetrics.setClip(clip[0], clip[1], clip[2], clip[3]);
   }

   /**
    * Same clearing as reset, without changing mode or slot state.
    */
   static void cleanup() {
      Widgets.clear();
      ChatModule.reset();
   }

    // 城池内建筑菜单

	/**
	 * Per-frame update of the city building menu. Returns 0 when the menu should be left and -1
	 * while it stays. menuState picks the screen: 1 popup, 3 building detail, 4 build list, 5 item
	 * selector, 6 cancel-build confirm, 20 item-use confirm.
	 */
	static int updateBuildPanel() { // 城池建筑菜单更新逻辑
		if (menuState == 1) { // 建筑弹窗
			String popKey = "buildPop"; // 建筑弹窗选项键
			String[] labels = { // 弹窗选项字符串
					"buildPop_level", "buildPop_check", "buildPop_create",
					"buildPop_speed", "buildPop_cancel", "buildPop_return"
			};
			String raw;
			// Only a result ending in "2" is acted on. The digit is stripped before matching a
			// label, and the popup is marked handled first.
			if ((raw = PopupMenu.update(popKey, 3)).endsWith("2")) { // 以"2"结尾表示选项已确认
				PopupMenu.setHandled(popKey, true);
				String action;
				if ((action = raw.substring(0, raw.length() - 1)).equals(labels[5])) { // 选中"return"
					return 0;
				}
				// buildPop_level has no branch, so choosing it leaves menuState at 1.
				if (!action.equals(labels[0])) {
					if (action.equals(labels[1])) {
						GameCanvas.needsRedraw = true;
						routePhase();
						menuState = 3;
					} else if (action.equals(labels[2])) {
						menuState = 4;
						openHouseMenu();
						GameCanvas.needsRedraw = true;
					} else if (action.equals(labels[3])) {
						GameCanvas.needsRedraw = true;
						menuState = 5;
						openSelector(0, 4616);
						durationMode = 1;
					} else if (action.equals(labels[4])) {
						GameCanvas.needsRedraw = true;
						menuState = 6;
						if (lastFrame == 10) {
							openCancelConfirm(1);
						} else {
							openCancelConfirm(0);
						}
					}
				}
			}
			return -1;
		}
		if (menuState == 3) {
			// pageIndex 0-2 share the check panel, 3 is research, and anything above 3 is
			// recruiting.
			if (pageIndex < 3) {
				// alphaA sub-states: 0 check menu, 1 upgrade, 2 remove menu, 3 remove confirm, 4
				// item menu. Backing out of a child returns to 0, or to 2 from the confirm, and
				// rebuilds that layout.
				if (alphaA == 0) { // 基础操作面板状态
					// Key 1 on the popup's first item, while the popup has focus, hands focus back
					// to the buildcheck panel. The popup gets 3 when checkFlag is 1, otherwise 2.
					if (PopupMenu.getSelected("checkhouse") == 0 && 
							checkFlag == 1 && (Input.isPressed(1) || Input.isRepeated(1))) {
						checkFlag = 0;
					} else {
						// Keys 131072 and 262144 jump the selection to the first and last item.
						if (Input.isPressed(131072)) {
							Ui.playClick();
							PopupMenu.setSelected("checkhouse", 0);
							Input.clear();
						} else if (Input.isPressed(262144)) {
							Ui.playClick();
							PopupMenu.setSelected("checkhouse", PopupMenu.getItemCount("checkhouse") - 1);
							Input.clear();
						}
						String checkKey;
						if ((checkKey = PopupMenu.update("checkhouse", 
								checkFlag == 1 ? 3 : 2)).endsWith("2")) {
							String action = checkKey.substring(0, checkKey.length() - 1);
							PopupMenu.setHandled("checkhouse", true);
							if (action.equals("checkhouse_level")) { // 升级选项
								alphaA = 1;
								layoutLevelButtons();
							} else if (action.equals("checkhouse_remove")) { // 拆除选项
								alphaA = 2;
								layoutRemoveMenu();
							} else if (action.equals("checkhouse_return")) { // 返回选项
								return 0;
							} else if (action.equals("checkhouse_intoFiefinfo")) {
								Game.switchScene(12);
								reset2();
							}
						}
						int buildState;
						// && binds tighter than ||, so checkFlag == 0 guards only the layout test.
						// Focus moves to the popup when the panel reports state 2, or when layout
						// element 7 is below element 3 while the panel holds focus.
						if ((buildState = LayoutPanel.getLayoutState(
								"buildcheck", checkFlag == 0 ? 3 : 2)) == 2
								|| LayoutPanel.getLayout("buildcheck")[7] < 
								LayoutPanel.getLayout("buildcheck")[3] && 
								 checkFlag == 0) {
							checkFlag = 1;
						}
					}
					return -1;
				}
				if (alphaA == 1) {
					int tickResult;
					// Child results: 0 goes back one level, 1 leaves the whole menu.
					if ((tickResult = tickBuild()) == 0) {
						alphaA = 0;
						layoutCheckhouse();
					} else if (tickResult == 1) {
						return 0;
					}
				} else if (alphaA == 2) {
					int removeResult;
					if ((removeResult = tickRemoveMenu()) == 0) {
						alphaA = 0;
						layoutCheckhouse();
					} else if (removeResult == 1) {
						alphaA = 3;
					}
				} else if (alphaA == 3) {
					int confirmResult;
					if ((confirmResult = tickRemoveConfirm()) == 0) {
						alphaA = 2;
						layoutRemoveMenu();
					} else if (confirmResult == 1) {
						alphaA = 4;
					} else if (confirmResult == 2) {
						return 0;
					}
				} else if (alphaA == 4) {
					int itemResult;
					if ((itemResult = updateItemMenu()) == 0) {
						alphaA = 0;
						layoutCheckhouse();
					} else if (itemResult == 1) {
						return 0;
					}
				}
				return -1;
			}
			if (pageIndex == 3) { // 科技研究
				// cancelState sub-states: 0 buttons and list, 1 upgrade, 2 remove, 3 remove
				// confirm, 4 item menu, 5 study panel, 6 cancel-research confirm, 7 gold confirm,
				// 8 resource confirm.
				if (cancelState == 0) {
					// The scan runs every frame over the current buildingIds and looks for a tech
					// in state 0 owned by targetId. Layout and list are rebuilt only when the
					// result differs from last frame's.
					int prevSelected = selectedIndex2;
					selectedIndex2 = -1;
					// 查找本城正在研究的科技
					for (int idx = 0; idx < buildingIds.length; idx++) {
						if (CityData.getResearchState(buildingIds[idx]) == 0 &&
								CityData.getResearchCityId(buildingIds[idx]) == targetId) {
							selectedIndex2 = buildingIds[idx];
							break;
						}
					}
					if (prevSelected != selectedIndex2) {
						if (selectedIndex2 >= 0) {
							byte slot;
							short icon;
							// The icon image height sets panelHeight (height + 10). With icon 40,
							// font 16, button 20 and availHeight 300, listHeight2 = 300 - (100 +
							// 15 + 32) - 20 = 133.
							int textWidth = ImageStore.getHeight(icon = Ui.toIcon(CityData.getBuildingAttr(slot = CityData.getBuildingSlot(
									cityIndex, slotIndex), 1), 0), 0);
							panelWidth = Ui.width - 2 * 5;
							panelHeight = textWidth + 2 * 5;
							listHeight2 = Ui.availHeight - (2 * panelHeight + 3 * 5 + 2 * fontHeight2) - buttonHeight;
							int x = Ui.originX + panelWidth - buttonWidth;
							int y = Ui.contentTop + 5 + fontHeight2 + panelHeight;
							int bottom = Ui.originY + Ui.height - 5 - buttonHeight;
							// The two side buttons split the panel's spare height into thirds.
							// With panel 50 and button 16 the spare is 18, so the first sits at
							// y+6 and the second at y+16+12 = y+28.
							demolishTabIcon = new short[] {(short) x, (short) (y + (panelHeight - (2 * buttonHeight + 0 * 5)) / 3), (short) 
									buttonWidth, (short) buttonHeight};
							hurryBounds = new short[] {(short) x, (short) (y + buttonHeight + (panelHeight - (2 * buttonHeight + 0 * 5)) * 2 / 3),
									(short) buttonWidth, (short) buttonHeight} ;
							buildTabIcon = new short[] {(short) x, (short) bottom, (short) buttonWidth, (short) buttonHeight} ;
							buildingIds = CityData.getTechIds();
							ListBox.remove("itemlist_study");
							short[] rect = { (short)(Ui.originX + 5), (short)(Ui.contentTop+2*fontHeight2+2*panelHeight),(short)(Ui.width - 2 * 5), (short)listHeight2 };
							// Row height is twice the font height but never below 60.
							if ((listHeight = 2*GameFont.getHeight()) < 60) // 行高至少60
							{
								listHeight = 60;
							}
							// Rows are added only when create returns 0.
							if (ListBox.create("itemlist_study", rect) == 0) {
								for (int row = 0; row < buildingIds.length; row++) {
									ListBox.addItem("itemlist_study", listHeight);
								}
							}
							dirtyFlag = 0;
						} else {
							layoutStudy();
						}
					}
					int touch = Ui.touchState();
					boolean pick = false;
					// dirtyFlag is the focus slot: 0 first button, 1 second button, 2 list, 3
					// back. Keys 2 and 1 move it within 0..3 only while the list lacks focus; the
					// focused list reads those keys itself.
					if (touch == 0) {
						if (Input.isTouched(1, buildTabIcon[0], buildTabIcon[1], buildTabIcon[2],
								buildTabIcon[3])) {
							dirtyFlag = 3; // 底部返回按钮
							Ui.playClick();
							Input.clear();
						} else if (Input.isTouched(1, demolishTabIcon[0], demolishTabIcon[1],
								demolishTabIcon[2], demolishTabIcon[3])) {
							dirtyFlag = 0; // 第一个按钮
							Ui.playClick();
							Input.clear();
						} else if (Input.isTouched(1, hurryBounds[0], hurryBounds[1],
								hurryBounds[2], hurryBounds[3])) {
							dirtyFlag = 1; // 第二个按钮
							Ui.playClick();
							Input.clear();
						} else if (Input.isPressed(262144)) {  
							dirtyFlag = 3;
							Ui.playClick();
							Input.clear();
						} else {
							if (dirtyFlag != 2) {
								if (Input.isPressed(2)) {
									if (dirtyFlag < 3)
										dirtyFlag++;
								} else if (Input.isPressed(1)) {
									if (dirtyFlag > 0)
										dirtyFlag--;
								} else if (Input.isPressed(65536)) {
									pick = true;
								}
								Input.clearKeys();
							}
							// ListBox codes: 10000 or more confirms row value-10000 (10002 picks
							// row 2). -100 or less gives the list focus at row -value-100 (-103
							// gives row 3). A value equal to the item count hands focus to the
							// back button. -1 hands focus to the second button and resets the row
							// to 0.
							if ((loadState = ListBox.update("itemlist_study",
									dirtyFlag == 2 ? 3 : 2)) >= 10000) { // >=10000 表示列表项被确认
								loadState -= 10000;
								pick = true;
							} else if (loadState <= -100) {
								dirtyFlag = 2;
								loadState = -loadState - 100;
							} else if (loadState == buildingIds.length) {
								dirtyFlag = 3;
							} else if (loadState == -1) {
								loadState = 0;
								dirtyFlag = 1;
							}
						}
					}
					if (touch == 2 || pick) {
						if (dirtyFlag == 2) {
							// Only one research may run at a time, so a list pick then only shows
							// a message.
							if (selectedIndex2 >= 0) { // 已有科技在研究中
								Ui.showMessage(Texts.get(801, "di_提示同时科技", null));
							} else if (CityData.getTechLevel(buildingIds[loadState]) >= 
									CityData.getTechMaxLevel(buildingIds[loadState])) {
								cancelState = 5;
								setupInfoPanel();
							} else {
								cancelState = 5;
								setupInfoPanel();
							}
						} else if (dirtyFlag == 0) {
							// While research runs, the first button opens the item selector
							// instead of the upgrade buttons.
							if (selectedIndex2 >= 0) {
								openSelector(0, 4619);
								durationMode = 0;
								cancelState = 4;
							} else {
								cancelState = 1;
								layoutLevelButtons();
							}
						} else if (dirtyFlag == 1) {
							if (selectedIndex2 >= 0) { // 研究中
								Ui.showToast(Texts.get(803, "di_提示取消科技", null), 0);
								cancelState = 6;
							} else {
								cancelState = 2;
								layoutRemoveMenu();
							}
						} else if (dirtyFlag == 3) {
							return 0;
						}
					}
					return -1;
				} else if (cancelState == 1) {
					int tickResult;
					if ((tickResult = tickBuild()) == 0) {
						cancelState = 0;
						reset3();
					} else if (tickResult == 1) {
						return 0;
					}
				} else if (cancelState == 2) {
					int removeResult;
					if ((removeResult = tickRemoveMenu()) == 0) {
						cancelState = 0;
						reset3();
					} else if (removeResult == 1) {
						cancelState = 3;
					}
				} else if (cancelState == 3) {
					int confirmResult;
					if ((confirmResult = tickRemoveConfirm()) == 0) {
						cancelState = 2;
						layoutRemoveMenu();
					} else if (confirmResult == 1) {
						cancelState = 4;
					} else if (confirmResult == 2) {
						return 0;
					}
				} else if (cancelState == 4) {
					int itemResult;
					if ((itemResult = updateItemMenu()) == 0) {
						cancelState = 0;
						reset3();
					} else if (itemResult == 1) {
						return 0;
					}
				} else if (cancelState == 5) { // 科技研究面板
					String upKey = "schoollevel";
					if (Input.isPressed(131072)) {
						Ui.playClick();
						PopupMenu.setSelected("schoollevel", 0);
						Input.clear();
					} else if (Input.isPressed(262144)) {
						Ui.playClick();
						PopupMenu.setSelected("schoollevel", PopupMenu.getItemCount("schoollevel") - 1);
						Input.clear();
					} else if (PopupMenu.getSelected("schoollevel") == 0 && Input.isPressed(1)) {
						drawState = 0;
						PopupMenu.setSelected("schoollevel", PopupMenu.getItemCount("schoollevel") - 1);
						Input.clear();
					}
					int studyState = LayoutPanel.getLayoutState(infoPanelKey,
							drawState == 0 ? 3 : 2);
					// Input is cleared on the focus hand-over so the same press is not seen again
					// by the popup.
					if (drawState == 0 && studyState == 2) {
						drawState = 1;
						Input.clear();
					}
					String upRaw;
					int result;
					if ((upRaw = PopupMenu.update(upKey, 
							drawState == 1 ? 3 : 2)).endsWith("2")) {
						byte costMode;
						if ((costMode = PopupMenu.getSelected(upKey)) == 0) { // 用资源升级
							if (CityData.getTechLevel(buildingIds[loadState]) >= 
									CityData.getTechMaxLevel(buildingIds[loadState])) {
								result = 0; // 已达最大等级
							} else {
								int nextLevel = CityData.getTechLevel(buildingIds[loadState]) + 1;
								int copperCost = CityData.getCopperCost(buildingIds[loadState],
										nextLevel);
								int silverCost = CityData.getSilverCost(buildingIds[loadState],
										nextLevel);
								if (copperCost > 0) {
									Ui.showToast(Texts.get(2300,
											"re_提示升级铜钱消耗",
											new String[][] {{"科技名",
													CityData.getTechName(buildingIds[loadState])},
													{"数量", copperCost + ""}}),
											0);
								} else {
									Ui.showToast(Texts.get(2299,
											"re_提示升级白银消耗",
											new String[][] {{"科技名",
													CityData.getTechName(buildingIds[loadState])},
													{"数量", silverCost + ""}}),
											0);
								}
								cancelState = 8;
								result = -1;
							}
						} else if (costMode == 1) { // 用黄金升级
							int nextLevel = CityData.getTechLevel(buildingIds[loadState]) + 1;
							int copperCost = CityData.getCopperCost(buildingIds[loadState], nextLevel);
							int silverCost = CityData.getSilverCost(buildingIds[loadState], nextLevel);
							int spare = 0;
							// 黄金消耗: 白银/10 向上取整, 无白银消耗时按铜钱/10000 向上取整
							int goldCost;
							// Gold cost is silver/10 rounded up, or copper/10000 rounded up when
							// that comes to 0. Silver 25 gives 3. Silver 0 with copper 25000 gives
							// 3. Copper 10000 gives 1. Both zero gives 0.
							if ((goldCost = silverCost / 10 + (silverCost % 10 > 0 ? 1 : 0)) == 0) {
								int remainder = copperCost % 10000;
								goldCost = copperCost / 10000 + (remainder > 0 ? 1 : 0);
							}
							// Without enough gold only a notice is shown and the state stays 5.
							if (PlayerInfo.getGold() >= goldCost) {
								cancelState = 7;
								Ui.showToast(Texts.get(811, "re_提示升级消耗",
										new String[][] {{"科技名", CityData.getTechName(buildingIds[loadState])}, {"数量", goldCost + ""}}), 0);
							} else {
								Notice.show(Game.getTime(), Texts.get(215, "di_提示没有黄金", null));
							}
							result = -1;
						} else if (costMode == 2) { // 返回
							result = 0;
						} else {
							result = -1;
						}
					} else {
						result = -1;
					}
					int nextState = result;
					if (result == 0) {
						cancelState = 0;
					}
				} else if (cancelState == 6) { // 取消研究确认
					int pollResult;
					if ((pollResult = Ui.pollResult()) == 0) {
						// Packet field order is target id, slot key, then the running tech id as a
						// short.
						Ui.showDialog(Texts.get(799, "di_提示取消升级", null));
						long targetKey = targetId;
						long slotKey = CityData.getSlotKey(cityIndex, slotIndex);
						int selected = selectedIndex2;
						long slotKeyArg = slotKey;
						long targetKeyArg = targetKey;
						Object placeholder = null;
						String techKey = "techResearch";
						PacketBuilder.begin("techResearch");
						PacketBuilder.writeLong(techKey, targetKeyArg);
						PacketBuilder.writeLong(techKey, slotKeyArg);
						PacketBuilder.writeShort(techKey, (short)selected); // 正在研究的科技
						byte[] payload = PacketBuilder.toBytes(techKey);
						PacketBuilder.release(techKey);
						Connection.send((short) 4676, payload);
					} else if (pollResult == 1) {
						reset3();
						cancelState = 0;
					}
				} else if (cancelState == 7) { // 黄金升级确认
					int pollResult;
					if ((pollResult = Ui.pollResult()) == 0) {
						// The final argument is 1 for gold and 0 for resources. The level sent is
						// the current level plus one.
						sendTechResearch(targetId, CityData.getSlotId(cityIndex, slotIndex),
								buildingIds[loadState], CityData.getTechLevel(buildingIds[loadState]) + 1,
								0, 1);
						Ui.showDialog(Texts.get(800, "di_联网研究科技", null));
						cancelState = 0;
						reset3();
					} else if (pollResult == 1) {
						setupInfoPanel();
						cancelState = 5;
					}
				} else if (cancelState == 8) { // 资源升级确认
					int pollResult;
					if ((pollResult = Ui.pollResult()) == 0) {
						sendTechResearch(targetId, CityData.getSlotId(cityIndex, slotIndex), buildingIds[loadState],
								CityData.getTechLevel(buildingIds[loadState]) + 1, 0, 0);
						Ui.showDialog(Texts.get(800, "di_联网研究科技", null));
						cancelState = 0;
						reset3();
					} else if (pollResult == 1) {
						setupInfoPanel();
						cancelState = 5;
					}
				}
				return -1;
			}
			// militaryTab uses the same focus slots as dirtyFlag, but list codes change only the
			// focus, not a stored row.
			if (alphaB == 0) { // 兵种列表
				int touch = Ui.touchState();
				boolean pick = false;
				if (touch == 0) {
					if (Input.isTouched(1, buildTabIcon[0], buildTabIcon[1], buildTabIcon[2],
							buildTabIcon[3])) {
						militaryTab = 1;
						Ui.playClick();
						Input.clear();
					} else if (Input.isTouched(1, demolishTabIcon[0], demolishTabIcon[1],
							demolishTabIcon[2], demolishTabIcon[3])) {
						militaryTab = 3;
						Ui.playClick();
						Input.clear();
					} else if (Input.isTouched(1, hurryBounds[0], hurryBounds[1],
							hurryBounds[2], hurryBounds[3])) {
						militaryTab = 0;
						Ui.playClick();
						Input.clear();
					} else if (Input.isPressed(262144)) {
						militaryTab = 3;
						Ui.playClick();
						Input.clear();
					} else {
						if (militaryTab != 2) {
							if (Input.isPressed(2)) {
								if (militaryTab < 3)
									militaryTab++;
								Input.clear();
							} else if (Input.isPressed(1)) {
								if (militaryTab > 0)
									militaryTab--;
								Input.clear();
							} else if (Input.isPressed(65536)) {
								pick = true;
								Input.clear();
							}
						}
						String militaryKey = "militay";
						int militaryVal;
						if ((militaryVal = ListBox.update("militay",
								militaryTab == 2 ? 3 : 2)) >= 10000) {
							pick = true;
						} else if (militaryVal <= -100) {
							militaryTab = 2;
						} else if (militaryVal == ListBox.getItemCount(militaryKey)) {
							militaryTab = 3;
						} else if (militaryVal == -1) {
							militaryTab = 1;
						}
					}
				}
				if (touch == 2 || pick) {
					if (militaryTab == 2) { // 选中列表中的兵种
						alphaB = 7;
						// recruitTypes is indexed by the list selection, so it needs an entry for
						// every "militay" row.
						openSoldierDetail(audioBuffer[ListBox.getSelectedIndex("militay")], 0);
					} else if (militaryTab == 0) {
						alphaB = 1;
						layoutLevelButtons();
					} else if (militaryTab == 1) {
						alphaB = 2;
						layoutRemoveMenu();
					} else if (militaryTab == 3) {
						return 0;
					}
				}
				return -1;
			}
			if (alphaB == 5) {
				// The queue's result is returned unchanged.
				return updateRecruitQueue();
			}
			if (alphaB == 1) {
				int tickResult;
				if ((tickResult = tickBuild()) == 0) {
					alphaB = 0;
					layoutRecruiting();
				} else if (tickResult == 1) {
					return 0;
				}
			} else if (alphaB == 2) {
				int removeResult;
				if ((removeResult = tickRemoveMenu()) == 0) {
					alphaB = 0;
					layoutRecruiting();
				} else if (removeResult == 1) {
					alphaB = 3;
				}
			} else if (alphaB == 3) {
				int confirmResult;
				if ((confirmResult = tickRemoveConfirm()) == 0) {
					alphaB = 2;
					layoutRemoveMenu();
				} else if (confirmResult == 1) {
					alphaB = 4;
				} else if (confirmResult == 2) {
					return 0;
				}
			} else if (alphaB == 4) {
				int itemResult;
				if ((itemResult = updateItemMenu()) == 0) {
					handleRecruitClick();
				} else if (itemResult == 1) {
					return 0;
				}
			} else if (alphaB == 6) {
				int network;
				if ((network = updateAmountDialog()) == 0) {
					alphaB = 7;
					openSoldierDetail(bitsB, 0);
				} else if (network == 1) {
					layoutRecruiting();
					alphaB = 5;
				}
			} else if (alphaB == 7) {
				int choice;
				if ((choice = updateSoldierDetail()) == 0) {
					alphaB = 0;
					layoutRecruiting();
				} else if (choice == 1) {
					alphaB = 6;
					openAmountDialog(0, bitsB);
				} else if (choice == 2) {
					alphaB = 6;
					openAmountDialog(2, bitsB);
				}
			} else if (alphaB == 8) {
				handleCancelRecruit();
			} else if (alphaB == 9) { // 联网招募兵种
				int pollResult;
				if ((pollResult = Ui.pollResult()) == 0) {
					// actionType 0 sends 0; any other value sends 1.
					sendSoldierRecruit(targetId, menuSel, keyHold, recruitCount,
							actionType == 0 ? 0 : 1);
					Ui.showDialog(Texts.get(757, "di_联网正在招募", null));
					layoutRecruiting();
					alphaB = 5;
				} else if (pollResult == 1) {
					alphaB = 6;
				}
			}
			return -1;
		}
		if (menuState == 4) {
			return handleBuildInput();
		}
		if (menuState == 5) {
			int itemResult;
			if ((itemResult = updateItemMenu()) == 0) {
				return 0;
			}
			if (itemResult == 1) {
				// 返回上级
				if (autoReturn == 0) {
					menuState = 4;
					openHouseMenu();
					GameCanvas.needsRedraw = true;
				} else {
					menuState = 3;
					layoutLevelButtons();
				}
			}
		} else {
			if (menuState == 6) { // 取消建筑
				String cancelKey = "cancelbuild";
				if (Input.isPressed(131072)) {
					Ui.playClick();
					PopupMenu.setSelected(cancelKey, 0);
					Input.clear();
				} else if (Input.isPressed(262144)) {
					Ui.playClick();
					PopupMenu.setSelected(cancelKey, PopupMenu.getItemCount(cancelKey) - 1);
					Input.clear();
				}
				String raw;
				if ((raw = PopupMenu.update(cancelKey, 3)).endsWith("2")) {
					byte result = PopupMenu.getSelected(cancelKey);
					PopupMenu.setHandled(cancelKey, true);
					// Option 0 sends the cancel and leaves, option 1 leaves without sending, and
					// other options keep the popup open.
					if (result == 0) {
						Ui.showDialog(Texts.get(825, "di_联网取消操作", null));
						sendFiefMoveSimple(2, targetId, CityData.getSlotId(
								cityIndex, slotIndex), CityData.getBuildingSlot(cityIndex, slotIndex));
						return 0;
					}
					if (result == 1) { // 不取消
						return 0;
					}
				}
			} else if (menuState == 20) { // 使用物品增加建筑
				int pollResult;
				if ((pollResult = Ui.pollResult()) == 0) {
					short[] row;
					// Without goods row 9, or with no pending count for its first item, the
					// selector opens instead of sending the request.
					if ((row = GoodsTable.getGoodsRow(9)) == null ||
							row.length == 0 || ItemBag.getPendingCount((long) GoodsTable.getGoodsRow(9)[0]) <= 0) {
						menuState = 5;
						openSelector(9, 4614);
					} else {
						Ui.showDialog(Texts.get(736, "di_联网增加建筑", null));
						requestFiefItemUse(4614, targetId, GoodsTable.getGoodsRow(9)[0]);
						if (autoReturn == 0) {
							menuState = 4;
						} else {
							menuState = 3;
							layoutLevelButtons();
						}
					}
				} else if (pollResult == 1) {
					return 0;
				}
			}
		}
		return -1;
	}

    /**
     * Static UI state for the city building menu. menuState selects what renderBuildMenu draws, and
     * pageIndex holds the building type of the selected slot.
     */

    /**
     * Draws the build menu by state. 1 draws the popup, 3 draws a sub-screen picked by pageIndex,
     * 4 draws house details, 5 the item menu, 6 the cancel prompt and 20 a dialog.
     */
    static void renderBuildMenu() {
        // The background is drawn only when it is visible and either its mode is 0 or the game
        // state is not 9.
        if (DialogManager.needsRedraw && (DialogManager.getBackgroundMode() == 0 || GameStateMachine.getState() != 9)) {
            ConfigLoader.drawBackground(DialogManager.backgroundColors[DialogManager.getBackgroundIndex()][0], DialogManager.backgroundColors[DialogManager.getBackgroundIndex()][1], 0, 0, ScreenUtil.getWidth(), ScreenUtil.getHeight());
        }
        if (menuState == 1) {
            // The frame is drawn 10 px wider on each side of the popup bounds (x - 10, width +
            // 20).
            Painter.drawBox(4, ChatModule.getBounds("buildPop")[0] - 10, ChatModule.getBounds("buildPop")[1], ChatModule.getBounds("buildPop")[2] + 20, ChatModule.getBounds("buildPop")[3]);
            ChatModule.drawPanel("buildPop", true, true);
            return;
        }
        if (menuState == 3) {
            // Building types 0 to 2 share the check screen, and alphaA selects its sub-view. Both
            // houseIds and labels have exactly three entries, so this bound guards their indexing.
            if (pageIndex < 3) {
                if (alphaA == 0) {
                    short[] houseIds;
                    DialogManager.setTitleImage((houseIds = new short[]{2777, 2867, 2765})[pageIndex]);
                    Painter.drawBox(5, Painter.contentX + 5, Painter.contentY + 5, panelWidth, panelHeight);
                    ChatModule.drawButtons("checkhouse", checkFlag == 1);
                    // Index 5 of the list state is the scroll offset. It is subtracted from the
                    // text start below, so the text scrolls up inside the clip.
                    short checkOffset = ProgressBarRegistry.getState("buildcheck")[5];
                    int top = Painter.contentY + 10;
                    int left = Painter.contentX + 10;
                    byte level = BuildingData.getLevel(cityIndex, slotIndex);
                    String[] labels = new String[]{I18n.translate(750, "di_\u589e\u94dc\u91cf", null), I18n.translate(751, "di_\u589e\u4eba\u9650", null), I18n.translate(752, "di_\u589e\u7cae\u91cf", null)};
                    byte kind;
                    short icon;
                    int textWidth = Fonts.getImageWidth(icon = Painter.resolveImage(BuildingData.getImageKey(kind = BuildingData.getType(cityIndex, slotIndex), level), 0), 0);
                    int textHeight = Fonts.getImageHeight(icon, 0);
                    Fonts.drawImage(icon, left, top, 0);
                    Painter.drawText(new StringBuffer().append(BuildingData.getName(kind)).append(I18n.translate(2267, "re_\u7b49\u7ea7", new String[][]{{"\u7b49\u7ea7", new StringBuffer().append("").append(level).toString()}})).toString(), left + textWidth + 5, top, 0, 16383799);
                    Painter.drawText(labels[pageIndex], left + textWidth + 5, top + textHeight - fontHeight2, 0, 13421772);
                    int bottom = top + (textHeight + 5);
                    Painter.drawSeparator(left - 3, bottom - 3, 10, panelWidth - 4, "", false);
                    ProgressBarRegistry.draw("buildcheck", left + panelWidth - 13, bottom, listHeight2);
                    Object placeholder = null;
                    // The clip is narrowed to the scrolling text area. It must be restored before
                    // returning, or later drawing in the frame would be cut off.
                    int[] savedClip = ConfigLoader.getClip();
                    ConfigLoader.setClip(left, bottom, panelWidth - 10, listHeight2);
                    int lineY = bottom - checkOffset;
                    ConfigLoader.setColor(3328089);
                    int afterY = ConfigLoader.drawWrappedText(BuildingData.getDescription(kind), left, lineY, left, bottom, panelWidth - 15, panelHeight - 20 - textHeight);
                    // Each page lists its effect lines one fontHeight2 apart, starting where the
                    // wrapped description ended.
                    if (pageIndex == 0) {
                        Painter.drawText(I18n.translate(753, "di_\u5efa\u7b51\u6548\u679c", null), left, afterY, 0, 3328089);
                        int y1 = afterY + fontHeight2;
                        // pageIndex equals the building type here, so it serves as the type
                        // argument for the yield lookup.
                        Painter.drawText(new StringBuffer().append(I18n.translate(1919, "di_\u6807\u9898\u94dc\u94b1", null)).append("+").append(BuildingData.getCopperYield(pageIndex, level)).append("/").append(I18n.translate(614, "di_\u5c0f\u65f6", null)).toString(), left, y1, 0, 3328089);
                        int y2 = y1 + fontHeight2;
                        Painter.drawText(I18n.translate(754, "di_\u5c01\u5730\u4ea7\u94b1", null), left, y2, 0, 3328089);
                        int y3 = y2 + fontHeight2;
                        Painter.drawText(new StringBuffer().append("").append(BuildingData.getFiefCopper(cityIndex)).append("/").append(I18n.translate(614, "di_\u5c0f\u65f6", null)).toString(), left, y3, 0, 3328089);
                        int y4 = y3 + fontHeight2;
                        Painter.drawText(I18n.translate(2198, "di_\u603b\u4ea7\u94b1", null), left, y4, 0, 3328089);
                        int y5 = y4 + fontHeight2;
                        Painter.drawText(new StringBuffer().append("").append(GameState.getTotalCopper()).append("/").append(I18n.translate(614, "di_\u5c0f\u65f6", null)).toString(), left, y5, 0, 3328089);
                    } else if (pageIndex == 1) {
                        Painter.drawText(I18n.translate(753, "di_\u5efa\u7b51\u6548\u679c", null), left, afterY, 0, 3328089);
                        int y1 = afterY + fontHeight2;
                        Painter.drawText(new StringBuffer().append(I18n.translate(2158, "di_\u4eba\u53e3\u4e0a\u9650", null)).append("+").append(BuildingData.getPopulationBonus(pageIndex, level)).toString(), left, y1, 0, 3328089);
                        int y2 = y1 + fontHeight2;
                        Painter.drawText(I18n.translate(755, "di_\u4eba\u53e3\u5360\u7528", null), left, y2, 0, 3328089);
                        int y3 = y2 + fontHeight2;
                        Painter.drawText(new StringBuffer().append(GameState.getPopulationUsed()).append("/").append(GameState.getPopulationLimit()).toString(), left, y3, 0, 3328089);
                    } else if (pageIndex == 2) {
                        Painter.drawText(I18n.translate(753, "di_\u5efa\u7b51\u6548\u679c", null), left, afterY, 0, 3328089);
                        int y1 = afterY + fontHeight2;
                        Painter.drawText(new StringBuffer().append(I18n.translate(613, "di_\u4ea7\u91cf", null)).append(BuildingData.getFoodYield(pageIndex, level)).append("/").append(I18n.translate(614, "di_\u5c0f\u65f6", null)).toString(), left, y1, 0, 3328089);
                        int y2 = y1 + fontHeight2;
                        Painter.drawText(I18n.translate(756, "di_\u5c01\u5730\u4ea7\u7cae", null), left, y2, 0, 3328089);
                        int y3 = y2 + fontHeight2;
                        Painter.drawText(new StringBuffer().append("").append(BuildingData.getFiefFood(cityIndex)).append("/").append(I18n.translate(614, "di_\u5c0f\u65f6", null)).toString(), left, y3, 0, 3328089);
                        int y4 = y3 + fontHeight2;
                        Painter.drawText(new StringBuffer().append("\u3010").append(I18n.translate(1786, "di_\u6807\u9898\u603b\u4ea7\u7cae", null)).append("\u3011").toString(), left, y4, 0, 3328089);
                        int y5 = y4 + fontHeight2;
                        Painter.drawText(new StringBuffer().append("").append(GameState.getTotalFood()).append("/").append(I18n.translate(614, "di_\u5c0f\u65f6", null)).toString(), left, y5, 0, 3328089);
                    }
                    ConfigLoader.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
                    return;
                }
                if (alphaA == 1) {
                    drawBuildPanel();
                    return;
                }
                if (alphaA == 2) {
                    drawRemoveMenu();
                    return;
                }
                if (alphaA == 3) {
                    drawRemoveConfirm();
                    return;
                }
                // alphaA values outside 0 to 4 draw nothing.
                if (alphaA != 4) {
                    return;
                }
                drawItemMenu();
                return;
            }
            // Type 3 uses cancelState to choose its sub-view. States 6, 7 and 8 all fall through
            // to the shared dialog.
            if (pageIndex == 3) {
                if (cancelState == 0) {
                    drawMainPanel();
                    return;
                }
                if (cancelState == 1) {
                    drawBuildPanel();
                    return;
                }
                if (cancelState == 2) {
                    drawRemoveMenu();
                    return;
                }
                if (cancelState == 3) {
                    drawRemoveConfirm();
                    return;
                }
                if (cancelState == 4) {
                    drawItemMenu();
                    return;
                }
                if (cancelState == 5) {
                    drawInfoPanel();
                    return;
                }
                if (cancelState == 6) {
                    Painter.drawDialog();
                    return;
                }
                if (cancelState != 7) {
                    if (cancelState == 8) {
                        Painter.drawDialog();
                        return;
                    }
                    return;
                }
                Painter.drawDialog();
                return;
            }
            // Types above 3 use alphaB. State 6 pumps the recruit network exchange from the render
            // call instead of drawing.
            if (alphaB == 0) {
                drawMilitaryPanel();
                return;
            }
            if (alphaB == 5) {
                drawRecruitPanel();
                return;
            }
            if (alphaB == 1) {
                drawBuildPanel();
                return;
            }
            if (alphaB == 2) {
                drawRemoveMenu();
                return;
            }
            if (alphaB == 3) {
                drawRemoveConfirm();
                return;
            }
            if (alphaB == 4) {
                drawItemMenu();
                return;
            }
            if (alphaB == 6) {
                drawAmountDialog();
                return;
            }
            if (alphaB == 7) {
                drawSoldierDetail();
                return;
            }
            if (alphaB != 8) {
                if (alphaB == 9) {
                    Painter.drawDialog();
                    return;
                }
                return;
            }
            Painter.drawDialog();
            return;
        }
        if (menuState == 4) {
            drawHouseDetails();
            return;
        }
        if (menuState == 5) {
            drawItemMenu();
            return;
        }
        if (menuState == 6) {
            DialogManager.setTitleImage((short) 2738);
            String[] cancelLabels = new String[]{I18n.translate(2229, "di_\u53d6\u6d88\u5347\u7ea7\u5efa\u7b51", null), I18n.translate(2154, "di_\u53d6\u6d88\u62c6\u9664", null)};
            Painter.drawBox(5, Painter.contentX + 5, Painter.contentY + 5, panelWidth, panelHeight);
            ConfigLoader.setColor(5242587);
            ConfigLoader.drawWrappedText(cancelLabels[cancelChoice], Painter.contentX + 10, Painter.contentY + 10, Painter.contentX + 10, Painter.contentY + 5, panelWidth - 20, panelHeight);
            ChatModule.drawButtons("cancelbuild", true);
            return;
        }
        if (menuState == 20) {
            Painter.drawDialog();
        }
    }

    /**
     * Picks the popup layout from the slot state. State 0 gets layout 1 (create, return). State 1
     * below max level gets layout 0 (level, check, return), and at max level gets layout 11
     * (check, return). State 2 gets layout 2 and state 3 gets layout 10, both with speed, cancel
     * and return. Any other state keeps the previous lastFrame.
     */
    private static void setupBuildPopup() {
        int buildState;
        if ((buildState = BuildingData.getState(cityIndex, slotIndex)) == 0) {
            lastFrame = 1;
        } else if (buildState == 1) {
            if (BuildingData.getLevel(cityIndex, slotIndex) < BuildingData.getMaxLevel(targetId, BuildingData.getType(cityIndex, slotIndex))) {
                lastFrame = 0;
            } else {
                lastFrame = 11;
            }
        } else if (buildState == 2) {
            lastFrame = 2;
        } else if (buildState == 3) {
            lastFrame = 10;
        }
        int popupWidth = buttonWidth2;
        // The full popup is four style-7 rows high. The two-button layouts subtract one row.
        int popupHeight = Painter.getStyleHeight(7) << 2;
        String popupId = "buildPop";
        String[] buttonIds = new String[]{"buildPop_level", "buildPop_check", "buildPop_create", "buildPop_speed", "buildPop_cancel", "buildPop_return", "buildPop_speedremove"};
        short[] normalIcons = new short[]{2573, 2545, 2946, 2945, 2937, 2938, 2945};
        short[] hoverIcons = new short[]{2573, 2545, 2946, 2945, 2937, 2938, 2945};
        // The popup is centered on screen.
        int popupY = (screenHeight - popupHeight) / 2;
        int popupX = (screenWidth - popupWidth) / 2;
        int spare = 0;
        ChatModule.clearPanel(popupId, true);
        // All seven buttons are defined on every call, even though each layout adds only some of
        // them.
        for (int idx = 0; idx < normalIcons.length; idx++) {
            Button.define(buttonIds[idx], 7, normalIcons[idx], hoverIcons[idx], "", buttonWidth2);
        }
        if (lastFrame == 0) {
            int clicked;
            // Buttons are added only when openPanelAt returns 0. Any other result leaves the
            // panel's contents untouched.
            if ((clicked = ChatModule.openPanelAt(popupId, popupX, popupY, popupWidth, popupHeight)) == 0) {
                ChatModule.addButton(popupId, buttonIds[0]);
                ChatModule.addButton(popupId, buttonIds[1]);
                ChatModule.addButton(popupId, buttonIds[5]);
                return;
            }
        } else if (lastFrame == 1) {
            int clicked;
            if ((clicked = ChatModule.openPanelAt(popupId, popupX, popupY, popupWidth, popupHeight - Painter.getStyleHeight(7))) == 0) {
                ChatModule.addButton(popupId, buttonIds[2]);
                ChatModule.addButton(popupId, buttonIds[5]);
                return;
            }
        } else if (lastFrame == 2) {
            int clicked;
            if ((clicked = ChatModule.openPanelAt(popupId, popupX, popupY, popupWidth, popupHeight)) == 0) {
                ChatModule.addButton(popupId, buttonIds[3]);
                ChatModule.addButton(popupId, buttonIds[4]);
                ChatModule.addButton(popupId, buttonIds[5]);
                return;
            }
        } else if (lastFrame == 10) {
            int clicked;
            if ((clicked = ChatModule.openPanelAt(popupId, popupX, popupY, popupWidth, popupHeight)) == 0) {
                ChatModule.addButton(popupId, buttonIds[3]);
                ChatModule.addButton(popupId, buttonIds[4]);
                ChatModule.addButton(popupId, buttonIds[5]);
                return;
            }
        } else {
            int clicked;
            if (lastFrame == 11 && (clicked = ChatModule.openPanelAt(popupId, popupX, popupY, popupWidth, popupHeight - Painter.getStyleHeight(7))) == 0) {
                ChatModule.addButton(popupId, buttonIds[1]);
                ChatModule.addButton(popupId, buttonIds[5]);
                return;
            }
        }
    }

    /**
     * Rebuilds the house-selection screen: the type list, the create/return buttons and the
     * scrolling detail area.
     */
    private static void openHouseMenu() {
        houseMode = 1;
        int areaHeight = Painter.contentHeight;
        int areaWidth = Painter.contentWidth;
        int headerHeight = Fonts.getImageHeight(1876, 0);
        scaleX = 5 * screenWidth / 240;
        // The selection is read before the list is removed, so reopening keeps the same row
        // highlighted.
        int savedIndex = MenuLoader.getSelectedIndex("choosehouse");
        MenuLoader.remove("choosehouse");
        if (MenuLoader.create("choosehouse", new short[]{(short) Painter.contentX, (short) Painter.contentY, (short) areaWidth, (short) areaHeight})) {
            for (int idx = 0; idx < houseRows.length; idx++) {
                MenuLoader.addItem("choosehouse", houseRows[idx], "");
            }
            if (savedIndex >= 0) {
                MenuLoader.setSelectedIndex("choosehouse", savedIndex);
            }
        }
        // The detail area fills what is left below the header and above the buttons, with 15 px of
        // margin.
        panelHeight = areaHeight - headerHeight - buttonHeight - 15;
        panelWidth = areaWidth - 10;
        String houseId = "buildHouse";
        ChatModule.clearPanel("buildHouse", true);
        Button.define("buildHouse_create", 8, 2563, 2563, "", buttonWidth);
        Button.define("buildHouse_return", 8, 2547, 2547, "", buttonWidth);
        if (ChatModule.openPanel(houseId) == 0) {
            int btnX = Painter.contentX + 5;
            int btnY = Painter.frameY + Painter.frameHeight - 5 - buttonHeight;
            ChatModule.addButtonAt(houseId, "buildHouse_create", btnX, btnY);
            ChatModule.addButtonAt(houseId, "buildHouse_return", btnX + panelWidth - buttonWidth, btnY);
        }
        ProgressBarRegistry.unregister("choosehouse");
        // State layout is x, y, width, height, two zeros, width, then content height. Index 7
        // (content height) is 12 * fontHeight2 + 25, so with a 12 px font it is 169.
        ProgressBarRegistry.register("choosehouse", new short[]{(short) (Painter.contentX + 5), (short) (headerHeight + Painter.contentY + 5), (short) panelWidth, (short) panelHeight, 0, 0, (short) panelWidth, (short) (12 * fontHeight2 + 25)});
        // Start the details scrolled to the top.
        ProgressBarRegistry.getState("choosehouse")[5] = 0;
    }

    /**
     * Handles input on the house-selection screen. houseMode 1 means the buttons have focus and 0
     * means the detail list scrolls. Returns 0 when the screen closes and -1 otherwise.
     */
    static int handleBuildInput() {
        MenuLoader.handleInput("choosehouse", 3);
        // A new row resets the scroll and gives focus back to the buttons.
        if (animTimer != MenuLoader.getSelectedIndex("choosehouse")) {
            ProgressBarRegistry.getState("choosehouse")[5] = 0;
            houseMode = 1;
        }
        animTimer = MenuLoader.getSelectedIndex("choosehouse");
        int listState;
        // Focus leaves the list when the list reports 2, or when its content (index 7) is shorter
        // than its view (index 3) so there is nothing to scroll.
        if ((listState = ProgressBarRegistry.handleInput("choosehouse", houseMode == 0 ? 3 : 2)) == 2 || (ProgressBarRegistry.getState("choosehouse")[7] < ProgressBarRegistry.getState("choosehouse")[3] && houseMode == 0)) {
            houseMode = 1;
            Input.clearKeys();
        }
        // Key 1 moves focus from the buttons into the list, but only while the first button is
        // selected.
        if (ChatModule.getSelectedIndex("buildHouse") == 0 && (Input.isKeyPressed(1) || Input.isKeyHeld(1)) && houseMode == 1) {
            houseMode = 0;
            Input.clearKeys();
        }
        // These two keys jump straight to the first or the last button.
        if (Input.isKeyPressed(131072)) {
            houseMode = 1;
            Painter.playClick();
            ChatModule.setSelectedIndex("buildHouse", 0);
            Input.clearKeys();
        } else if (Input.isKeyPressed(262144)) {
            houseMode = 1;
            Painter.playClick();
            ChatModule.setSelectedIndex("buildHouse", ChatModule.getButtonCount("buildHouse") - 1);
            Input.clearKeys();
        }
        String actionResult;
        // A result ending in "2" is treated as activating the selected button.
        if ((actionResult = ChatModule.handleInput("buildHouse", houseMode == 1 ? 3 : 2)).endsWith("2")) {
            byte buildResult;
            if ((buildResult = ChatModule.getSelectedIndex("buildHouse")) == 0) {
                int pending = 0;
                fadeLevel = 0;
                // checkBuildBlock returns "yes" to allow building. Any other string is shown to
                // the player as the reason.
                final String blockReason = checkBuildBlock(iconIds[animTimer], 1); if (blockReason.equals("yes")) {
                    // With room in the queue the build is sent and the screen closes. A full queue
                    // whose first entry still has time left only alerts. Otherwise the player is
                    // asked to confirm, and menuState 20 keeps that dialog drawn.
                    if (BuildingData.getQueueSize(cityIndex) < BuildingData.getQueueLimit(cityIndex)) {
                        sendFiefMoveSimple(0, targetId, BuildingData.getSlotId(cityIndex, slotIndex), iconIds[animTimer]);
                        Painter.showToast(I18n.translate(737, "di_\u5efa\u9020", null));
                        ChatModule.clearPanel("buildHouse", true);
                        ProgressBarRegistry.unregister("choosehouse");
                        // The selection sound plays only on the j2me platform.
                        if (PlatformInfo.getPlatform().equals("j2me")) {
                            Audio.play(1, 1, "choose.mp3", 1);
                        }
                        return 0;
                    } else if (BuildingData.getQueueTime(cityIndex, 0) > 0) {
                        Painter.showAlert(I18n.translate(738, "di_\u63d0\u793a5\u4e2a\u961f\u5217", null));
                    } else {
                        autoReturn = 0;
                        Object placeholder2 = null;
                        String message = I18n.translate(2101, "di_\u4f7f\u7528\u5fad\u5f79", null);
                        menuState = 20;
                        Painter.showConfirm(message, 0);
                    }
                } else {
                    Painter.showAlert(blockReason);
                }
            } else if (buildResult == 1) {
                ChatModule.clearPanel("buildHouse", true);
                ProgressBarRegistry.unregister("choosehouse");
                return 0;
            }
        }
        return -1;
    }

    /**
     * Draws the house-selection screen: the type list on top, then the selected type's
     * description, yields and build costs in a scrolling, clipped area.
     */
    private static void drawHouseDetails() {
        Painter.drawTitleBar(Painter.contentX, Painter.frameY, 9, Painter.contentWidth, 2563, false);
        Painter.drawBox(6, Painter.contentX + 3, Painter.frameY + Painter.getStyleHeight(9), Painter.contentWidth - 3, ITEM_LIMIT + 5);
        MenuLoader.draw("choosehouse");
        int titleY = Fonts.getImageHeight(1876, 0) + Painter.contentY + 5;
        Painter.drawBox(5, Painter.contentX + 5, titleY, panelWidth, panelHeight);
        ProgressBarRegistry.draw("choosehouse", Painter.contentX + panelWidth - 5, titleY + 5, panelHeight - 10);
        ChatModule.drawButtons("buildHouse", houseMode == 1);
        short stateOffset = ProgressBarRegistry.getState("choosehouse")[5];
        int textX = Painter.contentX + 15;
        Object placeholder = null;
        int[] savedClip = ConfigLoader.getClip();
        ConfigLoader.setClip(textX, titleY + 5, panelWidth - 25, panelHeight - 10);
        // The text start is shifted up by the scroll offset (state index 5).
        int y = titleY + 5 - stateOffset;
        y += 5;
        short icon2;
        Fonts.drawImage(icon2 = Painter.resolveImage(BuildingData.getImageKey(iconIds[animTimer], 1), 0), textX, y, 0);
        ConfigLoader.setColor(DialogManager.textColors[2]);
        int dummy = 0;
        short buildType;
        int descHeight = ConfigLoader.drawWrappedText(BuildingData.getDescription(buildType = iconIds[animTimer]), textX + scaleX + Fonts.getImageWidth(icon2, 0), y, textX + Fonts.getImageWidth(icon2, 0), Fonts.getImageHeight(1876, 0) + Painter.contentY + 5, Painter.contentX + Painter.contentWidth - 2 * scaleX - (textX + Fonts.getImageWidth(icon2, 0) + scaleX), 5 * ConfigLoader.getFontHeight());
        int y2 = y + Fonts.getImageHeight(icon2, 0);
        // The next section starts below whichever ends lower, the icon or the wrapped description.
        // A non-positive return is ignored.
        if (descHeight > y2 && descHeight > 0) {
            y2 = descHeight;
        }
        y2 += 10;
        Painter.drawSeparator(textX, y2, 10, panelWidth - 15, "", false);
        y2 += 10;
        Fonts.drawImage(2485, textX, y2, 0);
        int rowsStart = y2 + (scaleY + Fonts.getImageHeight(2485, 0));
        String[] costLabels = new String[]{I18n.translate(739, "di_\u9700\u8981\u7cae\u98df", null), I18n.translate(740, "di_\u9700\u8981\u94dc\u94b1", null), I18n.translate(741, "di_\u524d\u63d0\u5efa\u7b51", null), I18n.translate(742, "di_\u5efa\u9020\u65f6\u95f4", null)};
        String titleText = I18n.translate(2043, "di_\u6807\u9898\u65e0", null);
        // A required type of -1 means there is no prerequisite building, and the default "none"
        // label is kept.
        if (BuildingData.getRequiredType(buildType, 1) != -1) {
            titleText = BuildingData.getName(BuildingData.getRequiredType(buildType, 1));
        }
        String[] costValues = new String[]{new StringBuffer().append(BuildingData.getFoodCost(buildType, 1)).append("").toString(), new StringBuffer().append(BuildingData.getCopperCost(buildType, 1)).append("").toString(), new StringBuffer().append(I18n.translate(2267, "re_\u7b49\u7ea7", new String[][]{{"\u7b49\u7ea7", new StringBuffer().append("").append(BuildingData.getRequiredLevel(buildType, 1)).toString()}})).append(titleText).toString(), Painter.formatDuration((long) BuildingData.getBuildTime(buildType, 1))};
        int rowCount = 0;
        // Yield rows appear only when positive. rowCount tracks how many lines were used, so the
        // later blocks move down by that many font heights.
        if (BuildingData.getFoodYield(buildType, 1) > 0) {
            ConfigLoader.setColor(8321219);
            ConfigLoader.drawString(I18n.translate(743, "di_\u7cae\u98df\u4ea7\u91cf", null), textX, rowsStart, 0);
            ConfigLoader.setColor(16383799);
            ConfigLoader.drawString(new StringBuffer().append(BuildingData.getFoodYield(buildType, 1)).append("").toString(), textX + ConfigLoader.stringWidth(I18n.translate(743, "di_\u7cae\u98df\u4ea7\u91cf", null)) + scaleX + 15, rowsStart, 0);
            ++rowCount;
        }
        if (BuildingData.getCopperYield(buildType, 1) > 0) {
            ConfigLoader.setColor(8321219);
            ConfigLoader.drawString(I18n.translate(744, "di_\u94dc\u94b1\u4ea7\u91cf", null), textX, rowsStart + rowCount * ConfigLoader.getFontHeight(), 0);
            ConfigLoader.setColor(16383799);
            ConfigLoader.drawString(new StringBuffer().append(BuildingData.getCopperYield(buildType, 1)).append("").toString(), textX + ConfigLoader.stringWidth(I18n.translate(744, "di_\u94dc\u94b1\u4ea7\u91cf", null)) + scaleX + 15, rowsStart + rowCount * ConfigLoader.getFontHeight(), 0);
            ++rowCount;
        }
        if (BuildingData.getPopulationBonus(buildType, 1) > 0) {
            ConfigLoader.setColor(8321219);
            ConfigLoader.drawString(I18n.translate(729, "di_\u4eba\u53e3\u52a0\u6210", null), textX, rowsStart + rowCount * ConfigLoader.getFontHeight(), 0);
            ConfigLoader.setColor(16383799);
            ConfigLoader.drawString(new StringBuffer().append(BuildingData.getPopulationBonus(buildType, 1)).append("").toString(), textX + ConfigLoader.stringWidth(I18n.translate(744, "di_\u94dc\u94b1\u4ea7\u91cf", null)) + scaleX + 15, rowsStart + rowCount * ConfigLoader.getFontHeight(), 0);
            ++rowCount;
        }
        ConfigLoader.setColor(8321219);
        // The extra unlock line depends on the selected row index, not the building type. Rows 0
        // and 1 add none.
        if (animTimer == 2) {
            ConfigLoader.drawString(I18n.translate(745, "di_\u63d0\u5347\u79d1\u6280", null), textX, rowsStart + rowCount * ConfigLoader.getFontHeight(), 0);
            ++rowCount;
        } else if (animTimer == 3) {
            ConfigLoader.drawString(I18n.translate(746, "di_\u53ef\u62db\u6c11\u5175", null), textX, rowsStart + rowCount * ConfigLoader.getFontHeight(), 0);
            ++rowCount;
        } else if (animTimer == 4) {
            ConfigLoader.drawString(I18n.translate(747, "di_\u53ef\u62db\u5f13\u5175", null), textX, rowsStart + rowCount * ConfigLoader.getFontHeight(), 0);
            ++rowCount;
        } else if (animTimer == 5) {
            ConfigLoader.drawString(I18n.translate(748, "di_\u53ef\u62db\u5f29\u8f66", null), textX, rowsStart + rowCount * ConfigLoader.getFontHeight(), 0);
            ++rowCount;
        } else if (animTimer == 6) {
            ConfigLoader.drawString(I18n.translate(749, "di_\u53ef\u62db\u8f7b\u9a91", null), textX, rowsStart + rowCount * ConfigLoader.getFontHeight(), 0);
            ++rowCount;
        }
        ConfigLoader.setColor(8321219);
        Fonts.drawImage(2484, textX, rowsStart + rowCount * ConfigLoader.getFontHeight() + 5, 0);
        int valuesY = rowsStart + (10 + Fonts.getImageHeight(2485, 0) + rowCount * ConfigLoader.getFontHeight());
        for (int r = 0; r < costLabels.length; ++r) {
            ConfigLoader.drawString(costLabels[r], textX, valuesY + r * ConfigLoader.getFontHeight(), 0);
        }
        ConfigLoader.setColor(16383799);
        for (int r = 0; r < costLabels.length; ++r) {
            ConfigLoader.drawString(costValues[r], textX + ConfigLoader.stringWidth(I18n.translate(744, "di_\u94dc\u94b1\u4ea7\u91cf", null)) + 5 + 20, valuesY + r * ConfigLoader.getFontHeight(), 0);
        }
        // Restores the clip saved before the scrolling content.
        ConfigLoader.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
    }

    /**
     * Stores the slot's building type in pageIndex and opens the matching view. Types below 3 go
     * to the check screen, types above 3 go through handleRecruitClick, and type 3 loads recruit
     * data and resets cancelState.
     */
    private static void routePhase() {
        if ((pageIndex = BuildingData.getType(cityIndex, slotIndex)) < 3) {
            layoutCheckhouse();
            alphaA = 0;
            return;
        } else if (pageIndex > 3) {
            handleRecruitClick();
            return;
        } else if (pageIndex == 3) {
            reset3();
            cancelState = 0;
        }
    }

    /**
     * Lays out the building check view. Buttons are added only while the group state is 0. The
     * upgrade button appears only below max level. Page 0 gets the wide fief button; other pages
     * get the remove button instead.
     */
    private static void layoutCheckhouse() {
        checkFlag = 1;
        panelWidth = Painter.areaWidth - 10;
        panelHeight = Painter.contentHeight - 15 - buttonHeight;
        int startX = Painter.areaX + 5;
        int buttonY = Painter.areaY + Painter.areaHeight - buttonHeight - 5;
        int iconW = Font2.getHeight(Painter.findImage(BuildingData.getIconName(pageIndex, 1), 0), 0);
        listHeight2 = panelHeight - iconW - 15;
        String groupId = "checkhouse";
        String[] widgetNames = {"checkhouse_intoFiefinfo", "checkhouse_level", "checkhouse_remove", "checkhouse_return"};
        ButtonBar.init(groupId, true);
        Widgets.define(widgetNames[0], 8, 2871, 2871, "\u7ba1\u7406\u5c01\u5730", buttonWidth2);
        Widgets.define(widgetNames[1], 8, 2573, 2573, "", buttonWidth);
        Widgets.define(widgetNames[2], 8, 2552, 2552, "", buttonWidth);
        Widgets.define(widgetNames[3], 8, 2547, 2547, "", buttonWidth);
        if (ButtonBar.getState("checkhouse") == 0) {
            if (BuildingData.getLevel(cityIndex, slotIndex) < BuildingData.getMaxLevel(targetId, BuildingData.getBuildingType(cityIndex, slotIndex))) {
                ButtonBar.add(groupId, widgetNames[1], startX, buttonY);
            }
            if (pageIndex == 0) {
                ButtonBar.add(groupId, widgetNames[0], (screenWidth - buttonWidth2) / 2, buttonY);
            } else {
                ButtonBar.add(groupId, widgetNames[2], (screenWidth - buttonWidth) / 2, buttonY);
            }
            ButtonBar.add(groupId, widgetNames[3], startX + panelWidth - buttonWidth, buttonY);
        }
        LayoutRegistry.reset("buildcheck");
        // Bounds are x, y, width, height. The list starts below the building icon.
        LayoutRegistry.setBounds("buildcheck", new short[]{(short) (Painter.areaX + 5), (short) (Painter.contentY + 15 + iconW), (short) panelWidth, (short) listHeight2});
        int textH = Painter.getTextHeight(BuildingData.getDescription(pageIndex), panelWidth - 10);
        // The scroll height is the wrapped description plus room for six extra text lines.
        LayoutRegistry.setContentSize("buildcheck", panelWidth, textH + 6 * fontHeight2);
        LayoutRegistry.getState("buildcheck")[5] = 0;
    }

    /**
     * Picks the panel for a recruiting building: with no queue entries it goes straight to the
     * unit list (alphaB 0); otherwise it shows the queue (alphaB 5).
     */
    private static void handleRecruitClick() {
        queueStates = BuildingData.getQueueStates(cityIndex, slotIndex);
        if (queueStates == null || queueStates.length <= 0) {
            layoutMilitary();
            alphaB = 0;
            return;
        }
        layoutRecruiting();
        alphaB = 5;
        // chooseSounds has four entries, so only pages 4 to 8 may index it.
        if (pageIndex > 8 || pageIndex < 4) return;
        // pages 4..7 use sounds 0..3, page 8 shares the last one
        int sel = pageIndex == 8 ? 5 : 4;
        SoundPlayer2.play(1, 1, chooseSounds[pageIndex - sel], 1);
    }

    /**
     * Builds the recruiting panel: two header panels, a caption, a text line, the waiting list,
     * and the bottom buttons. Focus starts on the buttons.
     */
    private static void layoutRecruiting() {
        int iconW = Font2.getHeight(Painter.findImage(BuildingData.getIconName(BuildingData.getBuildingType(cityIndex, slotIndex), 1), 0), 0);
        int descH = Font2.getHeight(2500, 0);
        panelWidth = Painter.areaWidth - 10;
        panelHeight = iconW + 10;
        listHeight2 = Painter.contentHeight - panelHeight * 2 - descH - fontHeight2 - 15 - buttonHeight;
        String groupId = "recruiting";
        String[] widgetNames = {"recruiting_speed", "recruiting_cancel", "recruiting_recruit", "recruiting_return"};
        int leftBtnX = Painter.areaX + panelWidth - buttonWidth;
        int rightBtnX = Painter.contentY + 10 + panelHeight + descH;
        int actionBtnY = Painter.areaY + Painter.areaHeight - 5 - buttonHeight;
        ButtonBar.init(groupId, true);
        Widgets.define(widgetNames[0], 8, 2585, 2585, "", buttonWidth);
        Widgets.define(widgetNames[1], 8, 2569, 2569, "", buttonWidth);
        Widgets.define(widgetNames[2], 8, 2589, 2589, "", buttonWidth);
        Widgets.define(widgetNames[3], 8, 2547, 2547, "", buttonWidth);
        if (ButtonBar.getState(groupId) == 0) {
            ButtonBar.add(groupId, widgetNames[0], leftBtnX, rightBtnX);
            ButtonBar.add(groupId, widgetNames[1], leftBtnX, rightBtnX + buttonHeight + 5);
            ButtonBar.add(groupId, widgetNames[2], Painter.areaX + 5, actionBtnY);
            ButtonBar.add(groupId, widgetNames[3], Painter.areaX + Painter.areaWidth - 5 - buttonWidth, actionBtnY);
        }
        queueStates = BuildingData.getQueueStates(cityIndex, slotIndex);
        sectorIndex = -1;
        int listTop = Painter.contentY + 5 + panelHeight * 2 + descH + fontHeight2;
        ListWidget.remove("soldierque");
        // List rows are created only for waiting entries (state 1). Row numbers therefore skip the
        // active entry and do not match queue indices.
        if (ListWidget.create("soldierque", new short[]{(short) (Painter.areaX + 5), (short) listTop, (short) panelWidth, (short) listHeight2}) == 0 && queueStates != null) {
            for (int j = 0; j < queueStates.length; ++j) {
                if (queueStates[j] == 1) {
                    ListWidget.addItem("soldierque", 22);
                    continue;
                }
                if (queueStates[j] != 0 && queueStates[j] != 3) continue;
                sectorIndex = j;
            }
        }
        recruitFocus = 1;
    }

    /**
     * Runs each frame while the recruiting panel is open. It returns 0 when the return button is
     * confirmed, and -1 to stay open.
     */
    private static int updateRecruitQueue() {
        queueStates = BuildingData.getQueueStates(cityIndex, slotIndex);
        int busySlots = 0;
        int layoutCount = ListWidget.getItemCount("soldierque");
        sectorIndex = -1;
        if (queueStates != null) {
            for (int i = 0; i < queueStates.length; ++i) {
                if (queueStates[i] == 1) {
                    ++busySlots;
                    continue;
                }
                if (queueStates[i] != 0 && queueStates[i] != 3) continue;
                sectorIndex = i;
            }
            // The queue can change between frames, so the list is rebuilt whenever the number of
            // waiting entries no longer matches the row count.
            if (busySlots != layoutCount) {
                ListWidget.clear("soldierque");
                for (int j = 0; j < busySlots; ++j) {
                    ListWidget.addItem("soldierque", 22);
                }
            }
            layoutCount = busySlots;
        } else {
            layoutMilitary();
            alphaB = 0;
        }
        int keyState = Painter.getInputState();
        boolean layoutDirty = false;
        if (keyState == 0) {
            // This key moves focus to the last button (return).
            if (KeyInput.isPressed(262144)) {
                recruitFocus = 1;
                Painter.resetFocus();
                ButtonBar.setSelected("recruiting", ButtonBar.getButtonCount("recruiting") - 1);
                KeyInput.clear();
            }
            byte group = ButtonBar.getSelected("recruiting");
            // Focus can only move into the list when it has rows. It moves down from button 1 with
            // key 2, or across from button 2 with key 1.
            if (layoutCount != 0 && recruitFocus == 1) {
                if (group == 1 && (KeyInput.isPressed(2) || KeyInput.isRepeated(2))) {
                    recruitFocus = 0;
                    KeyInput.clear();
                } else if (group == 2 && (KeyInput.isPressed(1) || KeyInput.isRepeated(1))) {
                    recruitFocus = 0;
                    KeyInput.clear();
                }
            }
            String eventId = ButtonBar.handleInput("recruiting", recruitFocus == 1 ? 3 : 2);
            // An event ending in "2" counts as a confirm. An event ending in "1" hands focus back
            // to the bar and ends this frame early.
            if (eventId.endsWith("2")) {
                layoutDirty = true;
            } else if (eventId.endsWith("1")) {
                recruitFocus = 1;
                return -1;
            }
            int listState = ListWidget.handleInput("soldierque", recruitFocus == 0 ? 3 : 2);
            // An empty list cannot hold focus. Otherwise, 10000 or more confirms a row, -100 or
            // less keeps focus in the list, and -1 or a value one past the last row leaves the
            // list for button 1 or button 2.
            if (recruitFocus == 0 && layoutCount <= 0) {
                recruitFocus = 1;
            } else if (listState >= 10000) {
                layoutDirty = true;
            } else if (listState <= -100) {
                recruitFocus = 0;
            } else if (listState == -1) {
                recruitFocus = 1;
                ButtonBar.setSelected("recruiting", 1);
                KeyInput.clear();
            } else if (listState == layoutCount && layoutCount > 0) {
                recruitFocus = 1;
                ButtonBar.setSelected("recruiting", 2);
                KeyInput.clear();
            }
        }
        if (keyState == 2 || layoutDirty) {
            // Confirming a list row asks to cancel that waiting entry. Message type 1 makes
            // handleCancelRecruit look the row up.
            if (recruitFocus == 0) {
                String alertMsg = I18n.get(758, "di_\u63d0\u793a\u7b49\u5f85\u62db\u52df", null);
                setMessage(alertMsg, 1);
                alphaB = 8;
            } else if (recruitFocus == 1) {
                byte btnState = ButtonBar.getSelected("recruiting");
                if (btnState == 0) {
                    String alertMsg;
                    byte[] troops = BuildingData.getQueueStates(cityIndex, slotIndex);
                    // Hurrying needs an active entry that is not population-capped (state 3).
                    if (sectorIndex >= 0 && troops[sectorIndex] == 3) {
                        alertMsg = I18n.get(759, "di_\u63d0\u793a\u4eba\u53e3\u5df2\u6ee1", null);
                        Painter.showTip(alertMsg);
                    } else if (sectorIndex >= 0) {
                        openSelector(6, 4672);
                        alphaB = 4;
                        durationMode = 2L;
                    } else {
                        alertMsg = I18n.get(760, "di_\u63d0\u793a\u6b63\u62db\u5175\u79cd", null);
                        Painter.showTip(alertMsg);
                    }
                } else if (btnState == 1) {
                    // Cancelling the active entry uses message type 0, which handleCancelRecruit
                    // sends by sectorIndex.
                    if (sectorIndex >= 0) {
                        String alertMsg = I18n.get(761, "di_\u63d0\u793a\u53d6\u6d88\u62db\u52df", null);
                        setMessage(alertMsg, 0);
                        alphaB = 8;
                    } else {
                        String alertMsg = I18n.get(760, "di_\u63d0\u793a\u6b63\u62db\u5175\u79cd", null);
                        Painter.showTip(alertMsg);
                    }
                } else if (btnState == 2) {
                    layoutMilitary();
                    alphaB = 0;
                } else if (btnState == 3) {
                    return 0;
                }
            }
        }
        return -1;
    }

    private static void drawRecruitPanel() {
        final short[] titleKeys = {2781, 2778, 2780, 2779, 2779};
        // Indexed from page 4, so pageIndex must be 4 to 8. Pages 7 and 8 share a title.
        short titleKey = titleKeys[pageIndex - 4];
        DialogManager.setTitle(titleKey);
        int startX = Painter.areaX + 10;
        int currentY = Painter.contentY + 5;
        // Splits the middle panel so the unit line and the time line sit at one third and two
        // thirds, after two text lines are taken off.
        int progressW = (panelHeight - fontHeight2 * 2) / 3;
        int headerH = Font2.getHeight(2500, 0);
        int fiefW = Font2.getWidth(1989, 0);
        int fiefH = Font2.getHeight(1989, 0);
        Painter.drawFrame(5, startX - 5, currentY, panelWidth, panelHeight);
        final int titleIcon = Painter.findImage(BuildingData.getIconName(pageIndex, BuildingData.getLevel(cityIndex, slotIndex)), 0);
        Font2.draw(Painter.findImage(BuildingData.getIconName(pageIndex, BuildingData.getLevel(cityIndex, slotIndex)), 0), startX, currentY + 2, 0);
        Painter.drawString(BuildingData.getBuildingName(pageIndex), startX + Font2.getWidth(titleIcon, 0) + scaleX, currentY, 0, 16383799);
        String levelStr = I18n.get(2267, "re_\u7b49\u7ea7", new String[][]{{"\u7b49\u7ea7", "" + BuildingData.getLevel(cityIndex, slotIndex)}});
        Painter.drawString(levelStr, startX + Font2.getWidth(titleIcon, 0) + scaleX * 2 + TextMetrics.stringWidth(BuildingData.getBuildingName(pageIndex)), currentY, 0, 16383799);
        String descStr = I18n.get(2227, "di_\u63cf\u8ff0", null) + I18n.get(766, "di_\u9020\u5175\u5de5\u5382", null);
        Painter.drawString(descStr, startX + Font2.getWidth(titleIcon, 0) + scaleX, currentY + 27, 0, 8321219);
        currentY += panelHeight;
        Font2.draw(2500, startX, currentY, 0);
        currentY += headerH;

        Painter.drawFrame(5, startX - 5, currentY, panelWidth, panelHeight);
        final int capIdx = slotIndex;
        if (BuildingData.getQueueUnits(cityIndex, capIdx) != null && sectorIndex >= 0) {
            final short unitId = BuildingData.getQueueUnits(cityIndex, capIdx)[sectorIndex];
            final int currentCount = BuildingData.getQueueCounts(cityIndex, capIdx)[sectorIndex];
            final int maxCount = BuildingData.getQueueTotals(cityIndex, capIdx)[sectorIndex];
            // Shown as remaining over total. With 30 of 100 counted, this reads 70/100.
            final String unitInfo = UnitNames.getName(unitId) + ":" + (maxCount - currentCount) + "/" + maxCount;
            Painter.drawString(unitInfo, startX, currentY + progressW, 0, 6280918);
            final byte popStatus = BuildingData.getQueueStates(cityIndex, capIdx)[sectorIndex];
            // Queue times are divided by 1000 before formatting. Integer division drops the
            // remainder.
            final String statusText = (popStatus == 3) ? I18n.get(762, "di_\u63d0\u793a\u4eba\u53e3\u8fbe\u5230", null) : (I18n.get(1805, "di_\u6807\u9898\u5269\u4f59\u65f6\u95f4", null) + Painter.formatTime((long) (BuildingData.getQueueTimes(cityIndex, capIdx)[sectorIndex] / 1000)));
            Painter.drawString(statusText, startX, currentY + progressW + progressW + fontHeight2, 0, 6280918);
        }
        currentY += panelHeight;
        Painter.drawString(I18n.get(763, "di_\u7b49\u5f85\u62db\u52df", null), startX, currentY, 0, 16383799);

        int waitCount = 0;
        // Shows one less than the number of queue entries, floored at 0. The capacity on the right
        // is likewise reduced by one.
        if (queueStates != null && (waitCount = queueStates.length - 1) < 0) {
            waitCount = 0;
        }
        final int waitLabelW = TextMetrics.stringWidth(I18n.get(763, "di_\u7b49\u5f85\u62db\u52df", null));
        final int mintedActive = Painter.drawNumber(1, waitCount, -1, startX + waitLabelW, currentY + 3, true);
        final int levelsAdded = Painter.drawSymbol(11, 1, startX + waitLabelW + mintedActive, currentY + 3);
        final int mintedFuture = BuildingData.getQueueCapacity(pageIndex, BuildingData.getLevel(cityIndex, slotIndex));
        Painter.drawNumber(1, mintedFuture - 1, -1, startX + waitLabelW + mintedActive + levelsAdded, currentY + 3, true);

        currentY += fontHeight2;
        Painter.drawFrame(5, startX - 5, currentY, panelWidth, listHeight2);
        if (queueStates != null) {
            // The clip is saved here and restored after the rows, so drawing outside the list box
            // is cut off and other panels are left alone.
            final int[] savedClip = TextMetrics.getClip();
            TextMetrics.setClip(startX, currentY - 3, panelWidth, listHeight2);

            final int itemX = startX;
            final int itemY = currentY;
            final int itemW = panelWidth - 10;
            final int itemH = 25;
            final int scrollBarX = startX + panelWidth - 5;

            ListWidget.drawScrollBar("soldierque", scrollBarX, itemY, listHeight2);
            final short[] listLayout = ListWidget.getState("soldierque");
            final short scrollY = listLayout[4];
            int visibleIndex = 0;

            for (int k = 0; k < queueStates.length; k++) {
                // visibleIndex counts only waiting entries, matching how the list rows were added.
                // It is used for row positions and selection; k indexes the queue arrays.
                if (queueStates[k] == 1) {
                    final int itemOffsetY = ListWidget.getItemY("soldierque", visibleIndex);
                    // Only rows overlapping the visible band are drawn. A row 25 high starting 10
                    // pixels above the top is still drawn.
                    if (itemOffsetY - scrollY < listHeight2 && itemOffsetY - scrollY + itemH > 0) {
                        Painter.drawSeparator(itemX, itemY + itemH - scrollY + itemOffsetY, 10, itemW, "", false);

                        if (visibleIndex == ListWidget.getSelected("soldierque") && recruitFocus == 0) {
                            Painter.drawFrame(3, itemX, itemY - scrollY + itemOffsetY, itemW, 30);
                        }

                        final short qUnit = BuildingData.getQueueUnits(cityIndex, slotIndex)[k];
                        final int qAmount = BuildingData.getQueueCounts(cityIndex, slotIndex)[k];
                        final String qName = UnitNames.getName(qUnit) + "  " + qAmount;
                        Painter.drawString(qName, itemX + 8, itemY + 5 - scrollY + itemOffsetY, 0, 3328089);
                        final int qSeconds = BuildingData.getQueueTimes(cityIndex, slotIndex)[k];
                        final String qTimeStr = Painter.formatTime((long) (qSeconds / 1000));
                        final int qRightX = itemX + panelWidth - TextMetrics.stringWidth(qTimeStr) - 15;
                        Painter.drawString(qTimeStr, qRightX, itemY + 5 - scrollY + itemOffsetY, 0, 13421772);
                        Font2.draw(1989, itemX + panelWidth - TextMetrics.stringWidth(qTimeStr) - fiefW - 20, itemY + 5 - scrollY + itemOffsetY + (fontHeight2 - fiefH) / 2, 0);
                    }
                    visibleIndex++;
                }
            }
            TextMetrics.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
        }
        ButtonBar.draw("recruiting", recruitFocus == 1, false);
    }

    /**
     * Stores which cancel the confirm dialog is for: 0 for the active entry, 1 for the selected
     * waiting row.
     */
    private static void setMessage(String message, int messageType1) {
        Painter.showConfirm(message, 0);
        messageType = (byte) messageType1;
    }

    /**
     * Handles the confirm dialog's answer. Result 0 (accept) sends the cancel request; 1 only
     * returns to the queue view. Both leave alphaB at 5.
     */
    private static void handleCancelRecruit() {
        int session = Painter.getConfirmResult();
        if (session == 0) {
            if (messageType == 0) {
                if (BuildingData.getQueueIds(cityIndex, slotIndex) != null && sectorIndex <= BuildingData.getQueueIds(cityIndex, slotIndex).length - 1) {
                    String alertMsg = I18n.get(764, "di_\u8054\u7f51\u53d6\u6d88\u62db\u52df", null);
                    Painter.showWaiting(alertMsg);
                    sendSoldierRecruitCancel(targetId, BuildingData.getBuildingId(cityIndex, slotIndex),
                            BuildingData.getQueueIds(cityIndex, slotIndex)[sectorIndex]);
                }
            } else {
                int slot = -1;
                int idx = 0;
                if (queueStates != null) {
                    // Maps the selected list row back to a queue index by counting only waiting
                    // entries. With states {0,1,1} and row 1 selected, slot becomes 2.
                    for (int i = 0; i < queueStates.length; ++i) {
                        if (queueStates[i] != 1) continue;
                        if (ListWidget.getSelected("soldierque") == idx) {
                            slot = i;
                            break;
                        }
                        ++idx;
                    }
                }
                if (slot >= 0 && BuildingData.getQueueIds(cityIndex, slotIndex) != null) {
                    String alertMsg = I18n.get(764, "di_\u8054\u7f51\u53d6\u6d88\u62db\u52df", null);
                    Painter.showWaiting(alertMsg);
                    sendSoldierRecruitCancel(targetId, BuildingData.getBuildingId(cityIndex, slotIndex),
                            BuildingData.getQueueIds(cityIndex, slotIndex)[slot]);
                } else {
                    String alertMsg = I18n.get(765, "di_\u63d0\u793a\u6307\u5b9a\u5175\u79cd", null);
                    Painter.showTip(alertMsg);
                    handleRecruitClick();
                }
            }
            alphaB = 5;
        } else if (session == 1) {
            alphaB = 5;
        }
    }

    /**
     * Builds the unit list for a military building, with one 55-high row per unit type the
     * building offers.
     */
    private static void layoutMilitary() {
        byte unitConfig = BuildingData.getBuildingType(cityIndex, slotIndex);
        short iconId = Painter.findImage(BuildingData.getIconName(unitConfig, BuildingData.getLevel(cityIndex, slotIndex)), 0);
        // A negative id means no image was found for this level.
        if (iconId < 0) {
            // fall back to the base-level icon
            iconId = Painter.findImage(BuildingData.getIconName(unitConfig, 0), 0);
        }
        Font2.getHeight(iconId, 0);
        panelWidth = Painter.areaWidth - 10;
        panelHeight = buttonHeight * 2 + 15;
        listHeight2 = Painter.contentHeight - panelHeight - 20 - fontHeight2 - buttonHeight;
        int startX = Painter.areaX + panelWidth - buttonWidth;
        int topY = Painter.contentY + 10;
        int bottomY = Painter.areaY + Painter.areaHeight - 5 - buttonHeight;
        // Button rectangles are x, y, width, height. They are kept for drawMilitaryPanel, which
        // draws the buttons itself.
        hurryBounds = new short[]{(short) startX, (short) topY, (short) buttonWidth, (short) buttonHeight};
        buildTabIcon = new short[]{(short) startX, (short) (topY + buttonHeight + 5), (short) buttonWidth, (short) buttonHeight};
        demolishTabIcon = new short[]{(short) startX, (short) bottomY, (short) buttonWidth, (short) buttonHeight};
        audioBuffer = UnitNames.getUnitTypes(BuildingData.getBuildingType(cityIndex, slotIndex));
        String layoutName = "militay";
        ListWidget.remove("militay");
        short[] listBounds = new short[]{(short) (Painter.areaX + 5), (short) (Painter.contentY + 10 + fontHeight2 + panelHeight), (short) (Painter.areaWidth - 15), (short) listHeight2};
        if (ListWidget.create(layoutName, listBounds) == 0) {
            for (int i4 = 0; i4 < audioBuffer.length; ++i4) {
                ListWidget.addItem(layoutName, 55);
            }
        }
        militaryTab = 0;
    }

    private static void drawMilitaryPanel() {
        final short[] tabTitles = {2781, 2778, 2780, 2779, 2779};
        // Same title table as the recruiting panel, so pageIndex must be 4 to 8 here too.
        final short labelId = tabTitles[pageIndex - 4];
        DialogManager.setTitle(labelId);
        int startX = Painter.areaX + 5;
        int startY = Painter.contentY + 5;
        Painter.drawFrame(5, startX, startY, panelWidth, panelHeight);
        final byte pageIndex1 = BuildingData.getLevel(cityIndex, slotIndex);
        final byte level = BuildingData.getBuildingType(cityIndex, slotIndex);
        final short formationId = Painter.findImage(BuildingData.getIconName(level, pageIndex1), 0);
        final int iconW = Font2.getHeight(formationId, 0);
        final int captionW = Font2.getWidth(formationId, 0);
        Font2.draw(formationId, startX + 5, startY + (panelHeight - iconW) / 2, 0);
        final String levelStr = I18n.get(32, "res_\u5c06\u9886\u7b49\u7ea7", new String[][]{{"\u7b49\u7ea7", "" + pageIndex1 + ""}});
        final String levelFull = BuildingData.getBuildingName(pageIndex) + "(" + levelStr + ")";
        final int nameY = startY + (panelHeight - DialogManager.textHeight * 2) / 2;
        Painter.drawText(levelFull, startX + captionW + 10, nameY, 16383799, 0, 0);
        Painter.drawText(I18n.get(766, "di_\u9020\u5175\u5de5\u5382", null), startX + captionW + 10, nameY + fontHeight2, 6280918, 0, 0);
        startY += panelHeight + 5;
        Font2.draw(2477, startX, startY - 3, 0);
        Painter.drawSeparator(startX, startY + Font2.getHeight(2477, 0) - 2, 10, panelWidth, "", false);
        Painter.drawButton(hurryBounds[0], hurryBounds[1], 8, hurryBounds[2], 2573, militaryTab == 0);
        Painter.drawButton(buildTabIcon[0], buildTabIcon[1], 8, buildTabIcon[2], 2552, militaryTab == 1);
        Painter.drawButton(demolishTabIcon[0], demolishTabIcon[1], 8, demolishTabIcon[2], 2547, militaryTab == 3);
        String listName = "militay";
        short cancelX = ListWidget.getState("militay")[0];
        short infoY = ListWidget.getState(listName)[1];
        short itemW = ListWidget.getState(listName)[2];
        short visibleH = ListWidget.getState(listName)[3];
        ListWidget.drawScrollBar(listName, cancelX + itemW, infoY, visibleH);
        // Row height is list state entry 5 divided by the row count, less 3 pixels of spacing. For
        // example, an entry of 165 with 3 rows gives 52.
        int itemTopPad = ListWidget.getState(listName)[5] / ListWidget.getItemCount(listName) - 3;
        short scrollOffset = ListWidget.getState(listName)[4];
        int[] clipCappedTabW = TextMetrics.getClip();
        TextMetrics.setClip(cancelX, infoY - 3, itemW, visibleH);
        for (int i = 0; i < ListWidget.getItemCount(listName); ++i) {
            int itemAbsY = ListWidget.getItemY(listName, i);
            // Skips rows that lie wholly above or below the visible band.
            if (itemAbsY + itemTopPad - scrollOffset <= 0 || itemAbsY - scrollOffset > visibleH) continue;
            boolean isSelected = ListWidget.getSelected(listName) == i && militaryTab == 2;
            Painter.drawFrame(5, cancelX, infoY + itemAbsY - scrollOffset, itemW, itemTopPad);
            if (isSelected) {
                Painter.drawFrame(3, cancelX - 2, infoY + itemAbsY - 3 - scrollOffset, itemW + 4, itemTopPad + 6);
            }
            int rowY = infoY + itemAbsY - scrollOffset;
            final byte unitSlot = audioBuffer[i];
            final short unitFormationIcon = Painter.findImage(UnitNames.getIconName(unitSlot), 0);
            final int unitIconH = Font2.getHeight(unitFormationIcon, 0);
            final int unitIconW = Font2.getWidth(unitFormationIcon, 0);
            final int troopCount = BuildingData.getUnitCount(cityIndex, unitSlot);
            final int armorPen = UnitNames.attack(unitSlot);
            final int attackPow = UnitNames.defense(unitSlot);
            final int moveSpeed = UnitNames.life(unitSlot);
            final int supplyCap = UnitNames.attackSpeed(unitSlot);
            final int defense = UnitNames.moveSpeed(unitSlot);
            final int attackRadius = UnitNames.population(unitSlot);
            final int reqLevel = UnitNames.getRequiredLevel(unitSlot);
            final String unitDisplayName = UnitNames.getName(unitSlot);
            Font2.draw(unitFormationIcon, cancelX + 5, rowY + (itemTopPad - unitIconH) / 2, 0);
            // Units needing a higher building level are drawn dimmed with the required level in
            // red; others show their current count.
            if (reqLevel > BuildingData.getLevel(cityIndex, slotIndex)) {
                Painter.drawString(unitDisplayName, cancelX + 10 + unitIconW, rowY, 0, DialogManager.colors[2]);
                final String reqLevelT = I18n.get(767, "re_\u9700\u8981\u5175\u8425", new String[][]{{"\u7b49\u7ea7", "" + reqLevel + ""}});
                Painter.drawString(reqLevelT, cancelX + 10 + unitIconW + TextMetrics.stringWidth(unitDisplayName), rowY, 0, 16711680);
            } else {
                Painter.drawString(unitDisplayName + "(" + I18n.get(349, "di_\u6570\u91cf", null) + troopCount + ")", cancelX + 10 + unitIconW, rowY, 0, 13421772);
            }
            int colX = cancelX + 10 + unitIconW;
            int row3Y = rowY + 16;
            int colIconW = Font2.getWidth(2007, 0);
            int rowIconH = Font2.getHeight(2007, 0);
            // Each stat column is one icon plus room for a four-digit number. The grid is two rows
            // of three stats, 16 pixels apart.
            int unitW = TextMetrics.stringWidth("1000");
            // Offset that vertically centres the stat icons on a text line.
            int rowCenter0 = (fontHeight2 - rowIconH) / 2;
            int row4Y = row3Y + rowCenter0;
            Font2.draw(2009, colX, row4Y, 0);
            Painter.drawString(armorPen + "", colX + colIconW, row3Y, 0, 3328089);
            Font2.draw(2016, colX + colIconW + unitW, row4Y, 0);
            Painter.drawString(attackPow + "", colX + colIconW * 2 + unitW, row3Y, 0, 3328089);
            Font2.draw(2007, colX + ((colIconW + unitW) * 2), row4Y, 0);
            Painter.drawString(moveSpeed + "", colX + colIconW * 3 + unitW * 2, row3Y, 0, 3328089);
            row3Y += 16;
            Font2.draw(2011, colX, row3Y + rowCenter0, 0);
            Painter.drawString(supplyCap + "", colX + colIconW, row3Y, 0, 3328089);
            Font2.draw(2015, colX + colIconW + unitW, row3Y + rowCenter0, 0);
            Painter.drawString(defense + "", colX + colIconW * 2 + unitW, row3Y, 0, 3328089);
            Font2.draw(2008, colX + ((colIconW + unitW) * 2), row3Y + rowCenter0, 0);
            Painter.drawString(attackRadius + "", colX + colIconW * 3 + unitW * 2, row3Y, 0, 3328089);
        }
        TextMetrics.setClip(clipCappedTabW[0], clipCappedTabW[1], clipCappedTabW[2], clipCappedTabW[3]);
    }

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
      maxAmount = BuildingData.woundedCount(cityIndex, unitType);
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
          sendSoldierAverageRecruit(targetId, selectedTroop, chosenAmount, 1, (byte) ((recruitMode == 0) ? 0 : 1));
          saNing = false;
          Painter.showWaiting(I18n.text(791, "di_\u8054\u7f51\u5e73\u5747\u62db\u52df", null));
        } else if (action.equals("idleaverge")) {
          menuSel = -2;
          sendSoldierAverageRecruit(targetId, selectedTroop, chosenAmount, 0, (byte) ((recruitMode == 0) ? 0 : 1));
          saNing = false;
          Painter.showWaiting(I18n.text(791, "di_\u8054\u7f51\u5e73\u5747\u62db\u52df", null));
        }
      } else if (recruitMode == 0) {
        sendSoldierRecruit(targetId, BuildingData.buildingId(cityIndex, slotIndex), selectedTroop, chosenAmount, 0);
        Painter.showWaiting(I18n.text(757, "di_\u8054\u7f51\u6b63\u5728\u62db\u52df", null));
        return 1;
      } else if (recruitMode == 1) {
        // The writer buffer is keyed by name and released once its bytes are taken.
        String packet = "generalWithSoldier";
        PacketWriter.begin("generalWithSoldier");
        PacketWriter.writeLong(packet, targetId);
        PacketWriter.writeShort(packet, (short) selectedTroop);
        PacketWriter.writeInt(packet, chosenAmount);
        byte[] payload = PacketWriter.toBytes(packet);
        PacketWriter.release(packet);
        NetClient.send((short) 4651, payload);
        Painter.showWaiting(I18n.text(790, "di_\u8054\u7f51\u6b63\u5728\u89e3\u6563", null));
        return 1;
      } else if (recruitMode == 2) {
        sendSoldierRecruit(targetId, BuildingData.buildingId(cityIndex, slotIndex), selectedTroop, chosenAmount, 1);
        Painter.showWaiting(I18n.text(757, "di_\u8054\u7f51\u6b63\u5728\u62db\u52df", null));
        return 1;
      } else if (recruitMode == 3) {
        return 1;
      }
    } else {
      long select;
      // -100: the input was cancelled; other negatives: still open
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
    cancelState = 0;
  }

  /**
   * -1 means no study item selected.
   */
  private static void initStudy() {
    buildingIds = BuildingData.studyList();
    selectedIndex2 = -1;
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
    if ((listHeight = 2 * TextMetrics.fontHeight()) < 60) {
      listHeight = 60;
    }
    // Two buttons share a row with three equal gaps. Row 60 and button 16 leave 28, so the upper
    // button sits at +9 and the lower at +34.
    demolishTabIcon = new short[]{(short) buttonX, (short) (topY + (listHeight - 2 * buttonHeight) / 3),
        (short) buttonWidth, (short) buttonHeight};
    hurryBounds = new short[]{(short) buttonX, (short) (topY + 2 * (listHeight - 2 * buttonHeight) / 3 + buttonHeight),
        (short) buttonWidth, (short) buttonHeight};
    buildTabIcon = new short[]{(short) buttonX, (short) bottomY, (short) buttonWidth, (short) buttonHeight};
    // Removed first so a relayout rebuilds the list with current sizes.
    ItemList.remove("itemlist_study");
    if (ItemList.create("itemlist_study",
        new short[]{(short) (Painter.contentX + 5), (short) (Painter.contentY + 10 + tabHeight + panelHeight),
            (short) (Painter.contentWidth - 10), (short) listHeight2}) == 0) {
      // Rows are added only when create returns 0, one per study item.
      for (int i = 0; i < buildingIds.length; i++) {
        ItemList.addItem("itemlist_study", listHeight);
      }
    }
    dirtyFlag = 0;
  }
	/**
	 * Draws the building header, an optional extra tech panel, three tab buttons and the clipped,
	 * scrolling tech list below them.
	 */
	private static void drawMainPanel() {
	Chrome.setTitle((short)2773);
	int x = Ui.left + 5;
	int y = Ui.contentTop + 5;
	Ui.drawFrame(5, x, y, panelWidth, panelHeight);
	byte type = GameData.getBuildingType(cityIndex, slotIndex);
	byte level = GameData.getBuildingLevel(cityIndex, slotIndex);
	short icon = Ui.loadIcon(GameData.getBuildingImage(type, level), 0);
	Sprites.getHeight(icon, 0);
	int iconW = Sprites.getWidth(icon, 0);
	Sprites.draw(icon, x + 5, y + 3, 0);
	Ui.drawTextStyled(new StringBuffer().append(Texts.get(804, "di_\u4e66\u9662", null)).append("(").append(Texts.get(32, "res_\u5c06\u9886\u7b49\u7ea7", new String[][] { new String[] { "\u7b49\u7ea7", new StringBuffer().append(level).append("").toString() } })).append(")").toString(), x + iconW + 10, y, 16383799, 0, 0);
	Ui.drawText(Texts.get(805, "di_\u7814\u7a76\u79d1\u6280", null), x + iconW + 10, y + fontHeight2, 0, 13421772);
	int rowY = y + panelHeight;
	int bottomY;
	// A non-negative selectedIndex2 adds a tech panel with its remaining time and progress bar,
	// which pushes the tabs and list down by panelHeight plus one line.
	if(selectedIndex2 >= 0) {
	Sprites.draw(2538, x, rowY + (fontHeight2 - 16) / 2, 0);
	rowY += fontHeight2;
	icon = Ui.loadIcon(GameData.getTechIcon(selectedIndex2), 0);
	Sprites.getHeight(icon, 0);
	iconW = Sprites.getWidth(icon, 0);
	int curY = GameData.getTechLevel(selectedIndex2);
	int nextY = GameData.getTechTime(selectedIndex2, curY + 1);
	int cost = GameData.getTechRemainingTime(selectedIndex2);
	Ui.drawFrame(5, x, rowY, panelWidth, panelHeight);
	Sprites.draw(icon, x + 5, rowY + 3, 0);
	Ui.drawText(GameData.getTechName(selectedIndex2), x + 10 + iconW, rowY + 3, 0, 16383799);
	Ui.drawText(new StringBuffer().append("(").append(curY).append(">").append(curY + 1).append(")").toString(), x + 10 + iconW + ConfigLoader.stringWidth(GameData.getTechName(selectedIndex2)), rowY + 3, 0, Chrome.colors[2]);
	Ui.drawText(Ui.formatTime((long)cost), x + 2 * scaleX + iconW, rowY + ConfigLoader.lineHeight(), 0, Chrome.colors[2]);
	// The bar is the elapsed share of the level time. For example, a total of 600 with 150
	// remaining gives (600-150)*100/600 = 75.
	Ui.drawProgressBar(x + 10 + iconW, rowY + 2 * ConfigLoader.lineHeight() + 3, panelWidth - iconW - 20 - buttonWidth, (nextY - cost) * 100 / nextY, 1);
	rowY += panelHeight;
	Sprites.draw(2534, x, rowY + (fontHeight2 - 16) / 2, 0);
	bottomY = rowY + fontHeight2;
	// Each tab is highlighted when dirtyFlag matches its value of 0, 1 or 3; the value 2
	// highlights the list instead.
	Ui.drawTabButton(demolishTabIcon[0], demolishTabIcon[1], 8, demolishTabIcon[2], 2585, dirtyFlag == 0);
	Ui.drawTabButton(hurryBounds[0], hurryBounds[1], 8, hurryBounds[2], 2569, dirtyFlag == 1);
	Ui.drawTabButton(buildTabIcon[0], buildTabIcon[1], 8, buildTabIcon[2], 2547, dirtyFlag == 3);
	} else {
	Sprites.draw(2534, x, rowY + (fontHeight2 - 16) / 2, 0);
	bottomY = rowY + fontHeight2;
	Ui.drawTabButton(demolishTabIcon[0], demolishTabIcon[1], 8, demolishTabIcon[2], 2573, dirtyFlag == 0);
	Ui.drawTabButton(hurryBounds[0], hurryBounds[1], 8, hurryBounds[2], 2552, dirtyFlag == 1);
	Ui.drawTabButton(buildTabIcon[0], buildTabIcon[1], 8, buildTabIcon[2], 2547, dirtyFlag == 3);
	}
	ScrollList.drawScrollBar("itemlist_study", x + panelWidth - 5, bottomY, listHeight2);
	// The list is drawn under its own clip, and the saved clip is put back after the loop so later
	// drawing is not cut off.
	int[] saved = ConfigLoader.getClip();
	ConfigLoader.setClip(x, bottomY - 3, panelWidth, listHeight2);
	short scroll = ScrollList.getState("itemlist_study")[4];
	// A row's screen y is listTop plus its row offset, so a larger scroll moves every row up.
	int listTop = bottomY - scroll;
	for(int i = 0; i < buildingIds.length; ++i) {
	int rowTop;
	// skip rows scrolled outside the visible area
	if((rowTop = ScrollList.getRowY("itemlist_study", i)) - scroll >= listHeight2 || rowTop - scroll + listHeight <= 0) {
	continue;
	}
	Ui.drawFrame(5, x, listTop + rowTop, panelWidth - 10, listHeight);
	int selected;
	// The highlight frame is drawn only when this row is the selected one and the list has focus.
	if((selected = i == loadState && dirtyFlag == 2 ? 1 : 0) != 0) {
	Ui.drawFrame(3, x - 2, listTop + rowTop - 3, panelWidth - 6, listHeight + 6);
	}
	icon = Ui.loadIcon(GameData.getTechIcon(buildingIds[i]), 0);
	int textW;
	textW = Sprites.getHeight(icon, 0);
	Sprites.draw(icon, x + scaleX, listTop + (listHeight - textW) / 2 + rowTop, 0);
	Ui.drawText(GameData.getTechName(buildingIds[i]), x + 2 * scaleX + textW, listTop + rowTop, 0, selected != 0 ? 3381657 : Chrome.colors[2]);
	int level2 = GameData.getTechLevel(buildingIds[i]);
	// For scope 0 techs found in a fief, the fief name text replaces the level text; otherwise the
	// level is shown.
	if(GameData.getTechScope(buildingIds[i]) == 0)
	{
	int fiefIdx;
	if((fiefIdx = GameData.findFief(GameData.getTechFief(buildingIds[i]))) < 0)
	{
	Ui.drawText(new StringBuffer().append("(").append(Texts.get(32, "res_\u5c06\u9886\u7b49\u7ea7", new String[][] { new String[] { "\u7b49\u7ea7", new StringBuffer().append(level2).append("").toString() } })).append(")").toString(), x + 2 * scaleX + textW + ConfigLoader.stringWidth(GameData.getTechName(buildingIds[i])), listTop + rowTop, 0, selected != 0 ? 16383799 : Chrome.colors[2]);
	} else
	{
	String cityName = GameData.getFiefName(fiefIdx);
	Ui.drawText(Texts.get(806, "re_\u5728\u5c01\u5347\u7ea7", new String[][] { new String[] { "\u5c01\u5730\u540d", cityName } }), x + 2 * scaleX + textW + ConfigLoader.stringWidth(GameData.getTechName(buildingIds[i])), listTop + rowTop, 0, selected != 0 ? 16383799 : Chrome.colors[2]);
	}
	} else
	{
	Ui.drawText(new StringBuffer().append("(").append(Texts.get(32, "res_\u5c06\u9886\u7b49\u7ea7", new String[][] { new String[] { "\u7b49\u7ea7", new StringBuffer().append(level2).append("").toString() } })).append(")").toString(), x + 2 * scaleX + textW + ConfigLoader.stringWidth(GameData.getTechName(buildingIds[i])), listTop + rowTop, 0, selected != 0 ? 16383799 : Chrome.colors[2]);
	}
	int cost2 = GameData.getTechEffectType(buildingIds[i]);
	// At max level the current level's effect is shown under the max-level label; otherwise the
	// next level's effect is shown under the upgrade label.
	int maxed = level2 >= GameData.getTechMaxLevel(buildingIds[i]) ? 1 : 0;
	String desc = GameData.describeEffect(cost2, GameData.getTechEffectValue(buildingIds[i], maxed != 0 ? level2 : level2 + 1));
	int maxChars;
	if((maxChars = panelWidth / 3 * ConfigLoader.stringWidth(Texts.get(808, "di_\u662f", null))) < desc.length())
	{
	// The text keeps its first maxChars characters and gets "..." appended.
	desc = new StringBuffer().append(desc.substring(0, maxChars)).append("...").toString();
	}
	Ui.drawWrappedText(maxed != 0 ? new StringBuffer().append(Texts.get(802, "di_\u63d0\u793a\u5df2\u6ee1\u7ea7", null)).append(":").append(desc).toString() : new StringBuffer().append(Texts.get(807, "di_\u5347\u7ea7", null)).append(":").append(desc).toString(), x + 2 * scaleX + textW, listTop + listHeight / 2 + rowTop, panelWidth - textW - 3 * scaleX, selected != 0 ? 8321219 : Chrome.colors[2]);
	}
	ConfigLoader.setClip(saved[0], saved[1], saved[2], saved[3]);
	}
	/**
	 * Builds the detail view for buildingIds[loadState], so buildingIds must be non-empty and
	 * loadState in range. The content height is measured here with the same steps drawInfoPanel
	 * uses to draw.
	 */
	private static void setupInfoPanel() {
	// Replaces the initial 5/320 scale with 3/320, so a 320 high screen gives 3.
	scaleY = 3 * screenHeight / 320;
	panelWidth = Ui.width - 10;
	counter = Ui.contentHeight - 15 - buttonHeight;
	String group = "schoollevel";
	String[] buttonIds = new String[] { "schoollevel_level", "schoollevel_gold", "schoollevel_return" };
	int x = Ui.left + 5;
	int y = Ui.top + Ui.height - 5 - buttonHeight;
	ButtonBar.open(group, true);
	// The level and gold buttons exist only below max level; the return button is always defined.
	if(GameData.getTechLevel(buildingIds[loadState]) < GameData.getTechMaxLevel(buildingIds[loadState]))
	{
	Buttons.define(buttonIds[0], 8, 2573, 2573, "", buttonWidth);
	Buttons.define(buttonIds[1], 8, 2875, 2875, Texts.get(2228, "di_\u9ec4\u91d1\u5347\u7ea7", null), buttonWidth2);
	}
	Buttons.define(buttonIds[2], 8, 2547, 2547, "", buttonWidth);
	// Buttons are placed only when the group has none placed yet, so an existing placement is kept
	// when the panel is reopened.
	if(ButtonBar.placedCount(group) == 0)
	{
	if(GameData.getTechLevel(buildingIds[loadState]) < GameData.getTechMaxLevel(buildingIds[loadState]))
	{
	ButtonBar.place(group, buttonIds[0], x, y);
	// Centers the gold button. For example, (240 - 70) / 2 = 85.
	ButtonBar.place(group, buttonIds[1], (screenWidth - buttonWidth2) / 2, y);
	}
	ButtonBar.place(group, buttonIds[2], x + panelWidth - buttonWidth, y);
	}
	// Removing first makes a reopened panel replace the old one, so no stale panel remains.
	ScrollPanel.remove(infoPanelKey);
	panelRect = new short[] { (short)(Ui.left + 5), (short)(Ui.contentTop + 5), (short)(Ui.width - 20 - 5), (short)(Ui.contentHeight - 10 - Chrome.softkeyHeight - 10) };
	ScrollPanel.create(infoPanelKey, panelRect);
	int nextLevel = GameData.getTechLevel(buildingIds[loadState]) + 1;
	int cost = GameData.getTechEffectType(buildingIds[loadState]);
	String[] labels = new String[] { new StringBuffer().append(Texts.get(740, "di_\u9700\u8981\u94dc\u94b1", null)).append(":").toString(), new StringBuffer().append(Texts.get(2301, "di_\u9700\u8981\u767d\u94f6", null)).append(":").toString(), new StringBuffer().append(Texts.get(741, "di_\u524d\u63d0\u5efa\u7b51", null)).append(":").toString(), Texts.get(820, "di_\u524d\u63d0\u79d1\u6280", null), new StringBuffer().append(Texts.get(778, "di_\u9700\u8981\u65f6\u95f4", null)).append(":").toString() };
	String[] values = new String[] { new StringBuffer().append(GameData.getCopperCost(buildingIds[loadState], nextLevel)).append("").toString(), new StringBuffer().append(GameData.getSilverCost(buildingIds[loadState], nextLevel)).append("").toString(), new StringBuffer().append(GameData.getBuildingName(GameData.getRequiredBuilding(buildingIds[loadState], nextLevel))).append("").append(Texts.get(32, "res_\u5c06\u9886\u7b49\u7ea7", new String[][] { new String[] { "\u7b49\u7ea7", new StringBuffer().append(GameData.getRequiredBuildingLevel(buildingIds[loadState], nextLevel)).append("").toString() } })).toString(), new StringBuffer().append(GameData.getTechName(GameData.getRequiredTech(buildingIds[loadState], nextLevel))).append("").append(Texts.get(32, "res_\u5c06\u9886\u7b49\u7ea7", new String[][] { new String[] { "\u7b49\u7ea7", new StringBuffer().append(GameData.getRequiredTechLevel(buildingIds[loadState], nextLevel)).append("").toString() } })).toString(), Ui.formatTime((long)GameData.getTechTime(buildingIds[loadState], nextLevel)) };
	int lineIndex = 0;
	int lineY = 0 + Sprites.getHeight(7992, 0);
	Object unused = null;
	int h;
	// When the next level is 1 the current level is 0, so a fixed heading is measured instead of a
	// current effect.
	if(nextLevel <= 1) {
	h = lineY + Ui.measureTextHeight(Texts.get(2043, "di_\u6807\u9898\u65e0", null), panelWidth - 20);
	} else
	{
	String heading = new StringBuffer().append(GameData.getTechName(buildingIds[loadState])).append(Texts.get(32, "res_\u5c06\u9886\u7b49\u7ea7", new String[][] { new String[] { "\u7b49\u7ea7", new StringBuffer().append(nextLevel - 1).append("").toString() } })).append(":").toString();
	h = lineY + Ui.measureTextHeight(new StringBuffer().append(heading).append(GameData.describeEffect(cost, GameData.getTechEffectValue(buildingIds[loadState], nextLevel - 1))).toString(), panelWidth - 20);
	}
	int afterTitle = h + Sprites.getHeight(2488, 0);
	int total;
	// This must use the same condition and the same text order as drawInfoPanel; otherwise the
	// scroll range will not match what is drawn.
	if(GameData.getTechLevel(buildingIds[loadState]) < GameData.getTechMaxLevel(buildingIds[loadState]))
	{
	String heading = new StringBuffer().append(GameData.getTechName(buildingIds[loadState])).append(Texts.get(32, "res_\u5c06\u9886\u7b49\u7ea7", new String[][] { new String[] { "\u7b49\u7ea7", new StringBuffer().append(nextLevel).append("").toString() } })).append(":").toString();
	int afterLevel;
	int sum = (afterLevel = afterTitle + Ui.measureTextHeight(new StringBuffer().append(heading).append(GameData.describeEffect(cost, GameData.getTechEffectValue(buildingIds[loadState], nextLevel))).toString(), panelWidth - 20)) + Sprites.getHeight(7993, 0);
	for(int i = 0; i < labels.length; ++i)
	{
	// only requirements that apply are listed; the time line always is
	if(i == 0 && !values[i].equals("0") || i == 1 && !values[i].equals("0") || i == 2 && GameData.getRequiredBuilding(buildingIds[loadState], nextLevel) != 0 || i == 3 && GameData.getRequiredTechLevel(buildingIds[loadState], nextLevel) != 0 || i == 4)
	{
	sum += Ui.measureTextHeight(new StringBuffer().append(labels[i]).append(values[i]).toString(), panelWidth - 20);
	}
	}
	// The total includes the footer text that drawInfoPanel draws after the requirement lines.
	total = sum + Ui.measureTextHeight(Texts.get(809, "di_\u63d0\u793a\u5982\u679c\u94dc\u94b1", null), panelWidth - 20);
	} else
	{
	int afterLevel;
	int sum;
	// The max-level text is measured twice because drawInfoPanel draws it twice, once above and
	// once below the separator sprite.
	total = (sum = (afterLevel = afterTitle + Ui.measureTextHeight(Texts.get(802, "di_\u63d0\u793a\u5df2\u6ee1\u7ea7", null), panelWidth - 20)) + Sprites.getHeight(7993, 0)) + Ui.measureTextHeight(Texts.get(802, "di_\u63d0\u793a\u5df2\u6ee1\u7ea7", null), panelWidth - 20);
	}
	// Chrome.margin adds extra scroll room below the last line.
	ScrollPanel.setContentSize(infoPanelKey, panelRect[2], total + Chrome.margin);
	// drawInfoPanel passes drawState == 1 to ButtonBar.draw, so resetting it here makes that flag
	// false.
	drawState = 0;
	}
	/**
	 * Draws the content measured by setupInfoPanel. Each drawWrapped call returns the y below its
	 * text, and that value chains the next block.
	 */
	private static void drawInfoPanel() {
	Chrome.setTitle((short)2771);
	Ui.drawFrame(5, Ui.left + 5, Ui.contentTop + 5, panelWidth, counter);
	ButtonBar.draw("schoollevel", drawState == 1, false);
	short scroll = ScrollPanel.getState(infoPanelKey)[5];
	int x = Ui.left + 10;
	ScrollPanel.drawScrollBar(infoPanelKey, x + panelRect[2], Ui.contentTop + 10, counter - 10);
	// Content moves up by the panel's scroll offset, while baseY stays fixed at the panel top.
	int top = Ui.contentTop + 10 - scroll;
	int baseY = Ui.contentTop + 10;
	int[] saved = ConfigLoader.getClip();
	ConfigLoader.setClip(x, Ui.contentTop + 5, Ui.width - 20, panelRect[3]);
	int nextLevel = GameData.getTechLevel(buildingIds[loadState]) + 1;
	int cost = GameData.getTechEffectType(buildingIds[loadState]);
	Sprites.draw(7992, x, top, 0);
	int lineY = top + Sprites.getHeight(7992, 0);
	Object unused = null;
	ConfigLoader.setColor(6280918);
	int titleBottom;
	if(nextLevel <= 1)
	{
	String heading;
	titleBottom = ConfigLoader.drawWrapped(heading = Texts.get(2043, "di_\u6807\u9898\u65e0", null), x, lineY, x, baseY, panelWidth - 20, counter);
	} else
	{
	String heading = new StringBuffer().append(GameData.getTechName(buildingIds[loadState])).append(Texts.get(32, "res_\u5c06\u9886\u7b49\u7ea7", new String[][] { new String[] { "\u7b49\u7ea7", new StringBuffer().append(nextLevel - 1).append("").toString() } })).append(":").toString();
	titleBottom = ConfigLoader.drawWrapped(new StringBuffer().append(heading).append(GameData.describeEffect(cost, GameData.getTechEffectValue(buildingIds[loadState], nextLevel - 1))).toString(), x, lineY, x, baseY, panelWidth - 20, counter);
	}
	Sprites.draw(2487, x, titleBottom, 0);
	int afterTitle = titleBottom + Sprites.getHeight(2488, 0);
	if(GameData.getTechLevel(buildingIds[loadState]) < GameData.getTechMaxLevel(buildingIds[loadState]))
	{
	String heading = new StringBuffer().append(GameData.getTechName(buildingIds[loadState])).append(Texts.get(32, "res_\u5c06\u9886\u7b49\u7ea7", new String[][] { new String[] { "\u7b49\u7ea7", new StringBuffer().append(nextLevel).append("").toString() } })).append(":").toString();
	int levelBottom = ConfigLoader.drawWrapped(new StringBuffer().append(heading).append(GameData.describeEffect(cost, GameData.getTechEffectValue(buildingIds[loadState], nextLevel))).toString(), x, afterTitle, x, baseY, panelWidth - 20, counter);
	Sprites.draw(7993, x, levelBottom, 0);
	int lineY2 = levelBottom + Sprites.getHeight(7993, 0);
	String[] labels = new String[] { new StringBuffer().append(Texts.get(740, "di_\u9700\u8981\u94dc\u94b1", null)).append(":").toString(), new StringBuffer().append(Texts.get(2301, "di_\u9700\u8981\u767d\u94f6", null)).append(":").toString(), new StringBuffer().append(Texts.get(741, "di_\u524d\u63d0\u5efa\u7b51", null)).append(":").toString(), Texts.get(820, "di_\u524d\u63d0\u79d1\u6280", null), new StringBuffer().append(Texts.get(778, "di_\u9700\u8981\u65f6\u95f4", null)).append(":").toString() };
	String[] values = new String[] { new StringBuffer().append(GameData.getCopperCost(buildingIds[loadState], nextLevel)).append("").toString(), new StringBuffer().append(GameData.getSilverCost(buildingIds[loadState], nextLevel)).append("").toString(), new StringBuffer().append(GameData.getBuildingName(GameData.getRequiredBuilding(buildingIds[loadState], nextLevel))).append("").append(Texts.get(32, "res_\u5c06\u9886\u7b49\u7ea7", new String[][] { new String[] { "\u7b49\u7ea7", new StringBuffer().append(GameData.getRequiredBuildingLevel(buildingIds[loadState], nextLevel)).append("").toString() } })).toString(), new StringBuffer().append(GameData.getTechName(GameData.getRequiredTech(buildingIds[loadState], nextLevel))).append("").append(Texts.get(32, "res_\u5c06\u9886\u7b49\u7ea7", new String[][] { new String[] { "\u7b49\u7ea7", new StringBuffer().append(GameData.getRequiredTechLevel(buildingIds[loadState], nextLevel)).append("").toString() } })).toString(), Ui.formatTime((long)GameData.getTechTime(buildingIds[loadState], nextLevel)) };
	for(int i = 0; i < labels.length; ++i)
	{
	if(i == 0 && !values[i].equals("0") || i == 1 && !values[i].equals("0") || i == 2 && GameData.getRequiredBuilding(buildingIds[loadState], nextLevel) != 0 || i == 3 && GameData.getRequiredTechLevel(buildingIds[loadState], nextLevel) != 0 || i == 4)
	{
	ConfigLoader.drawWrapped(labels[i], x, lineY2, x, baseY, panelWidth - 20, counter);
	// The value starts right after its label's width. Only the value's bottom advances lineY2, so
	// a label that wraps further than its value can be overdrawn.
	lineY2 = ConfigLoader.drawWrapped(values[i], x + ConfigLoader.stringWidth(labels[i]), lineY2, x + ConfigLoader.stringWidth(labels[i]), baseY, panelWidth - 20, counter);
	}
	}
	// The clip is restored before the footer, so the footer is drawn unclipped and in its own
	// color.
	ConfigLoader.setClip(saved[0], saved[1], saved[2], saved[3]);
	ConfigLoader.setColor(15204202);
	ConfigLoader.drawWrapped(Texts.get(809, "di_\u63d0\u793a\u5982\u679c\u94dc\u94b1", null), x, lineY2, x, baseY, panelWidth - 20, counter - 10);
	// Returning here skips the second clip restore, which has already happened.
	return;
	} else
	{
	int levelBottom = ConfigLoader.drawWrapped(Texts.get(802, "di_\u63d0\u793a\u5df2\u6ee1\u7ea7", null), x, afterTitle, x, baseY, panelWidth - 20, counter);
	Sprites.draw(7993, x, levelBottom, 0);
	int lineY3 = levelBottom + Sprites.getHeight(7993, 0);
	ConfigLoader.drawWrapped(Texts.get(802, "di_\u63d0\u793a\u5df2\u6ee1\u7ea7", null), x, lineY3, x, baseY, panelWidth - 20, counter);
	}
	ConfigLoader.setClip(saved[0], saved[1], saved[2], saved[3]);
	}
	/**
	 * Lays out the level view: it sets panelHeight and listHeight2 for drawMainPanel, places the
	 * buttons, and recreates both scroll panels.
	 */
	private static void layoutLevelButtons() {
	int h1 = Sprites.getHeight(2487, 0);
	// The header is two text lines plus 6, but never less than 55. For example, a line height of
	// 20 gives 46, raised to 55, and 30 gives 66.
	if((employHeight = 2 * fontHeight2 + 6) < 55)
	{
	employHeight = 55;
	}
	// The list takes what is left after the margins, header, button row and two separator sprites.
	listHeight = Ui.contentHeight - 20 - employHeight - buttonHeight - h1 * 2;
	middleWidth = Ui.width - 10;
	String group = "buildlevel";
	ButtonBar.open("buildlevel", true);
	Buttons.define("buildlevel_level", 8, 2573, 2573, "", buttonWidth);
	Buttons.define("buildlevel_return", 8, 2547, 2547, "", buttonWidth);
	if(ButtonBar.placedCount(group) == 0)
	{
	int x = Ui.left + 5;
	int y = Ui.top + Ui.height - 5 - buttonHeight;
	ButtonBar.place(group, "buildlevel_level", x, y);
	ButtonBar.place(group, "buildlevel_return", x + middleWidth - buttonWidth, y);
	}
	int h2 = 6 * fontHeight2;
	ScrollPanel.remove("levelbuild");
	ScrollPanel.remove("levelbuild1");
	ScrollPanel.create("levelbuild", new short[] { (short)(Ui.left + 5), (short)(Ui.contentTop + 10 + employHeight + h1 * 2), (short)middleWidth, (short)listHeight, 0, 0, (short)middleWidth, (short)h2 });
	ScrollPanel.getState("levelbuild")[5] = 0;
	int h3;
	// Building types above 3 get a header tall enough for four lines instead of two.
	if((panelType = GameData.getBuildingType(cityIndex, slotIndex)) > 3)
	{
	h3 = 4 * fontHeight2 + 6;
	} else
	{
	h3 = 2 * fontHeight2 + 6;
	}
	ScrollPanel.create("levelbuild1", new short[] { (short)(Ui.left + 5), (short)(Ui.contentTop + 5 + h1), (short)middleWidth, (short)employHeight, 0, 0, (short)middleWidth, (short)h3 });
	ScrollPanel.getState("levelbuild")[5] = 0;
	// This is set at the end, after both panels have been created.
	drag = 2;
	}

    /**
     * 城市建筑操作菜单类
     * 负责建筑升级、拆除等操作的界面和逻辑
     */

    /**
     * 建筑升级逻辑实现
     * 
     * 根据当前城池、队列和建筑信息，执行资源、条件检查，并发起升级操作
     * 
     * @return 0表示关闭界面，1表示已发起升级，-1表示继续等待
     */
    private static int tickBuild() {
        byte level = CityData.buildingType(cityIndex, slotIndex);
        if (CityData.maxLevel(targetId, level) == CityData.level(cityIndex, slotIndex)) {
            UiFrame.showTip(TextTable.get(812, "di_\u63d0\u793a\u5efa\u7b51\u6ee1\u7ea7", null));
            return 0;
        }

        // The scrollable range is bounds[7] minus bounds[3]. For example, 120 minus 80 gives 40,
        // so that pane can take focus. A range of 0 or less means the pane is skipped when focus
        // moves.
        int currentRange = ScrollPanes.bounds("levelbuild1")[7] - ScrollPanes.bounds("levelbuild1")[3];
        int nextRange = ScrollPanes.bounds("levelbuild")[7] - ScrollPanes.bounds("levelbuild")[3];
        Object spare = null;
        int spareX = 0;
        int spareY = 0;
        // Both panes are updated every tick so they keep their state. Only the focused one gets
        // mode 3.
        int currentState = ScrollPanes.update("levelbuild1", drag == 0 ? 3 : 2);
        int nextState = ScrollPanes.update("levelbuild", drag == 1 ? 3 : 2);
        // 在上方面板、下方面板和按钮之间切换焦点
        if (drag == 0) {
            // When the focused upper pane reports state 2, focus moves down. If the lower pane
            // cannot scroll, focus goes straight to the buttons, and input is cleared before the
            // button group is updated later in this tick.
            if (currentState == 2) {
                if (nextRange <= 0) {
                    drag = 2;
                    Input.clear();
                } else {
                    drag = 1;
                }
            }
        } else if (drag == 1) {
            if (nextState == 2) {
                drag = 2;
                Input.clear();
            } else if (nextState == 1 && currentRange > 0) {
                drag = 0;
            }
        } else if (drag == 2 && ButtonGroups.getFocus("buildlevel") == 0 && Input.isPressed(1)) {
            if (nextRange > 0) {
                drag = 1;
            } else if (currentRange > 0) {
                drag = 0;
            }
        }
        // These two keys jump focus to the first and last button.
        if (Input.isPressed(131072)) {
            UiFrame.consumeKey();
            ButtonGroups.setFocus("buildlevel", 0);
            Input.clear();
        } else if (Input.isPressed(262144)) {
            UiFrame.consumeKey();
            ButtonGroups.setFocus("buildlevel", ButtonGroups.size("buildlevel") - 1);
            Input.clear();
        }
        // Only a selection ending in "2" performs an action. One ending in "1" just moves focus to
        // the buttons.
        String selection = ButtonGroups.update("buildlevel", drag == 2 ? 3 : 2);
        if (!selection.endsWith("2")) {
            if (selection.endsWith("1")) {
                drag = 2;
            }
            return -1;
        } else {
            byte choice;
            if ((choice = ButtonGroups.getFocus("buildlevel")) == 0) {
                // 升级
                int step = 1;
                // This must be set before checkBuildBlock so a failure message uses the upgrade
                // wording, not the build wording.
                fadeLevel = 1;
                String blockReason;
                // On failure both panes are removed before returning 0, which closes the dialog.
                if (!(blockReason = checkBuildBlock(CityData.buildingType(cityIndex, slotIndex), CityData.level(cityIndex, slotIndex))).equals("yes")) {
                    ScrollPanes.remove("levelbuild");
                    ScrollPanes.remove("levelbuild1");
                    UiFrame.showTip(blockReason);
                    return 0;
                }

                // 建造队列未满时发起升级
                if (CityData.queueUsed(cityIndex) < CityData.queueLimit(cityIndex)) {
                    ButtonGroups.reset("buildlevel", true);
                    UiFrame.showWaiting(TextTable.get(807, "di_\u5347\u7ea7", null));
                    sendFiefMoveSimple(0, targetId, CityData.slotKey(cityIndex, slotIndex), CityData.buildingType(cityIndex, slotIndex));
                    return 1;
                } else if (CityData.queueTime(cityIndex, 0) > 0L) {
                    // 队列已满
                    UiFrame.showTip(TextTable.get(738, "di_\u63d0\u793a5\u4e2a\u961f\u5217", null));
                } else {
                    autoReturn = 1;
                    Object sparePrompt = null;
                    String prompt = TextTable.get(2101, "di_\u4f7f\u7528\u5fad\u5f79", null);
                    menuState = 20;
                    UiFrame.showMessage(prompt, 0);
                }
            } else if (choice == 1) {
                // 返回
                ButtonGroups.reset("buildlevel", true);
                ScrollPanes.remove("levelbuild");
                ScrollPanes.remove("levelbuild1");
                return 0;
            }

            return -1;
        }
    }

    /**
     * 检查建筑是否满足升级条件(粮食、铜钱、前提建筑)
     * 
     * @param cityLevel 建筑类型
     * @param buildLevel 建筑等级
     * @return 条件检查结果，"yes"表示满足，其他字符串为原因
     */
    private static String checkBuildBlock(int cityLevel, int buildLevel) {
        // The checks run in a fixed order: food, then copper, then the prerequisite building. Only
        // the first failure is reported. Callers compare the result with "yes" using equals.
        String result = "yes";
        long foodCost = CityData.foodCost(cityLevel, buildLevel);
        long copperCost = CityData.copperCost(cityLevel, buildLevel);
        long food = Player.food();
        long copper = Player.copper();
        if (foodCost > food) {
            if (fadeLevel == 0) {
                return new StringBuffer().append(TextTable.get(302, "di_\u63d0\u793a\u7cae\u98df\u4e0d\u591f", null))
                        .append(TextTable.get(813, "di_\u63d0\u793a\u5efa\u9020\u5931\u8d25", null)).toString();
            } else {
                return new StringBuffer().append(TextTable.get(302, "di_\u63d0\u793a\u7cae\u98df\u4e0d\u591f", null))
                        .append(TextTable.get(814, "di_\u63d0\u793a\u5347\u7ea7\u5931\u8d25", null)).toString();
            }
        } else if (copperCost > copper) {
            if (fadeLevel == 0) {
                return new StringBuffer().append(TextTable.get(201, "di_\u63d0\u793a\u94dc\u94b1\u4e0d\u8db3", null))
                        .append(TextTable.get(813, "di_\u63d0\u793a\u5efa\u9020\u5931\u8d25", null)).toString();
            } else {
                return new StringBuffer().append(TextTable.get(201, "di_\u63d0\u793a\u94dc\u94b1\u4e0d\u8db3", null))
                        .append(TextTable.get(814, "di_\u63d0\u793a\u5347\u7ea7\u5931\u8d25", null)).toString();
            }
        } else {
            int requiredBuilding;
            // A value of -1 means there is no prerequisite building.
            if ((requiredBuilding = CityData.prerequisiteType(cityLevel, buildLevel)) != -1) {
                // 查找已达到所需等级的前提建筑
                int slot;
                // The search stops at the first slot holding the required type above the
                // prerequisite level. If the loop runs to the end, no such slot exists.
                for (slot = 0; slot < CityData.allSlots()[cityIndex].length; slot++) {
                    if (CityData.allSlots()[cityIndex][slot] == requiredBuilding
                            && CityData.level(cityIndex, slot) > CityData.prerequisiteLevel(cityLevel, buildLevel)) {
                        break;
                    }
                }
                if (slot == CityData.allSlots()[cityIndex].length) {
                    return new StringBuffer().append(TextTable.get(815, "di_\u8bf7\u5148\u5347\u7ea7", null))
                            .append(CityData.buildingName(requiredBuilding)).toString();
                }
            }
            return result;
        }
    }

    /*
     * 绘制建筑升级界面
     */
    private static void drawBuildPanel() {
        // 当前位置的建筑类型
        byte cityLevel_ = CityData.buildingType(cityIndex, slotIndex);
        // 已满级则不绘制
        if (CityData.maxLevel(targetId, cityLevel_) == CityData.level(cityIndex, slotIndex)) {
            return;
        } else {
            View.setTitle((short) 2739);
            // 标签高度
            int labelHeight = Images.height(2487, 0);
            // 上方面板标签
            Images.draw(2487, UiFrame.x + 5, UiFrame.contentY + 5, 0);
            // 下方面板标签
            Images.draw(2486, UiFrame.x + 5, UiFrame.contentY + 10 + employHeight + labelHeight, 0);

            // Layout from the top: upper label, upper frame, a 5 px gap, lower label, lower frame.
            // With contentY 40, label 16 and employHeight 100, these start at 45, 61, 166 and 182.
            UiFrame.drawFrame(5, UiFrame.x + 5, UiFrame.contentY + 5 + labelHeight, middleWidth, employHeight);
            UiFrame.drawFrame(5, UiFrame.x + 5, UiFrame.contentY + 10 + employHeight + labelHeight * 2, middleWidth, listHeight);

            ScrollPanes.drawBar("levelbuild", UiFrame.x + middleWidth, UiFrame.contentY + 10 + employHeight + labelHeight * 2 + 5, listHeight - 10);
            ScrollPanes.drawBar("levelbuild1", UiFrame.x + middleWidth, UiFrame.contentY + 10 + labelHeight, employHeight - 10);
            ButtonGroups.draw("buildlevel", drag == 2);
            // 建筑等级
            byte buildLevel = CityData.level(cityIndex, slotIndex);
            int lineGap = 0;
            if (panelType <= 3) {
                // 上方面板中两行文字的间距
                lineGap = (employHeight - 2 * fontHeight) / 3;
            }

            short scrollTop = ScrollPanes.bounds("levelbuild1")[5];
            int textX = UiFrame.x + 10;
            // Subtracting the pane's scroll offset moves the text up as the pane scrolls. The clip
            // set below hides whatever falls outside the frame.
            int textY = UiFrame.contentY + 5 + labelHeight - scrollTop;
            Object spare = null;
            // 保存当前裁剪区域
            int[] savedClip = TextRenderer.getClip();
            // 进行文字裁剪
            TextRenderer.setClip(UiFrame.x + 10, UiFrame.contentY + 7 + labelHeight, middleWidth, employHeight - 7);

            if (cityLevel_ <= 3) {
                // This array is indexed by building type, so its order must match types 0 to 3.
                String[] outputNames = {TextTable.get(744, "di_\u94dc\u94b1\u4ea7\u91cf", null),
                        TextTable.get(2158, "di_\u4eba\u53e3\u4e0a\u9650", null), TextTable.get(743, "di_\u7cae\u98df\u4ea7\u91cf", null),
                        TextTable.get(816, "di_\u79d1\u6280\u9650\u7ea7", null)};
                int[] values = {0, 0};
                if (cityLevel_ == 0) {
                    values[0] = CityData.copperOutput(cityLevel_, buildLevel);
                    values[1] = CityData.copperOutput(cityLevel_, buildLevel + 1);
                } else if (cityLevel_ == 1) {
                    values[0] = CityData.populationCap(cityLevel_, buildLevel);
                    values[1] = CityData.populationCap(cityLevel_, buildLevel + 1);
                } else if (cityLevel_ == 2) {
                    values[0] = CityData.foodOutput(cityLevel_, buildLevel);
                    values[1] = CityData.foodOutput(cityLevel_, buildLevel + 1);
                } else if (cityLevel_ == 3) {
                    // For type 3 the shown values are the building level itself and the next
                    // level.
                    values[0] = buildLevel;
                    values[1] = buildLevel + 1;
                }

                // 当前等级与下一级的数值
                UiFrame.drawText(TextTable.get(817, "di_\u5f53\u524d", null), textX, textY + lineGap, 0, 14191691);
                UiFrame.drawText(TextTable.get(818, "di_\u4e0b\u7ea7", null), textX, textY + fontHeight + lineGap * 2, 0, 14191691);
                UiFrame.drawText(outputNames[cityLevel_], textX + TextRenderer.stringWidth(TextTable.get(817, "di_\u5f53\u524d", null)) + 5, textY + lineGap, 0, 8321219);
                UiFrame.drawText(outputNames[cityLevel_], textX + TextRenderer.stringWidth(TextTable.get(818, "di_\u4e0b\u7ea7", null)) + 5, textY + fontHeight + lineGap * 2, 0, 8321219);
                UiFrame.drawText(new StringBuffer().append(values[0]).append("").toString(), textX + TextRenderer.stringWidth(new StringBuffer().append(TextTable.get(817, "di_\u5f53\u524d", null)).append(outputNames[cityLevel_])
                    .toString()) + 5, textY + lineGap, 0, 16383799);
                UiFrame.drawText(new StringBuffer().append(values[1]).append("").toString(), textX + TextRenderer.stringWidth(new StringBuffer().append(TextTable.get(817, "di_\u5f53\u524d", null)).append(outputNames[cityLevel_])
                    .toString()) + 15, textY + fontHeight + lineGap * 2, 0, 16383799);
            } else {

                UiFrame.drawText(TextTable.get(817, "di_\u5f53\u524d", null), textX, textY, 0, 14191691);
                UiFrame.drawText(new StringBuffer().append(TextTable.get(1804, "di_\u6807\u9898\u5f81\u5175\u961f\u5217", null)).append(":").append(CityData.recruitQueue(cityLevel_, buildLevel)).toString(), textX + TextRenderer.stringWidth(TextTable.get(817, "di_\u5f53\u524d", null)) + 5, textY, 0, 8321219);
                UiFrame.drawText(new StringBuffer().append(TextTable.get(819, "di_\u53ef\u62db\u5175\u79cd", null)).append(":").toString(), textX, textY + TextRenderer.lineHeight(), 0, 8321219);
                TextRenderer.setColor(16383799);
                String[] currentUnits = new String[UnitData.ids().length];

                for (int unit = 0; unit < UnitData.ids().length; ++unit) {
                    // A unit is listed if the building reaches the unit's required level and the
                    // unit trains in this building type. Every other entry stays null.
                    if (buildLevel >= UnitData.requiredLevel(UnitData.ids()[unit]) && cityLevel_ == UnitData.trainingBuilding(UnitData.ids()[unit])) {
                        currentUnits[unit] = UnitData.name(UnitData.ids()[unit]);
                    } else {
                        currentUnits[unit] = null;
                    }
                }

                // The returned y places the next-level rows under however many lines the unit list
                // took.
                int nextY = layoutTextLines(textX, textY + TextRenderer.lineHeight(), textX + TextRenderer.stringWidth(new StringBuffer().append(TextTable.get(819, "di_\u53ef\u62db\u5175\u79cd", null)).append(":").toString()), middleWidth - 15, currentUnits);
                UiFrame.drawText(TextTable.get(818, "di_\u4e0b\u7ea7", null), textX, nextY, 0, 14191691);
                UiFrame.drawText(new StringBuffer().append(TextTable.get(1804, "di_\u6807\u9898\u5f81\u5175\u961f\u5217", null)).append(":").append(CityData.recruitQueue(cityLevel_, buildLevel + 1)).toString(), textX + TextRenderer.stringWidth(new StringBuffer().append(TextTable.get(818, "di_\u4e0b\u7ea7", null)).append(":").toString()) + scaleX, nextY, 0, 8321219);
                int unitY = nextY + TextRenderer.lineHeight();
                UiFrame.drawText(new StringBuffer().append(TextTable.get(819, "di_\u53ef\u62db\u5175\u79cd", null)).append(":").toString(), textX, unitY, 0, 8321219);
                TextRenderer.setColor(16383799);
                String[] nextUnits = new String[UnitData.ids().length];
                for (int unit = 0; unit < UnitData.ids().length; ++unit) {
                    // Same rule as above, tested against the next level.
                    if (buildLevel + 1 >= UnitData.requiredLevel(UnitData.ids()[unit]) && cityLevel_ == UnitData.trainingBuilding(UnitData.ids()[unit])) {
                        nextUnits[unit] = UnitData.name(UnitData.ids()[unit]);
                    } else {
                        nextUnits[unit] = null;
                    }
                }

                layoutTextLines(textX, unitY, textX + TextRenderer.stringWidth(new StringBuffer().append(TextTable.get(819, "di_\u53ef\u62db\u5175\u79cd", null)).append(":").toString()), middleWidth - 15, nextUnits);
            }

            TextRenderer.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
            short requireScrollTop = ScrollPanes.bounds("levelbuild")[5];
            int requireY = UiFrame.contentY + 10 + employHeight + labelHeight * 2;
            int iconHeight = Images.height(1989, 0);
            int[] savedRequireClip = TextRenderer.getClip();
            // Labels and values are parallel arrays drawn row by row, so they must keep the same
            // order. Row 4 is the build time.
            String[] requireLabels = new String[]{new StringBuffer().append(TextTable.get(739, "di_\u9700\u8981\u7cae\u98df", null)).append(":").toString(),
                    new StringBuffer().append(TextTable.get(740, "di_\u9700\u8981\u94dc\u94b1", null)).append(":").toString(),
                    new StringBuffer().append(TextTable.get(741, "di_\u524d\u63d0\u5efa\u7b51", null)).append(":").toString(),
                    TextTable.get(820, "di_\u524d\u63d0\u79d1\u6280", null),
                    new StringBuffer().append(TextTable.get(742, "di_\u5efa\u9020\u65f6\u95f4", null)).append(":").toString()};
            TextRenderer.setClip(UiFrame.x + 5, requireY, middleWidth - 10, listHeight);
            TextRenderer.setColor(8321219);

            for (int row = 0; row < requireLabels.length; ++row) {
                TextRenderer.drawString(requireLabels[row], textX, requireY + fontHeight * row - requireScrollTop + 5, 0);
            }

            TextRenderer.setColor(16383799);
            String buildingText = TextTable.get(2043, "di_\u6807\u9898\u65e0", null);
            // Requirements are shown for the next level. A value of -1 leaves the "none" text.
            if (CityData.requiredBuilding(cityLevel_, buildLevel + 1) != -1) {
                buildingText = CityData.buildingName(CityData.requiredBuilding(cityLevel_, buildLevel + 1));
            }

            String techText = TextTable.get(2043, "di_\u6807\u9898\u65e0", null);
            if (CityData.requiredTech(cityLevel_, buildLevel + 1) != -1) {
                techText = CityData.techName(CityData.requiredTech(cityLevel_, buildLevel + 1));
            }

            String[] requireValues = new String[]{new StringBuffer().append(CityData.foodCost(cityLevel_, buildLevel + 1)).append("").toString(),
                    new StringBuffer().append(CityData.copperCost(cityLevel_, buildLevel + 1)).append("").toString(),
                    new StringBuffer().append(CityData.prerequisiteLevel(cityLevel_, buildLevel + 1)).append(TextTable.get(1586, "di_\u7ea7", null)).append(buildingText).toString(),
                    techText, UiFrame.formatTime((long) CityData.buildTime(cityLevel_, buildLevel + 1))};

            for (int row = 0; row < requireValues.length; ++row) {
                if (row == 4) {
                    // 建造时间前绘制图标
                    Images.draw(1989, textX + 5 + TextRenderer.stringWidth(requireLabels[row]), requireY + (TextRenderer.lineHeight() << 2) - requireScrollTop + 5 + (fontHeight - iconHeight) / 2, 0);
                    TextRenderer.drawString(requireValues[row], textX + 10 + TextRenderer.stringWidth(requireLabels[row]) + Images.width(1989, 0), requireY + fontHeight * row - requireScrollTop + 5, 0);
                } else {
                    TextRenderer.drawString(requireValues[row], textX + TextRenderer.stringWidth(requireLabels[row]), requireY + fontHeight * row - requireScrollTop + 5, 0);
                }
            }

            TextRenderer.setClip(savedRequireClip[0], savedRequireClip[1], savedRequireClip[2], savedRequireClip[3]);
        }
    }

    /*
     * 拆除选择窗口布局
     */
    private static void layoutRemoveMenu() {
        middleWidth = UiFrame.width - 2 * scaleX;
        int areaHeight = UiFrame.y + UiFrame.height - UiFrame.contentY;
        // 5/7
        employHeight = areaHeight * 5 / 7;
        final int rowHeight = UiFrame.rowHeight(8);
        // This overwrites the shared vertical margin, which drawRemoveMenu then uses.
        scaleY = areaHeight - employHeight - 3 * rowHeight;
        // If the three rows do not fit, the panel shrinks by the shortfall and the gaps become 0.
        if (scaleY < 0) {
            employHeight += scaleY;
            scaleY = 0;
        }

        scaleY /= 5;
        int menuWidth = buttonWidth2;
        int menuHeight = 3 * rowHeight + 3 * scaleY;
        final String style = "removetype";
        ButtonGroups.reset(style, false);
        ButtonStyles.define("removetype_one", 8, 2553, 2553, "", buttonWidth2);
        ButtonStyles.define("removetype_all", 8, 2556, 2556, "", buttonWidth2);
        ButtonStyles.define("removetype_return", 8, 2547, 2547, "", buttonWidth2);
        int created;
        // Buttons are added only when open returns 0. A menu that is already open keeps its
        // existing buttons.
        if ((created = ButtonGroups.open(style, (screenWidth - menuWidth) / 2, UiFrame.contentY + employHeight + 2 * scaleY, menuWidth, menuHeight)) == 0) {
            ButtonGroups.add(style, "removetype_one");
            ButtonGroups.add(style, "removetype_all");
            ButtonGroups.add(style, "removetype_return");
        }
    }

    /*
     * 检查用户在拆除菜单中的选择（单个拆除、全部拆除、返回）
     */
    private static int tickRemoveMenu() {
        String selection;
        // Here only this key has a shortcut, and it jumps to the last button.
        if (Input.isPressed(262144)) {
            UiFrame.consumeKey();
            ButtonGroups.setFocus("removetype", ButtonGroups.size("removetype") - 1);
            Input.clear();
        }

        // Returns 1 after opening a confirm dialog, 0 for return, and -1 otherwise.
        if ((selection = ButtonGroups.update("removetype", 3)).endsWith("2")) {
            final byte choice;
            if ((choice = ButtonGroups.getFocus("removetype")) == 0) {
                // 拆除单个
                openRemoveConfirm(0);
                return 1;
            } else {
                if (choice != 1) {
                    if (choice == 2) {
                        // 返回
                        return 0;
                    }
                } else {
                    // 拆除全部
                    openRemoveConfirm(1);
                    return 1;
                }
            }
        }
        return -1;
    }

    /*
     * 拆除类型选择菜单绘制
     */
    private static void drawRemoveMenu() {
        View.setTitle((short) 2750);
        UiFrame.drawFrame(5, UiFrame.x + scaleX, UiFrame.contentY + scaleY, middleWidth, employHeight);
        ButtonGroups.draw("removetype", true);
        TextRenderer.setColor(16383799);
        TextRenderer.drawString(TextTable.get(821, "di_\u62c6\u9664\u7c7b\u578b", null),
                (screenWidth - TextRenderer.stringWidth(TextTable.get(821, "di_\u62c6\u9664\u7c7b\u578b", null))) / 2, UiFrame.y + scaleY + employHeight / 2, 0);
    }

    /*
     * 拆除确认和道具不足提示窗口布局
     */
    private static void openRemoveConfirm(int removeType) {
        // Remain decides both the confirm action and which text and title are drawn. Callers pass
        // 0 for one building and 1 for all.
        remain = removeType;
        middleWidth = UiFrame.width - 10;
        // The frame leaves room for the bottom button row plus 15 px of margins.
        employHeight = UiFrame.contentHeight - buttonHeight - 15;
        String style = "removesure";
        ButtonGroups.reset("removesure", true);
        ButtonStyles.define("removesure_sure", 8, 2570, 2570, "", buttonWidth);
        ButtonStyles.define("removesure_return", 8, 2547, 2547, "", buttonWidth);
        if (ButtonGroups.open(style) == 0) {
            // 获取底部按钮y坐标
            int buttonY = UiFrame.height + UiFrame.y - 5 - buttonHeight;
            // The buttons sit on the left and right edges, inset 5 px from the frame.
            ButtonGroups.add(style, "removesure_sure", UiFrame.x + 5, buttonY);
            ButtonGroups.add(style, "removesure_return", UiFrame.x + UiFrame.width - 5 - buttonWidth, buttonY);
        }
    }

    /*
     * 拆除确认窗口操作处理
     * 
     * @return 返回结果说明：
     * - 0: 取消并关闭窗口
     * - 1: 打开选择列表
     * - 2: 已发送拆除请求
     * - -1: 无操作
     */
    private static int tickRemoveConfirm() {
        if (Input.isPressed(131072)) {
            // 软键一
            UiFrame.consumeKey();
            // 焦点移到确定按钮
            ButtonGroups.setFocus("removesure", 0);
            Input.clear();
        } else if (Input.isPressed(262144)) {
            // 软键二
            UiFrame.consumeKey();
            // 焦点移到返回按钮
            ButtonGroups.setFocus("removesure", ButtonGroups.size("removesure") - 1);
            Input.clear();
        }

        String selection;
        if ((selection = ButtonGroups.update("removesure", 3)).endsWith("2")) {
            final byte choice;
            if ((choice = ButtonGroups.getFocus("removesure")) == 0) {
                // 确定
                // 单个拆除
                if (remain == 0) {
                    ButtonGroups.reset("removesure", true);
                    // Removing a single building is sent right away, and 2 is returned while the
                    // request is pending.
                    sendFiefMoveSimple(1, targetId, CityData.slotKey(cityIndex, slotIndex), CityData.buildingType(cityIndex, slotIndex));
                    UiFrame.showWaiting(TextTable.get(822, "di_\u8054\u7f51\u5c1d\u8bd5\u62c6\u9664", null));
                    return 2;
                } else {
                    // 全部拆除
                    if (remain == 1) {
                        // Removing everything needs an item. If find(1) returns null the selector
                        // opens. If the item is found but none are held, the dialog switches to
                        // the missing-item prompt instead of sending.
                        short[] unitParams;
                        if ((unitParams = ItemData.find(1)) == null) {
                            openSelector(1, 4621);
                            return 1;
                        }

                        int troopCount;
                        // 拥有所需道具时发起全部拆除
                        if ((troopCount = Inventory.count((long) unitParams[0])) > 0) {
                            ButtonGroups.reset("removesure", true);
                            sendBuildQueueAdd(targetId, CityData.slotId(cityIndex, slotIndex));
                            UiFrame.showWaiting(TextTable.get(823, "di_\u8054\u7f51\u62c6\u9664\u5168\u90e8", null));
                            return 2;
                        }

                        // 道具不足，切换到缺少道具提示
                        remain = 2;
                    } else if (remain == 2) {
                        ButtonGroups.reset("removesure", true);
                        openSelector(1, 4621);
                        return 1;
                    }
                }
            } else {
                // 取消
                if (choice == 1) {
                    ButtonGroups.reset("removesure", true);
                    return 0;
                }
            }
        }

        return -1;
    }

    /*
     * 拆除确认窗口绘制各个部分
     */
    private static void drawRemoveConfirm() {
        if (remain == 0) {
            View.setTitle((short) 2750);
        } else {
            View.setTitle((short) 2764);
        }

        // Remain is used directly as an index here. It must stay 0, 1 or 2, in the same order as
        // these texts.
        String[] texts = new String[]{TextTable.get(824, "di_\u8bf4\u660e\u62c6\u9664", null), TextTable.get(2072, "di_\u786e\u8ba4\u5f7b\u5e95", null),
                TextTable.get(2152, "di_\u7f3a\u5c11\u706b\u836f\u6876", null)};
        UiFrame.drawFrame(5, UiFrame.x + 5, UiFrame.contentY + 5, middleWidth, employHeight);
        TextRenderer.setColor(5242587);
        TextRenderer.drawWrapped(texts[remain], UiFrame.x + 10, UiFrame.contentY + 10, UiFrame.x + 10, UiFrame.contentY + 10, middleWidth - 15, employHeight);
        ButtonGroups.draw("removesure", true);
    }

    /*
     * 取消建设确认窗口布局
     */
    private static void openCancelConfirm(int choice) {
        cancelChoice = (byte) choice;
        middleWidth = UiFrame.width - 10;
        // The sizing matches the remove confirm dialog: the frame height leaves room for the
        // button row.
        employHeight = UiFrame.contentHeight - 15 - buttonHeight;
        String style = "cancelbuild";
        ButtonGroups.reset("cancelbuild", true);
        ButtonStyles.define("cancelbuild_sure", 8, 2570, 2570, "", buttonWidth);
        ButtonStyles.define("cancelbuild_return", 8, 2547, 2547, "", buttonWidth);
        if (ButtonGroups.open(style) == 0) {
            int buttonY = UiFrame.y + UiFrame.height - 5 - buttonHeight;
            ButtonGroups.add(style, "cancelbuild_sure", UiFrame.x + 5, buttonY);
            ButtonGroups.add(style, "cancelbuild_return", UiFrame.x + UiFrame.width - 5 - buttonWidth, buttonY);
        }
    }

    /*
     * 建筑数量变化时重建闲置士兵列表
     */
    private static void updateIdleSoldiers() {
        // The list is rebuilt only when its length differs from the number of slots.
        if (ListViews.size("idlesoldier") == CityData.slots(cityIndex).length) {
            return;
        } else {
            // 获得当前焦点
            int selected = ListViews.getSelected("idlesoldier");
            // The selection and bounds[4] are saved because clearing the list drops them. Both are
            // put back after the rebuild.
            short savedState = ListViews.bounds("idlesoldier")[4];
            // 移除所有元素
            ListViews.clear("idlesoldier");
            // 重新设置
            if (ListViews.open("idlesoldier", new short[] { cityBounds[0], cityBounds[1], (short) (cityBounds[2] - 15), (short) (cityBounds[3] - 5)}) == 0) {
                for (int i = 0; i < CityData.slots(cityIndex).length; i++) {
                    ListViews.add("idlesoldier", 60);
                }
            }

            // A selection past the new end is clamped to the last row. For example, 5 with a new
            // size of 4 becomes 3. A negative selection is passed through unchanged.
            if (selected >= 0 && selected >= ListViews.size("idlesoldier")) {
                ListViews.setSelected("idlesoldier", ListViews.size("idlesoldier") - 1);
            } else {
                ListViews.setSelected("idlesoldier", selected);
            }

            ListViews.bounds("idlesoldier")[4] = savedState;
        }
    }

    /*
     * 重置界面并打开当前选中建筑的列表
     */
    private static void resetBuildView() {
        mode = 5;
        // All button styles and groups are cleared before setupListMode, so the new list builds
        // its own.
        ButtonStyles.clearAll();
        ButtonGroups.clearAll();
        mode = 5;
        soldierView = 6;
        openSoldierDetail(CityData.slots(cityIndex)[idleSelection], 1);
        View.needsRedraw = true;
    }

    /**
     * Static state and drawing for the city garrison panel: an info box, a scrollable garrison list,
     * two side buttons and a bottom button, plus an idle-soldier list. The rects stay null until
     * initLayout has run.
     */

    /**
     * Draws the idle troops of the city at cityIndex as a clipped, scrollable list. Each row shows
     * an icon, the name with its count, and two lines of three stats.
     */
    private static void drawIdleSoldiers() {
        int left = cityBounds[0] + 5;
        short top = cityBounds[1];
        int count;
        if ((count = CityIndex.getItemCount("idlesoldier")) <= 0) {
            Painter.drawFrame(5, left, top, cityBounds[2] - 10, cityBounds[3]);
            Painter.drawText(I18n.translate(2087, "di_封地没兵", null), left + 5, top + 10, 8321219, 0, 0);
        } else {
            CityIndex.drawScrollBar("idlesoldier", cityBounds[0] + cityBounds[2] - 5, cityBounds[1] + 5, CityIndex.getMetrics("idlesoldier")[3]);
            // The height in metrics slot 5 is shared equally between the rows, less 3 px of gap.
            // For example, 300 over 4 rows gives 72.
            int rowHeight = CityIndex.getMetrics("idlesoldier")[5] / count - 3;
            int rowWidth = CityIndex.getMetrics("idlesoldier")[2];
            int scrollY = CityIndex.getMetrics("idlesoldier")[4];
            int[] savedClip = ConfigLoader.getClip();
            ConfigLoader.setClip(left - 5, top - 3, cityBounds[2], cityBounds[3] - 5);
            int listTop = top - scrollY;

            for (int row = 0; row < count; ++row) {
                int rowY;
                // rowY is list-relative, so scrollY is taken off before testing. Only rows at
                // least partly inside the visible body height are drawn.
                if ((rowY = CityIndex.getItemY("idlesoldier", row)) - scrollY < cityBounds[3] - 5 && rowY - scrollY + rowHeight > 0) {
                    Painter.drawFrame(5, left, listTop + rowY, rowWidth, rowHeight);
                    if (row == idleSelection && focusState == 1) {
                        Painter.drawFrame(3, left - 2, listTop - 3 + rowY, rowWidth + 4, rowHeight + 6);
                    }

                    byte troopType;
                    short icon;
                    // getIdleTroops must hold at least count entries for this city, or the lookup
                    // fails.
                    int iconHeight = Fonts.getImageHeight(icon = Painter.getIconImage(TroopDefs.getIconId(troopType = BuildingData.getIdleTroops(cityIndex)[row]), 0), 0);
                    int iconWidth = Fonts.getImageWidth(icon, 0);
                    Fonts.drawImage(icon, left + 5, listTop + (rowHeight - iconHeight) / 2 + rowY, 0);
                    Painter.drawString(new StringBuffer().append(TroopDefs.getName(troopType)).append("(").append(I18n.translate(349, "di_数量", null)).append(BuildingData.getTroopCount(cityIndex, troopType)).append(")").toString(), left + iconWidth + 10, listTop + rowY, 0, 13421772);
                    int attack = TroopDefs.getAttack(troopType);
                    int defense = TroopDefs.getDefense(troopType);
                    int health = TroopDefs.getHealth(troopType);
                    int speed = TroopDefs.getSpeed(troopType);
                    int range = TroopDefs.moveSpeed(troopType);
                    int capacity = TroopDefs.population(troopType);
                    int statX = left + 10 + iconWidth;
                    int statY = listTop + 20 + rowY;
                    int statIconWidth = Fonts.getImageWidth(2007, 0);
                    int statIconHeight = Fonts.getImageHeight(2007, 0);
                    // Each stat column is one icon plus the width of "100", so values of up to
                    // three digits don't run into the next icon.
                    int numberWidth = ConfigLoader.stringWidth("100");
                    // stat icons are centred on the text line
                    int iconY = (fontHeight2 - statIconHeight) / 2 + statY;
                    Fonts.drawImage(2009, statX, iconY, 0);
                    Painter.drawString(new StringBuffer().append(attack).append("").toString(), statX + statIconWidth, statY, 0, 3328089);
                    Fonts.drawImage(2016, statX + statIconWidth + numberWidth, iconY, 0);
                    Painter.drawString(new StringBuffer().append(defense).append("").toString(), statX + 2 * statIconWidth + numberWidth, statY, 0, 3328089);
                    Fonts.drawImage(2007, statX + 2 * (statIconWidth + numberWidth), iconY, 0);
                    Painter.drawString(new StringBuffer().append(health).append("").toString(), statX + 3 * statIconWidth + 2 * numberWidth, statY, 0, 3328089);
                    // The second stat line sits 16 px below the first. Its text uses statY + 16 to
                    // match.
                    iconY += 16;
                    Fonts.drawImage(2011, statX, iconY, 0);
                    Painter.drawString(new StringBuffer().append(speed).append("").toString(), statX + statIconWidth, statY + 16, 0, 3328089);
                    Fonts.drawImage(2015, statX + statIconWidth + numberWidth, iconY, 0);
                    Painter.drawString(new StringBuffer().append(range).append("").toString(), statX + 2 * statIconWidth + numberWidth, statY + 16, 0, 3328089);
                    Fonts.drawImage(2008, statX + 2 * (statIconWidth + numberWidth), iconY, 0);
                    Painter.drawString(new StringBuffer().append(capacity).append("").toString(), statX + 3 * statIconWidth + 2 * numberWidth, statY + 16, 0, 3328089);
                }
            }

            // Restores the caller's clip so later drawing isn't confined to the list.
            ConfigLoader.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
        }
    }

    /**
     * Must run before handleInput or either draw method. source is kept as BattleReset.sourceType,
     * and 0 or 1 picks the branches used throughout.
     */
    static void initLayout(int source) {
        BattleReset.sourceType = (byte) source;
        short[] panelSize;
        short panelWidth = (panelSize = DialogManager.getPanelSize())[0];
        short panelHeight = panelSize[1];
        panelRect2 = new short[]{(short) ((screenWidth - panelWidth) / 2), (short) ((screenHeight - panelHeight) / 2), (short) panelWidth, (short) panelHeight};
        // The inner area is inset 10 px on each side and 35 px top and bottom.
        innerRect = new short[]{(short) (panelRect2[0] + 10), (short) (panelRect2[1] + 35), (short) (panelRect2[2] - 20), (short) (panelRect2[3] - 70)};
        containerWidth2 = (cityBounds = new short[]{(short) (innerRect[0] + 5), (short) (innerRect[1] + headerHeight + 5), (short) (innerRect[2] - 10), (short) (innerRect[3] - headerHeight - 10)})[2] - 10;
        // The info box is two text lines with 3 px of padding each. innerGap has the same height
        // so drawGarrison can step past the box.
        innerGap = containerHeight2 = 2 * (ConfigLoader.getFontHeight() + 3);
        int buttonHeight = Painter.getButtonHeight(8);
        // The list gets whatever body height is left after two button heights, the info box and 15
        // px of spacing.
        listHeight2 = cityBounds[3] - buttonHeight * 2 - containerHeight2 - 15;
        CityIndex.reset("garrison");
        // The list top is two title rows plus the info box plus 12 px. The clip in drawGarrison
        // uses the same offset, so the two must change together.
        short[] listRect = new short[]{(short) (cityBounds[0] + 5), (short) (cityBounds[1] + 2 * rowHeight2 + containerHeight2 + 5 + 5 + 2), (short) (containerWidth2 - 15), (short) listHeight2};
        rowAreaHeight = 60;
        // Rows are added only when create returns 0, data has arrived and the viewer may see the
        // garrison. Every row is 60 px high.
        if (CityIndex.create("garrison", listRect) == 0 && cachedList != null && (GameState.findCardIndex() != 5 || BuildingData.isOwnedCity(targetId))) {
            for (int row = 0; row < cachedList.length; ++row) {
                CityIndex.addItem("garrison", rowAreaHeight);
            }
        }

        int smallButtonHeight = Painter.getButtonHeight(8);
        // At a 240 px wide screen this button is 40 + 2 * 5 = 50 px wide, right-aligned 5 px
        // inside the body.
        upperButtonRect = new int[]{cityBounds[0] + cityBounds[2] - (40 + 2 * scaleX) - 5, cityBounds[1] + 5, 40 + 2 * scaleX, smallButtonHeight};
        lowerButtonRect = new int[]{cityBounds[0] + cityBounds[2] - (50 + 2 * scaleX) - 5, cityBounds[1] + containerHeight2 + buttonHeight + 10, 50 + 2 * scaleX, smallButtonHeight};
        int bottomWidth = 50 + 2 * scaleX;
        // Keyboard focus returns to the upper button on every layout.
        bottomTabHover = 0;
        bottomButtonRect = new int[]{innerRect[0] + (innerRect[2] - bottomWidth) / 2, innerRect[1] + innerRect[3] + 3, bottomWidth, buttonHeight};
    }

    /**
     * Focus values: 0 upper button, 1 lower button, 2 garrison list, 3 bottom button. Returns 1
     * for a touched button or row, 2 for moving up past the upper button, 3 for moving down past
     * the bottom button, and 0 otherwise.
     */
    static int handleGarrisonInput() {
        int confirm = 0;
        if (Input.isTouched(1, upperButtonRect[0], upperButtonRect[1], upperButtonRect[2], upperButtonRect[3])) {
            bottomTabHover = 0;
            Painter.playClick();
            Input.consume();
            return 1;
        } else if (Input.isTouched(1, lowerButtonRect[0], lowerButtonRect[1], lowerButtonRect[2], lowerButtonRect[3])) {
            bottomTabHover = 1;
            Painter.playClick();
            Input.consume();
            return 1;
        } else {
            if (Input.isTouched(1, bottomButtonRect[0], bottomButtonRect[1], bottomButtonRect[2], bottomButtonRect[3])) {
                if (GameStateMachine.getState() == 12) {
                }
            } else if (bottomTabHover != 2) {
                if (Input.isKeyPressed(2)) {
                    Input.consume();
                    // Moving down skips the list when it has no rows, going straight from 1 to 3.
                    if (++bottomTabHover == 2 && CityIndex.getItemCount("garrison") == 0) {
                        bottomTabHover = 3;
                    } else if (bottomTabHover == 4) {
                        return 3;
                    }
                } else if (Input.isKeyPressed(1)) {
                    Input.consume();
                    if (bottomTabHover > 0) {
                        --bottomTabHover;
                        // Moving up skips an empty list in the same way, going from 3 to 1.
                        if (bottomTabHover == 2 && CityIndex.getItemCount("garrison") == 0) {
                            --bottomTabHover;
                        }
                    } else if (bottomTabHover == 0) {
                        return 2;
                    }
                } else if (Input.isKeyPressed(65536)) {
                    Input.consume();
                    confirm = 1;
                }
            }

            if (CityIndex.getItemCount("garrison") > 0) {
                // the list reports a confirmed row as index + 10000 and a touched row as -(index + 100)
                if ((selectedGarrison = CityIndex.pollSelection("garrison", 3)) == -1) {
                    // -1 means focus left the top of the list.
                    bottomTabHover = 1;
                } else if (selectedGarrison == CityIndex.getItemCount("garrison")) {
                    // A result equal to the row count means focus left the bottom of the list.
                    bottomTabHover = 3;
                } else if (selectedGarrison >= 10000) {
                    selectedGarrison -= 10000;
                    bottomTabHover = 2;
                    handleConfirm();
                } else if (selectedGarrison <= -100) {
                    selectedGarrison = -selectedGarrison - 100;
                    bottomTabHover = 2;
                    // A touch only selects the row and returns without confirming it.
                    return 1;
                }
            }

            if (confirm != 0) {
                // The flag is set only on the key path, before handleConfirm runs.
                DialogManager.needsRedraw = true;
                handleConfirm();
            }

            return 0;
        }
    }

    /**
     * Acts on the focused control: 0 opens the city screen, 1 enters list mode, 2 opens the expel
     * menu for the selected garrison row. Card index 5 is shown hint 827 unless sourceType is 0
     * and the target is an owned city.
     */
    static void handleConfirm() {
        if (BattleReset.sourceType == 1 && GameState.findCardIndex() == 5) {
            Painter.showToast(I18n.translate(827, "di_提示游民操作", null));
        } else if (BattleReset.sourceType == 1 || GameState.findCardIndex() != 5 || BuildingData.isOwnedCity(targetId)) {
            if (bottomTabHover == 0) {
                if (BattleReset.sourceType == 0) {
                    mode = 6;
                    BattleReset.selectCity(targetId);
                    BattleReset.openScreen(null, 6, targetId, BuildingData.getCityName(BuildingData.indexOf(targetId)));
                } else {
                    PanelReset.returnState = PanelReset.currentState;
                    if (!BattleReset.isActive(BattleReset.activeTarget)) {
                        BattleReset.activate();
                    }

                    BattleReset.openScreen(null, 5, PanelReset.cityId, ShopLoader.getName(PanelReset.cityId));
                }

                actionCode = 0;
            } else if (bottomTabHover == 1) {
                int officeLevel = ShopLoader.getOfficeLevel(PanelReset.cityId);
                int requiredRank;
                // office level mapped to the rank needed to manage it
                switch (officeLevel) {
                    case 2:
                    case 3:
                        requiredRank = 2;
                        break;
                    case 4:
                    case 5:
                        requiredRank = 3;
                        break;
                    case 6:
                    case 7:
                        requiredRank = 4;
                        break;
                    case 8:
                        requiredRank = 5;
                        break;
                    default:
                        // Office levels outside 2 to 8 need a rank equal to the level itself.
                        requiredRank = officeLevel;
                }

                // Indexed by findCardIndex, which must lie in 0..5. Index 0 gives rank 5 and index
                // 5 gives rank 0. For example, card index 2 has rank 3, so office level 6, which
                // needs 4, is refused unless the player owns the city.
                byte[] rankLevels = new byte[]{5, 4, 3, 2, 1, 0};
                // Refuses only when sourceType is 1, the card index isn't 5, the player isn't the
                // owner and the rank is too low.
                if ((BattleReset.sourceType != 1 || GameState.findCardIndex() != 5) && !GameState.getNickname().equals(ShopLoader.getOwnerName(PanelReset.cityId)) && rankLevels[GameState.findCardIndex()] < requiredRank && BattleReset.sourceType == 1 && GameState.findCardIndex() != 5) {
                    Painter.showToast(I18n.translate(828, "di_提示官职太低", null));
                } else if (cachedList != null) {
                    if (BattleReset.sourceType == 0) {
                        mode = 6;
                    } else {
                        PanelReset.returnState = PanelReset.currentState;
                    }

                    actionCode = 4;
                    setupListMode(3, 0);
                }
            } else if (bottomTabHover == 2) {
                // Rows past the end of fiefEndTimes, or with an end time of -1, do nothing.
                if (fiefEndTimes == null || selectedGarrison >= fiefEndTimes.length || fiefEndTimes[selectedGarrison] == -1L) {
                    return;
                }

                if (BattleReset.sourceType == 1 && GameState.findCardIndex() == 5) {
                    return;
                }
                int officeLevel = ShopLoader.getOfficeLevel(PanelReset.cityId);
                int requiredRank;
                switch (officeLevel) {
                    case 2:
                    case 3:
                        requiredRank = 2;
                        break;
                    case 4:
                    case 5:
                        requiredRank = 3;
                        break;
                    case 6:
                    case 7:
                        requiredRank = 4;
                        break;
                    case 8:
                        requiredRank = 5;
                        break;
                    default:
                        requiredRank = officeLevel;
                }
                byte[] rankLevels = {5, 4, 3, 2, 1, 0};
                if (!GameState.getNickname().equals(ShopLoader.getOwnerName(PanelReset.cityId)) && rankLevels[GameState.findCardIndex()] < requiredRank && BattleReset.sourceType == 1 && GameState.findCardIndex() != 5) {
                    return;
                }
                if (BattleReset.sourceType == 0) {
                    mode = 6;
                } else {
                    PanelReset.returnState = PanelReset.currentState;
                }

                actionCode = 10;
                // With no target, the first city id is taken and GeneralPanel is pointed at it. An
                // empty list or an id of 0 or less stops here.
                if (targetId == -1L) {
                    if (BuildingData.getCityIds() == null || BuildingData.getCityIds().length == 0) {
                        return;
                    }

                    if ((targetId = BuildingData.getFiefId(0)) <= 0L) {
                        return;
                    }
                    cityIndex = BuildingData.indexOf(targetId);

                    GeneralPanel.lastTick = targetId;
                    GeneralPanel.selectedIndex = cityIndex;
                } else {
                    cityIndex = BuildingData.indexOf(targetId);
                }

                // indexOf gives -1 when the id isn't known.
                if (cityIndex == -1) {
                    return;
                }

                cityName = BuildingData.getCityName(cityIndex);
                // Only fiefEndTimes bounds are checked above, so cachedList must be at least as
                // long.
                openExpelMenu(cachedList[selectedGarrison], fiefEndTimes[selectedGarrison], 0);
            }
        } else {
            Painter.showToast(I18n.translate(827, "di_提示游民操作", null));
        }
    }

    /**
     * Draws the info box, the garrison list and the two side buttons. Access rules match
     * handleConfirm, so a viewer who may not act also sees a hint instead of the data.
     */
    static void drawGarrison() {
        int top = cityBounds[1] + 5;
        int left = cityBounds[0] + 5;
        // Focus is read from whichever panel opened this one.
        boolean focused = BattleReset.sourceType == 0 ? focusState == 1 : PanelReset.focusState == 1;
        int titleHeight = Painter.getButtonHeight(8);
        int labelHeight = Fonts.getImageHeight(2481, 0);
        Fonts.drawImage(2481, left, top + titleHeight - labelHeight, 0);
        Painter.drawFrame(5, left, top += titleHeight, containerWidth2, containerHeight2);
        if (BattleReset.sourceType == 1 && GameState.findCardIndex() == 5) {
            Painter.drawString(I18n.translate(829, "di_提示游民查看", null), left + 5, top + (containerHeight2 - ConfigLoader.getFontHeight()) / 2, 0, 6280918);
        } else if (GameState.findCardIndex() != 5 || BattleReset.sourceType == 1 || BuildingData.isOwnedCity(targetId)) {
            Painter.drawString(new StringBuffer().append(I18n.translate(2195, "di_驻防部队", null)).append("：").append(cityFood).append("/").append(cityPopulation).toString(), left + 5, top + 3, 0, 6280918);
            Painter.drawString(new StringBuffer().append(I18n.translate(830, "di_士兵人数", null)).append(cityTroops).toString(), left + 5, top + ConfigLoader.getFontHeight() + 6, 0, 6280918);
        } else {
            Painter.drawString(I18n.translate(829, "di_提示游民查看", null), left + 5, top + (containerHeight2 - ConfigLoader.getFontHeight()) / 2, 0, 6280918);
        }

        // Steps past the info box to the list title.
        Fonts.drawImage(2482, left, (top += innerGap + 5) + titleHeight - labelHeight, 0);
        int listTop = top + titleHeight + 2;
        int officeLevel = ShopLoader.getOfficeLevel(PanelReset.cityId);
        int requiredRank;
        // office level mapped to the rank needed to view its garrison
        switch (officeLevel) {
            case 2:
            case 3:
                requiredRank = 2;
                break;
            case 4:
            case 5:
                requiredRank = 3;
                break;
            case 6:
            case 7:
                requiredRank = 4;
                break;
            case 8:
                requiredRank = 5;
                break;
            default:
                requiredRank = officeLevel;
        }

        byte[] rankLevels = new byte[]{5, 4, 3, 2, 1, 0};
        if (BattleReset.sourceType == 1 && GameState.findCardIndex() == 5) {
            Painter.drawFrame(5, left, listTop, containerWidth2, listHeight2);
            Painter.drawString(I18n.translate(829, "di_提示游民查看", null), left + 5, listTop + 3, 0, 6280918);
        } else if (GameState.findCardIndex() != 5 || BattleReset.sourceType == 1 || BuildingData.isOwnedCity(targetId)) {
            if (!GameState.getNickname().equals(ShopLoader.getOwnerName(PanelReset.cityId)) && rankLevels[GameState.findCardIndex()] < requiredRank && GameState.findCardIndex() != 5 && BattleReset.sourceType == 1) {
                Painter.drawFrame(5, left, listTop, containerWidth2, listHeight2);
                Painter.drawString(I18n.translate(828, "di_提示官职太低", null), left + 5, listTop + 3, 0, 6280918);
            } else {
                Painter.drawFrame(5, left, listTop, containerWidth2, listHeight2);
                int[] savedClip = ConfigLoader.getClip();
                // The same top as listRect in initLayout, started 3 px higher so the highlight
                // frame above a row isn't cut off.
                ConfigLoader.setClip(cityBounds[0], cityBounds[1] + 2 * rowHeight2 + containerHeight2 + 5 + 5 + 2 - 3, cityBounds[2], listHeight2 + 3);
                CityIndex.drawScrollBar("garrison", left + containerWidth2 - 2, listTop, listHeight2);
                int rowWidth = containerWidth2 - 5;
                short rowHeight = rowAreaHeight;
                if (cachedList == null) {
                    Painter.drawFrame(5, left, listTop, containerWidth2, listHeight2);
                    Painter.drawString(I18n.translate(53, "di_联网数据请求", null), left + 5, listTop + 5, 0, 8321219);
                } else if (cachedList.length == 0) {
                    Painter.drawFrame(5, left, listTop, containerWidth2, listHeight2);
                    Painter.drawString(I18n.translate(831, "di_无驻防将", null), left + 5, listTop + 5, 0, 8321219);
                } else {
                    // Stops at the smaller of cityCounts and the list's row count. The other
                    // parallel arrays must be at least that long.
                    for (int row = 0; row < (cityCounts.length >= CityIndex.getItemCount("garrison") ? CityIndex.getItemCount("garrison") : cityCounts.length); ++row) {
                        int rowY = CityIndex.getItemY("garrison", row);
                        short scrollY = CityIndex.getMetrics("garrison")[4];
                        if (rowY - CityIndex.getMetrics("garrison")[4] < listHeight2 + 3 && rowY - CityIndex.getMetrics("garrison")[4] + rowHeight > 0) {
                            Painter.drawFrame(5, left, listTop + rowY - scrollY, rowWidth, rowHeight);
                            boolean highlighted = row == selectedGarrison && bottomTabHover == 2 && focused;
                            short icon;
                            int iconWidth = Fonts.getImageWidth(icon = Painter.getIconImage(cityCounts[row], 0), 0);
                            Fonts.drawImage(icon, left + 5, listTop + rowY + 5 - scrollY, 0);
                            Painter.drawString(garrisonNames[row], left + 5 + scaleX + iconWidth, listTop + rowY - scrollY, 0, highlighted ? 8321219 : DialogManager.textColors[2]);
                            Painter.drawString(new StringBuffer().append("(").append(I18n.translate(32, "res_将领等级", new String[][]{{"等级", new StringBuffer().append(garrisonTypes[row]).append("").toString()}})).append(")").toString(), left + 5 + 2 * scaleX + iconWidth + ConfigLoader.stringWidth(garrisonNames[row]), listTop + rowY - scrollY, 0, highlighted ? 16383799 : DialogManager.textColors[2]);
                            Painter.drawString(new StringBuffer().append(I18n.translate(31, "di_带兵", null)).append(TroopDefs.getName(garrisonStates[row])).append(fiefLevels[row]).toString(), left + 5 + scaleX + iconWidth, listTop + rowY + 20 - scrollY, 0, highlighted ? 6280918 : DialogManager.textColors[2]);
                            Object tag = null;
                            String ownerText;
                            // Only in state 12 are mercenary rows labelled with the owner's name
                            // instead of the commander.
                            if (GameStateMachine.getState() == 12) {
                                if (garrisonMarks[row] == 1) {
                                    ownerText = new StringBuffer().append(garrisonOwners[row]).append(I18n.translate(2588, "di_的佣兵部队", null)).toString();
                                } else {
                                    ownerText = new StringBuffer().append(I18n.translate(1969, "di_标题君主", null)).append("：").append(commanderNames[row]).toString();
                                }
                            } else {
                                ownerText = new StringBuffer().append(I18n.translate(1969, "di_标题君主", null)).append("：").append(commanderNames[row]).toString();
                            }

                            Painter.drawString(ownerText, left + 5 + scaleX + iconWidth, listTop + rowY + 40 - scrollY, 0, highlighted ? 16383799 : DialogManager.textColors[2]);
                            // The highlight frame is drawn last so it lies over the row's text.
                            if (highlighted) {
                                Painter.drawFrame(3, left - 2, listTop + rowY - 3 - scrollY, rowWidth + 4, rowHeight + 6);
                            }
                        }
                    }
                }

                ConfigLoader.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
            }
        } else {
            Painter.drawFrame(5, left, listTop, containerWidth2, listHeight2);
            Painter.drawString(I18n.translate(829, "di_提示游民查看", null), left + 5, listTop + 3, 0, 6280918);
        }

        Painter.drawButton(upperButtonRect[0], upperButtonRect[1], 8, upperButtonRect[2], 2544, bottomTabHover == 0 && focused);
        Painter.drawButton(lowerButtonRect[0], lowerButtonRect[1], 8, lowerButtonRect[2], 2581, bottomTabHover == 1 && focused);
    }

// Returns 0 when the screen is to be left, -1 otherwise.
private static int handleCommand()
{
    // Only mode 0 takes commands; every other activeMode value falls through to -1, so input is
    // ignored until something sets activeMode back to 0.
    if(activeMode == 0)
    {
        if(currentSlot == 0)
        {
            if(employCursor == 0)
            {
                if(currentSlot == 0)
                {
                    if(actionType2 == 0)
                    {
                        // Decrements and floors at 0, so the index never goes negative.
                        if(--employSelectedSub <= 0)
                            employSelectedSub = 0;
                    } else
                    if(actionType2 == 2)
                    {
                        if(employLevelTable[employSelected] > Player.level())
                        {
                            Painter.showMessage(I18n.translate(2571, " di_\u541b\u4e3b\u7b49\u7ea7\u4e0d\u8db3", null));
                            return -1;
                        }
                        if(gridNames == null || gridNames[employSelected] == null || employSelectedSub >= gridNames[employSelected].length)
                            return -1;
                        Painter.showConfirm(I18n.translate(2572, "re_\u96c7\u4f63\u82b1\u8d39\u767d\u94f6", new String[][] {
                            {
                                "\u5c06\u9886\u540d", gridNames[employSelected][employSelectedSub][0]
                            }, {
                                "\u6570\u91cf", (new StringBuffer()).append(fiefTimes[employSelected]).append("").toString()
                            }
                        }), 0);
                        // Set after the confirm is shown, so from here on handleCommand ignores
                        // commands until activeMode is 0 again.
                        activeMode = employStateFour;
                    } else
                    if(actionType2 == 1)
                    {
                        employSelectedSub++;
                        if(gridB != null && gridB[employSelected] != null && gridB[employSelected].length > 0)
                        {
                            if(employSelectedSub >= gridB[employSelected].length)
                                employSelectedSub = (byte)(gridB[employSelected].length - 1);
                        } else
                        {
                            employSelectedSub = 0;
                        }
                    }
                } else
                if(currentSlot == 1)
                {
                }
            } else
            if(employCursor == 1)
            {
                // Entry 15 is shown if cached; otherwise it is requested and a waiting message
                // shown, and activeMode stays 0, so the command has to be given again once the
                // entry is there.
                if(DialogManager.dialogs != null && DialogManager.dialogs[15] != null)
                {
                    activeMode = employStateOne;
                    DialogManager.show(DialogManager.dialogs[15], (short)2659, null, 0);
                } else
                {
                    DialogManager.open((byte)15);
                    Painter.showWaiting(I18n.translate(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null));
                }
            } else
            if(employCursor == 2)
            {
                activeMode = employStateTwo;
                initChooseList();
            } else
            {
                if(employCursor == 3)
                    return 0;
                if(employCursor == 4)
                {
                    // The refresh cost is checked against current silver before anything is sent;
                    // the server can still reply errNoSilver.
                    if(sceneCounts[employSelected] > TimerSettings.getSilver())
                    {
                        Painter.showMessage(I18n.translate(876, "di_\u63d0\u793a\u767d\u94f6\u4e0d\u8db3", null));
                        return -1;
                    }
                    activeMode = employStateThree;
                    Painter.showConfirm(I18n.translate(2573, "re_\u63d0\u793a\u82b1\u8d39\u767d\u94f6\u5237\u65b0", new String[][] {
                        {
                            "\u6570\u91cf", (new StringBuffer()).append(sceneCounts[employSelected]).append("").toString()
                        }
                    }), 0);
                }
            }
        } else
        if(currentSlot == 1)
        {
            if(commandSelect == 0)
            {
                if(employTimeCost != null && employTimeCost.length > 0)
                {
                    // hiredCursor stays within 0 to length - 1, and an empty or null hired list
                    // pins it to 0.
                    if(--hiredCursor < 0)
                        hiredCursor = 0;
                } else
                {
                    hiredCursor = 0;
                }
            } else
            if(commandSelect == 1)
            {
                if(employTimeCost != null && employTimeCost.length > 0)
                {
                    if(++hiredCursor >= employTimeCost.length)
                        hiredCursor = (short)(employTimeCost.length - 1);
                } else
                {
                    hiredCursor = 0;
                }
            } else
            if(commandSelect == 2)
            {
                // Dismissal is offered only when at least one hired entry exists.
                if(employTimeCost != null && employTimeCost.length > 0)
                {
                    activeMode = employStateFive;
                    Painter.showConfirm(I18n.translate(2574, "re_\u63d0\u793a\u89e3\u96c7\u96c7\u4f63\u7684\u5c06\u9886", new String[][] {
                        {
                            "\u5c06\u9886\u540d", lordNames[hiredCursor][0]
                        }
                    }), 0);
                }
            } else
            if(commandSelect == 3)
                return 0;
        }
    }
    return -1;
}

private static void initChooseList()
{
    String listName = "ChooseEMLV";
    ListViews.reset("ChooseEMLV");
    short dialogWidth = DialogManager.getPanelSize()[0];
    short dialogHeight = DialogManager.getPanelSize()[1];
    int itemHeight = ConfigLoader.fontHeight() + 10;
    int barHeight = Painter.getButtonHeight(8);
    // The list sits 5 px inside the centered dialog on every side, e.g. screen width 240 and
    // dialog width 200 give x = 25 and width 190.
    ListViews.setBounds(listName, new short[] {
        (short)((ScreenUtil.getWidth() - dialogWidth) / 2 + 5), (short)((ScreenUtil.getHeight() - dialogHeight) / 2 + 5), (short)(dialogWidth - 10), (short)(dialogHeight - 10)
    });
    if(employCostTable != null && employCostTable.length > 0)
    {
        // One list row per level entry, each font height + 10 px tall.
        for(int index = 0; index < employCostTable.length; index++)
            ListViews.addItem(listName, itemHeight);

    }
    employListIndex = 0;
    ListViews.select(listName, employListIndex);
    chooseFocus = 0;
    // The confirm button is centered just below the dialog; with scaleX = 5 (screen width 240) it
    // is 50 px wide.
    chooseRect = (new short[] {
        (short)((ScreenUtil.getWidth() - 40 - 2 * scaleX) / 2), (short)((ScreenUtil.getHeight() + dialogHeight) / 2), (short)(40 + 2 * scaleX), (short)barHeight
    });
}

private static void drawChooseList()
{
    Painter.drawTitle(Painter.contentX, Painter.contentY, 9, Painter.contentWidth, "", false);
    Painter.drawFrame(4, Painter.contentX, Painter.contentY + Painter.getButtonHeight(9), Painter.contentWidth, Painter.contentHeight - Painter.getButtonHeight(9));
    String listName = "ChooseEMLV";
    short bounds[] = ListViews.getBounds("ChooseEMLV");
    if(ListViews.getItemCount(listName) > 0 && employCostTable != null && employCostTable.length > 0)
    {
        ListViews.drawScrollBar(listName, bounds[0] + bounds[2], bounds[1], bounds[3]);
        // Each row takes an equal share of the list's bounds[5] value, minus a 3 px gap.
        int rowHeight = bounds[5] / ListViews.getItemCount(listName) - 3;
        short scrollOffset = bounds[4];
        short x = bounds[0];
        short y = bounds[1];
        short width = bounds[2];
        // The current clip is saved and restored at the end, so rows scrolled outside the list
        // bounds are cut off without affecting later drawing.
        int clip[] = ConfigLoader.getClip();
        ConfigLoader.setClip(bounds[0], bounds[1], bounds[2], bounds[3]);
        ConfigLoader.setColor(6280918);
        for(int index = 0; index < employCostTable.length; index++)
        {
            int offset = ListViews.getItemOffset(listName, index);
            boolean selected = ListViews.getSelected(listName) == index && chooseFocus == 0;
            Painter.drawFrame(5, x, (y + offset) - scrollOffset, width, rowHeight);
            String text = I18n.translate(2575, "re_\u63d0\u793a\u96c7\u4f63\u6d88\u8017", new String[][] {
                {
                    "\u7b49\u7ea7", (new StringBuffer()).append(sceneOffsets[index]).append("").toString()
                }, {
                    "\u6570\u91cf", (new StringBuffer()).append(fiefTimes[index]).append("").toString()
                }
            });
            // Entries above the player's level show the required level instead of their cost text.
            if(employLevelTable[index] > Player.level())
                text = I18n.translate(2576, "re_\u63d0\u793a\u96c7\u4f63\u5f00\u653e\u7b49\u7ea7", new String[][] {
                    {
                        "\u7b49\u7ea7", (new StringBuffer()).append(employLevelTable[index]).append("").toString()
                    }
                });
            ConfigLoader.drawString(text, x + (width - ConfigLoader.stringWidth(text)) / 2, ((y + offset) - scrollOffset) + (rowHeight - ConfigLoader.fontHeight()) / 2, 0);
            // The selection frame is drawn 3 px outside the row and only while focus is on the
            // list (chooseFocus 0); focus 1 highlights the button instead.
            if(selected)
                Painter.drawFrame(3, x - 3, (y + offset) - scrollOffset - 3, width + 6, rowHeight + 6);
        }

        ConfigLoader.setClip(clip[0], clip[1], clip[2], clip[3]);
    }
    Painter.drawButton(chooseRect[0], chooseRect[1], 8, chooseRect[2], 2547, chooseFocus == 1);
}

/**
 * Sends message 25170 with an 18-byte body: action byte, slot byte, then two longs. busy is set
 * before sending and cleared only in onHireResult.
 */
private static void requestEmployControl(byte action, byte slot, long firstId, long secondId)
{
    busy = true;
    byte output[] = null;
    String key = "reqEmplyCtrl";
    BinaryStore.createWriter("reqEmplyCtrl");
    BinaryStore.writeByte2(key, action);
    BinaryStore.writeByte2(key, slot);
    BinaryStore.writeLong2(key, firstId);
    BinaryStore.writeLong2(key, secondId);
    output = BinaryStore.toByteArray(key);
    BinaryStore.closeWriter(key);
    NetSender.send((short)25170, output);
    // A waiting message is shown only for action 0, employActionA or employActionB; any other
    // action sends without one.
    if(action == 0)
    {
        Painter.showWaiting(I18n.translate(2577, "di_\u6b63\u5728\u5237\u65b0\u4f63\u5175\u90e8\u961f", null));
        return;
    }
    if(action == employActionA)
    {
        Painter.showWaiting(I18n.translate(2578, "di_\u6b63\u5728\u96c7\u4f63\u4f63\u5175\u90e8\u961f", null));
        return;
    }
    if(action == employActionB)
        Painter.showWaiting(I18n.translate(2579, "di_\u6b63\u5728\u89e3\u96c7\u4f63\u5175\u90e8\u961f", null));
}

/**
 * Sends message 25168 with the 8-byte id as its only field.
 */
static void requestEmployInfo(long id)
{
    busy = true;
    byte output[] = null;
    String key = "reqEmplyInfo";
    BinaryStore.createWriter("reqEmplyInfo");
    BinaryStore.writeLong2(key, id);
    output = BinaryStore.toByteArray(key);
    BinaryStore.closeWriter(key);
    NetSender.send((short)25168, output);
    Painter.showWaiting(I18n.translate(55, "di_\u8054\u7f51\u83b7\u53d6\u4fe1\u606f", null));
}

public static void onHireResult(String context)
{
    Painter.setWaiting(false);
    byte result = BinaryStore.readByte2(context);
    // Negative result codes are errors, each mapped to one message; only 0 carries data, and any
    // other value parses nothing.
    if(result == errOther)
        Painter.showMessage(I18n.translate(314, "di_\u63d0\u793a\u5176\u4ed6\u9519\u8bef", null));
    else
    if(result == errNoSilver)
        Painter.showMessage(I18n.translate(876, "di_\u63d0\u793a\u767d\u94f6\u4e0d\u8db3", null));
    else
    if(result == errNoGold)
        Painter.showMessage(I18n.translate(2098, "di_\u9ec4\u91d1\u4e0d\u8db3", null));
    else
    if(result == errSealed)
        Painter.showMessage(I18n.translate(2580, "di_\u5c01\u5730\u9519\u8bef", null));
    else
    if(result == errNoGarrisonSlot)
        Painter.showMessage(I18n.translate(2581, "di_\u9a7b\u9632\u7a7a\u4f4d\u4e0d\u8db3", null));
    else
    if(result == errNoTroops)
        Painter.showMessage(I18n.translate(2582, "di_\u4f63\u5175\u4e0d\u5b58\u5728", null));
    else
    if(result == errLordLevel)
        Painter.showMessage(I18n.translate(2571, " di_\u541b\u4e3b\u7b49\u7ea7\u4e0d\u8db3", null));
    else
    if(result == errInBattle)
        Painter.showMessage(I18n.translate(2583, "di_\u4f63\u5175\u6218\u6597\u4e2d\u4e0d\u53ef\u89e3\u96c7", null));
    else
    if(result == errorNotOpen)
        Painter.showMessage(I18n.translate(68, "di_\u63d0\u793a\u672a\u5f00\u653e", null));
    else
    if(result == 0)
    {
        // The success reply is read strictly in this order: action type, silver, gold, then per
        // level its fields and teams, then per team its members, then one skipped long, then the
        // hired list. Any change to the reply layout must be mirrored here field for field, or
        // every later read is misaligned.
        byte actionType = BinaryStore.readByte2(context);
        TimerSettings.setSilver(BinaryStore.readLong2(context));
        TimerSettings.setGold(BinaryStore.readLong2(context));
        // Counts arrive as signed bytes, so at most 127 entries; a negative level count makes the
        // array allocations below throw before anything is parsed.
        byte levelCount = BinaryStore.readByte2(context);
        employCostTable = new byte[levelCount];
        sceneOffsets = new int[levelCount];
        employLevelTable = new byte[levelCount];
        fiefTimes = new int[levelCount];
        sceneCounts = new int[levelCount];
        employCostMatrix = new long[levelCount][];
        gridA = new int[levelCount][][];
        gridB = new int[levelCount][][];
        gridNames = new String[levelCount][][];
        gridFlags = new byte[levelCount][][];
        gridShorts = new short[levelCount][][];
        employLastTimeA = new long[levelCount];
        employLastTimeB = new long[levelCount];
        for(byte levelIndex = 0; levelIndex < levelCount; levelIndex++)
        {
            employCostTable[levelIndex] = BinaryStore.readByte2(context);
            sceneOffsets[levelIndex] = BinaryStore.readInt2(context);
            employLevelTable[levelIndex] = BinaryStore.readByte2(context);
            fiefTimes[levelIndex] = BinaryStore.readInt2(context);
            sceneCounts[levelIndex] = BinaryStore.readInt2(context);
            employLastTimeA[levelIndex] = BinaryStore.readLong2(context);
            // Stores the local clock at the moment of parsing, next to the server value read just
            // above, so the two can later be compared for elapsed time.
            employLastTimeB[levelIndex] = ScreenUtil.currentTime();
            byte teamCount = BinaryStore.readByte2(context);
            // A team count of zero leaves this level's team rows null, so every reader of gridA,
            // gridB, gridNames, employCostMatrix and the others must null-check the row.
            if(teamCount != 0)
            {
                employCostMatrix[levelIndex] = new long[teamCount];
                gridA[levelIndex] = new int[teamCount][];
                gridB[levelIndex] = new int[teamCount][];
                gridNames[levelIndex] = new String[teamCount][];
                gridFlags[levelIndex] = new byte[teamCount][];
                gridShorts[levelIndex] = new short[teamCount][];
                for(byte teamIndex = 0; teamIndex < teamCount; teamIndex++)
                {
                    employCostMatrix[levelIndex][teamIndex] = BinaryStore.readLong2(context);
                    byte memberCount = BinaryStore.readByte2(context);
                    // A member count of zero leaves that team's member arrays null in the same
                    // way.
                    if(memberCount != 0)
                    {
                        gridA[levelIndex][teamIndex] = new int[memberCount];
                        gridB[levelIndex][teamIndex] = new int[memberCount];
                        gridNames[levelIndex][teamIndex] = new String[memberCount];
                        gridFlags[levelIndex][teamIndex] = new byte[memberCount];
                        gridShorts[levelIndex][teamIndex] = new short[memberCount];
                        for(byte memberIndex = 0; memberIndex < memberCount; memberIndex++)
                        {
                            gridA[levelIndex][teamIndex][memberIndex] = BinaryStore.readInt2(context);
                            gridB[levelIndex][teamIndex][memberIndex] = BinaryStore.readInt2(context);
                            gridNames[levelIndex][teamIndex][memberIndex] = BinaryStore.readUtf(context);
                            gridFlags[levelIndex][teamIndex][memberIndex] = BinaryStore.readByte2(context);
                            gridShorts[levelIndex][teamIndex][memberIndex] = BinaryStore.readShort2(context);
                        }

                    }
                }

            }
        }

        // This long is read only to move the stream past it; removing the read shifts the
        // hired-list fields.
        BinaryStore.readLong2(context);
        byte hiredCount = BinaryStore.readByte2(context);
        // With no hired entries every hired array is reset to null rather than left from an
        // earlier reply; handleCommand treats a null employTimeCost as an empty list.
        if(hiredCount > 0)
        {
            employTimeCost = new long[hiredCount];
            lordFlags = new byte[hiredCount];
            lordTypes = new int[hiredCount][];
            lordCounts = new int[hiredCount][];
            lordNames = new String[hiredCount][];
            lordLevels = new byte[hiredCount][];
            lordLevelShorts = new short[hiredCount][];
            lordHireTimes = new long[hiredCount];
            lordRefreshTimes = new long[hiredCount];
            for(byte hiredIndex = 0; hiredIndex < hiredCount; hiredIndex++)
            {
                employTimeCost[hiredIndex] = BinaryStore.readLong2(context);
                lordHireTimes[hiredIndex] = BinaryStore.readLong2(context);
                lordRefreshTimes[hiredIndex] = ScreenUtil.currentTime();
                lordFlags[hiredIndex] = BinaryStore.readByte2(context);
                byte hiredMemberCount = BinaryStore.readByte2(context);
                if(hiredMemberCount != 0)
                {
                    lordTypes[hiredIndex] = new int[hiredMemberCount];
                    lordCounts[hiredIndex] = new int[hiredMemberCount];
                    lordNames[hiredIndex] = new String[hiredMemberCount];
                    lordLevels[hiredIndex] = new byte[hiredMemberCount];
                    lordLevelShorts[hiredIndex] = new short[hiredMemberCount];
                    for(byte hiredMemberIndex = 0; hiredMemberIndex < hiredMemberCount; hiredMemberIndex++)
                    {
                        lordTypes[hiredIndex][hiredMemberIndex] = BinaryStore.readInt2(context);
                        lordCounts[hiredIndex][hiredMemberIndex] = BinaryStore.readInt2(context);
                        lordNames[hiredIndex][hiredMemberIndex] = BinaryStore.readUtf(context);
                        lordLevels[hiredIndex][hiredMemberIndex] = BinaryStore.readByte2(context);
                        lordLevelShorts[hiredIndex][hiredMemberIndex] = BinaryStore.readShort2(context);
                    }

                }
            }

        } else
        {
            employTimeCost = null;
            lordFlags = null;
            lordTypes = null;
            lordCounts = null;
            lordNames = null;
            lordLevels = null;
            lordLevelShorts = null;
            lordHireTimes = null;
            lordRefreshTimes = null;
        }
        String resultMsg = "";
        // noneFlag (-1) and unknown action types leave the message empty, and an empty message is
        // not shown.
        if(actionType == noneFlag)
            resultMsg = "";
        else
        if(actionType == employActionA)
            resultMsg = I18n.translate(2584, "di_\u96c7\u4f63\u6210\u529f", null);
        else
        if(actionType == employActionB)
            resultMsg = I18n.translate(2585, "di_\u89e3\u96c7\u6210\u529f", null);
        else
        if(actionType == 0)
            resultMsg = I18n.translate(2553, "di_\u5237\u65b0\u6210\u529f", null);
        // layoutTeamPanel below resets or clamps employSelected, so the selection from before the
        // reply is kept here and put back after a hire or refresh.
        int oldEmploySelected = employSelected;
        mode = 11;
        cityBounds = (new short[] {
            (short)(innerRect[0] + 5), (short)(innerRect[1] + ITEM_LIMIT + 5), (short)(innerRect[2] - 10), (short)(innerRect[3] - ITEM_LIMIT - 10)
        });
        MenuLoader.create("EmployLableName");
        MenuLoader.setBounds("EmployLableName", innerRect);
        short labelImages[][] = {
            {
                10665, 10665
            }, {
                10666, 10666
            }
        };
        for(int labelIndex = 0; labelIndex < 2; labelIndex++)
            MenuLoader.addLabel("EmployLableName", labelImages[labelIndex], null);

        // currentSlot starts at -1, so the first reply selects tab 0.
        if(currentSlot == -1)
            currentSlot = 0;
        MenuLoader.setSelected("EmployLableName", currentSlot);
        employCursor = 1;
        activeMode = 0;
        int buttonHeight = Painter.getButtonHeight(8);
        int buttonWidth = 40 + 2 * scaleX;
        employRectA = (new short[] {
            (short)(innerRect[0] + 2), (short)(innerRect[1] + innerRect[3] + 3), (short)buttonWidth, (short)buttonHeight
        });
        closeRect = (new short[] {
            (short)(innerRect[0] + (innerRect[2] - 60 - 2 * scaleX) / 2), (short)(innerRect[1] + innerRect[3] + 3), (short)(80 + 2 * scaleX), (short)buttonHeight
        });
        backRect = (new short[] {
            (short)(innerRect[0] + 2), (short)(innerRect[1] + innerRect[3] + 3), (short)buttonWidth, (short)buttonHeight
        });
        // Vertically centered in the band between the top of panelRect2 and the top of innerRect,
        // aligned 2 px in from innerRect's right edge.
        closeRect2 = (new short[] {
            (short)((innerRect[0] + innerRect[2]) - buttonWidth - 2), (short)(panelRect2[1] + 6 + (innerRect[1] - panelRect2[1] - 3 - buttonHeight) / 2), (short)buttonWidth, (short)buttonHeight
        });
        if(currentSlot == 1)
            initLayout();
        else
            layoutTeamPanel();
        // After a dismissal the view switches to tab 1 and lays it out again, whichever tab layout
        // ran above.
        if(actionType == employActionB)
        {
            currentSlot = 1;
            MenuLoader.setSelected("EmployLableName", currentSlot);
            initLayout();
        } else
        if(actionType == employActionA)
            employSelected = oldEmploySelected;
        else
        if(actionType == 0)
            employSelected = oldEmploySelected;
        if(!resultMsg.equals(""))
            Painter.showMessage(resultMsg);
    }
    // Cleared for every result, error codes included; error replies leave all parsed data as it
    // was.
    busy = false;
}

private static void layoutTeamPanel()
{
    actionType2 = 1;
    int lineHeight = Painter.getButtonHeight(8);
    int buttonWidth = ConfigLoader.stringWidth("XXXXXXXXXX\u7684\u90e8\u961f");
    // The button is at least a third of the list width, so a narrow sample label still gives a
    // usable button.
    if(buttonWidth < cityBounds[2] / 3)
        buttonWidth = cityBounds[2] / 3;
    buttonRects = (new short[] {
        (short)(cityBounds[0] + (cityBounds[2] - buttonWidth) / 2), (short)((cityBounds[1] + cityBounds[3]) - lineHeight - 5), (short)buttonWidth, (short)(lineHeight + 5), (short)((cityBounds[0] + cityBounds[2]) - buttonWidth2), 
        (short)((cityBounds[1] + cityBounds[3]) - buttonHeight - 5), (short)buttonWidth2, (short)buttonHeight
    });
    int actionWidth = Fonts.imageWidth(10667, 0);
    int actionHeight = Fonts.imageHeight(10667, 0);
    // Centers the image in the gap left of the button, and the fifth value repeats that spacing
    // right of it; e.g. list x 0 width 300, button 100 at x 100, image 40 give x 30 and 230.
    int actionX = cityBounds[0] + (buttonRects[0] - cityBounds[0] - actionWidth) / 2;
    int actionY = cityBounds[1] + (cityBounds[3] - actionHeight) / 2;
    actionRect2 = (new short[] {
        (short)actionX, (short)actionY, (short)actionWidth, (short)actionHeight, (short)(buttonRects[0] + buttonRects[2] + 
        (buttonRects[0] - cityBounds[0] - actionWidth) / 2)
    });
    if(employSelected == -1)
        employSelected = 0;
    else
    if(employCostTable != null && employCostTable.length > 0)
    {
        if(employSelected >= employCostTable.length - 1)
            employSelected = (byte)(employCostTable.length - 1);
    } else
    {
        employSelected = 0;
    }
    employSelectedSub = 0;
    int labelHeight = 48;
    int brushHeight = 0;
    // The label height comes from the first member's image when the data has one, else 48 px.
    if(gridA != null && gridA[0] != null && gridA[0][0] != null)
    {
        labelHeight = Fonts.imageHeight(gridA[0][0][0], 0);
    }
    brushHeight = cityBounds[3] - labelHeight - ConfigLoader.fontHeight() - 10;
    // When less than five text lines fit below the label, the message area becomes a scroll region
    // whose content is five lines plus 18 px tall.
    if(brushHeight < 5 * ConfigLoader.fontHeight())
    {
        drawTeamMsgFlag = true;
        // Unregistered first so that laying out again does not leave an earlier region registered.
        ProgressBarRegistry.unregister("DrawTeamMsg");
        short drawX = buttonRects[0];
        short drawY = (short)(cityBounds[1] + labelHeight + ConfigLoader.fontHeight() + 10);
        short drawWidth = buttonRects[2];
        short drawHeight = (short)brushHeight;
        short rect[] = {
            drawX, drawY, drawWidth, drawHeight
        };
        ProgressBarRegistry.register("DrawTeamMsg", rect);
        ProgressBarRegistry.setBounds("DrawTeamMsg", rect[2], 5 * ConfigLoader.fontHeight() + 18);
    } else
    {
        drawTeamMsgFlag = false;
    }
}
static 
{
    // scaleX grows 5 px per 240 px of screen width, e.g. 480 gives 10; buttonWidth2 is then 60 + 2
    // * scaleX.
    scaleX = (5 * CityBuildMenu.screenWidth) / 240;
    panelWidth = 0;
    buttonHeight = Painter.getButtonHeight(8);
    buttonWidth2 = 60 + 2 * scaleX;
    inputName = "";
    ITEM_LIMIT = Fonts.imageHeight(1876, 0);
    currentSlot = -1;
    employStateOne = 1;
    employStateTwo = 2;
    employStateThree = 3;
    employStateFour = 4;
    employStateFive = 5;
    noneFlag = -1;
    employActionA = 1;
    employActionB = 2;
    busy = false;
    // Error codes run -1 to -8 and -10; onHireResult treats 0 as success.
    errOther = -1;
    errNoSilver = -2;
    errNoGold = -3;
    errSealed = -4;
    errNoGarrisonSlot = -5;
    errNoTroops = -6;
    errLordLevel = -7;
    errInBattle = -8;
    errorNotOpen = -10;
}

    /**
     * Every field is static, so only one city menu state exists at a time, and each draw and update
     * method reads it directly.
     */

    /**
     * Draws the team detail panel of the selected fief.
     */
    private static void drawExpelPanel() {
        short baseY = cityBounds[1];
        Ui.drawFrame(5,
            buttonRects[0],
            baseY,
            buttonRects[2],
            cityBounds[3]);

        Gfx.setColor(11382189);
        Ui.drawFrame(6,
            buttonRects[0],
            baseY,
            buttonRects[2],
            Gfx.fontHeight() + 10);

        String title = null;
        // Draw title centered
        if (gridNames[employSelected] != null
                && employSelectedSub < gridNames[employSelected].length) {
            title = Texts.get(2586, "di_的部队", null);
            title = gridNames[employSelected][employSelectedSub][0] + title;
            Gfx.drawString(title,
                buttonRects[0] + (buttonRects[2] - Gfx.stringWidth(title)) / 2,
                baseY + 5,
                0);

            int folder = gridA[employSelected][employSelectedSub][0];
            int cardW = Sprites.width(folder, 0);
            int cardH = Sprites.height(folder, 0);

            if (drawTeamMsgFlag) {
                Sprites.draw(folder,
                    buttonRects[0] + (buttonRects[2] - cardW) / 2,
                    baseY + Gfx.fontHeight() + 10 + 5,
                    0);

                short clipRect[] = Layouts.rect("DrawTeamMsg");
                // The clip is saved before it is narrowed to the DrawTeamMsg rect and restored
                // after the text. Without this, the arrows and buttons drawn later would be cut to
                // that rect.
                int clipBackup[] = Gfx.getClip();
                Gfx.setClip(clipRect[0],
                    clipRect[1],
                    clipRect[2],
                    clipRect[3]);

                // Draw level, and attribute lines
                int lineY = (clipRect[1] - clipRect[5]);
                title = Texts.get(1586, "di_级", null);
                title = gridB[employSelected][employSelectedSub][0] + title;
                Gfx.drawString(title,
                    buttonRects[0] + (buttonRects[2] - Gfx.stringWidth(title)) / 2,
                    lineY,
                    0);
                lineY += 3 + Gfx.fontHeight();
                // The loop bound is the length of gridNames, but it indexes gridFlags and
                // gridShorts. Those parallel arrays must hold at least as many entries per team.
                for (int i = 0; i < gridNames[employSelected][employSelectedSub].length; i++) {
                    title = Attributes.name(gridFlags[employSelected][employSelectedSub][i]);
                    title += " : ";
                    title += gridShorts[employSelected][employSelectedSub][i];
                    Gfx.drawString(title,
                        buttonRects[0] + (buttonRects[2] - Gfx.stringWidth(title)) / 2,
                        lineY,
                        0);
                    lineY += 3 + Gfx.fontHeight();
                }

                Gfx.setClip(clipBackup[0],
                    clipBackup[1],
                    clipBackup[2],
                    clipBackup[3]);
            } else {
                // Remaining vertical space: divide into 7 portions
                int h = (cityBounds[3]
                        - cardH
                        - (Gfx.fontHeight() + 10)
                        - 5 * Gfx.fontHeight());
                int portion = h / 7;
                int nameY = baseY + Gfx.fontHeight() + 10 + portion;
                // Card image centered
                Sprites.draw(folder,
                    buttonRects[0] + (buttonRects[2] - cardW) / 2,
                    nameY,
                    0);

                // Draw attribute lines
                int lineY = (nameY + portion + cardH);
                for (int i = 0; i < gridNames[employSelected][employSelectedSub].length; i++) {
                    title = Attributes.name(gridFlags[employSelected][employSelectedSub][i]);
                    title += " : ";
                    title += gridShorts[employSelected][employSelectedSub][i];
                    Gfx.drawString(title,
                        buttonRects[0] + (buttonRects[2] - Gfx.stringWidth(title)) / 2,
                        lineY,
                        0);
                    lineY += portion + Gfx.fontHeight();
                }
            }
        }

        // Left arrow button
        int leftFolder = employCursor == 0 && actionType2 == 0 ? 10668 : 10667;
        int leftYOffset = (Sprites.height(10667, 0)
                - Sprites.height(leftFolder, 0))
                / 2;
        Sprites.draw(leftFolder,
            actionRect2[0],
            actionRect2[1] + leftYOffset,
            0);

        // Right arrow button
        int rightFolder = employCursor == 0 && actionType2 == 1 ? 10668 : 10667;
        int rightYOffset = (Sprites.height(10667, 0)
                - Sprites.height(rightFolder, 0))
                / 2;
        // The right arrow reuses the left arrow's sprites and differs only in the last draw
        // argument.
        Sprites.draw(rightFolder,
            actionRect2[4],
            actionRect2[1] + rightYOffset,
            2);

        // Middle button
        Ui.drawButton(buttonRects[4],
            buttonRects[5],
            8,
            buttonRects[6],
            10661,
            employCursor == 0 && actionType2 == 2);

        Ui.drawButton(closeRect2[0],
            closeRect2[1],
            8,
            closeRect2[2],
            2574,
            employCursor == 4);
        // Countdown
        if (employLastTimeA != null
                && employSelected < employLastTimeA.length) {
            // Remaining time in ms is start plus duration minus now. For example,
            // 10000+60000-40000 gives 30000 ms, which shows as 30 s. It goes negative once the
            // period has passed.
            long count = employLastTimeA[employSelected]
                    + employLastTimeB[employSelected]
                    - Display.now();
            String time = Ui.formatTime(count / 1000L);
            Ui.drawText(time,
                closeRect2[0]
                        + closeRect2[2]
                        - Gfx.stringWidth(time)
                        - 10,
                closeRect2[1] + closeRect2[3],
                0,
                0xFFFFFF);
        }
        Ui.drawButton(employRectA[0],
            employRectA[1],
            8,
            employRectA[2],
            2659,
            employCursor == 1);
        Ui.drawButton(closeRect[0],
            closeRect[1],
            8,
            closeRect[2],
            10662,
            employCursor == 2);

        // The coin icon is centred on a band of one font height above the bottom edge of the list
        // box.
        Sprites.draw(2005,
            cityBounds[0] + 5,
            cityBounds[1]
                    + cityBounds[3]
                    - (Gfx.fontHeight() + Sprites.height(2005, 0)) / 2,
            0);

        // Draw value at bottom of the list box; red when the fief's cost is not covered
        title = GoldStats.points() + "";
        int sx = cityBounds[0] + 10 + Sprites.width(2005, 0);
        int sy = cityBounds[1]
                + cityBounds[3]
                - Gfx.fontHeight();
        int anchor = 0;
        int color;

        if (fiefTimes != null
                && employSelected < fiefTimes.length
                && fiefTimes[employSelected] > GoldStats.points())
            color = 0xFF0000;
        else
            color = 0x7EF8C3;

        Ui.drawText(title, sx, sy, anchor, color);
    }

    private static void initLayout() {
        // Compute button width: text width, min 1/3 of list width
        int a;
        // The width of a ten-character placeholder plus the suffix is used as the widest expected
        // title. It is never narrower than a third of the list.
        int mw = Gfx.stringWidth("XXXXXXXXXX的部队");
        if (mw < cityBounds[2] / 3) {
            mw = cityBounds[2] / 3;
        }
        a = Ui.rowHeight(8);

        // Both rects are built only on the first call. Later changes to listRect do not move the
        // buttons or the arrows.
        if (buttonRects == null) {
            buttonRects = new short[4];
            buttonRects[0] = (short) (cityBounds[0]
                    + (cityBounds[2] - mw) / 2);
            buttonRects[1] = (short) (cityBounds[1]
                    + cityBounds[3]
                    - a
                    - 10);
            buttonRects[2] = (short) mw;
            buttonRects[3] = (short) a;
        }

        // Left arrow button
        if (actionRect2 == null) {
            int lw = Sprites.width(10667, 0);
            int lh = Sprites.height(10667, 0);
            // This gap centres the arrow between the list's left edge and the centred button
            // column. The same gap is reused on the right side. Example: list x=0, width 240,
            // mw=80 gives button x=80. With lw=20 the gap is 30, so the left arrow sits at 30 and
            // the right arrow at 80+80+30=190.
            int listCenterMargin = (buttonRects[0] - cityBounds[0] - lw) / 2;
            actionRect2 = new short[5];
            actionRect2[0] = (short) (cityBounds[0] + listCenterMargin);
            actionRect2[1] = (short) (cityBounds[1] + (cityBounds[3] - lh) / 2);
            actionRect2[2] = (short) lw;
            actionRect2[3] = (short) lh;
            // Right arrow button x
            actionRect2[4] = (short) (buttonRects[0]
                    + buttonRects[2]
                    + listCenterMargin);
        }

        // Each layout pass starts with the back button selected and the first lord shown.
        commandSelect = 2;
        hiredCursor = 0;
    }

    private static int updateClickState() {
        // Only the first region hit is handled, and the touch is consumed so other handlers do not
        // see it again.
        if (Touch.hit(1,
                actionRect2[0],
                actionRect2[1],
                actionRect2[2],
                actionRect2[3])) {
            // Left arrow
            commandSelect = 0;
            Ui.playClick();
            Touch.consume();
        } else if (Touch.hit(1,
                actionRect2[4],
                actionRect2[1],
                actionRect2[2],
                actionRect2[3])) {
            // Right arrow
            commandSelect = 1;
            Ui.playClick();
            Touch.consume();
        } else if (Touch.hit(1,
                backRect[0],
                backRect[1],
                backRect[2],
                backRect[3])) {
            // Back button
            commandSelect = 2;
            Ui.playClick();
            Touch.consume();
        }

        // Check countdown expiry, auto refresh
        if (employTimeCost != null
                && employTimeCost.length > 0) {
            // Walks the entries from last to first and stops at the first one more than 1000 ms
            // past hire time plus refresh time, so at most one info request goes out per call. The
            // single & evaluates both sides, and busy suppresses the request while one is in
            // progress. lordRefreshTimes and lordHireTimes must be at least as long as
            // employTimeCost.
            for (int i = employTimeCost.length - 1; i >= 0; i--) {
                if (Display.now()
                        - lordRefreshTimes[i]
                        - lordHireTimes[i] > 1000
                    & !busy) {
                    requestEmployInfo(targetId);
                    break;
                }
            }
        }

        // Always returns -1. Touches only change commandSelect.
        return -1;
    }

    private static void drawTeamDetail() {
        short baseY = cityBounds[1];
        Ui.drawFrame(5,
            buttonRects[0],
            baseY,
            buttonRects[2],
            cityBounds[3]);

        Ui.drawFrame(6,
            buttonRects[0],
            baseY,
            buttonRects[2],
            Gfx.fontHeight() + 10);

        Sprites.draw(2005,
            innerRect[0] + 10,
            cityBounds[1]
                    + cityBounds[3]
                    - (Gfx.fontHeight() + Sprites.height(2005, 0)) / 2,
            0);
        String num = GoldStats.points() + "";
        int numX = innerRect[0] + 10 + 5 + Sprites.width(2005, 0);
        int numY = cityBounds[1]
                + cityBounds[3]
                - Gfx.fontHeight();
        int numAnchor = 0;
        int numColor = 0x7EF8C3;
        Ui.drawText(num, numX, numY, numAnchor, numColor);

        if (employTimeCost != null
                && employTimeCost.length > 0) {
            Gfx.setColor(11382189);

            // Draw title
            String title = Texts.get(2586, "di_的部队", null);
            title = lordNames[hiredCursor][0] + title;
            Gfx.drawString(title,
                buttonRects[0] + (buttonRects[2] - Gfx.stringWidth(title)) / 2,
                baseY + 5,
                0);
            int folder = lordTypes[hiredCursor][0];
            int cardW = Sprites.width(folder, 0);
            int cardH = Sprites.height(folder, 0);
            // Card image centered
            int h = (cityBounds[3]
                    - cardH
                    - buttonRects[3]
                    - (Gfx.fontHeight() + 10)
                    - 5 * Gfx.fontHeight());
            int portion = h / 7;
            int myImgY = baseY + Gfx.fontHeight() + 10 + portion;
            Sprites.draw(folder,
                buttonRects[0] + (buttonRects[2] - cardW) / 2,
                myImgY,
                0);

            int myBat1Y = (myImgY + portion + cardH);

            String greyinfo = lordCounts[hiredCursor][0] + Texts.get(1586, "di_级", null);
            // Draw attribute lines
            int lineY = myBat1Y;
            for (int i = 0; i < lordTypes[hiredCursor].length; i++) {
                String basec = Attributes.name(lordLevels[hiredCursor][i]);
                basec += " : ";
                basec += lordLevelShorts[hiredCursor][i];
                Gfx.drawString(basec,
                    buttonRects[0] + (buttonRects[2] - Gfx.stringWidth(basec)) / 2,
                    lineY,
                    0);
                lineY += portion + Gfx.fontHeight();
            }

            Ui.drawFrame(5,
                buttonRects[0],
                buttonRects[1],
                buttonRects[2],
                buttonRects[3]);
            // Draw remaining time
            String time = Ui.formatTime((lordHireTimes[hiredCursor]
                    + lordRefreshTimes[hiredCursor]
                    - Display.now())
                    / 1000);
            Ui.drawText(time,
                buttonRects[0] + (buttonRects[2] - Gfx.stringWidth(time)) / 2,
                buttonRects[1] + (buttonRects[3] - Gfx.fontHeight()) / 2,
                0,
                0x7EF8C3);

            // State marker in the top right corner
            if (lordFlags[hiredCursor] == 0) {
                Sprites.draw(10652,
                    buttonRects[0] + buttonRects[2] - Sprites.width(10652, 0),
                    cityBounds[1] + Gfx.fontHeight(),
                    0);
            } else if (lordFlags[hiredCursor] == 1) {
                Sprites.draw(10651,
                    buttonRects[0] + buttonRects[2] - Sprites.width(10651, 0),
                    cityBounds[1] + Gfx.fontHeight(),
                    0);
            }
        }

        // Draw two arrow buttons
        int leftFolder = commandSelect == 0 ? 10668 : 10667;
        int leftYOffset = (Sprites.height(10667, 0)
                - Sprites.height(leftFolder, 0))
                / 2;
        Sprites.draw(leftFolder,
            actionRect2[0],
            actionRect2[1] + leftYOffset,
            0);
        int rightFolder = commandSelect == 1 ? 10668 : 10667;
        int rightYOffset = (Sprites.height(10667, 0)
                - Sprites.height(rightFolder, 0))
                / 2;
        Sprites.draw(rightFolder,
            actionRect2[4],
            actionRect2[1] + rightYOffset,
            2);

        // Back button
        Ui.drawButton(backRect[0],
            backRect[1],
            8,
            backRect[2],
            10663,
            commandSelect == 2);
    }

    /**
     * Each actionCode has its own handler: 0 troop view, 4 target list, 6 confirm dialog, 8 player
     * info, 10 action popup, 12 destination list. Most branches return 0 or -1, and state 8 passes
     * through FiefService.update().
     */
    static int updateMenuState() {
        if (actionCode == 0) {
            int result = Troops.update();
            // Results 0 and -100 are handled identically.
            if (result == 0 || result == -100) {
                if (Clock.state() == 10) {
                    Screen.needsRedraw = true;
                    handleGarrisonInput();
                } else {
                    setTab(6);
                }
                return 0;
            }
        } else if (actionCode == 4) { // target list
            int listResult = handleListInput();
            if (listResult == 1) {
                // An end time of -1 keeps the entry from opening the popup, and the menu stays on
                // the list.
                if (fiefEndTimes[pendingAction] == -1L) {
                    return -1;
                }
                // The state is switched before the popup is built, so the next frame handles the
                // popup's choices.
                actionCode = 10;
                openExpelMenu(cachedList[pendingAction],
                    fiefEndTimes[pendingAction],
                    1);
            } else if (listResult == 0) {
                return 0;
            }
        } else if (actionCode == 6) { // confirm dialog
            int result = Ui.dialogResult();
            if (result == 0) {
                String msg = byteA == 0 ? Texts.get(2149, "di_驱逐", null) : Texts.get(2214, "di_派遣", null);
                Ui.showWaiting(msg);
                if (byteA == 0) {
                    // Send expel command to server
                    if (Troops.sourceType == 0) {
                        long fiefId = targetId;
                        long generalId = longB;
                        String msgName = "fiefForceExpel";
                        Packets.begin(msgName);
                        Packets.putLong(msgName, fiefId);
                        Packets.putLong(msgName, generalId);
                        // The payload bytes are taken before Packets.end closes the message.
                        byte payload[] = Packets.bytes(msgName);
                        Packets.end(msgName);
                        Net.send((short) 4655, payload);
                    }
                    // Local mode
                    else if (Troops.sourceType == 1) {
                        Session.expelGeneral(Session.current, null, longB);
                    }
                } else if (byteA == 1) {
                    // byteA 1 is the send path and goes to callTime. Any other value besides 0
                    // recalls the general and sets returnState to 6.
                    Troops.orderTo(8,
                        new long[] { longB },
                        callTime,
                        (byte) 0,
                        (byte) 0,
                        (byte) 0,
                        -1L);
                } else {
                    Troops.order(0,
                        new long[] { longB });
                    Troops.returnState = 6;
                }
                return 0;
            } else if (result == 1) {
                return 0;
            } else {
                return -1;
            }
        } else if (actionCode == 8) {
            return FiefService.update();
        } else if (actionCode == 10) {
            // Action selection popup
            String choice = PrefStore.choice("expel");
            if (choice.equals("expel")) {
                actionCode = 6;
                showExpelConfirm(0);
            } else if (choice.equals("call")) {
                actionCode = 6;
                showExpelConfirm(2);
            } else if (choice.equals("send")) {
                setupListMode(0, 0);
                activeTab = 0;
                actionCode = 12;
            } else if (choice.equals("check")) {
                // Checking oneself jumps straight to clock state 42. Checking another player loads
                // that player's data and waits in state 8.
                if (PlayerInfo.id() == longC) {
                    DialogHelper.close();
                    Clock.setState(42);
                } else {
                    FiefService.load(longC, null);
                    Ui.showWaiting(Texts.get(158, "di_提示玩家信息", null));
                    actionCode = 8;
                    FiefService.show(0);
                }
            } else if (choice.equals("expel_return")) {
                // byteB is the type given to openExpelMenu. Only a popup opened from the target
                // list (type 1) returns to that list, and type 0 leaves the menu.
                if (byteB == 0) {
                    return 0;
                }
                actionCode = 4;
            } else if (choice.equals(PrefStore.responseKey)) {
            }
            return -1;
        } else if (actionCode == 12) {
            // Destination selection
            int listResult = handleListInput();
            if (listResult == 0) {
                return 0;
            } else if (listResult == 1) {
                // The chosen destination stamp is kept in callTime, which becomes the target of
                // the send order in state 6.
                callTime = fiefStamps[pendingAction];
                String cityName = BuildingData.nameOf(BuildingData.indexOf(
                    callTime));
                // The local variable shadows the static field, so the class name is needed to
                // store it for the confirm text.
                CityBuildMenu.cityName = cityName;
                showExpelConfirm(1);
                actionCode = 6;
            }
        }
        return -1;
    }

    static void renderMenu() {
        if (actionCode == 0) {
            Troops.draw();
        } else if (actionCode == 4) {
            drawItemList();
        } else if (actionCode == 6) {
            Ui.drawDialog();
        } else if (actionCode == 8) {
            FiefService.draw();
        } else if (actionCode == 10) {
            // The list stays visible under the popup only when the popup was opened from it.
            if (byteB != 0) {
                drawItemList();
            }
            // The frame is padded 10 pixels left and right and 5 pixels top and bottom around the
            // button bar.
            Ui.drawFrame(4,
                ButtonBar.bounds("expel")[0] - 10,
                ButtonBar.bounds("expel")[1] - 5,
                ButtonBar.bounds("expel")[2] + 20,
                ButtonBar.bounds("expel")[3] + 10);
            ButtonBar.draw("expel", true);
        } else if (actionCode == 12) {
            drawItemList();
        }
    }

    /**
     * Type 0 is expel and 1 is send, and both fill the template with the verb and the destination
     * name. Type 2 uses a fixed recall text.
     */
    private static void showExpelConfirm(int type) {
        byteA = (byte) type;
        if (byteA == 2) {
            Ui.showConfirm(Texts.get(832, "di_提示召回将领", null),
                0);
        } else {
            String verb = null;
            if (byteA == 0) {
                verb = Texts.get(2149, "di_驱逐", null);
            } else {
                verb = Texts.get(2214, "di_派遣", null);
            }
            String args[][] = { { "类型", verb },
                    { "目标封地名",
                            cityName + "" } };
            Ui.showConfirm(Texts.get(833, "re_提示是否操作",
                args),
                0);
        }
    }

    private static void openExpelMenu(long generalId,
            long target,
            int type) {
        longB = generalId;
        byteB = (byte) type;
        longC = target;
        hudFlag = 3;

        boolean hasArmy = false;
        // The general counts as having an army when its id appears in GeneralCache.ids(0). This
        // decides between call and expel, or whether send is offered.
        for (int i = 0; i < GeneralCache.ids(0).length; i++) {
            if (GeneralCache.ids(0)[i] == longB) {
                hasArmy = true;
                break;
            }
        }

        // Popup size: three rows, fixed button width
        int elements = 3;
        // Three rows is the most ever added: at most one action, plus check and return. For
        // example, scaleX 10 gives a popup 70 pixels wide.
        int height = elements * (Ui.rowHeight(7) + 5);
        int findAtntype = scaleX;
        int a = 50 + 2 * findAtntype;
        ButtonBar.reset("expel", true);
        Widgets.define("expel",
            7,
            2934,
            2934,
            "",
            a);
        Widgets.define("send",
            7,
            3230,
            3230,
            "",
            a);
        Widgets.define("call",
            7,
            2961,
            2961,
            "",
            a);
        Widgets.define("check",
            7,
            2933,
            2933,
            "",
            a);
        Widgets.define("expel_return",
            7,
            2938,
            2938,
            "",
            a);
        int result = ButtonBar.layout("expel",
            (screenWidth - a) / 2,
            (screenHeight - height) / 2,
            a,
            height);
        // Buttons are added only when the layout succeeds. Otherwise the popup stays empty.
        if (result == 0) {
            if (Troops.sourceType == 0) {
                String collagId = hasArmy ? "call" : "expel";
                ButtonBar.add("expel", collagId);
            } else if (Troops.sourceType == 1) {
                if (hasArmy) {
                    ButtonBar.add("expel", "send");
                }
            }
            ButtonBar.add("expel", "check");
            ButtonBar.add("expel", "expel_return");
        }
    }

    private static void initWoundList() {
        // The old list is disposed first, so the id can be created again on every call.
        ListWidget.dispose("woundlist");
        short rect[] = new short[4];
        rect[0] = cityBounds[0];
        rect[1] = cityBounds[1];
        rect[2] = (short) (cityBounds[2] - 5);
        rect[3] = cityBounds[3];
        // The wounded data is looked up through targetId, while refreshWoundList uses cityIndex.
        // Both must refer to the same building.
        woundedTypes = BuildingData.wounded(BuildingData
                .indexOf(targetId));
        if (ListWidget.create("woundlist", rect) == 0
                && woundedTypes != null) {
            for (int i = 0; i < woundedTypes.length; i++) {
                ListWidget.addRow("woundlist",
                        55);
            }
        }
        String tag = "woundlist";
        String wids[] = { "woundlist_healall", "woundlist_dismissall", "woundlist_illu" };
        ButtonBar.reset(tag, true);
        Widgets.define(wids[0],
                8,
                2598,
                2598,
                "",
                buttonWidth2);
        Widgets.define(wids[1],
                8,
                2597,
                2597,
                "",
                buttonWidth2);

        int result = ButtonBar.prepare(tag);
        if (result == 0) {
            // The gap places the second button after the first. Example: width 240 with scaleX 5
            // gives (240-10-140-50)/2=20, so the second button starts at x+70+20.
            int a = (innerRect[2]
                    - 10
                    - 2 * buttonWidth2
                    - buttonWidth) / 2;
            int x = innerRect[0] + 5;

            int y = innerRect[1] + innerRect[3] + 3;
            ButtonBar.place(tag, wids[0], x, y);
            ButtonBar.place(tag,
                    wids[1],
                    x + buttonWidth2 + a,
                    y);
        }

        // Resetting intB makes the next popup update rebuild its buttons.
        intB = 0;
    }

    private static void refreshWoundList() {
        woundedTypes = BuildingData.wounded(cityIndex);
        // Only a change in row count rebuilds the rows. Rows hold nothing but a 55-pixel height,
        // so new contents with the same count need no rebuild. BuildingData.wounded must not
        // return null here, unlike in initWoundList.
        if (woundedTypes.length == ListWidget.size("woundlist")) {
            return;
        }

        int selectedId = ListWidget.selected("woundlist");
        short scrollOffset = ListWidget.state("woundlist")[4];
        ListWidget.clear("woundlist");
        for (int i = 0; i < woundedTypes.length; i++) {
            ListWidget.addRow("woundlist",
                    55);
        }
        if (selectedId < 0) {
            ListWidget.select("woundlist", selectedId);
        } else {
            // If the list shrank past the old selection, the selection clamps to the new last row
            // and the scroll offset is left as the list sets it. An empty list clamps to -1.
            if (selectedId >= ListWidget.size("woundlist")) {
                selectedId = ListWidget.size("woundlist") - 1;
                ListWidget.select("woundlist", selectedId);
            } else {
                ListWidget.select("woundlist", selectedId);
                // The scroll offset is restored only when the old selection still exists, so the
                // view does not jump after the rebuild.
                ListWidget.state("woundlist")[4] = scrollOffset;
            }
        }
    }

    private static void updateWoundPopup() {
        if (intB == 0) {
            Screen.needsRedraw = true;
            healState = 6;
            ButtonBar.reset("woundpop", true);
            Widgets.define("woundpop_healall",
                    8,
                    2598,
                    2598,
                    "治疗全部",
                    60 + 2 * scaleX);
            Widgets.define("woundpop_heal",
                    8,
                    2599,
                    2599,
                    "治疗",
                    40 + 2 * scaleX);
            Widgets.define("woundpop_dismiss",
                    8,
                    2596,
                    2596,
                    "遣散",
                    40 + 2 * scaleX);
            Widgets.define("woundpop_return",
                    8,
                    2547,
                    2547,
                    "返回",
                    40 + 2 * scaleX);
            Widgets.define("woundpop_illu",
                    8,
                    2776,
                    2776,
                    "伤兵说明",
                    60 + 2 * scaleX);
            int elements = 5;
            int height = elements * (Ui.rowHeight(7) + 3);
            int width = 60 + 2 * scaleX;
            int result = ButtonBar.layout("woundpop",
                    (screenWidth - width) / 2,
                    (screenHeight - height) / 2,
                    width,
                    height);
            if (result == 0) {
                ButtonBar.add("woundpop",
                        "woundpop_healall");
                ButtonBar.add("woundpop",
                        "woundpop_heal");
                ButtonBar.add("woundpop",
                        "woundpop_dismiss");
                ButtonBar.add("woundpop",
                        "woundpop_return");
                ButtonBar.add("woundpop",
                        "woundpop_illu");
            }
            // This needs a valid selection, because a negative index would fail on byteArrayB.
            injuredUnit = ListWidget.selected("woundlist");
            selectedUnitType = woundedTypes[injuredUnit];
        } else if (intB == 1) {
            if (selectedWoundButton.equals("woundlist_healall")) {
                healType = 2;
                healState = 8;
                // The heal-all path passes -1 for the count and for both unit arguments.
                healCount = -1;
                sendCurePreInfo(targetId,
                        -1, -1);
                String content = Texts.get(836, "di_现有铜钱",
                        null)
                        + PlayerInfo.copper()
                        + "\n"
                        + Texts.get(837, "di_现有黄金",
                                null)
                        + GoldStats.gold()
                        + "\n"
                        + Texts.get(838, "di_治疗请求",
                                null);
                setupHealMenu(2, content);
            } else if (selectedWoundButton
                    .equals("woundlist_dismissall")) {
                dismissMode = 1;
                Ui.showConfirm(Texts.get(839,
                        "di_提示遣散全部",
                        null),
                        0);
                healState = 9;
            } else if (selectedWoundButton.equals("woundlist_illu")) {
                healState = 4;
                open(1,
                        Texts.get(840,
                                "di_说明伤兵",
                                null),
                        (short) 2776);
            }
        }
        // The mode is set to 7 on every call, whichever branch ran.
        mode = 7;
    }

    private static void drawWoundedList()
    {
        short left = ListWidget.bounds("woundlist")[0];
        short top = ListWidget.bounds("woundlist")[1];
        short width = ListWidget.bounds("woundlist")[2];
        short height = ListWidget.bounds("woundlist")[3];
        if (ListWidget.size("woundlist") <= 0)
        {
            Painter.drawFrame(5, left, top, width, height);
            Painter.drawText(Strings.get(841, "di_\u5c01\u65e0\u4f24\u5175", null), left + 5, top + 10, 0x7ef8c3, 0, 0);
        } else
        {
            ListWidget.drawScrollBar("woundlist", left + width, top, height);
            // Row height is the list's total content height split evenly, less a 3 px gap, so 300
            // over 5 items gives 57.
            int rowHeight = ListWidget.bounds("woundlist")[5] / ListWidget.size("woundlist") - 3;
            short viewY = ListWidget.bounds("woundlist")[4];
            int[] clipStack = TextMetrics.getClip();
            // The clip is saved first and restored after the loop so that later drawing is not cut
            // to the list area.
            TextMetrics.setClip(left, top - 3, width, height);
            for (int i1 = 0; i1 < ListWidget.size("woundlist"); i1++)
            {
                int offset;
                // A row is drawn only if some part of it lies between the scroll offset and the
                // bottom of the view.
                if ((offset = ListWidget.itemOffset("woundlist", i1)) + rowHeight - viewY > 0 && offset - viewY <= height)
                {
                    // The highlight needs focus on the list panel (focusState 1) and on the list
                    // itself rather than its button bar.
                    int highlighted = ListWidget.selectedIndex("woundlist") == i1 && focusState == 1 && woundFocus == 0 ? 1 : 0;
                    Painter.drawFrame(5, left, top + offset - viewY, width, rowHeight);
                    short item;
                    // woundedTypes, the list rows and woundedCounts share one index, so they must
                    // keep the same length and order.
                    int iconWidth = Font2.imageWidth(item = Painter.loadImage(UnitNames.iconOf(woundedTypes[i1]), 0), 0);
                    Font2.drawImage(item, left + 5, top + offset - viewY
                            + (rowHeight - Font2.imageHeight(item, 0)) / 2, 0);
                    Painter.drawLabel((new StringBuffer())
                                    .append(Strings.get(843, "di_\u5175\u79cd", null)).append(UnitNames.nameOf(woundedTypes[i1])).
                                    toString(), left + 5 + scaleY + iconWidth, top + offset - viewY, 0, highlighted != 0 ? 0x5fd6d6 : Palette.textColors[2]);
                    Painter.drawLabel((new StringBuffer())
                                    .append(Strings.get(842, "di_\u4f24\u5175\u4eba\u6570", null)).append(BuildingData.woundedCounts(cityIndex)[i1]).
                                    toString(), left + 5 + scaleY + iconWidth, top + offset + 27 - viewY, 0, highlighted != 0 ? 0xf9ff37 : Palette.textColors[2]);
                    if (highlighted != 0)
                        Painter.drawFrame(3, left - 2, top + offset - 3 - viewY, width + 4, rowHeight + 6);
                }
            }

            TextMetrics.setClip(clipStack[0], clipStack[1], clipStack[2], clipStack[3]);
        }
        ButtonBar.draw("woundlist", woundFocus == 1 && focusState == 1, false);
    }

    /**
     * Runs one step of the wounded-soldier flow and returns 0 to close it or -1 to keep it open.
     * healState picks the step: 6 is the per-type popup, 2 the count dialog, 8 the
     * copper/gold/return menu, 1 the gold confirmation, 9 the dismiss confirmation and 4 the help
     * text.
     */
    private static int updateHealState()
    {
        refreshWoundList();
        // In the menu and confirmation steps the check below is skipped, so those steps carry on
        // even if the chosen type has left the wounded list.
        if (healState == 8 || healState == 9 || healState == 1 && healType == 2
                || healState == 9 && dismissMode == 1)
            ;
        else
        {
            // leave when the selected unit type is no longer among the wounded
            for (int i1 = 0; i1 < woundedTypes.length; i1++)
            {
                if (selectedUnitType == woundedTypes[i1])
                    break;
                // This exit is reached only after every index has failed to match. An empty
                // woundedTypes never gets here, so the flow stays open.
                if (i1 == woundedTypes.length - 1)
                    return 0;
            }

        }
        if (healState == 2)
        {
            int i1;
            // 0 closes the flow and 1 accepts the count, while any other value keeps the dialog
            // open.
            if ((i1 = updateAmountDialog()) == 0)
                return 0;
            if (i1 == 1)
            {
                // The requested count is clamped to maxHealCount, so a request for 120 with a
                // maximum of 80 heals 80.
                healCount = chosenAmount;
                if (healCount > maxAmount)
                    healCount = maxAmount;
                sendCurePreInfo(targetId, selectedUnitType, healCount);
                healState = 8;
                setupHealMenu(0, (new StringBuffer())
                        .append(Strings.get(836, "di_\u73b0\u6709\u94dc\u94b1", null)).append(PlayerInfo.copper()).
                        append("\n").
                        append(Strings.get(837, "di_\u73b0\u6709\u9ec4\u91d1", null)).append(GoldStats.gold()).
                        append("\n").
                        append(Strings.get(838, "di_\u6cbb\u7597\u8bf7\u6c42", null)).
                        toString());
            }
        } else
        if (healState == 4)
        {
            if (handleInput2() == 0)
                return 0;
        } else
        if (healState == 6)
        {
            String s;
            // The popup is acted on only once its state string ends in "2", and until then it
            // keeps running.
            if ((s = ButtonBar.state("woundpop", 3)).endsWith("2"))
            {
                byte choice;
                if ((choice = ButtonBar.pressedIndex("woundpop")) == 0)
                {
                    healState = 8;
                    // Heal from the popup takes every healable soldier of the type and does not
                    // ask for a count.
                    healCount = BuildingData.healableCount(cityIndex, selectedUnitType);
                    sendCurePreInfo(targetId, selectedUnitType, healCount);
                    setupHealMenu(0, (new StringBuffer())
                            .append(Strings.get(836, "di_\u73b0\u6709\u94dc\u94b1", null)).append(PlayerInfo.copper()).
                            append("\n").
                            append(Strings.get(837, "di_\u73b0\u6709\u9ec4\u91d1", null)).append(GoldStats.gold()).
                            append("\n").
                            append(Strings.get(838, "di_\u6cbb\u7597\u8bf7\u6c42", null)).
                            toString());
                    ButtonBar.reset("woundpop", true);
                } else
                if (choice == 1)
                {
                    // Choice 1 asks for a count first, and step 2 then clamps and sends it.
                    openAmountDialog(3, woundedTypes[injuredUnit]);
                    healState = 2;
                } else
                if (choice == 2)
                {
                    // dismissMode 0 dismisses the one type at injuredUnit, while 1 is sent in step
                    // 9 with -1 in place of a type.
                    dismissMode = 0;
                    Painter.showConfirm(Strings.get(846, "re_\u9063\u6563\u5175\u79cd", new String[][]
                            {
                                {"\u5175\u79cd\u540d", (new StringBuffer())
                                .append(UnitNames.nameOf(woundedTypes[injuredUnit])).append("").
                                toString()
                            }
                            }), 0);
                    healState = 9;
                    ButtonBar.reset("woundpop", true);
                } else
                if (choice == 3)
                {
                    ButtonBar.reset("woundpop", true);
                    return 0;
                } else
                if (choice == 4)
                {
                    healState = 4;
                    open(1, Strings.get(840, "di_\u8bf4\u660e\u4f24\u5175", null), (short)2776);
                }
            }
        } else
        if (healState == 8)
        {
            String s = "healSoldier";
            // These keys move focus straight to the first or the last button of the menu.
            if (KeyInput.isPressed(0x20000))
            {
                Painter.playClick();
                ButtonBar.setFocus(s, 0);
                KeyInput.clear();
            } else
            if (KeyInput.isPressed(0x40000))
            {
                Painter.playClick();
                ButtonBar.setFocus(s, ButtonBar.count(s) - 1);
                KeyInput.clear();
            }
            String s1;
            if ((s1 = ButtonBar.state(s, 3)).endsWith("2"))
            {
                byte choice;
                if ((choice = ButtonBar.pressedIndex(s)) == 0)
                {
                    ButtonBar.reset(s, true);
                    // Copper healing is sent at once with flag 0, whereas gold healing passes the
                    // confirmation in step 1 and is sent with flag 1.
                    sendGeneralWithSoldier(targetId, healType, selectedUnitType, healCount, 0);
                    Painter.showWaiting(Strings.get(844, "di_\u8054\u7f51\u6cbb\u6108\u4f24\u5175", null));
                    return 0;
                }
                if (choice == 1)
                {
                    // Gold must be strictly greater than goldAmount, so an equal amount shows the
                    // shortage notice.
                    if (GoldStats.gold() > goldAmount)
                    {
                        healState = 1;
                        Painter.showConfirm(Strings.get(847, "di_\u63d0\u793a\u9ec4\u91d1\u6cbb\u6108", null), 0);
                    } else
                    {
                        Notice.show(Clock.current(), Strings.get(2098, "di_\u9ec4\u91d1\u4e0d\u8db3", null));
                    }
                } else
                if (choice == 2)
                {
                    ButtonBar.reset(s, true);
                    return 0;
                }
            }
        } else
        if (healState == 1)
        {
            int i1;
            // Result 0 sends and 1 returns to the menu, while any other value keeps waiting.
            if ((i1 = Painter.confirmResult()) == 0)
            {
                String s = "healSoldier";
                ButtonBar.reset(s, true);
                sendGeneralWithSoldier(targetId, healType, selectedUnitType, healCount, 1);
                Painter.showWaiting(Strings.get(844, "di_\u8054\u7f51\u6cbb\u6108\u4f24\u5175", null));
                return 0;
            }
            if (i1 == 1)
                healState = 8;
        } else
        if (healState == 9)
        {
            int i1;
            if ((i1 = Painter.confirmResult()) == 0)
            {
                // A dismissMode other than 0 or 1 sends nothing but still shows the waiting notice
                // and closes.
                if (dismissMode == 1)
                    dismissWounded(targetId, 1, -1);
                else
                if (dismissMode == 0)
                    dismissWounded(targetId, 0, woundedTypes[injuredUnit]);
                Painter.showWaiting(Strings.get(845, "di_\u8054\u7f51\u9063\u6563\u4f24\u5175", null));
                return 0;
            }
            if (i1 == 1)
                return 0;
        }
        return -1;
    }

    /**
     * Stores the heal type and text and builds the three-button heal menu below the panel.
     */
    private static void setupHealMenu(int type, String text)
    {
        healType = (byte)type;
        healText = text;
        panelWidth = Painter.areaWidth - 10;
        panelHeight = Painter.listHeight - buttonHeight - 15;
        String key = "healSoldier";
        String layoutLabels[] = {
            "healSoldier_heal", "healSoldier_gold", "healSoldier_return"
        };
        ButtonBar.reset(key, true);
        Widgets.defineButton(layoutLabels[0], 8, 2901, 2901, Strings.get(2230, "di_\u94dc\u94b1\u6cbb\u7597", null), buttonWidth2);
        Widgets.defineButton(layoutLabels[1], 8, 2876, 2876, Strings.get(2231, "di_\u9ec4\u91d1\u6cbb\u7597", null), buttonWidth2);
        Widgets.defineButton(layoutLabels[2], 8, 2547, 2547, "", buttonWidth);
        // Buttons are added only while the bar is empty, so repeated setup does not stack
        // duplicates.
        if (ButtonBar.size(key) == 0)
        {
            int startY = Painter.areaY + Painter.areaHeight - 5 - buttonHeight;
            ButtonBar.addButton(key, layoutLabels[0], Painter.areaX + 5, startY);
            // The middle button is centred on the screen, so a width of 240 with buttonWidth2 at
            // 70 gives x = 85.
            ButtonBar.addButton(key, layoutLabels[1], (screenWidth - buttonWidth2) / 2, startY);
            ButtonBar.addButton(key, layoutLabels[2], Painter.areaX + Painter.areaWidth - 5 - buttonWidth, startY);
        }
    }

    private static void loadPrisonList()
    {
        ListWidget.remove("prison");
        // Prison rows are twice the font height but never less than 60 px.
        if ((prisonRowHeight = 2 * TextMetrics.fontHeight()) < 60)
            prisonRowHeight = 60;
        prisoners = goldBalances = GeneralCache.listGenerals(targetId, 1);
        // The old list is removed first and rows are added only when creation returns 0, so the
        // row count follows goldBalances.
        if (ListWidget.create("prison", new short[] {
                    cityBounds[0], cityBounds[1], cityBounds[2], (short)(cityBounds[3] - 5)
                }) == 0)
        {
            for (int i1 = 0; i1 < goldBalances.length; i1++)
                ListWidget.addItem("prison", prisonRowHeight);

        }
    }

    private static void openPrisoner()
    {
        mode = 8;
        // counterT indexes goldBalances and must be within its range.
        PrefStore.showDetail(goldBalances[prisonSelection], 1);
    }

    private static void drawPrisonList()
    {
        int baseY = cityBounds[1] + 3;
        short left = cityBounds[0];
        if (ListWidget.size("prison") <= 0)
        {
            Painter.drawFrame(5, left, cityBounds[1], cityBounds[2], cityBounds[3]);
            Painter.drawText(Strings.get(848, "di_\u63d0\u793a\u5c01\u65e0\u4fd8\u864f", null), left + 5, baseY + 10, 0x7ef8c3, 0, 0);
            return;
        }
        ListWidget.drawScrollBar("prison", cityBounds[0] + cityBounds[2] - 5, cityBounds[1] + 5, cityBounds[3] - 10);
        int[] clipStack = TextMetrics.getClip();
        short scrollY = ListWidget.bounds("prison")[4];
        TextMetrics.setClip(cityBounds[0], cityBounds[1] - 3, cityBounds[2], cityBounds[3]);
        // The loop runs over goldBalances, not the list widget, so the two must have the same
        // length.
        for (int i1 = 0; i1 < goldBalances.length; i1++)
        {
            int itemOffset;
            // skip rows scrolled out of view
            if ((itemOffset = ListWidget.itemOffset("prison", i1)) - ListWidget.bounds("prison")[4] >= ListWidget.bounds("prison")[3] || itemOffset - ListWidget.bounds("prison")[4] + prisonRowHeight <= 0)
                continue;
            int selected = focusState == 1 && prisonSelection == i1 ? 1 : 0;
            Painter.drawFrame(5, left, baseY + itemOffset - scrollY, cityBounds[2] - 10, prisonRowHeight);
            int general = GeneralCache.indexOf(1, goldBalances[i1]);
            short item;
            int leftX = Font2.imageWidth(item = Painter.loadImage(GeneralCache.iconOf(1, general), 0), 0);
            Font2.drawImage(item, left + 5, (baseY + itemOffset) + 3 - scrollY, 0);
            Painter.drawLabel(GeneralCache.nameOf(1, general), left + leftX + scaleX + 5, baseY + itemOffset - scrollY, 0, selected != 0 ? 0x339999 : Palette.textColors[2]);
            // Level and title start after the name's measured width plus one more scaleX gap.
            Painter.drawLabel((new StringBuffer())
                    .append("(").append(Strings.get(32, "res_\u5c06\u9886\u7b49\u7ea7", new String[][]
                        {
                            {"\u7b49\u7ea7", (new StringBuffer()).append(GeneralCache.levelOf(1, general)).append("").toString()}
                        })).append(GeneralCache.titleOf(1, general)).append(")").
            toString(), left + leftX + scaleX * 2 + 5 + TextMetrics.stringWidth(GeneralCache.nameOf(1, general)), baseY + itemOffset - scrollY, 0, selected != 0 ? 0xf9ff37 : Palette.textColors[2]);
            // The second text line starts at half the row height.
            Painter.drawLabel((new StringBuffer())
                    .append(Strings.get(1995, "di_\u6807\u9898\u6210\u957f", null)).append(":")
                    .append(GeneralCache.growthOf(1, general)).toString(), left + leftX + scaleX + 5, baseY + itemOffset + prisonRowHeight / 2 - scrollY, 0, selected != 0 ? 0x5fd6d6 : Palette.textColors[2]);
            Painter.drawLabel((new StringBuffer())
                    .append(Strings.get(849, "di_\u5fe0\u8bda", null)).append(GeneralCache.loyaltyOf(1, general)).
                    toString(), left + leftX + scaleX * 2 + 5 + TextMetrics.stringWidth((new StringBuffer())
                                .append(Strings.get(1995, "di_\u6807\u9898\u6210\u957f", null)).append(":")
                                .append(GeneralCache.growthOf(1, general)).toString()), baseY + itemOffset + prisonRowHeight / 2 - scrollY, 0, selected != 0 ? 0xf9ff37 : Palette.textColors[2]);
            if (selected != 0)
                Painter.drawFrame(3, left - 2, (baseY - 3 + itemOffset) - scrollY, cityBounds[2] - 6, prisonRowHeight + 6);
        }

        TextMetrics.setClip(clipStack[0], clipStack[1], clipStack[2], clipStack[3]);
    }

    /**
     * Picks list contents from category i1 and source j1, lays out the bottom buttons and rebuilds
     * "itemlist" with one row per entry. paged adds the previous, next and page-number buttons.
     */
    static void setupListMode(int i1, int j1)
    {
        listCategory = i1;
        listSource = j1;
        int itemCount = 0;
        paged = false;
        if (listCategory == 0)
        {
            if (listSource == 0)
                fiefStamps = BuildingData.fiefIds();
            else
            if (listSource == 1)
            {
                paged = true;
                currentPage = Session.page;
                cityBuildings = Session.pageCount;
                fiefStamps = Session.pageIds;
            } else
            if (listSource == 2)
            {
                paged = false;
                fiefStamps = BuildingData.fiefIdsOf(Session.currentId);
            } else
            if (listSource == 3)
            {
                paged = false;
                // Only the length counts here, and every id stays 0.
                fiefStamps = new long[FiefService.entries.length];
            } else
            if (listSource == 4)
            {
                currentPage = BattleCtl.page;
                cityBuildings = BattleCtl.pageCount;
                if (BattleCtl.resultIds == null)
                    fiefStamps = new long[0];
                else
                    fiefStamps = BattleCtl.resultIds;
                paged = true;
            } else
            if (listSource == 5)
            {
                // every own fief except the current one
                fiefStamps = new long[BuildingData.fiefIds().length - 1];
                // The array is one shorter than fiefIds, so this fill relies on BattleCtl.activeTarget
                // appearing there exactly once.
                int filled = 0;
                for (int k = 0; k < BuildingData.fiefIds().length; k++)
                    if (BuildingData.fiefIds()[k] != BattleCtl.activeTarget)
                    {
                        fiefStamps[filled] = BuildingData.fiefIds()[k];
                        filled++;
                    }

            }
            itemCount = fiefStamps.length;
        } else
        if (listCategory == 1)
        {
            if (listSource == 0)
            {
                PrefStore.load((byte)1);
                itemIds2 = PrefStore.generalIds;
            } else
            if (listSource == 1)
            {
                PrefStore.load((byte)0);
                itemIds2 = PrefStore.generalIds;
            } else
            if (listSource == 3)
            {
                itemIds2 = GeneralCache.listGenerals(BattleCtl.activeTarget, 0);
                // -1 means a general is not marked, and each mark sits at the same index as its
                // entry in itemIds2.
                markedGenerals = new long[itemIds2.length];
                for (int k = 0; k < markedGenerals.length; k++)
                    markedGenerals[k] = -1L;

            } else
            if (listSource == 2)
            {
                itemIds2 = BattleCtl.generalIds;
            }
            itemCount = itemIds2.length;
        } else
        if (listCategory == 2)
        {
            if (listSource == 0)
                fiefTimesB = FiefNotifier.cities();
            else
            if (listSource == 1)
            {
                fiefTimesB = FiefNotifier.citiesFor(3, 1);
            } else
            if (listSource == 3)
            {
                // The request goes out, but fiefTimesB is not reassigned here, so the row count
                // comes from the array it already holds, or 0 when it is null.
                Painter.showWaiting(Strings.get(850, "di_\u8054\u7f51\u57ce\u6c60\u5217\u8868", null));
                sendMoveableCities(1);
                paged = true;
            }
            if (fiefTimesB != null)
                itemCount = fiefTimesB.length;
            else
                itemCount = 0;
        } else
        if (listCategory == 3)
        {
            paged = true;
            itemCount = cachedList.length;
        }
        int k = 40 + 2 * scaleX;
        int l = Painter.lineHeight(8);
        // This is the gap between page buttons, so with areaWidth 230 and k 50 it is (230 - 10 -
        // 150 - 30) / 3 = 13.
        int i = (Painter.areaWidth - 10 - k * 3 - 30) / 3;
        // The header button sits at the bottom right. Paged buttons run left to right from areaX +
        // 5: previous, then next at +k, then the page-number field after a further k plus the gap.
        headerRect = (new int[] {
            Painter.areaX + Painter.areaWidth - k - 5, ((Painter.areaY + Painter.areaHeight) - 5) - l, k, l
        });
        if (paged)
        {
            firstTabRect = (new int[] {
                Painter.areaX + 5, ((Painter.areaY + Painter.areaHeight) - 5) - l, k, l
            });
            nextPageRect = (new int[] {
                (Painter.areaX + 5) - -k, ((Painter.areaY + Painter.areaHeight) - 5) - l, k, l
            });
            countLabelRect = (new int[] {
                ((Painter.areaX + 5) - -k) + k + i, ((Painter.areaY + Painter.areaHeight) - 5) - l, k, l
            });
        }
        if (listCategory == 1 && listSource == 3)
            listConfirmRect = (new int[] {
                Painter.areaX + 5, ((Painter.areaY + Painter.areaHeight) - 5) - l, k, l
            });
        ListWidget.remove("itemlist");
        // Categories 0 to 3 always use 60 px rows, and other values use three font heights with a
        // minimum of 60.
        if (listCategory == 0 || listCategory == 1 || listCategory == 2 || listCategory == 3)
            contentWidth = 60;
        else
        if ((contentWidth = 3 * TextMetrics.fontHeight()) < 60)
            contentWidth = 60;
        if (ListWidget.create("itemlist", new short[] {
                    (short)(Painter.areaX + 5), (short)(Painter.listY + 5), (short)(Painter.areaWidth - 10), (short)((Painter.listHeight - 15) - l)
                }) == 0)
        {
            for (int j = 0; j < itemCount; j++)
                ListWidget.addItem("itemlist", contentWidth);

        }
        // Selection, pendingAction and focus are reset so a new list starts on its first row.
        ListWidget.select("itemlist", 0);
        pendingAction = 0;
        activeTab = 0;
        dirty = false;
    }

    /**
     * Returns the fiefTimesB entry at the current row, or -1 when there is none. The row must be
     * within range of fiefTimesB.
     */
    public static long getSelectedEntry()
    {
        if (fiefTimesB == null || fiefTimesB.length == 0)
            return -1L;
        else
            return fiefTimesB[pendingAction];
    }

    public static int getSelectedRow()
    {
        return pendingAction;
    }

    /**
     * Handles one frame of list input and returns 0 to leave, 1 when a row is chosen (or the
     * confirm button in marking mode), and -1 to stay. activeTab 0 means focus is on the list, 1
     * to 3 on the paged buttons (previous, next, page number) or the confirm button, and 4 on the
     * header button.
     */
    static int handleListInput()
    {
        boolean confirmed = false;
        int dialogState;
        if ((dialogState = Painter.dialogState()) == 0)
        {
            // A touch on a button takes precedence over list handling in the same frame.
            if (KeyInput.isTouched(1, headerRect[0], headerRect[1], headerRect[2], headerRect[3]))
            {
                activeTab = 4;
                Painter.playClick();
                KeyInput.clear();
            } else
            if (KeyInput.isPressed(0x40000))
            {
                activeTab = 4;
                Painter.playClick();
                KeyInput.clear();
            } else
            if (paged)
            {
                if (KeyInput.isTouched(1, firstTabRect[0], firstTabRect[1], firstTabRect[2], firstTabRect[3]))
                {
                    // While dirty is set, the previous and next buttons ignore touches and every
                    // confirmation below returns -1.
                    if (!dirty)
                    {
                        activeTab = 1;
                        Painter.playClick();
                    }
                    KeyInput.clear();
                } else
                if (KeyInput.isTouched(1, nextPageRect[0], nextPageRect[1], nextPageRect[2], nextPageRect[3]))
                {
                    if (!dirty)
                    {
                        activeTab = 2;
                        Painter.playClick();
                    }
                    KeyInput.clear();
                } else
                if (KeyInput.isTouched(1, countLabelRect[0], countLabelRect[1], countLabelRect[2], countLabelRect[3]))
                {
                    activeTab = 3;
                    Painter.playClick();
                    KeyInput.clear();
                }
            } else
            if (listCategory == 1 && listSource == 3)
                if (KeyInput.isTouched(1, listConfirmRect[0], listConfirmRect[1], listConfirmRect[2], listConfirmRect[3]))
                {
                    activeTab = 1;
                    Painter.playClick();
                    KeyInput.clear();
                }
            if (activeTab != 0)
            {
                if (KeyInput.isPressed(1))
                {
                    // Moving left from button 1 in paged mode returns focus to the list.
                    if (paged)
                        activeTab--;
                    else
                    if (listCategory == 1 && listSource == 3)
                    {
                        if (activeTab == 3)
                            activeTab = 1;
                        else
                            activeTab--;
                    } else
                        activeTab = 0;
                    KeyInput.release();
                } else
                if (KeyInput.isPressed(0x10000))
                {
                    confirmed = true;
                    KeyInput.release();
                } else
                if (KeyInput.isPressed(2))
                {
                    if (paged)
                    {
                        if (activeTab < 4)
                            activeTab++;
                    } else
                    if (listCategory == 1 && listSource == 3 && activeTab == 1)
                        activeTab = 4;
                    KeyInput.release();
                }
            }
            pendingAction = ListWidget.update("itemlist", activeTab != 0 ? 2 : 3);
            // With an empty list the row codes are ignored and focus falls to the header button.
            if (ListWidget.size("itemlist") != 0)
            {
                // the list reports a confirmed row as 10000 + row and a touched row as -100 - row
                if (pendingAction >= 10000)
                {
                    pendingAction -= 10000;
                    activeTab = 0;
                    confirmed = true;
                    KeyInput.clear();
                } else
                if (pendingAction == ListWidget.size("itemlist"))
                {
                    // A result equal to the size means focus moved past the last row, so the
                    // selection stays on the last row and focus drops to the bottom buttons.
                    pendingAction = ListWidget.size("itemlist") - 1;
                    if (paged)
                        activeTab = 1;
                    else
                    if (listCategory == 1 && listSource == 3)
                        activeTab = 1;
                    else
                        activeTab = 4;
                } else
                if (pendingAction == -1)
                    pendingAction = 0;
                else
                if (pendingAction <= -100)
                {
                    pendingAction = -pendingAction - 100;
                    activeTab = 0;
                }
            } else
            if (activeTab == 0)
                activeTab = 4;
        }
        String s;
        int pageRequested = 0;
        int targetPage = 1;
        // A typed page is taken only if it is numeric and differs from the current page. The field
        // is cleared even when the number lies outside 1..cityBuildings.
        if (!(s = KeyInput.inputText("compage")).equals("") && Display.isNumeric(s) && !s.equals((new StringBuffer())
                .append(currentPage).append("").toString()))
        {
            targetPage = Display.parseNumber(s);
            KeyInput.clearInput("compage");
            if (targetPage >= 1 && targetPage <= cityBuildings)
                pageRequested = 1;
        }
        if (confirmed || dialogState == 2)
        {
            if (activeTab == 4)
            {
                KeyInput.clear();
                return 0;
            }
            if (dirty)
                return -1;
            if (activeTab == 0)
            {
                if (listCategory == 1 && listSource == 3)
                {
                    // Marking toggles. An unmarked general with status 0 and a known unit type
                    // gets marked, and anything else, including one already marked, is cleared.
                    if (markedGenerals[pendingAction] < 0L && GeneralCache.statusOf(0, GeneralCache.indexOf(0, itemIds2[pendingAction])) == 0 && UnitIndex.find(GeneralCache.unitTypeOf(0, GeneralCache.indexOf(0, itemIds2[pendingAction]))) >= 0L)
                    {
                        int markedCount = 0;
                        for (int k = 0; k < markedGenerals.length; k++)
                            if (markedGenerals[k] >= 0L)
                                markedCount++;

                        // At most 5 generals can be marked at once.
                        if (markedCount < 5)
                            markedGenerals[pendingAction] = itemIds2[pendingAction];
                        else
                            Painter.showMessage(Strings.get(630, "di_\u63d0\u793a\u540c\u65f65\u4e2a", null));
                    } else
                    {
                        markedGenerals[pendingAction] = -1L;
                    }
                } else
                {
                    KeyInput.clear();
                    return 1;
                }
            } else
            if (paged)
            {
                if (activeTab == 1)
                {
                    // currentPage changes before the request goes out. On the first or last page
                    // the button does nothing.
                    if (currentPage <= 1)
                        return -1;
                    currentPage--;
                    pageRequested = 1;
                    targetPage = currentPage;
                    KeyInput.clearInput("compage");
                } else
                if (activeTab == 2)
                {
                    if (currentPage >= cityBuildings)
                        return -1;
                    currentPage++;
                    pageRequested = 1;
                    targetPage = currentPage;
                    KeyInput.clearInput("compage");
                } else
                if (activeTab == 3)
                {
                    // This only opens the page input, and the typed value is picked up at the top
                    // of a later call.
                    KeyInput.openInput("compage", Strings.get(115, "di_\u6807\u9898\u8f93\u5165\u9875\u7801", null), (new StringBuffer())
                            .append(currentPage).append("").toString(), 0, 1, 5, 1, false);
                    return -1;
                }
            } else
            if (listCategory == 1 && listSource == 3)
            {
                if (activeTab == 1)
                {
                    KeyInput.clear();
                    return 1;
                }
            }
            KeyInput.clear();
        }
        if (pageRequested != 0)
        {
            if (listCategory == 3)
            {
                // Category 3 pages through requestInfo when BattleCtl.mode is 0 and through
                // Session otherwise.
                if (BattleCtl.sourceType == 0)
                    sendGarrisonListRequest(targetId, targetPage);
                else
                    Session.requestPage(Session.currentId, null, targetPage);
                Painter.showWaiting(Strings.get(102, "di_\u8054\u7f51\u5237\u65b0\u4e2d", null));
            } else
            if (listCategory == 0)
            {
                if (listSource == 1)
                {
                    Session.setMode(1);
                    Session.requestList(Session.currentId, Session.listType, targetPage);
                    Painter.showWaiting(Strings.get(386, "di_\u8054\u7f51\u7ffb\u9875\u4e2d", null));
                } else
                if (listSource == 4)
                {
                    BattleCtl.setState(0);
                    BattleCtl.requestPage(Session.targetKey, targetPage);
                    BattleCtl.pollCount = 0;
                    // Until the page arrives (BattleReset.onTargetPage lays the list out again
                    // through setupListMode, which clears it), paging and confirming are blocked.
                    dirty = true;
                }
            } else
            if (listCategory == 2)
            {
                if (listSource == 3)
                {
                    Painter.showWaiting(Strings.get(851, "di_\u8054\u7f51\u8fc1\u5c01\u57ce\u6c60", null));
                    sendMoveableCities(targetPage);
                }
            }
        }
        return -1;
    }

    static void drawItemList() {
        if (listCategory == 0) {
            if (listSource == 5) {
                DialogManager.setTitle((short)2849);
            } else {
                DialogManager.setTitle((short)2753);
            }
        } else if (listCategory == 1) {
            DialogManager.setTitle((short)2744);
        } else if (listCategory == 2) {
            DialogManager.setTitle((short)2863);
        } else if (listCategory == 3) {
            DialogManager.setTitle((short)2916);
        }
        ScrollList.drawScrollBar("itemlist", Frame.x + Frame.width - 10, Frame.contentY + 5, ScrollList.getState("itemlist")[3]);

        // Focus index 4 is this button. Indexes 1 to 3 are shared by the paging buttons and, in
        // list type 1 sub type 3, the extra button.
        Frame.drawButton(headerRect[0], headerRect[1], 8, headerRect[2], 2547, activeTab == 4);
        if (paged) {
            Frame.drawButton(firstTabRect[0], firstTabRect[1], 8, firstTabRect[2], 2612, activeTab == 1);
            Frame.drawButton(nextPageRect[0], nextPageRect[1], 8, nextPageRect[2], 2617, activeTab == 2);
            Frame.drawTextButton(countLabelRect[0], countLabelRect[1], 8, countLabelRect[2], new StringBuffer().append(currentPage).append("/").append(cityBuildings).toString(), activeTab == 3);
        }

        if (listCategory == 1 && listSource == 3) {
            Frame.drawButton(listConfirmRect[0], listConfirmRect[1], 8, listConfirmRect[2], 2546, activeTab == 1);
        }
        int x = Frame.x + 10;
        // The scroll offset is already subtracted here, so each row's screen top is y - 5 plus its
        // own item offset.
        int y = Frame.contentY + 10 - ScrollList.getState("itemlist")[4];
        int listWidth = ScrollList.getState("itemlist")[2] - 10;
        int itemHeight = contentWidth;
        // The dirty flag wins over any existing rows. While it is set, only the single box with
        // the request text is shown.
        if (ScrollList.getItemCount("itemlist") == 0 || dirty) {
            // 空列表或正在请求数据
            Frame.drawBox(5, x - 5, Frame.contentY + 5, listWidth + 10, ScrollList.getState("itemlist")[3]);
            Frame.drawTextBlock(dirty ? Texts.get(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null)
                    : Texts.get(5, "di_\u5217\u8868\u4e3a\u7a7a", null), x, Frame.contentY + 10, 13421772, 0, 0);
        } else {
            DialogManager.resetDrawState();
            // The previous clip is saved so it can be restored after the rows. The loop must not
            // exit early, or the narrowed clip would leak to later drawing.
            int[] clip = Gfx.getClip();
            Gfx.setClip(x - 5, Frame.contentY + 5 - 3, listWidth, ScrollList.getState("itemlist")[3]);
            for (int i = 0; i < ScrollList.getItemCount("itemlist"); i++) {
                int y1;
                // 只绘制可见的列表项
                if ((y1 = ScrollList.getItemOffset("itemlist", i)) - ScrollList.getState("itemlist")[4] < ScrollList.getState("itemlist")[3]
                        && y1 - ScrollList.getState("itemlist")[4] + itemHeight > 0) {
                    Frame.drawBox(5, x - 5, y - 5 + y1, listWidth, itemHeight);
                    // pendingAction is the selected row index. It is highlighted only while focus
                    // is on the list (activeTab 0).
                    if (pendingAction == i && activeTab == 0) {
                        // 选中高亮
                        Frame.drawBox(3, x - 7, y - 8 + y1, listWidth + 4, itemHeight + 6);
                    }
                    if (listCategory == 0) {
                        int rowY = y - 5 + y1;
                        int rowX = x;
                        int iconHeight = Images.height(64, 0);
                        int iconWidth = Images.width(64, 0);
                        short portrait;
                        if (listSource == 1) {
                            portrait = Frame.imageFor(Units.portraitOf(0, Retinue.levels[i]), 0);
                            Frame.drawText(new StringBuffer().append(Retinue.names[i]).append("(")
                                    .append(Texts.get(32, "res_\u5c06\u9886\u7b49\u7ea7", new String[][]{{"\u7b49\u7ea7", new StringBuffer().append(Retinue.levels[i]).append("").toString()}}))
                                    .append(")").toString(), rowX + iconWidth + scaleX, rowY + (itemHeight - 3 * fontHeight) / 4, 0, 16383799);
                            // The three text lines get equal gaps of (itemHeight - 3 * fontHeight)
                            // / 4. With itemHeight 60 and fontHeight 12 the gap is 6, so the lines
                            // start at 6, 24 and 42 within the row.
                            Frame.drawText(Retinue.titles[i], rowX + iconWidth + scaleX, rowY + 2 * (itemHeight - 3 * fontHeight) / 4 + fontHeight, 0, 16383799);
                            Frame.drawText(new StringBuffer().append(Texts.get(2171, "di_\u6240\u5728\u57ce", null)).append("\uff1a").append(Retinue.cityName).append("(").append(Retinue.cityX).append(",").append(Retinue.cityY).append(")").toString(), rowX + iconWidth + scaleX, rowY + 3 * (itemHeight - 3 * fontHeight) / 4 + 2 * fontHeight, 0, 3381657);
                        } else if (listSource == 3) {
                            portrait = Frame.imageFor(Units.portraitOf(0, Allies.levels[i]), 0);
                            Frame.drawText(new StringBuffer().append(Allies.names[i]).append("(").append(Texts.get(32, "res_\u5c06\u9886\u7b49\u7ea7", new String[][]{{"\u7b49\u7ea7", new StringBuffer().append(Allies.levels[i]).append("").toString()}})).append(")").toString(), rowX + iconWidth + scaleX, rowY, 0, 16383799);
                            String status = Texts.get(243, "di_\u6b63\u5e38", null);
                            if (Allies.status == 1) {
                                status = Texts.get(244, "di_\u514d\u6218", null);
                            } else if (Allies.status == 2) {
                                status = Texts.get(245, "di_\u65b0\u624b\u4fdd\u62a4", null);
                            }

                            Frame.drawText(new StringBuffer().append(Texts.get(1978, "di_\u6807\u9898\u72b6\u6001", null)).append(":").append(status).toString(), rowX + iconWidth + scaleX, rowY + itemHeight / 3, 0, 15204202);
                            Frame.drawText(new StringBuffer().append(Texts.get(2171, "di_\u6240\u5728\u57ce", null)).append("\uff1a").append(Allies.cityNames[i]).append("(").append(Allies.cityXs[i]).append(",").append(Allies.cityYs[i]).append(")").toString(), rowX + iconWidth + scaleX, rowY + itemHeight * 2 / 3, 0, 3381657);
                        } else if (listSource == 4) {
                            portrait = Frame.imageFor(Units.portraitOf(0, Contacts.faces[i]), 0);
                            Frame.drawText(Contacts.titles[i], rowX + iconWidth + 10, rowY, 0, 8321219);
                            Frame.drawText(new StringBuffer().append(Contacts.names[i]).append("(").append(Texts.get(2267, "re_\u7b49\u7ea7", new String[][]{{"\u7b49\u7ea7", new StringBuffer().append("").append(Contacts.levels[i]).toString()}})).append(")").toString(), rowX + iconWidth + 10, rowY + 16, 0, 16383799);
                            String status = Texts.get(243, "di_\u6b63\u5e38", null);
                            if (Contacts.states[i] == 1) {
                                status = Texts.get(244, "di_\u514d\u6218", null);
                            } else if (Contacts.states[i] == 2) {
                                status = Texts.get(245, "di_\u65b0\u624b\u4fdd\u62a4", null);
                            }

                            Frame.drawText(new StringBuffer().append(Texts.get(1978, "di_\u6807\u9898\u72b6\u6001", null)).append(":").append(status).toString(), rowX + iconWidth + 10, rowY + 32, 0, 15204202);
                        } else {
                            int unitIndex;
                            long location;
                            // These calls are chained. The unit index comes from fiefStamps[i],
                            // its location from the unit, and the city index from the location. A
                            // negative city index skips the city line below.
                            int cityIndex = Cities.indexOf(location = Units.locationOf(unitIndex = Units.indexOf(fiefStamps[i])));
                            portrait = Frame.imageFor(Units.portraitOf(0, Units.levelOf(unitIndex)), 0);
                            // This shift also moves the portrait, because the portrait is drawn
                            // after the branch using the same rowX.
                            rowX += 5;
                            Frame.drawText(new StringBuffer().append(Units.nameOf(unitIndex)).append("(").append(Texts.get(2267, "re_\u7b49\u7ea7", new String[][]{{"\u7b49\u7ea7", new StringBuffer().append("").append(Units.levelOf(unitIndex)).toString()}})).append(")").toString(), rowX + iconWidth, rowY + 3, 0, 13421772);
                            if (cityIndex >= 0) {
                                // substring(0, 1) needs a type name of at least one character,
                                // otherwise it throws StringIndexOutOfBoundsException.
                                String typeInitial = Cities.typeName(Cities.typeOf(location)).substring(0, 1);
                                Frame.drawText(new StringBuffer().append(Cities.nameOf(location)).append("(").append(typeInitial).append(" ").append(Cities.xOf(location)).append(",").append(Cities.yOf(location)).append(")").toString(), rowX + iconWidth, rowY + itemHeight / 2, 0, 3328089);
                            }
                        }

                        // Every sub-branch above assigns portrait, so it is always set here. It is
                        // drawn after the text.
                        Images.drawAligned(portrait, rowX, rowY + (itemHeight - iconHeight) / 2, 0, false);
                    } else if (listCategory == 1) {
                        int rowY = y - 5 + y1;
                        int officer = Officers.indexOf(0, itemIds2[i]);
                        short portrait;
                        int portraitHeight = Images.height(portrait = Frame.imageFor(Officers.portraitOf(0, officer), 0), 0);
                        int portraitWidth = Images.width(portrait, 0);
                        Images.draw(portrait, x + 5, rowY + (itemHeight - portraitHeight) / 2, 0);
                        // In sub type 3, a non-negative extraIds entry adds an overlay image at
                        // the row's top left.
                        if (listSource == 3 && markedGenerals[i] >= 0L) {
                            Images.draw(1640, x + 5, rowY + 5, 0);
                        }

                        int textX = x + portraitWidth + 10;
                        int lineY = rowY;
                        boolean selected = pendingAction == i && activeTab == 0;
                        Gfx.setColor(selected ? 5242587 : DialogManager.colors[2]);
                        Gfx.drawString(Officers.nameAt(0, officer), textX, rowY, 0);
                        Gfx.setColor(selected ? 16383799 : DialogManager.colors[2]);
                        if (Officers.stateOf(0, officer) == 0) {
                            Gfx.drawString(new StringBuffer().append("(")
                                    .append(Texts.get(32, "res_\u5c06\u9886\u7b49\u7ea7",
                                            new String[][]{{"\u7b49\u7ea7", new StringBuffer().append(Officers.levelAt(0, officer))
                                                    .append("").toString()}}))
                                    .append(Officers.titleOf(0, officer)).append(")").toString(),
                                    textX + Gfx.stringWidth(Officers.nameAt(0, officer)) + scaleX, rowY, 0);
                        } else if (Officers.stateOf(0, officer) == 9) {
                            Gfx.drawString("(\u89e3\u96c7)", textX + Gfx.stringWidth(Officers.nameAt(0, officer)) + scaleX, rowY, 0);
                        } else {
                            Gfx.drawString(new StringBuffer().append("(")
                                    .append(GeneralPanel.statusNames[Officers.stateOf(0, officer)]).append(")").toString(),
                                    textX + Gfx.stringWidth(Officers.nameAt(0, officer)) + scaleX, rowY, 0);
                        }

                        lineY += 20;
                        Gfx.setColor(selected ? 5242587 : DialogManager.colors[2]);
                        Images.draw(2004, textX, lineY + 4, 0);
                        long troops = DataTables.troopCount(Officers.troopOf(0, officer));
                        int troopType = DataTables.troopType(itemIds2[i]);
                        String troopText;
                        // Both the troop count and the troop type must be non-negative. Otherwise
                        // the fallback text is shown instead of count/capacity(type).
                        if (troops >= 0L && troopType >= 0) {
                            troopText = new StringBuffer().append(DataTables.troopCount(Officers.troopOf(0, officer))).append("/").append(Officers.troopCapacityOf(0, officer)).append("(").append(TroopDefs.nameOf(troopType)).append(")").toString();
                        } else {
                            troopText = Texts.get(30, "di_\u672a\u914d\u5175", null);
                        }

                        Gfx.drawString(troopText, textX + Images.width(2013, 0) + 5, lineY, 0);
                        lineY += 20;
                        Images.draw(2007, textX, lineY + 3, 0);
                        Gfx.drawString(new StringBuffer().append(Officers.pointsOf(0, officer)).append("/").append(Officers.pointsCapOf(0, officer)).toString(), textX + Images.width(2013, 0) + scaleX, lineY, 0);
                    } else if (listCategory == 2) {
                        int rowY = y - 5 + y1;
                        int cityIcon;
                        int iconWidth = Images.width(cityIcon = Cities.iconOf(Cities.typeOf(fiefTimesB[i])), 0);
                        Images.draw(cityIcon, x, rowY + (itemHeight - Images.height(cityIcon, 0)) / 2, 0);
                        int textX = x + (iconWidth + scaleX);
                        if (listSource == 0 || listSource == 1) {
                            Frame.drawText(Cities.nameOf(fiefTimesB[i]), textX, rowY, 0, 16383799);
                            Frame.drawText(new StringBuffer().append(Texts.get(190, "di_\u89c4\u6a21", null)).append(Cities.typeName(Cities.typeOf(fiefTimesB[i]))).toString(), textX, rowY + 18, 0, 6280918);
                            Frame.drawText(new StringBuffer().append(Texts.get(852, "di_\u5750\u6807", null)).append("(").append(Cities.xOf(fiefTimesB[i])).append(",").append(Cities.yOf(fiefTimesB[i])).append(")").toString(), textX, rowY + 36, 0, 13421772);
                        } else {
                            // The same one-character rule applies to cityTypes[i].
                            String typeInitial = cityTypes[i].substring(0, 1);
                            Frame.drawText(new StringBuffer().append(cityNames[i]).append("(").append(typeInitial).append(" ").append(cityCoords[i][0]).append(cityCoords[i][1]).append(")").toString(), textX, rowY, 0, 16383799);
                            Frame.drawText(new StringBuffer().append(Texts.get(194, "di_\u7a0e\u7387", null)).append(taxRates[i]).append("%").toString(), textX, rowY + 18, 0, 6280918);
                            Frame.drawText(new StringBuffer().append(Texts.get(193, "di_\u5929\u8d4b", null)).append(Cities.typeOf(byteGrid[i][0])).append("").toString(), textX + Gfx.stringWidth(new StringBuffer().append(Texts.get(194, "di_\u7a0e\u7387", null)).append(taxRates[i]).append("%").toString()) + scaleX, rowY + 18, 0, 15204202);
                            Frame.drawText(new StringBuffer().append(Texts.get(1984, "di_\u6807\u9898\u5c01\u5730", null)).append(cityX[i]).append("/").append(cityY[i]).toString(), textX, rowY + 36, 0, 13421772);
                        }

                    } else if (listCategory == 3) {
                        int rowY = y + y1 - 5;
                        boolean selected = i == pendingAction && activeTab == 0;
                        short portrait;
                        Images.draw(portrait = Frame.imageFor(cityCounts[i], 0), x + 5, rowY + 5, 0);
                        int portraitWidth = Images.width(portrait, 0);
                        Frame.drawText(garrisonNames[i], x + 5 + scaleX + portraitWidth, rowY, 0,
                                selected ? 8321219 : DialogManager.colors[2]);
                        Frame.drawText(new StringBuffer().append("(")
                                        .append(Texts.get(32, "res_\u5c06\u9886\u7b49\u7ea7",
                                                new String[][]{
                                                        {"\u7b49\u7ea7", new StringBuffer().append(garrisonTypes[i])
                                                                .append("").toString()}
                                                })).append(")").toString(),
                                x + 5 + 2 * scaleX + portraitWidth + Gfx.stringWidth(garrisonNames[i]),
                                rowY, 0, selected ? 16383799 : DialogManager.colors[2]);
                        Frame.drawText(new StringBuffer().append(Texts.get(31, "di_\u5e26\u5175", null))
                                        .append(TroopDefs.nameOf(garrisonStates[i]))
                                        .append(fiefLevels[i]).toString(),
                                x + 5 + scaleX + portraitWidth, rowY + 20, 0,
                                selected ? 6280918 : DialogManager.colors[2]);
                        String ownerText;
                        if (garrisonMarks[i] == 1) {
                            ownerText = new StringBuffer()
                                    .append(garrisonOwners[i]).append("\u7684\u4f63\u5175\u90e8\u961f").toString();
                        } else {
                            ownerText = new StringBuffer()
                                    .append(Texts.get(1969, "di_\u6807\u9898\u541b\u4e3b", null)).append(
                                            "\uff1a").append(commanderNames[i]).toString();
                        }

                        Frame.drawText(ownerText, x + 5 + scaleX + portraitWidth, rowY + 40, 0,
                                selected ? 16383799 : DialogManager.colors[2]);
                    }
                }
            }

            // Restore the clip saved before the row loop.
            Gfx.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
    }

    /**
     * This must run before handleInput2 or drawDetails, because both read closeButtonRect and
     * panel sizes set here from the current Frame geometry.
     */
    static void open(int kind, String text, short screenId) {
        // 重置位置/尺寸
        closeButtonRect = new int[]{Frame.x + Frame.width - (40 + 2 * scaleX), Frame.y + Frame.height - scaleY - 5 - Frame.buttonHeight(8), 40 + scaleX, Frame.buttonHeight(8)};
        // The panel leaves 5 pixels on each side of the frame.
        panelWidth = Frame.width - 10;
        // The content height loses the margins, two vertical scale gaps and one button row. For
        // example, 300 - 10 - 20 - 30 = 240.
        panelHeight = Frame.contentHeight - 10 - 2 * scaleY - Frame.buttonHeight(8);
        // Unregister first so reopening replaces the view instead of keeping old bounds.
        ScrollViews.unregister("illu");
        ScrollViews.register("illu", new short[]{(short)(Frame.x + 5), (short)(Frame.contentY + 10), (short)(panelWidth - 10), (short)panelHeight});
        // Null becomes an empty string so textHeight and drawWrapped always get a string.
        if (text == null) {
            text = "";
        }

        int textHeight = Frame.textHeight(text, panelWidth - 10);
        // The scrollable content height is the text wrapped at the same width used for drawing.
        ScrollViews.setBounds("illu", panelWidth - 10, textHeight);
        detailKind = kind;
        message = text;
        returnScreen = screenId;
    }

    /**
     * Returns 0 once the dialog reaches state 2, either reported by Frame or from key mask 65536,
     * and clears the message. Otherwise it returns -1.
     */
    static int handleInput2() {
        int state;
        if ((state = Frame.dialogState()) == 0) {
            // A tap on the close button is consumed before closing, so the tap does not reach
            // other handlers. Scrolling still runs afterwards in the same call.
            if (Input.touchedIn(1, closeButtonRect[0], closeButtonRect[1], closeButtonRect[2], closeButtonRect[3])) {
                Input.consume();
                Frame.close();
            }

            ScrollViews.handleInput("illu", 3);
            if (Input.isPressed(262144)) {
                Frame.close();
                Input.consume();
            } else if (Input.isPressed(65536)) {
                state = 2;
            }
        }

        if (state == 2) {
            message = "";
            return 0;
        } else {
            return -1;
        }
    }

    static void drawDetails() {
        // -1 means no title id, so the title text is cleared instead.
        if (returnScreen != -1) {
            DialogManager.setTitle(returnScreen);
        } else {
            DialogManager.setTitleText(null);
        }

        Frame.drawBox(5, Frame.x + 5, Frame.contentY + 5, panelWidth, panelHeight);
        Frame.drawButton(closeButtonRect[0], closeButtonRect[1], 8, closeButtonRect[2], GeneralPanel.iconPairs[13][0], true);
        ScrollViews.draw("illu", Frame.x + Frame.width - 15, ScrollViews.getState("illu")[1], ScrollViews.getState("illu")[3] - 10);
        int[] clip = Gfx.getClip();
        // Kind 0 ignores message and draws four fixed image and text sections. Each drawWrapped
        // returns the y where the next section starts.
        if (detailKind == 0) {
            // The clip is narrowed to the panel interior and restored at the end of this branch.
            Gfx.setClip(Frame.x + 10, Frame.contentY + 10, panelWidth - 10, panelHeight - 10);
            int[] textClip = Gfx.getClip();
            // State index 5 is the scroll offset, subtracted so the content moves up as the view
            // scrolls.
            int lineY = Frame.contentY + 10 - ScrollViews.getState("illu")[5];
            int lineX = Frame.x + 10;
            Gfx.fontHeight();
            Images.draw(2490, lineX, lineY, 0);
            lineY += Images.height(2490, 0);
            lineY = Gfx.drawWrapped(Texts.get(853, "di_1\u70b9\u6b66\u529b", null), lineX, lineY, textClip[0], textClip[1], textClip[2], textClip[3]);
            Images.draw(2491, lineX, lineY, 0);
            lineY += Images.height(2491, 0);
            lineY = Gfx.drawWrapped(Texts.get(854, "di_1\u70b9\u667a\u529b", null), lineX, lineY, textClip[0], textClip[1], textClip[2], textClip[3]);
            Images.draw(2489, lineX, lineY, 0);
            lineY += Images.height(2489, 0);
            lineY = Gfx.drawWrapped(Texts.get(855, "di_1\u70b9\u7edf\u5e05", null), lineX, lineY, textClip[0], textClip[1], textClip[2], textClip[3]);
            Images.draw(2493, lineX, lineY, 0);
            lineY += Images.height(2493, 0);
            Gfx.drawWrapped(Texts.get(856, "di_\u8bf4\u660e\u6210\u957f\u503c", null), lineX, lineY, textClip[0], textClip[1], textClip[2], textClip[3]);
            Gfx.setClip(clip[0], clip[1], clip[2], clip[3]);
        } else if (detailKind == 1 || detailKind == 2) {
            Gfx.setColor(DialogManager.colors[2]);
            // Kinds 1 and 2 pass the clip bounds to drawWrapped directly and do not change the
            // graphics clip.
            short scrollOffset = ScrollViews.getState("illu")[5];
            Gfx.drawWrapped(message, Frame.x + 10, Frame.contentY + 10 - scrollOffset, Frame.x + 10, Frame.contentY + 10, panelWidth - 20, panelHeight - 10);
        }
    }

    /**
     * sourceKind 0 marks a list built from GoodsTable by category. loadItems uses 1 for a
     * caller-supplied array.
     */
    static void openSelector(int category, int selectedItem) {
        sourceKind = 0;
        currentCategory = category;
        pendingCommand = selectedItem;
        // itemIds stays null while the table data is still requested. refreshItemList then runs
        // with no items.
        itemIds = null;
        drawMode = 0;
        if (GoodsTable.needsRequest()) {
            GoodsTable.request();
        } else {
            itemIds = GoodsTable.itemsOf(category);
        }

        refreshItemList();
    }

    static void openWithChoices(short[] items, int command) {
        sourceKind = 1;
        pendingCommand = command;
        // The caller's array is stored by reference, so later changes to it show up here.
        itemIds = items;
        drawMode = 0;
        refreshItemList();
    }

    /**
     * This is a static state machine for the item chooser. drawMode selects the sub-screen, and
     * updateItemMenu returns -1 to stay or 0/1 to hand a result to the caller.
     */

    static int updateItemMenu() {
        int nextState = -1;
        // The item ids are fetched only once, after GoodsTable has finished loading. The parallel
        // arrays are then rebuilt to match.
        if (!(itemIds != null || GoodsTable.isLoading())) {
            itemIds = GoodsTable.getItemIds(currentCategory);
            refreshItemList();
        }
        if (drawMode == 0) {
            String popName;
            int dialogWidth;
            int dialogHeight;
            // While the waiting overlay is up, all input is ignored. The overlay is cleared once
            // pollWaiting reports a result of 0 or more.
            if (Painter.waiting) {
                if (Painter.pollWaiting() >= 0) {
                    Painter.setWaiting(false);
                }
                nextState = -1;
            } else {
                int keyState = Painter.getKeyState();
                boolean invokePopup = false;
                if (keyState == 0) {
                    // A press on the bottom-right button area moves focus from the list to the
                    // button (highlightState 1). The area is buttonWidth wide, one font-8 line
                    // high, 5 px from the right and scaleY above the bottom.
                    if (Input.isPressedIn(1, ((Painter.areaX + Painter.areaWidth) - 5) - buttonWidth, (Painter.areaY + Painter.areaHeight) - scaleY - Painter.getFontHeight(8), buttonWidth, Painter.getFontHeight(8))) {
                        highlightState = 1;
                        Painter.playClick();
                        Input.consume();
                    } else {
                        if (Input.isPressed(262144)) {
                            highlightState = 1;
                            Painter.playClick();
                            Input.consume();
                        }
                        if (highlightState == 1) {
                            if (Input.isPressed(65536)) {
                                invokePopup = true;
                                Input.consume();
                            } else if (Input.isPressed(1)) {
                                highlightState = 0;
                            }
                            Input.isPressed(2);
                            // While the button has focus, all pending input is cleared so the list
                            // below does not also react to it.
                            Input.reset();
                        }
                        // This is the same as selectedIndex3 != 0 || !Input.isPressed(1). The list
                        // is not updated only when the first row is selected and key 1 is down.
                        if (selectedIndex3 != 0 || selectedIndex3 == 0 && !Input.isPressed(1)) {
                            selectedIndex3 = CityIndex.update("chooseprop", 3);
                        }
                        // CityIndex.update encodes more than the row index. A value of 10000 or
                        // more means the row was activated: 10003 opens the popup for row 3. A
                        // value of -100 or less means the row was touched, and focus goes back to
                        // the list: -105 selects row 5. A value of -1 is clamped to row 0. The
                        // first test moves focus to the button when the returned index is the
                        // list's focus index.
                        if (selectedIndex3 == CityIndex.getFocusIndex("chooseprop") && highlightState == 0) {
                            highlightState = 1;
                        } else if (selectedIndex3 >= 10000) {
                            selectedIndex3 -= 10000;
                            invokePopup = true;
                        } else if (selectedIndex3 <= -100) {
                            selectedIndex3 = -selectedIndex3 - 100;
                            highlightState = 0;
                        } else if (selectedIndex3 == -1) {
                            selectedIndex3 = 0;
                        }
                    }
                }
                // The popup opens only while the list has focus (highlightState 0).
                if (keyState == 2 || invokePopup) {
                    if (highlightState == 0) {
                        drawMode = employStateTwo;
                        scaleX = (5 * screenWidth) / 240;
                        scaleY = (5 * screenHeight) / 320;
                        dialogWidth = buttonWidth2;
                        dialogHeight = (Painter.getFontHeight(7) + ((5 * screenHeight) / 320)) * 3;
                        popName = "PropPop";
                        ChatModule.reset("PropPop", true);
                        // Categories 4, 0 and 6 get a fourth button, buttonLabels[9], which leads
                        // to amount entry. Every button is registered at 4/3 width: a buttonWidth2
                        // of 70 gives 93.
                        if (currentCategory != 4 && currentCategory != 0 && currentCategory != 6) {
                            Button.register(popupButtons[0], 7, 2940, 2940, "", buttonWidth2);
                            Button.register(popupButtons[1], 7, 2943, 2943, "", buttonWidth2);
                            Button.register(popupButtons[2], 7, 2938, 2938, "", buttonWidth2);
                            // An item with a zero count gets no buttonLabels[1] button. This popup
                            // is the only way into useState shown here, so the use confirmation is
                            // reached only with at least one item held.
                            if (itemCounts[selectedIndex3] > 0) {
                                if (ChatModule.create(popName, (screenWidth - dialogWidth) / 2, (screenHeight - dialogHeight) / 2, dialogWidth, dialogHeight) == 0) {
                                    ChatModule.addButton(popName, popupButtons[1]);
                                    ChatModule.addButton(popName, popupButtons[0]);
                                    ChatModule.addButton(popName, popupButtons[2]);
                                }
                            } else {
                                int shortHeight = (Painter.getFontHeight(7) + ((5 * screenHeight) / 320)) * 3;
                                if (ChatModule.create(popName, (screenWidth - dialogWidth) / 2, (screenHeight - shortHeight) / 2, dialogWidth, shortHeight) == 0) {
                                    ChatModule.addButton(popName, popupButtons[0]);
                                    ChatModule.addButton(popName, popupButtons[2]);
                                }
                            }
                        } else {
                            // Four rows instead of three. With a font height of 16 on a 320-high
                            // screen this is (16 + 5) * 4 = 84.
                            int newDialogHeight = (Painter.getFontHeight(7) + ((5 * screenHeight) / 320)) * 4;
                            Button.register(popupButtons[0], 7, 2940, 2940, "", (4 * buttonWidth2) / 3);
                            Button.register(popupButtons[1], 7, 2943, 2943, "", (4 * buttonWidth2) / 3);
                            Button.register(popupButtons[2], 7, 2938, 2938, "", (4 * buttonWidth2) / 3);
                            Button.register(popupButtons[9], 7, 3315, 3315, "", (4 * buttonWidth2) / 3);
                            if (itemCounts[selectedIndex3] > 0) {
                                if (ChatModule.create(popName, (screenWidth - dialogWidth) / 2, (screenHeight - newDialogHeight) / 2, dialogWidth, newDialogHeight) == 0) {
                                    ChatModule.addButton(popName, popupButtons[1]);
                                    ChatModule.addButton(popName, popupButtons[9]);
                                    ChatModule.addButton(popName, popupButtons[0]);
                                    ChatModule.addButton(popName, popupButtons[2]);
                                }
                            } else {
                                int shortHeight = (Painter.getFontHeight(7) + ((5 * screenHeight) / 320)) * 3;
                                if (ChatModule.create(popName, (screenWidth - dialogWidth) / 2, (screenHeight - shortHeight) / 2, dialogWidth, shortHeight) == 0) {
                                    ChatModule.addButton(popName, popupButtons[0]);
                                    ChatModule.addButton(popName, popupButtons[2]);
                                }
                            }
                        }
                        nextState = -1;
                    } else if (highlightState == 1) {
                        durationMode = -1;
                        nextState = 0;
                    } else {
                        nextState = -1;
                    }
                } else {
                    nextState = -1;
                }
            }
        } else if (drawMode == employStateOne) {
            String useName = "propuse";
            // These keys pick the dialog's two buttons directly: 131072 picks choice 0, the first
            // placed button, and 262144 picks choice 1.
            if (Input.isPressed(131072)) {
                Painter.playClick();
                ChatModule.selectIndex(useName, 0);
                Input.consume();
            } else if (Input.isPressed(262144)) {
                Painter.playClick();
                ChatModule.selectIndex(useName, 1);
                Input.consume();
            }
            // A reply ending in "2" means a button fired. For PropPop the button's label is the
            // reply minus that last character.
            String reply = ChatModule.poll(useName, 3);
            if (reply.endsWith("2")) {
                byte state = ChatModule.getChoice(useName);
                if (state == 0) {
                    // pendingCommand chooses the request to send. The return value tells the
                    // caller what to do next: 0 or 1 is passed back as the result, and -1 keeps
                    // this menu. 4623 and 4626 return 1 without sending anything.
                    if (pendingCommand == 4616) {
                        Painter.showWaiting(I18n.translate(878, "di_\u8054\u7f51\u4f7f\u7528\u4e2d", null));
                        sendItemUse(4616, targetId, itemIds[selectedIndex3], BuildingData.getSlotKey(cityIndex, slotIndex), (short) 1);
                        nextState = 0;
                    } else if (pendingCommand == 4621) {
                        sendBuildQueueAdd(targetId, BuildingData.getSlotKey(cityIndex, slotIndex));
                        Painter.showWaiting(I18n.translate(823, "di_\u8054\u7f51\u62c6\u9664\u5168\u90e8", null));
                        nextState = 1;
                    } else if (pendingCommand == 4635) {
                        GeneralPanel.sendGeneralDialogFlag(GeneralPanel.panelMode);
                        Painter.showWaiting(I18n.translate(879, "di_\u8054\u7f51\u5c06\u9886\u5217\u8868", null));
                        nextState = -1;
                    } else if (pendingCommand == 4637) {
                        // selectedIndex3 indexes GoodsTable.getItemIds(3) directly here, as 4632
                        // and 4630 do with lists 5 and 4. The chooser must have been opened with
                        // that propCategory for the index to name the same item.
                        GeneralPanel.sendGeneralItemUse(pendingCommand, GeneralPanel.generalIds[GeneralPanel.selectedIndex2], GoodsTable.getItemIds(3)[selectedIndex3], 1);
                        Painter.showWaiting(I18n.translate(880, "di_\u8054\u7f51\u5c06\u9886\u6d17\u70b9", null));
                        nextState = -1;
                    } else if (pendingCommand == 4632) {
                        GeneralPanel.sendGeneralItemUse(pendingCommand, GeneralPanel.generalIds[GeneralPanel.selectedIndex2], GoodsTable.getItemIds(5)[selectedIndex3], 1);
                        Painter.showWaiting(I18n.translate(881, "di_\u8054\u7f51\u5c06\u9886\u52a0\u4f53", null));
                        nextState = -1;
                    } else if (pendingCommand == 4630) {
                        if (batchMode == 1) {
                            GeneralPanel.sendGeneralItemUse(pendingCommand, GeneralPanel.generalIds[GeneralPanel.selectedIndex2], GoodsTable.getItemIds(4)[selectedIndex3], inputAmount);
                        } else {
                            GeneralPanel.sendGeneralItemUse(pendingCommand, GeneralPanel.generalIds[GeneralPanel.selectedIndex2], GoodsTable.getItemIds(4)[selectedIndex3], 1);
                        }
                        Painter.showWaiting(I18n.translate(882, "di_\u8054\u7f51\u589e\u52a0\u7ecf\u9a8c", null));
                        nextState = 0;
                    } else if (pendingCommand == 4672) {
                        Painter.showWaiting(I18n.translate(883, "di_\u8054\u7f51\u52a0\u901f\u62db\u52df", null));
                        sendItemUse(pendingCommand, targetId, itemIds[selectedIndex3], BuildingData.getSlotKey(cityIndex, slotIndex), (short) 1);
                        nextState = 0;
                    } else if (pendingCommand == 4619) {
                        Painter.showWaiting(I18n.translate(884, "di_\u8054\u7f51\u79d1\u6280\u52a0\u901f", null));
                        sendItemUse(pendingCommand, targetId, itemIds[selectedIndex3], BuildingData.getSlotKey(cityIndex, slotIndex), (short) 1);
                        nextState = 0;
                    } else if (pendingCommand == 4623) {
                        nextState = 1;
                    } else if (pendingCommand == 4626) {
                        nextState = 1;
                    } else if (pendingCommand == 4612) {
                        Painter.showWaiting(I18n.translate(722, "di_\u63d0\u793a\u7cae\u98df\u589e\u4ea7", null));
                        requestFiefItemUse(pendingCommand, targetId, itemIds[selectedIndex3]);
                        nextState = 1;
                    } else if (pendingCommand == 4610) {
                        Painter.showWaiting(I18n.translate(723, "di_\u63d0\u793a\u94dc\u94b1\u589e\u4ea7", null));
                        requestFiefItemUse(pendingCommand, targetId, itemIds[selectedIndex3]);
                        nextState = 1;
                    } else if (pendingCommand == 4614) {
                        Painter.showWaiting(I18n.translate(736, "di_\u8054\u7f51\u589e\u52a0\u5efa\u7b51", null));
                        requestFiefItemUse(pendingCommand, targetId, itemIds[selectedIndex3]);
                        nextState = 1;
                    } else if (pendingCommand == 5412) {
                        Painter.showWaiting(I18n.translate(885, "di_\u8054\u7f51\u884c\u519b\u52a0\u901f", null));
                        BattleReset.useMarchItem(BattleReset.selectedMarch, itemIds[selectedIndex3]);
                        nextState = 0;
                    } else if (pendingCommand == 4418) {
                        Painter.showWaiting(I18n.translate(886, "di_\u8054\u7f51\u5f00\u542f\u72b6\u6001", null));
                        int length = EffectReset.fixedStatusIds.length;
                        // statusIds holds no entries for the fixed statuses at the head of
                        // roleStatusList. The list selection is shifted down by their count and
                        // must lie past them.
                        EffectReset.requestStatusUse((int) EffectReset.statusIds[CityIndex.getSelectedIndex("roleStatusList") - length], itemIds[selectedIndex3], EffectReset.roleId);
                        nextState = 0;
                    } else if (pendingCommand == 4650) {
                        Painter.showWaiting(I18n.translate(887, "di_\u8054\u7f51\u589e\u52a0\u72b6\u6001", null));
                        GeneralPanel.sendGeneralUseItem(GeneralPanel.generalIds[GeneralPanel.selectedIndex2], itemIds[selectedIndex3]);
                        nextState = 0;
                    } else if (pendingCommand == 4420) {
                        Painter.showWaiting(I18n.translate(888, "di_\u8054\u7f51\u6750\u6599\u5305", null));
                        EffectReset.useMaterialPack(itemIds[selectedIndex3]);
                        EffectReset.refresh(1);
                        nextState = 0;
                    } else if (pendingCommand == 4896) {
                        Painter.showWaiting(I18n.translate(889, "di_\u8054\u7f51\u9a71\u9010\u5c01\u5730", null));
                        PanelReset.requestExpel(EffectReset.targetRole, null, PanelReset.fiefIds[EffectReset.fiefIndex]);
                        nextState = 0;
                    } else {
                        nextState = 0;
                    }
                } else if (state == 1) {
                    // Choice 1 returns to the chooser and reloads the counts.
                    drawMode = 0;
                    refreshItemList();
                    nextState = -1;
                } else {
                    nextState = -1;
                }
            } else {
                nextState = -1;
            }
        } else if (drawMode == employStateThree) {
            // Results 0 and 1 both return to the chooser and reload the counts, so any change from
            // the purchase is shown.
            int ret = updateBuyDialog();
            if (ret == 1) {
                drawMode = 0;
                refreshItemList();
            } else if (ret == 0) {
                drawMode = 0;
                refreshItemList();
            } else if (ret == -1) {
                nextState = -1;
            }
        } else if (drawMode == employStateTwo) {
            String popName = "PropPop";
            // This key is a shortcut for buttonLabels[2], which only closes the popup.
            if (Input.isPressed(262144)) {
                Painter.playClick();
                ChatModule.selectButton(popName, popupButtons[2]);
                Input.consume();
            }
            String reply = ChatModule.poll(popName, 3);
            if (reply.endsWith("2")) {
                String label = reply.substring(0, reply.length() - 1);
                // The popup is reset before any branch runs, so a branch can open a new dialog or
                // return to the chooser.
                ChatModule.reset(popName, true);
                if (label.equals(popupButtons[0])) {
                    useMode = (byte) 0;
                    showMallList(itemIds[selectedIndex3]);
                    drawMode = 0;
                } else if (label.equals(popupButtons[1])) {
                    // Item 80 can be used only when the selected march has at least 1200000 ms (20
                    // minutes) left. Otherwise a message is shown and the chooser returns.
                    if (itemIds[selectedIndex3] != 80 || WorldState.getPrimaryRemaining(WorldState.indexOfPrimaryKey(BattleReset.selectedMarch)) >= 1200000L) {
                        batchMode = 0;
                        drawMode = employStateOne;
                        scaleX = (5 * screenWidth) / 240;
                        scaleY = (5 * screenHeight) / 320;
                        // The panel is shortened by two font-8 rows plus padding so it ends above
                        // the button row.
                        int dialogHeight = (Painter.getFontHeight(8) + scaleY) * 2;
                        popName = "propuse";
                        ChatModule.reset(popName, true);
                        Button.register(popupButtons[3], 8, 2570, 2570, "", buttonWidth);
                        Button.register(popupButtons[8], 8, 2547, 2547, "", buttonWidth);
                        int dialogX = Painter.areaX + 5;
                        int dialogY = (Painter.areaY + Painter.areaHeight) - 5;
                        if (ChatModule.getButtonCount(popName) == 0) {
                            ChatModule.placeButton(popName, popupButtons[3], dialogX, dialogY - buttonHeight);
                            ChatModule.placeButton(popName, popupButtons[8], (Painter.areaX + Painter.areaWidth) - 5 - buttonWidth, dialogY - buttonHeight);
                        }
                        panelWidth = Painter.areaWidth - (2 * scaleX);
                        panelHeight = ((Painter.areaY + Painter.areaHeight) - Painter.contentTop) - (3 * scaleY);
                        panelHeight -= dialogHeight;
                    } else {
                        Painter.showMessage(I18n.translate(16, "di_\u63d0\u793a\u4e0d\u80fd\u52a0\u901f1", null));
                        drawMode = 0;
                    }
                } else if (label.equals(popupButtons[2])) {
                    drawMode = 0;
                } else if (label.equals(popupButtons[9])) {
                    batchMode = 1;
                    drawMode = employStateFour;
                    // effectStr comes from StringBuffer.append, which writes "null" for a null
                    // string, so effectStr is never null. The useName fallback is used only when
                    // the effect is empty.
                    String useName = GoodsTable.getDescPrefix(itemIds[selectedIndex3]) + GoodsTable.getEffect(itemIds[selectedIndex3]);
                    String effectStr = new StringBuffer().append(GoodsTable.getEffect(itemIds[selectedIndex3])).append("").toString();
                    String effectDesc = I18n.translate(859, "re_\u4f7f\u7528\u6548\u679c", new String[][]{new String[]{"\u4f7f\u7528\u6548\u679c", effectStr}});
                    if (effectStr == null || effectStr.equals("")) {
                        effectDesc = useName;
                    }
                    String itemStr = I18n.translate(860, "di_\u8f93\u5165\u9053\u5177", null);
                    // number of items needed to cover the remaining time
                    int ihours = 0;
                    // Items needed is the remaining time divided by one item's duration, plus one.
                    // Even an exact multiple gets the extra item: 7200 s left with a {2, 0} item
                    // gives 7200/7200 + 1 = 2. Mode 0 takes the remaining time as returned, while
                    // modes 1 and 2 divide milliseconds by 1000. Mode 2 counts only duration[0]
                    // hours and ignores minutes.
                    if (durationMode == 0) {
                        long remaining = (long) BuildingData.getRemainingTime(selectedIndex2);
                        int[] duration = GoodsTable.getDuration(itemIds[selectedIndex3]);
                        ihours = (int) (remaining / ((duration[0] * 3600) + (duration[1] * 60))) + 1;
                    } else if (durationMode == 1) {
                        long remaining = (long) (BuildingData.getUpgradeRemainingMs(cityIndex, slotIndex) / 1000);
                        int[] duration = GoodsTable.getDuration(itemIds[selectedIndex3]);
                        ihours = (int) (remaining / ((duration[0] * 3600) + (duration[1] * 60))) + 1;
                    } else if (durationMode == 2) {
                        long remaining = (long) (BuildingData.getSectorRemainingMs(cityIndex, slotIndex)[sectorIndex] / 1000);
                        int[] duration = GoodsTable.getDuration(itemIds[selectedIndex3]);
                        ihours = (int) (remaining / (duration[0] * 3600)) + 1;
                    }
                    int maxAmount;
                    // ihours stays 0 only when durationMode is none of 0, 1 or 2, such as the -1
                    // set when leaving the chooser. The cap is then a flat 100.
                    if (ihours == 0) {
                        maxAmount = 100;
                    } else {
                        maxAmount = MathUtils.min(100, ihours);
                    }
                    // The upper bound is the smaller of the cap and the owned count, so the input
                    // can never ask for more items than are held. It starts at 1.
                    AlertScreen.showNumberInput(0L, MathUtils.min(maxAmount, itemCounts[selectedIndex3]), effectDesc, itemStr);
                    AlertScreen.setValue(1L);
                }
            }
        } else if (drawMode == employStateFour) {
            long ret2 = AlertScreen.pollInput();
            // -100 means cancelled and 0 or more is the entered amount. Any other negative value
            // keeps the input open.
            if (ret2 == -100) {
                drawMode = 0;
            } else if (ret2 >= 0) {
                inputAmount = (int) ret2;
                if (currentCategory == 0) {
                    // The count is checked again before sending, and the amount is cast to short
                    // for sendItemUse. Categories 0 and 6 return 0 at once. Every other category
                    // sends through the general-item path with the category-4 list and falls
                    // through to return -1.
                    if (itemCounts[selectedIndex3] >= inputAmount) {
                        Painter.showWaiting(I18n.translate(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null));
                        sendItemUse(pendingCommand, targetId, itemIds[selectedIndex3], BuildingData.getSlotKey(cityIndex, slotIndex), (short) inputAmount);
                        return 0;
                    } else {
                        Painter.showMessage("\u60a8\u62e5\u6709\u7684\u9c81\u516c\u6570\u91cf\u4e0d\u591f!");
                    }
                } else if (currentCategory == 6) {
                    if (itemCounts[selectedIndex3] >= inputAmount) {
                        Painter.showWaiting(I18n.translate(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null));
                        sendItemUse(pendingCommand, targetId, itemIds[selectedIndex3], BuildingData.getSlotKey(cityIndex, slotIndex), (short) inputAmount);
                        return 0;
                    } else {
                        Painter.showMessage("\u60a8\u62e5\u6709\u7684\u62db\u52df\u4ee4\u6570\u91cf\u4e0d\u591f!");
                    }
                } else if (itemCounts[selectedIndex3] >= inputAmount) {
                    Painter.showWaiting(I18n.translate(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null));
                    GeneralPanel.sendGeneralItemUse(pendingCommand, GeneralPanel.generalIds[GeneralPanel.selectedIndex2], GoodsTable.getItemIds(4)[selectedIndex3], inputAmount);
                } else {
                    Painter.showMessage(I18n.translate(857, "di_\u63d0\u793a\u5175\u4e66\u6570\u91cf", null));
                }
            }
        }
        return nextState;
    }

    static void drawItemMenu() {
        String popName;
        if (drawMode == 0) {
            drawPropChooser();
        } else if (drawMode == employStateOne) {
            DialogManager.drawBackground((short) 2740);
            int x = Painter.areaX + scaleX;
            int y = Painter.contentTop + scaleY;
            Painter.drawFrame(5, x, y, panelWidth, panelHeight);
            y += scaleY + 5;
            int textX = x + scaleX;
            Fonts.drawImage(2488, textX, y, 0);
            y += (scaleY + 5) + Fonts.getImageHeight(2488, 0);
            Painter.drawTitleBar(textX - (scaleY + 5) - 4, y, 10, panelWidth - 4, "", false);
            y += scaleY + Painter.getFontHeight(10);
            TextMetrics.setColor(5242587);
            TextMetrics.drawWrapped(GoodsTable.getEffect(itemIds[selectedIndex3]), textX, y, textX, y, panelWidth - (2 * scaleX), panelHeight);
            // With no effect text, the confirmation line takes the effect's place at the top.
            // Otherwise it sits two lines above the bottom of the panel.
            if (GoodsTable.getEffect(itemIds[selectedIndex3]).equals("")) {
                TextMetrics.drawString(I18n.translate(890, "re_\u786e\u5b9a\u4f7f\u7528", new String[][]{new String[]{"\u9053\u5177\u540d\u79f0", new StringBuffer().append(itemNames[selectedIndex3]).append("").toString()}}), textX, y, 0);
            } else {
                TextMetrics.drawString(I18n.translate(890, "re_\u786e\u5b9a\u4f7f\u7528", new String[][]{new String[]{"\u9053\u5177\u540d\u79f0", new StringBuffer().append(itemNames[selectedIndex3]).append("").toString()}}), textX, Painter.contentTop + panelHeight - scaleY - (2 * TextMetrics.getLineHeight()), 0);
            }
            popName = "propuse";
            ChatModule.draw(popName, true, true);
        } else if (drawMode == employStateThree) {
            drawBuyDialog();
        } else if (drawMode == employStateTwo) {
            drawPropChooser();
            popName = "PropPop";
            // The frame extends 4 * scaleX past each side of the popup bounds and 2 * scaleY past
            // the top and bottom.
            Painter.drawFrame(4, ChatModule.getBounds(popName)[0] - (4 * scaleX), ChatModule.getBounds(popName)[1] - (2 * scaleY), ChatModule.getBounds(popName)[2] + (8 * scaleX), ChatModule.getBounds(popName)[3] + (4 * scaleY));
            ChatModule.draw(popName, true, true);
        } else if (drawMode == employStateFour) {
            AlertScreen.draw();
        }
    }

    /**
     * This rebuilds the counts, icons, names and descriptions in step with itemIds. It also
     * returns focus to the list. It still runs when itemIds is null, but then no rows are added.
     */
    static void refreshItemList() {
        if (itemIds != null) {
            itemCounts = new int[itemIds.length];
            itemImageIds = new short[itemIds.length];
            itemNames = new String[itemIds.length];
            itemDescs = new String[itemIds.length];
            for (int j = 0; j < itemIds.length; j++) {
                itemCounts[j] = ResourceSync.getCount((long) itemIds[j]);
                itemNames[j] = GoodsTable.getName(itemIds[j]);
                itemImageIds[j] = GoodsTable.getIconId(itemIds[j]);
                itemDescs[j] = new StringBuffer().append(GoodsTable.getDescPrefix(itemIds[j])).append(GoodsTable.getEffect(itemIds[j])).toString();
            }
        }
        int y;
        highlightState = 0;
        scaleX = (5 * screenWidth) / 240;
        panelWidth = Painter.areaWidth - (2 * scaleX);
        // The list is 15 px narrower than the content area minus its margins.
        panelWidth -= 15;
        y = (Painter.areaY + Painter.areaHeight) - Painter.contentTop;
        // Here scaleY uses /240, not the /320 the dialogs use: 6 rather than 5 on a 320-high
        // screen. The dialog paths recompute it before use.
        scaleY = (5 * screenHeight) / 240;
        panelHeight = y;
        panelHeight -= Painter.getFontHeight(8);
        panelHeight -= 4 * scaleY;
        // row height: two text lines plus padding, at least 55
        y = (TextMetrics.getLineHeight() << 1) + 4;
        if (y < 55) {
            y = 55;
        }
        short[] screenRect = new short[]{(short) (Painter.areaX + scaleX), (short) (Painter.contentTop + scaleY), (short) panelWidth, (short) panelHeight};
        // Rows are added only when create returns 0 and ids are loaded, one row per item.
        CityIndex.clear("chooseprop");
        int ret = CityIndex.create("chooseprop", screenRect);
        if (ret == 0 && itemIds != null) {
            for (int j = 0; j < itemIds.length; j++) {
                CityIndex.addRow("chooseprop", y);
            }
        }
    }

    /**
     * 联网商城购买菜单：道具说明、购买数量调整与支付方式选择
     */

	/**
	 * 绘制道具选择列表
	 */
	private static void drawPropChooser() {
		DialogManager.drawTitle((short) 2745);
		// An empty list shows only a framed message, with no scroll bar or rows.
		if (ListView.itemCount("chooseprop") <= 0) {
			Ui.drawFrame(5, Ui.contentX + 5, Ui.contentY + scaleY, Ui.contentWidth - 10, panelHeight + 6);
			Ui.drawTextBlock(Lang.text(32, "res_将领等级", new String[][] { { "", "" } }), Ui.contentX + 10,
					Ui.contentY + scaleY + 10, 8321219, 0, 0);
		} else {
			ListView.drawScrollBar("chooseprop", Ui.contentX + Ui.contentWidth - 10, Ui.contentY + 5, panelHeight + 6);
			int[] clip = Gfx.getClip();
			short scrollOffset = ListView.bounds("chooseprop")[4];
			// Row height is bounds value 5 divided by the item count, minus 3 for spacing. For
			// example, 300 over 5 items gives 57.
			int itemHeight = ListView.bounds("chooseprop")[5] / ListView.itemCount("chooseprop") - 3;
			Gfx.setClip(Ui.contentX, Ui.contentY + scaleY, Ui.contentWidth, panelHeight + 6);
			for (int i = 0; i < itemIds.length; i++) {
				int itemY = ListView.itemY("chooseprop", i);
				// 只绘制可见的项
				if (itemY - scrollOffset < panelHeight + 6 && itemY - scrollOffset + itemHeight > 0) {
					int x = Ui.contentX + scaleX;
					int y = Ui.contentY + scaleY + 4 + itemY - scrollOffset;
					short width = ListView.bounds("chooseprop")[2];
					boolean selected = selectedIndex3 == i;
					Ui.drawFrame(5, x, y, width, itemHeight);
					// The selection frame shows only while focus is on the list, not the button.
					if (selected && highlightState == 0) {
						Ui.drawFrame(3, x - 4, y - 4, width + 8, itemHeight + 8);
					}
					short icon = Ui.iconImage(itemImageIds[i], 0);
					int iconHeight = ImageBank.height(icon, 0);
					int iconWidth = ImageBank.width(icon, 0);
					ImageBank.draw(icon, x + scaleX, y + (itemHeight - iconHeight) / 2, 0);
					Gfx.setColor(selected ? 14211978 : DialogManager.colors[2]);
					Gfx.drawString(itemNames[i], x + 2 * scaleX + iconWidth,
							y + (itemHeight - 2 * DialogManager.halfFontHeight) / 2, 0);
					Gfx.drawString(Lang.text(858, "di_个", null),
							x + 4 * scaleX + iconWidth + Gfx.stringWidth(itemNames[i] + "(" + itemCounts[i] + ")"),
							y + (itemHeight - 2 * DialogManager.halfFontHeight) / 2, 0);
					Gfx.setColor(selected ? 16749879 : DialogManager.colors[2]);
					Gfx.drawString("(" + itemCounts[i] + ")", x + 4 * scaleX + iconWidth + Gfx.stringWidth(itemNames[i]),
							y + (itemHeight - 2 * DialogManager.halfFontHeight) / 2, 0);
					Ui.drawClippedText(Lang.text(1901, "di_标题说明", null) + ":" + itemDescs[i],
							x + 2 * scaleX + iconWidth,
							y + (itemHeight - 2 * DialogManager.halfFontHeight) / 2 + Gfx.fontHeight(),
							width - 15 - iconWidth - 20, selected ? 3381657 : DialogManager.colors[2]);
				}
			}
			Gfx.setClip(clip[0], clip[1], clip[2], clip[3]);
			Ui.drawDivider(Ui.contentX + scaleX, Ui.contentY + Ui.contentHeight - scaleY - Ui.buttonHeight(8) - 6, 10,
					ListView.bounds("chooseprop")[2], "", false);
		}
		Ui.drawButton(Ui.contentX + Ui.contentWidth - 5 - buttonWidth,
				Ui.frameY + Ui.frameHeight - scaleY - Ui.buttonHeight(8), 8, buttonWidth, 2547, highlightState == 1);
	}

	/**
	 * 请求联网商品列表
	 *
	 * @param id 物品id
	 */
	public static void showMallList(int id) {
		goodId=id;
		requestMallGoods(id);
		Ui.showWaiting(Lang.text(861, "di_联网商品列表", null));
		setupBuyAdjustPanel();
	}
	
	/**
	 * Wraps the single offer into one-element arrays. The purchase and drawing code read only
	 * index 0.
	 */
	public static void openBuyDialog(int id,long uid,int weight,short nboundPrice,short boundPrice) {
		goodId=id;
		goodUids=new long[]{uid};
		stockLimits=new int[] {weight};
		costList=new short[] {nboundPrice};
		silverPrices=new short[] {boundPrice};
		
		dialogState = 2;
		setupBuyAdjustPanel();
		refreshBuyLimits();
	}

	/**
	 * 更新联网商城购买面板
	 * @return <code>1<code>已发送购买请求
	 * 
	 * 
	 * <code>0<code>关闭
	 * <code>-1<code>  继续
	 */
	public static int updateBuyDialog() {
		if (dialogState == 0) {
			String listTag = "propdec";
			// The buttons and panel sizes are built only while the panel has no buttons, so this
			// setup runs once per opening.
			if (ButtonPanel.buttonCount(listTag)<=0) {
				scaleX = 5 * screenWidth / 240;
				scaleY = 5 * screenHeight / 320;
				panelWidth = Ui.contentWidth - 10;
				panelHeight = Ui.contentHeight - 15 - buttonHeight;
				
				ButtonPanel.clear(listTag, false);
				ButtonRegistry.define(popupButtons[4], 8, 2560, 2560, "", buttonWidth);
				ButtonRegistry.define(popupButtons[5], 8, 2547, 2547, "", buttonWidth);
				int tx=Ui.contentX+5;
				int ty=Ui.frameY+Ui.frameHeight-5-buttonHeight;
				if (ButtonPanel.layoutCount(listTag)==0) {
					ButtonPanel.addButton(listTag, popupButtons[4], tx, ty);
					ButtonPanel.addButton(listTag, popupButtons[5], tx+panelWidth-buttonWidth, ty);
				}
			}

			// These two keys pick button 0 or 1 directly. The keys are cleared so the press is not
			// handled again.
			if (Input.keyPressed(131072)) {
				Ui.playClickSound();
				ButtonPanel.select(listTag, 0);
				Input.clearKeys();
			} else if (Input.keyPressed(262144)) {
				Ui.playClickSound();
				ButtonPanel.select(listTag, 1);
				Input.clearKeys();
			}
			String commond = ButtonPanel.pollCommand(listTag, 3);
			if (commond.endsWith("2")) {
				byte type = ButtonPanel.selectedIndex(listTag);
				if (type == 0) {
					requestMallGoods(goodId);
					Ui.showWaiting(Lang.text(861, "di_联网商品列表", null));
				} else if (type == 1) {
					ButtonPanel.clear(listTag, true);
					return 0;
				}
			}
		}else if(dialogState==2){
			//购买数量调整面板
			if (Ui.dialogShowing) {
				// While a dialog is up, all other input is ignored. Any result of 0 or more closes
				// the dialog, and this frame still returns -1.
				if (Ui.dialogResult()>=0) {
					Ui.closeDialog(false);
				}
				return -1;
			}
			int pal=-1;
			
			if (!confirming) {
				String tag="buyadjust";
				String nums=Input.inputText(tag);
				// Typed text is applied only once, when it is non-empty, numeric and differs from
				// the current count. It is clamped to 1..100, and values over 100 also show a tip.
				if(!nums.equals("") && !nums.equals(buyCount+"") && ScreenUtil.isNumeric(nums)){
					long num=ScreenUtil.parseLong(nums);
					if(num<1){
						buyCount=1;
					}else if(num>100){
						buyCount=100;
						Ui.showTip(Lang.text(864, "di_提示同一道具", null));
					}else{
						buyCount=(int)num;
					}
					
					// Clearing the input stops the same text from being parsed again on the next
					// frame.
					Input.clearInput(tag);
				}
				
				// Press or drag events inside the slider strip set the count directly and skip all
				// key and button handling for this frame.
				if(!Input.pointerIn(1, Ui.contentX + 5, confirmRect[1], panelWidth, confirmRect[3])
						&& !Input.pointerIn(8, Ui.contentX + 5, confirmRect[1], panelWidth, confirmRect[3])){
					if (Input.keyPressed(131072)) {
						Ui.playClickSound();
						ButtonPanel.select(tag, 1);
						Input.clearKeys();
					}else if (Input.keyPressed(262144)) {
						Ui.playClickSound();
						ButtonPanel.select(tag, ButtonPanel.buttonCount(tag) - 1);
						Input.clearKeys();
					}else{
						// Held keys repeat every frame. The count never drops below 1 and key 8
						// never raises it past maxBuyCount.
						if (!Input.keyPressed(4) && !Input.keyHeld(4)) {
							if ((Input.keyPressed(8) || Input.keyHeld(8)) && buyCount < maxBuyCount) {
								buyCount++;
							}
						} else if (buyCount > 1) {
							buyCount--;
						}
						// When metrics 7 does not exceed metrics 3, or the scroll update reports
						// 2, focus moves to the buttons (adjustState 1).
						boolean flag=ScrollBar.metrics(tag)[7] > ScrollBar.metrics(tag)[3];
						int sf=ScrollBar.update(tag, adjustState == 0 ? 3 : 2);
						if (sf == 2 || !flag) {
							adjustState = 1;
						}
						// Key 1 on the first button hands focus back to the scroll area, but only
						// when flag allows scrolling.
						if (adjustState==1 && ButtonPanel.selectedIndex(tag)==0 && Input.keyPressed(1) && flag) {
							adjustState = 0;
							Input.clearKeys();
						}else{
							// A command ending in "2" runs the selected button's action. One
							// ending in "1" only moves focus to the buttons.
							String com=ButtonPanel.pollCommand(tag, adjustState == 1 ? 3 : 2);
							if(com.endsWith("2")){
								adjustState = 1;
								byte type=ButtonPanel.selectedIndex(tag);
								if(type==0){
									DialogManager.needsRedraw = true;
									Input.openTextInput(tag, Lang.text(865, "di_标题购买数量", null), buyCount + "", 0, 0, 10, 1, false);
								}else if(type==1){
									confirming = true;
									setupBuyTypeMenu();
								}else if(type==2){
									pal=2;
								}else if(type==3){
									ButtonPanel.clear(tag, true);
									pal=0;
								}
							}else if(com.endsWith("1")){
								adjustState = 1;
							}
						}
					}
				}else{
					// 按滑动条上的位置设置购买数量
					int index2 = Input.pointerX() - confirmRect[0];
					if (index2 > 0 && index2 < confirmRect[2]) {
						// Maps the pointer offset in the slider to a count in proportion to
						// maxBuyCount. For example, max 50, width 100 and offset 30 give 15.
						// Integer division gives 0 for small offsets, so the clamp below raises it
						// to 1.
						buyCount= maxBuyCount*index2/confirmRect[2];
					}else if(index2<=0){
						buyCount=1;
					}else if(index2>=confirmRect[2]){
						buyCount=maxBuyCount;
					}
					
					if(buyCount<1){
						buyCount=1;
					}
				}
			}else if (confirming) {
				int pal1=-1;
				// 0 from the confirm dialog sends the purchase and makes this method return 1. 1
				// cancels back to the quantity panel.
				if (awaitingConfirm) {
					int index3 = Ui.dialogResult();
					if (index3==0) {
						purchaseMode=0;
						String packet = "buyMallGood";
						PacketWriter.begin(packet);
						PacketWriter.writeLong(packet, goodUids[0]);
						// The count is sent as a short after the long uid and before the pay-type
						// byte. This field order is the packet layout.
						PacketWriter.writeShort(packet, (short) buyCount);
						PacketWriter.writeByte(packet, payType);
						byte[] data = PacketWriter.toBytes(packet);
						PacketWriter.release(packet);
						Net.send((short) 4354, data);
						Ui.showWaiting(Lang.text(874, "di_联网购买道具", null));
						pal1=1;
					}else if(index3==1){
						pal1=0;
					}
				}
				else{
					String listTag="buytype";
					String commond = ButtonPanel.pollCommand(listTag, 3);
					if(commond.endsWith("2")){
						// Drops the trailing state character to get the bare command name.
						String command = commond.substring(0, commond.length() - 1);
						if(command.equals("buytype_gold")){
							// Affordability is checked against the total price before the confirm
							// box opens, so a purchase is never sent for a balance already too
							// low.
							if (GoldStats.gold() < buyCount * costList[0]) {
								Ui.showTip(Lang.text(2098, "di_黄金不足", null));
								pal1=0;
							} else {
								awaitingConfirm = true;
								payType=0;
								Ui.showConfirm(Lang.text(875, "re_提示购买总价", new String[][] {{ "数量", buyCount + "" }, { "道具名", ItemData.name(goodId) + "" },{"数量1",buyCount * costList[0] + ""} }), 0);
							}
						}else if(command.equals("buytype_silver")){
							if (GoldStats.silver() < buyCount * silverPrices[0]) {
								Ui.showTip(Lang.text(876, "di_提示白银不足", null));
								pal1=0;
							} else {
								awaitingConfirm = true;
								payType=1;
								Ui.showConfirm(Lang.text(877, "re_购买总价1", new String[][] {{ "数量", buyCount + "" }, { "道具名", ItemData.name(goodId) + "" },{"数量1",buyCount * silverPrices[0] + ""} }), 0);
							}
						}else if(command.equals("buytype_Return")){
							ButtonPanel.clear(listTag, true);
							pal1=0;
						}
					}
				}
				// 0 leaves payment selection but keeps the quantity panel open.
				if(pal1==0){
					confirming = awaitingConfirm = false;
				}else if(pal1==1){
					pal=1;
				}
			}
			if (pal==1) {
				return 1;
			}
			if (pal==0) {
				return 0;
			}
			// 2 hands the screen to the recharge menu. It returns to state 2 once
			// RechargeMenu.update() gives 0.
			if (pal==2) {
				dialogState=4;
				RechargeMenu.open();
			}
		}else if(dialogState==4 && RechargeMenu.update()==0){
			// Rebuilds the panel and its limits before showing the quantity panel again.
			dialogState=2;
			setupBuyAdjustPanel();
			refreshBuyLimits();
		}
		return -1;
	}

	 public static void drawBuyDialog() {
		if (dialogState==0) {
			String listTag = "propdec";
			DialogManager.drawTitle((short) 2751);
			Ui.drawFrame(5, Ui.contentX + 5, Ui.contentY + scaleY, panelWidth, panelHeight);
			ButtonPanel.drawPanel(listTag, true);
			int nx=Ui.contentX + 10;
			int ny=Ui.contentY + 2*scaleY;
			Gfx.setColor(5242587);
			Gfx.setColor(16383799);
			Gfx.drawString(ItemData.name(goodId), nx, ny + fontHeight2, 0);
			Gfx.setColor(3328089);
			Gfx.drawString("【" + Lang.text(2134, "di_名称", null) + "】", nx, ny, 0);
			Gfx.drawString(Lang.text(862, "di_道具说明", null), nx, ny + 2 * Gfx.fontHeight(), 0);
			int descY = ny + 3 * Gfx.fontHeight();
			Gfx.drawWrappedText(ItemData.description(goodId) + ItemData.extraDescription(goodId), nx, descY, nx, descY, panelWidth-2*scaleX, panelHeight-2*scaleY);
			return;
		}
		if(dialogState==2){
			DialogManager.drawTitle((short) 2560);
			int pb;
			if (maxBuyCount <= 0) {
				pb = 100;
			}else{
				// Percentage shown on the slider, capped at 100. For example, 30 of 120 gives 25.
				// When maxBuyCount is 0 or less the bar is drawn full, which avoids dividing by
				// zero.
				pb = buyCount * 100 / maxBuyCount;
				if (pb > 100) {
					pb = 100;
				} 
			}
			int c_h = ImageBank.height(1893, 0);
			int w1 = ImageBank.width(1893, 0);
			
			int sx=Ui.contentX + 5,sy = Ui.contentY + 5;
			Ui.drawFrame(5, sx, sy, panelWidth, panelHeight);
			int topY=sy;
			int h1=panelHeight-listHeight2-5;
			ScrollBar.draw("buyadjust", sx+panelWidth-10, sy + 3, h1-6);
			int[] info =Gfx.getClip();
			Gfx.setClip(sx, sy + 5 - 3, panelWidth, h1);
			// Shifts the scrolled content up by the scroll offset. The clip set above hides
			// whatever moves outside the view.
			sy-=ScrollBar.metrics("buyadjust")[5];
			
			sx+=5;
			sy+=5;
			short img=Ui.iconImage(ItemData.iconId(goodId), 0);
			int imgHeight = ImageBank.height(img, 0);
			int imgWidth = ImageBank.width(img, 0);
			ImageBank.draw(img, sx, sy, 0);
			Ui.drawText(ItemData.name(goodId), sx + imgWidth + 5, sy, 0, 8321219);
			String name=stockLimits[0] + "";
			// A negative stock is shown as the unlimited text instead of the number.
			if(stockLimits[0]<0){
				name=Lang.text(866, "di_无限量", null);
			}
			Ui.drawText(Lang.text(867, "di_库存", null) + name, sx + imgWidth + 5, sy + fontHeight2, 0, 8321219);
			int oy;
			// The price line starts below whichever is taller: the icon or the two text lines
			// beside it.
			if (imgHeight > 2*fontHeight2) {
				oy = sy + imgHeight;
			} else {
				oy = sy + 2*fontHeight2;
			}
			oy += 5;
			int ox = sx;
			Ui.drawText(Lang.text(868, "di_售价", null), ox, oy, 0, 6280918);
			int px = ox + Gfx.stringWidth(Lang.text(868, "di_售价", null));
			ImageBank.draw(2006, px, oy + 5, 0);
			Gfx.drawString(costList[0] + "", px + ImageBank.width(2006, 0) + 2, oy, 0);
			if (silverPrices[0] > 0) {
				Gfx.drawString(Lang.text(869, "di_或", null),
						px + ImageBank.width(2006, 0) + 2 + Gfx.stringWidth(costList[0] + ""), oy, 0);
				ImageBank.draw(2005, px + Gfx.stringWidth(costList[0] + Lang.text(869, "di_或", null))
						+ ImageBank.width(2006, 0), oy + 5, 0);
				Gfx.drawString(silverPrices[0] + "", px + Gfx.stringWidth(costList[0] + Lang.text(869, "di_或", null))
						+ 2 * ImageBank.width(2006, 0), oy, 0);
			}
			oy+=fontHeight2;
			int gx = ox + Gfx.stringWidth(Lang.text(837, "di_现有黄金", null));
			Ui.drawText(Lang.text(837, "di_现有黄金", null), ox, oy, 0, 6280918);
			ImageBank.draw(2006, gx, oy + 5, 0);
			Gfx.setColor(8321219);
			Gfx.drawString(GoldStats.gold()+"", gx + ImageBank.width(2006, 0) + 2, oy, 0);
			oy+=fontHeight2;
			int silverX = ox + Gfx.stringWidth(Lang.text(870, "di_现有白银", null) + ":");
			Ui.drawText(Lang.text(870, "di_现有白银", null) + ":", ox, oy, 0, 6280918);
			ImageBank.draw(2005, silverX, oy + 5, 0);
			Gfx.setColor(8321219);
			Gfx.drawString(GoldStats.silver()+"", silverX + ImageBank.width(2006, 0) + 2, oy, 0);
			// Records the y of the silver line for later use.
			inputY = oy;
			int descY = oy + fontHeight2;
			
			Gfx.setColor(3328089);
			Gfx.drawWrappedText(Lang.text(862, "di_道具说明", null) + "\n"+ItemData.description(goodId) + ItemData.extraDescription(goodId),sx, descY, sx, topY, panelWidth-20, h1);
			
			Gfx.setClip(info[0], info[1], info[2], info[3]);
			// The bottom area sits below the clipped region, so it does not scroll.
			int by = Ui.contentY + 5 + panelHeight - listHeight2;
			
			Ui.drawDivider(sx, by - 5, 10, panelWidth - 10, "", false);
			by+=5;
			
			int inputX = ButtonPanel.buttonX("buyadjust", "buyadjust_inputadjust");
			Ui.drawText(Lang.text(863, "di_购买数", null) + ":",
					inputX - Gfx.stringWidth(Lang.text(863, "di_购买数", null) + ":"), by, 0, 3381657);
			Ui.drawProgressBar(confirmRect[0], confirmRect[1] + confirmRect[3]/3, confirmRect[2], pb, 2);
			// Centres the knob image on the pb percent point of the slider width.
			ImageBank.draw(1893, confirmRect[0] + confirmRect[2] * pb / 100 - w1 / 2, confirmRect[1] + (confirmRect[3] - c_h)/ 2-3, 0);
			ButtonRegistry.setText("buyadjust_inputadjust", buyCount + "");
			ButtonPanel.drawMenu("buyadjust", adjustState == 1, true);
			
			// The pay-type menu is drawn over the quantity panel. While the confirm box is up,
			// only the dialog is drawn on top.
			if (confirming) {
				if (awaitingConfirm) {
					Ui.drawDialog();
					return;
				}
				Ui.drawFrame(4, ButtonPanel.bounds("buytype")[0] - 5, ButtonPanel.bounds("buytype")[1]
						- 5, ButtonPanel.bounds("buytype")[2] + 10, ButtonPanel.bounds("buytype")[3] + 10);
				ButtonPanel.drawMenu("buytype", true, false);
			}
			return;
		}
		if(dialogState==4){
			RechargeMenu.draw();
		}
	}

	private static void setupBuyAdjustPanel()
	{
		String panelKey = "buyadjust";
		String[] buttonIds = new String[] { "buyadjust_inputadjust", "buyadjust_adjustbuy", "buyadjust_adjustcharge", "buyadjust_adjustreturn" };

		panelWidth = UiFrame.frameWidth - 10;
		panelHeight = UiFrame.contentHeight - buttonHeight - 15;

		int adjustW = panelWidth * 3 / 4;
		int adjustH = ImageStore.imageHeight(1893, 0) * 3;

		String desc = new StringBuffer().append(Lang.translate(862, "di_\u9053\u5177\u8bf4\u660e", null)).append("\n")
				.append(GoodsData.description(goodId)).append(GoodsData.usageText(goodId)).toString();
		int descH = UiFrame.wrappedTextHeight(desc, panelWidth - 20) + lineHeight;

		short iconId;
		int iconH = ImageStore.imageHeight(iconId = UiFrame.resolveImage(GoodsData.iconKey(goodId), 0), 0);
		int infoH;
		// The info block is at least two lines tall, or the icon height if that is larger.
		if (iconH > 2 * lineHeight)
			infoH = iconH + descH;
		else
			infoH = 2 * lineHeight + descH;

		int infoBottom = infoH + (2 + 1) * lineHeight + 5;
		// This reserves the adjust strip: three rows of the 1893 image plus 35 px. It is anchored
		// to the bottom of the panel.
		adjustAreaHeight = adjustH + 25 + 10;
		int adjustY = UiFrame.contentY + 5 + panelHeight - adjustAreaHeight;

		int countTextW = TextPainter.stringWidth(Lang.translate(863, "di_\u8d2d\u4e70\u6570", null));

		ButtonLayout.open(panelKey, true);
		ButtonFactory.create(buttonIds[0], 11, -1, -1, "", panelWidth / 2);
		ButtonFactory.create(buttonIds[1], 8, 2557, 2557, Lang.translate(2232, "di_\u8d2d\u4e70", null), buttonWidth);
		ButtonFactory.create(buttonIds[2], 8, 2560, 2560, "", buttonWidth);
		ButtonFactory.create(buttonIds[3], 8, 2547, 2547, "", buttonWidth);

		// Positions are placed only on a fresh layout, so they reflect the sizes from the first
		// call.
		if (ButtonLayout.size(panelKey) == 0)
		{
			int rowY = UiFrame.frameY + UiFrame.frameHeight - buttonHeight - 5;
			// This centres the label and field as a pair, with the field after the label. With
			// screenWidth 240, field 110 and label 40, x is (240 - 150) / 2 + 40 = 85.
			ButtonLayout.place(panelKey, buttonIds[0], (screenWidth - (panelWidth / 2 + countTextW)) / 2 + countTextW, adjustY + 5 + (25 - UiFrame.styleHeight(11)) / 2);
			ButtonLayout.place(panelKey, buttonIds[2], UiFrame.frameX + 5, rowY);
			ButtonLayout.place(panelKey, buttonIds[1], (screenWidth - buttonWidth) / 2, rowY);
			ButtonLayout.place(panelKey, buttonIds[3], UiFrame.frameX + UiFrame.frameWidth - 5 - buttonWidth, rowY);
		}
		// Initial focus goes to index 1, the buy button.
		ButtonLayout.focus(panelKey, 1);

		confirmRect = new short[] { (short) ((screenWidth - adjustW) / 2), (short) (adjustY + 30), (short) adjustW, (short) adjustH };

		// The scroll view is re-registered each time so its height, which excludes the adjust
		// strip, follows the current panel size.
		ScrollView.unregister(panelKey);
		ScrollView.register(panelKey, new short[] { (short) (UiFrame.frameX + 10), (short) (UiFrame.contentY + 10), (short) panelWidth, (short) (panelHeight - adjustAreaHeight - 10) });
		ScrollView.setBounds(panelKey, panelWidth - 10, infoBottom);
		confirming = awaitingConfirm = false;
	}

	private static void refreshBuyLimits()
	{
		// Largest count the player can afford, capped by the stock limit and by 100
		long costA = 0L;
		if (costList[0] != 0)
			costA = TimerSettings.gold() / costList[0];

		long costB = 0L;
		if (silverPrices[0] > 0)
			costB = TimerSettings.silver() / silverPrices[0];

		maxBuyCount = ((int) (costA > costB ? costA : costB));

		if ((stockLimits[0] > 0) && (stockLimits[0] < maxBuyCount))
			maxBuyCount = stockLimits[0];

		adjustState = 1;
		// buyCount always starts at 1, even when nothing is affordable, so maxBuyCount can stay
		// below buyCount here.
		if (maxBuyCount < 1)
		{
			buyCount = 1;
		}
		else
		{
			// The cap of 100 applies only after the stock limit.
			if (maxBuyCount >= 100)
				maxBuyCount = 100;
			buyCount = 1;
		}
	}

	private static void setupBuyTypeMenu()
	{
		String key = "buytype";

		String[] typeIds = new String[] { "buytype_gold", "buytype_silver", "buytype_Return" };
		short[] typeIconIds = new short[] { 2874, 2853, 2547 };

		ButtonLayout.open(key, true);

		for (int i = 0; i < typeIds.length; i++)
			ButtonFactory.create(typeIds[i], 7, typeIconIds[i], typeIconIds[i], "", wideButtonWidth);

		int listH = 3 * UiFrame.styleHeight(7) + 10;
		// Buttons are added only when the layout is newly created; a returning layout keeps its
		// earlier entries.
		if (ButtonLayout.layout(key, (screenWidth - wideButtonWidth) / 2, (screenHeight - listH) / 2, wideButtonWidth, listH) == 0)
			for (int i = 0; i < typeIds.length; i++)
				if ((silverPrices[0] > 0) || (i != 1))
					ButtonLayout.add(key, typeIds[i]);

		typeChosen = false;
		buyStep = 0;
	}

	/**
	 * This lays words left to right with a 3 px gap. Null or empty entries are skipped. A word
	 * that would cross left + width moves to a new line starting at left. The first word starts at
	 * startX instead. Returns the y just below the last line.
	 */
	private static int layoutTextLines(int left, int top, int startX, int width, String[] lines)
	{
		int cx = startX;
		int cy = top;
		for (int n = 0; n < lines.length; n++)
		{
			if ((lines[n] == null) || (lines[n].equals("")))
				continue;
			if (cx + TextPainter.stringWidth(lines[n]) > left + width)
			{
				cx = left;
				cy += TextPainter.fontHeight();
			}
			TextPainter.drawString(lines[n], cx, cy, 0);
			cx += TextPainter.stringWidth(lines[n]) + 3;
		}
		return cy + TextPainter.fontHeight();
	}

	//已有科技
	public static void resetGoodsList()
	{
		loadGoodsAndLayout();
		drawMode = 0;
	}

	public static int tickOwnTechSelection()
	{
		// An open dialog swallows all input until updateDialog reports a result.
		if (UiFrame.dialogShown)
		{
			if (UiFrame.updateDialog() >= 0)
				UiFrame.setWaiting(false);
		}
		else
		{
			if (drawMode == 0)
			{
				int result;
				if ((result = UiFrame.pollInput()) == 0)
				{
					if (InputState.pressedInRect(1, buttonRect[0], buttonRect[1], buttonRect[2], buttonRect[3]))
					{
						focusTarget = 1;
						UiFrame.confirmFeedback();
						InputState.clear();
					}
					else if (InputState.isPressed(262144))
					{
						focusTarget = 1;
						UiFrame.confirmFeedback();
						InputState.clear();
					}
					else
					{
						// focusTarget 0 means the list has focus and 1 means the return button.
						// The key checks below only run while the button holds focus.
						if (focusTarget != 0)
						{
							if (InputState.isPressed(2))
							{
								focusTarget = 1;
								InputState.clear();
							}
							else if (InputState.isPressed(1))
							{
								focusTarget = 0;
								InputState.clear();
							}
							else if (InputState.isPressed(65536))
							{
								result = 2;
								InputState.clear();
							}
						}

						int cursor;
						// The list handles keys differently depending on which side has focus. A
						// value of 10000 or more is taken as selecting the item. A value of -100
						// or less gives focus back to the list. A value equal to the item count
						// moves focus to the button.
						if ((cursor = ListView.handleKeys("owntech", focusTarget == 0 ? 3 : 2)) >= 10000)
							result = 2;
						else if (cursor <= -100)
							focusTarget = 0;
						else if (cursor == ListView.itemCount("owntech"))
							focusTarget = 1;
					}
				}

				if (result == 2)
				{
					if (focusTarget == 0)
					{
						// This enters the build panel for the chosen building. The target, city
						// and slot are recorded before updateState, and old buttons are cleared so
						// that panel can build its own.
						drawMode = 1;

						int idx = ListView.selectedIndex("owntech");
						long bid = BuildingData.unpack(goodsList[idx], 0);
						int slot = BuildingData.slotOf(goodsList[idx]);
						int slotCopy = slot;
						long packed = bid;
						targetId = bid;
						cityIndex = BuildingData.cityOf(bid);
						slotIndex = slotCopy;
						ButtonFactory.clear();
						ButtonLayout.clear();
						updateState(bid, slot);
					}
					else if (focusTarget == 1)
						return 0;
				}
				// -1 keeps this screen open; 0 is returned only when the return button is chosen.
				return -1;
			}

			// When the build panel returns 0, the list is reloaded, since the building may have
			// changed.
			if ((drawMode == 1) && (updateBuildPanel() == 0))
			{
				drawMode = 0;
				loadGoodsAndLayout();
			}
		}
		return -1;
	}

	public static void drawGoodsList()
	{
		SceneDrawer.drawBackground();

		if (drawMode == 0)
		{
			SceneDrawer.drawTitle((short) 2772);
			UiFrame.drawImageButton(buttonRect[0], buttonRect[1], 8, buttonRect[2], 2547, focusTarget == 1);
			int x = UiFrame.frameX + 5;
			int y = UiFrame.contentY + 5;
			if ((goodsList != null) && (goodsList.length != 0))
			{
				int[] savedClip = TextPainter.getClip();
				ListView.drawScrollBar("owntech", x + panelWidth - 5, y, panelHeight);
				UiFrame.drawTextButton(x, y + panelHeight, 10, panelWidth, "", false);
				TextPainter.setClip(x, y - 3, panelWidth, panelHeight);
				int rowW = panelWidth - 10;
				// Row height is the list's total height divided by the item count, less 3 px of
				// spacing.
				int rowH = ListView.bounds("owntech")[5] / ListView.itemCount("owntech") - 3;
				short scroll = ListView.bounds("owntech")[4];
				for (int r = 0; r < goodsList.length; r++)
				{
					int rowTop;
					// This skips rows lying wholly above or below the visible window.
					if (((rowTop = ListView.itemTop("owntech", r)) + rowH - scroll <= 0) || (rowTop - scroll >= panelHeight))
						continue;
					UiFrame.drawFrame(5, x, y + rowTop - scroll, rowW, rowH);
					if ((focusTarget == 0) && (ListView.selectedIndex("owntech") == r))
						UiFrame.drawFrame(3, x - 2, y + rowTop - scroll - 3, rowW + 6, rowH + 6);
					int textX = x + 5;

					int buildingId = (int) BuildingData.unpack(goodsList[r], 1);
					long sysId = BuildingData.unpack(goodsList[r], 0);
					int level = BuildingData.slotOf(goodsList[r]);
					byte tier = BuildingData.levelOf(buildingId, level);
					int status = BuildingData.statusOf(buildingId, level);
					short iconId;
					int iconW = ImageStore.imageWidth(iconId = UiFrame.resolveImage(BuildingData.buildingIcon(3, tier), 0), 0);
					ImageStore.drawImage(iconId, textX, (y + (rowH - ImageStore.imageHeight(iconId, 0)) / 2 + rowTop - scroll), 0);
					int nameX = textX + (iconW + 5);
					int isCurrent = ((focusTarget == 0) && (r == ListView.selectedIndex("owntech"))) ? 1 : 0;
					{
						UiFrame.drawText(Lang.translate(804, "di_\u4e66\u9662", null), nameX, y + rowTop - scroll, 0, 8321219);
						TextPainter.setColor(3328089);
						TextPainter.drawString(new StringBuffer().append(Lang.translate(2092, "di_\u5f52\u5c5e", null)).append("\uff1a").append(BuildingData.ownerName(buildingId)).toString(), nameX, y + 20 + rowTop - scroll, 0);
						if (status == 1)
						{
							UiFrame.drawText(new StringBuffer().append("(").append(Lang.translate(32, "res_\u5c06\u9886\u7b49\u7ea7", new String[][] { { "\u7b49\u7ea7", new StringBuffer().append(tier).append("").toString() } })).append(")").toString(), nameX + TextPainter.stringWidth(Lang.translate(804, "di_\u4e66\u9662", null)), y + rowTop - scroll, 0, 8321219);
							String researchLabel = "";
							for (int idx = 0; idx < BuildingData.researchIds().length; idx++)
							{
								byte techId;
								int state;
								// Only the first research that is in state 0 in this building is
								// shown.
								if (((state = BuildingData.researchState(techId = BuildingData.researchIds()[idx])) == 0) && (BuildingData.researchBuilding(techId) == sysId))
								{
									researchLabel = new StringBuffer().append(Lang.translate(731, "di_\u6b63\u5728\u7814\u7a76", null)).append(BuildingData.researchName(techId)).toString();
									break;
								}
							}
							if (!researchLabel.equals(""))
								UiFrame.drawWrappedText(researchLabel, nameX, y + rowTop - scroll + 40, rowW - iconW - 10, 3328089);
							else
								UiFrame.drawText(Lang.translate(732, "di_\u7a7a\u95f2\u4e2d", null), nameX, y + 40 + rowTop - scroll, 0, 3328089);
						}
						else if (status == 2)
						{
							int total = BuildingData.upgradeDuration(3, tier + 1);
							int done = BuildingData.remainingMillis(buildingId, level) / 1000;
							// done is remaining seconds, so this is the percent elapsed. With
							// total 600 and 150 remaining it is 75.
							UiFrame.drawProgressBar(nameX, y + 40 + 4 + rowTop - scroll, rowW - iconW - 15, (total - done) * 100 / total, 1);
							TextPainter.setColor(isCurrent != 0 ? 15204202 : SceneDrawer.colors[2]);
							TextPainter.drawString(new StringBuffer().append("(").append(Lang.translate(734, "di_\u5347\u7ea7\u4e2d", null)).append(":").append(UiFrame.formatTime((long) done)).append(")").toString(), nameX + TextPainter.stringWidth(Lang.translate(804, "di_\u4e66\u9662", null)), y + rowTop - scroll, 0);
						}
						else if (status == 3)
						{
							int total = BuildingData.upgradeDuration(3, tier + 1);
							int done = BuildingData.remainingMillis(buildingId, level) / 1000;
							UiFrame.drawProgressBar(nameX, y + 40 + 4 + rowTop - scroll, rowW - iconW - 15, (total - done) * 100 / total, 1);
							TextPainter.setColor(isCurrent != 0 ? 15204202 : SceneDrawer.colors[2]);
							TextPainter.drawString(new StringBuffer().append("(").append(Lang.translate(893, "di_\u8054\u7f51\u62c6\u9664\u4e2d", null)).append(":").append(UiFrame.formatTime((long) done)).append(")").toString(), nameX + TextPainter.stringWidth(Lang.translate(804, "di_\u4e66\u9662", null)), y + rowTop - scroll, 0);
						}
					}
				}
				// The clip saved before the list is restored so later drawing is not cut off.
				TextPainter.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
			}
			else
			{
				UiFrame.drawFrame(5, x, y, panelWidth, panelHeight);
				String title = Lang.translate(650, "di_\u521d\u59cb\u5217\u8868", null);
				// A null list keeps the initial-list text; only an empty array shows the
				// empty-list text.
				if ((goodsList != null) && (goodsList.length == 0))
					title = Lang.translate(5, "di_\u5217\u8868\u4e3a\u7a7a", null);
				UiFrame.drawNotice(title, x + 5, y + 10, 8321219, 0, 0);
			}
		}
		else if (drawMode == 1)
			renderBuildMenu();
		if (UiFrame.dialogShown)
			UiFrame.drawDialog();
	}

	private static void loadGoodsAndLayout()
	{
		goodsList = BuildingData.ownedBuildings();
		panelHeight = UiFrame.contentHeight - 15 - buttonHeight;
		panelWidth = UiFrame.frameWidth - 10;
		short[] bounds = { (short) (UiFrame.frameX + 5), (short) (UiFrame.contentY + 5), (short) panelWidth, (short) panelHeight };
		ListView.remove("owntech");
		// Items are added only when the list is newly created. Each row is 60 px.
		if ((ListView.create("owntech", bounds) == 0) && (goodsList != null))
			for (int i = 0; i < goodsList.length; i++)
				ListView.addItem("owntech", 60);

		int btnX = UiFrame.frameX + UiFrame.frameWidth - 5 - wideButtonWidth;
		int btnY = UiFrame.frameY + UiFrame.frameHeight - 5 - buttonHeight;
		buttonRect = new short[] { (short) btnX, (short) btnY, (short) wideButtonWidth, (short) buttonHeight };

		// Focus always returns to the list after a reload.
		focusTarget = 0;
	}

	private static void drawItemListPanel()
	{
		SceneDrawer.drawTitle((short) 2863);

		ListView.drawScrollBar("itemlist", UiFrame.frameX + UiFrame.frameWidth - 10, UiFrame.contentY + 5 + contentWidth, ListView.bounds("itemlist")[3]);

		UiFrame.drawImageButton(headerRect[0], headerRect[1], 8, headerRect[2], 2547, activeTab == 4);
		if (paged)
		{
			UiFrame.drawImageButton(firstTabRect[0], firstTabRect[1], 8, firstTabRect[2], 2612, activeTab == 1);
			UiFrame.drawImageButton(nextPageRect[0], nextPageRect[1], 8, nextPageRect[2], 2617, activeTab == 2);
			UiFrame.drawTextButton(countLabelRect[0], countLabelRect[1], 8, countLabelRect[2], new StringBuffer().append(currentPage).append("/").append(cityBuildings).toString(), activeTab == 3);
		}
		int listX = UiFrame.frameX + 10;
		int rowBaseY = UiFrame.contentY + 10 - ListView.bounds("itemlist")[4];
		// The first contentWidth pixels hold the city input header, so list rows start below it.
		int rowY = rowBaseY + contentWidth;
		int listW = ListView.bounds("itemlist")[2] - 10;
		int rowH = contentWidth;
		UiFrame.drawFrame(5, listX - 5, UiFrame.contentY + 5, listW + 10, contentWidth - 3);
		UiFrame.drawText(Lang.translate(896, "di_\u6307\u5b9a\u57ce\u6c60", null), listX, UiFrame.contentY + 5, 0, SceneDrawer.colors[0]);
		UiFrame.drawInputField(listX, UiFrame.contentY + 5 + (contentWidth - 3 - fontHeight - (fontHeight + 4)) / 2 + fontHeight, listW * 3 / 5 - 5, fontHeight + 4, emptyHint, true);
		ButtonLayout.draw("itemlist", activeTab == 5, false);
		// While dirty, a request notice replaces the rows, even if items exist.
		if ((ListView.itemCount("itemlist") == 0) || (dirty))
		{
			UiFrame.drawFrame(5, listX - 5, UiFrame.contentY + 5, listW + 10, ListView.bounds("itemlist")[3]);
			UiFrame.drawNotice(dirty ? Lang.translate(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null) : Lang.translate(5, "di_\u5217\u8868\u4e3a\u7a7a", null), listX, UiFrame.contentY + 10, 13421772, 0, 0);
			return;
		}
		SceneDrawer.drawListBackdrop();
		int[] savedClip = TextPainter.getClip();
		TextPainter.setClip(listX - 5, UiFrame.contentY + 5 + contentWidth - 3, listW, ListView.bounds("itemlist")[3]);
		for (int row = 0; row < ListView.itemCount("itemlist"); row++)
		{
			int rowTop;
			if ((rowTop = ListView.itemTop("itemlist", row)) - ListView.bounds("itemlist")[4] >= ListView.bounds("itemlist")[3])
				continue;
			if (rowTop - ListView.bounds("itemlist")[4] + rowH <= 0)
				continue;
			UiFrame.drawFrame(5, listX - 5, rowY - 5 + rowTop, listW, rowH);
			// The selection frame shows only while the list tab (activeTab 0) is active.
			if ((pendingAction == row) && (activeTab == 0))
				UiFrame.drawFrame(3, listX - 7, rowY - 8 + rowTop, listW + 4, rowH + 6);
			drawCityEntry(row, listX, rowY - 3 + rowTop, rowH);
		}
		TextPainter.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
	}

	private static void drawCityEntry(int index, int x, int y, int h)
	{
		String[] cityTypeNames = { Lang.translate(251, "di_\u90fd\u57ce", null), Lang.translate(897, "di_\u5dde\u57ce", null), Lang.translate(898, "di_\u90e1\u57ce", null), Lang.translate(900, "di_\u53bf\u57ce", null), Lang.translate(899, "di_\u5c0f\u57ce", null) };
		// A type string that matches none of the translated names falls back to icon 0.
		int typeIndex = 0;
		for (int n = 0; n < cityTypeNames.length; n++)
		{
			if (cityTypes[index].equals(cityTypeNames[n]))
			{
				typeIndex = n;
				break;
			}
		}
		int iconId;
		int iconW = ImageStore.imageWidth(iconId = FiefNotifier.typeIcon(typeIndex), 0);
		ImageStore.drawImage(iconId, x, (y + (h - ImageStore.imageHeight(iconId, 0)) / 2), 0);
		int textX = x + (iconW + scaleX);
		String initial = cityTypes[index].substring(0, 1);
		UiFrame.drawText(new StringBuffer().append(cityNames[index]).append("(").append(initial).append(" ").append(cityCoords[index][0]).append(" , ").append(cityCoords[index][1]).append(")").toString(), textX, y, 0, 16383799);
		UiFrame.drawText(new StringBuffer().append(Lang.translate(194, "di_\u7a0e\u7387", null)).append(taxRates[index]).append("%").toString(), textX, y + 18, 0, 6280918);
		// The talent text is placed after the measured width of the tax text on the same row.
		UiFrame.drawText(new StringBuffer().append(Lang.translate(193, "di_\u5929\u8d4b", null)).append(FiefNotifier.talentName(byteGrid[index][0])).append("").toString(), textX + TextPainter.stringWidth(new StringBuffer().append(Lang.translate(194, "di_\u7a0e\u7387", null)).append(taxRates[index]).append("%").toString()) + scaleX, y + 18, 0, 15204202);
		UiFrame.drawText(new StringBuffer().append(Lang.translate(1984, "di_\u6807\u9898\u5c01\u5730", null)).append(":").append(cityX[index]).append("/").append(cityY[index]).toString(), textX, y + 36, 0, 13421772);
	}

	private static void requestMallGoods(int category)
	{
		Object placeholder = null;
		String cmd = "reqItemMallGoods";
		PacketBuffer.begin(cmd);
		PacketBuffer.writeShort(cmd, (short) category);
		// The payload is taken before end() releases the named buffer.
		byte[] payload = PacketBuffer.toBytes(cmd);
		PacketBuffer.end(cmd);
		NetClient.send((short) 4352, payload);
	}

	public static void setPurchaseType(int type)
	{
		purchaseType = (byte) type;
	}

	public static void loadGoodsFromServer(String packet)
	{
		// The leading short is read and discarded. After it, each entry is a long uid, an int
		// stock limit, a short gold price and a short silver price, in that order. The reads must
		// match that layout exactly.
		PacketBuffer.readShort(packet);
		byte count;
		goodUids = new long[count = PacketBuffer.readByte(packet)];
		stockLimits = new int[count];
		costList = new short[count];
		silverPrices = new short[count];
		for (int i = 0; i < count; i++)
		{
			goodUids[i] = PacketBuffer.readLong(packet);
			stockLimits[i] = PacketBuffer.readInt(packet);
			costList[i] = PacketBuffer.readShort(packet);
			silverPrices[i] = PacketBuffer.readShort(packet);
		}
		// Move the first entry that has a gold price to the front
		if ((costList.length <= 0) || (costList[0] == 0))
			for (int i = 0; i < costList.length; i++)
				if (costList[i] > 0)
				{
					long tmpUid = goodUids[i];
					int tmpLimit = stockLimits[i];
					short tmpCost = costList[i];
					short tmpSilver = silverPrices[i];
					goodUids[i] = goodUids[0];
					stockLimits[i] = stockLimits[0];
					costList[i] = costList[0];
					silverPrices[i] = silverPrices[0];
					goodUids[0] = tmpUid;
					stockLimits[0] = tmpLimit;
					costList[0] = tmpCost;
					silverPrices[0] = tmpSilver;
					break;
				}
		UiFrame.setWaiting(false);
		if (goodUids.length <= 0)
		{
			UiFrame.showTip(Lang.translate(901, "di_\u63d0\u793a\u5546\u54c1\u552e\u5b8c", null));
			// This returns for every type except 1, so only purchase type 1 resets
			// MenuController.state after a sold-out tip.
			if ((purchaseType == 0) || (purchaseType != 1))
				return;
			ChatPanel.state = 0;
			return;
		}
		if (purchaseType == 0)
			drawMode = employStateThree;
		else if (purchaseType == 1)
			ChatPanel.openMenu(26);
		dialogState = 2;
		setupBuyAdjustPanel();
		refreshBuyLimits();
	}

	public static void setChargeType(int type)
	{
		chargeType = (byte) type;
	}

	public static void applyChargeResult(String packet)
	{
		byte flag = PacketBuffer.readByte(packet);
		String message = PacketBuffer.readString(packet);
		SyncHandler.apply(packet);
		// The reads after the message must stay in this order. SyncHandler.apply consumes its part
		// of the packet before the long, int and two shorts for the good.
		updateGoodFields(PacketBuffer.readLong(packet), PacketBuffer.readInt(packet), PacketBuffer.readShort(packet), PacketBuffer.readShort(packet));
		// The selector is reopened with the updated good before the result message appears.
		// Whatever the flag, chargeType 1 shows a popup and other types show a waiting message.
		if (sourceKind == 0)
			openSelector(currentCategory, pendingCommand);
		else
			openWithChoices(itemIds, pendingCommand);
		if (flag == 0)
		{
			UiFrame.setWaiting(false);
			if (chargeType == 1)
				PopupDialog.show(message, (short) 3117, null, null, (short) 3111, true);
			else
			{
				UiFrame.setWaiting(true);
				UiFrame.showMessage(message, 1);
			}
		}
		else if (chargeType == 1)
		{
			UiFrame.setWaiting(false);
			PopupDialog.show(message, (short) 3117, null, null, (short) 3111, true);
		}
		else
		{
			UiFrame.setWaiting(true);
			UiFrame.showMessage(message, 1);
		}
		chargeType = 0; // the mall sets it for its own purchase; an item-shop purchase after it gets the message box
	}

	private static void requestFiefItemUse(int command, long fiefId, int itemId)
	{
		// The command id comes from the caller. The payload is a long fief id followed by the item
		// id as a short.
		Object placeholder = null;
		String cmd = "fiefItemUse";
		PacketBuffer.begin(cmd);
		PacketBuffer.writeLong(cmd, fiefId);
		PacketBuffer.writeShort(cmd, (short) itemId);
		byte[] payload = PacketBuffer.toBytes(cmd);
		PacketBuffer.end(cmd);
		NetClient.send((short) command, payload);
	}

	/**
	 * The reply starts with a status byte. -1 carries a full fief list and shop refresh. 0 carries
	 * resources, then a fief id, its copper boost and that fief's data, and these must be read in
	 * this order. The result message reads its remaining time from cityIndex, not from the fief
	 * found in the reply.
	 */
	public static void boostCopper(String data) {
		byte result;
		if ((result = BinaryStore.readByte2(data)) == -1) {
			BuildingData.readFiefs(data);
			ShopLoader.load(data);
		} else if (result == 0) {
			ResourceSync.read(data);
			long fiefIdLocal;
			int index;
			if ((index = BuildingData.indexOf(fiefIdLocal = BinaryStore
					.readLong2(data))) >= 0) {
				BuildingData.setCopperBoost(index, BinaryStore.readShort2(data));
				BuildingData.readFief(index, data);
			}
		}
		if (result == 0) {
			int typeLocal = 0;
			String msg = I18n.get(723, "di_提示铜钱增产", null) + "25%";
			// The shown rate and boost slot depend on the item still selected in
			// itemIds[selectedIndex3]. Items 105 and 106 give 50% in slot 1, 353 gives 100% in
			// slot 2, and any other item gives 25% in slot 0.
			if (itemIds[selectedIndex3] == 105
					|| itemIds[selectedIndex3] == 106) {
				msg = I18n.get(723, "di_提示铜钱增产", null) + "50%";
				typeLocal = 1;
			} else if (itemIds[selectedIndex3] == 353) {
				msg = I18n.get(723, "di_提示铜钱增产", null) + "100%";
				typeLocal = 2;
			}
			msg += "\n" + I18n.get(1805, "di_标题剩余时间", null) + ":"
					+ Painter.formatTime(BuildingData.getCopperBoostTime(cityIndex, typeLocal))
					+ "\n";
			Painter.showMessage(msg, 0);
		} else {
			Painter.showTip(I18n.get(902, "di_提示增产失败", null));
		}
	}

	/**
	 * This follows the same reply layout as boostCopper, with a food boost in place of the copper
	 * one. Items 103 and 104 map to 50%, and 352 maps to 100%.
	 */
	public static void boostFood(String data) {

		byte result;
		if ((result = BinaryStore.readByte2(data)) == -1) {
			BuildingData.readFiefs(data);
			ShopLoader.load(data);
		} else if (result == 0) {
			ResourceSync.read(data);
			long fiefIdLocal;
			int index;
			if ((index = BuildingData.indexOf(fiefIdLocal = BinaryStore
					.readLong2(data))) >= 0) {
				BuildingData.setFoodBoost(index, BinaryStore.readShort2(data));
				BuildingData.readFief(index, data);
			}
		}

		if (result == 0) {
			String msg = I18n.get(722, "di_提示粮食增产", null) + "25%";
			int typeLocal = 0;
			if (itemIds[selectedIndex3] == 103
					|| itemIds[selectedIndex3] == 104) {
				msg = I18n.get(722, "di_提示粮食增产", null) + "50%";
				typeLocal = 1;
			} else if (itemIds[selectedIndex3] == 352) {
				msg = I18n.get(722, "di_提示粮食增产", null) + "100%";
				typeLocal = 2;
			}
			msg += "\n" + I18n.get(1805, "di_标题剩余时间", null) + ":"
					+ Painter.formatTime(BuildingData.getFoodBoostTime(cityIndex, typeLocal))
					+ "\n";
			Painter.showMessage(msg, 0);
		} else {
			Painter.showTip(I18n.get(902, "di_提示增产失败", null));
		}
	}
	
	public static void applyOrder(String data)
	{
		byte result;
		if ((result = BinaryStore.readByte2(data)) == -1) {
			BuildingData.readFiefs(data);
			ShopLoader.load(data);
		} else if (result == 0) {
			ResourceSync.read(data);

			long fiefIdLocal;
			int index;
			if ((index = BuildingData.indexOf(fiefIdLocal = BinaryStore
					.readLong2(data))) >= 0) {
				// This byte is read only to move past it, so that readFief starts at the fief
				// data.
				BinaryStore.readByte2(data);
				BuildingData.readFief(index, data);
			}
		}

		if (result == 0) {

			Painter.showMessage(
					I18n.get(903, "di_徭役令使", null) + "" + BuildingData.getOrderCount(cityIndex) + "\n"
							+ I18n.get(1805, "di_标题剩余时间", null) + ":"
							+ Painter.formatTime(BuildingData.getOrderTime(cityIndex, 0)), 1);
			return;
		}

		Painter.showTip(I18n.get(1339, "di_提示增加失败", null));
	}

	public static void renameFief(String data) {
		byte result;
		if ((result = BinaryStore.readByte2(data)) == 0) {
			long fiefIdLocal = BinaryStore.readLong2(data);
			String newName = BinaryStore.readUtf(data);
			int index;
			if ((index = BuildingData.indexOf(fiefIdLocal)) >= 0) {
				BuildingData.setName(index, newName);
			}
		}
		// Only codes 0, 1 and 2 change the display. In every case the info tab is laid out again
		// with mode 0.
		if (result == 0) {
			Painter.setDialogShown(false);
		} else if (result == 1) {
			Painter.showTip(I18n.get(904, "di_提示名称不符", null));
		}
		else if (result == 2) {
			Painter.showTip(I18n.get(905, "di_提示道具不足", null));
		}
		mode = 0;
		layoutInfoTab();

	}

	/**
	 * The request holds the pending id, the value cast to a short, and the current city's fief id.
	 * It is sent as message 4624.
	 */
	private static void sendMoveableCities(int fiefIdTemp) {
		String data = null;
		data = "fiefMoveAbleCitys";
		BinaryStore.createWriter(data);
		BinaryStore.writeLong2(data, GameState.getPendingId());
		BinaryStore.writeShort2(data, (short) fiefIdTemp);
		BinaryStore.writeLong2(data, (BuildingData
				.getFiefId(cityIndex)));
		byte[] sendData = BinaryStore.toByteArray(data);
		BinaryStore.closeWriter(data);
		data = null;
		NetSender.send((short) 4624, sendData);
	}

	public static void loadItemList(String data) {
		byte result;
		// Entries are parsed only when the status is non-zero. On 0, the list below is rebuilt
		// from the arrays of the previous load. The count is a signed byte.
		if ((result = BinaryStore.readByte2(data)) != 0) {
			pageCount = BinaryStore.readShort2(data);
			currentPage = BinaryStore.readShort2(data);
			byte count;
			fiefTimesB = new long[count = BinaryStore.readByte2(data)];
			cityNames = new String[count];
			cityTypes = new String[count];
			cityCoords = new int[count][2];
			taxRates = new byte[count];
			cityX = new int[count];
			cityY = new int[count];
			byteGrid = new byte[count][];
			costTable = new int[count][];
			for (int i = 0; i < count; i++) {
				fiefTimesB[i] = BinaryStore.readLong2(data);
				cityNames[i] = BinaryStore.readUtf(data);
				taxRates[i] = BinaryStore.readByte2(data);
				cityTypes[i] = BinaryStore.readUtf(data);
				cityCoords[i][0] = BinaryStore.readInt2(data);
				cityCoords[i][1] = BinaryStore.readInt2(data);
				cityX[i] = BinaryStore.readInt2(data);
				cityY[i] = BinaryStore.readInt2(data);

				// Each entry ends with len pairs, read interleaved as a byte into byteGrid and
				// then an int into costTable.
				int len = BinaryStore.readInt2(data);
				byteGrid[i] = new byte[len];
				costTable[i] = new int[len];

				for (int j = 0; j < len; j++) {
					byteGrid[i][j] = BinaryStore.readByte2(data);
					costTable[i][j] = BinaryStore.readInt2(data);
				}
			}
		}
		Painter.setLoading(false);
		ListWidget.reset("itemlist");
		// The list gets one row per entry, and the first row is selected.
		for (int i = 0; i < fiefTimesB.length; i++) {
			ListWidget.addItem("itemlist",
					contentWidth);
		}
		ListWidget.select("itemlist", 0);
	}

	// moveType 0 sends the target city id, any other value sends a name
	private static void sendFiefMove(long fiefId, int code, int moveType, long targetCityId, String targetName) {
		String data = null;
		data = "fiefMove";
		BinaryStore.createWriter(data);
		BinaryStore.writeLong2(data, fiefId);
		BinaryStore.writeShort2(data, (short) code);
		BinaryStore.writeByte2(data, (byte) moveType);
		if (moveType == 0) {
			BinaryStore.writeLong2(data, targetCityId);
		} else {
			BinaryStore.writeUtf(data, targetName);
		}
		byte[] sendData = BinaryStore.toByteArray(data);
		BinaryStore.closeWriter(data);
		data = null;
		NetSender.send((short) 4626, sendData);
	}

	public static void handleMoveResult(String data) {

		byte result;
		// On success the reply holds the target fief id, its start time and a type byte. Resources
		// and an optional shop block follow only when the type is 0.
		if ((result = BinaryStore.readByte2(data)) == 0) {
			targetId = BinaryStore.readLong2(data);
			startTime = BinaryStore.readLong2(data);
			BuildingData.setStartTime(BuildingData.indexOf(targetId),
					startTime);
			byte type;
			if ((type = BinaryStore.readByte2(data)) == 0) {
				ResourceSync.read(data);
				if (BinaryStore.readBoolean2(data)) {
					ShopLoader.load(data);
				}
			}
		}
		Painter.setLoading(false);

		if (result == -1) {
			Painter.showTip(I18n.get(906, "di_提示没有指定", null));
		} else if (result == -2) {
			Painter.showTip(I18n.get(907, "di_提示迁封无效", null));
		} else if (result == -3) {
			Painter.showTip(I18n.get(908, "di_提示没有空封", null));
		} else if (result == -4) {
			Painter.showTip(I18n.get(909, "di_提示无可迁城", null));
		} else if (result == -5) {
			Painter.showTip(I18n.get(910, "di_提示原封地城池", null));
		} else if (result == -6) {
			Painter.showTip(I18n.get(314, "di_提示其他错误", null));
		} else if (result == -7) {
			Painter.showTip(I18n.get(705, "di_提示基地迁封", null));
		} else if (result == -8) {
			Painter.showTip(I18n.get(137, "di_提示没有城池", null));
		} else if (result == -9) {
			Painter.showTip(I18n.get(911, "di_提示不属于您", null));
		} else if (result == 0) {
			ChoiceHandler.update(-1L, GameState.getNickname());
			// The target id is narrowed to an int for the selector.
			openSelector(0, (int) targetId);
		} else {
			Painter.showTip(I18n.get(912, "di_提示迁封失败", null));
		}
		if (result == 0) {
			mode = 0;
			layoutInfoTab();
		} else {
			selectedIndex = 8;
		}

	}

	// 弃封
	public static void abandonFief(String data) {
		byte result;
		// Code -6 is handled exactly like success. The fief list is reread, and a trailing byte of
		// 0 means a shop block follows.
		if ((result = BinaryStore.readByte2(data)) == 0 || result == -6) {
			BuildingData.readFiefs(data);
			if (BinaryStore.readByte2(data) == 0) {
				ShopLoader.load(data);
			}
		}
		Painter.setLoading(false);

		if ((result == 0) || (result == -6)) {
			Fonts.clearCache();
			// The full font clear is skipped on the j2me platform. Only the cache is cleared
			// there.
			if (!PlatformInfo.getPlatform().equals("j2me")) {
				Fonts.clearAll();
			}
			Battle.reset();
			GameStateMachine.setState(6);
			// The return skips the mode reset below, because state 6 replaces this screen.
			return;
		}

		Painter.showTip(I18n.get(913, "di_提示弃封失败", null));
		mode = 0;
		layoutInfoTab();
	}

	/**
	 * itemType is the message id and is not written to the payload.
	 */
	private static void sendItemUse(int itemType, long fiefId, int code, long buildId, short itemId) {
		String data = null;
		data = "buildItemUse";
		BinaryStore.createWriter(data);
		BinaryStore.writeLong2(data, fiefId);
		BinaryStore.writeShort2(data, (short) code);
		BinaryStore.writeLong2(data, buildId);
		BinaryStore.writeShort2(data, itemId);
		byte[] sendData = BinaryStore.toByteArray(data);
		BinaryStore.closeWriter(data);
		data = null;
		NetSender.send((short) itemType, sendData);
	}

	public static void useItem(String data) {

		byte result;
		if ((result = BinaryStore.readByte2(data)) == -1) {
			BuildingData.readFiefs(data);
			ShopLoader.load(data);
		} else if (result == 0 || result == -2) {
			long fiefIdLocal;
			BuildingData.readFiefById(fiefIdLocal = BinaryStore
					.readLong2(data), data);
			if (result == 0) {
				ResourceSync.read(data);
			}
		}
		if (result == 0) {
			Painter.setDialogShown(false);
		} else {
			Painter.showTip(I18n.get(914, "di_提示使用失败", null));
		}
	}

	public static void useSpecialItem(String data) {
		byte result;

		if ((result = BinaryStore.readByte2(data)) == -1) {
			BuildingData.readFiefs(data);
			ShopLoader.load(data);
		} else if (result == 0) {
			BuildingData.readItemEffects(data);
			if (BinaryStore.readByte2(data) == 0) {
				BuildingData.readItemExtras(data);
			}

			ResourceSync.read(data);
		} else if (result == -2) {
			long fiefIdLocal;
			BuildingData.readFiefById(fiefIdLocal = BinaryStore.readLong2(data),
					data);
		}
		if (result == 0) {
			Painter.setDialogShown(false);
		} else {
			Painter.showTip(I18n.get(914, "di_提示使用失败", null));
		}
	}

	public static void speedUpBuild(String data) {

		byte result;
		if ((result = BinaryStore.readByte2(data)) == -1) {
			BuildingData.readFiefs(data);
			ShopLoader.load(data);
		} else if (result == -2) {
			long fiefIdLocal;
			BuildingData.readFiefById(fiefIdLocal = BinaryStore.readLong2(data),
					data);
		} else if (result == 0) {
			// The order of queue, resources, then the type/value list must match the reply. The
			// list is stored against the current city, not against a fief id from the reply.
			BuildingData.readBuildQueue(data);

			ResourceSync.read(data);

			byte[] types = null;
			int[] values = null;
			byte length = BinaryStore.readByte2(data);
			types = new byte[length];
			values = new int[length];
			for (int j = 0; j < length; j++) {
				types[j] = BinaryStore.readByte2(data);
				values[j] = BinaryStore.readInt2(data);
			}
			BuildingData.setQueueTypes(cityIndex, types);
			BuildingData.setQueueValues(cityIndex, values);
		}
		if (result == 0) {
			Painter.setDialogShown(false);

		} else {
			Painter.showTip(I18n.get(699, "di_提示加速失败", null));
		}
		// The view returns to menu state 3 whether or not the speed-up succeeded.
		menuState = 3;
		routePhase();

	}

	private static void sendBuildQueueAdd(long fiefIdTemp, long buildIdTemp) {
		String data = null;
		data = "buildQueueAdd";
		BinaryStore.createWriter(data);

		BinaryStore.writeLong2(data, fiefIdTemp);
		BinaryStore.writeLong2(data, buildIdTemp);
		byte[] sendData = BinaryStore.toByteArray(data);
		BinaryStore.closeWriter(data);
		data = null;
		NetSender.send((short) 4621, sendData);
	}

	public static void demolish(String data) {
		byte result;
		long fiefIdLocal;
		if ((result = BinaryStore.readByte2(data)) == -1) {
			BuildingData.readFiefs(data);
			ShopLoader.load(data);
		} else if (result == 0 || result == -2) {
			BuildingData.readFiefById(fiefIdLocal = BinaryStore
					.readLong2(data), data);
			if (result == 0) {
				ResourceSync.read(data);
			}
		}
		if (result == 0) {
			Painter.setDialogShown(false);
			layoutBuildTabs();
		} else {
			Painter.showTip(I18n.get(915, "di_提示拆除失败", null));
		}
	}

	/**
	 * This uses the same writer name as sendFiefMove but a different layout: a byte, a long and
	 * two shorts, sent as message 4608.
	 */
	static void sendFiefMoveSimple(int fgoto, long fiefIdTemp, int param3, int param4) {
		String data = null;
		data = "fiefMove";
		BinaryStore.createWriter(data);
		BinaryStore.writeByte2(data, (byte) fgoto);
		BinaryStore.writeLong2(data, fiefIdTemp);
		BinaryStore.writeShort2(data, (short) param3);
		BinaryStore.writeShort2(data, (short) param4);
		byte[] sendData = BinaryStore.toByteArray(data);
		BinaryStore.closeWriter(data);
		data = null;
		NetSender.send((short) 4608, sendData);
	}

	public static void handleBuild(String data) {
		// The second byte is read only to move past it. The fief data that follows is read only
		// when the fief id is already known.
		byte result = BinaryStore.readByte2(data);
		BinaryStore.readByte2(data);
		long fiefIdLocal;
		int index;
		if ((index = BuildingData.indexOf(fiefIdLocal = BinaryStore
				.readLong2(data))) >= 0) {
			BuildingData.readFiefById(fiefIdLocal, data);
		}
		// Code 6 is treated as success. Any code not listed below shows an empty tip.
		if (result == 0 || result == 6) {
			Painter.setLoading(false);
			layoutBuildTabs();
		} else {
			String str = "";
			if (result == 1) {
				str = I18n.get(916, "di_提示封地不在", null);
			} else if (result == 2) {
				str = I18n.get(917, "di_提示建筑不在", null);
			} else if (result == 3) {
				str = I18n.get(918, "di_提示位置错误", null);
			} else if (result == 4) {
				str = I18n.get(919, "di_提示条件不足", null);
			} else if (result == -1) {
				str = I18n.get(920, "di_提示前提不足", null);
			} else if (result == -2) {
				str = I18n.get(921, "di_提示前提不足1", null);
			} else if (result == -3) {
				str = I18n.get(922, "di_提示君主不足", null);
			} else if (result == -4) {
				str = I18n.get(923, "di_提示人口数量", null);
			} else if (result == -5) {
				str = I18n.get(924, "di_提示前提不足2", null);
			} else if (result == -6) {
				str = I18n.get(201, "di_提示铜钱不足", null);
			} else if (result == -7) {
				str = I18n.get(302, "di_提示粮食不够", null);
			} else if (result == -8) {
				str = I18n.get(925, "di_提示正在训练", null);
			} else if (result == -9) {
				str = I18n.get(926, "di_提示书院一个", null);
			} else if (result == -10) {
				str = I18n.get(2302, "di_建造已满级", null);
			} else if (result == 5) {
				str = I18n.get(940, "di_提示队列已满1", null);
			} else if (result == 7) {
				str = I18n.get(738, "di_提示5个队列", null);
			}
			Painter.showTip(str);
		}
	}

	public static void processQueue(String data) {
		int limit;
		// A count of 0 returns without reading further. Otherwise each entry is a fief id followed
		// by that fief's data.
		if ((limit = BinaryStore.readByte2(data)) == 0) {
			return;
		}
		for (int i = 0; i < limit; i++) {
			long fiefIdLocal;
			int index;
			if ((index = BuildingData.indexOf(fiefIdLocal = BinaryStore.readLong2(data))) >= 0) {
				BuildingData.readFiefById(fiefIdLocal, data);
			}
		}
		return;
	}

	private static void sendCurePreInfo(long fiefIdTemp, int idTemp, int hurtdTemp) {
		String data = null;
		data = "reqHurtSoldierCurePreInfo";
		BinaryStore.createWriter(data);

		BinaryStore.writeLong2(data, fiefIdTemp);
		BinaryStore.writeShort2(data, (short) idTemp);
		BinaryStore.writeInt2(data, hurtdTemp);
		byte[] sendData = BinaryStore.toByteArray(data);
		BinaryStore.closeWriter(data);
		data = null;
		NetSender.send((short) 4657, sendData);
	}

	// a negative troop id means the cost of healing every wounded troop
	public static void buildCureInfo(String data) {
		BinaryStore.readLong2(data);
		short buildIdLocal = BinaryStore.readShort2(data);
		goldAmount = BinaryStore.readLong2(data);
		long costTime = BinaryStore.readLong2(data);

		if (buildIdLocal < 0) {
			healText = I18n.get(836, "di_现有铜钱", null) + GameState.getCoins()
					+ "\n" + I18n.get(837, "di_现有黄金", null)
					+ TimerSettings.getGold() + "\n"
					+ I18n.get(927, "re_提示治疗全部", new String[][] {
					{ "数量", costTime + "" }, { "数量1", goldAmount + "" } });
		} else {
			String cname = TroopDefs.getName(buildIdLocal);
			healText = I18n.get(836, "di_现有铜钱", null) + GameState.getCoins()
					+ "\n" + I18n.get(837, "di_现有黄金", null)
					+ TimerSettings.getGold() + "\n"
					+ I18n.get(928, "re_提示治疗单兵", new String[][] {
					{ "数量", healCount + "" }, { "兵种名称", cname + "" },
					{ "数量1", costTime + "" }, { "数量2", goldAmount + "" } }

			);
		}
	}

	/**
	 * The request sends the index cast to a byte, the id cast to a short, an int, and a final
	 * byte, as message 4656.
	 */
	private static void sendGeneralWithSoldier(long fiefIdTemp, int idx0Temp, int i1, int costTimeTime, int goldTime) {
		String data = null;
		data = "generalWithSoldier";
		BinaryStore.createWriter(data);

		BinaryStore.writeLong2(data, fiefIdTemp);
		BinaryStore.writeByte2(data, (byte) idx0Temp);
		BinaryStore.writeShort2(data, (short) i1);
		BinaryStore.writeInt2(data, costTimeTime);
		BinaryStore.writeByte2(data, (byte) goldTime);
		byte[] sendData = BinaryStore.toByteArray(data);
		BinaryStore.closeWriter(data);
		data = null;
		NetSender.send((short) 4656, sendData);
	}

	public static void handleCureResult(String data) {

		byte result = BinaryStore.readByte2(data);
		// Two longs are skipped. Tables follow only when the flag byte is 0.
		BinaryStore.readLong2(data);
		BinaryStore.readLong2(data);
		byte i0Temp;
		if ((i0Temp = BinaryStore.readByte2(data)) == 0) {
			loadTables(data);
		}
		// The wound list is refreshed before the result is checked, so it reflects the reply even
		// on failure.
		refreshWoundList();

		if (result == 0) {
			Painter.setLoading(false);
			return;
		}

		String str = "";
		// The failure text starts with the cause for -1 and -3. Any other failure code shows an
		// empty tip.
		if (result == -1) {
			str = I18n.get(201, "di_提示铜钱不足", null)
					+ I18n.get(929, "di_提示治疗失败", null);
		} else if (result == -2) {
			str = I18n.get(929, "di_提示治疗失败", null);
		} else if (result == -3) {
			str = I18n.get(2098, "di_黄金不足", null)
					+ I18n.get(929, "di_提示治疗失败", null);
		}
		Painter.showTip(str);
	}

    /**
     * Client side of the city build, recruit, research, garrison and prisoner screens. It builds
     * outgoing requests through BinaryStore and NetSender, and decodes the replies into the static
     * fields below.
     */

    private static void loadTables(String data) {
        long id;
        int slot;
        // The rest of the record is read only when the building id is already known. The two
        // blocks have the same shape: a signed count byte, so at most 127 entries, then that many
        // byte/int pairs.
        if ((slot = BuildingData.indexOf(id = BinaryStore.readLong(data))) >= 0) {
            byte count;
            byte[] bytes = new byte[count = BinaryStore.readByte(data)];
            int[] ints = new int[count];
            for (int idx = 0; idx < count; idx++) {
                bytes[idx] = BinaryStore.readByte(data);
                ints[idx] = BinaryStore.readInt(data);
            }
            BuildingData.setPrimaryTypes(slot, bytes);
            BuildingData.setPrimaryCounts(slot, ints);
            byte count2;
            byte[] bytes2 = new byte[count2 = BinaryStore.readByte(data)];
            int[] ints2 = new int[count2];
            for (int idx = 0; idx < count2; idx++) {
                bytes2[idx] = BinaryStore.readByte(data);
                ints2[idx] = BinaryStore.readInt(data);
            }
            BuildingData.setSecondaryTypes(slot, bytes2);
            BuildingData.setSecondaryCounts(slot, ints2);
        }
    }

    /**
     * The write order and widths (long id, byte kind, short count) are the wire layout for opcode
     * 4658. Casts keep only the low bits, so a count of 40000 goes out as -25536.
     */
    private static void dismissWounded(long id, int kind, int count) {
        Object unused = null;
        String key = "generalWithSoldier";
        BinaryStore.begin("generalWithSoldier");
        BinaryStore.write(key, id);
        BinaryStore.write(key, (byte) kind);
        BinaryStore.write(key, (short) count);
        byte[] payload = BinaryStore.getBytes(key);
        BinaryStore.end(key);
        NetSender.send((short) 4658, payload);
    }

    public static void applyFiefTables(String data) {
        byte code;
        // Only reply code 0 carries tables. The waiting state is cleared and the wound list
        // refreshed on every code.
        if ((code = BinaryStore.readByte(data)) == 0) {
            loadTables(data);
        }
        Painter.setWaiting(false);
        refreshWoundList();
    }

    static void sendPrisonerCtrlRequest(int kind, long id) {
        Object unused = null;
        String key = "reqPrisonerCtrlInfo";
        BinaryStore.begin("reqPrisonerCtrlInfo");
        BinaryStore.write(key, (byte) kind);
        BinaryStore.write(key, id);
        byte[] payload = BinaryStore.getBytes(key);
        BinaryStore.end(key);
        NetSender.send((short) 4659, payload);
    }

    public static void handlePrisonerPersuade(String data) {
        byte code = BinaryStore.readByte(data);
        // A second byte of 1 shows a notice and returns before the waiting state is cleared or any
        // amounts are read.
        if (BinaryStore.readByte(data) == 1) {
            Painter.showMessage(I18n.translate(930, "di_\u63d0\u793a\u4fd8\u864f\u4e0d\u5728", null));
            return;
        }
        Painter.setWaiting(false);
        // Code 0 names the general from registry list 1 and sets cursor style 4. Code 1 uses list
        // 0 and style 2. Any other code reads nothing further.
        if (code == 0) {
            amountFirst = BinaryStore.readLong(data);
            amountSecond = BinaryStore.readLong(data);
            int slot = GeneralRegistry.indexOf(1, GeneralPanel.generalId);
            GeneralPanel.showResumePanel(I18n.translate(931, "re_\u63d0\u793a\u529d\u964d\u4fd8\u864f",
                new String[][]{
                    {"\u5c06\u9886\u540d", GeneralRegistry.nameAt(1, slot)},
                    {"\u6570\u91cf", new StringBuffer().append(amountFirst).append("").toString()},
                    {"\u6570\u91cf1", new StringBuffer().append(amountSecond).append("").toString()}
                }));
            GeneralPanel.cursorStyle = 4;
        } else if (code == 1) {
            amountFirst = BinaryStore.readLong(data);
            amountSecond = BinaryStore.readLong(data);
            int slot = GeneralRegistry.indexOf(0, GeneralPanel.generalId);
            GeneralPanel.showResumePanel(I18n.translate(932, "re_\u63d0\u793a\u8425\u6551\u88ab\u4fd8",
                new String[][]{
                    {"\u5c06\u9886\u540d", GeneralRegistry.nameAt(0, slot)},
                    {"\u6570\u91cf", new StringBuffer().append(amountFirst).append("").toString()},
                    {"\u6570\u91cf1", new StringBuffer().append(amountSecond).append("").toString()}
                }));
            GeneralPanel.cursorStyle = 2;
        }
    }

    /**
     * The opcode comes from the caller, so this one layout serves every request that sends id,
     * target and a byte count.
     */
    static void sendPrisonerLure(int opType, long id, long target, int count) {
        Object unused = null;
        String key = "prisonerLure";
        BinaryStore.begin("prisonerLure");
        BinaryStore.write(key, id);
        BinaryStore.write(key, target);
        BinaryStore.write(key, (byte) count);
        byte[] payload = BinaryStore.getBytes(key);
        BinaryStore.end(key);
        NetSender.send((short) opType, payload);
    }

    public static void handleGeneralResult(String data) {
        byte code = BinaryStore.readByte(data);
        String text = BinaryStore.readString(data);
        // Code 0 carries list 0 followed by list 1, and other codes carry only list 1. The parse
        // order has to follow the stream.
        if (code == 0) {
            GeneralRegistry.parseList(0, data);
            GeneralRegistry.parseList(1, data);
            pendingName = ShareDialog.shareSms;
        } else {
            GeneralRegistry.parseList(1, data);
        }
        // Text from the server wins. A local message is picked only when the text is empty and the
        // code is not 1, 0 or -1. Codes outside -2..-11 keep the empty text.
        if (code != 1 && text.equals("") && code != 0 && code != -1) {
            if (code == -2) {
                text = I18n.translate(1233, "di_\u63d0\u793a\u5c06\u9886\u4e0a\u9650", null);
            } else if (code == -3) {
                text = I18n.translate(2275, "di_\u63d0\u793a\u529d\u964d\u9891\u7387\u8fc7\u5feb", null);
            } else if (code == -4) {
                text = I18n.translate(2276, "di_\u63d0\u793a\u8425\u6551\u9891\u7387\u8fc7\u5feb", null);
            } else if (code == -5) {
                text = I18n.translate(201, "di_\u63d0\u793a\u94dc\u94b1\u4e0d\u8db3", null);
            } else if (code == -6) {
                text = I18n.translate(2098, "di_\u9ec4\u91d1\u4e0d\u8db3", null);
            } else if (code == -7) {
                text = I18n.translate(2277, "di_\u63d0\u793a\u529d\u964d\u5931\u8d25\u5c06\u9886\u6ca1\u9003", null);
            } else if (code == -8) {
                text = I18n.translate(2278, "di_\u63d0\u793a\u529d\u964d\u5931\u8d25\u5c06\u9886\u9003\u8dd1", null);
            } else if (code == -9) {
                text = I18n.translate(2279, "di_\u63d0\u793a\u8425\u6551\u5931\u8d25\u6ca1\u6709\u7a81\u56f4", null);
            } else if (code == -10) {
                text = I18n.translate(2280, "di_\u63d0\u793a\u8425\u6551\u5931\u8d25\u7a81\u56f4\u5931\u8d25", null);
            } else if (code == -11) {
                text = I18n.translate(2281, "di_\u63d0\u793a\u529d\u964d\u8d85\u65f6", null);
            }
        }
        Painter.showTip(text, 1);
        // mode is reset before loadPrisonList so the reload runs in mode 0.
        mode = 0;
        loadPrisonList();
        GeneralPanel.loadGenerals((byte) 0);
    }

    public static void handlePrisonerRelease(String data) {
        byte code;
        if ((code = BinaryStore.readByte(data)) == 0) {
            GeneralRegistry.parseList(1, data);
        }
        Painter.setWaiting(false);
        if (code != 0) {
            Painter.showMessage(I18n.translate(933, "di_\u63d0\u793a\u91ca\u653e\u5931\u8d25", null));
        } else {
            Painter.showMessage(I18n.translate(934, "di_\u63d0\u793a\u91ca\u653e\u6210\u529f", null));
        }
        mode = 0;
        loadPrisonList();
    }

    public static void handlePrisonerRescue(String data) {
        byte code = BinaryStore.readByte(data);
        // The flag picks between a full list 0 and a single entry, and one of them is always
        // consumed before the code is acted on.
        if (BinaryStore.readBoolean(data)) {
            GeneralRegistry.parseList(0, data);
        } else {
            GeneralRegistry.parseEntry(0, data);
        }
        Painter.setWaiting(false);
        // Code 1 shows no message. Code -20 and other failures clear pendingName, and success sets
        // it.
        if (code != 1) {
            if (code == -20) {
                Painter.showMessage(I18n.translate(935, "di_\u63d0\u793a\u5df2\u88ab\u529d\u964d", null));
                pendingName = "";
            } else if (code == 0) {
                Painter.showMessage(I18n.translate(936, "di_\u63d0\u793a\u8425\u6551\u6210\u529f", null));
                pendingName = ShareDialog.shareImage;
            } else {
                Painter.showMessage(I18n.translate(937, "di_\u63d0\u793a\u8425\u6551\u5931\u8d25", null));
                pendingName = "";
            }
        }
        mode = 0;
        GeneralPanel.loadGenerals((byte) 0);
    }

    public static void handleGiveUp(String data) {
        byte code;
        if ((code = BinaryStore.readByte(data)) == 0) {
            GeneralRegistry.parseList(0, data);
        }
        Painter.setWaiting(false);
        if (code != 0) {
            Painter.showMessage(I18n.translate(702, "di_\u63d0\u793a\u653e\u5f03\u5931\u8d25", null));
        } else {
            Painter.showMessage(I18n.translate(938, "di_\u63d0\u793a\u653e\u5f03\u6210\u529f", null));
        }
        mode = 0;
        GeneralPanel.loadGenerals((byte) 0);
    }

    private static void sendSoldierRecruit(long id, int kind, int type, int count, int extra) {
        Object unused = null;
        String key = "soldierRecruit";
        BinaryStore.begin("soldierRecruit");
        BinaryStore.write(key, id);
        BinaryStore.write(key, (byte) kind);
        BinaryStore.write(key, (short) type);
        BinaryStore.write(key, count);
        BinaryStore.write(key, (byte) extra);
        byte[] payload = BinaryStore.getBytes(key);
        BinaryStore.end(key);
        NetSender.send((short) 4669, payload);
    }

    public static void handleSoldierRecruit(String data) {
        byte code = BinaryStore.readByte(data);
        // Every field (skipped long, queue items, copper, gold) is read before the code is tested,
        // so the balances update even when recruiting fails.
        BinaryStore.readLong(data);
        int total = BinaryStore.readInt(data);
        for (int idx = 0; idx < total; idx++) {
            BuildingData.parseQueueItem(data);
        }
        GameState.setCopper(BinaryStore.readLong(data));
        GameState.setGold(BinaryStore.readLong(data));
        if (code == 0) {
            // The field is set directly here rather than through setWaiting.
            Painter.setWaiting(false);
            return;
        }
        Object unused = null;
        String text;
        if (code == 1) {
            text = I18n.translate(939, "di_\u63d0\u793a\u8d44\u6e90\u4e0d\u8db3", null);
        } else if (code == 2) {
            text = I18n.translate(940, "di_\u63d0\u793a\u961f\u5217\u5df2\u6ee11", null);
        } else if (code == 3) {
            text = I18n.translate(941, "di_\u63d0\u793a\u5175\u8425\u5df2\u6ee1", null);
        } else if (code == 4) {
            text = I18n.translate(942, "di_\u63d0\u793a\u8d85\u65f6", null);
        } else {
            text = I18n.translate(943, "di_\u63d0\u793a\u62db\u52df\u5931\u8d25", null);
        }
        Painter.showMessage(text);
    }

    private static void sendSoldierAverageRecruit(long id, int amount1, int amount2, int amount3, int amount4) {
        String key = "soldierAverageRecuit";
        BinaryStore.begin("soldierAverageRecuit");
        BinaryStore.write(key, id);
        BinaryStore.write(key, amount1);
        BinaryStore.write(key, amount2);
        BinaryStore.write(key, amount3);
        BinaryStore.write(key, amount4);
        byte[] payload = BinaryStore.getBytes(key);
        BinaryStore.end(key);
        NetSender.send((short) 4680, payload);
    }

    public static void handleSoldierRecruitCount(String data) {
        int total = BinaryStore.readInt(data);
        String text = BinaryStore.readString(data);
        // A zero total ends the wait and moves recruitStep to 9. A non-zero total keeps the client
        // waiting and shows the tip in style 1.
        if (total == 0) {
            Painter.setWaiting(false);
            Painter.showTip(text, 0);
            recruitStep = 9;
        } else {
            Painter.setWaiting(true);
            Painter.showTip(text, 1);
        }
    }

    private static void sendSoldierRecruitCancel(long id1, long id2, long id3) {
        Object unused = null;
        String key = "soldierRecruitCancle";
        BinaryStore.begin("soldierRecruitCancle");
        BinaryStore.write(key, id1);
        BinaryStore.write(key, id2);
        BinaryStore.write(key, id3);
        byte[] payload = BinaryStore.getBytes(key);
        BinaryStore.end(key);
        NetSender.send((short) 4674, payload);
    }

    public static void handleRecruitCancel(String data) {
        byte code;
        // Codes -3, -4 and 0 each carry their own block ahead of the queue item. The queue item
        // itself follows on every code.
        if ((code = BinaryStore.readByte(data)) == -3) {
            BuildingData.parseCity(data);
            ShopLoader.read(data);
        } else if (code == -4) {
            long id;
            BuildingData.parseCityDetail(id = BinaryStore.readLong(data), data);
        } else if (code == 0) {
            ExtraDataReader.read(data);
            GameState.setCopper(BinaryStore.readLong(data));
            GameState.setGold(BinaryStore.readLong(data));
        }
        BuildingData.parseQueueItem(data);
        if (code == 0) {
            Painter.setWaiting(false);
        } else {
            Painter.showMessage(I18n.translate(1346, "di_\u63d0\u793a\u53d6\u6d88\u5931\u8d25", null));
        }
        // The menu returns to state 3 whatever the outcome.
        menuState = 3;
        routePhase();
    }

    /**
     * The ignored parameter is never sent. A literal zero byte takes its place between level and
     * option.
     */
    private static void sendTechResearch(long id, int type, int itemId, int level, int ignored, int option) {
        Object unused = null;
        String key = "techResearch";
        BinaryStore.begin("techResearch");
        BinaryStore.write(key, id);
        BinaryStore.write(key, (byte) type);
        BinaryStore.write(key, (short) itemId);
        BinaryStore.write(key, (byte) level);
        BinaryStore.write(key, (byte) 0);
        BinaryStore.write(key, (byte) option);
        byte[] payload = BinaryStore.getBytes(key);
        BinaryStore.end(key);
        NetSender.send((short) 4671, payload);
    }

    public static void handleFiefRefresh(String data) {
        byte code = BinaryStore.readByte(data);
        String text = BinaryStore.readString(data);
        BuildingData.parseResearchQueue(data);
        if (code == 0) {
            Painter.setWaiting(false);
        } else {
            Painter.showTip(text, 1);
        }
    }

    public static void handleTechCancel(String data) {
        byte code;
        // Codes -3, -4 and 0 carry the same leading blocks as the recruit cancel reply.
        if ((code = BinaryStore.readByte(data)) == -3) {
            BuildingData.parseCity(data);
            ShopLoader.read(data);
        } else if (code == -4) {
            long id;
            BuildingData.parseCityDetail(id = BinaryStore.readLong(data), data);
        } else if (code == 0) {
            ExtraDataReader.read(data);
            GameState.setCopper(BinaryStore.readLong(data));
            GameState.setGold(BinaryStore.readLong(data));
        }
        // Code -5 is the only reply without a research queue.
        if (code != -5) {
            BuildingData.parseResearchQueue(data);
        }
        if (code == 0) {
            Painter.setWaiting(false);
            reset3();
            cancelState = 0;
        } else {
            Painter.showTip(new StringBuffer()
                .append(I18n.translate(1346, "di_\u63d0\u793a\u53d6\u6d88\u5931\u8d25", null))
                .append("\n")
                .append(I18n.translate(803, "di_\u63d0\u793a\u53d6\u6d88\u79d1\u6280", null))
                .toString(), 0);
        }
    }

    public static void handleDismissResult(String data) {
        byte code = BinaryStore.readByte(data);
        long id;
        int slot = BuildingData.indexOf(id = BinaryStore.readLong(data));
        byte count;
        byte[] bytes = new byte[count = BinaryStore.readByte(data)];
        int[] ints = new int[count];
        for (int idx = 0; idx < count; idx++) {
            bytes[idx] = BinaryStore.readByte(data);
            ints[idx] = BinaryStore.readInt(data);
        }
        BuildingData.setPrimaryTypes(slot, bytes);
        BuildingData.setPrimaryCounts(slot, ints);
        // Any non-negative code counts as success. The idle soldier count is recomputed either
        // way.
        if (code >= 0) {
            Painter.setWaiting(false);
        } else {
            Painter.showMessage(I18n.translate(944, "di_\u63d0\u793a\u89e3\u6563\u5931\u8d25", null));
        }
        updateIdleSoldiers();
    }

    private static void sendGarrisonListRequest(long id, int kind) {
        Object unused = null;
        String key = "reqGarrisonList";
        BinaryStore.begin("reqGarrisonList");
        BinaryStore.write(key, id);
        BinaryStore.write(key, (byte) kind);
        byte[] payload = BinaryStore.getBytes(key);
        BinaryStore.end(key);
        NetSender.send((short) 4652, payload);
    }

    public static void handleGarrisonList(String data) {
        // The leading long is skipped. A zero byte means a garrison list follows, and anything
        // else means city data.
        BinaryStore.readLong(data);
        if (BinaryStore.readByte(data) == 0) {
            parseGarrisonList(data);
        } else {
            BuildingData.parseCity(data);
        }
    }

    public static void handleGarrisonAssign(String data) {
        byte code = BinaryStore.readByte(data);
        // The long and byte after the code are skipped. Nothing more follows unless the code is 0.
        BinaryStore.readLong(data);
        BinaryStore.readByte(data);
        if (code == 0) {
            byte flag;
            if ((flag = BinaryStore.readByte(data)) == 0) {
                parseGarrisonList(data);
            } else {
                BuildingData.parseCity(data);
            }
            byte count = BinaryStore.readByte(data);
            for (int idx = 0; idx < count; idx++) {
                int slot;
                if ((slot = GeneralRegistry.indexOf(0, BinaryStore.readLong(data))) >= 0) {
                    GeneralRegistry.setStatus(0, slot, BinaryStore.readByte(data));
                }
            }
        }
        Painter.setWaiting(false);
        initLayout(BattleReset.sourceType);
    }

    /**
     * The header fields are read in stream order. Their widths (short, short, short, short, int,
     * byte, byte) have to match the sender.
     */
    private static void parseGarrisonList(String data) {
        cityFood = BinaryStore.readShort(data);
        cityPopulation = BinaryStore.readShort(data);
        itemBarLeft = BinaryStore.readShort(data);
        itemBarTop = BinaryStore.readShort(data);
        cityTroops = BinaryStore.readInt(data);
        cityBuildings = BinaryStore.readByte(data);
        currentPage = BinaryStore.readByte(data);
        byte count;
        // The row count is a signed byte, which limits the list to 127 entries.
        cachedList = new long[count = BinaryStore.readByte(data)];
        cityCounts = new int[count];
        garrisonNames = new String[count];
        garrisonTypes = new byte[count];
        garrisonStates = new byte[count];
        fiefLevels = new int[count];
        fiefEndTimes = new long[count];
        commanderNames = new String[count];
        garrisonMarks = new byte[count];
        garrisonOwners = new String[count];
        for (int idx = 0; idx < count; idx++) {
            cachedList[idx] = BinaryStore.readLong(data);
            cityCounts[idx] = BinaryStore.readInt(data);
            garrisonNames[idx] = BinaryStore.readString(data);
            garrisonTypes[idx] = BinaryStore.readByte(data);
            garrisonStates[idx] = BinaryStore.readByte(data);
            fiefLevels[idx] = BinaryStore.readInt(data);
            fiefEndTimes[idx] = BinaryStore.readLong(data);
            commanderNames[idx] = BinaryStore.readString(data);
            garrisonMarks[idx] = BinaryStore.readByte(data);
            garrisonOwners[idx] = BinaryStore.readString(data);
        }
        // Mode 0 rebuilds only the garrison list; other modes also rebuild the item list.
        if (mode == 0) {
            ScrollList.remove("garrison");
            // The list y is cityBounds[1] + 2*fontHeight2 + panelHeight + 10. With 40, 12 and 30
            // that gives 40+24+30+10 = 104.
            if (ScrollList.create("garrison",
                    new short[]{(short) (cityBounds[0] + 5), (short) (cityBounds[1] + 2 * fontHeight2 + panelHeight + 10), (short) (panelWidth - 15), (short) listHeight2})
                    == 0 && (GameState.getViewMode() != 5 || BuildingData.contains(targetId))) {
                for (int idx = 0; idx < cachedList.length; idx++) {
                    ScrollList.addItem("garrison", rowAreaHeight);
                }
            }
            // This path leaves the waiting state and pendingAction untouched.
            return;
        }
        Painter.setWaiting(false);
        pendingAction = 0;
        ScrollList.remove("itemlist");
        // The item list fills the content area inset by 5 and leaves buttonHeight plus 15 free at
        // the bottom for the buttons.
        if (ScrollList.create("itemlist",
                new short[]{(short) (Painter.contentX + 5), (short) (Painter.contentY + 5), (short) (Painter.contentWidth - 10), (short) (Painter.contentHeight - 15 - buttonHeight)})
                == 0) {
            for (int idx = 0; idx < cachedList.length; idx++) {
                ScrollList.addItem("itemlist", contentWidth);
            }
        }
        ScrollList.remove("garrison");
        // Unlike the mode 0 layout, this y offset uses 2*buttonHeight + panelHeight + 12. The row
        // height is also fixed at 60 before the rows are added.
        short[] bounds = {(short) (cityBounds[0] + 5), (short) (cityBounds[1] + 2 * buttonHeight + panelHeight + 5 + 5 + 2), (short) (panelWidth - 15), (short) listHeight2};
        rowAreaHeight = 60;
        if (ScrollList.create("garrison", bounds) == 0 && cachedList != null) {
            for (int idx = 0; idx < cachedList.length; idx++) {
                ScrollList.addItem("garrison", rowAreaHeight);
            }
        }
    }

    public static void handleGarrisonUpdate(String data) {
        BinaryStore.readByte(data);
        BinaryStore.readLong(data);
        // The skipped byte and long come first. Only a zero flag is followed by status pairs and
        // then the garrison list.
        if (BinaryStore.readByte(data) == 0) {
            byte count = BinaryStore.readByte(data);
            for (int idx = 0; idx < count; idx++) {
                // The status byte is read before the lookup, so every pair is consumed even for an
                // unknown general.
                long id = BinaryStore.readLong(data);
                byte flag = BinaryStore.readByte(data);
                int slot;
                if ((slot = GeneralRegistry.indexOf(0, id)) >= 0) {
                    GeneralRegistry.setStatus(0, slot, flag);
                }
            }
            // layoutGarrison runs while cachedList is null. parseGarrisonList then rebuilds the
            // arrays and the scroll lists.
            cachedList = null;
            initLayout(BattleReset.sourceType);
            parseGarrisonList(data);
        } else {
            BuildingData.parseCity(data);
        }
        Painter.setWaiting(false);
    }

    /**
     * The kind argument is never written. The request always starts with a zero byte.
     */
    public static void sendFiefInfoRequest(int kind, long id) {
        Object unused = null;
        String key = "reqFiefInfo";
        BinaryStore.begin("reqFiefInfo");
        BinaryStore.write(key, (byte) 0);
        BinaryStore.write(key, id);
        byte[] payload = BinaryStore.getBytes(key);
        BinaryStore.end(key);
        NetSender.send((short) 4678, payload);
    }

    public static void handleFiefRelease(String data) {
        byte code;
        long id;
        // The id is read only for code 0, through short-circuit evaluation. A negative id skips
        // both parses. City info is parsed before the detail.
        if ((code = BinaryStore.readByte(data)) == 0 && (id = BinaryStore.readLong(data)) >= 0L) {
            BuildingData.parseCityInfo(id, data);
            BuildingData.parseCityDetail(id, data);
        }
    }

    /** ChatPanel (menu 25): opens the mall purchase of one item, as showMallList. */
    static void open(int id) {
        showMallList(id);
    }

    /** ChatPanel: the purchase type the goods reply acts on (1 reopens chat menu 26), as setPurchaseType. */
    static void setPage(int type) {
        setPurchaseType(type);
    }

    /** ChatPanel menu 26: one frame of the purchase dialog, as updateBuyDialog. */
    static int handleInput() {
        return updateBuyDialog();
    }

    /** ChatPanel menu 26 and MallScreen: draws the purchase dialog, as drawBuyDialog. */
    static void draw() {
        drawBuyDialog();
    }

    /** GeneralPanel: first frame of the item chooser opened by openWithChoices, as updateItemMenu. */
    static int pollState() {
        return updateItemMenu();
    }

    /** applyChargeResult: the bought good's new stock and prices, into the mall arrays loadGoodsFromServer fills. */
    static void updateGoodFields(long uid, int stock, short gold, short silver) {
        for (int i = 0; i < goodUids.length; i++) {
            if (goodUids[i] == uid) {
                stockLimits[i] = stock;
                costList[i] = gold;
                silverPrices[i] = silver;
            }
        }
    }
}
