package unnamed;

/** Another name for MenuLoader, used by a BattleFlow piece. */
public class TabStrip extends MenuLoader {}
