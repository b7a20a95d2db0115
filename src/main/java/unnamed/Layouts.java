package unnamed;

/** Another name for ProgressBarRegistry, used by CityBuildMenu. */
public class Layouts extends ProgressBarRegistry {
    public static short[] rect(String id) {
        return getState(id);
    }
}
