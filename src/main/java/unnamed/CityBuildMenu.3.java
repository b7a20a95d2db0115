package unnamed;

public final class CityBuildMenu {
   public static int mode;
   private static int screenWidth;
   private static int screenHeight;
   private static int fontHeight2;
   private static int scaleX;
   private static int scaleY;
   static int panelWidth;
   static int panelHeight;
   private static int listOffset;
   private static int buttonHeight;
   private static int buttonWidth;
   private static int buttonWidth2;
   static long targetId;
   static int cityIndex;
   private static short[][] tabIcons;
   static short[] dialogRect;
   static short[] contentRect;
   static short[] innerRect;
   private static short[] topButtonRect;
   private static short[] leftButtonRect;
   private static short[] rightButtonRect;
   private static short[] middleButtonRect;
   static int focusState;
   private static int currentTab;
   private static int selectedButton;
   private static int[] cityButtonRect;
   private static int[] moneyButtonRect;
   private static int[] foodButtonRect;
   private static int[] buildButtonRect;
   private static int[] moveButtonRect;
   private static int[] renameButtonRect;
   private static int[] abandonButtonRect;
   private static int subMode;
   private static int pendingIndex;
   private static String inputName;
   private static int renameFocus;
   private static short[][][] renameButtonPos;
   private static short[][][] renameButtonSize;
   private static short[][] renameButtonText;
   private static int bannerCount;
   private static int pendingValue;
   static final int ITEM_LIMIT;
   private static byte stateFlag;
   private static byte houseMode;
   static int pageIndex;
   private static String[] soundFiles;
   private static int soldierView;
   private static int employTab;
   static int activeMode;
   static int buildMode;
   private static int listMode;
   private static int promptMode;
   private static int confirmMode;
   private static int resultMode;
   private static int expelFocus;
   private static short teamFocus;
   private static int healState;
   private static String healText;
   static long[] fiefStamps;
   static long[] itemIds2;
   static boolean dirty;
   private static int[][] costTable;
   public static long amountSecond;
   public static int cityFood;
   public static int cityPopulation;
   public static int cityTroops;
   public static int cityBuildings;
   public static int currentPage;
   public static long[] cachedList;
   public static int[] cityCounts;

