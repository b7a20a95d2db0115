// Stand-in server, generals, their items, equipment, training and prisoners (GeneralPanel).
//
// A role's generals live in StandInServer.Role.generals (list 0, what the login snapshot sends);
// this file keeps the tavern offers and the rules of what each general request changes. Replies
// carry the layouts of GeneralPanel's handlers (the handler's reads are the layout):
//   GL  = short n, n x general entry (StandInServer.generalList); ENTRY = one general entry;
//   BAG = byte n, n x (short item id, int count held now) for the items a request changed.

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

class StandInGenerals implements StandInServer.Area {

    /** Names generals are given (family + given name), portraits and how many the tavern offers. */
    static final String[] FAMILY = {"\u5f20", "\u8d75", "\u9a6c", "\u9ec4", "\u5173", "\u5f90", "\u8bb8", "\u5415", "\u5468", "\u9646"};
    static final String[] GIVEN = {"\u9ad8", "\u6587", "\u5fe0", "\u8fdb", "\u5b89", "\u660e", "\u529b", "\u5178", "\u6cf0", "\u5e73"};
    static final int OFFERS = 3;
    /** The tavern's offers are new each hour, or at once with a recruit item (slot 1..3). */
    static final long TAVERN_HOURS = 3600000L;
    /** Recruit items of the tavern's refresh buttons: slot 1 the list's item (GoodsTable row 2), 2, 3. */
    static final short[] REFRESH_ITEMS = {0, 20, 172, 364};
    /** A dismissed general leaves after this long unless he is reinstated (status 9). */
    static final long DISMISS_MS = 30 * 60000L;
    /** A persuasion or a rescue that failed may be tried again after this long (the prison view shows the time left). */
    static final long PRISON_MS = 20000L;
    static final byte IDLE = 0, CAPTIVE = 3, PRACTICE = 5, LEAVING = 9;
    /** Practice: copper an hour, experience an hour, the most hours at once. */
    static final int PRACTICE_COPPER = 100, PRACTICE_EXP = 50, PRACTICE_HOURS = 24;
    /** Item types (scriptItem.sc): 3 wash points, 4 loyalty, 5 stamina, 6 skill books, 12 commands. */
    static final byte WASH = 3, LOYALTY = 4, STAMINA = 5, BOOK = 6, COMMAND = 12;
    /** The wash item that keeps the growth (scriptItemEffect.sc: "...并保留成长"); the other gives growth points back too. */
    static final short WASH_KEEPING_GROWTH = 31;
    /** Growth training (培养) takes one 将神魂 (item 286, the one the grow-up tab counts and the mall offers) a time. */
    static final short SOUL_ITEM = 286;

    static long nextGeneralId = 700001;

    static class Tavern {
        final List<StandInServer.General> offers = new ArrayList<StandInServer.General>();
        long refreshAt;
    }

    static final Map<StandInServer.Role, Tavern> TAVERNS = new WeakHashMap<StandInServer.Role, Tavern>();
    /** scriptItemEffect.sc (after scriptItem.sc in the server's item table): item id -> the number its effect text names. */
    static Map<Short, Integer> effects;

