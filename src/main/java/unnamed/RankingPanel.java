package unnamed;

/** Another name for CampScreen (ranking screen), used by MapScreen's menu. */
public class RankingPanel extends CampScreen {
}
