package unnamed;

/** Another name for ChatPanel, used by MapScreen. */
public class Chat extends ChatPanel {
    static int getChatState() {
        return chatStatus();
    }
}
