/*
 * Runs the start-up screens as a small stage machine driven by the game loop's update and draw
 * calls. Stage 0 shows a channel logo for five seconds. Stage 1 shows the game logo while draw
 * runs the one-time script loading and animateLogo steps through initialization phases; once three
 * seconds have passed and both the loading and the phase sequence are done, it hands off to the
 * account or login flow. Stage 2 is an enter-or-exit prompt reached through checkPlatform, which
 * either opens a visit address or quits the app. The timers are stamped on the first update or
 * draw of a stage, so each one counts from that frame rather than from the stage change.
 */
package unnamed;

public class SplashScreen {
    private static int stage;
    private static int screenWidth;
    private static int screenHeight;
    /**
     * -1 until the first stage-0 draw stamps it; update then waits 5000 past that stamp.
     */
    private static long logoShownAt;
    /**
     * -1 until the first stage-1 update stamps it; showLoading resets it.
     */
    private static long loadStartedAt;
    /**
     * Set by the first stage-1 draw just before the script loads, so they run only once.
     */
    private static boolean initDone;
    /**
     * Set by animateLogo once the phase reaches 6 and never cleared in this class.
     */
    private static boolean loadDone;
    /**
     * Frame index 0 to 13 into load.png, advanced at most once per 40 ms.
     */
    private static byte blinkTick;
    /**
     * Signed phase counter: positive only on the one call where a step runs, negative the rest of
     * the time.
     */
    private static byte blinkPhase;
    private static long blinkTime;

    /**
     * 0 is a fresh launch: platform info is loaded, the first channel in the list becomes current
     * (so the list must not be empty), the key layout and display mode are set, and the dialog and
     * painter are initialised before the channel picks the logo stage or loading. Any other value
     * goes to checkPlatform instead.
     */
    public static void enter(int next) {
        screenHeight = ScreenUtil.getScreenHeight();
        if (next == 0) {
            PlatformInfo.load();
            String[] channels = PlatformInfo.getChannelList();
            String[] channelsCopy = channels;
            ChannelInfo.channelList = channels;
            String first;
            ChannelInfo.currentChannel = first = channels[0];
            // Layout code "005" selects key layout 1; every other code gives 0.
            if (PlatformInfo.getKeyLayoutCode().equals("005")) {
                int flag = 1;
                main.MainCanvas.keyLayout = 1;
            } else {
                int flag = 0;
                main.MainCanvas.keyLayout = 0;
            }

            // Only the HighFull display mode selects script mode 1, which later routes the
            // hand-off to AccountScreen.
            if (!PlatformInfo.getDisplayMode().equals("HighFull")) {
                GameScriptManager.setMode((byte)0);
            } else {
                GameScriptManager.setMode((byte)1);
            }

            DialogManager.init();
            Painter.init();
            // Two lists of channel names, plus one channel paired with one sub-channel, start at
            // stage 0 with the channel logo, and both of those branches do the same thing. Every
            // other channel goes straight to stage 1.
            if (!PlatformInfo.getChannelName().equals("dangle") && !PlatformInfo.getChannelName().equals("jiugame") && !PlatformInfo.getChannelName().equals("feiliu") && !PlatformInfo.getChannelName().equals("anzhi") && !PlatformInfo.getChannelName().equals("appstoreUCZB") && !PlatformInfo.getChannelName().equals("appstoreTX") && (!PlatformInfo.getChannelName().equals("gamebox") || !PlatformInfo.getSubChannel().equals("wjtx"))) {
                if (!PlatformInfo.getChannelName().equals("aigame") && !PlatformInfo.getChannelName().equals("sogou") && !PlatformInfo.getChannelName().equals("ydjd") && !PlatformInfo.getChannelName().equals("bdch") && !PlatformInfo.getChannelName().equals("tianyi")) {
                    showLoading();
                } else {
                    stage = 0;
                    logoShownAt = -1L;
                    ConfigLoader.loadImage("cLogo.png");
                    ConfigLoader.loadImage("load.png");
                }
            } else {
                stage = 0;
                logoShownAt = -1L;
                ConfigLoader.loadImage("cLogo.png");
                ConfigLoader.loadImage("load.png");
            }
        } else {
            checkPlatform();
        }

    }

    /** LoginScreen's quit path: the same as enter (1 runs the channel's exit checks). */
    public static void setMode(int next) {
        enter(next);
    }

