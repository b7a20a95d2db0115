package unnamed;

// GameStateMachine state 75, which no screen of this client enters: a dialog state over the backdrop; once answered the main screen opens.
public class Screen75 {
    /** 0 while the dialog is open, -1 once it is answered (or nothing is shown). */
    public static int update() {
        if (Painter.isDialogShown() && Painter.getDialogResult() < 0) {
            return 0;
        }
        Painter.setDialogShown(false);
        return -1;
    }

    public static void draw() {
        Backdrop.draw();
        Painter.drawDialog();
    }
}
