/*
 * Runs a two-tab panel for an activity score and daily sign-in. requestHouyeData sends a request.
 * parseResponse reads the binary reply into the static fields, rebuilds the rectangles and the tab
 * menu, and sets menuState to 0. After that, draw and handleClick read the same static state on
 * every frame. handleClick turns the highlighted button into further requests whose replies go to
 * onMakeupResponse, onHuoyeResponse, onClaimResponse or handleRewardResult. pollUpdate compares a
 * stored date on its first active pass to decide whether the panel opens with a full reset. draw
 * and handleClick use rectangles that exist only after a non-1 reply has been parsed.
 */
package unnamed;

public class ActiveDegreeMenu {
   private static int screenWidth;
   private static int screenHeight;
   private static int itemHeight;
   private static int scale;
   /**
    * -1 after resetAndLoad and 0 once parseResponse has laid out the panel; draw and handleClick
    * do nothing useful until it is 0.
    */
   private static int menuState;
   /**
    * Set while the makeup confirmation dialog is up, so the next busy pass of handleClick treats
    * the dialog answer as confirm (0) or cancel (1).
    */
   private static boolean makeupPending;
   /**
    * While true, handleClick returns -1, and draw skips the frame unless BattleScreen is in one of
    * modes 6 to 9.
    */
   private static boolean loading;
   /**
    * True when at least one achievement level is at or below activeDegree but its reached value is
    * still 0; it gates the huoye button and its request.
    */
   private static boolean hasReward;
   /**
    * Game state recorded by parseResponse when initPending was set; returned by getStartTime.
    */
   private static int startTime;
   /**
    * pollUpdate sets 1 on a new date; parseResponse sets 3 after rebuilding "lable_menu", and then
    * keeps the menu unless loading.
    */
   private static int pageState;
   private static boolean initPending;
   /**
    * One id pair per tab, added in this order to "lable_menu", so tab 0 uses the first pair and
    * tab 1 the second.
    */
   private static short[][] buttonIds;
   /**
    * Rectangles here are {x, y, width, height} in screen pixels.
    */
   private static short[] windowRect;
   private static short[] contentRect;
   private static short[] listRect;
   private static short[] signButtonRect;
   /**
    * Highlighted button: 1 is the bottom-right button, 2 the huoye button (tab 0), 3 the makeup
    * button and 4 the leiji button (tab 1); 0 right after an action fires.
    */
   private static byte signStatus;
   private static byte tabIndex;
   /**
    * Wrap width used both for measuring and drawing, so the scroll height matches the drawn text.
    */
   private static int textWidth;
   private static String[] rewardLabels;
   private static short[] huoyeButtonRect;
   private static String[] dailyLabels;
   private static short[] makeupButtonRect;
   private static short[] leijiButtonRect;
   /**
    * -1 before a reply, 1 when the reply carried only the not-open flag, 0 when full data was
    * read.
    */
   private static byte resultCode;
   /**
    * Passed to BattleScreen.open when onClaimResponse gets status 0.
    */
   private static long packedValue;
   /**
    * makeupPrice and makeupDays are sent back unchanged in the makeup request.
    */
   private static short makeupPrice;
   private static byte makeupDays;
   private static byte extraFlag;
   private static short activeDegree;
   private static byte dailyCount;
   private static byte makeupChances;
   private static byte[] dailyFlags;
   private static byte[] makeupFlags;
   /**
    * rewardDays, dayRewardTexts and rewardReceived are parallel arrays sized by one count from the
    * reply.
    */
   private static byte[] rewardDays;
   private static String[] dayRewardTexts;
   private static byte[] rewardReceived;
   private static int counter;
   private static String summaryText;
   /**
    * Each row holds three strings; draw shows element 0 on one line and elements 1 and 2 joined by
    * three spaces on the next.
    */
   private static String[][] achievementRows;
   private static String[][] activityRows;
   /**
    * achievementLevels, achievementNames and achievementReached are parallel arrays sized by one
    * count from the reply.
    */
   private static short[] achievementLevels;
   private static String[] achievementNames;
   private static short[] achievementReached;
   /**
    * needRefresh, firstRun and tickCount belong to pollUpdate's date check.
    */
   private static boolean needRefresh;
   private static boolean firstRun;
   private static int tickCount;

   static {
      screenWidth = ScreenUtil.getWidth();
      screenHeight = ScreenUtil.getHeight();
      ConfigLoader.getLineHeight();
      itemHeight = Painter.scaleValue(8);
      // Scales with screen width: 240 px gives 5 and 480 gives 10, so the button width 40 + 2 *
      // scale becomes 50 or 60.
      scale = 5 * screenWidth / 240;
      ConfigLoader.getLineHeight();
      makeupPending = false;
      loading = true;
      hasReward = false;
      startTime = 0;
      pageState = 0;
      initPending = false;
      buttonIds = new short[][]{{7971, 7970}, {7977, 7976}};
      rewardLabels = new String[]{I18n.translate(2457, "di_当前活跃分", null), I18n.translate(2462, "di_24时前领取奖励", null), "【" + I18n.translate(2463, "di_奖励", null) + "】", "【" + I18n.translate(2464, "di_指引", null) + "】"};
      dailyLabels = new String[]{I18n.translate(2399, "di_每日签到可以获得", null), I18n.translate(2400, "di_本月累计签到", null), I18n.translate(2460, "di_单字次", null), I18n.translate(2466, "di_可补签", null), "【 " + I18n.translate(2467, "di_奖励达成条件", null) + "】", "", "", "", ""};
      byte[] milestoneDays = new byte[]{2, 7, 8, 14, 20, 25, 29};
      counter = 0;
      needRefresh = false;
      firstRun = true;
      tickCount = 0;
   }

