package unnamed;

/** Another name for BattleScreen (activity centre and online reward), used by MapScreen. */
public class OnlineService extends BattleScreen {
    public static long getPendingId() { return pendingRequestId(); }

    public static void setStatus(byte s) { setRequestState(s); }

    public static void request() { sendRequest(); }
}
