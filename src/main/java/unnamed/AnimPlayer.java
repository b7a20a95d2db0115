package unnamed;

/** Another name for Animation, used by SplashScreen and CompanionTourScreen. */
public class AnimPlayer extends Animation {
}
