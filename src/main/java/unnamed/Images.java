package unnamed;

/** Another name for Fonts, used by VipMenu and several screen pieces; its "effects" are named sprites. */
public class Images extends Fonts {
    /** Draws image `id` at (x, y), or centred on (x, y) when centred is set. */
    public static void drawAligned(int id, int x, int y, int transform, boolean centred) {
        if (centred) {
            drawImage(id, x - getWidth(id, 0) / 2, y - getHeight(id, 0) / 2, transform);
        } else {
            drawImage(id, x, y, transform);
        }
    }

    public static int createEffect(String name, int id, int x, int y) {
        return createSprite(name, id, x, y);
    }

    public static void setEffectFrames(String name, int action, int loops) {
        setAction(name, action, loops);
    }

    public static void setEffectPosition(String name, int x, int y) {
        setPosition(name, x, y);
    }

    public static void drawEffect(String name) {
        drawSprite(name, 0);
    }

    public static void updateEffect(String name, int step) {
        animate(name);
    }
}
