package unnamed;

// Another name for CityBuildMenu: the fief list and building panel as MapScreen calls them.
public class FiefPanel extends CityBuildMenu {
    static void reset() { reset2(); }
    static void openMapSelect(int category, int source) { setupListMode(category, source); }
    static int updateMapSelect() { return handleListInput(); }
    static int getSelectedMapIndex() { return getSelectedRow(); }
    static void drawMapSelect() { drawItemList(); }
    static void prepareBuildingPanel() { cleanup(); }
    static int updateBuildingPanel() { return updateBuildPanel(); }
    static void drawBuildingPanel() { renderBuildMenu(); }
    static void notifyUpgrade(int kind, long id) { sendFiefInfoRequest(kind, id); }
}
