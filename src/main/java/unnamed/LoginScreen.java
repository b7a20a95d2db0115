package unnamed;

/**
 * Has no instance state: every field and method is static, so values survive between visits to a
 * screen until a layout or reset method overwrites them. Fields are set by three static blocks and
 * by inline initializers. Java runs these in textual order, so for a field assigned in several
 * places the value set furthest down the file is the one kept.
 */
public final class LoginScreen {   // --- User & State Data ---
   // 当前所处的界面状态
   public static int stage;
   /**
    * Screen size, first read from Display here; the second static block reads it again from
    * ScreenUtil, and those later values are the ones kept. drawBackground fills this whole area
    * before drawing the title image.
    */
   private static int screenWidth;
   private static int screenHeight;
   /**
    * Starts as Painter.scale(1), then the second static block replaces it with the height of frame
    * style 1. Layouts use it as a spacer, and as the height of the confirm and back buttons on the
    * role screen.
    */
   private static int flagOne;
   private static int flagTwo;
   /**
    * The last static block replaces this with Ui.fontHeight(8). showCountryList, openCharatorList
    * and the registration result panel subtract it so that their lists end above the bottom button
    * row.
    */
   private static int bottomMargin;
   /**
    * Height of one text line. drawPartitionList uses it to centre row text with (rowHeight -
    * buttonHeight) / 2. Because the field is final, its single assignment is the one in the first
    * static block.
    */
   private static final int buttonHeight;
   private static boolean layoutReady;
   private static int layoutWidth;
   private static int layoutHeight;
   /**
    * Line height from TextMetrics; the last static block replaces it with
    * ConfigLoader.lineHeight(). The country detail, bulletin and server-move rows are stepped by
    * this value.
    */
   private static int lineHeight;
   /**
    * Horizontal padding scaled to a 240-pixel reference width. A 480-pixel screen gives 5 * 480 /
    * 240 = 10, so smallButtonWidth becomes 60 and largeButtonWidth 80.
    */
   private static int padding;
   /**
    * The second and last static blocks recompute this from the same padding, so it stays 40 + 2 *
    * padding. Most of the small bottom buttons of the dialogs, and the page buttons of the server
    * list, use this width.
    */
   private static int smallButtonWidth;
   private static int largeButtonWidth;
   private static int margin;
   private static int contentTop;
   private static int textHeight;
   /**
    * Image drawn centred behind the login panels, the country screens, the role list and the
    * server list. The static blocks set 1622; startClient may switch it at run time for one
    * channel on large screens.
    */
   public static short titleImageId;
   /**
    * Copy of the toolkit's window rectangle, made by computeLayout. The login, registration, help
    * and role layouts measure from these four values, so computeLayout must run before them.
    */
   public static int panelX;
   public static int panelY;
   public static int areaWidth;
   public static int areaHeight;
   /**
    * resetState uses the first two images: the login button and the back-to-cover button of the
    * login form.
    */
   private static short[] loginButtonIds = new short[]{1755, 1762, 1760};
   private static int loginFieldX;
   private static int loginFieldY;
   private static int loginFieldWidth;
   private static int loginFieldHeight;
   private static int loginButtonX;
   private static int loginButtonY;
   private static int loginButtonGap;
   private static boolean loginPending;
   /**
    * Account shown in the login form. startClient fills it from AccountStore, onTick replaces it
    * with non-empty input, and a successful registration sets it to the new account.
    */
   public static String account;
   private static String password;
   /**
    * Session from the last area-list login, taken from the first field of the first row of
    * handleLoginResponse. The form login clears it, so the login URL carries no session, and the
    * background section requests send it back.
    */
   private static String sessionId;
   /**
    * When false, every AccountStore.save call in this class stores an empty password while still
    * saving the account and server.
    */
   private static boolean rememberPassword;
   private static String mainMenuKey;
   /**
    * Focused entry of the login form as ButtonBar reports it. draw passes it to drawFields and
    * drawCheck so that the matching field or box is marked.
    */
   private static int currentMenuId;
   private static String[] itemKeys;
   /**
    * Images of the six lower login-form buttons, paired by index with menuLabels. Their order
    * fixes the entry numbers onTick tests after the login and back buttons.
    */
   private static short[] buttonIds;
   private static String[] menuLabels;
   private static short[] checkBounds;
   /**
    * State of the age box. The box exists only while busy is set, and then a login attempt is
    * refused with an alert while this is false.
    */
   private static boolean ageConfirmed;
   /**
    * When set, the login form gets an extra age box, which shifts every later entry number by one,
    * and the about text of the options menu is replaced. All three static blocks clear it.
    */
   private static boolean busy;
   /**
    * Set while the age alert is shown. onTick then waits inside the busy branch until the alert is
    * answered before the form takes input again.
    */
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
   /**
    * Label images drawn left of the text fields. The first two also label the login form's account
    * and password; drawFields uses as many as it is given keys.
    */
   private static final short[] registButtonIds = new short[]{1751, 1743, 1744, 1746};
   private static final short[] registCmdIds = new short[]{1769, 1762, 10629};
   /**
    * Focused registration entry: 0-2 the text fields, 3 the agreement title, 4 the agree box, 5
    * and 6 the two lower buttons, 7 the third button that some channels get.
    */
   private static int registMenuSelection;
   /**
    * Width of the agree box row: image 1656 plus the rendered width of the translated agree label.
    */
   private static int fieldWidth;
   private static int bottomOffset;
   private static int fieldHeight;
   /**
    * Width of each registration text field: areaWidth - 30, minus two side images and a 2-pixel
    * gap after each.
    */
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
   /**
    * Text drawn in the binding form under its explanation heading, after a leading line break.
    */
   private static String notice;
   /**
    * Result codes that onRegisterResponse compares: modeOne maps to page 11, modeTwo to page 3 and
    * modeNeg (-100) to page 6.
    */
   private static byte modeZero;
   private static byte modeOne;
   private static byte modeTwo;
   private static byte modeNeg;
   /**
    * Translated label substituted into the agreement text built by both the first and second
    * static blocks; it must be set before those lines run, which the first block does.
    */
   private static String kingdomLabel;
   // User agreement text.
   public static String[] agreementText;
   /**
    * Agreement page on screen; updateTreatyScroll keeps it between 0 and tabTitles.length - 1 and
    * reloads the scroll area on each change.
    */
   private static byte selectedTab;
   /**
    * Focus flag shared by the agreement and registration-result screens: 0 while the text scroll
    * area takes keys, 1 while the buttons do.
    */
   private static byte pendingTab;
   /**
    * Pages of the agreement screen; set to null when its return button closes it.
    */
   private static String[] tabTitles;
   /**
    * Extra registration data entered in the stage-43 form. When realName2 is not empty,
    * submitRegistration asks for confirmation (stage 62) before sending both with the
    * registration.
    */
   private static String realName2;
   private static String idNum;
   /**
    * Focus flag of the extra-data form, with the same meaning as pendingTab: 0 the fields, 1 the
    * buttons.
    */
   private static byte moreMsgFlag;
   private static int fieldWidth2;
   /**
    * Summary of a successful registration (result text, account and password) shown in the
    * stage-46 text panel.
    */
   private static String hintText;
   /**
    * Account and password returned by a successful registration; noticeText falls back to the
    * typed password when the reply carries no third field.
    */
   private static String errorText;
   private static String noticeText;
   /**
    * Phase of the settings screen: 0 the option list with its buttons, 1 the restore dialogs.
    */
   private static byte netState;
   /**
    * Focus of the settings screen: 0 the option list, 1 the button row.
    */
   private static byte gamesetState;
   /**
    * Pending option index for each of the 13 settings. It is copied from GameScriptManager flags
    * when the screen opens and written back only by the confirm button; rows match settingLabels
    * and settingOptions by index.
    */
   private static int[] selections;
   private static String[] settingLabels;
   private static String[][] settingOptions;
   /**
    * Images and labels of the five account-menu entries; index 4 is the return button placed at
    * the bottom.
    */
   private static short[] accountButtonIds;
   private static String[] accountButtonLabels;
   /**
    * Button width, half the screen width, set by initAccountMenu. The password and real-name
    * panels reuse it, and they are opened only from that menu, after it has been set.
    */
   private static int accountMenuIndex;
   private static String accountMenu;
   /**
    * Set while a confirm dialog of the binding or account-lookup form is open; onTick then polls
    * that dialog instead of reading the form.
    */
   private static boolean accountMenuOpen;
   /**
    * Account typed into the stage-34 lookup form; the send entry refuses to open its dialog while
    * it is empty.
    */
   private static String accountMenuTitle;
   private static String pwdHintText;
   /**
    * Label images of the three binding fields. drawBindPanel offsets every input box by the width
    * of the third image, so all boxes line up.
    */
   private static short[] bindIds;
   private static String bindAccount;
   private static String bindPassword;
   private static String bindTelNum;
   private static String bindingKey;
   /**
    * Focused entry of the binding and lookup forms; both forms use bindingKey as their button
    * group.
    */
   private static int bindFocus;
   /**
    * Widget keys of the binding form: three input boxes, then two buttons.
    */
   private static String[] bindInputNames;
   /**
    * Focused entry of the password form: 0-3 the inputs, 4 submit, 5 back.
    */
   private static int alterFocus;
   /**
    * Images of the password form: the first four label the inputs, the last two are the submit and
    * back buttons.
    */
   private static short[] alterIds;
   /**
    * Password-form inputs in order: account, old password, new password and its repeat.
    */
   private static String alterAccount;
   private static String alterInput2;
   private static String alterInput3;
   private static String alterInput4;
   private static String alterPwKey;
   private static String alterCmdKey;
   /**
    * Focused entry of the real-name form, numbered like alterFocus: 0-3 inputs, 4 submit, 5 back.
    */
   private static int alterState;
   /**
    * Images of the real-name form; entries 2 and 3 also label the two fields of the stage-43
    * extra-data form.
    */
   private static short[] alterCodes;
   /**
    * Real-name form inputs: account, password, name and id number.
    */
   private static String accountEmail;
   private static String passwordStr;
   private static String realName;
   private static String idCard;
   private static String realnamePwKey;
   private static String realnameCmdKey;
   /**
    * Set once the real-name data pass the local checks. handleLoginResponse reads it (with stage
    * 11) to treat the next login reply as a verification, and onAntiAddictionResult reads and
    * clears it.
    */
   private static boolean alreadyVerified;
   /**
    * Help text that AlertScreen shows at stage 20, opened from the login form or the options menu.
    */
   private static String mapHelpText;
   /**
    * Help-menu button images; the last is placed at the bottom as the return button.
    */
   private static short[] bindIconIds;
   private static String helpListKey;
   /**
    * Help page shown; stage 21 clamps it to 0-4, one value per entry of helpPages.
    */
   private static short helpIndex;
   private static short helpImageId;
   private static String[] helpPages;
   private static String helpOpListKey;
   private static int helpOpSelection;
   /**
    * Focus slot of the role screen: first-row avatars, second-row avatars, then name field,
    * random-name button, city field, city button, confirm and back. A value of 100 or more marks
    * an activated slot, and -100 or less a slot reached by movement.
    */
   private static int helpOpSelected;
   /**
    * Avatar images of the two rows on the role screen. Their lengths fix the slot numbers: with
    * four in each row, the name field is slot 8 and back is slot 13.
    */
   private static short[] helpOpCodes;
   private static short[] helpOpExtraCodes;
   /**
    * 1 for an avatar from the first row, 0 for the second. It is sent with the new role and makes
    * buildPlayerName pick from the matching surname list.
    */
   private static short campSide;
   private static String helpOpText;
   /**
    * Per element group of the role screen: the x/y of each item (iconFrames) and its width/height
    * (iconFramesAlt). Groups 0 and 1 are the avatar rows, 2 the name field, 3 the random button, 4
    * the city field, 5 the city button, 6 and 7 confirm and back.
    */
   private static short[][][] iconFrames;
   private static short[][][] iconFramesAlt;
   /**
    * Height of one avatar image; with cellWidth below it is the cell size of both avatar rows.
    */
   private static int cellHeight2;
   private static int cellWidth;
   /**
    * Height of the name and city rows (image 8120's height + 6); iconHeight holds the width of
    * their text fields.
    */
   private static int iconWidth;
   private static int iconHeight;
   /**
    * Number of avatar columns visible per row, capped at the number of avatars in the first row.
    */
   private static int countryCount;
   /**
    * First avatar column shown; onTick moves it so that the focused avatar stays visible.
    */
   private static int scrollOffset2;
   /**
    * Index of the chosen country in countryNames[countryId]; -1 until one is drawn at random or
    * picked in the list.
    */
   private static int cityIndex;
   /**
    * Overlay image drawn on the chosen avatar.
    */
   private static short listBackgroundId;
   /**
    * Chosen avatar slot, or -1. Role creation is refused with page 16 while it is -1.
    */
   private static int highlightIndex;
   private static int detailX;
   private static int detailY;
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
   /**
    * CityIndex key of the bulletin list, cleared and rebuilt by layoutScreen and refreshListItems.
    */
   private static String activityKey;
   private static int activityIndex;
   private static short[] activityButtonIds;
   private static int[] activityIds;
   private static int[] activityStarts;
   private static int[] activityEnds;
   private static short[] activityIcons;
   /**
    * Number of bulletins in the last list reply; refreshListItems creates that many rows.
    */
   private static int activityCount;
   private static int activityScroll;
   private static boolean activityLoaded;
   private static int activityPage;
   private static String activityDetailKey;
   /**
    * Focus of the bulletin text: 0 the text scrolls, 1 the return button takes keys.
    */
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
   /**
    * Text of each net-message page, indexed by the page number given to drawPage. draw reads it
    * every frame, so onTick can replace an entry (page 39) while that page is shown.
    */
   static final String[] netMessages;
   /**
    * A page has flag 1 exactly where netMessageButtons holds null, so each page without buttons
    * gets the 40000 value that drawPage passes to the menu.
    */
   private static byte[] netMessageFlags;
   /**
    * Images of each page's buttons, or null for a page without buttons; netMessageButtonsAlt holds
    * the second image of each button at the same indices.
    */
   private static short[][] netMessageButtons;
   private static short[][] netMessageButtonsAlt;
   /**
    * Open net-message page, -1 when none. While it is 0 or more, onTick serves only that page.
    */
   private static int currentPage2;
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
   /**
    * Colour per server state value (the serverFlags entry of a row). The first two entries use the
    * theme colour Screen.colors[2].
    */
   private static int[] serverStatusColors;
   /**
    * Bracketed label per server state value, drawn right-aligned in each server row. The width of
    * entry 0 is the space drawPartitionList reserves for labels.
    */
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
   public static String[] countryKings;
   public static String[] countryCapitals;
   public static String[] countryDescriptions;
   private static byte[] countryStates;
   public static String[] countryTitles;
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
   /**
    * Set once the first page of the area list has been handled, or when the arrival reply reports
    * success. The loading, activation and role reports wait while it is unset.
    */
   private static boolean channelActivated;
   // 待上报标志：1 加载，2 激活，4 角色
   private static int activateFlags;
   private static String activateMessage;
   private static boolean activateSent;
   /**
    * Must be true for requestActivateData to send anything; startClient clears it after sending
    * its second activation report.
    */
   public static boolean ready;
   private static String pendingCommand;

