/*
 * Keeps named binary streams in static tables so that separate code can build and parse messages
 * by string key. A reader is registered from a classpath resource or from a byte array. A writer
 * pairs a DataOutputStream with the ByteArrayOutputStream it fills. Each typed read or write looks
 * its stream up by key, and any failure, including a key with no stream, is printed and turned
 * into 0, false, an empty string or null instead of being thrown. Two more tables hold one
 * HttpFetcher per url, whose replies are polled with isCached and taken with getCached, and open
 * RecordFile objects by file name.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

public class BinaryStore {
    /**
     * Input streams by key, from loadResource or loadBytes until closeReader removes them; loading
     * again under a key replaces the earlier stream in the table without closing it.
     */
    private static Hashtable readers = new Hashtable();
    /**
     * writers and byteWriters hold the same keys: createWriter puts into both and closeWriter
     * removes from both, and toByteArray reads the byte side to get what the data side wrote.
     */
    private static Hashtable writers = new Hashtable();
    private static Hashtable byteWriters = new Hashtable();
    /**
     * One HttpFetcher per url, created by the first putEntry for that url and kept until
     * evictCached, so later requests for the url reuse it.
     */
    private static Hashtable resourcePacks = new Hashtable();
    /**
     * Set once proxy mode has been detected or set through setMode, and never cleared here, so
     * detection runs at most once per run.
     */
    private static boolean packsInitialized;
    /**
     * Open RecordFile objects by file name, from openFile until closeFile.
     */
    private static Hashtable recordFiles = new Hashtable();

    /**
     * Probes the classpath by opening the stream and closing it at once; a missing resource gives
     * false, while a failure on close is printed and the true already set still stands.
     */
    public static boolean hasResource(String name) {
        boolean result = false;
        try {
            // A name starting with '/' is absolute; any other name is resolved relative to the
            // package of Object's class.
            InputStream stream = new Object().getClass().getResourceAsStream(name);
            if (stream != null) {
                result = true;
                stream.close();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A reader is registered only when the resource exists; otherwise the key keeps whatever
     * reader it had, or none, and later reads under it print an error and return defaults.
     */
    public static void loadResource(String name, String KEY) {
        InputStream stream = new Object().getClass().getResourceAsStream(name);
        DataInputStream dataStream = null;
        if (stream != null) {
            dataStream = new DataInputStream(stream);
        }
        if (dataStream != null) {
            readers.put(KEY, dataStream);
        }
    }

    /**
     * Lets data already held in memory be parsed with the same keyed reads as a resource; any
     * reader already under the key is replaced.
     */
    public static void loadBytes(byte[] data, String KEY) {
        DataInputStream dataStream = new DataInputStream(new ByteArrayInputStream(data));
        readers.put(KEY, dataStream);
    }

    /**
     * Starts an empty buffer under the key; an earlier writer under the same key is dropped from
     * both tables without being closed, and its bytes are lost.
     */
    public static void createWriter(String KEY) {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        DataOutputStream dataStream = new DataOutputStream(byteStream);
        byteWriters.put(KEY, byteStream);
        writers.put(KEY, dataStream);
    }

    /**
     * Reads one signed byte; with no reader or at end of stream the exception is printed and 0
     * returned, so a real 0 and a failure look the same to callers.
     */
    public static byte readByte2(String KEY) {
        try {
            DataInputStream dataStream = (DataInputStream)readers.get(KEY);
            return dataStream.readByte();
        }
        catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Two bytes, high byte first, with the same 0-on-failure rule.
     */
    public static short readShort2(String KEY) {
        try {
            DataInputStream dataStream = (DataInputStream)readers.get(KEY);
            return dataStream.readShort();
        }
        catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Four bytes, big-endian; 0 on failure.
     */
    public static int readInt2(String KEY) {
        try {
            DataInputStream dataStream = (DataInputStream)readers.get(KEY);
            return dataStream.readInt();
        }
        catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Eight bytes, big-endian; 0 on failure.
     */
    public static long readLong2(String KEY) {
        try {
            DataInputStream dataStream = (DataInputStream)readers.get(KEY);
            return dataStream.readLong();
        }
        catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * One byte, non-zero meaning true; false on failure.
     */
    public static boolean readBoolean2(String KEY) {
        try {
            DataInputStream dataStream = (DataInputStream)readers.get(KEY);
            return dataStream.readBoolean();
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads a two-byte length and then that many bytes of modified UTF-8, the form writeUtf
     * produces; on failure returns the empty string, not null.
     */
    public static String readUtf(String KEY) {
        try {
            DataInputStream dataStream = (DataInputStream)readers.get(KEY);
            return dataStream.readUTF();
        }
        catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Fills the whole buffer or fails; if the stream ends first the exception is printed and the
     * buffer may be left partly filled, with nothing returned to tell the caller.
     */
    public static void readBytes(String KEY, byte[] buffer) {
        try {
            DataInputStream dataStream = (DataInputStream)readers.get(KEY);
            dataStream.readFully(buffer);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drains the reader into a fixed 204800-byte scratch buffer and returns a copy trimmed to the
     * length read.
     */
    public static byte[] readAllBytes(String KEY) {
        try {
            DataInputStream dataStream = (DataInputStream)readers.get(KEY);
            byte[] bytes = new byte[204800];
            int length = 0;
            int i = dataStream.read(bytes);
            // Each read adds its count to length; the loop stops at end of stream, when read
            // returns -1 and nothing is added, or once the buffer is full. Reads of 1000 bytes and
            // then -1 leave length 1000.
            while (i >= 0 && (length += i) < bytes.length) {
                i = dataStream.read(bytes, length, bytes.length - length);
            }
            // A stream that fills the buffer gives null, so input of exactly 204800 bytes or more
            // is refused; an empty stream gives an empty array, not null.
            if (length >= bytes.length) {
                return null;
            }
            byte[] result = new byte[length];
            System.arraycopy(bytes, 0, result, 0, result.length);
            return result;
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Appends the low eight bits of the value; with no writer under the key the exception is
     * printed and nothing is written.
     */
    public static void writeByte2(String KEY, byte value) {
        try {
            DataOutputStream dataStream = (DataOutputStream)writers.get(KEY);
            dataStream.writeByte(value);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Two bytes, high byte first.
     */
    public static void writeShort2(String KEY, short value) {
        try {
            DataOutputStream dataStream = (DataOutputStream)writers.get(KEY);
            dataStream.writeShort(value);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Four bytes, big-endian.
     */
    public static void writeInt2(String KEY, int value) {
        try {
            DataOutputStream dataStream = (DataOutputStream)writers.get(KEY);
            dataStream.writeInt(value);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Eight bytes, big-endian.
     */
    public static void writeLong2(String KEY, long value) {
        try {
            DataOutputStream dataStream = (DataOutputStream)writers.get(KEY);
            dataStream.writeLong(value);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One byte, 1 for true and 0 for false.
     */
    public static void writeBoolean2(String KEY, boolean value) {
        try {
            DataOutputStream dataStream = (DataOutputStream)writers.get(KEY);
            dataStream.writeBoolean(value);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Raw bytes with no length prefix, so the reader must know the count, as readBytes does.
     */
    public static void writeBytes(String KEY, byte[] buffer) {
        try {
            DataOutputStream dataStream = (DataOutputStream)writers.get(KEY);
            dataStream.write(buffer);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Two-byte length and then modified UTF-8; text whose encoding exceeds 65535 bytes makes
     * writeUTF throw, and that failure is only printed.
     */
    public static void writeUtf(String KEY, String str) {
        try {
            DataOutputStream dataStream = (DataOutputStream)writers.get(KEY);
            dataStream.writeUTF(str);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a copy of everything written so far, and writing may continue afterwards; no flush
     * is needed first because DataOutputStream passes each write straight to the byte stream. Null
     * means no writer is open under the key.
     */
    public static byte[] toByteArray(String KEY) {
        ByteArrayOutputStream byteStream = (ByteArrayOutputStream)byteWriters.get(KEY);
        if (byteStream != null) {
            return byteStream.toByteArray();
        }
        return null;
    }

    /**
     * The entry is removed only after close succeeds; if close throws, the reader stays in the
     * table.
     */
    public static void closeReader(String KEY) {
        if (readers.containsKey(KEY)) {
            try {
                DataInputStream dataStream = (DataInputStream)readers.get(KEY);
                dataStream.close();
                readers.remove(KEY);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The data side and the byte side are removed separately, so a key present in only one table
     * is still cleared; a failure while closing the data side skips the byte side.
     */
    public static void closeWriter(String KEY) {
        try {
            DataOutputStream dataStream;
            ByteArrayOutputStream byteStream;
            if (writers.containsKey(KEY)) {
                dataStream = (DataOutputStream)writers.get(KEY);
                dataStream.close();
                writers.remove(KEY);
            }
            if (byteWriters.containsKey(KEY)) {
                byteStream = (ByteArrayOutputStream)byteWriters.get(KEY);
                byteStream.close();
                byteWriters.remove(KEY);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a request through the url's fetcher, a GET of name when data is null and a POST of
     * data otherwise. The first call with a non-null msg runs proxy detection on msg before any
     * request, unless detection has already happened.
     */
    public static void putEntry(String url, String name, byte[] data, String msg) {
        if (!packsInitialized && msg != null) {
            HttpFetcher.detectProxyMode(msg);
            packsInitialized = true;
        }
        HttpFetcher fetcher = null;
        Object value = resourcePacks.get(url);
        if (value != null) {
            fetcher = (HttpFetcher)value;
        } else {
            // A new fetcher is stored under the url before its request starts, so isCached can
            // find it while the request runs.
            fetcher = new HttpFetcher(25600);
            resourcePacks.put(url, fetcher);
        }
        if (data == null) {
            fetcher.requestGet(name);
        } else {
            fetcher.requestPost(name, data);
        }
    }

    /**
     * The first call runs detection with host and returns HttpFetcher's result; later calls report
     * the settled choice as 0 when the proxy is used and 1 when it is not, unlike getMode, which
     * reports 2 and 1 for those cases.
     */
    public static int initResourcePacks(String host) {
        if (!packsInitialized) {
            int mode = HttpFetcher.detectProxyMode(host);
            packsInitialized = true;
            return mode;
        }
        if (HttpFetcher.useProxy) {
            return 0;
        }
        return 1;
    }

    /**
     * Accepts 1, which clears useProxy, or 2, which sets it, the same numbering getMode returns,
     * and marks detection as done so putEntry and initResourcePacks skip it; any other value is
     * ignored.
     */
    public static void setMode(int mode) {
        if (mode == 1 || mode == 2) {
            HttpFetcher.useProxy = mode == 2;
            HttpFetcher.proxyConfigured = true;
            packsInitialized = true;
        }
    }

    /**
     * 0 until proxyConfigured is set, then 2 when useProxy is set and 1 when it is not; so
     * setMode(getMode()) keeps a configured state and does nothing when unconfigured.
     */
    public static int getMode() {
        if (HttpFetcher.proxyConfigured) {
            if (HttpFetcher.useProxy) {
                return 2;
            }
            return 1;
        }
        return 0;
    }

    /**
     * True only when the url has a fetcher that is no longer busy and holds a response; an unknown
     * url or a request still running gives false.
     */
    public static boolean isCached(String url) {
        Object value = resourcePacks.get(url);
        if (value != null) {
            HttpFetcher fetcher = (HttpFetcher)value;
            if (!fetcher.isBusy() && fetcher.getResponse() != null) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * The response is handed back only when isCached holds; the fetcher stays in the table, so
     * evictCached is needed to stop it and free the url.
     */
    public static byte[] getCached(String url) {
        if (!isCached(url)) {
            return null;
        }
        Object value = resourcePacks.get(url);
        if (value != null) {
            return ((HttpFetcher)value).takeResponse();
        }
        return null;
    }

    public static void evictCached(String url) {
        Object value = resourcePacks.get(url);
        // The fetcher is stopped before it is dropped; the next putEntry for the url builds a new
        // one.
        if (value != null) {
            ((HttpFetcher)value).stop();
            resourcePacks.remove(url);
        }
    }

    /**
     * Checks existence with a temporary RecordFile that is closed at once and never put in
     * recordFiles, so the file does not count as open for the other file methods.
     */
    public static boolean probeFile(String filename) {
        RecordFile recordFile = new RecordFile(filename);
        boolean exists = recordFile.exists(filename);
        recordFile.close();
        return exists;
    }

    /**
     * A name that is already open is left alone, so its existing RecordFile and state are kept.
     */
    public static void openFile(String filename) {
        if (!recordFiles.containsKey(filename)) {
            RecordFile recordFile = new RecordFile(filename);
            recordFile.open();
            recordFiles.put(filename, recordFile);
        }
    }

    /**
     * This method and the ones after it act only on names opened with openFile; for any other name
     * they do nothing or return false or null.
     */
    public static boolean hasRecord(String filename, int mode) {
        if (recordFiles.containsKey(filename)) {
            RecordFile recordFile = (RecordFile)recordFiles.get(filename);
            return recordFile.has(mode);
        }
        return false;
    }

    public static void flushFile(String filename) {
        if (recordFiles.containsKey(filename)) {
            RecordFile recordFile = (RecordFile)recordFiles.get(filename);
            recordFile.flush();
        }
    }

    public static void closeFile(String filename) {
        if (recordFiles.containsKey(filename)) {
            RecordFile recordFile = (RecordFile)recordFiles.get(filename);
            recordFile.close();
            recordFiles.remove(filename);
        }
    }

    /**
     * A write to a file that is not open is dropped without any error.
     */
    public static void writeRecord(String filename, int mode, byte[] bytes) {
        if (recordFiles.containsKey(filename)) {
            RecordFile recordFile = (RecordFile)recordFiles.get(filename);
            recordFile.write(mode, bytes);
        }
    }

    public static byte[] readRecord(String filename, int mode) {
        byte[] bytes = null;
        if (recordFiles.containsKey(filename)) {
            RecordFile recordFile = (RecordFile)recordFiles.get(filename);
            bytes = recordFile.read(mode);
        }
        return bytes;
    }

    // Other names callers use for the members above; each hands on to the one primitive.

    public static void begin(String KEY) { createWriter(KEY); }
    public static void beginPacket(String KEY) { createWriter(KEY); }
    public static void create(String KEY) { createWriter(KEY); }

    public static byte readByte(String KEY) { return readByte2(KEY); }
    public static short readShort(String KEY) { return readShort2(KEY); }
    public static int readInt(String KEY) { return readInt2(KEY); }
    public static long readLong(String KEY) { return readLong2(KEY); }
    public static boolean readBoolean(String KEY) { return readBoolean2(KEY); }
    public static String readString(String KEY) { return readUtf(KEY); }

    /** Reads past the text that follows a result byte in a reply (the reply's message). */
    public static void skipHeader(String KEY) { readUtf(KEY); }

    /**
     * Overloads pick the width from the static type of the argument, so write(key, 1) writes four
     * bytes as an int; cast to byte, short or long to get another width.
     */
    public static void write(String KEY, byte value) { writeByte2(KEY, value); }
    public static void write(String KEY, short value) { writeShort2(KEY, value); }
    public static void write(String KEY, int value) { writeInt2(KEY, value); }
    public static void write(String KEY, long value) { writeLong2(KEY, value); }
    public static void writeByte(String KEY, byte value) { writeByte2(KEY, value); }
    public static void writeShort(String KEY, short value) { writeShort2(KEY, value); }
    public static void writeInt(String KEY, int value) { writeInt2(KEY, value); }
    public static void writeLong(String KEY, long value) { writeLong2(KEY, value); }
    public static void putLong(String KEY, long value) { writeLong2(KEY, value); }
    public static void writeBoolean(String KEY, boolean value) { writeBoolean2(KEY, value); }
    public static void writeString(String KEY, String str) { writeUtf(KEY, str); }
    public static void putString(String KEY, String str) { writeUtf(KEY, str); }

    public static byte[] toBytes(String KEY) { return toByteArray(KEY); }
    public static byte[] getBytes(String KEY) { return toByteArray(KEY); }
    public static byte[] bytes(String KEY) { return toByteArray(KEY); }

    /**
     * Callers use one call to drop a key when they are done with it, whether they wrote a request
     * under it or read a reply from it, so both the writer and the reader of the key are closed.
     */
    public static void release(String KEY) {
        closeWriter(KEY);
        closeReader(KEY);
    }
    /**
     * Each of these names does the same as release; calling one on a key with nothing open does
     * nothing.
     */
    public static void end(String KEY) { release(KEY); }
    public static void close(String KEY) { release(KEY); }
    public static void free(String KEY) { release(KEY); }
    public static void clear(String KEY) { release(KEY); }
    public static void finish(String KEY) { release(KEY); }

    /**
     * Takes data first and key second, the same order as loadBytes.
     */
    public static void load(byte[] data, String KEY) { loadBytes(data, KEY); }

    public static boolean isReady(String url) { return isCached(url); }
    public static byte[] takeData(String url) { return getCached(url); }
    public static void remove(String url) { evictCached(url); }
    /**
     * Reports getMode's 0, 1 or 2, not the numbering of initResourcePacks.
     */
    public static int connectionState() { return getMode(); }

    public static void openRecord(String filename) { openFile(filename); }
    /**
     * Writes only when openRecord has opened the file first.
     */
    public static void setRecord(String filename, int mode, byte[] bytes) { writeRecord(filename, mode, bytes); }
    public static void closeRecord(String filename) { closeFile(filename); }
}
