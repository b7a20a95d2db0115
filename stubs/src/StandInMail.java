// Stand-in server, mail, reports, customer service, chat, rewards, companion guide, daily activity and the keep-alive (BattleFlow, ChatPanel, RewardManager, CompanionTourScreen, ActiveDegreeMenu).

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.WeakHashMap;

class StandInMail implements StandInServer.Area {

    /** A row of the message centre: a mail in an in- or outbox (BattleFlow's record tables 0 and 1). */
    static class Record {
        long id;
        byte kind;
        /** The other side: the sender of a received mail, the receiver of a sent one. */
        String name;
        String subject;
        String body;
        long time;
        /** 0 unread, 1 read. */
        byte flag;
    }

    /** A chat line waiting for the next keep-alive of its receiver. */
    static class Line {
        short channel;
        String text;
        long time;
        String sender;
        long cityId;
    }

    /** A customer-service question and the messages under it. */
    static class Ticket {
        long id;
        String category;
        String title;
        /** 0 waiting for an answer, 2 answered, 3 solved (not rated yet), 5 rated. */
        byte type;
        /** 1 once the player has read the latest answer. */
        byte done;
        long time;
        long lastAsked;
        final List<String[]> messages = new ArrayList<String[]>();
        final List<Long> times = new ArrayList<Long>();
    }

    /** What this group keeps of a role. */
    static class Box {
        final List<Record> inbox = new ArrayList<Record>();
        final List<Record> outbox = new ArrayList<Record>();
        /** Inbox rows the client of the current session has been given. */
        final Set<Long> told = new HashSet<Long>();
        final List<Line> chat = new ArrayList<Line>();
        long session;
        /** The resource values the client was last given, to tell a change. */
        String resources = "";
        /** When the identity notice was last given (the login gives it too). */
        long noticeAt;
        long lastChat;
        byte receiveStyle;
        /** Days (yyyymmdd) signed in; cumulative rewards taken (yyyymm * 100 + days); activity rewards taken (yyyymmdd * 10 + level). */
        final Set<Integer> signed = new TreeSet<Integer>();
        final Set<Integer> cumulativeTaken = new HashSet<Integer>();
        final Set<Integer> activityTaken = new HashSet<Integer>();
        /** Per day (yyyymmdd), how often each activity was done: chat, mail, sign-in, guide. */
        final Map<Integer, int[]> activity = new TreeMap<Integer, int[]>();
        final List<Ticket> tickets = new ArrayList<Ticket>();
        final Map<Short, Integer> guideViews = new TreeMap<Short, Integer>();
    }

    /** Each role's box; keyed by the role object, so servers in one JVM stay apart. */
    static final Map<StandInServer.Role, Box> BOXES = new WeakHashMap<StandInServer.Role, Box>();
    static long nextId = 700001;

    /** Rows a record table of the client holds. */
    static final int ROWS = 50;
    static final byte MAIL = 32;
    /** A battle report's kind (the documents' battle tab); its lines of the battle's process a page. */
    static final byte REPORT = 16;
    static final int PROCESS_LINES = 8;
    static final long CHAT_GAP = 5000L;
    /** How often a player without a checked identity is reminded (the login reminds first). */
    static final long REMINDER = 3600000L;
    /** Open customer-service questions a player may have; seconds between two questions on one. */
    static final int OPEN_TICKETS = 5;
    static final long ASK_GAP = 10000L;

    /** ChatPanel channel flags. */
    static final int WORLD = 2, CITY = 4, PRIVATE = 8, COUNTRY = 16, MASTER = 32, SWORN = 64;
    static final short HORN = 9;
    /** Rights the keep-alive gives a role (GameConfig.loadFlags); the client asks only for right 9. */
    static final int RIGHTS = 10;

    /** Daily activity: what each activity earns (points a time, times counted a day), rewards. */
    static final String[] ACTIVITIES = {"\u804a\u5929\u53d1\u8a00", "\u53d1\u9001\u90ae\u4ef6", "\u6bcf\u65e5\u7b7e\u5230", "\u4f34\u6e38\u6307\u5f15"};
    static final int[] ACTIVITY_POINTS = {5, 10, 20, 5};
    static final int[] ACTIVITY_TIMES = {4, 2, 1, 4};
    static final short[] ACTIVITY_LEVELS = {20, 50, 80};
    static final int[] ACTIVITY_COPPER = {1000, 3000, 6000};
    /** Cumulative sign-in rewards: days signed in a month and the copper, food, silver they give. */
    static final byte[] CUMULATIVE_DAYS = {2, 5, 10, 20};
    static final int[][] CUMULATIVE_REWARD = {{2000, 0, 0}, {0, 5000, 0}, {5000, 5000, 0}, {0, 0, 200}};
    static final short MAKEUP_PRICE = 10;
    /** What a day's sign-in (or make-up) gives: copper, food, silver (the panel's 每日签到可以获得). */
    static final int[] DAILY_REWARD = {1000, 0, 100};
    /** The kind of a reward's system notice (BattleFlow's system tab 1). */
    static final byte REWARD_NOTICE = 48;
    /** Customer-service categories; the game questions are the client's FAQ.txt. */
    static final String[] CATEGORIES = {"\u6e38\u620f\u95ee\u9898", "\u5e10\u53f7\u95ee\u9898", "\u5145\u503c\u95ee\u9898", "\u610f\u89c1\u5efa\u8bae"};

