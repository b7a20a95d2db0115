package unnamed;

/** The remembered login on the phone: account, password, last server and the remember flag (record store "king_account"). */
public final class AccountStore {

    private static final String FILE = "king_account";

    /**
     * Record 1: UTF account, UTF password, UTF server, boolean remember. The callers pass "" as the
     * password when it is not to be remembered.
     */
    public static void save(String account, String password, String server, boolean remember) {
        String key = FILE;
        BinaryStore.createWriter(key);
        BinaryStore.writeUtf(key, account == null ? "" : account);
        BinaryStore.writeUtf(key, password == null ? "" : password);
        BinaryStore.writeUtf(key, server == null ? "" : server);
        BinaryStore.writeBoolean2(key, remember);
        byte[] data = BinaryStore.toByteArray(key);
        BinaryStore.closeWriter(key);
        BinaryStore.openFile(FILE);
        BinaryStore.writeRecord(FILE, 1, data);
        BinaryStore.closeFile(FILE);
    }

    /**
     * The saved login as {account, password, server, "1" or "0" for remember}, or null when none
     * has been saved.
     */
    public static String[] load() {
        if (!BinaryStore.probeFile(FILE)) {
            return null;
        }
        String[] saved = null;
        BinaryStore.openFile(FILE);
        byte[] data;
        if (BinaryStore.hasRecord(FILE, 1) && (data = BinaryStore.readRecord(FILE, 1)) != null) {
            String key = FILE;
            BinaryStore.loadBytes(data, key);
            saved = new String[4];
            saved[0] = BinaryStore.readUtf(key);
            saved[1] = BinaryStore.readUtf(key);
            saved[2] = BinaryStore.readUtf(key);
            saved[3] = BinaryStore.readBoolean2(key) ? "1" : "0";
            BinaryStore.closeReader(key);
        }
        BinaryStore.closeFile(FILE);
        return saved;
    }
}
