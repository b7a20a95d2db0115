package unnamed;

public final class CityBuildMenu {
   public static int mode;
   private static int screenWidth = Display.getWidth();
   private static int fontHeight2 = TextMetrics.getFontHeight();
   static int panelWidth = 0;
   static int panelHeight = 0;
   static long targetId = -1L;
   static int cityIndex;
   static short[] cityBounds;
   private static short[] bufferC;
   static int focusState;
   private static int fiefState;
   private static int lastTick;
   static int slotIndex = 0;
   static int menuState;
   private static int lastFrame;
   private static int[][] costTable;
   public static int cityBuildings;
   public static int currentPage;
   public static long[] longTable;
   public static int[] intTable;
   public static String[] garrisonNames;
   public static byte[] byteTable;
   public static int[] valueTable;

   // Fief overview: simultaneous-build queue, then food and copper bonuses with their remaining time.
   private static void drawFiefPanel() {
      DialogManager.showTitle((short) 2774);
      int textX = Painter.originX + 10;
      int textY = Painter.originY + 10;
      int rowCount = BuildingData.getFoodBonusCount() + BuildingData.getCopperBonusCount();
      // Index 0 holds the simultaneous-build queue, so both arrays need one slot more than the
      // bonus rows. With 2 food and 3 copper rows, the queue is at 0, food at 1–2 and copper at
      // 3–5.
      long[] timesLeft = new long[rowCount + 1];
      String[] labels = new String[rowCount + 1];
      timesLeft[0] = BuildingData.getQueueTimeLeft(cityIndex, 0);
      labels[0] = I18n.getText(721, "re_\u63d0\u793a\u540c\u65f6\u5efa\u7b51",
            new String[][]{{"\u6570\u91cf", new StringBuffer().append(BuildingData.getQueueCount(cityIndex, 0)).append("").toString()}});
      for (int row = 0; row < BuildingData.getFoodBonusCount(); row++) {
         timesLeft[row + 1] = BuildingData.getFoodBonusTimeLeft(cityIndex, row);
         labels[row + 1] = new StringBuffer().append(I18n.getText(722, "di_\u63d0\u793a\u7cae\u98df\u589e\u4ea7", null))
               .append(BuildingData.getFoodBonusPercent(cityIndex, row)).append("%").toString();
      }
      for (int row = 0; row < BuildingData.getFoodBonusCount(); row++) {
         // Copper rows are placed after the queue row and all food rows, at offset 1 + food count.
         timesLeft[1 + BuildingData.getFoodBonusCount() + row] = BuildingData.getCopperBonusTimeLeft(cityIndex, row);
         labels[1 + BuildingData.getFoodBonusCount() + row] = new StringBuffer().append(I18n.getText(723, "di_\u63d0\u793a\u94dc\u94b1\u589e\u4ea7", null))
               .append(BuildingData.getCopperBonusPercent(cityIndex, row)).append("%").toString();
      }
      Painter.drawFrame(5, Painter.originX + 5, Painter.originY + 5, panelWidth, panelHeight);
      Painter.drawString(new StringBuffer().append(I18n.getText(724, "di_\u63d0\u793a\u5f53\u524d\u5c01\u5730", null)).append(":").toString(), textX, textY, 0, 3381657);
      Painter.drawString(BuildingData.getFiefName(cityIndex), textX + TextMetrics.stringWidth(new StringBuffer().append(I18n.getText(724, "di_\u63d0\u793a\u5f53\u524d\u5c01\u5730", null)).append(":").toString()), textY, 0, 8321219);
      ChatModule.drawButton("fiefstateReturn", fiefState == 1);
      short listY = ListWidget.getBounds("fiefstate")[1];
      short listHeight = ListWidget.getBounds("fiefstate")[3];
      // Per-row span is the list's total height (bounds[5]) split evenly over its items, minus 3.
      // For example, 300 / 5 - 3 = 57.
      int rowSpan = ListWidget.getBounds("fiefstate")[5] / ListWidget.getItemCount("fiefstate") - 3;
      short scrollOffset = ListWidget.getBounds("fiefstate")[4];
      int[] clip = TextMetrics.getClip();
      // The clip is widened 3 px above and 8 px taller so edge rows aren't cut. The clip saved
      // just above is restored once drawing ends.
      TextMetrics.setClip(textX, listY - 3, panelWidth, listHeight + 8);
      ChatModule.drawList("fiefstate", fiefState == 0, true);

      for (int item = 0; item < ListWidget.getItemCount("fiefstate"); ++item) {
         int itemY = ListWidget.getItemY("fiefstate", item);
         // only rows inside the visible part of the list
         if (itemY + rowSpan - scrollOffset > 0 && itemY - scrollOffset <= listHeight) {
            Painter.drawString(labels[item], textX, listY + itemY - scrollOffset, 0, 3381657);
            // The remaining-time line is drawn only while time is positive, one font height below
            // its label.
            if (timesLeft[item] > 0L) {
               Painter.drawString(new StringBuffer().append(I18n.getText(1805, "di_\u6807\u9898\u5269\u4f59\u65f6\u95f4", null))
                     .append(Painter.formatTime(timesLeft[item])).toString(), textX, listY + itemY - scrollOffset + fontHeight2, 0, 8321219);
            }
         }
      }

      TextMetrics.setClip(clip[0], clip[1], clip[2], clip[3]);
   }

