package unnamed;

/** Another name for Painter, used by CityBuildMenu. */
public class Popup extends Painter {
}
