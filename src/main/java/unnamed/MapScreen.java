/*
 * Runs the fief map screen as a set of static methods. enterMap picks a valid map and calls
 * initMapView, which centers the scrolling map and loads one sprite per building. tick then
 * updates either the open panel or the map's own HUD and input each frame, and render draws the
 * map, building badges, progress bars, HUD and panels on top. All methods share static state: the
 * view offset (viewX, viewY), the selected and hovered building, per-slot build states, and the
 * mode/menuAction pair that names the open panel. Buildings share one index space of 23: 0 to 9
 * are fixed buildings, and 10 to 22 map to FiefData slots 0 to 12 of the current map.
 */
package unnamed;

/**
 *  Main fief map rendering and interaction screen.
 */
public class MapScreen {

    // === [ Map & State ] ===
    public static long mapId = -1;
    /**
     * Set by refreshBuildStates once building sprites are placed, and cleared by each enterMap;
     * render clips to the screen only while it is true.
     */
    private static boolean ready;
    /**
     * 0 runs the map itself; 1 routes tick and render to the panel named by menuAction; 20 and 22
     * run the event dialog and the reward panel.
     */
    public static byte mode = 0;
    /**
     * When true, tick returns right after input handling, so no tutorial trigger and no
     * Tooltip.update run that frame.
     */
    public static boolean paused;

    // === [ Input ] ===
    private static boolean dragging;
    /**
     * -1 in both means the view was never placed, and initMapView then recenters on building slot
     * 10. Otherwise they hold the map pixel at the screen's top-left corner.
     */
    private static short viewX = -1, viewY = -1;
    /**
     * Last touch point of an ongoing drag, or -1 when no drag is active; each move shifts the view
     * by the difference.
     */
    private static int touchX = -1, touchY = -1;
    /**
     * Start time of a key hold or of a drag's movement, -1 when idle. Key panning starts after 100
     * ms, and a moving drag cancels its tap after the hold threshold.
     */
    private static long holdStart;
    /**
     * -100 means no tap. -(i + 1) marks building i as touched and waiting for release, e.g. -1 for
     * index 0. After release it becomes i, and the next touch-free call opens it.
     */
    private static byte selectedBuild = -100;

    // === [ Build Rects (x, y, width, height) ] ===
    static final short[][] buildRects = {
        {710,185,140,140}, {465,259,140,140}, {614,294,140,140}, {1005,269,140,140},
        {1001,459,140,140}, {1215,458,140,140}, {1060,560,140,140}, {933,702,140,140},
        {1104,802,140,140}, {355,876,160,180}, {825,396,200,200},
        {431,458,156,78}, {334,510,156,78}, {240,557,156,78}, {527,506,156,78},
        {429,554,156,78}, {335,603,156,78}, {655,568,156,78}, {557,617,156,78},
        {463,667,156,78}, {750,615,156,78}, {652,665,156,78}, {559,713,156,78}
    };

    /**
     * Icon per fixed building 0 to 9, drawn by render on top of badge image 466.
     */
    private static short[] buildIconIds = {
        6289,6288,6286,6280,6285, 6284,6287,6281,6282,6283
    };
    private static short[] guardIconIds = {
        4286,4284,4280,4288,4278,
        4294,4282,4290,4292,4274
    };
    private static short[][] spawnPoints = {
        {59,50},{51,52},{54,56},{69,56},{56,42},{73,55},{79,46},{67,62},{84,66},{37,115},{63,54}
    };
    private static short[][] unitSpriteRows = {
        {7832,7833,7834,7835,7836}, {4307,4309,4311,4313,4315},
        {5879,5880,5881,5882,5883}, {4337,4339,4341,4343,4345},
        {4327,4329,4331,4333,4335}, {4317,4319,4321,4323,4325},
        {4357,4359,4361,4363,4365}, {4347,4349,4351,4353,4355}
    };
    private static short[][][] routePoints = {
        {{63,81},{109,110},{92,116},{95,111},{114,118}},
        {{68,54},{66,51},{69,50},{68,55},{69,68}},
        {{70,55},{71,54},{72,55},{69,55},{69,64}},
        {{70,49},{69,48},{71,51},{72,58},{71,72}},
        {{70,54},{70,58},{72,67},{75,75},{70,91}},
        {{70,68},{71,76},{70,75},{74,74},{74,75}},
        {{68,49},{68,68},{69,76},{71,93},{73,100}},
        {{70,76},{72,90},{70,87},{71,92},{70,104}}
    };
    /**
     * Keyboard navigation grid over all 23 building indices, each appearing exactly once.
     * moveSelection treats the outer index as a row changed by deltaX and the inner index as a
     * column changed by deltaY.
     */
    private static byte[][] selectionGroups = {
        {0,3,5}, {1,2,10,4,6}, {11,14,17,20,7,8},
        {12,15,18,21}, {13,16,19,22}, {9}
    };
    /**
     * Building index moved by the keys and opened by action 7; initMapView resets it to 10, the
     * first slot.
     */
    static byte selectedIndex = -1;

    // === [ Build State ] ===
    private static short[] soldierTypeIds = {
        5110,5105,5104,5109,5107,5106,5111,5108
    };
    /**
     * Sprite id per fixed building 0 to 9, loaded by initMapView.
     */
    private static short[] buildStateIcons = {
        5116,5115,5113,5117,5112,5120,5114,5118,5119,5139
    };
    /**
     * Building types matched by drawSoldier, parallel to soldierTypeIds: a type found at position
     * k selects soldierTypeIds[k]. Any other type, such as 7, falls back to the first entry.
     */
    private static byte[] typeKeys = {0,1,2,3,4,5,6,8};
    /**
     * Building under the pointer during this call, or -1.
     */
    private static short hoverBuild = -1;
    /**
     * Building whose tooltip is due or shown. It follows hoverBuild only after 500 ms of steady
     * hover and is dropped 500 ms after the pointer leaves.
     */
    private static short targetBuild = -1;
    /**
     * Start of a hover over a building other than targetBuild, or -1 when not timing.
     */
    private static long hoverStart = -1;
    /**
     * Start of the time the pointer has been off targetBuild, or -1 when not timing.
     */
    private static long targetStart = -1;
    /**
     * State code per slot, 13 entries for slots 0 to 12; null until updateBuildState first runs
     * and again after clearBuildStates. -100 means no marker, -1 means idle, and 0 to 8 index
     * buildStateFrames.
     */
    private static byte[] buildStates;
    /**
     * Slot level seen on the previous update; a change while a build or upgrade marker is up
     * counts as completion.
     */
    private static byte[] lastBuildLevels;
    /**
     * Marker sprite id for each build state code 0 to 8.
     */
    private static short[] buildStateFrames = {5124,5123,5127,5128,5126,5129,5125,5123,5128};

    // === [ Animation & Soldiers ] ===
    private static byte birdIndex;
    /**
     * Start points of the two bird paths; updateSoldiers reads only the first two values of each
     * row.
     */
    private static short[][] birdPoints = {{0,132,1117,960}, {1076,0,220,960}};
    /**
     * Current bird position in map pixels.
     */
    private static short[] birdPos;
    /**
     * Pixels the bird moves per call on each of the two paths.
     */
    private static short[][] birdStep = {{1,1}, {-1,1}};
    private static String[] patrolNames = {"patrol0", "patrol1"};
    /**
     * Each row holds start x, start y, end x, end y. updateSoldiers replaces row 1 with its
     * reverse at each turn, so initBirdAndSoldiers rebuilds the array.
     */
    private static short[][] patrolRects = {{233,717,748,428}, {144,564,526,765}};
    /**
     * Action per patrol; patrol 1 flips between 1 and 2 each time it turns.
     */
    private static byte[] patrolFrames = {0,1};
    /**
     * Steps taken along each patrol, at most one per call and only after 30 ms.
     */
    private static int[] patrolProgress;
    /**
     * Steps needed to walk each patrol's full length.
     */
    private static int[] patrolDurations = {2000,1500};
    /**
     * Time of the last patrol step.
     */
    private static long birdMoveTime;

