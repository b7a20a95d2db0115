package unnamed;

/** Another name for GameScriptManager, used by BattleManager, ChatPanel, CompanionTourScreen and login pieces. */
public class ClientState extends GameScriptManager {
    public static int getSetting(int index) { return getFlag(index); }
    public static void setSetting(int index, int value) { setFlag(index, value); }
    public static void saveSettings() { saveInfo(); }
    public static byte getUiMode() { return getMode(); }
    public static byte getUiType() { return getMode(); }
}
