package unnamed;

/** Another name for ScreenUtil, used by MainCanvas and HttpFetcher for the log. */
public class DebugLog extends ScreenUtil {
}
