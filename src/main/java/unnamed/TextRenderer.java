package unnamed;

/** Another name for ConfigLoader, used by CityBuildMenu and LoginScreen. */
public class TextRenderer extends ConfigLoader {
    public static int width(String text) {
        return stringWidth(text);
    }
}
