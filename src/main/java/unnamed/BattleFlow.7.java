package unnamed;

public final class BattleFlow { 
	private static int buttonWidth = Painter.scaled(8);
	private static int bottomBarHeight = 60 + 2 * BattleFlow.margin;
	private static short[] frameRect;
	private static short[] panelRect;
	private static short[] inputRect;
	private static byte viewMode;
	private static byte flagC;
	private static byte inputMode;
	private static short itemHeight;

	public static String[] payloadNames;
	public static byte[] cachedPayload;
	public static byte[] imageBytesB;
	public static String[] payloadTexts;
	public static boolean loaded = false;

    private static int actionIndex = 0;
    private static int selectedIndex;

    // region Data arrays
    private static long[] itemIds;
    /**
     * This array, itemIds and the arrays below up to replyTimes are parallel. Index i describes
     * one list entry, so any change in length or order must be applied to all of them together.
     */
    private static String[] itemTitles;
    private static byte[] courseTypes;
    private static long[] endTimes;
    private static byte[] courseDone;
    private static long[] durationLongs;
    private static long[] itemCooldowns;
    private static byte[][] dataBlocksA;
    private static byte[][] dataBlocksB;
    private static String[][] nameTable;
    private static String[][] nameTableB;
    private static long[][] replyTimes;

    private static short[] headerRect = null;
    private static short[] cancelRect;
    private static short[] gridShortsB;
    private static short[] listRect;

    private static byte pendingState = 0;
    private static String[] categoryNames = null;
    private static String[][] faqQuestions = null;
    private static String detailText;
    private static String activeName;

    private static boolean awaitingFaqChoice = false;
    private static boolean awaitingInput = false;
    private static boolean busy = false;
    private static boolean locked = false;
    private static boolean hasMailData = false;
    private static int highlightIndex;
    private static long[] keyList;
    private static int[] cachedValues;

	public static void updateEntryRating(String str) { 
		byte size = BinaryStore.readByte2(str);
		// Nothing past the count is read when there is no list or the count is not positive.
		// hasMailData becomes true only when both a list and a positive count exist.
		if (itemIds == null || itemIds.length <= 0)return; 
        else {
			if (size <= 0)return;
			else hasMailData = true;
		}
		for (int i = 0; i < size; i++) { 
			// Only the first entry with a matching id is updated.
			long openId = BinaryStore.readLong2(str);
			int index = -1;
			for (int j = 0; j < itemIds.length; j++) {
				if (itemIds[j] == openId) {
					index = j;
					break;
				}
			}
			if (index == -1)continue;
			courseTypes[index] = BinaryStore.readByte2(str);
			// courseDone is reset to 0 for every entry this updates.
			courseDone[index] = 0;
		}
		
	}

    /**
     * The receiver reads the fields as long, byte, short, string, so the write order must not
     * change. The writer is closed only after its bytes have been taken.
     */
    private static void sendSolveAndPraise(long openId, byte type, short categoryId, String guildInfo) {
        String str = "CSSOLVEANDPRAISE";
        BinaryStore.createWriter(str);
        BinaryStore.writeLong2(str, openId);
        BinaryStore.writeByte2(str, type);
        BinaryStore.writeShort2(str, categoryId);
        BinaryStore.writeUtf(str, guildInfo);
        byte[] data = BinaryStore.toByteArray(str);
        BinaryStore.closeWriter(str);
        NetSender.send((short)25143, data);
    }

	

