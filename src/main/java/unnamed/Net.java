package unnamed;

/** Another name for NetSender in login pieces (passport calls go to RequestQueue, the clock to GameStateMachine). */
public class Net extends NetSender {
    public static boolean send(int type, String path) { return RequestQueue.enqueue(type, path); }
    public static void setUserId(String id) { RequestQueue.setUserId(id); }
    public static void setServerTime(long serverTime) { GameStateMachine.syncServerTime(serverTime); }
}
