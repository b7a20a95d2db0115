package unnamed;

/** Another name for GoldStats (the wallet, used by the general panel for the gold on hand). */
public class Gold extends GoldStats {
    public static long getAmount() { return getGold(); }
}
