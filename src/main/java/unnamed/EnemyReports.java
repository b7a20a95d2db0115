package unnamed;

/** Another name for BattleFlow, used by its battle-process screen for the pages of process source 1. */
public class EnemyReports extends BattleFlow {
}
