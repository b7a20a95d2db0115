package unnamed;

/** Another name for ShareDialog, used by GameStateMachine for state 85. */
public class Screen85 extends ShareDialog {
    public static int update() {
        return handleInput();
    }
}
