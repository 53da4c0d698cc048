// Backend stand-in (test code, not the app's): the topic wall's article categories and articles (reference
// data in data/fm.json, copied into the store so a test can add more), each member's favourite articles and
// the read counts (Store.fm); and the FM programme lists, read from the records the members published.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public class FmRoutes {

    static final JsonObject DATA = load();

    public static void register(Map<String, Route> routes) {
        routes.put("/index.php/api_article/getArticleCatCover", r -> auth(r) == null ? relogin() : Reply.ok(DATA.get("categories")));
        routes.put("/index.php/api_article/getArticleByCat", r -> articles(r, false));
        routes.put("/index.php/api_article/getArticleByMyFavoriteNCat", r -> articles(r, true));
        routes.put("/index.php/api_article/insertFavoriteArticle", r -> favourite(r, true));
        routes.put("/index.php/api_article/deleteFavoriteArticle", r -> favourite(r, false));
        routes.put("/index.php/api_article/getArticleContent", FmRoutes::content);
        routes.put("/index.php/api_main/getMainPageRecords", r -> programmes(r, false));
        routes.put("/index.php/api_main/getMainPageRecordsFine", r -> programmes(r, true));
        routes.put("/index.php/api_main/getMainPageFMBySearch", FmRoutes::search);
        routes.put("/index.php/api_main/getRecordsFineByMemberId", FmRoutes::fineOfMember);
        routes.put("/index.php/api_recorder/getAllRecsByMemberByPage", FmRoutes::recordsOfMember);
    }

    /** Kept in the store (Store.fm); lock it while reading or changing. */
    public static class Data {
        /** Articles (the PostInfo keys plus category_id), newest first. */
        public final List<Map<String, String>> articles = new ArrayList<>();
        /** Member id to the ids of the articles they favourited, in the order they did. */
        public final Map<String, Set<String>> favourites = new HashMap<>();

        public Data() {
            for (JsonElement e : DATA.getAsJsonArray("articles")) {
                Map<String, String> a = new LinkedHashMap<>();
                for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) a.put(f.getKey(), f.getValue().getAsString());
                articles.add(a);
            }
        }

        Map<String, String> article(String id) {
            for (Map<String, String> a : articles) if (a.get("product_id").equals(id)) return a;
            return null;
        }

        /** The article as PostInfo, with isFavorite for the member. */
        Map<String, String> post(Map<String, String> a, String mid) {
            Map<String, String> p = new LinkedHashMap<>(a);
            p.put("isFavorite", favourites.getOrDefault(mid, Collections.emptySet()).contains(a.get("product_id")) ? "Y" : "N");
            return p;
        }
    }

    static Store.Member auth(Request r) {
        return Store.get().auth(r);
    }

    static Reply relogin() {
        return Reply.fail("Please log in again");
    }

    /** data: a page (start, numbers) of the category's articles, or of those the member favourited (newest favourite first). */
    static Reply articles(Request r, boolean favourites) {
        Store.Member m = auth(r);
        if (m == null) return relogin();
        Data d = Store.get().fm;
        List<Map<String, String>> page = new ArrayList<>();
        synchronized (d) {
            List<Map<String, String>> all = new ArrayList<>();
            if (favourites) {
                for (String id : d.favourites.getOrDefault(m.mid, Collections.emptySet())) all.add(0, d.article(id));
            } else {
                all.addAll(d.articles);
            }
            // the older PostListActivity1 names its category by the name the current app shows
            String cat = r.param("category_id");
            for (com.google.gson.JsonElement c : DATA.getAsJsonArray("categories")) {
                if (cat.equals(c.getAsJsonObject().get("categories_name").getAsString())) cat = c.getAsJsonObject().get("categories_id").getAsString();
            }
            for (Map<String, String> a : all) if (a.get("category_id").equals(cat)) page.add(d.post(a, m.mid));
        }
        int start = Math.min(num(r.param("start")), page.size());
        return Reply.ok(page.subList(start, Math.min(page.size(), start + num(r.param("numbers")))));
    }

    static Reply favourite(Request r, boolean add) {
        Store.Member m = auth(r);
        if (m == null) return relogin();
        Data d = Store.get().fm;
        synchronized (d) {
            if (d.article(r.param("article_id")) == null) return Reply.fail("This article no longer exists");
            Set<String> ids = d.favourites.computeIfAbsent(m.mid, k -> new LinkedHashSet<>());
            if (add) ids.add(r.param("article_id")); else ids.remove(r.param("article_id"));
        }
        return Reply.ok(null);
    }

    /** data: the article (PostInfo); each read counts one click. */
    static Reply content(Request r) {
        Store.Member m = auth(r);
        if (m == null) return relogin();
        Data d = Store.get().fm;
        synchronized (d) {
            Map<String, String> a = d.article(r.param("product_id"));
            if (a == null) return Reply.fail("This article no longer exists");
            a.put("product_click", String.valueOf(num(a.get("product_click")) + 1));
            return Reply.ok(d.post(a, m.mid));
        }
    }

    /** The records (RecordRoutes) that pass, newest first, one page (start, numbers). */
    static List<RecordRoutes.Records.Record> records(Store store, Request r, Predicate<RecordRoutes.Records.Record> keep) {
        List<RecordRoutes.Records.Record> found = new ArrayList<>();
        synchronized (store.records) {
            for (RecordRoutes.Records.Record rec : store.records.list) if (keep.test(rec)) found.add(rec);
        }
        int start = Math.min(num(r.param("start")), found.size());
        return found.subList(start, Math.min(found.size(), start + num(r.param("numbers"))));
    }

    static boolean fine(Store store, String mid) {
        Store.Member owner = store.byMid(mid);
        return owner != null && "Y".equals(owner.is_fine);
    }

    /** Bare JSON {"records":[...]}: the latest programmes, or those of fine members, in the main page's own keys. */
    static Reply programmes(Request r, boolean fineOnly) {
        Store store = Store.get();
        if (auth(r) == null) return relogin();
        List<Map<String, Object>> list = new ArrayList<>();
        for (RecordRoutes.Records.Record rec : records(store, r, rec -> !fineOnly || fine(store, rec.mid))) {
            Store.Member owner = store.byMid(rec.mid);
            int followers = 0;
            for (Store.Member m : store.members()) if (!store.chat.time("favorite", m.mid, rec.mid).isEmpty()) followers++;
            Map<String, Object> x = new LinkedHashMap<>();
            x.put("id", Integer.parseInt(rec.id));
            x.put("lovertag", 0);
            x.put("audio_url", RecordRoutes.FILES + "?f=audio&id=" + rec.id);
            x.put("thumbnail_url", RecordRoutes.FILES + "?f=image&id=" + rec.id);
            x.put("title", rec.title);
            x.put("description", "");
            x.put("user_id", rec.mid);
            x.put("audio_time", rec.duration);
            x.put("length", rec.duration);
            x.put("size", rec.audio == null ? 0 : rec.audio.length);
            x.put("password", 0);
            x.put("tag", RecordRoutes.DATA.getAsJsonObject("categories").has(rec.cat) ? RecordRoutes.DATA.getAsJsonObject("categories").get(rec.cat).getAsString() : "");
            x.put("category", num(rec.cat));
            x.put("location", owner == null ? "" : owner.location);
            x.put("time_create", Timestamp.valueOf(rec.updatetime).getTime() / 1000);
            x.put("longitude", 0);
            x.put("latitude", 0);
            x.put("is_opensource", 1);
            x.put("user_name", owner == null ? "" : owner.nickname);
            x.put("account_type", owner == null ? "" : owner.identity_name);
            x.put("thumbs", String.valueOf(rec.likes.size()));
            x.put("forwards", String.valueOf(rec.favorites.size()));
            x.put("comments", String.valueOf(rec.comments.size()));
            x.put("photoUrl", owner == null ? "" : owner.file);
            x.put("userType", owner == null ? "" : String.valueOf(owner.identity));
            x.put("followers_count", String.valueOf(followers));
            list.add(x);
        }
        return Reply.json(Map.of("records", list));
    }

    /** data: the records whose title holds the title sent (all when none is sent). */
    static Reply search(Request r) {
        Store store = Store.get();
        Store.Member m = auth(r);
        if (m == null) return relogin();
        String title = r.param("title").trim().toLowerCase();
        List<Map<String, Object>> data = new ArrayList<>();
        for (RecordRoutes.Records.Record rec : records(store, r, rec -> rec.title.toLowerCase().contains(title))) data.add(RecordRoutes.info(store, m, rec));
        return Reply.ok(data);
    }

    /** data: the records of member member_id when that member is a fine anchor. */
    static Reply fineOfMember(Request r) {
        Store store = Store.get();
        Store.Member m = auth(r);
        if (m == null) return relogin();
        String mid = r.param("member_id");
        List<Map<String, Object>> data = new ArrayList<>();
        for (RecordRoutes.Records.Record rec : records(store, r, rec -> rec.mid.equals(mid) && fine(store, mid))) data.add(RecordRoutes.info(store, m, rec));
        return Reply.ok(data);
    }

    /** XML: code, then data with a oneRow per record of member userid (signed with the user id, not the password). */
    static Reply recordsOfMember(Request r) {
        Store store = Store.get();
        Store.Member m = store.byEmail(r.param("m"));
        if (m == null || !m.password.equals(r.param("p"))) return Reply.xml(RecordRoutes.xmlResult(0, "Please log in again"));
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><code>1</code><data>");
        for (RecordRoutes.Records.Record rec : records(store, r, rec -> rec.mid.equals(r.param("userid")))) {
            sb.append("<oneRow>");
            for (Map.Entry<String, Object> e : RecordRoutes.info(store, m, rec).entrySet()) {
                sb.append('<').append(e.getKey()).append('>').append(Reply.escape(String.valueOf(e.getValue()))).append("</").append(e.getKey()).append('>');
            }
            sb.append("</oneRow>");
        }
        return Reply.bytes("text/xml; charset=UTF-8", sb.append("</data></root>").toString().getBytes(StandardCharsets.UTF_8));
    }

    static int num(String s) {
        return s.matches("\\d+") ? Integer.parseInt(s) : 0;
    }

    private static JsonObject load() {
        try (InputStreamReader in = new InputStreamReader(FmRoutes.class.getResourceAsStream("/backend/data/fm.json"), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("backend/data/fm.json", e);
        }
    }
}
