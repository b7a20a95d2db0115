package unnamed;

public final class BattleFlow {

    /**
     * These sizes are read once, when the class is first initialized. Later display changes are
     * not reflected unless the fields are assigned again.
     */
    private static int screenWidth = Display.getWidth();
    private static int baseHeight = Display.getHeight();
    private static int lineHeight = TextMetrics.getLineHeight();
    private static int buttonWidth = Painter.scale(8);
    /**
     * Integer division truncates, so this scales 5 pixels per 240 of width: 240 gives 5, 480 gives
     * 10, 320 gives 6 (1600/240 = 6.67). Static fields initialize in textual order, so this must
     * stay below screenWidth and above the two fields that use it.
     */
    private static int lineHeight2 = (5 * screenWidth) / 240;
    private static int rowGap = 0;
    private static int panelWidth = 0;
    private static int panelHeight = 0;
    /**
     * With a width of 240 this is 40 + 2*5 = 50, and the bottom bar below is 60 + 2*5 = 70.
     */
    private static int buttonSize = (40 + 2 * lineHeight2);
    private static int bottomBarHeight = 60 + 2 * lineHeight2;
    private static int currentState;
    /**
     * These state codes are plain mutable ints rather than constants. No state here uses the value
     * 6, and STATE_DIALOG is 7.
     */
    private static int STATE_INIT = 0;
    private static int STATE_MENU = 1;
    private static int STATE_LIST = 2;
    private static int STATE_DETAIL = 3;
    private static int STATE_COMPOSE = 4;
    private static int STATE_CONFIRM = 5;
    private static int STATE_DIALOG = 7;
    /**
     * Each row holds a pair of codes, and every value fits in a short.
     */
    private static short[][] codePairs = {
        {2332, 2327},
        {2333, 2328},
        {2334, 2329},
        {2335, 2330},
        {10587, 2638}
    };
    private static short[] backRect2;
    private static short[] headerRect;
    private static short[] panelRect;
    private static short[] anchorBounds;
    private static short[] buttonRect;
    private static short[] bodyRect;
    private static byte bulkAction;
    private static byte bulkTarget;
    private static byte flagC;
    private static byte currentMenu;
    private static short itemHeight;
    private static byte clickAction;
    private static short[] allTabRect;
    private static short[] docRect1;
    private static short[] docRect2;
    private static short[] docRect3;
    private static byte docSelection;
    private static short[] bufferA;
    private static short[] bufferC;
    private static short[] mailBox;
    private static byte dirtyFlag;
    private static boolean limitFlag;
    private static byte countByte;
    private static byte limitByte;
    private static short[] cursorPos;
    private static short[] itemBoundsY;
    private static short[] itemBoundsZ;
    private static String menuLabels = "";
    private static String cachedPayload = "";
    private static String imageBytesB = "";
    /**
     * These arrays are public and can be replaced or changed from outside the class.
     */
    public static String[] names;
    public static byte[] flags;
    public static byte[] types;
    public static String[] values;
    private static long[] battleId_unused;
    private static short[] recordPowers;
    public static boolean enabled;
    private static byte choiceState;
    private static short[] cellShortsA;
    private static short[] cellShortsB;
    private static short[] cellShortsC;
    private static short[] cellShortsD;
    private static byte stepByte;
    private static int[] counterInts;
    private static int conversationTab;
    private static int actionIndex;
    private static short[] bonusShorts;
    private static short[] faqHelpRect;
    private static short[] listFrameRect;
    private static int selectedIndex;
    private static long[] itemIds;
    private static String[] itemTitles;
    private static byte[] courseTypes;
    private static long[] itemCooldowns;
    private static long[] endTimes;
    private static byte[] courseDone;
    private static long[] durationLongs;
    /**
     * Six labels for indices 0 to 5. Indices 0 and 1 use the same text id, as do 3 and 4. The
     * lookups run once at class initialization, so text loaded later does not update this array.
     */
    private static String[] replyLabels = {
        TextTable.get(2343, "di_\u672a\u56de\u590d", null),
        TextTable.get(2343, "di_\u672a\u56de\u590d", null),
        TextTable.get(2342, "di_\u5df2\u56de\u590d", null),
        TextTable.get(2341, "di_\u672a\u8bc4\u4ef7", null),
        TextTable.get(2341, "di_\u672a\u8bc4\u4ef7", null),
        TextTable.get(2340, "di_\u5df2\u8bc4\u4ef7", null)
    };
    private static byte pendingState;
    private static String[] categoryNames;
    private static String[][] faqQuestions;
    private static int cachedIndexA;
    private static int cachedIndexB;
    private static String autoFaqTitle;
    private static String detailText;
    private static String faqPhone;
    private static boolean awaitingFaqChoice;
    private static byte faqChoiceMode;
    private static byte[][] dataBlocksA;
    private static byte[][] dataBlocksB;
    private static String[][] nameTable;
    private static String[][] nameTableB;
    private static long[][] replyTimes;
    private static boolean autoMode;
    private static String activeName;
    private static short[] cancelRect;
    private static short[] gridShortsB;
    private static short[] confirmRect;
    private static boolean awaitingInput;
    private static short[] feedbackRect;
    private static String closingText;
    private static byte gridByte;
    private static String commentText;
    private static short[] csRect0;
    private static short[] csRect1;
    private static short[] csRect2;
    private static short[] commentRect;
    private static short[] backRect;
    private static short[] csRectSend;
    private static boolean busy;
    private static int highlightIndex;
    private static boolean locked;
    private static int[][] matrixInts;
    private static short[] listRect;
    private static long[] keyList;
    private static byte actionCode;
    private static int currentIndex;
    private static short[] deleteButtonRect;
    private static short[] buttonRect2;
    private static byte detailState;
    private static byte frameByteB;
    private static byte battlePhase;
    private static String frameName;
    private static byte frameByteD;
    private static byte frameByteE;
    private static short[] panelRect2;
    private static byte detailMode;
    private static byte battleStep;
    private static short frameShort;
    /**
     * Each row holds two ids, and there are three rows.
     */
    private static short[][] buttonIds = {
        {2385, 2384},
        {2389, 2388},
        {2357, 2356}
    };
    private static int hitCount;
    private static int itemBase;
    /**
     * reset() sets this back to false along with the state.
     */
    private static boolean battleActive = false;
    private static int battleOutcome = 0;
    private static byte bonusByteA;
    private static byte bonusByteB;
    private static short[][] codePairsB = {
        {3090, 3089},
        {3098, 3097}
    };
    private static short[] unitIds;
    private static int bonusIndex;
    private static int bonusTotal;
    private static short[][] codePairsC = {
        {3092, 3091},
        {3104, 3103}
    };
    private static byte bonusByteC;
    private static long[][] costTable;
    private static byte[][] histogramBytes;
    private static long[][] histogramB;
    private static String histogramNamesA[][];
    private static String[][] mailSubjects;
    private static String[][] bodyTable;
    private static long[][] battleValues;
    private static byte[][] flagTable;
    private static boolean hasMailData;
    private static byte bodyBytes[];
    private static String[] folderNames;
    private static String[] folderIds;
    private static String[][] attachTable;
    private static String[][] attachNames;
    private static int[] savedClip;
    private static short enemyUnits[][][];
    private static int[] unitCounts;
    private static short altUnitArrays[][][];
    private static short enemyUnitArrays[][][];
    private static String[] historyLabels;
    private static String[][] detailTexts;
    private static String[] enemyTexts;
    private static int historyCount;
    private static String battleTitle;
    private static String battleResult;
    private static String[] enemyGeneList;
    private static String enemyNames[];
    private static int ownCount;
    private static short enemyCells[][];
    private static int enemyCount;
    private static short altOwn[][];
    private static short altEnemy[][];
    private static String[] commanderRewards;
    private static int pendingMode;
    private static boolean altMode = false;
    /**
     * Starts at -1, and reset() does not change it.
     */
    private static long courseId = -1L;
    private static int courseGroup;
    private static int courseTurn;
    private static int courseTotal;
    private static int coursePages;
    private static String courseTexts[];
    private static int courseCursor;
    private static String commanderName;
    static long battleId;
    private static short[] contentFieldRect;
    private static short[] headerBounds;
    private static short[] pointTableF;
    private static short[] contentLabelRect;

    // Resets the shared UI modules and returns to the initial state.
    public static void reset() {
        MenuBar.reset();
        TouchInput.reset();
        ScrollView.reset();
        PopupBox.reset();
        // The literal 0 here has the same value as STATE_INIT.
        currentState = 0;
        battleActive = false;
        // currentState and battleActive are cleared before init() runs, so init() always starts
        // from state 0 with no active battle.
        init();
        TitleBar.setMode(1, false);
        InputBox.setVisible(false);
        // This runs after init(), so altMode ends up false even if init() sets it.
        altMode = false;
    }
}
