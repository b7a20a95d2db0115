package unnamed;

public final class BattleFlow {

	private static int screenWidth = ScreenUtil.getWidth();
	private static int baseHeight = ScreenUtil.getHeight();
	private static int lineHeight = TextMetrics.getFontHeight();

	private static int buttonWidth = Painter.getButtonHeight(8);
	/**
	 * Scales with screen width and truncates: 240 pixels give 5, 320 give 6, 480 give 10. These
	 * sizes are read once when the class loads and are not updated afterwards.
	 */
	private static int lineHeight2 = 5 * screenWidth / 240;
	private static int panelWidth = 0;
	private static int panelHeight = 0;
	/**
	 * At a width of 480 this is 60, and the bottom bar below is 80.
	 */
	private static int buttonSize = 40 + lineHeight2 * 2;
	private static int bottomBarHeight = 60 + lineHeight2 * 2;
	private static int currentState;
	private static int STATE_INIT = 0;
	private static int STATE_MENU = 1;
	private static int STATE_LIST = 2;
	private static int STATE_DETAIL = 3;
	private static int STATE_COMPOSE = 4;
	private static int STATE_CONFIRM = 5;
	private static int STATE_DIALOG = 7;

	private static short[][] codePairs = {
			{ (short) 2332, (short) 2327 }, { (short) 2333, (short) 2328 }, { (short) 2334, (short) 2329 },
			{ (short) 2335, (short) 2330 }, { (short) 10587, (short) 2638 } };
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
	private static byte mailBox;
	private static boolean dirtyFlag;
	private static byte countByte;
	private static String receiverText = "";
	private static String titleText = "";
	private static String contentText = "";
	public static String[] menuLabels;
	public static byte[] cachedPayload;
	public static byte[] imageBytesB;
	public static String[] detailLabels;
	public static boolean loaded;

	private static int[] counterInts;
	private static int conversationTab;
	private static int actionIndex;
	private static short[] bonusShorts;
	private static short[] faqHelpRect;

	private static long[] itemIds;

	private static String[] itemTitles;

	private static byte[] courseTypes;

	private static byte[] courseDone;

	private static long[] durationLongs;

	private static boolean awaitingFaqChoice;
	private static boolean awaitingInput;

	private static boolean busy;
	private static boolean locked;

	private static long[] keyList;
	private static byte actionCode;
	private static int currentIndex;
	private static byte detailState;
	private static int hitCount;
	private static int itemBase;
	private static byte bonusByteC;
	private static long[][] costTable;
	private static byte[][] histogramBytes;
	private static long[][] histogramB;
	private static String[][] histogramNamesA;
	private static String[][] mailSubjects;
	private static String[][] bodyTable;
	private static long[][] battleValues;
	private static byte[][] flagTable;
	private static byte[] bodyBytes;

	private static String[] folderNames;

	private static String[] folderIds;

	private static String[][] attachTable;

	private static String[][] attachNames;

	private static int[] savedClip;

	private static short[][][] enemyUnits;

	private static int[] unitCounts;

	private static short[][][] altUnitArrays;
	private static short[][][] enemyUnitArrays;
	private static String[] historyLabels;
	private static String[][] detailTexts;
	private static String[] enemyTexts;

