package unnamed;

/** Another name for GoldStats (the wallet, used by GameState's resource readers for gold and silver). */
public class ServerValues extends GoldStats {
    public static void setFirst(long value) { setGold(value); }
    public static void setSecond(long value) { setSilver(value); }
}
