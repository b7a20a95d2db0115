package unnamed;

/** Another name for GoldStats (the wallet, used by the general panels for the gold on hand). */
public class GoldAccount extends GoldStats {
    public static long getBalance() { return getGold(); }
}
