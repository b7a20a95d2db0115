package unnamed;

/** Another name for EffectReset's info popup, used by CityBuildMenu after a purchase. */
public class PopupDialog extends EffectReset {
}
