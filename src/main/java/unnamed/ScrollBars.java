package unnamed;

/** Another name for ProgressBarRegistry, used by GeneralPanel. */
public class ScrollBars extends ProgressBarRegistry {
}
