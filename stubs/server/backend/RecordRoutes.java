// Backend stand-in (test code, not the app's): recordings. Categories, preset covers and sound effects
// from data/records.json; uploads (the length is read from the MP3's frames: the app sends none), the lists
// by category and sort, a record with its likes, comments, favourites, listens (a paid one costs the
// listener chat points and earns its owner income), the paid switch and deleting; the voice
// bank (four clips a member) and the groups a voice search can go to. Uploaded files are served back.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public class RecordRoutes {

    static final JsonObject DATA = load();
    /** Where uploaded and reference files are fetched: ?f=audio|image|voice|effect|cover&id=... */
    static final String FILES = "http://app.recorder-service.example/files/record";

    /** The recordings and voice clips of every member. */
    public static class Records {
        public static class Record {
            public String id, mid, title, cat, is_charge = "N", updatetime;
            public String effect_file_1 = "", effect_file_1_start_timing = "", effect_file_2 = "", effect_file_2_start_timing = "";
            public int duration, volume, status = 2;
            public byte[] audio, image;
            public final Set<String> likes = new HashSet<>();
            /** Member id to when they made it a favourite. */
            public final Map<String, String> favorites = new LinkedHashMap<>();
            /** Member id to the playing time (progress ticks) they listened, and to when they last did. */
            public final Map<String, Integer> listens = new LinkedHashMap<>();
            public final Map<String, String> listenTimes = new HashMap<>();
            /** Newest first: member_id, nickname, identity, identity_name, comment, file, file2. */
            public final List<Map<String, String>> comments = new ArrayList<>();
        }

        /** Newest first. */
        public final List<Record> list = new ArrayList<>();
        /** Member id to seq ("1".."4") to {status, upload time}; the audio is kept apart. */
        public final Map<String, Map<String, String[]>> voices = new HashMap<>();
        final Map<String, byte[]> voiceAudio = new HashMap<>();
        private int nextId = 1;

        public synchronized Record byId(String id) {
            for (Record rec : list) if (rec.id.equals(id)) return rec;
            return null;
        }

        /** A new record of member mid, as an upload makes it (tests may add their own). */
        public synchronized Record add(String mid, String title, String cat, byte[] audio, byte[] image, String isCharge) {
            Record rec = new Record();
            rec.id = String.valueOf(nextId++);
            rec.mid = mid;
            rec.title = title;
            rec.cat = cat;
            rec.audio = audio;
            rec.image = image;
            rec.is_charge = "Y".equals(isCharge) ? "Y" : "N";
            rec.duration = (int) (mp3Millis(audio) / 1000);
            rec.updatetime = Store.now();
            list.add(0, rec);
            return rec;
        }
    }

    public static void register(Map<String, Route> routes) {
        routes.put("/index.php/api_recorder/getRecordCats", r -> Reply.json(List.of(DATA.get("categories"))));
        routes.put("/index.php/api_recorder/getRecordCats_new", r -> Reply.json(List.of(DATA.get("categories"))));
        routes.put("/index.php/api_recorder/getRecorderPics", RecordRoutes::pictures);
        routes.put("/index.php/api_recorder/getEffects", RecordRoutes::effects);
        routes.put("/index.php/api_recorder/uploadRec", RecordRoutes::upload);
        routes.put("/index.php/api_recorder/deleteRec", RecordRoutes::delete);
        routes.put("/index.php/api_recorder/getRecordByID", RecordRoutes::record);
        routes.put("/index.php/api_recorder/getRecordCommentsByID", RecordRoutes::comments);
        routes.put("/index.php/api_recorder/resetRec_is_charge", RecordRoutes::charge);
        routes.put("/index.php/api_recorder/insertRecordListen", RecordRoutes::listen);
        routes.put("/index.php/api_main/insertRecordLike", RecordRoutes::like);
        routes.put("/index.php/api_main/insertRecordComment", RecordRoutes::comment);
        routes.put("/index.php/api_main/insertRecordFavorite", r -> favorite(r, true));
        routes.put("/index.php/api_main/deleteRecordFavorite", r -> favorite(r, false));
        routes.put("/index.php/api_main/getMainPageRecordsByCat", r -> list(r, null));
        routes.put("/index.php/api_main/getMainPageRecordsStatus", r -> list(r, null));
        routes.put("/index.php/api_main/getMainPageRecordsStatusByMyFavoriteMember", r -> list(r, "5"));
        routes.put("/index.php/api_main/getMainPageRecordsStatusByMyFavorite", r -> list(r, "6"));
        routes.put("/index.php/api_main/getMainPageRecordsStatusByMyself", r -> list(r, "myself"));
        routes.put("/index.php/api_me/uploadVoice", RecordRoutes::uploadVoice);
        routes.put("/index.php/api_me/getAllMyVoice", RecordRoutes::myVoices);
        routes.put("/index.php/api_vip/getVoiceSendCaseID", r -> Store.get().auth(r) == null ? relogin() : Reply.ok(DATA.get("voice_cases")));
        routes.put("/files/record", RecordRoutes::file);
    }

    static Reply relogin() {
        return Reply.fail("Please log in again");
    }

    /** uploadRec and deleteRec sign with the member id instead of the password. */
    static Store.Member byUserid(Request r) {
        Store.Member m = Store.get().byEmail(r.param("m"));
        return m != null && m.mid.equals(r.param("userid")) ? m : null;
    }

    static Map<String, Object> xmlResult(int code, String msg) {
        Map<String, Object> x = new LinkedHashMap<>();
        x.put("code", code);
        x.put("msg", msg);
        return x;
    }

    /** XML: code, msg (the app reads this answer as XML). */
    static Reply upload(Request r) {
        Store store = Store.get();
        Store.Member m = byUserid(r);
        Request.FilePart audio = r.file("audio"), image = r.file("image");
        String cat = r.param("category");
        if (m == null) return Reply.xml(xmlResult(0, "Please log in again"));
        if (r.param("title").trim().isEmpty() || !DATA.getAsJsonObject("categories").has(cat) || image == null || image.bytes.length == 0)
            return Reply.xml(xmlResult(0, "Please give a title, a category and a cover"));
        if (audio == null || mp3Millis(audio.bytes) < 3000) return Reply.xml(xmlResult(0, "The recording is too short or not an MP3"));
        if ("Y".equals(r.param("is_charge")) && mp3Millis(audio.bytes) < DATA.get("paid_min_seconds").getAsInt() * 1000L)
            return Reply.xml(xmlResult(0, "Only recordings of 5 minutes or more can be paid"));
        store.records.add(m.mid, r.param("title").trim(), cat, audio.bytes, image.bytes, r.param("is_charge"));
        return Reply.xml(xmlResult(1, "success"));
    }

    static Reply delete(Request r) {
        Store store = Store.get();
        Store.Member m = byUserid(r);
        if (m == null) return Reply.xml(xmlResult(0, "Please log in again"));
        synchronized (store.records) {
            Records.Record rec = store.records.byId(r.param("record_id"));
            if (rec == null || !rec.mid.equals(m.mid)) return Reply.xml(xmlResult(0, "This recording is not yours"));
            store.records.list.remove(rec);
        }
        return Reply.xml(xmlResult(1, "success"));
    }

    /** JSON data: the record as RecordAudioInfo, seen by the member asking. */
    static Reply record(Request r) {
        Store store = Store.get();
        Store.Member m = store.auth(r);
        if (m == null) return relogin();
        synchronized (store.records) {
            Records.Record rec = store.records.byId(r.param("record_id"));
            return rec == null ? Reply.fail("This recording has been deleted") : Reply.ok(info(store, m, rec));
        }
    }

    /** JSON data: a page of the comments (start, numbers: 50 when not sent), newest first. */
    static Reply comments(Request r) {
        Store store = Store.get();
        if (store.auth(r) == null) return relogin();
        synchronized (store.records) {
            Records.Record rec = store.records.byId(r.param("record_id"));
            if (rec == null) return Reply.fail("This recording has been deleted");
            int start = Math.min(Math.max(0, parseInt(r.param("start"))), rec.comments.size()), numbers = r.param("numbers").isEmpty() ? 50 : parseInt(r.param("numbers"));
            return Reply.ok(new ArrayList<>(rec.comments.subList(start, Math.min(rec.comments.size(), start + numbers))));
        }
    }

    static Reply charge(Request r) {
        Store store = Store.get();
        Store.Member m = store.auth(r);
        if (m == null) return relogin();
        synchronized (store.records) {
            Records.Record rec = store.records.byId(r.param("record_id"));
            if (rec == null || !rec.mid.equals(m.mid)) return Reply.fail("This recording is not yours");
            boolean paid = "Y".equals(r.param("is_charge"));
            if (paid && rec.duration < DATA.get("paid_min_seconds").getAsInt()) return Reply.fail("Only recordings of 5 minutes or more can be paid");
            rec.is_charge = paid ? "Y" : "N";
        }
        return Reply.ok(null);
    }

    /** A listen (duration: playing ticks). A paid record costs another member chat points and earns its owner. */
    static Reply listen(Request r) {
        Store store = Store.get();
        Store.Member m = store.auth(r);
        if (m == null) return relogin();
        int cost = DATA.get("paid_listen_chat_points").getAsInt();
        synchronized (store.records) {
            Records.Record rec = store.records.byId(r.param("record_id"));
            if (rec == null) return Reply.fail("This recording has been deleted");
            boolean paid = "Y".equals(rec.is_charge) && !rec.mid.equals(m.mid);
            if (paid && m.chat_point < cost) return Reply.fail("Not enough chat points");
            rec.listens.merge(m.mid, Math.max(0, parseInt(r.param("duration"))), Integer::sum);
            rec.listenTimes.put(m.mid, Store.now());
            if (paid) {
                m.chat_point -= cost;
                store.money.earn(rec.mid, "radio", cost);
            }
        }
        return Reply.ok(null);
    }

    static Reply like(Request r) {
        return change(r, (m, rec) -> rec.likes.add(m.mid) ? null : "You already like this recording");
    }

    static Reply comment(Request r) {
        String text = r.param("comment").trim();
        return change(r, (m, rec) -> {
            if (text.isEmpty()) return "Please write a comment";
            Map<String, String> c = new LinkedHashMap<>();
            c.put("member_id", m.mid);
            c.put("nickname", m.nickname);
            c.put("identity", String.valueOf(m.identity));
            c.put("identity_name", m.identity_name);
            c.put("comment", text);
            c.put("file", m.file);
            c.put("file2", "");
            c.put("time", Store.now());
            rec.comments.add(0, c);
            notice(m, rec, "notification_recordComment", "New comment", m.nickname + " commented on " + rec.title);
            return null;
        });
    }

    static Reply favorite(Request r, boolean on) {
        return change(r, (m, rec) -> {
            if (on && rec.favorites.putIfAbsent(m.mid, Store.now()) == null) {
                notice(m, rec, "notification_yourRecord", "Your recording was collected", m.nickname + " collected " + rec.title);
            } else if (!on) {
                rec.favorites.remove(m.mid);
            }
            return null;
        });
    }

    /** A system notice to the record's owner about what member m did (not for their own record). */
    static void notice(Store.Member m, Records.Record rec, String setting, String title, String content) {
        Store store = Store.get();
        Store.Member owner = store.byMid(rec.mid);
        if (owner != null && owner != m) SettingRoutes.addNotice(store, owner, setting, title, content);
    }

    interface Change {
        /** The refusal, or null when done. */
        String apply(Store.Member m, Records.Record rec);
    }

    static Reply change(Request r, Change change) {
        Store store = Store.get();
        Store.Member m = store.auth(r);
        if (m == null) return relogin();
        synchronized (store.records) {
            Records.Record rec = store.records.byId(r.param("record_id"));
            String refusal = rec == null ? "This recording has been deleted" : change.apply(m, rec);
            return refusal == null ? Reply.ok(null) : Reply.fail(refusal);
        }
    }

    /**
     * JSON data: a page (start, numbers) of records. which: "5" by members I follow, "6" my favourites
     * (newest favourite first), "myself" my own; else by sort: 0 new, 2 hot, 3 all categories, 4 the ones I
     * heard, 7 by members who heard me, 8 by members who follow me. cat, when sent, keeps that category.
     */
    static Reply list(Request r, String which) {
        Store store = Store.get();
        Store.Member m = store.auth(r);
        if (m == null) return relogin();
        String sort = which != null ? which : r.param("sort"), cat = r.param("cat");
        List<Map<String, Object>> page = new ArrayList<>();
        synchronized (store.records) {
            Set<String> heardMe = new HashSet<>();
            for (Records.Record rec : store.records.list) if (rec.mid.equals(m.mid)) heardMe.addAll(rec.listens.keySet());
            heardMe.remove(m.mid);
            Predicate<Records.Record> keep;
            switch (sort) {
                case "myself": keep = rec -> rec.mid.equals(m.mid); break;
                case "5": keep = rec -> !store.chat.time("favorite", m.mid, rec.mid).isEmpty(); break;
                case "6": keep = rec -> rec.favorites.containsKey(m.mid); break;
                case "4": keep = rec -> rec.listens.containsKey(m.mid); break;
                case "7": keep = rec -> heardMe.contains(rec.mid) || !store.chat.time("seen", rec.mid, m.mid).isEmpty(); break;
                case "8": keep = rec -> !rec.mid.equals(m.mid) && !store.chat.time("favorite", rec.mid, m.mid).isEmpty(); break;
                default: keep = rec -> true;
            }
            List<Records.Record> found = new ArrayList<>();
            for (Records.Record rec : store.records.list) {
                if (keep.test(rec) && (cat.isEmpty() || "3".equals(sort) || "myself".equals(sort) || cat.equals(rec.cat))) found.add(rec);
            }
            if ("2".equals(sort)) found.sort(Comparator.comparingInt((Records.Record rec) -> rec.listens.size() + rec.likes.size()).reversed());
            if ("6".equals(sort)) found.sort(Comparator.comparing((Records.Record rec) -> rec.favorites.get(m.mid)).reversed());
            if ("4".equals(sort)) found.sort(Comparator.comparing((Records.Record rec) -> rec.listenTimes.get(m.mid)).reversed());
            int start = Math.max(0, parseInt(r.param("start"))), numbers = r.param("numbers").isEmpty() ? 50 : parseInt(r.param("numbers"));
            for (int i = start; i < found.size() && i < start + numbers; i++) page.add(info(store, m, found.get(i)));
        }
        return Reply.ok(page);
    }

    /** The record as the app's RecordAudioInfo reads it, for member viewer. */
    static Map<String, Object> info(Store store, Store.Member viewer, Records.Record rec) {
        Store.Member owner = store.byMid(rec.mid);
        Map<String, Object> x = new LinkedHashMap<>();
        x.put("rid", rec.id);
        x.put("record_id", rec.id);
        x.put("title", rec.title);
        x.put("category", DATA.getAsJsonObject("categories").has(rec.cat) ? DATA.getAsJsonObject("categories").get(rec.cat).getAsString() : "");
        x.put("image", FILES + "?f=image&id=" + rec.id);
        x.put("audio", FILES + "?f=audio&id=" + rec.id);
        x.put("updatetime", rec.updatetime);
        x.put("duration", rec.duration);
        x.put("is_charge", rec.is_charge);
        x.put("is_fine", owner == null ? "N" : owner.is_fine);
        x.put("status", rec.status);
        x.put("likes", rec.likes.size());
        x.put("comments", rec.comments.size());
        x.put("seen_num", rec.listens.size());
        x.put("effect_file_1", rec.effect_file_1);
        x.put("effect_file_1_start_timing", rec.effect_file_1_start_timing);
        x.put("effect_file_2", rec.effect_file_2);
        x.put("effect_file_2_start_timing", rec.effect_file_2_start_timing);
        x.put("volume", rec.volume);
        x.put("profit", String.valueOf(rec.listens.keySet().stream().filter(mid -> !mid.equals(rec.mid)).count()
                * ("Y".equals(rec.is_charge) ? DATA.get("paid_listen_chat_points").getAsInt() : 0)));
        String favorite = rec.favorites.get(viewer.mid);
        x.put("record_favorite_time", favorite == null ? "" : favorite);
        x.put("favorite_time", favorite == null ? "" : favorite);
        x.put("userid", rec.mid);
        if (owner != null) {
            x.put("nickname", owner.nickname);
            x.put("identity", owner.identity);
            x.put("identity_name", owner.identity_name);
            x.put("file", owner.file);
            x.put("file2", "");
            x.put("sipid", owner.sip_account);
            x.put("member_favorite_time", store.chat.time("favorite", viewer.mid, owner.mid));
            x.put("block_time", store.chat.time("block", owner.mid, viewer.mid));
        }
        // the cover is clear once the viewer has listened to the owner (insertEverSeen, MemberRoutes)
        x.put("seen_time", rec.mid.equals(viewer.mid) ? rec.updatetime : store.chat.time("seen", viewer.mid, rec.mid));
        return x;
    }

    /** JSON code, msg. seq 1 is the member's profile voice. */
    static Reply uploadVoice(Request r) {
        Store store = Store.get();
        Store.Member m = store.auth(r);
        if (m == null) return relogin();
        String seq = r.param("seq");
        Request.FilePart audio = r.file("audio");
        if (!seq.matches("[1-4]")) return Reply.fail("Unknown voice slot");
        if (audio == null || mp3Millis(audio.bytes) < 3000) return Reply.fail("The recording is too short or not an MP3");
        synchronized (store.records) {
            store.records.voices.computeIfAbsent(m.mid, k -> new HashMap<>()).put(seq, new String[]{"1", Store.now()});
            store.records.voiceAudio.put(m.mid + "_" + seq, audio.bytes);
        }
        if ("1".equals(seq)) m.voice = FILES + "?f=voice&id=" + m.mid + "_1";
        return Reply.ok(null);
    }

    /** JSON data: the member's clips, seq and status (1 under review, 2 approved, 3 rejected). */
    static Reply myVoices(Request r) {
        Store store = Store.get();
        Store.Member m = store.auth(r);
        if (m == null) return relogin();
        List<Map<String, String>> list = new ArrayList<>();
        synchronized (store.records) {
            Map<String, String[]> voices = store.records.voices.getOrDefault(m.mid, Map.of());
            for (String seq : new String[]{"1", "2", "3", "4"}) {
                if (voices.containsKey(seq)) list.add(Map.of("seq", seq, "status", voices.get(seq)[0], "file", FILES + "?f=voice&id=" + m.mid + "_" + seq));
            }
        }
        return Reply.ok(list);
    }

    /** XML rows: filename (the picture's address). */
    static Reply pictures(Request r) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><code>1</code><data>");
        for (int i = 0; i < DATA.getAsJsonArray("covers").size(); i++) {
            sb.append("<oneRow><filename>").append(Reply.escape(FILES + "?f=cover&id=" + i)).append("</filename></oneRow>");
        }
        return Reply.bytes("text/xml; charset=UTF-8", sb.append("</data></root>").toString().getBytes(StandardCharsets.UTF_8));
    }

    /** XML rows: effect_id, filename (the sound's address), desc (its name). */
    static Reply effects(Request r) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><code>1</code><data>");
        for (JsonElement e : DATA.getAsJsonArray("effects")) {
            JsonObject o = e.getAsJsonObject();
            sb.append("<oneRow><effect_id>").append(o.get("effect_id").getAsString()).append("</effect_id><filename>")
                    .append(Reply.escape(FILES + "?f=effect&id=" + o.get("effect_id").getAsString())).append("</filename><desc>")
                    .append(Reply.escape(o.get("desc").getAsString())).append("</desc></oneRow>");
        }
        return Reply.bytes("text/xml; charset=UTF-8", sb.append("</data></root>").toString().getBytes(StandardCharsets.UTF_8));
    }

    static Reply file(Request r) throws Exception {
        Store store = Store.get();
        String id = r.param("id");
        switch (r.param("f")) {
            case "audio":
            case "image":
                synchronized (store.records) {
                    Records.Record rec = store.records.byId(id);
                    if (rec == null) break;
                    return "audio".equals(r.param("f")) ? Reply.bytes("audio/mpeg", rec.audio) : Reply.bytes("image/jpeg", rec.image);
                }
            case "voice":
                synchronized (store.records) {
                    byte[] audio = store.records.voiceAudio.get(id);
                    if (audio != null) return Reply.bytes("audio/mpeg", audio);
                }
                break;
            case "effect":
                for (JsonElement e : DATA.getAsJsonArray("effects")) {
                    if (e.getAsJsonObject().get("effect_id").getAsString().equals(id)) return Reply.bytes("audio/mpeg", silence(e.getAsJsonObject().get("seconds").getAsInt()));
                }
                break;
            case "cover":
                int i = parseInt(id);
                if (i < 0 || i >= DATA.getAsJsonArray("covers").size()) break;
                BufferedImage img = new BufferedImage(75, 44, BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics g = img.getGraphics();
                g.setColor(Color.decode(DATA.getAsJsonArray("covers").get(i).getAsString()));
                g.fillRect(0, 0, 75, 44);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, "png", out);
                return Reply.bytes("image/png", out.toByteArray());
            default:
                break;
        }
        return new Reply(404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    /** Silent MP3 (MPEG 1 layer III, 44.1 kHz, 64 kbit/s, mono: frames whose side info is all zero). */
    public static byte[] silence(int seconds) {
        int frames = (seconds * 44100 + 1151) / 1152; // at least that long
        byte[] b = new byte[frames * 208];
        for (int i = 0; i < frames; i++) {
            b[i * 208] = (byte) 0xff;
            b[i * 208 + 1] = (byte) 0xfb;
            b[i * 208 + 2] = (byte) 0x50;
            b[i * 208 + 3] = (byte) 0xc4;
        }
        return b;
    }

    private static final int[] RATES = {44100, 48000, 32000};
    private static final int[] KBPS_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] KBPS_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};

    /** The playing time of MPEG layer III audio: its whole frames counted (an ID3v2 tag and stray bytes skipped). */
    public static long mp3Millis(byte[] b) {
        if (b == null) return 0;
        int i = 0;
        if (b.length > 10 && b[0] == 'I' && b[1] == 'D' && b[2] == '3') {
            i = 10 + (((b[6] & 0x7f) << 21) | ((b[7] & 0x7f) << 14) | ((b[8] & 0x7f) << 7) | (b[9] & 0x7f));
        }
        double millis = 0;
        while (i + 4 <= b.length) {
            int version = (b[i + 1] >> 3) & 3, bitrate = (b[i + 2] >> 4) & 15, rate = (b[i + 2] >> 2) & 3;
            boolean header = (b[i] & 0xff) == 0xff && (b[i + 1] & 0xe0) == 0xe0 && version != 1 && ((b[i + 1] >> 1) & 3) == 1
                    && bitrate != 0 && bitrate != 15 && rate != 3;
            if (!header) {
                i++;
                continue;
            }
            int sampleRate = RATES[rate] >> (version == 3 ? 0 : version == 2 ? 1 : 2), samples = version == 3 ? 1152 : 576;
            int length = samples / 8 * (version == 3 ? KBPS_V1 : KBPS_V2)[bitrate] * 1000 / sampleRate + ((b[i + 2] >> 1) & 1);
            if (i + length > b.length) break;
            millis += samples * 1000.0 / sampleRate;
            i += length;
        }
        return (long) millis;
    }

    static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonObject load() {
        try (InputStreamReader in = new InputStreamReader(RecordRoutes.class.getResourceAsStream("/backend/data/records.json"), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("backend/data/records.json", e);
        }
    }
}
