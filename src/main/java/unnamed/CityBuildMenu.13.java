package unnamed;

/**
 * Every field is static, so only one city menu state exists at a time, and each draw and update
 * method reads it directly.
 */
public final class CityBuildMenu {

    public static int mode;

    /**
     * Screen size is read once at class load. Later size changes are not reflected in any layout
     * value derived from it.
     */
    private static int screenWidth = Display.width();
    private static int screenHeight = Display.height();
    /**
     * Multiplying before dividing keeps precision. A 480-pixel screen gives scaleX 10, so
     * buttonWidth is 60 and buttonWidth2 is 80.
     */
    private static int scaleX = 5 * screenWidth / 240;
    static int panelWidth = 0;
    private static int buttonWidth = 40 + 2 * scaleX;
    private static int buttonWidth2 = 60 + 2 * scaleX;
    static long targetId = -1;
    static int cityIndex;

    static short[] innerRect;

    static short[] cityBounds;

    private static int lastDrawState = -1;

    private static String inputName = "";

    private static int clickState = 0;

    private static short nameButtonsA[][][];

    private static short nameButtonsB[][][];

    private static short[][] cityGrid;

    private static int fiefCount;

    static short[] iconIds = { 1, 2, 3, 4, 5, 6, 8 };

    private static byte hudFlag = 0;

    private static short listRect[];
    private static short employRectA[];

    private static short closeRect[];
    private static short closeRect2[];

    static int activeMode = 0;
    private static int employCursor;
    private static boolean busy = false;
    private static int actionType2;
    private static short buttonRects[];
    private static short actionRect2[];

    private static int fiefTimes[];
    private static int gridA[][][];
    private static int gridB[][][];
    private static String gridNames[][][];
    private static byte gridFlags[][][];
    private static short gridShorts[][][];
    private static long employLastTimeA[];
    private static long employLastTimeB[];
    private static byte employSelected = -1;
    private static byte employSelectedSub = 0;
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
    private static short employTabCursorB;

    private static int actionCode;
    private static byte byteA;
    private static long callTime;
    private static String cityName;
    private static long longB;
    private static long longC;
    private static byte byteB;
    private static int intB;
    private static String selectedWoundButton;
    private static byte[] byteArrayB;
    private static int injuredUnit;
    private static int intD;
    private static byte byteC;
    private static byte byteD;
    private static int healCount;
    private static int intF;
    static long[] fiefTimeStamps;
    static long[] fiefStamps;
    static int pendingAction = 0;
    static int activeTab = 0;
    private static int[][] costTable;
    public static long[] cachedList;
    public static long[] fiefEndTimes;

