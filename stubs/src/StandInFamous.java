// Stand-in server, famous generals (名将, GeneralPanel's tavern: its ranking and search on the left
// soft key, the country's list on the centre button).
//
// The world's famous generals are drawn once, PER_COUNTRY for each country, from the generals'
// rules (StandInGenerals.newGeneral, famous): each waits at his country's court until a member of
// that country visits him and wins him over; he then serves that lord. A role may hold his album
// (画册) for ALBUM_MS, got by exchange for 名将帖 (item 364, "写给名将的请帖") or for gold; the album
// tells where he is. Replies carry the layouts of GeneralPanel's handlers:
//   ALBUMS = short n, n x (UTF name, short portrait, byte level, long ms left);
//   STOCK  = short pages, short page, byte n, n x (long id, or -1 for a slot whose general has left,
//            then UTF name, byte level, byte 0, short portrait, UTF base, UTF city, byte profession,
//            UTF belongs to, short stars, byte loyalty, long 0, long 0, short growth, short breakout,
//            short attack, short force, short intellect, short leadership, short defence, 3 x short -1).

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

class StandInFamous implements StandInServer.Area {

    static final int PER_COUNTRY = 8;
    static final long ALBUM_MS = 24 * 3600000L;
    /** The exchange's item: one 名将帖 an album. */
    static final short TOKEN = 364;
    static final int GOLD_PER_STAR = 100;
    static final long DAY_MS = 24 * 3600000L;

    static class Famous {
        StandInServer.General g;
        StandInServer.Country country;
        byte stars;
        StandInServer.Role owner;
    }

    static List<Famous> world;
    /** A role's albums: general's name -> end time. */
    static final Map<StandInServer.Role, Map<String, Long>> ALBUMS = new WeakHashMap<StandInServer.Role, Map<String, Long>>();
    /** A role's last visit (ms) and the famous generals won over so far. */
    static final Map<StandInServer.Role, long[]> VISITS = new WeakHashMap<StandInServer.Role, long[]>();

    public boolean packet(StandInServer server, StandInServer.Account a, int type, DataInputStream in,
            List<StandInServer.Reply> replies) throws IOException {
        if (type < 4720 || type > 4728 || type == 4725 || type == 4727) {
            return false;
        }
        StandInServer.Role r = StandInServer.requireRole(a);
        build(server);
        // one who has left his lord (dismissed, given up) is back at his court
        for (Famous f : world) {
            if (f.owner != null && StandInGenerals.general(f.owner, f.g.id) == null) {
                f.owner = null;
                f.g.lord = "";
                f.g.fiefId = 0;
                f.g.status = StandInGenerals.IDLE;
            }
        }
        Map<String, Long> albums = albums(r);
        StandInServer.Out o = new StandInServer.Out();
        switch (type) {
            case 4720: { // the ranking: short page
                List<Famous> all = new ArrayList<Famous>(world);
                Collections.sort(all, new Comparator<Famous>() {
                    public int compare(Famous x, Famous y) {
                        return power(y.g) - power(x.g);
                    }
                });
                int pages = (all.size() + StandInServer.PAGE - 1) / StandInServer.PAGE;
                int page = Math.max(1, Math.min(pages, in.readShort()));
                List<Famous> rows = all.subList((page - 1) * StandInServer.PAGE, Math.min(all.size(), page * StandInServer.PAGE));
                o.s(pages).s(page).b(rows.size());
                for (Famous f : rows) {
                    StandInServer.General g = f.g;
                    o.u(g.name).s(g.face).b(g.level).s(g.profession).s(g.grade).s(g.breakout).s(g.force).s(g.intellect).s(g.leadership);
                }
                replies.add(new StandInServer.Reply(-32144, o));
                break;
            }
            case 4722: { // search: byte 1, UTF name
                in.readByte();
                Famous f = named(in.readUTF().trim());
                if (f == null) {
                    o.b(1);
                } else {
                    o.b(0).u(f.g.name).b(f.stars).s(f.g.force).s(f.g.intellect).s(f.g.leadership)
                            .s(TOKEN).s(1).s(GOLD_PER_STAR * f.stars).z(albums.containsKey(f.g.name));
                }
                replies.add(new StandInServer.Reply(-32142, o));
                break;
            }
            case 4724: { // exchange (0) or buy with gold (1): byte 1, UTF name, byte kind
                in.readByte();
                Famous f = named(in.readUTF());
                byte kind = in.readByte();
                if (f == null) {
                    o.b(1).u("\u6ca1\u6709\u6b64\u540d\u5c06");
                } else if (kind == 1 && r.gold < GOLD_PER_STAR * f.stars) {
                    o.b(1).u("\u9ec4\u91d1\u4e0d\u8db3");
                } else if (kind != 1 && !StandInGenerals.take(r, TOKEN, 1)) {
                    o.b(-3).u("\u540d\u5c06\u5e16\u4e0d\u8db3");
                } else {
                    if (kind == 1) {
                        r.gold -= GOLD_PER_STAR * f.stars;
                    }
                    albums.put(f.g.name, System.currentTimeMillis() + ALBUM_MS);
                    StandInGenerals.bag(r, o.b(0).u("\u83b7\u5f97" + f.g.name + "\u753b\u518c"), TOKEN);
                    albums(albums, o);
                }
                replies.add(new StandInServer.Reply(-32140, o));
                break;
            }
            case 4728: // the albums held: byte 0
                replies.add(new StandInServer.Reply(-32136, albums(albums, o)));
                break;
            case 4726: { // where an album's general is: byte 1, UTF name
                in.readByte();
                Famous f = named(in.readUTF());
                if (f == null || !albums.containsKey(f.g.name)) {
                    o.b(1);
                } else {
                    where(server, f, o.b(0).u(f.g.name));
                }
                replies.add(new StandInServer.Reply(-32138, o));
                break;
            }
            case 4721: { // the country's famous generals: short page, short rows
                int page = in.readShort();
                stock(r, page, o.b(0).u(""));
                replies.add(new StandInServer.Reply(-32143, o));
                break;
            }
            case 4723: { // visit: long id, short page, short rows
                visit(server, r, in.readLong(), in.readShort(), replies);
                break;
            }
        }
        return true;
    }

