package unnamed;

/** Another name for ProgressBarRegistry, used by LoginScreen. */
public class LayoutCache extends ProgressBarRegistry {
    public static void release(String id) {
        unregister(id);
    }
}
