package unnamed;

/** Another name for AccountScreen, used by SplashScreen's exit for channel "Nine1" (back to the channel sign-in). */
public class ChannelLogin extends AccountScreen {
}
