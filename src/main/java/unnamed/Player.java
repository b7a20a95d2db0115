package unnamed;

/** Another name for GameState (the player's state), used by city, general and map screens. */
public class Player extends GameState {
    public static long copper() { return getCoins(); }
    public static long gold() { return GoldStats.getGold(); }
    public static long silver() { return GoldStats.getSilver(); }
    /** The lord level (the player record's level byte, see RewardManager's level goal). */
    public static int level() { return getRank(); }
    public static String name() { return getNickname(); }
    public static String getName() { return getNickname(); }
}
