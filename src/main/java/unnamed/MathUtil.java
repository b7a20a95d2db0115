package unnamed;

/** Another name for MathUtils, used by MapScreen, BattleFlow and GeneralPanel. */
public class MathUtil extends MathUtils {
}
