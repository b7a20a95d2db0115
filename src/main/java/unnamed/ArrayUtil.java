package unnamed;

/** Another name for MathUtils, used by BattleManager and ChatPanel. */
public class ArrayUtil extends MathUtils {
    /** BattleManager's abs is the absolute value (MathUtils.absValue). */
    public static int abs(int value) {
        return absValue(value);
    }

    public static int indexOf(long value, long[] array) {
        return indexOfLong(value, array);
    }

    /** ChatPanel's window-height cursor steps 3, -2, -1, 2, 3 ...; the height step is its size: 3, 2, 1, 2, 3. */
    public static int mapValue(byte value) {
        return abs(value);
    }
}
