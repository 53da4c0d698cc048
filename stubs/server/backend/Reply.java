// Backend stand-in (test code, not the app's): an answer in one of the forms the app parses.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Reply {

    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public final int status;
    public final String contentType;
    public final byte[] body;

    public Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    /** The JSON envelope {"code":..,"msg":..,"data":..}; a null data is left out. */
    public static Reply envelope(int code, String msg, Object data) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("code", code);
        map.put("msg", msg);
        map.put("data", data);
        return json(map);
    }

    public static Reply ok(Object data) {
        return envelope(1, "success", data);
    }

    public static Reply fail(String msg) {
        return envelope(0, msg, null);
    }

    /** Any value as bare JSON (an object, a map, a list). */
    public static Reply json(Object value) {
        return bytes("application/json; charset=UTF-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    /** Flat XML: one element per entry inside a root element, as XmlUtils.parse reads it. */
    public static Reply xml(Map<String, ?> fields) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>");
        for (Map.Entry<String, ?> e : fields.entrySet()) {
            sb.append('<').append(e.getKey()).append('>').append(escape(String.valueOf(e.getValue())))
                    .append("</").append(e.getKey()).append('>');
        }
        return bytes("text/xml; charset=UTF-8", sb.append("</root>").toString().getBytes(StandardCharsets.UTF_8));
    }

    public static Reply text(String text) {
        return bytes("text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply bytes(String contentType, byte[] body) {
        return new Reply(200, contentType, body);
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
