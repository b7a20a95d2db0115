package unnamed;

/** Another name for BattleManager (its module reset: the battle arrays and the chat panel), used by GameState.reset. */
public class BarracksScreen extends BattleManager {
}
