package unnamed;

// The academy of state 32: the building menu of the study of the fief the map screen shows (its research).
public class Screen32 {
    /** False when the fief has no study: the hint is shown and the screen then goes back. */
    private static boolean opened;

    public static void open() {
        int f = BuildingData.getCityIndex(MapScreen.mapId);
        long study = f < 0 ? -1L : BuildingData.findSlot(f);
        opened = study != -1L;
        if (opened) {
            CityBuildMenu.cleanup();
            CityBuildMenu.updateState(MapScreen.mapId, BuildingData.slotOf(study));
        } else {
            Painter.showMessage(I18n.translate(52, "di_\u63d0\u793a\u4e66\u9662\u5347\u7ea7", null));
        }
    }

    public static void update() {
        if (!opened) {
            if (Painter.getDialogResult() >= 0) {
                Painter.setDialogShown(false);
                GameStateMachine.returnToMenu();
            }
        } else if (CityBuildMenu.updateBuildPanel() == 0) {
            opened = false;
            GameStateMachine.returnToMenu();
        }
    }

    public static void draw() {
        if (opened) {
            CityBuildMenu.renderBuildMenu();
        }
    }
}
