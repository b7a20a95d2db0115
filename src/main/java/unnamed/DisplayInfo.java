package unnamed;

/** Another name for ScreenUtil, used by CityBuildMenu. */
public class DisplayInfo extends ScreenUtil {
}
