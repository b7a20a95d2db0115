package unnamed;

/** Another name for BattleReset as GameStateMachine runs it: the fief army panel (state 15) and the target search (state 36). */
public class Screen15 extends BattleReset {
    static int updateSecondary() { return update(); }
    static void drawSecondary() { draw(); }
}
