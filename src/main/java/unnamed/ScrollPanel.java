package unnamed;

/** Another name for ProgressBarRegistry, used by VipMenu, CityBuildMenu and GeneralPanel. */
public class ScrollPanel extends ProgressBarRegistry {
    public static void remove(String id) {
        unregister(id);
    }

    public static void reset() {
        clear();
    }
}
