package unnamed;

/** Another name for GameStateMachine, used by ArenaMenu. */
public class GameStateHolder extends GameStateMachine {
}
