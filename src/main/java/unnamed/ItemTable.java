/*
 * Holds item records as parallel arrays indexed by record position, all filled by load from a
 * BinaryStore resource. Every lookup goes through indexOf, a linear scan by id. Lookups return a
 * default when the id is unknown or the table is not loaded yet: "" for strings, -1 for the
 * parent, null for sub-items and {0, 0} for the level range. load must run before any lookup
 * returns real data.
 */
package unnamed;

/**
 * 物品数据表，静态数据
 */
public class ItemTable {
	private static short[] itemIds;
	private static String[] itemNames;
	private static short[] parentIds;
	private static String[] itemDescs;
	public static String[] itemIcons;
	private static String[] itemTags;
	private static byte[] levelMin;
	private static byte[] levelMax;
	public static String[] subNames;

	public static String[] extraA;
	public static String[] extraB;

	public static short[][] itemSlots;

	private static short[][] subItemIds;
	private static short[][] subItemCounts;

	public static String[] itemTips;

	/**
	 * Returns a new array of {id, count} pairs for each sub-item slot, or null for an unknown id.
	 * The loop length comes from the id list, so the count list for the same record must be at
	 * least as long.
	 */
	public static short[][] getSubItems(short id) {
		int idx = indexOf(id);
		if (idx >= 0) {
			short[][] result = new short[subItemIds[idx].length][2];
			for (int i = 0; i < result.length; i++) {
				result[i][0] = subItemIds[idx][i];
				result[i][1] = subItemCounts[idx][i];
			}
			return result;
		}
		return null;
	}

	/**
	 * Returns false only for a known id whose maximum level is 2 or more; unknown ids count as
	 * buyable.
	 */
	public static boolean isBuyable(short id) {
		int idx = indexOf(id);
		if (idx >= 0 && levelMax[idx] >= 2)
			return false;

		return true;
	}

	/**
	 * Returns a new two-byte array {min, max}, left as {0, 0} when the id is unknown or the table
	 * is not loaded.
	 */
	public static byte[] getLevelRange(short id) {
		byte[] result = new byte[2];
		int idx = indexOf(id);
		if (idx >= 0 && levelMin != null && levelMax != null) {
			result[0] = levelMin[idx];
			result[1] = levelMax[idx];
		}
		return result;
	}

	public static String getTag(short id) {
		int idx = indexOf(id);
		if (idx >= 0 && itemTags != null)
			return itemTags[idx];
		return "";
	}

	public static String getDescription(short id) {
		int idx = indexOf(id);
		if (idx >= 0 && itemDescs != null)
			return itemDescs[idx];
		return "";
	}

	public static String getName(short id) {
		int idx = indexOf(id);
		if (idx >= 0 && itemNames != null)
			return itemNames[idx];
		return "";
	}

	public static short getParentId(short id) {
		int idx = indexOf(id);
		if (idx >= 0 && parentIds != null)
			return parentIds[idx];
		return -1;
	}

	/**
	 * Returns the first match when ids repeat, and -1 before load or when the id is absent.
	 */
	public static int indexOf(short id) {
		if (itemIds != null) {
			for (int i = 0; i < itemIds.length; i++) {
				if (itemIds[i] == id)
					return i;
			}
		}

		return -1;
	}

	/**
	 * Successive reads on the same resource name consume a record field by field. The order and
	 * number of reads here are the file layout: adding, dropping or reordering any read shifts
	 * every later field and every later record.
	 */
	public static void load(String resourceName) {
		short itemCount = BinaryStore.readShort2(resourceName);
		itemIds = new short[itemCount];
		itemNames = new String[itemCount];
		itemDescs = new String[itemCount];
		itemIcons = new String[itemCount];
		itemTags = new String[itemCount];
		parentIds = new short[itemCount];
		itemTips = new String[itemCount];
		levelMin = new byte[itemCount];
		levelMax = new byte[itemCount];
		subNames = new String[itemCount];
		extraA = new String[itemCount];
		extraB = new String[itemCount];

		itemSlots = new short[itemCount][];

		subItemIds = new short[itemCount][];
		subItemCounts = new short[itemCount][];

		// 按固定顺序读取每条记录，未使用的字段读取后丢弃
		for (int i = 0; i < itemCount; i++) {
			// Per record, unused fields are still read so that the following fields line up.
			itemIds[i] = BinaryStore.readShort2(resourceName);
			BinaryStore.readShort2(resourceName);
			BinaryStore.readShort2(resourceName);
			parentIds[i] = BinaryStore.readShort2(resourceName);
			itemNames[i] = BinaryStore.readUtf(resourceName);
			BinaryStore.readShort2(resourceName);
			itemDescs[i] = BinaryStore.readUtf(resourceName);
			itemIcons[i] = BinaryStore.readUtf(resourceName);
			itemTags[i] = BinaryStore.readUtf(resourceName);
			levelMin[i] = BinaryStore.readByte2(resourceName);
			levelMax[i] = BinaryStore.readByte2(resourceName);
			// The sub-item ids and counts each have their own length byte, so the two lists can
			// differ in length.
			byte gemsCount = BinaryStore.readByte2(resourceName);
			subItemIds[i] = new short[gemsCount];
			for (int j = 0; j < gemsCount; j++) {
				subItemIds[i][j] = BinaryStore.readShort2(resourceName);
			}
			gemsCount = BinaryStore.readByte2(resourceName);
			subItemCounts[i] = new short[gemsCount];
			for (int j = 0; j < gemsCount; j++) {
				// Counts are stored as signed bytes widened to short, so each lies in -128..127.
				subItemCounts[i][j] = BinaryStore.readByte2(resourceName);
			}
			byte gemTypeCount = BinaryStore.readByte2(resourceName);
			// This list is read only to advance past it.
			for (int j = 0; j < gemTypeCount; j++) {
				BinaryStore.readShort2(resourceName);
			}
			BinaryStore.readByte2(resourceName);
			byte count = BinaryStore.readByte2(resourceName);
			// The slot count is read as a signed byte, so a record holds at most 127 slots.
			itemSlots[i] = new short[count];
			for (int j = 0; j < count; j++) {
				itemSlots[i][j] = BinaryStore.readShort2(resourceName);
			}
			BinaryStore.readByte2(resourceName);
			byte classCount = BinaryStore.readByte2(resourceName);
			for (int j = 0; j < classCount; j++) {
				BinaryStore.readShort2(resourceName);
			}
			BinaryStore.readShort2(resourceName);
			BinaryStore.readShort2(resourceName);
			BinaryStore.readShort2(resourceName);
			byte culnum = BinaryStore.readByte2(resourceName);
			for (int j = 0; j < culnum; j++) {
				BinaryStore.readShort2(resourceName);
			}
			BinaryStore.readUtf(resourceName);
			BinaryStore.readInt2(resourceName);
			BinaryStore.readByte2(resourceName);
			subNames[i] = BinaryStore.readUtf(resourceName);
			extraA[i] = BinaryStore.readUtf(resourceName);
			extraB[i] = BinaryStore.readUtf(resourceName);
			BinaryStore.readByte2(resourceName);
			itemTips[i] = BinaryStore.readUtf(resourceName);
		}
	}
}
