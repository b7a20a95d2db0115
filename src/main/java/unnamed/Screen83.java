package unnamed;

/** Another name for VipMenu, used by GameStateMachine for state 83. */
public class Screen83 extends VipMenu {
    public static void draw() {
        render();
    }
}
