package unnamed;

// Another name for CityBuildMenu: the city screen as GameStateMachine runs it in states 12 and 40.
public class Screen12 extends CityBuildMenu {
    static void draw() { render(); }
    static void reset() { reset2(); }
    static void setup(int tab) { setTab(tab); }
    static void setup(long seed) { setSeed(seed); }
    static int updateSecondary() { return handleListInput(); }
    static void drawSecondary() { drawItemList(); }
}
