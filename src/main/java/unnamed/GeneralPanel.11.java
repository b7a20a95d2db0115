package unnamed;

public final class GeneralPanel {
	private static int lineHeight = ConfigLoader.getLineHeight();
	private static int margin = 3 * GeneralPanel.screenWidth / 240;

	private static int panelWidth = 0;
	private static int panelHeight = 0;
	private static int listHeight = 0;
	private static int buttonHeight = Painter.getButtonHeight(8);
	/**
	 * margin scales with screen width using integer division. A width of 240 gives 3 and 480 gives
	 * 6, so buttonWidth is 46 or 52.
	 */
	private static int buttonWidth = 40 + 2 * margin;
	private static int rowHeight = 60 + 2 * margin;

	static byte mode = 0;
	private static byte activeSlot;

	/** 将领ID列表 */
	public static long[] generalIds;

	static int selectedIndex;
	static byte phase;

	/** 弹窗键数组 */
	private static String[] popupKeys = new String[]{"general_commmandlist_popup", "General_SURE_CANCEL", "General_AdvanceOneLoyal"};
	static int selectedIndex2;
	private static int cursorRow;
	private static int cursorColumn;
	private static boolean changed;
	private static short[] listRect;
	private static short[] buttonRect;

	/** tab名称key */
	static String generalTabKey = "generalTabName";
	private static long lastSelectTime;

	static byte layout = 0;
	private static int hoverIndex;
	private static short[] contentRect = new short[4];
	private static long[] availableIds;
	private static long itemId;
	private static long ownerId;

	private static byte dragMode;
	private static long[] candidates;
	private static byte compareState;
	private static short[] buttonBounds;
	private static byte hoverMode;
	private static byte pressMode;

	private static int pendingCount;
	private static short[][] buttonSprites = new short[][]{
		{3, 178, 198},
		{34, 179, 199},
		{35, 180, 200},
		{119, 181, 201},
		{120, 182, 202},
		{121, 183, 203},
		{122, 184, 204},
		{123, 185, 205}
	};
	private static short[] skillLevels;
	private static boolean listOpen;
	private static byte spriteMode = 0;
	private static int growUpCount;
	private static boolean awaitingConfirm = false;
	private static boolean confirmSent = false;
	private static byte colorMode;
	private static short[] colorIcons;
	private static String colorKey;
	private static byte colorState;
	private static int colorIndex;
	private static int colorCount;
	private static long colorTime;
	private static boolean colorDirty;
	private static short anchorX;
	private static int[] cmdRectA;
	private static int[] cmdRectB;
	private static int[] cmdRectC;
	private static int[] cmdRectD;
	private static int commandLimit;
    private static String listDrawKey = "Infopanel_GenralListDraw";
	private static String drawListKey = "GeralDrawList";
    private static String[] inputKeys = new String[]{"bInput2"};
	private static int initDone;
    private static final short[] cmdIds = new short[]{2859, 2890, 2889, 2547};
    private static String listTitle = I18n.translate(1362, "re_说明包打听", new String[][]{
		{"君主名", PlayerInfo.getNickname()}
	});

