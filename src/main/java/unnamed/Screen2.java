package unnamed;

// The cover (GameStateMachine state 2, between the splash and the login): the title picture with two buttons, enter (the login form) and the game options.
public class Screen2 {
    private static final String GROUP = "cover";
    private static final String ENTER = "cv_enter";
    private static final String OPTIONS = "cv_option";

    /** Lays the two buttons out under the middle of the screen, focus on enter. */
    public static void open() {
        int width = 60 + 10 * ScreenUtil.getWidth() / 240;
        int height = Painter.getButtonHeight(8);
        int x = (ScreenUtil.getWidth() - width) / 2;
        int y = ScreenUtil.getHeight() * 2 / 3;
        Button.define(ENTER, 8, -1, -1, I18n.translate(2113, "di_\u8fdb\u5165", null), width);
        Button.define(OPTIONS, 8, -1, -1, "\u6e38\u620f\u9009\u9879", width);
        ChatModule.create(GROUP, true);
        ChatModule.addButton(GROUP, ENTER, x, y);
        ChatModule.addButton(GROUP, OPTIONS, x, y + height + 8);
        ChatModule.select(GROUP, 0);
    }

    /** Enter opens the login form (state 4), options the login screen's game options menu. */
    public static void update() {
        if (ChatModule.getButtonCount(GROUP) == 0) {
            open();
        }
        String result = ChatModule.update(GROUP, 3);
        if (result.endsWith("2")) {
            Input.consume();
            GameStateMachine.setState(4);
            if (result.startsWith(ENTER)) {
                LoginScreen.open();
            } else {
                LoginScreen.showGameOptions();
            }
        }
    }

    public static void draw() {
        if (ChatModule.getButtonCount(GROUP) == 0) {
            open();
        }
        ConfigLoader.setColor(DialogManager.colors[1]);
        ConfigLoader.fillRect(0, 0, ScreenUtil.getWidth(), ScreenUtil.getHeight());
        LoginScreen.drawBackground();
        ChatModule.draw(GROUP, true, true);
    }
}
