package unnamed;

/** Plays one animation (a Sprite's action 0, a step a frame) over the screen or a named map: cut-scenes, item and title animations. */
public class Animation {
    public static int playingId = -1;
    /** Step of action 0 shown now. */
    public static int frame;
    /** The map the animation is drawn over when mode is 0 (it follows that map's scroll). */
    public static String mapName = "carton";
    /** 0: drawn in the coordinates of map mapName; -1: in screen coordinates. */
    public static int mode = -1;

    private static Sprite animation;
    /** Step to go back to after the last one; -1 ends the animation there. */
    private static int repeat = -1;
    private static boolean finished = true;
    private static boolean active;
    private static int originX;
    private static int originY;

    /** Back to no animation, drawn in screen coordinates. */
    public static void init() {
        stop();
        mapName = "carton";
        mode = -1;
    }

    /** While not active the animation neither moves nor draws. */
    public static void setActive(boolean on) {
        active = on;
    }

    /**
     * Loads the animation `name`: an object id when it is a number, otherwise a file of the resource
     * server. Returns 0 when it is ready to play, -1 when it cannot be had.
     */
    public static int load(String name) {
        Layer object = null;
        try {
            object = MemoryManager.getObject(Short.parseShort(name), false);
        } catch (NumberFormatException e) {
            if (MemoryManager.resourceUrl != null) {
                byte[] data = Fonts.download(MemoryManager.resourceUrl, MemoryManager.resourcePath, name, false);
                object = data == null ? null : MemoryManager.parse(data);
            }
        }
        if (!(object instanceof Sprite)) {
            return -1;
        }
        start((Sprite) object, 0, 0);
        return 0;
    }

    private static void start(Sprite sprite, int x, int y) {
        animation = sprite;
        frame = 0;
        finished = false;
        active = true;
        originX = x;
        originY = y;
    }

    /**
     * Plays animation object `id` in the box at (x, y): the first call starts it, each call moves it
     * one step. True when it has ended, or when there is nothing to play.
     */
    public static boolean play(int id, int x, int y, int w, int h) {
        if (playingId != id) {
            Layer object = MemoryManager.getObject((short) id, false);
            if (!(object instanceof Sprite)) {
                return true;
            }
            playingId = id;
            start((Sprite) object, x, y);
        }
        update();
        return finished;
    }

    public static void setRepeat(int step) {
        repeat = step;
    }

    /** One step on; after the last step it goes back to the repeat step, or ends. */
    public static void update() {
        if (animation == null || !active || finished) {
            return;
        }
        frame++;
        int length = animation.getActionLength(0);
        if (frame >= length) {
            if (repeat >= 0 && repeat < length) {
                frame = repeat;
            } else {
                frame = length > 0 ? length - 1 : 0;
                finished = true;
            }
        }
    }

    public static void advance() {
        update();
    }

    public static boolean isFinished() {
        return finished;
    }

    public static boolean isDone() {
        return isFinished();
    }

    public static void draw() {
        if (animation == null || !active || animation.getActionLength(0) == 0) {
            return;
        }
        int x = originX;
        int y = originY;
        if (mode == 0) {
            x -= Fonts.getScrollX(mapName);
            y -= Fonts.getScrollY(mapName);
        }
        Fonts.drawFrame(animation, x, y, animation.getActionFrame(0, frame));
    }

    /** Back to the first step. */
    public static void reset() {
        frame = 0;
        finished = animation == null;
    }

    /** Lets the loaded animation go. */
    public static void clear() {
        animation = null;
        finished = true;
    }

    public static void stop() {
        clear();
        playingId = -1;
        active = false;
    }
}