   /**
    * Entry point for opening the panel with a full reset. initPending makes the next successful
    * parse switch the game state, and resultCode and menuState of -1 keep draw and handleClick
    * idle until the reply arrives.
    */
   public static void resetAndLoad(boolean showLoading) {
      resultCode = -1;
      menuState = -1;
      makeupPending = false;
      initPending = true;
      requestHouyeData(showLoading);
   }

   public static int getStartTime() {
      return startTime;
   }

   /**
    * Returns 0 when the panel should close and -1 otherwise. While Painter is busy with a dialog,
    * only the dialog answer is handled. Otherwise, choice 0 lets taps and keys move the highlight,
    * and choice 2 fires the highlighted button.
    */
   public static int handleClick() {
      if (Painter.busy) {
         int result;
         // A negative result means the dialog is still open, so nothing happens until it is
         // answered.
         if ((result = Painter.getResult()) >= 0) {
            if (makeupPending) {
               if (result == 0) {
                  // The request is built only when TimerSettings reports at least 10; a lower
                  // value shows a message instead and leaves no request in flight.
                  if (TimerSettings.getValue() >= 10L) {
                     BattleScreen.setMode((byte)6);
                     Painter.showBusyText(I18n.translate(2472, "di_正在请求补签", null));
                     // Payload order is price (short), days (byte), then a zero byte. The same key
                     // names the writer in each BinaryStore call, so createWriter must come first
                     // and closeWriter last.
                     String request = "buqian";
                     BinaryStore.createWriter("buqian");
                     BinaryStore.writeShort2(request, makeupPrice);
                     BinaryStore.writeByte2(request, makeupDays);
                     BinaryStore.writeByte2(request, (byte)0);
                     byte[] payload = BinaryStore.toByteArray(request);
                     BinaryStore.closeWriter(request);
                     NetSender.send((short)25092, payload);
                     // Cleared so that a later dialog is not mistaken for the makeup confirmation.
                     makeupPending = false;
                  } else {
                     makeupPending = false;
                     Painter.showMessage("黄金不足", 1);
                     Painter.setWaiting(true);
                  }
               } else if (result == 1) {
                  makeupPending = false;
               }
            } else {
               // Any dialog other than the not-open message just clears the waiting flag and
               // leaves the panel open.
               if (resultCode != 1) {
                  Painter.setWaiting(false);
                  return -1;
               }

               // Confirming the not-open message closes the panel.
               if (result == 0) {
                  Input.consume();
                  CacheCleaner.clean();
                  return 0;
               }
            }
         }
      } else {
         // A not-open reply closes the panel on the next non-busy call.
         if (resultCode == 1) {
            return 0;
         }

         if (loading) {
            return -1;
         }

         if (menuState == 0) {
            int choice = Painter.getChoice();
            byte previousTab;
            int pressedChoice;
            if (resultCode == 0) {
               if (choice == 0) {
                  // A tap inside the bottom-right button, or the key mask or dialog type checked
                  // below, moves the highlight to it. Another key mask only consumes input and
                  // refreshes.
                  if (Input.isTapped(1, signButtonRect[0], signButtonRect[1], signButtonRect[2], signButtonRect[3])) {
                     signStatus = 1;
                     Input.consume();
                     Painter.refresh();
                  } else if (!Input.isPressed(262144) && DialogManager.getDialogType() != 1) {
                     if (Input.isPressed(65536)) {
                        Input.consume();
                        Painter.refresh();
                     }
                  } else {
                     signStatus = 1;
                     Input.consume();
                     Painter.refresh();
                  }

                  // On tab 1, keys 1 and 2 cycle the highlight through 1, 3 and 4 and skip 2,
                  // which only tab 0 uses. For example, from 1 a decrement gives 0 and wraps to 4;
                  // from 3 it gives 2 and becomes 1; from 1 an increment gives 2 and becomes 3.
                  if (tabIndex == 1) {
                     if (Input.isPressed(1)) {
                        --signStatus;
                        if (signStatus <= 0) {
                           signStatus = 4;
                        } else if (signStatus == 2) {
                           signStatus = 1;
                        }
                     } else if (Input.isPressed(2)) {
                        ++signStatus;
                        if (signStatus > 4) {
                           signStatus = 1;
                        } else if (signStatus == 2) {
                           signStatus = 3;
                        }
                     }
                  }
               }

               // Comparing the tab before and after the menu handles input detects a tab switch.
               // On a switch, no button fires in that frame; the new tab is laid out instead.
               previousTab = tabIndex;
               MenuLoader.handleInput("lable_menu", 3);
               tabIndex = (byte)MenuLoader.getTab("lable_menu");
               ProgressBarRegistry.handleInput("activedegree", 3);
               if (previousTab == tabIndex) {
                  if (tabIndex == 0) {
                     pressedChoice = choice;
                     // Highlights the huoye button on a tap inside it or on the other key mask or
                     // dialog type.
                     if (choice == 0 && (Input.isTapped(1, huoyeButtonRect[0], huoyeButtonRect[1], huoyeButtonRect[2], huoyeButtonRect[3]) || Input.isPressed(131072) || DialogManager.getDialogType() == 1)) {
                        signStatus = 2;
                        Input.consume();
                        Painter.refresh();
                     }

                     // Firing resets the highlight to 0. The request goes out only when hasReward
                     // is true; otherwise the press just clears the highlight.
                     if (pressedChoice == 2 && signStatus == 2) {
                        ScreenUtil.showTip("点中 签到领奖");
                        signStatus = 0;
                        if (hasReward) {
                           int requestFlag = 0;
                           // Mode 9 keeps draw active while the request is pending;
                           // handleRewardResult accepts type 9.
                           BattleScreen.setMode((byte)9);
                           Painter.showBusyText(I18n.translate(2474, "di_正在请求活跃分奖励", null));
                           String request = "huoyejiangli";
                           BinaryStore.createWriter("huoyejiangli");
                           BinaryStore.writeByte2(request, (byte)0);
                           byte[] payload = BinaryStore.toByteArray(request);
                           BinaryStore.closeWriter(request);
                           NetSender.send((short)25095, payload);
                        }
                     }
                  } else if (tabIndex == 1) {
                     pressedChoice = choice;
                     if (choice == 0) {
                        // A tap in the makeup button highlights 3. A tap in the leiji button, the
                        // key mask or the dialog type highlights 4.
                        if (Input.isTapped(1, makeupButtonRect[0], makeupButtonRect[1], makeupButtonRect[2], makeupButtonRect[3])) {
                           signStatus = 3;
                           Input.consume();
                           Painter.refresh();
                        } else if (Input.isTapped(1, leijiButtonRect[0], leijiButtonRect[1], leijiButtonRect[2], leijiButtonRect[3]) || Input.isPressed(131072) || DialogManager.getDialogType() == 1) {
                           signStatus = 4;
                           Input.consume();
                           Painter.refresh();
                        }
                     }

                     if (pressedChoice == 2) {
                        if (signStatus == 3) {
                           signStatus = 0;
                           // With chances left, a confirmation dialog opens and makeupPending
                           // routes its answer to the busy branch above; otherwise only an
                           // information message is shown.
                           if (makeupChances > 0) {
                              makeupPending = true;
                              Painter.showMessage(I18n.translate(2468, "di_补签消耗黄金", null), 0);
                              Painter.setWaiting(true);
                           } else {
                              Painter.showMessage(I18n.translate(2469, "di_无可补签天数", null), 1);
                              Painter.setWaiting(true);
                           }
                        } else if (signStatus == 4) {
                           signStatus = 0;
                           // Mode 7 marks a sign request in flight. parseResponse checks modes 6
                           // and 7 to decide whether to follow up with the leiji request.
                           BattleScreen.setMode((byte)7);
                           Painter.showBusyText(I18n.translate(2471, "di_正在请求签到", null));
                           String request = "qiandao";
                           BinaryStore.createWriter("qiandao");
                           byte[] payload = BinaryStore.toByteArray(request);
                           BinaryStore.closeWriter(request);
                           NetSender.send((short)25090, payload);
                        }
                     }
                  }
               } else {
                  // Each layout call re-registers the scroll bar and recomputes its height for the
                  // new tab.
                  if (tabIndex == 0) {
                     layoutSignTab();
                  } else if (tabIndex == 1) {
                     layoutMakeupTab();
                  }

                  CacheCleaner.clean();
               }

               // Firing the bottom-right button closes the panel from either tab.
               if (choice == 2 && signStatus == 1) {
                  Input.consume();
                  CacheCleaner.clean();
                  return 0;
               }
            }

            return -1;
         }
      }

      return -1;
   }

