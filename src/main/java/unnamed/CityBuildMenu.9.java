package unnamed;

public final class CityBuildMenu {
	private static int screenWidth = Screen.getWidth();   // canvas width
	private static int screenHeight = Screen.getHeight(); // canvas height
	private static int fontHeight2 = Painter.lineHeight(); // text line height
	/**
	 * Must stay above buttonWidth and buttonWidth2, which read scaleX during static
	 * initialization. For example, a 240 wide screen gives 5 and a 480 wide screen gives 10.
	 */
	private static int scaleX = (5 * screenWidth) / 240; // scaled to a 240 pixel wide reference screen
	private static int scaleY = (5 * screenHeight) / 320; // scaled to a 320 pixel high reference screen
	static int panelWidth = 0; // layout panel width
	static int panelHeight = 0;
	static int listHeight2 = 0; // height of the scrolling building list
	private static int counter = 0;
	private static int buttonHeight = Ui.scaledHeight(8);
	/**
	 * With scaleX 5 this is 50 pixels, and buttonWidth2 is 70.
	 */
	private static int buttonWidth = 40 + 2 * scaleX;
	private static int buttonWidth2 = 60 + 2 * scaleX; // gold upgrade button width
	static int cityIndex;
	private static boolean fiefTransferPending;
	private static short[][] buttonCoords = new short[][] { new short[] { 2253, 2245 }, new short[] { 2254, 2246 }, new short[] { 2255, 2247 }, new short[] { 2256, 2248 }, new short[] { 2258, 2250 }, new short[] { 2259, 2251 }, new short[] { 2257, 2249 } };
	static int slotIndex = 0; // currently selected building slot
	static int pageIndex;
	private static int selectedIndex2 = -1;
	private static short[] demolishTabIcon;
	private static short[] buildTabIcon;
	private static short[] hurryBounds;
	private static byte[] buildingIds; // technologies listed for this building
	private static byte dirtyFlag; // focused control; 2 = building list
	private static int loadState; // selected index in buildingIds list
	private static int listHeight; // row height in the building list
	private static String infoPanelKey = "infoPanelBuildstudy";
	private static short[] panelRect; // [x, y, width, height]
	private static int drawState;
	private static int buildState;
	private static int[][] costTable;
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
	Ui.drawText(new StringBuffer().append("(").append(curY).append(">").append(curY + 1).append(")").toString(), x + 10 + iconW + Painter.stringWidth(GameData.getTechName(selectedIndex2)), rowY + 3, 0, Chrome.colors[2]);
	Ui.drawText(Ui.formatTime((long)cost), x + 2 * scaleX + iconW, rowY + Painter.lineHeight(), 0, Chrome.colors[2]);
	// The bar is the elapsed share of the level time. For example, a total of 600 with 150
	// remaining gives (600-150)*100/600 = 75.
	Ui.drawProgressBar(x + 10 + iconW, rowY + 2 * Painter.lineHeight() + 3, panelWidth - iconW - 20 - buttonWidth, (nextY - cost) * 100 / nextY, 1);
	rowY += panelHeight;
	Sprites.draw(2534, x, rowY + (fontHeight2 - 16) / 2, 0);
	bottomY = rowY + fontHeight2;
	// Each tab is highlighted when dirtyFlag matches its value of 0, 1 or 3; the value 2
	// highlights the list instead.
	Ui.drawTabButton(buildTabIcon[0], buildTabIcon[1], 8, buildTabIcon[2], 2585, dirtyFlag == 0);
	Ui.drawTabButton(hurryBounds[0], hurryBounds[1], 8, hurryBounds[2], 2569, dirtyFlag == 1);
	Ui.drawTabButton(demolishTabIcon[0], demolishTabIcon[1], 8, demolishTabIcon[2], 2547, dirtyFlag == 3);
	} else {
	Sprites.draw(2534, x, rowY + (fontHeight2 - 16) / 2, 0);
	bottomY = rowY + fontHeight2;
	Ui.drawTabButton(buildTabIcon[0], buildTabIcon[1], 8, buildTabIcon[2], 2573, dirtyFlag == 0);
	Ui.drawTabButton(hurryBounds[0], hurryBounds[1], 8, hurryBounds[2], 2552, dirtyFlag == 1);
	Ui.drawTabButton(demolishTabIcon[0], demolishTabIcon[1], 8, demolishTabIcon[2], 2547, dirtyFlag == 3);
	}
	ScrollList.drawScrollBar("itemlist_study", x + panelWidth - 5, bottomY, listHeight2);
	// The list is drawn under its own clip, and the saved clip is put back after the loop so later
	// drawing is not cut off.
	int[] saved = Painter.getClip();
	Painter.setClip(x, bottomY - 3, panelWidth, listHeight2);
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
	Ui.drawText(new StringBuffer().append("(").append(Texts.get(32, "res_\u5c06\u9886\u7b49\u7ea7", new String[][] { new String[] { "\u7b49\u7ea7", new StringBuffer().append(level2).append("").toString() } })).append(")").toString(), x + 2 * scaleX + textW + Painter.stringWidth(GameData.getTechName(buildingIds[i])), listTop + rowTop, 0, selected != 0 ? 16383799 : Chrome.colors[2]);
	} else
	{
	String cityName = GameData.getFiefName(fiefIdx);
	Ui.drawText(Texts.get(806, "re_\u5728\u5c01\u5347\u7ea7", new String[][] { new String[] { "\u5c01\u5730\u540d", cityName } }), x + 2 * scaleX + textW + Painter.stringWidth(GameData.getTechName(buildingIds[i])), listTop + rowTop, 0, selected != 0 ? 16383799 : Chrome.colors[2]);
	}
	} else
	{
	Ui.drawText(new StringBuffer().append("(").append(Texts.get(32, "res_\u5c06\u9886\u7b49\u7ea7", new String[][] { new String[] { "\u7b49\u7ea7", new StringBuffer().append(level2).append("").toString() } })).append(")").toString(), x + 2 * scaleX + textW + Painter.stringWidth(GameData.getTechName(buildingIds[i])), listTop + rowTop, 0, selected != 0 ? 16383799 : Chrome.colors[2]);
	}
	int cost2 = GameData.getTechEffectType(buildingIds[i]);
	// At max level the current level's effect is shown under the max-level label; otherwise the
	// next level's effect is shown under the upgrade label.
	int maxed = level2 >= GameData.getTechMaxLevel(buildingIds[i]) ? 1 : 0;
	String desc = GameData.describeEffect(cost2, GameData.getTechEffectValue(buildingIds[i], maxed != 0 ? level2 : level2 + 1));
	int maxChars;
	if((maxChars = panelWidth / 3 * Painter.stringWidth(Texts.get(808, "di_\u662f", null))) < desc.length())
	{
	// The text keeps its first maxChars characters and gets "..." appended.
	desc = new StringBuffer().append(desc.substring(0, maxChars)).append("...").toString();
	}
	Ui.drawWrappedText(maxed != 0 ? new StringBuffer().append(Texts.get(802, "di_\u63d0\u793a\u5df2\u6ee1\u7ea7", null)).append(":").append(desc).toString() : new StringBuffer().append(Texts.get(807, "di_\u5347\u7ea7", null)).append(":").append(desc).toString(), x + 2 * scaleX + textW, listTop + listHeight / 2 + rowTop, panelWidth - textW - 3 * scaleX, selected != 0 ? 8321219 : Chrome.colors[2]);
	}
	Painter.setClip(saved[0], saved[1], saved[2], saved[3]);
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
	int[] saved = Painter.getClip();
	Painter.setClip(x, Ui.contentTop + 5, Ui.width - 20, panelRect[3]);
	int nextLevel = GameData.getTechLevel(buildingIds[loadState]) + 1;
	int cost = GameData.getTechEffectType(buildingIds[loadState]);
	Sprites.draw(7992, x, top, 0);
	int lineY = top + Sprites.getHeight(7992, 0);
	Object unused = null;
	Painter.setColor(6280918);
	int titleBottom;
	if(nextLevel <= 1)
	{
	String heading;
	titleBottom = Painter.drawWrapped(heading = Texts.get(2043, "di_\u6807\u9898\u65e0", null), x, lineY, x, baseY, panelWidth - 20, counter);
	} else
	{
	String heading = new StringBuffer().append(GameData.getTechName(buildingIds[loadState])).append(Texts.get(32, "res_\u5c06\u9886\u7b49\u7ea7", new String[][] { new String[] { "\u7b49\u7ea7", new StringBuffer().append(nextLevel - 1).append("").toString() } })).append(":").toString();
	titleBottom = Painter.drawWrapped(new StringBuffer().append(heading).append(GameData.describeEffect(cost, GameData.getTechEffectValue(buildingIds[loadState], nextLevel - 1))).toString(), x, lineY, x, baseY, panelWidth - 20, counter);
	}
	Sprites.draw(2487, x, titleBottom, 0);
	int afterTitle = titleBottom + Sprites.getHeight(2488, 0);
	if(GameData.getTechLevel(buildingIds[loadState]) < GameData.getTechMaxLevel(buildingIds[loadState]))
	{
	String heading = new StringBuffer().append(GameData.getTechName(buildingIds[loadState])).append(Texts.get(32, "res_\u5c06\u9886\u7b49\u7ea7", new String[][] { new String[] { "\u7b49\u7ea7", new StringBuffer().append(nextLevel).append("").toString() } })).append(":").toString();
	int levelBottom = Painter.drawWrapped(new StringBuffer().append(heading).append(GameData.describeEffect(cost, GameData.getTechEffectValue(buildingIds[loadState], nextLevel))).toString(), x, afterTitle, x, baseY, panelWidth - 20, counter);
	Sprites.draw(7993, x, levelBottom, 0);
	int lineY2 = levelBottom + Sprites.getHeight(7993, 0);
	String[] labels = new String[] { new StringBuffer().append(Texts.get(740, "di_\u9700\u8981\u94dc\u94b1", null)).append(":").toString(), new StringBuffer().append(Texts.get(2301, "di_\u9700\u8981\u767d\u94f6", null)).append(":").toString(), new StringBuffer().append(Texts.get(741, "di_\u524d\u63d0\u5efa\u7b51", null)).append(":").toString(), Texts.get(820, "di_\u524d\u63d0\u79d1\u6280", null), new StringBuffer().append(Texts.get(778, "di_\u9700\u8981\u65f6\u95f4", null)).append(":").toString() };
	String[] values = new String[] { new StringBuffer().append(GameData.getCopperCost(buildingIds[loadState], nextLevel)).append("").toString(), new StringBuffer().append(GameData.getSilverCost(buildingIds[loadState], nextLevel)).append("").toString(), new StringBuffer().append(GameData.getBuildingName(GameData.getRequiredBuilding(buildingIds[loadState], nextLevel))).append("").append(Texts.get(32, "res_\u5c06\u9886\u7b49\u7ea7", new String[][] { new String[] { "\u7b49\u7ea7", new StringBuffer().append(GameData.getRequiredBuildingLevel(buildingIds[loadState], nextLevel)).append("").toString() } })).toString(), new StringBuffer().append(GameData.getTechName(GameData.getRequiredTech(buildingIds[loadState], nextLevel))).append("").append(Texts.get(32, "res_\u5c06\u9886\u7b49\u7ea7", new String[][] { new String[] { "\u7b49\u7ea7", new StringBuffer().append(GameData.getRequiredTechLevel(buildingIds[loadState], nextLevel)).append("").toString() } })).toString(), Ui.formatTime((long)GameData.getTechTime(buildingIds[loadState], nextLevel)) };
	for(int i = 0; i < labels.length; ++i)
	{
	if(i == 0 && !values[i].equals("0") || i == 1 && !values[i].equals("0") || i == 2 && GameData.getRequiredBuilding(buildingIds[loadState], nextLevel) != 0 || i == 3 && GameData.getRequiredTechLevel(buildingIds[loadState], nextLevel) != 0 || i == 4)
	{
	Painter.drawWrapped(labels[i], x, lineY2, x, baseY, panelWidth - 20, counter);
	// The value starts right after its label's width. Only the value's bottom advances lineY2, so
	// a label that wraps further than its value can be overdrawn.
	lineY2 = Painter.drawWrapped(values[i], x + Painter.stringWidth(labels[i]), lineY2, x + Painter.stringWidth(labels[i]), baseY, panelWidth - 20, counter);
	}
	}
	// The clip is restored before the footer, so the footer is drawn unclipped and in its own
	// color.
	Painter.setClip(saved[0], saved[1], saved[2], saved[3]);
	Painter.setColor(15204202);
	Painter.drawWrapped(Texts.get(809, "di_\u63d0\u793a\u5982\u679c\u94dc\u94b1", null), x, lineY2, x, baseY, panelWidth - 20, counter - 10);
	// Returning here skips the second clip restore, which has already happened.
	return;
	} else
	{
	int levelBottom = Painter.drawWrapped(Texts.get(802, "di_\u63d0\u793a\u5df2\u6ee1\u7ea7", null), x, afterTitle, x, baseY, panelWidth - 20, counter);
	Sprites.draw(7993, x, levelBottom, 0);
	int lineY3 = levelBottom + Sprites.getHeight(7993, 0);
	Painter.drawWrapped(Texts.get(802, "di_\u63d0\u793a\u5df2\u6ee1\u7ea7", null), x, lineY3, x, baseY, panelWidth - 20, counter);
	}
	Painter.setClip(saved[0], saved[1], saved[2], saved[3]);
	}
	/**
	 * Lays out the level view: it sets panelHeight and listHeight2 for drawMainPanel, places the
	 * buttons, and recreates both scroll panels.
	 */
	private static void layoutLevelButtons() {
	int h1 = Sprites.getHeight(2487, 0);
	// The header is two text lines plus 6, but never less than 55. For example, a line height of
	// 20 gives 46, raised to 55, and 30 gives 66.
	if((panelHeight = 2 * fontHeight2 + 6) < 55)
	{
	panelHeight = 55;
	}
	// The list takes what is left after the margins, header, button row and two separator sprites.
	listHeight2 = Ui.contentHeight - 20 - panelHeight - buttonHeight - h1 * 2;
	panelWidth = Ui.width - 10;
	String group = "buildlevel";
	ButtonBar.open("buildlevel", true);
	Buttons.define("buildlevel_level", 8, 2573, 2573, "", buttonWidth);
	Buttons.define("buildlevel_return", 8, 2547, 2547, "", buttonWidth);
	if(ButtonBar.placedCount(group) == 0)
	{
	int x = Ui.left + 5;
	int y = Ui.top + Ui.height - 5 - buttonHeight;
	ButtonBar.place(group, "buildlevel_level", x, y);
	ButtonBar.place(group, "buildlevel_return", x + panelWidth - buttonWidth, y);
	}
	int h2 = 6 * fontHeight2;
	ScrollPanel.remove("levelbuild");
	ScrollPanel.remove("levelbuild1");
	ScrollPanel.create("levelbuild", new short[] { (short)(Ui.left + 5), (short)(Ui.contentTop + 10 + panelHeight + h1 * 2), (short)panelWidth, (short)listHeight2, 0, 0, (short)panelWidth, (short)h2 });
	ScrollPanel.getState("levelbuild")[5] = 0;
	int h3;
	// Building types above 3 get a header tall enough for four lines instead of two.
	if((pageIndex = GameData.getBuildingType(cityIndex, slotIndex)) > 3)
	{
	h3 = 4 * fontHeight2 + 6;
	} else
	{
	h3 = 2 * fontHeight2 + 6;
	}
	ScrollPanel.create("levelbuild1", new short[] { (short)(Ui.left + 5), (short)(Ui.contentTop + 5 + h1), (short)panelWidth, (short)panelHeight, 0, 0, (short)panelWidth, (short)h3 });
	ScrollPanel.getState("levelbuild")[5] = 0;
	// This is set at the end, after both panels have been created.
	buildState = 2;
	}
}
