package unnamed;

/** Another name for Audio, used by MapScreen. */
public class Music extends Audio {
    public static void stop() {
        stopMusic();
    }
}
