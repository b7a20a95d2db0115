package unnamed;

/** Another name for GameScriptManager, used by the resource update of a LoginScreen piece. */
public class Store extends GameScriptManager {
    public static void requestUpdateList(String path) { requestResourceList(path); }
    public static String[] getUpdateList() { return takeDownloadList(); }
    public static void skipUpdate() { saveUpdateCheckTime(); }
    public static long getVersion() { return getServerTimestamp(); }
    public static void clearResources() { clearCachedRecords(); }
    public static void setUpdateDate(long date) { saveScriptTimestamp(date); }
    public static void saveFile(String name, byte[] data) { storeScript(name, data); }
}
