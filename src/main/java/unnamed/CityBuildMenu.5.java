package unnamed;

// 城池内建筑菜单
public final class CityBuildMenu {

	public static int mode;
	
	/**
	 * Read once at class load; later screen size changes are not picked up.
	 */
	private static int screenWidth = DisplayInfo.getScreenWidth();
	private static int fontHeight2 = GameFont.getHeight();
	/**
	 * 5 at width 240, 10 at width 480.
	 */
	private static int scaleX = 5 * screenWidth / 240; // 按240宽度归一化的边距
	static int panelWidth = 0, panelHeight = 0,  listHeight2 = 0;
	private static int offsetX = 0;
	private static int buttonHeight = Ui.scale(8);
	/**
	 * 50 at width 240.
	 */
	private static int buttonWidth = 40 + 2 * scaleX;
	static long targetId = -1; // 目标城池ID
	static int cityIndex; // 当前城池索引
	private static short[][] buttonCoords = { 
		{2253, 2245}, 
		{2254, 2246}, 
		{2255, 2247}, 
		{2256, 2248}, 
		{2258, 2250}, 
		{2259, 2251},  
		{2257, 2249}
	};
	static short[] innerRect; // 内层矩形边界数组
	static int focusState, slotIndex = 0, menuState;
	private static byte autoReturn;
	private static int lastFrame;
	private static byte checkFlag;
	static int pageIndex;
	private static byte alphaA, alphaB, militaryTab;
	private static byte[] recruitTypes;
	private static byte bitsB;
	private static int recruitCount;
	private static byte actionType;
	private static int keyHold;
	private static int menuSel;
	private static byte cancelState;
	private static int selectedIndex2 = -1; // 上次选中的索引
	private static short[] buildTabIcon;
	private static short[] demolishTabIcon;
	private static short[] hurryBounds;
	private static byte[] buildingIds;
	private static byte dirtyFlag;
	private static int loadState;
	private static int listHeight;
	private static String infoPanelKey = "infoPanelBuildstudy";
	private static int drawState;
	static int pendingAction = 0;
	private static long durationMode;
	private static int[][] intTable;
	public static byte[] byteArrP;
	public static int[] intArrR;
	public static long[] longArrS;
	public static String[] stringArrT;
	public static byte[] byteArrU;
	public static String[] stringArrV;

