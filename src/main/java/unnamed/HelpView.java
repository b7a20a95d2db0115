package unnamed;

/** Another name for AlertScreen: its link page as LoginScreen opens it. */
public class HelpView extends AlertScreen {
    public static void open(String url) { openLink(url); }
}
