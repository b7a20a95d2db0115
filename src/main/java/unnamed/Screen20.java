package unnamed;

// GameStateMachine state 20, which no screen of this client enters: a dialog state (like -2) over the backdrop, whose answer leaves it for the menu.
public class Screen20 {
    public static void update() {
        if (!Painter.isDialogShown() || Painter.getDialogResult() >= 0) {
            Painter.setDialogShown(false);
            GameStateMachine.returnToMenu();
        }
    }

    public static void draw() {
        Backdrop.draw();
        Painter.drawDialog();
    }
}
