package unnamed;

/** Another name for BinaryStore, used by CityBuildMenu pieces. */
public class PacketBuffer extends BinaryStore {
}
