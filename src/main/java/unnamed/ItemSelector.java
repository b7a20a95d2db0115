package unnamed;

// Another name for CityBuildMenu: its item chooser (open, openSelector, openWithChoices) as GeneralPanel calls it.
public class ItemSelector extends CityBuildMenu {
}
