package unnamed;

/** Another name for ProgressBarRegistry, used by BattleFlow and LoginScreen. */
public class ScrollArea extends ProgressBarRegistry {
    public static boolean drawBar(String id, int x, int y, int length) {
        return draw(id, x, y, length);
    }
}
