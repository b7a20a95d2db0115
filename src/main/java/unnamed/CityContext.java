package unnamed;

/** The fief CityBuildMenu.setSeed last selected: its id and its index in BuildingData. */
public class CityContext {
    static long targetId = -1L;
    static int cityIndex;
}