    /**
     * Front soldiers, of which zero to six are shown depending on the map's troop total.
     */
    private static String[] soldierNames = {"SOLDIER0","SOLDIER1","SOLDIER2","SOLDIER3","SOLDIER4","SOLDIER5"};
    private static short[][] soldierPositions = {
        {640,794},{693,824},{663,846},{612,821},{757,857},{723,870}
    };
    /**
     * Sixteen soldiers laid out by initBirdAndSoldiers in a 4 by 4 block from soldierLBase.
     */
    private static String[] soldierLNames = {"SOLDIERL0","SOLDIERL1","SOLDIERL2","SOLDIERL3","SOLDIERL4","SOLDIERL5",
        "SOLDIERL6","SOLDIERL7","SOLDIERL8","SOLDIERL9","SOLDIERL10","SOLDIERL11","SOLDIERL12","SOLDIERL13",
        "SOLDIERL14","SOLDIERL15"};
    /**
     * Map point of the first soldier in the L block.
     */
    private static short[] soldierLBase = {762,737};
    private static String[] soldierRNames = {"SOLDIERR0","SOLDIERR1","SOLDIERR2","SOLDIERR3","SOLDIERR4","SOLDIERR5",
        "SOLDIERR6","SOLDIERR7","SOLDIERR8","SOLDIERR9","SOLDIERR10","SOLDIERR11","SOLDIERR12","SOLDIERR13",
        "SOLDIERR14","SOLDIERR15"};
    /**
     * Map point of the first soldier in the R block.
     */
    private static short[] soldierRBase = {843,779};
    private static String[] soldierHNames = {"SOLDIERH0","SOLDIERH1","SOLDIERH2","SOLDIERH3","SOLDIERH4"};
    /**
     * Fixed map position of each H soldier.
     */
    private static short[][] soldierHPos = {{861,754},{837,739},{882,762},{807,729},{910,779}};
    /**
     * Time of the last drill animation; the shown L and R soldiers replay it every 10 s.
     */
    private static long lastSpawnTime;

    /**
     * True while a panel opened by onMenuAction wants the dimming backdrop; actions 6, 11, 12 and
     * 13 clear it again.
     */
    private static boolean inMenu = false;
    /**
     * Panel run by tick and render while mode is 1. It uses onMenuAction's codes, plus 8 for the
     * building panel and 9 for the mansion.
     */
    public static byte menuAction = 0;

    // === [ getters ] ===
    public static long getMapId() {
        return mapId;
    }

    // === [ Lifecycle ] ===
    public static void enterMap(long id) {
        // Stays false until refreshBuildStates runs, so render skips clipping until the map is
        // rebuilt.
        ready = false;
        // A negative or unknown id falls back to the first map FiefData lists.
        if (id < 0 || FiefData.indexOfMap(id) < 0) id = FiefData.mapIdAt(0);

        // Only a real change of map resets the view, so re-entering the same map keeps the
        // player's scroll position.
        if (id != mapId) {
            long requested = id;
            mapId = id;
            FiefEvents.setMap(mapId);
            // -1 in both makes initMapView center on building slot 10 again.
            viewX = -1; viewY = -1;
        }

        FiefPanel.setSeed(mapId);
        // Builds the map and building sprites at the current view before the game state switches
        // to 9.
        initMapView();
        mode = 0;
        // State 9 is this screen; render's backdrop check compares against it.
        Game.setPreviousState(9);
        Game.setState(9);
        Screen.setInputEnabled(true);
        Screen.setTouchEnabled(true);

        // A non-map track is stopped and a map track keeps playing. With no track at all, the
        // volume is set and map1.mp3 starts.
        if (Music.getCurrentTrack() != null && !Music.getCurrentTrack().startsWith("map")) Music.stop();
        else if (Music.getCurrentTrack() == null) {
            Music.setVolume(0, 100);
            Music.play(0, 1, "map1.mp3", 0);
        }

        Hud.reset();
        paused = false;
        // -100 marks announcements as not yet initialized.
        if (Announcement.state == -100) Announcement.init();
    }

    /**
     * Per-frame update. A shown message takes all input. Otherwise the panel for mode 1, 20 or 22
     * updates, or the map handles HUD and input. Tooltip.update runs last unless the pause or a
     * tutorial returns first.
     */
    public static void tick() {
        if (Ui.isMessageShown()) {
            int act = Ui.updateMessage();
            // A non-negative result means the message was answered, so it closes.
            if (act >= 0) Ui.setMessageShown(false);
        } else {
            // Sprites animate before any input, so panels and the map see current frames.
            Sprites.updateAll();
            if (mode == 1) {
                if (menuAction == 1) {
                    // 0 closes the info panel. 1 also opens FiefPanel on tab 2 under state 12.
                    int ret = FiefInfoPanel.update();
                    if (ret == 0) mode = 0;
                    else if (ret == 1) {
                        mode = 0;
                        Game.setPreviousState(Game.getState());
                        FiefPanel.reset();
                        FiefPanel.setSeed(mapId);
                        Game.setState(12);
                        FiefPanel.setTab(2);
                    }
                } else if (menuAction == 2) {
                    // 1 confirms a map. An index past the list falls back to the first map, and
                    // the scene loader switches only when the map differs.
                    int ret = FiefPanel.updateMapSelect();
                    if (ret == 0) mode = 0;
                    else if (ret == 1) {
                        mode = 0;
                        int idx = FiefPanel.getSelectedMapIndex();
                        long destMap = FiefData.mapIdAt(0);
                        if (idx < FiefData.getMapIds().length) destMap = FiefData.mapIdAt(idx);
                        if (destMap != mapId) {
                            SceneLoader.setPendingSceneId(destMap);
                            SceneLoader.enterScene(0);
                        }
                    }
                } else if (menuAction == 9) {
                    if (MansionPanel.update() == 0) mode = 0;
                } else if (menuAction == 10) {
                    // The troop panel closes on poll result 0 or when it reports itself closed;
                    // list state is rebuilt only if it changed something.
                    if (TroopPanel.poll() == 0 || TroopPanel.isClosed()) {
                        mode = 0;
                        if (TroopPanel.stateChanged) {
                            Input.clear();
                            // The general list is rebuilt and keeps its row, capped at the new
                            // size (the same as CityBuildMenu's mode 4).
                            int maxCount = ListWidget.getIndex(TroopPanel.generalTabKey);
                            TroopPanel.reload(TroopPanel.mode);
                            TroopPanel.selectedIndex2 = maxCount;
                            if (ListWidget.getSize(TroopPanel.generalTabKey) < maxCount)
                                ListWidget.setIndex(TroopPanel.generalTabKey, ListWidget.getSize(TroopPanel.generalTabKey));
                            else
                                ListWidget.setIndex(TroopPanel.generalTabKey, maxCount);
                        }
                    }
                } else if (menuAction == 5) {
                    // No-op for interaction 5 in map screen
                } else if (menuAction == 6) {
                    // Side dialog closes on -1.
                    if (Hud.updateSideDialog() == -1) mode = 0;
                } else if (menuAction == 8) {
                    // Building panel closes on 0.
                    if (FiefPanel.updateBuildingPanel() == 0) mode = 0;
                } else if (menuAction == 12) {
                    // Stays in this mode until some other path resets mode.
                    OnlineService.update();
                } else if (menuAction == 11) {
                    // Popup closes on -1.
                    if (FiefEvents.updatePopup() == -1) mode = 0;
                } else if (menuAction == 13) {
                    // Task dialog closes on result 4.
                    if (Hud.updateTaskDialog() == 4) mode = 0;
                }
            } else if (mode == 20) {
                if (EventDialog.update() == -1) mode = 0;
            } else if (mode == 22) {
                if (RewardPanel.refreshRewards() == -1) mode = 0;
            } else {
                // Mode 0: the map itself handles input.
                FiefEvents.updateModeFlags();
                // While a drag or key pan was active on the last call, input goes straight to
                // handleTouchInput, skipping chat, HUD and menu checks.
                if (dragging) {
                    handleTouchInput();
                } else {
                    // Map controls run only when Chat.updateChat returns 0.
                    if (Chat.updateChat() == 0) {
                        int fbCheck;
                        // With an online request pending and a sync result of 1, the status is set
                        // to 4, the request is made and a message is shown.
                        if (OnlineService.getPendingId() != -1 && (fbCheck = Hud.pollSync()) == 1) {
                            OnlineService.setStatus((byte)4);
                            OnlineService.request();
                            Ui.showMessage(Strings.get(55, "di_联网获取信息", null));
                        }
                        // HUD focus 1 blocks every map control below.
                        if (Hud.getFocus() != 1) {
                            Hud.updateTopBar();
                            Hud.updateNotices();
                            // Any non-negative popup result opens the popup as action 11.
                            if (FiefEvents.updatePopup() >= 0) onMenuAction(11);
                            Hud.updateMenu(1);
                            Hud.updateTips();
                            int menuAct;
                            // HUD menu picks come back offset by 100, so picks 0 to 4 become
                            // actions 1 to 5.
                            if ((menuAct = Hud.getMenuAction()) >= 100) {
                                menuAct -= 100;
                                if (menuAct == 0) onMenuAction(1);
                                else if (menuAct == 1) onMenuAction(2);
                                else if (menuAct == 2) onMenuAction(3);
                                else if (menuAct == 3) onMenuAction(4);
                                else if (menuAct == 4) onMenuAction(5);
                            }
                            // rect holds x, y, width and height of one button, and at index 4 the
                            // x of a second button with the same y and size.
                            int[] rect = Hud.getButtonBounds();
                            // Key 131072 or a touch on the first button opens the side dialog. Key
                            // 262144 or a touch on the second button leaves for scene 2, dropping
                            // troop sprites and input first.
                            if (Input.isKeyPressed(131072)||Input.isTouchIn(1, rect[0], rect[1], rect[2], rect[3])) onMenuAction(6);
                            else if (Input.isKeyPressed(262144)||Input.isTouchIn(1, rect[4], rect[1], rect[2], rect[3])) {
                                SceneLoader.enterScene(2);
                                releaseSprites();
                                Input.clear();
                            }
                            else handleTouchInput();
                        }
                    }
                }
            }
            // Returning here also skips Tooltip.update.
            if (paused) return;
            // Tutorial 2 is tried first; then rank 5 to 9 tries tutorial 6, and rank 10 to 15
            // tries tutorial 7.
            if (Tutorial.trigger((byte)2)) return;
            if (Player.getRank() >= 5 && Player.getRank() < 10) {
                if (Tutorial.trigger((byte)6)) return;
            } else if (Player.getRank() >= 10 && Player.getRank() < 16) {
                if (Tutorial.trigger((byte)7)) return;
            }
        }
        // Reached while a message is shown, or when no early return happened.
        Tooltip.update();
    }

