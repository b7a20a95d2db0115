package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import main.MainCanvas;

// Key and pointer state over MainCanvas, and the phone's native text box for typed input.
public class Input implements CommandListener {
    /** Key presses (MainCanvas KEY_* bits) taken from the canvas and not yet cleared. */
    static int pressedKeys;

    /** Texts typed into the text box, by field key. */
    private static Hashtable texts = new Hashtable();
    private static TextBox box;
    private static String boxKey;
    private static int boxMinLength;
    private static final Command OK = new Command("\u786e\u5b9a", Command.OK, 1);
    private static final Command CANCEL = new Command("\u53d6\u6d88", Command.CANCEL, 1);
    private static final Input LISTENER = new Input();

    // ===== keys =====

    /**
     * Moves the presses the canvas has recorded into Input's key state. They stay there until
     * they are read or cleared.
     */
    public static void update() {
        for (int bit = MainCanvas.KEY_UP; bit <= MainCanvas.KEY_RIGHT_SOFT; bit <<= 1) {
            if (MainCanvas.consumeKey(bit)) {
                pressedKeys |= bit;
            }
        }
    }

    /**
     * True when a key of the mask has been pressed and not read or cleared since. Reading takes the
     * press, as MainCanvas.consumeKey does, so a press acts once (the screens read keys so, and
     * some read one only to drop it).
     */
    public static boolean isPressed(int mask) {
        update();
        boolean pressed = (pressedKeys & mask) != 0;
        pressedKeys &= ~mask;
        return pressed;
    }

    public static boolean isKeyPressed(int mask) {
        return isPressed(mask);
    }

    public static boolean pressed(int mask) {
        return isPressed(mask);
    }

    public static boolean keyPressed(int mask) {
        return isPressed(mask);
    }

    public static boolean isKeyDown(int mask) {
        return isPressed(mask);
    }

    /**
     * True while a key of the mask is held down. Callers pair it with the press test
     * (pressed || held) to catch a held key whose press has been cleared.
     */
    public static boolean isKeyHeld(int mask) {
        return MainCanvas.isKeyHeld(mask);
    }

    public static boolean isHeld(int mask) {
        return isKeyHeld(mask);
    }

    public static boolean keyHeld(int mask) {
        return isKeyHeld(mask);
    }

    public static boolean isRepeated(int mask) {
        return isKeyHeld(mask);
    }

    public static boolean isRepeating(int mask) {
        return isKeyHeld(mask);
    }

    public static boolean released(int mask) {
        return isKeyHeld(mask);
    }

    public static boolean isKeyReleased(int mask) {
        return isKeyHeld(mask);
    }

    public static boolean isKeyUp(int mask) {
        return isKeyHeld(mask);
    }

    public static boolean isTapped(int mask) {
        return isKeyHeld(mask);
    }

    /** Forgets key presses and held keys. */
    public static void clearKeys() {
        pressedKeys = 0;
        MainCanvas.clearKeys();
    }

    public static void consumeKey() {
        clearKeys();
    }

    /** True when a key of the mask has been pressed; that press is then cleared, so it acts once (the widget registries read keys so). */
    public static boolean consumeKey(int mask) {
        boolean pressed = isPressed(mask);
        pressedKeys &= ~mask;
        return pressed;
    }

    public static void consumeKeys() {
        clearKeys();
    }

    public static void releaseKeys() {
        clearKeys();
    }

    public static void resetKeys() {
        clearKeys();
    }

    public static void clearRepeat() {
        clearKeys();
    }

    /** Forgets keys and the pointer, so an input is acted on once. */
    public static void clear() {
        pressedKeys = 0;
        MainCanvas.resetInput();
    }

    public static void consume() {
        clear();
    }

    public static void reset() {
        clear();
    }

    public static void clearTouches() {
        clear();
    }

    public static void clearInput() {
        clear();
    }

    // ===== pointer =====

    /**
     * True when the pointer event (MainCanvas.TOUCH_TAP 1 for a press, 8 for a drag) is under way
     * inside the rectangle.
     */
    public static boolean isTouchIn(int event, int x, int y, int w, int h) {
        return MainCanvas.isTouchIn((byte) event, x, y, w, h);
    }

