package unnamed;

/** Packet module of the 0x8150/0x8152 replies (HostPoller's other "GeneralPanel"; requests 4432/4434, which no screen of this client sends): read as the other modules' result replies, the server's text shown. */
public class GeneralReplies extends CityPanel {
}
