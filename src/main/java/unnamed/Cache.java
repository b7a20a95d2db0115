package unnamed;

/** Another name for CacheCleaner (marquee labels), used by BattleFlow. */
public class Cache extends CacheCleaner {
}
