/*
 * Reads a list of tile records from a binary stream into parallel arrays indexed by tile, and
 * unpacks bit fields from them. transformCoords mirrors a rectangle's position inside an area and
 * turns its direction to match the flip.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class TileLayout {

    public Layer[] items;

    public short[] tileIds;

    public short[] tileFlags;

    private short[] tileLayers;

    public short[] tileMeta;

    /**
     * Skips a leading short, reads an unsigned byte count (0 to 255), then four big-endian shorts
     * for each tile.
     */
    public final void read(DataInputStream dataInputStream) throws IOException {
        dataInputStream.readShort();
        int tileCount = dataInputStream.read();
        items = new Layer[tileCount];
        tileIds = new short[tileCount];
        tileFlags = new short[tileCount];
        tileLayers = new short[tileCount];
        tileMeta = new short[tileCount];

        for(int j = 0; j < tileCount; j++) {
            tileIds[j] = dataInputStream.readShort();
            tileFlags[j] = dataInputStream.readShort();
            tileLayers[j] = dataInputStream.readShort();
            tileMeta[j] = dataInputStream.readShort();
            items[j] = Layer.forId(tileIds[j]);
        }
    }

    public final int getTileLayer(int i) {
        // The top 3 bits give the layer. The shift keeps the sign, so a value with the high bit
        // set gives -4 to -1; 0x4005 gives layer 2.
        return tileLayers[i] >> 13;
    }

    public final int getTileIndex(int i) {
        // The low 13 bits give the index, from 0 to 8191; 0x4005 gives 5.
        return tileLayers[i] & 8191;
    }

    public final int getTilePalette(int i) {
        // The high byte, with its sign kept.
        return tileMeta[i] >> 8;
    }

    /**
     * rect[2] and rect[3] are the width and height. Flip 2 mirrors x and swaps directions 0 and 2
     * and 1 and 3; flip 1 mirrors y and swaps 0 and 1 and 2 and 3; flip 3 does both and swaps 0
     * and 3 and 1 and 2. For example, areaWidth 100, x 10 and width 20 give newX 70. Any other
     * flip value returns the input unchanged.
     */
    public static int[] transformCoords(short[] rect, int x, int y, int areaWidth, int areaHeight, int direction, int flip) {
        int result[] = new int[3];
        int width = rect[2];
        int height = rect[3];
        int newX = x;
        int newY = y;
        if(flip == 2) {
            newX = (areaWidth - x) - width;
            if(direction == 0)
                direction = 2;
            else
            if(direction == 2)
                direction = 0;
            else
            if(direction == 1)
                direction = 3;
            else
            if(direction == 3)
                direction = 1;
        } else
        if(flip == 1) {
            newY = (areaHeight - y) - height;
            if(direction == 0)
                direction = 1;
            else
            if(direction == 1)
                direction = 0;
            else
            if(direction == 2)
                direction = 3;
            else
            if(direction == 3)
                direction = 2;
        } else
        if(flip == 3) {
            newX = (areaWidth - x) - width;
            newY = (areaHeight - y) - height;
            if(direction == 0)
                direction = 3;
            else
            if(direction == 1)
                direction = 2;
            else
            if(direction == 2)
                direction = 1;
            else
            if(direction == 3)
                direction = 0;
        }
        result[0] = newX;
        result[1] = newY;
        result[2] = direction;
        return result;
    }

}
