package unnamed;

/** Another name for Battle (the main screen), used by CompanionTourScreen and ChatPanel. */
public class AppInit extends Battle {
    public static void render() {
        draw();
    }

    /** The soft-key rectangle {x, y, width, height} the chat panel sizes its icon buttons by. */
    public static int[] getIconRect() {
        return getButtonRects();
    }
}
