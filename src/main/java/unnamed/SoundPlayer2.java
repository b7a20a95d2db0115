package unnamed;

/** Another name for Audio, used by CityBuildMenu. */
public class SoundPlayer2 extends Audio {
}
