package unnamed;

/** Another name for ActiveDegreeMenu (state 80), used by GameStateMachine. */
public class Screen80 extends ActiveDegreeMenu {
    static int update() {
        return handleClick();
    }

    /** The state the menu was opened from (kept in startTime). */
    static int getTarget() {
        return getStartTime();
    }
}
