package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** Object layer drawn in depth order: the view's objects (items) and added placements sorted into buckets 0-4. */
public final class IndexedLayer extends ObjectLayer {
    /** Objects of the view: {id, x, y, frame << 3 | transform} or Placement; itemFlags holds each one's transform. */
    public Vector items = new Vector();
    public Vector itemFlags = new Vector();
    /** Bucket number (Integer) to Vector of items in depth order, and the parallel Vector of flags. */
    public Hashtable buckets = new Hashtable();
    public Hashtable bucketFlags = new Hashtable();

    private boolean changed;

    public Vector readHits(DataInputStream dis, short cellX, short cellY) throws IOException {
        changed = true;
        return super.readHits(dis, cellX, cellY);
    }

    public Vector moveView(int theX, int theY, int viewX, int viewY, int rows, int columns) {
        changed = true;
        return super.moveView(theX, theY, viewX, viewY, rows, columns);
    }

    /** After the view or its data changed: the items become the objects of the view, all in bucket 0. */
    public final void refresh() {
        if (!changed || tileCells == null) {
            return;
        }
        changed = false;
        items = new Vector();
        itemFlags = new Vector();
        for (int r = 0; r < tileCells.length; r++) {
            for (int d = 0; d < tileCells[r].length; d++) {
                short[][] cell = tileCells[r][d];
                for (int e = 0; e < cell.length; e++) {
                    items.addElement(cell[e]);
                    itemFlags.addElement(new Byte((byte) (cell[e][3] & 0x07)));
                }
            }
        }
        buckets.clear();
        bucketFlags.clear();
        Vector b = new Vector();
        Vector f = new Vector();
        for (int i = 0; i < items.size(); i++) {
            b.addElement(items.elementAt(i));
            f.addElement(itemFlags.elementAt(i));
        }
        buckets.put(new Integer(0), b);
        bucketFlags.put(new Integer(0), f);
        sort();
    }

    private static int depthOf(Object o) {
        return (o instanceof Placement) ? ((Placement) o).depth : ((short[]) o)[2];
    }

    /** Puts every bucket back in depth order (placements may have moved since they were added). */
    public final void sort() {
        for (Enumeration keys = buckets.keys(); keys.hasMoreElements(); ) {
            Object key = keys.nextElement();
            Vector b = (Vector) buckets.get(key);
            Vector f = (Vector) bucketFlags.get(key);
            for (int i = 1; i < b.size(); i++) {
                Object o = b.elementAt(i);
                Object flag = f.elementAt(i);
                int j = i - 1;
                while (j >= 0 && depthOf(b.elementAt(j)) > depthOf(o)) {
                    b.setElementAt(b.elementAt(j), j + 1);
                    f.setElementAt(f.elementAt(j), j + 1);
                    j--;
                }
                b.setElementAt(o, j + 1);
                f.setElementAt(flag, j + 1);
            }
        }
    }

    /**
     * Saves the index into the layer: everything in the buckets, placements included, becomes the
     * items and the object lists of the view's cells, so it is there again after the view moves.
     */
    public final void save() {
        if (TileMap.cellWidth <= 0 || TileMap.cellHeight <= 0) {
            return;
        }
        Vector all = new Vector();
        Vector allFlags = new Vector();
        Hashtable lists = new Hashtable();
        for (int n = 0; n < 5; n++) {
            Vector b = (Vector) buckets.get(new Integer(n));
            Vector f = (Vector) bucketFlags.get(new Integer(n));
            for (int i = 0; b != null && i < b.size(); i++) {
                Object o = b.elementAt(i);
                int flag = ((Byte) f.elementAt(i)).byteValue();
                short[] obj;
                if (o instanceof Placement) {
                    Placement p = (Placement) o;
                    obj = new short[]{p.id, (short) p.x, (short) p.y, (short) ((p.currentFrame() << 3) | (flag & 0x07))};
                } else {
                    obj = (short[]) o;
                }
                all.addElement(o);
                allFlags.addElement(f.elementAt(i));
                Integer key = cellKey(obj[1] / TileMap.cellWidth, obj[2] / TileMap.cellHeight);
                Vector list = (Vector) lists.get(key);
                if (list == null) {
                    list = new Vector();
                    lists.put(key, list);
                }
                list.addElement(obj);
            }
        }
        items = all;
        itemFlags = allFlags;
        for (Enumeration keys = lists.keys(); keys.hasMoreElements(); ) {
            Integer key = (Integer) keys.nextElement();
            Vector list = (Vector) lists.get(key);
            short[][] cell = new short[list.size()][];
            list.copyInto(cell);
            cells.put(key, cell);
            int cellX = key.intValue() >> 16;
            int cellY = (short) key.intValue();
            int r = cellY - rowOffset;
            int d = cellX - columnOffset;
            if (tileCells != null && r >= 0 && r < tileCells.length && d >= 0 && d < tileCells[r].length) {
                tileCells[r][d] = cell;
            }
        }
    }

    /** Draws buckets 0 to 4 in order, each in depth order, shifted by (px - panX, py - panY). */
    public final void paint(Graphics g, int px, int py, int panX, int panY) {
        for (int n = 0; n < 5; n++) {
            Vector b = (Vector) buckets.get(new Integer(n));
            Vector f = (Vector) bucketFlags.get(new Integer(n));
            for (int i = 0; b != null && i < b.size(); i++) {
                Object o = b.elementAt(i);
                int transform = ((Byte) f.elementAt(i)).byteValue() & 0x07;
                if (o instanceof Placement) {
                    Placement p = (Placement) o;
                    if (p.active) {
                        p.drawAt(g, p.x + px - panX, p.y + py - panY, transform);
                    }
                } else {
                    short[] obj = (short[]) o;
                    Layer l = MemoryManager.getObject(obj[0], true);
                    if (l instanceof Sprite) {
                        ((Sprite) l).drawFrame(g, obj[1] + px - panX, obj[2] + py - panY, (obj[3] >>> 3) & 0x1f, transform);
                    } else if (l instanceof Decal) {
                        ((Decal) l).draw(g, obj[1] + px - panX, obj[2] + py - panY, transform);
                    }
                }
            }
        }
    }
}
