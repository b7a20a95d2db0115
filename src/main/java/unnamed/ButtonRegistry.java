package unnamed;

/** Another name for Button, used by CityBuildMenu. */
public class ButtonRegistry extends Button {
    public static void setText(String name, String text) {
        setLabel(name, text);
    }
}