    /**
     * Draws the team detail panel of the selected fief.
     */
    private static void drawExpelPanel() {
        short baseY = listRect[1];
        Ui.drawFrame(5,
            buttonRects[0],
            baseY,
            buttonRects[2],
            listRect[3]);

        Gfx.setColor(11382189);
        Ui.drawFrame(6,
            buttonRects[0],
            baseY,
            buttonRects[2],
            Gfx.fontHeight() + 10);

        String title = null;
        // Draw title centered
        if (gridNames[employSelected] != null
                && employSelectedSub < gridNames[employSelected].length) {
            title = Texts.get(2586, "di_的部队", null);
            title = gridNames[employSelected][employSelectedSub][0] + title;
            Gfx.drawString(title,
                buttonRects[0] + (buttonRects[2] - Gfx.stringWidth(title)) / 2,
                baseY + 5,
                0);

            int folder = gridA[employSelected][employSelectedSub][0];
            int cardW = Sprites.width(folder, 0);
            int cardH = Sprites.height(folder, 0);

            if (drawTeamMsgFlag) {
                Sprites.draw(folder,
                    buttonRects[0] + (buttonRects[2] - cardW) / 2,
                    baseY + Gfx.fontHeight() + 10 + 5,
                    0);

                short clipRect[] = Layouts.rect("DrawTeamMsg");
                // The clip is saved before it is narrowed to the DrawTeamMsg rect and restored
                // after the text. Without this, the arrows and buttons drawn later would be cut to
                // that rect.
                int clipBackup[] = Gfx.getClip();
                Gfx.setClip(clipRect[0],
                    clipRect[1],
                    clipRect[2],
                    clipRect[3]);

                // Draw level, and attribute lines
                int lineY = (clipRect[1] - clipRect[5]);
                title = Texts.get(1586, "di_级", null);
                title = gridB[employSelected][employSelectedSub][0] + title;
                Gfx.drawString(title,
                    buttonRects[0] + (buttonRects[2] - Gfx.stringWidth(title)) / 2,
                    lineY,
                    0);
                lineY += 3 + Gfx.fontHeight();
                // The loop bound is the length of gridNames, but it indexes gridFlags and
                // gridShorts. Those parallel arrays must hold at least as many entries per team.
                for (int i = 0; i < gridNames[employSelected][employSelectedSub].length; i++) {
                    title = Attributes.name(gridFlags[employSelected][employSelectedSub][i]);
                    title += " : ";
                    title += gridShorts[employSelected][employSelectedSub][i];
                    Gfx.drawString(title,
                        buttonRects[0] + (buttonRects[2] - Gfx.stringWidth(title)) / 2,
                        lineY,
                        0);
                    lineY += 3 + Gfx.fontHeight();
                }

                Gfx.setClip(clipBackup[0],
                    clipBackup[1],
                    clipBackup[2],
                    clipBackup[3]);
            } else {
                // Remaining vertical space: divide into 7 portions
                int h = (listRect[3]
                        - cardH
                        - (Gfx.fontHeight() + 10)
                        - 5 * Gfx.fontHeight());
                int portion = h / 7;
                int nameY = baseY + Gfx.fontHeight() + 10 + portion;
                // Card image centered
                Sprites.draw(folder,
                    buttonRects[0] + (buttonRects[2] - cardW) / 2,
                    nameY,
                    0);

                // Draw attribute lines
                int lineY = (nameY + portion + cardH);
                for (int i = 0; i < gridNames[employSelected][employSelectedSub].length; i++) {
                    title = Attributes.name(gridFlags[employSelected][employSelectedSub][i]);
                    title += " : ";
                    title += gridShorts[employSelected][employSelectedSub][i];
                    Gfx.drawString(title,
                        buttonRects[0] + (buttonRects[2] - Gfx.stringWidth(title)) / 2,
                        lineY,
                        0);
                    lineY += portion + Gfx.fontHeight();
                }
            }
        }

        // Left arrow button
        int leftFolder = employCursor == 0 && actionType2 == 0 ? 10668 : 10667;
        int leftYOffset = (Sprites.height(10667, 0)
                - Sprites.height(leftFolder, 0))
                / 2;
        Sprites.draw(leftFolder,
            actionRect2[0],
            actionRect2[1] + leftYOffset,
            0);

        // Right arrow button
        int rightFolder = employCursor == 0 && actionType2 == 1 ? 10668 : 10667;
        int rightYOffset = (Sprites.height(10667, 0)
                - Sprites.height(rightFolder, 0))
                / 2;
        // The right arrow reuses the left arrow's sprites and differs only in the last draw
        // argument.
        Sprites.draw(rightFolder,
            actionRect2[4],
            actionRect2[1] + rightYOffset,
            2);

        // Middle button
        Ui.drawButton(buttonRects[4],
            buttonRects[5],
            8,
            buttonRects[6],
            10661,
            employCursor == 0 && actionType2 == 2);

        Ui.drawButton(closeRect2[0],
            closeRect2[1],
            8,
            closeRect2[2],
            2574,
            employCursor == 4);
        // Countdown
        if (employLastTimeA != null
                && employSelected < employLastTimeA.length) {
            // Remaining time in ms is start plus duration minus now. For example,
            // 10000+60000-40000 gives 30000 ms, which shows as 30 s. It goes negative once the
            // period has passed.
            long count = employLastTimeA[employSelected]
                    + employLastTimeB[employSelected]
                    - Display.now();
            String time = Ui.formatTime(count / 1000L);
            Ui.drawText(time,
                closeRect2[0]
                        + closeRect2[2]
                        - Gfx.stringWidth(time)
                        - 10,
                closeRect2[1] + closeRect2[3],
                0,
                0xFFFFFF);
        }
        Ui.drawButton(employRectA[0],
            employRectA[1],
            8,
            employRectA[2],
            2659,
            employCursor == 1);
        Ui.drawButton(closeRect[0],
            closeRect[1],
            8,
            closeRect[2],
            10662,
            employCursor == 2);

        // The coin icon is centred on a band of one font height above the bottom edge of the list
        // box.
        Sprites.draw(2005,
            listRect[0] + 5,
            listRect[1]
                    + listRect[3]
                    - (Gfx.fontHeight() + Sprites.height(2005, 0)) / 2,
            0);

        // Draw value at bottom of the list box; red when the fief's cost is not covered
        title = GoldStats.points() + "";
        int sx = listRect[0] + 10 + Sprites.width(2005, 0);
        int sy = listRect[1]
                + listRect[3]
                - Gfx.fontHeight();
        int anchor = 0;
        int color;

        if (fiefTimes != null
                && employSelected < fiefTimes.length
                && fiefTimes[employSelected] > GoldStats.points())
            color = 0xFF0000;
        else
            color = 0x7EF8C3;

        Ui.drawText(title, sx, sy, anchor, color);
    }

