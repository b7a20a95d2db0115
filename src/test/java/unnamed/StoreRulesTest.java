/*
 * Drives the client's packet readers from the test side. Each test builds a packet with W, and
 * feed appends the END sentinel and loads the bytes into BinaryStore under key K. The test then
 * calls one or more reader methods by reflection through Phone, and end() checks that the next int
 * is END before closing the reader, after which the getters are asserted. Every call into the
 * client goes by type and method name, so a renamed client member fails only at run time. Before
 * any test the static non-final fields of the STORES classes are copied into kept, and after the
 * last test they are written back.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;

/**
 * The stores the jobs read from: the player, wallet and flags (login snapshot, keep-alive, hourly
 * income), marches, own fiefs and techs, the item bag, equipment strengthening, name parts,
 * generals and their troops. Packets are built here in the wire layouts and fed through
 * BinaryStore; a closing int shows that each reader took exactly its bytes. The stores the tests
 * fill are put back afterwards, so the running client keeps what its login set.
 */
public class StoreRulesTest {
    /**
     * Reader key passed to loadBytes, to every reader call and to readInt2 and closeReader, so all
     * the readers of one test work through the same loaded bytes in turn.
     */
    private static final String K = "t3_rules";
    /**
     * Sentinel that feed writes after the test's bytes. If a reader takes even one byte too few or
     * too many, readInt2 returns a shifted int instead of this value and end() fails.
     */
    private static final int END = 0x5EA15EA1;
    /**
     * Only these classes are snapshotted. Static fields a test fills in any other class keep the
     * test's values after restoreTheClientsStores.
     */
    private static final String[] STORES = {"GameState", "GoldStats", "AntiAddictionNotice", "FlagLoader", "WorldState",
        "FiefNotifier", "GeneralRegistry", "DataTables", "BuildingData", "ExtraDataReader", "SoundCleaner", "NameParts"};
    /**
     * Maps each static field to a copy of its value taken before the first test. It is filled once
     * and read back only at class end.
     */
    private static final Map<Field, Object> kept = new HashMap<Field, Object>();

    /** Each rule runs between frames: no keep-alive reply (it sets the role's own stores) comes meanwhile. */
    @Rule
    public final TestRule betweenFrames = (base, description) -> new Statement() {
        // The body's failure is caught inside the lambda and parked in a one-element array,
        // because a captured local must be effectively final. It is rethrown once betweenFrames
        // returns, so a failed assertion still fails the test.
        @Override
        public void evaluate() throws Throwable {
            Throwable[] thrown = {null};
            Phone.betweenFrames(() -> {
                try {
                    base.evaluate();
                } catch (Throwable t) {
                    thrown[0] = t;
                }
            });
            if (thrown[0] != null) {
                throw thrown[0];
            }
        }
    };

