package unnamed;

import java.util.Vector;

/**
 * The guide. Over any screen it shows the pending guides one after another (a guide script entry
 * fired by a trigger, or a goal the server reports reached) in the OverlayPanel, entering over
 * nine steps. As screen 66 it is the growth guide: stages 1 to max (current selected), each with
 * its goals from the server; a reached goal's reward is claimed with the fire key, other goals
 * show their detail.
 */
public class GuideScreen {

    /** Pending guides: each is {String title, String[] pages}. */
    private static Vector pending = new Vector();
    private static boolean showing;
    /** Frames left of the entrance of the shown guide; EffectManager counts them down. */
    private static int step;
    /** GameStateMachine's return state when the guide started, given back when it ends. */
    private static int returnState;

    /** Growth guide stage on screen (1-based) and number of stages. */
    private static int current = 1;
    private static int max = 1;
    /** Goals per stage (index stage - 1); null until the server has sent the stage. */
    private static short[][] goalIds = new short[0][];
    private static String[][] goalNames = new String[0][];
    /** 0 under way, 1 reached (reward to claim), 2 claimed. */
    private static byte[][] goalStates = new byte[0][];
    private static int selected;
    /** The stage list is to be asked for on the next update. */
    private static boolean needsRequest = true;
    /** The guide info is to be asked for on the next update (set when the screen is entered anew). */
    private static boolean needsInfo = true;

    private static final String[] STATE_TEXTS = {"\u672a\u5b8c\u6210", "\u53ef\u9886\u53d6", "\u5df2\u9886\u53d6"};

    // ===== the guide over other screens =====

    /** Adds a guide to show over the screen. */
    public static void queue(String title, String[] pages) {
        pending.addElement(new Object[]{title, pages});
    }

    public static boolean hasPending() {
        return !pending.isEmpty();
    }

    /** True while a guide is shown; once its panel is closed the guide ends here. */
    public static boolean isShowing() {
        if (showing && !OverlayPanel.isActive()) {
            showing = false;
            GameStateMachine.setPreviousState(returnState);
        }
        return showing;
    }

    public static void setReturnState(int state) {
        returnState = state;
    }

    /** Shows the first pending guide. */
    public static void start() {
        if (pending.isEmpty()) {
            return;
        }
        Object[] guide = (Object[]) pending.elementAt(0);
        pending.removeElementAt(0);
        OverlayPanel.open((String) guide[0], (String[]) guide[1]);
        showing = OverlayPanel.isActive();
    }

    /** Sets the frames of the entrance. */
    public static void setStep(int frames) {
        step = frames;
    }

    /** One frame of the entrance (EffectManager). */
    static void tick() {
        if (showing && step > 0) {
            step--;
        }
    }

    /** Dims the screen below the guide and slides the guide's banner in while the entrance runs. */
    public static void drawOverlay() {
        int width = ScreenUtil.getScreenWidth();
        int height = ScreenUtil.getScreenHeight();
        DialogManager.drawOverlay();
        int bannerHeight = Painter.getButtonHeight(9);
        int bannerY = height / 2 - bannerHeight - 4 + step * 8;
        Painter.drawBar(10, bannerY, 9, width - 20, I18n.translate(2464, "di_\u6307\u5f15", null), false);
    }

    /** Drops the guides still waiting and the growth guide's stages (a new game session). */
    public static void reset() {
        pending.removeAllElements();
        showing = false;
        OverlayPanel.close();
        goalIds = new short[0][];
        goalNames = new String[0][];
        goalStates = new byte[0][];
        needsInfo = true;
        needsRequest = true;
    }

    // ===== the growth guide (screen 66) =====

    /** The stage to show, 1-based; it is asked for again. */
    public static void setCurrent(int stage) {
        current = stage;
        selected = 0;
        needsRequest = true;
        needsInfo = true;
    }

    public static void setMax(int stages) {
        max = stages;
        ensureStages();
    }

    private static void ensureStages() {
        if (goalIds.length < max) {
            short[][] ids = new short[max][];
            String[][] names = new String[max][];
            byte[][] states = new byte[max][];
            for (int i = 0; i < goalIds.length; i++) {
                ids[i] = goalIds[i];
                names[i] = goalNames[i];
                states[i] = goalStates[i];
            }
            goalIds = ids;
            goalNames = names;
            goalStates = states;
        }
    }

