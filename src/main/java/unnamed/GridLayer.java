package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** Map layer of a regular grid of tiles, each a frame of one Decal; the tiles arrive per map cell. */
public class GridLayer extends Layer {
    protected int cellWidth;
    protected int cellHeight;
    /** Grid size: rows down, columns across. */
    protected int rows;
    protected int columns;
    /** Per grid cell the value drawn there (a tile frame here), -1 for none. */
    protected short[][] grid;
    private short decalId;
    private byte palette;
    private Decal decal;

    /** Map cells whose data has arrived, by TileMap cell key, and the view cells still without it. */
    protected Hashtable loaded = new Hashtable();
    protected Vector missing = new Vector();

    /** Reads short cell width, short cell height, short Decal id and a palette byte. */
    public void load(DataInputStream dis) throws IOException {
        cellWidth = dis.readShort();
        cellHeight = dis.readShort();
        decalId = dis.readShort();
        palette = dis.readByte();
    }

    public final int getCellWidth() {
        return cellWidth;
    }

    public final int getCellHeight() {
        return cellHeight;
    }

    public final void setRows(int rows) {
        this.rows = rows;
        allocate();
    }

    public final void setColumns(int columns) {
        this.columns = columns;
        allocate();
    }

    /** Makes the grid match rows x columns, keeping it when the size is unchanged (a map read again). */
    private void allocate() {
        if (grid != null && grid.length == rows && (rows == 0 || grid[0].length == columns)) {
            return;
        }
        grid = new short[rows][columns];
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                grid[r][c] = -1;
            }
        }
    }

    /**
     * Reads the grid cells of map cell (cellX, cellY): a count byte, then per grid cell short column,
     * short row and short value. Returns the view cells still without data.
     */
    public final Vector readHits(DataInputStream dis, short cellX, short cellY) throws IOException {
        int count = dis.readUnsignedByte();
        for (int i = 0; i < count; i++) {
            int c = dis.readShort();
            int r = dis.readShort();
            short value = dis.readShort();
            if (grid != null && r >= 0 && r < rows && c >= 0 && c < columns) {
                grid[r][c] = value;
            }
        }
        Integer key = cellKey(cellX, cellY);
        loaded.put(key, key);
        missing.removeElement(key);
        return missing;
    }

    /** The view is now map cell (theX, theY), `rows` cells across and `columns` down; returns its cells without data. */
    public final Vector moveView(int theX, int theY, int viewX, int viewY, int rows, int columns) {
        missing = missingCells(loaded, theX, theY, rows, columns);
        return missing;
    }

    /** Draws the grid cells inside the w x h view at (px, py), the map being panned to (panX, panY). */
    public final void paint(Graphics g, int px, int py, int panX, int panY, int w, int h) {
        if (grid == null || cellWidth <= 0 || cellHeight <= 0) {
            return;
        }
        g.setClip(px, py, w, h);
        int c0 = Math.max(0, panX / cellWidth);
        int r0 = Math.max(0, panY / cellHeight);
        int c1 = Math.min(columns - 1, (panX + w - 1) / cellWidth);
        int r1 = Math.min(rows - 1, (panY + h - 1) / cellHeight);
        for (int r = r0; r <= r1; r++) {
            for (int c = c0; c <= c1; c++) {
                if (grid[r][c] >= 0) {
                    drawCell(g, c * cellWidth + px - panX, r * cellHeight + py - panY, grid[r][c]);
                }
            }
        }
    }

    /** Draws tile `value` with its top-left at (x, y). */
    protected void drawCell(Graphics g, int x, int y, short value) {
        if (decal == null) {
            decal = MemoryManager.getDecal(decalId, false);
        }
        if (decal != null) {
            decal.draw(g, x, y, palette, value, 0);
        }
    }
}