    public static boolean isPointerIn(int event, int x, int y, int w, int h) {
        return isTouchIn(event, x, y, w, h);
    }

    public static boolean isTouched(int event, int x, int y, int w, int h) {
        return isTouchIn(event, x, y, w, h);
    }

    public static boolean isTapIn(int event, int x, int y, int w, int h) {
        return isTouchIn(event, x, y, w, h);
    }

    public static boolean tapped(int event, int x, int y, int w, int h) {
        return isTouchIn(event, x, y, w, h);
    }

    public static boolean isTapped(int event, int x, int y, int w, int h) {
        return isTouchIn(event, x, y, w, h);
    }

    public static boolean isTappedIn(int event, int x, int y, int w, int h) {
        return isTouchIn(event, x, y, w, h);
    }

    public static boolean isTouchInRect(int event, int x, int y, int w, int h) {
        return isTouchIn(event, x, y, w, h);
    }

    public static boolean isClickedIn(int event, int x, int y, int w, int h) {
        return isTouchIn(event, x, y, w, h);
    }

    public static boolean hitArea(int event, int x, int y, int w, int h) {
        return isTouchIn(event, x, y, w, h);
    }

    public static boolean isHit(int event, int x, int y, int w, int h) {
        return isTouchIn(event, x, y, w, h);
    }

    public static boolean isInRect(int event, int x, int y, int w, int h) {
        return isTouchIn(event, x, y, w, h);
    }

    public static boolean isInRegion(int event, int x, int y, int w, int h) {
        return isTouchIn(event, x, y, w, h);
    }

    public static boolean isPointerPressed(int event, int x, int y, int w, int h) {
        return isTouchIn(event, x, y, w, h);
    }

    public static boolean isPointerReleased(int event, int x, int y, int w, int h) {
        return isTouchIn(event, x, y, w, h);
    }

    public static boolean isPointerReleasedIn(int event, int x, int y, int w, int h) {
        return isTouchIn(event, x, y, w, h);
    }

    public static boolean touchedIn(int event, int x, int y, int w, int h) {
        return isTouchIn(event, x, y, w, h);
    }

    public static boolean isTouchedIn(int event, int x, int y, int w, int h) {
        return isTouchIn(event, x, y, w, h);
    }

    public static boolean pointerIn(int event, int x, int y, int w, int h) {
        return isTouchIn(event, x, y, w, h);
    }

    public static boolean hitTest(int event, int x, int y, int w, int h) {
        return isTouchIn(event, x, y, w, h);
    }

    public static boolean isPressedIn(int event, int x, int y, int w, int h) {
        return isTouchIn(event, x, y, w, h);
    }

    /** The last pointer position; -1 when the pointer is up. */
    public static int touchX() {
        return MainCanvas.touchX;
    }

    public static int touchY() {
        return MainCanvas.touchY;
    }

    public static int getPointerX() {
        return touchX();
    }

    public static int getPointerY() {
        return touchY();
    }

    public static int getTouchX() {
        return touchX();
    }

    public static int getTouchY() {
        return touchY();
    }

    public static int pointerX() {
        return touchX();
    }

    public static int pointerY() {
        return touchY();
    }

    /** ProgressBarRegistry's name for the pointer y it drags a scroll bar by. */
    public static int getTouchTime() {
        return touchY();
    }

    // ===== native text box =====

