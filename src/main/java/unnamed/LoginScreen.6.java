package unnamed;

public final class LoginScreen {
	public static int stage;
	private static final int screenWidth = Device.getScreenWidth();
	private static final int screenHeight = Device.getScreenHeight();
	private static final int bottomMargin = Ui.rowHeight(8);
	private static int lineHeight = Painter.fontHeight();
	private static int buttonWidth = 40 + 2 * LoginScreen.buttonPadding;
	private static int buttonHeight2 = Ui.rowHeight(8);
	private static int contentHeight;
	private static int cellHeight = Painter.fontHeight();
	public static short backgroundImageId = 1622;
	public static int panelX;
	public static int panelY;
	public static int areaWidth;
	public static int areaHeight;
	private static int offsetX;
	private static int offsetY;
	private static int scrollPos;
	private static int scrollMax;
	private static int frameCount;
	private static boolean needsRefresh;
	private static String statusText = "";
	private static int selectedRow;
	private static short contentWidth;
	private static String activityListId;
	private static int announceFocus;
	private static short[] backButtonRect;
	private static int[] prevButtonRect;
	private static int[] nextButtonRect;
	private static int[] pageLabelRect;
	private static short[] activityListRect;
	private static int announceCount;
	private static String detailPanelId;
	private static int serverIdx;
	private static String detailText;
	private static byte activityDir;
	private static boolean dialogOpen;
	private static int updateMode;
	private static int updateStep;
	private static String updateServer;
	private static String[] updateFiles;
	private static byte[][] updateData;
	private static long updateTime;
	private static boolean buttonsShown;
	private static byte[] pageModes;
	private static short[][] pageIcons;
	private static short[][] pageIconsPressed;
	private static int currentPage2;
	private static int lastSelected;
	static int[][] cellRects;
	static int[][] iconRects;
	public static String[] startTimes;
	public static String[] endTimes;
	public static String[] activityTitles;
	private static int pageTotal;
	private static int pageIndex;
	private static long[] charatorIds;
	private static String[] charatorNames;
	private static int[] charatorTypes;
	private static byte[] charatorLevels;
	private static String[] charatorNotes;
	private static String[] charatorNoteDetails;

	private static void drawAnnouncements() {
		// no titles yet means the list is still being requested
		boolean requesting = activityTitles == null;
		Scene.drawBackground((short) 3499);
		short x = activityListRect[0];
		short y = activityListRect[1];
		short width = activityListRect[2];
		short height = activityListRect[3];
		if (ListView.count(activityListId) <= 0) {
			Ui.drawBox(5, x, y, width, height);
			Ui.drawText(requesting ? Texts.get(219, "di_请求中", null) : Texts.get(5, "di_列表为空", null),
					x + 5, y + 10, 8321219, 0, 0);
		} else {
			int barWidth = Device.getScreenWidth() - 2 * Ui.frameX - 20;
			Ui.drawTextBar(x, Ui.frameY + Ui.frameHeight - 2 - buttonHeight2 - buttonHeight2 / 2,
					10, barWidth, "", false);
			ListView.drawScrollBar(activityListId, x + width, y, height);
			// The else branch guarantees a count above zero. The list's total height at index 5 is
			// split evenly between rows, minus 3 for spacing.
			int itemHeight = ListView.bounds(activityListId)[5] / ListView.count(activityListId) - 3;
			short scroll = ListView.bounds(activityListId)[4];
			// The clip is saved here and restored after the loop, so the list's clip does not leak
			// into the buttons drawn below.
			int[] clip = Painter.getClip();
			Painter.setClip(x, y - 3, width, height);

			for (int i = 0; i < ListView.count(activityListId); i++) {
				String title = new StringBuffer().append(i + 1).append("、")
						.append(activityTitles[i]).toString();
				String time = new StringBuffer().append("(")
						.append(Texts.get(121, "di_开始时间", null))
						.append(startTimes[i]).append("    ")
						.append(Texts.get(1405, "di_结束时间", null))
						.append(endTimes[i]).append(")").toString();
				int itemY = ListView.itemY(activityListId, i);
				// Draws a row only if part of it lies inside the visible window after scrolling.
				if (itemY + itemHeight - scroll > 0 && itemY - scroll <= height) {
					boolean focused = ListView.selectedIndex(activityListId) == i && announceFocus == 0;
					Ui.drawBox(5, x, y + itemY - scroll, width, itemHeight);
					Ui.drawTextLine(new StringBuffer().append(i + 1).append("、").toString(), x + 5,
							(y + y + itemHeight - 2 * lineHeight) / 2 + itemY - scroll, 0, 3381657);
					Marquee.draw(new StringBuffer().append("AnnoTitle").append(i).toString(),
							activityTitles[i], x + 25,
							(y + y + itemHeight - 2 * lineHeight) / 2 + itemY - scroll, width - 30,
							focused && width - 30 < Painter.stringWidth(title), 3381657);
					Marquee.draw(new StringBuffer().append("ActivityTime").append(i).toString(),
							time, x + 5,
							(y + y + itemHeight - 2 * lineHeight) / 2 + itemY - scroll + lineHeight, width - 10,
							focused && width - 10 < Painter.stringWidth(time), 3328089);
					if (focused) {
						Ui.drawBox(3, x - 2, y + itemY - 3 - scroll, width + 4, itemHeight + 6);
					}
				}
			}

			Painter.setClip(clip[0], clip[1], clip[2], clip[3]);
		}

		// announceFocus 0 is the list, 1 previous, 2 page label, 3 next, and 4 back.
		Ui.drawIconBar(backButtonRect[0], backButtonRect[1], 8, backButtonRect[2], 2547, announceFocus == 4);
		Ui.drawIconBar(prevButtonRect[0], prevButtonRect[1], 8, prevButtonRect[2], 2612, announceFocus == 1);
		Ui.drawIconBar(nextButtonRect[0], nextButtonRect[1], 8, nextButtonRect[2], 2617, announceFocus == 3);
		Ui.drawTextBar(pageLabelRect[0], pageLabelRect[1], 8, pageLabelRect[2],
				new StringBuffer().append(pageIndex).append("/").append(pageTotal).toString(),
				announceFocus == 2);
	}

