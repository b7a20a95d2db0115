package unnamed;

// MapScreen's event dialog (mode 20): the event message shown in the toolkit dialog until it is answered.
public class EventDialog {
    /** 0 while the dialog is open, -1 once it is answered (or nothing is shown). */
    public static int update() {
        if (!Painter.isDialogShown() || Painter.getDialogResult() >= 0) {
            Painter.setDialogShown(false);
            return -1;
        }
        return 0;
    }

    public static void draw() {
        Painter.drawDialog();
    }
}
