// Backend stand-in (test code, not the app's): a request as a route sees it. Parameters come from the
// query string and from an application/x-www-form-urlencoded or multipart/form-data body.
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Request {

    /** An uploaded file part. */
    public static class FilePart {
        public final String filename, contentType;
        public final byte[] bytes;

        FilePart(String filename, String contentType, byte[] bytes) {
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("\\bfilename=\"([^\"]*)\"");

    public final Map<String, String> params = new HashMap<>();
    public final Map<String, FilePart> files = new HashMap<>();

    Request(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
        parseForm(query);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
        } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8));
        }
    }

    /** The named parameter, or "" when it was not sent. */
    public String param(String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }

    public FilePart file(String name) {
        return files.get(name);
    }

    private void parseForm(String form) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        // ISO-8859-1 maps each byte to one char, so indexes in the text are indexes in the bytes
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int start = text.indexOf(delimiter);
        while (start >= 0) {
            int partStart = start + delimiter.length();
            if (text.startsWith("--", partStart)) break;
            int next = text.indexOf("\r\n" + delimiter, partStart);
            if (next < 0) break;
            int headEnd = text.indexOf("\r\n\r\n", partStart);
            if (headEnd > 0 && headEnd < next) {
                String head = text.substring(partStart, headEnd);
                byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next);
                Matcher name = NAME.matcher(head), filename = FILENAME.matcher(head);
                if (name.find()) {
                    if (filename.find()) {
                        Matcher type = Pattern.compile("(?i)content-type:\\s*([^\r\n]+)").matcher(head);
                        files.put(name.group(1), new FilePart(filename.group(1), type.find() ? type.group(1) : "", content));
                    } else {
                        params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                    }
                }
            }
            start = next + 2;
        }
    }
}
