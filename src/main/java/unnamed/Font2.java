/*
 * Forwards sprite and image calls to the inherited Fonts statics under shorter names; the
 * one-letter overloads reach the same image sizes, image drawing and named-sprite calls.
 */
package unnamed;

/** Another name for Fonts, used by ArenaMenu, ChatPanel and several screen pieces. */
public class Font2 extends Fonts {
    /**
     * Returns 0 while image id is not loaded, so sizes taken before loading come out empty.
     */
    public static int spriteWidth(int id, int frame) {
        return getWidth(id, frame);
    }

    public static int spriteHeight(int id, int frame) {
        return getHeight(id, frame);
    }

    public static void drawSprite(int id, int x, int y, int transform) {
        drawImage(id, x, y, transform);
    }

    // one-letter names ArenaMenu uses
    public static int a(String name, int id, int x, int y) { return createSprite(name, id, x, y); }
    public static void a(int id, int x, int y, int transform) { drawImage(id, x, y, transform); }
    public static int a(int id, int frame) { return getWidth(id, frame); }
    /**
     * loops: -1 plays forever, 0 once, n that many more times; unknown names are ignored.
     */
    public static void a(String name, int action, int loops) { setAction(name, action, loops); }
    public static int b(int id, int frame) { return getHeight(id, frame); }
    public static void b(String name, int x, int y) { setPosition(name, x, y); }
}
