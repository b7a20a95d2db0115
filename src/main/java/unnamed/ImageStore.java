package unnamed;

/** Another name for Fonts, used by screen pieces of BattleFlow, CityBuildMenu, GeneralPanel and LoginScreen. */
public class ImageStore extends Fonts {
    public static int frameHeight(int id, int frame) {
        return getHeight(id, frame);
    }
}