    /**
     * Draws the map, building icons, state markers and progress bars, then HUD, the open panel and
     * the tooltip, with any message on top of all.
     */
    public static void render() {
        // Pairs with endClip below; both are skipped until refreshBuildStates has run.
        if (ready) Screen.beginClip();
        Sprites.beginDraw("newfiefmap");
        Sprites.drawViewport("newfiefmap", Screen.width, Screen.height);
        // Fixed buildings 0 to 9 get one icon badge. Slots 10 to 22 get type and level badges when
        // built, plus their state marker.
        for (int i = 0; i < 23; i++) {
            String build = "newfief_build" + i;
            short[] pos = toScreenPos(buildRects[i]);
            boolean showState = false;
            if (hoverBuild == i) showState = true;
            if (i >= 10) {
                int bIdx = i - 10;
                int sceneId;
                // Slot index i - 10 maps through FiefData.slotAt to this map's data slot.
                int slotIdx = FiefData.slotAt(sceneId = FiefData.indexOfMap(mapId), bIdx);
                byte mapBuild;
                if ((mapBuild = FiefData.getBuildingType(sceneId, slotIdx)) >= 0) {
                    byte bLevel = FiefData.getBuildingLevel(sceneId, slotIdx);
                    // w1 and h1 are both widths, of badge 466 and level plate 467. The pair is
                    // centered on the building with the type badge overlapping the plate by 5 px.
                    // A rect height of 78 puts the pair about 52 + 20 px above the center.
                    int w1 = Sprites.getImageWidth(466, 0);
                    int h1 = Sprites.getImageWidth(467, 0);
                    int total = w1 + h1;
                    drawBuildIcon(FiefData.getTypeIcon(mapBuild), pos[0] - total / 2 + h1 - 5, pos[1] - (buildRects[i][3] << 1) / 3 - 21);
                    int iconX = pos[0] - total / 2;
                    int iconY = pos[1] - (buildRects[i][3] << 1) / 3 - 20;
                    byte drawLevel = bLevel;
                    int drawY = iconY;
                    int drawX = iconX;
                    Sprites.drawImage(467, drawX, drawY, 0);
                    int iconMaxH = Ui.getDigitHeight(6);
                    int txtW = Ui.getNumberWidth(6, drawLevel);
                    int imgW = Sprites.getImageWidth(467, 0);
                    int imgH = Sprites.getImageHeight(467, 0);
                    // Level digits are centered inside the plate.
                    Ui.drawDigits(6, drawLevel, -1, drawX + (imgW - txtW) / 2, drawY + (imgH - iconMaxH) / 2, true);
                } else if (showState) {
                    Sprites.getImageWidth(6766, 0);
                    Sprites.getImageHeight(6766, 0);
                }
                int bStateIdx = bIdx;
                String stateStr;
                // The state marker follows the slot's rect on screen every frame.
                Sprites.setPosition(stateStr = "newfief_buildstate" + bStateIdx, toScreenPos(buildRects[bStateIdx + 10])[0], toScreenPos(buildRects[bStateIdx + 10])[1]);
                Sprites.animate(stateStr);
                Sprites.draw(stateStr, 0);
                // States 0, 2 and 6 are timed works and get a progress bar.
                if (buildStates != null && (buildStates[bStateIdx] == 0 || buildStates[bStateIdx] == 2 || buildStates[bStateIdx] == 6)) {
                    int scnId2;
                    int s2 = FiefData.slotAt(scnId2 = FiefData.indexOfMap(mapId), bStateIdx);
                    byte buildTypeId2 = FiefData.getBuildingType(scnId2, s2);
                    byte bLevel2 = FiefData.getBuildingLevel(scnId2, s2);
                    int btype2 = FiefData.getBuildingStatus(scnId2, s2);
                    // Duration is that of the next level, except under status 3, which uses the
                    // current level at half its time and caps elapsed to it.
                    int intTime = FiefData.getUpgradeSeconds(buildTypeId2, bLevel2 + (btype2 == 3 ? 0 : 1));
                    int elapsed;
                    int nowTick = elapsed = FiefData.getElapsedMillis(scnId2, s2) / 1000;
                    if (btype2 == 3) {
                        intTime /= 2;
                        if (nowTick >= intTime) nowTick = intTime;
                    }
                    short[] pos2 = toScreenPos(buildRects[bStateIdx + 10]);
                    // Status 2 fills by time remaining, others by time passed: 30 s of 120 s gives
                    // 25, or 75 under status 2.
                    Ui.drawProgressBar(pos2[0] - 40, pos2[1] - 100, 80, (btype2 == 2 ? intTime - nowTick : nowTick) * 100 / intTime, 3);
                    // Leaves room for eight digits, centered on the slot.
                    int txtSize = Ui.getDigitWidth(6) << 3;
                    Ui.drawCountdown((long) elapsed, 6, pos2[0] - txtSize / 2, pos2[1] - 100 + 4);
                }
                // A play state of 1 sets the slot back to -100 and removes the marker, so
                // updateBuildState derives it anew.
                if (Sprites.getPlayState(stateStr) == 1) resetBuildState(bStateIdx);
            } else drawBuildIcon(buildIconIds[i], pos[0] - Sprites.getImageWidth(466, 0) / 2, pos[1] - buildRects[i][3] / 2);
        }
        Sprites.draw("newfiefbird", birdIndex);
        // HUD layers are hidden while the chat state is 1.
        if (Chat.getChatState() != 1) {
            Hud.drawMenu(1);
            Hud.drawTopBar();
            Hud.drawNotices();
            Hud.drawBottomBar();
            FiefEvents.drawPopup();
            Hud.drawTips();
            Hud.drawButtons(2998, 3001, true);
            Hud.drawOverlay();
            if (OnlineService.getPendingId() != -1) Hud.drawSyncIndicator();
        }
        // Chat is not drawn during a drag.
        if (Announcement.state != 0 && !dragging) Chat.drawChat();
        if (mode == 1) {
            // The backdrop is drawn only for panels that left inMenu set, and only when no overlay
            // is up or the game has left state 9.
            if (inMenu && (Screen.getOverlayCount() == 0 || Game.getState() != 9)) {
                Backdrop.draw(Screen.anchors[2][0], Screen.anchors[2][1], 0, 0, Screen.width, Screen.height);
            }
            if (menuAction == 1) FiefInfoPanel.draw();
            else if (menuAction == 2) FiefPanel.drawMapSelect();
            else if (menuAction == 9) MansionPanel.draw();
            else if (menuAction == 10) GeneralPanel.drawPanel();
            else if (menuAction == 5) {
                // No-op for interaction 5 in map screen
            } else if (menuAction == 6) Hud.drawSideDialog();
            else if (menuAction == 8) FiefPanel.drawBuildingPanel();
            else if (menuAction == 11) {
                // No-op for interaction 11 in map screen
            } else if (menuAction == 12) OnlineService.draw();
            else if (menuAction == 13) Hud.drawTaskDialog();
        } else if (mode == 20) EventDialog.draw();
        else if (mode == 22) RewardPanel.pollRewards();
        Tooltip.draw();
        if (ready) Screen.endClip();
        // The message dims the whole display and draws last, above everything else.
        if (Ui.isMessageShown()) {
            Screen.fillTranslucent(0, 30, 0, 0, Display.getWidth(), Display.getHeight());
            Ui.setMessageDimmed(false);
            Ui.drawMessage();
        }
    }

