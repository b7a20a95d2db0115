package unnamed;

/** Another name for GameStateMachine, used by GeneralPanel. */
public class App extends GameStateMachine {
}
