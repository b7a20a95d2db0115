package unnamed;

/** Sends the VIP one-click collection (VIP item 2): packet 25124 with the target id, a text and a flag. */
public final class CollectRequest {

    /** Body: long id, UTF text, byte flag, as VipMenu passes them (0, "", 1 on confirm). */
    public static void send(long id, String text, byte flag) {
        String key = "vipCollect";
        BinaryStore.createWriter(key);
        BinaryStore.writeLong2(key, id);
        BinaryStore.writeUtf(key, text);
        BinaryStore.writeByte2(key, flag);
        byte[] data = BinaryStore.toByteArray(key);
        BinaryStore.closeWriter(key);
        NetSender.send((short) 25124, data);
    }
}
