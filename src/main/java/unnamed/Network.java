package unnamed;

/** Another name for RequestQueue in VipMenu and login pieces (game packets go to NetSender). */
public class Network extends RequestQueue {
    public static boolean request(int type, String data) { return enqueue(type, data); }
    public static void send(short type, byte[] body) { NetSender.send(type, body); }
    public static String getAccount() { return getUserName(); }
    public static String getAccountName() { return getUserName(); }
    public static void setToken(String token) { setSessionId(token); }
    public static long getPendingId() { return GameState.getPendingId(); }
}
