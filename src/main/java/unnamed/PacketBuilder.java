/*
 * One-letter forwarders to BinaryStore keyed buffers: b opens a writer under a key, the a
 * overloads append to it, j returns its bytes and l closes it, the order NetSender also keeps.
 */
package unnamed;

/** Another name for BinaryStore, used by ChatPanel, CompanionTourScreen and pieces. */
public class PacketBuilder extends BinaryStore {
    // one-letter names ArenaMenu uses
    public static void a(String key, byte value) { write(key, value); }
    /**
     * Java picks the overload by static type, so a bare int literal reaches the int version; cast
     * it to write a short or byte field.
     */
    public static void a(String key, short value) { write(key, value); }
    public static void a(String key, int value) { write(key, value); }
    public static void a(String key, long value) { write(key, value); }
    public static void b(String key) { createWriter(key); }
    public static byte c(String key) { return readByte2(key); }
    public static short d(String key) { return readShort2(key); }
    public static int e(String key) { return readInt2(key); }
    public static long f(String key) { return readLong2(key); }
    public static String h(String key) { return readUtf(key); }
    public static byte[] j(String key) { return toByteArray(key); }
    public static void l(String key) { closeWriter(key); }
}