    /**
     * Shows the phone's text box for the field key: title, starting text, at least minLength and
     * at most maxLength characters; mode 1 starts the box in digit input, mode 3 in Latin letters;
     * password hides the text. OK keeps the text for getText(key) and returns to the game;
     * cancel returns without it. style (0, once 1) has no meaning for the native box.
     */
    public static void openTextInput(String key, String title, String text, int style, int minLength,
            int maxLength, int mode, boolean password) {
        if (text != null && text.length() > maxLength) {
            text = text.substring(0, maxLength);
        }
        TextBox textBox = new TextBox(title, text, maxLength, password ? TextField.PASSWORD : TextField.ANY);
        if (mode == 1) {
            textBox.setInitialInputMode("IS_LATIN_DIGITS");
        } else if (mode == 3) {
            textBox.setInitialInputMode("IS_LATIN");
        }
        textBox.addCommand(OK);
        textBox.addCommand(CANCEL);
        textBox.setCommandListener(LISTENER);
        boxKey = key;
        boxMinLength = minLength;
        box = textBox;
        clear();
        SceneRouter.show(textBox);
    }

    public static void openInput(String key, String title, String text, int style, int minLength,
            int maxLength, int mode, boolean password) {
        openTextInput(key, title, text, style, minLength, maxLength, mode, password);
    }

    public static void openTextBox(String key, String title, String text, int style, int minLength,
            int maxLength, int mode, boolean password) {
        openTextInput(key, title, text, style, minLength, maxLength, mode, password);
    }

    public static void openEditor(String key, String title, String text, int style, int minLength,
            int maxLength, int mode, boolean password) {
        openTextInput(key, title, text, style, minLength, maxLength, mode, password);
    }

    public static void openPageInput(String key, String title, String text, int style, int minLength,
            int maxLength, int mode, boolean password) {
        openTextInput(key, title, text, style, minLength, maxLength, mode, password);
    }

    /** The form with a leading value (0 at every caller) that the native box has no use for. */
    public static void openTextInput(int unused, String key, String title, String text, int style,
            int minLength, int maxLength, int mode, boolean password) {
        openTextInput(key, title, text, style, minLength, maxLength, mode, password);
    }

    public static void openInput(int unused, String key, String title, String text, int style,
            int minLength, int maxLength, int mode, boolean password) {
        openTextInput(key, title, text, style, minLength, maxLength, mode, password);
    }

    public static void openTextDialog(int unused, String key, String title, String text, int style,
            int minLength, int maxLength, int mode, boolean password) {
        openTextInput(key, title, text, style, minLength, maxLength, mode, password);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (displayable != box) {
            return;
        }
        if (command == OK) {
            String text = box.getString();
            if (text.length() < boxMinLength) {
                return;
            }
            texts.put(boxKey, text);
        }
        box = null;
        SceneRouter.showCanvas();
    }

    /** The text last typed for the field, or "". */
    public static String getText(String key) {
        String text = (String) texts.get(key);
        return text == null ? "" : text;
    }

    public static String readText(String key) {
        return getText(key);
    }

    public static String textOf(String key) {
        return getText(key);
    }

    public static String getTextInput(String key) {
        return getText(key);
    }

    public static String inputText(String key) {
        return getText(key);
    }

    public static String text(String key) {
        return getText(key);
    }

    public static String getParam(String key) {
        return getText(key);
    }

    /** The text typed for the field, or the given text when there is none. */
    public static String getString(String key, String otherwise) {
        String text = (String) texts.get(key);
        return text == null ? otherwise : text;
    }

    /** Forgets the text typed for the field, so it is read once. */
    public static void clearText(String key) {
        texts.remove(key);
    }

    public static void clearTextInput(String key) {
        clearText(key);
    }

    public static void clearValue(String key) {
        clearText(key);
    }

    public static void closeText(String key) {
        clearText(key);
    }

    public static void clearInput(String key) {
        clearText(key);
    }

    public static void removeParam(String key) {
        clearText(key);
    }

    public static void resetField(String key) {
        clearText(key);
    }

    /** Starts a field afresh, without text left from an earlier entry. */
    public static void startTextInput(String key) {
        clearText(key);
    }

    /** Ends text entry: takes the text box away if it is showing and forgets all typed texts. */
    public static void closeTextBox() {
        texts.clear();
        if (box != null) {
            box = null;
            SceneRouter.showCanvas();
        }
    }

    public static void clearTextInput() {
        closeTextBox();
    }

    public static void commitText() {
        closeTextBox();
    }

    public static void cancel() {
        closeTextBox();
    }
}
