package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/** The engine facade: images by number, named sprites and named maps on the current Graphics, and the resource loading behind them. */
public class Fonts {
    private static Graphics graphics;
    /** Named sprites: name to Placement. */
    private static Hashtable sprites = new Hashtable();
    /** Named maps (also called layouts): name to MapView. */
    private static Hashtable maps = new Hashtable();

    /** A named map: the object shown, its scroll in pixels and whether it is in use. */
    private static final class MapView {
        short id;
        Layer object;
        int scrollX;
        int scrollY;
        boolean active = true;

        /** The map object, loaded on first need; null while it cannot be had. */
        Layer resolve() {
            if (object == null) {
                object = MemoryManager.getObject(id, false);
            }
            return object;
        }
    }

    /** Takes the Graphics that drawing goes to (the canvas hands it over when it paints). */
    public static void init(Graphics g) {
        graphics = g;
    }

    /** Draws frame `frame` of a sprite with its anchor at (x, y) (Animation draws through this). */
    static void drawFrame(Sprite sprite, int x, int y, int frame) {
        if (graphics != null) {
            sprite.drawFrame(graphics, x, y, frame, 0);
        }
    }

    // ---- images by number ------------------------------------------------------------------

    /** Draws frame 0 of image `id` with its top-left at (x, y); transform is a MIDP Sprite transform (2 mirrors). */
    public static void drawImage(int id, int x, int y, int transform) {
        Decal d = MemoryManager.getDecal((short) id, true);
        if (d != null && graphics != null) {
            d.draw(graphics, x, y, (byte) 0, 0, transform);
        }
    }

    /**
     * Draws the w x h part at (sx, sy) of image `id` with its top-left at (x, y) (bars drawn part
     * full); inFrame counts (sx, sy) from frame 0 instead of the whole image.
     */
    public static void drawImageRegion(int id, int x, int y, int sx, int sy, int w, int h, int transform, boolean inFrame) {
        Decal d = MemoryManager.getDecal((short) id, true);
        if (d != null && graphics != null && w > 0 && h > 0) {
            if (inFrame) {
                sx += d.getFrameRect(0)[0];
                sy += d.getFrameRect(0)[1];
            }
            d.drawRegion(graphics, x, y, sx, sy, w, h, transform);
        }
    }

    public static void draw(int id, int x, int y, int transform) {
        drawImage(id, x, y, transform);
    }

    public static void drawIcon(int id, int x, int y, int transform) {
        drawImage(id, x, y, transform);
    }

    public static void drawText(int id, int x, int y, int transform) {
        drawImage(id, x, y, transform);
    }

    /** Width of a frame of image `id` (-1 = the whole image); 0 while the image is not loaded. */
    public static int getWidth(int id, int frame) {
        Decal d = MemoryManager.getDecal((short) id, true);
        return d == null ? 0 : d.getFrameRect(frame)[2];
    }

    public static int getHeight(int id, int frame) {
        Decal d = MemoryManager.getDecal((short) id, true);
        return d == null ? 0 : d.getFrameRect(frame)[3];
    }

    public static int getImageWidth(int id, int frame) {
        return getWidth(id, frame);
    }

    public static int imageWidth(int id, int frame) {
        return getWidth(id, frame);
    }

    public static int width(int id, int frame) {
        return getWidth(id, frame);
    }

    public static int measureW(int id, int frame) {
        return getWidth(id, frame);
    }

    public static int measureWidth(int id, int frame) {
        return getWidth(id, frame);
    }

    public static int textWidth(int id, int frame) {
        return getWidth(id, frame);
    }

    public static int getTextWidth(int id, int frame) {
        return getWidth(id, frame);
    }

    public static int getImageHeight(int id, int frame) {
        return getHeight(id, frame);
    }

    public static int imageHeight(int id, int frame) {
        return getHeight(id, frame);
    }

