package unnamed;

/** Another name for ExtraDataReader, used by CityBuildMenu piece 10 and GeneralPanel piece 13. */
public class Inventory extends ExtraDataReader {
    public static void readData(String data) { read(data); }
}
