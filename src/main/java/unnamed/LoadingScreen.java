/*
 * Runs game state 58, the step between screens that makes sure a scene's resources are present
 * before the fief map, the map or a battle is entered. enterScene records the caller's state and
 * checks the scene's resource list, which checkNeedsDownload builds. It then either opens a
 * download dialog (mode 1) or goes straight to finishLoading, which sets mode 4 so the next
 * updateLoading switches to the target scene. resourceIds holds one id list per scene, where a
 * negative entry marks a resource already loaded. downloadStates holds a per-scene download state
 * that the dialog, startDownload and resumeDownloads share. update and draw are the per-frame
 * entry points for state 58.
 */
package unnamed;

public class LoadingScreen {
    private static int screenWidth;
    private static int screenHeight;
    /**
     * Current step: 1 is the download dialog, 3 the cache-full message and 4 entering the scene;
     * updateLoading and drawLoading branch on it.
     */
    private static int mode;
    /**
     * Scene being entered: 0 reads fief.dat, 1 reads fight.dat, and 2 goes to Battle.start with no
     * resource check, because checkNeedsDownload returns false for it.
     */
    private static int currentScene;
    /**
     * Per-scene resource id lists with slots for scenes 0 and 1 only. An entry set to -1 has been
     * loaded or was found in the res_Rms record; entries still >= 0 remain to be fetched.
     */
    private static short[][] resourceIds;
    /**
     * State that was active before enterScene switched to 58; finishLoading(0) restores it.
     */
    private static int savedState;
    private static int dialogWidth;
    private static int dialogHeight;
    private static int dialogX;
    private static int dialogY;
    private static int lineSpacing;
    /**
     * Set when the dialog opens, so that drawDownloadPanel opens the full-screen overlay once.
     */
    private static boolean needsRedraw;
    /**
     * Scene indices whose download is running or paused, in the order their buttons and progress
     * rows are laid out; showDownloadPrompt rebuilds it.
     */
    private static byte[] pendingIndices;
    /**
     * Scene entered last, or -1 before any; mode 4 compares it so that font caches are reset only
     * when the scene changes.
     */
    static int lastScene;
    /**
     * Map key for scene 0. A value of -1 makes mode 4 pick the key from FiefMapScreen.getMapData,
     * and the field goes back to -1 after each entry.
     */
    private static long pendingSceneId;
    private static long pendingBattleId;
    private static int pendingBattleLevel;
    /**
     * Download state for scenes 0 to 2: 0 not started, 1 running, 2 paused, 3 all resources
     * loaded. The array gets three slots on first use.
     */
    private static byte[] downloadStates;
    private static String backImagePath;
    private static String progressImagePath;
    private static String dataPath;
    private static String scenePath;
    private static String loginPath;
    private static String dianPath;
    private static String numPath;
    private static int timeout;
    private static String[] keys;
    private static boolean[] flags;

    static {
        screenWidth = ScreenUtil.getWidth();
        screenHeight = ScreenUtil.getHeight();
        dialogWidth = 235;
        dialogHeight = 150;
        // Centres the 235x150 dialog; on a 240x320 screen it sits at (2, 85).
        dialogX = (screenWidth - dialogWidth) / 2;
        dialogY = (screenHeight - dialogHeight) / 2;
        lineSpacing = Painter.getSpacing(8);
        lastScene = -1;
        pendingSceneId = -1;
        backImagePath = "loading1/back";
        progressImagePath = "loading1/progress";
        dataPath = "loading2/data";
        scenePath = "loading2/scene";
        loginPath = "loading2/login";
        dianPath = "loading2/dian";
        numPath = "loading2/num";
        timeout = 10000;
        keys = new String[10];
        flags = new boolean[10];
    }

    /**
     * 进入场景
     */
    public static void enterScene(int index) {
        // The caller's state is stored before switching to 58 so that finishLoading(0) can return
        // to it for the fight scene.
        savedState = GameStateMachine.getState();
        GameStateMachine.setState(58);
        currentScene = index;
        // checkNeedsDownload also builds resourceIds[index] on its first call, so it must run
        // before anything reads that list.
        if (checkNeedsDownload(index)) {
            mode = 1;
            needsRedraw = true;
            showDownloadPrompt(currentScene);
        } else {
            finishLoading(0);
        }
        Painter.setNeedsRedraw(true);
    }

    /** Scene change asked for by the battle (start) and fief map (open) screens: the same as enterScene. */
    public static void start(int index) {
        enterScene(index);
    }

