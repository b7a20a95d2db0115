package unnamed;

/** Another name for BuildingData, used by CityBuildMenu's fief target list for a fief row (index, world city, level, name, picture). */
public class Units extends BuildingData {
    public static long locationOf(int f) { return getCityId(f); }
    public static int levelOf(int f) { return getLevel(f); }
    /** A row's picture: the building icon of a type at the fief's level. */
    public static short portraitOf(int type, int level) { return getBuildingIcon(type, level); }
}
