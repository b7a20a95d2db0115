package unnamed;

/** Another name for SplashScreen (state 0), used by GameStateMachine. */
public class StartScreen extends SplashScreen {
}
