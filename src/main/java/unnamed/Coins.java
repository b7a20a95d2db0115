package unnamed;

/** Another name for GameState, used by the general panel for the copper on hand. */
public class Coins extends GameState {
    public static long getAmount() { return getCoins(); }
}
