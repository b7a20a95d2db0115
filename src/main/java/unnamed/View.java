package unnamed;

/** Another name for DialogManager, used by CityBuildMenu. */
public class View extends DialogManager {
}
