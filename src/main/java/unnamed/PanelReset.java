package unnamed;

/** Another player's city (GSM state 10): its directory entry, the fiefs lying in it and its garrison, which CityBuildMenu's garrison panel shows and acts on. */
public class PanelReset {
    /** The city shown. */
    public static long cityId = -1L;
    /** Fiefs lying in the city, with their names and lords (detail reply). */
    public static long[] fiefIds = new long[0];
    public static String[] fiefNames = new String[0];
    public static String[] fiefLords = new String[0];
    /** Page of the screen: 0 the city, 1 its garrison, 2 a garrison action CityBuildMenu runs. */
    public static int currentState;
    /** Page to return to once a garrison action ends; -1 while none runs. CityBuildMenu sets it when it opens one. */
    public static int returnState = -1;
    /** 1 while the garrison panel has the keys. */
    public static int focusState;
    /** 1 while a requested city page is to open as soon as its data arrives. */
    private static int stage;
    private static long requestedId = -1L;
    /** The state the city page returns to: the city screen (12) unless another screen opened it. */
    private static int openerState = 12;

    private static final int PAGE_CITY = 0, PAGE_GARRISON = 1, PAGE_ACTION = 2;
    private static final String FIEFS = "cityFiefs";
    private static final String BUTTONS = "cityCmd";
    private static final String GARRISON = "cityGarrison";
    private static final String BACK = "cityBack";
    private static short[] frame;
    private static short[] listRect;
    private static int focus;

    /** Back to the first page, nothing pending; the city's data stays for a page opened again. */
    public static void reset() {
        currentState = PAGE_CITY;
        returnState = -1;
        focusState = 0;
        stage = 0;
    }

    /**
     * Asks for a city's page (5130: byte by, long id, UTF name): by 0 the city with the id, by 1
     * the city with the name. The reply goes to onCityDetail.
     */
    public static void request(int by, long id, String name) {
        requestedId = id;
        // a refresh of the open page (state 10) keeps the page's opener
        if (GameStateMachine.getState() != 10) {
            openerState = GameStateMachine.getState();
        }
        if (by == 0) {
            FiefNotifier.setLoadState(id, FiefNotifier.REQUESTED);
        }
        String key = "cityDetail";
        BinaryStore.createWriter(key);
        BinaryStore.writeByte2(key, (byte) by);
        BinaryStore.writeLong2(key, id);
        BinaryStore.writeUtf(key, name == null ? "" : name);
        byte[] body = BinaryStore.toByteArray(key);
        BinaryStore.closeWriter(key);
        NetSender.send((short) 5130, body);
    }

    /** 1: open the city page when the requested data arrives; 0: don't. */
    public static void setStage(int value) {
        stage = value;
    }

    public static void setFlag(int value) {
        setStage(value);
    }

    /** Shows a city: at once when its data is loaded, otherwise after a request (as CityBuildMenu's city row does). */
    static void visit(long id) {
        int state = FiefNotifier.getLoadState(id);
        if (state == FiefNotifier.LOADED && id == cityId) {
            openerState = GameStateMachine.getState();
            GameStateMachine.setState(10);
            reset();
            open(id);
        } else if (state != FiefNotifier.REQUESTED) {
            request(0, id, null);
            setStage(1);
            Painter.showWaiting(I18n.translate(188, "di_\u8054\u7f51\u57ce\u6c60\u6570\u636e", null));
        }
    }

