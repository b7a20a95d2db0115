package unnamed;

// The outside equipment view that opens GeneralPanel's equipment popup with dropFlag 1 (GeneralPanel.dropFlag / setPendingFlag(1)); no screen in the tree opens it that way yet, so it only keeps what GeneralPanel's replies hand back to it.
public class GeneralView {
    /** 1: the view lists the equipment in the bag; otherwise the equipment the generals wear. */
    public static byte listMode;
    /** The fief of the general the view shows (the city screen opens it on its generals tab after a dismissal). */
    public static long selectedGeneralId = -1L;
    /** The general's index in GeneralRegistry list 0. */
    public static int selectedIndex = -1;
    /** The view's next mode after an equipment reply: 6 after success, 8 after a failure. */
    public static int nextMode;
    /** The text of the last reply the view shows. */
    public static String text = "";

    public static void reset() {
        nextMode = 0;
        text = "";
    }

    public static void applyText(String msg) {
        text = msg == null ? "" : msg;
    }
}
