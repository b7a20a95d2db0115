package unnamed;

/**
 * Settings panel of the VIP automations that run a number of times on chosen targets: auto sweep
 * of Yellow Turban troops (item 8) and lossless stage runs (item 10). It shows the targets the
 * server holds, the run count (1 to the VIP limit) and the currency, switches the item on or off
 * and opens its record; the settings can be changed only while the item is off.
 */
public final class SweepPanel {

    private static final String GROUP = "vipsweep";
    private static final String[] NAMES = {"vipsweep_open", "vipsweep_record", "vipsweep_count", "vipsweep_usecoin", "vipsweep_usegold"};

    /** The VIP item this panel sets up: 8 for kind 15, 10 for kind 16. */
    private static short itemId;
    private static long[] targets;
    private static int limit;
    private static int count;
    /** 0 pays with copper coins, 1 with gold, as the item switch sends it. */
    private static byte payMode;
    private static short[] countBounds;
    private static short[] payBounds;

    /**
     * Fills the panel from the item's detail reply: the target keys (may be null), the panel kind
     * (15 sweep, 16 lossless runs), the highest run count, the current run count, a value the
     * panel does not show, and the pay mode.
     */
    public static void init(long[] keys, int kind, int maxCount, int runCount, long value, byte flag) {
        itemId = (short) (kind == 15 ? 8 : 10);
        targets = keys;
        limit = maxCount;
        count = runCount;
        payMode = flag;
        int rowHeight = Painter.getButtonHeight(8);
        int buttonWidth = 60 + 20;
        int fontHeight = ConfigLoader.getFontHeight();
        int barHeight = Painter.getButtonHeight(9);
        int top = Painter.y + barHeight + 10 + 2 * fontHeight;
        countBounds = new short[]{(short) (Painter.x + 10 + ConfigLoader.stringWidth("\u6bcf\u65e5\u6b21\u6570\uff1a")), (short) top,
            (short) ConfigLoader.stringWidth("\u4e09\u4e2a\u5b57"), (short) fontHeight};
        payBounds = new short[]{(short) (Painter.x + 10), (short) (top + fontHeight + 10),
            (short) (Fonts.getWidth(1656, 0) + 5 + ConfigLoader.stringWidth(I18n.translate(2402, "di_\u4f7f\u7528\u94dc\u94b1", null))),
            (short) Fonts.getHeight(1656, 0)};
        ChatModule.create(GROUP, true);
        Button.setSize(NAMES[0], buttonWidth, rowHeight);
        ChatModule.addButton(GROUP, NAMES[0], Painter.x + 5, Painter.y + Painter.height - 4 - rowHeight);
        Button.setSize(NAMES[1], buttonWidth, rowHeight);
        ChatModule.addButton(GROUP, NAMES[1], Painter.x + Painter.width - 5 - buttonWidth, Painter.y + Painter.height - 4 - rowHeight);
        Button.setSize(NAMES[2], countBounds[2], countBounds[3]);
        ChatModule.addButton(GROUP, NAMES[2], countBounds[0], countBounds[1]);
        Button.setSize(NAMES[3], payBounds[2], payBounds[3]);
        ChatModule.addButton(GROUP, NAMES[3], payBounds[0], payBounds[1]);
        Button.setSize(NAMES[4], payBounds[2], payBounds[3]);
        ChatModule.addButton(GROUP, NAMES[4], payBounds[0], payBounds[1] + 5 + payBounds[3]);
        Input.clearText("vipsweep_counttext");
    }

