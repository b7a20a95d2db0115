package unnamed;

/** Third gold-pack table of the recharge list (entries 6201-6207): the chosen pack and the order serial. */
public final class ThirdCardPay {

    /** Index of the chosen pack, 0 for entry 6201 to 6 for entry 6207. */
    public static byte amountIndex;

    public static String createSerial() {
        return GoldPackTable.createSerial();
    }
}
