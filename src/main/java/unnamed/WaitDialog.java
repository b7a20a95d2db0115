package unnamed;

/** Another name for Painter, used by BattleFlow. */
public class WaitDialog extends Painter {
    public static int poll() { return getDialogResult(); }
}
