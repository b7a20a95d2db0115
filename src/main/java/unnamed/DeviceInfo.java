package unnamed;

/** Another name for ScreenUtil, used by GeneralPanel. */
public class DeviceInfo extends ScreenUtil {
}
