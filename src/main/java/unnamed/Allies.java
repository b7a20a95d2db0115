package unnamed;

/** Another name for FiefService, used by CityBuildMenu's fief target list for the looked-up lord's fiefs. */
public class Allies extends FiefService {
}
