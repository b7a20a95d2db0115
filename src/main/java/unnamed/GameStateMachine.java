/*
 * Drives the game's top-level screen flow: a byte state code selects which screen's update and
 * draw run each frame, and update() and render() branch on the same codes. Codes -1, 50, 52, 64,
 * 2, -2, 0, 4 and 68 are matched on their own in update(), so they skip the shared per-frame work.
 * Every other code first runs the anti-addiction prompt check, a heartbeat with a retry limit, the
 * expiry check and the background managers, then its own screen. Screens leave through
 * returnToMenu() or by writing state and previousState directly, and prompts park the current code
 * in savedState while code 68 runs an identity form that checkIdentity() validates. Timestamps
 * come from getCurrentTime(), the local clock offset to the last server time passed to
 * syncServerTime().
 */
package unnamed;

public class GameStateMachine {

    /**
     * Current screen code, stored as a byte, so setState and the casts from previousState keep
     * only the low eight bits. The value -100 stops all screen updates and draws, but frame
     * counting and the final dialog overlay still run.
     */
    public static byte state;
    /**
     * -1 means update() has not run yet, so the first call only records a timestamp and counts
     * nothing.
     */
    private static long lastFrameTime = -1L;
    /**
     * Milliseconds summed across frames since the last fps sample; cleared once the sum reaches
     * one second.
     */
    private static long frameTimeAccum = 0L;
    /**
     * Frames counted in the current one-second window.
     */
    private static int frameCounter = 0;
    /**
     * Frame count of the last window of at least 1000 ms; stays -1 until the first window closes.
     */
    private static int fps = -1;
    /**
     * Screen to go back to. returnToMenu() branches on it, code -1 compares against it to decide
     * whether to reopen login or account, and several screens restore it with a cast to byte.
     */
    private static int previousState;
    /**
     * Set by showCountrySwitchMessage(). It decides what code 50 does once its dialog is answered:
     * 0 opens country selection, 1 returns to login with reloaded country data, and any other
     * value clears images and returns to login.
     */
    private static int hintType;
    /**
     * getCurrentTime() value at the last heartbeat send; resetCheckTime() restarts the interval
     * from now.
     */
    private static long lastCheckTime;
    /**
     * Heartbeat interval in milliseconds, compared against a difference of two getCurrentTime()
     * values.
     */
    private static int checkInterval = 20000;
    /**
     * Heartbeats sent since the last reset. Reaching 15 ends the session with service error -5. It
     * is cleared on login-side screens (codes up to 4, or 71) and by resetRetryCount().
     */
    private static int retryCount;
    /**
     * Local clock reading taken when serverBaseTime was last set; getCurrentTime() adds the time
     * elapsed since then.
     */
    private static long localSyncTime;
    /**
     * Last positive server time passed to syncServerTime(); 0 means not yet synced.
     */
    private static long serverBaseTime;
    /**
     * onConfirmReply() sets this when the reply tag is exactly "1"; the code here only ever sets
     * it to true.
     */
    private static boolean confirmed;
    /**
     * Screen code held while code 68 runs the identity prompt; it is restored when the player
     * closes the prompt.
     */
    private static byte savedState;
    /**
     * Sub-step of code 68. Step 1 shows the two-option prompt, step 2 the input form, step 3 the
     * failed-check prompt, and step 4 a plain message whose dismissal restores savedState.
     */
    public static byte authStep;
    /**
     * Prompt text from AntiAddictionNotice.getMessage(). In the common branch a non-null value
     * starts code 68, and the same text is shown again when the form is cancelled.
     */
    private static String userToken;
    /**
     * Failure texts indexed by the codes checkIdentity() returns, so their order must match those
     * codes: 0 format, 1 length, 2 birth date, 4 prefix, 5 age.
     */
    private static String[] errorMessages;
    /**
     * Pairs of a two-digit prefix and a display name. checkIdentity() reads only column 0 and
     * accepts a number whose first two characters equal one of these prefixes.
     */
    private static String[][] regionCodes;

