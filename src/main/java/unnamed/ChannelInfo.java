package unnamed;

/** Server URLs, chosen game server and client type/version, from the JAD's app properties. */
public class ChannelInfo {
    /** Passport base of every request type below 91 (RequestQueue); changed by fail-over. */
    public static String baseUrl;
    /** Base of types 91 and 93-100 (script list). */
    public static String baseUrl91;
    /** Base of type 92 (client update address). */
    public static String baseUrl92;
    /** Base of types 101-109 (character transfer). */
    public static String baseUrl101;
    /** Base of types 110 and above (statistics). */
    public static String baseUrl110;
    /**
     * Passport bases in fail-over order; entry 0 is the first base, so RequestQueue's index 0
     * (the one it drops first) is the base in use at start.
     */
    public static String[] backupUrls;
    /** Resource server base (resource/list.action, resource/get.action). */
    public static String resourceUrl;
    /** Game packet URL of the chosen server (HostPoller posts to it). */
    public static String gameUrl = "";
    public static String serverKey;
    public static String serverHint;
    public static String serverDetail;
    /** Channel ids of this build and the one in use (SplashScreen fills them from PlatformInfo). */
    public static String[] channelList;
    public static String currentChannel;

    private static String gameBase;
    private static String clientType;
    private static int clientVersion;
    private static long resourceDate;
    private static int serverVersion;

    // Properties: Passport-Url, Passport-Backup-Urls (comma list), Resource-Url, Transfer-Url,
    // Stats-Url, Game-Url, Client-Type, Client-Version, Resource-Date.
    static {
        baseUrl = property("Passport-Url", "");
        String backups = property("Passport-Backup-Urls", "");
        if (backups.length() == 0) {
            backupUrls = new String[] {baseUrl};
        } else {
            String[] more = StringSplitter.split(backups, ",", true);
            backupUrls = new String[more.length + 1];
            backupUrls[0] = baseUrl;
            for (int i = 0; i < more.length; i++) {
                backupUrls[i + 1] = more[i];
            }
        }
        resourceUrl = property("Resource-Url", baseUrl);
        baseUrl91 = resourceUrl;
        baseUrl92 = resourceUrl;
        baseUrl101 = property("Transfer-Url", baseUrl);
        baseUrl110 = property("Stats-Url", baseUrl);
        gameBase = property("Game-Url", "");
        clientType = property("Client-Type", "1");
        clientVersion = (int) ScreenUtil.parseLong(property("Client-Version", "0"));
        resourceDate = ScreenUtil.parseLong(property("Resource-Date", "0"));
    }

    /** The app property, or the default when the JAD does not set it. */
    static String property(String key, String defaultValue) {
        String value = SceneRouter.getAppProperty(key);
        if (value == null || value.trim().length() == 0) {
            return defaultValue;
        }
        return value.trim();
    }

    /** host[:port][/path] of a URL, without its scheme (what the proxy probe takes). */
    private static String hostOf(String url) {
        int begin = url.indexOf("//");
        return begin >= 0 ? url.substring(begin + 2) : url;
    }

    /** The game URL of a server row's key: the Game-Url base followed by the key. */
    public static void selectServer(String key) {
        serverKey = key;
        gameUrl = gameBase + key;
    }

    /** The latest client version the chosen server names. */
    public static void setServerVersion(int version) {
        serverVersion = version;
    }

    /** 3 when the chosen server names a newer client version than this one, else 0. */
    public static int getVersionState() {
        return serverVersion > clientVersion ? 3 : 0;
    }

    /** Probe host of the game channel. */
    public static String gameHost() {
        return hostOf(gameUrl);
    }

    /** Probe host of the passport channel. */
    public static String requestParams() {
        return hostOf(baseUrl);
    }

    public static String getConfigPath() {
        return requestParams();
    }

    public static String getRootPath() {
        return resourceUrl;
    }

    public static String getChannelId() {
        return PlatformInfo.getChannelId();
    }

    public static String[] getIds() {
        return channelList;
    }

    public static String getClientType() {
        return clientType;
    }

    public static String getChannelType() {
        return clientType;
    }

    public static int getVersion() {
        return clientVersion;
    }

    /** Date of the bundled scripts as yyyymmdd (month from 0), compared with stored ones. */
    public static long getResourceDate() {
        return resourceDate;
    }
}
