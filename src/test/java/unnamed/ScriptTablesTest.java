package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The bundled data files load through their real readers (GameScriptManager.parseScriptTable,
 * fed from the MIDlet jar as on a phone), each table holding what the screens look up; and the
 * text table answers by record number and key. Values near the end of a table or a row are
 * checked, so a reader that takes one field too many or too few shows.
 */
public class ScriptTablesTest {

    @BeforeClass
    public static void startedPastTheSplash() throws Exception {
        Phone.start();
        // the splash reads the tables once itself; parse after it, not alongside it
        Phone.waitFor(30000, () -> Phone.state() != 0);
    }

    private static Object call(String type, String method, Object... args) throws Exception {
        return Phone.call(type, method, args);
    }

    @Test
    public void everyTableLoadsThroughItsReader() throws Exception {
        call("GameScriptManager", "parseScriptTable");

        // items (speed-ups, materials) and their effect durations
        assertArrayEquals(new short[] {120, 121, 182, 202}, (short[]) call("GoodsTable", "getItemIds", 12));
        assertArrayEquals(new int[] {8, 30}, (int[]) call("GoodsTable", "getDuration", 3));
        assertEquals("a skill book teaches its level's skill", 3, call("GoodsTable", "getLevel", 62));
        // equipment, its types and the strengthening steps (1004 is a +12 weapon)
        assertEquals("\u6b66\u5668", call("SoundCleaner", "getSuffix", 1004L));
        assertEquals(20, call("SoundCleaner", "getLevel", 1004L));
        assertArrayEquals(new short[] {120, 3}, (short[]) call("SoundCleaner", "getCostArr", 1004L));
        assertEquals(10000 - 300 * 12, call("SoundCleaner", "getChance", 1004L));
        // buildings, techs and tech effects
        assertEquals("\u94b1\u5e84", call("BuildingData", "getBuildingName", 7));
        assertEquals("\u7ec3\u5175", call("BuildingData", "getTechName", 5));
        assertEquals((byte) 2, call("BuildingData", "getTechRequiredTech", 3, 2));
        assertEquals("\u7cae\u98df\u4ea7\u91cf+10%", call("BuildingData", "describeEffect", 1, 10));
        // soldiers and the building that trains them; general professions; skills
        assertEquals("\u7b56\u58eb", call("TroopDefs", "name", 9));
        assertEquals(8, call("TroopDefs", "trainingBuilding", 9));
        assertEquals(3, call("TroopDefs", "requiredLevel", 8));
        assertEquals("\u5168\u624d", call("GeneralRegistry", "professionName", 4));
        assertEquals(15, ((int[][]) call("ProfileData", "effects", 1))[0][0]);
        // lord names, help pages and questions, instances, companion tours, guides
        assertEquals(15, call("NameParts", "getCount", (byte) 1));
        assertEquals(8, call("NameParts", "getCount", (byte) 4));
        assertEquals(5, ((String[]) Phone.get("MessageBox", "helpTitles")).length);
        assertEquals(5, ((String[]) Phone.get("MessageBox", "faqAnswers")).length);
        assertEquals("\u864e\u7262\u5173", call("ItemTable", "getName", (short) 4));
        assertEquals((short) 3, call("ItemTable", "getParentId", (short) 4));
        assertEquals("banyou/guide", call("AuxTable", "getAnimPath", (short) 8));
        assertEquals("\u56fd\u5bb6", ((String[]) Phone.get("AdPanel", "titles"))[2]);
        assertEquals(2, ((String[][]) Phone.get("AdPanel", "pages"))[0].length);
        assertArrayEquals(new short[] {1, 2, 3}, (short[]) Phone.get("ScriptIndex", "ids"));
    }

    @Test
    public void textsAnswerByRecordAndKey() throws Exception {
        assertEquals("\u8fdb\u5165", call("I18n", "translate", 2113, "di_\u8fdb\u5165", null));
        // the last record, after many empty ones: records keep their numbers
        assertEquals("\u7684\u4f63\u5175\u90e8\u961f", call("I18n", "translate", 2588, "di_\u7684\u4f63\u5175\u90e8\u961f", null));
        assertEquals("a key other than the record's gives nothing", "", call("I18n", "translate", 2113, "di_\u9000\u51fa", null));
        assertEquals("\u63d0\u793a\u66f4\u65b0\u6700\u65b0\u72481.0.02.0.0", call("I18n", "translate", 1515,
                "re_\u63d0\u793a\u66f4\u65b0\u6700\u65b0\u7248",
                new String[][] {{"\u5f53\u524d\u7248\u672c", "1.0.0"}, {"\u6700\u65b0\u7248\u672c", "2.0.0"}}));
    }
}