    static {
        userToken = "";
        errorMessages = new String[] {
            "\u683c\u5f0f\u4e0d\u5408\u6cd5",
            "\u8bf7\u4f7f\u752818\u4f4d\u4e8c\u4ee3\u8eab\u4efd\u8bc1!",
            "\u8eab\u4efd\u8bc1\u53f7\u7801\u51fa\u751f\u65e5\u671f\u8d85\u51fa\u8303\u56f4\u6216\u542b\u6709\u975e\u6cd5\u5b57\u7b26!",
            "\u8eab\u4efd\u8bc1\u53f7\u7801\u6821\u9a8c\u9519\u8bef!",
            "\u8eab\u4efd\u8bc1\u5730\u533a\u975e\u6cd5!",
            "\u672a\u6210\u5e74!"
        };
        regionCodes = new String[][] {
            new String[] {"11", "\u5317\u4eac"},
            new String[] {"12", "\u5929\u6d25"},
            new String[] {"13", "\u6cb3\u5317"},
            new String[] {"14", "\u5c71\u897f"},
            new String[] {"15", "\u5185\u8499\u53e4"},
            new String[] {"21", "\u8fbd\u5b81"},
            new String[] {"22", "\u5409\u6797"},
            new String[] {"23", "\u9ed1\u9f99\u6c5f"},
            new String[] {"31", "\u4e0a\u6d77"},
            new String[] {"32", "\u6c5f\u82cf"},
            new String[] {"33", "\u6d59\u6c5f"},
            new String[] {"34", "\u5b89\u5fbd"},
            new String[] {"35", "\u798f\u5efa"},
            new String[] {"36", "\u6c5f\u897f"},
            new String[] {"37", "\u5c71\u4e1c"},
            new String[] {"41", "\u6cb3\u5357"},
            new String[] {"42", "\u6e56\u5317"},
            new String[] {"43", "\u6e56\u5357"},
            new String[] {"44", "\u5e7f\u4e1c"},
            new String[] {"45", "\u5e7f\u897f"},
            new String[] {"46", "\u6d77\u5357"},
            new String[] {"50", "\u91cd\u5e86"},
            new String[] {"51", "\u56db\u5ddd"},
            new String[] {"52", "\u8d35\u5dde"},
            new String[] {"53", "\u4e91\u5357"},
            new String[] {"54", "\u897f\u85cf"},
            new String[] {"61", "\u9655\u897f"},
            new String[] {"62", "\u7518\u8083"},
            new String[] {"63", "\u9752\u6d77"},
            new String[] {"64", "\u5b81\u590f"},
            new String[] {"65", "\u65b0\u7586"},
            new String[] {"71", "\u53f0\u6e7e"},
            new String[] {"81", "\u9999\u6e2f"},
            new String[] {"82", "\u6fb3\u95e8"},
            new String[] {"91", "\u56fd\u5916"}
        };
    }

    /**
     * Returns to the start screen, code 0, whose update and draw are dispatched directly without
     * the common per-frame work.
     */
    public static void reset() {
        state = 0;
        StartScreen.enter(0);
    }

    /**
     * Runs the notice refresh and each background manager once, in the same order the common
     * update branch uses. It then prints the expiry time followed by the overlay and guide flags
     * to standard output as one concatenated line, for example 12345falsetrue.
     */
    public static void initialize() {
        AntiAddictionNotice.refresh();
        userToken = AntiAddictionNotice.getMessage();
        HourlyRewards.updateHourlyRewards();
        NetworkQueue.process();
        ChatManager.update();
        TaskManager.update();
        Screen60.tick();
        NoticeManager.update();
        Screen22.tick();
        DownloadScreen.resumeDownloads();
        EffectManager.update();
        long expireTime = GameConfig.getExpireTime();
        boolean flagA = OverlayPanel.isActive();
        boolean flagB = GuideScreen.isShowing();
        System.out.println((new StringBuffer()).append(expireTime).append("").append(flagA).append(flagB).toString());
    }

