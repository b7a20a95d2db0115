package unnamed;

/** Another name for GameState (the player's state), used by chat, mail, general and city pieces. */
public class PlayerInfo extends GameState {
    public static long copper() { return getCoins(); }
    public static long getGold() { return GoldStats.getGold(); }
    public static String getName() { return getNickname(); }
    public static String getRoleName() { return getNickname(); }
    public static String lordName() { return getNickname(); }
    public static String playerName() { return getNickname(); }
    /** The player's own id: the first long of the player record (ChargeApi sends it as gameUser). */
    public static long id() { return getServerTime(); }
    public static int maxGenerals() { return getMaxGenerals(); }
    public static long refreshTime() { return getRemainingSeconds(); }

    // one-letter names ArenaMenu uses
    public static void a(long c) { setCoins(c); }
}
