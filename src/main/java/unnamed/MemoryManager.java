package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

/** Engine objects by id: a byte-bounded memory cache over the record store (RecordCache) and the resource server (ResourceCache). */
public final class MemoryManager {
    /** Record store the engine objects are kept in; its record 1 is the index the loading screen reads. */
    public static final String STORE = "res_Rms";
    public static final int CHUNK_SIZE = 5120;

    static RecordCache records;
    static ResourceCache resources;
    /** Server base and resource path given to the resource cache; null until a resource host is known. */
    static String resourceUrl;
    static String resourcePath;
    /** Whether the resource cache's fetcher has been started (by a resource host or a first download). */
    static boolean started;
    /** Whether objects missing from memory and the record store are fetched from the server. */
    static boolean fetching = true;

    private static Hashtable cache;
    /** Cached ids, least recently used first. */
    private static Vector order;
    private static Hashtable sizes;
    private static int used;
    private static int limit;

    public static void init() {
        records = new RecordCache();
        RecordCache.storePath = STORE;
        resources = new ResourceCache();
        cache = new Hashtable();
        order = new Vector();
        sizes = new Hashtable();
        used = 0;
    }

    /** Bytes the cached objects may take; older objects are dropped beyond it. */
    public static void setLimit(int bytes) {
        limit = bytes;
        trim(null);
    }

    /** Points the resource cache at a server base and path (name prefix), fetching in parts of chunkSize - 1 bytes. */
    static void setResourceHost(String url, String path, int chunkSize) {
        resourceUrl = url;
        resourcePath = path;
        resources.init(url, path, chunkSize);
        started = true;
    }

    /**
     * The object with this id, from memory, the record store or the server, or null while it cannot
     * be had (callers try again later). With cache set it stays in memory for the next call;
     * otherwise the caller keeps it.
     */
    public static Layer getObject(short id, boolean cache) {
        Integer key = new Integer(id);
        Layer object = (Layer) MemoryManager.cache.get(key);
        if (object != null) {
            order.removeElement(key);
            order.addElement(key);
            return object;
        }
        object = records.loadObject(id);
        if (object == null && fetching && resourceUrl != null) {
            resources.preload(id, false);
            object = resources.load(id);
            if (object != null) {
                records.store(id, resources.getBytes(id));
                resources.remove(id);
            }
        }
        if (object != null) {
            object.id = id;
            if (cache) {
                keep(key, object);
            }
        }
        return object;
    }

    public static Decal getDecal(short id, boolean cache) {
        Layer object = getObject(id, cache);
        return (object instanceof Decal) ? (Decal) object : null;
    }

    /** Reads an object from stored bytes; null when they do not hold one. */
    static Layer parse(byte[] data) {
        try {
            return Layer.read(new DataInputStream(new ByteArrayInputStream(data)));
        } catch (Exception e) {
            return null;
        }
    }

    /** Drops every cached object. */
    static void clear() {
        cache.clear();
        order.removeAllElements();
        sizes.clear();
        used = 0;
    }

    /** Memory an object takes: the pixels of a Decal's pictures; other objects are small beside them. */
    private static int sizeOf(Layer object) {
        return (object instanceof Decal) ? ((Decal) object).getWidth() * ((Decal) object).getHeight() * 4 : 0;
    }

    private static void keep(Integer key, Layer object) {
        int size = sizeOf(object);
        cache.put(key, object);
        sizes.put(key, new Integer(size));
        order.addElement(key);
        used += size;
        trim(key);
    }

    /** Drops the least recently used objects until the cache fits its limit, never `keep`. */
    private static void trim(Integer keep) {
        int i = 0;
        while (used > limit && i < order.size()) {
            Integer key = (Integer) order.elementAt(i);
            if (key.equals(keep)) {
                i++;
                continue;
            }
            order.removeElementAt(i);
            cache.remove(key);
            used -= ((Integer) sizes.get(key)).intValue();
            sizes.remove(key);
        }
    }
}
