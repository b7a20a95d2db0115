package unnamed;

/** The role record at the end of the game login reply: home map position and player snapshot. */
public class Role {
    private static int homeX;
    private static int homeY;

    /** int homeX, int homeY, then the snapshot GameState.readAll reads. */
    public static void read(String key) {
        homeX = BinaryStore.readInt2(key);
        homeY = BinaryStore.readInt2(key);
        GameState.readAll(key);
    }

    public static int homeX() {
        return homeX;
    }

    public static int homeY() {
        return homeY;
    }
}
