package unnamed;

/** Another name for NetSender, used by CityBuildMenu pieces. */
public class NetClient extends NetSender {
}
