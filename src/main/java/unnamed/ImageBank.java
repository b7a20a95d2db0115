package unnamed;

/** Another name for Fonts, used by CityBuildMenu. */
public class ImageBank extends Fonts {
}
