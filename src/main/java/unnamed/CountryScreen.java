package unnamed;

/** Another name for AlertScreen: the country screen and country choice as GameStateMachine runs them (states 8 and 52). */
public class CountryScreen extends AlertScreen {
}
