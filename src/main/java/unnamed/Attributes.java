package unnamed;

/** Another name for TroopDefs, used by CityBuildMenu's mercenary pages (soldier type names). */
public class Attributes extends TroopDefs {
}
