package unnamed;

/** Another name for Fonts, used by GeneralPanel. */
public class SpriteSheet extends Fonts {
}
