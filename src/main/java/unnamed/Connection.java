package unnamed;

/** Another name for NetSender, used by login and screen pieces. */
public class Connection extends NetSender {
}