    private static void initLayout() {
        // Compute button width: text width, min 1/3 of list width
        int a;
        // The width of a ten-character placeholder plus the suffix is used as the widest expected
        // title. It is never narrower than a third of the list.
        int mw = Gfx.stringWidth("XXXXXXXXXX的部队");
        if (mw < listRect[2] / 3) {
            mw = listRect[2] / 3;
        }
        a = Ui.rowHeight(8);

        // Both rects are built only on the first call. Later changes to listRect do not move the
        // buttons or the arrows.
        if (buttonRects == null) {
            buttonRects = new short[4];
            buttonRects[0] = (short) (listRect[0]
                    + (listRect[2] - mw) / 2);
            buttonRects[1] = (short) (listRect[1]
                    + listRect[3]
                    - a
                    - 10);
            buttonRects[2] = (short) mw;
            buttonRects[3] = (short) a;
        }

        // Left arrow button
        if (actionRect2 == null) {
            int lw = Sprites.width(10667, 0);
            int lh = Sprites.height(10667, 0);
            // This gap centres the arrow between the list's left edge and the centred button
            // column. The same gap is reused on the right side. Example: list x=0, width 240,
            // mw=80 gives button x=80. With lw=20 the gap is 30, so the left arrow sits at 30 and
            // the right arrow at 80+80+30=190.
            int listCenterMargin = (buttonRects[0] - listRect[0] - lw) / 2;
            actionRect2 = new short[5];
            actionRect2[0] = (short) (listRect[0] + listCenterMargin);
            actionRect2[1] = (short) (listRect[1] + (listRect[3] - lh) / 2);
            actionRect2[2] = (short) lw;
            actionRect2[3] = (short) lh;
            // Right arrow button x
            actionRect2[4] = (short) (buttonRects[0]
                    + buttonRects[2]
                    + listCenterMargin);
        }

        // Each layout pass starts with the back button selected and the first lord shown.
        commandSelect = 2;
        employTabCursorB = 0;
    }

