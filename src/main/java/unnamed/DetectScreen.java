package unnamed;

/** Another name for BattleFlow, opened by WarScreen's detect check before state 24. */
public class DetectScreen extends BattleFlow {
    public static void open() { reset(); }
}
