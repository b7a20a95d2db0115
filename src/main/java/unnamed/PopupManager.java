package unnamed;

/** Another name for DialogManager, used by CityBuildMenu. */
public class PopupManager extends DialogManager {
}
