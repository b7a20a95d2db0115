package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

/** Rules the start-up and login rest on: text records, the phone's record stores, packet parts. */
public class StoreAndPacketRulesTest {

    @BeforeClass
    public static void started() throws Exception {
        Phone.start();
    }

    @Test
    public void splitterKeepsEmptyRecordsInPlace() throws Exception {
        assertArrayEquals(new String[] {"a", "", "b", ""},
                (String[]) Phone.call("StringSplitter", "split", "a\r\n#\r\n#b\r\n#", "\r\n#", true));
        assertArrayEquals(new String[] {"a", "", "b"},
                (String[]) Phone.call("StringSplitter", "split", "a\r\n#\r\n#b\r\n#", "\r\n#", false));
    }

    @Test
    public void recordsRoundTripAndWholeReadsStopAt204800Bytes() throws Exception {
        Phone.call("BinaryStore", "createWriter", "rt");
        Phone.call("BinaryStore", "writeByte2", "rt", (byte) -3);
        Phone.call("BinaryStore", "writeLong2", "rt", 1234567890123L);
        Phone.call("BinaryStore", "writeUtf", "rt", "\u8d26\u53f7");
        byte[] data = (byte[]) Phone.call("BinaryStore", "toByteArray", "rt");
        Phone.call("BinaryStore", "closeWriter", "rt");
        // record 3 of a new store: the records before it are added empty
        Phone.call("BinaryStore", "openFile", "tests_rt");
        Phone.call("BinaryStore", "writeRecord", "tests_rt", 3, data);
        Phone.call("BinaryStore", "closeFile", "tests_rt");
        assertTrue((Boolean) Phone.call("BinaryStore", "probeFile", "tests_rt"));
        Phone.call("BinaryStore", "openFile", "tests_rt");
        assertFalse((Boolean) Phone.call("BinaryStore", "hasRecord", "tests_rt", 2));
        Phone.call("BinaryStore", "loadBytes", Phone.call("BinaryStore", "readRecord", "tests_rt", 3), "rt");
        Phone.call("BinaryStore", "closeFile", "tests_rt");
        assertEquals((byte) -3, Phone.call("BinaryStore", "readByte2", "rt"));
        assertEquals(1234567890123L, Phone.call("BinaryStore", "readLong2", "rt"));
        assertEquals("\u8d26\u53f7", Phone.call("BinaryStore", "readUtf", "rt"));
        Phone.call("BinaryStore", "closeReader", "rt");

        Phone.call("BinaryStore", "loadBytes", new byte[204799], "rt");
        assertEquals(204799, ((byte[]) Phone.call("BinaryStore", "readAllBytes", "rt")).length);
        Phone.call("BinaryStore", "loadBytes", new byte[204800], "rt");
        assertNull("a file that fills the buffer is refused", Phone.call("BinaryStore", "readAllBytes", "rt"));
        Phone.call("BinaryStore", "closeReader", "rt");
    }

    @Test
    public void deferredReplyPartsJoinOrAreDroppedWhenTheServerHasNoMore() throws Exception {
        // parts of one reply packet join up to its final part
        Phone.call("NetSender", "receive", 9001L, new byte[] {1, 2}, true);
        assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) Phone.call("NetSender", "receive", 9001L, new byte[] {3}, false));

        // a kept part makes the game loop ask for the rest (4097); the stand-in has none and
        // says so (-32767), which the poller hands to NetSender to drop the part. The game
        // channel is the server's that the login picks (the stand-in's only one, "local1").
        Phone.call("ChannelInfo", "selectServer", "local1");
        Phone.call("NetSender", "receive", 9002L, new byte[] {1, 2}, true);
        Phone.call("NetSender", "defer", 9002L, (short) -32000);
        assertTrue("the server's answer to the request for the rest arrives",
                Phone.waitFor(10000, () -> !((Hashtable<?, ?>) Phone.get("NetSender", "partTypes")).containsKey(9002L)));
        assertArrayEquals(new byte[] {3}, (byte[]) Phone.call("NetSender", "receive", 9002L, new byte[] {3}, false));
    }
}