    /**
     * Advances one frame. Input and incoming packets are read first so every screen below sees
     * this frame's events. Pre-game codes are matched one by one, and every other code falls to
     * the common branch. The frame timing at the end runs on every call, including when state is
     * -100.
     */
    public static void update() {
        InputState.update();
        PacketReceiver.process();

        if (state != -100) {
            // State machine update dispatch
            if (state == -1) {
                if (Dialog.getSelection() == 0) {
                    if (GameScriptManager.getMode() == 1) {
                        state = 71;
                        if (previousState != 71) {
                            HourlyRewards.reset();
                            AccountScreen.open();
                        }
                    } else {
                        state = 4;
                        // Leaving an in-game screen for login clears and frees the image cache and
                        // resets rewards before the login screen opens.
                        if (previousState != 4) {
                            ImageCache.clear();
                            ImageCache.freeMemory();
                            HourlyRewards.reset();
                            LoginScreen.open();
                        } else {
                            LoginScreen.resume();
                        }
                    }
                }
            } else if (state == 50) {
                // Country notice dialog from showCountrySwitchMessage(); once option 0 is chosen,
                // hintType decides the follow-up. Incoming packets are processed a second time in
                // this frame after the choice.
                if (Dialog.getSelection() == 0) {
                    if (hintType == 0) {
                        state = 52;
                        CountryScreen.openSelection();
                    } else if (hintType == 1) {
                        HourlyRewards.reset();
                        if (GameScriptManager.getMode() == 0) {
                            LoginScreen.open();
                            state = 4;
                        } else {
                            AccountScreen.open();
                            state = 71;
                        }
                        // Country data is reloaded with the current expiry time after switching
                        // screens, then a notice is shown over the login or account screen.
                        CountryScreen.load(GameConfig.getExpireTime(), null, 0);
                        CountryScreen.refresh();
                        String hint = Localization.translate(591, "di_\u8054\u7f51\u66f4\u6362\u56fd\u5bb6", null);
                        Dialog.showNotice(hint);
                    } else {
                        ImageCache.clear();
                        ImageCache.freeMemory();
                        HourlyRewards.reset();
                        if (GameScriptManager.getMode() == 0) {
                            LoginScreen.open();
                            state = 4;
                        } else {
                            AccountScreen.open();
                            state = 71;
                        }
                        Animation.stop();
                    }
                }
                PacketReceiver.process();
            } else if (state == 52) {
                Dialog.update();
                // Country picker. When updateSelection() returns 0, the flow goes to login for
                // mode 0 and to account for any other mode.
                if (CountryScreen.updateSelection() == 0) {
                    if (GameScriptManager.getMode() == 0) {
                        state = 4;
                        LoginScreen.open();
                    } else {
                        AccountScreen.open();
                        state = 71;
                    }
                }
                PacketReceiver.process();
            } else if (state == 64) {
                Screen64.update();
            } else if (state == 2) {
                Screen2.update();
            } else if (state == -2) {
                // Code -2 updates nothing; render() only draws the dialog for it.
                ;
            } else if (state == 0) {
                StartScreen.update();
            } else if (state == 4) {
                LoginScreen.update();
            } else if (state == 68) {
                // Identity prompt. It runs outside the common branch, so screen updates,
                // heartbeats and retry counting pause until savedState is restored, while input,
                // packets and downloads are still served here.
                InputState.update();
                PacketReceiver.process();
                DownloadScreen.resumeDownloads();
                // Any visible dialog except the failed-check prompt is hidden once an option is
                // picked. For step 4, the message-only case, this also restores the previous
                // screen.
                if (Dialog.isVisible() && authStep != 3) {
                    int opt = Dialog.getSelection();
                    if (opt >= 0) {
                        Dialog.setVisible(false);
                        if (authStep == 4)
                            state = savedState;
                    }
                }
                // First prompt. Option 0 clears the inputs and opens the form in mode 1; option 1
                // closes the prompt and goes back to savedState.
                if (authStep == 1) {
                    int choice = Dialog.getSelection();
                    if (choice == 0) {
                        authStep = 2;
                        AccountScreen.clearInputs();
                        AccountScreen.setMode((byte) 1);
                    } else if (choice == 1) {
                        state = savedState;
                    }
                } else if (authStep == 2) {
                    // Form step. Action 3 returns to the prompt showing userToken. Action 2 checks
                    // the fields in order and shows only the first failure.
                    int fieldAction = AccountScreen.getAction();
                    if (fieldAction == 3) {
                        authStep = 1;
                        short actions[] = {
                            -1, -1
                        };
                        String labels[] = {
                            "\u8ba4\u8bc1", "\u5173\u95ed"
                        };
                        Dialog.showOptions(userToken, actions, labels);
                    } else if (fieldAction == 2) {
                        // Local checks come before checkIdentity(): name and number must be
                        // non-empty, the name 1 to 20 characters, and the number exactly 18
                        // characters. A 17-character number therefore stops here with its own
                        // message and never reaches checkIdentity().
                        String err = null;
                        if (AccountScreen.inputs[0].equals("")) {
                            err = "\u59d3\u540d\u4e0d\u80fd\u4e3a\u7a7a,\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u8eab\u4efd\u4fe1\u606f\uff01";
                            Dialog.showMessage(err);
                        } else if (AccountScreen.inputs[1].equals("")) {
                            err = "\u8eab\u4efd\u53f7\u7801\u4e0d\u80fd\u4e3a\u7a7a,\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u8eab\u4efd\u4fe1\u606f\uff01";
                            Dialog.showMessage(err);
                        } else if (AccountScreen.inputs[0].length() < 1 || AccountScreen.inputs[0].length() > 20) {
                            err = "\u59d3\u540d\u8f93\u5165\u6709\u8bef,\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u8eab\u4efd\u4fe1\u606f\uff01";
                            Dialog.showMessage(err);
                        } else if (AccountScreen.inputs[1].length() != 18) {
                            err = "\u8eab\u4efd\u8bc1\u53f7\u8f93\u5165\u6709\u8bef,\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u8eab\u4efd\u4fe1\u606f\uff01";
                            Dialog.showMessage(err);
                        } else {
                            // checkIdentity() returns -1 for a valid number, else an index into
                            // errorMessages. That text gets a retry question appended, and step 3
                            // offers retry or close. A valid number is submitted with the account,
                            // the name and the first channel id under a wait notice, and the step
                            // stays 2.
                            int checkResult = checkIdentity(AccountScreen.inputs[1]);
                            if (checkResult != -1) {
                                String errMsg = errorMessages[checkResult];
                                errMsg = (new StringBuffer()).append(errMsg).append("\u60a8\u672a\u80fd\u901a\u8fc7\u8ba4\u8bc1\uff0c\u5c06\u7ee7\u7eed\u88ab\u6e38\u620f\u7eb3\u5165\u9632\u6c89\u8ff7\u7cfb\u7edf\u7ba1\u7406\u3002\u662f\u5426\u518d\u6b21\u5c1d\u8bd5\u8ba4\u8bc1\uff1f").toString();
                                short actions[] = {
                                    -1, -1
                                };
                                String labels[] = {
                                    "\u8ba4\u8bc1", "\u5173\u95ed"
                                };
                                Dialog.showOptions(errMsg, actions, labels);
                                authStep = 3;
                            } else {
                                Dialog.showNotice("\u8eab\u4efd\u9a8c\u8bc1\u4e2d\uff0c\u8bf7\u7a0d\u5019...");
                                LoginScreen.submitIdentity(AccountScreen.account, AccountScreen.inputs[0], AccountScreen.inputs[1], ChannelInfo.getIds()[0]);
                            }
                        }
                    }
                } else if (authStep == 3) {
                    // Failed-check prompt: it has the same two options as step 1, retry with a
                    // cleared form or close back to savedState.
                    int choice = Dialog.getSelection();
                    if (choice == 0) {
                        authStep = 2;
                        AccountScreen.clearInputs();
                        AccountScreen.setMode((byte) 1);
                    } else if (choice == 1) {
                        state = savedState;
                    }
                }
            } else {
                // Default/common state update
                AntiAddictionNotice.refresh();
                // Common branch. A non-null notice message sends the player to code 68: notice
                // mode 3 gets a message only (step 4), any other mode a two-option prompt (step
                // 1). The current code is saved in savedState first. The rest of this frame then
                // runs with state 68, for which the screen dispatch below has no branch.
                userToken = AntiAddictionNotice.getMessage();
                if (userToken != null)
                    if (AntiAddictionNotice.getMode() != 3) {
                        short actions[] = {
                            -1, -1
                        };
                        String labels[] = {
                            "\u8ba4\u8bc1", "\u5173\u95ed"
                        };
                        Dialog.showOptions(userToken, actions, labels);
                        savedState = state;
                        state = 68;
                        authStep = 1;
                    } else {
                        savedState = state;
                        state = 68;
                        authStep = 4;
                        Dialog.showMessage(userToken);
                    }
                // Heartbeat limit. With 20 s between sends, 15 sends without a resetRetryCount()
                // call take about 300 s. The counter is cleared before the error so the next
                // session starts from 0.
                if (retryCount >= 15) {
                    retryCount = 0;
                    showServiceError(-5);
                    return;
                }
                // Login-side screens send no heartbeats, so any count left over from a session is
                // dropped there.
                if (state <= 4 || state == 71)
                    retryCount = 0;
                long expire = GameConfig.getExpireTime();
                // An expiry time of -1 on a screen code above 71 switches to the country notice
                // (type 0) and skips the rest of this frame.
                if (expire == -1L && state > 71) {
                    showCountrySwitchMessage(0);
                    return;
                }
                Dialog.update();
                HourlyRewards.updateHourlyRewards();
                NetworkQueue.process();
                ChatManager.update();
                TaskManager.update();
                Screen60.tick();
                // Heartbeat. Once checkInterval has passed on an in-game screen (code 6 or above,
                // except 71), packet 4368 is sent with an empty body and counted. lastCheckTime
                // moves only when a packet is sent, so a late frame sends just one.
                long timeDiff = getCurrentTime() - lastCheckTime;
                if (timeDiff >= checkInterval && state >= 6 && state != 71) {
                    PacketSender.send((short) 4368, new byte[0]);
                    lastCheckTime = getCurrentTime();
                    retryCount++;
                }
                NoticeManager.update();
                Screen22.tick();
                DownloadScreen.resumeDownloads();
                EffectManager.update();
                // An active overlay panel takes this frame's update in place of the current
                // screen.
                if (OverlayPanel.isActive()) {
                    OverlayPanel.update();
                    return;
                }
                // A pending guide starts over an in-game screen when no guide is showing. The
                // guide stores the older previousState as its return state, then previousState
                // becomes the current code, and the guide begins at step 9; swapping these steps
                // would lose the older value.
                if (state > 4 && !GuideScreen.isShowing() && GuideScreen.hasPending()) {
                    GuideScreen.setReturnState(previousState);
                    previousState = state;
                    GuideScreen.start();
                    GuideScreen.setStep(9);
                }
                if (state == 56)
                    Screen56.update();
                else if (state == 1) {
                    // Intro animation. When play() reports it has finished, the flow goes to login
                    // and the animation is stopped.
                    if (Animation.play(1, 0, 0, Utils.getScreenWidth(), Utils.getScreenHeight())) {
                        state = 4;
                        LoginScreen.open();
                        Animation.stop();
                    }
                } else if (state == 6)
                    MainScreen.update();
                else if (state == 8)
                    CountryScreen.update();
                else if (state == 10)
                    Screen10.update();
                else if (state == 12)
                    Screen12.update();
                else if (state == 13)
                    Screen13.update();
                else if (state == 9)
                    Screen9.update();
                else if (state == 14)
                    Screen14.update();
                else if (state == 15) {
                    // Result 0 returns to the menu. Result 1 resets Screen12, sets it up with
                    // Screen15's result and then with 2, and switches to code 12.
                    int result = Screen15.update();
                    if (result == 0)
                        returnToMenu();
                    else if (result == 1) {
                        previousState = previousState;
                        Screen12.reset();
                        Screen12.setup(Screen15.getResult());
                        state = 12;
                        Screen12.setup(2);
                    }
                } else if (state == 16)
                    Screen16.update();
                else if (state == 18) {
                    ;
                } else if (state == 20)
                    Screen20.update();
                else if (state == 22) {
                    // Several screens return 0 to leave (Screen24 returns any negative value);
                    // returnToMenu() then picks the next screen from previousState.
                    if (Screen22.update() == 0)
                        returnToMenu();
                } else if (state == 24) {
                    if (Screen24.update() < 0)
                        returnToMenu();
                } else if (state == 26) {
                    Screen26.update();
                } else if (state == 28) {
                    if (Screen28.update() == 0)
                        returnToMenu();
                } else if (state == 30)
                    Screen30.update();
                else if (state == 32) {
                    Screen32.update();
                } else if (state == 34) {
                    int result = Screen34.update();
                    if (result == 0) {
                        // The animation is stopped before leaving code 34.
                        Animation.stop();
                        returnToMenu();
                    }
                } else if (state == 36) {
                    // Codes 36 and 40 run the secondary views of Screen15 and Screen12.
                    if (Screen15.updateSecondary() == 0)
                        returnToMenu();
                } else if (state == 40) {
                    if (Screen12.updateSecondary() == 0)
                        returnToMenu();
                } else if (state == 42) {
                    if (Screen42.update() == 0)
                        returnToMenu();
                } else if (state == 3) {
                    // Code 3 exits to code 2 rather than to the menu.
                    int result = Screen3.update();
                    if (result == 0) {
                        state = 2;
                        Screen2.open();
                    }
                } else if (state == 58) {
                    DownloadScreen.update();
                } else if (state == 60) {
                    if (Screen60.update() == 0) {
                        // Screen60.result is set back to -1 before returnToMenu() runs.
                        Screen60.result = -1;
                        returnToMenu();
                    }
                } else if (state == 62) {
                    if (Screen62.update() == 0) {
                        returnToMenu();
                    }
                } else if (state == 66) {
                    if (GuideScreen.update() == 0) {
                        returnToMenu();
                    }
                } else if (state == -3) {
                    int result = NoticeScreen.update();
                    // returnToMenu() runs first for its side effects, then state is overwritten
                    // with previousState, so the code 6 set by its fallback branch does not last.
                    if (result == 0) {
                        returnToMenu();
                        state = (byte) previousState;
                    }
                } else if (state == 69) {
                    int result = Screen69.update();
                    // On exit, Screen69's choice picks the next step: 0, 2 and 3 enter download
                    // scene 2, 1 opens Screen60 with (0, 0), 4 returns to the menu, and any other
                    // value keeps code 69.
                    if (result == 0) {
                        if (Screen69.getChoice() == 0) {
                            DownloadScreen.enterScene(2);
                        } else if (Screen69.getChoice() == 1) {
                            state = 60;
                            Screen60.open(0, 0);
                        } else if (Screen69.getChoice() == 2) {
                            DownloadScreen.enterScene(2);
                        } else if (Screen69.getChoice() == 3) {
                            DownloadScreen.enterScene(2);
                        } else if (Screen69.getChoice() == 4) {
                            returnToMenu();
                        }
                    }
                } else if (state == 70) {
                    int result = Screen70.update();
                    if (result == 0) {
                        returnToMenu();
                        state = (byte) previousState;
                    }
                } else if (state == 71) {
                    AccountScreen.update();
                } else if (state == 74) {
                    Screen74.update();
                } else if (state == 75) {
                    // Screen75 signals its exit with -1, which always leads to the main screen,
                    // code 6.
                    if (Screen75.update() == -1) {
                        MainScreen.open();
                        state = 6;
                    }
                } else if (state == 83) {
                    int result = Screen83.update();
                    if (result == 0)
                        if (Screen83.connState == 2) {
                            state = 28;
                            Screen28.open();
                        } else {
                            returnToMenu();
                        }
                } else if (state == 80) {
                    int result = Screen80.update();
                    if (result == 0)
                        if (Screen80.getTarget() == 13) {
                            previousState = Screen80.getTarget();
                            state = 22;
                            Screen22.open();
                        } else if (Screen80.getTarget() == 9) {
                            previousState = Screen80.getTarget();
                            state = 22;
                            Screen22.open();
                        } else if (previousState == 22) {
                            previousState = Screen80.getTarget();
                            state = 22;
                            Screen22.open();
                        } else {
                            returnToMenu();
                        }
                } else if (state == 84) {
                    int result = Screen84.update();
                    if (result == 0)
                        returnToMenu();
                } else if (state == 85) {
                    int result = Screen85.update();
                    // Results 0 and 1 both switch to Screen85.mode cast to byte; any other result
                    // keeps code 85.
                    if (result == 0 || result == 1)
                        state = (byte) Screen85.mode;
                }
            }
        }

        // FPS sample. Each call adds the time since the previous call, and when the sum reaches
        // 1000 ms, fps becomes the number of frames counted. At 40 ms per frame the 25th call
        // reaches 1000 ms, so fps becomes 25. The window then restarts at 0 and drops any excess
        // over 1000 ms.
        if (lastFrameTime != -1L) {
            frameTimeAccum += Utils.currentTimeMillis() - lastFrameTime;
            frameCounter++;
            if (frameTimeAccum >= 1000L) {
                fps = frameCounter;
                frameCounter = 0;
                frameTimeAccum = 0L;
            }
        }
        lastFrameTime = Utils.currentTimeMillis();
    }