	public static void draw() {
		DialogManager.drawBackground();
		if (currentState != 0) {
			DialogManager.drawOverlay();
		}
		// The refresh flag is cleared only in state 0, so every other state keeps repainting the
		// theme region each frame until the flow returns to state 0.
		if (DialogManager.needsRefresh) {
			if (currentState == 0) {
				DialogManager.needsRefresh = false;
			}

			DialogManager.drawRegion(DialogManager.themeOffsets[DialogManager.getThemeIndex()][0],
					DialogManager.themeOffsets[DialogManager.getThemeIndex()][1], 0, 0, ScreenUtil.getWidth(),
					ScreenUtil.getHeight());
		}
		// A showing dialog replaces the whole page, except in state 0 with menu 4, where drawMenu
		// draws the conversation page first and then the dialog on top of it.
		if (Painter.dialogShowing) {
			if (currentState != 0 || currentMenu != 4) {
				Painter.drawDialog();
				return;
			}
		}
		// map the shown position onto the index in the record tables
		currentIndex = itemBase + (getRecordIds(0).length - hitCount);

		if (currentState == 0) {
			drawMenu();
		} else if (currentState == STATE_MENU) {
			drawBattlePage();
		} else if (currentState == STATE_LIST) {
			drawBattle();
		} else if (currentState == STATE_DETAIL) {
			drawBattlePage();
		} else if (currentState == STATE_COMPOSE) {
			if (bonusByteC == 0) {
				DialogManager.setTitle((short) 2815);
				// Row 0 of the two-row tables holds entries opened with action code 32. Every
				// other code reads row 1.
				int var1 = actionCode == 32 ? 0 : 1;
				int var0 = Painter.contentX + 5;
				int var2 = Painter.contentY + 5;
				java.lang.String var3;
				Painter.drawFrame(5, var0, var2, panelWidth, lineHeight + 6);
				if (TextMetrics.stringWidth(var3 = new StringBuffer()
						.append(Strings.get(1661, "di_\u6807\u9898", null))
						.append("\uff1a").append(mailSubjects[var1][currentIndex])
						.toString()) > panelWidth - 10) {
					Label.drawScrolling("MSGDETAIL", var3, var0 + 5, var2 + 3, panelWidth - 10, true, 16383799);
				} else {
					Painter.drawString(var3, var0 + 5, var2 + 3, 0, 16383799);
				}

				// Advance past the one-line frame (lineHeight + 6) plus a 5-pixel gap.
				var2 += lineHeight + 11;
				Painter.drawFrame(5, var0, var2, panelWidth, lineHeight * 2 + 6);
				java.lang.String var7;
				if (currentMenu == 2 && mailBox == 1) {
					var7 = Strings.get(1660, "di_\u6536\u4ef6\u4eba", null);
				} else {
					var7 = new StringBuffer()
							.append(Strings.get(1662, "di_\u53d1\u4ef6\u4eba", null))
							.append("\uff1a").toString();
				}

				Painter.drawString(var7, var0 + 5, var2 + 3, 0, 3381657);
				Painter.drawString(histogramNamesA[var1][currentIndex], var0 + 5 + TextMetrics.stringWidth(var7),
						var2 + 3, 0, 15121270);
				Painter.drawString(Painter.formatTime(battleValues[var1][currentIndex]), var0 + 5,
						var2 + 3 + lineHeight, 0, 13421772);
				if (histogramBytes[var1][currentIndex] == 32) {
					Font2.drawImage(10723, var0 + panelWidth
							- Font2.getImageWidth(10723, 0) - 10, var2 + (lineHeight * 2 + 6
							- Font2.getImageHeight(10723, 0)) / 2, 0);
				}

				// Advance past the two-line frame plus the same 5-pixel gap.
				var2 += lineHeight * 2 + 11;
				Painter.drawFrame(5, var0, var2, panelWidth, panelHeight);
				ProgressBarRegistry.draw("battle", var0 + panelWidth - 7, var2 + 5, panelHeight - 10);
				java.lang.String var4 = Strings.get(1406, "di_\u5185\u5bb9\u53d6\u5931\u8d25", null);
				short var5 = ProgressBarRegistry.getState("battle")[5];
				// The fallback text is shown until a body for this row is present.
				if (bodyTable[var1][currentIndex] != null) {
					var4 = bodyTable[var1][currentIndex];
				}

				// The body is shifted up by the scroll offset from the "battle" bar state and
				// clipped to the frame, inset by 5 on each side.
				TextMetrics.drawWrappedText(var4, var0 + 5, var2 + 5 - var5, var0 + 5, var2 + 5, panelWidth - 10,
						panelHeight - 10);
				ButtonBar.draw("mesDetail", detailState == 1, true);
			} else if (bonusByteC == 1) {
				drawChooseMailer();
			} else if (bonusByteC == 2) {
				// Only -1 and 1 act. Any other result leaves the page waiting, and it is polled
				// again next frame.
				int var0 = FiefService.getResult();
				if (var0 == -1) {
					FiefService.onCancel();
				} else if (var0 == 1) {
					FiefService.onConfirm();
				}
			}
		} else if (currentState == STATE_CONFIRM) {
			DialogManager.setTitle((short) 2814);
			int var0 = Painter.contentX + 5;
			int var1 = Painter.contentY + 5;
			Painter.drawFrame(5, var0, var1, panelWidth, lineHeight + 6);
			// The vertical offset works out to 3, which centres one line in its lineHeight + 6
			// frame.
			Label.drawScrolling("recent", mailSubjects[0][currentIndex], var0 + 5,
					var1 + (lineHeight + 6 - lineHeight) / 2,
					panelWidth - 8, TextMetrics.stringWidth(mailSubjects[0][currentIndex]) > panelWidth - 8,
					13421772);
			var1 += lineHeight + 11;
			Painter.drawFrame(5, var0, var1, panelWidth, panelHeight);
			ProgressBarRegistry.draw("battle", var0 + panelWidth - 7, var1 + 5, panelHeight - 10);
			java.lang.String var2 = Strings.get(1406, "di_\u5185\u5bb9\u53d6\u5931\u8d25", null);
			short var3 = ProgressBarRegistry.getState("battle")[5];
			if (bodyTable[0][currentIndex] != null) {
				var2 = bodyTable[0][currentIndex];
				// The hint is shown for any subject except one fixed literal. For that subject it
				// appears only when the body contains the player's name.
				if (!mailSubjects[0][currentIndex].equals("\u57ce\u4e3b\u66f4\u66ff") || var2.indexOf(
						PlayerInfo.getName()) >= 0) {
					Messages.drawHint(var0 +
							(panelWidth - Font2.getImageWidth(10800, 0)) / 2,
							var1 + lineHeight + panelHeight + 5 + 10);
				}
			}

			TextMetrics.drawWrappedText(var2, var0 + 5, var1 + 5 - var3, var0 + 5, var1 + 5, panelWidth - 10,
					panelHeight - 10);
			var1 += panelHeight + 5;
			Painter.drawFrame(5, var0, var1, panelWidth, lineHeight + 6);
			Painter.drawString(Painter.formatTime(battleValues[0][currentIndex]), var0 + 5, var1 + 3, 0, 13421772);
			ButtonBar.draw("sysDetail", detailState == 1, true);
		} else if (currentState == STATE_DIALOG) {
			Painter.drawDialog();
		}
	}