   /**
    * Draws the window, the tab menu and the current tab's scrolling list, then the bottom-right
    * button. While loading, it keeps drawing only if a request set BattleScreen to mode 6, 7, 8 or
    * 9. Any busy dialog is redrawn last, so it stays on top.
    */
   public static void draw() {
      DialogManager.beginFrame();
      if (menuState == 0) {
         if (loading && BattleScreen.getMode() != 6 && BattleScreen.getMode() != 7 && BattleScreen.getMode() != 8 && BattleScreen.getMode() != 9) {
            return;
         }

         DialogManager.save();
         Painter.drawFrame(1, windowRect[0], windowRect[1], windowRect[2], windowRect[3]);
         // listRect[1] is always windowRect[1] + 40, so this height works out to 60 px for any
         // screen size.
         Painter.drawFrame(6, contentRect[0], windowRect[1] + 6, contentRect[2], windowRect[1] - listRect[1] + 100);
         // Bottom strip starting 3 px above the content bottom, and tall enough for the buttons
         // placed 3 px below it.
         Painter.drawFrame(6, contentRect[0], contentRect[1] + contentRect[3] - 3, contentRect[2], itemHeight + 9);
         MenuLoader.show("lable_menu");
         ConfigLoader.setColor(8321219);
         ConfigLoader.drawText(I18n.translate(2461, "di_个人活跃度", null), windowRect[0] + 15, windowRect[1] + 8, windowRect[0] + 15, windowRect[1] + 8, windowRect[2] - 20, windowRect[3] - 10);
         if (tabIndex == 0) {
            int[] savedClip = ConfigLoader.getClip();
            // Text starts one line below the list top, so the clip set next, which begins 20 px
            // lower, hides the first rows until they scroll into it.
            int listTop = listRect[1] + ConfigLoader.getLineHeight();
            ConfigLoader.setClip(listRect[0], listRect[1] + 20, listRect[2] + 10, listRect[3] - 20);
            MenuLoader.show("lable_menu");
            ProgressBarRegistry.draw("activedegree", listRect[0] + listRect[2] + 5, listTop, listRect[3] - 25);
            short left = listRect[0];
            // Element 5 of the bar state moves the text up as it grows; updateActiveDegree resets
            // it to 0, so a fresh layout starts at listTop + 5.
            int textY = listTop - (ProgressBarRegistry.getState("activedegree")[5] - 5);
            ConfigLoader.setColor(16776960);
            // The score is drawn just after the label's measured width on the same line, before
            // the label itself. The label's drawText then returns the next line's y.
            ConfigLoader.drawText("" + activeDegree, left + ConfigLoader.measureText(rewardLabels[0]), textY, left, listTop, textWidth, listRect[3] - 20);
            ConfigLoader.setColor(11203302);
            textY = ConfigLoader.drawText(rewardLabels[0], left, textY, left, listTop, textWidth, listRect[3] - 20);
            textY = ConfigLoader.drawText(rewardLabels[1], left, textY, left, listTop, textWidth, listRect[3] - 20);
            ConfigLoader.setColor(3334546);
            textY = ConfigLoader.drawText(rewardLabels[2], left, textY, left, listTop, textWidth, listRect[3] - 20);
            ConfigLoader.setColor(11203302);

            int index;
            for(index = 0; index < achievementLevels.length; ++index) {
               // Reached achievements get an icon 10 px after the end of their label text, drawn
               // on the same y as that label.
               if (achievementReached[index] > 0) {
                  Fonts.draw(7981, left + ConfigLoader.measureText(I18n.translate(2465, "di_达成", null) + achievementLevels[index] + I18n.translate(2455, "di_活跃", null)) + 10, textY, 0);
               }

               textY = ConfigLoader.drawText(I18n.translate(2465, "di_达成", null) + achievementLevels[index] + I18n.translate(2455, "di_活跃", null) + ":", left, textY, left, listTop, textWidth, listRect[3] - 20);
               textY = ConfigLoader.drawText(achievementNames[index], left, textY, left, listTop, textWidth, listRect[3] - 20);
            }

            ConfigLoader.setColor(3334546);
            textY = ConfigLoader.drawText(rewardLabels[3], left, textY, left, listTop, textWidth, listRect[3] - 20);
            ConfigLoader.setColor(11203302);

            for(index = 0; index < activityRows.length; ++index) {
               textY = ConfigLoader.drawText(activityRows[index][0], left, textY, left, listTop, textWidth, listRect[3] - 20);
               textY = ConfigLoader.drawText(activityRows[index][1] + "   " + activityRows[index][2], left, textY, left, listTop, textWidth, listRect[3] - 20);
            }

            for(index = 0; index < achievementRows.length; ++index) {
               textY = ConfigLoader.drawText(achievementRows[index][0], left, textY, left, listTop, textWidth, listRect[3] - 20);
               // Every achievement row gets the icon, drawn at the y of the second line before
               // that line's text advances textY.
               Fonts.draw(7981, left + ConfigLoader.measureText(achievementRows[index][1] + "   " + achievementRows[index][2]) + 10, textY, 0);
               textY = ConfigLoader.drawText(achievementRows[index][1] + "   " + achievementRows[index][2], left, textY, left, listTop, textWidth, listRect[3] - 20);
            }

            // Restoring the saved clip lets the buttons below the list draw outside the scroll
            // area.
            ConfigLoader.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
            if (hasReward) {
               Painter.drawButton(huoyeButtonRect[0], huoyeButtonRect[1], 8, huoyeButtonRect[2], 2639, signStatus == 2);
            }
         } else if (tabIndex == 1) {
            drawDailyPanel();
         }

         Painter.drawButton(signButtonRect[0], signButtonRect[1], 8, signButtonRect[2], 2547, signStatus == 1);
         DialogManager.restore();
      }

      if (Painter.busy) {
         Painter.redraw();
      }

   }

