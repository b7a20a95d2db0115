package unnamed;

/** Another name for BattleFlow, used by LoginScreen's bulletin replies while state 24 shows. */
public class DetectPanel extends BattleFlow {
    public static void showList() { layoutOptions(); }
    public static void showDetail() { playSelectedSound(); }

    // one-letter names ArenaMenu uses
    public static void a(long id) { sendCheckMsg(id); }
    public static void a(boolean enabled, long id) { setPendingCheck(enabled, id); }
    public static int i() { return updateBattle(); }
    public static void j() { drawBattle(); }
}