	/**
	 * Drops every cached table and the scrolling labels. Until they are loaded again, the list and
	 * detail pages index null arrays and throw.
	 */
	public static void clearCache() {
		costTable = null;
		histogramBytes = null;
		histogramB = null;
		histogramNamesA = null;
		mailSubjects = null;
		bodyTable = null;
		battleValues = null;
		flagTable = null;
		bodyBytes = null;
		folderNames = null;
		folderIds = null;
		attachTable = null;
		attachNames = null;
		savedClip = null;
		enemyUnits = null;
		unitCounts = null;
		altUnitArrays = null;
		enemyUnitArrays = null;
		historyLabels = null;
		detailTexts = null;
		enemyTexts = null;
		itemIds = null;
		itemTitles = null;
		courseTypes = null;
		courseDone = null;
		durationLongs = null;
		Label.clear();
	}

	private static void init() {

		currentState = 0;
		int height = Font2.getImageHeight(1876, 0);
		short[] var2 = DialogManager.getPanelSize();
		short var1 = var2[0];
		short var3 = var2[1];
		// Centres the dialog panel: a 220 by 300 panel on a 240 by 320 screen starts at 10, 10.
		backRect2 = new short[] { (short) ((screenWidth - var1) / 2),
				(short) ((baseHeight - var3) / 2), (short) var1,
				(short) var3 };
		// Insets 10 on each side and leaves 35 above and 35 below the content. For the panel above
		// this gives 20, 45, 200, 230.
		headerRect = new short[] { (short) (backRect2[0] + 10),
				(short) (backRect2[1] + 35), (short) (backRect2[2] - 20),
				(short) (backRect2[3] - 70) };
		// Content sits below the header image of height h with 5 pixels of margin. With h = 20
		// this gives 25, 70, 180, 200.
		panelRect = new short[] { (short) (headerRect[0] + 5),
				(short) (headerRect[1] + height + 5),
				(short) (headerRect[2] - 20),
				(short) (headerRect[3] - height - 10) };
		var1 = (short) (50 + lineHeight2 * 2);

		// The three bottom buttons share one row 3 pixels below the header area. This one is
		// right-aligned, buttonRect is left-aligned and bodyRect is centred on the screen.
		anchorBounds = new short[] {
				(short) (headerRect[0] + headerRect[2] - var1 - 2),
				(short) (headerRect[1] + headerRect[3] + 3), var1,
				(short) buttonWidth };
		buttonRect = new short[] { (short) (headerRect[0] + 2),
				(short) (headerRect[1] + headerRect[3] + 3), var1,
				(short) buttonWidth };
		bodyRect = new short[] { (short) ((screenWidth - var1) / 2),
				(short) (headerRect[1] + headerRect[3] + 3), var1,
				(short) buttonWidth };
		DialogStore.create("menu");
		DialogStore.setBounds("menu", headerRect);
		// Items are added in table order, so a pair's position is its menu index.
		for (int var0 = 0; var0 < codePairs.length; ++var0) {
			DialogStore.addItem("menu", codePairs[var0], null);
		}

		flagC = 1;
		// A value of -1 selects no sub-list, so drawMenu draws only the frames, the header text
		// and the action button.
		currentMenu = -1;
		DialogManager.resetPanel();
	}

