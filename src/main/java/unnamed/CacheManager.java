package unnamed;

/** Another name for ProgressBarRegistry, used by WarScreen. */
public class CacheManager extends ProgressBarRegistry {
}