    public static void open(int index) {
        enterScene(index);
    }

    /**
     * Starts the background download of a scene's missing resources, as the prompt's OK button does;
     * resumeDownloads carries it on each frame (BattleReset, before an attack).
     */
    public static void startDownload(int scene) {
        // Only marks the scene as running; resumeDownloads does the actual loading.
        if (checkNeedsDownload(scene)) {
            if (downloadStates == null) {
                downloadStates = new byte[3];
            }
            downloadStates[scene] = 1;
        }
    }

    /** State 58 dispatchers (GameStateMachine, as DownloadScreen). */
    public static int update() {
        return updateLoading();
    }

    public static void draw() {
        drawLoading();
    }

    /**
     * Returns 0 in every branch; all work happens through mode changes and state switches.
     */
    public static int updateLoading() {
        int loadedResources;
        String selection;
        if (mode == 1) {
            // When Fonts.isReady() reports true, the dialog is replaced by the cache-full message
            // (mode 3).
            if (!Fonts.isReady()) {
                int downloadFinished = 0;
                // If resumeDownloads has marked a listed scene finished (3), the dialog is rebuilt
                // so that scene's row and button drop out.
                for (int i = 0; i < pendingIndices.length; i++) {
                    if (downloadStates[pendingIndices[i]] == 3) {
                        downloadFinished = 1;
                        break;
                    }
                }
                if (downloadFinished != 0) {
                    showDownloadPrompt(currentScene);
                } else {
                    // 用户选择处理
                    selection = ChatModule.waitChoice("dlConfirm", 3);
                    // A selection that does not end in "2" counts as no completed choice, so the
                    // method returns without clearing input.
                    if (!selection.endsWith("2")) {
                        return 0;
                    }
                    if (selection.indexOf("dlReturn") >= 0) {
                        GameStateMachine.returnToMenu();
                    } else if (selection.indexOf("dlSure") >= 0) {
                        downloadStates[currentScene] = 1;
                        showDownloadPrompt(currentScene);
                    } else {
                        // Any other button is a per-scene toggle. Its position maps through
                        // pendingIndices to a scene, which flips between running (1, labelled
                        // pause) and paused (2, labelled start).
                        byte index = ChatModule.getSelected("dlConfirm");
                        byte resourceIndex = pendingIndices[index];
                        String buttonName = new StringBuffer().append("dl").append(resourceIndex).append("_").toString();
                        if (downloadStates[resourceIndex] == 1) {
                            downloadStates[resourceIndex] = 2;
                            Button.setLabel(buttonName, "启动");
                            Button.setColors(buttonName, 3193, 3193);
                        } else {
                            downloadStates[resourceIndex] = 1;
                            Button.setLabel(buttonName, "暂停");
                            Button.setColors(buttonName, 3196, 3196);
                        }
                    }
                }
                // Clears input so a handled press is consumed and not acted on again next frame.
                Input.clear();
            } else {
                showCacheFull();
            }
            return 0;
        } else if (mode == 2) {
            // Resource loading progress
            loadedResources = countLoaded();
            String sceneName = currentScene == 0 
                ? I18n.translate(1984, "di_标题封地", null) 
                : I18n.translate(118, "di_战斗", null);
            
            String data = I18n.translate(1944, "re_提示资源加载进度", new String[][]{{"场景名", sceneName}, 
                        {"进度", new StringBuffer().append(loadedResources).append("/").append(resourceIds[currentScene].length).toString()}});
            
            Painter.showTitle(data);
            if (Fonts.isReady()) {
                showCacheFull();
            } else if (isAllLoaded()) {
                finishLoading(1);
            } else if (Painter.getStatus() == 0) {
                Fonts.release();
                Painter.setActive(false);
                int previousState;
                if ((previousState = GameStateMachine.getPreviousState()) != 6 && previousState != 13) {
                    GameStateMachine.setPreviousState(6);
                }

                GameStateMachine.returnToMenu();
                Input.clear();
            }
            return 0;
        } else if (mode == 3) {
            // Waits until the cache-full message reports status 0, then releases fonts and goes
            // back to the menu.
            if (Painter.getStatus() == 0) {
                Fonts.release();
                GameStateMachine.returnToMenu();
            }
            return 0;
        } else if (mode != 4) {
            return 0;
        } else {
            // Enter new scene
            if (currentScene == 0) {
                // Main map scene
                if (pendingSceneId < 0) {
                    // Without a preset key, the map index chooses a BuildingData key and falls
                    // back to key 0 when the index is out of range; with 3 keys, an index of 5
                    // gives key 0.
                    int mapIndex = FiefMapScreen.getMapData();
                    pendingSceneId = BuildingData.getKey(0);
                    if (mapIndex >= 0 && mapIndex < BuildingData.getKeys().length) {
                        pendingSceneId = BuildingData.getKey(mapIndex);
                    }
                }
                
                // Fonts are reset only when arriving from another scene; collect is skipped on the
                // j2me platform.
                if (lastScene != 0) {
                    Fonts.reset();
                    Fonts.setLoading(true);
                    if (!PlatformInfo.getPlatform().equals("j2me")) {
                        Fonts.collect();
                    }
                }
                
                // In script mode 1, scene 0 goes to MapScreen in state 9; otherwise it goes to
                // FiefMapScreen in state 13.
                if (GameScriptManager.getMode() == 1) {
                    FiefMapScreen.hideSprites();
                    GameStateMachine.setState(9);
                    MapScreen.enterMap(pendingSceneId);
                } else {
                    FiefMapScreen.enterMap(pendingSceneId);// Main map scene：FiefMapScreen
                    GameStateMachine.setState(13);
                }
                
                Painter.setActive(false);
                // Cleared so the next entry picks the key again, unless setPendingSceneId is
                // called first.
                pendingSceneId = -1;
            } else if (currentScene == 2) {
                if (lastScene != currentScene) {
                    // Fief map layouts are disabled before the battle starts in state 6.
                    Fonts.setEnabled("newfiefmap", false);
                    Fonts.setEnabled(FiefMapScreen.layoutKey, false);
                    Fonts.setEnabled("battleMap", false);
                    Fonts.reset();
                    Fonts.setLoading(true);
                    if (!PlatformInfo.getPlatform().equals("j2me")) {
                        Fonts.collect();
                    }
                }
                
                GameStateMachine.setState(6);
                Battle.start();
                Input.clear();
            } else if (currentScene == 1) {
                // Fight scene
                Fonts.reset();
                Fonts.setLoading(true);
                if (!PlatformInfo.getPlatform().equals("j2me")) {
                    Fonts.collect();
                }
            }
            lastScene = currentScene;
            return 0;
        }
    }

