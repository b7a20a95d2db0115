package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/** The player's generals per list type (0 own, 1 prisoners held in the player's fiefs), their equipment and skill ids, and the profession table. */
public class GeneralRegistry {

    /** One general as an entry block carries it. Timers are deadlines on GameStateMachine's clock. */
    static final class General {
        long id = -1L;
        String name = "";
        short face;
        short level;
        byte profession = -1;
        byte grade;
        byte status;
        long fiefId = -1L;
        short force;
        short intellect;
        short leadership;
        short breakout;
        short attack;
        short defense;
        short growth;
        short growthMax;
        short pity;
        short pityMax;
        short freePoints;
        int troopCap;
        int exp;
        int expMax;
        short loyalty;
        short loyaltyMax;
        int loyaltyCost;
        short stamina;
        short staminaMax;
        int salary;
        short persuaded;
        short rescued;
        long statusEnd;
        long prisonEnd;
        short commandSkill = -1;
        short commandItem = -1;
        long commandEnd;
        String lord = "";
        String country = "";
        String placeName = "";
        String cityName = "";
        short x;
        short y;
    }

    /** Item category of the command items (opened or extended through request 4650). */
    static final int COMMAND_ITEM_CATEGORY = 12;

    private static Vector[] lists = {new Vector(), new Vector()};
    /** General id (Long) to the equipment uids worn (long[], -1 = empty slot). */
    private static Hashtable equipment = new Hashtable();
    /** General id (Long) to the skill ids in its skill slots (short[], -1 = empty slot). */
    private static Hashtable skills = new Hashtable();
    private static byte[] professionIds = new byte[0];
    private static String[] professionNames = new String[0];

    public static void reset() {
        lists[0].removeAllElements();
        lists[1].removeAllElements();
        equipment.clear();
        skills.clear();
    }

    // ===== readers =====

    private static long timer(String key) {
        return GameStateMachine.getCurrentTime() + BinaryStore.readLong2(key);
    }

    private static long left(long deadline) {
        long ms = deadline - GameStateMachine.getCurrentTime();
        return ms > 0L ? ms : 0L;
    }

    private static General readGeneral(String key) {
        General g = new General();
        g.id = BinaryStore.readLong2(key);
        g.name = BinaryStore.readUtf(key);
        g.face = BinaryStore.readShort2(key);
        g.level = BinaryStore.readShort2(key);
        g.profession = BinaryStore.readByte2(key);
        g.grade = BinaryStore.readByte2(key);
        g.status = BinaryStore.readByte2(key);
        g.fiefId = BinaryStore.readLong2(key);
        g.force = BinaryStore.readShort2(key);
        g.intellect = BinaryStore.readShort2(key);
        g.leadership = BinaryStore.readShort2(key);
        g.breakout = BinaryStore.readShort2(key);
        g.attack = BinaryStore.readShort2(key);
        g.defense = BinaryStore.readShort2(key);
        g.growth = BinaryStore.readShort2(key);
        g.growthMax = BinaryStore.readShort2(key);
        g.pity = BinaryStore.readShort2(key);
        g.pityMax = BinaryStore.readShort2(key);
        g.freePoints = BinaryStore.readShort2(key);
        g.troopCap = BinaryStore.readInt2(key);
        g.exp = BinaryStore.readInt2(key);
        g.expMax = BinaryStore.readInt2(key);
        g.loyalty = BinaryStore.readShort2(key);
        g.loyaltyMax = BinaryStore.readShort2(key);
        g.loyaltyCost = BinaryStore.readInt2(key);
        g.stamina = BinaryStore.readShort2(key);
        g.staminaMax = BinaryStore.readShort2(key);
        g.salary = BinaryStore.readInt2(key);
        g.persuaded = BinaryStore.readShort2(key);
        g.rescued = BinaryStore.readShort2(key);
        g.statusEnd = timer(key);
        g.prisonEnd = timer(key);
        g.commandSkill = BinaryStore.readShort2(key);
        g.commandItem = BinaryStore.readShort2(key);
        g.commandEnd = timer(key);
        g.lord = BinaryStore.readUtf(key);
        g.country = BinaryStore.readUtf(key);
        g.placeName = BinaryStore.readUtf(key);
        g.cityName = BinaryStore.readUtf(key);
        g.x = BinaryStore.readShort2(key);
        g.y = BinaryStore.readShort2(key);
        return g;
    }

    /** One entry block: the general replaces the one with its id in the list, or is added at the end. */
    public static void parseEntry(int list, String key) {
        General g = readGeneral(key);
        int index = indexOf(list, g.id);
        if (index >= 0) {
            lists[list].setElementAt(g, index);
        } else {
            lists[list].addElement(g);
        }
    }

    /** A list block (short n, then n entry blocks) replaces the whole list. */
    public static void parseList(int list, String key) {
        short n = BinaryStore.readShort2(key);
        lists[list].removeAllElements();
        for (int i = 0; i < n; i++) {
            lists[list].addElement(readGeneral(key));
        }
    }

