package unnamed;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Canvas;

// Static platform utilities: screen size, clock, log, number/text checks, URL and byte coding, rectangles, sleep, exit.
public class ScreenUtil {

    /** The game canvas, stored by MainCanvas (as Geometry.canvas) when it is built. */
    public static Canvas canvas;

    // ===== screen size (ScreenConfig holds the size the canvas measured) =====

    public static int getWidth() {
        return ScreenConfig.screenWidth;
    }

    public static int getHeight() {
        return ScreenConfig.screenHeight;
    }

    public static int width() {
        return getWidth();
    }

    public static int height() {
        return getHeight();
    }

    public static int getScreenWidth() {
        return getWidth();
    }

    public static int getScreenHeight() {
        return getHeight();
    }

    public static int screenWidth() {
        return getWidth();
    }

    public static int screenHeight() {
        return getHeight();
    }

    public static int displayHeight() {
        return getHeight();
    }

    /** Asks the canvas for a repaint. */
    public static void refresh() {
        if (canvas != null) {
            canvas.repaint();
        }
    }

    // ===== local clock =====

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static long currentTime() {
        return currentTimeMillis();
    }

    public static long now() {
        return currentTimeMillis();
    }

    /**
     * A java.util.Calendar field (1 YEAR, 2 MONTH, 5 DAY_OF_MONTH, 11 HOUR_OF_DAY ...) of the time
     * in milliseconds. The month is given as 1 to 12, as the callers compare it with written dates.
     */
    public static int getDateField(long time, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(time));
        int value = calendar.get(field);
        return field == Calendar.MONTH ? value + 1 : value;
    }

    public static int getField(long time, int field) {
        return getDateField(time, field);
    }

    public static int getTimeField(long time, int field) {
        return getDateField(time, field);
    }

    // ===== log =====

    public static void log(String text) {
        System.out.println(text);
    }

    public static void debug(String text) {
        log(text);
    }

    public static void trace(String text) {
        log(text);
    }

    public static void showMessage(String text) {
        log(text);
    }

    public static void showTip(String text) {
        log(text);
    }

    // ===== numbers and text checks =====

    /** True for a non-empty string of the digits 0-9 only. */
    public static boolean isNumeric(String text) {
        if (text == null || text.length() == 0) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    public static boolean isNumber(String text) {
        return isNumeric(text);
    }

    /** True for a non-empty string of ASCII letters and digits only. */
    public static boolean isAlphanumeric(String text) {
        if (text == null || text.length() == 0) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!(c >= '0' && c <= '9' || c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z')) {
                return false;
            }
        }
        return true;
    }

    /** Account and password text: ASCII letters and digits only. */
    public static boolean isValidText(String text) {
        return isAlphanumeric(text);
    }

    /** The number in the text (surrounding blanks ignored); 0 when it is not a number. */
    public static long parseLong(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (Exception e) {
            log("not a number: " + text);
            return 0L;
        }
    }

    /** As parseLong, held to the int range, so an over-long number reads as the largest int. */
    public static int parseInt(String text) {
        long value = parseLong(text);
        if (value > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        if (value < Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        }
        return (int) value;
    }

    public static int parseNumber(String text) {
        return parseInt(text);
    }

    /** Index of the first element equal to the text, or -1. */
    public static int indexOf(String text, String[] array) {
        for (int i = 0; i < array.length; i++) {
            if (text.equals(array[i])) {
                return i;
            }
        }
        return -1;
    }

    // ===== URL and bytes =====

    /** Percent-encodes the UTF-8 bytes of the text for a URL query value. */
    public static String encode(String text) {
        byte[] bytes;
        try {
            bytes = text.getBytes("UTF-8");
        } catch (Exception e) {
            bytes = text.getBytes();
        }
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xff;
            if (b >= '0' && b <= '9' || b >= 'a' && b <= 'z' || b >= 'A' && b <= 'Z'
                    || b == '-' || b == '_' || b == '.' || b == '~') {
                out.append((char) b);
            } else {
                out.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 15));
            }
        }
        return out.toString();
    }

    /** The UTF-8 text of the bytes; "" for none. */
    public static String decode(byte[] data) {
        if (data == null) {
            return "";
        }
        try {
            return new String(data, "UTF-8");
        } catch (Exception e) {
            return new String(data);
        }
    }

    // ===== rectangles =====

    /**
     * Where rectangle 1 lies against rectangle 2: 1 wholly outside, 2 wholly inside, 4 partly
     * overlapping.
     */
    public static int intersect(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        if (x1 + w1 <= x2 || x2 + w2 <= x1 || y1 + h1 <= y2 || y2 + h2 <= y1) {
            return 1;
        }
        if (x1 >= x2 && y1 >= y2 && x1 + w1 <= x2 + w2 && y1 + h1 <= y2 + h2) {
            return 2;
        }
        return 4;
    }

    public static int outsideRect(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return intersect(x1, y1, w1, h1, x2, y2, w2, h2);
    }

    /** True when the point lies in the rectangle. */
    public static boolean inRect(int px, int py, int x, int y, int w, int h) {
        return px >= x && px < x + w && py >= y && py < y + h;
    }

    /** a / b rounded up. */
    public static int ceilDiv(int a, int b) {
        return (a + b - 1) / b;
    }

    // ===== threads =====

    /** Thread.sleep that swallows the interruption. */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    // ===== leaving the application =====

    /** Hands the URL to the phone (browser); false when the phone refuses it. */
    public static boolean openUrl(String url) {
        return SceneRouter.openUrl(url);
    }

    public static void exit() {
        SceneRouter.exit();
    }

    public static void exitApp() {
        exit();
    }
}