    public boolean packet(StandInServer server, StandInServer.Account a, int type, DataInputStream in,
            List<StandInServer.Reply> replies) throws IOException {
        switch (type) {
            case 4370:
                chat(server, a, in, replies);
                return true;
            case 4371:
                box(StandInServer.requireRole(a)).receiveStyle = in.readByte();
                replies.add(new StandInServer.Reply(-32493, new StandInServer.Out().b(0)));
                return true;
            case 4372: {
                // the arena's battle records are checked with the same request: rows not in a box are left to it
                in.mark(8);
                long id = in.readLong();
                Box box = box(StandInServer.requireRole(a));
                if (find(box.inbox, id) == null && find(box.outbox, id) == null) {
                    in.reset();
                    return false;
                }
                readMail(StandInServer.requireRole(a), id, replies);
                return true;
            }
            case 4381:
            case 4383: {
                // a battle report's process page (long id, short page) or result (long id); other ids are the arena's
                in.mark(16);
                long id = in.readLong();
                Record m = find(box(StandInServer.requireRole(a)).inbox, id);
                if (m == null || m.kind != REPORT) {
                    in.reset();
                    return false;
                }
                StandInArmy.Report rep = StandInArmy.REPORTS.get(id);
                if (type == 4381) {
                    replies.add(new StandInServer.Reply(-32483, processPage(id, rep, in.readShort())));
                } else {
                    replies.add(new StandInServer.Reply(-32481, new StandInServer.Out().b(0).l(id).u(rep == null ? "" : m.body)));
                }
                return true;
            }
            case 4374:
                operate(StandInServer.requireRole(a), in.readByte(), in.readByte(), in.readLong(), replies);
                return true;
            case 4376:
                in.readByte();
                sendMail(server, StandInServer.requireRole(a), in.readUTF().trim(), in.readUTF(), in.readUTF(), replies);
                return true;
            case 4378: {
                in.readByte();
                StandInServer.Out o = new StandInServer.Out();
                records(box(StandInServer.requireRole(a)).outbox, o);
                replies.add(new StandInServer.Reply(-32486, o));
                return true;
            }
            case 6154:
                recipients(server, StandInServer.requireRole(a), replies);
                return true;
            case 4130:
                guide(server, StandInServer.requireRole(a), replies);
                return true;
            case 4131: {
                Box box = box(StandInServer.requireRole(a));
                short id = in.readShort();
                Integer n = box.guideViews.get(id);
                box.guideViews.put(id, n == null ? 1 : n + 1);
                done(box, 3);
                return true;
            }
            case 25088:
                replies.add(new StandInServer.Reply(-7680, activity(StandInServer.requireRole(a), new StandInServer.Out())));
                return true;
            case 25090:
                signIn(server, StandInServer.requireRole(a), replies);
                return true;
            case 25092:
                makeUp(server, StandInServer.requireRole(a), in.readShort(), in.readByte(), replies);
                return true;
            case 25094:
                cumulative(server, StandInServer.requireRole(a), replies);
                return true;
            case 25095:
                activityReward(server, StandInServer.requireRole(a), replies);
                return true;
            case 25136:
                tickets(StandInServer.requireRole(a), (byte) 0, replies);
                return true;
            case 25138:
                ticketDetail(StandInServer.requireRole(a), in.readLong(), replies);
                return true;
            case 25140:
                ask(StandInServer.requireRole(a), in.readByte(), in.readLong(), in.readUTF(), in.readUTF(), in.readUTF(),
                        in.readUTF(), replies);
                return true;
            case 25141:
                categories(replies);
                return true;
            case 25143:
                solve(StandInServer.requireRole(a), in.readLong(), in.readByte(), in.readShort(), in.readUTF(), replies);
                return true;
            default:
                return false;
        }
    }

    static synchronized Box box(StandInServer.Role r) {
        Box box = BOXES.get(r);
        if (box == null) {
            box = new Box();
            BOXES.put(r, box);
        }
        return box;
    }

    static StandInServer.Role roleNamed(StandInServer server, String name) {
        return server.roleNamed(name);
    }

    /** The game session of the account, 0 when it has none. */
    static long sessionOf(StandInServer server, StandInServer.Account a) {
        for (StandInServer.GameSession s : server.gameSessions.values()) {
            if (s.account == a) {
                return s.key;
            }
        }
        return 0;
    }

    static boolean online(StandInServer server, StandInServer.Role r) {
        for (StandInServer.GameSession s : server.gameSessions.values()) {
            if (s.account.role == r) {
                return true;
            }
        }
        return false;
    }

