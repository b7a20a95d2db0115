package unnamed;

/** Builds the body of the game login packet 4096: UTF account, UTF password. */
public class CredentialEncoder {
    public static byte[] encode(String account, String password) {
        String key = "credential";
        BinaryStore.createWriter(key);
        BinaryStore.writeUtf(key, account);
        BinaryStore.writeUtf(key, password);
        byte[] data = BinaryStore.toByteArray(key);
        BinaryStore.closeWriter(key);
        return data;
    }
}
