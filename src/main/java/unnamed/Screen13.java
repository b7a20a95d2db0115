package unnamed;

/** Another name for FiefMapScreen (state 13), used by GameStateMachine. */
public class Screen13 extends FiefMapScreen {
}
