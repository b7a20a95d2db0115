/*
 * Renames Painter's static drawing, dialog and touch helpers for its callers. Each method forwards
 * its arguments unchanged and holds no state. Several names share one target: iconImage, loadIcon
 * and toIcon reach resolveIcon, fontHeight and getBarHeight reach metric, and clearCommand,
 * consumeTouch and resetPanel reach pressFeedback. A change to one Painter method therefore
 * changes every name built on it.
 */
package unnamed;

/** Another name for Painter, used by CityBuildMenu, GeneralPanel, LoginScreen, BattleFlow, MapScreen and VipMenu. */
public class Ui extends Painter {
    public static int fontHeight(int style) { return metric(style); }
    public static short iconImage(int id, int frame) { return resolveIcon(id, frame); }
    public static short loadIcon(int id, int frame) { return resolveIcon(id, frame); }
    public static short toIcon(int id, int frame) { return resolveIcon(id, frame); }
    public static int drawDigits(int style, int value, int minDigits, int x, int y, boolean draw) { return drawNumber(style, value, minDigits, x, y, draw); }
    public static int drawCountdown(long seconds, int style, int x, int y) { return drawTime(seconds, style, x, y); }
    public static int getDigitHeight(int style) { return glyphHeight(style); }
    /** Here the fourth number is the anchor: the line is not cut. */
    public static void drawTextLine(String text, int x, int y, int anchor, int color) { drawString(text, x, y, anchor, color); }
    public static int drawClippedText(String text, int x, int y, int left, int top, int w, int h, int color, int outline) { return drawWrappedText(text, x, y, left, top, w, h, color, outline); }
    public static void drawSlots(String[] keys, short[][] icons, int padding) { layoutButtons(keys, icons, padding); }
    public static int updateButtonFocus(int focus, short[][][] positions, short[][][] sizes, int first, int clamp, int frames) { return updateGridFocus(focus, positions, sizes, first, clamp, frames); }
    /** Here a single text is the "request sent" wait. */
    public static void showDialog(String message) { showWaiting(message); }
    public static void clearCommand() { pressFeedback(); }
    public static void closePopup() { hide(); }
    public static void consumeTouch() { pressFeedback(); }
    public static int drawTabButton(int x, int y, int style, int w, int image, boolean focused) { return drawButton(x, y, style, w, image, focused); }
    public static int drawTextBar(int x, int y, int style, int w, String label, boolean focused) { return drawTextButton(x, y, style, w, label, focused); }
    public static int getBarHeight(int style) { return metric(style); }
    /**
     * Same value as touchState: both return pollTouch.
     */
    public static int getPopupState() { return pollTouch(); }
    public static boolean isMessageShown() { return isDialogShown(); }
    /**
     * The flag is passed to setCancelable.
     */
    public static void setButtonsVisible(boolean allowed) { setCancelable(allowed); }
    /**
     * setMessageDimmed, setMessageShown and setProgress all pass their flag to setDialogShown, so
     * each shows or hides the same dialog.
     */
    public static void setMessageDimmed(boolean shown) { setDialogShown(shown); }
    public static void setMessageShown(boolean shown) { setDialogShown(shown); }
    public static void setProgress(boolean shown) { setDialogShown(shown); }
    /** The flag only: the wait stays up, its progress being its text (setProgressText). */
    public static void setProgressVisible(boolean shown) { setShownFlag(shown); }
    public static int touchState() { return pollTouch(); }
    /**
     * Unlike drawTextLine, the colour and outline come before the anchor here, which selects a
     * different drawString overload.
     */
    public static void drawTextStyled(String text, int x, int y, int color, int outline, int anchor) { drawString(text, x, y, color, outline, anchor); }
    public static void resetPanel() { pressFeedback(); }
}
