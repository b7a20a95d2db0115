package unnamed;

/** Another name for NoticeScreen's per-frame notice service, used by GameStateMachine (its update() is the state -3 screen's). */
public class NoticeManager {
    public static void update() {
        NoticeScreen.tick();
    }
}
