package unnamed;

/** Another name for EffectReset (role screen and info popup), used by GeneralPanel, CompanionTourScreen, CityBuildMenu and BattleFlow. */
public class DialogHelper extends EffectReset {
    public static void openDialog(String text, short confirmImage, String[] names, short[] images, short backImage, boolean dim) {
        show(text, confirmImage, names, images, backImage, dim);
    }

    public static void show() { open(); }
}