    static synchronized void build(StandInServer server) {
        if (world != null) {
            return;
        }
        world = new ArrayList<Famous>();
        for (StandInServer.Country c : server.countries) {
            for (int j = 0; j < PER_COUNTRY; j++) {
                int k = world.size();
                Famous f = new Famous();
                f.country = c;
                f.stars = (byte) (1 + j % 3);
                f.g = StandInGenerals.newGeneral(server, new StandInServer.Role(), true);
                // three characters (the tavern's generals have two), the first two unique to him
                f.g.name = StandInGenerals.FAMILY[k % 10] + StandInGenerals.GIVEN[k / 10 * 3 % 10] + StandInGenerals.GIVEN[(k * 7 + 1) % 10];
                f.g.grade = (byte) (3 + f.stars);
                f.g.country = c.name;
                f.g.cityName = server.capital(c.id).name;
                world.add(f);
            }
        }
    }

    static int power(StandInServer.General g) {
        return g.force + g.intellect + g.leadership;
    }

    static Famous named(String name) {
        for (Famous f : world) {
            if (f.g.name.equals(name)) {
                return f;
            }
        }
        return null;
    }

    static Map<String, Long> albums(StandInServer.Role r) {
        Map<String, Long> m = ALBUMS.get(r);
        if (m == null) {
            ALBUMS.put(r, m = new HashMap<String, Long>());
        }
        long now = System.currentTimeMillis();
        for (Iterator<Long> it = m.values().iterator(); it.hasNext(); ) {
            if (it.next() <= now) {
                it.remove();
            }
        }
        return m;
    }

    static StandInServer.Out albums(Map<String, Long> albums, StandInServer.Out o) {
        o.s(albums.size());
        for (Map.Entry<String, Long> e : albums.entrySet()) {
            StandInServer.General g = named(e.getKey()).g;
            o.u(g.name).s(g.face).b(g.level).l(e.getValue() - System.currentTimeMillis());
        }
        return o;
    }

