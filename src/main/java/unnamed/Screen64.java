package unnamed;

// GameStateMachine state 64 (before login), which no screen of this client enters: a dialog state over the backdrop; once answered the login screen (or the account screen in account mode) opens.
public class Screen64 {
    public static void update() {
        if (Painter.isDialogShown() && Painter.getDialogResult() < 0) {
            return;
        }
        Painter.setDialogShown(false);
        if (GameScriptManager.getMode() == 1) {
            GameStateMachine.setState(71);
            AccountScreen.open();
        } else {
            GameStateMachine.setState(4);
            LoginScreen.open();
        }
    }

    public static void draw() {
        Backdrop.draw();
        Painter.drawDialog();
    }
}
