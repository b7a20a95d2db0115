package unnamed;

public final class GoldPackTable {
	
	private static String t[][] = {
		{"002","8黄金包","1元"},
		{"003","40黄金包","5元"},		
		{"004","90黄金包","10元"},
		{"005","180黄金包","20元"},
		{"006","280黄金包","30元"},
		{"007","480黄金包","50元"},
		{"008","980黄金包","100元"},

	};
	
	public static byte packIndex;
	
	public static String blankText() {
		return "";
	}
	
}
