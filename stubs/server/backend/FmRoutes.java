// Backend stand-in (test code, not the app's): the topic wall's article categories and articles (reference
// data in data/i10.json, copied into the store so a test can add more), each member's favourite articles and
// the read counts (Store.fm); and the FM programme lists, read from the records the members published.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FmRoutes {

    static final JsonObject DATA = load();

    public static void register(Map<String, Route> routes) {
        routes.put("/index.php/api_article/getArticleCatCover", r -> auth(r) == null ? relogin() : Reply.ok(DATA.get("categories")));
        routes.put("/index.php/api_article/getArticleByCat", r -> articles(r, false));
        routes.put("/index.php/api_article/getArticleByMyFavoriteNCat", r -> articles(r, true));
        routes.put("/index.php/api_article/insertFavoriteArticle", r -> favourite(r, true));
        routes.put("/index.php/api_article/deleteFavoriteArticle", r -> favourite(r, false));
        routes.put("/index.php/api_article/getArticleContent", FmRoutes::content);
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
            for (Map<String, String> a : all) if (a.get("category_id").equals(r.param("category_id"))) page.add(d.post(a, m.mid));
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

    static int num(String s) {
        return s.matches("\\d+") ? Integer.parseInt(s) : 0;
    }

    private static JsonObject load() {
        try (InputStreamReader in = new InputStreamReader(FmRoutes.class.getResourceAsStream("/backend/data/i10.json"), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("backend/data/i10.json", e);
        }
    }
}
