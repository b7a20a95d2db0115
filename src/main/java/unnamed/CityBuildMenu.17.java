package unnamed;

/**
 * 联网商城购买菜单：道具说明、购买数量调整与支付方式选择
 */
public final class CityBuildMenu {

	public static int currentIndex;

	private static int screenWidth = Platform.screenWidth();
	private static int screenHeight = Platform.screenHeight();
	private static int fontHeight2 = Gfx.fontHeight();

	/**
	 * Layout unit of 5 pixels per 240 screen width. A 480 wide screen gives 10.
	 */
	private static int scaleX = 5 * screenWidth / 240;
	private static int scaleY = 5 * screenHeight / 320;

	/**
	 * 面板宽度
	 */
	static int panelWidth = 0;
	/**
	 * 面板高度
	 */
	static int panelHeight = 0;
	/**
	 * 底部按钮区高度
	 */
	static int listHeight2 = 0;

	/**
	 * 按钮高度
	 */
	private static int buttonHeight = Ui.buttonHeight(8);
	/**
	 * 按钮宽度
	 */
	private static int buttonWidth = 40 + 2 * scaleX;

	static int listIndex;

	private static short[][] iconPairs = { { 2281, 2273 }, { 2282, 2274 }, { 2283, 2275 }, { 2284, 2276 },
			{ 2285, 2277 }, { 2286, 2278 }, { 2287, 2279 } };

	private static int counter;

	private static byte viewMode;

	private static byte subMode;

	static int pageIndex;

	private static String[] buttonLabels;

	static int itemTotal;

	/**
	 * 道具选择列表中选中的项
	 */
	private static int selectedPropIndex;

	private static short[] propIds;

	private static int[] propCounts;

	private static short[] propIconIds;

	private static String[] propDescriptions;

	private static String[] propNames;

	/**
	 * <code>highlightState<code>高亮标志:0列表1上按钮
	 */
	private static int highlightState;

	/**
	 * 面板状态:0道具说明 2购买数量调整 4充值
	 */
	private static byte dialogState;

	/**
	 * 物品id
	 */
	private static int goodId;

	private static byte adjustState;

	/**
	 * 是否正在选择支付方式
	 */
	private static boolean confirming;

	/**
	 * 最大购买数量
	 */
	private static int maxBuyCount;

	/**
	 * 购买数量
	 */
	private static int buyCount;

	/**
	 * 购买数量滑动条区域
	 */
	private static short[] confirmRect;

	/**
	 * 现有白银一行的纵坐标
	 */
	private static int inputY;

	/**
	 * 是否正在显示总价确认框
	 */
	private static boolean awaitingConfirm;

	/**
	 * 支付方式:0黄金 1白银
	 */
	private static byte payType;

	private static long[] goodUids;

	/**
	 * 库存
	 */
	private static int[] stocks;

	/**
	 * 黄金售价
	 */
	private static short[] costList;

	/**
	 * 白银售价
	 */
	private static short[] silverPrices;

	private static byte purchaseMode;

	private static int[][] layoutTable;