	private static void showEquipStore() {
		String storeKey = "equip_store";
		String[] storeBtnKeys = new String[]{"equipstore_mall", "equipstore_return"};
		panelHeight = 55;
		panelWidth = Painter.areaWidth - 10;
		// The list takes the content height left after the top panel, the button row and 20 pixels
		// of padding.
		listHeight = Painter.contentHeight - 20 - buttonHeight - panelHeight;
		ChatModule.resetGroup(storeKey, true);
		Button.create(storeBtnKeys[0], 8, 2658, 2658, "商城", buttonWidth);
		Button.create(storeBtnKeys[1], 8, 2547, 2547, "", buttonWidth);
		// Buttons are positioned only when the group reports 0. The return button is right-aligned
		// 5 pixels from the edge.
		if (ChatModule.prepare(storeKey) == 0) {
			int by = Painter.areaY + Painter.areaHeight - 5 - buttonHeight;
			ChatModule.placeButton(storeKey, storeBtnKeys[0], Painter.areaX + 5, by);
			ChatModule.placeButton(storeKey, storeBtnKeys[1], Painter.areaX + Painter.areaWidth - 5 - buttonWidth, by);
		}
		CityIndex.reset(storeKey);
		int itemH = lineHeight;
		// Rows are never shorter than 25 pixels, even when the configured line height is smaller.
		if (itemH < 25) itemH = 25;
		// Rows are added only when the bounds are accepted and candidates is set, with one row per
		// candidate.
		if (CityIndex.setBounds(storeKey, new short[]{(short)(Painter.areaX + 5), (short)(Painter.contentY + 15 + panelHeight), (short)panelWidth, (short)(listHeight - 10)}) == 0 && candidates != null) {
			for (int ai = 0; ai < candidates.length; ai++) {
				CityIndex.addRow(storeKey, itemH);
			}
		}
		compareState = 0;
	}

	/**
	 * If nodeId is not in the table, this returns {0, 0}. If it appears more than once, the last
	 * match wins.
	 */
	private static short[] findNodeCoords(int nodeId) {
		short[] coords = new short[2];
		for (int i = 0; i < buttonSprites.length; i++) {
			if (buttonSprites[i][0] == nodeId) {
				coords[0] = buttonSprites[i][1];
				coords[1] = buttonSprites[i][2];
			}
		}
		return coords;
	}

	private static void showStrongerPanel() {
		int topH = Fonts.getHeight(1876, 0);
		buttonBounds = new short[]{(short)(Painter.areaX + 5), (short)(Painter.contentY + topH + 5), (short)(Painter.areaWidth - 15), (short)(Painter.contentHeight - topH - 10)};
		String strongerKey = "equipstronger";
		panelWidth = Painter.areaWidth - 10;
		panelHeight = buttonBounds[3] - 5 - buttonHeight;
		short[][] layers = new short[][]{{2137, 2136}, {2131, 2130}};
		MenuLoader.open("equipstronger");
		MenuLoader.setBounds("equipstronger", new short[]{(short)Painter.areaX, (short)Painter.contentY, (short)Painter.areaWidth, (short)Painter.contentHeight});
		for (int li = 0; li < layers.length; li++) {
			MenuLoader.addLayer("equipstronger", layers[li], "");
		}
		String[] strongerBtnKeys = new String[]{"equipstronger_str", "equipstronger_special", "equipstronger_illu", "equipstronger_return"};
		ChatModule.resetGroup(strongerKey, true);
		Button.create(strongerBtnKeys[0], 8, 2655, 2655, "强化", buttonWidth);
		// The special button is the wide one, using rowHeight as its width.
		Button.create(strongerBtnKeys[1], 8, 2660, 2660, "特殊强化", rowHeight);
		Button.create(strongerBtnKeys[2], 8, 2659, 2659, "说明", buttonWidth);
		Button.create(strongerBtnKeys[3], 8, 2547, 2547, "", buttonWidth);
		if (ChatModule.prepare(strongerKey) == 0) {
			int by = Painter.areaY + Painter.areaHeight - 5 - buttonHeight;
			int startX = Painter.areaX + 5;
			// Four buttons share the row: three are buttonWidth wide, the special one is rowHeight
			// wide, and 5 pixels are kept at each edge. With areaWidth 240 and margin 3, gap =
			// (240 - 138 - 66 - 10) / 3 = 8, so the last button ends at 233 because of integer
			// rounding.
			int gap = (Painter.areaWidth - 3 * buttonWidth - rowHeight - 10) / 3;
			ChatModule.placeButton(strongerKey, strongerBtnKeys[0], startX, by);
			ChatModule.placeButton(strongerKey, strongerBtnKeys[1], startX + gap + buttonWidth, by);
			ChatModule.placeButton(strongerKey, strongerBtnKeys[2], startX + gap * 2 + buttonWidth + rowHeight, by);
			ChatModule.placeButton(strongerKey, strongerBtnKeys[3], startX + gap * 3 + 2 * buttonWidth + rowHeight, by);
		}
		pressMode = 1;
		hoverMode = -1;
	}