    static synchronized int effect(StandInServer server, short item) {
        if (effects == null) {
            effects = new java.util.HashMap<Short, Integer>();
            try {
                DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(server.itemTable));
                for (int n = in.readShort(), i = 0; i < n; i++) {
                    in.readShort();
                    in.readUTF();
                    in.readUTF();
                    in.readShort();
                    in.readByte();
                    in.readShort();
                }
                for (int n = in.readShort(), i = 0; i < n; i++) {
                    short id = in.readShort();
                    java.util.regex.Matcher number = java.util.regex.Pattern.compile("\\d+").matcher(in.readUTF());
                    in.readShort();
                    effects.put(id, number.find() ? Integer.parseInt(number.group()) : 0);
                }
            } catch (IOException e) {
                StandInServer.log("no item effect table: " + e);
            }
        }
        Integer n = effects.get(item);
        return n == null ? 0 : n;
    }

    public boolean packet(StandInServer server, StandInServer.Account a, int type, DataInputStream in,
            List<StandInServer.Reply> replies) throws IOException {
        switch (type) {
            case 4635: case 4648: case 4628: case 4640: case 4644: case 4684: case 4646: case 4639:
            case 4643: case 4642: case 4645: case 4725: case 4704: case 4706: case 4688:
            case 4630: case 4632: case 4637: case 4650: case 4660: case 4662: case 4664: case 4667: case 4690: case 4692:
                break;
            default:
                return false;
        }
        StandInServer.Role r = StandInServer.requireRole(a);
        server.settle(r);
        settle(r);
        StandInCity.tables(server);
        equipTables(server);
        switch (type) {
            case 4635: tavern(server, r, in.readByte(), replies); break;
            case 4648: recruit(server, r, in.readLong(), in.readLong(), replies); break;
            case 4628: rename(r, in.readLong(), in.readUTF(), replies); break;
            case 4640: addPoints(r, in.readLong(), in.readShort(), in.readShort(), in.readShort(), replies); break;
            case 4644: dismiss(r, in.readLong(), true, replies); break;
            case 4684: dismiss(r, in.readLong(), false, replies); break;
            case 4646: {
                long id = in.readLong();
                in.readByte();
                soldiers(server, r, id, in.readShort(), in.readInt(), replies);
                break;
            }
            case 4639: loyalty(r, in.readLong(), in.readByte(), in.readShort(), in.readByte(), replies); break;
            case 4643: {
                StandInServer.General g = general(r, in.readLong());
                StandInServer.Out o = new StandInServer.Out().b(g == null ? 1 : 0);
                if (g != null) {
                    o.l(PRACTICE_COPPER).l(PRACTICE_HOURS).i(PRACTICE_EXP);
                }
                replies.add(new StandInServer.Reply(-32221, o));
                break;
            }
            case 4642: practice(r, in.readLong(), in.readShort(), in.readByte(), replies); break;
            case 4645: cancelPractice(r, in.readLong(), replies); break;
            case 4725: growUp(r, in.readLong(), in.readShort(), replies); break;
            case 4704: {
                StandInServer.General g = general(r, in.readLong());
                StandInServer.Out o = new StandInServer.Out();
                if (g == null) {
                    StandInServer.generalList(r.generals, o.b(1));
                } else {
                    skills(g, o.b(0));
                }
                replies.add(new StandInServer.Reply(-32160, o));
                break;
            }
            case 4706: {
                in.readByte();
                learn(r, in.readLong(), in.readShort(), replies);
                break;
            }
            case 4688: {
                StandInServer.General g = general(r, in.readLong());
                StandInServer.Out o = new StandInServer.Out();
                if (g == null) {
                    StandInServer.generalList(r.generals, o.b(1));
                } else {
                    o.b(0).l(g.id).b(g.equipment.length);
                    for (long uid : g.equipment) {
                        o.l(uid);
                    }
                }
                replies.add(new StandInServer.Reply(-32176, o));
                break;
            }
            case 4630: case 4632: case 4637:
                useItem(server, r, type, in.readLong(), in.readShort(), in.readShort(), replies);
                break;
            case 4650: command(r, in.readLong(), in.readShort(), replies); break;
            case 4660: case 4662: case 4664: case 4667: {
                in.readLong();
                prison(server, r, type, in.readLong(), in.readByte(), replies);
                break;
            }
            case 4690: equip(server, r, in.readLong(), in.readLong(), in.readByte(), replies); break;
            case 4692: strengthen(server, r, in.readLong(), in.readLong(), in.readByte(), replies); break;
            default:
                break;
        }
        return true;
    }

    // ------------------------------------------------------------------ generals

    /** A new general of the role's first fief, his numbers drawn at random within the rules. */
    static StandInServer.General newGeneral(StandInServer server, StandInServer.Role r, boolean famous) {
        StandInServer.General g = new StandInServer.General();
        g.id = nextGeneralId++;
        g.name = FAMILY[server.random.nextInt(FAMILY.length)] + GIVEN[server.random.nextInt(GIVEN.length)];
        g.face = (short) (2000 + server.random.nextInt(20));
        g.profession = (byte) (1 + server.random.nextInt(4));
        g.grade = (byte) (famous ? 4 + server.random.nextInt(2) : 1 + server.random.nextInt(3));
        // a general found in the tavern has served before: he comes at level grade + 1, his points unspent
        g.level = (short) (g.grade + 1);
        g.fiefId = r.fiefs.isEmpty() ? 0 : r.fiefs.get(0).id;
        int base = 20 + 10 * g.grade;
        g.force = (short) (base + server.random.nextInt(20));
        g.intellect = (short) (base + server.random.nextInt(20));
        g.leadership = (short) (base + server.random.nextInt(20));
        g.breakout = (short) (5 + server.random.nextInt(10));
        g.growthMax = (short) (5 * g.grade);
        g.pityMax = 10;
        g.expMax = 100 * g.level;
        g.freePoints = (short) (3 * g.grade);
        g.loyalty = 70;
        g.loyaltyMax = 100;
        g.loyaltyCost = 10;
        g.stamina = 100;
        g.staminaMax = 100;
        g.salary = 10 * g.grade;
        derive(g);
        return g;
    }

    /**
     * Attack, defence and the troops a general may lead follow his force, intellect and leadership,
     * and what his equipment raises (scriptEquipType.sc: weapon attack, armour defence, mount
     * leadership, accessory intellect).
     */
    static void derive(StandInServer.General g) {
        int leadership = g.leadership + bonus(g, 2);
        g.attack = (short) (g.force * 2 + bonus(g, 0));
        g.defense = (short) (g.intellect + bonus(g, 3) + leadership + bonus(g, 1));
        g.troopCap = leadership * 10;
        g.soldierLimit = g.troopCap;
    }

    /** A new role's first general: he leads a hundred swordsmen (soldier type 1) of the first fief. */
    static void firstGenerals(StandInServer server, StandInServer.Role r) {
        StandInServer.General g = newGeneral(server, r, false);
        g.soldierType = 1;
        g.soldiers = 100;
        r.generals.add(g);
    }

    static StandInServer.General general(StandInServer.Role r, long id) {
        for (StandInServer.General g : r.generals) {
            if (g.id == id) {
                return g;
            }
        }
        return null;
    }

    /** Brings the role's generals up to now: practice that is over pays PRACTICE_EXP an hour booked (kept in pity while practising), dismissals that are due take effect. */
    static void settle(StandInServer.Role r) {
        long now = System.currentTimeMillis();
        for (Iterator<StandInServer.General> it = r.generals.iterator(); it.hasNext(); ) {
            StandInServer.General g = it.next();
            if (g.status == PRACTICE && g.statusEnds <= now) {
                g.status = IDLE;
                gainExp(g, g.pity * PRACTICE_EXP);
                g.statusEnds = 0;
                g.pity = 0;
            } else if (g.status == LEAVING && g.statusEnds <= now) {
                it.remove();
            }
        }
    }

    /** Experience raises the level: each level needs 100 more than the last and gives 3 free points. */
    static void gainExp(StandInServer.General g, int exp) {
        g.exp += exp;
        while (g.exp >= g.expMax) {
            g.exp -= g.expMax;
            g.level++;
            g.expMax = 100 * g.level;
            g.freePoints += 3;
        }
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

    static void entry(StandInServer.General g, StandInServer.Out o) {
        StandInServer.Out one = new StandInServer.Out();
        StandInServer.generalList(Collections.singletonList(g), one);
        byte[] b = one.bytes();
        o.raw(java.util.Arrays.copyOfRange(b, 2, b.length));
    }

    static void skills(StandInServer.General g, StandInServer.Out o) {
        o.l(g.id).b(g.skills.length);
        for (short id : g.skills) {
            o.s(id);
        }
    }

    /** BAG for the items given (their counts now). */
    static void bag(StandInServer.Role r, StandInServer.Out o, short... ids) {
        o.b(ids.length);
        for (short id : ids) {
            Integer n = r.bag.get(id);
            o.s(id).i(n == null ? 0 : n);
        }
    }

    static boolean take(StandInServer.Role r, short item, int n) {
        return item > 0 && n > 0 && StandInCity.take(r, item, n);
    }

    // ------------------------------------------------------------------ tavern (4635, 4648)

    /**
     * 4635: byte slot (0 look, 1..3 new offers for a recruit item). Reply -32229: byte 0, UTF text,
     * long ms to the next free offers, BAG, byte n, n x (long id, UTF name, byte grade, byte breakout,
     * short portrait, byte profession, short force, short intellect, short leadership, short growth room).
     */
    void tavern(StandInServer server, StandInServer.Role r, byte slot, List<StandInServer.Reply> replies) {
        Tavern t = TAVERNS.get(r);
        if (t == null) {
            TAVERNS.put(r, t = new Tavern());
        }
        long now = System.currentTimeMillis();
        String text = "";
        boolean fresh = now >= t.refreshAt;
        if (slot > 0 && slot < REFRESH_ITEMS.length) {
            if (take(r, REFRESH_ITEMS[slot], 1)) {
                fresh = true;
            } else {
                text = "\u7f3a\u5c11\u62db\u52df\u9053\u5177";
            }
        }
        if (fresh) {
            t.offers.clear();
            for (int i = 0; i < OFFERS; i++) {
                t.offers.add(newGeneral(server, r, slot == 3 && i == 0));
            }
            if (now >= t.refreshAt) {
                t.refreshAt = now + TAVERN_HOURS;
            }
        }
        StandInServer.Out o = new StandInServer.Out().b(0).u(text).l(t.refreshAt - now);
        if (slot > 0 && slot < REFRESH_ITEMS.length) {
            bag(r, o, REFRESH_ITEMS[slot]);
        } else {
            o.b(0);
        }
        o.b(t.offers.size());
        for (StandInServer.General g : t.offers) {
            o.l(g.id).u(g.name).b(g.grade).b(g.breakout).s(g.face).b(g.profession)
                    .s(g.force).s(g.intellect).s(g.leadership).s(g.growthMax - g.growth);
        }
        replies.add(new StandInServer.Reply(-32229, o));
    }

    /** 4648: long fief, long offer. Reply -32216: byte 0 and GL of the role's generals; 1 at the most generals; 2 no such offer. */
    void recruit(StandInServer server, StandInServer.Role r, long fiefId, long offerId, List<StandInServer.Reply> replies) {
        Tavern t = TAVERNS.get(r);
        StandInServer.General offer = null;
        if (t != null) {
            for (StandInServer.General g : t.offers) {
                if (g.id == offerId) {
                    offer = g;
                }
            }
        }
        StandInServer.Fief f = server.fief(r, fiefId);
        StandInServer.Out o = new StandInServer.Out();
        if (r.generals.size() >= server.maxGenerals(r)) {
            o.b(1);
        } else if (offer == null || f == null) {
            o.b(2);
        } else {
            t.offers.remove(offer);
            offer.fiefId = f.id;
            r.generals.add(offer);
            StandInServer.generalList(r.generals, o.b(0));
        }
        replies.add(new StandInServer.Reply(-32216, o));
    }

    // ------------------------------------------------------------------ the general's own page

    /** 4628: long id, UTF name (1..4 characters). Reply -32236: byte result, UTF text, then on 0 long id, UTF name. */
    void rename(StandInServer.Role r, long id, String name, List<StandInServer.Reply> replies) {
        StandInServer.General g = general(r, id);
        name = name.trim();
        StandInServer.Out o = new StandInServer.Out();
        if (g == null) {
            o.b(1).u("\u5c06\u9886\u4e0d\u5b58\u5728");
        } else if (name.length() < 1 || name.length() > 4) {
            o.b(2).u("\u540d\u5b57\u957f\u5ea6\u4e0d\u5bf9");
        } else {
            g.name = name;
            o.b(0).u("").l(g.id).u(g.name);
        }
        replies.add(new StandInServer.Reply(-32236, o));
    }

    /** 4640: long id, short force, intellect, leadership points. Reply -32224: byte 0 and ENTRY, or 1. */
    void addPoints(StandInServer.Role r, long id, short force, short intellect, short leadership, List<StandInServer.Reply> replies) {
        StandInServer.General g = general(r, id);
        StandInServer.Out o = new StandInServer.Out();
        if (g == null || force < 0 || intellect < 0 || leadership < 0 || force + intellect + leadership > g.freePoints
                || force + intellect + leadership == 0) {
            o.b(1);
        } else {
            g.force += force;
            g.intellect += intellect;
            g.leadership += leadership;
            g.freePoints -= force + intellect + leadership;
            derive(g);
            entry(g, o.b(0));
        }
        replies.add(new StandInServer.Reply(-32224, o));
    }

    /**
     * 4644 dismiss (the general leaves after DISMISS_MS, status 9; his soldiers go back to the
     * fief's idle ones) / 4684 reinstate: long id. Reply
     * -32220 / -32180: byte result, UTF text, long id, long copper, then on 0 GL and BAG.
     */
    void dismiss(StandInServer.Role r, long id, boolean leave, List<StandInServer.Reply> replies) {
        StandInServer.General g = general(r, id);
        StandInServer.Out o = new StandInServer.Out();
        int result;
        String text;
        if (g == null) {
            result = 1;
            text = "\u5c06\u9886\u4e0d\u5b58\u5728";
        } else if (leave && g.status != IDLE) {
            result = 2;
            text = "\u5c06\u9886\u4e0d\u7a7a\u95f2";
        } else if (!leave && g.status != LEAVING) {
            result = 2;
            text = "\u5c06\u9886\u672a\u88ab\u89e3\u96c7";
        } else if (leave) {
            result = 0;
            // his soldiers go back to the fief at once (the client drops his troop row)
            for (StandInServer.Fief f : r.fiefs) {
                if (f.id == g.fiefId && g.soldiers > 0) {
                    add(f.idle, g.soldierType, g.soldiers);
                }
            }
            g.soldierType = -1;
            g.soldiers = 0;
            g.status = LEAVING;
            g.statusEnds = System.currentTimeMillis() + DISMISS_MS;
            text = g.name + "\u5c06\u5728" + DISMISS_MS / 60000 + "\u5206\u949f\u540e\u79bb\u5f00";
        } else {
            result = 0;
            g.status = IDLE;
            g.statusEnds = 0;
            text = g.name + "\u5df2\u590d\u804c";
        }
        o.b(result).u(text).l(id).l(r.copper);
        if (result == 0) {
            StandInServer.generalList(r.generals, o);
            o.b(0);
        }
        replies.add(new StandInServer.Reply(leave ? -32220 : -32180, o));
    }

    /**
     * 4646: long id, byte 0, short soldier type, int count: the general leads that many of the type;
     * what he led goes back to his fief's idle soldiers first. Reply -32218: byte 1 done / 0 not,
     * long id, short 0, short 0, short type, short count (what he leads now), then on 1 byte n,
     * n x (byte type, int count) = the fief's idle soldiers.
     */
    void soldiers(StandInServer server, StandInServer.Role r, long id, short type, int count, List<StandInServer.Reply> replies) {
        StandInServer.General g = general(r, id);
        StandInServer.Fief f = g == null ? null : server.fief(r, g.fiefId);
        boolean ok = false;
        if (g != null && f != null && g.status == IDLE && count >= 0 && count <= g.troopCap && type > 0) {
            Map<Byte, Integer> idle = new java.util.TreeMap<Byte, Integer>(f.idle);
            if (g.soldiers > 0) {
                add(idle, g.soldierType, g.soldiers);
            }
            Integer free = idle.get((byte) type);
            if ((free == null ? 0 : free) >= count) {
                add(idle, (byte) type, -count);
                f.idle.clear();
                f.idle.putAll(idle);
                g.soldierType = count > 0 ? (byte) type : -1;
                g.soldiers = count;
                ok = true;
            }
        }
        StandInServer.Out o = new StandInServer.Out().b(ok ? 1 : 0).l(id).s(0).s(0)
                .s(g == null ? -1 : g.soldierType).s(g == null ? 0 : g.soldiers);
        if (ok) {
            StandInServer.troops(f.idle, o);
        }
        replies.add(new StandInServer.Reply(-32218, o));
    }

    /**
     * 4639: long id, byte scope (2 = every general), short points, byte pay (0 copper, 1 gold).
     * Copper costs the general's loyalty cost a point, gold a ten-thousandth of it (at least 1).
     * Reply -32225: byte 0 / 2 failed, byte scope, long id, long 0, long copper, long gold, long
     * silver, then scope 2: byte n, n x (long id, short loyalty, short max); else short, short.
     */
    void loyalty(StandInServer.Role r, long id, byte scope, short points, byte pay, List<StandInServer.Reply> replies) {
        List<StandInServer.General> raise = new ArrayList<StandInServer.General>();
        long copper = 0;
        for (StandInServer.General g : r.generals) {
            if (scope == 2 ? g.loyalty < g.loyaltyMax : g.id == id) {
                int n = scope == 2 ? g.loyaltyMax - g.loyalty : Math.min(points, g.loyaltyMax - g.loyalty);
                if (n > 0) {
                    raise.add(g);
                    copper += (long) g.loyaltyCost * n;
                }
            }
        }
        long gold = Math.max(1, copper / 10000);
        boolean ok = !raise.isEmpty() && (pay == 0 ? r.copper >= copper : r.gold >= gold);
        if (ok) {
            if (pay == 0) {
                r.copper -= copper;
            } else {
                r.gold -= gold;
            }
            for (StandInServer.General g : raise) {
                g.loyalty = scope == 2 ? g.loyaltyMax : (short) Math.min(g.loyaltyMax, g.loyalty + points);
            }
        }
        StandInServer.Out o = new StandInServer.Out().b(ok ? 0 : 2).b(scope).l(id).l(0).l(r.copper).l(r.gold).l(r.silver);
        if (ok) {
            if (scope == 2) {
                o.b(raise.size());
                for (StandInServer.General g : raise) {
                    o.l(g.id).s(g.loyalty).s(g.loyaltyMax);
                }
            } else {
                StandInServer.General g = raise.get(0);
                o.s(g.loyalty).s(g.loyaltyMax);
            }
        }
        replies.add(new StandInServer.Reply(-32225, o));
    }

    /**
     * 4642: long id, short hours, byte pay (0 copper, 1 gold): the general practises (status 5) and
     * gains PRACTICE_EXP an hour when it is over. Reply -32222: byte result (0, -1 no stamina, -2
     * copper, -3 gold, -4 no general, -5 not idle), byte pay, long id, int hours, long ms, long
     * copper or gold left, byte 0 and byte status when the general is known.
     */
    void practice(StandInServer.Role r, long id, short hours, byte pay, List<StandInServer.Reply> replies) {
        StandInServer.General g = general(r, id);
        long copper = (long) PRACTICE_COPPER * hours;
        long gold = copper < 10000 ? 1 : copper / 10000 + 1;
        int result;
        if (g == null) {
            result = -4;
        } else if (g.status != IDLE || hours < 1 || hours > PRACTICE_HOURS) {
            result = -5;
        } else if (g.stamina < 10) {
            result = -1;
        } else if (pay == 0 ? r.copper < copper : r.gold < gold) {
            result = pay == 0 ? -2 : -3;
        } else {
            result = 0;
            if (pay == 0) {
                r.copper -= copper;
            } else {
                r.gold -= gold;
            }
            g.stamina -= 10;
            g.status = PRACTICE;
            g.pity = hours;
            g.statusEnds = System.currentTimeMillis() + hours * 3600000L;
        }
        StandInServer.Out o = new StandInServer.Out().b(result).b(pay).l(id).i(hours)
                .l(g == null ? 0 : Math.max(0, g.statusEnds - System.currentTimeMillis())).l(pay == 0 ? r.copper : r.gold);
        if (g == null) {
            o.b(1);
        } else {
            o.b(0).b(g.status);
        }
        replies.add(new StandInServer.Reply(-32222, o));
    }

    /** 4645: long id: practice stops, the hours done so far count. Reply -32219: byte result, UTF text, byte 0 + ENTRY, or 1 + GL. */
    void cancelPractice(StandInServer.Role r, long id, List<StandInServer.Reply> replies) {
        StandInServer.General g = general(r, id);
        StandInServer.Out o = new StandInServer.Out();
        if (g == null || g.status != PRACTICE) {
            o.b(1).u("\u5c06\u9886\u672a\u5728\u4fee\u70bc").b(g == null ? 1 : 0);
        } else {
            long left = Math.max(0, g.statusEnds - System.currentTimeMillis());
            int done = g.pity - (int) ((left + 3599999L) / 3600000L);
            gainExp(g, Math.max(0, done) * PRACTICE_EXP);
            g.status = IDLE;
            g.statusEnds = 0;
            g.pity = 0;
            o.b(0).u(g.name + "\u505c\u6b62\u4fee\u70bc").b(0);
        }
        if (g == null) {
            StandInServer.generalList(r.generals, o);
        } else {
            entry(g, o);
        }
        replies.add(new StandInServer.Reply(-32219, o));
    }

    /**
     * 4725: long id, short times: each time takes one general-soul item and raises growth (room up
     * to growthMax) by one, which adds a point to force, intellect and leadership. Reply -32139:
     * byte 1 one done / 2 several / -2 no item / -3 growth full / -1 other, then BAG and ENTRY.
     */
    void growUp(StandInServer.Role r, long id, short times, List<StandInServer.Reply> replies) {
        StandInServer.General g = general(r, id);
        StandInServer.Out o = new StandInServer.Out();
        if (g == null || times < 1) {
            o.b(-1);
        } else if (g.growth >= g.growthMax) {
            o.b(-3);
        } else if (!take(r, SOUL_ITEM, Math.min(times, g.growthMax - g.growth))) {
            o.b(-2);
        } else {
            int n = Math.min(times, g.growthMax - g.growth);
            g.growth += n;
            g.force += n;
            g.intellect += n;
            g.leadership += n;
            derive(g);
            o.b(n > 1 ? 2 : 1);
            bag(r, o, SOUL_ITEM);
            entry(g, o);
        }
        replies.add(new StandInServer.Reply(-32139, o));
    }

    /**
     * 4706: byte 0, long id, short book item: the book's skill goes into the first free slot (a skill
     * he knows cannot be learnt again). Reply -32158: byte result, UTF text, byte 0 + ENTRY + skill
     * block (long id, byte n, n x short), or 1 + GL; then BAG.
     */
    void learn(StandInServer.Role r, long id, short book, List<StandInServer.Reply> replies) {
        StandInServer.General g = general(r, id);
        StandInCity.Item item = StandInCity.items.get(book);
        StandInServer.Out o = new StandInServer.Out();
        String text;
        int free = -1;
        boolean known = false;
        if (g != null && item != null) {
            for (int i = g.skills.length - 1; i >= 0; i--) {
                free = g.skills[i] < 0 ? i : free;
                known |= g.skills[i] == item.level;
            }
        }
        if (g == null) {
            text = "\u5c06\u9886\u4e0d\u5b58\u5728";
        } else if (item == null || item.category != BOOK) {
            text = "\u4e0d\u662f\u6280\u80fd\u4e66";
        } else if (known) {
            text = "\u5df2\u5b66\u4f1a\u6b64\u6280\u80fd";
        } else if (free < 0) {
            text = "\u6280\u80fd\u680f\u5df2\u6ee1";
        } else if (!take(r, book, 1)) {
            text = "\u6ca1\u6709\u6b64\u6280\u80fd\u4e66";
        } else {
            g.skills[free] = item.level;
            text = g.name + "\u5b66\u4f1a\u4e86\u65b0\u6280\u80fd";
        }
        o.b(0).u(text);
        if (g == null) {
            StandInServer.generalList(r.generals, o.b(1));
        } else {
            entry(g, o.b(0));
            skills(g, o);
        }
        bag(r, o, book);
        replies.add(new StandInServer.Reply(-32158, o));
    }

    // ------------------------------------------------------------------ items on a general

    /**
     * 4630 (the chooser of loyalty items, category 4) / 4632 stamina / 4637 wash points: long id,
     * short item, short count. Each item does what its scriptItemEffect.sc text says: loyalty or
     * stamina up by the number named; washing gives back the points spent above the level-1
     * numbers, and item 30 the growth's points too (31 keeps the growth).
     * 4630 -> -32234: byte result, BAG, then on 0 long id + ENTRY.
     * 4632 -> -32232: byte result, BAG, then on 0 long id, short stamina, short max.
     * 4637 -> -32227: byte result, on 0 ENTRY, long id, byte soldier type, int soldiers; then BAG.
     */
    void useItem(StandInServer server, StandInServer.Role r, int type, long id, short item, short count, List<StandInServer.Reply> replies) {
        StandInServer.General g = general(r, id);
        StandInCity.Item def = StandInCity.items.get(item);
        byte want = type == 4630 ? LOYALTY : type == 4632 ? STAMINA : WASH;
        int n = Math.max(1, (int) count);
        boolean ok = g != null && def != null && def.category == want && !(want == STAMINA && g.stamina >= g.staminaMax)
                && !(want == LOYALTY && g.loyalty >= g.loyaltyMax) && take(r, item, n);
        if (ok) {
            if (want == LOYALTY) {
                g.loyalty = (short) Math.min(g.loyaltyMax, g.loyalty + effect(server, item) * n);
            } else if (want == STAMINA) {
                g.stamina = (short) Math.min(g.staminaMax, g.stamina + effect(server, item) * n);
            } else {
                int growth = item == WASH_KEEPING_GROWTH ? 0 : g.growth;
                int spent = 3 * (g.level - 1) - g.freePoints;
                int each = spent / 3;
                g.force -= each + growth;
                g.intellect -= each + growth;
                g.leadership -= spent - 2 * each + growth;
                g.freePoints += spent + 3 * growth;
                g.growth -= growth;
                derive(g);
            }
        }
        StandInServer.Out o = new StandInServer.Out().b(ok ? 0 : 1);
        if (want == WASH) {
            if (ok) {
                entry(g, o);
                o.l(g.id).b(g.soldierType).i(g.soldiers);
            }
            bag(r, o, item);
            replies.add(new StandInServer.Reply(-32227, o));
            return;
        }
        bag(r, o, item);
        if (ok && want == LOYALTY) {
            o.l(g.id);
            entry(g, o);
        } else if (ok) {
            o.l(g.id).s(g.stamina).s(g.staminaMax);
        }
        replies.add(new StandInServer.Reply(type == 4630 ? -32234 : -32232, o));
    }

    /**
     * 4650: long id, short command item: opens the item's command on the general for a day, or
     * extends it by a day. Reply -32214: byte 0, BAG, byte 0 + ENTRY, or 1 + GL when nothing changed.
     */
    void command(StandInServer.Role r, long id, short item, List<StandInServer.Reply> replies) {
        StandInServer.General g = general(r, id);
        StandInCity.Item def = StandInCity.items.get(item);
        boolean ok = g != null && def != null && def.category == COMMAND && (g.commandItem < 0 || g.commandItem == item)
                && take(r, item, 1);
        if (ok) {
            long now = System.currentTimeMillis();
            g.commandItem = item;
            g.commandSkill = def.level;
            g.commandEnds = Math.max(now, g.commandEnds) + 24 * 3600000L;
        }
        StandInServer.Out o = new StandInServer.Out().b(0);
        bag(r, o, item);
        if (ok) {
            entry(g, o.b(0));
        } else {
            StandInServer.generalList(r.generals, o.b(1));
        }
        replies.add(new StandInServer.Reply(-32214, o));
    }

    // ------------------------------------------------------------------ prison (4660, 4662, 4664, 4667)

    /** What persuading or rescuing a general costs: 4659's price (StandInCity), copper or gold by his level. */
    static long price(StandInServer.General g, byte pay) {
        return pay == 1 ? 10L * g.level : 100L * g.level;
    }

    /** The lord whose own list holds the captive general of that id, null none (he gave him up). */
    static StandInServer.Role lordOf(StandInServer server, long id) {
        for (StandInServer.Account a : server.accounts.values()) {
            StandInServer.General g = a.role == null ? null : general(a.role, id);
            if (g != null && g.status == CAPTIVE) {
                return a.role;
            }
        }
        return null;
    }

    /** A captive set free (released, rescued, persuaded) stands idle with no soldiers in his fief, no captor named. */
    static void free(StandInServer.General g, long fiefId) {
        g.status = IDLE;
        g.fiefId = fiefId;
        g.soldierType = -1;
        g.soldiers = 0;
        g.statusEnds = g.prisonEnds = 0;
        g.lord = g.country = g.placeName = g.cityName = "";
        g.x = g.y = 0;
    }

    /**
     * The prison's requests: long fief, long general, byte pay (0 copper, 1 gold).
     * 4660 persuade a prisoner held in the role's fiefs (he leaves his lord and joins the role in the
     * fief holding him) -> -32204: byte code (0, -2 at the most generals, -3 again too soon, -5 copper,
     * -6 gold, -7 he stays, 1 no such prisoner), UTF text, on 0 GL of the role's generals, then GL of its prisoners.
     * 4662 release a prisoner (he goes home to his lord) -> -32202: byte code, on 0 GL of prisoners.
     * 4664 rescue an own captive general -> -32200: byte code (0, -20 persuaded already, -4 again too soon,
     * -5 copper, -6 gold, -9 no breakout, 1 not held), boolean true + GL of the role's generals, or false + ENTRY of him.
     * 4667 give up an own captive general (his captor keeps him) -> -32197: byte code, on 0 GL.
     */
    void prison(StandInServer server, StandInServer.Role r, int type, long id, byte pay, List<StandInServer.Reply> replies) {
        StandInServer.General held = null;
        for (StandInServer.General p : r.prisoners) {
            held = p.id == id ? p : held;
        }
        StandInServer.General own = general(r, id);
        own = own != null && own.status == CAPTIVE ? own : null;
        StandInServer.Out o = new StandInServer.Out();
        int code = 1;
        if (type == 4660 || type == 4664) {
            StandInServer.General g = type == 4660 ? held : own;
            StandInServer.Role captor = null;
            for (StandInServer.Account a : server.accounts.values()) {
                for (int i = 0; a.role != null && i < a.role.prisoners.size(); i++) {
                    captor = a.role.prisoners.get(i).id == id ? a.role : captor;
                }
            }
            long cost = g == null ? 0 : price(g, pay);
            long now = System.currentTimeMillis();
            if (g == null) {
                code = 1;
            } else if (type == 4664 && captor == null) {
                code = -20;
            } else if (type == 4660 && r.generals.size() >= server.maxGenerals(r)) {
                code = -2;
            } else if (g.prisonEnds > now) {
                code = type == 4660 ? -3 : -4;
            } else if (pay == 1 ? r.gold < cost : r.copper < cost) {
                code = pay == 1 ? -6 : -5;
            } else {
                code = 0;
                if (pay == 1) {
                    r.gold -= cost;
                } else {
                    r.copper -= cost;
                }
                // each persuasion wears the prisoner's loyalty down by half its most; he yields at none left
                // (-7: he stays); the first rescue does not break out (-9), the next one does
                if (type == 4660) {
                    held.persuaded++;
                    held.loyalty = (short) Math.max(0, held.loyalty - (held.loyaltyMax + 1) / 2);
                    code = held.loyalty > 0 ? -7 : 0;
                } else {
                    own.rescued++;
                    code = own.rescued < 2 ? -9 : 0;
                }
                if (code != 0) {
                    g.prisonEnds = now + PRISON_MS;
                    StandInServer.log("prison: " + g.name + (type == 4660 ? " is not persuaded" : " is not rescued") + ", again in " + PRISON_MS / 1000 + " s");
                } else if (type == 4660) {
                    r.prisoners.remove(held);
                    StandInServer.Role lord = lordOf(server, id);
                    StandInServer.General joins = lord == null ? held : general(lord, id);
                    if (lord != null) {
                        lord.generals.remove(joins);
                    }
                    free(joins, held.fiefId);
                    joins.loyalty = (short) (joins.loyaltyMax / 2);
                    r.generals.add(joins);
                    StandInServer.log("prison: " + joins.name + " is persuaded and joins " + r.name);
                } else {
                    for (Iterator<StandInServer.General> it = captor.prisoners.iterator(); it.hasNext(); ) {
                        if (it.next().id == id) {
                            it.remove();
                        }
                    }
                    free(own, own.fiefId);
                    StandInServer.log("prison: " + own.name + " is rescued and comes home");
                }
            }
            if (type == 4660) {
                o.b(code).u(code == 0 ? held.name + "\u5f52\u987a\u4e86" : "");
                if (code == 0) {
                    StandInServer.generalList(r.generals, o);
                }
                StandInServer.generalList(r.prisoners, o);
                replies.add(new StandInServer.Reply(-32204, o));
            } else {
                o.b(code).z(code != 0);
                if (code == 0) {
                    entry(own, o);
                } else {
                    StandInServer.generalList(r.generals, o);
                }
                replies.add(new StandInServer.Reply(-32200, o));
            }
        } else if (type == 4662) {
            if (held != null) {
                code = 0;
                r.prisoners.remove(held);
                StandInServer.Role lord = lordOf(server, id);
                if (lord != null) {
                    StandInServer.General g = general(lord, id);
                    free(g, g.fiefId);
                }
                StandInServer.generalList(r.prisoners, o.b(0));
            } else {
                o.b(code);
            }
            replies.add(new StandInServer.Reply(-32202, o));
        } else {
            if (own != null) {
                code = 0;
                r.generals.remove(own);
                StandInServer.generalList(r.generals, o.b(0));
            } else {
                o.b(code);
            }
            replies.add(new StandInServer.Reply(-32197, o));
        }
    }

    // ------------------------------------------------------------------ equipment (4690, 4692)

    /** scriptEquip.sc: equipment id -> {slot, level, strengthen level, value}; scriptEquipEffect.sc by strengthen level. */
    static Map<Short, int[]> equipment;
    static Map<Integer, int[]> steps;
    /** The strengthen levels a general's pieces gained here (equipment id -> levels), on top of their table level. */
    static final Map<StandInServer.General, Map<Short, Integer>> STRENGTHENED = new WeakHashMap<StandInServer.General, Map<Short, Integer>>();

    static synchronized void equipTables(StandInServer server) {
        if (equipment != null) {
            return;
        }
        equipment = new java.util.HashMap<Short, int[]>();
        steps = new java.util.HashMap<Integer, int[]>();
        try {
            DataInputStream in = new DataInputStream(new java.io.FileInputStream(new java.io.File(server.scripts, "scriptEquip.sc")));
            for (int n = in.readShort(), i = 0; i < n; i++) {
                short id = in.readShort();
                in.readUTF();
                in.readUTF();
                in.readShort();
                byte slot = in.readByte();
                in.readByte();
                equipment.put(id, new int[] {slot, in.readShort(), in.readByte(), in.readShort()});
            }
            in.close();
            in = new DataInputStream(new java.io.FileInputStream(new java.io.File(server.scripts, "scriptEquipEffect.sc")));
            for (int n = in.readShort(), i = 0; i < n; i++) {
                // level -> material, count, gold, chance (1/10000), fail % normal, fail % special, gain
                steps.put((int) in.readByte(), new int[] {in.readShort(), in.readByte(), in.readInt(), in.readShort(), in.readByte(), in.readByte(), in.readShort()});
            }
            in.close();
        } catch (IOException e) {
            StandInServer.log("no equipment tables: " + e);
        }
    }

    /** The strengthen level of a piece the general has: its table level and what it gained here. */
    static int strength(StandInServer.General g, short id) {
        Map<Short, Integer> gained = STRENGTHENED.get(g);
        Integer n = gained == null ? null : gained.get(id);
        return equipment.get(id)[2] + (n == null ? 0 : n);
    }

    /** What the piece worn in the slot adds: its table value and each step strengthened here. */
    static int bonus(StandInServer.General g, int slot) {
        short id = (short) g.equipment[slot];
        int[] e = equipment == null ? null : equipment.get(id);
        if (e == null) {
            return 0;
        }
        int value = e[3];
        for (int level = e[2]; level < strength(g, id); level++) {
            value += steps.get(level)[6];
        }
        return value;
    }

    /** The reply's blocks: the general's equipment and ENTRY, then BAG of the items given. */
    static void equipped(StandInServer.Role r, StandInServer.General g, StandInServer.Out o, short... items) {
        o.b(0).l(g.id).b(g.equipment.length);
        for (long uid : g.equipment) {
            o.l(uid);
        }
        entry(g, o);
        bag(r, o, items);
    }

    /**
     * 4690: long general, long equipment id, byte 0 put on (from the bag, in place of what the slot
     * held) / 1 take off (into the bag); a piece needs the general at its level. Reply -32174:
     * boolean done, UTF text, byte 0, long id, byte 4, 4 x long worn, ENTRY, BAG, then his troop row
     * (long id, byte type, int soldiers, int limit); or byte 1 and GL, BAG, troop row.
     */
    void equip(StandInServer server, StandInServer.Role r, long id, long piece, byte off, List<StandInServer.Reply> replies) {
        StandInServer.General g = general(r, id);
        int[] e = piece >= Short.MIN_VALUE && piece <= Short.MAX_VALUE ? equipment.get((short) piece) : null;
        short item = (short) piece;
        short old = e == null || g == null ? -1 : (short) g.equipment[e[0]];
        String text;
        boolean done = false;
        if (g == null || e == null) {
            text = "\u6ca1\u6709\u6b64\u88c5\u5907";
        } else if (off == 1 && old != item) {
            text = "\u672a\u88c5\u5907\u6b64\u88c5\u5907";
        } else if (off == 0 && g.level < e[1]) {
            text = "\u5c06\u9886\u7b49\u7ea7\u4e0d\u8db3";
        } else if (off == 0 && !take(r, item, 1)) {
            text = "\u4ed3\u5e93\u4e2d\u6ca1\u6709\u6b64\u88c5\u5907";
        } else {
            done = true;
            if (old >= 0) {
                // back in the bag it is the table's piece again (the bag counts pieces by id)
                StandInCity.give(r, old, 1);
                STRENGTHENED.getOrDefault(g, new java.util.HashMap<Short, Integer>()).remove(old);
            }
            g.equipment[e[0]] = off == 1 ? -1 : item;
            derive(g);
            text = off == 1 ? "\u5378\u4e0b\u6210\u529f" : "\u88c5\u5907\u6210\u529f";
        }
        StandInServer.Out o = new StandInServer.Out().z(done).u(text);
        if (g == null) {
            StandInServer.generalList(r.generals, o.b(1));
            bag(r, o);
            o.l(id).b(-1).i(0).i(0);
        } else {
            equipped(r, g, o, old >= 0 && old != item ? new short[] {item, old} : new short[] {item});
            o.l(g.id).b(g.soldierType).i(g.soldiers).i(g.soldierLimit);
        }
        replies.add(new StandInServer.Reply(-32174, o));
    }

    /**
     * 4692: long general, long equipment id, byte 0 normal / 1 special: a worn piece is strengthened
     * one level by its step (scriptEquipEffect.sc): the step's materials, and its gold for a special
     * one; it holds by the step's chance, else it may lose a level (the step's fail chance). Reply
     * -32172: boolean done, UTF text, byte 0, the general's equipment and ENTRY, BAG; or byte 2, BAG.
     */
    void strengthen(StandInServer server, StandInServer.Role r, long id, long piece, byte special, List<StandInServer.Reply> replies) {
        StandInServer.General g = general(r, id);
        short item = (short) piece;
        boolean worn = false;
        for (int i = 0; g != null && i < g.equipment.length; i++) {
            worn |= g.equipment[i] == piece && equipment.containsKey(item);
        }
        int level = worn ? strength(g, item) : 0;
        int[] step = worn ? steps.get(level) : null;
        String text;
        boolean done = false;
        if (!worn) {
            text = "\u672a\u88c5\u5907\u6b64\u88c5\u5907";
        } else if (step == null) {
            text = "\u5df2\u5f3a\u5316\u5230\u6700\u9ad8";
        } else if (special == 1 && r.gold < step[2]) {
            text = "\u9ec4\u91d1\u4e0d\u8db3";
        } else if (!take(r, (short) step[0], step[1])) {
            text = "\u5f3a\u5316\u6750\u6599\u4e0d\u8db3";
        } else {
            r.gold -= special == 1 ? step[2] : 0;
            Map<Short, Integer> gained = STRENGTHENED.get(g);
            if (gained == null) {
                STRENGTHENED.put(g, gained = new java.util.HashMap<Short, Integer>());
            }
            int change = server.random.nextInt(10000) < step[3] ? 1
                    : server.random.nextInt(100) < step[special == 1 ? 5 : 4] && level > equipment.get(item)[2] ? -1 : 0;
            gained.put(item, level + change - equipment.get(item)[2]);
            derive(g);
            done = change > 0;
            text = (done ? "\u5f3a\u5316\u6210\u529f" : "\u5f3a\u5316\u5931\u8d25") + "\uff0c\u5f3a\u5316\u7b49\u7ea7\u2192" + (level + change);
        }
        StandInServer.Out o = new StandInServer.Out().z(done).u(text);
        if (worn) {
            equipped(r, g, o, step == null ? new short[0] : new short[] {(short) step[0]});
        } else {
            bag(r, o.b(2));
        }
        replies.add(new StandInServer.Reply(-32172, o));
    }
}
