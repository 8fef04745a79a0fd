// A replacement of the app's web API, written for this project's tests and start command; it is not the real backend.
// Json: a tiny JSON writer. Every value the app reads is a string (it reads them with getString), so objects here
// hold strings, plus raw JSON for nested arrays.
package apiserver;

import java.util.Collection;

final class Json {
    private final StringBuilder sb = new StringBuilder("{");

    /** Adds a string member. */
    Json put(String key, String value) {
        return raw(key, quote(value));
    }

    /** Adds a member whose value is already JSON text. */
    Json raw(String key, String json) {
        if (sb.length() > 1) sb.append(',');
        sb.append(quote(key)).append(':').append(json);
        return this;
    }

    @Override
    public String toString() {
        return sb + "}";
    }

    /** An object of string members from alternating keys and values. */
    static String obj(String... keysAndValues) {
        Json j = new Json();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) j.put(keysAndValues[i], keysAndValues[i + 1]);
        return j.toString();
    }

    /** An array of values that are already JSON text. */
    static String array(Collection<String> jsonValues) {
        return "[" + String.join(",", jsonValues) + "]";
    }

    /** A JSON string literal. */
    static String quote(String s) {
        if (s == null) s = "";
        StringBuilder out = new StringBuilder(s.length() + 2).append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': out.append("\\\""); break;
                case '\\': out.append("\\\\"); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                case '\t': out.append("\\t"); break;
                default:
                    if (c < 0x20 || c == 0x2028 || c == 0x2029) out.append(String.format("\\u%04x", (int) c));
                    else out.append(c);
            }
        }
        return out.append('"').toString();
    }
}
