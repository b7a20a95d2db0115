package unnamed;

/** Another name for ProgressBarRegistry, used by CityBuildMenu. */
public class ScrollViews extends ProgressBarRegistry {
}