   private static void layoutBuildTabs() {
      if (cityBounds != null) {
         // Slot row height is two text lines plus 4 px, never below 60. A 14 px font gives 32,
         // raised to 60; a 30 px font gives 64.
         lastTick = (TextMetrics.getFontHeight() << 1) + 4;
         if (lastTick < 60) {
            lastTick = 60;
         }

         ListWidget.clear("buildTabName");
         byte[] slotTypes = BuildingData.getBuildingTypes()[cityIndex];
         // Rows are added only when attach returns 0. Row heights of 30 and lastTick must match
         // the heights drawBuildList uses to cull and frame each row.
         if (ListWidget.attach("buildTabName", cityBounds) == 0) {
            // empty slots (negative type) get a short row
            for (int slot = 0; slot < slotTypes.length; ++slot) {
               if (slotTypes[slot] < 0) {
                  ListWidget.addItem("buildTabName", 30);
               } else {
                  ListWidget.addItem("buildTabName", lastTick);
               }
            }
         }

         // Selecting after the rows exist keeps the list's selection on slotIndex.
         ListWidget.select("buildTabName", slotIndex);
      }
   }

   /**
    * Rebuilds the menu for the same target and slot after clearing all widgets.
    */
   private static void reset() {
      mode = 3;
      Widgets.clear();
      ChatModule.reset();
      updateState(targetId, slotIndex);
   }

   /**
    * Maps the slot's state to lastFrame and menuState and opens the matching menu. Any other state
    * changes only the seed and slotIndex.
    */
   static void updateState(long id, int slot) {
      setSeed(id);
      slotIndex = slot;
      int city = BuildingData.getCityIndex(id);
      int state = BuildingData.getSlotState(city, slot);
      if (state == 0) {
         lastFrame = 1;
         menuState = 4;
         openHouseMenu();
         DialogManager.dirty = true;
      } else if (state == 1) {
         // lastFrame 0 means the building can still be upgraded. lastFrame 11 means it is at the
         // maximum for this target and type.
         if (BuildingData.getSlotLevel(city, slot) < BuildingData.getMaxLevel(id, BuildingData.getSlotBuildingType(city, slot))) {
            lastFrame = 0;
         } else {
            lastFrame = 11;
         }

         DialogManager.dirty = true;
         openProgressMenu();
         menuState = 3;
      } else if (state == 2) {
         lastFrame = 2;
         menuState = 1;
         setupBuildPopup();
      } else if (state == 3) {
         lastFrame = 10;
         setupBuildPopup();
         menuState = 1;
      }

   }

