package unnamed;

/** Another name for ProfileData (skill definitions), used by the general panel. */
public class Skills extends ProfileData {
}
