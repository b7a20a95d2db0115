package unnamed;

/** Another name for ConfigLoader, used by GeneralPanel. */
public class GraphicsUtil extends ConfigLoader {
}
