package unnamed;

/** Another name for ScreenUtil, used by BattleFlow. */
public class NumberText extends ScreenUtil {
    public static int toInt(String text) {
        return parseInt(text);
    }
}
