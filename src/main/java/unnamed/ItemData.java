package unnamed;

/** Another name for GoodsTable (item definitions, used by the city build and mall panels). */
public class ItemData extends GoodsTable {
    public static String extraDescription(int id) { return getEffect(id); }
    public static short iconId(int id) { return getIcon(id); }
    public static short[] find(int category) { return getItemIds(category); }
}