	// type 0 and 1 reload the whole list, 3 and 4 update one entry
	public static void handleListResponse(String tag) {
		Painter.setWaiting(false);
		// Code and type are both read before any check so the stream stays aligned; type is
		// consumed even when the code is an error.
		int code = BinaryStore.readShort2(tag);
		byte type = BinaryStore.readByte2(tag);
		// The errors -1, -2, -3 and -1002 also drop pendingState back to 0; the later codes from
		// -1003 to -1010 and -10 only show a message and leave pendingState as it was.
		if (code == -1) { 
			Painter.showMessage(I18n.translate(2367, "di_\u8f7d\u5165\u5931\u8d25", null));
			pendingState = 0;
			return;
		} if (code == -2) { 
			Painter.showMessage(I18n.translate(2351, "di_\u95ee\u9898\u6570\u6ee1\u65e0\u6cd5\u65b0\u5efa", null));
			pendingState = 0;
			return;
		} if (code == -3) { 
			Painter.showMessage(I18n.translate(2368, "di_\u90ae\u4ef6\u5df2\u8bc4\u4ef7\u4e0d\u53ef\u56de\u590d", null));
			pendingState = 0;
			return;
		} if (code == -1002) { 
			Painter.showMessage(I18n.translate(2369, "di_\u627e\u4e0d\u5230\u5bf9\u5e94\u90ae\u4ef6", null));
			pendingState = 0;
			return;
		}
		if (code == -1003) { 
			Painter.showMessage(I18n.translate(2370, "di_\u6807\u9898\u7c7b\u578b\u4e3a\u7a7a", null));
			return;
		}
		if (code == -1004) { 
			Painter.showMessage(I18n.translate(2371, "di_\u6807\u9898\u7c7b\u578b\u957f\u5ea6\u9519\u8bef", null));
			return;
		}
		if (code == -1005) { 
			Painter.showMessage(I18n.translate(2372, "di_\u6807\u9898\u4e3a\u7a7a", null));
			return;
		}
		if (code == -1006) { 
			Painter.showMessage(I18n.translate(2373, "di_\u6807\u9898\u957f\u5ea6\u9519\u8bef", null));
			return;
		}
		if (code == -1007) { 
			Painter.showMessage(I18n.translate(2374, "di_\u5185\u5bb9\u4e3a\u7a7a", null));
			return;
		}
		if (code == -1008) { 
			Painter.showMessage(I18n.translate(2375, "di_\u5185\u5bb9\u957f\u5ea6\u9519\u8bef", null));
			return;
		}
		if (code == -1009) { 
			Painter.showMessage(I18n.translate(2361, "di_\u8f93\u5165\u624b\u673a\u53f7\u7801\u9519\u8bef", null));
			return;
		}
		if (code == -1010) { 
			Painter.showMessage(I18n.translate(2376, "di_\u73a9\u5bb6\u8bc4\u4ef7\u610f\u89c1\u8fc7\u957f", null));
			return;
		}
		if (code == -10) { 
			Painter.showMessage(I18n.translate(2364, "di_\u8bf7\u7b49\u5f85\u65f6\u95f4\u51b7\u5374", null));
			return;
		}
		// Any other nonzero code is dropped without a message.
		if (code != 0)return;
		// The size byte is read for every success reply, types 3 and 4 included, so their entry
		// data starts after it.
		byte size = BinaryStore.readByte2(tag); 
		// A negative count returns before any array is touched, so the current list stays as it
		// was.
		if (size < 0) {
			pendingState = 0;
			return;
		}
		if (type == 0 || type == 1) {
			itemIds = new long[size];
			itemTitles = new String[size];
			courseTypes = new byte[size];
			courseDone = new byte[size];
			durationLongs = new long[size];
			itemCooldowns = new long[size];
			endTimes = new long[size];
			dataBlocksA = new byte[size][];
			dataBlocksB = new byte[size][];
			nameTable = new String[size][];
			nameTableB = new String[size][];
			replyTimes = new long[size][];
			// Each entry in the stream is id, title, type, done flag and duration, in that order.
			// Reply details are not part of it, so the reply arrays stay null until a detail reply
			// fills them.
			for (byte i = 0; i < size; i++) { 
				itemIds[i] = BinaryStore.readLong2(tag);
				itemTitles[i] = BinaryStore.readUtf(tag);
				courseTypes[i] = BinaryStore.readByte2(tag);
				courseDone[i] = BinaryStore.readByte2(tag);
				durationLongs[i] = BinaryStore.readLong2(tag);
				itemCooldowns[i] = 0;
				endTimes[i] = 0;
			}
			// A new list invalidates any selection, so the indexes go back to -1, meaning none.
			actionIndex = -1;
			selectedIndex = -1;
			flagC = 0;
			awaitingFaqChoice = false;
			pendingState = 0;
			detailText = "";
		} else if (type == 1) {
			
			int lens = itemIds.length;
			if (lens >= 5) { 
				for (int i = 4; i > 0; i--) {
					itemIds[i] = itemIds[i - 1];
					itemTitles[i] = itemTitles[i - 1];
					courseTypes[i] = courseTypes[i - 1];
					courseDone[i] = courseDone[i - 1];
					durationLongs[i] = durationLongs[i - 1];
					itemCooldowns[i] = itemCooldowns[i - 1];
					endTimes[i] = endTimes[i - 1];
					dataBlocksA[i] = dataBlocksA[i - 1];
					dataBlocksB[i] = dataBlocksB[i - 1];
					nameTable[i] = nameTable[i - 1];
					nameTableB[i] = nameTableB[i - 1];
					replyTimes[i] = replyTimes[i - 1];
				}
				itemIds[0] = BinaryStore.readLong2(tag);
				itemTitles[0] = BinaryStore.readUtf(tag);
				courseTypes[0] = BinaryStore.readByte2(tag);
				courseDone[0] = BinaryStore.readByte2(tag);
				durationLongs[0] = BinaryStore.readLong2(tag); 
			} else { 
				int newSize = itemIds.length + 1;
				long[] tmpIds = itemIds;
				String[] tmpTitles = itemTitles;
				byte[] tmpTypes = courseTypes;
				byte[] tmpDone = courseDone;
				long[] tmpDuration = durationLongs;
				long[] tmpCooldowns = itemCooldowns;
				long[] tmpEnds = endTimes;
				byte[][] tmpA = dataBlocksA;
				byte[][] tmpB = dataBlocksB;
				String[][] tmpN = nameTable;
				String[][] tmpNB = nameTableB;
				long[][] tmpReplies = replyTimes;
				itemIds = new long[newSize];
				itemTitles = new String[newSize];
				courseTypes = new byte[newSize];
				courseDone = new byte[newSize];
				durationLongs = new long[newSize];
				itemCooldowns = new long[newSize];
				endTimes = new long[newSize];
				dataBlocksA = new byte[newSize][];
				dataBlocksB = new byte[newSize][];
				nameTable = new String[newSize][];
				nameTableB = new String[newSize][];
				replyTimes = new long[newSize][];
				itemIds[0] = BinaryStore.readLong2(tag);
				itemTitles[0] = BinaryStore.readUtf(tag);
				courseTypes[0] = BinaryStore.readByte2(tag);
				courseDone[0] = BinaryStore.readByte2(tag);
				durationLongs[0] = BinaryStore.readLong2(tag);
				itemCooldowns[0] = 0;
				for (int i = 1; i < newSize; i++) {
					itemIds[i] = tmpIds[i - 1];
					itemTitles[i] = tmpTitles[i - 1];
					courseTypes[i] = tmpTypes[i - 1];
					courseDone[i] = tmpDone[i - 1];
					durationLongs[i] = tmpDuration[i - 1];
					itemCooldowns[i] = tmpCooldowns[i - 1];
					endTimes[i] = tmpEnds[i - 1];
					dataBlocksA[i] = tmpA[i - 1];
					dataBlocksB[i] = tmpB[i - 1];
					nameTable[i] = tmpN[i - 1];
					nameTableB[i] = tmpNB[i - 1];
					replyTimes[i] = tmpReplies[i - 1];
				} 
			}
			actionIndex = -1;
			selectedIndex = -1;
			flagC = 0;
			awaitingFaqChoice = false;
			pendingState = 0;
			detailText = "";
		}
		else if (type == 3 || type == 4) {
			long openId = BinaryStore.readLong2(tag);
			int index = -1;
			for (int i = 0; i < itemIds.length; i++) {
				if (itemIds[i] == openId) {
					index = i;
					break;
				}
			}
			if (index == -1) { 
				pendingState = 0;
				actionIndex = -1;
				Painter.showMessage("error");
				return;
			}
			// The title is read only to advance the stream; the stored title is kept.
			BinaryStore.readUtf(tag);
			courseTypes[index] = BinaryStore.readByte2(tag);
			courseDone[index] = BinaryStore.readByte2(tag);
			durationLongs[index] = BinaryStore.readLong2(tag);
			itemCooldowns[index] = 0;
			activeName = "";
			// Type 3 lays out the feedback input and waits for text; type 4 ends the pending
			// action and shows message 2377.
			if (type == 3) { 
				layoutFeedback();
				awaitingInput = true;
			} else {
				awaitingInput = false;
				pendingState = 0;
				actionIndex = -1;
				Painter.showMessage(I18n.translate(2377, "di_\u611f\u8c22\u8bc4\u4ef7", null));
			}
		} else return;
		// Reached after a reload or a single-entry update; unknown types have already returned.
		setupItemList();
		 
		
	}
	private static void sendNewMail(byte type, long openId, String subject, String body, String remark_name, String tid) {
		String str = "CSSendNewMail";
		BinaryStore.createWriter(str);
		BinaryStore.writeByte2(str, type);
		BinaryStore.writeLong2(str, openId);
		BinaryStore.writeUtf(str, subject);
		BinaryStore.writeUtf(str, body);
		BinaryStore.writeUtf(str, remark_name);
		BinaryStore.writeUtf(str, tid);
		byte[] bytes = BinaryStore.toByteArray(str);
		BinaryStore.closeWriter(str);
		NetSender.send((short)25140, bytes);

		 // The waiting indicator is shown after the send and stays until a handler calls
		 // Painter.setWaiting(false).
		 Painter.showWaiting(I18n.translate(2378, "di_\u53d1\u9001\u5ba2\u670d\u95ee\u9898\u4e2d", null)); 
	}
	 
	
	/**
	 * Stream layout: a category count, then for each category its name, a question count and that
	 * many question strings.
	 */
	public static void readCategories(String parent) {
		byte categoryCount = BinaryStore.readByte2(parent);
		// Math.max turns a negative count into empty arrays instead of a
		// NegativeArraySizeException. The loops then do not run.
		categoryNames = new String[Math.max(0, categoryCount)];
		faqQuestions = new String[Math.max(0, categoryCount)][]; 
		for (byte i = 0; i < categoryCount; i++) {
			categoryNames[i] = BinaryStore.readUtf(parent);
			byte questionCount = BinaryStore.readByte2(parent);
			faqQuestions[i] = new String[Math.max(0, questionCount)]; 
			for (byte j = 0; j < questionCount; j++) {
				faqQuestions[i][j] = BinaryStore.readUtf(parent);
			}
		}
	} 

	 
	public static void handleDetailResponse(String tag) {
		int code = BinaryStore.readShort2(tag);
		Painter.setWaiting(false);
		if (code == 0) { 
			long openId = BinaryStore.readLong2(tag);
			int index = -1;
			// With no list loaded, index stays -1 and the reply ends in the error message instead
			// of an exception.
			for (int i = 0; itemIds != null && i < itemIds.length; i++) {
				if (itemIds[i] == openId) {
					index = i;
					break;
				}
			}
			if (index == -1 || selectedIndex < 0 || selectedIndex >= itemIds.length) {
				Painter.showMessage("error");
				return;
			}
			courseTypes[index] = BinaryStore.readByte2(tag);
			BinaryStore.readUtf(tag);
			durationLongs[selectedIndex] = BinaryStore.readLong2(tag);
			itemCooldowns[selectedIndex] = BinaryStore.readLong2(tag);
			// endTimes takes the local time at which a nonzero cooldown arrived; a zero cooldown
			// leaves the old stamp in place.
			if (itemCooldowns[selectedIndex] != 0) {
				endTimes[selectedIndex] = Display.currentTime();
			}
			short replyCount = 0;
			// A count of zero or less sets the entry's reply arrays to null, which the height loop
			// below treats as no replies.
			if ((replyCount = BinaryStore.readShort2(tag)) <= 0) {
				dataBlocksA[selectedIndex] = null;
				dataBlocksB[selectedIndex] = null;
				nameTable[selectedIndex] = null;
				nameTableB[selectedIndex] = null;
				replyTimes[selectedIndex] = null;
			} else {
				dataBlocksA[selectedIndex] = new byte[replyCount];
				dataBlocksB[selectedIndex] = new byte[replyCount];
				nameTable[selectedIndex] = new String[replyCount];
				nameTableB[selectedIndex] = new String[replyCount];
				replyTimes[selectedIndex] = new long[replyCount];
				for (short i = 0; i < replyCount; i++) {
					// Each reply in the stream is two bytes, two strings and a long, in that
					// order.
					dataBlocksA[selectedIndex][i] = BinaryStore.readByte2(tag);
					dataBlocksB[selectedIndex][i] = BinaryStore.readByte2(tag);
					nameTable[selectedIndex][i] = BinaryStore.readUtf(tag);
					nameTableB[selectedIndex][i] = BinaryStore.readUtf(tag);
					replyTimes[selectedIndex][i] = BinaryStore.readLong2(tag);
				}
			}
			KeyInput.reset();
			KeyInput.clear();
			int fontHeight = TextMetrics.fontHeight();
			pendingState = 2;
			flagC = 0;
			actionIndex = -1;
			// The cancel button sits to the left of headerRect with a 10 pixel gap.
			cancelRect = new short[]{(short) (headerRect[0] - 10 - bottomBarHeight), headerRect[1], (short) bottomBarHeight, (short) buttonWidth};
			gridShortsB = new short[]{(short) (panelRect[0] + 5), (short) (panelRect[1] + panelRect[3] - fontHeight - 15 - fontHeight), (short) panelRect[2], (short) (fontHeight + 10)};
			short[] scrollBounds = {(short) (panelRect[0] + 10), (short) (panelRect[1] + Painter.scaled(12) + 15 + fontHeight), (short) (panelRect[2] - 20), (short) (panelRect[3] - Painter.scaled(12) - 20 - fontHeight * 2 - 20 - fontHeight)};
			// Unregistering first means the region is replaced, not added, each time a detail
			// opens.
			ProgressBarRegistry.unregister("CS_conns_msgdetail");
			ProgressBarRegistry.register("CS_conns_msgdetail", scrollBounds);
			int totalHeight = 0;
			for (int i = 0; nameTableB[selectedIndex] != null && i < nameTableB[selectedIndex].length; i++) {
				totalHeight += 5 + Painter.textHeight(nameTable[selectedIndex][i] + ":" + nameTableB[selectedIndex][i], scrollBounds[2] - 10) + 5;
			}
			// Each reply takes its wrapped "name:text" height, measured at the scroll width minus
			// 10, plus 5 above and 5 below. Three replies of 20 pixels give 3 * (5 + 20 + 5) = 90,
			// and in a 60 pixel view the offset below becomes 30.
			ProgressBarRegistry.setBounds("CS_conns_msgdetail", scrollBounds[2], totalHeight);
			// scroll to the newest reply
			if (totalHeight > scrollBounds[3]) {
				ProgressBarRegistry.setValue("CS_conns_msgdetail", totalHeight - scrollBounds[3]);
			}
			activeName = "";
			awaitingInput = false;
			return;
		}
		if (code == -1) { 
			Painter.showMessage("RESULT_FAIL");
			return;
		}
		if (code == -2) { 
			Painter.showMessage("RESULT_NOT_FOUNT");
			return;
		}
		if (code == -1007) { 
			Painter.showMessage(I18n.translate(2374, "di_\u5185\u5bb9\u4e3a\u7a7a", null));
			return;
		}
		if (code == -1008) { 
			Painter.showMessage(I18n.translate(2379, "di_\u53d1\u9001\u5185\u5bb9\u8fc7\u957f", null));
			return;
		}
		if (code == -10) { 
			Painter.showMessage(I18n.translate(2364, "di_\u8bf7\u7b49\u5f85\u65f6\u95f4\u51b7\u5374", null));
			return;
		}
		// Codes not listed here still show a generic message, unlike handleListResponse.
		Painter.showMessage("Error!");
		
	} 

	 

