package unnamed;

// The instance (dungeon) battle context: which instance and level is fought, the stage of the instance run, and the body of its reinforcement request.
public class PlatformSettings {
    /** The instance (ItemTable id) being fought; 0 when none was chosen. */
    public static short instanceId;
    public static int instanceLevel;
    /** Stage of the instance run; AFTER_BATTLE once the battle view has been left for the main screen. */
    private static int state;
    public static final int AFTER_BATTLE = 4;

    /** True while a chosen instance's battle has not been left yet. */
    public static boolean isInstanceBattle() {
        return instanceId != 0 && state != AFTER_BATTLE;
    }

    public static void setState(int s) {
        state = s;
    }

    /** Body of an instance march request: short instance id, int a, int b, byte level. */
    public static byte[] buildRequest(short id, int a, int b, int level) {
        String key = "instanceRequest";
        BinaryStore.createWriter(key);
        BinaryStore.writeShort2(key, id);
        BinaryStore.writeInt2(key, a);
        BinaryStore.writeInt2(key, b);
        BinaryStore.writeByte2(key, (byte) level);
        byte[] body = BinaryStore.toByteArray(key);
        BinaryStore.closeWriter(key);
        return body;
    }
}