    /**
     * Removes every building sprite and marker, then the L, R and H troop sprites, before the
     * screen is left. Here removeSprite gets true, where initMapView's path passes false.
     */
    public static void releaseSprites() {
        setBuildsVisible(true);

        for (int i = 0; i < soldierLNames.length; i++) Sprites.removeSprite(soldierLNames[i], true);
        for (int i = 0; i < soldierRNames.length; i++) Sprites.removeSprite(soldierRNames[i], true);
        for (int i = 0; i < soldierHNames.length; i++) Sprites.removeSprite(soldierHNames[i], true);
    }

    // === [ View & Map Logic ] ===
    public static void initMapView() {
        // First entry centers on slot 10's rect: (825, 396) on an 800 by 480 screen gives a view
        // of (425, 156).
        if (viewX == -1 && viewY == -1) {
            viewX = (short)(buildRects[10][0] - Screen.width / 2);
            viewY = (short)(buildRects[10][1] - Screen.height / 2);
        }
        selectedIndex = 10;
        // The map sprite is created before the clamps because they read its size.
        Sprites.createMap("newfiefmap", 5150, viewX, viewY);
        // Keeps the view inside the map on both axes.
        if (viewX + Screen.width > Sprites.getMapWidth("newfiefmap")) viewX = (short)(Sprites.getMapWidth("newfiefmap") - Screen.width);
        else if (viewX < 0) viewX = 0;
        if (viewY + Screen.height > Sprites.getMapHeight("newfiefmap")) viewY = (short)(Sprites.getMapHeight("newfiefmap") - Screen.height);
        else if (viewY < 0) viewY = 0;
        Sprites.setScrollX("newfiefmap", viewX);
        Sprites.setScrollY("newfiefmap", viewY);
        Sprites.applyScroll("newfiefmap");
        // Clears old building sprites and drops buildStates, so markers are rebuilt from scratch.
        setBuildsVisible(false);
        for (int i = 0; i < 23; i++) {
            if (i >= 10) {
                int scnId;
                int slot = FiefData.slotAt(scnId = FiefData.indexOfMap(mapId), i - 10);
                String bStr = "newfief_build" + i;
                // Only slots holding a building get a sprite, placed at its screen position.
                if (FiefData.getBuildingId(scnId, slot) >= 0) {
                    drawSoldier(bStr, scnId, slot, buildRects[i][0] - viewX, buildRects[i][1] - viewY);
                }
            } else if (i < 10) {
                String bStr = "newfief_build" + i;
                short spriteId = buildStateIcons[i];
                Sprites.loadSprite(bStr, spriteId, buildRects[i][0] - viewX, buildRects[i][1] - viewY, true);
                Sprites.setAction(bStr, 0, -1);
                Sprites.bindImage(bStr, spriteId);
            }
        }
        // Patrol and troop sprites are created after the buildings; the HUD menu resets last.
        initBirdAndSoldiers();
        Hud.resetMenu();
    }

