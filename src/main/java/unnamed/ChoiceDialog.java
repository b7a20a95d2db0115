package unnamed;

/** Another name for ChatModule, used by a BattleFlow piece. */
public class ChoiceDialog extends ChatModule {
    public static String getState(String group, int mode) { return update(group, mode); }
}
