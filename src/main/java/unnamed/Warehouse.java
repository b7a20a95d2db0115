package unnamed;

/** Another name for BattleFlow, opened by MapScreen's building 8 before state 24. */
public class Warehouse extends BattleFlow {
    public static void open() { reset(); }
}
