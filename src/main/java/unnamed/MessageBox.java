package unnamed;

// The game help pages (scriptMMhelp.sc) and the frequent questions with answers (FAQ.txt).
public class MessageBox {
    public static String[] helpTitles;
    public static String[] helpTexts;
    public static String[] faqQuestions;
    public static String[] faqAnswers;

    /** short n; n x (UTF title, UTF text). */
    public static void loadHelpScript(String key) {
        short count = BinaryStore.readShort2(key);
        helpTitles = new String[count];
        helpTexts = new String[count];
        for (int i = 0; i < count; i++) {
            helpTitles[i] = BinaryStore.readUtf(key);
            helpTexts[i] = BinaryStore.readUtf(key);
        }
    }

    /** UTF-8 text, one question per line ("\r\n"), the question and its answer separated by a TAB. */
    public static void loadFaqScript(String key) {
        String[] lines = StringSplitter.split(ScreenUtil.decode(BinaryStore.readAllBytes(key)), "\r\n", false);
        faqQuestions = new String[lines.length];
        faqAnswers = new String[lines.length];
        for (int i = 0; i < lines.length; i++) {
            int tab = lines[i].indexOf('\t');
            faqQuestions[i] = tab >= 0 ? lines[i].substring(0, tab) : lines[i];
            faqAnswers[i] = tab >= 0 ? lines[i].substring(tab + 1) : "";
        }
    }
}
