package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/** Map layer of placed objects: per map cell as the data arrives (tiled, view in tileCells) or one list for the whole map. */
public class ObjectLayer extends Layer {
    public boolean tiled;

    /** Untiled: per entry {object id, frame, x, y, transform}, the object once loaded, its placement and palette. */
    public short[][] entries = new short[0][];
    public Layer[] objects = new Layer[0];
    public Placement[] placements = new Placement[0];
    public byte[] transforms = new byte[0];

    /** Tiled: the view's cells, [row][column], each a list of {object id, x, y, frame << 3 | transform}. */
    public short[][][][] tileCells;
    /** Map cell at tileCells[0][0]. */
    public int columnOffset;
    public int rowOffset;

    /** Every cell received so far, by TileMap cell key. */
    protected Hashtable cells = new Hashtable();
    /** Cells of the view still without data. */
    protected Vector missing = new Vector();

    /**
     * Reads the objects of map cell (cellX, cellY): a count byte, then per object short id, x, y and
     * frame << 3 | transform (untiled: short id, frame, x, y, transform and a palette byte, added to
     * the entries). Returns the view cells still without data.
     */
    public Vector readHits(DataInputStream dis, short cellX, short cellY) throws IOException {
        int count = dis.readUnsignedByte();
        if (!tiled) {
            int old = entries.length;
            short[][] e = new short[old + count][];
            Layer[] o = new Layer[old + count];
            Placement[] p = new Placement[old + count];
            byte[] t = new byte[old + count];
            System.arraycopy(entries, 0, e, 0, old);
            System.arraycopy(objects, 0, o, 0, old);
            System.arraycopy(placements, 0, p, 0, old);
            System.arraycopy(transforms, 0, t, 0, old);
            for (int i = old; i < e.length; i++) {
                e[i] = new short[5];
                for (int j = 0; j < 5; j++) {
                    e[i][j] = dis.readShort();
                }
                t[i] = dis.readByte();
                p[i] = new Placement(null, e[i][2], e[i][3]);
                p[i].id = e[i][0];
            }
            entries = e;
            objects = o;
            placements = p;
            transforms = t;
            return missing;
        }
        short[][] list = new short[count][4];
        for (int i = 0; i < count; i++) {
            for (int j = 0; j < 4; j++) {
                list[i][j] = dis.readShort();
            }
        }
        Integer key = cellKey(cellX, cellY);
        cells.put(key, list);
        missing.removeElement(key);
        int r = cellY - rowOffset;
        int d = cellX - columnOffset;
        if (tileCells != null && r >= 0 && r < tileCells.length && d >= 0 && d < tileCells[r].length) {
            tileCells[r][d] = list;
        }
        return missing;
    }

    /**
     * Moves the view to cell (theX, theY), `rows` cells across and `columns` down (the TileMap's
     * naming), rebuilding tileCells from the cells received. Returns the view cells still without data.
     */
    public Vector moveView(int theX, int theY, int viewX, int viewY, int rows, int columns) {
        if (!tiled) {
            return missing;
        }
        if (tileCells != null && theX == viewX && theY == viewY) {
            return missing;
        }
        columnOffset = theX;
        rowOffset = theY;
        tileCells = new short[columns][rows][][];
        for (int r = 0; r < columns; r++) {
            for (int d = 0; d < rows; d++) {
                short[][] list = (short[][]) cells.get(cellKey(theX + d, theY + r));
                tileCells[r][d] = (list == null) ? new short[0][] : list;
            }
        }
        missing = missingCells(cells, theX, theY, rows, columns);
        return missing;
    }
}
