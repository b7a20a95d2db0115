// Stand-in server, billing: the recharge channel list, order numbers, the payment gateway's address,
// card recharges and the MyCard calls (RechargeManager, ChargeScreen, ChargeApi, OrderSender), and the
// payment pages the phone's browser is sent to. Billing is not rebuilt: an order is issued but never
// paid, every payment is refused, and nothing here credits gold.

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

class StandInBilling {

    /**
     * The channel types listed, one kind for each branch of RechargeManager: type id, name, entry
     * code, description. 9900 (account pay) is left out of the list by the client itself.
     */
    static final String[][] TYPES = {
        {"1", "\u5e10\u6237\u652f\u4ed8", "9900", "\u7528\u6e38\u620f\u5e10\u6237\u4f59\u989d\u652f\u4ed8"},
        {"2", "\u5145\u503c\u5361", "100", "\u8f93\u5165\u9762\u989d\u3001\u5361\u53f7\u548c\u5bc6\u7801"},
        {"3", "\u6613\u5b9d\u5361", "2713", "\u8f93\u5165\u9762\u989d\uff0c\u524d\u5f80\u6613\u5b9d\u652f\u4ed8\u9875\u9762"},
        {"4", "\u652f\u4ed8\u7f51\u5173", "6400", "\u8f93\u5165\u9762\u989d\uff0c\u524d\u5f80\u7f51\u5173\u652f\u4ed8\u9875\u9762"},
        {"5", "\u7f51\u9875\u5145\u503c", "9813", "\u5728\u5145\u503c\u9875\u9762\u652f\u4ed8"},
        {"6", "\u8d2d\u4e70\u9ec4\u91d1", "9600", "\u751f\u6210\u8ba2\u5355\u540e\u8f93\u5165\u9ec4\u91d1\u6570"},
        {"7", "\u77ed\u4fe1\u9ec4\u91d1\u5305", "2301", "\u53d1\u77ed\u4fe1\u8d2d\u4e70\u9ec4\u91d1\u5305"},
        {"8", "\u94f6\u884c\u5361\u9ec4\u91d1\u5305", "5501", "\u7528\u94f6\u884c\u5361\u8d2d\u4e70\u9ec4\u91d1\u5305"},
        {"9", "\u7b2c\u4e09\u65b9\u5361\u9ec4\u91d1\u5305", "6201", "\u7528\u7b2c\u4e09\u65b9\u5361\u8d2d\u4e70\u9ec4\u91d1\u5305"},
        {"10", "MyCard\u70b9\u5361", "3401", "\u8f93\u5165MyCard\u5361\u53f7\u548c\u5bc6\u7801"},
        {"11", "MyCard\u91d1\u6d41", "3402", "\u9009\u62e9\u91d1\u989d\uff0c\u524d\u5f80MyCard\u4ed8\u6b3e"},
        {"12", "MyCard\u4f1a\u5458", "3403", "\u9009\u62e9\u91d1\u989d\uff0c\u4ee5MyCard\u4f1a\u5458\u4ed8\u6b3e"},
    };

    /** Entry codes of the gold packs paid by text message, bank card or third-party card, which this server cannot take. */
    static final String PACKS = ",2301,5501,6201,";

    /** MyCard services: code, name, price, gold. */
    static final String[][] MYCARD = {
        {"MCB150", "MyCard 150", "150", "150"},
        {"MCB300", "MyCard 300", "300", "300"},
        {"MCB500", "MyCard 500", "500", "500"},
    };

    /** Shortest card number a card company issues. */
    static final int CARD_DIGITS = 10;

    /** An order: issued to an account for a channel type, never paid. */
    static class Order {
        String serial;
        StandInServer.Account account;
        String[] type;
        int gold;
        String authCode = "";
    }

    static final Map<String, Order> orders = new HashMap<String, Order>();
    static int nextOrder = 1;

