package unnamed;

/** Another name for GeneralPanel (its general list tab and the recruit / prison panels), used by CityBuildMenu and MapScreen. */
public class TroopPanel extends GeneralPanel {
    /** Tab 2 of the fief screen: 1 focus on the list, 2 leave it upwards, 3 downwards, 0 otherwise. */
    static int handleInput() {
        return updateGeneralList();
    }

    static void confirm() {
        onGeneralSelected();
    }

    /** The recruit / command panel: 0 to close it, -1 to stay. */
    static int poll() {
        return update();
    }

    /** True once after the panel found its general captured (read-and-clear); the panel is then left. */
    static boolean isClosed() {
        return consumeRedraw();
    }

    /** The prison panel: 0 to close it, -1 to stay. */
    static int updateDetail() {
        return runPrisonStep();
    }

    /** Reloads the general list of a list mode (GeneralPanel.mode) and lays it out again. */
    static void reload(byte listMode) {
        loadLayout(listMode);
    }
}
