package unnamed;

/** Another name for ProgressBarRegistry, used by LoginScreen. */
public class TextPanel extends ProgressBarRegistry {
}
