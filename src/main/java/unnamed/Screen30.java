package unnamed;

/** GameStateMachine state 30, which no screen of this client enters: the same dialog state as Screen20. */
public class Screen30 extends Screen20 {
}
