package unnamed;

/** Another name for Painter, used by BattleFlow. */
public class FormFocus extends Painter {
    public static int update(int focus, short[][] fields) { return formFocus(focus, fields); }
}