	public static void toggleStronger(int type) {
		// hoverMode becomes 1 only when nothing is pending, and -1 otherwise.
		if (pendingCount == 0) {
			hoverMode = 1;
		} else {
			int selectedCount = pendingCount;

			hoverMode = -1;
		}
		MenuLoader.setState("equipstronger", 1);
	}

	public static void setStrongerLevel(int level) {
		pendingCount = level;
	}

	/** 判断ID是否在已有列表或所属将领的关联列表中 */
	private static boolean hasGeneralId(long id2) {
		long[] ownedIds;
		// listMode 1 searches the stored ids, and any other mode searches the carried ids.
		if (GameState.listMode == 1) {
			ownedIds = SoundCleaner.getStoredIds();
		} else {
			ownedIds = SoundCleaner.getCarriedIds();
		}
		if (ownedIds != null && ownedIds.length > 0) {
			for (int oi = 0; oi < ownedIds.length; oi++) {
				if (ownedIds[oi] == id2) {
					return true;
				}
			}
		}
		// This assignment also overwrites the availableIds field with the owner's linked ids as a
		// side effect.
		if ((availableIds = GeneralRegistry.getLinkedIds(ownerId)) != null && availableIds.length > 0) {
			for (int gi = 0; gi < availableIds.length; gi++) {
				if (availableIds[gi] == id2) {
					return true;
				}
			}
		}
		return false;
	}

	private static void drawGeneralInfo2() {
		Painter.drawFrame(5, buttonBounds[0], buttonBounds[1], panelWidth, panelHeight);
		int padX = buttonBounds[0] + 5;
		int cy = buttonBounds[1] + 5;
		short ss = Painter.getIconId(SoundCleaner.getIconIndex(itemId), 0);
		int fsh = Fonts.getHeight(ss, 0);
		int fsw = Fonts.getWidth(fsh, 0);
		Fonts.draw(ss, padX, cy, 0);
		String itemName = SoundCleaner.getName(itemId);
		int itemLevel = SoundCleaner.getEnhanceLevel(itemId);
		int itemExp = SoundCleaner.getLevel(itemId);
		String itemVal = SoundCleaner.getDescription(itemId);
		cy += fsw;
		String maxLv = SoundCleaner.getQualityName(itemId);
		int sc = SoundCleaner.getStarCount(itemId);
		String scText = "★";
		// scText already starts with one star, so a count of sc gives sc + 1 stars. For example, 2
		// gives three stars, and 0 or less gives one.
		if (sc > 0) {
			for (int i = 0; i < sc; i++) {
				scText = new StringBuffer().append(scText).append("★").toString();
			}
		}
		int qi = SoundCleaner.getStarCount(itemId);
		// The index is clamped to the qualityLevels range first, and then taken modulo 4 so it
		// always picks one of the four colours below.
		if (qi < 0) qi = 0;
		if (qi >= SoundCleaner.qualityLevels.length) qi = SoundCleaner.qualityLevels.length - 1;
		int[] qc = new int[]{0xD5D3D3, 0x23BEE5, 0x24F009, 0xFFFF00};
		Painter.drawString(new StringBuffer().append(itemName).append("+").append(itemLevel).append("(").append(I18n.translate(2267, "re_等级", new String[][]{{"等级", new StringBuffer().append("").append(itemExp).toString()}})).append(")").toString(), padX, cy, 0, qc[qi % 4]);
		Painter.drawString(itemVal, padX, cy + lineHeight, 0, qc[qi % 4]);
		Painter.drawString(new StringBuffer().append(I18n.translate(1813, "di_标题品质", null)).append(":").append(scText).append("(").append(maxLv).append(")").toString(), padX, cy + 2 * lineHeight, 0, qc[qi % 4]);
	}

