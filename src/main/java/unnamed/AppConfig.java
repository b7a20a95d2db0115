package unnamed;

/** Another name for ChannelInfo, used by login pieces and RechargeManager. */
public class AppConfig extends ChannelInfo {
    public static int getClientVersion() { return getVersion(); }
    public static int getVersionCode() { return getVersion(); }
}