    private static int updateClickState() {
        // Only the first region hit is handled, and the touch is consumed so other handlers do not
        // see it again.
        if (Touch.hit(1,
                actionRect2[0],
                actionRect2[1],
                actionRect2[2],
                actionRect2[3])) {
            // Left arrow
            commandSelect = 0;
            Ui.playClick();
            Touch.consume();
        } else if (Touch.hit(1,
                actionRect2[4],
                actionRect2[1],
                actionRect2[2],
                actionRect2[3])) {
            // Right arrow
            commandSelect = 1;
            Ui.playClick();
            Touch.consume();
        } else if (Touch.hit(1,
                backRect[0],
                backRect[1],
                backRect[2],
                backRect[3])) {
            // Back button
            commandSelect = 2;
            Ui.playClick();
            Touch.consume();
        }

        // Check countdown expiry, auto refresh
        if (employTimeCost != null
                && employTimeCost.length > 0) {
            // Walks the entries from last to first and stops at the first one more than 1000 ms
            // past hire time plus refresh time, so at most one info request goes out per call. The
            // single & evaluates both sides, and busy suppresses the request while one is in
            // progress. lordRefreshTimes and lordHireTimes must be at least as long as
            // employTimeCost.
            for (int i = employTimeCost.length - 1; i >= 0; i--) {
                if (Display.now()
                        - lordRefreshTimes[i]
                        - lordHireTimes[i] > 1000
                    & !busy) {
                    requestInfo(targetId);
                    break;
                }
            }
        }

        // Always returns -1. Touches only change commandSelect.
        return -1;
    }

    private static void drawTeamDetail() {
        short baseY = listRect[1];
        Ui.drawFrame(5,
            buttonRects[0],
            baseY,
            buttonRects[2],
            listRect[3]);

        Ui.drawFrame(6,
            buttonRects[0],
            baseY,
            buttonRects[2],
            Gfx.fontHeight() + 10);

        Sprites.draw(2005,
            innerRect[0] + 10,
            listRect[1]
                    + listRect[3]
                    - (Gfx.fontHeight() + Sprites.height(2005, 0)) / 2,
            0);
        String num = GoldStats.points() + "";
        int numX = innerRect[0] + 10 + 5 + Sprites.width(2005, 0);
        int numY = listRect[1]
                + listRect[3]
                - Gfx.fontHeight();
        int numAnchor = 0;
        int numColor = 0x7EF8C3;
        Ui.drawText(num, numX, numY, numAnchor, numColor);

        if (employTimeCost != null
                && employTimeCost.length > 0) {
            Gfx.setColor(11382189);

            // Draw title
            String title = Texts.get(2586, "di_的部队", null);
            title = lordNames[employTabCursorB][0] + title;
            Gfx.drawString(title,
                buttonRects[0] + (buttonRects[2] - Gfx.stringWidth(title)) / 2,
                baseY + 5,
                0);
            int folder = lordTypes[employTabCursorB][0];
            int cardW = Sprites.width(folder, 0);
            int cardH = Sprites.height(folder, 0);
            // Card image centered
            int h = (listRect[3]
                    - cardH
                    - buttonRects[3]
                    - (Gfx.fontHeight() + 10)
                    - 5 * Gfx.fontHeight());
            int portion = h / 7;
            int myImgY = baseY + Gfx.fontHeight() + 10 + portion;
            Sprites.draw(folder,
                buttonRects[0] + (buttonRects[2] - cardW) / 2,
                myImgY,
                0);

            int myBat1Y = (myImgY + portion + cardH);

            String greyinfo = lordCounts[employTabCursorB][0] + Texts.get(1586, "di_级", null);
            // Draw attribute lines
            int lineY = myBat1Y;
            for (int i = 0; i < lordTypes[employTabCursorB].length; i++) {
                String basec = Attributes.name(lordLevels[employTabCursorB][i]);
                basec += " : ";
                basec += lordLevelShorts[employTabCursorB][i];
                Gfx.drawString(basec,
                    buttonRects[0] + (buttonRects[2] - Gfx.stringWidth(basec)) / 2,
                    lineY,
                    0);
                lineY += portion + Gfx.fontHeight();
            }

            Ui.drawFrame(5,
                buttonRects[0],
                buttonRects[1],
                buttonRects[2],
                buttonRects[3]);
            // Draw remaining time
            String time = Ui.formatTime((lordHireTimes[employTabCursorB]
                    + lordRefreshTimes[employTabCursorB]
                    - Display.now())
                    / 1000);
            Ui.drawText(time,
                buttonRects[0] + (buttonRects[2] - Gfx.stringWidth(time)) / 2,
                buttonRects[1] + (buttonRects[3] - Gfx.fontHeight()) / 2,
                0,
                0x7EF8C3);

            // State marker in the top right corner
            if (lordFlags[employTabCursorB] == 0) {
                Sprites.draw(10652,
                    buttonRects[0] + buttonRects[2] - Sprites.width(10652, 0),
                    listRect[1] + Gfx.fontHeight(),
                    0);
            } else if (lordFlags[employTabCursorB] == 1) {
                Sprites.draw(10651,
                    buttonRects[0] + buttonRects[2] - Sprites.width(10651, 0),
                    listRect[1] + Gfx.fontHeight(),
                    0);
            }
        }

        // Draw two arrow buttons
        int leftFolder = commandSelect == 0 ? 10668 : 10667;
        int leftYOffset = (Sprites.height(10667, 0)
                - Sprites.height(leftFolder, 0))
                / 2;
        Sprites.draw(leftFolder,
            actionRect2[0],
            actionRect2[1] + leftYOffset,
            0);
        int rightFolder = commandSelect == 1 ? 10668 : 10667;
        int rightYOffset = (Sprites.height(10667, 0)
                - Sprites.height(rightFolder, 0))
                / 2;
        Sprites.draw(rightFolder,
            actionRect2[4],
            actionRect2[1] + rightYOffset,
            2);

        // Back button
        Ui.drawButton(backRect[0],
            backRect[1],
            8,
            backRect[2],
            10663,
            commandSelect == 2);
    }

