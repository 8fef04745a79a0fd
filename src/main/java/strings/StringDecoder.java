package strings;

/**
 * Stand-in for the app's string decoder: the encoded texts were scrubbed from the first commit and
 * nothing is decoded here, so it returns what it is given.
 */
public final class StringDecoder {

    private StringDecoder() {}

    public static String decode(String s) {
        return s;
    }
}
