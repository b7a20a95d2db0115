package unnamed;

/** Another name for Button, used by BattleFlow and GeneralPanel. */
public class Buttons extends Button {
    public static void resize(String name, int width, int height) {
        setSize(name, width, height);
    }
}
