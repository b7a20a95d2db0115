package unnamed;

/** Another name for DialogManager, used by GeneralPanel. */
public class WindowFrame extends DialogManager {
}
