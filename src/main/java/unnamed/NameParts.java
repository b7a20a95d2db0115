package unnamed;

// Parts of random lord names (scriptRoleName.sc): surnames, given-name parts by avatar side, and neutral parts.
public class NameParts {
    private static String[] prefixes = new String[0];
    private static String[] surnamesA = new String[0];
    private static String[] surnamesB = new String[0];
    private static String[] suffixes = new String[0];

    /** Four lists in this order, each short n then n x UTF: prefixes, side-0 parts, side-1 parts, suffixes. */
    public static void load(String key) {
        prefixes = readList(key);
        surnamesA = readList(key);
        surnamesB = readList(key);
        suffixes = readList(key);
    }

    private static String[] readList(String key) {
        short count = BinaryStore.readShort2(key);
        String[] list = new String[Math.max(0, count)];
        for (int i = 0; i < count; i++) {
            list[i] = BinaryStore.readUtf(key);
        }
        return list;
    }

    public static String[] getPrefixes() {
        return prefixes;
    }

    public static String[] getSurnamesA() {
        return surnamesA;
    }

    public static String[] getSurnamesB() {
        return surnamesB;
    }

    public static String[] getSuffixes() {
        return suffixes;
    }

    /** The length of list 1 prefixes, 2 side-0 parts, 3 side-1 parts, 4 suffixes (0 otherwise). */
    public static int getCount(byte list) {
        if (list == 1) {
            return prefixes.length;
        } else if (list == 2) {
            return surnamesA.length;
        } else if (list == 3) {
            return surnamesB.length;
        } else if (list == 4) {
            return suffixes.length;
        }
        return 0;
    }
}
