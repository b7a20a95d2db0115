/*
 * Runs the battle screen. Server fight snapshots fill per-battle unit arrays, one march lane per
 * side, and reserve and front-line grids; readActions then turns the response's timed events into
 * an action queue. Each frame, update() handles input for the current phase (map, dialog, popup
 * menu, display panel, reinforcement window) and then calls processActions(), which runs every
 * queued action whose battle time has come and keeps unfinished ones, such as walks and attack
 * animations, for later frames. paint() draws the same phase on top of drawBattle(). All state is
 * static: a unit's slot in unitIds indexes every parallel unit array, -1 marks free slots and
 * empty grid cells, a response handler must allocate the arrays before update() and paint() use
 * them, and reset() discards them.
 */
package unnamed;

/**
 * Only one battle exists at a time, held in these static fields. reset() nulls the per-battle
 * arrays, so the next fight response sees actionTypes as null and allocates everything again.
 */
public class BattleManager {
    /**
     * Screen mode shared by update() and paint(): 0 is the live map, 1 a confirm or message dialog
     * chosen by dialogType, 2 the popup command menu, 3 the display-settings panel, and 4 the
     * reinforcement window that BattleReset drives.
     */
    static int phase;
    static final int screenWidth = ScreenUtil.getWidth();
    static final int screenHeight = ScreenUtil.getHeight();
    private static int fontHeight = ConfigLoader.getFontHeight();
    /**
     * Map resource loaded by setupBattleMap. Each full snapshot replaces it according to layout
     * and UI mode, and updateMarching treats map 5152 as a special case for side 1.
     */
    private static int mapId = 656;
    /**
     * Top-left of the view in map pixels. Phase 0 of update() clamps both axes every frame before
     * passing them to the map with setMapX and setMapY.
     */
    static int scrollX = 0;
    static int scrollY = 0;
    /**
     * Vertical scroll window. The static block sets both limits, and update() keeps scrollY
     * between minScrollY and maxScrollY - screenHeight.
     */
    static int minScrollY;
    static int maxScrollY;
    static int mapWidth;
    static int mapHeight;
    static int cellWidth;
    private static int cellHeight;
    static int cellGap;
    /**
     * Per-side march-lane length in pixels, set by computeLanes. updateMarching scales a unit's
     * march progress against it to get the unit's distance from its lane start.
     */
    private static int[] scrollLimits;
    /**
     * Per-side distance in pixels from the map edge to where that side's march lane starts (index
     * 0 from the left edge, index 1 from the right edge). The horizontal scroll clamp also uses
     * these values as margins.
     */
    static int[] edgeInsets;
    /**
     * Map x of the battle centre. The two front grids extend left and right from it, as getColumnX
     * shows.
     */
    static int centerX;
    /**
     * Pointer position seen on the previous drag frame, or -1 when no drag is running. Each drag
     * frame scrolls by the difference from this position and then stores the new one.
     */
    private static int dragStartX;
    private static int dragStartY;
    /**
     * Where the current press began. A tap that moves more than 50 px from this point in either
     * axis no longer counts as a tap.
     */
    private static int dragOriginX;
    private static int dragOriginY;
    /**
     * 1 while the view is being scrolled by a drag or a held key. update() turns HUD drawing off
     * for that frame and blocks the soft-key and minimap checks.
     */
    private static int dragState;
    private static long dragTime;
    /**
     * Time a direction key started being held, or -1. The view scrolls only after the key has been
     * held longer than 100 ms, so a short press moves the selection instead.
     */
    private static long pressTime;
    /**
     * Gates drawHud. update() sets it each map frame and clears it while dragging, and opening a
     * menu or dialog also clears it.
     */
    static boolean redrawPending;
    /**
     * Unit id the view follows horizontally while that unit is still in unitIds. Any manual scroll
     * or tap clears it back to -1.
     */
    static long focusUnitId;
    /**
     * Size of image 664, which is drawn centred under every visible unit.
     */
    private static int hpBarOffsetX;
    private static int hpBarOffsetY;
    /**
     * Slot background image for each side, indexed by side in drawFrontSlots.
     */
    private static short[] iconIds;
    private static int iconOffsetX;
    private static int iconOffsetY;
    /**
     * These three strings collect per-stage elapsed milliseconds. frameStartTime marks the start
     * of the current stage, and each stage appends its time to the string.
     */
    private static String debugTimingsA;
    private static String debugTimingsB;
    private static String debugTimingsC;
    private static long frameStartTime;
    /**
     * Time of the last target search. It limits update() to one search every five seconds.
     */
    private static long lastCheckTime;
    /**
     * Cap on how many units that are neither at a lane end nor in a front grid drawUnits may draw.
     * It starts at 50, and once a second it drops by 5 (floor 0) when the frame rate is under 25,
     * or rises by 2 (ceiling 30). So a first check at 25 fps or more turns 50 into 52, which is
     * clamped to 30.
     */
    private static int maxReserveCount;
    private static long lastTickTime;
    /**
     * Map x of each side's lane end. Units standing exactly on it are drawn at most one per row.
     * setupBattleMap sets both to -1 so updateMarching recomputes them for the new map.
     */
    private static int lineLeftX;
    private static int lineRightX;
    /**
     * Minimap rectangle, recomputed by drawHud each frame it draws and read by update() to turn a
     * tap on the minimap into a scroll jump.
     */
    private static int sliderX;
    private static int sliderY;
    private static int sliderWidth;
    private static int sliderHeight;
    /**
     * Selected front slot. selectedRow is the outer grid index, passed to getColumnX, and
     * selectedColumn is the inner index, passed to getRowY; the same pairing holds everywhere the
     * selection is used.
     */
    private static int selectedSide;
    private static int selectedColumn;
    private static int selectedRow;
    /**
     * Pending tap. It holds selectedColumn after a press picked a slot and is cleared by holding
     * 200 ms or moving over 50 px. If the pointer is released while it is set, the menu or the aim
     * confirm opens.
     */
    private static int hoverIndex;
    private static String menuName;
    /**
     * Menu labels indexed by menu code, which is the byte stored in menuCodes. showMenu rewrites
     * entries 2 and 3 and their icons each time it builds a menu.
     */
    private static String[] menuLabels;
    private static short[] menuIconsA;
    private static short[] menuIconsB;
    /**
     * Codes of the open menu, ending with -1 for the return entry. updateMenu indexes it by the
     * selected row.
     */
    private static byte[] menuCodes;
    private static int menuIndex;
    /**
     * The player's own general chosen from the grid for menu commands, or -1 when a command
     * applies to the whole army through currentTargetId.
     */
    private static long pendingTargetId;
    /**
     * Selects the dialog in phase 1: 0 battle over, 1 recall confirm, 2 leave-battle confirm, 3
     * aimed or automatic attack confirm.
     */
    private static int dialogType;
    /**
     * Set when the battle-over dialog opens. consumeBattleEnd returns true once and clears it.
     */
    public static boolean battleEndFlag;
    /**
     * General named in the recall dialog, or -1 for recalling the whole army.
     */
    private static long attackerId;
    /**
     * While aimMode is on, selecting a slot picks an attack target for commandUnitId instead of
     * opening the menu; secondaryTargetId is the chosen target, or -1 for an automatic attack.
     */
    private static boolean aimMode;
    private static long commandUnitId;
    private static long secondaryTargetId;
    /**
     * Pool of floating casualty numbers. A flag is the number of frames left to show (40 when
     * added, 0 when the slot is free), x and y are map coordinates, and casualtyIcons holds the
     * number drawn.
     */
    private static byte[] casualtyFlags;
    private static short[] casualtyX;
    private static short[] casualtyY;
    private static int[] casualtyIcons;
    /**
     * Pool of 300 hit-effect sprites. A state above 0 means the sprite is playing, and x and y are
     * stored already shifted into screen coordinates.
     */
    private static byte[] effectStates;
    private static String[] effectNames;
    private static long[] effectTargets;
    private static short[] effectX;
    private static short[] effectY;
    private static int[] effectKinds;
    /**
     * Low byte of the packed short in a fight response. When it is 8, the reinforcement button is
     * shown and handled.
     */
    private static byte formationType;
    /**
     * Counter whose value is appended to each unit name so sprite names stay unique. It restarts
     * at 10000 for each snapshot, so the suffix has five digits, which getDisplayName and
     * drawUnits cut off.
     */
    private static int idCounter;
    /**
     * Parallel unit arrays indexed by slot. A slot is in use while its unitIds entry is not -1,
     * and addUnit grows all arrays together by 100.
     */
    static long[] unitIds;
    private static byte[] sides;
    private static String[] unitNames;
    private static short[] unitTypes;
    /**
     * Troop count when the unit was added. drawUnits divides by it to size the troop bar.
     */
    private static short[] unitMaxCounts;
    /**
     * Current troop count. processAttack lowers it, and processActions removes a unit whose count
     * reaches 0 once its sprite's play state is 1.
     */
    static short[] unitGroupCounts;
    /**
     * Cooldown length and the time of the last attack or placement. Together they give the fill of
     * the cooldown bar.
     */
    private static short[] attackCooldowns;
    private static long[] lastAttackTimes;
    private static short[] unitX;
    private static short[] unitY;
    /**
     * Bit flags per unit: 0x04 attack animation running, 0x08 hit-effect sprite playing, 0x10
     * leave animation of a non-retreating unit started, 0x20 retreat started, 0x40 leave action
     * received.
     */
    private static byte[] unitFlags;
    /**
     * Status whose values 1 to 4 each pick one icon next to the bars of a front unit.
     */
    private static short[] unitStatus;
    /**
     * Wall hit points. Target id -1 in an attack event stands for the wall, and the first such
     * target with no maximum known yet sets both values.
     */
    private static int wallMaxValue;
    private static int wallValue;
    /**
     * Bit 8 is set while the wall hit sprite is playing, so it is created only once per hit.
     */
    private static byte efficacyFlags;
    /**
     * Per-side pause flag. While it is true, march progress on that side's lane stops.
     */
    private static boolean[] lineBlocked;
    /**
     * Per-side count from the snapshot. computeLanes multiplies it by 8 to size the lane.
     */
    private static short[] unitAmounts;
    /**
     * March lanes per side. Each slot holds a unit id, its total march duration (A), the
     * milliseconds marched so far (B) and the time progress was last added.
     */
    private static long[][] lineUnitIds;
    private static int[][] lineValuesA;
    private static int[][] lineValuesB;
    private static long[][] lineTimes;
    /**
     * Cycles 0 to 4 to spread units entering the march lane over five rows.
     */
    private static byte rowCounter;
    /**
     * Reserve and front grids indexed [side][outer][inner] and holding unit ids, with -1 for an
     * empty cell. Front grids store the inner index after mapDirection.
     */
    private static long[][][] reserveLines;
    private static long[][][] frontLines;
    /**
     * Local clock time corresponding to battle time 0. Clock.now() - startTime is compared
     * directly with event times.
     */
    private static long startTime;
    /**
     * Action queue: event type (-1 when free), index into that type's own queue, and due time in
     * battle milliseconds. actionDelay is the extra delay added to every incoming event time.
     */
    private static byte[] actionTypes;
    private static short[] actionParams;
    private static int[] actionTimes;
    private static int actionDelay;
    private static int unusedCounter;
    /**
     * True while the server reports a running battle. update() then asks for new fight info every
     * two seconds.
     */
    private static boolean battleRunning;
    /**
     * False for a battle the player only watches. Such a battle gets a menu with only the display
     * entries.
     */
    private static boolean playerBattle;
    private static long lastRefreshTime;
    private static long battleId;
    /**
     * Target used for whole-army commands. The five-second search in update() fills it, and
     * requestFightInfo sets it for type 0.
     */
    private static long currentTargetId;
    /**
     * High byte of the packed short. A value above 0 lets the reinforcement button open its
     * window, while 0 and -1 each show a message instead.
     */
    private static byte battleSpeed;
    /**
     * Fight request type. Responses set it to 1 for a full fight and 5 for watching, unless it is
     * already 6, which changes refresh, icons and visibility rules.
     */
    public static int battleType;
    /**
     * Side of the player's units once found, or -1. reset() clears it.
     */
    private static int playerSideCache;
    /**
     * Fallback unit images by troop category (1-based) used by getUnitIcon. The last entry is used
     * for every unit when setting 4 is 2.
     */
    private static short[] iconIds2;
    /**
     * Pending lane entries from event 1: side, unit id and march duration.
     */
    private static byte[] moveCommands;
    private static long[] moveTimes;
    private static int[] moveValues;
    /**
     * Entries from event 2. The shown action for this type only frees its entry.
     */
    private static byte[] waitQueue;
    private static long[] waitTimes;
    private static byte[] waitValuesA;
    private static byte[] waitValuesB;
    /**
     * Side bytes for pause (event 4) and continue (event 8) actions.
     */
    private static byte[] pauseQueue;
    private static byte[] continueQueue;
    /**
     * Pending walks into a front slot from event 3: side, unit id, mapped inner index (A) and
     * outer index (B).
     */
    private static byte[] marchQueue;
    private static long[] marchTimes;
    private static byte[] marchValuesA;
    private static byte[] marchValuesB;
    /**
     * Pending moves inside the front grid from event 9, laid out like the march queue.
     */
    private static byte[] fightQueue;
    private static long[] fightTimes;
    private static byte[] fightValuesA;
    private static byte[] fightValuesB;
    /**
     * Pending leaves from event 5: unit id and a mode byte, where 2 means retreat.
     */
    private static long[] stopTimes;
    private static byte[] stopFlags;
    /**
     * Attack records from event 6. attackLists and attackIcons hold attacker ids and flags,
     * attackTimes holds target ids, attackStatus their flags, and attackValues their new troop or
     * wall values. attackDone and attackFlagsB track attackers, attackFlagsA tracks targets.
     */
    private static long[][] attackLists;
    private static short[][] attackIcons;
    private static boolean[][] attackDone;
    private static long[][] attackTimes;
    private static short[][] attackStatus;
    private static int[][] attackValues;
    private static boolean[][] attackFlagsA;
    private static boolean[][] attackFlagsB;
    private static int menuRowHeight;
    private static int iconSize;
    private static int buttonWidth;
    private static int textHeight;
    /**
     * Rectangles {x, y, width, height} of the display panel's cancel and save buttons and its two
     * setting rows, computed by openDisplayPanel.
     */
    private static short[] menuRectCancel;
    private static short[] menuRectTop;
    private static short[] menuRectAdjustA;
    private static short[] menuRectAdjustB;
    private static short[] panelRect;
    private static String[] menuTexts;
    /**
     * Focused panel entry: 0 and 1 are the two setting rows, 3 the save button, 4 cancel. When the
     * text fits, the keys skip 2.
     */
    private static int menuSelection;
    private static String panelName;
    private static int rowHeightPanel;
    /**
     * Measured height of the panel text. It is compared with panelRect[2] to decide whether the
     * text needs scrolling.
     */
    private static int panelLevelB;
    private static String panelText;
    /**
     * Copies of settings 5 and 4 taken when the panel opens, used as indexes into levelLabels.
     */
    private static int levelA;
    private static int levelB;
    private static String[] levelLabels;
    /**
     * Animation names queued by event 10, indexed by the action's parameter. A null or empty entry
     * is free.
     */
    private static String[] customTexts;
    private static String currentFightId;
    private static short[] labelIds;
    private static short[] spareRect;
    private static byte spareIndex;

    static {
        // Default vertical window 400 to 800. On screens taller than 400 the upper limit becomes
        // 400 + height, and above 960 the window is moved so it ends at 960. For height 640: 1040
        // > 960, so min 320 and max 960. For height 480: max 880 and min stays 400.
        minScrollY = 400;
        maxScrollY = 800;
        if (screenHeight > 400 && (maxScrollY = 400 + screenHeight) > 960) {
            minScrollY = 960 - screenHeight;
            maxScrollY = 960;
        }
        cellWidth = 78;
        // Cells grow by 1.5 % of the screen height on screens taller than 320. Height 480 gives 40
        // + 7200/1000 = 47, and height 320 gives 40.
        cellHeight = 40 + (screenHeight - 320 <= 0 ? 0 : 15 * screenHeight / 1000);
        cellGap = 10;
        // UI mode 1 uses wider cells, a larger gap and 3 % height growth from 480 up. Height 800
        // gives 40 + 24 = 64.
        if (ClientState.getUiMode() == 1) {
            cellWidth = 98;
            cellHeight = 40 + (screenHeight - 480 < 0 ? 0 : 30 * screenHeight / 1000);
            cellGap = 20;
        }
        dragStartX = -1;
        dragStartY = -1;
        dragOriginX = -1;
        dragOriginY = -1;
        dragState = 0;
        focusUnitId = -1L;
        // Image sizes are measured once here and then used for centring on every frame.
        hpBarOffsetX = Fonts.getImageWidth(664, 0);
        hpBarOffsetY = Fonts.getImageHeight(664, 0);
        iconIds = new short[]{885, 886};
        iconOffsetX = Fonts.getImageWidth(885, 0);
        iconOffsetY = Fonts.getImageHeight(886, 0);
        maxReserveCount = 50;
        lastTickTime = -1L;
        lineLeftX = -1;
        lineRightX = -1;
        hoverIndex = -1;
        menuName = "battlePopMenu";
        menuLabels = new String[]{"调整战略", "全军战略", "召回", "全部召回", "最优攻击", "最强攻击",
                "剿灭攻击", "选定目标", "自动攻击", "显示调整", "画质调节"};
        menuIconsA = new short[]{2955, 2958, 2961, 2953, 2964, 2963, 2956, 2996, 2997};
        menuIconsB = new short[]{2955, 2958, 2961, 2953, 2964, 2963, 2956, 2996, 2997};
        pendingTargetId = -1L;
        battleEndFlag = false;
        attackerId = -1L;
        commandUnitId = -1L;
        secondaryTargetId = -1L;
        currentTargetId = -1L;
        playerSideCache = -1;
        iconIds2 = new short[]{655, 1170, 990, 972, 1237};
        String[] attackSounds = {"Attack1.mp3", "Attack3.mp3", "Attack3.mp3", "Attack2.mp3", "Attack3.mp3",
                "Attack5.mp3", "Attack2.mp3", "Attack1.mp3", "Attack1.mp3", "Attack3.mp3", "Attack2.mp3",
                "Attack1.mp3", "Attack1.mp3", "Attack4.mp3", "Attack3.mp3", "Attack3.mp3", "Attack1.mp3",
                "Attack1.mp3"};
        menuRowHeight = Painter.getStyleHeight(8);
        // iconSize scales with width: a 240-pixel screen gives 5 and buttonWidth 50; a 480-pixel
        // screen gives 10 and 60.
        iconSize = 5 * screenWidth / 240;
        buttonWidth = 40 + 2 * iconSize;
        textHeight = ConfigLoader.getFontHeight();
        menuTexts = new String[]{Strings.get(966, "di_战场部队", null),
                Strings.get(967, "di_战场模型", null)};
        panelName = "infopanel_battleadjust";
        panelText = "";
        levelLabels = new String[]{Strings.get(968, "di_高", null), Strings.get(969, "di_中", null),
                Strings.get(970, "di_低", null)};
        labelIds = new short[]{7875, 7876, 7877, 7880};
        spareRect = null;
        spareIndex = -1;
    }

    /**
     * Releases the fief map layers and caches, then loads the battle map. It must run before
     * mapWidth and mapHeight are read. phase and the lane ends are reset so the new map starts in
     * map mode and updateMarching recomputes the ends.
     */
    private static void setupBattleMap() {
        Screen.resetView();
        Fonts.setMapActive("newfiefmap", false);
        Fonts.setMapActive(FiefMapScreen.layoutKey, false);
        Fonts.resetLayers();
        Fonts.releaseAll(true);
        Fonts.releaseCache();
        phase = 0;
        Fonts.setMapActive("battleMap", false);
        Fonts.loadMap("battleMap", mapId, 0, 0);
        lineLeftX = -1;
        lineRightX = -1;
    }

