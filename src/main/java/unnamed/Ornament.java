package unnamed;

/** Another name for ShareDialog's share icon, used by BattleFlow's battle report. */
public class Ornament extends ShareDialog {
    public static void draw(int x, int y) { handleClick(x, y); }
}
