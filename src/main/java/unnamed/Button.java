package unnamed;

import java.util.Hashtable;

/** Registry of named button definitions (style, images, label, size) that button groups place and draw. */
public class Button {
    /** name -> int[]{style, image, focusImage, width, height}; style -1 marks an input/region entry. */
    private static Hashtable entries = new Hashtable();
    private static Hashtable labels = new Hashtable();

    /**
     * Defines (or redefines) a button: Painter button style, normal and focused image ids (-1: the
     * label is drawn instead), label and width. The height follows the style.
     */
    public static void define(String name, int style, int image, int focusImage, String label, int width) {
        entries.put(name, new int[]{style, image, focusImage, width, Painter.getButtonHeight(style)});
        labels.put(name, label == null ? "" : label);
    }

    public static void create(String name, int style, int image, int focusImage, String label, int width) {
        define(name, style, image, focusImage, label, width);
    }

    public static void register(String name, int style, int image, int focusImage, String label, int width) {
        define(name, style, image, focusImage, label, width);
    }

    public static void add(String name, int style, int image, int focusImage, String label, int width) {
        define(name, style, image, focusImage, label, width);
    }

    public static void addButton(String name, int style, int image, int focusImage, String label, int width) {
        define(name, style, image, focusImage, label, width);
    }

    /** Redefines a button completely (ShareDialog). */
    public static void setLabel(String name, int style, int image, int focusImage, String label, int width) {
        define(name, style, image, focusImage, label, width);
    }

    /**
     * Sets the size of an entry. An unknown name becomes an input/region entry of that size, whose
     * content the screen draws itself.
     */
    public static void setSize(String name, int width, int height) {
        int[] e = (int[]) entries.get(name);
        if (e == null) {
            entries.put(name, new int[]{-1, -1, -1, width, height});
            labels.put(name, "");
        } else {
            e[3] = width;
            e[4] = height;
        }
    }

    public static void createInput(String name, int width, int height) {
        setSize(name, width, height);
    }

    public static void addInput(String name, int width, int height) {
        setSize(name, width, height);
    }

    public static void setLabel(String name, String label) {
        if (entries.containsKey(name)) {
            labels.put(name, label == null ? "" : label);
        }
    }

    public static void setImage(String name, int image, int focusImage) {
        int[] e = (int[]) entries.get(name);
        if (e != null) {
            e[1] = image;
            e[2] = focusImage;
        }
    }

    public static void setColors(String name, int image, int focusImage) {
        setImage(name, image, focusImage);
    }

    public static void remove(String name) {
        entries.remove(name);
        labels.remove(name);
    }

    public static void clear() {
        entries.clear();
        labels.clear();
    }

    public static void reset() {
        clear();
    }

    public static void refreshSubButtonRegion() {
        clear();
    }

    public static boolean exists(String name) {
        return entries.containsKey(name);
    }

    /** 0 for an unknown name. */
    public static int getWidth(String name) {
        int[] e = (int[]) entries.get(name);
        return e == null ? 0 : e[3];
    }

    public static int width(String name) {
        return getWidth(name);
    }

    public static int getHeight(String name) {
        int[] e = (int[]) entries.get(name);
        return e == null ? 0 : e[4];
    }

    public static String getLabel(String name) {
        String label = (String) labels.get(name);
        return label == null ? "" : label;
    }

    /**
     * Draws the named button with its top-left corner at x,y. state 0 normal, 1 focused, 2 pressed
     * (both drawn with the focus image). Unknown names and input/region entries draw nothing and
     * return false.
     */
    public static boolean draw(String name, int x, int y, int state) {
        int[] e = (int[]) entries.get(name);
        if (e == null || e[0] < 0) {
            return false;
        }
        boolean focused = state != 0;
        int image = focused ? e[2] : e[1];
        if (image >= 0) {
            Painter.drawButton(x, y, e[0], e[3], image, focused);
        } else {
            Painter.drawButton(x, y, e[0], e[3], getLabel(name), focused);
        }
        return true;
    }
}