   private static void drawBuildList() {
      int[] clip = TextMetrics.getClip();
      ListWidget.drawScrollBar("buildTabName", cityBounds[0] + cityBounds[2] - 3, cityBounds[1], cityBounds[3]);
      short headerY = bufferC[1];
      // Used count, icon and total are drawn left to right, each starting where the previous one's
      // returned width ends.
      int headerX = (screenWidth - 30) / 2;
      int usedWidth = Painter.drawLabel(1, BuildingData.getUsedSlotsText(cityIndex), -1, headerX, headerY + 3, true);
      int iconWidth = Painter.drawIcon(11, 1, headerX + usedWidth, headerY + 3);
      Painter.drawLabel(1, BuildingData.getTotalSlotsText(cityIndex), -1, headerX + usedWidth + iconWidth, headerY + 3, true);
      // Clipped 3 px above the list so the focus frame, drawn 3 px above its row, stays visible.
      // The earlier clip is restored at the end.
      TextMetrics.setClip(cityBounds[0], cityBounds[1] - 3, cityBounds[2], cityBounds[3]);
      short listTop = ListWidget.getBounds("buildTabName")[1];
      short scrollOffset = ListWidget.getBounds("buildTabName")[4];

      for (int slot = 0; slot < BuildingData.getBuildingTypes()[cityIndex].length; ++slot) {
         // Converts the item's list offset to screen y by adding the list top and subtracting the
         // scroll offset.
         int rowY = ListWidget.getItemY("buildTabName", slot) + listTop - scrollOffset;
         // Skips rows lying wholly above or below the visible list height.
         if (rowY - listTop <= cityBounds[3] && rowY - listTop + (BuildingData.getBuildingTypes()[cityIndex][slot] == -1 ? 30 : lastTick) > 0) {
            int rowX = cityBounds[0] + 5;
            int rowWidth = cityBounds[2] - 10 - 3;
            int rowHeight = BuildingData.getBuildingTypes()[cityIndex][slot] == -1 ? 30 : lastTick;
            byte type = BuildingData.getBuildingTypes()[cityIndex][slot];
            int state = BuildingData.getSlotState(cityIndex, slot);
            byte level = BuildingData.getSlotLevel(cityIndex, slot);
            // The frame is inset 2 px and its contents 4 px further.
            rowX += 2;
            Painter.drawFrame(5, rowX, rowY, rowWidth, rowHeight);
            rowX += 4;
            if (state == 0) {
               TextMetrics.setColor(DialogManager.textColors[2]);
               TextMetrics.drawString(I18n.getText(727, "di_\u57fa\u5730\u653e\u5f03", null), rowX, rowY + (rowHeight - TextMetrics.getFontHeight()) / 2, 0);
            } else {
               short icon = Painter.getSpriteId(BuildingData.getBuildingIcon(type, level), 0);
               int iconW = Font2.getWidth(icon, 0);
               int iconH = Font2.getHeight(icon, 0);
               int halfHeight = rowHeight / 2;
               Font2.draw(icon, rowX, rowY + (rowHeight - iconH) / 2, 0);
               int textX = rowX + (iconW + 2);
               // From here rowY is the text baseline area. The second line sits halfHeight below
               // this shifted value.
               rowY += 3;
               // The focused slot uses highlight colours; other slots use the default text colour.
               TextMetrics.setColor(focusState == 1 && slotIndex == slot ? 8321219 : DialogManager.textColors[2]);
               TextMetrics.drawString(BuildingData.getBuildingName(type), textX, rowY, 0);
               String[] bonusLabels = {I18n.getText(728, "di_\u94dc\u94b1\u52a0\u6210", null),
                     I18n.getText(729, "di_\u4eba\u53e3\u52a0\u6210", null),
                     I18n.getText(730, "di_\u7cae\u98df\u52a0\u6210", null)};
               if (state == 1) {
                  TextMetrics.setColor(focusState == 1 && slotIndex == slot ? 15204202 : DialogManager.textColors[2]);
                  TextMetrics.drawString(new StringBuffer().append("(")
                        .append(I18n.getText(2267, "re_\u7b49\u7ea7",
                        new String[][]{{"\u7b49\u7ea7", new StringBuffer().append("").append(level).toString()}}))
                        .append(")").toString(), textX + TextMetrics.stringWidth(BuildingData.getBuildingName(type)) + 1, rowY, 0);
                  TextMetrics.setColor(focusState == 1 && slotIndex == slot ? 15121270 : DialogManager.textColors[2]);
                  // Type 3 shows the first technology in state 0 whose city id equals targetId, or
                  // an idle text. Both cases end the row with continue.
                  if (type == 3) {
                     // look for a technology being researched in this city
                     String research = "";
                     for (int t = 0; t < BuildingData.getTechIds().length; t++) {
                        byte tech = BuildingData.getTechIds()[t];
                        if (BuildingData.getTechState(tech) == 0 && BuildingData.getTechCityId(tech) == targetId) {
                           research = new StringBuffer().append(I18n.getText(731, "di_\u6b63\u5728\u7814\u7a76", null))
                                 .append(BuildingData.getTechName(tech)).toString();
                           break;
                        }
                     }
                     if (!research.equals("")) {
                        Painter.drawWrappedString(research, textX, rowY + halfHeight, rowWidth - iconW - 10, focusState == 1 && slotIndex == slot ? 15121270 : DialogManager.textColors[2]);
                        continue;
                     }
                     TextMetrics.drawString(I18n.getText(732, "di_\u7a7a\u95f2\u4e2d", null), textX, rowY + halfHeight, 0);
                     continue;
                  }
                  // Types above 3 show the first troop of the recruit list while a recruit queue
                  // exists.
                  if (type > 3) {
                     if (BuildingData.getRecruitQueue(cityIndex, slot) != null) {
                        String troopName = TroopData.getName(BuildingData.getRecruitTroops(cityIndex, slot)[0]);
                        TextMetrics.drawString(I18n.getText(733, "re_\u62db\u52df\u5175\u4e2d",
                              new String[][]{{"\u5175\u79cd\u540d",
                              new StringBuffer().append(troopName).append("").toString()}}), textX, rowY + halfHeight, 0);
                     } else {
                        TextMetrics.drawString(I18n.getText(732, "di_\u7a7a\u95f2\u4e2d", null), textX, rowY + halfHeight, 0);
                     }
                  } else if (type == 0) {
                     // bonusLabels is indexed by type, so only types 0–2 reach it: copper,
                     // population and food.
                     TextMetrics.drawString(new StringBuffer().append(bonusLabels[type]).append(BuildingData.getCopperBonus(type, level)).toString(), textX, rowY + halfHeight, 0);
                  } else if (type == 1) {
                     TextMetrics.drawString(new StringBuffer().append(bonusLabels[type]).append(BuildingData.getPopulationBonus(type, level)).toString(), textX, rowY + halfHeight, 0);
                  } else if (type == 2) {
                     TextMetrics.drawString(new StringBuffer().append(bonusLabels[type]).append(BuildingData.getFoodBonus(type, level)).toString(), textX, rowY + halfHeight, 0);
                  }
               } else if (state == 2) {
                  TextMetrics.setColor(focusState == 1 && slotIndex == slot ? 15204202 : DialogManager.textColors[2]);
                  TextMetrics.drawString(I18n.getText(734, "di_\u5347\u7ea7\u4e2d", null), textX + TextMetrics.stringWidth(BuildingData.getBuildingName(type)), rowY, 0);
                  // totalTime is the next level's upgrade time and is compared with seconds left
                  // (milliseconds / 1000). With 600 total and 150 left, the bar shows 75.
                  int totalTime = BuildingData.getUpgradeTime(type, BuildingData.getSlotLevel(cityIndex, slot) + 1);
                  int secondsLeft = BuildingData.getSlotTimeLeft(cityIndex, slot) / 1000;
                  Painter.drawString(Painter.formatTime((long) secondsLeft), textX, rowY + TextMetrics.getFontHeight(), 0,
                        focusState == 1 && slotIndex == slot ? 15121270 : DialogManager.textColors[2]);
                  Painter.drawProgressBar(textX, rowY + rowHeight - 3 - 10, rowWidth - iconW - 15, (totalTime - secondsLeft) * 100 / totalTime, 1);
               } else if (state == 3) {
                  TextMetrics.setColor(focusState == 1 && slotIndex == slot ? 15204202 : DialogManager.textColors[2]);
                  TextMetrics.drawString(I18n.getText(735, "di_\u62c6\u9664\u4e2d", null), textX + TextMetrics.stringWidth(BuildingData.getBuildingName(type)), rowY, 0);
                  // demolition takes half the build time of the current level
                  int totalTime = BuildingData.getUpgradeTime(type, BuildingData.getSlotLevel(cityIndex, slot)) / 2;
                  int secondsLeft = BuildingData.getSlotTimeLeft(cityIndex, slot) / 1000;
                  Painter.drawString(Painter.formatTime((long) secondsLeft), textX, rowY + TextMetrics.getFontHeight(), 0,
                        focusState == 1 && slotIndex == slot ? 15121270 : DialogManager.textColors[2]);
                  // Demolition shows the remaining share. With 300 total and 60 left, elapsed is
                  // 80, so the bar shows 20.
                  Painter.drawProgressBar(textX, rowY + rowHeight - 3 - 10, rowWidth - iconW - 15, 100 - (totalTime - secondsLeft) * 100 / totalTime, 1);
               }
            }
         }
      }

      // The focus frame is drawn only for an in-range slot. It is 3 px above the row and 6 px
      // taller, so it surrounds the row frame.
      if (focusState == 1 && slotIndex >= 0 && slotIndex < BuildingData.getBuildingTypes()[cityIndex].length) {
         Painter.drawFrame(3, cityBounds[0] + 4, ListWidget.getItemY("buildTabName", slotIndex) + listTop - scrollOffset - 3, cityBounds[2] - 10 + 3,
               (BuildingData.getBuildingTypes()[cityIndex][slotIndex] == -1 ? 30 : lastTick) + 6);
      }

      TextMetrics.setClip(clip[0], clip[1], clip[2], clip[3]);
   }

   /**
    * Same clearing as reset, without changing mode or slot state.
    */
   static void clearWidgets() {
      Widgets.clear();
      ChatModule.reset();
   }
}