   /**
    * Places the huoye button at the bottom left under the content frame, then re-registers the
    * scroll bar for the current tab. A highlight left over from tab 1 is mapped onto tab 0: 3
    * becomes 1, and 4 becomes 2 when a reward is claimable, otherwise 1.
    */
   private static void layoutSignTab() {
      int buttonWidth = 40 + 2 * scale;
      huoyeButtonRect = new short[]{(short)(contentRect[0] + 5), (short)(contentRect[1] + contentRect[3] + 3), (short)buttonWidth, (short)itemHeight};
      ProgressBarRegistry.unregister("activedegree");
      ProgressBarRegistry.register("activedegree", new short[]{listRect[0], listRect[1], (short)(listRect[2] + 5), (short)(listRect[3] - 25)});
      updateActiveDegree();
      if (signStatus == 3) {
         signStatus = 1;
      } else if (signStatus == 4) {
         signStatus = 1;
         if (hasReward) {
            signStatus = 2;
         }
      }

   }

   /**
    * Does the scroll setup only; the highlight value is left as it is.
    */
   private static void layoutMakeupTab() {
      ProgressBarRegistry.unregister("activedegree");
      ProgressBarRegistry.register("activedegree", new short[]{listRect[0], listRect[1], (short)(listRect[2] + 5), (short)(listRect[3] - 25)});
      updateActiveDegree();
   }

