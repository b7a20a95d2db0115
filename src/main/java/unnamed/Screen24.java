package unnamed;

/** Another name for BattleFlow (state 24), used by GameStateMachine's update/draw dispatch. */
public class Screen24 extends BattleFlow {
}
