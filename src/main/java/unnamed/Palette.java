package unnamed;

/** Another name for DialogManager, used by CityBuildMenu. */
public class Palette extends DialogManager {
}