	/**
	 * 绘制道具选择列表
	 */
	private static void drawPropChooser() {
		MainScreen.drawTitle((short) 2745);
		// An empty list shows only a framed message, with no scroll bar or rows.
		if (ListView.itemCount("chooseprop") <= 0) {
			Ui.drawFrame(5, Ui.contentX + 5, Ui.contentY + scaleY, Ui.contentWidth - 10, panelHeight + 6);
			Ui.drawTextBlock(Lang.text(32, "res_将领等级", new String[][] { { "", "" } }), Ui.contentX + 10,
					Ui.contentY + scaleY + 10, 8321219, 0, 0);
		} else {
			ListView.drawScrollBar("chooseprop", Ui.contentX + Ui.contentWidth - 10, Ui.contentY + 5, panelHeight + 6);
			int[] clip = Gfx.getClip();
			short scrollOffset = ListView.bounds("chooseprop")[4];
			// Row height is bounds value 5 divided by the item count, minus 3 for spacing. For
			// example, 300 over 5 items gives 57.
			int itemHeight = ListView.bounds("chooseprop")[5] / ListView.itemCount("chooseprop") - 3;
			Gfx.setClip(Ui.contentX, Ui.contentY + scaleY, Ui.contentWidth, panelHeight + 6);
			for (int i = 0; i < propIds.length; i++) {
				int itemY = ListView.itemY("chooseprop", i);
				// 只绘制可见的项
				if (itemY - scrollOffset < panelHeight + 6 && itemY - scrollOffset + itemHeight > 0) {
					int x = Ui.contentX + scaleX;
					int y = Ui.contentY + scaleY + 4 + itemY - scrollOffset;
					short width = ListView.bounds("chooseprop")[2];
					boolean selected = selectedPropIndex == i;
					Ui.drawFrame(5, x, y, width, itemHeight);
					// The selection frame shows only while focus is on the list, not the button.
					if (selected && highlightState == 0) {
						Ui.drawFrame(3, x - 4, y - 4, width + 8, itemHeight + 8);
					}
					short icon = Ui.iconImage(propIconIds[i], 0);
					int iconHeight = ImageBank.height(icon, 0);
					int iconWidth = ImageBank.width(icon, 0);
					ImageBank.draw(icon, x + scaleX, y + (itemHeight - iconHeight) / 2, 0);
					Gfx.setColor(selected ? 14211978 : MainScreen.colors[2]);
					Gfx.drawString(propNames[i], x + 2 * scaleX + iconWidth,
							y + (itemHeight - 2 * MainScreen.halfFontHeight) / 2, 0);
					Gfx.drawString(Lang.text(858, "di_个", null),
							x + 4 * scaleX + iconWidth + Gfx.stringWidth(propNames[i] + "(" + propCounts[i] + ")"),
							y + (itemHeight - 2 * MainScreen.halfFontHeight) / 2, 0);
					Gfx.setColor(selected ? 16749879 : MainScreen.colors[2]);
					Gfx.drawString("(" + propCounts[i] + ")", x + 4 * scaleX + iconWidth + Gfx.stringWidth(propNames[i]),
							y + (itemHeight - 2 * MainScreen.halfFontHeight) / 2, 0);
					Ui.drawClippedText(Lang.text(1901, "di_标题说明", null) + ":" + propDescriptions[i],
							x + 2 * scaleX + iconWidth,
							y + (itemHeight - 2 * MainScreen.halfFontHeight) / 2 + Gfx.fontHeight(),
							width - 15 - iconWidth - 20, selected ? 3381657 : MainScreen.colors[2]);
				}
			}
			Gfx.setClip(clip[0], clip[1], clip[2], clip[3]);
			Ui.drawDivider(Ui.contentX + scaleX, Ui.contentY + Ui.contentHeight - scaleY - Ui.buttonHeight(8) - 6, 10,
					ListView.bounds("chooseprop")[2], "", false);
		}
		Ui.drawButton(Ui.contentX + Ui.contentWidth - 5 - buttonWidth,
				Ui.frameY + Ui.frameHeight - scaleY - Ui.buttonHeight(8), 8, buttonWidth, 2547, highlightState == 1);
	}

	/**
	 * 请求联网商品列表
	 *
	 * @param id 物品id
	 */
	public static void showMallList(int id) {
		goodId=id;
		requestMallGoods(id);
		Ui.showWaiting(Lang.text(861, "di_联网商品列表", null));
		setupBuyAdjustPanel();
	}
	
	/**
	 * Wraps the single offer into one-element arrays. The purchase and drawing code read only
	 * index 0.
	 */
	public static void openBuyDialog(int id,long uid,int weight,short nboundPrice,short boundPrice) {
		goodId=id;
		goodUids=new long[]{uid};
		stocks=new int[] {weight};
		costList=new short[] {nboundPrice};
		silverPrices=new short[] {boundPrice};
		
		dialogState = 2;
		setupBuyAdjustPanel();
		refreshBuyLimits();
	}


