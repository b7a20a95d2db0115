package unnamed;

/** The root scene: it hosts the game's state machine, from the splash screen on. */
public class MainMenuScene extends SceneManager {
    public MainMenuScene() {
        GameStateMachine.reset();
    }

    public void update() {
        GameStateMachine.update();
    }

    public void render() {
        GameStateMachine.render();
    }
}
