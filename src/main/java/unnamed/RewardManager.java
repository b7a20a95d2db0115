/*
 * Tracks the state of two reward flows driven by server packets. The parse and on* handlers read
 * fields in order from a packet through BinaryStore, update static flags, and report through
 * Painter toasts, messages and busy state; some then call requestRewardInfo, which sends a request
 * and shows a loading indicator. After a claim, dayFlag and dayFlagX are set to 1, which silences
 * the failure toasts and follow-up requests in parseRewardData and onRewardStatus. drawRewardIcons
 * reads rewardStatus, dataReady and dataLoading.
 */
package unnamed;

/**
 * 礼包系统
 */
public class RewardManager {
	// int 状态
	private static int rewardStatus = -1;
    private static int pendingRequest = -1;
	private static int rewardTimes = 0;
    private static int rewardFlag = 7;
    private static int stage = 0;
	private static int errorCode = -1;
    private static boolean claimed = false;
    private static int resultCode = -1;
    // short 状态
	private static short[][] presetLevels = { { 5, 1 }, { 5, 3 }, { 5, 5 }, { 5, 7 }, { 5, 9 }, { 5, 11 } };
	private static short[][] defaultLevels = { { 5, 1 }, { 5, 3 }, { 5, 5 }, { 5, 7 }, { 5, 9 }, { 5, 11 } };
	private static short[][] levelTable;
	private static short[][] cachedLevels = { { 5, 1 }, { 5, 3 }, { 5, 5 }, { 5, 7 }, { 5, 9 }, { 5, 11 } };
	private static byte rewardTier = 1;
    private static int lastDay = -1;
	private static short[][] levelCache = { { 5, 1 }, { 5, 3 }, { 5, 5 }, { 5, 7 }, { 5, 9 }, { 5, 11 } };

    // boolean 状态
    private static boolean altRewardClaimed = false;
    private static boolean dataLoading = false;
    private static boolean dataReady = false;

    private static byte rewardMode = 1;
    private static int dayFlag = 0;
    private static int dayFlagX = 0;

    // 提示文本
    private static String rewardTextA = "您是蓝钻贵族，我们为你准备了以下价值24Q币的大礼包：";
	private static String rewardTextB = "成为蓝钻贵族，将可获得以下价值24Q币的大礼包：";
	private static String rewardTextC = "此外，您还享受全场道具8折优惠，双倍升级礼包等尊贵特权！";

	public static void drawRewardIcons() {

		// 小屏幕不绘制
		boolean showLinks = ScreenInfo.height() > 320;
		// Screens 320 pixels high or less draw nothing.
		if (!showLinks) {
			return;
		}

		// 绘制按钮
		short[][] buttons = null;
		String iconName;
		for (int i = 0; i < buttons.length; i++) {

			iconName = null;
			switch (i) {
			case 1:
				// Slot 1's icon depends on rewardStatus: 2 and 3 each have their own icon, and any
				// other value gives an empty name.
				if (rewardStatus == 2) {
					iconName = "vip/dayTaskIcon";
				} else if (rewardStatus == 3) {
					iconName = "vip/dayTaskIcon1";
				} else {
					iconName = "";
				}
				break;

			}

			// 数据没准备完成，不显示领取链接
			if (i == 0 && !dataReady)
				continue;

			ConfigLoader.drawIcon(iconName, buttons[i][0], buttons[i][1], 0, 0);


			// The text goes under the first icon, centred on it. Example: an icon 60 wide with
			// text 40 wide puts the text at x + (60 - 40) / 2 = x + 10, at y plus the icon height.
			if (i == 0 && dataLoading) {
				Fonts.drawText(6819, buttons[i][0]
						+ ((ConfigLoader.getWidth(iconName) - Fonts.getTextWidth(6819, -1)) / 2), buttons[i][1]
						+ ConfigLoader.getHeight(iconName), 0);
			}

		}

	}

	/**
	 * Hides the dialog if it is shown and always returns 0.
	 */
	public static int refreshRewards() {

		// 解除显示窗口

		if (Painter.isVisible()) {
			Painter.hide();
		}
		return 0;

	}

	// ========== 公共调用 ==========

	public static void pollRewards() {
		if (Painter.isVisible())
			Painter.drawDialog();
	}

	// ========== 发送请求 ==========

	private static void requestRewardInfo(int request) {
		// Clears pendingRequest and stores the request in errorCode. Only a request other than -1
		// sends the empty packet and shows the loading text, but stage becomes 6 in every case.
		pendingRequest = -1;
		errorCode = request;

		if (request != -1) {

			NetSender.send((short) 24600, new byte[] {});
			Painter.showLoading("信息加载中...");
			Painter.setBusy(false);
		}

		stage = 6;
	}

	// ========== 解析方法 ==========

