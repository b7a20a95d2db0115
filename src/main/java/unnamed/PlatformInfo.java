package unnamed;

/** Platform and channel identity of this build (channel, game id/key, portal URLs), from the JAD. */
public class PlatformInfo {
    private static String platform = "j2me";
    private static int platformId;
    private static int deviceClass;
    private static String channelId = "";
    private static String channelName = "";
    private static String subChannel = "";
    private static String[] channelList;
    private static String gameId = "";
    private static String gameKey = "";
    private static String homeUrl = "";
    private static String enterUrl = "";
    private static String keyLayout = "000";
    private static String displayMode = "";
    private static String language = "";
    private static int pagingMode;
    private static String variant = "";
    private static String packageSuffix = "";
    private static String clientVendor = "";
    private static String clientModel = "";
    private static String versionName = "";

    /**
     * Reads the properties Platform, Platform-Id, Device-Class, Channel-Id, Channel-Name,
     * Sub-Channel, Channel-List, Game-Id, Game-Key, Home-Url, Enter-Url, Key-Layout, Display-Mode,
     * Language, Paging-Mode, Variant, Package-Suffix, Client-Vendor, Client-Model and
     * Client-Version-Name.
     */
    public static void load() {
        platform = ChannelInfo.property("Platform", "j2me");
        platformId = (int) ScreenUtil.parseLong(ChannelInfo.property("Platform-Id", "0"));
        deviceClass = (int) ScreenUtil.parseLong(ChannelInfo.property("Device-Class", "0"));
        channelId = ChannelInfo.property("Channel-Id", "");
        channelName = ChannelInfo.property("Channel-Name", "");
        subChannel = ChannelInfo.property("Sub-Channel", "");
        String list = ChannelInfo.property("Channel-List", "");
        channelList = list.length() == 0 ? new String[] {channelId} : StringSplitter.split(list, ",", true);
        gameId = ChannelInfo.property("Game-Id", "");
        gameKey = ChannelInfo.property("Game-Key", "");
        homeUrl = ChannelInfo.property("Home-Url", "");
        enterUrl = ChannelInfo.property("Enter-Url", "");
        keyLayout = ChannelInfo.property("Key-Layout", "000");
        displayMode = ChannelInfo.property("Display-Mode", "");
        language = ChannelInfo.property("Language", "");
        pagingMode = (int) ScreenUtil.parseLong(ChannelInfo.property("Paging-Mode", "0"));
        variant = ChannelInfo.property("Variant", "");
        packageSuffix = ChannelInfo.property("Package-Suffix", "");
        clientVendor = ChannelInfo.property("Client-Vendor", "");
        clientModel = ChannelInfo.property("Client-Model", "");
        versionName = ChannelInfo.property("Client-Version-Name", String.valueOf(ChannelInfo.getVersion()));
    }

    /** "j2me", "android", "PC", "flash" ... */
    public static String getPlatform() {
        return platform;
    }

    public static String getPlatformName() {
        return platform;
    }

    public static String getName() {
        return platform;
    }

    public static int getPlatformId() {
        return platformId;
    }

    public static int getDeviceClass() {
        return deviceClass;
    }

    /** The channel id (e.g. "0000360000"), sent as the channel/channelId/channelCode parameter. */
    public static String getChannelId() {
        return channelId;
    }

    public static String getChannelCode() {
        return channelId;
    }

    public static String getDeviceId() {
        return channelId;
    }

    /** Key under which the passport fail-over index is saved: this build's channel. */
    public static String getAccountId() {
        return channelId;
    }

    /** The channel name (e.g. "gamebox", "txdt"). */
    public static String getChannelName() {
        return channelName;
    }

    public static String getChannel() {
        return channelName;
    }

    public static String getBrand() {
        return channelName;
    }

    public static String getSubChannel() {
        return subChannel;
    }

    public static String getModel() {
        return subChannel;
    }

    public static String[] getChannelList() {
        return channelList;
    }

    /** Fail-over passport bases (their count sets the login time-out). */
    public static String[] getCountryCodes() {
        return ChannelInfo.backupUrls;
    }

    public static String getGameId() {
        return gameId;
    }

    public static String getGameKey() {
        return gameKey;
    }

    public static String getHomeUrl() {
        return homeUrl;
    }

    public static String getEnterUrl() {
        return enterUrl;
    }

    /** Per-channel resource folder used in extended server hints. */
    public static String getBaseUrl() {
        return channelName;
    }

    public static String getKeyLayoutCode() {
        return keyLayout;
    }

    /** "HighFull" selects the account UI (GameScriptManager mode 1). */
    public static String getDisplayMode() {
        return displayMode;
    }

    public static String getLanguage() {
        return language;
    }

    /** 1 asks the passport for server list pages of 80 rows instead of 24. */
    public static int getPagingMode() {
        return pagingMode;
    }

    /** "FCM" marks the anti-addiction build. */
    public static String getVariant() {
        return variant;
    }

    public static String getPackageSuffix() {
        return packageSuffix;
    }

    public static String getClientVendor() {
        return clientVendor;
    }

    public static String getClientModel() {
        return clientModel;
    }

    /** The client version as shown to the player. */
    public static String getVersion() {
        return versionName;
    }
}
