package unnamed;

/** Another name for WorldState (armies, incoming attacks, garrisons), used by WarScreen. */
public class ArmyData extends WorldState {
    public static short[][] getTabRows(int slot) { return getSlotRows(slot); }
    public static byte getTertiaryState(int index) { return getTertiaryType(index); }
    public static int getPrimaryFlag(int index) { return getPrimaryLow(index); }
    /** The tactic a general of the march keeps (0..3), -1 when he is not in it. */
    public static int getStrategy(int index, long generalId) { return getPrimaryValue(index, generalId); }
}