   public static void render() {
      DialogManager.prepareFrame();
      // Modes 0 and 9 skip the tab view here: mode 0 draws it after the backdrop, and mode 9 draws
      // only the battle screen.
      if(mode != 0 && mode != 9) {
         drawTab();
      }

      if(DialogManager.backdropPending) {
         // The backdrop flag is cleared only in mode 0; in every other mode the backdrop is
         // redrawn each frame while the flag stays set.
         if(mode == 0) {
            DialogManager.backdropPending = false;
         }

         DialogManager.drawBackdrop(DialogManager.backdropIds[DialogManager.getBackdropIndex()][0], DialogManager.backdropIds[DialogManager.getBackdropIndex()][1], 0, 0, ScreenUtil.getWidth(), ScreenUtil.getHeight());
      }

      if(mode == 0) {
         drawTab();
      } else if(mode == 1) {
         drawItemList();
      } else {
         int titleX;
         if(mode == 2) {
            if(subMode == 0) {
               DialogManager.drawHeader((short)2868);
               Painter.drawFrame(5, Painter.contentLeft + 5, Painter.contentTop + 5, panelWidth, panelHeight);
               if(bannerCount > 0) {
                  // Despite the name, this is a y value: the top of a four-line block centred on
                  // the screen height, e.g. (320 - 4*16) / 2 = 128 for a 320-pixel screen and
                  // 16-pixel font.
                  titleX = (screenHeight - 4 * ConfigLoader.fontHeight()) / 2;
                  Painter.drawLabel(I18n.get(719, "di_原名字", (String[])null) + BuildingData.getName(cityIndex), Painter.contentLeft + 5 + 2 * scaleX, titleX, 0, DialogManager.textColors[2]);
                  Painter.drawLabel(I18n.get(1797, "di_标题新名字", (String[])null), Painter.contentLeft + 5 + 2 * scaleX, titleX + ConfigLoader.fontHeight(), 0, DialogManager.textColors[2]);
                  // The box width is three quarters of the panel width left after the label, e.g.
                  // (200 - 60) * 3 / 4 = 105.
                  Painter.drawInputBox(Painter.contentLeft + 5 + 2 * scaleX + ConfigLoader.stringWidth(I18n.get(1797, "di_标题新名字", (String[])null)), titleX + ConfigLoader.fontHeight(), (panelWidth - ConfigLoader.stringWidth(I18n.get(1797, "di_标题新名字", (String[])null))) * 3 / 4, ConfigLoader.fontHeight(), inputName, renameFocus == 0);
               } else {
                  ConfigLoader.setColor(DialogManager.textColors[2]);
                  ConfigLoader.drawWrapped(I18n.get(720, "di_提示缺少旌旗", (String[])null), Painter.contentLeft + 10, Painter.contentTop + 10, Painter.contentLeft + 10, Painter.contentTop + 10, panelWidth - 10, panelHeight);
               }

               Painter.drawButton(renameButtonPos[1][0][0], renameButtonPos[1][0][1], 8, renameButtonSize[1][0][0], renameButtonText[1][0], renameFocus == 1);
               Painter.drawButton(renameButtonPos[2][0][0], renameButtonPos[2][0][1], 8, renameButtonSize[2][0][0], renameButtonText[2][0], renameFocus == 2);
            } else if(subMode == 2) {
               drawSelector();
            } else if(subMode == 4) {
               drawFiefPanel();
            } else if(subMode == 5) {
               drawItemList();
            } else if(subMode == 6) {
               Painter.drawPopup();
            } else if(subMode == 7) {
               Painter.drawPopup();
            } else if(subMode == 8) {
               drawItemListPanel();
            }
         } else if(mode == 3) {
            renderBuildMenu();
         } else if(mode == 4) {
            GeneralPanel.draw();
         } else if(mode == 5) {
            if(soldierView == 6) {
               drawSoldierDetail();
            } else if(soldierView == 8) {
               pumpRecruitNetwork();
            }
         } else if(mode == 6) {
            renderMenu();
         } else if(mode == 7) {
            if(healState == 2) {
               pumpRecruitNetwork();
            } else if(healState == 4) {
               drawDetails();
            } else if(healState == 6) {
               Painter.drawFrame(4, ChatModule.getBounds("woundpop")[0] - 10, ChatModule.getBounds("woundpop")[1] - 10, ChatModule.getBounds("woundpop")[2] + 20, ChatModule.getBounds("woundpop")[3] + 20);
               ChatModule.draw("woundpop", true);
            } else if(healState == 8) {
               DialogManager.drawHeader((short)2599);
               Painter.drawFrame(5, Painter.contentLeft + 5, Painter.contentTop + 5, panelWidth, panelHeight);
               titleX = Painter.contentLeft + 10;
               int textY = Painter.contentTop + 10;
               ConfigLoader.setColor(13421772);
               Painter.drawWrappedText(healText, titleX, textY, titleX, textY, panelWidth - 10, panelHeight - 10, 13421772, 0);
               ChatModule.drawGroup("healSoldier", true, false);
            } else if(healState == 1) {
               Painter.drawPopup();
            } else if(healState == 9) {
               Painter.drawPopup();
            }
         } else if(mode == 8) {
            GeneralPanel.drawDetail();
         } else if(mode == 9) {
            BattleReset.draw();
         } else if(mode == 10) {
            DialogManager.drawDialog();
         } else if(mode == 11) {
            DialogManager.drawOverlay();
            Painter.drawFrame(1, dialogRect[0], dialogRect[1], dialogRect[2], dialogRect[3]);
            Painter.drawFrame(6, contentRect[0], dialogRect[1] + 6, contentRect[2], contentRect[1] - dialogRect[1] - 3 + Painter.getHeight(4) - 2);
            Painter.drawFrame(6, contentRect[0], contentRect[1] + contentRect[3] - 3, contentRect[2], buttonHeight + 9);
            MenuLoader.draw("EmployLableName");
            if(employTab == 0) {
               drawExpelPanel();
               Painter.drawButton(rightButtonRect[0], rightButtonRect[1], 8, rightButtonRect[2], 2547, expelFocus == 3);
            } else if(employTab == 1) {
               drawTeamDetail();
               Painter.drawButton(rightButtonRect[0], rightButtonRect[1], 8, rightButtonRect[2], 2547, teamFocus == 3);
            }

            String cityName;
            // The city name is drawn only when a name exists for this index.
            if((cityName = BuildingData.getName(cityIndex)) != null) {
               Painter.drawLabel(cityName, contentRect[0] + 5, dialogRect[1] + 8, 0, 8321219);
            }

            if(activeMode == buildMode) {
               DialogManager.drawDialog();
            } else if(activeMode == listMode) {
               drawEmployList();
            } else if(activeMode == promptMode || activeMode == confirmMode || activeMode == resultMode) {
               Painter.drawPopup();
            }

            if(Painter.popupVisible) {
               Painter.drawPopup();
            }
         }
      }

      // The popup is drawn last so it stays on top of any mode; in mode 9 the battle overlay goes
      // under it.
      if(Painter.popupVisible) {
         if(mode == 9) {
            BattleReset.drawOverlay();
         }

         Painter.drawPopup();
      }

   }

