package unnamed;

/** Another name for DialogManager, used by CityBuildMenu. */
public class SceneDrawer extends DialogManager {
    public static void drawListBackdrop() {
        beginFrame();
    }
}
