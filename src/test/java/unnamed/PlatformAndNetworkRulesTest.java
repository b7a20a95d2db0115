/*
 * Checks, through reflective calls into the running emulated client, the rules that the platform
 * helpers and the network layer keep. One class-level setup starts the phone and waits past its
 * first state. The call and set helpers then reach static methods and static fields by type name.
 * Tests that change shared client state (server clock, server version, the flag store, URLs and
 * timeouts) put it back in finally blocks, so the next test finds the client as before. The
 * network tests use real sockets: a ServerSocket that is bound and closed gives a port nothing
 * listens on, and an open one acts as a backup host.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.stream.LongStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Rules of the platform core and the network layer the jobs rest on: number and text checks, URL
 * coding, dates and rectangles, wrapping text to a width, typed text, the server clock, music with
 * a missing file, the JAD settings, the settings store, the game packet queue and the passport
 * fail-over.
 */
public class PlatformAndNetworkRulesTest {

    @BeforeClass
    public static void startedPastTheSplash() throws Exception {
        // Waits up to 30 s for the state to leave 0, the splash. The result of waitFor is ignored,
        // so a start that is too slow shows up as failures in the tests rather than here.
        Phone.start();
        Phone.waitFor(30000, () -> Phone.state() != 0);
    }

    private static Object call(String type, String method, Object... args) throws Exception {
        // Primitive arguments arrive boxed in the varargs array, so the test passes Long, Short
        // and Integer values exactly as the target method's parameters need them.
        return Phone.call(type, method, args);
    }

    private static void set(String type, String field, Object value) throws Exception {
        // getDeclaredField finds only fields declared on that class itself, not inherited ones.
        // set(null, ...) works only on static fields, and setAccessible lets private ones be
        // written.
        Field f = Phone.type(type).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    @Test
    public void numbersTextChecksUrlCodingDatesAndRectangles() throws Exception {
        // Surrounding spaces are tolerated, so " 42 " reads as 42.
        assertEquals(42, call("ScreenUtil", "parseInt", " 42 "));
        assertEquals("not a number reads as 0", 0, call("ScreenUtil", "parseInt", "4x"));
        // A value past the int range is clamped to Integer.MAX_VALUE rather than wrapping or
        // reading as 0.
        assertEquals(Integer.MAX_VALUE, call("ScreenUtil", "parseInt", "99999999999"));
        // A leading minus sign does not count as numeric.
        assertFalse((Boolean) call("ScreenUtil", "isNumeric", "-1"));
        // account and password: letters and digits only
        assertTrue((Boolean) call("ScreenUtil", "isValidText", "Tester01"));
        // Characters outside the ASCII letters and digits make the text invalid.
        assertFalse((Boolean) call("ScreenUtil", "isValidText", "\u8d26\u53f7"));
        // a real name goes into a query as percent-coded UTF-8
        assertEquals("%E5%BC%A0a-1%20%26", call("ScreenUtil", "encode", "\u5f20a-1 &"));

        // Uses the default time zone. The milliseconds left from getInstance do not matter, since
        // only the month and day are read back.
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.MARCH, 5, 10, 7, 0);
        long t = c.getTime().getTime();
        // Field 2 is Calendar.MONTH, which would give 2 for March; getDateField adds 1 and returns
        // 3.
        assertEquals("months count from 1", 3, call("ScreenUtil", "getDateField", t, 2));
        // Field 5 is Calendar.DAY_OF_MONTH, returned as is.
        assertEquals(5, call("ScreenUtil", "getDateField", t, 5));

        // The second rectangle starts at x = 10, where the first one ends, so edges that only
        // touch count as outside (result 1).
        assertEquals("outside", 1, call("ScreenUtil", "intersect", 0, 0, 10, 10, 10, 0, 5, 5));
        // (8,8,5,5) and (0,0,10,10) share a 2 by 2 square, which gives result 4.
        assertEquals("overlapping", 4, call("ScreenUtil", "intersect", 8, 8, 5, 5, 0, 0, 10, 10));
        // A point at x = 10 on a rectangle from 0 that is 10 wide lies outside, so the right edge
        // is exclusive.
        assertFalse((Boolean) call("ScreenUtil", "inRect", 10, 5, 0, 0, 10, 10));
    }

