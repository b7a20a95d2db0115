/*
 * Loads two binary tables through BinaryStore into static arrays and answers lookups on them.
 * loadHeader reads a per-type table of byte codes, two names and a short value, skipping fields it
 * does not keep. loadRecords reads records, each with a long id, a type, fixed scalar fields, and
 * two variable-length groups whose lengths come from a byte before each group. The record arrays
 * are parallel and indexed by record position. describeEntry uses a record's type as an index into
 * the header names, so it needs both tables loaded.
 */
package unnamed;

/**
 * 该类存储从数据文件读取的充值档的数据 
 */
public final class ChargeData
{
    /**
     * Parallel to every other record array; indexOfId maps an id back to its position.
     */
    static long ids[];

    static byte[] types;

    static short[][] pairs;

    static byte[] flags;

    static int intValuesA[];

    static int intValuesB[];

    static long longArraysA[][];

    static long longArraysB[][];

    static String stringArrays[][];

    static byte byteArraysA[][];

    static byte byteArraysB[][];

    static byte byteArraysC[][];

    static int intArrays[][];

    private static short shortArrays[][];

    private static short shortValues[];

    private static byte codes[];
    
    private static short shortValuesB[];
    
    private static String names[];

    private static String names2[];

    /**
     * 加载充值档头档
     */
    public static void loadHeader(String fileName) {
    	// The count is read as a short, and each entry's code is kept only as its low byte.
    	int size = BinaryStore.readShort2(fileName);
    	short count = (short)size;
        codes = new byte[count];
        shortValuesB = new short[count];
        names = new String[count];
        names2 = new String[count];

        for (int idx = 0; idx < count; idx++) {
        	int code = BinaryStore.readShort2(fileName);
            codes[idx] = (byte) code;
            names[idx] = BinaryStore.readUtf(fileName);
            // These discarded reads consume fields this class does not keep, so later values land
            // on the right bytes; removing one would shift every following read.
            BinaryStore.readShort2(fileName);
            BinaryStore.readShort2(fileName);
            names2[idx] = BinaryStore.readUtf(fileName);
            BinaryStore.readShort2(fileName);
            shortValuesB[idx] = BinaryStore.readShort2(fileName);
            BinaryStore.readByte2(fileName);
            BinaryStore.readByte2(fileName);
            // len sub-records of nine fields each are read and dropped.
            byte len = BinaryStore.readByte2(fileName);
            for (int jdx = 0; jdx < len; jdx++) {
                BinaryStore.readByte2(fileName);
                BinaryStore.readInt2(fileName);
                BinaryStore.readInt2(fileName);
                BinaryStore.readShort2(fileName);
                BinaryStore.readShort2(fileName);
                BinaryStore.readByte2(fileName);
                BinaryStore.readShort2(fileName);
                BinaryStore.readShort2(fileName);
                BinaryStore.readInt2(fileName);
            }
        }
    }
    

    /**
     * 加载数据档
     */
    public static void loadRecords(String fileName) {
        // The record count is a signed byte, so at most 127 records can be loaded.
        byte count = BinaryStore.readByte2(fileName);
        ids = new long[count];
        types = new byte[count];
        pairs = new short[count][2];
        flags = new byte[count];
        intValuesA = new int[count];
        intValuesB = new int[count];
        longArraysA = new long[count][];
        longArraysB = new long[count][];
        stringArrays = new String[count][];
        byteArraysA = new byte[count][];
        byteArraysB = new byte[count][];
        byteArraysC = new byte[count][];
        intArrays = new int[count][];
        shortArrays = new short[count][];
        shortValues = new short[count];
        for (int idx = 0; idx < count; idx++) {
            ids[idx] = BinaryStore.readLong2(fileName);
            types[idx] = BinaryStore.readByte2(fileName);
            pairs[idx][0] = BinaryStore.readShort2(fileName);
            pairs[idx][1] = BinaryStore.readShort2(fileName);
            flags[idx] = BinaryStore.readByte2(fileName);
            intValuesA[idx] = BinaryStore.readInt2(fileName);
            intValuesB[idx] = BinaryStore.readInt2(fileName);
            shortValues[idx] = BinaryStore.readShort2(fileName);
            // The first group holds len longs. The second group's len sizes the seven parallel
            // arrays, which are filled field by field in file order.
            byte len = BinaryStore.readByte2(fileName);
            longArraysA[idx] = new long[len];
            for (int jdx = 0; jdx < len; jdx++) {
                longArraysA[idx][jdx] = BinaryStore.readLong2(fileName);
            }

            len = BinaryStore.readByte2(fileName);
            longArraysB[idx] = new long[len];
            stringArrays[idx] = new String[len];
            byteArraysA[idx] = new byte[len];
            byteArraysB[idx] = new byte[len];
            byteArraysC[idx] = new byte[len];
            intArrays[idx] = new int[len];
            shortArrays[idx] = new short[len];
            for (int jdx = 0; jdx < len; jdx++) {
                longArraysB[idx][jdx] = BinaryStore.readLong2(fileName);
                stringArrays[idx][jdx] = BinaryStore.readUtf(fileName);
                byteArraysA[idx][jdx] = BinaryStore.readByte2(fileName);
                byteArraysB[idx][jdx] = BinaryStore.readByte2(fileName);
                byteArraysC[idx][jdx] = BinaryStore.readByte2(fileName);
                intArrays[idx][jdx] = BinaryStore.readInt2(fileName);
                shortArrays[idx][jdx] = BinaryStore.readShort2(fileName);
            }
        }
    } 
    
