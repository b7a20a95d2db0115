package unnamed;

/** Another name for StringSplitter, used by BattleFlow. */
public class TextSplitter extends StringSplitter {
}
