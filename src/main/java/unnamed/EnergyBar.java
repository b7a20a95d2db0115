package unnamed;

/** Another name for GuideScreen, used by CompanionTourScreen (stage current/max) and GameState. */
public class EnergyBar extends GuideScreen {
}