   /**
    * Draws tab 1 inside the same clipped, scrolled area as tab 0 and with the same text layout.
    */
   private static void drawDailyPanel() {
      int[] savedClip = ConfigLoader.getClip();
      int listTop = listRect[1] + ConfigLoader.getLineHeight();
      ConfigLoader.setClip(listRect[0], listRect[1] + 20, listRect[2] + 10, listRect[3] - 20);
      MenuLoader.show("lable_menu");
      ProgressBarRegistry.draw("activedegree", listRect[0] + listRect[2] + 5, listTop, listRect[3] - 25);
      ConfigLoader.setColor(11203302);
      short left = listRect[0];
      int textY = listTop - (ProgressBarRegistry.getState("activedegree")[5] - 5);
      textY = ConfigLoader.drawText(dailyLabels[0], left, textY, left, listTop, textWidth, listRect[3] - 20);
      textY = ConfigLoader.drawText(summaryText, left, textY, left, listTop, textWidth, listRect[3] - 20);
      textY = ConfigLoader.drawText(dailyLabels[1] + dailyCount + I18n.translate(2460, "di_单字次", null) + "，", left, textY, left, listTop, textWidth, listRect[3] - 20);
      textY = ConfigLoader.drawText(dailyLabels[3] + makeupChances + I18n.translate(2460, "di_单字次", null) + "。", left, textY, left, listTop, textWidth, listRect[3] - 20);
      // The makeup button moves with the scrolled text, and its y is written back so the tap test
      // in handleClick uses the position drawn last.
      makeupButtonRect[1] = (short)textY;
      // drawButton's return value is added to textY to move below the button.
      textY += Painter.drawButton(makeupButtonRect[0], textY, 8, makeupButtonRect[2], 7978, signStatus == 3);
      ConfigLoader.setColor(3334546);
      textY = ConfigLoader.drawText(dailyLabels[4], left, textY, left, listTop, textWidth, listRect[3] - 20);
      ConfigLoader.setColor(11203302);

      for(int index = 0; index < dayRewardTexts.length; ++index) {
         if (rewardReceived[index] > 0) {
            // Reward tiers already received get an icon after their label, drawn at the label's
            // own y.
            Fonts.draw(7981, left + ConfigLoader.measureText(rewardDays[index] + I18n.translate(2470, "di_次签到奖励", null) + "：") + 10, textY, 0);
         }

         textY = ConfigLoader.drawText(rewardDays[index] + I18n.translate(2470, "di_次签到奖励", null) + "：", left, textY, left, listTop, textWidth, listRect[3] - 20);
         textY = ConfigLoader.drawText(dayRewardTexts[index], left, textY, left, listTop, textWidth, listRect[3] - 20);
      }

      ConfigLoader.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
      Painter.drawButton(leijiButtonRect[0], leijiButtonRect[1], 8, leijiButtonRect[2], 7980, signStatus == 4);
   }