	private static void openSkillDetail() {
		short nodeId;
		short[] coords = findNodeCoords(nodeId = SoundCleaner.getSlotInfo(itemId)[0]);
		ButtonBar.open(coords, 4420);
		dragMode = 3;
		ButtonBar.show();
	}

	private static void refreshSkillTab() {
		// The request is sent only while listOpen is false, so repeated refreshes send it at most
		// once. Until the reply arrives, five -1 levels stand in, which keeps the five-row list
		// drawable.
		if ((skillLevels = GeneralRegistry.getSkillLevels(generalIds[selectedIndex2])) == null && !listOpen) {
			listOpen = true;
			long reqId = generalIds[selectedIndex2];
			String reqKey = "reqGeneralSkillInfo";
			BinaryStore.begin(reqKey);
			BinaryStore.writeLong(reqKey, reqId);
			byte[] reqData = BinaryStore.toBytes(reqKey);
			BinaryStore.release(reqKey);
			NetSender.send((short)4704, reqData);
			skillLevels = new short[]{-1, -1, -1, -1, -1};
		}
		String skillKey = "skilltab";
		CityIndex.reset(skillKey);
		if (CityIndex.setBounds(skillKey, new short[]{contentRect[0], contentRect[1], (short)(contentRect[2] - 5), contentRect[3]}) == 0) {
			for (int i = 0; i < 5; i++) {
				CityIndex.addRow(skillKey, 60);
			}
		}
	}

    public static void setTrainMode(byte mode) {
        spriteMode = mode;
        
    }

    /**
     * The state flags and the modal lock are cleared before the result byte is read, so every
     * outcome starts unlocked. Only the -2 branch locks the screen again and waits for a confirm.
     */
    public static void onTrainResult(String key) {
        Painter.setModal(false);
        awaitingConfirm = false;
        confirmSent = false;
        byte result;
        // Only codes 0, 1 and 2 finish reading the reply and apply it to the registry. Negative
        // codes just show a message and leave the rest of the payload unread.
        if ((result = BinaryStore.readByte(key)) == 0) {
            BinaryStore.finish(key);
            GeneralRegistry.applyResponse(0, key);
            growUpCount = 1;
            Painter.showMessage(I18n.translate(2430, "di_培养失败", null));
        } else if (result == 1) {
            BinaryStore.finish(key);
            GeneralRegistry.applyResponse(0, key);
            growUpCount = 1;
            Painter.showMessage(I18n.translate(2431, "di_培养成功", null));
        } else if (result == 2) {
            BinaryStore.finish(key);
            GeneralRegistry.applyResponse(0, key);
            growUpCount = 1;
            Painter.showMessage(new StringBuffer().append(I18n.translate(2432, "di_批量培养成功", null)).append(GeneralRegistry.describe(activeSlot, GeneralRegistry.indexOf(activeSlot, generalIds[selectedIndex2]))).toString());
        } else if (result == -1) {
            Painter.showMessage(I18n.translate(314, "di_提示其他错误", null));
        } else if (result == -2) {
            Painter.setModal(true);
            Painter.showDialog(I18n.translate(2433, "di_确认前往商城购买将神魂", null), 0);
            awaitingConfirm = true;
        } else if (result == -3) {
            Painter.showMessage(I18n.translate(2426, "di_将领成长值已满", null));
        } else if (result == -4) {
            Painter.showMessage(I18n.translate(2434, "di_将领非培养状态", null));
        } else if (result == -5) {
            Painter.showMessage(I18n.translate(68, "di_提示未开放", null));
        } else {
            Painter.showMessage(I18n.translate(314, "di_提示其他错误", null));
        }
    }

