/*
 * Keeps the client's chat history in 400-slot parallel arrays and shows it in one of two
 * arrangements: a compact bottom bar, or panels that switch between a small collapsed box (with a
 * scrolling ticker of new lines) and a large tabbed window. receiveMessages parses each incoming
 * batch, caps every category at 50 entries, packs survivors to the front, word-wraps and splits
 * new text into plain and emoji segments, then rebuilds the visible list and queues the ticker.
 * updateChat handles input and drawChat renders; both branch on compactLayout, then on state
 * (normal or menu) and mode (small or large). trySendMessage checks content, a five-second
 * throttle and channel prerequisites before building a packet, and onSendResult ends the sending
 * animation when the server answers. Menus opened by openMenu are dispatched by menuKind in
 * handleMenuInput and drawMenu.
 */
package unnamed;

/**
 * 聊天面板，包括输入和显示等
 */
public class ChatPanel {

    /**
     * The default panel fills the display less a 5-pixel margin on each side; the static block
     * below may replace it with a fixed centered size.
     */
    private static int panelWidth = Display.getWidth() - 10;
    private static int panelHeight = Display.getHeight() - 10;
    private static int panelX = 5;
    private static int panelY = 5;
    /**
     * Set from the font height in the static block; used to center text vertically in rows and as
     * the ticker's visibility margin.
     */
    private static int lineHeight;

    // 大屏幕上以固定尺寸居中显示面板
    static {
        if (Screen.width > 790 && Screen.height > 470) {
            panelWidth = 790;
            panelHeight = 470;
            // Both screen dimensions must exceed the fixed size; for example, with a display 800
            // wide, panelX = (800 - 790) / 2 = 5.
            panelX = (Display.getWidth() - panelWidth) / 2;
            panelY = (Display.getHeight() - panelHeight) / 2;
        }
        lineHeight = TextMetrics.fontHeight();
    }

    /// 消息分类标志（按位）：综合 世界 国家 军团 私聊 城池 师徒 结拜 系统
    private static int[] categoryFlags = {1, 2, 16, 256, 8, 4, 32, 64, 128};
    /**
     * Indexed by category index, in the same order as categoryFlags; the last entry also colors
     * the compact bar's welcome line.
     */
    private static int[] categoryColors = {0, 65526, 16751616, 56607, 16030207, 15461355, 10611982, 16749202,
        16719647}; ///  分类颜色
    /**
     * Entry 0 is empty, so the all category draws no tag. Every layout reserves the width of entry
     * 1 as the tag column on a message's first line, whatever tag is actually drawn there.
     */
    private static String[] categoryTagTexts = {"", "[" + Strings.translate(145, "di_世界", null) + "]",
        "[" + Strings.translate(2093, "di_国家", null) + "]",
        "[" + Strings.translate(146, "di_军团", null) + "]", "[" + Strings.translate(147, "di_私聊", null) + "]",
        "[" + Strings.translate(148, "di_城池", null) + "]", "[" + Strings.translate(1994, "di_标题师徒", null) + "]",
        "[" + Strings.translate(149, "di_结拜", null) + "]", "[" + Strings.translate(150, "di_系统", null) + "]"}; ///  分类标签文字

    // 每条消息的数据，容量 400
    private static byte[] messageCategories;
    /**
     * Indexed [slot][wrapped line][segment]. Segments are plain text or emoji markers as produced
     * by receiveMessages. Compaction keeps only slots whose category is above zero.
     */
    private static String[][][] messageLines;
    /**
     * Per-message flag byte read from the packet. In receiveMessages, 0 makes the line carry the
     * local player's name (or the private send-to wording) instead of the sender's.
     */
    private static byte[] messageFlags;
    /**
     * A level above 0 adds a "[VIP n]" tag in front of the text. The drawing code also strips that
     * tag from the stored first line.
     */
    private static byte[] messageVipLevels;
    private static long[] messageTimes;
    private static long[] messageIds; // 城池消息的城池ID
    /**
     * Sender name per slot. Drawing the selected item copies it into selectedSender for later
     * profile requests.
     */
    private static String[] messageSenders;

    /**
     * Emoji sprite size assumed when centering an emoji inside the width of its marker text.
     */
    private static int iconPadX = 20;
    private static int iconPadY = 20;
    private static String chatLabelKey = "chatLable"; //标签页,选择频道
    /**
     * One {normal, highlighted} sprite pair per tab, in category index order. Each pair is passed
     * to DialogStore.addTab together with the caption of the same index.
     */
    private static short[][] labelIdPairs = { // {normal, highlight}
        {1941, 1951}, {1942, 1952}, {1945, 1955}, {1949, 1959}, {1944, 1954}, {1943, 1953}, {1946, 1956}, {1947, 1957},
        {1948, 1958}};
    /**
     * Short tab captions. tabLabels[channelType] is also drawn on the channel icon of the large
     * input box.
     */
    private static String[] tabLabels = {Strings.translate(151, "di_汉字全", null),
        Strings.translate(152, "di_汉字世", null), Strings.translate(1589, "di_国", null),
        Strings.translate(153, "di_汉字团", null), Strings.translate(154, "di_汉字私", null),
        Strings.translate(155, "di_汉字城", null), Strings.translate(1172, "di_师", null),
        Strings.translate(1173, "di_义", null), Strings.translate(156, "di_汉字官", null)}; ///  标签文字
    private static String messageListKey = "messageList"; //显示消息列表

    /**
     * Only 0 and 1 occur here: openMenu sets 1, and resetPanel or a closing menu sets 0.
     */
    static int state; // 0:正常 1:菜单
    //消息内容区域
    private static int listX; // x坐标
    /**
     * Package-visible. clearMessages sets it to -1; layoutInputBox and openChatPanel recompute it.
     */
    static int listY; // y坐标
    private static int listWidth = 200; // 宽
    private static int listHeight = 200; // 高
    private static int rowHeight = 18; // 行高
    private static int smallRowHeight = 14;
    private static int rowGap = 2; // 行间距
    /**
     * A list item index, not a slot index: items count only messages that pass the current tab
     * filter. It also receives the encoded results of ListWidget.handleInput before they are
     * decoded.
     */
    private static int selectedIndex; // 选中索引
    /**
     * A category index 0..8 for real tabs. The value 9, one past the last tab, is a keyboard-only
     * pseudo-tab that highlights the corner close icon. The large list replaces 0 with lastTab.
     */
    private static int tabIndex; // 当前选中标签页
    /**
     * When 0, the keyboard moves through the message list. When 1, the input box has focus and the
     * list only follows touches.
     */
    private static int scrollLocked; // 1:滚动锁定
    /**
     * The tab last chosen in the large panel's tab strip, restored when the panel reopens.
     */
    private static int lastTab;
    private static String selectedSender = ""; // 选中的发送者
    private static int mode; // 0:小聊天窗口 1:大聊天窗口
    private static String inputKey = "chatInput";

    private static String inputText = "";
    /**
     * Incremented on every draw of the large panel. The cursor shows during the first 20 of each
     * 40 ticks.
     */
    private static int cursorTick; // 光标闪烁计数器
    private static boolean inputOpen;
    private static short[] iconBounds;
    private static short[] inputBounds;
    /**
     * These values are category indices, so tabLabels[channelType] gives the caption and
     * categoryFlags[channelType] gives the flag written into the send packet.
     */
    private static int channelType = 1; // 发送频道 1:世界 2:国家 3:军团 4:私聊 5:城池 6:师徒 7:结拜
    private static String whisperTarget = ""; // 私聊目标名
    /**
     * Sent as the long id in the packet whenever no whisper name is set.
     */
    private static long targetId = -1L; // 城池目标ID，-1表示无

    private static int sendIconW; // 发送图标宽
    private static int sendIconH; // 发送图标高
    private static int cornerIconW; // 右上角图标宽
    private static int cornerIconH; // 右上角图标高

    /**
     * Ticker step clock: scrollPos advances by one at most once per 50 ms.
     */
    private static long lastTickMs; // 上次更新时间戳（毫秒）
    /**
     * A value of 0 starts a ticker. The text holds still up to 10 and then moves up by scrollPos -
     * 10 pixels.
     */
    private static int scrollPos = -1; // 新消息滚动位置 -1:不滚动
    private static int pendingCount; // 待滚动显示的消息数量
    /**
     * Set only on the FCM variant after a send. For 10 seconds the send icon shows chatSending.png
     * and trySendMessage refuses new sends. onSendResult resets it.
     */
    private static long pendingSendMs = -1L; // 等待发送时间戳
    /**
     * True from a successful trySendMessage until onSendResult arrives or the 15-second timeout in
     * updateChat expires. While it is true, no new send starts.
     */
    private static boolean sending = false; // 正在发送
    private static long sendStartMs; // 开始发送时间戳
    private static long sendBlinkMs; // 闪烁计时器
    /**
     * Cycles 0, 1, 2 every 500 ms and selects which sprite the send button shows during a send.
     */
    private static byte blinkFrame; // 发送中动画帧

    /**
     * Set true once the small window is drawn with history. A touch on the collapsed box opens the
     * large panel only while this is true.
     */
    private static boolean panelReady = false;

    /**
     * Values below 20 are button-list menus built by openMenu. Values 21 to 26 select the dialogs
     * handled by handleMenuInput and drawMenu.
     */
    public static int menuKind; // 菜单类型

    private static String menuKey = "chatMenu";
    private static String[] menuItems;
    private static String menuTitle;
    private static int menuSelected; // 菜单选中项

    private static String privateListKey = "privateInputList"; //个人输入框
    private static int privateSelected;
    private static String privateCmdPrefix = "privateCmd";

    /**
     * Index 0 holds the name typed in the private-chat dialog. Index 1 is filled from privateChat1
     * but is not drawn.
     */
    private static String[] privateNames = {"", ""};
    private static String privateChatPrefix = "privateChat";

    /**
     * The x, y, width and height of the private-chat dialog. drawNameDialog fills it before
     * drawPrivateDialog reads it.
     */
    private static int[] dialogBounds;
    private static int dialogListHeight;

    /**
     * 0 means keyboard focus is in the city list; 1 means focus is on the button row.
     */
    private static int cityState;
    private static String cityListKey = "ownCityList";
    private static int cityRowHeight = 28;
    /**
     * The player's own city ids, one per list row, so a list selection indexes straight into this
     * array.
     */
    private static long[] cityIds;
    private static String cityCmdKey = "cityListCmdList";
    private static String cityChatCmdPrefix = "cityChatCmd";
    private static String cityInputKey = "cityChatInput";
    private static int cityX;
    private static int cityY;
    private static int cityWidth;
    private static int cityHeight;

    /**
     * Updated only when a packet is actually sent. trySendMessage refuses another send within 5000
     * ms of it.
     */
    private static long lastSendMs; // 上次发送时间戳
    private static int receiveStyle; // 接收样式

    static byte subMode = 0; // 小聊天窗口子模式 0:正常 1:菜单
    private static byte menuStyle = 0;

    public static short panelRight; // 小聊天窗口右边x
    private static short bottomBarHeight = 300; // 小聊天窗口底部高
    /**
     * Advanced by the compact bar's height-toggle button; updateChat traces the cycle it follows.
     */
    private static byte receiveModeCursor = 2;

    /**
     * The initial value uses the default bar height; buildInputBar recomputes it from the chosen
     * layout.
     */
    public static short barTop = (short) (Screen.height - 40 - bottomBarHeight); // 底部框上边y
    private static boolean inputFocused = false;
    private static String componentKey = "newchatcomponent"; //小聊天窗口
    /**
     * Width of the compact bar's left arrow column. It stays -1 until buildInputBar runs.
     */
    private static short barLeft = -1; // 底部框左边x
    private static short[] sendIconIds = {7831, 7831}; // 发送图标
    private static short[] micIconIds = {7781}; // 麦图标
    private static short[] emojiIconIds; // 表情图标: none ship, so a marker is drawn as its text
    /**
     * Indexed by category. When drawing the channel button, the second column is chosen while the
     * compact menu is open.
     */
    private static short[][] tabIconIds = { // 标签图标
        {7782, 7782}, {7783, 7783}, {7784, 7784}, {7785, 7785}, {7786, 7786}, {7787, 7787}, {7788, 7788},
        {7820, 7820}, {7821, 7821}};
    private static short[] tabTextIds = { // 标签文字
        7822, 7823, 7824, 7825, 7826, 7827, 7828, 7829, 7830};
    private static short frameId = 5988; // 框图标
    private static short[] sendBounds; // 发送按钮区域
    private static short[] leftArrowBounds; // 上翻区域
    private static short[] rightArrowBounds; // 下翻区域

    /**
     * Decides what a confirm does in the compact bar: open the profile of the selected message's
     * sender, or run the focused button.
     */
    private static byte scrollMode; // 0:列表 1:按钮
    /**
     * The last tab seen from the compact strip. A value of -1 makes the strip's next selection
     * count as a change.
     */
    private static byte lastTabIndex;

    /**
     * A value of -1 makes the next refreshRecentLines run at once, because now minus -1 always
     * exceeds the five-minute gap.
     */
    private static long lastRefreshMs = -1L; //最后刷新时间戳
    /**
     * The category index of each preview line, used to look up its tag text and color.
     */
    private static int[] tabKinds; /// 最近消息的分类
    private static String[][][] recentLines = null; // 最近消息行
    private static String[][][] pendingLines = null; // 待处理消息行
    /**
     * Checked first by every public entry point to choose between the compact bottom bar and the
     * small/large panels.
     */
    private static boolean compactLayout;

    /**
     * Drops all history; receiveMessages reallocates the 400-slot arrays on the next batch.
     * Resetting lastRefreshMs to -1 makes the preview rebuild on the next refresh.
     */
    public static void clearMessages() {
        messageCategories = null;
        messageLines = null;
        messageTimes = null;
        messageVipLevels = null;
        messageIds = null;
        messageSenders = null;
        messageFlags = null;
        recentLines = null;
        lastRefreshMs = -1L;
        listY = -1;
        pendingCount = 0;
    }

    /// 判断状态
    public static int chatStatus() {
        // Panel layouts report 1 while a menu is open or the large window shows. The compact
        // layout reports 2 while the bar holds focus. Every other case returns 0.
        if (!compactLayout) {
            if (state == 1 || (state == 0 && mode == 1)) {
                return 1;
            }
        } else {
            if (inputFocused) {
                return 2;
            }
        }
        return 0;
    }

