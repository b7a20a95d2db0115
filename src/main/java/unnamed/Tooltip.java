/*
 * Forwards MapScreen's building-tooltip calls one to one to Battle's static tip methods, keeping
 * no state. show passes kind, id, text and position unchanged and returns Battle's answer.
 */
package unnamed;

/** Another name for Battle's building tooltip, used by MapScreen. */
public class Tooltip {
    public static boolean show(int kind, int id, String info, int x, int y) {
        return Battle.showTip(kind, id, info, x, y);
    }

    public static void hide() {
        Battle.hideTip();
    }

    public static boolean isShown() {
        return Battle.isTipShown();
    }

    public static boolean isHovering(int x, int y) {
        return Battle.isHoveringTip(x, y);
    }

    public static void update() {
        Battle.updateTip();
    }

    public static void draw() {
        Battle.drawTip();
    }
}
