package unnamed;

/** Another name for ProgressBarRegistry, used by ArenaMenu, BattleFlow, CompanionTourScreen and CityBuildMenu. */
public class LayoutRegistry extends ProgressBarRegistry {
}
