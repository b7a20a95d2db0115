package unnamed;

public final class CityBuildMenu
{
	public static int mode;

	//公共参数
	private static int fontHeight = TextPainter.fontHeight();
	private static int screenWidth = ScreenSize.width();
	private static int screenHeight = ScreenSize.height();
	private static int lineHeight = TextPainter.fontHeight();

	/**
	 * This scales spacing from a 240 px-wide reference screen. At 240 it gives 5; at 320 it gives
	 * 6, because integer division truncates 6.67.
	 */
	private static int scaleX = 5 * screenWidth / 240;

	static int panelWidth = 0;
	static int panelHeight = 0;
	static int adjustAreaHeight = 0;

	private static int buttonHeight = UiFrame.styleHeight(8);
	private static int buttonWidth = 40 + 2 * scaleX;
	private static int wideButtonWidth = 60 + 2 * scaleX;

	static long targetId = -1L;
	static int cityIndex;
	static int currentIndex;
	static final int iconHeight = ImageStore.imageHeight(1876, 0);

	//建筑界面
	static int slotIndex = 0;
	private static int storedValue;
	private static byte checkFlag;
	private static byte optionFlag;
	private static byte confirmFlag;
	private static String[] chooseSounds = new String[] { "choose.mp3", "choose.mp3", "choose.mp3", "choose.mp3" };

	static int pendingAction = 0;
	static boolean dirty = false;
	static int activeTab = 0;

	private static int[] headerRect;
	private static int[] secondTabRect;
	private static int[] firstTabRect;
	private static int[] countLabelRect;
	private static boolean tabsVisible;
	static int contentWidth;
	private static int screenState;
	private static int savedScreen;
	private static byte selectorKind;
	static int pendingCommand;
	private static short[] itemIds;
	static int selectorId;
	static int selectorCount;
	private static byte adjustStage;
	private static int goodId;
	private static byte adjustState;
	private static boolean confirming;
	private static int maxBuyCount;
	private static int buyCount;
	private static short[] confirmRect;
	private static boolean typeChosen;
	private static byte buyStep;
	private static int drawMode;
	private static short[] buttonRect;
	private static byte focusTarget;
	private static long[] goodsList;
	private static String emptyHint;
	private static byte purchaseType;
	private static long[] goodUids;
	private static int[] stockLimits;
	private static short[] costList;
	private static short[] silverPrices;
	private static byte chargeType;

	private static String[] cityNames;
	private static String[] cityTypes;
	private static int[][] cityCoords;
	private static byte[] taxRates;
	private static int[] cityX;
	private static int[] cityY;
	private static byte[][] byteGrid;
	private static int[][] costTable;

	public static long amountFirst;
	public static int cityBuildings;
	public static int currentPage;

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
		confirming = false;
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
				UiFrame.dialogShown = false;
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
		if (tabsVisible)
		{
			UiFrame.drawImageButton(firstTabRect[0], firstTabRect[1], 8, firstTabRect[2], 2612, activeTab == 1);
			UiFrame.drawImageButton(secondTabRect[0], secondTabRect[1], 8, secondTabRect[2], 2617, activeTab == 2);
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
		int iconW = ImageStore.imageWidth(iconId = CityData.typeIcon(typeIndex), 0);
		ImageStore.drawImage(iconId, x, (y + (h - ImageStore.imageHeight(iconId, 0)) / 2), 0);
		int textX = x + (iconW + scaleX);
		String initial = cityTypes[index].substring(0, 1);
		UiFrame.drawText(new StringBuffer().append(cityNames[index]).append("(").append(initial).append(" ").append(cityCoords[index][0]).append(" , ").append(cityCoords[index][1]).append(")").toString(), textX, y, 0, 16383799);
		UiFrame.drawText(new StringBuffer().append(Lang.translate(194, "di_\u7a0e\u7387", null)).append(taxRates[index]).append("%").toString(), textX, y + 18, 0, 6280918);
		// The talent text is placed after the measured width of the tax text on the same row.
		UiFrame.drawText(new StringBuffer().append(Lang.translate(193, "di_\u5929\u8d4b", null)).append(CityData.talentName(byteGrid[index][0])).append("").toString(), textX + TextPainter.stringWidth(new StringBuffer().append(Lang.translate(194, "di_\u7a0e\u7387", null)).append(taxRates[index]).append("%").toString()) + scaleX, y + 18, 0, 15204202);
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
		UiFrame.dialogShown = false;
		if (goodUids.length <= 0)
		{
			UiFrame.showTip(Lang.translate(901, "di_\u63d0\u793a\u5546\u54c1\u552e\u5b8c", null));
			// This returns for every type except 1, so only purchase type 1 resets
			// MenuController.state after a sold-out tip.
			if ((purchaseType == 0) || (purchaseType != 1))
				return;
			MenuController.state = 0;
			return;
		}
		if (purchaseType == 0)
			screenState = savedScreen;
		else if (purchaseType == 1)
			MenuController.openMenu(26);
		adjustStage = 2;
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
		db.updateGoodFields(PacketBuffer.readLong(packet), PacketBuffer.readInt(packet), PacketBuffer.readShort(packet), PacketBuffer.readShort(packet));
		// The selector is reopened with the updated good before the result message appears.
		// Whatever the flag, chargeType 1 shows a popup and other types show a waiting message.
		if (selectorKind == 0)
			openSelector(selectorId, pendingCommand);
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
}
