package unnamed;

/** Another name for StringSplitter, used by MainCanvas (init), LoginScreen, RechargeManager and ShareDialog. */
public class FontLoader extends StringSplitter {
}
