package unnamed;

/** Another name for ExtraDataReader, used by HostPoller, ChatPanel and CityBuildMenu/GeneralPanel pieces. */
public class ResourceSync extends ExtraDataReader {
    public static int itemCount(long id) { return count(id); }
    public static void readUpdate(String data) { read(data); }
}
