/*
 * Gives localized text by 1-based record index. init splits the decoded data into raw lines and
 * sizes empty key and value caches. translate parses a line into key and value on first access,
 * turns each literal backslash-n into a newline, and returns the value only when the caller's name
 * equals the stored key. Names starting with "re" also get their ${name} placeholders replaced.
 */
package unnamed;

public class I18n {

	/**
	 * inited
	 */
	private static boolean initialized = false;
	/**
	 * global identification 
	 */
	private static String[] keys = null;
	/**
	 * global identification's value
	 */
	private static String[] values = null;
	/**
	 * initial of source data 
	 */
	private static String[] rawLines = null;
	
	/**
	 * 按照记录下标和名字取得多语言文本
	 * 
	 * 名字以"re"开头时，文本中形如${name}的占位符会按照传入的(名字, 值)组替换
	 * @param index
	 * @param name
	 * @param replaceConfig
	 */
	public static String translate(int index, String name, String[][] replaceConfig) {
		// initial determine
		if (!I18n.initialized || I18n.keys == null) {
			// An uninitialized call asks GameScriptManager.loadSentences for the data before
			// continuing.
			Display.log("多语言提取器未被初始化！！！");
			GameScriptManager.loadSentences();
		}
		// Callers pass 1-based indexes, so index 1 reads rawLines[0].
		index--;
		// 首次访问时解析该行记录
		if (I18n.keys[index] == null) {
			int splitlength;
			String tSplitStr = "\\n";
			splitlength = tSplitStr.length();
			// An empty line leaves the key null, so the name check below returns "". A line with
			// fewer than three tab fields returns "" and is parsed again on every call.
			if (!I18n.rawLines[index].equals("")) {
				String line = I18n.rawLines[index];
				String[] tCutStr = StringSplitter.split(
						line, "\t", true);
				if (tCutStr.length < 3) {
					Display.log("多语言提取器初始化，格式不合法：" + I18n.rawLines[index]);
					return "";
				}
				I18n.keys[index] = tCutStr[1].trim();
				I18n.values[index] = tCutStr[2].trim();
				
				// 对\n做字符处理 开始
				int nextIndex = 0;
				// Each two-character backslash-n sequence in the value becomes a real newline
				// character, repeated until none remain.
				while(true) {
					nextIndex = I18n.values[index].indexOf(tSplitStr);
					if(nextIndex >= 0) {
						String start = I18n.values[index].substring(0,nextIndex);
						String end = I18n.values[index].substring(nextIndex+splitlength);
						I18n.values[index] = start+"\n"+end;
					} else {
						break;
					}
				}
				//对\n做字符处理 结束
			}
		}
		
		// 是否是正确的key的判定
		if (!name.equals(I18n.keys[index])) {
			return "";
		}
		
		String resValue = I18n.values[index];

		// do to translate in config information
		if (name.startsWith("re")) {
			if (replaceConfig != null) {
				for (int i = 0; i < replaceConfig.length; i++) {
					if(replaceConfig[i] == null 
							|| replaceConfig[i].length < 2) {
						continue;
					}
					
					String des = "${" + replaceConfig[i][0] + "}";
					int curIndex = 0;
					int length = des.length();
					while (true) {
						
						curIndex = resValue.indexOf(des, curIndex);
						if(curIndex >= 0) {
							String start = resValue.substring(0,curIndex);
							String end = resValue.substring(curIndex+length);
							resValue = start+replaceConfig[i][1]+end;
							// Searching resumes after the inserted value, so a value containing
							// its own placeholder is not expanded again. E.g. "Hi ${n}!" with
							// {"n","Tom"} gives "Hi Tom!".
							curIndex = resValue.length() - end.length();
						} else {
							break;
						}
					}
				}
			}
		}

		return resValue;
	}

	/**
	 * get, getText and text are plain aliases of translate.
	 */
	public static String get(int index, String name, String[][] replaceConfig) {
		return translate(index, name, replaceConfig);
	}

	public static String getText(int index, String name, String[][] replaceConfig) {
		return translate(index, name, replaceConfig);
	}

	public static String text(int index, String name, String[][] replaceConfig) {
		return translate(index, name, replaceConfig);
	}

	/**
	 * the emphasised function that init translater
	 * data : "1	freeto"
	 */
	public static void init(byte[] data){
		Display.log("多语言提取器正在初始化！！！");
		I18n.initialized = false;
		I18n.keys = null;
		I18n.values = null;
		String fullData = Display.bytesToString(data);
		
		I18n.rawLines = StringSplitter.split(fullData, "\r\n#", true);
		I18n.keys = new String[I18n.rawLines.length];
		I18n.values = new String[I18n.rawLines.length];

		Display.log("多语言提取器初始化完成。。。。！！！");
		I18n.initialized = true;
	}

}