   /**
    * Adds up the measured heights of the current tab's text blocks, starting from one line height.
    * It resets the scroll state and gives the bar the content width and that total height, so
    * scrolling stops at the end of the text.
    */
   private static void updateActiveDegree() {
      int height = ConfigLoader.getLineHeight();
      if (tabIndex == 0) {
         height += Painter.measureText(rewardLabels[0], textWidth);
         height += Painter.measureText(rewardLabels[1], textWidth);
         height += Painter.measureText(rewardLabels[2], textWidth);

         int index;
         for(index = 0; index < achievementLevels.length; ++index) {
            height += Painter.measureText(I18n.translate(2465, "di_达成", null) + achievementLevels[index] + I18n.translate(2455, "di_活跃", null) + ":", textWidth);
            height += Painter.measureText(achievementNames[index], textWidth);
         }

         height += Painter.measureText(rewardLabels[3], textWidth);

         for(index = 0; index < achievementRows.length; ++index) {
            height += Painter.measureText(achievementRows[index][0], textWidth);
            height += Painter.measureText(achievementRows[index][1], textWidth);
         }

         for(index = 0; index < activityRows.length; ++index) {
            height += Painter.measureText(activityRows[index][0], textWidth);
            height += Painter.measureText(activityRows[index][1], textWidth);
         }
      } else if (tabIndex == 1) {
         height += Painter.measureText(dailyLabels[0], textWidth);
         height += Painter.measureText(summaryText, textWidth);
         height += Painter.measureText(dailyLabels[1] + dailyCount + "次，", textWidth);
         height += Painter.measureText(dailyLabels[3], textWidth);
         // The makeup button's own height is counted because it sits inside the scrolled text.
         height += makeupButtonRect[3];
         height += Painter.measureText(dailyLabels[4], textWidth);

         for(int index = 0; index < dayRewardTexts.length; ++index) {
            height += Painter.measureText("" + rewardDays[index], textWidth);
            height += Painter.measureText(dayRewardTexts[index], textWidth);
         }
      }

      // Elements 5 and 6 are reset so a relaid tab starts unscrolled.
      ProgressBarRegistry.getState("activedegree")[5] = 0;
      ProgressBarRegistry.getState("activedegree")[6] = 0;
      ProgressBarRegistry.setBounds("activedegree", contentRect[2], height);
   }

   /**
    * Sends a request with an empty payload. showLoading decides whether busy text is shown, and
    * whether parseResponse later touches the waiting state and shows the not-open message.
    */
   public static void requestHouyeData(boolean showLoading) {
      loading = showLoading;
      String request = "houyedu";
      BinaryStore.createWriter("houyedu");
      byte[] payload = BinaryStore.toByteArray(request);
      BinaryStore.closeWriter(request);
      if (loading) {
         Painter.showBusyText("数据请求中...");
      }

      NetSender.send((short)25088, payload);
   }

