package unnamed;

public final class GeneralPanel {

	private static int screenWidth = ScreenUtil.getScreenWidth();

	private static int screenHeight = ScreenUtil.getScreenHeight();

	private static int lineHeight = ConfigLoader.getLineHeight();

	private static int panelWidth = 0;

	private static int panelHeight = 0;

	private static int listHeight = 0;

	private static int rowHeight = 60 + 2 * GeneralPanel.margin;

	static byte mode = 0;

	public static long[] generalIds;

	private static String[] popupKeys = new String[] {
			"general_commmandlist_popup", "General_SURE_CANCEL", "General_AdvanceOneLoyal" };

	static String responseKey = "responsing";

	static int selectedIndex2;

	private static int stepCount;

	private static int busyState;

	private static boolean changed;

	static String generalTabKey = "generalTabName";

	static String emptyText = "";

	private static short lastX;

	private static short lastY;

	private static short animWidth;

	private static short animHeight;

	private static long mark1;

	private static long mark2;

	private static long itemId;

	private static long ownerId;

	private static int dragIndex;

	private static byte dragMode;

	private static long[] candidates;

	private static byte compareState;

	private static short[] buttonBounds;

	private static byte hoverMode;

	private static byte pressMode;

	private static int pendingCount;

	private static short[] spriteIds;

	private static short anchorX;

	private static byte infopanelState;

	static byte dropFlag;

	/**
	 * Drives a grow-in panel animation. Moving it to a new (x, y) restarts it at one step in size.
	 * Nothing is drawn for the first 1000 ms, and after that the size grows by one step every 30
	 * ms up to the maximum. It returns true only on frames where the full-size panel is drawn. For
	 * example, with stepW 20 and maxW 100, the widths go 20, 40, 60, 80, 100.
	 */
	private static boolean updatePanelAnimation( int x , int y , int maxW , int maxH , int stepW , int stepH , int extra ) {
		// The short casts mean positions and sizes outside the short range wrap around.
		if( lastX != x || lastY != y ) {
			lastX = ( short ) x;
			lastY = ( short ) y;
			mark1 = GameStateMachine.getCurrentTime();
			animWidth = ( short ) stepW;
			animHeight = ( short ) stepH;
			mark2 = GameStateMachine.getCurrentTime();
		}

		if( GameStateMachine.getCurrentTime() - mark2 < 1000L ) {
			return false;
		}

		if( animWidth >= maxW && animHeight >= maxH ) {
			Painter.drawPanel( 8 , x , y , animWidth , animHeight );
			return true;
		}

		if( GameStateMachine.getCurrentTime() - mark1 >= 30 ) {
			mark1 = GameStateMachine.getCurrentTime();
			animWidth += stepW;
			animHeight += stepH;
			// Clamping keeps the last step from going past maxW or maxH, so the full-size check
			// above is eventually met.
			if( animWidth > maxW ) {
				animWidth = ( short ) maxW;
			}
			if( animHeight > maxH ) {
				animHeight = ( short ) maxH;
			}
		}

		Painter.drawPanel( 8 , x , y , animWidth , animHeight );
		return false;
	}

	/**
	 * An itemId of -1 means the slot is empty, and then the given index is used as it is.
	 * Otherwise the index is looked up from the item. Modes other than 0, 1 and 2 are stored but
	 * open nothing.
	 */
	public static void open(
			long itemId , int index , long tileId , int mode ) {
		GeneralPanel.itemId = itemId;
		GeneralPanel.ownerId = tileId;
		dragIndex = index;
		if( GeneralPanel.itemId != -1L ) {
			dragIndex = SoundCleaner.findIndex( GeneralPanel.itemId );
		}

		int requested = mode;
		if( ( dragMode = ( byte ) mode ) == 0 ) {
			dragMode = 0;
			if( GeneralPanel.itemId == -1L ) {
				showMenu( 0 );
			}
			else {
				showMenu( 1 );
			}
		}
		else if( dragMode == 2 ) {
			enterStronger();
		}
		else if( dragMode == 1 ) {
			candidates = SoundCleaner.listCandidates( 1 , dragIndex );
			showEquipStore();
		}
	}

