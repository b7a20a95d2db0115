/*
 * Parallel static lookup arrays indexed by a key's position in keys; indexOfKey searches linearly,
 * and the getters return values or extraValues for that slot.
 */
package unnamed;

final class CodeTable {
	static short[] keys;
	
	// 状态位
	static boolean[] flags;
	
	static byte[] byteValues;
	
	static short values[];

	static String[] names;
	
	static short extraValues[];

	static String extraNames[];
	
	static short extraShorts[];

	/**
	 * 按key查找下标
	 */
	static int indexOfKey(int key) {
		for (int idx = 0; idx < keys.length; idx++) {
			if (keys[idx] == key) {
				return idx;
			}
		}
		return -1;
	}

    // 根据key值查询对应的值，找不到返回0
    public static int getValue(int key)
    {
        int idx = 0;
        
        // A missing key gives 0 here but -1 in getExtraValue.
        if ((idx = indexOfKey(key)) >= 0)
        {
            return values[idx];
        }
        return 0;
    }
    
    public static int getExtraValue(int key)
    {
        int idx = 0;
        
        if ((idx = indexOfKey(key)) >= 0)
        {
            return extraValues[idx];
        }
        return -1;
    }

}
