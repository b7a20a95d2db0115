package unnamed;

/** Another name for ProgressBarRegistry, used by CityBuildMenu. */
public class LayoutPanel extends ProgressBarRegistry {
    public static short[] getLayout(String id) {
        return getState(id);
    }

    public static int getLayoutState(String id, int inputType) {
        return handleInput(id, inputType);
    }
}
