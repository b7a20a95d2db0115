package unnamed;

/** Another name for AdPanel, used by MapScreen. */
public class Tutorial extends AdPanel {
    public static boolean trigger(byte trigger) {
        return checkTrigger(trigger);
    }
}
