package unnamed;

/** Another name for DialogManager, used by GeneralPanel for its help page. */
public class HelpDialog extends DialogManager {
    public static int getState() {
        return update();
    }
}
