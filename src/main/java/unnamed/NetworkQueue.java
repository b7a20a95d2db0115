package unnamed;

/** Another name for RequestQueue, used by GameStateMachine for its per-frame passport pump. */
public class NetworkQueue extends RequestQueue {
    public static void process() { processPending(); }
}
