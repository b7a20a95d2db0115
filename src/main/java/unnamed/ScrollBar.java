package unnamed;

/** Another name for ProgressBarRegistry, used by CityBuildMenu. */
public class ScrollBar extends ProgressBarRegistry {
    public static short[] metrics(String id) {
        return getState(id);
    }
}
