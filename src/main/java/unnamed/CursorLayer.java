package unnamed;

/** The map's cursor layer (TileMap.cursor); the map skips it when it paints its overlays. */
public final class CursorLayer extends Layer {
}