	/**
	 * The three refresh methods differ only in the arguments to collectIdsByType. Each places the
	 * list below a strip of Painter.scaled(12) and adds one row of itemHeight per returned id.
	 */
	private static void refreshSysMessages() {
		ListWidget.clear("sys");
		ListWidget.setBounds("sys", new short[]{panelRect[0], (short) (panelRect[1] + Painter.scaled(12)),  panelRect[2], (short) (panelRect[3] - Painter.scaled(12))});
		keyList = collectIdsByType(51, 0);
		int count = keyList.length; 
		for (int i = 0; i < count; i++) {  
			ListWidget.addItem("sys", itemHeight);
		}
	}

	private static void refreshSysNotices() {
		ListWidget.clear("sys");
		ListWidget.setBounds("sys", new short[]{panelRect[0], (short) (panelRect[1] + Painter.scaled(12)),  panelRect[2], (short) (panelRect[3] - Painter.scaled(12))});
		keyList = collectIdsByType(48, 2);
		int count = keyList.length;
		for (int i = 0; i < count; i++) {  
			ListWidget.addItem("sys", itemHeight);
		} 
	}
	private static void refreshSysAnnounces() {
		ListWidget.clear("sys");
		ListWidget.setBounds("sys", new short[]{panelRect[0], (short) (panelRect[1] + Painter.scaled(12)),  panelRect[2], (short) (panelRect[3] - Painter.scaled(12))});
		keyList = collectIdsByType(49, 2);
		int count = keyList.length;
		for (int i = 0; i < count; i++) {  
			ListWidget.addItem("sys", itemHeight);
		} 
	}
	private static void drawPanel() {
        int padding = Painter.scaled(12);
		int fontHeight = TextMetrics.fontHeight(); 
		int imgW = Fonts.imageWidth(10106, 0);
		int imgH = Fonts.imageHeight(10106, 0);
		int ww = Fonts.imageWidth(10123, 0);
		int hh = Fonts.imageHeight(10123, 0); 
		// Five icons and six gaps share the width. For a width of 300 and imgW of 40, space = (310
		// - 200) / 6 = 18.
		int space = (panelRect[2] + 5 + 5 - (imgW * 5)) / 6;
		// the five icons go into two rows when they do not fit in one
		if (((imgW * 5) + 6 * 2) >= (panelRect[2] - 5 * 2)){
			// With two rows there are three icons and four gaps. For a width of 300 and imgW of
			// 60, space = (310 - 180) / 4 = 32.
			space = (panelRect[2] + 5 + 5 - (imgW * 3)) / 4;

			// Each slot draws its back image first, 10123 when actionIndex selects it (1 to 5) and
			// 10125 otherwise, centred on the icon by half the size difference. The icon drawn
			// afterwards lands on top.
			if (actionIndex == 1) Fonts.drawImage(10123, panelRect[0] + space + (imgW - ww) / 2, panelRect[1] + padding + 5 + fontHeight + (imgH - hh) / 2, 0);
			else Fonts.drawImage(10125, panelRect[0] + space + (imgW - ww) / 2, panelRect[1] + padding + 5 + fontHeight + (imgH - hh) / 2, 0);
			if (actionIndex == 2) Fonts.drawImage(10123, panelRect[0] + space * 2 + imgW + (imgW - ww) / 2, panelRect[1] + padding + 5 + fontHeight + (imgH - hh) / 2, 0);
			else Fonts.drawImage(10125, panelRect[0] + space * 2 + imgW + (imgW - ww) / 2, panelRect[1] + padding + 5 + fontHeight + (imgH - hh) / 2, 0);
			if (actionIndex == 3) Fonts.drawImage(10123, panelRect[0] + space * 3 + imgW * 2 + (imgW - ww) / 2, panelRect[1] + padding + 5 + fontHeight + (imgH - hh) / 2, 0);
			else Fonts.drawImage(10125, panelRect[0] + space * 3 + imgW * 2 + (imgW - ww) / 2, panelRect[1] + padding + 5 + fontHeight + (imgH - hh) / 2, 0);
			// Slots 4 and 5 move to the second row, imgH + 5 lower.
			if (actionIndex == 4) Fonts.drawImage(10123, panelRect[0] + space + (imgW - ww) / 2, panelRect[1] + padding + 5 + fontHeight + (imgH - hh) / 2 + 5 + imgH, 0);
			else Fonts.drawImage(10125, panelRect[0] + space + (imgW - ww) / 2, panelRect[1] + padding + 5 + fontHeight + (imgH - hh) / 2 + 5 + imgH, 0);
			if (actionIndex == 5) Fonts.drawImage(10123, panelRect[0] + space * 2 + imgW + (imgW - ww) / 2, panelRect[1] + padding + 5 + fontHeight + (imgH - hh) / 2 + 5 + imgH, 0);
			else Fonts.drawImage(10125, panelRect[0] + space * 2 + imgW + (imgW - ww) / 2, panelRect[1] + padding + 5 + fontHeight + (imgH - hh) / 2 + 5 + imgH, 0);
			

			Fonts.drawImage(10106, panelRect[0] + space, panelRect[1] + padding + 5 + fontHeight, 0);
			Fonts.drawImage(10107, panelRect[0] + space * 2 + imgW, panelRect[1] + padding + 5 + fontHeight, 0);
			Fonts.drawImage(10108, panelRect[0] + space * 3 + imgW * 2, panelRect[1] + padding + 5 + fontHeight, 0);
			Fonts.drawImage(10109, panelRect[0] + space, panelRect[1] + padding + 5 + fontHeight + 5 + imgH, 0);
			Fonts.drawImage(10110, panelRect[0] + space * 2 + imgW, panelRect[1] + padding + 5 + fontHeight + 5 + imgH, 0);


		} else {  
			if (actionIndex == 1) Fonts.drawImage(10123, panelRect[0] + space + (imgW - ww) / 2, panelRect[1] + padding + 5 + fontHeight + (imgH - hh) / 2, 0);
			else Fonts.drawImage(10125, panelRect[0] + space + (imgW - ww) / 2, panelRect[1] + padding + 5 + fontHeight + (imgH - hh) / 2, 0);
			if (actionIndex == 2) Fonts.drawImage(10123, panelRect[0] + space * 2 + imgW + (imgW - ww) / 2, panelRect[1] + padding + 5 + fontHeight + (imgH - hh) / 2, 0);
			else Fonts.drawImage(10125, panelRect[0] + space * 2 + imgW + (imgW - ww) / 2, panelRect[1] + padding + 5 + fontHeight + (imgH - hh) / 2, 0);
			if (actionIndex == 3) Fonts.drawImage(10123, panelRect[0] + space * 3 + imgW * 2 + (imgW - ww) / 2, panelRect[1] + padding + 5 + fontHeight + (imgH - hh) / 2, 0);
			else Fonts.drawImage(10125, panelRect[0] + space * 3 + imgW * 2 + (imgW - ww) / 2, panelRect[1] + padding + 5 + fontHeight + (imgH - hh) / 2, 0);
			if (actionIndex == 4) Fonts.drawImage(10123, panelRect[0] + space * 4 + imgW * 3 + (imgW - ww) / 2, panelRect[1] + padding + 5 + fontHeight + (imgH - hh) / 2, 0);
			else Fonts.drawImage(10125, panelRect[0] + space * 4 + imgW * 3 + (imgW - ww) / 2, panelRect[1] + padding + 5 + fontHeight + (imgH - hh) / 2, 0);
			if (actionIndex == 5) Fonts.drawImage(10123, panelRect[0] + space * 5 + imgW * 4 + (imgW - ww) / 2, panelRect[1] + padding + 5 + fontHeight + (imgH - hh) / 2, 0);
			else Fonts.drawImage(10125, panelRect[0] + space * 5 + imgW * 4 + (imgW - ww) / 2, panelRect[1] + padding + 5 + fontHeight + (imgH - hh) / 2, 0);

			Fonts.drawImage(10106, panelRect[0] + space, panelRect[1] + padding + 5 + fontHeight, 0);
			Fonts.drawImage(10107, panelRect[0] + space * 2 + imgW, panelRect[1] + padding + 5 + fontHeight, 0);
			Fonts.drawImage(10108, panelRect[0] + space * 3 + imgW * 2, panelRect[1] + padding + 5 + fontHeight, 0);
			Fonts.drawImage(10109, panelRect[0] + space * 4 + imgW * 3, panelRect[1] + padding + 5 + fontHeight, 0);
			Fonts.drawImage(10110, panelRect[0] + space * 5 + imgW * 4, panelRect[1] + padding + 5 + fontHeight, 0);

		}
		
		int annoTop = panelRect[1] + padding + 5 + fontHeight * 3;
		ListWidget.drawScrollBar("Game_annoice", panelRect[0] + panelRect[2] - 10, annoTop , panelRect[3] - padding - 5 - fontHeight * 3 - 10);
		
		short[] data = ListWidget.getBounds("Game_annoice");

		// Without stored bounds a default rectangle is built below the icon rows. Its fifth
		// element is the scroll offset, starting at 0.
		if (data == null) {
			int delta = 0;
			if (((imgW * 5) + 6 * 2) >= (panelRect[2] - 5 * 2)){
				// Two icon rows take imgH * 2 plus 10 of gaps; one row takes imgH.
				delta = imgH * 2 + 5 + 5;
			} else {
				delta = imgH;
			}
			data = new short[]{(short) (panelRect[0] + 5), (short) (panelRect[1] + padding  + 5 + fontHeight + delta + 10), (short) (panelRect[2] - 10), (short) (panelRect[3] - padding - 5 - delta - 10 - fontHeight), 0}; 
		}
		int offsetY = data[4];   
		

		
		if (LoginScreen.friendNames != null) {


			int[] oldClip = TextMetrics.getClip();
			TextMetrics.setClip(listRect[0], listRect[1], (listRect[2] + 30), listRect[3] - 5);
			TextMetrics.setColor(8321219);
			int currentY = listRect[1] + 5 - offsetY; 
			// annoTitles, guildNames and endTimes are indexed with the same i, so each must be at
			// least as long as friendNames.
			for (int i = 0; i < LoginScreen.friendNames.length; i++) {  

				int nameHeight = Painter.textHeight( LoginScreen.annoTitles[i], panelRect[2] - 45); 
				
				// A fixed sample line is measured, so every entry gets the same time-line height
				// whatever its actual text.
				int timeHeight = Painter.textHeight("活动时间:2222-22-22 22:22 至 2222-22-22 22:22", panelRect[2] - 45); 
				
				// entries outside the visible list are only stepped over
				if (currentY <= listRect[1] + listRect[3] - 5) { 
					if (currentY + nameHeight + timeHeight + 2 < listRect[1]) {  
						// Skipped entries still advance currentY by their full height, so later
						// entries keep their positions.
						currentY = currentY + nameHeight + 5 + timeHeight + 2;
						continue;
					}
				} else {
					currentY = currentY + nameHeight + 5 + timeHeight + 2;
					continue;
				}
				// An entry is nameHeight + timeHeight + 2 tall, and the next one starts 5 below
				// it.
				Painter.drawFrame(23, panelRect[0] + 5 * 4, currentY, panelRect[2] - 5 * 3 - 20, nameHeight + timeHeight + 2);

				int title_Y = 0, title_Height = 0;
				if (currentY < data[1]) {
					title_Y = data[1];
					title_Height = nameHeight + 2;
				} else if (currentY  > data[1] + data[3]) { 
					title_Y = data[3]; 
					title_Height = 0;
				} else {
					// The title is cut at the list bottom. With data[1] = 100, data[3] = 200,
					// currentY = 290 and nameHeight = 20, 312 passes 300 and only 10 pixels are
					// drawn.
					if ((currentY  + nameHeight + 2) > data[1] + data[3]) { 
						title_Y = currentY ;
						title_Height = data[1] + data[3] - currentY;
					} else { 
						title_Y = currentY ;
						title_Height = nameHeight + 2;
					}; 
				}; 
				TextMetrics.drawClippedText((i + 1) + " - " + LoginScreen.annoTitles[i], panelRect[0] + 5 * 5,currentY, panelRect[0] + 5 * 5, title_Y, panelRect[2] - 45, title_Height ); 
				
				int time_Y = 0, time_Height = 0;
				int timeTop = currentY + 2 + nameHeight;
				if (timeTop < data[1]) {
					time_Y = data[1];
					time_Height = timeHeight + 2;
				} else if (timeTop  > data[1] + data[3]) {
					time_Y = data[3]; 
					time_Height = 0;
				} else {
					if ((timeTop  + timeHeight + 2) > data[1] + data[3]) {
						time_Y = timeTop ;
						time_Height = data[1] + data[3] - timeTop; 
					} else { 
						time_Y = timeTop ;
						time_Height = timeHeight + 2;
					}; 
				} 
				TextMetrics.drawClippedText(I18n.translate(2440, "di_\u6d3b\u52a8\u65f6\u95f4", null)+LoginScreen.guildNames[i] + " "+ I18n.translate(2441, "di_\u81f3", null) + LoginScreen.endTimes[i], panelRect[0] + 5 * 5,timeTop , panelRect[0] + 5 * 5, time_Y, panelRect[2] - 45, time_Height);
			
				// The highlight frame is 5 larger on each side than the entry and is drawn over
				// its text.
				if (i == highlightIndex) { 
					Painter.drawFrame(3, panelRect[0] + 5 * 3, currentY - 5, panelRect[2] - 5 * 5, nameHeight + timeHeight + 2 + 5 * 2);    

				} 

				currentY = currentY + nameHeight + 5 + timeHeight + 2; 
			} 
			// Restores the clip saved before the loop, so later drawing is not confined to the
			// list.
			TextMetrics.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
		}
		// Overlays are drawn last so they cover the panel.
		if (busy) MessageBox.draw();  
		if (locked) DialogManager.draw();
	}
}