   public static void resetPanels() {
      Button.clear();
      ChatModule.clear();
      CityIndex.clear();
   }

   public static void setTab(int tab) {
      // Values outside 0..6, one per tab icon, are ignored and leave the current tab unchanged.
      if(tab >= 0 && tab < 7) {
         currentTab = tab;
         MenuLoader.setOffset("fTab", 0);
         MenuLoader.select("fTab", tab);
         if(currentTab == 0) {
            layoutInfoTab();
         } else if(currentTab == 1) {
            layoutBuildTabs();
         } else if(currentTab == 2) {
            GeneralPanel.open((byte)0);
         } else if(currentTab == 3) {
            CityIndex.reset("idlesoldier");
            // Rows are added only when create returns 0; one 60-pixel row per idle soldier.
            if(CityIndex.create("idlesoldier", new short[]{innerRect[0], innerRect[1], (short)(innerRect[2] - 15), (short)(innerRect[3] - 5)}) == 0) {
               for(int slot = 0; slot < BuildingData.getIdleSoldiers(cityIndex).length; ++slot) {
                  CityIndex.addRow("idlesoldier", 60);
               }
            }
         } else if(currentTab == 4) {
            initWoundList();
         } else if(currentTab == 5) {
            loadPrisonList();
         } else if(currentTab == 6) {
            // The cached garrison list is cleared before the new request, so the previous list is
            // not shown while the reply is pending.
            cachedList = null;
            layoutGarrison(0);
            sendGarrisonListRequest(targetId, 1);
         }
      }

   }

