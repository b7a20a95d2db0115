package unnamed;

/** Another name for MallScreen, used by GameStateMachine for state 28. */
public class Screen28 extends MallScreen {
    public static void draw() {
        paint();
    }
}
