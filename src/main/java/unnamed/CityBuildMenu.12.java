package unnamed;

public final class CityBuildMenu
{

// Returns 0 when the screen is to be left, -1 otherwise.
private static int handleCommand()
{
    // Only mode 0 takes commands; every other activeMode value falls through to -1, so input is
    // ignored until something sets activeMode back to 0.
    if(activeMode == 0)
    {
        if(currentSlot == 0)
        {
            if(employCursor == 0)
            {
                if(currentSlot == 0)
                {
                    if(actionType2 == 0)
                    {
                        // Decrements and floors at 0, so the index never goes negative.
                        if(--employSelectedSub <= 0)
                            employSelectedSub = 0;
                    } else
                    if(actionType2 == 2)
                    {
                        if(employCostTable[employSelected] > Player.getLevel())
                        {
                            Painter.showMessage(I18n.translate(2571, " di_\u541b\u4e3b\u7b49\u7ea7\u4e0d\u8db3", null));
                            return -1;
                        }
                        if(gridNames == null || gridNames[employSelected] == null || employSelectedSub >= gridNames[employSelected].length)
                            return -1;
                        Painter.showConfirm(I18n.translate(2572, "re_\u96c7\u4f63\u82b1\u8d39\u767d\u94f6", new String[][] {
                            {
                                "\u5c06\u9886\u540d", gridNames[employSelected][employSelectedSub][0]
                            }, {
                                "\u6570\u91cf", (new StringBuffer()).append(fiefTimes[employSelected]).append("").toString()
                            }
                        }), 0);
                        // Set after the confirm is shown, so from here on handleCommand ignores
                        // commands until activeMode is 0 again.
                        activeMode = employStateFour;
                    } else
                    if(actionType2 == 1)
                    {
                        employSelectedSub++;
                        if(gridB != null && gridB[employSelected] != null && gridB[employSelected].length > 0)
                        {
                            if(employSelectedSub >= gridB[employSelected].length)
                                employSelectedSub = (byte)(gridB[employSelected].length - 1);
                        } else
                        {
                            employSelectedSub = 0;
                        }
                    }
                } else
                if(currentSlot == 1)
                {
                }
            } else
            if(employCursor == 1)
            {
                // Entry 15 is shown if cached; otherwise it is requested and a waiting message
                // shown, and activeMode stays 0, so the command has to be given again once the
                // entry is there.
                if(GameData.entries != null && GameData.entries[15] != null)
                {
                    activeMode = employStateOne;
                    GameData.showEntry(GameData.entries[15], (short)2659, null, 0);
                } else
                {
                    GameData.requestEntry((byte)15);
                    Painter.showWaiting(I18n.translate(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null));
                }
            } else
            if(employCursor == 2)
            {
                activeMode = employStateTwo;
                initChooseList();
            } else
            {
                if(employCursor == 3)
                    return 0;
                if(employCursor == 4)
                {
                    // The refresh cost is checked against current silver before anything is sent;
                    // the server can still reply errNoSilver.
                    if(sceneCounts[employSelected] > TimerSettings.getSilver())
                    {
                        Painter.showMessage(I18n.translate(876, "di_\u63d0\u793a\u767d\u94f6\u4e0d\u8db3", null));
                        return -1;
                    }
                    activeMode = employStateThree;
                    Painter.showConfirm(I18n.translate(2573, "re_\u63d0\u793a\u82b1\u8d39\u767d\u94f6\u5237\u65b0", new String[][] {
                        {
                            "\u6570\u91cf", (new StringBuffer()).append(sceneCounts[employSelected]).append("").toString()
                        }
                    }), 0);
                }
            }
        } else
        if(currentSlot == 1)
        {
            if(commandSelect == 0)
            {
                if(employTimeCost != null && employTimeCost.length > 0)
                {
                    // hiredCursor stays within 0 to length - 1, and an empty or null hired list
                    // pins it to 0.
                    if(--hiredCursor < 0)
                        hiredCursor = 0;
                } else
                {
                    hiredCursor = 0;
                }
            } else
            if(commandSelect == 1)
            {
                if(employTimeCost != null && employTimeCost.length > 0)
                {
                    if(++hiredCursor >= employTimeCost.length)
                        hiredCursor = (short)(employTimeCost.length - 1);
                } else
                {
                    hiredCursor = 0;
                }
            } else
            if(commandSelect == 2)
            {
                // Dismissal is offered only when at least one hired entry exists.
                if(employTimeCost != null && employTimeCost.length > 0)
                {
                    activeMode = employStateFive;
                    Painter.showConfirm(I18n.translate(2574, "re_\u63d0\u793a\u89e3\u96c7\u96c7\u4f63\u7684\u5c06\u9886", new String[][] {
                        {
                            "\u5c06\u9886\u540d", lordNames[hiredCursor][0]
                        }
                    }), 0);
                }
            } else
            if(commandSelect == 3)
                return 0;
        }
    }
    return -1;
}

private static void initChooseList()
{
    String listName = "ChooseEMLV";
    ListViews.reset("ChooseEMLV");
    short dialogWidth = GameData.dialogWidth;
    short dialogHeight = GameData.dialogHeight;
    int itemHeight = ConfigLoader.fontHeight() + 10;
    int barHeight = Painter.getButtonHeight(8);
    // The list sits 5 px inside the centered dialog on every side, e.g. screen width 240 and
    // dialog width 200 give x = 25 and width 190.
    ListViews.setBounds(listName, new short[] {
        (short)((ScreenUtil.getWidth() - dialogWidth) / 2 + 5), (short)((ScreenUtil.getHeight() - dialogHeight) / 2 + 5), (short)(dialogWidth - 10), (short)(dialogHeight - 10)
    });
    if(employCostTable != null && employCostTable.length > 0)
    {
        // One list row per level entry, each font height + 10 px tall.
        for(int index = 0; index < employCostTable.length; index++)
            ListViews.addItem(listName, itemHeight);

    }
    employListIndex = 0;
    ListViews.select(listName, employListIndex);
    chooseFocus = 0;
    // The confirm button is centered just below the dialog; with scaleX = 5 (screen width 240) it
    // is 50 px wide.
    chooseRect = (new short[] {
        (short)((ScreenUtil.getWidth() - 40 - 2 * scaleX) / 2), (short)((ScreenUtil.getHeight() + dialogHeight) / 2), (short)(40 + 2 * scaleX), (short)barHeight
    });
}

private static void drawChooseList()
{
    Painter.drawTitle(Painter.contentX, Painter.contentY, 9, Painter.contentWidth, "", false);
    Painter.drawFrame(4, Painter.contentX, Painter.contentY + Painter.getButtonHeight(9), Painter.contentWidth, Painter.contentHeight - Painter.getButtonHeight(9));
    String listName = "ChooseEMLV";
    short bounds[] = ListViews.getBounds("ChooseEMLV");
    if(ListViews.getItemCount(listName) > 0 && employCostTable != null && employCostTable.length > 0)
    {
        ListViews.drawScrollBar(listName, bounds[0] + bounds[2], bounds[1], bounds[3]);
        // Each row takes an equal share of the list's bounds[5] value, minus a 3 px gap.
        int rowHeight = bounds[5] / ListViews.getItemCount(listName) - 3;
        short scrollOffset = bounds[4];
        short x = bounds[0];
        short y = bounds[1];
        short width = bounds[2];
        // The current clip is saved and restored at the end, so rows scrolled outside the list
        // bounds are cut off without affecting later drawing.
        int clip[] = ConfigLoader.getClip();
        ConfigLoader.setClip(bounds[0], bounds[1], bounds[2], bounds[3]);
        ConfigLoader.setColor(6280918);
        for(int index = 0; index < employCostTable.length; index++)
        {
            int offset = ListViews.getItemOffset(listName, index);
            boolean selected = ListViews.getSelected(listName) == index && chooseFocus == 0;
            Painter.drawFrame(5, x, (y + offset) - scrollOffset, width, rowHeight);
            String text = I18n.translate(2575, "re_\u63d0\u793a\u96c7\u4f63\u6d88\u8017", new String[][] {
                {
                    "\u7b49\u7ea7", (new StringBuffer()).append(sceneOffsets[index]).append("").toString()
                }, {
                    "\u6570\u91cf", (new StringBuffer()).append(fiefTimes[index]).append("").toString()
                }
            });
            // Entries above the player's level show the required level instead of their cost text.
            if(employLevelTable[index] > Player.getLevel())
                text = I18n.translate(2576, "re_\u63d0\u793a\u96c7\u4f63\u5f00\u653e\u7b49\u7ea7", new String[][] {
                    {
                        "\u7b49\u7ea7", (new StringBuffer()).append(employLevelTable[index]).append("").toString()
                    }
                });
            ConfigLoader.drawString(text, x + (width - ConfigLoader.stringWidth(text)) / 2, ((y + offset) - scrollOffset) + (rowHeight - ConfigLoader.fontHeight()) / 2, 0);
            // The selection frame is drawn 3 px outside the row and only while focus is on the
            // list (chooseFocus 0); focus 1 highlights the button instead.
            if(selected)
                Painter.drawFrame(3, x - 3, (y + offset) - scrollOffset - 3, width + 6, rowHeight + 6);
        }

        ConfigLoader.setClip(clip[0], clip[1], clip[2], clip[3]);
    }
    Painter.drawButton(chooseRect[0], chooseRect[1], 8, chooseRect[2], 2547, chooseFocus == 1);
}

/**
 * Sends message 25170 with an 18-byte body: action byte, slot byte, then two longs. busy is set
 * before sending and cleared only in onHireResult.
 */
private static void requestEmployControl(byte action, byte slot, long firstId, long secondId)
{
    busy = true;
    byte output[] = null;
    String key = "reqEmplyCtrl";
    BinaryStore.createWriter("reqEmplyCtrl");
    BinaryStore.writeByte2(key, action);
    BinaryStore.writeByte2(key, slot);
    BinaryStore.writeLong2(key, firstId);
    BinaryStore.writeLong2(key, secondId);
    output = BinaryStore.toByteArray(key);
    BinaryStore.closeWriter(key);
    NetSender.send((short)25170, output);
    // A waiting message is shown only for action 0, employActionA or employActionB; any other
    // action sends without one.
    if(action == 0)
    {
        Painter.showWaiting(I18n.translate(2577, "di_\u6b63\u5728\u5237\u65b0\u4f63\u5175\u90e8\u961f", null));
        return;
    }
    if(action == employActionA)
    {
        Painter.showWaiting(I18n.translate(2578, "di_\u6b63\u5728\u96c7\u4f63\u4f63\u5175\u90e8\u961f", null));
        return;
    }
    if(action == employActionB)
        Painter.showWaiting(I18n.translate(2579, "di_\u6b63\u5728\u89e3\u96c7\u4f63\u5175\u90e8\u961f", null));
}

/**
 * Sends message 25168 with the 8-byte id as its only field.
 */
static void requestEmployInfo(long id)
{
    busy = true;
    byte output[] = null;
    String key = "reqEmplyInfo";
    BinaryStore.createWriter("reqEmplyInfo");
    BinaryStore.writeLong2(key, id);
    output = BinaryStore.toByteArray(key);
    BinaryStore.closeWriter(key);
    NetSender.send((short)25168, output);
    Painter.showWaiting(I18n.translate(55, "di_\u8054\u7f51\u83b7\u53d6\u4fe1\u606f", null));
}

public static void onHireResult(String context)
{
    Painter.setWaiting(false);
    byte result = BinaryStore.readByte2(context);
    // Negative result codes are errors, each mapped to one message; only 0 carries data, and any
    // other value parses nothing.
    if(result == errOther)
        Painter.showMessage(I18n.translate(314, "di_\u63d0\u793a\u5176\u4ed6\u9519\u8bef", null));
    else
    if(result == errNoSilver)
        Painter.showMessage(I18n.translate(876, "di_\u63d0\u793a\u767d\u94f6\u4e0d\u8db3", null));
    else
    if(result == errNoGold)
        Painter.showMessage(I18n.translate(2098, "di_\u9ec4\u91d1\u4e0d\u8db3", null));
    else
    if(result == errSealed)
        Painter.showMessage(I18n.translate(2580, "di_\u5c01\u5730\u9519\u8bef", null));
    else
    if(result == errNoGarrisonSlot)
        Painter.showMessage(I18n.translate(2581, "di_\u9a7b\u9632\u7a7a\u4f4d\u4e0d\u8db3", null));
    else
    if(result == errNoTroops)
        Painter.showMessage(I18n.translate(2582, "di_\u4f63\u5175\u4e0d\u5b58\u5728", null));
    else
    if(result == errLordLevel)
        Painter.showMessage(I18n.translate(2571, " di_\u541b\u4e3b\u7b49\u7ea7\u4e0d\u8db3", null));
    else
    if(result == errInBattle)
        Painter.showMessage(I18n.translate(2583, "di_\u4f63\u5175\u6218\u6597\u4e2d\u4e0d\u53ef\u89e3\u96c7", null));
    else
    if(result == errorNotOpen)
        Painter.showMessage(I18n.translate(68, "di_\u63d0\u793a\u672a\u5f00\u653e", null));
    else
    if(result == 0)
    {
        // The success reply is read strictly in this order: action type, silver, gold, then per
        // level its fields and teams, then per team its members, then one skipped long, then the
        // hired list. Any change to the reply layout must be mirrored here field for field, or
        // every later read is misaligned.
        byte actionType = BinaryStore.readByte2(context);
        TimerSettings.setSilver(BinaryStore.readLong2(context));
        TimerSettings.setGold(BinaryStore.readLong2(context));
        // Counts arrive as signed bytes, so at most 127 entries; a negative level count makes the
        // array allocations below throw before anything is parsed.
        byte levelCount = BinaryStore.readByte2(context);
        employCostTable = new byte[levelCount];
        sceneOffsets = new int[levelCount];
        employLevelTable = new byte[levelCount];
        fiefTimes = new int[levelCount];
        sceneCounts = new int[levelCount];
        employCostMatrix = new long[levelCount][];
        gridA = new int[levelCount][][];
        gridB = new int[levelCount][][];
        gridNames = new String[levelCount][][];
        gridFlags = new byte[levelCount][][];
        gridShorts = new short[levelCount][][];
        employLastTimeA = new long[levelCount];
        employLastTimeB = new long[levelCount];
        for(byte levelIndex = 0; levelIndex < levelCount; levelIndex++)
        {
            employCostTable[levelIndex] = BinaryStore.readByte2(context);
            sceneOffsets[levelIndex] = BinaryStore.readInt2(context);
            employLevelTable[levelIndex] = BinaryStore.readByte2(context);
            fiefTimes[levelIndex] = BinaryStore.readInt2(context);
            sceneCounts[levelIndex] = BinaryStore.readInt2(context);
            employLastTimeA[levelIndex] = BinaryStore.readLong2(context);
            // Stores the local clock at the moment of parsing, next to the server value read just
            // above, so the two can later be compared for elapsed time.
            employLastTimeB[levelIndex] = ScreenUtil.currentTime();
            byte teamCount = BinaryStore.readByte2(context);
            // A team count of zero leaves this level's team rows null, so every reader of gridA,
            // gridB, gridNames, employCostMatrix and the others must null-check the row.
            if(teamCount != 0)
            {
                employCostMatrix[levelIndex] = new long[teamCount];
                gridA[levelIndex] = new int[teamCount][];
                gridB[levelIndex] = new int[teamCount][];
                gridNames[levelIndex] = new String[teamCount][];
                gridFlags[levelIndex] = new byte[teamCount][];
                gridShorts[levelIndex] = new short[teamCount][];
                for(byte teamIndex = 0; teamIndex < teamCount; teamIndex++)
                {
                    employCostMatrix[levelIndex][teamIndex] = BinaryStore.readLong2(context);
                    byte memberCount = BinaryStore.readByte2(context);
                    // A member count of zero leaves that team's member arrays null in the same
                    // way.
                    if(memberCount != 0)
                    {
                        gridA[levelIndex][teamIndex] = new int[memberCount];
                        gridB[levelIndex][teamIndex] = new int[memberCount];
                        gridNames[levelIndex][teamIndex] = new String[memberCount];
                        gridFlags[levelIndex][teamIndex] = new byte[memberCount];
                        gridShorts[levelIndex][teamIndex] = new short[memberCount];
                        for(byte memberIndex = 0; memberIndex < memberCount; memberIndex++)
                        {
                            gridA[levelIndex][teamIndex][memberIndex] = BinaryStore.readInt2(context);
                            gridB[levelIndex][teamIndex][memberIndex] = BinaryStore.readInt2(context);
                            gridNames[levelIndex][teamIndex][memberIndex] = BinaryStore.readUtf(context);
                            gridFlags[levelIndex][teamIndex][memberIndex] = BinaryStore.readByte2(context);
                            gridShorts[levelIndex][teamIndex][memberIndex] = BinaryStore.readShort2(context);
                        }

                    }
                }

            }
        }

        // This long is read only to move the stream past it; removing the read shifts the
        // hired-list fields.
        BinaryStore.readLong2(context);
        byte hiredCount = BinaryStore.readByte2(context);
        // With no hired entries every hired array is reset to null rather than left from an
        // earlier reply; handleCommand treats a null employTimeCost as an empty list.
        if(hiredCount > 0)
        {
            employTimeCost = new long[hiredCount];
            lordFlags = new byte[hiredCount];
            lordTypes = new int[hiredCount][];
            lordCounts = new int[hiredCount][];
            lordNames = new String[hiredCount][];
            lordLevels = new byte[hiredCount][];
            lordLevelShorts = new short[hiredCount][];
            lordHireTimes = new long[hiredCount];
            lordRefreshTimes = new long[hiredCount];
            for(byte hiredIndex = 0; hiredIndex < hiredCount; hiredIndex++)
            {
                employTimeCost[hiredIndex] = BinaryStore.readLong2(context);
                lordHireTimes[hiredIndex] = BinaryStore.readLong2(context);
                lordRefreshTimes[hiredIndex] = ScreenUtil.currentTime();
                lordFlags[hiredIndex] = BinaryStore.readByte2(context);
                byte hiredMemberCount = BinaryStore.readByte2(context);
                if(hiredMemberCount != 0)
                {
                    lordTypes[hiredIndex] = new int[hiredMemberCount];
                    lordCounts[hiredIndex] = new int[hiredMemberCount];
                    lordNames[hiredIndex] = new String[hiredMemberCount];
                    lordLevels[hiredIndex] = new byte[hiredMemberCount];
                    lordLevelShorts[hiredIndex] = new short[hiredMemberCount];
                    for(byte hiredMemberIndex = 0; hiredMemberIndex < hiredMemberCount; hiredMemberIndex++)
                    {
                        lordTypes[hiredIndex][hiredMemberIndex] = BinaryStore.readInt2(context);
                        lordCounts[hiredIndex][hiredMemberIndex] = BinaryStore.readInt2(context);
                        lordNames[hiredIndex][hiredMemberIndex] = BinaryStore.readUtf(context);
                        lordLevels[hiredIndex][hiredMemberIndex] = BinaryStore.readByte2(context);
                        lordLevelShorts[hiredIndex][hiredMemberIndex] = BinaryStore.readShort2(context);
                    }

                }
            }

        } else
        {
            employTimeCost = null;
            lordFlags = null;
            lordTypes = null;
            lordCounts = null;
            lordNames = null;
            lordLevels = null;
            lordLevelShorts = null;
            lordHireTimes = null;
            lordRefreshTimes = null;
        }
        String resultMsg = "";
        // noneFlag (-1) and unknown action types leave the message empty, and an empty message is
        // not shown.
        if(actionType == noneFlag)
            resultMsg = "";
        else
        if(actionType == employActionA)
            resultMsg = I18n.translate(2584, "di_\u96c7\u4f63\u6210\u529f", null);
        else
        if(actionType == employActionB)
            resultMsg = I18n.translate(2585, "di_\u89e3\u96c7\u6210\u529f", null);
        else
        if(actionType == 0)
            resultMsg = I18n.translate(2553, "di_\u5237\u65b0\u6210\u529f", null);
        // layoutTeamPanel below resets or clamps employSelected, so the selection from before the
        // reply is kept here and put back after a hire or refresh.
        byte oldEmploySelected = employSelected;
        mode = 11;
        listRect = (new short[] {
            (short)(innerRect[0] + 5), (short)(innerRect[1] + ITEM_LIMIT + 5), (short)(innerRect[2] - 10), (short)(innerRect[3] - ITEM_LIMIT - 10)
        });
        MenuLoader.create("EmployLableName");
        MenuLoader.setBounds("EmployLableName", innerRect);
        short labelImages[][] = {
            {
                10665, 10665
            }, {
                10666, 10666
            }
        };
        for(int labelIndex = 0; labelIndex < 2; labelIndex++)
            MenuLoader.addLabel("EmployLableName", labelImages[labelIndex], null);

        // currentSlot starts at -1, so the first reply selects tab 0.
        if(currentSlot == -1)
            currentSlot = 0;
        MenuLoader.setSelected("EmployLableName", currentSlot);
        employCursor = 1;
        activeMode = 0;
        int buttonHeight = Painter.getButtonHeight(8);
        int buttonWidth = 40 + 2 * scaleX;
        employRectA = (new short[] {
            (short)(innerRect[0] + 2), (short)(innerRect[1] + innerRect[3] + 3), (short)buttonWidth, (short)buttonHeight
        });
        closeRect = (new short[] {
            (short)(innerRect[0] + (innerRect[2] - 60 - 2 * scaleX) / 2), (short)(innerRect[1] + innerRect[3] + 3), (short)(80 + 2 * scaleX), (short)buttonHeight
        });
        backRect = (new short[] {
            (short)(innerRect[0] + 2), (short)(innerRect[1] + innerRect[3] + 3), (short)buttonWidth, (short)buttonHeight
        });
        // Vertically centered in the band between the top of panelRect2 and the top of innerRect,
        // aligned 2 px in from innerRect's right edge.
        closeRect2 = (new short[] {
            (short)((innerRect[0] + innerRect[2]) - buttonWidth - 2), (short)(panelRect2[1] + 6 + (innerRect[1] - panelRect2[1] - 3 - buttonHeight) / 2), (short)buttonWidth, (short)buttonHeight
        });
        if(currentSlot == 1)
            initLayout();
        else
            layoutTeamPanel();
        // After a dismissal the view switches to tab 1 and lays it out again, whichever tab layout
        // ran above.
        if(actionType == employActionB)
        {
            currentSlot = 1;
            MenuLoader.setSelected("EmployLableName", currentSlot);
            initLayout();
        } else
        if(actionType == employActionA)
            employSelected = oldEmploySelected;
        else
        if(actionType == 0)
            employSelected = oldEmploySelected;
        if(!resultMsg.equals(""))
            Painter.showMessage(resultMsg);
    }
    // Cleared for every result, error codes included; error replies leave all parsed data as it
    // was.
    busy = false;
}

private static void layoutTeamPanel()
{
    actionType2 = 1;
    int lineHeight = Painter.getButtonHeight(8);
    int buttonWidth = ConfigLoader.stringWidth("XXXXXXXXXX\u7684\u90e8\u961f");
    // The button is at least a third of the list width, so a narrow sample label still gives a
    // usable button.
    if(buttonWidth < listRect[2] / 3)
        buttonWidth = listRect[2] / 3;
    buttonRects = (new short[] {
        (short)(listRect[0] + (listRect[2] - buttonWidth) / 2), (short)((listRect[1] + listRect[3]) - lineHeight - 5), (short)buttonWidth, (short)(lineHeight + 5), (short)((listRect[0] + listRect[2]) - buttonWidth2), 
        (short)((listRect[1] + listRect[3]) - buttonHeight - 5), (short)buttonWidth2, (short)buttonHeight
    });
    int actionWidth = Fonts.imageWidth(10667, 0);
    int actionHeight = Fonts.imageHeight(10667, 0);
    // Centers the image in the gap left of the button, and the fifth value repeats that spacing
    // right of it; e.g. list x 0 width 300, button 100 at x 100, image 40 give x 30 and 230.
    int actionX = listRect[0] + (buttonRects[0] - listRect[0] - actionWidth) / 2;
    int actionY = listRect[1] + (listRect[3] - actionHeight) / 2;
    actionRect2 = (new short[] {
        (short)actionX, (short)actionY, (short)actionWidth, (short)actionHeight, (short)(buttonRects[0] + buttonRects[2] + 
        (buttonRects[0] - listRect[0] - actionWidth) / 2)
    });
    if(employSelected == -1)
        employSelected = 0;
    else
    if(employCostTable != null && employCostTable.length > 0)
    {
        if(employSelected >= employCostTable.length - 1)
            employSelected = (byte)(employCostTable.length - 1);
    } else
    {
        employSelected = 0;
    }
    employSelectedSub = 0;
    int labelHeight = 48;
    int brushHeight = 0;
    // The label height comes from the first member's image when the data has one, else 48 px.
    if(gridA != null && gridA[0] != null && gridA[0][0] != null)
    {
        labelHeight = Fonts.imageHeight(gridA[0][0][0], 0);
    }
    brushHeight = listRect[3] - labelHeight - ConfigLoader.fontHeight() - 10;
    // When less than five text lines fit below the label, the message area becomes a scroll region
    // whose content is five lines plus 18 px tall.
    if(brushHeight < 5 * ConfigLoader.fontHeight())
    {
        drawTeamMsgFlag = true;
        // Unregistered first so that laying out again does not leave an earlier region registered.
        ProgressBarRegistry.unregister("DrawTeamMsg");
        short drawX = buttonRects[0];
        short drawY = (short)(listRect[1] + labelHeight + ConfigLoader.fontHeight() + 10);
        short drawWidth = buttonRects[2];
        short drawHeight = (short)brushHeight;
        short rect[] = {
            drawX, drawY, drawWidth, drawHeight
        };
        ProgressBarRegistry.register("DrawTeamMsg", rect);
        ProgressBarRegistry.setBounds("DrawTeamMsg", rect[2], 5 * ConfigLoader.fontHeight() + 18);
    } else
    {
        drawTeamMsgFlag = false;
    }
}

public static int mode;
private static int scaleX;
static int panelWidth;
private static int buttonHeight;
private static int buttonWidth2;
static short panelRect2[];
static short innerRect[];
private static int cachedLevels[];
private static int cachedCounts[];
private static int cachedCosts[];
private static String inputName;
static final int ITEM_LIMIT;
private static int currentSlot;
private static short listRect[];
private static short employRectA[];
private static short closeRect[];
private static short closeRect2[];
static int activeMode;
static int employStateOne;
private static int employStateTwo;
private static int employStateThree;
private static int employStateFour;
private static int employStateFive;
private static int employCursor;
private static int employListIndex;
private static byte chooseFocus;
private static short chooseRect[];
private static byte noneFlag;
private static byte employActionA;
private static byte employActionB;
private static boolean busy;
private static byte errOther;
private static byte errNoSilver;
private static byte errNoGold;
private static byte errSealed;
private static byte errNoGarrisonSlot;
private static byte errNoTroops;
private static byte errLordLevel;
private static byte errInBattle;
private static byte errorNotOpen;
private static int actionType2;
private static short buttonRects[];
private static short actionRect2[];
private static byte employCostTable[];
private static int sceneOffsets[];
private static byte employLevelTable[];
private static int fiefTimes[];
private static int sceneCounts[];
private static long employCostMatrix[][];
private static int gridA[][][];
private static int gridB[][][];
private static String gridNames[][][];
private static byte gridFlags[][][];
private static short gridShorts[][][];
private static long employLastTimeA[];
private static long employLastTimeB[];
private static byte employSelected = -1;
private static byte employSelectedSub;
private static boolean drawTeamMsgFlag;
private static long employTimeCost[];
private static byte lordFlags[];
private static int lordTypes[][];
private static int lordCounts[][];
private static String lordNames[][];
private static byte lordLevels[][];
private static short lordLevelShorts[][];
private static long lordHireTimes[];
private static long lordRefreshTimes[];
private static short backRect[];
private static short commandSelect;
private static short hiredCursor;
private static int employGrid[][];
static 
{
    // scaleX grows 5 px per 240 px of screen width, e.g. 480 gives 10; buttonWidth2 is then 60 + 2
    // * scaleX.
    scaleX = (5 * CityBuildMenu.screenWidth) / 240;
    panelWidth = 0;
    buttonHeight = Painter.getButtonHeight(8);
    buttonWidth2 = 60 + 2 * scaleX;
    inputName = "";
    ITEM_LIMIT = Fonts.imageHeight(1876, 0);
    currentSlot = -1;
    employStateOne = 1;
    employStateTwo = 2;
    employStateThree = 3;
    employStateFour = 4;
    employStateFive = 5;
    noneFlag = -1;
    employActionA = 1;
    employActionB = 2;
    busy = false;
    // Error codes run -1 to -8 and -10; onHireResult treats 0 as success.
    errOther = -1;
    errNoSilver = -2;
    errNoGold = -3;
    errSealed = -4;
    errNoGarrisonSlot = -5;
    errNoTroops = -6;
    errLordLevel = -7;
    errInBattle = -8;
    errorNotOpen = -10;
}
}
