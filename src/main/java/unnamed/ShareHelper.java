package unnamed;

/** Another name for ShareDialog, used by GeneralPanel to offer a share after an equipment upgrade. */
public class ShareHelper extends ShareDialog {
    /** Offers the share (the share icon then opens the dialog). */
    public static void show(String name) {
        setPendingText(name);
    }
}
