package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** Map layer of text labels in one colour; the labels arrive per map cell. */
public final class TextLayer extends Layer {
    private int color;
    /** Per map cell (TileMap cell key) its labels: Object[]{short[][] positions, String[] texts}. */
    private Hashtable cells = new Hashtable();
    private Vector missing = new Vector();

    /** Reads the colour (int 0xRRGGBB). */
    public final void load(DataInputStream dis) throws IOException {
        color = dis.readInt();
    }

    /** Reads the labels of map cell (cellX, cellY): a count byte, then per label short x, short y and UTF text. */
    public final Vector readHits(DataInputStream dis, short cellX, short cellY) throws IOException {
        int count = dis.readUnsignedByte();
        short[][] positions = new short[count][2];
        String[] texts = new String[count];
        for (int i = 0; i < count; i++) {
            positions[i][0] = dis.readShort();
            positions[i][1] = dis.readShort();
            texts[i] = dis.readUTF();
        }
        Integer key = cellKey(cellX, cellY);
        cells.put(key, new Object[]{positions, texts});
        missing.removeElement(key);
        return missing;
    }

    public final Vector moveView(int theX, int theY, int viewX, int viewY, int rows, int columns) {
        missing = missingCells(cells, theX, theY, rows, columns);
        return missing;
    }

    /** Draws the labels that fall inside the w x h view at (px, py), the map being panned to (panX, panY). */
    public final void paint(Graphics g, int px, int py, int panX, int panY, int w, int h) {
        g.setClip(px, py, w, h);
        g.setColor(color);
        for (Enumeration e = cells.elements(); e.hasMoreElements(); ) {
            Object[] cell = (Object[]) e.nextElement();
            short[][] positions = (short[][]) cell[0];
            String[] texts = (String[]) cell[1];
            for (int i = 0; i < texts.length; i++) {
                int x = positions[i][0] - panX;
                int y = positions[i][1] - panY;
                if (x < w && y < h && x + g.getFont().stringWidth(texts[i]) > 0 && y + g.getFont().getHeight() > 0) {
                    g.drawString(texts[i], x + px, y + py, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }
}
