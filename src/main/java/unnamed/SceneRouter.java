package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import main.MainCanvas;
import main.MainMIDlet;

/** Keeps the MIDlet and the game canvas: app properties, URL hand-off, native text screens and exit. */
public class SceneRouter {
    public static MainMIDlet midlet;
    public static MainCanvas canvas;

    public static void init(MainMIDlet m, MainCanvas c) {
        midlet = m;
        canvas = c;
    }

    /** A property of the JAD/manifest, or null. */
    public static String getAppProperty(String key) {
        return midlet == null ? null : midlet.getAppProperty(key);
    }

    /** Hands a URL to the phone (browser, dialer); false when the phone refuses it. */
    public static boolean openUrl(String url) {
        try {
            if (midlet == null) {
                return false;
            }
            midlet.platformRequest(url);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Shows a native screen (e.g. a TextBox) in place of the canvas. */
    public static void show(Displayable screen) {
        if (midlet != null) {
            Display.getDisplay(midlet).setCurrent(screen);
        }
    }

    /** Shows the game canvas again. */
    public static void showCanvas() {
        show(canvas);
    }

    /** Ends the canvas loop; the loop then quits the MIDlet. */
    public static void exit() {
        if (canvas != null) {
            canvas.stop();
        }
    }
}
