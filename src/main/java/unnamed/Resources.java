package unnamed;

/** Another name for Fonts, used by LoginScreen's resource update. */
public class Resources extends Fonts {
    /** Whether resource `id` has been downloaded in full. */
    public static boolean isReady(int id) {
        return canLoad((short) id);
    }
}