    /** The reply of a billing request or payment page, or null when the path is none of them. */
    static String answer(StandInServer s, String path, Map<String, String> q) {
        if (path.equals("asset/type/list.action")) {
            return typeList(s, s.sessions.get(get(q, "session")));
        }
        if (path.equals("asset/charge/order-serial.action")) {
            return orderSerial(s.sessions.get(get(q, "session")), q);
        }
        if (path.equals("asset/charge/order.action") || path.equals("asset/charge/mycardingame.action")) {
            return charge(s.sessions.get(get(q, "session")), q);
        }
        if (path.equals("system/gateway/access-url.action")) {
            // the gateway of this client's package
            return get(q, "identity").startsWith("com.gbc.ruby.") ? row(1, address(s) + "pay/gateway")
                    : row(-1, "\u672a\u77e5\u7684\u5e94\u7528");
        }
        if (path.equals("asset/charge/mycardapi.action")) {
            return myCard(s.sessions.get(get(q, "session")), q);
        }
        if (path.startsWith("pay/")) {
            // the payment pages: the gateway's (order), yeepay's (p2_Order: order and amount), the web recharge (gid: session)
            String serial = get(q, "order") + get(q, "p2_Order");
            for (Order o : orders.values()) {
                if (serial.length() > 0 && serial.startsWith(o.serial)) {
                    return "\u8ba2\u5355" + o.serial + "\uff1a\u672a\u652f\u4ed8\u3002\u672c\u670d\u52a1\u5668\u4e0d\u6536\u6b3e\uff0c\u9ec4\u91d1\u4e0d\u4f1a\u5230\u5e10\u3002";
                }
            }
            StandInServer.Account a = s.sessions.get(get(q, "gid"));
            return a != null ? a.name + "\uff1a\u672c\u670d\u52a1\u5668\u4e0d\u6536\u6b3e\uff0c\u5145\u503c\u4e0d\u4f1a\u5230\u5e10\u3002"
                    : "\u6ca1\u6709\u8fd9\u4e2a\u8ba2\u5355\u3002";
        }
        return null;
    }

    /** Type 11: one line a type (id`channel`name`code`description`icon), then the icons' base and path. */
    static String typeList(StandInServer s, StandInServer.Account a) {
        if (a == null) {
            return row(-1, "\u767b\u5f55\u5df2\u5931\u6548");
        }
        StringBuilder sb = new StringBuilder();
        for (String[] t : TYPES) {
            // icons by number: blank placeholders of the resource server
            sb.append(row(t[0], t[0], t[1], t[2], t[3], 9100 + Integer.parseInt(t[0]))).append('\n');
        }
        return sb.append(row(address(s), "recharge/")).toString();
    }

    /** Where this server is reached: the gateway's page and the icons lie there. */
    static String address(StandInServer s) {
        return "http://127.0.0.1:" + s.port + "/";
    }

    static String[] type(String id) {
        for (String[] t : TYPES) {
            if (t[0].equals(id)) {
                return t;
            }
        }
        return null;
    }

    /** Type 13: a new order's number (the client's own when it sends one), or -1. */
    static String orderSerial(StandInServer.Account a, Map<String, String> q) {
        String[] t = type(get(q, "typeId"));
        String serial = get(q, "serial");
        if (a == null || t == null || orders.containsKey(serial)) {
            return "-1";
        }
        if (PACKS.indexOf("," + t[2] + ",") >= 0) {
            StandInServer.log("billing: gold packs are paid by text message or card outside the client; no order for " + t[1]);
            return "-1";
        }
        Order o = new Order();
        o.serial = serial.length() > 0 ? serial
                : new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%06d", nextOrder++);
        o.account = a;
        o.type = t;
        orders.put(o.serial, o);
        return o.serial;
    }

