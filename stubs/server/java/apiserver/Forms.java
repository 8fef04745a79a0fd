// A replacement of the app's web API, written for this project's tests and start command; it is not the real backend.
// Forms: reads query strings and form bodies (application/x-www-form-urlencoded and multipart/form-data).
package apiserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Forms {
    private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");

    private Forms() {
    }

    /** Fields of a form body; an unknown or missing content type gives no fields. */
    static Map<String, String> body(String contentType, byte[] body) {
        if (contentType == null || body.length == 0) return new LinkedHashMap<>();
        String type = contentType.toLowerCase();
        if (type.startsWith("multipart/form-data")) {
            Matcher m = BOUNDARY.matcher(contentType);
            return m.find() ? multipart(body, m.group(1)) : new LinkedHashMap<>();
        }
        if (type.startsWith("application/x-www-form-urlencoded")) {
            return urlencoded(new String(body, StandardCharsets.UTF_8));
        }
        return new LinkedHashMap<>();
    }

    /** Fields of a query string or urlencoded body ("a=1&b=2"); null gives none. */
    static Map<String, String> urlencoded(String s) {
        Map<String, String> out = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return out;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(decode(key), decode(value));
        }
        return out;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) { // a stray '%': keep the text as sent
            return s;
        }
    }

    /** Fields of a multipart body. File parts are kept as text under their field name. */
    static Map<String, String> multipart(byte[] body, String boundary) {
        Map<String, String> out = new LinkedHashMap<>();
        // ISO-8859-1 maps each byte to one char, so offsets match bytes and values can be turned back into bytes.
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String[] parts = all.split(Pattern.quote("--" + boundary), -1);
        for (int i = 1; i < parts.length; i++) {
            String part = parts[i];
            if (part.startsWith("--")) break; // closing delimiter
            if (part.startsWith("\r\n")) part = part.substring(2);
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            String head = part.substring(0, headEnd);
            String value = part.substring(headEnd + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            String name = null;
            for (String line : head.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) {
                    Matcher m = NAME.matcher(line.substring(line.indexOf(':') + 1));
                    if (m.find()) name = m.group(1);
                }
            }
            if (name != null) {
                out.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }
}