    public static int height(int id, int frame) {
        return getHeight(id, frame);
    }

    public static int measureH(int id, int frame) {
        return getHeight(id, frame);
    }

    public static int measureHeight(int id, int frame) {
        return getHeight(id, frame);
    }

    public static int get(int id, int frame) {
        return getHeight(id, frame);
    }

    public static int getInt(int id, int frame) {
        return getHeight(id, frame);
    }

    public static int getMetric(int id, int frame) {
        return getHeight(id, frame);
    }

    /** Height of the text font. */
    public static int getHeight() {
        return ConfigLoader.getFontHeight();
    }

    /** Whether object `id` can be had now (memory, record store or server). */
    public static boolean hasImage(int id) {
        return MemoryManager.getObject((short) id, true) != null;
    }

    public static boolean exists(int id) {
        return hasImage(id);
    }

    // ---- resources -------------------------------------------------------------------------

    /** Points resource downloads at a server base and path (the resource pack of the chosen server). */
    public static void load(String url, String path, int chunkSize) {
        MemoryManager.setResourceHost(url, path, chunkSize);
    }

    public static void loadPack(String url, String path, int chunkSize) {
        load(url, path, chunkSize);
    }

    /** Downloads resource `id` (in parts, across calls); true once all of it is here. */
    public static boolean canLoad(short id) {
        if (MemoryManager.resourceUrl == null) {
            return false;
        }
        MemoryManager.resources.preload(id, true);
        return MemoryManager.resources.getBytes(id) != null;
    }

    /** Keeps the downloaded resource `id` in the record store; a full store sets isReady(). */
    public static void load(short id) {
        MemoryManager.records.store(id, MemoryManager.resources.getBytes(id));
        MemoryManager.resources.remove(id);
    }

    /** True when the record store had no room for a resource. */
    public static boolean isReady() {
        return RecordCache.full;
    }

    /** Stops the download in progress. */
    public static void release() {
        if (MemoryManager.started) {
            MemoryManager.resources.cancel();
        }
    }

    /** Whether objects missing from memory and the record store are fetched from the server. */
    public static void setLoading(boolean loading) {
        MemoryManager.fetching = loading;
    }

    public static void collect() {
        System.gc();
    }

    /** Bytes of memory the cached objects may take (the memory setting). */
    public static void setCacheSize(int bytes) {
        MemoryManager.setLimit(bytes);
    }

    public static void setSize(int bytes) {
        setCacheSize(bytes);
    }

    /** Largest object kept in the record store (the cache setting; 0 keeps none). */
    public static void setBufferSize(int bytes) {
        RecordCache.maxRecordSize = bytes;
    }

    /**
     * Downloads the file `name` under `path` from server `url`, in parts across calls; null until it
     * is complete. The first download starts the fetcher when no resource host is set yet.
     */
    public static byte[] download(String url, String path, String name, boolean async) {
        if (!MemoryManager.started) {
            MemoryManager.resources.init(url, path, MemoryManager.CHUNK_SIZE);
            MemoryManager.started = true;
        }
        MemoryManager.resources.preloadByName(url, path, name, async);
        byte[] data = MemoryManager.resources.getBytesByName(name);
        if (data != null) {
            MemoryManager.resources.removeByName(name);
        }
        return data;
    }

    public static byte[] loadImage(String url, String path, String name, boolean async) {
        return download(url, path, name, async);
    }

    /** Drops the cached engine objects. */
    public static void releaseCache() {
        MemoryManager.clear();
    }

    public static void reset() {
        releaseCache();
    }

    public static void clearCache() {
        releaseCache();
    }

    /** Drops every named sprite and map. */
    public static void clearAll() {
        sprites.clear();
        maps.clear();
    }

    /** Advances the shared animation of the sprites placed on maps; called once a frame. */
    public static void tick() {
        Sprite.clock++;
    }

    public static void flush() {
        tick();
    }