    /**
     * Puts the chat into small-window mode. Kind 0 stretches the list across the screen, two text
     * lines high, for the ticker. Any other kind sizes it to sprite 1960 as the collapsed box.
     */
    private static void layoutInputBox(int kind) {
        mode = 0;
        int barHeight = Painter.styleHeight(14);
        if (kind == 0) {
            listWidth = Screen.width;
            // Two lines plus three gaps; with a 16-pixel font and rowGap 2, this gives 32 + 6 = 38
            // pixels.
            listHeight = (lineHeight << 1) + rowGap * 3;
            listX = 0;
            listY = Screen.height - barHeight - 5 - listHeight;
            return;
        }
        listX = 2;
        listWidth = Font2.spriteWidth(1960, 0);
        listHeight = Font2.spriteHeight(1960, 0);
        listY = Screen.height - (barHeight + 8) - listHeight;
        // On screens shorter than 320, the box top goes 15 pixels above the bar instead of one
        // sprite height plus 8.
        if (Screen.height < 320) {
            listY = Screen.height - barHeight - 15;
        }
    }

    /**
     * Switches to the large panel and lays it out: an icon row along the bottom, tabs over the
     * message list, and the input box. It then rebuilds the list and reselects the remembered tab.
     */
    static void openChatPanel(int kind) {
        // iconBounds holds x, y, width and height of the bottom-left icon, and in index 4 the x of
        // the matching bottom-right send icon.
        int[] iconRect = AppInit.getIconRect();
        iconBounds = new short[]{(short) panelX, (short) (panelY + panelHeight - iconRect[3]), (short) iconRect[2],
            (short) iconRect[3], (short) (panelX + panelWidth - iconRect[2])};
        mode = 1;
        listX = panelX;
        int headerHeight = Painter.styleHeight(19) + Painter.styleHeight(9);
        listY = panelY + headerHeight;
        listWidth = panelWidth;
        listHeight = panelHeight - headerHeight - iconBounds[3];
        // On narrow panels the input box is stacked above the icon row, so the list loses 30
        // pixels.
        if (panelWidth <= 240) {
            listHeight -= 30;
        }
        // Sprite sizes are read only once, because sendIconW stays non-zero afterwards.
        if (sendIconW == 0) {
            sendIconW = Font2.spriteWidth(1936, 0);
            sendIconH = Font2.spriteHeight(1936, 0);
            cornerIconW = Font2.spriteWidth(1937, 0);
            cornerIconH = Font2.spriteHeight(1937, 0);
            Font2.spriteWidth(1938, 0);
            Font2.spriteHeight(1938, 0);
        }

        DialogStore.reset(chatLabelKey);
        boolean created = DialogStore.create(chatLabelKey, new short[]{(short) listX,
            (short) (listY - Painter.styleHeight(9)), (short) listWidth, (short) (panelHeight - Painter.styleHeight(9))});
        DialogStore.setWidth(chatLabelKey, panelWidth);
        // Tabs are added only when the store reports a new dialog, so reopening the panel does not
        // duplicate them.
        if (created) {
            for (int i = 0; i < tabLabels.length; i++) {
                DialogStore.addTab(chatLabelKey, labelIdPairs[i], tabLabels[i]);
            }
            DialogStore.setStyle(chatLabelKey, 19, 4);
        }

        layoutCityList();
        // Rebuilds the list with the current filter, then selects the newest item so the panel
        // opens at the bottom.
        ListWidget.setSelected(messageListKey, ListWidget.getCount(messageListKey) - 1);
        // 输入框区域 x y 宽 高
        if (inputBounds == null) {
            // Computed only on the first open. The panel size is fixed by the static block, so the
            // cached bounds stay valid.
            inputBounds = new short[4];
            inputBounds[3] = (short) Painter.styleHeight(14);
            // On narrow panels the box is a full-width row directly above the icons. On wide
            // panels it sits between the two icons on the bottom row.
            if (panelWidth <= 240) {
                inputBounds[0] = (short) panelX;
                inputBounds[1] = (short) (iconBounds[1] - iconBounds[3] - 2);
                inputBounds[2] = (short) panelWidth;
            } else {
                inputBounds[2] = (short) (panelWidth - 2 * iconBounds[2]);
                inputBounds[1] = (short) (panelY + (panelHeight - iconBounds[3]));
                inputBounds[0] = (short) (panelX + iconBounds[2]);
            }
        }

        // Restores the tab chosen before the panel last closed.
        DialogStore.select(chatLabelKey, lastTab);
    }

    /**
     * Draws the collapsed box or its ticker in mode 0, or the full tabbed panel with its input row
     * in mode 1.
     */
    private static void drawChatList() {
        // With no history yet nothing is drawn and panelReady stays false, so the collapsed box
        // cannot be opened.
        if (messageLines == null) {
            panelReady = false;
            return;
        }
        if (mode == 0) {
            panelReady = true;
            // A scrollPos of 0 means receiveMessages just queued a ticker, so the full-width
            // layout is applied before drawing.
            if (scrollPos == 0) {
                layoutInputBox(0);
            }
            if (scrollPos >= 0) {
                // The offset stays 0 until scrollPos passes 10, which takes about half a second.
                // After that each 50 ms step moves the text one pixel up; for example, scrollPos
                // 25 gives an offset of 15.
                if (Clock.now() - lastTickMs >= 50L) {
                    scrollPos++;
                    lastTickMs = Clock.now();
                }
                int scrollOffset = 0;
                if (scrollPos >= 10) {
                    scrollOffset = scrollPos - 10;
                }
                int[] clip = TextMetrics.getClip();
                TextMetrics.setClip(listX, listY, Screen.width, listHeight);
                Painter.drawBar(listX, listY, 21, Screen.width, null, false);
                int row = 0;
                int lastIndex = 0;
                // Finds the newest occupied slot. Compaction keeps messages packed at the front in
                // arrival order, so this is the latest message.
                for (int i = 399; i >= 0; i--) {
                    if (messageLines[i] != null) {
                        lastIndex = i;
                        break;
                    }
                }
                for (int i = 0; i < pendingCount; i++) {
                    // Shows the last pendingCount messages. With lastIndex 120 and pendingCount 3,
                    // the indices are 118, 119 and 120.
                    int index = lastIndex - (pendingCount - 1) + i;
                    String[][] lines;
                    if (index >= 0 && index < messageLines.length && (lines = messageLines[index]) != null) {
                        String vipTag = "[VIP " + messageVipLevels[index] + "]";
                        for (int line = 0; line < lines.length; line++) {
                            int y = listY + 2 - scrollOffset + (rowHeight + rowGap) * row;
                            // Only lines that overlap the clip area are painted, but every line
                            // still advances the row counter.
                            if (y + lineHeight >= listY && y < listY + listHeight) {
                                int x = listX + 13;
                                if (line == 0) {
                                    TextMetrics.setColor(49407);
                                    TextMetrics.drawString(categoryTagTexts[messageCategories[index]], x, y, 0);
                                    // Advances by the width of the world tag whichever tag was
                                    // drawn, so text starts in the same column for every category.
                                    x += TextMetrics.stringWidth(categoryTagTexts[1]);
                                    // Outgoing private messages (category 4 with flag 0) get no
                                    // VIP tag here; every other message with a VIP level does.
                                    if (messageVipLevels[index] > 0 && (messageCategories[index] != 4
                                        || messageFlags[index] != 0)) {
                                        TextMetrics.setColor(16776960);
                                        TextMetrics.drawString("[VIP " + messageVipLevels[index] + "]", x, y, 0);
                                        x += TextMetrics.stringWidth("[VIP " + messageVipLevels[index] + "]");
                                    }
                                    // The first line stored by receiveMessages may begin with the
                                    // VIP tag. It is cut from the stored array itself, so the
                                    // change persists and the tag is not drawn twice.
                                    if (lines[line][0].startsWith(vipTag)) {
                                        lines[line][0] = lines[line][0].substring(vipTag.length());
                                    }
                                }
                                TextMetrics.setColor(categoryColors[messageCategories[index]]);
                                drawRichText(lines[line], x, y);
                            }
                            row++;
                            // Once the last line of the last queued message has scrolled a full
                            // line above the top, the ticker stops and the collapsed box returns.
                            if (i == pendingCount - 1 && line == lines.length - 1 && y < listY - lineHeight) {
                                scrollPos = -1;
                                layoutInputBox(1);
                            }
                        }
                    }
                }
                TextMetrics.setClip(clip[0], clip[1], clip[2], clip[3]);
                return;
            }
            int barHeight = Painter.styleHeight(14);
            int x = listX;
            int y = Screen.height - barHeight - listHeight;
            // Channel id 005 places the collapsed box at the right edge instead of at listX.
            if (Platform.getChannelId().equals("005")) {
                x = Screen.width - listWidth - 2;
                y = Screen.height - barHeight - listHeight;
            }
            Font2.drawSprite(1960, x, y, 0);
            if (ClientState.getMode() == 0 && Platform.getPlatformName().equals("j2me")) {
                Painter.drawIndicator(10, 9, x, y - 4);
            }
            return;
        }
        if (mode == 1) {
            Painter.drawIconBar(panelX, panelY, 9, panelWidth, 7561, false);
            Painter.drawFrame(4, panelX, panelY + Painter.styleHeight(9), panelWidth, panelHeight - Painter.styleHeight(9));
            selectedSender = "";
            DialogStore.draw(chatLabelKey);
            short[] bounds = ListWidget.getBounds(messageListKey);
            int[] clip = TextMetrics.getClip();
            // The clip stops short of the scrollbar, which is drawn at listX + listWidth - 8.
            TextMetrics.setClip(listX + 5, listY, listWidth - 20, listHeight + 10);
            int item = 0;
            // Uses the same tab defaulting and filter as layoutCityList, so the item counter here
            // matches the list widget's items.
            if (tabIndex == 0) {
                tabIndex = lastTab;
            }
            int tab = tabIndex;
            // Pseudo-tab 9 falls back to the last category for filtering.
            if (tab >= categoryFlags.length) {
                tab = categoryFlags.length - 1;
            }
            for (int i = 0; i < 400; i++) {
                String[][] lines = messageLines[i];
                int itemOffset = ListWidget.getItemOffset(messageListKey, item);
                // categoryFlags[tab] is 1 only for tab 0, the all tab, which shows every category.
                if (lines != null && (categoryFlags[tab] == 1 || tab == messageCategories[i])) {
                    for (int line = 0; line < lines.length; line++) {
                        // bounds[4] is subtracted as the list's scroll offset. A line is drawn
                        // only when its row overlaps 0..bounds[3].
                        int offset = itemOffset + (rowHeight + rowGap) * line - bounds[4];
                        if (offset <= bounds[3] && offset + rowHeight >= 0) {
                            int y = offset + bounds[1];
                            int textX = 7;
                            if (line == 0) {
                                TextMetrics.setColor(49407);
                                TextMetrics.drawString(categoryTagTexts[messageCategories[i]], listX + 2 + 5, y, 0);
                                if (messageVipLevels[i] > 0) {
                                    TextMetrics.setColor(16776960);
                                    // Private messages split by the flag byte. With flag 0, the
                                    // text is shifted left by the tag width and no VIP tag is
                                    // drawn. Otherwise the VIP tag follows the category tag, and
                                    // the translated prefix is also cut from the stored line.
                                    if (messageCategories[i] == 4) {
                                        if (messageFlags[i] == 0) {
                                            textX = -TextMetrics.stringWidth(categoryTagTexts[messageCategories[i]]);
                                            String vipTag = "[VIP " + messageVipLevels[i] + "]";
                                            if (lines[line][0].startsWith(vipTag)) {
                                                lines[line][0] = lines[line][0].substring(vipTag.length());
                                            }
                                        } else {
                                            String vipTag = "[VIP " + messageVipLevels[i] + "]";
                                            if (lines[line][0].startsWith(vipTag)) {
                                                lines[line][0] = lines[line][0].substring(vipTag.length());
                                            }
                                            int tagX = 7 + TextMetrics.stringWidth(categoryTagTexts[messageCategories[i]]);
                                            TextMetrics.setColor(16776960);
                                            TextMetrics.drawString(vipTag, listX + tagX, y, 0);
                                            textX = tagX - TextMetrics.stringWidth(categoryTagTexts[messageCategories[i]]);
                                            String prefix = Strings.translate(2296, "di_您对", null);
                                            if (lines[line][0].startsWith(prefix)) {
                                                lines[line][0] = lines[line][0].substring(prefix.length());
                                            }
                                        }
                                    } else {
                                        String vipTag = "[VIP " + messageVipLevels[i] + "]";
                                        if (lines[line][0].startsWith(vipTag)) {
                                            lines[line][0] = lines[line][0].substring(vipTag.length());
                                        }
                                        // For other categories the VIP tag goes right after the
                                        // category tag, and textX returns to the 7-pixel start
                                        // before the widths below are added.
                                        int tagX = 7 + TextMetrics.stringWidth(categoryTagTexts[messageCategories[i]]);
                                        TextMetrics.drawString(vipTag, listX + tagX, y, 0);
                                        textX = tagX - TextMetrics.stringWidth(categoryTagTexts[messageCategories[i]]);
                                    }
                                } else {
                                    // With no VIP level the text starts 10 pixels in, plus the
                                    // reserved tag width added below.
                                    textX = 10;
                                }
                            }
                            TextMetrics.setColor(categoryColors[messageCategories[i]]);
                            // First lines add the reserved tag width and, for VIP senders, the VIP
                            // tag width. Continuation lines start at the default 7 pixels.
                            drawRichText(lines[line],
                                listX + textX + (line == 0 ? TextMetrics.stringWidth(categoryTagTexts[1]) : 0)
                                    + (messageVipLevels[i] > 0 && line == 0
                                    ? TextMetrics.stringWidth("[VIP " + messageVipLevels[i] + "]") : 0),
                                y);
                        }
                    }
                    // The selected item records its sender for profile requests and gets a
                    // highlight frame. This is skipped while the input box has focus.
                    if (item == selectedIndex && scrollLocked == 0) {
                        selectedSender = messageSenders[i];
                        TextMetrics.setClip(listX, listY - 5, listWidth, listHeight + 10);
                        Painter.drawFrame(3, listX, itemOffset + bounds[1] - bounds[4] - 5, listWidth - 7,
                            (rowHeight + rowGap) * lines.length + 10);
                    }
                    item++;
                }
            }
            TextMetrics.setClip(clip[0], clip[1], clip[2], clip[3]);
            ListWidget.drawScrollBar(messageListKey, listX + listWidth - 8, listY, listHeight);
            int cornerX = panelX + (panelWidth - cornerIconW);
            int cornerY = panelY;
            Font2.drawSprite(1937, cornerX, cornerY + Painter.styleHeight(9) - cornerIconH, 0);
            // Pseudo-tab 9 draws a focus frame around the corner icon; extra is 0 in that case.
            if (tabIndex >= categoryFlags.length) {
                int extra = tabIndex - categoryFlags.length;
                Painter.drawFrame(3, cornerX + sendIconW * extra - 5, cornerY - 5, sendIconW + 10, sendIconH + 10);
            }
            // On the FCM variant, chatSending.png replaces the send icon for up to 10 seconds
            // after a send. After that the wait marker is cleared here.
            if (pendingSendMs != -1L && Clock.now() - pendingSendMs < 10000L) {
                Painter.drawIconBar(iconBounds[4], iconBounds[1], 14, iconBounds[2], -1, false);
                TextMetrics.drawImage("chatSending.png",
                    iconBounds[4] + (iconBounds[2] - TextMetrics.imageWidth("chatSending.png")) / 2,
                    iconBounds[1] + (iconBounds[3] - TextMetrics.imageHeight("chatSending.png")) / 2, 0, 0);
            } else {
                pendingSendMs = -1L;
                if (sending) {
                    // The send animation advances one frame every 500 ms and wraps after frame 2.
                    if (Clock.now() - sendBlinkMs > 500L) {
                        sendBlinkMs = Clock.now();
                        if (++blinkFrame >= 3) {
                            blinkFrame = 0;
                        }
                    }
                    Painter.drawIconBar(iconBounds[4], iconBounds[1], 14, iconBounds[2], -1, false);
                    int frameWidth = Font2.spriteWidth(8089, 0);
                    Font2.drawSprite(blinkFrame == 0 ? 8090 : (blinkFrame == 1 ? 1935 : 8089),
                        iconBounds[4] + (iconBounds[2] - frameWidth) / 2,
                        iconBounds[1] + (Painter.styleHeight(14) - Font2.spriteHeight(8089, 0)) / 2, 0);
                } else {
                    Painter.drawIconBar(iconBounds[4], iconBounds[1], 14, iconBounds[2], 1935, false);
                }
            }

            Painter.drawIconBar(iconBounds[0], iconBounds[1], 14, iconBounds[2], 1939, false);
            int x = inputBounds[0] + 1;
            int y = inputBounds[1] + (inputBounds[3] - sendIconH) / 2;
            Painter.drawFrame(2, inputBounds[0], inputBounds[1], inputBounds[2], inputBounds[3] - 2);
            x++;
            Font2.drawSprite(1936, x, y, 0);
            String label = tabLabels[channelType];
            Painter.drawOutlinedText(label, x + (sendIconW - TextMetrics.stringWidth(label)) / 2,
                y + (sendIconH - lineHeight) / 2, 16776960, 0, 0);
            int textX = x + (sendIconW + 1);
            TextMetrics.setColor(16777215);
            boolean showCursor = false;
            // The cursor blinks with a 40-draw period. The counter is reset only after passing 500
            // during a visible phase, which keeps it small.
            if (++cursorTick % 40 < 20) {
                if (cursorTick > 500) {
                    cursorTick = 0;
                }
                showCursor = true;
            }
            String preview;
            // The placeholder shows only when nothing is typed and neither a whisper nor a city
            // target is set.
            if (inputText.equals("") && targetId == -1L && whisperTarget.equals("")) {
                preview = Strings.translate(159, "di_发送内容", null);
            } else if (targetId != -1L && categoryFlags[channelType] == 4) {
                if (FiefNotifier.getCityName(targetId).equals("")) {
                    targetId = FiefNotifier.getDefaultCityIds()[0];
                }
                preview = FiefNotifier.getCityName(targetId) + "：" + inputText;
            } else {
                // With a whisper target, a translated prefix naming the target precedes the typed
                // text.
                preview = !whisperTarget.equals("")
                    ? Strings.translate(160, "re_聊天信息", new String[][]{{"君主名1", whisperTarget}}) + inputText
                    : inputText;
            }
            textX += 5;
            TextMetrics.setClip(textX, y, inputBounds[0] + inputBounds[2] - textX - 5, inputBounds[3]);
            TextMetrics.drawString(preview + (showCursor ? "|" : ""), textX,
                inputBounds[1] + (inputBounds[3] - lineHeight) / 2, 0);
            TextMetrics.setClip(clip[0], clip[1], clip[2], clip[3]);
            // Draws a focus frame on the text area while input has focus and nothing is being
            // sent.
            if (scrollLocked == 1 && !sending) {
                Painter.drawFrame(3, textX - 5, inputBounds[1] + 2, inputBounds[2] - sendIconW - 4,
                    inputBounds[3] - 4);
            }
        }
    }

