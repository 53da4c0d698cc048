// Backend stand-in (test code, not the app's): the older version's scripts (/api/*.php, sv_*.php). Its
// operators (OP) are the members of the store (opid "OP" + the member id with a 0 after its first digit); its
// favourite operators are the members' follows (Store.chat), its notices the system notices (Store.settings),
// its articles and their favourites those of FmRoutes (Store.fm), its about text in data/settings.json; chat-card
// seconds are Member.talk_second.
// Lists answer bare JSON arrays, the rest JSON {code,msg,data}; the sv_* scripts flat XML.
package backend;

import com.portsip.PortSipSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OldRoutes {

    /** Kept in the store (Store.old): whom each member wants to hear of when online, and the call records. */
    public static class Data {
        public final Map<String, Set<String>> watching = new HashMap<>();
        /** Call records by crid: mid, opid, start_time, end_time, talk_second. */
        public final Map<String, Map<String, String>> calls = new LinkedHashMap<>();
    }

    public static void register(Map<String, Route> routes) {
        routes.put("/api/get_op_status.php", OldRoutes::operators);
        routes.put("/api/get_favorite.php", OldRoutes::favorites);
        routes.put("/api/add_favorite.php", r -> favorite(r, true));
        routes.put("/api/api_delete_collect.php", r -> favorite(r, false));
        routes.put("/api/add_op_notice.php", r -> watch(r, true));
        routes.put("/api/cancel_op_notice.php", r -> watch(r, false));
        routes.put("/api/api_ever_comment.php", CallRoutes::everComment);
        routes.put("/api/add_call_record.php", OldRoutes::callRecord);
        routes.put("/api/api_get_op_cover.php", OldRoutes::cover);
        routes.put("/api/get_op_audio.php", OldRoutes::audio);
        routes.put("/api/get_notice.php", OldRoutes::notices);
        routes.put("/api/read_notice.php", OldRoutes::readNotice);
        routes.put("/api/get_about.php", r -> Reply.ok(Map.of("content", SettingRoutes.DATA.get("about").getAsString())));
        routes.put("/api/add_collect.php", r -> collect(r, true));
        routes.put("/api/cancel_collect.php", r -> collect(r, false));
        routes.put("/sv_getarticle.php", OldRoutes::article);
        routes.put("/sv_login.php", AccountRoutes::login);
        routes.put("/sv_reg.php", AccountRoutes::register);
        routes.put("/sv_modifypw.php", OldRoutes::modifyPassword);
    }

    static String opid(String mid) {
        return "OP" + mid.charAt(0) + "0" + mid.substring(1);
    }

    static Store.Member op(Store store, String opid) {
        return opid.length() < 5 ? null : store.byMid(opid.charAt(2) + opid.substring(4));
    }

    /** An operator as the member me sees it (the OPInfo keys). */
    static Map<String, Object> opInfo(Store store, Store.Member me, Store.Member m) {
        Map<String, Object> info = MemberRoutes.info(store, me, m), x = new LinkedHashMap<>();
        String opid = opid(m.mid), dial = "88601613" + opid.charAt(2) + opid.substring(opid.length() - 3);
        List<String> imgs = new ArrayList<>();
        for (int i = 2; i <= 5; i++) if (info.containsKey("file" + i)) imgs.add((String) info.get("file" + i));
        boolean talking = false;
        for (PortSipSdk.Call c : CallRoutes.records()) {
            if (c.connected > 0 && c.ended == 0 && (m.sip_account.equals(c.caller) || m.sip_account.equals(c.callee) || dial.equals(c.callee))) talking = true;
        }
        synchronized (store.old) {
            x.put("opid", opid);
            x.put("op_name", m.nickname);
            x.put("op_head_img", info.get("file"));
            x.put("op_imgs", imgs);
            x.put("has_file", m.voice.isEmpty() ? 0 : 1);
            x.put("notice_me", store.old.watching.getOrDefault(me.mid, Set.of()).contains(opid) ? 1 : 0);
            x.put("op_stat", info.get("online"));
            x.put("connect_stat", talking ? "Y" : "N");
            x.put("is_favorite", ((String) info.get("favorite_time")).isEmpty() ? 0 : 1);
        }
        return x;
    }

    static <T> List<T> page(List<T> all, Request r) {
        int start = Math.min(num(r.param("st")), all.size());
        return new ArrayList<>(all.subList(start, Math.min(all.size(), start + num(r.param("c")))));
    }

    /** The operators of the gender asked for ("girl" / "boy"), online ones first; a page st, c. */
    static Reply operators(Request r) {
        Store store = Store.get();
        Store.Member me = store.byMid(r.param("mid"));
        if (me == null) return Reply.json(List.of());
        String gender = "girl".equals(r.param("sex")) ? "F" : "boy".equals(r.param("sex")) ? "M" : "";
        List<Map<String, Object>> online = new ArrayList<>(), offline = new ArrayList<>();
        for (Store.Member m : store.members()) {
            if (m == me || !gender.isEmpty() && !gender.equals(m.gender)) continue;
            Map<String, Object> x = opInfo(store, me, m);
            ("Y".equals(x.get("op_stat")) ? online : offline).add(x);
        }
        online.addAll(offline);
        return Reply.json(page(online, r));
    }

    /** My favourite operators, the newest first; a page st, c. */
    static Reply favorites(Request r) {
        Store store = Store.get();
        Store.Member me = store.byMid(r.param("mid"));
        if (me == null) return Reply.json(List.of());
        List<Map<String, Object>> list = new ArrayList<>();
        for (String mid : store.chat.targets("favorite", me.mid)) {
            Store.Member m = store.byMid(mid);
            if (m != null) list.add(0, opInfo(store, me, m));
        }
        return Reply.json(page(list, r));
    }

    static Reply favorite(Request r, boolean on) {
        Store store = Store.get();
        Store.Member me = store.byMid(r.param("mid")), m = op(store, r.param("opid"));
        if (me == null || m == null || m == me) return Reply.fail("This operator does not exist");
        store.chat.set("favorite", me.mid, m.mid, on);
        if (on) SettingRoutes.addNotice(store, m, "notification_favoriteMe", "New follower", me.nickname + " followed you");
        return Reply.ok(null);
    }

    static Reply watch(Request r, boolean on) {
        Store store = Store.get();
        Store.Member me = store.byMid(r.param("mid"));
        if (me == null || op(store, r.param("opid")) == null) return Reply.fail("This operator does not exist");
        synchronized (store.old) {
            Set<String> ops = store.old.watching.computeIfAbsent(me.mid, k -> new HashSet<>());
            if (on) ops.add(r.param("opid")); else ops.remove(r.param("opid"));
        }
        return Reply.ok(null);
    }

    /**
     * A call to an operator: crid "0" opens a record, a later upload with its crid updates it. The chat card
     * pays the talk seconds not yet paid for this record. data: crid, usablesecond (the seconds left).
     */
    static Reply callRecord(Request r) {
        Store store = Store.get();
        Store.Member me = store.byMid(r.param("mid"));
        if (me == null || op(store, r.param("opid")) == null) return Reply.fail("This operator does not exist");
        synchronized (store.old) {
            String crid = r.param("crid");
            Map<String, String> rec = store.old.calls.get(crid);
            if (rec == null) {
                crid = String.valueOf(store.old.calls.size() + 1);
                rec = new LinkedHashMap<>(Map.of("mid", me.mid, "opid", r.param("opid"), "talk_second", "0"));
                store.old.calls.put(crid, rec);
            }
            int paid = num(rec.get("talk_second")), talk = Math.max(paid, num(r.param("talk_second")));
            synchronized (store) {
                me.talk_second = Math.max(0, me.talk_second - (talk - paid));
            }
            rec.put("start_time", r.param("start_time"));
            rec.put("end_time", r.param("end_time"));
            rec.put("talk_second", String.valueOf(talk));
            return Reply.ok(Map.of("crid", crid, "usablesecond", me.talk_second));
        }
    }

    static Reply cover(Request r) {
        Store store = Store.get();
        Store.Member m = op(store, r.param("OpID"));
        if (m == null) return Reply.fail("This operator does not exist");
        return Reply.ok(Map.of("cover", opInfo(store, m, m).get("op_head_img")));
    }

    /** The operator's voice introduction (the member's first voice). */
    static Reply audio(Request r) {
        Store store = Store.get();
        Store.Member m = op(store, r.param("opid"));
        byte[] mp3;
        synchronized (store.records) {
            mp3 = m == null ? null : store.records.voiceAudio.get(m.mid + "_1");
        }
        return mp3 == null ? new Reply(404, "text/plain", new byte[0]) : Reply.bytes("audio/mpeg", mp3);
    }

    static Reply notices(Request r) {
        Store store = Store.get();
        Store.Member me = store.byMid(r.param("mid"));
        if (me == null) return Reply.json(List.of());
        synchronized (store.settings) {
            return Reply.json(page(store.settings.notices.getOrDefault(me.mid, List.of()), r));
        }
    }

    static Reply readNotice(Request r) {
        Store store = Store.get();
        Store.Member me = store.byMid(r.param("mid"));
        if (me == null) return Reply.fail("Please log in again");
        synchronized (store.settings) {
            int unread = 0;
            for (SettingRoutes.Notice n : store.settings.notices.getOrDefault(me.mid, List.of())) {
                if (n.nid.equals(r.param("nid"))) n.is_read = 1;
                unread += 1 - n.is_read;
            }
            me.unread = unread;
        }
        return Reply.ok(null);
    }

    /** An article (m = e-mail, product_id) added to or removed from the member's favourite articles. */
    static Reply collect(Request r, boolean on) {
        Store store = Store.get();
        Store.Member me = store.byEmail(r.param("m"));
        if (me == null) return Reply.fail("Please log in again");
        synchronized (store.fm) {
            if (store.fm.article(r.param("product_id")) == null) return Reply.fail("This article no longer exists");
            Set<String> ids = store.fm.favourites.computeIfAbsent(me.mid, k -> new java.util.LinkedHashSet<>());
            if (on) ids.add(r.param("product_id")); else ids.remove(r.param("product_id"));
        }
        return Reply.ok(null);
    }

    /** data: the article (PostInfo) as the member m (e-mail) sees it; each read counts one click. */
    static Reply article(Request r) {
        Store store = Store.get();
        Store.Member me = store.byEmail(r.param("m"));
        synchronized (store.fm) {
            Map<String, String> a = store.fm.article(r.param("product_id"));
            if (a == null) return Reply.fail("This article no longer exists");
            a.put("product_click", String.valueOf(num(a.get("product_click")) + 1));
            return Reply.ok(store.fm.post(a, me == null ? "" : me.mid));
        }
    }

    /** XML code, msg: the member m with the old password op gets the new password np. */
    static Reply modifyPassword(Request r) {
        Store store = Store.get();
        Map<String, Object> x = new LinkedHashMap<>();
        synchronized (store) {
            Store.Member m = store.byEmail(r.param("m"));
            if (m == null || !m.password.equals(r.param("op"))) {
                x.put("code", 0);
                x.put("msg", "The old password is wrong");
            } else if (r.param("np").isEmpty()) {
                x.put("code", 0);
                x.put("msg", "Please enter the new password");
            } else {
                m.password = r.param("np");
                m.userpass = Store.md5(m.password);
                x.put("code", 1);
                x.put("msg", "success");
            }
        }
        return Reply.xml(x);
    }

    static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
