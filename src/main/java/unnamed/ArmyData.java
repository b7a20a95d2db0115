package unnamed;

/** Another name for WorldState (armies, incoming attacks, garrisons), used by WarScreen. */
public class ArmyData extends WorldState {
    public static short[][] getTabRows(int slot) { return getSlotRows(slot); }
    public static byte getTertiaryState(int index) { return getTertiaryType(index); }
    /** WarScreen asks by this name for the label of a march's action (getPrimaryHigh), not for a march's target. */
    public static String getPrimaryName(int action) { return getLabel(action); }
    /** WarScreen asks by this name, with a march's index, for the march's target name. */
    public static String getPrimaryNameByKey(long index) { return WorldState.getPrimaryName((int) index); }
    public static int getPrimaryFlag(int index) { return getPrimaryLow(index); }
    /** The tactic a general of the march keeps (0..3), -1 when he is not in it. */
    public static int getStrategy(int index, long generalId) { return getPrimaryValue(index, generalId); }
}
