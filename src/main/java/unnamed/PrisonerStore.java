package unnamed;

/** Another name for GeneralRegistry, used by CityBuildMenu's prison tab. */
public class PrisonerStore extends GeneralRegistry {
    public static long[] getList(long fiefId, int list) { return listGenerals(fiefId, list); }
}
