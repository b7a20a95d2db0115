package unnamed;

/** Builds the body of the create-role packet 4103. */
public class RoleEncoder {
    /**
     * UTF name, byte camp (side of the chosen country list), int selection (index in the country
     * menu), long id (the chosen country's id from the country data of the login reply).
     */
    public static byte[] encode(String name, byte camp, int selection, long id) {
        String key = "roleCreate";
        BinaryStore.createWriter(key);
        BinaryStore.writeUtf(key, name);
        BinaryStore.writeByte2(key, camp);
        BinaryStore.writeInt2(key, selection);
        BinaryStore.writeLong2(key, id);
        byte[] data = BinaryStore.toByteArray(key);
        BinaryStore.closeWriter(key);
        return data;
    }
}
