package unnamed;

/** Another name for GeneralRegistry, used by BattleManager. */
public class PlayerRoster extends GeneralRegistry {
    public static int indexOfGeneral(int list, long id) { return indexOf(list, id); }
    public static String getGeneralName(int list, int index) { return getName(list, index); }
}
