package unnamed;

/** Another name for Battle (the main screen, state 6), used by GameStateMachine (section-4 uses in CityBuildMenu mean DialogManager). */
public class MainScreen extends Battle {
}
