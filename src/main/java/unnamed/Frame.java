package unnamed;

/** Another name for Painter, used by CityBuildMenu. */
public class Frame extends Painter {
    public static short imageFor(int id, int frame) { return resolveIcon(id, frame); }
    public static void close() { pressFeedback(); }
}
