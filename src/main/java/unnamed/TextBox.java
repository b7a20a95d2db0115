package unnamed;

/** Another name for ProgressBarRegistry, used by GeneralPanel. */
public class TextBox extends ProgressBarRegistry {
}