    /** Opens the page of a city whose data is loaded (the caller has switched to state 10). */
    public static void open(long id) {
        cityId = id;
        Session.currentId = id;
        currentState = PAGE_CITY;
        returnState = -1;
        focusState = 0;
        focus = 0;
        short[] size = DialogManager.getPanelSize();
        frame = new short[]{(short) ((ScreenUtil.getWidth() - size[0]) / 2), (short) ((ScreenUtil.getHeight() - size[1]) / 2),
                size[0], size[1]};
        int infoHeight = 4 * (ConfigLoader.getFontHeight() + 2) + 10;
        listRect = new short[]{(short) (frame[0] + 10), (short) (frame[1] + 35 + infoHeight), (short) (frame[2] - 20),
                (short) (frame[3] - 70 - infoHeight)};
        CityIndex.create(FIEFS, listRect);
        for (int i = 0; i < fiefIds.length; i++) {
            CityIndex.addItem(FIEFS, 2 * (ConfigLoader.getFontHeight() + 2) + 4);
        }
        int buttonWidth = 50 + 2 * (5 * ScreenUtil.getWidth() / 240);
        int y = frame[1] + frame[3] - 35 + 3;
        Button.define(GARRISON, 8, -1, -1, I18n.translate(195, "di_\u9a7b\u9632", null), buttonWidth);
        Button.define(BACK, 8, 2547, 2547, "", buttonWidth);
        ChatModule.create(BUTTONS, true);
        ChatModule.addButton(BUTTONS, GARRISON, frame[0] + 10, y);
        ChatModule.addButton(BUTTONS, BACK, frame[0] + frame[2] - 10 - buttonWidth, y);
        CityBuildMenu.initLayout(1);
    }

    /**
     * Reply 0x840A: byte code, long city id, UTF message; code 0 then the city (FiefNotifier.readCity),
     * byte n fiefs (long id, UTF name, UTF lord) and the garrison as the 4652 reply carries it
     * (CityBuildMenu.handleGarrisonList). A city asked for with setStage(1) opens at once.
     */
    public static void onCityDetail(String key) {
        byte code = BinaryStore.readByte2(key);
        long id = BinaryStore.readLong2(key);
        String message = BinaryStore.readUtf(key);
        boolean opening = stage == 1;
        stage = 0;
        if (code != 0) {
            FiefNotifier.setLoadState(id, FiefNotifier.NOT_LOADED);
            if (opening) {
                Painter.setDialogShown(false);
            }
            Painter.showMessage(message);
            return;
        }
        id = FiefNotifier.idAt(FiefNotifier.readCity(key));
        // One city's fiefs and garrison are kept: the city shown before must be asked for again.
        if (cityId != id && cityId >= 0) {
            FiefNotifier.setLoadState(cityId, FiefNotifier.NOT_LOADED);
        }
        cityId = id;
        int n = BinaryStore.readByte2(key);
        if (n < 0) {
            n = 0;
        }
        fiefIds = new long[n];
        fiefNames = new String[n];
        fiefLords = new String[n];
        for (int i = 0; i < n; i++) {
            fiefIds[i] = BinaryStore.readLong2(key);
            fiefNames[i] = BinaryStore.readUtf(key);
            fiefLords[i] = BinaryStore.readUtf(key);
        }
        // the garrison list is laid out in the panel's bounds: lay the panel out first
        CityBuildMenu.initLayout(1);
        CityBuildMenu.handleGarrisonList(key);
        FiefNotifier.setLoadState(id, FiefNotifier.LOADED);
        if (opening) {
            Painter.setDialogShown(false);
            GameStateMachine.setState(10);
            reset();
            open(id);
        } else if (GameStateMachine.getState() == 10 && id == cityId) {
            open(id);
        }
    }

    /** Expels a fief from the city with an order item (4896: long role id, UTF name, long fief id). */
    public static void requestExpel(long roleId, String name, long fiefId) {
        String key = "fiefExpel";
        BinaryStore.createWriter(key);
        BinaryStore.writeLong2(key, roleId);
        BinaryStore.writeUtf(key, name == null ? "" : name);
        BinaryStore.writeLong2(key, fiefId);
        byte[] body = BinaryStore.toByteArray(key);
        BinaryStore.closeWriter(key);
        NetSender.send((short) 4896, body);
    }

