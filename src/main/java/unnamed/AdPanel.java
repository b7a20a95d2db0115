package unnamed;

/**
 * The guide script (scriptGuide.sc) and its triggers. A screen asks checkTrigger(t) at the point
 * trigger t stands for; the first time, the guide of t is handed to GuideScreen and the trigger is
 * kept as done on the phone (record store "king_guide_1321313"), so each guide shows once.
 */
public class AdPanel {

    private static final String FILE = "king_guide_1321313";

    private static byte[] triggers;
    private static String[] titles;
    private static String[][] pages;
    /** Triggers whose guide has shown; null until read from the phone. */
    private static byte[] done;

    /** short n, n x (byte trigger, UTF title, byte page count, UTF pages). */
    public static void loadGuideScript(String key) {
        int count = BinaryStore.readShort2(key);
        triggers = new byte[count];
        titles = new String[count];
        pages = new String[count][];
        for (int i = 0; i < count; i++) {
            triggers[i] = BinaryStore.readByte2(key);
            titles[i] = BinaryStore.readUtf(key);
            pages[i] = new String[BinaryStore.readByte2(key)];
            for (int p = 0; p < pages[i].length; p++) {
                pages[i][p] = BinaryStore.readUtf(key);
            }
        }
    }

    /**
     * True when the guide of the trigger fires now: the script has one, it has not shown yet and no
     * other guide is showing or waiting. The caller then leaves its frame to the guide.
     */
    public static boolean checkTrigger(byte trigger) {
        if (triggers == null || GuideScreen.isShowing() || GuideScreen.hasPending()) {
            return false;
        }
        int index = MathUtils.indexOfByte(trigger, triggers);
        if (index < 0) {
            return false;
        }
        if (done == null) {
            done = readDone();
        }
        if (MathUtils.indexOfByte(trigger, done) >= 0) {
            return false;
        }
        byte[] more = new byte[done.length + 1];
        System.arraycopy(done, 0, more, 0, done.length);
        more[done.length] = trigger;
        done = more;
        writeDone();
        GuideScreen.queue(titles[index], pages[index]);
        return true;
    }

    /** A new game session: the done triggers are read from the phone again at the next check. */
    public static void reset() {
        done = null;
    }

    /** Record 1: byte n, n x byte trigger. */
    private static byte[] readDone() {
        byte[] list = new byte[0];
        if (BinaryStore.probeFile(FILE)) {
            BinaryStore.openFile(FILE);
            byte[] data;
            if (BinaryStore.hasRecord(FILE, 1) && (data = BinaryStore.readRecord(FILE, 1)) != null) {
                BinaryStore.loadBytes(data, FILE);
                list = new byte[BinaryStore.readByte2(FILE)];
                for (int i = 0; i < list.length; i++) {
                    list[i] = BinaryStore.readByte2(FILE);
                }
                BinaryStore.closeReader(FILE);
            }
            BinaryStore.closeFile(FILE);
        }
        return list;
    }

    private static void writeDone() {
        BinaryStore.createWriter(FILE);
        BinaryStore.writeByte2(FILE, (byte) done.length);
        for (int i = 0; i < done.length; i++) {
            BinaryStore.writeByte2(FILE, done[i]);
        }
        byte[] data = BinaryStore.toByteArray(FILE);
        BinaryStore.closeWriter(FILE);
        BinaryStore.openFile(FILE);
        BinaryStore.writeRecord(FILE, 1, data);
        BinaryStore.closeFile(FILE);
    }
}
