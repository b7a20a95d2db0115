package unnamed;

/**
 * 辅助配置数据表（静态 package 访问）
 */
class AuxTable {
	/**
	 * All fields start null until loadBanyouScript fills them: auxTexts[i] = {name, description,
	 * animation path}, auxData[i] = {type}, auxFontIds[i] = badge image (-1 = none).
	 */
	static short[] auxIds;
	static String[][] auxTexts;
	static byte[][] auxData;
	static short[] auxFontIds;

	/**
	 * scriptBanyou.sc: short n; n x (short id, UTF name, UTF description, UTF animation path,
	 * byte type 1..16, short badge image id or -1).
	 */
	public static void loadBanyouScript(String key) {
		short count = BinaryStore.readShort2(key);
		auxIds = new short[count];
		auxTexts = new String[count][3];
		auxData = new byte[count][1];
		auxFontIds = new short[count];
		for (int i = 0; i < count; i++) {
			auxIds[i] = BinaryStore.readShort2(key);
			auxTexts[i][0] = BinaryStore.readUtf(key);
			auxTexts[i][1] = BinaryStore.readUtf(key);
			auxTexts[i][2] = BinaryStore.readUtf(key);
			auxData[i][0] = BinaryStore.readByte2(key);
			auxFontIds[i] = BinaryStore.readShort2(key);
		}
	}

	private static int indexOf(short id) {
		for (int i = 0; auxIds != null && i < auxIds.length; i++) {
			if (auxIds[i] == id)
				return i;
		}
		return -1;
	}

	public static String getName(short id) {
		int i = indexOf(id);
		return i >= 0 ? auxTexts[i][0] : "";
	}

	public static String getDescription(short id) {
		int i = indexOf(id);
		return i >= 0 ? auxTexts[i][1] : "";
	}

	/** "" when the entry has no animation. */
	public static String getAnimPath(short id) {
		int i = indexOf(id);
		return i >= 0 ? auxTexts[i][2] : "";
	}

	/** The entry's action type 1..16 (0 for an unknown id). */
	public static int getType(short id) {
		int i = indexOf(id);
		return i >= 0 ? auxData[i][0] : 0;
	}

	/** The badge image drawn on the entry's icon, -1 for none. */
	public static short getFontId(short id) {
		int i = indexOf(id);
		return i >= 0 ? auxFontIds[i] : -1;
	}
}
