package unnamed;

/** Another name for AlertScreen: its number-input popup as GeneralPanel opens it. */
public class NumberInput extends AlertScreen {
}