    /**
     * Frames in the last full window, or -1 before any window has closed.
     */
    public static int getFps() {
        return fps;
    }

    /**
     * Draws the current screen using the same code split as update(). Pre-game codes draw only
     * their own screens. The common branch draws the screen, then the guide overlay, the overlay
     * panel, the centred indicator and the main screen's top layer, in that order so later layers
     * cover earlier ones. Every call, even at -100, ends by setting the colour to white and
     * drawing the dialog overlay.
     */
    public static String render() {
        if (state != -100) {
            // State machine render dispatch
            if (state == -1) {
                Dialog.draw();
            } else if (state == 50) {
                Backdrop.draw();
                Dialog.draw();
            } else if (state == 52) {
                Backdrop.draw();
                CountryScreen.drawSelection();
            } else if (state == 64) {
                Screen64.draw();
            } else if (state == -2) {
                Dialog.draw();
            } else if (state == 2) {
                Screen2.draw();
            } else if (state == 0) {
                StartScreen.draw();
            } else if (state == 68) {
                // Identity prompt over a backdrop: the overlay panel if it is active, then the
                // prompt or form for the current step, then any visible dialog once more so it
                // sits on top. Step 4's message is drawn only by that last check.
                Backdrop.draw();
                if (state != 56 && OverlayPanel.isActive())
                    OverlayPanel.draw();
                if (authStep == 1) {
                    Dialog.draw();
                } else if (authStep == 2) {
                    AccountScreen.drawForm();
                } else if (authStep == 3) {
                    Dialog.draw();
                }
                if (Dialog.isVisible()) {
                    Dialog.draw();
                }
            } else if (state == 4) {
                LoginScreen.draw();
            } else if (state == -100) {
                ;
            } else {
                // Default render
                if (state == 1) {
                    // Code 1 draws a translated label at (100, 100) in colour 0 while update()
                    // plays the intro animation.
                    ConfigLoader.setColor(0);
                    String txt = Localization.translate(594, "di_\u52a8\u753b\u6f14\u793a", null);
                    ConfigLoader.drawString(txt, 100, 100, 0);
                } else if (state == 6) {
                    MainScreen.draw();
                } else if (state == 8) {
                    CountryScreen.draw();
                } else if (state == 10) {
                    Screen10.draw();
                } else if (state == 12) {
                    Screen12.draw();
                } else if (state == 13) {
                    Screen13.draw();
                } else if (state == 9) {
                    Screen9.draw();
                } else if (state == 14) {
                    Screen14.draw();
                } else if (state == 15) {
                    Screen15.draw();
                } else if (state == 16) {
                    Screen16.draw();
                } else if (state == 18) {
                    ;
                } else if (state == 20) {
                    Screen20.draw();
                } else if (state == 22) {
                    Screen22.draw();
                } else if (state == 24) {
                    Screen24.draw();
                } else if (state == 26) {
                    Screen26.draw();
                } else if (state == 28) {
                    Screen28.draw();
                } else if (state == 30) {
                    Screen30.draw();
                } else if (state == 32) {
                    Screen32.draw();
                } else if (state == 34) {
                    Screen34.draw();
                } else if (state == 36) {
                    Screen15.drawSecondary();
                } else if (state == 40) {
                    Screen12.drawSecondary();
                } else if (state == 42) {
                    Screen42.draw();
                } else if (state == 50) {
                    Backdrop.draw();
                    Dialog.draw();
                } else if (state == 52) {
                    Backdrop.draw();
                    CountryScreen.drawSelection();
                } else if (state == 56) {
                    Screen56.draw();
                } else if (state == 3) {
                    Screen3.draw();
                } else if (state == 58) {
                    DownloadScreen.draw();
                } else if (state == 60) {
                    Screen60.draw();
                } else if (state == 62) {
                    Screen62.draw();
                } else if (state == 64) {
                    Screen64.draw();
                } else if (state == 66) {
                    GuideScreen.draw();
                } else if (state == -3) {
                    NoticeScreen.draw();
                } else if (state == 69) {
                    Screen69.draw();
                } else if (state == 70) {
                    Screen70.draw();
                } else if (state == 71) {
                    AccountScreen.draw();
                } else if (state == 74) {
                    Screen74.draw();
                } else if (state == 75) {
                    Screen75.draw();
                } else if (state == 80) {
                    Screen80.draw();
                } else if (state == 83) {
                    Screen83.draw();
                } else if (state == 84) {
                    Screen84.draw();
                } else if (state == 85)
                    Screen85.draw();
                // The guide overlay and the overlay panel draw above the screen; code 56 never
                // shows the panel here.
                if (GuideScreen.isShowing())
                    GuideScreen.drawOverlay();
                if (state != 56 && OverlayPanel.isActive() && state != 68)
                    OverlayPanel.draw();
                // The indicator is centred using image 3030's size. On a 240-pixel-wide screen
                // with a 40-pixel-wide image, x is (240 - 40) / 2 = 100.
                Dialog.drawIndicator((Utils.getScreenWidth() - ImageCache.getWidth(3030, 0)) / 2, (Utils.getScreenHeight() - ImageCache.getHeight(3030, 0)) / 2);
                MainScreen.drawTopLayer();
            }
        }
        ConfigLoader.setColor(0xffffff);
        Dialog.drawOverlay();
        return "aa";
    }

