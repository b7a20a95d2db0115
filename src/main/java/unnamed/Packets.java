package unnamed;

/** Another name for BinaryStore, used by CityBuildMenu and GeneralPanel pieces. */
public class Packets extends BinaryStore {
}
