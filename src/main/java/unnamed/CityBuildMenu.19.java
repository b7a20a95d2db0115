package unnamed;

public final class CityBuildMenu {
	static long targetId = -1L;

	public static long amountSecond;

	public static int mode, amountInt;

	private static long startTime;

	// list cursor, moved back to the move entry when a fief move fails
	private static int selectedIndex;
	static long[] fiefTimesB;
	public static int pageCount, currentPage;

	public static int[] cityIds;

	private static int healCount;

	private static long goldAmount;

	private static short[] itemIds;

	private static String healText;

	static short[] goodsIds;

	private static int selectedIndex3;
	private static int[] cityX;

	private static byte[][] byteGrid;
	private static int[] cityY;

	private static byte[] taxRates;
	private static short[][] cityGrid;
	private static int[][] cityCoords;
	private static int[][] costTable;
	private static String[] cityTypes;
	private static String[] cityNames;
	static int cityIndex;
	static final int ITEM_LIMIT = Fonts.getInt(1876, 0);

	/**
	 * The reply starts with a status byte. -1 carries a full fief list and shop refresh. 0 carries
	 * resources, then a fief id, its copper boost and that fief's data, and these must be read in
	 * this order. The result message reads its remaining time from cityIndex, not from the fief
	 * found in the reply.
	 */
	public static void boostCopper(String data) {
		byte result;
		if ((result = BinaryStore.readByte2(data)) == -1) {
			BuildingData.readFiefs(data);
			ShopLoader.load(data);
		} else if (result == 0) {
			ResourceSync.read(data);
			long fiefIdLocal;
			int index;
			if ((index = BuildingData.indexOf(fiefIdLocal = BinaryStore
					.readLong2(data))) >= 0) {
				BuildingData.setCopperBoost(index, BinaryStore.readShort2(data));
				BuildingData.readFief(index, data);
			}
		}
		if (result == 0) {
			int typeLocal = 0;
			String msg = I18n.get(723, "di_提示铜钱增产", null) + "25%";
			// The shown rate and boost slot depend on the item still selected in
			// itemIds[selectedIndex3]. Items 105 and 106 give 50% in slot 1, 353 gives 100% in
			// slot 2, and any other item gives 25% in slot 0.
			if (itemIds[selectedIndex3] == 105
					|| itemIds[selectedIndex3] == 106) {
				msg = I18n.get(723, "di_提示铜钱增产", null) + "50%";
				typeLocal = 1;
			} else if (itemIds[selectedIndex3] == 353) {
				msg = I18n.get(723, "di_提示铜钱增产", null) + "100%";
				typeLocal = 2;
			}
			msg += "\n" + I18n.get(1805, "di_标题剩余时间", null) + ":"
					+ Painter.formatTime(BuildingData.getCopperBoostTime(cityIndex, typeLocal))
					+ "\n";
			Painter.showMessage(msg, 0);
		} else {
			Painter.showTip(I18n.get(902, "di_提示增产失败", null));
		}
	}
	static int menuState;
	static int panelWidth = 0, contentWidth, pageIndex;

	static short[] goodsCounts, goodsPrices, iconIds = { 1, 2, 3, 4, 5, 6, 8 };

	/**
	 * This follows the same reply layout as boostCopper, with a food boost in place of the copper
	 * one. Items 103 and 104 map to 50%, and 352 maps to 100%.
	 */
	public static void boostFood(String data) {

		byte result;
		if ((result = BinaryStore.readByte2(data)) == -1) {
			BuildingData.readFiefs(data);
			ShopLoader.load(data);
		} else if (result == 0) {
			ResourceSync.read(data);
			long fiefIdLocal;
			int index;
			if ((index = BuildingData.indexOf(fiefIdLocal = BinaryStore
					.readLong2(data))) >= 0) {
				BuildingData.setFoodBoost(index, BinaryStore.readShort2(data));
				BuildingData.readFief(index, data);
			}
		}

		if (result == 0) {
			String msg = I18n.get(722, "di_提示粮食增产", null) + "25%";
			int typeLocal = 0;
			if (itemIds[selectedIndex3] == 103
					|| itemIds[selectedIndex3] == 104) {
				msg = I18n.get(722, "di_提示粮食增产", null) + "50%";
				typeLocal = 1;
			} else if (itemIds[selectedIndex3] == 352) {
				msg = I18n.get(722, "di_提示粮食增产", null) + "100%";
				typeLocal = 2;
			}
			msg += "\n" + I18n.get(1805, "di_标题剩余时间", null) + ":"
					+ Painter.formatTime(BuildingData.getFoodBoostTime(cityIndex, typeLocal))
					+ "\n";
			Painter.showMessage(msg, 0);
		} else {
			Painter.showTip(I18n.get(902, "di_提示增产失败", null));
		}
	}

