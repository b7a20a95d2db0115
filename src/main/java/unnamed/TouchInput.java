package unnamed;

/** Another name for Input, used by BattleFlow. */
public class TouchInput extends Input {
}
