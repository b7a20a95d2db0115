package unnamed;

/** Another name for CompanionTourScreen (state 70), used by GameStateMachine. */
public class Screen70 extends CompanionTourScreen {
    static void draw() {
        render();
    }
}