	/**
	 * Per-frame update of the city building menu. Returns 0 when the menu should be left and -1
	 * while it stays. menuState picks the screen: 1 popup, 3 building detail, 4 build list, 5 item
	 * selector, 6 cancel-build confirm, 20 item-use confirm.
	 */
	static int updateBuildPanel() { // 城池建筑菜单更新逻辑
		if (menuState == 1) { // 建筑弹窗
			String popKey = "buildPop"; // 建筑弹窗选项键
			String[] labels = { // 弹窗选项字符串
					"buildPop_level", "buildPop_check", "buildPop_create",
					"buildPop_speed", "buildPop_cancel", "buildPop_return"
			};
			String raw;
			// Only a result ending in "2" is acted on. The digit is stripped before matching a
			// label, and the popup is marked handled first.
			if ((raw = PopupMenu.update(popKey, 3)).endsWith("2")) { // 以"2"结尾表示选项已确认
				PopupMenu.setHandled(popKey, true);
				String action;
				if ((action = raw.substring(0, raw.length() - 1)).equals(labels[5])) { // 选中"return"
					return 0;
				}
				// buildPop_level has no branch, so choosing it leaves menuState at 1.
				if (!action.equals(labels[0])) {
					if (action.equals(labels[1])) {
						GameCanvas.needsRedraw = true;
						layoutBuildPanel();
						menuState = 3;
					} else if (action.equals(labels[2])) {
						menuState = 4;
						openHouseMenu();
						GameCanvas.needsRedraw = true;
					} else if (action.equals(labels[3])) {
						GameCanvas.needsRedraw = true;
						menuState = 5;
						openSelector(0, 4616);
						durationMode = 1;
					} else if (action.equals(labels[4])) {
						GameCanvas.needsRedraw = true;
						menuState = 6;
						if (lastFrame == 10) {
							openCancelConfirm(1);
						} else {
							openCancelConfirm(0);
						}
					}
				}
			}
			return -1;
		}
		if (menuState == 3) {
			// pageIndex 0-2 share the check panel, 3 is research, and anything above 3 is
			// recruiting.
			if (pageIndex < 3) {
				// alphaA sub-states: 0 check menu, 1 upgrade, 2 remove menu, 3 remove confirm, 4
				// item menu. Backing out of a child returns to 0, or to 2 from the confirm, and
				// rebuilds that layout.
				if (alphaA == 0) { // 基础操作面板状态
					// Key 1 on the popup's first item, while the popup has focus, hands focus back
					// to the buildcheck panel. The popup gets 3 when checkFlag is 1, otherwise 2.
					if (PopupMenu.getSelected("checkhouse") == 0 && 
							checkFlag == 1 && (Input.isPressed(1) || Input.isRepeated(1))) {
						checkFlag = 0;
					} else {
						// Keys 131072 and 262144 jump the selection to the first and last item.
						if (Input.isPressed(131072)) {
							Ui.playClick();
							PopupMenu.setSelected("checkhouse", 0);
							Input.clear();
						} else if (Input.isPressed(262144)) {
							Ui.playClick();
							PopupMenu.setSelected("checkhouse", PopupMenu.getItemCount("checkhouse") - 1);
							Input.clear();
						}
						String checkKey;
						if ((checkKey = PopupMenu.update("checkhouse", 
								checkFlag == 1 ? 3 : 2)).endsWith("2")) {
							String action = checkKey.substring(0, checkKey.length() - 1);
							PopupMenu.setHandled("checkhouse", true);
							if (action.equals("checkhouse_level")) { // 升级选项
								alphaA = 1;
								layoutLevelButtons();
							} else if (action.equals("checkhouse_remove")) { // 拆除选项
								alphaA = 2;
								layoutRemoveMenu();
							} else if (action.equals("checkhouse_return")) { // 返回选项
								return 0;
							} else if (action.equals("checkhouse_intoFiefinfo")) {
								Game.switchScene(12);
								closeMenu();
							}
						}
						int buildState;
						// && binds tighter than ||, so checkFlag == 0 guards only the layout test.
						// Focus moves to the popup when the panel reports state 2, or when layout
						// element 7 is below element 3 while the panel holds focus.
						if ((buildState = LayoutPanel.getLayoutState(
								"buildcheck", checkFlag == 0 ? 3 : 2)) == 2
								|| LayoutPanel.getLayout("buildcheck")[7] < 
								LayoutPanel.getLayout("buildcheck")[3] && 
								 checkFlag == 0) {
							checkFlag = 1;
						}
					}
					return -1;
				}
				if (alphaA == 1) {
					int tickResult;
					// Child results: 0 goes back one level, 1 leaves the whole menu.
					if ((tickResult = tickBuild()) == 0) {
						alphaA = 0;
						layoutCheckhouse();
					} else if (tickResult == 1) {
						return 0;
					}
				} else if (alphaA == 2) {
					int removeResult;
					if ((removeResult = tickRemoveMenu()) == 0) {
						alphaA = 0;
						layoutCheckhouse();
					} else if (removeResult == 1) {
						alphaA = 3;
					}
				} else if (alphaA == 3) {
					int confirmResult;
					if ((confirmResult = tickRemoveConfirm()) == 0) {
						alphaA = 2;
						layoutRemoveMenu();
					} else if (confirmResult == 1) {
						alphaA = 4;
					} else if (confirmResult == 2) {
						return 0;
					}
				} else if (alphaA == 4) {
					int itemResult;
					if ((itemResult = updateItemMenu()) == 0) {
						alphaA = 0;
						layoutCheckhouse();
					} else if (itemResult == 1) {
						return 0;
					}
				}
				return -1;
			}
			if (pageIndex == 3) { // 科技研究
				// cancelState sub-states: 0 buttons and list, 1 upgrade, 2 remove, 3 remove
				// confirm, 4 item menu, 5 study panel, 6 cancel-research confirm, 7 gold confirm,
				// 8 resource confirm.
				if (cancelState == 0) {
					// The scan runs every frame over the current buildingIds and looks for a tech
					// in state 0 owned by targetId. Layout and list are rebuilt only when the
					// result differs from last frame's.
					int prevSelected = selectedIndex2;
					selectedIndex2 = -1;
					// 查找本城正在研究的科技
					for (int idx = 0; idx < buildingIds.length; idx++) {
						if (CityData.getResearchState(buildingIds[idx]) == 0 &&
								CityData.getResearchCityId(buildingIds[idx]) == targetId) {
							selectedIndex2 = buildingIds[idx];
							break;
						}
					}
					if (prevSelected != selectedIndex2) {
						if (selectedIndex2 >= 0) {
							byte slot;
							short icon;
							// The icon image height sets panelHeight (height + 10). With icon 40,
							// font 16, button 20 and availHeight 300, listHeight2 = 300 - (100 +
							// 15 + 32) - 20 = 133.
							int textWidth = ImageStore.getHeight(icon = Ui.toIcon(CityData.getBuildingAttr(slot = CityData.getBuildingSlot(
									cityIndex, slotIndex), 1), 0), 0);
							panelWidth = Ui.width - 2 * 5;
							panelHeight = textWidth + 2 * 5;
							listHeight2 = Ui.availHeight - (2 * panelHeight + 3 * 5 + 2 * fontHeight2) - buttonHeight;
							int x = Ui.originX + panelWidth - buttonWidth;
							int y = Ui.contentTop + 5 + fontHeight2 + panelHeight;
							int bottom = Ui.originY + Ui.height - 5 - buttonHeight;
							// The two side buttons split the panel's spare height into thirds.
							// With panel 50 and button 16 the spare is 18, so the first sits at
							// y+6 and the second at y+16+12 = y+28.
							demolishTabIcon = new short[] {(short) x, (short) (y + (panelHeight - (2 * buttonHeight + 0 * 5)) / 3), (short) 
									buttonWidth, (short) buttonHeight};
							hurryBounds = new short[] {(short) x, (short) (y + buttonHeight + (panelHeight - (2 * buttonHeight + 0 * 5)) * 2 / 3),
									(short) buttonWidth, (short) buttonHeight} ;
							buildTabIcon = new short[] {(short) x, (short) bottom, (short) buttonWidth, (short) buttonHeight} ;
							buildingIds = CityData.getTechIds();
							ListBox.remove("itemlist_study");
							short[] rect = { (short)(Ui.originX + 5), (short)(Ui.contentTop+2*fontHeight2+2*panelHeight),(short)(Ui.width - 2 * 5), (short)listHeight2 };
							// Row height is twice the font height but never below 60.
							if ((listHeight = 2*GameFont.getHeight()) < 60) // 行高至少60
							{
								listHeight = 60;
							}
							// Rows are added only when create returns 0.
							if (ListBox.create("itemlist_study", rect) == 0) {
								for (int row = 0; row < buildingIds.length; row++) {
									ListBox.addItem("itemlist_study", listHeight);
								}
							}
							dirtyFlag = 0;
						} else {
							layoutRecruitPanel();
						}
					}
					int touch = Ui.touchState();
					boolean pick = false;
					// dirtyFlag is the focus slot: 0 first button, 1 second button, 2 list, 3
					// back. Keys 2 and 1 move it within 0..3 only while the list lacks focus; the
					// focused list reads those keys itself.
					if (touch == 0) {
						if (Input.isTouched(1, buildTabIcon[0], buildTabIcon[1], buildTabIcon[2],
								buildTabIcon[3])) {
							dirtyFlag = 3; // 底部返回按钮
							Ui.playClick();
							Input.clear();
						} else if (Input.isTouched(1, demolishTabIcon[0], demolishTabIcon[1],
								demolishTabIcon[2], demolishTabIcon[3])) {
							dirtyFlag = 0; // 第一个按钮
							Ui.playClick();
							Input.clear();
						} else if (Input.isTouched(1, hurryBounds[0], hurryBounds[1],
								hurryBounds[2], hurryBounds[3])) {
							dirtyFlag = 1; // 第二个按钮
							Ui.playClick();
							Input.clear();
						} else if (Input.isPressed(262144)) {  
							dirtyFlag = 3;
							Ui.playClick();
							Input.clear();
						} else {
							if (dirtyFlag != 2) {
								if (Input.isPressed(2)) {
									if (dirtyFlag < 3)
										dirtyFlag++;
								} else if (Input.isPressed(1)) {
									if (dirtyFlag > 0)
										dirtyFlag--;
								} else if (Input.isPressed(65536)) {
									pick = true;
								}
								Input.clearKeys();
							}
							// ListBox codes: 10000 or more confirms row value-10000 (10002 picks
							// row 2). -100 or less gives the list focus at row -value-100 (-103
							// gives row 3). A value equal to the item count hands focus to the
							// back button. -1 hands focus to the second button and resets the row
							// to 0.
							if ((loadState = ListBox.update("itemlist_study",
									dirtyFlag == 2 ? 3 : 2)) >= 10000) { // >=10000 表示列表项被确认
								loadState -= 10000;
								pick = true;
							} else if (loadState <= -100) {
								dirtyFlag = 2;
								loadState = -loadState - 100;
							} else if (loadState == buildingIds.length) {
								dirtyFlag = 3;
							} else if (loadState == -1) {
								loadState = 0;
								dirtyFlag = 1;
							}
						}
					}
					if (touch == 2 || pick) {
						if (dirtyFlag == 2) {
							// Only one research may run at a time, so a list pick then only shows
							// a message.
							if (selectedIndex2 >= 0) { // 已有科技在研究中
								Ui.showMessage(Texts.get(801, "di_提示同时科技", null));
							} else if (CityData.getTechLevel(buildingIds[loadState]) >= 
									CityData.getTechMaxLevel(buildingIds[loadState])) {
								cancelState = 5;
								openStudyPanel();
							} else {
								cancelState = 5;
								openStudyPanel();
							}
						} else if (dirtyFlag == 0) {
							// While research runs, the first button opens the item selector
							// instead of the upgrade buttons.
							if (selectedIndex2 >= 0) {
								openSelector(0, 4619);
								durationMode = 0;
								cancelState = 4;
							} else {
								cancelState = 1;
								layoutLevelButtons();
							}
						} else if (dirtyFlag == 1) {
							if (selectedIndex2 >= 0) { // 研究中
								Ui.showToast(Texts.get(803, "di_提示取消科技", null), 0);
								cancelState = 6;
							} else {
								cancelState = 2;
								layoutRemoveMenu();
							}
						} else if (dirtyFlag == 3) {
							return 0;
						}
					}
					return -1;
				} else if (cancelState == 1) {
					int tickResult;
					if ((tickResult = tickBuild()) == 0) {
						cancelState = 0;
						loadRecruitData();
					} else if (tickResult == 1) {
						return 0;
					}
				} else if (cancelState == 2) {
					int removeResult;
					if ((removeResult = tickRemoveMenu()) == 0) {
						cancelState = 0;
						loadRecruitData();
					} else if (removeResult == 1) {
						cancelState = 3;
					}
				} else if (cancelState == 3) {
					int confirmResult;
					if ((confirmResult = tickRemoveConfirm()) == 0) {
						cancelState = 2;
						layoutRemoveMenu();
					} else if (confirmResult == 1) {
						cancelState = 4;
					} else if (confirmResult == 2) {
						return 0;
					}
				} else if (cancelState == 4) {
					int itemResult;
					if ((itemResult = updateItemMenu()) == 0) {
						cancelState = 0;
						loadRecruitData();
					} else if (itemResult == 1) {
						return 0;
					}
				} else if (cancelState == 5) { // 科技研究面板
					String upKey = "schoollevel";
					if (Input.isPressed(131072)) {
						Ui.playClick();
						PopupMenu.setSelected("schoollevel", 0);
						Input.clear();
					} else if (Input.isPressed(262144)) {
						Ui.playClick();
						PopupMenu.setSelected("schoollevel", PopupMenu.getItemCount("schoollevel") - 1);
						Input.clear();
					} else if (PopupMenu.getSelected("schoollevel") == 0 && Input.isPressed(1)) {
						drawState = 0;
						PopupMenu.setSelected("schoollevel", PopupMenu.getItemCount("schoollevel") - 1);
						Input.clear();
					}
					int studyState = LayoutPanel.getLayoutState(infoPanelKey,
							drawState == 0 ? 3 : 2);
					// Input is cleared on the focus hand-over so the same press is not seen again
					// by the popup.
					if (drawState == 0 && studyState == 2) {
						drawState = 1;
						Input.clear();
					}
					String upRaw;
					int result;
					if ((upRaw = PopupMenu.update(upKey, 
							drawState == 1 ? 3 : 2)).endsWith("2")) {
						byte costMode;
						if ((costMode = PopupMenu.getSelected(upKey)) == 0) { // 用资源升级
							if (CityData.getTechLevel(buildingIds[loadState]) >= 
									CityData.getTechMaxLevel(buildingIds[loadState])) {
								result = 0; // 已达最大等级
							} else {
								int nextLevel = CityData.getTechLevel(buildingIds[loadState]) + 1;
								int copperCost = CityData.getCopperCost(buildingIds[loadState],
										nextLevel);
								int silverCost = CityData.getSilverCost(buildingIds[loadState],
										nextLevel);
								if (copperCost > 0) {
									Ui.showToast(Texts.get(2300,
											"re_提示升级铜钱消耗",
											new String[][] {{"科技名",
													CityData.getTechName(buildingIds[loadState])},
													{"数量", copperCost + ""}}),
											0);
								} else {
									Ui.showToast(Texts.get(2299,
											"re_提示升级白银消耗",
											new String[][] {{"科技名",
													CityData.getTechName(buildingIds[loadState])},
													{"数量", silverCost + ""}}),
											0);
								}
								cancelState = 8;
								result = -1;
							}
						} else if (costMode == 1) { // 用黄金升级
							int nextLevel = CityData.getTechLevel(buildingIds[loadState]) + 1;
							int copperCost = CityData.getCopperCost(buildingIds[loadState], nextLevel);
							int silverCost = CityData.getSilverCost(buildingIds[loadState], nextLevel);
							int spare = 0;
							// 黄金消耗: 白银/10 向上取整, 无白银消耗时按铜钱/10000 向上取整
							int goldCost;
							// Gold cost is silver/10 rounded up, or copper/10000 rounded up when
							// that comes to 0. Silver 25 gives 3. Silver 0 with copper 25000 gives
							// 3. Copper 10000 gives 1. Both zero gives 0.
							if ((goldCost = silverCost / 10 + (silverCost % 10 > 0 ? 1 : 0)) == 0) {
								int remainder = copperCost % 10000;
								goldCost = copperCost / 10000 + (remainder > 0 ? 1 : 0);
							}
							// Without enough gold only a notice is shown and the state stays 5.
							if (PlayerInfo.getGold() >= goldCost) {
								cancelState = 7;
								Ui.showToast(Texts.get(811, "re_提示升级消耗",
										new String[][] {{"科技名", CityData.getTechName(buildingIds[loadState])}, {"数量", goldCost + ""}}), 0);
							} else {
								Notice.show(Game.getTime(), Texts.get(215, "di_提示没有黄金", null));
							}
							result = -1;
						} else if (costMode == 2) { // 返回
							result = 0;
						} else {
							result = -1;
						}
					} else {
						result = -1;
					}
					int nextState = result;
					if (result == 0) {
						cancelState = 0;
					}
				} else if (cancelState == 6) { // 取消研究确认
					int pollResult;
					if ((pollResult = Ui.pollResult()) == 0) {
						// Packet field order is target id, slot key, then the running tech id as a
						// short.
						Ui.showDialog(Texts.get(799, "di_提示取消升级", null));
						long targetKey = targetId;
						long slotKey = CityData.getSlotKey(cityIndex, slotIndex);
						int selected = selectedIndex2;
						long slotKeyArg = slotKey;
						long targetKeyArg = targetKey;
						Object placeholder = null;
						String techKey = "techResearch";
						PacketBuilder.begin("techResearch");
						PacketBuilder.writeLong(techKey, targetKeyArg);
						PacketBuilder.writeLong(techKey, slotKeyArg);
						PacketBuilder.writeShort(techKey, (short)selected); // 正在研究的科技
						byte[] payload = PacketBuilder.toBytes(techKey);
						PacketBuilder.release(techKey);
						Connection.send((short) 4676, payload);
					} else if (pollResult == 1) {
						loadRecruitData();
						cancelState = 0;
					}
				} else if (cancelState == 7) { // 黄金升级确认
					int pollResult;
					if ((pollResult = Ui.pollResult()) == 0) {
						// The final argument is 1 for gold and 0 for resources. The level sent is
						// the current level plus one.
						sendTechResearch(targetId, CityData.getSlotId(cityIndex, slotIndex),
								buildingIds[loadState], CityData.getTechLevel(buildingIds[loadState]) + 1,
								0, 1);
						Ui.showDialog(Texts.get(800, "di_联网研究科技", null));
						cancelState = 0;
						loadRecruitData();
					} else if (pollResult == 1) {
						openStudyPanel();
						cancelState = 5;
					}
				} else if (cancelState == 8) { // 资源升级确认
					int pollResult;
					if ((pollResult = Ui.pollResult()) == 0) {
						sendTechResearch(targetId, CityData.getSlotId(cityIndex, slotIndex), buildingIds[loadState],
								CityData.getTechLevel(buildingIds[loadState]) + 1, 0, 0);
						Ui.showDialog(Texts.get(800, "di_联网研究科技", null));
						cancelState = 0;
						loadRecruitData();
					} else if (pollResult == 1) {
						openStudyPanel();
						cancelState = 5;
					}
				}
				return -1;
			}
			// militaryTab uses the same focus slots as dirtyFlag, but list codes change only the
			// focus, not a stored row.
			if (alphaB == 0) { // 兵种列表
				int touch = Ui.touchState();
				boolean pick = false;
				if (touch == 0) {
					if (Input.isTouched(1, buildTabIcon[0], buildTabIcon[1], buildTabIcon[2],
							buildTabIcon[3])) {
						militaryTab = 3;
						Ui.playClick();
						Input.clear();
					} else if (Input.isTouched(1, demolishTabIcon[0], demolishTabIcon[1],
							demolishTabIcon[2], demolishTabIcon[3])) {
						militaryTab = 0;
						Ui.playClick();
						Input.clear();
					} else if (Input.isTouched(1, hurryBounds[0], hurryBounds[1],
							hurryBounds[2], hurryBounds[3])) {
						militaryTab = 1;
						Ui.playClick();
						Input.clear();
					} else if (Input.isPressed(262144)) {
						militaryTab = 3;
						Ui.playClick();
						Input.clear();
					} else {
						if (militaryTab != 2) {
							if (Input.isPressed(2)) {
								if (militaryTab < 3)
									militaryTab++;
								Input.clear();
							} else if (Input.isPressed(1)) {
								if (militaryTab > 0)
									militaryTab--;
								Input.clear();
							} else if (Input.isPressed(65536)) {
								pick = true;
								Input.clear();
							}
						}
						String militaryKey = "militay";
						int militaryVal;
						if ((militaryVal = ListBox.update("militay",
								militaryTab == 2 ? 3 : 2)) >= 10000) {
							pick = true;
						} else if (militaryVal <= -100) {
							militaryTab = 2;
						} else if (militaryVal == ListBox.getItemCount(militaryKey)) {
							militaryTab = 3;
						} else if (militaryVal == -1) {
							militaryTab = 1;
						}
					}
				}
				if (touch == 2 || pick) {
					if (militaryTab == 2) { // 选中列表中的兵种
						alphaB = 7;
						// recruitTypes is indexed by the list selection, so it needs an entry for
						// every "militay" row.
						showRecruitIntro(recruitTypes[ListBox.getSelectedIndex("militay")], 0);
					} else if (militaryTab == 0) {
						alphaB = 1;
						layoutLevelButtons();
					} else if (militaryTab == 1) {
						alphaB = 2;
						layoutRemoveMenu();
					} else if (militaryTab == 3) {
						return 0;
					}
				}
				return -1;
			}
			if (alphaB == 5) {
				// The queue's result is returned unchanged.
				return updateRecruitQueue();
			}
			if (alphaB == 1) {
				int tickResult;
				if ((tickResult = tickBuild()) == 0) {
					alphaB = 0;
					layoutRecruiting();
				} else if (tickResult == 1) {
					return 0;
				}
			} else if (alphaB == 2) {
				int removeResult;
				if ((removeResult = tickRemoveMenu()) == 0) {
					alphaB = 0;
					layoutRecruiting();
				} else if (removeResult == 1) {
					alphaB = 3;
				}
			} else if (alphaB == 3) {
				int confirmResult;
				if ((confirmResult = tickRemoveConfirm()) == 0) {
					alphaB = 2;
					layoutRemoveMenu();
				} else if (confirmResult == 1) {
					alphaB = 4;
				} else if (confirmResult == 2) {
					return 0;
				}
			} else if (alphaB == 4) {
				int itemResult;
				if ((itemResult = updateItemMenu()) == 0) {
					handleRecruitClick();
				} else if (itemResult == 1) {
					return 0;
				}
			} else if (alphaB == 6) {
				int network;
				if ((network = handleNetworkRecruit()) == 0) {
					alphaB = 7;
					showRecruitIntro(bitsB, 0);
				} else if (network == 1) {
					layoutRecruiting();
					alphaB = 5;
				}
			} else if (alphaB == 7) {
				int choice;
				if ((choice = pollRecruitChoice()) == 0) {
					alphaB = 0;
					layoutRecruiting();
				} else if (choice == 1) {
					alphaB = 6;
					showRecruitDialog(0, bitsB);
				} else if (choice == 2) {
					alphaB = 6;
					showRecruitDialog(2, bitsB);
				}
			} else if (alphaB == 8) {
				handleCancelRecruit();
			} else if (alphaB == 9) { // 联网招募兵种
				int pollResult;
				if ((pollResult = Ui.pollResult()) == 0) {
					// actionType 0 sends 0; any other value sends 1.
					sendSoldierRecruit(targetId, menuSel, keyHold, recruitCount,
							actionType == 0 ? 0 : 1);
					Ui.showDialog(Texts.get(757, "di_联网正在招募", null));
					layoutRecruiting();
					alphaB = 5;
				} else if (pollResult == 1) {
					alphaB = 6;
				}
			}
			return -1;
		}
		if (menuState == 4) {
			return handleBuildInput();
		}
		if (menuState == 5) {
			int itemResult;
			if ((itemResult = updateItemMenu()) == 0) {
				return 0;
			}
			if (itemResult == 1) {
				// 返回上级
				if (autoReturn == 0) {
					menuState = 4;
					openHouseMenu();
					GameCanvas.needsRedraw = true;
				} else {
					menuState = 3;
					layoutLevelButtons();
				}
			}
		} else {
			if (menuState == 6) { // 取消建筑
				String cancelKey = "cancelbuild";
				if (Input.isPressed(131072)) {
					Ui.playClick();
					PopupMenu.setSelected(cancelKey, 0);
					Input.clear();
				} else if (Input.isPressed(262144)) {
					Ui.playClick();
					PopupMenu.setSelected(cancelKey, PopupMenu.getItemCount(cancelKey) - 1);
					Input.clear();
				}
				String raw;
				if ((raw = PopupMenu.update(cancelKey, 3)).endsWith("2")) {
					byte result = PopupMenu.getSelected(cancelKey);
					PopupMenu.setHandled(cancelKey, true);
					// Option 0 sends the cancel and leaves, option 1 leaves without sending, and
					// other options keep the popup open.
					if (result == 0) {
						Ui.showDialog(Texts.get(825, "di_联网取消操作", null));
						sendPrisonerLure(2, targetId, CityData.getSlotId(
								cityIndex, slotIndex), CityData.getBuildingSlot(cityIndex, slotIndex));
						return 0;
					}
					if (result == 1) { // 不取消
						return 0;
					}
				}
			} else if (menuState == 20) { // 使用物品增加建筑
				int pollResult;
				if ((pollResult = Ui.pollResult()) == 0) {
					short[] row;
					// Without goods row 9, or with no pending count for its first item, the
					// selector opens instead of sending the request.
					if ((row = GoodsTable.getGoodsRow(9)) == null ||
							row.length == 0 || ItemBag.getPendingCount((long) GoodsTable.getGoodsRow(9)[0]) <= 0) {
						menuState = 5;
						openSelector(9, 4614);
					} else {
						Ui.showDialog(Texts.get(736, "di_联网增加建筑", null));
						requestFiefItemUse(4614, targetId, GoodsTable.getGoodsRow(9)[0]);
						if (autoReturn == 0) {
							menuState = 4;
						} else {
							menuState = 3;
							layoutLevelButtons();
						}
					}
				} else if (pollResult == 1) {
					return 0;
				}
			}
		}
		return -1;
	}

	
}
