/*
 * Gives MapScreen HUD-named static entry points, each forwarding straight to a method inherited
 * from Battle, with no state of its own; reset sets the HUD up before resetting Battle.
 */
package unnamed;

/** Another name for Battle's HUD, used by MapScreen (section-4 uses in GeneralPanel/LoginScreen mean DialogManager). */
public class Hud extends Battle {
    /** MapScreen's entry: the HUD set up for a fief map screen handling functions 0..4, then reset. */
    public static void reset() {
        init(4, false);
        // Battle is named here because a bare reset() would call this method again and never
        // return.
        Battle.reset();
    }

    public static void updateTopBar() {
        updateButtons();
    }

    public static void drawTopBar() {
        drawActions();
    }

    public static void updateMenu(int scene) {
        update(scene);
    }

    public static void drawMenu(int scene) {
        drawBar(scene);
    }

    public static void drawBottomBar() {
        drawButtons();
    }

    public static void updateTips() {
        updateExtras();
    }

    public static void drawTips() {
        drawExtraButton();
    }

    public static void drawButtons(int left, int right, boolean pressFeedback) {
        drawSoftKeys(left, right, pressFeedback);
    }

    public static int[] getButtonBounds() {
        return getButtonRects();
    }

    public static int getMenuAction() {
        return pollMenuAction();
    }

    public static int pollSync() {
        return pollNetworkState();
    }

    public static void drawSyncIndicator() {
        drawNetworkIcon();
    }

    public static int getFocus() {
        return getBlockingState();
    }

    public static void openSideDialog() {
        openMenu();
    }

    public static int updateSideDialog() {
        // This no-argument updateMenu() is Battle's, since Hud's own updateMenu takes a scene, so
        // the call does not come back here.
        return updateMenu();
    }

    public static void drawSideDialog() {
        // Likewise, drawMenu() without a scene is Battle's method, not Hud's drawMenu(int).
        drawMenu();
    }
}
