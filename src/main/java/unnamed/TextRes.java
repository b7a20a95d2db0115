package unnamed;

/** Another name for I18n, used by GeneralPanel and WarScreen. */
public class TextRes extends I18n {
}
