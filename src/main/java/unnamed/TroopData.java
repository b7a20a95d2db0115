package unnamed;

/** Another name for DataTables, used by GeneralPanel's reply handlers. */
public class TroopData extends DataTables {
    public static void setLevel(long id, byte type) { setType(id, type); }
    public static void setPosition(long id, short type) { setType(id, type); }
    public static void setStatus(long id, short count) { setCount(id, count); }
    public static void removeEntry(String key) { loadEntry(key); }
}