    /**
     * Closes menus and the large panel, returns to the collapsed box, stops the ticker and clears
     * pending keys. History and lastTab are kept.
     */
    static void resetPanel() {
        state = 0;
        ButtonBar.reset(menuKey, true);
        tabIndex = 0;
        layoutInputBox(1);
        scrollPos = -1;
        pendingCount = 0;
        // Reapplies the tab dialog's own current selection.
        DialogStore.select(chatLabelKey, DialogStore.getSelected(chatLabelKey));
        KeyInput.clearKeys();
    }

    /**
     * Draws rich text segments (including emoji) at (x, y); returns total width.
     */
    private static int drawRichText(String[] segments, int x, int y) {
        // An emoji marker is "f//" followed by three characters. Its sprite is centered inside the
        // text width of "f//000".
        int prefixLength = "f//".length();
        int emojiWidth = TextMetrics.stringWidth("f//000");
        int startX = x;
        for (int i = 0; i < segments.length; i++) {
            // Markers are drawn as sprites only when emojiIconIds is set; the digits after the
            // prefix index that array.
            if (segments[i].startsWith("f//") && emojiIconIds != null) {
                Font2.drawSprite(emojiIconIds[Display.parseInt(segments[i].substring(prefixLength,
                        segments[i].length()))],
                    x + (emojiWidth - iconPadX) / 2, y + (lineHeight - iconPadY) / 2, 0);
            } else {
                TextMetrics.drawString(segments[i], x, y, 0);
            }
            // x advances by the segment's text width in both cases, so an emoji occupies the width
            // of its marker text. For example, segments "hi " and "f//012" advance by the widths
            // of those two strings.
            x += TextMetrics.stringWidth(segments[i]);
        }
        return x - startX;
    }

    /**
     * Enters menu state (state 1, subMode 1). Kinds below 20 build a vertical button list from
     * menuItems. Kinds 21 and 22 build the private-name and city dialogs, and 25 shows a notice.
     * Any other kind only records menuKind for handleMenuInput and drawMenu.
     */
    static void openMenu(int kind) {
        state = 1;
        subMode = 1;
        menuKind = kind;
        if (kind < 20) {
            menuTitle = null;
            if (menuKind == 0) {
                // The compact channel menu lists seven channels with no title and no back or exit
                // rows; the compact layout closes menus by a touch outside them.
                if (compactLayout) {
                    menuTitle = null;
                    menuItems = new String[]{Strings.translate(145, "di_世界", null),
                        Strings.translate(2093, "di_国家", null),
                        Strings.translate(146, "di_军团", null),
                        Strings.translate(147, "di_私聊", null),
                        Strings.translate(148, "di_城池", null),
                        Strings.translate(1994, "di_标题师徒", null),
                        Strings.translate(149, "di_结拜", null)
                    };
                } else {
                    // The full channel menu ends with back and exit rows, which handleMenuInput
                    // recognizes by position and label.
                    menuTitle = Strings.translate(161, "di_标题选择频道", null);
                    menuItems = new String[]{Strings.translate(145, "di_世界", null),
                        Strings.translate(2093, "di_国家", null),
                        Strings.translate(146, "di_军团", null), Strings.translate(147, "di_私聊", null),
                        Strings.translate(148, "di_城池", null), Strings.translate(1994, "di_标题师徒", null),
                        Strings.translate(149, "di_结拜", null), Strings.translate(167, "di_按钮返回", null),
                        Strings.translate(166, "di_按钮退出", null)
                    };
                }
            } else if (menuKind == 1) {
                // Actions on the selected message's sender. Only rows 0, 1 and 3 have their own
                // handling; the other rows just close the menu.
                menuItems = new String[]{
                    Strings.translate(162, "di_查看资料", null), Strings.translate(163, "di_发起聊天", null),
                    Strings.translate(164, "di_发送消息", null), Strings.translate(1094, "di_联网加为好友", null),
                    Strings.translate(1086, "di_联网邀请入国", null), Strings.translate(165, "di_收徒", null),
                    Strings.translate(2068, "di_拜师", null), Strings.translate(149, "di_结拜", null)
                };
            }

            String buttonPrefix = "chatCmd";
            int itemHeight = Painter.styleHeight(5);
            int count = menuItems.length;
            // For example, a style height of 20 with 9 items gives 188 pixels, leaving 4 pixels of
            // padding at top and bottom.
            int menuHeight = itemHeight * count + 8;
            ButtonBar.reset(menuKey, true);
            // A 100-pixel column centered in the panel. In compact layout it sits at the left
            // edge, bottom-aligned above the style 36 strip.
            int x = panelX + (panelWidth - 100) / 2;
            int y = panelY + (panelHeight - menuHeight) / 2;
            if (compactLayout) {
                x = 0;
                y = barTop + bottomBarHeight - Painter.styleHeight(36) - menuHeight;
            }
            ButtonBar.setBounds(menuKey, x, y, 100, menuHeight);
            for (int i = 0; i < count; i++) {
                // Each button's key is chatCmd plus its index, so button order equals menuItems
                // order.
                Widgets.createButton(buttonPrefix + i, 0, -1, -1, buttonPrefix, 100);
                ButtonBar.addButton(menuKey, buttonPrefix + i);
            }
            menuSelected = 0;
        } else if (menuKind == 21) {
            drawNameDialog();
        } else if (menuKind == 22) {
            openCityList();
        } else if (menuKind == 25) {
            Painter.showMessage(Strings.translate(174, "di_提示数量不足", null), 0);
            Painter.setDialogState(false);
        }
        // Clears keys so the press that opened the menu is not read again by the menu.
        KeyInput.clearKeys();
    }

    /**
     * Runs one frame of the open menu and returns 0 when it has closed, 1 while it stays open. The
     * compact caller clears subMode on 0; the panel caller ignores the value and watches state
     * instead.
     */
    private static int handleMenuInput() {
        if (menuKind < 20) {
            String command = ButtonBar.handleInput(menuKey, 3);
            menuSelected = ButtonBar.getSelected(menuKey);
            // Dismissal happens on key 262144 in either layout, or in compact layout on a touch
            // that is on screen but outside the menu.
            if (!KeyInput.isTouched(1, ButtonBar.getBounds(menuKey)[0], ButtonBar.getBounds(menuKey)[1],
                ButtonBar.getBounds(menuKey)[2], ButtonBar.getBounds(menuKey)[3])
                && KeyInput.isTouched(1, 0, 0, Screen.width, Screen.height) && compactLayout
                || KeyInput.isKeyPressed(262144)) {
                KeyInput.clearKeys();
                return 0;
            }
            // A command ending in 2 is a confirm on the selected button.
            if (command.endsWith("2")) {
                // Back and exit exist only in the full channel menu; checking the label as well
                // stops other menus' last rows from matching.
                if (menuSelected == menuItems.length - 2
                    && menuItems[menuSelected].equals(Strings.translate(167, "di_按钮返回", null))) {
                    state = 0;
                    ButtonBar.reset(menuKey, true);
                    return 0;
                }
                if (menuSelected == menuItems.length - 1
                    && menuItems[menuSelected].equals(Strings.translate(166, "di_按钮退出", null))) {
                    resetPanel();
                    return 0;
                }
                KeyInput.clearKeys();
                // Row-to-channel mapping: 0 to 1, 1 to 2, 2 to 3, 5 to 6 and 6 to 7. Rows 3 and 4
                // open the private-name and city dialogs instead.
                if (menuKind == 0) {
                    if (menuSelected == 0) {
                        channelType = 1;
                    } else if (menuSelected == 1) {
                        channelType = 2;
                    } else if (menuSelected == 2) {
                        channelType = 3;
                    } else {
                        if (menuSelected == 3) {
                            openMenu(21);
                            return 1;
                        }
                        if (menuSelected == 4) {
                            openMenu(22);
                            return 1;
                        }
                        if (menuSelected == 5) {
                            channelType = 6;
                        } else if (menuSelected == 6) {
                            channelType = 7;
                        }
                    }
                    // Rows 3 and 4 returned above, so every channel set here also drops the
                    // whisper target.
                    if (menuSelected != 3) {
                        whisperTarget = "";
                    }
                } else if (menuKind == 1) {
                    // Profile view: requests the sender's info, shows a waiting dialog that cannot
                    // be closed, and switches to menu 23, which forwards input to FiefService.
                    if (menuSelected == 0) {
                        FiefService.requestPlayerInfo(0L, selectedSender);
                        Painter.showWaiting(Strings.translate(158, "di_提示玩家信息", null));
                        Painter.setDialogClosable(false);
                        FiefService.setPage(0);
                        openMenu(23);
                        return 1;
                    }
                    if (menuSelected == 1) {
                        // Prefills the private dialog with the sender and clears the stored text
                        // of privateChat0; otherwise handlePrivateInput would copy older typed
                        // text over it. Selecting button 1 puts focus on the dialog's OK button.
                        privateNames[0] = selectedSender;
                        KeyInput.clearText(privateChatPrefix + 0);
                        openMenu(21);
                        ButtonBar.setSelected(privateListKey, 1);
                        return 1;
                    }
                    if (menuSelected == 3) {
                        Painter.showWaiting(Strings.translate(168, "di_联网好友请求", null));
                        FiefService.sendFriendRequest(0L, selectedSender, 0, 1);
                        openMenu(24);
                        return 1;
                    }
                }
                // Any other confirmed row simply closes the menu.
                state = 0;
                return 0;
            }
            return 1;
        }
        if (menuKind == 21) {
            return handlePrivateInput();
        }
        if (menuKind == 22) {
            KeyInput.getText(cityInputKey).equals("");
            // City picker. A pending Painter command other than 0 skips direct input; a command of
            // 2 acts as confirm.
            int command = Painter.getCommand();
            if (command == 0) {
                // A button row result ending in 1 moves focus to the buttons; one ending in 0
                // passes input to the list.
                String action = ButtonBar.handleInput(cityCmdKey, 2);
                if (action.endsWith("1")) {
                    cityState = 1;
                } else if (action.endsWith("0")) {
                    // List result codes: -100 or less means a touch moved focus into the list,
                    // while 0..99 is an ordinary selection.
                    int listResult = ListWidget.handleInput(cityListKey, 2);
                    if (listResult <= -100) {
                        cityState = 0;
                    }
                    if (listResult >= 0 && listResult < 100) {
                        if (cityState == 0) {
                            int selectResult = ListWidget.handleInput(cityListKey, 1);
                            // A result of 10000 or more confirms a row. A result equal to the row
                            // count means the cursor stepped past the last city onto the buttons.
                            if (selectResult >= 10000) {
                                command = 2;
                            }
                            if (selectResult == cityIds.length) {
                                cityState = 1;
                                KeyInput.clearKeys();
                            }
                        } else if (ButtonBar.getSelected(cityCmdKey) == 0 && KeyInput.isKeyPressed(1)) {
                            cityState = 0;
                            KeyInput.clearKeys();
                        } else {
                            String buttonAction = ButtonBar.handleInput(cityCmdKey, 1);
                            if (buttonAction.endsWith("1")) {
                                cityState = 1;
                            } else if (buttonAction.endsWith("2")) {
                                command = 2;
                            }
                        }
                    }
                }
            }
            if (command == 2) {
                KeyInput.clearKeys();
                // A confirm with list focus picks the selected city as the target, switches to the
                // city channel and closes.
                if (cityState == 0) {
                    whisperTarget = "";
                    targetId = cityIds[ListWidget.getSelected(cityListKey)];
                    channelType = 5;
                    state = 0;
                    return 0;
                }
                // Button 0 is the only button, back, which closes without choosing a city.
                if (ButtonBar.getSelected(cityCmdKey) == 0) {
                    state = 0;
                    return 0;
                }
            }
            return 1;
        }
        // In the profile view, 0 closes, -1 steps back a page, and 1 closes once the confirm
        // handler returns 0.
        if (menuKind == 23) {
            int result = FiefService.handleInput();
            if (result == 0) {
                state = 0;
                return 0;
            }
            if (result == -1) {
                FiefService.goBack();
            } else if (result == 1 && FiefService.handleConfirm() == 0) {
                state = 0;
                return 0;
            }
        } else if (menuKind == 24) {
            if (!Painter.isDialogShowing()) {
                int result = Painter.getDialogResult();
                if (result == 0) {
                    return 1;
                }
                if (result == 1) {
                    state = 0;
                    return 0;
                }
            }
        } else if (menuKind == 25) {
            int result = Painter.getDialogResult();
            if (result == 0) {
                CityBuildMenu.open(9);
                CityBuildMenu.setPage(1);
            } else if (result == 1) {
                if (compactLayout) {
                    subMode = 0;
                } else {
                    state = 0;
                }
            }
        } else if (menuKind == 26) {
            int result = CityBuildMenu.handleInput();
            if (result == 0 || result == 1) {
                state = 0;
                return 0;
            }
        }
        return 1;
    }

