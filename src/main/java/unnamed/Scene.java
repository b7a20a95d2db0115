/*
 * Each static method forwards to one DialogManager call under a name its callers use, passing
 * arguments and results through unchanged.
 */
package unnamed;

/** Another name for DialogManager, used by WarScreen and LoginScreen. */
public class Scene extends DialogManager {
    public static void drawMask() {
        drawOverlay();
    }

    public static void drawMenuFrame() {
        drawFrameDecor();
    }

    public static short[] getDialogSize() {
        return getPanelSize();
    }

    /**
     * Returns what pollTopButton reports for the top overlay.
     */
    public static int getOverlayState() {
        return pollTopButton();
    }

    public static void resetMenu() {
        reset();
    }

    public static void setControlsVisible(boolean on) {
        setActive(on);
    }
}
