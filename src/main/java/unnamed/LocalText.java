package unnamed;

/** Another name for I18n, used by BattleFlow. */
public class LocalText extends I18n {
}