	/**
	 * 更新联网商城购买面板
	 * @return <code>1<code>已发送购买请求
	 * 
	 * 
	 * <code>0<code>关闭
	 * <code>-1<code>  继续
	 */
	public static int updateBuyDialog() {
		if (dialogState == 0) {
			String listTag = "propdec";
			// The buttons and panel sizes are built only while the panel has no buttons, so this
			// setup runs once per opening.
			if (ButtonPanel.buttonCount(listTag)<=0) {
				scaleX = 5 * screenWidth / 240;
				scaleY = 5 * screenHeight / 320;
				panelWidth = Ui.contentWidth - 10;
				panelHeight = Ui.contentHeight - 15 - buttonHeight;
				
				ButtonPanel.clear(listTag, false);
				ButtonRegistry.define(buttonLabels[4], 8, 2560, 2560, "", buttonWidth);
				ButtonRegistry.define(buttonLabels[5], 8, 2547, 2547, "", buttonWidth);
				int tx=Ui.contentX+5;
				int ty=Ui.frameY+Ui.frameHeight-5-buttonHeight;
				if (ButtonPanel.layoutCount(listTag)==0) {
					ButtonPanel.addButton(listTag, buttonLabels[4], tx, ty);
					ButtonPanel.addButton(listTag, buttonLabels[5], tx+panelWidth-buttonWidth, ty);
				}
			}

			// These two keys pick button 0 or 1 directly. The keys are cleared so the press is not
			// handled again.
			if (Input.keyPressed(131072)) {
				Ui.playClickSound();
				ButtonPanel.select(listTag, 0);
				Input.clearKeys();
			} else if (Input.keyPressed(262144)) {
				Ui.playClickSound();
				ButtonPanel.select(listTag, 1);
				Input.clearKeys();
			}
			String commond = ButtonPanel.pollCommand(listTag, 3);
			if (commond.endsWith("2")) {
				byte type = ButtonPanel.selectedIndex(listTag);
				if (type == 0) {
					requestMallGoods(goodId);
					Ui.showWaiting(Lang.text(861, "di_联网商品列表", null));
				} else if (type == 1) {
					ButtonPanel.clear(listTag, true);
					return 0;
				}
			}
		}else if(dialogState==2){
			//购买数量调整面板
			if (Ui.dialogShowing) {
				// While a dialog is up, all other input is ignored. Any result of 0 or more closes
				// the dialog, and this frame still returns -1.
				if (Ui.dialogResult()>=0) {
					Ui.closeDialog(false);
				}
				return -1;
			}
			int pal=-1;
			
			if (!confirming) {
				String tag="buyadjust";
				String nums=Input.inputText(tag);
				// Typed text is applied only once, when it is non-empty, numeric and differs from
				// the current count. It is clamped to 1..100, and values over 100 also show a tip.
				if(!nums.equals("") && !nums.equals(buyCount+"") && Platform.isNumeric(nums)){
					long num=Platform.parseLong(nums);
					if(num<1){
						buyCount=1;
					}else if(num>100){
						buyCount=100;
						Ui.showTip(Lang.text(864, "di_提示同一道具", null));
					}else{
						buyCount=(int)num;
					}
					
					// Clearing the input stops the same text from being parsed again on the next
					// frame.
					Input.clearInput(tag);
				}
				
				// Press or drag events inside the slider strip set the count directly and skip all
				// key and button handling for this frame.
				if(!Input.pointerIn(1, Ui.contentX + 5, confirmRect[1], panelWidth, confirmRect[3])
						&& !Input.pointerIn(8, Ui.contentX + 5, confirmRect[1], panelWidth, confirmRect[3])){
					if (Input.keyPressed(131072)) {
						Ui.playClickSound();
						ButtonPanel.select(tag, 1);
						Input.clearKeys();
					}else if (Input.keyPressed(262144)) {
						Ui.playClickSound();
						ButtonPanel.select(tag, ButtonPanel.buttonCount(tag) - 1);
						Input.clearKeys();
					}else{
						// Held keys repeat every frame. The count never drops below 1 and key 8
						// never raises it past maxBuyCount.
						if (!Input.keyPressed(4) && !Input.keyHeld(4)) {
							if ((Input.keyPressed(8) || Input.keyHeld(8)) && buyCount < maxBuyCount) {
								buyCount++;
							}
						} else if (buyCount > 1) {
							buyCount--;
						}
						// When metrics 7 does not exceed metrics 3, or the scroll update reports
						// 2, focus moves to the buttons (adjustState 1).
						boolean flag=ScrollBar.metrics(tag)[7] > ScrollBar.metrics(tag)[3];
						int sf=ScrollBar.update(tag, adjustState == 0 ? 3 : 2);
						if (sf == 2 || !flag) {
							adjustState = 1;
						}
						// Key 1 on the first button hands focus back to the scroll area, but only
						// when flag allows scrolling.
						if (adjustState==1 && ButtonPanel.selectedIndex(tag)==0 && Input.keyPressed(1) && flag) {
							adjustState = 0;
							Input.clearKeys();
						}else{
							// A command ending in "2" runs the selected button's action. One
							// ending in "1" only moves focus to the buttons.
							String com=ButtonPanel.pollCommand(tag, adjustState == 1 ? 3 : 2);
							if(com.endsWith("2")){
								adjustState = 1;
								byte type=ButtonPanel.selectedIndex(tag);
								if(type==0){
									MainScreen.inputPending = true;
									Input.openTextInput(tag, Lang.text(865, "di_标题购买数量", null), buyCount + "", 0, 0, 10, 1, false);
								}else if(type==1){
									confirming = true;
									setupBuyTypeMenu();
								}else if(type==2){
									pal=2;
								}else if(type==3){
									ButtonPanel.clear(tag, true);
									pal=0;
								}
							}else if(com.endsWith("1")){
								adjustState = 1;
							}
						}
					}
				}else{
					// 按滑动条上的位置设置购买数量
					int index2 = Input.pointerX() - confirmRect[0];
					if (index2 > 0 && index2 < confirmRect[2]) {
						// Maps the pointer offset in the slider to a count in proportion to
						// maxBuyCount. For example, max 50, width 100 and offset 30 give 15.
						// Integer division gives 0 for small offsets, so the clamp below raises it
						// to 1.
						buyCount= maxBuyCount*index2/confirmRect[2];
					}else if(index2<=0){
						buyCount=1;
					}else if(index2>=confirmRect[2]){
						buyCount=maxBuyCount;
					}
					
					if(buyCount<1){
						buyCount=1;
					}
				}
			}else if (confirming) {
				int pal1=-1;
				// 0 from the confirm dialog sends the purchase and makes this method return 1. 1
				// cancels back to the quantity panel.
				if (awaitingConfirm) {
					int index3 = Ui.dialogResult();
					if (index3==0) {
						purchaseMode=0;
						String packet = "buyMallGood";
						PacketWriter.begin(packet);
						PacketWriter.writeLong(packet, goodUids[0]);
						// The count is sent as a short after the long uid and before the pay-type
						// byte. This field order is the packet layout.
						PacketWriter.writeShort(packet, (short) buyCount);
						PacketWriter.writeByte(packet, payType);
						byte[] data = PacketWriter.toBytes(packet);
						PacketWriter.release(packet);
						Net.send((short) 4354, data);
						Ui.showWaiting(Lang.text(874, "di_联网购买道具", null));
						pal1=1;
					}else if(index3==1){
						pal1=0;
					}
				}
				else{
					String listTag="buytype";
					String commond = ButtonPanel.pollCommand(listTag, 3);
					if(commond.endsWith("2")){
						// Drops the trailing state character to get the bare command name.
						String command = commond.substring(0, commond.length() - 1);
						if(command.equals("buytype_gold")){
							// Affordability is checked against the total price before the confirm
							// box opens, so a purchase is never sent for a balance already too
							// low.
							if (Player.gold() < buyCount * costList[0]) {
								Ui.showTip(Lang.text(2098, "di_黄金不足", null));
								pal1=0;
							} else {
								awaitingConfirm = true;
								payType=0;
								Ui.showConfirm(Lang.text(875, "re_提示购买总价", new String[][] {{ "数量", buyCount + "" }, { "道具名", ItemData.name(goodId) + "" },{"数量1",buyCount * costList[0] + ""} }), 0);
							}
						}else if(command.equals("buytype_silver")){
							if (Player.silver() < buyCount * silverPrices[0]) {
								Ui.showTip(Lang.text(876, "di_提示白银不足", null));
								pal1=0;
							} else {
								awaitingConfirm = true;
								payType=1;
								Ui.showConfirm(Lang.text(877, "re_购买总价1", new String[][] {{ "数量", buyCount + "" }, { "道具名", ItemData.name(goodId) + "" },{"数量1",buyCount * silverPrices[0] + ""} }), 0);
							}
						}else if(command.equals("buytype_Return")){
							ButtonPanel.clear(listTag, true);
							pal1=0;
						}
					}
				}
				// 0 leaves payment selection but keeps the quantity panel open.
				if(pal1==0){
					confirming = false;
				}else if(pal1==1){
					pal=1;
				}
			}
			if (pal==1) {
				return 1;
			}
			if (pal==0) {
				return 0;
			}
			// 2 hands the screen to the recharge menu. It returns to state 2 once
			// RechargeMenu.update() gives 0.
			if (pal==2) {
				dialogState=4;
				RechargeMenu.open();
			}
		}else if(dialogState==4 && RechargeMenu.update()==0){
			// Rebuilds the panel and its limits before showing the quantity panel again.
			dialogState=2;
			setupBuyAdjustPanel();
			refreshBuyLimits();
		}
		return -1;
	}
	
	
	
