package unnamed;

/** Another name for BattleManager (state 14), used by GameStateMachine. */
public class Screen14 extends BattleManager {
    static void draw() {
        paint();
    }
}