	static int itemListHelpWidth;

	static int proposedWidth;
	
	public static void applyOrder(String data)
	{
		byte result;
		if ((result = BinaryStore.readByte2(data)) == -1) {
			BuildingData.readFiefs(data);
			ShopLoader.load(data);
		} else if (result == 0) {
			ResourceSync.read(data);

			long fiefIdLocal;
			int index;
			if ((index = BuildingData.indexOf(fiefIdLocal = BinaryStore
					.readLong2(data))) >= 0) {
				// This byte is read only to move past it, so that readFief starts at the fief
				// data.
				BinaryStore.readByte2(data);
				BuildingData.readFief(index, data);
			}
		}

		if (result == 0) {

			Painter.showMessage(
					I18n.get(903, "di_徭役令使", null) + "" + BuildingData.getOrderCount(cityIndex) + "\n"
							+ I18n.get(1805, "di_标题剩余时间", null) + ":"
							+ Painter.formatTime(BuildingData.getOrderTime(cityIndex, 0)), 1);
			return;
		}

		Painter.showTip(I18n.get(1339, "di_提示增加失败", null));
	}

	public static void renameFief(String data) {
		byte result;
		if ((result = BinaryStore.readByte2(data)) == 0) {
			long fiefIdLocal = BinaryStore.readLong2(data);
			String newName = BinaryStore.readUtf(data);
			int index;
			if ((index = BuildingData.indexOf(fiefIdLocal)) >= 0) {
				BuildingData.setName(index, newName);
			}
		}
		// Only codes 0, 1 and 2 change the display. In every case the info tab is laid out again
		// with mode 0.
		if (result == 0) {
			Painter.dialogShown = false;
		} else if (result == 1) {
			Painter.showTip(I18n.get(904, "di_提示名称不符", null));
		}
		else if (result == 2) {
			Painter.showTip(I18n.get(905, "di_提示道具不足", null));
		}
		mode = 0;
		layoutInfoTab();

	}

	/**
	 * The request holds the pending id, the value cast to a short, and the current city's fief id.
	 * It is sent as message 4624.
	 */
	private static void sendMoveableCities(int fiefIdTemp) {
		String data = null;
		data = "fiefMoveAbleCitys";
		BinaryStore.createWriter(data);
		BinaryStore.writeLong2(data, GameState.getPendingId());
		BinaryStore.writeShort2(data, (short) fiefIdTemp);
		BinaryStore.writeLong2(data, (BuildingData
				.getFiefId(cityIndex)));
		byte[] sendData = BinaryStore.toByteArray(data);
		BinaryStore.closeWriter(data);
		data = null;
		NetSender.send((short) 4624, sendData);
	}

