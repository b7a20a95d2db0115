package unnamed;

public final class LoginScreen {
    public static int stage;
    private static final int screenWidth = ScreenUtil.width();
    private static final int screenHeight = ScreenUtil.height();
    private static final int flagOne = Painter.dp(1);
    private static final int flagTwo = Painter.dp(2);
    private static final int bottomMargin = Painter.dp(8);
    private static final int buttonHeight = ConfigLoader.defaultHeight();
    private static boolean loaded;
    private static int canvasHeight = ScreenUtil.height();
    private static int unitSize = 5 * LoginScreen.canvasWidth / 240;
    private static int buttonWidth = 40 + 2 * LoginScreen.unitSize;
    private static int panelHeight = 60 + 2 * LoginScreen.unitSize;
    private static int buttonHeight2 = Painter.dp(8);
    private static int contentHeight;
    public static short backgroundImageId = 1622;
    public static int panelX;
    public static int areaHeight;
    private static short[] frameIds = {1755, 1762, 1760};
    private static int topY;
    private static int gridX;
    private static int rowHeight;
    private static int listIndex;
    private static boolean loginFlag;
    public static String account = "";
    private static String password = "";
    private static String sessionId = "";
    private static boolean rememberPassword = true;
    private static String mainMenuKey = "mainMenu";
    private static int currentMenuId;
    private static short[] iconIds;
    private static boolean ageConfirmed = true;
    private static boolean busy = false;
    private static boolean ageBlocked = false;
    private static byte startOffset = -100;
    private static boolean hasCityPool;
    private static int registMenuSelection;
    private static String registListKey = "registList";
    private static String[] defaultAccountValues = {"", "", ""};
    private static boolean agreeChecked = true;
    public static final String[] agreementText = {Strings.get(1543, "re_说明用户协议",
            new String[][]{{"游戏名", new StringBuffer().append(LoginScreen.gameName).append("").toString()}})};
    private static String realName2 = "";
    private static String idNum = "";
    private static byte moreMsgFlag;
    private static int fieldWidth2 = 0;
    private static String accountMenu = "accM";
    private static boolean accountMenuOpen;
    private static String accountMenuTitle;
    private static String bindAccount = "";
    private static String bindPassword = "";
    private static String bindTelNum = "";
    private static String bindingKey = "binding";
    private static int bindFocus;
    private static int alterFocus;
    private static String alterAccount = "";
    private static String alterInput2 = "";
    private static String alterInput3 = "";
    private static String alterInput4 = "";
    private static String alterPwKey = "alterPW";
    private static int alterState;
    private static String accountEmail = "";
    private static String passwordStr = "";
    private static String realName = "";
    private static String idCard = "";
    private static String realnamePwKey = "realnamePW";
    private static boolean alreadyVerified = false;
    private static String mapHelpText = Strings.get(1547, "di_说明地图操作", (String[][]) null);
    private static short helpIndex = -1;
    private static String cityKey;
    private static int helpMenuSelection;
    private static int helpOpSelected;
    private static short campSide;
    private static String playerName;
    private static short[][][] iconFrames;
    private static short[][][] iconRects;
    private static int cellHeight2;
    private static int cellWidth;
    private static int countryCount;
    private static int scrollOffset2;
    private static int cityIndex;
    private static int cityMenuSelection;
    private static int gridPadding;
    private static int cityColumns;
    private static int gridXAlt;
    private static int gridY;
    private static byte subState;
    private static short countryId;
    private static byte countryMode;
    private static long lastSeenTime;
    private static long[][] cityTable;
    private static short contentWidth;
    private static int selectedServer;
    private static boolean activityOpen;
    private static boolean dialogOpen;
    private static String[] downloadFileNames;
    private static byte[][] downloadFileData;
    static final String[] connectionLabels;
    private static int currentPage2;
    private static int lastSelected;
    private static String[] dialogTexts;
    public static String channelName2;
    private static short[] activateBounds;
    private static short[][] activateRects;
    static byte[] byteData;
    static String[][] textTable;
    static String[][] textTable2;
    static byte[][] cachedBlobs;
    static String[][] labelTable;
    private static String bindToken;
    private static byte returnStage;
    private static String contentText;
    public static String[] cityNameTable;
    public static String[] countryNameTable;
    private static int bonusA;
    private static int bonusB;
    public static boolean ready;

