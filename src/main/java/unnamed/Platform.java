/*
 * Each method forwards to one other call and returns its result unchanged: the distributor comes
 * from PlatformInfo's channel fields, while screen size, number parsing, text checks and logging
 * go to ScreenUtil.
 */
package unnamed;

/** Another name for PlatformInfo in ChatPanel, MapScreen and pieces (screen/text helpers go to ScreenUtil). */
public class Platform extends PlatformInfo {
    /**
     * The channel name is "" until PlatformInfo.load has read the Channel-Name property.
     */
    public static String getDistributor() { return getChannelName(); }
    public static int getScreenWidth() { return ScreenUtil.getScreenWidth(); }
    public static int getScreenHeight() { return ScreenUtil.getScreenHeight(); }
    /**
     * Same call as getScreenWidth, kept as a second spelling for callers.
     */
    public static int screenWidth() { return ScreenUtil.getScreenWidth(); }
    public static int screenHeight() { return ScreenUtil.getScreenHeight(); }
    public static boolean isNumeric(String text) { return ScreenUtil.isNumeric(text); }
    public static long parseLong(String text) { return ScreenUtil.parseLong(text); }
    /**
     * Forwards to ScreenUtil.isValidText under another name.
     */
    public static boolean isValidInput(String text) { return ScreenUtil.isValidText(text); }
    public static void log(String text) { ScreenUtil.log(text); }
}