    @BeforeClass
    public static void keepTheClientsStores() throws Exception {
        Phone.start();
        // the splash reads the bundled tables (items, buildings, techs, soldiers) these rules use
        Phone.waitFor(30000, () -> Phone.state() != 0);
        // Static final fields are skipped because Field.set cannot write them back. setAccessible
        // lets private fields be read now and set at class end. Each value goes through copy, so a
        // test that changes a Vector, Hashtable or array in place does not change the snapshot.
        for (String store : STORES) {
            for (Field f : Phone.type(store).getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    kept.put(f, copy(f.get(null)));
                }
            }
        }
    }

    @AfterClass
    public static void restoreTheClientsStores() throws Exception {
        for (Map.Entry<Field, Object> e : kept.entrySet()) {
            // The snapshot is copied again on the way back, so the restored field shares no
            // collection or array with kept.
            e.getKey().set(null, copy(e.getValue()));
        }
    }

    /**
     * Vector and Hashtable are copied one level deep, since clone shares the elements, and arrays
     * are copied recursively element by element. Null and any other object come back as the same
     * reference. For example, an int[][] with 2 rows gives a new outer array and 2 new rows, while
     * a String[] gets a new array holding the same strings.
     */
    private static Object copy(Object v) {
        if (v instanceof Vector) {
            return ((Vector<?>) v).clone();
        } else if (v instanceof Hashtable) {
            return ((Hashtable<?, ?>) v).clone();
        } else if (v == null || !v.getClass().isArray()) {
            return v;
        }
        // newInstance with the component type keeps primitive arrays primitive, so an int[] comes
        // back as an int[] that can be set on an int[] field. Array.get and Array.set box and
        // unbox each element.
        Object c = Array.newInstance(v.getClass().getComponentType(), Array.getLength(v));
        for (int i = 0; i < Array.getLength(v); i++) {
            Array.set(c, i, copy(Array.get(v, i)));
        }
        return c;
    }

    private static Object call(String type, String method, Object... args) throws Exception {
        return Phone.call(type, method, args);
    }

    /**
     * Appends END and hands all bytes written so far to loadBytes under K. Anything written to w
     * afterwards is never loaded.
     */
    private static void feed(W w) throws Exception {
        call("BinaryStore", "loadBytes", w.i(END).bytes.toByteArray(), K);
    }

    /**
     * Must follow every reader of the packet. readInt2 takes the next int, which is END only when
     * the readers consumed exactly the packet's own bytes. When that assertion fails, closeReader
     * is not reached.
     */
    private static void end() throws Exception {
        assertEquals("the readers took exactly the bytes sent", END, call("BinaryStore", "readInt2", K));
        call("BinaryStore", "closeReader", K);
    }

    /**
     * Widens whatever Number the getter returns, so int, short and long results compare alike. A
     * non-numeric result throws ClassCastException.
     */
    private static long number(String type, String method, Object... args) throws Exception {
        return ((Number) call(type, method, args)).longValue();
    }

    /**
     * Accepts actual in [expected - slack, expected], because countdowns are read after time has
     * passed and can only have fallen. With expected 100 and slack 1, the values 100 and 99 pass,
     * while 101 and 98 fail.
     */
    private static void near(String what, long expected, long actual, long slack) {
        assertTrue(what + ": " + actual, actual <= expected && actual >= expected - slack);
    }

    @Test
    public void loginSnapshotFillsEveryStoreAndKeepAliveAppliesTaggedFields() throws Exception {
        // The deadline is 100900 ms ahead of the client clock. Read a moment later it is still
        // just over 100 s, so a whole-second reading of 100, or 99 after a slow frame, passes the
        // check below.
        W w = player(new W(), 0, 0, number("GameStateMachine", "getCurrentTime") + 100900);
        w.l(300).l(20).z(false).b(0).u("");                                  // wallet, no identity notice
        w.s(1).l(11).b(4).l(5001).l(-1).l(-1).l(-1);                          // equipment table
        general(w.s(1), 11, "Guan", 5, 100, 0, 0).s(0);                       // own generals, no prisoners
        w.b(1).l(11).b(2).s(3).s(-1).s(1).l(11).b(1).i(300).i(500);           // skills, troops
        // The two closing booleans, true then false, are the values the hasMaster and
        // hasSwornBrothers assertions expect.
        feed(w.b(0).b(0).b(0).s(0).z(true).z(false));                         // city directory, flags
        // One readAll consumes the whole login snapshot, from the player record through the flags.
        // end() then shows that no section was read at the wrong length.
        call("GameState", "readAll", K);
        end();
        assertEquals("Lord", call("GameState", "getNickname"));
        // Four is the b(4) that player() writes.
        assertEquals(4, call("GameState", "getMaxGenerals"));
        near("seconds to the recruit list refresh", 100, number("GameState", "getRemainingSeconds"), 1);
        // Silver 20 is the second long of the wallet line, after the 300.
        assertEquals(20L, call("GoldStats", "getSilver"));
        assertEquals(true, call("FlagLoader", "hasMaster"));
        assertEquals(false, call("FlagLoader", "hasSwornBrothers"));

        // keep-alive: energy 100 -> 500 keeps the old energy, the same value again leaves it; tag 16 has no value
        feed(new W().l(5000).l(6000).i(10).i(20).i(777).i(88).b(0).b(5).b(2).l(500).b(2).l(500).b(9).b(7).b(16).b(15).i(42));
        call("GameState", "readUpdate", K);
        end();
        assertEquals(777L, call("GoldStats", "getGold"));
        assertEquals(500L, call("GameState", "getEnergy"));
        assertEquals(100L, call("GameState", "getExpCurrent"));
        // Seven is tag 9's byte, replacing the 4 from the snapshot.
        assertEquals(7, call("GameState", "getMaxGenerals"));
        assertEquals(42, call("GameState", "getScore"));
    }

    @Test
    public void hourlyIncomeAccruesAndPartsOfAUnitAddUp() throws Exception {
        // one copper a ms; one food every 500 ms, far more than the frames between two accruals
        long start = number("GameStateMachine", "getCurrentTime");
        // Rates are written per hour: 3600000 per hour is 1 copper a ms, and 7200 per hour is 2
        // food a second. The deadline argument is 0.
        feed(player(new W(), 3600000, 7200, 0));
        call("GameState", "readPlayer", K);
        end();
        // Calls accrueHourlyIncome every ~40 ms until 1300 ms have passed on the client clock.
        // Each step is worth only about 0.08 food, so food >= 1 holds only if the part below one
        // food is not dropped at each call.
        while (number("GameStateMachine", "getCurrentTime") - start < 1300) {
            Thread.sleep(40);
            call("GameState", "accrueHourlyIncome");
        }
        long elapsed = number("GameStateMachine", "getCurrentTime") - start;
        // Subtracts the 1000 copper and 2000 food that player() starts with.
        long copper = number("GameState", "getCoins") - 1000;
        long food = number("GameState", "food") - 2000;
        // Copper must exceed 1000 after at least 1300 ms at 1 a ms, and may run at most 50 above
        // the elapsed time measured here.
        assertTrue("copper credited for " + elapsed + " ms: " + copper, copper > 1000 && copper <= elapsed + 50);
        assertTrue("food credited in 1.3 s at 2 a second: " + food, food >= 1 && food <= 3);
    }

    @Test
    public void marchesCountDownAndTheirStatusFollowsTheServer() throws Exception {
        W w = new W().s(1).b(2).s(7).b(2).b(1).s(0).s(4);
        march(w, 501, 9001, 0x63, 60000);   // returning, under way
        march(w, 502, 9002, 0x10, -2000);   // plunder, arrived
        march(w, 503, 9003, 0x60, -2000);   // returning, back
        march(w, 504, 9004, 0x00, 60000);   // in a state the server sends below
        w.b(3).s(0).s(1).l(601).b(1).l(9005).l(0).b(0).u("G").s(0).s(0).l(0);
        feed(w.s(2).l(504).b(1).l(999).b(2).s(1).l(601).b(1).s(0).s(0).s(0));
        call("WorldState", "load", K);
        end();
        // Statuses by record index: 0x63 under way gives 2, 0x10 arrived gives 1, and 0x60 back
        // gives 4. March 504, sent as 0x00, reads 3 once the block after the lists, which names
        // key 504, has been applied.
        assertEquals(2, call("WorldState", "getStatus", 0));
        // 60000 ms were written as time left when load ran, and the 1000 ms slack covers the time
        // since.
        near("march time left", 60000, number("WorldState", "getPrimaryRemaining", 0), 1000);
        assertEquals(1, call("WorldState", "getStatus", 1));
        assertEquals("time left never goes below 0", 0L, call("WorldState", "getPrimaryRemaining", 1));
        assertEquals(4, call("WorldState", "getStatus", 2));
        assertEquals(3, call("WorldState", "getStatus", 3));
        // 9002 is the general of march 502, the second record.
        assertEquals(1, call("WorldState", "indexOfPrimaryList", 9002L));
        // 2 is the tactic byte that march() writes after the general. 9002 is not in march 0, so
        // it gives -1.
        assertEquals("the general's tactic", 2, call("WorldState", "getPrimaryValue", 0, 9001L));
        assertEquals(-1, call("WorldState", "getPrimaryValue", 0, 9002L));
        assertEquals(1, call("WorldState", "getFlag", 0));
    }

    @Test
    public void fiefTimersCountDownYieldsTakeTheBoostAndTroopsAreCounted() throws Exception {
        // fiefList(…, 11) writes one fief, id 77, whose idle count for type 1 is 11.
        feed(fiefList(new W(), 11));
        call("BuildingData", "readFiefs", K);
        end();
        assertEquals(0, call("BuildingData", "indexOf", 77L));
        // the table's yields of the buildings standing (level 0 yields nothing), +50% copper, +25% food
        int copper = 0;
        int food = 0;
        for (int[] s : SLOTS) {
            copper += s[3] > 0 ? (Integer) call("BuildingData", "getCopperYield", s[2], s[3]) : 0;
            food += s[3] > 0 ? (Integer) call("BuildingData", "getFoodYield", s[2], s[3]) : 0;
        }
        assertTrue(copper > 0 && food > 0);
        // The boosts apply to the summed yields with integer division: a copper sum of 7 would
        // give 7 * 150 / 100 = 10, not 10.5. The 150 and 125 come from the 50 and 25 that fiefList
        // writes.
        assertEquals(copper * 150 / 100, call("BuildingData", "getMoneyRate", 0));
        assertEquals(food * 125 / 100, call("BuildingData", "getFoodRate", 0));
        // Tier 1 was sent as 3600000 ms and reads as 3600 s. Tier 2 was sent as -5000 ms and reads
        // as 0.
        near("copper boost seconds", 3600, number("BuildingData", "getCopperBonusTimeLeft", 0, 1), 1);
        assertEquals("an ended boost reads 0", 0L, call("BuildingData", "getCopperBonusTimeLeft", 0, 2));
        near("order seconds", 600, number("BuildingData", "getOrderTime", 0, 0), 1);
        assertEquals(1, call("BuildingData", "getQueueSize", 0));
        // Index 3 is building 1004, level 0 and state 2, sent with 90000 ms left. This getter
        // answers in ms.
        near("build ms", 90000, number("BuildingData", "getSlotTimeLeft", 0, 3), 1000);
        // Idle and wounded counts come from the pairs at the end of detail(): type 1 idle 11, type
        // 3 idle 40 and type 3 wounded 7. Type 9 is absent and reads 0.
        assertEquals(11, call("BuildingData", "idleCount", 0, 1));
        assertEquals(7, call("BuildingData", "woundedCount", 0, 3));
        assertEquals(0, call("BuildingData", "idleCount", 0, 9));
        Thread.sleep(300);
        // Argument 5 matches the last SLOTS row, the militia camp, which is the only row written
        // with queue entries. The array holds their times in the order written.
        int[] queue = (int[]) call("BuildingData", "getQueueTimes", 0, 5);
        // 300 ms after loading, the first entry (flag 0, 60000 ms) should be near 59700, with 5000
        // ms slack for slow frames. The second entry (flag 1, 30000 ms) must not move.
        near("the recruiting entry counts down", 59700, queue[0], 5000);
        assertEquals("a waiting entry keeps its time", 30000, queue[1]);
    }

    @Test
    public void fiefUpdatesSkipForeignFiefsAndResearchStateApplies() throws Exception {
        // After the own fief list come b(2) and two updates, each an id followed by a detail: 555,
        // which is not an own fief, with idle 1, then 77 with idle 99.
        W w = fiefList(new W(), 11).b(2).l(555);
        detail(w, 1).l(77);
        // The bytes after the second detail are for parseResearchQueue. They include fief 77 and
        // 120000 ms, which are asserted below as 120 s.
        detail(w, 99).b(2).b(2).b(3).b(0).l(77).i(120000).b(99).b(1).b(1).l(-1).i(0);
        feed(w);
        call("BuildingData", "readFiefs", K);
        call("BuildingData", "readFiefUpdates", K);
        call("BuildingData", "parseResearchQueue", K);
        end();
        // 555 was not added, so only fief 77 remains, and its idle count is 99 from the second
        // update, not 1.
        assertEquals(1, ((long[]) call("BuildingData", "fiefIds")).length);
        assertEquals(99, call("BuildingData", "idleCount", 0, 1));
        assertEquals(3, call("BuildingData", "getTechLevel", 2));
        assertEquals(0, call("BuildingData", "getTechState", 2));
        near("research seconds", 120, number("BuildingData", "getTechRemainingTime", 2), 1);
        // 1006 is the type 3 building in SLOTS. 1002, a type 0 building, is not researching.
        assertEquals(true, call("BuildingData", "isResearching", 1006L));
        assertEquals(false, call("BuildingData", "isResearching", 1002L));
        // a later list without fiefs leaves none of the earlier fief's buildings
        feed(new W().b(25).b(10).b(0));
        call("BuildingData", "readFiefs", K);
        end();
        assertEquals(0, ((long[]) call("BuildingData", "ownedBuildings")).length);
    }

    @Test
    public void bagUpdatesCarryAbsoluteCountsAndZeroRemoves() throws Exception {
        // Three entries of short id and int count: 2 ×5, 3 ×1 and 120 ×4. Only 2 and 3 come back
        // for type 0.
        feed(new W().s(3).s(2).i(5).s(3).i(1).s(120).i(4));
        call("ExtraDataReader", "readAll", K);
        end();
        assertArrayEquals("held speed-ups", new short[] {2, 3}, (short[]) call("ExtraDataReader", "getItemsOfType", 0));
        // The update sets 3 to 0 (removed), 1 to 7 (added) and 2 to 9. Count 9 shows the value
        // replaces the earlier 5 rather than adding to 14. Item 120 is not named, so it keeps 4.
        feed(new W().b(3).s(3).i(0).s(1).i(7).s(2).i(9));
        call("ExtraDataReader", "read", K);
        end();
        assertArrayEquals("in the item table's order", new short[] {1, 2}, (short[]) call("ExtraDataReader", "getItemsOfType", 0));
        assertEquals(9, call("ExtraDataReader", "count", 2L));
        assertEquals(0, call("ExtraDataReader", "count", 3L));
        assertEquals(4, call("ExtraDataReader", "count", 120L));
    }

    @Test
    public void strengtheningTakesTheStepOfTheEquipmentsLevel() throws Exception {
        // Two equipment rows, 5001 and 5002, differing only in the byte before the last short: 1
        // with 40, and 2 with 50.
        W w = new W().s(2).s(5001).u("E").u("").s(1).b(0).b(1).s(10).b(1).s(40);
        w.s(5002).u("E").u("").s(1).b(0).b(1).s(10).b(2).s(50);
        // The effect script that loadEquipEffectScript reads follows in the same packet. Both
        // loaders share K and one END.
        feed(w.s(2).b(1).s(120).b(2).i(15).s(9000).b(5).b(1).s(4).b(0).s(121).b(1).i(0).s(10000).b(0).b(0).s(2));
        call("SoundCleaner", "loadEquipScript", K);
        call("SoundCleaner", "loadEquipEffectScript", K);
        end();
        assertArrayEquals(new short[] {120, 2}, (short[]) call("SoundCleaner", "getCostArr", 5001L));
        assertEquals(9000, call("SoundCleaner", "getChance", 5001L));
        // With true and false the fail chance is 1 and 5, the two bytes written just before the
        // first step's s(4).
        assertEquals(1, call("SoundCleaner", "getFailChance", 5001L, true));
        assertEquals(5, call("SoundCleaner", "getFailChance", 5001L, false));
        // 44 is 5001's 40 plus the s(4) of the first step. 5002 has no step, so its next effect
        // stays 50, its cost reads {-1, 0} and its chance is 0.
        assertEquals(44, call("SoundCleaner", "getEffectNext", 5001L));
        // +2 has no further step
        assertArrayEquals(new short[] {-1, 0}, (short[]) call("SoundCleaner", "getCostArr", 5002L));
        assertEquals(0, call("SoundCleaner", "getChance", 5002L));
        assertEquals(50, call("SoundCleaner", "getEffectNext", 5002L));
    }

    @Test
    public void randomLordNamesTakeTheCampSidesParts() throws Exception {
        // Four groups of one part each: P, A, B and S.
        feed(new W().s(1).u("P").s(1).u("A").s(1).u("B").s(1).u("S"));
        call("NameParts", "load", K);
        end();
        // campSide 0 selects A and any other value selects B. The other side's part must never
        // appear.
        String side = ((Number) Phone.get("LoginScreen", "campSide")).intValue() == 0 ? "A" : "B";
        String names = "";
        for (int i = 0; i < 30; i++) {
            String name = (String) call("LoginScreen", "buildPlayerName");
            // Each name must be P followed by one or two parts taken from the side's part and S.
            assertTrue(name, name.matches("P[" + side + "S]{1,2}"));
            names += name;
        }
        // Over 30 names both the side's part and S must come up at least once, which relies on the
        // builder's random choice reaching both.
        assertTrue(names, names.contains(side) && names.contains("S"));
    }

    @Test
    public void generalListsByTypeTimersAndMissingGenerals() throws Exception {
        // List 0 holds generals 11 and 12, then s(1) opens list 1 with 21. Two single entries for
        // list 0 follow: 12 again at level 9, and a new 13.
        W w = new W().s(2);
        general(w, 11, "A", 5, 100, 5000, -3000);
        general(w, 12, "B", 6, 200, 0, 0).s(1);
        general(w, 21, "P", 3, 100, 0, 10000);
        general(w, 12, "B", 9, 200, 0, 0);
        feed(general(w, 13, "C", 1, 100, 0, 0));
        call("GeneralRegistry", "parseList", 0, K);
        call("GeneralRegistry", "parseList", 1, K);
        call("GeneralRegistry", "parseEntry", 0, K);
        call("GeneralRegistry", "parseEntry", 0, K);
        end();
        // 12 is not in list 1, while 21 is at index 0 there.
        assertEquals(-1, call("GeneralRegistry", "indexOf", 1, 12L));
        assertEquals(0, call("GeneralRegistry", "indexOf", 1, 21L));
        assertArrayEquals("an entry replaces its general or joins the end", new long[] {11, 12, 13},
                (long[]) call("GeneralRegistry", "ids", 0));
        // Generals of fief 100 per list: 11 and 13 in list 0 (12 is in fief 200), and 21 in list
        // 1.
        assertArrayEquals(new long[] {11, 13}, (long[]) call("GeneralRegistry", "listGenerals", 100L, 0));
        assertArrayEquals(new long[] {21}, (long[]) call("GeneralRegistry", "listGenerals", 100L, 1));
        // General 11 was sent with 5000 ms of practice and -3000 for its second timer, which reads
        // back as 0. Prisoner 21 was sent with 10000 ms.
        near("practice ms", 5000, number("GeneralRegistry", "remainingOf", 0, 0), 1000);
        assertEquals("a passed timer reads 0", 0L, call("GeneralRegistry", "healMs", 0));
        near("persuasion ms", 10000, number("GeneralRegistry", "prisonMs", 0), 1000);
        // Index 7 is past list 0's three generals, so the name is "", the uid is -1 and the time
        // is 0.
        assertEquals("", call("GeneralRegistry", "getName", 0, 7));
        assertEquals(-1L, call("GeneralRegistry", "getGeneralUid", 0, 7));
        assertEquals(0L, call("GeneralRegistry", "remainingOf", 0, 7));
        assertEquals("", call("GeneralRegistry", "getCaptorName", 99L));
    }

    @Test
    public void troopsPerGeneralAndRecruitsAffordable() throws Exception {
        // One list entry (11, type 1, 300, 500), then a single entry for 12 that loadEntry reads.
        feed(new W().s(1).l(11).b(1).i(300).i(500).l(12).b(5).i(40).i(60));
        call("DataTables", "load", K);
        call("DataTables", "loadEntry", K);
        end();
        assertEquals(1, call("DataTables", "getType", 11L));
        assertEquals(40, call("DataTables", "getCount", 12L));
        assertEquals(-1, call("DataTables", "getCount", 99L));
        // Removing 11 leaves 12 untouched.
        call("DataTables", "removeById", 11L);
        assertEquals(-1, call("DataTables", "getCount", 11L));
        assertEquals(40, call("DataTables", "getCount", 12L));

        // heavy cavalry (6): 150 copper, 100 food, 3 population each; hurried recruiting costs double
        call("GameState", "setCoins", 1500L);
        call("GameState", "setCredits", 2000L);
        call("GameState", "setAccumB", 40L);
        call("GameState", "setAccumC", 100L);
        // 1500 coins / 150 = 10, 2000 credits / 100 = 20 and (100 - 40) / 3 = 20, so the answer is
        // 10. Hurried, 1500 / 300 = 5. Later, 500 credits allow 5, AccumB 97 leaves 3, room for 1,
        // and 101 leaves none.
        assertEquals(10, call("TroopDefs", "maxAffordable", 6, 0));
        assertEquals(5, call("TroopDefs", "maxAffordable", 6, 1));
        call("GameState", "setCredits", 500L);
        assertEquals(5, call("TroopDefs", "maxAffordable", 6, 0));
        call("GameState", "setAccumB", 97L);
        assertEquals(1, call("TroopDefs", "maxAffordable", 6, 0));
        call("GameState", "setAccumB", 101L);
        assertEquals(0, call("TroopDefs", "maxAffordable", 6, 0));
    }

    /** The player record (protocol-P07.md): lord "Lord" level 6, 1000 copper, 2000 food, energy 100, 40/100 population, 4 generals. */
    private static W player(W w, int copperRate, int foodRate, long deadline) throws IOException {
        // Everything is fixed except the rates and the deadline. Each field must keep its width,
        // because readPlayer and readAll consume exactly this record before END or the wallet.
        w.l(4242).u("Lord").b(6).l(1000).l(2000).l(-1).b(0).s(0).b(0).l(10).l(5).l(100).l(0).b(0).i(copperRate).i(foodRate);
        // l(40).l(100) is the population pair and b(4) the general count. The deadline is an
        // absolute client time, which test 1 reads back as seconds left.
        return w.l(0).l(0).l(40).l(100).b(0).b(4).b(0).b(0).b(0).s(0).i(0).i(0).i(0).i(0).i(0).i(0).l(deadline).l(0).i(0);
    }

    /** A general entry (protocol-P09.md) with the timers as ms left. */
    private static W general(W w, long id, String name, int level, long fief, long practiceLeft, long prisonLeft) throws IOException {
        w.l(id).u(name).s(1).s(level).b(1).b(0).b(0).l(fief);
        // Eleven identical shorts. Writing more or fewer shifts every later field and breaks the
        // END check in each test that uses general().
        for (int k = 0; k < 11; k++) {
            w.s(10);
        }
        w.i(1000).i(0).i(100).s(80).s(100).i(5).s(50).s(100).i(20).s(0).s(0);
        // The two timers are written as ms left, negative for a timer that has already passed.
        return w.l(practiceLeft).l(prisonLeft).s(-1).s(-1).l(0).u("").u("").u("").u("").s(0).s(0);
    }

    /** A march of one general with tactic 2 (protocol-P07.md, world state type 1). */
    private static void march(W w, long key, long general, int actionAndFlag, int msLeft) throws IOException {
        // key + 100 is a second id in the record. b(2) is the tactic that getPrimaryValue returns
        // for the general.
        w.l(key).b(1).l(general).b(2).l(key + 100).b(0).u("T").s(0).s(0).b(actionAndFlag).i(msLeft).l(0);
    }

    /** One own fief, id 77 in city 3, copper boost 50%, food boost 25% (protocol-P08.md FIEF LIST). */
    private static W fiefList(W w, int idle) throws IOException {
        // Header 25 and 10, then a count of 1 and the fief: id 77, name "F", city 3, boosts 50 and
        // 25, then its detail.
        return detail(w.b(25).b(10).b(1).l(77).u("F").l(3).s(50).s(25).l(0), idle);
    }

    /** Building id, position, type, level, state, ms left: types 7, 0, 2 standing, a 0 being built, a study, a militia camp. */
    private static final int[][] SLOTS = {{1001, 0, 7, 3, 1, 0}, {1002, 1, 0, 2, 1, 0}, {1003, 2, 2, 1, 1, 0},
        {1004, 3, 0, 0, 2, 90000}, {1006, 5, 3, 1, 1, 0}, {1005, 4, 4, 1, 1, 0}};

    /** DETAIL: order 600 s, copper tiers 1 h / 0 / ended, the SLOTS; the militia camp (last) recruits one entry, one waits. */
    private static W detail(W w, int idle) throws IOException {
        w.b(2).i(600000).i(0).i(3600000).i(-5000).i(1800000).i(0).i(0).i(10).i(20).b(SLOTS.length);
        for (int[] s : SLOTS) {
            // Each row ends with a queue-entry count: 2 for type 4, the militia camp, and 0 for
            // the rest, so the two entries after the loop are that camp's.
            w.l(s[0]).b(s[1]).b(s[2]).b(s[3]).b(s[4]).b(0).i(s[5]).b(s[2] == 4 ? 2 : 0);
        }
        // Two queue entries: id 1 with flag 0 and 60000 ms, which counts down, and id 2 with flag
        // 1 and 30000 ms, which waits.
        w.l(1).s(1).i(10).i(10).b(0).i(60000).l(2).s(1).i(5).i(5).b(1).i(30000);
        // Two idle pairs (type 1 with idle, type 3 with 40), then one wounded pair (type 3 with
        // 7), as test 4 reads them.
        return w.b(2).b(1).i(idle).b(3).i(40).b(1).b(3).i(7);
    }

    /** Big-endian packet bytes, as the server writes them. */
    private static final class W {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);

        W b(int v) throws IOException { out.writeByte(v); return this; }
        W s(int v) throws IOException { out.writeShort(v); return this; }
        W i(int v) throws IOException { out.writeInt(v); return this; }
        W l(long v) throws IOException { out.writeLong(v); return this; }
        W z(boolean v) throws IOException { out.writeBoolean(v); return this; }
        W u(String v) throws IOException { out.writeUTF(v); return this; }
    }
}
