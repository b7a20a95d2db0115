/*
 * Renames Fonts calls: loading a named map, applying its scroll before drawing, binding and
 * drawing a named sprite, and setting its action frame.
 */
package unnamed;

/** Another name for Fonts, used by MapScreen and CityBuildMenu pieces. */
public class Sprites extends Fonts {
    public static void createMap(String name, int id, int x, int y) {
        loadMap(name, id, x, y);
    }

    public static void beginDraw(String name) {
        applyScroll(name);
    }

    public static void draw(String name, int transform) {
        drawSprite(name, transform);
    }

    public static void bindImage(String name, int id) {
        bindSprite(name, id);
    }

    public static void setFrame(String name, int action, int frame, boolean play) {
        setActionAt(name, action, frame, play);
    }

    /**
     * Once per call, this advances Sprite.clock, the frame counter that map sprites share.
     */
    public static void updateAll() {
        tick();
    }
}