	public static void selectMenu(int choice) {
		// Only choices 1 to 4 are accepted. 0 and anything outside the range are ignored.
		if (choice > 0 && choice <= 4) {
			currentMenu = -1;
			DialogStore.select("menu", choice);
		}
	}

	static void drawMenu() {
		DialogManager.beginPanel();
		Painter.drawFrame(1, backRect2[0], backRect2[1], backRect2[2],
				backRect2[3]);
		Painter.drawFrame(6, headerRect[0], backRect2[1] + 6, headerRect[2],
				panelRect[1] - backRect2[1] - 7);
		Painter.drawFrame(6, headerRect[0],
				headerRect[1] + headerRect[3] - 3, headerRect[2],
				buttonWidth + 9);
		DialogManager.endPanel();
		DialogStore.draw("menu");
		String var1 = "";
		if (currentMenu == 0) {
			var1 = new StringBuffer()
					.append(collectIdsByType(19, 0).length + collectIdsByType(51, 0).length + collectIdsByType(34, 0).length)
					.append("/").append(getRecordIds(0).length).toString();
			drawMailList();
		} else if (currentMenu == 1) {
			var1 = new StringBuffer()
					.append(collectIdsByType(19, 0).length)
					.append("/")
					.append(collectIdsByType(19, 2).length).toString();
			drawDocList();
		} else if (currentMenu == 2) {
			var1 = new StringBuffer()
					.append(collectIdsByType(34, 0).length)
					.append("/")
					.append(collectIdsByType(34, 2).length).toString();
			drawMailList2();
		} else if (currentMenu == 3) {
			var1 = new StringBuffer()
					.append(collectIdsByType(51, 0).length)
					.append("/")
					.append(collectIdsByType(51, 2).length).toString();
			drawSysMailList();
		} else if (currentMenu == 4) {
			int var3 = Painter.getButtonHeight(12);
			Painter.drawFrame(5, panelRect[0],
					panelRect[1] + var3 + 5, panelRect[2] + 10,
					panelRect[3] - var3 - 5);
			Painter.drawButton(bonusShorts[0], bonusShorts[1], 12, bonusShorts[2],
					10102, conversationTab == 0 && flagC == 0);
			Painter.drawButton(faqHelpRect[0], faqHelpRect[1], 12, faqHelpRect[2],
					10103, conversationTab == 1 && flagC == 0);
			java.lang.String var2 = Strings.get(2439,
					"di_\u4ec5\u4fdd\u7559\u6700\u8fd1\u4e94\u4e2a\u95ee\u9898\u7684\u5f80\u6765\u4fe1\u606f",
					null);
			// The available space runs from 5 pixels right of the help button to the right edge of
			// the enlarged frame. Longer tips scroll instead of overflowing.
			if (TextMetrics.stringWidth(var2) > panelRect[0] + panelRect[2] + 10 - faqHelpRect[0] - faqHelpRect[2] - 5) {
				Label.drawScrolling("CSHELPTIP", var2, faqHelpRect[0] + faqHelpRect[2] + 5,
						faqHelpRect[1] + (faqHelpRect[3] - TextMetrics.getFontHeight()) / 2,
						panelRect[0] + panelRect[2] + 10 - faqHelpRect[0] - faqHelpRect[2] - 5,
						true, 4194111);
			} else {
				Painter.drawText(var2, faqHelpRect[0] + faqHelpRect[2] + 5,
						faqHelpRect[1] + (faqHelpRect[3] - TextMetrics.getFontHeight()) / 2, 4194111,
						0, 0);
			}

			if (conversationTab == 0) {
				paint();
			} else if (conversationTab == 1) {
				drawPanel();
			}

			// This is the dialog draw that draw() leaves to this method in state 0 with menu 4, so
			// it lands above the conversation page.
			if (Painter.dialogShowing) {
				Painter.drawDialog();
			}

			if (awaitingFaqChoice) {
				Painter.drawFrame(4, counterInts[0], counterInts[1], counterInts[2],
						counterInts[3]);
				java.lang.String var4 = "ChooseFAQ";
				ButtonBar.drawSingle("ChooseFAQ", true);
			}
		}

		if (currentMenu != 4) {
			Painter.drawText(new StringBuffer()
					.append(Strings.get(1658, "di_\u6d88\u606f\u5217\u8868", null))
					.append(var1).toString(), headerRect[0] + 5,
					backRect2[1] + (headerRect[1] - backRect2[1]
							- lineHeight) / 2, 8321219, 0, 0);
		}

		// The action button is hidden while menu 4 awaits input, and whenever busy or locked is
		// set.
		if (currentMenu != 4 || !awaitingInput) {
			if (!busy && !locked) {
				// && binds tighter than ||, so the highlight means flagC == 1, or menu 4 with
				// actionIndex 0 on tab 0 or tab 1.
				Painter.drawButton(anchorBounds[0], anchorBounds[1],
						8, anchorBounds[2],
						2547, flagC == 1 || currentMenu == 4
						&& conversationTab == 0 && actionIndex == 0 || currentMenu == 4 && conversationTab == 1 && actionIndex == 0);
			}
		}
	}

