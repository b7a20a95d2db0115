package unnamed;

/** Another name for ProgressBarRegistry, used by ArenaMenu, BattleFlow, CompanionTourScreen and CityBuildMenu. */
public class LayoutRegistry extends ProgressBarRegistry {
    // one-letter names ArenaMenu uses
    public static void a(String id) { reset(id); }
    public static void a(String id, short[] values) { setBounds(id, values); }
    public static void a(String id, int contentWidth, int contentHeight) { setContentSize(id, contentWidth, contentHeight); }
    public static short[] b(String id) { return getState(id); }
    public static int b(String id, int inputType) { return handleInput(id, inputType); }
}
