package unnamed;

/** Another name for Input, used by BattleFlow to put the text box away. */
public class InputBox extends Input {
    public static void setVisible(boolean visible) {
        if (!visible) {
            closeTextBox();
        }
    }
}
