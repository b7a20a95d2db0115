package unnamed;

/** Another name for AlertScreen, used by GeneralPanel (its number input), CompanionTourScreen and LoginScreen. */
public class Downloader extends AlertScreen {
    public static void drawProgress() { draw(); }
}
