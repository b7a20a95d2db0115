package unnamed;

/** Another name for Fonts, used by CityBuildMenu. */
public class IconStore extends Fonts {
}
