package unnamed;

/** Another name for Input, used by ChatPanel, ArenaMenu, CompanionTourScreen and split-screen pieces. */
public class KeyInput extends Input {
    public static boolean isClicked(int mask) {
        return isPressed(mask);
    }

    public static void clearAll() {
        clear();
    }

    public static void release() {
        clear();
    }

    public static void resetPointer() {
        clear();
    }

    public static void open(String key, String title, String text, int style, int minLength, int maxLength,
            int mode, boolean password) {
        openTextInput(key, title, text, style, minLength, maxLength, mode, password);
    }

    public static void setFocus(String key) {
        startTextInput(key);
    }

    public static void close() {
        closeTextBox();
    }

    public static void endInput() {
        closeTextBox();
    }

    public static void closeTextInput() {
        closeTextBox();
    }

    // one-letter names ArenaMenu uses. a(mask) only tests: ArenaMenu clears with c() where it acts
    // and leaves the press to its list (ListBox.d(list, 3)) where it does not.
    public static boolean a(int mask) { update(); return (pressedKeys & mask) != 0; }
    public static boolean a(int event, int x, int y, int w, int h) { return isTouched(event, x, y, w, h); }
    public static boolean b(int event, int x, int y, int w, int h) { return isTouched(event, x, y, w, h); }
    public static void c() { clear(); }
}
