package unnamed;

/** Another name for GoldStats (the wallet, used by the general panel's replies for gold and silver). */
public class Treasury extends GoldStats {
    public static void setTimerA(long value) { setGold(value); }
    public static void setTimerB(long value) { setSilver(value); }
}
