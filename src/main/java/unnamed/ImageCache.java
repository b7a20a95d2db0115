package unnamed;

/** Another name for Fonts, used by GameStateMachine. */
public class ImageCache extends Fonts {
    public static void clear() {
        clearAll();
    }

    public static void freeMemory() {
        releaseCache();
        collect();
    }
}
