package unnamed;

/** Another name for GoodsTable (item definitions, used by the mall purchase panel). */
public class GoodsData extends GoodsTable {
    public static String usageText(int id) { return getEffect(id); }
    public static short iconKey(int id) { return getIcon(id); }
}