    /** One frame of state 10. */
    public static void update() {
        if (frame == null) {
            open(cityId);
        }
        if (currentState == PAGE_ACTION) {
            if (CityBuildMenu.updateMenuState() == 0) {
                currentState = returnState >= 0 ? returnState : PAGE_GARRISON;
                returnState = -1;
            }
            return;
        }
        if (Painter.isDialogShown()) {
            if (Painter.getDialogResult() >= 0) {
                Painter.setDialogShown(false);
            }
            return;
        }
        if (currentState == PAGE_GARRISON) {
            focusState = 1;
            CityBuildMenu.handleGarrisonInput();
            if (returnState >= 0) {
                currentState = PAGE_ACTION;
            } else if (Input.isKeyPressed(262144)) {
                Input.consume();
                focusState = 0;
                currentState = PAGE_CITY;
            }
            return;
        }
        focusState = 0;
        String pressed = "";
        if (focus == 0 && fiefIds.length > 0) {
            int row = CityIndex.update(FIEFS, 3);
            if (row == fiefIds.length) {
                focus = 1;
            }
        } else {
            String result = ChatModule.update(BUTTONS, 3);
            if (result.endsWith("2")) {
                pressed = result.substring(0, result.length() - 1);
            }
            if (Input.isKeyPressed(1) && fiefIds.length > 0) {
                Input.consume();
                focus = 0;
            }
        }
        if (Input.isKeyPressed(262144)) {
            Input.consume();
            pressed = BACK;
        }
        if (pressed.equals(GARRISON)) {
            currentState = PAGE_GARRISON;
            returnState = -1;
            CityBuildMenu.initLayout(1);
        } else if (pressed.equals(BACK)) {
            CityIndex.remove(FIEFS);
            ChatModule.clear(BUTTONS);
            frame = null;
            GameStateMachine.setState(openerState);
            // a page opened at once from the city screen (its data loaded) sets no opener
            openerState = 12;
        }
    }

    public static void draw() {
        if (frame == null) {
            return;
        }
        String name = FiefNotifier.getCityName(cityId);
        DialogManager.setTitleText(name);
        if (currentState == PAGE_ACTION) {
            CityBuildMenu.renderMenu();
            return;
        }
        if (currentState == PAGE_GARRISON) {
            CityBuildMenu.drawGarrison();
            return;
        }
        int x = frame[0] + 15;
        int y = frame[1] + 40;
        int line = ConfigLoader.getFontHeight() + 2;
        Painter.drawString(name + "(" + FiefNotifier.regionPrefix(FiefNotifier.regionCode(cityId)) + FiefNotifier.getCityX(cityId)
                + "," + FiefNotifier.getCityY(cityId) + ")", x, y, 0, 16383799);
        Painter.drawString(I18n.translate(190, "di_\u89c4\u6a21", null) + FiefNotifier.typeName(FiefNotifier.typeOf(cityId)), x, y += line, 0, 6280918);
        Painter.drawString(I18n.translate(1969, "di_\u6807\u9898\u541b\u4e3b", null) + ":" + FiefNotifier.getOwnerName(cityId), x, y += line, 0, 13421772);
        Painter.drawString(I18n.translate(193, "di_\u5929\u8d4b", null) + FiefNotifier.talentName(FiefNotifier.talentOf(cityId)), x, y += line, 0, 15204202);
        Painter.drawFrame(5, listRect[0], listRect[1], listRect[2], listRect[3]);
        if (fiefIds.length == 0) {
            Painter.drawString(I18n.translate(5, "di_\u5217\u8868\u4e3a\u7a7a", null), listRect[0] + 5, listRect[1] + 5, 0, 13421772);
        } else {
            int[] clip = ConfigLoader.getClip();
            ConfigLoader.setClip(listRect[0], listRect[1], listRect[2], listRect[3]);
            short scroll = CityIndex.getBounds(FIEFS)[4];
            int rowHeight = 2 * line + 4;
            for (int i = 0; i < fiefIds.length; i++) {
                int rowY = listRect[1] + CityIndex.getItemY(FIEFS, i) - scroll;
                boolean selected = focus == 0 && CityIndex.getSelected(FIEFS) == i;
                Painter.drawFrame(selected ? 3 : 5, listRect[0] + 2, rowY, listRect[2] - 12, rowHeight);
                Painter.drawString(I18n.translate(1984, "di_\u6807\u9898\u5c01\u5730", null) + fiefNames[i], listRect[0] + 6, rowY + 2, 0, 8321219);
                Painter.drawString(I18n.translate(1242, "di_\u5c06\u9886\u541b\u4e3b", null) + fiefLords[i], listRect[0] + 6, rowY + 2 + line, 0, 13421772);
            }
            ConfigLoader.setClip(clip[0], clip[1], clip[2], clip[3]);
            CityIndex.drawScrollBar(FIEFS, listRect[0] + listRect[2] - 6, listRect[1], listRect[3]);
        }
        ChatModule.draw(BUTTONS, focus == 1 || fiefIds.length == 0, true);
    }
}
