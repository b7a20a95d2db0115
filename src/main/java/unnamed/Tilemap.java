/*
 * Holds a grid of tile indices read from a stream and draws each visible tile by cutting it out of
 * one sprite sheet. load reads the header and the grid. draw clips to each cell in view and
 * offsets the sheet so the wanted tile falls inside the clip.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class Tilemap extends Layer {
    private byte noData = (byte)0;
    public Decal sprite;
    public short spriteId;
    public byte palette;
    public int tileWidth = 16;
    public int tileHeight = 16;
    public byte[][] tileMap;

    public final void load(DataInputStream buffer) throws IOException {
        this.spriteId = buffer.readShort();

        this.palette = buffer.readByte();
        
        // A negative sprite id leaves no sheet, and draw then returns at once.
        if (this.spriteId >= 0) {
            this.sprite = Layer.findDecal(this.spriteId);
        } else {
            this.sprite = null;
        }
        
        short numRows = buffer.readShort();
        short numCols = buffer.readShort();
        this.tileWidth = buffer.readShort();
        this.tileHeight = buffer.readShort();
        this.noData = buffer.readByte();
        // A flag of 1 ends the read before any grid is allocated.
        if (this.noData == 1) {
            return;
        }
        this.tileMap = new byte[numRows][numCols];
        
        for (int i = 0; i < numRows; i++) {
            for (int j = 0; j < numCols; j++) {
                // Cells are stored as bytes and draw reads them back unsigned, so indices run from
                // 0 to 255.
                this.tileMap[i][j] = (byte) buffer.read();
            }
        }
    }

    public final void draw(Graphics g, int cameraX, int cameraY, int palette) {
        if (this.sprite == null) {
            return;
        }
        // Counts sheet columns, rounding up: a 40-pixel sheet with 16-pixel tiles has 2 + 1 = 3.
        int tilesPerRow = (this.sprite.getWidth() / this.tileWidth) + (this.sprite.getWidth() % this.tileWidth == 0 ? 0 : 1);
        
        for (int y = 0; y < this.tileMap.length; y++) {
            byte[] row = this.tileMap[y];
            for (int x = 0; x < row.length; x++) {
                if (Layer.isInView(cameraX, cameraY, x * this.tileWidth, y * this.tileHeight, this.tileWidth, this.tileHeight)) {
                    g.setClip((x * this.tileWidth) - cameraX, (y * this.tileHeight) - cameraY, this.tileWidth, this.tileHeight);
                    // In a 3-column sheet, tile 7 is column 1, row 2, giving posX 16 and posY 32.
                    // The sheet is drawn shifted by those amounts so that tile lands in the
                    // clipped cell.
                    int posX = ((this.tileMap[y][x] & 0xFF) % tilesPerRow) * this.tileWidth;
                    int posY = ((this.tileMap[y][x] & 0xFF) / tilesPerRow) * this.tileHeight;
                    this.sprite.draw(g, ((x * this.tileWidth) - posX) - cameraX, ((y * this.tileHeight) - posY) - cameraY, this.palette, -1, 0);
                }
            }
        }
    }
}
