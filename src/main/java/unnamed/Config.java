package unnamed;

/** Another name for PlatformInfo in login pieces (getValue, in a GeneralPanel piece, is the bag's count of an item). */
public class Config extends PlatformInfo {
    public static String channelId() { return getChannelId(); }
    public static String language() { return getLanguage(); }
    public static int pagingMode() { return getPagingMode(); }
    public static int getValue(long key) { return ResourceSync.itemCount(key); }
}