    /**
     * Draws the open menu over whatever was drawn before it. Button lists are drawn here; kinds 21
     * to 26 go to their own dialogs.
     */
    private static void drawMenu() {
        if (menuKind < 20) {
            short[] bounds = ButtonBar.getBounds(menuKey);
            if (menuTitle != null) {
                int titleHeight = Painter.styleHeight(9);
                Painter.drawBar(bounds[0], bounds[1] - titleHeight, 9, bounds[2], null, false);
                // The title is drawn as sprite 2850, positioned using the text width of menuTitle.
                Font2.drawSprite(2850, bounds[0] + (bounds[2] - TextMetrics.stringWidth(menuTitle)) / 2,
                    bounds[1] - titleHeight + (titleHeight - lineHeight) / 2 + 3, 0);
            }
            Painter.drawFrame(4, bounds[0], bounds[1], bounds[2], bounds[3]);
            int y = bounds[1] + 4;
            int itemHeight = Painter.styleHeight(5);
            for (int i = 0; i < menuItems.length; i++) {
                String label = menuItems[i];
                // Labels longer than four characters are cut to three plus "...", so "abcdef"
                // becomes "abc...".
                if (label.length() > 4) {
                    label = label.substring(0, 3) + "...";
                }
                int labelWidth = TextMetrics.stringWidth(label);
                Painter.drawFrame(5, bounds[0] + 3, y, bounds[2] - 6, itemHeight);
                Painter.drawOutlinedText(label, bounds[0] + (bounds[2] - labelWidth) / 2,
                    y + (itemHeight - lineHeight) / 2, 15785089, 3348224, 0);
                y += itemHeight;
            }
            // The highlight frame is offset from the top by the item height times the selected
            // row.
            Painter.drawFrame(3, bounds[0] - 1, bounds[1] + itemHeight * menuSelected, bounds[2] + 2, itemHeight + 6);
        } else if (menuKind == 21) {
            drawPrivateDialog();
        } else if (menuKind == 22) {
            // Dims the whole display before drawing the city picker.
            TextMetrics.fillAlphaRect(0, 40, 0, 0, Display.getWidth(), Display.getHeight());
            drawCityList();
        } else if (menuKind == 23) {
            if (!Painter.isDialogShowing()) {
                FiefService.draw();
            }
        } else if (menuKind == 24) {
            if (!Painter.isDialogShowing()) {
                Painter.drawDialog();
            }
        } else if (menuKind == 25) {
            Painter.drawDialog();
        } else if (menuKind == 26) {
            CityBuildMenu.draw();
        }
    }

    /**
     * Lays out the private-chat dialog: a 240 by 150 box centered in the panel, with one name
     * field and two buttons. privateListKey then holds the field at index 0, OK at 1 and back at
     * 2, which handlePrivateInput relies on.
     */
    private static void drawNameDialog() {
        int fieldHeight = Painter.styleHeight(11);
        int buttonHeight = Painter.styleHeight(8);

        dialogBounds = new int[4];
        dialogBounds[2] = 240;
        dialogBounds[3] = 150;
        dialogBounds[0] = panelX + (panelWidth - dialogBounds[2]) / 2;
        dialogBounds[1] = panelY + (panelHeight - dialogBounds[3]) / 2;
        int labelWidth = TextMetrics.stringWidth(Strings.translate(169, "di_名字", null) + ":");
        ButtonBar.reset(privateListKey, true);
        ButtonBar.getButtonCount(privateListKey);
        // Space left above the two button rows; with a button height of 30, this is 150 - 80 = 70
        // pixels.
        dialogListHeight = dialogBounds[3] - ((buttonHeight << 1) + 20);
        int fieldY = dialogBounds[1] + 5 + (dialogListHeight - (fieldHeight << 1) - 4) / 2;
        int fieldWidth = dialogBounds[2] - labelWidth - 20;
        for (int i = 0; i < 1; i++) {
            // An int added to a String concatenates, giving the key "0privateCmd".
            String fieldKey = 0 + privateCmdPrefix;
            Widgets.createField(fieldKey, fieldWidth, fieldHeight);
            ButtonBar.addButtonAt(privateListKey, fieldKey, dialogBounds[0] + 10 + labelWidth, fieldY + 0);
        }

        int buttonWidth = TextMetrics.stringWidth(Strings.translate(167, "di_按钮返回", null)) + 40;
        int buttonX = dialogBounds[0] + (dialogBounds[2] - buttonWidth) / 2;
        int buttonY = dialogBounds[1] + dialogBounds[3] - buttonHeight - 6;
        int width = TextMetrics.stringWidth(Strings.translate(167, "di_按钮返回", null)) + 40;
        int okHeight = Painter.styleHeight(8);
        String okKey = 2 + privateCmdPrefix;
        Widgets.createButton(okKey, 8, 2570, 2570, "", width);
        // The OK button sits one button height plus 2 pixels above back. Both are the width of the
        // back label plus 40.
        ButtonBar.addButtonAt(privateListKey, okKey, buttonX, buttonY - 2 - okHeight);
        String backKey = 3 + privateCmdPrefix;
        Widgets.createButton(backKey, 8, 2547, 2547, "", width);
        ButtonBar.addButtonAt(privateListKey, backKey, buttonX, buttonY);
    }

    /**
     * Handles one frame of the private-chat dialog. Text typed into privateChat0 or privateChat1
     * is copied into privateNames only when non-empty, so an empty field keeps the earlier name.
     */
    private static int handlePrivateInput() {
        for (int i = 0; i < 2; i++) {
            String text = KeyInput.getText(privateChatPrefix + i);
            if (!text.equals("")) {
                privateNames[i] = text;
            }
        }

        String command = ButtonBar.handleInput(privateListKey, 3);
        privateSelected = ButtonBar.getSelected(privateListKey);
        // On confirm, row 0 opens the text editor for the name, row 1 looks up the named player,
        // and row 2 closes the dialog.
        if (command.endsWith("2")) {
            if (privateSelected == 0) {
                KeyInput.openTextInput(0, privateChatPrefix + privateSelected,
                    privateSelected == 0 ? Strings.translate(169, "di_名字", null)
                        : Strings.translate(170, "di_内容", null),
                    privateNames[privateSelected], 0, 1, 50, 0, false);
            } else if (privateSelected == 1) {
                // Whispering your own name is refused with a tip. Otherwise a lookup by name is
                // sent and a waiting dialog shown, and the dialog stays open.
                if (PlayerInfo.getName().equals(privateNames[0])) {
                    Painter.showTip(Strings.translate(171, "di_提示不能私聊", null));
                } else {
                    Painter.showWaiting(Strings.translate(172, "di_联网查找君主", null));
                    FiefService.requestPlayerInfo(-1L, privateNames[0]);
                }
            } else if (privateSelected == 2) {
                state = 0;
                return 0;
            }
            KeyInput.clearKeys();
        }
        return 1;
    }

    /**
     * Draws the dialog laid out by drawNameDialog; dialogBounds must already be set.
     */
    private static void drawPrivateDialog() {
        int x = dialogBounds[0];
        int y = dialogBounds[1];
        int titleX = dialogBounds[0];
        int titleY = dialogBounds[1];
        int titleWidth = dialogBounds[2];
        int titleIconWidth = Font2.spriteWidth(2842, 0);
        int titleIconHeight = Font2.spriteHeight(2842, 0);
        int titleHeight = Painter.styleHeight(9);
        Painter.drawBar(titleX, titleY - titleHeight, 9, titleWidth, null, false);
        Font2.drawSprite(2842, titleX + (titleWidth - titleIconWidth) / 2,
            titleY - titleHeight + (titleHeight - titleIconHeight) / 2, 0);
        Painter.drawFrame(4, x, y, dialogBounds[2], dialogBounds[3]);
        Painter.drawFrame(5, x + 5, y + 5, dialogBounds[2] - 10, dialogListHeight);
        int labelWidth = TextMetrics.stringWidth(Strings.translate(169, "di_名字", null) + ":");
        TextMetrics.setColor(Screen.textColors[2]);
        int[] clip = TextMetrics.getClip();
        for (int i = 0; i < 1; i++) {
            String fieldKey = 0 + privateCmdPrefix;
            int fieldX = ButtonBar.buttonX(privateListKey, fieldKey);
            int fieldY = ButtonBar.buttonY(privateListKey, fieldKey);
            int fieldWidth = Widgets.getWidth(fieldKey);
            int fieldHeight = Widgets.getHeight(fieldKey);

            // 输入框
            TextMetrics.setColor(Screen.textColors[2]);
            Painter.drawOutlinedText(Strings.translate(169, "di_名字", null) + ":", fieldX - labelWidth,
                fieldY + (fieldHeight - lineHeight) / 2, 8558230, 0, 0);
            Painter.drawBar(fieldX, fieldY, 11, fieldWidth, null, false);
            // The clip keeps a long name inside the field.
            TextMetrics.setClip(fieldX, fieldY, fieldWidth - 2, fieldHeight);
            TextMetrics.setColor(0);
            TextMetrics.drawString(privateNames[0], fieldX + 4, fieldY + (fieldHeight - lineHeight) / 2, 0);
            TextMetrics.setClip(clip[0], clip[1], clip[2], clip[3]);
            // The focus frame appears only while the name field, row 0, is selected.
            if (privateSelected == 0) {
                Painter.drawFrame(3, fieldX - 4, fieldY - 4, fieldWidth - 2 + 8, fieldHeight + 8);
            }
        }
        ButtonBar.draw(privateListKey, true);
    }

    /**
     * Switches to whispering the name from the private dialog: channel 4, typed input cleared, and
     * every menu closed. It does not check the name again.
     */
    public static void startPrivateChat() {
        whisperTarget = privateNames[0];
        channelType = 4;
        KeyInput.clearText(inputKey);
        state = 0;
        subMode = 0;
    }

    /**
     * Lays out the city picker and fills it with the player's own cities, starting with focus on
     * the list.
     */
    private static void openCityList() {
        // The width grows with the panel: 240 gives 240, and 790 gives 200 + 31600 / 240 = 331.
        cityWidth = 200 + 40 * panelWidth / 240;
        cityHeight = 250;
        cityX = panelX + (panelWidth - cityWidth) / 2;
        cityY = panelY + (panelHeight - cityHeight) / 2;
        cityState = 0;
        ListWidget.clear(cityListKey);
        // The list is inset 6 pixels and made 18 pixels narrower to leave room for the scrollbar
        // drawn to its right.
        ListWidget.setBounds(cityListKey, new short[]{
            (short) (cityX + 6), (short) (cityY + 6),
            (short) (cityWidth - 18),
            (short) (cityHeight - Screen.footerHeight - 10 - 5 - Painter.styleHeight(9))
        });
        cityIds = FiefNotifier.getOwnCityIds();

        // One 28-pixel row per city, so row i shows cityIds[i].
        for (int i = 0; i < cityIds.length; i++) {
            ListWidget.addItem(cityListKey, cityRowHeight);
        }
        ButtonBar.reset(cityCmdKey, true);
        ButtonBar.getButtonCount(cityCmdKey);
        int buttonHeight = Painter.styleHeight(8);
        int buttonWidth = TextMetrics.stringWidth(Strings.translate(167, "di_按钮返回", null)) + 40;
        int buttonX = cityX + cityWidth - buttonWidth - 5;
        int buttonY = cityY + cityHeight - buttonHeight - 6;
        String backKey = 3 + cityChatCmdPrefix;
        Widgets.createButton(backKey, 8, 2547, 2547, "", buttonWidth);
        ButtonBar.addButtonAt(cityCmdKey, backKey, buttonX, buttonY);
    }