    public static void updateLayout(String name) {
        tick();
    }

    // ---- named sprites ---------------------------------------------------------------------

    /**
     * Makes sprite `name` show object `id` at (x, y). Returns 0 when it is new, 1 when it already
     * exists (it is left as it is), 2 when it existed unused and starts again. With cache set the
     * object stays in the shared cache.
     */
    public static int loadSprite(String name, int id, int x, int y, boolean cache) {
        Placement p = (Placement) sprites.get(name);
        if (p != null && p.active) {
            return 1;
        }
        int result = 2;
        if (p == null) {
            p = new Placement(null, x, y);
            sprites.put(name, p);
            result = 0;
        }
        p.restart();
        p.moveTo(x, y);
        p.id = (short) id;
        p.sprite = MemoryManager.getObject((short) id, cache);
        return result;
    }

    public static int createSprite(String name, int id, int x, int y) {
        return loadSprite(name, id, x, y, true);
    }

    /** Release drops the sprite; otherwise it is kept unused (play state 2) until loaded again. */
    public static void removeSprite(String name, boolean release) {
        if (release) {
            sprites.remove(name);
        } else {
            setActive(name, false);
        }
    }

    public static void resetSprite(String name, boolean release) {
        removeSprite(name, release);
    }

    public static void setActive(String name, boolean active) {
        Placement p = (Placement) sprites.get(name);
        if (p != null) {
            p.active = active;
        }
    }

    /** Release drops every sprite; otherwise all are kept unused. */
    public static void releaseAll(boolean release) {
        if (release) {
            sprites.clear();
            return;
        }
        for (Enumeration e = sprites.elements(); e.hasMoreElements(); ) {
            ((Placement) e.nextElement()).active = false;
        }
    }

    /** Makes sprite `name` show object `id`, keeping its action and place. */
    public static void bindSprite(String name, int id) {
        Placement p = (Placement) sprites.get(name);
        if (p != null) {
            p.id = (short) id;
        }
    }

    public static void setImage(String name, int id) {
        bindSprite(name, id);
    }

    /** Plays `action` (loops: -1 for ever, 0 once, n n more times); setting the running action again changes nothing else. */
    public static void setAction(String name, int action, int loops) {
        Placement p = (Placement) sprites.get(name);
        if (p != null) {
            p.setAction(action, loops);
        }
    }

    /** Sets `action` and jumps to step `frame` of it, playing on from there or held there. */
    public static void setActionAt(String name, int action, int frame, boolean play) {
        Placement p = (Placement) sprites.get(name);
        if (p != null) {
            p.setAction(action, p.loops);
            int count = p.getFrameCount();
            p.frame = count > 0 ? frame % count : 0;
            p.playState = play ? 0 : 1;
        }
    }

    public static int getAction(String name) {
        Placement p = (Placement) sprites.get(name);
        return p == null ? -1 : p.action;
    }

    public static int getFrame(String name) {
        Placement p = (Placement) sprites.get(name);
        return p == null ? 0 : p.frame;
    }

    public static int getFrameCount(String name) {
        Placement p = (Placement) sprites.get(name);
        return p == null ? 0 : p.getFrameCount();
    }

    /** 0 playing, 1 stopped, 2 not in use (unknown or removed). */
    public static int getPlayState(String name) {
        Placement p = (Placement) sprites.get(name);
        return (p == null || !p.active) ? 2 : p.playState;
    }

    public static int getSpriteState(String name) {
        return getPlayState(name);
    }

    public static void setPosition(String name, int x, int y) {
        Placement p = (Placement) sprites.get(name);
        if (p != null) {
            p.moveTo(x, y);
        }
    }

    public static void setSpritePosition(String name, int x, int y) {
        setPosition(name, x, y);
    }

    /** One step of the sprite's action. */
    public static void animate(String name) {
        Placement p = (Placement) sprites.get(name);
        if (p != null) {
            p.animate();
        }
    }

