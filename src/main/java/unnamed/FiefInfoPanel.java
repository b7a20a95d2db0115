package unnamed;

/** Another name for BattleReset: the fief army panel MapScreen opens. */
public class FiefInfoPanel extends BattleReset {
}
