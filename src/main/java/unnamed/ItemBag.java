package unnamed;

/** Another name for ExtraDataReader, used by CityBuildMenu piece 5. */
public class ItemBag extends ExtraDataReader {
    public static int getPendingCount(long id) { return count(id); }
}
