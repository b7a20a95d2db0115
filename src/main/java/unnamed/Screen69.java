package unnamed;

// GameStateMachine state 69, which no screen of this client enters: an options dialog over the backdrop whose answer picks where to go (0, 2, 3 main screen, 1 ranking, 4 back to the menu).
public class Screen69 {
    /** The option answered; with no dialog shown, 4 (back to the menu). */
    private static int choice = 4;

    /** -1 while the dialog is open, 0 once it is answered. */
    public static int update() {
        if (Painter.isDialogShown()) {
            int answer = Painter.getDialogResult();
            if (answer < 0) {
                return -1;
            }
            Painter.setDialogShown(false);
            choice = answer;
        } else {
            choice = 4;
        }
        return 0;
    }

    public static int getChoice() {
        return choice;
    }

    public static void draw() {
        Backdrop.draw();
        Painter.drawDialog();
    }
}
