package unnamed;

/** Another name for Painter, used by CityBuildMenu. */
public class Messenger extends Painter {
    public static void show(String message) { showMessage(message); }
}
