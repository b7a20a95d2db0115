package unnamed;

/** Another name for LoadingScreen, used by MapScreen to change scene. */
public class SceneLoader extends LoadingScreen {
}
