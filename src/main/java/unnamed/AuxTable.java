package unnamed;

/**
 * 辅助配置数据表（静态 package 访问）
 */
final class AuxTable {
	/**
	 * All fields start null; nothing in this class assigns them.
	 */
	static short[] auxIds;
	static String[][] auxTexts;
	static byte[][] auxData;
}