	private static void handleMailAction() {
		// Action 0 opens the selected entry. Actions 1 and 2 switch to STATE_DIALOG with a
		// confirmation prompt, recording the choice in bulkAction and the list in bulkTarget.
		if (clickAction == 0) {
			int var0 = ListWidget.getSelected("all");
			openActionPage(keyList[var0], histogramBytes[0][var0]);
		} else if (clickAction == 2) {
			currentState = STATE_DIALOG;
			bulkAction = 0;
			bulkTarget = 1;
			Painter.showConfirm(Strings.get(1705, "di_\u63d0\u793a\u5220\u5168\u6d88\u606f", null), 0);
		} else if (clickAction == 1) {
			currentState = STATE_DIALOG;
			bulkAction = 1;
			bulkTarget = 1;
			Painter.showConfirm(Strings.get(1706, "di_\u63d0\u793a\u6807\u8bb0\u5df2\u8bfb", null), 0);
		}

	}

	private static void drawMailList() {
		short var7 = panelRect[0];
		short var0 = panelRect[1];
		if (ListWidget.getCount("all") <= 0) {
			Painter.drawFrame(5, var7, var0, panelRect[2], panelRect[3]);
			Painter.drawText(Strings.get(5, "di_\u5217\u8868\u4e3a\u7a7a", null),
					var7 + 5,
					var0 + 10, 8321219, 0, 0);
		} else {
			ListWidget.drawScrollBar("all", panelRect[0] + panelRect[2], panelRect[1], panelRect[3]);
			int[] var1 = TextMetrics.getClip();
			// The clip starts 3 pixels above the panel so the selection frame, drawn 3 pixels
			// above its row, is not cut off. The caller's clip is restored after the loop.
			TextMetrics.setClip(panelRect[0], panelRect[1] - 3, panelRect[2],
					panelRect[3]);
			short var3 = ListWidget.getState("all")[4];

			for (int var4 = 0; var4 < ListWidget.getCount("all"); ++var4) {
				int var8 = ListWidget.getItemY("all", var4);
				// only rows that fall inside the visible area are drawn
				if (var8 + itemHeight - var3 > 0
						&& var8 - var3 <= panelRect[3]) {
					boolean var2 = flagC == 0 && clickAction == 0
							&& ListWidget.getSelected("all") == var4;
					Painter.drawFrame(5, var7, var0 + var8 - var3, panelRect[2] - 7, itemHeight);
					// List positions are mapped to table rows through the key, because the list
					// order is not taken to match the record tables.
					int var5 = findRecordIndex(0, keyList[var4]);
					byte var6 = flagTable[0][var5];
					byte var9 = histogramBytes[0][var5];
					java.lang.String var10 = mailSubjects[0][var5];
					long var11 = battleValues[0][var5];
					int var13 = var6 == 0 ? 1993 : 1994;

					int var15 = Font2.getImageHeight(var13, 0);
					int var14 = Font2.getImageWidth(var13, 0);
					Font2.drawImage(var13, var7 + 5, var0 + var8 - var3 + (
							lineHeight - var15) / 2, 0);
					Painter.drawString(Painter.formatTime(var11), var7 + 10 + var14, var0 + var8 - var3,
							0, DialogManager.colors[2]);
					// Each row uses its own label key, so scrolling state is kept per row. Only
					// the selected row scrolls, and only when its subject is wider than the row.
					Label.drawScrolling("allmail" + var4, var10, var7 + 5, var0 + var8 - var3 + lineHeight,
							panelRect[2] - 16, var2 && panelRect[2] - 16 < TextMetrics.stringWidth(var10),
							6280918);
					// Codes 48 and 32 each add a right-aligned marker centred in the row. Other
					// codes show none.
					if (var9 == 48) {
						Font2.drawImage(10722, var7 + panelRect[2] - 10 - Font2.getImageWidth(
								10722, 0), var0 + var8 - var3 + (itemHeight - Font2.getImageHeight(
										10722, 0)) / 2, 0);
					} else if (var9 == 32) {
						Font2.drawImage(10723, var7 + panelRect[2] - 10 - Font2.getImageWidth(
								10723, 0), var0 + var8 - var3 + (itemHeight - Font2.getImageHeight(
										10723, 0)) / 2, 0);
					}

					if (var2) {
						Painter.drawFrame(3, var7 - 2, var0 + var8 - 3 - var3, panelRect[2], itemHeight + 6);
					}
				}
			}

			TextMetrics.setClip(var1[0], var1[1], var1[2], var1[3]);
		}

		Painter.drawButton(buttonRect[0], buttonRect[1], 8,
				buttonRect[2], 2641, flagC == 0 && clickAction == 1);
		Painter.drawButton(bodyRect[0], bodyRect[1], 8, bodyRect[2],
				2640, flagC == 0 && clickAction == 2);
	}

