package unnamed;

// GameStateMachine state 56: the reward of a mail (RewardPanel.show, from the message centre) over the backdrop; closing it goes back to the screen that opened it.
public class Screen56 {
    public static void update() {
        if (RewardPanel.refreshRewards() == -1) {
            GameStateMachine.setState(GameStateMachine.getPreviousState());
        }
    }

    public static void draw() {
        Backdrop.draw();
        RewardPanel.pollRewards();
    }
}