    public static void setState(int s) {
        // Only the low byte is kept, so 200 becomes -56; codes must fit in -128..127.
        state = (byte) s;
    }

    public static int getState() {
        return state;
    }

    public static void setPreviousState(int s) {
        previousState = s;
    }

    public static int getPreviousState() {
        return previousState;
    }

    /**
     * Leaves a sub-screen based on previousState: 6 and 13 enter download scenes 2 and 0, 9
     * reopens the main screen at Screen9's selection, and any other value opens the main screen
     * and sets code 6. Only this last branch writes state here.
     */
    public static void returnToMenu() {
        if (previousState == 6) {
            DownloadScreen.enterScene(2);
        } else if (previousState == 13) {
            DownloadScreen.enterScene(0);
        } else if (previousState == 9)
            MainScreen.openAt(-1, Screen9.getSelection());
        else {
            MainScreen.open();
            state = 6;
        }
    }

    /**
     * Saves the interrupted code in previousState unless already in the error state, so a second
     * error does not overwrite it; code -1 then waits for option 0. Flags -1 to -5 pick a
     * translated text, and any other flag shows an empty message.
     */
    public static void showServiceError(int errorFlag) {
        if (state != -1)
            previousState = state;
        state = -1;
        String msg = "";
        if (errorFlag == -1) {
            msg = Localization.translate(2209, "di_\u670d\u52a1\u542f\u52a8", null);
        } else if (errorFlag == -2) {
            msg = Localization.translate(2210, "di_\u670d\u52a1\u7206\u6ee1", null);
        } else if (errorFlag == -3) {
            msg = Localization.translate(2211, "di_\u670d\u52a1\u5173\u95ed", null);
        } else if (errorFlag == -4) {
            msg = Localization.translate(2212, "di_\u5e10\u53f7\u5f02\u5e38", null);
        } else if (errorFlag == -5) {
            msg = Localization.translate(2213, "di_\u63d0\u793a\u6389\u7ebf", null);
        }
        Dialog.showMessage(msg);
    }

