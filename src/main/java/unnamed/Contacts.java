package unnamed;

/** Another name for BattleReset: the rows of its target search page (faces, titles, names, levels, states) as CityBuildMenu's list draws them. */
public class Contacts extends BattleReset {
}
