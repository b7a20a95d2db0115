// Stand-in server, troops, marches, army situation and battles (BattleReset, WarScreen, BattleManager, Battle).
//
// A march is the generals one dispatch (5376) sends from an own fief: it travels to its target,
// fights there (an attack on another player's fief: BATTLE_MS of fight the battle view shows
// (5890), then the soldiers the generals lead on both sides decide it, losses on both, copper taken
// home by a winner), stays (a garrison of an own fief, or generals sent to meet an attack) or
// moves the generals to another own fief; it comes home on its own after a fight or when recalled
// (5378). Marches are settled whenever a request comes in; the keep-alive tells a role of changes
// (worldBlock). The target search (4864/4880 mode 1) lists fiefs of a city or of relations.

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class StandInArmy implements StandInServer.Area {

    /** General statuses (the general list's status byte). */
    static final byte IDLE = 0, MARCHING = 1, DEFENDING = 2, FIGHTING = 6, RETURNING = 8;
    /** March actions (WorldState's action labels): 0 dispatch (a move), 1 plunder, 2 garrison, 3 intercept, 6 return. */
    static final int MOVE = 0, PLUNDER = 1, GARRISON = 2, INTERCEPT = 3, RETURN = 6;
    /**
     * Dispatch types of 5376 the stand-in takes: 4 meet an attack on an own fief (the target is the
     * attack's march: the generals go to the attacked fief and stand there like a garrison), 5
     * attack a fief found in a city, 6 garrison an own fief, 8 move generals (idle, or defending in
     * a garrison) to another own fief for good.
     */
    static final int TYPE_INTERCEPT = 4, TYPE_CITY = 5, TYPE_GARRISON = 6, TYPE_MOVE = 8;
    /** March time: a base plus so much a tile between the two cities. */
    static final long BASE_MS = 10000L, TILE_MS = 2000L;
    /** An attack that arrives fights this long (watchable in the battle view) before it is decided. */
    static final long BATTLE_MS = 20000L;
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
        /** When the fight of an arrived attack is decided; 0 before it arrives. */
        long fightEnds;
    }

    /** Marches by id, of every role. */
    final Map<Long, March> marches = new LinkedHashMap<Long, March>();
    long nextMarchId = 700001;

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
            case 5890:
            case 5894: {
                byte kind = in.readByte();
                long id = in.readLong();
                StandInServer.Role r = StandInServer.requireRole(a);
                settle(server);
                replies.add(new StandInServer.Reply(type == 5890 ? -30974 : -30970, fightInfo(server, r, kind, id)));
                return true;
            }
            case 5892: {
                // an aim (attacker, target or -1 for auto): taken for a general of a running fight
                long attacker = in.readLong();
                in.readLong();
                StandInServer.Role r = StandInServer.requireRole(a);
                settle(server);
                boolean ok = false;
                for (March m : marches.values()) {
                    ok |= m.roleId == r.id && m.fightEnds > 0 && m.action == PLUNDER && m.generals.contains(attacker);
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
        List<StandInServer.General> going = new ArrayList<StandInServer.General>();
        for (long id : ids) {
            StandInServer.General g = general(r, id);
            if (g == null) {
                error = "\u6ca1\u6709\u8fd9\u4f4d\u5c06\u9886";
            } else if (g.status != IDLE && !(type == TYPE_MOVE && g.status == DEFENDING)) {
                error = g.name + "\u4e0d\u5728\u7a7a\u95f2\u4e2d";
            } else if (g.soldierType < 0 || g.soldiers <= 0) {
                error = g.name + "\u672a\u914d\u5175";
            } else if (from != null && g.fiefId != from.id) {
                error = "\u5c06\u9886\u4e0d\u5728\u540c\u4e00\u5c01\u5730";
            } else {
                from = server.fief(r, g.fiefId);
                going.add(g);
            }
        }
        StandInServer.Fief to = null;
        StandInServer.Role owner = null;
        March attack = type == TYPE_INTERCEPT ? marches.get(target) : null;
        long place = attack != null && attack.action == PLUNDER && attack.fightEnds == 0 ? attack.target : target;
        for (StandInServer.Account other : server.accounts.values()) {
            if (other.role != null && server.fief(other.role, place) != null) {
                owner = other.role;
                to = server.fief(owner, place);
            }
        }
        if (error == null) {
            if (ids.length == 0 || ids.length > MAX_GENERALS) {
                error = "\u6bcf\u6b21\u6700\u591a\u6d3e\u90635\u4f4d\u5c06\u9886";
            } else if (from == null) {
                error = "\u5c06\u9886\u4e0d\u5728\u5c01\u5730\u4e2d";
            } else if (type != TYPE_CITY && type != TYPE_GARRISON && type != TYPE_MOVE && type != TYPE_INTERCEPT) {
                error = "\u6b64\u7c7b\u884c\u519b\u6682\u672a\u5f00\u653e";
            } else if (type == TYPE_INTERCEPT && place == target) {
                error = "\u8be5\u519b\u961f\u5df2\u4e0d\u5728\u884c\u519b\u4e2d";
            } else if (to == null) {
                error = "\u76ee\u6807\u4e0d\u5b58\u5728";
            } else if (type == TYPE_CITY && owner == r) {
                error = "\u4e0d\u80fd\u653b\u6253\u81ea\u5df1\u7684\u5c01\u5730";
            } else if (type != TYPE_CITY && owner != r) {
                error = "\u53ea\u80fd\u9a7b\u5b88\u81ea\u5df1\u7684\u5c01\u5730";
            } else if (to == from) {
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
        m.target = to.id;
        m.targetName = to.name;
        StandInServer.City city = server.city(to.cityId);
        m.x = city == null ? 0 : city.x;
        m.y = city == null ? 0 : city.y;
        m.action = type == TYPE_CITY ? PLUNDER : type == TYPE_GARRISON ? GARRISON : type == TYPE_INTERCEPT ? INTERCEPT : MOVE;
        m.start = now;
        m.way = travel(server, from, to);
        m.arrive = now + m.way;
        for (StandInServer.General g : going) {
            leaveGarrison(g.id);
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

    long travel(StandInServer server, StandInServer.Fief from, StandInServer.Fief to) {
        StandInServer.City a = server.city(from.cityId);
        StandInServer.City b = server.city(to.cityId);
        int tiles = a == null || b == null ? 0 : Math.abs(a.x - b.x) + Math.abs(a.y - b.y);
        return BASE_MS + TILE_MS * tiles;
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

    /** Brings every march up to now: arrivals fight or garrison, returns come home. */
    void settle(StandInServer server) {
        long now = System.currentTimeMillis();
        boolean moved = true;
        while (moved) {
            moved = false;
            for (Iterator<March> it = marches.values().iterator(); it.hasNext(); ) {
                March m = it.next();
                if (m.arrive > now || (m.action == GARRISON || m.action == INTERCEPT) && m.arrive < 0) {
                    continue;
                }
                StandInServer.Role r = role(server, m.roleId);
                if (r == null) {
                    it.remove();
                    continue;
                }
                if (m.action == MOVE) {
                    StandInServer.Fief to = server.fief(r, m.target);
                    for (Long g : m.generals) {
                        StandInServer.General gen = general(r, g);
                        if (gen != null) {
                            gen.status = IDLE;
                            gen.fiefId = to == null ? gen.fiefId : to.id;
                        }
                    }
                    it.remove();
                } else if (m.action == RETURN) {
                    for (Long g : m.generals) {
                        StandInServer.General gen = general(r, g);
                        if (gen != null) {
                            gen.status = IDLE;
                        }
                    }
                    r.copper += m.loot;
                    it.remove();
                } else if (m.action == GARRISON || m.action == INTERCEPT) {
                    for (Long g : m.generals) {
                        StandInServer.General gen = general(r, g);
                        if (gen != null) {
                            gen.status = DEFENDING;
                        }
                    }
                    // arrived: stays until recalled
                    m.arrive = -1;
                } else if (m.fightEnds == 0) {
                    // the attack arrives: its generals and the defenders' fight until fightEnds
                    m.fightEnds = m.arrive + BATTLE_MS;
                    for (Long g : m.generals) {
                        StandInServer.General gen = general(r, g);
                        if (gen != null) {
                            gen.status = FIGHTING;
                        }
                    }
                } else if (m.fightEnds > now) {
                    continue;
                } else {
                    fight(server, r, m);
                }
                moved = true;
                break;
            }
        }
    }

    /**
     * An attack arrives: the soldiers the march's generals lead against those of the generals in
     * the target fief. Each side loses up to half the other's strength; the stronger remainder
     * wins and takes home a tenth of the defender's copper, as much as its soldiers carry (10 each).
     */
    void fight(StandInServer server, StandInServer.Role r, March m) {
        StandInServer.Role owner = null;
        StandInServer.Fief to = null;
        for (StandInServer.Account other : server.accounts.values()) {
            if (other.role != null && server.fief(other.role, m.target) != null) {
                owner = other.role;
                to = server.fief(owner, m.target);
            }
        }
        List<StandInServer.General> attackers = new ArrayList<StandInServer.General>();
        for (Long g : m.generals) {
            StandInServer.General gen = general(r, g);
            if (gen != null) {
                attackers.add(gen);
            }
        }
        List<StandInServer.General> defenders = defenders(owner, to);
        int attack = soldiers(attackers);
        int defence = soldiers(defenders);
        int attackLeft = attack - lose(attackers, Math.min(attack, defence / 2));
        int defenceLeft = defence - lose(defenders, Math.min(defence, attack / 2));
        if (owner != null && attackLeft > defenceLeft) {
            server.settle(owner);
            m.loot = Math.min(owner.copper / 10, 10L * attackLeft);
            owner.copper -= m.loot;
        }
        long now = System.currentTimeMillis();
        m.action = RETURN;
        m.start = now;
        m.arrive = now + m.way;
        for (StandInServer.General gen : attackers) {
            gen.status = RETURNING;
        }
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
                    if (gen != null && gen.soldiers > 0) {
                        defenders.add(gen);
                    }
                }
            }
        }
        return defenders;
    }

    /** A general who leaves the garrison he stands in; a garrison left empty is gone. */
    void leaveGarrison(long general) {
        for (Iterator<March> it = marches.values().iterator(); it.hasNext(); ) {
            March m = it.next();
            if ((m.action == GARRISON || m.action == INTERCEPT) && m.arrive < 0 && m.generals.remove(general)) {
                m.tactics.remove(general);
                if (m.generals.isEmpty()) {
                    it.remove();
                }
            }
        }
    }

    static int soldiers(List<StandInServer.General> list) {
        int n = 0;
        for (StandInServer.General g : list) {
            n += g.soldiers;
        }
        return n;
    }

    /** Takes the loss from the generals in proportion to what they lead; the loss taken. */
    static int lose(List<StandInServer.General> list, int loss) {
        int total = soldiers(list);
        int taken = 0;
        for (StandInServer.General g : list) {
            int part = total == 0 ? 0 : (int) ((long) loss * g.soldiers / total);
            g.soldiers -= part;
            taken += part;
        }
        for (int i = 0; taken < loss && i < list.size(); i++) {
            StandInServer.General g = list.get(i);
            int part = Math.min(g.soldiers, loss - taken);
            g.soldiers -= part;
            taken += part;
        }
        return taken;
    }

    // ------------------------------------------------------------------ the battle view

    /**
     * 0x8702 (BattleManager.onFightInfo): byte 0 while the attack (its march id) fights, for its
     * sender or the attacked lord, else byte 1 (over) and boolean false. Running: byte kind (0 the
     * whole field for the first request, kind 1 a refresh: only actions), short speed/formation 0,
     * boolean true; kind 0: byte layout 0, long id, int ms fought, per side short its generals, short 0
     * marching groups; per side byte 0 reserve rows; per side one front row of five lanes (long
     * general or -1; a general: UTF name, short soldier type, int soldiers, short 0, short 0);
     * then short 0 actions.
     */
    StandInServer.Out fightInfo(StandInServer server, StandInServer.Role r, byte kind, long id) {
        long now = System.currentTimeMillis();
        March m = marches.get(id);
        StandInServer.Role owner = null;
        StandInServer.Fief to = null;
        for (StandInServer.Account other : server.accounts.values()) {
            if (m != null && other.role != null && server.fief(other.role, m.target) != null) {
                owner = other.role;
                to = server.fief(owner, m.target);
            }
        }
        StandInServer.Out o = new StandInServer.Out();
        if (m == null || m.action != PLUNDER || m.fightEnds == 0 || m.fightEnds <= now || m.roleId != r.id && owner != r) {
            return o.b(1).z(false);
        }
        o.b(0).b(kind == 1 ? 1 : 0).s(0).z(true);
        if (kind != 1) {
            StandInServer.Role attacker = role(server, m.roleId);
            List<StandInServer.General> attackers = new ArrayList<StandInServer.General>();
            for (Long g : m.generals) {
                StandInServer.General gen = attacker == null ? null : general(attacker, g);
                if (gen != null) {
                    attackers.add(gen);
                }
            }
            List<StandInServer.General> defenders = defenders(owner, to);
            o.b(0).l(m.id).i((int) (now - m.arrive));
            o.s(attackers.size()).s(0).s(defenders.size()).s(0);
            o.b(0).b(0);
            for (List<StandInServer.General> side : java.util.Arrays.asList(attackers, defenders)) {
                o.b(1).b(5);
                for (int lane = 0; lane < 5; lane++) {
                    if (lane < side.size()) {
                        StandInServer.General g = side.get(lane);
                        o.l(g.id).u(g.name).s(g.soldierType).i(g.soldiers).s(0).s(0);
                    } else {
                        o.l(-1);
                    }
                }
            }
        }
        o.s(0);
        return o;
    }

    // ------------------------------------------------------------------ the army situation

    /**
     * WorldState.load: the pair table (one row per entry below), section 1 the role's marches,
     * section 2 other players' attacks on its fiefs, section 3 (none: garrisons stay marches),
     * the march states, the garrison flags, then the general lists and troop table.
     */
    void situation(StandInServer server, StandInServer.Role r, StandInServer.Out o) {
        long now = System.currentTimeMillis();
        List<March> own = new ArrayList<March>();
        List<March> incoming = new ArrayList<March>();
        for (March m : marches.values()) {
            if (m.roleId == r.id) {
                own.add(m);
            } else if (m.action == PLUNDER && server.fief(r, m.target) != null) {
                incoming.add(m);
            }
        }
        o.s(own.size() + incoming.size());
        for (int i = 0; i < own.size(); i++) {
            o.b(1).s(i);
        }
        for (int i = 0; i < incoming.size(); i++) {
            o.b(2).s(i);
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
                    .i((int) Math.max(0, m.arrive < 0 ? 0 : m.arrive - now)).l(m.start);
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
        o.b(3).s(0).s(0);
        o.s(0); // march states: the deadlines tell them
        o.s(0); // garrison flags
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
        StringBuilder now = new StringBuilder();
        for (March m : marches.values()) {
            if (m.roleId == r.id || server.fief(r, m.target) != null) {
                now.append(m.id).append(':').append(m.action).append(':').append(m.arrive < 0).append(':')
                        .append(m.fightEnds > 0).append(m.generals).append(';');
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
