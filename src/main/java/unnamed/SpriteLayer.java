package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/** Map layer of a regular grid whose cells each hold an object (sprite or decal) by id. */
public final class SpriteLayer extends GridLayer {
    /** Reads short cell width and short cell height. */
    public final void load(DataInputStream dis) throws IOException {
        cellWidth = dis.readShort();
        cellHeight = dis.readShort();
    }

    /** Draws object `value` at the cell's top-left; sprites run the shared map animation. */
    protected final void drawCell(Graphics g, int x, int y, short value) {
        Layer object = MemoryManager.getObject(value, true);
        if (object != null) {
            object.paint(g, x, y, 0);
        }
    }
}