	/**
	 * Runs one frame of the panel's state machine in dragMode. It returns -1 while the panel stays
	 * open and 0 when the caller should close it, which happens after a request is sent, a tip
	 * ends the flow, or the user returns.
	 */
	public static int updateStep() {
		String menuName;
		String option;
		String key;
		int state;
		int hover;
		if( dragMode == 0 ) {
// 装备操作选项菜单处理
			menuName = "equippop";
			// Only an option whose text ends in "2" acts. The suffix is stripped to get the button
			// key used below.
			if( ( option = ChatModule.readOption( menuName , 3 ) ).endsWith( "2" ) ) {
				key = option.substring( 0 , option.length() - 1 );
				ChatModule.setVisible( menuName , true );
				if( key.equals( "equippop_equip" ) ) {
// 装备 - 从仓库中选择装备
					if( ( candidates = SoundCleaner.listCandidates( 1 , dragIndex ) ).length <= 0 ) {
						Painter.showTip( I18n.translate( 2130 , "di_没装备可换" , null ) );
						return 0;
					}

					showEquipStore();
					dragMode = 1;
				}
				else if( key.equals( "equippop_change" ) ) {
// 更换 - 替换掉武将当前身上穿的装备
					if( ( candidates = SoundCleaner.listCandidates( 1 , dragIndex ) ).length <= 0 ) {
						Painter.showTip( I18n.translate( 2130 , "di_没装备可换" , null ) );
						return 0;
					}

					showEquipStore();
					dragMode = 1;
				}
				else if( key.equals( "equippop_stronger" ) ) {
// 强化 - 强化身上的装备
					if( SoundCleaner.getStrong( itemId ) >= 30 ) {
						Painter.showTip( I18n.translate( 2188 , "di_强到最高" , null ) );
						return 0;
					}
					else {
						dragMode = 2;
						enterStronger();
						toggleStronger( 1 );
						DialogManager.redraw = true;
					}
				}
				else {
					if( key.equals( "equippop_dropoff" ) ) {
// 卸载 - 将身上装备脱下
						dropFlag = 0;
						// The last argument is 1 for taking the item off here and 0 for putting a
						// candidate on at 260. dropFlag is cleared before each request.
						sendGeneralEquipCtrl( ownerId , itemId , 1 );
						Painter.showError( I18n.translate( 1352 , "di_联网卸载装备" , null ) );
						return 0;
					}

					if( key.equals( "equippop_return" ) ) {
// 返回
						return 0;
					}
				}
			}

			return -1;
		}
		else if( dragMode == 1 ) {
// 装备仓库选择
			menuName = "equip_store";
			if( ( state = Painter.pollResult() ) == 0 ) {
// 按键操作，改变选中的装备
				if( ( Input.isHeld( 1 ) || Input.isTapped( 1 ) ) && ChatModule.getSelection( menuName ) == 0 && compareState == 1 ) {
					compareState = 0;
					Input.consume();
				}

				if( Input.isHeld( 131072 ) ) {
					compareState = 1;
					Painter.clear();
					ChatModule.setSelection( menuName , 0 );
					Input.consume();
				}
				else if( Input.isHeld( 262144 ) ) {
					compareState = 1;
					Painter.clear();
					ChatModule.setSelection( menuName , ChatModule.getCount( menuName ) - 1 );
					Input.consume();
				}

				if( ( option = ChatModule.readOption( menuName , compareState == 1 ? 3 : 2 ) ).endsWith( "1" ) ) {
					compareState = 1;
					return -1;
				}
				else if( option.endsWith( "2" ) ) {
					state = 2;
				}

				hover = CityIndex.getHover( menuName , compareState == 0 ? 3 : 2 );
				// An empty list with focus on the list forces focus to the menu, because there is
				// no row to select.
				if( compareState != 0 || CityIndex.getLength( menuName ) > 0 ) {
					// Hover values of -100 or less move focus to the list, 10000 or more confirm,
					// and a value equal to the list length moves focus to the menu.
					if( hover <= -100 ) {
						compareState = 0;
					}
					else if( hover >= 10000 ) {
						state = 2;
					}
					else if( hover == CityIndex.getLength( menuName ) ) {
						compareState = 1;
						Input.consume();
					}
				}
				else {
					compareState = 1;
				}
			}

			if( state == 2 ) {
				if( compareState == 0 ) {
// 更换
					dropFlag = 0;
					// The cursor indexes candidates, which was rebuilt when this mode was entered,
					// so the list and the array have the same length.
					sendGeneralEquipCtrl( ownerId , candidates[CityIndex.getCursor( menuName )] , 0 );
					Painter.showError( I18n.translate( 1353 , "di_联网换装" , null ) );
					return 0;
				}
				else {
					if( compareState == 1 ) {
// 仓库菜单选项
						if( ( hover = ChatModule.getSelection( menuName ) ) == 0 ) {
							GameStateMachine.setState( 28 );
							MallScreen.init();
						}
						else if( hover == 1 ) {
							ChatModule.setVisible( menuName , true );
							return 0;
						}
					}
				}
			}

			return -1;
		}
		else if( dragMode == 2 ) {
// 强化装备
			if( !hasGeneralId( itemId ) ) {
				return 0;
			}
			else if( Painter.busy ) {
				if( Painter.pollAction() >= 0 ) {
					Painter.setLocked( false );
				}

				return -1;
			}
			else if( ( state = Painter.pollResult() ) == 0 ) {
// 强化面板：切换标签与焦点
				byte prevMode = pressMode;
				TabMenu.setupMenu( "equipstronger" , 3 );
				pressMode = ( byte ) TabMenu.readSelection( "equipstronger" );
				if( hoverMode == 1 && ChatModule.getSelection( "equipstronger" ) == 0 && Input.isHeld( 1 ) ) {
					hoverMode = 0;
					Input.consume();
					return -1;
				}

				if( Input.isHeld( 131072 ) ) {
					hoverMode = 1;
					Painter.clear();
					ChatModule.setSelection( "equipstronger" , 0 );
					Input.consume();
				}
				else if( Input.isHeld( 262144 ) ) {
					hoverMode = 1;
					Painter.clear();
					ChatModule.setSelection( "equipstronger" , ChatModule.getCount( "equipstronger" ) - 1 );
					Input.consume();
				}

				if( ( option = ChatModule.readOption( "equipstronger" , hoverMode == 1 ? 3 : 2 ) ).endsWith( "2" ) ) {
					state = 2;
					hoverMode = 1;
				}
				else if( option.endsWith( "1" ) ) {
					hoverMode = 1;
					return -1;
				}

				// On tab 0, focus always goes to the menu. On tab 1, a tap inside the material box
				// focuses the box, and input 2 from the box gives focus back to the menu.
				if( prevMode == pressMode ) {
					hover = -1;
					if( prevMode == 0 ) {
						hover = 1;
					}
					else if( prevMode == 1 ) {
						if( Input.isInRect( 1 , spriteIds[0] , spriteIds[1] , spriteIds[2] , spriteIds[3] ) ) {
							Painter.clear();
							hoverMode = 0;
							Input.consume();
							hover = 0;
						}
						else if( Input.isHeld( 2 ) && hoverMode == 0 ) {
							Input.consume();
							hoverMode = 1;
							hover = 1;
						}
						else {
							if( Input.isHeld( 65536 ) ) {
								hoverMode = 0;
								layoutPanel();
								Input.consume();
							}

							hover = -1;
						}
					}

					if( hover >= 0 ) {
						hoverMode = ( byte ) hover;
					}
				}
				else if( prevMode != pressMode && pressMode != 0 && pressMode == 1 ) {
					hover = Painter.width - 30;
					spriteIds = new short[] {
							( short ) ( ( screenWidth - hover ) / 2 ),
							( short ) ( buttonBounds[1] + 15 + lineHeight ), ( short ) hover,
							( short ) Painter.textHeight( 12 ) };
				}
			}

			if( state == 2 ) {
				if( hoverMode == 1 ) {
// 强化操作
					if( ( hover = ChatModule.getSelection( "equipstronger" ) ) == 0 ) {
// 普通强化
						int index = 0;
						pendingCount = 0;
						// Cost element 0 is the material's goods id and element 1 is the required
						// count. An owned count of 0 counts as too little even when the required
						// count is 0.
						int strengthCost = SoundCleaner.getCostArr( itemId )[0];
						int owned = ExtraDataReader.readValue( strengthCost );
						if( owned < SoundCleaner.getCostArr( itemId )[1] || owned == 0 ) {
							Painter.showTip( I18n.translate( 905 , "di_提示道具不足" , null ) , 0 );
							// Mode 5 shows the shortage prompt. Choosing action 0 there opens the
							// build menu for the material (mode 3), and action 1 returns to mode
							// 2.
							dragMode = 5;
						}
						else if( SoundCleaner.getStrong( itemId ) >= 30 ) {
							Painter.showTip( I18n.translate( 2188 , "di_强到最高" , null ) );
						}
						else {
							// A normal strengthen is sent without a confirm step, with type 0.
							sendGeneralEquipLevelup( ownerId , itemId , 0 );
							Painter.showError( I18n.translate( 1354 , "di_联网普通强化" , null ) );
							toggleStronger( 1 );
						}
					}
					else if( hover == 1 ) {
// 特殊强化
						int gold = SoundCleaner.getCopperCost( itemId );
						int lev = SoundCleaner.getStrong( itemId );
						int owned = ExtraDataReader.readValue( SoundCleaner.getCostArr( itemId )[0] );
						// Special strengthen is only allowed from level 10 to 29, and it also
						// needs the materials and gold at least equal to the copper cost.
						if( lev < 10 ) {
							Painter.showTip( I18n.translate( 1332 , "di_提示10级以下" , null ) );
						}
						else if( lev >= 30 ) {
							Painter.showTip( I18n.translate( 2188 , "di_强到最高" , null ) );
						}
						else if( owned < SoundCleaner.getCostArr( itemId )[1] || owned == 0 ) {
							Painter.showTip( I18n.translate( 905 , "di_提示道具不足" , null ) , 0 );
							dragMode = 5;
						}
						else if( GoldStats.getGold() < gold ) {
							Painter.showTip( I18n.translate( 2098 , "di_黄金不足" , null ) );
						}
						else {
							int failRate = SoundCleaner.getFailChance( itemId , true );
							String message;
							// Below level 20 the failure text is about losing a level, and from 20
							// on it is about destruction. A fail rate of 0 picks the no-loss text.
							if( lev < 20 ) {
								if( failRate > 0 ) {
									message = I18n.translate( 1333 , "re_提示几率掉级" , new String[][] {
											{ "数量" , failRate + "" } , { "数量1" , gold + "" } } );
									Painter.showTip( message , 0 );
								}
								else {
									message = I18n.translate( 1334 , "re_提示金不掉级" , new String[][] {
											{ "数量" , gold + "" } } );
									Painter.showTip( message , 0 );
								}
							}
							else if( failRate > 0 ) {
								message = I18n.translate( 1335 , "re_提示几率损毁" , new String[][] {
										{ "数量" , failRate + "" } , { "数量1" , gold + "" } } );
								Painter.showTip( message , 0 );
							}
							else {
								message = I18n.translate( 1336 , "re_提示金不损毁" , new String[][] {
										{ "数量" , gold + "" } } );
								Painter.showTip( message , 0 );
							}

							// Mode 6 waits for confirmation. Only action 0 there sends the type 1
							// request.
							dragMode = 6;
							toggleStronger( 1 );
						}
					}
					else if( hover == 2 ) {
						String helpText;
						AlertScreen.show( helpText = I18n.translate( 1359 , "di_说明强化" , null ) );
						dragMode = 4;
					}
					else if( hover == 3 ) {
						return 0;
					}
				}
				else if( pressMode == 1 ) {
					layoutPanel();
				}
			}

			return -1;
		}
		else if( dragMode == 3 ) {
			if( ( hover = CityBuildMenu.update() ) == 0 ) {
				dragMode = 2;
			}

			return -1;
		}
		else if( dragMode == 4 ) {
			if( ( hover = AlertScreen.poll() ) == 0 ) {
				dragMode = 2;
				DialogManager.redraw = true;
			}

			return -1;
		}
		else if( dragMode == 5 ) {
			if( ( hover = Painter.pollAction() ) == 0 ) {
				short materialId;
				short[] nodeCoords;
				CityBuildMenu.openWithChoices( nodeCoords = findNodeCoords( materialId = SoundCleaner.getCostArr( itemId )[0] ) , 4420 );
				dragMode = 3;
				CityBuildMenu.pollState();
			}
			else if( hover == 1 ) {
				dragMode = 2;
			}

			return -1;
		}
		else if( dragMode == 6 ) {
			if( ( hover = Painter.pollAction() ) == 0 ) {
// 特殊强化
				sendGeneralEquipLevelup( ownerId , itemId , 1 );
				Painter.showError( I18n.translate( 1833 , "di_提示特殊强化中" , null ) );
				dragMode = 2;
			}
			else if( hover == 1 ) {
				dragMode = 2;
			}

			return -1;
		}
		else {
			if( dragMode == 7 ) {
				// A poll result of 0 resets the build menu to tab 2, mode 4, and closes this
				// panel.
				if( ( hover = EffectReset.poll() ) == 0 ) {
					CityBuildMenu.reset();
					CityBuildMenu.setTab( 2 );
					CityBuildMenu.mode = 4;
					int index = 0;
					infopanelState = 0;
					resetMenu();
					refreshLabel( 3 );
					DialogManager.redraw = true;
					return 0;
				}
			}
			else if( dragMode == 8 ) {
				MallScreen.runFrame();
			}

			return -1;
		}
	}