	public static void loadItemList(String data) {
		byte result;
		// Entries are parsed only when the status is non-zero. On 0, the list below is rebuilt
		// from the arrays of the previous load. The count is a signed byte.
		if ((result = BinaryStore.readByte2(data)) != 0) {
			pageCount = BinaryStore.readShort2(data);
			currentPage = BinaryStore.readShort2(data);
			byte count;
			fiefTimesB = new long[count = BinaryStore.readByte2(data)];
			cityNames = new String[count];
			cityTypes = new String[count];
			cityCoords = new int[count][2];
			taxRates = new byte[count];
			cityX = new int[count];
			cityY = new int[count];
			byteGrid = new byte[count][];
			costTable = new int[count][];
			for (int i = 0; i < count; i++) {
				fiefTimesB[i] = BinaryStore.readLong2(data);
				cityNames[i] = BinaryStore.readUtf(data);
				taxRates[i] = BinaryStore.readByte2(data);
				cityTypes[i] = BinaryStore.readUtf(data);
				cityCoords[i][0] = BinaryStore.readInt2(data);
				cityCoords[i][1] = BinaryStore.readInt2(data);
				cityX[i] = BinaryStore.readInt2(data);
				cityY[i] = BinaryStore.readInt2(data);

				// Each entry ends with len pairs, read interleaved as a byte into byteGrid and
				// then an int into costTable.
				int len = BinaryStore.readInt2(data);
				byteGrid[i] = new byte[len];
				costTable[i] = new int[len];

				for (int j = 0; j < len; j++) {
					byteGrid[i][j] = BinaryStore.readByte2(data);
					costTable[i][j] = BinaryStore.readInt2(data);
				}
			}
		}
		Painter.setLoading(false);
		ListWidget.reset("itemlist");
		// The list gets one row per entry, and the first row is selected.
		for (int i = 0; i < fiefTimesB.length; i++) {
			ListWidget.addItem("itemlist",
					contentWidth);
		}
		ListWidget.select("itemlist", 0);
	}

	// moveType 0 sends the target city id, any other value sends a name
	private static void sendFiefMove(long fiefId, int code, int moveType, long targetCityId, String targetName) {
		String data = null;
		data = "fiefMove";
		BinaryStore.createWriter(data);
		BinaryStore.writeLong2(data, fiefId);
		BinaryStore.writeShort2(data, (short) code);
		BinaryStore.writeByte2(data, (byte) moveType);
		if (moveType == 0) {
			BinaryStore.writeLong2(data, targetCityId);
		} else {
			BinaryStore.writeUtf(data, targetName);
		}
		byte[] sendData = BinaryStore.toByteArray(data);
		BinaryStore.closeWriter(data);
		data = null;
		NetSender.send((short) 4626, sendData);
	}

	public static void handleMoveResult(String data) {

		byte result;
		// On success the reply holds the target fief id, its start time and a type byte. Resources
		// and an optional shop block follow only when the type is 0.
		if ((result = BinaryStore.readByte2(data)) == 0) {
			targetId = BinaryStore.readLong2(data);
			startTime = BinaryStore.readLong2(data);
			BuildingData.setStartTime(BuildingData.indexOf(targetId),
					startTime);
			byte type;
			if ((type = BinaryStore.readByte2(data)) == 0) {
				ResourceSync.read(data);
				if (BinaryStore.readBoolean2(data)) {
					ShopLoader.load(data);
				}
			}
		}
		Painter.setLoading(false);

		if (result == -1) {
			Painter.showTip(I18n.get(906, "di_提示没有指定", null));
		} else if (result == -2) {
			Painter.showTip(I18n.get(907, "di_提示迁封无效", null));
		} else if (result == -3) {
			Painter.showTip(I18n.get(908, "di_提示没有空封", null));
		} else if (result == -4) {
			Painter.showTip(I18n.get(909, "di_提示无可迁城", null));
		} else if (result == -5) {
			Painter.showTip(I18n.get(910, "di_提示原封地城池", null));
		} else if (result == -6) {
			Painter.showTip(I18n.get(314, "di_提示其他错误", null));
		} else if (result == -7) {
			Painter.showTip(I18n.get(705, "di_提示基地迁封", null));
		} else if (result == -8) {
			Painter.showTip(I18n.get(137, "di_提示没有城池", null));
		} else if (result == -9) {
			Painter.showTip(I18n.get(911, "di_提示不属于您", null));
		} else if (result == 0) {
			ChoiceHandler.update(-1L, GameState.getNickname());
			// The target id is narrowed to an int for the selector.
			openSelector(0, (int) targetId);
		} else {
			Painter.showTip(I18n.get(912, "di_提示迁封失败", null));
		}
		if (result == 0) {
			mode = 0;
			layoutInfoTab();
		} else {
			selectedIndex = 8;
		}

	}

