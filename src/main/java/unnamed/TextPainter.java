package unnamed;

/** Another name for ConfigLoader, used by BattleFlow and CityBuildMenu. */
public class TextPainter extends ConfigLoader {
}
