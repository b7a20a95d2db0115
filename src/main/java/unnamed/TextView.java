package unnamed;

/** Another name for ProgressBarRegistry, used by BattleFlow and LoginScreen. */
public class TextView extends ProgressBarRegistry {
    public static short[] getMetrics(String id) {
        return getState(id);
    }

    public static void remove(String id) {
        unregister(id);
    }
}