    public static void update() {
        if (stage == 0) {
            // The five-second logo time counts from draw's first stamp; while the stamp is still
            // -1 nothing advances.
            if (logoShownAt != -1L && GameStateMachine.getCurrentTime() - logoShownAt >= 5000L) {
                showLoading();
            }

            // The phase clock also runs in stage 0, so loadDone may already be set before loading
            // starts.
            animateLogo();
        } else if (stage == 1) {
            if (loadStartedAt < 0L) {
                loadStartedAt = GameStateMachine.getCurrentTime();
            }

            // Three conditions must all hold: at least 3000 on the game clock since the stage
            // began, draw's one-time loading, and animateLogo reaching phase 6.
            if (GameStateMachine.getCurrentTime() - loadStartedAt >= 3000L && initDone && loadDone) {
                ConfigLoader.releaseImage("cLogo.png");
                ConfigLoader.releaseImage("gLogo.png");
                ConfigLoader.releaseImage("load.png");
                GameScriptManager.refreshNotice();
                Painter.reset(0);
                // Only mode 0 on the j2me platform switches the dialog input mode.
                if (GameScriptManager.getMode() == 0 && PlatformInfo.getPlatform().equals("j2me")) {
                    DialogManager.setInputMode((byte)1);
                    DialogManager.applyInputMode();
                }

                GameScriptManager.isJ2meDevice();

                // Mode 1 passes through state 0 to start AccountScreen and then sets state 71;
                // mode 0 goes to state 2 and starts the login client.
                if (GameScriptManager.getMode() == 1) {
                    GameStateMachine.setState(0);
                    AccountScreen.start();
                    GameStateMachine.setState(71);
                } else {
                    GameStateMachine.setState(2);
                    AnimPlayer.init();
                    LoginScreen.startClient();
                }

                LoginScreen.clearCallback();
                // The activity report is sent only when no "activite_msg" record exists.
                if (!BinaryStore.probeFile("activite_msg")) {
                    LoginScreen.reportActivitySave();
                }
            }

            animateLogo();
        } else if (stage == 2) {
            int action = -1;
            // Touches in the bottom-left and bottom-right 50 by 50 squares map to enter and exit,
            // matching the buttons draw places there. Touches are checked before the two key
            // codes.
            if (Input.isTouchInRect(1, 0, screenHeight - 50, 50, 50)) {
                action = 0;
            } else if (Input.isTouchInRect(1, screenWidth - 50, screenHeight - 50, 50, 50)) {
                action = 1;
            } else if (Input.isKeyPressed(131072)) {
                action = 0;
            } else if (Input.isKeyPressed(262144)) {
                action = 1;
            }

            if (action == 0) {
                String url;
                // Only when the configured address equals the fixed portal string is it extended
                // with a slash and a query carrying version, client type, channel code and
                // account; any other address opens unchanged. The app exits right after opening
                // it.
                if ((url = PlatformInfo.getEnterUrl()).equals("http://portal.example")) {
                    if (!url.endsWith("/")) {
                        url = new StringBuffer().append(url).append("/").toString();
                    }

                    url = new StringBuffer().append(url).append("visit.action?ver=").append(ChannelInfo.getVersion()).append("&cType=").append(ChannelInfo.getClientType()).append("&channel=").append(PlatformInfo.getChannelCode()).append("&userID=").append(LoginScreen.account).toString();
                }

                ScreenUtil.openUrl(url);
                ScreenUtil.exitApp();
            } else if (action == 1) {
                ScreenUtil.exitApp();
            }
        }

    }

