package unnamed;

/** Another name for I18n, used by GameStateMachine. */
public class Localization extends I18n {
}