    /**
     * Each actionCode has its own handler: 0 troop view, 4 target list, 6 confirm dialog, 8 player
     * info, 10 action popup, 12 destination list. Most branches return 0 or -1, and state 8 passes
     * through FiefService.update().
     */
    static int updateMenuState() {
        if (actionCode == 0) {
            int result = Troops.update();
            // Results 0 and -100 are handled identically.
            if (result == 0 || result == -100) {
                if (Clock.state() == 10) {
                    Screen.fullRepaint = true;
                    handleInput();
                } else {
                    setTab(6);
                }
                return 0;
            }
        } else if (actionCode == 4) { // target list
            int listResult = handleListInput();
            if (listResult == 1) {
                // An end time of -1 keeps the entry from opening the popup, and the menu stays on
                // the list.
                if (fiefEndTimes[pendingAction] == -1L) {
                    return -1;
                }
                // The state is switched before the popup is built, so the next frame handles the
                // popup's choices.
                actionCode = 10;
                openExpelMenu(cachedList[pendingAction],
                    fiefEndTimes[pendingAction],
                    1);
            } else if (listResult == 0) {
                return 0;
            }
        } else if (actionCode == 6) { // confirm dialog
            int result = Ui.dialogResult();
            if (result == 0) {
                String msg = byteA == 0 ? Texts.get(2149, "di_驱逐", null) : Texts.get(2214, "di_派遣", null);
                Ui.showWaiting(msg);
                if (byteA == 0) {
                    // Send expel command to server
                    if (Troops.linkMode == 0) {
                        long fiefId = targetId;
                        long generalId = longB;
                        String msgName = "fiefForceExpel";
                        Packets.begin(msgName);
                        Packets.putLong(msgName, fiefId);
                        Packets.putLong(msgName, generalId);
                        // The payload bytes are taken before Packets.end closes the message.
                        byte payload[] = Packets.bytes(msgName);
                        Packets.end(msgName);
                        Net.send((short) 4655, payload);
                    }
                    // Local mode
                    else if (Troops.linkMode == 1) {
                        Session.expelGeneral(Session.current, null, longB);
                    }
                } else if (byteA == 1) {
                    // byteA 1 is the send path and goes to callTime. Any other value besides 0
                    // recalls the general and sets returnState to 6.
                    Troops.orderTo(8,
                        new long[] { longB },
                        callTime,
                        (byte) 0,
                        (byte) 0,
                        (byte) 0,
                        -1L);
                } else {
                    Troops.order(0,
                        new long[] { longB });
                    Troops.returnState = 6;
                }
                return 0;
            } else if (result == 1) {
                return 0;
            } else {
                return -1;
            }
        } else if (actionCode == 8) {
            return FiefService.update();
        } else if (actionCode == 10) {
            // Action selection popup
            String choice = PrefStore.choice("expel");
            if (choice.equals("expel")) {
                actionCode = 6;
                showExpelConfirm(0);
            } else if (choice.equals("call")) {
                actionCode = 6;
                showExpelConfirm(2);
            } else if (choice.equals("send")) {
                setupListMode(0, 0);
                activeTab = 0;
                actionCode = 12;
            } else if (choice.equals("check")) {
                // Checking oneself jumps straight to clock state 42. Checking another player loads
                // that player's data and waits in state 8.
                if (PlayerInfo.id() == longC) {
                    DialogHelper.close();
                    Clock.setState(42);
                } else {
                    FiefService.load(longC, null);
                    Ui.showWaiting(Texts.get(158, "di_提示玩家信息", null));
                    actionCode = 8;
                    FiefService.show(0);
                }
            } else if (choice.equals("expel_return")) {
                // byteB is the type given to openExpelMenu. Only a popup opened from the target
                // list (type 1) returns to that list, and type 0 leaves the menu.
                if (byteB == 0) {
                    return 0;
                }
                actionCode = 4;
            } else if (choice.equals(PrefStore.backKey)) {
            }
            return -1;
        } else if (actionCode == 12) {
            // Destination selection
            int listResult = handleListInput();
            if (listResult == 0) {
                return 0;
            } else if (listResult == 1) {
                // The chosen destination stamp is kept in callTime, which becomes the target of
                // the send order in state 6.
                callTime = fiefStamps[pendingAction];
                String cityName = BuildingData.nameOf(BuildingData.indexOf(
                    callTime));
                // The local variable shadows the static field, so the class name is needed to
                // store it for the confirm text.
                CityBuildMenu.cityName = cityName;
                showExpelConfirm(1);
                actionCode = 6;
            }
        }
        return -1;
    }