	private static void handleDocAction() {
		if (clickAction == 0) {
			int var0 = ListWidget.getSelected("doc");
			int var1 = findRecordIndex(0, keyList[var0]);
			openActionPage(keyList[var0], histogramBytes[0][var1]);
		} else if (clickAction == 2) {
			currentState = STATE_DIALOG;
			bulkAction = 0;
			Painter.showConfirm(Strings.get(1707, "di_\u63d0\u793a\u5220\u6b64\u516c\u6587", null), 0);
			// Document tabs 0 to 3 map to bulk targets 2 to 5, between the all-messages target 1
			// and the mailbox targets 6 and 7, so each list has its own target.
			bulkTarget = (byte) (docSelection + 2);
		} else if (clickAction == 1) {
			currentState = STATE_DIALOG;
			bulkAction = 1;
			bulkTarget = (byte) (docSelection + 2);
			Painter.showConfirm(Strings.get(1708, "di_\u63d0\u793a\u6807\u6b64\u516c\u6587", null), 0);
		}

	}

	private static void drawDocList() {
		int var5 = Painter.getButtonHeight(12);
		short var4 = panelRect[0];
		// The list starts below the tab row (button height + 5), and its clip is 10 pixels shorter
		// than the frame.
		int var0 = panelRect[1] + var5 + 5;
		if (ListWidget.getCount("doc") <= 0) {
			Painter.drawFrame(5, var4, var0, panelRect[2],
					panelRect[3] - var5);
			Painter.drawText(Strings.get(5, "di_\u5217\u8868\u4e3a\u7a7a", null),
					var4 + 5,
					var0 + 10, 8321219, 0, 0);
		} else {
			ListWidget.drawScrollBar("doc", panelRect[0] + panelRect[2], var0,
					panelRect[3] - var5);
			int[] var1 = TextMetrics.getClip();
			TextMetrics.setClip(panelRect[0], var0 - 3, panelRect[2],
					panelRect[3] - var5 - 10);
			short var3 = ListWidget.getState("doc")[4];

			for (int var6 = 0; var6 < ListWidget.getCount("doc"); ++var6) {
				int var9 = ListWidget.getItemY("doc", var6);
				if (var9 + itemHeight - var3 > 0
						&& var9 - var3 <= panelRect[3]) {
					boolean var2 = flagC == 0 && clickAction == 0
							&& ListWidget.getSelected("doc") == var6;
					Painter.drawFrame(5, var4, var0 + var9 - var3, panelRect[2] - 7, itemHeight);
					int var13 = findRecordIndex(0, keyList[var6]);
					byte var10 = flagTable[0][var13];
					java.lang.String var7 = mailSubjects[0][var13];
					long var8 = battleValues[0][var13];
					int var14 = var10 == 0 ? 1993 : 1994;

					int var11 = Font2.getImageHeight(var14, 0);
					int var12 = Font2.getImageWidth(var14, 0);
					Font2.drawImage(var14, var4 + 5, var0 + var9 - var3 + (
							lineHeight - var11) / 2, 0);
					Painter.drawString(Painter.formatTime(var8), var4 + 10 + var12, var0 + var9 - var3, 0,
							DialogManager.colors[2]);
					Label.drawScrolling("docmail" + var6, var7, var4 + 5, var0 + var9 - var3 + lineHeight,
							panelRect[2] - 16, var2 && panelRect[2] - 16 < TextMetrics.stringWidth(var7), 6280918);
					if (var2) {
						Painter.drawFrame(3, var4 - 2, var0 + var9 - 3 - var3, panelRect[2], itemHeight + 6);
					}
				}
			}

			TextMetrics.setClip(var1[0], var1[1], var1[2], var1[3]);
		}

		// Each tab shows a different image when selected and is highlighted only while it is the
		// current tab.
		Painter.drawButton(allTabRect[0], allTabRect[1], 12,
				allTabRect[2], docSelection == 0 ? 2405 : 2410, docSelection == 0);
		Painter.drawButton(docRect1[0], docRect1[1], 12,
				docRect1[2], docSelection == 1 ? 2406 : 2411, docSelection == 1);
		Painter.drawButton(docRect2[0], docRect2[1], 12,
				docRect2[2], docSelection == 2 ? 2407 : 2412, docSelection == 2);
		Painter.drawButton(docRect3[0], docRect3[1], 12,
				docRect3[2], docSelection == 3 ? 2408 : 2413, docSelection == 3);
		Painter.drawButton(buttonRect[0], buttonRect[1], 8,
				buttonRect[2], 2641, flagC == 0 && clickAction == 1);
		Painter.drawButton(bodyRect[0], bodyRect[1], 8, bodyRect[2],
				2640, flagC == 0 && clickAction == 2);
	}

