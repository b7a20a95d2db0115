package unnamed;

/** Another name for ChatPanel, used by GameStateMachine for its per-frame update. */
public class ChatManager extends ChatPanel {
}