	 public static void drawBuyDialog() {
		if (dialogState==0) {
			String listTag = "propdec";
			MainScreen.drawTitle((short) 2751);
			Ui.drawFrame(5, Ui.contentX + 5, Ui.contentY + scaleY, panelWidth, panelHeight);
			ButtonPanel.drawPanel(listTag, true);
			int nx=Ui.contentX + 10;
			int ny=Ui.contentY + 2*scaleY;
			Gfx.setColor(5242587);
			Gfx.setColor(16383799);
			Gfx.drawString(ItemData.name(goodId), nx, ny + fontHeight2, 0);
			Gfx.setColor(3328089);
			Gfx.drawString("【" + Lang.text(2134, "di_名称", null) + "】", nx, ny, 0);
			Gfx.drawString(Lang.text(862, "di_道具说明", null), nx, ny + 2 * Gfx.fontHeight(), 0);
			int descY = ny + 3 * Gfx.fontHeight();
			Gfx.drawWrappedText(ItemData.description(goodId) + ItemData.extraDescription(goodId), nx, descY, nx, descY, panelWidth-2*scaleX, panelHeight-2*scaleY);
			return;
		}
		if(dialogState==2){
			MainScreen.drawTitle((short) 2560);
			int pb;
			if (maxBuyCount <= 0) {
				pb = 100;
			}else{
				// Percentage shown on the slider, capped at 100. For example, 30 of 120 gives 25.
				// When maxBuyCount is 0 or less the bar is drawn full, which avoids dividing by
				// zero.
				pb = buyCount * 100 / maxBuyCount;
				if (pb > 100) {
					pb = 100;
				} 
			}
			int c_h = ImageBank.height(1893, 0);
			int w1 = ImageBank.width(1893, 0);
			
			int sx=Ui.contentX + 5,sy = Ui.contentY + 5;
			Ui.drawFrame(5, sx, sy, panelWidth, panelHeight);
			int topY=sy;
			int h1=panelHeight-listHeight2-5;
			ScrollBar.draw("buyadjust", sx+panelWidth-10, sy + 3, h1-6);
			int[] info =Gfx.getClip();
			Gfx.setClip(sx, sy + 5 - 3, panelWidth, h1);
			// Shifts the scrolled content up by the scroll offset. The clip set above hides
			// whatever moves outside the view.
			sy-=ScrollBar.metrics("buyadjust")[5];
			
			sx+=5;
			sy+=5;
			short img=Ui.iconImage(ItemData.iconId(goodId), 0);
			int imgHeight = ImageBank.height(img, 0);
			int imgWidth = ImageBank.width(img, 0);
			ImageBank.draw(img, sx, sy, 0);
			Ui.drawText(ItemData.name(goodId), sx + imgWidth + 5, sy, 0, 8321219);
			String name=stocks[0] + "";
			// A negative stock is shown as the unlimited text instead of the number.
			if(stocks[0]<0){
				name=Lang.text(866, "di_无限量", null);
			}
			Ui.drawText(Lang.text(867, "di_库存", null) + name, sx + imgWidth + 5, sy + fontHeight2, 0, 8321219);
			int oy;
			// The price line starts below whichever is taller: the icon or the two text lines
			// beside it.
			if (imgHeight > 2*fontHeight2) {
				oy = sy + imgHeight;
			} else {
				oy = sy + 2*fontHeight2;
			}
			oy += 5;
			int ox = sx;
			Ui.drawText(Lang.text(868, "di_售价", null), ox, oy, 0, 6280918);
			int px = ox + Gfx.stringWidth(Lang.text(868, "di_售价", null));
			ImageBank.draw(2006, px, oy + 5, 0);
			Gfx.drawString(costList[0] + "", px + ImageBank.width(2006, 0) + 2, oy, 0);
			if (silverPrices[0] > 0) {
				Gfx.drawString(Lang.text(869, "di_或", null),
						px + ImageBank.width(2006, 0) + 2 + Gfx.stringWidth(costList[0] + ""), oy, 0);
				ImageBank.draw(2005, px + Gfx.stringWidth(costList[0] + Lang.text(869, "di_或", null))
						+ ImageBank.width(2006, 0), oy + 5, 0);
				Gfx.drawString(silverPrices[0] + "", px + Gfx.stringWidth(costList[0] + Lang.text(869, "di_或", null))
						+ 2 * ImageBank.width(2006, 0), oy, 0);
			}
			oy+=fontHeight2;
			int gx = ox + Gfx.stringWidth(Lang.text(837, "di_现有黄金", null));
			Ui.drawText(Lang.text(837, "di_现有黄金", null), ox, oy, 0, 6280918);
			ImageBank.draw(2006, gx, oy + 5, 0);
			Gfx.setColor(8321219);
			Gfx.drawString(Player.gold()+"", gx + ImageBank.width(2006, 0) + 2, oy, 0);
			oy+=fontHeight2;
			int silverX = ox + Gfx.stringWidth(Lang.text(870, "di_现有白银", null) + ":");
			Ui.drawText(Lang.text(870, "di_现有白银", null) + ":", ox, oy, 0, 6280918);
			ImageBank.draw(2005, silverX, oy + 5, 0);
			Gfx.setColor(8321219);
			Gfx.drawString(Player.silver()+"", silverX + ImageBank.width(2006, 0) + 2, oy, 0);
			// Records the y of the silver line for later use.
			inputY = oy;
			int descY = oy + fontHeight2;
			
			Gfx.setColor(3328089);
			Gfx.drawWrappedText(Lang.text(862, "di_道具说明", null) + "\n"+ItemData.description(goodId) + ItemData.extraDescription(goodId),sx, descY, sx, topY, panelWidth-20, h1);
			
			Gfx.setClip(info[0], info[1], info[2], info[3]);
			// The bottom area sits below the clipped region, so it does not scroll.
			int by = Ui.contentY + 5 + panelHeight - listHeight2;
			
			Ui.drawDivider(sx, by - 5, 10, panelWidth - 10, "", false);
			by+=5;
			
			int inputX = ButtonPanel.buttonX("buyadjust", "buyadjust_inputadjust");
			Ui.drawText(Lang.text(863, "di_购买数", null) + ":",
					inputX - Gfx.stringWidth(Lang.text(863, "di_购买数", null) + ":"), by, 0, 3381657);
			Ui.drawProgressBar(confirmRect[0], confirmRect[1] + confirmRect[3]/3, confirmRect[2], pb, 2);
			// Centres the knob image on the pb percent point of the slider width.
			ImageBank.draw(1893, confirmRect[0] + confirmRect[2] * pb / 100 - w1 / 2, confirmRect[1] + (confirmRect[3] - c_h)/ 2-3, 0);
			ButtonRegistry.setText("buyadjust_inputadjust", buyCount + "");
			ButtonPanel.drawMenu("buyadjust", adjustState == 1, true);
			
			// The pay-type menu is drawn over the quantity panel. While the confirm box is up,
			// only the dialog is drawn on top.
			if (confirming) {
				if (awaitingConfirm) {
					Ui.drawDialog();
					return;
				}
				Ui.drawFrame(4, ButtonPanel.bounds("buytype")[0] - 5, ButtonPanel.bounds("buytype")[1]
						- 5, ButtonPanel.bounds("buytype")[2] + 10, ButtonPanel.bounds("buytype")[3] + 10);
				ButtonPanel.drawMenu("buytype", true, false);
			}
			return;
		}
		if(dialogState==4){
			RechargeMenu.draw();
		}
	}

}
