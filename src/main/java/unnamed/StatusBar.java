package unnamed;

// The HUD layer drawn over every in-game screen (the notice ticker); full screens such as WarScreen switch it off, the main screen and the maps on again.
public class StatusBar {
    /** layer 0 is the notice ticker. */
    public static void setState(int layer, boolean shown) {
        Battle.showTopLayer(layer, shown);
    }
}
