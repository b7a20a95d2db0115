package unnamed;

/** Another name for Input, used by GameStateMachine (update each frame) and CityBuildMenu. */
public class InputState extends Input {
    public static boolean pressedInRect(int event, int x, int y, int w, int h) {
        return isTouchIn(event, x, y, w, h);
    }
}