   /**
    * The reply is read strictly in order, so each read must match the server layout. Discarded
    * reads at three points only advance past fields. Counts are signed bytes or shorts: a count of
    * 0 gives empty arrays, and a negative one makes the array allocation throw
    * NegativeArraySizeException.
    */
   public static void parseResponse(String data) {
      resultCode = BinaryStore.readByte2(data);
      // With loading off, the not-open reply is silent: waiting is cleared and handleClick closes
      // the panel on its next non-busy call.
      if (resultCode == 1) {
         if (loading) {
            Painter.setWaiting(true);
            Painter.showMessage("此活动未开放。", 1);
         } else {
            Painter.setWaiting(false);
         }
      } else {
         packedValue = BinaryStore.readLong2(data);
         makeupPrice = BinaryStore.readShort2(data);
         makeupDays = BinaryStore.readByte2(data);
         extraFlag = BinaryStore.readByte2(data);
         BinaryStore.readByte2(data);
         BinaryStore.readByte2(data);
         dailyCount = BinaryStore.readByte2(data);
         dailyFlags = new byte[dailyCount];

         int index;
         for(index = 0; index < dailyFlags.length; ++index) {
            dailyFlags[index] = BinaryStore.readByte2(data);
         }

         makeupChances = BinaryStore.readByte2(data);
         makeupFlags = new byte[makeupChances];

         for(index = 0; index < makeupFlags.length; ++index) {
            makeupFlags[index] = BinaryStore.readByte2(data);
         }

         byte count = BinaryStore.readByte2(data);
         rewardDays = new byte[count];
         dayRewardTexts = new String[count];
         rewardReceived = new byte[count];

         for(index = 0; index < count; ++index) {
            rewardDays[index] = BinaryStore.readByte2(data);
            dayRewardTexts[index] = BinaryStore.readUtf(data);
            rewardReceived[index] = BinaryStore.readByte2(data);
         }

         summaryText = BinaryStore.readUtf(data);
         index = 0;
         BinaryStore.readLong2(data);
         activeDegree = BinaryStore.readShort2(data);
         short rowCount = BinaryStore.readShort2(data);
         activityRows = new String[rowCount][3];

         for(index = 0; index < rowCount; ++index) {
            activityRows[index][0] = BinaryStore.readUtf(data);
            activityRows[index][1] = BinaryStore.readUtf(data);
            activityRows[index][2] = BinaryStore.readUtf(data);
         }

         rowCount = BinaryStore.readShort2(data);
         achievementRows = new String[rowCount][3];

         for(index = 0; index < rowCount; ++index) {
            achievementRows[index][0] = BinaryStore.readUtf(data);
            achievementRows[index][1] = BinaryStore.readUtf(data);
            achievementRows[index][2] = BinaryStore.readUtf(data);
         }

         count = BinaryStore.readByte2(data);
         achievementLevels = new short[count];
         achievementNames = new String[count];
         achievementReached = new short[count];

         for(index = 0; index < count; ++index) {
            achievementLevels[index] = BinaryStore.readShort2(data);
            achievementNames[index] = BinaryStore.readUtf(data);
            achievementReached[index] = BinaryStore.readShort2(data);
         }

         if (loading) {
            Painter.setWaiting(false);
         }

         boolean claimAvailable = false;

         // A cumulative reward is claimable when its received flag is 0 and dailyCount has reached
         // its day count. For example, rewardDays {7} with dailyCount 8 and flag 0 makes
         // claimAvailable true.
         for(index = 0; index < rewardReceived.length; ++index) {
            if (rewardReceived[index] == 0 && dailyCount >= rewardDays[index]) {
               claimAvailable = true;
            }
         }

         hasReward = false;

         // For example, activeDegree 120 against a level of 100 whose reached value is 0 sets
         // hasReward.
         for(index = 0; index < achievementReached.length; ++index) {
            if (activeDegree >= achievementLevels[index] && achievementReached[index] == 0) {
               hasReward = true;
            }
         }

         // The leiji request is sent only when this reply follows a makeup (mode 6) or sign (mode
         // 7) request and a reward is claimable; mode 8 then marks it in flight.
         if ((BattleScreen.getMode() == 6 || BattleScreen.getMode() == 7) && claimAvailable) {
            int requestFlag = 0;
            BattleScreen.setMode((byte)8);
            Painter.showBusyText(I18n.translate(2473, "di_正在请求累计奖励", null));
            String request = "leijijiangli";
            BinaryStore.createWriter("leijijiangli");
            BinaryStore.writeByte2(request, (byte)0);
            byte[] payload = BinaryStore.toByteArray(request);
            BinaryStore.closeWriter(request);
            NetSender.send((short)25094, payload);
         }

         // Only the first reply after resetAndLoad records the previous state in startTime, moves
         // the current state into previous and switches to state 80. Later refreshes keep the
         // current state.
         if (initPending) {
            startTime = GameStateMachine.getPreviousState();
            GameStateMachine.setPreviousState(GameStateMachine.getState());
            GameStateMachine.setState(80);
            initPending = false;
         }

         menuState = 0;
         screenWidth = ScreenUtil.getWidth();
         screenHeight = ScreenUtil.getHeight();
         Fonts.getHeight(1876, 0);
         short[] screenSize;
         short dialogWidth = (screenSize = DialogManager.getScreenSize())[0];
         short dialogHeight = screenSize[1];
         // The window is centered. For example, a 240x320 screen with a 220x300 dialog gives
         // windowRect {10,10,220,300}, contentRect {20,45,200,230} and listRect {25,50,180,220}.
         windowRect = new short[]{(short)((screenWidth - dialogWidth) / 2), (short)((screenHeight - dialogHeight) / 2), dialogWidth, dialogHeight};
         contentRect = new short[]{(short)(windowRect[0] + 10), (short)(windowRect[1] + 35), (short)(windowRect[2] - 20), (short)(windowRect[3] - 70)};
         listRect = new short[]{(short)(contentRect[0] + 5), (short)(contentRect[1] + 5), (short)(contentRect[2] - 20), (short)(contentRect[3] - 10)};
         int buttonWidth = 40 + 2 * scale;
         // Bottom-right of the content frame. With scale 5 and the example above: width 50, x = 20
         // + 200 - 50 - 2 = 168, y = 45 + 230 + 3 = 278.
         signButtonRect = new short[]{(short)(contentRect[0] + contentRect[2] - buttonWidth - 2), (short)(contentRect[1] + contentRect[3] + 3), (short)buttonWidth, (short)itemHeight};
         // After pollUpdate sees a new date, the menu is rebuilt with setVisible argument 1.
         // Otherwise it is rebuilt with argument 0 on the first layout or a loading reply, and is
         // kept as it is on later silent refreshes.
         if (pageState == 1) {
            pageState = 3;
            MenuLoader.clear("lable_menu");
            MenuLoader.setBounds("lable_menu", contentRect);

            for(index = 0; index < buttonIds.length; ++index) {
               MenuLoader.addItem("lable_menu", buttonIds[index], "");
            }

            MenuLoader.setVisible("lable_menu", 1);
         } else if (pageState != 3 || loading) {
            pageState = 3;
            MenuLoader.clear("lable_menu");
            MenuLoader.setBounds("lable_menu", contentRect);

            for(index = 0; index < buttonIds.length; ++index) {
               MenuLoader.addItem("lable_menu", buttonIds[index], "");
            }

            MenuLoader.setVisible("lable_menu", 0);
         }

         // Each parse puts the highlight back on the bottom-right button.
         signStatus = 1;
         tabIndex = (byte)MenuLoader.getTab("lable_menu");
         DialogManager.reset();
         loading = false;
         // Ten full-width glyphs set the wrap width for all list text.
         textWidth = ConfigLoader.measureText("国国国国国国国国国国");
         makeupButtonRect = new short[]{(short)(listRect[0] + listRect[2] - buttonWidth - 5), (short)(listRect[1] + listRect[3] + 3), (short)buttonWidth, (short)itemHeight};
         leijiButtonRect = new short[]{(short)(contentRect[0] + 5), (short)(contentRect[1] + contentRect[3] + 3), (short)buttonWidth, (short)itemHeight};
         // Both layouts measure the current tab, since updateActiveDegree reads tabIndex;
         // layoutSignTab also runs its highlight mapping on the fresh value 1, which leaves it at
         // 1.
         layoutSignTab();
         layoutMakeupTab();
      }
   }

