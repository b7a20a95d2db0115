package unnamed;

// GameStateMachine state 34: a full-screen animation (cut-scene); it ends when the animation has played or the right soft key skips it, and the state machine then stops it.
public class Screen34 {
    /** -1 while the animation plays, 0 once it has ended or was skipped. */
    public static int update() {
        Animation.update();
        if (Input.isKeyPressed(262144)) {
            Input.consume();
            return 0;
        }
        return Animation.isFinished() ? 0 : -1;
    }

    public static void draw() {
        ConfigLoader.setColor(0);
        ConfigLoader.fillRect(0, 0, ScreenUtil.getWidth(), ScreenUtil.getHeight());
        Animation.draw();
    }
}