    public static void draw() {
        if (stage == 0) {
            if (PlatformInfo.getChannelName().equals("jiugame")) {
                // One channel uses a fixed background colour; all others use the dialog palette's
                // second colour.
                ConfigLoader.setColor(16155960);
            } else {
                ConfigLoader.setColor(DialogManager.colors[1]);
            }

            ConfigLoader.fillRect(0, 0, screenWidth, screenHeight);
            ConfigLoader.drawImage("cLogo.png", (screenWidth - ConfigLoader.getImageWidth("cLogo.png")) / 2, (screenHeight - ConfigLoader.getImageHeight("cLogo.png")) / 2, 0, 0);
            // Stamped on the first drawn frame, which starts update's five-second timer.
            if (logoShownAt == -1L) {
                logoShownAt = GameStateMachine.getCurrentTime();
            }

            drawLoadingBar();
        } else if (stage == 1) {
            ConfigLoader.setColor(DialogManager.colors[1]);
            ConfigLoader.fillRect(0, 0, screenWidth, screenHeight);
            ConfigLoader.drawImage("gLogo.png", (screenWidth - ConfigLoader.getImageWidth("gLogo.png")) / 2, (screenHeight - ConfigLoader.getImageHeight("gLogo.png")) / 2, 0, 0);
            // initDone is set before the loads, so the seven calls run only on the first stage-1
            // frame, and that frame returns only after all of them have.
            if (!initDone) {
                initDone = true;
                GameScriptManager.loadPassportUrl();
                GameScriptManager.loadScriptTimestamp();
                GameScriptManager.loadInfo();
                GameScriptManager.loadGameSettings();
                GameScriptManager.refreshNotice();
                GameScriptManager.parseScriptTable();
                GameScriptManager.loadFirstSetupFlag();
            }

            drawLoadingBar();
        } else if (stage == 2) {
            ConfigLoader.getFontHeight();
            if (PlatformInfo.getChannelName().equals("jiugame")) {
                ConfigLoader.setColor(16155960);
            } else {
                ConfigLoader.setColor(DialogManager.colors[1]);
            }

            ConfigLoader.fillRect(0, 0, screenWidth, screenHeight);

            int textHeight;
            // For one channel a three-line text box replaces the logo, twice the first line's
            // width and three font lines plus 10 high. With a font height of 20 the box is 70 high
            // and starts at (screenHeight - 70) / 2.
            if (PlatformInfo.getChannelName().equals("bdch")) {
                String message = "\u66f4\u591a\u7cbe\u5f69\u6e38\u620f\n\u5c3d\u5728\u6e38\u620f\u9891\u9053\ng.10086.cn\n";
                int textWidth = ConfigLoader.stringWidth("\u66f4\u591a\u7cbe\u5f69\u6e38\u620f");
                int blockHeight = 3 * ConfigLoader.getFontHeight() + 10;
                int textX = (screenWidth - ConfigLoader.stringWidth("\u66f4\u591a\u7cbe\u5f69\u6e38\u620f")) / 2;
                int textY = (screenHeight - 3 * ConfigLoader.getFontHeight() - 10) / 2;
                Painter.drawTextBox(message, textX, textY, textX, textY, textWidth * 2, blockHeight, 16777215, 0);
            } else {
                ConfigLoader.drawImage("cLogo.png", (screenWidth - ConfigLoader.getImageWidth("cLogo.png")) / 2, (screenHeight - ConfigLoader.getImageHeight("cLogo.png")) / 2, 0, 0);
            }

            // The buttons are 70 wide and sit on the bottom edge, measured from DialogManager's
            // screen height, with enter at the left and exit at the right.
            textHeight = Painter.getButtonHeight(12);
            Painter.drawButton(0, DialogManager.screenHeight - textHeight, 8, 70, I18n.translate(2113, "di_\u8fdb\u5165", null), false);
            String exitText = I18n.translate(166, "di_\u6309\u94ae\u9000\u51fa", null);
            Painter.drawButton(screenWidth - 70, DialogManager.screenHeight - textHeight, 8, 70, exitText, false);
        }

    }

    /**
     * Moves to stage 1 and loads its images; loadStartedAt goes back to -1 so the three-second
     * wait starts at the next update.
     */
    private static void showLoading() {
        stage = 1;
        ConfigLoader.loadImage("gLogo.png");
        loadStartedAt = -1L;
        ConfigLoader.loadImage("load.png");
    }

    /**
     * Uses the same address rule as the stage-2 enter action, but starts from the home address and
     * does not exit: only the fixed portal string gets the visit query appended.
     */
    public static String getVisitUrl() {
        String url;
        if ((url = PlatformInfo.getHomeUrl()).equals("http://portal.example")) {
            if (!url.endsWith("/")) {
                url = new StringBuffer().append(url).append("/").toString();
            }

            url = new StringBuffer().append(url).append("visit.action?ver=").append(ChannelInfo.getVersion()).append("&cType=").append(ChannelInfo.getClientType()).append("&channel=").append(PlatformInfo.getChannelCode()).append("&userID=").append(LoginScreen.account).toString();
        }

        return url;
    }

