package unnamed;

import java.util.Hashtable;

/** Marquee text labels: text wider than its box scrolls sideways in a loop, with the scroll position kept per key. */
public class CacheCleaner {
    /** key -> int[]{offset in px, frames to rest before moving}. */
    private static Hashtable states = new Hashtable();
    /** Frames the text rests at its start before each pass (about one second at 25 frames/s). */
    private static final int REST = 25;
    private static final int STEP = 2;
    /** Space between the end of the text and its next copy. */
    private static final int SPACING = 30;

    /**
     * Draws text in the box x,y,width (one line high, inside the current clip) in color. With scroll
     * false the text stands still at the box start and the key's position goes back to the start.
     */
    public static void drawScrolling(String key, String text, int x, int y, int width, boolean scroll, int color) {
        int[] state = (int[]) states.get(key);
        if (state == null) {
            state = new int[]{0, REST};
            states.put(key, state);
        }
        int[] clip = ConfigLoader.getClip();
        int left = Math.max(x, clip[0]);
        int top = Math.max(y, clip[1]);
        int right = Math.min(x + width, clip[0] + clip[2]);
        int bottom = Math.min(y + ConfigLoader.getFontHeight(), clip[1] + clip[3]);
        if (right > left && bottom > top) {
            ConfigLoader.setClip(left, top, right - left, bottom - top);
            ConfigLoader.setColor(color);
            if (!scroll) {
                state[0] = 0;
                state[1] = REST;
                ConfigLoader.drawString(text, x, y, 0);
            } else {
                int loop = ConfigLoader.stringWidth(text) + SPACING;
                ConfigLoader.drawString(text, x - state[0], y, 0);
                ConfigLoader.drawString(text, x - state[0] + loop, y, 0);
                if (state[1] > 0) {
                    state[1]--;
                } else {
                    state[0] += STEP;
                    if (state[0] >= loop) {
                        state[0] = 0;
                        state[1] = REST;
                    }
                }
            }
            ConfigLoader.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
    }

    public static void drawScrollingText(String key, String text, int x, int y, int width, boolean scroll, int color) {
        drawScrolling(key, text, x, y, width, scroll, color);
    }

    /** Forgets every label's position. */
    public static void clear() {
        states.clear();
    }

    public static void clean() {
        clear();
    }

    public static void reset() {
        clear();
    }
}
