package unnamed;

/** Another name for WarScreen (army situation, state 16), used by GameStateMachine; the main screen's side menu opens it. */
public class Screen16 extends WarScreen {
}
