package unnamed;

public final class LoginScreen {
   public static int stage;
   private static final int screenWidth;
   private static final int screenHeight;
   private static final int flagOne;
   private static final int flagTwo;
   private static final int bottomMargin;
   private static final int buttonHeight;
   private static boolean layoutReady;
   private static int layoutWidth;
   private static int layoutHeight;
   private static int lineHeight;
   private static int padding;
   private static int smallButtonWidth;
   private static int largeButtonWidth;
   private static int margin;
   private static int contentTop;
   private static int textHeight;
   public static short titleImageId;
   public static int menuX;
   public static int menuY;
   public static int menuWidth;
   public static int menuHeight;
   private static short[] loginButtonIds = new short[]{1755, 1762, 1760};
   private static int loginFieldX;
   private static int loginFieldY;
   private static int loginFieldWidth;
   private static int loginFieldHeight;
   private static int loginButtonX;
   private static int loginButtonY;
   private static int loginButtonGap;
   private static boolean loginPending;
   public static String account;
   private static String password;
   private static String sessionId;
   private static boolean rememberPassword;
   private static String mainMenuKey;
   private static int currentMenuId;
   private static String[] itemKeys;
   private static short[] buttonIds;
   private static String[] menuLabels;
   private static short[] checkBounds;
   private static boolean ageConfirmed;
   private static boolean busy;
   private static boolean ageBlocked;
   private static boolean menuVisible;
   private static byte stepInvalid;
   private static byte stepBack;
   private static byte stepStart;
   private static byte stepFirst;
   private static byte stepSecond;
   private static byte stepThird;
   private static byte stepFourth;
   private static byte stepSixth;
   private static byte stepEighth;
   private static boolean registPending;
   private static boolean registDone;
   private static final short[] registButtonIds = new short[]{1751, 1743, 1744, 1746};
   private static final short[] registCmdIds = new short[]{1769, 1762, 10629};
   private static int registMenuSelection;
   private static int fieldWidth;
   private static int bottomOffset;
   private static int fieldHeight;
   private static int fieldAreaHeight;
   private static int checkWidth;
   private static int bufferLength;
   private static int bufferOffset;
   private static int frameCount;
   private static int registScroll;
   private static String registListKey;
   private static String registCmdKey;
   private static String[] registInputs;
   private static boolean agreementChecked;
   private static String accountTip;
   private static String passwordTip;
   private static String phoneTip;
   private static String markNoteText;
   private static String notice;
   private static byte modeZero;
   private static byte modeOne;
   private static byte modeTwo;
   private static byte modeNeg;
   private static String kingdomLabel;
   public static final String[] agreementText;
   private static byte selectedTab;
   private static byte pendingTab;
   private static String[] tabTitles;
   private static String realName2;
   private static String idNum;
   private static byte moreMsgFlag;
   private static int fieldWidth2;
   private static String hintText;
   private static String errorText;
   private static String noticeText;
   private static byte netState;
   private static byte gamesetState;
   private static int[] selections;
   private static String[] settingLabels;
   private static String[][] settingOptions;
   private static short[] accountButtonIds;
   private static String[] accountButtonLabels;
   private static int accountMenuIndex;
   private static String accountMenu;
   private static boolean accountMenuOpen;
   private static String accountMenuTitle;
   private static String pwdHintText;
   private static short[] bindIds;
   private static String bindAccount;
   private static String bindPassword;
   private static String bindTelNum;
   private static String bindingKey;
   private static int bindFocus;
   private static String[] bindInputNames;
   private static int alterFocus;
   private static short[] alterIds;
   private static String alterAccount;
   private static String alterInput2;
   private static String alterInput3;
   private static String alterInput4;
   private static String alterPwKey;
   private static String alterCmdKey;
   private static int alterState;
   private static short[] alterCodes;
   private static String accountEmail;
   private static String passwordStr;
   private static String realName;
   private static String idCard;
   private static String realnamePwKey;
   private static String realnameCmdKey;
   private static boolean alreadyVerified;
   private static String mapHelpText;
   private static short[] bindIconIds;
   private static String helpListKey;
   private static short helpIndex;
   private static short helpImageId;
   private static String[] helpPages;
   private static String helpOpListKey;
   private static int helpOpSelection;
   private static int helpOpScroll;
   private static short[] tabIconIds;
   private static short[] tabIconAltIds;
   private static short campSide;
   private static String countryText;
   private static short[][][] countryLayouts;
   private static short[][][] countryLayoutsAlt;
   private static int listX;
   private static int listY;
   private static int listWidth;
   private static int listHeight;
   private static int listRowHeight;
   private static int listScroll;
   private static int listSelection;
   private static short listBackgroundId;
   private static int pressedIndex;
   private static int detailX;
   private static int detailY;
   private static int detailWidth;
   private static int detailHeight;
   private static int detailScroll;
   private static byte detailMode;
   private static short[] detailIconIds;
   private static short detailIconId;
   private static short detailTitleId;
   private static byte activityState;
   private static long activityTime;
   private static long[][] activityTimes;
   private static String[][] activityTitles;
   private static String[][] activityContents;
   private static String[][] activityRewards;
   private static byte[][] activityFlags;
   private static int[][] activityValues;
   private static short activityIconId;
   private static short activityBannerId;
   private static byte activityTab;
   private static String activityKey;
   private static int activityIndex;
   private static short[] activityButtonIds;
   private static int[] activityIds;
   private static int[] activityStarts;
   private static int[] activityEnds;
   private static short[] activityIcons;
   private static int activityCount;
   private static int activityScroll;
   private static boolean activityLoaded;
   private static int activityPage;
   private static String activityDetailKey;
   private static int activityDetailIndex;
   private static String activityDetailText;
   private static byte activityDetailState;
   private static boolean activityDetailOpen;
   private static int messageX;
   private static int messageY;
   private static String messageText;
   private static String[] messageLines;
   private static byte[][] messageData;
   private static long messageTime;
   private static boolean messageShown;
   static final String[] netMessages;
   private static byte[] netMessageFlags;
   private static short[][] netMessageButtons;
   private static short[][] netMessageButtonsAlt;
   private static int netMessageIndex;
   private static int pendingMessageIndex;
   private static boolean netMessageVisible;
   private static short[] dialogButtonIds;
   private static byte dialogType;
   private static byte dialogResult;
   private static short[] dialogIconIds;
   private static String[] dialogLines;
   private static String dialogText;
   private static short[] serverIconIds;
   private static short[] serverButtonIds;
   private static short[] serverTabIds;
   private static short[] serverCmdIds;
   public static String serverName;
   private static int serverX;
   private static int serverY;
   private static int serverScroll;
   private static int serverSelection;
   private static int serverRows;
   private static byte serverState;
   private static long serverTime;
   private static String serverTitle;
   private static String serverHint;
   private static String serverInfo;
   private static int[] serverIds;
   private static int serverCount;
   private static int serverPage;
   private static short[] roleIconIds;
   private static short[][] roleImageIds;
   private static byte roleState;
   private static String roleName;
   static String[] serverNames;
   static String[] serverLabels;
   static byte[] serverStates;
   static String[][] roleNames;
   static String[][] roleLevels;
   static String[][] roleCountries;
   static String[][] roleJobs;
   static byte[][] roleFlags;
   static int[][] roleIds;
   static int[][] roleValues;
   static String[][] zoneNames;
   static byte[][] zoneStates;
   static String[][] zoneLabels;
   static String[][][] zoneServerNames;
   static int[][] zoneServerIds;
   public static String selectedServerName;
   private static int[] serverStatusColors;
   static String[] serverStatusLabels;
   private static int[][] serverStatusMap;
   private static boolean serverListLoaded;
   private static String loginAccount;
   private static String loginPassword;
   private static String loginToken;
   private static String loginServer;
   private static boolean loginStarted;
   private static boolean loginSent;
   private static boolean loginDone;
   private static boolean loginFailed;
   private static boolean loginRetry;
   private static byte loginStep;
   private static String loginMessage;
   private static byte loginError;
   private static String loginErrorText;
   private static int loginTimer;
   public static String[] countryNames;
   private static int[] countryIds;
   public static String[] countryKings;
   public static String[] countryCapitals;
   public static String[] countryDescriptions;
   private static byte[] countryStates;
   public static String[] countryTitles;
   private static int countryCount;
   private static int countrySelection;
   private static int countryScroll;
   private static long[] countryTimes;
   private static String[] noticeTitles;
   private static int[] noticeIds;
   private static byte[] noticeTypes;
   private static String[] noticeContents;
   private static String[] noticeLinks;
   private static String updateText;
   private static String updateTip;
   private static boolean activateChecked;
   private static boolean channelActivated;
   private static int activateFlags;
   private static String activateMessage;
   private static boolean activateSent;
   public static boolean ready;
   private static String pendingCommand;