   static void initLayout2() {
      mode = 0;
      short[] dims;
      short dialogW = (dims = DialogManager.getPanelSize())[0];
      short dialogH = dims[1];
      // The dialog is centred, e.g. (240 - 200) / 2 = 20 for a 200-wide panel on a 240-wide
      // screen.
      dialogRect = new short[]{(short)((screenWidth - dialogW) / 2), (short)((screenHeight - dialogH) / 2), dialogW, dialogH};
      // The content area is inset 10 pixels on each side and 35 pixels at top and bottom, so its
      // height is the dialog height minus 70.
      contentRect = new short[]{(short)(dialogRect[0] + 10), (short)(dialogRect[1] + 35), (short)(dialogRect[2] - 20), (short)(dialogRect[3] - 70)};
      // The inner area also skips ITEM_LIMIT pixels below the content top, the height given to the
      // tab strip.
      innerRect = new short[]{(short)(contentRect[0] + 5), (short)(contentRect[1] + ITEM_LIMIT + 5), (short)(contentRect[2] - 10), (short)(contentRect[3] - ITEM_LIMIT - 10)};
      int rowH = Painter.getHeight(8);
      int btnW = 40 + 2 * scaleX;
      // Vertically centred in the header strip between dialog top + 6 and content top - 3.
      topButtonRect = new short[]{(short)(contentRect[0] + contentRect[2] - btnW - 2), (short)(dialogRect[1] + 6 + (contentRect[1] - dialogRect[1] - 3 - rowH) / 2), (short)btnW, (short)rowH};
      // The left button uses the wider width (60 + 2*scaleX) instead of btnW.
      leftButtonRect = new short[]{(short)(contentRect[0] + 2), (short)(contentRect[1] + contentRect[3] + 3), (short)buttonWidth2, (short)rowH};
      short[] spareRect = new short[]{(short)(contentRect[0] + 2), (short)(contentRect[1] + contentRect[3] + 3), (short)btnW, (short)rowH};
      rightButtonRect = new short[]{(short)(contentRect[0] + contentRect[2] - btnW - 2), (short)(contentRect[1] + contentRect[3] + 3), (short)btnW, (short)rowH};
      middleButtonRect = new short[]{(short)(contentRect[0] + contentRect[2] / 2 - btnW / 2 + 5), (short)(contentRect[1] + contentRect[3] + 3), (short)btnW, (short)rowH};
      MenuLoader.create("fTab");
      MenuLoader.setBounds("fTab", contentRect);

      for(int idx = 0; idx < tabIcons.length; ++idx) {
         MenuLoader.addTab("fTab", tabIcons[idx], (String[])null);
      }

      currentTab = MenuLoader.getSelected("fTab");
      // The info tab layout is always built here, whatever tab the menu reports as selected.
      layoutInfoTab();
      // Focus 1 is the tab content; drawTab uses 0 for the top button, 2 left, 3 right and 4
      // middle.
      focusState = 1;
      DialogManager.refreshLayout();
   }

