package unnamed;

/** Another name for Fonts, used by WarScreen. */
public class ImageRes extends Fonts {
}
