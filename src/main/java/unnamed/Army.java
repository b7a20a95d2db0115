package unnamed;

/** Another name for DataTables, used by MapScreen when a general is picked to take troops along. */
public class Army extends DataTables {
    public static int getMaxTroops(long id) { return limitOf(id); }
    public static int getAvailableTroops(long id) { return getCount(id); }
    public static void setTroops(long id, int count) { setCount(id, count); }
}
