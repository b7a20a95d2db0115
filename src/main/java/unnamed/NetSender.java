package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/** Outgoing game packet queue and session of the HTTP game channel (HostPoller posts its body). */
public class NetSender {
    /** Packets waiting for the next POST (HostPoller sends only while this is above 0). */
    public static int pendingCount;

    /** Most packets one POST body carries (the count is a signed byte). */
    private static final int MAX_PER_BODY = 127;

    private static Vector types = new Vector();
    private static Vector bodies = new Vector();
    private static long sessionKey;
    private static long roleId;
    private static Random random = new Random();

    /** Parts of deferred reply packets by packet id (Long → byte[] joined so far). */
    private static Hashtable partData = new Hashtable();
    /** Type of each deferred packet by packet id (Long → Short). */
    private static Hashtable partTypes = new Hashtable();
    /** Packet ids whose remaining parts have been asked for (Long → Boolean). */
    private static Hashtable partAsked = new Hashtable();

    public static void send(short type, byte[] body) {
        if (sessionKey == 0L) {
            while (sessionKey == 0L) {
                sessionKey = random.nextLong();
            }
        }
        types.addElement(new Short(type));
        bodies.addElement(body == null ? new byte[0] : body);
        pendingCount = types.size();
    }

    /**
     * Takes up to 127 queued packets off the queue and returns them as one POST body, the mirror
     * of the reply envelope: byte groupCount (1), byte packetCount, then per packet long
     * sessionKey, long roleId, short bodyLength, short type, boolean deferred (false), body.
     * sessionKey is a random number chosen at the first send of a session; roleId is 0 until the
     * game login reply sets it.
     */
    public static byte[] buildBody() {
        int count = types.size() < MAX_PER_BODY ? types.size() : MAX_PER_BODY;
        String key = "netSendBody";
        BinaryStore.createWriter(key);
        BinaryStore.writeByte2(key, (byte) 1);
        BinaryStore.writeByte2(key, (byte) count);
        for (int i = 0; i < count; i++) {
            byte[] body = (byte[]) bodies.elementAt(0);
            short type = ((Short) types.elementAt(0)).shortValue();
            types.removeElementAt(0);
            bodies.removeElementAt(0);
            BinaryStore.writeLong2(key, sessionKey);
            BinaryStore.writeLong2(key, roleId);
            BinaryStore.writeShort2(key, (short) body.length);
            BinaryStore.writeShort2(key, type);
            BinaryStore.writeBoolean2(key, false);
            BinaryStore.writeBytes(key, body);
        }
        byte[] data = BinaryStore.toByteArray(key);
        BinaryStore.closeWriter(key);
        pendingCount = types.size();
        return data;
    }

    /**
     * Every reply packet passes here. A packet marked deferred is one part of a longer packet and
     * is kept under its id; the final (not deferred) part returns the joined data of all parts
     * (its own data alone when there were none).
     */
    public static byte[] receive(long packetId, byte[] data, boolean deferred) {
        Long id = new Long(packetId);
        byte[] earlier = (byte[]) partData.get(id);
        byte[] joined = data;
        if (earlier != null) {
            joined = new byte[earlier.length + data.length];
            System.arraycopy(earlier, 0, joined, 0, earlier.length);
            System.arraycopy(data, 0, joined, earlier.length, data.length);
        }
        partAsked.remove(id);
        if (deferred) {
            partData.put(id, joined);
        } else {
            partData.remove(id);
            partTypes.remove(id);
        }
        return joined;
    }

    /** Notes the type of a packet whose remaining parts are still to come. */
    public static void defer(long packetId, short packetType) {
        partTypes.put(new Long(packetId), new Short(packetType));
    }

    /** The server has no more parts of this packet (reply -32767): the parts kept are dropped. */
    public static void dropDeferred(long packetId) {
        Long id = new Long(packetId);
        partData.remove(id);
        partTypes.remove(id);
        partAsked.remove(id);
    }

    /**
     * Runs after every poll: for each deferred packet whose rest has not been asked for yet, asks
     * for it with 4097 (long packet id, short packet type), so that a POST goes out to carry the
     * rest back.
     */
    public static void afterPoll() {
        Enumeration ids = partTypes.keys();
        while (ids.hasMoreElements()) {
            Long id = (Long) ids.nextElement();
            if (partAsked.get(id) == null) {
                partAsked.put(id, Boolean.TRUE);
                String key = "netSendMore";
                BinaryStore.createWriter(key);
                BinaryStore.writeLong2(key, id.longValue());
                BinaryStore.writeShort2(key, ((Short) partTypes.get(id)).shortValue());
                byte[] body = BinaryStore.toByteArray(key);
                BinaryStore.closeWriter(key);
                send((short) 4097, body);
            }
        }
    }

    /**
     * The server ended the session: queued packets and kept parts are dropped, and the next send
     * starts a new session without a role.
     */
    public static void endSession() {
        types.removeAllElements();
        bodies.removeAllElements();
        pendingCount = 0;
        partData.clear();
        partTypes.clear();
        partAsked.clear();
        sessionKey = 0L;
        roleId = 0L;
    }

    /** Ends the session and shows the service message for the code (GameStateMachine). */
    public static void handleError(int code) {
        endSession();
        GameStateMachine.showServiceError(code);
    }

    public static void setRoleId(long id) {
        roleId = id;
    }

    /** The player's role, as the game login named it (0 before). */
    public static long getRoleId() {
        return roleId;
    }
}