    /**
     * Draws the picker's title bar, frame, visible rows, scrollbar and button row.
     */
    private static void drawCityList() {
        int[] clip = TextMetrics.getClip();
        String title = Strings.translate(173, "di_标题选择城池", null);
        int x = cityX;
        int y = cityY - 5;
        int w = cityWidth;
        int titleHeight = Painter.styleHeight(9);
        Painter.drawBar(x, y - titleHeight, 9, w, null, false);
        Painter.drawOutlinedText(title, x + (w - TextMetrics.stringWidth(title)) / 2,
            y - titleHeight + (titleHeight - lineHeight) / 2, 16637098, 3348224, 0);
        Painter.drawFrame(4, cityX - 1, cityY - 5, cityWidth + 2, cityHeight + 7);
        short[] bounds = ListWidget.getBounds(cityListKey);
        TextMetrics.setClip(bounds[0], bounds[1] - 3, bounds[2] + 20, bounds[3]);
        int count = ListWidget.getCount(cityListKey);
        int selected = ListWidget.getSelected(cityListKey);

        for (int i = 0; i < count; i++) {
            int rowY = bounds[1] + ListWidget.getItemOffset(cityListKey, i) - bounds[4];
            // Only rows that overlap the list window are drawn; bounds[4] is the scroll offset.
            if (rowY < bounds[1] + bounds[3] && rowY + cityRowHeight > bounds[1]) {
                Painter.drawFrame(5, bounds[0], rowY, bounds[2], cityRowHeight);
                TextMetrics.setColor(selected == i ? 7265480 : Screen.textColors[2]);
                TextMetrics.drawString(FiefNotifier.getCityName(cityIds[i]) + "  (" + FiefNotifier.getCityX(cityIds[i])
                        + "," + FiefNotifier.getCityY(cityIds[i]) + ")", bounds[0] + 6,
                    rowY + (cityRowHeight - lineHeight) / 2, 0);
                // The row frame marks list focus, while the text color marks the selection even
                // when the buttons have focus.
                if (cityState == 0 && ListWidget.getSelected(cityListKey) == i) {
                    Painter.drawFrame(3, bounds[0] - 3, rowY - 3, bounds[2] + 6, cityRowHeight + 6);
                }
            }
        }

        ListWidget.drawScrollBar(cityListKey, bounds[0] + bounds[2] + 3, bounds[1], bounds[3]);
        TextMetrics.setClip(clip[0], clip[1], clip[2], clip[3]);
        // Buttons show focus only while cityState is 1.
        ButtonBar.drawAll(cityCmdKey, cityState == 1, cityState == 1);
    }

    /**
     * Rebuilds the large panel's message list widget with one item per stored message that passes
     * the current tab filter, in slot order. drawChatList filters the same way, so its item
     * counter matches these items.
     */
    private static void layoutCityList() {
        ListWidget.clear(messageListKey);
        ListWidget.setBounds(messageListKey, new short[]{
            (short) listX, (short) listY,
            (short) listWidth, (short) listHeight
        });
        if (tabIndex == 0) {
            tabIndex = lastTab;
        }
        int tab = tabIndex;
        // Pseudo-tab 9 filters by the tab actually selected in the tab dialog.
        if (tabIndex >= categoryFlags.length) {
            tab = DialogStore.getSelected(chatLabelKey);
        }
        if (messageLines != null) {
            for (int i = 0; i < 400; i++) {
                String[][] lines = messageLines[i];
                if (lines != null && (categoryFlags[tab] == 1 || tab == messageCategories[i])) {
                    // Item height covers every wrapped line; a three-line message gets 3 × (18 +
                    // 2) = 60 pixels.
                    ListWidget.addItem(messageListKey, (rowHeight + rowGap) * lines.length);
                }
            }
        }
    }

    /**
     * Validates and sends one chat line, returning true only when a packet was sent. channel is a
     * category index, id the city target, and target the whisper name. Errors appear as a tip,
     * except a missing world item, which opens menu 25.
     */
    static boolean trySendMessage(int channel, long id, String text, String target) {
        boolean sent = false;
        long now = Clock.now();
        String error = null;
        if (text.equals("")) {
            error = Strings.translate(176, "di_提示内容为空", null);
        } else if (now - lastSendMs >= 5000L) {
            int flag = categoryFlags[channel];
            if (categoryFlags[channel] == 2) {
                // World chat requires item 9 in stock.
                if (ResourceSync.getItemCount(9L) <= 0) {
                    openMenu(25);
                    return false;
                }
            } else if (flag == 16) {
                if (GameConfig.getCountryId() < 0L) {
                    error = Strings.translate(175, "di_提示没有国家", null);
                } else if (!GameConfig.hasFlag(9)) {
                    error = Strings.translate(177, "di_提示游民发言", null);
                }
            } else if (flag == 256) {
                if (GameConfig.getGuildId() == -1L) {
                    error = Strings.translate(178, "di_提示没有军团", null);
                }
            } else if (flag == 32) {
                if (!FlagLoader.hasMaster()) {
                    error = Strings.translate(179, "di_提示没有师门", null);
                }
            } else if (flag == 64) {
                if (!FlagLoader.hasSwornBrothers()) {
                    error = Strings.translate(180, "di_提示没有结拜", null);
                }
            } else if (flag == 8 && target.equals("")) {
                error = Strings.translate(181, "di_提示没有对象", null);
            }

            // An unanswered FCM send blocks new ones whatever the channel checks decided.
            if (pendingSendMs != -1L) {
                error = Strings.translate(182, "di_提示不能发言", null);
            }

            if (error == null) {
                // The throttle clock restarts only once every check has passed.
                lastSendMs = now;
                String packet = "getSendMSGData";
                PacketBuilder.begin("getSendMSGData");
                // Packet layout: a short category flag, then byte 1 with the whisper name or byte
                // 0 with the long id, then the text. It is sent as message 4370.
                PacketBuilder.writeShort(packet, (short) flag);
                if (target != null && !target.equals("")) {
                    PacketBuilder.writeByte(packet, (byte) 1);
                    PacketBuilder.writeString(packet, target);
                } else {
                    PacketBuilder.writeByte(packet, (byte) 0);
                    PacketBuilder.writeLong(packet, id);
                }
                PacketBuilder.writeString(packet, text);
                byte[] data = PacketBuilder.toByteArray(packet);
                PacketBuilder.release(packet);
                NetSender.send((short) 4370, data);
                // Only the FCM variant marks the send as waiting for onSendResult.
                if (Platform.getVariant().equals("FCM")) {
                    pendingSendMs = Clock.now();
                }
                sent = true;
            }
        } else {
            error = Strings.translate(183, "di_提示发言频繁", null);
        }

        if (error != null) {
            Painter.showTip(error);
            Painter.setDialogClosable(false);
        }

        if (sent) {
            return true;
        }
        return false;
    }

    /**
     * Handles the server's answer to a send. Result 0 carries new messages and an optional
     * resource update, -1 means too frequent, and -2 opens the world-item notice. Every case
     * clears the FCM wait.
     */
    public static void onSendResult(String packet) {
        pendingSendMs = -1L;
        Clock.endRequest();
        byte result = PacketBuilder.readByte(packet);
        PacketBuilder.skipHeader(packet);
        if (result == 0) {
            receiveMessages(packet);
            if (PacketBuilder.readBoolean(packet)) {
                ResourceSync.readUpdate(packet);
            }
            sending = false;
            // Input is cleared only on success. With -1 and -2, inputText keeps the line so it can
            // be sent again.
            inputText = "";
            KeyInput.closeTextInput();
            // When a single-category tab is showing, jumps to the tab of the channel just used;
            // channelType values are category indices, so they name tabs directly.
            if (tabIndex < categoryFlags.length && categoryFlags[tabIndex] != 1) {
                tabIndex = channelType;
                DialogStore.select(chatLabelKey, tabIndex);
            }
            layoutCityList();
            ListWidget.setSelected(messageListKey, ListWidget.getCount(messageListKey) - 1);
            return;
        }
        if (result == -1) {
            sending = false;
            KeyInput.closeTextInput();
            ListWidget.setSelected(messageListKey, ListWidget.getCount(messageListKey) - 1);
            Painter.showTip(Strings.translate(183, "di_提示发言频繁", null));
            return;
        }
        if (result == -2) {
            sending = false;
            KeyInput.closeTextInput();
            ListWidget.setSelected(messageListKey, ListWidget.getCount(messageListKey) - 1);
            openMenu(25);
        }
    }

    public static void setReceiveStyle(int style) {
        // Ignored until the clock state is above 4. A changed style is sent to the server before
        // it is stored; an unchanged one is only stored.
        if (Clock.getState() > 4) {
            if (style != receiveStyle) {
                sendReceiveStyle(style);
            }
            receiveStyle = style;
        }
    }

    public static void sendReceiveStyle(int style) {
        // Builds a one-byte packet holding the style and sends it as message 4371.
        String packet = "reqSetMsgRecieveStyle";
        PacketBuilder.begin("reqSetMsgRecieveStyle");
        PacketBuilder.writeByte(packet, (byte) style);
        byte[] data = PacketBuilder.toByteArray(packet);
        PacketBuilder.release(packet);
        NetSender.send((short) 4371, data);
    }

