package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import main.MainCanvas;

/** Registry of named tab strips: tabs (image pair and label) along the top of a rectangle, one selected tab, driven by keys and touch. */
public class MenuLoader {

    /** Colour of the selected tab's label, and of the others. */
    private static final int SELECTED_COLOR = 8321219;
    private static final int LABEL_COLOR = 13421772;

    /** One strip. images and labels are parallel, one entry per tab. */
    static final class Strip {
        short[] rect = new short[4];
        /** {normal, selected} image per tab; null for a tab without images. */
        final Vector images = new Vector();
        final Vector labels = new Vector();
        int selected;
        /** How far the tabs are scrolled to the left, in pixels, when they are wider than the strip. */
        int offset;
        /** Painter frame style drawn behind every tab, 0 for none. */
        int style;
        /** Pixels between two tabs. */
        int gap;
    }

    private static Hashtable strips = new Hashtable();

    private static Strip find(String name) {
        return (Strip) strips.get(name);
    }

    /** Starts the strip afresh, without tabs; its rectangle is given by setBounds. */
    public static void create(String name) {
        strips.put(name, new Strip());
    }

    /**
     * Registers the strip in rect and returns true. A strip already registered keeps its tabs,
     * takes the new rectangle and gives false, so callers add the tabs only once.
     */
    public static boolean create(String name, short[] rect) {
        boolean created = find(name) == null;
        setBounds(name, rect);
        return created;
    }

    /** create(name, rect) with a frame style drawn behind the tabs. */
    public static boolean createStyled(String name, short[] rect, int style) {
        boolean created = create(name, rect);
        find(name).style = style;
        return created;
    }

    public static void remove(String name) {
        strips.remove(name);
    }

    /** Forgets every strip. */
    public static void clear() {
        strips = new Hashtable();
    }

    /** Sets the strip's rectangle (x, y, width, height), registering the strip when it is new. */
    public static void setBounds(String name, short[] rect) {
        Strip s = find(name);
        if (s == null) {
            s = new Strip();
            strips.put(name, s);
        }
        for (int i = 0; i < 4 && i < rect.length; i++) {
            s.rect[i] = rect[i];
        }
    }

    public static void setWidth(String name, int width) {
        Strip s = find(name);
        if (s != null) {
            s.rect[2] = (short) width;
        }
    }

    public static void setStyle(String name, int style, int gap) {
        Strip s = find(name);
        if (s != null) {
            s.style = style;
            s.gap = gap;
        }
    }

    /** Adds a tab showing images[0], or images[1] while selected, with the label centred over it. */
    public static void addTab(String name, short[] images, String label) {
        Strip s = find(name);
        if (s != null) {
            s.images.addElement(images);
            s.labels.addElement(label);
        }
    }

    /** The selected tab, -1 for an unknown strip or one without tabs. */
    public static int getSelected(String name) {
        Strip s = find(name);
        return s == null || s.images.size() == 0 ? -1 : s.selected;
    }

    /** Selects a tab (kept within the strip) and scrolls the tabs so that it is in view. */
    public static void select(String name, int index) {
        Strip s = find(name);
        if (s == null) {
            return;
        }
        if (index > s.images.size() - 1) {
            index = s.images.size() - 1;
        }
        s.selected = index < 0 ? 0 : index;
        if (s.images.size() > 0) {
            int left = tabLeft(s, s.selected);
            int right = left + tabWidth(s, s.selected);
            if (left < s.offset) {
                s.offset = left;
            } else if (right > s.offset + s.rect[2]) {
                s.offset = right - s.rect[2];
            }
        }
    }

    public static void setOffset(String name, int offset) {
        Strip s = find(name);
        if (s != null) {
            s.offset = offset;
        }
    }

    /**
     * One frame of input. With bit 1 of mode, left and right step to the neighbouring tab; with
     * bit 2, a tap on a tab selects it. Returns the selected tab.
     */
    public static int handleInput(String name, int mode) {
        Strip s = find(name);
        if (s == null) {
            return -1;
        }
        int count = s.images.size();
        if ((mode & 2) != 0) {
            for (int i = 0; i < count; i++) {
                int x = s.rect[0] + tabLeft(s, i) - s.offset;
                if (MainCanvas.isTouchIn((byte) MainCanvas.TOUCH_TAP, x, s.rect[1], tabWidth(s, i), tabHeight(s, i))
                        && MainCanvas.isTouchIn((byte) MainCanvas.TOUCH_TAP, s.rect[0], s.rect[1], s.rect[2], tabHeight(s, i))) {
                    Input.clear();
                    select(name, i);
                    return s.selected;
                }
            }
        }
        if ((mode & 1) != 0) {
            if (s.selected > 0 && Input.consumeKey(MainCanvas.KEY_LEFT)) {
                select(name, s.selected - 1);
            } else if (s.selected < count - 1 && Input.consumeKey(MainCanvas.KEY_RIGHT)) {
                select(name, s.selected + 1);
            }
        }
        return getSelected(name);
    }

