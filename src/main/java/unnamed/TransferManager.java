package unnamed;

// Another name for CityBuildMenu: its item chooser, purchase dialog and fief list as the general, mall, war and tour screens call them.
public class TransferManager extends CityBuildMenu {
    static void drawConfirm() { drawBuyDialog(); }
    static void drawExchange() { drawItemMenu(); }
    static void drawTransfer() { drawItemMenu(); }
    static void drawSpeedUp() { drawItemMenu(); }
    static void openSpeedUp(int category, int command) { openSelector(category, command); }
    static int updateSpeedUp() { return updateItemMenu(); }
    static void openTargetPicker(int category, int source) { setupListMode(category, source); }
    static int updateTargetPicker() { return handleListInput(); }
    static void drawTargetPicker() { drawItemList(); }
    static int poll() { return updateBuyDialog(); }
    static void setMode(int type) { setPurchaseType(type); }
    static void setResult(int type) { setChargeType(type); }
    static void openMenu() { reset3(); }
    static void refresh() { reset2(); }
}