    /** Returns 0 when the screen is left, -1 otherwise. */
    public static int update() {
        if (Painter.isDialogShown()) {
            if (Painter.getDialogResult() >= 0) {
                Painter.hide();
            }
            return -1;
        }
        if (needsInfo) {
            needsInfo = false;
            NetSender.send((short) 4486, new byte[0]);
        }
        if (needsRequest) {
            needsRequest = false;
            requestStage(current);
        }
        if (Input.isKeyPressed(262144)) {
            Input.clear();
            return 0;
        }
        int count = goalIds.length >= current && goalIds[current - 1] != null ? goalIds[current - 1].length : 0;
        if (Input.isKeyPressed(4) && current > 1) {
            Input.clear();
            showStage(current - 1);
        } else if (Input.isKeyPressed(8) && current < max) {
            Input.clear();
            showStage(current + 1);
        } else if (Input.isKeyPressed(1) && selected > 0) {
            Input.clear();
            selected--;
        } else if (Input.isKeyPressed(2) && selected < count - 1) {
            Input.clear();
            selected++;
        } else if (count > 0) {
            int tapped = -1;
            for (int i = 0; i < count; i++) {
                if (Input.isTouchIn(1, listX(), rowY(i), listWidth(), rowHeight())) {
                    tapped = i;
                }
            }
            if (tapped >= 0 || Input.isKeyPressed(65536)) {
                Input.clear();
                if (tapped >= 0) {
                    selected = tapped;
                }
                short id = goalIds[current - 1][selected];
                if (goalStates[current - 1][selected] == 1) {
                    claim(current, id);
                } else {
                    requestDetail(id);
                }
            }
        }
        return -1;
    }

    private static void showStage(int stage) {
        ensureStages();
        current = stage;
        selected = 0;
        if (goalIds[current - 1] == null) {
            requestStage(current);
        }
    }

    public static void draw() {
        DialogManager.setTitleText(I18n.translate(60, "di_\u6807\u9898\u6210\u957f\u5f15\u5bfc", null));
        String header = current + "/" + max;
        ConfigLoader.setColor(0xffffff);
        ConfigLoader.drawString(header, listX(), Painter.bodyY + 5, 0);
        if (current > 1) {
            ConfigLoader.drawString("<", listX() + listWidth() - 2 * ConfigLoader.stringWidth("<") - 10, Painter.bodyY + 5, 0);
        }
        if (current < max) {
            ConfigLoader.drawString(">", listX() + listWidth() - ConfigLoader.stringWidth(">"), Painter.bodyY + 5, 0);
        }
        if (goalIds.length < current || goalIds[current - 1] == null) {
            Painter.drawLoading();
            return;
        }
        int fontHeight = ConfigLoader.getFontHeight();
        for (int i = 0; i < goalIds[current - 1].length; i++) {
            int y = rowY(i);
            if (y + rowHeight() > Painter.panelY + Painter.panelHeight) {
                break;
            }
            Painter.drawFrame(i == selected ? 3 : 5, listX(), y, listWidth(), rowHeight());
            int textY = y + (rowHeight() - fontHeight) / 2;
            Painter.drawClippedText(goalNames[current - 1][i], listX() + 5, textY, listWidth() / 2, 8321219);
            String state = STATE_TEXTS[goalStates[current - 1][i]];
            Painter.drawText(state, listX() + listWidth() - 5 - ConfigLoader.stringWidth(state), textY, 0,
                    goalStates[current - 1][i] == 1 ? 16711680 : 13421772);
        }
    }

    private static int listX() {
        return Painter.panelX + 10;
    }

    private static int listWidth() {
        return Painter.panelWidth - 20;
    }

    private static int rowHeight() {
        return 2 * ConfigLoader.getFontHeight();
    }

    private static int rowY(int row) {
        return Painter.bodyY + 10 + ConfigLoader.getFontHeight() + row * (rowHeight() + 4);
    }

    // ===== requests and replies =====

    /** 4480: byte stage. */
    private static void requestStage(int stage) {
        String key = "guideStage";
        BinaryStore.createWriter(key);
        BinaryStore.writeByte2(key, (byte) stage);
        byte[] data = BinaryStore.toByteArray(key);
        BinaryStore.closeWriter(key);
        NetSender.send((short) 4480, data);
    }

