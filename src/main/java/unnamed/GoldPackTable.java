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

	/** A new order serial: the current time in milliseconds followed by four random digits. */
	public static String createSerial() {
		StringBuffer serial = new StringBuffer().append(ScreenUtil.currentTimeMillis());
		for (int i = 0; i < 4; i++) {
			serial.append(MathUtils.random(10));
		}
		return serial.toString();
	}
	
}
