// Stand-in server, the fight engine: a battle between two sides' generals and their troops, fought
// in rounds and told as the battle view (BattleManager.onFightInfo) plays it. The army group fights
// attacks on fiefs with it as time passes, the arena a challenge at once.
//
// Each side stands in one front row of five lanes; generals past the fifth wait in reserve rows and
// step into a lane its general has left. Every ROUND_MS each front general hits one enemy front
// general: the one he was aimed at (5892), else by his tactic (0 the one in his lane or the nearest,
// 1 the strongest, 2 the weakest); a hit kills a share of the target's soldiers that grows with the
// attacker's soldiers and attack and shrinks with the target's defence. A general whose soldiers are
// gone falls; one recalled leaves at the next round. A side with no soldiers left loses; after ROUNDS
// rounds the side with fewer soldiers retreats. The last action ends the battle (type 7).

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class StandInFight {

    static final int ROUND_MS = 4000, ROUNDS = 12, LANES = 5;
    /** Share of its soldiers a general's hit kills (percent, before attack and defence). */
    static final int HIT = 10;
    /** Battle actions (BattleManager.readActions). */
    static final byte MOVE = 3, LEAVE = 5, ATTACK = 6, END = 7;
    /** How a general leaves: retreat (2) or fall (0). */
    static final byte RETREAT = 2, FALL = 0;

    /** A general in the battle, with the soldiers he leads there. */
    static class Unit {
        long id;
        String name;
        short type;
        int side;
        int start;
        int count;
        int attack, defense;
        byte tactic;
        /** The enemy general aimed at, -1 none (auto attack). */
        long aim = -1;
        /** The general himself when his soldiers are the army's (a fief battle), null for a copy (the arena). */
        StandInServer.General general;
        long roleId;
        /** The march he came with, -1 none (a defender at home). */
        long march = -1;
        boolean recalled;
        /** Lane of his front cell, -1 while in reserve; his reserve cell. */
        int lane = -1;
        int reserveRow, reserveCol;
        /** When he reached the front (0 from the start, -1 not yet) and left the battle (-1 not yet). */
        int frontAt = -1;
        int goneAt = -1;
        /** (ms, soldiers) each time his soldiers changed. */
        final List<int[]> counts = new ArrayList<int[]>();

        boolean alive() {
            return goneAt < 0 && count > 0;
        }

        int countAt(int ms) {
            int n = start;
            for (int[] c : counts) {
                if (c[0] <= ms) {
                    n = c[1];
                }
            }
            return n;
        }
    }

    /** An action of the battle view: when it falls due and its bytes (type, int time, fields). */
    static class Action {
        final int time;
        final byte[] data;

        Action(int time, StandInServer.Out o) {
            this.time = time;
            this.data = o.bytes();
        }
    }

    final long id;
    final long start;
    /** Whether a side's lord may give orders in the view (not in the arena). */
    final boolean orders;
    /** The lords who may watch it: the attacker first, then the defender. */
    final List<Long> lords = new ArrayList<Long>();
    final List<Unit> units = new ArrayList<Unit>();
    final List<Action> actions = new ArrayList<Action>();
    int rounds;
    boolean over;
    /** Its end has been dealt with (soldiers, captives, reports). */
    boolean settled;
    /** The winning side (0 the attackers), -1 before the end; when the end action falls due. */
    int winner = -1;
    int endTime;
    /** Per viewing role, the battle time up to which it has been told the actions. */
    final Map<Long, Integer> told = new HashMap<Long, Integer>();

    StandInFight(long id, long start, boolean orders) {
        this.id = id;
        this.start = start;
        this.orders = orders;
    }

    /** Puts a general on a side: into the first free lane of the front row, else into the reserve. */
    Unit add(int side, long id, String name, short type, int soldiers, int attack, int defense, byte tactic) {
        Unit u = new Unit();
        u.id = id;
        u.name = name;
        u.type = type;
        u.side = side;
        u.start = u.count = Math.max(0, soldiers);
        u.attack = attack;
        u.defense = defense;
        u.tactic = tactic;
        int placed = 0;
        boolean[] taken = new boolean[LANES];
        for (Unit o : units) {
            if (o.side == side) {
                placed++;
                if (o.lane >= 0) {
                    taken[o.lane] = true;
                }
            }
        }
        for (int lane = 0; lane < LANES && u.lane < 0; lane++) {
            if (!taken[lane]) {
                u.lane = lane;
                u.frontAt = 0;
            }
        }
        if (u.lane < 0) {
            u.reserveRow = (placed - LANES) / LANES;
            u.reserveCol = (placed - LANES) % LANES;
        }
        units.add(u);
        return u;
    }

    Unit add(int side, StandInServer.General g, long roleId, long march, byte tactic) {
        Unit u = add(side, g.id, g.name, g.soldierType, g.soldiers, g.attack, g.defense, tactic);
        u.general = g;
        u.roleId = roleId;
        u.march = march;
        return u;
    }

    Unit unit(long id) {
        for (Unit u : units) {
            if (u.id == id) {
                return u;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ fighting

    /** Fights the rounds due by the battle time (ms since the start). */
    void advance(long ms) {
        while (!over && (rounds + 1) * (long) ROUND_MS <= ms) {
            round(++rounds * ROUND_MS);
        }
    }

    /** Fights to the end at once (the arena). */
    void fightOut() {
        while (!over) {
            round(++rounds * ROUND_MS);
        }
    }

    void round(int t) {
        for (Unit u : units) {
            if (u.goneAt < 0 && u.recalled) {
                leave(u, t, RETREAT);
            }
        }
        int[] before = new int[units.size()];
        for (int i = 0; i < units.size(); i++) {
            before[i] = units.get(i).count;
        }
        int at = t;
        for (int i = 0; i < units.size(); i++) {
            Unit a = units.get(i);
            if (a.goneAt >= 0 || a.lane < 0 || before[i] <= 0) {
                continue;
            }
            Unit target = target(a);
            if (target == null) {
                continue;
            }
            int hit = (int) Math.max(1L, (long) before[i] * HIT * (100 + a.attack) / (100L * (100 + target.defense)));
            target.count = Math.max(0, target.count - hit);
            target.counts.add(new int[] {at, target.count});
            actions.add(new Action(at, new StandInServer.Out().b(ATTACK).i(at).b(1).l(a.id).s(0x1000).b(1)
                    .l(target.id).s(0x2000).i(0).i(target.count)));
            at += 300;
        }
        at += 600;
        for (Unit u : units) {
            if (u.goneAt < 0 && u.count <= 0) {
                leave(u, at, FALL);
            }
        }
        at += 900;
        for (int side = 0; side < 2; side++) {
            for (int lane = 0; lane < LANES; lane++) {
                if (inLane(side, lane) == null) {
                    Unit next = null;
                    for (Unit u : units) {
                        if (next == null && u.side == side && u.lane < 0 && u.goneAt < 0) {
                            next = u;
                        }
                    }
                    if (next != null) {
                        next.lane = lane;
                        next.frontAt = at;
                        actions.add(new Action(at, new StandInServer.Out().b(MOVE).i(at).l(next.id).b(side).b(lane).b(0)));
                    }
                }
            }
        }
        int[] left = {soldiers(0), soldiers(1)};
        if (left[0] > 0 && left[1] > 0 && rounds < ROUNDS) {
            return;
        }
        // the attackers win only with soldiers left and more than the defenders
        winner = left[0] > left[1] ? 0 : 1;
        for (Unit u : units) {
            if (u.side != winner && u.goneAt < 0) {
                leave(u, at, u.count > 0 ? RETREAT : FALL);
            }
        }
        endTime = at + 1500;
        actions.add(new Action(endTime, new StandInServer.Out().b(END).i(endTime).b(winner)));
        over = true;
    }

    void leave(Unit u, int t, byte how) {
        u.goneAt = t;
        actions.add(new Action(t, new StandInServer.Out().b(LEAVE).i(t).l(u.id).b(how)));
    }

    Unit inLane(int side, int lane) {
        for (Unit u : units) {
            if (u.side == side && u.lane == lane && u.goneAt < 0) {
                return u;
            }
        }
        return null;
    }

    int soldiers(int side) {
        int n = 0;
        for (Unit u : units) {
            if (u.side == side && u.goneAt < 0) {
                n += u.count;
            }
        }
        return n;
    }

    /** The enemy front general a general hits this round. */
    Unit target(Unit a) {
        Unit aimed = a.aim < 0 ? null : unit(a.aim);
        if (aimed != null && aimed.side != a.side && aimed.lane >= 0 && aimed.alive()) {
            return aimed;
        }
        Unit best = null;
        for (Unit u : units) {
            if (u.side == a.side || u.lane < 0 || !u.alive()) {
                continue;
            }
            if (best == null || (a.tactic == 1 ? u.count > best.count : a.tactic == 2 ? u.count < best.count
                    : Math.abs(u.lane - a.lane) < Math.abs(best.lane - a.lane))) {
                best = u;
            }
        }
        return best;
    }

    // ------------------------------------------------------------------ the battle view

    /**
     * 0x8702 while the battle is told (BattleManager.onFightInfo): byte 0, byte kind, short speed
     * (high byte, -1: no reinforcement) and formation (low byte, 0), boolean the viewer may give
     * orders. Kind 0 (the field as it stands at the battle time ms): byte layout 0, long id, int ms,
     * per side short its generals and short 0 marching groups; per side byte reserve rows of five
     * cells; per side one front row of five cells (a cell: long general, -1 empty; a general: UTF
     * name, short soldier type, int soldiers, short attack cooldown, short 0). Then short n, n x the
     * actions the viewer has not been told up to ms (all of them before ms for kind 0: the field holds them).
     */
    StandInServer.Out view(long viewer, byte kind, long ms) {
        int now = (int) Math.min(Integer.MAX_VALUE, ms);
        Integer from = told.get(viewer);
        boolean field = kind == 0 || from == null;
        StandInServer.Out o = new StandInServer.Out().b(0).b(field ? 0 : 1).s(0xFF00).z(orders);
        if (field) {
            from = now;
            o.b(0).l(id).i(now);
            for (int side = 0; side < 2; side++) {
                int n = 0;
                for (Unit u : units) {
                    n += u.side == side ? 1 : 0;
                }
                o.s(n).s(0);
            }
            for (int side = 0; side < 2; side++) {
                int rows = 0;
                for (Unit u : units) {
                    if (u.side == side && waiting(u, now)) {
                        rows = Math.max(rows, u.reserveRow + 1);
                    }
                }
                o.b(rows);
                for (int row = 0; row < rows; row++) {
                    o.b(LANES);
                    for (int col = 0; col < LANES; col++) {
                        Unit cell = null;
                        for (Unit u : units) {
                            if (u.side == side && waiting(u, now) && u.reserveRow == row && u.reserveCol == col) {
                                cell = u;
                            }
                        }
                        cell(cell, now, o);
                    }
                }
            }
            for (int side = 0; side < 2; side++) {
                o.b(1).b(LANES);
                for (int lane = 0; lane < LANES; lane++) {
                    Unit cell = null;
                    for (Unit u : units) {
                        if (u.side == side && u.lane == lane && u.frontAt >= 0 && u.frontAt <= now
                                && (u.goneAt < 0 || u.goneAt > now)) {
                            cell = u;
                        }
                    }
                    cell(cell, now, o);
                }
            }
        }
        List<Action> due = new ArrayList<Action>();
        for (Action a : actions) {
            if (a.time > from && a.time <= now) {
                due.add(a);
            }
        }
        told.put(viewer, Math.max(from, now));
        o.s(due.size());
        for (Action a : due) {
            o.raw(a.data);
        }
        return o;
    }

    /** In a reserve cell at the battle time: not yet in the front and not gone. */
    static boolean waiting(Unit u, int ms) {
        return (u.frontAt < 0 || u.frontAt > ms) && (u.goneAt < 0 || u.goneAt > ms);
    }

    void cell(Unit u, int ms, StandInServer.Out o) {
        if (u == null) {
            o.l(-1);
        } else {
            o.l(u.id).u(u.name).s(u.type).i(u.countAt(ms)).s(ROUND_MS).s(0);
        }
    }
}
