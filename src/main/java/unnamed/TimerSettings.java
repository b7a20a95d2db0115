package unnamed;

/** Another name for GoldStats (the wallet, used by city, general, mall and activity screens). */
public class TimerSettings extends GoldStats {
    public static long getValue() { return getGold(); }
    public static long getPrimaryBalance() { return getGold(); }
    public static long getSecondaryBalance() { return getSilver(); }
}
