package unnamed;

/** The per-frame step of the timed screen effects: the entrance of the guide shown over the screen. */
public final class EffectManager {

    public static void update() {
        GuideScreen.tick();
    }
}