	public static void draw() {
		if( dragMode == 0 ) {
			Painter.drawPanel( 4 , ChatModule.getBounds( "equippop" )[0] - 5 , ChatModule
					.getBounds( "equippop" )[1] - 5 , ChatModule.getBounds( "equippop" )[2] + 10 , ChatModule
					.getBounds( "equippop" )[3] + 10 );
			ChatModule.setVisible( "equippop" , true , false );
		}
		else {
			if( dragMode == 1 ) {
				DialogManager.show( ( short ) 2653 );
				String menuName = "equip_store";
				int x = Painter.originX + 5;
				int y = Painter.contentY + 5;
				Painter.drawPanel( 5 , x , y , panelWidth , panelHeight );
				if( CityIndex.getLength( menuName ) <= 0 ) {
					Painter.drawText( I18n.translate( 1304 , "di_没有对比" , null ) , x + 5 , y + 5 , 0 , 13421772 );
				}
				else {
					int cursor = CityIndex.getCursor( menuName );
					short icon;
					int iconW = SpriteSheet.getWidth( icon = Painter.getIcon( SoundCleaner.getIcon( candidates[cursor] ) , 0 ) , 0 );
					int iconH = SpriteSheet.getHeight( icon , 0 );
					SpriteSheet.draw( icon , x + 5 , y + ( panelHeight - iconH ) / 2 , 0 );
					String equipName = SoundCleaner.getName( candidates[cursor] );
					int strongLevel = SoundCleaner.getStrong( candidates[cursor] );
					int strongName = SoundCleaner.getRank( candidates[cursor] );
					String diff = SoundCleaner.getShort( candidates[cursor] );
					String desc = SoundCleaner.getSuffix( candidates[cursor] );
					String compareText;
					if( itemId > 0L ) {
						int diffToThis;
						// A negative delta is shown with "↑", and zero or positive with "↓",
						// always as the absolute value. Without an equipped item, the candidate's
						// base value is shown instead.
						if( ( diffToThis = SoundCleaner.getDelta( itemId , candidates[cursor] ) ) < 0 ) {
							compareText = diff + "↑" + MathUtils.absValue( diffToThis );
						}
						else {
							compareText = diff + "↓" + MathUtils.absValue( diffToThis );
						}
					}
					else {
						compareText = diff + "↑" + SoundCleaner.getBase( candidates[cursor] );
					}

					int typeIndex;
					// The type index is clamped to the typeNames range and then taken modulo the
					// four-entry colour table.
					if( ( typeIndex = SoundCleaner.getTypeIndex( candidates[cursor] ) ) < 0 ) {
						typeIndex = 0;
					}

					if( typeIndex >= SoundCleaner.typeNames.length ) {
						typeIndex = SoundCleaner.typeNames.length - 1;
					}

					int[] intValues = new int[] { 14013395 , 2342629 , 2420745 , 16776960 };
					Painter.drawText( equipName + "+" + strongLevel + "(" + I18n.translate( 2267 , "re_等级" , new String[][] { { "等级" , "" + strongName } } ) + desc + ")" , x + 10 + iconW , y + 5 , 0 , intValues[typeIndex % 4] );
					ConfigLoader.drawWrapped( compareText , x + 10 + iconW , y + 5 + lineHeight , x + 10 + iconW , y , panelWidth - iconW - 10 , panelHeight );
				}

				int listY = y + ( panelHeight + 5 );
				ChatModule.setVisible( menuName , compareState == 1 , false );
				short listW = CityIndex.getLayout( menuName )[2];
				short listH = CityIndex.getLayout( menuName )[3];
				if( CityIndex.getLength( menuName ) > 0 ) {
					Painter.drawPanel( 5 , x , listY , panelWidth , listHeight );
					CityIndex.drawList( menuName , x + listW - 10 , listY + 3 , listH );
					// A row is drawn only when its scrolled position falls between -scrollOffset
					// and listH. The division is guarded by the length check above.
					int scrollOffset = CityIndex.getLayout( menuName )[5] / CityIndex.getLength( menuName ) - 3;
					short scrollState = CityIndex.getLayout( menuName )[4];
					// The values read here are passed back to drawBar after the rows, once the
					// list drawing is done.
					int[] colors = ConfigLoader.getBarColors();
					short listTop = CityIndex.getLayout( menuName )[1];
					x += 5;
					ConfigLoader.drawBar( x , listTop - 3 , listW , listH );

					// 只绘制可见区域内的装备行
					for( int row = 0 ; row < CityIndex.getLength( menuName ) ; row++ ) {
						int absY;
						if( ( absY = CityIndex.getRowValue( menuName , row ) ) + scrollOffset - scrollState > 0 && absY - scrollState <= listH ) {
							boolean isActive = CityIndex.getCursor( menuName ) == row && compareState == 0;
							if( isActive ) {
								Painter.drawItemBox( x , listTop + absY - scrollState - 3 , 12 , listW - 20 , "" , false );
							}

							String rowName = SoundCleaner.getName( candidates[row] );
							int rowLevel = SoundCleaner.getStrong( candidates[row] );
							int rowRank = SoundCleaner.getRank( candidates[row] );
							String rowDesc = SoundCleaner.getSuffix( candidates[row] );
							int rowType;
							if( ( rowType = SoundCleaner.getTypeIndex( candidates[row] ) ) < 0 ) {
								rowType = 0;
							}

							if( rowType >= SoundCleaner.typeNames.length ) {
								rowType = SoundCleaner.typeNames.length - 1;
							}

							int[] rowColors = new int[] { 14013395 , 2342629 , 2420745 , 16776960 };
							Painter.drawText( rowName + "+" + rowLevel + "(" + rowRank + I18n.translate( 1586 , "di_级" , null ) + rowDesc + ")" , x , listTop + absY - scrollState , 0 , rowColors[rowType % 4] );
							DialogManager.tick();
						}
					}

					ConfigLoader.drawBar( colors[0] , colors[1] , colors[2] , colors[3] );
				}
				else {
					Painter.drawPanel( 5 , x , listY , panelWidth , listHeight );
					Painter.drawText( I18n.translate( 1305 , "di_仓库没装" , null ) , x + 5 , listY + 10 , 8321219 , 0 , 0 );
				}
			}
			else if( dragMode == 2 ) {
				if( hasGeneralId( itemId ) ) {
					Painter.drawPanel( 6 , Painter.originX + 1 , Painter.originY , Painter.width - 2 , 50 );
					Painter.drawHighlight( Painter.originX , Painter.originY , 9 , Painter.width , 2655 , false );
					TabMenu.clearMenu( "equipstronger" );
					ChatModule.setVisible( "equipstronger" , hoverMode == 1 , false );
					if( pressMode == 0 ) {
						drawEquipSummary();
					}
					else if( pressMode == 1 ) {
						Painter.drawPanel( 5 , buttonBounds[0] , buttonBounds[1] , panelWidth , panelHeight );
						int textX = buttonBounds[0] + 5;
						int textY = buttonBounds[1] + 5;
						short[] cost;
						String goodsName = GoodsTable.getGoodsName( ( cost = SoundCleaner.getCostArr( itemId ) )[0] );
						long owned;
						int color = ( owned = ExtraDataReader.readValue( cost[0] ) ) >= cost[1] ? 3328089 : 15204202;
						Painter.drawText( I18n.translate( 1306 , "di_强化材料" , null ) , textX , textY + 5 , 0 , 6280918 );
						Painter.drawItemBox( spriteIds[0] , spriteIds[1] , 12 , spriteIds[2] , "" , hoverMode == 0 );
						String costLine = goodsName + " " + owned + "/" + cost[1];
						Painter.drawText( costLine , spriteIds[0] + 5 , spriteIds[1] + ( spriteIds[3] - lineHeight ) / 2 , 0 , hoverMode == 0 ? color : 8321219 );
						int effectY = textY + ( lineHeight + Painter.textHeight( 12 ) + 20 );

						int strongRate;
						// The chance is in hundredths of a percent: 1234 shows "12.34%", 1205
						// shows "12.05%", and 1200 shows "12%".
						int ratePercent = ( strongRate = SoundCleaner.getChance( itemId ) ) / 100;
						int rateFraction = strongRate % 100;
						String rateText = ratePercent + "." + ( rateFraction < 10 ? "0" : "" ) + rateFraction + "%";
						if( rateFraction <= 0 ) rateText = ratePercent + "%";
						Painter.drawText( I18n.translate( 1307 , "di_强化效果" , null ) + SoundCleaner.getEffectName( itemId ) + "↑" + SoundCleaner.getEffectNext( itemId ) , textX , effectY , 0 , 13421772 );
						int rateY = effectY + lineHeight;
						Painter.drawText( I18n.translate( 1308 , "di_强化成功率" , null ) + rateText , textX , rateY , 0 , 13421772 );
						// The failure line appears only from level 10, and its label switches at
						// level 20, matching the special-strengthen prompts.
						if( SoundCleaner.getFailChance( itemId , false ) > 0 && SoundCleaner.getStrong( itemId ) >= 10 ) {
							String failLabel = I18n.translate( 1309 , "di_失败掉级率" , null );
							if( SoundCleaner.getStrong( itemId ) >= 20 ) {
								failLabel = I18n.translate( 1310 , "di_失败损毁率" , null );
							}
							Painter.drawText( failLabel + SoundCleaner.getFailChance( itemId , false ) + "%" , textX , rateY + lineHeight , 0 , 13421772 );
						}
					}
				}
			}
			else if( dragMode == 3 ) {
				CityBuildMenu.drawItemMenu();
			}
			else if( dragMode == 3 ) {
				CityBuildMenu.drawItemMenu();
			}
			else if( dragMode == 4 ) {
				AlertScreen.show( null , ( short ) 2659 );
			}
			else if( dragMode == 5 ) {
				Painter.flush();
			}
			else if( dragMode == 6 ) {
				Painter.flush();
			}
			else if( dragMode == 7 ) {
				EffectReset.render();
			}
			else if( dragMode == 8 ) {
				MallScreen.paint();
			}
		}

	}

