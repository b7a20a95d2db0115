package unnamed;

/** Another name for GameState, used by GameStateMachine for the hourly income and the session reset. */
public class HourlyRewards extends GameState {
    public static void updateHourlyRewards() { accrueHourlyIncome(); }
}