   static {
      // First of three static blocks. Java runs them and the inline field initializers in textual
      // order, so the values that the blocks further down set again (screen size, frame heights,
      // smallButtonWidth, bottomMargin, lineHeight, the register defaults and others) replace
      // these.
      screenWidth = Display.getWidth();
      screenHeight = Display.getHeight();
      flagOne = Painter.scale(1);
      flagTwo = Painter.scale(2);
      bottomMargin = Painter.scale(8);
      buttonHeight = TextMetrics.getLineHeight();
      layoutWidth = Display.getWidth();
      layoutHeight = Display.getHeight();
      lineHeight = TextMetrics.getLineHeight();
      padding = 5 * layoutWidth / 240;
      // Button widths follow padding: a 240-pixel-wide screen gives padding 5, small buttons 50
      // and large buttons 70 pixels wide.
      smallButtonWidth = 40 + 2 * padding;
      largeButtonWidth = 60 + 2 * padding;
      margin = Painter.scale(8);
      textHeight = TextMetrics.getLineHeight();
      titleImageId = 1622;
      account = "";
      password = "";
      sessionId = "";
      rememberPassword = true;
      mainMenuKey = "mainMenu";
      // One widget key per login-form entry. resetState uses 11 of them, or all 12 when the age
      // box is shown (two fields, remember box, age box, two buttons and six lower buttons).
      itemKeys = new String[]{"i1", "i2", "b0", "b1", "b2", "b3", "b4", "b5", "b6", "b7", "b8", "b9"};
      // The six lower buttons in the order register, settings, account menu, one-key register,
      // help, website; onTick numbers them after the login and back-to-cover buttons.
      buttonIds = new short[]{1687, 1688, 1689, 3080, 1690, 1717};
      menuLabels = new String[]{"\u6ce8\u518c\u8d26\u53f7", "\u6e38\u620f\u8bbe\u7f6e", "\u8d26\u53f7\u7ba1\u7406", "\u4e00\u952e\u6ce8\u518c", "\u6e38\u620f\u5e2e\u52a9", "\u8bbf\u95ee\u5b98\u7f51"};
      ageConfirmed = true;
      busy = false;
      ageBlocked = false;
      menuVisible = true;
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
      agreementText = new String[]{Strings.translate(1543, "re_\u8bf4\u660e\u7528\u6237\u534f\u8bae", new String[][]{{"\u6e38\u620f\u540d", kingdomLabel + ""}})};
      selectedTab = 0;
      realName2 = "";
      idNum = "";
      fieldWidth2 = 0;
      hintText = "";
      netState = 0;
      // Thirteen entries, one for each setting label and option row below; updateGameSettings and
      // drawGameSettings index all three arrays by the same row.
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
      accountButtonIds = new short[]{1720, 1718, 1722, 10631, 1762};
      accountButtonLabels = new String[]{"\u8d26\u53f7\u7ed1\u5b9a", "\u4fee\u6539\u5bc6\u7801", "\u627e\u56de\u5bc6\u7801", "\u5b9e\u540d\u8ba4\u8bc1", "\u8fd4\u56de"};
      accountMenu = "accM";
      pwdHintText = Strings.translate(1546, "di_\u8bf4\u660e\u53d1\u9001\u77ed\u606f", null);
      bindIds = new short[]{1751, 1743, 1746, 1725, 1723};
      bindAccount = "";
      bindPassword = "";
      bindTelNum = "";
      bindingKey = "binding";
      bindInputNames = new String[]{"bInput1", "bInput2", "bInput3", "bindB1", "bindB2"};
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
      helpIndex = -1;
      short[] reservedIds = {1731, 1734, 1723};
      helpPages = new String[]{"1", "2", "3", "4", "5"};
      helpOpListKey = "helpOpList";
      helpOpSelected = 0;
      helpOpCodes = new short[]{128, 129, 130, 131};
      helpOpExtraCodes = new short[]{132, 717, 718, 719};
      campSide = 0;
      helpOpText = "";
      iconFrames = new short[8][][];
      iconFramesAlt = new short[8][][];
      scrollOffset2 = 0;
      cityIndex = -1;
      listBackgroundId = 1657;
      highlightIndex = -1;
      activityTime = -1L;
      activityKey = "activity";
      activityDetailKey = "activityDetail";
      activityDetailText = "";
      activityDetailOpen = false;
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
      // Pages with flag 1 are 0, 1, 12, 14, 24, 28, 30, 36 and 38, the same pages whose button
      // entry below is null.
      netMessageFlags = new byte[]{1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 1, 0, 1, 0,
         0, 0, 0, 0, 1, 0, 1, 0, 0};
      netMessageButtons = new short[][]{null, null, {2570}, {2570}, {2570}, {0}, {2570}, {2570}, {0}, {2570}, {2570}, {2570},
         null, {1730}, null, {2570}, {2570}, {2570}, {2570}, {2570}, {2570}, {2570}, {2570}, {2570, 1723}, null,
         {2570}, {2570}, {2570}, null, {2570, 1723}, null, {2570}, {2570}, {2570}, {2570}, {2570}, null, {2570},
         null, {2570}, {2570}};
      netMessageButtonsAlt = new short[][]{null, null, {1730}, {1730}, {1730}, {0}, {1730}, {1730}, {0}, {1730}, {1730}, {1730}, null,
         {1730}, null, {2570}, {2570}, {2570}, {2570}, {2570}, {2570}, {2570}, {2570}, {2570, 1723}, null,
         {2570}, {2570}, {2570}, null, {2570, 1723}, null, {2570}, {2570}, {2570}, {2570}, {2570}, null, {2570},
         null, {2570}, {2570}};
      currentPage2 = -1;
      pendingMessageIndex = -1;
      netMessageVisible = false;
      dialogText = "";
      serverName = "";
      serverRows = 6;
      serverState = 0;
      serverStatusColors = new int[]{Screen.colors[2], Screen.colors[2], 16711680, 16776960, 65280};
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

   /**
    * Entry point of the login screen. It picks the title image, lays out the login form, fills the
    * form from the saved login and sends the second activation report when one is due.
    */
   public static void startClient() {
      // Channel 1054 uses a different title image on large screens
      if (AppConfig.getChannelId().equals("1054") && (Display.getHeight() >= 600 || Display.getWidth() >= 1024)) {
         titleImageId = 8129;
      }

      // computeLayout must come first, because resetState places the form from panelX, panelY and
      // areaWidth.
      computeLayout();
      resetState();
      // the login the phone remembers (AccountStore, saved at each login) fills the form
      String[] saved = AccountStore.load();
      if (saved != null) {
         account = saved[0];
         password = saved[1];
         // The fourth saved field is the remember flag as "1"; the saved server in the third field
         // is not read here.
         rememberPassword = saved[3].equals("1");
      }
      // The login form starts with no net-message page open and the toolkit screen hidden.
      currentPage2 = -1;
      Screen.setVisible(false);
      if (channelActivated && ready) {
         // -3 is every bit except 2, so only bit 2 of activateFlags is cleared and
         // dispatchPendingLoad does not send this activation report again.
         activateFlags &= -3;
         Network.send(114, "data/game/activate-twice.action?channel=" + Platform.getChannelCode() + "&time=" + Painter.formatTime(Display.currentTime()));
         ready = false;
      }
   }
    /**
     * Set by handleLoginResponse when it shows the bind prompt. While the toolkit is busy, onTick
     * polls that prompt: 0 requests the binding page, 1 declines, and both then resume the
     * background list load.
     */
    private static boolean loaded;
    private static int canvasHeight = ScreenUtil.height();
    /**
     * Replaced in the last static block by Ui.fontHeight(8); the bottom buttons of many dialogs
     * are this tall.
     */
    private static int buttonHeight2 = Painter.dp(8);
    private static int contentHeight;
    private static short[] frameIds = {1755, 1762, 1760};
    private static int topY;
    private static int rowHeight;
    private static int listIndex;
    private static boolean loginFlag;
    private static byte startOffset = -100;
    /**
     * True when the country list opened straight from the login reply (code 2). Joining a country
     * then sends it with page 23 instead of returning to role creation, and the list's back button
     * returns to the server list.
     */
    private static boolean hasCityPool;
    /**
     * Registration inputs: account, password and repeated password. The second and last static
     * blocks reset them to three empty strings.
     */
    private static String[] defaultAccountValues = {"", "", ""};
    /**
     * Agree box of the registration form; submitRegistration refuses to send while it is false.
     */
    private static boolean agreeChecked = true;
    /**
     * Role name shown in the name field of the role screen; buildPlayerName fills it and onTick
     * replaces it with typed input.
     */
    private static String playerName;
    /**
     * Width of arrow image 1644. gridX and gridXAlt are the x of the left and right arrows, gridY
     * their shared y.
     */
    private static int gridPadding;
    private static int gridX;
    private static int gridXAlt;
    private static int gridY;
    /**
     * Sub-screen of stage 32: 0 the country list, 2 the detail of one country, 4 a help text.
     */
    private static byte subState;
    /**
     * Which of the two country groups the list shows; it indexes countryIds, countryNames and the
     * other country tables.
     */
    private static short countryId;
    /**
     * Focus of the country list: 0 the list, 1 the button row.
     */
    private static byte countryMode;
    /**
     * Id of the chosen country (from countryIds), written as a long into packet 4107 when page 23
     * is answered.
     */
    private static long lastSeenTime;
    private static short contentWidth;
    /**
     * Index of the bulletin focused in the list, copied each frame from the list widget.
     */
    private static int selectedItem;
    /**
     * True while a bulletin list request is outstanding; page changes are refused and a loading
     * indicator shows.
     */
    private static boolean loading;
    /**
     * True while the quit confirmation of the options menu is open.
     */
    private static boolean dialogOpen;
    private static String[] downloadFileNames;
    private static byte[][] downloadFileData;
    /**
     * Shared value: the stage that sub-screens return to, and also the action that network page 38
     * triggers when answered (0 login, 1 visitor register, 2 registration).
     */
    private static int lastSelected;
    /**
     * Addresses of the server chosen when a newer client was offered; stage 53 loads the resource
     * pack named by entry 0 and updates from entry 1.
     */
    private static String[] dialogTexts;
    /**
     * Resource pack name that tryLogin loads before logging in; set from the chosen server's first
     * address.
     */
    public static String channelName2;
    /**
     * Bounds of the activation box and of its input field, confirm key and cancel key; stage 61
     * drops them when it closes.
     */
    private static short[] activateBounds;
    private static short[][] activateRects;
    static byte[] byteData;
    static String[][] textTable;
    static String[][] textTable2;
    static byte[][] cachedBlobs;
    static String[][] labelTable;
    /**
     * Binding page text cached after the first request; the account menu shows it again without
     * asking the server.
     */
    private static String bindToken = "";
    /**
     * Stage to return to when the binding page (stage 59) closes; requestUserBind stores it and
     * stage 59 resets it to 8 afterwards.
     */
    private static byte returnStage;
    /**
     * Reset-password page text, cached like bindToken.
     */
    private static String contentText = "";
    /**
     * Bulletin ids of the current list page; annoDates holds each bulletin's body at the same
     * index once it has been read.
     */
    public static String[] friendNames;
    public static String[] annoDates;
    /**
     * Bulletin paging: bonusA is the page count and bonusB the page shown, both from the last row
     * of the list reply.
     */
    private static int bonusA;
    private static int bonusB;
   private static int smallButtonHeight;
   /**
    * Height of frame style 8, the bottom bar that the agreement panel subtracts from its text
    * height.
    */
   private static final int bottomBarHeight;
   private static int halfAreaWidth;
   /**
    * Vertical gap unit of the role screen; five of these share the height left after the rows.
    */
   private static int cityColumns;
   /**
    * When true, submitAccountLogin checks the form before sending; the second static block sets
    * it.
    */
   private static boolean inputEnabled;
   /**
    * Result codes of the passport-login reply that onAccountLoginResponse tests: 1, 2, 3, 4, 6 and
    * 8.
    */
   private static byte packetTypeD;
   private static byte packetTypeE;
   private static byte packetTypeF;
   private static byte packetTypeG;
   private static byte packetTypeH;
   private static byte packetTypeI;
   /**
    * Set by a successful game-login reply and cleared by consumeLoginPending, so update enters the
    * game once per reply.
    */
   private static boolean gameLoginDone;
   /**
    * Button images of the registration form (the two or three lower buttons).
    */
   private static final short[] bindCodes;
   /**
    * Vertical gap between registration rows, derived in layoutRegisterScreen from the height left
    * over.
    */
   private static int agreeButtonWidth;
   private static int buttonWidth2;
   /**
    * Height of arrow image 1644; gridY centres the arrows over the two avatar rows with it.
    */
   private static int iconAnimMax;
   private static short contentHeight2;
   /**
    * Server key of each row per tab; dispatchPartition copies the chosen one into selectedServer,
    * and server moves look destinations up in tab 2.
    */
   static String[][] countryNameTable;
   /**
    * Bulletin titles of the current page; null means the list still has to be requested or is
    * being requested.
    */
   public static String[] annoTitles;
   /**
    * "1" makes submitRegistration require the extra real-name data first; set by setExtraInfo.
    */
   private static String extraInfo;
    private static int fontHeight = ConfigLoader.getFontHeight();
    private static boolean active;
    private static int canvasWidth = ScreenUtil.getWidth();
    private static int rowGap;
    private static int counter;
    /**
     * Load state per server tab: 0 for the three default tabs, -100 for custom tabs not yet
     * requested, 100 requested, and the negative codes from loadServerList on failure.
     */
    static byte[] buffer;
    public static String[] lines;
    public static boolean enabled;
    private static int itemLineHeight = ConfigLoader.getLineHeight();
    /**
     * Height of frame style 8; bulletin buttons are this tall and the list stops above them.
     */
    private static int bottomButtonHeight = Painter.getFrameHeight(8);
    private static int listAreaHeight;
    private static int textLineHeight = ConfigLoader.getLineHeight();
    private static short[] iconIds = {1755, 1762, 1760};
    private static int rowOffset;
    private static int columnOffset;
    private static int thirdWidth;
    private static int layoutMode;
    /**
     * Flag image of each country in the group shown, resolved once when the list opens.
     */
    private static short[] flagIcons;
    private static byte buttonFocus;
    /**
     * Country tables of the two groups, filled in parallel by loadCountryData: id, key, name,
     * king, level and city count per country.
     */
    private static long[][] countryIds;
    private static String[][] countryNames;
    private static String[][] countryKeys;
    private static String[][] kingNames;
    private static byte[][] countryLevels;
    private static int[][] countryCityCounts;
    /**
     * Size of the country detail text area, set by showCountryDetail.
     */
    private static short detailWidth;
    private static short detailHeight;
    /**
     * Focus of the country detail: 0 the text, 1 the buttons.
     */
    private static byte detailFocus;
    /**
     * Bulletin screen focus: 0 the list, 1 previous page, 2 page number, 3 next page, 4 close.
     */
    private static int actionIndex;
    /**
     * Touch and draw rectangles of the bulletin screen, computed by layoutScreen.
     */
    private static short[] closeButtonRect;
    private static int[] leftButtonRect;
    private static int[] rightButtonRect;
    private static int[] middleButtonRect;
    private static short[] activityListRect;
    /**
     * Item count recorded after a list arrived; while it is 0 and titles are missing the list
     * counts as loading.
     */
    private static int loadedCount;
    private static int pendingChoice;
    static String[][] pageTexts;
    static String[][] pageTitles;
    static byte[][] pageFlags;
    /**
     * Item count from the last row of the bulletin list reply, copied into loadedCount once titles
     * exist.
     */
    private static int bonusC;
	private static int cellHeight = ConfigLoader.fontHeight();
	private static int offsetX;
	private static int offsetY;
	private static int scrollPos;
	private static int scrollMax;
	private static boolean needsRefresh;
	private static String statusText = "";
	private static int selectedRow;
	/**
	 * Focus of the role list: 0 the list, 1 the return button.
	 */
	private static byte activityDir;
	/**
	 * Resource update phase: updateStep 0 waits for the file list, 1 for the user's choice, 2
	 * downloads, 3 shows a failure.
	 */
	private static int updateMode;
	private static int updateStep;
	/**
	 * Update server, the file names to fetch and their downloaded bytes (null while missing),
	 * filled by updateNetworkResources.
	 */
	private static String updateServer;
	private static String[] updateFiles;
	private static byte[][] updateData;
	/**
	 * Time of the last update progress; 60 seconds without progress end the update with a failure.
	 */
	private static long updateTime;
	private static boolean buttonsShown;
	static int[][] cellRects;
	static int[][] iconRects;
	/**
	 * Start and end times of each bulletin, drawn under its title.
	 */
	public static String[] guildNames;
	public static String[] endTimes;
	/**
	 * Role list of the account, either from the binary role table or from the server-move reply.
	 */
	private static long[] charIds;
	private static String[] charNames;
	private static int[] charLevels;
	private static byte[] charClasses;
	private static String[] charServers;
	private static String[] charExtras;
    private static short[] colorCodes = {1755, 1762, 1760};
    private static int buttonWidth3;
    /**
     * Set by layoutPartitions and refreshPartitions; the next drawPartitionList wraps its frame in
     * a repaint pair once and clears it.
     */
    private static boolean hasLast;
    /**
     * Bounds of the server list inside the tab area.
     */
    private static short[] listBounds;
    /**
     * Focus of the server list: 0 the list, 1 the button row, 2 neither (the starting value, also
     * reached by moving up from the list).
     */
    private static byte loginMode;
    /**
     * Selected tab of the server list, -1 before the first layout.
     */
    private static byte partitionIndex;
    /**
     * Rectangles of the server list panel and of its page, previous, next and return buttons.
     */
    private static short[] pageBounds;
    private static short[] prevBounds;
    private static short[] nextBounds;
    private static short[] accountBounds;
    private static short[] curBounds;
    // --- Server Grid Pagination State ---
    private static int currentPage;
    /**
     * Paging of the current tab: currentPage counts from 1; pageCount pages; lastPageRows rows on
     * the last page; pageState rows on the page shown; itemsPerPage rows that fit the list.
     */
    private static int pageCount;
    private static int lastPageRows;
    private static int pageState;
    private static int itemsPerPage;
    /**
     * Step of the server move: 0 destination list, 1 role list, 2 explanation page, 3
     * confirmation, 4 result.
     */
    private static byte challengeState;
    // --- Parsed Server List Data Arrays ---
    static String[] keyNames;
    /**
     * Per tab and row, parsed server data: keyPairs names, cityNameTable display names, keyRows
     * server keys, serverFlags states, intTable minimum versions, idTable latest versions,
     * serverTags details, keyHints hints and gridTable addresses.
     */
    static String[][] keyPairs;
    static String[][] cityNameTable;
    static String[][] keyRows;
    static byte[][] serverFlags;
    static int[][] intTable;
    static int[][] idTable;
    static String[][] serverTags;
    static String[][] keyHints;
    static String[][][] gridTable;
    public static String selectedServer;
    /**
     * Number from the last row of the first login reply, drawn on the first button of the server
     * list.
     */
    private static int promptIndex;
   /**
    * Id of the role chosen for a server move, -1 while none.
    */
   private static long challengeTimeout;
   /**
    * Server keys of the move: challengeAccount the source, challengeServer the destination;
    * challengeHint is the text shown above the destinations.
    */
   private static String challengeAccount;
   private static String challengeServer;
   private static String challengeHint;
   /**
    * Indices into the tab-2 tables of the destination servers the move reply named and the tables
    * contain.
    */
   private static int[] roleSlots;
   /**
    * Focus of the move screen: 0 the list, 1 the buttons.
    */
   private static int challengeMode;
   private static int hintHeight;
   /**
    * Focus of the activation box: 0 the field, 1 confirm, 2 cancel.
    */
   private static byte activateSelected;
   private static String activationCode;
   static int[][] countTable;
   /**
    * Paging data per group from five-field rows: index 0 is read as the page, 1 as the page size,
    * 3 as the total.
    */
   private static int[][] levelTable;
   /**
    * True when a reply is a later section rather than the first page, so it is merged into the
    * tables instead of opening the list.
    */
   private static boolean dynamicMode;
   /**
    * Running log of the sections requested, appended as "_category`page" by sendSectionRequest.
    */
   private static String lastError;
   /**
    * Descriptor "group`page`size" of the list request in flight; handleLoginResponse drops a reply
    * while it is empty.
    */
   private static String guildName;
   /**
    * Kind of section request in flight: "pre", "post", "digpage_n" or "bakload"; it decides how
    * the reply moves the page.
    */
   private static String guildTag;
   /**
    * User request queued while another runs, as "source_page_serverId", or empty.
    */
   private static String pendingCode = "";
   /**
    * True while the queued request from pendingCode is the one in flight.
    */
   private static boolean confirmOpen;
   /**
    * True while a server-list request is in flight; handleDataRequest queues user requests
    * meanwhile.
    */
   private static boolean batchMode;
   private static boolean finishOnDone;
   /**
    * Set when the background load finds no missing section.
    */
   private static boolean allPagesLoaded;
   /**
    * Paging mode 1 of Config: sections of 80 entries are appended to the tables in batches.
    */
   private static boolean extendedFetch;
   /**
    * Batch of 80 last requested in paging mode 1.
    */
   private static byte batchPage;
   private static String instructionUrl;
    private static short[] BUTTON_ID_TABLE = new short[]{1687, 1688, 1689, 3080, 1690, 1717};
    /**
     * Label of each server tab; tabs 0-2 are the defaults, the rest come from the login reply.
     */
    static String[] keyLabels;
    private static int vSBarPos;
    private static int hSBarPos;
    /**
     * Result code of the passport-login reply that reports the per-IP login limit.
     */
    private static byte bindState = -100;
    /**
     * Result code of the passport-login reply handed to Connection.handleError(-2).
     */
    private static byte mode = -1;
    private static byte flagByte = 0;
    private static String redirectUrl;
    static byte[][] serverFlags2;
    static int[][] serverPorts;
    static int[][] serverIds2;
    static String[][] serverNames2;
    static byte[][] serverExtras;
    static String[][] serverUrls2;
    static String[][][] excludeTable;
    static int[][] maskTable;
    private static byte bindFlag;     //绑定标志
    /**
     * Numeric id and flag of each bulletin, parsed when numeric.
     */
    private static int[] friendIds;
    private static byte[] mapFlags;
    /**
     * Role name sent with the role report; clearRoleName drops it.
     */
    private static String channelName;
    /**
     * Set once the loading report has been sent, so it is sent only once.
     */
    private static boolean loadRequested;
    /**
     * Server key that the role report was sent for; requestEnterGame reports entry only for the
     * same server.
     */
    private static String enterRole;

    /**
     * One frame of input handling. An open net-message page is served first, then a busy toolkit
     * dialog; otherwise the branch for the current stage runs. Every branch returns, so one frame
     * handles at most one of these.
     */
    public static void onTick() {
        if (currentPage2 >= 0) {
            // a network request is pending; react to its result
            int status = Painter.pollPage();
            if (status < 0) {
                status += 100;
                // These pages keep waiting for their reply: the empty branch leaves currentPage2
                // set.
                if (currentPage2 == 0 ||
                        currentPage2 == 1 ||
                        currentPage2 == 12 ||
                        currentPage2 == 14 ||
                        currentPage2 == 24 ||
                        currentPage2 == 28) {
                } else if (currentPage2 == 2) {
                    // Page 2 follows a registration: it logs in with the new account through
                    // packet 4096 and waits on page 1.
                    drawPage(1);
                    NetSender.send((short) 4096, CredentialEncoder.encode(defaultAccountValues[0], defaultAccountValues[1]));
                    ScreenUtil.log("发起登录：name=" + defaultAccountValues[0] + "; pwd=***");
                    return;
                } else if (currentPage2 == 18) {
                    // Page 18 follows role creation: it closes and sends the game-login packet
                    // 4100.
                    currentPage2 = -1;
                    ClientState.isJ2meDevice();
                    NetSender.send((short) 4100, loadGameLoginData());
                    drawPage(1);
                    return;
                } else if (currentPage2 == 23 && status == 0) {
                    // Page 23 sends the chosen country's id as one long in packet 4107, then waits
                    // on page 24.
                    long seenTime = lastSeenTime;
                    BinaryStore.createWriter("data");
                    BinaryStore.writeLong2("data", seenTime);
                    byte[] payload = BinaryStore.toByteArray("data");
                    BinaryStore.closeWriter("data");
                    NetSender.send((short) 4107, payload);
                    drawPage(24);
                    return;
                } else if (currentPage2 == 29 && status == 0) {
                    currentPage2 = -1;
                    requestUpdateAddress();
                    return;
                } else if (currentPage2 == 39) {
                    // lastSelected records which action page 38 was opened for: 0 form login, 1
                    // visitor registration, 2 registration of the form's data.
                    int selected = lastSelected;
                    currentPage2 = -1;
                    if (selected == 0) {
                        submitAccountLogin();
                    } else if (selected == 1) {
                        // Visitor registration uses fixed credentials and quick = 1.
                        sendRegisterRequest("vistor4", "123456", "123456", "", "", 1);
                        Painter.showToast(Strings.get(1368, "di_游客生成", (String[][]) null));
                        Painter.setTimeout(ChannelInfo.backupUrls.length * 30000);
                    } else if (selected == 2) {
                        sendRegisterRequest(defaultAccountValues[0], defaultAccountValues[1], defaultAccountValues[2], "", "", 0);
                        Painter.showToast(new StringBuffer().append(Strings.get(1375, "di_注册中", (String[][]) null)).append("...\n").append(Strings.get(1366, "di_账号", (String[][]) null)).append(":").append(defaultAccountValues[0]).append("\n").append(Strings.get(1367, "di_密码", (String[][]) null)).append(":").append(defaultAccountValues[1]).toString());
                        // The wait grows with the number of backup URLs: two URLs give (2 + 1) *
                        // 30000 = 90000 ms.
                        Painter.setTimeout((ChannelInfo.backupUrls.length + 1) * 30000);
                    }
                    return;
                } else {
                    // Any other answered page simply closes.
                    currentPage2 = -1;
                    return;
                }
            } else if (status == 200) {
                if (currentPage2 == 0) {
                    drawPage(6);
                } else if (currentPage2 == 1) {
                    drawPage(7);
                } else if (currentPage2 == 14) {
                    drawPage(17);
                } else if (currentPage2 == 28) {
                    drawPage(37);
                } else {
                    drawPage(35);
                    return;
                }
            } else if (currentPage2 == 38) {
                // Page 38 with any other non-negative result: initialise the resource packs from
                // the config path, then show page 39 with a text chosen by the result (-1, 0 or
                // other).
                int cm = BinaryStore.initResourcePacks(ChannelInfo.getConfigPath());
                drawPage(39);
                if (cm == -1) {
                    // drawPage(39) has already set currentPage2 to 39, so these assignments
                    // replace the text of page 39 itself, which draw shows on the next frame.
                    netMessages[currentPage2] = Strings.get(1512, "di_提示配置失败", (String[][]) null);
                    return;
                }

                if (cm == 0) {
                    netMessages[currentPage2] = Strings.get(1513, "di_提示配置代理", (String[][]) null);
                    return;
                }

                netMessages[currentPage2] = Strings.get(1514, "di_提示配置直连", (String[][]) null);
                return;
            }

            return;
        }

        if (Painter.isBusy()) {
            // loaded marks the bind prompt from handleLoginResponse: 0 from pollStatus accepts
            // (request the binding page), 1 declines, any other value keeps waiting.
            if (loaded) {
                int status = Painter.pollStatus();
                if (status != 0) {
                    if (status == 1) {
                        loaded = false;
                        Painter.setBusy(false);
                        handleDataRequest("bakload", 0, 0);
                    }

                    return;
                }

                loaded = false;
                requestUserBind();
                Painter.setBusy(false);
                Painter.showToast(Strings.get(1453, "di_联网绑定信息", (String[][]) null));
                handleDataRequest("bakload", 0, 0);
            } else if (busy && ageBlocked) {
                // The age alert is done once pollStatus is non-negative; the key that closed it is
                // consumed so it does not reach the form.
                if (Painter.pollStatus() >= 0) {
                    ageBlocked = false;
                    Painter.setBusy(false);
                    Input.consume();
                    return;
                }
            } else if (Painter.pollStatus() >= 0) {
                Painter.setBusy(false);
                handleDataRequest("bakload", 0, 0);
                return;
            }
            return;
        }

        String name2;
        if (stage == 0) {
            // An empty read means no new input, so from here a field can be replaced but not
            // cleared.
            name2 = Input.readText("account");
            if (!name2.equals("")) {
                account = name2;
            }

            name2 = Input.readText("passWord");
            if (!name2.equals("")) {
                password = name2;
            }

            // Key 262144 on its own closes dialogs and moves focus to entry b8.
            if (!Input.isPressed(131072) && Input.isPressed(262144)) {
                Painter.clearDialogs();
                ButtonBar.setStateText(mainMenuKey, "b8");
                Input.consume();
            }

            byte menuState = ButtonBar.getState(mainMenuKey);
            // While focus is on a text field (entries 0 and 1), these keys close open dialogs; the
            // keys are consumed in any case.
            if (Input.isPressed(8192) ||
                    Input.isPressed(16) ||
                    Input.isPressed(32) ||
                    Input.isPressed(64) ||
                    Input.isPressed(128) ||
                    Input.isPressed(256) ||
                    Input.isPressed(512) ||
                    Input.isPressed(1024) ||
                    Input.isPressed(2048) ||
                    Input.isPressed(4096) ||
                    Input.isPressed(16384) ||
                    Input.isPressed(32768) ||
                    Input.isPressed(4) ||
                    Input.isPressed(8)) {
                if (menuState == 0 || menuState == 1) {
                    Painter.clearDialogs();
                }

                Input.consume();
            }

            // the age toggle adds one entry to the menu when shown
            int ageOffset = busy ? 1 : 0;
            name2 = ButtonBar.getStateText(mainMenuKey, 3);
            currentMenuId = ButtonBar.getState(mainMenuKey);
            // A state text ending in "2" means the focused entry was activated; entries are
            // numbered in the order resetState added them.
            if (name2 != null && name2.endsWith("2")) {
                if (currentMenuId == 0) {
                    Input.openInput(0, "account", Strings.get(1366, "di_账号", (String[][]) null), account, 0, 3, 16, 3, false);
                } else if (currentMenuId == 1) {
                    Input.openInput(0, "passWord", Strings.get(1367, "di_密码", (String[][]) null), password, 0, 6, 12, 3, true);
                } else if (currentMenuId == 2) {
                    rememberPassword = !rememberPassword;
                } else if (busy && currentMenuId == 3) {
                    ageConfirmed = !ageConfirmed;
                } else if (currentMenuId == ageOffset + 3) {
                    if (busy && !ageConfirmed) {
                        ageBlocked = true;
                        Painter.showAlert("本游戏仅为13岁以上用户提供服务！");
                        Input.consume();
                        return;
                    }

                    // A form login starts without a session. With network mode 0 the network page
                    // 38 runs first, and its answer triggers the login through lastSelected 0.
                    sessionId = "";
                    if (BinaryStore.getMode() != 0) {
                        submitAccountLogin();
                    } else {
                        lastSelected = 0;
                        drawPage(38);
                    }
                } else if (currentMenuId == ageOffset + 4) {
                    // Back to the cover: game state 2 and its screen.
                    GameStateMachine.setState(2);
                    Screen2.open();
                } else if (currentMenuId == ageOffset + 5) {
                    layoutRegisterScreen();
                } else if (currentMenuId == ageOffset + 6) {
                    // lastSelected 0 makes the settings and account screens return to the login
                    // form (stage 0) when they close.
                    lastSelected = 0;
                    initGameSettings();
                } else if (currentMenuId == ageOffset + 7) {
                    lastSelected = 0;
                    initAccountMenu();
                } else if (currentMenuId == ageOffset + 8) {
                    loginFlag = false;
                    if (BinaryStore.getMode() != 0) {
                        sendRegisterRequest("vistor4", "123456", "123456", "", "", 1);
                        Painter.showToast(Strings.get(1368, "di_游客生成", (String[][]) null));
                        Painter.setTimeout((PlatformInfo.getCountryCodes().length + 1) * 30000);
                    } else {
                        lastSelected = 1;
                        drawPage(38);
                    }
                } else if (currentMenuId == ageOffset + 9) {
                    lastSelected = 0;
                    stage = 20;
                    AlertScreen.show(mapHelpText);
                } else if (currentMenuId == ageOffset + 10) {
                    // Some device ids, brands and models get a not-open alert instead of the
                    // website confirmation.
                    if (!PlatformInfo.getDeviceId().startsWith("000036") && !isWindowsPhone()) {
                        if (!PlatformInfo.getBrand().startsWith("zhihuiyun") && !PlatformInfo.getModel().equals("GBL") && !PlatformInfo.getBrand().equals("baiduy") && !PlatformInfo.getModel().equals("samsung")) {
                            Painter.showConfirm(Strings.get(1469, "di_提示前往官网", (String[][]) null), 0);
                            // Stage 48 opens the website and exits on confirmation, or returns to
                            // stage lastSelected.
                            stage = 48;
                            setSelectedIndex(0);
                        } else {
                            Painter.showAlert(Strings.get(68, "di_提示未开放", (String[][]) null));
                        }
                    } else {
                        Painter.showAlert(Strings.get(68, "di_提示未开放", (String[][]) null));
                    }
                }
            }

            return;
        }

        // Registration form: copy new input, handle the soft keys, then act on the activated
        // entry.
        if (stage == 4) {
            name2 = Input.readText("registAccount");
            // Only a non-empty value that differs from the stored one is copied.
            if (!name2.equals("") && !name2.equals(defaultAccountValues[0])) {
                defaultAccountValues[0] = name2;
            }

            name2 = Input.readText("registPassword");
            if (!name2.equals("") && !name2.equals(defaultAccountValues[1])) {
                defaultAccountValues[1] = name2;
            }

            name2 = Input.readText("registPasswordSure");
            if (!name2.equals("") && !name2.equals(defaultAccountValues[2])) {
                defaultAccountValues[2] = name2;
            }

            // Key 131072 submits at once; key 262144 closes dialogs and moves focus to the last
            // entry.
            if (Input.isPressed(131072)) {
                submitRegistration();
                Input.consume();
            } else if (Input.isPressed(262144)) {
                Painter.clearDialogs();
                ButtonBar.setState(registListKey, ButtonBar.getCount(registListKey) - 1);
                Input.consume();
            }

            registMenuSelection = ButtonBar.getState(registListKey);
            if (Input.isPressed(8192) ||
                    Input.isPressed(16) ||
                    Input.isPressed(32) ||
                    Input.isPressed(64) ||
                    Input.isPressed(128) ||
                    Input.isPressed(256) ||
                    Input.isPressed(512) ||
                    Input.isPressed(1024) ||
                    Input.isPressed(2048) ||
                    Input.isPressed(4096) ||
                    Input.isPressed(16384) ||
                    Input.isPressed(32768)) {
                // Movement keys close dialogs only while focus is on one of the three text fields.
                if (registMenuSelection >= 0 && registMenuSelection <= 2) {
                    Painter.clearDialogs();
                }

                Input.consume();
            }

            name2 = ButtonBar.getStateText(registListKey, 3);
            if (name2.endsWith("2")) {
                if (registMenuSelection == 0) {
                    Input.openInput(0, "registAccount", Strings.get(1366, "di_账号", (String[][]) null), defaultAccountValues[0], 0, 3, 16, 3, false);
                } else if (registMenuSelection == 1) {
                    Input.openInput(0, "registPassword", Strings.get(1367, "di_密码", (String[][]) null), defaultAccountValues[1], 0, 6, 12, 3, false);
                } else if (registMenuSelection == 2) {
                    Input.openInput(0, "registPasswordSure", Strings.get(1540, "di_标题确认密码", (String[][]) null), defaultAccountValues[2], 0, 6, 12, 3, false);
                } else if (registMenuSelection == 3) {
                    // Agreement screen; it returns to stage 4 when closed.
                    stage = 42;
                    showTreatyScreen(agreementText);
                } else if (registMenuSelection == 4) {
                    agreeChecked = !agreeChecked;
                } else if (registMenuSelection == 5) {
                    submitRegistration();
                } else if (registMenuSelection == 6) {
                    // Back rebuilds the login form and returns to stage 0.
                    resetState();
                } else if (registMenuSelection == 7) {
                    // build the extra real-name / id-number form
                    stage = 43;
                    contentWidth = (short) (Painter.width - 10);
                    contentHeight = (short) (Painter.height - 15 - buttonHeight2);
                    String formKey = "moreMsg";
                    String[] widgetKeys = new String[]{"moreMsg_realname", "moreMsg_idnum", "moreMsg_sure", "moreMsg_return"};
                    // The label column is image 10656's width plus 25, fields take the rest minus
                    // 50, and rowGap splits the height left after 60 pixels into three:
                    // contentHeight 300 gives (300 - 60) / 3 = 80.
                    int labelWidth = Fonts.getWidth(10656, 0) + 25;
                    fieldWidth2 = contentWidth - labelWidth - 50;
                    int rowGap = (contentHeight - 50 - 10) / 3;
                    int textHeight = Painter.dp(11);
                    ButtonBar.setVisible(formKey, true);
                    Widgets.addWidget(widgetKeys[0], 24, -1, -1, "", fieldWidth2);
                    Widgets.addWidget(widgetKeys[1], 24, -1, -1, "", fieldWidth2);
                    Widgets.addWidget(widgetKeys[2], 8, 2570, 2570, "确定", smallButtonWidth);
                    Widgets.addWidget(widgetKeys[3], 8, 2547, 2547, "返回", smallButtonWidth);
                    // Positions are set only while getSlot reports 0, so reopening the form keeps
                    // its first layout.
                    if (ButtonBar.getSlot(formKey) == 0) {
                        int fieldX = Painter.left + 5 + 10;
                        int fieldY = Painter.topOffset + 5 + 5 + rowGap;
                        ButtonBar.setPos(formKey, widgetKeys[0], fieldX + labelWidth, fieldY + (25 - textHeight) / 2);
                        ButtonBar.setPos(formKey, widgetKeys[1], fieldX + labelWidth, fieldY + rowGap + 25 + (25 - textHeight) / 2);
                        int buttonY = Painter.top + Painter.bodyHeight - 10 - 2 * buttonHeight2;
                        ButtonBar.setPos(formKey, widgetKeys[2], Painter.left + 5, buttonY + 5 + buttonHeight2);
                        ButtonBar.setPos(formKey, widgetKeys[3], Painter.left + Painter.width - 5 - smallButtonWidth, buttonY + 5 + buttonHeight2);
                    }

                    realName2 = "";
                    idNum = "";
                    // The form opens with its buttons focused and both fields empty.
                    moreMsgFlag = 1;
                }

                Input.consume();
            }

            return;
        }

        // Role creation: avatar rows with arrows, name and city fields, confirm and back.
        if (stage == 30) {
            name2 = Input.readText("registPlayername");
            if (!name2.equals("")) {
                playerName = name2;
            }

            // Touching the left arrow moves focus one slot back, not below 0; the right arrow
            // moves forward up to the last avatar.
            if (Input.isHit(1, gridX, gridY, Fonts.getWidth(1644, 0), Fonts.getHeight(1644, 0))) {
                if (helpOpSelected > 0) {
                    --helpOpSelected;
                }

                Input.consume();
            } else if (Input.isHit(1, gridXAlt, gridY, Fonts.getWidth(1644, 0), Fonts.getHeight(1644, 0))) {
                if (helpOpSelected < iconFrames[0].length + iconFrames[1].length - 1) {
                    ++helpOpSelected;
                }

                Input.consume();
            } else if (Input.isHit(1, gridX + gridPadding, iconFrames[0][0][1], 3 * cellWidth, 2 * cellHeight2)) {
                // A touch inside the two rows maps to a slot with column = offset / cellWidth and
                // row = offset / cellHeight2. With cells 40 wide, a touch 90 pixels in on the
                // second row, four first-row avatars and no scroll gives 4 + 2 = slot 6; adding
                // 100 marks it activated for pickItem.
                int column = (Input.touchX() - (gridX + gridPadding)) / cellWidth;
                int row = (Input.touchY() - iconFrames[0][0][1]) / cellHeight2;
                int rowStart = row == 1 ? iconFrames[0].length : 0;
                helpOpSelected = rowStart + column + scrollOffset2;
                helpOpSelected += 100;
                Input.consume();
            }

            // values >= 100 mean an item was activated
            helpOpSelected = Painter.pickItem(helpOpSelected, iconFrames, iconFramesAlt, 0, 0, 3);
            if (helpOpSelected >= 100) {
                helpOpSelected -= 100;
                // Activating an avatar records it, sets the side from its row and moves focus to
                // the name field.
                if (helpOpSelected < iconFrames[0].length) {
                    campSide = 1;
                    highlightIndex = helpOpSelected;
                    helpOpSelected = iconFrames[0].length + iconFrames[1].length;
                } else if (helpOpSelected < iconFrames[0].length + iconFrames[1].length) {
                    campSide = 0;
                    highlightIndex = helpOpSelected;
                    helpOpSelected = iconFrames[0].length + iconFrames[1].length;
                } else if (helpOpSelected == iconFrames[0].length + iconFrames[1].length) {
                    // Name field; the next slot fills a random name through buildPlayerName.
                    Input.openInput(0, "registPlayername", Strings.get(169, "di_名字", (String[][]) null), playerName, 0, 3, 10, 0, false);
                } else if (helpOpSelected == iconFrames[0].length + iconFrames[1].length + 1) {
                    playerName = buildPlayerName();
                } else if (helpOpSelected == iconFrames[0].length + iconFrames[1].length + 2) {
                    // The city field and the city button both open the country list.
                    openCountryList();
                } else if (helpOpSelected == iconFrames[0].length + iconFrames[1].length + 3) {
                    openCountryList();
                } else if (helpOpSelected == iconFrames[0].length + iconFrames[1].length + 4) {
                    // Confirm needs a non-empty name without spaces, at least two characters long,
                    // and a chosen avatar: page 15 rejects empty or spaced names, page 40 short
                    // ones and page 16 a missing avatar.
                    if (!playerName.equals("") && playerName.indexOf(" ") < 0) {
                        if (playerName.length() < 2) {
                            drawPage(40);
                            helpOpSelected = iconFrames[0].length + iconFrames[1].length;
                        } else if (highlightIndex == -1) {
                            drawPage(16);
                            helpOpSelected = 0;
                        } else {
                            if (highlightIndex < iconFrames[0].length) {
                                campSide = 1;
                            } else if (highlightIndex < iconFrames[0].length + iconFrames[1].length) {
                                campSide = 0;
                            }

                            // Packet 4103 carries the name, side, avatar slot and the chosen
                            // country's id; page 14 waits for the reply.
                            NetSender.send((short) 4103, RoleEncoder.encode(playerName, (byte) campSide, highlightIndex, countryIds[countryId][cityIndex]));
                            drawPage(14);
                        }
                    } else {
                        drawPage(15);
                        helpOpSelected = iconFrames[0].length + iconFrames[1].length;
                    }
                } else if (helpOpSelected == iconFrames[0].length + iconFrames[1].length + 5) {
                    // Back leaves role creation for the server list.
                    enterLogin();
                }
            } else if (helpOpSelected <= -100) {
                // A slot reached by movement comes back as -(slot + 100): -103 gives slot 3.
                helpOpSelected = -helpOpSelected - 100;
            }

            // Scrolls so the focused avatar column is visible: with 3 visible columns and focus on
            // column 4 of its row, the offset becomes 4 + 1 - 3 = 2.
            if (helpOpSelected >= 0 && helpOpSelected < iconFrames[0].length + iconFrames[1].length) {
                int rowIndex = helpOpSelected - (helpOpSelected >= iconFrames[0].length ? iconFrames[0].length : 0);
                if (rowIndex + 1 - countryCount > 0) {
                    scrollOffset2 = rowIndex + 1 - countryCount;
                } else {
                    scrollOffset2 = 0;
                }
            }

            return;
        }

        // Country choice: subState 0 the list, 2 the detail of one country, 4 a help text.
        if (stage == 32) {
            if (subState == 0) {
                boolean confirmed = false;
                int touch = Painter.pollTouch();
                if (touch == 0) {
                    // Soft keys move focus to the first or last button (countryMode 1).
                    if (Input.isPressed(131072)) {
                        countryMode = 1;
                        Painter.clearDialogs();
                        ButtonBar.setState("chooseCountry", 0);
                        Input.consume();
                        return;
                    }

                    if (Input.isPressed(262144)) {
                        countryMode = 1;
                        Painter.clearDialogs();
                        ButtonBar.setState("chooseCountry", ButtonBar.getCount("chooseCountry") - 1);
                        Input.consume();
                        return;
                    }

                    // Key 1 on the first button gives focus back to the list; a held key 1 is
                    // swallowed.
                    if (countryMode == 1 && ButtonBar.getState("chooseCountry") == 0) {
                        if (Input.isPressed(1)) {
                            countryMode = 0;
                        } else if (Input.isHeld(1)) {
                            Input.consume();
                        }
                    }

                    name2 = ButtonBar.getStateText("chooseCountry", countryMode == 1 ? 3 : 2);
                    if (name2.endsWith("2")) {
                        confirmed = true;
                        Input.consume();
                    } else if (name2.endsWith("1")) {
                        countryMode = 1;
                        return;
                    }

                    // The list is polled with 3 while it has focus and 2 otherwise: a result equal
                    // to its item count means focus left its end, -100 or less that it came back,
                    // 10000 or more that a row was chosen.
                    int cityChoice = CityIndex.getIndex("chooseCountry", countryMode == 0 ? 3 : 2);
                    if (CityIndex.getCount("chooseCountry") > 0 || countryMode != 0) {
                        if (cityChoice == CityIndex.getCount("chooseCountry") && countryMode == 0) {
                            countryMode = 1;
                            Input.consume();
                        } else if (cityChoice <= -100) {
                            countryMode = 0;
                        } else if (cityChoice >= 10000) {
                            confirmed = true;
                            countryMode = 0;
                        }
                    }
                }
                // A result of 2 from Painter.pollTouch confirms as well.
                if (touch == 2 || confirmed) {
                    // Choosing a row opens that country's detail through AlertScreen; page 30
                    // waits for its data.
                    if (countryMode == 0) {
                        AlertScreen.setPage(0);
                        AlertScreen.openDetail(countryIds[countryId][CityIndex.getCursor("chooseCountry")], (String) null, 1);
                        drawPage(30);
                    } else if (countryMode == 1) {
                        byte buttonState = ButtonBar.getState("chooseCountry");
                        if (buttonState == 0) {
                            // The first button switches between the two country groups and swaps
                            // its own image to match.
                            if (countryId == 0) {
                                showCountryList((short) 1);
                                Widgets.setImages("countrylist_change", 3137, 3137);
                            } else if (countryId == 1) {
                                showCountryList((short) 0);
                                Widgets.setImages("countrylist_change", 3138, 3138);
                            }
                        } else if (buttonState == 1) {
                            subState = 4;
                            AlertScreen.show(Strings.get(1548, "di_说明国家城池", (String[][]) null));
                        } else if (buttonState == 2) {
                            // The back button goes to the server list after a login (hasCityPool),
                            // otherwise back to role creation.
                            if (hasCityPool) {
                                enterLogin();
                            } else {
                                switchStage(30);
                            }
                        }
                    }
                }
            } else if (subState == 2) {
                int choice = getDetailAction();
                if (choice == 0) {
                    showCountryList((short) 0);
                } else if (choice == 1) {
                    // Join keeps the country's id and index. After a login, page 23 sends the id;
                    // during role creation it returns to the role screen with the city filled in.
                    lastSeenTime = countryIds[countryId][CityIndex.getCursor("chooseCountry")];
                    cityIndex = CityIndex.getCursor("chooseCountry");
                    if (hasCityPool) {
                        drawPage(23);
                    } else {
                        switchStage(30);
                    }
                }
            } else if (subState == 4 && AlertScreen.isDone() == 0) {
                subState = 0;
            }
            return;
        }

        // Account menu: 0 binding, 1 password change, 2 password reset page, 3 real-name form, 4
        // back.
        if (stage == 8) {
            if (Input.isPressed(262144)) {
                Painter.clearDialogs();
                ButtonBar.setState(accountMenu, ButtonBar.getCount(accountMenu) - 1);
                Input.consume();
            }

            name2 = ButtonBar.getStateText(accountMenu, 3);
            if (name2.endsWith("2")) {
                byte menuChoice;
                if ((menuChoice = ButtonBar.getState(accountMenu)) == 0) {
                    if (!PlatformInfo.getBrand().equals("YueNan") && !PlatformInfo.getBrand().equals("FanTi") && !PlatformInfo.getBrand().equals("ydjd")) {
                        // The binding page text is fetched once; later visits show the cached
                        // bindToken in stage 59.
                        if (bindToken.equals("")) {
                            requestUserBind();
                            Painter.showToast(Strings.get(1453, "di_联网绑定信息", (String[][]) null));
                        } else {
                            stage = 59;
                            DialogManager.show(bindToken, (short) -1, "", 0);
                        }
                    } else {
                        Painter.showAlert(Strings.get(68, "di_提示未开放", (String[][]) null));
                    }
                } else if (menuChoice == 1) {
                    initAlterPanel();
                } else if (menuChoice == 2) {
                    if (!PlatformInfo.getBrand().equals("YueNan") && !PlatformInfo.getBrand().equals("FanTi") && !PlatformInfo.getBrand().equals("ydjd")) {
                        // The reset page text is cached in contentText the same way and shown in
                        // stage 60.
                        if (contentText.equals("")) {
                            RequestQueue.enqueue(6, new StringBuffer().append("system/user/reset-password.action?channelId=").append(ChannelInfo.getChannelId()).toString());
                            Painter.showToast(Strings.get(1454, "di_联网密码信息", (String[][]) null));
                        } else {
                            stage = 60;
                            DialogManager.show(contentText, (short) 5977, (String) null, 0);
                        }
                    } else {
                        Painter.showAlert(Strings.get(68, "di_提示未开放", (String[][]) null));
                    }
                } else if (menuChoice == 3) {
                    // Entry 3 opens the real-name form only on models with some listed prefixes;
                    // elsewhere it returns like entry 4.
                    if (!PlatformInfo.getModel().startsWith("gamebox") && !PlatformInfo.getModel().startsWith("g139") && !PlatformInfo.getModel().startsWith("king9") && !PlatformInfo.getModel().startsWith("king7")) {
                        stage = getSelectedIndex();
                    } else {
                        initRealnamePanel();
                    }
                } else if (menuChoice == 4) {
                    // Back to the stage stored by setSelectedIndex.
                    stage = getSelectedIndex();
                }
            }

            return;
        }

        if (stage == 20) {
            // Help text: back to the stored stage once AlertScreen reports it is done.
            if (AlertScreen.isDone() >= 0) {
                stage = getSelectedIndex();
            }

            return;
        }

        if (stage == 21) {
            // Help pages: previous and next (clamped to 0-4) and close.
            helpOpSelection = ButtonBar.getState(helpOpListKey);
            name2 = ButtonBar.getStateText(helpOpListKey, 3);
            if (name2.endsWith("2")) {
                if (helpOpSelection == 0) {
                    --helpIndex;
                    if (helpIndex < 0) {
                        helpIndex = 0;
                    }
                } else if (helpOpSelection == 1) {
                    ++helpIndex;
                    if (helpIndex > 4) {
                        helpIndex = 4;
                    }
                } else if (helpOpSelection == 2) {
                    closeHelp();
                }

                Input.consume();
            }

            return;
        }

        if (stage == 9) {
            // Binding form: while the confirm dialog is open (accountMenuOpen) only its answer is
            // handled.
            if (accountMenuOpen) {
                int status = Painter.pollStatus();
                if (status != 0) {
                    if (status == 1) {
                        accountMenuOpen = false;
                    }

                    return;
                }

                int nextPage;
                // On acceptance the inputs are checked here: an empty account or password opens
                // page 3, a password shorter than 6 page 5, otherwise page 12.
                if (!bindAccount.equals("") && !bindPassword.equals("")) {
                    if (bindPassword.length() < 6) {
                        nextPage = 5;
                    } else {
                        nextPage = 12;
                    }
                } else {
                    nextPage = 3;
                }

                drawPage(nextPage);
                accountMenuOpen = false;
            } else {
                name2 = Input.readText("bindingAccount");
                if (!name2.equals("")) {
                    bindAccount = name2;
                }

                name2 = Input.readText("bindingPassWord");
                if (!name2.equals("")) {
                    bindPassword = name2;
                }

                name2 = Input.readText("bindingTelNum");
                if (!name2.equals("")) {
                    bindTelNum = name2;
                }

                bindFocus = ButtonBar.getState(bindingKey);
                name2 = ButtonBar.getStateText(bindingKey, 3);
                if (name2.endsWith("2")) {
                    // Entries: 0-2 the inputs, 3 confirm (opens the dialog), 4 back to the account
                    // menu.
                    if (bindFocus == 0) {
                        Input.openInput(0, "bindingAccount", Strings.get(1366, "di_账号", (String[][]) null), bindAccount, 0, 3, 16, 0, false);
                    } else if (bindFocus == 1) {
                        Input.openInput(0, "bindingPassWord", Strings.get(1367, "di_密码", (String[][]) null), bindPassword, 0, 3, 10, 0, true);
                    } else if (bindFocus == 2) {
                        Input.openInput(0, "bindingTelNum", Strings.get(1536, "di_标题手机号码", (String[][]) null), bindTelNum, 0, 3, 11, 0, true);
                    } else if (bindFocus == 3) {
                        Painter.showConfirm(Strings.get(1478, "di_提示确定绑信", (String[][]) null), 0);
                        accountMenuOpen = true;
                    } else if (bindFocus == 4) {
                        initAccountMenu();
                    }
                }
            }

            return;
        }

        if (stage == 10) {
            // Password change form: copy new input, then act on the activated entry.
            name2 = Input.readText("alterAcc");
            if (!name2.equals("") && !name2.equals(alterAccount)) {
                alterAccount = name2;
            }

            name2 = Input.readText("originPassword");
            if (!name2.equals("") && !name2.equals(alterInput2)) {
                alterInput2 = name2;
            }

            name2 = Input.readText("newPassword");
            if (!name2.equals("") && !name2.equals(alterInput3)) {
                alterInput3 = name2;
            }

            name2 = Input.readText("surePassword");
            if (!name2.equals("") && !name2.equals(alterInput4)) {
                alterInput4 = name2;
            }

            alterFocus = ButtonBar.getState(alterPwKey);
            name2 = ButtonBar.getStateText(alterPwKey, 3);
            if (name2.endsWith("2")) {
                if (alterFocus == 0) {
                    Input.openInput(0, "alterAcc", Strings.get(1537, "di_标题输入账号", (String[][]) null), alterAccount, 0, 3, 16, 0, false);
                } else if (alterFocus == 1) {
                    Input.openInput(0, "originPassword", Strings.get(1538, "di_标题原密码", (String[][]) null), alterInput2, 0, 6, 12, 0, false);
                } else if (alterFocus == 2) {
                    Input.openInput(0, "newPassword", Strings.get(1539, "di_标题新密码", (String[][]) null), alterInput3, 0, 6, 12, 0, false);
                } else if (alterFocus == 3) {
                    Input.openInput(0, "surePassword", Strings.get(1540, "di_标题确认密码", (String[][]) null), alterInput4, 0, 6, 12, 0, false);
                } else if (alterFocus == 4) {
                    // Checks run in order and stop at the first failure: every field filled,
                    // repeat equal to the new password, at least 6 characters, both passing
                    // ScreenUtil.isValidText.
                    if (alterAccount.equals("")) {
                        Painter.showAlert(Strings.get(1537, "di_标题输入账号", (String[][]) null));
                    } else if (alterInput2.equals("")) {
                        Painter.showAlert(Strings.get(1538, "di_标题原密码", (String[][]) null));
                    } else if (alterInput3.equals("")) {
                        Painter.showAlert(Strings.get(1539, "di_标题新密码", (String[][]) null));
                    } else if (alterInput4.equals("")) {
                        Painter.showAlert(Strings.get(1479, "di_提示二次密码", (String[][]) null));
                    } else if (!alterInput4.equals(alterInput3)) {
                        Painter.showAlert(Strings.get(1480, "di_提示密码不符", (String[][]) null));
                    } else if (alterInput4.length() < 6) {
                        Painter.showAlert(Strings.get(1481, "di_提示新密6位", (String[][]) null));
                    } else if (!ScreenUtil.isValidText(alterInput4) || !ScreenUtil.isValidText(alterInput3)) {
                        Painter.showAlert(Strings.get(1621, "di_提示密码12位", (String[][]) null));
                    } else {
                        String userName = alterAccount;
                        String oldPassword = alterInput2;
                        String newPassword = alterInput3;
                        String repeatPassword = alterInput4;
                        // Username and old password go through ScreenUtil.encode;
                        // onPasswordChanged handles the reply.
                        RequestQueue.enqueue(2, new StringBuffer().append("system/user/password.action?username=").append(ScreenUtil.encode(userName)).append("&oldPassword=").append(ScreenUtil.encode(oldPassword)).append("&newPassword=").append(newPassword).append("&repeatPassword=").append(repeatPassword).toString());
                        Painter.showToast(Strings.get(1455, "di_联网修改密码", (String[][]) null));
                    }
                } else if (alterFocus == 5) {
                    initAccountMenu();
                }
            }

            return;
        }

        if (stage == 11) {
            // Real-name form: the same pattern with account, password, name and id number.
            name2 = Input.readText("accountStr");
            if (!name2.equals("") && !name2.equals(accountEmail)) {
                accountEmail = name2;
            }

            name2 = Input.readText("passwordStr");
            if (!name2.equals("") && !name2.equals(passwordStr)) {
                passwordStr = name2;
            }

            name2 = Input.readText("realnameStr");
            if (!name2.equals("") && !name2.equals(realName)) {
                realName = name2;
            }

            name2 = Input.readText("idnumStr");
            if (!name2.equals("") && !name2.equals(idCard)) {
                idCard = name2;
            }

            alterState = ButtonBar.getState(realnamePwKey);
            name2 = ButtonBar.getStateText(realnamePwKey, 3);
            if (name2.endsWith("2")) {
                if (alterState == 0) {
                    Input.openInput(0, "accountStr", Strings.get(1366, "di_账号", (String[][]) null), accountEmail, 0, 3, 16, 0, false);
                } else if (alterState == 1) {
                    Input.openInput(0, "passwordStr", Strings.get(1367, "di_密码", (String[][]) null), passwordStr, 0, 3, 16, 0, false);
                } else if (alterState == 2) {
                    Input.openInput(0, "realnameStr", Strings.get(2307, "di_真实的姓名", (String[][]) null), realName, 0, 3, 8, 0, false);
                } else if (alterState == 3) {
                    Input.openInput(0, "idnumStr", Strings.get(2308, "di_身份证号", (String[][]) null), idCard, 0, 6, 25, 0, false);
                } else if (alterState == 4) {
                    // All four fields must be filled and account and password pass isValidText;
                    // the name must contain no alphanumeric characters and have 2 to 14 of them,
                    // and the id must pass isValidIdCard.
                    if (!accountEmail.equals("") && !passwordStr.equals("") && !realName.equals("") && !idCard.equals("")) {
                        if (ScreenUtil.isValidText(accountEmail) && ScreenUtil.isValidText(passwordStr)) {
                            if (realName.equals("")) {
                                Painter.showAlert(Strings.get(2320, "di_姓名不空", (String[][]) null));
                            } else if (idCard.equals("")) {
                                Painter.showAlert(Strings.get(2321, "di_身份证不空", (String[][]) null));
                            } else if (!isPlainText(realName)) {
                                Painter.showAlert(Strings.get(2322, "di_真实姓名为中文", (String[][]) null));
                            } else if (realName.length() >= 2 && realName.length() < 15) {
                                if (!isValidIdCard(idCard)) {
                                    Painter.showAlert(Strings.get(2312, "di_身份证错误", (String[][]) null));
                                } else {
                                    // Valid data move to stage 13, which waits for the
                                    // confirmation; alreadyVerified routes the coming login reply
                                    // to the verification branch.
                                    alreadyVerified = true;
                                    stage = 13;
                                    Painter.showConfirm(Strings.get(2324, "re_确认注册信息", new String[][]{{"姓名", realName}, {"身份证", idCard}}), 0);
                                    Painter.setBusy(false);
                                    setSelectedIndex(0);
                                }
                            } else {
                                Painter.showAlert("姓名输入错误");
                            }
                        } else {
                            Painter.showAlert("请检查输入的账号或密码是否正确");
                        }
                    } else {
                        Painter.showAlert(Strings.get(2315, "di_必填不空", (String[][]) null));
                    }
                } else if (alterState == 5) {
                    initAccountMenu();
                }
            }

            return;
        }

        if (stage == 62) {
            // Confirmation of a registration with extra data: 0 sends it, 1 goes back to the form.
            int status = Painter.pollStatus();
            if (status != 0) {
                if (status == 1) {
                    stage = 4;
                }

                return;
            }

            // The fourth and fifth arguments carry the name and the id number (see
            // sendRegisterRequest).
            sendRegisterRequest(defaultAccountValues[0], defaultAccountValues[1], defaultAccountValues[2], realName2, idNum, 0);
            Painter.showToast(new StringBuffer().append(Strings.get(1375, "di_注册中", (String[][]) null)).append("...\n").append(Strings.get(1366, "di_账号", (String[][]) null)).append(":").append(defaultAccountValues[0]).append("\n").append(Strings.get(1367, "di_密码", (String[][]) null)).append(":").append(defaultAccountValues[1]).toString());
            Painter.setTimeout((ChannelInfo.backupUrls.length + 1) * 30000);
            stage = 4;
            return;
        }

        if (stage == 13) {
            // Confirmed real-name data: an area-list login with the entered account checks the
            // credentials, and handleLoginResponse then requests the verification.
            int status = Painter.pollStatus();
            if (status != 0) {
                if (status == 1) {
                    alreadyVerified = false;
                    stage = 11;
                }

                return;
            }

            startLoginRequest(accountEmail, passwordStr, "");
            stage = 11;
            Painter.showToast(Strings.get(2316, "di_联网实名认证", (String[][]) null));
            return;
        }

        if (stage == 28) {
            processLogin();
            return;
        }

        if (stage == 34) {
            // Account lookup form: an account field and a send entry behind a confirmation; the
            // dialog's answer only closes it here.
            if (accountMenuOpen) {
                int status = Painter.pollStatus();
                if (status == 0) {
                    accountMenuOpen = false;
                } else if (status == 1) {
                    accountMenuOpen = false;
                }
            } else {
                name2 = Input.readText("findAccount");
                if (!name2.equals("")) {
                    accountMenuTitle = name2;
                }

                bindFocus = ButtonBar.getState(bindingKey);
                name2 = ButtonBar.getStateText(bindingKey, 3);
                if (name2.endsWith("2")) {
                    if (bindFocus == 0) {
                        Input.openInput(0, "findAccount", Strings.get(1366, "di_账号", (String[][]) null), accountMenuTitle, 0, 3, 10, 0, false);
                    } else if (bindFocus == 1) {
                        if (accountMenuTitle.equals("")) {
                            Painter.showAlert(Strings.get(1476, "di_提示账号不空", (String[][]) null));
                        } else {
                            accountMenuOpen = true;
                            name2 = Strings.get(1477, "re_提示发送绑信", new String[][]{{"账号", accountMenuTitle}});
                            Painter.showConfirm(name2, 0);
                        }
                    } else if (bindFocus == 2) {
                        initAccountMenu();
                    }
                }
            }

            return;
        }

        if (stage == 36) {
            // updateGameSettings returns 0 or more once the screen closes.
            if (updateGameSettings() >= 0) {
                stage = getSelectedIndex();
            }

            return;
        }

        if (stage == 40) {
            updateNetworkResources();
            return;
        }

        if (stage == 38) {
            // Options menu: with the quit dialog open, 0 quits to game state 0 with splash mode 1,
            // 1 cancels.
            if (dialogOpen) {
                int status = Painter.pollStatus();
                if (status != 0) {
                    if (status == 1) {
                        dialogOpen = false;
                    }

                    return;
                }

                GameStateMachine.setState(0);
                SplashScreen.setMode(1);
            } else {
                String optionKey = "gameoption";
                // Entries are matched by their widget key in the state text, so their order on
                // screen does not matter.
                name2 = ButtonBar.getStateText("gameoption", 3);
                if (name2.endsWith("2")) {
                    ButtonBar.getState(optionKey);
                    if (name2.indexOf("gp_set") >= 0) {
                        // Sub-screens opened from here return to stage 38.
                        setSelectedIndex(38);
                        initGameSettings();
                    } else if (name2.indexOf("gp_manage") >= 0) {
                        setSelectedIndex(38);
                        initAccountMenu();
                    } else if (name2.indexOf("gp_help") >= 0) {
                        setSelectedIndex(38);
                        stage = 20;
                        AlertScreen.show(mapHelpText);
                    } else if (name2.indexOf("gp_net") >= 0) {
                        // Website: some channel ids and brands get a not-open alert, and the
                        // channel-id case also moves to stage 48.
                        if (!ChannelInfo.getChannelId().startsWith("000036") && !ChannelInfo.getChannelId().startsWith("000041")) {
                            if (!PlatformInfo.getBrand().equals("tiantian") && !PlatformInfo.getBrand().startsWith("zhihuiyun") && !PlatformInfo.getModel().equals("GBL") && !PlatformInfo.getModel().equals("samsung")) {
                                Painter.showConfirm(Strings.get(1469, "di_提示前往官网", (String[][]) null), 0);
                                stage = 48;
                                setSelectedIndex(38);
                                return;
                            }

                            Painter.showAlert(Strings.get(68, "di_提示未开放", (String[][]) null));
                        } else {
                            Painter.showAlert(Strings.get(68, "di_提示未开放", (String[][]) null));
                            stage = 48;
                            setSelectedIndex(38);
                        }
                    } else if (name2.indexOf("gp_BBS") >= 0) {
                        // Forum entry: opens a web page chosen by brand and model.
                        if (PlatformInfo.getBrand().startsWith("txdt") && PlatformInfo.getModel().equals("txdtSG")) {
                            ScreenUtil.openUrl("http://bbs.g.qq.com/forum.php?mod=forumdisplay&fid=153&sid=ARCV5kk3gUn30-U9MPo73IzD");
                        } else if (PlatformInfo.getBrand().startsWith("txdt") && PlatformInfo.getModel().equals("txdt01")) {
                            ScreenUtil.openUrl("http://bbs.g.qq.com/forum.php?mod=forumdisplay&fid=91");
                        } else if (PlatformInfo.getBrand().equals("txdt")) {
                            ScreenUtil.openUrl("http://bbs.g.qq.com/");
                        } else {
                            ScreenUtil.openUrl("http://bbs.g.qq.com/forum.php?mod=forumdisplay&fid=91");
                        }
                    } else if (name2.indexOf("gp_about") >= 0) {
                        // About text: a name from the string table plus the licence lines, with
                        // variants by brand; busy replaces it entirely.
                        String licenceText = "\n科技与数字[2013]63号\n文网游备字[2012]M-SLG005号";
                        name2 = Strings.get(1407, "di_gamebox", (String[][]) null);
                        String aboutText;
                        if (!PlatformInfo.getBrand().startsWith("Xrenren") && !PlatformInfo.getBrand().startsWith("g139")) {
                            if (PlatformInfo.getBrand().startsWith("Nine")) {
                                aboutText = new StringBuffer().append(name2).append(licenceText).toString();
                            } else if (PlatformInfo.getBrand().startsWith("gamebox") && PlatformInfo.getModel().startsWith("googleplay")) {
                                aboutText = "客服电话1：4000000000\n客服电话2：+86-000-0000000";
                            } else if (PlatformInfo.getBrand().startsWith("appstore91")) {
                                aboutText = new StringBuffer().append(name2).append(licenceText).toString();
                            } else if (PlatformInfo.getBrand().startsWith("aigame")) {
                                aboutText = new StringBuffer().append(name2).append(licenceText).append("\n免责声明： “本游戏的版权归示例工作室所有，游戏中的文字、图片等内容均为游戏版权所有者的个人态度或立场，中国电信对此不承担任何法律责任。”").toString();
                            } else if (PlatformInfo.getBrand().startsWith("rxbaoruan") || PlatformInfo.getBrand().startsWith("chinashouyou")) {
                                aboutText = new StringBuffer().append(name2).append(licenceText).toString();
                            } else if (PlatformInfo.getBrand().startsWith("XUCZB") || PlatformInfo.getModel().startsWith("appstoreUCZBIOS")) {
                                if (PlatformInfo.getModel().startsWith("UCDWSGIOS") || PlatformInfo.getModel().equals("ucsgzb")) {
                                    aboutText = "真实地图打造的三国世界,诸侯并起,群雄逐鹿-三国争霸\n科技与数字[2012]575号";
                                } else {
                                    aboutText = new StringBuffer().append(name2).append(licenceText).toString();
                                }
                            } else {
                                aboutText = new StringBuffer().append(name2).append(licenceText).toString();
                            }
                        } else {
                            aboutText = new StringBuffer().append(name2).append(licenceText).toString();
                        }

                        if (busy) {
                            aboutText = "客服电话1:4000000000\n客服电话2:000-0000000";
                        }

                        Painter.showAlert(aboutText);
                    } else if (name2.indexOf("gp_quit") >= 0) {
                        dialogOpen = true;
                        Painter.showConfirm(new StringBuffer().append(Strings.get(2166, "di_是退出游戏", (String[][]) null)).append("?").toString(), 0);
                    } else if (name2.indexOf("gp_return") >= 0) {
                        // Back to the cover screen (game state 2).
                        Screen2.open();
                        GameStateMachine.setState(2);
                    }
                }
            }

            return;
        }

        if (stage == 42) {
            // Agreement closed: its layout is shown again and released, back to registration.
            if (updateTreatyScroll() == 0) {
                ButtonBar.setVisible("treaty", true);
                LayoutCache.release("treaty");
                stage = 4;
            }

            return;
        }

        if (stage == 43) {
            // Extra data accepted or left: back to registration.
            if (updateRealNameInput() == 0) {
                ButtonBar.setVisible("moreMsg", true);
                LayoutCache.release("moreMsg");
                stage = 4;
            }

            return;
        }

        if (stage == 44) {
            if (AlertScreen.isDone() == 0) {
                stage = 38;
            }

            return;
        }

        if (stage == 46) {
            handleRegistration();
            return;
        }

        if (stage == 48) {
            // 0 opens the website and exits the client; 1 returns to the stored stage.
            int status = Painter.pollStatus();
            if (status != 0) {
                if (status == 1) {
                    stage = getSelectedIndex();
                }

                return;
            }

            ScreenUtil.openUrl(SplashScreen.getVisitUrl());
            ScreenUtil.exit();
            return;
        }

        if (stage == 50) {
            // Bulletin list: 0 opens the selected bulletin, 1 and 3 previous and next page, 2 a
            // page-number input, 4 back to the server list.
            int action = handleInput();
            if (action == 0) {
                // A cached body in annoDates is shown at once; otherwise it is requested and
                // onRoleInfoReceived shows it.
                int serverIndex = indexOf2(friendNames, friendNames[selectedItem]);
                if (annoDates[serverIndex] != null) {
                    stage = 52;
                    showInfo(annoDates[serverIndex]);
                } else {
                    Painter.showToast(Strings.get(53, "di_联网数据请求", (String[][]) null));
                    requestBulletinDetail(friendNames[selectedItem]);
                }
            } else if (action == 1) {
                // Page changes are refused while a list request runs; bonusB is the page shown and
                // bonusA the page count.
                if (!loading && bonusB > 1) {
                    --bonusB;
                    clearAnnouncements();
                    layoutScreen();
                }
            } else if (action == 2) {
                Input.openPageInput("compage", Strings.get(115, "di_标题输入页码", (String[][]) null), new StringBuffer().append(bonusB).append("").toString(), 0, 1, 5, 1, false);
            } else if (action == 3) {
                if (!loading && bonusB < bonusA) {
                    ++bonusB;
                    clearAnnouncements();
                    layoutScreen();
                }
            } else if (action == 4) {
                stage = 28;
            }

            return;
        }

        if (stage == 52) {
            int action = handleDetailInput();
            // 1 from handleDetailInput means the return button.
            if (action != 0 && action == 1) {
                stage = 50;
            }
            return;
        }

        if (stage == 53) {
            // Update offer: 0 requests the new client's address. 1 keeps the current client, loads
            // the server's resource pack, then checks for a resource update or returns to the
            // server list.
            int status = Painter.pollStatus();
            if (status != 0) {
                if (status == 1) {
                    Fonts.load(ChannelInfo.getRootPath(), dialogTexts[0], 5120);
                    Fonts.setSize(ClientState.cacheSizes[ClientState.getFlag(9)]);
                    if (ClientState.needsUpdateCheck()) {
                        startNetworkUpdate(0, dialogTexts[1]);
                        stage = 40;
                        return;
                    }

                    stage = 28;
                    refreshPartitions();
                    downloadFileNames = null;
                    downloadFileData = null;
                }

                return;
            }

            requestUpdateAddress();
            stage = 28;
            return;
        }

        if (stage == 54) {
            // Role list: a positive id selects that role (packet 4118, page 1), 0 goes back, a
            // negative result keeps waiting.
            long chargor = handleCharatorInput();
            if (chargor != 0L) {
                if (chargor > 0L) {
                    requestSelectCharacter(chargor);
                    drawPage(1);
                }

                return;
            }

            stage = 28;
            return;
        }

        if (stage == 55) {
            // 0 opens a web page chosen by channel and exits; 1 goes to stage 56 when opened from
            // the options menu, else to the stored stage.
            int status = Painter.pollStatus();
            if (status != 0) {
                if (status == 1) {
                    if (lastSelected == 38) {
                        stage = 56;
                        return;
                    }
                    stage = getSelectedIndex();
                }

                return;
            }

            if (ChannelInfo.getChannelId().startsWith("000037")) {
                ScreenUtil.openUrl("http://g.uc.cn");
            } else if (ChannelInfo.getChannelId().startsWith("000038")) {
                ScreenUtil.openUrl("http://9Game.CN/Url.Aspx?Id=1026");
            } else {
                ScreenUtil.openUrl("http://9Game.CN/Url.Aspx?Id=1026&Type=Go");
            }
            ScreenUtil.exit();
            return;
        }

        if (stage == 56) {
            // Stage 56 takes no input.
            return;
        }

        if (stage == 58) {
            // Server move: 0 from updateChallengeState closes it.
            if (updateChallengeState() == 0) {
                stage = 28;
            }
            return;
        }

        if (stage == 59) {
            // Binding page closed: back to the stage requestUserBind stored, and returnStage
            // defaults to the account menu next time.
            if (DialogManager.pollDialog() == 0) {
                stage = returnStage;
                returnStage = 8;
            }
            return;
        }

        if (stage == 60) {
            if (DialogManager.pollDialog() == 0) {
                stage = 8;
            }

            return;
        }

        if (stage == 61) {
            // Activation done or cancelled: drop its layout and input, back to the server list.
            if (handleActivationInput() >= 0) {
                activateRects = null;
                activateBounds = null;
                Input.clearText("activityAcc");
                stage = 28;
            }
        }
    }

   /**
    * Starts a passport login with the form's account and password; when inputEnabled is set, both
    * must be non-empty and pass Platform.isValidInput first.
    */
   public static void submitAccountLogin() {
      boolean valid;
      // valid starts as !inputEnabled, so the checks below run only when input checking is on.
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
         // The wait allows 30 seconds per backup URL plus one, like the other login waits.
         Dialogs.setTimeout((ChannelInfo.backupUrls.length + 1) * 30000);
         startLoginRequest(account, password, sessionId);
         ScreenUtil.log("发起通行证登录：name=" + account + "; pwd=***" + "; sessionid = " + sessionId);
      }
   }

