package unnamed;

/** Another name for BattleFlow, used by LoginScreen's bulletin replies while state 24 shows. */
public class DetectPanel extends BattleFlow {
    public static void showList() { layoutOptions(); }
    public static void showDetail() { playSelectedSound(); }
}