   static void drawTab() {
      DialogManager.drawOverlay();
      Painter.drawFrame(1, dialogRect[0], dialogRect[1], dialogRect[2], dialogRect[3]);
      Painter.drawFrame(6, contentRect[0], dialogRect[1] + 6, contentRect[2], contentRect[1] - dialogRect[1] - 3 + Painter.getHeight(4) - 2);
      Painter.drawFrame(6, contentRect[0], contentRect[1] + contentRect[3] - 3, contentRect[2], buttonHeight + 9);
      DialogManager.drawFrameDecor();
      MenuLoader.draw("fTab");
      if(currentTab == 0) {
         CityIndex.drawScrollBar("infotab", innerRect[0] + innerRect[2] - 5, innerRect[1], innerRect[3] - 15 - Painter.getHeight(8));
         short rowOffset = CityIndex.getBounds("infotab")[4];
         int textX = innerRect[0] + 5;
         int textY = innerRect[1] - rowOffset;
         // The labels and the values below must both keep exactly nine entries, matching the nine
         // rows added in layoutInfoTab and the fixed loop bound.
         String[] labels = new String[]{I18n.get(708, "di_提示所在城池", (String[])null) + ":", I18n.get(709, "di_建筑", (String[])null) + ":", I18n.get(710, "di_将领", (String[])null) + ":", I18n.get(711, "di_闲兵", (String[])null) + ":", I18n.get(195, "di_驻防", (String[])null) + ":", I18n.get(1782, "di_标题产钱", (String[])null) + ":", I18n.get(1783, "di_标题产粮", (String[])null) + ":", I18n.get(712, "di_建筑队列", (String[])null) + ":", I18n.get(1804, "di_标题征兵队列", (String[])null) + ":"};
         String[] values = new String[]{FiefNotifier.getCityName(BuildingData.getCityId(cityIndex)), BuildingData.getBuildingCount(cityIndex) + "/" + BuildingData.getMaxBuildings(), GeneralRegistry.getGenerals(targetId, 0).length + "/" + GameState.getMaxGenerals(), BuildingData.getIdleCount(cityIndex) + "", BuildingData.getGarrison(cityIndex) + "/" + BuildingData.getGarrisonMax(cityIndex), BuildingData.getMoneyRate(cityIndex) + "/" + I18n.get(614, "di_小时", (String[])null), BuildingData.getFoodRate(cityIndex) + "/" + I18n.get(614, "di_小时", (String[])null), BuildingData.getBuildQueueSize(cityIndex) + "/" + BuildingData.getBuildQueueMax(cityIndex), BuildingData.getRecruitQueueSize(cityIndex) + "/" + BuildingData.getRecruitQueueMax(cityIndex)};
         int[] savedClip = ConfigLoader.getClip();
         ConfigLoader.setClip(textX - 5, textY + rowOffset, innerRect[2], CityIndex.getBounds("infotab")[3]);
         // Average row height minus 3, used as the drawn row box height; with bounds[5] = 180 over
         // 9 rows this gives 17.
         int rowStep = CityIndex.getBounds("infotab")[5] / CityIndex.getRowCount("infotab") - 3;

         // only rows that are visible inside the scrolled area are drawn
         for(int row = 0; row < 9; ++row) {
            int rowY;
            // A row is drawn only if its top is above the bottom of the view and its bottom is
            // below the top after scrolling.
            if((rowY = CityIndex.getRowOffset("infotab", row)) - rowOffset < CityIndex.getBounds("infotab")[3] && rowY - rowOffset + rowStep > 0) {
               Painter.drawFrame(5, textX - 5, textY + rowY, CityIndex.getBounds("infotab")[2], rowStep);
               ConfigLoader.setColor(DialogManager.textColors[2]);
               ConfigLoader.drawString(labels[row], textX, textY + rowY, 0);
               ConfigLoader.drawString(values[row], textX + ConfigLoader.stringWidth(labels[row]), textY + rowY, 0);
            }
         }

         Painter.drawButton(cityButtonRect[0], cityButtonRect[1], 8, cityButtonRect[2], 2047, selectedButton == 0 && focusState == 1);
         Painter.drawButton(moneyButtonRect[0], moneyButtonRect[1], 8, moneyButtonRect[2], 2549, selectedButton == 1 && focusState == 1);
         Painter.drawButton(foodButtonRect[0], foodButtonRect[1], 8, foodButtonRect[2], 2549, selectedButton == 2 && focusState == 1);
         // The three in-row buttons are drawn under the list clip; the four bottom buttons come
         // after the clip is restored and are never cut off.
         ConfigLoader.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
         Painter.drawButton(buildButtonRect[0], buildButtonRect[1], 8, buildButtonRect[2], 3308, selectedButton == 3 && focusState == 1);
         Painter.drawButton(moveButtonRect[0], moveButtonRect[1], 8, moveButtonRect[2], 2763, selectedButton == 4 && focusState == 1);
         Painter.drawButton(renameButtonRect[0], renameButtonRect[1], 8, renameButtonRect[2], 2582, selectedButton == 5 && focusState == 1);
         Painter.drawButton(abandonButtonRect[0], abandonButtonRect[1], 8, abandonButtonRect[2], 2651, selectedButton == 6 && focusState == 1);
      } else if(currentTab == 1) {
         drawBuildList();
      } else if(currentTab == 2) {
         GeneralPanel.drawTab();
      } else if(currentTab == 3) {
         drawIdleSoldiers();
      } else if(currentTab == 4) {
         drawWoundedList();
      } else if(currentTab == 5) {
         drawPrisonList();
      } else if(currentTab == 6) {
         drawGarrison();
      }

      String cityName;
      if((cityName = BuildingData.getName(cityIndex)) != null) {
         Painter.drawTitleText(cityName, contentRect[0] + 2, topButtonRect[1] + (topButtonRect[3] - ConfigLoader.fontHeight()) / 2, 8321219, 0, 0);
      }

      Painter.drawButton(topButtonRect[0], topButtonRect[1], 8, topButtonRect[2], 2548, focusState == 0);
      // Tab 4 shows no left button; only tab 5 adds the middle one.
      if(currentTab == 2) {
         Painter.drawButton(leftButtonRect[0], leftButtonRect[1], 8, leftButtonRect[2], 2546, focusState == 2);
      } else if(currentTab != 4) {
         if(currentTab == 5) {
            Painter.drawButton(middleButtonRect[0], middleButtonRect[1], 8, middleButtonRect[2], 2659, focusState == 4);
            Painter.drawButton(leftButtonRect[0], leftButtonRect[1], 8, leftButtonRect[2], 2883, focusState == 2);
         } else {
            Painter.drawButton(leftButtonRect[0], leftButtonRect[1], 8, leftButtonRect[2], 2883, focusState == 2);
         }
      }

      Painter.drawButton(rightButtonRect[0], rightButtonRect[1], 8, rightButtonRect[2], 2547, focusState == 3);
   }

