package unnamed;

/** Another name for Button, used by CityBuildMenu. */
public class ButtonStyles extends Button {
    public static void clearAll() {
        clear();
    }
}
