package unnamed;

/** Another name for Screen62 (help pages), used by BattleFlow's customer-service tab and CompanionTourScreen. */
public class Navigator extends Screen62 {
}
