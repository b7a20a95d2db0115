// Stand-in server, fief management, buildings, items, mall and item shop (CityBuildMenu, MallScreen).

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

class StandInCity implements StandInServer.Area {

    /** A tech of a role: its level and the research running on it. */
    static class Tech {
        byte level;
        boolean running;
        long fiefId = -1;
        long doneAt;
        /** What the running research cost, given back when it is called off. */
        long paidGold, paidCopper, paidSilver;
    }

    /** Each role's techs (tech id -> state); keyed by the role object, so servers in one JVM stay apart. */
    static final Map<StandInServer.Role, Map<Byte, Tech>> TECHS = new WeakHashMap<StandInServer.Role, Map<Byte, Tech>>();
    /** What the client was last told of each fief's detail and each role's techs (see told). */
    static final Map<StandInServer.Fief, String> TOLD_FIEFS = new WeakHashMap<StandInServer.Fief, String>();
    static final Map<StandInServer.Role, Map<Byte, String>> TOLD_TECHS = new WeakHashMap<StandInServer.Role, Map<Byte, String>>();

    // ------------------------------------------------------------------ tables

    /** Percent of the three boost tiers (BuildingData.BOOST_PERCENT); which items give which tier is the client's rule. */
    static final int[] BOOST_PERCENT = {25, 50, 100};
    /** Item categories (scriptItem.sc) the fief screens use. */
    static final byte SPEED_UP = 0, DEMOLISH = 1, BOOK = 6, COPPER_BOOST = 7, FOOD_BOOST = 8, ORDER = 9, MOVE = 10, RENAME = 11;
    static final short RANDOM_MOVE = 100, CHOSEN_MOVE = 101, FIEF_RENAME = 110, DEMOLISH_ALL = 10, DEMOLISH_RETURN = 11;
    /** Mall tabs 1..8 and the item categories each shows; tab 9 (the silver mall) shows every item. */
    static final byte[][] MALL_TABS = {{}, {0, 7, 8}, {}, {12, 14}, {7, 8}, {0}, {3, 4, 5, 6}, {}, {1, 2, 9, 10, 11}};
    /** Fiefs a world city holds. */
    static final int CITY_FIEFS = 20;
    static final String[] CITY_TYPES = {"\u90fd\u57ce", "\u5dde\u57ce", "\u90e1\u57ce", "\u53bf\u57ce", "\u5c0f\u57ce"};

    static class Item {
        short id;
        byte category;
        short level;
        int minutes;
    }

    static class Soldier {
        byte id;
        short population;
        int copper, food, seconds;
        byte building, level;
    }

    static class TechLevel {
        int copper, silver, seconds;
        byte requiredType, requiredLevel, requiredTech, requiredTechLevel;
    }

    static Map<Short, Item> items;
    static Map<Byte, Soldier> soldiers;
    static Map<Byte, TechLevel[]> techTable;

