package unnamed;

/** Another name for ScreenUtil, used by TileMap (intersect, ceilDiv). */
public class ImageManager extends ScreenUtil {
}