    static void renderMenu() {
        if (actionCode == 0) {
            Troops.draw();
        } else if (actionCode == 4) {
            drawItemList();
        } else if (actionCode == 6) {
            Ui.drawDialog();
        } else if (actionCode == 8) {
            FiefService.draw();
        } else if (actionCode == 10) {
            // The list stays visible under the popup only when the popup was opened from it.
            if (byteB != 0) {
                drawItemList();
            }
            // The frame is padded 10 pixels left and right and 5 pixels top and bottom around the
            // button bar.
            Ui.drawFrame(4,
                ButtonBar.bounds("expel")[0] - 10,
                ButtonBar.bounds("expel")[1] - 5,
                ButtonBar.bounds("expel")[2] + 20,
                ButtonBar.bounds("expel")[3] + 10);
            ButtonBar.draw("expel", true);
        } else if (actionCode == 12) {
            drawItemList();
        }
    }

    /**
     * Type 0 is expel and 1 is send, and both fill the template with the verb and the destination
     * name. Type 2 uses a fixed recall text.
     */
    private static void showExpelConfirm(int type) {
        byteA = (byte) type;
        if (byteA == 2) {
            Ui.showConfirm(Texts.get(832, "di_提示召回将领", null),
                0);
        } else {
            String verb = null;
            if (byteA == 0) {
                verb = Texts.get(2149, "di_驱逐", null);
            } else {
                verb = Texts.get(2214, "di_派遣", null);
            }
            String args[][] = { { "类型", verb },
                    { "目标封地名",
                            cityName + "" } };
            Ui.showConfirm(Texts.get(833, "re_提示是否操作",
                args),
                0);
        }
    }

