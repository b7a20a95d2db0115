package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

// implementation of ChunkListener interface that reads and writes
// records from an extant RecordFile instance
public final class RecordCache implements ChunkListener {
    public static String storePath;
    public static int maxRecordSize;

    /**
     * Shared by every RecordCache and loaded from record 1 at most once; later changes are kept
     * here and written back by saveIndex.
     */
    private static Hashtable index;
    public static boolean full;

    public final Layer loadObject(int objectID) {

        Layer result = null;

        try {
            // get the object from storage
            byte[] data = readRecord(objectID);

            if (data != null) {
                ByteArrayInputStream biStream = new ByteArrayInputStream(data);
                DataInputStream diStream = new DataInputStream(biStream);

                result = Layer.read(diStream);

                diStream.close();
                biStream.close();
                
                // drop a record that could not be read back
                if (result == null) {
                    // Removing the record means a later load of this ID finds no index entry and
                    // returns null.
                    RecordCache.this.removeObject(objectID);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return result;

    }

    // deletes the object's record and its index entry
    private void removeObject(int objectID) {
        loadIndex();
        Integer oKey = new Integer(objectID);

        if ((index != null) && index.containsKey(oKey)) {
            int recordID = ((Integer) index.get(new Integer(objectID))).intValue();

            // open the file
            RecordFile rFile = new RecordFile(storePath);
            rFile.open();

            // delete the record
            rFile.deleteRecord(recordID);

            // close the file
            rFile.close();

            index.remove(oKey);
            saveIndex();
            // Cleared after any deletion.
            full = false;
        }
    }

    public final void release(int objectID) {
    }

    public final void touch(int objectID, boolean cache) {
    }

    /**
     * Returns null when the object is not indexed or when reading throws.
     */
    public final byte[] readRecord(int objectID) {

        byte[] data = null;

        try {
            Integer oKey = new Integer(objectID);

            // get the object location
            loadIndex();
            Object value = index.get(oKey);

            if (value != null) {
                // open the file
                RecordFile rFile = new RecordFile(storePath);
                rFile.open();

                // get the object
                data = rFile.readBytes(((Integer) value).intValue());

                // close the file
                rFile.close();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return data;

    }

    public final byte[] loadBytes(String path) {
        return null;
    }

    public final void unload(String path) {
    }

    public final void openStore(String storeName, String definitions, String location, boolean update) {
    }

    public final void flush() {
    }

    /**
     * Returns false, writing nothing, when storePath is unset, the definition is null or longer
     * than maxRecordSize, or there is not enough room.
     */
    public final boolean store(int name, byte[] definition) {

        // the store path has not been initialized
        if (storePath == null) {
            return false;
        }

        boolean stored = false;

        // verify the record is not larger than the maximum allowed, or has a null definition
        if ((definition != null) && (definition.length <= maxRecordSize)) {

            loadIndex();

            // open the file
            RecordFile rFile = new RecordFile(storePath);
            rFile.open();

            // verify sufficient space remains
            if (definition.length < rFile.getSize() - 200 * 1024) {
                // The record fits only if it is smaller than getSize() minus 204,800 bytes (200 *
                // 1024); otherwise nothing is written and full is set.
                full = false;

                // determine if there is an existing reference
                Integer objectID = new Integer(name);
                // New objects take the record after the last indexed one, since record 1 holds the
                // index; a removed object's record number is not handed out again.
                int recordID = 1; // record 1 holds the index
                for (Enumeration e = index.elements(); e.hasMoreElements();) {
                    recordID = Math.max(recordID, ((Integer) e.nextElement()).intValue());
                }
                recordID++;

                if (index.containsKey(objectID)) {
                    // reuse the slot
                    Integer existing = (Integer) index.get(objectID);
                    // An object already in the index overwrites its own record, so the index size
                    // does not grow.
                    recordID = existing.intValue();
                }

                // store the object
                rFile.writeRecord(recordID, definition);
                stored = true;

                index.put(new Integer(name), new Integer(recordID));
            }
            else {
                full = true;
            }

            // close the file
            rFile.close();

            // save the index
            if (stored) {
                // The index is written only after a successful write and after the record file is
                // closed.
                saveIndex();
            }
        }

        return stored;

    }

    // Index format:
    //  short   quantity indexed
    //  short   object ID
    //  short   record ID
    private static void saveIndex() {

        try {
            // save the index
            if (index != null) {

                ByteArrayOutputStream bStream = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(bStream);

                // write the quantity
                dos.writeShort(index.size());

                Enumeration keys = index.keys();
                while (keys.hasMoreElements()) {
                    Integer key = (Integer) keys.nextElement();

                    // writeShort keeps only the low 16 bits, so object and record IDs must fit in
                    // a short to read back unchanged.
                    dos.writeShort(key.intValue());
                    dos.writeShort(((Integer) index.get(key)).intValue());
                }

                // update the index on disk
                byte[] buffer = bStream.toByteArray();
                RecordFile rFile = new RecordFile(storePath);
                rFile.open();
                rFile.writeRecord(1, buffer);
                rFile.close();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void loadIndex() {
        // load the index only once
        if (index == null) {
            try {
                RecordFile rFile = new RecordFile(storePath);

                if (rFile.exists(storePath)) {
                    rFile.open();

                    // The Hashtable is created only when record 1 exists.
                    if (rFile.hasRecord(1)) {
                        index = new Hashtable();

                        // read the index
                        byte[] buffer = rFile.readBytes(1);
                        DataInputStream diStream = new DataInputStream(new ByteArrayInputStream(buffer));

                        // readShort is signed, so the count, keys and record IDs come back as
                        // -32768..32767.
                        int indices = diStream.readShort();
                        for (int c = 0; c < indices; c++) {
                            Integer key = new Integer(diStream.readShort());
                            Integer value = new Integer(diStream.readShort());

                            index.put(key, value);
                        }
                    }
                }

                rFile.close();
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            // create a new index if one does not already exist
            if (index == null) {
                // A missing file, a missing record 1, or a read error before record 1 leaves an
                // empty index.
                index = new Hashtable();
            }
        }
    }
}