	// 弃封
	public static void abandonFief(String data) {
		byte result;
		// Code -6 is handled exactly like success. The fief list is reread, and a trailing byte of
		// 0 means a shop block follows.
		if ((result = BinaryStore.readByte2(data)) == 0 || result == -6) {
			BuildingData.readFiefs(data);
			if (BinaryStore.readByte2(data) == 0) {
				ShopLoader.load(data);
			}
		}
		Painter.setLoading(false);

		if ((result == 0) || (result == -6)) {
			Fonts.clearCache();
			// The full font clear is skipped on the j2me platform. Only the cache is cleared
			// there.
			if (!PlatformInfo.getPlatform().equals("j2me")) {
				Fonts.clearAll();
			}
			Battle.reset();
			GameStateMachine.setState(6);
			// The return skips the mode reset below, because state 6 replaces this screen.
			return;
		}

		Painter.showTip(I18n.get(913, "di_提示弃封失败", null));
		mode = 0;
		layoutInfoTab();
	}

	/**
	 * itemType is the message id and is not written to the payload.
	 */
	private static void sendItemUse(int itemType, long fiefId, int code, long buildId, short itemId) {
		String data = null;
		data = "buildItemUse";
		BinaryStore.createWriter(data);
		BinaryStore.writeLong2(data, fiefId);
		BinaryStore.writeShort2(data, (short) code);
		BinaryStore.writeLong2(data, buildId);
		BinaryStore.writeShort2(data, itemId);
		byte[] sendData = BinaryStore.toByteArray(data);
		BinaryStore.closeWriter(data);
		data = null;
		NetSender.send((short) itemType, sendData);
	}

	public static void useItem(String data) {

		byte result;
		if ((result = BinaryStore.readByte2(data)) == -1) {
			BuildingData.readFiefs(data);
			ShopLoader.load(data);
		} else if (result == 0 || result == -2) {
			long fiefIdLocal;
			BuildingData.readFiefById(fiefIdLocal = BinaryStore
					.readLong2(data), data);
			if (result == 0) {
				ResourceSync.read(data);
			}
		}
		if (result == 0) {
			Painter.dialogShown = false;
		} else {
			Painter.showTip(I18n.get(914, "di_提示使用失败", null));
		}
	}

	public static void useSpecialItem(String data) {
		byte result;

		if ((result = BinaryStore.readByte2(data)) == -1) {
			BuildingData.readFiefs(data);
			ShopLoader.load(data);
		} else if (result == 0) {
			BuildingData.readItemEffects(data);
			if (BinaryStore.readByte2(data) == 0) {
				BuildingData.readItemExtras(data);
			}

			ResourceSync.read(data);
		} else if (result == -2) {
			long fiefIdLocal;
			BuildingData.readFiefById(fiefIdLocal = BinaryStore.readLong2(data),
					data);
		}
		if (result == 0) {
			Painter.dialogShown = false;
		} else {
			Painter.showTip(I18n.get(914, "di_提示使用失败", null));
		}
	}

	public static void speedUpBuild(String data) {

		byte result;
		if ((result = BinaryStore.readByte2(data)) == -1) {
			BuildingData.readFiefs(data);
			ShopLoader.load(data);
		} else if (result == -2) {
			long fiefIdLocal;
			BuildingData.readFiefById(fiefIdLocal = BinaryStore.readLong2(data),
					data);
		} else if (result == 0) {
			// The order of queue, resources, then the type/value list must match the reply. The
			// list is stored against the current city, not against a fief id from the reply.
			BuildingData.readBuildQueue(data);

			ResourceSync.read(data);

			byte[] types = null;
			int[] values = null;
			byte length = BinaryStore.readByte2(data);
			types = new byte[length];
			values = new int[length];
			for (int j = 0; j < length; j++) {
				types[j] = BinaryStore.readByte2(data);
				values[j] = BinaryStore.readInt2(data);
			}
			BuildingData.setQueueTypes(cityIndex, types);
			BuildingData.setQueueValues(cityIndex, values);
		}
		if (result == 0) {
			Painter.dialogShown = false;

		} else {
			Painter.showTip(I18n.get(699, "di_提示加速失败", null));
		}
		// The view returns to menu state 3 whether or not the speed-up succeeded.
		menuState = 3;
		resetView();

	}