    static synchronized void tables(StandInServer server) {
        if (items != null) {
            return;
        }
        items = new TreeMap<Short, Item>();
        soldiers = new TreeMap<Byte, Soldier>();
        techTable = new TreeMap<Byte, TechLevel[]>();
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(server.itemTable));
            for (int n = in.readShort(), i = 0; i < n; i++) {
                Item it = new Item();
                it.id = in.readShort();
                in.readUTF();
                in.readUTF();
                in.readShort();
                it.category = in.readByte();
                it.level = in.readShort();
                items.put(it.id, it);
            }
            for (int n = in.readShort(), i = 0; i < n; i++) {
                Item it = items.get(in.readShort());
                in.readUTF();
                int minutes = in.readByte() * 60 + in.readByte();
                if (it != null) {
                    it.minutes = minutes;
                }
            }
        } catch (IOException e) {
            StandInServer.log("no item table: " + e);
        }
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(new File(server.scripts, "scriptSoldier.sc")));
            for (int n = in.readShort(), i = 0; i < n; i++) {
                Soldier s = new Soldier();
                s.id = in.readByte();
                in.readUTF();
                in.readUTF();
                in.readShort();
                in.readShort();
                in.readByte();
                in.readShort();
                in.readByte();
                for (int k = 0; k < 5; k++) {
                    in.readShort(); // attack, defense, life, attack speed, move speed
                }
                s.population = in.readShort();
                s.copper = in.readInt();
                s.food = in.readInt();
                s.seconds = in.readInt();
                s.building = in.readByte();
                s.level = in.readByte();
                soldiers.put(s.id, s);
            }
            in.close();
        } catch (IOException e) {
            StandInServer.log("no soldier table: " + e);
        }
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(new File(server.scripts, "scriptTech.sc")));
            for (int n = in.readShort(), i = 0; i < n; i++) {
                byte id = in.readByte();
                in.readUTF();
                in.readShort();
                in.readByte();
                TechLevel[] levels = new TechLevel[in.readByte()];
                for (int k = 0; k < levels.length; k++) {
                    TechLevel l = levels[k] = new TechLevel();
                    l.copper = in.readInt();
                    l.silver = in.readInt();
                    l.requiredType = in.readByte();
                    l.requiredLevel = in.readByte();
                    l.requiredTech = in.readByte();
                    l.requiredTechLevel = in.readByte();
                    l.seconds = in.readInt();
                    in.readInt();
                }
                techTable.put(id, levels);
            }
            in.close();
        } catch (IOException e) {
            StandInServer.log("no tech table: " + e);
        }
    }

    /** Gold price of an item: 5 a level, once more for every full 8 hours its effect lasts; silver is ten times that. */
    static int goldPrice(Item it) {
        return 5 * Math.max(1, it.level) * (1 + it.minutes / 480);
    }

    static int silverPrice(Item it) {
        return 10 * goldPrice(it);
    }

    // ------------------------------------------------------------------ per fief and building state

    /** A fief's timed effects: the build order (an extra build slot) and the three copper and food boost tiers. */
    static class FiefState {
        long orderEnd;
        final long[] copperEnds = new long[BOOST_PERCENT.length];
        final long[] foodEnds = new long[BOOST_PERCENT.length];
    }

    /** A recruit queue entry: soldiers of a type still to train, one every unitMs; the first entry trains. */
    static class Entry {
        long id;
        byte type;
        int left;
        int total;
        long unitMs;
        int copper, food;
        long nextAt;
    }

    static final Map<StandInServer.Fief, FiefState> FIEF_STATES = new WeakHashMap<StandInServer.Fief, FiefState>();
    static final Map<StandInServer.Building, List<Entry>> QUEUES = new WeakHashMap<StandInServer.Building, List<Entry>>();
    static long nextEntryId = 1;

    static synchronized FiefState state(StandInServer.Fief f) {
        FiefState s = FIEF_STATES.get(f);
        if (s == null) {
            FIEF_STATES.put(f, s = new FiefState());
        }
        return s;
    }

    static synchronized List<Entry> queue(StandInServer.Building b) {
        List<Entry> q = QUEUES.get(b);
        if (q == null) {
            QUEUES.put(b, q = new ArrayList<Entry>());
        }
        return q;
    }

    /** Brings a fief's timed effects and recruit queues up to now: trained soldiers join the idle ones. */
    static synchronized void refresh(StandInServer.Fief f) {
        long now = System.currentTimeMillis();
        FiefState s = state(f);
        f.buildSlots = (byte) (s.orderEnd > now ? 2 : 1);
        f.copperBoost = boost(s.copperEnds, now);
        f.foodBoost = boost(s.foodEnds, now);
        for (StandInServer.Building b : f.buildings) {
            List<Entry> q = QUEUES.get(b);
            while (q != null && !q.isEmpty() && q.get(0).nextAt <= now) {
                Entry e = q.get(0);
                add(f.idle, e.type, 1);
                if (--e.left <= 0) {
                    q.remove(0);
                    if (!q.isEmpty()) {
                        q.get(0).nextAt = e.nextAt + q.get(0).unitMs;
                    }
                } else {
                    e.nextAt += e.unitMs;
                }
            }
        }
    }

    static short boost(long[] ends, long now) {
        int sum = 0;
        for (int t = 0; t < ends.length; t++) {
            sum += ends[t] > now ? BOOST_PERCENT[t] : 0;
        }
        return (short) sum;
    }

    static void add(Map<Byte, Integer> soldiers, byte type, int n) {
        Integer had = soldiers.get(type);
        int now = (had == null ? 0 : had) + n;
        if (now > 0) {
            soldiers.put(type, now);
        } else {
            soldiers.remove(type);
        }
    }

    /** The head of a fief's DETAIL: byte build slots, int order ms left, 3 x int copper boost ms left, 3 x int food boost ms left. */
    static synchronized void boosts(StandInServer.Fief f, StandInServer.Out o) {
        long now = System.currentTimeMillis();
        FiefState s = state(f);
        o.b(f.buildSlots).i(left(s.orderEnd, now));
        for (long end : s.copperEnds) {
            o.i(left(end, now));
        }
        for (long end : s.foodEnds) {
            o.i(left(end, now));
        }
    }

    static int left(long end, long now) {
        return (int) Math.max(0, end - now);
    }

    /** A building's recruit queue: byte n, n x (long id, short type, int left, int ordered, byte state, int ms left). */
    static synchronized void queue(StandInServer.Building b, StandInServer.Out o) {
        long now = System.currentTimeMillis();
        List<Entry> q = QUEUES.get(b);
        o.b(q == null ? 0 : q.size());
        for (int i = 0; q != null && i < q.size(); i++) {
            Entry e = q.get(i);
            long ms = i == 0 ? Math.max(0, e.nextAt - now) + (e.left - 1) * e.unitMs : e.left * e.unitMs;
            o.l(e.id).s(e.type).i(e.left).i(e.total).b(i == 0 ? 0 : 1).i((int) ms);
        }
    }

    // ------------------------------------------------------------------ requests

    public boolean packet(StandInServer server, StandInServer.Account a, int type, DataInputStream in,
            List<StandInServer.Reply> replies) throws IOException {
        switch (type) {
            case 4352: case 4353: case 4354: case 4623: case 4624: case 4626: case 4627: case 4610: case 4612:
            case 4614: case 4616: case 4619: case 4672: case 4621: case 4669: case 4674: case 4671: case 4676:
            case 4651: case 4657: case 4656: case 4652: case 4658: case 4659:
                break;
            default:
                return false;
        }
        StandInServer.Role r = StandInServer.requireRole(a);
        tables(server);
        synchronized (StandInCity.class) {
            server.settle(r);
            for (StandInServer.Fief f : r.fiefs) {
                refresh(f);
            }
            answer(server, r, type, in, replies);
        }
        return true;
    }

    void answer(StandInServer server, StandInServer.Role r, int type, DataInputStream in,
            List<StandInServer.Reply> replies) throws IOException {
        long now = System.currentTimeMillis();
        StandInServer.Out o = new StandInServer.Out();
        switch (type) {
            case 4352: { // the item shop's offer of one item: short item id
                Item it = items.get(in.readShort());
                o.s(it == null ? 0 : it.id).b(it == null ? 0 : 1);
                if (it != null) {
                    o.l(it.id).i(-1).s(goldPrice(it)).s(silverPrice(it));
                }
                replies.add(new StandInServer.Reply(-32512, o));
                return;
            }
            case 4353: { // a mall page: byte tab (9 the silver mall), short page
                byte tab = in.readByte();
                int page = Math.max(1, in.readShort());
                List<Item> goods = new ArrayList<Item>();
                for (Item it : items.values()) {
                    boolean shown = tab == 9;
                    for (int c = 0; tab >= 1 && tab < MALL_TABS.length && c < MALL_TABS[tab].length; c++) {
                        shown |= MALL_TABS[tab][c] == it.category;
                    }
                    if (shown) {
                        goods.add(it);
                    }
                }
                int pages = Math.max(1, (goods.size() + StandInServer.PAGE - 1) / StandInServer.PAGE);
                page = Math.min(page, pages);
                List<Item> rows = goods.subList(Math.min(goods.size(), (page - 1) * StandInServer.PAGE),
                        Math.min(goods.size(), page * StandInServer.PAGE));
                o.b(tab).s(pages).s(page).b(rows.size());
                for (Item it : rows) {
                    // the tabs price in gold with silver beside it (as the item shop's offer), the silver mall in silver only
                    o.l(it.id).s(it.id).i(-1).s(tab == 9 ? 0 : goldPrice(it)).s(silverPrice(it));
                }
                replies.add(new StandInServer.Reply(-32511, o));
                return;
            }
            case 4354: { // buy: long good (the item id), short count, byte 0 gold / 1 silver
                long uid = in.readLong();
                int count = in.readShort();
                byte pay = in.readByte();
                Item it = uid >= Short.MIN_VALUE && uid <= Short.MAX_VALUE ? items.get((short) uid) : null;
                String text;
                int flag = 1;
                if (it == null || count < 1 || count > 100) {
                    text = "\u6ca1\u6709\u6b64\u5546\u54c1"; // no such good
                } else if (pay == 0 && r.gold < (long) goldPrice(it) * count) {
                    text = "\u9ec4\u91d1\u4e0d\u8db3";
                } else if (pay != 0 && r.silver < (long) silverPrice(it) * count) {
                    text = "\u767d\u94f6\u4e0d\u8db3";
                } else {
                    if (pay == 0) {
                        r.gold -= (long) goldPrice(it) * count;
                    } else {
                        r.silver -= (long) silverPrice(it) * count;
                    }
                    give(r, it.id, count);
                    flag = 0;
                    text = "\u8d2d\u4e70\u6210\u529f"; // bought
                    replies.add(new StandInServer.Reply(-32508, StandInServer.wholeBag(r, new StandInServer.Out())));
                }
                o.b(flag).u(text).l(r.gold).l(r.silver).l(uid).i(-1).s(it == null ? 0 : goldPrice(it)).s(it == null ? 0 : silverPrice(it));
                replies.add(new StandInServer.Reply(-32510, o));
                return;
            }
            case 4623: { // rename: long fief, UTF name; uses a rename paper
                StandInServer.Fief f = server.fief(r, in.readLong());
                String name = in.readUTF().trim();
                int code = 0;
                if (f == null || f == r.fiefs.get(0)) {
                    code = -1;
                } else if (name.length() < 3 || name.length() > 10 || fiefNamed(server, name) != null) {
                    code = 1;
                } else if (!take(r, FIEF_RENAME, 1)) {
                    code = 2;
                } else {
                    f.name = name;
                }
                o.b(code);
                if (code == 0) {
                    o.l(f.id).u(name);
                    replies.add(new StandInServer.Reply(-32508, StandInServer.wholeBag(r, new StandInServer.Out())));
                }
                replies.add(new StandInServer.Reply(-32241, o));
                return;
            }
            case 4624: { // the cities a fief may move to: long (pending id), short page, long fief
                in.readLong();
                int page = Math.max(1, in.readShort());
                StandInServer.Fief f = server.fief(r, in.readLong());
                List<StandInServer.City> list = new ArrayList<StandInServer.City>();
                for (StandInServer.City c : server.cities) {
                    if (f != null && c.id != f.cityId && fiefsIn(server, c.id) < CITY_FIEFS) {
                        list.add(c);
                    }
                }
                int pages = Math.max(1, (list.size() + StandInServer.PAGE - 1) / StandInServer.PAGE);
                page = Math.min(page, pages);
                List<StandInServer.City> rows = list.subList(Math.min(list.size(), (page - 1) * StandInServer.PAGE),
                        Math.min(list.size(), page * StandInServer.PAGE));
                o.b(1).s(pages).s(page).b(rows.size());
                for (StandInServer.City c : rows) {
                    o.l(c.id).u(c.name).b(0).u(CITY_TYPES[c.type]).i(c.x).i(c.y).i(fiefsIn(server, c.id)).i(CITY_FIEFS)
                            .i(1).b(c.talent).i(0);
                }
                replies.add(new StandInServer.Reply(-32240, o));
                return;
            }
            case 4626: { // move: long fief, short item, byte 0 random / 1 named city, long city or UTF name
                StandInServer.Fief f = server.fief(r, in.readLong());
                short item = in.readShort();
                byte how = in.readByte();
                StandInServer.City to = null;
                if (how == 0) {
                    in.readLong();
                } else {
                    String name = in.readUTF();
                    for (StandInServer.City c : server.cities) {
                        to = c.name.equals(name) ? c : to;
                    }
                }
                int code = 0;
                if (f == null) {
                    code = -9;
                } else if (f == r.fiefs.get(0)) {
                    code = -7;
                } else if (item != (how == 0 ? RANDOM_MOVE : CHOSEN_MOVE) || held(r, item) < 1) {
                    code = -2;
                } else if (how == 0) {
                    for (StandInServer.City c : server.cities) {
                        if (to == null && c.id != f.cityId && fiefsIn(server, c.id) < CITY_FIEFS) {
                            to = c;
                        }
                    }
                    code = to == null ? -4 : 0;
                } else if (to == null) {
                    code = -8;
                } else if (to.id == f.cityId) {
                    code = -5;
                } else if (fiefsIn(server, to.id) >= CITY_FIEFS) {
                    code = -3;
                }
                o.b(code);
                if (code == 0) {
                    take(r, item, 1);
                    f.cityId = to.id;
                    f.startTime = now;
                    o.l(f.id).l(f.startTime).b(0);
                    bagChange(r, o, item);
                    o.z(false);
                }
                replies.add(new StandInServer.Reply(-32238, o));
                return;
            }
            case 4627: { // abandon: long fief; the first fief stays
                StandInServer.Fief f = server.fief(r, in.readLong());
                if (f == null || f == r.fiefs.get(0)) {
                    o.b(-1);
                } else {
                    r.fiefs.remove(f);
                    server.fiefList(r, o.b(0)).b(1);
                }
                replies.add(new StandInServer.Reply(-32237, o));
                return;
            }
            case 4610:
            case 4612: { // copper / food boost: long fief, short item
                boolean copper = type == 4610;
                StandInServer.Fief f = server.fief(r, in.readLong());
                Item it = items.get(in.readShort());
                if (f == null || it == null || it.category != (copper ? COPPER_BOOST : FOOD_BOOST) || !take(r, it.id, 1)) {
                    o.b(1);
                } else {
                    // the tier the client shows for the item
                    int tier = it.id == (copper ? 105 : 103) || it.id == (copper ? 106 : 104) ? 1 : it.id == (copper ? 353 : 352) ? 2 : 0;
                    long[] ends = copper ? state(f).copperEnds : state(f).foodEnds;
                    ends[tier] = Math.max(now, ends[tier]) + it.minutes * 60000L;
                    refresh(f);
                    bagChange(r, o.b(0), it.id);
                    StandInServer.fiefDetail(f, o.l(f.id).s(copper ? f.copperBoost : f.foodBoost));
                }
                replies.add(new StandInServer.Reply(copper ? -32254 : -32252, o));
                return;
            }
            case 4614: { // build order (one more build slot while it lasts): long fief, short item
                StandInServer.Fief f = server.fief(r, in.readLong());
                Item it = items.get(in.readShort());
                if (f == null || it == null || it.category != ORDER || !take(r, it.id, 1)) {
                    o.b(1);
                } else {
                    state(f).orderEnd = Math.max(now, state(f).orderEnd) + it.minutes * 60000L;
                    refresh(f);
                    bagChange(r, o.b(0), it.id);
                    StandInServer.fiefDetail(f, o.l(f.id).b(0));
                }
                replies.add(new StandInServer.Reply(-32250, o));
                return;
            }
            case 4616:
            case 4619:
            case 4672: { // speed-up items on building work, research or recruiting: long fief, short item, long building, short count
                StandInServer.Fief f = server.fief(r, in.readLong());
                Item it = items.get(in.readShort());
                StandInServer.Building b = building(f, in.readLong());
                int count = in.readShort();
                long ms = it == null ? 0 : count * it.minutes * 60000L;
                Tech tech = null;
                if (type == 4619 && b != null) {
                    for (Tech t : techs(server, r).values()) {
                        tech = t.running && t.fiefId == f.id ? t : tech;
                    }
                }
                List<Entry> q = b == null ? null : QUEUES.get(b);
                boolean busy = b != null && (type == 4616 ? b.state == 2 || b.state == 3
                        : type == 4619 ? tech != null : q != null && !q.isEmpty());
                // the chooser's category: speed-up tokens for work and research, books (6) for recruiting
                if (!busy || it == null || it.category != (type == 4672 ? BOOK : SPEED_UP) || count < 1 || !take(r, it.id, count)) {
                    o.b(1);
                    replies.add(new StandInServer.Reply(type == 4616 ? -32248 : type == 4619 ? -32245 : -32192, o));
                    return;
                }
                if (type == 4672) { // a book has no time of its own: it trains the order at the head of the queue at once
                    ms = Math.max(0, q.get(0).nextAt - now) + (q.get(0).left - 1) * q.get(0).unitMs;
                }
                o.b(0);
                if (type == 4616) {
                    b.doneAt -= ms;
                    server.settle(r);
                    StandInServer.fiefDetail(f, o.l(f.id));
                    bagChange(r, o, it.id);
                    replies.add(new StandInServer.Reply(-32248, o));
                    replies.add(resources(server, r)); // a finished house raises the population limit at once
                } else if (type == 4619) {
                    tech.doneAt -= ms;
                    changedTechs(server, r, o);
                    bagChange(r, o.b(1), it.id);
                    replies.add(new StandInServer.Reply(-32245, o));
                } else {
                    q.get(0).nextAt -= ms;
                    for (int i = 0; i < q.size(); i++) {
                        // the time saved runs on into the entries after the first
                        Entry e = q.get(i);
                        long spare = ms - Math.max(0, e.nextAt - now) - (e.left - 1) * e.unitMs;
                        if (spare < 0 || i + 1 >= q.size()) {
                            break;
                        }
                        q.get(i + 1).nextAt = now + q.get(i + 1).unitMs - spare;
                    }
                    refresh(f);
                    o.l(f.id).l(b.id);
                    queue(b, o);
                    bagChange(r, o, it.id);
                    StandInServer.troops(f.idle, o);
                    replies.add(new StandInServer.Reply(-32192, o));
                }
                return;
            }
            case 4621: { // demolish every level of a building at once: long fief, long building; takes a demolish item
                StandInServer.Fief f = server.fief(r, in.readLong());
                StandInServer.Building b = building(f, in.readLong());
                short item = held(r, DEMOLISH_ALL) > 0 ? DEMOLISH_ALL : DEMOLISH_RETURN;
                if (b == null || b.type == StandInServer.HALL || b.state != 1 || !take(r, item, 1)) {
                    o.b(1);
                } else {
                    if (item == DEMOLISH_RETURN) {
                        // half of what its levels cost comes back
                        for (int l = 1; l <= b.level; l++) {
                            StandInServer.Level lv = server.level(b.type, l);
                            r.copper += lv == null ? 0 : lv.copper / 2;
                            r.food += lv == null ? 0 : lv.food / 2;
                        }
                    }
                    QUEUES.remove(b);
                    b.id = -1;
                    b.type = -1;
                    b.level = 0;
                    b.state = 0;
                    b.doneAt = 0;
                    StandInServer.fiefDetail(f, o.b(0).l(f.id));
                    bagChange(r, o, item);
                    replies.add(resources(server, r));
                }
                replies.add(new StandInServer.Reply(-32243, o));
                return;
            }
            case 4669: { // recruit: long fief, byte position, short soldier type, int count, byte 1 hurried
                StandInServer.Fief f = server.fief(r, in.readLong());
                byte position = in.readByte();
                Soldier s = soldiers.get((byte) in.readShort());
                int count = in.readInt();
                boolean hurried = in.readByte() == 1;
                StandInServer.Building b = f == null || position < 0 || position >= f.buildings.length ? null : f.buildings[position];
                int code = 0;
                long copper = 0, food = 0;
                if (b == null || s == null || b.type != s.building || b.level < s.level || b.state == 0 || count < 1) {
                    code = 5;
                } else {
                    copper = (long) s.copper * count * (hurried ? 2 : 1);
                    food = (long) s.food * count * (hurried ? 2 : 1);
                    StandInServer.Level[] levels = server.buildingTable.get(b.type);
                    int size = levels == null || b.level < 1 ? 0 : levels[Math.min(b.level, levels.length) - 1].queue;
                    if (queue(b).size() >= size) {
                        code = 2;
                    } else if (r.copper < copper || r.food < food) {
                        code = 1;
                    } else if (StandInServer.populationUsed(r) + queued(r) + count > server.populationLimit(r)) {
                        code = 3;
                    }
                }
                if (code == 0) {
                    r.copper -= copper;
                    r.food -= food;
                    Entry e = new Entry();
                    e.id = nextEntryId++;
                    e.type = s.id;
                    e.left = e.total = count;
                    e.unitMs = s.seconds * (hurried ? 500L : 1000L);
                    e.copper = (int) (copper / count);
                    e.food = (int) (food / count);
                    e.nextAt = now + e.unitMs;
                    queue(b).add(e);
                }
                o.b(code).l(f == null ? 0 : f.id).i(b == null ? 0 : 1);
                if (b != null) {
                    o.l(f.id).l(b.id);
                    queue(b, o);
                }
                o.l(r.copper).l(r.gold);
                replies.add(new StandInServer.Reply(-32195, o));
                if (code == 0) {
                    replies.add(resources(server, r));
                }
                return;
            }
            case 4674: { // cancel a recruit queue entry: long fief, long building, long entry
                StandInServer.Fief f = server.fief(r, in.readLong());
                long buildingId = in.readLong();
                StandInServer.Building b = building(f, buildingId);
                long id = in.readLong();
                Entry found = null;
                for (int i = 0; b != null && i < queue(b).size(); i++) {
                    found = queue(b).get(i).id == id ? queue(b).get(i) : found;
                }
                if (found == null) {
                    o.b(1);
                } else {
                    List<Entry> q = queue(b);
                    boolean first = q.get(0) == found;
                    q.remove(found);
                    if (first && !q.isEmpty()) {
                        q.get(0).nextAt = now + q.get(0).unitMs;
                    }
                    r.copper += (long) found.copper * found.left;
                    r.food += (long) found.food * found.left;
                    o.b(0).b(0).l(r.copper).l(r.gold);
                }
                o.l(f == null ? 0 : f.id).l(buildingId);
                if (b != null) {
                    queue(b, o);
                } else {
                    o.b(0);
                }
                replies.add(new StandInServer.Reply(-32190, o));
                if (found != null) {
                    replies.add(resources(server, r));
                }
                return;
            }
            case 4671: { // research: long fief, byte position, short tech, byte level, byte 0, byte 0 resources / 1 gold
                StandInServer.Fief f = server.fief(r, in.readLong());
                byte position = in.readByte();
                byte id = (byte) in.readShort();
                int level = in.readByte();
                in.readByte();
                boolean gold = in.readByte() == 1;
                StandInServer.Building b = f == null || position < 0 || position >= f.buildings.length ? null : f.buildings[position];
                Map<Byte, Tech> techs = techs(server, r);
                Tech t = techs.get(id);
                TechLevel[] levels = techTable.get(id);
                TechLevel next = t == null || levels == null || t.level >= levels.length ? null : levels[t.level];
                String text = "";
                int code = 0;
                if (b == null || b.type != StandInServer.STUDY || b.level < 1) {
                    code = 1;
                    text = "\u6ca1\u6709\u4e66\u9662"; // no study
                } else if (next == null || level != t.level + 1) {
                    code = 2;
                    text = "\u5df2\u6ee1\u7ea7"; // at the top level
                } else if (t.running || researching(techs, f.id)) {
                    code = 3;
                    text = "\u6b63\u5728\u7814\u7a76"; // a research runs
                } else if ((next.requiredType >= 0 && StandInServer.highest(f, next.requiredType) < next.requiredLevel)
                        || (next.requiredTech > 0 && techs.containsKey(next.requiredTech)
                                && techs.get(next.requiredTech).level < next.requiredTechLevel)) {
                    code = 4;
                    text = "\u6761\u4ef6\u4e0d\u8db3"; // requirements not met
                } else {
                    // the client's prices: copper, or silver when there is no copper; in gold silver/10 or copper/10000, rounded up
                    long goldCost = (next.silver + 9) / 10;
                    if (goldCost == 0) {
                        goldCost = (next.copper + 9999) / 10000;
                    }
                    if (gold && r.gold < goldCost) {
                        code = 5;
                        text = "\u9ec4\u91d1\u4e0d\u8db3";
                    } else if (!gold && next.copper > 0 && r.copper < next.copper) {
                        code = 5;
                        text = "\u94dc\u94b1\u4e0d\u8db3";
                    } else if (!gold && next.copper <= 0 && r.silver < next.silver) {
                        code = 5;
                        text = "\u767d\u94f6\u4e0d\u8db3";
                    } else {
                        t.paidGold = gold ? goldCost : 0;
                        t.paidCopper = !gold && next.copper > 0 ? next.copper : 0;
                        t.paidSilver = !gold && next.copper <= 0 ? next.silver : 0;
                        r.gold -= t.paidGold;
                        r.copper -= t.paidCopper;
                        r.silver -= t.paidSilver;
                        t.running = true;
                        t.fiefId = f.id;
                        t.doneAt = now + next.seconds * 1000L;
                    }
                }
                changedTechs(server, r, o.b(code).u(text));
                replies.add(new StandInServer.Reply(-32193, o));
                if (code == 0) {
                    replies.add(resources(server, r));
                }
                return;
            }
            case 4676: { // cancel a research: long fief, long building, short tech; what was paid comes back
                StandInServer.Fief f = server.fief(r, in.readLong());
                in.readLong();
                Tech t = techs(server, r).get((byte) in.readShort());
                if (f == null || t == null || !t.running || t.fiefId != f.id) {
                    o.b(-5);
                } else {
                    r.gold += t.paidGold;
                    r.copper += t.paidCopper;
                    r.silver += t.paidSilver;
                    t.paidGold = t.paidCopper = t.paidSilver = 0;
                    t.running = false;
                    t.fiefId = -1;
                    t.doneAt = 0;
                    changedTechs(server, r, o.b(0).b(0).l(r.copper).l(r.gold));
                }
                replies.add(new StandInServer.Reply(-32188, o));
                if (t != null && !t.running && o.bytes()[0] == 0) {
                    replies.add(resources(server, r));
                }
                return;
            }
            case 4651: { // disband idle soldiers: long fief, short type, int count
                long fiefId = in.readLong();
                StandInServer.Fief f = server.fief(r, fiefId);
                byte kind = (byte) in.readShort();
                int count = in.readInt();
                Integer idle = f == null ? null : f.idle.get(kind);
                boolean ok = idle != null && count >= 1 && count <= idle;
                if (ok) {
                    add(f.idle, kind, -count);
                }
                o.b(ok ? 0 : -1).l(fiefId);
                if (f == null) {
                    o.b(0);
                } else {
                    StandInServer.troops(f.idle, o);
                }
                replies.add(new StandInServer.Reply(-32213, o));
                if (ok) {
                    replies.add(resources(server, r));
                }
                return;
            }
            case 4657:
            case 4656: { // healing: 4657 asks the price (long fief, short type or -1 for all, int count);
                         // 4656 heals (long fief, byte kind, short type, int count, byte 0 copper / 1 gold)
                long fiefId = in.readLong();
                StandInServer.Fief f = server.fief(r, fiefId);
                if (type == 4656) {
                    in.readByte();
                }
                short kind = in.readShort();
                int count = in.readInt();
                boolean gold = type == 4656 && in.readByte() == 1;
                // what is to heal: every wounded soldier, or count of one type; half the training copper each, 1 gold a 1000 copper
                Map<Byte, Integer> heal = new TreeMap<Byte, Integer>();
                long copper = 0;
                for (Map.Entry<Byte, Integer> e : f == null ? new TreeMap<Byte, Integer>().entrySet() : f.wounded.entrySet()) {
                    if (kind < 0 || e.getKey() == kind) {
                        int n = kind < 0 ? e.getValue() : Math.min(count, e.getValue());
                        heal.put(e.getKey(), n);
                        Soldier s = soldiers.get(e.getKey());
                        copper += (long) n * (s == null ? 0 : s.copper / 2);
                    }
                }
                long goldCost = (copper + 999) / 1000;
                if (type == 4657) {
                    replies.add(new StandInServer.Reply(-32207, o.l(fiefId).s(kind).l(goldCost).l(copper)));
                    return;
                }
                int code = 0;
                if (f == null || heal.isEmpty() || (kind >= 0 && count < 1)) {
                    code = -2;
                } else if (!gold && r.copper < copper) {
                    code = -1;
                } else if (gold && r.gold < goldCost) {
                    code = -3;
                } else {
                    if (gold) {
                        r.gold -= goldCost;
                    } else {
                        r.copper -= copper;
                    }
                    for (Map.Entry<Byte, Integer> e : heal.entrySet()) {
                        add(f.wounded, e.getKey(), -e.getValue());
                        add(f.idle, e.getKey(), e.getValue());
                    }
                }
                o.b(code).l(fiefId).l(0).b(f == null ? 1 : 0);
                if (f != null) {
                    o.l(f.id);
                    StandInServer.troops(f.idle, o);
                    StandInServer.troops(f.wounded, o);
                }
                replies.add(new StandInServer.Reply(-32208, o));
                if (code == 0) {
                    replies.add(resources(server, r));
                }
                return;
            }
            case 4658: { // dismiss wounded: long fief, byte kind (1 all), short type; the fief's soldier tables follow
                StandInServer.Fief f = server.fief(r, in.readLong());
                boolean all = in.readByte() == 1;
                byte kind = (byte) in.readShort();
                boolean ok = f != null && (all ? !f.wounded.isEmpty() : f.wounded.containsKey(kind));
                if (ok && all) {
                    f.wounded.clear();
                } else if (ok) {
                    f.wounded.remove(kind);
                }
                o.b(ok ? 0 : 1);
                if (ok) {
                    o.l(f.id);
                    StandInServer.troops(f.idle, o);
                    StandInServer.troops(f.wounded, o);
                }
                replies.add(new StandInServer.Reply(-32206, o));
                return;
            }
            case 4659: { // the price to persuade a prisoner (kind 0) or rescue an own captured general (1): byte kind, long general
                boolean rescue = in.readByte() == 1;
                long id = in.readLong();
                StandInServer.General held = null;
                for (StandInServer.General g : rescue ? r.generals : r.prisoners) {
                    held = g.id == id ? g : held;
                }
                o.b(rescue ? 1 : 0).b(held == null ? 1 : 0);
                if (held != null) {
                    o.l(StandInGenerals.price(held, (byte) 0)).l(StandInGenerals.price(held, (byte) 1));
                }
                replies.add(new StandInServer.Reply(-32205, o));
                return;
            }
            case 4652: { // the fief's garrison: long fief, byte page
                long fiefId = in.readLong();
                in.readByte();
                garrison(server, r, server.fief(r, fiefId), o.l(fiefId).b(0));
                replies.add(new StandInServer.Reply(-32212, o));
                return;
            }
            default:
        }
    }

    /**
     * A fief's garrison as the client reads it: the lord's generals of the fief and the generals other
     * lords garrison there, each with face, name, level, troop type and count, his lord's id and name.
     */
    static void garrison(StandInServer server, StandInServer.Role r, StandInServer.Fief f, StandInServer.Out o) {
        List<StandInServer.General> list = new ArrayList<StandInServer.General>();
        List<StandInServer.Role> lords = new ArrayList<StandInServer.Role>();
        int soldiersThere = 0;
        for (StandInServer.General g : r.generals) {
            if (f != null && g.fiefId == f.id) {
                list.add(g);
                lords.add(r);
            }
        }
        for (StandInServer.Area area : server.areas) {
            if (!(area instanceof StandInArmy) || f == null) {
                continue;
            }
            ((StandInArmy) area).settle(server);
            for (StandInArmy.March m : ((StandInArmy) area).marches.values()) {
                StandInServer.Role lord = StandInArmy.role(server, m.roleId);
                if (lord != null && lord != r && m.action == StandInArmy.GARRISON && !m.city && m.arrive < 0 && m.target == f.id) {
                    for (Long id : m.generals) {
                        StandInServer.General g = StandInArmy.general(lord, id);
                        if (g != null) {
                            list.add(g);
                            lords.add(lord);
                        }
                    }
                }
            }
        }
        for (StandInServer.General g : list) {
            soldiersThere += g.soldiers;
        }
        int max = f == null ? 0 : StandInServer.highest(f, StandInServer.HALL);
        o.s(list.size()).s(max).s(0).s(0).i(soldiersThere).b(1).b(1).b(list.size());
        for (int i = 0; i < list.size(); i++) {
            StandInServer.General g = list.get(i);
            o.l(g.id).i(g.face).u(g.name).b(g.level).b(g.soldierType).i(g.soldiers).l(lords.get(i).id).u(lords.get(i).name).b(0)
                    .u(lords.get(i).name);
        }
    }

    /** Build work (4608 op 2): a build or upgrade under way is called off and its cost comes back; a demolition stops. */
    static int cancel(StandInServer server, StandInServer.Role r, StandInServer.Building b) {
        if (b.state == 3) {
            b.state = 1;
        } else if (b.state == 2) {
            StandInServer.Level next = server.level(b.type, b.level + 1);
            r.copper += next == null ? 0 : next.copper;
            r.food += next == null ? 0 : next.food;
            if (b.level == 0) {
                b.id = -1;
                b.type = -1;
                b.state = 0;
            } else {
                b.state = 1;
            }
        } else {
            return 4;
        }
        b.doneAt = 0;
        return 0;
    }

    // ------------------------------------------------------------------ helpers

    static StandInServer.Reply resources(StandInServer server, StandInServer.Role r) {
        return new StandInServer.Reply(-32736, new StandInServer.Out().l(r.copper).l(r.food).i(server.copperRate(r))
                .i(server.foodRate(r)).l(StandInServer.populationUsed(r)).l(server.populationLimit(r)).l(r.gold).l(r.silver));
    }

    static StandInServer.Building building(StandInServer.Fief f, long id) {
        for (int i = 0; f != null && i < f.buildings.length; i++) {
            if (f.buildings[i].id == id && id >= 0) {
                return f.buildings[i];
            }
        }
        return null;
    }

    /** Soldiers still in the role's recruit queues. */
    static long queued(StandInServer.Role r) {
        long n = 0;
        for (StandInServer.Fief f : r.fiefs) {
            for (StandInServer.Building b : f.buildings) {
                for (Entry e : QUEUES.containsKey(b) ? QUEUES.get(b) : new ArrayList<Entry>()) {
                    n += e.left;
                }
            }
        }
        return n;
    }

    static int fiefsIn(StandInServer server, long cityId) {
        int n = 0;
        for (StandInServer.Account a : server.accounts.values()) {
            for (int i = 0; a.role != null && i < a.role.fiefs.size(); i++) {
                n += a.role.fiefs.get(i).cityId == cityId ? 1 : 0;
            }
        }
        return n;
    }

    static StandInServer.Fief fiefNamed(StandInServer server, String name) {
        for (StandInServer.Account a : server.accounts.values()) {
            for (int i = 0; a.role != null && i < a.role.fiefs.size(); i++) {
                if (a.role.fiefs.get(i).name.equals(name)) {
                    return a.role.fiefs.get(i);
                }
            }
        }
        return null;
    }

    static int held(StandInServer.Role r, short item) {
        Integer n = r.bag.get(item);
        return n == null ? 0 : n;
    }

    static void give(StandInServer.Role r, short item, int n) {
        r.bag.put(item, held(r, item) + n);
    }

    static boolean take(StandInServer.Role r, short item, int n) {
        int had = held(r, item);
        if (had < n) {
            return false;
        }
        if (had == n) {
            r.bag.remove(item);
        } else {
            r.bag.put(item, had - n);
        }
        return true;
    }

    /** The bag's changed items (ExtraDataReader.read): byte n, n x (short item, int count now held). */
    static void bagChange(StandInServer.Role r, StandInServer.Out o, short... changed) {
        o.b(changed.length);
        for (short id : changed) {
            o.s(id).i(held(r, id));
        }
    }

    /** The techs changed since the client last got them: byte n, n x TECH. */
    static void changedTechs(StandInServer server, StandInServer.Role r, StandInServer.Out o) {
        Map<Byte, Tech> techs = techs(server, r);
        Map<Byte, String> told = told(r);
        List<Byte> changed = new ArrayList<Byte>();
        for (Map.Entry<Byte, Tech> e : techs.entrySet()) {
            if (!signature(e.getValue()).equals(told.get(e.getKey()))) {
                changed.add(e.getKey());
            }
        }
        o.b(changed.size());
        for (byte id : changed) {
            tech(r, id, techs.get(id), o);
        }
    }

    static boolean researching(Map<Byte, Tech> techs, long fiefId) {
        for (Tech t : techs.values()) {
            if (t.running && t.fiefId == fiefId) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ keep-alive parts

    /**
     * The fiefs whose detail changed since the client last got it (BuildingData.readFiefUpdates):
     * byte n, n x (long fief id, DETAIL); n = 0 when nothing changed. Work that fell due is finished first.
     */
    static void fiefUpdates(StandInServer server, StandInServer.Account a, StandInServer.Out o) {
        StandInServer.Role r = a == null ? null : a.role;
        if (r == null) {
            o.b(0);
            return;
        }
        synchronized (StandInCity.class) {
            server.settle(r);
            List<StandInServer.Fief> changed = new java.util.ArrayList<StandInServer.Fief>();
            for (StandInServer.Fief f : r.fiefs) {
                refresh(f);
                if (!signature(f).equals(TOLD_FIEFS.get(f))) {
                    changed.add(f);
                }
            }
            o.b(changed.size());
            for (StandInServer.Fief f : changed) {
                StandInServer.fiefDetail(f, o.l(f.id));
            }
        }
    }

    /**
     * The techs whose level or research changed since the client last got them
     * (BuildingData.parseResearchQueue): byte n, n x TECH; n = 0 when nothing changed.
     */
    static void researchQueue(StandInServer server, StandInServer.Account a, StandInServer.Out o) {
        StandInServer.Role r = a == null ? null : a.role;
        if (r == null) {
            o.b(0);
            return;
        }
        synchronized (StandInCity.class) {
            changedTechs(server, r, o);
        }
    }

    /** Records that the client is being sent this fief's detail (StandInServer.fiefDetail). */
    static synchronized void told(StandInServer.Fief f) {
        TOLD_FIEFS.put(f, signature(f));
    }

    /** The parts of a fief's detail that change only by events (not the time left). */
    static synchronized String signature(StandInServer.Fief f) {
        StringBuilder s = new StringBuilder().append(f.buildSlots).append('/').append(f.copperBoost).append('/')
                .append(f.foodBoost);
        for (StandInServer.Building b : f.buildings) {
            s.append('|').append(b.id).append(',').append(b.type).append(',').append(b.level).append(',').append(b.state)
                    .append(',').append(b.doneAt);
        }
        FiefState st = state(f);
        s.append('|').append(st.orderEnd);
        for (int t = 0; t < BOOST_PERCENT.length; t++) {
            s.append(',').append(st.copperEnds[t]).append(',').append(st.foodEnds[t]);
        }
        for (StandInServer.Building b : f.buildings) {
            for (Entry e : QUEUES.containsKey(b) ? QUEUES.get(b) : new ArrayList<Entry>()) {
                s.append('|').append(e.id).append(',').append(e.left).append(',').append(e.nextAt);
            }
        }
        return s.append('|').append(f.idle).append('|').append(f.wounded).toString();
    }

    // ------------------------------------------------------------------ techs

    /** The role's techs, every tech of the table, with the research that fell due finished. */
    static synchronized Map<Byte, Tech> techs(StandInServer server, StandInServer.Role r) {
        Map<Byte, Tech> techs = TECHS.get(r);
        if (techs == null) {
            TECHS.put(r, techs = new TreeMap<Byte, Tech>());
        }
        tables(server);
        for (byte id : techTable.keySet()) {
            if (!techs.containsKey(id)) {
                techs.put(id, new Tech());
            }
        }
        long now = System.currentTimeMillis();
        for (Tech t : techs.values()) {
            if (t.running && t.doneAt <= now) {
                t.level++;
                t.running = false;
                t.fiefId = -1;
                t.doneAt = 0;
            }
        }
        return techs;
    }

    static synchronized Map<Byte, String> told(StandInServer.Role r) {
        Map<Byte, String> told = TOLD_TECHS.get(r);
        if (told == null) {
            TOLD_TECHS.put(r, told = new TreeMap<Byte, String>());
        }
        return told;
    }

    static String signature(Tech t) {
        return t.level + "," + t.running + "," + t.fiefId + "," + t.doneAt;
    }

    /** TECH: byte id, byte level, byte state (0 researching, 1 idle), long fief, int ms left; recorded as told. */
    static synchronized void tech(StandInServer.Role r, byte id, Tech t, StandInServer.Out o) {
        long left = t.running ? Math.max(0, t.doneAt - System.currentTimeMillis()) : 0;
        o.b(id).b(t.level).b(t.running ? 0 : 1).l(t.fiefId).i((int) left);
        told(r).put(id, signature(t));
    }

    /** RESEARCH: every tech of the role (byte n, n x TECH). */
    static synchronized StandInServer.Out research(StandInServer server, StandInServer.Role r, StandInServer.Out o) {
        Map<Byte, Tech> techs = techs(server, r);
        o.b(techs.size());
        for (Map.Entry<Byte, Tech> e : techs.entrySet()) {
            tech(r, e.getKey(), e.getValue(), o);
        }
        return o;
    }
}
