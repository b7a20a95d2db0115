package unnamed;

/** Another name for GameStateMachine, used by LoginScreen for the server-synced time. */
public class GameClock extends GameStateMachine {
    public static long now() {
        return getCurrentTime();
    }
}