	private static void showSkillBookMenu() {
		// With no books, colorMode stays 0 and only a dialog is shown. handleSkillLearn then waits
		// for that dialog instead of the list.
		if ((colorIcons = ExtraDataReader.getItemsOfType(6)).length <= 0) {
			colorMode = 0;
		} else {
			colorMode = 2;
		}
		if (colorMode == 0) {
			Painter.showDialog(I18n.translate(1337, "di_提示无技能书", null), 0);
			return;
		}
		if (colorMode == 2) {
			// The previous selection is read before the list is reset and rebuilt. It is then
			// restored, and it is clamped to the last row if the new list is shorter.
			int savedPage = CityIndex.getSelected("skillbook");
			colorKey = I18n.translate(1360, "di_说明技能书", null);
			String bookKey = "skillbook";
			String[] bookBtnKeys = new String[]{"skillbook_mall", "skillbook_return"};
			panelWidth = Painter.areaWidth - 10;
			panelHeight = Painter.getTextHeight(colorKey, panelWidth - 10) + 10;
			ChatModule.resetGroup(bookKey, true);
			Button.create(bookBtnKeys[0], 8, 2658, 2658, "商城", buttonWidth);
			Button.create(bookBtnKeys[1], 8, 2547, 2547, "返回", buttonWidth);
			if (ChatModule.prepare(bookKey) == 0) {
				int by = Painter.areaY + Painter.areaHeight - 5 - buttonHeight;
				ChatModule.placeButton(bookKey, bookBtnKeys[0], Painter.areaX + 5, by);
				ChatModule.placeButton(bookKey, bookBtnKeys[1], Painter.areaX + Painter.areaWidth - 5 - buttonWidth, by);
			}
			CityIndex.reset(bookKey);
			// The list height leaves room for the description panel and the button row under it.
			// One row is added per book, each lineHeight + 6 high.
			if (CityIndex.setBounds(bookKey, new short[]{(short)(Painter.areaX + 5), (short)(Painter.contentY + 10), (short)(Painter.areaWidth - 15), (short)(Painter.contentHeight - 20 - panelHeight - buttonHeight - 10)}) == 0 && colorIcons != null) {
				for (int ci = 0; ci < colorIcons.length; ci++) {
					CityIndex.addRow(bookKey, lineHeight + 6);
				}
			}
			colorState = 0;
			int restorePage = savedPage;
			if (savedPage > 0) {
				if (CityIndex.getRowCount("skillbook") <= restorePage) {
					CityIndex.setSelected("skillbook", CityIndex.getRowCount("skillbook") - 1);
				} else {
					CityIndex.setSelected("skillbook", restorePage);
				}
			}
		}
	}

