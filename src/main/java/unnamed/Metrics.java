package unnamed;

/** Another name for DialogManager, used by GeneralPanel. */
public class Metrics extends DialogManager {
}
