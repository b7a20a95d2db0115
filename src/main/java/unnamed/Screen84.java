package unnamed;

/** Another name for ArenaMenu (state 84), used by GameStateMachine. */
public class Screen84 {
    static int update() {
        return ArenaMenu.updateMenu();
    }

    static void draw() {
        ArenaMenu.drawScreen();
    }
}
