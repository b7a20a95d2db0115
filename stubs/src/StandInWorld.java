// Stand-in server, countries, the world map and other cities (AlertScreen, PanelReset, FiefNotifier).

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class StandInWorld implements StandInServer.Area {

    /** Generals garrisoned in a city (city id -> generals, in the order they came); the army requests fill it. */
    static final Map<Long, List<StandInServer.General>> garrisons = new HashMap<Long, List<StandInServer.General>>();
    /** Garrison soldiers a city holds by its type (capital .. small town). */
    static final int[] GARRISON_LIMIT = {50, 40, 30, 20, 10};

    public boolean packet(StandInServer server, StandInServer.Account a, int type, DataInputStream in,
            List<StandInServer.Reply> replies) throws IOException {
        switch (type) {
            case 5130: {
                // a city's page: byte by (0 id, 1 name), long id, UTF name
                StandInServer.requireRole(a);
                byte by = in.readByte();
                long id = in.readLong();
                String name = in.readUTF().trim();
                StandInServer.City c = null;
                for (StandInServer.City city : server.cities) {
                    if (by == 0 ? city.id == id : city.name.equals(name)) {
                        c = city;
                    }
                }
                StandInServer.Out o = new StandInServer.Out();
                if (c == null) {
                    replies.add(new StandInServer.Reply(-31734, o.b(1).l(id).u("\u67e5\u65e0\u6b64\u57ce")));
                    return true;
                }
                o.b(0).l(c.id).u("");
                server.city(c, o);
                List<StandInServer.Fief> fiefs = new ArrayList<StandInServer.Fief>();
                List<StandInServer.Role> lords = new ArrayList<StandInServer.Role>();
                for (StandInServer.Account other : server.accounts.values()) {
                    if (other.role != null) {
                        for (StandInServer.Fief f : other.role.fiefs) {
                            if (f.cityId == c.id && fiefs.size() < 127) {
                                fiefs.add(f);
                                lords.add(other.role);
                            }
                        }
                    }
                }
                o.b(fiefs.size());
                for (int i = 0; i < fiefs.size(); i++) {
                    o.l(fiefs.get(i).id).u(fiefs.get(i).name).u(lords.get(i).name);
                }
                garrison(server, c, 1, o);
                replies.add(new StandInServer.Reply(-31734, o));
                return true;
            }
            default:
                return false;
        }
    }

    /**
     * A city's garrison as CityBuildMenu.handleGarrisonList reads it: long city id, byte 0, short
     * generals, short soldier limit, short, short, int soldiers, byte pages, byte page, byte n, n x
     * (long general id, int face, UTF name, byte level, byte soldier type, int soldiers, long owner
     * role id, UTF owner, byte mark, UTF owner).
     */
    static void garrison(StandInServer server, StandInServer.City c, int page, StandInServer.Out o) {
        List<StandInServer.General> all = garrisons.get(c.id);
        if (all == null) {
            all = new ArrayList<StandInServer.General>();
        }
        int soldiers = 0;
        for (StandInServer.General g : all) {
            soldiers += g.soldiers;
        }
        int pages = Math.max(1, (all.size() + StandInServer.PAGE - 1) / StandInServer.PAGE);
        page = Math.min(Math.max(1, page), pages);
        List<StandInServer.General> rows = all.subList(Math.min(all.size(), (page - 1) * StandInServer.PAGE),
                Math.min(all.size(), page * StandInServer.PAGE));
        o.l(c.id).b(0).s(all.size()).s(GARRISON_LIMIT[Math.min(c.type, GARRISON_LIMIT.length - 1)]).s(0).s(0)
                .i(soldiers).b(pages).b(page).b(rows.size());
        for (StandInServer.General g : rows) {
            StandInServer.Role owner = null;
            for (StandInServer.Account other : server.accounts.values()) {
                if (other.role != null && other.role.generals.contains(g)) {
                    owner = other.role;
                }
            }
            o.l(g.id).i(g.face).u(g.name).b(g.level).b(g.soldierType).i(g.soldiers).l(owner == null ? -1 : owner.id)
                    .u(owner == null ? "" : owner.name).b(0).u(owner == null ? "" : owner.name);
        }
    }

    /**
     * The header of the player's own country (-32758 category 0, GameConfig.loadHeader): long country
     * id (-1 none), UTF server address, int version, UTF account, int level, long copper, long food,
     * int country rank, long merit, long play time, 4 shorts, UTF role name, UTF title, long time and
     * UTF text of the two timed notices (none).
     */
    static StandInServer.Out header(StandInServer server, StandInServer.Account a, int mode) {
        StandInServer.Role r = StandInServer.requireRole(a);
        StandInServer.Country c = server.country(r.countryId);
        return new StandInServer.Out().b(0).b(mode).l(c == null ? -1 : c.id).u("").i(server.clientVersion).u(a.name)
                .i(r.level).l(r.copper).l(r.food).i(c == null ? 0 : server.countryRank(c)).l(0)
                .l(System.currentTimeMillis() - r.createdAt).s(0).s(0).s(0).s(0).u(r.name).u("")
                .l(0).u("").l(0).u("");
    }
}
