package unnamed;

/** Another name for ScreenUtil, used by GeneralPanel, CityBuildMenu and RewardManager. */
public class ScreenInfo extends ScreenUtil {
}
