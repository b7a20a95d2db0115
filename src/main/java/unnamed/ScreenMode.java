package unnamed;

/** Another name for GameStateMachine, used by BattleFlow. */
public class ScreenMode extends GameStateMachine {
}
