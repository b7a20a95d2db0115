package unnamed;

/** Another name for Fonts, used by ArenaMenu, ChatPanel and several screen pieces. */
public class Font2 extends Fonts {
    public static int spriteWidth(int id, int frame) {
        return getWidth(id, frame);
    }

    public static int spriteHeight(int id, int frame) {
        return getHeight(id, frame);
    }

    public static void drawSprite(int id, int x, int y, int transform) {
        drawImage(id, x, y, transform);
    }
}