    /** 4482: byte stage, short goal id. */
    private static void claim(int stage, short id) {
        String key = "guideClaim";
        BinaryStore.createWriter(key);
        BinaryStore.writeByte2(key, (byte) stage);
        BinaryStore.writeShort2(key, id);
        byte[] data = BinaryStore.toByteArray(key);
        BinaryStore.closeWriter(key);
        NetSender.send((short) 4482, data);
        Painter.showWaiting(I18n.translate(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null));
    }

    /** 4484: short goal id. */
    private static void requestDetail(short id) {
        String key = "guideDetail";
        BinaryStore.createWriter(key);
        BinaryStore.writeShort2(key, id);
        byte[] data = BinaryStore.toByteArray(key);
        BinaryStore.closeWriter(key);
        NetSender.send((short) 4484, data);
    }

    /** Reply to 4480: byte stage, byte n, n x (short id, UTF name, byte state). */
    public static void onStage(String key) {
        int stage = BinaryStore.readByte2(key);
        int count = BinaryStore.readByte2(key);
        short[] ids = new short[count];
        String[] names = new String[count];
        byte[] states = new byte[count];
        for (int i = 0; i < count; i++) {
            ids[i] = BinaryStore.readShort2(key);
            names[i] = BinaryStore.readUtf(key);
            states[i] = BinaryStore.readByte2(key);
        }
        if (stage >= 1 && stage <= max) {
            ensureStages();
            goalIds[stage - 1] = ids;
            goalNames[stage - 1] = names;
            goalStates[stage - 1] = states;
        }
    }

    /** Reply to 4482: byte result (0 claimed), UTF message, short goal id. */
    public static void onClaim(String key) {
        byte result = BinaryStore.readByte2(key);
        String message = BinaryStore.readUtf(key);
        short id = BinaryStore.readShort2(key);
        if (result == 0) {
            setGoalState(id, (byte) 2);
        }
        Painter.showMessage(message);
    }

    /** Reply to 4484: short goal id, UTF text; the text is shown in the panel. */
    public static void onDetail(String key) {
        short id = BinaryStore.readShort2(key);
        String text = BinaryStore.readUtf(key);
        String title = "";
        for (int stage = 0; stage < goalIds.length; stage++) {
            for (int i = 0; goalIds[stage] != null && i < goalIds[stage].length; i++) {
                if (goalIds[stage][i] == id) {
                    title = goalNames[stage][i];
                }
            }
        }
        OverlayPanel.open(title, new String[]{text});
    }

    /** Reply to 4486: byte current stage, byte stage count. */
    public static void onInfo(String key) {
        int stage = BinaryStore.readByte2(key);
        setMax(BinaryStore.readByte2(key));
        if (stage >= 1 && stage <= max && stage != current) {
            current = stage;
            selected = 0;
            needsRequest = true;
        }
    }

    /** Server push: byte stage, short goal id, UTF name; the goal is reached and a guide says so. */
    public static void onGoalReached(String key) {
        BinaryStore.readByte2(key);
        short id = BinaryStore.readShort2(key);
        String name = BinaryStore.readUtf(key);
        setGoalState(id, (byte) 1);
        queue(I18n.translate(60, "di_\u6807\u9898\u6210\u957f\u5f15\u5bfc", null), new String[]{name + " " + STATE_TEXTS[1]});
    }

    /** Server push: short goal id, byte state. */
    public static void onGoalState(String key) {
        short id = BinaryStore.readShort2(key);
        setGoalState(id, BinaryStore.readByte2(key));
    }

    /** Server push: byte trigger; the guide script's guide for it fires. */
    public static void onTrigger(String key) {
        AdPanel.checkTrigger(BinaryStore.readByte2(key));
    }

    private static void setGoalState(short id, byte state) {
        for (int stage = 0; stage < goalIds.length; stage++) {
            for (int i = 0; goalIds[stage] != null && i < goalIds[stage].length; i++) {
                if (goalIds[stage][i] == id && state >= 0 && state <= 2) {
                    goalStates[stage][i] = state;
                }
            }
        }
    }
}
