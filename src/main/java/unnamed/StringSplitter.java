package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

// Splits text at a delimiter string, or into lines that fit a pixel width in the default font.
public class StringSplitter {
    private static Font font = ScreenConfig.defaultFont;

    /** Keeps the font that width splitting measures with. */
    public static void init(Font f) {
        font = f;
    }

    /**
     * The pieces between the occurrences of the whole delimiter string, empty pieces included, so
     * piece n stays at index n. With keepEmptyEnd false, empty pieces at the end (text that ends
     * in the delimiter) are left off.
     */
    public static String[] split(String text, String delimiter, boolean keepEmptyEnd) {
        Vector pieces = new Vector();
        int start = 0;
        if (delimiter.length() > 0) {
            int at;
            while ((at = text.indexOf(delimiter, start)) >= 0) {
                pieces.addElement(text.substring(start, at));
                start = at + delimiter.length();
            }
        }
        pieces.addElement(text.substring(start));
        int count = pieces.size();
        if (!keepEmptyEnd) {
            while (count > 0 && ((String) pieces.elementAt(count - 1)).length() == 0) {
                count--;
            }
        }
        String[] result = new String[count];
        for (int i = 0; i < count; i++) {
            result[i] = (String) pieces.elementAt(i);
        }
        return result;
    }

    /**
     * The text from index start, broken into lines no wider than width pixels; a line feed also
     * ends a line. A character wider than the width still gets a line of its own.
     */
    public static String[] split(String text, int width, int start) {
        Vector lines = new Vector();
        int lineStart = start;
        int lineWidth = 0;
        for (int i = start; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                lines.addElement(text.substring(lineStart, i));
                lineStart = i + 1;
                lineWidth = 0;
                continue;
            }
            int w = font.charWidth(c);
            if (lineWidth + w > width && i > lineStart) {
                lines.addElement(text.substring(lineStart, i));
                lineStart = i;
                lineWidth = 0;
            }
            lineWidth += w;
        }
        if (lineStart < text.length() || lines.size() == 0) {
            lines.addElement(text.substring(Math.min(lineStart, text.length())));
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
