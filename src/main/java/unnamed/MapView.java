package unnamed;

/** Another name for Battle (the world point it keeps for the world screen), used by LoginScreen to centre on the home city after the game login. */
public class MapView extends Battle {
    static void focus(int x, int y) {
        focusX = x;
        focusY = y;
    }

    static void scrollTo(int left, int top) {
        viewLeft = left;
        viewTop = top;
    }
}
