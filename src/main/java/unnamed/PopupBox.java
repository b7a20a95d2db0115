package unnamed;

/** Another name for Painter, used by BattleFlow. */
public class PopupBox extends Painter {
}