    private static void openExpelMenu(long generalId,
            long target,
            int type) {
        longB = generalId;
        byteB = (byte) type;
        longC = target;
        hudFlag = 3;

        boolean hasArmy = false;
        // The general counts as having an army when its id appears in GeneralCache.ids(0). This
        // decides between call and expel, or whether send is offered.
        for (int i = 0; i < GeneralCache.ids(0).length; i++) {
            if (GeneralCache.ids(0)[i] == longB) {
                hasArmy = true;
                break;
            }
        }

        // Popup size: three rows, fixed button width
        int elements = 3;
        // Three rows is the most ever added: at most one action, plus check and return. For
        // example, scaleX 10 gives a popup 70 pixels wide.
        int height = elements * (Ui.rowHeight(7) + 5);
        int findAtntype = scaleX;
        int a = 50 + 2 * findAtntype;
        ButtonBar.reset("expel", true);
        Widgets.define("expel",
            7,
            2934,
            2934,
            "",
            a);
        Widgets.define("send",
            7,
            3230,
            3230,
            "",
            a);
        Widgets.define("call",
            7,
            2961,
            2961,
            "",
            a);
        Widgets.define("check",
            7,
            2933,
            2933,
            "",
            a);
        Widgets.define("expel_return",
            7,
            2938,
            2938,
            "",
            a);
        int result = ButtonBar.layout("expel",
            (screenWidth - a) / 2,
            (screenHeight - height) / 2,
            a,
            height);
        // Buttons are added only when the layout succeeds. Otherwise the popup stays empty.
        if (result == 0) {
            if (Troops.linkMode == 0) {
                String collagId = hasArmy ? "call" : "expel";
                ButtonBar.add("expel", collagId);
            } else if (Troops.linkMode == 1) {
                if (hasArmy) {
                    ButtonBar.add("expel", "send");
                }
            }
            ButtonBar.add("expel", "check");
            ButtonBar.add("expel", "expel_return");
        }
    }

    private static void initWoundList() {
        // The old list is disposed first, so the id can be created again on every call.
        ListWidget.dispose("woundlist");
        short rect[] = new short[4];
        rect[0] = cityBounds[0];
        rect[1] = cityBounds[1];
        rect[2] = (short) (cityBounds[2] - 5);
        rect[3] = cityBounds[3];
        // The wounded data is looked up through targetId, while refreshWoundList uses cityIndex.
        // Both must refer to the same building.
        byteArrayB = BuildingData.wounded(BuildingData
                .indexOf(targetId));
        if (ListWidget.create("woundlist", rect) == 0
                && byteArrayB != null) {
            for (int i = 0; i < byteArrayB.length; i++) {
                ListWidget.addRow("woundlist",
                        55);
            }
        }
        String tag = "woundlist";
        String wids[] = { "woundlist_healall", "woundlist_dismissall", "woundlist_illu" };
        ButtonBar.reset(tag, true);
        Widgets.define(wids[0],
                8,
                2598,
                2598,
                "",
                buttonWidth2);
        Widgets.define(wids[1],
                8,
                2597,
                2597,
                "",
                buttonWidth2);

        int result = ButtonBar.prepare(tag);
        if (result == 0) {
            // The gap places the second button after the first. Example: width 240 with scaleX 5
            // gives (240-10-140-50)/2=20, so the second button starts at x+70+20.
            int a = (innerRect[2]
                    - 10
                    - 2 * buttonWidth2
                    - buttonWidth) / 2;
            int x = innerRect[0] + 5;

            int y = innerRect[1] + innerRect[3] + 3;
            ButtonBar.place(tag, wids[0], x, y);
            ButtonBar.place(tag,
                    wids[1],
                    x + buttonWidth2 + a,
                    y);
        }

        // Resetting intB makes the next popup update rebuild its buttons.
        intB = 0;
    }