    // === [ Input Handling ] ===
    private static void handleTouchInput() {
        long now = Game.getCurrentTime();
        // Cleared on each call and set again only by panning or a touch, so tick returns to full
        // HUD handling once input stops.
        dragging = false;

        // Arrow keys panning
        if (Input.isKeyHeld(4)) {
            if (holdStart == -1) holdStart = now;
            else if (now - holdStart > 100) {
                viewX -= 20;
                dragging = true;
            }
        } else if (Input.isKeyHeld(8)) {
            if (holdStart == -1) holdStart = now;
            else if (now - holdStart > 100) {
                viewX += 20;
                dragging = true;
            }
        } else if (Input.isKeyHeld(1)) {
            if (holdStart == -1) holdStart = now;
            else if (now - holdStart > 100) {
                viewY -= 20;
                dragging = true;
            }
        } else if (Input.isKeyHeld(2)) {
            if (holdStart == -1) holdStart = now;
            else if (now - holdStart > 100) {
                viewY += 20;
                dragging = true;
            }
        }

        // Building selection navigation
        else if (Input.isKeyPressed(4)) {
            holdStart = -1;
            moveSelection(0, -1);
        } else if (Input.isKeyPressed(8)) {
            holdStart = -1;
            moveSelection(0, 1);
        } else if (Input.isKeyPressed(1)) {
            holdStart = -1;
            moveSelection(-1, 0);
        } else if (Input.isKeyPressed(2)) {
            holdStart = -1;
            moveSelection(1, 0);
        }

        // Confirm key opens the selected building
        else if (Input.isKeyPressed(65536)) onMenuAction(7);
        else {
            // Touch/follow logic
            int tx = Input.getTouchX(), ty = Input.getTouchY();
            // A touch matching state 8 anywhere on screen counts as a drag in progress.
            if (Input.isTouchIn(8, 0, 0, Screen.width, Screen.height)) {
                dragging = true;
                // First contact records the point and marks the building under it as pending with
                // -(i + 1).
                if (touchX == -1 && touchY == -1) {
                    // Start drag
                    touchX = tx; touchY = ty;
                    for (int i = 0; i < buildRects.length; i++) {
                        if (isHit(tx, ty, toScreenPos(buildRects[i])[0], toScreenPos(buildRects[i])[1], buildRects[i][2], buildRects[i][3])) {
                            selectedIndex = (byte)i;
                            selectedBuild = (byte)-(i + 1);
                            break;
                        }
                    }
                } else {
                    // Move screen
                    if (touchX != -1 && touchY != -1 && (touchX != tx || touchY != ty)) {
                        // The hold timer starts as soon as either coordinate changes, so a
                        // horizontal or vertical drag also cancels the tap.
                        if (holdStart == -1) holdStart = now;
                    }
                    // Moving for longer than the threshold cancels the pending tap; the PC
                    // platform uses 50 ms instead of 200.
                    int holdThreshold = 200;
                    if (Platform.getName().equals("PC")) holdThreshold = 50;
                    if (holdStart != -1 && Game.getCurrentTime() - holdStart >= holdThreshold) {
                        selectedBuild = -100;
                    }
                    // The view moves opposite the finger: a drag 30 px to the right shifts viewX
                    // 30 px left.
                    viewX += touchX - tx;
                    viewY += touchY - ty;
                    touchX = tx; touchY = ty;
                }
            } else {
                // No drag is active, so drag state resets; a point that is still reported (not -1)
                // is hit-tested as a tap.
                touchX = -1; touchY = -1; holdStart = -1;
                if (tx != -1 && ty != -1) {
                    for (int i = 0; i < buildRects.length; i++) {
                        if (isHit(tx, ty, toScreenPos(buildRects[i])[0], toScreenPos(buildRects[i])[1], buildRects[i][2], buildRects[i][3])) {
                            selectedIndex = (byte)i;
                            selectedBuild = (byte)-(i + 1);
                            break;
                        }
                    }
                }
            }
            hoverBuild = -1;
            // Hover hit testing runs only when Tooltip.isHovering allows it.
            if (Tooltip.isHovering(-1, -1)) {
                // Hover detect
                for (int i = 0; i < buildRects.length; i++) {
                    if (isHit(tx, ty, toScreenPos(buildRects[i])[0], toScreenPos(buildRects[i])[1], buildRects[i][2], buildRects[i][3])) {
                        hoverBuild = (short)i;
                        break;
                    }
                }
            }
            if (hoverBuild >= 0) {
                // Tooltip hover delay
                if (hoverBuild != targetBuild) {
                    if (hoverStart == -1) {
                        targetBuild = -1;
                        hoverStart = Game.getCurrentTime();
                    } else if (Game.getCurrentTime() - hoverStart >= 500) {
                        targetBuild = (byte)hoverBuild;
                        targetStart = -1; hoverStart = -1;
                    }
                } else if (hoverBuild == targetBuild) {
                    targetStart = -1;
                    hoverStart = -1;
                }
            } else if (targetBuild >= 0) {
                // After the pointer leaves, the tooltip target survives 500 ms before being
                // cleared.
                if (targetStart == -1) {
                    targetStart = Game.getCurrentTime();
                } else if (Game.getCurrentTime() - targetStart >= 500) {
                    targetStart = -1;
                    hoverStart = -1;
                    targetBuild = -1;
                }
            } else {
                targetStart = -1;
                hoverStart = -1;
                targetBuild = -1;
            }
            // A tooltip is shown once per target. Fixed buildings pass kind 1 and their index.
            // Slots pass kind 0, the type, and a backquote-joined status, level and map id.
            if (targetBuild == -1) Tooltip.hide();
            else if (!Tooltip.isShown()) {
                if (targetBuild >= 0) {
                    int tipId = 0;
                    boolean inCooldown;
                    if (targetBuild < 10) {
                        inCooldown = Tooltip.show(1, targetBuild, null, -1, -1);
                    } else {
                        int bIdx3 = targetBuild - 10;
                        int sceneId;
                        int slotIndex = FiefData.slotAt(sceneId = FiefData.indexOfMap(mapId), bIdx3);
                        byte btype = FiefData.getBuildingType(sceneId, slotIndex);
                        int stype = FiefData.getBuildingStatus(sceneId, slotIndex);
                        byte blevel = FiefData.getBuildingLevel(sceneId, slotIndex);
                        inCooldown = Tooltip.show(0, btype,
                            stype + "`" + blevel + "`" + mapId, -1, -1);
                    }
                    // When show returns false, the target and both timers reset, so the hover
                    // delay starts over.
                    if (!inCooldown) {
                        targetStart = -1; hoverStart = -1; targetBuild = -1;
                    }
                }
            }
            // Once the touch ends (both -1), a pending -(i + 1) becomes i, e.g. -3 becomes 2. The
            // next touch-free call then opens building i through action 7 and clears input.
            if (selectedBuild != -100 && selectedBuild < 0 && tx == -1 && ty == -1) selectedBuild = (byte)(-selectedBuild - 1);
            else if (selectedBuild >= 0 && tx == -1 && ty == -1) {
                Tooltip.hide(); targetBuild = -1; selectedBuild = -100; onMenuAction(7);
                Input.clear();
            }
        }
        // bounds
        if (viewX < 0) viewX = 0;
        else if (viewX > Sprites.getMapWidth("newfiefmap") - Screen.width) viewX = (short)(Sprites.getMapWidth("newfiefmap") - Screen.width);
        if (viewY < 0) viewY = 0;
        else if (viewY > Sprites.getMapHeight("newfiefmap") - Screen.height) viewY = (short)(Sprites.getMapHeight("newfiefmap") - Screen.height);
        // Pushes the clamped view to the map sprite.
        Sprites.setScrollX("newfiefmap", viewX);
        Sprites.setScrollY("newfiefmap", viewY);
        // Children are cleared and re-added on every call; sorting after all additions orders
        // buildings and troops together.
        Sprites.clearChildren("newfiefmap");
        refreshBuildStates();
        updateSoldiers();
        Sprites.sortChildren("newfiefmap");
    }

