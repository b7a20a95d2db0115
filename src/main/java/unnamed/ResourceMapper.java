/*
 * Maps resource ids through a table loaded lazily from a bundled script file, but only while
 * GameScriptManager reports a non-zero mode; in mode 0 ids pass through unchanged. The table is
 * read once, and any id missing from it maps to itself.
 */
package unnamed;

public final class ResourceMapper {
    private static short[][] mappingTable;
    private static boolean mappingLoaded = false;

    public static short mapResourceId(short id) {
        if (GameScriptManager.getMode() == 0) {
            return id;
        }
        // The load runs once even if the file is missing: the reads then return 0, which gives an
        // empty table.
        if (!mappingLoaded) {
            String KEY = "residmapping";
            BinaryStore.loadResource("/script/scriptResMapping.sc", KEY);
            String key = KEY;
            short count = BinaryStore.readShort2(KEY);
            mappingTable = new short[(int)count][2];
            for (int i = 0; i < count; ++i) {
                // Each entry starts with a short that is skipped, then the from and to ids, stored
                // as ints and narrowed to short.
                BinaryStore.readShort2(key);
                mappingTable[i][0] = (short)BinaryStore.readInt2(key);
                mappingTable[i][1] = (short)BinaryStore.readInt2(key);
            }
            BinaryStore.closeReader(KEY);
            mappingLoaded = true;
        }
        if (mappingTable == null) {
            return id;
        }
        for (int i = 0; i < mappingTable.length; ++i) {
            if (mappingTable[i][0] != id) continue;
            return mappingTable[i][1];
        }
        return id;
    }
}