    /**
     * Per-frame logic: periodic refresh, target search, phase-specific input, then processActions.
     * Any exception resets the battle and returns to the loading screen.
     */
    public static void update() {
        try {
            Fonts.tick();
            long now = Clock.now();
            frameStartTime = ScreenUtil.currentTimeMillis();
            debugTimingsA = "          ";
            // A refresh reuses battleType. Type 1 or 5 does not reset anything in
            // requestFightInfo; it only sends opcode 5890 or 5894, and onFightInfo or
            // onSpectateInfo then appends the new events.
            if (battleRunning && now - lastRefreshTime >= 2000L) {
                requestFightInfo(battleId, battleType);
                lastRefreshTime = now;
            }
            // every five seconds look for a unit that has an attack target
            search: {
                if (currentTargetId == -1L && Clock.now() - lastCheckTime >= 5000L) {
                    lastCheckTime = Clock.now();
                    if (frontLines != null) {
                        for (int i = 0; i < frontLines.length; i++) {
                            long[][] lines;
                            if ((lines = frontLines[i]) != null) {
                                for (int j = 0; j < lines.length; j++) {
                                    long[] line = lines[j];
                                    for (int k = 0; k < line.length; k++) {
                                        long id;
                                        if ((id = line[k]) >= 0L) {
                                            int idx;
                                            byte flags;
                                            long target;
                                            if ((idx = ArrayUtil.indexOf(id, unitIds)) >= 0
                                                    && ((flags = unitFlags[idx]) & 0x10) != 16
                                                    && (flags & 0x20) != 32 && (target = resolveTargetId(id)) >= 0L) {
                                                currentTargetId = target;
                                                break search;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    debugTimingsA = debugTimingsA + (ScreenUtil.currentTimeMillis() - frameStartTime) + "---%---\n";
                    frameStartTime = ScreenUtil.currentTimeMillis();
                    if (lineUnitIds != null) {
                        for (int i = 0; i < lineUnitIds.length; i++) {
                            long[] line = lineUnitIds[i];
                            for (int j = 0; j < line.length; j++) {
                                long id;
                                if ((id = line[j]) >= 0L) {
                                    int idx;
                                    byte flags;
                                    long target;
                                    if ((idx = ArrayUtil.indexOf(id, unitIds)) >= 0 && ((flags = unitFlags[idx]) & 0x10) != 16
                                            && (flags & 0x20) != 32 && (target = resolveTargetId(id)) >= 0L) {
                                        currentTargetId = target;
                                        break search;
                                    }
                                }
                            }
                        }
                    }
                    debugTimingsA = debugTimingsA + (ScreenUtil.currentTimeMillis() - frameStartTime) + "---*---\n";
                    frameStartTime = ScreenUtil.currentTimeMillis();
                    if (reserveLines != null) {
                        for (int i = 0; i < reserveLines.length; i++) {
                            long[][] lines;
                            if ((lines = reserveLines[i]) != null) {
                                for (int j = 0; j < lines.length; j++) {
                                    long[] line = lines[j];
                                    for (int k = 0; k < line.length; k++) {
                                        long id;
                                        if ((id = line[k]) >= 0L) {
                                            int idx = ArrayUtil.indexOf(id, unitIds);
                                            byte flags;
                                            long target;
                                            if (idx >= 0 && ((flags = unitFlags[idx]) & 0x10) != 16
                                                    && (flags & 0x20) != 32 && (target = resolveTargetId(id)) >= 0L) {
                                                currentTargetId = target;
                                                break search;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Reached only when none of the three scans found a usable unit.
                    currentTargetId = -1L;
                }
            }
            // The aim command is dropped as soon as its commanding unit has left the unit list.
            if (aimMode && (commandUnitId == -1L || ArrayUtil.indexOf(commandUnitId, unitIds) < 0)) {
                clearAim();
            }
            debugTimingsA = debugTimingsA + (ScreenUtil.currentTimeMillis() - frameStartTime) + "---1---\n";
            frameStartTime = ScreenUtil.currentTimeMillis();
            // An open Painter dialog takes the whole frame's input. The phase logic is skipped,
            // but processActions below still runs.
            if (Painter.isDialogOpen()) {
                if (Painter.getDialogResult() == 0) {
                    Painter.setDialogMode(false);
                }
            } else if (phase == 0) {
                long tempTime = Clock.now();
                int[] btns = Battle.getButtonRects();
                // Set here each map frame; a drag below clears it so the HUD is not drawn while
                // scrolling.
                redrawPending = true;
                if (dragState == 0) {
                    if (ChatPanel.getFocusState() == 0) {
                        // tapping the minimap jumps the view
                        if (Input.isPointerIn(1, sliderX, sliderY, sliderWidth, sliderHeight)) {
                            if ((scrollX = (Input.getPointerX() - sliderX) * (mapWidth - edgeInsets[0] - edgeInsets[1])
                                    / sliderWidth + edgeInsets[0] - screenWidth / 2) < 0) {
                                scrollX = 0;
                            }
                            if (scrollX + screenWidth > mapWidth) {
                                scrollX = mapWidth - screenWidth;
                            }
                            Input.clear();
                            focusUnitId = -1L;
                        }
                    } else {
                        clearAim();
                    }
                }
                if (ChatPanel.getDisplayState() == 0) {
                    // Held direction keys 4, 8, 1 and 2 scroll 20 px per frame once held over 100
                    // ms. These are checked before the pressed-key branches, so a press is handled
                    // as a selection move only when no key counts as held.
                    if (Input.isKeyHeld(4)) {
                        if (pressTime == -1L) {
                            pressTime = tempTime;
                        } else if (tempTime - pressTime > 100L) {
                            scrollX -= 20;
                            dragState = 1;
                            focusUnitId = -1L;
                        }
                    } else if (Input.isKeyHeld(8)) {
                        if (pressTime == -1L) {
                            pressTime = tempTime;
                        } else if (tempTime - pressTime > 100L) {
                            scrollX += 20;
                            dragState = 1;
                            focusUnitId = -1L;
                        }
                    } else if (Input.isKeyHeld(1)) {
                        if (pressTime == -1L) {
                            pressTime = tempTime;
                        } else if (tempTime - pressTime > 100L) {
                            scrollY -= 20;
                            dragState = 1;
                            focusUnitId = -1L;
                        }
                    } else if (Input.isKeyHeld(2)) {
                        if (pressTime == -1L) {
                            pressTime = tempTime;
                        } else if (tempTime - pressTime > 100L) {
                            scrollY += 20;
                            dragState = 1;
                            focusUnitId = -1L;
                        }
                    } else if (Input.isKeyPressed(4)) {
                        pressTime = -1L;
                        moveSelection(2);
                    } else if (Input.isKeyPressed(8)) {
                        pressTime = -1L;
                        moveSelection(3);
                    } else if (Input.isKeyPressed(1)) {
                        pressTime = -1L;
                        moveSelection(0);
                    } else if (Input.isKeyPressed(2)) {
                        pressTime = -1L;
                        moveSelection(1);
                    } else if (Input.isKeyPressed(65536)) {
                        // Confirm acts on the selection only when the selected slot is visible.
                        // Otherwise the press brings the grid into view, centred on centerX at the
                        // bottom of the map, and the clamp at the end of phase 0 corrects the
                        // result.
                        if (isSlotOffScreen(selectedSide, selectedColumn, selectedRow) != 1) {
                            if (aimMode) {
                                confirmAimTarget();
                            } else {
                                openMenuForSelection();
                            }
                            Input.clear();
                        } else {
                            scrollX = centerX - screenWidth / 2;
                            scrollY = mapHeight - screenHeight;
                            if (scrollX < 0) {
                                scrollX = 0;
                            }
                            if (scrollX + screenWidth > mapWidth) {
                                scrollX = mapWidth - screenWidth;
                            }
                            if (scrollY < 0) {
                                scrollY = 0;
                            }
                            if (scrollY + screenHeight > mapWidth) {
                                scrollY = mapHeight - screenHeight;
                            }
                        }
                    } else if (dragState == 0
                            && (Input.isKeyPressed(131072) || Input.isPointerIn(1, btns[0], btns[1], btns[2], btns[3]))) {
                        if (aimMode) {
                            confirmAimTarget();
                        } else {
                            openMenuForSelection();
                        }
                        Input.clear();
                    } else if (dragState == 0
                            && (Input.isKeyPressed(262144) || Input.isPointerIn(1, btns[4], btns[1], btns[2], btns[3]))) {
                        // Back cancels aim mode if it is on; otherwise it asks whether to leave
                        // the battle.
                        if (aimMode) {
                            clearAim();
                        } else {
                            showDialog(2);
                        }
                        Input.clear();
                    } else if (dragState == 0 && formationType == 8
                            && (Input.isKeyPressed(32) || Input.isPointerIn(1, btns[5], btns[1], btns[2], btns[3]))) {
                        // Only a positive battleSpeed opens the reinforcement window and switches
                        // to phase 4. 0 and -1 show a message, and other negative values do
                        // nothing.
                        if (battleSpeed > 0) {
                            InstanceState.selected = DataTables.get(0);
                            BattleReset.openWindow(null, 14,
                                    PlatformSettings.buildRequest(PlatformSettings.instanceId, 0, 0, PlatformSettings.instanceLevel),
                                    Strings.get(947, "di_副本", null) + "【" + ItemTable.getName(PlatformSettings.instanceId) + "】");
                            phase = 4;
                        } else if (battleSpeed == 0) {
                            Painter.showMessage(Strings.get(948, "di_提示增援上限", null));
                        } else if (battleSpeed == -1) {
                            Painter.showMessage(Strings.get(949, "di_提示不许增援", null));
                        }
                    } else {
                        // Pointer handling. The first frame inside the screen records the start
                        // and selects the slot under it; later frames scroll by the movement, so
                        // dragging from x 100 to 90 raises scrollX by 10.
                        dragState = 0;
                        int pointerX = Input.getPointerX();
                        int pointerY = Input.getPointerY();
                        if (Input.isPointerIn(8, 0, 0, screenWidth, screenHeight)) {
                            focusUnitId = -1L;
                            dragState = 1;
                            if (dragStartX == -1) {
                                dragTime = tempTime;
                                dragStartX = pointerX;
                                dragStartY = pointerY;
                                dragOriginX = pointerX;
                                dragOriginY = pointerY;
                                selectSlotAt(pointerX, pointerY);
                            } else {
                                scrollX += dragStartX - pointerX;
                                scrollY += dragStartY - pointerY;
                                dragStartX = pointerX;
                                dragStartY = pointerY;
                            }
                            // A tap is cancelled once the press lasts 200 ms or moves more than 50
                            // px, so a long press or a drag never opens the menu.
                            if (tempTime - dragTime >= 200L) {
                                hoverIndex = -1;
                            }
                            if (ArrayUtil.abs(pointerX - dragOriginX) > 50 || ArrayUtil.abs(pointerY - dragOriginY) > 50) {
                                hoverIndex = -1;
                            }
                        } else {
                            dragStartX = -1;
                            dragStartY = -1;
                            // A pointer x of -1 while a tap is pending completes the tap, opening
                            // the aim confirm or the command menu for the slot chosen on press.
                            if (hoverIndex != -1 && pointerX == -1) {
                                hoverIndex = -1;
                                if (aimMode) {
                                    confirmAimTarget();
                                } else {
                                    openMenuForSelection();
                                }
                            } else if (frontLines != null && Input.isPointerIn(1, 0, 0, screenWidth, screenHeight)
                                    && selectSlotAt(pointerX, pointerY)) {
                                dragOriginX = pointerX;
                                dragOriginY = pointerY;
                                hoverIndex = selectedColumn;
                                focusUnitId = -1L;
                            }
                        }
                    }
                }
                // Following a unit centres it horizontally. The clamp below still applies.
                if (focusUnitId != -1L && ArrayUtil.indexOf(focusUnitId, unitIds) >= 0) {
                    scrollX = getUnitX(focusUnitId) - screenWidth / 2;
                }
                if (dragState == 1) {
                    redrawPending = false;
                }
                // Allocated here when no snapshot has set the insets yet, so the clamp works with
                // zero margins.
                if (edgeInsets == null) {
                    edgeInsets = new int[2];
                }
                // Left limit first, then right. The right limit wins on a narrow map. With map
                // width 2000, insets 100 and 150 and screen width 240, scrollX stays within 100 to
                // 1610.
                if (scrollX < edgeInsets[0]) {
                    scrollX = edgeInsets[0];
                }
                if (scrollX + screenWidth > mapWidth - edgeInsets[1]) {
                    scrollX = mapWidth - edgeInsets[1] - screenWidth;
                }
                if (scrollY < minScrollY) {
                    scrollY = minScrollY;
                }
                if (scrollY + screenHeight > maxScrollY) {
                    scrollY = maxScrollY - screenHeight;
                }
                Fonts.setMapX("battleMap", scrollX);
                Fonts.setMapY("battleMap", scrollY);
            } else if (phase == 1) {
                int result;
                // Battle over: only answer 0 is handled. Instance battles reinitialise Battle and
                // switch state. An arena entry (previous state 84 while ArenaMenu.state is not 13)
                // asks for the arena main data. Every other case only starts the loading screen.
                if (dialogType == 0) {
                    if (Painter.getDialogResult() == 0) {
                        phase = 0;
                        reset();
                        Screen.setRedraw(true);
                        if (PlatformSettings.isInstanceBattle()) {
                            Fonts.setMapActive("newfiefmap", false);
                            Fonts.setMapActive(FiefMapScreen.layoutKey, false);
                            Fonts.setMapActive("battleMap", false);
                            Fonts.resetLayers();
                            Fonts.releaseCache();
                            Screen.setRedraw(true);
                            Battle.init();
                            Clock.setState(6);
                            PlatformSettings.setState(4);
                        } else if (Clock.getPreviousState() == 84 && ArenaMenu.state != 13) {
                            LoadingScreen.start(2);
                            ArenaMenu.requestMain();
                            Painter.showWaiting(Strings.get(2476, "di_联网获取竞技信息", null));
                        } else {
                            LoadingScreen.start(2);
                        }
                        Audio.stopMusic();
                        result = 2;
                    } else {
                        result = 1;
                    }
                } else if (dialogType == 1) {
                    int answer;
                    if ((answer = Painter.getDialogResult()) == 0) {
                        // Recall: with no general chosen, the whole army is recalled through
                        // currentTargetId with mode 1, provided a target is known; otherwise the
                        // chosen general is recalled with mode 0. Answer 1 closes the dialog and
                        // any other answer keeps it.
                        if (attackerId == -1L) {
                            if (currentTargetId >= 0L) {
                                BattleReset.sendRecall(1, new long[]{currentTargetId});
                            }
                        } else {
                            BattleReset.sendRecall(0, new long[]{attackerId});
                        }
                        result = 0;
                    } else {
                        result = answer == 1 ? 0 : 1;
                    }
                } else if (dialogType == 2) {
                    int answer;
                    if ((answer = Painter.getDialogResult()) == 0) {
                        // Leaving the battle follows the same arena check as the battle-over
                        // dialog, but never takes the instance branch.
                        reset();
                        Screen.setRedraw(true);
                        if (Clock.getPreviousState() == 84 && ArenaMenu.state != 13) {
                            LoadingScreen.start(2);
                            ArenaMenu.requestMain();
                            Painter.showWaiting(Strings.get(2476, "di_联网获取竞技信息", null));
                        } else {
                            LoadingScreen.start(2);
                        }
                        Audio.stopMusic();
                        result = 2;
                    } else {
                        result = answer == 1 ? 0 : 1;
                    }
                } else {
                    result = dialogType == 3 ? updateAimDialog() : 1;
                }
                if (result == 0) {
                    phase = 0;
                    redrawPending = true;
                } else if (result == 2) {
                    return;
                }
            } else if (phase == 2) {
                // updateMenu returns 0 when the menu should close. Entries that open a dialog or
                // the panel change phase themselves and return 1, so this branch keeps their new
                // phase.
                if (updateMenu() == 0) {
                    phase = 0;
                    redrawPending = true;
                }
            } else if (phase == 3) {
                boolean confirmed = false;
                int panelState;
                // The panel takes input only while its state is 0. A panel state of 2 is treated
                // like a confirm below.
                if ((panelState = Painter.getPanelState()) == 0) {
                    // Cancel (rectangle or key 262144) selects 4, save (rectangle or key 131072)
                    // selects 3, and a tap on either setting row selects 0 or 1. Each confirms the
                    // panel at once.
                    if (!Input.isPointerIn(1, menuRectCancel[0], menuRectCancel[1], menuRectCancel[2], menuRectCancel[3])
                            && !Input.isKeyPressed(262144)) {
                        if (!Input.isPointerIn(1, menuRectTop[0], menuRectTop[1], menuRectTop[2], menuRectTop[3])
                                && !Input.isKeyPressed(131072)) {
                            if (Input.isPointerIn(1, menuRectAdjustA[0], menuRectAdjustA[1], menuRectAdjustA[2], menuRectAdjustA[3])) {
                                menuSelection = 0;
                                Painter.confirmPanel();
                                Input.clear();
                            } else if (Input.isPointerIn(1, menuRectAdjustB[0], menuRectAdjustB[1], menuRectAdjustB[2], menuRectAdjustB[3])) {
                                menuSelection = 1;
                                Painter.confirmPanel();
                                Input.clear();
                            }
                        } else {
                            menuSelection = 3;
                            Painter.confirmPanel();
                            Input.clear();
                        }
                    } else {
                        menuSelection = 4;
                        Painter.confirmPanel();
                        Input.clear();
                    }
                    int progress;
                    // If handleScroll returns 2, or the selection is 2 and state[3] has reached
                    // state[7], the focus moves to the save button. A return of 1 while the
                    // selection is 2 moves the focus to row 1.
                    if ((progress = ProgressBarRegistry.handleScroll(panelName, menuSelection == 2 ? 3 : 2)) != 2
                            && (ProgressBarRegistry.getState(panelName)[3] < ProgressBarRegistry.getState(panelName)[7]
                            || menuSelection != 2)) {
                        if (progress == 1 && menuSelection == 2) {
                            menuSelection = 1;
                        }
                    } else {
                        menuSelection = 3;
                    }
                    if (Input.isKeyPressed(65536)) {
                        confirmed = true;
                        Input.clear();
                    } else if (Input.isKeyPressed(2)) {
                        if (panelLevelB > panelRect[2]) {
                            if (menuSelection < 4) {
                                menuSelection++;
                            }
                        } else if (panelLevelB <= panelRect[2] && menuSelection < 4) {
                            if (menuSelection == 1) {
                                menuSelection = 3;
                            } else {
                                menuSelection++;
                            }
                        }
                    } else if (Input.isKeyPressed(1)) {
                        if (panelLevelB > panelRect[2]) {
                            if (menuSelection > 0) {
                                menuSelection--;
                            }
                        } else if (panelLevelB <= panelRect[2] && menuSelection > 0) {
                            if (menuSelection == 3) {
                                menuSelection = 1;
                            } else {
                                menuSelection--;
                            }
                        }
                    }
                }
                int result = -1;
                if (confirmed || panelState == 2) {
                    // Confirming a row cycles its setting through the three levels (0, 1, 2, back
                    // to 0). The panel is rebuilt so levelA and levelB show the new value, and it
                    // stays open.
                    if (menuSelection == 0) {
                        int level;
                        if ((level = ClientState.getSetting(5)) < levelLabels.length - 1) {
                            level++;
                        } else {
                            level = 0;
                        }
                        ClientState.setSetting(5, level);
                        openDisplayPanel(menuTexts[0]);
                        result = 0;
                    } else if (menuSelection == 1) {
                        int level;
                        if ((level = ClientState.getSetting(4)) < levelLabels.length - 1) {
                            level++;
                        } else {
                            level = 0;
                        }
                        ClientState.setSetting(4, level);
                        openDisplayPanel(menuTexts[1]);
                        result = 1;
                    } else if (menuSelection == 3) {
                        // Save writes the settings; cancel only closes. Changes made through the
                        // rows were already applied through setSetting in either case.
                        ClientState.saveSettings();
                        result = 4;
                    } else if (menuSelection == 4) {
                        result = 4;
                    }
                }
                if (result == 4) {
                    phase = 0;
                    redrawPending = true;
                }
            } else {
                int state;
                // BattleReset.update returning 0 or -100 ends the reinforcement window.
                if (phase == 4 && ((state = BattleReset.update()) == 0 || state == -100)) {
                    phase = 0;
                }
            }
            debugTimingsA = debugTimingsA + (ScreenUtil.currentTimeMillis() - frameStartTime) + "---2---\n";
            frameStartTime = ScreenUtil.currentTimeMillis();
            // Runs in every phase, so marches and attacks keep playing behind menus and dialogs.
            processActions();
        } catch (Exception e) {
            e.printStackTrace();
            reset();
            LoadingScreen.start(2);
            Painter.showMessage(Strings.get(946, "di_提示战斗异常", null));
        }
    }

    /**
     * Draws the battle in every phase and then the overlay for that phase. A Painter dialog opened
     * from elsewhere is drawn last, on top.
     */
    public static void paint() {
        try {
            // Phases 3 and 4 draw the battle here, before their own panel or window below.
            if (phase > 2) {
                drawBattle();
            }
            if (phase == 0) {
                drawBattle();
            } else if (phase == 1) {
                if (dialogType == 0) {
                    drawBattle();
                    Painter.drawDialog();
                } else if (dialogType == 1) {
                    drawBattle();
                    Painter.drawDialog();
                } else if (dialogType == 2) {
                    drawBattle();
                    Painter.drawDialog();
                } else if (dialogType == 3) {
                    drawBattle();
                    Painter.drawDialog();
                }
            } else if (phase == 2) {
                drawBattle();
                short[] bounds = ChatModule.getBounds(menuName);
                // A code list that starts with 4 is the attack-type submenu. It gets a title strip
                // above the frame, with a different title image when a single general issued the
                // command than for the whole army.
                if (menuCodes != null && menuCodes[0] == 4) {
                    int titleHeight = Fonts.getImageHeight(2894, 0) + 5;
                    int titleWidth = Fonts.getImageWidth(2894, 0);
                    Painter.drawFrame(4, bounds[0], bounds[1] - titleHeight, bounds[2], bounds[3] + titleHeight);
                    if (pendingTargetId == -1L) {
                        Fonts.drawImage(2894, (screenWidth - titleWidth) / 2, bounds[1] + 5 - titleHeight, 0);
                    } else {
                        Fonts.drawImage(2864, (screenWidth - titleWidth) / 2, bounds[1] + 5 - titleHeight, 0);
                    }
                } else {
                    Painter.drawFrame(4, bounds[0], bounds[1], bounds[2], bounds[3]);
                }
                ChatModule.draw(menuName, true);
            } else if (phase == 3) {
                Painter.getStyleHeight(8);
                Painter.drawButton(Painter.panelX, Painter.panelY, 9, Painter.panelWidth, 3520, false);
                Painter.drawFrame(4, Painter.panelX, Painter.panelY + Painter.getStyleHeight(9), Painter.panelWidth,
                        Painter.panelHeight - Painter.getStyleHeight(9));
                int x = Painter.panelX + 5;
                // Same top as openDisplayPanel: below the title image and the two setting rows, so
                // the text box lines up with the rectangles computed there.
                int y = Painter.panelY + 10 + Fonts.getImageHeight(2933, 0) + 2 * rowHeightPanel + 10;
                int height = Painter.panelY + Painter.panelHeight - 2 - menuRowHeight - 10 - y;
                // Entry 5 of the registry state is the scroll offset, which shifts the text up
                // inside its clip.
                short scrollOffset = ProgressBarRegistry.getState(panelName)[5];
                Painter.drawFrame(5, x, y, ScreenUtil.getWidth() - 10 - 2 * Painter.panelX - 7, height);
                Painter.drawTextBlock(panelText, x + 5, y + 5 - scrollOffset, x + 5, y + 5,
                        ScreenUtil.getWidth() - 10 - 2 * Painter.panelX - 10, height - 15, 8321219, 0);
                ProgressBarRegistry.drawScrollBar(panelName, x + ScreenUtil.getWidth() - 10 - 2 * Painter.panelX - 8, y + 2,
                        height - 4);
                Painter.drawButton(menuRectCancel[0], menuRectCancel[1], 8, menuRectCancel[2], 2547, menuSelection == 4);
                Painter.drawButton(menuRectTop[0], menuRectTop[1], 8, menuRectTop[2], 2570, menuSelection == 3);
                Painter.drawFrame(5, menuRectAdjustA[0], menuRectAdjustA[1], menuRectAdjustA[2], menuRectAdjustA[3]);
                Painter.drawFrame(5, menuRectAdjustB[0], menuRectAdjustB[1], menuRectAdjustB[2], menuRectAdjustB[3]);
                // The y expression centres the text in its row: (2y + rowHeight - textHeight) / 2.
                // With row height 40 and text height 16, the text starts 12 px below the row top.
                Painter.drawText(Strings.get(971, "di_战场显示调整", null) + "【" + levelLabels[levelA] + "】",
                        menuRectAdjustA[0] + 5, (2 * menuRectAdjustA[1] + rowHeightPanel - textHeight) / 2, 0, 8321219);
                Painter.drawText(Strings.get(972, "di_战场画质调节", null) + "【" + levelLabels[levelB] + "】",
                        menuRectAdjustB[0] + 5, (2 * menuRectAdjustB[1] + rowHeightPanel - textHeight) / 2, 0, 8321219);
                // The focused setting row gets a frame 2 px larger on every side.
                if (menuSelection == 1) {
                    Painter.drawFrame(3, x - 2, menuRectAdjustB[1] - 2, menuRectAdjustB[2] + 4, menuRectAdjustB[3] + 4);
                } else if (menuSelection == 0) {
                    Painter.drawFrame(3, x - 2, menuRectAdjustA[1] - 2, menuRectAdjustA[2] + 4, menuRectAdjustA[3] + 4);
                }
            } else if (phase == 4) {
                BattleReset.draw();
            }
            if (Painter.isDialogOpen()) {
                Painter.drawDialog();
            }
            ConfigLoader.setColor(16777215);
        } catch (Exception e) {
            e.printStackTrace();
            reset();
            LoadingScreen.start(2);
            Painter.showMessage(Strings.get(946, "di_提示战斗异常", null));
        }
    }

    /**
     * Looks the id up as a target first, then as an army; returns -1 when neither knows it (or the
     * army situation has not been loaded).
     */
    private static long resolveTargetId(long id) {
        long[] targets = WorldState.getPrimaryKeys();
        // the army situation not loaded yet (a battle the arena opened first): nothing to look in
        if (targets == null) {
            return -1L;
        }
        int idx;
        // The index from indexOfPrimaryList is used directly on the array from getPrimaryKeys, so
        // both must refer to the same list.
        if ((idx = WorldState.indexOfPrimaryList(id)) >= 0) {
            return targets[idx];
        }
        int armyIdx;
        if ((armyIdx = WorldState.indexOfTertiaryList(id)) >= 0) {
            return WorldState.getTertiaryKey(armyIdx);
        }
        return -1L;
    }

    /**
     * Drops every per-battle array, the cutscene and the aim state, and sets battleSpeed to -1.
     * Map, scroll and phase are left as they are, and the next fight response reallocates the
     * arrays.
     */
    public static void reset() {
        unitIds = null;
        sides = null;
        unitNames = null;
        unitTypes = null;
        unitMaxCounts = null;
        unitGroupCounts = null;
        attackCooldowns = null;
        lastAttackTimes = null;
        unitX = null;
        unitY = null;
        unitFlags = null;
        unitStatus = null;
        lineBlocked = null;
        unitAmounts = null;
        lineUnitIds = null;
        lineValuesA = null;
        lineValuesB = null;
        lineTimes = null;
        reserveLines = null;
        frontLines = null;
        actionTypes = null;
        actionParams = null;
        actionTimes = null;
        unitIds = null;
        unitIds = null;
        unitIds = null;
        unitIds = null;
        moveCommands = null;
        moveTimes = null;
        moveValues = null;
        waitQueue = null;
        waitTimes = null;
        waitValuesA = null;
        waitValuesB = null;
        marchQueue = null;
        marchTimes = null;
        marchValuesA = null;
        marchValuesB = null;
        attackLists = null;
        attackIcons = null;
        attackDone = null;
        attackTimes = null;
        attackStatus = null;
        attackValues = null;
        attackFlagsA = null;
        attackFlagsB = null;
        stopTimes = null;
        stopFlags = null;
        fightQueue = null;
        fightTimes = null;
        fightValuesA = null;
        fightValuesB = null;
        pauseQueue = null;
        continueQueue = null;
        currentFightId = null;
        Animation.reset();
        Animation.playingId = -1;
        Animation.clear();
        actionDelay = 0;
        unusedCounter = 0;
        battleRunning = false;
        wallMaxValue = 0;
        playerSideCache = -1;
        battleSpeed = -1;
        casualtyFlags = null;
        casualtyX = null;
        casualtyY = null;
        casualtyIcons = null;
        effectStates = null;
        effectNames = null;
        effectTargets = null;
        effectX = null;
        effectY = null;
        effectKinds = null;
        clearAim();
        ChatPanel.reset();
    }

    /**
     * Layer order: a cleared screen, map, front cells, units with their bars and effects, HUD, then
     * the cutscene animation on top.
     */
    private static void drawBattle() {
        debugTimingsB = "                     " + (ScreenUtil.currentTimeMillis() - frameStartTime) + "---1---\n";
        frameStartTime = ScreenUtil.currentTimeMillis();
        // The frame starts from a black fill, then the map, so nothing from the previous frame
        // stays visible outside the map.
        ConfigLoader.setColor(0);
        ConfigLoader.fillRect(0, 0, screenWidth, screenHeight);
        Fonts.drawMap("battleMap");
        debugTimingsB = debugTimingsB + (ScreenUtil.currentTimeMillis() - frameStartTime) + "---2---\n";
        frameStartTime = ScreenUtil.currentTimeMillis();
        debugTimingsB = debugTimingsB + (ScreenUtil.currentTimeMillis() - frameStartTime) + "---3---\n";
        frameStartTime = ScreenUtil.currentTimeMillis();
        debugTimingsB = debugTimingsB + (ScreenUtil.currentTimeMillis() - frameStartTime) + "---4---\n";
        frameStartTime = ScreenUtil.currentTimeMillis();
        drawFrontSlots();
        debugTimingsB = debugTimingsB + (ScreenUtil.currentTimeMillis() - frameStartTime) + "---5---\n";
        frameStartTime = ScreenUtil.currentTimeMillis();
        drawUnits();
        debugTimingsB = debugTimingsB + (ScreenUtil.currentTimeMillis() - frameStartTime) + "---6---\n";
        frameStartTime = ScreenUtil.currentTimeMillis();
        drawHud();
        debugTimingsB = debugTimingsB + (ScreenUtil.currentTimeMillis() - frameStartTime) + "---7---\n";
        frameStartTime = ScreenUtil.currentTimeMillis();
        // The cutscene is drawn only while a fight animation set by event 10 is active.
        if (currentFightId != null) {
            Animation.draw();
        }
    }

    /**
     * Runs every queued action whose due time has passed. A handler returns completed=true to free
     * its queue slot, or false to run again next frame. With startTime 10000 and now 13500,
     * elapsed is 3500, so an action due at 3000 runs and one due at 4000 waits.
     */
    public static void processActions() {
        if (actionTypes != null) {
            long elapsed = Clock.now() - startTime;
            for (int i = 0; i < actionTypes.length; i++) {
                if (actionTypes[i] >= 0 && elapsed >= actionTimes[i]) {
                    byte actionType = actionTypes[i];
                    short index = actionParams[i];
                    boolean actionCompleted = false;
                    if (actionType == 1) {
                        // a unit enters the march lane
                        if (index >= 0) {
                            byte som = moveCommands[index];
                            long timerId = moveTimes[index];
                            int la = moveValues[index];
                            int free = -1;
                            // Looks for a free lane slot. If there is none, the four lane arrays
                            // grow together by 200, copying the old entries and marking the new
                            // ones -1.
                            for (int j = 0; j < lineUnitIds[som].length; j++) {
                                if (lineUnitIds[som][j] == -1L) {
                                    free = j;
                                    break;
                                }
                            }
                            if (free < 0) {
                                int size = lineUnitIds[som].length + 200;
                                long[] newIds = new long[size];
                                int[] newValuesA = new int[size];
                                int[] newValuesB = new int[size];
                                long[] newTimes = new long[size];
                                for (int j = 0; j < newIds.length; j++) {
                                    newIds[j] = -1L;
                                }
                                for (int j = 0; j < lineUnitIds[som].length; j++) {
                                    newIds[j] = lineUnitIds[som][j];
                                    newValuesA[j] = lineValuesA[som][j];
                                    newValuesB[j] = lineValuesB[som][j];
                                    newTimes[j] = lineTimes[som][j];
                                }
                                lineUnitIds[som] = newIds;
                                lineValuesA[som] = newValuesA;
                                lineValuesB[som] = newValuesB;
                                lineTimes[som] = newTimes;
                            }
                            // The unit goes into the first free slot with zero progress and the
                            // current time, so updateMarching counts its march from now.
                            for (int j = 0; j < lineUnitIds[som].length; j++) {
                                if (lineUnitIds[som][j] != -1L) {
                                    continue;
                                }
                                lineUnitIds[som][j] = timerId;
                                lineValuesA[som][j] = la;
                                lineValuesB[som][j] = 0;
                                lineTimes[som][j] = Clock.now();
                                int idx;
                                if ((idx = ArrayUtil.indexOf(timerId, unitIds)) >= 0) {
                                    // Starts at its own lane start. Rows cycle through five
                                    // positions: with cellHeight 40, rowCounter 0 gives y 596, 1
                                    // gives 636, and after 4 the counter wraps to 0.
                                    unitX[idx] = (short) (som == 0 ? edgeInsets[0] : mapWidth - edgeInsets[1]);
                                    unitY[idx] = (short) (576 + cellHeight / 2 + rowCounter++ * cellHeight);
                                    if (rowCounter == 5) {
                                        rowCounter = 0;
                                    }
                                } else {
                                    ScreenUtil.log("战场：" + timerId + "添加到行军区失败!!");
                                }
                                break;
                            }
                            // The move entry is freed whether or not the unit was found.
                            moveCommands[index] = -1;
                        }
                        actionCompleted = true;
                    } else if (actionType == 2) {
                        if (index >= 0) {
                            waitQueue[index] = -1;
                        }
                        actionCompleted = true;
                    } else if (actionType == 3) {
                        // a unit walks into its front-line slot
                        if (index < 0) {
                            actionCompleted = true;
                        } else {
                            // marchQueue holds the side, marchValuesA the mapped inner index and
                            // marchValuesB the outer index; getColumnX and getRowY take them in
                            // that pairing.
                            byte dir = marchQueue[index];
                            long id = marchTimes[index];
                            int idx;
                            if ((idx = ArrayUtil.indexOf(id, unitIds)) < 0) {
                                actionCompleted = true;
                            } else if ((unitFlags[idx] & 0x40) == 64) {
                                actionCompleted = true;
                            } else {
                                String text = unitNames[idx];
                                // On the first frame the unit claims its slot: it leaves the lane
                                // and the reserve, its cooldown clock restarts, and the idle
                                // action 3 changes to 2 while it walks.
                                if (frontLines[dir][marchValuesB[index]][marchValuesA[index]] != id) {
                                    removeFromMarch(id);
                                    removeFromReserve(id);
                                    markAttackTime(id);
                                    frontLines[dir][marchValuesB[index]][marchValuesA[index]] = id;
                                    if (Fonts.getAction(text) == 3) {
                                        Fonts.setAction(text, 2, -1);
                                    }
                                }
                                // Moves 15 px per frame on each axis toward the slot centre and
                                // snaps on overshoot. From x 100 to target 140 it goes 115, 130,
                                // then 140 instead of 145.
                                int targetX = getColumnX(dir, marchValuesB[index]) + cellWidth / 2;
                                int targetY = getRowY(marchValuesA[index]) + cellHeight / 2;
                                if (targetX > unitX[idx]) {
                                    unitX[idx] += 15;
                                    if (unitX[idx] > targetX) {
                                        unitX[idx] = (short) targetX;
                                    }
                                } else if (targetX < unitX[idx]) {
                                    unitX[idx] -= 15;
                                    if (unitX[idx] < targetX) {
                                        unitX[idx] = (short) targetX;
                                    }
                                }
                                if (targetY > unitY[idx]) {
                                    unitY[idx] += 15;
                                    if (targetY < unitY[idx]) {
                                        unitY[idx] = (short) targetY;
                                    }
                                } else if (targetY < unitY[idx]) {
                                    unitY[idx] -= 15;
                                    if (targetY > unitY[idx]) {
                                        unitY[idx] = (short) targetY;
                                    }
                                }
                                // The action stays pending until the unit stands exactly on the
                                // slot centre; then the walking action 2 or 4 changes to idle 3
                                // and the entry is freed.
                                if (unitX[idx] == targetX && unitY[idx] == targetY) {
                                    marchQueue[index] = -1;
                                    int action;
                                    if ((action = Fonts.getAction(text)) == 2 || action == 4) {
                                        Fonts.setAction(text, 3, -1);
                                    }
                                    actionCompleted = true;
                                } else {
                                    actionCompleted = false;
                                }
                            }
                        }
                    } else if (actionType == 4) {
                        if (index >= 0) {
                            // Pause freezes progress on that side's lane until a continue action
                            // clears the flag.
                            lineBlocked[pauseQueue[index]] = true;
                            pauseQueue[index] = -1;
                        }
                        actionCompleted = true;
                    } else if (actionType == 5) {
                        // a unit leaves the battle, retreating or dying
                        if (index < 0) {
                            actionCompleted = true;
                        } else {
                            // stopTimes holds the unit id of the leave entry.
                            long timerId = stopTimes[index];
                            int idx;
                            if ((idx = ArrayUtil.indexOf(timerId, unitIds)) >= 0) {
                                String text = getAnimName(timerId);
                                int x = getUnitX(timerId);
                                int y = getUnitY(timerId);
                                int iconId = getUnitIcon(timerId);
                                // Marked first so that later march or front-move actions for this
                                // unit finish at once.
                                unitFlags[idx] |= 0x40;
                                // Leaving waits while a hit effect (0x08) is still playing, unless
                                // the mode is 2, which starts the retreat immediately.
                                if (stopFlags[index] == 2 || (unitFlags[idx] & 8) != 8) {
                                    boolean offScreen = false;
                                    // Retreat: on the first frame the sprite loads, 0x20 is set,
                                    // the walk action starts and the unit is lifted 20 px. After
                                    // that it steps 10 px per frame toward its own edge. The
                                    // off-map test uses the x read before the step, so with left
                                    // inset 300 a side-0 unit is removed once it was left of 200.
                                    if (stopFlags[index] == 2) {
                                        if ((unitFlags[idx] & 0x20) != 32) {
                                            Fonts.loadSprite(text, iconId, x, y, true);
                                            Fonts.bindSprite(text, iconId);
                                            unitFlags[idx] |= 0x20;
                                            Fonts.setAction(text, 2, -1);
                                            int newY = y - 20;
                                            int moved;
                                            if ((moved = ArrayUtil.indexOf(timerId, unitIds)) >= 0) {
                                                unitY[moved] = (short) newY;
                                            }
                                        }
                                        if (sides[idx] == 0) {
                                            setUnitX(timerId, x - 10);
                                            Fonts.setSpritePosition(text, x, y);
                                            if (x < edgeInsets[0] - 100) {
                                                offScreen = true;
                                            }
                                        } else {
                                            setUnitX(timerId, x + 10);
                                            Fonts.setSpritePosition(text, x, y);
                                            if (x > mapWidth - edgeInsets[1] + 100) {
                                                offScreen = true;
                                            }
                                        }
                                    } else {
                                        // Non-retreat leave: action 1 starts once. The unit is
                                        // removed when the sprite's play state is 1 or 2 and no
                                        // hit effect is playing.
                                        if ((unitFlags[idx] & 0x10) != 16) {
                                            Fonts.loadSprite(text, iconId, x, y, true);
                                            Fonts.bindSprite(text, iconId);
                                            unitFlags[idx] |= 0x10;
                                            Fonts.setAction(text, 1, 0);
                                        }
                                        int animState;
                                        if (((animState = Fonts.getPlayState(text)) == 1 || animState == 2)
                                                && (unitFlags[idx] & 8) != 8) {
                                            offScreen = true;
                                        }
                                    }
                                    // Removal clears the unit slot, the lane, and both grids, and
                                    // frees the leave entry, which completes the action.
                                    if (offScreen) {
                                        removeUnit(timerId);
                                        removeFromMarch(timerId);
                                        removeFromReserve(timerId);
                                        removeFromFront(timerId);
                                        stopTimes[index] = -1L;
                                        actionCompleted = true;
                                    } else {
                                        actionCompleted = false;
                                    }
                                } else {
                                    actionCompleted = false;
                                }
                            } else {
                                actionCompleted = true;
                            }
                        }
                    } else if (actionType == 6) {
                        // processAttack returns false while animations still play, so the action
                        // stays queued.
                        actionCompleted = processAttack(index);
                    } else if (actionType == 7) {
                        ScreenUtil.log("战场：执行指令：战斗结束");
                        // Battle over opens the end dialog, which sets battleEndFlag.
                        showDialog(0);
                        actionCompleted = true;
                    } else if (actionType == 8) {
                        if (index >= 0) {
                            lineBlocked[continueQueue[index]] = false;
                            continueQueue[index] = -1;
                        }
                        actionCompleted = true;
                    } else if (actionType == 9) {
                        actionCompleted = processMoveInFront(index);
                    } else if (actionType == 10) {
                        // The queued name is loaded as the cutscene. On success it starts from
                        // frame 0 on the battle map and the stored name is consumed; on failure no
                        // cutscene is set.
                        if (index >= 0 && customTexts != null && customTexts[index] != null) {
                            Animation.load(currentFightId = customTexts[index]);
                            if (Animation.load(currentFightId) >= 0) {
                                Animation.frame = 0;
                                Animation.setRepeat(-1);
                                Animation.mapName = "battleMap";
                                Animation.mode = 0;
                                customTexts[index] = null;
                            } else {
                                currentFightId = null;
                            }
                        }
                        actionCompleted = true;
                    }
                    if (actionCompleted) {
                        actionTypes[i] = -1;
                    }
                }
            }
        }
        debugTimingsA = debugTimingsA + (ScreenUtil.currentTimeMillis() - frameStartTime) + "---3---\n";
        frameStartTime = ScreenUtil.currentTimeMillis();
        // After the queue, lane positions advance, reserve units keep their idle action, and the
        // wall and cutscene sprites update.
        updateMarching();
        debugTimingsA = debugTimingsA + (ScreenUtil.currentTimeMillis() - frameStartTime) + "---4---\n";
        frameStartTime = ScreenUtil.currentTimeMillis();
        updateReserve();
        debugTimingsA = debugTimingsA + (ScreenUtil.currentTimeMillis() - frameStartTime) + "---5---\n";
        frameStartTime = ScreenUtil.currentTimeMillis();
        Fonts.updateSprite("efficacywall");
        debugTimingsA = debugTimingsA + (ScreenUtil.currentTimeMillis() - frameStartTime) + "---6---\n";
        frameStartTime = ScreenUtil.currentTimeMillis();
        if (currentFightId != null) {
            Animation.update();
            // When the cutscene finishes, the animation's map name and mode are set back.
            if (Animation.isFinished()) {
                currentFightId = null;
                Animation.mapName = "carton";
                Animation.mode = -1;
            }
        }
        // Units with no troops whose sprite reports play state 1 are removed everywhere, unless a
        // leave entry still holds their id, so that the leave action finishes its own removal.
        // Every other unit's hit-effect sprite is advanced here.
        for (int i = 0; i < unitNames.length; i++) {
            String name;
            if ((name = unitNames[i]) != null) {
                long id = unitIds[i];
                if (unitGroupCounts[i] == 0 && Fonts.getPlayState(name) == 1) {
                    boolean remove = true;
                    if (stopTimes != null && ArrayUtil.indexOf(id, stopTimes) >= 0) {
                        remove = false;
                    }
                    if (remove) {
                        removeUnit(id);
                        removeFromMarch(id);
                        removeFromReserve(id);
                        removeFromFront(id);
                    }
                } else {
                    Fonts.updateSprite(name + "effect");
                }
            }
        }
        debugTimingsA = debugTimingsA + (ScreenUtil.currentTimeMillis() - frameStartTime) + "---7---\n";
        frameStartTime = ScreenUtil.currentTimeMillis();
    }

    /**
     * Picks which units to draw, sorts them by depth and draws each one with name, rank, bars and
     * status. Then it draws the wall, casualty numbers, hit effects and the selection cursor on
     * top.
     */
    private static void drawUnits() {
        debugTimingsC = (ScreenUtil.currentTimeMillis() - frameStartTime) + "-----\n";
        frameStartTime = ScreenUtil.currentTimeMillis();
        long now = Clock.now();
        int hpBarWidth = Fonts.getImageWidth(666, 0);
        Fonts.getImageHeight(666, 0);
        int[] leftSlots = new int[5];
        int[] rightSlots = new int[5];
        // Marks which unit slots pass the filters below; the count sizes the arrays handed to
        // depth sorting.
        boolean[] drawingUnitFlag = new boolean[unitIds.length];
        int count = 0;
        // adapt how many marching units are drawn to the frame rate
        if (lastTickTime == -1L) {
            lastTickTime = ScreenUtil.currentTimeMillis();
        } else if (ScreenUtil.currentTimeMillis() - lastTickTime > 1000L) {
            lastTickTime = ScreenUtil.currentTimeMillis();
            if (Clock.getFps() < 25) {
                if ((maxReserveCount -= 5) < 0) {
                    maxReserveCount = 0;
                }
            } else if ((maxReserveCount += 2) > 30) {
                maxReserveCount = 30;
            }
        }
        int extraCount = 0;
        for (int i = 0; i < unitIds.length; i++) {
            // The visibility box is 120×150 px, starting 80 px left of and 100 px above the unit's
            // point.
            if (ScreenUtil.outsideRect(unitX[i] - scrollX - 80, unitY[i] - scrollY - 100, 120, 150, 0, 0,
                    screenWidth, screenHeight) != 1) {
                String unitName = unitNames[i];
                if (unitIds[i] >= 0L && (Fonts.getPlayState(unitName) != 1 || (unitFlags[i] & 0x10) != 16)) {
                    short selX = unitX[i];
                    int selY = unitY[i] - 576;
                    // At each lane end only one unit per row is drawn. The row is (y - 576) /
                    // cellHeight, so with cellHeight 40, y 656 is row 2.
                    if (selX == lineLeftX) {
                        if (leftSlots[selY / cellHeight] <= 0) {
                            leftSlots[selY / cellHeight]++;
                            drawingUnitFlag[i] = true;
                            count++;
                        }
                    } else if (selX == lineRightX) {
                        if (rightSlots[selY / cellHeight] <= 0) {
                            rightSlots[selY / cellHeight]++;
                            drawingUnitFlag[i] = true;
                            count++;
                        }
                    } else if (getFrontSide(unitIds[i]) >= 0) {
                        drawingUnitFlag[i] = true;
                        count++;
                    } else if (extraCount < maxReserveCount) {
                        drawingUnitFlag[i] = true;
                        extraCount++;
                        count++;
                    }
                }
            }
        }
        debugTimingsC = debugTimingsC + (ScreenUtil.currentTimeMillis() - frameStartTime) + "-----\n";
        frameStartTime = ScreenUtil.currentTimeMillis();
        String[] visibleNames = new String[count];
        int[] visibleIndices = new int[count];
        int n = 0;
        for (int i = 0; i < drawingUnitFlag.length; i++) {
            if (drawingUnitFlag[i]) {
                visibleIndices[n] = i;
                visibleNames[n++] = unitNames[i];
            }
        }
        debugTimingsC = debugTimingsC + (ScreenUtil.currentTimeMillis() - frameStartTime) + "-----\n";
        frameStartTime = ScreenUtil.currentTimeMillis();
        // Sorting returns names, so each name is mapped back to its slot through its position in
        // visibleNames. Names are unique because of the counter suffix.
        String[] sortedNames = Fonts.sortByDepth(visibleNames);
        debugTimingsC = debugTimingsC + (ScreenUtil.currentTimeMillis() - frameStartTime) + "-----\n";
        frameStartTime = ScreenUtil.currentTimeMillis();
        boolean arena = Clock.getPreviousState() == 84;
        byte arenaSide = -1;
        if (arena) {
            arenaSide = ArenaMenu.getBattleResult();
        }
        for (int i = 0; i < sortedNames.length; i++) {
            String unitName = sortedNames[i];
            int idx;
            if ((idx = visibleIndices[ScreenUtil.indexOf(unitName, visibleNames)]) >= 0) {
                byte flags = unitFlags[idx];
                if (Fonts.getPlayState(unitName) != 1 || (flags & 0x10) != 16) {
                    int drawX = unitX[idx] - scrollX;
                    int drawY = unitY[idx] - scrollY;
                    byte side = sides[idx];
                    long unitId = unitIds[idx];
                    boolean isFront = getFrontSide(unitId) != -1;
                    // battleType 6 shows every unit. Otherwise setting 5 = 1 hides non-front units
                    // that are not the player's generals, and setting 5 = 2 hides all non-front
                    // units. So with setting 2, the player's own general waiting in reserve is not
                    // drawn.
                    if (battleType == 6 || (ClientState.getSetting(5) != 1 || PlayerRoster.indexOfGeneral(0, unitId) >= 0 || isFront)
                            && (ClientState.getSetting(5) != 2 || isFront)) {
                        Fonts.drawImage(664, drawX - hpBarOffsetX / 2, drawY - hpBarOffsetY / 2, 0);
                        Fonts.bindSprite(unitName, getUnitIcon(unitId));
                        Fonts.updateSprite(unitName);
                        Fonts.setSpritePosition(unitName, drawX, drawY);
                        // Side 1 is drawn mirrored and side 0 is not; a retreating unit (0x20)
                        // swaps, so it faces its own edge.
                        int flip = 0;
                        if (side == 0) {
                            if ((flags & 0x20) == 32) {
                                flip = 2;
                            }
                        } else if ((flags & 0x20) != 32) {
                            flip = 2;
                        }
                        Fonts.drawSprite(unitName, flip);
                        // The name sits 80 px above the unit point, or 100 px for front units, to
                        // leave room for the bars drawn below the name.
                        int labelY = drawY - 80;
                        if (isFront) {
                            labelY -= 20;
                        }
                        String displayName = unitName.substring(0, unitName.length() - 5);
                        // Arena: the side matching the battle result versus the other side.
                        // Elsewhere: the player's generals, the rest of the player's side, and
                        // enemies, with a fixed colour while the player's side is still unknown.
                        int color = 16711935;
                        if (arena) {
                            color = side == arenaSide ? 1869550 : 16711680;
                        } else {
                            int playerSide;
                            if ((playerSide = getPlayerSide()) != -1) {
                                color = unitId != -1L && PlayerRoster.indexOfGeneral(0, unitId) >= 0 ? 1869550
                                        : side == playerSide ? 16776960 : 16719647;
                            }
                        }
                        Painter.drawOutlinedText(displayName, drawX - ConfigLoader.stringWidth(displayName) / 2, labelY,
                                color, 0, 0);
                        if (!isFront) {
                            if (ClientState.getSetting(4) >= 1) {
                                short rankIcon = Painter.getRankIcon(TroopDefs.getRank(unitTypes[idx]), 1);
                                Fonts.drawImage(rankIcon, drawX - ConfigLoader.stringWidth(displayName) / 2
                                        - Fonts.getImageWidth(rankIcon, 0) - 1, labelY, 0);
                            }
                        } else {
                            short rankIcon = Painter.getRankIcon(TroopDefs.getRank(unitTypes[idx]), 1);
                            if (ClientState.getSetting(4) >= 1) {
                                Fonts.drawImage(rankIcon, drawX - hpBarWidth / 2 - Fonts.getImageWidth(rankIcon, 0) - 1,
                                        labelY + fontHeight, 0);
                            }
                            int barX = drawX - hpBarWidth / 2;
                            int barY = labelY + fontHeight;
                            short cooldown = attackCooldowns[idx];
                            long lastAttack = lastAttackTimes[idx];
                            // Cooldown fill is width × (cooldown - remaining) / cooldown. With
                            // cooldown 3000 and 1200 ms since the last attack, remaining is 1800
                            // and the bar is 40 % full. The troop bar, drawn only in this branch,
                            // divides by the starting count, falling back to the current count and
                            // then 1.
                            if (cooldown > 0) {
                                int remaining;
                                if ((remaining = (int) (cooldown - (now - lastAttack))) < 0) {
                                    remaining = 0;
                                }
                                int y = barY + 4;
                                Fonts.drawImage(666, barX, y, 0);
                                Fonts.drawImageRegion(667, barX + 1, y + 1, 0, 0,
                                        Fonts.getImageWidth(667, 0) * (cooldown - remaining) / cooldown,
                                        Fonts.getImageHeight(667, 0), 0, true);
                                int troopY = y + (Fonts.getImageHeight(667, 0) + 4);
                                short maxCount;
                                if ((maxCount = unitMaxCounts[idx]) == 0 && (maxCount = unitGroupCounts[idx]) == 0) {
                                    maxCount = 1;
                                }
                                Fonts.drawImageRegion(669, barX + 1, troopY, 0, 0,
                                        Fonts.getImageWidth(669, 0) * unitGroupCounts[idx] / maxCount,
                                        Fonts.getImageHeight(669, 0), 0, true);
                                int numberWidth = Painter.getNumberWidth(5, unitGroupCounts[idx]);
                                int numberHeight = Painter.getNumberHeight(5);
                                Painter.drawNumber(5, unitGroupCounts[idx], -1, barX + (hpBarWidth - numberWidth) / 2,
                                        troopY + (Fonts.getImageHeight(669, 0) - numberHeight) / 2, true);
                            }
                            short status;
                            // The status icon goes on the outer side of the bars: right for side
                            // 0, left for side 1.
                            if ((status = unitStatus[idx]) > 0) {
                                int iconX;
                                int iconY;
                                if (side == 0) {
                                    iconX = barX + hpBarWidth;
                                    iconY = barY + 4;
                                } else {
                                    iconX = barX - 18;
                                    iconY = barY + 4;
                                }
                                if (status == 1) {
                                    Fonts.drawImage(7982, iconX, iconY, 0);
                                } else if (status == 2) {
                                    Fonts.drawImage(7985, iconX, iconY, 0);
                                } else if (status == 3) {
                                    Fonts.drawImage(7983, iconX, iconY, 0);
                                } else if (status == 4) {
                                    Fonts.drawImage(7984, iconX, iconY, 0);
                                }
                            }
                            String effectName;
                            // The hit effect is drawn only while its sprite is still playing
                            // (state 0).
                            if ((unitFlags[idx] & 8) == 8
                                    && Fonts.getPlayState(effectName = unitName + "effect") == 0) {
                                Fonts.drawSprite(effectName, 0);
                            }
                        }
                    }
                }
            }
        }
        debugTimingsC = debugTimingsC + (ScreenUtil.currentTimeMillis() - frameStartTime) + "-END-\n";
        frameStartTime = ScreenUtil.currentTimeMillis();
        String wallName = "efficacywall";
        if (Fonts.getPlayState("efficacywall") == 0) {
            Fonts.drawSprite(wallName, 0);
        }
        // The wall bar is drawn at a fixed position near the right edge of the map, filled by
        // wallValue / wallMaxValue.
        if (wallMaxValue > 0) {
            int wallX = mapWidth - 275 - scrollX;
            int wallY = mapHeight / 2 - 65 - scrollY;
            Fonts.drawImage(666, wallX, wallY, 0);
            Fonts.drawImageRegion(669, wallX + 1, wallY + 6, 0, 0, Fonts.getImageWidth(669, 0) * wallValue / wallMaxValue,
                    Fonts.getImageHeight(669, 0), 0, true);
            wallY += 6;
            int numberWidth = Painter.getNumberWidth(5, wallValue);
            int numberHeight = Painter.getNumberHeight(5);
            Painter.drawNumber(5, wallValue, -1, wallX + (hpBarWidth - numberWidth) / 2,
                    wallY + (Fonts.getImageHeight(669, 0) - numberHeight) / 2, true);
        }
        // Casualty numbers and hit effects are drawn after the units, so they appear on top.
        drawCasualties();
        int[] clip;
        ConfigLoader.setClip((clip = ConfigLoader.getClip())[0], clip[1], clip[2], clip[3]);
        drawAttackEffects();
        // Second cursor, drawn above the units, at the same slot centre that drawFrontSlots uses:
        // the outer index gives x and the inner index gives y. It is hidden while
        // GameScriptManager.stage is 0.
        int column = selectedColumn;
        int selX = getColumnX(selectedSide, selectedRow) - scrollX + cellWidth / 2;
        int selY = getRowY(column) - scrollY + cellHeight / 2;
        String selectName = "selectGeneral2";
        Fonts.createSprite("selectGeneral2", 1379, 0, 0);
        if (GameScriptManager.stage != 0 && ScreenUtil.outsideRect(selX - Fonts.getSpriteOffsetX(selectName),
                selY - Fonts.getSpriteOffsetY(selectName), Fonts.getSpriteWidth(selectName),
                Fonts.getSpriteHeight(selectName), 0, 0, screenWidth, screenHeight) != 1) {
            if (aimMode) {
                Fonts.setAction(selectName, 0, -1);
            } else {
                Fonts.setAction(selectName, 2, -1);
            }
            Fonts.setSpritePosition(selectName, selX, selY);
            Fonts.updateSprite(selectName);
            Fonts.drawSprite(selectName, 0);
        }
    }

    /**
     * Places each lane unit by its march progress and sets its walking action; the result is 0.
     */
    private static int updateMarching() {
        long now = Clock.now();
        int mapRight = Fonts.getMapWidth("battleMap");
        // Lane ends are computed once per map from the insets and lane lengths; the right end is
        // mirrored from the map width.
        if (lineLeftX == -1 || lineRightX == -1) {
            lineLeftX = edgeInsets[0] + scrollLimits[0];
            lineRightX = mapRight - (edgeInsets[1] + scrollLimits[1]);
        }
        for (int side = 0; side < 2; side++) {
            long[] ids = lineUnitIds[side];
            int idsLen = ids.length;
            long[] times = lineTimes[side];
            int[] subVals = lineValuesB[side];
            int[] vals = lineValuesA[side];
            int baseX = edgeInsets[side];
            for (int j = 0; j < idsLen; j++) {
                long id;
                if ((id = ids[j]) >= 0L) {
                    int idx;
                    // Units already standing on a lane end are not advanced, and neither are units
                    // whose flag byte has 0x20 set.
                    if ((idx = ArrayUtil.indexOf(id, unitIds)) >= 0 && (unitFlags[idx] & 0x20) != 32 && unitX[idx] != lineLeftX
                            && unitX[idx] != lineRightX) {
                        String text = unitNames[idx];
                        if (!lineBlocked[side]) {
                            // Progress grows by real time since the last update unless the side is
                            // paused. The timestamp is refreshed either way, so paused time is
                            // never counted later.
                            subVals[j] = (int) (subVals[j] + (now - times[j]));
                        }
                        times[j] = now;
                        if (subVals[j] > vals[j]) {
                            subVals[j] = vals[j];
                        }
                        int progress = 0;
                        if (vals[j] > 0) {
                            // Distance is progress × lane length / duration. With duration 20000,
                            // progress 5000 and lane 400, the unit is 100 px from its lane start;
                            // for side 0 with base 300 that is x 400, and side 1 mirrors it from
                            // the right edge.
                            progress = subVals[j] * scrollLimits[side] / vals[j];
                        }
                        if (mapId == 5152 && sides[idx] == 1) {
                            baseX = 500;
                        }
                        int x = side == 0 ? progress + baseX : mapRight - (progress + baseX);
                        unitX[idx] = (short) x;
                        // Sprite position and action are updated only on screen. The action is 3
                        // once arrived, 4 for durations over 30000 ms, and 2 otherwise.
                        if (ScreenUtil.outsideRect(unitX[idx] - scrollX - 80, unitY[idx] - scrollY - 100, 120, 150, 0, 0,
                                screenWidth, screenHeight) != 1) {
                            Fonts.setSpritePosition(text, x, unitY[idx]);
                            int action = 3;
                            if (subVals[j] < vals[j]) {
                                if (vals[j] > 30000) {
                                    action = 4;
                                } else {
                                    action = 2;
                                }
                            }
                            Fonts.setAction(text, action, -1);
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Keeps every reserve unit in the idle action 3 each frame.
     */
    private static void updateReserve() {
        for (int i = 0; i < 2; i++) {
            long[][] lines;
            if ((lines = reserveLines[i]) != null) {
                for (int j = 0; j < lines.length; j++) {
                    long[] line = lines[j];
                    for (int k = 0; k < line.length; k++) {
                        long id;
                        if ((id = line[k]) >= 0L) {
                            Fonts.setAction(getAnimName(id), 3, -1);
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws each cell's background and, for the selected cell, the cursor sprite with action 1 in
     * aim mode or 3 otherwise.
     */
    private static void drawFrontSlots() {
        long[][][] lines = frontLines;
        for (int i = 0; i < 2; i++) {
            long[][] sideLines = lines[i];
            short slotIcon = iconIds[i];
            if (sideLines != null) {
                for (int j = 0; j < sideLines.length; j++) {
                    long[] line;
                    if ((line = sideLines[j]) != null) {
                        for (int k = 0; k < line.length; k++) {
                            // The outer index j picks the column through getColumnX and the inner
                            // index k the row through getRowY, the same mapping selectSlotAt uses
                            // for hit tests.
                            int x = getColumnX(i, j) - scrollX;
                            int y = getRowY(k) - scrollY;
                            Fonts.drawImage(slotIcon, x + (cellWidth - iconOffsetX) / 2, y + (cellHeight - iconOffsetY) / 2, 0);
                            int column = selectedColumn;
                            if (GameScriptManager.stage != 0 && selectedSide == i && column == k && selectedRow == j) {
                                String selectName = "selectGeneral";
                                Fonts.createSprite("selectGeneral", 1379, 0, 0);
                                int centerXPos = x + cellWidth / 2;
                                int centerYPos = y + cellHeight / 2;
                                if (ScreenUtil.outsideRect(centerXPos - Fonts.getSpriteOffsetX(selectName),
                                        centerYPos - Fonts.getSpriteOffsetY(selectName), Fonts.getSpriteWidth(selectName),
                                        Fonts.getSpriteHeight(selectName), 0, 0, screenWidth, screenHeight) != 1) {
                                    if (aimMode) {
                                        Fonts.setAction(selectName, 1, -1);
                                    } else {
                                        Fonts.setAction(selectName, 3, -1);
                                    }
                                    Fonts.setSpritePosition(selectName, centerXPos, centerYPos);
                                    Fonts.updateSprite(selectName);
                                    Fonts.drawSprite(selectName, 0);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws the top bars with each side's troop total, the battle timer, the minimap, the soft
     * keys and the reinforcement button, all only while redrawPending is set.
     */
    private static void drawHud() {
        if (redrawPending) {
            if (ChatPanel.getDisplayState() != 1) {
                int numberHeight = Painter.getNumberHeight(4);
                // 240-pixel-wide screens move the top bars down 18 px.
                int top = screenWidth <= 240 ? 18 : 0;
                Fonts.drawImage(670, 0, top, 0);
                int leftTroops = getTotalTroops(0);
                Painter.drawNumber(4, leftTroops, -1, 40 + (48 - Painter.getNumberWidth(6, leftTroops)) / 2,
                        top + 36 + (14 - numberHeight) / 2, true);
                int rightTroops = getTotalTroops(1);
                int rightX = screenWidth - Fonts.getImageWidth(671, 0);
                int rightWidth = Painter.getNumberWidth(6, rightTroops);
                Fonts.drawImage(671, rightX, top, 0);
                Painter.drawNumber(4, rightTroops, -1, rightX + 40 + (48 - rightWidth) / 2,
                        top + 36 + (14 - numberHeight) / 2, true);
                int timeHeight = Painter.getNumberHeight(7);
                // The timer is 8 digit widths wide and centred.
                int timeWidth = Painter.getDigitWidth(7) << 3;
                Painter.drawTime((Clock.now() - startTime) / 1000L, 7, (screenWidth - timeWidth) / 2, 1);
                int miniY = timeHeight + 1;
                int centerOffset = centerX - edgeInsets[0];
                int fieldWidth = mapWidth - edgeInsets[0] - edgeInsets[1];
                sliderWidth = screenWidth / 2 - 20;
                sliderHeight = (screenWidth <= 240 ? 6 : 9) * 5;
                sliderX = (screenWidth - sliderWidth) / 2;
                sliderY = miniY;
                Painter.drawFrame(8, sliderX - 2, miniY - 2, sliderWidth + 4, sliderHeight + 4);
                ConfigLoader.setColor(16711680);
                int lineX;
                // The red line marks the battle centre. With centerX 1000, left inset 200, field
                // 1600 and slider width 100, it sits 50 px into the slider.
                ConfigLoader.drawLine(lineX = sliderX + centerOffset * sliderWidth / fieldWidth, miniY, lineX,
                        miniY + sliderHeight - 1);
                int[] clip = ConfigLoader.getClip();
                ConfigLoader.setClip(sliderX, sliderY - 3, sliderWidth, sliderHeight);
                boolean[] leftRows = new boolean[5];
                boolean[] rightRows = new boolean[5];
                boolean arena = Clock.getPreviousState() == 84;
                byte arenaSide = -1;
                if (arena) {
                    arenaSide = ArenaMenu.getBattleResult();
                }
                // One dot per unit, except that at each lane end only the first unit in each row
                // gets one.
                for (int i = 0; i < unitIds.length; i++) {
                    int row = unitY[i] - 576;
                    if (unitX[i] == lineLeftX) {
                        if (leftRows[row / cellHeight]) {
                            continue;
                        }
                        leftRows[row / cellHeight] = true;
                    } else if (unitX[i] == lineRightX) {
                        if (rightRows[row / cellHeight]) {
                            continue;
                        }
                        rightRows[row / cellHeight] = true;
                    }
                    if (unitIds[i] >= 0L && Fonts.getPlayState(unitNames[i]) != 1) {
                        int dotX = unitX[i] - edgeInsets[0];
                        int dotY = unitY[i] - 576;
                        if (arena) {
                            ConfigLoader.setColor(sides[i] == arenaSide ? 16711680 : 65280);
                        } else {
                            ConfigLoader.setColor(sides[i] == 0 ? 16711680 : 65280);
                        }
                        // Dots are scaled over the field width horizontally and over five rows
                        // plus 5 px vertically.
                        ConfigLoader.fillRect(sliderX + dotX * sliderWidth / fieldWidth,
                                sliderY + dotY * sliderHeight / (cellHeight * 5 + 5), 2, 2);
                    }
                }
                ConfigLoader.setClip(clip[0], clip[1], clip[2], clip[3]);
                ConfigLoader.setColor(Screen.colors[2]);
                int viewWidth;
                // The viewport box is capped at the slider width and never starts left of it.
                if ((viewWidth = screenWidth * sliderWidth / fieldWidth) > sliderWidth) {
                    viewWidth = sliderWidth;
                }
                int viewX;
                if ((viewX = (scrollX - edgeInsets[0]) * sliderWidth / fieldWidth) <= 0) {
                    viewX = 0;
                }
                ConfigLoader.drawRect(sliderX + viewX, miniY + 1, viewWidth, sliderHeight - 3);
                // Soft-key images change with the mode; in aim mode the left key is hidden while
                // the selected cell is not attackable.
                int leftKey = 2998;
                int rightKey = 3001;
                if (aimMode) {
                    leftKey = 2570;
                    rightKey = 2569;
                    if (!isAttackable(frontLines[selectedSide][selectedRow][selectedColumn])) {
                        leftKey = -1;
                    }
                } else if (phase != 0) {
                    rightKey = 1762;
                }
                if (battleSpeed >= -1 && formationType == 8) {
                    int[] btns = Battle.getButtonRects();
                    if (ClientState.getUiMode() == 1) {
                        short[] buttonIcons;
                        int iconWidth = Fonts.getImageWidth((buttonIcons = new short[]{5710, 5711})[0], 0);
                        int iconHeight = Fonts.getImageHeight(buttonIcons[0], 0);
                        Fonts.drawImage(buttonIcons[0], btns[5], btns[1], 0);
                        Fonts.drawImage(3742, btns[5] + (iconWidth - Fonts.getImageWidth(3742, 0)) / 2,
                                btns[1] + (iconHeight - Fonts.getImageHeight(3742, 0)) / 2, 0);
                    } else {
                        Painter.drawButton(btns[5], btns[1], 14, btns[2], 3742, false);
                    }
                    if (ClientState.getUiMode() == 0 && PlatformInfo.getPlatform().equals("j2me")) {
                        Painter.drawGlyph(1, 9, btns[5] + 2, btns[1] + 2);
                    }
                }
                Battle.drawSoftKeys(leftKey, rightKey, false);
            }
            if (GameScriptManager.stage != 0) {
                ChatPanel.draw();
            }
        }
    }

    /**
     * Hit-tests every front cell against the point. It stores the first hit as the selection and
     * returns true. In aim mode, a hit on an empty or unattackable cell returns false and keeps
     * the old selection.
     */
    private static boolean selectSlotAt(int pointerX, int pointerY) {
        long[][][] lines = frontLines;
        for (int side = 0; side < 2; side++) {
            if (lines[side] != null) {
                for (int row = 0; row < lines[side].length; row++) {
                    for (int col = 0; col < lines[side][row].length; col++) {
                        if (ScreenUtil.outsideRect(pointerX, pointerY, 1, 1, getColumnX(side, row) - scrollX,
                                getRowY(col) - scrollY, cellWidth, cellHeight) != 1) {
                            long id = frontLines[side][row][col];
                            if (aimMode && (id == -1L || !isAttackable(id))) {
                                return false;
                            }
                            selectedSide = side;
                            selectedColumn = col;
                            selectedRow = row;
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Directions 0 and 1 change the inner index, bounded by the first row of side 0. Directions 2
     * and 3 move across the outer index and cross between sides at index 0. For example, direction
     * 2 on side 1 at outer index 0 lands on side 0 index 0.
     */
    private static void moveSelection(int direction) {
        // Called for its side effect of filling playerSideCache.
        getPlayerSide();
        int side = selectedSide;
        int column = selectedColumn;
        int row = selectedRow;
        if (direction == 0) {
            if (selectedColumn > 0) {
                column--;
            }
        } else if (direction == 1) {
            if (selectedColumn < frontLines[0][0].length - 1) {
                column++;
            }
        } else if (direction == 2) {
            if (selectedSide == 0) {
                if (selectedRow < frontLines[0].length - 1) {
                    row++;
                }
            } else if (--row < 0) {
                row = 0;
                side = 0;
            }
        } else if (direction == 3) {
            if (selectedSide == 0) {
                if (--row < 0) {
                    row = 0;
                    side = 1;
                }
            } else if (selectedRow < frontLines[1].length - 1) {
                row++;
            }
        }
        // A move happens only if the target cell would be visible, so keys never scroll the view.
        if (isSlotOffScreen(side, column, row) != 1) {
            selectedSide = side;
            selectedColumn = column;
            selectedRow = row;
        }
    }

    private static int isSlotOffScreen(int side, int column, int row) {
        // A cell counts as visible by its inner rectangle, inset 10 px on every side.
        return ScreenUtil.outsideRect(getColumnX(side, row) - scrollX + 10, getRowY(column) - scrollY + 10,
                cellWidth - 20, cellHeight - 20, 0, 0, screenWidth, screenHeight);
    }

    private static void confirmAimTarget() {
        long id;
        if (isAttackable(id = frontLines[selectedSide][selectedRow][selectedColumn])) {
            secondaryTargetId = id;
            showDialog(3);
        }
    }

    // an enemy front-line unit that has no living unit in front of it
    private static boolean isAttackable(long id) {
        if (id != -1L) {
            byte side = -1;
            for (int i = 0; i < unitIds.length; i++) {
                if (unitIds[i] == id) {
                    side = sides[i];
                    break;
                }
            }
            int playerSide = getPlayerSide();
            if (side != -1) {
                int foundRow = -1;
                int foundCol = -1;
                for (int i = 0; i < frontLines[side].length; i++) {
                    for (int j = 0; j < frontLines[side][i].length; j++) {
                        if (id == frontLines[side][i][j]) {
                            foundRow = i;
                            foundCol = j;
                            break;
                        }
                    }
                    if (foundRow >= 0) {
                        break;
                    }
                }
                if (foundRow > 0) {
                    for (int i = foundRow - 1; i >= 0; i--) {
                        if (frontLines[side][i][foundCol] >= 0L
                                && ArrayUtil.indexOf(frontLines[side][i][foundCol], unitIds) >= 0) {
                            return false;
                        }
                    }
                }
            }
            if (side != -1 && playerSide != -1 && side != getPlayerSide()) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Spectators get the display-only menu, the player's own general gets the full command menu,
     * and any other cell gets the army menu.
     */
    private static void openMenuForSelection() {
        int column = selectedColumn;
        int row = selectedRow;
        long id = frontLines[selectedSide][row][column];
        if (!playerBattle) {
            showMenu(3);
        } else if (id != -1L && PlayerRoster.indexOfGeneral(0, id) >= 0) {
            pendingTargetId = id;
            showMenu(0);
        } else {
            showMenu(2);
        }
        redrawPending = false;
    }

    /**
     * Builds the popup for a menu type. Each code list ends with -1 for the return entry.
     */
    private static void showMenu(int type) {
        phase = 2;
        if (type == 0) {
            menuCodes = new byte[]{0, 1, 7, 8, 2, 3, -1};
        } else if (type == 1) {
            menuCodes = new byte[]{4, 5, 6, -1};
        } else if (type == 2) {
            menuCodes = new byte[]{1, 3, 9, 10, -1};
        } else if (type == 3) {
            menuCodes = new byte[]{9, 10, -1};
        }
        // both sides still have front-line units
        boolean flag = true;
        if (frontLines != null) {
            for (int i = 0; i < 2; i++) {
                boolean hasUnit = false;
                if (frontLines[i] != null) {
                    for (int j = 0; j < frontLines[i].length; j++) {
                        for (int n = 0; n < frontLines[i][j].length; n++) {
                            if (frontLines[i][j][n] >= 0L) {
                                hasUnit = true;
                                break;
                            }
                        }
                        if (hasUnit) {
                            break;
                        }
                    }
                }
                if (!hasUnit) {
                    flag = false;
                    break;
                }
            }
        }
        // When both sides still have front units, entries 2 and 3 show the labels and icons for
        // withdrawing; otherwise they show recall.
        if (flag) {
            menuLabels[2] = Strings.get(955, "di_提示撤军", null);
            menuLabels[3] = Strings.get(954, "di_提示全部撤军", null);
            menuIconsA[2] = 2990;
            menuIconsA[3] = 2993;
            menuIconsB[2] = 2990;
            menuIconsB[3] = 2993;
        } else {
            menuLabels[2] = Strings.get(64, "di_按钮召回", null);
            menuLabels[3] = Strings.get(2151, "di_全部召回", null);
            menuIconsA[2] = 2961;
            menuIconsA[3] = 2953;
            menuIconsB[2] = 2961;
            menuIconsB[3] = 2953;
        }
        // The height fits every entry plus 20 px, and the popup is centred at a fixed width of
        // 140.
        int menuHeight = menuCodes.length * (Painter.getStyleHeight(7) + 2) + 20;
        Button.clear();
        ChatModule.clear();
        ChatModule.create(menuName, (screenWidth - 140) / 2, (screenHeight - menuHeight) / 2, 140, menuHeight);
        for (int i = 0; i < menuCodes.length - 1; i++) {
            byte whichButton;
            if ((whichButton = menuCodes[i]) == 9) {
                Button.add(menuLabels[whichButton], 7, 3521, 3521, "\u663e\u793a\u8c03\u6574", 130);
                ChatModule.addItem(menuName, menuLabels[whichButton]);
            } else if (whichButton == 10) {
                Button.add(menuLabels[whichButton], 7, 3522, 3522, "\u753b\u8d28\u8c03\u8282", 130);
                ChatModule.addItem(menuName, menuLabels[whichButton]);
            } else {
                Button.add(menuLabels[whichButton], 7, menuIconsA[whichButton], menuIconsB[whichButton],
                        menuLabels[whichButton], 130);
                ChatModule.addItem(menuName, menuLabels[whichButton]);
            }
        }
        String returnName = "return";
        Button.add("return", 7, 2938, 2938, "\u8fd4\u56de", 130);
        ChatModule.addItem(menuName, returnName);
    }

    /**
     * Returns 0 to close the menu and 1 to keep phase 2 or the phase a command just set. A result
     * ending in "2" marks an activated entry.
     */
    private static int updateMenu() {
        String text = ChatModule.update(menuName, 3);
        menuIndex = ChatModule.getSelectedIndex(menuName);
        if (text.endsWith("2")) {
            byte button;
            if ((button = menuCodes[menuIndex]) == -1) {
                return 0;
            }
            // Code 0 (own general) and code 1 (whole army, which needs a known target) both open
            // the attack-type submenu.
            if (button == 0) {
                showMenu(1);
            } else if (button == 1) {
                if (currentTargetId == -1L) {
                    Painter.showMessage(Strings.get(956, "di_提示不可操作", null));
                    return 0;
                }
                pendingTargetId = -1L;
                showMenu(1);
            } else if (button != 2 && button != 3) {
                // Codes 4 to 6 send an attack order whose kind is the code minus 4: mode 0 with
                // the chosen general, or mode 1 with currentTargetId for the whole army.
                if (button == 4 || button == 5 || button == 6) {
                    long target = pendingTargetId == -1L ? currentTargetId : pendingTargetId;
                    BattleReset.sendAttackOrder(pendingTargetId == -1L ? 1 : 0, target, button - 4);
                    return 0;
                }
                // Aim mode starts with the cursor on the first attackable enemy cell, scanning
                // outer then inner indexes, and the menu closes.
                if (button == 7) {
                    aimMode = true;
                    commandUnitId = pendingTargetId;
                    int enemySide = getPlayerSide() == 0 ? 1 : 0;
                    for (int k = 0; k < frontLines[enemySide].length; k++) {
                        for (int j = 0; j < frontLines[enemySide][k].length; j++) {
                            if (isAttackable(frontLines[enemySide][k][j])) {
                                selectedSide = enemySide;
                                selectedColumn = j;
                                selectedRow = k;
                                return 0;
                            }
                        }
                    }
                    return 0;
                }
                if (button == 8) {
                    commandUnitId = pendingTargetId;
                    secondaryTargetId = -1L;
                    showDialog(3);
                } else if (button == 9) {
                    phase = 3;
                    menuSelection = 0;
                    openDisplayPanel(menuTexts[0]);
                } else if (button == 10) {
                    phase = 3;
                    menuSelection = 1;
                    openDisplayPanel(menuTexts[1]);
                }
            } else {
                // Codes 2 and 3 confirm a recall. Code 3 always means the whole army and needs a
                // known target. Only a unit still on the field that is not retreating may be
                // named.
                if (button == 3) {
                    pendingTargetId = -1L;
                    if (currentTargetId == -1L) {
                        Painter.showMessage(Strings.get(956, "di_提示不可操作", null));
                        return 0;
                    }
                }
                attackerId = pendingTargetId;
                if (ArrayUtil.indexOf(pendingTargetId, unitIds) == -1) {
                    return 0;
                }
                if (attackerId >= 0L && (unitFlags[ArrayUtil.indexOf(attackerId, unitIds)] & 0x20) == 32) {
                    Painter.showMessage(Strings.get(957, "di_提示将已撤退", null));
                    return 0;
                }
                showDialog(1);
            }
        }
        return 1;
    }

    /**
     * Opens a dialog in phase 1 and clears input, so the key that opened it is not read as the
     * answer.
     */
    private static void showDialog(int type) {
        phase = 1;
        dialogType = type;
        if (type == 0) {
            Painter.showMessage(Strings.get(65, "di_提示战斗结束1", null));
            Painter.setDialogMode(false);
            battleEndFlag = true;
        } else if (type == 1) {
            String name = getDisplayName(attackerId);
            String tip = Strings.get(959, "di_提示撤退伤兵", null);
            String message;
            Painter.showMessage(message = attackerId == -1L ? tip + Strings.get(2155, "di_确全召回", null)
                    : tip + Strings.get(2156, "re_召回将领", new String[][]{{"将领", name + ""}}));
            Painter.showConfirm(message, 0);
            Painter.setDialogMode(false);
        } else if (type == 2) {
            Painter.showMessage(Strings.get(958, "di_提示返回世界", null));
            Painter.showConfirm(Strings.get(958, "di_提示返回世界", null), 0);
            Painter.setDialogMode(false);
        } else if (type == 3) {
            String mainName = getDisplayName(commandUnitId);
            String message;
            if (secondaryTargetId == -1L) {
                message = Strings.get(960, "re_提示确定自动", new String[][]{{"将领名", mainName}});
            } else {
                String targetName = getDisplayName(secondaryTargetId);
                message = Strings.get(961, "re_提示单体攻击",
                        new String[][]{{"将领名", mainName}, {"将领名1", targetName}});
            }
            Painter.showMessage(message);
            Painter.showConfirm(message, 0);
            Painter.setDialogMode(false);
        }
        redrawPending = false;
        Input.clear();
    }

    public static boolean consumeBattleEnd() {
        if (battleEndFlag) {
            battleEndFlag = false;
            return true;
        }
        return false;
    }

    /**
     * Answer 0 sends the attacker and the target (-1 for automatic) with opcode 5892, leaves aim
     * mode and moves the selection back to the commanding unit's cell. Answer 1 cancels aim, and
     * any other value keeps the dialog.
     */
    private static int updateAimDialog() {
        int answer;
        if ((answer = Painter.getDialogResult()) == 0) {
            long attacker = commandUnitId;
            long target = secondaryTargetId;
            String requestName = "reqSelectAttAim";
            BinaryStore.begin("reqSelectAttAim");
            BinaryStore.writeLong(requestName, attacker);
            BinaryStore.writeLong(requestName, target);
            byte[] data = BinaryStore.toBytes(requestName);
            BinaryStore.release(requestName);
            NetSender.send((short) 5892, data);
            aimMode = false;
            for (int i = 0; i < frontLines.length; i++) {
                for (int j = 0; j < frontLines[i].length; j++) {
                    for (int k = 0; k < frontLines[i][j].length; k++) {
                        if (commandUnitId == frontLines[i][j][k]) {
                            selectSlotAt(getColumnX(i, j) - scrollX + cellWidth / 2, getRowY(k) - scrollY + cellHeight / 2);
                            return 0;
                        }
                    }
                }
            }
            return 0;
        }
        if (answer == 1) {
            clearAim();
            return 0;
        }
        return 1;
    }

    private static void clearAim() {
        aimMode = false;
        commandUnitId = -1L;
        secondaryTargetId = -1L;
    }

    /**
     * Stores a floating number in the first free pool slot, growing the pool by 50 when full, and
     * shows it for 40 frames.
     */
    private static void addCasualty(int x, int y, int value) {
        if (casualtyFlags != null) {
            int freeIndex = -1;
            for (int i = 0; i < casualtyFlags.length; i++) {
                if (casualtyFlags[i] == 0) {
                    freeIndex = i;
                    break;
                }
            }
            if (freeIndex < 0) {
                int size = casualtyFlags.length + 50;
                byte[] newFlags = new byte[size];
                short[] newX = new short[size];
                short[] newY = new short[size];
                int[] newValues = new int[size];
                for (int i = 0; i < casualtyFlags.length; i++) {
                    newFlags[i] = casualtyFlags[i];
                    newX[i] = casualtyX[i];
                    newY[i] = casualtyY[i];
                    newValues[i] = casualtyIcons[i];
                }
                casualtyFlags = newFlags;
                casualtyX = newX;
                casualtyY = newY;
                casualtyIcons = newValues;
            }
        } else {
            casualtyFlags = new byte[50];
            casualtyX = new short[50];
            casualtyY = new short[50];
            casualtyIcons = new int[50];
        }
        for (int i = 0; i < casualtyFlags.length; i++) {
            if (casualtyFlags[i] == 0) {
                casualtyFlags[i] = 40;
                casualtyX[i] = (short) x;
                casualtyY[i] = (short) y;
                casualtyIcons[i] = value;
                return;
            }
        }
        ScreenUtil.log("添加损兵数目溢出！");
    }

    private static void drawCasualties() {
        if (casualtyFlags != null) {
            int digitWidth = Painter.getDigitWidth(1);
            for (int i = 0; i < casualtyFlags.length; i++) {
                byte life;
                if ((life = casualtyFlags[i]) > 0) {
                    int x = casualtyX[i] - scrollX;
                    int y = casualtyY[i] - scrollY;
                    int drawX = x - (Painter.getNumberWidth(1, life) + digitWidth) / 2;
                    // The number rises 2 px per frame: y - (40 - life) × 2. At life 40 it sits at
                    // its point, at life 10 it is 60 px higher.
                    int drawY = y - (40 - life << 1);
                    Painter.drawNumber(1, casualtyIcons[i], -1, drawX, drawY, true);
                    Painter.drawGlyph(13, 1, drawX - digitWidth, drawY);
                    casualtyFlags[i]--;
                }
            }
        }
    }

    /**
     * Starts a hit-effect sprite in the first free slot, but only when no effect for the same
     * target is still playing. The position is converted to screen coordinates once here.
     */
    private static void addAttackEffect(int x, int y, int effectKind, long targetId) {
        if (effectStates == null) {
            effectStates = new byte[300];
            effectNames = new String[300];
            effectTargets = new long[300];
            effectX = new short[300];
            effectY = new short[300];
            effectKinds = new int[300];
        }
        for (int i = 0; i < effectStates.length; i++) {
            if (effectStates[i] <= 0) {
                int busy = effectStates.length - 1;
                // Searches from the end for an active effect on the same target; finding one drops
                // the new effect.
                while (busy >= 0 && (effectStates[busy] <= 0 || effectTargets[busy] != targetId)) {
                    busy--;
                }
                if (busy < 0) {
                    effectStates[i] = 1;
                    effectNames[i] = "attackEffect" + i;
                    effectTargets[i] = targetId;
                    effectX[i] = (short) (x - scrollX - 25);
                    effectY[i] = (short) (y - scrollY - 105);
                    effectKinds[i] = effectKind;
                    // Kinds 14, 13 and 17 each load their own sprite. Any other kind only reserves
                    // the slot.
                    if (effectKind == 14) {
                        Fonts.resetSprite(effectNames[i], false);
                        Fonts.loadSprite(effectNames[i], 8060, effectX[i], effectY[i], true);
                        Fonts.setAction(effectNames[i], 0, 0);
                        return;
                    }
                    if (effectKind == 13) {
                        Fonts.resetSprite(effectNames[i], false);
                        Fonts.loadSprite(effectNames[i], 8061, effectX[i], effectY[i], true);
                        Fonts.setAction(effectNames[i], 0, 0);
                        return;
                    }
                    if (effectKind == 17) {
                        Fonts.resetSprite(effectNames[i], false);
                        Fonts.loadSprite(effectNames[i], 8059, effectX[i], effectY[i], true);
                        Fonts.setAction(effectNames[i], 0, 0);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Active effects drift up 1 px per frame. When a sprite reports play state 1, its state drops
     * and its target is released, so a new effect can start for that target.
     */
    private static void drawAttackEffects() {
        if (effectStates != null) {
            for (int i = 0; i < effectStates.length; i++) {
                if (effectStates[i] > 0) {
                    effectY[i]--;
                    Fonts.setSpritePosition(effectNames[i], effectX[i], effectY[i]);
                    Fonts.updateSprite(effectNames[i]);
                    Fonts.drawSprite(effectNames[i], 0);
                    if (Fonts.getPlayState(effectNames[i]) == 1) {
                        effectStates[i]--;
                        effectTargets[i] = -1L;
                    }
                }
                if (effectStates[i] < 0) {
                    effectStates[i] = 0;
                }
            }
        }
    }

    public static void setBattleSpeed(int value) {
        battleSpeed = (byte) value;
    }

    /**
     * Types 0, 2, 3 and 4 start a fresh battle with reset(); type 0 also sets the target for army
     * commands. Types 0 to 3 use opcode 5890 and higher types 5894.
     */
    public static void requestFightInfo(long id, int type) {
        battleEndFlag = false;
        battleType = type;
        if (type == 0 || type == 2 || type == 3 || type == 4) {
            reset();
        }
        if (type == 0) {
            currentTargetId = id;
        }
        String requestName = "REQ_FIGHTINFO";
        BinaryStore.begin("REQ_FIGHTINFO");
        BinaryStore.writeByte(requestName, (byte) type);
        BinaryStore.writeLong(requestName, id);
        byte[] data = BinaryStore.toBytes(requestName);
        BinaryStore.release(requestName);
        NetSender.send(type <= 3 ? (short) 5890 : (short) 5894, data);
    }

    /**
     * Handles a fight response. A nonzero status stops the battle, shows a message, and may load
     * world state. Otherwise it allocates the arrays on the first response, reads a full snapshot
     * for kinds 0, 2, 3 and 6, and always queues the events.
     */
    public static void onFightInfo(String name) {
        byte respStatus;
        if ((respStatus = BinaryStore.readByte(name)) != 0) {
            battleRunning = false;
            if (respStatus == 2) {
                Painter.showMessage(Strings.get(963, "di_提示军队等待", null));
            } else if (respStatus == 3) {
                Painter.showMessage(Strings.get(964, "di_提示战未开始", null));
            } else {
                Painter.showMessage(Strings.get(61, "di_提示战斗结束", null));
            }
            Input.clear();
            if (BinaryStore.readBoolean(name)) {
                WorldState.load(name);
            }
            return;
        }
        battleRunning = true;
        // Arrays are allocated only on the first response after reset(), so refresh responses add
        // to the existing state.
        if (actionTypes == null) {
            Painter.setDialogMode(false);
            actionTypes = new byte[500];
            actionParams = new short[500];
            actionTimes = new int[500];
            for (int i = 0; i < actionTypes.length; i++) {
                actionTypes[i] = -1;
            }
            unitAmounts = null;
            unitAmounts = new short[2];
            lineBlocked = new boolean[2];
            lineUnitIds = new long[2][];
            lineValuesA = new int[2][];
            lineValuesB = new int[2][];
            lineTimes = new long[2][];
            unitIds = new long[200];
            sides = new byte[200];
            unitNames = new String[200];
            unitTypes = new short[200];
            attackCooldowns = new short[200];
            lastAttackTimes = new long[200];
            unitMaxCounts = new short[200];
            unitGroupCounts = new short[200];
            unitX = new short[200];
            unitY = new short[200];
            unitFlags = new byte[200];
            unitStatus = new short[200];
            for (int i = 0; i < unitIds.length; i++) {
                unitIds[i] = -1L;
            }
        }
        byte kind = BinaryStore.readByte(name);
        short packed;
        // The packed short's high byte is battleSpeed and its low byte formationType: 0x0108 gives
        // speed 1 and formation 8.
        battleSpeed = (byte) ((packed = BinaryStore.readShort(name)) >>> 8);
        formationType = (byte) (0xff & packed);
        playerBattle = BinaryStore.readBoolean(name);
        if (kind == 0 || kind == 2 || kind == 3 || kind == 6) {
            battleType = 1;
            idCounter = 10000;
            // An arena challenge's fight comes in arena state 84, which is kept as the state to return to.
            if (Clock.getState() == 84 && ArenaMenu.state != 13) {
                Clock.setReturnState(Clock.getState());
            }
            Clock.setState(14);
            int mapOffset = 0;
            byte layout;
            // Layout 1 picks the maps with a right-shifted centre; the mapOffset values move the
            // centre in computeLanes.
            if ((layout = BinaryStore.readByte(name)) == 1) {
                if (ClientState.getUiMode() == 1) {
                    mapId = 5152;
                    mapOffset = 600;
                } else {
                    mapId = 887;
                    mapOffset = 100;
                }
                Audio.playMusic("battlefield1.mp3", -1, 0, 2000, -1, 0);
            } else {
                if (ClientState.getUiMode() == 1) {
                    mapId = 5151;
                    mapOffset = 500;
                } else {
                    mapId = 656;
                }
                Audio.playMusic("battlefield2.mp3", -1, 0, 2000, -1, 0);
            }
            setupBattleMap();
            mapWidth = Fonts.getMapWidth("battleMap");
            mapHeight = Fonts.getMapHeight("battleMap");
            // The view starts showing the five grid rows at the bottom of the screen. With
            // cellHeight 47 and height 480 this gives 331, which update() then clamps to
            // minScrollY.
            scrollY = 576 + 5 * cellHeight - screenHeight;
            battleId = BinaryStore.readLong(name);
            int elapsed = BinaryStore.readInt(name);
            // Battle time continues from the server's elapsed value.
            startTime = Clock.now() - elapsed;
            focusUnitId = -1L;
            for (int side = 0; side < 2; side++) {
                unitAmounts[side] = BinaryStore.readShort(name);
                short groupCount = BinaryStore.readShort(name);
                int slot = 0;
                if (lineUnitIds[side] == null) {
                    // Lanes start with room for five units per group, but at least 500.
                    int size = groupCount * 5 < 500 ? 500 : groupCount * 5;
                    lineUnitIds[side] = new long[size];
                    lineValuesA[side] = new int[size];
                    lineValuesB[side] = new int[size];
                    lineTimes[side] = new long[size];
                    for (int i = 0; i < lineUnitIds[side].length; i++) {
                        lineUnitIds[side][i] = -1L;
                    }
                }
                for (int g = 0; g < groupCount; g++) {
                    int duration = BinaryStore.readInt(name);
                    int progress = BinaryStore.readInt(name);
                    byte members = BinaryStore.readByte(name);
                    int y = 576 + cellHeight / 2;
                    // Members of a group share duration and progress and occupy consecutive rows.
                    // A group of fewer than five starts a number of rows down that
                    // ArrayUtil.random picks from 5 - members.
                    if (members < 5) {
                        y += ArrayUtil.abs(ArrayUtil.random(5 - members)) * cellHeight;
                    }
                    for (int m = 0; m < members; m++) {
                        long id = BinaryStore.readLong(name);
                        String unitName = BinaryStore.readString(name);
                        short type = BinaryStore.readShort(name);
                        int count = BinaryStore.readInt(name);
                        short cooldown = BinaryStore.readShort(name);
                        short status = BinaryStore.readShort(name);
                        lineUnitIds[side][slot] = id;
                        lineValuesA[side][slot] = duration;
                        lineValuesB[side][slot] = progress;
                        lineTimes[side][slot] = Clock.now();
                        // Lane units start at the map edge; updateMarching sets their x from
                        // progress.
                        addUnit(side, id, unitName, type, count, cooldown, side == 0 ? 0 : mapWidth, y + m * cellHeight,
                                status);
                        slot++;
                        // The first of the player's generals found becomes the unit the view
                        // follows.
                        if (focusUnitId == -1L && PlayerRoster.indexOfGeneral(0, id) >= 0) {
                            focusUnitId = id;
                        }
                    }
                }
            }
            // computeLanes needs unitAmounts, which were read above, and sets centerX, which the
            // reserve and front positions below depend on.
            computeLanes(layout, mapOffset);
            reserveLines = new long[2][][];
            for (int side = 0; side < 2; side++) {
                byte rows = BinaryStore.readByte(name);
                reserveLines[side] = new long[rows][];
                for (int row = 0; row < rows; row++) {
                    byte cols = BinaryStore.readByte(name);
                    reserveLines[side][row] = new long[cols];
                    for (int col = 0; col < cols; col++) {
                        long id = BinaryStore.readLong(name);
                        reserveLines[side][row][col] = id;
                        if (id >= 0L) {
                            String unitName = BinaryStore.readString(name);
                            short type = BinaryStore.readShort(name);
                            int count = BinaryStore.readInt(name);
                            short cooldown = BinaryStore.readShort(name);
                            short status = BinaryStore.readShort(name);
                            // Reserve cells lie beyond the three front columns: the offset from
                            // centre is 2 × cellGap + 3 × cellWidth. With width 78 and gap 10 that
                            // is 254, so side 0 outer index 0 is centred at centerX - 332 + 39.
                            int rowIndex = mapDirection(col);
                            int gap = (cellGap << 1) + cellWidth * 3;
                            int lineX = centerX + (side == 0 ? -gap : gap);
                            int offset = cellWidth * row + (side == 0 ? cellWidth : 0);
                            int top = mapHeight - cellHeight * 5 - 5;
                            addUnit(side, id, unitName, type, count, cooldown,
                                    lineX + (side == 0 ? -offset : offset) + cellWidth / 2,
                                    top + cellHeight * rowIndex + cellHeight / 2, status);
                        }
                    }
                }
            }
            frontLines = new long[2][][];
            for (int side = 0; side < 2; side++) {
                byte rows = BinaryStore.readByte(name);
                frontLines[side] = new long[rows][];
                for (int row = 0; row < rows; row++) {
                    byte cols = BinaryStore.readByte(name);
                    frontLines[side][row] = new long[cols];
                    for (int col = 0; col < cols; col++) {
                        long id = BinaryStore.readLong(name);
                        // Front ids are stored at the mapped inner index; the reserve grid above
                        // keeps the unmapped index and uses the mapped one only for y.
                        int dir = mapDirection(col);
                        frontLines[side][row][dir] = id;
                        if (id >= 0L) {
                            String unitName = BinaryStore.readString(name);
                            short type = BinaryStore.readShort(name);
                            int count = BinaryStore.readInt(name);
                            short cooldown = BinaryStore.readShort(name);
                            short status = BinaryStore.readShort(name);
                            addUnit(side, id, unitName, type, count, cooldown, getColumnX(side, row) + cellWidth / 2,
                                    getRowY(dir) + cellHeight / 2, status);
                            // Starting the cooldown clock at placement gives every front unit a
                            // running cooldown bar.
                            markAttackTime(id);
                        }
                    }
                }
            }
            if (focusUnitId == -1L) {
                scrollX = centerX - screenWidth / 2;
            }
        }
        readActions(name);
    }

    // lays out the march lanes of both sides and the battle centre
    private static void computeLanes(byte layout, int mapOffset) {
        scrollLimits = new int[2];
        edgeInsets = new int[2];
        if (layout == 0) {
            // With map width 2000, offset 0, width 78 and gap 10: the grid is 254 wide, centerX
            // 1000, the edge space 746. 50 units give a lane of 400 and an inset of 346.
            int leftEdge = (centerX = mapWidth / 2 - mapOffset) - (cellWidth * 3 + 2 * cellGap);
            int[] edges = {leftEdge, mapWidth - centerX - (cellWidth * 3 + 2 * cellGap)};
            for (int i = 0; i < 2; i++) {
                scrollLimits[i] = (short) (unitAmounts[i] << 3);
                if (scrollLimits[i] > edges[i]) {
                    scrollLimits[i] = edges[i];
                } else if (scrollLimits[i] < screenWidth / 2 - (cellWidth * 3 + 2 * cellGap)) {
                    scrollLimits[i] = screenWidth / 2 - (cellWidth * 3 + 2 * cellGap);
                }
                edgeInsets[i] = edges[i] - scrollLimits[i];
            }
        } else {
            // centerX sits one grid width plus mapOffset from the right edge, and leftEdge is the
            // space left of the grid.
            int leftEdge = (centerX = mapWidth - (cellWidth * 3 + 2 * cellGap) - mapOffset) - (cellWidth * 3 + 2 * cellGap);
            int minLane = screenWidth / 2 > cellWidth * 3 + 2 * cellGap + mapOffset ? screenWidth / 2
                    : screenWidth - 2 * (cellWidth * 3 + 2 * cellGap) - mapOffset;
            scrollLimits[0] = (short) (unitAmounts[0] << 3);
            if (scrollLimits[0] > leftEdge) {
                scrollLimits[0] = leftEdge;
            } else if (scrollLimits[0] < minLane) {
                scrollLimits[0] = minLane;
            }
            edgeInsets[0] = leftEdge - scrollLimits[0];
            scrollLimits[1] = 0;
            edgeInsets[1] = 0;
        }
        scrollX = edgeInsets[0];
    }

    private static void readActions(String buffer) {
        // One free slot is claimed before the loop and another after each event, so every event
        // lands in a free slot and one spare is left claimed.
        int slot = allocActionSlot();
        long curTime;
        // The delay is reset for each response that arrives after battle start and then raised to
        // the largest lag.
        if ((curTime = Clock.now() - startTime) > 0L) {
            actionDelay = 0;
        }
        short count = BinaryStore.readShort(buffer);
        for (int i = 0; i < count; i++) {
            int param = 0;
            // Every event starts with its type and battle time; the rest of its fields depend on
            // the type.
            byte eventType = BinaryStore.readByte(buffer);
            int eventTime = BinaryStore.readInt(buffer);
            if (eventType == 1) {
                long timerId = BinaryStore.readLong(buffer);
                byte som = BinaryStore.readByte(buffer);
                String unitName = BinaryStore.readString(buffer);
                short type = BinaryStore.readShort(buffer);
                int troops = BinaryStore.readInt(buffer);
                BinaryStore.readBoolean(buffer);
                int duration = BinaryStore.readInt(buffer);
                // Entering units are created off map at -100,-100 until the move action places
                // them on the lane.
                addUnit(som, timerId, unitName, type, troops, BinaryStore.readShort(buffer), -100, -100,
                        BinaryStore.readShort(buffer));
                if (moveCommands == null) {
                    moveCommands = new byte[100];
                    moveTimes = new long[100];
                    moveValues = new int[100];
                    for (int k = 0; k < moveCommands.length; k++) {
                        moveCommands[k] = -1;
                    }
                } else {
                    boolean full = false;
                    // The pool is full only if the scan finds no free entry up to the last one;
                    // then it grows by 100.
                    for (int k = 0; k < moveCommands.length && moveCommands[k] != -1; k++) {
                        if (k == moveCommands.length - 1) {
                            full = true;
                        }
                    }
                    if (full) {
                        int size = moveCommands.length + 100;
                        byte[] newCommands = new byte[size];
                        long[] newTimes = new long[size];
                        int[] newValues = new int[size];
                        for (int k = 0; k < newCommands.length; k++) {
                            if (k < moveCommands.length) {
                                newCommands[k] = moveCommands[k];
                                newTimes[k] = moveTimes[k];
                                newValues[k] = moveValues[k];
                            } else {
                                newCommands[k] = -1;
                            }
                        }
                        moveCommands = newCommands;
                        moveTimes = newTimes;
                        moveValues = newValues;
                    }
                }
                param = -1;
                for (int k = 0; k < moveCommands.length; k++) {
                    if (moveCommands[k] == -1) {
                        moveCommands[k] = som;
                        moveTimes[k] = timerId;
                        moveValues[k] = duration;
                        param = k;
                        break;
                    }
                }
                // A failed enqueue leaves param at -1, and processActions completes such actions
                // without doing anything.
                if (param < 0) {
                    ScreenUtil.log("战场：进入到行军区指令溢出");
                }
            } else if (eventType == 2) {
                long id = BinaryStore.readLong(buffer);
                byte som = BinaryStore.readByte(buffer);
                byte col = BinaryStore.readByte(buffer);
                byte row = BinaryStore.readByte(buffer);
                // Column indexes from the server are passed through mapDirection before storing,
                // as for the front grid.
                byte dir = (byte) mapDirection(col);
                if (waitQueue != null) {
                    int free = -1;
                    for (int k = 0; k < waitQueue.length; k++) {
                        if (waitQueue[k] == -1) {
                            free = k;
                            break;
                        }
                    }
                    if (free < 0) {
                        int size = waitQueue.length + 100;
                        byte[] newQueue = new byte[size];
                        long[] newTimes = new long[size];
                        byte[] newValuesA = new byte[size];
                        byte[] newValuesB = new byte[size];
                        for (int k = 0; k < newQueue.length; k++) {
                            newQueue[k] = -1;
                        }
                        for (int k = 0; k < waitQueue.length; k++) {
                            newQueue[k] = waitQueue[k];
                            newTimes[k] = waitTimes[k];
                            newValuesA[k] = waitValuesA[k];
                            newValuesB[k] = waitValuesB[k];
                        }
                        waitQueue = newQueue;
                        waitTimes = newTimes;
                        waitValuesA = newValuesA;
                        waitValuesB = newValuesB;
                    }
                } else {
                    waitQueue = new byte[100];
                    waitTimes = new long[100];
                    waitValuesA = new byte[100];
                    waitValuesB = new byte[100];
                    for (int k = 0; k < waitQueue.length; k++) {
                        waitQueue[k] = -1;
                    }
                }
                param = -1;
                for (int k = 0; k < waitQueue.length; k++) {
                    if (waitQueue[k] == -1) {
                        waitQueue[k] = som;
                        waitTimes[k] = id;
                        waitValuesA[k] = dir;
                        waitValuesB[k] = row;
                        param = k;
                        break;
                    }
                }
                if (param < 0) {
                    ScreenUtil.log("战场：加入到布阵区指令溢出");
                }
            } else if (eventType == 3) {
                long id = BinaryStore.readLong(buffer);
                byte som = BinaryStore.readByte(buffer);
                byte col = BinaryStore.readByte(buffer);
                byte row = BinaryStore.readByte(buffer);
                byte dir = (byte) mapDirection(col);
                if (marchQueue != null) {
                    int free = -1;
                    for (int k = 0; k < marchQueue.length; k++) {
                        if (marchQueue[k] == -1) {
                            free = k;
                            break;
                        }
                    }
                    if (free < 0) {
                        int size = marchQueue.length + 200;
                        byte[] newQueue = new byte[size];
                        long[] newTimes = new long[size];
                        byte[] newValuesA = new byte[size];
                        byte[] newValuesB = new byte[size];
                        for (int k = 0; k < newQueue.length; k++) {
                            newQueue[k] = -1;
                        }
                        for (int k = 0; k < marchQueue.length; k++) {
                            newQueue[k] = marchQueue[k];
                            newTimes[k] = marchTimes[k];
                            newValuesA[k] = marchValuesA[k];
                            newValuesB[k] = marchValuesB[k];
                        }
                        marchQueue = newQueue;
                        marchTimes = newTimes;
                        marchValuesA = newValuesA;
                        marchValuesB = newValuesB;
                    }
                } else {
                    marchQueue = new byte[200];
                    marchTimes = new long[200];
                    marchValuesA = new byte[200];
                    marchValuesB = new byte[200];
                    for (int k = 0; k < marchQueue.length; k++) {
                        marchQueue[k] = -1;
                    }
                }
                param = -1;
                for (int k = 0; k < marchQueue.length; k++) {
                    if (marchQueue[k] == -1) {
                        marchQueue[k] = som;
                        marchTimes[k] = id;
                        marchValuesA[k] = dir;
                        marchValuesB[k] = row;
                        param = k;
                        break;
                    }
                }
                if (param < 0) {
                    ScreenUtil.log("战场：加入到战斗区指令溢出");
                }
            } else if (eventType == 4) {
                byte som = BinaryStore.readByte(buffer);
                if (pauseQueue != null) {
                    int free = -1;
                    for (int k = 0; k < pauseQueue.length; k++) {
                        if (pauseQueue[k] == -1) {
                            free = k;
                            break;
                        }
                    }
                    if (free < 0) {
                        byte[] newQueue = new byte[pauseQueue.length + 50];
                        for (int k = 0; k < newQueue.length; k++) {
                            newQueue[k] = -1;
                        }
                        for (int k = 0; k < pauseQueue.length; k++) {
                            newQueue[k] = pauseQueue[k];
                        }
                        pauseQueue = newQueue;
                    }
                } else {
                    pauseQueue = new byte[50];
                    for (int k = 0; k < pauseQueue.length; k++) {
                        pauseQueue[k] = -1;
                    }
                }
                param = -1;
                for (int k = 0; k < pauseQueue.length; k++) {
                    if (pauseQueue[k] == -1) {
                        pauseQueue[k] = som;
                        param = k;
                        break;
                    }
                }
                if (param < 0) {
                    ScreenUtil.log("战场：暂停行军区内的行军指令溢出");
                }
            } else if (eventType == 5) {
                long id = BinaryStore.readLong(buffer);
                byte relPos = BinaryStore.readByte(buffer);
                if (stopTimes == null) {
                    stopTimes = new long[200];
                    stopFlags = new byte[200];
                    for (int k = 0; k < stopTimes.length; k++) {
                        stopTimes[k] = -1L;
                    }
                } else {
                    boolean full = false;
                    for (int k = 0; k < stopTimes.length && stopTimes[k] != -1L; k++) {
                        if (k == stopTimes.length - 1) {
                            full = true;
                        }
                    }
                    if (full) {
                        int size = stopTimes.length + 100;
                        long[] newTimes = new long[size];
                        byte[] newFlags = new byte[size];
                        for (int k = 0; k < newTimes.length; k++) {
                            if (k < stopTimes.length) {
                                newTimes[k] = stopTimes[k];
                                newFlags[k] = stopFlags[k];
                            } else {
                                newTimes[k] = -1L;
                            }
                        }
                        stopTimes = newTimes;
                        stopFlags = newFlags;
                    }
                }
                param = -1;
                for (int k = 0; k < stopTimes.length; k++) {
                    if (stopTimes[k] == -1L) {
                        stopTimes[k] = id;
                        stopFlags[k] = relPos;
                        param = k;
                        break;
                    }
                }
                if (param < 0) {
                    ScreenUtil.log("战场：离开战斗指令溢出");
                }
            } else if (eventType == 6) {
                byte attackerCount;
                // Attackers come first, then targets. The number read after each target's flags is
                // the wall total, kept only if the target is the wall.
                long[] attackers = new long[attackerCount = BinaryStore.readByte(buffer)];
                short[] attackerFlags = new short[attackerCount];
                for (int k = 0; k < attackerCount; k++) {
                    attackers[k] = BinaryStore.readLong(buffer);
                    attackerFlags[k] = BinaryStore.readShort(buffer);
                }
                byte targetCount;
                long[] targets = new long[targetCount = BinaryStore.readByte(buffer)];
                short[] targetFlags = new short[targetCount];
                int[] targetValues = new int[targetCount];
                for (int k = 0; k < targetCount; k++) {
                    targets[k] = BinaryStore.readLong(buffer);
                    targetFlags[k] = BinaryStore.readShort(buffer);
                    int wallTotal = BinaryStore.readInt(buffer);
                    // id -1 stands for the wall
                    if (wallMaxValue == 0 && targets[k] == -1L) {
                        wallMaxValue = wallTotal;
                        wallValue = wallTotal;
                    }
                    targetValues[k] = BinaryStore.readInt(buffer);
                }
                if (attackLists == null) {
                    attackLists = new long[500][];
                    attackIcons = new short[500][];
                    attackDone = new boolean[500][];
                    attackTimes = new long[500][];
                    attackStatus = new short[500][];
                    attackValues = new int[500][];
                    attackFlagsA = new boolean[500][];
                    attackFlagsB = new boolean[500][];
                } else {
                    boolean full = false;
                    // The record pool grows by 100 only when no entry is free.
                    for (int k = 0; k < attackLists.length && attackLists[k] != null; k++) {
                        if (k == attackLists.length - 1) {
                            full = true;
                        }
                    }
                    if (full) {
                        int size = attackLists.length + 100;
                        long[][] newLists = new long[size][];
                        short[][] newIcons = new short[size][];
                        boolean[][] newDone = new boolean[size][];
                        long[][] newTimes = new long[size][];
                        short[][] newStatus = new short[size][];
                        int[][] newValues = new int[size][];
                        boolean[][] newFlagsA = new boolean[size][];
                        boolean[][] newFlagsB = new boolean[size][];
                        for (int k = 0; k < newLists.length; k++) {
                            if (k < attackLists.length) {
                                newLists[k] = attackLists[k];
                                newIcons[k] = attackIcons[k];
                                newDone[k] = attackDone[k];
                                newTimes[k] = attackTimes[k];
                                newStatus[k] = attackStatus[k];
                                newValues[k] = attackValues[k];
                                newFlagsA[k] = attackFlagsA[k];
                                newFlagsB[k] = attackFlagsB[k];
                            } else {
                                newLists[k] = null;
                            }
                        }
                        attackLists = newLists;
                        attackIcons = newIcons;
                        attackDone = newDone;
                        attackTimes = newTimes;
                        attackStatus = newStatus;
                        attackValues = newValues;
                        attackFlagsA = newFlagsA;
                        attackFlagsB = newFlagsB;
                    }
                }
                param = -1;
                // The event's arrays are stored as they are; processAttack marks values it has
                // applied by making them negative.
                for (int k = 0; k < attackLists.length; k++) {
                    if (attackLists[k] == null) {
                        attackLists[k] = attackers;
                        attackIcons[k] = attackerFlags;
                        attackDone[k] = new boolean[attackers.length];
                        attackTimes[k] = targets;
                        attackStatus[k] = targetFlags;
                        attackValues[k] = targetValues;
                        attackFlagsA[k] = new boolean[attackers.length];
                        attackFlagsB[k] = new boolean[attackers.length];
                        param = k;
                        break;
                    }
                }
                if (param < 0) {
                    ScreenUtil.log("战场：攻击指令溢出");
                }
            } else if (eventType == 7) {
                // Stops the two-second refresh; the queued action later opens the battle-over
                // dialog.
                battleRunning = false;
                BinaryStore.readByte(buffer);
                ScreenUtil.log("战场：战斗结束");
            } else if (eventType == 8) {
                byte som = BinaryStore.readByte(buffer);
                if (continueQueue == null) {
                    continueQueue = new byte[50];
                    for (int k = 0; k < continueQueue.length; k++) {
                        continueQueue[k] = -1;
                    }
                }
                param = -1;
                for (int k = 0; k < continueQueue.length; k++) {
                    if (continueQueue[k] == -1) {
                        continueQueue[k] = som;
                        param = k;
                        break;
                    }
                }
                if (param < 0) {
                    ScreenUtil.log("战场：使行军区内的部队继续行走指令溢出");
                }
            } else if (eventType == 9) {
                long id = BinaryStore.readLong(buffer);
                byte som = BinaryStore.readByte(buffer);
                byte col = BinaryStore.readByte(buffer);
                byte row = BinaryStore.readByte(buffer);
                byte dir = (byte) mapDirection(col);
                if (fightQueue != null) {
                    int free = -1;
                    for (int k = 0; k < fightQueue.length; k++) {
                        if (fightQueue[k] == -1) {
                            free = k;
                            break;
                        }
                    }
                    if (free < 0) {
                        int size = fightQueue.length + 100;
                        byte[] newQueue = new byte[size];
                        long[] newTimes = new long[size];
                        byte[] newValuesA = new byte[size];
                        byte[] newValuesB = new byte[size];
                        for (int k = 0; k < newQueue.length; k++) {
                            newQueue[k] = -1;
                        }
                        for (int k = 0; k < fightQueue.length; k++) {
                            newQueue[k] = fightQueue[k];
                            newTimes[k] = fightTimes[k];
                            newValuesA[k] = fightValuesA[k];
                            newValuesB[k] = fightValuesB[k];
                        }
                        fightQueue = newQueue;
                        fightTimes = newTimes;
                        fightValuesA = newValuesA;
                        fightValuesB = newValuesB;
                    }
                } else {
                    fightQueue = new byte[200];
                    fightTimes = new long[200];
                    fightValuesA = new byte[200];
                    fightValuesB = new byte[200];
                    for (int k = 0; k < fightQueue.length; k++) {
                        fightQueue[k] = -1;
                    }
                }
                param = -1;
                for (int k = 0; k < fightQueue.length; k++) {
                    if (fightQueue[k] == -1) {
                        fightQueue[k] = som;
                        fightTimes[k] = id;
                        fightValuesA[k] = dir;
                        fightValuesB[k] = row;
                        param = k;
                        break;
                    }
                }
                if (param < 0) {
                    ScreenUtil.log("战场：移动到战斗区指定位置指令溢出");
                }
                // redirect moves of this unit that were queued shortly before
                if (marchQueue != null) {
                    for (int k = 0; k < marchQueue.length; k++) {
                        if (marchTimes[k] == id) {
                            for (int a = 0; a < actionParams.length; a++) {
                                if (actionParams[a] == k && actionTypes[a] == 3 && eventTime - actionTimes[a] < 500) {
                                    marchValuesA[k] = dir;
                                    marchValuesB[k] = row;
                                }
                            }
                        }
                    }
                }
                // A front move of this unit queued up to 500 ms before, but not after, takes the
                // new cell.
                if (fightQueue != null) {
                    for (int k = 0; k < fightQueue.length; k++) {
                        if (fightTimes[k] == id) {
                            for (int a = 0; a < actionParams.length; a++) {
                                if (actionParams[a] == k && actionTypes[a] == 9 && eventTime - actionTimes[a] < 500
                                        && eventTime - actionTimes[a] >= 0) {
                                    fightValuesA[k] = dir;
                                    fightValuesB[k] = row;
                                }
                            }
                        }
                    }
                }
            } else {
                String actionText;
                // Event 10 carries a text id; a non-empty text is stored for the cutscene action.
                if (eventType == 10 && (actionText = GameConfig.getTextById(BinaryStore.readShort(buffer))) != null
                        && !actionText.equals("")) {
                    int textIndex = -1;
                    if (customTexts != null) {
                        for (int k = 0; k < customTexts.length; k++) {
                            if (customTexts[k] == null || customTexts[k].equals("")) {
                                textIndex = k;
                                break;
                            }
                        }
                        if (textIndex < 0) {
                            int size = customTexts.length + 10;
                            textIndex = customTexts.length + 3;
                            String[] newTexts = new String[size];
                            for (int k = 0; k < customTexts.length; k++) {
                                newTexts[k] = customTexts[k];
                            }
                            customTexts = newTexts;
                        }
                    } else {
                        customTexts = new String[5];
                        textIndex = 0;
                    }
                    if (textIndex >= 0) {
                        customTexts[textIndex] = actionText;
                    }
                    param = textIndex;
                }
            }
            // The action is due at its own time plus the current delay. With battle time 10000, an
            // event at 4000 has lag 6000 and is due at 10000; a following event at 7000 is due at
            // 13000, keeping the 3 s gap.
            actionTypes[slot] = eventType;
            actionParams[slot] = (short) param;
            long lag;
            if ((lag = curTime - eventTime) > actionDelay) {
                actionDelay = (int) lag;
            }
            actionTimes[slot] = eventTime + actionDelay;
            slot = allocActionSlot();
        }
    }

    /**
     * Returns the first free action slot. When none is free, the three action arrays grow by 100
     * and the first new slot is returned.
     */
    private static int allocActionSlot() {
        int newIdx = -1;
        for (int i = 0; i < actionTypes.length; i++) {
            if (actionTypes[i] == -1) {
                newIdx = i;
                break;
            }
        }
        if (newIdx < 0) {
            int length = actionTypes.length;
            int size = length + 100;
            byte[] newTypes = new byte[size];
            short[] newParams = new short[size];
            int[] newTimes = new int[size];
            for (int i = 0; i < newTypes.length; i++) {
                newTypes[i] = -1;
            }
            for (int i = 0; i < actionTypes.length; i++) {
                newTypes[i] = actionTypes[i];
                newParams[i] = actionParams[i];
                newTimes[i] = actionTimes[i];
            }
            actionTypes = newTypes;
            actionParams = newParams;
            actionTimes = newTimes;
            newIdx = length;
        }
        return newIdx;
    }

    /**
     * Handles a watching response. Status 4 shows a message and any nonzero status stops.
     * battleType 6 is not refreshed.
     */
    public static void onSpectateInfo(String name) {
        byte status;
        if ((status = BinaryStore.readByte(name)) != 0) {
            battleRunning = false;
            if (status == 4) {
                Painter.showMessage(Strings.get(965, "di_提示战斗不在", null));
            }
            Input.clear();
            return;
        }
        Painter.setDialogMode(false);
        if (battleType == 6) {
            battleRunning = false;
        } else {
            battleRunning = true;
        }
        if (actionTypes == null) {
            actionTypes = new byte[500];
            actionParams = new short[500];
            actionTimes = new int[500];
            for (int i = 0; i < actionTypes.length; i++) {
                actionTypes[i] = -1;
            }
            unitAmounts = new short[2];
            lineBlocked = new boolean[2];
            // Lanes are allocated at a fixed 500 per side here; watching snapshots add no units to
            // them.
            lineUnitIds = new long[2][500];
            lineValuesA = new int[2][500];
            lineValuesB = new int[2][500];
            lineTimes = new long[2][500];
            for (int i = 0; i < lineUnitIds.length; i++) {
                for (int j = 0; j < lineUnitIds[i].length; j++) {
                    lineUnitIds[i][j] = -1L;
                }
            }
            unitIds = new long[200];
            sides = new byte[200];
            unitNames = new String[200];
            unitTypes = new short[200];
            attackCooldowns = new short[200];
            lastAttackTimes = new long[200];
            unitMaxCounts = new short[200];
            unitGroupCounts = new short[200];
            unitX = new short[200];
            unitY = new short[200];
            unitFlags = new byte[200];
            unitStatus = new short[200];
            for (int i = 0; i < unitIds.length; i++) {
                unitIds[i] = -1L;
            }
        }
        byte kind = BinaryStore.readByte(name);
        short packed;
        battleSpeed = (byte) ((packed = BinaryStore.readShort(name)) >>> 8);
        formationType = (byte) (0xff & packed);
        playerBattle = BinaryStore.readBoolean(name);
        // Kind 4 reads only the layout, counts and bare grid ids without unit details, and front
        // ids are stored at the server index without mapping. The events that follow add the
        // units.
        if (kind == 4) {
            if (battleType != 6) {
                battleType = 5;
                if (Clock.getPreviousState() == 84 && ArenaMenu.state != 13) {
                    Clock.setReturnState(Clock.getPreviousState());
                }
                Clock.setState(14);
            }
            idCounter = 10000;
            int mapOffset = 0;
            byte layout;
            if ((layout = BinaryStore.readByte(name)) == 1) {
                if (ClientState.getUiMode() == 1) {
                    mapId = 5152;
                    mapOffset = 600;
                } else {
                    mapId = 887;
                    mapOffset = 100;
                }
                Audio.playMusic("battlefield1.mp3", -1, 0, 2000, -1, 0);
            } else {
                if (ClientState.getUiMode() == 1) {
                    mapId = 5151;
                    mapOffset = 500;
                } else {
                    mapId = 656;
                }
                Audio.playMusic("battlefield2.mp3", -1, 0, 2000, -1, 0);
            }
            setupBattleMap();
            mapWidth = Fonts.getMapWidth("battleMap");
            mapHeight = Fonts.getMapHeight("battleMap");
            scrollY = 576 + 5 * cellHeight - screenHeight;
            battleId = BinaryStore.readLong(name);
            int elapsed = BinaryStore.readInt(name);
            startTime = Clock.now() - elapsed;
            focusUnitId = -1L;
            for (int i = 0; i < 2; i++) {
                unitAmounts[i] = BinaryStore.readShort(name);
            }
            computeLanes(layout, mapOffset);
            reserveLines = new long[2][][];
            for (int i = 0; i < 2; i++) {
                byte rows = BinaryStore.readByte(name);
                reserveLines[i] = new long[rows][];
                for (int j = 0; j < rows; j++) {
                    byte cols = BinaryStore.readByte(name);
                    reserveLines[i][j] = new long[cols];
                    for (int k = 0; k < cols; k++) {
                        reserveLines[i][j][k] = BinaryStore.readLong(name);
                    }
                }
            }
            frontLines = new long[2][][];
            for (int i = 0; i < 2; i++) {
                byte rows = BinaryStore.readByte(name);
                frontLines[i] = new long[rows][];
                for (int j = 0; j < rows; j++) {
                    byte cols = BinaryStore.readByte(name);
                    frontLines[i][j] = new long[cols];
                    for (int k = 0; k < cols; k++) {
                        frontLines[i][j][k] = BinaryStore.readLong(name);
                    }
                }
            }
            // No unit is followed while watching, so the view centres on the battle.
            if (focusUnitId == -1L) {
                scrollX = centerX - screenWidth / 2;
            }
        }
        readActions(name);
    }

    static int indexOfUnit(long id) {
        return ArrayUtil.indexOf(id, unitIds);
    }

    /**
     * Stores a unit in the first free slot, growing all unit arrays by 100 when none is free. It
     * returns the slot, or -1 for an id already present.
     */
    private static int addUnit(int side, long id, String name, int type, int troops, int cooldown, int x, int y,
            short status) {
        boolean hasFree = false;
        for (int i = 0; i < unitIds.length; i++) {
            if (unitIds[i] == -1L) {
                hasFree = true;
                break;
            }
        }
        if (!hasFree) {
            int size = unitIds.length + 100;
            long[] oldIds = unitIds;
            byte[] oldSides = sides;
            String[] oldNames = unitNames;
            short[] oldTypes = unitTypes;
            short[] oldCooldowns = attackCooldowns;
            long[] oldAttackTimes = lastAttackTimes;
            short[] oldMaxCounts = unitMaxCounts;
            short[] oldCounts = unitGroupCounts;
            short[] oldX = unitX;
            short[] oldY = unitY;
            byte[] oldFlags = unitFlags;
            short[] oldStatus = unitStatus;
            unitIds = new long[size];
            sides = new byte[size];
            unitNames = new String[size];
            unitTypes = new short[size];
            attackCooldowns = new short[size];
            lastAttackTimes = new long[size];
            unitMaxCounts = new short[size];
            unitGroupCounts = new short[size];
            unitX = new short[size];
            unitY = new short[size];
            unitFlags = new byte[size];
            unitStatus = new short[size];
            for (int i = 0; i < oldIds.length; i++) {
                unitIds[i] = oldIds[i];
                sides[i] = oldSides[i];
                unitNames[i] = oldNames[i];
                unitTypes[i] = oldTypes[i];
                attackCooldowns[i] = oldCooldowns[i];
                lastAttackTimes[i] = oldAttackTimes[i];
                unitMaxCounts[i] = oldMaxCounts[i];
                unitGroupCounts[i] = oldCounts[i];
                unitX[i] = oldX[i];
                unitY[i] = oldY[i];
                unitFlags[i] = oldFlags[i];
                unitStatus[i] = oldStatus[i];
            }
            for (int i = oldIds.length; i < size; i++) {
                unitIds[i] = -1L;
            }
        }
        // A duplicate id leaves the existing unit untouched.
        if (ArrayUtil.indexOf(id, unitIds) >= 0) {
            return -1;
        }
        // While GameScriptManager.stage is 0, names with certain prefixes are replaced by a roster
        // or text entry before the suffix is added.
        if (GameScriptManager.stage == 0) {
            if (name.startsWith("贡")) {
                name = PlayerRoster.getGeneralName(0, 0);
            } else if (name.startsWith("慎霜")) {
                name = Strings.get(2239, "di_黄巾流寇", null);
            } else if (name.startsWith("孟俊才")) {
                name = Strings.get(2240, "di_黄巾射手", null);
            }
        }
        for (int i = 0; i < unitIds.length; i++) {
            if (unitIds[i] == -1L) {
                unitIds[i] = id;
                sides[i] = (byte) side;
                // the numeric suffix keeps sprite names unique
                unitNames[i] = name + idCounter++;
                unitTypes[i] = (short) type;
                unitMaxCounts[i] = (short) troops;
                unitGroupCounts[i] = (short) troops;
                attackCooldowns[i] = (short) cooldown;
                unitX[i] = (short) x;
                unitY[i] = (short) y;
                unitFlags[i] = 0;
                unitStatus[i] = status;
                String animName = unitNames[i];
                int iconId = getUnitIcon(id);
                Fonts.createSprite(animName, iconId, 0, 0);
                Fonts.bindSprite(animName, iconId);
                // New units start in the idle action 3 with the icon getUnitIcon picks.
                Fonts.setAction(animName, 3, -1);
                return i;
            }
        }
        ScreenUtil.log("战场：当前所有将领列表缓存区溢出");
        return -1;
    }

    /**
     * Frees the slot; the cleared id makes every other array entry in that slot count as empty.
     */
    private static void removeUnit(long id) {
        int idx;
        if ((idx = ArrayUtil.indexOf(id, unitIds)) >= 0) {
            unitIds[idx] = -1L;
            unitNames[idx] = null;
            unitGroupCounts[idx] = 0;
            sides[idx] = -1;
            unitFlags[idx] = 0;
            unitStatus[idx] = 0;
        }
    }

    /**
     * Clears the unit from each side's lane, resetting that slot's values.
     */
    private static void removeFromMarch(long id) {
        for (int i = 0; i < lineUnitIds.length; i++) {
            int idx;
            if ((idx = ArrayUtil.indexOf(id, lineUnitIds[i])) >= 0) {
                lineUnitIds[i][idx] = -1L;
                lineValuesA[i][idx] = 0;
                lineValuesB[i][idx] = 0;
                lineTimes[i][idx] = 0L;
            }
        }
    }

    private static void removeFromReserve(long id) {
        for (int i = 0; i < reserveLines.length; i++) {
            long[][] lines = reserveLines[i];
            for (int j = 0; j < lines.length; j++) {
                int idx;
                if ((idx = ArrayUtil.indexOf(id, lines[j])) >= 0) {
                    reserveLines[i][j][idx] = -1L;
                }
            }
        }
    }

    private static void removeFromFront(long id) {
        for (int i = 0; i < frontLines.length; i++) {
            long[][] lines = frontLines[i];
            for (int j = 0; j < lines.length; j++) {
                int idx;
                if ((idx = ArrayUtil.indexOf(id, lines[j])) >= 0) {
                    frontLines[i][j][idx] = -1L;
                }
            }
        }
    }

    /**
     * Finds the player's side from the first unit listed in the roster, and caches it. It stays -1
     * while no such unit is present.
     */
    private static int getPlayerSide() {
        if (playerSideCache == -1) {
            for (int i = 0; i < unitIds.length; i++) {
                if (unitIds[i] != -1L && PlayerRoster.indexOfGeneral(0, unitIds[i]) >= 0) {
                    playerSideCache = sides[i];
                    break;
                }
            }
        }
        return playerSideCache;
    }

    private static String getAnimName(long id) {
        int idx;
        if ((idx = ArrayUtil.indexOf(id, unitIds)) >= 0) {
            return unitNames[idx];
        }
        return "";
    }

    /**
     * Name without the five-character counter suffix, or "" when the id is unknown.
     */
    private static String getDisplayName(long id) {
        for (int i = 0; i < unitIds.length; i++) {
            if (unitIds[i] == id && unitNames[i] != null) {
                return unitNames[i].substring(0, unitNames[i].length() - 5);
            }
        }
        return "";
    }

    private static int getUnitType(long id) {
        int idx;
        if ((idx = ArrayUtil.indexOf(id, unitIds)) >= 0) {
            return unitTypes[idx];
        }
        return 0;
    }

    static int getUnitX(long id) {
        int idx;
        if ((idx = ArrayUtil.indexOf(id, unitIds)) >= 0) {
            return unitX[idx];
        }
        return -1;
    }

    private static void setUnitX(long id, int x) {
        int idx;
        if ((idx = ArrayUtil.indexOf(id, unitIds)) >= 0) {
            unitX[idx] = (short) x;
        }
    }

    private static int getUnitY(long id) {
        int idx;
        if ((idx = ArrayUtil.indexOf(id, unitIds)) >= 0) {
            return unitY[idx];
        }
        return -1;
    }

    /**
     * Sets the time for every slot that holds the id.
     */
    private static void markAttackTime(long id) {
        for (int i = 0; i < unitIds.length; i++) {
            if (unitIds[i] == id) {
                lastAttackTimes[i] = Clock.now();
            }
        }
    }

    /**
     * The side whose front grid holds the id, or -1.
     */
    private static int getFrontSide(long id) {
        if (frontLines != null) {
            for (int i = 0; i < 2; i++) {
                long[][] lines = frontLines[i];
                int length = lines.length;
                for (int j = 0; j < length; j++) {
                    if (ArrayUtil.indexOf(id, lines[j]) != -1) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * battleType 6 always uses the troop image. Otherwise a device class of 3 or a missing image
     * falls back to the category icon; setting 4 = 1 forces the category icon (type 9 gets entry
     * 1) and setting 4 = 2 forces the last entry. The result goes through ResourceMapper.
     */
    private static int getUnitIcon(long id) {
        int type = getUnitType(id);
        int icon = TroopDefs.getImage(type);
        if (battleType == 6) {
            return icon;
        }
        if (PlatformInfo.getDeviceClass() == 3 || !Fonts.hasImage(icon)) {
            icon = iconIds2[TroopDefs.getCategory(type) - 1];
        }
        if (ClientState.getSetting(4) == 1) {
            if (type == 9) {
                icon = iconIds2[1];
            } else {
                icon = iconIds2[TroopDefs.getCategory(type) - 1];
            }
        } else if (ClientState.getSetting(4) == 2) {
            icon = iconIds2[iconIds2.length - 1];
        }
        return ResourceMapper.mapResourceId((short) icon);
    }

    /**
     * Maps server column order onto grid rows: 0→2, 1→1, 2→3, 3→0, 4→4. Other values pass through.
     */
    private static int mapDirection(int value) {
        int result = value;
        if (value == 0) {
            result = 2;
        } else if (result == 1) {
            result = 1;
        } else if (result == 2) {
            result = 3;
        } else if (result == 3) {
            result = 0;
        } else if (result == 4) {
            result = 4;
        }
        return result;
    }

    /**
     * Side 0 columns run left from the centre and side 1 columns run right. With centerX 1000,
     * width 78 and gap 10, side 0 index 0 starts at 912, index 1 at 834, and side 1 index 0 at
     * 1010.
     */
    private static int getColumnX(int side, int row) {
        int gap = cellGap;
        int lineX = centerX + (side == 0 ? -gap : gap);
        int offset = cellWidth * row + (side == 0 ? cellWidth : 0);
        return lineX + (side == 0 ? -offset : offset);
    }

    /**
     * Rows start at map y 576 and are cellHeight apart.
     */
    private static int getRowY(int row) {
        return 576 + cellHeight * row;
    }

    private static int getTotalTroops(int side) {
        int total = 0;
        if (unitIds != null) {
            for (int i = 0; i < unitIds.length; i++) {
                if (sides[i] == side && unitIds[i] != -1L) {
                    total += unitGroupCounts[i];
                }
            }
        }
        return total;
    }

    /**
     * Moves a unit to another front cell. The first frame clears its old cell and claims the new
     * one, then it walks 15 px per frame like a march. Returns true when it arrives or when the
     * unit is gone or leaving.
     */
    private static boolean processMoveInFront(int index) {
        if (index < 0) {
            return true;
        }
        byte side = fightQueue[index];
        long id = fightTimes[index];
        int idx;
        if ((idx = ArrayUtil.indexOf(id, unitIds)) < 0) {
            return true;
        }
        if ((unitFlags[idx] & 0x40) == 64) {
            return true;
        }
        String text = unitNames[idx];
        if (frontLines[side][fightValuesB[index]][fightValuesA[index]] != id) {
            // The old cell is found by scanning; the break leaves only the current outer row.
            for (int j = 0; j < frontLines[side].length; j++) {
                for (int k = 0; k < frontLines[side][j].length; k++) {
                    if (frontLines[side][j][k] == id) {
                        frontLines[side][j][k] = -1L;
                        break;
                    }
                }
            }
            frontLines[side][fightValuesB[index]][fightValuesA[index]] = id;
            if (Fonts.getAction(text) == 3) {
                Fonts.setAction(text, 2, -1);
            }
        }
        int targetX = getColumnX(side, fightValuesB[index]) + cellWidth / 2;
        int targetY = getRowY(fightValuesA[index]) + cellHeight / 2;
        if (targetX > unitX[idx]) {
            unitX[idx] += 15;
            if (unitX[idx] > targetX) {
                unitX[idx] = (short) targetX;
            }
        } else if (targetX < unitX[idx]) {
            unitX[idx] -= 15;
            if (unitX[idx] < targetX) {
                unitX[idx] = (short) targetX;
            }
        }
        if (targetY > unitY[idx]) {
            unitY[idx] += 15;
            if (targetY < unitY[idx]) {
                unitY[idx] = (short) targetY;
            }
        } else if (targetY < unitY[idx]) {
            unitY[idx] -= 15;
            if (targetY > unitY[idx]) {
                unitY[idx] = (short) targetY;
            }
        }
        if (unitX[idx] == targetX && unitY[idx] == targetY) {
            fightQueue[index] = -1;
            if (Fonts.getAction(text) == 2) {
                Fonts.setAction(text, 3, -1);
            }
            return true;
        }
        return false;
    }

    /**
     * Plays one attack record. It returns true only after every animating attacker and every
     * target effect has finished.
     */
    private static boolean processAttack(int index) {
        if (index < 0) {
            return true;
        }
        boolean done = true;
        boolean hit = false;
        if (attackLists[index].length <= 0) {
            hit = true;
        }
        for (int j = 0; j < attackLists[index].length; j++) {
            if (attackDone[index][j]) {
                hit = true;
            }
            long id = attackLists[index][j];
            int idx;
            if ((idx = ArrayUtil.indexOf(id, unitIds)) >= 0) {
                String text = getAnimName(id);
                int x = getUnitX(id);
                int y = getUnitY(id);
                int icon = getUnitIcon(id);
                // Attacker flag 0x1000 animates the attack once. Reaching the type's attack frame
                // marks a hit, and the end of the animation returns the unit to idle and marks it
                // done.
                if ((attackIcons[index][j] & 0x1000) == 4096 && !attackDone[index][j]) {
                    int loaded = Fonts.loadSprite(text, icon, x, y, true);
                    Fonts.bindSprite(text, icon);
                    if (loaded != 1 && (unitFlags[idx] & 4) != 4) {
                        unitFlags[idx] |= 4;
                        Fonts.setAction(text, 0, 0);
                        markAttackTime(id);
                    }
                    if (Fonts.getPlayState(text) != 1
                            && (Fonts.getAction(text) != 0 || Fonts.getFrame(text) != Fonts.getFrameCount(text) - 1)) {
                        if (Fonts.getAction(text) == 0) {
                            done = false;
                            if (Fonts.getFrame(text) >= TroopDefs.getAttackFrame(getUnitType(id))) {
                                hit = true;
                            }
                        }
                    } else {
                        Fonts.setAction(text, 3, -1);
                        Fonts.setActionAt(text, 3, ArrayUtil.random(5), true);
                        unitFlags[idx] &= ~4;
                        attackDone[index][j] = true;
                        hit = true;
                    }
                }
                // Attacker flag 0x4000 with bits 0xe set adds effect 14, once per attacker.
                if ((attackIcons[index][j] & 0x4000) == 16384 && !attackFlagsB[index][j]) {
                    attackFlagsB[index][j] = true;
                    if ((attackIcons[index][j] & 0xe) == 14) {
                        addAttackEffect(x, y, 14, attackLists[index][j]);
                    }
                }
            }
        }
        // Targets are processed once any attacker has hit or finished, or when no attacker is
        // still animating.
        if (done) {
            hit = true;
        }
        if (hit) {
            for (int j = 0; j < attackTimes[index].length; j++) {
                long id = attackTimes[index][j];
                int idx;
                if ((idx = ArrayUtil.indexOf(id, unitIds)) >= 0) {
                    String text = getAnimName(id);
                    int x = getUnitX(id);
                    int y = getUnitY(id);
                    // Target flag 0x2000 applies damage once. Values of 0 or more are new totals;
                    // after applying, the value is stored as the difference minus an offset, so it
                    // turns negative.
                    if ((attackStatus[index][j] & 0x2000) == 8192 && !attackFlagsA[index][j]) {
                        if (id == -1L) {
                            x = mapWidth - 250;
                            y = mapHeight / 2 + 10;
                            String wallName = "efficacywall";
                            if ((efficacyFlags & 8) != 8 && attackValues[index][j] >= 0
                                    && Fonts.createSprite(wallName, ClientState.getUiMode() == 0 ? 663 : 5140, x, y) != 1) {
                                efficacyFlags |= 8;
                                Fonts.setAction(wallName, 0, 0);
                                Fonts.setActionAt(wallName, 0, 4, true);
                            }
                            Fonts.setSpritePosition(wallName, x - scrollX, y - scrollY - 30);
                            // Wall: from 1000 to 900, damage -100 is stored as -1000100. The
                            // number 100 is shown near the sprite's end, and the value then
                            // becomes -3000100 so it is not shown again.
                            if (attackValues[index][j] >= 0) {
                                int damage = attackValues[index][j] - wallValue;
                                wallValue = attackValues[index][j];
                                attackValues[index][j] = damage - 1000000;
                            }
                            if (Fonts.getPlayState(wallName) == 0) {
                                done = false;
                                if (Fonts.getFrame(wallName) == Fonts.getFrameCount(wallName) - 2
                                        && attackValues[index][j] > -2000000) {
                                    addCasualty(x, y - ArrayUtil.random(10) * 5,
                                            ArrayUtil.abs(attackValues[index][j] + 1000000));
                                    attackValues[index][j] -= 2000000;
                                }
                            } else if (Fonts.getPlayState(wallName) == 1) {
                                efficacyFlags &= ~8;
                                attackFlagsA[index][j] = true;
                            }
                        } else {
                            String effectName = text + "effect";
                            if ((unitFlags[idx] & 8) != 8 && attackValues[index][j] >= 0) {
                                Fonts.createSprite(effectName, ClientState.getUiMode() == 0 ? 663 : 5140, x, y);
                                unitFlags[idx] |= 8;
                                Fonts.setAction(effectName, 0, 0);
                                Fonts.setActionAt(effectName, 0, 4, true);
                            }
                            Fonts.setSpritePosition(effectName, x - scrollX, y - scrollY - 30);
                            // Unit: from 500 to 420, damage -80 is stored as -10080. The number 80
                            // is shown, and subtracting 1000000 stops it repeating. The count only
                            // ever goes down here.
                            if (attackValues[index][j] >= 0) {
                                int damage = attackValues[index][j] - unitGroupCounts[idx];
                                if (unitGroupCounts[idx] >= attackValues[index][j]) {
                                    unitGroupCounts[idx] = (short) attackValues[index][j];
                                }
                                attackValues[index][j] = damage - 10000;
                            }
                            if (getFrontSide(id) != -1 && Fonts.getPlayState(effectName) == 0) {
                                done = false;
                                if (Fonts.getFrame(effectName) >= Fonts.getFrameCount(effectName) - 2
                                        && attackValues[index][j] > -1000000) {
                                    addCasualty(x, y - 30 - ArrayUtil.random(6) * 5,
                                            ArrayUtil.abs(attackValues[index][j] + 10000));
                                    attackValues[index][j] -= 1000000;
                                }
                            } else {
                                unitFlags[idx] &= ~8;
                                attackFlagsA[index][j] = true;
                            }
                        }
                    }
                    // Target flag 0x4000 adds effects 13 and 17 when their bits are set.
                    // addAttackEffect drops repeats while one is active for the target.
                    if ((attackStatus[index][j] & 0x4000) == 16384) {
                        if ((attackStatus[index][j] & 0xd) == 13) {
                            addAttackEffect(x, y, 13, id);
                        }
                        if ((attackStatus[index][j] & 0x11) == 17) {
                            addAttackEffect(x, y, 17, id);
                        }
                    }
                }
            }
        } else {
            done = false;
        }
        // Freeing the record lets readActions reuse its slot.
        if (done) {
            attackLists[index] = null;
            attackIcons[index] = null;
            attackDone[index] = null;
            attackTimes[index] = null;
            attackStatus[index] = null;
            attackValues[index] = null;
            attackFlagsA[index] = null;
        }
        return done;
    }

    /**
     * Consumes the one-byte body of a response that needs no handling.
     */
    public static void skipResponse(String name) {
        BinaryStore.readByte(name);
    }

    /**
     * Lays out the display panel's rows, buttons and scrollable text area, snapshots both
     * settings, and measures the text so the registry knows its scroll range.
     */
    private static void openDisplayPanel(String textKey) {
        levelA = ClientState.getSetting(5);
        levelB = ClientState.getSetting(4);
        rowHeightPanel = 40;
        int top = Painter.panelY + 10 + Fonts.getImageHeight(2933, 0) + 2 * rowHeightPanel + 10;
        int height = Painter.panelY + Painter.panelHeight - 2 - menuRowHeight - 10 - top;
        menuRectCancel = new short[]{(short) (Painter.panelX + Painter.panelWidth - buttonWidth - 5),
                (short) ((top + height + Painter.panelY + Painter.panelHeight - menuRowHeight) / 2), (short) buttonWidth,
                (short) menuRowHeight};
        menuRectTop = new short[]{(short) (Painter.panelX + 5),
                (short) ((top + height + Painter.panelY + Painter.panelHeight - menuRowHeight) / 2), (short) buttonWidth,
                (short) menuRowHeight};
        menuRectAdjustA = new short[]{(short) (Painter.panelX + 5), (short) (top - 2 * rowHeightPanel - 10),
                (short) (Painter.panelWidth - 10), (short) rowHeightPanel};
        menuRectAdjustB = new short[]{(short) (Painter.panelX + 5), (short) (top - rowHeightPanel - 5),
                (short) (Painter.panelWidth - 10), (short) rowHeightPanel};
        panelText = textKey;
        ProgressBarRegistry.clear();
        ProgressBarRegistry.register(panelName);
        panelRect = new short[]{(short) (Painter.panelX + 5), (short) (top + 5),
                (short) (ScreenUtil.getWidth() - 10 - 2 * Painter.panelX), (short) height};
        ProgressBarRegistry.setBounds(panelName, panelRect);
        int textLength;
        // A text height above panelRect[2] means the text scrolls; update() then lets the focus
        // reach index 2.
        panelLevelB = textLength = Painter.measureTextHeight(textKey, Painter.panelWidth - 20);
        ProgressBarRegistry.setContentSize(panelName, panelRect[2], textLength);
    }
}
