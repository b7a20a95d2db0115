// Stand-in server, troops, marches, army situation and battles (BattleReset, WarScreen, BattleManager, Battle).
//
// A march is the generals one dispatch (5376) sends from an own fief: it travels to its target (a
// time that grows with the distance), fights there (an attack on another player's fief: the fight
// engine (StandInFight) fights it in rounds against the generals in that fief while the battle view
// (5890) shows it, and orders (5892 aims, 5392 tactics, 5378 recalls) act on it), stays (a garrison
// of an own fief or of a city, or generals sent to meet an attack) or moves the generals to another
// own fief; it comes home on its own after a fight or when recalled (5378). A battle's end leaves
// wounded soldiers in both sides' fiefs (Fief.wounded), takes the loser's fallen generals captive
// (the winner's Role.prisoners), and files a battle report to both lords (the mail group's records,
// kind 16; REPORTS keeps each report's fight). Marches are settled whenever a request comes in; the
// keep-alive tells a role of changes (worldBlock). The target search (4864/4880 mode 1) lists
// fiefs of a city or of relations.

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class StandInArmy implements StandInServer.Area {

    /** General statuses (the general list's status byte). */
    static final byte IDLE = 0, MARCHING = 1, DEFENDING = 2, CAPTIVE = 3, FIGHTING = 6, RETURNING = 8;
    /** March actions (WorldState's action labels): 0 dispatch (a move), 1 plunder, 2 garrison, 3 intercept, 6 return. */
    static final int MOVE = 0, PLUNDER = 1, GARRISON = 2, INTERCEPT = 3, RETURN = 6;
    /**
     * Dispatch types of 5376 the stand-in takes: 4 meet an attack on an own fief (the target is the
     * attack's march: the generals go to the attacked fief, or stand ready in it, and stand there
     * like a garrison), 5 attack a fief found in a city (or garrison a city: the target is the city,
     * from its page), 6 garrison an own fief or one of a lord of the same country (the fief's lord
     * may expel him, 4655), 8 move generals (idle, or defending in a garrison) to
     * another own fief for good.
     */
    static final int TYPE_INTERCEPT = 4, TYPE_CITY = 5, TYPE_GARRISON = 6, TYPE_MOVE = 8;
    /** March time: a base plus so much a tile between the two cities (a march within a city goes one tile). */
    static final long BASE_MS = 10000L, TILE_MS = 5000L;
    /** How long a battle can still be watched to its end after it is over. */
    static final long KEEP_MS = 120000L;
    /** Generals a march can take at most. */
    static final int MAX_GENERALS = 5;

    static class March {
        long id;
        long roleId;
        long fromFief;
        long target;
        String targetName;
        short x, y;
        int action;
        final List<Long> generals = new ArrayList<Long>();
        final Map<Long, Byte> tactics = new HashMap<Long, Byte>();
        long start;
        /** Arrival (or home-coming) time; -1 for a garrison that has arrived. */
        long arrive;
        /** How long the way out takes. */
        long way;
        /** Copper the march carries home. */
        long loot;
        /** The fight of an arrived attack, null before it arrives and after it is over. */
        StandInFight fight;
        /** A garrison of a city (the target is the city), not of a fief. */
        boolean city;
        /** When a garrison arrived. */
        long since;
    }

    /** A battle report filed to a lord: the fight and the lord's side in it. */
    static class Report {
        final StandInFight fight;
        final int side;
        final String attacker, defender, place;
        long loot;
        final List<String> captives = new ArrayList<String>();

        Report(StandInFight fight, int side, String attacker, String defender, String place) {
            this.fight = fight;
            this.side = side;
            this.attacker = attacker;
            this.defender = defender;
            this.place = place;
        }
    }

    /** Marches by id, of every role. */
    final Map<Long, March> marches = new LinkedHashMap<Long, March>();
    long nextMarchId = 700001;
    /** Fights by id (an attack's march id, an arena record id), kept KEEP_MS past their end. */
    final Map<Long, StandInFight> fights = new LinkedHashMap<Long, StandInFight>();
    /** Battle reports by the mail record id they were filed under (the message centre's kind 16 rows). */
    static final Map<Long, Report> REPORTS = Collections.synchronizedMap(new HashMap<Long, Report>());

    public boolean packet(StandInServer server, StandInServer.Account a, int type, DataInputStream in,
            List<StandInServer.Reply> replies) throws IOException {
        switch (type) {
            case 4864: {
                // mode 1 only: the target search; mode 0 (a city's fief list) is another screen's
                in.mark(64);
                if (in.readByte() != 1) {
                    in.reset();
                    return false;
                }
                targetPage(server, a, in.readLong(), in.readByte(), in.readByte(), in.readShort(), replies);
                return true;
            }
            case 4880: {
                // mode 1 only: relations as targets; mode 0 (the relation list) is another screen's
                in.mark(64);
                if (in.readByte() != 1) {
                    in.reset();
                    return false;
                }
                relationTargets(server, a, in.readByte(), replies);
                return true;
            }
            case 5376:
                dispatch(server, a, in, replies);
                return true;
            case 5378:
                recall(server, a, in, replies);
                return true;
            case 5392: {
                StandInServer.Role r = StandInServer.requireRole(a);
                byte kind = in.readByte();
                long id = in.readLong();
                byte mode = in.readByte();
                settle(server);
                boolean ok = false;
                // the lord's generals in a fight (defenders at home too): the general, or all of his of that fight
                for (StandInFight f : fights.values()) {
                    for (StandInFight.Unit u : f.units) {
                        if (!f.over && f.orders && u.roleId == r.id && mode >= 0 && mode <= 3
                                && (kind == 1 ? f.id == id || u.march == id : u.id == id)) {
                            u.tactic = mode;
                            ok = true;
                        }
                    }
                }
                for (March m : marches.values()) {
                    if (m.roleId == r.id && mode >= 0 && mode <= 3 && (kind == 1 ? m.id == id : m.generals.contains(id))) {
                        for (Long g : m.generals) {
                            if (kind == 1 || g == id) {
                                m.tactics.put(g, mode);
                            }
                        }
                        ok = true;
                    }
                }
                replies.add(new StandInServer.Reply(-31472, new StandInServer.Out().b(ok ? 0 : 1)
                        .u(ok ? "" : "\u8be5\u519b\u961f\u4e0d\u5728\u884c\u519b\u4e2d")));
                return true;
            }
            case 5412:
                speedUp(server, a, in.readLong(), in.readShort(), replies);
                return true;
            case 4655: {
                // another lord's general is expelled from the garrison of the own fief: long fief, long general;
                // he turns home as his lord's recall would send him. Reply as 4652's after the code, the
                // fief and the generals' statuses.
                StandInServer.Role r = StandInServer.requireRole(a);
                StandInServer.Fief f = server.fief(r, in.readLong());
                long id = in.readLong();
                settle(server);
                boolean ok = false;
                for (March m : new ArrayList<March>(marches.values())) {
                    for (StandInServer.Account other : server.accounts.values()) {
                        if (f != null && other.role != null && other.role != r && m.roleId == other.role.id && m.action == GARRISON
                                && !m.city && m.arrive < 0 && m.target == f.id && m.generals.contains(id)) {
                            byte[] order = new StandInServer.Out().b(0).b(0).b(1).l(id).bytes();
                            recall(server, other, new DataInputStream(new java.io.ByteArrayInputStream(order)),
                                    new ArrayList<StandInServer.Reply>());
                            ok = true;
                        }
                    }
                }
                StandInServer.Out o = new StandInServer.Out().b(ok ? 0 : 1).l(f == null ? -1 : f.id).b(0).b(ok ? 1 : 0);
                if (ok) {
                    o.l(id).b(RETURNING);
                }
                StandInCity.garrison(server, r, f, o);
                replies.add(new StandInServer.Reply(-32209, o));
                return true;
            }
            case 5632: {
                in.readByte();
                in.readLong();
                in.readShort();
                in.readShort();
                StandInServer.Role r = StandInServer.requireRole(a);
                settle(server);
                StandInServer.Out o = new StandInServer.Out();
                situation(server, r, o);
                replies.add(new StandInServer.Reply(-31232, o));
                return true;
            }
            case 5890: {
                byte kind = in.readByte();
                long id = in.readLong();
                StandInServer.Role r = StandInServer.requireRole(a);
                settle(server);
                replies.add(new StandInServer.Reply(-30974, fightInfo(server, r, kind, id)));
                return true;
            }
            case 5894: {
                // watching a fight (BattleFlow's target detail, by the report's record id): a report is
                // filed once its fight is over, and the stand-in lets no other fight be watched, so the
                // answer (BattleManager.onSpectateInfo) is status 4, the fight is not on (提示战斗不在)
                in.readByte();
                in.readLong();
                replies.add(new StandInServer.Reply(-30970, new StandInServer.Out().b(4)));
                return true;
            }
            case 5892: {
                // an aim (attacker, target or -1 for auto attack): taken for the lord's general in a running fight
                long attacker = in.readLong();
                long target = in.readLong();
                StandInServer.Role r = StandInServer.requireRole(a);
                settle(server);
                boolean ok = false;
                for (StandInFight f : fights.values()) {
                    StandInFight.Unit u = f.unit(attacker);
                    StandInFight.Unit t = f.unit(target);
                    if (!f.over && f.orders && u != null && u.roleId == r.id && u.goneAt < 0
                            && (target == -1 || t != null && t.side != u.side)) {
                        u.aim = target;
                        ok = true;
                    }
                }
                replies.add(new StandInServer.Reply(-30972, new StandInServer.Out().b(ok ? 0 : 1)));
                return true;
            }
            default:
                return false;
        }
    }

    // ------------------------------------------------------------------ the target search

    /**
     * -32000 mode 1: long city id, short page, short pages, byte n; n x (long fief id, short face,
     * UTF title (the fief), UTF lord, short level (the hall's), byte state 0).
     */
    void targetPage(StandInServer server, StandInServer.Account a, long cityId, byte scope, byte kind, short page,
            List<StandInServer.Reply> replies) {
        StandInServer.requireRole(a);
        List<Object[]> rows = new ArrayList<Object[]>();
        for (StandInServer.Account other : server.accounts.values()) {
            if (other.role == null) {
                continue;
            }
            for (StandInServer.Fief f : other.role.fiefs) {
                if (f.cityId == cityId) {
                    rows.add(new Object[] {f, other.role});
                }
            }
        }
        int pages = Math.max(1, (rows.size() + StandInServer.PAGE - 1) / StandInServer.PAGE);
        int p = Math.max(1, Math.min(page, pages));
        List<Object[]> shown = rows.subList(Math.min(rows.size(), (p - 1) * StandInServer.PAGE),
                Math.min(rows.size(), p * StandInServer.PAGE));
        StandInServer.Out o = new StandInServer.Out().b(1).l(cityId).s(p).s(pages).b(shown.size());
        for (Object[] row : shown) {
            StandInServer.Fief f = (StandInServer.Fief) row[0];
            StandInServer.Role owner = (StandInServer.Role) row[1];
            o.l(f.id).s(owner.portrait).u(f.name).u(owner.name).s(StandInServer.highest(f, StandInServer.HALL)).b(0);
        }
        replies.add(new StandInServer.Reply(-32000, o));
    }

    /**
     * -31984 mode 1: long -1, short 1, short 1, byte n; n x the target row of each fief of the
     * player's relations of the kind (friends, master, sworn brothers: the social group keeps them).
     */
    void relationTargets(StandInServer server, StandInServer.Account a, byte kind, List<StandInServer.Reply> replies) {
        StandInServer.Role me = StandInServer.requireRole(a);
        List<Object[]> rows = new ArrayList<Object[]>();
        for (StandInServer.Area area : server.areas) {
            if (area instanceof StandInSocial) {
                for (Long id : ((StandInSocial) area).related(me.id, kind)) {
                    StandInServer.Role r = role(server, id);
                    for (int i = 0; r != null && i < r.fiefs.size() && rows.size() < 127; i++) {
                        rows.add(new Object[] {r.fiefs.get(i), r});
                    }
                }
            }
        }
        StandInServer.Out o = new StandInServer.Out().b(1).l(-1).s(1).s(1).b(rows.size());
        for (Object[] row : rows) {
            StandInServer.Fief f = (StandInServer.Fief) row[0];
            StandInServer.Role owner = (StandInServer.Role) row[1];
            o.l(f.id).s(owner.portrait).u(f.name).u(owner.name).s(StandInServer.highest(f, StandInServer.HALL)).b(0);
        }
        replies.add(new StandInServer.Reply(-31984, o));
    }

    // ------------------------------------------------------------------ orders

    /**
     * 5376: byte type, byte n, n x long general, long target, byte tactic, byte mode, byte order,
     * long link, short k, k bytes. Reply -31488: byte code, UTF message; code 0: byte n, n x (long
     * general, byte status).
     */
    void dispatch(StandInServer server, StandInServer.Account a, DataInputStream in, List<StandInServer.Reply> replies)
            throws IOException {
        StandInServer.Role r = StandInServer.requireRole(a);
        int type = in.readByte();
        long[] ids = new long[Math.max(0, (int) in.readByte())];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = in.readLong();
        }
        long target = in.readLong();
        byte tactic = in.readByte();
        settle(server);
        String error = null;
        StandInServer.Fief from = null;
        long at = -1;
        List<StandInServer.General> going = new ArrayList<StandInServer.General>();
        for (long id : ids) {
            StandInServer.General g = general(r, id);
            if (g == null) {
                error = "\u6ca1\u6709\u8fd9\u4f4d\u5c06\u9886";
            } else if (g.status != IDLE && !(type == TYPE_MOVE && g.status == DEFENDING)) {
                error = g.name + "\u4e0d\u5728\u7a7a\u95f2\u4e2d";
            } else if (g.soldierType < 0 || g.soldiers <= 0) {
                error = g.name + "\u672a\u914d\u5175";
            } else if (from != null && place(g) != at) {
                error = "\u5c06\u9886\u4e0d\u5728\u540c\u4e00\u5c01\u5730";
            } else {
                from = server.fief(r, g.fiefId);
                at = place(g);
                going.add(g);
            }
        }
        StandInServer.Fief to = null;
        StandInServer.Role owner = null;
        March attack = type == TYPE_INTERCEPT ? marches.get(target) : null;
        long spot = attack != null && attack.action == PLUNDER && attack.fight == null ? attack.target : target;
        for (StandInServer.Account other : server.accounts.values()) {
            if (other.role != null && server.fief(other.role, spot) != null) {
                owner = other.role;
                to = server.fief(owner, spot);
            }
        }
        StandInServer.City city = type == TYPE_CITY && to == null ? server.city(target) : null;
        if (error == null) {
            if (ids.length == 0 || ids.length > MAX_GENERALS) {
                error = "\u6bcf\u6b21\u6700\u591a\u6d3e\u90635\u4f4d\u5c06\u9886";
            } else if (from == null) {
                error = "\u5c06\u9886\u4e0d\u5728\u5c01\u5730\u4e2d";
            } else if (type != TYPE_CITY && type != TYPE_GARRISON && type != TYPE_MOVE && type != TYPE_INTERCEPT) {
                error = "\u6b64\u7c7b\u884c\u519b\u6682\u672a\u5f00\u653e";
            } else if (type == TYPE_INTERCEPT && spot == target) {
                error = "\u8be5\u519b\u961f\u5df2\u4e0d\u5728\u884c\u519b\u4e2d";
            } else if (to == null && city == null) {
                error = "\u76ee\u6807\u4e0d\u5b58\u5728";
            } else if (type == TYPE_CITY && owner == r) {
                error = "\u4e0d\u80fd\u653b\u6253\u81ea\u5df1\u7684\u5c01\u5730";
            } else if (type != TYPE_CITY && owner != r && (type != TYPE_GARRISON || owner.countryId != r.countryId)) {
                error = "\u53ea\u80fd\u9a7b\u5b88\u81ea\u5df1\u7684\u5c01\u5730";
            } else if ((city == null ? to.id : city.id) == at && type != TYPE_INTERCEPT) {
                error = "\u5c06\u9886\u5df2\u5728\u8be5\u5c01\u5730";
            }
        }
        StandInServer.Out o = new StandInServer.Out();
        if (error != null) {
            replies.add(new StandInServer.Reply(-31488, o.b(1).u(error)));
            return;
        }
        long now = System.currentTimeMillis();
        March m = new March();
        m.id = nextMarchId++;
        m.roleId = r.id;
        m.fromFief = from.id;
        m.city = city != null;
        m.target = city != null ? city.id : to.id;
        m.targetName = city != null ? city.name : to.name;
        StandInServer.City there = city != null ? city : server.city(to.cityId);
        m.x = there == null ? 0 : there.x;
        m.y = there == null ? 0 : there.y;
        m.action = type == TYPE_CITY && city == null ? PLUNDER : type == TYPE_CITY || type == TYPE_GARRISON ? GARRISON
                : type == TYPE_INTERCEPT ? INTERCEPT : MOVE;
        m.start = now;
        // generals who meet an attack on the fief they stand in wait there for it
        m.way = type == TYPE_INTERCEPT && to.id == at ? Math.max(0, attack.arrive - now) : travel(server, at, there);
        m.arrive = now + m.way;
        for (StandInServer.General g : going) {
            leaveGarrison(server, g.id);
            m.generals.add(g.id);
            m.tactics.put(g.id, tactic < 0 || tactic > 3 ? 0 : tactic);
            g.status = MARCHING;
        }
        marches.put(m.id, m);
        o.b(0).u("").b(going.size());
        for (StandInServer.General g : going) {
            o.l(g.id).b(g.status);
        }
        replies.add(new StandInServer.Reply(-31488, o));
    }

    /** Where a general stands: the fief or city his garrison holds, else his fief. */
    long place(StandInServer.General g) {
        for (March m : marches.values()) {
            if (g.status == DEFENDING && m.arrive < 0 && m.generals.contains(g.id)) {
                return m.target;
            }
        }
        return g.fiefId;
    }

    /** From a fief or city (its id) to a city: BASE_MS and TILE_MS a tile, one tile within a city. */
    long travel(StandInServer server, long from, StandInServer.City b) {
        StandInServer.City a = server.city(from);
        for (StandInServer.Account other : server.accounts.values()) {
            StandInServer.Fief f = other.role == null ? null : server.fief(other.role, from);
            if (f != null) {
                a = server.city(f.cityId);
            }
        }
        int tiles = a == null || b == null ? 0 : Math.abs(a.x - b.x) + Math.abs(a.y - b.y);
        return BASE_MS + TILE_MS * Math.max(1, tiles);
    }

    /**
     * 5378: byte kind (0 generals, 1 marches), byte why, byte n, n x long. A general or march on
     * its way, or a garrison, turns home: the way back takes as long as the way out so far.
     * Reply -31486: byte code, UTF message; code 0: the generals' statuses as 5376's.
     */
    void recall(StandInServer server, StandInServer.Account a, DataInputStream in, List<StandInServer.Reply> replies)
            throws IOException {
        StandInServer.Role r = StandInServer.requireRole(a);
        byte kind = in.readByte();
        in.readByte();
        long[] ids = new long[Math.max(0, (int) in.readByte())];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = in.readLong();
        }
        settle(server);
        long now = System.currentTimeMillis();
        List<Long> turned = new ArrayList<Long>();
        for (long id : ids) {
            for (March m : new ArrayList<March>(marches.values())) {
                if (m.roleId != r.id || m.action == RETURN || (kind == 1 ? m.id != id : !m.generals.contains(id))) {
                    continue;
                }
                March back = m;
                if (kind == 0 && m.generals.size() > 1) {
                    // the general leaves the march alone; the others go on
                    m.generals.remove(id);
                    back = new March();
                    back.id = nextMarchId++;
                    back.roleId = r.id;
                    back.fromFief = m.fromFief;
                    back.target = m.target;
                    back.targetName = m.targetName;
                    back.x = m.x;
                    back.y = m.y;
                    back.start = m.start;
                    back.arrive = m.arrive;
                    back.way = m.way;
                    back.generals.add(id);
                    back.tactics.put(id, m.tactics.remove(id));
                    marches.put(back.id, back);
                }
                long out = back.arrive < 0 ? back.way : Math.min(now, back.arrive) - back.start;
                if (back.city && back.arrive < 0) {
                    List<StandInServer.General> held = StandInWorld.garrisons.get(back.target);
                    for (int i = 0; held != null && i < held.size(); i++) {
                        if (back.generals.contains(held.get(i).id)) {
                            held.remove(i--);
                        }
                    }
                }
                for (StandInFight f : fights.values()) {
                    for (Long g : back.generals) {
                        StandInFight.Unit u = f.unit(g);
                        if (u != null && u.roleId == r.id) {
                            u.recalled = true;
                        }
                    }
                }
                back.fight = null;
                back.action = RETURN;
                back.start = now;
                back.arrive = now + Math.max(1000L, out);
                for (Long g : back.generals) {
                    StandInServer.General gen = general(r, g);
                    if (gen != null) {
                        gen.status = RETURNING;
                    }
                    turned.add(g);
                }
            }
        }
        StandInServer.Out o = new StandInServer.Out();
        if (turned.isEmpty()) {
            replies.add(new StandInServer.Reply(-31486, o.b(1).u("\u6ca1\u6709\u53ef\u53ec\u56de\u7684\u519b\u961f")));
            return;
        }
        o.b(0).u("").b(turned.size());
        for (Long g : turned) {
            o.l(g).b(RETURNING);
        }
        replies.add(new StandInServer.Reply(-31486, o));
    }

    /**
     * 5412: long march, short item. One held item takes half the time left off a march still on
     * its way. Reply -31452: byte code, UTF message; code 0: byte n, n x (short item, int held).
     */
    void speedUp(StandInServer server, StandInServer.Account a, long marchId, short item, List<StandInServer.Reply> replies) {
        StandInServer.Role r = StandInServer.requireRole(a);
        settle(server);
        March m = marches.get(marchId);
        long now = System.currentTimeMillis();
        Integer held = r.bag.get(item);
        StandInServer.Out o = new StandInServer.Out();
        if (m == null || m.roleId != r.id || m.arrive <= now) {
            replies.add(new StandInServer.Reply(-31452, o.b(1).u("\u8be5\u519b\u961f\u4e0d\u5728\u884c\u519b\u4e2d")));
            return;
        }
        if (held == null || held <= 0) {
            replies.add(new StandInServer.Reply(-31452, o.b(2).u("\u9053\u5177\u4e0d\u8db3")));
            return;
        }
        m.arrive = now + (m.arrive - now) / 2;
        if (held == 1) {
            r.bag.remove(item);
        } else {
            r.bag.put(item, held - 1);
        }
        replies.add(new StandInServer.Reply(-31452, o.b(0).u("").b(1).s(item).i(held - 1)));
    }

    // ------------------------------------------------------------------ time

    /**
     * Brings every march and fight up to now: arrivals (in the order they arrive, garrisons before
     * an attack due at the same time) move, garrison, come home or start a fight; fights fight their
     * rounds, and one over settles its aftermath at its end.
     */
    void settle(StandInServer server) {
        long now = System.currentTimeMillis();
        for (boolean moved = true; moved; ) {
            moved = false;
            March next = null;
            for (March m : marches.values()) {
                if (m.fight == null && m.arrive >= 0 && m.arrive <= now && (next == null || m.arrive < next.arrive
                        || m.arrive == next.arrive && next.action == PLUNDER)) {
                    next = m;
                }
            }
            if (next != null) {
                arrive(server, next);
                moved = true;
                continue;
            }
            for (StandInFight f : new ArrayList<StandInFight>(fights.values())) {
                f.advance(now - f.start);
                for (StandInFight.Unit u : f.units) {
                    if (u.general != null && !f.settled) {
                        u.general.soldiers = u.count;
                    }
                }
                if (f.over && !f.settled && f.start + f.endTime <= now) {
                    aftermath(server, f, f.start + f.endTime);
                    moved = true;
                }
                if (f.over && f.start + f.endTime + KEEP_MS <= now) {
                    fights.remove(f.id);
                }
            }
        }
    }

    void arrive(StandInServer server, March m) {
        StandInServer.Role r = role(server, m.roleId);
        if (r == null) {
            marches.remove(m.id);
            return;
        }
        if (m.action == MOVE || m.action == RETURN) {
            StandInServer.Fief to = m.action == MOVE ? server.fief(r, m.target) : null;
            for (Long g : m.generals) {
                StandInServer.General gen = general(r, g);
                if (gen != null) {
                    gen.status = IDLE;
                    gen.fiefId = to == null ? gen.fiefId : to.id;
                }
            }
            r.copper += m.loot;
            marches.remove(m.id);
        } else if (m.action == GARRISON || m.action == INTERCEPT) {
            // arrived: stays until recalled
            for (Long g : m.generals) {
                StandInServer.General gen = general(r, g);
                if (gen != null) {
                    gen.status = DEFENDING;
                    if (m.city) {
                        List<StandInServer.General> held = StandInWorld.garrisons.get(m.target);
                        if (held == null) {
                            StandInWorld.garrisons.put(m.target, held = new ArrayList<StandInServer.General>());
                        }
                        held.add(gen);
                    }
                }
            }
            m.since = m.arrive;
            m.arrive = -1;
        } else {
            // the attack arrives: its generals and the fief's fight it out
            StandInServer.Role owner = owner(server, m.target);
            StandInFight f = new StandInFight(m.id, m.arrive, true);
            f.lords.add(r.id);
            for (Long g : m.generals) {
                StandInServer.General gen = general(r, g);
                if (gen != null) {
                    Byte t = m.tactics.get(g);
                    f.add(0, gen, r.id, m.id, t == null ? 0 : t);
                    gen.status = FIGHTING;
                }
            }
            if (owner != null) {
                f.lords.add(owner.id);
                for (StandInServer.General gen : defenders(owner, server.fief(owner, m.target))) {
                    March held = null;
                    for (March g : marches.values()) {
                        held = g.arrive < 0 && g.generals.contains(gen.id) ? g : held;
                    }
                    Byte t = held == null ? null : held.tactics.get(gen.id);
                    f.add(1, gen, owner.id, held == null ? -1 : held.id, t == null ? 0 : t);
                    gen.status = FIGHTING;
                }
            }
            m.fight = f;
            fights.put(f.id, f);
        }
    }

    /**
     * The end of an attack's fight: soldiers lost on both sides leave half of them wounded in their
     * generals' fiefs; the loser's generals still in the field (not recalled) are taken captive by
     * the winner with the soldiers they had left (held in the attacked fief, or in the fief the
     * attack came from); a winning attack takes home a tenth of
     * the lord's copper, as much as its soldiers carry (10 each); the attack's generals turn home,
     * the defenders stand as before; each lord gets a battle report.
     */
    void aftermath(StandInServer server, StandInFight f, long now) {
        f.settled = true;
        March m = marches.get(f.id);
        StandInServer.Role attacker = role(server, f.lords.get(0));
        StandInServer.Role owner = f.lords.size() > 1 ? role(server, f.lords.get(1)) : null;
        StandInServer.Fief fief = m == null || owner == null ? null : server.fief(owner, m.target);
        StandInServer.Role winner = f.winner == 0 ? attacker : owner;
        StandInServer.Fief hold = f.winner == 0 ? (m == null || attacker == null ? null : server.fief(attacker, m.fromFief)) : fief;
        String place = fief == null ? (m == null ? "" : m.targetName) : fief.name;
        Report[] reports = {new Report(f, 0, attacker == null ? "" : attacker.name, owner == null ? "" : owner.name, place), null};
        reports[1] = new Report(f, 1, reports[0].attacker, reports[0].defender, place);
        for (StandInFight.Unit u : f.units) {
            StandInServer.Role lord = role(server, u.roleId);
            StandInServer.General g = u.general;
            if (lord == null || g == null) {
                continue;
            }
            g.soldiers = u.count;
            StandInServer.Fief home = server.fief(lord, g.fiefId);
            int wounded = (u.start - u.count) / 2;
            if (home != null && wounded > 0 && g.soldierType >= 0) {
                Integer n = home.wounded.get(g.soldierType);
                home.wounded.put(g.soldierType, (n == null ? 0 : n) + wounded);
            }
            if (u.side != f.winner && !u.recalled && winner != null && winner != lord && hold != null) {
                g.soldiers = 0;
                capture(server, lord, g, winner, hold);
                reports[0].captives.add(g.name);
                reports[1].captives.add(g.name);
            } else if (g.status == FIGHTING) {
                g.status = u.march >= 0 && u.side == 1 ? DEFENDING : IDLE;
            }
        }
        if (m != null && m.fight == f) {
            m.fight = null;
            for (Iterator<Long> it = m.generals.iterator(); it.hasNext(); ) {
                StandInServer.General g = attacker == null ? null : general(attacker, it.next());
                if (g == null || g.status == CAPTIVE) {
                    it.remove();
                } else {
                    g.status = RETURNING;
                }
            }
            if (f.winner == 0 && owner != null) {
                server.settle(owner);
                m.loot = Math.min(owner.copper / 10, 10L * f.soldiers(0));
                owner.copper -= m.loot;
                reports[0].loot = reports[1].loot = m.loot;
            }
            m.action = RETURN;
            m.start = now;
            m.arrive = now + m.way;
            if (m.generals.isEmpty()) {
                marches.remove(m.id);
            }
        }
        report(attacker, owner, reports[0]);
        report(owner, attacker, reports[1]);
    }

    /**
     * The lord's general is taken captive: he stays in the lord's list as captive (status 3, held by
     * the captor: lord, fief, city and its place), and the captor's prisoners get him (list 1: his
     * lord and country, the fief that holds him).
     */
    void capture(StandInServer server, StandInServer.Role lord, StandInServer.General g, StandInServer.Role captor,
            StandInServer.Fief hold) {
        leaveGarrison(server, g.id);
        for (March m : marches.values()) {
            m.generals.remove(g.id);
            m.tactics.remove(g.id);
        }
        StandInServer.City city = server.city(hold.cityId);
        StandInServer.Country country = server.country(lord.countryId);
        StandInServer.General p = new StandInServer.General();
        p.id = g.id;
        p.name = g.name;
        p.face = g.face;
        p.level = g.level;
        p.profession = g.profession;
        p.grade = g.grade;
        p.force = g.force;
        p.intellect = g.intellect;
        p.leadership = g.leadership;
        p.breakout = g.breakout;
        p.attack = g.attack;
        p.defense = g.defense;
        p.growth = g.growth;
        p.growthMax = g.growthMax;
        p.troopCap = g.troopCap;
        p.exp = g.exp;
        p.expMax = g.expMax;
        p.loyalty = g.loyalty;
        p.loyaltyMax = g.loyaltyMax;
        p.status = CAPTIVE;
        p.fiefId = hold.id;
        p.lord = lord.name;
        p.country = country == null ? "" : country.name;
        p.placeName = hold.name;
        p.cityName = city == null ? "" : city.name;
        p.x = city == null ? 0 : city.x;
        p.y = city == null ? 0 : city.y;
        captor.prisoners.add(p);
        g.status = CAPTIVE;
        g.prisonEnds = 0;
        g.lord = captor.name;
        g.placeName = hold.name;
        g.cityName = p.cityName;
        g.x = p.x;
        g.y = p.y;
    }

    /** Files the battle report to the lord (the message centre's battle reports, kind 16) and keeps it under its record id. */
    static void report(StandInServer.Role lord, StandInServer.Role other, Report rep) {
        if (lord == null) {
            return;
        }
        boolean won = rep.fight.winner == rep.side;
        String subject = (rep.side == 0 ? "\u653b\u6253" : rep.attacker + "\u653b\u6253") + rep.place
                + (won ? "\uff1a\u80dc\u5229" : "\uff1a\u5931\u8d25");
        StringBuilder body = new StringBuilder(subject);
        for (int side = 0; side < 2; side++) {
            body.append(side == 0 ? "\n\u653b\u65b9 " + rep.attacker + "\uff1a" : "\n\u5b88\u65b9 " + rep.defender + "\uff1a");
            for (StandInFight.Unit u : rep.fight.units) {
                if (u.side == side) {
                    body.append(' ').append(u.name).append(' ').append(u.start).append("\u2192").append(u.count);
                }
            }
        }
        if (rep.loot > 0) {
            body.append("\n\u63a0\u593a\u94dc\u5e01 ").append(rep.loot);
        }
        if (!rep.captives.isEmpty()) {
            body.append("\n\u4fd8\u864f ").append(rep.captives);
        }
        synchronized (StandInMail.class) {
            StandInMail.post(lord, (byte) 16, other == null ? "" : other.name, subject, body.toString());
            REPORTS.put(StandInMail.box(lord).inbox.get(0).id, rep);
        }
    }

    static StandInServer.Role owner(StandInServer server, long fiefId) {
        for (StandInServer.Account other : server.accounts.values()) {
            if (other.role != null && server.fief(other.role, fiefId) != null) {
                return other.role;
            }
        }
        return null;
    }

    /** Who defends the fief: the owner's idle generals of it with soldiers, and his garrisons there. */
    List<StandInServer.General> defenders(StandInServer.Role owner, StandInServer.Fief to) {
        List<StandInServer.General> defenders = new ArrayList<StandInServer.General>();
        if (owner == null || to == null) {
            return defenders;
        }
        for (StandInServer.General gen : owner.generals) {
            if (gen.fiefId == to.id && gen.status == IDLE && gen.soldiers > 0) {
                defenders.add(gen);
            }
        }
        for (March g : marches.values()) {
            if (g.roleId == owner.id && (g.action == GARRISON || g.action == INTERCEPT) && g.arrive < 0 && g.target == to.id) {
                for (Long id : g.generals) {
                    StandInServer.General gen = general(owner, id);
                    if (gen != null && gen.soldiers > 0 && gen.status == DEFENDING) {
                        defenders.add(gen);
                    }
                }
            }
        }
        return defenders;
    }

    /** A general who leaves the garrison he stands in; a garrison left empty is gone. */
    void leaveGarrison(StandInServer server, long general) {
        for (Iterator<March> it = marches.values().iterator(); it.hasNext(); ) {
            March m = it.next();
            if ((m.action == GARRISON || m.action == INTERCEPT) && m.arrive < 0 && m.generals.remove(general)) {
                m.tactics.remove(general);
                List<StandInServer.General> held = m.city ? StandInWorld.garrisons.get(m.target) : null;
                for (int i = 0; held != null && i < held.size(); i++) {
                    if (held.get(i).id == general) {
                        held.remove(i--);
                    }
                }
                if (m.generals.isEmpty()) {
                    it.remove();
                }
            }
        }
    }

    // ------------------------------------------------------------------ the battle view

    /**
     * 0x8702 (BattleManager.onFightInfo) for a fight of one of the role's marches, an attack on one
     * of its fiefs or its arena challenge (by the fight's id or a garrison's in it): the fight's
     * view (StandInFight.view; the role may give orders to its generals in a fief battle); else,
     * and for a fight over by the time its field is asked, byte 1 (over) and boolean false.
     */
    StandInServer.Out fightInfo(StandInServer server, StandInServer.Role r, byte kind, long id) {
        long now = System.currentTimeMillis();
        StandInFight f = fights.get(id);
        for (StandInFight g : fights.values()) {
            for (StandInFight.Unit u : g.units) {
                f = f == null && u.march == id && !g.over ? g : f;
            }
        }
        if (f == null || !f.lords.contains(r.id) || f.over && now - f.start >= f.endTime && (kind == 0 || !f.told.containsKey(r.id))) {
            return new StandInServer.Out().b(1).z(false);
        }
        return f.view(r.id, kind, now - f.start);
    }

    // ------------------------------------------------------------------ the army situation

    /**
     * WorldState.load: the pair table (one row per entry below), section 1 the role's marches,
     * section 2 other players' attacks on its fiefs, section 3 its garrisons that have arrived (type
     * 0 in a city: its generals can be sent on to an own fief; 1 in an own fief: they can be recalled),
     * the march states (none: the deadlines tell them), the garrison flags (1 while the garrison's
     * fief is fought over), then the general lists and troop table.
     */
    void situation(StandInServer server, StandInServer.Role r, StandInServer.Out o) {
        long now = System.currentTimeMillis();
        List<March> own = new ArrayList<March>();
        List<March> incoming = new ArrayList<March>();
        List<March> garrisons = new ArrayList<March>();
        for (March m : marches.values()) {
            if (m.roleId == r.id) {
                (m.arrive < 0 ? garrisons : own).add(m);
            } else if (m.action == PLUNDER && server.fief(r, m.target) != null) {
                incoming.add(m);
            }
        }
        o.s(own.size() + incoming.size() + garrisons.size());
        for (int i = 0; i < own.size(); i++) {
            o.b(1).s(i);
        }
        for (int i = 0; i < incoming.size(); i++) {
            o.b(2).s(i);
        }
        for (int i = 0; i < garrisons.size(); i++) {
            o.b(3).s(i);
        }
        o.b(3);
        // section 1: one slot per march, holding it
        o.b(1).s(own.size());
        for (int i = 0; i < own.size(); i++) {
            o.u(own.get(i).targetName).s(1).s(i);
        }
        o.s(own.size());
        for (March m : own) {
            o.l(m.id).b(m.generals.size());
            for (Long g : m.generals) {
                Byte t = m.tactics.get(g);
                o.l(g).b(t == null ? 0 : t);
            }
            o.l(m.target).b(0).u(m.targetName).s(m.x).s(m.y).b(m.action << 4)
                    .i((int) Math.max(0, m.arrive - now)).l(m.start);
        }
        // section 2: one slot per attack, under the attacked fief
        o.b(2).s(incoming.size());
        for (int i = 0; i < incoming.size(); i++) {
            March m = incoming.get(i);
            o.u(m.targetName).s(1).l(m.target).s(0).s(0).s(1).s(i);
        }
        o.s(incoming.size());
        for (March m : incoming) {
            StandInServer.Role attacker = role(server, m.roleId);
            o.l(m.id).u(attacker == null ? "" : attacker.name).b(1).u(m.targetName).l(m.start)
                    .i((int) Math.max(0, m.arrive - now)).l(m.arrive - m.start);
        }
        // section 3: one slot per garrison, holding it
        o.b(3).s(garrisons.size());
        for (int i = 0; i < garrisons.size(); i++) {
            o.u(garrisons.get(i).targetName).s(1).s(i);
        }
        o.s(garrisons.size());
        for (March m : garrisons) {
            o.l(m.id).b(m.generals.size());
            for (Long g : m.generals) {
                o.l(g);
            }
            o.l(m.target).b(m.city ? 0 : 1).u(m.targetName).s(m.x).s(m.y).l(now - m.since);
        }
        o.s(0); // march states: the deadlines tell them
        List<March> fought = new ArrayList<March>();
        for (March m : garrisons) {
            for (StandInFight f : fights.values()) {
                for (StandInFight.Unit u : f.units) {
                    if (u.march == m.id && !f.over && !fought.contains(m)) {
                        fought.add(m);
                    }
                }
            }
        }
        o.s(fought.size());
        for (March m : fought) {
            o.l(m.id).b(1);
        }
        StandInServer.generalList(r.generals, o);
        StandInServer.generalList(r.prisoners, o);
        StandInServer.troopTable(r, o);
    }

    // ------------------------------------------------------------------ the keep-alive's world block

    /** What the keep-alive last told each role of its marches and generals. */
    final Map<Long, String> told = new HashMap<Long, String>();

    /**
     * The keep-alive's world block (MAIL's keepAlive writes it): boolean true and the army
     * situation when the role's marches, the attacks on it or its generals' statuses changed since
     * the last one told (a march arrived, fought, came home), else boolean false, no march states,
     * no garrison flags. True when the block carries news.
     */
    static boolean worldBlock(StandInServer server, StandInServer.Role r, StandInServer.Out o) {
        for (StandInServer.Area area : server.areas) {
            if (area instanceof StandInArmy) {
                return ((StandInArmy) area).world(server, r, o);
            }
        }
        o.z(false).s(0).s(0);
        return false;
    }

    boolean world(StandInServer server, StandInServer.Role r, StandInServer.Out o) {
        settle(server);
        // a new login's client holds no army situation yet: its first keep-alive brings one
        long session = 0;
        for (StandInServer.Account a : server.accounts.values()) {
            session = a.role == r ? StandInMail.sessionOf(server, a) : session;
        }
        StringBuilder now = new StringBuilder().append(session).append('#');
        for (March m : marches.values()) {
            if (m.roleId == r.id || server.fief(r, m.target) != null) {
                now.append(m.id).append(':').append(m.action).append(':').append(m.arrive < 0).append(':')
                        .append(m.fight != null).append(m.generals).append(';');
            }
        }
        for (StandInServer.General g : r.generals) {
            now.append(g.id).append('=').append(g.status).append(',');
        }
        String before = told.put(r.id, now.toString());
        if (now.toString().equals(before)) {
            o.z(false).s(0).s(0);
            return false;
        }
        situation(server, r, o.z(true));
        return true;
    }

    // ------------------------------------------------------------------ lookups

    static StandInServer.General general(StandInServer.Role r, long id) {
        for (StandInServer.General g : r.generals) {
            if (g.id == id) {
                return g;
            }
        }
        return null;
    }

    static StandInServer.Role role(StandInServer server, long id) {
        for (StandInServer.Account a : server.accounts.values()) {
            if (a.role != null && a.role.id == id) {
                return a.role;
            }
        }
        return null;
    }
}
