package unnamed;

/** Another name for Battle's notice ticker (drawn over every in-game screen), used by CityBuildMenu for its short notices. */
public class Notice {
    /** Shows text in the ticker from time on; the callers pass the current time, which setNotice stamps itself. */
    public static void show(long time, String text) {
        Battle.setNotice(text);
    }
}
