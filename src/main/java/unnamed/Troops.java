package unnamed;

/** Another name for BattleReset: the dispatch window and orders as CityBuildMenu's garrison popup uses them. */
public class Troops extends BattleReset {
    public static void orderTo(int type, long[] ids, long target, byte tactic, byte mode, byte order, long link) {
        sendArmy(type, ids, target, tactic, mode, order, link);
    }
    public static void order(int kind, long[] ids) { sendRecall(kind, ids); }
}
