package unnamed;

/** Another name for ScreenUtil, used by LoginScreen. */
public class Util extends ScreenUtil {
    public static String urlEncode(String text) {
        return encode(text);
    }
}