   private static void layoutInfoTab() {
      // The list takes three quarters of the inner width; the right quarter holds the per-row
      // buttons.
      short[] rect = new short[]{innerRect[0], innerRect[1], (short)(innerRect[2] * 3 / 4), (short)(innerRect[3] - 10 - Painter.getHeight(8))};
      CityIndex.reset("infotab");
      int rowHeight;
      // Rows are never shorter than a button, so the buttons placed on rows 0, 5 and 6 fit inside
      // their row.
      if((rowHeight = ConfigLoader.fontHeight() - 3) < Painter.getHeight(8)) {
         rowHeight = Painter.getHeight(8);
      }

      if(CityIndex.create("infotab", rect) == 0) {
         for(int idx = 0; idx < 9; ++idx) {
            CityIndex.addRow("infotab", rowHeight);
         }
      }

      int btnW = 40 + 2 * scaleX;
      // Spacing that spreads four buttons across the inner width, e.g. (230 - 4*50) / 3 = 10; with
      // a 200-pixel width it is 0 and the buttons touch.
      int gap = (innerRect[2] - btnW * 4) / 3;
      // The city, money and food buttons sit on rows 0, 5 and 6, the rows for city, money rate and
      // food rate.
      cityButtonRect = new int[]{innerRect[0] + innerRect[2] - btnW - 5, innerRect[1] + CityIndex.getRowOffset("infotab", 0), btnW, Painter.getHeight(8)};
      moneyButtonRect = new int[]{innerRect[0] + innerRect[2] - btnW - 5, innerRect[1] + CityIndex.getRowOffset("infotab", 5), btnW, Painter.getHeight(8)};
      foodButtonRect = new int[]{innerRect[0] + innerRect[2] - btnW - 5, innerRect[1] + CityIndex.getRowOffset("infotab", 6), btnW, Painter.getHeight(8)};
      buildButtonRect = new int[]{innerRect[0], innerRect[1] + innerRect[3] - Painter.getHeight(8), btnW, Painter.getHeight(8)};
      moveButtonRect = new int[]{innerRect[0] + gap + btnW, innerRect[1] + innerRect[3] - Painter.getHeight(8), btnW, Painter.getHeight(8)};
      renameButtonRect = new int[]{innerRect[0] + 2 * (gap + btnW), innerRect[1] + innerRect[3] - Painter.getHeight(8), btnW, Painter.getHeight(8)};
      abandonButtonRect = new int[]{innerRect[0] + innerRect[2] - btnW, innerRect[1] + innerRect[3] - Painter.getHeight(8), btnW, Painter.getHeight(8)};
   }