    public static void onTick() {
        if (currentPage2 >= 0) {
            // a network request is pending; react to its result
            int status = Painter.pollResult();
            if (status < 0) {
                status += 100;
                if (currentPage2 == 0 ||
                        currentPage2 == 1 ||
                        currentPage2 == 12 ||
                        currentPage2 == 14 ||
                        currentPage2 == 24 ||
                        currentPage2 == 28) {
                } else if (currentPage2 == 2) {
                    gotoScene(1);
                    NetSender.send((short) 4096, CredentialEncoder.encode(defaultAccountValues[0], defaultAccountValues[1]));
                    ScreenUtil.log("发起登录：name=" + defaultAccountValues[0] + "; pwd=***");
                    return;
                } else if (currentPage2 == 18) {
                    currentPage2 = -1;
                    ClientState.isJ2meDevice();
                    NetSender.send((short) 4100, loadGameLoginData());
                    gotoScene(1);
                    return;
                } else if (currentPage2 == 23 && status == 0) {
                    long seenTime = lastSeenTime;
                    BinaryStore.createWriter("data");
                    BinaryStore.writeLong2("data", seenTime);
                    byte[] payload = BinaryStore.toByteArray("data");
                    BinaryStore.closeWriter("data");
                    NetSender.send((short) 4107, payload);
                    gotoScene(24);
                    return;
                } else if (currentPage2 == 29 && status == 0) {
                    currentPage2 = -1;
                    releaseImages();
                    return;
                } else if (currentPage2 == 39) {
                    int selected = lastSelected;
                    currentPage2 = -1;
                    if (selected == 0) {
                        startClient();
                    } else if (selected == 1) {
                        sendRegisterRequest("vistor4", "123456", "123456", "", "", 1);
                        Painter.showToast(Strings.get(1368, "di_游客生成", (String[][]) null));
                        Painter.setTimeout(ChannelInfo.configs.length * 30000);
                    } else if (selected == 2) {
                        sendRegisterRequest(defaultAccountValues[0], defaultAccountValues[1], defaultAccountValues[2], "", "", 0);
                        Painter.showToast(new StringBuffer().append(Strings.get(1375, "di_注册中", (String[][]) null)).append("...\n").append(Strings.get(1366, "di_账号", (String[][]) null)).append(":").append(defaultAccountValues[0]).append("\n").append(Strings.get(1367, "di_密码", (String[][]) null)).append(":").append(defaultAccountValues[1]).toString());
                        Painter.setTimeout((ChannelInfo.configs.length + 1) * 30000);
                    }
                    return;
                } else {
                    currentPage2 = -1;
                    return;
                }
            } else if (status == 200) {
                if (currentPage2 == 0) {
                    gotoScene(6);
                } else if (currentPage2 == 1) {
                    gotoScene(7);
                } else if (currentPage2 == 14) {
                    gotoScene(17);
                } else if (currentPage2 == 28) {
                    gotoScene(37);
                } else {
                    gotoScene(35);
                    return;
                }
            } else if (currentPage2 == 38) {
                int cm = BinaryStore.initResourcePacks(ChannelInfo.getConfigPath());
                gotoScene(39);
                if (cm == -1) {
                    connectionLabels[currentPage2] = Strings.get(1512, "di_提示配置失败", (String[][]) null);
                    return;
                }

                if (cm == 0) {
                    connectionLabels[currentPage2] = Strings.get(1513, "di_提示配置代理", (String[][]) null);
                    return;
                }

                connectionLabels[currentPage2] = Strings.get(1514, "di_提示配置直连", (String[][]) null);
                return;
            }

            return;
        }

        if (Painter.isBusy()) {
            if (loaded) {
                int status = Painter.pollStatus();
                if (status != 0) {
                    if (status == 1) {
                        loaded = false;
                        Painter.setBusy(false);
                        startLoading("bakload", 0, 0);
                    }

                    return;
                }

                loaded = false;
                requestBindInfo();
                Painter.setBusy(false);
                Painter.showToast(Strings.get(1453, "di_联网绑定信息", (String[][]) null));
                startLoading("bakload", 0, 0);
            } else if (busy && ageBlocked) {
                if (Painter.pollStatus() >= 0) {
                    ageBlocked = false;
                    Painter.setBusy(false);
                    Input.consume();
                    return;
                }
            } else if (Painter.pollStatus() >= 0) {
                Painter.setBusy(false);
                startLoading("bakload", 0, 0);
                return;
            }
            return;
        }

        String name2;
        if (stage == 0) {
            name2 = Input.readText("account");
            if (!name2.equals("")) {
                account = name2;
            }

            name2 = Input.readText("passWord");
            if (!name2.equals("")) {
                password = name2;
            }

            if (!Input.isPressed(131072) && Input.isPressed(262144)) {
                Painter.clearDialogs();
                ButtonBar.setStateText(mainMenuKey, "b8");
                Input.consume();
            }

            byte menuState = ButtonBar.getState(mainMenuKey);
            if (Input.isPressed(8192) ||
                    Input.isPressed(16) ||
                    Input.isPressed(32) ||
                    Input.isPressed(64) ||
                    Input.isPressed(128) ||
                    Input.isPressed(256) ||
                    Input.isPressed(512) ||
                    Input.isPressed(1024) ||
                    Input.isPressed(2048) ||
                    Input.isPressed(4096) ||
                    Input.isPressed(16384) ||
                    Input.isPressed(32768) ||
                    Input.isPressed(4) ||
                    Input.isPressed(8)) {
                if (menuState == 0 || menuState == 1) {
                    Painter.clearDialogs();
                }

                Input.consume();
            }

            // the age toggle adds one entry to the menu when shown
            int ageOffset = busy ? 1 : 0;
            name2 = ButtonBar.getStateText(mainMenuKey, 3);
            currentMenuId = ButtonBar.getState(mainMenuKey);
            if (name2 != null && name2.endsWith("2")) {
                if (currentMenuId == 0) {
                    Input.openInput(0, "account", Strings.get(1366, "di_账号", (String[][]) null), account, 0, 3, 16, 3, false);
                } else if (currentMenuId == 1) {
                    Input.openInput(0, "passWord", Strings.get(1367, "di_密码", (String[][]) null), password, 0, 6, 12, 3, true);
                } else if (currentMenuId == 2) {
                    rememberPassword = !rememberPassword;
                } else if (busy && currentMenuId == 3) {
                    ageConfirmed = !ageConfirmed;
                } else if (currentMenuId == ageOffset + 3) {
                    if (busy && !ageConfirmed) {
                        ageBlocked = true;
                        Painter.showAlert("本游戏仅为13岁以上用户提供服务！");
                        Input.consume();
                        return;
                    }

                    sessionId = "";
                    if (BinaryStore.getMode() != 0) {
                        startClient();
                    } else {
                        lastSelected = 0;
                        gotoScene(38);
                    }
                } else if (currentMenuId == ageOffset + 4) {
                    Navigator.setState(2);
                    GameStateMachine.stop();
                } else if (currentMenuId == ageOffset + 5) {
                    openRegisterScreen();
                } else if (currentMenuId == ageOffset + 6) {
                    lastSelected = 0;
                    openSettings();
                } else if (currentMenuId == ageOffset + 7) {
                    lastSelected = 0;
                    openAccountManage();
                } else if (currentMenuId == ageOffset + 8) {
                    loginFlag = false;
                    if (BinaryStore.getMode() != 0) {
                        sendRegisterRequest("vistor4", "123456", "123456", "", "", 1);
                        Painter.showToast(Strings.get(1368, "di_游客生成", (String[][]) null));
                        Painter.setTimeout((PlatformInfo.getCountryCodes().length + 1) * 30000);
                    } else {
                        lastSelected = 1;
                        gotoScene(38);
                    }
                } else if (currentMenuId == ageOffset + 9) {
                    lastSelected = 0;
                    stage = 20;
                    AlertScreen.show(mapHelpText);
                } else if (currentMenuId == ageOffset + 10) {
                    if (!PlatformInfo.getDeviceId().startsWith("000036") && !isWindowsPhone()) {
                        if (!PlatformInfo.getBrand().startsWith("zhihuiyun") && !PlatformInfo.getModel().equals("GBL") && !PlatformInfo.getBrand().equals("baiduy") && !PlatformInfo.getModel().equals("samsung")) {
                            Painter.showConfirm(Strings.get(1469, "di_提示前往官网", (String[][]) null), 0);
                            stage = 48;
                            setSelectedIndex(0);
                        } else {
                            Painter.showAlert(Strings.get(68, "di_提示未开放", (String[][]) null));
                        }
                    } else {
                        Painter.showAlert(Strings.get(68, "di_提示未开放", (String[][]) null));
                    }
                }
            }

            return;
        }

        if (stage == 4) {
            name2 = Input.readText("registAccount");
            if (!name2.equals("") && !name2.equals(defaultAccountValues[0])) {
                defaultAccountValues[0] = name2;
            }

            name2 = Input.readText("registPassword");
            if (!name2.equals("") && !name2.equals(defaultAccountValues[1])) {
                defaultAccountValues[1] = name2;
            }

            name2 = Input.readText("registPasswordSure");
            if (!name2.equals("") && !name2.equals(defaultAccountValues[2])) {
                defaultAccountValues[2] = name2;
            }

            if (Input.isPressed(131072)) {
                submitRegister();
                Input.consume();
            } else if (Input.isPressed(262144)) {
                Painter.clearDialogs();
                ButtonBar.setState(registListKey, ButtonBar.getCount(registListKey) - 1);
                Input.consume();
            }

            registMenuSelection = ButtonBar.getState(registListKey);
            if (Input.isPressed(8192) ||
                    Input.isPressed(16) ||
                    Input.isPressed(32) ||
                    Input.isPressed(64) ||
                    Input.isPressed(128) ||
                    Input.isPressed(256) ||
                    Input.isPressed(512) ||
                    Input.isPressed(1024) ||
                    Input.isPressed(2048) ||
                    Input.isPressed(2048) ||
                    Input.isPressed(16384) ||
                    Input.isPressed(32768)) {
                if (registMenuSelection >= 0 && registMenuSelection <= 2) {
                    Painter.clearDialogs();
                }

                Input.consume();
            }

            name2 = ButtonBar.getStateText(registListKey, 3);
            if (name2.endsWith("2")) {
                if (registMenuSelection == 0) {
                    Input.openInput(0, "registAccount", Strings.get(1366, "di_账号", (String[][]) null), defaultAccountValues[0], 0, 3, 16, 3, false);
                } else if (registMenuSelection == 1) {
                    Input.openInput(0, "registPassword", Strings.get(1367, "di_密码", (String[][]) null), defaultAccountValues[1], 0, 6, 12, 3, false);
                } else if (registMenuSelection == 2) {
                    Input.openInput(0, "registPasswordSure", Strings.get(1540, "di_标题确认密码", (String[][]) null), defaultAccountValues[2], 0, 6, 12, 3, false);
                } else if (registMenuSelection == 3) {
                    stage = 42;
                    showTreatyScreen(agreementText);
                } else if (registMenuSelection == 4) {
                    agreeChecked = !agreeChecked;
                } else if (registMenuSelection == 5) {
                    submitRegister();
                } else if (registMenuSelection == 6) {
                    leaveRegister();
                } else if (registMenuSelection == 7) {
                    // build the extra real-name / id-number form
                    stage = 43;
                    contentWidth = (short) (Painter.width - 10);
                    contentHeight = (short) (Painter.height - 15 - buttonHeight2);
                    String formKey = "moreMsg";
                    String[] widgetKeys = new String[]{"moreMsg_realname", "moreMsg_idnum", "moreMsg_sure", "moreMsg_return"};
                    int labelWidth = Fonts.getWidth(10656, 0) + 25;
                    fieldWidth2 = contentWidth - labelWidth - 50;
                    int rowGap = (contentHeight - 50 - 10) / 3;
                    int textHeight = Painter.dp(11);
                    ButtonBar.setVisible(formKey, true);
                    Widgets.addWidget(widgetKeys[0], 24, -1, -1, "", fieldWidth2);
                    Widgets.addWidget(widgetKeys[1], 24, -1, -1, "", fieldWidth2);
                    Widgets.addWidget(widgetKeys[2], 8, 2570, 2570, "确定", buttonWidth);
                    Widgets.addWidget(widgetKeys[3], 8, 2547, 2547, "返回", buttonWidth);
                    if (ButtonBar.getSlot(formKey) == 0) {
                        int fieldX = Painter.left + 5 + 10;
                        int fieldY = Painter.topOffset + 5 + 5 + rowGap;
                        ButtonBar.setPos(formKey, widgetKeys[0], fieldX + labelWidth, fieldY + (25 - textHeight) / 2);
                        ButtonBar.setPos(formKey, widgetKeys[1], fieldX + labelWidth, fieldY + rowGap + 25 + (25 - textHeight) / 2);
                        int buttonY = Painter.top + Painter.bodyHeight - 10 - 2 * buttonHeight2;
                        ButtonBar.setPos(formKey, widgetKeys[2], Painter.left + 5, buttonY + 5 + buttonHeight2);
                        ButtonBar.setPos(formKey, widgetKeys[3], Painter.left + Painter.width - 5 - buttonWidth, buttonY + 5 + buttonHeight2);
                    }

                    realName2 = "";
                    idNum = "";
                    moreMsgFlag = 1;
                }

                Input.consume();
            }

            return;
        }

        if (stage == 30) {
            name2 = Input.readText("registPlayername");
            if (!name2.equals("")) {
                playerName = name2;
            }

            if (Input.isHit(1, cityColumns, gridY, Fonts.getWidth(1644, 0), Fonts.getHeight(1644, 0))) {
                if (helpOpSelected > 0) {
                    --helpOpSelected;
                }

                Input.consume();
            } else if (Input.isHit(1, gridXAlt, gridY, Fonts.getWidth(1644, 0), Fonts.getHeight(1644, 0))) {
                if (helpOpSelected < iconFrames[0].length + iconFrames[1].length - 1) {
                    ++helpOpSelected;
                }

                Input.consume();
            } else if (Input.isHit(1, cityColumns + gridPadding, iconFrames[0][0][1], 3 * cellWidth, 2 * cellHeight2)) {
                int column = (Input.touchX() - (cityColumns + gridPadding)) / cellWidth;
                int row = (Input.touchY() - iconFrames[0][0][1]) / cellHeight2;
                int rowStart = row == 1 ? iconFrames[0].length : 0;
                helpOpSelected = rowStart + column + scrollOffset2;
                helpOpSelected += 100;
                Input.consume();
            }

            // values >= 100 mean an item was activated
            helpOpSelected = Painter.pickItem(helpOpSelected, iconFrames, iconRects, 0, 0, 3);
            if (helpOpSelected >= 100) {
                helpOpSelected -= 100;
                if (helpOpSelected < iconFrames[0].length) {
                    campSide = 1;
                    cityMenuSelection = helpOpSelected;
                    helpOpSelected = iconFrames[0].length + iconFrames[1].length;
                } else if (helpOpSelected < iconFrames[0].length + iconFrames[1].length) {
                    campSide = 0;
                    cityMenuSelection = helpOpSelected;
                    helpOpSelected = iconFrames[0].length + iconFrames[1].length;
                } else if (helpOpSelected == iconFrames[0].length + iconFrames[1].length) {
                    Input.openInput(0, "registPlayername", Strings.get(169, "di_名字", (String[][]) null), playerName, 0, 3, 10, 0, false);
                } else if (helpOpSelected == iconFrames[0].length + iconFrames[1].length + 1) {
                    playerName = buildPlayerName();
                } else if (helpOpSelected == iconFrames[0].length + iconFrames[1].length + 2) {
                    open();
                } else if (helpOpSelected == iconFrames[0].length + iconFrames[1].length + 3) {
                    open();
                } else if (helpOpSelected == iconFrames[0].length + iconFrames[1].length + 4) {
                    if (!playerName.equals("") && playerName.indexOf(" ") < 0) {
                        if (playerName.length() < 2) {
                            gotoScene(40);
                            helpOpSelected = iconFrames[0].length + iconFrames[1].length;
                        } else if (cityMenuSelection == -1) {
                            gotoScene(16);
                            helpOpSelected = 0;
                        } else {
                            if (cityMenuSelection < iconFrames[0].length) {
                                campSide = 1;
                            } else if (cityMenuSelection < iconFrames[0].length + iconFrames[1].length) {
                                campSide = 0;
                            }

                            NetSender.send((short) 4103, RoleEncoder.encode(playerName, (byte) campSide, cityMenuSelection, cityTable[countryId][cityIndex]));
                            gotoScene(14);
                        }
                    } else {
                        gotoScene(15);
                        helpOpSelected = iconFrames[0].length + iconFrames[1].length;
                    }
                } else if (helpOpSelected == iconFrames[0].length + iconFrames[1].length + 5) {
                    enterLogin();
                }
            } else if (helpOpSelected <= -100) {
                helpOpSelected = -helpOpSelected - 100;
            }

            if (helpOpSelected >= 0 && helpOpSelected < iconFrames[0].length + iconFrames[1].length) {
                int rowIndex = helpOpSelected - (helpOpSelected >= iconFrames[0].length ? iconFrames[0].length : 0);
                if (rowIndex + 1 - countryCount > 0) {
                    scrollOffset2 = rowIndex + 1 - countryCount;
                } else {
                    scrollOffset2 = 0;
                }
            }

            return;
        }

        if (stage == 32) {
            if (subState == 0) {
                boolean confirmed = false;
                int touch = Painter.pollTouch();
                if (touch == 0) {
                    if (Input.isPressed(131072)) {
                        countryMode = 1;
                        Painter.clearDialogs();
                        ButtonBar.setState("chooseCountry", 0);
                        Input.consume();
                        return;
                    }

                    if (Input.isPressed(262144)) {
                        countryMode = 1;
                        Painter.clearDialogs();
                        ButtonBar.setState("chooseCountry", ButtonBar.getCount("chooseCountry") - 1);
                        Input.consume();
                        return;
                    }

                    if (countryMode == 1 && ButtonBar.getState("chooseCountry") == 0) {
                        if (Input.isPressed(1)) {
                            countryMode = 0;
                        } else if (Input.isHeld(1)) {
                            Input.consume();
                        }
                    }

                    name2 = ButtonBar.getStateText("chooseCountry", countryMode == 1 ? 3 : 2);
                    if (name2.endsWith("2")) {
                        confirmed = true;
                        Input.consume();
                    } else if (name2.endsWith("1")) {
                        countryMode = 1;
                        return;
                    }

                    int cityChoice = CityIndex.getIndex("chooseCountry", countryMode == 0 ? 3 : 2);
                    if (CityIndex.getCount("chooseCountry") > 0 || countryMode != 0) {
                        if (cityChoice == CityIndex.getCount("chooseCountry") && countryMode == 0) {
                            countryMode = 1;
                            Input.consume();
                        } else if (cityChoice <= -100) {
                            countryMode = 0;
                        } else if (cityChoice >= 10000) {
                            confirmed = true;
                            countryMode = 0;
                        }
                    }
                }
                if (touch == 2 || confirmed) {
                    if (countryMode == 0) {
                        AlertScreen.setPage(0);
                        AlertScreen.openDetail(cityTable[countryId][CityIndex.getCursor("chooseCountry")], (String) null, 1);
                        gotoScene(30);
                    } else if (countryMode == 1) {
                        byte buttonState = ButtonBar.getState("chooseCountry");
                        if (buttonState == 0) {
                            if (countryId == 0) {
                                showCountryList((short) 1);
                                Widgets.setImages("countrylist_change", 3137, 3137);
                            } else if (countryId == 1) {
                                showCountryList((short) 0);
                                Widgets.setImages("countrylist_change", 3138, 3138);
                            }
                        } else if (buttonState == 1) {
                            subState = 4;
                            AlertScreen.show(Strings.get(1548, "di_说明国家城池", (String[][]) null));
                        } else if (buttonState == 2) {
                            if (hasCityPool) {
                                enterLogin();
                            } else {
                                switchStage(30);
                            }
                        }
                    }
                }
            } else if (subState == 2) {
                int choice = pollCountryConfirm();
                if (choice == 0) {
                    showCountryList((short) 0);
                } else if (choice == 1) {
                    lastSeenTime = cityTable[countryId][CityIndex.getCursor("chooseCountry")];
                    cityIndex = CityIndex.getCursor("chooseCountry");
                    if (hasCityPool) {
                        gotoScene(23);
                    } else {
                        switchStage(30);
                    }
                }
            } else if (subState == 4 && AlertScreen.isDone() == 0) {
                subState = 0;
            }
            return;
        }

        if (stage == 8) {
            if (Input.isPressed(262144)) {
                Painter.clearDialogs();
                ButtonBar.setState(accountMenu, ButtonBar.getCount(accountMenu) - 1);
                Input.consume();
            }

            name2 = ButtonBar.getStateText(accountMenu, 3);
            if (name2.endsWith("2")) {
                byte menuChoice;
                if ((menuChoice = ButtonBar.getState(accountMenu)) == 0) {
                    if (!PlatformInfo.getBrand().equals("YueNan") && !PlatformInfo.getBrand().equals("FanTi") && !PlatformInfo.getBrand().equals("ydjd")) {
                        if (bindToken.equals("")) {
                            requestBindInfo();
                            Painter.showToast(Strings.get(1453, "di_联网绑定信息", (String[][]) null));
                        } else {
                            stage = 59;
                            DialogManager.show(bindToken, (short) -1, "", 0);
                        }
                    } else {
                        Painter.showAlert(Strings.get(68, "di_提示未开放", (String[][]) null));
                    }
                } else if (menuChoice == 1) {
                    openPasswordChange();
                } else if (menuChoice == 2) {
                    if (!PlatformInfo.getBrand().equals("YueNan") && !PlatformInfo.getBrand().equals("FanTi") && !PlatformInfo.getBrand().equals("ydjd")) {
                        if (contentText.equals("")) {
                            RequestQueue.enqueue(6, new StringBuffer().append("system/user/reset-password.action?channelId=").append(ChannelInfo.getChannelId()).toString());
                            Painter.showToast(Strings.get(1454, "di_联网密码信息", (String[][]) null));
                        } else {
                            stage = 60;
                            DialogManager.show(contentText, (short) 5977, (String) null, 0);
                        }
                    } else {
                        Painter.showAlert(Strings.get(68, "di_提示未开放", (String[][]) null));
                    }
                } else if (menuChoice == 3) {
                    if (!PlatformInfo.getModel().startsWith("gamebox") && !PlatformInfo.getModel().startsWith("g139") && !PlatformInfo.getModel().startsWith("king9") && !PlatformInfo.getModel().startsWith("king7")) {
                        stage = getNextStage();
                    } else {
                        openChannelAccount();
                    }
                } else if (menuChoice == 4) {
                    stage = getNextStage();
                }
            }

            return;
        }

        if (stage == 20) {
            if (AlertScreen.isDone() >= 0) {
                stage = getNextStage();
            }

            return;
        }

        if (stage == 21) {
            helpMenuSelection = ButtonBar.getState(cityKey);
            name2 = ButtonBar.getStateText(cityKey, 3);
            if (name2.endsWith("2")) {
                if (helpMenuSelection == 0) {
                    --helpIndex;
                    if (helpIndex < 0) {
                        helpIndex = 0;
                    }
                } else if (helpMenuSelection == 1) {
                    ++helpIndex;
                    if (helpIndex > 4) {
                        helpIndex = 4;
                    }
                } else if (helpMenuSelection == 2) {
                    closeHelp();
                }

                Input.consume();
            }

            return;
        }

        if (stage == 9) {
            if (accountMenuOpen) {
                int status = Painter.pollStatus();
                if (status != 0) {
                    if (status == 1) {
                        accountMenuOpen = false;
                    }

                    return;
                }

                int nextPage;
                if (!bindAccount.equals("") && !bindPassword.equals("")) {
                    if (bindPassword.length() < 6) {
                        nextPage = 5;
                    } else {
                        nextPage = 12;
                    }
                } else {
                    nextPage = 3;
                }

                gotoScene(nextPage);
                accountMenuOpen = false;
            } else {
                name2 = Input.readText("bindingAccount");
                if (!name2.equals("")) {
                    bindAccount = name2;
                }

                name2 = Input.readText("bindingPassWord");
                if (!name2.equals("")) {
                    bindPassword = name2;
                }

                name2 = Input.readText("bindingTelNum");
                if (!name2.equals("")) {
                    bindTelNum = name2;
                }

                bindFocus = ButtonBar.getState(bindingKey);
                name2 = ButtonBar.getStateText(bindingKey, 3);
                if (name2.endsWith("2")) {
                    if (bindFocus == 0) {
                        Input.openInput(0, "bindingAccount", Strings.get(1366, "di_账号", (String[][]) null), bindAccount, 0, 3, 16, 0, false);
                    } else if (bindFocus == 1) {
                        Input.openInput(0, "bindingPassWord", Strings.get(1367, "di_密码", (String[][]) null), bindPassword, 0, 3, 10, 0, true);
                    } else if (bindFocus == 2) {
                        Input.openInput(0, "bindingTelNum", Strings.get(1536, "di_标题手机号码", (String[][]) null), bindTelNum, 0, 3, 11, 0, true);
                    } else if (bindFocus == 3) {
                        Painter.showConfirm(Strings.get(1478, "di_提示确定绑信", (String[][]) null), 0);
                        accountMenuOpen = true;
                    } else if (bindFocus == 4) {
                        openAccountManage();
                    }
                }
            }

            return;
        }

        if (stage == 10) {
            name2 = Input.readText("alterAcc");
            if (!name2.equals("") && !name2.equals(alterAccount)) {
                alterAccount = name2;
            }

            name2 = Input.readText("originPassword");
            if (!name2.equals("") && !name2.equals(alterInput2)) {
                alterInput2 = name2;
            }

            name2 = Input.readText("newPassword");
            if (!name2.equals("") && !name2.equals(alterInput3)) {
                alterInput3 = name2;
            }

            name2 = Input.readText("surePassword");
            if (!name2.equals("") && !name2.equals(alterInput4)) {
                alterInput4 = name2;
            }

            alterFocus = ButtonBar.getState(alterPwKey);
            name2 = ButtonBar.getStateText(alterPwKey, 3);
            if (name2.endsWith("2")) {
                if (alterFocus == 0) {
                    Input.openInput(0, "alterAcc", Strings.get(1537, "di_标题输入账号", (String[][]) null), alterAccount, 0, 3, 16, 0, false);
                } else if (alterFocus == 1) {
                    Input.openInput(0, "originPassword", Strings.get(1538, "di_标题原密码", (String[][]) null), alterInput2, 0, 6, 12, 0, false);
                } else if (alterFocus == 2) {
                    Input.openInput(0, "newPassword", Strings.get(1539, "di_标题新密码", (String[][]) null), alterInput3, 0, 6, 12, 0, false);
                } else if (alterFocus == 3) {
                    Input.openInput(0, "surePassword", Strings.get(1540, "di_标题确认密码", (String[][]) null), alterInput4, 0, 6, 12, 0, false);
                } else if (alterFocus == 4) {
                    if (alterAccount.equals("")) {
                        Painter.showAlert(Strings.get(1537, "di_标题输入账号", (String[][]) null));
                    } else if (alterInput2.equals("")) {
                        Painter.showAlert(Strings.get(1538, "di_标题原密码", (String[][]) null));
                    } else if (alterInput3.equals("")) {
                        Painter.showAlert(Strings.get(1539, "di_标题新密码", (String[][]) null));
                    } else if (alterInput4.equals("")) {
                        Painter.showAlert(Strings.get(1479, "di_提示二次密码", (String[][]) null));
                    } else if (!alterInput4.equals(alterInput3)) {
                        Painter.showAlert(Strings.get(1480, "di_提示密码不符", (String[][]) null));
                    } else if (alterInput4.length() < 6) {
                        Painter.showAlert(Strings.get(1481, "di_提示新密6位", (String[][]) null));
                    } else if (!ScreenUtil.isValidText(alterInput4) || !ScreenUtil.isValidText(alterInput3)) {
                        Painter.showAlert(Strings.get(1621, "di_提示密码12位", (String[][]) null));
                    } else {
                        String userName = alterAccount;
                        String oldPassword = alterInput2;
                        String newPassword = alterInput3;
                        String repeatPassword = alterInput4;
                        RequestQueue.enqueue(2, new StringBuffer().append("system/user/password.action?username=").append(userName).append("&oldPassword=").append(oldPassword).append("&newPassword=").append(newPassword).append("&repeatPassword=").append(repeatPassword).toString());
                        Painter.showToast(Strings.get(1455, "di_联网修改密码", (String[][]) null));
                    }
                } else if (alterFocus == 5) {
                    openAccountManage();
                }
            }

            return;
        }

        if (stage == 11) {
            name2 = Input.readText("accountStr");
            if (!name2.equals("") && !name2.equals(accountEmail)) {
                accountEmail = name2;
            }

            name2 = Input.readText("passwordStr");
            if (!name2.equals("") && !name2.equals(passwordStr)) {
                passwordStr = name2;
            }

            name2 = Input.readText("realnameStr");
            if (!name2.equals("") && !name2.equals(realName)) {
                realName = name2;
            }

            name2 = Input.readText("idnumStr");
            if (!name2.equals("") && !name2.equals(idCard)) {
                idCard = name2;
            }

            alterState = ButtonBar.getState(realnamePwKey);
            name2 = ButtonBar.getStateText(realnamePwKey, 3);
            if (name2.endsWith("2")) {
                if (alterState == 0) {
                    Input.openInput(0, "accountStr", Strings.get(1366, "di_账号", (String[][]) null), accountEmail, 0, 3, 16, 0, false);
                } else if (alterState == 1) {
                    Input.openInput(0, "passwordStr", Strings.get(1367, "di_密码", (String[][]) null), passwordStr, 0, 3, 16, 0, false);
                } else if (alterState == 2) {
                    Input.openInput(0, "realnameStr", Strings.get(2307, "di_真实的姓名", (String[][]) null), realName, 0, 3, 8, 0, false);
                } else if (alterState == 3) {
                    Input.openInput(0, "idnumStr", Strings.get(2308, "di_身份证号", (String[][]) null), idCard, 0, 6, 25, 0, false);
                } else if (alterState == 4) {
                    if (!accountEmail.equals("") && !passwordStr.equals("") && !realName.equals("") && !idCard.equals("")) {
                        if (ScreenUtil.isValidText(accountEmail) && ScreenUtil.isValidText(passwordStr)) {
                            if (realName.equals("")) {
                                Painter.showAlert(Strings.get(2320, "di_姓名不空", (String[][]) null));
                            } else if (idCard.equals("")) {
                                Painter.showAlert(Strings.get(2321, "di_身份证不空", (String[][]) null));
                            } else if (!isPlainText(realName)) {
                                Painter.showAlert(Strings.get(2322, "di_真实姓名为中文", (String[][]) null));
                            } else if (realName.length() >= 2 && realName.length() < 15) {
                                if (!isValidIdCard(idCard)) {
                                    Painter.showAlert(Strings.get(2312, "di_身份证错误", (String[][]) null));
                                } else {
                                    alreadyVerified = true;
                                    stage = 13;
                                    Painter.showConfirm(Strings.get(2324, "re_确认注册信息", new String[][]{{"姓名", realName}, {"身份证", idCard}}), 0);
                                    Painter.setBusy(false);
                                    setSelectedIndex(0);
                                }
                            } else {
                                Painter.showAlert("姓名输入错误");
                            }
                        } else {
                            Painter.showAlert("请检查输入的账号或密码是否正确");
                        }
                    } else {
                        Painter.showAlert(Strings.get(2315, "di_必填不空", (String[][]) null));
                    }
                } else if (alterState == 5) {
                    openAccountManage();
                }
            }

            return;
        }

        if (stage == 62) {
            int status = Painter.pollStatus();
            if (status != 0) {
                if (status == 1) {
                    stage = 4;
                }

                return;
            }

            sendRegisterRequest(defaultAccountValues[0], defaultAccountValues[1], defaultAccountValues[2], realName2, idNum, 0);
            Painter.showToast(new StringBuffer().append(Strings.get(1375, "di_注册中", (String[][]) null)).append("...\n").append(Strings.get(1366, "di_账号", (String[][]) null)).append(":").append(defaultAccountValues[0]).append("\n").append(Strings.get(1367, "di_密码", (String[][]) null)).append(":").append(defaultAccountValues[1]).toString());
            Painter.setTimeout((ChannelInfo.configs.length + 1) * 30000);
            stage = 4;
            return;
        }

        if (stage == 13) {
            int status = Painter.pollStatus();
            if (status != 0) {
                if (status == 1) {
                    alreadyVerified = false;
                    stage = 11;
                }

                return;
            }

            handleLoginResultSafe(accountEmail, passwordStr, "");
            stage = 11;
            Painter.showToast(Strings.get(2316, "di_联网实名认证", (String[][]) null));
            return;
        }

        if (stage == 28) {
            updateLobby();
            return;
        }

        if (stage == 34) {
            if (accountMenuOpen) {
                int status = Painter.pollStatus();
                if (status == 0) {
                    accountMenuOpen = false;
                } else if (status == 1) {
                    accountMenuOpen = false;
                }
            } else {
                name2 = Input.readText("findAccount");
                if (!name2.equals("")) {
                    accountMenuTitle = name2;
                }

                bindFocus = ButtonBar.getState(bindingKey);
                name2 = ButtonBar.getStateText(bindingKey, 3);
                if (name2.endsWith("2")) {
                    if (bindFocus == 0) {
                        Input.openInput(0, "findAccount", Strings.get(1366, "di_账号", (String[][]) null), accountMenuTitle, 0, 3, 10, 0, false);
                    } else if (bindFocus == 1) {
                        if (accountMenuTitle.equals("")) {
                            Painter.showAlert(Strings.get(1476, "di_提示账号不空", (String[][]) null));
                        } else {
                            accountMenuOpen = true;
                            name2 = Strings.get(1477, "re_提示发送绑信", new String[][]{{"账号", accountMenuTitle}});
                            Painter.showConfirm(name2, 0);
                        }
                    } else if (bindFocus == 2) {
                        openAccountManage();
                    }
                }
            }

            return;
        }

        if (stage == 36) {
            if (updateInfoScreen() >= 0) {
                stage = getNextStage();
            }

            return;
        }

        if (stage == 40) {
            updateDownload();
            return;
        }

        if (stage == 38) {
            if (dialogOpen) {
                int status = Painter.pollStatus();
                if (status != 0) {
                    if (status == 1) {
                        dialogOpen = false;
                    }

                    return;
                }

                Navigator.setState(0);
                SplashScreen.setMode(1);
            } else {
                String optionKey = "gameoption";
                name2 = ButtonBar.getStateText("gameoption", 3);
                if (name2.endsWith("2")) {
                    ButtonBar.getState(optionKey);
                    if (name2.indexOf("gp_set") >= 0) {
                        setSelectedIndex(38);
                        openSettings();
                    } else if (name2.indexOf("gp_manage") >= 0) {
                        setSelectedIndex(38);
                        openAccountManage();
                    } else if (name2.indexOf("gp_help") >= 0) {
                        setSelectedIndex(38);
                        stage = 20;
                        AlertScreen.show(mapHelpText);
                    } else if (name2.indexOf("gp_net") >= 0) {
                        if (!ChannelInfo.getChannelId().startsWith("000036") && !ChannelInfo.getChannelId().startsWith("000041")) {
                            if (!PlatformInfo.getBrand().equals("tiantian") && !PlatformInfo.getBrand().startsWith("zhihuiyun") && !PlatformInfo.getModel().equals("GBL") && !PlatformInfo.getModel().equals("samsung")) {
                                Painter.showConfirm(Strings.get(1469, "di_提示前往官网", (String[][]) null), 0);
                                stage = 48;
                                setSelectedIndex(38);
                                return;
                            }

                            Painter.showAlert(Strings.get(68, "di_提示未开放", (String[][]) null));
                        } else {
                            Painter.showAlert(Strings.get(68, "di_提示未开放", (String[][]) null));
                            stage = 48;
                            setSelectedIndex(38);
                        }
                    } else if (name2.indexOf("gp_BBS") >= 0) {
                        if (PlatformInfo.getBrand().startsWith("txdt") && PlatformInfo.getModel().equals("txdtSG")) {
                            ScreenUtil.openUrl("http://bbs.g.qq.com/forum.php?mod=forumdisplay&fid=153&sid=ARCV5kk3gUn30-U9MPo73IzD");
                        } else if (PlatformInfo.getBrand().startsWith("txdt") && PlatformInfo.getModel().equals("txdt01")) {
                            ScreenUtil.openUrl("http://bbs.g.qq.com/forum.php?mod=forumdisplay&fid=91");
                        } else if (PlatformInfo.getBrand().equals("txdt")) {
                            ScreenUtil.openUrl("http://bbs.g.qq.com/");
                        } else {
                            ScreenUtil.openUrl("http://bbs.g.qq.com/forum.php?mod=forumdisplay&fid=91");
                        }
                    } else if (name2.indexOf("gp_about") >= 0) {
                        String licenceText = "\n科技与数字[2013]63号\n文网游备字[2012]M-SLG005号";
                        name2 = Strings.get(1407, "di_gamebox", (String[][]) null);
                        String aboutText;
                        if (!PlatformInfo.getBrand().startsWith("Xrenren") && !PlatformInfo.getBrand().startsWith("g139")) {
                            if (PlatformInfo.getBrand().startsWith("Nine")) {
                                aboutText = new StringBuffer().append(name2).append(licenceText).toString();
                            } else if (PlatformInfo.getBrand().startsWith("gamebox") && PlatformInfo.getModel().startsWith("googleplay")) {
                                aboutText = "客服电话1：4000000000\n客服电话2：+86-000-0000000";
                            } else if (PlatformInfo.getBrand().startsWith("appstore91")) {
                                aboutText = new StringBuffer().append(name2).append(licenceText).toString();
                            } else if (PlatformInfo.getBrand().startsWith("aigame")) {
                                aboutText = new StringBuffer().append(name2).append(licenceText).append("\n免责声明： “本游戏的版权归示例工作室所有，游戏中的文字、图片等内容均为游戏版权所有者的个人态度或立场，中国电信对此不承担任何法律责任。”").toString();
                            } else if (PlatformInfo.getBrand().startsWith("rxbaoruan") || PlatformInfo.getBrand().startsWith("chinashouyou")) {
                                aboutText = new StringBuffer().append(name2).append(licenceText).toString();
                            } else if (PlatformInfo.getBrand().startsWith("XUCZB") || PlatformInfo.getModel().startsWith("appstoreUCZBIOS")) {
                                if (PlatformInfo.getModel().startsWith("UCDWSGIOS") || PlatformInfo.getModel().equals("ucsgzb")) {
                                    aboutText = "真实地图打造的三国世界,诸侯并起,群雄逐鹿-三国争霸\n科技与数字[2012]575号";
                                } else {
                                    aboutText = new StringBuffer().append(name2).append(licenceText).toString();
                                }
                            } else {
                                aboutText = new StringBuffer().append(name2).append(licenceText).toString();
                            }
                        } else {
                            aboutText = new StringBuffer().append(name2).append(licenceText).toString();
                        }

                        if (busy) {
                            aboutText = "客服电话1:4000000000\n客服电话2:000-0000000";
                        }

                        Painter.showAlert(aboutText);
                    } else if (name2.indexOf("gp_quit") >= 0) {
                        dialogOpen = true;
                        Painter.showConfirm(new StringBuffer().append(Strings.get(2166, "di_是退出游戏", (String[][]) null)).append("?").toString(), 0);
                    } else if (name2.indexOf("gp_return") >= 0) {
                        GameStateMachine.stop();
                        Navigator.setState(2);
                    }
                }
            }

            return;
        }

        if (stage == 42) {
            if (updateTreaty() == 0) {
                ButtonBar.setVisible("treaty", true);
                LayoutCache.release("treaty");
                stage = 4;
            }

            return;
        }

        if (stage == 43) {
            if (updateMoreMsg() == 0) {
                ButtonBar.setVisible("moreMsg", true);
                LayoutCache.release("moreMsg");
                stage = 4;
            }

            return;
        }

        if (stage == 44) {
            if (AlertScreen.isDone() == 0) {
                stage = 38;
            }

            return;
        }

        if (stage == 46) {
            updateActivityPage();
            return;
        }

        if (stage == 48) {
            int status = Painter.pollStatus();
            if (status != 0) {
                if (status == 1) {
                    stage = getNextStage();
                }

                return;
            }

            ScreenUtil.openUrl(SplashScreen.getVisitUrl());
            ScreenUtil.exit();
            return;
        }

        if (stage == 50) {
            int action = pollServerList();
            if (action == 0) {
                int serverIndex = indexOf(cityNameTable, cityNameTable[selectedServer]);
                if (countryNameTable[serverIndex] != null) {
                    stage = 52;
                    showServerInfo(countryNameTable[serverIndex]);
                } else {
                    Painter.showToast(Strings.get(53, "di_联网数据请求", (String[][]) null));
                    requestServerInfo(cityNameTable[selectedServer]);
                }
            } else if (action == 1) {
                if (!activityOpen && bonusB > 1) {
                    --bonusB;
                    resetServerList();
                    requestServerPage();
                }
            } else if (action == 2) {
                Input.openPageInput("compage", Strings.get(115, "di_标题输入页码", (String[][]) null), new StringBuffer().append(bonusB).append("").toString(), 0, 1, 5, 1, false);
            } else if (action == 3) {
                if (!activityOpen && bonusB < bonusA) {
                    ++bonusB;
                    resetServerList();
                    requestServerPage();
                }
            } else if (action == 4) {
                stage = 28;
            }

            return;
        }

        if (stage == 52) {
            int action = pollServerInfo();
            if (action != 0 && action == 1) {
                stage = 50;
            }
            return;
        }

        if (stage == 53) {
            int status = Painter.pollStatus();
            if (status != 0) {
                if (status == 1) {
                    Fonts.load(ChannelInfo.getRootPath(), dialogTexts[0], 5120);
                    Fonts.setSize(ClientState.cacheSizes[ClientState.getFlag(9)]);
                    if (ClientState.needsUpdateCheck()) {
                        startNetworkUpdate(0, dialogTexts[1]);
                        stage = 40;
                        return;
                    }

                    stage = 28;
                    resetPanels();
                    downloadFileNames = null;
                    downloadFileData = null;
                }

                return;
            }

            releaseImages();
            stage = 28;
            return;
        }

        if (stage == 54) {
            long chargor = handleCharatorInput();
            if (chargor != 0L) {
                if (chargor > 0L) {
                    requestSelectCharacter(chargor);
                    gotoScene(1);
                }

                return;
            }

            stage = 28;
            return;
        }

        if (stage == 55) {
            int status = Painter.pollStatus();
            if (status != 0) {
                if (status == 1) {
                    if (lastSelected == 38) {
                        stage = 56;
                        return;
                    }
                    stage = getNextStage();
                }

                return;
            }

            if (ChannelInfo.getChannelId().startsWith("000037")) {
                ScreenUtil.openUrl("http://g.uc.cn");
            } else if (ChannelInfo.getChannelId().startsWith("000038")) {
                ScreenUtil.openUrl("http://9Game.CN/Url.Aspx?Id=1026");
            } else {
                ScreenUtil.openUrl("http://9Game.CN/Url.Aspx?Id=1026&Type=Go");
            }
            ScreenUtil.exit();
            return;
        }

        if (stage == 56) {
            return;
        }

        if (stage == 58) {
            if (pollConfirmPage() == 0) {
                stage = 28;
            }
            return;
        }

        if (stage == 59) {
            if (DialogManager.pollDialog() == 0) {
                stage = returnStage;
                returnStage = 8;
            }
            return;
        }

        if (stage == 60) {
            if (DialogManager.pollDialog() == 0) {
                stage = 8;
            }

            return;
        }

        if (stage == 61) {
            if (handleActivationInput() >= 0) {
                activateRects = null;
                activateBounds = null;
                CacheCleaner.clearCache("activityAcc");
                stage = 28;
            }
        }
    }
}
