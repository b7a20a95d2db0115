package unnamed;

/** Another name for CityIndex, used by ArenaMenu and BattleFlow/CityBuildMenu pieces. */
public class ListBox extends CityIndex {
    public static void clearItems(String name) { clear(name); }
}
