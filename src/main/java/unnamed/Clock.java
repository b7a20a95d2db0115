package unnamed;

/** Another name for GameStateMachine, used by ChatPanel, BattleManager, VipMenu, MallScreen and split-screen pieces. */
public class Clock extends GameStateMachine {
    public static long now() {
        return getCurrentTime();
    }

    public static long currentTime() {
        return getCurrentTime();
    }

    public static long current() {
        return getCurrentTime();
    }

    public static int state() {
        return getState();
    }

    public static int getScreen() {
        return getState();
    }

    public static void setScreen(int s) {
        setState(s);
    }

    public static void switchTo(int s) {
        setState(s);
    }

    public static void signal(int s) {
        setState(s);
    }

    public static void setReturnState(int s) {
        setPreviousState(s);
    }

    public static void setReturnScreen(int s) {
        setPreviousState(s);
    }

    public static void goBack() {
        returnToMenu();
    }

    /** A reply has come, so the link is alive: the unanswered keep-alive count starts again. */
    public static void endRequest() {
        resetRetryCount();
    }
}