   /**
    * Status 0 opens BattleScreen with the stored packedValue; any other status carries a message
    * string, which is shown.
    */
   public static void onClaimResponse(String data) {
      byte status = BinaryStore.readByte2(data);
      String message = "";
      Painter.setWaiting(false);
      if (status == 0) {
         BattleScreen.open(packedValue, null);
      } else {
         message = BinaryStore.readUtf(data);
         Painter.showMessage(message, 1);
      }

   }

   /**
    * A successful makeup re-fetches the data without busy text, so the counts and rewards on
    * screen update quietly.
    */
   public static void onMakeupResponse(String data) {
      byte status = BinaryStore.readByte2(data);
      String message = "";
      Painter.setWaiting(false);
      if (status == 0) {
         requestHouyeData(false);
      } else {
         message = BinaryStore.readUtf(data);
         Painter.showMessage(message, 1);
      }

   }

   /**
    * On failure, setting busy makes handleClick's dialog branch handle the dismissal of the
    * message.
    */
   public static void onHuoyeResponse(String data) {
      byte status = BinaryStore.readByte2(data);
      Painter.setWaiting(false);
      if (status != 0) {
         String message = BinaryStore.readUtf(data);
         Painter.busy = true;
         Painter.showMessage(message, 1);
      }

   }

   /**
    * Accepts types 7, 8 and 9, the same values passed to BattleScreen.setMode before the sign,
    * leiji and huoye requests. It shows the message in a busy dialog and returns 1; any other type
    * returns -1. Waiting is cleared in both cases.
    */
   public static int handleRewardResult(int type, String message) {
      Painter.setWaiting(false);
      if (type == 7 || type == 8 || type == 9) {
         Painter.busy = true;
         Painter.showMessage(message, 1);
         return 1;
      } else {
         return -1;
      }
   }

   public static void pollUpdate() {
      // Work is done only on every third call, and only the first such pass does anything; later
      // passes just reset the counter.
      if (++tickCount >= 3) {
         tickCount = 0;
         if (firstRun) {
            tickCount = 0;
            firstRun = false;
            int storedYear = 0;
            int storedMonth = 0;
            int storedDay = 0;
            boolean storedFlag = false;
            // When the file or record 1 is missing, the stored date stays 0/0/0, which never
            // equals today and so forces a refresh.
            if (BinaryStore.probeFile("king_activedegree")) {
               BinaryStore.openFile("king_activedegree");
               byte[] record;
               if (BinaryStore.hasRecord("king_activedegree", 1) && (record = BinaryStore.readRecord("king_activedegree", 1)) != null) {
                  BinaryStore.loadBytes(record, "king_activedegree");
                  storedYear = BinaryStore.readInt2("king_activedegree");
                  storedMonth = BinaryStore.readInt2("king_activedegree");
                  storedDay = BinaryStore.readInt2("king_activedegree");
                  storedFlag = BinaryStore.readBoolean2("king_activedegree");
                  BinaryStore.closeReader("king_activedegree");
               }

               BinaryStore.closeFile("king_activedegree");
            }

            long now;
            int year = ScreenUtil.getField(now = GameStateMachine.getCurrentTime(), 1);
            int month = ScreenUtil.getField(now, 2);
            int day = ScreenUtil.getField(now, 5);
            // A refresh is needed when the stored date differs from today or the stored flag is
            // true; the same date with flag false just fetches data silently.
            needRefresh = year == storedYear && month == storedMonth && day == storedDay && !storedFlag ? false : true;
            // A different stored date opens the menu on the sign-in tab and saves today's date
            if (needRefresh) {
               needRefresh = false;
               pageState = 1;
               // Record 1 is rewritten with today's date and a false flag (needRefresh was cleared
               // just above), so later first runs on the same day take the quiet path.
               year = ScreenUtil.getField(now = GameStateMachine.getCurrentTime(), 1);
               month = ScreenUtil.getField(now, 2);
               day = ScreenUtil.getField(now, 5);
               BinaryStore.createWriter("king_activedegree");
               BinaryStore.writeInt2("king_activedegree", year);
               BinaryStore.writeInt2("king_activedegree", month);
               BinaryStore.writeInt2("king_activedegree", day);
               BinaryStore.writeBoolean2("king_activedegree", needRefresh);
               byte[] payload = BinaryStore.toByteArray("king_activedegree");
               BinaryStore.closeWriter("king_activedegree");
               BinaryStore.openFile("king_activedegree");
               BinaryStore.writeRecord("king_activedegree", 1, payload);
               BinaryStore.closeFile("king_activedegree");
               // The full reset sets initPending, so the reply also switches the game state; the
               // quiet path below does not.
               resetAndLoad(false);
            } else {
               requestHouyeData(false);
            }
         }

      }
   }
}