    /**
     * Merges a batch of incoming messages into history in this order: parse, cap each category,
     * compact, append, wrap, split emoji markers. It then refreshes the visible list and queues
     * the ticker.
     */
    public static void receiveMessages(String packet) {
        // The arrays are created on the first batch after startup or after clearMessages.
        if (messageCategories == null) {
            messageCategories = new byte[400];
            messageLines = new String[400][][];
            messageTimes = new long[400];
            messageVipLevels = new byte[400];
            messageIds = new long[400];
            messageSenders = new String[400];
            messageFlags = new byte[400];
        }

        byte count = PacketBuilder.readByte(packet);
        // A negative count byte is treated as empty, so a batch holds at most 127 messages.
        if (count < 0) {
            count = 0;
        }
        byte[] newCategories = new byte[count];
        String[] newTexts = new String[count];
        byte[] newFlags = new byte[count];
        long[] newTimes = new long[count];
        long[] newCityIds = new long[count];
        String[] newSenders = new String[count];
        byte[] newVipLevels = new byte[count];
        for (int i = 0; i < count; i++) {
            // Wire flags are converted to category indices; an unrecognized flag maps to 0.
            newCategories[i] = (byte) channelIndex(PacketBuilder.readShort(packet));
            newTexts[i] = PacketBuilder.readString(packet);
            newFlags[i] = PacketBuilder.readByte(packet);
            newTimes[i] = PacketBuilder.readLong(packet);
            newVipLevels[i] = PacketBuilder.readByte(packet);
            newSenders[i] = PacketBuilder.readString(packet);
            // Only city messages carry the extra city id; the others leave 0.
            if (newCategories[i] == 5) {
                newCityIds[i] = PacketBuilder.readLong(packet);
            }
        }

        if (count > 0) {
            int newCount = newCategories.length;
            int[] newPerCategory = new int[categoryFlags.length];
            for (int i = 0; i < newCategories.length; i++) {
                byte category = newCategories[i];
                if (category < newPerCategory.length) {
                    newPerCategory[category]++;
                }
            }

            // 每个分类最多保留 50 条，超出的旧消息被清除
            int[] keptPerCategory = new int[categoryFlags.length];
            byte[] oldCategories = messageCategories;
            String[][][] oldLines = messageLines;
            long[] oldTimes = messageTimes;
            long[] oldIds = messageIds;
            String[] oldSenders = messageSenders;
            byte[] oldFlags = messageFlags;
            byte[] oldVipLevels = messageVipLevels;
            int removedBefore = 0;
            // Walks from the newest slot to the oldest so the newest survive. With 49 stored and 3
            // incoming in one category, 47 are kept and the 2 oldest get category 0.
            for (int i = 399; i >= 0; i--) {
                byte category = messageCategories[i];
                if (category > 0) {
                    if (newPerCategory[category] + keptPerCategory[category] < 50) {
                        keptPerCategory[category]++;
                    } else {
                        // messageCategories still aliases oldCategories at this point, so the zero
                        // also hides the slot from the compaction loop below.
                        messageCategories[i] = 0;
                        // removedBefore is later subtracted from selectedIndex to keep the large
                        // list's selection on the same message.
                        if (tabIndex > 0 || selectedIndex > i) {
                            removedBefore++;
                        }
                    }
                }
            }

            messageCategories = new byte[400];
            messageLines = new String[400][][];
            messageTimes = new long[400];
            messageIds = new long[400];
            messageSenders = new String[400];
            messageFlags = new byte[400];
            messageVipLevels = new byte[400];
            int kept = 0;
            // Copies survivors to the front in their original order, so older messages keep lower
            // slots.
            for (int i = 0; i < oldCategories.length; i++) {
                if (oldCategories[i] > 0) {
                    messageCategories[kept] = oldCategories[i];
                    messageLines[kept] = oldLines[i];
                    messageTimes[kept] = oldTimes[i];
                    messageIds[kept] = oldIds[i];
                    messageSenders[kept] = oldSenders[i];
                    messageFlags[kept] = oldFlags[i];
                    messageVipLevels[kept] = oldVipLevels[i];
                    kept++;
                }
            }

            // Finds the first empty slot after compaction. With all 400 slots occupied, the search
            // falls back to 399 and only that slot receives a message.
            int firstFree = 399;
            for (int i = 0; i < messageCategories.length; i++) {
                if (messageCategories[i] == 0) {
                    firstFree = i;
                    break;
                }
            }

            // The wrap width follows the current layout.
            int maxWidth = panelWidth - 10;
            if (compactLayout) {
                maxWidth = panelRight - barLeft - 10;
            }
            for (int i = 0; i < newCount; i++) {
                int slot = i + firstFree;
                if (slot >= messageCategories.length) {
                    break;
                }
                messageCategories[slot] = newCategories[i];
                String text = newTexts[i];
                byte flag = newFlags[i];
                messageFlags[slot] = flag;
                messageTimes[slot] = newTimes[i];
                messageIds[slot] = newCityIds[i];
                String sender = newSenders[i];
                messageSenders[slot] = sender;
                messageVipLevels[slot] = newVipLevels[i];
                int flagBits = categoryFlags[messageCategories[slot]];
                String fullText;
                // Private lines with flag 0 use the translated send-to wording naming the sender;
                // other flags use the sender's name. The VIP tag is added only for the second
                // kind.
                if (flagBits == 8) {
                    String prefix = sender + "：";
                    if (flag == 0) {
                        String targetText = Strings.translate(184, "re_发送对象", new String[][]{{"君主名", sender}});
                        prefix = targetText + ":";
                    }
                    if (messageVipLevels[slot] > 0 && messageCategories[slot] == 4 && messageFlags[slot] != 0) {
                        fullText = "[VIP " + newVipLevels[i] + "]" + prefix + text;
                    } else {
                        fullText = prefix + text;
                    }
                } else {
                    String prefix = "";
                    // City lines are prefixed with the city name in brackets, or with the
                    // unknown-city text when the lookup is empty.
                    if (flagBits == 4) {
                        String cityName = FiefNotifier.getCityName(newCityIds[i]);
                        if (cityName.equals("")) {
                            cityName = Strings.translate(185, "di_未知", null);
                        }
                        prefix = "【" + cityName + "】";
                    }
                    // Flag 0 prints the local player's name; other flags print the sender, which
                    // is skipped when empty.
                    if (flag == 0 || !sender.equals("")) {
                        prefix = prefix + (flag == 0 ? PlayerInfo.getName() : sender) + "：";
                    }
                    if (newVipLevels[i] > 0) {
                        fullText = "[VIP " + newVipLevels[i] + "]" + prefix + text;
                    } else {
                        fullText = prefix + text;
                    }
                }

                // 首行需留出分类标签的宽度
                String[] firstSplit = StringSplitter.split(fullText,
                    maxWidth - TextMetrics.stringWidth(categoryTagTexts[1]) - 15, 0);
                String[] lines;
                // With maxWidth 780 and a 40-pixel tag, the first line gets 725 pixels and the
                // rest 765.
                if (firstSplit.length == 1) {
                    lines = firstSplit;
                } else {
                    // The remainder is taken from the character after the first piece and split
                    // again at the wider width.
                    String rest = fullText.substring(firstSplit[0].length(), fullText.length());
                    String[] restSplit = StringSplitter.split(rest, maxWidth - 15, 0);
                    lines = new String[restSplit.length + 1];
                    lines[0] = firstSplit[0];
                    for (int k = 1; k < lines.length; k++) {
                        lines[k] = restSplit[k - 1];
                    }
                }

                messageLines[slot] = new String[lines.length][];
                for (int line = 0; line < lines.length; line++) {
                    String lineText = lines[line];
                    // Segment capacity is at least 20, or the line length plus 2.
                    String[] segments = new String[Math.max(20, lineText.length() + 2)];
                    int segmentCount = 0;
                    int start = 0;
                    boolean done = false;
                    // 按表情标记 "f//" 加三位编号切分
                    while (!done) {
                        int emojiIndex = lineText.indexOf("f//", start);
                        // A prefix too close to the end to hold its three characters is left in
                        // the plain text.
                        if (emojiIndex >= 0 && emojiIndex + "f//".length() + 3 > lineText.length()) {
                            emojiIndex = -1;
                        }
                        // The final segment is stored at segments[segmentCount] without
                        // incrementing, which is why segmentCount + 1 entries are copied.
                        if (emojiIndex < 0) {
                            done = true;
                            segments[segmentCount] = lineText.substring(start);
                            continue;
                        }
                        if (emojiIndex > 0) {
                            segments[segmentCount++] = lineText.substring(start, emojiIndex);
                        }
                        // For example, "hi f//012 yo" becomes "hi ", "f//012" and " yo".
                        segments[segmentCount++] = lineText.substring(emojiIndex, emojiIndex + "f//".length() + 3);
                        // A marker that ends the line is followed by an empty final segment, so
                        // the copy rule still holds.
                        if ((start = emojiIndex + "f//".length() + 3) >= lineText.length()) {
                            segments[segmentCount] = "";
                            break;
                        }
                    }
                    messageLines[slot][line] = new String[segmentCount + 1];
                    for (int k = 0; k < segmentCount + 1; k++) {
                        messageLines[slot][line][k] = segments[k];
                    }
                }
            }

            // In the panel layouts the view stays steady unless the selection was already on the
            // newest item.
            if (!compactLayout) {
                short[] bounds = ListWidget.getBounds(messageListKey);
                if (bounds != null) {
                    // Measured before the rebuild: whether the selection is the last item, and how
                    // far the selected item sits below the top of the view.
                    boolean atBottom = selectedIndex == ListWidget.getCount(messageListKey) - 1;
                    int selectedOffset = ListWidget.getItemOffset(messageListKey, selectedIndex) - bounds[4];
                    layoutCityList();
                    // At the bottom, the view follows new messages only if one belongs to the tab
                    // shown or the all tab is shown.
                    if (atBottom) {
                        for (int k = 0; k < newCategories.length; k++) {
                            if (newCategories[k] == tabIndex
                                || tabIndex < categoryFlags.length && categoryFlags[tabIndex] == 1) {
                                ListWidget.setSelected(messageListKey, ListWidget.getCount(messageListKey) - 1);
                                break;
                            }
                        }
                    } else {
                        // Otherwise the selection shifts back by removedBefore, and the scroll
                        // keeps it at the same screen position. If it sat 100 pixels down and now
                        // starts at 400, the scroll offset becomes 300.
                        int index = selectedIndex - removedBefore;
                        if (index < 0) {
                            index = 0;
                        }
                        int offset = ListWidget.getItemOffset(messageListKey, index) - selectedOffset;
                        if (offset < 0) {
                            offset = 0;
                        }
                        ListWidget.setSelected(messageListKey, index);
                        ListWidget.setScrollOffset(messageListKey, offset);
                    }
                } else {
                    layoutCityList();
                    ListWidget.setSelected(messageListKey, ListWidget.getCount(messageListKey) - 1);
                }
            } else {
                // The compact layout rebuilds its own list and selects the newest item.
                selectTab(tabIndex);
            }

            // Starts a new ticker or extends the running one. A total above 400 is cut to 399.
            if (scrollPos < 0) {
                scrollPos = 0;
                pendingCount = count;
            } else {
                pendingCount += count;
            }
            if (pendingCount > messageLines.length) {
                pendingCount = messageLines.length - 1;
            }
        }

        // The ticker runs only in the small window while Clock.getState() is 6, 13 or 14;
        // otherwise it is cancelled.
        if (mode != 0 || Clock.getState() != 6 && Clock.getState() != 13 && Clock.getState() != 14) {
            pendingCount = 0;
            scrollPos = -1;
        }
    }