    /**
     * Enters code 50 and records type in hintType. Types 0 and 1 have texts; other types show an
     * empty message and take the third follow-up in update().
     */
    public static void showCountrySwitchMessage(int type) {
        state = 50;
        hintType = type;
        String hint = "";
        if (type == 0) {
            hint = Localization.translate(2255, "di_\u63d0\u793a\u706d\u56fd", null);
        } else if (type == 1) {
            hint = Localization.translate(2256, "di_\u63d0\u793a\u6362\u56fd\u6210\u529f", null);
        }
        Dialog.showMessage(hint);
    }

    public static void resetCheckTime() {
        // Restarts the heartbeat interval from the synced clock.
        lastCheckTime = getCurrentTime();
    }

    public static void resetRetryCount() {
        // Clears the heartbeat count that update() turns into error -5 at 15.
        retryCount = 0;
    }

    public static void syncServerTime(long serverTime) {
        // Zero and negative times are ignored, so a bad value keeps the previous offset.
        if (serverTime > 0L) {
            serverBaseTime = serverTime;
            localSyncTime = Utils.currentTimeMillis();
        }
    }

    /**
     * Server-relative clock: the base plus local time elapsed since the sync. Before any sync it
     * syncs to the local clock, after which it matches local time. For example, with base 5000
     * synced at local 1000, a call at local 1600 returns 5600.
     */
    public static long getCurrentTime() {
        if (serverBaseTime == 0L)
            syncServerTime(Utils.currentTimeMillis());
        return serverBaseTime + (Utils.currentTimeMillis() - localSyncTime);
    }

