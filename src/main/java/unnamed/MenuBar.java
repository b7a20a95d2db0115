package unnamed;

/** Another name for ChatModule, used by BattleFlow. */
public class MenuBar extends ChatModule {}