    static int today() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }

    /** Counts an activity of today (0 chat, 1 mail, 2 sign-in, 3 guide). */
    static void done(Box box, int activity) {
        int[] n = box.activity.get(today());
        if (n == null) {
            n = new int[ACTIVITIES.length];
            box.activity.put(today(), n);
        }
        n[activity]++;
    }

    // ------------------------------------------------------------------ keep-alive

    /**
     * The keep-alive reply (4368): mode 0 when nothing is new for the player, else mode 1 and the
     * blocks HostPoller reads in turn: resources, config delta, chat lines, new message-centre
     * rows, online reward, changed fiefs, changed techs, notice, world state, fief-detail flag,
     * server time, a flag, the identity notice, the scene module's values, service-ticket updates
     * and the training mode.
     */
    static byte[] keepAlive(StandInServer server, StandInServer.Account a) {
        StandInServer.Role r = a.role;
        if (r == null) {
            return new StandInServer.Out().b(0).bytes();
        }
        synchronized (StandInMail.class) {
            Box box = box(r);
            long now = System.currentTimeMillis();
            long session = sessionOf(server, a);
            if (session != box.session) {
                // a new login: its client holds no rows yet, and the login gave the identity notice
                box.session = session;
                box.told.clear();
                box.resources = "";
                box.noticeAt = now;
            }
            server.settle(r);
            StandInServer.Out resources = new StandInServer.Out();
            resources.l(r.copper).l(r.food).i(server.copperRate(r)).i(server.foodRate(r)).i((int) r.gold).i((int) r.silver)
                    .b(0).b(6).b(0).b(r.level).b(1).l(r.exp).b(6).l(StandInServer.populationUsed(r))
                    .b(7).l(server.populationLimit(r)).b(9).b(server.maxGenerals(r));
            // tag 11: no office card (as at login) and the role's rights; right 9, a country's
            // member (no vagrant) may speak in its channel
            resources.b(11).s(0).b(RIGHTS);
            for (int i = 0; i < RIGHTS; i++) {
                resources.z(i == 9 && r.countryId != 0);
            }
            String values = java.util.Arrays.toString(resources.bytes());
            List<Line> lines = new ArrayList<Line>(box.chat.subList(0, Math.min(127, box.chat.size())));
            List<Record> rows = new ArrayList<Record>();
            for (Record m : box.inbox) {
                if (!box.told.contains(m.id) && rows.size() < ROWS) {
                    rows.add(m);
                }
            }
            StandInServer.Out fiefs = new StandInServer.Out();
            StandInCity.fiefUpdates(server, a, fiefs);
            StandInServer.Out techs = new StandInServer.Out();
            StandInCity.researchQueue(server, a, techs);
            boolean builds = fiefs.bytes()[0] != 0 || techs.bytes()[0] != 0;
            StandInServer.Out reward = new StandInServer.Out();
            onlineReward(server, r, reward);
            String rewardId = java.util.Arrays.toString(java.util.Arrays.copyOf(reward.bytes(), 8));
            values += rewardId;
            StandInServer.Out world = new StandInServer.Out();
            boolean marches = StandInArmy.worldBlock(server, r, world);
            boolean remind = a.verified != 1 && now - box.noticeAt >= REMINDER;
            if (values.equals(box.resources) && lines.isEmpty() && rows.isEmpty() && !builds && !remind && !marches && !r.countryFell) {
                return new StandInServer.Out().b(0).bytes();
            }
            box.resources = values;
            box.chat.removeAll(lines);
            for (Record m : rows) {
                box.told.add(m.id);
            }
            if (remind) {
                box.noticeAt = now;
            }
            StandInServer.Out o = new StandInServer.Out().b(1);
            o.raw(resources.bytes());
            // GameConfig.loadDelta: not expired, no deadline, no changed fields, no new text tables
            // (expired once the role's country fell: then only the text-table flag follows)
            if (r.countryFell) {
                r.countryFell = false;
                o.b(1).z(false);
            } else {
                o.b(0).i(0).b(0).z(false);
            }
            chatLines(lines, o, false);
            records(rows, o);
            o.raw(reward.bytes());
            o.raw(fiefs.bytes()).raw(techs.bytes());
            // Battle.setNotice: no broadcast
            o.u("");
            // WorldState: the army's block (a full load when marches or generals changed, else none)
            o.raw(world.bytes());
            o.z(false);
            o.l(now);
            o.z(false);
            StandInServer.Out notice = new StandInServer.Out();
            StandInServer.antiAddictionNotice(a, notice);
            byte[] n = notice.bytes();
            if (!remind) {
                n[0] = 0;
            }
            o.raw(n);
            // SceneHelper: flag and two values
            o.b(0).s(0).s(0);
            // BattleFlow.updateEntryRating: no service ticket changed (nobody answers them here)
            o.b(0);
            // GeneralPanel.setTrainMode
            o.b(0);
            return o.bytes();
        }
    }

    /** BattleScreen.readOnlineReward (the role group's online reward): long id (-1 none), int seconds until due. */
    static void onlineReward(StandInServer server, StandInServer.Role r, StandInServer.Out o) {
        for (StandInServer.Area area : server.areas) {
            if (area instanceof StandInRole) {
                ((StandInRole) area).onlineReward(r, o);
                return;
            }
        }
        o.l(-1).i(0);
    }

    /** ChatPanel.receiveMessages: byte n, n x (short channel, UTF text, byte 0 own / 1 other, long time, byte vip, UTF sender, [long city]). */
    static void chatLines(List<Line> lines, StandInServer.Out o, boolean own) {
        o.b(lines.size());
        for (Line l : lines) {
            o.s(l.channel).u(l.text).b(own ? 0 : 1).l(l.time).b(0).u(l.sender);
            if (l.channel == CITY) {
                o.l(l.cityId);
            }
        }
    }

    /** BattleFlow.applyBattleRecords: byte n, n x (long id, byte kind, UTF name, UTF subject, long time, byte flag). */
    static void records(List<Record> rows, StandInServer.Out o) {
        int n = Math.min(ROWS, rows.size());
        o.b(n);
        for (int i = 0; i < n; i++) {
            Record m = rows.get(i);
            o.l(m.id).b(m.kind).u(m.name).u(m.subject).l(m.time).b(m.flag);
        }
    }

    // ------------------------------------------------------------------ chat

    /**
     * 4370: short channel, byte 1 + UTF name or byte 0 + long id (private or city target), UTF text.
     * Reply -32494: byte result (0 sent, -1 too soon, -2 no horn for the world channel), UTF, the
     * sender's own line, boolean bag changed + the changed items. The line goes to the keep-alive of
     * every receiver that is online.
     */
    static void chat(StandInServer server, StandInServer.Account a, DataInputStream in, List<StandInServer.Reply> replies)
            throws IOException {
        StandInServer.Role r = StandInServer.requireRole(a);
        short channel = in.readShort();
        String targetName = "";
        long targetId = -1;
        if (in.readByte() == 1) {
            targetName = in.readUTF().trim();
        } else {
            targetId = in.readLong();
        }
        String text = in.readUTF();
        Box box = box(r);
        long now = System.currentTimeMillis();
        StandInServer.Out o = new StandInServer.Out();
        List<StandInServer.Role> to = new ArrayList<StandInServer.Role>();
        int result = 0;
        Integer horns = r.bag.get(HORN);
        StandInServer.Role target = null;
        if (now - box.lastChat < CHAT_GAP) {
            result = -1;
        } else if (channel == WORLD && (horns == null || horns <= 0)) {
            result = -2;
        } else if (text.trim().length() == 0 || text.length() > 100) {
            result = 1;
        } else if (channel == PRIVATE) {
            target = targetName.length() > 0 ? roleNamed(server, targetName) : StandInArmy.role(server, targetId);
            if (target == null || target == r) {
                result = 1;
            } else {
                to.add(target);
            }
        } else if (channel == WORLD || channel == COUNTRY || channel == CITY) {
            for (StandInServer.Account other : server.accounts.values()) {
                StandInServer.Role o2 = other.role;
                if (o2 == null || o2 == r) {
                    continue;
                }
                boolean inCity = false;
                for (StandInServer.Fief f : o2.fiefs) {
                    inCity |= f.cityId == targetId;
                }
                if (channel == WORLD || channel == COUNTRY && o2.countryId == r.countryId && r.countryId != 0
                        || channel == CITY && inCity) {
                    to.add(o2);
                }
            }
        } else if (channel == MASTER || channel == SWORN) {
            for (Long id : related(server, r, channel == MASTER ? 1 : 2)) {
                StandInServer.Role o2 = StandInArmy.role(server, id);
                if (o2 != null) {
                    to.add(o2);
                }
            }
        } else {
            // legions and the system channel: this server has no legions, players do not speak as the system
            result = 1;
        }
        o.b(result).u("");
        if (result != 0) {
            replies.add(new StandInServer.Reply(-32494, o));
            return;
        }
        box.lastChat = now;
        done(box, 0);
        Line own = new Line();
        own.channel = channel;
        own.text = text;
        own.time = now;
        own.sender = channel == PRIVATE ? target.name : r.name;
        own.cityId = targetId;
        List<Line> mine = new ArrayList<Line>();
        mine.add(own);
        chatLines(mine, o, true);
        for (StandInServer.Role o2 : to) {
            if (online(server, o2)) {
                Line l = new Line();
                l.channel = channel;
                l.text = text;
                l.time = now;
                l.sender = r.name;
                l.cityId = targetId;
                Box b = box(o2);
                if (b.chat.size() < 200) {
                    b.chat.add(l);
                }
            }
        }
        if (channel == WORLD) {
            r.bag.put(HORN, horns - 1);
            o.z(true).b(1).s(HORN).i(horns - 1);
            if (horns - 1 <= 0) {
                r.bag.remove(HORN);
            }
        } else {
            o.z(false);
        }
        replies.add(new StandInServer.Reply(-32494, o));
    }

    /** The roles related to this one in the social group's relation of that kind (1 master, 2 sworn). */
    static Set<Long> related(StandInServer server, StandInServer.Role r, int kind) {
        for (StandInServer.Area area : server.areas) {
            if (area instanceof StandInSocial) {
                List<Set<Long>> kinds = ((StandInSocial) area).relations.get(r.id);
                if (kinds != null && kind < kinds.size()) {
                    return kinds.get(kind);
                }
            }
        }
        return new HashSet<Long>();
    }

    // ------------------------------------------------------------------ mail

    static Record find(List<Record> list, long id) {
        for (Record m : list) {
            if (m.id == id) {
                return m;
            }
        }
        return null;
    }

    /**
     * 4376: byte 0, UTF receiver, UTF title, UTF content. Reply -32488: byte 0 sent + UTF text +
     * the new outbox row, or byte 1 + UTF why. The receiver finds it in its inbox (keep-alive).
     */
    static void sendMail(StandInServer server, StandInServer.Role r, String to, String title, String content,
            List<StandInServer.Reply> replies) {
        StandInServer.Role receiver = roleNamed(server, to);
        StandInServer.Out o = new StandInServer.Out();
        String why = null;
        if (receiver == null) {
            why = "\u67e5\u65e0\u6b64\u4eba";
        } else if (receiver == r) {
            why = "\u4e0d\u80fd\u7ed9\u81ea\u5df1\u53d1\u90ae\u4ef6";
        } else if (title.trim().length() == 0 || title.length() > 20 || content.trim().length() == 0 || content.length() > 100) {
            why = "\u6807\u9898\u6216\u5185\u5bb9\u4e0d\u5408\u8981\u6c42";
        }
        if (why != null) {
            replies.add(new StandInServer.Reply(-32488, o.b(1).u(why)));
            return;
        }
        long now = System.currentTimeMillis();
        Record in = new Record();
        in.id = nextId++;
        in.kind = MAIL;
        in.name = r.name;
        in.subject = title;
        in.body = content;
        in.time = now;
        Record out = new Record();
        out.id = nextId++;
        out.kind = MAIL;
        out.name = receiver.name;
        out.subject = title;
        out.body = content;
        out.time = now;
        out.flag = 1;
        add(box(receiver).inbox, in);
        add(box(r).outbox, out);
        done(box(r), 1);
        List<Record> rows = new ArrayList<Record>();
        rows.add(out);
        o.b(0).u("\u90ae\u4ef6\u5df2\u53d1\u9001\u7ed9" + receiver.name);
        records(rows, o);
        replies.add(new StandInServer.Reply(-32488, o));
    }

    /**
     * Puts a row into a role's message centre, which its next keep-alive brings: for other groups'
     * news (kinds 15 to 19 official documents, 47 to 51 system notices); a battle report (kind 16) is
     * read in a layout of its own, from the fight the army group keeps under its row's id.
     */
    static synchronized void post(StandInServer.Role r, byte kind, String from, String subject, String body) {
        Record m = new Record();
        m.id = nextId++;
        m.kind = kind;
        m.name = from;
        m.subject = subject;
        m.body = body;
        m.time = System.currentTimeMillis();
        add(box(r).inbox, m);
    }

    /** Newest first; a box keeps as many rows as the client shows. */
    static void add(List<Record> list, Record m) {
        list.add(0, m);
        while (list.size() > ROWS) {
            list.remove(list.size() - 1);
        }
    }

    /** 4372: long id. Reply -32492: byte table (0 inbox, 1 outbox), long id, UTF body (a battle report: its layout), boolean false; the row is read from now on. */
    static void readMail(StandInServer.Role r, long id, List<StandInServer.Reply> replies) {
        Box box = box(r);
        Record m = find(box.inbox, id);
        int table = 0;
        if (m == null) {
            m = find(box.outbox, id);
            table = 1;
        }
        StandInServer.Out o = new StandInServer.Out();
        if (m == null) {
            // a row the server no longer has: the client shows that the content could not be fetched
            replies.add(new StandInServer.Reply(-32492, o.b(0).l(-1)));
            return;
        }
        m.flag = 1;
        o.b(table).l(id);
        if (m.kind == REPORT) {
            report(StandInArmy.REPORTS.get(id), o);
        } else {
            o.u(m.body);
        }
        replies.add(new StandInServer.Reply(-32492, o.z(false)));
    }

    /**
     * A battle report as the report viewer reads it (BattleFlow.applyReportRecord): byte 0, UTF the
     * place, UTF the outcome, the enemy generals taken, the own generals taken, int enemy soldiers
     * killed (+ per type), int own soldiers lost (+ per type, own and enemy), UTF spoils, the own
     * generals (a text each).
     */
    static void report(StandInArmy.Report rep, StandInServer.Out o) {
        if (rep == null) {
            o.b(0).u("").u("").b(0).b(0).i(0).i(0).u("").b(0);
            return;
        }
        StandInFight f = rep.fight;
        boolean won = f.winner == rep.side;
        o.b(0).u(rep.place).u(won ? "\u6211\u519b\u80dc\u5229!" : "\u6211\u519b\u5931\u8d25!");
        for (boolean ours : new boolean[] {false, true}) {
            // the beaten side's generals are the captives
            List<String> taken = won != ours ? rep.captives : new ArrayList<String>();
            o.b(taken.size());
            for (String n : taken) {
                o.u(n);
            }
        }
        int killed = lost(f, 1 - rep.side, null);
        o.i(killed);
        if (killed > 0) {
            lost(f, 1 - rep.side, o);
        }
        int lost = lost(f, rep.side, null);
        o.i(lost);
        if (lost > 0) {
            lost(f, rep.side, o);
            lost(f, 1 - rep.side, o);
        }
        o.u(rep.loot > 0 && rep.side == 0 && won ? "\u94dc\u5e01" + rep.loot : "");
        List<StandInFight.Unit> own = new ArrayList<StandInFight.Unit>();
        for (StandInFight.Unit u : f.units) {
            if (u.side == rep.side) {
                own.add(u);
            }
        }
        o.b(own.size());
        for (StandInFight.Unit u : own) {
            o.u(u.name + "\n\u5175\u529b " + u.start + "\u2192" + u.count + "\n"
                    + (rep.captives.contains(u.name) ? "\u88ab\u4fd8" : u.count > 0 ? "\u5b58\u6d3b" : "\u9635\u4ea1"));
        }
    }

    /** The soldiers a side lost; with o, written as byte n, n x (short soldier type, short lost). */
    static int lost(StandInFight f, int side, StandInServer.Out o) {
        Map<Short, Integer> byType = new TreeMap<Short, Integer>();
        int all = 0;
        for (StandInFight.Unit u : f.units) {
            if (u.side == side && u.start > u.count) {
                Integer n = byType.get(u.type);
                byType.put(u.type, (n == null ? 0 : n) + u.start - u.count);
                all += u.start - u.count;
            }
        }
        if (o != null) {
            o.b(byType.size());
            for (Map.Entry<Short, Integer> e : byType.entrySet()) {
                o.s(e.getKey()).s(Math.min(Short.MAX_VALUE, e.getValue()));
            }
        }
        return all;
    }

    /** The battle told in lines, one an action of the fight (what the battle view played). */
    static List<String> process(StandInArmy.Report rep) throws IOException {
        List<String> lines = new ArrayList<String>();
        if (rep == null) {
            return lines;
        }
        StandInFight f = rep.fight;
        Map<Long, Integer> soldiers = new TreeMap<Long, Integer>();
        for (StandInFight.Unit u : f.units) {
            soldiers.put(u.id, u.start);
        }
        for (StandInFight.Action act : f.actions) {
            DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(act.data));
            byte kind = in.readByte();
            int t = in.readInt();
            String when = "\u7b2c" + (t / StandInFight.ROUND_MS) + "\u56de\u5408 ";
            if (kind == StandInFight.ATTACK) {
                in.readByte();
                StandInFight.Unit a = f.unit(in.readLong());
                in.readShort();
                in.readByte();
                StandInFight.Unit b = f.unit(in.readLong());
                in.readShort();
                in.readInt();
                int left = in.readInt();
                lines.add(when + a.name + "\u653b\u51fb" + b.name + "\uff0c\u6d88\u706d" + (soldiers.get(b.id) - left)
                        + "\uff0c\u4f59\u5175" + left);
                soldiers.put(b.id, left);
            } else if (kind == StandInFight.MOVE) {
                lines.add(when + f.unit(in.readLong()).name + "\u4e0a\u9635");
            } else if (kind == StandInFight.LEAVE) {
                String name = f.unit(in.readLong()).name;
                lines.add(when + name + (in.readByte() == StandInFight.RETREAT ? "\u64a4\u9000" : "\u6218\u8d25"));
            } else if (kind == StandInFight.END) {
                lines.add((in.readByte() == 0 ? rep.attacker : rep.defender) + "\u83b7\u80dc");
            }
        }
        return lines;
    }

    /**
     * 4381 -> -32483 (BattleFlow.handleCourseReply): byte 0, long id, short lines, short pages,
     * short page, short first line, byte n, n x UTF; a page of PROCESS_LINES lines.
     */
    static StandInServer.Out processPage(long id, StandInArmy.Report rep, int page) throws IOException {
        List<String> lines = process(rep);
        int pages = Math.max(1, (lines.size() + PROCESS_LINES - 1) / PROCESS_LINES);
        page = Math.max(1, Math.min(pages, page));
        int first = (page - 1) * PROCESS_LINES;
        int n = Math.max(0, Math.min(PROCESS_LINES, lines.size() - first));
        StandInServer.Out o = new StandInServer.Out().b(0).l(id).s(lines.size()).s(pages).s(page).s(first).b(n);
        for (int i = 0; i < n; i++) {
            o.u(lines.get(first + i));
        }
        return o;
    }

    /**
     * 4374: byte op (0 delete, 1 mark read), byte group (-1 / 0 one row of the in- / outbox by id,
     * 1 all, 2..5 the document tabs, 6 inbox mail, 7 outbox, 8..11 the system tabs), long id.
     * Reply -32490: byte result, byte group, then byte 1 + the ids now read, or byte 0 + the whole
     * table left after the delete.
     */
    static void operate(StandInServer.Role r, byte op, byte group, long id, List<StandInServer.Reply> replies) {
        Box box = box(r);
        List<Record> table = group == 0 || group == 7 ? box.outbox : box.inbox;
        List<Record> hit = new ArrayList<Record>();
        for (Record m : table) {
            if (group <= 0 ? m.id == id : inGroup(m, group)) {
                hit.add(m);
            }
        }
        StandInServer.Out o = new StandInServer.Out().b(hit.isEmpty() && group <= 0 ? 1 : 0).b(group);
        if (op == 1) {
            o.b(1).b(Math.min(127, hit.size()));
            for (int i = 0; i < hit.size() && i < 127; i++) {
                hit.get(i).flag = 1;
                o.l(hit.get(i).id);
            }
        } else {
            table.removeAll(hit);
            o.b(0);
            records(table, o);
            if (table == box.inbox) {
                // the client now holds every row left, new ones included: the keep-alive does not bring them again
                for (Record m : table) {
                    box.told.add(m.id);
                }
            }
        }
        replies.add(new StandInServer.Reply(-32490, o));
    }

    /** The rows of a tab of the message centre (BattleFlow.collectIdsByType). */
    static boolean inGroup(Record m, int group) {
        int k = m.kind;
        switch (group) {
            case 1: return true;
            case 2: return k >= 15 && k <= 19;
            case 3: return k == 17;
            case 4: return k == 16;
            case 5: return k == 18;
            case 6: return k == MAIL;
            case 7: return true;
            case 8: return k >= 47 && k <= 51;
            case 9: return k == 48;
            case 10: return k == 49;
            case 11: return k == 50;
            default: return false;
        }
    }

    /**
     * 6154: byte 0. Reply -30710: byte n, n x (long id, UTF name, short level, byte 0, byte relation,
     * UTF country): the roles the player may pick as receiver, its friends, master and sworn brothers.
     */
    static void recipients(StandInServer server, StandInServer.Role r, List<StandInServer.Reply> replies) {
        List<StandInServer.Role> roles = new ArrayList<StandInServer.Role>();
        List<Integer> kinds = new ArrayList<Integer>();
        for (int kind = 0; kind < 3; kind++) {
            for (Long id : related(server, r, kind)) {
                StandInServer.Role o2 = StandInArmy.role(server, id);
                if (o2 != null && !roles.contains(o2) && roles.size() < 127) {
                    roles.add(o2);
                    kinds.add(kind);
                }
            }
        }
        StandInServer.Out o = new StandInServer.Out().b(roles.size());
        for (int i = 0; i < roles.size(); i++) {
            StandInServer.Role o2 = roles.get(i);
            StandInServer.Country c = server.country(o2.countryId);
            o.l(o2.id).u(o2.name).s(o2.level).b(0).b(kinds.get(i)).u(c == null ? "" : c.name);
        }
        replies.add(new StandInServer.Reply(-30710, o));
    }

    // ------------------------------------------------------------------ companion guide

    /** The guide's tips (scriptBanyou.sc ids), read once. */
    static List<Short> tips;

    static synchronized List<Short> tips() {
        if (tips == null) {
            tips = new ArrayList<Short>();
            try {
                DataInputStream in = new DataInputStream(new FileInputStream(new File("src/main/resources/script/scriptBanyou.sc")));
                for (int n = in.readShort(), i = 0; i < n; i++) {
                    tips.add(in.readShort());
                    in.readUTF();
                    in.readUTF();
                    in.readUTF();
                    in.readByte();
                    in.readShort();
                }
                in.close();
            } catch (IOException e) {
                StandInServer.log("no guide table: " + e);
            }
        }
        return tips;
    }

    /**
     * 4130. Reply -32734: UTF title, byte n, n x short tip (the tips not looked at yet first), byte m,
     * m x long activity key, byte k, k x (UTF name, UTF text): the player's growth so far.
     */
    static void guide(StandInServer server, StandInServer.Role r, List<StandInServer.Reply> replies) {
        server.settle(r);
        Box box = box(r);
        List<Short> list = new ArrayList<Short>();
        for (Short id : tips()) {
            if (!box.guideViews.containsKey(id)) {
                list.add(id);
            }
        }
        for (Short id : tips()) {
            if (box.guideViews.containsKey(id)) {
                list.add(id);
            }
        }
        StandInServer.Out o = new StandInServer.Out().u("\u4f34\u6e38").b(Math.min(127, list.size()));
        for (int i = 0; i < list.size() && i < 127; i++) {
            o.s(list.get(i));
        }
        // the activity keys: the activity centre's activities (its tab 0 entries)
        o.b(StandInRole.ENTRIES[0].length);
        for (int i = 0; i < StandInRole.ENTRIES[0].length; i++) {
            o.l(StandInRole.entryId(0, i));
        }
        int buildings = 0;
        int hall = 0;
        for (StandInServer.Fief f : r.fiefs) {
            for (StandInServer.Building b : f.buildings) {
                buildings += b.type >= 0 && b.level > 0 ? 1 : 0;
            }
            hall = Math.max(hall, StandInServer.highest(f, StandInServer.HALL));
        }
        String[][] growth = {
            {"\u541b\u4e3b\u7b49\u7ea7", "Lv." + r.level},
            {"\u5c01\u5730", r.fiefs.size() + "\u5757\uff0c\u5e9c\u90b8" + hall + "\u7ea7\uff0c\u5efa\u7b51" + buildings + "\u5ea7"},
            {"\u5c06\u9886", r.generals.size() + "\u540d"},
            {"\u4ea7\u91cf", "\u94dc\u94b1" + server.copperRate(r) + "/\u5c0f\u65f6\uff0c\u7cae\u98df" + server.foodRate(r) + "/\u5c0f\u65f6"},
        };
        o.b(growth.length);
        for (String[] g : growth) {
            o.u(g[0]).u(g[1]);
        }
        replies.add(new StandInServer.Reply(-32734, o));
    }

    // ------------------------------------------------------------------ daily activity

    static int points(Box box) {
        int[] n = box.activity.get(today());
        int sum = 0;
        for (int i = 0; n != null && i < n.length; i++) {
            sum += Math.min(n[i], ACTIVITY_TIMES[i]) * ACTIVITY_POINTS[i];
        }
        return sum;
    }

    /** Days of this month before today the player did not sign in. */
    static List<Integer> missed(Box box) {
        List<Integer> days = new ArrayList<Integer>();
        int today = today();
        for (int d = today / 100 * 100 + 1; d < today; d++) {
            if (!box.signed.contains(d)) {
                days.add(d);
            }
        }
        return days;
    }

    static int signedThisMonth(Box box) {
        int n = 0;
        for (int d : box.signed) {
            n += d / 100 == today() / 100 ? 1 : 0;
        }
        return n;
    }

    /**
     * 25088. Reply -7680 (ActiveDegreeMenu.parseResponse): byte 0, long entry, short make-up price,
     * byte make-up days, byte 0, byte 0, byte 0, byte signed n + n days, byte missed m + m days,
     * byte k cumulative rewards (byte days, UTF reward, byte taken), UTF daily reward, long 0, short
     * points, short r activity rows (3 UTF), short 0, byte l levels (short points, UTF reward,
     * short taken).
     */
    static StandInServer.Out activity(StandInServer.Role r, StandInServer.Out o) {
        Box box = box(r);
        int month = today() / 100;
        List<Integer> signed = new ArrayList<Integer>();
        for (int d : box.signed) {
            if (d / 100 == month) {
                signed.add(d);
            }
        }
        List<Integer> missed = missed(box);
        o.b(0).l(-1).s(MAKEUP_PRICE).b(1).b(0).b(0).b(0);
        o.b(signed.size());
        for (int d : signed) {
            o.b(d % 100);
        }
        o.b(missed.size());
        for (int d : missed) {
            o.b(d % 100);
        }
        o.b(CUMULATIVE_DAYS.length);
        for (int i = 0; i < CUMULATIVE_DAYS.length; i++) {
            o.b(CUMULATIVE_DAYS[i]).u(rewardText(CUMULATIVE_REWARD[i][0], CUMULATIVE_REWARD[i][1], CUMULATIVE_REWARD[i][2]))
                    .b(box.cumulativeTaken.contains(month * 100 + CUMULATIVE_DAYS[i]) ? 1 : 0);
        }
        o.u(rewardText(DAILY_REWARD[0], DAILY_REWARD[1], DAILY_REWARD[2]));
        o.l(0).s(points(box));
        int[] n = box.activity.get(today());
        o.s(ACTIVITIES.length);
        for (int i = 0; i < ACTIVITIES.length; i++) {
            int times = n == null ? 0 : Math.min(n[i], ACTIVITY_TIMES[i]);
            o.u(ACTIVITIES[i]).u(times + "/" + ACTIVITY_TIMES[i]).u("+" + ACTIVITY_POINTS[i]);
        }
        o.s(0);
        o.b(ACTIVITY_LEVELS.length);
        for (int i = 0; i < ACTIVITY_LEVELS.length; i++) {
            boolean taken = box.activityTaken.contains(today() * 10 + i);
            o.s(ACTIVITY_LEVELS[i]).u(rewardText(ACTIVITY_COPPER[i], 0, 0) + (taken ? "\uff08\u5df2\u9886\u53d6\uff09" : ""))
                    .s(taken ? 1 : 0);
        }
        return o;
    }

    static String rewardText(int copper, int food, int silver) {
        StringBuilder s = new StringBuilder();
        if (copper > 0) {
            s.append("\u94dc\u94b1").append(copper).append(' ');
        }
        if (food > 0) {
            s.append("\u7cae\u98df").append(food).append(' ');
        }
        if (silver > 0) {
            s.append("\u767d\u94f6").append(silver).append(' ');
        }
        return s.toString().trim();
    }

    /** 25090 (empty). Reply -7678: byte 0 (the day's reward given), or byte 1 + UTF why. */
    static void signIn(StandInServer server, StandInServer.Role r, List<StandInServer.Reply> replies) {
        Box box = box(r);
        StandInServer.Out o = new StandInServer.Out();
        if (!box.signed.add(today())) {
            o.b(1).u("\u4eca\u5929\u5df2\u7ecf\u7b7e\u5230\u8fc7\u4e86");
        } else {
            done(box, 2);
            daily(server, r, 1);
            o.b(0);
        }
        replies.add(new StandInServer.Reply(-7678, o));
    }

    /** 25092: short price, byte days, byte 0. Reply -7676: byte 0, or byte 1 + UTF why; the latest missed days are signed for gold. */
    static void makeUp(StandInServer server, StandInServer.Role r, short price, byte days, List<StandInServer.Reply> replies) {
        Box box = box(r);
        List<Integer> missed = missed(box);
        StandInServer.Out o = new StandInServer.Out();
        long cost = (long) MAKEUP_PRICE * days;
        if (missed.isEmpty() || days < 1 || days > missed.size()) {
            o.b(1).u("\u65e0\u53ef\u8865\u7b7e\u5929\u6570");
        } else if (price != MAKEUP_PRICE) {
            o.b(1).u("\u8865\u7b7e\u4ef7\u683c\u5df2\u53d8\u52a8");
        } else if (r.gold < cost) {
            o.b(1).u("\u9ec4\u91d1\u4e0d\u8db3");
        } else {
            r.gold -= cost;
            for (int i = 0; i < days; i++) {
                box.signed.add(missed.get(missed.size() - 1 - i));
            }
            daily(server, r, days);
            o.b(0);
        }
        replies.add(new StandInServer.Reply(-7676, o));
    }

    /** Gives the daily sign-in reward for so many days. */
    static void daily(StandInServer server, StandInServer.Role r, int days) {
        server.settle(r);
        r.copper += (long) DAILY_REWARD[0] * days;
        r.food += (long) DAILY_REWARD[1] * days;
        r.silver += (long) DAILY_REWARD[2] * days;
    }

    /** 25094: byte 0. Reply -7674: byte 0, or byte 1 + UTF why; gives the first cumulative reward reached and not taken. */
    static void cumulative(StandInServer server, StandInServer.Role r, List<StandInServer.Reply> replies) {
        Box box = box(r);
        int month = today() / 100;
        int signed = signedThisMonth(box);
        StandInServer.Out o = new StandInServer.Out();
        for (int i = 0; i < CUMULATIVE_DAYS.length; i++) {
            if (signed >= CUMULATIVE_DAYS[i] && box.cumulativeTaken.add(month * 100 + CUMULATIVE_DAYS[i])) {
                server.settle(r);
                r.copper += CUMULATIVE_REWARD[i][0];
                r.food += CUMULATIVE_REWARD[i][1];
                r.silver += CUMULATIVE_REWARD[i][2];
                replies.add(new StandInServer.Reply(-7674, o.b(0)));
                return;
            }
        }
        replies.add(new StandInServer.Reply(-7674, o.b(1).u("\u6ca1\u6709\u53ef\u9886\u53d6\u7684\u7d2f\u8ba1\u5956\u52b1")));
    }

    /**
     * 25095: byte 0. Reply -7673: byte 0, or byte 1 + UTF why; gives the lowest activity level
     * reached and not taken, then the panel again (-7680) and a reward notice for the message centre.
     */
    static void activityReward(StandInServer server, StandInServer.Role r, List<StandInServer.Reply> replies) {
        Box box = box(r);
        int points = points(box);
        StandInServer.Out o = new StandInServer.Out();
        for (int i = 0; i < ACTIVITY_LEVELS.length; i++) {
            if (points >= ACTIVITY_LEVELS[i] && box.activityTaken.add(today() * 10 + i)) {
                server.settle(r);
                r.copper += ACTIVITY_COPPER[i];
                replies.add(new StandInServer.Reply(-7673, o.b(0)));
                // the panel again (the level now taken) and the reward's notice in the message centre
                replies.add(new StandInServer.Reply(-7680, activity(r, new StandInServer.Out())));
                post(r, REWARD_NOTICE, "\u7cfb\u7edf", "\u6d3b\u8dc3\u5ea6\u5956\u52b1", "\u8fbe\u6210" + ACTIVITY_LEVELS[i]
                        + "\u6d3b\u8dc3\uff0c\u83b7\u5f97" + rewardText(ACTIVITY_COPPER[i], 0, 0));
                return;
            }
        }
        replies.add(new StandInServer.Reply(-7673, o.b(1).u("\u6d3b\u8dc3\u5ea6\u4e0d\u8db3")));
    }

    // ------------------------------------------------------------------ customer service

    static Ticket ticket(Box box, long id) {
        for (Ticket t : box.tickets) {
            if (t.id == id) {
                return t;
            }
        }
        return null;
    }

    static void ticketRow(Ticket t, StandInServer.Out o) {
        o.l(t.id).u(t.title).b(t.type).b(t.done).l(t.time);
    }

    /** 25136 (empty). Reply -7632: short 0, byte 0 (whole list), byte n, n x (long id, UTF title, byte type, byte read, long time), newest first. */
    static void tickets(StandInServer.Role r, byte type, List<StandInServer.Reply> replies) {
        Box box = box(r);
        StandInServer.Out o = new StandInServer.Out().s(0).b(type).b(box.tickets.size());
        for (Ticket t : box.tickets) {
            ticketRow(t, o);
        }
        replies.add(new StandInServer.Reply(-7632, o));
    }

    /**
     * 25138: long id. Reply -7630: short 0, long id, byte type, UTF title, long time, long ms until
     * the next question may be asked, short n, n x (byte 0 player / 1 service, byte 0, UTF who, UTF
     * text, long time); short -1002 for a question the player does not have.
     */
    static void ticketDetail(StandInServer.Role r, long id, List<StandInServer.Reply> replies) {
        Ticket t = ticket(box(r), id);
        StandInServer.Out o = new StandInServer.Out();
        if (t == null) {
            replies.add(new StandInServer.Reply(-7630, o.s(-1002)));
            return;
        }
        t.done = 1;
        long wait = Math.max(0, t.lastAsked + ASK_GAP - System.currentTimeMillis());
        o.s(0).l(t.id).b(t.type).u(t.title).l(t.time).l(t.type >= 3 ? 0 : wait).s(t.messages.size());
        for (int i = 0; i < t.messages.size(); i++) {
            String[] m = t.messages.get(i);
            o.b(m[0].equals("0") ? 0 : 1).b(0).u(m[1]).u(m[2]).l(t.times.get(i));
        }
        replies.add(new StandInServer.Reply(-7630, o));
    }

    /**
     * 25140: byte 0 new question / 1 follow-up, long question id, UTF category, UTF title, UTF text,
     * UTF phone. A new question answers with the whole list (-7632), a follow-up with the question's
     * detail (-7630); an error with -7632 and its code.
     */
    static void ask(StandInServer.Role r, byte type, long id, String category, String title, String text, String phone,
            List<StandInServer.Reply> replies) {
        Box box = box(r);
        long now = System.currentTimeMillis();
        int code = 0;
        Ticket t = null;
        if (type == 0) {
            int open = 0;
            for (Ticket o : box.tickets) {
                open += o.type < 3 ? 1 : 0;
            }
            if (open >= OPEN_TICKETS) {
                code = -2;
            } else if (category.trim().length() == 0) {
                code = -1003;
            } else if (category.length() > 10) {
                code = -1004;
            } else if (title.trim().length() == 0) {
                code = -1005;
            } else if (title.length() < 2 || title.length() > 20) {
                code = -1006;
            } else if (text.trim().length() == 0) {
                code = -1007;
            } else if (text.length() < 5 || text.length() > 100) {
                code = -1008;
            } else if (phone.length() > 0 && (phone.length() != 11 || !digits(phone))) {
                code = -1009;
            }
        } else {
            t = ticket(box, id);
            if (t == null) {
                code = -1002;
            } else if (t.type >= 3) {
                code = -3;
            } else if (now - t.lastAsked < ASK_GAP) {
                code = -10;
            } else if (text.trim().length() == 0) {
                code = -1007;
            } else if (text.length() > 100) {
                code = -1008;
            }
        }
        if (code != 0) {
            replies.add(new StandInServer.Reply(-7632, new StandInServer.Out().s(code).b(type)));
            return;
        }
        if (type == 0) {
            t = new Ticket();
            t.id = nextId++;
            t.category = category;
            t.title = title;
            t.time = now;
            t.done = 1;
            box.tickets.add(0, t);
        }
        t.lastAsked = now;
        t.type = 0;
        t.messages.add(new String[] {"0", r.name, text});
        t.times.add(now);
        if (type == 0) {
            tickets(r, (byte) 0, replies);
        } else {
            ticketDetail(r, t.id, replies);
        }
    }

    static boolean digits(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) < '0' || s.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * 25143: long id, byte 0 solved / 1 rate, short grade, UTF comment. Reply -7632: short 0, byte 3
     * (solved: the client asks for a rating) or 4 (rated), byte 1, the question's row.
     */
    static void solve(StandInServer.Role r, long id, byte type, short grade, String comment, List<StandInServer.Reply> replies) {
        Ticket t = ticket(box(r), id);
        StandInServer.Out o = new StandInServer.Out();
        if (t == null) {
            replies.add(new StandInServer.Reply(-7632, o.s(-1002).b(type)));
            return;
        }
        if (type == 1 && comment.length() > 100) {
            replies.add(new StandInServer.Reply(-7632, o.s(-1010).b(type)));
            return;
        }
        if (type == 1 && t.type == 5) {
            replies.add(new StandInServer.Reply(-7632, o.s(-3).b(type)));
            return;
        }
        if (type == 0) {
            t.type = 3;
        } else {
            t.type = 5;
            t.messages.add(new String[] {"0", r.name, "\u8bc4\u4ef7" + grade + (comment.length() > 0 ? "\uff1a" + comment : "")});
            t.times.add(System.currentTimeMillis());
        }
        o.s(0).b(type == 0 ? 3 : 4).b(1);
        ticketRow(t, o);
        replies.add(new StandInServer.Reply(-7632, o));
    }

    /** 25141 (empty). Reply -7626: byte n categories, each UTF name, byte m, m x UTF question (the game's questions from FAQ.txt). */
    static void categories(List<StandInServer.Reply> replies) {
        List<String> faq = new ArrayList<String>();
        try {
            String all = new String(StandInServer.readAll(new FileInputStream(new File("src/main/resources/script/FAQ.txt"))), "UTF-8");
            for (String line : all.split("\n")) {
                int tab = line.indexOf('\t');
                if (tab > 0 && faq.size() < 127) {
                    faq.add(line.substring(0, tab).trim());
                }
            }
        } catch (IOException e) {
            StandInServer.log("no FAQ: " + e);
        }
        StandInServer.Out o = new StandInServer.Out().b(CATEGORIES.length);
        for (int i = 0; i < CATEGORIES.length; i++) {
            o.u(CATEGORIES[i]);
            if (i == 0) {
                o.b(faq.size());
                for (String q : faq) {
                    o.u(q);
                }
            } else {
                o.b(0);
            }
        }
        replies.add(new StandInServer.Reply(-7626, o));
    }
}