	/**
	 * With no titles, drawAnnouncements shows the "requesting" text again.
	 */
	private static void clearAnnouncements() {
		activityTitles = null;
		announceCount = 0;
	}

	private static void showInfo(String text) {
		int buttonY = Ui.frameY + Ui.frameHeight - 5 - buttonHeight2;
		contentWidth = (short) (Ui.frameWidth - 15);
		contentHeight = Ui.contentAreaHeight - 15 - buttonHeight2;
		String groupId = "sysDetail";
		String[] buttonIds = {"sysDetail_return"};
		ButtonGroup.reset(groupId, true);
		Widgets.createButton(buttonIds[0], 8, 2547, 2547, "返回", buttonWidth);
		// Buttons are added only into an empty group, so reopening does not stack duplicates.
		if (ButtonGroup.getButtonCount(groupId) == 0) {
			ButtonGroup.add(groupId, buttonIds[0], Ui.frameX + Ui.frameWidth - 5 - buttonWidth, buttonY);
		}

		ButtonGroup.setFocus(groupId, 1);
		TextView.create(detailPanelId);
		short[] bounds = {(short) (Ui.frameX + 5),
				(short) (Ui.contentY + 10 + (cellHeight + 6)), contentWidth,
				(short) (contentHeight - (cellHeight + 11) - 10)};
		TextView.setBounds(detailPanelId, bounds);
		if (text != null) {
			// Text is measured 30 narrower than the panel but laid out 10 narrower, which leaves
			// spare height rather than clipped lines.
			int textHeight = Ui.measureTextHeight(text, contentWidth - 30);
			detailText = text;
			TextView.setContentSize(detailPanelId, contentWidth - 10, textHeight);
		}

		// Text takes focus first each time the panel opens.
		serverIdx = 0;
	}

	/**
	 * Returns 1 when the return button is confirmed, otherwise -1. serverIdx 0 gives the text view
	 * the active mode 3, and 1 gives it to the buttons.
	 */
	private static int handleDetailInput() {
		// move focus to the buttons once the text is scrolled to its end or does not need scrolling
		if (TextView.handleInput(detailPanelId, serverIdx == 0 ? 3 : 2) == 2
				|| TextView.getMetrics(detailPanelId)[3] > TextView.getMetrics(detailPanelId)[7]
				&& serverIdx == 0) {
			serverIdx = 1;
		}

		String groupId = "sysDetail";
		if (Keys.isPressed(262144)) {
			Ui.closePopup();
			ButtonGroup.setFocus(groupId, ButtonGroup.getFocusCount(groupId) - 1);
			Keys.clear();
		}

		// Pressing key 1 while on the first button hands focus back to the text.
		if (ButtonGroup.getFocus(groupId) == 0 && serverIdx == 1 && Keys.isPressed(1)) {
			serverIdx = 0;
			Keys.clear();
		}

		if (ButtonGroup.handleInput(groupId, serverIdx == 1 ? 3 : 2).endsWith("2")) {
			byte focus = ButtonGroup.getFocus(groupId);
			ButtonGroup.reset(groupId, true);
			if (focus == 0) {
				return 1;
			}
		}

		return -1;
	}

