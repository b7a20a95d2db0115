package unnamed;

/** Another name for MenuLoader, used by VipMenu, WarScreen and BattleFlow pieces. */
public class TabBar extends MenuLoader {}
