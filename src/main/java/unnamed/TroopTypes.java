package unnamed;

/** Another name for TroopDefs, used by GeneralPanel's general list and status page. */
public class TroopTypes extends TroopDefs {
    public static short getIcon(int type) { return iconOf(type); }
}