    /**
     * Picks the start path by channel. Listed names show the stage-2 prompt, two prefixes show it
     * or exit depending on the channel code, one prefix hands over to ChannelLogin, and the rest
     * exit. The one exception is a name with one prefix whose sub-channel lacks another, for which
     * nothing happens.
     */
    static void checkPlatform() {
        screenHeight = ScreenUtil.getScreenHeight();
        // Several names here are compared exactly, so a longer name that merely starts with one of
        // them reaches the prefix branches below.
        if (PlatformInfo.getChannelName().startsWith("paopao") || PlatformInfo.getChannelName().startsWith("XUCZB") || PlatformInfo.getChannelName().equals("jiugame") || PlatformInfo.getChannelName().equals("dangle") || PlatformInfo.getChannelName().equals("UC") || PlatformInfo.getChannelName().equals("feiliu") || PlatformInfo.getChannelName().equals("bdch") || PlatformInfo.getChannelName().equals("YueNan")) {
            GameStateMachine.setState(0);
            stage = 2;
            ConfigLoader.loadImage("cLogo.png");
        } else if (PlatformInfo.getChannelName().startsWith("UCZB")) {
            // Within this prefix, two channel-code prefixes exit at once and all other codes get
            // the prompt; the next branch works the other way round, with one exact code getting
            // the prompt and the rest exiting.
            if (!PlatformInfo.getChannelCode().startsWith("000036") && !PlatformInfo.getChannelCode().startsWith("000041")) {
                GameStateMachine.setState(0);
                stage = 2;
                ConfigLoader.loadImage("cLogo.png");
            } else {
                ScreenUtil.exitApp();
            }
        } else if (PlatformInfo.getChannelName().startsWith("dangleY")) {
            if (PlatformInfo.getChannelCode().equals("0000430000")) {
                GameStateMachine.setState(0);
                stage = 2;
                ConfigLoader.loadImage("cLogo.png");
            } else {
                ScreenUtil.exitApp();
            }
        } else if (PlatformInfo.getChannelName().startsWith("Nine1")) {
            ChannelLogin.start();
        } else if (!PlatformInfo.getChannelName().startsWith("ydjd") || PlatformInfo.getSubChannel().startsWith("bdch")) {
            ScreenUtil.exitApp();
        }

    }

    // Every 14 frames the phase advances; positive phases run once, then are negated.
    private static void animateLogo() {
        // blinkTime starts at 0, so the first call always ticks; after that a tick needs 40 ms of
        // wall clock, however fast frames are drawn.
        if (ScreenUtil.currentTimeMillis() - blinkTime >= 40L) {
            blinkTime = ScreenUtil.currentTimeMillis();
            ++blinkTick;
        }

        if (blinkTick == 14) {
            blinkTick = 0;
            // -blinkPhase + 1 undoes the earlier negation and steps up by one: 0 becomes 1, and -1
            // becomes 2.
            blinkPhase = (byte)(-blinkPhase + 1);
        }

        byte phase;
        // Phase 1 prepares AccountScreen in mode 1, and phase 4 initializes the game state
        // machine.
        if ((phase = blinkPhase) == 1) {
            if (GameScriptManager.getMode() == 1) {
                AccountScreen.prepare();
            }
        } else if (phase == 4) {
            GameStateMachine.initialize();
        }

        if (phase > 0) {
            blinkPhase = (byte)(-blinkPhase);
        }

        // Phase 6 comes after six wraps of 14 ticks at 40 ms, about 3360 ms of ticking at the
        // soonest, and the flag then stays set.
        if (blinkPhase == 6 || blinkPhase == -6) {
            loadDone = true;
        }

    }

    private static void drawLoadingBar() {
        // Reads load.png as a strip of 30 by 30 frames selected by blinkTick, drawn centred
        // horizontally and 25 below the vertical centre.
        ConfigLoader.drawImageRegion("load.png", blinkTick * 30, 0, 30, 30, 0, (screenWidth - 30) / 2, (screenHeight - 30) / 2 + 25, 0);
    }

    static {
        // Runs when the class is first used. I18n is initialised from the sentence resource before
        // anything in this class translates text. screenWidth is set only here, while screenHeight
        // is refreshed again in enter and checkPlatform.
        ScreenUtil.log("\u591a\u8bed\u8a00\u63d0\u53d6\u5668\u6b63\u5728\u521d\u59cb\u53161111\uff01\uff01\uff01");
        BinaryStore.loadResource("/script/sentence.txt", "sentence");
        byte[] sentenceBytes = BinaryStore.readAllBytes("sentence");
        BinaryStore.closeReader("sentence");
        I18n.init(sentenceBytes);
        screenWidth = ScreenUtil.getScreenWidth();
        screenHeight = ScreenUtil.getScreenHeight();
        logoShownAt = -1L;
        loadStartedAt = -1L;
        blinkTick = 0;
        blinkPhase = 0;
    }
}