    public static void drawLoading() {
        int progressX;
        int progress;
        if (mode == 2) {
            int fontHeight = ConfigLoader.getLineHeight();
            Painter.redraw();
            int loadedResources = countLoaded();
            progress = loadedResources * 100 / resourceIds[currentScene].length;
            progressX = Painter.panelX + 20;
            int Y= Painter.panelY + Painter.panelHeight - 40;
            int progressWidth = Painter.panelWidth - 40;
            Painter.drawProgress(progressX, Y, progressWidth, progress, 1);
            ConfigLoader.setColor(8321219);
            // Shows 1% rather than 0% once anything is loaded: 1 of 150 gives 100/150 = 0, which
            // is shown as 1%.
            String text = new StringBuffer().append(progress == 0 && loadedResources > 0 ? 1 : progress).append("%").toString();
            ConfigLoader.drawString(text, progressX + (progressWidth - ConfigLoader.stringWidth(text)) / 2, Y - fontHeight - 2, 0);
        } else if (mode == 1) {
            drawDownloadPanel();
        } else {
            // Other modes repaint only while the scene is changing or a Painter message is
            // showing.
            if (lastScene != currentScene || Painter.isShowing()) {
                Painter.redraw();
            }
        }
    }


    /**
     * Rebuilds the dlConfirm dialog from downloadStates: one pause/start button per running or
     * paused scene, then either OK and Return or Return alone.
     */
    private static void showDownloadPrompt(int scene) {
        String Tag;
        int fontHeight = ConfigLoader.getLineHeight();
        if (downloadStates == null) {
            downloadStates = new byte[3];
        }
        
        // right dx
        int contentX = LoadingScreen.dialogX + LoadingScreen.dialogWidth - 10 - 50;
        // Top dy
        int contentY = LoadingScreen.dialogY + 10;
        
        // Ensure confirmChat is visible and opened
        ChatModule.setVisible("dlConfirm", true);
        ChatModule.show("dlConfirm");
        
        // Create and layout buttons
        int visibleButtons = 0;
        for (int i = 0; i < downloadStates.length; i++) {
            Tag = new StringBuffer().append("dl").append(i).append("_").toString();
            byte state = downloadStates[i];
            if (state == 1 || state == 2) {
                int color = (state == 1) ? 3196 : 3193;
                Button.create(Tag, 8, color, color, (state == 1) ? "暂停" : "启动", 50);
                // (fontHeight + 1 << 1) equals 2 * (fontHeight + 1) because + binds tighter than
                // <<. With fontHeight 12, the buttons sit 26 and 52 pixels below contentY, less
                // lineSpacing.
                ChatModule.placeAt("dlConfirm", Tag, contentX, contentY + (fontHeight + 1 << 1) * (visibleButtons + 1) - lineSpacing);
                visibleButtons++;
            }
        }
        
        // Initialize pendingIndices
        pendingIndices = new byte[visibleButtons];
        int Y = 0;
        for (int i = 0; i < downloadStates.length; i++) {
            if (downloadStates[i] == 1 || downloadStates[i] == 2) {
                // Uses the same order as the button loop above, so a button's position maps to its
                // scene through pendingIndices.
                pendingIndices[Y++] = (byte)i;
            }
        }
        
        // Bottom buttons
        int bottomY = LoadingScreen.dialogY + LoadingScreen.dialogHeight - LoadingScreen.lineSpacing - 5;
        Button.create("dlReturn", 8, 2547, 2547, "返回", 50);
        
        if (downloadStates[scene] != 0) {
            // Download of this scene already started: only "Return" is shown, centered at bottom
            Tag = "dlReturn";
            int centerX = LoadingScreen.dialogX + (LoadingScreen.dialogWidth - 50) / 2;
            ChatModule.placeAt("dlConfirm", Tag, centerX, bottomY);
        } else {
            // OK and Return
            Button.create("dlSure", 8, 2570, 2570, "确定", 50);
            ChatModule.placeAt("dlConfirm", "dlSure", LoadingScreen.dialogX + 5, bottomY);
            Tag = "dlReturn";
            ChatModule.placeAt("dlConfirm", Tag, LoadingScreen.dialogX + LoadingScreen.dialogWidth - 5 - 50, bottomY);
        }
        
        // Focus starts on Return in both layouts.
        ChatModule.setFocus("dlConfirm", "dlReturn");
    }