	public static void parseRewardData(String data) {
		// A non-zero first byte means failure; the remaining fields are then not read.
		byte success = BinaryStore.readByte2(data);
		if (success != 0) {
			if (dayFlag == 0) {
				Painter.showToast("更新失败！");
				requestRewardInfo(-1);
			}
			return;
		}

		byte msgType = BinaryStore.readByte2(data);
		if (msgType == 1) {
			// The first type-1 reply moves the status from -1 to 0, and every later one sets it to
			// 1.
			if (rewardStatus == -1) {
				rewardStatus = 0;
			} else {
				rewardStatus = 1;
			}
			// A result of -1 is handled as a failure, but the status change above has already been
			// applied.
			if ((resultCode = BinaryStore.readShort2(data)) == -1) {
				if (dayFlag == 0) {
					Painter.showToast("更新失败！");
					requestRewardInfo(-1);
				}
				return;
			}
			Painter.setBusy(false);
		} else if (msgType == 2) {
			if (BinaryStore.readByte2(data) == -1) {
				if (dayFlag == 0) {
					Painter.showToast("更新失败！");
					requestRewardInfo(-1);
				}
				return;
			} else {
				if (dayFlag == 0) {
					Painter.setBusy(false);
				}
			}
			rewardStatus = msgType;

			// Entries whose id byte is -1 carry no level; they keep id -1 and level 0.
			short itemCount = BinaryStore.readByte2(data);
			levelTable = new short[itemCount][2];

			for (int i = 0; i < itemCount; i++) {
				byte itemId = BinaryStore.readByte2(data);
				if (itemId != -1) {
					short level = BinaryStore.readShort2(data);
					levelTable[i][0] = itemId;
					levelTable[i][1] = level;
				} else {
					levelTable[i][0] = -1;
				}
			}
		} else {
			// Any other message type sets status 3 without reading further.
			rewardStatus = 3;
		}

		// Unless a claim has set dayFlag, a successful parse ends with follow-up request 0, which
		// sends a packet.
		if (dayFlag == 0) {
			requestRewardInfo(0);
		}
	}

	/**
	 * On result 0, rank, total experience, coins, credits and extra data are read in that order,
	 * as the packet lays them out. The message string follows for every result. Success prefixes
	 * the message, and -2 replaces it with the already-claimed text. Afterwards dayFlag = 1
	 * silences later failure toasts, and the request is sent.
	 */
	public static void onRewardClaimed(String packetData) {
		byte resultCode = BinaryStore.readByte2(packetData);
		if (resultCode == 0) {
			// 领取成功，处理新的用户状态
			GameState.setRank(BinaryStore.readByte2(packetData));
			GameState.setExpTotal(BinaryStore.readLong2(packetData));
			GameState.setCoins(BinaryStore.readLong2(packetData));
			GameState.setCredits(BinaryStore.readLong2(packetData));
			ExtraDataReader.readExtra(packetData);
		}

		String resultMessage = BinaryStore.readUtf(packetData);
		if (resultCode == 0) {
			resultMessage = new StringBuffer().append("领取成功!\n").append(resultMessage).toString();
			claimed = true;
		}

		if (resultCode == -2) {
			resultMessage = "您今日已领取过,请明日再来!";
			claimed = true;
		}

		Painter.showMessage(resultMessage, 1);

		int position = 1;
		dayFlag = position;
		NetSender.send((short) 24592, new byte[] { 0 });
	}

	/**
	 * Sets dataReady before anything else, so even a failed reply lets drawRewardIcons reach the
	 * first slot. A first byte of -1 is failure; otherwise a second byte of 0 means the reward is
	 * available.
	 */
	public static void onRewardStatus(String packetData) {
		byte status;

		dataReady = true;
		status = BinaryStore.readByte2(packetData);
		if (status == -1) {
			if (dayFlagX == 0) {
				Painter.showToast("更新失败！");
				requestRewardInfo(-1);
			}
			dataLoading = false;
			return;
		}

		status = BinaryStore.readByte2(packetData);
		if (status == 0) {
			dataLoading = true;
			lastDay = BinaryStore.readShort2(packetData);

			if (lastDay == -1) {
				Painter.showToast("更新失败！");
				requestRewardInfo(-1);
				return;
			}

			if (dayFlagX == 0) {
				Painter.setBusy(false);
				requestRewardInfo(1);
			}

			return;

		}

		dataLoading = false;
		// At rank 60 or above, the first slot is hidden and no further request is sent.
		if (GameState.getRank() >= 60) {
			Painter.setBusy(false);
			dataReady = false;
			requestRewardInfo(-1);
			stage = -1;
			return;
		}
		if (dayFlagX == 0) {
			// The toast names the next multiple of ten above the rank. Example: rank 23 gives
			// remainder 3 and 23 + 7 = 30; rank 30 gives remainder 0 and 40.
			int remainder = GameState.getRank() % 10;
			Painter.showToast("您需要达到" + (GameState.getRank()
					+ (remainder == 0 ? 10 : 10 - remainder)) + "级才能领取");
			requestRewardInfo(-1);
			stage = -1;
		}

	}

	/**
	 * Reads the same packet layout as onRewardClaimed. Success also clears dataLoading and
	 * dataReady, which hides the first slot. Busy is set true here, and dayFlagX = 1 silences
	 * onRewardStatus's failure handling.
	 */
	public static void onRewardClaimedAlt(String packetData) {
		byte resultCode = BinaryStore.readByte2(packetData);
		if (resultCode == 0) {
			// 领取成功，处理新的用户状态
			GameState.setRank(BinaryStore.readByte2(packetData));
			GameState.setExpTotal(BinaryStore.readLong2(packetData));
			GameState.setCoins(BinaryStore.readLong2(packetData));
			GameState.setCredits(BinaryStore.readLong2(packetData));
			ExtraDataReader.readExtra(packetData);
		}

		String resultMessage = BinaryStore.readUtf(packetData);
		if (resultCode == 0) {
			resultMessage = new StringBuffer().append("领取成功!\n").append(resultMessage).toString();
			altRewardClaimed = true;
			dataLoading = false;
			dataReady = false;
		}

		Painter.showMessage(resultMessage, 1);
		Painter.setBusy(true);

		int position = 1;
		dayFlagX = position;
		NetSender.send((short) 24596, new byte[] { 0 });
	}

	public static void readRewardTimes(String data) {
		// Two ints are read in this order: the pending request, then the reward count.
		pendingRequest = BinaryStore.readInt2(data);
		rewardTimes = BinaryStore.readInt2(data);

	}
}
