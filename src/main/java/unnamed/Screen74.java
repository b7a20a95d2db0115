package unnamed;

/** GameStateMachine state 74, which no screen of this client enters: the same dialog state as Screen20. */
public class Screen74 extends Screen20 {
}