	/**
	 * This returns 0 when the panel should close and -1 to keep it open. colorMode 0 is the
	 * no-books dialog, 2 is the book list, and 4 is the learn confirmation.
	 */
	private static int handleSkillLearn() {
		if (colorMode == 0) {
			int bCases;
			if ((bCases = Painter.getDialogResult()) == 0) {
				return 0;
			}
			if (bCases == 1) return 0;
		} else if (colorMode == 2) {
			String bookKey = "skillbook";
			int which = 0;
			int hit;
			if ((hit = Painter.pollCommand()) == 0) {
				// These two keys move focus to the first or last button of the row, and they
				// switch colorState to 1, which is the button-row focus.
				if (Input.isPressed(131072)) {
					colorState = 1;
					Painter.resetPointer();
					ChatModule.setFocus(bookKey, 0);
					Input.clear();
					return -1;
				}
				if (Input.isPressed(262144)) {
					colorState = 1;
					Painter.resetPointer();
					ChatModule.setFocus(bookKey, ChatModule.getButtonCount(bookKey) - 1);
					Input.clear();
					return -1;
				}
				if (ChatModule.getFocusIndex(bookKey) == 0) {
					if (Input.isPressed(1) || Input.isHeld(1)) {
						if (colorState == 1) {
							colorState = 0;
							Input.clear();
							return -1;
						}
					}
				}
				String ext;
				// An event ending in "2" activates the focused button, and one ending in "1" moves
				// focus from the list to the buttons.
				if ((ext = ChatModule.pollEvent(bookKey, 3)).endsWith("2")) {
					which = 1;
					Input.clear();
				} else if (ext.endsWith("1")) {
					colorState = 1;
					Input.clear();
					return -1;
				}
				int cursor = CityIndex.handleInput(bookKey, colorState == 0 ? 3 : 2);
				if (CityIndex.getRowCount(bookKey) > 0 || colorState != 0) {
					// A cursor equal to the row count means the list was left downwards, so focus
					// goes to the buttons. A cursor of 10000 or more counts as choosing the
					// current row.
					if (cursor == CityIndex.getRowCount(bookKey) && colorState == 0) {
						colorState = 1;
						Input.clear();
					} else if (cursor <= -100) {
						colorState = 0;
					} else if (cursor >= 10000) {
						colorState = 0;
						which = 1;
					}
				}
			}
			// The code continues only when pollCommand returned 2 or an activation was recorded
			// above. Every other frame stays on this screen.
			if (hit != 2 && which == 0) return -1;
			if (colorState == 0) {
				int iconIdx = CityIndex.getSelected(bookKey);
				// Rows were added one per entry of colorIcons, so the selected row index is also
				// the icon index.
				short icon = colorIcons[iconIdx];
				long genId = generalIds[selectedIndex2];
				short idx = icon;
				colorDirty = false;
				// colorTime holds the general id and colorIndex holds the book id, ready for the
				// request sent after confirmation.
				colorTime = genId;
				colorIndex = idx;
				colorCount = GoodsTable.getLevel(idx);
				colorMode = 4;
				String checkKey = "skillcheck";
				String[] checkBtnKeys = new String[]{"skillcheck_learn", "skillcheck_return"};
				panelWidth = Painter.areaWidth - 10;
				panelHeight = Painter.contentHeight - 15 - buttonHeight;
				ChatModule.resetGroup(checkKey, true);
				Button.create(checkBtnKeys[0], 8, -1, -1, I18n.translate(1364, "di_按钮学习", null), buttonWidth);
				Button.create(checkBtnKeys[1], 8, 2547, 2547, "返回", buttonWidth);
				if (ChatModule.prepare(checkKey) == 0) {
					int by = Painter.areaY + Painter.areaHeight - 5 - buttonHeight;
					ChatModule.placeButton(checkKey, checkBtnKeys[0], Painter.areaX + 5, by);
					ChatModule.placeButton(checkKey, checkBtnKeys[1], Painter.areaX + Painter.areaWidth - 5 - buttonWidth, by);
				}
			} else if (colorState == 1) {
				byte hitKey;
				if ((hitKey = ChatModule.getFocusIndex(bookKey)) == 0) {
					Painter.showMessage(I18n.translate(68, "di_提示未开放", null));
				} else if (hitKey == 1) {
					colorKey = null;
					ChatModule.resetGroup(bookKey, true);
					return 0;
				}
			}
		} else if (colorMode == 4) {
			int result;
			// colorDirty is set once the confirm dialog is shown. After that, input goes to the
			// dialog rather than to the buttons.
			if (!colorDirty) {
				String checkKey = "skillcheck";
				if (Input.isPressed(131072)) {
					Painter.resetPointer();
					ChatModule.setFocus(checkKey, 0);
					Input.clear();
					return -1;
				}
				if (Input.isPressed(262144)) {
					Painter.resetPointer();
					ChatModule.setFocus(checkKey, ChatModule.getButtonCount(checkKey) - 1);
					Input.clear();
					return -1;
				}
				String ext;
				if ((ext = ChatModule.pollEvent(checkKey, 3)).endsWith("2")) {
					byte key;
					if ((key = ChatModule.getFocusIndex(checkKey)) == 0) {
						colorDirty = true;
						String promptText = I18n.translate(1338, "re_提示用技能书", new String[][]{
							{"技能名", GoodsTable.getName(colorIndex)}
						});
						Painter.showDialog(promptText, 0);
						result = -1;
					} else if (key == 1) {
						ChatModule.resetGroup(checkKey, true);
						result = 0;
					} else {
						result = -1;
					}
				} else {
					result = -1;
				}
			} else {
				int keyHit;
				if ((keyHit = Painter.getDialogResult()) == 0) {
					long genId = colorTime;
					int idx = colorIndex;
					long genSend = genId;
					int flags = 0;
					String sendKey = "reqGeneralSkillCtrl";
					BinaryStore.begin(sendKey);
					// The request body is an operation byte 0, then the general id as a long, then
					// the book id as a short.
					BinaryStore.writeByte(sendKey, (byte)0);
					BinaryStore.writeLong(sendKey, genSend);
					BinaryStore.writeShort(sendKey, (short)idx);
					byte[] sendData = BinaryStore.toBytes(sendKey);
					BinaryStore.release(sendKey);
					NetSender.send((short)4706, sendData);
					Painter.showWaiting(I18n.translate(1355, "di_联网学习技能", null));
					result = 1;
				} else {
					if (keyHit == 1) {
						colorDirty = false;
					}
					result = -1;
				}
			}
			// Both a sent request and the return button rebuild the book list, so the screen goes
			// back to colorMode 2, or to 0 if no books remain.
			if (result >= 0) {
				showSkillBookMenu();
			}
		}
		return -1;
	}