    private static void drawDownloadPanel() {
        int fontHeight = ConfigLoader.getLineHeight();
        if (needsRedraw) {
            needsRedraw = false;
            // The full-screen overlay is opened only on the first draw after enterScene sets
            // needsRedraw.
            DialogManager.open(1714690, 80, 0, 0, ScreenUtil.getWidth(), ScreenUtil.getHeight());
        }
        
        Painter.drawPanel(4, dialogX, dialogY, dialogWidth, dialogHeight);
        
        // Draw inner frame
        int innerFrameX = dialogX + 5;
        int innerFrameY = dialogY + 5;
        int innerFrameWidth = dialogWidth - 10;
        // The inner frame stops lineSpacing short of the outer bottom, leaving room for the bottom
        // button row.
        int innerFrameHeight = dialogHeight - 10 - lineSpacing;
        Painter.drawPanel(5, innerFrameX, innerFrameY, innerFrameWidth, innerFrameHeight);
        
        // Draw progress for pending downloads
        int currentY = innerFrameY + 5;
        for (int i = 0; i < pendingIndices.length; i++) {
            byte sceneIndex = pendingIndices[i];
            int loadedCount = 0;
            int totalCount;
            if ((totalCount = resourceIds[sceneIndex].length) == 0) {
                totalCount = 1;
            }
            
            for (int j = 0; j < totalCount; j++) {
                // Negative entries count as downloaded.
                if (resourceIds[sceneIndex][j] < 0) {
                    loadedCount++;
                }
            }
            
            int progress = loadedCount * 100 / totalCount;
            ConfigLoader.setColor(8321219);
            
            // Progress title
            String sceneName = sceneIndex == 0 
                ? I18n.translate(1984, "di_标题封地", null) 
                : I18n.translate(118, "di_战斗", null);
            String title = I18n.translate(1943, "re_提示下载进度", new String[][]{{"场景名", sceneName}, 
                                        {"下载进度", new StringBuffer().append(loadedCount).append("/").append(totalCount).toString()}});
            
            ConfigLoader.drawString(title, innerFrameX + 5, currentY, 0);
            // Each row has the title, then the bar two lines lower, with percent and status
            // centred one line above the bar.
            currentY += fontHeight * 2;
            
            // Progress bar
            int progressBarWidth = innerFrameWidth - 70;
            Painter.drawProgress(innerFrameX + 5, currentY, progressBarWidth, progress, 1);
            
            // Status text: "Already Downloaded progress" + "【Status】"
            String statusKey = downloadStates[sceneIndex] == 1 ? "di_标题下载中" : "di_标题暂停中";
            String statusText = downloadStates[sceneIndex] == 1 ? "【" + I18n.translate(1933, statusKey, null) + "...】" : "【" + I18n.translate(1934, statusKey, null) + "】";
            String text = new StringBuffer().append(progress).append("%").append(statusText).toString();
            
            ConfigLoader.drawString(text, innerFrameX + 5 + (progressBarWidth - ConfigLoader.stringWidth(text)) / 2, currentY - fontHeight, 0);
            currentY += 5;
        }
        
        // Bottom area (adjusted for buttons)
        String bottomText = "";
        ConfigLoader.setColor(8321219);
        
        // Before the current scene's download starts, the bottom text invites the download. Once
        // it has started and no running or paused rows remain, the resources-done text shows;
        // otherwise the text stays empty.
        if (downloadStates[currentScene] == 0) {
            String sceneName = currentScene == 0 
                ? I18n.translate(1984, "di_标题封地", null) 
                : I18n.translate(118, "di_战斗", null);
            bottomText = I18n.translate(1945, "re_提示场景提示下载", new String[][]{{"场景名", sceneName}});
            
            // Leave space for button at bottom of panel
            if (pendingIndices.length > 0) {
                // Places the text two lines plus margins above the button row.
                currentY = dialogY + dialogHeight - lineSpacing - 5 - (fontHeight << 1) - 5; 
            }
        } else if (pendingIndices.length == 0) {
            bottomText = I18n.translate(1935, "di_提示资源下完", null);
        }
        
        ConfigLoader.drawText(bottomText, dialogX + 10, currentY, dialogX + 10, currentY, dialogWidth - 20, 100, 1);
        
        ChatModule.draw("dlConfirm", true);
    }

