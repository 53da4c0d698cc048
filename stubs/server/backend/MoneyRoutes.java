// Backend stand-in (test code, not the app's): money. Programme lists (reference data in data/money.json),
// purchase orders (billing: every order stays unpaid; only a test's own call may set one paid), and a
// member's income computed from what other members paid them (earn), with payout account, withdrawals
// and exchange of income for talk and radio time.
package backend;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MoneyRoutes {

    static final JsonObject DATA = load();

    public static void register(Map<String, Route> routes) {
        routes.put("/index.php/api_pay/getComboProgram_v4", r -> programs(r, "combo"));
        routes.put("/index.php/api_pay/getTalkProgram_v4", r -> programs(r, "talk"));
        routes.put("/index.php/api_pay/getRadioProgram_v4", r -> programs(r, "radio"));
        routes.put("/index.php/api_pay/getFreeTalkProgram_v4", r -> programs(r, "freetalk"));
        routes.put("/index.php/api_pay/getMyPaidOrder", MoneyRoutes::paidOrders);
        routes.put("/index.php/api_me/getMyProfitDetail", MoneyRoutes::profitDetail);
        routes.put("/index.php/api_me/getMyProfitTodayDetail", r -> profitByKind(r, "yyyy-MM-dd"));
        routes.put("/index.php/api_me/getMyProfitMonthDetail", r -> profitByKind(r, "yyyy-MM"));
        routes.put("/index.php/api_me/updateWithdrawSetting", MoneyRoutes::updateWithdrawSetting);
        routes.put("/index.php/api_me/do_withdraw", MoneyRoutes::withdraw);
        routes.put("/index.php/api_me/getWithdrawHistory", MoneyRoutes::withdrawHistory);
        routes.put("/index.php/api_me/getMyExchangeDetail", MoneyRoutes::exchangeDetail);
        routes.put("/index.php/api_me/do_exchange", MoneyRoutes::exchange);
    }

    /** Money kept in the store (Store.money): earnings, orders, payout accounts, withdrawals, exchanges. */
    public static class Ledger {
        /** An order of a programme; paid stays "N" (billing answers unpaid) unless a test sets it. */
        public static class Order {
            public String mid, tradeNo, program, body, extrainfo, gmt_create, paid = "N";
        }

        static class Entry {
            String mid, kind, time;
            double coins;
        }

        private final List<Entry> profits = new ArrayList<>(), withdrawals = new ArrayList<>(), exchanges = new ArrayList<>();
        public final List<Order> orders = new ArrayList<>();
        private final Map<String, String[]> accounts = new HashMap<>();
        public final Map<String, Integer> radioSeconds = new HashMap<>();
        private int nextOrder = 1;

        /** Records what member mid earns when another member pays chatPoints for talk, radio, gift or message. */
        public synchronized void earn(String mid, String kind, int chatPoints) {
            add(profits, mid, kind, chatPoints * DATA.get("profit_per_chat_point").getAsDouble());
        }

        /** An order of the named programme by member mid (the billing stand-in leaves it unpaid). */
        public synchronized Order order(String mid, String program) {
            for (Map.Entry<String, JsonElement> list : DATA.getAsJsonObject("programs").entrySet()) {
                for (JsonElement e : list.getValue().getAsJsonArray()) {
                    JsonObject p = e.getAsJsonObject();
                    if (!p.get("name").getAsString().equals(program)) continue;
                    Order o = new Order();
                    o.mid = mid;
                    o.program = program;
                    o.tradeNo = String.format(Locale.US, "T%08d", nextOrder++);
                    o.body = p.get("title").getAsString();
                    o.extrainfo = "Order " + o.tradeNo + "<br>$" + p.get("money").getAsString();
                    o.gmt_create = Store.now();
                    orders.add(0, o);
                    return o;
                }
            }
            throw new IllegalArgumentException("no programme " + program);
        }

        private void add(List<Entry> list, String mid, String kind, double coins) {
            Entry e = new Entry();
            e.mid = mid;
            e.kind = kind;
            e.coins = coins;
            e.time = Store.now();
            list.add(0, e);
        }

        synchronized double sum(List<Entry> list, String mid, String kind, String since) {
            double sum = 0;
            for (Entry e : list) {
                if (e.mid.equals(mid) && (kind == null || kind.equals(e.kind)) && e.time.startsWith(since)) sum += e.coins;
            }
            return sum;
        }

        synchronized int count(List<Entry> list, String mid, String kind, String since) {
            int n = 0;
            for (Entry e : list) if (e.mid.equals(mid) && kind.equals(e.kind) && e.time.startsWith(since)) n++;
            return n;
        }

        /** Income not yet withdrawn or exchanged. */
        public synchronized double available(String mid) {
            return sum(profits, mid, null, "") - sum(withdrawals, mid, null, "") - sum(exchanges, mid, null, "");
        }
    }

    static Reply programs(Request r, String list) {
        if (Store.get().auth(r) == null) return Reply.fail("Please log in again");
        return Reply.ok(DATA.getAsJsonObject("programs").get(list));
    }

    /** data: the member's orders, newest first, {gmt_create, body, paid, extrainfo}. */
    static Reply paidOrders(Request r) {
        Store store = Store.get();
        Store.Member m = store.auth(r);
        if (m == null) return Reply.fail("Please log in again");
        List<Map<String, String>> data = new ArrayList<>();
        synchronized (store.money) {
            for (Ledger.Order o : store.money.orders) {
                if (!o.mid.equals(m.mid)) continue;
                Map<String, String> x = new LinkedHashMap<>();
                x.put("gmt_create", o.gmt_create);
                x.put("body", o.body);
                x.put("paid", "Y".equals(o.paid) ? "Y" : "N");
                x.put("extrainfo", o.extrainfo);
                data.add(x);
            }
        }
        return Reply.ok(data);
    }

    static Reply profitDetail(Request r) {
        Store store = Store.get();
        Store.Member m = store.auth(r);
        if (m == null) return Reply.fail("Please log in again");
        Ledger l = store.money;
        Map<String, Object> data = new LinkedHashMap<>();
        synchronized (l) {
            data.put("profit_history", coins(l.sum(l.profits, m.mid, null, "")));
            data.put("profit_today", coins(l.sum(l.profits, m.mid, null, day("yyyy-MM-dd"))));
            data.put("profit_thismonth", coins(l.sum(l.profits, m.mid, null, day("yyyy-MM"))));
            data.put("profit_available_withdraw", coins(l.available(m.mid)));
            data.put("profit_waiting_for_withdraw", coins(l.sum(l.withdrawals, m.mid, null, "")));
            data.put("chatpoint", String.valueOf(m.chat_point));
            data.put("withdraw_manual", Map.of("content", DATA.get("withdraw_manual").getAsString()));
            String[] account = l.accounts.get(m.mid);
            if (account != null) data.put("withdraw", Map.of("current", account[0], "account", account[1]));
        }
        return Reply.ok(data);
    }

    /** data {talk, radio, gift, message}: today's or this month's income by kind, null for a kind with none. */
    static Reply profitByKind(Request r, String period) {
        Store store = Store.get();
        Store.Member m = store.auth(r);
        if (m == null) return Reply.fail("Please log in again");
        Ledger l = store.money;
        Map<String, Object> data = new LinkedHashMap<>();
        synchronized (l) {
            for (String kind : new String[] {"talk", "radio", "gift", "message"}) {
                data.put(kind, l.count(l.profits, m.mid, kind, day(period)) == 0 ? null : coins(l.sum(l.profits, m.mid, kind, day(period))));
            }
        }
        Map<String, Object> x = new LinkedHashMap<>();
        x.put("code", 1);
        x.put("msg", "success");
        x.put("data", data);
        return Reply.bytes("application/json; charset=UTF-8", new GsonBuilder().serializeNulls().create().toJson(x).getBytes(StandardCharsets.UTF_8));
    }

    static Reply updateWithdrawSetting(Request r) {
        Store store = Store.get();
        Store.Member m = store.auth(r);
        if (m == null) return Reply.fail("Please log in again");
        if (r.param("current").trim().isEmpty() || r.param("account").trim().isEmpty()) return Reply.fail("Please enter a payout account");
        synchronized (store.money) {
            store.money.accounts.put(m.mid, new String[] {r.param("current").trim(), r.param("account").trim()});
        }
        return Reply.ok(null);
    }

    /** Withdraws all available income to the payout account; it waits for payment (status Processing). */
    static Reply withdraw(Request r) {
        Store store = Store.get();
        Store.Member m = store.auth(r);
        if (m == null) return Reply.fail("Please log in again");
        Ledger l = store.money;
        synchronized (l) {
            String[] account = l.accounts.get(m.mid);
            if (account == null) return Reply.fail("Please set a payout account first");
            double amount = Math.floor(l.available(m.mid) * 100) / 100;
            if (amount <= 0) return Reply.fail("No income available to withdraw");
            l.add(l.withdrawals, m.mid, account[0] + " " + account[1], amount);
        }
        return Reply.ok(null);
    }

    /** data: the member's withdrawals, newest first, {profit, account, status, add_time}. */
    static Reply withdrawHistory(Request r) {
        Store store = Store.get();
        Store.Member m = store.auth(r);
        if (m == null) return Reply.fail("Please log in again");
        List<Map<String, String>> data = new ArrayList<>();
        synchronized (store.money) {
            for (Ledger.Entry e : store.money.withdrawals) {
                if (e.mid.equals(m.mid)) data.add(Map.of("profit", coins(e.coins), "account", e.kind, "status", "Processing", "add_time", e.time));
            }
        }
        return Reply.ok(data);
    }

    static Reply exchangeDetail(Request r) {
        Store store = Store.get();
        Store.Member m = store.auth(r);
        if (m == null) return Reply.fail("Please log in again");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("profit_to_talk_exchange_rate", DATA.get("profit_to_talk_exchange_rate").getAsString());
        data.put("profit_to_radio_exchange_rate", DATA.get("profit_to_radio_exchange_rate").getAsString());
        data.put("profit_available_exchange", coins(store.money.available(m.mid)));
        return Reply.ok(data);
    }

    /** Turns income into talk and radio seconds at the per-minute rates, up to the available income. */
    static Reply exchange(Request r) {
        Store store = Store.get();
        Store.Member m = store.auth(r);
        if (m == null) return Reply.fail("Please log in again");
        int talk, radio;
        try {
            talk = Integer.parseInt(r.param("exchange_talk_second"));
            radio = Integer.parseInt(r.param("exchange_radio_second"));
        } catch (NumberFormatException e) {
            return Reply.fail("Please choose what to exchange");
        }
        if (talk < 0 || radio < 0 || talk + radio == 0) return Reply.fail("Please choose what to exchange");
        double cost = talk / 60.0 * DATA.get("profit_to_talk_exchange_rate").getAsDouble()
                + radio / 60.0 * DATA.get("profit_to_radio_exchange_rate").getAsDouble();
        Ledger l = store.money;
        synchronized (store) {
            synchronized (l) {
                if (cost > l.available(m.mid) + 1e-6) return Reply.fail("Not enough income for this exchange");
                l.add(l.exchanges, m.mid, "exchange", cost);
                m.talk_second += talk;
                l.radioSeconds.merge(m.mid, radio, Integer::sum);
            }
        }
        return Reply.ok(null);
    }

    static String coins(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    static String day(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    private static JsonObject load() {
        try (InputStreamReader in = new InputStreamReader(MoneyRoutes.class.getResourceAsStream("/backend/data/money.json"), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("backend/data/money.json", e);
        }
    }
}