    /**
     * The getters return the stored arrays themselves, so writes through them change the loaded
     * table.
     */
    public static long[] getIds() {
        return ids;
    }

    public static int indexOfId(long id) {
        // Linear search that returns -1 when nothing is loaded or the id is absent; with duplicate
        // ids the first wins.
        if (ids != null) {
            for (int idx = 0; idx < ids.length; idx++) {
                if (ids[idx] == id) {
                    return idx;
                }
            }
        }
        return -1;
    }
    
    public static String describeEntry(int idx) {
        String str = "";
        // Builds "name(a,b)" from the header name at the record's type and the record's pair, e.g.
        // type 2 with pair (3,5) gives names[2] followed by "(3,5)". A type at or beyond the
        // header count gives "".
        if (types[idx] < names.length) {
            str = new StringBuffer().append(names[types[idx]]).append("(")
                    .append(pairs[idx][0]).append(",").append(pairs[idx][1])
                    .append(")").toString();
        }
        return str;
    }

    
    public static int getTypeAt(int idx) {
        return types[idx];
    }

    public static int getFlagAt(int idx) {
        return flags[idx];
    }

    public static short[] getPairAt(int idx) {
        return pairs[idx];
    }

    public static int getIntValueA(int idx) {
        return intValuesA[idx];
    }

    public static int getIntValueB(int idx) {
        return intValuesB[idx];
    }

    public static long[] getLongArrayA(int idx) {
        return longArraysA[idx];
    }

    public static long[] getLongArrayB(int idx) {
        return longArraysB[idx];
    }

    public static String[] getStringArray(int idx) {
        return stringArrays[idx];
    }

    public static byte[] getByteArrayA(int idx) {
        return byteArraysA[idx];
    }

    public static byte[] getByteArrayB(int idx) {
        return byteArraysB[idx];
    }

    public static byte[] getByteArrayC(int idx) {
        return byteArraysC[idx];
    }

    public static short[] getShortArray(int idx) {
        return shortArrays[idx];
    }

    public static int[] getIntArray(int idx) {
        return intArrays[idx];
    }
    
    /*
     * 按类型码查找下标
     */
    private static int findCodeSlot(int code) {
        // The stored byte is widened before comparing with the int code.
        for (int idx = 0; idx < codes.length; idx++) {
            if (codes[idx] == code) {
                return idx;
            }
        }
        return -1;
    }

    public static int getValueByCode(int code) {
        int idx;
        // Unlike the name lookups, a missing code falls back to the first header entry's value, so
        // at least one header entry must be loaded.
        if ((idx = findCodeSlot(code)) >= 0) {
            return shortValuesB[idx];
        }
        return shortValuesB[0];
    }

    public static String getNameByCode(int code) {
        int idx;
        if ((idx = findCodeSlot(code)) >= 0) {
            return names[idx];
        }
        return "";
    }

    public static String getSecondNameByCode(int code) {
        int idx;
        if ((idx = findCodeSlot(code)) >= 0) {
            return names2[idx];
        }
        return "";
    }

    /*
     * long id 对应的 short值
     */
    public static int getShortByLong(long id) {
        int idx;
        // Maps a record id to its stored short via indexOfId, or -1 when the id is absent.
        if ((idx = indexOfId(id)) >= 0) {
            return shortValues[idx];
        }
        return -1;
    }
}