    /**
     * Ends the session. It clears images and rewards, sets the bonus index to 0 and sends packet
     * 4133 with an empty body. It then opens the account screen (mode 1, dropping its login data)
     * or the login screen.
     */
    public static void logout() {
        ImageCache.clear();
        HourlyRewards.reset();
        GameConfig.setBonusIndex(0);
        PacketSender.send((short) 4133, new byte[0]);
        if (GameScriptManager.getMode() == 1) {
            state = 71;
            AccountScreen.loginData = null;
            AccountScreen.open();
        } else {
            state = 4;
            LoginScreen.open();
        }
    }

    public static void onConfirmReply(String tag) {
        // Only the exact tag "1" sets confirmed; null and other tags leave it unchanged.
        if (tag != null && tag.equals("1"))
            confirmed = true;
    }

    /**
     * Returns -1 when the number passes, else an errorMessages index. Checks run in this order and
     * stop at the first failure: empty (0), length not 18 (1), unknown prefix (4), non-numeric
     * fields (0), birth year or date out of range (2), under 18 (5).
     */
    private static int checkIdentity(String cardNum) {
        int result = 0;
        String lastChar = null;
        // The number is trimmed first, so surrounding spaces are allowed; an empty result gives 0.
        if ((cardNum = cardNum.trim()) == null || cardNum.equals("")) {
            result = 0;
            return result;
        }
        if (cardNum.length() != 18) {
            result = 1;
            return result;
        }
        // The prefix is looked up by a linear scan of regionCodes column 0.
        String prefix = cardNum.substring(0, 2);
        boolean found = false;
        int idx = 0;
        for (; idx < regionCodes.length; idx++)
            if (prefix.equals(regionCodes[idx][0])) {
                found = true;
                break;
            }

        if (!found) {
            result = 4;
            return result;
        }
        // Fixed fields: four more region digits at 2..5, birth year at 6..9, month at 10..11, day
        // at 12..13, sequence at 14..16 and the last character at 17.
        String regionCode = cardNum.substring(2, 6);
        String year = cardNum.substring(6, 10);
        String month = cardNum.substring(10, 12);
        String day = cardNum.substring(12, 14);
        String seq = cardNum.substring(14, 17);
        lastChar = cardNum.substring(17, 18);
        // The current year, month and day come from the synced clock, not the device clock.
        int nowYear = Utils.getDateField(getCurrentTime(), 1);
        int nowMonth = Utils.getDateField(getCurrentTime(), 2);
        int nowDay = Utils.getDateField(getCurrentTime(), 5);
        Utils.log((new StringBuffer()).append("info = ").append(regionCode).append(",year=").append(year).append(",month=").append(month).append(",day=").append(day).append(",num=").append(seq).append(",verification=").append(lastChar).toString());
        boolean regionValid = Utils.isNumeric(regionCode);
        if (!regionValid) {
            result = 0;
            return result;
        }
        regionValid = Utils.isNumeric(month);
        if (!regionValid) {
            result = 0;
            return result;
        }
        regionValid = Utils.isNumeric(day);
        if (!regionValid) {
            result = 0;
            return result;
        }
        regionValid = Utils.isNumeric(seq);
        if (!regionValid) {
            result = 0;
            return result;
        }
        // The last character may be a digit or x/X; every other field must be numeric.
        regionValid = Utils.isNumeric(lastChar);
        if (!regionValid && !lastChar.equals("x") && !lastChar.equals("X")) {
            result = 0;
            return result;
        }
        int yearVal = 0;
        int monthVal = 0;
        int dayVal = 0;
        regionValid = Utils.isNumeric(year);
        if (!regionValid) {
            result = 0;
            return result;
        }
        yearVal = Utils.parseInt(year);
        monthVal = Utils.parseInt(month);
        dayVal = Utils.parseInt(day);
        // Years before 1900 or after the current year give 2.
        if (yearVal < 1900 || yearVal > nowYear) {
            result = 2;
            return result;
        }
        // realDate stays false unless the month is 1..12 and the day fits that month, so month 00
        // or 13 gives 2. February allows day 29 only in leap years: 2000 (divisible by 400)
        // accepts it, and 1900 (divisible by 100 only) rejects it.
        boolean realDate = false;
        if (monthVal == 1 || monthVal == 3 || monthVal == 5 || monthVal == 7 || monthVal == 8 || monthVal == 10 || monthVal == 12)
            if (dayVal < 1 || dayVal > 31)
                realDate = false;
            else
                realDate = true;
        if (monthVal == 4 || monthVal == 6 || monthVal == 9 || monthVal == 11)
            if (dayVal < 1 || dayVal > 30)
                realDate = false;
            else
                realDate = true;
        if (monthVal == 2)
            if (yearVal % 4 == 0 && yearVal % 100 != 0 || yearVal % 400 == 0) {
                if (dayVal >= 1 && dayVal <= 29)
                    realDate = true;
            } else if (dayVal >= 1 && dayVal <= 28)
                realDate = true;
        if (!realDate) {
            result = 2;
            return result;
        }
        yearVal = Utils.parseInt(year);
        monthVal = Utils.parseInt(month);
        dayVal = Utils.parseInt(day);
        // Age is worked out by calendar. A year difference under 18 fails, and exactly 18 fails
        // until this year's birthday is reached. With the current month 3 and day 10, a birth at
        // month 3, day 11 eighteen years ago returns 5, while day 10 passes.
        int age = nowYear - yearVal;
        if (age < 18) {
            result = 5;
            return result;
        }
        if (age == 18 && (monthVal > nowMonth || monthVal == nowMonth && dayVal > nowDay)) {
            result = 5;
            return result;
        }
        result = -1;
        return result;
    }
}