	private static void drawSkillBook() {
		String bookKey = "skillbook";
		TitleBar.draw(I18n.translate(1355, "di_联网学习技能", null));
		ChatModule.drawGroup(bookKey, colorState == 1, true);
		short bx = CityIndex.getBounds(bookKey)[0];
		short by = CityIndex.getBounds(bookKey)[1];
		short bw = CityIndex.getBounds(bookKey)[2];
		short bh = CityIndex.getBounds(bookKey)[3];
		if (CityIndex.getRowCount(bookKey) <= 0) {
			Painter.drawFrame(5, bx, by - 5, panelWidth, bh + 10);
			Painter.drawText(I18n.translate(1316, "di_没有技能", null), bx + 5, by + 10, 0x7EF8C3, 0, 0);
		} else {
			Painter.drawFrame(5, bx, by - 5, panelWidth, bh + 10);
			CityIndex.drawScrollBar(bookKey, bx + bw, by, bh);
			// Row height is the total content height divided evenly by the row count, minus 3. The
			// else branch guarantees that count is above zero.
			int idxH = CityIndex.getBounds(bookKey)[5] / CityIndex.getRowCount(bookKey) - 3;
			short offset = CityIndex.getBounds(bookKey)[4];
			int[] save = ConfigLoader.saveClip();
			ConfigLoader.setClip(bx, by - 3, bw, bh);
			for (int idx = 0; idx < CityIndex.getRowCount(bookKey); idx++) {
				int relY;
				// Rows entirely above or below the visible window are skipped. The clip, saved
				// above, is restored after the loop.
				if ((relY = CityIndex.getRowY(bookKey, idx)) + idxH - offset <= 0) continue;
				if (relY - offset > bh) continue;
				int selected = CityIndex.getSelected(bookKey) == idx && colorState == 0 ? 1 : 0;
				int ty = by - offset + relY;
				Painter.drawDivider(bx + 5, ty + idxH, 10, bw - 10, "", false);
				int tw = Fonts.getWidth(2127, 0);
				Fonts.draw(2127, bx + 5, ty + (idxH - Fonts.getHeight(2127, 0)) / 2, 0);
				String txt;
				Painter.drawString(txt = new StringBuffer().append(GoodsTable.getName(colorIcons[idx])).append(" x ").append(ExtraDataReader.getCount((long)colorIcons[idx])).toString(), bx + 10 + tw, ty + 3, 0, 0x7EF8C3);
				if (selected != 0) {
					// The selection frame extends 2 pixels beyond each side of the row and 3
					// pixels above it.
					Painter.drawFrame(3, bx - 2, by + relY - 3 - offset, bw + 4, idxH + 6);
				}
			}
			ConfigLoader.setClip(save[0], save[1], save[2], save[3]);
		}
		int descY = by + (bh + 10);
		Painter.drawFrame(5, bx, descY, panelWidth, panelHeight);
		ConfigLoader.drawWrappedText(colorKey, bx + 5, descY + 5, bx + 5, descY, panelWidth - 10, panelHeight);
	}

