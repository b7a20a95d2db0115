package unnamed;

/** Another name for ScreenUtil, used by MainCanvas (canvas, inRect), HttpFetcher and ResourceCache (sleeps). */
public class Geometry extends ScreenUtil {
    public static void sleepSilently(long millis) {
        sleep(millis);
    }

    public static void idle(long millis) {
        sleep(millis);
    }
}
