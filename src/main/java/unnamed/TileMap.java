/*
 * Keeps an ordered Vector of map layers, reads their structure and per-cell hit points from a
 * stream, paints them into a viewport and moves that viewport in cell units. load fills the
 * layers, the pixel size, the static cell size and the start point. moveTo, which scroll calls
 * only when a move is needed, passes the new and old view origin to each layer of the four movable
 * kinds and keeps the hits they return; getCellCoordinates then combines those hits with the
 * visible cells. paintLayers and paintOverlays walk the layers from last to first, while the index
 * operations act on the first IndexedLayer only. The static fields are shared by every instance.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TileMap extends Layer {
    /**
     * Cell size in pixels, shared by all maps and overwritten by each load; the tiled object-layer
     * neighbour checks multiply cell indices by it.
     */
    public static short cellWidth;
    public static short cellHeight;
    /**
     * View size in cells: rows counts along x and columns along y, since getCellCoordinates pairs
     * viewX with rows and viewY with columns, and scroll halves them to find the centre.
     */
    public static byte rows;
    public static byte columns;

    /**
     * Top-left cell of the view; it stays -1 until the first moveTo, which stores the new values
     * only after every layer has seen the old ones.
     */
    public short viewX = -1;
    public short viewY = -1;

    public static int defaultCellSize = 20;

    // contains cell locations of hits at current pan offset
    public Vector hits = new Vector();

    /**
     * Layers in file order; paintLayers draws from the last element to the first, so element 0 is
     * painted last and ends up on top.
     */
    public Vector layers = new Vector();
    public CursorLayer cursor;

    /**
     * Map size in pixels, set by load and used there to work out how many cells a grid or sprite
     * layer spans.
     */
    public int pixelWidth;
    public int pixelHeight;

    /**
     * First hit point read by load, handed out once through takeStartPoint.
     */
    private short[] startPoint;

    public TileMap() {
    }

    /**
     * Draws every layer into the viewport at screen position px,py, where panX,panY is the view's
     * pixel offset into the map and viewColumns,viewRows its pixel size. The clip is reset to the
     * full surface after every layer, so one layer's clip never limits the next. IndexedLayer
     * instances are left out here because paintIndexed draws them.
     */
    public final void paintLayers(Graphics g, int px, int py, int panX, int panY, int viewColumns, int viewRows) {

        for (int c = layers.size() - 1; c >= 0; c--) {
            Layer temp;

            // Tilemap layers draw the tile indices in tm.tileMap using one tileset image fetched
            // as a decal.
            if ((temp = ((Layer) layers.elementAt(c))) instanceof Tilemap) {
                // load the tileset if necessary
                Tilemap tm = (Tilemap) temp;
                // The tileset is fetched lazily and cached on the layer; if it still cannot be
                // found, the layer is skipped for this frame and looked up again on the next call.
                if (tm.sprite == null) {
                    tm.sprite = MemoryManager.getDecal(tm.spriteId, false);
                    if (tm.sprite == null) {
                        // restore the clipping region
                        g.setClip(0, 0, 32767, 32767);
                        continue;
                    }
                }

                // get the width of the tileset in tiles
                int width = tm.sprite.getWidth() / tm.tileWidth + ((tm.sprite.getWidth() % tm.tileWidth) == 0 ? 0 : 1);

                // find the leftmost and topmost columns/rows
                int acrosss = panX / tm.tileWidth;
                // With panX 40 and 16-pixel tiles, acrosss above is column 2, and the same
                // division gives the first visible row. The tileset width above rounds up, so a
                // 100-pixel-wide image with 16-pixel tiles holds 6 + 1 = 7 tiles per row.
                int downs = panY / tm.tileHeight;

                // find the rightmost and bottommost columns/rows
                int maxX = acrosss + ImageManager.ceilDiv(viewColumns, tm.tileWidth);
                // The last visible column is the first plus the count ImageManager.ceilDiv returns
                // for the view width; it may run past the map and is clamped below.
                int maxY = downs + ImageManager.ceilDiv(viewRows, tm.tileHeight);

                // A negative pan gives a negative start, which is clamped to the first row and
                // column.
                acrosss = ((acrosss < 0) ? 0 : acrosss);
                downs = ((downs < 0) ? 0 : downs);

                // Clamp to the last column and row of tm.tileMap, whose first index is the row and
                // second the column; the loops below include maxX and maxY.
                maxX = ((maxX < tm.tileMap[0].length) ? maxX : (tm.tileMap[0].length - 1));
                maxY = ((maxY < tm.tileMap.length) ? maxY : (tm.tileMap.length - 1));

                for (int d = downs; d <= maxY; d++) {
                    for (int a = acrosss; a <= maxX; a++) {
                        // determine the x/y coordinates to draw at
                        int xPlace = ((a - acrosss) * tm.tileWidth) + px - panX % tm.tileWidth;
                        // Tiles are placed relative to the first visible tile and shifted left and
                        // up by the pan remainder: with panX 40 and 16-pixel tiles the first
                        // column starts 8 pixels left of px, so the clip above starts at px with
                        // width 16 - 8 = 8.
                        int yPlace = ((d - downs) * tm.tileHeight) + py - panY % tm.tileHeight;

                        // set the clipping region depending on which edge
                        // the tile intersects
                        g.setClip(((xPlace > px) ? xPlace : px), ((yPlace > py) ? yPlace : py),
                                  ((xPlace + tm.tileWidth < px + viewColumns) ? (tm.tileWidth -
                                  (((xPlace > px) ? xPlace : px) - xPlace)) :
                                  (px + viewColumns - (((xPlace > px) ? xPlace : px)))),
                                  ((yPlace + tm.tileHeight < py + viewRows) ? (tm.tileHeight -
                                  (((yPlace > py) ? yPlace : py) - yPlace)) :
                                  (py + viewRows - (((yPlace > py) ? yPlace : py)))));

                        // get the offset to the tile from the beginning
                        // of the tile map
                        int leftPx = ((tm.tileMap[d][a] & 0xFF) % width) * tm.tileWidth;
                        // The tile index is masked to 0–255 and split into tileset column and row:
                        // index 9 in a 7-wide tileset is column 2, row 1, so with 16-pixel tiles
                        // leftPx is 32 and upPx 16. The whole tileset is then drawn shifted by
                        // that offset so the chosen tile lands at xPlace,yPlace, and the clip
                        // hides the rest.
                        int upPx = ((tm.tileMap[d][a] & 0xFF) / width) * tm.tileHeight;

                        // draw the tile
                        tm.sprite.draw(g, xPlace - leftPx, yPlace - upPx, tm.palette, -1, 0);
                    }
                }

                // reset the clipping region
                g.setClip(0, 0, 32767, 32767);
            }
            else if ((temp instanceof ObjectLayer) && (!(temp instanceof IndexedLayer))) {
                // Object layers come in two forms: non-tiled ones keep a flat entries table, tiled
                // ones a grid of cells.
                ObjectLayer ol = (ObjectLayer) temp;

                // Each entries row holds object id, frame, map x, map y and a value passed on to
                // draw; objects, placements and transforms are indexed by the same row number.
                if (!ol.tiled) {
                    // set the clipping region so objects do not bleed
                    // outside the viewport
                    g.setClip(px, py, viewColumns, viewRows);

                    for (int n = 0; n < ol.entries.length; n++) {
                        // load the object
                        if (ol.objects[n] == null) {
                            // Objects are fetched lazily and cached in ol.objects; a row whose
                            // object is not found is skipped now and looked up again on the next
                            // paint.
                            ol.objects[n] = MemoryManager.getObject(ol.entries[n][0], false);
                            if (ol.objects[n] == null) {
                                // could not locate the object in the store
                                continue;
                            }
                        }

                        if (ol.objects[n] instanceof Sprite) {
                            // The frame's offsets are subtracted from the map position before the
                            // viewport test, so the rectangle tested is where the frame actually
                            // appears.
                            Sprite s = (Sprite) ol.objects[n];

                            // determine if it intersects the view port
                            int intersect = ImageManager.intersect(
                                    ol.entries[n][2] - s.getOffsetX(ol.entries[n][1]),
                                    ol.entries[n][3] - s.getOffsetY(ol.entries[n][1]),
                                    s.getFrameWidth(ol.entries[n][1]),
                                    s.getFrameHeight(ol.entries[n][1]), panX, panY,
                                    viewColumns, viewRows);

                            // draw the object if it intersects the
                            // view port
                            if ((intersect == 2) ||
                                    (intersect == 4)) {
                                // Only intersect results 2 and 4 are drawn. The placement is moved
                                // from map to screen coordinates by adding px and subtracting
                                // panX, so map x 120 with panX 100 and px 10 lands at 30.
                                ol.placements[n].moveTo(ol.entries[n][2] + px -
                                                        panX, ol.entries[n][3] +
                                                        py - panY);
                                ol.placements[n].setFrame(ol.entries[n][1], -1);
                                ol.placements[n].draw(g, ol.entries[n][4]);
                            }
                        }
                        else if (ol.objects[n] instanceof Decal) {
                            // Decals are tested at their plain map position, with no frame offset.
                            Decal d = (Decal) ol.objects[n];

                            // frame rectangle entries 2 and 3 are width and height
                            int intersect = ImageManager.intersect(ol.entries[n][2],
                                    ol.entries[n][3],
                                    d.getFrameRect(ol.entries[n][1])[2],
                                    d.getFrameRect(ol.entries[n][1])[3],
                                    panX, panY, viewColumns, viewRows);

                            // draw the object if it intersects the
                            // view port
                            if ((intersect == 2) ||
                                    (intersect == 4)) {
                                ((Decal) ol.objects[n]).draw(g, ol.entries[n][2] +
                                                             px - panX,
                                                             ol.entries[n][3] +
                                                             py - panY,
                                                             ol.transforms[n],
                                                             ol.entries[n][1],
                                                             ol.entries[n][4]);
                            }
                        }
                    }

                    // restore the clipping region
                    g.setClip(0, 0, 32767, 32767);
                }
                else if (ol.tileCells != null) {
                    // Tiled form: tileCells[r][d] is one cell whose object records are four shorts
                    // each, namely id, map x, map y and a packed frame/transform value.
                    ObjectLayer ol2 = (ObjectLayer) temp;

                    // set the clipping region to the view port
                    g.setClip(px, py, viewColumns, viewRows);                    

                    // draw each of the cells contained in the view
                    int xPlace = 0;
                    int yPlace = 0;
                    int dropWidth = 0;
                    int dropHeight = 0;

                    // drawThis is set to 1 for each object that passes the viewport test and
                    // cleared if that object reaches into the north or west neighbour.
                    short pID;int drawThis=0;
                    int down = 0;
                    int across = 0;

                    for (int r = 0; r < ol2.tileCells.length; r++) {
                        for (int d = 0; d < ol2.tileCells[r].length; d++) {
                            // get the cell to draw
                            short[][] cell = ol2.tileCells[r][d];

                            // draw the objects in the cell
                            for (int e = 0; e < cell.length; e++) {
                                pID = cell[e][0];
                                xPlace = cell[e][1];
                                yPlace = cell[e][2];
                                // Bits 3–7 of the packed value give the frame and bits 0–2 the
                                // transform, so 43 gives frame 5 and transform 3.
                                int frame = (cell[e][3] >>> 3) & 0x1f;
                                int transform = cell[e][3] & 0x07;

                                // load the object if possible
                                Layer obj;

                                // Objects here are requested with true as the second argument on
                                // every paint instead of being cached on the layer.
                                if ((obj = (MemoryManager.getObject(pID, true))) != null) {
                                    if (obj instanceof Sprite) {
                                        Sprite s = (Sprite) obj;

                                        // The frame's x and y offsets shift the position, so the
                                        // tested left and top edges are xPlace - dropWidth and
                                        // yPlace - dropHeight.
                                        dropWidth = s.getOffsetX(frame);
                                        dropHeight = s.getOffsetY(frame);

                                        // determine if the sprite intersects the view port
                                        int intersect = ImageManager
                                                .intersect(xPlace - dropWidth, yPlace - dropHeight, s.getFrameWidth(frame),
                                                        s.getFrameHeight(frame), panX, panY, viewColumns, viewRows);

                                        if ((intersect == 2) ||
                                                (intersect == 4)) {
                                            // Outside the first column, an object whose left edge
                                            // lies below (columnOffset + d) * cellWidth is not
                                            // drawn from this cell, and likewise outside the first
                                            // row for its top against (rowOffset + r) *
                                            // cellHeight. With columnOffset 2, d 1 and cellWidth
                                            // 20 the limit is 60, so a left edge at 55 is skipped.
                                            drawThis = 1;

                                            // see if this position overlaps the north or
                                            // west neighbours                                            
                                            if ((d > 0) && (xPlace - dropWidth < (ol2.columnOffset + d) * TileMap.cellWidth)) {
                                                drawThis = 0;
                                            }
                                            if ((r > 0) && (yPlace - dropHeight < (ol2.rowOffset + r) * TileMap.cellHeight)) {
                                                drawThis = 0;
                                            }

                                            if (drawThis == 1) {
                                                // The draw call gets the record's map position
                                                // converted to screen coordinates, not the
                                                // offset-adjusted edge used for the test.
                                                s.drawFrame(g, xPlace + px - panX,
                                                        yPlace + py - panY, frame, transform);
                                            }
                                        }
                                    }
                                    else if (obj instanceof Decal) {
                                        Decal dec = (Decal) obj;

                                        // determine if the decal intersects the view port
                                        int intersect = ImageManager
                                                .intersect(xPlace, yPlace, dec.getWidth(),
                                                        dec.getHeight(), panX, panY, viewColumns, viewRows);

                                        if ((intersect == 2) ||
                                                (intersect == 4)) {
                                            // Decals use the same neighbour test on their
                                            // unadjusted position, since no frame offset is
                                            // applied to them.
                                            drawThis = 1;

                                            // see if this position overlaps the north or
                                            // west neighbours
                                            if ((d > 0) && (xPlace < (ol2.columnOffset + d) * TileMap.cellWidth)) {
                                                drawThis = 0;
                                            }
                                            if ((r > 0) && (yPlace < (ol2.rowOffset + r) * TileMap.cellHeight)) {
                                                drawThis = 0;
                                            }

                                            if (drawThis == 1) {
                                                // Decals are drawn with the transform only; the
                                                // frame bits are not used for them.
                                                dec.draw(g, xPlace + px - panX,
                                                        yPlace + py - panY, transform);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // restore the clipping region
                    g.setClip(0, 0, 32767, 32767);
                }
            }
            else if (temp instanceof GridLayer) {
                ((GridLayer) temp).paint(g, px, py, panX, panY, viewColumns, viewRows);
            }
            else if (temp instanceof SpriteLayer) {
                ((SpriteLayer) temp).paint(g, px, py, panX, panY, viewColumns, viewRows);
            }
            else if (temp instanceof TextLayer) {
                ((TextLayer) temp).paint(g, px, py, panX, panY, viewColumns, viewRows);
            }

            // restore the clipping region
            g.setClip(0, 0, 32767, 32767);
        }

        
    }

    /**
     * Calls each layer's own paint from last to first with 0 as the last argument, skipping any
     * CursorLayer, and resets the clip before each call so every layer starts from the full
     * surface.
     */
    public final void paintOverlays(Graphics g, int px, int py, int panning) {
        for (int c = layers.size() - 1; c >= 0; c--) {

            if (layers.elementAt(c) instanceof CursorLayer) {
                continue;
            }

            // restore the clipping region
            g.setClip(0, 0, 32767, 32767);
            ((Layer) layers.elementAt(c)).paint(g, px, py, 0);
        }
    }

    /**
     * Only the first IndexedLayer in the Vector is painted; any later ones are ignored.
     */
    public final void paintIndexed(Graphics g, int px, int py, int panX, int panY) {
        // paint only an Indexed Layer if present
        for (int c = 0; c < layers.size(); c++) {
            Layer temp;

            if ((temp = ((Layer) layers.elementAt(c))) instanceof IndexedLayer) {
                ((IndexedLayer) temp).paint(g, px, py, panX, panY);
                break;
            }
        }
    }

    /**
     * Resets the first IndexedLayer's buckets so that bucket 0 holds every item in order with its
     * flag, turning stored short[] records into Placement objects along the way.
     */
    public final void rebuildIndex() {
        // rebuild the index for the first Indexed Layer encountered
        for (int c = 0; c < layers.size(); c++) {
            Layer temp;

            if ((temp = ((Layer) layers.elementAt(c))) instanceof IndexedLayer) {
                IndexedLayer il = (IndexedLayer) temp;

                // clear the indices
                il.buckets.clear();
                il.bucketFlags.clear();

                Vector items = new Vector();
                Vector itemFlags = new Vector();

                for (int d = 0; d < il.items.size(); d++) {
                    Object o;

                    // Items that are not yet Placement objects are short[] records of id, x, y and
                    // a packed value with the frame in bits 3–7, as in tiled cells.
                    if (!((o = il.items.elementAt(d)) instanceof Placement)) {
                        // build the placement from the object
                        short[] obj = (short[]) o;
                        Layer sprite;

                        // load the object if possible
                        if ((sprite = (MemoryManager.getObject(obj[0], false))) != null) {
                            if (sprite instanceof Sprite) {
                                short x = obj[1];
                                short y = obj[2];
                                int frame = (obj[3] >>> 3) & 0x1f;

                                // The new Placement also replaces the record in il.items, so later
                                // rebuilds skip it; records whose object is missing or is not a
                                // Sprite stay as short[].
                                Placement p = new Placement((Sprite) sprite, x, y);
                                p.setFrame(frame, -1);

                                il.items.setElementAt(p, d);
                            }
                        }
                    }

                    // items and itemFlags grow in step, so the flag at each index still belongs to
                    // the item at that index.
                    items.addElement(il.items.elementAt(d));
                    itemFlags.addElement(il.itemFlags.elementAt(d));
                }

                // place all items in Bucket 0
                Integer bucket = new Integer(0);
                // Bucket 0 gets fresh Vectors rather than il.items itself, so later inserts into
                // the bucket leave il.items unchanged.
                il.buckets.put(bucket, items);
                il.bucketFlags.put(bucket, itemFlags);

                break;
            }
        }
    }

    // insert a placement into a bucket of the first Indexed Layer encountered,
    // ordered by depth
    public final void addPlacement(int x, Placement obj, int flag) {
        for (int c = 0; c < layers.size(); c++) {
            Layer temp;

            if ((temp = ((Layer) layers.elementAt(c))) instanceof IndexedLayer) {
                IndexedLayer il = (IndexedLayer) temp;

                // determine if drawable
                if (x < 5) {
                    // Any x below 5, including a negative one, names a bucket; larger values are
                    // dropped, though the loop still stops at the first IndexedLayer.
                    Integer bucket = new Integer(x);
                    Vector ocBucket = null;
                    Vector oc = null;

                    // A missing bucket is created together with its flag Vector so the two stay
                    // parallel.
                    if (il.buckets.containsKey(bucket)) {
                        ocBucket = ((Vector) il.buckets.get(bucket));
                        oc = ((Vector) il.bucketFlags.get(bucket));
                    }
                    else {
                        ocBucket = new Vector();
                        oc = new Vector();
                        il.buckets.put(bucket, ocBucket);
                        il.bucketFlags.put(bucket, oc);
                    }

                    boolean done = false;
                    int depth = 0;

                    // insert the object in the layer
                    for (int d = 0; d < ocBucket.size(); d++) {
                        Object o = ocBucket.elementAt(d);

                        // Depth comes from a Placement's depth field or, for a short[] record,
                        // from element 2.
                        if (o instanceof Placement) {
                            depth = ((Placement) o).depth;
                        }
                        else {
                            depth = ((short[]) o)[2];
                        }

                        // place object at depth if possible
                        if (depth > obj.depth) {
                            // The new placement goes before the first entry with greater depth, so
                            // equal depths keep arrival order: into depths 3, 5, 5, 9 a depth-5
                            // placement lands at index 3. Its flag is inserted at the same index.
                            ocBucket.insertElementAt(obj, d);
                            oc.insertElementAt(new Byte((byte) flag), d);

                            done = true;
                            break;
                        }
                    }

                    // add to end of list if not positioned yet
                    if (!done) {
                        // An empty bucket, or one with nothing deeper, gets the placement and its
                        // flag appended at the end.
                        ocBucket.addElement(obj);
                        oc.addElement(new Byte((byte) flag));
                    }
                }

                break;
            }
        }
    }

    /**
     * Only the first IndexedLayer is saved.
     */
    public final void saveIndex() {
        // save the index of the first Indexed Layer encountered
        for (int c = 0; c < layers.size(); c++) {
            Layer temp;

            if ((temp = ((Layer) layers.elementAt(c))) instanceof IndexedLayer) {
                IndexedLayer il = (IndexedLayer) temp;

                // save the index
                il.save();
                break;
            }
        }
    }

    /**
     * Reads, in order, pixel width and height and cell width and height as shorts, a layer count
     * byte, then one type byte per layer with any layer data, then the hit points. Types 2 and 7
     * only create a layer and read nothing more here, while 8, 9 and 10 read their own data; other
     * type values read nothing.
     */
    public final void load(DataInputStream dis) throws IOException {
        // get the data structure
        pixelWidth = dis.readShort();
        pixelHeight = dis.readShort();
        cellWidth = dis.readShort();
        cellHeight = dis.readShort();

        boolean resend = false;
        Layer temp;

        // When layers already exist the stream is treated as a resend: each entry reuses the layer
        // at the same position instead of appending, so the stream has to list the same types in
        // the same order.
        if (layers.size() > 0) {
            resend = true;
            temp = null;
        }

        
        // This local count shadows the layers field, which is why the field is reached as
        // this.layers below.
        int layers = (int) dis.readByte();

        for (int c = 0; c < layers; c++) {
            int type = (int) dis.readByte();

            // load the layer
            if (type == 2) { // object layer

                if (resend) {
                    temp = ((Layer) this.layers.elementAt(c));
                }
                else {
                    temp = new ObjectLayer();
                    ((ObjectLayer) temp).tiled = true;
                    this.layers.addElement(temp);
                }
            }

            else if (type == 7) { // indexed layer

                if (resend) {
                    temp = ((Layer) this.layers.elementAt(c));
                }
                else {
                    temp = new IndexedLayer();
                    ((IndexedLayer) temp).tiled = true;
                    this.layers.addElement(temp);
                }
            }

            else if (type == 8) { // grid layer

                if (resend) {
                    temp = (((Layer) this.layers.elementAt(c)));
                }
                else {
                    temp = new GridLayer();
                    this.layers.addElement(temp);
                }

                ((GridLayer) temp).load(dis);

                // Cells are rounded up to cover the whole map: pixelHeight 100 with 32-pixel cells
                // gives 3 + 1 = 4 rows.
                int theRows = pixelHeight / ((GridLayer) temp).getCellHeight() +
                        ((pixelHeight % ((GridLayer) temp).getCellHeight() == 0) ? 0 : 1);

                int theColumns = pixelWidth / ((GridLayer) temp).getCellWidth() +
                        ((pixelWidth % ((GridLayer) temp).getCellWidth() == 0) ? 0 : 1);

                ((GridLayer) temp).setRows(theRows);
                ((GridLayer) temp).setColumns(theColumns);

            }

            else if (type == 9) { // sprite layer

                if (resend) {
                    temp = (((Layer) this.layers.elementAt(c)));
                }
                else {
                    temp = new SpriteLayer();
                    this.layers.addElement(temp);
                }

                ((SpriteLayer) temp).load(dis);

                int theRows = pixelHeight / ((SpriteLayer) temp).getCellHeight() +
                              ((pixelHeight % ((SpriteLayer) temp).getCellHeight() == 0) ? 0 : 1);

                int theColumns = pixelWidth / ((SpriteLayer) temp).getCellWidth() +
                                 ((pixelWidth % ((SpriteLayer) temp).getCellWidth() == 0) ? 0 : 1);

                ((SpriteLayer) temp).setRows(theRows);
                ((SpriteLayer) temp).setColumns(theColumns);

            }

            else if (type == 10) { // text layer

                if (resend) {
                    temp = (((Layer) this.layers.elementAt(c)));
                }
                else {
                    temp = new TextLayer();
                    this.layers.addElement(temp);
                }

                ((TextLayer) temp).load(dis);

            }
        }

        // read in the hit points
        int entries = (int) dis.readByte();
        // Hit points are (x, y) short pairs, and their count is read as a signed byte.
        short[][] cellPoints = new short[entries][2];

        for (int c = 0; c < entries; c++) {
            cellPoints[c][0] = dis.readShort();
            cellPoints[c][1] = dis.readShort();
        }

        // find the starting point
        if (entries > 0) {
            // The first pair becomes the start point; the same array is kept rather than a copy.
            startPoint = cellPoints[0];
        }

        // read in the hit points for each layer
        for (int c = 0; c < entries; c++) {
            // After the pairs, each hit point has a layer count byte and, per layer, a type byte
            // followed by that layer's hit data.
            int numLayers = (int) dis.readByte();

            if (numLayers > 0) {
                for (int d = 0; d < numLayers; d++) {
                    int type = (int) dis.readByte();

                    // read the hit points
                    if (type == 2) {
                        // The layer is looked up by position d in this list, and each readHits
                        // call replaces hits, so after the loops hits holds the result of the last
                        // call.
                        this.hits = ((ObjectLayer) this.layers.elementAt(d))
                                        .readHits(dis, cellPoints[c][0], cellPoints[c][1]);
                    }

                    else if (type == 7) {
                        this.hits = ((IndexedLayer) this.layers.elementAt(d))
                                        .readHits(dis, cellPoints[c][0], cellPoints[c][1]);
                    }

                    else if (type == 8) {
                        this.hits = ((GridLayer) this.layers.elementAt(d))
                                        .readHits(dis, cellPoints[c][0], cellPoints[c][1]);
                    }

                    else if (type == 9) {
                        this.hits = ((SpriteLayer) this.layers.elementAt(d))
                                        .readHits(dis, cellPoints[c][0], cellPoints[c][1]);
                    }

                    else if (type == 10) {
                        this.hits = ((TextLayer) this.layers.elementAt(d))
                                        .readHits(dis, cellPoints[c][0], cellPoints[c][1]);
                    }
                }

            }
        }

    }

    /**
     * A second call returns null until load sets a new start point.
     */
    public final short[] takeStartPoint() {
        // returns the starting point, and disposes of it as no longer needed.
        short[] result = startPoint;
        startPoint = null;

        return result;
    }

    // scrolls the view toward the given cell by at most the panning amount
    // (direction 0 up, 1 down, 2 left, 3 right)
    public final void scroll(int goingX, int goingY, int dir, int panning) {
        // store the current x-y view
        int theX = viewX;
        int theY = viewY;

        // update the viewport so that you view one less cell
        // in that direction, that is, scroll in the direction indicated
        // until the desired cell is located half-way across the screen
        int move = 0;

        // Each direction moves the view so the target ends half a view in from the edge, capped at
        // panning. Going up with 8 columns, viewY 10, goingY 11 and panning 2 gives 8/2 - 1 = 3,
        // capped to 2, so theY becomes 8.
        if (dir == 0) {
            move = ((columns / 2) - (goingY - viewY));
            move = ((move > panning) ? panning : move);

            theY = viewY - move;
        }
        else if (dir == 1) {
            // Going down measures the target's distance from the bottom row viewY + columns - 1:
            // with viewY 10, 8 columns and goingY 16 that distance is 1, so move is 3, capped to
            // 2, and theY becomes 12.
            move = ((columns / 2) - ((viewY + columns) - 1 - goingY));
            move = ((move > panning) ? panning : move);

            theY = viewY + move;
        }
        else if (dir == 2) {
            // Left and right use rows as the x extent, matching how getCellCoordinates pairs rows
            // with viewX.
            move = ((rows / 2) - (goingX - viewX));
            move = ((move > panning) ? panning : move);

            theX = viewX - move;
        }
        else if (dir == 3) {
            move = ((rows / 2) - ((viewX + rows) - 1 - goingX));
            move = ((move > panning) ? panning : move);

            theX = viewX + move;
        }

        // move the screen if necessary
        if (move > 0) {
            // A zero or negative move, meaning the target is already far enough in, or an
            // unrecognised dir leaves the view unchanged.
            moveTo(theX, theY);
        }
    }

    public final void moveTo(int theX, int theY) {
        // move each layer to the row/column
        Layer temp;

        // Each layer of the four movable kinds gets the new and old origin and the view size, and
        // hits keeps what it returns, so only the last such layer's hits survive.
        for (int c = 0; c < this.layers.size(); c++) {
            // IndexedLayer falls into this ObjectLayer branch, so it moves its view like the
            // others and then refreshes.
            if ((temp = (Layer) this.layers.elementAt(c)) instanceof ObjectLayer) {
                this.hits = ((ObjectLayer) temp).moveView(theX, theY, viewX, viewY, rows, columns);

                // see if need to refresh
                if (temp instanceof IndexedLayer) {
                    ((IndexedLayer) temp).refresh();
                }
            }
            else if (temp instanceof GridLayer) {
                this.hits = ((GridLayer) temp).moveView(theX, theY, viewX, viewY, rows, columns);
            }
            else if (temp instanceof SpriteLayer) {
                this.hits = ((SpriteLayer) temp).moveView(theX, theY, viewX, viewY, rows, columns);
            }
            else if (temp instanceof TextLayer) {
                this.hits = ((TextLayer) temp).moveView(theX, theY, viewX, viewY, rows, columns);
            }

        }

        // The origin is stored only after every layer has received the old one; the cast to short
        // truncates values outside the short range.
        viewX = (short) theX;
        viewY = (short) theY;
    }

    // contains the set of cell and hit coordinates on the current view
    public final short[][] getCellCoordinates() {
        // The result lists every visible cell row by row, then the hit cells: with 3 rows and 4
        // columns, cell (a, d) goes to index a * 4 + d and the first hit to index 12.
        int numPoints = rows * columns;

        // add cell hits, if any
        int numHits = hits.size();

        short[][] cellPoints = new short[numPoints + numHits][2];

        // fill in the set of cell coordinates first
        int a;
        int d;

        for (a = 0; a < rows; a++) {
            for (d = 0; d < columns; d++) {
                cellPoints[(a * columns) + d][0] = (short) (viewX + a);
                cellPoints[(a * columns) + d][1] = (short) (viewY + d);
            }
        }

        // add the hit coordinates
        int value;

        // Each hit packs x in its high 16 bits and y in its low 16, so 0x00030007 gives (3, 7).
        for (a = 0; a < numHits; a++) {
            value = ((Integer) hits.elementAt(a)).intValue();

            cellPoints[numPoints + a][0] = (short) (value >>> 16);
            cellPoints[numPoints + a][1] = (short) (value);
        }

        return cellPoints;
    }

}
