/*
 * Forwards registry state lookup, drawing and removal to ProgressBarRegistry under other names,
 * passing each id and coordinate through unchanged.
 */
package unnamed;

/** Another name for ProgressBarRegistry, used by CityBuildMenu. */
public class ScrollPanes extends ProgressBarRegistry {
    public static short[] bounds(String id) {
        return getState(id);
    }

    public static boolean drawBar(String id, int x, int y, int length) {
        return draw(id, x, y, length);
    }

    public static void remove(String id) {
        unregister(id);
    }
}
