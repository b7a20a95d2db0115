package unnamed;

/** Another name for FiefMapScreen (its map id, mode flags and popup), used by MapScreen. */
public class FiefEvents extends FiefMapScreen {
}
