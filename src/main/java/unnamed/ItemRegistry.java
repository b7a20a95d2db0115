package unnamed;

/** Another name for AuxTable (the companion-tour entries, scriptBanyou.sc), used by CompanionTourScreen and GameScriptManager. */
public class ItemRegistry extends AuxTable {
}
