package unnamed;

/** Another name for ScreenUtil, used by GameStateMachine and GeneralPanel. */
public class Utils extends ScreenUtil {
}
