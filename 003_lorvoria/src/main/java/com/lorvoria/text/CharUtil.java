package com.lorvoria.text;

/**
 * String helpers. Each treats a null string as empty where it only reads it.
 */
public final class CharUtil {

    private CharUtil() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * True for null, empty, or only whitespace.
     */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isWhitespace(char c) {
        return Character.isWhitespace(c);
    }

    public static String ensureEndsWith(String s, String suffix) {
        return s.endsWith(suffix) ? s : s + suffix;
    }

    /**
     * Replaces every occurrence of the literal text.
     */
    public static String replace(String s, String find, String replacement) {
        return isEmpty(find) ? s : s.replace(find, replacement);
    }

    public static String repeat(String s, int times) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < times; i++) sb.append(s);
        return sb.toString();
    }

    public static String removeStart(String s, String prefix) {
        return s != null && !isEmpty(prefix) && s.startsWith(prefix) ? s.substring(prefix.length()) : s;
    }

    public static String removeEnd(String s, String suffix) {
        return s != null && !isEmpty(suffix) && s.endsWith(suffix) ? s.substring(0, s.length() - suffix.length()) : s;
    }

    public static String removeSuffix(String s, String suffix) {
        return removeEnd(s, suffix);
    }

    /**
     * Strips the prefix and suffix only when both are there: unwrap("url(a)", "url(", ")") is "a".
     */
    public static String unwrap(String s, String prefix, String suffix) {
        if (s != null && s.length() >= prefix.length() + suffix.length() && s.startsWith(prefix) && s.endsWith(suffix)) {
            return s.substring(prefix.length(), s.length() - suffix.length());
        }
        return s;
    }
}
