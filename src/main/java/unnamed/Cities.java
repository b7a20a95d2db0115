package unnamed;

/** Another name for FiefNotifier (the world city directory), used by LoginScreen, CityBuildMenu and GeneralPanel. */
public class Cities extends FiefNotifier {
    public static int count() { return getOwnCityIds().length; }
    public static long[] ids() { return getOwnCityIds(); }
    public static String nameOf(long id) { return getCityName(id); }
    public static String name(long id) { return getCityName(id); }
    public static int tileX(long id) { return getCityX(id); }
    public static int tileY(long id) { return getCityY(id); }
    public static int xOf(long id) { return getCityX(id); }
    public static int yOf(long id) { return getCityY(id); }
    /** A talent byte gives the talent's name. */
    public static String typeOf(byte talent) { return talentName(talent); }
    public static int iconOf(int type) { return typeIcon(type); }
}
