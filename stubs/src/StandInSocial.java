// Stand-in server, lords' profiles, friends, legions and the social modules (FiefService, Session, SceneHelper, SceneReset, CityPanel, ArmyScreen).

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class StandInSocial implements StandInServer.Area {

    /** Relation kinds FiefService asks for: 0 friend, 1 master, 2 sworn brother. */
    static final int KINDS = 3;

    /** Per role id, per relation kind, the ids of the related roles (both sides hold the relation). */
    final Map<Long, List<Set<Long>>> relations = new HashMap<Long, List<Set<Long>>>();

    public boolean packet(StandInServer server, StandInServer.Account a, int type, DataInputStream in,
            List<StandInServer.Reply> replies) throws IOException {
        switch (type) {
            case 6144:
                relationRequest(server, StandInServer.requireRole(a), in, replies);
                return true;
            case 4880: {
                // mode 0 is FiefService's relation list; mode 1 (BattleReset's targets) is left to its group
                in.mark(2);
                if (in.readByte() != 0) {
                    in.reset();
                    return false;
                }
                relationList(server, StandInServer.requireRole(a), in.readByte(), replies);
                return true;
            }
            case 4866: {
                // Session.requestPage: long city id, UTF name (unused), short page of the city's garrison
                long cityId = in.readLong();
                in.readUTF();
                int page = in.readShort();
                StandInServer.requireRole(a);
                StandInServer.City c = server.city(cityId);
                if (c == null) {
                    // the reply (CityBuildMenu.handleGarrisonList) has no form for an unknown city
                    throw new IllegalStateException("no city " + cityId);
                }
                StandInServer.Out o = new StandInServer.Out();
                StandInWorld.garrison(server, c, page, o);
                replies.add(new StandInServer.Reply(-31998, o));
                return true;
            }
            default:
                return false;
        }
    }

    /** The related roles of a kind (an empty set for a kind out of range). */
    Set<Long> related(long roleId, int kind) {
        List<Set<Long>> kinds = relations.get(roleId);
        if (kinds == null) {
            kinds = new ArrayList<Set<Long>>();
            for (int k = 0; k < KINDS; k++) {
                kinds.add(new LinkedHashSet<Long>());
            }
            relations.put(roleId, kinds);
        }
        return kind >= 0 && kind < KINDS ? kinds.get(kind) : new LinkedHashSet<Long>();
    }

    /** The role of an id (id > 0) or else of a name, null when there is none. */
    static StandInServer.Role findRole(StandInServer server, long id, String name) {
        for (StandInServer.Account other : server.accounts.values()) {
            StandInServer.Role r = other.role;
            if (r != null && (id > 0 ? r.id == id : r.name.equals(name))) {
                return r;
            }
        }
        return null;
    }

    /**
     * 6144: long id, UTF name (looked up by name when id <= 0), byte kind, byte op (1 apply). The
     * client holds no screen where the other side answers, so an application is granted at once
     * when the lord exists, is not the player and is not already so related; a master or sworn
     * brother also opens the player's master / sworn chat channel. Reply 0x8800: byte 0 done or 1
     * refused, UTF text.
     */
    void relationRequest(StandInServer server, StandInServer.Role me, DataInputStream in,
            List<StandInServer.Reply> replies) throws IOException {
        long id = in.readLong();
        String name = in.readUTF();
        int kind = in.readByte();
        int op = in.readByte();
        StandInServer.Role other = findRole(server, id, name);
        String[] kindNames = {"\u597d\u53cb", "\u5e08\u5f92", "\u7ed3\u4e49\u5144\u5f1f"};
        StandInServer.Out o = new StandInServer.Out();
        if (op != 1 || kind < 0 || kind >= KINDS) {
            o.b(1).u("\u64cd\u4f5c\u65e0\u6548");
        } else if (other == null) {
            o.b(1).u("\u67e5\u65e0\u6b64\u4eba");
        } else if (other == me) {
            o.b(1).u("\u4e0d\u80fd\u548c\u81ea\u5df1\u7ed3\u4e3a" + kindNames[kind]);
        } else if (related(me.id, kind).contains(other.id)) {
            o.b(1).u(other.name + "\u5df2\u662f\u60a8\u7684" + kindNames[kind]);
        } else {
            related(me.id, kind).add(other.id);
            related(other.id, kind).add(me.id);
            if (kind == 1) {
                me.hasMaster = other.hasMaster = true;
            } else if (kind == 2) {
                me.hasSwornBrothers = other.hasSwornBrothers = true;
            }
            o.b(0).u("\u60a8\u4e0e" + other.name + "\u5df2\u7ed3\u4e3a" + kindNames[kind]);
        }
        replies.add(new StandInServer.Reply(-30720, o));
    }

    /**
     * 4880 mode 0, byte kind: the player's relations of the kind. Reply 0x8310: byte 0 (mode), byte n,
     * n x (long id, UTF name, byte sex (0 female), byte level, UTF title: his country).
     */
    void relationList(StandInServer server, StandInServer.Role me, int kind, List<StandInServer.Reply> replies) {
        List<StandInServer.Role> rows = new ArrayList<StandInServer.Role>();
        for (Long id : related(me.id, kind)) {
            StandInServer.Role r = findRole(server, id, null);
            if (r != null && rows.size() < 127) {
                rows.add(r);
            }
        }
        StandInServer.Out o = new StandInServer.Out().b(0).b(rows.size());
        for (StandInServer.Role r : rows) {
            StandInServer.Country c = server.country(r.countryId);
            o.l(r.id).u(r.name).b(1).b(r.level).u(c == null ? "" : c.name);
        }
        replies.add(new StandInServer.Reply(-31984, o));
    }
}
