package unnamed;

/** Another name for GeneralPanel, used by the CityBuildMenu prison and general pickers. */
public class PrefStore extends GeneralPanel {
    public static void load(byte mode) { loadGenerals(mode); }
    public static String choice(String name) { return parseValue(name); }
    public static void showDetail(long generalId, int prisonType) { openPrison(generalId, prisonType); }
}
