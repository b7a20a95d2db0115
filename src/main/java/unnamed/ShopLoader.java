package unnamed;

/** Another name for FiefNotifier (the world city directory), used by GameState, CityBuildMenu and GeneralPanel. */
public class ShopLoader extends FiefNotifier {
    public static void read(String key) { load(key); }
    public static String cityName(long id) { return getCityName(id); }
    public static String getName(long id) { return getCityName(id); }
    public static int coordX(long id) { return getCityX(id); }
    public static int coordY(long id) { return getCityY(id); }
}
