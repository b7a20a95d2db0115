package unnamed;

/** Another name for NoticeScreen, used by LoginScreen and WarScreen to drop queued notices. */
public class Notices extends NoticeScreen {
}
