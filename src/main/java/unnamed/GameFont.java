package unnamed;

/** Another name for ConfigLoader, used by CityBuildMenu. */
public class GameFont extends ConfigLoader {
}
