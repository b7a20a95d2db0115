package unnamed;

// Another name for CityBuildMenu: GeneralPanel opens the item chooser for a command and waits until it closes.
public class Responses extends CityBuildMenu {
    static void await(int category, int command) { openSelector(category, command); }
    static int pendingCount() { return updateItemMenu(); }
}
