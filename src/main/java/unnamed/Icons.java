package unnamed;

/** Another name for Fonts, used by GeneralPanel. */
public class Icons extends Fonts {
}
