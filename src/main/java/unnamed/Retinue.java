package unnamed;

/** Another name for Session, used by CityBuildMenu's fief target list for the rows of a city's fief list. */
public class Retinue extends Session {
}
