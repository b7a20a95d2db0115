package unnamed;

import javax.microedition.rms.RecordStore;

/** One MIDP record store by name, with records by id from 1 (used by BinaryStore and RecordCache). */
public class RecordFile {
    private String name;
    private RecordStore store;

    public RecordFile(String name) {
        this.name = name;
    }

    public void open() {
        if (store == null) {
            try {
                store = RecordStore.openRecordStore(name, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void close() {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
                e.printStackTrace();
            }
            store = null;
        }
    }

    /** True when a record store of that name exists on the phone. */
    public boolean exists(String storeName) {
        String[] names = RecordStore.listRecordStores();
        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                if (names[i].equals(storeName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Deletes the whole store with every record in it; the next read or write creates it anew. */
    public void flush() {
        close();
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
            // nothing to delete
        }
    }

    /** Bytes still free for this store. */
    public int getSize() {
        open();
        try {
            return store.getSizeAvailable();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /** True when the record exists and holds at least one byte. */
    public boolean has(int id) {
        open();
        try {
            return store.getRecordSize(id) > 0;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean hasRecord(int id) {
        return has(id);
    }

    /** The record's bytes, or null when it is missing or empty. */
    public byte[] read(int id) {
        open();
        try {
            return store.getRecord(id);
        } catch (Exception e) {
            return null;
        }
    }

    public byte[] readBytes(int id) {
        return read(id);
    }

    /** Writing an id past the last record first adds empty records up to it. */
    public void write(int id, byte[] data) {
        open();
        try {
            int length = data == null ? 0 : data.length;
            if (id < store.getNextRecordID()) {
                store.setRecord(id, data, 0, length);
            } else {
                while (store.getNextRecordID() < id) {
                    store.addRecord(null, 0, 0);
                }
                store.addRecord(data, 0, length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void writeRecord(int id, byte[] data) {
        write(id, data);
    }

    /** Empties the record: its number stays valid, so a later write to it succeeds. */
    public void deleteRecord(int id) {
        open();
        try {
            store.setRecord(id, null, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
