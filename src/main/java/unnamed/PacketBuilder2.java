package unnamed;

/** Another name for BinaryStore, used by a GeneralPanel piece. */
public class PacketBuilder2 extends BinaryStore {
}
