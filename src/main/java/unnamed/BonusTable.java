package unnamed;

/** Another name for GeneralRegistry, used by GeneralPanel when a general is dismissed. */
public class BonusTable extends GeneralRegistry {
    public static void clearBonus(long id) { forget(id); }
}
