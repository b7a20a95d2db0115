package unnamed;

/** Another name for Painter, used by LoginScreen; here the content area is the window below its title bar. */
public class Dialogs extends Painter {
    public static int contentTop;
    public static int contentHeight;

    public static void onSoftKey() { pressFeedback(); }
}
