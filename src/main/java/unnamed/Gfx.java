package unnamed;

/** Another name for ConfigLoader, used by CityBuildMenu, GeneralPanel and VipMenu. */
public class Gfx extends ConfigLoader {
}
