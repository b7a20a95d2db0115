package unnamed;

/** Another name for BattleScreen, used by GameStateMachine for state 22 and its per-frame tick. */
public class Screen22 extends BattleScreen {
}
