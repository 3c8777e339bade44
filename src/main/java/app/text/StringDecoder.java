package app.text;

/**
 * Pass-through for the code's hidden strings: each call returns the text it is given and decodes
 * nothing.
 */
public final class StringDecoder {

    private StringDecoder() {
    }

    public static String decode(String text, String key) {
        return text;
    }

    public static String a(String text, String key) {
        return text;
    }
}