	public static void requestRedraw(int type) {
		dirtyFlag = true;
		countByte = 2;
	}

	private static void handleSelection() {
		// mailBox 0 and 1 open entries with codes 32 and 33, and mailBox 1 has no branch for
		// action 1. mailBox 2 drives the compose page.
		if (mailBox == 0) {
			if (clickAction == 0) {
				int var0 = ListWidget.getSelected("mail");
				openActionPage(keyList[var0], (byte) 32);
			} else if (clickAction == 2) {
				currentState = STATE_DIALOG;
				bulkAction = 0;
				Painter.showConfirm(Strings.get(1709, "di_\u63d0\u793a\u5220\u6536\u4ef6\u7bb1", null), 0);
				bulkTarget = 6;
			} else if (clickAction == 1) {
				currentState = STATE_DIALOG;
				bulkAction = 1;
				bulkTarget = 6;
				Painter.showConfirm(Strings.get(1710, "di_\u63d0\u793a\u6807\u6536\u4ef6\u7bb1", null), 0);
			}
		} else if (mailBox == 1) {
			if (clickAction == 0) {
				int var0 = ListWidget.getSelected("mail");
				openActionPage(keyList[var0], (byte) 33);
			} else if (clickAction == 2) {
				currentState = STATE_DIALOG;
				bulkAction = 0;
				Painter.showConfirm(Strings.get(1711, "di_\u63d0\u793a\u5220\u53d1\u4ef6\u7bb1", null), 0);
				bulkTarget = 7;
			}
		} else if (mailBox == 2) {
			// Both paths here set loaded and enter STATE_COMPOSE in mode 1.
			if (clickAction == 0) {
				loaded = true;
				PacketSender.send((short) 6154, new byte[] { 0 });
				setMode(1);
				currentState = STATE_COMPOSE;
			} else if (clickAction == 1) {
				BattleCtl.open(1);
				FiefService.setSelection(0);
				FiefService.setPageType(1);
				setMode(1);
				currentState = STATE_COMPOSE;
				loaded = true;
			} else if (clickAction == 2) {
				DialogStore.select("menu", 4);
				KeyInput.close();
			} else if (clickAction == 3) {
				KeyInput.open("receiver",
						Strings.get(1660, "di_\u6536\u4ef6\u4eba",
								null), receiverText, 0, 2, 10, 0, false);
			} else if (clickAction == 4) {
				KeyInput.open("title",
						Strings.get(1661, "di_\u6807\u9898",
								null), titleText, 0, 0, 20, 0, false);
			} else if (clickAction == 5) {
				KeyInput.open("content", Strings.get(170, "di_\u5185\u5bb9", null),
						contentText, 0, 0, 100, 0, false);
			} else if (clickAction == 6) {
				// Fields are checked in the order receiver, title, content. The first empty one
				// shows its tip and nothing is sent. Only the exact empty string counts as empty.
				if (receiverText.equals("")) {
					Painter.showTip(Strings.get(1712, "di_\u63d0\u793a\u6536\u4ef6\u4eba\u7a7a", null));
				} else if (titleText.equals("")) {
					Painter.showTip(Strings.get(1713, "di_\u63d0\u793a\u6807\u9898\u7a7a", null));
				} else {
					if (contentText.equals("")) {
						Painter.showTip(Strings.get(1714, "di_\u63d0\u793a\u5185\u5bb9\u7a7a", null));
						return;
					}

					// The fields are cleared only after their values have been passed to
					// sendSendMsg, so the next compose starts blank.
					sendSendMsg(0, receiverText, titleText, contentText);
					currentState = 0;
					Painter.showWaiting(Strings.get(1682, "di_\u8054\u7f51\u53d1\u9001\u90ae\u4ef6", null));
					receiverText = "";
					titleText = "";
					contentText = "";
					KeyInput.close();
				}
			}
		}

	}
}
