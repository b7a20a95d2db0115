package unnamed;

/** Another name for I18n, used by ArenaMenu, CityBuildMenu and GeneralPanel pieces. */
public class Lang extends I18n {
}
