package unnamed;

/** Another name for I18n, used by ArenaMenu, CityBuildMenu and GeneralPanel pieces. */
public class Lang extends I18n {
    // one-letter names ArenaMenu uses
    public static String a(int index, String name, String[][] replaceConfig) { return translate(index, name, replaceConfig); }
}
