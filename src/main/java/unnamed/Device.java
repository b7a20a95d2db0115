package unnamed;

/** Another name for ScreenUtil, used by BattleFlow and LoginScreen pieces. */
public class Device extends ScreenUtil {
    /** Phone number text: digits only (callers check the length). */
    public static boolean isPhoneNumber(String text) {
        return isNumeric(text);
    }
}
