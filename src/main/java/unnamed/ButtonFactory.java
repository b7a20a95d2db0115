package unnamed;

/** Another name for Button, used by CityBuildMenu, LoginScreen and GeneralPanel. */
public class ButtonFactory extends Button {
}