	private static void sendBuildQueueAdd(long fiefIdTemp, long buildIdTemp) {
		String data = null;
		data = "buildQueueAdd";
		BinaryStore.createWriter(data);

		BinaryStore.writeLong2(data, fiefIdTemp);
		BinaryStore.writeLong2(data, buildIdTemp);
		byte[] sendData = BinaryStore.toByteArray(data);
		BinaryStore.closeWriter(data);
		data = null;
		NetSender.send((short) 4621, sendData);
	}

	public static void demolish(String data) {
		byte result;
		long fiefIdLocal;
		if ((result = BinaryStore.readByte2(data)) == -1) {
			BuildingData.readFiefs(data);
			ShopLoader.load(data);
		} else if (result == 0 || result == -2) {
			BuildingData.readFiefById(fiefIdLocal = BinaryStore
					.readLong2(data), data);
			if (result == 0) {
				ResourceSync.read(data);
			}
		}
		if (result == 0) {
			Painter.dialogShown = false;
			layoutBuildTabs();
		} else {
			Painter.showTip(I18n.get(915, "di_提示拆除失败", null));
		}
	}

	/**
	 * This uses the same writer name as sendFiefMove but a different layout: a byte, a long and
	 * two shorts, sent as message 4608.
	 */
	static void sendFiefMoveSimple(int fgoto, long fiefIdTemp, int param3, int param4) {
		String data = null;
		data = "fiefMove";
		BinaryStore.createWriter(data);
		BinaryStore.writeByte2(data, (byte) fgoto);
		BinaryStore.writeLong2(data, fiefIdTemp);
		BinaryStore.writeShort2(data, (short) param3);
		BinaryStore.writeShort2(data, (short) param4);
		byte[] sendData = BinaryStore.toByteArray(data);
		BinaryStore.closeWriter(data);
		data = null;
		NetSender.send((short) 4608, sendData);
	}

	public static void handleBuild(String data) {
		// The second byte is read only to move past it. The fief data that follows is read only
		// when the fief id is already known.
		byte result = BinaryStore.readByte2(data);
		BinaryStore.readByte2(data);
		long fiefIdLocal;
		int index;
		if ((index = BuildingData.indexOf(fiefIdLocal = BinaryStore
				.readLong2(data))) >= 0) {
			BuildingData.readFiefById(fiefIdLocal, data);
		}
		// Code 6 is treated as success. Any code not listed below shows an empty tip.
		if (result == 0 || result == 6) {
			Painter.setLoading(false);
			layoutBuildTabs();
		} else {
			String str = "";
			if (result == 1) {
				str = I18n.get(916, "di_提示封地不在", null);
			} else if (result == 2) {
				str = I18n.get(917, "di_提示建筑不在", null);
			} else if (result == 3) {
				str = I18n.get(918, "di_提示位置错误", null);
			} else if (result == 4) {
				str = I18n.get(919, "di_提示条件不足", null);
			} else if (result == -1) {
				str = I18n.get(920, "di_提示前提不足", null);
			} else if (result == -2) {
				str = I18n.get(921, "di_提示前提不足1", null);
			} else if (result == -3) {
				str = I18n.get(922, "di_提示君主不足", null);
			} else if (result == -4) {
				str = I18n.get(923, "di_提示人口数量", null);
			} else if (result == -5) {
				str = I18n.get(924, "di_提示前提不足2", null);
			} else if (result == -6) {
				str = I18n.get(201, "di_提示铜钱不足", null);
			} else if (result == -7) {
				str = I18n.get(302, "di_提示粮食不够", null);
			} else if (result == -8) {
				str = I18n.get(925, "di_提示正在训练", null);
			} else if (result == -9) {
				str = I18n.get(926, "di_提示书院一个", null);
			} else if (result == -10) {
				str = I18n.get(2302, "di_建造已满级", null);
			} else if (result == 5) {
				str = I18n.get(940, "di_提示队列已满1", null);
			} else if (result == 7) {
				str = I18n.get(738, "di_提示5个队列", null);
			}
			Painter.showTip(str);
		}
	}

