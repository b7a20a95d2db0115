package unnamed;

/** Another name for PlatformInfo, used by a LoginScreen piece and WarScreen. */
public class AppInfo extends PlatformInfo {
    public static String channelCode() { return getChannelCode(); }
    public static String channelName() { return getChannelName(); }
    public static int getVersionState() { return ChannelInfo.getVersionState(); }
}
