package unnamed;

/** Another name for Button, used by VipMenu. */
public class Commands extends Button {
    /** A tap region of the given size (no style of its own). */
    public static void define(String name, int width, int height) {
        setSize(name, width, height);
    }

    public static void defineIcon(String name, int style, int image, int focusImage, String label, int width) {
        define(name, style, image, focusImage, label, width);
    }

    public static void setIcons(String name, short image, short focusImage) {
        setImage(name, image, focusImage);
    }
}