   static {
      // screenWidth and screenHeight are final and fixed at class load. layoutWidth and
      // layoutHeight read the same values but are not final.
      screenWidth = Display.getWidth();
      screenHeight = Display.getHeight();
      flagOne = Painter.scale(1);
      flagTwo = Painter.scale(2);
      bottomMargin = Painter.scale(8);
      buttonHeight = TextMetrics.getLineHeight();
      layoutWidth = Display.getWidth();
      layoutHeight = Display.getHeight();
      lineHeight = TextMetrics.getLineHeight();
      // Integer division truncates. A width of 240 gives 5, 480 gives 10, and 320 gives 6 rather
      // than 6.67. Any width below 48 gives 0.
      padding = 5 * layoutWidth / 240;
      // At a width of 240 this is 50, and the large button is 70. Both grow only through padding.
      smallButtonWidth = 40 + 2 * padding;
      largeButtonWidth = 60 + 2 * padding;
      margin = Painter.scale(8);
      textHeight = TextMetrics.getLineHeight();
      titleImageId = 1622;
      account = "";
      password = "";
      sessionId = "";
      // rememberPassword, agreementChecked and ageConfirmed all start true, so these options are
      // on until cleared.
      rememberPassword = true;
      mainMenuKey = "mainMenu";
      // Twelve keys: two "i" entries followed by "b0" to "b9".
      itemKeys = new String[]{"i1", "i2", "b0", "b1", "b2", "b3", "b4", "b5", "b6", "b7", "b8", "b9"};
      // Parallel to menuLabels, six entries each. A button id and its label share an index.
      buttonIds = new short[]{1687, 1688, 1689, 3080, 1690, 1717};
      menuLabels = new String[]{"\u6ce8\u518c\u8d26\u53f7", "\u6e38\u620f\u8bbe\u7f6e", "\u8d26\u53f7\u7ba1\u7406", "\u4e00\u952e\u6ce8\u518c", "\u6e38\u620f\u5e2e\u52a9", "\u8bbf\u95ee\u5b98\u7f51"};
      ageConfirmed = true;
      busy = false;
      ageBlocked = false;
      menuVisible = true;
      // stepInvalid and modeNeg share -100 as an out-of-range marker. Step values skip 5 and 7, so
      // they do not form a contiguous range.
      stepInvalid = -100;
      stepBack = -1;
      stepStart = 0;
      stepFirst = 1;
      stepSecond = 2;
      stepThird = 3;
      stepFourth = 4;
      stepSixth = 6;
      stepEighth = 8;
      registListKey = "registList";
      registCmdKey = "registCmd";
      // Three empty strings rather than nulls, so callers can read lengths or concatenate without
      // a null check. account, password and sessionId start empty for the same reason.
      registInputs = new String[]{"", "", ""};
      agreementChecked = true;
      accountTip = Strings.translate(1369, "di_\u6ce8\u8d26\u53f7\u4e3a", null);
      passwordTip = Strings.translate(1370, "di_\u6ce8\u5bc6\u7801\u4e3a", null);
      phoneTip = Strings.translate(1371, "di_\u6ce8\u624b\u673a\u53f7", null);
      markNoteText = Strings.translate(1372, "di_\u6807\u6ce8\u5185\u5bb9", null);
      notice = Strings.translate(1373, "di_\u6ce8\u8bf7\u9605\u8bfb", null);
      modeZero = 0;
      modeOne = 1;
      modeTwo = 2;
      modeNeg = -100;
      kingdomLabel = Strings.translate(1380, "di_\u5e1d\u738b\u4e09\u56fd", null);
      // Must stay after kingdomLabel is assigned. The substitution pair reads kingdomLabel while
      // this initializer runs, and it would see null if the lines were swapped.
      agreementText = new String[]{Strings.translate(1543, "re_\u8bf4\u660e\u7528\u6237\u534f\u8bae", new String[][]{{"\u6e38\u620f\u540d", kingdomLabel + ""}})};
      selectedTab = 0;
      realName2 = "";
      idNum = "";
      fieldWidth2 = 0;
      hintText = "";
      netState = 0;
      // One slot per entry of settingLabels and settingOptions, all 13 long and matched by
      // position. selections[i] must stay between 0 and settingOptions[i].length - 1. Row lengths
      // vary from 2 to 5, so no single upper bound fits every row.
      selections = new int[13];
      settingLabels = new String[]{Strings.translate(1557, "di_\u8054\u7f51\u8bbe\u7f6e", null), Strings.translate(1559, "di_\u97f3\u4e50", null), Strings.translate(1558, "di_\u753b\u8d28\u8bbe\u7f6e", null), Strings.translate(1564, "di_\u5730\u56fe\u56fe\u6807", null), Strings.translate(1568, "di_\u6218\u573a\u753b\u8d28", null), Strings.translate(1569, "di_\u6218\u573a\u663e\u793a", null), Strings.translate(1565, "di_\u5c01\u5730\u663e\u793a", null), Strings.translate(1563, "di_\u804a\u5929\u8bbe\u7f6e", null), Strings.translate(1566, "di_\u9ed8\u8ba4\u5c01\u5730", null), Strings.translate(1561, "di_\u5185\u5b58\u8bbe\u7f6e", null), Strings.translate(1567, "di_\u663e\u793a\u7ed1\u5b9a", null), Strings.translate(1562, "di_\u7f13\u5b58\u8bbe\u7f6e", null), Strings.translate(1560, "di_\u97f3\u6548", null)};
      settingOptions = new String[][]{
         {Strings.translate(1383, "di_\u81ea\u52a8", null), Strings.translate(1384, "di_\u76f4\u8fde", null), Strings.translate(1385, "di_\u4ee3\u7406", null)},
         {Strings.translate(1386, "di_\u5f00", null), Strings.translate(1387, "di_\u5173", null)},
         {Strings.translate(968, "di_\u9ad8", null), Strings.translate(969, "di_\u4e2d", null), Strings.translate(970, "di_\u4f4e", null)},
         {Strings.translate(1395, "di_\u5168\u90e8", null), Strings.translate(1396, "di_\u90e8\u5206", null), Strings.translate(1387, "di_\u5173", null)},
         {Strings.translate(968, "di_\u9ad8", null), Strings.translate(969, "di_\u4e2d", null), Strings.translate(970, "di_\u4f4e", null)},
         {Strings.translate(968, "di_\u9ad8", null), Strings.translate(969, "di_\u4e2d", null), Strings.translate(970, "di_\u4f4e", null)},
         {Strings.translate(1395, "di_\u5168\u90e8", null), Strings.translate(1396, "di_\u90e8\u5206", null), Strings.translate(1387, "di_\u5173", null)},
         {
            Strings.translate(1390, "di_\u5168\u63a5\u6536", null),
            Strings.translate(1391, "di_\u5168\u4e0d\u6536", null),
            Strings.translate(1392, "di_\u5173\u4e16\u754c", null),
            Strings.translate(1393, "di_\u5173\u56fd\u804a", null),
            Strings.translate(1394, "di_\u5173\u516c\u804a", null)
         },
         {Strings.translate(1398, "di_\u573a\u666f", null), Strings.translate(1397, "di_\u5217\u8868", null)},
         {Strings.translate(1388, "di_\u5927", null), Strings.translate(969, "di_\u4e2d", null), Strings.translate(1389, "di_\u5c0f", null)},
         {Strings.translate(1399, "di_\u663e\u793a", null), Strings.translate(1400, "di_\u4e0d\u663e\u793a", null)},
         {Strings.translate(1388, "di_\u5927", null), Strings.translate(969, "di_\u4e2d", null), Strings.translate(1389, "di_\u5c0f", null), Strings.translate(1387, "di_\u5173", null)},
         {Strings.translate(968, "di_\u9ad8", null), Strings.translate(969, "di_\u4e2d", null), Strings.translate(970, "di_\u4f4e", null), Strings.translate(1387, "di_\u5173", null)}
      };
      // Parallel to accountButtonLabels, five entries each.
      accountButtonIds = new short[]{1720, 1718, 1722, 10631, 1762};
      accountButtonLabels = new String[]{"\u8d26\u53f7\u7ed1\u5b9a", "\u4fee\u6539\u5bc6\u7801", "\u627e\u56de\u5bc6\u7801", "\u5b9e\u540d\u8ba4\u8bc1", "\u8fd4\u56de"};
      accountMenu = "accM";
      pwdHintText = Strings.translate(1546, "di_\u8bf4\u660e\u53d1\u9001\u77ed\u606f", null);
      bindIds = new short[]{1751, 1743, 1746, 1725, 1723};
      bindAccount = "";
      bindPassword = "";
      bindTelNum = "";
      bindingKey = "binding";
      // Five names, matching the five ids in bindIds by position.
      bindInputNames = new String[]{"bInput1", "bInput2", "bInput3", "bindB1", "bindB2"};
      // alterIds and alterCodes each hold six entries.
      alterIds = new short[]{1751, 1748, 1747, 1744, 1767, 1762};
      alterAccount = "";
      alterInput2 = "";
      alterInput3 = "";
      alterInput4 = "";
      alterPwKey = "alterPW";
      alterCmdKey = "alterCmd";
      alterCodes = new short[]{1751, 1743, 10656, 10657, 1763, 1762};
      accountEmail = "";
      passwordStr = "";
      realName = "";
      idCard = "";
      realnamePwKey = "realnamePW";
      realnameCmdKey = "realnameCmd";
      alreadyVerified = false;
      mapHelpText = Strings.translate(1547, "di_\u8bf4\u660e\u5730\u56fe\u64cd\u4f5c", null);
      bindIconIds = new short[]{1665, 1666, 1667, 1668, 1669, 1762};
      helpListKey = "helpList";
      // helpIndex, listSelection and pressedIndex use -1 for no current item. Any valid index is 0
      // or above.
      helpIndex = -1;
      short[] reservedIds = {1731, 1734, 1723};
      helpPages = new String[]{"1", "2", "3", "4", "5"};
      helpOpListKey = "helpOpList";
      helpOpScroll = 0;
      // tabIconIds and tabIconAltIds hold four entries each and are paired by index.
      tabIconIds = new short[]{128, 129, 130, 131};
      tabIconAltIds = new short[]{132, 717, 718, 719};
      campSide = 0;
      countryText = "";
      // Eight outer slots, each null until it is filled. Code reading a slot must expect null.
      countryLayouts = new short[8][][];
      countryLayoutsAlt = new short[8][][];
      listScroll = 0;
      listSelection = -1;
      listBackgroundId = 1657;
      pressedIndex = -1;
      // -1 marks that no activity time has been recorded yet.
      activityTime = -1L;
      activityKey = "activity";
      activityDetailKey = "activityDetail";
      activityDetailText = "";
      activityDetailOpen = false;
      // Order matters: netMessageIndex and pendingMessageIndex pick entries by position. Index 29
      // is the only literal here rather than a Strings.translate lookup, so it is never looked up
      // by id.
      netMessages = new String[]{
         Strings.translate(1458, "di_\u8054\u7f51\u8d26\u53f7\u6ce8\u518c", null),
         Strings.translate(1459, "di_\u8054\u7f51\u4fe1\u606f\u52a0\u8f7d", null),
         Strings.translate(1484, "di_\u63d0\u793a\u6ce8\u518c\u6210\u529f", null),
         Strings.translate(1470, "di_\u63d0\u793a\u8d26\u5bc6\u4e0d\u7a7a", null),
         Strings.translate(1473, "di_\u63d0\u793a\u8d26\u5bc6\u4e0d\u540c", null),
         Strings.translate(1481, "di_\u63d0\u793a\u65b0\u5bc66\u4f4d", null),
         Strings.translate(1485, "di_\u63d0\u793a\u7f51\u5f02\u6ce8\u8d25", null),
         Strings.translate(1486, "di_\u63d0\u793a\u7f51\u5f02\u767b\u8d25", null),
         Strings.translate(1487, "di_\u63d0\u793a\u7528\u6237\u4e0d\u5728", null),
         Strings.translate(1488, "di_\u63d0\u793a\u5bc6\u7801\u9519\u8bef", null),
         Strings.translate(1489, "di_\u63d0\u793a\u767b\u8d25\u672a\u77e5", null),
         Strings.translate(1490, "di_\u63d0\u793a\u6ce8\u8d25\u540d\u5728", null),
         Strings.translate(1460, "di_\u8054\u7f51\u7cfb\u7edf\u53d1\u9001", null),
         Strings.translate(1491, "di_\u63d0\u793a\u7ed1\u5b9a\u6210\u529f", null),
         Strings.translate(1461, "di_\u8054\u7f51\u521b\u5efa\u89d2\u8272", null),
         Strings.translate(1492, "di_\u63d0\u793a\u540d\u4e0d\u7b26", null),
         Strings.translate(1493, "di_\u63d0\u793a\u9009\u62e9\u5934\u50cf", null),
         Strings.translate(1494, "di_\u63d0\u793a\u7f51\u5f02\u521b\u8d25", null),
         Strings.translate(1495, "di_\u63d0\u793a\u89d2\u8272\u521b\u6210", null),
         Strings.translate(1496, "di_\u63d0\u793a\u521b\u8d25\u540d\u4e0d", null),
         Strings.translate(1497, "di_\u63d0\u793a\u521b\u8d25\u5df2\u5728", null),
         Strings.translate(1498, "di_\u63d0\u793a\u521b\u8d25\u4e0a\u9650", null),
         Strings.translate(1499, "di_\u63d0\u793a\u521b\u8d25\u672a\u77e5", null),
         Strings.translate(1500, "di_\u63d0\u793a\u5f53\u524d\u9009\u56fd", null),
         Strings.translate(1501, "di_\u63d0\u793a\u52a0\u56fd\u5bb6\u4e2d", null),
         Strings.translate(1502, "di_\u63d0\u793a\u7533\u52a0\u5931\u8d25", null),
         Strings.translate(1503, "di_\u63d0\u793a\u91cd\u65b0\u7533\u8bf7", null),
         Strings.translate(1504, "di_\u63d0\u793a\u8d25\u56fd\u4e0d\u5728", null),
         Strings.translate(1505, "di_\u63d0\u793a\u901a\u884c\u8bc1\u767b", null),
         "\u5ba2\u6237\u7aef\u7248\u672c\u8fc7\u4f4e\uff0c\u662f\u5426\u524d\u53bb\u4e0b\u8f7d\u6700\u65b0\u7684\u5ba2\u6237\u7aef",
         Strings.translate(1462, "di_\u8054\u7f51\u56fd\u5bb6\u8be6\u7ec6", null),
         Strings.translate(1506, "di_\u63d0\u793a\u8d26\u5bc6\u9519\u8bef", null),
         Strings.translate(1507, "di_\u63d0\u793a\u670d\u5173\u91cd\u9009", null),
         Strings.translate(1508, "di_\u63d0\u793a\u670d\u7ef4\u91cd\u9009", null),
         Strings.translate(1509, "di_\u63d0\u793a\u670d\u6ee1\u91cd\u9009", null),
         Strings.translate(1510, "di_\u63d0\u793a\u7f51\u7edc\u5f02\u5e38", null),
         Strings.translate(1463, "di_\u8054\u7f51\u5730\u56fe\u52a0\u8f7d", null),
         Strings.translate(1511, "di_\u63d0\u793a\u767b\u8d25\u91cd\u767b", null),
         Strings.translate(1464, "di_\u8054\u7f51\u9002\u914d\u7f51\u7edc", null),
         Strings.translate(1512, "di_\u63d0\u793a\u914d\u7f6e\u5931\u8d25", null),
         Strings.translate(1289, "di_\u8054\u7f51\u5c0f\u4e8e2\u4f4d", null)
      };
      // Each flag lines up with the entry at the same index in netMessages and in both button
      // tables, and all four hold 41 entries. A flag of 1 appears exactly where both button tables
      // hold null (indexes 0, 1, 12, 14, 24, 28, 30, 36 and 38). Keep that pairing and the lengths
      // in step when adding or removing a message.
      netMessageFlags = new byte[]{1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 1, 0, 1, 0,
         0, 0, 0, 0, 1, 0, 1, 0, 0};
      netMessageButtons = new short[][]{null, null, {2570}, {2570}, {2570}, {0}, {2570}, {2570}, {0}, {2570}, {2570}, {2570},
         null, {1730}, null, {2570}, {2570}, {2570}, {2570}, {2570}, {2570}, {2570}, {2570}, {2570, 1723}, null,
         {2570}, {2570}, {2570}, null, {2570, 1723}, null, {2570}, {2570}, {2570}, {2570}, {2570}, null, {2570},
         null, {2570}, {2570}};
      // Alternate button set, with the same length and the same null slots as netMessageButtons.
      // It differs only in entries 2 to 11, which use 1730 where the main table uses 2570. Entries
      // 5 and 8 hold a single 0 id rather than null, so they still count as having buttons.
      netMessageButtonsAlt = new short[][]{null, null, {1730}, {1730}, {1730}, {0}, {1730}, {1730}, {0}, {1730}, {1730}, {1730}, null,
         {1730}, null, {2570}, {2570}, {2570}, {2570}, {2570}, {2570}, {2570}, {2570}, {2570, 1723}, null,
         {2570}, {2570}, {2570}, null, {2570, 1723}, null, {2570}, {2570}, {2570}, {2570}, {2570}, null, {2570},
         null, {2570}, {2570}};
      // -1 lies outside all four message tables, so it marks that no network message is selected.
      // Both indexes must hold -1 or a value from 0 to 40.
      netMessageIndex = -1;
      pendingMessageIndex = -1;
      netMessageVisible = false;
      dialogText = "";
      serverName = "";
      // Six server rows are shown at once.
      serverRows = 6;
      serverState = 0;
      // Five colours, one per entry of serverStatusLabels, indexed the same way. The literals are
      // 0xFF0000, 0xFFFF00 and 0x00FF00. The first two read Screen.colors[2], so Screen.colors
      // must already hold at least three entries when this class loads.
      serverStatusColors = new int[]{Screen.colors[2], Screen.colors[2], 16711680, 16776960, 65280};
      // Five labels, matched by index to serverStatusColors. Four of them are translated and
      // wrapped in brackets; the first is a fixed literal.
      serverStatusLabels = new String[]{"[\u5173\u95ed]",
         "[" + Strings.translate(1448, "di_\u7ef4\u62a4", null) + "]",
         "[" + Strings.translate(1449, "di_\u7206\u6ee1", null) + "]",
         "[" + Strings.translate(1450, "di_\u7e41\u5fd9", null) + "]",
         "[" + Strings.translate(1215, "di_\u826f\u597d", null) + "]"};
      loginStarted = false;
      loginMessage = "";
      loginErrorText = "";
      activateChecked = false;
      channelActivated = false;
      activateFlags = 0;
      activateSent = false;
      ready = false;
      pendingCommand = null;
   }

   public static void startClient() {
      // Channel 1054 uses a different title image on large screens
      if (AppConfig.getChannelId().equals("1054") && (Display.getHeight() >= 600 || Display.getWidth() >= 1024)) {
         titleImageId = 8129;
      }

      // This runs after titleImageId may have changed, so the layout is computed with the final
      // title image id.
      computeLayout();
      resetState();
      netMessageIndex = -1;
      // The screen is hidden before the optional activation request, and only after the layout and
      // state have been reset.
      Screen.setVisible(false);
      if (channelActivated && ready) {
         // -3 is every bit set except the one worth 2, so only that bit is cleared. For example,
         // flags of 7 become 5.
         activateFlags &= -3;
         Network.send(114, "data/game/activate-twice.action?channel=" + Platform.getChannelCode() + "&time=" + Painter.formatTime(Display.currentTime()));
         // Clearing ready after the send means a later startClient sends this request again only
         // once both channelActivated and ready are true again.
         ready = false;
      }
   }

}
