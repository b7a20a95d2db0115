// Stand-in server: a small replacement for the real passport (sign-in / web API), game packet and
// resource servers, which are not rebuilt. It listens on 127.0.0.1 only, keeps every account, role
// and country in memory (lost when it stops) and answers each request with the layout the client's
// reply handler reads, computed from that state. Plain JDK 8+ (java.net sockets), no other libraries.
//
// Start: javac -d stubs/target stubs/src/*.java && java -cp stubs/target StandInServer 8765
// Options after the port:
//   --activation-codes=A,B,...  the game server issues these one-time activation codes; an account
//                               must then activate with one of them before it can play (login code 8)
//   --real-name                 registration asks for a real name and ID number (switch.action = 1)
//   --server-name=NAME          name of the one game server in the list (default "Local")
//   --client-version=N          newest client version the server knows (default 0)
//   --min-version=N             oldest client version the servers let in (default 0)
//   --country-falls=SECONDS     a country falls SECONDS after a role of it first entered the game:
//                               its roles lose their country and must choose another
//   --second-server=NAME        a second game server (key local2) with roles of its own; to an
//                               account with a role there it is listed as a server to move from;
//                               an account with roles on both is sent them to pick at the game login
//   --resource-date=YYYYMMDD    date of the script files of --scripts; a client whose scripts are
//                               older (its JAD's Resource-Date) is offered them (default 0: never)
//   --scripts=DIR               the client's data tables (buildings, items) the server computes
//                               costs, times and yields from (default src/main/resources/script)
// The client's JAD points at it: Passport-Url / Resource-Url http://127.0.0.1:<port>/, Game-Url
// http://127.0.0.1:<port>/game/ (the server key "local1" is appended by the client), and
// Proxy-Gateway 127.0.0.1:<port>: in the client's proxy network mode every request goes to the
// gateway with the real host in an X-Online-Host header; this server answers those meant for itself.

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {

    // ------------------------------------------------------------------ state

    /** A passport account and its role on the one game server. */
    static class Account {
        long userId;
        String name;
        String password;
        String session;
        String token;
        String realName = "";
        String idCard = "";
        /** 1 = real name and ID number checked and adult. */
        int verified;
        boolean activated;
        boolean playedHere;
        /** The role table went to the game login (4100): the role picked next (4118) logs in. */
        boolean picking;
        Role role;
    }

    /** A player's role on the game server. */
    static class Role {
        long id;
        String name;
        byte camp;
        int portrait;
        long countryId;
        int homeX;
        int homeY;
        long gold;
        long silver;
        long copper;
        long food;
        byte level = 1;
        long exp;
        long createdAt;
        /** Time up to which copper and food have been credited, and the fractions not yet whole. */
        long creditedTo;
        double copperPart;
        double foodPart;
        final List<Fief> fiefs = new ArrayList<Fief>();
        /** Item bag: item id -> count held. */
        final Map<Short, Integer> bag = new TreeMap<Short, Integer>();
        /** Own generals (list 0) and prisoners held in the role's fiefs (list 1). */
        final List<General> generals = new ArrayList<General>();
        final List<General> prisoners = new ArrayList<General>();
        boolean hasMaster;
        boolean hasSwornBrothers;
        /** Set when the role's country fell, until the next keep-alive has told the client. */
        boolean countryFell;
    }

    /** A fief of a role: a map of building positions (0 = the hall). */
    static class Fief {
        long id;
        String name;
        long cityId;
        long startTime;
        byte buildSlots = 1;
        short copperBoost;
        short foodBoost;
        final Building[] buildings = new Building[POSITIONS];
        /** Idle and wounded soldiers: soldier type -> count. */
        final Map<Byte, Integer> idle = new TreeMap<Byte, Integer>();
        final Map<Byte, Integer> wounded = new TreeMap<Byte, Integer>();
    }

    /** A building position of a fief. */
    static class Building {
        long id = -1;
        byte position;
        byte type = -1;
        byte level;
        /** 0 empty, 1 standing, 2 building or upgrading, 3 demolishing. */
        byte state;
        long doneAt;
    }

    /** A general (hero); the fields are the general entry the client reads (protocol-P09.md). */
    static class General {
        long id;
        String name = "";
        short face;
        short level = 1;
        byte profession;
        byte grade;
        byte status;
        long fiefId;
        short force, intellect, leadership, breakout, attack, defense;
        short growth, growthMax, pity, pityMax, freePoints;
        int troopCap, exp, expMax;
        short loyalty, loyaltyMax;
        int loyaltyCost;
        short stamina, staminaMax;
        int salary;
        short persuaded, rescued;
        long statusEnds, prisonEnds;
        short commandSkill = -1, commandItem = -1;
        long commandEnds;
        String lord = "", country = "", placeName = "", cityName = "";
        short x, y;
        final long[] equipment = {-1, -1, -1, -1};
        final short[] skills = {-1, -1, -1, -1, -1};
        byte soldierType = -1;
        int soldiers;
        int soldierLimit;
    }

    /** One level of a building type (scriptBuilding.sc). */
    static class Level {
        int food, copper, seconds, copperPerHour, foodPerHour, population;
        byte requiredType, requiredLevel;
        /** Length of the recruit queue at this level. */
        byte queue;
    }

    /** A country of the game world. */
    static class Country {
        long id;
        String name;
        String key;
        byte level = 1;
        /** Index of the country's region in the region names. */
        byte region;
        /** When the country falls (--country-falls), 0 while not set; a fallen country is no more offered. */
        long fallsAt;
        boolean fallen;

        Country(long id, String name, String key, byte region) {
            this.id = id;
            this.name = name;
            this.key = key;
            this.region = region;
        }
    }

    /** A city of the world map; every fief lies in one. */
    static class City {
        long id;
        String name;
        /** 0 capital, 1 state city, 2 prefecture, 3 county, 4 small town. */
        byte type;
        short x;
        short y;
        byte talent;
        long countryId;

        City(long id, String name, int type, int x, int y, int talent, long countryId) {
            this.id = id;
            this.name = name;
            this.type = (byte) type;
            this.x = (short) x;
            this.y = (short) y;
            this.talent = (byte) talent;
            this.countryId = countryId;
        }
    }

    /** A game session: the client's random session key tied to an account at login (4096). */
    static class GameSession {
        long key;
        Account account;
        long nextPacketId = 1;
        long lastSeen;
    }

    static final String SERVER_KEY = "local1";
    /** Key of the second game server (--second-server). */
    static final String SECOND_KEY = "local2";
    /** World size in tiles; homes are placed on free tiles around the country's capital. */
    static final int WORLD_TILES = 64;
    /** Building positions of a fief map (0 = hall). */
    static final int POSITIONS = 25;
    static final byte HALL = 0;
    static final byte STUDY = 3;
    /** Rows of a list page (country cities, members). */
    static final int PAGE = 10;
    /** What a new role starts with. */
    static final long START_GOLD = 0;
    static final long START_SILVER = 2000;
    static final long START_COPPER = 5000;
    static final long START_FOOD = 5000;

    final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    final Map<String, Account> sessions = new HashMap<String, Account>();
    final Map<Long, GameSession> gameSessions = new HashMap<Long, GameSession>();
    final List<Country> countries = new ArrayList<Country>();
    final List<City> cities = new ArrayList<City>();
    /** Region names (one per country), the list icon of each city type, the talent names. */
    static final String[] REGIONS = {"\u5180\u5dde", "\u76ca\u5dde", "\u626c\u5dde"};
    static final short[] CITY_TYPE_ICONS = {1301, 1302, 1303, 1304, 1305};
    static final String[] TALENTS = {"\u5e73\u5eb8", "\u4e30\u9976", "\u5bcc\u5eb6", "\u5c1a\u6b66"};
    /** Activation codes issued on the command line and not used yet. */
    final Set<String> activationCodes = new HashSet<String>();
    /** The port this server listens on: requests through the operator gateway (X-Online-Host) name it. */
    int port;
    final boolean activationRequired;
    final boolean realNameRequired;
    final String serverName;
    final int clientVersion;
    /** Oldest client version the servers let in (the server rows' minimum version). */
    final int minVersion;
    /** Seconds after a role of a country first enters the game until that country falls (0: never). */
    final int countryFalls;
    /** Name of the second game server (--second-server), null without one; its accounts by name. */
    final String secondServer;
    final Map<String, Account> secondAccounts = new HashMap<String, Account>();
    /** The game server (key) of the POST being answered. */
    String gameServer = SERVER_KEY;
    /** Date of this server's script files (--scripts): a client with older ones is offered them. */
    final long resourceDate;
    final SecureRandom random = new SecureRandom();
    final Map<String, Integer> reports = new LinkedHashMap<String, Integer>();
    /** The passport's bulletins, {start, end, title, text}; read.action numbers them from 1. */
    final List<String[]> bulletins = new ArrayList<String[]>();
    static final int BULLETIN_PAGE = 2;
    long nextUserId = 1001;
    long nextRoleId = 100001;
    long nextFiefId = 5001;
    long nextBuildingId = 900001;
    /** Building levels by type (scriptBuilding.sc). */
    final Map<Byte, Level[]> buildingTable = new HashMap<Byte, Level[]>();
    /** Where the client's data tables lie (--scripts). */
    final String scripts;
    /** scriptItem.sc followed by scriptItemEffect.sc: the item table the server sends (4422). */
    byte[] itemTable = new byte[0];

    StandInServer(Map<String, String> options) {
        String codes = options.get("activation-codes");
        activationRequired = codes != null;
        if (codes != null) {
            for (String c : codes.split(",")) {
                if (c.trim().length() > 0) {
                    activationCodes.add(c.trim());
                }
            }
        }
        realNameRequired = options.containsKey("real-name");
        serverName = options.containsKey("server-name") ? options.get("server-name") : "Local";
        clientVersion = options.containsKey("client-version") ? Integer.parseInt(options.get("client-version")) : 0;
        minVersion = options.containsKey("min-version") ? Integer.parseInt(options.get("min-version")) : 0;
        countryFalls = options.containsKey("country-falls") ? Integer.parseInt(options.get("country-falls")) : 0;
        secondServer = options.get("second-server");
        resourceDate = options.containsKey("resource-date") ? Long.parseLong(options.get("resource-date")) : 0;
        scripts = options.containsKey("scripts") ? options.get("scripts") : "src/main/resources/script";
        for (Area area : areas) {
            if (area instanceof StandInRole && options.containsKey("reward-minutes")) {
                ((StandInRole) area).rewardMinutes = Integer.parseInt(options.get("reward-minutes"));
            }
        }
        String opened = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String until = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 30L * 86400000L));
        bulletins.add(new String[] {opened, until, "\u6b22\u8fce\u6765\u5230" + serverName,
            serverName + "\u4e8e" + opened + "\u5f00\u653e\u3002"});
        bulletins.add(new String[] {opened, until, "\u7248\u672c\u8bf4\u660e", "\u5ba2\u6237\u7aef\u6700\u65b0\u7248\u672c"
            + clientVersion + "\uff0c\u6700\u4f4e\u53ef\u7528\u7248\u672c" + minVersion + "\u3002"});
        bulletins.add(new String[] {opened, until, "\u9632\u6c89\u8ff7\u63d0\u793a", realNameRequired
            ? "\u6ce8\u518c\u65f6\u987b\u586b\u5199\u771f\u5b9e\u59d3\u540d\u548c\u8eab\u4efd\u8bc1\u53f7\u7801\u3002"
            : "\u672a\u6ee118\u5c81\u7684\u73a9\u5bb6\u8bf7\u5728\u6e38\u620f\u4e2d\u5b8c\u6210\u8eab\u4efd\u8ba4\u8bc1\u3002"});
        loadTables(scripts);
        // The stand-in's world: three countries, each a region with its capital and two more cities.
        countries.add(new Country(1, "\u9b4f", "\u9b4f", (byte) 0));
        countries.add(new Country(2, "\u8700", "\u8700", (byte) 1));
        countries.add(new Country(3, "\u5434", "\u5434", (byte) 2));
        cities.add(new City(101, "\u8bb8\u660c", 0, 16, 14, 2, 1));
        cities.add(new City(102, "\u90ba\u57ce", 2, 22, 6, 1, 1));
        cities.add(new City(103, "\u6d1b\u9633", 1, 8, 20, 3, 1));
        cities.add(new City(201, "\u6210\u90fd", 0, 14, 48, 1, 2));
        cities.add(new City(202, "\u6c49\u4e2d", 2, 12, 36, 3, 2));
        cities.add(new City(203, "\u6c5f\u5dde", 3, 22, 54, 0, 2));
        cities.add(new City(301, "\u5efa\u4e1a", 0, 50, 34, 2, 3));
        cities.add(new City(302, "\u5434\u90e1", 2, 56, 42, 1, 3));
        cities.add(new City(303, "\u67f4\u6851", 3, 40, 40, 0, 3));
    }

    /** Reads the client's data tables; a missing file leaves its table empty. */
    void loadTables(String dir) {
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(new File(dir, "scriptBuilding.sc")));
            for (int n = in.readShort(), i = 0; i < n; i++) {
                byte type = in.readByte();
                in.readUTF();
                in.readUTF();
                in.readShort();
                in.readShort();
                Level[] levels = new Level[in.readByte()];
                for (int k = 0; k < levels.length; k++) {
                    Level l = levels[k] = new Level();
                    in.readShort();
                    l.food = in.readInt();
                    l.copper = in.readInt();
                    l.seconds = in.readInt();
                    l.requiredType = in.readByte();
                    l.requiredLevel = in.readByte();
                    in.readByte();
                    l.copperPerHour = in.readInt();
                    l.foodPerHour = in.readInt();
                    l.population = in.readInt();
                    l.queue = in.readByte();
                }
                buildingTable.put(type, levels);
            }
            in.close();
        } catch (IOException e) {
            log("no building table in " + dir + ": " + e);
        }
        try {
            ByteArrayOutputStream items = new ByteArrayOutputStream();
            items.write(readAll(new FileInputStream(new File(dir, "scriptItem.sc"))));
            items.write(readAll(new FileInputStream(new File(dir, "scriptItemEffect.sc"))));
            itemTable = items.toByteArray();
        } catch (IOException e) {
            log("no item table in " + dir + ": " + e);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java -cp stubs/target StandInServer <port> [--activation-codes=A,B] [--real-name] [--server-name=NAME] [--client-version=N] [--reward-minutes=N]");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        Map<String, String> options = new HashMap<String, String>();
        for (int i = 1; i < args.length; i++) {
            String a = args[i];
            if (a.startsWith("--")) {
                int eq = a.indexOf('=');
                options.put(eq < 0 ? a.substring(2) : a.substring(2, eq), eq < 0 ? "" : a.substring(eq + 1));
            }
        }
        final StandInServer server = new StandInServer(options);
        server.port = port;
        final ServerSocket listener = new ServerSocket(port, 16, InetAddress.getByName("127.0.0.1"));
        ExecutorService workers = Executors.newFixedThreadPool(4);
        System.out.println("stand-in server on http://127.0.0.1:" + port + "/ (game: /game/" + SERVER_KEY + ")");
        while (true) {
            final Socket socket = listener.accept();
            workers.execute(new Runnable() {
                public void run() {
                    server.serve(socket);
                }
            });
        }
    }

    // ------------------------------------------------------------------ HTTP

    /**
     * One HTTP/1.x exchange per connection (the client sends "Connection: Close"). A plain socket
     * server rather than a library one: the client's paths may begin with "//" (a base ending in
     * "/" joined to a path starting with "/"), which URI-based servers read as a host name.
     */
    void serve(Socket socket) {
        try {
            socket.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String requestLine = line(in);
            String[] parts = requestLine.split(" ");
            if (parts.length < 2) {
                return;
            }
            int length = 0;
            boolean chunked = false;
            String onlineHost = null;
            for (String h = line(in); h.length() > 0; h = line(in)) {
                int colon = h.indexOf(':');
                String name = colon < 0 ? h : h.substring(0, colon).trim().toLowerCase();
                String value = colon < 0 ? "" : h.substring(colon + 1).trim();
                if (name.equals("content-length")) {
                    length = parseInt(value, 0);
                } else if (name.equals("transfer-encoding")) {
                    chunked = value.toLowerCase().indexOf("chunked") >= 0;
                } else if (name.equals("x-online-host")) {
                    onlineHost = value;
                }
            }
            byte[] body = chunked ? readChunked(in) : readFully(in, length);
            String target = parts[1];
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            if (path.startsWith("http://")) {
                // a proxy-style absolute URL: keep only its path
                int slash = path.indexOf('/', 7);
                path = slash < 0 ? "" : path.substring(slash);
            }
            byte[][] reply;
            if (onlineHost != null && !onlineHost.equals("127.0.0.1:" + port) && !onlineHost.equals("localhost:" + port)) {
                // the client's proxy mode sends to the gateway with the real host in X-Online-Host:
                // as the gateway this server reaches only itself
                log("gateway: no route to " + onlineHost);
                reply = new byte[][] {new byte[0], new byte[0]};
            } else {
                if (onlineHost != null) {
                    log("gateway -> " + onlineHost + " " + path);
                }
                reply = exchange(parts[0], path, q < 0 ? null : target.substring(q + 1), body);
            }
            OutputStream out = socket.getOutputStream();
            String status = reply[0].length == 0 ? "404 Not Found" : "200 OK";
            byte[] data = reply[0].length == 0 ? new byte[0] : reply[1];
            out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + new String(reply[0], "UTF-8")
                    + "\r\nContent-Length: " + data.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
            out.write(data);
            out.flush();
        } catch (IOException e) {
            log("connection: " + e);
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // closed already
            }
        }
    }

    /** {content type, body} of a request; an empty content type means not found. */
    byte[][] exchange(String method, String rawPath, String rawQuery, byte[] body) throws IOException {
        String path = rawPath;
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        while (path.indexOf("//") >= 0) {
            path = path.replace("//", "/");
        }
        Map<String, String> q = parseQuery(rawQuery);
        byte[] none = new byte[0];
        synchronized (this) {
            if ("POST".equals(method) && path.startsWith("game/")) {
                gameServer = path.substring(5);
                if (!gameServer.equals(SERVER_KEY) && !(gameServer.equals(SECOND_KEY) && secondServer != null)) {
                    log("404 " + path);
                    return new byte[][] {none, none};
                }
                return new byte[][] {"application/octet-stream".getBytes("UTF-8"), gamePackets(body)};
            }
            if (path.equals("resource/get.action")) {
                return new byte[][] {"application/octet-stream".getBytes("UTF-8"), resourceChunk(q)};
            }
            String text = passport(path, q);
            if (text == null) {
                log("404 " + path);
                return new byte[][] {none, none};
            }
            log(path + " -> " + (text.length() > 80 ? text.substring(0, 80) + "..." : text).replace('\n', '|'));
            return new byte[][] {"text/plain; charset=utf-8".getBytes("UTF-8"), text.getBytes("UTF-8")};
        }
    }

    /** A header line without its CR LF (ISO-8859-1). */
    static String line(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    static byte[] readFully(InputStream in, int length) throws IOException {
        byte[] data = new byte[length];
        new DataInputStream(in).readFully(data);
        return data;
    }

    static byte[] readChunked(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (true) {
            String size = line(in).trim();
            int semi = size.indexOf(';');
            int n = Integer.parseInt(semi < 0 ? size : size.substring(0, semi), 16);
            if (n == 0) {
                while (line(in).length() > 0) {
                    // trailers
                }
                return out.toByteArray();
            }
            out.write(readFully(in, n));
            line(in);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** name=value pairs; %XX sequences are UTF-8 bytes (the client's encoder), '+' stays '+'. */
    static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<String, String>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), percentDecode(pair.substring(eq + 1)));
            } else if (pair.length() > 0) {
                q.put(pair, "");
            }
        }
        return q;
    }

    static String percentDecode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '%' && i + 2 < s.length()) {
                    out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                    i += 2;
                } else {
                    out.write(String.valueOf(c).getBytes("UTF-8"));
                }
            }
            return new String(out.toByteArray(), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static String get(Map<String, String> q, String name) {
        String v = q.get(name);
        return v == null ? "" : v;
    }

    static String row(Object... fields) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) {
                sb.append('`');
            }
            sb.append(fields[i]);
        }
        return sb.toString();
    }

    static void log(String line) {
        System.out.println(line);
    }

    void count(String report) {
        Integer n = reports.get(report);
        reports.put(report, n == null ? 1 : n + 1);
    }

    // ------------------------------------------------------------------ passport (text replies)

    /** The text reply of a passport / web-API / resource GET, or null for an unknown path. */
    String passport(String path, Map<String, String> q) {
        if (path.equals("")) {
            return "ok"; // connection probe
        }
        if (path.equals("operation/activity/save.action")) {
            count("activity:" + get(q, "channelCode") + ":" + get(q, "clientVersion"));
            return row(0, 10000);
        }
        if (path.startsWith("data/game/") && path.endsWith(".action")) {
            // statistics reports (arrival, role, loading, activate, activate-twice, enter)
            count(path.substring(10, path.length() - 7));
            return "{\"result\":1}";
        }
        if (path.equals("common/realname/switch.action")) {
            return realNameRequired ? "1" : "0";
        }
        if (path.equals("system/user/register.action")) {
            return register(q);
        }
        if (path.equals("common/area/list.action")) {
            return areaList(q);
        }
        if (path.equals("system/user/validate.action")) {
            Account a = sessions.get(get(q, "session"));
            if (a == null) {
                return "-1";
            }
            a.token = newToken();
            return row(1, a.token);
        }
        if (path.equals("common/area/type.action")) {
            return "-1"; // the list defines no extra tabs
        }
        if (path.equals("system/user/password.action")) {
            Account a = accounts.get(get(q, "username"));
            String pw = get(q, "newPassword");
            if (a == null || !a.password.equals(get(q, "oldPassword")) || !pw.equals(get(q, "repeatPassword"))
                    || pw.length() < 6) {
                return "0";
            }
            a.password = pw;
            return "1";
        }
        if (path.equals("system/user/bind.action")) {
            return "\u672c\u670d\u52a1\u5668\u7684\u5e10\u53f7\u5728\u6ce8\u518c\u65f6\u5df2\u7ed1\u5b9a\uff0c\u65e0\u9700\u518d\u7ed1\u5b9a\u3002"
                    + "\n\u5df2\u6ce8\u518c\u5e10\u53f7\uff1a" + accounts.size();
        }
        if (path.equals("system/user/reset-password.action")) {
            return "\u91cd\u7f6e\u5bc6\u7801\uff1a\u672c\u670d\u52a1\u5668\u4e0d\u53d1\u9001\u77ed\u4fe1\u6216\u90ae\u4ef6\u3002"
                    + "\u8bf7\u7528\u539f\u5bc6\u7801\u767b\u5f55\u540e\u5728\u201c\u4fee\u6539\u5bc6\u7801\u201d\u4e2d\u8bbe\u7f6e\u65b0\u5bc6\u7801\u3002";
        }
        if (path.equals("system/user/indulge-in-validate.action")) {
            String email = get(q, "email");
            Account a = accounts.get(email.endsWith("@gamebox") ? email.substring(0, email.length() - 8) : email);
            if (a == null) {
                return "-1";
            }
            if (a.verified == 1) {
                return "1"; // checked before
            }
            int check = checkIdentity(get(q, "IdCard"));
            if (get(q, "realName").length() == 0 || (check != -1 && check != 5)) {
                return "2";
            }
            a.realName = get(q, "realName");
            a.idCard = get(q, "IdCard");
            a.verified = check == -1 ? 1 : 0;
            return check == -1 ? "1" : "0"; // 1 = adult, verified; 0 = under age: kept under anti-addiction
        }
        if (path.equals("common/bulletin/list.action")) {
            // id`0`start`end`title`0 per bulletin of the page, then `pages`rows on the page`page
            int pages = Math.max(1, (bulletins.size() + BULLETIN_PAGE - 1) / BULLETIN_PAGE);
            int page = Math.min(pages, Math.max(1, parseInt(get(q, "currentPage"), 1)));
            StringBuilder sb = new StringBuilder();
            int rows = 0;
            for (int i = (page - 1) * BULLETIN_PAGE; i < bulletins.size() && i < page * BULLETIN_PAGE; i++, rows++) {
                String[] b = bulletins.get(i);
                sb.append(row(i + 1, 0, b[0], b[1], b[2], 0)).append('\n');
            }
            return sb.append(row(0, pages, rows, page)).toString();
        }
        if (path.equals("common/bulletin/read.action")) {
            int id = parseInt(get(q, "bulletinId"), 0);
            if (id < 1 || id > bulletins.size()) {
                return row(-1, "\u516c\u544a\u4e0d\u5b58\u5728");
            }
            String text = bulletins.get(id - 1)[3];
            if (id == 1) {
                // the welcome counts who has come so far
                int roles = 0;
                for (Account a : accounts.values()) {
                    roles += a.role == null ? 0 : 1;
                }
                text += "\n\u5df2\u6ce8\u518c\u5e10\u53f7" + accounts.size() + "\u4e2a\uff0c\u5df2\u5efa\u89d2\u8272" + roles + "\u4e2a\u3002";
            }
            return row(id, text);
        }
        if (path.equals("resource/list.action")) {
            return resourceList(q);
        }
        if (path.equals("resource/client.action")) {
            // where the newest client (--client-version) of the asking channel is; -1 when none is known
            return clientVersion <= 0 ? "-1" : "http://127.0.0.1:" + port + "/client/" + clientVersion + "/" + get(q, "channel") + get(q, "name");
        }
        if (path.equals("getCharacterInfo")) {
            // the account's role on the server asked about, and the servers it may move to (those
            // where the account has no role): `1`n`(id`name`camp`level)xn`m`areaKey xm`hint
            Account a = sessions.get(get(q, "session"));
            if (a == null) {
                return row(0, "\u767b\u5f55\u5df2\u5931\u6548");
            }
            String from = get(q, "serverKey");
            Role r = onServer(a, from).role;
            if (r == null) {
                return row(0, "\u8be5\u670d\u52a1\u5668\u4e0a\u6ca1\u6709\u89d2\u8272");
            }
            List<String> targets = new ArrayList<String>();
            for (String key : secondServer == null ? new String[] {SERVER_KEY} : new String[] {SERVER_KEY, SECOND_KEY}) {
                if (!key.equals(from) && onServer(a, key).role == null) {
                    targets.add(key);
                }
            }
            StringBuilder sb = new StringBuilder(row(1, 1, r.id, r.name, r.camp, r.level, targets.size()));
            for (String key : targets) {
                sb.append('`').append(key);
            }
            return sb.append('`').append("\u9009\u62e9\u89d2\u8272\u548c\u8981\u8f6c\u5165\u7684\u670d\u52a1\u5668").toString();
        }
        if (path.equals("home")) {
            // the official website (the JAD's Home-Url / Enter-Url): the servers and who plays there
            int roles = 0;
            for (Account a : accounts.values()) {
                roles += a.role == null ? 0 : 1;
            }
            return serverName + (secondServer == null ? "" : ", " + secondServer) + ": " + accounts.size() + " accounts, " + roles + " roles";
        }
        if (path.equals("instruction")) {
            // type 103: the address of the server move's instructions (shown, opened on confirm)
            return "http://127.0.0.1:" + port + "/move-help";
        }
        if (path.equals("moveData")) {
            // serverKey -> destServerKey of the role characterID: `1`text, or `0`why
            Account a = sessions.get(get(q, "session"));
            String from = get(q, "serverKey");
            String to = get(q, "destServerKey");
            boolean known = from.equals(SERVER_KEY) || from.equals(SECOND_KEY) && secondServer != null;
            boolean target = to.equals(SERVER_KEY) || to.equals(SECOND_KEY) && secondServer != null;
            if (a == null || !known || !target || from.equals(to)) {
                return row(0, "\u8f6c\u670d\u5931\u8d25");
            }
            Account source = onServer(a, from);
            Account dest = onServer(a, to);
            if (source.role == null || source.role.id != parseLong(get(q, "characterID")) || dest.role != null) {
                return row(0, "\u8f6c\u670d\u5931\u8d25");
            }
            dest.role = source.role;
            source.role = null;
            for (Long key : new ArrayList<Long>(gameSessions.keySet())) {
                if (gameSessions.get(key).account == source) {
                    gameSessions.remove(key);
                }
            }
            return row(1, "\u89d2\u8272" + dest.role.name + "\u5df2\u8f6c\u5165" + (to.equals(SECOND_KEY) ? secondServer : serverName));
        }
        String billing = StandInBilling.answer(this, path, q);
        if (billing != null) {
            return billing;
        }
        return null;
    }

    String register(Map<String, String> q) {
        String name = get(q, "username");
        String pw = get(q, "password");
        boolean quick = get(q, "quick").equals("1");
        if (quick) {
            // quick (guest) registration: the server chooses the account and its password
            do {
                name = "guest" + nextUserId;
                if (accounts.containsKey(name)) {
                    nextUserId++;
                }
            } while (accounts.containsKey(name));
            pw = String.valueOf(100000 + random.nextInt(900000));
        } else {
            if (accounts.containsKey(name)) {
                return "-1";
            }
            if (name.length() < 3 || name.length() > 16 || !plain(name)) {
                return row(-9, "\u5e10\u53f7\u987b\u4e3a3\u523016\u4f4d\u5b57\u6bcd\u6216\u6570\u5b57");
            }
            if (pw.length() < 6 || pw.length() > 12 || !plain(pw)) {
                return row(-9, "\u5bc6\u7801\u987b\u4e3a6\u523012\u4f4d\u5b57\u6bcd\u6216\u6570\u5b57");
            }
            if (!pw.equals(get(q, "repeatPassword"))) {
                return row(-9, "\u4e24\u6b21\u8f93\u5165\u7684\u5bc6\u7801\u4e0d\u4e00\u81f4");
            }
        }
        Account a = new Account();
        if (realNameRequired && !quick) {
            String realName = get(q, "realName");
            int check = checkIdentity(get(q, "IdCard"));
            if (realName.length() == 0 || (check != -1 && check != 5)) {
                return row(-9, "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u59d3\u540d\u548c\u8eab\u4efd\u8bc1\u53f7\u7801");
            }
            a.realName = realName;
            a.idCard = get(q, "IdCard");
            a.verified = check == -1 ? 1 : 0;
        }
        a.userId = nextUserId++;
        a.name = name;
        a.password = pw;
        a.session = newToken();
        a.activated = !activationRequired;
        accounts.put(name, a);
        sessions.put(a.session, a);
        return row(a.session, a.name, a.password);
    }

    static boolean plain(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!(c >= '0' && c <= '9' || c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c == '_')) {
                return false;
            }
        }
        return true;
    }

    /** Passport login with the server list (protocol.md 4.3). */
    String areaList(Map<String, String> q) {
        String name = get(q, "username");
        Account a;
        if (name.length() == 0) {
            a = sessions.get(get(q, "session")); // later pages of the list: the session names the user
        } else {
            a = accounts.get(name);
            if (a != null && !a.password.equals(get(q, "password"))) {
                a = null;
            }
            if (a != null) {
                sessions.remove(a.session);
                a.session = newToken();
                sessions.put(a.session, a);
            }
        }
        if (a == null) {
            return row(-1, "\u5e10\u53f7\u6216\u5bc6\u7801\u9519\u8bef");
        }
        int pageSize = Math.max(1, parseInt(get(q, "pageSize"), 24));
        int page = Math.max(1, parseInt(get(q, "currentPage"), 1));
        String target = "," + get(q, "target") + ",";
        StringBuilder sb = new StringBuilder();
        // session`userName`bindInfo`notice`roles`verified`-
        sb.append(row(a.session, a.name, a.name, "", a.role == null ? 0 : 1, a.verified, 0));
        for (int tab = 1; tab <= 3; tab++) {
            if (target.indexOf("," + (30 + tab) + ",") < 0) {
                continue;
            }
            // tab 1 "recent": servers this account has played on; tabs 2 and 3: every server
            List<String> servers = new ArrayList<String>();
            if (tab != 1 || a.playedHere) {
                servers.add(SERVER_KEY);
            }
            if (secondServer != null && (tab != 1 || onServer(a, SECOND_KEY).playedHere)) {
                servers.add(SECOND_KEY);
            }
            int pages = (servers.size() + pageSize - 1) / pageSize;
            sb.append('\n').append(row(tab, page, pageSize, pages, servers.size()));
            for (int i = (page - 1) * pageSize; i < servers.size() && i < page * pageSize; i++) {
                sb.append('\n').append(serverRow(tab, servers.get(i), a));
            }
        }
        sb.append('\n').append(a.role == null ? 0 : 1);
        return sb.toString();
    }

    /**
     * tab`name`name`serverKey`hint`online`minVersion`new`detail`state`latestVersion`areaKey. State 4
     * = open, shown "good" (3 open but "busy"; 1 and 2 closed states); the second server is shown
     * in state 0 (its roles may move to another server) to an account that has a role there.
     */
    String serverRow(int tab, String key, Account user) {
        boolean second = key.equals(SECOND_KEY);
        int online = 0;
        for (GameSession g : gameSessions.values()) {
            online += secondAccounts.containsValue(g.account) == second ? 1 : 0;
        }
        int roles = 0;
        for (Account a : second ? secondAccounts.values() : accounts.values()) {
            if (a.role != null) {
                roles++;
            }
        }
        String name = second ? secondServer : serverName;
        int state = second && onServer(user, key).role != null ? 0 : 4;
        return row(tab, name, name, key, name, online, minVersion, 0, "\u89d2\u8272" + roles, state, clientVersion, key);
    }

    /**
     * The account a passport account plays as on a game server: itself on the first; on the
     * second one of its own (the same name and password, its own role), made on first use.
     */
    Account onServer(Account a, String key) {
        if (!key.equals(SECOND_KEY)) {
            return a;
        }
        Account s = secondAccounts.get(a.name);
        if (s == null) {
            s = new Account();
            s.userId = a.userId;
            s.name = a.name;
            secondAccounts.put(a.name, s);
        }
        s.password = a.password;
        s.session = a.session;
        s.activated = a.activated;
        s.verified = a.verified;
        return s;
    }

    String newToken() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * The same check the client makes of an 18-digit ID number (GameStateMachine.checkIdentity):
     * -1 = valid and adult; 0 format, 1 not 18 digits, 2 birth date, 3 check digit, 4 region,
     * 5 under 18.
     */
    static int checkIdentity(String id) {
        if (id == null || id.length() != 18) {
            return 1;
        }
        for (int i = 0; i < 17; i++) {
            if (!Character.isDigit(id.charAt(i))) {
                return 0;
            }
        }
        char last = Character.toUpperCase(id.charAt(17));
        if (!Character.isDigit(last) && last != 'X') {
            return 0;
        }
        String[] regions = {"11", "12", "13", "14", "15", "21", "22", "23", "31", "32", "33", "34", "35", "36", "37",
            "41", "42", "43", "44", "45", "46", "50", "51", "52", "53", "54", "61", "62", "63", "64", "65", "71",
            "81", "82", "91"};
        boolean regionOk = false;
        for (String r : regions) {
            regionOk |= id.startsWith(r);
        }
        if (!regionOk) {
            return 4;
        }
        int year = Integer.parseInt(id.substring(6, 10));
        int month = Integer.parseInt(id.substring(10, 12));
        int day = Integer.parseInt(id.substring(12, 14));
        Calendar now = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        birth.setLenient(false);
        try {
            birth.clear();
            birth.set(year, month - 1, day);
            birth.getTimeInMillis();
        } catch (Exception e) {
            return 2;
        }
        if (year < 1900 || birth.after(now)) {
            return 2;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        if ("10X98765432".charAt(sum % 11) != last) {
            return 3;
        }
        Calendar adult = (Calendar) birth.clone();
        adult.add(Calendar.YEAR, 18);
        return adult.after(now) ? 5 : -1;
    }

    // ------------------------------------------------------------------ resources

    /**
     * Type 91, the paged list of script files newer than the client's date (its JAD's resource
     * date or the date of its last update): `page`pageSize`pages`count`path+file`...; "-1" when
     * this server's scripts (--resource-date) are not newer. Otherwise the size of a resource:
     * "<bytes>:" for an engine object by number or a script file; "-1" for anything else.
     */
    String resourceList(Map<String, String> q) {
        if (q.containsKey("pageSize")) {
            String[] files = new File(scripts).list();
            if (resourceDate <= parseLong(get(q, "date")) || files == null || files.length == 0) {
                return "-1";
            }
            java.util.Arrays.sort(files);
            int pageSize = Math.max(1, parseInt(get(q, "pageSize"), 30));
            int page = Math.max(1, parseInt(get(q, "currentPage"), 1));
            StringBuilder sb = new StringBuilder(row(page, pageSize, (files.length + pageSize - 1) / pageSize, files.length));
            for (int i = (page - 1) * pageSize; i < files.length && i < page * pageSize; i++) {
                sb.append('`').append(get(q, "path")).append(files[i]);
            }
            return sb.toString();
        }
        byte[] object = resourceObject(get(q, "name"));
        return object == null ? "-1" : object.length + ":";
    }

    static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    byte[] resourceChunk(Map<String, String> q) {
        byte[] object = resourceObject(get(q, "name"));
        int start = parseInt(get(q, "start"), -1);
        int length = parseInt(get(q, "length"), -1);
        if (object == null || start < 0 || length < 0 || start + length > object.length) {
            return new byte[0];
        }
        byte[] part = new byte[length];
        System.arraycopy(object, start, part, 0, length);
        return part;
    }

    /**
     * The engine object for a resource name ending in its number: a blank placeholder Decal
     * (type 0, 32 x 32, no frame rectangles, no pictures). Object 1, the fief map's layout
     * (FiefMapScreen.initialLayer), is as large as the area its city and slots lie on, so the
     * map scrolls and its slots come into view; so are the battle maps (BattleManager: 656 and
     * 887, in UI mode 1 5151 and 5152) as the field they hold, and MapScreen's map (5150) as the area
     * its buildings lie on (MapScreen.buildRects), so its view scrolls and the arrows reach the buildings
     * that come into view. Other names are the script files
     * of --scripts (the resource update), or files this server does not have.
     */
    byte[] resourceObject(String name) {
        String id = name.substring(name.lastIndexOf('/') + 1);
        if (id.length() == 0 || parseInt(id, -1) < 0) {
            File file = new File(scripts, id);
            try {
                return id.length() == 0 || !file.isFile() ? null : readAll(new FileInputStream(file));
            } catch (IOException e) {
                return null;
            }
        }
        int n = parseInt(id, -1);
        boolean fiefMap = n == 1;
        boolean field = n == 656 || n == 887 || n == 5151 || n == 5152;
        boolean buildingsMap = n == 5150;
        Out o = new Out();
        o.b(0).s(fiefMap ? 1280 : field ? 2000 : buildingsMap ? 1320 : 32).s(fiefMap ? 720 : field ? 960 : buildingsMap ? 1000 : 32).b(0).b(0);
        return o.bytes();
    }

    // ------------------------------------------------------------------ game packets

    /** Big-endian writer (DataOutputStream). */
    static class Out {
        final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(buf);

        Out b(int v) { try { out.writeByte(v); } catch (IOException e) { throw new RuntimeException(e); } return this; }
        Out s(int v) { try { out.writeShort(v); } catch (IOException e) { throw new RuntimeException(e); } return this; }
        Out i(int v) { try { out.writeInt(v); } catch (IOException e) { throw new RuntimeException(e); } return this; }
        Out l(long v) { try { out.writeLong(v); } catch (IOException e) { throw new RuntimeException(e); } return this; }
        Out z(boolean v) { try { out.writeBoolean(v); } catch (IOException e) { throw new RuntimeException(e); } return this; }
        Out u(String v) { try { out.writeUTF(v == null ? "" : v); } catch (IOException e) { throw new RuntimeException(e); } return this; }
        Out raw(byte[] v) { try { out.write(v); } catch (IOException e) { throw new RuntimeException(e); } return this; }
        byte[] bytes() { return buf.toByteArray(); }
    }

    /** One reply packet: its type and data. */
    static class Reply {
        final short type;
        final byte[] data;

        Reply(int type, Out data) {
            this(type, data.bytes());
        }

        Reply(int type, byte[] data) {
            this.type = (short) type;
            this.data = data;
        }
    }

    /**
     * One POST: byte groupCount, per group byte packetCount, per packet long sessionKey, long roleId,
     * short bodyLength, short type, boolean deferred, body (NetSender.buildBody). The reply mirrors
     * it (HostPoller): byte groupCount, byte packetCount, per packet long 0, long packetId, short
     * length, short type, boolean deferred (false), data; a single 0 byte when there is nothing.
     */
    byte[] gamePackets(byte[] body) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        List<Reply> replies = new ArrayList<Reply>();
        GameSession session = null;
        int groups = in.readByte();
        for (int g = 0; g < groups; g++) {
            int count = in.readByte();
            for (int p = 0; p < count; p++) {
                long sessionKey = in.readLong();
                long roleId = in.readLong();
                byte[] data = new byte[in.readShort()];
                short type = in.readShort();
                in.readBoolean();
                in.readFully(data);
                session = gameSessions.get(sessionKey);
                log("game " + type + " key=" + Long.toHexString(sessionKey) + " role=" + roleId + " len=" + data.length
                        + (session == null ? " (no session)" : " " + session.account.name));
                if (session != null) {
                    session.lastSeen = System.currentTimeMillis();
                }
                try {
                    packet(type, sessionKey, session, new DataInputStream(new ByteArrayInputStream(data)), replies);
                } catch (IllegalStateException e) {
                    log("  not answered: " + e.getMessage());
                } catch (IOException e) {
                    log("  short body: " + e);
                }
                session = gameSessions.get(sessionKey);
            }
        }
        Out o = new Out();
        if (replies.isEmpty()) {
            return o.b(0).bytes();
        }
        int groupsOut = (replies.size() + 126) / 127;
        o.b(groupsOut);
        long id = session != null ? session.nextPacketId : 1;
        for (int g = 0; g < groupsOut; g++) {
            int n = Math.min(127, replies.size() - g * 127);
            o.b(n);
            for (int k = 0; k < n; k++) {
                Reply r = replies.get(g * 127 + k);
                o.l(0).l(id++).s(r.data.length).s(r.type).z(false).raw(r.data);
                log("  -> " + r.type + " len=" + r.data.length);
            }
        }
        if (session != null) {
            session.nextPacketId = id;
        }
        return o.bytes();
    }

    /** The game login of the account's role on this server (4100, or 4118 once it is picked). */
    void gameLogin(Account a, List<Reply> replies) throws IOException {
        Role r = a.role;
        if (!a.activated || r == null || r.countryId == 0) {
            replies.add(new Reply(-32764, new Out().b(1).b(0)));
            return;
        }
        a.playedHere = true;
        Country home = country(r.countryId);
        if (countryFalls > 0 && home != null && home.fallsAt == 0) {
            home.fallsAt = System.currentTimeMillis() + countryFalls * 1000L;
        }
        settle(r);
        Out o = new Out().b(0).b(0).l(r.id);
        roleData(a, r, o);
        replies.add(new Reply(-32764, o));
        replies.add(new Reply(-32758, StandInWorld.header(this, a, 2)));
        // what the city screens show first: the fiefs, the techs and the item bag
        replies.add(new Reply(-32182, fiefList(r, new Out())));
        replies.add(new Reply(-32181, research(r, new Out())));
        replies.add(new Reply(-32508, wholeBag(r, new Out())));
    }

    /**
     * The account's roles on every server (-32748: 0, count, then id, name, portrait, level, server
     * name, country name per role), or null when it has a role on one server only.
     */
    Out roleTable(Account a) {
        Account passport = accounts.get(a.name);
        List<Role> roles = new ArrayList<Role>();
        List<String> names = new ArrayList<String>();
        for (String key : secondServer == null ? new String[] {SERVER_KEY} : new String[] {SERVER_KEY, SECOND_KEY}) {
            Role r = onServer(passport, key).role;
            if (r != null) {
                roles.add(r);
                names.add(key.equals(SECOND_KEY) ? secondServer : serverName);
            }
        }
        if (roles.size() < 2) {
            return null;
        }
        Out o = new Out().b(0).b(roles.size());
        for (int i = 0; i < roles.size(); i++) {
            Role r = roles.get(i);
            Country c = country(r.countryId);
            o.l(r.id).u(r.name).i(r.portrait).b(r.level).u(names.get(i)).u(c == null ? "" : c.name);
        }
        return o;
    }

    void packet(int type, long sessionKey, GameSession session, DataInputStream in, List<Reply> replies) throws IOException {
        if (type == 4096) {
            accountLogin(sessionKey, in.readUTF(), in.readUTF(), replies);
            return;
        }
        if (type == 4099) {
            // session login of the account screen: UTF userName, UTF passport session, UTF channel
            String name = in.readUTF();
            Account a = sessions.get(in.readUTF());
            if (a == null || !a.name.equals(name)) {
                replies.add(new Reply(-32765, new Out().b(6).l(System.currentTimeMillis()).u("\u767b\u5f55\u5df2\u5931\u6548")));
            } else {
                Reply state = bind(sessionKey, onServer(a, gameServer));
                replies.add(new Reply(-32765, state.data));
            }
            return;
        }
        if (type == 4098) {
            gameRegister(in.readUTF(), in.readUTF(), replies);
            return;
        }
        if (type == 4097) {
            // the rest of a deferred packet: this server never defers, so there is no more
            long packetId = in.readLong();
            replies.add(new Reply(-32767, new Out().b(0).l(packetId)));
            return;
        }
        if (session == null) {
            // an unknown session key: the server has started since the client logged in
            replies.add(new Reply(-1, new Out()));
            return;
        }
        Account a = session.account;
        switch (type) {
            case 4101: {
                String user = in.readUTF();
                String passportSession = in.readUTF();
                in.readUTF(); // channel id
                String code = in.readUTF().trim();
                boolean ok = user.equals(a.name) && passportSession.equals(a.session) && activationCodes.remove(code);
                if (ok) {
                    a.activated = true;
                }
                replies.add(new Reply(-32763, new Out().b(ok ? 1 : 2)));
                if (ok) {
                    replies.add(loginState(a));
                }
                return;
            }
            case 4103: {
                String name = in.readUTF().trim();
                byte camp = in.readByte();
                int selection = in.readInt();
                long countryId = in.readLong();
                int code;
                if (!a.activated || a.role != null) {
                    code = -1;
                } else if (roleNamed(name) != null) {
                    code = 1; // name taken
                } else if (name.length() < 2 || name.length() > 10 || name.indexOf(' ') >= 0) {
                    code = 2;
                } else if (country(countryId) == null) {
                    code = -2;
                } else {
                    code = 0;
                    Role r = new Role();
                    r.id = nextRoleId++;
                    r.name = name;
                    r.camp = camp;
                    r.portrait = selection;
                    r.gold = START_GOLD;
                    r.silver = START_SILVER;
                    r.copper = START_COPPER;
                    r.food = START_FOOD;
                    r.createdAt = System.currentTimeMillis();
                    r.creditedTo = r.createdAt;
                    a.role = r;
                    joinCountry(r, country(countryId));
                    r.fiefs.add(newFief(r));
                    StandInGenerals.firstGenerals(this, r);
                }
                replies.add(new Reply(-32761, new Out().b(code).u(code == 0 ? "" : "\u521b\u5efa\u89d2\u8272\u5931\u8d25")));
                return;
            }
            case 4107: {
                long countryId = in.readLong();
                Country c = country(countryId);
                int result = a.role == null || a.role.countryId != 0 || c == null || c.fallen ? 1 : 0;
                if (result == 0) {
                    joinCountry(a.role, c);
                }
                replies.add(new Reply(-32757, new Out().b(result).u(result == 0 ? c.name : "\u52a0\u5165\u56fd\u5bb6\u5931\u8d25")));
                return;
            }
            case 4100: {
                in.readLong();
                Out table = a.activated && a.role != null && a.role.countryId != 0 ? roleTable(a) : null;
                if (table != null) {
                    // roles on more than one server: the account picks one (4118) before it logs in
                    a.picking = true;
                    replies.add(new Reply(-32748, table));
                    return;
                }
                gameLogin(a, replies);
                return;
            }
            case 4118: {
                long id = in.readLong();
                boolean ok = a.role != null && a.role.id == id;
                // a role of another server plays there: its server is logged in to for it
                replies.add(new Reply(-32746, new Out().b(ok ? 0 : 1).u(ok ? a.role.name : "\u89d2\u8272\u4e0d\u5728\u672c\u670d\u52a1\u5668")));
                // in the game (the service help's role request) it is answered alone
                if (ok && a.picking) {
                    a.picking = false;
                    gameLogin(a, replies);
                }
                return;
            }
            case 4132: {
                in.readUTF(); // channel
                in.readUTF(); // account@gamebox
                String realName = in.readUTF();
                String idCard = in.readUTF();
                // the identity is the passport account's, on whichever server it is given (onServer copies it)
                Account person = accounts.get(a.name);
                int check = person.verified == 1 ? -1 : checkIdentity(idCard);
                if (realName.length() > 0 && check == -1 && person.verified != 1) {
                    person.realName = realName;
                    person.idCard = idCard;
                    person.verified = a.verified = 1;
                }
                replies.add(new Reply(-32732, new Out().b(realName.length() > 0 && check == -1 ? 0 : 1)));
                return;
            }
            case 4356:
                requireRole(a);
                replies.add(new Reply(-32508, wholeBag(a.role, new Out())));
                return;
            case 4128: {
                Role r = requireRole(a);
                settle(r);
                replies.add(new Reply(-32736, new Out().l(r.copper).l(r.food).i(copperRate(r)).i(foodRate(r))
                        .l(populationUsed(r)).l(populationLimit(r)).l(r.gold).l(r.silver)));
                return;
            }
            case 4422:
                replies.add(new Reply(-32442, new Out().raw(itemTable)));
                return;
            case 4682:
                settle(requireRole(a));
                replies.add(new Reply(-32182, fiefList(a.role, new Out())));
                return;
            case 4683:
                replies.add(new Reply(-32181, research(requireRole(a), new Out())));
                return;
            case 4608:
                build(requireRole(a), in.readByte(), in.readLong(), in.readShort(), in.readShort(), replies);
                return;
            case 4678: {
                in.readByte();
                long id = in.readLong();
                Role r = requireRole(a);
                settle(r);
                Fief f = fief(r, id);
                Out o = new Out().b(f == null ? 1 : 0);
                if (f != null) {
                    fiefInfo(f, o.l(f.id));
                    fiefDetail(f, o);
                }
                replies.add(new Reply(-32186, o));
                return;
            }
            case 4609: {
                Role r = requireRole(a);
                settle(r);
                Out o = new Out().b(r.fiefs.size());
                for (Fief f : r.fiefs) {
                    fiefDetail(f, o.l(f.id));
                }
                replies.add(new Reply(-32255, o));
                return;
            }
            case 4106: {
                long id = in.readLong();
                in.readUTF();
                byte mode = in.readByte();
                Country c = country(id);
                if (mode == 0) {
                    // the header of the player's own country, after a country switch
                    replies.add(new Reply(-32758, StandInWorld.header(this, a, mode)));
                } else if (c != null) {
                    Role king = king(c);
                    replies.add(new Reply(-32758, new Out().b(1).b(mode).l(c.id).u(c.key).u(c.name)
                            .u(king == null ? "" : king.name)
                            .u(citiesOf(c.id).size() + "\u57ce" + members(c) + "\u4eba")
                            .b(100).i(countryRank(c)).s(0).s(citiesOf(c.id).size()).i(members(c)).l(0)
                            .u(REGIONS[c.region])));
                }
                return;
            }
            case 5124: {
                List<Country> standing = standing();
                Out o = new Out().b(standing.size());
                for (Country c : standing) {
                    Role king = king(c);
                    o.l(c.id).u(c.name).u(c.key).u(king == null ? "" : king.name).b(c.level).s(citiesOf(c.id).size());
                }
                replies.add(new Reply(-31740, o));
                return;
            }
            case 5126: {
                List<City> list = citiesOf(requireRole(a).countryId);
                int page = Math.max(1, in.readShort());
                int pages = Math.max(1, (list.size() + PAGE - 1) / PAGE);
                List<City> rows = list.subList(Math.min(list.size(), (page - 1) * PAGE), Math.min(list.size(), page * PAGE));
                Out o = new Out().s(page).s(pages).b(rows.size());
                for (City c : rows) {
                    city(c, o);
                }
                replies.add(new Reply(-31738, o));
                return;
            }
            case 5128: {
                Role me = requireRole(a);
                List<Role> list = new ArrayList<Role>();
                for (Account other : accounts.values()) {
                    if (other.role != null && other.role.countryId == me.countryId && me.countryId != 0) {
                        list.add(other.role);
                    }
                }
                int page = Math.max(1, in.readShort());
                int pages = Math.max(1, (list.size() + PAGE - 1) / PAGE);
                List<Role> rows = list.subList(Math.min(list.size(), (page - 1) * PAGE), Math.min(list.size(), page * PAGE));
                Out o = new Out().s(page).s(pages).b(rows.size());
                Role king = king(country(me.countryId));
                for (Role m : rows) {
                    o.l(m.id).u(m.name).s(m.level).u(m == king ? "\u56fd\u4e3b" : "\u56fd\u6c11").l(0);
                }
                replies.add(new Reply(-31736, o));
                return;
            }
            case 4384: {
                byte mode = in.readByte();
                if (mode == 0) {
                    Role me = requireRole(a);
                    settle(me);
                    Out o = new Out().b(0);
                    playerRecord(me, o);
                    replies.add(new Reply(-32480, o));
                    return;
                }
                long id = in.readLong();
                String name = in.readUTF();
                Role found = null;
                for (Account other : accounts.values()) {
                    Role o = other.role;
                    if (o != null && (id > 0 ? o.id == id : o.name.equals(name))) {
                        found = o;
                    }
                }
                Out o = new Out().b(mode);
                if (found == null) {
                    o.b(1).u("\u67e5\u65e0\u6b64\u4eba");
                } else {
                    Country c = country(found.countryId);
                    o.b(0).l(found.id).u(found.name).b(found.level).u(c == null ? "" : c.name).u("").b(0).b(found.fiefs.size());
                    for (Fief f : found.fiefs) {
                        City city = city(f.cityId);
                        o.l(f.id).u(f.name).b(highest(f, HALL)).u(city.name).s(city.x).s(city.y);
                    }
                }
                replies.add(new Reply(-32480, o));
                return;
            }
            case 4368:
                fallCountries();
                replies.add(new Reply(-32496, StandInMail.keepAlive(this, a)));
                return;
            case 4133:
                gameSessions.remove(sessionKey);
                return;
            default:
                for (Area area : areas) {
                    if (area.packet(this, a, type, in, replies)) {
                        return;
                    }
                }
                // not answered by this stand-in
        }
    }

    /** A group of the game screens' requests, answered in a file of its own; true when it took the request. */
    interface Area {
        boolean packet(StandInServer server, Account a, int type, DataInputStream in, List<Reply> replies) throws IOException;
    }

    /** The request groups in the files beside this one. */
    final Area[] areas = {new StandInCity(), new StandInGenerals(), new StandInMail(), new StandInWorld(),
            new StandInArmy(), new StandInSocial(), new StandInRole(), new StandInArena(), new StandInFamous()};

    /** The session's role; requests of the game screens come only after the game login. */
    static Role requireRole(Account a) {
        if (a.role == null) {
            throw new IllegalStateException("no role for " + a.name);
        }
        return a.role;
    }

    /** 4096: UTF account, UTF password (CredentialEncoder). */
    void accountLogin(long sessionKey, String name, String password, List<Reply> replies) {
        Account a = accounts.get(name);
        if (a == null || !a.password.equals(password)) {
            replies.add(new Reply(-32768, new Out().b(6).l(System.currentTimeMillis()).u("\u5e10\u53f7\u6216\u5bc6\u7801\u9519\u8bef")));
            return;
        }
        replies.add(bind(sessionKey, onServer(a, gameServer)));
    }

    /** Ties the client's session key to the account (one session per account) and answers where it stands. */
    Reply bind(long sessionKey, Account a) {
        for (Long key : new ArrayList<Long>(gameSessions.keySet())) {
            if (gameSessions.get(key).account == a) {
                gameSessions.remove(key);
            }
        }
        GameSession s = new GameSession();
        s.key = sessionKey;
        s.account = a;
        s.lastSeen = System.currentTimeMillis();
        gameSessions.put(sessionKey, s);
        return loginState(a);
    }

    /** The -32768 reply for where the account stands: 8 activate, 1 new player, 2 no country, 0 play. */
    Reply loginState(Account a) {
        Out o = new Out();
        if (!a.activated) {
            return new Reply(-32768, o.b(8).l(System.currentTimeMillis()));
        }
        if (a.role == null) {
            o.b(1).l(System.currentTimeMillis());
            countryData(o);
        } else if (a.role.countryId == 0) {
            o.b(2).l(System.currentTimeMillis());
            countryData(o);
        } else {
            o.b(0).l(System.currentTimeMillis());
        }
        return new Reply(-32768, o);
    }

    /** 4098 (game-server registration): UTF account, UTF password, the layout of 4096. */
    void gameRegister(String name, String password, List<Reply> replies) {
        Out o = new Out();
        if (accounts.containsKey(name)) {
            replies.add(new Reply(-32766, o.b(1)));
            return;
        }
        if (name.length() < 3 || name.length() > 16 || !plain(name) || password.length() < 6 || !plain(password)) {
            replies.add(new Reply(-32766, o.b(2)));
            return;
        }
        Account a = new Account();
        a.userId = nextUserId++;
        a.name = name;
        a.password = password;
        a.session = newToken();
        a.activated = !activationRequired;
        accounts.put(name, a);
        sessions.put(a.session, a);
        o.b(0);
        countryData(o);
        replies.add(new Reply(-32766, o));
    }

    /**
     * Country data: 2 groups x { byte n; n x { long id, UTF name, UTF key, UTF kingName, byte level,
     * short cityCount } }. Group 0 holds the countries with no more members than the average (where
     * new players are steered), group 1 the others.
     */
    void countryData(Out o) {
        int total = 0;
        for (Country c : countries) {
            total += members(c);
        }
        List<Country> weak = new ArrayList<Country>();
        List<Country> strong = new ArrayList<Country>();
        for (Country c : standing()) {
            if (members(c) * countries.size() <= total) {
                weak.add(c);
            } else {
                strong.add(c);
            }
        }
        for (List<Country> group : java.util.Arrays.asList(weak, strong)) {
            o.b(group.size());
            for (Country c : group) {
                Role king = king(c);
                o.l(c.id).u(c.name).u(c.key).u(king == null ? "" : king.name).b(c.level).s(citiesOf(c.id).size());
            }
        }
    }

    /** The countries that have not fallen: those a role may join. */
    List<Country> standing() {
        List<Country> list = new ArrayList<Country>();
        for (Country c : countries) {
            if (!c.fallen) {
                list.add(c);
            }
        }
        return list;
    }

    /**
     * --country-falls: a country falls that many seconds after a role of it first entered the
     * game; its roles are left without a country (they choose another) and the next keep-alive of
     * each tells its client.
     */
    void fallCountries() {
        for (Country c : countries) {
            if (!c.fallen && c.fallsAt > 0 && System.currentTimeMillis() >= c.fallsAt) {
                c.fallen = true;
                log("country " + c.id + " fell");
                List<Account> all = new ArrayList<Account>(accounts.values());
                all.addAll(secondAccounts.values());
                for (Account a : all) {
                    if (a.role != null && a.role.countryId == c.id) {
                        a.role.countryId = 0;
                        a.role.countryFell = true;
                    }
                }
            }
        }
    }

    Country country(long id) {
        for (Country c : countries) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    /** 1-based place of a country by members (more first, then lower id). */
    int countryRank(Country c) {
        int rank = 1;
        for (Country o : countries) {
            if (members(o) > members(c) || members(o) == members(c) && o.id < c.id) {
                rank++;
            }
        }
        return rank;
    }

    /** Roles in a country. */
    int members(Country c) {
        int n = 0;
        for (Account a : accounts.values()) {
            if (a.role != null && a.role.countryId == c.id) {
                n++;
            }
        }
        return n;
    }

    /** The country's ruler: its earliest member. */
    Role king(Country c) {
        Role king = null;
        for (Account a : accounts.values()) {
            Role r = a.role;
            if (r != null && r.countryId == c.id && (king == null || r.createdAt < king.createdAt
                    || r.createdAt == king.createdAt && r.id < king.id)) {
                king = r;
            }
        }
        return king;
    }

    Role roleNamed(String name) {
        for (Account a : accounts.values()) {
            if (a.role != null && a.role.name.equals(name)) {
                return a.role;
            }
        }
        return null;
    }

    /** The country's capital city. */
    City capital(long countryId) {
        for (City c : cities) {
            if (c.countryId == countryId && c.type == 0) {
                return c;
            }
        }
        return null;
    }

    City city(long id) {
        for (City c : cities) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    List<City> citiesOf(long countryId) {
        List<City> list = new ArrayList<City>();
        for (City c : cities) {
            if (c.countryId == countryId) {
                list.add(c);
            }
        }
        return list;
    }

    /** Joins a country; the home is the free tile nearest its capital (rings outwards). */
    void joinCountry(Role r, Country country) {
        r.countryId = country.id;
        City c = capital(country.id);
        for (Fief f : r.fiefs) {
            f.cityId = c.id;
        }
        for (int ring = 1; ring < WORLD_TILES; ring++) {
            for (int dy = -ring; dy <= ring; dy++) {
                for (int dx = -ring; dx <= ring; dx++) {
                    if (Math.max(Math.abs(dx), Math.abs(dy)) != ring) {
                        continue;
                    }
                    int x = c.x + dx;
                    int y = c.y + dy;
                    if (x >= 0 && y >= 0 && x < WORLD_TILES && y < WORLD_TILES && !homeTaken(x, y, r)) {
                        r.homeX = x;
                        r.homeY = y;
                        return;
                    }
                }
            }
        }
    }

    boolean homeTaken(int x, int y, Role except) {
        for (Account a : accounts.values()) {
            Role o = a.role;
            if (o != null && o != except && o.countryId != 0 && o.homeX == x && o.homeY == y) {
                return true;
            }
        }
        return false;
    }

    /** Role.read: int homeX, int homeY, then the snapshot GameState.readAll reads. */
    void roleData(Account a, Role r, Out o) {
        o.i(r.homeX).i(r.homeY);
        playerRecord(r, o);
        // GoldStats.loadBase, GoldStats.loadDetails (the anti-addiction notice)
        o.l(r.gold).l(r.silver);
        antiAddictionNotice(a, o);
        // GeneralRegistry.load (equipment table), lists 0 and 1, skills, DataTables.load (troops)
        o.s(r.generals.size());
        for (General g : r.generals) {
            o.l(g.id).b(g.equipment.length);
            for (long uid : g.equipment) {
                o.l(uid);
            }
        }
        generalList(r.generals, o);
        generalList(r.prisoners, o);
        o.b(r.generals.size());
        for (General g : r.generals) {
            o.l(g.id).b(g.skills.length);
            for (short id : g.skills) {
                o.s(id);
            }
        }
        troopTable(r, o);
        cityDirectory(r, o);
        o.z(r.hasMaster).z(r.hasSwornBrothers);
    }

    /** GameState.readPlayer (protocol-P07.md). */
    void playerRecord(Role r, Out o) {
        o.l(r.id).u(r.name).b(r.level).l(r.copper).l(r.food).l(-1).b(0).s(0).b(0)
                .l(r.exp).l(0).l(0).l(0)
                .b(0) // vip level
                .i(copperRate(r)).i(foodRate(r))
                .l(0).l(0) // bonus, accumA
                .l(populationUsed(r)).l(populationLimit(r))
                .b(0) // map id
                .b(maxGenerals(r))
                .b(0).b(0).b(0) // phase, round, ignored
                .s(0) // card id: no office card
                .i(0).i(0).i(0).i(0).i(0).i(0) // score, 5 ignored
                .l(0).l(0).i(0); // deadline (recruit list refresh: none), ignored
    }

    /** boolean due, byte mode, UTF text: an account without a checked identity is asked to give one. */
    static void antiAddictionNotice(Account a, Out o) {
        if (a.verified == 1) {
            o.z(false).b(0).u("");
        } else if (a.idCard.length() > 0) {
            o.z(true).b(3).u("\u60a8\u672a\u6ee118\u5c81\uff0c\u5df2\u88ab\u7eb3\u5165\u9632\u6c89\u8ff7\u7cfb\u7edf\u3002");
        } else {
            o.z(true).b(0).u("\u60a8\u5c1a\u672a\u8fdb\u884c\u5b9e\u540d\u8ba4\u8bc1\uff0c\u5c06\u88ab\u7eb3\u5165\u9632\u6c89\u8ff7\u7cfb\u7edf\u3002\u662f\u5426\u73b0\u5728\u8ba4\u8bc1\uff1f");
        }
    }

    /** GL: short n, n x general entry (protocol-P09.md); timers as ms left. */
    static void generalList(List<General> list, Out o) {
        long now = System.currentTimeMillis();
        o.s(list.size());
        for (General g : list) {
            o.l(g.id).u(g.name).s(g.face).s(g.level).b(g.profession).b(g.grade).b(g.status).l(g.fiefId)
                    .s(g.force).s(g.intellect).s(g.leadership).s(g.breakout).s(g.attack).s(g.defense)
                    .s(g.growth).s(g.growthMax).s(g.pity).s(g.pityMax).s(g.freePoints)
                    .i(g.troopCap).i(g.exp).i(g.expMax).s(g.loyalty).s(g.loyaltyMax).i(g.loyaltyCost)
                    .s(g.stamina).s(g.staminaMax).i(g.salary).s(g.persuaded).s(g.rescued)
                    .l(Math.max(0, g.statusEnds - now)).l(Math.max(0, g.prisonEnds - now))
                    .s(g.commandSkill).s(g.commandItem).l(Math.max(0, g.commandEnds - now))
                    .u(g.lord).u(g.country).u(g.placeName).u(g.cityName).s(g.x).s(g.y);
        }
    }

    /** TT: short n, n x (long generalId, byte soldierType, int count, int limit). */
    static void troopTable(Role r, Out o) {
        o.s(r.generals.size());
        for (General g : r.generals) {
            o.l(g.id).b(g.soldierType).i(g.soldiers).i(g.soldierLimit);
        }
    }

    /**
     * ShopLoader.load (protocol-P12.md): byte r, r x UTF region name; byte t, t x short icon of a
     * city type; byte k, k x UTF talent name; short n, n x CITY = the cities the role's fiefs lie in,
     * home city first.
     */
    void cityDirectory(Role r, Out o) {
        o.b(REGIONS.length);
        for (String name : REGIONS) {
            o.u(name);
        }
        o.b(CITY_TYPE_ICONS.length);
        for (short icon : CITY_TYPE_ICONS) {
            o.s(icon);
        }
        o.b(TALENTS.length);
        for (String name : TALENTS) {
            o.u(name);
        }
        List<City> own = new ArrayList<City>();
        for (Fief f : r.fiefs) {
            City c = city(f.cityId);
            if (c != null && !own.contains(c)) {
                own.add(c);
            }
        }
        o.s(own.size());
        for (City c : own) {
            city(c, o);
        }
    }

    /** CITY: long id, UTF name, byte type, short x, short y, byte region, byte talent, UTF governor, byte office. */
    void city(City c, Out o) {
        Role governor = c.type == 0 ? king(country(c.countryId)) : null;
        o.l(c.id).u(c.name).b(c.type).s(c.x).s(c.y).b(country(c.countryId).region).b(c.talent)
                .u(governor == null ? "" : governor.name).b(governor == null ? 0 : 8);
    }

    /** Generals a role may keep: one more than its highest hall level. */
    byte maxGenerals(Role r) {
        int hall = 0;
        for (Fief f : r.fiefs) {
            Building b = f.buildings[0];
            hall = Math.max(hall, b.type == HALL ? b.level : 0);
        }
        return (byte) (1 + hall);
    }

    // ------------------------------------------------------------------ fiefs and buildings

    /** A new role's first fief: its hall standing at level 1, every other position empty. */
    Fief newFief(Role r) {
        Fief f = new Fief();
        f.id = nextFiefId++;
        f.name = r.name;
        f.cityId = capital(r.countryId).id;
        f.startTime = System.currentTimeMillis();
        for (int p = 0; p < POSITIONS; p++) {
            Building b = f.buildings[p] = new Building();
            b.position = (byte) p;
        }
        Building hall = f.buildings[0];
        hall.id = nextBuildingId++;
        hall.type = HALL;
        hall.level = 1;
        hall.state = 1;
        return f;
    }

    Level level(byte type, int level) {
        Level[] levels = buildingTable.get(type);
        if (levels == null || levels.length == 0 || level < 1) {
            return null;
        }
        return levels[Math.min(level, levels.length) - 1];
    }

    int maxLevel(byte type) {
        Level[] levels = buildingTable.get(type);
        return levels == null ? 0 : levels.length;
    }

    /** Copper a role earns per hour: what its standing buildings yield, raised by the fief's boost. */
    int copperRate(Role r) {
        int sum = 0;
        for (Fief f : r.fiefs) {
            sum += output(f, true) * (100 + f.copperBoost) / 100;
        }
        return sum;
    }

    int foodRate(Role r) {
        int sum = 0;
        for (Fief f : r.fiefs) {
            sum += output(f, false) * (100 + f.foodBoost) / 100;
        }
        return sum;
    }

    int output(Fief f, boolean copper) {
        int sum = 0;
        for (Building b : f.buildings) {
            Level l = b.type >= 0 && b.level > 0 ? level(b.type, b.level) : null;
            if (l != null) {
                sum += copper ? l.copperPerHour : l.foodPerHour;
            }
        }
        return sum;
    }

    long populationLimit(Role r) {
        long sum = 0;
        for (Fief f : r.fiefs) {
            for (Building b : f.buildings) {
                Level l = b.type >= 0 && b.level > 0 ? level(b.type, b.level) : null;
                if (l != null) {
                    sum += l.population;
                }
            }
        }
        return sum;
    }

    /** Soldiers take one place each, idle, wounded or led by a general. */
    static long populationUsed(Role r) {
        long sum = 0;
        for (Fief f : r.fiefs) {
            for (int n : f.idle.values()) {
                sum += n;
            }
            for (int n : f.wounded.values()) {
                sum += n;
            }
        }
        for (General g : r.generals) {
            sum += g.soldiers;
        }
        return sum;
    }

    /**
     * Brings a role up to now: credits copper and food hour by hour and finishes the building work
     * that is due, in time order, so each stretch earns at the rate of the buildings standing then.
     */
    void settle(Role r) {
        long now = System.currentTimeMillis();
        while (true) {
            Building next = null;
            for (Fief f : r.fiefs) {
                for (Building b : f.buildings) {
                    if ((b.state == 2 || b.state == 3) && b.doneAt <= now && (next == null || b.doneAt < next.doneAt)) {
                        next = b;
                    }
                }
            }
            if (next == null) {
                break;
            }
            credit(r, next.doneAt);
            if (next.state == 2) {
                next.level++;
                next.state = 1;
            } else if (--next.level <= 0) {
                next.id = -1;
                next.type = -1;
                next.level = 0;
                next.state = 0;
            } else {
                next.state = 1;
            }
            next.doneAt = 0;
        }
        credit(r, now);
    }

    void credit(Role r, long until) {
        if (until <= r.creditedTo) {
            return;
        }
        double hours = (until - r.creditedTo) / 3600000.0;
        r.copperPart += copperRate(r) * hours;
        r.foodPart += foodRate(r) * hours;
        long copper = (long) r.copperPart;
        long food = (long) r.foodPart;
        r.copper += copper;
        r.food += food;
        r.copperPart -= copper;
        r.foodPart -= food;
        r.creditedTo = until;
    }

    Fief fief(Role r, long id) {
        for (Fief f : r.fiefs) {
            if (f.id == id) {
                return f;
            }
        }
        return null;
    }

    /**
     * 4608: byte op (0 build or upgrade, 1 demolish, 2 cancel), long fief, short position, short type. Reply
     * -32256: byte result, byte 0, long fief, DETAIL. The costs and times are the building table's.
     */
    void build(Role r, byte op, long fiefId, short position, short type, List<Reply> replies) {
        settle(r);
        Fief f = fief(r, fiefId);
        int result = 0;
        if (f == null) {
            result = 1;
        } else if (position < 0 || position >= POSITIONS) {
            result = 3;
        } else {
            Building b = f.buildings[position];
            int busy = 0;
            for (Building o : f.buildings) {
                busy += o.state == 2 || o.state == 3 ? 1 : 0;
            }
            if (op == 2) {
                result = StandInCity.cancel(this, r, b);
            } else if (op == 1) {
                if (b.type < 0) {
                    result = 2;
                } else if (b.type == HALL) {
                    result = 4;
                } else if (b.state != 1) {
                    result = 4;
                } else if (busy >= f.buildSlots) {
                    result = 5;
                } else {
                    b.state = 3;
                    b.doneAt = System.currentTimeMillis() + level(b.type, b.level).seconds * 1000L;
                }
            } else {
                byte t = b.type >= 0 ? b.type : (byte) type;
                Level next = level(t, b.level + 1);
                if (b.type >= 0 && b.type != type) {
                    result = 3;
                } else if (buildingTable.get(t) == null || (position == 0) != (t == HALL)) {
                    result = 3;
                } else if (b.state == 2 || b.state == 3) {
                    result = 4;
                } else if (next == null || b.level >= maxLevel(t)) {
                    result = -10;
                } else if (b.type < 0 && t == STUDY && count(f, STUDY) > 0) {
                    result = -9;
                } else if (next.requiredType >= 0 && highest(f, next.requiredType) < next.requiredLevel) {
                    result = -1;
                } else if (busy >= f.buildSlots) {
                    result = 5;
                } else if (r.copper < next.copper) {
                    result = -6;
                } else if (r.food < next.food) {
                    result = -7;
                } else {
                    r.copper -= next.copper;
                    r.food -= next.food;
                    if (b.type < 0) {
                        b.id = nextBuildingId++;
                        b.type = t;
                        b.level = 0;
                    }
                    b.state = 2;
                    b.doneAt = System.currentTimeMillis() + next.seconds * 1000L;
                }
            }
        }
        Out o = new Out().b(result).b(0).l(fiefId);
        if (f != null) {
            fiefDetail(f, o);
        }
        replies.add(new Reply(-32256, o));
        if (result == 0) {
            replies.add(new Reply(-32736, new Out().l(r.copper).l(r.food).i(copperRate(r)).i(foodRate(r))
                    .l(populationUsed(r)).l(populationLimit(r)).l(r.gold).l(r.silver)));
        }
    }

    static int count(Fief f, byte type) {
        int n = 0;
        for (Building b : f.buildings) {
            n += b.type == type ? 1 : 0;
        }
        return n;
    }

    /** The highest standing level of a building type in the fief. */
    static int highest(Fief f, byte type) {
        int level = 0;
        for (Building b : f.buildings) {
            if (b.type == type) {
                level = Math.max(level, b.level);
            }
        }
        return level;
    }

    /** FIEF LIST: byte positions, byte open positions, byte n, n x (long id, INFO, DETAIL). */
    Out fiefList(Role r, Out o) {
        o.b(POSITIONS).b(POSITIONS).b(r.fiefs.size());
        for (Fief f : r.fiefs) {
            fiefInfo(f, o.l(f.id));
            fiefDetail(f, o);
        }
        return o;
    }

    /** INFO: UTF name, long city id, short copper boost %, short food boost %, long start time. */
    static Out fiefInfo(Fief f, Out o) {
        return o.u(f.name).l(f.cityId).s(f.copperBoost).s(f.foodBoost).l(f.startTime);
    }

    /** DETAIL: build slots, order, boosts, garrison, buildings, idle and wounded soldiers. */
    static Out fiefDetail(Fief f, Out o) {
        long now = System.currentTimeMillis();
        StandInCity.refresh(f);
        StandInCity.told(f);
        StandInCity.boosts(f, o);
        int garrison = 0;
        for (int n : f.idle.values()) {
            garrison += n;
        }
        o.i(garrison).i(garrison);
        o.b(POSITIONS);
        for (Building b : f.buildings) {
            o.l(b.id).b(b.position).b(b.type).b(b.level).b(b.state).b(0)
                    .i((int) Math.max(0, b.state >= 2 ? b.doneAt - now : 0));
            StandInCity.queue(b, o);
        }
        troops(f.idle, o);
        troops(f.wounded, o);
        return o;
    }

    static void troops(Map<Byte, Integer> soldiers, Out o) {
        o.b(soldiers.size());
        for (Map.Entry<Byte, Integer> e : soldiers.entrySet()) {
            o.b(e.getKey()).i(e.getValue());
        }
    }

    /** RESEARCH: every tech of the table with the role's level and research (StandInCity). */
    Out research(Role r, Out o) {
        return StandInCity.research(this, r, o);
    }

    /** WHOLE BAG: short n, n x (short item id, int count). */
    static Out wholeBag(Role r, Out o) {
        o.s(r.bag.size());
        for (Map.Entry<Short, Integer> e : r.bag.entrySet()) {
            o.s(e.getKey()).i(e.getValue());
        }
        return o;
    }
}
