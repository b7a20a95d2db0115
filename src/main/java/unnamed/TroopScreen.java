package unnamed;

// Reply 0x8700 to battle request 5888, which no screen of this client sends: its result byte is read like the other result replies.
public class TroopScreen {
    public static void onResult(String key) {
        Battle.onResultReply(key);
    }
}
