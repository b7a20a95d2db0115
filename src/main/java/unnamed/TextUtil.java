package unnamed;

/** Another name for ScreenUtil, used by VipMenu; LoginScreen also calls StringSplitter's split under this name. */
public class TextUtil extends ScreenUtil {
    public static String[] split(String text, String delimiter, boolean trim) {
        return StringSplitter.split(text, delimiter, trim);
    }
}
