package unnamed;

/** Another name for ChannelInfo, used by a LoginScreen piece. */
public class ServerList extends ChannelInfo {
}