    /**
     * -32138 after byte 0, UTF name: long fief (-1 while at court), then the fief, its id, city, region,
     * x, y; UTF status, UTF lord; byte 0 (at court: long city, UTF city, byte region, short x, y) or 1
     * (in a lord's fief: long city, UTF fief, long fief, UTF city, byte region, short x, y).
     */
    static void where(StandInServer server, Famous f, StandInServer.Out o) {
        if (f.owner == null) {
            StandInServer.City c = server.capital(f.country.id);
            o.l(-1).u("\u5728" + f.country.name + "\u56fd\u90fd\u5f85\u8bbf").u("").b(0)
                    .l(c.id).u(c.name).b(f.country.region).s(c.x).s(c.y);
            return;
        }
        StandInServer.Fief fief = server.fief(f.owner, f.g.fiefId);
        StandInServer.City c = server.city(fief.cityId);
        byte region = server.country(c.countryId).region;
        o.l(fief.id).u(fief.name).l(fief.id).u(c.name).b(region).s(c.x).s(c.y)
                .u("\u6548\u529b\u4e8e" + f.owner.name).u(f.owner.name).b(1)
                .l(c.id).u(fief.name).l(fief.id).u(c.name).b(region).s(c.x).s(c.y);
    }

    /** STOCK of the role's country, page by page. */
    static void stock(StandInServer.Role r, int page, StandInServer.Out o) {
        List<Famous> own = new ArrayList<Famous>();
        for (Famous f : world) {
            if (f.country.id == r.countryId) {
                own.add(f);
            }
        }
        int pages = Math.max(1, (own.size() + StandInServer.PAGE - 1) / StandInServer.PAGE);
        page = Math.max(1, Math.min(pages, page));
        List<Famous> rows = own.subList(Math.min(own.size(), (page - 1) * StandInServer.PAGE), Math.min(own.size(), page * StandInServer.PAGE));
        o.s(pages).s(page).b(rows.size());
        for (Famous f : rows) {
            StandInServer.General g = f.g;
            if (f.owner != null) {
                o.l(-1);
                continue;
            }
            o.l(g.id).u(g.name).b(g.level).b(0).s(g.face).u(f.country.name + "\u56fd\u90fd").u(g.cityName).b(g.profession)
                    .u(f.country.name + "\u56fd\u738b").s(f.stars).b(g.loyalty).l(0).l(0).s(g.growthMax).s(g.breakout)
                    .s(g.attack).s(g.force).s(g.intellect).s(g.leadership).s(g.defense).s(-1).s(-1).s(-1);
        }
    }

    /**
     * 4723: a member of the general's country visits him once a day; the first visit wins him over,
     * each later one with a chance of 1 in (1 + famous generals won before). Reply -32141: int 1 (he
     * joins: STOCK, then his entry), 2 (he declines: STOCK) or 0 (no visit: STOCK), UTF text.
     */
    static void visit(StandInServer server, StandInServer.Role r, long id, int page, List<StandInServer.Reply> replies) {
        long[] v = VISITS.get(r);
        if (v == null) {
            VISITS.put(r, v = new long[2]);
        }
        Famous f = null;
        for (Famous each : world) {
            if (each.g.id == id && each.owner == null && each.country.id == r.countryId) {
                f = each;
            }
        }
        long now = System.currentTimeMillis();
        int finish;
        String text;
        if (f == null) {
            finish = 0;
            text = "\u6b64\u540d\u5c06\u5df2\u4e0d\u5728";
        } else if (now / DAY_MS == v[0] / DAY_MS) {
            finish = 0;
            text = "\u4eca\u65e5\u5df2\u62dc\u8bbf\u8fc7\u540d\u5c06";
        } else if (r.generals.size() >= server.maxGenerals(r)) {
            finish = 0;
            text = "\u5c06\u9886\u5df2\u6ee1";
        } else {
            v[0] = now;
            finish = server.random.nextInt((int) v[1] + 1) == 0 ? 1 : 2;
            text = finish == 1 ? f.g.name + "\u613f\u610f\u6548\u529b" : f.g.name + "\u5a49\u62d2\u4e86\u62dc\u8bbf";
        }
        if (finish == 1) {
            v[1]++;
            f.owner = r;
            f.g.fiefId = r.fiefs.get(0).id;
            f.g.lord = r.name;
            r.generals.add(f.g);
        }
        StandInServer.log("famous: visit " + id + " by " + r.name + ": " + finish + " " + text);
        StandInServer.Out o = new StandInServer.Out().i(finish).u(text);
        stock(r, page, o);
        if (finish == 1) {
            StandInGenerals.entry(f.g, o);
        }
        replies.add(new StandInServer.Reply(-32141, o));
    }
}
