package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** Base of the engine objects (images, sprites, tile layers, maps) and the reader of their byte format. */
public class Layer {
    /** Type bytes of a stored object; 2, 7, 8, 9 and 10 are the layer types inside a TileMap. */
    public static final byte DECAL = 0;
    public static final byte SPRITE = 1;
    public static final byte TILES = 3;
    public static final byte MAP = 4;

    public short id = -1;

    /**
     * Reads one stored object: a type byte, then the data of that type (see /tmp/tools/layer-format.md).
     * An unknown type gives null, which makes the stores drop the record.
     */
    public static Layer read(DataInputStream dis) throws IOException {
        byte type = dis.readByte();
        if (type == DECAL) {
            Decal decal = new Decal();
            decal.load(dis);
            return decal;
        }
        if (type == SPRITE) {
            Sprite sprite = new Sprite();
            sprite.load(dis);
            return sprite;
        }
        if (type == TILES) {
            Tilemap tiles = new Tilemap();
            tiles.load(dis);
            return tiles;
        }
        if (type == MAP) {
            TileMap map = new TileMap();
            map.load(dis);
            return map;
        }
        return null;
    }

    public static Layer forId(short id) {
        return MemoryManager.getObject(id, false);
    }

    public static Decal findDecal(short id) {
        return MemoryManager.getDecal(id, false);
    }

    /** True when the w x h box at (x, y) overlaps the screen seen from camera (cameraX, cameraY). */
    public static boolean isInView(int cameraX, int cameraY, int x, int y, int w, int h) {
        return x + w > cameraX && y + h > cameraY
                && x < cameraX + ScreenConfig.screenWidth && y < cameraY + ScreenConfig.screenHeight;
    }

    /**
     * Draws the object with its top-left at (x, y). The tile layer and the map, which have their own
     * drawing methods, are drawn through them; the other types override this.
     */
    public void paint(Graphics g, int x, int y, int transform) {
        if (this instanceof Tilemap) {
            ((Tilemap) this).draw(g, -x, -y, transform);
        } else if (this instanceof TileMap) {
            TileMap map = (TileMap) this;
            map.paintLayers(g, x, y, 0, 0, map.pixelWidth, map.pixelHeight);
        }
    }

    /** Packs a map cell as the TileMap hit lists do: X in the high 16 bits, Y in the low 16. */
    static Integer cellKey(int cellX, int cellY) {
        return new Integer((cellX << 16) | (cellY & 0xffff));
    }

    /** The cells of the view (x0, y0, nx cells across, ny down) whose data has not arrived yet. */
    static Vector missingCells(Hashtable loaded, int x0, int y0, int nx, int ny) {
        Vector missing = new Vector();
        for (int x = x0; x < x0 + nx; x++) {
            for (int y = y0; y < y0 + ny; y++) {
                Integer key = cellKey(x, y);
                if (!loaded.containsKey(key)) {
                    missing.addElement(key);
                }
            }
        }
        return missing;
    }
}
