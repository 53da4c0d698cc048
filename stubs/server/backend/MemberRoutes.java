// Backend stand-in (test code, not the app's): members. The member lists (main page, search, the members
// I follow), a member's whole profile with photos and whether I listened to them ("seen"), my own profile
// and its update, the identity/height/weight/occupation lists (reference data in data/members.json), reports,
// and my five photos (getAllPics / uploadPic / deletePic answer flat XML; the review passes each photo).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MemberRoutes {

    static final JsonObject DATA = load();
    static final String PIC_URL = "https://app.chatline.example/index.php/api_member_account/showPic?id=";

    /** Kept in the store (Store.memberData): each member's photos by seq (1..5) and the reports sent. */
    public static class Data {
        public final Map<String, TreeMap<Integer, Photo>> photos = new HashMap<>();
        public final List<Map<String, String>> reports = new ArrayList<>();
        int nextPhotoId = 1;
    }

    public static class Photo {
        public String id, mid, property, contentType;
        public int seq, status = 2;
        public byte[] bytes;
    }

    public static void register(Map<String, Route> routes) {
        routes.put("/index.php/api_main/getMainPageMemberStatus", r -> list(r, false));
        routes.put("/index.php/api_main/getMainPageMemberStatusBySearch", r -> list(r, true));
        routes.put("/index.php/api_main/getMyFavoriteMember", MemberRoutes::favorites);
        routes.put("/index.php/api_member_account/getMemberAllInfoByUserid", MemberRoutes::memberAllInfo);
        routes.put("/index.php/api_me/getMyProfileInfo", r -> {
            Store.Member me = Store.get().auth(r);
            return me == null ? Reply.fail("Please log in again") : Reply.ok(info(Store.get(), me, me));
        });
        routes.put("/index.php/api_me/updateMyProfile", MemberRoutes::updateProfile);
        routes.put("/index.php/api_main/getOccupationList", r -> Reply.ok(DATA.getAsJsonObject("occupations").get("F".equals(r.param("gender")) ? "F" : "M")));
        routes.put("/index.php/api_member_account/getIdentityList", r -> Reply.ok(DATA.get("identities")));
        routes.put("/index.php/api_member_account/getHeightList", r -> Reply.ok(DATA.get("heights")));
        routes.put("/index.php/api_member_account/getWeightList", r -> Reply.ok(DATA.get("weights")));
        routes.put("/index.php/api_main/insertEverSeen", MemberRoutes::everSeen);
        routes.put("/index.php/api_main/insertReport", r -> report(r, "userid2"));
        routes.put("/index.php/api_main/insertRecordReport", r -> report(r, "record_id"));
        routes.put("/index.php/api_member_account/getAllPics", MemberRoutes::allPics);
        routes.put("/index.php/api_member_account/uploadPic", MemberRoutes::uploadPic);
        routes.put("/index.php/api_member_account/deletePic", MemberRoutes::deletePic);
        routes.put("/index.php/api_member_account/showPic", MemberRoutes::showPic);
    }

    /** A member as the viewer sees it: ChatRoutes' fields plus the photos file..file5, seen_time and records_sum. */
    static Map<String, Object> info(Store store, Store.Member viewer, Store.Member m) {
        Map<String, Object> x = ChatRoutes.memberInfo(store, viewer, m);
        synchronized (store.memberData) {
            for (Photo p : photos(store, m).values()) x.put(p.seq == 1 ? "file" : "file" + p.seq, PIC_URL + p.id);
        }
        x.put("seen_time", store.chat.time("seen", viewer.mid, m.mid));
        int sum = 0;
        synchronized (store.records) {
            for (RecordRoutes.Records.Record rec : store.records.list) if (rec.mid.equals(m.mid)) sum++;
        }
        x.put("records_sum", sum);
        return x;
    }

    /** data: the other members (online first, then the last seen), start/numbers; with search the criteria the app sent. */
    static Reply list(Request r, boolean search) {
        Store store = Store.get();
        Store.Member me = store.auth(r);
        if (me == null) return Reply.fail("Please log in again");
        List<Map<String, Object>> data = new ArrayList<>();
        for (Store.Member m : store.members()) {
            if (m != me && (!search || matches(r, m))) data.add(info(store, me, m));
        }
        data.sort(Comparator.comparing((Map<String, Object> x) -> !"Y".equals(x.get("online")))
                .thenComparing(x -> -(long) x.get("last_online_time")));
        return Reply.ok(page(data, r));
    }

    private static boolean matches(Request r, Store.Member m) {
        int age = age(m);
        return m.nickname.toLowerCase().contains(r.param("nickname").trim().toLowerCase())
                && age >= num(r.param("fromage"), 0) && age <= num(r.param("toage"), 200)
                && (r.param("online").isEmpty() || r.param("online").equals(Store.get().isSipAlive(m.sip_account) ? "Y" : "N"))
                && (r.param("charge").isEmpty() || r.param("charge").equals("Y".equals(m.talk_charge) || "Y".equals(m.msg_charge) ? "Y" : "N"))
                && (r.param("Identity").isEmpty() || r.param("Identity").equals(String.valueOf(m.identity)))
                && (r.param("spk_lang").isEmpty() || m.spk_lang.equals(name(AccountRoutes.DATA.getAsJsonArray("languages"), r.param("spk_lang"), "spklang")))
                && (r.param("city").isEmpty() || m.city.equals(city(m.country_id, r.param("city"))))
                && (r.param("occupation").isEmpty() || m.occupation.equals(occupation(r.param("occupation"))));
    }

    private static int age(Store.Member m) {
        if (m.birth_year.isEmpty()) return -1;
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - num(m.birth_year, 0);
        int month = num(m.birth_month, 1), day = num(m.birth_day, 1);
        if (now.get(Calendar.MONTH) + 1 < month || (now.get(Calendar.MONTH) + 1 == month && now.get(Calendar.DAY_OF_MONTH) < day)) age--;
        return age;
    }

    /** data: the members I follow, the newest first, with favorite_time. */
    static Reply favorites(Request r) {
        Store store = Store.get();
        Store.Member me = store.auth(r);
        if (me == null) return Reply.fail("Please log in again");
        List<Map<String, Object>> data = new ArrayList<>();
        for (String mid : store.chat.targets("favorite", me.mid)) {
            Store.Member m = store.byMid(mid);
            if (m != null) data.add(0, info(store, me, m));
        }
        return Reply.ok(page(data, r));
    }

    static Reply memberAllInfo(Request r) {
        Store store = Store.get();
        Store.Member me = store.auth(r), m = store.byMid(r.param("query_id"));
        if (me == null) return Reply.fail("Please log in again");
        return m == null ? Reply.fail("This member does not exist") : Reply.ok(info(store, me, m));
    }

    /** Nickname, birth "Y/M/D" and, where sent, language, country, city, occupation, slogan, height, weight and identity (by list id). */
    static Reply updateProfile(Request r) {
        Store store = Store.get();
        synchronized (store) {
            Store.Member m = store.auth(r);
            if (m == null) return Reply.fail("Please log in again");
            String[] birth = r.param("birth").split("[/-]");
            if (r.param("nickname").trim().isEmpty() || birth.length != 3) return Reply.fail("Please fill in your nickname and birthday");
            JsonObject country = AccountRoutes.find(AccountRoutes.DATA.getAsJsonArray("countries"), r.param("country"));
            m.nickname = r.param("nickname").trim();
            m.birth_year = birth[0];
            m.birth_month = birth[1];
            m.birth_day = birth[2];
            if (!r.param("spk_lang").isEmpty()) m.spk_lang = name(AccountRoutes.DATA.getAsJsonArray("languages"), r.param("spk_lang"), "spklang");
            if (country != null) {
                m.country_id = country.get("id").getAsString();
                m.country = country.get("area").getAsString();
                m.city = "";
            }
            if (!r.param("city").isEmpty()) m.city = city(m.country_id, r.param("city"));
            if (!r.param("occupation").isEmpty()) m.occupation = occupation(r.param("occupation"));
            if (!r.param("slogan").isEmpty()) m.slogan = r.param("slogan");
            if (!r.param("height").isEmpty()) m.height = name(DATA.getAsJsonArray("heights"), r.param("height"), "name");
            if (!r.param("weight").isEmpty()) m.weight = name(DATA.getAsJsonArray("weights"), r.param("weight"), "name");
            String identity = name(DATA.getAsJsonArray("identities"), r.param("identity"), "name");
            if (!identity.isEmpty()) {
                m.identity = Integer.parseInt(r.param("identity"));
                m.identity_name = identity;
            }
            m.updatetime = Store.now();
        }
        return Reply.ok(null);
    }

    /** The viewer listened to userid2: kept as the "seen" relation (the listen-to-me count) and a notice to that member. */
    static Reply everSeen(Request r) {
        Store store = Store.get();
        Store.Member me = store.auth(r), m = store.byMid(r.param("userid2"));
        if (me == null) return Reply.fail("Please log in again");
        if (m == null || m == me) return Reply.fail("This member does not exist");
        if (store.chat.time("seen", me.mid, m.mid).isEmpty()) {
            store.chat.set("seen", me.mid, m.mid, true);
            SettingRoutes.addNotice(store, m, "notification_listenToMe", "Someone listened to you", me.nickname + " listened to your voice");
        }
        return Reply.ok(null);
    }

    static Reply report(Request r, String target) {
        Store store = Store.get();
        Store.Member me = store.auth(r);
        if (me == null) return Reply.fail("Please log in again");
        if (r.param(target).isEmpty() || r.param("reason").isEmpty()) return Reply.fail("Please choose a reason");
        synchronized (store.memberData) {
            store.memberData.reports.add(Map.of("from", me.mid, target, r.param(target), "reason", r.param("reason"), "content", r.param("content"), "time", Store.now()));
        }
        return Reply.ok(null);
    }

    /** The member userid whose e-mail is m (the photo routes sign with the user id, not the password). */
    private static Store.Member owner(Request r) {
        Store.Member m = Store.get().byMid(r.param("userid"));
        return m != null && m.email.equalsIgnoreCase(r.param("m")) ? m : null;
    }

    /** XML: code, then info with one oneRow {id, member_id, file, property, seq, status} per photo. */
    static Reply allPics(Request r) {
        Store store = Store.get();
        Store.Member m = owner(r);
        if (m == null) return xml(0, "Please log in again");
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><code>1</code><info>");
        synchronized (store.memberData) {
            for (Photo p : photos(store, m).values()) {
                sb.append("<oneRow><id>").append(p.id).append("</id><member_id>").append(p.mid).append("</member_id><file>")
                        .append(Reply.escape(PIC_URL + p.id)).append("</file><property>").append(p.property).append("</property><seq>")
                        .append(p.seq).append("</seq><status>").append(p.status).append("</status></oneRow>");
            }
        }
        return Reply.bytes("text/xml; charset=UTF-8", sb.append("</info></root>").toString().getBytes(StandardCharsets.UTF_8));
    }

    static Reply uploadPic(Request r) {
        Store store = Store.get();
        Store.Member m = owner(r);
        Request.FilePart file = r.file("file");
        int seq = num(r.param("seq"), 0);
        if (m == null) return xml(0, "Please log in again");
        if (file == null || file.bytes.length == 0 || seq < 1 || seq > 5) return xml(0, "Please choose a photo");
        synchronized (store.memberData) {
            Photo p = new Photo();
            p.id = String.valueOf(store.memberData.nextPhotoId++);
            p.mid = m.mid;
            p.seq = seq;
            p.property = r.param("property");
            p.contentType = file.contentType.isEmpty() ? "image/jpeg" : file.contentType;
            p.bytes = file.bytes;
            photos(store, m).put(seq, p);
            avatar(store, m);
        }
        return xml(1, "success");
    }

    static Reply deletePic(Request r) {
        Store store = Store.get();
        Store.Member m = owner(r);
        if (m == null) return xml(0, "Please log in again");
        synchronized (store.memberData) {
            if (photos(store, m).remove(num(r.param("seq"), 0)) == null) return xml(0, "There is no photo here");
            avatar(store, m);
        }
        return xml(1, "success");
    }

    static Reply showPic(Request r) {
        Store store = Store.get();
        synchronized (store.memberData) {
            for (TreeMap<Integer, Photo> photos : store.memberData.photos.values()) {
                for (Photo p : photos.values()) if (p.id.equals(r.param("id"))) return Reply.bytes(p.contentType, p.bytes);
            }
        }
        return new Reply(404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    /** The member's own picture (login's file, shown when status is "2"): the first public photo. */
    private static void avatar(Store store, Store.Member m) {
        TreeMap<Integer, Photo> photos = photos(store, m);
        Photo first = photos.containsKey(1) ? photos.get(1) : photos.get(2);
        m.file = first == null ? "" : PIC_URL + first.id;
        m.status = first == null ? "1" : "2";
    }

    private static TreeMap<Integer, Photo> photos(Store store, Store.Member m) {
        return store.memberData.photos.computeIfAbsent(m.mid, k -> new TreeMap<>());
    }

    private static Reply xml(int code, String msg) {
        return Reply.xml(Map.of("code", code, "msg", msg));
    }

    private static List<Map<String, Object>> page(List<Map<String, Object>> data, Request r) {
        int start = Math.min(num(r.param("start"), 0), data.size());
        return data.subList(start, Math.min(data.size(), start + num(r.param("numbers"), 50)));
    }

    /** The named field of the list entry with that id, or "". */
    private static String name(JsonArray list, String id, String field) {
        JsonObject e = AccountRoutes.find(list, id);
        return e == null ? "" : e.get(field).getAsString();
    }

    private static String city(String countryId, String cityId) {
        JsonObject country = AccountRoutes.find(AccountRoutes.DATA.getAsJsonArray("countries"), countryId);
        return country == null ? "" : name(country.getAsJsonArray("cities"), cityId, "area");
    }

    private static String occupation(String id) {
        for (Map.Entry<String, JsonElement> e : DATA.getAsJsonObject("occupations").entrySet()) {
            String name = name(e.getValue().getAsJsonArray(), id, "name");
            if (!name.isEmpty()) return name;
        }
        return "";
    }

    private static int num(String s, int otherwise) {
        return s.matches("-?\\d+") ? Integer.parseInt(s) : otherwise;
    }

    private static JsonObject load() {
        try (InputStreamReader in = new InputStreamReader(MemberRoutes.class.getResourceAsStream("/backend/data/members.json"), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("backend/data/members.json", e);
        }
    }
}
