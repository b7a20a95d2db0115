package unnamed;

/** Another name for PanelReset: another player's city as GameStateMachine runs it in state 10. */
public class Screen10 extends PanelReset {
}
