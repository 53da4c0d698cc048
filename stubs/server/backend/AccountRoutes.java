// Backend stand-in (test code, not the app's): sign-up, login, credit, version check and SIP state; the
// profile completion (registerMore) with its language and area lists (reference data in data/accounts.json),
// password reminder and change, phone binding by SMS (the code "sent" is kept in Store.accounts so a test
// can read it), and the side menu's earnings and counts.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AccountRoutes {

    static final JsonObject DATA = load();

    /** Kept in the store (Store.accounts): SMS codes sent (mid -> {phone_code, phone_number, code}) and bound phones. */
    public static class Accounts {
        public final Map<String, String[]> sms = new HashMap<>();
        public final Map<String, String> phones = new HashMap<>();
        /** E-mails the password reminder "sent": address -> password. */
        public final Map<String, String> mails = new HashMap<>();
    }

    public static void register(Map<String, Route> routes) {
        routes.put("/index.php/api_member_account/getSpkLang_forand", r -> Reply.ok(DATA.get("languages")));
        routes.put("/index.php/api_member_account/getAreaData_forand", AccountRoutes::areas);
        routes.put("/index.php/api_member_account/getPhoneCode", AccountRoutes::phoneCodes);
        routes.put("/index.php/api_member_account/registerMore", AccountRoutes::registerMore);
        routes.put("/sv_sendpw.php", AccountRoutes::sendPassword);
        routes.put("/index.php/api_member_account/resetPW", AccountRoutes::resetPassword);
        routes.put("/index.php/api_member_account/sendAuthSms", AccountRoutes::sendSms);
        routes.put("/index.php/api_member_account/confirmAuthSms", AccountRoutes::confirmSms);
        routes.put("/index.php/api_me/getMyProfit_v2", AccountRoutes::profit);
        routes.put("/index.php/api_member_account/register_v5", AccountRoutes::register);
        routes.put("/index.php/api_member_account/login_v2", AccountRoutes::login);
        routes.put("/index.php/api_me/getCreditNow", AccountRoutes::creditNow);
        routes.put("/index.php/api_main/checkVersionUpdate", AccountRoutes::checkVersion);
        routes.put("/api/api_get_sipalive.php", r -> Reply.text(Store.get().isSipAlive(r.param("sipid")) ? "1" : "0"));
    }

    /** XML: code, userid, host, port, account, pass, gender, userpass, GiftQualified, msg. */
    static Reply register(Request r) {
        Store store = Store.get();
        Map<String, Object> x = new LinkedHashMap<>();
        synchronized (store) {
            String email = r.param("m").trim(), imei = r.param("imei");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || r.param("p").isEmpty()) {
                x.put("code", 0);
                x.put("msg", "Please enter a valid email and password");
            } else if (store.byEmail(email) != null) {
                x.put("code", 0);
                x.put("msg", "This email is already registered");
            } else {
                boolean gift = !imei.isEmpty() && !store.imeiUsed(imei); // the sign-up gift: once a device
                Store.Member m = store.addMember(email, r.param("p"), "F".equals(r.param("gender")) ? "F" : "M");
                m.imei = imei;
                x.put("code", 1);
                x.put("msg", "success");
                x.put("userid", m.mid);
                x.put("host", Store.SIP_HOST);
                x.put("port", Store.SIP_PORT);
                x.put("account", m.sip_account);
                x.put("pass", m.sip_pass);
                x.put("gender", m.gender);
                x.put("userpass", m.userpass);
                x.put("GiftQualified", gift ? "Y" : "N");
            }
        }
        return Reply.xml(x);
    }

    /** XML: every member field the app's UserInfo takes, plus the SIP account ("pass" is the SIP password). */
    static Reply login(Request r) throws IllegalAccessException {
        Store store = Store.get();
        Map<String, Object> x = new LinkedHashMap<>();
        synchronized (store) {
            Store.Member m = store.auth(r);
            if (m == null) {
                x.put("code", 0);
                x.put("msg", store.byEmail(r.param("m")) == null ? "This email is not registered" : "Wrong password");
                return Reply.xml(x);
            }
            x.put("code", 1);
            x.put("msg", "success");
            for (Field f : Store.Member.class.getFields()) {
                if (!f.getName().equals("password") && !f.getName().equals("imei")) x.put(f.getName(), f.get(m));
            }
            x.put("id", m.mid);
            x.put("member_id", m.mid);
            x.put("username", m.email);
            x.put("pass", m.sip_pass);
            x.put("prepass", "");
            x.put("prepass_time", "");
            x.put("host", Store.SIP_HOST);
            x.put("port", Store.SIP_PORT);
            x.put("account", m.sip_account);
            x.put("imtoken", m.imtoken());
            m.last_online_time = System.currentTimeMillis() / 1000;
        }
        return Reply.xml(x);
    }

    /** JSON envelope, data {chat_point}. */
    static Reply creditNow(Request r) {
        Store.Member m = Store.get().auth(r);
        return m == null ? Reply.fail("Please log in again") : Reply.ok(Map.of("chat_point", m.chat_point));
    }

    /** JSON with a string code: "2" up to date, "3" with bug "Y" (forced) or "N" when a newer version exists. */
    static Reply checkVersion(Request r) {
        Store store = Store.get();
        Map<String, Object> x = new LinkedHashMap<>();
        boolean newer = compare(store.latestVersion, r.param("version")) > 0;
        x.put("code", newer ? "3" : "2");
        x.put("msg", newer ? "A new version is available" : "This is the newest version");
        if (newer) x.put("bug", store.forcedUpdate ? "Y" : "N");
        return Reply.json(x);
    }

    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    private static int num(String s) {
        return s.matches("\\d+") ? Integer.parseInt(s) : 0;
    }

    /** Bare JSON array [{id, area}]: the countries, or the cities of country_id. */
    static Reply areas(Request r) {
        JsonArray list = new JsonArray();
        for (JsonElement e : DATA.getAsJsonArray("countries")) {
            JsonObject c = e.getAsJsonObject();
            if (r.param("country_id").isEmpty()) list.add(area(c));
            else if (c.get("id").getAsString().equals(r.param("country_id"))) for (JsonElement city : c.getAsJsonArray("cities")) list.add(area(city.getAsJsonObject()));
        }
        return Reply.json(list);
    }

    private static JsonObject area(JsonObject c) {
        JsonObject x = new JsonObject();
        x.add("id", c.get("id"));
        x.add("area", c.get("area"));
        return x;
    }

    /** data [{country, phone_code}]. */
    static Reply phoneCodes(Request r) {
        List<Map<String, String>> data = new ArrayList<>();
        for (JsonElement e : DATA.getAsJsonArray("countries")) {
            data.add(Map.of("country", e.getAsJsonObject().get("area").getAsString(), "phone_code", e.getAsJsonObject().get("phone_code").getAsString()));
        }
        return Reply.ok(data);
    }

    /** The entry of a reference list with that id, or null. */
    static JsonObject find(JsonArray list, String id) {
        for (JsonElement e : list) if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        return null;
    }

    /** XML code/msg: nickname, birth "Y/MM/DD", spoken language, country and city of the member userid (e-mail m). */
    static Reply registerMore(Request r) {
        Store store = Store.get();
        Map<String, Object> x = new LinkedHashMap<>();
        synchronized (store) {
            Store.Member m = store.byMid(r.param("userid"));
            JsonObject lang = find(DATA.getAsJsonArray("languages"), r.param("spk_lang"));
            JsonObject country = find(DATA.getAsJsonArray("countries"), r.param("country"));
            JsonObject city = country == null ? null : find(country.getAsJsonArray("cities"), r.param("city"));
            String[] birth = r.param("birth").split("/");
            if (m == null || !m.email.equalsIgnoreCase(r.param("m"))) {
                x.put("code", 0);
                x.put("msg", "Please log in again");
            } else if (r.param("nickname").trim().isEmpty() || birth.length != 3 || lang == null || country == null) {
                x.put("code", 0);
                x.put("msg", "Please fill in nickname, birthday, language and country");
            } else {
                m.nickname = r.param("nickname").trim();
                m.birth_year = birth[0];
                m.birth_month = birth[1];
                m.birth_day = birth[2];
                m.spk_lang = lang.get("spklang").getAsString();
                m.country_id = country.get("id").getAsString();
                m.country = country.get("area").getAsString();
                m.city = city == null ? "" : city.get("area").getAsString();
                m.updatetime = Store.now();
                x.put("code", 1);
                x.put("msg", "success");
            }
        }
        return Reply.xml(x);
    }

    /** XML: code -1 when no account has the e-mail m, 1 when its password was mailed. */
    static Reply sendPassword(Request r) {
        Store store = Store.get();
        Store.Member m = store.byEmail(r.param("m").trim());
        Map<String, Object> x = new LinkedHashMap<>();
        x.put("code", m == null ? -1 : 1);
        x.put("msg", m == null ? "This email is not registered" : "success");
        if (m != null) synchronized (store.accounts) {
            store.accounts.mails.put(m.email, m.password);
        }
        return Reply.xml(x);
    }

    /** JSON: the member (m, p) gets the password newpw. */
    static Reply resetPassword(Request r) {
        Store store = Store.get();
        synchronized (store) {
            Store.Member m = store.auth(r);
            if (m == null) return Reply.fail("Wrong password");
            if (r.param("newpw").isEmpty()) return Reply.fail("Please enter the new password");
            m.password = r.param("newpw");
            m.userpass = Store.md5(m.password);
        }
        return Reply.ok(null);
    }

    /** JSON: "sends" a six-digit code to phone_code + phone_number and keeps it for confirmAuthSms. */
    static Reply sendSms(Request r) {
        Store store = Store.get();
        Store.Member m = store.auth(r);
        if (m == null) return Reply.fail("Please log in again");
        if (!r.param("phone_code").matches("\\d+") || !r.param("phone_number").matches("\\d{5,15}")) return Reply.fail("Please enter a valid phone number");
        synchronized (store.accounts) {
            store.accounts.sms.put(m.mid, new String[] {r.param("phone_code"), r.param("phone_number"), String.format("%06d", new Random().nextInt(1000000))});
        }
        return Reply.ok(null);
    }

    /** JSON: binds the phone when sms_code is the code last sent to the member. */
    static Reply confirmSms(Request r) {
        Store store = Store.get();
        Store.Member m = store.auth(r);
        if (m == null) return Reply.fail("Please log in again");
        synchronized (store.accounts) {
            String[] sent = store.accounts.sms.get(m.mid);
            if (sent == null || !sent[2].equals(r.param("sms_code").trim())) return Reply.fail("Wrong code");
            store.accounts.sms.remove(m.mid);
            store.accounts.phones.put(m.mid, "+" + sent[0] + " " + sent[1]);
        }
        return Reply.ok(null);
    }

    /**
     * data: income by kind and total (from the money routes), members that follow me or listened to my voice
     * (Store.chat kinds "favorite" and "seen"), gifts received (the gifts route) and my system notices.
     */
    static Reply profit(Request r) throws Exception {
        Store store = Store.get();
        Store.Member me = store.auth(r);
        if (me == null) return Reply.fail("Please log in again");
        Map<String, Object> data = new LinkedHashMap<>();
        JsonObject kinds = data(MoneyRoutes.profitByKind(r, "")).getAsJsonObject();
        for (String kind : new String[] {"talk", "radio", "gift", "message"}) data.put(kind, kinds.get(kind).isJsonNull() ? "0" : kinds.get(kind).getAsString());
        data.put("total", data(MoneyRoutes.profitDetail(r)).getAsJsonObject().get("profit_history").getAsString());
        int listen = 0, favorite = 0;
        for (Store.Member o : store.members()) {
            if (!store.chat.time("seen", o.mid, me.mid).isEmpty()) listen++;
            if (!store.chat.time("favorite", o.mid, me.mid).isEmpty()) favorite++;
        }
        data.put("listen_to_me_nums", listen);
        data.put("favorite_me_nums", favorite);
        data.put("gift_nums", data(ChatRoutes.myGifts(r)).getAsJsonArray().size());
        synchronized (store.settings) {
            data.put("unread_notes_nums", me.unread);
            data.put("notes_nums", store.settings.notices.getOrDefault(me.mid, new ArrayList<>()).size());
        }
        return Reply.ok(data);
    }

    private static JsonElement data(Reply reply) {
        return new JsonParser().parse(new String(reply.body, StandardCharsets.UTF_8)).getAsJsonObject().get("data");
    }

    private static JsonObject load() {
        try (InputStreamReader in = new InputStreamReader(AccountRoutes.class.getResourceAsStream("/backend/data/accounts.json"), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("backend/data/accounts.json", e);
        }
    }
}
