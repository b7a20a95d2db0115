package unnamed;

/** Another name for GoldStats (the wallet, used by the mall purchase reply to read the new balances). */
public class SyncHandler extends GoldStats {
    public static void apply(String key) { loadBase(key); }
}
