package unnamed;

// The newcomer (freshman) guide table from scriptFreshman.sc: one hint text per guide step.
public class ReportData {
    public static short[] steps;
    public static String[] titles;
    public static String[] texts;

    /** short n; n x (short step, UTF title, UTF text). */
    public static void loadFreshmanScript(String key) {
        short count = BinaryStore.readShort2(key);
        steps = new short[count];
        titles = new String[count];
        texts = new String[count];
        for (int i = 0; i < count; i++) {
            steps[i] = BinaryStore.readShort2(key);
            titles[i] = BinaryStore.readUtf(key);
            texts[i] = BinaryStore.readUtf(key);
        }
    }
}