    /** Draws the tabs left to right from the strip's top-left corner, cut to the strip's width. */
    public static void draw(String name) {
        Strip s = find(name);
        if (s == null) {
            return;
        }
        int height = 0;
        for (int i = 0; i < s.images.size(); i++) {
            if (tabHeight(s, i) > height) {
                height = tabHeight(s, i);
            }
        }
        int[] clip = ConfigLoader.getClip();
        ConfigLoader.setClip(s.rect[0], s.rect[1], s.rect[2], height);
        for (int i = 0; i < s.images.size(); i++) {
            int x = s.rect[0] + tabLeft(s, i) - s.offset;
            int w = tabWidth(s, i);
            int h = tabHeight(s, i);
            boolean selected = i == s.selected;
            if (s.style != 0) {
                Painter.drawFrame(s.style, x, s.rect[1], w, h);
            }
            short[] images = (short[]) s.images.elementAt(i);
            if (images != null && images.length > 0) {
                Fonts.drawImage(images[selected && images.length > 1 ? 1 : 0], x, s.rect[1], 0);
            }
            String label = (String) s.labels.elementAt(i);
            if (label != null && label.length() > 0) {
                ConfigLoader.setColor(selected ? SELECTED_COLOR : LABEL_COLOR);
                ConfigLoader.drawString(label, x + (w - ConfigLoader.stringWidth(label)) / 2,
                        s.rect[1] + (h - ConfigLoader.getFontHeight()) / 2, 0);
            }
        }
        ConfigLoader.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    /** Left edge of tab index, measured from the strip's left edge before scrolling. */
    private static int tabLeft(Strip s, int index) {
        int x = 0;
        for (int i = 0; i < index; i++) {
            x += tabWidth(s, i) + s.gap;
        }
        return x;
    }

    /**
     * A tab is as wide as its image, or as its label with 5 px either side when that is wider. A
     * tab with neither takes an even share of the strip.
     */
    private static int tabWidth(Strip s, int index) {
        short[] images = (short[]) s.images.elementAt(index);
        String label = (String) s.labels.elementAt(index);
        int w = images != null && images.length > 0 ? Fonts.getImageWidth(images[0], 0) : 0;
        if (label != null && label.length() > 0 && ConfigLoader.stringWidth(label) + 10 > w) {
            w = ConfigLoader.stringWidth(label) + 10;
        }
        return w > 0 ? w : s.rect[2] / s.images.size();
    }

    private static int tabHeight(Strip s, int index) {
        short[] images = (short[]) s.images.elementAt(index);
        int h = images != null && images.length > 0 ? Fonts.getImageHeight(images[0], 0) : 0;
        return h > 0 ? h : ConfigLoader.getFontHeight() + 4;
    }

    // Other names the callers use for the members above.

    public static void open(String name) { create(name); }
    public static void clear(String name) { remove(name); }
    public static void clearGroup(String name) { remove(name); }
    public static void setRect(String name, short[] rect) { setBounds(name, rect); }
    public static void addItem(String name, short[] images, String label) { addTab(name, images, label); }
    public static void addLabel(String name, short[] images, String label) { addTab(name, images, label); }
    public static void addLayer(String name, short[] images, String label) { addTab(name, images, label); }
    public static int getSelectedIndex(String name) { return getSelected(name); }
    public static int getTab(String name) { return getSelected(name); }
    public static int getValue(String name) { return getSelected(name); }
    public static int indexOf(String name) { return getSelected(name); }
    public static int lookupLabel(String name) { return getSelected(name); }
    public static void setSelected(String name, int index) { select(name, index); }
    public static void setSelectedIndex(String name, int index) { select(name, index); }
    public static void setIndex(String name, int index) { select(name, index); }
    public static void setState(String name, int index) { select(name, index); }
    public static void setVisible(String name, int index) { select(name, index); }
    public static int update(String name, int mode) { return handleInput(name, mode); }
    public static int updateLabel(String name, int mode) { return handleInput(name, mode); }
    public static int setValue(String name, int mode) { return handleInput(name, mode); }
    public static void show(String name) { draw(name); }
}
