/*
 * Holds a fixed seven-row pack table and delegates serial creation to GoldPackTable, which appends
 * four random digits to the current millisecond time.
 */
package unnamed;

public final class GoldPackTable2 {
	
	private static String t[][] = {
		{"1","8黄金包","1"},
		{"1","40黄金包","5"},		
		{"1","90黄金包","10"},
		{"1","180黄金包","20"},
		{"1","280黄金包","30"},
		{"1","480黄金包","50"},
		{"1","980黄金包","100"},
	};
	
	public static byte packIndex;
	
	public static String blankText() {
		return "";
	}

	public static String createSerial() {
		return GoldPackTable.createSerial();
	}
	
}
