package unnamed;

/** Another name for BinaryStore, used by CityBuildMenu pieces. */
public class PacketWriter extends BinaryStore {
}
