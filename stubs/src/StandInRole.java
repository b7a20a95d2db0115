// Stand-in server, role and mansion pages, statuses and city fiefs, activity centre and online reward, ranking boards, growth guide (EffectReset, BattleScreen, CampScreen, GuideScreen).

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class StandInRole implements StandInServer.Area {

    /** What this area keeps of a role: its timed statuses, claimed guide goals and online reward. */
    static class RoleState {
        /** Timed status kind -> when it ends (ms). */
        final Map<Integer, Long> statusEnds = new HashMap<Integer, Long>();
        final Set<Short> claimedGoals = new HashSet<Short>();
        /** The online reward on offer (counts up from 1) and when it is due. */
        long rewardId = 1;
        long rewardDue;
    }

    final Map<Long, RoleState> states = new HashMap<Long, RoleState>();

    /** Item id -> category and effect seconds (scriptItem.sc, scriptItemEffect.sc), read once from the server's item table. */
    Map<Short, Byte> itemCategory;
    Map<Short, Integer> itemSeconds;
    Map<Short, String> itemEffect;

    /** Tab labels of the role screen: role, mansion, fiefs, statuses. */
    static final String[] ROLE_TABS = {"\u89d2\u8272", "\u5e9c\u90b8", "\u5c01\u5730", "\u72b6\u6001"};
    /** Timed statuses: kind 1..3, its name and the item category that opens it. */
    static final String[] STATUS_NAMES = {"\u94dc\u94b1\u589e\u4ea7", "\u7cae\u98df\u589e\u4ea7", "\u514d\u6218"};
    static final byte[] STATUS_CATEGORIES = {7, 8, 9};
    /** Ranking boards (request 6400 + 2i, the last 6424). */
    static final String[] BOARDS = {"\u7b49\u7ea7", "\u94dc\u94b1", "\u7cae\u98df", "\u9ec4\u91d1", "\u767d\u94f6", "\u5c01\u5730",
            "\u6b66\u5c06", "\u5b98\u5e9c", "\u94dc\u4ea7", "\u7cae\u4ea7", "\u5175\u529b", "\u56fd\u5bb6"};
    /** Rows of a ranking page; seconds between the boards' re-ranking. */
    static final int RANK_PAGE = 10;
    static final int RERANK_SECONDS = 300;
    /** Online reward: minutes between rewards, copper per reward number. */
    static final int REWARD_MINUTES = 10;
    static final int REWARD_COPPER = 500;
    /** Minutes between online rewards here (--reward-minutes, else REWARD_MINUTES). */
    int rewardMinutes = REWARD_MINUTES;

    /** Growth guide goals: stage, id, name, kind (0 hall level, 1 other buildings, 2 country, 3 generals, 4 fiefs), needed, reward kind (0 copper, 1 food, 2 silver), reward. */
    static final int[][] GOALS = {
            {1, 101, 0, 2, 0, 1000}, {1, 102, 1, 1, 1, 1000}, {1, 103, 2, 1, 2, 100},
            {2, 201, 0, 3, 0, 2000}, {2, 202, 1, 3, 1, 2000}, {2, 203, 3, 1, 2, 200},
            {3, 301, 0, 5, 0, 5000}, {3, 302, 4, 2, 1, 5000}, {3, 303, 3, 3, 2, 500}};
    static final String[] GOAL_KINDS = {"\u5b98\u5e9c\u5347\u81f3%d\u7ea7", "\u5efa\u9020%d\u5ea7\u5176\u4ed6\u5efa\u7b51",
            "\u52a0\u5165\u56fd\u5bb6", "\u62db\u52df%d\u540d\u6b66\u5c06", "\u62e5\u6709%d\u5757\u5c01\u5730"};
    static final String[] REWARD_NAMES = {"\u94dc\u94b1", "\u7cae\u98df", "\u767d\u94f6"};
    static final int STAGES = 3;

    public synchronized boolean packet(StandInServer server, StandInServer.Account a, int type, DataInputStream in,
            List<StandInServer.Reply> replies) throws IOException {
        if (type >= 6400 && type <= 6424 && type % 2 == 0 && type != 6422) {
            int board = type == 6424 ? 11 : (type - 6400) / 2;
            replies.add(new StandInServer.Reply(type + 0x7000, ranking(server, StandInServer.requireRole(a), board, in.readShort())));
            return true;
        }
        switch (type) {
            case 4416:
                replies.add(new StandInServer.Reply(-32448, page(server, a, in.readByte(), in.readByte())));
                return true;
            case 4355:
                in.readByte();
                in.readByte();
                in.readLong();
                StandInServer.requireRole(a);
                // no row of the role pages carries an action
                replies.add(new StandInServer.Reply(-32509, new StandInServer.Out().b(1).u("\u65e0\u6b64\u64cd\u4f5c")));
                return true;
            case 4424:
                replies.add(new StandInServer.Reply(-32440, statuses(server, StandInServer.requireRole(a))));
                return true;
            case 4418:
                replies.add(new StandInServer.Reply(-32446, useStatus(server, StandInServer.requireRole(a), in.readLong(), in.readInt(), in.readShort())));
                return true;
            case 4420: {
                short item = in.readShort();
                StandInServer.Role r = StandInServer.requireRole(a);
                Integer held = r.bag.get(item);
                int pack = item == 182 ? 5 : item == 202 ? 20 : 0;
                if (pack > 0 && StandInCity.take(r, item, 1)) {
                    // the strengthening's packs of 强化石 (item 120, GeneralPanel.buttonSprites): the pack goes, the stones come
                    StandInCity.give(r, (short) 120, pack);
                    replies.add(new StandInServer.Reply(-32444, new StandInServer.Out().b(0).u("\u83b7\u5f97\u5f3a\u5316\u77f3" + pack + "\u4e2a")
                            .b(2).s(item).i(StandInCity.held(r, item)).s(120).i(StandInCity.held(r, (short) 120))));
                    return true;
                }
                replies.add(new StandInServer.Reply(-32444, new StandInServer.Out().b(1)
                        .u(held == null || held <= 0 ? "\u7269\u54c1\u4e0d\u8db3" : "\u8be5\u7269\u54c1\u4e0d\u80fd\u6253\u5f00")));
                return true;
            }
            case 4448:
                replies.add(new StandInServer.Reply(-32416, fiefsOfCity(server, StandInServer.requireRole(a), in.readLong())));
                return true;
            case 4400:
                replies.add(new StandInServer.Reply(-32464, entryList(server, StandInServer.requireRole(a))));
                return true;
            case 4402:
                replies.add(new StandInServer.Reply(-32462, entryDetail(server, StandInServer.requireRole(a), in.readByte(), in.readLong())));
                return true;
            case 4404:
                replies.add(new StandInServer.Reply(-32460, rewardOffer(StandInServer.requireRole(a), in.readLong())));
                return true;
            case 4406:
                claimReward(server, StandInServer.requireRole(a), in.readLong(), replies);
                return true;
            case 4480:
                replies.add(new StandInServer.Reply(-32384, guideStage(server, StandInServer.requireRole(a), in.readByte())));
                return true;
            case 4482:
                claimGoal(server, StandInServer.requireRole(a), in.readByte(), in.readShort(), replies);
                return true;
            case 4484:
                replies.add(new StandInServer.Reply(-32380, goalDetail(in.readShort())));
                return true;
            case 4486: {
                StandInServer.Role r = StandInServer.requireRole(a);
                replies.add(new StandInServer.Reply(-32378, new StandInServer.Out().b(currentStage(server, r)).b(STAGES)));
                return true;
            }
            default:
                return false;
        }
    }

    RoleState state(StandInServer.Role r) {
        RoleState s = states.get(r.id);
        if (s == null) {
            s = new RoleState();
            // the online time counts from the role's first request here
            s.rewardDue = System.currentTimeMillis() + rewardMinutes * 60000L;
            states.put(r.id, s);
        }
        return s;
    }

    static List<StandInServer.Role> roles(StandInServer server) {
        List<StandInServer.Role> list = new ArrayList<StandInServer.Role>();
        for (StandInServer.Account other : server.accounts.values()) {
            if (other.role != null) {
                list.add(other.role);
            }
        }
        return list;
    }

    // ------------------------------------------------------------------ role screen

    /** 4416 -> 0x8140: RESULT; byte 4, 4 x UTF tab label; UTF title; byte rows, rows x (UTF label, UTF value, long action -1). */
    byte[] page(StandInServer server, StandInServer.Account a, byte tab, byte page) {
        StandInServer.Role r = StandInServer.requireRole(a);
        server.settle(r);
        StandInServer.Out o = new StandInServer.Out().b(0).u("").b(ROLE_TABS.length);
        for (String label : ROLE_TABS) {
            o.u(label);
        }
        List<String[]> rows = new ArrayList<String[]>();
        StandInServer.Country c = server.country(r.countryId);
        if (tab == 1) {
            o.u(ROLE_TABS[1]);
            rows.add(new String[]{"\u9ec4\u91d1", "" + r.gold});
            rows.add(new String[]{"\u767d\u94f6", "" + r.silver});
            rows.add(new String[]{"\u94dc\u94b1", r.copper + " (+" + server.copperRate(r) + "/\u65f6)"});
            rows.add(new String[]{"\u7cae\u98df", r.food + " (+" + server.foodRate(r) + "/\u65f6)"});
            rows.add(new String[]{"\u4eba\u53e3", StandInServer.populationUsed(r) + "/" + server.populationLimit(r)});
            int items = 0;
            for (int n : r.bag.values()) {
                items += n;
            }
            rows.add(new String[]{"\u7269\u54c1", "" + items});
        } else {
            o.u(r.name);
            rows.add(new String[]{"\u541b\u4e3b", r.name});
            rows.add(new String[]{"\u7b49\u7ea7", "" + r.level});
            rows.add(new String[]{"\u7ecf\u9a8c", "" + r.exp});
            rows.add(new String[]{"\u56fd\u5bb6", c == null ? "" : c.name});
            rows.add(new String[]{"\u8eab\u4efd", c != null && server.king(c) == r ? "\u56fd\u4e3b" : "\u56fd\u6c11"});
            rows.add(new String[]{"\u5750\u6807", r.homeX + "," + r.homeY});
            rows.add(new String[]{"\u5c01\u5730", "" + r.fiefs.size()});
            rows.add(new String[]{"\u6b66\u5c06", r.generals.size() + "/" + server.maxGenerals(r)});
        }
        o.b(rows.size());
        for (String[] row : rows) {
            o.u(row[0]).u(row[1]).l(-1);
        }
        return o.bytes();
    }

    void loadItems(StandInServer server) {
        if (itemCategory != null) {
            return;
        }
        itemCategory = new HashMap<Short, Byte>();
        itemSeconds = new HashMap<Short, Integer>();
        itemEffect = new HashMap<Short, String>();
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(server.itemTable));
            for (int n = in.readShort(), i = 0; i < n; i++) {
                short id = in.readShort();
                in.readUTF();
                in.readUTF();
                in.readShort();
                itemCategory.put(id, in.readByte());
                in.readShort();
            }
            for (int n = in.readShort(), i = 0; i < n; i++) {
                short id = in.readShort();
                itemEffect.put(id, in.readUTF());
                int hours = in.readByte();
                itemSeconds.put(id, hours * 3600 + in.readByte() * 60);
            }
        } catch (IOException e) {
            StandInServer.log("item table unreadable: " + e);
        }
    }

    /** The items that open timed status kind (1-based): items of its category that last a while. */
    List<Short> statusItems(StandInServer server, int kind) {
        loadItems(server);
        List<Short> items = new ArrayList<Short>();
        for (Map.Entry<Short, Byte> e : itemCategory.entrySet()) {
            Integer seconds = itemSeconds.get(e.getKey());
            if ((kind == 0 || e.getValue() == STATUS_CATEGORIES[kind - 1]) && seconds != null && seconds > 0
                    && indexOf(STATUS_CATEGORIES, e.getValue()) >= 0) {
                items.add(e.getKey());
            }
        }
        Collections.sort(items);
        return items;
    }

    static int indexOf(byte[] a, byte v) {
        for (int i = 0; i < a.length; i++) {
            if (a[i] == v) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 4424 -> 0x8148: RESULT; long role; fixed statuses = the fiefs' standing boosts (short index,
     * UTF fief name, UTF boosts); timed statuses (long kind, UTF name, UTF text, int seconds left);
     * the items that open one.
     */
    byte[] statuses(StandInServer server, StandInServer.Role r) {
        long now = System.currentTimeMillis();
        RoleState s = state(r);
        StandInServer.Out o = new StandInServer.Out().b(0).u("").l(r.id).b(r.fiefs.size());
        for (int i = 0; i < r.fiefs.size(); i++) {
            StandInServer.Fief f = r.fiefs.get(i);
            o.s(i).u(f.name).u("\u94dc\u94b1+" + f.copperBoost + "% \u7cae\u98df+" + f.foodBoost + "%");
        }
        o.b(STATUS_NAMES.length);
        for (int k = 1; k <= STATUS_NAMES.length; k++) {
            Long ends = s.statusEnds.get(k);
            long left = ends == null ? 0 : Math.max(0, ends - now);
            o.l(k).u(STATUS_NAMES[k - 1]).u(left > 0 ? "\u5df2\u5f00\u542f" : "\u672a\u5f00\u542f").i((int) (left / 1000));
        }
        List<Short> items = statusItems(server, 0);
        o.b(items.size());
        for (short id : items) {
            o.s(id);
        }
        return o.bytes();
    }

    /** 4418 -> 0x8142: long role, int status kind, short item: the item of the kind's category opens (or lengthens) it. RESULT; ok: BAG. */
    byte[] useStatus(StandInServer server, StandInServer.Role r, long role, int kind, short item) {
        StandInServer.Out o = new StandInServer.Out();
        Integer held = r.bag.get(item);
        if (role != r.id || kind < 1 || kind > STATUS_NAMES.length) {
            return o.b(1).u("\u72b6\u6001\u4e0d\u5b58\u5728").bytes();
        }
        if (!statusItems(server, kind).contains(item)) {
            return o.b(2).u("\u8be5\u7269\u54c1\u4e0d\u80fd\u5f00\u542f\u6b64\u72b6\u6001").bytes();
        }
        if (held == null || held <= 0) {
            return o.b(3).u("\u7269\u54c1\u4e0d\u8db3").bytes();
        }
        long now = System.currentTimeMillis();
        RoleState s = state(r);
        Long ends = s.statusEnds.get(kind);
        s.statusEnds.put(kind, Math.max(now, ends == null ? 0 : ends) + itemSeconds.get(item) * 1000L);
        if (held == 1) {
            r.bag.remove(item);
        } else {
            r.bag.put(item, held - 1);
        }
        return o.b(0).u(STATUS_NAMES[kind - 1] + "\u5df2\u5f00\u542f").b(1).s(item).i(held - 1).bytes();
    }

    /**
     * 4448 -> 0x8160: long city (-1 the role's own fiefs). RESULT; no expel items (none in the
     * item table); every role's fiefs in that city with the role holding each.
     */
    byte[] fiefsOfCity(StandInServer server, StandInServer.Role r, long cityId) {
        StandInServer.Out o = new StandInServer.Out();
        if (cityId != -1 && server.city(cityId) == null) {
            return o.b(1).u("\u57ce\u6c60\u4e0d\u5b58\u5728").bytes();
        }
        List<Object[]> rows = new ArrayList<Object[]>();
        for (StandInServer.Role other : roles(server)) {
            for (StandInServer.Fief f : other.fiefs) {
                if ((cityId == -1 ? other == r : f.cityId == cityId) && rows.size() < 127) {
                    rows.add(new Object[]{f, other});
                }
            }
        }
        o.b(0).u("").b(0).b(rows.size());
        for (Object[] row : rows) {
            StandInServer.Fief f = (StandInServer.Fief) row[0];
            StandInServer.Role holder = (StandInServer.Role) row[1];
            o.l(f.id).u(f.name).l(holder.id).u(holder.name);
        }
        return o.bytes();
    }

    // ------------------------------------------------------------------ activity centre and online reward

    /** Entries: tab 0 the activities (1 daily activity, 2 online reward), tab 1 the service (1 server, 2 own role). */
    static final String[][] ENTRIES = {{"\u6bcf\u65e5\u6d3b\u8dc3\u4e0e\u7b7e\u5230", "\u5728\u7ebf\u5956\u52b1"},
            {"\u670d\u52a1\u5668\u4fe1\u606f", "\u6211\u7684\u89d2\u8272"}};
    static final String[] ENTRY_TABS = {"\u6d3b\u52a8", "\u670d\u52a1"};

    /** 4400 -> 0x8130: RESULT; 2 x (UTF tab label, short n, n x (long id, UTF name)). */
    byte[] entryList(StandInServer server, StandInServer.Role r) {
        StandInServer.Out o = new StandInServer.Out().b(0).u("");
        for (int t = 0; t < 2; t++) {
            o.u(ENTRY_TABS[t]).s(ENTRIES[t].length);
            for (int i = 0; i < ENTRIES[t].length; i++) {
                o.l(entryId(t, i)).u(ENTRIES[t][i]);
            }
        }
        return o.bytes();
    }

    /** 4402 -> 0x8132: byte tab, long id. RESULT; byte tab, long id, UTF detail, byte action (1: the daily activity menu). */
    byte[] entryDetail(StandInServer server, StandInServer.Role r, byte tab, long key) {
        StandInServer.Out o = new StandInServer.Out();
        long id = key - entryId(tab, 0) + 1;
        if (tab < 0 || tab > 1 || id < 1 || id > ENTRIES[tab].length) {
            return o.b(1).u("\u6d3b\u52a8\u4e0d\u5b58\u5728").bytes();
        }
        String text;
        byte action = 0;
        if (tab == 0 && id == 1) {
            text = "\u6bcf\u65e5\u5b8c\u6210\u4efb\u52a1\u79ef\u7d2f\u6d3b\u8dc3\u5ea6\uff0c\u7b7e\u5230\u9886\u53d6\u5956\u52b1\u3002";
            action = 1;
        } else if (tab == 0) {
            RoleState s = state(r);
            long left = Math.max(0, (s.rewardDue - System.currentTimeMillis()) / 1000);
            text = "\u7b2c" + s.rewardId + "\u6b21\u5728\u7ebf\u5956\u52b1\uff1a\u94dc\u94b1" + s.rewardId * REWARD_COPPER
                    + "\uff0c" + (left > 0 ? left / 60 + "\u5206" + left % 60 + "\u79d2\u540e\u53ef\u9886" : "\u73b0\u5728\u53ef\u9886");
        } else if (id == 1) {
            int countries = server.countries.size();
            text = server.serverName + "\uff1a" + roles(server).size() + "\u540d\u541b\u4e3b\uff0c" + countries + "\u4e2a\u56fd\u5bb6\uff0c"
                    + server.cities.size() + "\u5ea7\u57ce\u6c60\u3002";
        } else {
            long days = (System.currentTimeMillis() - r.createdAt) / 86400000L + 1;
            text = r.name + "\uff1a\u7b2c" + days + "\u5929\uff0c" + r.level + "\u7ea7\uff0c" + r.fiefs.size() + "\u5757\u5c01\u5730\uff0c"
                    + r.generals.size() + "\u540d\u6b66\u5c06\u3002";
        }
        return o.b(0).u("").b(tab).l(key).u(text).b(action).bytes();
    }

    /** An entry's id, one over both tabs (the companion guide looks an id up in either tab). */
    static long entryId(int tab, int i) {
        return tab * 100 + i + 1;
    }

    /**
     * The keep-alive's online reward block (BattleScreen.readOnlineReward): long reward id, int
     * seconds until it is due. For the keep-alive's owner to call.
     */
    void onlineReward(StandInServer.Role r, StandInServer.Out o) {
        RoleState s = state(r);
        o.l(s.rewardId).i((int) Math.max(0, (s.rewardDue - System.currentTimeMillis()) / 1000));
    }

    /** 4404 -> 0x8134: long reward. RESULT; long reward, UTF what it gives (once it is due). */
    byte[] rewardOffer(StandInServer.Role r, long id) {
        RoleState s = state(r);
        StandInServer.Out o = new StandInServer.Out();
        if (id != s.rewardId || System.currentTimeMillis() < s.rewardDue) {
            return o.b(1).u("\u5956\u52b1\u5c1a\u672a\u5230\u65f6").bytes();
        }
        return o.b(0).u("").l(s.rewardId).u("\u5728\u7ebf\u5956\u52b1\uff1a\u94dc\u94b1" + s.rewardId * REWARD_COPPER).bytes();
    }

    /** 4406 -> 0x8136: long reward. byte result, UTF text; ok: BAG (none), long next reward, int seconds; then the resources. */
    void claimReward(StandInServer server, StandInServer.Role r, long id, List<StandInServer.Reply> replies) {
        RoleState s = state(r);
        long now = System.currentTimeMillis();
        StandInServer.Out o = new StandInServer.Out();
        if (id != s.rewardId || now < s.rewardDue) {
            replies.add(new StandInServer.Reply(-32458, o.b(1).u("\u5956\u52b1\u5c1a\u672a\u5230\u65f6")));
            return;
        }
        server.settle(r);
        long copper = s.rewardId * REWARD_COPPER;
        r.copper += copper;
        s.rewardId++;
        s.rewardDue = now + rewardMinutes * 60000L;
        replies.add(new StandInServer.Reply(-32458, o.b(0).u("\u83b7\u5f97\u94dc\u94b1" + copper).b(0).l(s.rewardId).i(rewardMinutes * 60)));
        replies.add(resources(server, r));
    }

    /** GameState.readResources (-32736): the role's resources after a change. */
    static StandInServer.Reply resources(StandInServer server, StandInServer.Role r) {
        return new StandInServer.Reply(-32736, new StandInServer.Out().l(r.copper).l(r.food).i(server.copperRate(r)).i(server.foodRate(r))
                .l(StandInServer.populationUsed(r)).l(server.populationLimit(r)).l(r.gold).l(r.silver));
    }

    // ------------------------------------------------------------------ ranking

    /** A board's value of a role, what it shows, and the country board's rows. */
    static long value(StandInServer server, StandInServer.Role r, int board) {
        switch (board) {
            case 0: return r.level * 1000000000L + r.exp;
            case 1: return r.copper;
            case 2: return r.food;
            case 3: return r.gold;
            case 4: return r.silver;
            case 5: return r.fiefs.size();
            case 6: return r.generals.size();
            case 7: {
                int hall = 0;
                for (StandInServer.Fief f : r.fiefs) {
                    hall = Math.max(hall, StandInServer.highest(f, StandInServer.HALL));
                }
                return hall;
            }
            case 8: return server.copperRate(r);
            case 9: return server.foodRate(r);
            default: return StandInServer.populationUsed(r);
        }
    }

    static String shown(StandInServer.Role r, int board, long v) {
        return board == 0 ? r.level + "\u7ea7" : "" + v;
    }

    /**
     * 6400 + 2i (6424 the last) -> + 0x7000: short page. RESULT; byte 12, board names; short page,
     * short pages; int own rank, UTF own value; int seconds until the boards are re-ranked; rows
     * (int rank, long role id, UTF name, UTF value). Roles rank by the board's value, then the
     * earlier role; the country board ranks the countries by members (row id: the ruler).
     */
    byte[] ranking(StandInServer server, StandInServer.Role me, int board, int page) {
        for (StandInServer.Role r : roles(server)) {
            server.settle(r);
        }
        final List<long[]> ranked = new ArrayList<long[]>(); // value, tie order, id
        final List<String[]> labels = new ArrayList<String[]>();
        long mine = -1;
        if (board == 11) {
            for (StandInServer.Country c : server.countries) {
                StandInServer.Role king = server.king(c);
                ranked.add(new long[]{server.members(c), c.id, king == null ? -1 : king.id, c.id});
            }
            mine = me.countryId;
        } else {
            for (StandInServer.Role r : roles(server)) {
                ranked.add(new long[]{value(server, r, board), r.id, r.id, r.id});
            }
            mine = me.id;
        }
        Collections.sort(ranked, new Comparator<long[]>() {
            public int compare(long[] x, long[] y) {
                return x[0] != y[0] ? (x[0] > y[0] ? -1 : 1) : Long.compare(x[1], y[1]);
            }
        });
        int pages = Math.max(1, (ranked.size() + RANK_PAGE - 1) / RANK_PAGE);
        page = Math.max(0, Math.min(page, pages - 1));
        int myRank = -1;
        String myValue = "";
        for (int i = 0; i < ranked.size(); i++) {
            if (ranked.get(i)[3] == mine) {
                myRank = i + 1;
                myValue = label(server, board, ranked.get(i))[1];
            }
        }
        long now = System.currentTimeMillis() / 1000;
        StandInServer.Out o = new StandInServer.Out().b(0).u("").b(BOARDS.length);
        for (String name : BOARDS) {
            o.u(name);
        }
        o.s(page).s(pages).i(myRank).u(myValue).i((int) (RERANK_SECONDS - now % RERANK_SECONDS));
        int from = page * RANK_PAGE;
        int to = Math.min(ranked.size(), from + RANK_PAGE);
        o.b(Math.max(0, to - from));
        for (int i = from; i < to; i++) {
            String[] l = label(server, board, ranked.get(i));
            o.i(i + 1).l(ranked.get(i)[2]).u(l[0]).u(l[1]);
        }
        return o.bytes();
    }

    /** Name and value of a ranked row. */
    static String[] label(StandInServer server, int board, long[] row) {
        if (board == 11) {
            StandInServer.Country c = server.country(row[3]);
            return new String[]{c.name, row[0] + "\u4eba"};
        }
        for (StandInServer.Role r : roles(server)) {
            if (r.id == row[3]) {
                return new String[]{r.name, shown(r, board, row[0])};
            }
        }
        return new String[]{"", ""};
    }

    // ------------------------------------------------------------------ growth guide

    static int[] goal(short id) {
        for (int[] g : GOALS) {
            if (g[1] == id) {
                return g;
            }
        }
        return null;
    }

    static String goalName(int[] g) {
        return GOAL_KINDS[g[2]].replace("%d", "" + g[3]);
    }

    /** How far the role has come on a goal's kind. */
    static int progress(StandInServer server, StandInServer.Role r, int kind) {
        int n = 0;
        switch (kind) {
            case 0:
                return (int) value(server, r, 7);
            case 1:
                for (StandInServer.Fief f : r.fiefs) {
                    for (StandInServer.Building b : f.buildings) {
                        n += b.type >= 0 && b.type != StandInServer.HALL && b.level > 0 ? 1 : 0;
                    }
                }
                return n;
            case 2:
                return r.countryId != 0 ? 1 : 0;
            case 3:
                return r.generals.size();
            default:
                return r.fiefs.size();
        }
    }

    /** 0 under way, 1 reached, 2 claimed. */
    byte goalState(StandInServer server, StandInServer.Role r, int[] g) {
        if (state(r).claimedGoals.contains((short) g[1])) {
            return 2;
        }
        return (byte) (progress(server, r, g[2]) >= g[3] ? 1 : 0);
    }

    /** The first stage with a goal not yet claimed (the last when all are). */
    int currentStage(StandInServer server, StandInServer.Role r) {
        server.settle(r);
        for (int[] g : GOALS) {
            if (goalState(server, r, g) != 2) {
                return g[0];
            }
        }
        return STAGES;
    }

    /** 4480 -> 0x8180: byte stage. byte stage, byte n, n x (short id, UTF name, byte state). */
    byte[] guideStage(StandInServer server, StandInServer.Role r, int stage) {
        server.settle(r);
        List<int[]> goals = new ArrayList<int[]>();
        for (int[] g : GOALS) {
            if (g[0] == stage) {
                goals.add(g);
            }
        }
        StandInServer.Out o = new StandInServer.Out().b(stage).b(goals.size());
        for (int[] g : goals) {
            o.s(g[1]).u(goalName(g)).b(goalState(server, r, g));
        }
        return o.bytes();
    }

    /** 4482 -> 0x8182: byte stage, short goal. byte result, UTF message, short goal; a claim pays the reward (then the resources). */
    void claimGoal(StandInServer server, StandInServer.Role r, int stage, short id, List<StandInServer.Reply> replies) {
        server.settle(r);
        int[] g = goal(id);
        StandInServer.Out o = new StandInServer.Out();
        byte state = g == null || g[0] != stage ? -1 : goalState(server, r, g);
        if (state != 1) {
            String text = state == 2 ? "\u5956\u52b1\u5df2\u9886\u53d6" : state == 0 ? "\u76ee\u6807\u5c1a\u672a\u5b8c\u6210" : "\u76ee\u6807\u4e0d\u5b58\u5728";
            replies.add(new StandInServer.Reply(-32382, o.b(state == 2 ? 2 : 1).u(text).s(id)));
            return;
        }
        state(r).claimedGoals.add(id);
        if (g[4] == 0) {
            r.copper += g[5];
        } else if (g[4] == 1) {
            r.food += g[5];
        } else {
            r.silver += g[5];
        }
        replies.add(new StandInServer.Reply(-32382, o.b(0).u("\u9886\u53d6\u6210\u529f\uff1a" + REWARD_NAMES[g[4]] + g[5]).s(id)));
        replies.add(resources(server, r));
    }

    /** 4484 -> 0x8184: short goal. short goal, UTF text. */
    static byte[] goalDetail(short id) {
        int[] g = goal(id);
        String text = g == null ? "" : "\u76ee\u6807\uff1a" + goalName(g) + "\n\u5956\u52b1\uff1a" + REWARD_NAMES[g[4]] + g[5];
        return new StandInServer.Out().s(id).u(text).bytes();
    }
}
