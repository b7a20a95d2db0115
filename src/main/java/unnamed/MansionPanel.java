package unnamed;

/** Another name for EffectReset (role screen), used by MapScreen's menu and mansion. */
public class MansionPanel extends EffectReset {
    public static void init() { reset(); }
}
