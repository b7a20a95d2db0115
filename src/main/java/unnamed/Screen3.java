package unnamed;

// GameStateMachine state 3, which no screen of this client enters: a dialog state over the backdrop; once answered the game goes back to the cover (state 2).
public class Screen3 {
    /** -1 while the dialog is open, 0 once it is answered (or nothing is shown). */
    public static int update() {
        if (Painter.isDialogShown() && Painter.getDialogResult() < 0) {
            return -1;
        }
        Painter.setDialogShown(false);
        return 0;
    }

    public static void draw() {
        Backdrop.draw();
        Painter.drawDialog();
    }
}
