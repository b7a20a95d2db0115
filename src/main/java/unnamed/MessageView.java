package unnamed;

/** Another name for ProgressBarRegistry, used by CityBuildMenu. */
public class MessageView extends ProgressBarRegistry {
}