    private static void refreshWoundList() {
        byteArrayB = BuildingData.wounded(cityIndex);
        // Only a change in row count rebuilds the rows. Rows hold nothing but a 55-pixel height,
        // so new contents with the same count need no rebuild. BuildingData.wounded must not
        // return null here, unlike in initWoundList.
        if (byteArrayB.length == ListWidget.size("woundlist")) {
            return;
        }

        int selectedId = ListWidget.selected("woundlist");
        short scrollOffset = ListWidget.state("woundlist")[4];
        ListWidget.clear("woundlist");
        for (int i = 0; i < byteArrayB.length; i++) {
            ListWidget.addRow("woundlist",
                    55);
        }
        if (selectedId < 0) {
            ListWidget.select("woundlist", selectedId);
        } else {
            // If the list shrank past the old selection, the selection clamps to the new last row
            // and the scroll offset is left as the list sets it. An empty list clamps to -1.
            if (selectedId >= ListWidget.size("woundlist")) {
                selectedId = ListWidget.size("woundlist") - 1;
                ListWidget.select("woundlist", selectedId);
            } else {
                ListWidget.select("woundlist", selectedId);
                // The scroll offset is restored only when the old selection still exists, so the
                // view does not jump after the rebuild.
                ListWidget.state("woundlist")[4] = scrollOffset;
            }
        }
    }

    private static void updateWoundPopup() {
        if (intB == 0) {
            Screen.fullRepaint = true;
            intD = 6;
            ButtonBar.reset("woundpop", true);
            Widgets.define("woundpop_healall",
                    8,
                    2598,
                    2598,
                    "治疗全部",
                    60 + 2 * scaleX);
            Widgets.define("woundpop_heal",
                    8,
                    2599,
                    2599,
                    "治疗",
                    40 + 2 * scaleX);
            Widgets.define("woundpop_dismiss",
                    8,
                    2596,
                    2596,
                    "遣散",
                    40 + 2 * scaleX);
            Widgets.define("woundpop_return",
                    8,
                    2547,
                    2547,
                    "返回",
                    40 + 2 * scaleX);
            Widgets.define("woundpop_illu",
                    8,
                    2776,
                    2776,
                    "伤兵说明",
                    60 + 2 * scaleX);
            int elements = 5;
            int height = elements * (Ui.rowHeight(7) + 3);
            int width = 60 + 2 * scaleX;
            int result = ButtonBar.layout("woundpop",
                    (screenWidth - width) / 2,
                    (screenHeight - height) / 2,
                    width,
                    height);
            if (result == 0) {
                ButtonBar.add("woundpop",
                        "woundpop_healall");
                ButtonBar.add("woundpop",
                        "woundpop_heal");
                ButtonBar.add("woundpop",
                        "woundpop_dismiss");
                ButtonBar.add("woundpop",
                        "woundpop_return");
                ButtonBar.add("woundpop",
                        "woundpop_illu");
            }
            // This needs a valid selection, because a negative index would fail on byteArrayB.
            injuredUnit = ListWidget.selected("woundlist");
            intF = byteArrayB[injuredUnit];
        } else if (intB == 1) {
            if (selectedWoundButton.equals("woundlist_healall")) {
                byteD = 2;
                intD = 8;
                // The heal-all path passes -1 for the count and for both unit arguments.
                healCount = -1;
                sendCurePreInfo(targetId,
                        -1, -1);
                String content = Texts.get(836, "di_现有铜钱",
                        null)
                        + PlayerInfo.copper()
                        + "\n"
                        + Texts.get(837, "di_现有黄金",
                                null)
                        + GoldStats.gold()
                        + "\n"
                        + Texts.get(838, "di_治疗请求",
                                null);
                showNotice(2, content);
            } else if (selectedWoundButton
                    .equals("woundlist_dismissall")) {
                byteC = 1;
                Ui.showConfirm(Texts.get(839,
                        "di_提示遣散全部",
                        null),
                        0);
                intD = 9;
            } else if (selectedWoundButton.equals("woundlist_illu")) {
                intD = 4;
                showIllustratedNotice(1,
                        Texts.get(840,
                                "di_说明伤兵",
                                null),
                        (short) 2776);
            }
        }
        // The mode is set to 7 on every call, whichever branch ran.
        mode = 7;
    }

}
