package unnamed;

/** Another name for GameScriptManager, used by CompanionTourScreen. */
public class Settings extends GameScriptManager {
}