    @Test
    public void textWrapsToTheWidthAndAtLineFeeds() throws Exception {
        // Uses the splitter's own font, so the widths the test measures match those the splitter
        // measures.
        Font font = (Font) Phone.get("StringSplitter", "font");
        String text = "\u6c49\u5b57abc\u6c49\u5b57\u6c49\u5b57defgh\u6c49\u5b57";
        // The width fits exactly two wide characters and one letter, which forces breaks inside
        // both the wide runs and the Latin runs.
        int width = font.stringWidth("\u6c49\u5b57a");
        String[] lines = (String[]) call("StringSplitter", "split", text, width, 0);
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < lines.length; i++) {
            assertTrue(lines[i], font.stringWidth(lines[i]) <= width);
            if (i + 1 < lines.length) {
                // Each line is as long as it can be: adding the next line's first character would
                // go past the width.
                assertTrue("a line takes as much as fits", font.stringWidth(lines[i] + lines[i + 1].charAt(0)) > width);
            }
            joined.append(lines[i]);
        }
        // With no line feeds in the text, joining the lines must give back every character once.
        assertEquals(text, joined.toString());
        // The third argument 1 starts the split at index 1, so "a" is skipped. The line feed ends
        // "bc" and appears in neither line.
        assertArrayEquals(new String[] {"bc", "de"}, (String[]) call("StringSplitter", "split", "abc\nde", 1000, 1));
        // Even with a width of 1, no character is dropped and the split does not stall.
        assertArrayEquals("a character wider than the width gets a line of its own", new String[] {"\u6c49", "\u5b57"},
                (String[]) call("StringSplitter", "split", "\u6c49\u5b57", 1, 0));
    }

    @Test
    public void typedTextIsKeptForItsFieldOnlyWhenLongEnough() throws Exception {
        // Reaching the display through the emulator bridge lets the test fire commands on the
        // TextBox as a key press would.
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        // The same Command instance the Input class added is needed, so that commandAction is
        // matched to its handler.
        Command ok = (Command) Phone.get("Input", "OK");
        // Stored under the key "t1_note", with initial text "abcdef". As the assertions show, 3
        // and 5 act as the minimum and maximum length.
        call("Input", "openTextInput", "t1_note", "t1", "abcdef", 0, 3, 5, 0, false);
        assertTrue(Phone.waitFor(5000, () -> display.getCurrent() instanceof TextBox));
        TextBox box = (TextBox) display.getCurrent();
        assertEquals("the starting text is cut to the longest allowed", "abcde", box.getString());
        box.setString("ab");
        display.commandAction(ok, box);
        // A rejected OK changes nothing the test could wait on, so a short sleep gives it time
        // before checking that the box is still current.
        Thread.sleep(300);
        assertTrue("too short a text keeps the box open", display.getCurrent() == box);
        assertEquals("", call("Input", "getText", "t1_note"));
        box.setString("abc");
        display.commandAction(ok, box);
        assertTrue(Phone.waitFor(5000, () -> display.getCurrent() != box));
        assertEquals("abc", call("Input", "getText", "t1_note"));
        // Cleared, so that the empty result after the cancel below is not left over from this
        // part.
        call("Input", "clearText", "t1_note");

        // Minimum 0 here, so "xyz" would be accepted by OK; only the cancel keeps it from being
        // stored.
        call("Input", "openTextInput", "t1_note", "t1", "", 0, 0, 5, 0, false);
        assertTrue(Phone.waitFor(5000, () -> display.getCurrent() instanceof TextBox));
        TextBox second = (TextBox) display.getCurrent();
        second.setString("xyz");
        display.commandAction((Command) Phone.get("Input", "CANCEL"), second);
        assertTrue(Phone.waitFor(5000, () -> display.getCurrent() != second));
        assertEquals("cancel keeps nothing", "", call("Input", "getText", "t1_note"));
    }

    @Test
    public void serverClockRunsOnFromTheLastGoodSync() throws Exception {
        // between frames, so no game reply (its keep-alive syncs the clock too) comes meanwhile
        Phone.betweenFrames(() -> {
            // The current skew between server and local time, put back in the finally block so
            // other tests keep the clock they started with.
            long offset = (Long) call("GameStateMachine", "getCurrentTime") - System.currentTimeMillis();
            try {
                // The only good sync, 3 s ahead. The 0 and negative values after it must be
                // ignored rather than replace it.
                call("GameStateMachine", "syncServerTime", System.currentTimeMillis() + 3000L);
                call("GameStateMachine", "syncServerTime", 0L);
                call("GameStateMachine", "syncServerTime", -5L);
                Thread.sleep(100);
                // After the 100 ms sleep the server time must still lead by about 3000 ms (within
                // 200 ms), so it keeps running from the sync instead of freezing.
                long ahead = (Long) call("GameStateMachine", "getCurrentTime") - System.currentTimeMillis();
                assertTrue("server time is 3 s ahead: " + ahead, Math.abs(ahead - 3000L) < 200L);
            } finally {
                call("GameStateMachine", "syncServerTime", System.currentTimeMillis() + offset);
            }
        });
    }

    @Test
    public void musicThatCannotPlayIsStillTheCurrentTrack() throws Exception {
        // recorded, so a screen that starts its music when none is set does not retry each frame
        call("Audio", "play", 0, -1, "t1-missing.mid", 0);
        // The name is recorded even though the file cannot be loaded.
        assertEquals("t1-missing.mid", call("Audio", "getCurrentTrack"));
        call("Audio", "stopMusic");
        // Stopping clears the track to null.
        assertNull(call("Audio", "getCurrentTrack"));
    }

    @Test
    public void settingsAndTheirDefaultsComeFromTheJad() throws Exception {
        String passport = (String) Phone.get("ChannelInfo", "baseUrl");
        // The passport points at a local server and ends in "/", so relative paths such as
        // "game/local1" append directly.
        assertTrue(passport, passport.startsWith("http://127.0.0.1:") && passport.endsWith("/"));
        assertArrayEquals("no backups: the passport alone", new String[] {passport}, (String[]) Phone.get("ChannelInfo", "backupUrls"));
        assertEquals("statistics default to the passport", passport, Phone.get("ChannelInfo", "baseUrl110"));
        // The resource date is read as a long number.
        assertEquals(20261117L, call("ChannelInfo", "getResourceDate"));
        assertEquals("j2me", call("PlatformInfo", "getPlatform"));
        assertArrayEquals("the channel list defaults to the channel", new String[] {"0000000000"}, (String[]) call("PlatformInfo", "getChannelList"));
        assertEquals("the shown version defaults to Client-Version", "100", call("PlatformInfo", "getVersion"));

        call("ChannelInfo", "selectServer", "local1");
        // Selecting a server builds its game URL as the passport plus "game/" plus the server
        // name.
        assertEquals(passport + "game/local1", Phone.get("ChannelInfo", "gameUrl"));
        // Saved and put back, since the version gate is shared by the rest of the client.
        Object version = Phone.get("ChannelInfo", "serverVersion");
        try {
            call("ChannelInfo", "setServerVersion", 101);
            // A server version of 101 against the client's 100 gives state 3; equal versions give
            // 0.
            assertEquals("a newer client on the server closes the gate", 3, call("ChannelInfo", "getVersionState"));
            call("ChannelInfo", "setServerVersion", 100);
            assertEquals(0, call("ChannelInfo", "getVersionState"));
        } finally {
            call("ChannelInfo", "setServerVersion", version);
        }
    }

    @Test
    public void settingsSurviveSaveAndLoadOnceTheStoreIsMarked() throws Exception {
        // Flag 5 is saved so that the finally block can write its first value back to both memory
        // and the store.
        int saved = (Integer) call("GameScriptManager", "getFlag", 5);
        try {
            // Opening and flushing right away leaves a store file without the marker, which sets
            // up the case below.
            call("BinaryStore", "openFile", "king_Info1.35");
            call("BinaryStore", "flushFile", "king_Info1.35");
            call("BinaryStore", "closeFile", "king_Info1.35");
            // a store without the marker (saved before any load) is not read: it is started
            // afresh with the settings in memory, and marked
            call("GameScriptManager", "setFlag", 5, 1);
            call("GameScriptManager", "saveInfo");
            call("GameScriptManager", "setFlag", 5, 2);
            call("GameScriptManager", "loadInfo");
            // 2, not the 1 that was saved, so the unmarked store was not read; that load wrote the
            // 2 in memory out with the marker.
            assertEquals(2, call("GameScriptManager", "getFlag", 5));
            // marked: the settings saved with the marker are read back
            call("GameScriptManager", "setFlag", 5, 0);
            call("GameScriptManager", "loadInfo");
            // Reads back the 2 written by the previous load, replacing the 0 set just before.
            assertEquals(2, call("GameScriptManager", "getFlag", 5));
        } finally {
            call("GameScriptManager", "setFlag", 5, saved);
            // Saved again, so the store also holds the first value.
            call("GameScriptManager", "saveInfo");
        }
    }

    @Test
    public void moreThanOneBodyOfPacketsGoesOutAndEveryReplyIsDispatched() throws Exception {
        // 130 kept parts make the game loop ask for 130 rests (4097): more than one POST body
        // holds (127). The stand-in answers each with "no more" (-32767), whose handler drops the part.
        call("ChannelInfo", "selectServer", "local1");
        // Ids 7100 to 7229, 130 parts, each with the same part type.
        for (long id = 7100; id < 7230; id++) {
            call("NetSender", "defer", id, (short) -32000);
        }
        // A live reference, so polling sees the parts the handler removes.
        Hashtable<?, ?> kept = (Hashtable<?, ?>) Phone.get("NetSender", "partTypes");
        assertTrue("every request goes out and every answer is handled", Phone.waitFor(15000,
                () -> LongStream.range(7100, 7230).noneMatch(kept::containsKey)));
        // The send queue must also drain to zero, not just the kept parts.
        assertTrue(Phone.waitFor(5000, () -> ((Number) Phone.get("NetSender", "pendingCount")).intValue() == 0));
    }

    @Test
    public void aResponseNobodyTookIsDroppedByTheNextRequestSoAFailedOneGivesNone() throws Exception {
        String page = Phone.get("ChannelInfo", "baseUrl") + "home";
        // Port 0 takes a free port; closing it leaves an address where connections are refused.
        ServerSocket closed = new ServerSocket(0);
        String dead = "http://127.0.0.1:" + closed.getLocalPort() + "/home";
        closed.close();
        try {
            // "rules-fetch" keys the entry; the same key is reused below, so the dead URL replaces
            // the working one.
            call("BinaryStore", "putEntry", "rules-fetch", page, null, null);
            assertTrue("the page comes", Phone.waitFor(10000, () -> (Boolean) call("BinaryStore", "isCached", "rules-fetch")));
            call("BinaryStore", "putEntry", "rules-fetch", dead, null, null);
            // The fetcher held under the key; isBusy is called reflectively until the failed
            // request is over.
            Object fetcher = ((Hashtable<?, ?>) Phone.get("BinaryStore", "resourcePacks")).get("rules-fetch");
            assertTrue(Phone.waitFor(10000, () -> !(Boolean) fetcher.getClass().getMethod("isBusy").invoke(fetcher)));
            // After the failed request the earlier page is no longer returned.
            assertNull("the failed request answers with nothing", call("BinaryStore", "getCached", "rules-fetch"));
        } finally {
            // Evicted, so the entry does not outlive this test.
            call("BinaryStore", "evictCached", "rules-fetch");
        }
    }

    @Test
    public void aLoginThatTimesOutIsSentAgainToTheNextBackupUntilNoneIsLeft() throws Exception {
        // Waits until no blocking request is in flight, so the login below is the only one.
        assertTrue(Phone.waitFor(20000, () -> ((Number) call("RequestQueue", "getBlockState")).intValue() == 0));
        Object passport = Phone.get("ChannelInfo", "baseUrl");
        Object backups = Phone.get("ChannelInfo", "backupUrls");
        ServerSocket closed = new ServerSocket(0);
        String dead = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        closed.close();
        try (ServerSocket backup = new ServerSocket(0)) {
            // A 10 s accept timeout makes a missing fail-over fail the test instead of hanging it.
            backup.setSoTimeout(10000);
            String second = "http://127.0.0.1:" + backup.getLocalPort() + "/";
            set("ChannelInfo", "baseUrl", dead);
            set("ChannelInfo", "backupUrls", new String[] {dead, second});
            set("RequestQueue", "timeoutMillis", 1000L);
            // Starts the fail-over at the first backup, the dead one.
            call("RequestQueue", "setFallbackIndex", 0);
            // enqueue returns true when the request is accepted.
            assertTrue((Boolean) call("RequestQueue", "enqueue", 0, "t1/login.action?username=a"));
            try (Socket s = backup.accept()) {
                // ISO-8859-1 maps each byte to one char, so the HTTP request line reads unchanged.
                String line = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1")).readLine();
                assertTrue(line, line.startsWith("GET /t1/login.action?username=a "));
            }
            // After the fail-over the base URL is the backup that answered.
            assertEquals(second, Phone.get("ChannelInfo", "baseUrl"));
            assertEquals(1, call("RequestQueue", "getFallbackIndex"));
            // The socket is closed without an answer, so the second backup times out too. With no
            // backup left the block state returns to 0.
            assertTrue("with every backup tried the request is given up",
                    Phone.waitFor(10000, () -> ((Number) call("RequestQueue", "getBlockState")).intValue() == 0));
        } finally {
            set("RequestQueue", "timeoutMillis", 30000L);
            set("ChannelInfo", "baseUrl", passport);
            set("ChannelInfo", "backupUrls", backups);
            // Index back to 0, together with the fields restored above, so later requests start
            // from the passport.
            call("RequestQueue", "setFallbackIndex", 0);
        }
    }
}