   /**
    * Handles the game server's reply to the passport login: a result code, the server time, then
    * data that depend on the code.
    */
   public static void onAccountLoginResponse(byte[] data) {
      String key = "accountLogin";
      Packet.load(data, key);
      byte code = Packet.readByte(key);
      long serverTime = Packet.readLong(key);
      Dialogs.setModal(false);
      // Code -1 goes to the connection error handler.
      if (code == mode) {
         Connection.handleError(-2);
      } else if (code == 0) {
         Net.send((short)4100, loadGameLoginData());
         AccountStore.save(account, rememberPassword ? password : "", selectedServer, rememberPassword);
      } else if (code == packetTypeD) {
         dialogOpen = false;
         AccountStore.save(account, rememberPassword ? password : "", selectedServer, rememberPassword);
         GameStateMachine.syncServerTime(serverTime);
         loadCountryData(key);
         currentPage2 = -1;
         campSide = 0;
         playerName = buildPlayerName();
         helpOpSelected = helpOpCodes.length + helpOpExtraCodes.length;
         highlightIndex = RandomUtil.next(helpOpCodes.length + helpOpExtraCodes.length);
         cellHeight2 = Images.height(helpOpCodes[0], 0);
         cellWidth = Images.width(helpOpCodes[0], 0);
         iconAnimMax = Images.height(1644, 0);
         gridPadding = Images.width(1644, 0);
         iconWidth = Images.height(8120, 0) + 6;
         iconHeight = areaWidth - 30 - Images.width(8120, 0) - 2 - smallButtonWidth;
         // Five equal vertical gaps share the height left after two avatar rows, two field rows
         // and two flagOne heights: areaHeight 400, cellHeight2 60, iconWidth 30 and flagOne 10
         // give (400 - 120 - 60 - 20) / 5 = 40.
         cityColumns = (areaHeight - 2 * cellHeight2 - (iconWidth << 1) - 2 * flagOne) / 5;
         // positions (iconFrames) and sizes (iconFramesAlt) of the screen's elements
         iconFrames[0] = new short[helpOpCodes.length][2];
         iconFrames[1] = new short[helpOpExtraCodes.length][2];
         iconFramesAlt[0] = new short[helpOpCodes.length][2];
         iconFramesAlt[1] = new short[helpOpExtraCodes.length][2];
         // Columns that fit between the two arrows, capped at the avatar count: areaWidth 300,
         // arrows 20 wide and cells 60 give (300 - 40) / 60 = 4.
         if ((countryCount = (areaWidth - 2 * gridPadding) / cellWidth) > helpOpCodes.length) {
            countryCount = helpOpCodes.length;
         }

         scrollOffset2 = 0;

         int i1;
         for(i1 = 0; i1 < helpOpCodes.length; ++i1) {
            // Rows are centred on the visible columns; items beyond countryCount get positions
            // further right, and drawCountryMap draws only countryCount columns, at the first
            // positions.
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

         // Left arrow just before the first column, right arrow after the last visible one, both
         // centred over the two rows.
         gridX = iconFrames[0][0][0] - gridPadding;
         gridXAlt = iconFrames[0][countryCount - 1][0] + cellWidth;
         gridY = iconFrames[0][0][1] + ((iconFrames[1][0][1] + cellHeight2) - iconFrames[0][0][1] - iconAnimMax) / 2;
         iconFrames[2] = new short[1][2];
         iconFramesAlt[2] = new short[1][2];
         // Name row: field at the left margin, random button right of it; the city row repeats
         // this one gap and one row lower.
         iconFrames[2][0][0] = (short)(panelX + 15);
         iconFrames[2][0][1] = (short)(panelY + 2 * cityColumns + 2 * cellHeight2);
         iconFramesAlt[2][0][0] = (short)(iconHeight + Images.width(8120, 0));
         iconFramesAlt[2][0][1] = (short)iconWidth;
         iconFrames[3] = new short[1][2];
         iconFramesAlt[3] = new short[1][2];
         iconFrames[3][0][0] = (short)(iconFrames[2][0][0] + iconHeight + Images.width(8120, 0));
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

         // Confirm and back buttons, half the area wide and centred, stacked one flagOne apart.
         for(i1 = 0; i1 < 2; ++i1) {
            iconFrames[i1 + 6] = new short[1][2];
            iconFramesAlt[i1 + 6] = new short[1][2];
            iconFrames[i1 + 6][0][0] = (short)(panelX + (areaWidth - halfAreaWidth) / 2);
            iconFrames[i1 + 6][0][1] = (short)(panelY + 4 * cityColumns + 2 * cellHeight2 + (iconWidth << 1) + i1 * flagOne);
            iconFramesAlt[i1 + 6][0][0] = (short)halfAreaWidth;
            iconFramesAlt[i1 + 6][0][1] = (short)flagOne;
         }

         // A random country of the current group is preselected.
         cityIndex = RandomUtil.next(countryNames[countryId].length);
         int nextStage = 30;
         stage = 30;
         hasCityPool = false;
      } else if (code == packetTypeE) {
         AccountStore.save(account, rememberPassword ? password : "", selectedServer, rememberPassword);
         GameStateMachine.syncServerTime(serverTime);
         loadCountryData(key);
         currentPage2 = -1;
         openCountryList();
         hasCityPool = true;
      } else if (code == packetTypeF) {
         // 3 and 4 open pages 8 and 9; 6 shows the server's message modally; 8 opens the
         // activation-code screen.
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

      // The packet is released on every path.
      Packet.release(key);
   }

   /**
    * Reads the game-login reply; only two zero bytes count as success, and any other reply changes
    * nothing here.
    */
   public static void onGameLoginResponse(byte[] data) {
      String key = "gameLogin";
      Packet.load(data, key);
      byte code;
      if ((code = Packet.readByte(key)) == 0 && Packet.readByte(key) == 0) {
         // Game script mode 1 skips saving the login.
         if (GameScriptManager.getMode() != 1) {
            AccountStore.save(account, rememberPassword ? password : "", selectedServer, rememberPassword);
         }

         GameState.reset();
         Connection.setRoleId(Packet.readLong(key));
         Role.read(key);
         drawPage(1);
         Notices.clear();
         // The next update call sees this flag and calls enterGame.
         gameLoginDone = true;
         Input.clear();
      }

      Packet.release(key);
   }

   /**
    * Returns the flag and clears it, so each successful game login enters the game once.
    */
   public static boolean consumeLoginPending() {
      boolean wasDone = gameLoginDone;
      gameLoginDone = false;
      return wasDone;
   }

   /**
    * Shows page 36, places the player at the role's home and starts the game state, then centres
    * the map on the first city.
    */
   public static void enterGame() {
      Input.clear();
      drawPage(36);
      GameState.setLocation(Role.homeX(), Role.homeY());
      GameState.start();
      // the saved chat style goes to the server once the state is past the login's (setReceiveStyle acts only then)
      ChatPanel.setReceiveStyle(GameScriptManager.getFlag(7));
      centerCamera();
   }

   /**
    * Focuses the map on the first city (tile coordinates times 64), or on 1120/1120 when there are
    * no cities. It then scrolls so that point sits in the middle of the screen less 128 by 64
    * pixels, not past the top-left corner: x 640 on a 480-wide screen gives left = 640 - (480 -
    * 128) / 2 = 464.
    */
   public static void centerCamera() {
      int count = Cities.count();
      int x = 1120;
      int y = 1120;
      if (count > 0) {
         long id;
         x = Cities.tileX(id = Cities.ids()[0]) << 6;
         y = Cities.tileY(id) << 6;
      }

      MapView.focus(x, y);
      int left = x - (ScreenUtil.getScreenWidth() - 128) / 2;
      int top = y - (ScreenUtil.getScreenHeight() - 64) / 2;
      if (left < 0) {
         left = 0;
      }

      if (top < 0) {
         top = 0;
      }

      MapView.scrollTo(left, top);
   }

    /**
     * Builds the game-login packet body: a single long -1.
     */
    private static byte[] loadGameLoginData() {
        Object placeholder = null;
        String key = "gameLogin";
        Packet.create("gameLogin");
        Packet.writeLong(key, -1L);
        byte[] data = Packet.toBytes(key);
        Packet.close(key);
        return data;
    }

   /**
    * Lays out the registration form (stage 4), first asking the server whether real-name data are
    * required (request 30).
    */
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
      // Fixed height in use: four rows, the bottom row, three text lines and one flagOne;
      // rowHeight is set here as a side effect.
      int totalHeight = ((rowHeight = TextRenderer.lineHeight() + 6) << 2) + bottomOffset + (fontHeight + 2) * 3 + flagOne;
      // What remains is split into eight equal gaps: areaHeight 400 and totalHeight 200 give (400
      // - 200 - 20) / 8 = 22.
      agreeButtonWidth = (areaHeight - totalHeight - 20) / 8;
      int labelX = panelX + 15;
      int labelY = panelY + agreeButtonWidth + 10;
      fieldAreaHeight = areaWidth - 30 - (bufferLength + 2) - (bufferOffset + 2);
      ButtonList.create(registListKey, true);
      ButtonList.reset(registListKey);
      Object placeholder = null;

      // three input rows
      for(int row = 0; row < 3; ++row) {
         String id;
         // Each row is one gap below the last; keys registCmd0-2 are the fields onTick numbers
         // 0-2.
         Widgets.createField(id = registCmdKey + row, fieldAreaHeight, rowHeight);
         ButtonList.add(registListKey, id, labelX + bufferLength + 2, labelY);
         labelY += rowHeight + agreeButtonWidth;
      }

      int textWidth = TextRenderer.width(agreementTitle);
      // Agreement title and agree box are centred together on one row, as entries 3 and 4.
      int centerX = (ScreenUtil.getScreenWidth() - textWidth - fieldWidth - 14) / 2;
      String id;
      Widgets.createField(id = registCmdKey + 3, textWidth + 2, bottomOffset);
      ButtonList.add(registListKey, id, centerX, labelY);
      String id2;
      Widgets.createField(id2 = registCmdKey + 4, fieldWidth + 2, bottomOffset);
      ButtonList.add(registListKey, id2, centerX + 2 + textWidth + 10, labelY);
      buttonWidth2 = (areaWidth - 30) / 2;
      // Most channels get two centred buttons, stacked; the listed channel prefixes get a third,
      // with the first two side by side at the bottom.
      if (!AppInfo.channelName().startsWith("gamebox") && !AppInfo.channelName().startsWith("g139") && !AppInfo.channelName().startsWith("king9") && !AppInfo.channelName().startsWith("king7")) {
         Widgets.createButton(registCmdKey + 5, 1, bindCodes[0], bindCodes[0], null, buttonWidth2);
         ButtonList.add(registListKey, registCmdKey + 5, labelX + (areaWidth - 30 - buttonWidth2) / 2, panelY + areaHeight - 4 - (agreeButtonWidth << 1) - 2 * flagOne);
         Widgets.createButton(registCmdKey + 6, 1, bindCodes[1], bindCodes[1], null, buttonWidth2);
         ButtonList.add(registListKey, registCmdKey + 6, labelX + (areaWidth - 30 - buttonWidth2) / 2, panelY + areaHeight - agreeButtonWidth - flagOne);
      } else {
         // these channels get a third button
         Widgets.createButton(registCmdKey + 5, 1, bindCodes[0], bindCodes[0], null, buttonWidth2);
         ButtonList.add(registListKey, registCmdKey + 5, labelX, panelY + areaHeight - agreeButtonWidth - flagOne);
         Widgets.createButton(registCmdKey + 6, 1, bindCodes[1], bindCodes[1], null, buttonWidth2);
         ButtonList.add(registListKey, registCmdKey + 6, labelX + areaWidth - 30 - buttonWidth2, panelY + areaHeight - agreeButtonWidth - flagOne);
         Widgets.createButton(registCmdKey + 7, 1, bindCodes[2], bindCodes[2], null, buttonWidth2);
         ButtonList.add(registListKey, registCmdKey + 7, labelX + (areaWidth - 30 - buttonWidth2) / 2, panelY + areaHeight - 4 - (agreeButtonWidth << 1) - 2 * flagOne);
      }

   }

   /**
    * Checks the registration inputs and stops at the first failure: all filled, password of at
    * least 6, valid characters, equal repeat, agreement ticked, and extra data when extraInfo is
    * "1". It then runs the network page first, asks for confirmation of the extra data, or sends
    * at once.
    */
   private static void submitRegistration() {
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
               sendRegisterRequest(defaultAccountValues[0], defaultAccountValues[1], defaultAccountValues[2], "", "", 0);
               Dialogs.showProgress(Texts.get(1375, "di_注册中", (String[][])null) + "...\n" + Texts.get(1366, "di_账号", (String[][])null) + ":" + defaultAccountValues[0] + "\n" + Texts.get(1367, "di_密码", (String[][])null) + ":" + defaultAccountValues[1]);
               Dialogs.setTimeout((ChannelInfo.backupUrls.length + 1) * 30000);
            }
         } else {
            Dialogs.showMessage(Texts.get(1471, "di_提示账密不符", (String[][])null));
         }
      } else {
         Dialogs.showMessage(Texts.get(1470, "di_提示账密不空", (String[][])null));
      }

   }

   /**
    * Handles the game server's registration reply: 0 adopts the typed account, saves it and reads
    * the country groups; other codes open error pages.
    */
   public static void onRegisterResponse(byte[] data) {
      String key = "reg";
      Packet.load(data, key);
      byte code;
      if ((code = Packet.readByte(key)) == 0) {
         drawPage(2);
         loadCountryData(key);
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

   /**
    * Opens the paged text screen for the given pages with up, down and return buttons.
    */
   public static void showTreatyScreen(String[] pages) {
      tabTitles = pages;
      String key = "treaty";
      String[] names = new String[]{"treaty_up", "treaty_down", "treaty_return"};
      contentWidth = (short)(Dialogs.width - 10);
      contentHeight2 = (short)(Dialogs.contentHeight - 15 - bottomBarHeight);
      // Button width scales with the screen: 480 pixels give 40 + 20 = 60.
      int btnW = 40 + 10 * ScreenUtil.getScreenWidth() / 240;
      int gap = (Dialogs.width - btnW * 4 - 10) / 3;
      ButtonList.create(key, true);
      Widgets.createButton(names[0], 8, 2612, 2612, "", btnW);
      Widgets.createButton(names[1], 8, 2617, 2617, "", btnW);
      Widgets.createButton(names[2], 8, 2547, 2547, "", btnW);
      // Buttons are placed only when reset reports 0.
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

   /**
    * Recreates the scroll area for one page and sizes it to the text's wrapped height at
    * contentWidth - 15.
    */
   private static void loadTreatyPage(String text) {
      String key = "treaty";
      ScrollArea.create("treaty");
      ScrollArea.setBounds(key, new short[]{(short)(Dialogs.left + 10), (short)(Dialogs.contentTop + 10), (short)(contentWidth - 10), (short)(contentHeight2 - 10)});
      int textHeight = Dialogs.measureTextHeight(text, contentWidth - 15);
      ScrollArea.setContentSize(key, contentWidth - 15, textHeight);
   }

   /**
    * One frame of the agreement screen; returns 0 when it should close, -1 otherwise.
    */
   public static int updateTreatyScroll() {
      String key = "treaty";
      int state;
      // Focus passes to the buttons when the text reports 2 or its scroll position (state[3])
      // reaches the end (state[7]).
      if ((state = ScrollArea.update("treaty", pendingTab == 0 ? 3 : 2)) == 2 || ScrollArea.state(key)[3] >= ScrollArea.state(key)[7]) {
         pendingTab = 1;
         if (state == 2) {
            Input.clear();
         }
      }

      byte dir = ButtonList.selectedIndex(key);
      // Key 1 on the first button gives focus back to the text.
      if (pendingTab == 1 && dir == 0 && Input.isPressed(1)) {
         pendingTab = 0;
         Input.clear();
      }

      if (Input.isPressed(262144)) {
         Dialogs.onSoftKey();
         ButtonList.select(key, ButtonList.size(key) - 1);
         Input.clear();
      }

      String tabState;
      if ((tabState = ButtonList.update(key, pendingTab == 1 ? 3 : 2)).endsWith("2")) {
         // dir is the button focused before this update: 0 previous page, 1 next page, 2 return.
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
            tabTitles = null;
            return 0;
         }
      }

      return -1;
   }

   /**
    * Draws the agreement frame, the buttons, the page indicator and the scrolled text of the
    * current page.
    */
   public static void drawTreatyScreen(short color) {
      Dialogs.drawTitleBar(Dialogs.left, Dialogs.top, 9, Dialogs.width, color, false);
      Dialogs.drawFrame(4, Dialogs.left, Dialogs.top + Dialogs.frameHeight(9), Dialogs.width, Dialogs.height - Dialogs.frameHeight(9));
      Dialogs.drawFrame(5, Dialogs.left + 5, Dialogs.contentTop + 5, contentWidth, contentHeight2);
      String key = "treaty";
      ButtonList.draw("treaty", pendingTab == 1, true);
      int titleY = Dialogs.top + Dialogs.height - 5 - Dialogs.frameHeight(8) + (Dialogs.frameHeight(8) - Images.height(1671, 0)) / 2;
      int centerX = ScreenUtil.getScreenWidth() / 2;
      // page indicator "current / total"
      int leftW = Dialogs.drawNumber(1, (short)(selectedTab + 1), -1, centerX, titleY, true);
      int midW = Dialogs.drawSymbol(11, 1, centerX + leftW, titleY);
      Dialogs.drawNumber(1, (short)tabTitles.length, -1, centerX + leftW + midW, titleY, true);
      int baseX = Dialogs.left + 10;
      int baseY = Dialogs.contentTop + 10;
      ScrollArea.drawBar(key, baseX + contentWidth - 15, baseY, contentHeight2 - 10);
      // state[5] is the scroll offset; the text starts that far above the top of the view and is
      // clipped to it.
      short lineH = ScrollArea.state(key)[5];
      TextRenderer.setColor(8321219);
      TextRenderer.drawText(tabTitles[selectedTab], baseX, baseY - lineH, baseX, baseY, contentWidth - 15, contentHeight2 - 10);
   }

    /**
     * One frame of the extra-data form. Returns 0 when the data are valid and confirmed, or when
     * the form is left (clearing them); -1 otherwise.
     */
    private static int updateRealNameInput() {
        String realname;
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

        // Key 1 on the first button hands focus back to the fields.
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
      // Second static block. Its values replace those of the first block and of the inline
      // initializers above it, and it assigns the final fields bottomBarHeight and bindCodes.
      screenWidth = ScreenUtil.getScreenWidth();
      screenHeight = ScreenUtil.getScreenHeight();
      flagOne = Dialogs.frameHeight(1);
      flagTwo = Dialogs.frameHeight(2);
      // padding is already set by the first block, so this keeps 40 + 2 * padding.
      smallButtonWidth = 40 + 2 * LoginScreen.padding;
      smallButtonHeight = Dialogs.frameHeight(8);
      bottomBarHeight = Dialogs.frameHeight(8);
      fontHeight = TextRenderer.lineHeight();
      account = "";
      password = "";
      sessionId = "";
      rememberPassword = true;
      busy = false;
      inputEnabled = true;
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
      agreeChecked = true;
      modeOne = 1;
      modeTwo = 2;
      modeNeg = -100;
      // Rebuilt with the Texts table; kingdomLabel comes from the first block.
      agreementText = new String[]{Texts.get(1543, "re_说明用户协议", new String[][]{{"游戏名", new StringBuffer().append(LoginScreen.kingdomLabel).append("").toString()}})};
      selectedTab = 0;
      realName2 = "";
      idNum = "";
      // startClient may replace this at run time.
      titleImageId = 1622;
   }

    /**
     * Stage 46, after a successful registration: log in with the new account or go back to the
     * login form.
     */
    private static void handleRegistration() {
        String registKey = "registsuc";
        int registState;
        if ((registState = ProgressBarRegistry.handleInput("registsuc", pendingTab == 0 ? 3 : 2)) == 2 || ProgressBarRegistry.getState(registKey)[3] >= ProgressBarRegistry.getState(registKey)[7]) {
            pendingTab = 1;
            if (registState == 2) {
                Input.consume();
            }
        }
        byte registValue = ChatModule.getSelected(registKey);
        if (pendingTab == 1 && registValue == 0 && Input.isKeyPressed(1)) {
            pendingTab = 0;
            Input.consume();
        }
        // Soft keys jump to the last (return) or the first (login) button.
        if (Input.isKeyPressed(262144)) {
            pendingTab = 1;
            Painter.playClickSound();
            ChatModule.select(registKey, ChatModule.getButtonCount(registKey) - 1);
            Input.consume();
        } else if (Input.isKeyPressed(131072)) {
            pendingTab = 1;
            Painter.playClickSound();
            ChatModule.select(registKey, 0);
            Input.consume();
        }
        String registAction;
        if ((registAction = ChatModule.update(registKey, pendingTab == 1 ? 3 : 2)).endsWith("2")) {
            // registValue is the focused button: 0 logs in (through network page 38 when the mode
            // is 0); 1 drops the panel and returns to stage 0.
            if (registValue == 0) {
                if (BinaryStore.getMode() == 0) {
                    LoginScreen.drawPage(38);
                } else {
                    LoginScreen.submitAccountLogin();
                }
                return;
            }
            if (registValue == 1) {
                ProgressBarRegistry.unregister(registKey);
                ChatModule.reset(registKey, true);
                stage = 0;
            }
        }
    }

    /**
     * Opens the settings screen (stage 36): 13 rows, three buttons, and the pending selections
     * loaded from the saved flags.
     */
    public static void initGameSettings() {
        stage = 36;
        int bottomPad = Painter.getButtonHeight(8);
        int avail = Painter.contentHeight - bottomPad - 15;
        // Row height is the available height divided by 13, less 3, but at least 30: 300 pixels
        // give 300 / 13 - 3 = 20, raised to 30.
        int rowStep = avail / 13 - 3;
        if (rowStep < 30) {
            rowStep = 30;
        }
        String gamesetKey = "gameset";
        String[] buttonKeys = new String[]{"gameset_sure", "gameset_huifu", "gameset_return"};
        CityIndex.clear(gamesetKey);
        // Rows are added only when the list is newly created.
        if (CityIndex.create(gamesetKey, new short[]{(short)(Painter.contentX + 5), (short)(Painter.contentY + 5), (short)(Painter.contentWidth - 15), (short)(Painter.contentHeight - bottomPad - 15)}) == 0) {
            for (int row = 0; row < 13; ++row) {
                CityIndex.addItem(gamesetKey, rowStep);
            }
        }
        ChatModule.reset(gamesetKey, true);
        Button.create(buttonKeys[0], 8, 2570, 2570, "", 70);
        Button.create(buttonKeys[1], 8, 3775, 3775, "\u6062\u590d", 70);
        Button.create(buttonKeys[2], 8, 2547, 2547, "", 70);
        if (ChatModule.prepare(gamesetKey) == 0) {
            int rowY = Painter.frameY + Painter.frameHeight - 5 - bottomPad;
            ChatModule.addButton(gamesetKey, buttonKeys[0], Painter.contentX + 5, rowY);
            ChatModule.addButton(gamesetKey, buttonKeys[1], (LoginScreen.canvasWidth - 70) / 2, rowY);
            ChatModule.addButton(gamesetKey, buttonKeys[2], Painter.contentX + Painter.contentWidth - 5 - 70, rowY);
        }
        for (int row = 0; row < 13; ++row) {
            selections[row] = GameScriptManager.getFlag(row);
        }
        netState = 0;
    }

    /**
     * One frame of the settings screen; returns 1 after saving, 0 after leaving without saving, -1
     * while open.
     */
    public static int updateGameSettings() {
        if (netState == 0) {
            String gamesetKey = "gameset";
            int handled = 0;
            int inputState;
            if ((inputState = Painter.pollSoftKey()) == 0) {
                if (Input.isKeyPressed(131072)) {
                    Painter.playClickSound();
                    ChatModule.select(gamesetKey, 0);
                    Input.consume();
                    gamesetState = 1;
                } else if (Input.isKeyPressed(262144)) {
                    Painter.playClickSound();
                    ChatModule.select(gamesetKey, ChatModule.getButtonCount(gamesetKey) - 1);
                    Input.consume();
                    gamesetState = 1;
                }
                // Key 1, pressed or released, on the first button gives focus back to the list.
                if (gamesetState == 1 && (Input.isKeyPressed(1) || Input.isKeyReleased(1)) && ChatModule.getSelected(gamesetKey) == 0) {
                    gamesetState = 0;
                    Input.consume();
                }
                String action;
                if ((action = ChatModule.update(gamesetKey, gamesetState == 1 ? 3 : 2)).endsWith("2")) {
                    handled = 1;
                    Input.consume();
                } else if (action.endsWith("1")) {
                    gamesetState = 1;
                    return -1;
                }
                int listResult;
                if ((listResult = CityIndex.update(gamesetKey, gamesetState == 0 ? 3 : 2)) == CityIndex.getItemCount(gamesetKey) && gamesetState == 0) {
                    gamesetState = 1;
                    Input.consume();
                } else if (listResult <= -100) {
                    gamesetState = 0;
                } else if (listResult >= 10000) {
                    gamesetState = 0;
                    handled = 1;
                }
            }
            if (inputState == 2 || handled != 0) {
                if (gamesetState == 0) {
                    // cycle the selected row to its next option
                    int selected = CityIndex.getSelected(gamesetKey);
                    // Options wrap around: a row with two options at index 1 goes back to 0.
                    if (selections[selected] < LoginScreen.settingOptions[selected].length - 1) {
                        ++selections[selected];
                    } else {
                        selections[selected] = 0;
                    }
                } else if (gamesetState == 1) {
                    byte btnResult;
                    if ((btnResult = ChatModule.getSelected(gamesetKey)) == 0) {
                        // Setting 1 controls audio: when its value changes, 1 disables and 0
                        // enables it, before all 13 flags are saved.
                        if (GameScriptManager.getFlag(1) != selections[1]) {
                            if (selections[1] == 1) {
                                Audio.disable();
                            } else {
                                Audio.enable();
                            }
                        }
                        for (int row = 0; row < 13; ++row) {
                            GameScriptManager.setFlag(row, selections[row]);
                        }
                        GameScriptManager.saveInfo();
                        ChatModule.reset(gamesetKey, true);
                        return 1;
                    }
                    // Button 1 restores: a dialog explains, and netState 1 handles its answer.
                    if (btnResult == 1) {
                        DialogManager.show(I18n.translate(1545, "di_\u8bf4\u660e\u8d44\u6e90\u66f4\u65b0", null), (short)-1, null, 1);
                        ChatModule.select("illu", 1);
                        netState = 1;
                    } else if (btnResult == 2) {
                        ChatModule.reset(gamesetKey, true);
                        return 0;
                    }
                }
            }
            return -1;
        }
        if (netState == 1) {
            int dialogState;
            // Answer 1 clears the cached records, refreshes and shows a second dialog; answer 0
            // returns to the list.
            if ((dialogState = DialogManager.update()) == 1) {
                GameScriptManager.clearCachedRecords();
                ScreenUtil.refresh();
                DialogManager.show(I18n.translate(1544, "di_\u8bf4\u660e\u6062\u590d\u8bbe\u7f6e", null), (short)-1, null, 1);
            } else if (dialogState == 0) {
                netState = 0;
            }
        }
        return -1;
    }

    /**
     * Draws the settings list clipped to its bounds, each row 30 pixels high, label on the left
     * and the bracketed option right-aligned; the focused row is framed.
     */
    public static void drawGameSettings() {
        if (netState == 0) {
            DialogManager.drawTitle((short)2910);
            String gamesetKey = "gameset";
            ChatModule.draw("gameset", gamesetState == 1, true);
            short x = CityIndex.getBounds(gamesetKey)[0];
            short y = CityIndex.getBounds(gamesetKey)[1];
            short w = CityIndex.getBounds(gamesetKey)[2];
            short h = CityIndex.getBounds(gamesetKey)[3];
            CityIndex.drawScrollbar(gamesetKey, x + w + 2, y, h);
            short scroll = CityIndex.getBounds(gamesetKey)[4];
            int[] savedClip = ConfigLoader.getClip();
            ConfigLoader.setClip(x, y, w, h);
            for (int row = 0; row < CityIndex.getItemCount(gamesetKey); ++row) {
                int itemY;
                // Rows entirely above or below the visible part are skipped.
                if ((itemY = CityIndex.getItemY(gamesetKey, row)) + 30 - scroll <= 0 || itemY - scroll > h) continue;
                int focused = CityIndex.getSelected(gamesetKey) == row && gamesetState == 0 ? 1 : 0;
                Painter.drawFrame(5, x, y + itemY - scroll, w, 30);
                int rowTop = y - scroll + itemY;
                Painter.drawString(LoginScreen.settingLabels[row], x + 5, rowTop + (30 - LoginScreen.fontHeight) / 2, 0, focused != 0 ? 8321219 : DialogManager.textColors[2]);
                Painter.drawString(new StringBuffer().append("[").append(LoginScreen.settingOptions[row][selections[row]]).append("]").toString(), x + w - ConfigLoader.getStringWidth(new StringBuffer().append("[").append(LoginScreen.settingOptions[row][selections[row]]).append("]").toString()) - 10, rowTop + (30 - LoginScreen.fontHeight) / 2, 0, focused != 0 ? 16383799 : DialogManager.textColors[2]);
                if (focused == 0) continue;
                Painter.drawFrame(3, x - 2, y + itemY - 3 - scroll, w + 4, 36);
            }
            ConfigLoader.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
            Painter.drawTipBar(x + 2, y + h + 5, 10, w + 15, "", false);
        } else if (netState == 1) {
            DialogManager.draw();
        }
    }

    /**
     * Lays out the account menu (stage 8). Which of the five entries appear depends on the
     * channel, but each keeps the y of its index, so a skipped entry leaves its slot empty.
     */
    private static void initAccountMenu() {
        stage = 8;
        accountMenuIndex = (short)(LoginScreen.screenWidth / 2);
        int bottomGap = Painter.getButtonHeight(0);
        int gap = Painter.getButtonHeight(1);
        // The first entry starts a third of the way into the space left above three rows:
        // screenHeight 480 and rows 40 give (480 - 150) / 3 = 110.
        int startY = (LoginScreen.screenHeight - (gap + 10) * (LoginScreen.accountButtonIds.length - 2)) / 3;
        ChatModule.reset(accountMenu, true);
        ChatModule.prepare(accountMenu);
        for (int idx = 0; idx < LoginScreen.accountButtonIds.length; ++idx) {
            String btnKey = new StringBuffer().append("accCmd").append(idx).toString();
            if (!(PlatformInfo.getChannel().startsWith("gamebox") || PlatformInfo.getChannel().startsWith("g139") || PlatformInfo.getChannel().startsWith("king9") || PlatformInfo.getChannel().startsWith("king7"))) {
                // One channel code shows only entries 1 and 4; the listed channel prefixes show
                // all five; others hide entry 3.
                if (PlatformInfo.getChannelCode().equals("0001240000")) {
                    if (idx == 0 || idx == 2 || idx == 3) continue;
                    Button.create(btnKey, idx == 4 ? 1 : 0, LoginScreen.accountButtonIds[idx], LoginScreen.accountButtonIds[idx], LoginScreen.accountButtonLabels[idx], accountMenuIndex);
                    ChatModule.addButton(accountMenu, btnKey, (LoginScreen.screenWidth - accountMenuIndex) / 2, idx == 4 ? LoginScreen.screenHeight - 20 - bottomGap : startY + idx * (gap + 10));
                    continue;
                }
                if (idx == 3) continue;
                Button.create(btnKey, idx == 4 ? 1 : 0, LoginScreen.accountButtonIds[idx], LoginScreen.accountButtonIds[idx], LoginScreen.accountButtonLabels[idx], accountMenuIndex);
                ChatModule.addButton(accountMenu, btnKey, (LoginScreen.screenWidth - accountMenuIndex) / 2, idx == 4 ? LoginScreen.screenHeight - 20 - bottomGap : startY + idx * (gap + 10));
                continue;
            }
            Button.create(btnKey, idx == 4 ? 1 : 0, LoginScreen.accountButtonIds[idx], LoginScreen.accountButtonIds[idx], LoginScreen.accountButtonLabels[idx], accountMenuIndex);
            ChatModule.addButton(accountMenu, btnKey, (LoginScreen.screenWidth - accountMenuIndex) / 2, idx == 4 ? LoginScreen.screenHeight - 20 - bottomGap : startY + idx * (gap + 10));
        }
    }

    /**
     * Draws the binding form: labels, input boxes with the password masked, the explanation text
     * and, while the confirm dialog is open, a translucent cover with a busy indicator.
     */
    private static void drawBindPanel() {
        LoginScreen.drawBackground();
        ChatModule.draw(bindingKey, true, false);
        for (int i1 = 0; i1 < 3; ++i1) {
            int inputX = ChatModule.getButtonX(bindingKey, bindInputNames[i1]);
            int inputY = ChatModule.getButtonY(bindingKey, bindInputNames[i1]);
            int inputW = Button.getWidth(bindInputNames[i1]);
            int inputH = Button.getHeight(bindInputNames[i1]);
            short iconId = bindIds[i1];
            String text = "";
            if (i1 == 0) {
                text = bindAccount;
            } else if (i1 == 1) {
                text = bindPassword.equals("") ? "" : "******";
            } else if (i1 == 2) {
                text = bindTelNum;
            }
            Fonts.draw(iconId, inputX, inputY + (inputH - Fonts.getHeight(iconId, 0)) / 2, 0);
            Painter.drawInputBox(inputX + Fonts.getWidth(bindIds[2], 0) + 4, inputY, inputW, inputH, text, bindFocus == i1);
        }
        int inputX = ChatModule.getButtonX(bindingKey, bindInputNames[0]);
        int panelW = ScreenUtil.getHeight();
        int textY = ChatModule.getButtonY(bindingKey, bindInputNames[4]) + 20;
        Painter.drawTextBlock(new StringBuffer().append("\n").append(notice).toString(), inputX, textY, inputX, textY, areaWidth - 30, panelW / 2, 8708054, 19736);
        Painter.drawOutlinedString(I18n.translate(1404, "di_\u7ed1\u5b9a\u8bf4\u660e", null), inputX, textY, 16737288, 4851720, 0);
        if (accountMenuOpen) {
            ConfigLoader.fillTranslucentRect(1714690, 80, 0, 0, ScreenUtil.getWidth(), ScreenUtil.getHeight());
            Painter.drawBusyIndicator();
        }
    }

    /**
     * Lays out the password form (stage 10): four input rows from a tenth of the way down the
     * area, two buttons near the bottom; the inputs are cleared.
     */
    private static void initAlterPanel() {
        stage = 10;
        alterFocus = 0;
        LoginScreen.rowHeight = ConfigLoader.getFontHeight() + 6;
        int labelW = Fonts.getWidth(1744, 0);
        int labelX = LoginScreen.panelX + 15;
        int startY = LoginScreen.panelY + LoginScreen.areaHeight / 10;
        ChatModule.reset(alterPwKey, true);
        ChatModule.prepare(alterPwKey);
        for (int idx = 0; idx < 4; ++idx) {
            String btnKey;
            Button.createInput(btnKey = new StringBuffer().append(alterCmdKey).append(idx).toString(), areaWidth - 30 - labelW, LoginScreen.rowHeight);
            ChatModule.addButton(alterPwKey, btnKey, labelX + labelW, startY + idx * (rowGap + LoginScreen.rowHeight));
        }
        int gap = Painter.getButtonHeight(1);
        // The two buttons take the last two row slots above the bottom edge.
        int lowY = LoginScreen.screenHeight - 5 - 2 * (gap + 10);
        for (int i4 = 0; i4 < 2; ++i4) {
            int i5 = i4 + 4;
            String btnKey;
            Button.create(btnKey = new StringBuffer().append(alterCmdKey).append(i5).toString(), 1, alterIds[i5], alterIds[i5], null, accountMenuIndex);
            ChatModule.addButton(alterPwKey, btnKey, (LoginScreen.screenWidth - accountMenuIndex) / 2, lowY + i4 * (gap + 10));
        }
        alterAccount = "";
        alterInput2 = "";
        alterInput3 = "";
        alterInput4 = "";
        Input.clearTextInput();
    }

    /**
     * Draws the password form with the three password fields masked.
     */
    private static void drawAlterPanel() {
        LoginScreen.drawBackground();
        String input2Text = alterInput2.equals("") ? "" : "******";
        String input3Text = alterInput3.equals("") ? "" : "******";
        String input4Text = alterInput4.equals("") ? "" : "******";
        String[] texts = new String[]{alterAccount, input2Text, input3Text, input4Text};
        for (int i1 = 0; i1 < 4; ++i1) {
            String btnKey = new StringBuffer().append(alterCmdKey).append(i1).toString();
            int inputX = ChatModule.getButtonX(alterPwKey, btnKey);
            int inputY = ChatModule.getButtonY(alterPwKey, btnKey);
            int inputW = Button.getWidth(btnKey);
            int inputH = Button.getHeight(btnKey);
            Fonts.draw(alterIds[i1], inputX - Fonts.getWidth(alterIds[i1], 0), inputY + (inputH - Fonts.getHeight(alterIds[i1], 0)) / 2, 0);
            Painter.drawInputBox(inputX, inputY - 4, inputW, inputH, texts[i1], i1 == alterFocus);
        }
        ChatModule.draw(alterPwKey, true, true);
    }

    /**
     * Lays out the real-name form (stage 11) like the password form, with room right of each field
     * for a required mark.
     */
    private static void initRealnamePanel() {
        stage = 11;
        alterState = 0;
        LoginScreen.rowHeight = ConfigLoader.getFontHeight() + 6;
        int labelW = Fonts.getWidth(10656, 0);
        int labelX = LoginScreen.panelX + 15 + 15;
        int startY = LoginScreen.panelY + LoginScreen.areaHeight / 10;
        ChatModule.reset(realnamePwKey, true);
        ChatModule.prepare(realnamePwKey);
        for (int idx = 0; idx < 4; ++idx) {
            String btnKey;
            Button.createInput(btnKey = new StringBuffer().append(realnameCmdKey).append(idx).toString(), areaWidth - 30 - (labelW << 1), LoginScreen.rowHeight);
            ChatModule.addButton(realnamePwKey, btnKey, labelX + labelW, startY + idx * (rowGap + LoginScreen.rowHeight));
        }
        int gap = Painter.getButtonHeight(1);
        int lowY = LoginScreen.screenHeight - 5 - 2 * (gap + 10);
        for (int i4 = 0; i4 < 2; ++i4) {
            int i5 = i4 + 4;
            String btnKey;
            Button.create(btnKey = new StringBuffer().append(realnameCmdKey).append(i5).toString(), 1, alterCodes[i5], alterCodes[i5], null, accountMenuIndex);
            ChatModule.addButton(realnamePwKey, btnKey, (LoginScreen.screenWidth - accountMenuIndex) / 2, lowY + i4 * (gap + 10));
        }
        accountEmail = "";
        passwordStr = "";
        realName = "";
        idCard = "";
        Input.clearTextInput();
    }

    // true when no single character of the text is alphanumeric
    private static boolean isPlainText(String text) {
        // An empty text passes, so callers test for emptiness first.
        for (int i1 = 0; i1 < text.length(); ++i1) {
            String ch;
            if (!ScreenUtil.isAlphanumeric(ch = text.substring(i1, i1 + 1))) continue;
            return false;
        }
        return true;
    }

    // 18 characters, the first 17 numeric, with a plausible birth date at positions 6..13
    private static boolean isValidIdCard(String id) {
        if (!ScreenUtil.isAlphanumeric(id) || id.length() != 18) {
            return false;
        }
        if (!ScreenUtil.isNumeric(id.substring(0, 17))) {
            return false;
        }
        // Characters 6-13 are read as year, month and day: 19900307 gives year 1990, month 3, day
        // 7, which pass. The year must lie in 1700-2055, the month in 1-12 and the day in 1-31;
        // the last character only has to be alphanumeric.
        int year = ScreenUtil.parseInt(id.substring(6, 10));
        int month = ScreenUtil.parseInt(id.substring(10, 12));
        int day = ScreenUtil.parseInt(id.substring(12, 14));
        if (year < 1700 || year > 2055 || month <= 0 || month > 12 || day <= 0 || day > 31) {
            return false;
        }
        return true;
    }

    /**
     * Draws the real-name form with the password masked and a red required mark beside every
     * field; the first two labels sit 15 pixels further left.
     */
    private static void drawRealnamePanel() {
        LoginScreen.drawBackground();
        String[] texts = new String[]{accountEmail, passwordStr.equals("") ? "" : "******", realName, idCard};
        for (int i1 = 0; i1 < 4; ++i1) {
            String btnKey = new StringBuffer().append(realnameCmdKey).append(i1).toString();
            int inputX = ChatModule.getButtonX(realnamePwKey, btnKey);
            int inputY = ChatModule.getButtonY(realnamePwKey, btnKey);
            int inputW = Button.getWidth(btnKey);
            int inputH = Button.getHeight(btnKey);
            Fonts.draw(alterCodes[i1], inputX - Fonts.getWidth(alterCodes[i1], 0) - (i1 < 2 ? 15 : 0), inputY + (inputH - Fonts.getHeight(alterCodes[i1], 0)) / 2 - 5, 0);
            Painter.drawInputBox(inputX, inputY - 4, inputW, inputH, texts[i1], i1 == alterState);
            ConfigLoader.setColor(16711680);
            ConfigLoader.drawString("(\u5fc5\u586b)", inputX + areaWidth - 30 - (Fonts.getWidth(10656, 0) << 1) + 5, inputY, 0);
        }
        ChatModule.draw(realnamePwKey, true, true);
    }

    /**
     * Lays out the help menu: buttons spaced evenly from the top, the last one at the bottom as
     * the return button.
     */
    private static void initHelpPanel() {
        stage = 20;
        helpImageId = (short)(LoginScreen.screenWidth / 2);
        int gap0 = Painter.getButtonHeight(0);
        int gap1 = Painter.getButtonHeight(1);
        int step = (LoginScreen.areaHeight - gap0 * 7) / 7;
        ChatModule.reset(helpListKey, true);
        ChatModule.prepare(helpListKey);
        int length = bindIconIds.length;
        for (int i2 = 0; i2 < length; ++i2) {
            String btnKey;
            Button.create(btnKey = new StringBuffer().append("helpCmd").append(i2).toString(), i2 == length - 1 ? 1 : 0, bindIconIds[i2], bindIconIds[i2], null, helpImageId);
            ChatModule.addButton(helpListKey, btnKey, (LoginScreen.screenWidth - helpImageId) / 2, i2 == length - 1 ? LoginScreen.panelY + LoginScreen.areaHeight - step - gap1 : LoginScreen.panelY + (i2 + 1) * step + i2 * gap0);
        }
    }

    /**
     * Builds a random role name from a prefix and one or two further parts; campSide chooses
     * between the two surname lists.
     */
    private static String buildPlayerName() {
        Object placeholder = null;
        String[] prefixes = NameParts.getPrefixes();
        String[] surnamesA = NameParts.getSurnamesA();
        String[] surnamesB = NameParts.getSurnamesB();
        String[] suffixes = NameParts.getSuffixes();
        String[] parts = new String[3];
        parts[0] = prefixes[MathUtils.abs(NameParts.getCount((byte)1))];
        if (campSide == 0) {
            if (MathUtils.abs(2) == 0) {
                parts[1] = surnamesA[MathUtils.abs(NameParts.getCount((byte)2))];
            } else {
                parts[1] = suffixes[MathUtils.abs(NameParts.getCount((byte)4))];
            }
        } else if (campSide == 1) {
            if (MathUtils.abs(2) == 0) {
                parts[1] = surnamesB[MathUtils.abs(NameParts.getCount((byte)3))];
            } else {
                parts[1] = suffixes[MathUtils.abs(NameParts.getCount((byte)4))];
            }
        }
        // A third part is added only when MathUtils.abs(5) is 3 or less; otherwise the name has
        // two parts.
        if (MathUtils.abs(5) <= 3) {
            if (campSide == 0) {
                if (MathUtils.abs(2) == 0) {
                    parts[2] = surnamesA[MathUtils.abs(NameParts.getCount((byte)2))];
                } else {
                    parts[2] = suffixes[MathUtils.abs(NameParts.getCount((byte)4))];
                }
            } else if (campSide == 1) {
                if (MathUtils.abs(2) == 0) {
                    parts[2] = surnamesB[MathUtils.abs(NameParts.getCount((byte)3))];
                } else {
                    parts[2] = suffixes[MathUtils.abs(NameParts.getCount((byte)4))];
                }
            }
        } else {
            parts[2] = "";
        }
        String playerName = new StringBuffer().append(parts[0]).append(parts[1]).append(parts[2]).toString();
        // Resets the name input so that a previously typed name does not replace this one.
        Input.resetField("registPlayername");
        return playerName;
    }

    /**
     * Reads a result code and a message: 0 sends the game login, 1-4 open pages 19-22, negative
     * codes page 26; other positive codes show nothing.
     */
    public static void handleLoginResult(String key) {
        byte code = BinaryStore.readByte2(key);
        BinaryStore.readUtf(key);
        if (code == 0) {
            LoginScreen.currentPage2 = -1;
            GameScriptManager.isJ2meDevice();
            NetSender.send((short)4100, LoginScreen.loadGameLoginData());
            LoginScreen.drawPage(1);
        } else if (code == 1) {
            LoginScreen.drawPage(19);
        } else if (code == 2) {
            LoginScreen.drawPage(20);
        } else if (code == 3) {
            LoginScreen.drawPage(21);
        } else if (code == 4) {
            LoginScreen.drawPage(22);
        } else if (code < 0) {
            LoginScreen.drawPage(26);
        }
        BinaryStore.closeReader(key);
    }

    /**
     * Role-creation reply: 0 opens page 18, whose dismissal in onTick sends the game login; 1-3
     * open pages 19-21 and any other code page 22.
     */
    public static void handleCreatePlayerResult(byte[] data) {
        String key = "createPlayer";
        BinaryStore.loadBytes(data, key);
        byte code = BinaryStore.readByte2(key);
        BinaryStore.readUtf(key);
        if (code == 0) {
            LoginScreen.drawPage(18);
        } else if (code == 1) {
            LoginScreen.drawPage(19);
        } else if (code == 2) {
            LoginScreen.drawPage(20);
        } else if (code == 3) {
            LoginScreen.drawPage(21);
        } else {
            LoginScreen.drawPage(22);
        }
        BinaryStore.closeReader(key);
    }

    // Country selection screens: the country map, the country list and the country detail view,
    // plus the layout and input handling of the paged list screen.

    private static void drawCountryMap() {
        // Draws the role-creation screen; the slot numbers compared with helpOpSelected follow the
        // order onTick uses.
        Fonts.drawImage(titleImageId, (screenWidth - Fonts.getImageWidth(titleImageId, 0)) / 2,
                (screenHeight - Fonts.getImageHeight(titleImageId, 0)) / 2, 0);
        Painter.drawBox(1, panelX, panelY, areaWidth, areaHeight);
        Fonts.drawImage(1644, gridX, gridY, 2);
        Fonts.drawImage(1644, gridXAlt, gridY, 0);
        int offset = 0;
        for (int i = 0; i < countryCount; i++) {
            Fonts.drawImage(helpOpCodes[scrollOffset2 + i], iconFrames[0][i][0], iconFrames[0][i][1], 2);
            // First-row slots equal column + scroll; second-row slots add the length of the first
            // row.
            if (i + 0 + scrollOffset2 == highlightIndex) {
                Fonts.drawImage(listBackgroundId, iconFrames[0][i][0], iconFrames[0][i][1], 0);
            }
            if (scrollOffset2 + i == helpOpSelected) {
                Painter.drawBox(3, iconFrames[0][i][0] - 3, iconFrames[0][i][1] - 3, cellWidth + 6, cellHeight2 + 6);
            }
        }
        int index = 0 + iconFrames[0].length;
        for (int i = 0; i < countryCount; i++) {
            Fonts.drawImage(helpOpExtraCodes[i + scrollOffset2], iconFrames[1][i][0], iconFrames[1][i][1], 2);
            if (index + i + scrollOffset2 == highlightIndex) {
                Fonts.drawImage(listBackgroundId, iconFrames[1][i][0], iconFrames[1][i][1], 0);
            }
            if (scrollOffset2 + i + iconFrames[0].length == helpOpSelected) {
                Painter.drawBox(3, iconFrames[1][i][0] - 3, iconFrames[1][i][1] - 3, cellWidth + 6, cellHeight2 + 6);
            }
        }
        // Slots after the avatars: name field, random button, city field, city button, confirm,
        // back.
        int slot = index + iconFrames[1].length;
        Fonts.drawImage(8120, iconFrames[2][0][0], iconFrames[2][0][1], 0);
        Painter.drawTextField(iconFrames[2][0][0] + Fonts.getImageWidth(8120, 0), iconFrames[2][0][1], iconHeight,
                iconWidth, playerName, helpOpSelected == slot);
        slot++;
        Painter.drawBar(iconFrames[3][0][0], iconFrames[3][0][1], 2, smallButtonWidth, 8119, helpOpSelected == slot);
        slot++;
        Fonts.drawImage(8117, iconFrames[4][0][0], iconFrames[4][0][1], 0);
        Painter.drawTextField(iconFrames[4][0][0] + Fonts.getImageWidth(8120, 0), iconFrames[4][0][1], iconHeight,
                iconWidth, countryNames[countryId][cityIndex], helpOpSelected == slot);
        slot++;
        Painter.drawBar(iconFrames[5][0][0], iconFrames[5][0][1], 2, smallButtonWidth, 8118, helpOpSelected == slot);
        slot++;
        Painter.drawBar(iconFrames[6][0][0], iconFrames[6][0][1], 1, iconFramesAlt[6][0][0], 1753, helpOpSelected == slot);
        slot++;
        Painter.drawBar(iconFrames[7][0][0], iconFrames[7][0][1], 1, iconFramesAlt[6][0][0], 1762, helpOpSelected == slot);
        short firstX = iconFrames[6][0][0];
        short firstY = iconFrames[6][0][1];
        // One focus frame at most: on the back button or on the confirm button.
        if (helpOpSelected == slot) {
            Painter.drawBox(3, iconFrames[7][0][0] - 3, iconFrames[7][0][1] - 3, iconFramesAlt[6][0][0] + 6,
                    iconFramesAlt[6][0][1] + 6);
            return;
        }
        if (helpOpSelected == slot - 1) {
            Painter.drawBox(3, firstX - 3, firstY - 3, iconFramesAlt[6][0][0] + 6, iconFramesAlt[6][0][1] + 6);
        }
    }

    /**
     * Opens the country list (stage 32) on group 0.
     */
    public static void openCountryList() {
        stage = 32;
        showCountryList((short) 0);
    }

    /**
     * Shows one country group: its flag images, a 55-pixel row per country and the three buttons.
     */
    private static void showCountryList(short group) {
        subState = 0;
        countryId = group;
        flagIcons = new short[countryIds[group].length];
        for (int i = 0; i < countryIds[group].length; i++) {
            flagIcons[i] = Battle.getFlagIcon(countryKeys[group][i]);
        }
        rowHeight = 55;
        CityIndex.clear("chooseCountry");
        // Rows are added only when the list is created anew.
        if (CityIndex.create("chooseCountry",
                new short[]{(short) (Painter.panelX + 5), (short) (Painter.contentY + 5), (short) (Painter.panelWidth - 15),
                        (short) (Painter.contentHeight - 15 - bottomMargin)})
                == 0) {
            for (int i = 0; i < countryIds[group].length; i++) {
                CityIndex.addItem("chooseCountry", rowHeight);
            }
        }
        thirdWidth = areaWidth / 3;
        int returnWidth = 40 + 10 * ScreenUtil.getScreenWidth() / 240;
        int mainWidth = 60 + 10 * ScreenUtil.getScreenWidth() / 240;
        String[] buttonKeys = {"countrylist_change", "countrylist_illu", "countrylist_return"};
        ChatModule.createGroup("chooseCountry", true);
        Button.register(buttonKeys[0], 8, 3137, 3137, "\u56fd\u5bb6", mainWidth);
        Button.register(buttonKeys[1], 8, 3139, 3139, "\u9009\u56fd\u8bf4\u660e", mainWidth);
        Button.register(buttonKeys[2], 8, 2547, 2547, "", returnWidth);
        if (ChatModule.getButtonCount("chooseCountry") == 0) {
            int buttonY = Painter.panelY + Painter.panelHeight - 5 - bottomMargin;
            ChatModule.addButton("chooseCountry", buttonKeys[0], Painter.panelX + 5, buttonY);
            ChatModule.addButton("chooseCountry", buttonKeys[1], (ScreenUtil.getScreenWidth() - mainWidth) / 2, buttonY);
            ChatModule.addButton("chooseCountry", buttonKeys[2], Painter.panelX + Painter.panelWidth - 5 - returnWidth,
                    buttonY);
        }
        buttonFocus = 0;
    }

    /**
     * Reads two country groups: per group a count byte, then per country a long id, name, key,
     * king's name, a level byte and a short city count. The read order must match the server's.
     */
    private static void loadCountryData(String path) {
        countryIds = new long[2][];
        countryKeys = new String[2][];
        countryNames = new String[2][];
        kingNames = new String[2][];
        countryLevels = new byte[2][];
        countryCityCounts = new int[2][];
        for (int group = 0; group < 2; group++) {
            byte count = BinaryStore.readByte2(path);
            countryIds[group] = new long[count];
            countryKeys[group] = new String[count];
            countryNames[group] = new String[count];
            kingNames[group] = new String[count];
            countryLevels[group] = new byte[count];
            countryCityCounts[group] = new int[count];
            for (int i = 0; i < count; i++) {
                countryIds[group][i] = BinaryStore.readLong2(path);
                countryNames[group][i] = BinaryStore.readUtf(path);
                countryKeys[group][i] = BinaryStore.readUtf(path);
                kingNames[group][i] = BinaryStore.readUtf(path);
                countryLevels[group][i] = BinaryStore.readByte2(path);
                countryCityCounts[group][i] = BinaryStore.readShort2(path);
            }
        }
    }

    /**
     * Reply with a code and a message: 0 sends the game login (page 1), anything else opens page
     * 26.
     */
    public static void handleServerReply(String path) {
        byte result = BinaryStore.readByte2(path);
        BinaryStore.readUtf(path);
        if (result == 0) {
            NetSender.send((short) 4100, loadGameLoginData());
            drawPage(1);
            return;
        }
        drawPage(26);
    }

    /**
     * Draws the country list: an empty-list text, or for each visible row the flag, name and key,
     * king and level, and city count.
     */
    private static void drawCountryList() {
        Fonts.drawImage(titleImageId, (screenWidth - Fonts.getImageWidth(titleImageId, 0)) / 2,
                (screenHeight - Fonts.getImageHeight(titleImageId, 0)) / 2, 0);
        Painter.drawBox(1, panelX, panelY, areaWidth, areaHeight);
        Painter.drawBar(Painter.panelX, Painter.panelY, 9, Painter.panelWidth, 2872, false);
        Painter.drawBox(4, Painter.panelX, Painter.panelY + Painter.getFrameHeight(9), Painter.panelWidth,
                Painter.panelHeight - Painter.getFrameHeight(9));
        ChatModule.draw("chooseCountry", buttonFocus == 1, true);
        short listX = CityIndex.getBounds("chooseCountry")[0];
        short listY = CityIndex.getBounds("chooseCountry")[1];
        short listWidth = CityIndex.getBounds("chooseCountry")[2];
        short listHeight = CityIndex.getBounds("chooseCountry")[3];
        if (CityIndex.getItemCount("chooseCountry") <= 0) {
            Painter.drawBox(5, listX, listY, listWidth, listHeight);
            Painter.drawText(I18n.translate(5, "di_\u5217\u8868\u4e3a\u7a7a", null), listX + 5, listY + 10, 8321219, 0, 0);
            return;
        }
        CityIndex.drawScrollBar("chooseCountry", listX + listWidth, listY, listHeight);
        // Row height is the list's content height (state[5]) divided by the row count, less 3 for
        // the gap.
        int itemHeight = CityIndex.getBounds("chooseCountry")[5] / CityIndex.getItemCount("chooseCountry") - 3;
        short scrollY = CityIndex.getBounds("chooseCountry")[4];
        int[] clip = ConfigLoader.getClip();
        ConfigLoader.setClip(listX, listY - 3, listWidth, listHeight);
        for (int i = 0; i < CityIndex.getItemCount("chooseCountry"); i++) {
            int itemY;
            // only rows that overlap the visible area are drawn
            if ((itemY = CityIndex.getItemY("chooseCountry", i)) + itemHeight - scrollY > 0 && itemY - scrollY <= listHeight) {
                boolean selected = CityIndex.getSelectedIndex("chooseCountry") == i && buttonFocus == 0;
                Painter.drawBox(5, listX, listY + itemY - scrollY, listWidth, itemHeight);
                int rowY = listY - scrollY + itemY;
                short flag = Painter.resolveImage(flagIcons[i], 0);
                int flagWidth = Fonts.getImageWidth(flag, 0);
                int flagHeight = Fonts.getImageHeight(flag, 0);
                Fonts.drawImage(flag, listX + 5, rowY + (rowHeight - flagHeight) / 2, 0);
                Painter.drawText(new StringBuffer().append(countryNames[countryId][i]).append("(")
                        .append(countryKeys[countryId][i]).append(")").toString(),
                        listX + flagWidth + 15, rowY, 8321219, 0, 0);
                Painter.drawText(new StringBuffer().append(I18n.translate(330, "di_\u56fd\u738b", null)).append(":")
                        .append(kingNames[countryId][i])
                        .append("(")
                        .append(I18n.translate(2267, "re_\u7b49\u7ea7",
                        new String[][]{{"\u7b49\u7ea7",
                                new StringBuffer().append("").append(countryLevels[countryId][i]).toString()}}))
                        .append(")").toString(), listX + flagWidth + 15, rowY + rowHeight / 3, 3381657, 0, 0);
                Painter.drawText(new StringBuffer().append(I18n.translate(148, "di_\u57ce\u6c60", null)).append(":")
                        .append(countryCityCounts[countryId][i])
                        .toString(), listX + flagWidth + 15, rowY + rowHeight / 3 + 16, 3381657, 0, 0);
                if (selected) {
                    Painter.drawBox(3, listX - 2, listY + itemY - 3 - scrollY, listWidth + 4, itemHeight + 6);
                }
            }
        }
        ConfigLoader.setClip(clip[0], clip[1], clip[2], clip[3]);
        Painter.drawBarWithText(listX, listY + listHeight, 10, listWidth, "", false);
    }

    /**
     * Lays out the detail of the country AlertScreen loaded (subState 2). The buttons depend on
     * Network.getPendingId(), and the scroll area is sized for the flag, eight lines and the
     * wrapped description.
     */
    static void showCountryDetail() {
        subState = 2;
        pendingChoice = -1;
        String panelName = "countrydetail";
        String[] buttonKeys = {"countrydetail_join", "countrydetail_return", "countrydetail_force"};
        int margin = 5 * screenWidth / 180;
        int barHeight = Painter.getFrameHeight(8);
        int detailButtonWidth = 50 + margin * 2;
        detailWidth = (short) (Painter.panelWidth - 10);
        detailHeight = (short) (Painter.contentHeight - 15 - barHeight);
        ChatModule.createGroup(panelName, true);
        // With a pending id of 0 or more there are three buttons, the join one with another image
        // and label; otherwise only join and return.
        if (Network.getPendingId() >= 0L) {
            Button.register(buttonKeys[0], 8, 2869, 2869, "\u66f4\u6362\u52a0\u5165", detailButtonWidth);
            Button.register(buttonKeys[2], 8, 3616, 3616, "\u52bf\u529b\u5730\u56fe", detailButtonWidth);
        } else {
            Button.register(buttonKeys[0], 8, 2570, 2570, "\u76f4\u63a5\u52a0\u5165", detailButtonWidth);
        }
        Button.register(buttonKeys[1], 8, 2547, 2547, "", detailButtonWidth);
        if (ChatModule.getButtonCount(panelName) == 0) {
            int buttonY = Painter.panelY + Painter.panelHeight - 5 - barHeight;
            if (Network.getPendingId() >= 0L) {
                ChatModule.addButton(panelName, buttonKeys[2], Painter.panelX + 5, buttonY);
                ChatModule.addButton(panelName, buttonKeys[0], (layoutWidth - detailButtonWidth) / 2, buttonY);
            } else {
                ChatModule.addButton(panelName, buttonKeys[0], Painter.panelX + 5, buttonY);
            }
            ChatModule.addButton(panelName, buttonKeys[1], Painter.panelX + Painter.panelWidth - 5 - detailButtonWidth,
                    buttonY);
        }
        ProgressBarRegistry.reset(panelName);
        ProgressBarRegistry.setBounds(panelName,
                new short[]{(short) (Painter.panelX + 5), (short) (Painter.contentY + 5), detailWidth, detailHeight});
        CityIndex.getSelectedIndex("chooseCountry");
        int flagHeight = Fonts.getImageHeight(2126, 0);
        String description = AlertScreen.description;
        int contentHeight = flagHeight + 5 + 8 * lineHeight + Painter.getWrappedTextHeight(description, detailWidth - 20);
        ProgressBarRegistry.setContentSize(panelName, detailWidth, contentHeight);
        detailFocus = 1;
    }

    /**
     * One frame of the country detail; returns 1 for join, 0 for return, 2 for the third button,
     * -1 otherwise.
     */
    static int getDetailAction() {
        String panelName = "countrydetail";
        // Focus moves to the buttons when the text reports 2, or when, while it has focus, it is
        // scrolled to its end.
        if (ProgressBarRegistry.update("countrydetail", detailFocus == 0 ? 3 : 2) == 2
                || ProgressBarRegistry.getState(panelName)[3] >= ProgressBarRegistry.getState(panelName)[7]
                && detailFocus == 0) {
            detailFocus = 1;
            Input.clearKeys();
        }
        if (detailFocus == 1 && ChatModule.getFocusIndex(panelName) == 0
                && (Input.isKeyPressed(1) || Input.isKeyDown(1))) {
            detailFocus = 0;
            Input.clearKeys();
        }
        if (Input.isKeyPressed(131072)) {
            detailFocus = 1;
            Painter.playSelectSound();
            ChatModule.setFocus(panelName, 0);
            Input.clearKeys();
        } else if (Input.isKeyPressed(262144)) {
            detailFocus = 1;
            Painter.playSelectSound();
            ChatModule.setFocus(panelName, ChatModule.size(panelName) - 1);
            Input.clearKeys();
        }
        String pressed;
        if ((pressed = ChatModule.getPressed(panelName, detailFocus == 1 ? 3 : 2)).endsWith("2")) {
            String[] buttonKeys = {"countrydetail_join", "countrydetail_return", "countrydetail_force"};
            if (pressed.startsWith(buttonKeys[0])) {
                return 1;
            }
            if (pressed.startsWith(buttonKeys[1])) {
                return 0;
            }
            if (pressed.startsWith(buttonKeys[2])) {
                return 2;
            }
        }
        return -1;
    }

    /**
     * Draws the detail: flag, name and king at the top, then seven label/value lines and the
     * description, scrolled and clipped below a divider.
     */
    static void drawCountryDetail() {
        Painter.drawBar(Painter.panelX, Painter.panelY, 9, Painter.panelWidth, 2835, false);
        Painter.drawBox(4, Painter.panelX, Painter.panelY + Painter.getFrameHeight(9), Painter.panelWidth,
                Painter.panelHeight - Painter.getFrameHeight(9));
        String panelName = "countrydetail";
        ChatModule.draw("countrydetail", detailFocus == 1, false);
        int x = Painter.panelX + 5;
        int y = Painter.contentY + 5;
        Painter.drawBox(5, x, y, detailWidth, detailHeight);
        x += 5;
        y += 5;
        short flag = Painter.resolveImage(Battle.getFlagIcon(AlertScreen.countryKey), 0);
        int flagHeight = Fonts.getImageHeight(flag, 0);
        int flagWidth = Fonts.getImageWidth(flag, 0);
        Fonts.drawImage(flag, x, y, 0);
        Painter.drawString(new StringBuffer().append(AlertScreen.countryName).append("(").append(AlertScreen.countryKey)
                .append(")").toString(), x + flagWidth + 5, y + 3, 0, 16383799);
        Painter.drawString(new StringBuffer().append(I18n.translate(330, "di_\u56fd\u738b", null)).append(":")
                .append(AlertScreen.kingName).toString(), x + flagWidth + 5, y + flagHeight / 2, 0, 13421772);
        int top = y + (flagHeight + 5);
        Painter.drawBarWithText(x, top - 2, 10, detailWidth - 10, "", false);
        ProgressBarRegistry.drawScrollBar(panelName, x + detailWidth - 15, top + 3, detailHeight - flagHeight - 20);
        int[] clip = ConfigLoader.getClip();
        ConfigLoader.setClip(x, top, detailWidth, detailHeight - flagHeight - 15);
        int clipTop = top;
        int lineY = top - ProgressBarRegistry.getState(panelName)[5];
        String[] labels = {I18n.translate(190, "di_\u89c4\u6a21", null), I18n.translate(331, "di_\u6548\u7387", null),
                I18n.translate(332, "di_\u6392\u540d", null),
                new StringBuffer().append(I18n.translate(1892, "di_\u6807\u9898\u79d1\u6280", null)).append(":").toString(),
                new StringBuffer().append(I18n.translate(1891, "di_\u6807\u9898\u57ce\u6c60\u6570", null)).append(":")
                        .toString(),
                new StringBuffer().append(I18n.translate(1895, "di_\u6807\u9898\u6210\u5458", null)).append(":").toString(),
                new StringBuffer().append(I18n.translate(1896, "di_\u6807\u9898\u6218\u529f", null)).append(":").toString()};
        String[] values = {AlertScreen.scale,
                new StringBuffer().append("").append(AlertScreen.efficiency).append("%").toString(),
                new StringBuffer().append("").append(AlertScreen.rank).toString(),
                new StringBuffer().append("")
                .append(I18n.translate(2267, "re_\u7b49\u7ea7",
                new String[][]{{"\u7b49\u7ea7", new StringBuffer().append("").append(AlertScreen.techLevel).toString()}}))
                        .toString(),
                new StringBuffer().append("").append(AlertScreen.cityCount).toString(),
                new StringBuffer().append("").append(AlertScreen.memberCount).toString(),
                new StringBuffer().append("").append(AlertScreen.merit).toString()};
        for (int i = 0; i < labels.length; i++) {
            Painter.drawString(labels[i], x, lineY + i * lineHeight, 0, 3381657);
            Painter.drawString(values[i], x + ConfigLoader.stringWidth(labels[i]), lineY + i * lineHeight, 0, 8321219);
        }
        int textY = lineY + values.length * lineHeight;
        ConfigLoader.setColor(3328089);
        ConfigLoader.drawWrappedText(AlertScreen.description, x, textY, x, clipTop, detailWidth - 20,
                detailHeight - flagHeight - 15);
        ConfigLoader.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    /**
     * Lays out the bulletin list (stage 50): list area and four bottom button rectangles. It then
     * requests page bonusB (page 1 when bonusB is 0), or rebuilds the rows from titles already
     * loaded.
     */
    private static void layoutScreen() {
        Painter.getFrameHeight(9);
        // Gap between four small buttons spread across the panel: 300 wide with 60-pixel buttons
        // gives (300 - 10 - 240) / 3 = 16.
        int gap = (Painter.panelWidth - 10 - 4 * smallButtonWidth) / 3;
        detailWidth = (short) (Painter.panelWidth - 15);
        listAreaHeight = Painter.contentHeight - 15 - bottomButtonHeight;
        closeButtonRect = new short[]{(short) (Painter.panelX + Painter.panelWidth - 5 - smallButtonWidth),
                (short) (Painter.panelY + Painter.panelHeight - 5 - bottomButtonHeight), (short) smallButtonWidth,
                (short) bottomButtonHeight};
        activityListRect = new short[]{(short) (Painter.panelX + 5), (short) (Painter.contentY + 5), detailWidth,
                (short) (listAreaHeight - 5)};
        leftButtonRect = new int[]{Painter.panelX + 5, Painter.panelY + Painter.panelHeight - 2 - bottomButtonHeight,
                smallButtonWidth, bottomButtonHeight};
        rightButtonRect = new int[]{Painter.panelX + 5 + 2 * smallButtonWidth + gap * 2,
                Painter.panelY + Painter.panelHeight - 2 - bottomButtonHeight, smallButtonWidth, bottomButtonHeight};
        middleButtonRect = new int[]{Painter.panelX + 5 + smallButtonWidth + gap,
                Painter.panelY + Painter.panelHeight - 2 - bottomButtonHeight, smallButtonWidth, bottomButtonHeight};
        CityIndex.clear(activityKey);
        if (annoTitles == null) {
            loadedCount = 0;
            if (bonusB == 0) {
                requestBulletinList(1);
            } else {
                requestBulletinList(bonusB);
            }
        } else {
            refreshListItems();
        }
        actionIndex = 0;
    }

    /**
     * Rebuilds the bulletin rows: one per bulletin, each two lines high but at least 50 pixels.
     */
    private static void refreshListItems() {
        CityIndex.clear(activityKey);
        int itemHeight;
        if ((itemHeight = 2 * itemLineHeight) < 50) {
            itemHeight = 50;
        }
        if (CityIndex.create(activityKey, activityListRect) == 0) {
            for (int i = 0; i < activityCount; i++) {
                CityIndex.addItem(activityKey, itemHeight);
            }
        }
    }

    /**
     * One frame of the bulletin list; returns the confirmed action (0 open, 1 previous, 2 page
     * input, 3 next, 4 back) or -1.
     */
    private static int handleInput() {
        // Loading lasts while no titles have come and no count is recorded; the first frame after
        // they come rebuilds the rows.
        if (annoTitles == null && loadedCount == 0) {
            loading = true;
        } else {
            loading = false;
            loadedCount = bonusC;
        }
        if (annoTitles != null && loadedCount == 0) {
            refreshListItems();
        }
        boolean confirmed = false;
        int dialogState;
        if ((dialogState = Painter.getDialogState()) == 0) {
            // Touching a button only moves focus (actionIndex) to it; confirmation comes from key
            // 65536, a list choice or dialog state 2.
            if (Input.isPointerIn(1, closeButtonRect[0], closeButtonRect[1], closeButtonRect[2], closeButtonRect[3])
                    || Input.isKeyPressed(262144)) {
                actionIndex = 4;
                Painter.playSelectSound();
                Input.clearKeys();
                return -1;
            }
            if (Input.isPointerIn(1, leftButtonRect[0], leftButtonRect[1], leftButtonRect[2], leftButtonRect[3])
                    || Input.isKeyPressed(131072)) {
                actionIndex = 1;
                Painter.playSelectSound();
                Input.clearKeys();
                return -1;
            }
            if (Input.isPointerIn(1, rightButtonRect[0], rightButtonRect[1], rightButtonRect[2], rightButtonRect[3])) {
                actionIndex = 3;
                Painter.playSelectSound();
                Input.clearKeys();
                return -1;
            }
            if (Input.isPointerIn(1, middleButtonRect[0], middleButtonRect[1], middleButtonRect[2], middleButtonRect[3])) {
                actionIndex = 2;
                Painter.playSelectSound();
                Input.clearKeys();
                return -1;
            }
            // With a button focused, keys 1 and 2 step focus within 0 (the list) to 4.
            if (actionIndex != 0) {
                if (Input.isKeyPressed(1)) {
                    if (actionIndex <= 4) {
                        actionIndex--;
                    }
                    Input.clearKeys();
                } else if (Input.isKeyPressed(2)) {
                    if (actionIndex < 4) {
                        actionIndex++;
                    }
                    Input.clearKeys();
                } else if (Input.isKeyPressed(65536)) {
                    confirmed = true;
                    Input.clearKeys();
                }
            }
            selectedItem = CityIndex.getSelectedIndex(activityKey);
            int listResult = CityIndex.handleInput(activityKey, 3);
            if (CityIndex.getItemCount(activityKey) != 0) {
                if (listResult == CityIndex.getItemCount(activityKey)) {
                    int lastIndex;
                    if ((lastIndex = CityIndex.getItemCount(activityKey) - 1) == CityIndex.getItemCount(activityKey) - 1) {
                        actionIndex = 1;
                    }
                } else if (listResult <= -100) {
                    actionIndex = 0;
                } else if (listResult >= 10000) {
                    actionIndex = 0;
                    confirmed = true;
                    Input.clearKeys();
                }
            }
        }
        // a page number entered in the "compage" field switches to that page
        String pageParam;
        int page;
        // The number must differ from the current page and lie in 1..bonusA: with 5 pages, "7" is
        // ignored.
        if (!(pageParam = Input.getParam("compage")).equals("") && ScreenUtil.isNumeric(pageParam) && bonusB != 0
                && !pageParam.equals(new StringBuffer().append(bonusB).append("").toString()) && !loading
                && (page = ScreenUtil.parseInt(pageParam)) >= 1
                && page <= bonusA) {
            bonusB = page;
            clearAnnouncements();
            layoutScreen();
            loading = true;
            Input.removeParam("compage");
        }
        if (loading) {
            Painter.showLoading();
        }
        if (confirmed || dialogState == 2) {
            if (actionIndex == 0) {
                return 0;
            }
            if (actionIndex == 1) {
                return 1;
            }
            if (actionIndex == 2) {
                return 2;
            }
            if (actionIndex == 3) {
                return 3;
            }
            if (actionIndex == 4) {
                return 4;
            }
        }
        return -1;
    }

	/**
	 * Draws the bulletin list: numbered titles with start and end times, marquee text on the
	 * focused row when it is too wide, and the four buttons with the page and page count on the
	 * middle one.
	 */
	private static void drawAnnouncements() {
		// no titles yet means the list is still being requested
		boolean requesting = annoTitles == null;
		Scene.drawBackground((short) 3499);
		short x = activityListRect[0];
		short y = activityListRect[1];
		short width = activityListRect[2];
		short height = activityListRect[3];
		if (ListView.count(activityKey) <= 0) {
			Ui.drawBox(5, x, y, width, height);
			Ui.drawText(requesting ? Texts.get(219, "di_请求中", null) : Texts.get(5, "di_列表为空", null),
					x + 5, y + 10, 8321219, 0, 0);
		} else {
			int barWidth = Device.getScreenWidth() - 2 * Ui.frameX - 20;
			Ui.drawTextBar(x, Ui.frameY + Ui.frameHeight - 2 - buttonHeight2 - buttonHeight2 / 2,
					10, barWidth, "", false);
			ListView.drawScrollBar(activityKey, x + width, y, height);
			int itemHeight = ListView.bounds(activityKey)[5] / ListView.count(activityKey) - 3;
			short scroll = ListView.bounds(activityKey)[4];
			int[] clip = ConfigLoader.getClip();
			ConfigLoader.setClip(x, y - 3, width, height);

			for (int i = 0; i < ListView.count(activityKey); i++) {
				String title = new StringBuffer().append(i + 1).append("、")
						.append(annoTitles[i]).toString();
				String time = new StringBuffer().append("(")
						.append(Texts.get(121, "di_开始时间", null))
						.append(guildNames[i]).append("    ")
						.append(Texts.get(1405, "di_结束时间", null))
						.append(endTimes[i]).append(")").toString();
				int itemY = ListView.itemY(activityKey, i);
				if (itemY + itemHeight - scroll > 0 && itemY - scroll <= height) {
					boolean focused = ListView.selectedIndex(activityKey) == i && actionIndex == 0;
					Ui.drawBox(5, x, y + itemY - scroll, width, itemHeight);
					Ui.drawTextLine(new StringBuffer().append(i + 1).append("、").toString(), x + 5,
							(y + y + itemHeight - 2 * lineHeight) / 2 + itemY - scroll, 0, 3381657);
					Marquee.draw(new StringBuffer().append("AnnoTitle").append(i).toString(),
							annoTitles[i], x + 25,
							(y + y + itemHeight - 2 * lineHeight) / 2 + itemY - scroll, width - 30,
							focused && width - 30 < ConfigLoader.stringWidth(title), 3381657);
					Marquee.draw(new StringBuffer().append("ActivityTime").append(i).toString(),
							time, x + 5,
							(y + y + itemHeight - 2 * lineHeight) / 2 + itemY - scroll + lineHeight, width - 10,
							focused && width - 10 < ConfigLoader.stringWidth(time), 3328089);
					if (focused) {
						Ui.drawBox(3, x - 2, y + itemY - 3 - scroll, width + 4, itemHeight + 6);
					}
				}
			}

			ConfigLoader.setClip(clip[0], clip[1], clip[2], clip[3]);
		}

		Ui.drawIconBar(closeButtonRect[0], closeButtonRect[1], 8, closeButtonRect[2], 2547, actionIndex == 4);
		Ui.drawIconBar(leftButtonRect[0], leftButtonRect[1], 8, leftButtonRect[2], 2612, actionIndex == 1);
		Ui.drawIconBar(rightButtonRect[0], rightButtonRect[1], 8, rightButtonRect[2], 2617, actionIndex == 3);
		Ui.drawTextBar(middleButtonRect[0], middleButtonRect[1], 8, middleButtonRect[2],
				new StringBuffer().append(bonusB).append("/").append(bonusA).toString(),
				actionIndex == 2);
	}

	/**
	 * Forgets the list so that the next layoutScreen requests it.
	 */
	private static void clearAnnouncements() {
		annoTitles = null;
		activityCount = 0;
	}

	/**
	 * Lays out the bulletin text view below a title line, with a return button; a null text keeps
	 * the previous content size.
	 */
	private static void showInfo(String text) {
		int buttonY = Ui.frameY + Ui.frameHeight - 5 - buttonHeight2;
		contentWidth = (short) (Ui.frameWidth - 15);
		contentHeight = Ui.contentAreaHeight - 15 - buttonHeight2;
		String groupId = "sysDetail";
		String[] buttonIds = {"sysDetail_return"};
		ButtonGroup.reset(groupId, true);
		Widgets.createButton(buttonIds[0], 8, 2547, 2547, "返回", smallButtonWidth);
		if (ButtonGroup.getButtonCount(groupId) == 0) {
			ButtonGroup.add(groupId, buttonIds[0], Ui.frameX + Ui.frameWidth - 5 - smallButtonWidth, buttonY);
		}

		ButtonGroup.setFocus(groupId, 1);
		TextView.create(activityDetailKey);
		short[] bounds = {(short) (Ui.frameX + 5),
				(short) (Ui.contentY + 10 + (cellHeight + 6)), contentWidth,
				(short) (contentHeight - (cellHeight + 11) - 10)};
		TextView.setBounds(activityDetailKey, bounds);
		if (text != null) {
			int textHeight = Ui.measureTextHeight(text, contentWidth - 30);
			activityDetailText = text;
			TextView.setContentSize(activityDetailKey, contentWidth - 10, textHeight);
		}

		activityDetailIndex = 0;
	}

	/**
	 * One frame of the bulletin text; returns 1 when return is activated, -1 otherwise.
	 */
	private static int handleDetailInput() {
		// move focus to the buttons once the text is scrolled to its end or does not need scrolling
		if (TextView.handleInput(activityDetailKey, activityDetailIndex == 0 ? 3 : 2) == 2
				|| TextView.getMetrics(activityDetailKey)[3] > TextView.getMetrics(activityDetailKey)[7]
				&& activityDetailIndex == 0) {
			activityDetailIndex = 1;
		}

		String groupId = "sysDetail";
		if (Keys.isPressed(262144)) {
			Ui.closePopup();
			ButtonGroup.setFocus(groupId, ButtonGroup.getFocusCount(groupId) - 1);
			Keys.clear();
		}

		if (ButtonGroup.getFocus(groupId) == 0 && activityDetailIndex == 1 && Keys.isPressed(1)) {
			activityDetailIndex = 0;
			Keys.clear();
		}

		if (ButtonGroup.handleInput(groupId, activityDetailIndex == 1 ? 3 : 2).endsWith("2")) {
			byte focus = ButtonGroup.getFocus(groupId);
			ButtonGroup.reset(groupId, true);
			if (focus == 0) {
				return 1;
			}
		}

		return -1;
	}

	/**
	 * Lays out the role list: a return button and a 55-pixel row per entry of charIds, with focus
	 * on the list.
	 */
	private static void openCharatorList() {
		activityDir = 0;
		String groupId = "charators";
		Widgets.remove("charators");
		Widgets.createButton("charators_return", 8, 2547, 2547, "", smallButtonWidth);
		if (ButtonGroup.getButtonCount(groupId) == 0) {
			ButtonGroup.add(groupId, "charators_return", Ui.frameX + Ui.frameWidth - 5 - smallButtonWidth,
					Ui.frameY + Ui.frameHeight - 5 - buttonHeight2);
		}

		ListView.reset(groupId);
		if (ListView.setBounds(groupId,
				new short[] {(short) (Ui.frameX + 5), (short) (Ui.contentY + 5),
						(short) (Ui.frameWidth - 15), (short) (Ui.contentAreaHeight - 15 - bottomMargin)})
				== 0 && charIds != null) {
			for (int i = 0; i < charIds.length; i++) {
				ListView.addItem(groupId, 55);
			}
		}

		Scene.setDirty(true);
	}

	/**
	 * One frame of the role list; returns the chosen role's id, 0 when return is activated, -1
	 * otherwise.
	 */
	private static long handleCharatorInput() {
		String groupId = "charators";
		boolean confirmed = false;
		int popupState;
		if ((popupState = Ui.getPopupState()) == 0) {
			// Key 1 pressed or released on the return button gives focus back to the list.
			if (activityDir == 1 && ButtonGroup.getFocus(groupId) == 0) {
				if (Keys.isPressed(1)) {
					activityDir = 0;
					Keys.clear();
					return -1L;
				}

				if (Keys.isReleased(1)) {
					activityDir = 0;
					Keys.clear();
					return -1L;
				}
			}

			if (Keys.isPressed(262144)) {
				activityDir = 1;
				ButtonGroup.setFocus(groupId, 0);
				Ui.closePopup();
				Keys.clear();
				return -1L;
			}

			String pressed = ButtonGroup.handleInput(groupId, activityDir == 1 ? 3 : 2);
			if (pressed.endsWith("2")) {
				confirmed = true;
				Keys.clear();
			} else if (pressed.endsWith("1")) {
				activityDir = 1;
				return -1L;
			}

			int listResult = ListView.handleInput(groupId, activityDir == 0 ? 3 : 2);
			if (ListView.count(groupId) > 0 || activityDir != 0) {
				if (listResult == ListView.count(groupId) && activityDir == 0) {
					activityDir = 1;
					Keys.clear();
				} else if (listResult <= -100) {
					activityDir = 0;
				} else if (listResult >= 10000) {
					confirmed = true;
					activityDir = 0;
				}
			}
		}

		if (popupState == 2 || confirmed) {
			// With the list focused the selected row's id is returned; with the button focused, 0.
			if (activityDir == 0) {
				int selected = ListView.selectedIndex(groupId);
				return charIds[selected];
			}

			if (activityDir == 1) {
				return 0L;
			}
		}

		return -1L;
	}

	/**
	 * Draws the roles: an icon chosen by charLevels, the name with the charClasses value as level,
	 * and a server line only when charServers holds one.
	 */
	private static void drawCharatorList() {
		Resources.drawImage(titleImageId,
				(screenWidth - Resources.getWidth(titleImageId, 0)) / 2,
				(screenHeight - Resources.getHeight(titleImageId, 0)) / 2, 0);
		Ui.drawBox(1, panelX, panelY, areaWidth, areaHeight);
		Ui.drawIconBar(Ui.frameX, Ui.frameY, 9, Ui.frameWidth, 3299, false);
		Ui.drawBox(4, Ui.frameX, Ui.frameY + Ui.rowHeight(9), Ui.frameWidth,
				Ui.frameHeight - Ui.rowHeight(9));
		String groupId = "charators";
		ButtonGroup.draw("charators", activityDir == 1, true);
		short x = ListView.bounds(groupId)[0];
		short y = ListView.bounds(groupId)[1];
		short width = ListView.bounds(groupId)[2];
		short height = ListView.bounds(groupId)[3];
		if (ListView.count(groupId) <= 0) {
			Ui.drawBox(5, x, y, width, height);
			Ui.drawText(Texts.get(5, "di_列表为空", null), x + 5, y + 10, 8321219, 0, 0);
			return;
		}

		ListView.drawScrollBar(groupId, x + width, y, height);
		int itemHeight = ListView.bounds(groupId)[5] / ListView.count(groupId) - 3;
		short scroll = ListView.bounds(groupId)[4];
		int[] clip = ConfigLoader.getClip();
		ConfigLoader.setClip(x, y - 3, width, height);

		for (int i = 0; i < ListView.count(groupId); i++) {
			int itemY = ListView.itemY(groupId, i);
			if (itemY + itemHeight - scroll > 0 && itemY - scroll <= height) {
				boolean focused = ListView.selectedIndex(groupId) == i && activityDir == 0;
				Ui.drawBox(5, x, y + itemY - scroll, width, itemHeight);
				int rowTop = y - scroll + itemY;
				short iconId = Ui.getIconId(charLevels[i], 0);
				int iconWidth = Resources.getWidth(iconId, 0);
				Resources.drawImage(iconId, x + 5, rowTop + (itemHeight - Resources.getHeight(iconId, 0)) / 2, 0);
				if (charServers[i] != null) {
					Ui.drawText(new StringBuffer().append(charNames[i]).append("(")
							.append(Texts.get(2267, "re_等级",
									new String[][] {{"等级", new StringBuffer().append("")
											.append(charClasses[i]).toString()}}))
							.append(")").toString(), x + iconWidth + 15, rowTop, 8321219, 0, 0);
					Ui.drawText(new StringBuffer().append(charServers[i]).append("(")
							.append(charExtras[i]).append(")").toString(),
							x + iconWidth + 15, rowTop + itemHeight / 2, 3381657, 0, 0);
				} else {
					Ui.drawText(new StringBuffer().append(charNames[i]).append("(")
							.append(Texts.get(2267, "re_等级",
									new String[][] {{"等级", new StringBuffer().append("")
											.append(charClasses[i]).toString()}}))
							.append(")").toString(), x + iconWidth + 15,
							rowTop + (itemHeight - cellHeight) / 2, 8321219, 0, 0);
				}

				if (focused) {
					Ui.drawBox(3, x - 2, y + itemY - 3 - scroll, width + 4, itemHeight + 6);
				}
			}
		}

		ConfigLoader.setClip(clip[0], clip[1], clip[2], clip[3]);
		Ui.drawTextBar(x, y + height, 10, width, "", false);
	}

	/**
	 * Lays out the options menu (stage 38): seven buttons, or six without the website one when
	 * isWindowsPhone, spaced evenly down the area.
	 */
	public static void showGameOptions() {
		stage = 38;
		String groupId = "gameoption";
		String[] buttonIds = {"gp_set", "gp_manage", "gp_help",
				"gp_net", "gp_about", "gp_quit", "gp_return"};
		short[] iconIds = {3086, 3087, 3081, 3083, 3084, 3085, 3082};
		String[] labels = {"游戏设置", "游戏管理", "游戏帮助", "访问官网",
				"关于游戏", "退出游戏", "返回封面"};
		if (isWindowsPhone()) {
			buttonIds = new String[] {"gp_set", "gp_manage", "gp_help", "gp_about",
					"gp_quit", "gp_return"};
			iconIds = new short[] {3086, 3087, 3081, 3084, 3085, 3082};
			labels = new String[] {"游戏设置", "游戏管理", "游戏帮助", "关于游戏", "退出游戏",
					"返回封面"};
		}

		ButtonGroup.reset(groupId, true);
		if (ButtonGroup.getButtonCount(groupId) == 0) {
			int buttonX = panelX + areaWidth / 4;
			int buttonRowHeight = Ui.rowHeight(2);
			int count = buttonIds.length;
			// Even spacing: areaHeight 400 and seven rows of 40 give (400 - 280 - 60) / 8 = 7.
			int gap = (areaHeight - count * buttonRowHeight - 60) / (count + 1);
			int top = panelY + 30 + gap;

			for (int i = 0; i < buttonIds.length; i++) {
				Widgets.createButton(buttonIds[i], 2, iconIds[i], iconIds[i], labels[i], areaWidth / 2);
				ButtonGroup.add(groupId, buttonIds[i], buttonX, top + i * (buttonRowHeight + gap));
			}
		}

		dialogOpen = false;
	}

	/**
	 * Starts the resource update (stage 40): asks Store for the file list on serverUrl, shows a
	 * waiting dialog and notes the time for the 60-second timeout.
	 */
	private static void startNetworkUpdate(int type, String serverUrl) {
		updateMode = 0;
		updateServer = serverUrl;
		updateFiles = null;
		updateData = null;
		if (updateMode == 0) {
			updateStep = 0;
			Store.requestUpdateList(serverUrl);
			Ui.showWaiting(Texts.get(1190, "di_联网资源版本", null));
			Ui.setProgressVisible(false);
			Ui.setButtonsVisible(false);
			buttonsShown = true;
			updateTime = GameClock.now();
			return;
		}

		if (updateMode == 1) {
			updateStep = 2;
			Ui.showWaiting(Texts.get(1456, "di_联网资源下载", null));
			Ui.setProgressVisible(false);
			Ui.setButtonsVisible(false);
			buttonsShown = true;
		}
	}

	/**
	 * One frame of the resource update. Step 0 waits for the file list, 1 for the user's choice, 2
	 * downloads, 3 shows a failure; it returns -1 and leaves by setting stage 28.
	 */
	private static int updateNetworkResources() {
		if (updateMode == 0) {
			if (updateStep == 0) {
				if (updateFiles == null) {
					if ((updateFiles = Store.getUpdateList()) != null) {
						// keep only the file name after the last '/'
						for (int i = 0; i < updateFiles.length; i++) {
							int nameStart = 0;
							int slash = 0;
							// The loop ends when no further slash is found: "res/img/a.png" keeps
							// "a.png".
							while (slash >= 0) {
								if ((slash = updateFiles[i].indexOf("/", nameStart)) >= 0) {
									nameStart = slash + 1;
								}
							}

							updateFiles[i] = updateFiles[i].substring(nameStart, updateFiles[i].length());
						}

						updateData = new byte[updateFiles.length][];
						// A non-empty list asks the user first: 0 download, 1 enter the game
						// without updating, 2 back.
						if (updateFiles.length > 0) {
							String message = Texts.get(1482, "di_提示游戏容更", null);
							String[] keyLabels = {Ui.okLabel, "进入游戏", Ui.backLabel};
							String[] optionNames = {"确定", "进入游戏", "返回"};
							Ui.showOptions(message, keyLabels, new short[] {2570, -1, 2547}, optionNames, 0);
							Ui.setButtonsVisible(false);
							Ui.setModal(true);
							buttonsShown = true;
							updateStep = 1;
						} else {
							updateStep = 2;
						}
					} else if (GameClock.now() - updateTime >= 60000L) {
						Ui.showMessage(Texts.get(1483, "di_提示资新失败", null), 0);
						ButtonGroup.setFocus(Ui.messageBoxId, 1);
						Ui.setButtonsVisible(false);
						updateStep = 3;
					}
				}
			} else if (updateStep == 1) {
				int choice;
				if ((choice = Ui.getDialogResult()) == 0) {
					updateStep = 2;
					Ui.showWaiting("");
					Ui.setProgressVisible(false);
					Ui.setButtonsVisible(false);
					buttonsShown = true;
					updateTime = GameClock.now();
				} else if (choice == 2) {
					stage = 28;
				} else if (choice == 1) {
					Store.skipUpdate();
					stage = 28;
					tryLogin();
					updateFiles = null;
					updateData = null;
				}
			} else if (updateStep == 2) {
				if (updateFiles != null) {
					boolean allLoaded = true;
					int loaded = 0;

					for (int i = 0; i < updateFiles.length; i++) {
						// Each frame retries every missing file; each new arrival restarts the
						// 60-second timeout.
						if (updateData[i] == null) {
							updateData[i] = Resources.download(AppConfig.resourceUrl, updateServer,
									updateFiles[i], false);
							if (updateData[i] != null) {
								updateTime = GameClock.now();
							}
						}

						if (updateData[i] == null) {
							allLoaded = false;
						} else {
							loaded++;
						}
					}

					Ui.setProgressText(new StringBuffer()
							.append(Texts.get(1457, "di_联网游戏更新", null))
							.append("...[").append(loaded).append("/").append(updateData.length)
							.append("]").toString());
					Ui.setTimeout(30000);
					if (allLoaded) {
						try {
							if (updateFiles.length > 0) {
								// When the client's version is above the stored resources', those
								// are cleared before the new files are saved.
								if (AppConfig.getVersion() > Store.getVersion()) {
									Store.clearResources();
								}

								// pack the date fields of the current time into one number
								long now = GameClock.now();
								int date = Device.getTimeField(now, 1) * 10000
										+ Device.getTimeField(now, 2) * 100 + Device.getTimeField(now, 5);
								Store.setUpdateDate((long) date);
							}

							for (int i = 0; i < updateFiles.length; i++) {
								Store.saveFile(updateFiles[i], updateData[i]);
							}

							stage = 28;
							tryLogin();
							updateFiles = null;
							updateData = null;
						} catch (Exception e) {
							Ui.showMessage(Texts.get(1483, "di_提示资新失败", null), 0);
							ButtonGroup.setFocus(Ui.messageBoxId, 1);
							Ui.setButtonsVisible(false);
							updateStep = 3;
						}
					} else if (GameClock.now() - updateTime >= 60000L) {
						Ui.showMessage(Texts.get(1483, "di_提示资新失败", null), 0);
						ButtonGroup.setFocus(Ui.messageBoxId, 1);
						Ui.setButtonsVisible(false);
						updateStep = 3;
					}
				}
			} else if (updateStep == 3) {
				int choice;
				// After a failure, 0 logs in anyway and 1 returns to the server list.
				if ((choice = Ui.getDialogResult()) == 0) {
					stage = 28;
					tryLogin();
					updateFiles = null;
					updateData = null;
				} else if (choice == 1) {
					stage = 28;
				}
			}
		} else if (updateFiles != null) {
			boolean allLoaded = true;
			byte[] placeholder = {0};

			for (int i = 0; i < updateFiles.length; i++) {
				if (updateData[i] == null && Resources.isReady(0)) {
					updateData[i] = placeholder;
				}

				if (updateData[i] == null) {
					allLoaded = false;
				}
			}

			if (allLoaded && allLoaded) {
				tryLogin();
			}
		}

		return -1;
	}

	/**
	 * Opens net-message page page: records it in currentPage2, creates its buttons from
	 * netMessageButtons, and shows a 200 by 130 menu centred horizontally at y 50.
	 */
	public static void drawPage(int page) {
		currentPage2 = page;
		// Centring: a 480-pixel screen gives x = (480 - 200) / 2 = 140.
		short menuX = (short) ((Device.getScreenWidth() - 200) / 2);
		String[] buttonIds = null;
		if (netMessageButtons[page] != null && netMessageButtons[page].length > 0) {
			// All buttons of one page share a width: the first image's width plus 40.
			int buttonSize = Resources.getWidth(netMessageButtons[page][0], 0) + 40;
			buttonIds = new String[netMessageButtons[page].length];

			for (int i = 0; i < netMessageButtons[page].length; i++) {
				buttonIds[i] = new StringBuffer().append(netMessageButtons[page][i]).append("").toString();
				Widgets.createButton(buttonIds[i], 8, netMessageButtons[page][i], netMessageButtonsAlt[page][i], null, buttonSize);
			}
		}

		Ui.showIconMenu(menuX, 50, 200, 130, buttonIds, netMessageFlags[currentPage2] == 1 ? 40000 : 0,
				netMessageFlags[currentPage2]);
	}

	/**
	 * Closes the net-message page state without drawing anything.
	 */
	public static void resetPage() {
		currentPage2 = -1;
	}

	private static void switchStage(int scene) {
		stage = 30;
	}

	/**
	 * Stores the stage that sub-screens return to; lastSelected also carries the page-38 action,
	 * so a call here replaces it.
	 */
	public static void setSelectedIndex(int index) {
		lastSelected = index;
	}

	private static int getSelectedIndex() {
		return lastSelected;
	}


    /**
     * Opens the server list (stage 28): lays out its bounds and five buttons, adds the tabs, sizes
     * the list and starts the background load when needed.
     */
    private static void enterLogin() {
        int partitionListWidth;
        int partitionChooserHeight;

        Clock.setState(4);
        computeLayout();
        stage = 28;

        String screenKey = "LoginPartition";
        String[] partitionOptions = new String[]{"PartitionAccount", "PartitionPrePage", "PartitionCurpage", "PartitionPostPage", "PartitionReturn"};
        short[] partitionIconMap = new short[]{-1, 2612, -1, 2617, 2547};
        int titleHeight = Font2.imageHeight(1876, 0);

        partitionChooserHeight = canvasHeight;
        partitionListWidth = Painter.panelWidth;
        if (partitionListWidth < 240) {
            partitionListWidth = Painter.panelWidth;
        }

        // Icon pairs for tabs; only entries 0, 14 and 1 are used below.
        short[][] tabIcons = new short[][]{{3464, 3463}, {3450, 3449}, {3460, 3459}, {3470, 3469}, {3436, 3435}, {3454, 3453}, {3422, 3421}, {3414, 3413}, {3442, 3441}, {3466, 3465}, {3420, 3419}, {3486, 3485}, {3404, 3487}, {3482, 3481}, {3484, 3483}, {3448, 3447}, {3408, 3407}, {3444, 3443}, {3412, 3411}, {3476, 3475}, {3446, 3445}, {3410, 3409}, {3406, 3405}, {3426, 3425}, {3428, 3427}, {3452, 3451}, {3438, 3437}, {3474, 3473}, {3430, 3429}, {3432, 3431}, {3480, 3479}, {3462, 3461}, {3424, 3423}, {3416, 3415}, {3478, 3477}, {3440, 3439}, {3458, 3457}, {3418, 3417}, {3456, 3455}};
        pageBounds = new short[]{(short) ((canvasWidth - partitionListWidth) / 2), (short) ((canvasHeight - partitionChooserHeight) / 2), (short) partitionListWidth, (short) partitionChooserHeight};
        short[] dialogBounds = new short[]{(short) (pageBounds[0] + 10), (short) (pageBounds[1] + 10), (short) (pageBounds[2] - 20), (short) (pageBounds[3] - 10 - (buttonHeight2 << 1) - 9)};
        // Page indicator centred at the bottom, previous and next buttons 5 pixels to each side,
        // return at the right edge.
        accountBounds = new short[]{(short) ((canvasWidth - smallButtonWidth) / 2), (short) (pageBounds[1] + pageBounds[3] - 6 - 2 * buttonHeight2), (short) smallButtonWidth, (short) buttonHeight2};
        nextBounds = new short[]{(short) ((canvasWidth - smallButtonWidth) / 2 + 5 + smallButtonWidth), accountBounds[1], (short) smallButtonWidth, (short) buttonHeight2};
        prevBounds = new short[]{(short) ((canvasWidth - smallButtonWidth) / 2 - 5 - smallButtonWidth), accountBounds[1], (short) smallButtonWidth, (short) buttonHeight2};
        curBounds = new short[]{(short) ((canvasWidth + partitionListWidth) / 2 - 5 - smallButtonWidth), (short) (pageBounds[1] + pageBounds[3] - 3 - buttonHeight2), (short) smallButtonWidth, (short) buttonHeight2};
        ButtonBar.create(screenKey, true);
        DialogStore.create(screenKey);
        Widgets.register(partitionOptions[0], 8, partitionIconMap[0], partitionIconMap[0], "", largeButtonWidth);
        Widgets.register(partitionOptions[1], 8, partitionIconMap[1], partitionIconMap[1], "", smallButtonWidth);
        Widgets.register(partitionOptions[2], 8, partitionIconMap[2], partitionIconMap[2], "", smallButtonWidth);
        Widgets.register(partitionOptions[3], 8, partitionIconMap[3], partitionIconMap[3], "", smallButtonWidth);
        Widgets.register(partitionOptions[4], 8, partitionIconMap[4], partitionIconMap[4], "", smallButtonWidth);
        if (ButtonBar.placedCount(screenKey) == 0) {
            ButtonBar.addButton(screenKey, partitionOptions[0], (short) (Painter.leftEdge + 10), curBounds[1]);
            ButtonBar.addButton(screenKey, partitionOptions[1], prevBounds[0], prevBounds[1]);
            ButtonBar.addButton(screenKey, partitionOptions[2], accountBounds[0], accountBounds[1]);
            ButtonBar.addButton(screenKey, partitionOptions[3], nextBounds[0], nextBounds[1]);
            ButtonBar.addButton(screenKey, partitionOptions[4], curBounds[0], curBounds[1]);
        }

        DialogStore.setBounds(screenKey, dialogBounds);
        DialogStore.addTab(screenKey, tabIcons[0], null);
        // The middle tab exists only when group 0 has entries.
        if (keyPairs[0].length != 0) {
            DialogStore.addTab(screenKey, tabIcons[14], null);
        }
        DialogStore.addTab(screenKey, tabIcons[1], null);
        // The list starts below the tab titles (image 1876's height + 5).
        int listTop = dialogBounds[1] + titleHeight + 5;
        listBounds = new short[]{(short) (dialogBounds[0] + 5), (short) listTop, (short) (dialogBounds[2] - 10), (short) (dialogBounds[1] + dialogBounds[3] - listTop - 5)};
        ListWidget.create(screenKey, new short[]{listBounds[0], (short) (listBounds[1] + 3), listBounds[2], (short) (listBounds[3] - 6)});
        partitionIndex = -1;
        // Focus starts in state 2; -1 makes layoutPartitions pick the first tab.
        loginMode = 2;
        layoutPartitions();
        // Unless a bind prompt is pending, the remaining sections load in the background.
        if (!loaded && !Painter.loadingDisabled) {
            handleDataRequest("bakload", 0, 0);
        }
    }

    /**
     * One frame of the server list; returns -1 on every path. A tab change relayouts the list and
     * asks for unrequested custom tabs; otherwise keys move focus between list and buttons, and a
     * confirmation goes to dispatchPartition.
     */
    private static int processLogin() {
        String screenKey;
        int dialogState;
        String buttonResult;
        byte networkMode = 0;

        screenKey = "LoginPartition";
        if ((dialogState = Painter.dialogState()) == 0) {
            byte previousIndex = partitionIndex;

            partitionIndex = (byte) DialogStore.getSelected(screenKey);
            DialogStore.handleInput(screenKey, 3);
            partitionIndex = (byte) DialogStore.getSelected(screenKey);
            DialogStore.getSelected(screenKey);
            // Same tab as last frame: navigation; a different tab: reload.
            if (previousIndex == partitionIndex) {
                if (KeyInput.isPressed(131072)) {
                    loginMode = 1;
                    Painter.clearSelection();
                    ButtonBar.setFocus(screenKey, 0);
                    KeyInput.reset();
                } else if (KeyInput.isPressed(262144)) {
                    loginMode = 1;
                    Painter.clearSelection();
                    ButtonBar.setFocus(screenKey, ButtonBar.size(screenKey) - 1);
                    KeyInput.reset();
                } else {
                    if (loginMode == 1) {
                        if ((KeyInput.isClicked(2) || KeyInput.isPressed(2))
                                && ButtonBar.getFocus(screenKey) == ButtonBar.size(screenKey) - 1) {
                            KeyInput.reset();
                        } else if ((KeyInput.isClicked(1) || KeyInput.isPressed(1))
                                && ButtonBar.getFocus(screenKey) == 0) {
                            if (ListWidget.itemCount(screenKey) <= 0) {
                                loginMode = 2;
                            } else {
                                loginMode = 0;
                            }
                            KeyInput.reset();
                            return -1;
                        }
                    } else if (loginMode == 2) {
                        if (KeyInput.isClicked(2)) {
                            if (ListWidget.itemCount(screenKey) <= 0) {
                                loginMode = 1;
                            } else {
                                loginMode = 0;
                            }
                            KeyInput.reset();
                            return -1;
                        }
                        if (KeyInput.isClicked(65536)) {
                            networkMode = 1;
                            KeyInput.reset();
                        }
                    }

                    if ((buttonResult = ButtonBar.handleInput(screenKey, loginMode == 1 ? 3 : 2)).endsWith("2")) {
                        dialogState = 2;
                    } else if (buttonResult.endsWith("1")) {
                        loginMode = 1;
                        KeyInput.reset();
                        return -1;
                    }

                    if (pageBounds == null) {
                        int partitionListWidth;
                        int partitionChooserHeight;

                        partitionChooserHeight = canvasHeight;
                        partitionListWidth = Painter.panelWidth;
                        if (partitionListWidth < 240) {
                            partitionListWidth = Painter.panelWidth;
                        }

                        pageBounds = new short[]{(short) ((canvasWidth - partitionListWidth) / 2), (short) ((canvasHeight - partitionChooserHeight) / 2), (short) partitionListWidth, (short) partitionChooserHeight};
                    }

                    int listResult = ListWidget.handleInput(screenKey, loginMode == 0 ? 3 : 2);
                    if (ListWidget.itemCount(screenKey) != 0) {
                        if (listResult >= 10000) {
                            loginMode = 0;
                            networkMode = 1;
                        } else if (listResult == ListWidget.itemCount(screenKey)) {
                            ListWidget.itemCount(screenKey);
                            loginMode = 1;
                            KeyInput.reset();
                        } else if (listResult == -1) {
                            loginMode = 2;
                            KeyInput.reset();
                        } else if (listResult <= -100) {
                            loginMode = 0;
                        }
                    }
                }
            } else {
                if (buffer[partitionIndex] < 0) {
                    String typeIds = "";

                    // Mark every area from index 3 on as requested and ask for their server lists
                    for (int index = 3; index < buffer.length; ++index) {
                        buffer[index] = 100;
                        typeIds =
                                typeIds
                                        + keyNames[index]
                                        + (index != buffer.length - 1 ? "," : "");
                    }

                    Network.request(9, "common/area/type.action?session="
                            + Network.getSession() + "&channelId="
                            + Platform.getChannelId() + "&gameKey=" + "diwang.sanguo"
                            + "&typeId=" + typeIds
                            + "&target=11,12,13,14,15,16,17,18,19,20,21,91");
                }

                layoutPartitions();
            }
        }

        if (dialogState == 2 || networkMode != 0) {
            dispatchPartition();
            return -1;
        } else {
            return -1;
        }
    }

    private static int dispatchPartition() {
        String screenKey;
        byte focusedButton;
        byte listIndex;
        int row;
        byte dispatchPartitionVar;

        screenKey = "LoginPartition";
        if (loginMode == 1) {
            if ((focusedButton = ButtonBar.getFocus(screenKey)) == 0) {
                stage = 50;
                bonusB = 1;
                clearAnnouncements();
                layoutScreen();
            } else if (focusedButton == 1) {
                if (currentPage != 1) {
                    listIndex = partitionIndex;

                    if (partitionIndex == 0) {
                        listIndex = 1;
                    } else if (partitionIndex == 1) {
                        if (keyPairs[0].length <= 0) {
                            listIndex = 2;
                        } else {
                            listIndex = 0;
                        }
                    }

                    for (row = 0; row < itemsPerPage; ++row) {
                        if (keyPairs[listIndex][row + (currentPage - 2) * itemsPerPage] == null) {
                            handleDataRequest("pre", currentPage - 1, listIndex + 31);
                            return -1;
                        }
                    }

                    --currentPage;
                    pageState = itemsPerPage;
                    refreshPartitions();
                }
            } else {
                if (focusedButton == 2) {
                    return -1;
                }

                if (focusedButton == 3) {
                    if (currentPage != pageCount) {
                        dispatchPartitionVar = partitionIndex;
                        if (partitionIndex == 0) {
                            dispatchPartitionVar = 1;
                        } else if (partitionIndex == 1) {
                            if (keyPairs[0].length <= 0) {
                                dispatchPartitionVar = 2;
                            } else {
                                dispatchPartitionVar = 0;
                            }
                        }

                        int rowsOnNextPage = itemsPerPage;

                        if (currentPage + 1 == pageCount) {
                            rowsOnNextPage = lastPageRows;
                        }

                        for (row = 0; row < rowsOnNextPage; ++row) {
                            if (keyPairs[dispatchPartitionVar][row + currentPage
                                    * itemsPerPage] == null) {
                                handleDataRequest("post", currentPage + 1,
                                        dispatchPartitionVar + 31);
                                return -1;
                            }
                        }

                        if (++currentPage == pageCount) {
                            pageState = lastPageRows;
                            refreshPartitions();
                        } else {
                            pageState = itemsPerPage;
                            refreshPartitions();
                        }
                    }
                } else if (focusedButton == 4) {
                    resetState();
                    clearPageData();
                }
            }
        } else if (loginMode == 0 || loginMode == 2) {
            Object unusedName = null;
            Object unusedKey = null;
            Object unusedHint = null;
            Object unusedAddresses = null;
            int unusedRow = 0;
            int unusedColumn = 0;
            int unusedOffset = 0;
            int entryIndex = ListWidget.getSelected(screenKey)
                    + (currentPage - 1) * itemsPerPage;
            if ((dispatchPartitionVar = partitionIndex) == 0) {
                dispatchPartitionVar = 1;
            } else if (dispatchPartitionVar == 1) {
                if (keyPairs[0].length == 0) {
                    dispatchPartitionVar = 2;
                } else {
                    dispatchPartitionVar = 0;
                }
            }

            selectedServer = countryNameTable[dispatchPartitionVar][entryIndex];
            int minVersion = intTable[dispatchPartitionVar][entryIndex];
            int latestVersion = idTable[dispatchPartitionVar][entryIndex];
            String serverKey = keyRows[dispatchPartitionVar][entryIndex];
            String serverHint = keyHints[dispatchPartitionVar][entryIndex];
            String[] addresses = gridTable[dispatchPartitionVar][entryIndex];
            byte serverState = serverFlags[dispatchPartitionVar][entryIndex];
            String serverDetail = serverTags[dispatchPartitionVar][entryIndex];

            Display.saveRecord(selectedServer + "," + Network.getAccountName());
            AppConfig.serverHint = serverHint;
            AppConfig.serverDetail = serverDetail;
            if (minVersion > AppConfig.getVersionCode()) {
                drawPage(29);
                return -1;
            }

            if (serverState == 0) {
                AppConfig.serverKey = serverKey;
                Painter.showTip(Strings.get(1465, "di_联网转服角色", null));
                requestCharacterInfo(selectedServer);
                return -1;
            }

            enterServer(latestVersion, serverKey, serverHint, addresses, serverState);
        }

        return -1;
    }

    private static void enterServer(int latestVersion, String serverKey, String serverHint, String[] addresses, int serverState) {
        AppConfig.serverHint = serverHint;
        AppConfig.selectServer(serverKey);
        AppConfig.setServerVersion(latestVersion);
        if (addresses.length >= 3) {
            ClientState.scriptPath = addresses[2] + "COMScript/";
        }

        if (serverState == 0) {
            drawPage(32);
        } else if (serverState == 1) {
            drawPage(33);
        } else if (serverState == 2) {
            drawPage(34);
        } else if (latestVersion > AppConfig.getVersionCode() && Clock.now() - ClientState.lastUpdatePrompt >= 604800000L) {
            // Offer the update at most once a week
            ClientState.setLastUpdatePrompt(Clock.now());
            if (!Platform.getDistributor().startsWith("tiantian") && !Platform.getDistributor().startsWith("GBL")) {
                stage = 53;
            }

            String[] updateKeys = new String[]{"update", Painter.backKey};
            short[] updateIcons = new short[]{3295, 2547};
            String[] updateLabels = new String[]{"版本更新", "返回"};
            String updatePrompt = Strings.get(1515, "re_提示更新最新版", new String[][]{{"当前版本", Platform.getVersion()}, {"最新版本", String.valueOf(latestVersion)}});
            Painter.showDialog(updatePrompt, updateKeys, updateIcons, updateLabels, 0);
            Painter.setDialogVisible(true);
            dialogTexts = addresses;
        } else {
            channelName2 = addresses[0];
            stage = 28;
            tryLogin();
            downloadFileNames = null;
            downloadFileData = null;
        }
    }

    private static void drawPartitionList() {
        String screenKey = "LoginPartition";
        if (hasLast) {
            Screen.beginRepaint();
        }

        Font2.drawImage(titleImageId, (canvasWidth - Font2.imageWidth(titleImageId, 0)) / 2, (canvasHeight - Font2.imageHeight(titleImageId, 0)) / 2, 0);
        Painter.drawFrame(1, (canvasWidth - Painter.panelWidth) / 2, 0, Painter.panelWidth, canvasHeight);
        DialogStore.draw(screenKey);

        Painter.drawFrame(5, listBounds[0], listBounds[1], listBounds[2], listBounds[3]);

        if (ListWidget.itemCount(screenKey) > 0) {
            if (partitionIndex == -1) {
                partitionIndex = 0;
            }

            ListWidget.drawScrollBar(screenKey, listBounds[0] + listBounds[2] - 10, listBounds[1] + 7, listBounds[3] - 14);
            int[] savedClip = TextMetrics.getClip();
            TextMetrics.setClip(listBounds[0], listBounds[1], listBounds[2], listBounds[3] - 6);

            short scrollOffset = ListWidget.getState(screenKey)[4];
            int rowHeight = ListWidget.getState(screenKey)[5] / ListWidget.itemCount(screenKey) - 3;
            int nameWidth = listBounds[2] - TextMetrics.stringWidth(serverStatusLabels[0]) - 30;
            int rowWidth = listBounds[2] - 15;
            int left = listBounds[0] + 3;
            int top = listBounds[1] + 3;
            byte listIndex;
            if ((listIndex = partitionIndex) == 0) {
                listIndex = 1;
            } else if (listIndex == 1) {
                if (keyPairs[0].length == 0) {
                    listIndex = 2;
                } else {
                    listIndex = 0;
                }
            }

            for (int row = 0; row < ListWidget.itemCount(screenKey); ++row) {
                int entryIndex = row + (currentPage - 1) * itemsPerPage;
                int rowY;

                if ((rowY = ListWidget.itemY(screenKey, row) - scrollOffset) + rowHeight > 0 && rowY <= listBounds[1] + listBounds[3]) {
                    int selected = ListWidget.getSelected(screenKey) == row && loginMode == 0 ? 1 : 0;

                    if (entryIndex >= cityNameTable[listIndex].length) {
                        break;
                    }

                    if (Screen.simpleMode) {
                        Painter.drawText(cityNameTable[listIndex][entryIndex], left + 5, top + rowY + (rowHeight - buttonHeight) / 2, 0, 8321219);
                    } else {
                        Label.drawScrolling("targetName" + row, cityNameTable[listIndex][entryIndex], left + 5, top + rowY + (rowHeight - buttonHeight) / 2, nameWidth, selected != 0 ? TextMetrics.stringWidth(cityNameTable[listIndex][entryIndex]) > nameWidth : false, 8321219);
                    }

                    Painter.drawColoredText(serverStatusLabels[serverFlags[listIndex][entryIndex]], left + rowWidth - 5 - TextMetrics.stringWidth(serverStatusLabels[serverFlags[listIndex][entryIndex]]), top + rowY + (rowHeight - buttonHeight) / 2, serverStatusColors[serverFlags[listIndex][entryIndex]], 0, 0);

                    Painter.drawLabel(left + 5, top + rowY + 25, 10, rowWidth - 10, "", false);
                    if (selected != 0) {
                        Painter.drawFrame(3, left - 2, top + rowY - 3, rowWidth + 6, rowHeight + 9);
                    }
                }
            }

            TextMetrics.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
        } else {
            if (partitionIndex == -1) {
                partitionIndex = 0;
            }

            byte listState = buffer[partitionIndex];
            Object unusedText = null;

            String message;
            if (listState == 0) {
                message = Strings.get(1440, "di_无服信息", null);
            } else if (listState == 100) {
                message = Strings.get(1441, "di_服务器列", null);
            } else {
                message = Strings.get(1442, "di_服列失败", null);
            }

            Painter.drawColoredText(message, listBounds[0] + 10, listBounds[1] + 5, 8321219, 0, 0);
        }

        ButtonBar.draw(screenKey, loginMode == 1, true);
        Painter.drawLabel(accountBounds[0], accountBounds[1], 8, accountBounds[2], currentPage + "/" + pageCount, false);

        int digitWidth = Painter.glyphWidth(5);
        int digitHeight = Painter.glyphHeight(5);
        int iconOffset = (buttonHeight2 - Font2.imageHeight(2788, 0)) / 2;
        int buttonX = ButtonBar.getButtonX(screenKey, "PartitionAccount");
        int buttonY = ButtonBar.getButtonY(screenKey, "PartitionAccount");
        Font2.drawImage(2788, buttonX + (largeButtonWidth - digitWidth * 4 - Font2.imageWidth(2788, 0)) / 2, iconOffset + buttonY, 0);
        int digitOffset = (buttonHeight2 - digitHeight) / 2;
        Painter.drawGlyph(14, 5, buttonX + largeButtonWidth - digitWidth * 4, buttonY + digitOffset);
        Painter.drawNumber(5, promptIndex, -1, buttonX + largeButtonWidth - digitWidth * 3, buttonY + digitOffset, true);
        Painter.drawGlyph(15, 5, buttonX + largeButtonWidth - digitWidth * 2, buttonY + digitOffset);

        if (hasLast) {
            hasLast = false;
            Screen.endRepaint();
        }
    }

    private static void refreshPartitions() {
        hasLast = true;
        Screen.setDirty(true);

        String screenKey = "LoginPartition";
        ListWidget.clear("LoginPartition");

        for (int i = 0; i < pageState; ++i) {
            ListWidget.addItem(screenKey, 25);
        }

        ListWidget.setSelected(screenKey, 0);
    }

    private static void layoutPartitions() {
        hasLast = true;
        Screen.setDirty(true);

        String screenKey = "LoginPartition";
        int count = 0;

        itemsPerPage = (listBounds[3] - 30) / 26;
        ListWidget.clear(screenKey);
        if (partitionIndex == -1) {
            partitionIndex = 0;
            if (keyPairs[0].length == 0) {
                DialogStore.setSelected("LoginPartition", 0);
            } else {
                DialogStore.setSelected("LoginPartition", 1);
            }
        }

        // Tab 0 lists group 1; tab 1 lists group 0, or group 2 when group 0 is empty
        if (partitionIndex == 0) {
            count = keyPairs[1].length;
        } else if (partitionIndex == 1) {
            if (keyPairs[0].length == 0) {
                count = keyPairs[2].length;
            } else {
                count = keyPairs[0].length;
            }
        } else {
            count = keyPairs[partitionIndex].length;
        }

        currentPage = 1;
        if ((pageCount = count / itemsPerPage) == 0) {
            pageCount = 1;
        } else if (count % itemsPerPage != 0) {
            ++pageCount;
        }

        pageState = pageCount > 1 ? itemsPerPage : count;
        lastPageRows = (lastPageRows = count % itemsPerPage) == 0 ? itemsPerPage : lastPageRows;

        for (int i = 0; i < pageState; ++i) {
            ListWidget.addItem(screenKey, 25);
        }

        ListWidget.setSelected(screenKey, 0);
    }

    private static void showMessage(String message) {
        stage = 58;
        challengeState = 4;
        Painter.showNotice(message, 0);
        Painter.setDialogVisible(false);
        Painter.setWaiting(false);
    }


   // Drives the server-move screen; returns 0 when it should close, -1 to stay.
   private static int updateChallengeState() {
      if(challengeState == 0) {
         String listName = "ChallengeOneCom";
         boolean confirmed = false;
         int command = Ui.pollCommand();
         byte focus = ButtonGroup.focusIndex(listName);
         int result;
         decide: {
            if(command == 0) {
               if(challengeMode == 1 && ButtonGroup.focusIndex(listName) == 0 && Input.isKeyDown(1)) {
                  challengeMode = 0;
                  Input.clear();
               }

               if(Input.isKeyDown(262144)) {
                  ButtonGroup.setFocus(listName, ButtonGroup.size(listName) - 1);
                  Ui.clearCommand();
                  Input.clear();
               }

               if(Input.isKeyDown(131072)) {
                  ButtonGroup.setFocus(listName, 0);
                  challengeMode = 1;
                  Ui.clearCommand();
                  Input.clear();
               }

               String pressed;
               if((pressed = ButtonGroup.poll(listName, challengeMode == 1 ? 3 : 2)).endsWith("2")) {
                  confirmed = true;
                  Input.clear();
               } else if(pressed.endsWith("1")) {
                  challengeMode = 1;
                  Input.clear();
                  result = -1;
                  break decide;
               }

               if(ScrollList.itemCount(listName) <= 0 && challengeMode == 0) {
                  challengeMode = 1;
               } else {
                  int scroll;
                  if((scroll = ScrollList.update(listName, challengeMode == 0 ? 3 : 2)) == ScrollList.itemCount(listName) && challengeMode == 0) {
                     challengeMode = 1;
                     Input.clear();
                  } else if(scroll <= -100) {
                     challengeMode = 0;
                  } else if(scroll >= 10000) {
                     challengeMode = 0;
                     confirmed = true;
                  }
               }
            }

            if(command == 2 || confirmed) {
               if(challengeMode == 0) {
                  int selected = ScrollList.selectedIndex(listName);
                  challengeServer = countryNameTable[2][roleSlots[selected]];
                  Ui.showConfirm(Texts.get(1726, "re_\u63d0\u793a\u786e\u5b9a\u8f6c\u5165\u65b0\u670d", new String[][]{{"\u670d\u52a1\u5668\u540d", cityNameTable[2][roleSlots[selected]]}}), 0);
                  challengeState = 3;
                  result = -1;
               } else if(challengeMode == 1) {
                  if(focus == 1) {
                     result = 0;
                  } else if(focus == 0) {
                     result = 1;
                  } else {
                     result = -1;
                  }
               } else {
                  result = -1;
               }
            } else {
               result = -1;
            }
         }

         if(result == 0) {
            challengeState = 1;
         } else if(result == 1) {
            if(instructionUrl != null && !instructionUrl.equals("")) {
               challengeState = 2;
               HelpView.open(instructionUrl);
            } else {
               requestInstruction();
               Ui.showProgress(Texts.get(1683, "di_\u8054\u7f51\u8bf7\u6c42\u5185\u5bb9", (String[][])null));
            }
         }
      } else if(challengeState == 1) {
         long roleId;
         if((roleId = handleCharatorInput()) == 0L) {
            challengeTimeout = -1L;
            return 0;
         }

         if(roleId > 0L) {
            challengeTimeout = roleId;
            String listName = "ChallengeOneCom";
            String[] buttons = new String[]{"challenge_return", "challenge_deranation"};
            ButtonGroup.create(listName, true);
            ButtonFactory.define(buttons[1], 8, 3540, 3540, "\u8f6c\u670d\u8bf4\u660e", 4 * smallButtonWidth / 3);
            ButtonFactory.define(buttons[0], 8, 2547, 2547, "", smallButtonWidth);
            if(ButtonGroup.layoutCount(listName) == 0) {
               ButtonGroup.place(listName, buttons[1], Ui.left + 5, Ui.top + Ui.height - 5 - buttonHeight2);
               ButtonGroup.place(listName, buttons[0], Ui.left + Ui.width - 5 - smallButtonWidth, Ui.top + Ui.height - 5 - buttonHeight2);
            }

            ScrollList.reset(listName);
            int textHeight;
            if((textHeight = Ui.textHeight(challengeHint, Ui.width - 20)) < 60) {
               textHeight = 60;
            }

            hintHeight = textHeight + 10;
            int listWidth = Ui.width - 15;
            int listHeight = Ui.bodyHeight - 25 - buttonHeight2 - hintHeight - lineHeight;
            if(ScrollList.create(listName, new short[]{(short)(Ui.left + 5), (short)(Ui.bodyTop + 15 + hintHeight + lineHeight), (short)listWidth, (short)listHeight}) == 0
                  && roleSlots != null) {
               for(int i = 0; i < roleSlots.length; ++i) {
                  ScrollList.addItem(listName, 30);
               }
            }

            challengeMode = 0;
            challengeState = 0;
         }
      } else if(challengeState == 2) {
         if(HelpView.update() == 0) {
            challengeState = 0;
         }
      } else if(challengeState == 3) {
         int answer;
         if((answer = Ui.dialogResult()) == 0) {
            if(challengeAccount == null || challengeAccount.equals("")) {
               Ui.showMessage(Texts.get(1516, "di_\u63d0\u793a\u8f6c\u670d\u4e0d\u7a7a", (String[][])null));
            } else if(challengeServer == null || challengeServer.equals("")) {
               Ui.showMessage(Texts.get(1517, "di_\u63d0\u793a\u6311\u6218\u670d\u7a7a", (String[][])null));
            } else {
               if(challengeTimeout >= 0L) {
                  Ui.showProgress(Texts.get(1466, "di_\u8054\u7f51\u8f6c\u670d\u8bf7\u6c42", (String[][])null));
                  requestMoveData(challengeAccount, challengeTimeout, challengeServer);
                  return 0;
               }

               Ui.showMessage(Texts.get(1518, "di_\u63d0\u793a\u89d2\u8272\u7a7a", (String[][])null));
            }
         } else if(answer == 1) {
            challengeState = 0;
         }
      } else if(challengeState == 4) {
         int answer;
         if((answer = Ui.dialogResult()) == 0) {
            int index = -1;
            for(int i = 0; i < countryNameTable[2].length; ++i) {
               if(challengeServer.equals(countryNameTable[2][i])) {
                  index = i;
                  break;
               }
            }

            if(index >= 0) {
               int serverId = idTable[2][index];
               String row = keyRows[2][index];
               String hint = keyHints[2][index];
               String[] grid = gridTable[2][index];
               byte flag = serverFlags[2][index];
               selectedServer = countryNameTable[2][index];
               enterServer(serverId, row, hint, grid, flag);
               return -1;
            }

            Ui.showMessage(Texts.get(1519, "di_\u63d0\u793a\u767b\u8d25\u91cd\u65b0", (String[][])null));
            return 0;
         }

         if(answer == 1) {
            return 0;
         }
      }

      return -1;
   }

   private static void drawChallengeList() {
      String listName = "ChallengeOneCom";
      DialogManager.setTitle((short)3542);
      ButtonGroup.draw(listName, challengeMode == 1, false);
      short listX = ScrollList.bounds(listName)[0];
      short listY = ScrollList.bounds(listName)[1];
      short listW = ScrollList.bounds(listName)[2];
      short listH = ScrollList.bounds(listName)[3];
      Ui.drawPanel(5, listX, Ui.bodyTop + 5, Ui.width - 10, hintHeight);
      Ui.drawClippedText(challengeHint, listX + 5, Ui.bodyTop + 10, listX + 5, Ui.bodyTop + 5, Ui.width - 10, hintHeight, 8321219, 0);
      int imageHeight = ImageStore.height(3538, 0);
      ImageStore.draw(3538, listX, Ui.bodyTop + 5 + hintHeight + (listY - (Ui.bodyTop + 5 + hintHeight) - imageHeight) / 2, 0);
      if(ScrollList.itemCount(listName) <= 0) {
         Ui.drawPanel(5, listX, listY, listW, listH);
         Ui.drawText(Texts.get(1443, "di_\u65e0\u6311\u6218\u670d", (String[][])null), listX + 5, listY + 10, 8321219, 0, 0);
         return;
      }

      ScrollList.drawScrollBar(listName, listX + listW, listY, listH);
      int rowHeight = ScrollList.bounds(listName)[5] / ScrollList.itemCount(listName) - 3;
      short scrollOffset = ScrollList.bounds(listName)[4];
      int[] savedClip = ConfigLoader.getClip();
      ConfigLoader.setClip(listX, listY - 3, listW, listH);

      for(int i = 0; i < ScrollList.itemCount(listName); ++i) {
         int itemTop;
         if((itemTop = ScrollList.itemTop(listName, i)) + rowHeight - scrollOffset > 0 && itemTop - scrollOffset <= listH) {
            boolean highlighted = ScrollList.selectedIndex(listName) == i && challengeMode == 0;
            Ui.drawPanel(5, listX, listY + itemTop - scrollOffset, listW, rowHeight);
            int clipTop;
            if((clipTop = listY + itemTop - scrollOffset) < listY) {
               clipTop = listY;
            }

            int clipHeight = rowHeight;
            if(clipTop + clipHeight > listY + listH) {
               clipHeight = listY + listH - clipTop;
            }

            Ui.drawClippedText(new StringBuffer().append(cityNameTable[2][roleSlots[i]]).append("").toString(), listX + 5 + 5, listY + itemTop - scrollOffset + (rowHeight - lineHeight) / 2, listX + 5 + 5, clipTop, listW, clipHeight, 8321219, 0);
            if(highlighted) {
               Ui.drawPanel(3, listX - 2, listY + itemTop - 3 - scrollOffset, listW + 4, rowHeight + 6);
            }
         }
      }

      ConfigLoader.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
      int barWidth = Util.screenWidth() - 2 * Ui.left - 20;
      Ui.drawTipBar(listX, Ui.top + Ui.height - buttonHeight2 - buttonHeight2 / 2, 10, barWidth, "", false);
   }

   private static void initActivationLayout() {
      activateBounds = new short[4];
      activateBounds[2] = 220;
      activateBounds[0] = (short)((Util.screenWidth() - activateBounds[2]) / 2);
      int labelHeight = Ui.textHeight(Texts.get(1444, "di_\u60a8\u7684\u6fc0\u6d3b\u7801", (String[][])null), activateBounds[2]);
      activateBounds[3] = (short)(Ui.fontHeight(9) + Ui.fontHeight(8) + labelHeight + 30 + 20);
      activateBounds[1] = (short)((Util.screenHeight() - activateBounds[3]) / 2);
      activateRects = new short[3][];
      // 0: input field, 1: confirm key, 2: cancel key
      activateRects[1] = new short[]{(short)(activateBounds[0] + 5), (short)(activateBounds[1] + activateBounds[3] - DialogManager.softKeyHeight - 2), (short)DialogManager.softKeyWidth, (short)DialogManager.softKeyHeight};
      activateRects[2] = new short[]{(short)(activateBounds[0] + activateBounds[2] - DialogManager.softKeyWidth - 5), (short)(activateBounds[1] + activateBounds[3] - DialogManager.softKeyHeight - 2), (short)DialogManager.softKeyWidth, (short)DialogManager.softKeyHeight};
      activateRects[0] = new short[]{(short)(activateBounds[0] + 5), (short)(activateBounds[1] + Ui.fontHeight(9) + labelHeight + 10), (short)(activateBounds[2] - 10), 30};
      activationCode = "";
      activateSelected = 0;
   }

   private static int handleActivationInput() {
      String typed;
      if((typed = Input.text("activityAcc")) != null && !typed.equals("") && !typed.equals(activationCode)) {
         activationCode = typed;
      }

      if(Input.isPointerIn(1, activateRects[0][0], activateRects[0][1], activateRects[0][2], activateRects[0][3])) {
         Input.openTextBox("activityAcc", Texts.get(1541, "di_\u6807\u9898\u6fc0\u6d3b\u7801", (String[][])null), activationCode, 0, 0, 32, 0, false);
      } else {
         if(Input.isPointerIn(1, activateRects[1][0], activateRects[1][1], activateRects[1][2], activateRects[1][3])) {
            activateSelected = 1;
            Input.clear();
            return submitActivation();
         }

         if(Input.isPointerIn(1, activateRects[2][0], activateRects[2][1], activateRects[2][2], activateRects[2][3])) {
            activateSelected = 2;
            Input.clear();
            return 0;
         }

         if(Input.isKeyDown(65536)) {
            Input.clear();
            if(activateSelected == 0) {
               Input.openTextBox("activityAcc", Texts.get(1541, "di_\u6807\u9898\u6fc0\u6d3b\u7801", (String[][])null), activationCode, 0, 0, 32, 0, false);
            } else {
               if(activateSelected == 1) {
                  return submitActivation();
               }

               if(activateSelected == 2) {
                  return 0;
               }
            }
         } else if(Input.isKeyDown(1)) {
            if(activateSelected == 0) {
               activateSelected = 2;
            } else {
               --activateSelected;
            }
         } else if(Input.isKeyDown(2)) {
            if(activateSelected == 2) {
               activateSelected = 0;
            } else {
               ++activateSelected;
            }
         } else {
            if(Input.isKeyDown(131072)) {
               Input.clear();
               return submitActivation();
            }

            if(Input.isKeyDown(262144)) {
               Input.clear();
               return 0;
            }
         }
      }

      Input.clear();
      return -1;
   }

   private static int submitActivation() {
      if(activationCode != null && !activationCode.equals("")) {
         requestDataSave(activationCode, true);
         Ui.showProgress(new StringBuffer().append(Texts.get(1445, "di_\u6fc0\u6d3b\u7801", (String[][])null)).append(":").append(activationCode).append("\n").append(Texts.get(1446, "di_\u6b63\u5728\u6fc0\u6d3b", (String[][])null)).toString());
         return 1;
      } else {
         Ui.showMessage(Texts.get(1520, "di_\u63d0\u793a\u6fc0\u6d3b\u7801\u7a7a", (String[][])null));
         return -1;
      }
   }

   private static void sendRegisterRequest(String username, String password, String repeatPw, String channelId, String realName, int quick) {
      String clientParams = new StringBuffer().append("cType=").append(ClientInfo.type()).toString();
      String target = quick == 1 ? "1,3,4,91" : "1,3,91";
      String channel = Config.channelId();
      String idCard = null == realName ? "" : realName;
      String name = null == channelId ? "" : channelId;
      String url = new StringBuffer().append("system/user/register.action?").append("username=").append(Util.urlEncode(username)).toString();
      url = new StringBuffer().append(url).append("&password=").append(Util.urlEncode(password)).toString();
      url = new StringBuffer().append(url).append("&repeatPassword=").append(Util.urlEncode(repeatPw)).toString();
      url = new StringBuffer().append(url).append("&channelId=").append(channel).toString();
      if(!name.equals("")) {
         url = new StringBuffer().append(url).append("&realName=").append(Util.urlEncode(name)).toString();
         url = new StringBuffer().append(url).append("&IdCard=").append(Util.urlEncode(idCard)).toString();
      }

      url = new StringBuffer().append(url).append("&source=").append("diwang.sanguo").toString();
      url = new StringBuffer().append(url).append("&quick=").append(quick).toString();
      if(clientParams != null) {
         if(!clientParams.startsWith("&")) {
            clientParams = new StringBuffer().append("&").append(clientParams).toString();
         }

         url = new StringBuffer().append(url).append(clientParams).toString();
      }

      url = new StringBuffer().append(url).append("&target=").append(target).toString();
      RequestQueue.send(1, url);
   }

   public static void onRegisterResult(String result) {
      if(result.equals("-1")) {
         Util.log("\u6ce8\u518c\u5931\u8d25\uff0c\u7528\u6237\u540d\u5df2\u5b58\u5728\u3002");
         Ui.showMessage(Texts.get(1490, "di_\u63d0\u793a\u6ce8\u8d25\u540d\u5728", (String[][])null));
      } else if(result.equals("-8")) {
         Util.log("\u6ce8\u518c\u5931\u8d25\uff0c\u6ce8\u518c\u5df2\u5173\u95ed\u3002");
         Ui.showMessage(Texts.get(1521, "di_\u63d0\u793a\u6ce8\u518c\u5173\u95ed", (String[][])null));
      } else if(result.equals("-9")) {
         Util.log("\u6ce8\u518c\u5931\u8d25\uff0c\u5176\u5b83\u9519\u8bef\u3002");
         Ui.showMessage(Texts.get(1522, "di_\u63d0\u793a\u6ce8\u8d25\u5b83\u9519", (String[][])null));
      } else if(result.startsWith("-9")) {
         Util.log("\u6ce8\u518c\u5931\u8d25\uff0c\u5176\u5b83\u9519\u8bef\u3002");
         // the server may append its own message after a backquote
         String message;
         if((message = result.substring(result.indexOf("`") + 1)) != null && !message.equals("")) {
            Ui.showMessage(message);
            return;
         }

         if(Config.language().startsWith("FanTi")) {
            Ui.showMessage("\u8a3b\u518a\u5931\u6557\uff0c\u5176\u4ed6\u932f\u8aa4\u3002");
         } else {
            Ui.showMessage("\u6ce8\u518c\u5931\u8d25\uff0c\u5176\u5b83\u9519\u8bef\u3002");
         }
      } else {
         Util.log("\u6ce8\u518c\u6210\u529f");
         String[] parts;
         RequestQueue.setUserId((parts = StringSplitter.split(result, "`", true))[0]);
         errorText = parts[1];
         if(parts.length >= 3) {
            noticeText = parts[2];
         } else {
            noticeText = defaultAccountValues[1];
         }

         String summary = new StringBuffer().append(Texts.get(1447, "di_\u6ce8\u518c\u6210\u529f", (String[][])null)).append("\n").append(Texts.get(1366, "di_\u8d26\u53f7", (String[][])null)).append(":").append(errorText).append("\n").append(Texts.get(1367, "di_\u5bc6\u7801", (String[][])null)).append(":").append(noticeText).toString();
         Ui.setProgress(false);
         stage = 46;
         account = errorText;
         password = noticeText;
         hintText = summary;
         Input.reset();
         String groupName = "registsuc";
         String[] buttons = new String[]{"registsuc_login", "registsuc_return"};
         contentWidth = (short)(Ui.width - 10);
         contentHeight2 = (short)(Ui.bodyHeight - 15 - bottomMargin);
         int keyWidth = 40 + 10 * Util.screenWidth() / 240;
         ButtonGroup.create(groupName, true);
         ButtonFactory.define(buttons[0], 8, 1736, 1736, "", keyWidth);
         ButtonFactory.define(buttons[1], 8, 1724, 1724, "", keyWidth);
         if(ButtonGroup.layoutCount(groupName) == 0) {
            int keyY = Ui.top + Ui.height - 5 - Ui.fontHeight(8);
            ButtonGroup.place(groupName, buttons[0], Ui.left + 5, keyY);
            ButtonGroup.place(groupName, buttons[1], Ui.left + Ui.width - 5 - keyWidth, keyY);
         }

         String panelName = "registsuc";
         TextPanel.create(panelName);
         TextPanel.setBounds(panelName, new short[]{(short)(Ui.left + 10), (short)(Ui.bodyTop + 10), (short)(contentWidth - 10), (short)(contentHeight2 - 10)});
         int textHeight = Ui.textHeight(hintText, contentWidth - 15);
         TextPanel.setContentSize(panelName, contentWidth - 15, textHeight);
         pendingTab = 1;
      }
   }

   public static void clearPageData() {
      keyPairs = null;
      cityNameTable = null;
      keyRows = null;
      serverFlags = null;
      intTable = null;
      serverTags = null;
      cachedBlobs = null;
      keyHints = null;
      gridTable = null;
      countTable = null;
   }

   private static void startLoginRequest(String userName, String userPassword, String sessionKey) {
      guildName = "1`1`24";
      lastError = "";
      batchMode = true;
      levelTable = new int[3][4];
      keyPairs = null;
      String clientParams = new StringBuffer().append("cType=").append(ClientInfo.type()).append("&cVersion=").append(ClientInfo.version()).toString();
      if(extendedFetch = Config.pagingMode() == 1) {
         RequestQueue.send(0, buildAreaListUrl(sessionKey, userName, userPassword, Config.channelId(), "diwang.sanguo", clientParams, 80, 1, -1, "1,2,3,5,6,11,12,13,14,15,16,17,18,19,20,21,30,31,32,33,41,61,91"));
         guildName = "1`1`80";
         batchPage = 0;
      } else {
         RequestQueue.send(0, buildAreaListUrl(sessionKey, userName, userPassword, Config.channelId(), "diwang.sanguo", clientParams, 24, 1, -1, "1,2,3,5,6,11,12,13,14,15,16,17,18,19,20,21,30,31,32,33,41,61,91"));
      }
   }

   private static void handleDataRequest(String source, int page, int serverId) {
      if(keyPairs != null) {
         if(batchMode) {
            // a request is still running: remember this one for later
            if(!source.startsWith("bakload") && pendingCode == "") {
               pendingCode = new StringBuffer().append(source).append("_").append(page).append("_").append(serverId).toString();
               confirmOpen = false;
               Ui.showProgress("\u8bf7\u6c42\u8054\u7f51\u6570\u636e\u4e2d...");
            }
         } else {
            String[] parts;
            if(!pendingCode.equals("")) {
               parts = StringSplitter.split(pendingCode, "_", true);
               guildTag = parts[0];
               if(guildTag.startsWith("digpage")) {
                  guildTag = new StringBuffer().append(guildTag).append("_").append(Util.parseInt(parts[1])).toString();
               }

               confirmOpen = true;
               // Sections hold 36 rows and count from 1. For example, page 3 with 10 items per page
               // gives 29 / 36 + 1 = 1, and page 4 gives section 2.
               sendSectionRequest((Util.parseInt(parts[1]) * itemsPerPage - 1) / 36 + 1, Util.parseInt(parts[2]));
               Ui.showProgress("\u8bf7\u6c42\u8054\u7f51\u6570\u636e\u4e2d...");
            } else {
               confirmOpen = false;
               if(source.startsWith("bakload")) {
                  if(extendedFetch) {
                     ++batchPage;

                     for(int i = 0; i < levelTable.length; ++i) {
                        if(batchPage * 80 < levelTable[i][3]) {
                           String clientParams = new StringBuffer().append("cType=").append(ClientInfo.type()).append("&cVersion=").append(ClientInfo.version()).toString();
                           RequestQueue.send(0, buildAreaListUrl(sessionId, account, password, Config.channelId(), "diwang.sanguo", clientParams, 80, batchPage, -1, "1,2,3,5,6,11,12,13,14,15,16,17,18,19,20,21,30,31,32,33,41,61,91"));
                           guildName = new StringBuffer().append(i + 1).append("`").append(batchPage).append("`80").toString();
                           dynamicMode = true;
                           batchMode = true;
                           return;
                        }
                     }
                  } else {
                     for(int i = 0; i < levelTable.length; ++i) {
                        for(int j = 0; j < levelTable[i][3]; ++j) {
                           if(keyPairs[i][j] == null) {
                              guildTag = "bakload";
                              sendSectionRequest(j / 36 + 1, i + 31);
                              return;
                           }
                        }
                     }
                  }

                  allPagesLoaded = true;
                  if(finishOnDone) {
                     refreshPartitions();
                  }
               } else if(source.startsWith("pre")) {
                  guildTag = "pre";
                  sendSectionRequest((page * itemsPerPage - 1) / 36 + 1, serverId);
                  Ui.showProgress("\u8bf7\u6c42\u8054\u7f51\u6570\u636e\u4e2d...");
               } else if(source.startsWith("post")) {
                  guildTag = "post";
                  sendSectionRequest((page * itemsPerPage - 1) / 36 + 1, serverId);
                  Ui.showProgress("\u8bf7\u6c42\u8054\u7f51\u6570\u636e\u4e2d...");
               } else if(source.startsWith("digpage")) {
                  guildTag = new StringBuffer().append("digpage_").append(page).toString();
                  sendSectionRequest((page * itemsPerPage - 1) / 36 + 1, serverId);
                  Ui.showProgress("\u8bf7\u6c42\u8054\u7f51\u6570\u636e\u4e2d...");
               }
            }
         }
      }
   }

   static {
      bottomMargin = Ui.fontHeight(8);
      lineHeight = ConfigLoader.lineHeight();
      smallButtonWidth = 40 + 2 * padding;
      buttonHeight2 = Ui.fontHeight(8);
      account = "";
      password = "";
      sessionId = "";
      busy = false;
      defaultAccountValues = new String[]{"", "", ""};
      hintText = "";
   }

    /**
     * Login screen: handles the login response, real-name verification and the
     * server list shown after logging in.
     */

    /**
     * Queues a server list request for section 31, 32 or 33; other sections are ignored.
     *
     * @param entryCount The number of entries to fetch.
     * @param categoryId The section to fetch.
     */
    private static void sendSectionRequest(int entryCount, int categoryId) {
        String selectedValue;

        if (categoryId == 31) {
            selectedValue = "1,2,3,5,11,12,13,14,15,16,17,18,19,20,21,30,31,41,91";

            lastError += "_" + categoryId + "`" + entryCount;

        } else if (categoryId == 32) {
            selectedValue = "1,2,3,5,11,12,13,14,15,16,17,18,19,20,21,30,32,41,91";

            lastError += "_" + categoryId + "`" + entryCount;

        } else if (categoryId == 33) {
            selectedValue = "1,2,3,5,11,12,13,14,15,16,17,18,19,20,21,30,33,41,91";

            lastError += "_" + categoryId + "`" + entryCount;

        } else {
            return;
        }

        guildName = (categoryId - 31 + 1) + "`" + entryCount + "`36";

        if (selectedValue.equals("")) {
            return;
        }

        String channelQuery = "cType=" + ChannelInfo.getChannelType() + "&cVersion=" + ChannelInfo.getVersion();

        if (RequestQueue.enqueue(0, buildAreaListUrl(sessionId, "", "", PlatformInfo.getGameId(), "diwang.sanguo", channelQuery, 36, entryCount, categoryId, selectedValue))) {
            dynamicMode = true;
            batchMode = true;
        }

    }

    /**
     * Handles the response from the login server after credentials are submitted.
     *
     * @param response The complete text response from the server.
     */
    public static void handleLoginResponse(String response) {
        String[] resultArray = FontLoader.split(response, "`", true);

        // A response starting with a negative number is an error.
        if (resultArray[0].startsWith("-") && ScreenUtil.parseInt(resultArray[0]) < 0) {
            // An error message was expected but not provided.
            if (resultArray.length < 2) {
                Painter.showMessage(I18n.translate(1527, "di_提示登陆失败", null));
                return;
            }
            // Special handling for real-name authentication failures.
            if (alreadyVerified && stage == 11) {
                if (resultArray[1].equals("此IP登录过于频繁，请稍候再试！")) {
                    Painter.showMessage("此IP实名认证过于频繁，请稍候再试");
                } else {
                    Painter.showMessage("实名认证失败，请输入正确的帐号和密码");
                }
            } else {
                Painter.showMessage(resultArray[1]);
            }
            return;
        }
        Painter.setModal(false);

        String[] rows = FontLoader.split(response, "\n", false);

        if (guildName.equals("")) {
            return;
        }
        batchMode = false;

        String[] infoArray = FontLoader.split(rows[0], "`", false);

        // If we were verifying, a successful response means verification is complete.
        if (alreadyVerified && stage == 11) {

            // If already identified, just show a message.
            if (infoArray[5].equals("1")) {
                Painter.showMessage(I18n.translate(2323, "di_已验证", null));
            } else {
                String validateUrl = "/system/user/indulge-in-validate.action?email=" + accountEmail + "@gamebox";
                validateUrl = validateUrl + "&realName=" + ScreenUtil.encode(realName);
                validateUrl = validateUrl + "&IdCard=" + idCard;
                validateUrl = validateUrl + "&isRealName=" + 1;
                RequestQueue.enqueue(10, validateUrl);
            }
            return;
        }
        Painter.setModal(false);

        sessionId = infoArray[0];
        RequestQueue.setUserId(infoArray[0]);
        RequestQueue.setUserName(infoArray[1]);

        // Prompt the user to bind their account if not already bound.
        if (infoArray[2].equals("") && !dynamicMode && GameScriptManager.getFlag(10) == 0) {
            Painter.setModal(true);
            loaded = true;
            Painter.showDialog(I18n.translate(1523, "di_提示未绑定", null), 0);
        }
        if (!infoArray[3].equals("") && infoArray.length > 4 && !dynamicMode) {
            Painter.setModal(true);
            Painter.showDialog(infoArray[3], 1);
        }

        if (infoArray.length > 4 && !infoArray[4].equals("")) {
            ScreenUtil.parseInt(infoArray[4]);
        }
        if (infoArray.length > 5 && !infoArray[5].equals("")) {
            ScreenUtil.parseInt(infoArray[5]);
        }
        if (infoArray.length > 6) {
            infoArray[6].equals("");
        }

        String[] customTabs = new String[0];
        if (!rows[1].equals("")) {
            customTabs = FontLoader.split(rows[1], "`", false);

            if (customTabs[0].length() == 1) {
                customTabs = new String[0];
            }
        }

        String[] defaultTabs = new String[]{"最近", "推荐", "全部"};
        int tabCount = customTabs.length + defaultTabs.length;
        keyNames = new String[tabCount];
        keyLabels = new String[tabCount];
        buffer = new byte[tabCount];

        for (int i = 0; i < tabCount; ++i) {
            if (i < defaultTabs.length) {
                keyNames[i] = "" + (i + 1) + "";
                keyLabels[i] = defaultTabs[i];
                buffer[i] = 0;
            } else {
                String[] tabParts = FontLoader.split(customTabs[i - defaultTabs.length], ":", true);

                keyNames[i] = tabParts[0];
                keyLabels[i] = tabParts[1];
                buffer[i] = -100;
            }
        }

        int[] tabEntryCounts = new int[tabCount];
        int[] oldLengths = new int[tabCount];
        String[] entries;
        if (extendedFetch) {
            int entryTotal = 0;

            for (int i = 1; i < rows.length - 1; ++i) {
                if (rows[i].indexOf("体验") >= 0) {
                    ++entryTotal;
                } else {
                    if (FontLoader.split(rows[i], "`", true).length == 5) {
                        ++entryTotal;
                    }
                }
            }
            entries = new String[entryTotal];
            int tempCount = 0;
            for (int i = 1; i < rows.length - 1; ++i) {
                if (rows[i].indexOf("体验") >= 0) {
                    entries[tempCount] = rows[i];
                    if (entries[tempCount].startsWith("1")) {
                        tabEntryCounts[0]++;
                    } else if (entries[tempCount].startsWith("2")) {
                        tabEntryCounts[1]++;
                    } else if (entries[tempCount].startsWith("3")) {
                        tabEntryCounts[2]++;
                    }
                    tempCount++;
                } else {
                    if (FontLoader.split(rows[i], "`", true).length == 5) {
                        entries[tempCount] = rows[i];
                        tempCount++;
                    }
                }
            }
        } else if (customTabs.length == 0 && !rows[1].equals("")) {
            entries = new String[rows.length - 2];

            for (int i = 0; i < entries.length; ++i) {
                entries[i] = rows[i + 1];
            }
        } else {
            entries = new String[rows.length - 3];

            for (int i = 0; i < entries.length; ++i) {
                entries[i] = rows[i + 2];
            }
        }

        int entryCount = entries.length;
        String[] tabIds = new String[entryCount];
        String[] names = new String[entryCount];
        String[] countries = new String[entryCount];
        String[] cities = new String[entryCount];
        String[] rowValues = new String[entryCount];
        String[] hintSpecs = new String[entryCount];
        int[] counts = new int[entryCount];
        int[] intValues = new int[entryCount];
        int[] ids = new int[entryCount];
        byte[] blobValues = new byte[entryCount];
        String[] tags = new String[entryCount];
        byte[] flags = new byte[entryCount];
        int[] tabCounts = new int[tabCount];

        if (entries[0].startsWith("1")) {
            keyPairs = null;
            dynamicMode = false;
            levelTable = new int[3][4];
        } else if (entries[0].startsWith("2") || entries[0].startsWith("3")) {
            dynamicMode = true;
        }

        for (int i = 0; i < entryCount; ++i) {
            String[] fields = FontLoader.split(entries[i], "`", true);

            if (fields.length != 5) {
                tabIds[i] = fields[0];
                names[i] = fields[1];
                int index = 2;
                for (int j = 0; j < keyNames.length; j++) {
                    if (keyNames[j].equals(tabIds[i])) {
                        index = j;
                        break;
                    }
                }
                tabCounts[index]++;
                cities[i] = fields[2];
                rowValues[i] = fields[3];
                hintSpecs[i] = fields[4];
                counts[i] = ScreenUtil.parseInt(fields[5]);
                intValues[i] = ScreenUtil.parseInt(fields[6]);
                blobValues[i] = (byte) ScreenUtil.parseInt(fields[7]);
                tags[i] = fields[8];
                flags[i] = (byte) ScreenUtil.parseInt(fields[9]);
                ids[i] = ScreenUtil.parseInt(fields[10]);
                countries[i] = fields[11];
            } else {
                // Five-field rows carry the paging info of one tab.
                int levelRow = ScreenUtil.parseInt(fields[0]) - 1;
                if (levelRow < 0 || levelRow >= levelTable.length) {
                    continue;
                }
                for (int j = 0; j < 4; ++j) {
                    levelTable[levelRow][j] = ScreenUtil.parseInt(fields[j + 1]);
                }
            }
        }

        if (keyPairs == null) {
            keyPairs = new String[tabCount][];
            countryNameTable = new String[tabCount][];
            cityNameTable = new String[tabCount][];
            keyRows = new String[tabCount][];
            serverFlags = new byte[tabCount][];
            intTable = new int[tabCount][];
            idTable = new int[tabCount][];
            serverTags = new String[tabCount][];
            cachedBlobs = new byte[tabCount][];
            keyHints = new String[tabCount][];
            gridTable = new String[tabCount][][];
            countTable = new int[tabCount][];
        }

        String gamePath = "/game/" + PlatformInfo.getGameId();

        for (int tab = 0; tab < tabCount; ++tab) {
            if (extendedFetch) {
                if (keyPairs[tab] == null) {
                    keyPairs[tab] = new String[tabEntryCounts[tab]];
                    countryNameTable[tab] = new String[tabEntryCounts[tab]];
                    cityNameTable[tab] = new String[tabEntryCounts[tab]];
                    keyRows[tab] = new String[tabEntryCounts[tab]];
                    serverFlags[tab] = new byte[tabEntryCounts[tab]];
                    intTable[tab] = new int[tabEntryCounts[tab]];
                    idTable[tab] = new int[tabEntryCounts[tab]];
                    serverTags[tab] = new String[tabEntryCounts[tab]];
                    cachedBlobs[tab] = new byte[tabEntryCounts[tab]];
                    keyHints[tab] = new String[tabEntryCounts[tab]];
                    gridTable[tab] = new String[tabEntryCounts[tab]][];
                    countTable[tab] = new int[tabEntryCounts[tab]];
                } else if (tabEntryCounts[tab] > 0) {
                    // Grow the tab's tables and copy the old rows over.
                    int oldLength = keyPairs[tab].length;
                    oldLengths[tab] = oldLength;
                    int newLength = oldLength + tabEntryCounts[tab];
                    String[] oldKeyPairs = keyPairs[tab];
                    String[] oldCountries = countryNameTable[tab];
                    String[] oldCities = cityNameTable[tab];
                    String[] oldKeyRows = keyRows[tab];
                    byte[] oldFlags = serverFlags[tab];
                    int[] oldInts = intTable[tab];
                    int[] oldIds = idTable[tab];
                    String[] oldTags = serverTags[tab];
                    byte[] oldBlobs = cachedBlobs[tab];
                    String[] oldHints = keyHints[tab];
                    String[][] oldGrid = gridTable[tab];
                    int[] oldCounts = countTable[tab];
                    keyPairs[tab] = new String[newLength];
                    countryNameTable[tab] = new String[newLength];
                    cityNameTable[tab] = new String[newLength];
                    keyRows[tab] = new String[newLength];
                    serverFlags[tab] = new byte[newLength];
                    intTable[tab] = new int[newLength];
                    idTable[tab] = new int[newLength];
                    serverTags[tab] = new String[newLength];
                    cachedBlobs[tab] = new byte[newLength];
                    keyHints[tab] = new String[newLength];
                    gridTable[tab] = new String[newLength][];
                    countTable[tab] = new int[newLength];
                    int copyLength = oldKeyPairs.length;
                    for (int row = 0; row < copyLength; row++) {
                        keyPairs[tab][row] = oldKeyPairs[row];
                        countryNameTable[tab][row] = oldCountries[row];
                        cityNameTable[tab][row] = oldCities[row];
                        keyRows[tab][row] = oldKeyRows[row];
                        serverFlags[tab][row] = oldFlags[row];
                        intTable[tab][row] = oldInts[row];
                        idTable[tab][row] = oldIds[row];
                        serverTags[tab][row] = oldTags[row];
                        cachedBlobs[tab][row] = oldBlobs[row];
                        keyHints[tab][row] = oldHints[row];
                        gridTable[tab][row] = oldGrid[row];
                        countTable[tab][row] = oldCounts[row];
                    }
                }
            } else if (keyPairs[tab] == null) {
                int tableSize = tab < levelTable.length ? Math.max(0, levelTable[tab][3]) : 0;
                keyPairs[tab] = new String[tableSize];
                countryNameTable[tab] = new String[tableSize];
                cityNameTable[tab] = new String[tableSize];
                keyRows[tab] = new String[tableSize];
                serverFlags[tab] = new byte[tableSize];
                intTable[tab] = new int[tableSize];
                idTable[tab] = new int[tableSize];
                serverTags[tab] = new String[tableSize];
                cachedBlobs[tab] = new byte[tableSize];
                keyHints[tab] = new String[tableSize];
                gridTable[tab] = new String[tableSize][];
                countTable[tab] = new int[tableSize];
            }

            int slot;
            if (extendedFetch) {
                if (tabEntryCounts[tab] <= 0) {
                    continue;
                }
                slot = oldLengths[tab];
            } else {
                slot = tab < levelTable.length ? (levelTable[tab][0] - 1) * levelTable[tab][1] : 0;
            }

            for (int j = 0; j < entryCount; ++j) {
                if (tabIds[j] != null && tabIds[j].equals(keyNames[tab])
                        && slot >= 0 && slot < keyPairs[tab].length) {
                    keyPairs[tab][slot] = names[j];
                    cityNameTable[tab][slot] = cities[j];
                    keyRows[tab][slot] = rowValues[j];
                    serverFlags[tab][slot] = flags[j];
                    intTable[tab][slot] = intValues[j];
                    idTable[tab][slot] = ids[j];
                    serverTags[tab][slot] = tags[j];
                    cachedBlobs[tab][slot] = blobValues[j];

                    String[] hintParts = FontLoader.split(hintSpecs[j], "Y", true);
                    keyHints[tab][slot] = hintParts[0];
                    if (hintParts.length > 1) {
                        gridTable[tab][slot] = new String[hintParts.length - 1];

                        for (int k = 0; k < hintParts.length - 1; ++k) {
                            gridTable[tab][slot][k] = hintParts[k + 1];
                        }

                        if (hintParts.length >= 6) {
                            String clPath = PlatformInfo.getBaseUrl() + "/CL/";
                            gridTable[tab][slot][0] = gridTable[tab][slot][3] + clPath;
                            gridTable[tab][slot][1] = gridTable[tab][slot][4] + clPath;
                        }
                    } else {
                        gridTable[tab][slot] = new String[]{gamePath + "/res/", gamePath + "/other/"};
                    }

                    countTable[tab][slot] = counts[j];
                    countryNameTable[tab][slot] = countries[j];

                    ++slot;
                }
            }
        }

        if (dynamicMode) {
            if (!pendingCode.equals("") && confirmOpen) {
                String[] codeParts = FontLoader.split(pendingCode, "_", true);
                if (codeParts[0].startsWith("pre")) {
                    --currentPage;
                    pageState = itemsPerPage;
                } else if (codeParts[0].startsWith("post")) {
                    ++currentPage;
                    if (currentPage == pageCount) {
                        pageState = lastPageRows;
                    }
                } else if (codeParts[0].startsWith("digpage")) {
                    currentPage = ScreenUtil.parseInt(codeParts[1]);
                    pageState = currentPage == pageCount ? lastPageRows : itemsPerPage;
                }
                pendingCode = "";
                guildTag = "";
                confirmOpen = false;
            } else if (!guildTag.startsWith("bakload")) {
                if (guildTag.startsWith("pre")) {
                    --currentPage;
                    pageState = itemsPerPage;
                    refreshPartitions();
                } else if (guildTag.startsWith("post")) {
                    ++currentPage;
                    if (currentPage == pageCount) {
                        pageState = lastPageRows;
                    }
                    refreshPartitions();
                } else if (guildTag.startsWith("digpage")) {
                    String[] tagParts = FontLoader.split(guildTag, "_", true);

                    currentPage = ScreenUtil.parseInt(tagParts[1]);
                    pageState = currentPage == pageCount ? lastPageRows : itemsPerPage;
                    refreshPartitions();
                }
            }

            if (keyPairs == null && (keyPairs[0] == null || keyPairs[0].length <= 0 || keyPairs[0][0] == null)) {
                ScreenUtil.log("null");
                return;
            }

            Painter.setModal(false);
            handleDataRequest("bakload", 0, 0);
            return;
        }

        String lastRow = rows[rows.length - 1];
        if (lastRow != null && !lastRow.equals("") && ScreenUtil.isNumeric(lastRow)) {
            promptIndex = ScreenUtil.parseInt(lastRow);
        }

        enterLogin();
        AccountStore.save(account, rememberPassword ? password : "", "", rememberPassword);

        channelActivated = true;

        String sessionCopy = sessionId;
        if (channelActivated) {
            String validatePath = "system/user/validate.action?session=" + sessionCopy + "&target=1,2";
            ScreenUtil.log("添加请求Email缓冲请求：" + RequestQueue.enqueue(18, validatePath));
            ScreenUtil.log("dev=======>" + validatePath);
        }

    }

    /**
     * Sets the state of every tab after the first three.
     *
     * @param tabType The state to set (0, or -1/-2/-3 for error responses).
     */
    private static void setDefaultTabType(int tabType) {
        for (int i = 3; i < buffer.length; ++i) {
            buffer[i] = (byte) tabType;
        }

    }

    /**
     * Parses a server list response into the per-tab tables.
     *
     * @param response The raw string data representing the server list.
     */
    public static void loadServerList(String response) {
        if (response.equals("-1")) {
            setDefaultTabType(-1);
            return;
        }

        if (response.equals("-2")) {
            setDefaultTabType(-2);
            return;
        }

        if (response.equals("-3")) {
            setDefaultTabType(-3);
            return;
        }

        setDefaultTabType(0);

        String[] rows = FontLoader.split(response, "\n", true);

        int rowCount = 0;
        if (rows != null) {
            rowCount = rows.length;
        }
        String[] tabIds = new String[rowCount];
        String[] names = new String[rowCount];
        String[] countries = new String[rowCount];
        String[] cities = new String[rowCount];
        String[] rowValues = new String[rowCount];
        String[] hintSpecs = new String[rowCount];
        int[] counts = new int[rowCount];
        int[] intValues = new int[rowCount];
        int[] ids = new int[rowCount];
        byte[] blobValues = new byte[rowCount];
        String[] tags = new String[rowCount];
        byte[] flags = new byte[rowCount];
        int[] tabCounts = new int[keyNames.length];

        for (int i = 0; i < rowCount; ++i) {
            String[] fields = FontLoader.split(rows[i], "`", true);

            tabIds[i] = fields[0];
            names[i] = fields[1];
            int index = 2;
            for (int j = 0; j < keyNames.length; j++) {
                if (keyNames[j].equals(tabIds[i])) {
                    index = j;
                    break;
                }
            }
            tabCounts[index]++;
            cities[i] = fields[2];
            rowValues[i] = fields[3];
            hintSpecs[i] = fields[4];
            counts[i] = ScreenUtil.parseInt(fields[5]);
            intValues[i] = ScreenUtil.parseInt(fields[6]);
            blobValues[i] = (byte) ScreenUtil.parseInt(fields[7]);
            tags[i] = fields[8];
            flags[i] = (byte) ScreenUtil.parseInt(fields[9]);
            ids[i] = ScreenUtil.parseInt(fields[10]);
            countries[i] = fields[11];
        }

        String gamePath = "/game/" + PlatformInfo.getGameId();

        for (int tab = 0; tab < keyNames.length; ++tab) {
            int slot = 0;

            for (int j = 0; j < rowCount; ++j) {
                if (tabIds[j].equals(keyNames[tab])) {
                    if (keyPairs[tab] == null || keyPairs[tab].length <= 0) {
                        keyPairs[tab] = new String[tabCounts[tab]];
                        countryNameTable[tab] = new String[tabCounts[tab]];
                        cityNameTable[tab] = new String[tabCounts[tab]];
                        keyRows[tab] = new String[tabCounts[tab]];
                        serverFlags[tab] = new byte[tabCounts[tab]];
                        intTable[tab] = new int[tabCounts[tab]];
                        idTable[tab] = new int[tabCounts[tab]];
                        serverTags[tab] = new String[tabCounts[tab]];
                        cachedBlobs[tab] = new byte[tabCounts[tab]];
                        keyHints[tab] = new String[tabCounts[tab]];
                        gridTable[tab] = new String[tabCounts[tab]][];
                        countTable[tab] = new int[tabCounts[tab]];
                    }

                    keyPairs[tab][slot] = names[j];
                    cityNameTable[tab][slot] = cities[j];
                    keyRows[tab][slot] = rowValues[j];
                    serverFlags[tab][slot] = flags[j];
                    intTable[tab][slot] = intValues[j];
                    idTable[tab][slot] = ids[j];
                    serverTags[tab][slot] = tags[j];
                    cachedBlobs[tab][slot] = blobValues[j];

                    String[] hintParts = FontLoader.split(hintSpecs[j], "Y", true);
                    keyHints[tab][slot] = hintParts[0];
                    if (hintParts.length > 1) {
                        gridTable[tab][slot] = new String[hintParts.length - 1];

                        for (int k = 0; k < hintParts.length - 1; ++k) {
                            gridTable[tab][slot][k] = hintParts[k + 1];
                        }
                        if (hintParts.length >= 6) {
                            String clPath = PlatformInfo.getBaseUrl() + "/CL/";
                            gridTable[tab][slot][0] = gridTable[tab][slot][3] + clPath;
                            gridTable[tab][slot][1] = gridTable[tab][slot][4] + clPath;
                        }
                    } else {
                        gridTable[tab][slot] = new String[]{gamePath + "/res/", gamePath + "/other/"};
                    }

                    countTable[tab][slot] = counts[j];
                    countryNameTable[tab][slot] = countries[j];

                    ++slot;
                }
            }
        }

        layoutPartitions();
    }

    /**
     * 登录流程相关的网络请求与服务端响应处理。
     */

    public static void onPasswordChanged(String text) {
        if (text.equals("1")) {
            ScreenUtil.log("修改密码成功");
            Painter.showTip(Strings.get(1524, "di_提示修密成功", null));
        } else {
            ScreenUtil.log("修改密码失败");
            Painter.showTip(Strings.get(1525, "di_提示修密失败", null));
        }
    }

    public static void onPasswordVerified(String text) {
        text.equals("1");
    }

    static void reportActivitySave() {
        String gamecode = null;

        if (PlatformInfo.getGameKey() == null || PlatformInfo.getGameKey().equals("")) {
            gamecode = "diwang.sanguo";
        } else {
            gamecode = PlatformInfo.getGameKey();
        }
        Network.request(25, new StringBuffer().append("operation/activity/save.action?channelCode=").append(PlatformInfo.getChannelId()).append("&clientType=")
                .append(AppConfig.getClientType()).append("&gameCode=").append(gamecode).append("&clientVersion=").append(AppConfig.getClientVersion())
                .toString());
    }

    public static void handleActivityMessage(String text) {
        if (text.indexOf("10000") > 0) {
            String k = "activite_msg";
            PacketBuilder.openRecord("activite_msg");
            PacketBuilder.setRecord(k, 1, new byte[]{0});
            PacketBuilder.closeRecord(k);
        }
    }

    public static void onFlagReceived(String text) {
        text.equals("1");
    }

    private static String buildAreaListUrl(String session, String account, String passwd, String channelCode, String channelId, String gameCode,
                                           int pageSize, int currentPage, int pageTarget, String queueId) {
        String s = "common/area/list.action?";

        if (session != null && !session.equals(""))
            s += "session=" + session + "&";

        s += "username=" + account;
        s += "&password=" + passwd;
        s += "&channelId=" + channelCode;
        s += "&source=" + channelId;
        if (gameCode != null) {
            if (!gameCode.startsWith("&"))
                gameCode = "&" + gameCode;
            s += gameCode;
        }

        String gamecode = null;
        if (PlatformInfo.getGameKey() == null || PlatformInfo.getGameKey().equals("")) {
            gamecode = "&gameKey=diwang.sanguo";
            s += gamecode;
        } else {
            gamecode = "&gameKey=" + PlatformInfo.getGameKey();
            s += gamecode;
        }

        s += "&pageSize=" + pageSize;
        s += "&currentPage=" + currentPage;
        if (pageTarget != -1)
            s += "&pageTarget=" + pageTarget;
        s += "&target=" + queueId;
        return s;
    }

    private static void requestUserBind() {
        returnStage = (byte) stage;
        Network.request(5, new StringBuffer().append("system/user/bind.action?channelId=").append(PlatformInfo.getChannelId()).toString());
    }

    public static void onSessionTokenReceived(String text) {
        if (text.equals("-1")) {
            Painter.showTip(Strings.get(1526, "di_提示获取失败", null));
        } else {
            bindToken = text;
            Painter.setWaiting(false);
            stage = 59;
            Screen.showPage(bindToken, (short) -1, "", 0);
        }
    }

    public static void onContentReceived(String text) {
        if (text.equals("-1")) {
            Painter.showTip(Strings.get(1406, "di_内容取失败", null));
        } else {
            contentText = text;
            Screen.showPage(text, (short) 5977, null, 0);
            stage = 60;
            Painter.setWaiting(false);
        }
    }

    public static void requestBulletinList(int type) {
        Network.request(7, new StringBuffer().append("common/bulletin/list.action?session=").append(Network.getSession()).append("&currentPage=").append(type)
                .append("&target=1,2,3,4,5,7,8,9,10,11,91").toString());
    }

    public static void onCharacterListReceived(String text) {
        String[] splits = null;
        String delimiter = "`";

        String[] parts = StringSplitter.split(text, delimiter, true);
        if (parts[0].startsWith("-")) {
            if (ScreenUtil.parseInt(parts[0]) < 0) {
                Painter.showTip(parts[1]);
                return;
            }
        }

        String delimiter2 = "\n";

        String[] s = StringSplitter.split(text, delimiter2, true);
        activityCount = s.length - 1;
        friendNames = new String[activityCount];
        friendIds = new int[activityCount];
        guildNames = new String[activityCount];
        endTimes = new String[activityCount];
        annoTitles = new String[activityCount];
        annoDates = new String[activityCount];
        mapFlags = new byte[activityCount];
        for (int q = 0; q < activityCount; q++) {
            String s2 = s[q];
            String delimiter3 = "`";

            splits = StringSplitter.split(s2, delimiter3, true);
            if (splits.length > 0) {
                friendNames[q] = splits[0];
                if (ScreenUtil.isNumeric(splits[1]))
                    friendIds[q] = ScreenUtil.parseInt(splits[1]);
                guildNames[q] = splits[2];
                endTimes[q] = splits[3];
                annoTitles[q] = splits[4];
                if (ScreenUtil.isNumeric(splits[5]))
                    mapFlags[q] = (byte) ScreenUtil.parseInt(splits[5]);
            } else {
                friendNames[q] = "";
                friendIds[q] = 0;
                guildNames[q] = "";
                endTimes[q] = "";
                annoTitles[q] = "";
                mapFlags[q] = 0;
            }
        }
        String str = s[activityCount];
        String string3 = "`";

        splits = StringSplitter.split(str, string3, true);
        if (ScreenUtil.isNumeric(splits[0]))
            ScreenUtil.parseInt(splits[0]);
        if (ScreenUtil.isNumeric(splits[1]))
            bonusA = ScreenUtil.parseInt(splits[1]);
        if (ScreenUtil.isNumeric(splits[2]))
            bonusC = ScreenUtil.parseInt(splits[2]);
        if (ScreenUtil.isNumeric(splits[3]))
            bonusB = ScreenUtil.parseInt(splits[3]);
        if (Clock.state == 24)
            DetectPanel.showList();
        else
            refreshListItems();
        // the list has come: the loading shown while it was asked for closes (as after a read)
        Painter.setWaiting(false);
    }

    public static int indexOf2(String[] items, String target) {
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                if (items[i] != null && items[i].equals(target)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static void requestBulletinDetail(String text) {
        Network.request(8, new StringBuffer().append("common/bulletin/read.action?session=").append(Network.getSession()).append("&bulletinId=").append(text)
                .append("&target=1,6,91").toString());
    }

    public static void onRoleInfoReceived(String text) {
        String[] splits = null;
        String delimiter = "`";

        String[] parts = StringSplitter.split(text, delimiter, true);
        if (parts[0].startsWith("-")) {
            if (ScreenUtil.parseInt(parts[0]) < 0) {
                Painter.showTip(parts[1]);
                return;
            }
        }

        String delimiter2 = "`";

        splits = StringSplitter.split(text, delimiter2, true);
        String s2 = splits[0];
        int index = indexOf2(friendNames, s2);
        annoDates[index] = splits[1];
        activityDetailText = annoDates[index];
        stage = 52;
        if (Clock.state == 24)
            DetectPanel.showDetail();
        else
            showInfo(activityDetailText);
        Painter.setWaiting(false);
    }

    public static void onCharacterTableReceived(String text) {
        byte color = PacketBuilder.readByte(text);
        currentPage2 = -1;
        if (color == 0) {
            byte count = PacketBuilder.readByte(text);
            charIds = new long[count];
            charNames = new String[count];
            charLevels = new int[count];
            charClasses = new byte[count];
            charServers = new String[count];
            charExtras = new String[count];
            for (int i = 0; i < count; ++i) {
                charIds[i] = PacketBuilder.readLong(text);
                charNames[i] = PacketBuilder.readString(text);
                charLevels[i] = PacketBuilder.readInt(text);
                charClasses[i] = PacketBuilder.readByte(text);
                charServers[i] = PacketBuilder.readString(text);
                charExtras[i] = PacketBuilder.readString(text);
            }
            openCharatorList();
            stage = 54;
            // the list takes the place of the login's net-message page
            Painter.setWaiting(false);
            return;
        }
        Painter.showTip(Strings.get(1528, "di_提示角色表败", null));
    }

    public static void requestSelectCharacter(long id) {
        String key = "reqSelCharater";
        PacketBuilder.begin(key);
        PacketBuilder.writeLong(key, id);
        byte[] data = PacketBuilder.toBytes(key);
        PacketBuilder.end(key);
        NetSender.send((short) 4118, data);
    }

    public static void onLoginResultReceived(String text) {
        byte code = PacketBuilder.readByte(text);
        String msg = PacketBuilder.readString(text);

        if (ClientState.getUiType() == 1) {
            if (code == 0)
                Painter.setWaiting(false);
            else if (code == -1) {
                AccountState.relogin(Network.getUserName(), Network.getSession(), PlatformInfo.getChannelId());
                Painter.showDialog((byte) 1, new StringBuffer().append(msg).append("\n").append(Strings.get(1451, "di_重求角色", null)).toString(), (byte) 0);
            } else
                Painter.showDialog((byte) 0, msg, (byte) 0);
        } else {
            currentPage2 = -1;
            if (code == 0)
                Painter.setWaiting(false);
            else {
                Painter.showTip(msg);
            }
        }
    }

    public static void requestUpdateAddress() {
        Network.request(92, new StringBuffer().append("resource/client.action?channel=").append(PlatformInfo.getChannelId()).append("&client=").append(PlatformInfo.getClientVendor())
                .append("%2f").append(PlatformInfo.getClientModel()).append("&name=").append(".jad").toString());
        if (ClientState.getUiType() == 1)
            Painter.showDialog((byte) 1, Strings.get(1467, "di_联网更新地址", null), (byte) 0);
        else
            Painter.showNotice(Strings.get(1467, "di_联网更新地址", null));
    }

    public static void onUpdateAddressReceived(String text) {
        if (text.equals("-1")) {
            if (ClientState.getUiType() == 1)
                Painter.showDialog((byte) 0, Strings.get(1529, "di_提示更址失败", null), (byte) 0);
            else
                Painter.showTip(Strings.get(1529, "di_提示更址失败", null));
        } else {
            redirectUrl = text;
            if (!text.equals("")) {
                ScreenUtil.openUrl(redirectUrl);
                ScreenUtil.exit();
            }
        }
    }

    private static void requestCharacterInfo(String message) {
        challengeAccount = message;
        Network.request(101, new StringBuffer().append("/getCharacterInfo?session=").append(Network.getSession()).append("&channel=").append(PlatformInfo.getChannelId())
                .append("&serverKey=").append(message).toString());
    }

    public static void onServerListReceived(String text) {
        String[] splits = null;
        String delimiter = "`";

        splits = StringSplitter.split(text, delimiter, true);
        if (splits != null && splits.length > 0) {
            if (splits[0].equals("1")) {
                int index = 1;
                int count = ScreenUtil.parseInt(splits[index++]);
                charIds = new long[count];
                charNames = new String[count];
                charLevels = new int[count];
                charClasses = new byte[count];
                charServers = new String[count];
                charExtras = new String[count];
                for (int i = 0; i < count; ++i) {
                    charIds[i] = ScreenUtil.parseLong(splits[index++]);
                    charNames[i] = splits[index++];
                    charClasses[i] = (byte) ScreenUtil.parseInt(splits[index++]);
                    charLevels[i] = ScreenUtil.parseInt(splits[index++]);
                    charServers[i] = null;
                    charExtras[i] = null;
                }
                int count2 = ScreenUtil.parseInt(splits[index++]);
                int validCount = 0;
                String[] tmpNames = new String[count2];
                for (int i = 0; i < count2; ++i) {
                    String name = splits[index++];
                    tmpNames[i] = name;
                    for (int j = 0; j < countryNameTable[2].length; j++) {
                        if (name.equals(countryNameTable[2][j])) {
                            validCount++;
                            break;
                        }
                    }
                }

                // 只保存能在表中找到的服务器下标
                roleSlots = new int[validCount];
                int slot = 0;
                for (int i = 0; i < count2; ++i) {
                    for (int j = 0; j < countryNameTable[2].length; j++) {
                        if (tmpNames[i].equals(countryNameTable[2][j])) {
                            roleSlots[slot++] = j;
                            break;
                        }
                    }
                }

                challengeHint = splits[index];
                stage = 58;
                challengeState = 1;
                openCharatorList();
                challengeTimeout = -1;
                challengeServer = null;
                Painter.setWaiting(false);
                return;
            } else if (splits.length == 1)
                Painter.showTip(Strings.get(1530, "di_提示转服失败", null));
            else
                Painter.showTip(splits[1]);
        } else
            Painter.showTip(Strings.get(1530, "di_提示转服失败", null));
    }

    static void requestMoveData(String srcServer, long playerId, String dstServer) {
        Network.request(102, new StringBuffer().append("/moveData?session=").append(Network.getSession()).append("&channel=").append(PlatformInfo.getChannelId())
                .append("&serverKey=").append(srcServer).append("&characterID=").append(playerId).append("&destServerKey=").append(dstServer)
                .toString());
    }

    public static void onTransferResult(String text) {
        if (ClientState.getUiType() == 1) {
            String[] splits = null;
            String delimiter = "`";

            splits = StringSplitter.split(text, delimiter, true);
            if (splits != null && splits.length > 0)
                if (splits.length == 1) {
                    if (splits[0].equals("1")) {
                        Painter.showDialog((byte) 2, Strings.get(1531, "di_提示转服成功", null), (byte) 0);
                        Painter.setWaiting(false);
                        AccountState.page = 6;
                    } else
                        Painter.showDialog((byte) 0, Strings.get(1530, "di_提示转服失败", null), (byte) 0);
                } else {
                    String result = splits[1].trim();
                    if (!splits[0].equals("1"))
                        Painter.showDialog((byte) 0, result, (byte) 0);
                    else {
                        Painter.showDialog((byte) 2, new StringBuffer().append(result).append("\n").append(Strings.get(1452, "di_直接登录", null)).toString(),
                                (byte) 0);
                        Painter.setWaiting(false);
                        AccountState.page = 6;
                    }
                }
            else
                Painter.showDialog((byte) 0, Strings.get(2197, "di_转服请求失败", null), (byte) 0);
        } else {
            String delimiter3 = "`";

            String[] splits2 = StringSplitter.split(text, delimiter3, true);
            if (splits2 != null && splits2.length > 0) {
                if (splits2.length == 1) {
                    if (splits2[0].equals("1"))
                        showMessage(Strings.get(1531, "di_提示转服成功", null));
                    else
                        Painter.showTip(Strings.get(1530, "di_提示转服失败", null));
                } else {
                    String str5 = splits2[1].trim();
                    if (splits2[0].equals("1"))
                        showMessage(new StringBuffer().append(str5).append("\n").append(Strings.get(1452, "di_直接登录", null)).toString());
                    else
                        Painter.showTip(str5);
                }
            } else
                Painter.showTip(Strings.get(2197, "di_转服请求失败", null));
        }
    }

    public static void requestInstruction() {
        Network.request(103, "/instruction");
    }

    public static void onResourceUrlReceived(String text) {
        if (ClientState.getUiType() == 1) {
            if (text != null) {
                instructionUrl = text;
                Screen.showLink(instructionUrl, 0);
                AccountState.page = 4;
            }
        } else {
            if (text != null) {
                instructionUrl = text;
                challengeState = 2;
                Downloader.start(instructionUrl);
            }
        }
        Painter.setWaiting(false);
    }

    public static void requestDataSave(String account, boolean remember) {
        String key = "data";
        PacketBuilder.begin(key);
        PacketBuilder.writeString(key, Network.getUserName());
        PacketBuilder.writeString(key, Network.getSession());
        PacketBuilder.writeString(key, PlatformInfo.getChannelId());
        PacketBuilder.writeString(key, account);
        PacketBuilder.writeBoolean(key, remember);
        byte[] data = PacketBuilder.toBytes(key);
        PacketBuilder.end(key);
        NetSender.send((short) 4101, data);
    }

    public static void onActivationResult(String text) {
        byte c = PacketBuilder.readByte(text);
        if (ClientState.getUiType() == 1) {
            if (c == 0) {
                AccountState.relogin(Network.getUserName(), Network.getSession(), PlatformInfo.getChannelId());
                Painter.showDialog((byte) 1, Strings.get(1611, "di_联网加国失败", null), (byte) 0);
            } else {
                AccountState.reset();
                Painter.showDialog((byte) 0, Strings.get(1532, "di_提示无法激活", null), (byte) 0);
            }
        } else if (c != 1) {
            stage = 61;
            initActivationLayout();
            Painter.showTip(Strings.get(1532, "di_提示无法激活", null));
        }
    }

    public static void setExtraInfo(String text) {
        extraInfo = text;
    }

    public static void onAntiAddictionResult(String r) {
        Painter.setWaiting(false);
        if (ScreenUtil.isNumeric(r)) {
            int k = ScreenUtil.parseInt(r);
            if (k == 0) {
                if (AccountState.getVerifyType() == 0) {
                    AccountState.openVerifyPage();
                } else if (AccountState.getVerifyType() == 1) {
                    Painter.showNotice(Strings.get(1534, "di_提示沉迷成功", null));
                }
            } else if (k == 1) {
                Painter.showTip(Strings.get(2317, "di_通过实名认证", null));
            } else {
                if (AccountState.getVerifyType() == 0) {
                    AccountState.openVerifyPage();
                } else if (AccountState.getVerifyType() == 1) {
                    short[] op = {-1, -1};
                    String[] label = {"认证", "关闭"};
                    Painter.showOptions(Strings.get(1535, "di_提示迷未认证", null), op, label);
                    Clock.authStep = 3;
                }
            }
        } else {
            if (alreadyVerified) {
                Painter.showTip(Strings.get(2323, "di_已验证", null));
            } else if (AccountState.getVerifyType() == 0) {
                AccountState.openVerifyPage();
            } else {
                Painter.showTip(Strings.get(1533, "di_提示身份失败", null));
            }
        }
        alreadyVerified = false;
    }

    public static void requestFcmVerify(String idCard, String name, String gmlogin, String phone) {
        String s = new StringBuffer().append(idCard).append("@gamebox").toString();
        String key = "reqFCMVerify";
        PacketBuilder.begin(key);
        PacketBuilder.writeString(key, phone);
        PacketBuilder.writeString(key, s);
        PacketBuilder.writeString(key, name);
        PacketBuilder.writeString(key, gmlogin);
        PacketBuilder.writeByte(key, (byte) 1);
        byte[] data = PacketBuilder.toBytes(key);
        PacketBuilder.end(key);
        NetSender.send((short) 4132, data);
    }

    public static void onAntiAddictionCheck(String text) {
        byte c = PacketBuilder.readByte(text);
        if (c == 0) {
            Painter.showTip(Strings.get(2140, "di_通过防沉迷", null));
            Clock.authStep = 4;
        } else {
            short[] op = new short[2];
            op[0] = -1;
            op[1] = -1;
            String[] label = {"认证", "关闭"};
            Painter.showOptions(Strings.get(1535, "di_提示迷未认证", null), op, label);
            Clock.authStep = 3;
        }
    }

    private static void dispatchPendingLoad() {
        if ((activateFlags & 1) == 1) {
            if (!channelActivated || loadRequested) {
                return;
            }
            if (Network.getAccount() == null || Network.getAccount().equals("")) {
                activateFlags |= 1;
                return;
            }
            activateFlags &= -2;
            Network.request(112, new StringBuffer().append("data/game/loading.action?channel=").append(PlatformInfo.getChannelId()).append("&account=")
                    .append(Network.getAccount()).append("&time=").append(Painter.formatTime(ScreenUtil.currentTime())).toString());
            loadRequested = true;
        } else if ((activateFlags & 2) == 2) {
            requestActivateData();//发起激活请求
        } else {
            if ((activateFlags & 4) == 4) {
                String name = channelName;
                if (!channelActivated) {
                    return;
                }
                channelName = name;
                if (Network.getAccount() == null || Network.getAccount().equals("")) {
                    activateFlags |= 4;
                    return;
                }
                activateFlags &= -5;
                Network.request(111, new StringBuffer().append("data/game/role.action?channel=").append(PlatformInfo.getChannelId()).append("&account=")
                        .append(Network.getAccount()).append("&role=").append(name).append("&time=").append(Painter.formatTime(ScreenUtil.currentTime())).toString());
                enterRole = selectedServer;
                if (ClientState.getMode() == 1) {
                    enterRole = AccountState.areaKey;
                }
            }
        }
    }

    public static void onRequestResultReceived(String text) {
        ScreenUtil.log(new StringBuffer().append("dev========>请求结果:").append(text).toString());
        if (!text.equals("-1")) {
            String delimiter = "`";

            String[] splits = StringSplitter.split(text, delimiter, true);
            if (splits.length >= 2) {
                Network.setToken(splits[1]);
            }
            dispatchPendingLoad();
        }
    }

    public static void clearCallback() {
    }

    public static void setBaseUrl(String baseUrl) {
        // 必须以 http 开头
        if (baseUrl.startsWith("http")) {
            if (!baseUrl.endsWith("/")) {
                baseUrl += "/";
            }
            AppConfig.baseUrl = baseUrl;
        }
    }

    public static void triggerActivate() {
        requestActivateData();
    }

    public static void clearRoleName() {
        channelName = null;
    }

    public static void retryPending() {
        dispatchPendingLoad();
    }

    private static void requestActivateData() {

        if (!channelActivated) {
            return;
        }
        if (!ready)
            return;
        Network.request(113, new StringBuffer().append("data/game/activate.action?channel=").append(PlatformInfo.getChannelId()).append("&time=")
                .append(Painter.formatTime(ScreenUtil.currentTime())).toString());
    }

    public static void continuePending() {
        dispatchPendingLoad();
    }

    public static void onArrivalResult(String text) {
        if (text.indexOf("\"result\":1") >= 0) {
            channelActivated = true;
            Network.request(110, new StringBuffer().append("data/game/arrival.action?channel=").append(PlatformInfo.getChannelId()).append("&time=")
                    .append(Painter.formatTime(ScreenUtil.currentTime())).toString());
        }
    }

    public static void requestEnterGame() {
        String serverKey = selectedServer;
        if (ClientState.getMode() == 1) {
            serverKey = AccountState.areaKey;
        }

        if (enterRole != null) {
            if (enterRole.equals(serverKey)) {
                if (channelActivated) {
                    Network.request(116, new StringBuffer().append("data/game/enter.action?channelCode=").append(PlatformInfo.getChannelId()).append("&account=")
                            .append(Network.getAccount()).append("&role=").append(PlayerInfo.getRoleName()).append("&areaKey=").append(enterRole).append("&time=")
                            .append(Painter.formatTime(ScreenUtil.currentTime())).toString());
                }
            }
        }
        Messages.update();
    }

   /** One frame of the login screen (GameStateMachine state 4): the stage dispatcher, then entering the game once the game login is done. */
   public static void update() {
      onTick();
      if (consumeLoginPending()) {
         enterGame();
      }
   }

   /**
    * Draws the current stage. A net-message page (drawPage) is the toolkit's dialog, drawn over
    * it; its text is netMessages[currentPage2], read here because onTick may change it while the
    * page is shown (page 39).
    */
   public static void draw() {
      if (currentPage2 >= 0) {
         Painter.setProgressText(netMessages[currentPage2]);
      }
      if (stage == 0) {
         drawBackground();
         ChatModule.draw(mainMenuKey, true, true);
         drawFields(mainMenuKey, new String[]{itemKeys[0], itemKeys[1]}, new short[]{registButtonIds[0], registButtonIds[1]},
               new String[]{account, password.equals("") ? "" : "******"}, currentMenuId);
         drawCheck(itemKeys[2], rememberPassword, currentMenuId == 2);
         if (busy) {
            drawCheck(itemKeys[3], ageConfirmed, currentMenuId == 3);
         }
      } else if (stage == 4 || stage == 62) {
         drawBackground();
         ChatModule.draw(registListKey, true, true);
         drawFields(registListKey, new String[]{registCmdKey + 0, registCmdKey + 1, registCmdKey + 2}, registButtonIds,
               new String[]{defaultAccountValues[0], defaultAccountValues[1].equals("") ? "" : "******",
                     defaultAccountValues[2].equals("") ? "" : "******"}, registMenuSelection);
         drawCheck(registCmdKey + 4, agreeChecked, registMenuSelection == 4);
      } else if (stage == 8) {
         drawBackground();
         ChatModule.draw(accountMenu, true, true);
      } else if (stage == 9) {
         drawBindPanel();
      } else if (stage == 34) {
         drawBackground();
         ChatModule.draw(bindingKey, true, true);
      } else if (stage == 10) {
         drawAlterPanel();
      } else if (stage == 11 || stage == 13) {
         drawRealnamePanel();
      } else if (stage == 20 || stage == 44 || stage == 59 || stage == 60) {
         AlertScreen.draw();
      } else if (stage == 28 || stage == 53) {
         drawPartitionList();
      } else if (stage == 30) {
         drawCountryMap();
      } else if (stage == 32) {
         if (subState == 0) {
            drawCountryList();
         } else if (subState == 2) {
            drawCountryDetail();
         } else if (subState == 4) {
            AlertScreen.draw();
         }
      } else if (stage == 36) {
         drawGameSettings();
      } else if (stage == 38) {
         drawBackground();
         ChatModule.draw("gameoption", true, true);
      } else if (stage == 42) {
         drawTreatyScreen((short) -1);
      } else if (stage == 46) {
         drawRegistSuccess();
      } else if (stage == 43) {
         drawBackground();
         ChatModule.draw("moreMsg", true, true);
         drawFields("moreMsg", new String[]{"moreMsg_realname", "moreMsg_idnum"}, new short[]{alterCodes[2], alterCodes[3]},
               new String[]{realName2, idNum}, -1);
      } else if (stage == 50) {
         drawAnnouncements();
      } else if (stage == 52) {
         drawBulletin();
      } else if (stage == 54) {
         drawCharatorList();
      } else if (stage == 58 && challengeState == 1) {
         // the server move's first step picks the role: the character list openCharatorList laid out
         drawCharatorList();
      } else if (stage == 58 && challengeState == 2) {
         AlertScreen.draw();
      } else if (stage == 58) {
         drawChallengeList();
      } else if (stage == 61) {
         drawBackground();
         Painter.drawFrame(1, activateBounds[0], activateBounds[1], activateBounds[2], activateBounds[3]);
         Painter.drawInputBox(activateRects[0][0], activateRects[0][1], activateRects[0][2], activateRects[0][3], activationCode, activateSelected == 0);
      } else {
         drawBackground();
      }
   }

   /** Stage 46: the registration summary (hintText) in the "registsuc" text panel over its log-in and return buttons, laid out as onRegisterResult set them. */
   private static void drawRegistSuccess() {
      Dialogs.drawTitleBar(Dialogs.left, Dialogs.top, 9, Dialogs.width, (short) -1, false);
      Dialogs.drawFrame(4, Dialogs.left, Dialogs.top + Dialogs.frameHeight(9), Dialogs.width, Dialogs.height - Dialogs.frameHeight(9));
      Dialogs.drawFrame(5, Dialogs.left + 5, Dialogs.contentTop + 5, contentWidth, contentHeight2);
      ButtonList.draw("registsuc", pendingTab == 1, true);
      int baseX = Dialogs.left + 10;
      int baseY = Dialogs.contentTop + 10;
      ScrollArea.drawBar("registsuc", baseX + contentWidth - 15, baseY, contentHeight2 - 10);
      TextRenderer.setColor(8321219);
      TextRenderer.drawText(hintText, baseX, baseY - ScrollArea.state("registsuc")[5], baseX, baseY, contentWidth - 15, contentHeight2 - 10);
   }

   /** Stage 52: the bulletin read (activityDetailText) under its title, in the text view showInfo laid out, over its return button. */
   private static void drawBulletin() {
      Scene.drawBackground((short) 3499);
      short[] view = ScrollArea.state(activityDetailKey);
      Ui.drawText(annoTitles != null && selectedItem < annoTitles.length ? annoTitles[selectedItem] : "", view[0] + 5, view[1] - cellHeight - 6, 3381657, 0, 0);
      Ui.drawBox(5, view[0] - 2, view[1] - 2, view[2] + 4, view[3] + 4);
      ScrollArea.drawBar(activityDetailKey, view[0] + view[2] - 8, view[1], view[3]);
      TextRenderer.setColor(8321219);
      TextRenderer.drawText(activityDetailText, view[0] + 3, view[1] - view[5], view[0] + 3, view[1], view[2] - 13, view[3]);
      ChatModule.draw("sysDetail", true, true);
   }

   /** Draws the text fields of a form group: the label image left of each field, then its text; the one at focus is marked. */
   private static void drawFields(String group, String[] keys, short[] labels, String[] texts, int focus) {
      for (int i = 0; i < keys.length; i++) {
         int x = ChatModule.getButtonX(group, keys[i]);
         int y = ChatModule.getButtonY(group, keys[i]);
         Fonts.drawImage(labels[i], x - Fonts.getImageWidth(labels[i], 0) - 2, y, 0);
         Painter.drawInputBox(x, y, Button.getWidth(keys[i]), Button.getHeight(keys[i]), texts[i], i == focus);
      }
   }

   /** Draws a check box entry of the login or register form, ticked while on is set. */
   private static void drawCheck(String key, boolean on, boolean focused) {
      String group = stage == 0 ? mainMenuKey : registListKey;
      Painter.drawInputBox(ChatModule.getButtonX(group, key), ChatModule.getButtonY(group, key), Button.getWidth(key), Button.getHeight(key),
            on ? "\u221a" : "", focused);
   }

   /** Opens the login screen on its login form (stage 0), as after a logout or a service error. */
   public static void open() {
      computeLayout();
      resetState();
      resetPage();
   }

   /** Back from a service error that interrupted the login screen: its state stays, only the net-message page closes. */
   public static void resume() {
      resetPage();
   }

   /** GameStateMachine state 68: sends the identity (anti-addiction) data, as requestFcmVerify. */
   public static void submitIdentity(String account, String name, String idNumber, String channelId) {
      requestFcmVerify(account, name, idNumber, channelId);
   }

   /** Copies the toolkit's window rectangle into the panel fields the login layouts use (startClient, enterLogin, open). */
   private static void computeLayout() {
      panelX = Painter.panelX;
      panelY = Painter.panelY;
      areaWidth = Painter.panelWidth;
      areaHeight = Painter.panelHeight;
   }

   /**
    * Builds the login form (stage 0) under mainMenuKey, entries in the order onTick numbers them:
    * account and password fields, the remember box, the age box while busy, login, back to the
    * cover, then the six buttons of buttonIds (register, settings, account, one-key register,
    * help, website).
    */
   private static void resetState() {
      stage = 0;
      int labelWidth = Fonts.getImageWidth(registButtonIds[0], 0) + 4;
      int rowHeight = lineHeight + 6;
      int x = panelX + 15;
      int y = panelY + 10;
      int key = 0;
      ChatModule.create(mainMenuKey, true);
      for (int i = 0; i < 2; i++) {
         Button.createInput(itemKeys[key], areaWidth - 30 - labelWidth, rowHeight);
         ChatModule.addButton(mainMenuKey, itemKeys[key++], x + labelWidth, y);
         y += rowHeight + 8;
      }
      Button.createInput(itemKeys[key], rowHeight, rowHeight);
      ChatModule.addButton(mainMenuKey, itemKeys[key++], x, y);
      if (busy) {
         Button.createInput(itemKeys[key], rowHeight, rowHeight);
         ChatModule.addButton(mainMenuKey, itemKeys[key++], x + areaWidth / 2, y);
      }
      y += rowHeight + 8;
      Button.create(itemKeys[key], 8, loginButtonIds[0], loginButtonIds[0], "", largeButtonWidth);
      ChatModule.addButton(mainMenuKey, itemKeys[key++], x, y);
      Button.create(itemKeys[key], 8, loginButtonIds[1], loginButtonIds[1], "", largeButtonWidth);
      ChatModule.addButton(mainMenuKey, itemKeys[key++], panelX + areaWidth - 15 - largeButtonWidth, y);
      y += buttonHeight2 + 10;
      int columnWidth = (areaWidth - 30) / 3;
      for (int i = 0; i < buttonIds.length; i++) {
         Button.create(itemKeys[key], 8, buttonIds[i], buttonIds[i], menuLabels[i], columnWidth - 4);
         ChatModule.addButton(mainMenuKey, itemKeys[key++], x + (i % 3) * columnWidth, y + (i / 3) * (buttonHeight2 + 6));
      }
   }

   /** The title picture (titleImageId, set by startClient) centred on the screen, as drawCountryMap draws it. */
   static void drawBackground() {
      ConfigLoader.setColor(DialogManager.colors[1]);
      ConfigLoader.fillRect(0, 0, screenWidth, screenHeight);
      Fonts.drawImage(titleImageId, (screenWidth - Fonts.getImageWidth(titleImageId, 0)) / 2,
            (screenHeight - Fonts.getImageHeight(titleImageId, 0)) / 2, 0);
   }

   /**
    * Logs in to the game server enterServer chose, with its resource pack (channelName2) as the image source: page 1 while packet 4096 (the passport account) goes out.
    * After the newer-client offer channelName2 is unset: the pack stage 53 set stays the source.
    */
   private static void tryLogin() {
      if (channelName2 != null) {
         Fonts.load(ChannelInfo.getRootPath(), channelName2, 5120);
      }
      drawPage(1);
      NetSender.send((short) 4096, CredentialEncoder.encode(account, password));
   }

   /** Leaves the help pages (stage 21) for the stage they were opened from. */
   private static void closeHelp() {
      stage = getSelectedIndex();
   }

   /** The Windows Phone build (channel 000041), which, like channel 000036, has no website entry. */
   private static boolean isWindowsPhone() {
      return ChannelInfo.getChannelId().startsWith("000041");
   }
}
