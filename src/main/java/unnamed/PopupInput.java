package unnamed;

/** Another name for ChatModule in WarScreen: reads which button of a popup was activated. */
public class PopupInput {
    public static String getSelected(String group) { return ChatModule.pollChoice(group); }
}
