package unnamed;

/**
 * 文本配置数据表（静态 package 访问）
 */
final class TextTable {
	/**
	 * All fields start null; nothing in this class assigns them.
	 */
	static short[] shortIds;
	static String[] names;
	static byte[] flags;
	static byte[][] dataA;
	static byte[][] dataB;
	static byte[][] dataC;
	static String[][] texts;

	/** The text lookup under this name (CityBuildMenu, BattleFlow): I18n.translate. */
	static String get(int index, String name, String[][] replaceConfig) {
		return I18n.translate(index, name, replaceConfig);
	}
}