	private static void openCharatorList() {
		activityDir = 0;
		String groupId = "charators";
		Widgets.remove("charators");
		Widgets.createButton("charators_return", 8, 2547, 2547, "", buttonWidth);
		if (ButtonGroup.getButtonCount(groupId) == 0) {
			ButtonGroup.add(groupId, "charators_return", Ui.frameX + Ui.frameWidth - 5 - buttonWidth,
					Ui.frameY + Ui.frameHeight - 5 - buttonHeight2);
		}

		ListView.reset(groupId);
		// Rows are added only when setBounds returns 0 and ids exist; each row is 55 high.
		if (ListView.setBounds(groupId,
				new short[] {(short) (Ui.frameX + 5), (short) (Ui.contentY + 5),
						(short) (Ui.frameWidth - 15), (short) (Ui.contentAreaHeight - 15 - bottomMargin)})
				== 0 && charatorIds != null) {
			for (int i = 0; i < charatorIds.length; i++) {
				ListView.addItem(groupId, 55);
			}
		}

		Scene.setDirty(true);
	}

	/**
	 * Returns -1 while undecided, 0 when the return button is chosen, or the id of the chosen row.
	 * A character id of 0 or -1 reads the same as those results. activityDir 0 means the list has
	 * focus, and 1 means the buttons have it.
	 */
	private static long handleCharatorInput() {
		String groupId = "charators";
		boolean confirmed = false;
		int popupState;
		if ((popupState = Ui.getPopupState()) == 0) {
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
				// Moving past the last row hands focus to the buttons. A result of -100 or less
				// keeps focus on the list, and 10000 or more confirms the current row.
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
			if (activityDir == 0) {
				int selected = ListView.selectedIndex(groupId);
				// The list was filled with one row per entry of charatorIds, so the selected index
				// addresses that array directly.
				return charatorIds[selected];
			}

			if (activityDir == 1) {
				return 0L;
			}
		}

		return -1L;
	}

	private static void drawCharatorList() {
		Resources.drawImage(backgroundImageId,
				(screenWidth - Resources.getWidth(backgroundImageId, 0)) / 2,
				(screenHeight - Resources.getHeight(backgroundImageId, 0)) / 2, 0);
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
		// The early return above guarantees the count is non-zero here.
		int itemHeight = ListView.bounds(groupId)[5] / ListView.count(groupId) - 3;
		short scroll = ListView.bounds(groupId)[4];
		int[] clip = Painter.getClip();
		Painter.setClip(x, y - 3, width, height);

		for (int i = 0; i < ListView.count(groupId); i++) {
			int itemY = ListView.itemY(groupId, i);
			if (itemY + itemHeight - scroll > 0 && itemY - scroll <= height) {
				boolean focused = ListView.selectedIndex(groupId) == i && activityDir == 0;
				Ui.drawBox(5, x, y + itemY - scroll, width, itemHeight);
				int rowTop = y - scroll + itemY;
				short iconId = Ui.getIconId(charatorTypes[i], 0);
				int iconWidth = Resources.getWidth(iconId, 0);
				Resources.drawImage(iconId, x + 5, rowTop + (itemHeight - Resources.getHeight(iconId, 0)) / 2, 0);
				// A row with a note uses two lines, name on top and note at mid-row. Without a
				// note, the name is centred vertically.
				if (charatorNotes[i] != null) {
					Ui.drawText(new StringBuffer().append(charatorNames[i]).append("(")
							.append(Texts.get(2267, "re_等级",
									new String[][] {{"等级", new StringBuffer().append("")
											.append(charatorLevels[i]).toString()}}))
							.append(")").toString(), x + iconWidth + 15, rowTop, 8321219, 0, 0);
					Ui.drawText(new StringBuffer().append(charatorNotes[i]).append("(")
							.append(charatorNoteDetails[i]).append(")").toString(),
							x + iconWidth + 15, rowTop + itemHeight / 2, 3381657, 0, 0);
				} else {
					Ui.drawText(new StringBuffer().append(charatorNames[i]).append("(")
							.append(Texts.get(2267, "re_等级",
									new String[][] {{"等级", new StringBuffer().append("")
											.append(charatorLevels[i]).toString()}}))
							.append(")").toString(), x + iconWidth + 15,
							rowTop + (itemHeight - cellHeight) / 2, 8321219, 0, 0);
				}

				if (focused) {
					Ui.drawBox(3, x - 2, y + itemY - 3 - scroll, width + 4, itemHeight + 6);
				}
			}
		}

		Painter.setClip(clip[0], clip[1], clip[2], clip[3]);
		Ui.drawTextBar(x, y + height, 10, width, "", false);
	}