    /** Equipment block: long general id, byte n, n equipment uids. */
    static void loadEquipment(String key) {
        Long id = new Long(BinaryStore.readLong2(key));
        long[] uids = new long[BinaryStore.readByte2(key)];
        for (int i = 0; i < uids.length; i++) {
            uids[i] = BinaryStore.readLong2(key);
        }
        equipment.put(id, uids);
    }

    /** The equipment table: short n, then n equipment blocks, replacing what was known. */
    public static void load(String key) {
        equipment.clear();
        short n = BinaryStore.readShort2(key);
        for (int i = 0; i < n; i++) {
            loadEquipment(key);
        }
    }

    /** Skill block: long general id, byte n, n skill ids. */
    public static void loadEntry(String key) {
        Long id = new Long(BinaryStore.readLong2(key));
        short[] ids = new short[BinaryStore.readByte2(key)];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = BinaryStore.readShort2(key);
        }
        skills.put(id, ids);
    }

    /** A dismissed general's equipment and skills are forgotten with him. */
    static void forget(long id) {
        equipment.remove(new Long(id));
        skills.remove(new Long(id));
    }

    /** scriptRoleProf.sc: short n, then n rows of byte profession id, UTF name. */
    public static void loadRoleProfScript(String key) {
        short n = BinaryStore.readShort2(key);
        professionIds = new byte[n];
        professionNames = new String[n];
        for (int i = 0; i < n; i++) {
            professionIds[i] = BinaryStore.readByte2(key);
            professionNames[i] = BinaryStore.readUtf(key);
        }
    }

    public static void applyResponse(int list, String key) { parseEntry(list, key); }
    public static void load(int list, String key) { parseEntry(list, key); }
    public static void loadGroup(int list, String key) { parseList(list, key); }
    public static void loadRegistry(int list, String key) { parseList(list, key); }

    // ===== lookups =====

    /** A general not in the list answers with a fresh one: id -1, empty texts, zeros; a setter's change to it is lost. */
    private static General at(int list, int index) {
        if (index < 0 || index >= lists[list].size()) {
            return new General();
        }
        return (General) lists[list].elementAt(index);
    }

    private static General byId(long id) {
        return at(0, indexOf(0, id));
    }

    public static int indexOf(int list, long id) {
        for (int i = lists[list].size() - 1; i >= 0; i--) {
            if (((General) lists[list].elementAt(i)).id == id) {
                return i;
            }
        }
        return -1;
    }

    public static int findIndex(int list, long id) { return indexOf(list, id); }
    public static int findGeneral(int list, long id) { return indexOf(list, id); }

    /** Ids of every general in the list, in list order. */
    public static long[] ids(int list) {
        long[] ids = new long[lists[list].size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = at(list, i).id;
        }
        return ids;
    }

    /** Ids of the generals of the list that belong to (own list) or are held in (prisoners) the fief. */
    public static long[] listGenerals(long fiefId, int list) {
        Vector found = new Vector();
        for (int i = 0; i < lists[list].size(); i++) {
            if (at(list, i).fiefId == fiefId) {
                found.addElement(at(list, i));
            }
        }
        long[] ids = new long[found.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ((General) found.elementAt(i)).id;
        }
        return ids;
    }

    public static long[] getGenerals(long fiefId, int list) { return listGenerals(fiefId, list); }

    // ===== one general =====

    /** The general's id, which is also the key of the troops he leads (DataTables). */
    public static long getGeneralUid(int list, int index) { return at(list, index).id; }
    public static long getRecord(int list, int index) { return getGeneralUid(list, index); }
    public static long unitKey(int list, int index) { return getGeneralUid(list, index); }
    public static long getTroopKey(int list, int index) { return getGeneralUid(list, index); }

    public static String getName(int list, int index) { return at(list, index).name; }
    public static String nameOf(int list, int index) { return getName(list, index); }
    public static String nameAt(int list, int index) { return getName(list, index); }

    public static void setName(int list, int index, String name) { at(list, index).name = name; }

    public static int level(int list, int index) { return at(list, index).level; }
    public static int getLevel(int list, int index) { return level(list, index); }

    public static short portraitId(int list, int index) { return at(list, index).face; }
    public static short generalIcon(int list, int index) { return portraitId(list, index); }
    public static short iconOf(int list, int index) { return portraitId(list, index); }

    /** Name of a profession id from scriptRoleProf.sc, "" for an unknown id. */
    public static String professionName(int profession) {
        for (int i = 0; i < professionIds.length; i++) {
            if (professionIds[i] == profession) {
                return professionNames[i];
            }
        }
        return "";
    }

    public static String rankName(int list, int index) { return professionName(at(list, index).profession); }
    public static String titleOf(int list, int index) { return rankName(list, index); }

    /** Grade 0..4, the colour the general's name is drawn in. */
    public static int getRank(int list, int index) { return at(list, index).grade; }

    /**
     * 0 idle, 1 marching, 2 garrisoned, 3 captured, 4 dead, 5 practising, 6 fighting, 7 waiting to
     * be recruited, 8 returning, 9 being dismissed.
     */
    public static int getStatus(int list, int index) { return at(list, index).status; }
    public static int getTrainState(int list, int index) { return getStatus(list, index); }

    public static void setStatus(int list, int index, byte status) { at(list, index).status = status; }

    /** The fief the general belongs to (own list) or is held in (prisoners). */
    public static long fiefOf(int list, int index) { return at(list, index).fiefId; }

    public static int force(int list, int index) { return at(list, index).force; }
    public static int intel(int list, int index) { return at(list, index).intellect; }
    public static int lead(int list, int index) { return at(list, index).leadership; }
    public static int getBreakout(int list, int index) { return at(list, index).breakout; }
    public static int getAttack(int list, int index) { return at(list, index).attack; }
    public static int getDefense(int list, int index) { return at(list, index).defense; }
    public static int getForce(int list, int index) { return force(list, index); }
    public static int getLeadership(int list, int index) { return lead(list, index); }

    public static int growth(int list, int index) { return at(list, index).growth; }

    /** How much growth is still to be had by grow-up training; 0 when the growth value is full. */
    public static int getGrowUpRoom(int list, int index) { return at(list, index).growthMax - at(list, index).growth; }

    /** Grow-up guarantee: trainings done towards the guaranteed one, and the count at which it comes. */
    public static short pity(int list, int index) { return at(list, index).pity; }
    public static short pityMax(int list, int index) { return at(list, index).pityMax; }

    /** The growth text appended to a batch grow-up message. */
    public static String describe(int list, int index) {
        return I18n.translate(1238, "di_\u6210\u957f\u503c", null) + growth(list, index) + "/" + at(list, index).growthMax;
    }

    public static int freePoints(int list, int index) { return at(list, index).freePoints; }

    /** The most soldiers the general can lead. */
    public static int getCount(int list, int index) { return at(list, index).troopCap; }
    public static int soldiers(int list, int index) { return getCount(list, index); }
    public static int getTroopCapacity(int list, int index) { return getCount(list, index); }

    public static int expCur(int list, int index) { return at(list, index).exp; }
    public static int expMax(int list, int index) { return at(list, index).expMax; }
    public static int experience(int list, int index) { return expCur(list, index); }

    public static int loyalCur(int list, int index) { return at(list, index).loyalty; }
    public static int loyalMax(int list, int index) { return at(list, index).loyaltyMax; }
    public static void setLoyalty(int list, int index, short value) { at(list, index).loyalty = value; }
    public static void setLoyaltyMax(int list, int index, short value) { at(list, index).loyaltyMax = value; }

    /** Copper to raise the general's loyalty by the given points. */
    public static int costOf(int list, int index, int points) { return at(list, index).loyaltyCost * points; }

    public static int hp(int list, int index) { return at(list, index).stamina; }
    public static int maxHp(int list, int index) { return at(list, index).staminaMax; }
    public static void setStamina(int list, int index, short value) { at(list, index).stamina = value; }
    public static void setStaminaMax(int list, int index, short value) { at(list, index).staminaMax = value; }

    public static int salary(int list, int index) { return at(list, index).salary; }

    /** Times the general was persuaded (prisoners) and rescued. */
    public static int persuaded(int list, int index) { return at(list, index).persuaded; }
    public static int healed(int list, int index) { return at(list, index).rescued; }

    /** Time left of the general's practice or dismissal, in ms. */
    public static long remainingOf(int list, int index) { return left(at(list, index).statusEnd); }
    public static long cooldown(int list, int index) { return remainingOf(list, index); }
    public static void setTimer(int list, int index, long deadline) { at(list, index).statusEnd = deadline; }

    /** Ms until a rescue of the player's captured general may be tried again. */
    public static long healMs(int index) { return left(at(0, index).prisonEnd); }

    /** Ms until persuading the prisoner may be tried again. */
    public static long prisonMs(int index) { return left(at(1, index).prisonEnd); }

    /** The command opened on the player's general: its skill, the item that extends it, ms left. */
    public static int commandSkill(int index) { return at(0, index).commandSkill; }
    public static int commandItem(int index) { return at(0, index).commandItem; }
    public static long commandLeft(int index) { return left(at(0, index).commandEnd); }

    /** The prisoner's lord and country. */
    public static String title(int index) { return at(1, index).lord; }
    public static String countryOf(int index) { return at(1, index).country; }

    /** Where the player's captured general is held: the captor, his fief, city and its position. */
    public static String getCaptorName(long id) { return byId(id).lord; }
    public static String fiefName(long id) { return byId(id).placeName; }
    public static String seatName(long id) { return byId(id).cityName; }
    public static int[] coords(long id) { return new int[]{byId(id).x, byId(id).y}; }

    /** Equipment uids the general wears (long[4], -1 = empty), null until known. */
    public static long[] getEquipIds(long id) { return (long[]) equipment.get(new Long(id)); }
    public static long[] getLinkedIds(long id) { return getEquipIds(id); }

    /** Skill ids in the general's skill slots, null until known. */
    public static short[] getSkillLevels(long id) { return (short[]) skills.get(new Long(id)); }
}