   private static void handleAction() {
      // Every action sets the backdrop flag, so the backdrop is drawn again on the next frame.
      DialogManager.backdropPending = true;
      if(selectedButton == 0) {
         long cityId;
         int result;
         // Load state 0 opens the city view at once, 1 sends a request and shows a waiting
         // message, and any other state does nothing.
         if((result = FiefNotifier.getLoadState(cityId = BuildingData.getCityId(cityIndex))) != 0) {
            if(result == 1) {
               PanelReset.request(0, cityId, (String)null);
               PanelReset.setStage(1);
               Painter.showWaiting(I18n.get(188, "di_联网城池数据", (String[])null));
            }
         } else {
            GameStateMachine.setState(10);
            PanelReset.reset();
            PanelReset.open(cityId);
         }
      } else {
         if(selectedButton == 1) {
            mode = 2;
            subMode = 2;
            openSelector(7, 4610);
            return;
         }

         if(selectedButton == 2) {
            mode = 2;
            subMode = 2;
            openSelector(8, 4612);
            return;
         }

         if(selectedButton == 3) {
            mode = 2;
            setSubMode(4);
            return;
         }

         if(selectedButton == 4) {
            // City index 0 cannot be moved, renamed or abandoned; each case shows a message and
            // leaves the mode unchanged.
            if(cityIndex == 0) {
               Painter.showMessage(I18n.get(705, "di_提示基地迁封", (String[])null));
               return;
            }

            openSelector(10, 4626);
            subMode = 2;
            mode = 2;
            return;
         }

         if(selectedButton == 5) {
            if(cityIndex == 0) {
               Painter.showMessage(I18n.get(706, "di_提示基地改名", (String[])null));
               return;
            }

            mode = 2;
            setSubMode(0);
            return;
         }

         if(selectedButton == 6) {
            if(cityIndex == 0) {
               Painter.showMessage(I18n.get(707, "di_提示基地放弃", (String[])null));
               return;
            }

            mode = 2;
            subMode = 6;
            Painter.showConfirm(I18n.get(725, "di_提示确定弃封", (String[])null), 0);
         }
      }

   }

   private static void setSubMode(int newSubMode) {
      subMode = newSubMode;
      if(newSubMode == 0) {
         initRenameView();
      } else if(subMode == 4) {
         initFiefView();
      }

   }

   private static void initRenameView() {
      panelWidth = Painter.contentWidth - 10;
      panelHeight = Painter.contentHeight - 15 - buttonHeight;
      bannerCount = ExtraDataReader.getItemCount((long)GoodsTable.getItemIds(11)[0]);
      renameButtonPos = new short[3][1][2];
      renameButtonSize = new short[3][1][2];
      renameButtonText = new short[3][1];
      int rowBottom = Painter.areaTop + Painter.areaHeight - 5 - buttonHeight;
      renameButtonPos[0][0][0] = (short)(Painter.contentLeft + 5 + 2 * scaleX + ConfigLoader.stringWidth(I18n.get(1797, "di_标题新名字", (String[])null)));
      // This y must equal the input-box y computed in render (the centred block top plus one font
      // height), so the hit area and the drawn box stay together; change both places as one.
      renameButtonPos[0][0][1] = (short)((screenHeight - 4 * ConfigLoader.fontHeight()) / 2 + ConfigLoader.fontHeight());
      renameButtonSize[0][0][0] = (short)((panelWidth - ConfigLoader.stringWidth(I18n.get(1797, "di_标题新名字", (String[])null))) * 3 / 4);
      renameButtonSize[0][0][1] = (short)Painter.getHeight(8);
      renameButtonPos[1][0][0] = (short)(Painter.contentLeft + 5);
      renameButtonPos[1][0][1] = (short)rowBottom;
      // The first button's text depends on whether any of the counted item is held.
      renameButtonText[1][0] = bannerCount <= 0 ? (short)2560 : (short)2570;
      renameButtonSize[1][0][0] = (short)(40 + 2 * scaleX);
      renameButtonSize[1][0][1] = (short)Painter.getHeight(8);
      renameButtonPos[2][0][0] = (short)(Painter.contentLeft + Painter.contentWidth - 5 - buttonWidth);
      renameButtonPos[2][0][1] = (short)rowBottom;
      renameButtonText[2][0] = 2547;
      renameButtonSize[2][0][0] = (short)(40 + 2 * scaleX);
      renameButtonSize[2][0][1] = (short)Painter.getHeight(8);
      renameFocus = 1;
   }