    // === [ Utility ] ===
    private static boolean isHit(int px, int py, int cx, int cy, int w, int h) {
        int rw = w / 2, rh = h / 2;
        int dx = MathUtil.absValue(px - cx), dy = MathUtil.absValue(py - cy);
        if (dx < rw && dy < rh) {
            int ex = 0, maxDy = rh;
            // The allowed vertical distance shrinks linearly from rh at the center to 0 at the
            // left and right tips.
            if ((ex = ((rw - dx) * maxDy) / rw) >= dy) return true;
        }
        return false;
    }
    /**
     * Moves selectedIndex through selectionGroups: deltaY steps along the current group and deltaX
     * steps to a neighbouring group with a remapped column, both clamped to the grid. The new
     * index is taken only when Display.intersect of the screen and the target's screen point does
     * not return 1.
     */
    private static void moveSelection(int deltaX, int deltaY) {
        int r = -1, c = -1;
        // Finds the group and position of selectedIndex; every index 0 to 22 is in exactly one
        // group.
        for (int i = 0; i < selectionGroups.length && r == -1; i++) {
            for (int j = 0; j < selectionGroups[i].length; j++) {
                if (selectionGroups[i][j] == selectedIndex) { r = i; c = j; break; }
            }
        }
        if (deltaY != 0) {
            c += deltaY;
            if (c < 0) c = 0;
            else if (c >= selectionGroups[r].length) c = selectionGroups[r].length - 1;
        }
        // Row changes remap the column. The one-entry last group always takes column 0, and
        // stepping back from it lands on the end of the group before. Entering group 1 from group
        // 0 maps column 1 to 2 and 2 to the last. Entering group 0 from group 1 maps index 10
        // (column 2) to column 1, index 3.
        if (deltaX != 0) {
            r += deltaX;
            if (r < 0) r = 0;
            else if (r >= selectionGroups.length) r = selectionGroups.length - 1;
            else if (r == selectionGroups.length - 1) c = 0;
            else if (r == selectionGroups.length - 2 && deltaX == -1) c = selectionGroups[r].length - 1;
            else if (r == 1 && deltaX == 1) {
                if (c == 1) c = 2;
                else if (c == 2) c = selectionGroups[r].length - 1;
            } else if (r == 0) {
                if (c <= 1) c = 0;
                else if (c == selectionGroups[1].length - 1) c = 2;
                else c = 1;
            } else if (selectionGroups[r].length <= c) c = selectionGroups[r].length - 1;
        }
        if (Display.intersect(0, 0, Screen.width, Screen.height, toScreenPos(buildRects[selectionGroups[r][c]])[0], toScreenPos(buildRects[selectionGroups[r][c]])[1], 1, 1) != 1)
            selectedIndex = selectionGroups[r][c];
    }
    /**
     * Converts a map-space rect's first two values to screen space by subtracting the view,
     * returning a new array each call. (825, 396) with view (425, 156) gives (400, 240).
     */
    public static short[] toScreenPos(short[] r) {
        short[] res = new short[2];
        res[0] = (short)(r[0] - viewX);
        res[1] = (short)(r[1] - viewY);
        return res;
    }
    /**
     * Sets the view so map point (x, y) sits at the screen center, clamped to the map. It does not
     * push the scroll to the map sprite; handleTouchInput does that on its next call.
     */
    public static void centerView(int x, int y) {
        int cx = Screen.width / 2, cy = Screen.height / 2;
        int tx = x - cx, ty = y - cy;
        viewX = (short)tx; viewY = (short)ty;
        if (viewX < 0) viewX = 0;
        else if (viewX > Sprites.getMapWidth("newfiefmap") - Screen.width) viewX = (short)(Sprites.getMapWidth("newfiefmap") - Screen.width);
        if (viewY < 0) viewY = 0;
        else if (viewY > Sprites.getMapHeight("newfiefmap") - Screen.height) viewY = (short)(Sprites.getMapHeight("newfiefmap") - Screen.height);
    }
    /**
     * Loads the building sprite for a data slot: the type picks a sprite id through typeKeys, and
     * the level's stage minus one picks the action. Load results 0 and 2 set the action, while 1
     * only logs.
     */
    private static void drawSoldier(String name, int sceneId, int idx, int x, int y) {
        byte typeId = FiefData.getBuildingType(sceneId, idx);
        byte lvl = FiefData.getBuildingLevel(sceneId, idx);
        byte type = typeId;
        short iconId = soldierTypeIds[0];
        for (int i = 0; i < typeKeys.length; i++) {
            if (typeKeys[i] == type) {
                iconId = soldierTypeIds[i];
                break;
            }
        }
        int stateCode = Sprites.loadSprite(name, iconId, x, y, true);
        Sprites.bindImage(name, iconId);
        int frame = FiefData.getLevelStage(lvl) - 1;
        if (stateCode == 0) Sprites.setAction(name, frame, -1);
        else if (stateCode == 1) Display.log("");
        else if (stateCode == 2) Sprites.setAction(name, frame, -1);
    }
    /**
     * Syncs every building sprite with FiefData, places it at its map position and adds it to the
     * map's children, updating slot markers along the way. It sets ready at the end.
     */
    public static void refreshBuildStates() {
        for (int i = 0; i < 23; i++) {
            String nm = "newfief_build" + i;
            short[] p = toScreenPos(buildRects[i]);
            if (i >= 10) {
                int bIdx = i - 10, sc;
                int s = FiefData.slotAt(sc = FiefData.indexOfMap(mapId), bIdx);
                // With a building present and a play state other than 2, only the action changes,
                // and only when the level stage differs.
                if (FiefData.getBuildingId(sc, s) >= 0 && Sprites.getPlayState(nm) != 2) {
                    byte lv;
                    int spr = FiefData.getLevelStage(lv = FiefData.getBuildingLevel(sc, s)) - 1;
                    if (spr != Sprites.getAction(nm)) Sprites.setAction(nm, spr, -1);
                } else if (FiefData.getBuildingId(sc, s) >= 0 && Sprites.getPlayState(nm) == 2 && FiefData.getBuildingLevel(sc, s) >= 1)
                    drawSoldier(nm, sc, s, p[0], p[1]);
                else Sprites.removeSprite(nm, false);
                // The marker update runs for every slot, built or empty.
                updateBuildState(bIdx);
            } else if (i == 9) {
                // Building 9 shows action 0 while an expedition task exists and action 1
                // otherwise.
                if (Expedition.getTaskId(0) != -1 && Sprites.getAction(nm) == 1) Sprites.setAction(nm, 0, -1);
                else if (Expedition.getTaskId(0) == -1 && Sprites.getAction(nm) == 0) Sprites.setAction(nm, 1, -1);
            }
            // Map children are placed in map coordinates, not screen coordinates.
            Sprites.setPosition(nm, buildRects[i][0], buildRects[i][1]);
            Sprites.addChild("newfiefmap", 0, nm, 0);
        }
        ready = true;
    }
    /**
     * Draws badge 466 at (x, y) with the icon centered inside it.
     */
    private static void drawBuildIcon(int icon, int x, int y) {
        Sprites.drawImage(466, x, y, 0);
        int w = Sprites.getImageWidth(466, 0), h = Sprites.getImageHeight(466, 0);
        Sprites.drawImage(icon, x + (w - Sprites.getImageWidth(icon, 0)) / 2, y + (h - Sprites.getImageHeight(icon, 0)) / 2, 0);
    }
    /**
     * Removes all 23 building sprites, passing f on to removeSprite, then clears every build
     * marker and buildStates.
     */
    private static void setBuildsVisible(boolean f) {
        for (int i = 0; i < 23; i++) {
            String nm;
            Sprites.removeSprite(nm = "newfief_build" + i, f);
        }
        clearBuildStates();
    }
    /**
     * Advances slot idx's marker state from FiefData status and level, recreating the marker
     * sprite when spr ends at -1 or 0. Status 2 gives 6 at level 0 and 0 above it; status 3 gives
     * 2. Status 1 after those gives 1 or 3 when the level changed, else 8. An idle status 1 shows
     * 5 for a pending order, else 4 for a harvest. An emptied slot shows 3.
     */
    private static void updateBuildState(int idx) {
        int sc, s;
        s = FiefData.slotAt(sc = FiefData.indexOfMap(mapId), idx);
        // The first call allocates 13 entries, all -100, with every last level seeded from this
        // slot's level.
        if (buildStates == null) {
            buildStates = new byte[13];
            lastBuildLevels = new byte[13];
            for (int j = 0; j < buildStates.length; j++) {
                buildStates[j] = -100;
                lastBuildLevels[j] = FiefData.getBuildingLevel(sc, s);
            }
        }
        int spr = -100;
        if (FiefData.getBuildingId(sc, s) >= 0) {
            int type = FiefData.getBuildingStatus(sc, s);
            byte lv = FiefData.getBuildingLevel(sc, s);
            // A built slot seen for the first time becomes idle.
            if (buildStates[idx] == -100) buildStates[idx] = -1;
            if (type == 1) {
                if ((buildStates[idx] == 0 || buildStates[idx] == 6) && lastBuildLevels[idx] != lv) {
                    // Only an upgrade completing from state 0 or 6 notifies FiefPanel.
                    buildStates[idx] = 1; spr = 0; FiefPanel.notifyUpgrade(0, mapId);
                } else if (buildStates[idx] == 2 && lastBuildLevels[idx] != lv) {
                    buildStates[idx] = 3; spr = 0;
                } else if (buildStates[idx] == 4) {
                    boolean fin = FiefData.hasHarvest(FiefData.getBuildingId(sc, s));
                    if (!fin) resetBuildState(idx);
                } else if (buildStates[idx] == 5) {
                    boolean rec = FiefData.getPendingOrder(sc, s) != null;
                    if (!rec) resetBuildState(idx);
                } else if (buildStates[idx] == -1) {
                    boolean rec = FiefData.getPendingOrder(sc, s) != null;
                    boolean fin = FiefData.hasHarvest(FiefData.getBuildingId(sc, s));
                    if (rec) { buildStates[idx] = 5; spr = -1; }
                    else if (fin) { buildStates[idx] = 4; spr = -1; }
                } else if ((buildStates[idx] == 0 || buildStates[idx] == 6 || buildStates[idx] == 2) &&
                    lastBuildLevels[idx] == lv) {
                    buildStates[idx] = 8; spr = 0;
                }
            } else if (type == 2) {
                if (FiefData.getBuildingLevel(sc, s) == 0) {
                    if (buildStates[idx] != 6) {
                        buildStates[idx] = 6; spr = -1;
                    }
                } else if (buildStates[idx] != 0) {
                    buildStates[idx] = 0; spr = -1;
                }
            } else if (type == 3) if (buildStates[idx] != 2) {
                buildStates[idx] = 2; spr = -1;
            }
            lastBuildLevels[idx] = (byte)lv;
        } else {
            // Untracked slots at -100 stay without a marker; any tracked state moves to 3 just
            // once.
            if (buildStates[idx] >= -1 && buildStates[idx] != 3) {
                buildStates[idx] = 3; spr = 0;
            }
            lastBuildLevels[idx] = 0;
        }
        // spr stays -100 when the state did not change, so the existing marker keeps animating.
        // Otherwise -1 or 0 goes to setAction as its third argument.
        if (spr >= -1) {
            Sprites.removeSprite("newfief_buildstate" + idx, false);
            Sprites.createSprite("newfief_buildstate" + idx,
                buildStateFrames[buildStates[idx]],
                toScreenPos(buildRects[idx + 10])[0],
                toScreenPos(buildRects[idx + 10])[1]);
            Sprites.setAction("newfief_buildstate" + idx, 0, spr);
        }
    }
    /**
     * Sets the slot back to -100 and removes its marker, so the next updateBuildState re-derives
     * it.
     */
    private static void resetBuildState(int idx) {
        buildStates[idx] = -100; Sprites.removeSprite("newfief_buildstate" + idx, false);
    }
    /**
     * Removes markers by name for indices 0 to 22 and drops buildStates; updateBuildState
     * reallocates it on its next call.
     */
    private static void clearBuildStates() {
        for (int i = 0; i < 23; i++) {
            String n1;
            Sprites.removeSprite(n1 = "newfief_buildstate" + i, false);
        }
        buildStates = null;
    }
    /**
     * Creates the bird, two patrols and four troop groups. The bird is positioned in screen
     * coordinates; the rest use map coordinates as map children.
     */
    private static void initBirdAndSoldiers() {
        birdIndex = 0;
        Sprites.loadSprite("newfiefbird", 5135, birdPoints[birdIndex][0] - viewX, birdPoints[birdIndex][1] - viewY, true);
        Sprites.setAction("newfiefbird", 0, -1);
        birdPos = new short[]{birdPoints[birdIndex][0], birdPoints[birdIndex][1]};
        patrolFrames[0] = 0; patrolFrames[1] = 1;
        // Restores both patrol routes, since updateSoldiers replaces row 1 with its reverse at
        // each turn.
        patrolRects = new short[][]{{233,717,748,428},{144,564,526,765}};
        for (int i = 0; i < patrolNames.length; i++) {
            Sprites.createSprite(patrolNames[i], 5820, patrolRects[i][0], patrolRects[i][1]);
            Sprites.setAction(patrolNames[i], patrolFrames[i], -1);
        }
        patrolProgress = new int[]{0,0};
        for (int i = 0; i < soldierNames.length; i++) {
            Sprites.createSprite(soldierNames[i], 5614, soldierPositions[i][0], soldierPositions[i][1]);
            Sprites.setAction(soldierNames[i], 0, -1);
            Sprites.setFrame(soldierNames[i], 0, MathUtil.abs(Sprites.getFrameCount(soldierNames[i])), true);
        }
        for (int i = 0; i < soldierLNames.length; i++) {
            // i % 4 is the column and i / 4 the row of a 4 by 4 block: i = 5 gives (762 - 23 + 20,
            // 737 + 15 + 10) = (759, 762).
            int x = soldierLBase[0] - (i % 4) * 23 + (i / 4) * 20;
            int y = soldierLBase[1] + (i % 4) * 15 + (i / 4) * 10;
            Sprites.createSprite(soldierLNames[i], 6248, x, y);
            Sprites.setAction(soldierLNames[i], 0, -1);
            Sprites.setFrame(soldierLNames[i], 0, 0, true);
        }
        for (int i = 0; i < soldierRNames.length; i++) {
            int x = soldierRBase[0] - (i % 4) * 23 + (i / 4) * 20;
            int y = soldierRBase[1] + (i % 4) * 15 + (i / 4) * 10;
            Sprites.createSprite(soldierRNames[i], 6249, x, y);
            Sprites.setAction(soldierRNames[i], 0, -1);
            Sprites.setFrame(soldierRNames[i], 0, 0, true);
        }
        for (int i = 0; i < soldierHNames.length; i++) {
            Sprites.createSprite(soldierHNames[i], 6250, soldierHPos[i][0], soldierHPos[i][1]);
            Sprites.setAction(soldierHNames[i], 0, -1);
            Sprites.setFrame(soldierHNames[i], 0, 0, true);
        }
        // The drill timer starts now, so the first drill plays 10 s later.
        lastSpawnTime = Game.getCurrentTime();
    }
    /**
     * Moves the bird and both patrols, then adds troop sprites to the map in numbers set by this
     * map's troop total.
     */
    private static void updateSoldiers() {
        birdPos[0] += birdStep[birdIndex][0];
        birdPos[1] += birdStep[birdIndex][1];
        // On leaving the map, the bird switches to the other path and restarts from that path's
        // start point.
        if (birdPos[0] >= Sprites.getMapWidth("newfiefmap") || birdPos[0] < 0 || birdPos[1] >= Sprites.getMapHeight("newfiefmap") || birdPos[1] < 0) {
            birdIndex = (byte)(birdIndex == 0 ? 1 : 0);
            birdPos = new short[]{birdPoints[birdIndex][0], birdPoints[birdIndex][1]};
        }
        Sprites.setPosition("newfiefbird", birdPos[0] - viewX, birdPos[1] - viewY);
        Sprites.animate("newfiefbird");
        // Patrols step at most once per call, and only once 30 ms have passed since the last step.
        if (Game.getCurrentTime() - birdMoveTime >= 30) {
            birdMoveTime = Game.getCurrentTime();
            patrolProgress[0]++;
            patrolProgress[1]++;
        }
        for (int i = 0; i < patrolNames.length; i++) {
            if (patrolProgress[i] < patrolDurations[i]) {
                // Linear walk: patrol 0 at step 1000 of 2000 is at x 233 + 515 * 1000 / 2000 = 490
                // and y 717 - 289000 / 2000 = 573 after truncation.
                int px = patrolRects[i][0] + (patrolRects[i][2] - patrolRects[i][0]) * patrolProgress[i] / patrolDurations[i];
                int py = patrolRects[i][1] + (patrolRects[i][3] - patrolRects[i][1]) * patrolProgress[i] / patrolDurations[i];
                Sprites.setPosition(patrolNames[i], px, py);
                Sprites.addChild("newfiefmap", 0, patrolNames[i], 0);
            } else if (patrolProgress[i] == patrolDurations[i]) {
                // Patrol 1 turns around at its end, swapping endpoints and flipping its action,
                // and keeps walking. Patrol 0 is not added to the map again until its count passes
                // duration + 500 and resets.
                if (i == 1) {
                    patrolProgress[i] = 0;
                    Sprites.addChild("newfiefmap", 0, patrolNames[i], 0);
                    short[] rev = {patrolRects[i][2], patrolRects[i][3], patrolRects[i][0], patrolRects[i][1]};
                    patrolRects[i] = rev;
                    patrolFrames[i] = (byte)(patrolFrames[i] == 1 ? 2 : 1);
                }
                Sprites.setAction(patrolNames[i], patrolFrames[i], -1);
            } else if (patrolProgress[i] >= patrolDurations[i] + 500) patrolProgress[i] = 0;
        }
        // Sums this map's troops over all of its troop types.
        int sc = FiefData.indexOfMap(mapId), tot = 0;
        for (int j = 0; j < FiefData.getTroopTypes()[sc].length; j++)
            tot += FiefData.getTroopCount(sc, FiefData.getTroopTypes()[sc][j]);
        // A total of 0 gives level 0, 1 to 99 gives 1, 100 to 999 gives 2, 1000 to 9999 gives 3,
        // and more gives 4.
        int lvl = 0;
        if (tot <= 0) lvl = 0;
        else if (tot > 0 && tot < 100) lvl = 1;
        else if (tot >= 100 && tot < 1000) lvl = 2;
        else if (tot >= 1000 && tot < 10000) lvl = 3;
        else lvl = 4;
        // Rows give the number shown per level for H, L, R and the front soldiers; level 2 shows
        // 2, 8, 8 and 4.
        short[][] lim = {
            {0,1,2,3,5},
            {0,4,8,12,16},
            {0,4,8,12,16},
            {0,2,4,6,6}
        };
        for (int i = 0; i < soldierNames.length && i < lim[3][lvl]; i++) Sprites.addChild("newfiefmap", 0, soldierNames[i], 0);
        boolean anim = false;
        // Every 10 s the shown L and R soldiers play action 1 with argument 3; any with play state
        // 1 return to action 0.
        if (Game.getCurrentTime() - lastSpawnTime >= 10000) {
            anim = true;
            lastSpawnTime = Game.getCurrentTime();
        }
        for (int i = 0; i < soldierLNames.length && i < lim[1][lvl]; i++) {
            if (anim) Sprites.setAction(soldierLNames[i], 1, 3);
            else if (Sprites.getPlayState(soldierLNames[i]) == 1) Sprites.setAction(soldierLNames[i], 0, -1);
            Sprites.addChild("newfiefmap", 0, soldierLNames[i], 0);
        }
        for (int i = 0; i < soldierRNames.length && i < lim[2][lvl]; i++) {
            if (anim) Sprites.setAction(soldierRNames[i], 1, 3);
            else if (Sprites.getPlayState(soldierRNames[i]) == 1) Sprites.setAction(soldierRNames[i], 0, -1);
            Sprites.addChild("newfiefmap", 0, soldierRNames[i], 0);
        }
        for (int i = 0; i < soldierHNames.length && i < lim[0][lvl]; i++) {
            if (Sprites.getPlayState(soldierHNames[i]) == 1) Sprites.setAction(soldierHNames[i], 0, -1);
            Sprites.addChild("newfiefmap", 0, soldierHNames[i], 0);
        }
    }