    /**
     * Maps a wire flag to its category index by linear search; for example, 256 gives 3, and
     * unknown flags give 0.
     */
    static int channelIndex(int flag) {
        for (int i = 0; i < categoryFlags.length; i++) {
            if (categoryFlags[i] == flag) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Lays out the compact bottom bar. Layout 1 gives 7 list rows, 2 or -1 give 12, 3 gives the
     * screen height minus 250, and any other value keeps the previous height. It then sets the
     * arrow and send regions, the tab strip, five buttons and the list.
     */
    private static void buildInputBar(int layout) {
        barLeft = (short) Font2.spriteWidth(7802, 0);
        if (layout == 1) {
            // With smallRowHeight 14 and rowGap 2, seven rows are 112 pixels, plus the two strip
            // heights and 12.
            bottomBarHeight = (short) ((smallRowHeight + rowGap) * 7 + Painter.styleHeight(41)
                + Painter.styleHeight(40) + 12);
        } else if (layout != 2 && layout != -1) {
            if (layout == 3) {
                bottomBarHeight = (short) (Screen.height - 250);
            }
        } else {
            bottomBarHeight = (short) ((smallRowHeight + rowGap) * 12 + Painter.styleHeight(41)
                + Painter.styleHeight(40) + 12);
        }

        // The bar is anchored to the bottom of the screen.
        barTop = (short) (Screen.height - bottomBarHeight);
        int barWidth = 264 + 2 * Font2.spriteWidth(7792, 0);
        // panelRight adds the left arrow column, 264 plus two side sprites, and the right sprite.
        panelRight = (short) (barLeft + barWidth + Font2.spriteWidth(7793, 0));
        sendBounds = new short[]{
            (short) (panelRight - Font2.spriteWidth(frameId, 0)), barTop, (short) Font2.spriteWidth(frameId, 0),
            (short) Font2.spriteHeight(frameId, 0)
        };
        leftArrowBounds = new short[]{0, barTop, barLeft, (short) Font2.spriteHeight(7789, 0)};
        rightArrowBounds = new short[]{0, (short) (barTop + (bottomBarHeight - Painter.styleHeight(40)
            - Painter.styleHeight(41) - Font2.spriteHeight(7789, 0))), barLeft, (short) Font2.spriteHeight(7789, 0)
        };
        // Tab icons are added only when the strip is newly created.
        if (DialogStore.createStyled(componentKey, new short[]{barLeft,
            (short) (Screen.height - Painter.styleHeight(40) - Painter.styleHeight(41)), (short) barWidth, 20}, 1)) {
            for (int i = 0; i < tabIconIds.length; i++) {
                DialogStore.addTab(componentKey, tabIconIds[i], null);
            }
        }

        ButtonBar.reset(componentKey, false);
        // The five buttons follow the tab keys: +0 channel menu, +1 text field, +2 send, +3 height
        // toggle, +4 jump to newest. updateChat and drawChat identify them by these keys.
        Widgets.createButton(componentKey + tabIconIds.length, 38, -1, -1, "", 60);
        Widgets.createButton(componentKey + (tabIconIds.length + 1), 41, -1, -1, "", panelRight - 120 - 4);
        Widgets.createButton(componentKey + (tabIconIds.length + 2), 38, sendIconIds[0], sendIconIds[1], "", 60);
        Widgets.createButton(componentKey + (tabIconIds.length + 3), 40, -1, -1, "", Font2.spriteWidth(7793, 0));
        Widgets.createButton(componentKey + (tabIconIds.length + 4), 40, -1, -1, "", Font2.spriteWidth(7791, 0));
        // Buttons are positioned only when the bar reports none yet.
        if (ButtonBar.getButtonCount(componentKey) == 0) {
            ButtonBar.addButtonAt(componentKey, componentKey + tabIconIds.length, 2,
                barTop + bottomBarHeight + (-Painter.styleHeight(41) - Painter.styleHeight(38)) / 2);
            ButtonBar.addButtonAt(componentKey, componentKey + (tabIconIds.length + 1), 62,
                barTop + bottomBarHeight - Painter.styleHeight(41));
            ButtonBar.addButtonAt(componentKey, componentKey + (tabIconIds.length + 2), panelRight - 60 - 2,
                barTop + bottomBarHeight + (-Painter.styleHeight(41) - Painter.styleHeight(38)) / 2);
            ButtonBar.addButtonAt(componentKey, componentKey + (tabIconIds.length + 3),
                panelRight - Font2.spriteWidth(7793, 0) - 2,
                barTop + bottomBarHeight - Painter.styleHeight(40) - Painter.styleHeight(41));
            ButtonBar.addButtonAt(componentKey, componentKey + (tabIconIds.length + 4), 0,
                barTop + bottomBarHeight - Painter.styleHeight(40) - Painter.styleHeight(41));
        }

        selectTab(tabIndex);
        // Focus starts on the buttons. Setting lastTabIndex to -1 makes the strip's current
        // selection count as a change.
        scrollMode = 1;
        lastTabIndex = -1;
    }

    /**
     * Rebuilds the compact list for a category index, where 0 shows everything, and selects the
     * newest item. The list starts 9 pixels plus three preview rows below barTop and ends above
     * the two strips.
     */
    private static void selectTab(int tab) {
        tabIndex = (byte) tab;
        short left = barLeft;
        int top = barTop + 9 + (smallRowHeight + rowGap) * 3;
        int width = panelRight - left;
        int height = bottomBarHeight - Painter.styleHeight(40) - Painter.styleHeight(41)
            - (smallRowHeight + rowGap) * 3 - 12;
        short[] bounds = {left, (short) top, (short) width, (short) height};
        ListWidget.clear(componentKey);
        ListWidget.setBounds(componentKey, bounds);
        // The scrollbar runs in the left column between the up and down arrows.
        ListWidget.setScrollBarBounds(componentKey, new short[]{0, (short) (barTop + leftArrowBounds[3]),
            (short) (rightArrowBounds[1] - (barTop + leftArrowBounds[3])), 3});
        if (messageLines != null) {
            for (int i = 0; i < 400; i++) {
                String[][] lines = messageLines[i];
                if (lines != null && (messageCategories[i] == tabIndex || tabIndex == 0)) {
                    ListWidget.addItem(componentKey, (smallRowHeight + rowGap) * lines.length);
                }
            }
            ListWidget.setSelected(componentKey, ListWidget.getCount(componentKey) - 1);
        }
    }

    /**
     * Picks up to two recent lines for the compact bar's preview, at most once every 300000 ms.
     */
    private static void refreshRecentLines() {
        if (messageCategories != null && Clock.now() - lastRefreshMs >= 300000L) {
            lastRefreshMs = Clock.now();
            recentLines = new String[2][][];
            tabKinds = new int[2];
            int found = 0;
            // pendingLines entries map by position to categories 4, 7, 6 and 3 and are used first;
            // the buffer is then dropped.
            if (pendingLines != null) {
                for (int i = 0; i < pendingLines.length; i++) {
                    if (pendingLines[i] != null) {
                        recentLines[found] = pendingLines[i];
                        int[] kinds = {4, 7, 6, 3};
                        tabKinds[found] = kinds[i];
                        found++;
                    }
                    if (found >= 2) {
                        break;
                    }
                }
            }

            pendingLines = null;
            if (found < 2) {
                // Then scans history newest-first: private, sworn, master and legion messages
                // qualify, but not the same category as the previous pick. Newest legion, legion,
                // private yields legion then private.
                for (int i = messageCategories.length - 1; i >= 0; i--) {
                    if (messageLines[i] != null) {
                        int flagBits = categoryFlags[messageCategories[i]];
                        if (flagBits == 8 && (found < 1 || found >= 1 && tabKinds[found - 1] != 4)) {
                            recentLines[found] = messageLines[i];
                            tabKinds[found] = 4;
                            found++;
                        } else if (flagBits == 64 && (found < 1 || found >= 1 && tabKinds[found - 1] != 7)) {
                            recentLines[found] = messageLines[i];
                            tabKinds[found] = 7;
                            found++;
                        } else if (flagBits == 32 && (found < 1 || found >= 1 && tabKinds[found - 1] != 6)) {
                            recentLines[found] = messageLines[i];
                            tabKinds[found] = 6;
                            found++;
                        } else if (flagBits == 256 && (found < 1 || found >= 1 && tabKinds[found - 1] != 3)) {
                            recentLines[found] = messageLines[i];
                            tabKinds[found] = 3;
                            found++;
                        }
                        if (found >= 2) {
                            return;
                        }
                    }
                }
            }
        }
    }

    /** Per-frame chat service (GameStateMachine, as ChatManager): the recent-lines preview, refreshed at most every 5 minutes. */
    static void update() {
        refreshRecentLines();
    }

    /** Module reset (GameState.reset, BattleManager.reset): back to the closed small window. */
    public static void reset() {
        // History and lastTab survive; clearMessages is the separate call that drops messages.
        resetPanel();
    }

    /** The battle screen's name for updateChat: 0 when the chat took no input this frame. */
    public static int getFocusState() {
        return updateChat();
    }

    /** The battle screen's name for chatStatus. */
    public static int getDisplayState() {
        return chatStatus();
    }

    /** The battle screen's name for drawChat. */
    public static void draw() {
        drawChat();
    }

    /**
     * Switches back to the panel layouts with the collapsed box; the FCM variant preloads the
     * image shown while a send waits.
     */
    public static void exitCompact() {
        compactLayout = false;
        state = 0;
        layoutInputBox(1);
        if (Platform.getVariant().equals("FCM")) {
            TextMetrics.loadImage("chatSending.png");
        }
    }

    /**
     * Handles one frame of input. Returns 1 when a dialog, menu or the large panel took input, the
     * pointer-inside flag for the compact bar, and 0 otherwise.
     */
    public static int updateChat() {
        if (compactLayout) {
            // An open dialog takes all input; a result of 0 or more closes it.
            if (Painter.isDialogShowing()) {
                if (Painter.getDialogResult() >= 0) {
                    Painter.setDialogState(false);
                }
                inputFocused = true;
                return 1;
            }

            if (subMode == 0) {
                inputFocused = false;
                // A send unanswered for 15 seconds is abandoned with a failure message.
                if (sending) {
                    if (Clock.now() - sendStartMs > 15000L) {
                        sending = false;
                        Painter.showMessage("信息发送失败,请检查您的网络", 1);
                    }
                } else {
                    // Editor text replaces inputText only when non-empty, so an emptied editor
                    // keeps the last line until onSendResult clears it.
                    String text = KeyInput.getText(inputKey);
                    if (text != null && !text.equals("")) {
                        inputText = text;
                    }
                }

                int pointerX = KeyInput.getPointerX();
                int pointerY = KeyInput.getPointerY();
                int inside = 0;
                // A pointer over the bar (x 0..panelRight, y from barTop to its bottom) sets focus
                // and the return value.
                if (pointerX >= 0 && pointerX <= panelRight && pointerY >= barTop
                    && pointerY <= barTop + bottomBarHeight) {
                    inside = 1;
                    inputFocused = true;
                }

                if (pointerX > 0) {
                    TextMetrics.invalidate(0, 0, 0, 0);
                }

                int confirm = 0;
                int command = Painter.getCommand();
                // A pending Painter command other than 0 skips direct touch handling; a command of
                // 2 still confirms below.
                if (command == 0) {
                    if (KeyInput.isKeyPressed(65536)) {
                        if (!sending && trySendMessage(channelType, targetId, inputText, whisperTarget)) {
                            sending = true;
                            sendStartMs = sendBlinkMs = Clock.now();
                            blinkFrame = 1;
                        }
                    } else if (!KeyInput.isTouched(1, sendBounds[0], sendBounds[1], sendBounds[2] << 1, sendBounds[3])) {
                        // The arrows move the selection one item up or down.
                        if (KeyInput.isTouched(1, leftArrowBounds[0], leftArrowBounds[1], leftArrowBounds[2] << 1,
                            leftArrowBounds[3])) {
                            int selected = ListWidget.getSelected(componentKey);
                            ListWidget.setSelected(componentKey, selected - 1);
                            KeyInput.clearKeys();
                        } else if (KeyInput.isTouched(1, rightArrowBounds[0], rightArrowBounds[1], rightArrowBounds[2],
                            rightArrowBounds[3])) {
                            int selected = ListWidget.getSelected(componentKey);
                            ListWidget.setSelected(componentKey, selected + 1);
                            KeyInput.clearKeys();
                        } else {
                            // Touching the text field, with a hit area twice its height, opens the
                            // editor and ends the frame.
                            if (KeyInput.isTouched(1,
                                ButtonBar.buttonX(componentKey, componentKey + (tabIconIds.length + 1)),
                                ButtonBar.buttonY(componentKey, componentKey + (tabIconIds.length + 1)),
                                Widgets.getWidth(componentKey + (tabIconIds.length + 1)),
                                2 * Widgets.getHeight(componentKey + (tabIconIds.length + 1)))) {
                                KeyInput.openTextInput(0, inputKey, Strings.translate(157, "di_标题聊天", null),
                                    inputText == null ? "" : inputText, 0, 0, 100, 0, false);
                                KeyInput.clearKeys();
                                inputOpen = true;
                                return inside;
                            }

                            DialogStore.handleInput(componentKey, 2);
                            int selectedTab = DialogStore.getSelected(componentKey);
                            // Reacts only to a real change in the tab strip; -1 means nothing is
                            // selected.
                            if (lastTabIndex != selectedTab && selectedTab != -1) {
                                lastTabIndex = (byte) selectedTab;
                                if (selectedTab < tabIconIds.length) {
                                    tabIndex = (byte) selectedTab;
                                    // A channel tab also switches the send channel, drops the
                                    // whisper target and sets inputOpen. The all, private and
                                    // system tabs only filter.
                                    if (selectedTab != 0) {
                                        if (categoryFlags[tabIndex] == 2) {
                                            whisperTarget = "";
                                            channelType = 1;
                                            inputOpen = true;
                                        } else if (categoryFlags[tabIndex] == 4) {
                                            whisperTarget = "";
                                            // A city tab without a target takes the first default
                                            // city.
                                            if (targetId == -1L) {
                                                targetId = FiefNotifier.getDefaultCityIds()[0];
                                            }
                                            channelType = 5;
                                            inputOpen = true;
                                        } else if (categoryFlags[tabIndex] == 16) {
                                            channelType = 2;
                                            whisperTarget = "";
                                            inputOpen = true;
                                        } else if (categoryFlags[tabIndex] == 32) {
                                            whisperTarget = "";
                                            channelType = 6;
                                            inputOpen = true;
                                        } else if (categoryFlags[tabIndex] == 64) {
                                            whisperTarget = "";
                                            channelType = 7;
                                            inputOpen = true;
                                        } else if (categoryFlags[tabIndex] == 256) {
                                            channelType = 3;
                                            whisperTarget = "";
                                            inputOpen = true;
                                        }
                                    }
                                    selectTab(tabIndex);
                                }
                            }

                            // List codes of -100 or less move focus to the list and end the frame;
                            // 10000 or more confirms the touched item.
                            int listResult = ListWidget.handleInput(componentKey, 2);
                            if (listResult <= -100) {
                                scrollMode = 0;
                                KeyInput.clearKeys();
                                inputFocused = true;
                                return 1;
                            }
                            if (listResult >= 10000) {
                                scrollMode = 0;
                                confirm = 1;
                                KeyInput.clearKeys();
                            }

                            // In the button row, a result ending in 2 confirms and one ending in 1
                            // moves focus to the buttons.
                            String action = ButtonBar.handleInput(componentKey, 2);
                            if (action.endsWith("2")) {
                                confirm = 1;
                                KeyInput.clearKeys();
                            } else if (action.endsWith("1")) {
                                scrollMode = 1;
                                KeyInput.clearKeys();
                                inputFocused = true;
                                return 1;
                            }
                        }
                    }
                }

                // On confirm, list focus opens the profile of the selected message's sender, which
                // drawChat recorded. Button focus runs the selected button.
                if (command == 2 || confirm != 0) {
                    if (scrollMode == 0) {
                        if (!selectedSender.equals("")) {
                            FiefService.requestPlayerInfo(0L, selectedSender);
                            Painter.showWaiting(Strings.translate(158, "di_提示玩家信息", null));
                            Painter.setDialogClosable(false);
                            FiefService.setPage(0);
                            openMenu(23);
                            KeyInput.clearKeys();
                        }
                    } else if (scrollMode == 1) {
                        byte selectedButton = ButtonBar.getSelected(componentKey);
                        String buttonKey = ButtonBar.getButtonKey(componentKey, selectedButton);
                        if (buttonKey.equals(componentKey + tabIconIds.length)) {
                            openMenu(0);
                            KeyInput.clearKeys();
                        } else if (buttonKey.equals(componentKey + (tabIconIds.length + 1))) {
                            KeyInput.openTextInput(0, inputKey, Strings.translate(157, "di_标题聊天", null),
                                inputText == null ? "" : inputText, 0, 0, 100, 0, false);
                            KeyInput.clearKeys();
                            inputOpen = true;
                        } else if (buttonKey.equals(componentKey + (tabIconIds.length + 2))) { ///发送
                            if (!sending && trySendMessage(channelType, targetId, inputText, whisperTarget)) {
                                sending = true;
                                sendStartMs = sendBlinkMs = Clock.now();
                                blinkFrame = 1;
                            }
                        } else if (buttonKey.equals(componentKey + (tabIconIds.length + 3))) { ///切换窗口高度
                            // The height toggle advances the cursor and maps it to a layout.
                            // Starting from 2, the values passed are 3, -2, -1, 2 and then repeat,
                            // because 3 becomes -3 and -1 becomes 1 after use.
                            int layout = ArrayUtil.mapValue(++receiveModeCursor);
                            if (receiveModeCursor == 3 || receiveModeCursor == -1) {
                                receiveModeCursor = (byte) (-receiveModeCursor);
                            }
                            buildInputBar(layout);
                        } else if (buttonKey.equals(componentKey + (tabIconIds.length + 4))) {
                            int itemCount = ListWidget.getCount(componentKey);
                            ListWidget.setSelected(componentKey, itemCount - 1);
                            KeyInput.clearKeys();
                        }
                    }
                    inputFocused = true;
                }

                refreshRecentLines();
                return inside;
            }
            // With a menu open in the compact bar, subMode returns to 0 once the handler reports
            // it closed.
            if (subMode == 1) {
                if (handleMenuInput() == 0) {
                    subMode = 0;
                }
                inputFocused = true;
                return 1;
            }
            return 0;
        }

        // In the panel layouts an open dialog also takes all input.
        if (Painter.isDialogShowing()) {
            if (Painter.getDialogResult() >= 0) {
                Painter.setDialogState(false);
            }
            return 1;
        }
        if (state == 0) {
            // In the collapsed box, a touch on it or key 16384 opens the large panel, but only
            // once panelReady shows that history exists.
            if (mode == 0) {
                int x = listX;
                int y = listY;
                if (Platform.getChannelId().equals("005")) {
                    int barHeight = Painter.styleHeight(14);
                    x = Screen.width - listWidth - 2;
                    y = Screen.height - (barHeight + 8) - listHeight;
                }
                if (panelReady && (KeyInput.isTouched(1, x, y, listWidth, listHeight) || KeyInput.isKeyPressed(16384))) {
                    openChatPanel(0);
                    KeyInput.clearKeys();
                }
            } else if (mode == 1) {
                int previousTab = tabIndex;
                int close = 0;
                int closeRequest = -1;
                if (sending) {
                    if (Clock.now() - sendStartMs > 15000L) {
                        sending = false;
                        Painter.showTip("信息发送失败,请检查网络");
                    }
                } else {
                    String text = KeyInput.getText(inputKey);
                    if (!text.equals("")) {
                        inputText = text;
                    }
                }

                int iconWidth = Font2.spriteWidth(1936, 0);
                // A touch on the channel icon at the left of the input box opens the channel menu.
                if (KeyInput.isTouched(1, inputBounds[0], inputBounds[1] - 5, iconWidth, inputBounds[3] + 10)) {
                    openMenu(0);
                    KeyInput.clearKeys();
                } else if (!sending && !KeyInput.isTouched(8, inputBounds[0] + iconWidth, inputBounds[1] - 5,
                    inputBounds[2] - iconWidth, inputBounds[3] + 10)
                    && (KeyInput.isTouched(1, inputBounds[0] + iconWidth, inputBounds[1] - 5,
                    inputBounds[2] - iconWidth, inputBounds[3] + 10) || KeyInput.isKeyPressed(32768))) {
                    // A text-area touch or key 32768, without a type-8 touch over the same area,
                    // gives the input box focus, opens the editor and returns 0.
                    scrollLocked = 1;
                    KeyInput.openTextInput(0, inputKey, Strings.translate(157, "di_标题聊天", null),
                        inputText == null ? "" : inputText, 0, 0, 100, 0, false);
                    KeyInput.clearKeys();
                    return 0;
                }

                // The bottom-left icon or key 131072 opens the channel menu and the bottom-right
                // icon sends. Key 262144 closes on Android and sends elsewhere.
                if (!KeyInput.isTouched(1, iconBounds[0], iconBounds[1], iconBounds[2], iconBounds[3])
                    && !KeyInput.isKeyPressed(131072)) {
                    if (KeyInput.isTouched(1, iconBounds[4], iconBounds[1], iconBounds[2], iconBounds[3])) { /// 发送按钮
                        if (!sending && trySendMessage(channelType, targetId, inputText, whisperTarget)) {
                            sending = true;
                            sendStartMs = sendBlinkMs = Clock.now();
                            blinkFrame = 1;
                        }
                    } else if (KeyInput.isKeyPressed(262144)) {
                        if (Platform.getPlatformName().equals("android")) {
                            closeRequest = 1;
                            KeyInput.clearKeys();
                        } else {
                            if (!sending && trySendMessage(channelType, targetId, inputText, whisperTarget)) {
                                sending = true;
                                sendStartMs = sendBlinkMs = Clock.now();
                                blinkFrame = 1;
                            }
                        }
                    }
                } else {
                    openMenu(0);
                    KeyInput.clearKeys();
                }

                int tabCount = tabLabels.length;
                // Moving right past the last tab reaches pseudo-tab 9, which focuses the close
                // icon. From there key 4 goes back and key 65536 requests closing.
                if (tabIndex == tabCount - 1 && KeyInput.isKeyPressed(8)) {
                    tabIndex++;
                } else if (tabIndex == tabCount) {
                    if (KeyInput.isKeyPressed(4)) {
                        tabIndex--;
                        KeyInput.clearKeys();
                    } else if (KeyInput.isKeyPressed(65536)) {
                        closeRequest = 1;
                    }
                }

                if (KeyInput.isTouched(1, panelX + panelWidth - cornerIconW, panelY + Painter.styleHeight(9) - cornerIconH,
                    cornerIconW, cornerIconH)) {
                    closeRequest = 1;
                    KeyInput.clearKeys();
                }

                // closeRequest starts at -1, so key 16384 alone also closes, while a value of 1
                // closes unconditionally.
                if (closeRequest != 0 && (closeRequest == 1 || KeyInput.isKeyPressed(16384))) {
                    close = 1;
                    KeyInput.clearKeys();
                }

                int oldTab = DialogStore.getSelected(chatLabelKey);
                DialogStore.handleInput(chatLabelKey, 3);
                int newTab;
                lastTab = newTab = DialogStore.getSelected(chatLabelKey);
                // A tab change selects the matching send channel (the all, private and system tabs
                // leave it unchanged) and drops any whisper target.
                if (oldTab != newTab) {
                    tabIndex = newTab;
                    if (categoryFlags[tabIndex] == 2) {
                        channelType = 1;
                    } else if (categoryFlags[tabIndex] == 4) {
                        whisperTarget = "";
                        if (targetId == -1L) {
                            targetId = FiefNotifier.getDefaultCityIds()[0];
                        }
                        channelType = 5;
                    } else if (categoryFlags[tabIndex] == 16) {
                        channelType = 2;
                    } else if (categoryFlags[tabIndex] == 32) {
                        channelType = 6;
                    } else if (categoryFlags[tabIndex] == 64) {
                        channelType = 7;
                    } else if (categoryFlags[tabIndex] == 256) {
                        channelType = 3;
                    }
                    whisperTarget = "";
                }

                // Closing comes first. A real tab change rebuilds the list at the newest item;
                // otherwise list navigation runs.
                if (close != 0) {
                    resetPanel();
                } else if (tabIndex < tabCount && previousTab != tabIndex) {
                    layoutCityList();
                    selectedIndex = ListWidget.getCount(messageListKey) - 1;
                    ListWidget.setSelected(messageListKey, selectedIndex);
                } else if (scrollLocked == 0) {
                    // With list focus, stepping down from the last item, or past it, moves focus
                    // to the input box.
                    if (selectedIndex == ListWidget.getCount(messageListKey) - 1 && KeyInput.isKeyPressed(2)) {
                        scrollLocked = 1;
                        KeyInput.clearKeys();
                    } else if ((selectedIndex = ListWidget.handleInput(messageListKey, 3))
                        == ListWidget.getCount(messageListKey)) {
                        scrollLocked = 1;
                        KeyInput.clearKeys();
                    } else if (selectedIndex >= 10000) {
                        selectedIndex -= 10000;
                        if (!selectedSender.equals("")) {
                            FiefService.requestPlayerInfo(0L, selectedSender);
                            Painter.showWaiting(Strings.translate(158, "di_提示玩家信息", null));
                            Painter.setDialogClosable(false);
                            FiefService.setPage(0);
                            openMenu(23);
                            KeyInput.clearKeys();
                        }
                    } else if (selectedIndex <= -100) {
                        selectedIndex = -selectedIndex - 100;
                    }
                } else {
                    // With input focus the list still answers touches, and a touch on an item
                    // gives focus back to the list.
                    if ((selectedIndex = ListWidget.handleInput(messageListKey, 2)) >= 10000) {
                        selectedIndex -= 10000;
                    } else if (selectedIndex <= -100) {
                        selectedIndex = -selectedIndex - 100;
                        scrollLocked = 0;
                    }
                    // Key 1 returns focus to the list at the newest item; key 65536 reopens the
                    // editor.
                    if (KeyInput.isKeyPressed(1)) {
                        scrollLocked = 0;
                        selectedIndex = ListWidget.getCount(messageListKey) - 1;
                        KeyInput.clearKeys();
                    } else if (KeyInput.isKeyPressed(65536)) {
                        KeyInput.openTextInput(0, inputKey, Strings.translate(157, "di_标题聊天", null),
                            inputText == null ? "" : inputText, 0, 0, 100, 0, false);
                        KeyInput.clearKeys();
                    }
                }
                return 1;
            }
            return 0;
        }
        // The return value is ignored here, so the panel leaves menu state only where
        // handleMenuInput or resetPanel sets state to 0.
        if (state == 1) {
            handleMenuInput();
            return 1;
        }
        return 0;
    }

    /**
     * Draws the chat for the current layout. In the panel layouts a menu is drawn over the list,
     * and any open dialog goes on top of everything.
     */
    public static void drawChat() {
        if (compactLayout) {
            // Builds the bar on first draw, or when its widgets are missing, using the layout
            // mapped from the current cursor.
            if (!ButtonBar.exists(componentKey) || ListWidget.getBounds(componentKey) == null) {
                buildInputBar(ArrayUtil.mapValue(receiveModeCursor));
            }

            int[] clip = TextMetrics.getClip();
            TextMetrics.setClip(0, barTop, panelRight, bottomBarHeight);
            Painter.drawFrame(22, barLeft, barTop, panelRight - barLeft, bottomBarHeight - Painter.styleHeight(41));
            short[] bounds = ListWidget.getBounds(componentKey);
            if (bounds != null) {
                int scrollHeight = bottomBarHeight - Painter.styleHeight(40) - Painter.styleHeight(41);
                // The scrollbar length comes from content height minus view height (bounds[5] -
                // bounds[3]), and its position from bounds[4].
                Painter.drawScrollBar(0, barTop, scrollHeight, bounds[5] - bounds[3], bounds[4], 3);
                if (recentLines != null) {
                    // Each preview draws the first line of one pick: its tag, then its text with
                    // emoji markers removed, clipped to the width left after the tag.
                    int y = barTop + 3 + TextMetrics.fontHeight() / 2;
                    int shown = 0;
                    for (int i = 0; i < recentLines.length; i++) {
                        String[][] lines = recentLines[i];
                        if (lines != null) {
                            shown++;
                            TextMetrics.setColor(49407);
                            TextMetrics.drawString(categoryTagTexts[tabKinds[i]], bounds[0] + 2 + 5, y, 0);
                            String[] segments = lines[0];
                            int textX = bounds[0] + 2 + 5 + TextMetrics.stringWidth(categoryTagTexts[1]);
                            String plain = "";
                            for (int k = 0; k < segments.length; k++) {
                                if (!segments[k].startsWith("f//")) {
                                    plain = plain + segments[k];
                                }
                            }
                            Painter.drawTextClipped(plain, textX, y,
                                bounds[2] - (7 + TextMetrics.stringWidth(categoryTagTexts[1] + "aa")),
                                categoryColors[tabKinds[i]]);
                            y += smallRowHeight + rowGap;
                        }
                    }

                    // With no preview picks, a system-tag welcome line with the player's name is
                    // drawn instead.
                    if (shown == 0) {
                        TextMetrics.setColor(49407);
                        TextMetrics.drawString(categoryTagTexts[8], bounds[0] + 2 + 5, y, 0);
                        int textX = bounds[0] + 2 + 5 + TextMetrics.stringWidth(categoryTagTexts[1]);
                        Painter.drawTextClipped(
                            PlayerInfo.getName() + Strings.translate(186, "di_欢迎玩家", null),
                            textX,
                            y,
                            bounds[2] - (7 + TextMetrics.stringWidth(categoryTagTexts[1] + "aa")),
                            categoryColors[categoryColors.length - 1]
                        );
                    }
                }

                Painter.drawStrip(barLeft, bounds[1] - 6, 10, bounds[2], false);
                TextMetrics.setClip(bounds[0], bounds[1], bounds[2], bounds[3] + 3);
                int item = 0;
                int selected = ListWidget.getSelected(componentKey);
                if (messageLines != null) {
                    for (int i = 0; i < 400; i++) {
                        String[][] lines = messageLines[i];
                        // Uses the same filter as selectTab, so item numbers match the compact
                        // list.
                        if (lines != null && (tabIndex == messageCategories[i] || tabIndex == 0)) {
                            int itemOffset = ListWidget.getItemOffset(componentKey, item);
                            int itemY = bounds[1] + itemOffset - bounds[4];
                            int itemHeight = ListWidget.getItemHeight(componentKey, item);
                            for (int line = 0; line < lines.length; line++) {
                                int offset = itemOffset + (smallRowHeight + rowGap) * line - bounds[4];
                                if (offset <= bounds[3] && offset + smallRowHeight >= 0) {
                                    int y = offset + bounds[1];
                                    if (line == 0) {
                                        TextMetrics.setColor(49407);
                                        TextMetrics.drawString(categoryTagTexts[messageCategories[i]], bounds[0] + 2 + 5,
                                            y, 0);
                                    }
                                    TextMetrics.setColor(categoryColors[messageCategories[i]]);
                                    drawRichText(lines[line],
                                        bounds[0] + 2 + 5 + (line == 0 ? TextMetrics.stringWidth(categoryTagTexts[1]) : 0),
                                        y);
                                }
                            }

                            if (item == selected) {
                                selectedSender = messageSenders[i];
                                // The sender is recorded either way, but the frame is drawn only
                                // when the whole item fits in the view.
                                if (itemOffset - bounds[4] >= 0 && itemOffset - bounds[4] + itemHeight <= bounds[3]) {
                                    Painter.drawFrame(3, bounds[0], itemY - 5, bounds[2], itemHeight + 10);
                                }
                            }
                            item++;
                        }
                    }
                }

                TextMetrics.setClip(clip[0], clip[1], clip[2], clip[3]);
                DialogStore.drawTabs(componentKey);
                Painter.drawStrip(0, Screen.height - Painter.styleHeight(41), 41, panelRight, false);
                ButtonBar.drawButton(componentKey, componentKey + tabIconIds.length, subMode == 1, false);
                // Pressed sprites are used while the channel menu is open.
                int pressed = subMode == 1 ? 1 : 0;
                int tabIconWidth = Font2.spriteWidth(tabIconIds[channelType][pressed], 0);
                int micWidth = Font2.spriteWidth(micIconIds[0], 0);

                // 频道文字
                Font2.drawSprite(
                    tabTextIds[channelType],
                    ButtonBar.buttonX(componentKey, componentKey + tabIconIds.length) + (60 - tabIconWidth - micWidth) / 2,
                    ButtonBar.buttonY(componentKey, componentKey + tabIconIds.length)
                        + (Painter.styleHeight(36) - Font2.spriteHeight(tabTextIds[channelType], 0)) / 2, 0
                );

                // 麦图片，5为右侧空白
                Font2.drawSprite(
                    micIconIds[0],
                    ButtonBar.buttonX(componentKey, componentKey + tabIconIds.length) + 60 - micWidth - 5,
                    ButtonBar.buttonY(componentKey, componentKey + tabIconIds.length)
                        + (Painter.styleHeight(36) - Font2.spriteHeight(micIconIds[0], 0)) / 2,
                    pressed == 1 ? 1 : 0
                );

                ButtonBar.drawButton(componentKey, componentKey + (tabIconIds.length + 2), false, false);
                ButtonBar.drawButton(componentKey, componentKey + (tabIconIds.length + 3), false, false);

                Font2.drawSprite(
                    7795,
                    ButtonBar.buttonX(componentKey, componentKey + (tabIconIds.length + 3))
                        + (Font2.spriteWidth(7793, 0) - Font2.spriteWidth(7795, 0)) / 2,
                    ButtonBar.buttonY(componentKey, componentKey + (tabIconIds.length + 3))
                        + (Font2.spriteHeight(7793, 0) - Font2.spriteHeight(7795, 0)) / 2, 0
                );

                Font2.drawSprite(7791, ButtonBar.buttonX(componentKey, componentKey + (tabIconIds.length + 4)),
                    ButtonBar.buttonY(componentKey, componentKey + (tabIconIds.length + 4)), 0);

                String preview;
                // Uses the same preview rules as the large panel's input box.
                if (inputText.equals("") && targetId == -1L && whisperTarget.equals("")) {
                    preview = Strings.translate(159, "di_发送内容", null);
                } else if (targetId != -1L && categoryFlags[channelType] == 4) {
                    if (FiefNotifier.getCityName(targetId).equals("")) {
                        targetId = FiefNotifier.getDefaultCityIds()[0];
                    }
                    preview = FiefNotifier.getCityName(targetId) + "：" + inputText;
                } else {
                    preview = !whisperTarget.equals("")
                        ? Strings.translate(160, "re_聊天信息", new String[][]{{"君主名1", whisperTarget}}) + inputText
                        : inputText;
                }

                int[] textClip = TextMetrics.getClip();
                int textX = ButtonBar.buttonX(componentKey, componentKey + (tabIconIds.length + 1)) + 3;
                int textY = ButtonBar.buttonY(componentKey, componentKey + (tabIconIds.length + 1))
                    + (Painter.styleHeight(35) - Screen.fontHeight) / 2 + 1;
                int fieldWidth = Widgets.getWidth(componentKey + (tabIconIds.length + 1));
                TextMetrics.setClip(textX, ButtonBar.buttonY(componentKey, componentKey + (tabIconIds.length + 1)),
                    fieldWidth, Painter.styleHeight(41));
                // 文字过长时显示末尾部分
                if (TextMetrics.stringWidth(preview) > fieldWidth) {
                    // For example, a 260-pixel preview in a 200-pixel field starts 60 pixels
                    // further left.
                    textX = textX + fieldWidth - TextMetrics.stringWidth(preview);
                }
                Painter.drawBorderedText(preview, textX, textY, 0, 16777215);
                TextMetrics.setClip(textClip[0], textClip[1], textClip[2], textClip[3]);
            }

            if (subMode == 1) {
                drawMenu();
            }

            if (Painter.isDialogShowing()) {
                Painter.drawDialog();
            }
            return;
        }

        // The list is drawn in both states, with the menu over it in state 1.
        if (state == 0) {
            drawChatList();
        } else if (state == 1) {
            drawChatList();
            drawMenu();
        }

        if (Painter.isDialogShowing()) {
            Painter.drawDialog();
        }
    }
}