	public static void processQueue(String data) {
		int limit;
		// A count of 0 returns without reading further. Otherwise each entry is a fief id followed
		// by that fief's data.
		if ((limit = BinaryStore.readByte2(data)) == 0) {
			return;
		}
		for (int i = 0; i < limit; i++) {
			long fiefIdLocal;
			int index;
			if ((index = BuildingData.indexOf(fiefIdLocal = BinaryStore.readLong2(data))) >= 0) {
				BuildingData.readFiefById(fiefIdLocal, data);
			}
		}
		return;
	}

	private static void sendCurePreInfo(long fiefIdTemp, int idTemp, int hurtdTemp) {
		String data = null;
		data = "reqHurtSoldierCurePreInfo";
		BinaryStore.createWriter(data);

		BinaryStore.writeLong2(data, fiefIdTemp);
		BinaryStore.writeShort2(data, (short) idTemp);
		BinaryStore.writeInt2(data, hurtdTemp);
		byte[] sendData = BinaryStore.toByteArray(data);
		BinaryStore.closeWriter(data);
		data = null;
		NetSender.send((short) 4657, sendData);
	}

	// a negative troop id means the cost of healing every wounded troop
	public static void buildCureInfo(String data) {
		BinaryStore.readLong2(data);
		short buildIdLocal = BinaryStore.readShort2(data);
		goldAmount = BinaryStore.readLong2(data);
		long costTime = BinaryStore.readLong2(data);

		if (buildIdLocal < 0) {
			healText = I18n.get(836, "di_现有铜钱", null) + GameState.getCoins()
					+ "\n" + I18n.get(837, "di_现有黄金", null)
					+ TimerSettings.getGold() + "\n"
					+ I18n.get(927, "re_提示治疗全部", new String[][] {
					{ "数量", costTime + "" }, { "数量1", goldAmount + "" } });
		} else {
			String cname = TroopDefs.getName(buildIdLocal);
			healText = I18n.get(836, "di_现有铜钱", null) + GameState.getCoins()
					+ "\n" + I18n.get(837, "di_现有黄金", null)
					+ TimerSettings.getGold() + "\n"
					+ I18n.get(928, "re_提示治疗单兵", new String[][] {
					{ "数量", healCount + "" }, { "兵种名称", cname + "" },
					{ "数量1", costTime + "" }, { "数量2", goldAmount + "" } }

			);
		}
	}

	/**
	 * The request sends the index cast to a byte, the id cast to a short, an int, and a final
	 * byte, as message 4656.
	 */
	private static void sendGeneralWithSoldier(long fiefIdTemp, int idx0Temp, int i1, int costTimeTime, int goldTime) {
		String data = null;
		data = "generalWithSoldier";
		BinaryStore.createWriter(data);

		BinaryStore.writeLong2(data, fiefIdTemp);
		BinaryStore.writeByte2(data, (byte) idx0Temp);
		BinaryStore.writeShort2(data, (short) i1);
		BinaryStore.writeInt2(data, costTimeTime);
		BinaryStore.writeByte2(data, (byte) goldTime);
		byte[] sendData = BinaryStore.toByteArray(data);
		BinaryStore.closeWriter(data);
		data = null;
		NetSender.send((short) 4656, sendData);
	}

	public static void handleCureResult(String data) {

		byte result = BinaryStore.readByte2(data);
		// Two longs are skipped. Tables follow only when the flag byte is 0.
		BinaryStore.readLong2(data);
		BinaryStore.readLong2(data);
		byte i0Temp;
		if ((i0Temp = BinaryStore.readByte2(data)) == 0) {
			loadTables(data);
		}
		// The wound list is refreshed before the result is checked, so it reflects the reply even
		// on failure.
		refreshWoundList();

		if (result == 0) {
			Painter.setLoading(false);
			return;
		}

		String str = "";
		// The failure text starts with the cause for -1 and -3. Any other failure code shows an
		// empty tip.
		if (result == -1) {
			str = I18n.get(201, "di_提示铜钱不足", null)
					+ I18n.get(929, "di_提示治疗失败", null);
		} else if (result == -2) {
			str = I18n.get(929, "di_提示治疗失败", null);
		} else if (result == -3) {
			str = I18n.get(2098, "di_黄金不足", null)
					+ I18n.get(929, "di_提示治疗失败", null);
		}
		Painter.showTip(str);
	}
	
}
