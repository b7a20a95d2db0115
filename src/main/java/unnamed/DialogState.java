package unnamed;

/** Another name for MapScreen (its mode / menuAction fields), used by GeneralPanel. */
public class DialogState extends MapScreen {
}
