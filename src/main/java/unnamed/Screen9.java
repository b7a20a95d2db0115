package unnamed;

/** Another name for MapScreen (state 9), used by GameStateMachine. */
public class Screen9 extends MapScreen {
    static void update() {
        tick();
    }

    static void draw() {
        render();
    }

    /** The selected build, handed back to the map screen when a screen opened from it returns. */
    static int getSelection() {
        return selectedIndex;
    }
}
