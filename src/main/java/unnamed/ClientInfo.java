package unnamed;

/** Another name for ChannelInfo, used by login pieces. */
public class ClientInfo extends ChannelInfo {
    public static String type() { return getClientType(); }
    public static String clientType() { return getClientType(); }
    public static int version() { return getVersion(); }
}
