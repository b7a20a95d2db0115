package unnamed;

/** Another name for ProgressBarRegistry, used by BattleFlow and CityBuildMenu. */
public class ScrollView extends ProgressBarRegistry {
    public static void reset() {
        clear();
    }
}