        private static void showGeneralList() {
            ChatModule.resetGroup(drawListKey, false);
            ProgressBarRegistry.clear(drawListKey);
            int w1 = 40 + 2 * margin;
            int w2 = 80 + 2 * margin;
            int h = Painter.getButtonHeight(8);
            int sy = Painter.areaY + 10 + Fonts.getHeight(2933, 0);
            // The list fills the space from the title down to the bottom button row, keeping two
            // more button heights free for the input row below it.
            int listH = Painter.areaY + Painter.areaHeight - 2 - h - 20 - sy - h * 2;
            // cmdRectC is centred in the gap between the right edge of cmdRectD and the spot one
            // wide button left of cmdRectB. With areaX 0, areaWidth 240 and margin 3 (w1 46, w2
            // 86), x = (91 + 103) / 2 = 97, so it spans 97 to 183 and leaves 6 pixels on each
            // side.
            cmdRectC = new int[]{(Painter.areaX + 5 + w2 + Painter.areaX + Painter.areaWidth - w1 - 5 - w2) / 2, Painter.areaY + Painter.areaHeight - 2 - h - 5, w2, h};
            cmdRectD = new int[]{Painter.areaX + 5, Painter.areaY + Painter.areaHeight - 2 - h - 5, w2, h};
            cmdRectB = new int[]{Painter.areaX + Painter.areaWidth - w1 - 5, Painter.areaY + Painter.areaHeight - 2 - h - 5, w1, h};
            // cmdRectA sits at the right, just under the list. The input box placed at areaX
            // shares its row.
            cmdRectA = new int[]{Painter.areaX + Painter.areaWidth - w1 - 5, sy + listH + 8, w1, h};
            short listRectA = (short)(Painter.areaX + 5);
            short listRectB = (short)(sy + 5);
            short listRectC = (short)(Display.getWidth() - 10 - 2 * Painter.areaX);
            short listRectD = (short)listH;
            // This local array shadows the listRect field, so the field is not changed here.
            short[] listRect = new short[]{listRectA, listRectB, listRectC, listRectD};
            ProgressBarRegistry.setBounds(listDrawKey, listRect);
            int pw = Painter.getTextHeight(listTitle, panelWidth - 15);
            ProgressBarRegistry.setContentSize(listDrawKey, listRect[2], pw);
            ChatModule.prepare(drawListKey);
            int half = Painter.areaWidth - 10 - w2 - 5;
            int r = 2 * ConfigLoader.getLineHeight() + 5;
            Button.createInput(inputKeys[0], half, r);
            ChatModule.placeButton(drawListKey, inputKeys[0], Painter.areaX, cmdRectA[1]);
            Button.create("cmd", 8, cmdIds[0], cmdIds[0], null, cmdRectA[2]);
            ChatModule.placeButton(drawListKey, "cmd", cmdRectA[0], cmdRectA[1]);
            Button.create("cmd1", 8, cmdIds[1], cmdIds[1], null, cmdRectD[2]);
            ChatModule.placeButton(drawListKey, "cmd1", cmdRectD[0], cmdRectD[1]);
            Button.create("cmd2", 8, cmdIds[2], cmdIds[2], null, cmdRectC[2]);
            ChatModule.placeButton(drawListKey, "cmd2", cmdRectC[0], cmdRectC[1]);
            Button.create("cmd3", 8, cmdIds[3], cmdIds[3], null, cmdRectB[2]);
            ChatModule.placeButton(drawListKey, "cmd3", cmdRectB[0], cmdRectB[1]);
            commandLimit = 1;
            initDone = 1;
        }

}
