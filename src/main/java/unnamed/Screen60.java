package unnamed;

/** Another name for CampScreen, used by GameStateMachine for state 60 and its per-frame tick. */
public class Screen60 extends CampScreen {
}
