package unnamed;

import java.util.Vector;

// System notices: the server's timed notices (GameConfig's bonus and daily texts) queued by type when due, and the notice screen of state -3 that shows them over the map screens.
public class NoticeScreen {
    /** -100 until the map screen first starts it; 1 while the map's chat line shows, 0 while a notice covers the map. */
    public static int state = -100;

    /** Queued notices: type (0 bonus, 1 daily) and text. */
    private static Vector types = new Vector();
    private static Vector texts = new Vector();
    /** The time and text of the last notice taken of each type, so each is queued once. */
    private static long[] takenTimes = new long[2];
    private static String[] takenTexts = new String[]{"", ""};
    private static short[] returnRect;

    public static void init() {
        state = 1;
    }

    /** Every frame after login: queues the timed notices that have come due and shows them over a map screen. */
    public static void tick() {
        int s = GameStateMachine.getState();
        if (s <= 4 || s == 71) {
            return;
        }
        long now = GameStateMachine.getCurrentTime();
        take(0, GameConfig.getBonusTime(), GameConfig.getBonusText(), now);
        take(1, GameConfig.getDailyTime(), GameConfig.getDailyText(), now);
        if (texts.size() > 0 && (s == 6 || s == 9 || s == 13) && !Painter.isDialogShown()) {
            GameStateMachine.setPreviousState(s);
            GameStateMachine.setState(-3);
            state = 0;
            layout();
        }
    }

    private static void take(int type, long time, String text, long now) {
        if (text == null || text.equals("") || time <= 0L || now < time) {
            return;
        }
        if (time == takenTimes[type] && text.equals(takenTexts[type])) {
            return;
        }
        takenTimes[type] = time;
        takenTexts[type] = text;
        types.addElement(new Integer(type));
        texts.addElement(text);
    }

    /** Drops every queued notice (a new login). */
    public static void clear() {
        types.removeAllElements();
        texts.removeAllElements();
    }

    /** Drops the queued notices of a type. */
    public static void clear(byte type) {
        for (int i = types.size() - 1; i >= 0; i--) {
            if (((Integer) types.elementAt(i)).intValue() == type) {
                types.removeElementAt(i);
                texts.removeElementAt(i);
            }
        }
    }

    private static void layout() {
        short[] size = DialogManager.getPanelSize();
        int x = (DialogManager.width - size[0]) / 2;
        int y = (DialogManager.height - size[1]) / 2;
        int bh = Painter.getButtonHeight(8);
        int bw = DialogManager.buttonWidth > 0 ? DialogManager.buttonWidth : 60;
        returnRect = new short[]{(short) (x + size[0] - 15 - bw), (short) (y + size[1] - 38 + (DialogManager.buttonHeight + 9 - bh) / 2),
                (short) bw, (short) bh};
    }

    /** One frame of the notice screen; 0 once it is read (the notices are then dropped). */
    public static int update() {
        if (returnRect == null) {
            layout();
        }
        if (Input.isKeyPressed(65536 | 131072 | 262144) || DialogManager.pollTopButton() == 1
                || Input.isTapped(1, returnRect[0], returnRect[1], returnRect[2], returnRect[3])) {
            Input.consume();
            clear();
            state = 1;
            return 0;
        }
        return -1;
    }

    public static void draw() {
        if (returnRect == null) {
            layout();
        }
        DialogManager.setTitleText("");
        short[] size = DialogManager.getPanelSize();
        int x = (DialogManager.width - size[0]) / 2 + 15;
        int y = (DialogManager.height - size[1]) / 2 + 40;
        int w = size[0] - 30;
        int bottom = returnRect[1] - 5;
        for (int i = 0; i < texts.size() && y < bottom; i++) {
            String text = (String) texts.elementAt(i);
            int h = Painter.wrappedHeight(text, w - 10) + 10;
            Painter.drawFrame(5, x, y, w, h < bottom - y ? h : bottom - y);
            Painter.drawWrappedText(text, x + 5, y + 5, x + 5, y + 5, w - 10, bottom - y - 10, DialogManager.colors[2], 0);
            y += h + 5;
        }
        Painter.drawButton(returnRect[0], returnRect[1], 8, returnRect[2], 2547, true);
        DialogManager.drawFrameDecor();
    }
}
