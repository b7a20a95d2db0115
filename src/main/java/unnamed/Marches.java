package unnamed;

/** Another name for WorldState, used by the general panel to tell where a general is marching or stationed. */
public class Marches extends WorldState {
    public static int marchType(long generalId) { return getPrimaryTypeByKey(generalId); }
    public static int actionId(long generalId) { return indexOfPrimaryList(generalId); }
    public static int actionType(int index) { return getPrimaryHigh(index); }
    public static String actionName(int action) { return getLabel(action); }
    public static String targetName(long generalId) { return getPrimaryNameByKey(generalId); }
    public static String garrisonName(long generalId) { return getTertiaryNameByKey(generalId); }
}
