// Backend stand-in (test code, not the app's): sign-up, login, credit, version check and SIP state.
package backend;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

public class AccountRoutes {

    public static void register(Map<String, Route> routes) {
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
}