    /**
     * Counts loaded entries of the current scene while loading missing ones in order until
     * Fonts.canLoad first refuses; later missing ones wait for the next call. With [-1, 5, 7, -1],
     * canLoad(5) true and canLoad(7) false, 5 is loaded and marked, 7 is skipped, and the result
     * is 3.
     */
    private static int countLoaded() {
        int loadedCount = 0;
        boolean canLoadMore = true;
        
        for (int i = 0; i < resourceIds[currentScene].length; i++) {
            short resourceId;
            if ((resourceId = resourceIds[currentScene][i]) >= 0) {
                if (canLoadMore && Fonts.canLoad(resourceId)) {
                    Fonts.load(resourceId);
                    resourceIds[currentScene][i] = -1;
                } else {
                    canLoadMore = false;
                    continue;
                }
            }
            loadedCount++;
        }
        return loadedCount;
    }

    private static void showCacheFull() {
        mode = 3;
        Painter.showMessage(I18n.translate(1936, "di_提示缓存不足", null));
    }

    /**
     * Sets mode 4 so the next update enters the scene. For scene 1 it also prepares fonts, shows
     * the entering-fight prompt and requests fight data using the values given to
     * setPendingBattle, so that call must come first. skipPrompt 0, as passed by enterScene,
     * restores savedState as both the current and previous state; 1 returns to the menu.
     */
    private static void finishLoading(int skipPrompt) {
        mode = 4;
        if (currentScene == 1) {
            // Fight scene
            Fonts.setEnabled("newfiefmap", false);
            Fonts.setEnabled(FiefMapScreen.layoutKey, false);
            Fonts.reset();
            
            if (!PlatformInfo.getPlatform().equals("j2me")) {
                Fonts.collect();
            }
            
            String prompt = I18n.translate(1938, "di_提示进入战斗", null);
            Painter.showPrompt(prompt);
            Painter.setBusy(false);
            BattleManager.requestFightInfo(pendingBattleId, pendingBattleLevel);
            Painter.setActive(true);
            if (skipPrompt == 0) {
                GameStateMachine.setState(savedState);
                GameStateMachine.setPreviousState(savedState);
            } else {
                GameStateMachine.returnToMenu();
            }
        } else if (!Painter.isShowing()) {
            String prompt = I18n.translate(1939, "di_提示进入场景", null);
            Painter.showPrompt(prompt);
            Painter.setActive(false);
        }
    }