    /**
     * Type 12: a card recharge (typeId, amount in cents, card number and password), the gold of an
     * order (serial, gold) or a MyCard card charge (order, authCode, card): always refused.
     */
    static String charge(StandInServer.Account a, Map<String, String> q) {
        if (a == null) {
            return row(-1, "\u767b\u5f55\u5df2\u5931\u6548");
        }
        Order o = orders.get(get(q, "serial").length() > 0 ? get(q, "serial") : get(q, "order"));
        if (q.containsKey("serial")) {
            if (o == null || o.account != a) {
                return row(-2, "\u8ba2\u5355\u4e0d\u5b58\u5728");
            }
            o.gold = StandInServer.parseInt(get(q, "gold"), -1);
            if (o.gold <= 0) {
                return row(-3, "\u9ec4\u91d1\u6570\u91cf\u4e0d\u5bf9");
            }
            return row(-9, "\u8ba2\u5355" + o.serial + "\u672a\u652f\u4ed8\uff0c" + o.gold + "\u9ec4\u91d1\u672a\u5230\u5e10");
        }
        if (q.containsKey("authCode")) {
            if (o == null || o.account != a || !o.authCode.equals(get(q, "authCode"))) {
                return row(-2, "\u6388\u6743\u65e0\u6548\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9\u5145\u503c\u65b9\u5f0f");
            }
        } else if (type(get(q, "typeId")) == null) {
            return row(-2, "\u5145\u503c\u65b9\u5f0f\u4e0d\u5b58\u5728");
        } else if (StandInServer.parseInt(get(q, "amount"), 0) <= 0) {
            return row(-3, "\u9762\u989d\u4e0d\u5bf9");
        }
        if (get(q, "account").length() < CARD_DIGITS) {
            return row(-4, "\u5361\u53f7\u4e0d\u5bf9\uff1a\u81f3\u5c11" + CARD_DIGITS + "\u4f4d");
        }
        if (get(q, "password").length() == 0) {
            return row(-5, "\u8bf7\u8f93\u5165\u5361\u5bc6\u7801");
        }
        return row(-6, "\u5145\u503c\u5361" + get(q, "account") + "\u672a\u80fd\u5145\u503c\uff0c\u9ec4\u91d1\u672a\u5230\u5e10");
    }

    /** Type 20: MyCard's service list, prices, and the authorisations; payment authorisations are refused. */
    static String myCard(StandInServer.Account a, Map<String, String> q) {
        String chargeType = get(q, "chargeType");
        String reqType = get(q, "reqType");
        Order o = orders.get(get(q, "order"));
        boolean own = a != null && o != null && o.account == a;
        if (chargeType.equals("commonchargeList")) {
            // every service: codes@names@prices@gold, each list joined by `
            if (a == null) {
                return "commonchargeList";
            }
            StringBuilder sb = new StringBuilder("commonchargeList");
            for (int field = 0; field < 4; field++) {
                sb.append('@');
                for (int i = 0; i < MYCARD.length; i++) {
                    sb.append(i > 0 ? "`" : "").append(MYCARD[i][field]);
                }
            }
            return sb.toString();
        }
        if (chargeType.equals("ingame")) {
            // the in-game card form needs the order's authorisation; the card itself is refused later
            if (!own) {
                return row("ingameAuth", 0, "\u8ba2\u5355\u4e0d\u5b58\u5728");
            }
            o.authCode = Long.toHexString(System.nanoTime());
            return row("ingameAuth", 1, "\u6388\u6743\u6210\u529f", o.authCode);
        }
        String code = !own ? "-19" : price(get(q, "amount")) == null ? "-15" : "-13";
        if (chargeType.equals("member")) {
            return "memberlogin`<ReturnMsgNo>" + code + "</ReturnMsgNo>";
        }
        if (reqType.equals("billinglogin")) {
            return "billinglogin`<Result>" + code + "|\u672c\u670d\u52a1\u5668\u4e0d\u6536\u6b3e\uff0c\u8ba2\u5355\u672a\u652f\u4ed8|" + get(q, "order") + "|0</Result>";
        }
        if (reqType.equals("paymensQueryFor")) {
            StringBuilder sb = new StringBuilder("paymensQueryFor`<Result>");
            for (int i = 0; i < MYCARD.length; i++) {
                sb.append(i > 0 ? "," : "").append(MYCARD[i][0]).append('|').append(MYCARD[i][1]).append('|').append(MYCARD[i][2]);
            }
            return sb.append("</Result>").toString();
        }
        return null;
    }

    static String[] price(String amount) {
        for (String[] m : MYCARD) {
            if (m[2].equals(amount)) {
                return m;
            }
        }
        return null;
    }

    static String get(Map<String, String> q, String name) {
        return StandInServer.get(q, name);
    }

    static String row(Object... fields) {
        return StandInServer.row(fields);
    }
}