    /** Returns 0 when the panel is left with the back key, -1 otherwise. */
    public static int update() {
        if (Input.isPressed(262144)) {
            Input.clear();
            return 0;
        }
        // Key up on the first command moves focus onto the close button; key down leaves it.
        if (VipMenu.selecting) {
            if (Input.isPressed(2)) {
                ChatModule.setFocus(GROUP, 0);
                VipMenu.selecting = false;
                Input.clear();
            }
            return -1;
        }
        if (ChatModule.getFocus(GROUP) == 0 && Input.isPressed(1)) {
            VipMenu.selecting = true;
            Input.clear();
            return -1;
        }
        String command = ChatModule.handleInput(GROUP, 3);
        int index = VipMenu.selectedIndex;
        if (command.endsWith("2")) {
            String name = command.substring(0, command.length() - 1);
            if (name.equals(NAMES[0])) {
                VipMenu.sendItemSwitch(itemId, VipMenu.itemStates[index] == 1 ? 0 : 1);
            } else if (name.equals(NAMES[1])) {
                VipMenu.requestItemRecord(itemId);
                Painter.showWaiting(I18n.translate(55, "di_\u8054\u7f51\u83b7\u53d6\u4fe1\u606f", null));
            } else if (VipMenu.itemStates[index] == 1) {
                Painter.showMessage(I18n.translate(2415, "di_\u8bf7\u5148\u4e2d\u6b62\u518d\u4fee\u6539", null));
            } else if (name.equals(NAMES[2])) {
                Input.openTextInput("vipsweep_counttext", I18n.translate(2450, "di_\u81ea\u52a8\u626b\u8361\u6307\u5b9a\u9ec4\u5dfe\u90e8\u961f", null), count + "", 0, 1, 3, 1, false);
                Input.clear();
            } else if (name.equals(NAMES[3])) {
                payMode = 0;
            } else if (name.equals(NAMES[4])) {
                payMode = 1;
            }
        }
        String text = Input.getText("vipsweep_counttext");
        if (!text.equals("") && ScreenUtil.isNumber(text)) {
            // The run count is kept between 1 and the VIP limit.
            int value = ScreenUtil.parseInt(text);
            count = value < 1 ? 1 : (value > limit ? limit : value);
            Input.clearText("vipsweep_counttext");
        }
        return -1;
    }

    public static void draw() {
        int barHeight = Painter.getButtonHeight(9);
        String title = itemId == 8 ? I18n.translate(2450, "di_\u81ea\u52a8\u626b\u8361\u6307\u5b9a\u9ec4\u5dfe\u90e8\u961f", null)
                : I18n.translate(2452, "di_\u81ea\u52a8\u53c2\u52a0\u65e0\u635f\u95ef\u5173", null);
        Painter.drawBar(Painter.x, Painter.y, 9, Painter.width, title, false);
        Painter.drawBox(4, Painter.x, Painter.y + barHeight, Painter.width, Painter.height - barHeight);
        ConfigLoader.setColor(8321219);
        int fontHeight = ConfigLoader.getFontHeight();
        int targetCount = targets == null ? 0 : targets.length;
        ConfigLoader.drawString("\u76ee\u6807\uff1a" + targetCount, Painter.x + 10, Painter.y + barHeight + 10, 0);
        ConfigLoader.drawString("\u6bcf\u65e5\u6b21\u6570\uff1a", Painter.x + 10, countBounds[1], 0);
        Painter.drawInputBox(countBounds[0], countBounds[1], countBounds[2], countBounds[3], count + "", false);
        ConfigLoader.drawString("/" + limit, countBounds[0] + countBounds[2] + 5, countBounds[1], 0);
        int gap = 5 + payBounds[3];
        Fonts.drawImage(1656, payBounds[0], payBounds[1], 0);
        ConfigLoader.drawString(I18n.translate(2402, "di_\u4f7f\u7528\u94dc\u94b1", null), payBounds[0] + Fonts.getWidth(1656, 0), payBounds[1], 0);
        Fonts.drawImage(1656, payBounds[0], payBounds[1] + gap, 0);
        ConfigLoader.drawString(I18n.translate(2403, "di_\u4f7f\u7528\u9ec4\u91d1", null), payBounds[0] + Fonts.getWidth(1656, 0), payBounds[1] + gap, 0);
        Fonts.drawImage(1657, payBounds[0], payBounds[1] + (payMode == 0 ? 0 : gap), 0);
        byte focus = ChatModule.getFocus(GROUP);
        boolean onClose = VipMenu.selecting;
        int state = VipMenu.itemStates[VipMenu.selectedIndex];
        // The open command shows one image while the item is off and another while it is on.
        Painter.drawBar(ChatModule.getX(GROUP, NAMES[0]), ChatModule.getY(GROUP, NAMES[0]), 6, Button.getWidth(NAMES[0]),
                state == 1 ? 8082 : 2566, !onClose && focus == 0);
        Painter.drawBar(ChatModule.getX(GROUP, NAMES[1]), ChatModule.getY(GROUP, NAMES[1]), 6, Button.getWidth(NAMES[1]), 8080,
                !onClose && focus == 1);
        if (!onClose && focus >= 2) {
            String name = NAMES[focus];
            Painter.drawBox(3, ChatModule.getX(GROUP, name) - 5, ChatModule.getY(GROUP, name) - 5, Button.getWidth(name) + 10,
                    Button.getHeight(name) + 10);
        }
    }

    /** The item's settings in the switch request: int run count, byte pay mode, then the enabled byte. */
    public static void writeSettings(String key, byte enabled) {
        BinaryStore.writeInt2(key, count);
        BinaryStore.writeByte2(key, payMode);
        BinaryStore.writeByte2(key, enabled);
    }
}
