// Backend stand-in (test code, not the app's): chat and gifts. Follows, blocks and authorizations between
// members, message charges (insertMessageHistory takes a male sender's chat points when the receiver
// charges for messages), gifts paid in chat points (sendGift) and the gifts a member received.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.portsip.PortSipSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChatRoutes {

    public static void register(Map<String, Route> routes) {
        routes.put("/index.php/api_main/insertFavorite", r -> relate(r, "favorite", "userid2", true));
        routes.put("/index.php/api_main/deleteFavorite", r -> relate(r, "favorite", "userid2", false));
        routes.put("/index.php/api_main/insertBlock", r -> relate(r, "block", "userid2", true));
        routes.put("/index.php/api_me/deleteBlock", r -> relate(r, "block", "block_id", false));
        routes.put("/index.php/api_me/insertAuthorize", r -> relate(r, "auth", "friend_id", true));
        routes.put("/index.php/api_member/getBlockList_v1", ChatRoutes::blockList);
        routes.put("/index.php/api_member/getMsgChargeById", r -> charges(List.of(r.param("id"))));
        routes.put("/index.php/api_member/getChargeList", r -> charges(ids(r.param("id"))));
        routes.put("/index.php/api_member/getMemberInfoForIm", ChatRoutes::memberInfoForIm);
        routes.put("/index.php/api_member_account/getMemberAllInfoByUserid", ChatRoutes::memberAllInfo);
        routes.put("/index.php/api_talk/insertMessageHistory", ChatRoutes::messageHistory);
        routes.put("/index.php/api_main/sendGift", ChatRoutes::sendGift);
        routes.put("/index.php/api_me/getMyGifts", ChatRoutes::myGifts);
    }

    /** What members did to each other (kept in Store.chat): kind -> from mid -> (to mid -> time), and the gifts. */
    public static class Relations {
        private final Map<String, Map<String, Map<String, String>>> relations = new HashMap<>();
        private final List<Map<String, Object>> gifts = new ArrayList<>();

        /** When member from followed ("favorite"), blocked ("block") or authorized ("auth") member to; "" if not. */
        public synchronized String time(String kind, String from, String to) {
            String t = of(kind, from).get(to);
            return t == null ? "" : t;
        }

        /** The members that member from followed, blocked or authorized, in that order. */
        public synchronized Set<String> targets(String kind, String from) {
            return new LinkedHashSet<>(of(kind, from).keySet());
        }

        /** Records a gift of amount chat points from member from to member to. */
        public synchronized void gift(String from, String to, int amount) {
            gifts.add(0, Map.of("from", from, "to", to, "amount", amount, "time", Store.now()));
        }

        public synchronized void set(String kind, String from, String to, boolean on) {
            if (on) of(kind, from).putIfAbsent(to, Store.now()); else of(kind, from).remove(to);
        }

        private Map<String, String> of(String kind, String from) {
            return relations.computeIfAbsent(kind, k -> new HashMap<>()).computeIfAbsent(from, k -> new LinkedHashMap<>());
        }
    }

    static Reply relate(Request r, String kind, String target, boolean on) {
        Store store = Store.get();
        Store.Member m = store.auth(r), other = store.byMid(r.param(target));
        if (m == null) return Reply.fail("Please log in again");
        if (other == null || other == m) return Reply.fail("This member does not exist");
        store.chat.set(kind, m.mid, other.mid, on);
        if (on && kind.equals("favorite")) {
            SettingRoutes.addNotice(store, other, "notification_favoriteMe", "New follower", m.nickname + " followed you");
        }
        return Reply.ok(null);
    }

    /** data: the ids I blocked, "-1", then the ids that blocked me. */
    static Reply blockList(Request r) {
        Store store = Store.get();
        Store.Member m = store.auth(r);
        if (m == null) return Reply.fail("Please log in again");
        List<String> data = new ArrayList<>(store.chat.targets("block", m.mid));
        data.add("-1");
        synchronized (store.chat) {
            for (Map.Entry<String, Map<String, String>> e : store.chat.relations.getOrDefault("block", Map.of()).entrySet()) {
                if (e.getValue().containsKey(m.mid)) data.add(e.getKey());
            }
        }
        return Reply.ok(data);
    }

    /** data: {member_id, msg_charge, msg_charge_rate} of each known member (the service id "1" is none). */
    static Reply charges(List<String> ids) {
        List<Map<String, String>> data = new ArrayList<>();
        for (String id : ids) {
            Store.Member m = Store.get().byMid(id);
            if (m != null) data.add(Map.of("member_id", m.mid, "msg_charge", m.msg_charge, "msg_charge_rate", m.msg_charge_rate));
        }
        return data.isEmpty() ? Reply.fail("This member does not exist") : Reply.ok(data);
    }

    /** The ids of getChargeList's {"id":[..]}. */
    static List<String> ids(String json) {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : new JsonParser().parse(json).getAsJsonObject().getAsJsonArray("id")) ids.add(e.getAsString());
        return ids;
    }

    /** data: {mid, nickname, file} of each member of member_id_str (comma separated). */
    static Reply memberInfoForIm(Request r) {
        Store store = Store.get();
        if (store.auth(r) == null) return Reply.fail("Please log in again");
        List<Map<String, String>> data = new ArrayList<>();
        for (String id : r.param("member_id_str").split(",")) {
            Store.Member m = store.byMid(id.trim());
            if (m != null) data.add(Map.of("mid", m.mid, "nickname", m.nickname, "file", m.file));
        }
        return Reply.ok(data);
    }

    static Reply memberAllInfo(Request r) {
        Store store = Store.get();
        Store.Member me = store.auth(r), m = store.byMid(r.param("query_id"));
        if (me == null) return Reply.fail("Please log in again");
        return m == null ? Reply.fail("This member does not exist") : Reply.ok(memberInfo(store, me, m));
    }

    /** A member as the viewer sees it, in the fields of the app's RadioAnnouncerInfo. */
    public static Map<String, Object> memberInfo(Store store, Store.Member viewer, Store.Member m) {
        Map<String, Object> x = new LinkedHashMap<>();
        x.put("userid", m.mid);
        for (String f : new String[] {"nickname", "gender", "identity_name", "birth_year", "birth_month", "birth_day",
                "country", "country_id", "city", "spk_lang", "height", "weight", "occupation", "slogan", "voice", "file",
                "talk_charge", "talk_charge_rate", "msg_charge", "msg_charge_rate", "allow_talk_period"}) {
            try {
                x.put(f, Store.Member.class.getField(f).get(m));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        x.put("zh_cn", m.city); // the city's name in the two scripts: as it is stored
        x.put("zh_tw", m.city);
        String online = store.isSipAlive(m.sip_account) ? "Y" : "N";
        x.put("identity", m.identity);
        x.put("allow_talk", String.valueOf(m.allow_talk));
        x.put("online", online);
        x.put("OpStat", online);
        x.put("ConnectStat", PortSipSdk.inCall(m.sip_account) ? "Y" : "N");
        x.put("last_online_time", m.last_online_time);
        x.put("sipid", m.sip_account);
        x.put("favorite_time", store.chat.time("favorite", viewer.mid, m.mid));
        x.put("block_byme_time", store.chat.time("block", viewer.mid, m.mid));
        x.put("auth_byme_time", store.chat.time("auth", viewer.mid, m.mid));
        x.put("block_time", store.chat.time("block", m.mid, viewer.mid));
        List<Map<String, String>> tags = new ArrayList<>();
        for (String t : m.tags) tags.add(Map.of("name", t));
        x.put("tags_list", tags);
        return x;
    }

    /** A sent message; a male sender pays the receiver's message charge. Top-level chat_point: the sender's balance. */
    static Reply messageHistory(Request r) {
        Store store = Store.get();
        Store.Member m = store.auth(r), to = store.byMid(r.param("to_member"));
        if (m == null) return Reply.fail("Please log in again");
        if (to == null) return Reply.fail("This member does not exist");
        synchronized (store) {
            if (!"F".equals(m.gender) && "Y".equals(to.msg_charge)) {
                int rate = Integer.parseInt(to.msg_charge_rate);
                if (m.chat_point < rate) return Reply.fail("Not enough chat points");
                m.chat_point -= rate;
                store.money.earn(to.mid, "message", rate);
            }
            Map<String, Object> x = new LinkedHashMap<>();
            x.put("code", 1);
            x.put("msg", "success");
            x.put("chat_point", String.valueOf(m.chat_point));
            return Reply.json(x);
        }
    }

    /** amount chat points from the sender to userid2. */
    static Reply sendGift(Request r) {
        Store store = Store.get();
        Store.Member m = store.auth(r), to = store.byMid(r.param("userid2"));
        if (m == null) return Reply.fail("Please log in again");
        if (to == null || to == m) return Reply.fail("This member does not exist");
        int amount = Integer.parseInt(r.param("amount"));
        synchronized (store) {
            if (amount <= 0 || m.chat_point < amount) return Reply.fail("Not enough chat points");
            m.chat_point -= amount;
            store.money.earn(to.mid, "gift", amount);
            store.chat.gift(m.mid, to.mid, amount);
            SettingRoutes.addNotice(store, to, null, "Gift received", m.nickname + " sent you a gift of " + amount + " chat points");
        }
        return Reply.ok(null);
    }

    /** data: the gifts I received, newest first, with the sender {userid, nickname, identity, file, file2, msg_charge}. */
    static Reply myGifts(Request r) {
        Store store = Store.get();
        Store.Member me = store.auth(r);
        if (me == null) return Reply.fail("Please log in again");
        List<Map<String, Object>> data = new ArrayList<>();
        synchronized (store.chat) {
            for (Map<String, Object> g : store.chat.gifts) {
                Store.Member from = store.byMid((String) g.get("from"));
                if (!g.get("to").equals(me.mid) || from == null) continue;
                Map<String, Object> x = new LinkedHashMap<>();
                x.put("userid", from.mid);
                x.put("chat_point", g.get("amount"));
                x.put("identity", from.identity_name.isEmpty() ? String.valueOf(from.identity) : from.identity_name);
                x.put("nickname", from.nickname);
                x.put("file", from.file);
                x.put("file2", "");
                x.put("add_time", g.get("time"));
                x.put("msg_charge", from.msg_charge);
                data.add(x);
            }
        }
        return Reply.ok(data);
    }
}
