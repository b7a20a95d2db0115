package unnamed;

/** Another name for BinaryStore, used by ChatPanel, CompanionTourScreen and pieces. */
public class PacketBuilder extends BinaryStore {
}
