package unnamed;

/** Another name for GameStateMachine, used by MapScreen and CityBuildMenu. */
public class Game extends GameStateMachine {
    public static long getTime() {
        return getCurrentTime();
    }

    public static void switchScene(int s) {
        setState(s);
    }
}