	/**
	 * Type 0, the empty slot, gets two rows and type 1 gets four, each textHeight(7) + 10 high.
	 * With a text height of 14 that is 48 or 96, centred on the screen.
	 */
	private static void showMenu(int type) {
		int h_ = Painter.textHeight(7);
		int h;
		if(type == 0) h = 2 * (h_ + 10);
		else          h = 4 * (h_ + 10);
		int w = rowHeight;
		String name_ = "equippop";
		ChatModule.setVisible("equippop" , true);
		// Buttons and options are added only when openMenu returns 0.
		if( ChatModule.openMenu( name_ , ( screenWidth - w ) / 2 , ( screenHeight - h ) / 2 , w , h ) == 0 ) {
			if( type == 0 ) {
				Widgets.addButton( "equippop_equip" , 8 , 2967 , 2967 , "\u88c5\u5907" , rowHeight );
				Widgets.addButton( "equippop_return" , 8 , 2938 , 2938 , "" , rowHeight );
				ChatModule.addOption( name_ , "equippop_equip" );
				ChatModule.addOption( name_ , "equippop_return" );
			}
			else {
				Widgets.addButton( "equippop_change" , 8 , 2923 , 2923 , "\u66f4\u6362" , rowHeight );
				Widgets.addButton( "equippop_stronger" , 8 , 2965 , 2965 , "\u5f3a\u5316" , rowHeight );
				Widgets.addButton( "equippop_dropoff" , 8 , 2966 , 2966 , "\u5378\u8f7d" , rowHeight );
				Widgets.addButton( "equippop_return" , 8 , 2938 , 2938 , "" , rowHeight );
				ChatModule.addOption( name_ , "equippop_change" );
				ChatModule.addOption( name_ , "equippop_stronger" );
				ChatModule.addOption( name_ , "equippop_dropoff" );
				ChatModule.addOption( name_ , "equippop_return" );
			}
		}
	}
}
