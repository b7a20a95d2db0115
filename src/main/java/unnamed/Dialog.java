package unnamed;

/** Another name for Painter, used by GameStateMachine. */
public class Dialog extends Painter {
    public static void draw() { drawDialog(); }
    public static int getSelection() { return getDialogResult(); }
}
