package unnamed;

/** Another name for RewardManager, used by MapScreen (mode 22) and Screen56. */
public class RewardPanel extends RewardManager {
}
