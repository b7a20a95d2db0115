package unnamed;

/** Another name for LoadingScreen (state 58), used by GameStateMachine. */
public class DownloadScreen extends LoadingScreen {
}
