package unnamed;

/** Another name for GameStateMachine, used by ArenaMenu. */
public class GameStateHolder extends GameStateMachine {
    // one-letter names ArenaMenu uses
    public static void a(int s) { setState(s); }
    public static void b(int s) { setPreviousState(s); }
    public static int f() { return getState(); }
    public static long k() { return getCurrentTime(); }
}
