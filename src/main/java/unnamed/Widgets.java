/*
 * Gives Button's static widget calls extra names. Each method passes its arguments straight to one
 * inherited Button method and adds nothing of its own, so a name says only how its caller refers
 * to the call.
 */
package unnamed;

/** Another name for Button, used by the dialect-2 screens (ChatPanel, CompanionTourScreen, LoginScreen, ...). */
public class Widgets extends Button {
    /**
     * The five six-argument names here, addWidget through registerButton, all reach define with
     * the same arguments, so a widget made through any one of them is the same widget.
     */
    public static void addWidget(String name, int style, int image, int focusImage, String label, int width) {
        define(name, style, image, focusImage, label, width);
    }

    public static void createButton(String name, int style, int image, int focusImage, String label, int width) {
        define(name, style, image, focusImage, label, width);
    }

    public static void createLabel(String name, int style, int image, int focusImage, String label, int width) {
        define(name, style, image, focusImage, label, width);
    }

    public static void defineButton(String name, int style, int image, int focusImage, String label, int width) {
        define(name, style, image, focusImage, label, width);
    }

    public static void registerButton(String name, int style, int image, int focusImage, String label, int width) {
        define(name, style, image, focusImage, label, width);
    }

    /**
     * createField and addLabel both only call setSize on the named widget; neither defines it, so
     * define must have run for that name first.
     */
    public static void createField(String name, int width, int height) {
        setSize(name, width, height);
    }

    public static void addLabel(String name, int width, int height) {
        setSize(name, width, height);
    }

    /**
     * Passes the normal and the focused image ids through to setImage unchanged.
     */
    public static void setImages(String name, int image, int focusImage) {
        setImage(name, image, focusImage);
    }

    // one-letter names ArenaMenu uses
    public static void a(String name, int style, int image, int focusImage, String label, int width) { addButton(name, style, image, focusImage, label, width); }
}