    // === [ Menu Action (commands callback) ] ===
    public static void onMenuAction(int act) {
        // Every action marks the menu open and clears input; actions 6, 11, 12 and 13 then reset
        // inMenu, so render draws no backdrop for them.
        inMenu = true;
        Input.clear();

        // Actions 1, 3, 4 and 5 switch game state and leave mode alone, while 2 opens map select
        // in mode 1.
        if (act == 1) {
            Game.setPreviousState(Game.getState());
            Game.setState(15);
            FiefInfoPanel.open(mapId);
        } else if (act == 2) {
            FiefPanel.openMapSelect(0, 0);
            menuAction = (byte)act;
            mode = 1;
        } else if (act == 3) {
            Game.setPreviousState(Game.getState());
            Game.setState(8);
            WorldMap.open();
        } else if (act == 4) {
            Game.setPreviousState(Game.getState());
            Game.setState(42);
            MansionPanel.init();
            MansionPanel.setPage(3);
        } else if (act == 5) {
            Game.setPreviousState(Game.getState());
            Game.setState(60);
            RankingPanel.open(0, 0);
        } else if (act == 6) {
            menuAction = (byte)act;
            mode = 1;
            Hud.openSideDialog();
            inMenu = false;
        } else if (act == 11) {
            // render draws nothing extra for 11, since FiefEvents.drawPopup already runs in the
            // HUD block; mode 1 only routes ticks to FiefEvents.updatePopup.
            menuAction = (byte)act;
            mode = 1;
            inMenu = false;
        } else if (act == 13) {
            menuAction = (byte)act;
            mode = 1;
            inMenu = false;
            Hud.openTaskDialog();
        } else if (act == 12) {
            // Mode 1 with 12 routes ticks to OnlineService.update and drawing to
            // OnlineService.draw.
            menuAction = (byte)act;
            mode = 1;
            inMenu = false;
        } else if (act == 7) {
            // Slots 10 to 22 open the building panel for their data slot, and 0 opens the mansion
            // inside this screen. Index 2 only shows a message; the rest switch game state.
            if (selectedIndex >= 10) {
                FiefPanel.prepareBuildingPanel();
                int bIdx = selectedIndex - 10, sc;
                int s = FiefData.slotAt(sc = FiefData.indexOfMap(mapId), bIdx);
                FiefPanel.updateState(mapId, s);
                Game.setPreviousState(Game.getState());
                menuAction = 8;
                mode = 1;
            } else if (selectedIndex == 0) {
                MansionPanel.selection = 0;
                MansionPanel.setTab(0);
                MansionPanel.open();
                menuAction = 9;
                mode = 1;
            } else if (selectedIndex == 1) {
                Game.setPreviousState(Game.getState());
                Game.setState(26);
                Smithy.open();
                Smithy.setTab(0);
            } else if (selectedIndex == 2) {
                GeneralPanel.sendGeneralDialogFlag(0);
                GeneralPanel.setDialogMode(1);
                Ui.showMessage(Strings.get(51, "di_提示招募将领", null));
            } else if (selectedIndex == 3) {
                Game.setPreviousState(Game.getState());
                FiefPanel.reset();
                FiefPanel.setSeed(mapId);
                Game.setState(12);
                FiefPanel.setTab(2);
            } else if (selectedIndex == 4) {
                Game.setPreviousState(Game.getState());
                Game.setState(22);
                OnlineService.open();
            } else if (selectedIndex == 5) {
                Game.setPreviousState(Game.getState());
                FiefPanel.reset();
                FiefPanel.setSeed(mapId);
                Game.setState(12);
                FiefPanel.setTab(5);
            } else if (selectedIndex == 6) {
                Game.setPreviousState(Game.getState());
                FiefPanel.reset();
                FiefPanel.setSeed(mapId);
                Game.setState(12);
                FiefPanel.setTab(4);
            } else if (selectedIndex == 7) {
                Game.setPreviousState(Game.getState());
                FiefPanel.reset();
                FiefPanel.setSeed(mapId);
                Game.setState(12);
                FiefPanel.setTab(3);
            } else if (selectedIndex == 8) {
                Game.setPreviousState(Game.getState());
                Game.setState(24);
                Warehouse.open();
            } else if (selectedIndex == 9) {
                Game.setPreviousState(Game.getState());
                Game.setState(32);
                Academy.open();
            }
        }
    }
}
