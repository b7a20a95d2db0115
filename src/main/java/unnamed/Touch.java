package unnamed;

/** Another name for Input, used by CityBuildMenu. */
public class Touch extends Input {
    public static boolean hit(int event, int x, int y, int w, int h) {
        return isTouchIn(event, x, y, w, h);
    }
}
