package unnamed;

/** Another name for NoticeScreen, used by MapScreen for the chat line's state. */
public class Announcement extends NoticeScreen {
}
