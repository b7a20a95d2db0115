package unnamed;

/** Another name for CityIndex, used by BattleFlow, CityBuildMenu and LoginScreen pieces. */
public class ListView extends CityIndex {
    public static int count(String name) { return getItemCount(name); }
    public static int itemTop(String name, int index) { return getItemY(name, index); }
    public static short[] bounds(String name) { return getBounds(name); }
    public static int handleKeys(String name, int mode) { return update(name, mode); }
}
