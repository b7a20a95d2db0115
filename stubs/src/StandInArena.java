// Stand-in server, arena, VIP and the account screen (ArenaMenu, VipMenu, AccountScreen).

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class StandInArena implements StandInServer.Area {

    // ------------------------------------------------------------------ arena state

    /** Lord level at which the arena opens. */
    static final int ARENA_LEVEL = 1;
    /** Free challenges a day, extra ones a day, their price in gold; gold to clear a cooldown. */
    static final int DAILY_CHALLENGES = 5;
    static final int MAX_BOUGHT = 5;
    static final int BUY_COST = 10;
    static final int CLEAR_COST = 5;
    /** Cooldown after a challenge's battle. */
    static final long COOLDOWN = 30 * 1000L;
    /** Opponents shown: the ones ranked just above (just below for the first). */
    static final int OPPONENTS = 5;
    static final int SLOTS = 5;
    /** Arena coins to refresh the shop, items in the shop, ranking page. */
    static final int SHOP_REFRESH_COST = 20;
    static final int SHOP_ITEMS = 6;
    static final int TOP = 50;
    static final long DAY = 24 * 60 * 60 * 1000L;

    /** One arena formation slot: general, soldier type and count; id -1 = empty. */
    static class Slot {
        long general = -1;
        short soldier = -1;
        short count;
    }

    /** A battle record as both sides keep it. */
    static class Record {
        long id;
        long attacker;
        long defender;
        boolean attackerWon;
        int rankChange;
        long time;
        String text;
        /** Generals' names and (soldier type, count) pairs of the attacking and the defending formation. */
        final List<String>[] generals = new List[] {new ArrayList<String>(), new ArrayList<String>()};
        final List<short[]>[] troops = new List[] {new ArrayList<short[]>(), new ArrayList<short[]>()};
    }

    /** A role's arena entry. */
    static class Entry {
        long roleId;
        final Slot[][] teams = new Slot[2][SLOTS];
        byte[] strategy = new byte[2];
        long day;
        int used;
        int bought;
        long cooldownUntil;
        int coins;
        long bonusDay = -1;
        short[] shopItems = new short[0];
        int[] shopPrices = new int[0];
        boolean[] shopSold = new boolean[0];
        int shopRefreshes;
        final List<Record> records = new ArrayList<Record>();

        Entry(long roleId) {
            this.roleId = roleId;
            for (Slot[] t : teams) {
                for (int i = 0; i < SLOTS; i++) {
                    t[i] = new Slot();
                }
            }
        }
    }

    /** The ladder: role ids in rank order (rank = index + 1). */
    final List<Long> ladder = new ArrayList<Long>();
    final Map<Long, Entry> entries = new HashMap<Long, Entry>();
    long nextRecordId = 70000001;
    final java.util.Random random = new java.util.Random();

    // ------------------------------------------------------------------ VIP state

    /** VIP items and the tier each needs: 1 loyalty for all, 2 collect all, 4 VIP level in chat, the automations. */
    static final short[] VIP_ITEMS = {1, 2, 4, 5, 6, 7, 8, 9, 10, 12, 13, 14};
    static final byte[] VIP_TIER = {0, 0, 0, 1, 1, 2, 2, 2, 3, 1, 3, 3};
    /** Gold recharged to reach each tier (tier = index + 1). */
    static final long[] TIER_GOLD = {100, 500, 2000};
    static final String[] TIER_TEXT = {"\u0056\u0049\u0050\u0030\uff1a\u4e00\u952e\u5fe0\u8bda\u3001\u4e00\u952e\u6536\u53d6",
        "\u0056\u0049\u0050\u0031\uff1a\u81ea\u52a8\u4f53\u529b\u3001\u81ea\u52a8\u5efa\u7b51\u3001\u5b9a\u65f6\u5fe0\u8bda",
        "\u0056\u0049\u0050\u0032\uff1a\u81ea\u52a8\u79d1\u6280\u3001\u626b\u8361\u9ec4\u5dfe\u3001\u81ea\u52a8\u6551\u6cbb",
        "\u0056\u0049\u0050\u0033\uff1a\u65e0\u635f\u6311\u6218\u3001\u81ea\u52a8\u529d\u964d\u3001\u81ea\u52a8\u8425\u6551"};

    /** A role's VIP settings: item -> on/off, and its record lines. */
    static class Vip {
        long recharged;
        final Map<Short, Byte> on = new TreeMap<Short, Byte>();
        final Map<Short, List<String>> records = new HashMap<Short, List<String>>();
    }

    final Map<Long, Vip> vips = new HashMap<Long, Vip>();

    // ------------------------------------------------------------------ requests

    public boolean packet(StandInServer server, StandInServer.Account a, int type, DataInputStream in,
            List<StandInServer.Reply> replies) throws IOException {
        if (type >= 25184 && type <= 25200) {
            arena(server, StandInServer.requireRole(a), type, in, replies);
            return true;
        }
        if (type == 4372) {
            return check(server, StandInServer.requireRole(a), in, replies);
        }
        if (type == 4120) {
            return help(in, replies);
        }
        if (type >= 25120 && type <= 25124) {
            vip(server, StandInServer.requireRole(a), type, in, replies);
            return true;
        }
        return false;
    }

    Entry entry(StandInServer.Role r) {
        Entry e = entries.get(r.id);
        if (e == null) {
            e = new Entry(r.id);
            entries.put(r.id, e);
            ladder.add(r.id);
        }
        if (e.day != today()) {
            e.day = today();
            e.used = 0;
            e.bought = 0;
            e.shopRefreshes = 0;
        }
        return e;
    }

    static long today() {
        return (System.currentTimeMillis() + 8 * 3600 * 1000L) / DAY;
    }

    int rank(long roleId) {
        return ladder.indexOf(roleId) + 1;
    }

    static StandInServer.Role role(StandInServer server, long id) {
        for (StandInServer.Account o : server.accounts.values()) {
            if (o.role != null && o.role.id == id) {
                return o.role;
            }
        }
        return null;
    }

    int remaining(Entry e) {
        return DAILY_CHALLENGES + e.bought - e.used;
    }

    /** Daily bonus of a rank: arena coins and copper, less the lower the rank. */
    static int bonusCoins(int rank) {
        return Math.max(10, 110 - 10 * rank);
    }

    void arena(StandInServer server, StandInServer.Role r, int type, DataInputStream in,
            List<StandInServer.Reply> replies) throws IOException {
        StandInServer.Out o = new StandInServer.Out();
        int reply = type - 25184 - 7584;
        if (r.level < ARENA_LEVEL && type == 25184) {
            replies.add(new StandInServer.Reply(reply, o.b(-3).b(ARENA_LEVEL)));
            return;
        }
        Entry e = entry(r);
        switch (type) {
            case 25184:
                main(server, r, e, o);
                break;
            case 25186: {
                int n = Math.min(TOP, ladder.size());
                o.s(n);
                for (int i = 0; i < n; i++) {
                    StandInServer.Role x = role(server, ladder.get(i));
                    StandInServer.Country c = x == null ? null : server.country(x.countryId);
                    o.i(i + 1).u(x == null ? "" : x.name).u(c == null ? "" : c.name).i(wins(ladder.get(i)));
                }
                break;
            }
            case 25188:
                shop(server, r, e, in.readShort(), in.readByte(), o, replies);
                break;
            case 25190: {
                int rank = rank(r.id);
                int result = e.bonusDay == today() ? -2 : 0;
                String msg = "";
                if (result == 0) {
                    e.bonusDay = today();
                    e.coins += bonusCoins(rank);
                    server.settle(r);
                    r.copper += bonusCoins(rank) * 100L;
                    msg = bonusName(rank) + "\u5df2\u9886\u53d6";
                }
                o.b(result).u(msg).b(e.bonusDay == today() ? 1 : 0).l(r.copper).i(e.coins);
                break;
            }
            case 25192: {
                byte t = in.readByte();
                o.b(t);
                for (int k = 0; k < 2; k++) {
                    if (t == k || t == 2) {
                        Map<Byte, Integer> free = freeSoldiers(r, e, k);
                        o.s(free.size());
                        for (Map.Entry<Byte, Integer> s : free.entrySet()) {
                            o.s(s.getKey()).i(s.getValue());
                        }
                    }
                }
                break;
            }
            case 25194: {
                byte army = in.readByte();
                byte slot = in.readByte();
                long gen = in.readLong();
                short soldier = in.readShort();
                short count = in.readShort();
                short result = 0;
                if (army < 0 || army > 1 || slot < 0 || slot >= SLOTS) {
                    result = -1;
                } else if (gen < 0) {
                    e.teams[army][slot] = new Slot();
                } else if (general(r, gen) == null) {
                    result = -2;
                } else {
                    for (int i = 0; i < SLOTS; i++) {
                        if (i != slot && e.teams[army][i].general == gen) {
                            result = -3;
                        }
                    }
                    int have = 0;
                    if (result == 0 && soldier >= 0) {
                        // as many as asked, at most what the general can lead and what is not in another slot
                        Slot old = e.teams[army][slot];
                        Integer free = freeSoldiers(r, e, army).get((byte) soldier);
                        have = Math.min(general(r, gen).troopCap, (free == null ? 0 : free) + (old.soldier == soldier ? old.count : 0));
                        if (count <= 0 || have <= 0) {
                            result = -4;
                        }
                    }
                    if (result == 0) {
                        Slot s = new Slot();
                        s.general = gen;
                        s.soldier = soldier;
                        s.count = (short) (soldier < 0 ? 0 : Math.min(count, have));
                        e.teams[army][slot] = s;
                    }
                }
                o.s(result);
                if (result == 0) {
                    teams(server, r, e, o);
                }
                break;
            }
            case 25196: {
                byte t = in.readByte();
                short result = 0;
                if (t == 0) {
                    result = (short) (e.bought >= MAX_BOUGHT ? -3 : r.gold < BUY_COST ? -2 : 0);
                    if (result == 0) {
                        r.gold -= BUY_COST;
                        e.bought++;
                    }
                } else if (t == 1) {
                    result = (short) (e.cooldownUntil <= System.currentTimeMillis() ? -5 : r.gold < CLEAR_COST ? -2 : 0);
                    if (result == 0) {
                        r.gold -= CLEAR_COST;
                        e.cooldownUntil = 0;
                    }
                } else if (t != 2) {
                    result = -1;
                }
                o.b(t).s(result).l(r.gold);
                if (result == 0) {
                    if (t == 2) {
                        opponents(server, r, o);
                        o.i(rank(r.id));
                        // the client lays the opponent rows out from the main info only: it follows the refresh
                        replies.add(new StandInServer.Reply(reply, o));
                        o = new StandInServer.Out();
                        reply = -7584;
                        main(server, r, e, o);
                    } else {
                        o.s(remaining(e)).s(BUY_COST).b(MAX_BOUGHT - e.bought);
                        if (t == 1) {
                            o.b(CLEAR_COST).l(Math.max(0, e.cooldownUntil - System.currentTimeMillis()));
                        }
                    }
                }
                break;
            }
            case 25198: {
                // the challenge's result, then its battle for the view to play
                StandInFight f = battle(server, r, e, in.readLong(), in.readInt(), in.readInt(), o);
                replies.add(new StandInServer.Reply(reply, o));
                if (f != null) {
                    replies.add(new StandInServer.Reply(-30974, f.view(r.id, (byte) 0, 0)));
                }
                return;
            }
            case 25200: {
                byte t = in.readByte();
                byte s = in.readByte();
                boolean ok = (t == 0 || t == 1) && s >= 0 && s < 3;
                if (ok) {
                    e.strategy[t] = s;
                }
                o.b(ok ? 0 : 1).b(t).b(t == 0 || t == 1 ? e.strategy[t] : 0);
                break;
            }
            default:
                return; // no such arena request: unanswered
        }
        replies.add(new StandInServer.Reply(reply, o));
    }

    /** The arena's main info (reply to 25184): formations, opponents, status and records, the daily bonus. */
    void main(StandInServer server, StandInServer.Role r, Entry e, StandInServer.Out o) {
        o.b(0);
        teams(server, r, e, o);
        opponents(server, r, o);
        status(server, r, e, o);
        o.b(e.bonusDay == today() ? 1 : 0).i(bonusCoins(rank(r.id))).u(bonusName(rank(r.id)));
    }

    static String bonusName(int rank) {
        return "\u7b2c" + rank + "\u540d\u65e5\u5956\u52b1(" + bonusCoins(rank) + "\u7ade\u6280\u5e01)";
    }

    int wins(long roleId) {
        Entry e = entries.get(roleId);
        int n = 0;
        if (e != null) {
            for (Record rec : e.records) {
                if (rec.attackerWon == (rec.attacker == roleId)) {
                    n++;
                }
            }
        }
        return n;
    }

    static StandInServer.General general(StandInServer.Role r, long id) {
        for (StandInServer.General g : r.generals) {
            if (g.id == id) {
                return g;
            }
        }
        return null;
    }

    /**
     * The role's soldiers by type (idle in its fiefs and led by its generals: the arena fights
     * with a copy of the army) less what the formation already holds.
     */
    static Map<Byte, Integer> freeSoldiers(StandInServer.Role r, Entry e, int army) {
        Map<Byte, Integer> free = new TreeMap<Byte, Integer>();
        for (StandInServer.Fief f : r.fiefs) {
            for (Map.Entry<Byte, Integer> s : f.idle.entrySet()) {
                Integer n = free.get(s.getKey());
                free.put(s.getKey(), (n == null ? 0 : n) + s.getValue());
            }
        }
        for (StandInServer.General g : r.generals) {
            if (g.soldierType >= 0 && g.soldiers > 0) {
                Integer n = free.get(g.soldierType);
                free.put(g.soldierType, (n == null ? 0 : n) + g.soldiers);
            }
        }
        for (Slot s : e.teams[army]) {
            Integer n = free.get((byte) s.soldier);
            if (s.general >= 0 && s.soldier >= 0 && n != null) {
                free.put((byte) s.soldier, Math.max(0, n - s.count));
            }
        }
        return free;
    }

    /** Both formations (defence first): per slot general id, soldier type, count; then the strategies. */
    static void teams(StandInServer server, StandInServer.Role r, Entry e, StandInServer.Out o) {
        for (int k = 1; k >= 0; k--) {
            o.b(SLOTS);
            for (Slot s : e.teams[k]) {
                if (s.general >= 0 && general(r, s.general) == null) {
                    s.general = -1; // the general has left the role
                }
                o.l(s.general).s(s.general < 0 ? -1 : s.soldier).s(s.general < 0 ? 0 : s.count);
            }
        }
        o.b(e.strategy[1]).b(e.strategy[0]);
    }

    /** The roles ranked just above the player (just below for the first), nearest last. */
    void opponents(StandInServer server, StandInServer.Role r, StandInServer.Out o) {
        int me = ladder.indexOf(r.id);
        List<Long> list = new ArrayList<Long>();
        for (int i = Math.max(0, me - OPPONENTS); i < me; i++) {
            list.add(ladder.get(i));
        }
        for (int i = me + 1; me == 0 && i < ladder.size() && i <= me + OPPONENTS; i++) {
            list.add(ladder.get(i));
        }
        o.b(list.size());
        for (long id : list) {
            StandInServer.Role x = role(server, id);
            Entry e = entries.get(id);
            o.l(id).s(rank(id)).i(0).i(rank(id)).u(x == null ? "" : x.name).b(x == null ? 0 : x.level);
            List<Slot> troops = new ArrayList<Slot>();
            for (Slot s : e.teams[1]) {
                if (s.general >= 0 && s.soldier >= 0) {
                    troops.add(s);
                }
            }
            o.b(troops.size());
            for (Slot s : troops) {
                o.s(s.soldier).s(s.count);
            }
        }
    }

    /** Rank, challenges left, buy price and times left, clear price, cooldown left; the records. */
    void status(StandInServer server, StandInServer.Role r, Entry e, StandInServer.Out o) {
        o.i(rank(r.id)).s(remaining(e)).s(BUY_COST).b(MAX_BOUGHT - e.bought).b(CLEAR_COST)
                .l(Math.max(0, e.cooldownUntil - System.currentTimeMillis()));
        o.b(Math.min(20, e.records.size()));
        for (int i = e.records.size() - 1; i >= 0 && i >= e.records.size() - 20; i--) {
            Record rec = e.records.get(i);
            boolean attacked = rec.attacker == r.id;
            boolean won = rec.attackerWon == attacked;
            StandInServer.Role other = role(server, attacked ? rec.defender : rec.attacker);
            o.b(won ? 1 : 0).i(rec.rankChange).u(other == null ? "" : other.name).b(attacked ? 0 : 1).l(rec.time)
                    .l(rec.id).u(rec.text).l(rec.time).b(won ? 1 : 0);
        }
    }

    /**
     * 25198: the challenge is fought at once by the fight engine from both formations (the
     * challenger's attack formation and strategy against the opponent's defence) with copies of
     * their soldiers; the battle is kept with the army group's fights for the view to play. The
     * cooldown runs from the battle's end. Reply: short result; then the status and opponents.
     */
    StandInFight battle(StandInServer server, StandInServer.Role r, Entry e, long opponent, int place, int myRank,
            StandInServer.Out o) {
        StandInFight f = null;
        StandInServer.Role d = role(server, opponent);
        short result = 0;
        boolean generals = false;
        for (Slot s : e.teams[0]) {
            generals |= s.general >= 0 && general(r, s.general) != null;
        }
        if (d == null || d == r || !entries.containsKey(opponent)) {
            result = -1;
        } else if (!generals) {
            result = -2;
        } else if (remaining(e) <= 0) {
            result = -3;
        } else if (e.cooldownUntil > System.currentTimeMillis()) {
            result = -4;
        } else if (rank(r.id) != myRank) {
            result = -9;
        } else if (rank(opponent) != place) {
            result = -7;
        }
        if (result == 0) {
            Entry de = entries.get(opponent);
            Record rec = new Record();
            rec.id = nextRecordId++;
            rec.time = System.currentTimeMillis();
            f = new StandInFight(rec.id, rec.time, false);
            f.lords.add(r.id);
            f.lords.add(opponent);
            for (int k = 0; k < 2; k++) {
                StandInServer.Role x = k == 0 ? r : d;
                for (Slot s : (k == 0 ? e : de).teams[k]) {
                    StandInServer.General g = s.general < 0 ? null : general(x, s.general);
                    if (g != null) {
                        f.add(k, g.id, g.name, s.soldier, s.soldier < 0 ? 0 : s.count, g.attack, g.defense,
                                (k == 0 ? e : de).strategy[k]);
                    }
                }
            }
            f.fightOut();
            for (StandInServer.Area area : server.areas) {
                if (area instanceof StandInArmy) {
                    ((StandInArmy) area).fights.put(f.id, f);
                }
            }
            rec.attacker = r.id;
            rec.defender = opponent;
            rec.attackerWon = f.winner == 0;
            int mine = rank(r.id);
            int theirs = rank(opponent);
            if (rec.attackerWon && theirs < mine) {
                ladder.set(theirs - 1, r.id);
                ladder.set(mine - 1, opponent);
                rec.rankChange = mine - theirs;
            }
            rec.text = r.name + " " + f.soldiers(0) + " : " + f.soldiers(1) + " " + d.name;
            side(r, e.teams[0], rec, 0);
            side(d, de.teams[1], rec, 1);
            e.records.add(rec);
            de.records.add(rec);
            e.used++;
            e.cooldownUntil = rec.time + f.endTime + COOLDOWN;
        }
        o.s(result);
        if (result == 0 || result == -7 || result == -9) {
            status(server, r, e, o);
            opponents(server, r, o);
        }
        return f;
    }

    static void side(StandInServer.Role r, Slot[] team, Record rec, int k) {
        for (Slot s : team) {
            StandInServer.General g = s.general < 0 ? null : general(r, s.general);
            if (g != null) {
                rec.generals[k].add(g.name);
                if (s.soldier >= 0 && s.count > 0) {
                    rec.troops[k].add(new short[] {s.soldier, s.count});
                }
            }
        }
    }

    /**
     * 4372 for an arena record (the mail group leaves ids it does not hold): reply -32492 as the
     * report viewer reads it: byte 0, long id, byte 0, UTF opponent, UTF outcome, own generals,
     * enemy generals, own soldiers (int total, pairs), enemy soldiers (int total, own and enemy
     * pairs), UTF spoils, no rewards, no extra data.
     */
    boolean check(StandInServer server, StandInServer.Role r, DataInputStream in, List<StandInServer.Reply> replies)
            throws IOException {
        long id = in.readLong();
        Entry e = entries.get(r.id);
        Record rec = null;
        for (int i = 0; e != null && i < e.records.size(); i++) {
            if (e.records.get(i).id == id) {
                rec = e.records.get(i);
            }
        }
        if (rec == null) {
            return false;
        }
        int me = rec.attacker == r.id ? 0 : 1;
        int other = 1 - me;
        StandInServer.Role x = role(server, me == 0 ? rec.defender : rec.attacker);
        boolean won = rec.attackerWon == (me == 0);
        StandInServer.Out o = new StandInServer.Out().b(0).l(id).b(0).u(x == null ? "" : x.name)
                .u(won ? "\u6211\u519b\u80dc\u5229!" : "\u6211\u519b\u5931\u8d25!");
        for (int k : new int[] {me, other}) {
            o.b(rec.generals[k].size());
            for (String n : rec.generals[k]) {
                o.u(n);
            }
        }
        int mine = total(rec.troops[me]);
        o.i(mine);
        if (mine > 0) {
            pairs(rec.troops[me], o);
        }
        int theirs = total(rec.troops[other]);
        o.i(theirs);
        if (theirs > 0) {
            pairs(rec.troops[me], o);
            pairs(rec.troops[other], o);
        }
        o.u(rec.text).b(0).z(false);
        replies.add(new StandInServer.Reply(-32492, o));
        return true;
    }

    static int total(List<short[]> troops) {
        int n = 0;
        for (short[] t : troops) {
            n += t[1];
        }
        return n;
    }

    static void pairs(List<short[]> troops, StandInServer.Out o) {
        o.b(troops.size());
        for (short[] t : troops) {
            o.s(t[0]).s(t[1]);
        }
    }

    /** 4120 help pages of the arena (12 rules, 13 shop, 14 ranking rewards): reply -32744 byte id, UTF text. */
    static boolean help(DataInputStream in, List<StandInServer.Reply> replies) throws IOException {
        in.mark(1);
        byte id = in.readByte();
        String text;
        if (id == 12) {
            text = "\u7ade\u6280\u573a\u89c4\u5219\uff1a\u541b\u4e3b" + ARENA_LEVEL + "\u7ea7\u5f00\u653e\u3002\u6bcf\u5929\u53ef\u6311\u6218"
                    + DAILY_CHALLENGES + "\u6b21\uff0c\u53ef\u7528" + BUY_COST + "\u9ec4\u91d1\u8d2d\u4e70\u4e00\u6b21\uff08\u6bcf\u5929\u6700\u591a"
                    + MAX_BOUGHT + "\u6b21\uff09\u3002\u6311\u6218\u540e\u51b7\u5374" + COOLDOWN / 1000 + "\u79d2\uff0c"
                    + CLEAR_COST + "\u9ec4\u91d1\u53ef\u6e05\u9664\u3002\u6218\u80dc\u6392\u540d\u66f4\u9ad8\u7684\u5bf9\u624b\u5373\u4e0e\u5176\u4ea4\u6362\u6392\u540d\u3002";
        } else if (id == 13) {
            text = "\u7ade\u6280\u5546\u5e97\uff1a\u7528\u7ade\u6280\u5e01\u8d2d\u4e70\u7269\u54c1\uff0c\u6bcf\u4ef6\u9650\u8d2d\u4e00\u6b21\u3002\u5237\u65b0\u5546\u54c1\u82b1\u8d39"
                    + SHOP_REFRESH_COST + "\u7ade\u6280\u5e01\u3002";
        } else if (id == 14) {
            text = "\u6392\u540d\u5956\u52b1\uff1a\u6bcf\u5929\u53ef\u9886\u53d6\u4e00\u6b21\uff0c\u7b2cN\u540d\u5f97" + bonusCoins(1)
                    + "-10\u00d7(N-1)\u7ade\u6280\u5e01\uff08\u81f3\u5c11" + bonusCoins(TOP) + "\uff09\u53ca\u5176\u767e\u500d\u94dc\u94b1\u3002";
        } else {
            in.reset();
            return false; // other screens' pages
        }
        replies.add(new StandInServer.Reply(-32744, new StandInServer.Out().b(id).u(text)));
        return true;
    }

    void shop(StandInServer server, StandInServer.Role r, Entry e, short t, byte item, StandInServer.Out o,
            List<StandInServer.Reply> replies) {
        byte result = 0;
        List<short[]> table = items(server);
        if (e.shopItems.length == 0 && !table.isEmpty()) {
            stock(e, table);
        }
        if (t == 2) {
            if (e.coins < SHOP_REFRESH_COST) {
                result = -2;
            } else {
                e.coins -= SHOP_REFRESH_COST;
                e.shopRefreshes++;
                stock(e, table);
            }
        } else if (t == 3) {
            if (item < 0 || item >= e.shopItems.length) {
                result = -6;
            } else if (e.shopSold[item]) {
                result = -5;
            } else if (e.coins < e.shopPrices[item]) {
                result = -2;
            } else {
                e.coins -= e.shopPrices[item];
                e.shopSold[item] = true;
                StandInCity.give(r, e.shopItems[item], 1);
                replies.add(new StandInServer.Reply(-32508, StandInServer.wholeBag(r, new StandInServer.Out())));
            }
        } else if (t != 1) {
            result = -1;
        }
        o.b(result).s(t).b(e.shopItems.length).i(e.coins).s(SHOP_REFRESH_COST).s(e.shopRefreshes);
        // each row's kind is 0, goods of the item table, which the client names from its goods table (1 is an equipment)
        for (int i = 0; i < e.shopItems.length; i++) {
            short[] def = find(table, e.shopItems[i]);
            o.s(i).s(e.shopItems[i]).i(e.shopPrices[i]).b(e.shopSold[i] ? 1 : 0).b(0)
                    .b(0).s(1).u(def == null ? "" : names.get(e.shopItems[i])).u(def == null ? "" : descs.get(e.shopItems[i]));
        }
    }

    void stock(Entry e, List<short[]> table) {
        int n = Math.min(SHOP_ITEMS, table.size());
        e.shopItems = new short[n];
        e.shopPrices = new int[n];
        e.shopSold = new boolean[n];
        List<short[]> pool = new ArrayList<short[]>(table);
        for (int i = 0; i < n; i++) {
            short[] def = pool.remove(random.nextInt(pool.size()));
            e.shopItems[i] = def[0];
            e.shopPrices[i] = 10 + 5 * Math.max(1, def[1]);
        }
    }

    static short[] find(List<short[]> table, short id) {
        for (short[] d : table) {
            if (d[0] == id) {
                return d;
            }
        }
        return null;
    }

    /** Items of the server's item table: {id, level}; names and descriptions by id. */
    List<short[]> itemRows;
    final Map<Short, String> names = new HashMap<Short, String>();
    final Map<Short, String> descs = new HashMap<Short, String>();

    List<short[]> items(StandInServer server) {
        if (itemRows == null) {
            itemRows = new ArrayList<short[]>();
            try {
                DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(server.itemTable));
                for (int n = in.readShort(), i = 0; i < n; i++) {
                    short id = in.readShort();
                    names.put(id, in.readUTF());
                    descs.put(id, in.readUTF());
                    in.readShort();
                    in.readByte();
                    short level = in.readShort();
                    itemRows.add(new short[] {id, level});
                }
            } catch (IOException e) {
                StandInServer.log("arena shop: item table unreadable: " + e);
            }
        }
        return itemRows;
    }

    // ------------------------------------------------------------------ VIP

    Vip vip(StandInServer.Role r) {
        Vip v = vips.get(r.id);
        if (v == null) {
            v = new Vip();
            vips.put(r.id, v);
        }
        return v;
    }

    static int tier(Vip v) {
        int t = 0;
        while (t < TIER_GOLD.length && v.recharged >= TIER_GOLD[t]) {
            t++;
        }
        return t;
    }

    static int index(short item) {
        for (int i = 0; i < VIP_ITEMS.length; i++) {
            if (VIP_ITEMS[i] == item) {
                return i;
            }
        }
        return -1;
    }

    void vip(StandInServer server, StandInServer.Role r, int type, DataInputStream in,
            List<StandInServer.Reply> replies) throws IOException {
        Vip v = vip(r);
        int tier = tier(v);
        StandInServer.Out o = new StandInServer.Out();
        if (type == 25120) {
            List<Short> open = new ArrayList<Short>();
            List<Short> locked = new ArrayList<Short>();
            for (int i = 0; i < VIP_ITEMS.length; i++) {
                (VIP_TIER[i] <= tier ? open : locked).add(VIP_ITEMS[i]);
            }
            boolean top = tier >= TIER_GOLD.length;
            o.b(0).b(tier).l(0).b(tier).l(v.recharged).b(top ? 0 : tier + 1).l(top ? 0 : TIER_GOLD[tier]);
            o.s(open.size());
            for (short id : open) {
                Byte on = v.on.get(id);
                o.s(id).s(0).b(on == null ? 0 : on);
            }
            o.s(locked.size());
            for (short id : locked) {
                o.s(id).s(VIP_TIER[index(id)]);
            }
            o.s(1).u(TIER_TEXT[tier]);
            o.s(top ? 0 : 1);
            if (!top) {
                o.u(TIER_TEXT[tier + 1]);
            }
        } else if (type == 25121) {
            short item = in.readShort();
            int i = index(item);
            if (i < 0 || VIP_TIER[i] > tier) {
                o.b(-1).u("\u0056\u0049\u0050\u7b49\u7ea7\u4e0d\u8db3");
            } else if (item == 1) {
                // priced as the loyalty request (4639, every general) charges: each general's loyalty cost a point, gold a ten-thousandth
                long missing = 0;
                long copper = 0;
                for (StandInServer.General g : r.generals) {
                    missing += Math.max(0, g.loyaltyMax - g.loyalty);
                    copper += (long) g.loyaltyCost * Math.max(0, g.loyaltyMax - g.loyalty);
                }
                o.b(0).s(item).u("\u5168\u90e8\u6b66\u5c06\u5fe0\u8bda\u8865\u6ee1\uff0c\u5171\u7f3a" + missing + "\u70b9")
                        .l(copper).l(Math.max(1, copper / 10000)).l(missing).l(r.generals.size());
            } else if (item == 12 || item == 9 || item == 14) {
                o.b(0).s(item).b(on(v, item)).b(0);
            } else {
                // the remaining detail pages are of tiers this server's roles cannot reach (no recharge)
                o.b(-1).u("\u0056\u0049\u0050\u7b49\u7ea7\u4e0d\u8db3");
            }
        } else if (type == 25122) {
            short item = in.readShort();
            int i = index(item);
            byte want = 0;
            if (item == 4 || item == 12 || item == 9 || item == 14) {
                if (item != 4) {
                    in.readByte(); // pay mode
                }
                want = in.readByte();
            }
            byte result;
            String msg;
            if (i < 0 || VIP_TIER[i] > tier || item == 1) {
                result = -1;
                msg = "\u0056\u0049\u0050\u7b49\u7ea7\u4e0d\u8db3";
            } else {
                result = want == 0 ? (byte) 0 : (byte) 1;
                v.on.put(item, result);
                msg = result == 1 ? "\u5df2\u5f00\u542f" : "\u5df2\u5173\u95ed";
                List<String> lines = v.records.get(item);
                if (lines == null) {
                    v.records.put(item, lines = new ArrayList<String>());
                }
                lines.add(new java.text.SimpleDateFormat("MM-dd HH:mm").format(new java.util.Date()) + " " + msg);
            }
            o.s(item).b(result).u(msg);
        } else if (type == 25124) {
            // one-click collection (VIP item 2): the fiefs' copper and food up to now; the client reads no answer
            in.readLong();
            in.readUTF();
            in.readByte();
            server.settle(r);
            o.b(0);
        } else if (type == 25123) {
            List<String> lines = v.records.get(in.readShort());
            o.b(0).i(lines == null ? 0 : lines.size());
            if (lines != null) {
                for (String s : lines) {
                    o.u(s);
                }
            }
        }
        replies.add(new StandInServer.Reply(type - 25120 - 7648, o));
    }

    static byte on(Vip v, short item) {
        Byte b = v.on.get(item);
        return b == null ? 0 : b;
    }
}