    public static void updateSprite(String name) {
        animate(name);
    }

    /** Draws the sprite at its position; transform is a MIDP Sprite transform (2 mirrors). */
    public static void drawSprite(String name, int transform) {
        Placement p = (Placement) sprites.get(name);
        if (p != null && p.active && graphics != null) {
            p.draw(graphics, transform);
        }
    }

    public static int getSpriteOffsetX(String name) {
        return spriteBounds(name)[0];
    }

    public static int getSpriteOffsetY(String name) {
        return spriteBounds(name)[1];
    }

    public static int getSpriteWidth(String name) {
        return spriteBounds(name)[2];
    }

    public static int getSpriteHeight(String name) {
        return spriteBounds(name)[3];
    }

    private static int[] spriteBounds(String name) {
        Placement p = (Placement) sprites.get(name);
        return p == null ? new int[4] : p.getBounds();
    }

    /** The names ordered by their sprites' depth (y), back to front; unknown names come first. */
    public static String[] sortByDepth(String[] names) {
        String[] sorted = new String[names.length];
        int[] depths = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            Placement p = (Placement) sprites.get(names[i]);
            int depth = p == null ? Integer.MIN_VALUE : p.depth;
            int j = i - 1;
            while (j >= 0 && depths[j] > depth) {
                sorted[j + 1] = sorted[j];
                depths[j + 1] = depths[j];
                j--;
            }
            sorted[j + 1] = names[i];
            depths[j + 1] = depth;
        }
        return sorted;
    }

    // ---- named maps ------------------------------------------------------------------------

    /**
     * Shows map object `id` under `name`, scrolled to (x, y). A map already shown under the name
     * with the same object keeps its scroll.
     */
    public static void loadMap(String name, int id, int x, int y) {
        MapView m = (MapView) maps.get(name);
        if (m != null && m.active && m.id == id) {
            return;
        }
        m = new MapView();
        m.id = (short) id;
        m.scrollX = x;
        m.scrollY = y;
        maps.put(name, m);
        m.resolve();
    }

    public static void loadLayout(String name, int id, int x, int y) {
        loadMap(name, id, x, y);
    }

    /** An unused map lets its object go; loading it again reads it anew. */
    public static void setMapActive(String name, boolean active) {
        MapView m = (MapView) maps.get(name);
        if (m != null) {
            m.active = active;
            if (!active) {
                m.object = null;
            }
        }
    }

    public static void setEnabled(String name, boolean active) {
        setMapActive(name, active);
    }

    /** Drops every named map. */
    public static void resetLayers() {
        maps.clear();
    }

    public static void setScrollX(String name, int x) {
        MapView m = (MapView) maps.get(name);
        if (m != null) {
            m.scrollX = x;
        }
    }

    public static void setScrollY(String name, int y) {
        MapView m = (MapView) maps.get(name);
        if (m != null) {
            m.scrollY = y;
        }
    }

    public static void setMapX(String name, int x) {
        setScrollX(name, x);
    }

    public static void setMapY(String name, int y) {
        setScrollY(name, y);
    }

    public static int getScrollX(String name) {
        MapView m = (MapView) maps.get(name);
        return m == null ? 0 : m.scrollX;
    }

    public static int getScrollY(String name) {
        MapView m = (MapView) maps.get(name);
        return m == null ? 0 : m.scrollY;
    }

    /** Width of the map in pixels; 0 while it is not loaded. */
    public static int getMapWidth(String name) {
        return mapSize(name, true);
    }

    public static int getMapHeight(String name) {
        return mapSize(name, false);
    }

    public static int layoutWidth(String name) {
        return getMapWidth(name);
    }

    public static int layoutHeight(String name) {
        return getMapHeight(name);
    }

    private static int mapSize(String name, boolean across) {
        MapView m = (MapView) maps.get(name);
        Layer map = (m == null || !m.active) ? null : m.resolve();
        if (map instanceof TileMap) {
            return across ? ((TileMap) map).pixelWidth : ((TileMap) map).pixelHeight;
        }
        if (map instanceof Tilemap) {
            Tilemap tiles = (Tilemap) map;
            return across ? tiles.tileMap[0].length * tiles.tileWidth : tiles.tileMap.length * tiles.tileHeight;
        }
        if (map instanceof Decal) {
            return across ? ((Decal) map).getWidth() : ((Decal) map).getHeight();
        }
        return 0;
    }

    /**
     * Brings a cell map's view (the cells it holds in its layers) to the map's scroll. The view is
     * as many cells as cover the screen, plus one each way.
     */
    public static void applyScroll(String name) {
        MapView m = (MapView) maps.get(name);
        Layer map = (m == null || !m.active) ? null : m.resolve();
        if (!(map instanceof TileMap) || TileMap.cellWidth <= 0 || TileMap.cellHeight <= 0) {
            return;
        }
        TileMap.rows = (byte) (ScreenConfig.screenWidth / TileMap.cellWidth + 2);
        TileMap.columns = (byte) (ScreenConfig.screenHeight / TileMap.cellHeight + 2);
        int cellX = m.scrollX / TileMap.cellWidth;
        int cellY = m.scrollY / TileMap.cellHeight;
        TileMap tm = (TileMap) map;
        if (cellX != tm.viewX || cellY != tm.viewY) {
            tm.moveTo(cellX, cellY);
        }
    }

    public static void applyLayout(String name) {
        applyScroll(name);
    }

    public static void initLayout(String name) {
        applyScroll(name);
    }

    public static void prepareLayout(String name) {
        applyScroll(name);
    }

    /** Draws the map into a w x h view at the screen's top-left, scrolled, with the sprites added to it. */
    public static void drawViewport(String name, int w, int h) {
        MapView m = (MapView) maps.get(name);
        Layer map = (m == null || !m.active) ? null : m.resolve();
        if (map == null || graphics == null) {
            return;
        }
        if (map instanceof TileMap) {
            applyScroll(name);
            TileMap tm = (TileMap) map;
            tm.paintLayers(graphics, 0, 0, m.scrollX, m.scrollY, w, h);
            tm.paintIndexed(graphics, 0, 0, m.scrollX, m.scrollY);
        } else {
            map.paint(graphics, -m.scrollX, -m.scrollY, 0);
        }
    }

    public static void drawLayout(String name, int w, int h) {
        drawViewport(name, w, h);
    }

    public static void drawMap(String name) {
        drawViewport(name, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
    }

    /** Adds sprite `sprite` to bucket `bucket` of the map's indexed layer, in depth order; flag is its transform. */
    public static void addChild(String map, int bucket, String sprite, int flag) {
        TileMap tm = cellMap(map);
        Placement p = (Placement) sprites.get(sprite);
        if (tm != null && p != null) {
            tm.addPlacement(bucket, p, flag);
        }
    }

    /** Takes the added sprites off the map: its indexed layer holds its own items again. */
    public static void clearChildren(String map) {
        TileMap tm = cellMap(map);
        if (tm != null) {
            tm.rebuildIndex();
        }
    }

    /** Puts the map's indexed layer back in depth order after its sprites moved. */
    public static void sortChildren(String map) {
        TileMap tm = cellMap(map);
        for (int c = 0; tm != null && c < tm.layers.size(); c++) {
            if (tm.layers.elementAt(c) instanceof IndexedLayer) {
                ((IndexedLayer) tm.layers.elementAt(c)).sort();
                break;
            }
        }
    }

    private static TileMap cellMap(String name) {
        MapView m = (MapView) maps.get(name);
        Layer map = (m == null || !m.active) ? null : m.resolve();
        return (map instanceof TileMap) ? (TileMap) map : null;
    }
}