    public static void setPendingSceneId(long sceneId) {
        pendingSceneId = sceneId;
    }

    public static void setPendingBattle(long battleId, int battleLevel) {
        pendingBattleId = battleId;
        pendingBattleLevel = battleLevel;
    }

    /**
     * A scene with no list counts as fully loaded.
     */
    private static boolean isAllLoaded() {
        if (resourceIds != null && resourceIds[currentScene] != null) {
            for (int i = 0; i < resourceIds[currentScene].length; i++) {
                if (resourceIds[currentScene][i] >= 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Platform ids 1 and 7, and scene 2, never need downloads. On the first call for scene 0 or 1,
     * it reads the id list from fief.dat or fight.dat as a count followed by that many shorts. If
     * record 1 of res_Rms exists, it then reads (id, skipped short) pairs and sets the first
     * matching list entry to -1. Returns true while any entry is still >= 0.
     */
    public static boolean checkNeedsDownload(int sceneIndex) {
        if (PlatformInfo.getPlatformId() != 1 && PlatformInfo.getPlatformId() != 7) {
            if (sceneIndex == 2) {
                return false;
            }
            
            
            if (resourceIds == null) {
                // Two slots, for scenes 0 and 1; scene 2 has already returned above.
                resourceIds = new short[2][];
            }
            
            if (resourceIds[sceneIndex] == null) {
                String[] resourcePath = new String[]{"/data/fief.dat", "/data/fight.dat"};
                String reader = "loadInfo";
                BinaryStore.loadResource(resourcePath[sceneIndex], reader);
                short resourceCount = BinaryStore.readShort2(reader);
                resourceIds[sceneIndex] = new short[resourceCount];
                
                int i;
                for (i = 0; i < resourceCount; i++) {
                    resourceIds[sceneIndex][i] = BinaryStore.readShort2(reader);
                }
                
                BinaryStore.closeReader(reader);
                String rmsFileName = "res_Rms";
                if (BinaryStore.probeFile(rmsFileName)) {
                    BinaryStore.openFile(rmsFileName);
                    if (BinaryStore.hasRecord(rmsFileName, 1)) {
                        byte[] data = BinaryStore.readRecord(rmsFileName, 1);
                        String resReader = "resRms";
                        BinaryStore.loadBytes(data, resReader);
                        short recordCount = BinaryStore.readShort2(resReader);
                        
                        for (i = 0; i < recordCount; i++) {
                            short id = BinaryStore.readShort2(resReader);
                            BinaryStore.readShort2(resReader);
                            
                            for (int j = 0; j < resourceIds[sceneIndex].length; j++) {
                                // Only the first matching entry is marked, so an id listed twice
                                // needs two records to clear both.
                                if (resourceIds[sceneIndex][j] != -1 && resourceIds[sceneIndex][j] == id) {
                                    resourceIds[sceneIndex][j] = -1;
                                    break;
                                }
                            }
                        }
                        
                        BinaryStore.closeReader(resReader);
                    }
                }
                BinaryStore.closeFile(rmsFileName);
            }
            
            if (resourceIds != null && resourceIds[sceneIndex] != null) {
                for (int i = 0; i < resourceIds[sceneIndex].length; i++) {
                    if (resourceIds[sceneIndex][i] >= 0) {
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    // Loads resources of scenes whose download is running; a scene whose resources are all loaded is marked as finished (3)
    public static void resumeDownloads() {
        if (downloadStates != null && resourceIds != null) {
            for (int sceneIndex = 0; sceneIndex < downloadStates.length; sceneIndex++) {
                // downloadStates has three slots but resourceIds only two, so this bound check
                // skips scene 2.
                if (sceneIndex < resourceIds.length && resourceIds[sceneIndex] != null && downloadStates[sceneIndex] == 1) {
                    boolean allResourcesLoaded = true;
                    for (int j = 0; j < resourceIds[sceneIndex].length; j++) {
                        short resourceId;
                        if ((resourceId = resourceIds[sceneIndex][j]) >= 0) {
                            // The scan stops at the first resource that cannot be loaded; the
                            // scene stays running and is retried on the next call.
                            if (!Fonts.canLoad(resourceId)) {
                                allResourcesLoaded = false;
                                break;
                            }
                            Fonts.load(resourceId);
                            resourceIds[sceneIndex][j] = -1;
                        }
                    }
                    if (allResourcesLoaded) {
                        downloadStates[sceneIndex] = 3;
                    }
                }
            }
        }
    }
}
