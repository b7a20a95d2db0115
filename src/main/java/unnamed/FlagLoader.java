package unnamed;

// The player's relationship flags from the login snapshot: 1 = has a master (师门), 2 = has sworn brothers (结拜).
public class FlagLoader {
    private static boolean primaryFlag;
    private static boolean secondaryFlag;

    public static void setPrimaryFlag(boolean flag) {
        primaryFlag = flag;
    }

    public static void setSecondaryFlag(boolean flag) {
        secondaryFlag = flag;
    }

    public static boolean hasMaster() {
        return primaryFlag;
    }

    public static boolean hasSwornBrothers() {
        return secondaryFlag;
    }

    /** The relationship of a kind (1 master, 2 sworn brothers) when the player has it, else null. */
    public static Object load(int kind) {
        if (kind == 1 && primaryFlag) {
            return Boolean.TRUE;
        }
        if (kind == 2 && secondaryFlag) {
            return Boolean.TRUE;
        }
        return null;
    }

    public static void reset() {
        primaryFlag = false;
        secondaryFlag = false;
    }
}
