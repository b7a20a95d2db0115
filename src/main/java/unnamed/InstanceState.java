package unnamed;

// The instance entry the reinforcement window works with: the first troop-carrying general when an instance battle calls reinforcements.
public class InstanceState {
    public static long selected;
}
