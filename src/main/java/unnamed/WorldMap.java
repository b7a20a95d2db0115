package unnamed;

/** Another name for AlertScreen, the country screen MapScreen opens. */
public class WorldMap extends AlertScreen {
}
