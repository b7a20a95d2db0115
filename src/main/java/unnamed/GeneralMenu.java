package unnamed;

// Another name for CityBuildMenu: the city screen GeneralPanel reopens on a fief (reset2, seed, tab).
public class GeneralMenu extends CityBuildMenu {
    static void selectGeneral(long seed) { setSeed(seed); }
}
