package unnamed;

/** Another name for DialogManager's theme backdrop, used by GameStateMachine and MapScreen. */
public class Backdrop {
    public static void draw() {
        DialogManager.drawOverlay();
    }

    public static void draw(int color, int alpha, int x, int y, int w, int h) {
        DialogManager.fillTranslucent(color, alpha, x, y, w, h);
    }
}