	public static void showGameOptions() {
		stage = 38;
		String groupId = "gameoption";
		String[] buttonIds = {"gp_set", "gp_manage", "gp_help",
				"gp_net", "gp_about", "gp_quit", "gp_return"};
		short[] iconIds = {3086, 3087, 3081, 3083, 3084, 3085, 3082};
		String[] labels = {"游戏设置", "游戏管理", "游戏帮助", "访问官网",
				"关于游戏", "退出游戏", "返回封面"};
		// This variant drops the "gp_net" entry. The three arrays are read by the same index, so
		// they must keep equal length and matching order.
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
			// Spreads the leftover height evenly over count + 1 gaps, after a 30 px top margin and
			// 30 px bottom margin. With a height of 300, seven rows of 30 give (300 - 210 - 60) /
			// 8 = 3. Too many rows make the gap negative and the buttons overlap.
			int gap = (areaHeight - count * buttonRowHeight - 60) / (count + 1);
			int top = panelY + 30 + gap;

			for (int i = 0; i < buttonIds.length; i++) {
				Widgets.createButton(buttonIds[i], 2, iconIds[i], iconIds[i], labels[i], areaWidth / 2);
				ButtonGroup.add(groupId, buttonIds[i], buttonX, top + i * (buttonRowHeight + gap));
			}
		}

		dialogOpen = false;
	}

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
	 * Runs one step per call: 0 waits for the file list, 1 waits for the user's choice, 2
	 * downloads, and 3 shows the failure dialog. Always returns -1.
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
							// Strips everything up to the last '/': for "res/img/a.png" the
							// slashes at 3 and 7 move nameStart to 4 and then 8, leaving "a.png".
							// A name without '/' stays whole.
							while (slash >= 0) {
								if ((slash = updateFiles[i].indexOf("/", nameStart)) >= 0) {
									nameStart = slash + 1;
								}
							}

							updateFiles[i] = updateFiles[i].substring(nameStart, updateFiles[i].length());
						}

						updateData = new byte[updateFiles.length][];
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
				// Choices follow the option order shown in step 0: 0 downloads, 1 skips the update
				// and logs in, and 2 goes back.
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
						if (updateData[i] == null) {
							updateData[i] = Resources.download(AppConfig.resourcePath, updateServer,
									updateFiles[i], false);
							if (updateData[i] != null) {
								// Each file that arrives restarts the clock, so the 60-second
								// limit below measures time since the last progress, not since the
								// download began.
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
								// Stored resources are wiped when the app version is newer than
								// the stored one, before the new files are written.
								if (AppConfig.getVersion() > Store.getVersion()) {
									Store.clearResources();
								}

								// pack the date fields of the current time into one number
								long now = GameClock.now();
								// Packs three time fields as first*10000 + second*100 + third. For
								// example, 12, 3 and 4 give 120304. This reads back unambiguously
								// only while the second and third fields stay below 100.
								int date = Device.getTimeField(now, 1) * 10000
										+ Device.getTimeField(now, 2) * 100 + Device.getTimeField(now, 5);
								Store.setUpdateDate((long) date);
							}

							// Files are written only once every one has downloaded, so a partial
							// set is never saved.
							for (int i = 0; i < updateFiles.length; i++) {
								Store.saveFile(updateFiles[i], updateData[i]);
							}

							stage = 28;
							tryLogin();
							updateFiles = null;
							updateData = null;
						} catch (Exception e) {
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

	public static void drawPage(int page) {
		currentPage2 = page;
		// The menu is 200 wide and centred; narrower screens give a negative x.
		short menuX = (short) ((Device.getScreenWidth() - 200) / 2);
		String[] buttonIds = null;
		// pageIconsPressed[page] must be at least as long as pageIcons[page]. Ids come from icon
		// numbers, so a repeated icon on one page yields a repeated id.
		if (pageIcons[page] != null && pageIcons[page].length > 0) {
			int buttonSize = Resources.getWidth(pageIcons[page][0], 0) + 40;
			buttonIds = new String[pageIcons[page].length];

			for (int i = 0; i < pageIcons[page].length; i++) {
				buttonIds[i] = new StringBuffer().append(pageIcons[page][i]).append("").toString();
				Widgets.createButton(buttonIds[i], 8, pageIcons[page][i], pageIconsPressed[page][i], null, buttonSize);
			}
		}

		Ui.showIconMenu(menuX, 50, 200, 130, buttonIds, pageModes[currentPage2] == 1 ? 40000 : 0,
				pageModes[currentPage2]);
	}

	public static void resetPage() {
		currentPage2 = -1;
	}

	private static void gotoScene(int scene) {
		stage = 30;
	}

	public static void setSelectedIndex(int index) {
		lastSelected = index;
	}

	private static int getSelectedIndex() {
		return lastSelected;
	}
}
