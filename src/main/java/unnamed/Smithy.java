package unnamed;

/** Another name for Screen26 (smithy), used by MapScreen. */
public class Smithy extends Screen26 {
}
