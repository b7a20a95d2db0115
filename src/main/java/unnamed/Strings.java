package unnamed;

/** Another name for I18n, used by BattleFlow, ChatPanel, HostPoller and LoginScreen pieces. */
public class Strings extends I18n {
}