   private static void initFiefView() {
      panelWidth = Painter.contentWidth - 10;
      panelHeight = Painter.contentHeight - 15 - buttonHeight;
      int rowCount = BuildingData.getSlotTypeCount() + BuildingData.getExtraSlotCount();
      String listName = "fiefstate";
      String[] labels = new String[rowCount + 2];

      // the last entry is left empty
      for(int idx = 0; idx < labels.length; ++idx) {
         // The last slot stays null, so only rowCount + 1 names are used; e.g. rowCount 3 gives
         // five slots, names increaseopen0 to increaseopen3, and four rows and buttons.
         if(idx != labels.length - 1) {
            labels[idx] = "increaseopen" + idx;
         }
      }

      CityIndex.reset(listName);
      if(CityIndex.create(listName, new short[]{(short)(Painter.contentLeft + 5), (short)(Painter.contentTop + 10 + fontHeight2), (short)panelWidth, (short)(panelHeight - 10 - fontHeight2 - 5)}) == 0) {
         // Inclusive bound: rowCount + 1 rows, one for each named button.
         for(int idx = 0; idx <= rowCount; ++idx) {
            CityIndex.addRow(listName, 2 * fontHeight2 + 3);
         }
      }

      // Earlier buttons are dropped before the fief buttons are created.
      Button.clear();
      ChatModule.create(listName, true);

      for(int idx = 0; idx < labels.length - 1; ++idx) {
         Button.create(labels[idx], 8, 2566, 2566, "", buttonWidth);
      }

      // Button positions are added only when the list has no entries, so reopening does not add
      // them twice.
      if(ChatModule.getCount(listName) == 0) {
         int listY = Painter.contentTop + 10 + fontHeight2;
         int listX = Painter.contentLeft + panelWidth - buttonWidth;

         for(int idx = 0; idx < labels.length - 1; ++idx) {
            ChatModule.addButton(listName, labels[idx], listX, listY + CityIndex.getRowOffset("comNm", idx));
         }
      }

      ChatModule.create("fiefstateReturn", true);
      ChatModule.getCount("fiefstateReturn");
      Button.create("Fiefreturn", 8, 2547, 2547, "", buttonWidth);
      ChatModule.addButton("fiefstateReturn", "Fiefreturn", Painter.contentLeft + panelWidth - buttonWidth, Painter.areaTop + Painter.areaHeight - 5 - buttonHeight);
   }

   static {
      screenWidth = ScreenUtil.getWidth();
      screenHeight = ScreenUtil.getHeight();
      fontHeight2 = ConfigLoader.fontHeight();
      // Scale steps of 5 per 240 pixels of width, e.g. 480 wide gives scaleX 10 and buttonWidth
      // 60.
      scaleX = 5 * screenWidth / 240;
      // Same rule against a 320-pixel height.
      scaleY = 5 * screenHeight / 320;
      panelWidth = 0;
      panelHeight = 0;
      listOffset = 0;
      buttonHeight = Painter.getHeight(8);
      buttonWidth = 40 + 2 * scaleX;
      buttonWidth2 = 60 + 2 * scaleX;
      // -1 means no target has been set yet.
      targetId = -1L;
      tabIcons = new short[][]{{2253, 2245}, {2254, 2246}, {2255, 2247}, {2256, 2248}, {2258, 2250}, {2259, 2251}, {2257, 2249}};
      pendingIndex = -1;
      inputName = "";
      renameFocus = 0;
      // ITEM_LIMIT offsets the inner area below the tab strip.
      ITEM_LIMIT = Fonts.getMetric(1876, 0);
      houseMode = 0;
      soundFiles = new String[]{"choose.mp3", "choose.mp3", "choose.mp3", "choose.mp3"};
      // With -1, mode 11 draws neither the expel panel nor the team detail.
      employTab = -1;
      // These five sub-mode values are distinct and compared against activeMode; its default 0
      // matches none of them.
      buildMode = 1;
      listMode = 2;
      promptMode = 3;
      confirmMode = 4;
      resultMode = 5;
      dirty = false;
   }
}
