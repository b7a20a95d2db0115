package unnamed;

/** A scene the canvas loop updates and renders each frame, and the holder of the current one. */
public abstract class SceneManager {
    private static SceneManager current;

    public static void setScene(SceneManager scene) {
        current = scene;
    }

    public static SceneManager getCurrentScene() {
        return current;
    }

    public abstract void update();

    public abstract void render();
}
