package unnamed;

/** Another name for I18n, used by CityBuildMenu, LoginScreen and VipMenu. */
public class Texts extends I18n {
}
