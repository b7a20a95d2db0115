package unnamed;

/** Another name for MathUtils, used by LoginScreen. */
public class RandomUtil extends MathUtils {
    public static int next(int bound) {
        return random(bound);
    }
}
